/*
 * Suggests a label from the time of day, measured as milliseconds since today's local midnight.
 * One overload chooses a blood sugar reading type, skipping readings already in the given map. The
 * other chooses a meal type. Both use the shared cut-off points below.
 */
package org.renbenex.sugarsense.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.util.MTDateUtil;

public class SSSuggestedMealTypeHelper {
	// Milliseconds after midnight: 7:00, 11:00, 15:00, 17:30, 21:30
	static double breakfastPoint = 2.52E07;
	static double lunchPoint = 3.96E07;
	static double snackPoint = 5.4E07;
	static double dinnerPoint = 6.3E07;
	static double bedPoint = 7.74E07;


	/**
	 * The offset is taken from today's midnight, not from the day of timeInMilli. A time from
	 * yesterday therefore goes negative and lands in the first band. Within a band, the first
	 * reading type not yet recorded wins, and "None" is returned when all are recorded. For
	 * example, 08:00 is 28800000, which falls in the breakfast band. With "Before breakfast"
	 * already recorded, the result is "After breakfast".
	 */
	public static String getMealType(long timeInMilli, Map<String, MTBloodGlucoseData> mBloodSugarDataMapping){
		// A null map is treated as empty, so the first choice of the band is returned.
		if(mBloodSugarDataMapping == null){
			mBloodSugarDataMapping = new HashMap<String, MTBloodGlucoseData>();
		}
		String recommendation = "None";
		timeInMilli = timeInMilli - MTDateUtil.getLocalMidnight(new Date()).getTimeInMillis();

		if(timeInMilli < breakfastPoint ){
			if(!mBloodSugarDataMapping.containsKey("Fasting")){
				recommendation = "Fasting";
			}else if(!mBloodSugarDataMapping.containsKey("Before breakfast")){
				recommendation = "Before breakfast";
			}
		}else if(timeInMilli >= breakfastPoint && timeInMilli < lunchPoint){
			if(!mBloodSugarDataMapping.containsKey("Before breakfast")){
				recommendation = "Before breakfast";
			}else if(!mBloodSugarDataMapping.containsKey("After breakfast")){
				recommendation = "After breakfast";
			}
		}else if(timeInMilli >= lunchPoint && timeInMilli < snackPoint){
			if(!mBloodSugarDataMapping.containsKey("Before lunch")){
				recommendation = "Before lunch";
			} else if(!mBloodSugarDataMapping.containsKey("After lunch")){
				recommendation = "After lunch";
			} 
		}else if(timeInMilli >= snackPoint && timeInMilli < dinnerPoint){
			if(!mBloodSugarDataMapping.containsKey("Before snack")){
				recommendation = "Before snack";
			}else if(!mBloodSugarDataMapping.containsKey("After snack")){
				recommendation = "After snack";
			}
		}else if(timeInMilli >= dinnerPoint && timeInMilli < bedPoint){
			if(!mBloodSugarDataMapping.containsKey("Before dinner")){
				recommendation = "Before dinner";
			}else if(!mBloodSugarDataMapping.containsKey("After dinner")){
				recommendation = "After dinner";
			}
		}else if(timeInMilli >= bedPoint){
			// The bedtime band has only one choice, so it falls back to "None" once "Bedtime" is
			// recorded.
			if(!mBloodSugarDataMapping.containsKey("Bedtime")){
				recommendation = "Bedtime";
			}
		}
		return recommendation;
	}


	/**
	 * There are no recorded readings here, and only three cut-offs are used. Everything before
	 * 11:00, including early morning, is breakfast. Everything from 17:30 on, including the
	 * bedtime band, is dinner.
	 */
	public static String getMealType(long timeInMilli) {
		timeInMilli = timeInMilli - MTDateUtil.getLocalMidnight(new Date()).getTimeInMillis();
		String recommendation;
			if (timeInMilli < lunchPoint) {
				recommendation = MTMealData.MealType.BREAKFAST.getName();
			} else if (timeInMilli < snackPoint) {
				recommendation = MTMealData.MealType.LUNCH.getName();
			} else if (timeInMilli < dinnerPoint) {
				recommendation = MTMealData.MealType.SNACK.getName();
			}else{
				recommendation = MTMealData.MealType.DINNER.getName();
			}
		return recommendation;

	}
}
