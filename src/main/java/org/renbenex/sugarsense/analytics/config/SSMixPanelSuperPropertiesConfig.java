/*
 * Registers the app's Mixpanel super properties, each with a value computed at registration from
 * stored health data, preferences, the account or launch statistics. Properties that can change
 * are anonymous MixpanelSuperProperty subclasses: their registerPropertyValueObserver attaches a
 * health-data, preference, login or app-open listener that recomputes the value and hands it to
 * the given observer. MixpanelUnchangingSuperProperty entries get a single value. Static helpers
 * turn raw records into property strings; the age and diabetes-type overloads take a record so the
 * save listeners can use the just-saved data. Engaged-cohort tracking runs last, either at once or
 * after a cohort listener fires.
 */
package org.renbenex.sugarsense.analytics.config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.medtracker.GCM.MTGCMNotificationManager;
import org.renbenex.medtracker.MTAppOpenManager;
import org.renbenex.medtracker.MTLaunchStatManager;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.analytics.MTMixPanelManager;
import org.renbenex.medtracker.analytics.cohort.MTEngagedCohortManager;
import org.renbenex.medtracker.analytics.config.MTMixPanelConfig;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTBloodGlucoseSchedule;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.hd.MTHealthDataObservationManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.model.analytics.mixpanel.superprops.MixpanelSuperProperty;
import org.renbenex.medtracker.model.analytics.mixpanel.superprops.MixpanelSuperPropertyChangeObserver;
import org.renbenex.medtracker.model.analytics.mixpanel.superprops.MixpanelUnchangingSuperProperty;
import org.renbenex.medtracker.notification.MTBloodSugarNotificationModel;
import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.util.MTAdminControlManager;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.util.SSPreferenceUtil;

public class SSMixPanelSuperPropertiesConfig implements MTMixPanelConfig {

	/**
	 * Counts the notifications that are blood sugar reminders. A null list or a list with none
	 * gives "0"; three such reminders give "3".
	 */
	protected static String getBgReminderCount() {
		List<MTNotificationModel> fullList = MTNotificationListManager
				.getAllNotifications();

		int count = 0;

		if (fullList != null) {
			for (MTNotificationModel model : fullList) {
				if (model instanceof MTBloodSugarNotificationModel) {
					count++;
				}
			}
		}

		return count + "";
	}

	/**
	 * Reads the stored date of birth and hands it to the overload, so the initial value and later
	 * updates share one formatting rule.
	 */
	public static String getAgeSuperProp() {
		MTHealthData dobData = MTQuery.getDOBData();

		return getAgeSuperProp(dobData);
	}

	/**
	 * Null when no date-of-birth record exists. Otherwise the age is measured against the current
	 * time, and every age from 90 up goes into one bucket: 93 gives "Age 90 or older", while 45
	 * gives "45".
	 */
	protected static String getAgeSuperProp(MTHealthData dobData) {
		String ageText;

		if (dobData == null) {
			ageText = null;
		} else {
			Date dob = dobData.getValueAsDate();

			int age = MTDateUtil.getAge(dob, new Date());

			if (age >= 90) {
				ageText = "Age 90 or older";
			} else {
				ageText = age + "";
			}
		}

		return ageText;
	}

	protected static String getDiabetesTypeSuperProp() {
		MTHealthData diabetesType = DBQuery.queryLatest("Diabetes Type");

		return getDiabetesTypeSuperProp(diabetesType);
	}

