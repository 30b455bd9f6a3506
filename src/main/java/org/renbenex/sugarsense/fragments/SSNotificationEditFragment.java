/*
 * Shows the blood sugar reminders for editing, with a button that opens the blood glucose schedule
 * screen. Each onResume rebuilds the list from the notification manager and reads the latest
 * stored schedule to choose Daily, Weekly or Monthly. refreshUI then labels the change button and
 * installs a fresh adapter built with that type. A Save item sits in the activity header only
 * while the fragment is resumed, and tapping it just finishes the fragment.
 */
package org.renbenex.sugarsense.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTBloodGlucoseSchedule;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.notification.MTBloodSugarNotificationModel;
import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.brand.MTBrandButton;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.adapter.SSReminderEditAdapter;
import org.renbenex.sugarsense.navigation.SSNavigation;

@Instrumented
public class SSNotificationEditFragment extends MTFragment {

	private ListView reminderLv;
	private List<MTNotificationModel> reminderListItems;
	private SSReminderEditAdapter reminderEditAdapter;
	private TextView tvSave;
	private MTBloodGlucoseSchedule scheduleData;
	// Monthly until a stored schedule says otherwise, as for an unknown interval.
	private MTBloodSugarNotificationModel.BgScheduleType scheduleType = MTBloodSugarNotificationModel.BgScheduleType.Monthly;
	private Button btnChange;

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_reminder_edit;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		reminderLv = (ListView) findViewById(R.id.edit_reminder_list);
		// The list object is created once here and refilled in place by loadData, so each adapter
		// built from it sees the current reminders.
		reminderListItems = new ArrayList<>();

		tvSave = MTBaseActivity.getDecoratedTextView(getActivity());
		tvSave.setText(MTValues.getString(R.string.General_Save));
		tvSave.setTextColor(getResources().getColor(R.color.app_header_text));
		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Opens the schedule screen; a changed interval is read by loadData when this fragment
		// resumes again.
		btnChange = (MTBrandButton) findViewById(R.id.change_button);
		btnChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SSNavigation.openBloodGluoseSchedule(getActivity(), false);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		((MTBaseActivity) getActivity()).addActionItem(tvSave);
		// loadData must run before the notify call because refreshUI is what creates
		// reminderEditAdapter; on the first resume the field is still null until then.
		loadData();
		reminderEditAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		// Removes the Save item added in onResume so it does not stay in the activity header after
		// this fragment leaves.
		super.onPause();
		((MTBaseActivity) getActivity()).removeHeaderViewFromActivity(tvSave);
	}

	private void loadData() {
		// Cleared first so that repeated resumes do not append the same reminders again.
		reminderListItems.clear();

		List<MTNotificationModel> allReminders = MTNotificationListManager.getAllNotifications();

		if (allReminders != null) {
			for (MTNotificationModel model : allReminders) {
				// Only blood sugar reminders are kept and other notification kinds are dropped; a
				// null result from the manager leaves the list empty.
				if (model instanceof MTBloodSugarNotificationModel) {
					reminderListItems.add(model);
				}
			}
		}

		List<MTHealthData> datas = DBQuery.queryAll("Blood Glucose Schedule");
		// the most recent schedule entry is used
		MTHealthData data = datas.size() == 0 ? null : datas.get(datas.size() - 1);
		if (data != null) {
			try {
				scheduleData = new MTBloodGlucoseSchedule(data);
				// The interval is matched against the enum names ignoring case, so "weekly" gives
				// Weekly; any other string falls through to Monthly.
				String typeStr = scheduleData.getGlucoseScheduleInterval();
				if(typeStr.equalsIgnoreCase(MTBloodSugarNotificationModel.BgScheduleType.Daily.toString())) {
					scheduleType = MTBloodSugarNotificationModel.BgScheduleType.Daily;
				} else if(typeStr.equalsIgnoreCase(MTBloodSugarNotificationModel.BgScheduleType.Weekly.toString())) {
					scheduleType = MTBloodSugarNotificationModel.BgScheduleType.Weekly;
				} else scheduleType = MTBloodSugarNotificationModel.BgScheduleType.Monthly;
			} catch (JSONException e) {
				// If the stored schedule cannot be parsed, scheduleType keeps its previous value,
				// which is Monthly on the first load.
				e.printStackTrace();
			}
		}
		// Runs even when no schedule is stored, so the button text and the adapter are set up on
		// every load.
		refreshUI();
	}
	
	private void refreshUI(){
		// The button text names the two intervals that are not currently in effect.
		switch(scheduleType) {
			case Daily:
				btnChange.setText("Change to Weekly or Monthly");
				break;
			case Weekly:
				btnChange.setText("Change to Daily or Monthly");
				break;
			default:
				btnChange.setText("Change to Daily or Weekly");
				break;
		}
		// A new adapter is built on every load because the schedule type is passed in at
		// construction.
		reminderEditAdapter = new SSReminderEditAdapter(getActivity(), reminderListItems, scheduleType);
		reminderLv.setAdapter(reminderEditAdapter);
	}

}
