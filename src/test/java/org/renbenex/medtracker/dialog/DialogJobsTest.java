/*
 * Robolectric tests that reach two of the app's dialogs through the taps a user makes and check
 * what those dialogs show and how they close. saveReading stores backdated fasting glucose
 * readings and waits until each is stored. openSevenDayOverview walks from the home title through
 * the range list to the 7-day view. text reads a dialog's TextView by id. In the second test the
 * readings are saved before the overview opens, so the overview finds them when it loads.
 */
package org.renbenex.medtracker.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.sugarsense.AppDriver;
import org.renbenex.sugarsense.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Dialogs built by MTDialogManager, opened where the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {

	private static void saveReading(int daysAgo, float value) {
		Calendar cal = Calendar.getInstance();
		// Moves the date back by daysAgo days, so readings 1 to 4 days old all fall inside the
		// 7-day overview.
		cal.add(Calendar.DAY_OF_MONTH, -daysAgo);
		MTBloodGlucoseData bg = new MTBloodGlucoseData(cal.getTime());
		bg.setGlucoseType("Fasting");
		bg.setGlucoseValue(value);
		AppDriver.save(bg);
	}

	/** Opens the 7-day overview: the home title opens the range list, the second row is 7 days. */
	private static Activity openSevenDayOverview() {
		Activity main = AppDriver.startAppAtHome();
		AppDriver.click(main, R.id.title_container);
		ListView ranges = (ListView) main.findViewById(R.id.home_calendar_lv);
		// The row view is built fresh from the adapter at position 1 and clicked with id 1, so
		// this works even if the list has not been laid out.
		ranges.performItemClick(ranges.getAdapter().getView(1, null, ranges), 1, 1);
		AppDriver.settle();
		return main;
	}

	private static String text(AlertDialog dialog, int id) {
		TextView view = (TextView) dialog.findViewById(id);
		// Fails with the missing id in the message instead of a NullPointerException on the next
		// line.
		assertNotNull("no view " + id, view);
		return view.getText().toString();
	}

	/** The exercise entry's "learn more" opens the exercise-goal dialog; its Close button closes it. */
	@Test
	public void exerciseGoalDialogShowsItsHeaderTextAndCloseButton() {
		Activity main = AppDriver.startAppAtHome();
		AppDriver.tapFanItem(main, main.getString(R.string.Section_Exercise));
		// The fan tap only records the started intent; open builds that activity through the
		// manifest.
		Activity entry = AppDriver.open(AppDriver.nextStartedIntent());
		AppDriver.click(entry, R.id.learn_more_tv);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertEquals(entry.getString(R.string.InfoView_Exercise_Goal), text(dialog, R.id.dialog_title));
		assertNotNull(dialog.findViewById(R.id.dialog_icon));
		assertEquals(entry.getString(R.string.InfoView_The_CDC_recommends_150_minutes_of_exercise_per_week),
				text(dialog, R.id.dialog_content_text));
		ViewGroup buttons = (ViewGroup) dialog.findViewById(R.id.dialog_button_container);
		// The exercise-goal dialog has exactly one button, Close.
		assertEquals(1, buttons.getChildCount());
		TextView close = (TextView) buttons.getChildAt(0).findViewById(R.id.dialog_button);
		assertEquals(entry.getString(R.string.General_Close), close.getText().toString());

		close.performClick();
		// Lets the dismissal run before the dialog is checked as closed.
		AppDriver.settle();
		assertFalse(dialog.isShowing());
	}

	/**
	 * A second explanation asked for while one is open waits for it to close; the out-of-range
	 * one shows the low and high counts on their own lines.
	 */
	@Test
	public void aSecondExplanationWaitsForTheFirstToClose() {
		// The assertions below expect 100 to count as in range, 50 as low (one low) and 250 and
		// 300 as high (two high).
		saveReading(1, 100);
		saveReading(2, 50);
		saveReading(3, 250);
		saveReading(4, 300);
		Activity main = openSevenDayOverview();
		AppDriver.click(main, R.id.historic_normal_bg_view);
		AlertDialog inRange = ShadowAlertDialog.getLatestAlertDialog();
		AppDriver.click(main, R.id.historic_abnormal_bg_view);
		// The latest dialog is still the in-range one, so the second request did not open a dialog
		// while the first was showing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == inRange && inRange.isShowing());

		// Closing the first dialog is what lets the queued out-of-range dialog appear.
		inRange.findViewById(R.id.dialog_button).performClick();
		AppDriver.settle();
		AlertDialog outOfRange = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(outOfRange != inRange && outOfRange.isShowing());
		assertEquals(main.getString(R.string.Android_Category_BelowAbove_Range), text(outOfRange, R.id.dialog_title));
		// The trailing space keeps a count such as 10 from matching 1.
		assertTrue(text(outOfRange, R.id.dialog_low_entries).startsWith("1 "));
		assertTrue(text(outOfRange, R.id.dialog_high_entries).startsWith("2 "));
	}
}
