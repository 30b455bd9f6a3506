/*
 * Hosts an SSChartFragment, passing the chart type received in the launching intent under the
 * fragment's TYPE_KEY.
 */
package org.renbenex.sugarsense.activity;

import android.os.Bundle;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.sugarsense.fragments.SSChartFragment;

public class SSProgressActivity extends MTBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A missing extra yields -1, which is forwarded unchanged for the fragment to handle.
        int mTypeKey = getIntent().getIntExtra(SSChartFragment.TYPE_KEY, -1);

        Bundle bundle = new Bundle();
        bundle.putInt(SSChartFragment.TYPE_KEY, mTypeKey);

        SSChartFragment ssChartFragment = new SSChartFragment();
        ssChartFragment.setArguments(bundle);

        setFragment(ssChartFragment);
    }
}
