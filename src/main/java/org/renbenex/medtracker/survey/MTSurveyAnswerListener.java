package org.renbenex.medtracker.survey;

/**
 * Told the position of a survey question once it has been answered.
 */
public interface MTSurveyAnswerListener {
	public void onQuestionAnswered(int questionPosition);
}
