/*
 * Keeps the app's settings in one private SharedPreferences file, all reached through getPrefs.
 * The first access in each process also counts a session and records the install time. Typed
 * getters and setters, generic and per setting, sit on top of getPrefs. Two settings notify
 * registered observers synchronously after each write. Treatment counts sum DBQuery counts over
 * the medication names from MTMedicationListHelper. readUnitPrefsFromServer fetches unit choices
 * on a background thread, stores them through the same setters, then posts the caller's callback
 * to the main thread.
 */
package org.renbenex.medtracker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.http.MTHttpConnection;
import org.renbenex.medtracker.model.MTUnits;

/**
 * App-wide settings kept in one SharedPreferences file. The generic setters take the value first
 * and the key second; the generic getters take the key first and the default second.
 */
public class MTPreferenceUtil {
	/**
	 * Every key below lives in this one file, and getPreferencesJSON exports all of it.
	 */
	private static final String PREFERENCES_FILE = "mt_preferences";

	/**
	 * These strings are the keys on disk, so renaming one makes existing installs read the default
	 * instead of their stored value.
	 */
	private static final String KEY_FIRST_RUN_DONE = "first_run_done";
	private static final String KEY_SETUP_COMPLETE = "setup_complete";
	private static final String KEY_USAGE_COUNT = "usage_count";
	private static final String KEY_INSTALLATION_TIME = "installation_time";
	private static final String KEY_DEVICE_ID = "device_id";
	private static final String KEY_USER_COOKIE = "user_cookie";
	private static final String KEY_GCM_REG_ID = "gcm_reg_id";
	private static final String KEY_NOTIFICATION_COUNT = "notification_count";
	/**
	 * Joined with the notification type string to give one key per type.
	 */
	private static final String KEY_NOTIFICATION_ENABLED_PREFIX = "notification_enabled_";
	private static final String KEY_COMMUNITY_FORUM_NOTIFICATION = "community_forum_notification";
	private static final String KEY_NUMERIC_CARB = "is_numeric_carb";
	private static final String KEY_CARB_GOAL = "carb_goal_value";
	private static final String KEY_INSULIN_USER = "is_insulin_user";
	private static final String KEY_STEP_COUNTER_ENABLED = "step_counter_enabled";
	private static final String KEY_HOME_DATA_RANGE = "ss_home_data_range";
	/**
	 * Joined with the icon index, so index 2 is stored under calendar_icon_2.
	 */
	private static final String KEY_CALENDAR_ICON_PREFIX = "calendar_icon_";
	private static final String KEY_PREVIOUS_WEIGHT = "previous_weight";
	private static final String KEY_EXERCISE_FIRST_TIME_ENTRY = "exercise_first_time_entry";
	private static final String KEY_EXERCISE_FIRST_ENTRY_DATE = "exercise_first_entry_date";
	private static final String KEY_EXERCISE_AT_MINUTE = "exercise_value_at_minute";
	private static final String KEY_TIME_OF_DAY_MIGRATED = "time_of_day_migrated";
	private static final String KEY_CHART_ANI_DISPLAYED = "chart_animation_displayed";
	private static final String KEY_CONTENT_FIRST_READ = "content_first_read_timestamp";
	private static final String KEY_CONTENT_FIRST_RUN = "content_first_run";
	private static final String KEY_ARTICLE_CONTENT_VERSION = "article_content_version";
	private static final String KEY_PICKED_CONSTELLERATION_LOGIN = "user_picked_constelleration_login";
	private static final String KEY_BLOOD_SUGAR_UNITS = "blood_sugar_units";
	/**
	 * Holds an MTUnits.Weight constant name, not a display string; getUnits maps it to lbs or kg.
	 */
	private static final String KEY_WEIGHT_UNITS = "weight_units";

	/** Carb goal in grams used until the user sets one. */
	private static final float DEFAULT_CARB_GOAL = 150f;
	/** Unit prefs path on the account's host, read for Dynacare accounts. */
	private static final String UNIT_PREFS_SUFFIX = "/api/v1/user/unit_preferences";

	/**
	 * Also the default blood sugar unit when none is stored, and one of the two values
	 * storeUnitPrefs accepts.
	 */
	private static final String BLOOD_SUGAR_UNITS_MGDL = "mg/dL";
	private static final String WEIGHT_UNITS_LBS = "lbs";
	private static final String WEIGHT_UNITS_KG = "kg";

	/** The application context whose start has been counted in getUsageCount(). */
	private static Context sCountedContext = null;

