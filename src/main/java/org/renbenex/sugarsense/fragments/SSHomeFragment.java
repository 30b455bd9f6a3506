/*
 * Runs the app's home screen, which has a "today" mode and a "historic" mode. Today mode shows the
 * latest blood glucose reading on a range meter, plus weight, steps, carbs and two daily articles.
 * Historic mode shows cached statistics for a 7, 14, 30 or 90 day range chosen from a calendar
 * list. Data saves, deletes and resumes call updateUI, which loads records in the background and
 * passes them to refreshUI on the UI thread. Mode changes go through updateAnimateMode to an
 * animator from SSHomeAnimatorFactory, and setUpSizing sizes the meter area after layout.
 */
package org.renbenex.sugarsense.fragments;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.internal.zzhl;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.activity.fragment.MTHomeFragment;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.content.MTArticle;
import org.renbenex.medtracker.content.MTArticleListener;
import org.renbenex.medtracker.content.MTCategory;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.hd.MTHealthDataObservationManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.model.analytics.mixpanel.ArticleReadEvent;
import org.renbenex.medtracker.model.analytics.mixpanel.ProgressOverviewHomeScreenClickEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTFeatureFlagsManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTHomeBGImageView;
import org.renbenex.medtracker.view.MTNotificationIndicatorView;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.view.brand.MTBrandTextView;
import org.renbenex.medtracker.view.parallax.MTParallaxScrollView;
import org.renbenex.medtracker.view.parallax.MTParallaxScrollViewListener;
import org.renbenex.medtracker.whatsnew.MTWhatsNewManager;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.a1c.SSA1CHelper;
import org.renbenex.sugarsense.adapter.SSHomeCalendarAdapter;
import org.renbenex.sugarsense.content.SSContentManager;
import org.renbenex.sugarsense.dao.SSDAO;
import org.renbenex.sugarsense.fragments.viewmodel.SSHomeFragmentViewModel;
import org.renbenex.sugarsense.homedata.SSHomeHistoricManager;
import org.renbenex.sugarsense.model.HomeCalendarItem;
import org.renbenex.sugarsense.model.SSHomeDataCache;
import org.renbenex.sugarsense.model.SSHomeDataItem;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.renbenex.sugarsense.util.SSPreferenceUtil;
import org.renbenex.sugarsense.util.SSViewUtil;
import org.renbenex.sugarsense.view.SSBGRangeMeterView;
import org.renbenex.sugarsense.view.SSDataAvgCarbsHomeWidget;
import org.renbenex.sugarsense.view.SSDataAvgStepHomeWidget;
import org.renbenex.sugarsense.view.SSStepExerciseDataHomeWidget;
import org.renbenex.sugarsense.view.SSWeightHomeStatsView;
import org.renbenex.sugarsense.view.carbs.SSCarbsDataHomeWidget;
import org.renbenex.sugarsense.view.homeanimator.SSHomeAnimatorFactory;
import org.renbenex.sugarsense.view.homeanimator.SSHomeMenuAnimator;
import org.renbenex.sugarsense.view.homeanimator.SSHomeTooltipAnimator;

@Instrumented
public class SSHomeFragment extends MTHomeFragment implements MTParallaxScrollViewListener, SSHomeDataCache.CacheChangeListener, MTHealthDataObservationManager.MTHealthDataObserver, SSHomeFragmentViewModel.SSHomeFragmentView {

	/**
	 * Each constant holds a localized display name, read through MTValues when the enum class is
	 * first loaded. That name is both what toString returns and what calendar items are matched
	 * against.
	 */
	public enum HOME_HISTORIC_RANGE {
		SEVEN_DAYS(MTValues.getString(R.string.DAHome_Last_7_days)), TWO_WEEKS(MTValues.getString(R.string.DAHome_Last_14_days)), ONE_MONTH(MTValues.getString(R.string.DAHome_Last_30_days)), NINETY_DAYS(MTValues.getString(R.string.DAHome_Last_90_days));
		private final String name;

		HOME_HISTORIC_RANGE(String s) {
			name = s;
		}

		/**
		 * Compares against the localized display name, not the constant name, so it matches what a
		 * calendar item shows. A null argument gives false instead of throwing.
		 */
		public boolean equalsName(String otherName) {
			return (otherName == null) ? false : name.equals(otherName);
		}

		public String toString() {
			return this.name;
		}
	}

	/**
	 * TODAY shows the current-day widgets and HISTORIC shows the statistics for mRange. The enum
	 * names are also used as the keys for SSHomeAnimatorFactory.
	 */
	public enum HOME_MODE {
		TODAY, HISTORIC
	}

	/**
	 * Holds what the background step of updateUI loads, so that it can reach refreshUI on the UI
	 * thread as one object. Any of the three values may be null if the queries find nothing.
	 */
	private class HomeFragmentData {

		private MTBloodGlucoseData mGlucoseData;
		private MTHealthData mWeightData;
		private List<MTMealData> mMeals;
	}

	/**
	 * View
	 */

	public LinearLayout contentContainerOne, contentContainerTwo;
	public View todayContainer;
	public View titleContainer;
	public View homeBackground;
	public View homeTooltip;
	public SSBGRangeMeterView bgRangeMeterView;
	public TextView titleTv;
	public TextView bgReadingNumberTv;

	public MTSVGImageView tooltipCancel;
	public MTSVGImageView cancelBtn;
	public MTSVGImageView titleIcn;
	public TextView tooltipTilteTv;
	public TextView tooltipDescTv;
	public ListView homeCalendarLv;
	public View calendarPickView;
	public View historicA1cView;
	public View historicNormalBgView;
	public View historicAbnormalBgView;
	public TextView a1cTv;
	public TextView normalEntriesTv;
	public TextView ofTotal;
	public TextView highEntriesTv;
	public TextView lowEntriesTv;
	public TextView stdDeviationTv;
	public View a1cIndicator;
	public View highIndicator;
	public View normalIndicator;
	public View lowIndicator;
	public View meterView;
	public View mTopPortion;
	public View mBottomPortion;

