/*
 * Portrait variant of the share platform page: it requests portrait orientation before the base
 * onCreate runs, and supplies a portrait adapter for the platform cells.
 */
package daldanix.ppg.com.ppgshare.onekeyshare.themes.classic.port;

import daldanix.ppg.com.ppgshare.onekeyshare.OnekeyShareThemeImpl;
import daldanix.ppg.com.ppgshare.onekeyshare.themes.classic.PlatformPage;
import daldanix.ppg.com.ppgshare.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 竖屏情况下的平台页面 */
public class PlatformPagePort extends PlatformPage {

	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	@Override
	public void onCreate() {
		// Called before super.onCreate so the orientation request precedes the base page setup.
		requestPortraitOrientation();
		super.onCreate();
	}

	@Override
	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformCells) {
		return new PlatformPageAdapterPort(this, platformCells);
	}

}
