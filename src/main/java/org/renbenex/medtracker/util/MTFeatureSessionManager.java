package org.renbenex.medtracker.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.renbenex.medtracker.MTApp;

/**
 * Remembers whether a feature's one-time effect has run: once per view session (a session starts
 * when the feature's view registers) or once per day (kept in preferences).
 */
public class MTFeatureSessionManager {
	private static final String PREFERENCE_FILE = "mt_feature_session";
	private static MTFeatureSessionManager instance;

	private final Map<String, Boolean> sessionFlags = new HashMap<String, Boolean>();

	public static synchronized MTFeatureSessionManager getInstance() {
		if (instance == null) {
			instance = new MTFeatureSessionManager();
		}
		return instance;
	}

	/**
	 * Starts a new view session for the feature, clearing its session flag.
	 */
	public synchronized void registerFeatureForViewSession(String feature) {
		sessionFlags.put(feature, false);
	}

	public synchronized boolean getFlagForFeature(String feature) {
		Boolean flag = sessionFlags.get(feature);
		return flag != null && flag;
	}

	public synchronized void setKeyForFeature(String feature, boolean value) {
		sessionFlags.put(feature, value);
	}

	/**
	 * True when the feature's daily effect has already run today.
	 */
	public boolean getFlagForDailyFeature(String feature) {
		return getToday().equals(getPreferences().getString(feature, null));
	}

	public void setDailyFeatureTriggered(String feature) {
		getPreferences().edit().putString(feature, getToday()).apply();
	}

	private static String getToday() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	private SharedPreferences getPreferences() {
		return MTApp.getContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
	}
}
