/*
 * Presenter for the blood glucose target range screen. It reads the user's range from
 * MTDiabetesManager, keeps the derived labels and levels in an inner state object, and passes that
 * object to the view through updateUI after each change. The constructor wires the seek bar, fills
 * the state and renders, in that order. onResume marks loading, refreshes the range from local and
 * remote storage, and rebuilds the state in the callback. Seek bar drags and resets change only
 * the in-memory levels; saveData writes them to MTDiabetesManager when finish is clicked and,
 * outside onboarding, on pause.
 */
package org.renbenex.sugarsense.fragments.viewmodel;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.diabetes.MTDiabetesManager;
import org.renbenex.medtracker.diabetes.MTDiabetesRange;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTVerticalRangeSeekBarView;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.model.SSHomeDataCache;
import org.renbenex.sugarsense.view.SSBloodGlucoseRangeSeekBarView;

public class SSBloodGlucoseRangeFragmentModel implements MTVerticalRangeSeekBarView.OnRangeSeekBarChangeListener<Integer> {

    /**
     * The state object given to the view on every updateView call; this presenter writes its
     * private fields directly.
     */
    protected SSBloodGlucoseRangeFragmentViewModel mModel;
    protected SSBloodGlucoseRangeFragmentView mView;

    /**
     * Onboarding shows the finish button, makes finish call finish() instead of backPressed(), and
     * turns off saving on pause.
     */
    protected boolean mIsOnBoarding;

    /**
     * State read by the view through getters; the outer class sets the fields, since they are
     * private and have no setters.
     */
    public class SSBloodGlucoseRangeFragmentViewModel {
        private String mHyperText;
        private String mTargetText;
        private String mHypoText;

        private int mHypoLevel;
        private int mHyperLevel;

        private boolean mResetVisibility = false;
        private boolean mFinishBtnVisibility = false;

        /**
         * True when the levels were set by code (initModel, didClickReset), false when they came
         * from the seek bar itself; updateUI reads it through getBloodGlucoseRangeNeedsUpdate.
         */
        private boolean mBloodGlucoseRangeNeedsUpdate = false;
        /**
         * True from the start of onResume until the MTDiabetesManager refresh callback runs.
         */
        private boolean mLoading = false;

        public String getHyperText() {
            return mHyperText;
        }

        public String getTargetText() {
            return mTargetText;
        }

        public String getHypoText() {
            return mHypoText;
        }

        public boolean getResetBtnVisibility() {
            return mResetVisibility;
        }

        public boolean getFinishBtnVisibility() {
            return mFinishBtnVisibility;
        }

        public boolean getBloodGlucoseRangeNeedsUpdate() {
            return mBloodGlucoseRangeNeedsUpdate;
        }

        public int getHypoLevel() {
            return mHypoLevel;
        }

        public int getHyperLevel() {
            return mHyperLevel;
        }

        public boolean getIsLoading() {
            return mLoading;
        }
    }

    public interface SSBloodGlucoseRangeFragmentView {
        SSBloodGlucoseRangeSeekBarView<Integer> getBloodGlucoseRangeSeekBar();

        void backPressed();

        void finish();

        void updateUI(SSBloodGlucoseRangeFragmentViewModel model);

        void displayInfoPopUp();
    }

    /**
     * mView must be assigned before initSeekBar, which asks the view for its seek bar. initModel
     * must run before updateView so that the first render has text and levels.
     */
    public SSBloodGlucoseRangeFragmentModel(boolean isOnBoarding, SSBloodGlucoseRangeFragmentView view) {
        mIsOnBoarding = isOnBoarding;
        mModel = new SSBloodGlucoseRangeFragmentViewModel();
        mView = view;
        initSeekBar();
        initModel();
        updateView();
    }

    public void onResume(){
        // initialize BG range
        mModel.mLoading = true;
        updateView();
        // When the callback runs, initModel recomputes text and levels from the refreshed user
        // range and clears loading before the view is updated.
        MTDiabetesManager.getInstance().initValueFromLocalAndRemote(new MHCallback() {
            @Override
            public void done() {
                mModel.mLoading = false;
                initModel();
                updateView();
            }
        });
    }

    public void onPause() {
        // During onboarding, values are saved only through didClickFinish.
        if (!mIsOnBoarding) {
            saveData();
        }
    }

