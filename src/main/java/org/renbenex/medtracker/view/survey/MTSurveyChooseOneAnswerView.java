/*
 * One answer button for a single-choice survey question: it shows the answer text and, when
 * tapped, stores that text as the question's response and tells the listener which question was
 * answered.
 */
package org.renbenex.medtracker.view.survey;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.survey.MTSurvey;
import org.renbenex.medtracker.survey.MTSurveyAnswerListener;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

/**
 * Answer button used for those questions with one possible answer response.
 * 
 */
public class MTSurveyChooseOneAnswerView extends MTRelativeLayout {

	@Override
	public int getLayoutResourceId() {
		return R.layout.survey_choose_one_answer;
	}

	public MTSurveyChooseOneAnswerView(Context context) {
		super(context);
	}

	private String answer;
	private MTSurveyAnswerListener answerListener;

	/**
	 * Each call replaces the stored answer and listener and reinstalls the click handler, so the
	 * latest call wins; questionPosition is passed back unchanged.
	 */
	public void setAnswer(final String answerText,
                          final MTSurvey.MTSurveyQuestion question,
                          final int questionPosition,
                          final MTSurveyAnswerListener listener) {
		answer = answerText;
		answerListener = listener;
		Button btn = (Button) findViewById(R.id.choose_one_answer_button);
		btn.setText(answer);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				question.setResponse(answer);
				// The response is recorded even with no listener; only the notification is
				// skipped.
				if (answerListener != null) {
					MTDebug.log("Survey:  About to trigger answerListener ");
					answerListener.onQuestionAnswered(questionPosition);
				}
			}
		});
	}
}
