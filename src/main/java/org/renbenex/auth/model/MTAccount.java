package org.renbenex.auth.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user (null when nobody is logged in) and the domain the user belongs to.
 */
public class MTAccount {

	private static final String KEY_USER = "user";
	private static final String KEY_DOMAIN = "domain";

	private final MTUser mUser;
	private final MTDomain mDomain;

	public MTAccount(MTUser user, MTDomain domain) {
		mUser = user;
		mDomain = domain;
	}

	/**
	 * Reads what {@link #toJSONObject(boolean)} wrote.
	 */
	public MTAccount(JSONObject json) {
		JSONObject user = json.optJSONObject(KEY_USER);
		JSONObject domain = json.optJSONObject(KEY_DOMAIN);
		mUser = user == null ? null : new MTUser(user);
		mDomain = domain == null ? null : new MTDomain(domain);
	}

	public MTUser getUser() {
		return mUser;
	}

	public MTDomain getDomain() {
		return mDomain;
	}

	/**
	 * The account without the user's secret, as sent in problem reports.
	 */
	public JSONObject toJSONObject() {
		return toJSONObject(false);
	}

	public JSONObject toJSONObject(boolean includeSecret) {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_USER, mUser == null ? JSONObject.NULL : mUser.toJSONObject(includeSecret));
			json.put(KEY_DOMAIN, mDomain == null ? JSONObject.NULL : mDomain.toJSONObject());
		} catch (JSONException e) {
			// put only fails on non-finite numbers
		}
		return json;
	}
}
