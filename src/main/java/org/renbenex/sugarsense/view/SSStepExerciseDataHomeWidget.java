/*
 * Home progress widget that shows one day's total steps against 10,000, or total generic exercise
 * minutes against 20. The mode comes from the device-connected and step-counter preferences. init
 * sets up MTProgressDashboardWidget with the field name, goal, finish colour, unit display and the
 * empty and target texts for that mode. updateSteps runs init again, so a preference change takes
 * effect, then queries the database for the day and passes the total to updateProgressValue. A tap
 * opens the steps chart or generic exercise entry and logs an analytics event.
 */
package org.renbenex.sugarsense.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTGenericExerciseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTChart;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.dashboard.MTProgressDashboardWidget;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;

@Instrumented
public class SSStepExerciseDataHomeWidget extends MTProgressDashboardWidget {
    /**
     * Also read by SSDataAvgStepHomeWidget to pick its mode.
     */
    public enum EXERCISETYPE {
        STEPS, GENERIC
    }
    private Context mContext;
    private EXERCISETYPE mType;
    public SSStepExerciseDataHomeWidget(Context context) {
        super(context);

        mContext = context;
        init();
    }

    public SSStepExerciseDataHomeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        init();
    }

    private void init() {
        if (MTPreferenceUtil.getIsDeviceConnected() || MTPreferenceUtil.isStepCounterEnable())
            mType = EXERCISETYPE.STEPS;
        else {
            mType = EXERCISETYPE.GENERIC;
        }
        switch (mType) {
            case GENERIC:
                setFieldName("Generic Exercise");
                // This 20-minute goal must match the "20" written in getGenericTargetText.
                setGoalValue(20.0F);
                setCustFinishTextColor(MTValues.getColor(R.color.normal_green_color));
                setNeedUnit(true);
                setValueEmptyString(getGenericEmptyText());
                setTargetString(getGenericTargetText());
                break;
            case STEPS:
                setFieldName("Total Steps");
                // This 10,000-step goal must match the "10,000" written in getStepTargetText.
                setGoalValue(10000.0F);
                setCustFinishTextColor(MTValues.getColor(R.color.normal_green_color));
                setNeedUnit(false);
                setValueEmptyString(getStepEmptyText());
                setTargetString(getStepTargetText());
                break;
        }
    }

    private String getGenericEmptyText() {
        String result;
        // Below two uses the empty value shows a label word instead of a number: a count of 1
        // gives "Exercise", a count of 2 gives "0".
        if (MTPreferenceUtil.getUsageCount() < 2) {
            result = "Exercise";
        } else {
            result = "0";
        }
        return result;
    }

    private String getGenericTargetText() {
        // The minutes label is appended straight after 20, with no space added here.
        String goalTotal = "20" + MTValues.getString(R.string.Android_Category_min);
        int goalRes = R.string.GoalView_of_;
        // Early users see the Goal wording, later ones the "of" wording; both take goalTotal as
        // their format argument.
        if (MTPreferenceUtil.getUsageCount() < 2) {
            goalRes = R.string.GoalView_Goal_;
        }
        String goalStr = MTValues.getString(goalRes, goalTotal);
        return goalStr;
    }

    private String getStepEmptyText() {
        String result;
        if (MTPreferenceUtil.getUsageCount() < 2) {
            result = MTValues.getString(R.string.GoalView_Steps);
        } else {
            result = "0";
        }
        return result;
    }

    private String getStepTargetText() {
        // The grouping separator is fixed in the string, not taken from the locale.
        String goalTotal = "10,000";
        int goalRes = R.string.GoalView_of_;
        if (MTPreferenceUtil.getUsageCount() < 2) {
            goalRes = R.string.GoalView_Goal_;
        }
        String goalStr = MTValues.getString(goalRes, goalTotal);
        return goalStr;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {


            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the preferences at tap time rather than mType, so the target follows
                    // the current setting even before the next updateSteps.
                    if (MTPreferenceUtil.getIsDeviceConnected() || MTPreferenceUtil.isStepCounterEnable())
                        SSNavigation.openProgressActivity(MTApp.getCurrentActivity(), MTChart.ChartTabType.STEPS_GLUCOSE.ordinal());
                    else
                        MTNavigation.editHealthData((Activity) getContext(), "Generic Exercise");

                    List<Object> eventData = new ArrayList<>();
                    eventData.add(new GoogleAnalyticsEvent("ssHomescreenTap", "Module", "Exercise"));
                    // Sent on every tap, whichever screen opened.
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SS_HOME_SCREEN_EXERCISE, eventData);
                }
            };
            ViewInstrumentation.setOnClickListener(this, clickListener);
        }
    }

    /**
     * Must be called to show data; nothing in construction or attach loads a value.
     */
    public void updateSteps(Date date) {
        init();
        float value = 0;


        switch (mType) {
            case GENERIC:
                // The window runs from local midnight of the given day to one millisecond before
                // the next midnight. A time of 14:30 gives 00:00:00.000 to 23:59:59.999 of that
                // day.
                Date startDay = MTDateUtil.getLocalMidnight(date).getTime();
                Calendar endDay = MTDateUtil.getLocalMidnight(startDay);

                endDay.add(Calendar.DATE, 1);
                endDay.add(Calendar.MILLISECOND, -1);

                List<MTHealthData> datas = DBQuery.queryAll("Generic Exercise", startDay, endDay.getTime());
                // An entry that fails JSON parsing is skipped with a stack trace while the rest
                // are still summed; no entries leave the total at 0.
                if (datas.size() > 0)
                    for (MTHealthData data : datas) {
                        try {
                            MTGenericExerciseData exerciseData = new MTGenericExerciseData(data);
                            value += exerciseData.getExerciseDuration();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                updateProgressValue(value);
                break;
            case STEPS:
                MTHealthData healthData = DBQuery.queryStepsForHomeWidget(date);
                if (healthData != null) {
                    updateProgressValue(healthData.getValueAsFloat());
                } else {
                    // Passes -1 instead of 0 when the day has no step record, so a missing record
                    // stays distinguishable from a recorded zero.
                    updateProgressValue(-1.0F);
                }
                break;
        }

    }
}
