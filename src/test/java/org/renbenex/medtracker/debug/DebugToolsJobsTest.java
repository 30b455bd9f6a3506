/*
 * Robolectric tests of the debug menu as the home screen opens it, covering the analytics event
 * list, debug info with its email, triggers, and the app's own debug features. Its static helpers
 * are shared with DebugDataScreensTest: openDebugSection opens the menu through the "debug" module
 * and taps a section by its title, and rowTexts, texts and withText read or search view trees.
 * reading and save build blood sugar records and store them, waiting for the save callback. Before
 * each test the account is reset to signed out, and after it any stub server is stopped.
 */
package org.renbenex.medtracker.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.debug.analytics.MTDebugAnalyticsFragment;
import org.renbenex.medtracker.debug.analytics.MTDebugAnalyticsTracker;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.stubserver.StubServer;
import org.renbenex.sugarsense.AppDriver;
import org.renbenex.sugarsense.fragments.SSDebugFragment;
import org.renbenex.sugarsense.fragments.SSModalDebugFragment;
import org.renbenex.sugarsense.homedata.SSHomeHistoricManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The debug tools, reached as the app reaches them: the "debug" module opens the debug menu on
 * the home screen, and each section opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DebugToolsJobsTest {

	/**
	 * Stays null unless a test starts a server.
	 */
	private StubServer server;

	@Before
	public void signedOut() {
		// A fresh install has nobody signed in; the account manager outlives a test in this JVM.
		MTAccountManager.getInstance().setAccount(new MTAccount(null, null));
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Opens the debug menu from home and taps the section with this title; returns its screen. */
	static Fragment openDebugSection(android.app.Activity main, String title) {
		// Navigating with the "debug" module shows the section list, and settle lets it appear
		// before it is looked up.
		MTNavigation.navigateWithModule(main, ModuleAPI.getInstance().getModuleForID("debug"), false);
		AppDriver.settle();
		ListView sections = (ListView) main.findViewById(R.id.debug_sections);
		for (int i = 0; i < sections.getAdapter().getCount(); i++) {
			// Each row is built from the adapter rather than taken from the list's children, so
			// rows that are not laid out are still found. The cast assumes each row is a TextView.
			View row = sections.getAdapter().getView(i, null, sections);
			if (title.contentEquals(((TextView) row).getText())) {
				sections.performItemClick(row, i, i);
				AppDriver.settle();
				return AppDriver.shownScreen(main);
			}
		}
		// If no section has this title, the test fails here instead of with a null screen later.
		throw new AssertionError("no debug section " + title);
	}

	/** The texts of the rows of a list, each row's text views joined. */
	static List<String> rowTexts(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh from the adapter at its position and flattened to text.
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		// A group's text is its children's texts, each followed by a space, with the ends trimmed.
		// For example, the views "App Name" and "X" give "App Name X". Views that are neither text
		// nor group give "".
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
			}
		}
		return sb.toString().trim();
	}

	static View withText(View view, String text) {
		// contentEquals compares text content, so a styled CharSequence matches a plain string
		// with the same characters.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static MTBloodGlucoseData reading(float value) {
		MTBloodGlucoseData bg = new MTBloodGlucoseData(new Date());
		bg.setGlucoseType("Fasting");
		bg.setGlucoseValue(value);
		return bg;
	}

	static void save(MTHealthData data) {
		// The one-element array is the flag the callback sets and the polling lambda reads.
		final boolean[] done = new boolean[1];
		data.saveInBackground(new MHCallback() {
			@Override
			public void done() {
				done[0] = true;
			}
		});
		AppDriver.waitUntil(() -> done[0]);
	}

	/**
	 * Saving a reading and a weight sends their Mixpanel events (values, counts, first-entry
	 * flag) and the debug analytics screen lists them, newest first; a second reading is no
	 * longer the first.
	 */
	@Test
	public void savedReadingAndWeightSendTheirEventsAndTheAnalyticsScreenListsThem() {
		android.app.Activity main = AppDriver.startAppAtHome();
		// The saves run in this order: a 142 reading, then a weight, then a 250 reading.
		save(reading(142));
		save(new MTHealthData(new Date(), "Weight", 81.5f));
		save(reading(250));

		Fragment screen = openDebugSection(main, "Analytics");
		assertTrue(String.valueOf(screen), screen instanceof MTDebugAnalyticsFragment);
		List<String> rows = rowTexts((ListView) screen.getView().findViewById(R.id.list));
		List<String> readings = new ArrayList<String>();
		String weight = null;
		// Rows are newest first, so the loop expects exactly one reading (the 250 one) before the
		// first weight row.
		for (String row : rows) {
			if (row.startsWith("BG Entry ")) {
				readings.add(row);
			} else if (row.startsWith("Weight Entry ") && weight == null) {
				weight = row;
				assertEquals(rows.toString(), 1, readings.size());
			}
		}
		assertTrue(rows.toString(), readings.size() >= 2 && weight != null);
		// Newest first puts the second reading at index 0 and the first reading at index 1.
		String second = readings.get(0);
		String first = readings.get(1);
		assertTrue(first, first.contains("\"bgValue\":142") && first.contains("\"totalEntries\":1")
				&& first.contains("\"bgRange\":\"normal\"") && first.contains("\"firstTime\":\"T\"")
				&& first.contains("dateOfFirstEntry"));
		assertTrue(weight, weight.contains("\"weight\":81.5") && weight.contains("\"totalEntries\":1"));
		assertTrue(second, second.contains("\"bgValue\":250") && second.contains("\"totalEntries\":2")
				&& second.contains("\"firstTime\":\"F\"") && !second.contains("dateOfFirstEntry"));
	}

	/** A saved meal's event places its carbs against the daily goal: over, at or under it. */
	@Test
	public void savedMealsEventsTellTheCarbBudgetState() {
		AppDriver.startAppAtHome();
		// With a goal of 60, the meals of 75, 60 and 45 carbs fall over, at and under the goal.
		MTPreferenceUtil.setCarbGoalValue(60);
		List<String> states = new ArrayList<String>();
		for (float carbs : new float[] { 75, 60, 45 }) {
			MTMealData meal = new MTMealData(new Date(), "Meal");
			meal.setMealType(MTMealData.MealType.LUNCH);
			meal.setOtherNutritionCarbs(carbs);
			save(meal);
			MTDebugAnalyticsTracker.MTDebugEvent event = null;
			// The loop keeps the first "Carb Entry" in the newest-first list, which is the event
			// of the meal just saved.
			for (MTDebugAnalyticsTracker.MTDebugEvent sent : MTDebugAnalyticsTracker.getInstance().getMixPanelEvents()) {
				if (event == null && sent.getTitle().equals("Carb Entry")) {
					event = sent;
				}
			}
			assertTrue(event.getDetails(), event.getDetails().contains("\"carbs\":" + (int) carbs)
					&& event.getDetails().contains("\"mealTime\":\"lunch\""));
			// The regex captures the budgetState value. If the key is missing, the whole details
			// string is added and the final comparison fails.
			states.add(event.getDetails().replaceAll(".*\"budgetState\":\"(\\w+)\".*", "$1"));
		}
		assertEquals("[budgetExceeded, budgetReached, belowBudget]", states.toString());
	}

	@Test
	public void debugInfoScreenShowsItsValuesAndEmailsThem() {
		android.app.Activity main = AppDriver.startAppAtHome();
		Fragment screen = openDebugSection(main, "Debug Info");
		assertTrue(String.valueOf(screen), screen instanceof MTDebugInfoFragment);
		List<String> rows = rowTexts((ListView) screen.getView().findViewById(R.id.debug_info_listview));
		// Each row's label and value are joined by one space by rowTexts.
		assertTrue(rows.toString(), rows.contains("App Name " + MTValues.getAppName()));
		assertTrue(rows.toString(), rows.contains("Package org.renbenex.sugarsense"));
		assertTrue(rows.toString(), rows.contains("Debug Server Override none"));

		// The email button is found by its text anywhere in the window, not by an id.
		View email = withText(main.getWindow().getDecorView(), main.getString(R.string.Android_Category_Email_All_Info));
		assertNotNull("no email button", email);
		email.performClick();
		Intent chooser = AppDriver.nextStartedIntent();
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Debug Info", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT)
				.contains("Package  org.renbenex.sugarsense\n\n"));
	}

	/** Home registers its 7-day tooltip trigger; the trigger screen lists it and a tap runs it. */
	@Test
	public void triggerScreenListsTheTriggersAndRunsOne() {
		android.app.Activity main = AppDriver.startAppAtHome();
		// The tooltip flag is cleared first, so the assertion after the tap shows that running the
		// trigger set it.
		SSHomeHistoricManager.getInstance().setNeedTooltip(false);
		Fragment screen = openDebugSection(main, "Triggers");
		assertTrue(String.valueOf(screen), screen instanceof MTDebugTriggerFragment);
		ListView list = (ListView) screen.getView().findViewById(R.id.list);
		List<String> rows = rowTexts(list);
		// Each row's text is the trigger's name, here the home historic trigger with a 7-day
		// range.
		int row = rows.indexOf("HomeHistoricTrigger_7");
		assertTrue(rows.toString(), row >= 0);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		assertTrue(SSHomeHistoricManager.getInstance().isNeedTooltip());
		// Running the trigger sets the historic data to a 7-day range.
		assertEquals(7, SSHomeHistoricManager.getInstance().getmHistoricData().getDateRange());
	}

	/**
	 * The app's debug features: the meal reminder is set to go off a second from now, and the
	 * modal screen previews a tip from the server and the dialogs.
	 */
	@Test
	public void appDebugFeaturesFireAMealReminderAndPreviewTipsAndDialogs() throws PendingIntent.CanceledException {
		server = AppDriver.startServer();
		android.app.Activity main = AppDriver.startAppAtHome();
		// the tips come with the sign-in at start
		AppDriver.waitUntil(() -> !server.getRequests("/api/v1/tips").isEmpty());
		AppDriver.settle();
		Fragment screen = openDebugSection(main, MTValues.getAppName() + " Debug Features");
		assertTrue(String.valueOf(screen), screen instanceof SSDebugFragment);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		// A snapshot of the alarms is taken before the tap; removeAll then leaves only the alarms
		// the tap added.
		List<ShadowAlarmManager.ScheduledAlarm> before = alarms.getScheduledAlarms();
		long now = System.currentTimeMillis();
		screen.getView().findViewById(org.renbenex.sugarsense.R.id.btn_debug_carbs_reminder).performClick();
		assertEquals("Carb reminder triggered!", ShadowToast.getTextOfLatestToast());
		List<ShadowAlarmManager.ScheduledAlarm> after = alarms.getScheduledAlarms();
		after.removeAll(before);
		assertEquals(1, after.size());
		long in = after.get(0).getTriggerAtMs() - now;
		// The margin of up to 5000 ms allows for time between reading now and scheduling the alarm
		// about a second later.
		assertTrue("goes off in " + in + " ms", in > 0 && in < 5000);
		// the alarm goes off: the meal reminder is posted
		after.get(0).operation.send();
		AppDriver.settle();
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> posted = new ArrayList<String>();
		// Titles of all posted notifications are collected, so other notifications do not hide the
		// meal reminder.
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			posted.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
		}
		assertTrue(posted.toString(), posted.contains(main.getString(org.renbenex.sugarsense.R.string.Reminder_Carb_Reminders)));

		screen.getView().findViewById(org.renbenex.sugarsense.R.id.btn_modal_popups).performClick();
		AppDriver.settle();
		Fragment modal = AppDriver.shownScreen(main);
		assertTrue(String.valueOf(modal), modal instanceof SSModalDebugFragment);
		modal.getView().findViewById(org.renbenex.sugarsense.R.id.tip_high_modal).performClick();
		// The tip dialog appears asynchronously, so the test polls until a dialog is showing.
		AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(texts(tip.getWindow().getDecorView()), texts(tip.getWindow().getDecorView())
				.startsWith("Your blood sugar is high "));
		// Dismissing the tip lets the next check confirm that the rate button opened a different
		// dialog.
		tip.dismiss();
		modal.getView().findViewById(org.renbenex.sugarsense.R.id.rate_us_modal).performClick();
		AppDriver.settle();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate != tip && rate.isShowing());
		assertTrue(texts(rate.getWindow().getDecorView()), texts(rate.getWindow().getDecorView())
				.startsWith(main.getString(R.string.mt_rate_app_title)));
	}
}
