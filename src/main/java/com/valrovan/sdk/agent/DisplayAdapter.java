package com.valrovan.sdk.agent;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/**
 * 刘海屏判断
 */
public class DisplayAdapter {

	/**
	 * API 28 及以上看窗口是否有 DisplayCutout；以下返回 false
	 */
	public static boolean hasNotch(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return false;
		}
		WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
		return insets != null && insets.getDisplayCutout() != null;
	}
}