	/**
	 * Null record gives null. Otherwise the raw stored text goes out as an internal analytics
	 * event before normalisation, so that event keeps the unmapped value. Each call sends the
	 * event, including calls from the save listener in configureMixpanel.
	 */
	protected static String getDiabetesTypeSuperProp(MTHealthData diabetesType) {
		String type;

		if (diabetesType == null) {
			type = null;
		} else {
			type = diabetesType.getValueAsStringValue();

			List<Object> eventData = new ArrayList<Object>();
			eventData.add(new GoogleAnalyticsEvent("Diabetes Type", type));

			MTInternalEventManager
					.getInstance()
					.sendInternalEvent(
							MTInternalEventManager.EVENT_NAME.GA_MIXPANEL_SUPER_PROPERTY_DIABETES_TYPE,
							eventData);

			// The Type 2 test must run first because "II" also contains "I". In that order "Type
			// II" gives "T2", while "Type I" fails the first test and gives "T1". Both contains
			// checks are case sensitive.
			if (type.equalsIgnoreCase(MTValues
					.getString(R.string.UserProfile_Type_2)) || type.contains("II")) {
				type = "T2";
			} else if (type.equalsIgnoreCase(MTValues
					.getString(R.string.UserProfile_Type_1)) || type.contains("I")) {
				type = "T1";
			} else {
				// Any other value is lowercased unless it contains "LADA", which is kept in its
				// stored case.
				if (!type.contains("LADA")) {
					type = type.toLowerCase();
				}
			}
		}

		return type;
	}

	/**
	 * Takes the last element of the list queryAll returns and builds frequency followed by
	 * interval text with no separator. A frequency of 3 and an interval string X give "3X".
	 * Returns null when no record exists or the schedule JSON cannot be parsed; a parse failure is
	 * reported through MTDebug.
	 */
	protected static String getBgSchedule() {

		List<MTHealthData> datas = DBQuery.queryAll("Blood Glucose Schedule");

		MTHealthData data;

		if (datas.size() == 0) {
			data = null;
		} else {
			data = datas.get(datas.size() - 1);
		}

		if (data != null) {
			try {

				MTBloodGlucoseSchedule scheduleData = new MTBloodGlucoseSchedule(
						data);

				String typeStr = scheduleData.getGlucoseScheduleInterval();

				// Turning the frequency into text first makes the following += steps string
				// concatenation.
				String times = "" + scheduleData.getGlucoseFreqValue();

				String bg_schedule = "";
				bg_schedule += times;
				bg_schedule += typeStr;
				return bg_schedule;
			} catch (JSONException e) {
				MTDebug.notifyHandledException("getBGSchedule MixPanel", e);
			}
		}

		return null;
	}

	/**
	 * Lowercased stored gender text, or null when no record exists. The gender save listener below
	 * calls it again to re-read the value.
	 */
	protected String getGenderSuperPropertyValue() {
		MTHealthData genderData = DBQuery.getGenderData();

		if (genderData == null) {
			return null;
		} else {
			return genderData.getValueAsStringValue().toLowerCase();
		}
	}

