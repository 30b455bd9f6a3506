/*
 * Shows a tabbed chart screen. One tab view is built per MTChart that getChartDataList returns,
 * and the selected chart's adapter is bound to the graph over a date window around today. Tab
 * clicks go through onClick to updateTabView, which swaps the adapter, cross-fades the background
 * and refreshes the titles. The graph and the date picker each report range changes, and both
 * write mStartDate/mEndDate; pauseUpdatingDate keeps picker-started scrolls from writing back into
 * the picker. The selected tab type, the current chart and the top-value listeners are static, so
 * every instance of this fragment shares them.
 */
package org.renbenex.medtracker.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.model.MTChart;
import org.renbenex.medtracker.model.MTChartDataCallbackListener;
import org.renbenex.medtracker.model.MTChartDataHelper;
import org.renbenex.medtracker.model.MTChartTopdataListener;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTDateRangePickerView;
import org.renbenex.medtracker.view.MTDateZoomTabPickerView;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;
import org.renbenex.medtracker.view.graph.MTGraphView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

@Instrumented
public class MTChartFragment extends MTFragment implements MTChartDataCallbackListener, MTDateRangePickerView.MTDateRangePickerListener, MTGraphView.MTGraphListener, MTChartTopdataListener, View.OnClickListener {

    private LinearLayout tabGroupView;
    private TextView chartTabTitle;
    private TextView chartInfoTitle;
    private TextView chartInfoValue;
    private TextView chartInfoUnit;
    private TextView chart_axis_unit;
    private List<MTChartTabView> chartRadioBtnList = new ArrayList<MTChartTabView>();
    private List<MTChart> chartLists = new ArrayList<MTChart>();
    private ImageView menuIcon;
    public static String TYPE_KEY = "type_key";
    /**
     * Static, so it keeps the last selection across fragment instances; onActivityCreated
     * overwrites it from the default chart and then from the arguments.
     */
    private static MTChart.ChartTabType tabType;
    private MTGraphView graph;
    private View chartBackground;
    private MTGraphAdapter currentAdapter;
    private View graphEmpty;
    private View graphContent;
    private Calendar mStartDate;
    private Calendar mEndDate;
    protected MTDateZoomTabPickerView mDateTabPickerView;
    private MTChartTopListener mTopListener;
    /**
     * One listener per tab type, filled through registerChartListener; updateTopDataInfo looks up
     * the listener for the current tabType.
     */
    private static Map<MTChart.ChartTabType, MTChartTopListener> topListeners = new HashMap<MTChart.ChartTabType, MTChartTopListener>();

    /**
     * Initial window: 7 / 2 is 3 in integer division, so the graph starts 3 days before today's
     * local midnight and ends 3 days after it.
     */
    private int daysInRange = 7;
    /**
     * Last value text written to chartInfoValue, kept so an unchanged value skips setText.
     */
    private String currentTextValueInfo = "";
    /**
     * Set by onDateChanged and cleared by graphDidStopScrolling; while set, the graph's scroll
     * positions are not pushed back into the date picker.
     */
    private boolean pauseUpdatingDate = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pre-fetching chart data and put them into cache
        MTChartDataHelper.getInstance().prefetchChartData(MTChartDataHelper.ChartDataPrefetchDaysRange);

        // Makes MTChartDataHelper call onChartDataUpdated when fetched data arrives; onStop drops
        // this registration and onStart renews it.
        MTChartDataHelper.getInstance().registerListener(this);

        chartLists = getChartDataList();

        mStartDate = MTDateUtil.getLocalMidnight(new Date());
        mStartDate.add(Calendar.DAY_OF_MONTH, -daysInRange / 2);

        mEndDate = MTDateUtil.getLocalMidnight(new Date());
        mEndDate.add(Calendar.DAY_OF_MONTH, daysInRange / 2);

        graphEmpty = findViewById(R.id.chart_empty);
        graphContent = findViewById(R.id.chart_with_content);

        graph = (MTGraphView) findViewById(R.id.mt_graph_view);
        graph.setGraphListener(this);

        chartBackground = findViewById(R.id.chart_parent_background);

        chartTabTitle = (TextView) findViewById(R.id.chartTabTitle);
        chartInfoTitle = (TextView) findViewById(R.id.chartInfoTitle);
        chartInfoValue = (TextView) findViewById(R.id.chartInfoValue);
        chartInfoUnit = (TextView) findViewById(R.id.chartInfoUnit);
        chart_axis_unit = (TextView) findViewById(R.id.chart_axis_unit);
        menuIcon = (ImageView)findViewById(R.id.btn_menu);

