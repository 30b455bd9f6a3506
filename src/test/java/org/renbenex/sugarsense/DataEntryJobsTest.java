/*
 * Each test starts the app on its home screen, opens a data-entry screen by tapping an item in the
 * home SSFanButton, and fills it in through the static helpers. It then polls DBQuery or the
 * preferences until the saved record appears. Screens are opened with AppDriver.open from the
 * intents that Robolectric's shadows recorded. Where a later screen depends on an earlier one's
 * result, that result is handed back by hand with returnResult. Every helper that acts on a view
 * calls AppDriver.settle afterwards, so the work the action queued runs before the next step.
 */
package org.renbenex.sugarsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTGenericExerciseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTCalendarDayItem;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.view.dataentry.MTDataEntryMultiEntriesView;
import org.renbenex.medtracker.activity.data.MTDataEntryActivity;
import org.renbenex.sugarsense.activity.SSCarbGoalSetUpActivity;
import org.renbenex.sugarsense.activity.SSEstimateCarbEduActivity;
import org.renbenex.sugarsense.activity.SSTreatmentSetupActivity;
import org.renbenex.sugarsense.activity.data.SSAddExerciseActivity;
import org.renbenex.sugarsense.activity.data.SSBloodSugarEntryActivity;
import org.renbenex.sugarsense.activity.data.SSEstimateCarbsEntryActivity;
import org.renbenex.sugarsense.activity.data.SSNumericCarbsEntryActivity;
import org.renbenex.sugarsense.activity.data.SSTreatmentEntryActivity;
import org.renbenex.sugarsense.fragments.SSHomeFragment;
import org.renbenex.sugarsense.model.SSHomeDataCache;
import org.renbenex.sugarsense.model.SSHomeDataItem;
import org.renbenex.sugarsense.view.SSFanButton;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The data-entry jobs, each started from the home "+" fan the way a user opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataEntryJobsTest {

	@Test
	public void bloodSugarReadingIsSavedWithTypeAndTime() throws Exception {
		Activity home = AppDriver.startAppAtHome();
		// This note is saved before any entry so that the second entry below can show it is kept
		// unchanged.
		AppDriver.save(new MTHealthData(new Date(), "Note", "7:00 AM: walk"));
		Activity entry = AppDriver.open(tapFan(home, "Blood Sugar"));
		assertTrue(entry instanceof SSBloodSugarEntryActivity);

		type(entry, R.id.tv_value, "120");
		assertEquals("Your blood sugar is in range", text(entry, R.id.bg_feedback));
		AppDriver.click(entry, R.id.tv_blood_sugar_type);
		choose("After lunch");
		AppDriver.click(entry, R.id.tv_blood_sugar_time);
		setTime(8, 30);
		// readingsInHomeCache returns -1 until the week's data is cached, so waiting for 0 makes
		// sure the cache is loaded before the save; the wait for 1 after the save then shows the
		// new reading reached it.
		AppDriver.waitUntil(() -> readingsInHomeCache() == 0);
		tapText(entry, "Save");

		// Saving may finish off the calling step, so the row count is polled instead of being read
		// once.
		AppDriver.waitUntil(() -> DBQuery.queryAll("Blood glucose").size() == 1);
		MTBloodGlucoseData saved = new MTBloodGlucoseData(DBQuery.queryAll("Blood glucose").get(0));
		assertEquals(120f, saved.getGlucoseValue(), 0.01f);
		assertEquals("After lunch", saved.getGlucoseType());
		// The picker set 8:30, so the stored date must carry hour 8 and minute 30.
		Calendar time = Calendar.getInstance();
		time.setTime(saved.getDateTime());
		assertEquals(8, time.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, time.get(Calendar.MINUTE));
		AppDriver.waitUntil(() -> entry.isFinishing());
		AppDriver.waitUntil(() -> readingsInHomeCache() == 1);

		// the day's note is kept as it is, and a note typed then cleared adds nothing
		Activity second = AppDriver.open(tapFan(home, "Blood Sugar"));
		type(second, R.id.tv_value, "110");
		// A note typed and then emptied must leave the Note rows as they were: exactly one row,
		// with its original text.
		type(second, R.id.tv_blood_sugar_note, "snack");
		type(second, R.id.tv_blood_sugar_note, "");
		tapText(second, "Save");
		AppDriver.waitUntil(() -> second.isFinishing());
		AppDriver.waitUntil(() -> DBQuery.queryAll("Blood glucose").size() == 2);
		assertEquals(1, DBQuery.queryAll("Note").size());
		assertEquals("7:00 AM: walk", DBQuery.queryAll("Note").get(0).getValueAsStringValue());
	}

	@Test
	public void carbsNumericAddToTheMealOfTheirTypeAndSnacksAreNew() throws Exception {
		Activity home = AppDriver.startAppAtHome();
		// The preference is set after start-up but before the fan is tapped, because
		// logNumericCarbs requires the numeric entry screen to open.
		MTPreferenceUtil.setIsNumericCarb(true);
		logNumericCarbs(home, "Lunch", "30");
		// The second Lunch entry shows the running sum: 30 g already logged plus 15 g gives 45 g.
		Activity second = logNumericCarbs(home, "Lunch", "15");
		assertEquals("Lunch Total: 30g + 15g = 45 g", text(second, R.id.carbs_sum_detail));
		logNumericCarbs(home, "Snack", "10");
		logNumericCarbs(home, "Snack", "12");

		List<MTMealData> meals = meals();
		// Three rows are expected: the two Lunch entries merge into one row of 45 g, and each
		// Snack entry is a row of its own (10 g and 12 g).
		assertEquals(3, meals.size());
		float lunch = 0;
		List<Float> snacks = new ArrayList<Float>();
		for (MTMealData meal : meals) {
			// Any meal that is not Lunch is counted as a snack here.
			if (meal.getMealType() == MTMealData.MealType.LUNCH) {
				lunch = meal.getCarbsAsFloat();
			} else {
				snacks.add(meal.getCarbsAsFloat());
			}
		}
		assertEquals(45f, lunch, 0.01f);
		assertTrue(snacks.toString(), snacks.contains(10f) && snacks.contains(12f));
	}

	@Test
	public void carbsEstimateAfterTheEduScreenSaveTheChosenPlate() throws Exception {
		Activity home = AppDriver.startAppAtHome();
		// With numeric carbs off, the first Carbs tap opens the education screen instead of the
		// entry.
		MTPreferenceUtil.setIsNumericCarb(false);
		Intent eduIntent = tapFan(home, "Carbs");
		Activity edu = AppDriver.open(eduIntent);
		assertTrue(edu.getClass().getName(), edu instanceof SSEstimateCarbEduActivity);
		AppDriver.click(edu, R.id.btn_close);
		// Home starts the estimate entry only after it gets the education screen's result, so the
		// entry's intent is read only after that.
		returnResult(home, eduIntent, edu);
		Intent entryIntent = Shadows.shadowOf(home).getNextStartedActivity();
		Activity entry = AppDriver.open(entryIntent);
		assertTrue(entry.getClass().getName(), entry instanceof SSEstimateCarbsEntryActivity);

		AppDriver.click(entry, R.id.estimate_carb_type_container);
		choose("Dinner");
		AppDriver.click(entry, R.id.medium_plate);
		tapText(entry, "Add");
		// Add sets RESULT_OK right away, but the meal row may be written later, hence the poll
		// below.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(entry).getResultCode());

		AppDriver.waitUntil(() -> meals().size() == 1);
		assertEquals(MTMealData.MealType.DINNER, meals().get(0).getMealType());
		assertEquals(MTMealData.EstimateCarb.MEDIUM, meals().get(0).getEstimateCarb());
		// a second tap on Carbs goes straight to the entry
		assertTrue(AppDriver.open(tapFan(home, "Carbs")) instanceof SSEstimateCarbsEntryActivity);
	}

	@Test
	public void treatmentIsLoggedAfterSettingTreatmentsUp() throws Exception {
		Activity home = AppDriver.startAppAtHome();
		Activity setup = AppDriver.open(tapFan(home, "Treatments"));
		assertTrue(setup.getClass().getName(), setup instanceof SSTreatmentSetupActivity);
		AppDriver.click(setup, R.id.treatment_type_container);
		choose("Both");
		// Selecting a medication in the setup screen makes it a choice in the entry's medication
		// tab later on.
		tapText(setup, "Metformin");
		tapText(setup, "Next");
		Activity entry = AppDriver.open(Shadows.shadowOf(setup).getNextStartedActivity());
		assertTrue(entry.getClass().getName(), entry instanceof SSTreatmentEntryActivity);

		type(entry, R.id.tv_value, "6");
		AppDriver.click(entry, R.id.insulin_type_container);
		choose("Long-acting");
		AppDriver.click(entry, R.id.insulin_brand_container);
		choose("Lantus");
		AppDriver.click(entry, R.id.tab_meds);
		tapText(entry, "Metformin");
		tapText(entry, "Save");

		// One save must create both records, an Insulin row and a Metformin row.
		AppDriver.waitUntil(() -> DBQuery.queryAll("Insulin").size() == 1 && DBQuery.queryAll("Metformin").size() == 1);
		String insulin = DBQuery.queryAll("Insulin").get(0).getValue().toString();
		// The Insulin value is JSON text, so the dose, type and brand are checked as substrings,
		// for example "value":6.
		assertTrue(insulin, insulin.contains("\"value\":6") && insulin.contains("Long-acting") && insulin.contains("Lantus"));
		assertTrue(entry.isFinishing());
	}

	@Test
	public void exerciseMinutesAreLogged() throws Exception {
		Activity home = AppDriver.startAppAtHome();
		Activity entry = AppDriver.open(tapFan(home, "Exercise"));
		assertTrue(entry.getClass().getName(), entry instanceof SSAddExerciseActivity);
		type(entry, R.id.tv_value, "35");
		tapText(entry, "Save");
		// The exercise row is polled because the save can land after the tap returns.
		AppDriver.waitUntil(() -> DBQuery.queryAll("Generic Exercise").size() == 1);
		String value = String.valueOf(DBQuery.queryAll("Generic Exercise").get(0).getValue());
		assertTrue(value, value.contains("35"));
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(entry).getResultCode());
	}

	@Test
	public void loggedExerciseIsChangedThenDeletedInTheLogbookDay() throws Exception {
		Activity home = AppDriver.startAppAtHome();
		Activity entry = AppDriver.open(tapFan(home, "Exercise"));
		type(entry, R.id.tv_value, "35");
		tapText(entry, "Save");
		waitForHomeExercise(home, "35");

		// The row first shows the 35 minutes logged earlier; it is then set to 50.
		assertEquals("35", editTodaysExercise(home, "50"));
		AppDriver.waitUntil(() -> DBQuery.queryAll("Generic Exercise").get(0).getValueAsFloat() == 50f);
		// Still one row after the edit, so the edit updated the existing record instead of adding
		// a second one.
		assertEquals(1, DBQuery.queryAll("Generic Exercise").size());
		assertEquals(50f, new MTGenericExerciseData(DBQuery.queryAll("Generic Exercise").get(0)).getExerciseDuration(), 0.01f);
		waitForHomeExercise(home, "50");

		// Emptying the minutes deletes the record, and home then shows 0.
		assertEquals("50", editTodaysExercise(home, ""));
		AppDriver.waitUntil(() -> DBQuery.queryAll("Generic Exercise").isEmpty());
		waitForHomeExercise(home, "0");
	}

	@Test
	public void weightIsLoggedThroughTheGenericEditor() throws Exception {
		Activity home = AppDriver.startAppAtHome();
		MTPreferenceUtil.setStepCounterEnable(true);
		Activity editor = AppDriver.open(tapFan(home, "Weight"));
		assertTrue(editor.getClass().getName(), editor instanceof MTDataEntryActivity);
		// The weight input sits inside an editor row, so it is searched for in the whole window
		// tree by id.
		EditText weight = (EditText) find(editor.getWindow().getDecorView(), v -> v.getId() == R.id.data_entry_singleline_input_line);
		assertNotNull("no weight field", weight);
		weight.setText("72.5");
		tapText(editor, "Close");
		AppDriver.waitUntil(() -> DBQuery.queryAll("Weight").size() == 1);
		// typed in pounds, the unit shown; stored in kilograms
		assertEquals(32.885f, DBQuery.queryAll("Weight").get(0).getValueAsFloat(), 0.001f);
	}

	@Test
	public void allDataOfTheDayIsEditedInOneScreen() throws Exception {
		Activity home = AppDriver.startAppAtHome();
		Activity editor = AppDriver.open(tapFan(home, "All"));
		assertTrue(editor.getClass().getName(), editor instanceof MTDataEntryActivity);
		EditText reading = (EditText) find(editor.getWindow().getDecorView(), v -> v.getId() == R.id.data_entry_reading);
		assertNotNull("no blood sugar row", reading);
		reading.setText("95");
		// Settling lets the editor pick up the typed reading before Close saves and finishes.
		AppDriver.settle();
		tapText(editor, "Close");
		AppDriver.waitUntil(() -> DBQuery.queryAll("Blood glucose").size() == 1);
		assertEquals(95f, new MTBloodGlucoseData(DBQuery.queryAll("Blood glucose").get(0)).getGlucoseValue(), 0.01f);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
	}

	@Test
	public void legendIconGetsTheChosenField() throws Exception {
		Activity home = AppDriver.startAppAtHome();
		AppDriver.tapDrawerItem(home, home.getString(R.string.Menu_Logbook));
		AppDriver.click(home, R.id.calendar_legend_btn);
		Activity legend = AppDriver.open(Shadows.shadowOf(home).getNextStartedActivity());
		ListView slots = (ListView) legend.findViewById(R.id.lv_icons);
		// The click targets slot position 3; the same index is then read back from the preferences
		// and from the adapter.
		slots.performItemClick(slots.getChildAt(3), 3, 0);
		Activity pick = AppDriver.open(Shadows.shadowOf(legend).getNextStartedActivity());
		tapText(pick, "Measurements");
		choose("Weight");
		assertEquals("Weight", MTPreferenceUtil.getCalendarIconProperty(3));
		assertTrue(pick.isFinishing());
		// A fresh row view is built from the adapter to show that the list's data now names the
		// chosen field.
		View row = slots.getAdapter().getView(3, null, slots);
		assertEquals("Weight", ((TextView) row.findViewById(R.id.listitem_name)).getText().toString());
	}

	@Test
	public void carbModeAndGoalAreSetFromSettings() throws Exception {
		Activity home = AppDriver.startAppAtHome();
		AppDriver.tapDrawerItem(home, home.getString(R.string.Menu_Settings));
		AppDriver.tapRow(home, R.id.setting_listview, "Health Profile");
		AppDriver.click(home, R.id.ll_carbs_tracking_container);
		AppDriver.click(home, R.id.easy_carb_container);
		assertFalse(MTPreferenceUtil.getIsNumericCarb());
		// Choosing the easy (estimate) mode hides the daily goal row, so numeric mode is chosen
		// again before the goal is opened.
		assertEquals(View.GONE, home.findViewById(R.id.daily_carb_goal_container).getVisibility());
		AppDriver.click(home, R.id.numeric_carb_container);
		assertTrue(MTPreferenceUtil.getIsNumericCarb());
		AppDriver.click(home, R.id.daily_carb_goal_container);
		Activity goal = AppDriver.open(Shadows.shadowOf(home).getNextStartedActivity());
		assertTrue(goal.getClass().getName(), goal instanceof SSCarbGoalSetUpActivity);
		// The goal screen opens on 150 g; emptying the field keeps 150 stored.
		assertEquals("150", text(goal, R.id.tv_value));
		type(goal, R.id.tv_value, "");
		assertEquals(150f, MTPreferenceUtil.getCarbGoalValue(), 0.01f);
		// The goal is stored as it is typed, with no Save tap: entering 120 changes the stored
		// value to 120.
		type(goal, R.id.tv_value, "120");
		assertEquals(120f, MTPreferenceUtil.getCarbGoalValue(), 0.01f);
	}

	// ---------------------------------------------------------------- helpers

	/** Logs grams for the meal type through the numeric carb entry the fan opens. */
	static Activity logNumericCarbs(Activity home, String mealType, String grams) {
		Activity entry = AppDriver.open(tapFan(home, "Carbs"));
		assertTrue(entry.getClass().getName(), entry instanceof SSNumericCarbsEntryActivity);
		AppDriver.click(entry, R.id.tv_carbs_type);
		choose(mealType);
		type(entry, R.id.tv_value, grams);
		tapText(entry, "Save");
		// Save sets RESULT_OK on the entry at once; settling then lets home process the outcome
		// before the next fan tap.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(entry).getResultCode());
		AppDriver.settle();
		return entry;
	}

	/**
	 * Opens today in the logbook calendar, types the minutes into the exercise row of the day
	 * editor, closes it and returns what the row showed before.
	 */
	static String editTodaysExercise(Activity home, String minutes) {
		AppDriver.tapDrawerItem(home, home.getString(R.string.Menu_Logbook));
		GridView days = (GridView) home.findViewById(R.id.calendar_grid);
		// The grid's cells are scanned from the first one until a cell's day is today; this relies
		// on today being in the shown month.
		int today = 0;
		while (!MTDateUtil.isToday(((MTCalendarDayItem) days.getAdapter().getItem(today)).day.getTime())) {
			today++;
		}
		// The click passes no view and uses the position as the id; only the position matters for
		// which day opens.
		days.performItemClick(null, today, today);
		Activity editor = AppDriver.open(Shadows.shadowOf(home).getNextStartedActivity());
		StickyListHeadersListView list = (StickyListHeadersListView) editor.findViewById(R.id.lv_data_entry);
		EditText field = null;
		// The sticky list builds rows only for visible positions, so each position is scrolled
		// into view and laid out. The loop stops at the first row that is exactly an
		// MTDataEntryMultiEntriesView with an input line, which is taken to be the exercise row.
		for (int i = 0; field == null && i < list.getCount(); i++) {
			list.setSelection(i);
			AppDriver.settle();
			View row = find(list, v -> v.getClass() == MTDataEntryMultiEntriesView.class);
			field = row == null ? null : (EditText) find(row, v -> v.getId() == R.id.data_entry_singleline_input_line);
		}
		assertNotNull("no exercise row", field);
		String shown = field.getText().toString();
		field.setText(minutes);
		// Scrolling back to the top and settling happens before Close, so the editor handles the
		// typed value while the row is still attached.
		list.setSelection(0);
		AppDriver.settle();
		tapText(editor, "Close");
		return shown;
	}

	/** Goes back home and waits until its exercise widget's animation ends on these minutes. */
	static void waitForHomeExercise(Activity home, String minutes) {
		AppDriver.tapDrawerItem(home, home.getString(R.string.Menu_Home));
		TextView value = (TextView) home.findViewById(R.id.hd_step).findViewById(R.id.tv_health_data_value);
		// Each poll advances the main looper by 500 ms, so the value's animation moves forward
		// between checks.
		AppDriver.waitUntil(() -> {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return minutes.contentEquals(value.getText());
		});
		// an animation toward another value would have left it by now
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The value must still read the expected minutes after three more seconds, so a passing
		// animation frame does not count.
		assertEquals(minutes, value.getText().toString());
	}

	/**
	 * Returns -1 when the seven-day range has not been cached yet, which keeps "not loaded" apart
	 * from "zero readings".
	 */
	static int readingsInHomeCache() {
		SSHomeDataItem week = SSHomeDataCache.getInstance().getData(SSHomeFragment.HOME_HISTORIC_RANGE.SEVEN_DAYS);
		return week == null ? -1 : SSHomeDataCache.getReadingNumbers(week);
	}

	/**
	 * MTMealData is rebuilt from each raw Meal row; a JSON parse failure becomes an
	 * AssertionError, so callers need not declare it.
	 */
	static List<MTMealData> meals() {
		List<MTMealData> meals = new ArrayList<MTMealData>();
		try {
			for (MTHealthData data : DBQuery.queryAll("Meal")) {
				meals.add(new MTMealData(data));
			}
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
		return meals;
	}

	/** Hands the result a finished screen set back to the screen that started it. */
	static void returnResult(Activity caller, Intent started, Activity finished) {
		// The finished screen must already be finishing, so its result code and intent are final
		// before they go to the caller.
		assertTrue(finished.isFinishing());
		Shadows.shadowOf(caller).receiveResult(started, Shadows.shadowOf(finished).getResultCode(),
				Shadows.shadowOf(finished).getResultIntent());
		AppDriver.settle();
	}

	/** Taps the shown text as a finger would: its list row, or the nearest view that takes clicks. */
	static void tapText(Activity activity, String label) {
		// Takes the first shown TextView whose text matches exactly, in depth-first order from the
		// window's decor view.
		View view = find(activity.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
				&& label.contentEquals(((TextView) v).getText()));
		assertNotNull("no " + label + " shown", view);
		// Walks up from the text to the root. The first ancestor that is a list row gets an item
		// click at its position, because list rows usually get their taps through the AdapterView.
		// Otherwise the first view with a click listener is clicked.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				AppDriver.settle();
				return;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				AppDriver.settle();
				return;
			}
		}
		// Reached when no ancestor is a list row or has a click listener.
		throw new AssertionError(label + " takes no tap");
	}

	/** Opens the home "+" fan, taps the item with the title and returns the intent it started. */
	static Intent tapFan(Activity home, String title) {
		// Uses the first SSFanButton in the window; the fan is opened first so that its item
		// labels exist to be found.
		SSFanButton fan = (SSFanButton) find(home.getWindow().getDecorView(), v -> v instanceof SSFanButton);
		assertNotNull("no fan button on " + home, fan);
		fan.open();
		View label = find(fan, v -> v instanceof TextView && title.contentEquals(((TextView) v).getText()));
		assertNotNull("no fan item " + title, label);
		((View) label.getParent()).performClick();
		AppDriver.settle();
		// Null here means the item started no activity, which the next assertion reports with the
		// item's title.
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		assertNotNull(title + " started nothing", intent);
		return intent;
	}

	/**
	 * A depth-first pre-order search that can return the root itself; it returns null when nothing
	 * matches.
	 */
	static View find(View root, Predicate<View> test) {
		if (test.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
		AppDriver.settle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks the item with the given label in the list dialog shown last. */
	static void choose(String label) {
		// Assumes the newest dialog is a showing AlertDialog with a list; any other dialog fails
		// the cast or the assertions.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		assertTrue(dialog.isShowing());
		ListView list = dialog.getListView();
		ListAdapter adapter = list.getAdapter();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is rebuilt from the adapter and read through android.R.id.text1, the text
			// view of the platform's simple list rows; labels must match exactly.
			TextView row = (TextView) adapter.getView(i, null, list).findViewById(android.R.id.text1);
			labels.add(row.getText().toString());
			if (label.equals(labels.get(i))) {
				list.performItemClick(row, i, adapter.getItemId(i));
				AppDriver.settle();
				return;
			}
		}
		// The message lists every label that was seen, which helps when a label's wording changes.
		throw new AssertionError(label + " not in " + labels);
	}

	static void setTime(int hour, int minute) {
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime only moves the picker; the positive button must be pressed for the dialog's
		// listener to receive 8:30 or any other time.
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
	}
}
