/*
 * Landscape grid adapter: passes the page and cells on with a fixed 6 columns, e.g. 13 cells fill
 * 3 rows.
 */
package daldanix.ppg.com.ppgshare.onekeyshare.themes.classic.land;

import daldanix.ppg.com.ppgshare.onekeyshare.themes.classic.PlatformPage;
import daldanix.ppg.com.ppgshare.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 横屏的九宫格：每行 6 格 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {

	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> cells) {
		super(page, cells, 6);
	}
}
