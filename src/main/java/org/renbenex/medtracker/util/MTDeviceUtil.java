/*
 * Identifies the device it runs on. getDeviceId prefers the system ANDROID_ID and otherwise falls
 * back to the per-install random id kept by MTPreferenceUtil. checkRunningOnEmulator matches build
 * properties against known emulator markers.
 */
package org.renbenex.medtracker.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class MTDeviceUtil {

	/**
	 * The device's ANDROID_ID, or the install's own random id where there is none.
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		if (context != null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// An empty string counts the same as null, and a null context always reaches the fallback.
		if (TextUtils.isEmpty(id)) {
			id = MTPreferenceUtil.getDeviceId();
		}
		return id;
	}

	public static boolean checkRunningOnEmulator() {
		// Any single match is enough, but the brand and device test needs both to start with
		// generic.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT)
				|| "sdk".equals(Build.PRODUCT);
	}
}
