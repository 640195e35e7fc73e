package ppg.com.yanlibrary.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;

/** Loads images from URLs into ImageViews, through OkHttpUtils' client and server address. */
public class ImageLoader {
    private static ImageLoader instance;

    /** Bitmaps kept on request (displayImage(..., true)), sized in bytes. */
    private final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private ImageLoader() {
    }

    public static synchronized ImageLoader createImageLoader(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Downloads url, decodes it and sets it on imageView on the main thread. With keepInMemory the
     * bitmap is kept in a small memory cache and reused next time. A view reused for another URL
     * in the meantime keeps the newer image.
     */
    public void displayImage(final String url, final ImageView imageView, final boolean keepInMemory) {
        Bitmap cached = url == null ? null : memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(OkHttpUtils.server(url));
        if (httpUrl == null) {
            return;
        }
        imageView.setTag(url);
        final Handler main = new Handler(Looper.getMainLooper());
        OkHttpUtils.getClient().newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    byte[] bytes = body.bytes();
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        return;
                    }
                    if (keepInMemory) {
                        memoryCache.put(url, bitmap);
                    }
                    main.post(() -> {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }
}
