package org.renbenex.medtracker.activity.fragment;

/**
 * A step of an MTFragmentListActivity. finish() moves the activity on to the next step.
 */
public class MTListFragment extends MTFragment {

	/**
	 * The title the activity shows while this step is on screen; null keeps the current one.
	 */
	public String getTitle() {
		return null;
	}
}
