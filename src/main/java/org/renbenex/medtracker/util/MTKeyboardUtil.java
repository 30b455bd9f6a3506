package org.renbenex.medtracker.util;

import android.content.Context;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import org.renbenex.medtracker.MTApp;

public class MTKeyboardUtil {

	/**
	 * From Android 7 (Nougat) on, focusing a field inside a list no longer brings up the soft
	 * keyboard by itself, so it is toggled here. Earlier versions are left alone.
	 */
	public static void toggleKeyboardForAndroidNougat() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			InputMethodManager imm = (InputMethodManager) MTApp.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		}
	}
}
