/*
 * Static helpers that read stored health records and meals and reduce them to values for display.
 * Records found under "Blood glucose" and "Insulin" in DBQuery are turned into typed objects, and
 * any record whose conversion throws JSONException is logged and left out. Blood sugar lists are
 * sorted by type rank, and number lists are reduced to an SSMinMaxAvgDev holding min, max, average
 * and deviation. The per-day map methods key their results by how many days back from today, and
 * meal carbs are summarised per meal type. No state is kept between calls.
 */
package org.renbenex.sugarsense.dao;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.dataentry.model.MTInsulinData;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.sugarsense.fragments.SSCarbsData;

public class SSDAO {

    static public MTHealthData getLatestBloodSugarReading() {
        return getLatestBloodSugarForDate(new Date());
    }

    /**
     * Returns null when there are no readings; otherwise returns the one with the largest
     * getTimeOfDay, where a tie goes to the reading later in the sorted list because the test uses
     * >=.
     */
    static public MTBloodGlucoseData getLatestBloodSugarForDate(Date date) {

        MTBloodGlucoseData data = null;
        List<MTBloodGlucoseData> bloodSugarData = getBloodSugarReadingsForDate(date);

        if (bloodSugarData.size() == 0) {
            return null;
        }
        long epoch = 0;
        data = bloodSugarData.get(0);
        for (MTBloodGlucoseData glucoseData : bloodSugarData) {
            if (glucoseData.getTimeOfDay() >= epoch) {
                epoch = glucoseData.getTimeOfDay();
                data = glucoseData;
            }

        }
        return data;
    }

    static public List<MTBloodGlucoseData> getBloodSugarReadingsForDate(Date after) {
        List<MTHealthData> mtHealthDatas = DBQuery.queryAll("Blood glucose", after);
        return rankBloodGlucoseDataByType(mtHealthDatas);
    }

    static public List<MTBloodGlucoseData> getBloodSugarReadingsForDateRange(Date from,
            Date to) {

        List<MTHealthData> mtHealthDatas = DBQuery.queryAll("Blood glucose", from, to);
        return rankBloodGlucoseDataByType(mtHealthDatas);
    }

