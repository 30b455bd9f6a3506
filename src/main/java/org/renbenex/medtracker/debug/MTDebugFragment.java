/*
 * Top-level debug menu that lists sections from an MTDebugManager through DebugAdapter and runs a
 * section's debug action, with the hosting activity, when its row is tapped. setManager must be
 * called before onActivityCreated, because the adapter is built from mManager at that point.
 */
package org.renbenex.medtracker.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.newrelic.agent.android.instrumentation.AdapterViewInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.adapter.DebugAdapter;

@Instrumented
public class MTDebugFragment extends MTFragment {

	ListView debugLv;
	/**
	 * Set through setManager and read only once, when the adapter is created.
	 */
	MTDebugManager mManager;

	public void setManager(MTDebugManager manager) {
		mManager = manager;
	}

	@Override
	public int getLayoutResourceId() {

		return R.layout.debug;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		debugLv = (ListView) findViewById(R.id.debug_sections);

		DebugAdapter adapter = new DebugAdapter(getActivity(), mManager);
		debugLv.setAdapter(adapter);

		AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// The cast relies on DebugAdapter returning MTDebugSection objects from
				// getItemAtPosition.
				MTDebugManager.MTDebugSection listItem = (MTDebugManager.MTDebugSection) debugLv
						.getItemAtPosition(position);
				listItem.getDebugAction().onClick(getActivity());
			}
		};

		AdapterViewInstrumentation.setOnItemClickListener(debugLv,
				mMessageClickedHandler);
	}

}
