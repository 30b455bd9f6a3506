package org.renbenex.medtracker.activity;

import android.os.Bundle;

import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.activity.fragment.MTListFragment;

/**
 * Shows the steps of getListOfFragments one after the other, each with its own title. A step's
 * finish() moves to the next one and back returns to the previous one; after the last step the
 * activity ends with a success result.
 */
public abstract class MTFragmentListActivity extends MTBaseActivity {

	private List<MTListFragment> mFragments;

	public abstract List<MTListFragment> getListOfFragments();

	@Override
	protected int getBaseLayout() {
		return R.layout.activity_fragment_container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragments = getListOfFragments();
		if (savedInstanceState == null && mFragments.size() > 0) {
			show(mFragments.get(0), false);
		}
	}

	private void show(MTListFragment fragment, boolean addToBackStack) {
		if (fragment.getTitle() != null) {
			fragment.setTitle(fragment.getTitle());
		}
		if (addToBackStack) {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
					.addToBackStack(null).commit();
		} else {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
	}

	@Override
	public void onFragmentFinished(MTFragment fragment) {
		int next = getSupportFragmentManager().getBackStackEntryCount() + 1;
		if (next < mFragments.size()) {
			show(mFragments.get(next), true);
		} else {
			finishWithSuccessResult();
		}
	}
}
