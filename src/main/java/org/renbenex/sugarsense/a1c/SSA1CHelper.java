/*
 * Estimates an A1C value from stored blood glucose records and turns it into display categories.
 * calculateA1C(int) loads the "Blood glucose" records from a window ending at the end of today and
 * hands them to calculateA1C(List, int). That method filters the records, checks that there is
 * enough data, averages the values and converts the mean with a linear formula. The result, or 0
 * when there is too little data, can be passed to getA1CDegree, whose A1CDegree then selects a
 * label, a risk label and a colored dot through three switch-based lookups. No state is held;
 * every method is static.
 */
package org.renbenex.sugarsense.a1c;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dialog.MTDialogViewBuilderFactory;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;

public class SSA1CHelper {


    /**
     * The query starts one millisecond before local midnight, days days ago, so a record at
     * exactly that midnight is included. It ends one millisecond before tomorrow's midnight,
     * covering all of today; with days = 30 that is the last 30 full days plus today.
     */
    public static float calculateA1C(int days) {

        Calendar startDate = MTDateUtil.getLocalMidnight(Calendar.getInstance());
        startDate.add(Calendar.DATE, -days);
        startDate.add(Calendar.MILLISECOND, -1);

        Calendar endDate = MTDateUtil.getLocalMidnight(Calendar.getInstance());
        endDate.add(Calendar.DATE, 1);
        endDate.add(Calendar.MILLISECOND, -1);

        List<MTHealthData> bgData = DBQuery.queryAll("Blood glucose", startDate.getTime(), endDate.getTime());

        return calculateA1C(bgData, days);

    }

    /**
     * Linear conversion of a mean glucose value: a mean of 154 gives (154 + 46.7) / 28.7 = 200.7 /
     * 28.7 ≈ 6.99.
     */
    private static float getA1CFromBgAvg(float bgAvg) {
        return ((bgAvg + 46.7f) / 28.7f);
    }

