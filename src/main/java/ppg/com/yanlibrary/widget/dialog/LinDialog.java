package ppg.com.yanlibrary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/** Shows a dialog with a given layout and lets the caller wire its views. */
public class LinDialog {
    public interface DialogListener {
        void onLayout(Window window, Dialog dialog);
    }

    /** Shows a dialog with layoutId as its content, then calls listener.onLayout; returns the dialog. */
    public static Dialog showDialog(Context context, int layoutId, DialogListener listener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.show();
        listener.onLayout(dialog.getWindow(), dialog);
        return dialog;
    }
}
