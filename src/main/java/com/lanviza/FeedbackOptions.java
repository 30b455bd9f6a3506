package com.lanviza;

/**
 * How the feedback form is shown.
 */
public class FeedbackOptions {

    private final boolean mEmailVisible;

    /**
     * @param emailVisible whether the form asks for the user's email
     */
    public FeedbackOptions(boolean emailVisible) {
        mEmailVisible = emailVisible;
    }

    public boolean isEmailVisible() {
        return mEmailVisible;
    }
}
