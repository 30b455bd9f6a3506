/*
 * Shows the lowest and highest blood sugar between one day before a given date and that date, next
 * to the unit string from preferences. updateUI queries SSDAO on a background task and passes the
 * result to setMinMaxValues, which shows "-" for missing values. Both fields start as "-" in init.
 */
package org.renbenex.sugarsense.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.dao.SSDAO;

public class SSBloodSugarHomeStatsView extends MTRelativeLayout {

    private TextView mUnitsTV;

    @Override
    public int getLayoutResourceId() {
        return R.layout.merge_home_blood_sugar_stats_view;
    }

    public SSBloodSugarHomeStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SSBloodSugarHomeStatsView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mUnitsTV = (TextView) findViewById(R.id.tv_units);
        mMinValueTV = (TextView) findViewById(R.id.tv_blood_sugar_low);
        mMaxValueTV = (TextView) findViewById(R.id.tv_blood_sugar_high);
        mMinValueTV.setText("-");
        mMaxValueTV.setText("-");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (isInEditMode()) {
            return;
        }

    }

    public void updateUI(final Date date) {
        mUnitsTV.setText(MTPreferenceUtil.getBloodSugarUnits());
        Calendar cal_the_day_before = Calendar.getInstance();
        cal_the_day_before.setTime(date);
        // Moving back one calendar day keeps the clock time, so the query window starts at the
        // same time on the previous day and ends at date.
        cal_the_day_before.add(Calendar.DATE, -1);
        final Date the_day_before = cal_the_day_before.getTime();
        new MHAsyncTask<SSDAO.SSMinMaxAvgDev>() {

            @Override
            public SSDAO.SSMinMaxAvgDev doInBackground() {
                return SSDAO.getBloodSugarNumbersForDateRange(the_day_before, date);
            }

            @Override
            public void onPostExecute(SSDAO.SSMinMaxAvgDev values) {
                // A null result becomes -1 for both values, which setMinMaxValues shows as "-".
                setMinMaxValues(values == null ? -1 : values.mMin, values == null ? -1 : values.mMax);
            }

        }.execute();

    }

    /**
     * Any negative value counts as no data: it is still converted, but its text is replaced by
     * "-". Zero is shown as a number.
     */
    public void setMinMaxValues(float mimimum, float maximum) {
        String minText = MTViewUtil.getViewForValue(mimimum, "Blood glucose").mValue;
        String maxText = MTViewUtil.getViewForValue(maximum, "Blood glucose").mValue;

        mMinValueTV.setText(mimimum < 0 ? "-" : minText);
        mMaxValueTV.setText(maximum < 0 ? "-" : maxText);
    }

    private TextView mMinValueTV;
    private TextView mMaxValueTV;

}
