/*
 * Covers the 抢单 list of offered orders against the test backend. The tests check loading with
 * distances from the stored position, grabbing a row, paging at the end and pulling to reload, a
 * lost race, an expired session and an empty list. setUp logs in and stores the driver's position;
 * each test then opens the screen and waits for the asynchronous load before acting.
 */
package com.dratato.daldanix.Fragment.StealGoods;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Activity.LoginActivity;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.widget.SweetAlert.SweetAlertDialog;
import ppg.com.yanlibrary.widget.recyclerview.CommonAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StealGoodsTest extends WithBackend {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Jobs.login("13800000001", "123456");
        // where the location service last found the driver: at order 1's pickup
        SessionUtils.storeData(app, "latitude", "31.2317");
        SessionUtils.storeData(app, "longitude", "121.4753");
    }

    @Test
    public void grabbingARowGivesTheOrderToTheDriverAndOpensIt() {
        DetailActivity screen = Jobs.detail(25, "抢单", null);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycielerview_stealgoods);
        Jobs.waitUntil(() -> list.getChildCount() > 0);
        // 6 is every offered order in the backend data.
        assertEquals(6, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("人民广场", text(row, R.id.originAddress));
        // Row 0 is order 1, whose pickup is where setUp placed the driver, hence 0.00.
        assertEquals("0.00", text(row, R.id.tv_distance));

        row.findViewById(R.id.bt_steal).performClick();
        // The grab is done once the SweetAlertDialog shows and the row count drops from 6 to 5.
        Jobs.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && list.getAdapter().getItemCount() == 5);
        // Grabbing puts the order in state 2 with this driver.
        assertEquals("2", backend.order("1").optString("orderStatus"));
        assertEquals("1", backend.order("1").optString("driver"));
        // The count drops before the views are rebound, so the test waits until row 0 shows a
        // different address.
        Jobs.waitUntil(() -> list.getChildCount() > 0 && !"人民广场".equals(text(list.getChildAt(0), R.id.originAddress)));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // 查看订单 opens the order detail screen (fragment_index 19) for the grabbed id.
        Jobs.clickText(dialog.getWindow(), "查看订单");
        Intent next = Jobs.waitForNext(screen);
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(19, next.getIntExtra("fragment_index", -1));
        assertEquals("1", next.getStringExtra("id"));
    }

    @Test
    public void theListPagesOnAtItsEndAndReloadsWhenPulled() throws Exception {
        // Eight copies of order 1, as ids 11 to 18, make 14 offered orders, so a first page of 10
        // leaves 4 for the next.
        for (int id = 11; id <= 18; id++) {
            backend.orders.put(new JSONObject(backend.order("1").toString()).put("id", "" + id));
        }
        DetailActivity screen = Jobs.detail(25, "抢单", null);
        StealGoods fragment = (StealGoods) screen.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycielerview_stealgoods);
        Jobs.waitUntil(() -> list.getAdapter().getItemCount() == 10);

        // the driver scrolls to the last row and lets go: without network the spinner stops; then the next page is appended
        list.scrollToPosition(9);
        // Waits until position 9 is the last attached row, so the list is really at its end when
        // the listener is called by hand.
        Jobs.waitUntil(() -> list.getChildCount() > 0 && list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)) == 9);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_container);
        // Port 1 on localhost refuses the connection, so this load fails and the spinner must
        // stop; the real URL is restored before the retry.
        System.setProperty("daldanix.server", "http://127.0.0.1:1");
        fragment.scrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        Jobs.waitUntil(() -> !swipe.isRefreshing());
        System.setProperty("daldanix.server", backend.url());
        fragment.scrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        Jobs.waitUntil(() -> list.getAdapter().getItemCount() > 10);
        Set<String> ids = new HashSet<>();
        for (Object order : ((CommonAdapter<?>) list.getAdapter()).getmDatas()) {
            ids.add(((JSONObject) order).optString("id"));
        }
        // 14 rows with 14 distinct ids: the 4 appended rows are the rest, and none repeats the
        // first page.
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals(14, ids.size());

        // pulled down, the list starts again from the first page
        Jobs.pullToRefresh(swipe);
        // Returning to 10 shows the appended rows were dropped, not kept under the new first page.
        Jobs.waitUntil(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void withHalfAPositionStoredTheRowsShowNoDistance() {
        // Latitude stays stored but longitude is cleared, so the distance column is left empty
        // rather than computed from half a position.
        SessionUtils.clearData(app, "longitude");
        RecyclerView list = (RecyclerView) Jobs.detail(25, "抢单", null).findViewById(R.id.recycielerview_stealgoods);
        Jobs.waitUntil(() -> list.getChildCount() > 0);
        assertEquals("", text(list.getChildAt(0), R.id.tv_distance));
    }

    @Test
    public void anOrderAnotherDriverTookIsRefusedWithTheServersMsg() throws Exception {
        DetailActivity screen = Jobs.detail(25, "抢单", null);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycielerview_stealgoods);
        Jobs.waitUntil(() -> list.getChildCount() > 0);
        // meanwhile driver 2 grabs order 1 on his phone
        backend.order("1").put("orderStatus", "2").put("driver", "2");

        // The list still shows order 1 as open, so the refusal comes only from the server's reply,
        // shown as its toast.
        list.getChildAt(0).findViewById(R.id.bt_steal).performClick();
        Jobs.waitForToast("该订单已被抢");
        assertEquals("2", backend.order("1").optString("driver"));
        // No success dialog appears, and order 1 keeps driver 2.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
    }

    @Test
    public void anExpiredSessionSendsTheDriverToLogin() {
        // A session the backend does not accept makes the first load bounce to LoginActivity with
        // a timeout toast, and login_status is cleared.
        SessionUtils.storeSession(app, "expired");
        DetailActivity screen = Jobs.detail(25, "抢单", null);
        Intent next = Jobs.waitForNext(screen);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("登录超时,请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", SessionUtils.extractData(app, "login_status"));
    }

    @Test
    public void anEmptyListSaysSo() throws Exception {
        // Setting every order to state 4 leaves nothing to grab, so the load ends with the
        // no-orders toast.
        for (int i = 0; i < backend.orders.length(); i++) {
            backend.orders.getJSONObject(i).put("orderStatus", "4");
        }
        Jobs.detail(25, "抢单", null);
        Jobs.waitForToast("没有您的车型对应的订单,请稍后再看");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
