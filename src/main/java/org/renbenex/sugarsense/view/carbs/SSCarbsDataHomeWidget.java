/*
 * A home-screen dashboard widget that shows carb progress in one of two modes, chosen by the
 * numeric-carb preference. In numeric mode it sums the meals' carb amounts against the stored carb
 * goal. Otherwise it counts meals that have an estimated carb value against a goal of three meals.
 * init sets the goal, colours, unit and labels for the current mode, and updateCarbs runs init
 * again before it pushes a progress value. Attaching to a window sends an analytics event, and a
 * tap opens either a one-time carb education screen or the carb entry screen.
 */
package org.renbenex.sugarsense.view.carbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.dashboard.MTProgressDashboardWidget;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.renbenex.sugarsense.util.SSPreferenceUtil;

@Instrumented
public class SSCarbsDataHomeWidget extends MTProgressDashboardWidget {
    /**
     * Both constructors call init after the parent is built, so the goal and labels are set
     * whether the widget is created in code or inflated from XML.
     */
    public SSCarbsDataHomeWidget(Context context) {
        super(context);
        init();
    }

    public SSCarbsDataHomeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The event list holds one Google Analytics event. It is sent on every attach, so a widget
        // that is detached and attached again reports again.
        List<Object> eventData = new ArrayList<>();
        eventData.add(new GoogleAnalyticsEvent("ssHomescreenTap", "Module", "Carbs"));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SS_HOME_CARB_ENTER, eventData);
    }

    @Override
    protected void initInteraction() {
        /** Onclick start carb entry page */
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The education screen is offered only in non-numeric mode and only once. The flag
                // is set right after opening, so it is set even if the user leaves that screen at
                // once.
                if (!SSPreferenceUtil.getCarbEduDisplayed() && !MTPreferenceUtil.getIsNumericCarb()) {
                    SSNavigation.openCarbEduForResult((MTBaseActivity) getContext());
                    SSPreferenceUtil.setCarbEduDisplayed(true);
                } else {
                    // The cast requires the widget to sit in an MTBaseActivity. The callback shows
                    // the success banner only for RESULT_OK, so a cancelled entry shows nothing.
                    SSNavigation.openCarbEntry((MTBaseActivity) getContext(), new MTBaseActivity.ActivityResultCallback() {
                        @Override
                        public void onResult(int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                SSNavigation.showSuccessBanner();
                            }
                        }
                    }, null);
                }
            }
        });
    }

    private void init() {
        if (MTPreferenceUtil.getIsNumericCarb()) {
            // Numeric mode shows a unit and uses the red finish colour. The empty and target texts
            // are built after setGoalValue, and getTargetText formats the inherited mGoal.
            setGoalValue(MTPreferenceUtil.getCarbGoalValue());
            setCustFinishTextColor(MTValues.getColor(R.color.hyper_red_color));
            setNeedUnit(true);
            setValueEmptyString(getEmptyText());
            setTargetString(getTargetText());
        } else {
            // Here the goal is a number of meals, matching the count that updateCarbs passes in
            // this mode.
            setGoalValue(3);
            setCustFinishTextColor(MTValues.getColor(R.color.default_text_color));
            setNeedUnit(false);
            setValueEmptyString(MTValues.getString(R.string.General_Add));
            setTargetString(MTValues.getString(R.string.GoalView_Meals));
        }
    }

    private String getTargetText() {


        // Splits the inherited goal and field name into a value and a unit used to build the
        // label.
        MTViewUtil.MTValueUnitView mGoalValueUnit = MTViewUtil.getViewForValue(mGoal, mFieldName);
        String goalStr = "";
        // Below two uses, the goal format gets value and unit joined with no space. Later, the
        // "of" format gets them with a space, so a value 150 with unit g gives "150g" in the first
        // case and "150 g" in the second.
        if (MTPreferenceUtil.getUsageCount() < 2) { //new users see the goal text in the donut
            goalStr = MTValues.getString(R.string.GoalView_Goal_, mGoalValueUnit.mValue + mGoalValueUnit.mUnit);
        } else {
            String base = mGoalValueUnit.mValue + " " + mGoalValueUnit.mUnit;
            goalStr = MTValues.getString(R.string.GoalView_of_, base);
        }
        return goalStr;
    }

    private String getEmptyText() {
        String result = "";
        // New users see a label in place of the empty value, and everyone else sees "0".
        if (MTPreferenceUtil.getUsageCount() < 2) {
            result = MTValues.getString(R.string.GoalView_Carbs);
        } else {
            result = "0";
        }
        return result;
    }

    public void updateCarbs(List<MTMealData> meals) {
        MTViewUtil.getViewForValue(MTPreferenceUtil.getCarbGoalValue(), "Carbs");
        // init runs again on each update, so a change to the numeric-carb preference takes effect
        // the next time data arrives.
        init();
        if (MTPreferenceUtil.getIsNumericCarb()) {
            setIsNeedDoneCheck(false);
            // A null or empty list passes -1 rather than 0, which keeps "no meals" apart from a
            // real total of zero.
            if (meals == null || meals.size() == 0) updateProgressValue(-1);
            else {
                mSectorView.setVisibility(VISIBLE);
                float total_carbs = 0.0f;
                for (MTMealData meal : meals) {
                    // The carb amounts are added up as floats, so meals of 30 and 45.5 give a
                    // progress of 75.5.
                    total_carbs += meal.getCarbsAsFloat();
                }
                updateProgressValue(total_carbs);
            }
        } else {
            // Only the meal-count mode turns the done check on.
            setIsNeedDoneCheck(true);
            if (meals == null || meals.size() == 0) updateProgressValue(-1);
            else {
                int size = getMealSizeWithEasyCarb(meals);
                updateProgressValue(size);
            }
        }
    }

    /**
     * Counts only meals whose estimated carb value is non-null. For four meals where two have an
     * estimate, the result is 2.
     */
    private int getMealSizeWithEasyCarb(List<MTMealData> meals) {
        int result = 0;
        for (MTMealData meal : meals) {
            if (meal.getEstimateCarb() != null) {
                result++;
            }
        }
        return result;
    }
}
