/*
 * Lets the user choose between easy and numeric carb tracking, and opens the daily carb goal
 * setup. The choice is kept in MTPreferenceUtil. onActivityCreated reads it to set the two check
 * marks and the goal row, and each container's click listener writes the new value and updates the
 * same three views. The goal row is shown only in numeric mode. Its text is refreshed on resume,
 * so a goal changed in the setup screen appears when the user comes back.
 */
package org.renbenex.sugarsense.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;

@Instrumented
public class SSCarbTrackingSetupFragment extends MTFragment {
	
	private View easyCarbContainer;
	private ImageView easyCarbCheck;
	
	private View numericCarbContainer;
	private ImageView numericCarbCheck;
	
	private LinearLayout carbsGoalContainer;
	private TextView dailyCarbsGoal;
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_carb_tracking_setup;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		easyCarbContainer = findViewById(R.id.easy_carb_container);
		easyCarbCheck = (ImageView) findViewById(R.id.easy_carb_check);
		
		numericCarbContainer = findViewById(R.id.numeric_carb_container);
		numericCarbCheck = (ImageView) findViewById(R.id.numeric_carb_check);
		
		carbsGoalContainer = (LinearLayout) findViewById(R.id.daily_carb_goal_container);
		
		boolean isNumericCarb = MTPreferenceUtil.getIsNumericCarb();
		
		// Exactly one check mark is visible, and the goal row is shown together with the numeric
		// check.
		if (isNumericCarb) {
			
			easyCarbCheck.setVisibility(View.GONE);
			numericCarbCheck.setVisibility(View.VISIBLE);
			
			carbsGoalContainer.setVisibility(View.VISIBLE);
			
		} else {
			
			easyCarbCheck.setVisibility(View.VISIBLE);
			numericCarbCheck.setVisibility(View.GONE);
			
			carbsGoalContainer.setVisibility(View.GONE);
		}
		
		// Looked up before displayCarbGoal needs it here, and before onResume calls that method
		// again.
		dailyCarbsGoal = (TextView) findViewById(R.id.numeric_carb_goal);
		
		displayCarbGoal();
		
		initInteraction();
	}
	
	private void initInteraction() {
		
		easyCarbContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MTPreferenceUtil.setIsNumericCarb(false);
				easyCarbCheck.setVisibility(View.VISIBLE);
				numericCarbCheck.setVisibility(View.GONE);
				carbsGoalContainer.setVisibility(View.GONE);
			}
		});
		
		numericCarbContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MTPreferenceUtil.setIsNumericCarb(true);
				easyCarbCheck.setVisibility(View.GONE);
				numericCarbCheck.setVisibility(View.VISIBLE);
				carbsGoalContainer.setVisibility(View.VISIBLE);
			}
		});
		
		// A goal changed in the setup screen is shown through onResume when the user returns.
		carbsGoalContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				SSNavigation.openCarbGoalSetup(getActivity());
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		displayCarbGoal();
	}
	
	/**
	 * Float.toString always includes a decimal point, so a goal of 45 shows as "45.0g".
	 */
	private void displayCarbGoal() {
		dailyCarbsGoal.setText(Float.toString(MTPreferenceUtil.getCarbGoalValue()) + "g");
	}
}
