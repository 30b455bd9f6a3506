/*
 * Shows the day's step count as an animated progress bar with a goal line that changes with how
 * close the count is to the goal. When attached, the view asks its controller for data, and the
 * controller's answers arrive through notifyDataChanged. That method picks a presentation by
 * percentage band: below 75, from 75 up to 100, and 100 or more. A per-feature session flag and a
 * daily flag, both kept in the MTFeatureSessionManager singleton, decide whether animations play
 * or the final state is shown at once. A tap anywhere on the bar is handed to the controller.
 */
package org.renbenex.medtracker.view.dashboard;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.text.DecimalFormat;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.controller.MTStepsDashboardProgressBarController;
import org.renbenex.medtracker.util.MTFeatureSessionManager;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

@SuppressWarnings("UnusedDeclaration")
@Instrumented
public class MTStepsDashboardProgressBar extends MTRelativeLayout implements MTStepsDashboardProgressBarController.MTStepsDashboardProgressBarDataListener {

    private ProgressBar stepProgressBar;
    private TextView stepsValueTv;
    private MTSVGImageView stepsIcon;

    private TextView goalText;

    private View goalDoneContainer;
    private MTSVGImageView goalDoneCheck;
    private TextView goalDoneText;

    private View container;

    /**
     * Captured once in init so the below-goal path can restore it after the goal-reached path
     * swaps in the goal drawable.
     */
    private Drawable defaultProgressDrawable;

    /**
     * Created in init with this view as its listener, so its data comes back through
     * notifyDataChanged.
     */
    MTStepsDashboardProgressBarController mController;

    private DecimalFormat formatter = MTViewUtil.getDecimalFormatter("###,###");

    /**
     * Key for the session and daily flags; init registers the same "steps" literal, so the two
     * must stay equal.
     */
    private String mFeatureName = "steps";

    // Listener of the application that receives Health Data updates
    protected MTProgressDashboardModuleView.MTHealthDataDashboardModuleListener mListener;

    public MTStepsDashboardProgressBar(Context context) {
        super(context);
        init(context);
    }

    public MTStepsDashboardProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        MTFeatureSessionManager.getInstance().registerFeatureForViewSession("steps");

        // The views are read right after super(), and getProgressDrawable is called on the result
        // at once, so the layout from getLayoutResourceId must already be in place.
        stepProgressBar = (ProgressBar) findViewById(R.id.steps_progress_bar);
        defaultProgressDrawable = stepProgressBar.getProgressDrawable();
        stepsValueTv = (TextView) findViewById(R.id.steps_value);
        stepsIcon = (MTSVGImageView) findViewById(R.id.iv_progress_image);

        goalText = (TextView) findViewById(R.id.goal_text);

        goalDoneContainer = findViewById(R.id.goal_container);
        goalDoneCheck = (MTSVGImageView) findViewById(R.id.goal_check);
        goalDoneText = (TextView) findViewById(R.id.goal_done_text);

        container = findViewById(R.id.ma_steps_progress_bar);
// Initialize Steps Controller
        mController = new MTStepsDashboardProgressBarController(context, this);

