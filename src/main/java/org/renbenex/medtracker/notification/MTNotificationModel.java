package org.renbenex.medtracker.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.util.MTDateUtil;

/**
 * A local reminder: a title, a time of day in milliseconds after midnight, an id and an on/off
 * state. Saving stores the whole reminder list and sets or cancels the reminder's alarm. The
 * alarm fires once at the next occurrence; MTNotificationAlarmReceiver posts the notification and
 * arms the following one.
 */
public class MTNotificationModel {
	static final String EXTRA_NOTIFICATION_ID = "notification_id";

	protected String title;
	protected long notificationTime;
	protected int notificationId;
	/**
	 * The health data field the reminder asks for, e.g. "Blood glucose". May be null.
	 */
	protected String dataType;
	protected String message;
	protected boolean notificationRequired;

	/**
	 * Used when a stored reminder is read back; the fields come from readFromJSON.
	 */
	public MTNotificationModel() {
	}

	public MTNotificationModel(String title, long notificationTime, int notificationId, String dataType, String message) {
		this.title = title;
		this.notificationTime = notificationTime;
		this.notificationId = notificationId;
		this.dataType = dataType;
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getNotificationTime() {
		return notificationTime;
	}

	public void setNotificationTime(long notificationTime) {
		this.notificationTime = notificationTime;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public boolean getNotificationRequired() {
		return notificationRequired;
	}

	public void setNotificationRequired(boolean notificationRequired) {
		this.notificationRequired = notificationRequired;
	}

	/**
	 * The text of the posted notification. Subclasses build it from current data.
	 */
	public String getNotificationMessage() {
		return message;
	}

	/**
	 * Stores the reminder list and sets the alarm when the reminder is on, or cancels it when off.
	 */
	public void saveNotification() {
		MTNotificationListManager.saveNotification(this);
		if (notificationRequired) {
			setAlarm();
		} else {
			cancelAlarm();
		}
	}

	/**
	 * A reminder's type is fixed unless a subclass offers a choice.
	 */
	public View.OnClickListener getTypeChangeListener(Context context, TextView tv) {
		return null;
	}

	/**
	 * Opens a 24-hour time picker preset to the text's time and writes the chosen time back into
	 * the text view.
	 */
	public View.OnClickListener getTimeChangeListener(final Context context, final TextView tv) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long seconds = MTDateUtil.convertHourAndMinuteStringToSecondLong(tv.getText().toString());
				int hour = (int) (seconds / 3600);
				int minute = (int) (seconds / 60 % 60);
				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
						tv.setText(MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(hourOfDay * 3600L + minuteOfHour * 60L));
					}
				}, hour, minute, true).show();
			}
		};
	}

	/**
	 * The next time, after now, at which the reminder fires. The base reminder repeats daily.
	 */
	protected long getNextNotificationTime(long now) {
		Calendar calendar = getTimeOnDay(now);
		if (calendar.getTimeInMillis() <= now) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return calendar.getTimeInMillis();
	}

	/**
	 * The reminder's time of day on the day of the given instant, in local time.
	 */
	protected Calendar getTimeOnDay(long day) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(day);
		calendar.set(Calendar.HOUR_OF_DAY, (int) (notificationTime / 3600000L));
		calendar.set(Calendar.MINUTE, (int) (notificationTime / 60000L % 60));
		// To the millisecond: a reminder set for a second from now (the debug meal reminder) must
		// not fall back to the start of the minute and so to tomorrow.
		calendar.set(Calendar.SECOND, (int) (notificationTime / 1000L % 60));
		calendar.set(Calendar.MILLISECOND, (int) (notificationTime % 1000L));
		return calendar;
	}

	void setAlarm() {
		Context context = MTApp.getContext();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long triggerAt = getNextNotificationTime(System.currentTimeMillis());
		PendingIntent pendingIntent = getAlarmIntent(context);
		if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
		} else if (Build.VERSION.SDK_INT >= 19) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
		}
	}

	void cancelAlarm() {
		Context context = MTApp.getContext();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getAlarmIntent(context);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	private PendingIntent getAlarmIntent(Context context) {
		Intent intent = new Intent(context, MTNotificationAlarmReceiver.class);
		intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.getBroadcast(context, notificationId, intent, flags);
	}

	/**
	 * The stored form of the reminder. Subclasses add their own fields.
	 */
	protected JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("class", getClass().getName());
		json.put("title", title);
		json.put("time", notificationTime);
		json.put("id", notificationId);
		json.put("data_type", dataType);
		json.put("message", message);
		json.put("required", notificationRequired);
		return json;
	}

	protected void readFromJSON(JSONObject json) throws JSONException {
		title = json.optString("title", "");
		notificationTime = json.getLong("time");
		notificationId = json.getInt("id");
		dataType = json.isNull("data_type") ? null : json.optString("data_type");
		message = json.isNull("message") ? null : json.optString("message");
		notificationRequired = json.optBoolean("required");
	}
}