	/**
	 * Today Content
	 */
	public SSStepExerciseDataHomeWidget mStepsView;
	public SSCarbsDataHomeWidget mTotalCarbsView;
	public SSWeightHomeStatsView mWeightView;
	public SSHomeCalendarAdapter calendarAdapter;

	/**
	 * Historic Content
	 */

	public SSDataAvgStepHomeWidget avgSteps;
	public SSDataAvgCarbsHomeWidget avgCarbs;
	public View mHistoricContainer;
	public View mHistoricTopPortion;

	public View mTipBtn;
	public View anchorView;
	private SSHomeFragmentViewModel mViewModel;
	public View homeView;

	public MTParallaxScrollView mParallaxScrollView;
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
	private boolean needReloadBGMeter;
	public MTHomeBGImageView mBGImg;
	private View.OnLayoutChangeListener mLayoutChangeListener;
	public View whatsNewTooltip;
	public MTSVGImageView whatsNewCancel;
	/**
	 * homeMode is the mode the user asked for, and currentMode is the mode the animators last
	 * applied. updateAnimateMode compares the two to decide whether anything needs to animate.
	 */
	public HOME_MODE homeMode = HOME_MODE.TODAY;
	public HOME_MODE currentMode = HOME_MODE.TODAY;
	/**
	 * mPreviousRange is the range that was last animated into historic mode, and it stays null
	 * until the first historic switch. mRange is the range that historic clicks and
	 * updateHistoricContent read.
	 */
	public HOME_HISTORIC_RANGE mPreviousRange;
	public HOME_HISTORIC_RANGE mRange;

	@Override
	public void onDataSaved(MTHealthData mtHealthData) {
		updateUI();
	}

	@Override
	public void onDataDeleted() {
		updateUI();
	}

