package org.renbenex.medtracker.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit when the text it would leave is a number outside [min, max]. Text that is not
 * a complete number yet (empty, ".") is let through so the user can keep typing.
 */
public class MTInputFilterMinMax implements InputFilter {

    private float mMin;
    private float mMax;

    public MTInputFilterMinMax(float min, float max) {
        mMin = min;
        mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length()).toString();

        if (result.length() == 0 || result.equals(".")) {
            return null;
        }

        try {
            float value = Float.parseFloat(result);
            if (value >= mMin && value <= mMax) {
                // null keeps the edit as typed
                return null;
            }
        } catch (NumberFormatException e) {
            // not a number: refused below
        }
        // an empty replacement drops the typed characters
        return "";
    }
}
