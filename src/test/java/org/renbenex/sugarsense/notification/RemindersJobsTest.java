/*
 * Drives the app under Robolectric through the Reminders drawer entry, the blood sugar schedule
 * screens and carb entry, then checks the saved reminder models and the alarms and notifications
 * that the shadowed system services record. Each test changes state through the screens or through
 * SSAddBGReminderActivity.createReminder. It reads the result back through
 * MTNotificationListManager, DBQuery and ShadowAlarmManager. alarmFor ties a reminder to its alarm
 * by the notification_id extra of the alarm's pending intent, and fire sends that intent so the
 * receiver posts the notification. The helpers that tap views call AppDriver.settle afterwards, so
 * queued work has run before the next assertion.
 */
package org.renbenex.sugarsense.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.notification.MTBloodSugarNotificationModel;
import org.renbenex.medtracker.notification.MTBloodSugarNotificationModel.BgScheduleType;
import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.view.notification.MTNotificationTypeView;
import org.renbenex.sugarsense.AppDriver;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.a1c.SSA1CManager;
import org.renbenex.sugarsense.activity.SSAddAnotherBGReminderActivity;
import org.renbenex.sugarsense.activity.SSAddBGReminderActivity;
import org.renbenex.sugarsense.activity.SSBloodGlucoseScheduleActivity;
import org.renbenex.sugarsense.activity.SSMealReminderSetupActivity;
import org.renbenex.sugarsense.fragments.SSNotificationFragment;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The local reminders: the Reminders screen, the blood sugar testing schedule, the meal reminder
 * offered after the first carb entry, and the alarms that post the reminders' notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersJobsTest {

	/**
	 * One hour in milliseconds; a reminder's time is an offset from midnight in milliseconds, so
	 * 9:15 is 9 * HOUR + 15 * 60000 = 33300000, as the retiming check below asserts.
	 */
	private static final long HOUR = 3600000L;

	/**
	 * Checks the Reminders rows, then switching the meal reminder on, retiming the blood sugar
	 * reminder and switching it off, against the saved models and the scheduled alarms.
	 */
	@Test
	public void remindersListShowsSwitchesAndRetimesReminders() {
		Activity home = AppDriver.startAppAtHome();
		// Added before the screen opens, so its title is among the rows read below.
		MTNotificationModel bg = addDailyBGReminder(8 * HOUR);
		AppDriver.tapDrawerItem(home, "Reminders");
		assertTrue(AppDriver.shownScreen(home) instanceof SSNotificationFragment);

		// texts flattens every TextView of every row, so section headers and reminder titles are
		// matched alike.
		List<String> texts = texts(rows(home));
		assertTrue(texts.toString(), texts.containsAll(List.of("Blood Sugar", "A1C Reminder", "Meal Reminder",
				"Carb Reminders", bg.getTitle())));

		// The meal reminder starts off; switching it on stores it and sets its alarm for 12:00.
		MTNotificationTypeView meal = row(home, "Carb Reminders");
		assertFalse(meal.notificationSwitch.isChecked());
		meal.notificationSwitch.setChecked(true);
		// find throws an AssertionError when no model of the class is saved, so this also proves
		// the switch stored one.
		MTNotificationModel mealModel = find(SSMealNotificationModel.class);
		assertTrue(mealModel.getNotificationRequired());
		// hourOf reads the trigger in the default time zone, the same zone the reminder's time of
		// day is set in.
		assertEquals(12, hourOf(alarmFor(mealModel.getNotificationId()).getTriggerAtMs()));

		// Retiming the blood sugar reminder: tap the row, pick 9:15 in the time picker, save.
		row(home, bg.getTitle()).notificationContainer.performClick();
		// The edit dialog must be captured before the time picker opens: TimePickerDialog is
		// itself an AlertDialog, so afterwards getLatestAlertDialog would return the picker.
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		edit.findViewById(R.id.notification_popup_time).performClick();
		pickTime(9, 15);
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the save and the rescheduling finish before the stored time and the alarm are read.
		AppDriver.settle();
		assertEquals(9 * HOUR + 15 * 60000L, find(MTBloodSugarNotificationModel.class).getNotificationTime());
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(alarmFor(bg.getNotificationId()).getTriggerAtMs());
		assertEquals(9, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, next.get(Calendar.MINUTE));

		// Switching it off cancels its alarm.
		row(home, bg.getTitle()).notificationSwitch.setChecked(false);
		// alarmFor gives null once no scheduled alarm carries this notification id.
		assertNull(alarmFor(bg.getNotificationId()));
	}

	/**
	 * Reminders → Add Reminders → a daily schedule, once, at 8:00; then Reminders → Edit → Change
	 * → monthly, once, on the second Tuesday at 7:30: each schedule is saved, and the monthly
	 * reminder replaces the daily one.
	 */
	@Test
	public void bgScheduleSavesTheScheduleAndReplacesTheBGReminders() {
		Activity home = AppDriver.startAppAtHome();
		AppDriver.tapDrawerItem(home, "Reminders");
		tapText(home, "Add Reminders");
		Activity add = chooseSchedule(AppDriver.follow(home), BgScheduleType.Daily, 1);
		ListView list = add.findViewById(R.id.reminder_list);
		// Builds the first reminder row from the adapter and taps its time view, which opens the
		// picker that pickTime answers.
		list.getAdapter().getView(0, null, list).findViewById(R.id.time_view).performClick();
		pickTime(8, 0);
		tapText(add, add.getString(R.string.General_Done));
		// No blood sugar reminder exists earlier in this test, so the first in list order is the
		// 8:00 daily one.
		MTNotificationModel daily = bgReminders().get(0);
		assertEquals(8, hourOf(alarmFor(daily.getNotificationId()).getTriggerAtMs()));

		AppDriver.tapDrawerItem(home, "Reminders");
		tapText(home, "Edit");
		// From the Edit view this returns to the schedule screen, where a new type and count
		// replace the stored schedule.
		AppDriver.click(home, R.id.change_button);
		add = chooseSchedule(AppDriver.follow(home), BgScheduleType.Monthly, 1);
		list = add.findViewById(R.id.reminder_list);
		// Kept in a variable because both the time view and the date view of this row are tapped.
		View item = list.getAdapter().getView(0, null, list);
		item.findViewById(R.id.time_view).performClick();
		pickTime(7, 30);
		item.findViewById(R.id.date_view).performClick();
		// Position 1 in each spinner gives the second week and Tuesday, as the title and trigger
		// checks below show.
		AlertDialog repeat = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) repeat.findViewById(R.id.week_number_spn)).setSelection(1);
		((Spinner) repeat.findViewById(R.id.week_day_spn)).setSelection(1);
		// settle runs pending main-looper work, so the spinners' selections are handled before the
		// positive button reads them.
		AppDriver.settle();
		repeat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		tapText(add, add.getString(R.string.General_Done));

		// The last stored record is taken as the newest schedule; its JSON text names the schedule
		// type.
		List<MTHealthData> schedules = DBQuery.queryAll("Blood Glucose Schedule");
		assertTrue(schedules.get(schedules.size() - 1).toJSONObject().toString().contains("Monthly"));
		List<MTNotificationModel> bgReminders = bgReminders();
		assertEquals(1, bgReminders.size());
		MTNotificationModel reminder = bgReminders.get(0);
		assertTrue(reminder.getTitle(), reminder.getTitle().startsWith("Second Tue"));
		// The daily reminder's alarm is gone too, so replacing the schedule cancels the old
		// alarms, not only the old models.
		assertNull(alarmFor(daily.getNotificationId()));
		Calendar next = triggerOf(reminder);
		assertEquals(Calendar.TUESDAY, next.get(Calendar.DAY_OF_WEEK));
		// DAY_OF_WEEK_IN_MONTH of 2 together with TUESDAY means the second Tuesday of its month.
		assertEquals(2, next.get(Calendar.DAY_OF_WEEK_IN_MONTH));
		assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
	}

	/**
	 * Reminders → Edit before any schedule is stored: the add row opens a monthly reminder, and
	 * Done with a time but no repeat adds none. A weekly repeat has no week of the month.
	 */
	@Test
	public void anotherReminderIsAddedOnlyWithItsRepeat() {
		Activity home = AppDriver.startAppAtHome();
		addDailyBGReminder(8 * HOUR);
		AppDriver.tapDrawerItem(home, "Reminders");
		tapText(home, "Edit");
		AppDriver.click(home, R.id.btn_add_reminder);
		Activity monthly = AppDriver.follow(home);
		assertTrue(monthly instanceof SSAddAnotherBGReminderActivity);
		monthly.findViewById(R.id.time_view).performClick();
		pickTime(9, 0);
		// Done with only a time and no repeat chosen.
		tapText(monthly, monthly.getString(R.string.General_Done));
		// Still only the daily reminder added at the start.
		assertEquals(1, bgReminders().size());

		// Opened directly, with the schedule_type extra set to the enum constant's name.
		Activity weekly = AppDriver.open(new Intent(context(), SSAddAnotherBGReminderActivity.class)
				.putExtra("schedule_type", BgScheduleType.Weekly.name()));
		weekly.findViewById(R.id.date_view).performClick();
		AlertDialog repeat = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) repeat.findViewById(R.id.week_day_spn)).setSelection(2);
		AppDriver.settle();
		repeat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		weekly.findViewById(R.id.time_view).performClick();
		pickTime(9, 0);
		tapText(weekly, weekly.getString(R.string.General_Done));
		List<MTNotificationModel> reminders = bgReminders();
		assertEquals(2, reminders.size());
		// The new reminder follows the daily one in list order.
		assertTrue(reminders.get(1).getTitle(), reminders.get(1).getTitle().startsWith("Wed,"));
	}

	/** On the schedule screen: picks the type and the count (each saves the schedule), then Add. */
	private static Activity chooseSchedule(Activity schedule, BgScheduleType type, int times) {
		assertTrue(schedule instanceof SSBloodGlucoseScheduleActivity);
		// Counted first, so the wait below can tell when the two picks have been saved.
		int before = DBQuery.queryAll("Blood Glucose Schedule").size();
		schedule.findViewById(R.id.type_select_container).performClick();
		// Clicks by ordinal, so the dialog's items must list the schedule types in enum order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type.ordinal());
		schedule.findViewById(R.id.times_select_container).performClick();
		// The first item is one time, so times = 1 clicks item 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(times - 1);
		// Waits for a new schedule record, so the Add screen opens with the chosen schedule
		// already saved.
		AppDriver.waitUntil(() -> DBQuery.queryAll("Blood Glucose Schedule").size() > before);
		AppDriver.click(schedule, R.id.btn_add_reminder);
		Activity add = AppDriver.follow(schedule);
		assertTrue(add instanceof SSAddBGReminderActivity);
		return add;
	}

	/**
	 * The first carb save opens the meal reminder offer; switching it on closes the offer and sets
	 * a 12:00 alarm; a later save opens no offer.
	 */
	@Test
	public void firstCarbSaveOffersTheMealReminderAndEnablingItSetsTheAlarm() {
		Activity home = AppDriver.startAppAtHome();
		// Numeric carb entry, so the tv_value field takes the grams typed below.
		MTPreferenceUtil.setIsNumericCarb(true);
		SSNavigation.openCarbEntry((org.renbenex.medtracker.activity.MTBaseActivity) home, null, null);
		Activity carbs = AppDriver.follow(home);
		((TextView) carbs.findViewById(R.id.tv_value)).setText("45");
		// Lets the typed value be handled before Save reads it.
		AppDriver.settle();
		tapText(carbs, carbs.getString(R.string.General_Save));

		Activity offer = AppDriver.follow(carbs);
		assertTrue(offer instanceof SSMealReminderSetupActivity);
		AppDriver.click(offer, R.id.reminder_switch);
		// The switch alone closes the offer; no further tap is needed.
		assertTrue(offer.isFinishing());
		MTNotificationModel meal = find(SSMealNotificationModel.class);
		assertTrue(meal.getNotificationRequired());
		assertEquals(12, hourOf(alarmFor(meal.getNotificationId()).getTriggerAtMs()));

		// The offer is made once: a second save does not open it again.
		SSNavigation.openCarbEntry((org.renbenex.medtracker.activity.MTBaseActivity) home, null, null);
		Activity again = AppDriver.follow(home);
		((TextView) again.findViewById(R.id.tv_value)).setText("20");
		AppDriver.settle();
		tapText(again, again.getString(R.string.General_Save));
		// Nothing was started from the second entry screen after its save.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/** The A1C reminder the app creates at its first start fires with the latest estimated A1c. */
	@Test
	public void firedA1cAlarmPostsTheEstimatedA1c() {
		AppDriver.startAppAtHome();
		SSA1CManager.saveA1C(6.8f);
		// Waits until an Estimated A1c record is found for now, so the fired reminder can read the
		// value just saved.
		AppDriver.waitUntil(() -> DBQuery.queryLatest("Estimated A1c", new java.util.Date()) != null);
		// The A1C reminder made at first start; it is not created in this test.
		MTNotificationModel a1c = find(SSA1CNotificationModel.class);

		fire(alarmFor(a1c.getNotificationId()));
		Notification posted = notification(a1c.getNotificationId());
		assertEquals("A1C Reminder", posted.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)),
				posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
						.startsWith("Your A1C level is estimated to be 6.8"));
		// It is armed again for its next time (20:00).
		assertEquals(20, hourOf(alarmFor(a1c.getNotificationId()).getTriggerAtMs()));
	}

	/**
	 * A fired blood sugar alarm posts text naming the reminder's title; an alarm intent delivered
	 * after the reminder is saved as off posts nothing.
	 */
	@Test
	public void firedBGAlarmNamesTheReadingAndASwitchedOffReminderPostsNothing() {
		AppDriver.startAppAtHome();
		MTNotificationModel bg = addDailyBGReminder(22 * HOUR);
		fire(alarmFor(bg.getNotificationId()));
		assertEquals("Time to check your blood sugar (" + bg.getTitle() + ")", notification(bg.getNotificationId())
				.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// An alarm already on its way when the reminder is switched off posts nothing.
		Intent inFlight = shadowOf(alarmFor(bg.getNotificationId()).operation).getSavedIntent();
		// Clears the first notification, so the count below sees only what the late broadcast
		// posts.
		notificationManager().cancelAll();
		bg.setNotificationRequired(false);
		bg.saveNotification();
		// The same intent the alarm carries, delivered after the reminder was switched off and
		// saved.
		context().sendBroadcast(inFlight);
		AppDriver.settle();
		assertEquals(0, shadowOf(notificationManager()).size());
	}

	/** After a reboot every alarm is gone; BOOT_COMPLETED arms the reminders that are on again. */
	@Test
	public void bootReArmsTheRemindersThatAreOn() {
		AppDriver.startAppAtHome();
		MTNotificationModel bg = addDailyBGReminder(7 * HOUR);
		MTNotificationModel a1c = find(SSA1CNotificationModel.class);
		// Taken from the helper because the meal reminder was never switched on here.
		MTNotificationModel meal = SSNotificationHelper.getMealReminderModel();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
		// Cancels every scheduled alarm through the AlarmManager, as a reboot would.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
		}
		assertNull(alarmFor(bg.getNotificationId()));

		// Limited to the app's package, so only the app's own receivers get the boot broadcast.
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context().getPackageName()));
		AppDriver.settle();
		assertNotNull(alarmFor(bg.getNotificationId()));
		assertNotNull(alarmFor(a1c.getNotificationId()));
		// The meal reminder stays off after the boot, so it gets no alarm.
		assertNull("the meal reminder is off", alarmFor(meal.getNotificationId()));
	}

	/** Weekly and monthly reminders fire on their day: the next Wednesday, the first Friday. */
	@Test
	public void weeklyAndMonthlyRemindersFireOnTheirDay() {
		AppDriver.startAppAtHome();
		ReminderListItem weekly = new ReminderListItem(1, BgScheduleType.Weekly);
		weekly.setTime(6 * HOUR);
		weekly.setDayOfWeek(SSAddBGReminderActivity.DayofWeek.Wednesday);
		SSAddBGReminderActivity.createReminder(weekly);
		ReminderListItem monthly = new ReminderListItem(1, BgScheduleType.Monthly);
		monthly.setTime(6 * HOUR);
		monthly.setDayOfWeek(SSAddBGReminderActivity.DayofWeek.Friday);
		monthly.setWeekOfMonth(SSAddBGReminderActivity.WeekOfMonth.First);
		SSAddBGReminderActivity.createReminder(monthly);

		List<MTNotificationModel> reminders = bgReminders();
		// bgReminders keeps creation order: the weekly reminder first, the monthly one second.
		Calendar nextWeekly = triggerOf(reminders.get(0));
		Calendar nextMonthly = triggerOf(reminders.get(1));
		long now = System.currentTimeMillis();
		assertEquals(Calendar.WEDNESDAY, nextWeekly.get(Calendar.DAY_OF_WEEK));
		// The next Wednesday at 6:00 is never more than seven days ahead.
		assertTrue(nextWeekly.getTimeInMillis() > now && nextWeekly.getTimeInMillis() <= now + 7 * 24 * HOUR);
		assertEquals(Calendar.FRIDAY, nextMonthly.get(Calendar.DAY_OF_WEEK));
		assertEquals(1, nextMonthly.get(Calendar.DAY_OF_WEEK_IN_MONTH));
		// Consecutive first Fridays are at most 35 days apart (a 31-day month whose first Friday
		// is the 1st puts the next one on the 5th), so 38 days bounds the wait with room to spare.
		assertTrue(nextMonthly.getTimeInMillis() > now && nextMonthly.getTimeInMillis() <= now + 38 * 24 * HOUR);
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Creates a daily, once-a-day blood sugar reminder at this offset from midnight, and returns
	 * the last blood sugar reminder in list order as the one just made.
	 */
	private static MTNotificationModel addDailyBGReminder(long timeOfDay) {
		ReminderListItem item = new ReminderListItem(1, BgScheduleType.Daily);
		item.setTime(timeOfDay);
		SSAddBGReminderActivity.createReminder(item);
		List<MTNotificationModel> reminders = bgReminders();
		return reminders.get(reminders.size() - 1);
	}

	/**
	 * Keeps only the blood sugar reminders, in the order the manager lists all of them.
	 */
	private static List<MTNotificationModel> bgReminders() {
		List<MTNotificationModel> result = new ArrayList<MTNotificationModel>();
		for (MTNotificationModel model : MTNotificationListManager.getAllNotifications()) {
			if (model instanceof MTBloodSugarNotificationModel) {
				result.add(model);
			}
		}
		return result;
	}

	/**
	 * Returns the first saved model of this class, or throws an AssertionError when there is none.
	 */
	private static MTNotificationModel find(Class<? extends MTNotificationModel> type) {
		for (MTNotificationModel model : MTNotificationListManager.getAllNotifications()) {
			if (type.isInstance(model)) {
				return model;
			}
		}
		throw new AssertionError("no saved " + type.getSimpleName());
	}

	/** The alarm set for the reminder with this id, or null. */
	private static ShadowAlarmManager.ScheduledAlarm alarmFor(int notificationId) {
		AlarmManager manager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
			// Each alarm is matched by the notification_id extra of its pending intent.
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// An intent without the extra reads as -1.
			if (intent.getIntExtra("notification_id", -1) == notificationId) {
				return alarm;
			}
		}
		return null;
	}

	/**
	 * Throws a NullPointerException when the reminder has no scheduled alarm.
	 */
	private static Calendar triggerOf(MTNotificationModel model) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(alarmFor(model.getNotificationId()).getTriggerAtMs());
		return calendar;
	}

	private static int hourOf(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/** The alarm goes off: its broadcast reaches the receiver the manifest declares. */
	private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		try {
			// Sends the alarm's own pending intent, just as the alarm manager would when the alarm
			// goes off.
			alarm.operation.send();
		} catch (PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
		// Lets the receiver's work finish, so the notification and any re-armed alarm are there to
		// check.
		AppDriver.settle();
	}

	private static NotificationManager notificationManager() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification notification(int id) {
		// Returns null when nothing is posted under this id, which the assertion turns into a
		// failure.
		Notification notification = shadowOf(notificationManager()).getNotification(id);
		assertNotNull("no notification " + id, notification);
		return notification;
	}

	private static void pickTime(int hour, int minute) {
		// Fails with a ClassCastException when the latest dialog is not a time picker.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		// The positive button hands the updated hour and minute to the dialog's time-set listener.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
	}

	/**
	 * Builds every row afresh from the adapter with no convertView, so each call gives new views;
	 * callers look a row up again after each change rather than keep it.
	 */
	private static List<View> rows(Activity activity) {
		ListView list = activity.findViewById(R.id.notification_list);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static MTNotificationTypeView row(Activity activity, String title) {
		for (View row : rows(activity)) {
			// Only reminder rows with exactly this title match; header rows are skipped.
			if (row instanceof MTNotificationTypeView && title.contentEquals(((MTNotificationTypeView) row).title.getText())) {
				return (MTNotificationTypeView) row;
			}
		}
		throw new AssertionError("no reminder row " + title);
	}

	private static List<String> texts(List<View> views) {
		List<String> texts = new ArrayList<String>();
		for (View view : views) {
			collectTexts(view, texts);
		}
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView) {
			// A TextView's own text is taken and it is not descended into.
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Taps the shown view with this text (an action bar item such as Edit, Save or Done). */
	private static void tapText(Activity activity, String text) {
		View view = findText(activity.getWindow().getDecorView(), text);
		assertNotNull("no " + text, view);
		view.performClick();
		AppDriver.settle();
	}

	private static View findText(View view, String text) {
		// The first shown view with this exact text wins, searching depth-first; hidden views with
		// the same text are skipped.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
