/*
 * Static navigation helpers for a blood-glucose tracking app built on MTNavigation. They open
 * screens in three ways: swapping a new fragment into the given activity, starting an activity
 * from an Intent (some with result callbacks that chain into further screens), and building info
 * dialogs from SSHomeDataCache that are handed to queueDialogForPrompting. A static block
 * registers two named routes that are resolved against MTApp.getCurrentActivity() when they run.
 * The tip flow keeps state outside the class: a schedule-entry counter in SSPreferenceUtil and the
 * SSTipsManager singleton. Its order of calls is showTipsBanner, then showCurrentTip, then
 * showTip, which calls ShowTipsDone when the dialog closes.
 */
package org.renbenex.sugarsense.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.activity.MTArticleWebViewActivity;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.MTBaseActivity.ActivityResultCallback;
import org.renbenex.medtracker.activity.MTBaseActivity.ActivityValueCallback;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.analytics.MTInternalEventManager.EVENT_NAME;
import org.renbenex.medtracker.content.MTArticle;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.diabetes.MTDiabetesManager;
import org.renbenex.medtracker.diabetes.MTDiabetesRange;
import org.renbenex.medtracker.dialog.MTDialogButton;
import org.renbenex.medtracker.dialog.MTDialogContentText;
import org.renbenex.medtracker.dialog.MTDialogHeader;
import org.renbenex.medtracker.dialog.MTDialogHeader.ImagePosition;
import org.renbenex.medtracker.dialog.MTDialogIconInfo;
import org.renbenex.medtracker.dialog.MTDialogIconInfo.IconType;
import org.renbenex.medtracker.dialog.MTDialogManager;
import org.renbenex.medtracker.dialog.MTDialogViewBuilderFactory;
import org.renbenex.medtracker.dialog.MTDialogViewBuilderFactory.CustomColorDot;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsErrorEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.tips.MTTip;
import org.renbenex.medtracker.tips.MTTipsListener;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.a1c.SSA1CHelper;
import org.renbenex.sugarsense.a1c.SSA1CHelper.A1CDegree;
import org.renbenex.sugarsense.activity.SSAddAnotherBGReminderActivity;
import org.renbenex.sugarsense.activity.SSAddBGReminderActivity;
import org.renbenex.sugarsense.activity.SSBloodGlucoseScheduleActivity;
import org.renbenex.sugarsense.activity.SSCarbGoalSetUpActivity;
import org.renbenex.sugarsense.activity.SSEstimateCarbEduActivity;
import org.renbenex.sugarsense.activity.SSMealReminderSetupActivity;
import org.renbenex.sugarsense.activity.SSTreatmentSetupActivity;
import org.renbenex.sugarsense.activity.data.SSEstimateCarbsEntryActivity;
import org.renbenex.sugarsense.activity.data.SSNumericCarbsEntryActivity;
import org.renbenex.sugarsense.fragments.SSAbnormalBgFragment;
import org.renbenex.sugarsense.fragments.SSAskToCompleteProfileFragment;
import org.renbenex.sugarsense.fragments.SSBloodGlucoseRangeFragment;
import org.renbenex.sugarsense.fragments.SSCalendarFragment;
import org.renbenex.sugarsense.fragments.SSCarbTrackingSetupFragment;
import org.renbenex.sugarsense.fragments.SSChartFragment;
import org.renbenex.sugarsense.fragments.SSContentListFragment;
import org.renbenex.sugarsense.fragments.SSHomeFragment;
import org.renbenex.sugarsense.fragments.SSHomeFragment.HOME_HISTORIC_RANGE;
import org.renbenex.sugarsense.fragments.SSNormalBgFragment;
import org.renbenex.sugarsense.fragments.SSNotificationEditFragment;
import org.renbenex.sugarsense.fragments.SSProfileFragment;
import org.renbenex.sugarsense.fragments.SSReportFragment;
import org.renbenex.sugarsense.fragments.SSSettingsFragment;
import org.renbenex.sugarsense.fragments.SSStandardDevBgFragment;
import org.renbenex.sugarsense.fragments.SSTabMenuFragment;
import org.renbenex.sugarsense.fragments.SSTipSettingFragment;
import org.renbenex.sugarsense.fragments.SSTreatmentSetupFragment;
import org.renbenex.sugarsense.model.SSHomeDataCache;
import org.renbenex.sugarsense.model.SSHomeDataItem;
import org.renbenex.sugarsense.tips.SSTipsManager;
import org.renbenex.sugarsense.util.SSMedicationListHelper;
import org.renbenex.sugarsense.util.SSPreferenceUtil;
import org.renbenex.sugarsense.util.SSViewUtil;

/**
 * Holds only static members. Helpers such as navigateToFragment, navigateToURL, editHealthData,
 * getIntentForHealthData and queueDialogForPrompting are inherited from MTNavigation and called
 * unqualified.
 */
public class SSNavigation extends MTNavigation {

