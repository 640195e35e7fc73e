/*
 * Landscape variant of the share platform page: it requests landscape orientation before the base
 * onCreate runs, and supplies a landscape adapter for the platform cells.
 */
package daldanix.ppg.com.ppgshare.onekeyshare.themes.classic.land;

import daldanix.ppg.com.ppgshare.onekeyshare.OnekeyShareThemeImpl;
import daldanix.ppg.com.ppgshare.onekeyshare.themes.classic.PlatformPage;
import daldanix.ppg.com.ppgshare.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 横屏情况下的平台页面 */
public class PlatformPageLand extends PlatformPage {

	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	@Override
	public void onCreate() {
		// Called before super.onCreate so the orientation request precedes the base page setup.
		requestLandscapeOrientation();
		super.onCreate();
	}

	@Override
	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformCells) {
		return new PlatformPageAdapterLand(this, platformCells);
	}

}
