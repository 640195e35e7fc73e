/*
 * Checks the vehicle-type picker against the test backend: after login it opens the 选择车型 screen
 * and waits for its list to load. It then lays the list out, taps the second row and reads the
 * activity's result code and extras through Robolectric's shadow.
 */
package com.dratato.daldanix.Fragment.My;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyVetcCarTest extends WithBackend {

    @Test
    public void aPickedVehicleTypeIsReturnedWithResult101() {
        Jobs.login("13800000001", "123456");
        Activity cars = Jobs.detail(26, "选择车型", null);
        // The adapter is set only once the load answers, so the wait covers both the view and its
        // adapter before rows are counted.
        Jobs.waitUntil(() -> cars.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) cars.findViewById(R.id.recyclerview)).getAdapter() != null);
        RecyclerView list = (RecyclerView) cars.findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        // Robolectric does not lay views out by itself; without measure and layout, getChildAt(1)
        // would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("中面包车", ((TextView) list.getChildAt(1).findViewById(R.id.car_name)).getText().toString());

        // Row 1 is the second of the three types, and its id extra comes back as the string "2",
        // not its position.
        list.getChildAt(1).performClick();
        assertTrue(cars.isFinishing());
        assertEquals(101, shadowOf(cars).getResultCode());
        Intent result = shadowOf(cars).getResultIntent();
        assertEquals("中面包车", result.getStringExtra("name"));
        assertEquals("2", result.getStringExtra("id"));
    }
}
