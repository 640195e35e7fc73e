/*
 * Shows one article in a WebView, choosing the source from the host activity's intent extras
 * url_id and url_all. Either a full URL is loaded directly, or the article is fetched by id from
 * the API and its "content" HTML is rendered. Link clicks load in the same WebView. The host's
 * back-key dispatch, through TopBarActvity.KeyDownListener, steps back through the WebView's
 * history before letting the host handle the key.
 */
package com.dratato.daldanix.MyMore;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.dratato.daldanix.R;

import org.json.JSONObject;

import ppg.com.yanlibrary.activity.TopBarActvity;
import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;

/**
 * 头条内容
 */
public class HeadlinesContent extends LoadingFragment  implements TopBarActvity.KeyDownListener{
    public static final String URL_ID = "url_id";
    WebView webView;
    private String mUrl;
    public static final String HTML_DATA = "html_data";
    private String stringExtra;
    private String data;
    private TextView tvContent;
    private String content;
    PopupWindow popupWindow;
    public HeadlinesContent() {
        super(false);
    }
    View root;

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_headlines_content, container, false);
        webView= (WebView) root.findViewById(R.id.webview);

        // url_id is set by Common's item click; loadUrl calls equals on it, so it must be
        // non-null.
        String urlbase= getActivity().getIntent().getStringExtra(URL_ID);
        String urlAll= getActivity().getIntent().getStringExtra("url_all");

        // The WebView is configured before loadUrl, so the settings and link handling apply to the
        // first page loaded.
        initWebView();
        loadUrl(urlbase, urlAll);
        ShareSDK.initSDK(getActivity());
        return root;
    }

    // "0" means the full URL is loaded directly; otherwise the article content is fetched by id
    private void loadUrl(String urlbase, final String urlAll) {
        String url = null;
        if (urlbase.equals("0")) {
            url = urlAll;
            webView.loadUrl(url);
        } else {
            url = "http://api.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/Article/id/" + urlbase;

            OkHttpUtils.get()
                    .url(url)
                    .build()
                    .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
                        @Override
                        public void onResponse(JsonBaseBean response) {
                            // A null status shows a network-error toast; a non-null status other
                            // than "1" leaves the WebView empty.
                            if (response.getStatus() != null) {
                                if (response.getStatus().equals("1")) {
                                    JSONObject dataObj = response.getJsonData().optJSONObject("data");
                                    content = dataObj.optString("content");
                                    // The fetched HTML is rendered directly with a UTF-8 MIME
                                    // type, and the content is kept in the field content.
                                    webView.loadData(content, "text/html; charset=UTF-8", null);
                                }
                            } else {
                                ToastUtil.toast2_bottom(getActivity(), "网络错误");
                            }
                        }
                    }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
        }
    }
    private void initWebView() {
        // JavaScript is enabled, and UTF-8 is used when a page declares no encoding.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each clicked link is loaded into this same WebView, which builds the history
                // that onKeyDown steps back through.
                view.loadUrl(url);
                return false;
            }

        });
    }


    @Override
    protected void onCreateViewRequestData() {

        super.onCreateViewRequestData();
        // Loading already starts in onLoadingCreateView, so this hook only calls the base class
        // and loadingContent().
        if (loadingContent()) {

        }


    }


    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // 返回键在WebView内回退
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The back key is consumed only when the WebView has history; otherwise false lets the
            // host handle it, for example by closing the screen.
            if (webView.canGoBack()) {

                webView.goBack(); // goBack()表示返回WebView的上一页面
                return true;
            }

        }
        return false;
    }
}
