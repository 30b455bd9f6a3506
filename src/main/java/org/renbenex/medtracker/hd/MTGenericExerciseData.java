package org.renbenex.medtracker.hd;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A "Generic Exercise" record; its value holds the duration in minutes and, for exercise entered
 * in the app, the intensity.
 */
public class MTGenericExerciseData extends MTHealthData {

    public static final String FIELD_ID = "Generic Exercise";

    public enum Intensity {
        LIGHT, MODERATE, VIGOROUS
    }

    public MTGenericExerciseData(Date date) {
        super(date, FIELD_ID, new JSONObject());
    }

    public MTGenericExerciseData(MTHealthData data) throws JSONException {
        super(data);
        // the day editor's number row stores the minutes alone
        if (mValue instanceof Float) {
            setExerciseDuration((Float) mValue);
        }
        requireJsonValue();
    }

    /**
     * Minutes of exercise.
     */
    public float getExerciseDuration() {
        return (float) jsonValue().optDouble("duration", 0);
    }

    public void setExerciseDuration(float minutes) {
        putJsonValue("duration", (double) minutes);
    }

    /**
     * Null removes the intensity.
     */
    public void setExerciseIntensity(Intensity intensity) {
        putJsonValue("intensity", intensity == null ? null : intensity.name().toLowerCase(Locale.US));
    }
}
