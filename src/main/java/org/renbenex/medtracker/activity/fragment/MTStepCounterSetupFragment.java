/*
 * Shows a two-stage step-counter prompt inside the setup flow. The first tap on the action button
 * enables the step-counter preference and starts step sensoring. It then rewrites the same icon,
 * title, detail and button views into a confirmation state and swaps its own click listener, so a
 * second tap finishes. The do-later link finishes without enabling anything, and it is hidden once
 * step counting is enabled, which leaves the action button as the only way out.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSensorUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.brand.MTBrandButton;

@Instrumented
public class MTStepCounterSetupFragment extends MTSetupFragment {

    /**
     * The view fields are assigned in onActivityCreated and read later by the click listeners, so
     * they are null before that call.
     */
    ImageView mIcon;

    TextView mTitle;

    TextView mDetail;

    MTBrandButton mActionBtn;

    TextView mDoItLater;

    public MTStepCounterSetupFragment() {
        // Nothing to do here
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mIcon = (ImageView) findViewById(R.id.step_counter_icon);
        mTitle = (TextView) findViewById(R.id.step_counter_title);
        mDetail = (TextView) findViewById(R.id.step_counter_detail);
        mActionBtn = (MTBrandButton) findViewById(R.id.turn_on_stepcounter_btn);
        mDoItLater = (TextView) findViewById(R.id.do_later_tv);

        mActionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MTPreferenceUtil.setStepCounterEnable(true);
                // The activity is passed as the context here, while the option screen passes the
                // application context.
                MTSensorUtil.startStepSensoring(getActivity());

                mIcon.setImageResource(MTViewUtil.getDrawablePNG("img_steps"));
                mTitle.setText(R.string.WelcomeSteps_Weve_got_your_back);
                mDetail.setText(R.string.WelcomeSteps_Check_in_any_time_to_see_your_step_progress_A_healthy_daily_goal_is_10000_steps);
                mDoItLater.setVisibility(View.GONE);
                mActionBtn.setText(R.string.WelcomeSteps_Get_Started);
                // Replacing the listener makes a second tap finish the screen instead of enabling
                // and redrawing again.
                mActionBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }

                });
            }

        });

        // The preference is left untouched, so step counting keeps whatever state it had before
        // this screen.
        mDoItLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_stepcounter_setup;
    }

}
