package org.renbenex.medtracker.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * The saved reminders. The list is kept in a preferences file as a JSON array, one object per
 * reminder naming its class, and read back on first use or by initNotificationFromPreference,
 * which also re-arms the alarms of the reminders that are on.
 */
public class MTNotificationListManager {
	private static final String PREFERENCE_FILE = "mt_notification_list";
	private static final String KEY_NOTIFICATIONS = "notifications";
	private static final String KEY_LAST_ID = "last_notification_id";

	private static final Object mutex = new Object();
	private static List<MTNotificationModel> notifications;

	private static SharedPreferences getPreferences() {
		return MTApp.getContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * A copy of the saved reminders in stored order; empty when there are none.
	 */
	public static List<MTNotificationModel> getAllNotifications() {
		synchronized (mutex) {
			return new ArrayList<MTNotificationModel>(getList());
		}
	}

	/**
	 * Adds the reminder, stores the list and sets its alarm when it is on.
	 */
	public static void addNotification(MTNotificationModel model) {
		synchronized (mutex) {
			getList().add(model);
			store();
		}
		if (model.getNotificationRequired()) {
			model.setAlarm();
		}
	}

	/**
	 * Removes the reminder with the same id, cancels its alarm and stores the list.
	 */
	public static void removeNotification(MTNotificationModel model) {
		synchronized (mutex) {
			List<MTNotificationModel> list = getList();
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).getNotificationId() == model.getNotificationId()) {
					list.remove(i);
				}
			}
			store();
		}
		model.cancelAlarm();
	}

	/**
	 * Ids increase by one with every call and are never handed out twice.
	 */
	public static int getUniqueNotificationId() {
		synchronized (mutex) {
			SharedPreferences preferences = getPreferences();
			int id = preferences.getInt(KEY_LAST_ID, 0) + 1;
			preferences.edit().putInt(KEY_LAST_ID, id).commit();
			return id;
		}
	}

	/**
	 * Reads the saved reminders again and sets the alarm of each one that is on.
	 */
	public static void initNotificationFromPreference() {
		List<MTNotificationModel> list;
		synchronized (mutex) {
			notifications = load();
			list = new ArrayList<MTNotificationModel>(notifications);
		}
		for (MTNotificationModel model : list) {
			if (model.getNotificationRequired()) {
				model.setAlarm();
			}
		}
	}

	static MTNotificationModel getNotificationById(int id) {
		synchronized (mutex) {
			for (MTNotificationModel model : getList()) {
				if (model.getNotificationId() == id) {
					return model;
				}
			}
			return null;
		}
	}

	/**
	 * Stores the list after a change to the given reminder. A reminder not in the list yet (a new
	 * one being switched on) is stored with it only once it is added.
	 */
	static void saveNotification(MTNotificationModel model) {
		synchronized (mutex) {
			List<MTNotificationModel> list = getList();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getNotificationId() == model.getNotificationId()) {
					list.set(i, model);
				}
			}
			store();
		}
	}

	private static List<MTNotificationModel> getList() {
		if (notifications == null) {
			notifications = load();
		}
		return notifications;
	}

	private static List<MTNotificationModel> load() {
		List<MTNotificationModel> list = new ArrayList<MTNotificationModel>();
		String stored = getPreferences().getString(KEY_NOTIFICATIONS, null);
		if (stored == null) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				try {
					MTNotificationModel model = (MTNotificationModel) Class.forName(json.getString("class")).newInstance();
					model.readFromJSON(json);
					list.add(model);
				} catch (Exception e) {
					MTDebug.log("Unable to read saved notification: " + e);
				}
			}
		} catch (JSONException e) {
			MTDebug.log("Unable to read saved notifications: " + e);
		}
		return list;
	}

	private static void store() {
		JSONArray array = new JSONArray();
		for (MTNotificationModel model : getList()) {
			try {
				array.put(model.toJSONObject());
			} catch (JSONException e) {
				MTDebug.log("Unable to save notification: " + e);
			}
		}
		getPreferences().edit().putString(KEY_NOTIFICATIONS, array.toString()).commit();
	}
}
