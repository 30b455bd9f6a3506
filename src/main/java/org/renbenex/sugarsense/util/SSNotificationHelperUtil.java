/*
 * Supplies data for the notification screens. It builds the list of notification section titles
 * once: three fixed resource strings, followed by the sections from the GCM notification manager.
 * It picks the next unused blood sugar reading type for a new notification and lists the types
 * still free for editing one. Each type has a default reminder time from a shared, lazily built
 * map. The count of visible sections depends on a feature flag.
 */
package org.renbenex.sugarsense.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.renbenex.medtracker.GCM.MTGCMNotificationManager;
import org.renbenex.medtracker.notification.MTBloodSugarNotificationModel;
import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.util.MTCollectionsUtil;
import org.renbenex.medtracker.util.MTFeatureFlagsManager;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.dao.SSDiabetesHelper;

public class SSNotificationHelperUtil {
	private static HashMap<String, Long> defaultTimeMap;
	private static String[] sectionList = null;

	/**
	 * Built only on the first call and cached afterwards, so sections the GCM manager adds later
	 * are not included. The method is synchronized so concurrent first calls build the list once.
	 */
	private static synchronized String[] getSectionList() {
		if (sectionList == null) {
			sectionList = new String[] { MTValues.getString(R.string.Section_Blood_Sugar),
                    MTValues.getString(R.string.Android_Category_A1C_Reminder),
                    MTValues.getString(R.string.Android_Category_Meal_Reminder) };
			List<String> sections = MTGCMNotificationManager.getInstance()
					.getSectionList();
			for (String section : sections) {
				sectionList = MTCollectionsUtil.appendToArray(sectionList,
						section);
			}
		}
		return sectionList;
	}

	public static String getSection(int index) {
		// An index at or past the end returns null instead of throwing.
		return index < getSectionList().length ? getSectionList()[index] : null;
	}

	public static int getNumberOfSection() {
		// With the flag off, the last entry is hidden. For example, 3 fixed entries plus 2 GCM
		// sections give 5, and 4 with the flag off.
		return MTFeatureFlagsManager.getInstance().getFlagForNotification() ? getSectionList().length
				: getSectionList().length - 1;
	}

	public static MTNotificationModel getNewNotificationModel(
			String sectionName) {
		// Only the literal "Blood Sugar" yields a model. Any other name, or null, yields null.
		return sectionName != null
				&& sectionName.equals("Blood Sugar") ? getNextBloodSugarNotification()
				: null;
	}

	/**
	 * Returns a model for the first type, in getAllBloodSugarTypes order, whose name matches the
	 * title of no existing notification of any kind. Returns null when every type is taken. The
	 * notification id is requested before the search, even when no model is built.
	 */
	private static MTBloodSugarNotificationModel getNextBloodSugarNotification() {
		int notificationId = MTNotificationListManager.getUniqueNotificationId();
		List<MTNotificationModel> fullExistingList = MTNotificationListManager
				.getAllNotifications();
		List<String> bloodSugarList = SSDiabetesHelper
				.getAllBloodSugarTypes();
		String bloodSugarType = null;
		for (String bloodSugar : bloodSugarList) {
			boolean existed = false;
			if (fullExistingList != null) {
				for (MTNotificationModel model : fullExistingList) {
					if (model.getTitle().equals(bloodSugar)) {
						existed = true;
						break;
					}
				}
			}
			if (!existed) {
				bloodSugarType = bloodSugar;
				break;
			}
		}

		MTBloodSugarNotificationModel model = null;
		if (bloodSugarType == null) {
			model = null;
		} else {
			long defaultNotificationTime = getDefaultNotificationTime(bloodSugarType);
			model = new MTBloodSugarNotificationModel(
					bloodSugarType, defaultNotificationTime, notificationId);
		}
		return model;
	}

	private static long getDefaultNotificationTime(String name) {
		if (defaultTimeMap == null) {
			initDefaultTimeMap();
		}
		// A type that is missing from the map falls back to the 10:00 value below.
		Long time = defaultTimeMap.get(name);
		if (time == null) {
			// 10:00
			time = 36000000L;
		}
		return time;
	}

	/**
	 * Lists the types that no blood sugar notification uses yet. currentTitle is always kept, so a
	 * notification being edited can keep its own type. Unlike getNextBloodSugarNotification, only
	 * blood sugar models count as taken here.
	 */
	public static List<String> getAvailableBloodSugarTypes(String currentTitle) {
		List<String> result = new ArrayList<String>();
		List<String> bloodSugarList = SSDiabetesHelper
				.getAllBloodSugarTypes();
		List<MTNotificationModel> fullExistingList = MTNotificationListManager
				.getAllNotifications();

		for (String bloodSugar : bloodSugarList) {
			boolean existed = false;
			if (bloodSugar.equals(currentTitle)) {
				result.add(bloodSugar);
				continue;
			} else {
				if (fullExistingList != null) {
					for (MTNotificationModel model : fullExistingList) {
						if (model instanceof MTBloodSugarNotificationModel) {
							if (model.getTitle().equals(bloodSugar)) {
								existed = true;
								break;
							}
						}
					}
				}
			}
			if (!existed) {
				result.add(bloodSugar);
			}
		}

		return result;
	}

	// Default times are milliseconds after midnight
	private static void initDefaultTimeMap() {
		defaultTimeMap = new HashMap<String, Long>();
		// Each value is hours times 3600000. For example, 28800000 is 8 hours, which is 08:00.
		// "Fasting" and "After exercise" share 07:00, and "Bedtime" and "None" share 22:00.
		defaultTimeMap.put("Before breakfast", 28800000L);
		defaultTimeMap.put("After breakfast", 32400000L);
		defaultTimeMap.put("Before lunch", 43200000L);
		defaultTimeMap.put("After lunch", 46800000L);
		defaultTimeMap.put("Before dinner", 68400000L);
		defaultTimeMap.put("After dinner", 72000000L);
		defaultTimeMap.put("Before snack", 54000000L);
		defaultTimeMap.put("After snack", 57600000L);
		defaultTimeMap.put("Before exercise", 21600000L);
		defaultTimeMap.put("Fasting", 25200000L);
		defaultTimeMap.put("After exercise", 25200000L);
		defaultTimeMap.put("Bedtime", 79200000L);
		defaultTimeMap.put("None", 79200000L);
	}

	public static int getMaxCountBaseOnSection(String sectionName) {
		// A null sectionName throws here, because equals is called on it.
		return sectionName.equals("Blood Sugar") ? SSDiabetesHelper
				.getAllBloodSugarTypeNames().size() : 0;
	}

	/**
	 * Returns the shared map itself, so changes a caller makes also change the defaults used by
	 * getDefaultNotificationTime.
	 */
	public static HashMap<String, Long> getDefaultTimeMap() {
		if (defaultTimeMap == null) {
			initDefaultTimeMap();
		}
		return defaultTimeMap;
	}

}
