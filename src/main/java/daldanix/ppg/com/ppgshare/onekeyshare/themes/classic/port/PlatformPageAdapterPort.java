/*
 * Portrait grid adapter with a fixed 4 columns, e.g. 13 cells need 4 rows.
 */
package daldanix.ppg.com.ppgshare.onekeyshare.themes.classic.port;

import daldanix.ppg.com.ppgshare.onekeyshare.themes.classic.PlatformPage;
import daldanix.ppg.com.ppgshare.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 竖屏的九宫格：每行 4 格 */
public class PlatformPageAdapterPort extends PlatformPageAdapter {

	public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> cells) {
		super(page, cells, 4);
	}
}
