/*
 * Shows a switch that reflects the user's tip display preference from SSTipsManager and writes
 * every change back to it.
 */
package org.renbenex.sugarsense.fragments;

import android.os.Bundle;
import android.widget.CompoundButton;

import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.view.MTSwitch;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.tips.SSTipsManager;

public class SSTipSettingFragment extends MTFragment {

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_tip_setting;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The switch is set to the stored value before the listener is attached, so this initial
        // setChecked does not write the preference back.
        MTSwitch tipSwitch = (MTSwitch) findViewById(R.id.tip_switch);
        boolean value = SSTipsManager.getInstance().shouldDisplayTipBaseOnUserPreference();
        tipSwitch.setChecked(value);
        tipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is recorded with SETTINGS_SOURCE, marking the change as made from
                // this settings screen.
                SSTipsManager.getInstance().setShouldDisplayTipBaseOnUserPreference(isChecked,
                    SSTipsManager.DisplayTipsSource.SETTINGS_SOURCE);
            }
        });
    }
}
