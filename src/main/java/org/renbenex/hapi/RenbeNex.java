package org.renbenex.hapi;

import android.content.Context;

/**
 * Holds the application context for the library code that has no context of its own. The
 * application sets it once, when it is created.
 */
public class RenbeNex {

	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}
}
