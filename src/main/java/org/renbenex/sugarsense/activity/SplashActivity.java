/*
 * Runs the sugarsense launch sequence on top of the shared splash activity. onCreate starts New
 * Relic when crash reporting is enabled and a real token is configured, then registers a deep-link
 * handler for glucose entry. The background task does first-run setup and a chain of one-time data
 * migrations gated by stored flags. It then recalculates A1C, refreshes the home cache, fixes the
 * carb entry mode once, and migrates the diabetes type. initializeAnalytics syncs the stored
 * previous weight and registers health-data observers that turn saved meals, weights and glucose
 * readings into analytics events.
 */
package org.renbenex.sugarsense.activity;

import android.os.Bundle;

import com.newrelic.agent.android.FeatureFlag;
import com.newrelic.agent.android.NewRelic;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.MTSplashActivity;
import org.renbenex.medtracker.activity.container.MTContainerStrategyFactory;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.analytics.MTMixPanelManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTDataMigrationHelper;
import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.dao.MTHealthDataValidationMigrationHelper;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.debug.MTDebugManager;
import org.renbenex.medtracker.diabetes.MTDiabetesManager;
import org.renbenex.medtracker.diabetes.migration.MTDiabetesTypeMigration;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.hd.MTHealthDataObservationManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsErrorEvent;
import org.renbenex.medtracker.model.analytics.mixpanel.BGEvent;
import org.renbenex.medtracker.model.analytics.mixpanel.CarbEvent;
import org.renbenex.medtracker.model.analytics.mixpanel.WeightEvent;
import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.util.MTAdminControlManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.a1c.SSA1CManager;
import org.renbenex.sugarsense.dao.SSDataMigrationHelper;
import org.renbenex.sugarsense.fragments.SSDebugFragment;
import org.renbenex.sugarsense.fragments.SSMenuFragment;
import org.renbenex.sugarsense.model.SSHomeDataCache;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.renbenex.sugarsense.notification.SSNotificationHelper;
import org.renbenex.sugarsense.util.SSPreferenceUtil;

/**
 * Returns a background task in order to do something extra in a loading
 * screen
 * 
 */
public class SplashActivity extends MTSplashActivity {

	/**
	 * Static, so it outlives activity recreation within one process and keeps the observers from
	 * being registered more than once.
	 */
	private static boolean mMixPanelRegistered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initNewRelic();