	/**
	 * Each changeable property gets its first value here, when it is built. Later values reach
	 * Mixpanel only through the observer passed to its registerPropertyValueObserver. The empty
	 * onDataDeleted handlers mean deleting a record leaves the last value in place.
	 */
	public void configureMixpanel() {
		MTMixPanelManager
				.getInstance()
				.registerSuperProperty(
						new MixpanelSuperProperty("gender",
								getGenderSuperPropertyValue()) {

							@Override
							public void registerPropertyValueObserver(
									final MixpanelSuperPropertyChangeObserver observer) {
								MTHealthDataObservationManager
										.getSharedManager()
										.registerObserverForFieldName(
												"Gender",
												new MTHealthDataObservationManager.MTHealthDataObserver() {

													@Override
													public void onDataSaved(
															MTHealthData data) {
														// The saved record is ignored and gender is re-read
														// from the database.
														observer.mixpanelSuperPropertyDidUpdateValue(getGenderSuperPropertyValue());
													}

													@Override
													public void onDataDeleted() {
													}
												});
							}
						});

		MTMixPanelManager.getInstance().registerSuperProperty(
				new MixpanelSuperProperty("age", getAgeSuperProp()) {

					@Override
					public void registerPropertyValueObserver(
							final MixpanelSuperPropertyChangeObserver observer) {
						MTHealthDataObservationManager
								.getSharedManager()
								.registerObserverForFieldName(
										"Date of birth",
										new MTHealthDataObservationManager.MTHealthDataObserver() {

											@Override
											public void onDataSaved(
													MTHealthData dobData) {
												// The just-saved record is used directly, so the new
												// age is computed without another query.
												observer.mixpanelSuperPropertyDidUpdateValue(getAgeSuperProp(dobData));
											}

											@Override
											public void onDataDeleted() {
											}
										});
					}
				});

		MTMixPanelManager
				.getInstance()
				.registerSuperProperty(
						new MixpanelSuperProperty("user diabetes type",
								getDiabetesTypeSuperProp()) {

							@Override
							public void registerPropertyValueObserver(
									final MixpanelSuperPropertyChangeObserver observer) {
								MTHealthDataObservationManager
										.getSharedManager()
										.registerObserverForFieldName(
												"Diabetes Type",
												new MTHealthDataObservationManager.MTHealthDataObserver() {

													@Override
													public void onDataSaved(
															MTHealthData data) {
														// Goes through the same overload as the initial
														// value, so each save also sends the internal
														// diabetes-type event.
														observer.mixpanelSuperPropertyDidUpdateValue(getDiabetesTypeSuperProp(data));
													}

													@Override
													public void onDataDeleted() {
													}
												});
							}
						});

		MTMixPanelManager.getInstance().registerSuperProperty(
				new MixpanelSuperProperty("BG_Schedule", getBgSchedule()) {

					@Override
					public void registerPropertyValueObserver(
							final MixpanelSuperPropertyChangeObserver observer) {
						MTHealthDataObservationManager.getSharedManager()
								.registerObserverForFieldName(
										"Blood Glucose Schedule",
										new MTHealthDataObservationManager.MTHealthDataObserver() {

											@Override
											public void onDataSaved(
													MTHealthData data) {
												// Re-queries all schedule records rather than using
												// the saved one, so the value comes from the last
												// record of queryAll.
												observer.mixpanelSuperPropertyDidUpdateValue(getBgSchedule());
											}

											@Override
											public void onDataDeleted() {
											}
										});
					}

				});

		// The goal is turned into text by concatenation. The listener formats the new float the
		// same way, so a goal of 45 gives "45.0" both at start and after an update.
		MTMixPanelManager.getInstance().registerSuperProperty(
				new MixpanelSuperProperty("carbBudget", "" + MTPreferenceUtil.getCarbGoalValue()) {

					@Override
					public void registerPropertyValueObserver(
							final MixpanelSuperPropertyChangeObserver observer) {
						MTPreferenceUtil
								.registerCarbGoalObserver(new MTPreferenceUtil.CarbGoalObserver() {

									@Override
									public void carbGoalDidUpdate(float value) {
										observer.mixpanelSuperPropertyDidUpdateValue(value
												+ "");
									}
								});
					}

				});

		// Computed once for the initial value. The setting listener below repeats the same
		// true/false to "numeric"/"estimate" mapping.
		String carbEntryPreference;

		if (MTPreferenceUtil.getIsNumericCarb()) {
			carbEntryPreference = "numeric";
		} else {
			carbEntryPreference = "estimate";
		}

		MTMixPanelManager.getInstance().registerSuperProperty(
				new MixpanelSuperProperty("CarbEntryPreference",
						carbEntryPreference) {

					@Override
					public void registerPropertyValueObserver(
							final MixpanelSuperPropertyChangeObserver observer) {
						MTPreferenceUtil
								.registerNumericCarbSettingObserver(new MTPreferenceUtil.NumericCarbSettingObserver() {

									@Override
									public void settingChanged(
											boolean isNumericCarb) {
										String carbPreference;

										if (isNumericCarb) {
											carbPreference = "numeric";
										} else {
											carbPreference = "estimate";
										}

										observer.mixpanelSuperPropertyDidUpdateValue(carbPreference);
									}
								});
					}

				});

		// Starts as the current user id and changes only when a login is reported, taking the id
		// from the logged-in account's user.
		MTMixPanelManager
				.getInstance()
				.registerSuperProperty(
						new MixpanelSuperProperty("CurrentRenbenexUserID",
								MTAccountManager.getInstance().getUserId()) {

							@Override
							public void registerPropertyValueObserver(
									final MixpanelSuperPropertyChangeObserver observer) {
								MTAccountManager.getInstance()
										.addLoginListener(
												new MTAccountManager.MTAccountLoginListener() {

													@Override
													public void didLoginWithAccount(
															MTAccount account,
															boolean isSignUp) {
														observer.mixpanelSuperPropertyDidUpdateValue(account
																.getUser()
																.getId());
													}
												});
							}

						});

		// getAccount() is used here without a null check, so configureMixpanel relies on an
		// account being present. An account with no domain gives a null partner name, both at
		// start and after login.
		MTMixPanelManager
				.getInstance()
				.registerSuperProperty(
						new MixpanelSuperProperty("Partner Name",
								MTAccountManager.getInstance().getAccount()
										.getDomain() == null ? null
										: MTAccountManager.getInstance()
												.getAccount().getDomain()
												.getName()) {

							@Override
							public void registerPropertyValueObserver(
									final MixpanelSuperPropertyChangeObserver observer) {
								MTAccountManager.getInstance()
										.addLoginListener(
												new MTAccountManager.MTAccountLoginListener() {

													@Override
													public void didLoginWithAccount(
															MTAccount account,
															boolean isSignUp) {
														observer.mixpanelSuperPropertyDidUpdateValue(account
																.getDomain() == null ? null
																: account.getDomain()
																		.getName());
													}
												});
							}

						});

		// The app-open listener carries no count, so on each open the monthly count is re-read
		// from MTLaunchStatManager.
		MTMixPanelManager
				.getInstance()
				.registerSuperProperty(
						new MixpanelSuperProperty("numAppOpenThisMonth", ""
								+ MTLaunchStatManager.getInstance()
										.getMonthAppOpenCount()) {

							@Override
							public void registerPropertyValueObserver(
									final MixpanelSuperPropertyChangeObserver observer) {
								MTAppOpenManager.getInstance()
										.registerAppOpenListener(
												new MTAppOpenManager.MTAppOpenListener() {

													@Override
													public void didAppOpen() {
														observer.mixpanelSuperPropertyDidUpdateValue(""
																+ MTLaunchStatManager
																		.getInstance()
																		.getMonthAppOpenCount());
													}
												});
							}

						});

		// Uses the same app-open trigger as the monthly count but re-reads the lifetime total.
		MTMixPanelManager
				.getInstance()
				.registerSuperProperty(
						new MixpanelSuperProperty("numAppOpenLifeTime", ""
								+ MTLaunchStatManager.getInstance()
										.getLifeTimeAppOpenCount()) {

							@Override
							public void registerPropertyValueObserver(
									final MixpanelSuperPropertyChangeObserver observer) {
								MTAppOpenManager.getInstance()
										.registerAppOpenListener(
												new MTAppOpenManager.MTAppOpenListener() {

													@Override
													public void didAppOpen() {
														observer.mixpanelSuperPropertyDidUpdateValue(""
																+ MTLaunchStatManager
																		.getInstance()
																		.getLifeTimeAppOpenCount());
													}
												});
							}

						});

		// From here on every property is unchanging: its value is fixed when configureMixpanel
		// runs and no listener updates it.
		MTMixPanelManager.getInstance().registerSuperProperty(
				new MixpanelUnchangingSuperProperty("RenbenexDistinctID",
						MTValues.getDeviceID()));

		// Installation time in epoch milliseconds, formatted in GMT with the pattern below, which
		// adds no zone suffix. An install at 14:05:09 UTC ends in "T14:05:09".
		long lValue = MTPreferenceUtil.getInstallationTime().getTime();
		
		String dateOfFirstLaunch = MTDateUtil.formatDate(new Date(lValue),
				"yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("GMT"));

		MTMixPanelManager.getInstance().registerSuperProperty(
				new MixpanelUnchangingSuperProperty("dateOfFirstLaunch", dateOfFirstLaunch));

		// Formatted the same way as the first-launch date, so both values can be compared as GMT
		// times.
		String dateOfLastLaunch = MTDateUtil.formatDate(MTLaunchStatManager
				.getInstance().getLastLaunchDate(),
				"yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("GMT"));
		
		MTMixPanelManager.getInstance().registerSuperProperty(
				new MixpanelUnchangingSuperProperty("dateOfLastLaunch", dateOfLastLaunch));
		
		// A snapshot of the reminder count at configuration time; reminders added later are not
		// reflected.
		MTMixPanelManager.getInstance().registerSuperProperty(
				new MixpanelUnchangingSuperProperty("Total_BG_Reminders", getBgReminderCount()));
		
		// "true" only when no device is connected and the step counter is off; either one turns it
		// to "false".
		String exerciseMinutesStatus = "true";
        // Check if device is connected or step counter is enabled
        if (MTPreferenceUtil.getIsDeviceConnected() || MTPreferenceUtil.isStepCounterEnable())
        {
            exerciseMinutesStatus = "false";
        }

        MTMixPanelManager.getInstance().registerSuperProperty(
				new MixpanelUnchangingSuperProperty("TrackingExerciseMinutes", exerciseMinutesStatus));

        String stepsGoal;

        // "T" only when the status equals ENABLED; any other status gives "F".
        if (MTGCMNotificationManager.getInstance().getNotificationStatus("steps_goal_close") == MTGCMNotificationManager.GCM_NOTIFICATION_STATUS.ENABLED)
            stepsGoal = "T";
        else
            stepsGoal = "F";
        
        MTMixPanelManager.getInstance().registerSuperProperty(
				new MixpanelUnchangingSuperProperty("StepsGoalNotificationEnabled", stepsGoal));
        
        // Whether the feature is on is read once and sent as "True" or "False".
        boolean aBtestCarbEstimate = MTAdminControlManager.getInstance().isFeatureOn("carb_estimate");
        
        MTMixPanelManager.getInstance().registerSuperProperty(
				new MixpanelUnchangingSuperProperty("ABtestCarbEstimate", aBtestCarbEstimate ? "True" : "False"));
        
        // Trimming is used only to test for blank text. A non-blank treatment type is sent
        // untrimmed, and a blank one is sent as null.
        MTMixPanelManager.getInstance().registerSuperProperty(
				new MixpanelUnchangingSuperProperty("UserTreatmentType", SSPreferenceUtil.getTreatmentType().trim().length() != 0 ? SSPreferenceUtil.getTreatmentType() : null));

		// An already engaged user is tracked at once. Otherwise three observations are registered
		// as key, field name and label, and engagement later calls the same method. The engagement
		// type the listener receives is ignored in favour of the manager's current state.
		if (MTEngagedCohortManager.getSharedManager().getEngagedStatus()) {
			initializeMixPanelEngagedCohortSuperProps();
		} else {
			MTEngagedCohortManager.getSharedManager()
					.registerCohortObservation("weight", "Weight", "Weight");
			MTEngagedCohortManager.getSharedManager().registerCohortObservation(
					"bg", "Blood glucose", "BG");
			MTEngagedCohortManager.getSharedManager().registerCohortObservation(
					"carb", "Meal", "Carbs");

			MTEngagedCohortManager.getSharedManager()
					.registerEngagedCohortManagerListener(
							new MTEngagedCohortManager.MTEngagedCohortManagerListener() {

								@Override
								public void cohortEngaged(String typeOfEngagement) {
									initializeMixPanelEngagedCohortSuperProps();
								}
							});
		}
	}

	/**
	 * Reads the current engaged state and tracks a cohort only when it is non-null, so calling
	 * this before engagement does nothing.
	 */
	protected void initializeMixPanelEngagedCohortSuperProps() {
		String engagementType = MTEngagedCohortManager.getSharedManager().getEngagedState();
		
		if (engagementType != null) {
			MTMixPanelManager.getInstance().trackCohort(engagementType);
		}
	}
}
