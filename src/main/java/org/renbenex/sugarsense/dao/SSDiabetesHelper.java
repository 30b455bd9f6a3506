/*
 * Holds the twelve blood sugar reading times in three forms: the fixed English names used as
 * stored field ids, their localized display strings, and cached pairs of both. All three lists
 * keep the same order, so position i names the same reading time in each, running from before
 * breakfast to bedtime. The paired list is built once and shared, while the other two are rebuilt
 * on each call.
 */
package org.renbenex.sugarsense.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;

public class SSDiabetesHelper {
    /**
     * This lock guards the first build of mBloodSugarTypeNames, so two threads calling at once
     * cannot both create the list.
     */
    private static final Object bloodSugarTypeNamesMutex = new Object();
    /**
     * It stays null until the first getAllBloodSugarTypeNames call, then holds the same list for
     * the life of the process.
     */
    private static List<MTInternationalizedString> mBloodSugarTypeNames = null;

    public static List<String> getAllBloodSugarTypes() {
        // Arrays.asList gives a fixed-size list, so callers can read and replace items but adding
        // or removing throws UnsupportedOperationException.
        return Arrays.asList(
                "Before breakfast",
                "After breakfast",
                "Before lunch",
                "After lunch",
                "Before dinner",
                "After dinner",
                "Before snack",
                "After snack",
                "Before exercise",
                "After exercise",
                "Fasting",
                "Bedtime");
    }


    public static List<String> getAllLocalizedBloodSugarTypes() {
        // The strings come from MTValues at call time, so the result follows the current language,
        // and the order matches getAllBloodSugarTypes.
        return Arrays.asList(
                MTValues.getString(R.string.Reports_Before_breakfast),
                MTValues.getString(R.string.Reports_After_breakfast),
                MTValues.getString(R.string.Reports_Before_lunch),
                MTValues.getString(R.string.Reports_After_lunch),
                MTValues.getString(R.string.Reports_Before_dinner),
                MTValues.getString(R.string.Reports_After_dinner),
                MTValues.getString(R.string.Reports_Before_snack),
                MTValues.getString(R.string.Reports_After_snack),
                MTValues.getString(R.string.Reports_Before_exercise),
                MTValues.getString(R.string.Reports_After_exercise),
                MTValues.getString(R.string.Reports_Fasting),
                MTValues.getString(R.string.Reports_Bedtime));
    }

    public static List<MTInternationalizedString> getAllBloodSugarTypeNames() {
        synchronized (bloodSugarTypeNamesMutex) {
            // The null check sits inside the lock, so only the first caller fills the list.
            if(mBloodSugarTypeNames==null) {
                mBloodSugarTypeNames = new ArrayList<MTInternationalizedString>();
                // Each item pairs a string resource with the English name used as the stored field
                // id.
                mBloodSugarTypeNames.add(new MTInternationalizedString (R.string.Reports_Before_breakfast, "Before breakfast"));
                mBloodSugarTypeNames.add(new MTInternationalizedString (R.string.Reports_After_breakfast, "After breakfast"));
                mBloodSugarTypeNames.add(new MTInternationalizedString (R.string.Reports_Before_lunch, "Before lunch"));
                mBloodSugarTypeNames.add(new MTInternationalizedString (R.string.Reports_After_lunch, "After lunch"));
                mBloodSugarTypeNames.add(new MTInternationalizedString (R.string.Reports_Before_dinner, "Before dinner"));
                mBloodSugarTypeNames.add(new MTInternationalizedString (R.string.Reports_After_dinner, "After dinner"));
                mBloodSugarTypeNames.add(new MTInternationalizedString (R.string.Reports_Before_snack, "Before snack"));
                mBloodSugarTypeNames.add(new MTInternationalizedString (R.string.Reports_After_snack, "After snack"));
                mBloodSugarTypeNames.add(new MTInternationalizedString (R.string.Reports_Before_exercise, "Before exercise"));
                mBloodSugarTypeNames.add(new MTInternationalizedString (R.string.Reports_After_exercise, "After exercise"));
                mBloodSugarTypeNames.add(new MTInternationalizedString (R.string.Reports_Fasting, "Fasting"));
                mBloodSugarTypeNames.add(new MTInternationalizedString (R.string.Reports_Bedtime, "Bedtime"));
            }
        }

        // Every caller gets the same ArrayList, so a change one caller makes to it is seen by all
        // later callers.
        return mBloodSugarTypeNames;
    }

}
