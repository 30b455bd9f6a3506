package org.renbenex.hapi.debug;

import android.util.Log;

/**
 * Debug log of the hapi library.
 */
public class MHDebug {

	private static final String TAG = "MHDebug";

	public static void log(String message) {
		Log.d(TAG, String.valueOf(message));
	}
}
