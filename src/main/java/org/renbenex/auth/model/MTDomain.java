package org.renbenex.auth.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login domain: the backend a user belongs to. The hostname is a bare host[:port] with no
 * scheme; requests go to "https://" + hostname + path.
 */
public class MTDomain {

	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_HOSTNAME = "hostname";
	private static final String KEY_LOGO_URL = "logo_url";

	private final String mId;
	private final String mName;
	private final String mHostname;
	private final String mLogoUrl;

	public MTDomain(String id, String name, String hostname, String logoUrl) {
		mId = id;
		mName = name;
		mHostname = hostname;
		mLogoUrl = logoUrl;
	}

	public MTDomain(JSONObject json) {
		this(json.optString(KEY_ID, null), json.optString(KEY_NAME, null),
				json.optString(KEY_HOSTNAME, null), json.optString(KEY_LOGO_URL, null));
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getHostname() {
		return mHostname;
	}

	public String getLogoUrl() {
		return mLogoUrl;
	}

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_ID, mId);
			json.put(KEY_NAME, mName);
			json.put(KEY_HOSTNAME, mHostname);
			json.put(KEY_LOGO_URL, mLogoUrl);
		} catch (JSONException e) {
			// put only fails on non-finite numbers
		}
		return json;
	}

	@Override
	public String toString() {
		return mName + " (" + mId + ") " + mHostname;
	}
}
