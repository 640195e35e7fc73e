/*
 * Opens DetailActivity at index 29 with no backend and no login, then checks that the description
 * text shows exactly once, is visible, and that the top bar carries the title.
 */
package com.dratato.daldanix.MyMore;

import android.view.View;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class About_appTest {

    @Test
    public void aboutShowsTheAppAndWhatItDoes() {
        DetailActivity about = Jobs.detail(29, "关于我们", null);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT collects the views whose text contains the
        // string, ignoring case.
        about.getWindow().getDecorView().findViewsWithText(found, "货运司机端：接单、配送、钱包与车辆认证", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertEquals(View.VISIBLE, found.get(0).getVisibility());
        assertEquals("关于我们", about.getTopBar().getTopBarTitle().getText().toString());
    }
}
