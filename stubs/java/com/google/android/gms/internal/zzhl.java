/*
 * Stand-in for com.google.android.gms.internal.zzhl of Google Play Services, which no registry
 * serves in the served play-services-base. Only the member the app calls: runOnUiThread, which
 * runs the given task on the main looper (at once when already on the main thread).
 */
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public class zzhl {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			MAIN.post(runnable);
		}
	}
}
