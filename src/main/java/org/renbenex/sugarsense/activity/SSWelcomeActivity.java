/*
 * Builds the sugarsense onboarding flow on top of the shared setup-list activity.
 * getSetupFragments creates the ordered steps: profile, then glucose range, then a step-counter
 * option only when the device supports a step counter and the motion-processor flag is on.
 * getAppUserPreferences supplies three preference keys to the base class. When the base class
 * calls appUserPreferencesLoaded, every fragment that registered a DataLoadedListener is told to
 * refresh. Finishing all fragments marks setup complete.
 */
package org.renbenex.sugarsense.activity;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.activity.MTSetupListActivity;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.activity.fragment.MTStepCounterOptionFragment;
import org.renbenex.medtracker.util.MTFeatureFlagsManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSensorUtil;
import org.renbenex.sugarsense.fragments.SSBloodGlucoseRangeSetupFragment;
import org.renbenex.sugarsense.fragments.SSProfileOnBoardingFragment;

public class SSWelcomeActivity extends MTSetupListActivity {

    private SSProfileOnBoardingFragment profileFragment;
    private SSBloodGlucoseRangeSetupFragment glucoseRangeSetupFragment;
    private MTStepCounterOptionFragment stepCounterOptionFragment;
    /**
     * Filled by registerDataLoadedListener and emptied in onDestroy, so the list holds no
     * references after the activity is gone.
     */
    private List<DataLoadedListener> dataLoadedListeners = new ArrayList<>();

    public interface DataLoadedListener {
        void refreshData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUserPrefs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        dataLoadedListeners.clear();
    }

    @Override
    public List<String> getAppUserPreferences() {
        List<String> pref = new ArrayList<>();

        pref.add("Diabetes Type");
        pref.add("Gender");
        pref.add("Date of birth");

        return pref;
    }

    @Override
    public void appUserPreferencesLoaded() {
        // Listeners run in registration order, and there is no duplicate check, so a listener
        // registered twice refreshes twice.
        for (DataLoadedListener listener : dataLoadedListeners) {
            listener.refreshData();
        }
    }

    @Override
    public void onFinishAllFragments() {
        MTPreferenceUtil.setSetupComplete();
    }

    @Override
    public List<MTSetupFragment> getSetupFragments() {
        // Each call builds new fragment instances and overwrites the three fields, so the fields
        // always point at the most recently returned list.
        List<MTSetupFragment> fragmentList = new ArrayList<>();
        profileFragment = new SSProfileOnBoardingFragment();
        glucoseRangeSetupFragment = new SSBloodGlucoseRangeSetupFragment();

        fragmentList.add(profileFragment);
        fragmentList.add(glucoseRangeSetupFragment);

        //offer option to user for using motion processor if step counter is supported
        if ((MTSensorUtil.isStepCounterSupported(getApplicationContext())) &&
                MTFeatureFlagsManager.getInstance().getFlagForMotionProcssor()) {
            stepCounterOptionFragment = new MTStepCounterOptionFragment();
            fragmentList.add(stepCounterOptionFragment);
        }

        return fragmentList;
    }

    public void registerDataLoadedListener(DataLoadedListener listener) {
        dataLoadedListeners.add(listener);
    }
}
