package ppg.com.yanlibrary.okhttp.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;

/** A built request; execute() sends it asynchronously and answers the callback on the main thread. */
public class RequestCall {
    /** Last good reply body per URL, kept for CacheMode.CACHE_AND_NETWORK. */
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    private final Request request;
    private long writeTimeOut, readTimeOut, connTimeOut; // milliseconds, 0 = client default

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall writeTimeOut(long ms) {
        writeTimeOut = ms;
        return this;
    }

    public RequestCall readTimeOut(long ms) {
        readTimeOut = ms;
        return this;
    }

    public RequestCall connTimeOut(long ms) {
        connTimeOut = ms;
        return this;
    }

    /**
     * Sends the request. The reply body is parsed as a JSON object into a JsonBaseBean for onResponse;
     * a network failure, an HTTP error status or a body that is not a JSON object goes to onError.
     * The callback's own context shows the loading dialog (context is the caller's, kept for the signature).
     */
    public void execute(Context context, final OkHttpCallBack callback, final OkHttpCallBack.CacheMode cacheMode) {
        OkHttpClient client = OkHttpUtils.getClient();
        if (writeTimeOut > 0 || readTimeOut > 0 || connTimeOut > 0) {
            OkHttpClient.Builder b = client.newBuilder();
            if (writeTimeOut > 0) b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            if (readTimeOut > 0) b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            if (connTimeOut > 0) b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            client = b.build();
        }
        final Handler main = new Handler(Looper.getMainLooper());
        final String key = request.url().toString();
        final boolean useCache = cacheMode == OkHttpCallBack.CacheMode.CACHE_AND_NETWORK;
        callback.showLoading();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String text = body.string();
                    JsonBaseBean bean = parse(text);
                    if (useCache) {
                        CACHE.put(key, text);
                    }
                    deliver(bean);
                } catch (IOException | JSONException e) {
                    fail(call, e);
                }
            }

            private void fail(final Call call, final Exception e) {
                String cached = useCache ? CACHE.get(key) : null;
                if (cached != null) {
                    try {
                        deliver(parse(cached));
                        return;
                    } catch (JSONException ignored) {
                        // cannot happen: only parsed bodies are kept
                    }
                }
                main.post(() -> callback.onError(call, e));
            }

            private void deliver(final JsonBaseBean bean) {
                main.post(() -> {
                    callback.dismissLoading();
                    callback.onResponse(bean);
                });
            }
        });
    }

    private static JsonBaseBean parse(String text) throws JSONException {
        JsonBaseBean bean = new JsonBaseBean();
        bean.padding(new JSONObject(text));
        return bean;
    }
}
