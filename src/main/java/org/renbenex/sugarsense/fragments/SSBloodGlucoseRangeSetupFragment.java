/*
 * Onboarding variant of the blood sugar range screen: it makes the model start in onboarding mode
 * and, for users matched by the MTValues check, stores mmol/L as the blood sugar unit.
 */
package org.renbenex.sugarsense.fragments;

import android.os.Bundle;

import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;

public class SSBloodGlucoseRangeSetupFragment extends SSBloodGlucoseRangeFragment {

	@Override
	protected boolean isOnBoarding() {
		return true;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after super.onActivityCreated, so the model already exists when the unit preference
		// is written.
		if(MTValues.isCurrentUserFromDynacare()){
			MTPreferenceUtil.setBloodSugarUnits(MTValues.getString(R.string.DataDef_Unit_mmolL));
		}

	}
}
