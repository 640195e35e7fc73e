/*
 * Static UI helpers: the app context, a main-thread Handler, formatting of server times given in
 * seconds, watermarking a photo and writing it as JPEG, and a top-activity check.
 * createWaterMaskBitmap and getFile work in sequence: mark a decoded photo, then save it to a
 * file.
 */
package com.dratato.daldanix.Tool;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.dratato.daldanix.Global.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UIUtils {

    /** 界面用的主线程Handler,与MyApplication的分开,清空它不会丢掉别处的延时任务 */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        // Null until MyApplication.onCreate has run.
        return MyApplication.context;
    }

    public static Handler getHandler() {
        return handler;
    }

    /** 服务器时间为秒 */
    public static String StringToDate(long time) {
        // Seconds become milliseconds in long arithmetic, e.g. 90 gives 90000 ms. The result is
        // formatted to the minute in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000));
    }

    /** 认证照片加水印 */
    public static Bitmap createWaterMaskBitmap(String path) throws IOException {
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            throw new IOException("无法读取图片 " + path);
        }
        // Copied into a mutable ARGB_8888 bitmap, because a Canvas can draw only on a mutable one.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(160, 255, 255, 255));
        // Text size is the width divided by 16, but at least 12 px; e.g. a 1600 px wide photo gets
        // 100 px text. The text starts at 1/10 of the width, with its baseline at half the height.
        paint.setTextSize(Math.max(12, bitmap.getWidth() / 16f));
        canvas.drawText("仅供车辆认证使用", bitmap.getWidth() / 10f, bitmap.getHeight() / 2f, paint);
        return bitmap;
    }

    public static File getFile(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }

    /** className 是否是当前最前面的Activity */
    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the single top task.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }
}