	static {
		// This block runs during class initialization, so the "user_profile" and "menu" names are
		// registered only after something loads SSNavigation. Neither route holds an activity:
		// each looks up the current one at navigate time.
		registerNavigation("user_profile",
				new MTNavigationModel() {

					@Override
					public void navigate() {
						SSNavigation.openProfileSetup(MTApp
								.getCurrentActivity());
					}

					@Override
					public void navigate(String navigateParams) {
						// The parameter string is ignored, so the profile route behaves the same
						// with or without parameters.
						navigate();
					}
				});
		
		registerNavigation("menu", new MTNavigationModel() {
			
			@Override
			public void navigate() {
				// With no argument, the menu uses the localized "more" menu string as its section
				// title.
				navigate(MTValues.getString(R.string.Menu_MORE));
			}
			
			@Override
			public void navigate(String sectionTitle) {
				SSTabMenuFragment menu_fragment = new SSTabMenuFragment();
				// This uses the navigateToFragment form that takes a title and a boolean but no
				// screen id, with true as the flag. Only this route and showHome pass true; every
				// other fragment navigation in this class passes false.
				MTNavigation.navigateToFragment(MTApp.getCurrentActivity(),menu_fragment, sectionTitle, true);
			}
		});
	}
	
	public static void showHome(MTBaseActivity activity) {
		// A null section title is passed when the caller has none.
		showHome(activity, null);
	}

	public static void showHome(MTBaseActivity activity, String sectionTitle) {
		SSHomeFragment home_fragment = new SSHomeFragment();
		// The screen id comes from a string resource, and the section title (possibly null) is
		// passed separately.
		navigateToFragment(
				activity,
				home_fragment,
				MTValues.getString(R.string.screen_id_home),
				sectionTitle, true);
	}

	
	public static void showCalendar(MTBaseActivity activity) {
		showCalendar(activity,null);
	}
	
	public static void showCalendar(MTBaseActivity activity, String sectionTitle) {
		SSCalendarFragment calendar_fragment =  new SSCalendarFragment();
		navigateToFragment(activity, calendar_fragment, MTApp.getContext().getResources().getString(R.string.screen_id_calendar), sectionTitle, false);
	}

	public static void showReports(MTBaseActivity activity) {
		showReports(activity, null);
	}
	
	public static void showReports(MTBaseActivity activity, String sectionTitle) {
		navigateToFragment(activity,
				new SSReportFragment(),
				MTApp.getContext().getResources().getString(R.string.screen_id_analytics),
				sectionTitle, false);
	}
	
	public static void showCategories(MTBaseActivity activity) {
		// Uses the overload that takes a string resource id for the title, with no screen id or
		// section title.
		navigateToFragment(
				activity, 
				new SSContentListFragment(),
				R.string.Menu_Health_Guide,
				false);		
	}
	


	public static void showSettings(MTBaseActivity activity) {
		showSettings(activity, null);
	}

	public static void showSettings(MTBaseActivity activity, String sectionTitle) {
		navigateToFragment(activity,
				new SSSettingsFragment(),
				MTApp.getContext().getResources().getString(R.string.Settings_Settings),
				sectionTitle, false);
	}
	
	public static void editBloodSugarLevel(Activity activity, Date start) {
		// "Blood glucose" is the health-data type key. The same literal is used below with
		// getUnits and getViewForValue to format glucose values.
		editHealthData(activity, "Blood glucose", start);
	}
	
	public static void editBloodSugarLevel(Activity activity, Date date,
			ActivityResultCallback resultCallBackListner,
			ActivityValueCallback valueCallBackListener) {
		editHealthData(activity,
				"Blood glucose",
				date,
				resultCallBackListner, 
				valueCallBackListener);
	}
	
	public static void editBloodSugarLevelWithBannerAndTip(final Activity activity, Date date) {
		// No result callback is passed. Only the value callback is wired, so this path reacts to
		// the saved reading value and not to the activity result code.
		editBloodSugarLevel(activity, new Date(), null, new ActivityValueCallback() {
			
			@Override
			public void onResult(float val) {
				// A reading of 0 or below is not reported to the tips manager.
				if (val > 0) {
					onNewGlucoseDataSaved(val,activity);
				}
			}
		});	
	}
	
	public static void editTreatment(
			MTBaseActivity activity,
			ActivityResultCallback resultCallBackListener,
			ActivityValueCallback valueCallBackListener) {
		
		// Treatment setup counts as done when at least one medication is selected or the stored
		// treatment type is exactly "Insulin". Otherwise the first-time treatment setup screen
		// opens instead of the data entry, and the two callbacks passed in are not used on that
		// branch.
		boolean setupDone = false;
		
		if (SSMedicationListHelper.getSelectedMeds().size() > 0 || SSPreferenceUtil.getTreatmentType().equals("Insulin")) {
			setupDone = true;
		}
		
		if (setupDone==true) {
			editHealthData(activity,
					"Treatments",
					resultCallBackListener,
					valueCallBackListener);
		}else {
			navigateToTreatmentSetup(activity, true, null);
		}
	}
	
	public static void navigateToTreatmentSetup(
			MTBaseActivity activity,
			boolean  st_setup_time,
			ActivityResultCallback callBackListener) {
		// SSTreatmentSetupActivity receives its title and a first_time_experience flag as extras.
		// editTreatment calls this with true and a null callback.
		Intent intent = new Intent(activity, SSTreatmentSetupActivity.class);
		intent.putExtra("title", MTValues.getString(R.string.Section_Treatments));
		intent.putExtra("first_time_experience", st_setup_time);
		activity.startActivityForResult(intent, callBackListener);

	}
	