	@Override
	public void goToBGEntry() {

		// The meter only opens blood glucose entry in today mode; in historic mode the tap does
		// nothing here. The entry screen gets the current time, and an analytics event for the BG
		// module is sent after navigation starts.
		if (homeMode == HOME_MODE.TODAY) {
			SSNavigation.editBloodSugarLevelWithBannerAndTip((MTBaseActivity) getActivity(), new Date());
			List<Object> data = new ArrayList<>();
			data.add(new GoogleAnalyticsEvent("ssHomescreenTap", "Module", "BG"));
			MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SS_HOME_BG_MODULE, data);
		}

	}

	@Override
	public void onCacheChanged() {
		// Builds a new adapter from a fresh calendar list whenever the cache reports a change, so
		// items pick up new state. This is skipped when the fragment is detached, because the
		// adapter needs the activity as its context.
		if (getActivity() != null) {
			calendarAdapter = new SSHomeCalendarAdapter(getActivity(), getCalendarList());
			homeCalendarLv.setAdapter(calendarAdapter);
		}

	}

	/**
	 * Difference in pixels between the range meter's height and the usable screen height, set by
	 * setUpSizing. The starting value of -1 makes onParallaxScroll keep the blur at zero until
	 * sizing has run.
	 */
	private int size_diff = -1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Makes the first refreshUI call draw the meter even when the reading has not changed
		// since the stored previous value.
		needReloadBGMeter = true;
		// Both observers are registered here so that health data changes and cache changes call
		// back into this fragment.
		MTHealthDataObservationManager.getSharedManager().registerGenericObserver(this);
		SSHomeDataCache.getInstance().registerCacheChangeListener(this);

		calendarPickView = findViewById(R.id.calendar_pick_view);
		cancelBtn = (MTSVGImageView) findViewById(R.id.btn_close);
		homeCalendarLv = (ListView) findViewById(R.id.home_calendar_lv);
		calendarAdapter = new SSHomeCalendarAdapter(getActivity(), getCalendarList());
		homeCalendarLv.setAdapter(calendarAdapter);
		todayContainer = findViewById(R.id.today_container);
		titleContainer = findViewById(R.id.title_container);
		titleTv = (TextView) findViewById(R.id.tv_title);
		titleIcn = (MTSVGImageView) findViewById(R.id.icn_title);
		bgReadingNumberTv = (TextView) findViewById(R.id.bg_reading_number_tv);
		homeBackground = findViewById(R.id.home_background);
		homeTooltip = findViewById(R.id.home_tooltip);
		tooltipCancel = (MTSVGImageView) findViewById(R.id.tooltip_btn_close);
		tooltipTilteTv = (TextView) findViewById(R.id.tooltip_title);
		tooltipDescTv = (TextView) findViewById(R.id.tooltip_desc);
		whatsNewTooltip = findViewById(R.id.home_whats_new_tooltip);
		whatsNewCancel = (MTSVGImageView) whatsNewTooltip.findViewById(R.id.tooltip_btn_close);
		bgRangeMeterView = (SSBGRangeMeterView) findViewById(R.id.bg_range_meter);
		meterView = findViewById(R.id.meter_view);
		mTopPortion = findViewById(R.id.ll_home_top);
		mStepsView = (SSStepExerciseDataHomeWidget) findViewById(R.id.hd_step);
		mTotalCarbsView = (SSCarbsDataHomeWidget) findViewById(R.id.hd_total_carbs);
		mHistoricContainer = findViewById(R.id.historic_container);
		a1cTv = (TextView) findViewById(R.id.a1c_tv);
		normalEntriesTv = (TextView) findViewById(R.id.entries_in_range_tv);
		ofTotal = (TextView) findViewById(R.id.of_total);
		highEntriesTv = (TextView) findViewById(R.id.above_tv);
		lowEntriesTv = (TextView) findViewById(R.id.below_tv);
		stdDeviationTv = (TextView) findViewById(R.id.std_deviation_tv);
		historicA1cView = findViewById(R.id.historic_a1c_view);
		historicNormalBgView = findViewById(R.id.historic_normal_bg_view);
		historicAbnormalBgView = findViewById(R.id.historic_abnormal_bg_view);
		a1cIndicator = findViewById(R.id.a1c_indicator_icon);
		highIndicator = findViewById(R.id.above_indicator_icn);
		normalIndicator = findViewById(R.id.normal_indicator_icn);
		lowIndicator = findViewById(R.id.below_indicator_icn);
		mHistoricTopPortion = findViewById(R.id.ll_historic_home_top);
		avgSteps = (SSDataAvgStepHomeWidget) findViewById(R.id.hd_avg_step);
		avgCarbs = (SSDataAvgCarbsHomeWidget) findViewById(R.id.hd_avg_carbs);
		mBottomPortion = findViewById(R.id.ll_home_bottom);
		mWeightView = (SSWeightHomeStatsView) findViewById(R.id.ss_home_weight_stats);
		mTipBtn = findViewById(R.id.tips_btn);
		anchorView = findViewById(R.id.anchor);
		homeView = findViewById(R.id.home_parent);
		MTNotificationIndicatorView notification_indicator = (MTNotificationIndicatorView) findViewById(R.id.notification_indicator_view);

		// The notification indicator is hidden when its feature flag is off; otherwise its
		// visibility is left as the layout defines it.
		if (!MTFeatureFlagsManager.getInstance().getFlagForNotification()) {
			notification_indicator.setVisibility(View.GONE);
		}

		mParallaxScrollView = (MTParallaxScrollView) findViewById(R.id.home_parallax_scrollview);
		mBGImg = (MTHomeBGImageView) findViewById(R.id.home_bg_img);
		// The scroll view reports offsets to onParallaxScroll, which sets the background blur.
		mParallaxScrollView.listener = this;

		// This listener and the global layout listener below both run setUpSizing. setUpSizing
		// removes both of them once it has applied a size, so each registration leads to one
		// sizing pass.
		mLayoutChangeListener = new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				setUpSizing();
			}
		};

		setPath("home");
		mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// A layout pass can arrive after the fragment has been detached, and setUpSizing
				// needs getView and the window.
				if (getActivity() == null || getView() == null)
					return;
				setUpSizing();
			}
		};

		// The listeners are registered before the first mode animation. updateAnimateMode calls
		// updateUISize again anyway, so sizing follows whichever mode ends up active.
		updateUISize();

		initInteraction();
		generateArticleContent();
		updateAnimateMode(true);
		// The view model is created last. The range meter's click listener set in initInteraction
		// reads mViewModel only when a click happens.
		configureViewModel();
	}

	private void configureViewModel(){
		mViewModel = new SSHomeFragmentViewModel(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads data and reapplies the home bar colors every time the screen comes back, since
		// onPause resets those colors.
		updateUI();

		Handler handler = new Handler();
		// Tooltip checks wait 200 ms after resume. setupTooltipPosition reads the carbs widget's
		// position on screen and the tooltip's height, and those come from layout.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (SSHomeHistoricManager.getInstance().isNeedTooltip()) {

					if (SSHomeHistoricManager.getInstance().getmHistoricData() != null) {
						// Title and description are set only when historic data exists; otherwise
						// the tooltip keeps whatever text it already had.
						tooltipTilteTv.setText(SSHomeHistoricManager.getInstance().getmHistoricData().getTilte());
						tooltipDescTv.setText(SSHomeHistoricManager.getInstance().getmHistoricData().getDescription());
					}

					new SSHomeTooltipAnimator(SSHomeFragment.this).run(homeTooltip.getVisibility() == View.VISIBLE);
					// The flag is cleared as soon as the tooltip has been shown once, so the next
					// resume does not show it again unless the manager sets it again.
					SSHomeHistoricManager.getInstance().setNeedTooltip(false);
					if (SSHomeHistoricManager.getInstance().getmHistoricData() != null) {
						int days = SSHomeHistoricManager.getInstance().getmHistoricData().getDateRange();
						List<Object> data = new ArrayList<>();
						// The day count becomes the event label; for example, a date range of 14
						// gives "14day".
						data.add(new GoogleAnalyticsEvent("ProgressOverviewToolTipDisplay", "Property", days + "day"));
						MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SS_HOME_TOOLTIP, data);
					}
				}

				if (MTWhatsNewManager.getInstance().isNeedTooltip()) {
					new SSHomeTooltipAnimator(SSHomeFragment.this).runWhatsNew(whatsNewTooltip.getVisibility() == View.VISIBLE);
					setupTooltipPosition();
					MTWhatsNewManager.getInstance().setNeedTooltip(false);
				}
			}
		}, 200);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Restores the default tab, action bar, title and status bar colors that updateUI replaced
		// with the home colors. This keeps them from carrying over to other screens.
		resetTabbarAndActionBar();
	}

	private void resetTabbarAndActionBar() {
		((MTBaseContainerActivity) getActivity()).resetDefaultMeuColor();
		((MTBaseActivity) getActivity()).resetActionBarBackgroundColor();
		((MTBrandTextView) ((MTBaseActivity) getActivity()).getTopLeftAppTitle()).resetBrandingColor();
		((MTBaseActivity) getActivity()).resetStatusBarBackgroundColor();
	}

	@Override
	public void onBackPressed() {
		// Back closes one overlay at a time in a fixed order: the what's new tooltip, then the
		// home tooltip, then the calendar picker. Only when none of them is visible does it finish
		// the activity.
		if (whatsNewTooltip.getVisibility() == View.VISIBLE) {
			new SSHomeTooltipAnimator(SSHomeFragment.this).runWhatsNew(whatsNewTooltip.getVisibility() == View.VISIBLE);
		}
		else if (homeTooltip.getVisibility() == View.VISIBLE) {
			new SSHomeTooltipAnimator(SSHomeFragment.this).run(homeTooltip.getVisibility() == View.VISIBLE);
		}
		else if (calendarPickView.getVisibility() == View.VISIBLE) {
			new SSHomeMenuAnimator(SSHomeFragment.this).run(calendarPickView.getVisibility() == View.VISIBLE);
		}
		else {
			getActivity().finish();
		}
	}

	/**
	 * Places the what's new tooltip just above the carbs widget. The top margin is the widget's
	 * screen y, minus the tooltip's height, minus a 25 dp gap. For example, with the widget at y
	 * 1200, a tooltip 300 high and a gap that converts to 75, the margin is 825. It needs a
	 * completed layout, which is why onResume delays it.
	 */
	private void setupTooltipPosition() {
		int[] location = new int[2];
		mTotalCarbsView.getLocationOnScreen(location);
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) whatsNewTooltip.getLayoutParams();
		lParams.setMargins(0, location[1] - whatsNewTooltip.getHeight() - MTViewUtil.getDensityDependentPixelsWithDensity(25), 0, 0);
		whatsNewTooltip.setLayoutParams(lParams);
	}

	@SuppressWarnings("deprecation")
	private void updateUISize() {
		// Taken off first, so a second call before the next layout does not register it twice.
		getView().getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
		getView().getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
		// The layout change listener is added without being removed first. setUpSizing removes it
		// after each sizing pass.
		getView().addOnLayoutChangeListener(mLayoutChangeListener);
	}

	/**
	 * Wires every click handler. The views it touches must already have been found in
	 * onActivityCreated.
	 */
	private void initInteraction() {
		setTipsInteraction();
		setRangeMeterInteraction();
		setTitleInteraction();
		setCancelInteraction();
		setCalendarListInteraction();
		setHistoricPortionInteraction();
		setTooltipCancelInteraction();
		setWhatsNewCancelInteraction();
		setBackgroundInteraction();
	}

	private void setTipsInteraction() {
		this.getActivity().getFragmentManager().findFragmentById(R.id.content_frame);
		mTipBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posting runs the focus change and the hiding of the tip button after the current
				// click has been handled.
				mParallaxScrollView.post(new Runnable() {
					public void run() {
						anchorView.requestFocus();
						mTipBtn.setVisibility(View.INVISIBLE);
					}
				});
				List<Object> data = new ArrayList<>();
				data.add(new GoogleAnalyticsEvent("ssHomescreenTap", "Module", "Carrot"));
				MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SS_HOME_TIPS, data);
			}
		});
	}

	private void setRangeMeterInteraction() {
		bgRangeMeterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// What a meter tap does is left to the view model; goToBGEntry is part of the view
				// interface this fragment implements.
				mViewModel.onBGRangeMeterClicked();
			}
		});
	}

	private void setTitleInteraction() {
		titleContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the calendar picker, passing whether it is visible right now. The click
				// counter is increased before the event is built, so the event carries the count
				// that includes this click.
				new SSHomeMenuAnimator(SSHomeFragment.this).run(calendarPickView.getVisibility() == View.VISIBLE);
				SSPreferenceUtil.setHomeToolttipFirstClickedStatus(false);
				SSPreferenceUtil.addHomeTooltipClickCounter();
				List<Object> data = new ArrayList<>();
				data.add(new GoogleAnalyticsEvent("ProgressOverviewHomescreenClick"));
				data.add(new ProgressOverviewHomeScreenClickEvent(SSPreferenceUtil.getHomeTooltipFirstClicked() ? "true" : "false", SSPreferenceUtil.getHomeTooltipClickCounter()));

				MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.PROGRESS_OVERVIEW_HOME_SCREEN_CLICK, data);
			}
		});
	}

	private void setCancelInteraction() {
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the menu animator with true, as if the picker were open. It then checks the
				// picker's visibility afterwards, and if historic mode is active and the picker is
				// no longer visible, the screen returns to today mode.
				new SSHomeMenuAnimator(SSHomeFragment.this).run(true);
				if (homeMode == HOME_MODE.HISTORIC && calendarPickView.getVisibility() != View.VISIBLE) {
					homeMode = HOME_MODE.TODAY;
					// Not forced: homeMode is now TODAY while currentMode is still HISTORIC, so
					// updateAnimateMode does not return early and runs the today animation.
					updateAnimateMode(false);
				}
			}
		});
	}

	private void setCalendarListInteraction() {
		homeCalendarLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A new list is built here, but getCalendarList always produces the same five
				// items in the same order as the adapter's list. So position 0 is Today and
				// positions 1 to 4 are the 7, 14, 30 and 90 day ranges.
				HomeCalendarItem item = getCalendarList().get(position);
				if (item.isActive()) {
					homeMode = HOME_MODE.HISTORIC;
					List<Object> data = new ArrayList<>();

					// The item's display name is matched against each range's localized name. For
					// example, tapping the item that shows the 14 day string sets mRange to
					// TWO_WEEKS and logs "14day".
					if (HOME_HISTORIC_RANGE.SEVEN_DAYS.equalsName(item.getName())) {
						mRange = HOME_HISTORIC_RANGE.SEVEN_DAYS;
						data.add(new GoogleAnalyticsEvent("ProgressOverviewSelect", "Property", "7day"));

					}
					else if (HOME_HISTORIC_RANGE.TWO_WEEKS.equalsName(item.getName())) {
						mRange = HOME_HISTORIC_RANGE.TWO_WEEKS;
						data.add(new GoogleAnalyticsEvent("ProgressOverviewSelect", "Property", "14day"));

					}
					else if (HOME_HISTORIC_RANGE.ONE_MONTH.equalsName(item.getName())) {
						mRange = HOME_HISTORIC_RANGE.ONE_MONTH;

						data.add(new GoogleAnalyticsEvent("ProgressOverviewSelect", "Property", "30day"));
					}
					else if (HOME_HISTORIC_RANGE.NINETY_DAYS.equalsName(item.getName())) {
						mRange = HOME_HISTORIC_RANGE.NINETY_DAYS;
						data.add(new GoogleAnalyticsEvent("ProgressOverviewSelect", "Property", "90day"));
					}
					else {
						// Any active item that matches no range, such as Today, switches back to
						// today mode. The event is still sent, with an empty data list.
						homeMode = HOME_MODE.TODAY;
					}

					MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SS_HOME_CALENDAR, data);
					// Forced, so choosing another range while already in historic mode still runs
					// the historic animation and refreshes its content.
					updateAnimateMode(true);
				}
			}
		});
	}

	private void setHistoricPortionInteraction() {
		historicA1cView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The A1C detail opens for any range. The other three detail screens below open
				// only when the cached data for mRange has something to show.
				SSNavigation.showA1CDetail(getActivity(), mRange);
			}
		});

		historicNormalBgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SSHomeDataItem data = SSHomeDataCache.getInstance().getData(mRange);
				// The cache item for mRange is read on every click, so the check uses whatever
				// data the cache holds at that moment.
				if (data.getNormalEntries() != 0) {
					SSNavigation.showNormalBloodGlucoseRange(getActivity(), mRange);
				}
			}
		});

		historicAbnormalBgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SSHomeDataItem data = SSHomeDataCache.getInstance().getData(mRange);
				// Opens if either out-of-range count is non-zero. For example, 0 high and 3 low
				// readings still opens the screen.
				if (data.getHyperEntries() != 0 || data.getHypoEntries() != 0) {
					SSNavigation.showAbnormalBloodGlucoseRange(getActivity(), mRange);
				}
			}
		});

		stdDeviationTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SSHomeDataItem data = SSHomeDataCache.getInstance().getData(mRange);
				if (data.getDeviation() != 0) {
					SSNavigation.showStandardDeviation(getActivity(), mRange);
				}
			}
		});

	}

	private void setTooltipCancelInteraction() {
		tooltipCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SSHomeTooltipAnimator(SSHomeFragment.this).run(homeTooltip.getVisibility() == View.VISIBLE);
			}
		});
	}

	private void setWhatsNewCancelInteraction() {
		whatsNewCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SSHomeTooltipAnimator(SSHomeFragment.this).runWhatsNew(whatsNewTooltip.getVisibility() == View.VISIBLE);
			}
		});
	}

	private void setBackgroundInteraction() {
		homeBackground.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the background closes whichever tooltips are visible, and both at once
				// if both are showing.
				if (homeTooltip.getVisibility() == View.VISIBLE) {
					new SSHomeTooltipAnimator(SSHomeFragment.this).run(true);
				}
				if (whatsNewTooltip.getVisibility() == View.VISIBLE) {
					new SSHomeTooltipAnimator(SSHomeFragment.this).runWhatsNew(true);
				}

			}
		});
	}

	/**
	 * The early return happens only when not forced, the mode is unchanged, a range was animated
	 * before and the range is the same. For example, if the current state is HISTORIC with
	 * SEVEN_DAYS and the request is HISTORIC with SEVEN_DAYS, nothing runs. Changing the range to
	 * ONE_MONTH runs the historic animator again.
	 */
	private void updateAnimateMode(boolean forceUpdate) {

		if (!forceUpdate && currentMode == this.homeMode && mPreviousRange != null && mPreviousRange == mRange) {
			return;
		}

		switch (this.homeMode) {
			case TODAY:
				// The animator's argument is true when the mode is unchanged, which is the case
				// for a forced run or a range change.
				SSHomeAnimatorFactory.getInstance().getAnimatorForKey(HOME_MODE.TODAY.name(), this).run(currentMode == this.homeMode);
				currentMode = HOME_MODE.TODAY;
				break;
			case HISTORIC:
				// Resetting the stored reading to 0 means that on return to today mode refreshUI
				// sees an angle change from the zero reading. The meter then animates up to the
				// latest value.
				SSPreferenceUtil.setPreHomeBgValue(0);
				SSHomeAnimatorFactory.getInstance().getAnimatorForKey(HOME_MODE.HISTORIC.name(), this).run(currentMode == this.homeMode);
				currentMode = HOME_MODE.HISTORIC;
				mPreviousRange = mRange;
				break;
			default:
				break;
		}
		// Registers the sizing listeners again, because each mode needs the meter area laid out
		// differently.
		updateUISize();

	}

	/**
	 * Fills the two article slots from the categories chosen for today. The category array must
	 * hold at least two entries, since index 0 and index 1 are read without a check.
	 */
	public void generateArticleContent() {
		Date now = new Date();
		MTCategory[] list = SSContentManager.getInstance().getDailyCategories(now);
		MTCategory mCategoryOne = list[0];
		MTCategory mCategoryTwo = list[1];

		/*
		 * Article Container One
		 */
		TextView contentTitleOne = (TextView) findViewById(R.id.article_title_one);
		TextView contentSummaryOne = (TextView) findViewById(R.id.article_summary_one);
		ImageView contentIconOne = (ImageView) findViewById(R.id.dailyContentIconOne);
		TextView contentHeaderOne = (TextView) findViewById(R.id.daily_title_one);
		contentContainerOne = (LinearLayout) findViewById(R.id.article_container_one);
		TextView contentUpdatedTimeOne = (TextView) findViewById(R.id.article_updateTime_one);

		// The slot number, 1 or 2, is passed through so that a tap can report which slot was used.
		generateArticleContent(mCategoryOne, contentIconOne, contentContainerOne, contentHeaderOne, contentTitleOne, contentSummaryOne, contentUpdatedTimeOne, 1);

		/*
		 * Article Container Two
		 */
		TextView contentTitleTwo = (TextView) findViewById(R.id.article_title_two);
		TextView contentSummaryTwo = (TextView) findViewById(R.id.article_summary_two);
		ImageView contentIconTwo = (ImageView) findViewById(R.id.dailyContentIconTwo);
		TextView contentHeaderTwo = (TextView) findViewById(R.id.daily_title_two);
		contentContainerTwo = (LinearLayout) findViewById(R.id.article_container_two);
		TextView contentUpdatedTimeTwo = (TextView) findViewById(R.id.article_updateTime_two);

		generateArticleContent(mCategoryTwo, contentIconTwo, contentContainerTwo, contentHeaderTwo, contentTitleTwo, contentSummaryTwo, contentUpdatedTimeTwo, 2);

		if (MTPreferenceUtil.getContentFirstReadTimeStamp() == null) {
			MTPreferenceUtil.setContentFirstReadTimeStamp((new Date()).getTime());
		}

	}

	/**
	 * Asks the category for its most recent unread article as of now, and fills the slot when the
	 * listener gets an answer. The first-run and first-read markers are written right after the
	 * request, without waiting for the answer.
	 */
	protected void generateArticleContent(final MTCategory mCategory, final ImageView contentIcon, final LinearLayout contentContainer, final TextView contentHeader, final TextView contentTitle, final TextView contentSummary, final TextView contentUpdatedTime,
			final int mixpanelContentNumber) {

		MTCategory category = mCategory;
		MTArticleListener mtArticleListener = new MTArticleListener() {

			@Override
			public void onArticleReceive(MTArticle mArticle) {
				// Answers that arrive while the fragment is not visible are dropped. A null
				// article hides the slot. A real article is shown only outside historic mode; in
				// historic mode the slot's visibility is left as it is.
				if (isFragmentVisible()) {
					if (mArticle == null) {
						contentContainer.setVisibility(View.GONE);
					}
					else if (homeMode != HOME_MODE.HISTORIC) {
						contentContainer.setVisibility(View.VISIBLE);
						displayArticleContent(mCategory, mArticle, contentContainer, contentIcon, contentHeader, contentTitle, contentSummary, contentUpdatedTime, mixpanelContentNumber);
					}
				}

			}
		};

		Date now = new Date();
		category.getMostRecentUnReadArticle(mtArticleListener, now);
		MTPreferenceUtil.setContentFirstRun();

		if (MTPreferenceUtil.getContentFirstReadTimeStamp() == null) {
			MTPreferenceUtil.setContentFirstReadTimeStamp((new Date()).getTime());
		}

	}

	/*
	 * Set up the specifics contents for the article
	 */
	private void displayArticleContent(final MTCategory category, final MTArticle article, final LinearLayout innerContainer, final ImageView contentIcon, final TextView contentHeader, final TextView contentTitle, final TextView contentSummary, final TextView contentUpdatedTime,
			final int mixpanelContentNumber) {

		contentTitle.setText(article.getTitle());
		contentSummary.setText(article.getShortSummary());
		contentHeader.setText(category.getCategoryName());

		// Icon id 0 means the category has no icon, and then the container keeps its current
		// margin and padding.
		int mContentIcon = category.getIconId();

		if (mContentIcon != 0) {
			contentIcon.setImageResource(mContentIcon);
			// The container is pushed down by half of the icon's measured height, and its top
			// padding grows by the same amount, with 10 px at the bottom. For example, an icon
			// measured at 80 px gives a 40 px top margin and 40 px of top padding.
			contentIcon.measure(contentIcon.getMeasuredWidth(), contentIcon.getMeasuredHeight());
			int height = contentIcon.getMeasuredHeight();

			LinearLayout.LayoutParams container_params = (LinearLayout.LayoutParams) innerContainer.getLayoutParams();
			container_params.setMargins(0, height / 2, 0, 0);
			innerContainer.setLayoutParams(container_params);

			innerContainer.setPadding(0, height / 2, 0, 10);

		}

		// The content manager decides whether the update time is shown. When it is not, the text
		// view is hidden instead of being cleared.
		if (SSContentManager.getInstance().shouldDisplayLastUpdatedTime()) {
			String updatedTime = SSContentManager.getInstance().getArticleUpdateTime(article.getUrl());
			contentUpdatedTime.setText(updatedTime);

		}
		else {
			contentUpdatedTime.setVisibility(View.GONE);
		}

		innerContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				List<Object> data = new ArrayList<>();
				// Only slots 1 and 2 add a module tap event. The article read and headline events
				// are added for every slot.
				if (mixpanelContentNumber == 1) {
					data.add(new GoogleAnalyticsEvent("ssHomescreenTap", "Module", "Content1"));

				}
				if (mixpanelContentNumber == 2) {
					data.add(new GoogleAnalyticsEvent("ssHomescreenTap", "Module", "Content2"));
				}
				data.add(new ArticleReadEvent(article.getCategory_id(), article.getUrl(), article.getTitle(), "Homescreen"));
				data.add(new GoogleAnalyticsEvent("HomeScreen", "HeadlineClick", category.getCategoryName()));

				MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.ARTICLE_READ, data);
				SSNavigation.openArticle((MTBaseActivity) getActivity(), category.getCategoryName(), article, -1, true, false);

			}
		});

	}

	/*
	 * Refresh UI
	 */

	private void refreshUI(HomeFragmentData data) {

		// The meter's move is the difference in indicator angle between the reading stored last
		// time and the latest reading. With no reading, the angle stays 0 and the stored value is
		// reset to 0.
		MTBloodGlucoseData glucoseData = data.mGlucoseData;

		float glucoseAngle = 0;
		float preValue = 0;
		float curValue = 0;

		if (glucoseData != null) {
			preValue = SSViewUtil.getGlucoseIndicatorAngle(SSPreferenceUtil.getPreHomeBgValue());
			curValue = SSViewUtil.getGlucoseIndicatorAngle(glucoseData.getGlucoseValue());
			glucoseAngle = curValue - preValue;
		}
		else {
			SSPreferenceUtil.setPreHomeBgValue(0.0f);
		}

		if (homeMode == HOME_MODE.TODAY) {

			// A full redraw happens on the first refresh after creation, and every time there is
			// no reading, so an empty state is drawn even when the angle difference is 0.
			if (needReloadBGMeter || glucoseData == null) {
				bgRangeMeterView.refreshData(glucoseData);
				needReloadBGMeter = false;
			}

			// A non-zero angle can only come from a non-null reading, so glucoseData is safe to
			// use in this branch. The new value is stored before the animation starts. For
			// example, a stored 0 and a new 120 animate between the two angles, and the next
			// refresh with the same 120 gives 0 and does not animate.
			if (glucoseAngle != 0) {
				bgRangeMeterView.refreshData(glucoseData);

				SSPreferenceUtil.setPreHomeBgValue(glucoseData.getGlucoseValue());
				bgRangeMeterView.triggerAnimation(preValue, curValue);
			}

			// This runs on every refresh in today mode, even when nothing animated.
			bgRangeMeterView.updateBGValue(glucoseData);

		}

		// These widgets are updated in both modes. Steps are read for the current time, not for
		// the date used by the background load.
		mWeightView.setHealthData(data.mWeightData);
		mStepsView.updateSteps(new Date());
		mTotalCarbsView.updateCarbs(data.mMeals);
		mTipBtn.setVisibility(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	private void setUpSizing() {
		findViewById(R.id.home_parallax_scrollview);
		View space_view = findViewById(R.id.bg_range_meter);
		View meter_view = findViewById(R.id.bg_meter_container);

		// The space view's present height is read before any change, so it can be compared with
		// the newly computed height.
		int dip_verifiedHeight = height(space_view);

		if (homeMode == HOME_MODE.TODAY) {
			LinearLayout.LayoutParams c_lParams = (LinearLayout.LayoutParams) meter_view.getLayoutParams();
			c_lParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			c_lParams.setMargins(0, MTViewUtil.getDensityDependentPixelsWithDensity(45), 0, 0);
			meter_view.setLayoutParams(c_lParams);

			int spaceActionTabMenuHeight = MTViewUtil.getDensityDependentPixelsWithDensity(120);

			// Usable height is the display height minus 120 dp for the action bar and tab menu.
			int dip_totalHeight = (getWindow().getWindowManager().getDefaultDisplay().getHeight() - spaceActionTabMenuHeight);
			int dip_statsHeight = height(mTopPortion);
			int dip_carbsStatHeight = height(mBottomPortion);
			Date today = new Date();
			Calendar cal_the_day_before = Calendar.getInstance();
			cal_the_day_before.setTime(today);
			cal_the_day_before.add(Calendar.DATE, -1);

			// Dynamically calculate the height of the margin

			int dip_marginHeight = dip_totalHeight / 7;

			dip_spaceHeight = dip_totalHeight - dip_statsHeight - dip_marginHeight - dip_carbsStatHeight;

			// Find the size difference between the height of the range meter
			// and the available screen height

			size_diff = MTViewUtil.height(bgRangeMeterView) - dip_totalHeight;

			if (size_diff < 0) {
				onParallaxScroll(0);
			}

			// The space already has its height: only the listeners are taken off.
			if (dip_verifiedHeight == dip_spaceHeight) {
				getView().getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
				getView().removeOnLayoutChangeListener(mLayoutChangeListener);
				return;
			}

			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) space_view.getLayoutParams();
			lParams.height = dip_spaceHeight;
			// The new height only shows up after the requestLayout call below. That layout pass
			// does not run setUpSizing again, because both listeners are removed at the end.
			space_view.setLayoutParams(lParams);
		}
		else {
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) meter_view.getLayoutParams();
			// Historic mode gives the container a fixed 350 dp height with a 50 dp top margin,
			// instead of computing a height.
			lParams.height = MTViewUtil.getDensityDependentPixelsWithDensity(350);
			lParams.setMargins(0, MTViewUtil.getDensityDependentPixelsWithDensity(50), 0, 0);
			meter_view.setLayoutParams(lParams);
		}

		getView().invalidate();
		getView().requestLayout();
		getView().getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
		getView().removeOnLayoutChangeListener(mLayoutChangeListener);

	}

	// Begin the scrollable view
	private static int dip_spaceHeight = 0;

	@Override
	public void onParallaxScroll(int offset) {
		// Any scroll away from the top hides the tip button. refreshUI shows it again.
		if (offset != 0) {
			mTipBtn.setVisibility(View.GONE);
		}

		float alpha = 0.0f;

		// Determine the percentage of the offset to the size difference
		if (size_diff <= 0) {
			alpha = 0.0f;
			mBGImg.setBlurredAlpha(alpha);
		}
		else {

			// The blur alpha is the scroll distance as a fraction of size_diff, capped at 1. For
			// example, with size_diff 400, an offset of -200 gives 0.5 and an offset of 600 gives
			// 1.0.
			float abs_offset = Math.abs((float) offset);

			float percent_offset = abs_offset / size_diff;

			// Determine the alpha of the meterbackground based on that offset
			// percent
			alpha = Math.min(1.0f, percent_offset);

			mBGImg.setBlurredAlpha(alpha);

		}
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_home;
	}

	@Override
	public List<String> getFieldIDsToDownload() {
		List<String> field_names = new ArrayList<String>();
		field_names.add("Weight");
		field_names.add("Meal");
		field_names.add("Total Steps");
		field_names.add("Total Distance");
		field_names.add("Active Seconds");
		field_names.add("Floors");
		field_names.add("Blood glucose");
		field_names.add("Blood Glucose Schedule");

		return field_names;
	}

	/*
	 * Returns the last second of the current day
	 */
	@Override
	public Date getCurrentDate() {

		// If getLocalMidnight returns the start of today, adding one day and taking off one second
		// gives 23:59:59 of today. The "latest" queries then include every record from today.
		Calendar cal_today = Calendar.getInstance();
		cal_today = MTDateUtil.getLocalMidnight(cal_today);
		cal_today.add(Calendar.DATE, 1);
		cal_today.add(Calendar.SECOND, -1);
		Date today = cal_today.getTime();
		return today;
	}

	@Override
	public void updateUI() {
		// The date is set when the task object is built, on the calling thread. The three queries
		// run in the background step, and the results reach refreshUI only while the fragment is
		// visible.
		new MHAsyncTask<HomeFragmentData>() {
			Date date = getCurrentDate();

			@Override
			public HomeFragmentData doInBackground() {
				HomeFragmentData data = new HomeFragmentData();
				MTBloodGlucoseData glucoseData = SSDAO.getLatestBloodSugarForDate(date);
				data.mGlucoseData = glucoseData;
				data.mWeightData = DBQuery.queryLatest("Weight", date);
				data.mMeals = MTFoodDAO.getMeals(date);
				return data;
			}

			@Override
			public void onPostExecute(HomeFragmentData result) {
				if (isFragmentVisible()) {
					refreshUI(result);
				}
			}
		}.execute();

		// The home colors are applied in a Runnable passed to zzhl.runOnUiThread. The Runnable
		// touches the activity only while the fragment is still attached.
		zzhl.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (getActivity() != null) {
					((MTBaseActivity) getActivity()).setStatusBarColor(MTValues.getColor(R.color.ss_home_status_bar_color));
					((MTBaseContainerActivity) getActivity()).updateMenuColor(MTValues.getColor(R.color.ss_home_tab_bar_color));
					((MTBaseActivity) getActivity()).setActionBarBackgroundColor(MTValues.getColor(R.color.ss_home_action_bar_color));
					((MTBrandTextView) ((MTBaseActivity) getActivity()).getTopLeftAppTitle()).setForceUpdateColor(MTValues.getColor(R.color.ss_home_action_bar_title_text_color));
				}
			}
		});

	}

	/**
	 * Today is passed an explicit true flag, while the four range items are built from the enum
	 * alone. The list order is relied on by the calendar click handler.
	 */
	private List<HomeCalendarItem> getCalendarList() {
		List<HomeCalendarItem> lists = new ArrayList<HomeCalendarItem>();

		HomeCalendarItem item1 = new HomeCalendarItem(MTValues.getString(R.string.DAHome_Today), true);
		HomeCalendarItem item2 = new HomeCalendarItem(HOME_HISTORIC_RANGE.SEVEN_DAYS);
		HomeCalendarItem item3 = new HomeCalendarItem(HOME_HISTORIC_RANGE.TWO_WEEKS);
		HomeCalendarItem item4 = new HomeCalendarItem(HOME_HISTORIC_RANGE.ONE_MONTH);
		HomeCalendarItem item5 = new HomeCalendarItem(HOME_HISTORIC_RANGE.NINETY_DAYS);

		lists.add(item1);
		lists.add(item2);
		lists.add(item3);
		lists.add(item4);
		lists.add(item5);

		return lists;
	}

	private String getReadingText(SSHomeDataItem dataItem) {
		int number = SSHomeDataCache.getReadingNumbers(dataItem);
		// For example, 12 readings give "12 Readings", and zero readings give an empty string, so
		// the label is blank.
		return number > 0 ? number + " Readings" : "";
	}

	public void updateHistoricContent() {

		// Fills the historic statistics for mRange from the cache. mRange must already be set,
		// which the calendar click handler does before switching to historic mode.
		SSHomeDataItem dataItem = SSHomeDataCache.getInstance().getData(mRange);
		bgReadingNumberTv.setText(getReadingText(dataItem));

		// An A1c of exactly 0 counts as no value: the indicator is hidden and the localized "not
		// available" text is shown.
		if (dataItem.getA1c() == 0) {
			a1cIndicator.setVisibility(View.GONE);
			a1cTv.setText(MTValues.getString(R.string.General_na));
		}
		else {
			a1cIndicator.setVisibility(View.VISIBLE);
			Drawable mA1cIndicatorIcn = a1cIndicator.getBackground();
			SSA1CHelper.A1CDegree degree = SSA1CHelper.getA1CDegree(dataItem.getA1c());
			// Only a ShapeDrawable or a GradientDrawable background is recolored to match the A1c
			// degree. Any other drawable type keeps its color.
			if (mA1cIndicatorIcn instanceof ShapeDrawable) {
				((ShapeDrawable) mA1cIndicatorIcn).getPaint().setColor(MTValues.getColor(SSViewUtil.getColorForA1CDegree(degree)));
			}
			else if (mA1cIndicatorIcn instanceof GradientDrawable) {
				((GradientDrawable) mA1cIndicatorIcn).setColor(MTValues.getColor(SSViewUtil.getColorForA1CDegree(degree)));
			}
			// The A1c value is formatted by the unit helper, and then a percent sign is added.
			String a1cText = MTViewUtil.getViewForValue(dataItem.getA1c(), "A1c").mValue;
			a1cText += "%";
			a1cTv.setText(a1cText);
		}

		// With no readings, every count shows "--". The low count's text view is hidden rather
		// than set, and the "of total" label is hidden too.
		if (SSHomeDataCache.getReadingNumbers(dataItem) == 0) {
			highIndicator.setVisibility(View.GONE);
			lowIndicator.setVisibility(View.GONE);
			lowEntriesTv.setVisibility(View.GONE);
			normalIndicator.setVisibility(View.GONE);
			ofTotal.setVisibility(View.GONE);
			normalEntriesTv.setText("--");
			highEntriesTv.setText("--");
			stdDeviationTv.setText("--");
		}
		else {
			highIndicator.setVisibility(View.VISIBLE);
			lowIndicator.setVisibility(View.VISIBLE);
			lowEntriesTv.setVisibility(View.VISIBLE);
			normalIndicator.setVisibility(View.VISIBLE);
			ofTotal.setVisibility(View.VISIBLE);
			normalEntriesTv.setText("" + dataItem.getNormalEntries());
			// The total shown after "of" is the same reading count that decides between the empty
			// and filled states.
			ofTotal.setText(MTValues.getString(R.string.GoalView_of_, "" + SSHomeDataCache.getReadingNumbers(dataItem)));
			highEntriesTv.setText("" + dataItem.getHyperEntries());
			lowEntriesTv.setText("" + dataItem.getHypoEntries());
			stdDeviationTv.setText(MTViewUtil.getViewForValue((float) dataItem.getDeviation(), "Blood glucose").mValue);

		}

	}

	/**
	 * A shorthand for MTViewUtil.height, used by setUpSizing to measure the screen sections.
	 */
	private int height(View view) {
		return MTViewUtil.height(view);
	}
}
