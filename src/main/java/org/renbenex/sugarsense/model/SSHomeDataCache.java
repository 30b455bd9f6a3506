/*
 * Builds and caches summaries of blood glucose, steps, carbs and exercise for the 7, 14, 30 and 90
 * day ranges. One shared instance registers as a health-data observer, rebuilds every range on a
 * background task whenever data is saved, then tells a single listener. Each rebuild also uses the
 * record from queryEarliest to decide which ranges have enough history, stores the widest one in
 * preferences and registers trend tooltips through SSHomeHistoricManager. getData shares a monitor
 * with the swap of the four items, so readers see either the old set or the new one.
 */
package org.renbenex.sugarsense.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTGenericExerciseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.hd.MTHealthDataObservationManager;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTMathUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.a1c.SSA1CHelper;
import org.renbenex.sugarsense.fragments.SSHomeFragment;
import org.renbenex.sugarsense.homedata.SSHomeHistoricManager;
import org.renbenex.sugarsense.util.SSViewUtil;
import org.renbenex.sugarsense.view.SSBGRangeMeterSectorView;

public class SSHomeDataCache implements MTHealthDataObservationManager.MTHealthDataObserver{
	
	/**
	 * Created lazily by getInstance; constructing an instance registers it as an observer and
	 * starts a rebuild.
	 */
	private static SSHomeDataCache instance = null;

	private CacheChangeListener mListener;
	/**
	 * These four stay null until the first rebuild completes, so callers of getData must handle
	 * null.
	 */
	SSHomeDataItem sevenDaysData = null;
	SSHomeDataItem twoWeeksData = null;
	SSHomeDataItem oneMonthData = null;
	SSHomeDataItem ninetyDaysData = null;
	/**
	 * Serializes whole rebuilds, so two overlapping background tasks do not interleave their
	 * queries and swaps.
	 */
	private final Object rebuildLock = new Object();
	
	public SSHomeDataCache(){
		MTHealthDataObservationManager.getSharedManager().registerGenericObserver(this);
		updateCache();
	}
	
	
	public static synchronized SSHomeDataCache getInstance(){
		if(instance == null){
			instance = new SSHomeDataCache();
		}
		return instance;
	}
	
	public void updateCache(){
		new MHAsyncTask<Void>(){

			@Override
			public Void doInBackground() {

				synchronized (rebuildLock) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_MONTH, -7);
				// Each range is computed on its own from the database, so the 90-day pass repeats
				// the queries of the shorter ones.
				SSHomeDataItem seven = setupCacheData(7);

				Calendar cal2 = Calendar.getInstance();
				cal2.add(Calendar.DAY_OF_MONTH, -14);
				SSHomeDataItem two = setupCacheData(14);

				Calendar cal3 = Calendar.getInstance();
				cal3.add(Calendar.DAY_OF_MONTH, -30);
				SSHomeDataItem one = setupCacheData(30);

				Calendar cal4 = Calendar.getInstance();
				cal4.add(Calendar.DAY_OF_MONTH, -90);
				SSHomeDataItem ninety = setupCacheData(90);

				// The new items are built outside this monitor and published together, so getData
				// is blocked only for the swap and updateHasData.
				synchronized (SSHomeDataCache.this) {
					sevenDaysData = seven;
					twoWeeksData = two;
					oneMonthData = one;
					ninetyDaysData = ninety;
					// Must follow the assignments, since it sets flags on the new items and would
					// hit null ones on a first rebuild.
					updateHasData();
				}
				}


				return null;
			}

