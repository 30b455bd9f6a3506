package org.renbenex.medtracker.notification;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

/**
 * A blood sugar testing reminder. Daily reminders fire every day; weekly ones on their day of the
 * week; monthly ones on that day of the given week of the month (e.g. the second Tuesday).
 */
public class MTBloodSugarNotificationModel extends MTNotificationModel {

	public enum BgScheduleType {
		Daily, Weekly, Monthly;

		/**
		 * Matches the name without regard to case. Returns null for any other text.
		 */
		public static BgScheduleType getEnumByString(String name) {
			for (BgScheduleType type : values()) {
				if (type.name().equalsIgnoreCase(name)) {
					return type;
				}
			}
			return null;
		}
	}

	private BgScheduleType scheduleType = BgScheduleType.Daily;
	/**
	 * 1 is Monday and 7 is Sunday; -1 means not set.
	 */
	private int dayOfWeek = -1;
	/**
	 * 1 to 4; -1 means not set.
	 */
	private int weekOfMonth = -1;
	private boolean isMonthly;

	public MTBloodSugarNotificationModel() {
	}

	/**
	 * A daily reminder titled with a blood sugar type, e.g. "Before breakfast".
	 */
	public MTBloodSugarNotificationModel(String bloodSugarType, long notificationTime, int notificationId) {
		super(bloodSugarType, notificationTime, notificationId, "Blood glucose", null);
	}

	public MTBloodSugarNotificationModel(BgScheduleType type, String title, long notificationTime, int notificationId,
			int dayOfWeek, int weekOfMonth, boolean isMonthly, String dataType) {
		super(title, notificationTime, notificationId, dataType, null);
		this.scheduleType = type;
		this.dayOfWeek = dayOfWeek;
		this.weekOfMonth = weekOfMonth;
		this.isMonthly = isMonthly;
	}

	@Override
	public String getNotificationMessage() {
		return String.format(MTValues.getString(R.string.Reminder_Time_to_check_your_blood_sugar_s), title);
	}

	@Override
	protected long getNextNotificationTime(long now) {
		if (dayOfWeek < 1 || dayOfWeek > 7 || scheduleType == BgScheduleType.Daily) {
			return super.getNextNotificationTime(now);
		}
		// Calendar counts Sunday as 1 and Saturday as 7.
		int calendarDay = dayOfWeek % 7 + 1;
		if (isMonthly && weekOfMonth >= 1) {
			Calendar month = getTimeOnDay(now);
			for (int i = 0; i < 2; i++) {
				Calendar candidate = getTimeOnDay(month.getTimeInMillis());
				candidate.set(Calendar.DAY_OF_MONTH, 1);
				while (candidate.get(Calendar.DAY_OF_WEEK) != calendarDay) {
					candidate.add(Calendar.DAY_OF_MONTH, 1);
				}
				candidate.add(Calendar.DAY_OF_MONTH, 7 * (weekOfMonth - 1));
				if (candidate.getTimeInMillis() > now) {
					return candidate.getTimeInMillis();
				}
				month.set(Calendar.DAY_OF_MONTH, 1);
				month.add(Calendar.MONTH, 1);
			}
		}
		Calendar candidate = getTimeOnDay(now);
		while (candidate.get(Calendar.DAY_OF_WEEK) != calendarDay || candidate.getTimeInMillis() <= now) {
			candidate.add(Calendar.DAY_OF_MONTH, 1);
		}
		return candidate.getTimeInMillis();
	}

	@Override
	protected JSONObject toJSONObject() throws JSONException {
		JSONObject json = super.toJSONObject();
		json.put("schedule_type", scheduleType.name());
		json.put("day_of_week", dayOfWeek);
		json.put("week_of_month", weekOfMonth);
		json.put("is_monthly", isMonthly);
		return json;
	}

	@Override
	protected void readFromJSON(JSONObject json) throws JSONException {
		super.readFromJSON(json);
		BgScheduleType type = BgScheduleType.getEnumByString(json.optString("schedule_type"));
		scheduleType = type == null ? BgScheduleType.Daily : type;
		dayOfWeek = json.optInt("day_of_week", -1);
		weekOfMonth = json.optInt("week_of_month", -1);
		isMonthly = json.optBoolean("is_monthly");
	}
}
