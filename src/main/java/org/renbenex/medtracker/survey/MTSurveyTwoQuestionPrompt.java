/*
 * Holds the texts and callbacks of a two-button survey banner without acting on them; the survey
 * id goes to MTSurveyPrompt, so dismissal is remembered per survey.
 */
package org.renbenex.medtracker.survey;

/**
 * A survey banner with a title, a question and two answer buttons, each with its own action.
 */
public class MTSurveyTwoQuestionPrompt extends MTSurveyPrompt {

	/**
	 * Implemented by whoever builds the prompt, once for each button.
	 */
	public interface MTSurveyPromptAction {
		public void onClick();
	}

	private final String topTitle;
	private final String centerText;
	private final String leftButtonText;
	private final String rightButtonText;
	private final MTSurveyPromptAction leftButtonAction;
	private final MTSurveyPromptAction rightButtonAction;

	/**
	 * Each button's text is followed by its action, left pair before right. None is checked for
	 * null, and the fields are final, so changing a text needs a new prompt.
	 */
	public MTSurveyTwoQuestionPrompt(String surveyId, String topTitle, String centerText, String leftButtonText,
			MTSurveyPromptAction leftButtonAction, String rightButtonText, MTSurveyPromptAction rightButtonAction) {
		super(surveyId);
		this.topTitle = topTitle;
		this.centerText = centerText;
		this.leftButtonText = leftButtonText;
		this.leftButtonAction = leftButtonAction;
		this.rightButtonText = rightButtonText;
		this.rightButtonAction = rightButtonAction;
	}

	public String getTopTitle() {
		return topTitle;
	}

	public String getCenterText() {
		return centerText;
	}

	public String getLeftButtonText() {
		return leftButtonText;
	}

	public String getRightButtonText() {
		return rightButtonText;
	}

	public MTSurveyPromptAction getLeftButtonAction() {
		return leftButtonAction;
	}

	public MTSurveyPromptAction getRightButtonAction() {
		return rightButtonAction;
	}
}
