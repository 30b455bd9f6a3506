/*
 * Shows one reminder as a row with a title, an optional time and an on/off switch, and keeps its
 * notification model in step with the user. setData binds the model and installs the switch
 * handler, which files an analytics event, saves the model's new enabled state and then makes the
 * row clickable or not. While enabled, tapping the row opens a popup to change title and time,
 * whose callback writes both into the model and the labels and saves. A static helper builds the
 * confirm dialog for deleting a reminder.
 */
package org.renbenex.medtracker.view.notification;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.mixpanel.NotificationStatusEvent;
import org.renbenex.medtracker.notification.MTNotificationDeletionListener;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.notification.MTNotificationTypeTimeChangeListener;
import org.renbenex.medtracker.notification.MTNotificationUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTSwitch;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTNotificationTypeView extends MTRelativeLayout {

	public TextView title, time;
	public MTSwitch notificationSwitch;
	Context mContext;
	MTNotificationModel notificationModel;
	String reminderHeaderTitle;
	public RelativeLayout notificationContainer;

	/**
	 * needTime decides whether the time label starts visible; the one-argument constructor shows
	 * it.
	 */
	public MTNotificationTypeView(Context context, boolean needTime) {
		super(context);
		mContext = context;
		setUpResources(needTime);
	}

	public MTNotificationTypeView(Context context) {
		super(context);
		mContext = context;
		setUpResources(true);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.notification_type;
	}

	private String formateTime() {

		// The model keeps time of day in milliseconds; dividing by 1000 gives seconds, so 30600000
		// becomes 30600, which is 8 h 30 min.
		String timeInStr = MTDateUtil
				.convertHourAndMinuteByTimeOfDayInSecondToString(notificationModel
						.getNotificationTime()/1000);
		return timeInStr;
	}

	private void setUpResources(boolean needTime) {
		notificationContainer = (RelativeLayout) findViewById(R.id.notification_type_container);
		title = (TextView) findViewById(R.id.notification_type_title);
		time = (TextView) findViewById(R.id.notification_type_time);
		if (!needTime) {
			time.setVisibility(View.GONE);
		} else
			time.setVisibility(View.VISIBLE);
		notificationSwitch = (MTSwitch) findViewById(R.id.switch_notification);
	}

	public void setData(MTNotificationModel notificationObj, String reminderHeaderTitle) {
		this.reminderHeaderTitle = reminderHeaderTitle;
		this.notificationModel = notificationObj;
		// The switch state is set before this call's listener is installed, so on a fresh view it
		// saves nothing and files no event.
		if (notificationModel.getNotificationRequired()) {
			this.notificationSwitch.setChecked(true);
		} else {
			this.notificationSwitch.setChecked(false);
		}
		title.setText(notificationModel.getTitle());
		time.setText(formateTime());

		updateNotificationListenerAndTextColor();
		notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Order matters: the event is filed, the model updated and saved, and only then is
				// the row's click handler refreshed, since that reads the model's required flag.
				fileMixpanelEvent(reminderHeaderTitle, isChecked);
				notificationModel.setNotificationRequired(isChecked);
				notificationModel.saveNotification();
				updateNotificationListenerAndTextColor();
			}
		});
	}

	public void setData(MTNotificationModel notificationObj,
			String reminderHeaderTitle, boolean needTime) {
		setData(notificationObj, reminderHeaderTitle);
		// This only hides the time; passing true never makes a hidden time label visible again.
		if (!needTime) {
			time.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by all instances and filled lazily on first use under the mutex, so concurrent first
	 * calls do not both fill it.
	 */
	protected static final Map<String, String> mTitle_MixPanelEventName_Mapping = new HashMap<String, String>();
	protected static final Object mutex = new Object();

	// Mixpanel GA
	protected static Map<String, String> getMixPanelEventMapping() {
		synchronized (mutex) {
			// Localized keys are resolved when the map is first filled and kept from then on; the
			// blood sugar key is a fixed literal.
			if (mTitle_MixPanelEventName_Mapping.isEmpty()) {
				mTitle_MixPanelEventName_Mapping.put(
						MTValues.getString(R.string.Android_Category_A1C_Reminder),
						"A1cEstimate");
				mTitle_MixPanelEventName_Mapping.put(
						MTValues.getString(R.string.Reminder_Carb_Reminders),
						"Carb");
				mTitle_MixPanelEventName_Mapping.put("Blood Sugar",
						"BloodGlucose"); // Not need to be localized.
			}
		}
		return mTitle_MixPanelEventName_Mapping;
	}

	// Mixpanel GA
	private void fileMixpanelEvent(String title, boolean isChecked) {
		// The lookup key is the reminder header title, not the model's own title; titles with no
		// mapping give null and no event is sent.
		String mixpanel_event_name = getMixPanelEventMapping().get(title);
		if (!TextUtils.isEmpty(mixpanel_event_name)) {
			List<Object> eventData = new ArrayList<Object>();
			eventData.add(new NotificationStatusEvent(mixpanel_event_name,
					isChecked));
			MTInternalEventManager.getInstance().sendInternalEvent(
					MTInternalEventManager.EVENT_NAME.NOTIFICATION_STATUS,
					eventData);
		}
	}

	private void updateNotificationListenerAndTextColor() {
		// Only enabled reminders can be edited by tapping; disabling clears the listener so taps
		// do nothing.
		if (notificationModel.getNotificationRequired()) {

			// set listener to all the content
			notificationContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    Dialog changeDialog = MTNotificationUtil.getNotificationTypeAndTimeChangePopUp(mContext, notificationModel, reminderHeaderTitle, new MTNotificationTypeTimeChangeListener() {
                        @Override
                        public void onDataChanged(String title, String time) {
                            notificationModel.setTitle(title);
                            MTNotificationTypeView.this.title.setText(title);
                            //convert the time String to milliseconds
                            long milliSeconds= 1000 * MTDateUtil.convertHourAndMinuteStringToSecondLong(time);
                            notificationModel.setNotificationTime(milliSeconds);
                             MTNotificationTypeView.this.time.setText(time);
                            // Saved once, after both title and time are set on the model.
                            notificationModel.saveNotification();
                        }
                    });
                    changeDialog.show();
				}
			});
		} else {
			// set listener null to all the content
			notificationContainer.setOnClickListener(null);
		}
	}


	/**
	 * Only builds the dialog; the caller must show it. Yes calls onDeleteConfirmed, while Cancel
	 * has no handler and just closes the dialog.
	 */
	public static AlertDialog getNotificationDeletionDialog(Context context, final MTNotificationDeletionListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.Reminder_Delete_Reminder);
		builder.setMessage(R.string.Android_Category_Would_you_like_to_delete_reminder);
		builder.setPositiveButton(R.string.General_Yes, new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
                                listener.onDeleteConfirmed();
			                }
			            }
		);
		builder.setNegativeButton(R.string.General_Cancel, null);

        return builder.create();
	}
}
