/*
 * Builds the application settings screen, where each row opens a further screen through
 * SSNavigation and a switch turns tips on or off. All wiring happens in onActivityCreated once the
 * layout exists. Click listeners go on the gender, units, glucose range, treatment, schedule and
 * carb tracking rows, and the tip switch is tied to SSTipsManager. Nothing is held between clicks
 * beyond the view references kept in the fields.
 */
package org.renbenex.sugarsense.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.activity.fragment.MTUnitSettingFragment;
import org.renbenex.medtracker.diabetes.MTDiabetesManager;
import org.renbenex.medtracker.view.MTSwitch;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.renbenex.sugarsense.tips.SSTipsManager;

@Instrumented
public class SSApplicationSettingFragment extends MTFragment {
    private LinearLayout mGenderContainer;
    private LinearLayout mUnitsContainer;
    private LinearLayout mGlucoseRangeContainer;
    private LinearLayout mTreatmentContainer;
    private LinearLayout mBgScheduleContainer;
    private LinearLayout mCarbTrackingContainer;
    private LinearLayout mTipContainer;
    @Override
    public int getLayoutResourceId() {

        return R.layout.settings_application;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGenderContainer = (LinearLayout)findViewById(R.id.ll_gender_container);
        // The gender row opens profile setup, the same screen SSAskToCompleteProfileFragment's
        // button opens.
        mGenderContainer.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                SSNavigation.openProfileSetup((MTBaseActivity)getActivity());
            }
        });
        
        mUnitsContainer = (LinearLayout)findViewById(R.id.ll_unit_container);
        mUnitsContainer.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Units has no SSNavigation shortcut here, so a new MTUnitSettingFragment is
                // pushed on each click, titled with the localized units string.
                SSNavigation.navigateToFragment((MTBaseActivity)getActivity(),
                        new MTUnitSettingFragment(), getString(R.string.General_Units),false);
            }
        });
        
        mGlucoseRangeContainer = (LinearLayout)findViewById(R.id.ll_glucose_range_container);
        mGlucoseRangeContainer.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A range can only be edited once one exists; with no stored range the user is
                // sent to the screen asking them to complete their profile first.
                if(MTDiabetesManager.getInstance().getUserBloodGlucoseRange()==null){
                    SSNavigation.openAskToCompleteProfile((MTBaseActivity)getActivity());
                }else
                    SSNavigation.openBloodGluoseRange((MTBaseActivity)getActivity());
            }
        });

        final MTSwitch switch_tip = (MTSwitch)findViewById(R.id.tip_switch);
        // The preference is read once, when the screen is built.
        final boolean value = SSTipsManager.getInstance().shouldDisplayTipBaseOnUserPreference();
        switch_tip.setChecked(value);
        // The listener is attached after setChecked, so showing the stored value does not write it
        // back. Only later toggles reach SSTipsManager, tagged as coming from settings.
        switch_tip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SSTipsManager.getInstance().setShouldDisplayTipBaseOnUserPreference(isChecked, SSTipsManager.DisplayTipsSource.SETTINGS_SOURCE);

            }
        });

        mTreatmentContainer = (LinearLayout)findViewById(R.id.ll_treatment_container);
        mTreatmentContainer.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The treatment row opens the treatment settings screen.
                SSNavigation.openTreatmentSetting((MTBaseActivity)getActivity());
            }
        });
        mBgScheduleContainer =(LinearLayout)findViewById(R.id.ll_bg_schedule_container);
        mBgScheduleContainer.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                SSNavigation.openBloodGluoseSchedule((MTBaseActivity)getActivity(),false);
                
            }
        });
        mCarbTrackingContainer = (LinearLayout)findViewById(R.id.ll_carbs_tracking_container);
        mCarbTrackingContainer.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The carb tracking row opens the carb tracking screen.
                SSNavigation.openCarbTacking((MTBaseActivity)getActivity());
            }
        });
    }

}
