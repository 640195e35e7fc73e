/*
 * Robolectric test that starts DetailActivity2 with fragment index 29 and a title extra, then
 * checks three results of setup. The window must carry both the show-when-locked and
 * turn-screen-on flags, the content container must hold an About_app fragment, and the top bar
 * must show the passed title.
 */
package com.dratato.daldanix.Activity;

import android.content.Intent;
import android.view.WindowManager;

import com.dratato.daldanix.MyMore.About_app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ppg.com.yanlibrary.activity.TopBarActvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetailActivity2Test {

    @Test
    public void showsOverTheLockScreenAndHostsTheScreenOfItsIndex() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity2.class)
                .putExtra("fragment_index", 29).putExtra("title", "关于我们");
        DetailActivity2 host = Robolectric.buildActivity(DetailActivity2.class, intent).setup().get();
        int flags = host.getWindow().getAttributes().flags;
        // Masking with both bits and comparing to both bits requires each flag to be set, while
        // any other window flags are ignored.
        assertEquals(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                flags & (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON));
        assertTrue(host.getSupportFragmentManager().findFragmentById(TopBarActvity.CONTENT_ID) instanceof About_app);
        assertEquals("关于我们", host.getTopBar().getTopBarTitle().getText().toString());
    }
}
