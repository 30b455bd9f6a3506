/*
 * Offers week and month tabs that choose a range type and report a date range, centred on a stored
 * middle date, to a listener; it has no controls for moving the date. It repeats the range
 * arithmetic of the button-based picker: getShiftDays gives the range length, and notifyListener
 * reports the middle date minus and plus half of it. Tab taps send a time-frame analytics event
 * and then go through updateZoomLevel, which ignores the current type. Construction and reset
 * force the weekly type instead, so the zoom event and the view update happen even when the type
 * is unchanged.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTDateRangePickerView.DateRangeType;
import org.renbenex.medtracker.view.MTDateRangePickerView.MTDateRangePickerListener;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTDateZoomTabPickerView extends MTRelativeLayout {
    /**
     * Null until init forces WEEKLY; getShiftDays and updateView both read it.
     */
    protected DateRangeType mRangeType;
    private TextView weeklyTextView;
    private TextView monthlyTextView;
    private View weeklySelectedLine;
    private View monthlySelectedLine;

    /**
     * The date show to user. Note: this is the **middle date** of the selected range: not the beginning of the range.
     */
    private Calendar date;
    private MTDateRangePickerListener listener;

    /**
     * Resets the middle date to today on every call, so reset also brings the range back to the
     * current day.
     */
    private void init() {
        if (!isInEditMode()) {
            date = MTDateUtil.getTodayMidnightInLocal();
            weeklyTextView = (TextView) findViewById(R.id.zoom_tab_weekly);
            monthlyTextView = (TextView) findViewById(R.id.zoom_tab_monthly);
            weeklySelectedLine = findViewById(R.id.select_line_zoom_tab_weekly);
            monthlySelectedLine = findViewById(R.id.select_line_zoom_tab_monthly);
            weeklyTextView.setText(MTValues.getString(R.string.General_WEEK));
            monthlyTextView.setText(R.string.General_MONTH);
            weeklySelectedLine.setBackgroundColor(MTValues.getColor(R.color.zoom_tab_picker_color));
            monthlySelectedLine.setBackgroundColor(MTValues.getColor(R.color.zoom_tab_picker_color));
            // Both selection lines start hidden; updateView shows the one that matches the type.
            weeklySelectedLine.setVisibility(View.INVISIBLE);
            monthlySelectedLine.setVisibility(View.INVISIBLE);


            initInitialConditions();
            initInteraction();
        }
    }

    private void initInitialConditions() {
        weeklyTextView.setTextColor(MTValues.getColor(R.color.zoom_tab_picker_color));
        // Half alpha marks an unselected tab; updateView raises the selected tab to full alpha.
        weeklyTextView.setAlpha(0.5f);
        monthlyTextView.setTextColor(MTValues.getColor(R.color.zoom_tab_picker_color));
        monthlyTextView.setAlpha(0.5f);
        // Forced, so the weekly tab is highlighted even when mRangeType is already WEEKLY, as it
        // is on reset. During construction no listener can be set yet, so only the analytics event
        // and the view update take effect.
        updateZoomLevelForced(DateRangeType.WEEKLY, true);
    }

    private void initInteraction() {
        weeklyTextView.setOnClickListener(generateClickListener(DateRangeType.WEEKLY, "one week"));
        monthlyTextView.setOnClickListener(generateClickListener(DateRangeType.MONTHLY, "one month"));
    }

    public MTDateZoomTabPickerView(final Context context) {
        super(context);
        // The lookups in init expect the layout's views to exist once the super constructor has
        // returned.
        init();
    }

    public MTDateZoomTabPickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.merge_date_zoom_tab_picker;
    }

    protected void updateView() {
        weeklyTextView.setAlpha(mRangeType == DateRangeType.WEEKLY ? 1f : 0.5f);
        monthlyTextView.setAlpha(mRangeType == DateRangeType.MONTHLY ? 1f : 0.5f);
        weeklySelectedLine.setVisibility(mRangeType == DateRangeType.WEEKLY ? View.VISIBLE : View.INVISIBLE);
        monthlySelectedLine.setVisibility(mRangeType == DateRangeType.MONTHLY ? View.VISIBLE : View.INVISIBLE);
    }

    public void setListener(MTDateRangePickerListener listener) {
        this.listener = listener;
    }

    private OnClickListener generateClickListener(final DateRangeType type,
                                                  final String ga_tracking_identifier) {
        return new OnClickListener() {

            @Override
            public void onClick(final View v) {
                List<Object> ga_event = new ArrayList<Object>();
                ga_event.add(new GoogleAnalyticsEvent("ui_action", "Timeframe_box_select", ga_tracking_identifier));
                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_TIME_FRAME_SELECT, ga_event);
                // Runs after the time-frame event, so a tap on the selected tab sends only that
                // event.
                updateZoomLevel(type);
            }
        };
    }

    public void updateZoomLevel(DateRangeType type) {
        updateZoomLevelForced(type, false);
    }

    private void updateZoomLevelForced(DateRangeType type, Boolean forceUpdate) {
        // Without forceUpdate, picking the current type is ignored.
        if(forceUpdate || this.mRangeType != type) {
            this.mRangeType = type;

            List<Object> ga_event = new ArrayList<Object>();
            ga_event.add(new GoogleAnalyticsEvent("ui_action", "ChartZoomSelect", type.toString()));
            MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_CHART_ZOOM_SELECT, ga_event);
            // The listener is told before the tabs are redrawn; isZoomChanged is true here,
            // including on the forced call from init.
            notifyListener(true);
            updateView();
        }
    }

    public void setStartDate(Date day) {
        Calendar startDay;
        startDay = MTDateUtil.getLocalMidnight(day);
        // Turns a start date into the middle date by adding half the current length. For example,
        // WEEKLY adds 3 days and MONTHLY 15. A start set under WEEKLY moves 12 days earlier once
        // MONTHLY is chosen, because the middle date stays put. Neither the listener nor the view
        // is updated.
        startDay.add(Calendar.DATE, getShiftDays() / 2);
        date = MTDateUtil.getLocalMidnight(startDay);
    }

    private void notifyListener(boolean isZoomChanged) {
        if (listener != null) {
            final int daysToShift = getShiftDays();
            Calendar startDay;
            Calendar endDay;
            startDay = MTDateUtil.getLocalMidnight(date);
            // Uses the same integer halving as the base picker: WEEKLY spans middle-3 to middle+3
            // and MONTHLY spans middle-15 to middle+15.
            startDay.add(Calendar.DATE, -daysToShift / 2);
            endDay = MTDateUtil.getLocalMidnight(date);
            endDay.add(Calendar.DATE, daysToShift / 2);

            listener.onDateChanged(startDay, endDay, isZoomChanged, mRangeType);
        }
    }

    private int getShiftDays() {
        int daysToShift;

        switch (mRangeType) {
            case WEEKLY:
                daysToShift = 7;
                break;
            case MONTHLY:
                daysToShift = 30;
                break;
            // QUARTLY has no tab; it is reached only when a caller passes it to updateZoomLevel,
            // and then updateView highlights neither tab.
            case QUARTLY:
                daysToShift = 90;
                break;
            default:
                daysToShift = 7;
                break;
        }
        return daysToShift;
    }

    public void reset() {
        init();
        // The forced weekly update in init has already called updateView, so this call repaints
        // the same state.
        updateView();
    }
}
