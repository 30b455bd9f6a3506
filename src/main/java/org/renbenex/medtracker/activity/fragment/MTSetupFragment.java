package org.renbenex.medtracker.activity.fragment;

/**
 * A page of a setup flow (MTSetupListActivity). finish() moves the flow on to the next page.
 */
public class MTSetupFragment extends MTFragment {
}
