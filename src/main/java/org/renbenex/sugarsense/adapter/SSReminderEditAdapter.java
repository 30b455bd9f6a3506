/*
 * Lists reminder models as rows with a title, an on/off switch and a delete icon, followed by one
 * extra row for adding another reminder. Flipping a switch saves that model at once. Delete
 * removes the model from the notification list manager and from the shared list, then redraws. The
 * add row opens the add-reminder screen with the schedule type's name, unless the list already
 * holds 12 reminders.
 */
package org.renbenex.sugarsense.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.notification.MTBloodSugarNotificationModel;
import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTSwitch;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;

@Instrumented
public class SSReminderEditAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater;
	/**
	 * The constructor replaces this with the caller's list, so deletions here also change the
	 * caller's list.
	 */
	List<MTNotificationModel> mReminderData = new ArrayList<MTNotificationModel>();
	private MTBloodSugarNotificationModel.BgScheduleType scheduleType;

	public SSReminderEditAdapter(Activity activity,
			List<MTNotificationModel> notificationData, MTBloodSugarNotificationModel.BgScheduleType type) {
		context = activity;
		mReminderData = notificationData;
		scheduleType = type;
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	static class ViewHolder {
		TextView reminderTitle;
		MTSwitch switchView;
		ImageView deleteIcon;
	}

	public int getCount() {
		// One row more than the data, for the trailing add row.
		return mReminderData.size() + 1;
	}

	/**
	 * The add row has no model, so its position returns null.
	 */
	public Object getItem(int position) {
		if (position < mReminderData.size())
			return mReminderData.get(position);
		else
			return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View row;
		// Positions below the list size are reminder rows; the position equal to the size is the
		// add row.
		if (position < mReminderData.size()) {
			row = convertView;
			ViewHolder holder;
			// A recycled add row has no holder tag, so it can't be reused as a reminder row and a
			// fresh row is inflated.
			if (row == null || row instanceof SSAddAnotherView) {
				row = mInflater.inflate(R.layout.edit_reminder_item, parent,
						false);
				holder = new ViewHolder();
				holder.deleteIcon = (ImageView) row
						.findViewById(R.id.delete_icn);
				holder.reminderTitle = (TextView) row
						.findViewById(R.id.notification_type_title);
				holder.switchView = (MTSwitch) row
						.findViewById(R.id.switch_notification);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			final MTNotificationModel reminderItem = mReminderData.get(position);
			// The model is looked up by position when clicked; after removal, notifyDataSetChanged
			// rebinds the rows so each listener gets the new positions.
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					MTNotificationModel model = mReminderData.get(position);
					MTNotificationListManager.removeNotification(model);
					mReminderData.remove(model);
					notifyDataSetChanged();

				}
			});
			holder.reminderTitle.setText(reminderItem.getTitle());
			// Detach the recycled row's listener so setting the state doesn't save another item
			holder.switchView.setOnCheckedChangeListener(null);
			if (reminderItem.getNotificationRequired()) {
				holder.switchView.setChecked(true);
			} else {
				holder.switchView.setChecked(false);
			}

			holder.switchView
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							reminderItem.setNotificationRequired(isChecked);
							// Every toggle is saved at once; there is no separate save step.
							reminderItem.saveNotification();

						}
					});

		} else {
			// The add row is built new each time, and convertView is ignored.
			row = new SSAddAnotherView(context);

		}
		return row;
	}

	/**
	 * An inner class, not static, so its click handler can read mReminderData and scheduleType
	 * from the adapter.
	 */
	@Instrumented
	class SSAddAnotherView extends MTRelativeLayout {

		private Button addReminderBtn;

		public SSAddAnotherView(final Context context) {
			super(context);
			addReminderBtn = (Button) findViewById(R.id.btn_add_reminder);
			addReminderBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The limit is checked against the current list size at click time; only
					// exactly 12 shows the warning.
					if (mReminderData.size() == 12) {
						Toast.makeText(
								context,
								MTValues.getString(R.string.Android_Category_Oops_You_may_only_enter_a_maximum_of_12_times),
								Toast.LENGTH_SHORT).show();
					} else {
						// The cast works because this view is created with the adapter's Activity.
						SSNavigation.openAddAnotherBGReminder((Activity) context,
								scheduleType.name());
					}
				}
			});
		}

		public int getLayoutResourceId() {
			return R.layout.ss_notification_add_more;
		}

	}

}