			@Override
			public void onPostExecute(Void v) {
				// Runs after the background work finishes; with no listener registered the rebuild
				// goes unannounced.
				if (mListener != null) {
					mListener.onCacheChanged();
				}
			}
		}.execute();
		

	}
	
	public synchronized SSHomeDataItem getData(SSHomeFragment.HOME_HISTORIC_RANGE range){
		switch (range) {
		case SEVEN_DAYS:
			return sevenDaysData;
		case TWO_WEEKS:
			return twoWeeksData;
		case ONE_MONTH:
			return oneMonthData;
		// NINETY_DAYS, and any other range, falls through to the 90-day item.
		default:
			return ninetyDaysData;
		}
	}
	
	private SSHomeDataItem setupCacheData(int daysBack){

		Calendar min = Calendar.getInstance();
		// Glucose readings use a window from now minus daysBack days to now plus one day minus 1
		// ms, while the daily sums below use whole local days.
		min.add(Calendar.DAY_OF_MONTH, -daysBack);
		Calendar max = Calendar.getInstance();
		max.add(Calendar.DAY_OF_MONTH, 1);
		max.add(Calendar.MILLISECOND, -1);
		
		SSHomeDataItem itemData = new SSHomeDataItem();
		
		int normalEntries = 0;
		int hyperEntries = 0;
		int hypoEntries = 0;
		
		float sumSteps = 0;
		float sumExercise = 0;
		float sumCarbs = 0;
		
		int carbsCount = 0;
		
		// Day i covers local midnight i days ago up to 1 ms before the next midnight; for daysBack
		// 7 that is today and the six days before it.
		for (int i = 0; i < daysBack; i++) {
			Calendar localMidnight = Calendar.getInstance();
			localMidnight = MTDateUtil.getLocalMidnight(localMidnight);
			localMidnight.add(Calendar.DAY_OF_MONTH, -i);
			
			Calendar localMidnight2 = MTDateUtil.getLocalMidnight(localMidnight);
			localMidnight2.add(Calendar.DAY_OF_MONTH, 1);
			localMidnight2.add(Calendar.MILLISECOND, -1);
			
			MTHealthData stepsData = DBQuery.queryStepsForHomeWidget(localMidnight.getTime());
			if(stepsData != null){
				float s = stepsData.getValueAsFloat();
				sumSteps = (sumSteps + s);
			}
			
			float dayCarbs = 0;
			List<MTMealData> meals = MTFoodDAO.getMeals(localMidnight.getTime());
			// carbsCount counts the days that have meals, so the carb average is per day. Steps
			// and exercise divide by daysBack, which includes days with no entries.
			if(meals.size() > 0) carbsCount++;
			for(MTMealData mealData : meals) {
				dayCarbs = dayCarbs + mealData.getCarbsAsFloat();
			}
			sumCarbs = (sumCarbs + dayCarbs);
			
			List<MTHealthData> exerciseData = DBQuery.queryAll("Generic Exercise", 
					localMidnight.getTime(),localMidnight2.getTime());
			if(exerciseData.size() > 0){
				//sum
				float dayExercise = 0;
				for(MTHealthData hd : exerciseData){
					try {
						MTGenericExerciseData ed = new MTGenericExerciseData(hd);
						float s = ed.getExerciseDuration();
						dayExercise = dayExercise + s;
						
					} catch (JSONException e) {
						// An entry that cannot be parsed as exercise is skipped and adds nothing
						// to the day.
						e.printStackTrace();
					}
				}
				sumExercise = sumExercise + dayExercise;
			}
		}
		

		// For example, 14000 steps over a 7-day range give an average of 2000. When a sum is zero
		// its average is left unset on the item.
		if(sumSteps > 0 && daysBack > 0){
			float stepsAvg = sumSteps/daysBack;
			itemData.setAvgSteps(stepsAvg);
		}
		
		// For example, 300 g of carbs across the 3 days that had meals give 100, whatever daysBack
		// is.
		if(sumCarbs > 0 && carbsCount > 0){
			float carbsAvg = sumCarbs/carbsCount;
			itemData.setAvgCarbs(carbsAvg);
		}
		
		if(sumExercise > 0 && daysBack > 0){
			float exerciseAvg = sumExercise / daysBack;
			itemData.setAvgExercise(exerciseAvg);
		}
		
		
		List<MTHealthData> bgData = DBQuery.queryAll("Blood glucose", min.getTime(), max.getTime());
		if(bgData.size() > 0){
			// A1C is estimated only for the 30 and 90 day ranges.
			if (daysBack >= 30) {
				float a1c = SSA1CHelper.calculateA1C(bgData, daysBack);
				itemData.setA1c(a1c);
			}
			List<Float> values = getPureValues(bgData);
			float sum = MTMathUtil.getSum(values);
			double deviation = MTMathUtil.getStandarDeviation(values);
			// getBGType returns one type per reading, so each reading lands in at most one bucket;
			// a type other than NORMAL, HIGH or LOW lands in none.
			for (float value: values) {
				if (SSViewUtil.getBGType(value) == SSBGRangeMeterSectorView.GlucoseType.NORMAL) {
					normalEntries++;
				}
				if (SSViewUtil.getBGType(value) == SSBGRangeMeterSectorView.GlucoseType.HIGH) {
					hyperEntries++;
				}
				if (SSViewUtil.getBGType(value) == SSBGRangeMeterSectorView.GlucoseType.LOW) {
					hypoEntries++;
				}
			}
			itemData.setHyperEntries(hyperEntries);
			itemData.setHypoEntries(hypoEntries);
			itemData.setNormalEntries(normalEntries);
			// values is empty when every reading failed to parse, and the guard keeps the average
			// at 0 instead of dividing by zero.
			itemData.setAvgBg(values.isEmpty() ? 0 : sum/values.size());
			itemData.setDeviation(deviation);
		}
		
		return itemData;
		
		
	}
	

	/**
	 * Readings that fail to parse are dropped, so the result can be shorter than the input.
	 */
	private List<Float> getPureValues(List<MTHealthData> values) {
		List<Float> floats = new ArrayList<Float>();
		for (MTHealthData data : values) {
			try {
				MTBloodGlucoseData bgData = new MTBloodGlucoseData(data);
				floats.add(bgData.getGlucoseValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return floats;
	}
	
	private void updateHasData() {
		List<String> fields = new ArrayList<String>();
		fields.add("Blood glucose");
		fields.add("Total Steps");
		fields.add("Meal");
		fields.add("Generic Exercise");
		// The checks below run from shortest to longest, so the stored range ends as the widest
		// one the record is older than: a record 40 days old sets 7, then 14, then 30. With no
		// record, or one newer than 7 days, the stored range is left as it was.
		MTHealthData lastData = DBQuery.queryEarliest(fields);

		boolean hasBGData = DBQuery.queryAll("Blood glucose").size() != 0;

		if (lastData != null) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, -7);
			if(lastData.getDate().before(cal.getTime())){
				MTPreferenceUtil.setSSHomeDataRange(7);
			}
			Calendar cal2 = Calendar.getInstance();
			cal2.add(Calendar.DAY_OF_MONTH, -14);
			if(lastData.getDate().before(cal2.getTime())){
				twoWeeksData.setHasData(true);
				MTPreferenceUtil.setSSHomeDataRange(14);

			}
			Calendar cal3 = Calendar.getInstance();
			cal3.add(Calendar.DAY_OF_MONTH, -30);
			if(lastData.getDate().before(cal3.getTime())){
				oneMonthData.setHasData(true);
				MTPreferenceUtil.setSSHomeDataRange(30);

			}
			Calendar cal4 = Calendar.getInstance();
			cal4.add(Calendar.DAY_OF_MONTH, -90);
			if(lastData.getDate().before(cal4.getTime())){
				ninetyDaysData.setHasData(true);
				MTPreferenceUtil.setSSHomeDataRange(90);
			}

		}

		// The 7-day item counts as having data whether or not any records exist.
		sevenDaysData.setHasData(true);

		// Only the stored range gets a tooltip, and only when glucose data exists. Until the
		// review-progress tooltip has been shown, that range's tooltip flag is set false instead,
		// and later rebuilds skip its tooltip while the flag stays false.
		if (MTPreferenceUtil.getSSHomeDataRange() == 90 && hasBGData) {
			if (MTPreferenceUtil.getBooleanForKey("Review Progress Displayed", false)) {
				if (MTPreferenceUtil.getBooleanForKey("Tooltip 90 Days", true)) {
					setupHomeHistoricTrigger(90, MTValues.getString(R.string.DAHome_Check_It_Out), MTValues.getString(R.string.DAHome_Your_90_day_trend_is_now_available));

				}
			} else {
				MTPreferenceUtil.setBooleanForKey(false, "Tooltip 90 Days");
			}
		} else if (MTPreferenceUtil.getSSHomeDataRange() == 30 && hasBGData) {
			if (MTPreferenceUtil.getBooleanForKey("Review Progress Displayed", false)) {
				if (MTPreferenceUtil.getBooleanForKey("Tooltip 30 Days", true)) {
					setupHomeHistoricTrigger(30, MTValues.getString(R.string.DAHome_Check_It_Out), MTValues.getString(R.string.DAHome_Your_30_day_trend_is_now_available));

				}
			} else {
				MTPreferenceUtil.setBooleanForKey(false, "Tooltip 30 Days");
			}
		} else if (MTPreferenceUtil.getSSHomeDataRange() == 14 && hasBGData) {
			if (MTPreferenceUtil.getBooleanForKey("Review Progress Displayed", false)) {
				if (MTPreferenceUtil.getBooleanForKey("Tooltip 14 Days", true)) {
					setupHomeHistoricTrigger(14, MTValues.getString(R.string.DAHome_Check_It_Out), MTValues.getString(R.string.DAHome_Your_14_day_trend_is_now_available));

				}
			} else {
				MTPreferenceUtil.setBooleanForKey(false, "Tooltip 14 Days");
			}
		}

		// Registered on each rebuild once the stored range is at least 7. It marks review progress
		// as shown, which lets the wider-range tooltips register on later rebuilds.
		if(MTPreferenceUtil.getSSHomeDataRange() >= 7){
			setupHomeHistoricTrigger(7, MTValues.getString(R.string.DAHome_Review_Your_Progress), MTValues.getString(R.string.DAHome_Tap_to_see_important_trends_like_standard_deviation_and_times_out_of_range));
			MTPreferenceUtil.setBooleanForKey(true, "Review Progress Displayed");
		}

	}


	public static interface CacheChangeListener {
		public void onCacheChanged();
	}

	/**
	 * Counts readings classified as normal, high or low, i.e. the sum of the three glucose
	 * buckets.
	 */
	public static int getReadingNumbers(SSHomeDataItem dataItem) {
		int numberOfReading = 0;
		numberOfReading += dataItem.getHyperEntries();
		numberOfReading += dataItem.getHypoEntries();
		numberOfReading += dataItem.getNormalEntries();
		return numberOfReading;
	}

	/**
	 * Packs days, title and description into an item and registers its trigger.
	 */
	private void setupHomeHistoricTrigger(int days, String title, String description) {
		SSHomeHistoricManager.getInstance().registerSSHomeHistoric(new SSHomeHistoricManager.Builder()
				.setDateRange(days)
				.setTitle(title)
				.setDescription(description)
				.build());
	}

	@Override
	public void onDataSaved(MTHealthData data) {
		// Every save rebuilds all four ranges.
		updateCache();
	}


	@Override
	public void onDataDeleted() {

	}
	
	public void registerCacheChangeListener(CacheChangeListener listener) {
		mListener = listener;
	}

}
