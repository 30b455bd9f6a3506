/*
 * Binds one notification model to a reminder row: the switch shows whether the reminder is
 * required, and the row shows the title and the formatted time. setData must run first, because
 * every other method reads notificationModel and reminderHeaderTitle, which only it assigns.
 * Flipping the switch sends an analytics event for known section titles, saves the new flag and
 * rewires the row click. While the reminder is on, tapping the row opens a popup whose edits to
 * title and time are written into the model and the view, then saved. The title-to-event map is
 * static, shared by all instances and filled lazily under a lock.
 */
package org.renbenex.medtracker.activity.data.viewmodel;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.mixpanel.NotificationStatusEvent;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.notification.MTNotificationTypeTimeChangeListener;
import org.renbenex.medtracker.notification.MTNotificationUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.notification.MTNotificationTypeView;

@Instrumented
public class MTNotificationTypeViewModel {
	/**
	 * Maps a section header title to an analytics event name; two keys come from string resources
	 * and one is a fixed literal, so that entry matches only that exact text.
	 */
	protected static final Map<String,String> mTitle_MixPanelEventName_Mapping = new HashMap<String,String>();
	protected static final Object mutex = new Object();
	
	protected MTNotificationTypeView mView;
	protected MTNotificationModel notificationModel;
	private Context mContext;
	private String reminderHeaderTitle;
	
	public MTNotificationTypeViewModel(MTNotificationTypeView view, Context context){
		mView = view;
		mContext = context;
	}
	
	/**
	 * Stored time is in milliseconds and the formatter takes seconds of the day; for example
	 * 30600000 ms becomes 30600 s, which is 8 hours 30 minutes.
	 */
	public String formateTime(){
		String timeInStr = MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(notificationModel.getNotificationTime()/1000);
		return timeInStr;
	}
	
	/**
	 * The switch state is set before this call's listener is attached, so the initial value does
	 * not save or send analytics through it.
	 */
	public void setData(MTNotificationModel notificationObj, String reminderHeaderTitle){
		this.reminderHeaderTitle = reminderHeaderTitle;
		notificationModel = notificationObj;
		if(notificationModel.getNotificationRequired()){
        	mView.notificationSwitch.setChecked(true);
        }else{
        	mView.notificationSwitch.setChecked(false);
        }
		mView.title.setText(notificationModel.getTitle());
		mView.time.setText(formateTime());
        updateNotificationListenerAndTextColor();
        mView.notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The event is sent with the new state before the model flag is updated and saved.
                fileMixpanelEvent(reminderHeaderTitle,isChecked);
				notificationModel.setNotificationRequired(isChecked);
				notificationModel.saveNotification();
				// Re-run so the row is tappable only while the reminder is on.
				updateNotificationListenerAndTextColor();
			}
		});
	}
	/**
	 * When needTime is false the time view is set to GONE; nothing here makes it visible again.
	 */
	public void setData(MTNotificationModel notificationObj, String reminderHeaderTitle,boolean needTime){
		setData(notificationObj,reminderHeaderTitle);
		if(!needTime){
			mView.time.setVisibility(View.GONE);
		}
	}

	/**
	 * Filled only while the map is empty, under mutex, so concurrent first calls insert the
	 * entries once.
	 */
	protected static Map<String,String> getMixPanelEventMapping() {
		synchronized (mutex) {
			if (mTitle_MixPanelEventName_Mapping.isEmpty()) {
				mTitle_MixPanelEventName_Mapping.put(MTValues.getString(R.string.Android_Category_A1C_Reminder), "A1cEstimate");
				mTitle_MixPanelEventName_Mapping.put(MTValues.getString(R.string.Reminder_Carb_Reminders), "Carb");
				mTitle_MixPanelEventName_Mapping.put("Blood Sugar","BloodGlucose");
			}
		}
		return mTitle_MixPanelEventName_Mapping;
	}

    private void fileMixpanelEvent(String title,boolean isChecked){
        // A title not in the map gives null, which TextUtils.isEmpty treats as empty, so no event
        // is sent.
        final String mixpanel_event_name = getMixPanelEventMapping().get(title);
        if(!TextUtils.isEmpty(mixpanel_event_name)){
            List<Object> eventData = new ArrayList();
            eventData.add(new NotificationStatusEvent(mixpanel_event_name,isChecked));
            MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.NOTIFICATION_STATUS,eventData);
        }
    }

	/**
	 * When the reminder is on, a click opens the change popup; when it is off, the click listener
	 * is cleared with null.
	 */
	private void updateNotificationListenerAndTextColor() {
		if (notificationModel.getNotificationRequired()) {
			RelativeLayout notificationContainer = mView.notificationContainer;
			View.OnClickListener o = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Dialog changeDialog = MTNotificationUtil.getNotificationTypeAndTimeChangePopUp(mContext, notificationModel, reminderHeaderTitle,
							new MTNotificationTypeTimeChangeListener() {
								@Override
								public void onDataChanged(final String changedTitle, String changedTime) {
									notificationModel.setTitle(changedTitle);
									mView.title.setText(changedTitle);

									// Parsed seconds are multiplied by 1000 to match the
									// millisecond unit that formateTime divides back out, e.g.
									// 30600 s is stored as 30600000.
									long millSeconds = MTDateUtil.convertHourAndMinuteStringToSecondLong(changedTime)*1000;
									notificationModel.setNotificationTime(millSeconds);
									mView.time.setText(changedTime);
									// Saved once, after both title and time are updated.
									notificationModel.saveNotification();
								}
							});
					changeDialog.show();
				}
			};
			ViewInstrumentation.setOnClickListener(notificationContainer, o);
		} else {
			RelativeLayout notificationContainer = mView.notificationContainer;
			ViewInstrumentation.setOnClickListener(notificationContainer, null);
		}
	}
}
