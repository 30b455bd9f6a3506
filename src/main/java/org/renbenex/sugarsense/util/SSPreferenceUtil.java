/*
 * Keeps the app's persistent flags, counters and small values. The migration and device-prompt
 * flags each live in their own SharedPreferences file, named after the key, and are read and
 * written directly. Everything else goes through MTPreferenceUtil with a default for unset keys.
 * The medication list accessors are protected and are used by SSMedicationListHelper in the same
 * package, which adds the display rules on top.
 */
package org.renbenex.sugarsense.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class SSPreferenceUtil {
	/**
	 * The first five keys are used both as the SharedPreferences file name and as the key inside
	 * that file.
	 */
	private static final String A1C_NOTE_MIGRATION = "a1c_note_migration";
	private static final String SPECIAL_NOTE_MIGRATION = "special_note_migration";
    private static final String PROMPT_DEVICE = "prompt_device";
    private static final String GLUCOSE_MIGRATION = "glucose_migration";
    private static final String CARBS_TO_MEALS_MIGRATION = "carbs_to_meals_migration";
    private static final String SELECTED_MEDICATION_LIST = "selected_medication_list";
    private static final String TREATMENT_TYPE = "treatment_type";
	private static final String BG_ENTRY_SCHEDULE_COUNT = "bg_entry_schedule_count";
	private static final String PRE_HOME_BG_VALUE = "pre_bg_home_value";
    private static final String LATEST_LAUNCH_TIME = "latest_launch_time";
    private static final String EXERCISE_DESC = "exercise_desc";
    private static final String HOME_TOOLTIP_FIRST_CLICK = "home_tooltip_first_click";
    private static final String HOME_TOOLTIP_CLICK_COUNTER = "home_tooltip_click_counter";
    private static final String CARB_EDU_DISPLAYED = "carb_edu_displayed";
    private static final String FASTING_MIGRATED = "fasting_migrated";



	/**
	 * Reads false until setA1CAndNoteMigrationStatus has stored a value.
	 */
	public static boolean getA1CAndNoteMigrationStatus() {
		SharedPreferences sp = MTApp.getContext()
				.getSharedPreferences(A1C_NOTE_MIGRATION, Context.MODE_PRIVATE);
		return sp.getBoolean(A1C_NOTE_MIGRATION, false);
	}

	public static void setA1CAndNoteMigrationStatus(boolean migrationComplete) {
		SharedPreferences mPrefs = MTApp.getContext()
				.getSharedPreferences(A1C_NOTE_MIGRATION, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean(A1C_NOTE_MIGRATION, migrationComplete);
		// commit writes synchronously before returning. Its boolean success result is ignored.
		ed.commit();
	}
	
	
	/**
	 * False until set, which means the migration has not been marked complete.
	 */
	public static boolean getSpecialNoteMigrationStatus() {
		SharedPreferences sp = MTApp.getContext()
				.getSharedPreferences(SPECIAL_NOTE_MIGRATION, Context.MODE_PRIVATE);
		return sp.getBoolean(SPECIAL_NOTE_MIGRATION, false);
	}

	public static void setSpecialNoteMigrationStatus(boolean migrationComplete) {
		SharedPreferences mPrefs = MTApp.getContext()
				.getSharedPreferences(SPECIAL_NOTE_MIGRATION, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean(SPECIAL_NOTE_MIGRATION, migrationComplete);
		ed.commit();
	}

    /**
     * False until setGlucoseMigrationStatus(true) has been committed.
     */
    public static boolean getGlucoseMigrationStatus() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences(GLUCOSE_MIGRATION, Context.MODE_PRIVATE);
        return sp.getBoolean(GLUCOSE_MIGRATION, false);
    }

    public static void setGlucoseMigrationStatus(boolean migrationComplete) {
        SharedPreferences mPrefs = MTApp.getContext()
                .getSharedPreferences(GLUCOSE_MIGRATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putBoolean(GLUCOSE_MIGRATION, migrationComplete);
        ed.commit();
    }

    /**
     * False until setCarbsToMealMigrated stores a value.
     */
    public static boolean isCarbsToMealMigrated() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences(CARBS_TO_MEALS_MIGRATION, Context.MODE_PRIVATE);
        return sp.getBoolean(CARBS_TO_MEALS_MIGRATION, false);
    }

    public static void setCarbsToMealMigrated(boolean status) {
        SharedPreferences mPrefs = MTApp.getContext()
                .getSharedPreferences(CARBS_TO_MEALS_MIGRATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putBoolean(CARBS_TO_MEALS_MIGRATION, status);
        ed.commit();
    }

	
	
	/**
	 * False until a value is stored, so the add-device prompt counts as not yet shown.
	 */
	public static boolean getAddDeviceShown() {
		SharedPreferences sp = MTApp.getContext()
				.getSharedPreferences(PROMPT_DEVICE, Context.MODE_PRIVATE);
		return sp.getBoolean(PROMPT_DEVICE, false);
	}

	public static void setAddDeviceShown(boolean addDevice) {
		SharedPreferences mPrefs = MTApp.getContext()
				.getSharedPreferences(PROMPT_DEVICE, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean(PROMPT_DEVICE, addDevice);
		ed.commit();
	}
	
    public static String getTreatmentType() {
        // Returns an empty string when no treatment type has been saved.
        return MTPreferenceUtil.getStringForKey(TREATMENT_TYPE, "");
    }

    public static void setTreatmentType(String type) {
        // MTPreferenceUtil setters take the value first and the key second, the reverse of the
        // getters.
        MTPreferenceUtil.setStringForKey(type, TREATMENT_TYPE);
    }

    protected static List<String> getSelectedMeds() {
        // A fresh empty ArrayList is the default when nothing has been stored.
        return MTPreferenceUtil.getStringListForKey(SELECTED_MEDICATION_LIST, new ArrayList<String>());
    }
    
    protected static void setSelectedMedicationList(List<String> meds) {
		MTPreferenceUtil.setStringListForKey(meds, SELECTED_MEDICATION_LIST);
	}
    
    public static int getBGEntryCountForSchedule(){
		return MTPreferenceUtil.getIntForKey(BG_ENTRY_SCHEDULE_COUNT, 0);
	}
    
    /**
     * The increment is a separate read and write. For example, a stored 4 becomes 5, and an unset
     * key becomes 1.
     */
    public static void addBGEntryCountForSchedule() {
		int i = getBGEntryCountForSchedule();
		MTPreferenceUtil.setIntForKey(i + 1, BG_ENTRY_SCHEDULE_COUNT);
	}
    
    public static float getPreHomeBgValue(){
    	// Returns 0 when no value has been stored.
    	return MTPreferenceUtil.getFloatForKey(PRE_HOME_BG_VALUE, 0);
    }
    
    public static void setPreHomeBgValue(float value){
    	MTPreferenceUtil.setFloatForKey(value, PRE_HOME_BG_VALUE);
    }

    public static Date getLatestLaunchDate() {
        // When nothing has been stored, this returns MTDateUtil.getBeginningOfTime() instead of
        // null, so any real date compares as later.
        return MTPreferenceUtil.getDateForKey(LATEST_LAUNCH_TIME) == null ?
                MTDateUtil.getBeginningOfTime() : MTPreferenceUtil.getDateForKey(LATEST_LAUNCH_TIME);
    }
    public static void setLatestLaunchDate(Date date) {
        MTPreferenceUtil.setDateForKey(date, LATEST_LAUNCH_TIME);
    }

    public static boolean getIsExerciseDescDisplayed() {
        return MTPreferenceUtil.getBooleanForKey(EXERCISE_DESC, false);
    }

    public static void setIsExerciseDescDisplayed(boolean displayed) {
        MTPreferenceUtil.setBooleanForKey(displayed, EXERCISE_DESC);
    }


    public static void setHomeToolttipFirstClickedStatus(boolean flag) {
        MTPreferenceUtil.setBooleanForKey(flag, HOME_TOOLTIP_FIRST_CLICK);
    }

    public static boolean getHomeTooltipFirstClicked() {
        // Unlike the other flags, this defaults to true. It reads true until
        // setHomeToolttipFirstClickedStatus(false) is called.
        return MTPreferenceUtil.getBooleanForKey(HOME_TOOLTIP_FIRST_CLICK, true);
    }

    public static void addHomeTooltipClickCounter() {
        // Same read-then-write increment as addBGEntryCountForSchedule. It starts from 0 when
        // unset.
        int count = getHomeTooltipClickCounter();
        MTPreferenceUtil.setIntForKey(count + 1, HOME_TOOLTIP_CLICK_COUNTER);
    }

    public static int getHomeTooltipClickCounter() {
        return MTPreferenceUtil.getIntForKey(HOME_TOOLTIP_CLICK_COUNTER, 0);
    }
    
    public static void setCarbEduDisplayed(boolean flag) {
		MTPreferenceUtil.setBooleanForKey(flag, CARB_EDU_DISPLAYED);
	}
    
    public static boolean getCarbEduDisplayed() {
		// False until set, so the carb education counts as not yet displayed.
		return MTPreferenceUtil.getBooleanForKey(CARB_EDU_DISPLAYED, false);
	}


    public static boolean isFastingMigrated() {
        // False until setFastingMigrated(true) is stored.
        return MTPreferenceUtil.getBooleanForKey(FASTING_MIGRATED, false);
    }

    public static void setFastingMigrated(boolean isMigrated) {
        MTPreferenceUtil.setBooleanForKey(isMigrated, FASTING_MIGRATED);
    }


}
