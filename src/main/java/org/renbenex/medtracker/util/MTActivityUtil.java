package org.renbenex.medtracker.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MTActivityUtil {

	/**
	 * Reads the string stored under key, from the saved state when it has one, otherwise from the
	 * activity's intent extras. Null when neither has it. The value is returned as the sender put
	 * it in the bundle.
	 */
	public static String readEncryptedStringFromBundle(String key, Bundle savedInstanceState, Activity activity) {
		if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
			return savedInstanceState.getString(key);
		}
		if (activity != null) {
			Intent intent = activity.getIntent();
			if (intent != null && intent.getExtras() != null) {
				return intent.getExtras().getString(key);
			}
		}
		return null;
	}
}
