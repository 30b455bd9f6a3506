package org.renbenex.medtracker.branding;

/**
 * A brand the app can wear: the URL that opens its app and its primary colour (used by
 * the brand buttons and texts).
 */
public class MTBrand {

    private final String mAppURL;
    private final int mPrimaryColor;

    public MTBrand(String appURL, int primaryColor) {
        mAppURL = appURL;
        mPrimaryColor = primaryColor;
    }

    public String getAppURL() {
        return mAppURL;
    }

    public int getPrimaryColor() {
        return mPrimaryColor;
    }
}
