/*
 * The singleton's sendInternalEvent walks a list of event objects and routes each one by its
 * class. GoogleAnalyticsEvent goes to MTEasyTracker.sendEvent, GoogleAnalyticsErrorEvent to
 * MTEasyTracker.sendError, and MixpanelEvent to MTMixPanelManager's trackEvent. One report can
 * therefore reach both trackers. The event name does not change the routing.
 */
package org.renbenex.medtracker.analytics;

import java.util.List;

import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsErrorEvent;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.model.analytics.mixpanel.MixpanelEvent;

/**
 * The app's one way to report analytics. Each event of a report goes to its tracker: Google
 * Analytics events and errors to {@link MTEasyTracker}, Mixpanel events to
 * {@link MTMixPanelManager}.
 */
public class MTInternalEventManager {

	/**
	 * What happened, named by the place in the app that reports it.
	 */
	public enum EVENT_NAME {
		/**
		 * In the code here, a constant is only printed in the log line for an object that has no
		 * tracker.
		 */
		ARTICLE_READ,
		BG_EVENT,
		BG_REMINDER,
		BG_SCHEDULE_PROMPT,
		BG_TIP_DO_NOT_SHOW,
		CARB_EVENT,
		DATA_ENTRY_MEDS,
		DATA_ENTRY_QUICK_INSULIN,
		DATA_ENTRY_QUICK_MEDS,
		EXERCISE_EVENT,
		GA_ACT_NOTIFICATION_ALERT,
		GA_ADD_EXERCISE,
		GA_ADD_EXERCISE_MANUAL_UPDATE_TIME,
		GA_ARTICLE_HEALTH_GUIDE,
		GA_ARTICLE_NEXT,
		GA_BG_ENTER_MANUAL_TIME_UPDATE,
		GA_BG_ENTER_MANUAL_TYPE_UPDATE,
		GA_BG_ENTER_NOTE_EVENT,
		GA_BG_ENTER_SAVE,
		GA_CARB_ENTER,
		GA_CARB_ENTER_FIRST_TIME_SWITCH,
		GA_CARB_ENTER_MEAL_EXAMPLES,
		GA_CARB_ENTER_PLATE_LEARN_MORE,
		GA_CARB_ENTER_SAVE,
		GA_CARB_GOAL_SET_UP,
		GA_CHART_ZOOM_SELECT,
		GA_CONTENT_HEALTH_GUIDE_SELECT,
		GA_CONTENT_HEALTH_GUIDE_SWIPE,
		GA_DATA_ENTRY,
		GA_DISCUSS_ALERT_SWITCH,
		GA_ERROR_LOAD_PREVIOUS_NOTIFICATION,
		GA_ERROR_NO_TIP,
		GA_FEEDBACK_CLICK,
		GA_FORUM_NOTIFICATION_SELECT,
		GA_LOGIN,
		GA_MIXPANEL_SUPER_PROPERTY_DIABETES_TYPE,
		GA_MOTION_SENSOR_SUPPORT_DEVICE,
		GA_MOTION_SENSOR_SWITCH,
		GA_NOTIFICATION_CLICK,
		GA_NUM_CARB_ENTER_NOTE_EVENT,
		GA_NUM_CARB_SAVE,
		GA_OTHER_APP_CLICK_IE,
		GA_OTHER_APP_CLICK_MC,
		GA_OTHER_APP_CLICK_MDD,
		GA_OTHER_APP_CLICK_SS,
		GA_PLATE_PROMPT_SCREEN1,
		GA_PLATE_PROMPT_SCREEN2,
		GA_RATE_CLICK,
		GA_RENBENEX_LOGIN_TRACK_NOTIFICATION,
		GA_SIGN_UP_ATTEMPT,
		GA_SIGN_UP_CANCEL,
		GA_SIGN_UP_CLOSE,
		GA_SIGN_UP_SKIP,
		GA_SIGN_UP_SUCCESS,
		GA_SS_BG_ENTRY,
		GA_SS_BG_RANGE,
		GA_SS_EXPORT_TO_PDF,
		GA_SS_HOME_BG_MODULE,
		GA_SS_HOME_CALENDAR,
		GA_SS_HOME_CARB_ENTER,
		GA_SS_HOME_SCREEN_A1C,
		GA_SS_HOME_SCREEN_EXERCISE,
		GA_SS_HOME_SCREEN_WEIGHT,
		GA_SS_HOME_TIPS,
		GA_SS_HOME_TOOLTIP,
		GA_SS_MENU_CHART,
		GA_SURVEY_PROMPT,
		GA_SURVEY_TWO_QUESTION_PROMPT,
		GA_TIME_FRAME_SELECT,
		GA_TRACK_LOVE,
		GA_TRACK_SHARE,
		GA_WELCOME_VIDEO_GET_STARTED,
		GA_WELCOME_VIDEO_HAVE_ACCOUNT,
		NOTIFICATION_STATUS,
		PROGRESS_OVERVIEW_HOME_SCREEN_CLICK,
		WEIGHT_EVENT
	}

	/**
	 * The instance is created lazily, on the first call to getInstance.
	 */
	private static MTInternalEventManager sInstance;

	/**
	 * Synchronizing the method means concurrent first calls still create a single instance.
	 */
	public static synchronized MTInternalEventManager getInstance() {
		if (sInstance == null) {
			sInstance = new MTInternalEventManager();
		}
		return sInstance;
	}

	/**
	 * Hands each event of the list to its tracker. Objects that are no known event are logged
	 * and skipped.
	 */
	public void sendInternalEvent(EVENT_NAME eventName, List<Object> events) {
		// A null list sends nothing.
		if (events == null) {
			return;
		}
		for (Object event : events) {
			// Routing goes by the class of each object, in list order. Error events and Mixpanel
			// events only reach their branch when the earlier instanceof tests fail.
			if (event instanceof GoogleAnalyticsEvent) {
				MTEasyTracker.sendEvent((GoogleAnalyticsEvent) event);
			} else if (event instanceof GoogleAnalyticsErrorEvent) {
				MTEasyTracker.sendError((GoogleAnalyticsErrorEvent) event);
			} else if (event instanceof MixpanelEvent) {
				MTMixPanelManager.getInstance().trackEvent((MixpanelEvent) event);
			} else {
				// A null element fails every instanceof test, so it is logged here like any other
				// unknown object.
				MTDebug.log("Analytics " + eventName + ": no tracker for " + event);
			}
		}
	}
}
