/*
 * Holds the custom logo entries that the share grid pages list.
 */
package daldanix.ppg.com.ppgshare.onekeyshare;

import java.util.ArrayList;

/** 一键分享界面主题：九宫格中的自定义Logo项 */
public class OnekeyShareThemeImpl {

	public ArrayList<CustomerLogo> customerLogos = new ArrayList<CustomerLogo>();
}
