/*
 * Shows the reminders list from fragment_notification. Once the host activity is created, the list
 * gets the adapter the subclass returns, and that adapter supplies the sections and rows.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.widget.ListView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.adapter.MTNotificationListViewAdapter;

/**
 * Reminders screen: one list whose sections and rows come from the subclass's adapter.
 */
public abstract class MTNotificationFragment extends MTFragment {

	/**
	 * Called from onActivityCreated, after the list view has been inflated.
	 */
	protected abstract MTNotificationListViewAdapter getNotificationAdapter();

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_notification;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView listView = (ListView) findViewById(R.id.notification_list);
		listView.setAdapter(getNotificationAdapter());
	}
}
