/*
 * Base for pages that upload a picture. Whichever source UploadDialog started, onActivityResult
 * turns the result into a local file path and calls the subclass's doAfterGetBitPath.
 */
package com.dratato.daldanix.Fragment.My;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ppg.com.yanlibrary.activity.TopBarActvity;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.widget.dialog.UploadDialog;

/** 上传图片的页面:UploadDialog 拍照或从相册选取后,把图片文件路径交给 doAfterGetBitPath */
public abstract class UploadingBitmapActivity extends TopBarActvity {

    public abstract void doAfterGetBitPath(String path);

    /** 顶栏的按钮:返回 */
    public void installButtomMenu() {
        getTopBar().showBack(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and cancelled camera shots end here with no callback.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == UploadDialog.REQUEST_CAMERA) {
            // The camera wrote to the file that UploadDialog.getCameraFile names, so its path is
            // passed on directly.
            doAfterGetBitPath(UploadDialog.getCameraFile(this).getPath());
        } else if (requestCode == UploadDialog.REQUEST_GALLERY && data != null && data.getData() != null) {
            // 相册返回的是Uri,先复制成文件
            File file = new File(getCacheDir(), "upload_pick.jpg");
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                doAfterGetBitPath(file.getPath());
            } catch (IOException e) {
                // A failed copy shows a toast and skips the callback.
                ToastUtil.toast2_bottom(this, "读取图片失败,请换一张试试");
            }
        }
    }
}
