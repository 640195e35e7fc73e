/*
 * Drives the 接单时间 screen, which takes working hours as extras and lets the driver change start and
 * end through a TimePicker. open() supplies the extras, pick() opens the picker for one end and
 * sets it, and save() finds the 保存 button by its text. Each test then checks either the result
 * intent or the refusal.
 */
package com.dratato.daldanix.Fragment.My;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dratato.daldanix.Activity.BaseActivity;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ppg.com.yanlibrary.widget.TopBarLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetTimeTest {

    /** Working hours 08:00 to 18:00, as the extras hand them in. */
    private Activity open() {
        // timePeriod holds both ends as seconds since midnight: 8 × 3600 = 28800 and 18 × 3600 =
        // 64800.
        return Jobs.detail(22, "接单时间", new Intent().putExtra("timePeriod", "28800,64800")
                .putExtra("amtime", "08:00").putExtra("pmtime", "18:00"));
    }

    private void pick(Activity activity, int button, int hour, int minute) {
        Jobs.click(activity, button);
        TimePicker picker = (TimePicker) activity.findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    /** Taps 保存 in the top bar. */
    private void save(Activity activity) {
        TopBarLayout bar = ((BaseActivity) activity).getTopBar();
        // Each child is cast to TextView, so the loop relies on the bar holding only text views.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if ("保存".equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void pickedHoursAreSavedWithResult2222() {
        Activity activity = open();
        pick(activity, R.id.start, 7, 30);
        pick(activity, R.id.end, 19, 0);
        assertEquals("07:30", Jobs.text(activity, R.id.startTime));
        assertEquals("19:00", Jobs.text(activity, R.id.endTime));

        save(activity);
        assertTrue(activity.isFinishing());
        assertEquals(2222, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The saved period is in seconds: 07:30 is 7 × 3600 + 30 × 60 = 27000, and 19:00 is 19 ×
        // 3600 = 68400.
        assertEquals("27000,68400", result.getStringExtra("time"));
        assertEquals("07:30", result.getStringExtra("amtime"));
        assertEquals("19:00", result.getStringExtra("pmtime"));
    }

    @Test
    public void anEndBeforeTheStartIsRefused() {
        Activity activity = open();
        // Only the end is changed, so the start stays 08:00 from the extras and the 06:00 end
        // comes before it.
        pick(activity, R.id.end, 6, 0);
        save(activity);
        Jobs.waitForToast("起始时间必须小于结束时间");
        assertFalse(activity.isFinishing());
    }
}
