/*
 * Adds three SVG toggle buttons for weekly, monthly and three-month ranges to the base date range
 * picker, and marks the selected one with an "on" icon. A button tap sends a time-frame analytics
 * event and then calls updateZoomLevel. This class guards that call so that only a real change
 * reaches the base class and refreshes the icons. The caller can hide the quarterly button and the
 * view with id date_inc_dec.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTValues;

public class MTDateRangeZoomPickerView extends MTDateRangePickerView {

    private MTSVGImageView weeklyButton;
    private MTSVGImageView monthlyButton;
    private MTSVGImageView quaterlyButton;
    private View topView;


    public MTDateRangeZoomPickerView(final Context context) {
        // The base constructor has already set up the date controls and set the type to WEEKLY
        // before this class's init runs.
        super(context);
        init();
    }

    public MTDateRangeZoomPickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Re-runs init, which reattaches the click listeners and moves the type back to WEEKLY if it
     * differs. It then redraws the icons whatever the type is; the middle date is left as it was.
     */
    public void reset() {
        init();
        updateView();
    }

    private void init() {
        if (!isInEditMode()) {

            weeklyButton = (MTSVGImageView) findViewById(R.id.chartWeeklyRadio);
            monthlyButton = (MTSVGImageView) findViewById(R.id.chartMonthlyRadio);
            quaterlyButton = (MTSVGImageView) findViewById(R.id.quaterlyRadio);
            topView = findViewById(R.id.date_inc_dec);
            initInitialConditions();
            initInteraction();
        }
    }

    private void initInitialConditions() {
        weeklyButton.setSVGColor(MTValues.getColor(R.color.zoom_picker_color));
        monthlyButton.setSVGColor(MTValues.getColor(R.color.zoom_picker_color));
        quaterlyButton.setSVGColor(MTValues.getColor(R.color.zoom_picker_color));
        // Goes through the guarded override, so during construction, where the base init already
        // chose WEEKLY, it changes nothing; the icons are first drawn by a later change or by
        // reset.
        updateZoomLevel(MTDateRangePickerView.DateRangeType.WEEKLY);
    }

    private void initInteraction() {
        weeklyButton.setOnClickListener(generateClickListener(MTDateRangePickerView.DateRangeType.WEEKLY, "one week"));
        monthlyButton.setOnClickListener(generateClickListener(MTDateRangePickerView.DateRangeType.MONTHLY, "one month"));
        quaterlyButton.setOnClickListener(generateClickListener(MTDateRangePickerView.DateRangeType.QUARTLY, "3months"));
    }

    private OnClickListener generateClickListener(final MTDateRangePickerView.DateRangeType type,
                                                  final String ga_tracking_identifier) {
        return new OnClickListener() {

            @Override
            public void onClick(final View v) {
                List<Object> ga_event = new ArrayList<Object>();
                ga_event.add(new GoogleAnalyticsEvent("ui_action", "Timeframe_box_select", ga_tracking_identifier));
                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_TIME_FRAME_SELECT, ga_event);
                // Runs after the time-frame event, so tapping the button that is already selected
                // still sends that event but does nothing else.
                updateZoomLevel(type);
            }
        };
    }

    public void enableQuarterly(boolean needQuarterly) {
        // GONE also frees the button's space in the layout.
        quaterlyButton.setVisibility(needQuarterly ? VISIBLE : GONE);
    }

    public void disableTop(boolean needDisableTop) {
        // The flag is inverted here: true hides the view.
        topView.setVisibility(needDisableTop ? GONE : VISIBLE);
    }

    @Override
    public void updateZoomLevel(DateRangeType type) {
        // Picking the current type again does nothing: no zoom analytics event, no listener call
        // and no icon refresh.
        if (mRangeType != type) {
            super.updateZoomLevel(type);
            // Runs after the base update, so mRangeType already holds the new type.
            updateView();
        }
    }

    protected void updateView() {
        weeklyButton.setSVG(mRangeType == MTDateRangePickerView.DateRangeType.WEEKLY ? R.raw.ic_w_on : R.raw.ic_w_off);

        monthlyButton.setSVG(mRangeType == MTDateRangePickerView.DateRangeType.MONTHLY ? R.raw.ic_m_on : R.raw.ic_m_off);

        quaterlyButton
                .setSVG(mRangeType == MTDateRangePickerView.DateRangeType.QUARTLY ? R.raw.ic_3m_on : R.raw.ic_3m_off);
    }

    @Override
    public int getLayoutResourceId() {
        // This layout must contain the ids that both this class and the base class look up.
        return R.layout.merge_date_zoom_picker;
    }
}
