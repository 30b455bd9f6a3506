package org.renbenex.medtracker.survey;

import android.content.Context;

import org.renbenex.medtracker.MTApp;

/**
 * The banner that invites the user to a survey. Once dismissed it stays dismissed.
 */
public class MTSurveyPrompt {
	private static final String PREFERENCE_FILE = "mt_survey";

	private final String surveyId;

	public MTSurveyPrompt(String surveyId) {
		this.surveyId = surveyId;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public void markDismissed() {
		MTApp.getContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).edit()
				.putBoolean("dismissed_" + surveyId, true).apply();
	}
}