    /**
     * Readings whose type is the text "null", in any case, are relabelled "None", which lets them
     * be ranked like other types.
     */
    static private List<MTBloodGlucoseData> rankBloodGlucoseDataByType(
            List<MTHealthData> mtHealthDatas) {
        List<MTBloodGlucoseData> bloodGlucoseDatas = new ArrayList<MTBloodGlucoseData>();
        for (MTHealthData mtHealthData : mtHealthDatas) {
            try {
                MTBloodGlucoseData glucoseData = new MTBloodGlucoseData(mtHealthData);
                if (glucoseData.getGlucoseType().equalsIgnoreCase("null")) {
                    glucoseData.setGlucoseType("None");
                }
                bloodGlucoseDatas.add(glucoseData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Order readings by the position of their type in the list of blood sugar type names
        Collections.sort(bloodGlucoseDatas, new Comparator<MTBloodGlucoseData>() {
                @Override
                public int compare(MTBloodGlucoseData a, MTBloodGlucoseData b) {
                    String lTypeName = a.getGlucoseType();
                    String rTypeName = b.getGlucoseType();
                    int leftInt = SSDiabetesHelper.getAllBloodSugarTypeNames().indexOf(lTypeName);
                    int rightInt = SSDiabetesHelper.getAllBloodSugarTypeNames().indexOf(rTypeName);
                    return Integer.valueOf(leftInt).compareTo(Integer.valueOf(rightInt));
                }
            });
        return bloodGlucoseDatas;
    }

    /**
     * The window runs from this moment minus numberOfDays to this moment, clock time included; for
     * 7, it starts at the same time of day one week ago.
     */
    static public SSMinMaxAvgDev getBloodSugarNumbersForTypeOverLastNDays(
            String nameOfBloodSugarType, int numberOfDays) {
        Calendar endDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.DATE, -numberOfDays);
        return getBloodSugarNumbersForDateRangeAndType(nameOfBloodSugarType, startDate.getTime(),
                endDate.getTime());
    }

    static public SSMinMaxAvgDev getBloodSugarNumbersForDateRange(Date fromDate, Date toDate) {
        return getBloodSugarNumbersForDateRangeAndTypes(
                SSDiabetesHelper.getAllBloodSugarTypes(),
                fromDate,
                toDate);
    }

    static public SSMinMaxAvgDev getBloodSugarNumbersForDateRangeAndType(String typeName,
            Date fromDate, Date toDate) {
        List<String> typeNames = new ArrayList<String>();
        typeNames.add(typeName);
        return getBloodSugarNumbersForDateRangeAndTypes(typeNames, fromDate, toDate);
    }

    /**
     * Only readings whose type is in typeNames are kept, so a null or empty list keeps nothing and
     * the result is null.
     */
    static private SSMinMaxAvgDev getBloodSugarNumbersForDateRangeAndTypes(List<String> typeNames,
            Date fromDate, Date toDate) {
        List<MTHealthData> bloodSugarDatas = DBQuery.queryAll("Blood glucose", fromDate,
                toDate);

        List<MTBloodGlucoseData> bloodSugarHealthData = new ArrayList<MTBloodGlucoseData>();
        for (MTHealthData healthData : bloodSugarDatas) {
            try {
                MTBloodGlucoseData bloodSugarData = new MTBloodGlucoseData(healthData);
                if (typeNames != null && typeNames.size() > 0) {
                    if (typeNames.contains(bloodSugarData.getGlucoseType())) {
                        bloodSugarHealthData.add(bloodSugarData);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return getBloodSugarNumbersForData(bloodSugarHealthData);
    }

    /**
     * Returns null for an empty list, so callers must check before reading fields; unlike the
     * carbs summary, the values here are not rounded.
     */
    static public SSMinMaxAvgDev getBloodSugarNumbersForData(List<MTBloodGlucoseData> bloodGlucoseValues) {
        List<Float> values = new ArrayList<Float>();
        for (MTBloodGlucoseData bloodGlucoseData : bloodGlucoseValues) {
            values.add(bloodGlucoseData.getGlucoseValue());
        }

        if (values.size() == 0) {
            return null;
        }

        float min = getMinFromValues(values);
        float max = getMaxFromValues(values);
        float avg = getAvgFromValues(values);
        float dev = getDeviationFromValues(values);

        SSMinMaxAvgDev minMaxAvgDev = new SSMinMaxAvgDev(min, max, avg, dev);
        return minMaxAvgDev;
    }

    /**
     * Population standard deviation: it divides by n, not n-1. For 2,4,4,4,5,5,7,9 the average is
     * 5, the squared differences add up to 32, the variance is 32/8=4, and the result is 2. An
     * empty or null list gives 0.
     */
    static public float getDeviationFromValues(List<Float> values) {
        float dev = 0;
        if (values == null || values.size() == 0) {
            return dev;
        }
        float avg = getAvgFromValues(values);
        for (float value : values) {
            float diff = value - avg;
            dev += (diff * diff);
        }
        float variance = dev / values.size();
        return (float)Math.sqrt(variance);
    }

    /**
     * An empty list returns Float.MAX_VALUE, because nothing lowers the starting value.
     */
    static public float getMinFromValues(List<Float> values) {
        float min = Float.MAX_VALUE;
        for (float value : values) {
            min = Math.min(min, value);
        }
        return min;
    }

    /**
     * Starts at -Float.MAX_VALUE, the lowest finite float, not Float.MIN_VALUE, which is the
     * smallest positive one; an empty list returns that start value.
     */
    static public float getMaxFromValues(List<Float> values) {
        float max = -Float.MAX_VALUE;
        for (float value : values) {
            max = Math.max(max, value);
        }
        return max;
    }

    static public float getAvgFromValues(List<Float> values) {
        float avg = 0;
        for (float value : values) {
            avg += value;
        }
        return (values.size() == 0 ? 0 : avg / values.size());
    }

    /**
     * For each id, takes the record that DBQuery.queryLatest gives for the before bound and keeps
     * it only if its date is not earlier than after. Ids with no record, or with one that is too
     * old, are skipped, so the result can be shorter than ids.
     */
    static public List<MTHealthData> getLatestExamData(List<String> ids , Date after, Date before) {

        List<MTHealthData> latestData = new ArrayList<MTHealthData>();

        for (int i = 0; i < ids.size(); i++) {
            MTHealthData data = DBQuery.queryLatest(ids.get(i), before);
            if (data != null && !data.getDate().before(after))
                latestData.add(data);
        }
        
        return latestData;
    }

    static public List<MTHealthData> getTop3A1c(Date after, Date before) {

        List<String> fieldsId = new ArrayList<String>();
        fieldsId.add("A1c");

        List<MTHealthData> allData = DBQuery.queryAll(fieldsId, after, before, 3, "", false);

        return allData;
    }

    static public Map<String, SSMinMaxAvgDev> getCarbsData(Date from, Date to) {
        List<MTMealData> mealDatas = MTFoodDAO.queryAllMealsInDateRange(from, to);
        return getMinMaxAvgForCarbs(mealDatas);
    }

    /**
     * Keeps only meals whose getOtherNutritionCarbs is above zero, then summarises them in the
     * same way as getCarbsData.
     */
    static public Map<String, SSMinMaxAvgDev> getCarbsDataWithNumber(Date from, Date to) {

        List<MTMealData> mealDatas = MTFoodDAO.queryAllMealsInDateRange(from, to);
        List<MTMealData> filteredData = new ArrayList<MTMealData>();
        if (mealDatas != null && mealDatas.size() > 0) {
            for (MTMealData mealData : mealDatas) {
                if (mealData.getOtherNutritionCarbs() > 0) {
                    filteredData.add(mealData);
                }
            }
        }

        return getMinMaxAvgForCarbs(filteredData);
    }

    /**
     * Empty or null input gives an empty map with no keys; otherwise all four meal-type names are
     * present, and a type with no meals maps to null. Meal types other than these four are
     * dropped.
     */
    static private Map<String, SSMinMaxAvgDev> getMinMaxAvgForCarbs(List<MTMealData> mealDatas) {
        Map<String, SSMinMaxAvgDev> carbsMap = new HashMap<String, SSMinMaxAvgDev>();
        if (mealDatas == null || mealDatas.size() == 0) {
            return carbsMap;
        }
        List<MTMealData> breakfastData = new ArrayList<MTMealData>();
        List<MTMealData> lunchData = new ArrayList<MTMealData>();
        List<MTMealData> dinnerData = new ArrayList<MTMealData>();
        List<MTMealData> snacksData = new ArrayList<MTMealData>();

        for (MTMealData data : mealDatas) {
            switch (data.getMealType()) {

            case BREAKFAST:
                breakfastData.add(data);
                break;
            case LUNCH:
                lunchData.add(data);
                break;
            case DINNER:
                dinnerData.add(data);
                break;
            case SNACK:
                snacksData.add(data);
                break;
            default:
                break;
            }
        }

        carbsMap.put(MTMealData.MealType.BREAKFAST.getName(), getMinMaxAvg(breakfastData));
        carbsMap.put(MTMealData.MealType.LUNCH.getName(), getMinMaxAvg(lunchData));
        carbsMap.put(MTMealData.MealType.DINNER.getName(), getMinMaxAvg(dinnerData));
        carbsMap.put(MTMealData.MealType.SNACK.getName(), getMinMaxAvg(snacksData));

        return carbsMap;
    }

    static private SSMinMaxAvgDev getMinMaxAvg(List<MTMealData> mealsDatas) {
        SSMinMaxAvgDev dev = null;
        if (mealsDatas == null || mealsDatas.size() == 0) {
            return dev;
        }

        List<Float> values = new ArrayList<Float>();
        for (MTMealData mealData : mealsDatas) {
            values.add(mealData.getCarbsAsFloat());
        }

        float min = getMinFromValues(values);
        float max = getMaxFromValues(values);
        float avg = getAvgFromValues(values);
        float devi = getDeviationFromValues(values);

        // Each figure is rounded to two decimals; for example, 12.345 becomes 1234.5, which rounds
        // to 1235, giving 12.35.
        return new SSMinMaxAvgDev(
                Math.round(min * 100) / 100.0F,
                Math.round(max * 100) / 100.0F,
                Math.round(avg * 100) / 100.0F,
                Math.round(devi * 100) / 100.0F);
    }

    /**
     * Key i means i days back, with 0 for today; every key from 0 to days-1 is present, even when
     * its list is empty, and days of 0 or less gives an empty map.
     */
    @SuppressLint("UseSparseArrays")
    static public Map<Integer, List<MTBloodGlucoseData>> getBloodSugarMapForDateRange(int days) {

        Map<Integer, List<MTBloodGlucoseData>> result = new HashMap<Integer, List<MTBloodGlucoseData>>();

        for (int i = 0; i < days; i++) {
            // A new Calendar is made on each pass so that each offset counts from now rather than
            // adding up across passes.
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, -i);
            List<MTBloodGlucoseData> bloodSugarReadingsForDay = getBloodSugarReadingsForDate(day.getTime());

            result.put(i, bloodSugarReadingsForDay);
        }

        return result;
    }

    @SuppressLint("UseSparseArrays")
    static public Map<Integer, List<MTInsulinData>> getInsulinMapForDateRange(int days) {

        Map<Integer, List<MTInsulinData>> result = new HashMap<Integer, List<MTInsulinData>>();

        for (int i = 0; i < days; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, -i);
            List<MTInsulinData> insulinForDay = getInsulinForDate(day.getTime());

            result.put(i, insulinForDay);
        }

        return result;
    }

    /**
     * Returns an empty list rather than null when the query finds nothing.
     */
    static private List<MTInsulinData> getInsulinForDate(Date date) {

        List<MTHealthData> mtHealthDatas = DBQuery.queryAll("Insulin", date);
        List<MTInsulinData> retDatas = new ArrayList<MTInsulinData>();
        if (mtHealthDatas != null && mtHealthDatas.size() > 0) {
            for (MTHealthData healthData : mtHealthDatas) {
                try {
                    MTInsulinData data = new MTInsulinData(healthData);
                    retDatas.add(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return retDatas;
    }

    /**
     * Each day's list is empty when the meal query returns null; each SSCarbsData holds the meal's
     * date, time of day and carbs.
     */
    @SuppressLint("UseSparseArrays")
    static public Map<Integer, List<SSCarbsData>> getCarbsMapForDateRange(int days) {
        Map<Integer, List<SSCarbsData>> result = new HashMap<Integer, List<SSCarbsData>>();

        for (int i = 0; i < days; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, -i);

            List<SSCarbsData> dailyList = new ArrayList<SSCarbsData>();
            List<MTMealData> allMealDataForDay = MTFoodDAO.queryAllMeals(day.getTime());
            if (allMealDataForDay != null) {
                for (MTMealData meal : allMealDataForDay) {
                    SSCarbsData carbsData = new SSCarbsData(meal.getDateTime(), meal.getTimeOfDay(),
                            meal.getCarbsAsFloat());
                    dailyList.add(carbsData);
                }
            }

            result.put(i, dailyList);
        }

        return result;
    }

    /**
     * A plain holder with public fields that callers read directly.
     */
    static public class SSMinMaxAvgDev {
        public float mMin = 0;
        public float mMax = 0;
        public float mAvg = 0;
        public float mDev = 0;

        public SSMinMaxAvgDev(float min, float max, float avg, float dev) {
            mMin = min;
            mMax = max;
            mAvg = avg;
            mDev = dev;
        }
    }

}
