/*
 * Returns the display width in pixels from the context's resource display metrics.
 */
package Tools;

import android.content.Context;

public class ScreenUtils {

    /** 屏幕宽度（px） */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
