/*
 * Shows the standard deviation of blood glucose for one home-screen range. The range comes from
 * the "SSHomeRange" argument and is matched against three range names; anything else falls back to
 * ninety days. The cached data for that range is then written into two text views: the deviation
 * alone, and a sentence that joins the deviation and the average, each followed by the user's
 * glucose unit.
 */
package org.renbenex.sugarsense.fragments;

import android.os.Bundle;
import android.widget.TextView;

import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.model.SSHomeDataCache;
import org.renbenex.sugarsense.model.SSHomeDataItem;

public class SSStandardDevBgFragment extends MTFragment {

	private TextView stdDevValue;
	private TextView stdDevDesc;
	SSHomeFragment.HOME_HISTORIC_RANGE mRange;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fragment needs an arguments bundle, because the getString call on it is unguarded.
		Bundle args = getArguments();
		String rangeStr = args.getString("SSHomeRange");
		if(SSHomeFragment.HOME_HISTORIC_RANGE.SEVEN_DAYS.equalsName(rangeStr)){
			mRange = SSHomeFragment.HOME_HISTORIC_RANGE.SEVEN_DAYS;
		} else if(SSHomeFragment.HOME_HISTORIC_RANGE.TWO_WEEKS.equalsName(rangeStr)){
			mRange = SSHomeFragment.HOME_HISTORIC_RANGE.TWO_WEEKS;
		} else if(SSHomeFragment.HOME_HISTORIC_RANGE.ONE_MONTH.equalsName(rangeStr)){
			mRange = SSHomeFragment.HOME_HISTORIC_RANGE.ONE_MONTH;
		} else {
			mRange = SSHomeFragment.HOME_HISTORIC_RANGE.NINETY_DAYS;
		}
		
		// dataItem is used without a null check, so the cache must already hold data for mRange.
		SSHomeDataItem dataItem = SSHomeDataCache.getInstance().getData(mRange);
	
		stdDevValue = (TextView) findViewById(R.id.std_dev_value);
		stdDevDesc = (TextView) findViewById(R.id.std_dev_desc);

		stdDevValue.setText(MTViewUtil.getViewForValue((float)dataItem.getDeviation(), "Blood glucose").mValue);
		// The format string takes two values: deviation plus unit, then average plus unit. Each
		// value is the mValue of getViewForValue, with the unit appended directly, so "25" and
		// "mg/dL" become "25mg/dL".
		String desc = String.format(MTValues.getString(R.string.Android_Category_The_measure_of_the_variability1s_of_each_readings_from_the_average_of_all_your_readings2s),
				MTViewUtil.getViewForValue((float)dataItem.getDeviation(), "Blood glucose").mValue+MTPreferenceUtil.getUnits("Blood glucose"), MTViewUtil.getViewForValue(dataItem.getAvgBg(), "Blood glucose").mValue+MTPreferenceUtil.getUnits("Blood glucose"));
		stdDevDesc.setText(desc);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.layout_st_dev;
	}
}
