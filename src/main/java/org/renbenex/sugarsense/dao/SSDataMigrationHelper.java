/*
 * Turns health entries stored under old field ids into the field ids and value shapes the app now
 * reads, with one static method per migration step. Each step queries entries by field id through
 * DBQuery, builds or edits an entry, copies across its date, time of day, saved flag and update
 * time, and hands it to saveInBackground. migrateBloodGlucoseData and migrateFasting change the
 * queried entries themselves. The A1c and note steps build fresh MTHealthData objects, and the
 * carb step builds an MTMealData from the old entry's JSON. migrateA1cAndNoteData and
 * migrateSpecialNoteData split the old notes at one shared cutoff instant: the first takes notes
 * before it, the second takes notes from it up to the time of the call.
 */
package org.renbenex.sugarsense.dao;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.sugarsense.util.SSNotificationHelperUtil;

public class SSDataMigrationHelper {
    
    /**
     * Converts old per-type blood sugar entries into Blood glucose entries
     */
    public static void migrateBloodGlucoseData() {
        // The twelve reading-time names are the field ids the old entries were stored under, and
        // each entry found here is renamed to the single "Blood glucose" id below.
        List<String> glucoseIds = SSDiabetesHelper.getAllBloodSugarTypes();
        List<MTHealthData> oldBloodGlucoseData = DBQuery.queryAll(glucoseIds,(Date)null, (Date)null);
        if (oldBloodGlucoseData.size() == 0)
            return;
        for (MTHealthData mtHealthData : oldBloodGlucoseData) {
            // These are captured before any setter runs, so the original field id can go into the
            // new value and the saved flag and update time can be put back afterwards.
            String previousFieldId = mtHealthData.getFieldId();
            long previousUpdateAt = mtHealthData.getUpdatedAt();
            boolean previousDirtFlag = mtHealthData.isSaved();

            mtHealthData.setFieldId("Blood glucose");
            mtHealthData.setSaved(previousDirtFlag);
            // The old float value moves into a JSON object beside its old field id, so an entry
            // stored under "Fasting" with value 5.4 becomes "Blood glucose" with
            // {"type":"Fasting","value":5.4}. getValueAsFloat is read here, before setValue
            // replaces the value.
            JSONObject valueObject = new JSONObject();
            try {
                valueObject.put("type", previousFieldId);
                valueObject.put("value", mtHealthData.getValueAsFloat());
            } catch (JSONException e) {
                // On a JSON failure the entry is still saved, with whatever keys were put before
                // the failure.
                MTDebug.log("update glucose data json failed");
            }
            mtHealthData.setValue(valueObject);
            // This is set last, after the other setters, so the entry keeps its original update
            // time.
            mtHealthData.setUpdatedAt(previousUpdateAt);
            mtHealthData.saveInBackground();
        }
    }
    /**
     * Call this method when migrate Total Carb data to new Meal data
     * */
    public static void migrateCarbsToMealData() {
        List<MTHealthData> oldCarbsData = DBQuery.queryAll("Total carbs", (Date)null, (Date)null);
        if (oldCarbsData.size() == 0)
            return;
        for (MTHealthData mtHealthData : oldCarbsData) {
            Date previousCarbsDate = mtHealthData.getDate();
            float previousCarbsValue = mtHealthData.getValueAsFloat();
            long previousUpdateAt = mtHealthData.getUpdatedAt();
            long previousTimeOfDay = mtHealthData.getTimeOfDay();
            boolean previousDirtFlag = mtHealthData.isSaved();
            try {
                // The meal starts as a copy of the old entry's JSON, so fields not set below carry
                // over; a JSONException here skips only this entry.
                MTMealData meal = new MTMealData(mtHealthData.toJSONObject());
                meal.setDate(previousCarbsDate);
                meal.setFieldId("Meal");
                meal.setSaved(previousDirtFlag);
                // The value is reset to an empty JSON object and the old carb total goes into
                // other-nutrition carbs, so an old carb value of 45 becomes a snack meal holding
                // 45 in that field at the old time of day.
                meal.setValue(new JSONObject());
                meal.setOtherNutritionCarbs(previousCarbsValue);
                meal.setMealType(MTMealData.MealType.SNACK);
                meal.setMealTime(previousTimeOfDay);
                meal.setSaved(previousDirtFlag);
                meal.setUpdatedAt(previousUpdateAt);
                meal.saveInBackground();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Adds the initial Blood Sugar notification, if one can be created
     * */
    public static void migrateInitialBloodSugarNotification() {
        MTNotificationModel notificationModel = SSNotificationHelperUtil
                .getNewNotificationModel("Blood Sugar");
        if (notificationModel != null) {
            MTNotificationListManager.addNotification(notificationModel);
        }
    }
    /**
     * Call this method when "A1C" changed to "A1c", and "SugarSenseNotes" changed to "Note"
     * */
    public static void migrateA1cAndNoteData() {
        // No empty check is needed here, since the loop does nothing on an empty list and the note
        // migration below must still run.
        List<MTHealthData> oldA1cData = DBQuery.queryAll("A1C", (Date)null, (Date)null);
        for (MTHealthData mtHealthData : oldA1cData) {
            Date previousA1cDate = mtHealthData.getDate();
            float previousA1cValue = mtHealthData.getValueAsFloat();
            long previousUpdateAt = mtHealthData.getUpdatedAt();
            long previousTimeOfDay = mtHealthData.getTimeOfDay();
            boolean previousDirtFlag = mtHealthData.isSaved();
            // A new entry is built rather than renaming the old one, so the queried "A1C" entries
            // are not changed here.
            MTHealthData newA1cData = new MTHealthData();
            newA1cData.setFieldId("A1c");
            newA1cData.setDate(previousA1cDate);
            newA1cData.setSaved(previousDirtFlag);
            newA1cData.setValue(previousA1cValue);
            newA1cData.setTimeOfDay(previousTimeOfDay);
            newA1cData.setUpdatedAt(previousUpdateAt);
            newA1cData.saveInBackground();
        }
        // Notes from 8 Feb 2016 on are left to migrateSpecialNoteData, which runs next, so none
        // is copied twice.
        Calendar cal = Calendar.getInstance();
        // setTimeInMillis(0) clears the milliseconds, which set(...) does not touch, so the cutoff
        // falls exactly on the second. Month 1 is the second month because Calendar months count
        // from 0.
        cal.setTimeInMillis(0);
        cal.set(2016, 1, 8, 0, 0, 0);
        // The end bound is one millisecond before the cutoff that migrateSpecialNoteData starts
        // from, so the two queries do not both take a note stamped exactly at the cutoff.
        List<MTHealthData> oldNoteData = DBQuery.queryAll("SugarSenseNotes", (Date)null, new Date(cal.getTimeInMillis() - 1));
        if (oldNoteData.size() == 0)
            return;
        for (MTHealthData mtHealthData : oldNoteData) {
            Date previousNoteDate = mtHealthData.getDate();
            // Notes carry text, so the value is read as a string rather than a float.
            String previousNoteValue = mtHealthData.getValueAsStringValue();
            long previousUpdateAt = mtHealthData.getUpdatedAt();
            long previousTimeOfDay = mtHealthData.getTimeOfDay();
            boolean previousDirtFlag = mtHealthData.isSaved();
            MTHealthData newNoteData = new MTHealthData();
            newNoteData.setFieldId("Note");
            newNoteData.setDate(previousNoteDate);
            newNoteData.setSaved(previousDirtFlag);
            newNoteData.setValue(previousNoteValue);
            newNoteData.setTimeOfDay(previousTimeOfDay);
            newNoteData.setUpdatedAt(previousUpdateAt);
            newNoteData.saveInBackground();
        }
    }
    /**
     * Copies "SugarSenseNotes" entries dated from 8 February 2016 until now into "Note" entries
     * */
    public static void migrateSpecialNoteData() {
        Calendar cal = Calendar.getInstance();
        // The cutoff is built the same way as in migrateA1cAndNoteData, so both methods share one
        // cutoff instant.
        cal.setTimeInMillis(0);
        cal.set(2016, 1, 8, 0, 0, 0);
        Date startDate = cal.getTime();
        // The upper bound is the time of the call, so a note dated later than that is not copied.
        List<MTHealthData> oldNoteData = DBQuery.queryAll("SugarSenseNotes", startDate, new Date());
        if (oldNoteData.size() == 0)
            return;
        for (MTHealthData mtHealthData : oldNoteData) {
            Date previousNoteDate = mtHealthData.getDate();
            String previousNoteValue = mtHealthData.getValueAsStringValue();
            long previousUpdateAt = mtHealthData.getUpdatedAt();
            long previousTimeOfDay = mtHealthData.getTimeOfDay();
            boolean previousDirtFlag = mtHealthData.isSaved();
            MTHealthData newNoteData = new MTHealthData();
            newNoteData.setFieldId("Note");
            newNoteData.setDate(previousNoteDate);
            newNoteData.setSaved(previousDirtFlag);
            newNoteData.setValue(previousNoteValue);
            newNoteData.setTimeOfDay(previousTimeOfDay);
            newNoteData.setUpdatedAt(previousUpdateAt);
            newNoteData.saveInBackground();
        }
    }
    /**
     * Re-saves every Blood glucose entry with its glucose type set again
     */
    public static void migrateFasting() {
        // Unlike the other queries, this one passes explicit bounds taken from MTDateUtil.
        List<MTHealthData> bloodGlucoseData = DBQuery.queryAll("Blood glucose", 
                MTDateUtil.getBeginningOfTime(), MTDateUtil.getEndOfTime());
        for (MTHealthData data : bloodGlucoseData) {
            try {
                MTBloodGlucoseData glucoseData = new MTBloodGlucoseData(data);
                // The type is read back and written again unchanged through the MTBloodGlucoseData
                // wrapper, then saved, so each entry is stored again in the form setGlucoseType
                // writes.
                String type =  glucoseData.getGlucoseType();
                glucoseData.setGlucoseType(type);
                glucoseData.saveInBackground();
            } catch (Exception e) {
                MTDebug.log("Exception occures at fasting migration " + e.getMessage());
            }
        }
    }
}
