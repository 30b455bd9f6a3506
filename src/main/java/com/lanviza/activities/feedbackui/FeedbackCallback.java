package com.lanviza.activities.feedbackui;

import android.view.View;

/**
 * What the feedback form's owner does when the user acts on it. The owner reads the text and
 * the screenshot from the form.
 */
public interface FeedbackCallback {

    /** The screenshot thumbnail or its hint was tapped, to edit the screenshot. */
    void onScreenshotClicked(View view);

    /** Send was tapped. */
    void onSendClicked();

    /** Cancel was tapped. */
    void onCancelClicked();
}
