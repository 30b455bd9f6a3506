/*
 * Debug screen with two buttons. One schedules a meal notification just after the current time of
 * day, and the other opens SSModalDebugFragment. The views are looked up in onActivityCreated
 * before the listeners are attached.
 */
package org.renbenex.sugarsense.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.view.brand.MTBrandButton;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.renbenex.sugarsense.notification.SSNotificationHelper;

@Instrumented
public class SSDebugFragment extends MTFragment {
	
	MTBrandButton carbReminderButton;
	MTBrandButton modalButton;
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.layout_ss_debug;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		carbReminderButton = (MTBrandButton) findViewById(R.id.btn_debug_carbs_reminder);
		modalButton = (MTBrandButton) findViewById(R.id.btn_modal_popups);
		initInteraction();
	}
	
	private void initInteraction() {
		initCarbReminderInteraction();
		initModalAction();
	}
	
	private void initCarbReminderInteraction() {
		carbReminderButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "Carb reminder triggered!", Toast.LENGTH_SHORT).show();
				// The notification time is the current MTDateUtil time-of-day value plus 1000, in
				// that method's units, so the reminder is scheduled just ahead of now.
				SSNotificationHelper.createMealNotification(MTDateUtil.getTimeOfDay() + 1000L);
			}
		});
	}
	
	private void initModalAction() {
		modalButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Opened through SSNavigation with the tag "Modal" and false as the last argument.
				SSNavigation.navigateToFragment(getActivity(), new SSModalDebugFragment(), "Modal", false);
			}
		});
	}
}
