package daldanix.ppg.com.ppgshare.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 设置不同平台分享内容的回调
 * 
 */
public interface ShareContentCustomizeCallback {

	/**
	 * 设置分享内容
	 */
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);

}