	public static void showSuccessBanner() {
	}

	/**
	 * Reached from editBloodSugarLevelWithBannerAndTip only for positive readings. It just tells
	 * SSTipsManager that a reading was entered.
	 */
	private static void onNewGlucoseDataSaved(float val,final Activity activity) {	
		MTDebug.log("VALUE RESULT CALLED 1");
		SSTipsManager.getInstance().recordBGEntered();
	}

	/**
	 * Picks one of three banner layouts by comparing the reading against the user's range
	 * thresholds.
	 */
	private static int getBannerLayoutForTips(MTDiabetesRange range,
			float bloodGlucoseValue) {
		int layout = R.layout.glucose_status_banner;
		// The reading is rounded to a whole number before the comparisons, and both bounds are
		// inclusive. With a hypo threshold of 70 and a hyper threshold of 180, 69.6 rounds to 70
		// and gets the low banner, 179.4 rounds to 179 and keeps the default banner, and 180.2
		// rounds to 180 and gets the high banner.
		float value = Math.round(bloodGlucoseValue);
		if (value <= range.getHypoThreadHold())
			layout = R.layout.glucose_status_low_banner;
		else if (value >= range.getHyperThreadHold())
			layout = R.layout.glucose_status_high_banner;
		return layout;
	}

	/**
	 * Lets a caller continue after the tip step ends. The tip methods call it on every path when
	 * it is non-null, including when tips are turned off or none is found.
	 */
	public interface ShowTipsDone {
		public void tipsDone();
	}
	public static void showTipsBanner(float bloodGlucoseValue,
			Activity activity, final ShowTipsDone completionBlock) {

		// The counter is advanced only while it is below 3, so repeated readings cannot push it
		// past that cap through this line.
		if (SSPreferenceUtil.getBGEntryCountForSchedule() < 3)
			SSPreferenceUtil.addBGEntryCountForSchedule();
		
		
		// Only whether any "Blood Glucose Schedule" records exist matters here; the records
		// themselves are not read.
		List<MTHealthData> record = DBQuery
				.queryAll("Blood Glucose Schedule");
		
		// When the counter equals 2 and no schedule exists, the schedule screen opens in
		// first-time mode instead of a tip. The counter is then advanced again so a later reading
		// no longer matches the == 2 test. completionBlock is called here without a null check, so
		// callers of this method must pass one.
		if (SSPreferenceUtil.getBGEntryCountForSchedule() == 2 && record.size() == 0) {
			openBloodGluoseSchedule(activity, true);
			SSPreferenceUtil.addBGEntryCountForSchedule();
			// The completion runs right after the schedule activity is started, not when that
			// screen closes.
			completionBlock.tipsDone();	
			
		} else {
			showCurrentTip(bloodGlucoseValue, completionBlock);
		}

		
	}

	/**
	 * Passing null means nobody is told when the tip flow ends.
	 */
	public static void showCurrentTip(float bloodGlucoseValue) {
		showCurrentTip(bloodGlucoseValue, null);
	}

	public static void showCurrentTip(float bloodGlucoseValue,
			final ShowTipsDone completionBlock) {
		// The tips manager reports back through MTTipsListener with the tips for the new
		// circumstance. The listener handles three cases: tips are not to be displayed, at least
		// one tip exists, or the list is null or empty.
		SSTipsManager.getInstance().updateCircumstance(bloodGlucoseValue,
				new MTTipsListener() {

					@Override
					public void onTipsReceived(List<MTTip> tips,
							String circumstance) {
						if (!SSTipsManager.getInstance().shouldDisplayTip()) {
							if (null != completionBlock) {
								completionBlock.tipsDone();
							}
						} else if (tips!=null && tips.size() != 0){
							// Only the first tip in the list is shown. It is shown on whichever
							// activity is current when the callback runs, because this method has
							// no activity parameter. The completion is passed on so showTip calls
							// it when the dialog closes.
							SSNavigation
							.showTip(MTApp.getCurrentActivity(), tips.get(0), completionBlock);
						} else {
							// The empty-result case is logged and sent as a GA_ERROR_NO_TIP
							// internal event, then the flow completes normally so callers are not
							// left waiting.
							MTDebug.log("Updated circumstance, but error occurres that we have no tip");
							List<Object> eventData = new ArrayList<Object>();
							eventData.add(new GoogleAnalyticsErrorEvent("Tip","No tips found"));
							MTInternalEventManager.getInstance().sendInternalEvent(EVENT_NAME.GA_ERROR_NO_TIP, eventData);
							if (null != completionBlock) {
								completionBlock.tipsDone();
							}
						
						}
						
					}
				});
	}
/////////////////////////////////View More Dialog Functions///////////////////////////
	//////////////////////////////////Normal BG Detail/////////////////////////////////
	public static void showNormalBgDetail(Activity activity, HOME_HISTORIC_RANGE mRange){
		// The chosen range reaches the fragment as its enum name under the "SSHomeRange" bundle
		// key, the same key the other two detail screens use. mRange must be non-null because
		// toString() is called on it.
		SSNormalBgFragment normal_bg_fragment = new SSNormalBgFragment();
		Bundle b = new Bundle();
		b.putString("SSHomeRange",mRange.toString());
		normal_bg_fragment.setArguments(b);
		navigateToFragment(activity, normal_bg_fragment, R.string.DataView_Entries_In_Range, false);
	}
	
