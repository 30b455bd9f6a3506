/*
 * Shows a two-button survey banner built from a two-question survey prompt. setSurveyPrompt reads
 * the title, centre text, button labels and button actions from the prompt and passes them through
 * setData to init, which writes them into the popup layout's views and wires the click listeners.
 * A click on either button hides the banner from the top and then runs that button's action from
 * the prompt. display reports an analytics event carrying the stored prompt's survey id, so
 * setSurveyPrompt with a two-question prompt must run before display.
 */
package org.renbenex.medtracker.view.survey;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.survey.MTSurveyPrompt;
import org.renbenex.medtracker.survey.MTSurveyTwoQuestionPrompt;
import org.renbenex.medtracker.view.MTBannerLayout;

@Instrumented
public class MTSurveyTwoQuestionPromptView extends MTSurveyPromptView {

    String title;
    String question;
    String leftButtonText;
    String rightButtonText;
    Button leftButton;
    Button rightButton;
    TextView mSurveyTitle;
    TextView mSurveyQuestion;

    MTSurveyTwoQuestionPrompt surveyPrompt;

    View.OnClickListener leftButtonListener;
    View.OnClickListener rightButtonListener;

    public MTSurveyTwoQuestionPromptView(Context context) {
        super(context, R.layout.simple_two_choices_layout, 180);
    }

    /**
     * Stores the texts and listeners in fields and then applies them all through init. Calling it
     * again rewrites the same views with the new values.
     */
    public void setData(String title, String question, String leftButtonText, String rightButtonText,
            View.OnClickListener leftButtonListener, View.OnClickListener rightButtonListener) {
        this.title = title;
        this.question = question;
        this.leftButtonText = leftButtonText;
        this.rightButtonText = rightButtonText;
        this.leftButtonListener = leftButtonListener;
        this.rightButtonListener = rightButtonListener;
        init();
    }

    private void init() {
        // mPopupLayout comes from the parent view. Each lookup is null-checked before its text is
        // set, so a layout without one of these ids leaves that piece blank instead of throwing.
        this.mSurveyTitle = (TextView) this.mPopupLayout.findViewById(R.id.survey_title);
        if (this.mSurveyTitle != null) {
            MTDebug.log("Setting SurveyTitle " + title);
            this.mSurveyTitle.setText(title);
        }
        this.mSurveyQuestion = (TextView) this.mPopupLayout.findViewById(R.id.survey_question);
        if (this.mSurveyQuestion != null) {
            this.mSurveyQuestion.setText(question);
        }
        this.leftButton = (Button) this.mPopupLayout.findViewById(R.id.survey_twochoices_leftbtn);
        if (this.leftButton != null) {
            this.leftButton.setText(leftButtonText);
        }
        this.rightButton = (Button) this.mPopupLayout.findViewById(R.id.survey_twochoices_rightbtn);
        if (this.rightButton != null) {
            this.rightButton.setText(rightButtonText);
        }
        // Listeners are wired last, after all four views have been looked up and given their text.
        ViewInstrumentation.setOnClickListener(leftButton, leftButtonListener);
        ViewInstrumentation.setOnClickListener(rightButton, rightButtonListener);
    }

    @Override
    public void setSurveyPrompt(MTSurveyPrompt aSurveyPrompt) {
        // The parent stores the prompt first. A prompt of any other type is accepted there, but it
        // leaves this view's texts, listeners and surveyPrompt field unchanged.
        super.setSurveyPrompt(aSurveyPrompt);
        if (aSurveyPrompt instanceof MTSurveyTwoQuestionPrompt) {
            this.surveyPrompt = (MTSurveyTwoQuestionPrompt) aSurveyPrompt;
            // A final copy is needed so the anonymous listeners below can capture it.
            final MTSurveyTwoQuestionPrompt twoQuestionSurvey = (MTSurveyTwoQuestionPrompt) aSurveyPrompt;
            String title = twoQuestionSurvey.getTopTitle();
            String question = twoQuestionSurvey.getCenterText();
            // The left label is named yes_text and the right one no_text, and they become the left
            // and right button texts in that order.
            String yes_text = twoQuestionSurvey.getLeftButtonText();
            String no_text = twoQuestionSurvey.getRightButtonText();
            View.OnClickListener leftButtonListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The banner is hidden first, and then the prompt's left action runs. The
                    // action is fetched from the prompt at click time, not when the listener is
                    // built.
                    MTSurveyTwoQuestionPromptView.this.hide(MTBannerLayout.BANNER_TYPE.FROM_TOP);
                    twoQuestionSurvey.getLeftButtonAction().onClick();
                }
            };
            View.OnClickListener rightButtonListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MTSurveyTwoQuestionPromptView.this.hide(MTBannerLayout.BANNER_TYPE.FROM_TOP);
                    twoQuestionSurvey.getRightButtonAction().onClick();
                }
            };
            this.setData(title, question, yes_text, no_text, leftButtonListener, rightButtonListener);
        }
    }

    @Override
    public void display(MTBannerLayout.BANNER_TYPE aBannerType) {
        super.display(aBannerType);
        List<Object> eventData = new ArrayList<Object>();
        // surveyPrompt is only set when setSurveyPrompt received a two-question prompt. The event
        // pairs the survey_banner_displayed action with that prompt's survey id.
        eventData.add(new GoogleAnalyticsEvent("survey_banner_displayed", this.surveyPrompt.getSurveyId()));
        MTInternalEventManager.getInstance().sendInternalEvent(
                MTInternalEventManager.EVENT_NAME.GA_SURVEY_TWO_QUESTION_PROMPT, eventData);
    }
}
