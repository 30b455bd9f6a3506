package org.renbenex.medtracker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.Spinner;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTStepCounterOptionFragment;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.view.MTSwitch;
import org.renbenex.sugarsense.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * The phone's step counter: turned on in onboarding, counted into the day's "Total Steps" record.
 */
@RunWith(RobolectricTestRunner.class)
public class StepCounterJobsTest {

	/** Gives the phone a step counter sensor. */
	static Sensor addStepCounter() {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
		shadowOf(manager).addSensor(sensor);
		return sensor;
	}

	/** The counter reports its total since boot. */
	static void count(Sensor sensor, float totalSinceBoot) {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(manager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { totalSinceBoot }).build());
		AppDriver.settle();
	}

	static float stepsToday() {
		MTHealthData steps = DBQuery.queryStepsForHomeWidget(new Date());
		return steps == null ? -1 : steps.getValueAsFloat();
	}

	/** Starts the app on a first run and taps the login splash's "Get Started": the onboarding. */
	static Activity startOnboarding() {
		Activity splash = AppDriver.startApp();
		AppDriver.click(splash, R.id.splash_get_started_btn);
		return AppDriver.follow(splash);
	}

	/** Fills in the profile page (a diabetes type, an adult's birth date) and takes the default range. */
	public static void passProfileAndRange(Activity welcome) {
		// the stored profile loads first
		AppDriver.settle();
		AppDriver.settle();
		((Spinner) welcome.findViewById(R.id.diabete_spinner)).setSelection(1);
		AppDriver.settle();
		welcome.findViewById(R.id.birthday_spinner).dispatchTouchEvent(
				MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dob.updateDate(1980, 4, 17);
		dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		AppDriver.click(welcome, R.id.btn_finish);
		AppDriver.settle();
		AppDriver.click(welcome, R.id.btn_finish);
		AppDriver.settle();
	}

	static Object page(Activity welcome) {
		return ((FragmentActivity) welcome).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void onboardingStepCounterOptionTurnsSensingOn() {
		Sensor sensor = addStepCounter();
		Activity welcome = startOnboarding();
		passProfileAndRange(welcome);

		assertTrue(String.valueOf(page(welcome)), page(welcome) instanceof MTStepCounterOptionFragment);
		((MTSwitch) welcome.findViewById(R.id.step_counter_switch)).setChecked(true);
		AppDriver.click(welcome, R.id.btn_finish);
		assertTrue(MTPreferenceUtil.isStepCounterEnable());
		assertTrue(MTPreferenceUtil.isSetupComplete());
		assertTrue(welcome.isFinishing());

		count(sensor, 1000);
		count(sensor, 1250);
		assertEquals(250f, stepsToday(), 0.01);
	}

	/** A phone without a step counter is not offered the option: onboarding ends after the range page. */
	@Test
	public void withoutAStepCounterOnboardingEndsAfterTheRange() {
		Activity welcome = startOnboarding();
		passProfileAndRange(welcome);
		assertTrue(welcome.isFinishing());
		assertTrue(MTPreferenceUtil.isSetupComplete());
		assertFalse(MTPreferenceUtil.isStepCounterEnable());
	}

	/**
	 * Counting turned on goes on when the app starts again; a phone restart (the total since boot
	 * drops) keeps the steps counted so far, and the day keeps one record.
	 */
	@Test
	public void countingResumesOnAppStartAndSurvivesAPhoneRestart() {
		Sensor sensor = addStepCounter();
		MTPreferenceUtil.setStepCounterEnable(true);
		AppDriver.startAppAtHome();
		count(sensor, 5000);
		count(sensor, 5100);
		assertEquals(100f, stepsToday(), 0.01);
		count(sensor, 40);
		assertEquals(140f, stepsToday(), 0.01);
		count(sensor, 60);
		assertEquals(160f, stepsToday(), 0.01);
		assertEquals(1, DBQuery.queryAll("Total Steps", new Date()).size());
	}
}
