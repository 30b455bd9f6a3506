package org.renbenex.medtracker.GCM;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTModule;

/**
 * A push notification in the inbox: its id, title, message, read state and the module it opens.
 * The creation time is the moment the object is made, or the stored one when it is read back.
 */
public class MTGCMNotification {
	public static final String KEY_ID = "id";
	public static final String KEY_BODY = "body";
	public static final String KEY_TITLE = "title";
	public static final String KEY_IS_READ = "is_read";
	public static final String KEY_MODULE = "module";
	public static final String KEY_CREATED_TIME = "created_time";

	private int notificationId;
	private String notificationTitle;
	private String notificationBody;
	private boolean read;
	private MTModule module;
	private long createdTime = System.currentTimeMillis();

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public String getNotificationTitle() {
		return notificationTitle;
	}

	public void setNotificationTitle(String notificationTitle) {
		this.notificationTitle = notificationTitle;
	}

	public String getNotificationBody() {
		return notificationBody;
	}

	public void setNotificationBody(String notificationBody) {
		this.notificationBody = notificationBody;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public MTModule getModule() {
		return module;
	}

	public void setModule(MTModule module) {
		this.module = module;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	/**
	 * The stored form, with the creation time; the module is kept as a JSON string.
	 */
	public JSONObject getJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_ID, notificationId);
			json.put(KEY_BODY, notificationBody);
			json.put(KEY_TITLE, notificationTitle);
			json.put(KEY_IS_READ, read);
			json.put(KEY_CREATED_TIME, createdTime);
			json.put(KEY_MODULE, module != null ? module.toJSON().toString() : "{}");
		} catch (JSONException e) {
			MTDebug.log("GCM notification to JSON failed: " + e);
		}
		return json;
	}
}
