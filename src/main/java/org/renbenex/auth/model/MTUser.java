package org.renbenex.auth.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of a domain. An anonymous user is made on the device first and gets its id and secret
 * from the server when it is created there; the secret then logs it in again.
 */
public class MTUser {

	public static final String KEY_ID = "id";
	public static final String KEY_SECRET = "secret";
	public static final String KEY_NAME = "login";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_ANONYMOUS = "anonymous";
	public static final String KEY_DOMAIN_ID = "domain_id";

	private String mId;
	private String mSecret;
	private String mName;
	private String mEmail;
	private boolean mAnonymous;
	private String mDomainId;

	public MTUser(String id, String secret, String name, String email, boolean anonymous,
			String domainId) {
		mId = id;
		mSecret = secret;
		mName = name;
		mEmail = email;
		mAnonymous = anonymous;
		mDomainId = domainId;
	}

	/**
	 * Reads a user as the server sends it (and as {@link #toJSONObject(boolean)} writes it).
	 */
	public MTUser(JSONObject json) {
		this(json.isNull(KEY_ID) ? null : json.optString(KEY_ID),
				json.isNull(KEY_SECRET) ? null : json.optString(KEY_SECRET),
				json.isNull(KEY_NAME) ? null : json.optString(KEY_NAME),
				json.isNull(KEY_EMAIL) ? null : json.optString(KEY_EMAIL),
				json.optBoolean(KEY_ANONYMOUS, false),
				json.isNull(KEY_DOMAIN_ID) ? null : json.optString(KEY_DOMAIN_ID));
	}

	/**
	 * A new anonymous user of the given domain, not yet known to the server (no id).
	 */
	public static MTUser anonymousUser(String domainId) {
		return new MTUser(null, null, null, null, true, domainId);
	}

	public String getId() {
		return mId;
	}

	public String getSecret() {
		return mSecret;
	}

	public void setSecret(String secret) {
		mSecret = secret;
	}

	public String getName() {
		return mName;
	}

	public boolean isAnonymous() {
		return mAnonymous;
	}

	public String getDomainId() {
		return mDomainId;
	}

	/**
	 * @param includeSecret false for anything that leaves the device, such as problem reports
	 */
	public JSONObject toJSONObject(boolean includeSecret) {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_ID, mId);
			if (includeSecret) {
				json.put(KEY_SECRET, mSecret);
			}
			json.put(KEY_NAME, mName);
			json.put(KEY_EMAIL, mEmail);
			json.put(KEY_ANONYMOUS, mAnonymous);
			json.put(KEY_DOMAIN_ID, mDomainId);
		} catch (JSONException e) {
			// put only fails on non-finite numbers
		}
		return json;
	}
}
