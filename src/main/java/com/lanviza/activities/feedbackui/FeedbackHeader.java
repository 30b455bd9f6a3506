/*
 * A horizontal bar for the feedback form, with Cancel at the left, the title in the middle and
 * Send at the right. Each button's tap is passed to the FeedbackCallback given at construction.
 * Send disables itself before it reports, and it stays disabled until the owner calls reset().
 */
package com.lanviza.activities.feedbackui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Top bar of the feedback form: Cancel, a title and Send. Send works once until
 * {@link #reset()}, so a report is not sent twice.
 */
public class FeedbackHeader extends LinearLayout {

    public static final String TITLE = "Feedback";
    public static final String SEND_TEXT = "Send";
    public static final String CANCEL_TEXT = "Cancel";

    private final Button sendButton;
    private final Button cancelButton;

    public FeedbackHeader(Context context, final FeedbackCallback callback) {
        super(context);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        this.cancelButton = new Button(context);
        this.cancelButton.setText(CANCEL_TEXT);
        // The content description matches the visible label, so screen readers announce the same
        // word the user sees.
        this.cancelButton.setContentDescription(CANCEL_TEXT);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancelClicked();
            }
        });
        this.addView(this.cancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setText(TITLE);
        title.setGravity(Gravity.CENTER);
        // A width of 0 with weight 1 gives the title all the width the two wrap-content buttons
        // leave, which pins Send to the right edge.
        this.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

        this.sendButton = new Button(context);
        this.sendButton.setText(SEND_TEXT);
        this.sendButton.setContentDescription(SEND_TEXT);
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling comes before the callback so that a second tap while the owner handles
                // the first is ignored, even if onSendClicked throws.
                sendButton.setEnabled(false);
                callback.onSendClicked();
            }
        });
        this.addView(this.sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Makes Send usable again.
     */
    public void reset() {
        this.sendButton.setEnabled(true);
    }
}
