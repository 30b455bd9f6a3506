/*
 * Profile form variant for on-boarding, which switches the titles, the listener registration and
 * the exit path.
 */
package org.renbenex.sugarsense.fragments;

public class SSProfileOnBoardingFragment extends SSProfileFragment {
	@Override
	protected boolean isOnBoarding() {
		return true;
	}

}
