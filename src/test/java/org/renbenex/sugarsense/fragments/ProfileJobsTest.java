/*
 * Drives the profile, target range and first-run onboarding screens through AppDriver and checks
 * what each one stores. The profile tests open the form by module id, fill in the diabetes type
 * spinner, the birth date picker and the gender choice, tap Done, and then read the saved values
 * back through DBQuery. The range tests drag the seek bar's thumb or tap reset, and read
 * MTDiabetesManager once back has saved the range. The onboarding test runs the splash, the
 * welcome activity's pages and home against a StubServer. After each UI step the helpers call
 * settle or waitUntil, so the next read sees that step's result.
 */
package org.renbenex.sugarsense.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.diabetes.MTDiabetesManager;
import org.renbenex.medtracker.diabetes.MTDiabetesRange;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.stubserver.StubServer;
import org.renbenex.sugarsense.AppDriver;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.activity.SSMainActivity;
import org.renbenex.sugarsense.activity.SSWelcomeActivity;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The health profile, the target range and the first-run onboarding that holds both.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Builds one MotionEvent at a quarter of the view's width and the given y, with the same time
	 * for down and event and no meta state, and sends it straight to the view's touch handling.
	 * The event comes from a pool through obtain, so it is recycled once it has been dispatched.
	 */
	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 4f, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Waits until the profile form has loaded what is stored (its loading dialog is gone). */
	private static void waitForForm() {
		// The form counts as loaded when no dialog was ever shown or the latest one is hidden. The
		// settle then runs any UI work the load queued.
		AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		AppDriver.settle();
	}

	private static void pickType(Activity screen, String type) {
		Spinner spinner = (Spinner) screen.findViewById(R.id.diabete_spinner);
		// Every adapter item is compared with the label. If none matches, the selection stays as
		// it was without error. If several match, the last one is selected.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (type.equals(spinner.getAdapter().getItem(i))) {
				spinner.setSelection(i);
			}
		}
		AppDriver.settle();
	}

	/** Taps the birth date field and sets the date in the picker it opens. */
	private static Calendar pickBirthDate(Activity screen, int yearsAgo) {
		View field = screen.findViewById(R.id.birthday_spinner);
		// A down and an up near the top of the field, rather than performClick, so that the
		// field's touch handling is what opens the picker.
		touch(field, MotionEvent.ACTION_DOWN, 1);
		touch(field, MotionEvent.ACTION_UP, 1);
		AppDriver.settle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// A negative yearsAgo gives a future date, so -1 is one year from today. The Calendar is
		// returned so callers can compare the stored date at local midnight.
		Calendar dob = Calendar.getInstance();
		dob.add(Calendar.YEAR, -yearsAgo);
		picker.updateDate(dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		return dob;
	}

	private static void tapDone(Activity screen) {
		View done = screen.findViewById(R.id.btn_finish);
		// The check makes a disabled Done fail here, because the click below would not show on its
		// own that the button was off.
		assertTrue("Done is enabled", done.isEnabled());
		done.performClick();
	}

	private static void openProfile(SSMainActivity main) {
		MTNavigation.navigateWithModule(main, ModuleAPI.getInstance().getModuleForID("user_profile"), true);
		AppDriver.settle();
		// The message names the screen that was shown instead, if it is not the profile.
		assertTrue(String.valueOf(AppDriver.shownScreen(main)), AppDriver.shownScreen(main) instanceof SSProfileFragment);
		waitForForm();
	}

	@Test
	public void healthProfileSavesDiabetesTypeBirthDateAndGender() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		openProfile(main);
		// Done starts disabled while no field has been filled in.
		assertFalse("nothing chosen yet", main.findViewById(R.id.btn_finish).isEnabled());
		pickType(main, "Type 2");
		Calendar dob = pickBirthDate(main, 40);
		main.findViewById(R.id.male_selection).performClick();
		tapDone(main);
		// Saving and leaving finish asynchronously, so the stored values are read only once home
		// is shown.
		AppDriver.waitUntil(() -> AppDriver.shownScreen(main) instanceof SSHomeFragment);

		assertEquals("Type 2", DBQuery.getDiabetesTypeData().getValueAsStringValue());
		// Both dates are cut to local midnight, so any time-of-day difference between the picker
		// and the stored value is ignored.
		assertEquals(MTDateUtil.getLocalMidnight(dob.getTime()), MTDateUtil.getLocalMidnight(DBQuery.getBirthdayData().getValueAsDate()));
		// The gender is upper-cased so the case of the stored text does not matter.
		assertEquals("MALE", DBQuery.getGenderData().getValueAsStringValue().toUpperCase());

		// Reopening the form shows that the stored values are loaded back into the spinner and the
		// radio button.
		openProfile(main);
		assertEquals("Type 2", ((Spinner) main.findViewById(R.id.diabete_spinner)).getSelectedItem());
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.male_selection)).isChecked());
	}

	/** A birth date in the future is refused when picked; one under 13 years is refused at Done. */
	@Test
	public void futureOrUnder13BirthDateIsRefused() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		openProfile(main);
		pickType(main, "Type 1");
		// A yearsAgo of -1 picks a date one year ahead, which is refused with an alert as soon as
		// it is picked.
		pickBirthDate(main, -1);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.UserProfile_please_enter_a_valid_birthday), shadowOf(error).getMessage().toString());
		error.dismiss();
		assertFalse(main.findViewById(R.id.btn_finish).isEnabled());

		// Ten years ago gets past the picker's check but should fail the 13-year check that Done
		// applies.
		pickBirthDate(main, 10);
		tapDone(main);
		AppDriver.settle();
		error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(main.getString(R.string.General_You_must_be_at_least_13_years_old_to_continue), shadowOf(error).getMessage().toString());
		assertTrue(AppDriver.shownScreen(main) instanceof SSProfileFragment);
		// The form stays open and neither the birth date nor the type is stored.
		assertNull("nothing saved", DBQuery.getBirthdayData());
		assertNull(DBQuery.getDiabetesTypeData());
	}

	/** Drags the lower thumb from the bottom of the scale up to 70% of its height. */
	private static void dragLowThumbUp(View bar) {
		// The thumb is pressed on the last pixel row and moved to 0.7 of the height from the top.
		// For a 1000-pixel bar it goes down at 999 and moves to 700.
		touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() - 1);
		touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight() * 0.7f);
		touch(bar, MotionEvent.ACTION_UP, bar.getHeight() * 0.7f);
		AppDriver.settle();
	}

	@Test
	public void targetRangeIsSavedWhenLeavingTheScreen() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		SSNavigation.openBloodGluoseRange(main);
		AppDriver.settle();
		TextView target = (TextView) main.findViewById(R.id.target_default);
		// The range opens at its default, and the reset control is hidden.
		assertEquals("70mg/dL - 180mg/dL", target.getText().toString());
		assertEquals("Reset shows only for a custom range", View.GONE, main.findViewById(R.id.rest_to_default).getVisibility());

		dragLowThumbUp(main.findViewById(R.id.seekBar1));
		String shown = target.getText().toString();
		// The low bound is the text before the first "mg", so "95mg/dL - 180mg/dL" gives 95. Its
		// exact value depends on the bar's size, which is why it is only checked to lie between
		// the defaults.
		int low = Integer.parseInt(shown.substring(0, shown.indexOf("mg")));
		assertTrue(shown, low > 70 && low < 180 && shown.endsWith(" - 180mg/dL"));
		// The hypo label follows the new low bound.
		assertEquals("Below " + low + "mg/dL", ((TextView) main.findViewById(R.id.hypo_default)).getText().toString());

		// The range is saved only when the screen is left, here by back.
		main.onBackPressed();
		AppDriver.settle();
		MTDiabetesRange saved = MTDiabetesManager.getInstance().getUserBloodGlucoseRange();
		assertEquals(low, saved.getHypoThreadHold());
		assertEquals(180, saved.getHyperThreadHold());
	}

	/** Reset brings back the default range, which is then saved on leaving. */
	@Test
	public void resetRestoresTheDefaultRange() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		// Custom bounds are stored before the screen opens, so it opens with them and shows reset.
		MTDiabetesManager.getInstance().setCustomHypoThreadholdValue(90);
		MTDiabetesManager.getInstance().setCustomHyperThreadholdValue(160);
		SSNavigation.openBloodGluoseRange(main);
		AppDriver.settle();
		assertEquals("90mg/dL - 160mg/dL", ((TextView) main.findViewById(R.id.target_default)).getText().toString());
		AppDriver.click(main, R.id.rest_to_default);
		// Reset brings back 70 to 180 and hides itself.
		assertEquals("70mg/dL - 180mg/dL", ((TextView) main.findViewById(R.id.target_default)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.rest_to_default).getVisibility());
		// The default range still has to be saved by leaving the screen.
		main.onBackPressed();
		AppDriver.settle();
		MTDiabetesRange saved = MTDiabetesManager.getInstance().getUserBloodGlucoseRange();
		assertEquals(70, saved.getHypoThreadHold());
		assertEquals(180, saved.getHyperThreadHold());
	}

	/** A first run's "Get Started" on the login splash: onboarding's pages, then home as an anonymous user. */
	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void getStartedRunsOnboardingThroughItsPagesToHomeAsAnAnonymousUser() {
		// The server is started before the app so that the anonymous user it creates can be looked
		// up in the server's backend at the end.
		StubServer server = AppDriver.startServer();
		Activity splash = AppDriver.startApp();
		AppDriver.click(splash, R.id.splash_get_started_btn);
		// A one-element array lets the lambda keep the intent it captures.
		final Intent[] onboard = new Intent[1];
		// Polls until the splash starts its next activity, which is onboarding.
		AppDriver.waitUntil(() -> (onboard[0] = shadowOf(splash).getNextStartedActivity()) != null);
		// a copy, so the request the splash waits on stays as it was sent
		SSWelcomeActivity welcome = (SSWelcomeActivity) AppDriver.open(new Intent(onboard[0]));
		assertTrue(AppDriver.shownScreen(welcome) instanceof SSProfileOnBoardingFragment);
		assertEquals("About You", welcome.getTitle().toString());
		waitForForm();
		pickType(welcome, "Type 1");
		pickBirthDate(welcome, 30);
		welcome.findViewById(R.id.female_selection).performClick();
		tapDone(welcome);
		// On onboarding, Done moves on to range setup instead of going home, and the type is
		// already stored by then.
		AppDriver.waitUntil(() -> AppDriver.shownScreen(welcome) instanceof SSBloodGlucoseRangeSetupFragment);
		assertEquals("Type 1", DBQuery.getDiabetesTypeData().getValueAsStringValue());

		dragLowThumbUp(welcome.findViewById(R.id.seekBar1));
		String shown = ((TextView) welcome.findViewById(R.id.target_default)).getText().toString();
		int low = Integer.parseInt(shown.substring(0, shown.indexOf("mg")));
		AppDriver.click(welcome, R.id.btn_finish);
		// On this page the finish button ends the welcome activity, with RESULT_OK and the setup
		// marked complete.
		assertTrue("no step sensor here, so the range is the last page", welcome.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
		assertTrue(MTPreferenceUtil.isSetupComplete());
		assertEquals(low, MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHypoThreadHold());

		// Delivers the welcome activity's result to the splash under the original request intent,
		// then follows the activity the splash starts next.
		shadowOf(splash).receiveResult(onboard[0], shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
		Activity home = AppDriver.follow(splash);
		assertTrue(home.getClass().getName(), home instanceof SSMainActivity);
		assertTrue(AppDriver.shownScreen(home) instanceof SSHomeFragment);
		// The account is created asynchronously, so the test waits for a user id before checking
		// it.
		AppDriver.waitUntil(() -> MTAccountManager.getInstance().getUserId() != null);
		assertTrue(MTAccountManager.getInstance().getAccount().getUser().isAnonymous());
		assertEquals(Boolean.TRUE, server.getBackend().getUserById(MTAccountManager.getInstance().getUserId()).get("anonymous"));
		// Stops the server only after its backend has been checked.
		server.stop();
	}
}