	/**
	 * Private lists that this class only adds to; the setters notify from a copy of each list.
	 */
	private static final List<CarbGoalObserver> carbGoalObservers = new ArrayList<CarbGoalObserver>();
	private static final List<NumericCarbSettingObserver> numericCarbObservers = new ArrayList<NumericCarbSettingObserver>();

	/**
	 * Called synchronously from setCarbGoalValue after the new goal has been applied, with the
	 * goal in grams.
	 */
	public interface CarbGoalObserver {
		void carbGoalDidUpdate(float value);
	}

	/**
	 * Called synchronously from setIsNumericCarb after the new setting has been applied.
	 */
	public interface NumericCarbSettingObserver {
		void settingChanged(boolean isNumericCarb);
	}

	/**
	 * The first access after the application starts counts one use of the app, so
	 * getUsageCount() is 1 during the first session after install.
	 */
	private static SharedPreferences getPrefs() {
		Context context = MTApp.getContext();
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		// Compared by reference, so the block runs once for each new application context, that is
		// once per process.
		if (sCountedContext != context) {
			sCountedContext = context;
			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt(KEY_USAGE_COUNT, prefs.getInt(KEY_USAGE_COUNT, 0) + 1);
			// Written only when absent, so later sessions keep the first recorded install time.
			if (!prefs.contains(KEY_INSTALLATION_TIME)) {
				ed.putLong(KEY_INSTALLATION_TIME, readFirstInstallTime());
			}
			ed.apply();
		}
		return prefs;
	}

	/**
	 * Returns the current time when package info can't be read or reports a time of 0 or less.
	 */
	private static long readFirstInstallTime() {
		try {
			Context context = MTApp.getContext();
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (info.firstInstallTime > 0) {
				return info.firstInstallTime;
			}
		} catch (Exception e) {
			MTDebug.log("Unable to read install time: " + e.getMessage());
		}
		return System.currentTimeMillis();
	}

	//
	// Generic accessors
	//

	public static boolean getBooleanForKey(String key, boolean defaultValue) {
		// Each typed getter throws ClassCastException if the key holds another type, so a key must
		// keep one type across all its getters and setters.
		return getPrefs().getBoolean(key, defaultValue);
	}

	public static void setBooleanForKey(boolean value, String key) {
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// following get already sees the new value.
		getPrefs().edit().putBoolean(key, value).apply();
	}

	public static int getIntForKey(String key, int defaultValue) {
		return getPrefs().getInt(key, defaultValue);
	}

	public static void setIntForKey(int value, String key) {
		getPrefs().edit().putInt(key, value).apply();
	}

	public static float getFloatForKey(String key, float defaultValue) {
		return getPrefs().getFloat(key, defaultValue);
	}

	public static void setFloatForKey(float value, String key) {
		getPrefs().edit().putFloat(key, value).apply();
	}

	public static String getStringForKey(String key, String defaultValue) {
		return getPrefs().getString(key, defaultValue);
	}

	public static void setStringForKey(String value, String key) {
		getPrefs().edit().putString(key, value).apply();
	}

	/**
	 * Null when nothing is stored under the key.
	 */
	public static Date getDateForKey(String key) {
		SharedPreferences prefs = getPrefs();
		if (!prefs.contains(key)) {
			return null;
		}
		// The contains() check is needed because getLong's 0 default would otherwise read as the
		// epoch instead of null.
		return new Date(prefs.getLong(key, 0));
	}

	/**
	 * A null date removes the key.
	 */
	public static void setDateForKey(Date date, String key) {
		if (date == null) {
			getPrefs().edit().remove(key).apply();
		} else {
			getPrefs().edit().putLong(key, date.getTime()).apply();
		}
	}

