/*
 * Opens the daily check-in page (index 39) with no backend, waits until its grid has built fifteen
 * cells, then checks the labels of the first and last cells.
 */
package com.dratato.daldanix.Fragment.LoginAndRegister;

import android.widget.GridView;
import android.widget.TextView;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DailyRegisterTest {

    @Test
    public void checkInShowsFifteenDays() {
        DetailActivity daily = Jobs.detail(39, "每日签到", null);
        GridView grid = (GridView) daily.findViewById(R.id.gridview);
        Jobs.waitUntil(() -> grid.getChildCount() == 15);
        // The first label has spaces around its single digit while the fifteenth has none, so the
        // exact format is pinned.
        assertEquals("第 1 天", ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals("第15天", ((TextView) grid.getChildAt(14)).getText().toString());
    }
}
