/*
 * Robolectric tests that drive the entry screens and check what each one accepts, refuses or
 * saves. Every test starts the app at home through AppDriver and opens a screen either from a fan
 * item or from an Intent built here. It then types or picks values with the helpers shared from
 * DataEntryJobsTest. Results are read from feedback texts, button visibility, toasts, the activity
 * result and the rows DBQuery returns. Database checks are made only after AppDriver.settle or
 * AppDriver.waitUntil. Preferences set earlier in a test (numeric carb mode, carb education shown,
 * treatment type) decide which entry screen a later tap opens.
 */
package org.renbenex.sugarsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renbenex.sugarsense.DataEntryJobsTest.choose;
import static org.renbenex.sugarsense.DataEntryJobsTest.find;
import static org.renbenex.sugarsense.DataEntryJobsTest.meals;
import static org.renbenex.sugarsense.DataEntryJobsTest.tapFan;
import static org.renbenex.sugarsense.DataEntryJobsTest.tapText;
import static org.renbenex.sugarsense.DataEntryJobsTest.text;
import static org.renbenex.sugarsense.DataEntryJobsTest.type;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.sugarsense.activity.data.SSEstimateCarbsEntryActivity;
import org.renbenex.sugarsense.activity.data.SSNumericCarbsEntryActivity;
import org.renbenex.sugarsense.activity.data.SSTreatmentEntryActivity;
import org.renbenex.sugarsense.util.SSMedicationListHelper;
import org.renbenex.sugarsense.util.SSPreferenceUtil;
import org.renbenex.sugarsense.view.treatment.SSDataEntryMedsView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The rules the entry screens apply to what is typed or chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class DataEntryRulesTest {

	/** Feedback follows the range; no text hides Save; a zero reading saves nothing. */
	@Test
	public void bloodSugarEntryJudgesAndRefusesValues() {
		Activity home = AppDriver.startAppAtHome();
		Activity entry = AppDriver.open(tapFan(home, "Blood Sugar"));
		// Save is found by its text anywhere under the decor view rather than by id, and the same
		// view is read again after each typed value.
		View save = find(entry.getWindow().getDecorView(), v -> v instanceof TextView && "Save".contentEquals(((TextView) v).getText()));
		// With nothing typed yet, Save starts invisible.
		assertEquals(View.INVISIBLE, save.getVisibility());
		type(entry, R.id.tv_value, "250");
		assertEquals("Your blood sugar is above range", text(entry, R.id.bg_feedback));
		assertEquals(View.VISIBLE, save.getVisibility());
		type(entry, R.id.tv_value, "50");
		assertEquals("Your blood sugar is below range", text(entry, R.id.bg_feedback));
		// 700 gets neither the above nor the below message: the feedback text is empty.
		type(entry, R.id.tv_value, "700");
		assertEquals("", text(entry, R.id.bg_feedback));
		// Clearing the field hides Save again, so an empty value can't be submitted.
		type(entry, R.id.tv_value, "");
		assertEquals(View.INVISIBLE, save.getVisibility());

		// Zero still leaves Save tappable, but the screen finishes with RESULT_CANCELED and writes
		// no Blood glucose row.
		type(entry, R.id.tv_value, "0");
		tapText(entry, "Save");
		AppDriver.waitUntil(entry::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(entry).getResultCode());
		// Settling first lets any pending save land before the table is counted, so the zero count
		// is meaningful.
		AppDriver.settle();
		assertEquals(0, DBQuery.queryAll("Blood glucose").size());
	}

	/** The day editor drops a reading outside 20..600 without saving it. */
	@Test
	public void dayEditorDropsAnOutOfRangeReading() {
		Activity home = AppDriver.startAppAtHome();
		Activity editor = AppDriver.open(tapFan(home, "All"));
		// The reading field is looked up by id across the whole editor window, because it sits
		// inside the editor's list.
		EditText reading = (EditText) find(editor.getWindow().getDecorView(), v -> v.getId() == R.id.data_entry_reading);
		// The text is set directly; 700 is above the 600 upper bound named in the test's
		// description.
		reading.setText("700");
		AppDriver.settle();
		// The editor is closed with the out-of-range value still in the field; it must finish and
		// leave the table empty.
		tapText(editor, "Close");
		AppDriver.settle();
		assertTrue(editor.isFinishing());
		assertEquals(0, DBQuery.queryAll("Blood glucose").size());
	}

	/**
	 * Setup is asked once; an insulin-only user gets the insulin entry alone, and more than 100
	 * units can't be typed.
	 */
	@Test
	public void insulinOnlySetupLeadsStraightToInsulinEntry() {
		Activity home = AppDriver.startAppAtHome();
		Activity setup = AppDriver.open(tapFan(home, "Treatments"));
		// Opening the treatment type picker and choosing Insulin stores the type in
		// SSPreferenceUtil immediately, before Next is tapped.
		AppDriver.click(setup, R.id.treatment_type_container);
		choose("Insulin");
		assertEquals("Insulin", SSPreferenceUtil.getTreatmentType());
		tapText(setup, "Next");

		// A second Treatments tap after setup opens SSTreatmentEntryActivity instead of setup; the
		// class name serves as the failure message.
		Activity entry = AppDriver.open(tapFan(home, "Treatments"));
		assertTrue(entry.getClass().getName(), entry instanceof SSTreatmentEntryActivity);
		// For an insulin-only user the tab strip is gone, so only the insulin entry is offered.
		assertEquals(View.GONE, entry.findViewById(R.id.tab_container).getVisibility());
		// 150 is over the 100-unit cap, and the field stays empty: the typed text is rejected
		// whole rather than clipped.
		type(entry, R.id.tv_value, "150");
		assertEquals("", text(entry, R.id.tv_value));
		type(entry, R.id.tv_value, "12");
		assertEquals("12", text(entry, R.id.tv_value));
		tapText(entry, "Save");
		// The test passes once exactly one Insulin row exists.
		AppDriver.waitUntil(() -> DBQuery.queryAll("Insulin").size() == 1);
	}

	/** A meds user can't go on from setup before checking a medication. */
	@Test
	public void medsSetupNeedsACheckedMedication() {
		Activity home = AppDriver.startAppAtHome();
		Activity setup = AppDriver.open(tapFan(home, "Treatments"));
		AppDriver.click(setup, R.id.treatment_type_container);
		choose("Meds");
		// Next is found by its text, and its visibility is read again after each tap.
		View next = find(setup.getWindow().getDecorView(), v -> v instanceof TextView && "Next".contentEquals(((TextView) v).getText()));
		assertEquals(View.INVISIBLE, next.getVisibility());
		// Each tap on Metformin toggles its check: checked shows Next, unchecked hides it again
		// and empties the selected list.
		tapText(setup, "Metformin");
		assertEquals(View.VISIBLE, next.getVisibility());
		tapText(setup, "Metformin");
		assertEquals(View.INVISIBLE, next.getVisibility());
		assertTrue(SSMedicationListHelper.getSelectedMeds().isEmpty());
	}

	/** In the day editor, None on the meds row deletes the medication logged there and resets the row. */
	@Test
	public void noneOnTheMedsRowDeletesTheMedication() {
		Activity home = AppDriver.startAppAtHome();
		Activity setup = AppDriver.open(tapFan(home, "Treatments"));
		AppDriver.click(setup, R.id.treatment_type_container);
		choose("Meds");
		// Setup is completed with Metformin checked, so the day editor offers a meds row.
		tapText(setup, "Metformin");
		tapText(setup, "Next");
		Activity editor = AppDriver.open(tapFan(home, "All"));
		StickyListHeadersListView list = (StickyListHeadersListView) editor.findViewById(R.id.lv_data_entry);
		// The meds row may lie outside the rows the list has inflated, so positions are selected
		// one by one until an SSDataEntryMedsView appears. If none does, meds stays null and the
		// click below throws.
		View meds = null;
		for (int i = 0; meds == null && i < list.getCount(); i++) {
			list.setSelection(i);
			AppDriver.settle();
			meds = find(list, v -> v instanceof SSDataEntryMedsView);
		}
		meds.findViewById(R.id.data_entry_type_container).performClick();
		choose("Metformin");
		// Choosing Metformin on the row logs exactly one Metformin record.
		AppDriver.waitUntil(() -> DBQuery.queryAll("Metformin").size() == 1);
		meds.findViewById(R.id.data_entry_type_container).performClick();
		choose("None");
		// Choosing None removes that record, and the row's label returns to the placeholder
		// "Meds".
		AppDriver.waitUntil(() -> DBQuery.queryAll("Metformin").isEmpty());
		assertEquals("Meds", ((TextView) meds.findViewById(R.id.data_entry_type_label)).getText().toString());
	}

	/**
	 * A snack is always added as a new meal, so a plate chosen before switching to Snack is
	 * dropped; a snack logged in grams has no plate to offer, and Add is refused until a plate is
	 * chosen.
	 */
	@Test
	public void estimateSnackIsNotSavedWithoutAPlate() {
		Activity home = AppDriver.startAppAtHome();
		// Numeric mode is switched on only to log a 20 g snack, so one meal already exists.
		// Estimate mode is then restored, and the carb education is marked as shown before the
		// carbs screen opens.
		MTPreferenceUtil.setIsNumericCarb(true);
		DataEntryJobsTest.logNumericCarbs(home, "Snack", "20");
		MTPreferenceUtil.setIsNumericCarb(false);
		SSPreferenceUtil.setCarbEduDisplayed(true);

		Activity entry = AppDriver.open(tapFan(home, "Carbs"));
		// The plate is picked before the type is switched to Snack, and switching to Snack drops
		// it.
		AppDriver.click(entry, R.id.medium_plate);
		AppDriver.click(entry, R.id.estimate_carb_type_container);
		choose("Snack");
		// Add with no plate raises the toast and keeps the screen open. After settling, only the
		// earlier numeric snack is stored.
		tapText(entry, "Add");
		assertEquals("Please select estimate carb amount!", ShadowToast.getTextOfLatestToast());
		assertFalse(entry.isFinishing());
		AppDriver.settle();
		assertEquals(1, meals().size());
		// Picking a plate again makes Add both enabled and clickable.
		AppDriver.click(entry, R.id.medium_plate);
		View add = find(entry.getWindow().getDecorView(), v -> v instanceof TextView && "Add".contentEquals(((TextView) v).getText()));
		assertTrue(add.isEnabled() && add.isClickable());
	}

	/** A carbs entry opened for another day saves its meal on that day, in both carb modes. */
	@Test
	public void carbsEntryForAnotherDaySavesOnThatDay() {
		Activity home = AppDriver.startAppAtHome();
		SSPreferenceUtil.setCarbEduDisplayed(true);
		// Yesterday's local midnight is passed to both screens as the "date" extra in
		// milliseconds.
		Calendar yesterday = MTDateUtil.getTodayMidnightInLocal();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		Activity estimate = AppDriver.open(new Intent(home, SSEstimateCarbsEntryActivity.class)
				.putExtra("date", yesterday.getTimeInMillis()).putExtra("title", "Carbs"));
		AppDriver.click(estimate, R.id.estimate_carb_type_container);
		choose("Dinner");
		AppDriver.click(estimate, R.id.medium_plate);
		tapText(estimate, "Add");
		Activity numeric = AppDriver.open(new Intent(home, SSNumericCarbsEntryActivity.class)
				.putExtra("date", yesterday.getTimeInMillis()).putExtra("title", "Carbs"));
		AppDriver.click(numeric, R.id.tv_carbs_type);
		choose("Lunch");
		type(numeric, R.id.tv_value, "30");
		tapText(numeric, "Save");

		// Each screen saves one meal, so the wait ends at two.
		AppDriver.waitUntil(() -> meals().size() == 2);
		for (MTMealData meal : meals()) {
			// Each meal's time, cut to its local midnight, must equal yesterday's midnight; the
			// meal type name is the failure message.
			assertEquals(meal.getMealType().getName(), yesterday.getTime(), MTDateUtil.getLocalMidnight(meal.getDateTime()).getTime());
		}
	}
}
