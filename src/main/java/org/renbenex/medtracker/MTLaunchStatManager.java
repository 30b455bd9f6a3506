package org.renbenex.medtracker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

/**
 * Counts app opens, in total and in the current calendar month, and keeps the date of the latest
 * open. The counts are kept in their own preferences file.
 */
public class MTLaunchStatManager {

	private static final String PREFS = "mt_launch_stats";
	private static final String KEY_LIFETIME = "lifetime_open_count";
	private static final String KEY_MONTH = "month_open_count";
	private static final String KEY_MONTH_ID = "month_id";
	private static final String KEY_LAST_LAUNCH = "last_launch_date";

	private static MTLaunchStatManager sInstance;

	public static synchronized MTLaunchStatManager getInstance() {
		if (sInstance == null) {
			sInstance = new MTLaunchStatManager();
		}
		return sInstance;
	}

	private SharedPreferences getPrefs() {
		return MTApp.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static int currentMonthId() {
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.YEAR) * 100 + cal.get(Calendar.MONTH);
	}

	/**
	 * Counts one open now. The month count starts again from 1 in a new month.
	 */
	public synchronized void recordAppOpen() {
		SharedPreferences prefs = getPrefs();
		int monthCount = prefs.getInt(KEY_MONTH_ID, -1) == currentMonthId() ? prefs.getInt(KEY_MONTH, 0) : 0;
		prefs.edit()
				.putInt(KEY_LIFETIME, prefs.getInt(KEY_LIFETIME, 0) + 1)
				.putInt(KEY_MONTH, monthCount + 1)
				.putInt(KEY_MONTH_ID, currentMonthId())
				.putLong(KEY_LAST_LAUNCH, new Date().getTime())
				.apply();
	}

	public int getLifeTimeAppOpenCount() {
		return getPrefs().getInt(KEY_LIFETIME, 0);
	}

	/**
	 * Opens counted in the current month; 0 when the last count was in an earlier month.
	 */
	public int getMonthAppOpenCount() {
		SharedPreferences prefs = getPrefs();
		return prefs.getInt(KEY_MONTH_ID, -1) == currentMonthId() ? prefs.getInt(KEY_MONTH, 0) : 0;
	}

	/**
	 * The date of the latest open, or now when no open has been counted yet.
	 */
	public Date getLastLaunchDate() {
		long time = getPrefs().getLong(KEY_LAST_LAUNCH, -1);
		return time == -1 ? new Date() : new Date(time);
	}
}
