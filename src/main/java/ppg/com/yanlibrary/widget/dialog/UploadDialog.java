package ppg.com.yanlibrary.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * Asks where a photo comes from: 拍照 starts the camera (REQUEST_CAMERA, the photo is written to
 * the camera file), 从相册选择 the gallery (REQUEST_GALLERY, the result's data is the image Uri).
 * The activity handles the results; it closes the dialog when done.
 */
public class UploadDialog extends Dialog {
    public static final int REQUEST_CAMERA = 0x2a01;
    public static final int REQUEST_GALLERY = 0x2a02;

    private final Activity activity;
    private final File cameraFile;

    /** cameraPath: where the camera writes the photo; null means getCameraFile(activity). */
    public UploadDialog(Activity activity, String cameraPath) {
        super(activity);
        this.activity = activity;
        this.cameraFile = cameraPath != null ? new File(cameraPath) : getCameraFile(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(item("拍照", v -> takePhoto()));
        layout.addView(item("从相册选择", v -> pickPhoto()));
        layout.addView(item("取消", v -> dismiss()));
        setContentView(layout);
    }

    /** The fixed file in the app's cache dir that the camera writes to. */
    public static File getCameraFile(Context context) {
        return new File(context.getCacheDir(), "upload_camera.jpg");
    }

    public void close() {
        dismiss();
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    private TextView item(String text, View.OnClickListener listener) {
        TextView view = new TextView(getContext());
        int pad = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        view.setText(text);
        view.setTextSize(17);
        view.setTextColor(Color.parseColor("#333333"));
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad * 3, pad, pad * 3, pad);
        view.setOnClickListener(listener);
        return view;
    }
}
