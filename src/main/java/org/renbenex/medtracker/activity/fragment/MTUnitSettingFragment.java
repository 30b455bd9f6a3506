/*
 * Shows two radio groups, one for blood sugar units and one for weight units. Each is preset from
 * MTPreferenceUtil and writes back to it on every change. The blood sugar unit is stored as the
 * localized unit string, and the weight unit as an MTUnits.Weight value.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.widget.RadioGroup;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * Lets the user pick the units values are entered and shown in: mg/dL or mmol/L for blood sugar,
 * lb or kg for weight. A pick is saved at once.
 */
public class MTUnitSettingFragment extends MTFragment {

	@Override
	public int getLayoutResourceId() {
		return R.layout.unit_setting;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final String mmolL = MTValues.getString(R.string.DataDef_Unit_mmolL);
		final String mgdL = MTValues.getString(R.string.DataDef_Unit_mgdL);

		RadioGroup bloodSugarUnits = (RadioGroup) findViewById(R.id.rg_blood_sugar_units);
		// Any stored value other than the mmol/L string (case ignored), null included, checks
		// mg/dL.
		bloodSugarUnits.check(mmolL.equalsIgnoreCase(MTPreferenceUtil.getBloodSugarUnits())
				? R.id.rb_blood_sugar_mmol : R.id.rb_blood_sugar_mg);
		// The listener is set after check(), so presetting the group does not write the
		// preference.
		bloodSugarUnits.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				MTPreferenceUtil.setBloodSugarUnits(checkedId == R.id.rb_blood_sugar_mmol ? mmolL : mgdL);
			}
		});

		RadioGroup weightUnits = (RadioGroup) findViewById(R.id.rg_weight_units);
		// Any weight unit other than KG, null included, checks lb.
		weightUnits.check(MTPreferenceUtil.getWeightUnits() == MTUnits.Weight.KG
				? R.id.rb_weight_kg : R.id.rb_weight_lb);
		weightUnits.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				MTPreferenceUtil.setWeightUnits(checkedId == R.id.rb_weight_kg ? MTUnits.Weight.KG : MTUnits.Weight.LB);
			}
		});
	}
}
