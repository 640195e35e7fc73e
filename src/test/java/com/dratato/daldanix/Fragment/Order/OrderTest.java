/*
 * Follows a driver's orders through the three tabs of 我的订单 and related screens, against the test
 * backend. State changes happen outside the app through call(), which hits backend actions
 * directly; the tests then pull a tab or post an event so it reloads. Helpers find a tab's
 * fragment once its content is inflated (page), lay a RecyclerView out to reach a row (row), build
 * a ListView item (item) and fake installed map apps (install). Orders move from grabbed to picked
 * up with the pickup code, then to delivered with the receiver's code.
 */
package com.dratato.daldanix.Fragment.Order;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Activity.LoginActivity;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.widget.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends WithBackend {

    @Test
    public void grabbedOrderShowsUnderItsStateAndMovesTab() throws Exception {
        Jobs.login("13800000001", "123456");
        DetailActivity orders = Jobs.detail(4, "我的订单", null);
        RecyclerView going = list(page(orders, OrderGoing.class));
        // For this driver the 待取件验证 tab starts empty, so its first load ends with the toast saying
        // there is no more data.
        Jobs.waitForToast("没有更多数据");
        TabLayout tabs = (TabLayout) orders.findViewById(R.id.TabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("验证收货人", tabs.getTabAt(1).getText().toString());

        // the grab (grab issue) gives order 2 to the driver and posts "reflash"
        call("grabOrder;jsessionid=" + SessionUtils.extractSession(orders), "id=2");
        // The grab bypassed the app, so posting true under the tag "reflash" on the simple
        // EventBus is what makes the tab reload.
        org.simple.eventbus.EventBus.getDefault().post(true, "reflash");
        Jobs.waitUntil(() -> going.getAdapter().getItemCount() == 1);
        View row = row(going);
        assertEquals("DD201805200002", text(row, R.id.order_num));
        assertEquals("南京东路", text(row, R.id.order_ing_sendadress));
        assertEquals("吴女士/13900000022", text(row, R.id.order_ing_get));
        assertEquals("3102", text(row, R.id.tv_getcode));
        assertEquals("该订单为微信支付", text(row, R.id.pay_way));
        row.performClick();
        // Tapping a row starts a new DetailActivity rather than swapping fragments, so the intent
        // is read from the shadow's queue of started activities.
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(19, detail.getIntExtra("fragment_index", -1));
        assertEquals("2", detail.getStringExtra("id"));

        // picked up with the pickup code: it leaves 待取件验证 for 验证收货人
        call("ddqianshou", "token=" + SessionUtils.extractData(orders, "token") + "&orderid=2&qstoken=3102");
        // ddqianshou takes the session token and order 2's pickup code 3102 as qstoken; the first
        // tab is pulled so it drops the order, then 验证收货人 is pulled so it shows it.
        pull(page(orders, OrderGoing.class));
        Jobs.waitUntil(() -> going.getAdapter().getItemCount() == 0);
        RecyclerView ing = list(page(orders, OrderIng.class));
        pull(page(orders, OrderIng.class));
        Jobs.waitUntil(() -> ing.getAdapter().getItemCount() == 1);
        assertEquals("DD201805200002", text(row(ing), R.id.order_num));

        // delivered with the receiver's code: it joins 已完成订单 above the older order 7
        call("takeCode;jsessionid=" + SessionUtils.extractSession(orders), "id=2&takeCode=4102");
        Fragment ed = page(orders, OrderEd.class);
        pull(ed);
        // 已完成订单 is a ListView, unlike the other two tabs, so its rows are built with item()
        // instead of being laid out.
        ListView done = (ListView) ed.getView().findViewById(R.id.list_view);
        // The count of 2 is order 7 from the backend data plus order 2.
        Jobs.waitUntil(() -> done.getAdapter().getCount() == 2);
        assertEquals("DD201805200002", text(item(done, 0), R.id.order_number));
        assertEquals("78.00", text(item(done, 0), R.id.order_amount));
    }

    @Test
    public void theTabsComeBackWhenTheScreenIsShownAgain() {
        Jobs.login("13800000001", "123456");
        DetailActivity orders = Jobs.detail(4, "我的订单", null);
        // Opening 已完成订单 first makes sure the pager and its tabs were built before the detach.
        page(orders, OrderEd.class);
        Fragment order = orders.getSupportFragmentManager().findFragmentById(DetailActivity.CONTENT_ID);
        // Detaching and re-attaching the hosting fragment destroys and recreates its view, so a
        // tab count of exactly 3 shows the tabs were neither lost nor added twice.
        orders.getSupportFragmentManager().beginTransaction().detach(order).commitNow();
        orders.getSupportFragmentManager().beginTransaction().attach(order).commitNow();
        assertEquals(3, ((TabLayout) orders.findViewById(R.id.TabLayout)).getTabCount());
        ListView done = (ListView) page(orders, OrderEd.class).getView().findViewById(R.id.list_view);
        Jobs.waitUntil(() -> done.getAdapter().getCount() == 1);
    }

    @Test
    public void theReceiversCodeTypedInItsRowCompletesTheOrder() throws Exception {
        Jobs.login("13800000001", "123456");
        // Puts order 2 straight into state 3 with driver 1, so it starts under 验证收货人 without the
        // grab and pickup calls.
        backend.order("2").put("orderStatus", "3").put("driver", "1");
        DetailActivity orders = Jobs.detail(4, "我的订单", null);
        RecyclerView ing = list(page(orders, OrderIng.class));
        ListView done = (ListView) page(orders, OrderEd.class).getView().findViewById(R.id.list_view);
        Jobs.waitUntil(() -> ing.getAdapter().getItemCount() == 1 && done.getAdapter().getCount() == 1);

        EditText code = (EditText) row(ing).findViewById(R.id.et_take_code);
        // 4101 is not order 2's receiver code (4102), so the refusal must leave the order in state
        // 3.
        code.setText("4101");
        row(ing).findViewById(R.id.btn_take_code).performClick();
        Jobs.waitForToast("收货码错误");
        assertEquals("3", backend.order("2").optString("orderStatus"));

        code.setText("4102");
        row(ing).findViewById(R.id.btn_take_code).performClick();
        // A correct code shows a SweetAlertDialog, and by then the row has already been removed
        // from the local list.
        Jobs.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("4", backend.order("2").optString("orderStatus"));
        assertEquals(0, ing.getAdapter().getItemCount());
        // 已完成订单 reloads by itself on "orderEd"
        Jobs.waitUntil(() -> done.getAdapter().getCount() == 2);
        assertEquals("DD201805200002", text(item(done, 0), R.id.order_number));
    }

    @Test
    public void aTabOfSevenOrdersLoadsTheSeventhAtItsEndAndAFailedLoadIsAskedAgain() throws Exception {
        Jobs.login("13800000001", "123456");
        // Copies order 1 as ids 11 to 17 in state 2 for driver 1, so 待取件验证 holds 7 orders.
        for (int id = 11; id <= 17; id++) {
            backend.orders.put(new JSONObject(backend.order("1").toString()).put("id", "" + id).put("orderStatus", "2").put("driver", "1"));
        }
        DetailActivity orders = Jobs.detail(4, "我的订单", null);
        RecyclerView going = list(page(orders, OrderGoing.class));
        // The first page holds 6 rows; scrolling to the last of them makes the tab fetch the page
        // that holds the 7th.
        Jobs.waitUntil(() -> going.getAdapter().getItemCount() == 6);
        row(going); // lays the list out
        going.smoothScrollToPosition(5);
        Jobs.waitUntil(() -> going.getAdapter().getItemCount() == 7);

        // 全部订单 (the 7 and order 7) without network at its end: the spinner stops, and the next try asks for the same page
        DetailActivity host = Jobs.detail(16, "全部订单", null);
        host.replaceFragment(new OrderAll());
        OrderAll orderAll = (OrderAll) page(host, OrderAll.class);
        RecyclerView all = list(orderAll);
        // OrderAll also shows 6 rows per page: the seven copies plus order 7 make 8, so one more
        // page of 2 is left.
        Jobs.waitUntil(() -> all.getAdapter().getItemCount() == 6);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) orderAll.getView().findViewById(R.id.swipe_container);
        // Pointing the server property at port 1 on localhost makes the next request fail at once;
        // backend.url() is put back before the retry.
        System.setProperty("daldanix.server", "http://127.0.0.1:1");
        all.scrollToPosition(5);
        // Laying the list out after scrollToPosition attaches row 5 before the listener is called
        // by hand with SCROLL_STATE_IDLE.
        row(all, 5);
        orderAll.scrollListener.onScrollStateChanged(all, RecyclerView.SCROLL_STATE_IDLE);
        Jobs.waitUntil(() -> !swipe.isRefreshing());
        System.setProperty("daldanix.server", backend.url());
        all.scrollToPosition(5);
        row(all, 5);
        orderAll.scrollListener.onScrollStateChanged(all, RecyclerView.SCROLL_STATE_IDLE);
        // 8 is the 6 already shown plus the 2 left; this count is reached only after the failed
        // try, which shows the same page was asked for again rather than skipped.
        Jobs.waitUntil(() -> all.getAdapter().getItemCount() == 8);
    }

    @Test
    public void orderDetailFillsEveryFieldDialsAndOpensMaps() throws Exception {
        Jobs.login("13800000001", "123456");
        // Order 5 is grabbed and then picked up with its code 3105, so the detail opens in the 配送中
        // state.
        call("grabOrder;jsessionid=" + SessionUtils.extractSession(RuntimeEnvironment.getApplication()), "id=5");
        call("ddqianshou", "token=" + SessionUtils.extractData(RuntimeEnvironment.getApplication(), "token") + "&orderid=5&qstoken=3105");
        DetailActivity detail = Jobs.detail(19, "订单详情", new Intent().putExtra("id", "5"));
        Jobs.waitUntil(() -> detail.findViewById(R.id.orderNum) != null);
        int[] fields = {R.id.orderNum, R.id.originLbs, R.id.originAddress, R.id.originName, R.id.originPhone, R.id.destinationLbs,
                R.id.destinationAddress, R.id.destinationName, R.id.destinationPhone, R.id.vehicleType, R.id.remarks, R.id.money,
                R.id.money2, R.id.distance, R.id.tv_order_detail_state, R.id.payType};
        String[] shown = {"DD201805200005", "豫园", "豫园", "黄女士", "13900000005", "世纪公园", "世纪公园", "何先生", "13900000051",
                "中面包车", "三箱", "55.00", "(加价5元)", "5.7", "配送中", "微信支付"};
        // fields and shown are parallel arrays: the view at each index must show the text at the
        // same index.
        for (int i = 0; i < fields.length; i++) {
            assertEquals(shown[i], Jobs.text(detail, fields[i]));
        }
        assertEquals(View.VISIBLE, detail.findViewById(R.id.money2View).getVisibility());
        // These times come from when the backend made the order, so only their yyyy-MM-dd HH:mm
        // shape is checked.
        assertTrue(Jobs.text(detail, R.id.collectTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertTrue(Jobs.text(detail, R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        Jobs.click(detail, R.id.callphone);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial target comes from the R.string.phone resource.
        assertEquals("tel:" + detail.getString(R.string.phone), dial.getDataString());

        // no map app: the code tells so and opens the market page of Baidu Map
        Jobs.click(detail, R.id.lbsiv);
        assertEquals("只支持高德地图或者百度地图", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(detail).getNextStartedActivity().getDataString());
        // install() registers only a package name with the shadow PackageManager, which is enough
        // for the app's check for installed map apps.
        install("com.autonavi.minimap");
        Jobs.click(detail, R.id.lbsiv2);
        // The Amap route URI carries the origin's latitude, longitude and encoded name, then the
        // destination; only this prefix is checked.
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().startsWith(
                "androidamap://route?sourceApplication=示例货运&slat=31.2272&slon=121.4921&sname=" + Uri.encode("豫园") + "&dlat=31.2156"));
        install("com.baidu.BaiduMap");
        // With Baidu Map now installed, the same button opens it with an explicit package instead
        // of the market page.
        Jobs.click(detail, R.id.lbsiv);
        Intent baidu = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        assertTrue(baidu.getDataString().startsWith("bdapp://map/direction?origin=latlng:31.2272,121.4921|name:" + Uri.encode("豫园")));
    }

    @Test
    public void completedOrdersListAndTheirDialog() {
        Jobs.login("13800000001", "123456");
        DetailActivity ed = Jobs.detail(31, "完成订单", null);
        ListView done = (ListView) ed.findViewById(R.id.list_view);
        Jobs.waitUntil(() -> done != null && done.getAdapter().getCount() == 1);
        assertEquals("DD201805190007", text(item(done, 0), R.id.order_number));
        assertEquals("45.00", text(item(done, 0), R.id.order_amount));
        // Clicking position 0 opens an AlertDialog filled from that order.
        done.performItemClick(item(done, 0), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("DD201805190007", text(dialog.getWindow().getDecorView(), R.id.order_num));
        assertEquals("五角场", text(dialog.getWindow().getDecorView(), R.id.order_ing_sendadress));
        assertEquals("复旦大学", text(dialog.getWindow().getDecorView(), R.id.order_ing_getadress));
        // The completion time depends on the backend data, so the dialog is compared with the list
        // row instead of with a fixed string.
        assertEquals(text(item(done, 0), R.id.order_time), text(dialog.getWindow().getDecorView(), R.id.order_ed_time));
        assertEquals("罗先生 / 13900000007", text(dialog.getWindow().getDecorView(), R.id.order_ing_send));
        assertEquals("高女士 / 13900000071", text(dialog.getWindow().getDecorView(), R.id.order_ing_get));
    }

    @Test
    public void expiredSessionSendsTheDriverToLogin() {
        Jobs.login("13800000001", "123456");
        // Overwriting the stored session with one the backend does not know makes the first
        // request come back as expired.
        SessionUtils.storeSession(RuntimeEnvironment.getApplication(), "session-of-yesterday");
        DetailActivity orders = Jobs.detail(4, "我的订单", null);
        Intent next = Jobs.waitForNext(orders);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(orders.isFinishing());
        // On the way to login, both the session and the stored accountId are cleared to empty
        // strings.
        assertEquals("", SessionUtils.extractSession(orders));
        assertEquals("", SessionUtils.extractData(orders, "accountId"));
    }

    @Test
    public void emptyListsSayThereIsNothingMore() {
        // This account has no orders assigned in the backend data.
        Jobs.login("13800000002", "123456");
        DetailActivity orders = Jobs.detail(4, "我的订单", null);
        Jobs.waitForToast("没有更多数据");
        RecyclerView ing = list(page(orders, OrderIng.class));
        assertEquals(0, ing.getAdapter().getItemCount());
        ListView done = (ListView) page(orders, OrderEd.class).getView().findViewById(R.id.list_view);
        // The ListView gets its adapter only after its load answers, so the test waits for that
        // before checking the count is 0.
        Jobs.waitUntil(() -> done.getAdapter() != null);
        assertEquals(0, done.getAdapter().getCount());
    }

    @Test
    public void orderAllListsTheDriversOrdersByStateWhenHosted() throws Exception {
        Jobs.login("13800000001", "123456");
        call("grabOrder;jsessionid=" + SessionUtils.extractSession(RuntimeEnvironment.getApplication()), "id=2");
        DetailActivity host = Jobs.detail(16, "全部订单", null); // no screen hosts OrderAll: put it in an empty host
        host.replaceFragment(new OrderAll());
        RecyclerView all = list(page(host, OrderAll.class));
        // The 2 rows are order 2, just grabbed, followed by order 7, already completed.
        Jobs.waitUntil(() -> all.getAdapter().getItemCount() == 2);
        assertEquals("DD201805200002", text(row(all, 0), R.id.order_num));
        // This row shows 4102, the receiver's code, where the 待取件验证 tab showed the pickup code
        // 3102.
        assertEquals("4102", text(row(all, 0), R.id.tv_getcode));
        assertEquals("DD201805190007", text(row(all, 1), R.id.order_num));
        assertTrue(text(row(all, 1), R.id.order_ed_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        row(all, 1).performClick();
        assertEquals("7", shadowOf(host).getNextStartedActivity().getStringExtra("id"));
    }

    /** The page of this class once its content shows. */
    private static Fragment page(FragmentActivity activity, Class<? extends Fragment> type) {
        // A one-slot array lets the lambda hand out the fragment it found.
        Fragment[] found = new Fragment[1];
        Jobs.waitUntil(() -> {
            List<Fragment> pages = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
            // Only one level of child fragments is scanned, so a page nested deeper would not be
            // found.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                pages.addAll(f.getChildFragmentManager().getFragments()); // the tabs of 我的订单
            }
            for (Fragment f : pages) {
                // A page counts only once its view holds swipe_container, so callers can use
                // getView() at once; when several fragments match, the last one wins.
                if (type.isInstance(f) && f.getView() != null && f.getView().findViewById(R.id.swipe_container) != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.recyclerview);
    }

    private static void pull(Fragment page) throws Exception {
        Jobs.pullToRefresh((SwipeRefreshLayout) page.getView().findViewById(R.id.swipe_container));
    }

    private static View row(RecyclerView list) {
        return row(list, 0);
    }

    private static View row(RecyclerView list, int position) {
        // Exact 480 × 800 specs give the list a real size, so view holders exist for the positions
        // that fit; any other position yields null and a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View item(ListView list, int position) {
        // Passing null as convertView builds a fresh row view each time rather than the one on
        // screen, so it only suits reading text.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Calls a backend action the way another screen does. */
    private void call(String action, String query) throws Exception {
        // The query is appended as given, without URL encoding, and the jsessionid part rides in
        // the path as a matrix parameter.
        String url = backend.url() + "/Api/index/action/" + action + "?" + query;
        // The call is synchronous and the response is closed unread; a network error throws and
        // fails the test.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute().close();
    }
}
