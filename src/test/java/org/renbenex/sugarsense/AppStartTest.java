package org.renbenex.sugarsense;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.sugarsense.activity.SSMainActivity;
import org.renbenex.sugarsense.activity.SSWelcomeActivity;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstStartOpensOnboarding() {
		Activity first = AppDriver.startApp();
		assertTrue(first.getClass().getName(), first instanceof SSWelcomeActivity);
	}

	@Test
	public void startAfterOnboardingOpensHome() {
		Activity first = AppDriver.startAppAtHome();
		assertTrue(first.getClass().getName(), first instanceof SSMainActivity);
	}
}
