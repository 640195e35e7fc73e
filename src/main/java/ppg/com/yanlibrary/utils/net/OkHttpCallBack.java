package ppg.com.yanlibrary.utils.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import okhttp3.Call;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;

/**
 * Answer of a RequestCall, called on the main thread. A non-empty loading message shows a
 * progress dialog while the request runs, when the context is an Activity.
 */
public abstract class OkHttpCallBack {
    public enum CacheMode {
        /** Always asks the server. */
        ONLY_NETWORK,
        /** Asks the server; keeps a good reply and answers with it when the server cannot be reached. */
        CACHE_AND_NETWORK
    }

    private final Context context;
    private final String loadingMessage;
    private ProgressDialog progressDialog;

    public OkHttpCallBack(Context context, String loadingMessage) {
        this.context = context;
        this.loadingMessage = loadingMessage;
    }

    public abstract void onResponse(JsonBaseBean response);

    /** Network failure, HTTP error or a reply that is not JSON. */
    public void onError(Call call, Exception e) {
        dismissLoading();
    }

    public void showLoading() {
        if (loadingMessage == null || loadingMessage.isEmpty() || !(context instanceof Activity)
                || ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(loadingMessage);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public abstract static class GetTaskCallBack extends OkHttpCallBack {
        public GetTaskCallBack(Context context, String loadingMessage) {
            super(context, loadingMessage);
        }
    }

    public abstract static class PostTaskCallBack extends OkHttpCallBack {
        public PostTaskCallBack(Context context, String loadingMessage) {
            super(context, loadingMessage);
        }
    }
}
