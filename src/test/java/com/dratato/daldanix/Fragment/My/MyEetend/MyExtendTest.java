/*
 * Checks the promotion screens for driver 13800000001. From the My page (index 23) the test taps
 * into the extend summary, then into the referred-people list and the rebate list. open turns the
 * intent that a tap started into a DetailActivity and, when rows is positive, waits until its
 * listview holds that many rows. row builds one adapter row so a single field can be read from it.
 */
package com.dratato.daldanix.Fragment.My.MyEetend;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyExtendTest extends WithBackend {

    /** Opens the screen that a tap on the view starts, and waits for its list. */
    private Activity open(Activity from, int id, int rows) {
        Jobs.click(from, id);
        // getNextStartedActivity takes the queued intent off the queue, so each open must follow
        // exactly one tap that starts an activity.
        Activity next = Robolectric.buildActivity(DetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Zero skips the wait; the summary screen is checked by its text fields instead of a list
        // count.
        if (rows > 0) {
            Jobs.waitUntil(() -> ((ListView) next.findViewById(R.id.listview)).getCount() == rows);
        }
        return next;
    }

    private String row(Activity activity, int position, int id) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // A null convertView makes the adapter build a fresh row, so the text read is the
        // adapter's binding for that position and not whatever is drawn on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void promotionListsTheReferredDriversAndTheRebates() {
        Jobs.login("13800000001", "123456");
        Activity my = Jobs.detail(23, "我的", null);
        // Waits until the My page has filled the rebate total from the backend before tapping
        // through to the summary.
        Jobs.waitUntil(() -> Jobs.text(my, R.id.tv_my_extend).equals("8.5"));
        Activity extend = open(my, R.id.my_extend, 0);
        assertEquals("2", Jobs.text(extend, R.id.tv_tui_jian_renshu));
        assertEquals("8.5", Jobs.text(extend, R.id.tv_tui_jian_suode));

        Activity people = open(extend, R.id.tui_jian_renshu, 2);
        assertEquals("2 人", Jobs.text(people, R.id.tv_extend_num));
        assertEquals("推荐人:", row(people, 0, R.id.tv1));
        assertEquals("张师傅", row(people, 0, R.id.tv_extend1));
        assertEquals("被推荐人:", row(people, 0, R.id.tv2));
        assertEquals("王师傅", row(people, 1, R.id.tv_extend2));

        Activity rebates = open(extend, R.id.tui_jian_suode, 2);
        assertEquals("8.5 元", Jobs.text(rebates, R.id.tv_extend_num));
        assertEquals("订单号:", row(rebates, 0, R.id.tv1));
        assertEquals("DD201805180011", row(rebates, 0, R.id.tv_extend1));
        assertEquals("3.50元", row(rebates, 1, R.id.tv_extend2));
    }
}
