/*
 * Reports whether the active network is connected, using the system connectivity service from the
 * app context; a missing service or no active network gives false.
 */
package org.renbenex.medtracker.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.renbenex.medtracker.MTApp;

public class MTConnectionUtil {

	/**
	 * True when the device has a connected network.
	 */
	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) MTApp.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
