/*
 * Robolectric test of the main screen after logging in a known driver. It checks which services
 * start, that the grab-orders page fills its list, and that the bottom tabs swap pages in the
 * content container. shown() flushes pending fragment transactions before reading the container,
 * so each check sees the page the last click asked for.
 */
package com.dratato.daldanix.Activity;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.dratato.daldanix.Fragment.My.My;
import com.dratato.daldanix.Fragment.Order.Order;
import com.dratato.daldanix.Fragment.StealGoods.StealGoods;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.Location.AMpaLocation;
import com.dratato.daldanix.Location.UploadPOIService;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WithBackend {

    @Test
    public void theTabsSwitchBetweenGrabOrdersAndMyPagesAndTheServicesStart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.login("13800000001", "123456")).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // Started services are read back in start order: the upload service first, then the
        // location service.
        assertEquals(UploadPOIService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(AMpaLocation.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        assertTrue(shown(main) instanceof StealGoods);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycielerview_stealgoods);
        // Waits until the adapter holds six items, so the list request has finished before the
        // title is checked.
        Jobs.waitUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("抢单", main.getTopBar().getTopBarTitle().getText().toString());

        Jobs.click(main, R.id.tab_order);
        assertTrue(shown(main) instanceof Order);
        assertTrue(main.findViewById(R.id.tab_order).isSelected());
        // Waits for the order page's own list view to exist before switching away, so that page
        // was fully built.
        Jobs.waitUntil(() -> main.findViewById(R.id.recyclerview) != null);
        Jobs.click(main, R.id.tab_my);
        assertTrue(shown(main) instanceof My);
        Jobs.click(main, R.id.tab_steal);
        assertTrue(shown(main) instanceof StealGoods);
        assertTrue(main.findViewById(R.id.tab_steal).isSelected());
        assertEquals(1, main.getSupportFragmentManager().getFragments().size()); // the order tabs went with their page
    }

    private static Fragment shown(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(BaseActivity.CONTENT_ID);
    }
}
