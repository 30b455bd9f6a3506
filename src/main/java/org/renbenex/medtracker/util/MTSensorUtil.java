package org.renbenex.medtracker.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Date;

import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * The phone's step counter. Once sensing has started, each day's steps are kept as that day's
 * "Total Steps" device record of this app.
 */
public class MTSensorUtil {

    static final String FIELD_ID = "Total Steps";
    static final String KEY_DAY_START = "mt_step_counter_day_start";
    static final String KEY_DAY_BASE = "mt_step_counter_day_base";
    static final String KEY_LAST_COUNT = "mt_step_counter_last_count";

    /** Steps between two writes of the day's record. */
    static final int STEPS_PER_SAVE = 20;

    private static StepListener sListener;
    /** The sensor service the listener is registered with: one per run of the app. */
    private static SensorManager sSensorManager;

    public static boolean isStepCounterSupported(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
    }

    /**
     * Starts listening to the step counter, once per run of the app. Does nothing on a phone
     * without one.
     */
    public static synchronized void startStepSensoring(Context context) {
        SensorManager sensorManager = (SensorManager) context.getApplicationContext()
                .getSystemService(Context.SENSOR_SERVICE);
        if ((sListener != null && sSensorManager == sensorManager) || !isStepCounterSupported(context)) {
            return;
        }
        sSensorManager = sensorManager;
        sListener = new StepListener();
        sensorManager.registerListener(sListener, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Turns the counter's total since boot into the steps of the current day: the total seen
     * when the day began is its base. A total lower than the last one means the phone restarted.
     */
    static float stepsToday(float total) {
        long today = MTDateUtil.getLocalMidnight(new Date()).getTimeInMillis();
        float last = MTPreferenceUtil.getFloatForKey(KEY_LAST_COUNT, -1);
        float base = MTPreferenceUtil.getFloatForKey(KEY_DAY_BASE, total);
        String dayStart = MTPreferenceUtil.getStringForKey(KEY_DAY_START, "");
        if (!dayStart.equals(String.valueOf(today))) {
            base = last >= 0 && last <= total ? last : total;
            MTPreferenceUtil.setStringForKey(String.valueOf(today), KEY_DAY_START);
        } else if (last >= 0 && total < last) {
            // restarted: the steps counted so far today stay, new ones add to them
            base = base - last;
        }
        MTPreferenceUtil.setFloatForKey(base, KEY_DAY_BASE);
        MTPreferenceUtil.setFloatForKey(total, KEY_LAST_COUNT);
        return Math.max(0, total - base);
    }

    /**
     * Writes the day's steps into today's step record of this app, made when there is none.
     */
    static void saveStepsToday(float steps) {
        Date now = new Date();
        MTHealthData record = null;
        for (MTHealthData data : DBQuery.queryAll(FIELD_ID, now)) {
            if (data.isDeviceData() && MTValues.getAppID().equals(data.getSourceId())) {
                record = data;
            }
        }
        if (record == null) {
            record = new MTHealthData(now, FIELD_ID, steps);
            record.setOrigin(MTHealthData.ORIGIN_DEVICE);
            record.setSourceId(MTValues.getAppID());
        } else if (record.getValueAsFloat() == steps) {
            return;
        }
        record.setValue(steps);
        record.setDateTime(now);
        record.saveInBackground();
    }

    private static class StepListener implements SensorEventListener {
        private float mLastSaved = -1;

        @Override
        public void onSensorChanged(SensorEvent event) {
            float steps = stepsToday(event.values[0]);
            if (mLastSaved < 0 || steps < mLastSaved || steps - mLastSaved >= STEPS_PER_SAVE) {
                mLastSaved = steps;
                saveStepsToday(steps);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
