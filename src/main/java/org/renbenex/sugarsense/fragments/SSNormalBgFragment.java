/*
 * Shows how many blood-sugar readings in a chosen period fell within the user's target range. The
 * range name comes from the "SSHomeRange" argument and is mapped to a range enum and a day count.
 * The cached summary for that range is fetched from SSHomeDataCache. From it, three text views are
 * filled: the in-range count, the "of total" label, and a sentence giving days, percentage,
 * counts, target bounds and units.
 */
package org.renbenex.sugarsense.fragments;

import android.os.Bundle;
import android.widget.TextView;

import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.diabetes.MTDiabetesManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.model.SSHomeDataCache;
import org.renbenex.sugarsense.model.SSHomeDataItem;

public class SSNormalBgFragment extends MTFragment{

	SSHomeFragment.HOME_HISTORIC_RANGE mRange;
	private TextView normalEntriesTv;
	private TextView ofTotal;
	private TextView desc;
	/**
	 * Day count shown in the description; it is kept in step with mRange by the branches below.
	 */
	private int days;
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		 
			
			
			
			// Arguments must be present. A missing key or an unrecognized name reaches the final
			// else branch.
			String rangeStr = getArguments().getString("SSHomeRange");
			
			if (SSHomeFragment.HOME_HISTORIC_RANGE.SEVEN_DAYS.equalsName(rangeStr)) {
				mRange = SSHomeFragment.HOME_HISTORIC_RANGE.SEVEN_DAYS;
				days = 7 ;
			} else if (SSHomeFragment.HOME_HISTORIC_RANGE.TWO_WEEKS.equalsName(rangeStr)) {
				mRange = SSHomeFragment.HOME_HISTORIC_RANGE.TWO_WEEKS;
				days = 14;
			} else if (SSHomeFragment.HOME_HISTORIC_RANGE.ONE_MONTH.equalsName(rangeStr)) {
				mRange = SSHomeFragment.HOME_HISTORIC_RANGE.ONE_MONTH;
				days = 30;
			} else {
				// Fallback: anything not matching the first three ranges is treated as ninety
				// days.
				mRange = SSHomeFragment.HOME_HISTORIC_RANGE.NINETY_DAYS;
				days = 90;
			}
				
			normalEntriesTv = (TextView) findViewById(R.id.entries_in_range_tv);
			ofTotal = (TextView) findViewById(R.id.of_total);
			
			// The cached item is used without a null check, so the cache must already hold data
			// for mRange.
			SSHomeDataItem itemm = SSHomeDataCache.getInstance().getData(mRange);
			
			normalEntriesTv.setText(""+itemm.getNormalEntries());
			ofTotal.setText(MTValues.getString(R.string.GoalView_of_, (""+SSHomeDataCache.getReadingNumbers(itemm))));
			
			desc = (TextView) findViewById(R.id.in_range_tv);
			// The format arguments are positional, so their order must match the indices in the
			// format string. The percentage is normal entries times 100 over the reading count;
			// for example, 9 of 12 gives 900 / 12 = 75, shown as "75%". The target bounds are the
			// user's low and high thresholds, each formatted as a blood glucose value.
			desc.setText(
					String.format(MTValues.getString(R.string.Android_Category_2s_of_your_entries3s_were_within_your_target_blood_sugar_range_of_4s_5s_in_the_last_1s_days),
							""+days,
							(Math.round((itemm.getNormalEntries()*100)/SSHomeDataCache.getReadingNumbers(itemm))+"%"),
							(""+(itemm.getNormalEntries()+" of "+SSHomeDataCache.getReadingNumbers(itemm))),
							 
									MTViewUtil.getViewForValue(MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHypoThreadHold(), "Blood glucose").mValue
									+" - "
									+ MTViewUtil.getViewForValue(MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHyperThreadHold(), "Blood glucose").mValue,
							MTPreferenceUtil.getUnits("Blood glucose")
							));
			
			 
		}
		
		 
		@Override
		public int getLayoutResourceId() {
			// The layout must contain the three text view ids looked up above.
			return R.layout.fragment_normal_bg;
		}
	}
