package org.renbenex.medtracker.util;

import android.os.Build;

public class MTUtil {

	/**
	 * True when the device runs the given API level or a later one.
	 */
	public static boolean isAndroidOSAtLeast(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}
}
