package org.renbenex.medtracker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTHttpConnection;

/**
 * Feature switches and settings controlled from the server. The last answer is kept in
 * preferences; until one has arrived, built-in defaults apply. The values are read once per
 * process: off the main thread the first read waits for the server, on the main thread it starts
 * the request and answers from what is kept. A failed request keeps what was stored, and the next
 * read asks again.
 */
public class MTAdminControlManager {
	private static final String PREFERENCE_FILE = "mt_admin_control";
	private static final String KEY_DONT_SHOW_TIP_THRESHOLD = "dont_show_tip_threshold";
	private static final int DEFAULT_DONT_SHOW_TIP_THRESHOLD = 5;

	private static MTAdminControlManager instance;

	private final Map<String, Boolean> defaults = new HashMap<String, Boolean>();
	private boolean attempted = false;
	private boolean refreshing = false;

	private MTAdminControlManager() {
		defaults.put("carb_estimate", false);
		defaults.put("tips", true);
		defaults.put("notification", true);
		defaults.put("motion_processor", true);
	}

	private final Context mContext = MTApp.getContext();

	/**
	 * The manager of the running application; a new application instance (as a test host makes
	 * one per test) reads the values again.
	 */
	public static synchronized MTAdminControlManager getInstance() {
		if (instance == null || instance.mContext != MTApp.getContext()) {
			instance = new MTAdminControlManager();
		}
		return instance;
	}

	public boolean isFeatureOn(String feature) {
		refreshIfNeeded();
		Boolean defaultValue = defaults.get(feature);
		return getPreferences().getBoolean(feature, defaultValue != null && defaultValue);
	}

	/**
	 * The number of blood sugar entries after which a tip offers to stop showing tips.
	 */
	public int getDontShowTipThreadhold() {
		refreshIfNeeded();
		return getPreferences().getInt(KEY_DONT_SHOW_TIP_THRESHOLD, DEFAULT_DONT_SHOW_TIP_THRESHOLD);
	}

	private SharedPreferences getPreferences() {
		return MTApp.getContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
	}

	private void refreshIfNeeded() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			synchronized (this) {
				// A request started from the main thread is waited for.
				while (refreshing) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (attempted) {
					return;
				}
				refreshing = true;
			}
			boolean succeeded = false;
			try {
				succeeded = refresh();
			} finally {
				synchronized (this) {
					attempted = succeeded;
					refreshing = false;
					notifyAll();
				}
			}
			return;
		}
		synchronized (this) {
			if (attempted || refreshing) {
				return;
			}
			attempted = true;
			refreshing = true;
		}
		// A thread of its own: a background task of the shared executor may be waiting for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean succeeded = false;
				try {
					succeeded = refresh();
				} finally {
					synchronized (MTAdminControlManager.this) {
						attempted = succeeded;
						refreshing = false;
						MTAdminControlManager.this.notifyAll();
					}
				}
			}
		}).start();
	}

	/**
	 * GET; the server answers {"status_code":0,"data":{"carb_estimate":true, ...,
	 * "dont_show_tip_threshold":5}}. Boolean values are features, the threshold a number.
	 */
	private boolean refresh() {
		try {
			String response = new MTHttpConnection().doRequest(MTC.url.getAdminControlUrl(), "GET",
					MTAccountManager.getInstance().getRequestParams(), MTAccountManager.getInstance().getRequestHeaders(), null);
			JSONObject json = new JSONObject(response == null ? "{}" : response);
			if (json.optInt("status_code", -1) != 0) {
				return false;
			}
			JSONObject data = json.getJSONObject("data");
			SharedPreferences.Editor editor = getPreferences().edit();
			Iterator<String> keys = data.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = data.get(key);
				if (value instanceof Boolean) {
					editor.putBoolean(key, (Boolean) value);
				} else if (KEY_DONT_SHOW_TIP_THRESHOLD.equals(key)) {
					editor.putInt(key, data.getInt(key));
				}
			}
			editor.commit();
			return true;
		} catch (MHHapiException e) {
			MTDebug.log("Admin control request failed: " + e);
		} catch (JSONException e) {
			MTDebug.log("Admin control not readable: " + e);
		}
		return false;
	}
}
