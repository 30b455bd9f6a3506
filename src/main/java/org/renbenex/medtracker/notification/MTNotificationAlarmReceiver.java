package org.renbenex.medtracker.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.renbenex.medtracker.R;

/**
 * Turns a fired reminder alarm into the reminder's notification and arms its next occurrence.
 * After a reboot, when every alarm is lost, it re-arms all saved reminders.
 */
public class MTNotificationAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			MTNotificationListManager.initNotificationFromPreference();
			return;
		}

		int notificationId = intent.getIntExtra(MTNotificationModel.EXTRA_NOTIFICATION_ID, -1);
		MTNotificationModel model = MTNotificationListManager.getNotificationById(notificationId);
		// A reminder deleted or switched off since the alarm was set posts nothing.
		if (model == null || !model.getNotificationRequired()) {
			return;
		}
		MTNotificationUtil.showNotification(notificationId, model.getTitle(), model.getNotificationMessage(),
				R.drawable.ic_header, R.drawable.ic_header, null, null);
		model.setAlarm();
	}
}
