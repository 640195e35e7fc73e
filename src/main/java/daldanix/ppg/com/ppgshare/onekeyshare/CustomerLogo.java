/*
 * Holds the label, bitmap and click listener for one custom grid logo entry.
 */
package daldanix.ppg.com.ppgshare.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 在九宫格样式下的自定义Logo项
 * 
 */
public class CustomerLogo {

	public String label;
	public Bitmap logo;
	public View.OnClickListener listener;
}
