package org.renbenex.medtracker.internationalization;

import org.renbenex.medtracker.util.MTValues;

/**
 * A fixed text, as stored and compared (the base string), with the text shown to the user (the
 * internationalized string): a string resource when one is given, the base string otherwise.
 * It equals another MTInternationalizedString or a String with the same base string.
 */
public class MTInternationalizedString {

    private final int mResourceId;
    private final String mBaseString;

    public MTInternationalizedString(int resourceId, String baseString) {
        mResourceId = resourceId;
        mBaseString = baseString;
    }

    public String getBaseString() {
        return mBaseString;
    }

    public String getInternationalizedString() {
        if (mResourceId != 0) {
            String text = MTValues.getString(mResourceId);
            if (text != null) {
                return text;
            }
        }
        return mBaseString;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof MTInternationalizedString) {
            return equalBase(((MTInternationalizedString) other).mBaseString);
        }
        if (other instanceof String) {
            return equalBase((String) other);
        }
        return false;
    }

    private boolean equalBase(String other) {
        return mBaseString == null ? other == null : mBaseString.equals(other);
    }

    @Override
    public int hashCode() {
        return mBaseString == null ? 0 : mBaseString.hashCode();
    }

    @Override
    public String toString() {
        return getInternationalizedString();
    }
}
