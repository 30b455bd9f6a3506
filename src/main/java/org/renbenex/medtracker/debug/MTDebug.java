package org.renbenex.medtracker.debug;

import android.util.Log;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * Debug log and the debug switches the debug screens set. Every message goes to logcat and to
 * the log file that problem reports attach ({@link MTLog4j}). The switches and the server
 * override are kept in the preferences, so they outlive a restart.
 */
public class MTDebug {

	private static final String TAG = "MTDebug";

	private static final String KEY_OVERRIDE_BASE_URL = "Debug Override Base URL";
	private static final String KEY_SHOW_GA_TOASTS = "Debug Show GA Events As Toasts";
	private static final String KEY_SHOW_MIXPANEL_TOASTS = "Debug Show MixPanel Events As Toasts";
	private static final String KEY_SHOW_WEBVIEW_DEBUG = "Debug Show WebView Debug Info";

	public static void log(String message) {
		Log.d(TAG, String.valueOf(message));
		MTLog4j.write("D", String.valueOf(message));
	}

	/**
	 * Marks a step the app went through; kept in the log so a problem report shows the path.
	 */
	public static void breadCrumb(String crumb) {
		Log.i(TAG, "BREADCRUMB: " + crumb);
		MTLog4j.write("I", "BREADCRUMB: " + crumb);
	}

	/**
	 * Records an exception the caller caught and handled, with its stack trace.
	 */
	public static void notifyHandledException(String where, Throwable e) {
		Log.w(TAG, where, e);
		MTLog4j.write("W", where + ": " + Log.getStackTraceString(e));
	}

	public static boolean isCrashReportingEnabled() {
		return MTValues.getBoolean(R.bool.crash_reporting_enabled);
	}

	/**
	 * Host[:port] that replaces the domain's hostname, or null when none is set.
	 */
	public static String getDebugOverrideBaseURL() {
		String url = MTPreferenceUtil.getStringForKey(KEY_OVERRIDE_BASE_URL, "");
		return url == null || url.length() == 0 ? null : url;
	}

	/**
	 * Null clears the override.
	 */
	public static void setDebugOverrideBaseURL(String url) {
		MTPreferenceUtil.setStringForKey(url == null ? "" : url, KEY_OVERRIDE_BASE_URL);
	}

	public static boolean showGAEventsAsToasts() {
		return MTPreferenceUtil.getBooleanForKey(KEY_SHOW_GA_TOASTS, false);
	}

	public static void setShowGAEventsAsToasts(boolean show) {
		MTPreferenceUtil.setBooleanForKey(show, KEY_SHOW_GA_TOASTS);
	}

	public static boolean showMixPanelEventsAsToasts() {
		return MTPreferenceUtil.getBooleanForKey(KEY_SHOW_MIXPANEL_TOASTS, false);
	}

	public static void setShowMixPanelEventsAsToasts(boolean show) {
		MTPreferenceUtil.setBooleanForKey(show, KEY_SHOW_MIXPANEL_TOASTS);
	}

	public static boolean showWebViewDebugInfo() {
		return MTPreferenceUtil.getBooleanForKey(KEY_SHOW_WEBVIEW_DEBUG, false);
	}

	public static void setShowWebViewDebugInfo(boolean show) {
		MTPreferenceUtil.setBooleanForKey(show, KEY_SHOW_WEBVIEW_DEBUG);
	}
}
