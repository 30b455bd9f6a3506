/*
 * Builds a vertical feedback screen entirely in code: a header on top, then a scroll view holding
 * an email field, a multi-line feedback field and, when a screenshot bitmap is passed in, a
 * checkbox, a thumbnail and a hint line. Clicks on the thumbnail or the hint go to the callback's
 * onScreenshotClicked, while the checkbox shows or hides both views and records the choice in
 * screenshotHidden. Callers read the entered text through the field getters and can swap the shown
 * image with setScreenshot, which needs a screenshot to have been supplied at construction.
 */
package com.lanviza.activities.feedbackui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;
import com.lanviza.FeedbackOptions;

@Instrumented
public class FeedbackForm extends LinearLayout {

    public static final String EMAIL_HINT = "Write your email";
    private final EditText emailField;
    public static final String EMAIL_DESCRIPTION = "your email";

    private static final String FEEDBACK_HINT = "Write your feedback";
    private final EditText feedbackField;
    public static final String FEEDBACK_DESCRIPTION = "feedback text";

    private static final String SCREENSHOT_CHECKBOX_TEXT = "Include screenshot";
    public static final String SCREENSHOT_DESCRIPTION = "screenshot_thumbnail";
    public static final String SCREENSHOT_CHECKBOX_DESCRIPTION = "Attach screenshot checkbox";
    private static final String SCREENSHOT_HINT_TEXT = "Click to edit screenshot";

    private ImageView screenshotView;
    private TextView screenshotHintView;
    private FeedbackHeader header;

    /**
     * Starts false to match the checkbox being checked at construction; it also stays false when
     * no screenshot was given, because only the checkbox changes it.
     */
    private boolean screenshotHidden = false;

    /**
     * Runs from the checkbox click listener after the click has flipped its state, so isChecked
     * reflects the new choice.
     */
    private void onScreenshotToggled(CheckBox checkBox) {
        if (checkBox.isChecked()) {
            showScreenshot();
            screenshotHidden = false;
        } else {
            hideScreenshot();
            screenshotHidden = true;
        }
    }

    public FeedbackForm(Context context, String userEmail, FeedbackOptions options, Bitmap screenshot, final FeedbackCallback callback) {
        super(context);

        this.setOrientation(LinearLayout.VERTICAL);

        header = new FeedbackHeader(context, callback);

        this.addView(header);

        LinearLayout innerLayout = new LinearLayout(context);
        innerLayout.setOrientation(LinearLayout.VERTICAL);

        this.emailField = new EditText(context);
        this.emailField.setContentDescription(EMAIL_DESCRIPTION);
        this.emailField.setHint(EMAIL_HINT);
        // Text class plus the email variation asks for an email-oriented keyboard.
        this.emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);

        // A null or empty email leaves the field blank with its hint showing.
        if (userEmail != null && !userEmail.isEmpty()) {
            this.emailField.setText(userEmail);
        }

        // GONE takes the field out of the layout entirely, but the field still exists and
        // getEmailField still returns it.
        if (!options.isEmailVisible()) {
            this.emailField.setVisibility(GONE);
        }

        LayoutParams emailParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        emailParams.setMargins(25, 25, 25, 25);

        innerLayout.addView(this.emailField, emailParams);

        this.feedbackField = new EditText(context);
        this.feedbackField.setContentDescription(FEEDBACK_DESCRIPTION);
        this.feedbackField.setHint(FEEDBACK_HINT);
        // Multi-line input with sentence capitalisation for free-form feedback.
        this.feedbackField.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        if ((userEmail == null || userEmail.isEmpty()) && options.isEmailVisible()) {
            // No user email given and the email field is shown: leave the focus on the email field,
            // otherwise focus the feedback field.
        } else {
            this.feedbackField.requestFocus();
        }

        LayoutParams feedbackParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        feedbackParams.setMargins(25, 25, 25, 25);

        innerLayout.addView(this.feedbackField, feedbackParams);


