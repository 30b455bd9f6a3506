/*
 * Stand-in for Google Cloud Messaging (play-services-gcm, which no registry serves). Google's push
 * service is not rebuilt: register hands out a token made on this device, and getMessageType
 * reads the message type from a delivered intent the way GCM's receiver sets it.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	/** A registration token for this app install and sender, kept in the app's preferences. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		String key = "gcm_token_" + senderIds[0];
		android.content.SharedPreferences prefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
		String token = prefs.getString(key, null);
		if (token == null) {
			token = context.getPackageName() + ":" + UUID.randomUUID();
			prefs.edit().putString(key, token).apply();
		}
		return token;
	}
}
