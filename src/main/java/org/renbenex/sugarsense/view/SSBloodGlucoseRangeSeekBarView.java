/*
 * Vertical range seek bar for blood glucose whose labels show values in the user's display form.
 */
package org.renbenex.sugarsense.view;

import android.content.Context;
import android.util.AttributeSet;

import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTVerticalRangeSeekBarView;

public class SSBloodGlucoseRangeSeekBarView<T extends Number> extends MTVerticalRangeSeekBarView {

    public SSBloodGlucoseRangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SSBloodGlucoseRangeSeekBarView(Context context) {
        super(context);      
    }

    /**
     * Converts the raw integer through getViewForValue for "Blood glucose" and returns only the
     * formatted value, without its unit.
     */
    @Override
    public String getConvertedString(int value) {
        MTViewUtil.MTValueUnitView valueView =  MTViewUtil.getViewForValue(value, "Blood glucose");
        return valueView.mValue;
    }

}
