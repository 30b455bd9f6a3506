package org.renbenex.medtracker.dao;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTGenericExerciseData;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * One-time changes to stored records made by newer versions of the app.
 */
public class MTDataMigrationHelper {

    /**
     * Exercise durations used to be stored in seconds; they are stored in minutes now. Each
     * "Generic Exercise" record is converted once (the caller keeps the done flag).
     */
    public static void convertExerciseMinuteFromSecondsToMinute() {
        List<MTHealthData> records = DBQuery.queryAll(MTGenericExerciseData.FIELD_ID, (Date) null, (Date) null);
        for (MTHealthData record : records) {
            try {
                MTGenericExerciseData exercise = new MTGenericExerciseData(record);
                exercise.setExerciseDuration(exercise.getExerciseDuration() / 60f);
                exercise.saveInBackground();
            } catch (JSONException e) {
                MTDebug.log("Exercise record not converted: " + e.getMessage());
            }
        }
    }
}