        //Setup Click
        ViewInstrumentation.setOnClickListener(container, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.onAddPressed();
            }
        });

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.module_steps_dashboard;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach asks the controller for fresh numbers, so the bar refreshes each time it
        // comes back to the window.
        mController.updateHealthDataAndGoal();
    }

    @Override
    public void notifyDataChanged(final float stepsValue, final float stepsGoal) {

        // Worked: 6,000 steps against a 10,000 goal gives 60. A zero goal gives Infinity for
        // positive steps, which takes the goal-reached path. Zero steps with a zero goal give NaN,
        // where every comparison below is false and nothing changes.
        final float percentage = stepsValue / stepsGoal * 100;

        // Undoes what the goal-reached path left behind, for example when the goal is raised above
        // the current count.
        if (percentage < 100) {
            stepProgressBar.setProgressDrawable(defaultProgressDrawable);
            goalDoneContainer.setVisibility(View.GONE);
            goalText.setVisibility(View.VISIBLE);
        }

        if (percentage < 75) {
            stepsValueTv.setText(formatter.format(Math.round(stepsValue)) + " " + MTValues.getString(R.string.StepsWidget_steps));
            goalText.setText(formatter.format(Math.round(stepsGoal)) + " " + MTValues.getString(R.string.StepsWidget_Goal));

            // The bar animates only while the session flag is still unset. Setting the flag right
            // after means later updates in this session jump straight to the value.
            animateProgressBar(percentage, !MTFeatureSessionManager.getInstance().getFlagForFeature(mFeatureName));
            MTFeatureSessionManager.getInstance().setKeyForFeature(mFeatureName, true);
        }

        // Near the goal, the second line shows the steps remaining instead of the goal: 8,000 of
        // 10,000 is 80% and reads 2,000 left.
        if (percentage >= 75 && percentage < 100) {
            stepsValueTv.setText(formatter.format(Math.round(stepsValue)) + " " + MTValues.getString(R.string.StepsWidget_steps));

            animateProgressBar(percentage, !MTFeatureSessionManager.getInstance().getFlagForFeature(mFeatureName));

            // The flag is read before it is set below, so only the first update of the session
            // gets the delayed slide-in. Later updates set the text at once.
            if (!MTFeatureSessionManager.getInstance().getFlagForFeature(mFeatureName)) {
                goalText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goalText.setText(formatter.format(Math.round(stepsGoal - stepsValue)) + " " + MTValues.getString(R.string.StepsWidget_left));
                        MTViewUtil.animateFromAtoBRelativeWithInterpolator(goalText, 0, 1.5f, 0, 0, 500);
                    }
                }, 500);
                MTFeatureSessionManager.getInstance().setKeyForFeature(mFeatureName, true);
            } else {
                goalText.setText(formatter.format(Math.round(stepsGoal - stepsValue)) + " " + MTValues.getString(R.string.StepsWidget_left));
            }
        }

        if (percentage >= 100) {

            // Uses the daily flag, not the session flag, so the bar animates until
            // setDailyFeatureTriggered at the end of the celebration below marks it.
            animateProgressBar(percentage, MTFeatureSessionManager.getInstance().getFlagForDailyFeature(mFeatureName)?false:true);

            // The goal drawable replaces the default one here, and the below-goal path puts the
            // default back.
            stepProgressBar.setProgressDrawable(MTValues.getDrawable(R.drawable.steps_progress_bar_goal));

            goalDoneContainer.setVisibility(View.VISIBLE);
            goalText.setVisibility(View.GONE);

            // The celebration runs only once per daily flag. The icon and the nice-work text turn
            // green and slide in, and the done row slides in at 500 ms. At 1,400 ms the colors
            // fade to the default and the text reverts to the step count.
            if (!MTFeatureSessionManager.getInstance().getFlagForDailyFeature(mFeatureName)) {
                stepsIcon.setSVGColor(MTValues.getColor(R.color.progress_bar_green));

                stepsValueTv.setText(MTValues.getString(R.string.StepsWidget_Nice_Work));
                stepsValueTv.setTextColor(MTValues.getColor(R.color.progress_bar_green));

                MTViewUtil.animateFromAtoBRelativeWithInterpolator(stepsValueTv, 0, 1.5f, 0, 0, 500);

                goalDoneCheck.setSVGColor(MTValues.getColor(R.color.progress_bar_green));
                goalDoneText.setTextColor(MTValues.getColor(R.color.progress_bar_green));

                goalDoneContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MTViewUtil.animateFromAtoBRelativeWithInterpolator(goalDoneContainer, 0, 1.5f, 0, 0, 500);
                    }
                }, 500);

                goalDoneText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MTViewUtil.animateTextRGB(goalDoneText, MTValues.getColor(R.color.progress_bar_green),
                                MTValues.getColor((R.color.default_text_color)));

                        MTViewUtil.animateSvgRGB(stepsIcon, MTValues.getColor(R.color.progress_bar_green),
                                MTValues.getColor((R.color.default_text_color)));

                        MTViewUtil.animateSvgRGB(goalDoneCheck, MTValues.getColor(R.color.progress_bar_green),
                                MTValues.getColor((R.color.default_text_color)));
                    }
                }, 1400);

                stepsValueTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stepsValueTv.setTextColor(MTValues.getColor(R.color.default_text_color));
                        stepsValueTv.setText(MTViewUtil.getDecimalFormatter("###,###").format(Math.round(stepsValue)) +
                                " " + MTValues.getString(R.string.StepsWidget_steps));
                        MTViewUtil.animateFromAtoBRelativeWithInterpolator(stepsValueTv, 0, 1.5f, 0, 0, 500);
                    }
                }, 1400);


                MTFeatureSessionManager.getInstance().setDailyFeatureTriggered(mFeatureName);

            } else {
                // Already celebrated: shows the end state of the sequence above directly, in
                // default colors.
                stepsValueTv.setTextColor(MTValues.getColor(R.color.default_text_color));
                stepsValueTv.setText(MTViewUtil.getDecimalFormatter("###,###").format(Math.round(stepsValue)) +
                        " " + MTValues.getString(R.string.StepsWidget_steps));

                goalDoneCheck.setSVGColor(MTValues.getColor(R.color.default_text_color));
                goalDoneText.setTextColor(MTValues.getColor(R.color.default_text_color));

                stepsIcon.setSVGColor(MTValues.getColor(R.color.default_text_color));
            }


        }


    }

    /**
     * Progress is percentage times 100, so 60% becomes 6,000, and values past 100% are clamped by
     * ProgressBar to its maximum. When animation is wanted on Honeycomb or later, the bar animates
     * from 0 over one second; otherwise the value is set at once.
     */
    private void animateProgressBar(float percentage, boolean animationNeeded) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && animationNeeded) {
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(stepProgressBar, "progress",
                    new int[]{0, Math.round(100 * percentage)});

            progressAnimator.setDuration(1000); // 1 second

            progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            progressAnimator.start();
        } else {
            stepProgressBar.setProgress(Math.round(percentage * 100));
        }
    }

}
