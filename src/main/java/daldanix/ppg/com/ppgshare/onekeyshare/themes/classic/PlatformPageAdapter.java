/*
 * Holds a grid's page, its cells and its column count; subclasses fix the column count per
 * orientation.
 */
package daldanix.ppg.com.ppgshare.onekeyshare.themes.classic;

import java.util.ArrayList;

/** 平台九宫格的格子数据 */
public class PlatformPageAdapter {
	protected final PlatformPage page;
	protected final ArrayList<Object> cells;
	protected final int columns;

	public PlatformPageAdapter(PlatformPage page, ArrayList<Object> cells, int columns) {
		this.page = page;
		this.cells = cells;
		this.columns = columns;
	}
}
