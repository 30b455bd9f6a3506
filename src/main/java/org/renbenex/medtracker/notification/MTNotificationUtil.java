/*
 * Posts the app's system notifications and builds the dialog for editing a reminder's type and
 * time. showNotification makes sure the channel exists on API 26+, points the tap at the app's
 * launch intent carrying the extras, and posts under the given id. The dialog shows a model's
 * title and time, lets the model supply a click handler for either row, and hands the edited texts
 * to the listener only on Save.
 */
package org.renbenex.medtracker.notification;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.util.MTDateUtil;

public class MTNotificationUtil {
	/**
	 * Shared by the channel created below and by every notification built here, so all of them
	 * land in one channel.
	 */
	static final String CHANNEL_ID = "mt_notifications";
	/**
	 * Both extras are put on the launch intent only when a module is given.
	 */
	public static final String EXTRA_MODULE_ID = "notification_module_id";
	public static final String EXTRA_NOTIFICATION_ID = "gcm_notification_id";

	/**
	 * Posts a system notification that opens the app when tapped. From API 26 it goes to the
	 * app's notification channel, created on first use. The module's and the notification's ids and
	 * the data extras are put on the launch intent.
	 */
	public static void showNotification(int notificationId, String title, String message, int smallIcon, int largeIcon,
			MTModule module, Bundle data) {
		Context context = MTApp.getContext();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The channel is created only while getNotificationChannel returns null, so its name is
		// read from resources just on that first post.
		if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.Reminder_Notification_Channel), NotificationManager.IMPORTANCE_DEFAULT));
		}

		// When the package has no launch activity, a bare intent limited to this package is used
		// instead.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			intent = new Intent();
			intent.setPackage(context.getPackageName());
		}
		// Needed because the activity is started from the application context rather than from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (module != null) {
			intent.putExtra(EXTRA_MODULE_ID, module.getID());
			intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
		}
		if (data != null) {
			intent.putExtras(data);
		}
		// With FLAG_UPDATE_CURRENT and notificationId as request code, a later post with the same
		// id reuses the pending intent and replaces its extras, while a different id keeps its
		// own. FLAG_IMMUTABLE is added where the platform has it, from API 23.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, flags);

		// BigTextStyle lets a long message expand past one line, and setAutoCancel removes the
		// notification once it is tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(smallIcon)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
				.setContentTitle(title)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);

		// Posting again with an id that is still shown replaces that notification.
		manager.notify(notificationId, builder.build());
	}

	/**
	 * A dialog showing the reminder's type and time. Each row can be changed only when the model
	 * gives a listener for it. Save hands both texts to the listener; Cancel changes nothing.
	 */
	public static Dialog getNotificationTypeAndTimeChangePopUp(Context context, MTNotificationModel model,
			String reminderHeaderTitle, final MTNotificationTypeTimeChangeListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.notification_change_popup, null);
		final TextView typeTv = (TextView) view.findViewById(R.id.notification_popup_type);
		final TextView timeTv = (TextView) view.findViewById(R.id.notification_popup_time);
		typeTv.setText(model.getTitle());
		// The model keeps milliseconds after midnight but the formatter takes seconds, so 27000000
		// ms becomes 27000 s, that is 7 h 30 min.
		timeTv.setText(MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(model.getNotificationTime() / 1000));

		// The base model returns null here, so the type row does nothing on tap; its time listener
		// opens a picker that rewrites timeTv.
		View.OnClickListener typeListener = model.getTypeChangeListener(context, typeTv);
		if (typeListener != null) {
			typeTv.setOnClickListener(typeListener);
		}
		View.OnClickListener timeListener = model.getTimeChangeListener(context, timeTv);
		if (timeListener != null) {
			timeTv.setOnClickListener(timeListener);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(reminderHeaderTitle);
		builder.setView(view);
		// Save passes the texts as shown, edited or not; the dialog stores nothing and leaves
		// parsing to the listener.
		builder.setPositiveButton(R.string.General_Save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onDataChanged(typeTv.getText().toString(), timeTv.getText().toString());
				}
			}
		});
		builder.setNegativeButton(R.string.General_Cancel, null);
		// Returned without being shown; the caller calls show().
		return builder.create();
	}
}
