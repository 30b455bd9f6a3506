package org.renbenex.medtracker.notification;

/**
 * Called when the reminder edit dialog is saved. The time is in the hour and minute format of
 * MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString.
 */
public interface MTNotificationTypeTimeChangeListener {
	public void onDataChanged(String title, String time);
}
