/*
 * Average-activity home widget that shows either mean daily steps or mean daily exercise minutes
 * for a chosen historic range. The mode is fixed at construction from the device-connected and
 * step-counter preferences. updateRange stores the range and redraws through the base updateUI,
 * which calls the three getters here; getValue reads SSHomeDataCache for that range. mRange stays
 * null until the first updateRange call, and getValue reads it.
 */
package org.renbenex.sugarsense.view;

import android.content.Context;
import android.util.AttributeSet;

import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.fragments.SSHomeFragment;
import org.renbenex.sugarsense.model.SSHomeDataCache;

public class SSDataAvgStepHomeWidget extends SSDataAvgHomeWidget {
    private SSStepExerciseDataHomeWidget.EXERCISETYPE mType;
    public SSHomeFragment.HOME_HISTORIC_RANGE mRange;
    public SSDataAvgStepHomeWidget(Context context) {
        super(context);
        init();
    }

    public SSDataAvgStepHomeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Same preference test as SSStepExerciseDataHomeWidget, so both home widgets agree on
        // showing steps or exercise.
        if (MTPreferenceUtil.getIsDeviceConnected() || MTPreferenceUtil.isStepCounterEnable()) {
            mType = SSStepExerciseDataHomeWidget.EXERCISETYPE.STEPS;
        } else {
            mType = SSStepExerciseDataHomeWidget.EXERCISETYPE.GENERIC;
        }
    }

    /**
     * Sole caller of updateUI here, so the range is always set before getValue reads the cache.
     */
    public void updateRange(SSHomeFragment.HOME_HISTORIC_RANGE range) {
        mRange = range;
        updateUI();
    }

    @Override
    protected String getValue() {
        String value = "";
        switch (mType) {
            case STEPS:
                // Steps use the "#" pattern, which shows no fraction digits.
                value = MTViewUtil.getDecimalFormatter("#").format(SSHomeDataCache.getInstance().getData(mRange).getAvgSteps());
                break;
            default:
                // Exercise minutes use "#.#", which shows at most one fraction digit and drops a
                // trailing zero, so 12.0 shows as "12".
                value = MTViewUtil.getDecimalFormatter("#.#").format(SSHomeDataCache.getInstance().getData(mRange).getAvgExercise());
                break;
        }
        return value;
    }

    @Override
    protected String getUnit() {
        String unit = "";
        switch (mType) {
            case STEPS:
                // Steps have no unit label; the description text says they are steps.
                unit = "";
                break;
            default:
                unit = MTValues.getString(R.string.Android_Category_min);
                break;
        }
        return unit;
    }

    @Override
    protected String getDesc() {
        String desc = "";
        switch (mType) {
            case STEPS:
                desc = MTValues.getString(R.string.Android_Category_Average_Daily_Steps);
                break;
            default:
                desc = MTValues.getString(R.string.Android_Category_Average_Daily_Exercise);
                break;
        }
        return desc;
    }


}