	/**
	 * Stored as a JSON array. Returns a new mutable list on each call.
	 */
	public static List<String> getStringListForKey(String key, List<String> defaultValue) {
		String stored = getPrefs().getString(key, null);
		if (stored == null) {
			// A missing key and an unparseable value both return the caller's defaultValue object
			// itself, not a copy.
			return defaultValue;
		}
		try {
			JSONArray array = new JSONArray(stored);
			List<String> result = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				result.add(array.getString(i));
			}
			return result;
		} catch (JSONException e) {
			MTDebug.log("Unreadable list for key " + key + ": " + e.getMessage());
			return defaultValue;
		}
	}

	public static void setStringListForKey(List<String> list, String key) {
		if (list == null) {
			// A null list removes the key, so the next read returns the default.
			getPrefs().edit().remove(key).apply();
			return;
		}
		JSONArray array = new JSONArray();
		for (String s : list) {
			array.put(s);
		}
		getPrefs().edit().putString(key, array.toString()).apply();
	}

	/**
	 * Every stored preference as one JSON object, for problem reports.
	 */
	public static JSONObject getPreferencesJSON() {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, ?> entry : getPrefs().getAll().entrySet()) {
			try {
				// Values are exported as strings, so an int 3 becomes "3" and a string list
				// becomes its JSON array text.
				json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue().toString());
			} catch (JSONException e) {
				MTDebug.log("Preference not exported: " + entry.getKey());
			}
		}
		return json;
	}

	//
	// Launch, setup and usage
	//

	public static boolean isFirstRun() {
		// An absent flag means the first run has not been marked yet.
		return !getPrefs().getBoolean(KEY_FIRST_RUN_DONE, false);
	}

	public static void markFirstRun() {
		setBooleanForKey(true, KEY_FIRST_RUN_DONE);
	}

	public static boolean isSetupComplete() {
		return getPrefs().getBoolean(KEY_SETUP_COMPLETE, false);
	}

	public static void setSetupComplete() {
		setBooleanForKey(true, KEY_SETUP_COMPLETE);
	}

	/**
	 * Number of app sessions (processes) so far, this one included.
	 */
	public static int getUsageCount() {
		// getPrefs() runs first and has already counted this session in memory, so the value read
		// includes it.
		return getPrefs().getInt(KEY_USAGE_COUNT, 0);
	}

	public static Date getInstallationTime() {
		// readFirstInstallTime() is evaluated on every call as the default argument, even when a
		// stored value exists.
		return new Date(getPrefs().getLong(KEY_INSTALLATION_TIME, readFirstInstallTime()));
	}

	/**
	 * A random id made on first use and kept for the life of the install.
	 */
	public static String getDeviceId() {
		SharedPreferences prefs = getPrefs();
		String id = prefs.getString(KEY_DEVICE_ID, null);
		// Generated and applied only on the first call; later calls return the stored id.
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_DEVICE_ID, id).apply();
		}
		return id;
	}

	/**
	 * The user guid cookie, or null when none has been stored.
	 */
	public static String getUserCookie() {
		return getPrefs().getString(KEY_USER_COOKIE, null);
	}

	public static void setUserPickedConstellerationLogin(boolean picked) {
		setBooleanForKey(picked, KEY_PICKED_CONSTELLERATION_LOGIN);
	}

	//
	// Push notifications
	//

	public static void saveGCMRegId(String regId) {
		setStringForKey(regId, KEY_GCM_REG_ID);
	}

	/**
	 * -1 when no count has been stored yet.
	 */
	public static int getNotificationCount() {
		return getPrefs().getInt(KEY_NOTIFICATION_COUNT, -1);
	}

	public static void setNotificationCount(int count) {
		setIntForKey(count, KEY_NOTIFICATION_COUNT);
	}

	/**
	 * -1 when never set, 0 for disabled, 1 for enabled.
	 */
	public static int getIsNotificationEnabled(String type) {
		// For example, type "chat" is read from notification_enabled_chat.
		return getPrefs().getInt(KEY_NOTIFICATION_ENABLED_PREFIX + type, -1);
	}

	public static void setNotificationEnabled(String type, int enabled) {
		setIntForKey(enabled, KEY_NOTIFICATION_ENABLED_PREFIX + type);
	}

	/**
	 * The forum switch starts on only for a signed-in (non-anonymous) account; a stored choice
	 * wins.
	 */
	public static boolean getIsCommunityForumNotificationEnabled() {
		SharedPreferences prefs = getPrefs();
		// Once a choice is stored it always wins; the true fallback is never used, since
		// contains() was checked first.
		if (prefs.contains(KEY_COMMUNITY_FORUM_NOTIFICATION)) {
			return prefs.getBoolean(KEY_COMMUNITY_FORUM_NOTIFICATION, true);
		}
		MTAccount account = MTAccountManager.getInstance().getAccount();
		// All four must hold: logged in, an account, a user, and that user not anonymous; any one
		// failing gives false.
		return MTAccountManager.getInstance().isLoggedIn() && account != null
				&& account.getUser() != null && !account.getUser().isAnonymous();
	}

	//
	// Carbs and treatments
	//

	public static boolean getIsNumericCarb() {
		// Numeric carb entry is on until the user turns it off.
		return getPrefs().getBoolean(KEY_NUMERIC_CARB, true);
	}

	public static void setIsNumericCarb(boolean isNumericCarb) {
		setBooleanForKey(isNumericCarb, KEY_NUMERIC_CARB);
		// Iterating a copy lets an observer register another observer during notification without
		// a ConcurrentModificationException.
		for (NumericCarbSettingObserver observer : new ArrayList<NumericCarbSettingObserver>(numericCarbObservers)) {
			observer.settingChanged(isNumericCarb);
		}
	}

	public static void registerNumericCarbSettingObserver(NumericCarbSettingObserver observer) {
		// A null or an already registered observer (by equals) is ignored, so each one is notified
		// once per change.
		if (observer != null && !numericCarbObservers.contains(observer)) {
			numericCarbObservers.add(observer);
		}
	}

	/**
	 * Daily carb goal in grams.
	 */
	public static float getCarbGoalValue() {
		return getPrefs().getFloat(KEY_CARB_GOAL, DEFAULT_CARB_GOAL);
	}

	public static void setCarbGoalValue(float value) {
		setFloatForKey(value, KEY_CARB_GOAL);
		// Notifies from a copy after the goal has been applied, so observers reading
		// getCarbGoalValue see the new value.
		for (CarbGoalObserver observer : new ArrayList<CarbGoalObserver>(carbGoalObservers)) {
			observer.carbGoalDidUpdate(value);
		}
	}

	public static void registerCarbGoalObserver(CarbGoalObserver observer) {
		if (observer != null && !carbGoalObservers.contains(observer)) {
			carbGoalObservers.add(observer);
		}
	}

	public static void setIsInsulinUser(boolean isInsulinUser) {
		setBooleanForKey(isInsulinUser, KEY_INSULIN_USER);
	}

	/**
	 * Medication records are stored under the medication name as field id.
	 */
	public static int getTreatmentMedsTotalData() {
		int total = 0;
		// Adds one count per medication name; with no medication definitions the total is 0.
		for (String med : MTMedicationListHelper.getAllMedsName()) {
			total += DBQuery.getCount(med);
		}
		return total;
	}

	public static int getTreatmentMedsTotalDataThisMonth() {
		int total = 0;
		for (String med : MTMedicationListHelper.getAllMedsName()) {
			// Same sum as above, counted with DBQuery.getCountThisMonth instead.
			total += DBQuery.getCountThisMonth(med);
		}
		return total;
	}

	//
	// Devices and steps
	//

	public static boolean isStepCounterEnable() {
		return getPrefs().getBoolean(KEY_STEP_COUNTER_ENABLED, false);
	}

	public static void setStepCounterEnable(boolean enable) {
		setBooleanForKey(enable, KEY_STEP_COUNTER_ENABLED);
	}

	/**
	 * True when the newest step record came from a device other than this app's own step counter,
	 * that is, a connected tracker is syncing.
	 */
	public static boolean getIsDeviceConnected() {
		MTHealthData latestSteps = DBQuery.queryLatest("Total Steps");
		// A record from this app's own step counter fails the last check, so it reads as no device
		// connected even when marked as device data.
		return latestSteps != null && latestSteps.isDeviceData()
				&& !MTValues.getAppID().equals(latestSteps.getSourceId());
	}

	//
	// Home, charts and calendar
	//

	/**
	 * Number of days the home screen summarises: 7, 14, 30 or 90.
	 */
	public static int getSSHomeDataRange() {
		// 7 days until a range is stored; setSSHomeDataRange stores any int, so the four listed
		// values hold only if callers keep to them.
		return getPrefs().getInt(KEY_HOME_DATA_RANGE, 7);
	}

	public static void setSSHomeDataRange(int days) {
		setIntForKey(days, KEY_HOME_DATA_RANGE);
	}

	/**
	 * The field id shown by calendar icon number index, or null when that icon is unassigned.
	 */
	public static String getCalendarIconProperty(int index) {
		return getPrefs().getString(KEY_CALENDAR_ICON_PREFIX + index, null);
	}

	public static void setCalendarIconProperty(int index, String fieldId) {
		// A null fieldId removes the key, since SharedPreferences treats a null string as a
		// removal, which makes the icon unassigned again.
		setStringForKey(fieldId, KEY_CALENDAR_ICON_PREFIX + index);
	}

	public static boolean isChartAniDisplayed() {
		return getPrefs().getBoolean(KEY_CHART_ANI_DISPLAYED, false);
	}

	public static void setChartAniDisplayed() {
		setBooleanForKey(true, KEY_CHART_ANI_DISPLAYED);
	}

	/**
	 * -1 when no weight has been recorded.
	 */
	public static float getPreviousWeight() {
		return getPrefs().getFloat(KEY_PREVIOUS_WEIGHT, -1);
	}

	public static void setPreviousWeight(float weight) {
		setFloatForKey(weight, KEY_PREVIOUS_WEIGHT);
	}

	//
	// Exercise
	//

	public static boolean getExerciseFirstTimeEntry() {
		// True until set otherwise, so the first exercise entry reads as first time.
		return getPrefs().getBoolean(KEY_EXERCISE_FIRST_TIME_ENTRY, true);
	}

	public static void setExerciseFirstTimeEntry(boolean firstTime) {
		setBooleanForKey(firstTime, KEY_EXERCISE_FIRST_TIME_ENTRY);
	}

	public static Date getExerciseFirstEntryDate() {
		// Null until a date is stored, by way of getDateForKey.
		return getDateForKey(KEY_EXERCISE_FIRST_ENTRY_DATE);
	}

	public static void setExerciseFirstEntryDate(Date date) {
		setDateForKey(date, KEY_EXERCISE_FIRST_ENTRY_DATE);
	}

	public static boolean isExerciseValueSetAtMinute() {
		return getPrefs().getBoolean(KEY_EXERCISE_AT_MINUTE, false);
	}

	public static void setExerciseAtMinuteUnit(boolean atMinute) {
		setBooleanForKey(atMinute, KEY_EXERCISE_AT_MINUTE);
	}

	public static boolean isTimeOfDayMigrated() {
		return getPrefs().getBoolean(KEY_TIME_OF_DAY_MIGRATED, false);
	}

	public static void setTimeOfDayMigrated(boolean migrated) {
		setBooleanForKey(migrated, KEY_TIME_OF_DAY_MIGRATED);
	}

	//
	// Articles
	//

	/**
	 * Null until the first article has been shown.
	 */
	public static Date getContentFirstReadTimeStamp() {
		return getDateForKey(KEY_CONTENT_FIRST_READ);
	}

	public static void setContentFirstReadTimeStamp(long timeInMillis) {
		// Any long is stored, including 0, which reads back as the epoch rather than null.
		setDateForKey(new Date(timeInMillis), KEY_CONTENT_FIRST_READ);
	}

	public static void setContentFirstRun() {
		setBooleanForKey(true, KEY_CONTENT_FIRST_RUN);
	}

	/**
	 * When the article content version changes after articles have been shown, the first-read
	 * time is cleared so the "updated" labels start over for the new content.
	 */
	public static void checkArticleContentResetNeeded(int contentVersion) {
		SharedPreferences prefs = getPrefs();
		// Defaulting to the incoming version means the very first call stores it without a reset.
		int storedVersion = prefs.getInt(KEY_ARTICLE_CONTENT_VERSION, contentVersion);
		SharedPreferences.Editor ed = prefs.edit();
		// Both conditions are needed: stored 3 and incoming 4 with the first-run flag set removes
		// both keys; with the flag unset, only the version is updated.
		if (storedVersion != contentVersion && prefs.getBoolean(KEY_CONTENT_FIRST_RUN, false)) {
			ed.remove(KEY_CONTENT_FIRST_READ);
			ed.remove(KEY_CONTENT_FIRST_RUN);
		}
		// The incoming version is stored in every case, so a reset happens once per change.
		ed.putInt(KEY_ARTICLE_CONTENT_VERSION, contentVersion);
		ed.apply();
	}

	//
	// Units
	//

	public static String getBloodSugarUnits() {
		return getPrefs().getString(KEY_BLOOD_SUGAR_UNITS, BLOOD_SUGAR_UNITS_MGDL);
	}

	public static void setBloodSugarUnits(String units) {
		setStringForKey(units, KEY_BLOOD_SUGAR_UNITS);
	}

	public static MTUnits.Weight getWeightUnits() {
		String stored = getPrefs().getString(KEY_WEIGHT_UNITS, MTUnits.Weight.LB.name());
		try {
			// valueOf throws on a name that is no Weight constant, which falls back to LB.
			return MTUnits.Weight.valueOf(stored);
		} catch (IllegalArgumentException e) {
			return MTUnits.Weight.LB;
		}
	}

	public static void setWeightUnits(MTUnits.Weight units) {
		// Stores the constant name, which getWeightUnits reads back through valueOf.
		setStringForKey(units.name(), KEY_WEIGHT_UNITS);
	}

	/**
	 * The unit shown after a value of the given field, empty for unitless fields.
	 */
	public static String getUnits(String fieldId) {
		if (fieldId == null) {
			return "";
		}
		if (fieldId.equals("Blood glucose")) {
			return getBloodSugarUnits();
		} else if (fieldId.equals("Weight") || fieldId.equals("Baby's weight")) {
			// Any weight unit other than LB shows as kg.
			return getWeightUnits() == MTUnits.Weight.LB ? WEIGHT_UNITS_LBS : WEIGHT_UNITS_KG;
		} else if (fieldId.equals("Carbs") || fieldId.equals("Meal")) {
			return "g";
		} else if (fieldId.equals("Insulin")) {
			return "units";
		} else if (fieldId.equals("A1c") || fieldId.equals("Estimated A1c")) {
			return "%";
		} else if (fieldId.equals("Total Steps")) {
			return "steps";
		} else if (fieldId.equals("Generic Exercise")) {
			return "min";
		} else if (fieldId.equals("Total Distance")) {
			// Distance follows the weight choice: LB gives miles, anything else kilometres.
			return getWeightUnits() == MTUnits.Weight.LB ? "mi" : "km";
		} else if (fieldId.equals("Floors")) {
			return "floors";
		}
		// Unknown field ids get an empty unit.
		return "";
	}

	/**
	 * Reads the account's unit choices from the server (off the main thread) and stores them.
	 * Missing or unreadable values leave the stored units as they are. The callback runs on the
	 * main thread in every case.
	 */
	public static void readUnitPrefsFromServer(final MHCallback callback) {
		// A plain thread keeps the network request off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MTAccount account = MTAccountManager.getInstance().getAccount();
					if (account != null && account.getDomain() != null) {
						String url = "https://" + account.getDomain().getHostname() + UNIT_PREFS_SUFFIX;
						String response = new MTHttpConnection().doRequest(url, "GET",
								MTAccountManager.getInstance().getRequestParams(),
								MTAccountManager.getInstance().getRequestHeaders(), null);
						// A JSONException from storeUnitPrefs falls through to the generic catch
						// and is only logged.
						storeUnitPrefs(response);
					}
				} catch (MHHapiException e) {
					MTDebug.log("Unit preferences request failed: " + e.getMessage());
				} catch (Exception e) {
					MTDebug.log("Unit preferences not read: " + e.getMessage());
				}
				// Posted after the try, so the callback runs whether the request succeeded,
				// failed, or was skipped for lack of an account or domain.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A null callback is allowed; the units are still stored.
						if (callback != null) {
							callback.done();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Expects {"status_code":0,"data":{"blood_sugar_units":"mmol/L","weight_units":"KG"}}.
	 */
	private static void storeUnitPrefs(String response) throws JSONException {
		if (response == null) {
			return;
		}
		JSONObject json = new JSONObject(response);
		// A missing status_code reads as -1, so only an explicit 0 is accepted.
		if (json.optInt("status_code", -1) != 0) {
			return;
		}
		JSONObject data = json.optJSONObject("data");
		if (data == null) {
			return;
		}
		String bgUnits = data.optString("blood_sugar_units", null);
		if (bgUnits != null) {
			// Compared without case to the app's mmol/L resource string and stored in that
			// string's exact spelling; a value matching neither unit leaves the stored one as it
			// is.
			if (bgUnits.equalsIgnoreCase(MTValues.getString(R.string.DataDef_Unit_mmolL))) {
				setBloodSugarUnits(MTValues.getString(R.string.DataDef_Unit_mmolL));
			} else if (bgUnits.equalsIgnoreCase(BLOOD_SUGAR_UNITS_MGDL)) {
				setBloodSugarUnits(BLOOD_SUGAR_UNITS_MGDL);
			}
		}
		String weightUnits = data.optString("weight_units", null);
		if (weightUnits != null) {
			for (MTUnits.Weight w : MTUnits.Weight.values()) {
				// Matched without case, so "KG" and "kg" both store the constant name; an unknown
				// name stores nothing.
				if (w.name().equalsIgnoreCase(weightUnits)) {
					setStringForKey(w.name(), KEY_WEIGHT_UNITS);
				}
			}
		}
	}
}
