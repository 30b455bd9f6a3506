/*
 * Shows a date range as text on a button, centred on a stored middle date, with buttons that step
 * it back or forward by the range length and a tap on the date that jumps back to today. Every
 * change runs through notifyListener, which refreshes the button text and then reports the start
 * and end of the range to the listener, along with whether the range type changed. The start is
 * the middle date minus half the range length and the end is the middle date plus half. Subclasses
 * supply the layout and choose the range type through updateZoomLevel.
 */
package org.renbenex.medtracker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

@SuppressLint("SimpleDateFormat") public abstract class MTDateRangePickerView extends MTRelativeLayout {

    /**
     * Picks the range length through getShiftDays; it is set to WEEKLY in init, and within this
     * class only updateZoomLevel changes it.
     */
    protected DateRangeType mRangeType;
    /**
     * The date show to user. Note: this is the **middle date** of the selected range: not the beginning of the range.
     */
    private Calendar date;
    private Button mDateBtn;
    private View mDecrementBtn;
    private View mIncrementBtn;
    private MTDateRangePickerListener listener;
    /**
     * Holds the last text written to the date button; because it starts empty, the first updateUI
     * always writes.
     */
    private String textOfDate = "";

    public MTDateRangePickerView(final Context context) {
        super(context);
        init();
    }

    public MTDateRangePickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // In the layout editor nothing is set up, so every field stays null there.
        if (!isInEditMode()) {
            mRangeType = DateRangeType.WEEKLY;
            date = MTDateUtil.getTodayMidnightInLocal();

            // These lookups expect child views with these ids to exist once the super constructor
            // has returned.
            mDecrementBtn = findViewById(R.id.btn_decrement_date);
            mIncrementBtn = findViewById(R.id.btn_increment_date);
            mDateBtn = (Button) findViewById(R.id.btn_date);
            initInteractions();

            updateUI();
        }
    }

    private void initInteractions() {
        mDateBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                setToday();
            }
        });
        mDecrementBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                decrementDate();
            }
        });

        mIncrementBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                incrementDate();
            }
        });
    }


    private void updateUI() {
        final String toDisplay = getFormattedDate(date);

        // Skips setText when the text would not change, for example when the range type is picked
        // again with the same middle date.
        if (!textOfDate.equals(toDisplay)) {
            mDateBtn.setText(toDisplay);
            textOfDate = toDisplay;
        }
    }

    public void setStartDate(Date day) {
        Calendar startDay;
        startDay = MTDateUtil.getLocalMidnight(day);
        // Turns a start date into the stored middle date by adding half the range length with
        // integer division: WEEKLY adds 3 days, MONTHLY 15 and QUARTLY 45.
        startDay.add(Calendar.DATE, getShiftDays() / 2);
        date = MTDateUtil.getLocalMidnight(startDay);

        // Only the button text is refreshed here; the listener is not told about this change.
        updateUI();
    }

    public void updateZoomLevel(DateRangeType type) {
        this.mRangeType = type;

        List<Object> ga_event = new ArrayList<Object>();
        ga_event.add(new GoogleAnalyticsEvent("ui_action", "ChartZoomSelect", type.toString()));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_CHART_ZOOM_SELECT, ga_event);
        // Keeps the middle date, so switching from WEEKLY to MONTHLY widens the reported range
        // from 3 days to 15 days on each side of it.
        notifyListener(true);
    }


    protected void setToday() {
        date = MTDateUtil.getTodayMidnightInLocal();
        notifyListener(false);
    }


    /**
     * Moves the middle date forward by the range length, e.g. 7 days for WEEKLY.
     * Mutates date in place, refreshes the button text and notifies the listener.
     */
    protected void incrementDate() {
        final int daysToShift = getShiftDays();
        // With WEEKLY, the range middle-3..middle+3 is followed by middle+4..middle+10, so weeks
        // meet without overlap; with MONTHLY, the 31-day ranges stepped by 30 share one end day.
        date.add(Calendar.DATE, daysToShift);
        notifyListener(false);
    }


    protected void decrementDate() {
        final int daysToShift = getShiftDays();
        date.add(Calendar.DATE, -daysToShift);
        notifyListener(false);
    }


    /**
     * Maps the range type to its length in days: 7, 30 or 90.
     */
    private int getShiftDays() {
        int daysToShift;

        switch (mRangeType) {
            case WEEKLY:
                daysToShift = 7;
                break;
            case MONTHLY:
                daysToShift = 30;
                break;
            case QUARTLY:
                daysToShift = 90;
                break;
            default:
                daysToShift = 7;
                break;
        }
        return daysToShift;
    }

    private void notifyListener(boolean isZoomChanged) {
        // Runs before the null check, so the button text follows the date even when no listener is
        // set.
        updateUI();
        if (listener != null) {
            final int daysToShift = getShiftDays();
            Calendar startDay;
            Calendar endDay;
            startDay = MTDateUtil.getLocalMidnight(date);
            // Integer division trims odd lengths: WEEKLY gives -3 and +3, which is 7 days counting
            // both ends, while MONTHLY gives -15 and +15, which is 31 days.
            startDay.add(Calendar.DATE, -daysToShift / 2);
            endDay = MTDateUtil.getLocalMidnight(date);
            endDay.add(Calendar.DATE, daysToShift / 2);

            listener.onDateChanged(startDay, endDay, isZoomChanged, mRangeType);
        }
    }

    public void setListener(MTDateRangePickerListener listener) {
        this.listener = listener;
    }

    /**
     * Formats the range centered on the current middle date; the parameter itself is not used.
     */
    @SuppressLint("SimpleDateFormat") private String getFormattedDate(final Calendar date) {
        int daysToShift = getShiftDays();
        Calendar startDay;
        Calendar endDay;
        startDay = MTDateUtil.getLocalMidnight(this.date);
        startDay.add(Calendar.DATE, -daysToShift / 2);
        endDay = MTDateUtil.getLocalMidnight(this.date);
        endDay.add(Calendar.DATE, daysToShift / 2);


        // The start shows only month and day, while the end uses the locale's short date format.
        final SimpleDateFormat startDateFormat = MTViewUtil.getSimpleDateFormat("MMM d");
        final DateFormat endDateFormat = MTViewUtil.getDateFormatter(DateFormat.SHORT);
        return startDateFormat.format(startDay.getTime()) + " - " + endDateFormat.format(endDay.getTime());

    }


    public enum DateRangeType {WEEKLY, MONTHLY, QUARTLY}

    /**
     * Receives both ends of the range and the range type; isZoomChanged is true in this class only
     * when the call comes from updateZoomLevel.
     */
    public interface MTDateRangePickerListener {
        void onDateChanged(Calendar startDay, Calendar endDay, boolean isZoomChanged, DateRangeType mRangeType);
    }

}