        mDateTabPickerView = (MTDateZoomTabPickerView) findViewById(R.id.dp_chart);
        mDateTabPickerView.setListener(this);

        // Index i of chartRadioBtnList must match index i of chartLists, because the selection
        // loops below and in updateTabView use one index for both lists.
        chartRadioBtnList.clear();

        tabGroupView = (LinearLayout) findViewById(R.id.tabGroup);
        if (!isNeedTab()) {
            tabGroupView.setVisibility(View.GONE);
        }

        // If several charts are flagged default, the last one in the list wins.
        for (int i = 0; i < chartLists.size(); i++) {
            // register chart data listener
            chartLists.get(i).setChartDataListener(this);
            if (chartLists.get(i).getIsDefault()) {
                tabType = chartLists.get(i).getChartTabType();
            }

            // set each tab title, background, onItemClick
            MTChartTabView chartTabView = getTabView(getActivity(), chartLists.get(i), this);
            tabGroupView.addView(chartTabView);
            chartRadioBtnList.add(chartTabView);
        }

        /*
         * Set chart tab type from other activity instead of default value
         */
        try {
            // The argument is an ordinal into ChartTabType.values(). With no arguments, or an
            // index out of range, the exception is swallowed and the default stays. With arguments
            // present but no key, getInt returns 0, which selects the first enum value.
            int keyType = getArguments().getInt(TYPE_KEY);
            tabType = MTChart.ChartTabType.values()[keyType];
        } catch (Exception e) {

        }

        // Binds the chart whose type equals tabType and marks only its tab as selected.
        for (int i = 0; i < chartLists.size(); i++) {
            if (chartLists.get(i).getChartTabType().equals(tabType)) {
                MTChartFragmentHelper.setCurrentMTChart(chartLists.get(i));
                chartBackground.setBackgroundDrawable(chartLists.get(i).getChartBackground());
                currentAdapter = chartLists.get(i).getAdapter();
                updateEmptyContentView();
                chartRadioBtnList.get(i).setSelected(true);
            } else {
                chartRadioBtnList.get(i).setSelected(false);
            }
        }
        setTopDataTitle();

        // Anchors the graph at the window start. The range length is pushed to the adapter by
        // setDateRangeNumber just after.
        graph.setAdapter(currentAdapter, mStartDate.getTime());
        setDateRangeNumber();