	public static void showAbnormalBgDetail(Activity activity, HOME_HISTORIC_RANGE mRange){
		SSAbnormalBgFragment abnormal_bg_fragment = new SSAbnormalBgFragment();
		Bundle b = new Bundle();
		b.putString("SSHomeRange",mRange.toString());
		abnormal_bg_fragment.setArguments(b);
		navigateToFragment(activity, abnormal_bg_fragment,R.string.Android_Category_BelowAbove_Range,false);
	}
	
	public static void showDeviationBgDetail(Activity activity, HOME_HISTORIC_RANGE mRange){
		SSStandardDevBgFragment standard_dev_bg_fragment = new SSStandardDevBgFragment();
		Bundle b = new Bundle();	
		b.putString("SSHomeRange",mRange.toString());
		standard_dev_bg_fragment.setArguments(b);
		navigateToFragment(activity,standard_dev_bg_fragment,R.string.DataView_Standard_Deviation,false);		
	}
	
	public static void showCommunities_DiabetesType1(MTBaseActivity activity){
		// Each community screen opens a fixed endpoint from MTC.url with a localized title. The
		// last argument is false for all four.
		navigateToURL(activity,MTC.url.DIABETES_TYPE_1_ENDPOINT,MTValues.getString(R.string.Menu_Type_1), false);
	}
	
	public static void showCommunities_DiabetesType2(MTBaseActivity activity){
		navigateToURL(activity,MTC.url.DIABETES_TYPE_2_ENDPOINT,MTValues.getString(R.string.Menu_Type_2), false);
	}
	
	public static void showCommunities_DiabetesPrevention(MTBaseActivity activity){
		navigateToURL(activity,MTC.url.DIABETES_PREVENTION_ENDPOINT,MTValues.getString(R.string.Menu_Prevention), false);
	}
	
	public static void showCommunities_DiabetesGestational(MTBaseActivity activity){
		navigateToURL(activity,MTC.url.DIABETES_GESTATIONAL_ENDPOINT,MTValues.getString(R.string.Menu_Gestational), false);
	}
	
	public static void openArticle(final MTBaseActivity activity, String title, final MTArticle currentArticle, int position, final boolean isRandomArticle, final boolean isOnHealthGuide) {
		Intent intent = new Intent(activity,MTArticleWebViewActivity.class);
		// With an article object, both its URL and the serialized article travel in the intent.
		// Without one, only the list position is sent, and the receiving activity must work from
		// that alone.
		if(currentArticle != null) {
			intent.putExtra("url", currentArticle.getUrl());
			Bundle b = new Bundle();
			b.putSerializable("article",currentArticle);
			intent.putExtras(b);
		}else{
			intent.putExtra("position", position);
		}
		intent.putExtra("title", title);
		intent.putExtra("isRandomArticle", isRandomArticle);
		intent.putExtra("useBackArrow", true);
		// When the article screen returns RESULT_OK and the article was not opened from the health
		// guide, the health guide category list is shown next.
		activity.startActivityForResult(intent,new ActivityResultCallback() {
			
			@Override
			public void onResult(int resultCode, Intent data) {
				if (resultCode==Activity.RESULT_OK && !isOnHealthGuide){
					showCategories(activity);

				}

			}
		});
	}
	
