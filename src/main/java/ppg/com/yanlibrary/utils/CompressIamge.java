package ppg.com.yanlibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class CompressIamge {
    /** Longest side, in pixels, a photo keeps. */
    private static final int MAX_SIDE = 1280;

    /**
     * Scales the photo at path down to at most MAX_SIDE pixels a side (by a power of two) and
     * rewrites the file in place as a JPEG. Returns the bitmap; throws when the file is no image.
     */
    public static Bitmap compressImageFromFile(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return bitmap;
    }
}
