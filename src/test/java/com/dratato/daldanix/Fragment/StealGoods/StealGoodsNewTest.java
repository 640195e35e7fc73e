/*
 * Exercises the grab prompt that opens for one offered order: prompt() builds the extras for a
 * given order and status and opens the screen. Each test then follows one path through it against
 * the test backend. The paths are ringing and grabbing then the pickup code, the countdown running
 * out, a finished order, a lost race with another driver, and a current order's stops and route.
 */
package com.dratato.daldanix.Fragment.StealGoods;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;
import com.dratato.daldanix.Receiver.SingleSoud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StealGoodsNewTest extends WithBackend {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts logged in as 13800000001, the account the backend records as driver
        // "1".
        Jobs.login("13800000001", "123456");
    }

    /** The prompt as UploadPOIService opens it for an offered order. */
    private DetailActivity prompt(String orderId, String orderStatus) {
        // tel is read from the backend order itself, so the number the grab dials is the shipper's
        // stored tel.
        Intent extras = new Intent().putExtra("order_id", orderId).putExtra("order_status", orderStatus)
                .putExtra("tel", backend.order(orderId).optString("tel")).putExtra("status", "1");
        return Jobs.detail(27, "抢单", extras);
    }

    @Test
    public void promptRingsThenGrabDialsTheShipperAndThePickupCodeMovesTheOrderOn() {
        DetailActivity screen = prompt("1", "1");
        Jobs.waitUntil(() -> Jobs.text(screen, R.id.tv_order_num).equals("DD201805200001"));
        assertEquals("订单详情", screen.getTopBar().getTopBarTitle().getText().toString());
        assertEquals("人民广场", Jobs.text(screen, R.id.destinationAddress));
        assertTrue(Jobs.text(screen, R.id.run_time).endsWith("s"));
        SoundPool ring = SingleSoud.getInstance();
        // The shadow SoundPool needs the load of qdlingsheng reported before the ring counts as
        // played.
        shadowOf(ring).notifyResourceLoaded(R.raw.qdlingsheng, true);
        assertTrue(shadowOf(ring).wasResourcePlayed(R.raw.qdlingsheng));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        Jobs.click(screen, R.id.go_steal);
        // The grab both assigns the order to driver 1 and starts a dial to the shipper; the screen
        // then swaps in the code-entry and phone views and stops vibrating.
        Intent dial = Jobs.waitForNext(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        assertEquals("1", backend.order("1").optString("driver"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.check_view).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_phone).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bt_steal).getVisibility());
        assertFalse(shadowOf(vibrator).isVibrating());

        // 3101 is order 1's pickup code; a match moves the order to state 3 and shows the 验证成功
        // dialog, whose 知道了 button closes the screen.
        Jobs.type(screen, R.id.ed_takeCode, "3101");
        Jobs.click(screen, R.id.tv_verify_code);
        Jobs.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Jobs.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "验证成功") != null);
        assertEquals("3", backend.order("1").optString("orderStatus"));
        Jobs.clickText(ShadowDialog.getLatestDialog().getWindow(), "知道了");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCountdownClosesThePromptAt0() {
        DetailActivity screen = prompt("2", "1");
        Jobs.waitUntil(() -> Jobs.text(screen, R.id.tv_order_num).equals("DD201805200002"));
        // Advances the main looper 21 seconds with no grab, which runs the countdown out while
        // order 2 stays in state 1.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        assertEquals("1", backend.order("2").optString("orderStatus"));
    }

    @Test
    public void aFinishedOrderShowsWithoutTheGrabButton() {
        // With order_status 2, the screen hides bt_steal.
        DetailActivity screen = prompt("7", "2");
        Jobs.waitUntil(() -> Jobs.text(screen, R.id.tv_order_num).equals("DD201805190007"));
        assertEquals(View.GONE, screen.findViewById(R.id.bt_steal).getVisibility());
    }

    @Test
    public void anOrderAnotherDriverTookIsRefused() throws Exception {
        DetailActivity screen = prompt("1", "1");
        Jobs.waitUntil(() -> Jobs.text(screen, R.id.tv_order_num).equals("DD201805200001"));
        // The backend changes after the prompt has loaded, so the screen still offers the grab and
        // only the server's answer refuses it.
        backend.order("1").put("orderStatus", "2").put("driver", "2");
        Jobs.click(screen, R.id.go_steal);
        Jobs.waitForToast("该订单已被抢");
        // After the refusal, steal_layout is hidden and the order keeps driver 2.
        assertEquals(View.GONE, screen.findViewById(R.id.steal_layout).getVisibility());
        assertEquals("2", backend.order("1").optString("driver"));
    }

    @Test
    public void theCurrentOrderRefusesAWrongCodeAndOpensItsStopsAndRoute() throws Exception {
        // Order 2 already belongs to this driver in state 2, and order_status 0 opens it as the
        // current order, showing its origin.
        backend.order("2").put("orderStatus", "2").put("driver", "1");
        DetailActivity screen = prompt("2", "0");
        Jobs.waitUntil(() -> Jobs.text(screen, R.id.tv_order_num).equals("DD201805200002"));
        assertEquals("陆家嘴", Jobs.text(screen, R.id.originAddress));

        // 3101 is order 1's code, so order 2 refuses it and stays in state 2.
        Jobs.type(screen, R.id.ed_takeCode, "3101");
        Jobs.click(screen, R.id.tv_verify_code);
        Jobs.waitForToast("取件码错误");
        assertEquals("2", backend.order("2").optString("orderStatus"));

        Jobs.click(screen, R.id.ll_pase);
        Intent stops = Jobs.waitForNext(screen);
        assertEquals(36, stops.getIntExtra("fragment_index", -1));
        // The started intent is replayed in a fresh DetailActivity to check that the stops page
        // lists 3 entries.
        ListView stopList = (ListView) Robolectric.buildActivity(DetailActivity.class, stops).setup().get().findViewById(R.id.listView);
        Jobs.waitUntil(() -> stopList.getAdapter().getCount() == 3);

        // the route button is hidden in the layout; its click still fills the route AMapGoto lists
        Jobs.click(screen, R.id.Lbsiv);
        Intent route = Jobs.waitForNext(screen);
        assertEquals(37, route.getIntExtra("fragment_index", -1));
        DetailActivity map = Robolectric.buildActivity(DetailActivity.class, route).setup().get();
        // The route page's first child is a ListView of strings built from the order's
        // coordinates: the start, one waypoint and the end.
        ViewGroup page = (ViewGroup) map.getSupportFragmentManager().findFragmentById(DetailActivity.CONTENT_ID).getView();
        ListView points = (ListView) page.getChildAt(0);
        assertEquals(3, points.getAdapter().getCount());
        assertEquals("起点: 31.2385, 121.484", points.getAdapter().getItem(0));
        assertEquals("途经点: 31.24, 121.49", points.getAdapter().getItem(1));
        assertEquals("终点: 31.2397, 121.4998", points.getAdapter().getItem(2));
    }
}
