/*
 * Turns each incoming push intent into a status-bar notification. An intent with an "mp_message"
 * extra shows that text under the app name with no module. Any other intent builds an
 * MTGCMNotification from "alert" and an optional JSON "mh" module. That notification is cached
 * through MTGCMNotificationManager only when it has a module and is at most 30 days old, and it is
 * shown either way. Both branches end by calling GcmBroadcastReceiver.completeWakefulIntent so
 * that the receiver's wake lock is released.
 */
package org.renbenex.medtracker.GCM;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.notification.MTNotificationUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;

@Instrumented
public class GcmMessageHandler extends IntentService {

	String msgTitle;

	public GcmMessageHandler() {
		super("GcmMessageHandler");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (intent.getExtras().containsKey("mp_message")) {
			// MP GCM handling
			String mp_message = intent.getExtras().getString("mp_message");
			int notificationId = MTNotificationListManager
					.getUniqueNotificationId();

			MTNotificationUtil
					.showNotification(notificationId, MTValues.getAppName(),
							mp_message, R.drawable.ic_header,
							R.drawable.ic_header,
							/* module = */null, /* data = */null);
			// Releases the wake lock for this branch; the module branch does the same as its last
			// step.
			GcmBroadcastReceiver.completeWakefulIntent(intent);

		} else {
			// Module GCM handling
            MTGCMNotification notification = new MTGCMNotification();
			// getString returns null when "alert" is absent, and that null becomes both the cached
			// body and the shown text.
			String alert = extras.getString("alert");
			MTModule module = null;
			// A malformed "mh" is only printed, which leaves module null; the notification is then
			// still shown, but it is not cached and opens no module.
			try {
				if (extras.getString("mh") != null) {
					JSONObject jsonMH = JSONObjectInstrumentation.init(extras.getString("mh"));
					module = new MTModule(jsonMH);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int notificationId = MTNotificationListManager.getUniqueNotificationId();

            notification.setModule(module);
            notification.setNotificationTitle(MTValues.getAppName());
            notification.setNotificationBody(alert);
            notification.setNotificationId(notificationId);
            notification.setRead(false);

			// A non-null module implies "mh" was present, so length() is reached only on a real
			// string; the length test also skips a two-character value such as "{}".
			if (module != null && extras.getString("mh").length() > 2) {
				// We need to filter all notification older than 30 days
				Calendar now = Calendar.getInstance();
				Calendar notification_time = Calendar.getInstance();
				notification_time.setTimeInMillis(notification.getCreatedTime());
                // A difference of 30 days or less is kept. addNotificationToCache also raises the
                // unread count, persists the list and notifies listeners.
                if (MTDateUtil.getDifferenceInDays(now, notification_time) <= 30) {
                    MTGCMNotificationManager.getInstance().addNotificationToCache(notification);

                    List<Object> eventData = new ArrayList<Object>();
                    // The analytics event is sent only for notifications that were actually
                    // cached.
                    eventData.add(new GoogleAnalyticsEvent("ui_action", "ActOnNotificationAlert", "ForumNotification"));
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ACT_NOTIFICATION_ALERT, eventData);
                }
			}

			// Shown whether or not the notification passed the cache filter.
			MTNotificationUtil.showNotification(notificationId, MTValues.getAppName(), alert,
					R.drawable.ic_header, R.drawable.ic_header, module,
					/* data = */null);

			MTDebug.log("GCM Received : (" + messageType + ")  "
					+ extras.getString("title"));
			// Releases the wake lock held for this intent.
			GcmBroadcastReceiver.completeWakefulIntent(intent);

		}

	}

}
