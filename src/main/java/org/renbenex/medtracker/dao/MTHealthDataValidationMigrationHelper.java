package org.renbenex.medtracker.dao;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * Removes records whose value an older version let through but that no screen or analytics
 * event can use: numbers that are negative or not finite, and blood glucose readings that are
 * not above zero or cannot be read. Such records are deleted (and the deletion synced). Finding
 * none changes nothing, so this may run on every launch.
 */
public class MTHealthDataValidationMigrationHelper {

    static final List<String> NUMERIC_FIELDS = Arrays.asList("Weight", "A1c", "Estimated A1c",
            "Total Steps", "Total Distance", "Active Seconds", "Floors");

    public static void healthDataValidationMigration() {
        for (MTHealthData record : DBQuery.queryAll(NUMERIC_FIELDS, (Date) null, (Date) null)) {
            float value = record.getValueAsFloat();
            boolean isNumber = record.getValue() instanceof Float;
            if (!isNumber || Float.isNaN(value) || Float.isInfinite(value) || value < 0) {
                record.deleteInBackground();
            }
        }
        for (MTHealthData record : DBQuery.queryAll(MTBloodGlucoseData.FIELD_ID, (Date) null, (Date) null)) {
            try {
                float value = new MTBloodGlucoseData(record).getGlucoseValue();
                if (Float.isNaN(value) || Float.isInfinite(value) || value <= 0) {
                    record.deleteInBackground();
                }
            } catch (JSONException e) {
                record.deleteInBackground();
            }
        }
    }
}
