package com.dratato.daldanix.MyMore;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonTest extends WithBackend {

    @Test
    public void faqListsRefreshesAndOpensTheArticle() throws Exception {
        Jobs.login("13800000001", "123456");
        DetailActivity faq = Jobs.detail(30, "常见问题", null);
        RecyclerView list = (RecyclerView) faq.findViewById(R.id.recyclerview);
        // The backend starts with three questions, so three rows are expected after the first
        // load.
        Jobs.waitUntil(() -> list.getChildCount() == 3);
        assertEquals("如何抢单", ((TextView) list.getChildAt(0)).getText().toString());

        // a new question on the server, then the driver pulls the list down
        backend.faq.put(new JSONObject().put("name", "押金怎么退").put("url", "53"));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) faq.findViewById(R.id.swipe_container);
        Jobs.pullToRefresh(swipe);
        // The spinner must already be on before the reply arrives; the wait below then needs both
        // the new row and the spinner turned off.
        assertTrue(swipe.isRefreshing());
        Jobs.waitUntil(() -> list.getChildCount() == 4 && !swipe.isRefreshing());
        assertEquals("押金怎么退", ((TextView) list.getChildAt(3)).getText().toString());

        list.getChildAt(1).performClick();
        // The row click starts the article synchronously, so it is read at once, with no wait.
        Intent next = shadowOf(faq).getNextStartedActivity();
        assertEquals(28, next.getIntExtra("fragment_index", -1));
        assertEquals("如何提现", next.getStringExtra("title"));
        DetailActivity article = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        ShadowWebView web = shadowOf((WebView) article.findViewById(R.id.webview));
        Jobs.waitUntil(() -> web.getLastLoadData() != null);
        assertTrue(web.getLastLoadData().data.contains("先在「我的银行卡」中填写银行卡信息"));
        // Opening the article screen is expected to initialise ShareSDK.
        assertTrue(ShareSDK.isInited());
    }

    @Test
    public void faqScrolledToItsEndShowsTheNextPage() throws Exception {
        Jobs.login("13800000001", "123456");
        // Eighteen more questions make 21 in all; the first load shows only 20, and the 21st
        // arrives after scrolling to the end.
        for (int i = 4; i <= 21; i++) {
            backend.faq.put(new JSONObject().put("name", "问题" + i).put("url", "51"));
        }
        DetailActivity faq = Jobs.detail(30, "常见问题", null);
        RecyclerView list = (RecyclerView) faq.findViewById(R.id.recyclerview);
        Jobs.waitUntil(() -> list.getAdapter().getItemCount() == 20);
        list.smoothScrollToPosition(19);
        Jobs.waitUntil(() -> list.getAdapter().getItemCount() == 21);
        // The RecyclerView builds views only for rows in view, so row 20 is scrolled in before
        // withText searches for it.
        list.scrollToPosition(20);
        Jobs.waitUntil(() -> Jobs.withText(list, "问题21") != null);
    }

    @Test
    public void faqWithoutASessionShowsTheServersMessage() {
        // No login here, so the backend answers with its timeout message and no list is built.
        DetailActivity faq = Jobs.detail(30, "常见问题", null);
        Jobs.waitForToast("登录超时,请重新登录");
        assertNull(faq.findViewById(R.id.recyclerview));
    }
}
