/*
 * Opens the article screen, index 28 with url_id "50", and checks that the back key first steps
 * back through the WebView's pages and then finishes the activity.
 */
package com.dratato.daldanix.MyMore;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeadlinesContentTest extends WithBackend {

    @Test
    public void backKeyStepsBackThroughTheWebViewsPagesThenLeaves() {
        DetailActivity article = Jobs.detail(28, "用户使用条款", new Intent().putExtra("url_id", "50"));
        WebView webView = (WebView) article.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        Jobs.waitUntil(() -> web.getLastLoadData() != null);
        assertTrue(web.getLastLoadData().data.contains("司机注册即表示同意遵守平台规则"));

        // the driver follows a link inside the article; the shadow keeps no history of its own,
        // so the test records the two pages as the WebView would
        web.pushEntryToHistory("data:text/html");
        String link = "http://app.example/help.html";
        // Calls the screen's WebViewClient as the WebView would for a tapped link; the assertion
        // shows that the link loads in the same view.
        web.getWebViewClient().shouldOverrideUrlLoading(webView, link);
        assertEquals(link, web.getLastLoadedUrl());
        web.pushEntryToHistory(link);

        pressBack(article);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(article.isFinishing());

        // The history is back at its first entry, so this press finishes the activity and does not
        // call goBack again.
        pressBack(article);
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(article.isFinishing());
    }

    private static void pressBack(DetailActivity activity) {
        // Both the down and up events are dispatched, as a real key press sends them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
