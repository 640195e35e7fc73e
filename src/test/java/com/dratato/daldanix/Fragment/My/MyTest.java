/*
 * Tests the My page (fragment index 23): the fields it fills from the driver info reply, where
 * each tile leads, what happens when the stored token has expired, and the invitation list. Taps
 * are checked by reading the intent Robolectric queued with getNextStartedActivity, so each check
 * must come right after the tap that started it. Session values are read through SessionUtils on
 * the application context set in setUp.
 */
package com.dratato.daldanix.Fragment.My;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Activity.LoginActivity;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ppg.com.yanlibrary.utils.SessionUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyTest extends WithBackend {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void myPageIsFilledFromDriverinfoAndItsTilesOpenTheirScreens() {
        Jobs.login("13800000001", "123456");
        Activity home = Jobs.detail(23, "我的", null);
        // Waits for the driver info reply before any field is read.
        Jobs.waitUntil(() -> Jobs.text(home, R.id.personal_text).equals("1"));

        assertEquals("120", Jobs.text(home, R.id.tv_ji_fen));
        assertEquals("268.50", Jobs.text(home, R.id.surplus));
        assertEquals("45.0", Jobs.text(home, R.id.day));
        assertEquals("860.0", Jobs.text(home, R.id.month));
        assertEquals("8.5", Jobs.text(home, R.id.tv_my_extend));
        assertEquals("868.5", Jobs.text(home, R.id.all));
        assertEquals("1单", Jobs.text(home, R.id.tv_order_ed));
        assertEquals("未认证", Jobs.text(home, R.id.personal_state));
        assertEquals("当前版本1.0", Jobs.text(home, R.id.tv_VersionName));
        // The reply also stores the driver's id in the session.
        assertEquals("1", SessionUtils.extractData(context, "driverId"));

        // tiles[i] must start fragment index screens[i]; the two arrays are read in step, so they
        // must keep the same length and order.
        int[] tiles = {R.id.order_ed, R.id.my_extend, R.id.my_myMoney, R.id.my_fen_xiang, R.id.bao_zheng_jin};
        int[] screens = {31, 32, 15, 5, 33};
        for (int i = 0; i < tiles.length; i++) {
            Jobs.click(home, tiles[i]);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only its own tap.
            assertEquals(screens[i], shadowOf(home).getNextStartedActivity().getIntExtra("fragment_index", -1));
        }
        Jobs.click(home, R.id.my_vetc);
        Intent vetc = shadowOf(home).getNextStartedActivity();
        assertEquals(MyVetcActivity.class.getName(), vetc.getComponent().getClassName());
        // The certification activity gets the session token and story 0 as extras.
        assertEquals(SessionUtils.extractData(context, "token"), vetc.getStringExtra("token"));
        assertEquals(0, vetc.getIntExtra("story", -1));
        Jobs.click(home, R.id.lv_phone);
        // The phone row starts an activity with a tel: URI as its data.
        assertEquals("tel:01234567890", shadowOf(home).getNextStartedActivity().getDataString());

        // 资料维护 shows what My hands it
        Jobs.click(home, R.id.my_data);
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(9, info.getIntExtra("fragment_index", -1));
        // The info screen is built from the started intent and must show the same unverified state
        // as the My page.
        DetailActivity myInfo = Robolectric.buildActivity(DetailActivity.class, info).setup().get();
        assertEquals("未认证", Jobs.text(myInfo, R.id.myinfo_name));
        assertEquals("未认证", Jobs.text(myInfo, R.id.personal_state));
    }

    @Test
    public void aTimedOutSessionLogsOutToTheLoginScreen() {
        // No login here: only a token the backend does not accept is stored, so the My page's
        // request fails as a timed-out session.
        SessionUtils.storeData(context, "token", "expired-token");
        DetailActivity my = Jobs.detail(23, "我的", null);
        Jobs.waitUntil(() -> my.isFinishing());

        // The login intent is read from the application's queue rather than the My activity's,
        // which is why it has to carry FLAG_ACTIVITY_NEW_TASK.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("", SessionUtils.extractData(context, "token"));
        assertEquals("0", SessionUtils.extractData(context, "login_status"));
    }

    @Test
    public void invitationsShowTheDriversIdAndTheDriversHeReferred() {
        Jobs.login("13800000001", "123456");
        Activity my = Jobs.detail(23, "我的", null);
        Jobs.waitUntil(() -> Jobs.text(my, R.id.personal_text).equals("1"));
        Jobs.click(my, R.id.my_fen_xiang);
        // The invitations screen is built from the intent that the my_fen_xiang tap queued.
        Activity invo = Robolectric.buildActivity(DetailActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();

        ListView list = (ListView) invo.findViewById(R.id.ListView);
        assertEquals("1", Jobs.text(invo, R.id.invo_num));
        Jobs.waitUntil(() -> list.getAdapter().getCount() == 3); // the header and two referred drivers
        // Position 1 is the first referred driver, after the header at position 0.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("张师傅", ((TextView) row.findViewById(R.id.tv_extend1)).getText().toString());
        assertEquals("李师傅", ((TextView) row.findViewById(R.id.tv_extend2)).getText().toString());
        assertEquals("被推荐人:", ((TextView) row.findViewById(R.id.tv2)).getText().toString());
    }
}
