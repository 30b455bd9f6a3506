/*
 * Shows a prompt to fill in the user profile, with one button that opens profile setup through
 * SSNavigation.
 */
package org.renbenex.sugarsense.fragments;

import android.os.Bundle;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.view.brand.MTBrandButton;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;

@Instrumented
public class SSAskToCompleteProfileFragment extends MTFragment {

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_ask_to_complete_profile;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MTBrandButton mProfileButton =(MTBrandButton)findViewById(R.id.btn_go_to_profile);
        // The activity is cast to MTBaseActivity for SSNavigation, so hosting this fragment in any
        // other activity throws ClassCastException on click.
        mProfileButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                SSNavigation.openProfileSetup((MTBaseActivity)getActivity());
            }
        });
    }

}