    @Override
    public void onRangeSeekBarValuesChanged(MTVerticalRangeSeekBarView<?> bar, Integer newMin, Integer newMax) {
        MTDebug.log("User selected new range values: MIN=" + newMin + ", MAX=" + newMax);
        // The change came from the bar, so the flag is cleared before the model is rebuilt.
        mModel.mBloodGlucoseRangeNeedsUpdate = false;
        updateModel_HyperHypo(newMax, newMin);
        // Google analytics
        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new GoogleAnalyticsEvent("EditTargetRange", "editedFrom", mIsOnBoarding ? "viaOnboard" : "viaSettings"));
        eventData.add(new GoogleAnalyticsEvent("EditTargetRange", "diabetesType", MTDiabetesManager.getInstance().getDiabletesType()));
        eventData.add(new GoogleAnalyticsEvent("EditTargetRange", "newLowValue", Integer.toString(newMax)));
        eventData.add(new GoogleAnalyticsEvent("EditTargetRange", "newHighValue", Integer.toString(newMin)));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SS_BG_RANGE, eventData);

        // Any user edit shows the reset button, even if the new values equal the defaults.
        mModel.mResetVisibility = true;
        updateView();
    }

    public void didClickFinish() {
        saveData();

        if (mIsOnBoarding) {
            mView.finish();
        }else {
            mView.backPressed();
        }
    }

    public void didClickInfo() {
        mView.displayInfoPopUp();
    }

    // Saving

    protected void saveData() {
        int hypoLevel = mModel.mHypoLevel;
        int hyperLevel = mModel.mHyperLevel;

        // The thresholds are written first, then SSHomeDataCache is refreshed so that its cache is
        // rebuilt after the new thresholds are stored.
        MTDiabetesManager.getInstance().setCustomHyperThreadholdValue(hyperLevel);
        MTDiabetesManager.getInstance().setCustomHypoThreadholdValue(hypoLevel);
        SSHomeDataCache.getInstance().updateCache();
    }

    // Resetting value

    public void didClickReset() {
        // Only the default hyper and hypo thresholds are used; nothing is saved until saveData
        // runs.
        MTDiabetesRange mDefaultRange = MTDiabetesManager.getInstance().getDefaultBloodGlucoseRange();
        int hyperLevel = mDefaultRange.getHyperThreadHold();
        int hypoLevel = mDefaultRange.getHypoThreadHold();

        // The levels now come from code rather than from the bar, so the flag is set; reset is
        // then hidden because the values are the defaults.
        mModel.mBloodGlucoseRangeNeedsUpdate = true;
        updateModel_HyperHypo(hypoLevel, hyperLevel);
        mModel.mResetVisibility = false;
        updateView();
    }

    // Model initialization

    protected void initModel() {
        // The finish button shows only in onboarding. Reset shows only when isThisRangeDefault
        // says the stored range is not the default.
        mModel.mFinishBtnVisibility = mIsOnBoarding;
        MTDiabetesRange range = MTDiabetesManager.getInstance().getUserBloodGlucoseRange();
        boolean isCurrentSettingDefault = MTDiabetesManager.getInstance().isThisRangeDefault(range);
        int rangeMin = range.getMinLevel();
        int rangeMax = range.getMaxLevel();
        int hypoLevel = range.getHypoThreadHold();
        int hyperLevel = range.getHyperThreadHold();

        mModel.mBloodGlucoseRangeNeedsUpdate = true;
        updateModel_HyperHypo(hypoLevel, hyperLevel);
        mModel.mResetVisibility = !isCurrentSettingDefault;
    }

    protected void initSeekBar() {
        // Registers this presenter for seek bar changes, then sets the bar's data from the user
        // range's max and min levels, max first.
        SSBloodGlucoseRangeSeekBarView<Integer> mBloodRangeSeekBar = mView.getBloodGlucoseRangeSeekBar();
        mBloodRangeSeekBar.setOnRangeSeekBarChangeListener(this);

        MTDiabetesRange range = MTDiabetesManager.getInstance().getUserBloodGlucoseRange();
        int targetLow = range.getMinLevel();
        int targetHigh = range.getMaxLevel();

        mBloodRangeSeekBar.setData(targetHigh, targetLow, 20);

        // With notify-while-dragging on, onRangeSeekBarValuesChanged fires during the drag as well
        // as at its end, so the labels update live.
        mBloodRangeSeekBar.setNotifyWhileDragging(true);
    }

    // Update model

    protected void updateModel_HyperHypo(int hypo, int hyper) {
        // Example: if getViewForValue yields "70" and "180" and the units string is u, the target
        // text becomes "70u - 180u", the hyper text is the Above string plus " 180u", and the hypo
        // text is the Below string plus " 70u".
        String lowBSText = MTViewUtil.getViewForValue(hypo, "Blood glucose").mValue;
        String highBSText = MTViewUtil.getViewForValue(hyper, "Blood glucose").mValue;

        String units =  MTPreferenceUtil.getBloodSugarUnits();

        String high = highBSText + units;
        String low = lowBSText + units;

        mModel.mHyperText = MTValues.getString(R.string.Android_Category_Above) + " " + high;
        mModel.mTargetText = low + " - " + high;
        mModel.mHypoText = MTValues.getString(R.string.Android_Category_Below) + " " + low;
        // Save the value for persistence
        mModel.mHyperLevel = hyper;
        mModel.mHypoLevel = hypo;

    }

    // Update View

    protected void updateView() {
        mView.updateUI(mModel);
    }

}
