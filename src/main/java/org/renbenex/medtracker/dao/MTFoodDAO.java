package org.renbenex.medtracker.dao;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * Reads "Meal" records as MTMealData.
 */
public class MTFoodDAO {

    public interface MTMealListener {
        void onMealsResult(List<MTMealData> meals);
    }

    /**
     * The meals of the given day, never null.
     */
    public static List<MTMealData> getMeals(Date day) {
        return toMeals(DBQuery.queryAll(MTMealData.FIELD_ID, day));
    }

    /**
     * Reads the day's meals off the main thread and hands them to the listener on the main
     * thread.
     */
    public static void getMeals(final Date day, final MTMealListener listener) {
        new AsyncTask<Void, Void, List<MTMealData>>() {
            @Override
            protected List<MTMealData> doInBackground(Void... params) {
                return getMeals(day);
            }

            @Override
            protected void onPostExecute(List<MTMealData> meals) {
                listener.onMealsResult(meals);
            }
        }.execute();
    }

    public static List<MTMealData> queryAllMeals(Date day) {
        return getMeals(day);
    }

    public static List<MTMealData> queryAllMealsInDateRange(Date from, Date to) {
        return toMeals(DBQuery.queryAll(MTMealData.FIELD_ID, from, to));
    }

    /**
     * The record as a meal; a record whose value cannot be read as a meal gives an empty meal of
     * the same day.
     */
    public static MTMealData getMealFromHealthData(MTHealthData data) {
        try {
            return new MTMealData(data);
        } catch (JSONException e) {
            return new MTMealData(data.getDate(), MTMealData.FIELD_ID);
        }
    }

    private static List<MTMealData> toMeals(List<MTHealthData> records) {
        List<MTMealData> meals = new ArrayList<MTMealData>();
        for (MTHealthData record : records) {
            try {
                meals.add(new MTMealData(record));
            } catch (JSONException e) {
                // a record that is not a meal object is left out
            }
        }
        return meals;
    }
}
