package org.renbenex.medtracker.util;

import android.os.Handler;
import android.os.Looper;

public class MTThreadUtil {

	/**
	 * Runs at once when called on the main thread, otherwise posts to the main looper.
	 */
	public static void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