	public static void showTip(final Activity activity,
			final MTTip tip,
			final ShowTipsDone completionBlock) {
		// The dialog has a header with the title above a 90 by 90 PNG icon, the tip text as its
		// first content item, an optional link item, a single close button, and a footer string
		// about turning tips off in settings.
		int tip_title_color = MTValues.getColor(R.color.tip_title_color);
		MTDialogIconInfo tip_icon_info = new MTDialogIconInfo(tip.getImage(),
				IconType.PNG, 90,90);
		MTDialogHeader tip_header = new MTDialogHeader(
				ImagePosition.TITLE_ABOVE_ICON, tip_icon_info, tip.getTitle(),
				tip_title_color, MTValues.getColor(R.color.tip_top_background));
		List<MTDialogContentText> tip_content_list = new ArrayList<MTDialogContentText>();
		MTDialogContentText tip_description = new MTDialogContentText(tip.getTipsContent(),
				null);
		tip_content_list.add(tip_description);
		
		// A link line is added only when the tip has a non-empty link description. Tapping it
		// opens the tip's web URL with the tip title.
		if (null != tip.getWebLinkDescription()
				&& tip.getWebLinkDescription().length() > 0) {
			MTDialogContentText tip_link = new MTDialogContentText(
					tip.getWebLinkDescription(), new OnClickListener() {

						@Override
						public void onClick(View v) {
							MTNavigation.openTip(activity,tip.getWebLinkUrl(), tip.getTitle());
						}
					},MTValues.getColor(R.color.tip_link_color),17);
			tip_content_list.add(tip_link);
		}
		
		List<MTDialogButton> buttons_list = new ArrayList<MTDialogButton>();
		MTDialogButton close_btn = MTDialogManager.getSharedManager()
				.getCloseBtn();
		buttons_list.add(close_btn);
		
		android.app.AlertDialog tips = MTDialogManager.getSharedManager().getComplexDialog(
				activity, tip_header, tip_content_list, buttons_list, 
				MTValues.getString(R.string.Tips_Turn_off_tips_in_settings));
		// On API 17 and above the completion is tied to dismissal. On older versions it is tied to
		// cancellation, and because a dismiss does not trigger cancel listeners, a dialog closed
		// without being cancelled does not run the completion there.
		if (MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
			tips.setOnDismissListener(new OnDismissListener() {
	
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (null != completionBlock) {
						completionBlock.tipsDone();
					}
				}
			});	
		} else {
			tips.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if (null != completionBlock) {
						completionBlock.tipsDone();
					}
				}
			});
		}
		// Unlike the detail dialogs below, this one is shown immediately instead of being queued.
		tips.show();
	}

	public static void openBloodGluoseRange(MTBaseActivity activity) {
		SSBloodGlucoseRangeFragment blood_glucose_fragment = new SSBloodGlucoseRangeFragment();
		// This title and those of the next three screens are literal English strings, not string
		// resources.
		navigateToFragment(activity, blood_glucose_fragment,
				"Blood Sugar Range", false);

	}

	public static void openCarbGoalSetup(Activity activity) {
		Intent st_intent = new Intent(activity, SSCarbGoalSetUpActivity.class);
		activity.startActivity(st_intent);
	}
	
	public static void openProfileSetup(Activity activity) {
		SSProfileFragment profile_fragment = new SSProfileFragment();
		navigateToFragment(activity, profile_fragment,
				"About You", false);
	}
	
	public static void openAskToCompleteProfile(
			MTBaseActivity activity) {
		SSAskToCompleteProfileFragment ask_profile_fragment = new SSAskToCompleteProfileFragment();
		navigateToFragment(activity,
				ask_profile_fragment,
				"Complete Profile",
				false);		
	}
	
	public static void openTipSetting(
			MTBaseActivity activity) {
		SSTipSettingFragment tip_fragment = new SSTipSettingFragment();
		navigateToFragment(activity,
				tip_fragment,
				"Tip",
				false);		
	}
	
	public static void openTreatmentSetting(
			MTBaseActivity activity) {
		SSTreatmentSetupFragment treatment_fragment = new SSTreatmentSetupFragment();
		navigateToFragment(activity, treatment_fragment,
				MTValues.getString(R.string.Section_Treatments), false);
	}

	public static void openBGNotificationEdit(MTBaseActivity activity) {
		SSNotificationEditFragment notificationEditFragment = new SSNotificationEditFragment();
		navigateToFragment(activity,
				notificationEditFragment,
				MTValues.getString(R.string.Reminder_Notifications),
				false);
	}
	
	public static void openBloodGluoseSchedule(
			Activity  activity, boolean first_time_experience) {
		Intent st_intent = new Intent(activity, SSBloodGlucoseScheduleActivity.class);
		// The first_time_experience flag lets the schedule screen tell the automatic prompt from
		// showTipsBanner apart from a normal visit.
		st_intent.putExtra("first_time_experience", first_time_experience);
		activity.startActivity(st_intent);
	}
	
	public static void openCarbTacking(Activity activity) {
		SSCarbTrackingSetupFragment carbTackingFragment = new SSCarbTrackingSetupFragment();
		navigateToFragment(activity,
				carbTackingFragment, 
				MTValues.getString(R.string.Settings_Carb_Tracking),
				false);
	}
																		
																																																							
	public static void openAddBGReminder(Activity activity, String type,
			int interval) {
		Intent reminderscheduleIntent = new Intent(activity, 
				SSAddBGReminderActivity.class);
		// The reminder screen gets the schedule type and its interval as extras. The "another
		// reminder" variant below sends only the type.
		reminderscheduleIntent.putExtra("schedule_type", type);
		reminderscheduleIntent.putExtra("schedule_interval", interval );
		activity.startActivity(reminderscheduleIntent);
		
	}
	
	public static void openAddAnotherBGReminder(Activity activity, String type) {
		Intent anotherreminderIntent = new Intent(activity,
				SSAddAnotherBGReminderActivity.class);
		anotherreminderIntent.putExtra("schedule_type", type);
		activity.startActivity(anotherreminderIntent);
		
	}
	
	public static void openCarbEduForResult(final MTBaseActivity activity) {
		Intent carbEduIntent = new Intent(activity, 
				SSEstimateCarbEduActivity.class);
		// Result code 0 is Activity.RESULT_CANCELED, the code an activity returns when it finishes
		// without setting a result. In that case the estimated carb entry opens next, and
		// showSuccessBanner is called when that entry returns RESULT_OK.
		activity.startActivityForResult(carbEduIntent ,new ActivityResultCallback() {
			
			@Override
			public void onResult(int resultCode, Intent data) {
				if (resultCode == 0) {
					openEstimateCarbEntry(activity ,new ActivityResultCallback() {
						
						@Override
						public void onResult(int resultCode, Intent data) {
							if (resultCode == Activity.RESULT_OK) {
								showSuccessBanner();
							}
						}
					});
					
				}
			}
		});
		
	}

	public static void openCarbEdu(MTBaseActivity activity) {
		Intent carbEduIntent  =new Intent(activity, SSEstimateCarbEduActivity.class);
		activity.startActivity(carbEduIntent);
		
	}
	
	public static void openEstimateCarbEntry(MTBaseActivity activity, ActivityResultCallback resultCallBackListener) {
		Intent estimatecarbIntent  =new Intent(activity, SSEstimateCarbsEntryActivity.class);
		// The entry date is the current time in epoch milliseconds. The numeric entry screen gets
		// the same extra.
		estimatecarbIntent.putExtra("date", new Date().getTime());
		estimatecarbIntent.putExtra("title", MTValues.getString(R.string.DAHome_Carbs));
		activity.startActivityForResult(estimatecarbIntent, resultCallBackListener);
	}
	
	public static void openNumericCarbEntry(MTBaseActivity activity, ActivityResultCallback resultCallBackListener) {
		Intent numericcarb = new Intent(activity,SSNumericCarbsEntryActivity.class);
		numericcarb.putExtra("date", new Date().getTime());
		numericcarb.putExtra("title", MTValues.getString(R.string.DAHome_Carbs));
		activity.startActivityForResult(numericcarb, resultCallBackListener);
	}
	
	public static void openCarbEntry(final MTBaseActivity activity, final ActivityResultCallback resultCallBackListener, final ActivityValueCallback valueCallBackListener) {
		
		// The stored numeric-carb preference decides whether the numeric or the estimate entry
		// screen opens. Both receive the same result callback.
		if (MTPreferenceUtil.getIsNumericCarb()) {
			openNumericCarbEntry(activity, resultCallBackListener);
		}else {
			openEstimateCarbEntry(activity, resultCallBackListener);
		}
	}
	
	public static void openMealReminder(Activity activity) {
		Intent carbIntent  =new Intent(activity, SSMealReminderSetupActivity.class);
		activity.startActivity(carbIntent);	
	}
	public static void showNormalBloodGlucoseRange(Activity activity,HOME_HISTORIC_RANGE rangeStr){
		HOME_HISTORIC_RANGE mRange;
		int days;
		// Each known range maps to itself and its day count. Anything else, including null
		// (equals(null) is false), falls through to NINETY_DAYS and 90 days. The two methods below
		// use the same fallback without the day count.
		if(HOME_HISTORIC_RANGE.SEVEN_DAYS.equals(rangeStr)){
			mRange = HOME_HISTORIC_RANGE.SEVEN_DAYS;
			days = 7;
		}else if(HOME_HISTORIC_RANGE.TWO_WEEKS.equals(rangeStr)){
			mRange = HOME_HISTORIC_RANGE.TWO_WEEKS;
			days = 14;
		}else if(HOME_HISTORIC_RANGE.ONE_MONTH.equals(rangeStr)){
			mRange = HOME_HISTORIC_RANGE.ONE_MONTH;
			days = 30;
		}else{
			mRange = HOME_HISTORIC_RANGE.NINETY_DAYS;
			days = 90;
		}
		// The text and the dot counts below come from the cached figures for this range.
		SSHomeDataItem dataItem = SSHomeDataCache.getInstance().getData(mRange);

		int iconId = MTViewUtil.getDrawablePNG("icn_entry_range");
		String title = MTValues.getString(R.string.DataView_Entries_In_Range);
		// The percentage divides as floats before Math.round, so 2 of 3 readings shows "67%". A
		// range with zero readings shows "0%".
		String detailedEntriesText = String.format(MTValues.getString(R.string.Android_Category_2s_of_your_entries3s_were_within_your_target_blood_sugar_range_of_4s_5s_in_the_last_1s_days),  ""+days, Math.round(dataItem.getNormalEntries() * 100f/SSHomeDataCache.getReadingNumbers(dataItem))+"%",dataItem.getNormalEntries()+" of "+SSHomeDataCache.getReadingNumbers(dataItem),MTViewUtil.getViewForValue(MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHypoThreadHold(), "Blood glucose").mValue+ " - " +
				MTViewUtil.getViewForValue(MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHyperThreadHold(), "Blood glucose").mValue,MTPreferenceUtil.getUnits("Blood glucose"));
		List<MTDialogContentText> contentTextList = new ArrayList<MTDialogContentText>();
		MTDialogContentText description = new MTDialogContentText(detailedEntriesText, null,3);
		contentTextList.add(description);
		List<MTDialogButton> buttonList = new ArrayList<MTDialogButton>();
		MTDialogButton closeBtn = MTDialogManager.getSharedManager().getCloseBtn();
		buttonList.add(closeBtn);
		
		// The green dot shows the in-range count, with " of total" as its suffix, using the same
		// reading total as the text.
		android.app.AlertDialog dialog = MTDialogManager.getSharedManager().getCustomDotDialog(activity, title, iconId, CustomColorDot.GREENDOT, 
				Integer.toString(dataItem.getNormalEntries()),
				" of "+Integer.toString(SSHomeDataCache.getReadingNumbers(dataItem)) , contentTextList, buttonList);
		queueDialogForPrompting(dialog);
		
	}
	
	public static void showAbnormalBloodGlucoseRange(Activity activity,HOME_HISTORIC_RANGE rangeStr){
		HOME_HISTORIC_RANGE mRange;
		if(HOME_HISTORIC_RANGE.SEVEN_DAYS.equals(rangeStr)){
			mRange = HOME_HISTORIC_RANGE.SEVEN_DAYS;
		}else if(HOME_HISTORIC_RANGE.TWO_WEEKS.equals(rangeStr)){
			mRange = HOME_HISTORIC_RANGE.TWO_WEEKS;
		}else if(HOME_HISTORIC_RANGE.ONE_MONTH.equals(rangeStr)){
			mRange = HOME_HISTORIC_RANGE.ONE_MONTH;
		}else{
			mRange = HOME_HISTORIC_RANGE.NINETY_DAYS;
		}
		int iconId = MTViewUtil.getDrawablePNG("icn_entry_out_range");
		String title = MTValues.getString(R.string.Android_Category_BelowAbove_Range);
		int titleColor = MTValues.getColor(R.color.dialog_default_title_color);
		// The icon is 66 by 145 with the title below it. The dialog gets the low-entry text before
		// the high-entry text, and both counts are read from the same cached item.
		MTDialogIconInfo iconInfo = new MTDialogIconInfo(iconId, MTDialogIconInfo.IconType.PNG,66,145);
		MTDialogHeader header = new MTDialogHeader(MTDialogHeader.ImagePosition.TITLE_BELOW_ICON ,iconInfo, title, titleColor);
		SSHomeDataItem dataItem = SSHomeDataCache.getInstance().getData(mRange);
		String highEntries = String.format(MTValues.getString
				(R.string.Android_Category_1s_of_your_blood_sugar_entries_were_above_your_target_range), 
				Integer.valueOf(dataItem.getHyperEntries()));
		String lowEntries = String.format(MTValues.getString
				(R.string.Android_Category_1s_of_your_blood_sugar_entries_were_below_your_target_range), 
				Integer.valueOf(dataItem.getHypoEntries()));
		
		List<MTDialogContentText> contentTexts = new ArrayList<MTDialogContentText>();
		String entriesDetail = MTValues.getString(R.string.DATips_Talk_to_your_health_care_provider_to_learn_how_to_treat_out_of_range_blood_sugar);
		MTDialogContentText description = new MTDialogContentText(entriesDetail, null,3);
		contentTexts.add(description);
		List<MTDialogButton> buttonList = new ArrayList<MTDialogButton>();
		MTDialogButton closeBtn = MTDialogManager.getSharedManager().getCloseBtn();
		buttonList.add(closeBtn);
		android.app.AlertDialog dialog = MTDialogManager.getSharedManager().getAbnormalBGEntriesDialog(activity, header, lowEntries, highEntries, contentTexts);
		queueDialogForPrompting(dialog);
	}
	
	public static void showExerciseLearnMore(Activity activity){
		int iconId =MTViewUtil.getDrawablePNG("icn_exercise_goal");
		String title = MTValues.getString(R.string.InfoView_Exercise_Goal);		
		String content = MTValues.getString(R.string.InfoView_The_CDC_recommends_150_minutes_of_exercise_per_week);
		// This is a fixed-content dialog with an icon, title and text. Like the other info
		// dialogs, it is queued rather than shown directly.
		android.app.AlertDialog dialog = MTDialogManager.getSharedManager().getStandardDialog(activity, iconId, title, content);
		queueDialogForPrompting(dialog);
	}
	
	public static void showStandardDeviation(Activity activity,HOME_HISTORIC_RANGE rangeStr){
		HOME_HISTORIC_RANGE mRange;
		if(HOME_HISTORIC_RANGE.SEVEN_DAYS.equals(rangeStr)){
			mRange = HOME_HISTORIC_RANGE.SEVEN_DAYS;
		}else if(HOME_HISTORIC_RANGE.TWO_WEEKS.equals(rangeStr)){
			mRange = HOME_HISTORIC_RANGE.TWO_WEEKS;
		}else if(HOME_HISTORIC_RANGE.ONE_MONTH.equals(rangeStr)){
			mRange = HOME_HISTORIC_RANGE.ONE_MONTH;
		}else{
			mRange = HOME_HISTORIC_RANGE.NINETY_DAYS;
		}
		SSHomeDataItem dataItem = SSHomeDataCache.getInstance().getData(mRange);
		
		int iconId =MTViewUtil.getDrawablePNG("icn_standard_deviation_blue");
		String title = MTValues.getString(R.string.DataView_Standard_Deviation);	
		// getDeviation() is cast to float to use the glucose display formatter. The headline value
		// has no unit, while the description appends the unit to both the deviation and the
		// average.
		String content = MTViewUtil.getViewForValue((float) dataItem.getDeviation(), "Blood glucose").mValue;
		
		String description = String.format(MTValues.getString(R.string.Android_Category_The_measure_of_the_variability1s_of_each_readings_from_the_average_of_all_your_readings2s), 
						MTViewUtil.getViewForValue((float) dataItem.getDeviation(), "Blood glucose").mValue+MTPreferenceUtil.getUnits("Blood glucose"), MTViewUtil.getViewForValue(dataItem.getAvgBg(), "Blood glucose").mValue+MTPreferenceUtil.getUnits("Blood glucose"));
		String additionDescription = MTValues.getString(R.string.Android_Category_Low_standard_deviations_typically_indicate_that_your_risk_of_complications_is_lower_than_someone_with_high_standard_deviation);
		List<MTDialogContentText> contentList = new ArrayList<MTDialogContentText>();
		contentList.add(new MTDialogContentText(description, null,3));
		contentList.add(new MTDialogContentText(additionDescription, null,3));
		List<MTDialogButton> buttonList = new ArrayList<MTDialogButton>();
		buttonList.add(MTDialogManager.getSharedManager().getCloseBtn());
		
		// There is no colored dot and no suffix, so only the formatted deviation sits beside the
		// icon.
		android.app.AlertDialog dialog= MTDialogManager.getSharedManager().getCustomDotDialog(activity, title, iconId, null,content, null,contentList, buttonList);
		queueDialogForPrompting(dialog);		
	}
	
	public static void showA1CDetail(Activity activity, HOME_HISTORIC_RANGE rangeStr) {
	
		// The title defaults to the 30-day wording and switches to 90 days only for NINETY_DAYS.
		String title = MTValues.getString(R.string.Android_Category_30_Days_Estimated_A1C);
		List<MTDialogButton> buttonList = new ArrayList<MTDialogButton>();
		buttonList.add(MTDialogManager.getSharedManager().getCloseBtn());
		
		SSHomeDataItem dataItem = null;
		// Only NINETY_DAYS and ONE_MONTH load cached data. Any other range, including null, leaves
		// dataItem null and shows the "log more entries" dialog with the 30-day title.
		if (HOME_HISTORIC_RANGE.NINETY_DAYS.equals(rangeStr)) {
			dataItem = SSHomeDataCache.getInstance().getData(HOME_HISTORIC_RANGE.NINETY_DAYS);
			title = MTValues.getString(R.string.Android_Category_90_Days_Estimated_A1C);
		}else if (HOME_HISTORIC_RANGE.ONE_MONTH.equals(rangeStr)) {
			dataItem = SSHomeDataCache.getInstance().getData(HOME_HISTORIC_RANGE.ONE_MONTH);
		}
		
		// An estimated A1C of exactly 0 is treated the same as having no data.
		if (dataItem != null && dataItem.getA1c() != 0) {
			float a1c = dataItem.getA1c();		
			// The A1C degree alone selects the icon, the control text, the risk text and the dot
			// color, so all four always agree.
			A1CDegree degree =SSA1CHelper.getA1CDegree(a1c);
			int iconId = SSViewUtil.getImageForA1CDegree(degree);
			String degreeStr = SSA1CHelper.getA1cDegreeString(degree);
			String riskStr = SSA1CHelper.getA1cRiskString(degree);
			CustomColorDot colorDot = SSA1CHelper.getA1CColorDotRepresentation(degree);
						
			List<MTDialogContentText> contentText = new ArrayList<MTDialogContentText>();
			MTDialogContentText firstContent = new MTDialogContentText(String.format(MTValues.getString(
					R.string.Android_Category_Your_degree_of_control_is_assumed_to_be_1s_and_health_risk_is_2s_according_to_the_ADA),
					degreeStr, riskStr) , null,3);
			MTDialogContentText secondContent = new MTDialogContentText(MTValues.getString(
					R.string.Android_Category_Your_estimated_A1C_is_based_upon_a_formula_provided_by_the_international_ADAG_Study_For_an_accurate_A1C_value_please_consult_your_doctor),
					null,MTValues.getColor(R.color.dialog_default_text_color) ,3);
			MTDialogContentText thirdContent = new MTDialogContentText(MTValues.getString(
					R.string.Android_Category_A1C_range_are_provided_by_the_ADA), null, MTValues.getColor(R.color.dialog_default_text_color) , 3);
			contentText.add(firstContent);
			contentText.add(secondContent);
			contentText.add(thirdContent);
			
			// The A1C value is formatted with the "##.#" pattern and shown with a "%" suffix next
			// to the colored dot.
			queueDialogForPrompting(MTDialogManager.getSharedManager()
					.getCustomDotDialog(activity, title,
							iconId, colorDot,
							MTViewUtil.getDecimalFormatter("##.#").format(a1c), "%", 
							contentText, buttonList));	
		}else {
			int iconId = MTViewUtil.getDrawablePNG("icn_entries");
			String content  = MTValues.getString(R.string.Android_Category_The_more_you_log_the_better_your_A1C_estimateAt_least_2_blood_sugar_entries_over_a_2_week_period_are_recommended_to_provide_your_30_day_A1C_estimateYour_estimated_A1C_is_based_upon_a_formula_provided_by_the_international_ADAG_Study_For_an_accurate_A1C_value_please_consult_your_doctorA1C_range_are_provided_by_the_ADA);
			List<MTDialogContentText> contentList = new ArrayList<MTDialogContentText>();
			contentList.add(new MTDialogContentText(content, null, 
					MTValues.getColor(R.color.dialog_default_text_color), 3));
			// The fallback dialog has no dot, value or suffix, only the explanation text and the
			// close button.
			queueDialogForPrompting(MTDialogManager.getSharedManager().getCustomDotDialog(activity, title, 
					iconId, null,null, null, contentList, buttonList));
		}
	}
	
	public static void openProgressActivity(Activity activity, int typeKey) {
		// The chart activity intent comes from the "progress" health-data entry, and
		// SSChartFragment.TYPE_KEY carries which data type to chart.
		Intent i = getIntentForHealthData("progress");
		i.putExtra(SSChartFragment.TYPE_KEY, typeKey);
		navigateToActivity(activity,i);
	}
}
