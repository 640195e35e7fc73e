/*
 * Share grid page. onCreate copies the theme's custom logos into a new list and gets the grid from
 * the subclass's newAdapter. Orientation requests are recorded in a field that starts unspecified.
 */
package daldanix.ppg.com.ppgshare.onekeyshare.themes.classic;

import android.content.pm.ActivityInfo;

import daldanix.ppg.com.ppgshare.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;

/** 平台九宫格页面 */
public abstract class PlatformPage {
	protected final OnekeyShareThemeImpl impl;
	protected int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	protected PlatformPageAdapter adapter;

	public PlatformPage(OnekeyShareThemeImpl impl) {
		this.impl = impl;
	}

	public void onCreate() {
		// A copy, so later changes to customerLogos do not reach this adapter.
		adapter = newAdapter(new ArrayList<Object>(impl.customerLogos));
	}

	protected void requestLandscapeOrientation() {
		orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	protected void requestPortraitOrientation() {
		orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> platformCells);
}
