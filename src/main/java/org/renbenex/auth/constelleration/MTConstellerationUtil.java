package org.renbenex.auth.constelleration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * The partner-login user file and the hand-over of a user between screens and apps. The file
 * holds a JSON array of users ({@link MTConstellerationUser#toJSONObject()}), at most one per
 * application id; each app of the family keeps its signed-in user there.
 */
public class MTConstellerationUtil {

	public static final String EXTRA_CONSTELLERATION_USER = "constelleration_user";

	private static final String AUTH_FILE_NAME = "constelleration_users.json";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static File getAuthFile(Context context) {
		return new File(context.getFilesDir(), AUTH_FILE_NAME);
	}

	/**
	 * The file as it is, or an empty string when there is none.
	 */
	public static String getRawFileData() {
		File file = getAuthFile(MTApp.getContext());
		if (!file.exists()) {
			return "";
		}
		try (InputStream in = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, UTF8);
		} catch (IOException e) {
			MTDebug.notifyHandledException("Constelleration: read user file", e);
			return "";
		}
	}

	protected static JSONArray readUsers() {
		String raw = getRawFileData();
		if (raw.trim().length() == 0) {
			return new JSONArray();
		}
		try {
			return new JSONArray(raw);
		} catch (JSONException e) {
			MTDebug.notifyHandledException("Constelleration: parse user file", e);
			return new JSONArray();
		}
	}

	protected static void writeUsers(JSONArray users) {
		File file = getAuthFile(MTApp.getContext());
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(users.toString().getBytes(UTF8));
		} catch (IOException e) {
			MTDebug.notifyHandledException("Constelleration: write user file", e);
		}
	}

	/**
	 * One line per user on file: application, domain and user.
	 */
	public static String getUsersSummary() {
		JSONArray users = readUsers();
		if (users.length() == 0) {
			return "No users on file";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < users.length(); i++) {
			try {
				MTConstellerationUser user = new MTConstellerationUser(users.getJSONObject(i));
				sb.append("App ").append(user.getAppId());
				if (user.getAccount().getDomain() != null) {
					sb.append(", domain ").append(user.getAccount().getDomain().getName());
				}
				if (user.getAccount().getUser() != null) {
					sb.append(", user ").append(user.getAccount().getUser().getId())
							.append(" (").append(user.getAccount().getUser().getName()).append(')');
				}
			} catch (JSONException e) {
				sb.append("Unreadable entry ").append(i);
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/**
	 * Removes the user of this application id from the file.
	 */
	public static void cleanUser(String appId) {
		JSONArray users = readUsers();
		JSONArray kept = new JSONArray();
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.optJSONObject(i);
			if (user != null && !String.valueOf(appId).equals(user.optString(MTConstellerationUser.KEY_APP_ID))) {
				kept.put(user);
			}
		}
		writeUsers(kept);
	}

	/**
	 * Puts the user on file in place of any earlier user of the same application id.
	 */
	public static void saveUser(MTConstellerationUser user) {
		cleanUser(user.getAppId());
		JSONArray users = readUsers();
		users.put(user.toJSONObject());
		writeUsers(users);
	}

	/**
	 * The user on file whose account belongs to the domain, or null.
	 */
	public static MTConstellerationUser getUserForDomain(MTDomain domain) {
		if (domain == null) {
			return null;
		}
		JSONArray users = readUsers();
		for (int i = 0; i < users.length(); i++) {
			try {
				MTConstellerationUser user = new MTConstellerationUser(users.getJSONObject(i));
				MTDomain userDomain = user.getAccount().getDomain();
				if (user.getAccount().getUser() != null && userDomain != null
						&& userDomain.getId() != null && userDomain.getId().equals(domain.getId())) {
					return user;
				}
			} catch (JSONException e) {
				MTDebug.log("Constelleration: skipping unreadable user " + i);
			}
		}
		return null;
	}

	public static Intent putConstellerationUserOntoIntent(Intent intent, MTConstellerationUser user) {
		intent.putExtra(EXTRA_CONSTELLERATION_USER, user.toJSONObject().toString());
		return intent;
	}

	/**
	 * The user a screen or another app put in the extras, or null when there is none.
	 */
	public static MTConstellerationUser extractConstellerationUserFromBundle(Bundle extras, Activity activity) {
		if (extras == null) {
			return null;
		}
		String json = extras.getString(EXTRA_CONSTELLERATION_USER);
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			return new MTConstellerationUser(new JSONObject(json));
		} catch (JSONException e) {
			MTDebug.log("Constelleration: bad user in extras from "
					+ (activity == null ? "?" : activity.getClass().getSimpleName()) + ": " + e.getMessage());
			return null;
		}
	}
}
