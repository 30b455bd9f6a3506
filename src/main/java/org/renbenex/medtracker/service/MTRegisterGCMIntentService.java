package org.renbenex.medtracker.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.renbenex.medtracker.GCM.MTGCMNotificationManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * Gets this install's push token for the app's sender id and registers it with the server.
 */
public class MTRegisterGCMIntentService extends IntentService {

	/**
	 * Receives the server's status for the token upload; "0" means stored.
	 */
	public interface CompletionListener {
		void onCompletion(String status);
	}

	public MTRegisterGCMIntentService() {
		super("MTRegisterGCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String regId = GoogleCloudMessaging.getInstance(this).register(getString(R.string.google_project_id));
			MTDebug.log("GCM token: " + regId);
			MTGCMNotificationManager.getInstance().uploadRegId(regId, new CompletionListener() {
				@Override
				public void onCompletion(String status) {
					MTDebug.log("GCM token registration status: " + status);
				}
			});
		} catch (IOException e) {
			MTDebug.log("GCM registration failed: " + e);
		}
	}
}
