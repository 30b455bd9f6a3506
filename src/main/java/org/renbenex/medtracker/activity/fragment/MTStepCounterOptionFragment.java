/*
 * Runs the step-counter opt-in screen of the setup flow. It has a switch that applies its state as
 * soon as it is flipped, and a finish button that closes the screen. Each switch change writes the
 * enabled preference, starts sensor collection only when the switch is turned on, and reports an
 * On or Off motion-sensor event through the internal event manager. The finish button repeats the
 * On path when the switch is checked, so a checked switch is applied at finish whatever toggling
 * came before.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSensorUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTSwitch;
import org.renbenex.medtracker.view.brand.MTBrandButton;

@Instrumented
public class MTStepCounterOptionFragment extends MTSetupFragment {

    private MTSwitch mSwitch;

    private MTBrandButton mFinishBtn;

    public MTStepCounterOptionFragment() {
        // Nothing to do here
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.setup_stepcounter_option;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(MTValues.getString(R.string.StepCounter_Getting_started));
        mSwitch = (MTSwitch) findViewById(R.id.step_counter_switch);
        // The listener fires on every change, so turning the switch on and then off sends two
        // events and leaves the preference false.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                List<Object> eventData = new ArrayList<>();

                if (isChecked) {
                    MTPreferenceUtil.setStepCounterEnable(true);
                    MTSensorUtil.startStepSensoring(getApplicationContext());

                    GoogleAnalyticsEvent ga = new GoogleAnalyticsEvent("MotionSensor",
                            "event", "On");
                    eventData.add(ga);

                } else {

                    // Turning off only sends Off and writes false to the preference; nothing in
                    // this branch stops sensoring.
                    GoogleAnalyticsEvent ga = new GoogleAnalyticsEvent("MotionSensor",
                            "event", "Off");
                    eventData.add(ga);

                    MTPreferenceUtil.setStepCounterEnable(false);
                }

                // Each change sends exactly one event, wrapped in a one-element list that serves
                // as the event manager's payload.
                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_MOTION_SENSOR_SWITCH, eventData);

            }

        });

        mFinishBtn = (MTBrandButton) findViewById(R.id.btn_finish);
        mFinishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the switch is checked this repeats the On steps, so finishing sends another
                // On event and calls startStepSensoring again even if the listener already did
                // both.
                if (mSwitch.isChecked()) {

                    List<Object> eventData = new ArrayList<>();
                    GoogleAnalyticsEvent ga = new GoogleAnalyticsEvent("MotionSensor",
                            "event", "On");
                    eventData.add(ga);

                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_MOTION_SENSOR_SWITCH, eventData);

                    MTPreferenceUtil.setStepCounterEnable(true);
                    MTSensorUtil.startStepSensoring(getApplicationContext());
                }

                // finish() runs for either switch state, so leaving the switch off ends setup with
                // the preference as it was last written.
                finish();
            }

        });


    }
}
