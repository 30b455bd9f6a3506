/*
 * Notification list screen that supplies its own adapter and adds an Edit item to the header,
 * which opens the blood sugar reminder editor. On resume it turns on the action bar's home and up
 * display and shows Edit only when at least one blood sugar reminder exists. On pause it turns
 * that display off again and removes Edit.
 */
package org.renbenex.sugarsense.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTNotificationFragment;
import org.renbenex.medtracker.adapter.MTNotificationListViewAdapter;
import org.renbenex.medtracker.notification.MTBloodSugarNotificationModel;
import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.adapter.SSNotificationAdapter;
import org.renbenex.sugarsense.navigation.SSNavigation;

@Instrumented
public class SSNotificationFragment extends MTNotificationFragment {

	private SSNotificationAdapter adapter;
	private TextView tvEdit;

	@Override
	protected MTNotificationListViewAdapter getNotificationAdapter() {
		// Created on the first request and reused afterwards, so later calls and onResume act on
		// the same instance.
		if (adapter == null) {
			adapter = new SSNotificationAdapter(getActivity(), -1);
		}
		return adapter;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tvEdit = MTBaseActivity.getDecoratedTextView(getActivity());
		tvEdit.setText("Edit");
		tvEdit.setTextColor(getResources().getColor(R.color.app_header_text));
		tvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SSNavigation.openBGNotificationEdit((MTBaseActivity) getActivity());
			}
		});
	}

	@Override
	public void onResume() {
		// The action bar comes from the app's current activity; home and up are shown only while
		// this fragment is resumed and are switched off again in onPause.
		ActionBar actionbar = MTApp.getCurrentActivity().getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);
		super.onResume();
		List<MTNotificationModel> allReminders = MTNotificationListManager.getAllNotifications();
		// Counts only reminders of the blood sugar type; a null list counts as zero.
		int bgReminderCount = 0;
		if (allReminders != null) {
			for (MTNotificationModel model : allReminders) {
				if (model instanceof MTBloodSugarNotificationModel) {
					bgReminderCount++;
				}
			}
		}
		// the edit action is only offered when blood sugar reminders exist
		if (bgReminderCount > 0) {
			((MTBaseActivity) getActivity()).addActionItem(tvEdit);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		ActionBar actionbar = MTApp.getCurrentActivity().getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		// Edit is removed here whether or not onResume added it.
		super.onPause();
		((MTBaseActivity) getActivity()).removeHeaderViewFromActivity(tvEdit);
	}
}
