/*
 * Hides the soft keyboard of an activity's window.
 */
package Tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtils {

    /** 关闭当前焦点的软键盘 */
    public static void closeKeybordAll(Activity activity) {
        // Falls back to the decor view when nothing has focus, so there is still a window token to
        // pass to hideSoftInputFromWindow.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
