/*
 * Shows how many blood sugar entries fell above and below the user's target range over one
 * home-screen period. The period name comes from the "SSHomeRange" argument and the counts from
 * the cached SSHomeDataItem for that period. Each count fills both a number view and a localized
 * sentence.
 */
package org.renbenex.sugarsense.fragments;

import android.os.Bundle;
import android.widget.TextView;

import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.model.SSHomeDataCache;
import org.renbenex.sugarsense.model.SSHomeDataItem;

public class SSAbnormalBgFragment extends MTFragment {
    
    SSHomeFragment.HOME_HISTORIC_RANGE mRange;
    private TextView highValueTv;
    private TextView lowValueTv;
    private TextView highDesc;
    private TextView lowDesc;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);        
        // This needs arguments to have been set on the fragment, though the key itself may be
        // absent.
        String rangeStr = getArguments().getString("SSHomeRange");
       
        // Any name matching none of the first three periods, including a missing one, falls
        // through to NINETY_DAYS.
        if(SSHomeFragment.HOME_HISTORIC_RANGE.SEVEN_DAYS.equalsName(rangeStr)){
            mRange = SSHomeFragment.HOME_HISTORIC_RANGE.SEVEN_DAYS;
        }else if(SSHomeFragment.HOME_HISTORIC_RANGE.TWO_WEEKS.equalsName(rangeStr)){
            mRange = SSHomeFragment.HOME_HISTORIC_RANGE.TWO_WEEKS;
        }else if(SSHomeFragment.HOME_HISTORIC_RANGE.ONE_MONTH.equalsName(rangeStr)){
            mRange = SSHomeFragment.HOME_HISTORIC_RANGE.ONE_MONTH;
        }else{
            mRange =SSHomeFragment.HOME_HISTORIC_RANGE.NINETY_DAYS;
        }
        highValueTv = (TextView)findViewById(R.id.entries_above_tv);
        highDesc = (TextView)findViewById(R.id.entries_above_desc_tv);
        lowValueTv = (TextView)findViewById(R.id.entries_below_tv);
        lowDesc = (TextView)findViewById(R.id.entries_below_desc_tv);
        
        SSHomeDataItem dataItem = SSHomeDataCache.getInstance().getData(mRange);
        
        // Appending "" turns the count into text, so a count of 3 shows as "3".
        highValueTv.setText(dataItem.getHyperEntries()+"");
        lowValueTv.setText(dataItem.getHypoEntries()+"");
        
        // The same count is put into the localized sentence template through String.format.
        highDesc.setText(String.format(MTValues.getString(R.string.Android_Category_1s_of_your_blood_sugar_entries_were_above_your_target_range),dataItem.getHyperEntries()));
        lowDesc.setText(String.format(MTValues.getString(R.string.Android_Category_1s_of_your_blood_sugar_entries_were_below_your_target_range),dataItem.getHypoEntries()));
       
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_abnormal_bg;
    }

}
