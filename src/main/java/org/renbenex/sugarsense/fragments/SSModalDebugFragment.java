/*
 * Debug screen of buttons, each of which opens one of the app's modal dialogs or detail screens
 * directly with fixed sample inputs, without reaching it through normal use. All buttons are
 * looked up and wired once in onActivityCreated, in the layout named by getLayoutResourceId. If an
 * id is absent from that layout, the lookup returns null and the following setOnClickListener call
 * fails.
 */
package org.renbenex.sugarsense.fragments;

import android.os.Bundle;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.view.brand.MTBrandButton;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.renbenex.sugarsense.util.SSWhatsNewAlertManager;

@Instrumented
public class SSModalDebugFragment extends MTFragment {

	/**
	 * The button fields are assigned only in onActivityCreated and are kept just to attach click
	 * listeners.
	 */
	MTBrandButton tipHighBtn;
	MTBrandButton tipNormalBtn;
	MTBrandButton tipLowBtn;
	MTBrandButton rateUsBtn;
	MTBrandButton normalEntriesBtn;
	MTBrandButton abnormalEntriesBtn;
	MTBrandButton exerciseBtn;
	MTBrandButton createAcctBtn;
	MTBrandButton treatmentBtn;
	MTBrandButton standardDevBtn;
	MTBrandButton a1cBtn;


		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			
			tipHighBtn = (MTBrandButton) findViewById(R.id.tip_high_modal);
			tipHighBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Fixed sample value passed to showCurrentTip for the button whose id names
					// the high tip. The normal and low buttons below pass 100 and 10.
					SSNavigation.showCurrentTip(500.0F);
				}
			});
			
			
			tipNormalBtn = (MTBrandButton) findViewById(R.id.tip_normal_modal);
			tipNormalBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					SSNavigation.showCurrentTip(100.0F);
				}
			});
			
			tipLowBtn = (MTBrandButton) findViewById(R.id.tip_low_modal);
			tipLowBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					SSNavigation.showCurrentTip(10.0F);
				}
			});
			
			rateUsBtn = (MTBrandButton) findViewById(R.id.rate_us_modal);
			rateUsBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Shows the rate-the-app prompt for the current activity.
					MTNavigation.promptLoveThisApp(getActivity());
				}
			});
			
			normalEntriesBtn = (MTBrandButton) findViewById(R.id.entry_in_range_modal);
			normalEntriesBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The in-range, out-of-range and standard-deviation screens are all opened
					// with the seven-day range.
					SSNavigation.showNormalBloodGlucoseRange(getActivity(), SSHomeFragment.HOME_HISTORIC_RANGE.SEVEN_DAYS);
				}
			});
			
			
			abnormalEntriesBtn = (MTBrandButton) findViewById(R.id.below_and_above_modal);
			abnormalEntriesBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					SSNavigation.showAbnormalBloodGlucoseRange(getActivity(), SSHomeFragment.HOME_HISTORIC_RANGE.SEVEN_DAYS);
				}
			});
			
			
			exerciseBtn = (MTBrandButton) findViewById(R.id.exercise_goal_modal);
			exerciseBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					SSNavigation.showExerciseLearnMore(getActivity());
				}
			});
			
			
			createAcctBtn = (MTBrandButton) findViewById(R.id.create_account_modal);
			createAcctBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Shows the create-account prompt for the current activity.
						MTNavigation.promptCreateAccount(getActivity());
					}
			});
			
			treatmentBtn = (MTBrandButton) findViewById(R.id.treatment_modal);
			treatmentBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A new alert manager is built on each tap for the current activity. The
						// cast requires the host to be an MTBaseActivity.
						SSWhatsNewAlertManager alertManager = new SSWhatsNewAlertManager((MTBaseActivity) getActivity());
						alertManager.showTreatmentDialog();
					}
			});
			
			standardDevBtn = (MTBrandButton) findViewById(R.id.standard_deviation_modal);
			standardDevBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						SSNavigation.showStandardDeviation(getActivity(), SSHomeFragment.HOME_HISTORIC_RANGE.SEVEN_DAYS);
					}
			});
			
			a1cBtn = (MTBrandButton) findViewById(R.id.thirtyday_estimate_modal);
			a1cBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// The A1C detail is opened with the one-month range rather than the seven
						// days used by the other range screens.
						SSNavigation.showA1CDetail(getActivity(), SSHomeFragment.HOME_HISTORIC_RANGE.ONE_MONTH);
					}
			});
			
			
		}
		
		 
	@Override
	public int getLayoutResourceId() {
		// This layout must contain every button id looked up in onActivityCreated.
		return R.layout.fragment_modal_debug;
		}
	}
