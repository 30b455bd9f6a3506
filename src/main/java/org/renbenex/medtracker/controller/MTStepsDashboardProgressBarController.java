package org.renbenex.medtracker.controller;

import android.app.Activity;
import android.content.Context;

import java.util.Date;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.navigation.MTNavigation;

/**
 * Feeds the steps progress bar: today's step count against the daily goal, and step entry on
 * tap.
 */
public class MTStepsDashboardProgressBarController {

    /** Daily step goal, the same 10,000 the home steps widget uses. */
    public static final float STEPS_GOAL = 10000f;

    public interface MTStepsDashboardProgressBarDataListener {
        void notifyDataChanged(float stepsValue, float stepsGoal);
    }

    private final Context mContext;
    private final MTStepsDashboardProgressBarDataListener mListener;

    public MTStepsDashboardProgressBarController(Context context, MTStepsDashboardProgressBarDataListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Reads today's steps off the UI thread and hands them with the goal to the listener; no
     * record counts as 0 steps.
     */
    public void updateHealthDataAndGoal() {
        new MHAsyncTask<MTHealthData>() {
            @Override
            public MTHealthData doInBackground() {
                return DBQuery.queryStepsForHomeWidget(new Date());
            }

            @Override
            public void onPostExecute(MTHealthData data) {
                float steps = data == null ? 0 : data.getValueAsFloat();
                mListener.notifyDataChanged(steps, STEPS_GOAL);
            }
        }.execute();
    }

    /**
     * Opens today's step entry.
     */
    public void onAddPressed() {
        if (mContext instanceof Activity) {
            MTNavigation.editHealthData((Activity) mContext, "Total Steps");
        }
    }
}