    /**
     * Returns 0 as a no-estimate result when fewer than two usable readings fall in the window or
     * when they span seven days or less; SSA1CManager.saveA1C stores nothing for a 0. The cutoff
     * is recomputed here from days, so older records in the list are ignored.
     */
    public static float calculateA1C(List<MTHealthData> values, int days) {

        if (values.size() < 2) return 0;//not enough data if < 2

        float glucoseAvg;

        // Same cutoff as the query's start; a reading is kept when its date is not before it.
        Calendar now = MTDateUtil.getLocalMidnight(Calendar.getInstance());
        now.add(Calendar.DATE, -days);
        now.add(Calendar.MILLISECOND, -1);

        // Starts at the cutoff, so the first kept reading replaces it. It then tracks the latest
        // date, and ties take the later record.
        Calendar lastMesuredDate = MTDateUtil.getLocalMidnight(Calendar.getInstance());
        lastMesuredDate.add(Calendar.DATE, -days);
        lastMesuredDate.add(Calendar.MILLISECOND, -1);

        // Starts at the current time and is lowered to the earliest kept reading; a reading dated
        // after now leaves it unchanged.
        Calendar firstMesuredDate = Calendar.getInstance();

        int readings = 0;
        float bgAvg = 0;

        List<MTBloodGlucoseData> mtBgDataList = new ArrayList<MTBloodGlucoseData>();
        MTBloodGlucoseData mtBloodGlucoseData;

        for (MTHealthData mtHealthData : values) {

            if (!mtHealthData.getDate().before(now.getTime())) {
                try {
                    // A record whose conversion throws JSONException is printed and skipped,
                    // adding to neither the count nor the sum.
                    mtBloodGlucoseData = new MTBloodGlucoseData(mtHealthData);

                    if (mtBloodGlucoseData.getDate().before(firstMesuredDate.getTime())) {
                        firstMesuredDate.setTime(mtBloodGlucoseData.getDate());
                    }

                    if (!mtBloodGlucoseData.getDate().before(lastMesuredDate.getTime())) {
                        lastMesuredDate.setTime(mtBloodGlucoseData.getDate());
                    }

                    readings++;
                    bgAvg += mtBloodGlucoseData.getGlucoseValue();
                    mtBgDataList.add(mtBloodGlucoseData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (readings < 2) return 0; //not enough data if < 2

        //datediff
        long diffInDays = MTDateUtil.getDifferenceInDays(firstMesuredDate, lastMesuredDate);

        //readings spanning a week or less are not enough
        if (diffInDays <= 7) return 0;

        // The list size equals readings, since both grow together, and is at least 2 here.
        // Example: 120, 150 and 192 sum to 462, a mean of 154, an estimate of about 6.99.
        glucoseAvg = bgAvg / mtBgDataList.size();

        return getA1CFromBgAvg(glucoseAvg);

    }

    /**
     * Bands in ascending order of A1C as assigned by getA1CDegree, from HYPO below 4 to
     * EXTREMELY_POOR at 12 and above.
     */
    public enum A1CDegree {
        HYPO, VERY_EXCELLENT, EXCELLENT, GOOD, FAIR, POOR, VERY_POOR, EXTREMELY_POOR;
    }

    /**
     * HYPO has no case here and falls to the default, giving an empty label.
     */
    public static String getA1cDegreeString(A1CDegree degree) {

        String degreeString;
        switch (degree) {
            case VERY_EXCELLENT:
                degreeString = MTValues.getString(R.string.A1CCalc_very_excellent);
                break;
            case EXCELLENT:
                degreeString = MTValues.getString(R.string.A1CCalc_excellent);
                break;
            case GOOD:
                degreeString = MTValues.getString(R.string.A1CCalc_good);
                break;
            case FAIR:
                degreeString = MTValues.getString(R.string.A1CCalc_fair);
                break;
            case POOR:
                degreeString = MTValues.getString(R.string.A1CCalc_poor);
                break;
            case VERY_POOR:
                degreeString = MTValues.getString(R.string.A1CCalc_very_poor);
                break;
            case EXTREMELY_POOR:
                degreeString = MTValues.getString(R.string.A1CCalc_extremely_poor);
                break;
            default:
                degreeString = "";
                break;
        }

        return degreeString;
    }

    /**
     * As with the degree label, HYPO yields an empty string.
     */
    public static String getA1cRiskString(A1CDegree degree) {

        String riskString;
        switch (degree) {
            case VERY_EXCELLENT:
                riskString = MTValues.getString(R.string.A1CCalc_very_low);
                break;
            case EXCELLENT:
                riskString = MTValues.getString(R.string.A1CCalc_low);
                break;
            case GOOD:
                riskString = MTValues.getString(R.string.A1CCalc_good);
                break;
            case FAIR:
                riskString = MTValues.getString(R.string.A1CCalc_medium);
                break;
            case POOR:
                riskString = MTValues.getString(R.string.A1CCalc_high);
                break;
            case VERY_POOR:
                riskString = MTValues.getString(R.string.A1CCalc_very_high);
                break;
            case EXTREMELY_POOR:
                riskString = MTValues.getString(R.string.A1CCalc_extremely_high);
                break;
            default:
                riskString = "";
                break;
        }

        return riskString;

    }

    /**
     * GOOD and better, and HYPO, show green, FAIR orange, and POOR and worse red; every constant
     * has a case, so the default is not reached.
     */
    public static MTDialogViewBuilderFactory.CustomColorDot getA1CColorDotRepresentation(A1CDegree degree) {

        MTDialogViewBuilderFactory.CustomColorDot dot;

        switch (degree) {
            case VERY_EXCELLENT:
                dot = MTDialogViewBuilderFactory.CustomColorDot.GREENDOT;
                break;
            case EXCELLENT:
                dot = MTDialogViewBuilderFactory.CustomColorDot.GREENDOT;
                break;
            case GOOD:
                dot = MTDialogViewBuilderFactory.CustomColorDot.GREENDOT;
                break;
            case FAIR:
                dot = MTDialogViewBuilderFactory.CustomColorDot.ORANGEDOT;
                break;
            case POOR:
                dot = MTDialogViewBuilderFactory.CustomColorDot.REDDOT;
                break;
            case VERY_POOR:
                dot = MTDialogViewBuilderFactory.CustomColorDot.REDDOT;
                break;
            case EXTREMELY_POOR:
                dot = MTDialogViewBuilderFactory.CustomColorDot.REDDOT;
                break;
            case HYPO:
                dot = MTDialogViewBuilderFactory.CustomColorDot.GREENDOT;
                break;
            default:
                dot = MTDialogViewBuilderFactory.CustomColorDot.GREENDOT;
                break;
        }

        return dot;
    }

    /**
     * Each lower bound is inclusive: 6.99 gives EXCELLENT, 7.0 gives GOOD and 12.0 gives
     * EXTREMELY_POOR. The 0 that calculateA1C returns for too little data lands in HYPO.
     */
    public static A1CDegree getA1CDegree(float a1cValue) {

        A1CDegree degree;

        if (a1cValue < 4) {
            degree = A1CDegree.HYPO;
        } else if (a1cValue < 6) {
            degree = A1CDegree.VERY_EXCELLENT;
        } else if (a1cValue < 7) {
            degree = A1CDegree.EXCELLENT;
        } else if (a1cValue < 8) {
            degree = A1CDegree.GOOD;
        } else if (a1cValue < 9) {
            degree = A1CDegree.FAIR;
        } else if (a1cValue < 10) {
            degree = A1CDegree.POOR;
        } else if (a1cValue < 12) {
            degree = A1CDegree.VERY_POOR;
        } else {
            degree = A1CDegree.EXTREMELY_POOR;
        }

        return degree;
    }

}
