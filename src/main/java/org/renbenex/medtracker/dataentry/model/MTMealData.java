package org.renbenex.medtracker.dataentry.model;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * A "Meal" record. Its value holds the meal type, the meal size, the carbs the user typed
 * ("carbs", grams) or an estimate instead ("estimate_carb": low, medium or high), and the foods
 * logged for the meal, each with its own carbs. Typed carbs and an estimate never coexist.
 */
public class MTMealData extends MTHealthData {

    public static final String FIELD_ID = "Meal";

    private static final String KEY_MEAL_TYPE = "meal_type";
    private static final String KEY_MEAL_SIZE = "meal_size";
    private static final String KEY_CARBS = "carbs";
    private static final String KEY_ESTIMATE_CARB = "estimate_carb";
    private static final String KEY_FOODS = "foods";

    public enum MealType {
        BREAKFAST("Breakfast"), LUNCH("Lunch"), DINNER("Dinner"), SNACK("Snack");

        private final String mName;

        MealType(String name) {
            mName = name;
        }

        /**
         * The id stored with the meal; also the data definition name of the type.
         */
        public String getId() {
            return mName;
        }

        public String getName() {
            return mName;
        }

        /**
         * The type with the given id or name, in any case; SNACK for anything else.
         */
        public static MealType getMealType(String type) {
            if (type != null) {
                for (MealType mealType : values()) {
                    if (mealType.mName.equalsIgnoreCase(type.trim()) || mealType.name().equalsIgnoreCase(type.trim())) {
                        return mealType;
                    }
                }
            }
            return SNACK;
        }
    }

    public enum EstimateCarb {
        LOW("low"), MEDIUM("medium"), HIGH("high");

        private final String mName;

        EstimateCarb(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        /**
         * The estimate with the given name, in any case; null for anything else.
         */
        public static EstimateCarb getEstimateCarb(String name) {
            if (name != null) {
                for (EstimateCarb estimate : values()) {
                    if (estimate.mName.equalsIgnoreCase(name.trim())) {
                        return estimate;
                    }
                }
            }
            return null;
        }
    }

    public enum MealSize {
        NONE, SMALL, MEDIUM, LARGE
    }

    public MTMealData(Date date, String fieldId) {
        super(date, fieldId, new JSONObject());
    }

    public MTMealData(MTHealthData data) throws JSONException {
        super(data);
        requireJsonValue();
    }

    /**
     * Builds a meal from a record's JSON (MTHealthData.toJSONObject). A value that is not a JSON
     * object is kept until the caller sets one.
     */
    public MTMealData(JSONObject record) throws JSONException {
        super(record);
        if (getValue() instanceof String) {
            requireJsonValue();
        }
    }

    public MealType getMealType() {
        return MealType.getMealType(jsonValue().optString(KEY_MEAL_TYPE, null));
    }

    public void setMealType(MealType mealType) {
        putJsonValue(KEY_MEAL_TYPE, mealType == null ? null : mealType.getId());
    }

    public void setMealSize(MealSize mealSize) {
        putJsonValue(KEY_MEAL_SIZE, mealSize == null ? null : mealSize.name().toLowerCase(Locale.US));
    }

    /**
     * The meal's time: seconds since midnight, or a moment in epoch milliseconds.
     */
    public void setMealTime(long time) {
        if (time >= 24 * 60 * 60) {
            Date moment = new Date(time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(moment);
            time = cal.get(Calendar.HOUR_OF_DAY) * 3600L
                    + cal.get(Calendar.MINUTE) * 60L + cal.get(Calendar.SECOND);
        }
        setTimeOfDay(time);
    }

    /**
     * Grams of carbs the user typed for this meal; 0 when none.
     */
    public float getOtherNutritionCarbs() {
        return (float) jsonValue().optDouble(KEY_CARBS, 0);
    }

    public void setOtherNutritionCarbs(float grams) {
        putJsonValue(KEY_CARBS, (double) grams);
    }

    public void removeOtherNutritionCarbs() {
        putJsonValue(KEY_CARBS, null);
    }

    public EstimateCarb getEstimateCarb() {
        return EstimateCarb.getEstimateCarb(jsonValue().optString(KEY_ESTIMATE_CARB, null));
    }

    public void setEstimateCarb(EstimateCarb estimateCarb) {
        putJsonValue(KEY_ESTIMATE_CARB, estimateCarb == null ? null : estimateCarb.getName());
    }

    public void removeEstimateCarb() {
        putJsonValue(KEY_ESTIMATE_CARB, null);
    }

    /**
     * True when foods were logged for the meal (by another app of the family).
     */
    public boolean hasFood() {
        JSONArray foods = jsonValue().optJSONArray(KEY_FOODS);
        return foods != null && foods.length() > 0;
    }

    /**
     * True when the meal's carbs were entered here, as a number or an estimate, not from foods.
     */
    public boolean isSSCarbs() {
        return !jsonValue().isNull(KEY_CARBS) || getEstimateCarb() != null;
    }

    /**
     * Removes what was entered here (typed carbs and estimate) and keeps the foods.
     */
    public void deleteSSCarbs() {
        removeOtherNutritionCarbs();
        removeEstimateCarb();
    }

    /**
     * Total grams of carbs: the typed amount plus the carbs of each food.
     */
    public float getCarbsAsFloat() {
        float carbs = getOtherNutritionCarbs();
        JSONArray foods = jsonValue().optJSONArray(KEY_FOODS);
        if (foods != null) {
            for (int i = 0; i < foods.length(); i++) {
                JSONObject food = foods.optJSONObject(i);
                if (food != null) {
                    carbs += (float) food.optDouble(KEY_CARBS, 0);
                }
            }
        }
        return carbs;
    }
}
