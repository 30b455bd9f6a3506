package org.renbenex.medtracker.util;

import android.os.Handler;
import android.os.Looper;

public class MTScheduler {

	/**
	 * Runs the runnable on the main thread after delayMillis.
	 */
	public static void scheduleRunnable(long delayMillis, Runnable runnable) {
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
	}
}
