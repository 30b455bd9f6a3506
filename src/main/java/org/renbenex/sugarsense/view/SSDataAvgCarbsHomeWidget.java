/*
 * Home widget that shows the average daily carbohydrates for a historic range, read from
 * SSHomeDataCache and rounded to whole grams, supplying its value, unit and description through
 * the SSDataAvgHomeWidget overrides.
 */
package org.renbenex.sugarsense.view;

import android.content.Context;
import android.util.AttributeSet;

import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.fragments.SSHomeFragment;
import org.renbenex.sugarsense.model.SSHomeDataCache;

public class SSDataAvgCarbsHomeWidget extends SSDataAvgHomeWidget {

    /**
     * Null until updateRange runs; getValue passes it to the cache unchanged.
     */
    public SSHomeFragment.HOME_HISTORIC_RANGE mRange;
    
    public SSDataAvgCarbsHomeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SSDataAvgCarbsHomeWidget(Context context) {
        super(context);
    }

    public void updateRange(SSHomeFragment.HOME_HISTORIC_RANGE range) {
       
        mRange = range;
        // The range is stored before updateUI runs, so the refresh reads the new range.
        updateUI();
    }

    @Override
    protected String getValue() {
        // Math.round gives a whole number, so an average of 142.6 shows as "143".
        return ""+ Math.round(SSHomeDataCache.getInstance().getData(mRange).getAvgCarbs());
    }

    @Override
    protected String getUnit() {
        return "g";
    }

    @Override
    protected String getDesc() {
        return MTValues.getString(R.string.Android_Category_Average_Daily_Carbs);
    }

}