        // Without a screenshot, none of the checkbox, thumbnail or hint views are created, and
        // screenshotView and screenshotHintView stay null.
        if (screenshot != null) {
            final CheckBox screenshotCheckBox = new CheckBox(context);
            screenshotCheckBox.setText(SCREENSHOT_CHECKBOX_TEXT);
            screenshotCheckBox.setContentDescription(SCREENSHOT_CHECKBOX_DESCRIPTION);
            // Checked by default, so the screenshot stays shown unless the user unticks it.
            screenshotCheckBox.setChecked(true);
            screenshotCheckBox.setTextSize(11.0f);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onScreenshotToggled((CheckBox) v);
                }
            };
            ViewInstrumentation.setOnClickListener(screenshotCheckBox, onClickListener);

            LayoutParams screenShotCheckBoxParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            screenShotCheckBoxParams.setMargins(37, 0, 25, 12);

            innerLayout.addView(screenshotCheckBox, screenShotCheckBoxParams);


            this.screenshotView = new ImageView(context);
            this.screenshotView.setContentDescription(SCREENSHOT_DESCRIPTION);
            this.screenshotView.setImageBitmap(screenshot);
            this.screenshotView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // View.setBackground exists from API 16; on older devices the thumbnail gets no black
            // border.
            if (Build.VERSION.SDK_INT >= 16) {
                GradientDrawable mDrawable = new GradientDrawable();
                mDrawable.setShape(GradientDrawable.RECTANGLE);
                mDrawable.setStroke(2, Color.BLACK);

                this.screenshotView.setBackground(mDrawable);
            }

            View.OnClickListener screenshotViewClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the clicked view, so the callback receives the thumbnail here and the
                    // hint text view in the listener below.
                    callback.onScreenshotClicked(v);
                }
            };
            ViewInstrumentation.setOnClickListener(screenshotView, screenshotViewClickListener);

            // Square thumbnail: width and height both use the platform's thumbnail_height
            // dimension, and CENTER_CROP fills the square by cropping the screenshot.
            LayoutParams screenshotViewParams = new LayoutParams(context.getResources().getDimensionPixelSize(android.R.dimen.thumbnail_height), context.getResources().getDimensionPixelSize(android.R.dimen.thumbnail_height));
            screenshotViewParams.setMargins(25, 0, 25, 0);

            innerLayout.addView(screenshotView, screenshotViewParams);

            this.screenshotHintView = new TextView(context);
            this.screenshotHintView.setText(SCREENSHOT_HINT_TEXT);
            this.screenshotHintView.setTextColor(Color.rgb(137, 166, 155));
            this.screenshotHintView.setTextSize(11.0f);

            View.OnClickListener screenshotHintClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onScreenshotClicked(v);
                }
            };
            ViewInstrumentation.setOnClickListener(screenshotHintView, screenshotHintClickListener);

            LayoutParams screenHintTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            screenHintTextParams.setMargins(50, 25, 25, 25);

            innerLayout.addView(screenshotHintView, screenHintTextParams);
        }

        // Only the inner content scrolls; the header stays fixed above it.
        ScrollView scrollView = new ScrollView(context);

        scrollView.addView(innerLayout);

        this.addView(scrollView);
    }

    public EditText getEmailField() {
        return this.emailField;
    }


    public EditText getFeedbackField() {
        return this.feedbackField;
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    /**
     * Showing the form again always moves focus to the feedback field, whatever focus rule applied
     * at construction.
     */
    public void show() {
        this.setVisibility(VISIBLE);
        this.feedbackField.requestFocus();
    }

    /**
     * Needs a screenshot to have been passed to the constructor, because screenshotView is created
     * only then.
     */
    public void setScreenshot(Bitmap screenshot) {
        this.screenshotView.setImageBitmap(screenshot);
    }

    /**
     * Reached only through the checkbox, which is created together with both of these views.
     */
    private void hideScreenshot() {
        this.screenshotView.setVisibility(GONE);
        this.screenshotHintView.setVisibility(GONE);
    }

    private void showScreenshot() {
        this.screenshotView.setVisibility(VISIBLE);
        this.screenshotHintView.setVisibility(VISIBLE);
    }

    /**
     * Requests focus, then fakes a tap so the field reacts as if the user had touched it; the tap
     * arrives 200 ms later.
     */
    void focusFeedback() {
        this.feedbackField.requestFocus();
        simulateTap(this.feedbackField);
    }

    void focusEmail() {
        this.emailField.requestFocus();
        simulateTap(this.emailField);
    }

    // Sends a synthetic down/up touch pair to the field after a short delay
    private void simulateTap(final EditText editText) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the UI thread, and the events are dispatched on that same thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    // A down and an up at (0,0), the field's top-left corner in its own
                    // coordinates, with matching timestamps, make a zero-length tap.
                    MotionEvent downMotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_DOWN, 0, 0, 0);
                editText.dispatchTouchEvent(downMotionEvent);
                    MotionEvent upMotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, 0, 0, 0);
                editText.dispatchTouchEvent(upMotionEvent);
            }
        }, 200);
    }

    /**
     * True only after the user unticks the checkbox; false when no screenshot was offered at all.
     */
    public boolean isScreenshotHidden() {
        return screenshotHidden;
    }

    /**
     * Delegates to the header created in the constructor.
     */
    public void resetHeader() {
        header.reset();
    }
}