		// Register listeners for handling links from mTracker deep linking
		MTAuthRouter.registerDeepLinkListener("blood_glucose_entry",
				new MTAuthRouter.HandleDeepLinkingActionListener() {
					@Override
					public void onDeepLinkingValueReceived() {
						// Opens the glucose editor at the current time, and any returned value
						// finishes this activity with a success result.
						SSNavigation.editBloodSugarLevel(SplashActivity.this, new Date(), null,
								new MTBaseActivity.ActivityValueCallback() {
									@Override
									public void onResult(float value) {
										finishWithSuccessResult();
									}
								});
					}
				});
	}

	private void initNewRelic() {
		if (MTDebug.isCrashReportingEnabled()) {
            String token = MTValues.getNewRelicAuthToken();
            // A token equal to the placeholder string resource means none was configured, so New
            // Relic is not started at all.
            if (token.equals(MTValues.getString(R.string.newrelic_auth_token_invalid))) {
                MTDebug.log("SERVICE: Error! New Relic with auth token is not set!");
            } else {
                MTDebug.log("SERVICE: Initializing New Relic...");

			    NewRelic.enableFeature(FeatureFlag.DefaultInteractions);
			    NewRelic.enableFeature(FeatureFlag.NetworkRequests);
                NewRelic.enableFeature(FeatureFlag.NetworkErrorRequests);
			    // Network and interaction tracking are turned on while New Relic's own crash
			    // reporting is turned off.
			    NewRelic.disableFeature(FeatureFlag.CrashReporting);
			    NewRelic.withApplicationToken(token)
					    .withLoggingEnabled(false).withLogLevel(6)
					    .start(this.getApplication());
            }
		}
	}

	@Override
	public MTSplashActivityBackgroundTask getBackgroundTask() {
		return new MTSplashActivityBackgroundTask() {
			@Override
			public void runOnBackground() {
				// First-run setup happens before migrations within the same background pass.
				if (MTPreferenceUtil.isFirstRun())
					doFirstRunInitialization();
				
				// Migrations run ahead of the A1C calculation and the cache refresh in this
				// sequence.
				migrateData();
				SSA1CManager.calculateAndSaveA1C();
				SSHomeDataCache.getInstance().updateCache();

                // Runs once per install: numeric carb entry is chosen only when the
                // "carb_estimate" admin feature is off. For example, feature on gives
                // setIsNumericCarb(false). The done flag then blocks later changes of the feature
                // from switching the mode.
                if (!MTPreferenceUtil.getBooleanForKey("AB_TESTING_CARB_DONE", false)) {
                    MTPreferenceUtil.setIsNumericCarb(!MTAdminControlManager.getInstance().isFeatureOn("carb_estimate") ? true : false);
                    MTPreferenceUtil.setBooleanForKey(true, "AB_TESTING_CARB_DONE");
                }

                // Migrate diabetes type to shared preferences
                new MTDiabetesTypeMigration().migrate();

			}
		};
	}

	@Override
	public void migratePreferenceUtils() {
	}

	/**
	 * Each step's flag is set only after its helper returns, so a helper that throws leaves its
	 * flag false and the step is retried on the next launch.
	 */
	protected void migrateData() {
		if (!SSPreferenceUtil.getGlucoseMigrationStatus()) {
			SSDataMigrationHelper.migrateBloodGlucoseData();
			SSPreferenceUtil.setGlucoseMigrationStatus(true);
		}

		if (!SSPreferenceUtil.isCarbsToMealMigrated()) {
			SSDataMigrationHelper.migrateCarbsToMealData();
			SSPreferenceUtil.setCarbsToMealMigrated(true);
		}

		if (!SSPreferenceUtil.getA1CAndNoteMigrationStatus()) {
			SSDataMigrationHelper.migrateA1cAndNoteData();
			SSPreferenceUtil.setA1CAndNoteMigrationStatus(true);
		}

		if (!SSPreferenceUtil
				.getSpecialNoteMigrationStatus()) {
			SSDataMigrationHelper.migrateSpecialNoteData();
			SSPreferenceUtil
					.setSpecialNoteMigrationStatus(true);			
		}

		if (!SSPreferenceUtil
				.isFastingMigrated()) {
			SSDataMigrationHelper.migrateFasting();
			SSPreferenceUtil
					.setFastingMigrated(true);			
		}

		if (!MTPreferenceUtil.isExerciseValueSetAtMinute()) {
			MTDataMigrationHelper.convertExerciseMinuteFromSecondsToMinute();
			MTPreferenceUtil.setExerciseAtMinuteUnit(true);
		}

        if (!MTPreferenceUtil.isTimeOfDayMigrated()) {
            migrateTimeOfDay();
            MTPreferenceUtil.setTimeOfDayMigrated(true);
        }

		//Migrating wrong data entry values for MP
		MTHealthDataValidationMigrationHelper.healthDataValidationMigration();

		// Reinitialize notifications
        try {
            MTNotificationListManager.initNotificationFromPreference();

            // When nothing was restored, a default A1C notification is created so the list is not
            // left empty.
            if ((MTNotificationListManager.getAllNotifications() == null) ||
                    (MTNotificationListManager.getAllNotifications().size() == 0)) {
                SSNotificationHelper.createA1CNotification();
            }
        } catch (Exception e) {
            // Any failure while restoring notifications is reported as an internal error event and
            // swallowed, so the rest of the background task still runs.
            List<Object> dataList = new ArrayList<>();
            dataList.add(new GoogleAnalyticsErrorEvent("SplashActivity",
                    "Unable to load previous saved notification data"));
            MTInternalEventManager.getInstance().sendInternalEvent(
                    MTInternalEventManager.EVENT_NAME.GA_ERROR_LOAD_PREVIOUS_NOTIFICATION,
                    dataList);
        }
	}

	private void doFirstRunInitialization() {
		//change calendar icon order
		MTPreferenceUtil.setCalendarIconProperty(0, "Before breakfast");
		MTPreferenceUtil.setCalendarIconProperty(1, "After breakfast");
		MTPreferenceUtil.setCalendarIconProperty(2, "Before lunch");
		MTPreferenceUtil.setCalendarIconProperty(3, "After lunch");
		MTPreferenceUtil.setCalendarIconProperty(4, "Before dinner");
		MTPreferenceUtil.setCalendarIconProperty(5, "After dinner");
		MTPreferenceUtil.setCalendarIconProperty(6, "Before snack");
		MTPreferenceUtil.setCalendarIconProperty(7, "After snack");
		MTPreferenceUtil.setCalendarIconProperty(8, "Before exercise");

		MTPreferenceUtil.markFirstRun();

	}

	@Override
	protected void initializeAnalytics()
	{
		super.initializeAnalytics();

		// Update previous weight in MTPreferenceUtil
		MTHealthData previousWeight = DBQuery.getPreviousWeight();

		// Copies the weight from the database only while the stored preference still holds -1, so
		// an existing stored weight is never overwritten here.
		if (previousWeight != null && (MTPreferenceUtil.getPreviousWeight() == -1))
		{
			float prevWeight = DBQuery.getPreviousWeight().getValueAsFloat();
			MTDebug.log("MIXPANEL: Previous weight exists in database but not in MTPreferenceUtil yet. Updating...");
			MTPreferenceUtil.setPreviousWeight(prevWeight);
		}

		registerMixPanelObservers();
	}

	@Override
	public void readMetaData(MetaDataReadCompletionListener listener) {}

	/**
	 * Register MixPanel related observers
	 */
	protected void registerMixPanelObservers()
	{
		// Combined with the static flag, a second activity instance skips registration entirely.
		if (mMixPanelRegistered)
			return;

		mMixPanelRegistered = true;

		// ===== Carb
		MTHealthDataObservationManager.getSharedManager().registerObserverForFieldName("Meal",
				new MTHealthDataObservationManager.MTHealthDataObserver()
				{
					@Override
					public void onDataSaved(MTHealthData healthData)
					{
						MTMealData mealData = MTFoodDAO.getMealFromHealthData(healthData);

						float carb = mealData.getCarbsAsFloat();
						String mealTime = mealData.getMealType().getName();

						int totalData = DBQuery.getCount("Meal");
						int totalThisMonthData = DBQuery.getCountThisMonth("Meal");
                        String estimateCarb = null;
                        if( mealData.getEstimateCarb() != null){
                            estimateCarb = mealData.getEstimateCarb().getName();
                        }

						String budgetState;
						// Compares the meal's carbs with the carb goal. With a goal of 45, 60
						// gives budgetExceeded, 45 gives budgetReached and 30 gives belowBudget.
						if (carb > MTPreferenceUtil.getCarbGoalValue())
						{
							budgetState = "budgetExceeded";
						}
						else if (carb == MTPreferenceUtil.getCarbGoalValue())
						{
							budgetState = "budgetReached";
						}
						else
						{
							budgetState = "belowBudget";
						}

						MTMixPanelManager.getInstance().trackUpdatedProfileProperty("Meal", totalData, totalThisMonthData);

						CarbEvent carbEvent = new CarbEvent(carb, totalData,
								totalThisMonthData);
                        if(estimateCarb != null) {
                            carbEvent.setEstimateCarb(estimateCarb);
                        }
                        // The first-time flag is read before it is cleared below, so only the
                        // first saved meal is marked "T" and stamped with a first-entry date.
                        carbEvent.setFirstTime(MTPreferenceUtil.getBooleanForKey("carb_first_time_entry", true) ? "T" : "F");
						carbEvent.setBudgetState(budgetState);
						carbEvent.setMealTime(mealTime.toLowerCase());

						if (MTPreferenceUtil.getBooleanForKey("carb_first_time_entry", true)) {
							carbEvent.setDateOfFirstEntry(new Timestamp(new Date().getTime()));
						}
						MTPreferenceUtil.setBooleanForKey(false, "carb_first_time_entry");

						List<Object> dataList = new ArrayList<>();
						dataList.add(carbEvent);
						MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.CARB_EVENT, dataList);
					}

					@Override
					public void onDataDeleted()
					{
					}
				});

		// ===== Weight
		MTHealthDataObservationManager.getSharedManager().registerObserverForFieldName("Weight",
				new MTHealthDataObservationManager.MTHealthDataObserver()
				{
					@Override
					public void onDataSaved(MTHealthData healthData)
					{
						float weight = healthData.getValueAsFloat();

						WeightEvent weightEvent = new WeightEvent(weight);

						List<Object> dataList = new ArrayList<>();
						dataList.add(weightEvent);
						MTInternalEventManager.getInstance().sendInternalEvent(
								MTInternalEventManager.EVENT_NAME.WEIGHT_EVENT, dataList);

						// Counts here come from the event object, whereas the meal and glucose
						// observers query DBQuery directly.
						int totalData = (int) weightEvent.getTotalData();
						int totalThisMonthData = (int) weightEvent.getTotalThisMonthData();
						MTMixPanelManager.getInstance().trackUpdatedProfileProperty("Weight", totalData, totalThisMonthData);

						// Updated after the event is sent, so the stored weight is the one just
						// saved.
						MTPreferenceUtil.setPreviousWeight(weight);
					}

					@Override
					public void onDataDeleted()
					{
					}
				});

		// ===== Blood Glucose
		MTHealthDataObservationManager.getSharedManager().registerObserverForFieldName("Blood glucose",
				new MTHealthDataObservationManager.MTHealthDataObserver()
				{
					@Override
					public void onDataSaved(MTHealthData healthData)
					{
						try
						{
							// A JSONException from here on skips the analytics event, but the A1C
							// recalculation after the catch still runs.
							MTBloodGlucoseData bloodGlucoseData = new MTBloodGlucoseData(healthData);
							float bgValue = bloodGlucoseData.getGlucoseValue();

							int totalData = DBQuery.getCount("Blood glucose");
							int totalThisMonthData = DBQuery.getCountThisMonth("Blood glucose");

							MTMixPanelManager.getInstance().trackUpdatedProfileProperty("Blood glucose", totalData, totalThisMonthData);

							BGEvent bgEvent = new BGEvent(bgValue, totalData,
									totalThisMonthData, MTDiabetesManager.getInstance().getBloodGlucoseValueType(bgValue));
							// Same one-time pattern as meals: only the first saved reading is
							// marked "T" and gets a first-entry date.
							bgEvent.setFirstTime(MTPreferenceUtil.getBooleanForKey("bg_first_time_entry", true) ? "T" : "F");

							if (MTPreferenceUtil.getBooleanForKey("bg_first_time_entry", true)) {
								bgEvent.setDateOfFirstEntry(new Timestamp(new Date().getTime()));
							}
							MTPreferenceUtil.setBooleanForKey(false, "bg_first_time_entry");

							List<Object> dataList = new ArrayList<>();
							dataList.add(bgEvent);
							MTInternalEventManager.getInstance().sendInternalEvent(
									MTInternalEventManager.EVENT_NAME.BG_EVENT, dataList);

						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}

                        // recalculate A1C based on the new value added
                        SSA1CManager.calculateAndSaveA1C();
					}

					@Override
					public void onDataDeleted()
					{
                        // recalculate A1C based on the value deleted
                        SSA1CManager.calculateAndSaveA1C();
					}
				});

		// ===== Steps
		MTHealthDataObservationManager.getSharedManager().registerObserverForFieldName("Total Steps",
				new MTHealthDataObservationManager.MTHealthDataObserver()
				{
					@Override
					public void onDataSaved(MTHealthData healthData)
					{
						// TODO Update here if we ever need to notify Mixpanel
					}

					@Override
					public void onDataDeleted() {
						// TODO Update here if we ever need to notify Mixpanel
					}
				});
	}

	/**
	 * Any initialization that needs to happen
	 */
	@Override
	protected void customInit()
	{
		// Registers the sugarsense menu as the drawer and adds a debug screen titled with the app
		// name.
		MTContainerStrategyFactory.getInstance().registerDrawerType(SSMenuFragment.class);

		MTDiabetesManager.getInstance().initValueFromLocalAndRemote();

		MTDebugManager.getInstance().
				registerDebugFragmentClass(MTValues.getAppName() + " Debug Features",
						SSDebugFragment.class);

		MTPreferenceUtil.checkArticleContentResetNeeded(0);
	}
}