        // The slide-in hint plays only until the preference records that it has been shown once.
        if (!MTPreferenceUtil.isChartAniDisplayed()) {
            final Animation slide = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.slide_in_from_left);
            slide.setDuration(800);
            tabGroupView.startAnimation(slide);
            MTPreferenceUtil
                    .setChartAniDisplayed();
        }
    }

    /**
     * Shared tab builder. setChartInfo tags the view with the chart's tab type, and onClick reads
     * that tag back.
     */
    public static MTChartTabView getTabView(Activity activity, MTChart chart, View.OnClickListener clickListener) {
        // Construct the buttons
        MTChartTabView tabView = new MTChartTabView(activity);
        tabView.setChartInfo(chart);

        ViewInstrumentation.setOnClickListener(tabView, clickListener);
        return tabView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop drops the listener; redraw from the cache in case data came in meanwhile.
        MTChartDataHelper.getInstance().registerListener(this);
        // onChartDataUpdated dereferences currentAdapter, so it is skipped while no chart is
        // bound.
        if (currentAdapter != null) {
            onChartDataUpdated();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MTChartDataHelper.getInstance().unRegisterListener();
    }

    @Override
    public void onClick(View view) {
        // Only tab views carry a tag, and it must be a ChartTabType; the menu icon and the info
        // title have their own listeners.
        if (view.getTag() == null) return;
        MTChart.ChartTabType chartTabType = (MTChart.ChartTabType) view.getTag();
        updateTabView(chartTabType);
    }

    private void updateTabView(MTChart.ChartTabType type) {
        // nextDrawable starts as the current background, so a type that matches no chart fades the
        // background into itself.
        Drawable currentDrawable = chartBackground.getBackground(), nextDrawable = currentDrawable;
        for (int i = 0; i < chartLists.size(); i++) {
            if (type.equals(chartLists.get(i).getChartTabType())) {
                // Clicking the tab that is already selected returns before any view, adapter or
                // background changes.
                if (tabType.equals(type)) {
                    return;
                }

                MTChartFragmentHelper.setCurrentMTChart(chartLists.get(i));

                chartRadioBtnList.get(i).setSelected(true);

                nextDrawable = chartLists.get(i).getChartBackground();
                tabType = chartLists.get(i).getChartTabType();
                currentAdapter = chartLists.get(i).getAdapter();
                updateEmptyContentView();
                // The axis unit label appears only for the steps/glucose chart and shows the
                // user's blood glucose unit preference.
                if (chartLists.get(i).getChartTabType().equals(MTChart.ChartTabType.STEPS_GLUCOSE)) {
                    chart_axis_unit.setVisibility(View.VISIBLE);
                    chart_axis_unit.setText(MTPreferenceUtil.getUnits("Blood glucose"));
                } else {
                    chart_axis_unit.setVisibility(View.INVISIBLE);
                }

                MTEasyTracker.sendScreenView(tabType.toString());

                setTopDataTitle();
            } else {
                chartRadioBtnList.get(i).setSelected(false);
            }
        }
        // Cross-fades from the old background to the new chart's background over 300 ms.
        TransitionDrawable td = new TransitionDrawable(new Drawable[]{currentDrawable, nextDrawable});
        td.setCrossFadeEnabled(true);
        chartBackground.setBackgroundDrawable(td);
        td.startTransition(300);
        // The range length is set on the new adapter before it is bound, and the graph is
        // re-anchored at mStartDate so the visible window is kept across tabs.
        setDateRangeNumber();
        graph.setAdapter(currentAdapter, mStartDate.getTime());
        updateTopDataInfo();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_charts;
    }

    /**
     * Called once in onActivityCreated. The returned list becomes chartLists and fixes the tabs,
     * their order and the charts matched against tabType.
     */
    public List<MTChart> getChartDataList() {
        return null;
    }

    public boolean isNeedTab() {
        return true;
    }

    /**
     * Only the current tab's adapter gets daysInRange. Other adapters receive it when
     * updateTabView selects them.
     */
    public void setDateRangeNumber() {
        for (int i = 0; i < chartLists.size(); i++) {
            if (tabType.equals(chartLists.get(i).getChartTabType())) {
                chartLists.get(i).getAdapter().setNumberOfDatesInRange(daysInRange);
            }
        }
    }

    /**
     * Fills the header from the current chart. Without an action bar, the title is shown in the
     * layout, and the menu icon calls showMenu on the host activity, which must be an
     * MTBaseContainerActivity. With an action bar, the activity title is set instead.
     */
    private void setTopDataTitle() {
        if (!isShowActionBar()) {
            chartTabTitle.setVisibility(View.VISIBLE);
            chartTabTitle.setText(MTChartFragmentHelper.getCurrentMTChart()
                    .getTabTitle());

            menuIcon.setVisibility(View.VISIBLE);
            ViewInstrumentation.setOnClickListener(menuIcon, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ((MTBaseContainerActivity) getActivity()).showMenu();
                }
            });
        } else {
            getActivity().setTitle(MTChartFragmentHelper.getCurrentMTChart()
                    .getTabTitle());
        }

        String str = MTChartFragmentHelper.getCurrentMTChart().getChartInfoTitle();

        if (MTChartFragmentHelper.getCurrentMTChart()
                .getNeedChartInfoIndicator()) {
            // Three trailing spaces are appended, and the ImageSpan replaces exactly those last 3
            // characters with the info icon. Tapping the title then runs the chart's own info
            // click listener.
            str = str + "   ";
            SpannableString ss = new SpannableString(str);
            Drawable d = getResources().getDrawable(R.drawable.btn_info);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
            ss.setSpan(span, str.length() - 3, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            this.chartInfoTitle.setText(ss);
            ViewInstrumentation.setOnClickListener(
                    chartInfoTitle,
                    MTChartFragmentHelper.getCurrentMTChart().onInfoIconClick());
        } else {
            this.chartInfoTitle.setText(str);
        }

        // This sets the starting visibility of the unit; chartTopDataUpdated later sets it again
        // from the reported unit.
        if (MTChartFragmentHelper.getCurrentMTChart().getChartInfoUnit()) {
            chartInfoUnit.setVisibility(View.VISIBLE);
        } else {
            chartInfoUnit.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Does nothing until any listener is registered. After that, the current tabType needs an
     * entry, because the looked-up listener is called without a null check.
     */
    private void updateTopDataInfo() {
        if (topListeners.size() == 0) {
        } else {
            mTopListener = topListeners.get(tabType);
            mTopListener.chartTopNeedUpdate(mStartDate, mEndDate);
        }
    }

    /**
     * Always stores the new window and refreshes the top values. The start date is pushed into the
     * picker only when no picker-started scroll is in progress.
     */
    @Override
    public void graphDidScrollToDateRange(Date begDate, Date endDate) {
        Calendar start = Calendar.getInstance();
        start.setTime(begDate);

        Calendar end = Calendar.getInstance();
        end.setTime(endDate);

        if (!pauseUpdatingDate) {

            mDateTabPickerView.setStartDate(begDate);
        }
        mStartDate = start;
        mEndDate = end;
        updateTopDataInfo();
    }

    @Override
    public void graphDidStopScrolling() {
        pauseUpdatingDate = false;
    }

    /**
     * Picker-started change. The window is stored at once, and the pause stays set until the graph
     * reports that it stopped scrolling. For example, a start and end 30 days apart make
     * daysInRange 30, but the adapter gets it only when the zoom level changed.
     */
    @Override
    public void onDateChanged(Calendar startCal, Calendar endCal, boolean isZoomLevelChanged, MTDateRangePickerView.DateRangeType dateRangeType) {
        pauseUpdatingDate = true;
        mStartDate = startCal;
        mEndDate = endCal;

        daysInRange = (int) MTDateUtil.getDifferenceInDays(startCal, endCal);
        if (isZoomLevelChanged)
            setDateRangeNumber();

        graph.smoothScrollToDate(startCal.getTime());
    }

    @Override
    public void onChartDataUpdated() {
        updateEmptyContentView();
        currentAdapter.notifyDataSetChanged();
        updateTopDataInfo();
    }

    private void updateEmptyContentView() {
        // The empty view shows only when the chart opts into it and its adapter has no data;
        // otherwise the graph content is visible.
        if (MTChartFragmentHelper.getCurrentMTChart().getShowEmptyView() && currentAdapter.isEmpty()) {
            graphEmpty.setVisibility(View.VISIBLE);
            graphContent.setVisibility(View.INVISIBLE);
        } else {
            graphContent.setVisibility(View.VISIBLE);
            graphEmpty.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Static, so it applies to every fragment instance. Registering again for the same tab type
     * replaces the earlier listener.
     */
    public static void registerChartListener(MTChart.ChartTabType tabType, MTChartTopListener listener) {
        topListeners.put(tabType, listener);
    }

    @Override
    public void chartTopDataUpdated(MTViewUtil.MTValueUnitView value, boolean needUnit) {
        String str = value.mValue;
        if (str.equals(currentTextValueInfo)) {
        } else {
            chartInfoValue.setText(str);
            currentTextValueInfo = str;
        }

        String unit = value.mUnit;
        // A blank unit or needUnit false hides the label entirely (GONE). A unit such as "steps"
        // is shown as "(steps)".
        if (unit.trim().length() > 0 && needUnit) {
            chartInfoUnit.setVisibility(View.VISIBLE);
            chartInfoUnit.setText("(" + unit + ")");
        } else {
            chartInfoUnit.setVisibility(View.GONE);
        }
    }

    /**
     * Tab button showing the chart's SVG icon and short title, colored by its selected state.
     */
    public static class MTChartTabView extends MTRelativeLayout {

        public int mSelectedColor;
        public int mUnSelectedColor;
        public MTSVGImageView mSVGImageView;
        public TextView mTitleTextView;


        public MTChartTabView(Context context) {
            super(context);
            init();
        }

        @Override
        public int getLayoutResourceId() {
            return R.layout.merge_charts_tab;
        }

        /**
         * Called from the constructor. It picks the icon and title views out of the tab layout and
         * gives the tab a grey border.
         */
        public void init() {

            mSVGImageView = (MTSVGImageView) findViewById(R.id.iv_charts_image);
            mTitleTextView = (TextView) findViewById(R.id.tv_charts_title);
            setBackgroundResource(R.drawable.grey_border);
        }

        public void setChartInfo(MTChart chart) {

            mSVGImageView.setSVG(chart.getTapBackground());
            // Strips " Chart" from the title, so "Steps Chart" becomes "Steps". The layout weight
            // of 1 makes all tabs share the row equally.
            String title = chart.getTabTitle().replace(" Chart", "");
            mTitleTextView.setText(title);
            setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

            setTag(chart.getChartTabType());
            mSelectedColor = chart.getSelectedColor();
            mUnSelectedColor = chart.getUnselectedColor();
        }


        @Override
        public void setSelected(boolean selected) {
            mSVGImageView.setSVGColor(selected ? mSelectedColor : mUnSelectedColor);
            mTitleTextView.setTextColor(selected ? mSelectedColor : mUnSelectedColor);
        }
    }

    /**
     * Static holder for the chart being displayed. onActivityCreated and updateTabView set it, and
     * the header and empty-view code read it.
     */
    private static class MTChartFragmentHelper {

        private static MTChart currentMTChart;

        public static void setCurrentMTChart(MTChart mMTChart) {
            currentMTChart = mMTChart;
        }

        public static MTChart getCurrentMTChart() {
            return currentMTChart;
        }
    }

}
