package org.renbenex.auth.constelleration;

import org.json.JSONException;
import org.json.JSONObject;

import org.renbenex.auth.model.MTAccount;

/**
 * A user of another app of the family, handed over for partner ("constelleration") login: that
 * app's account, its application id and its device guid.
 */
public class MTConstellerationUser {

	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_GUID = "guid";

	private final MTAccount mAccount;
	private final String mAppId;
	private final String mGuid;

	public MTConstellerationUser(MTAccount account, String appId, String guid) {
		mAccount = account;
		mAppId = appId;
		mGuid = guid;
	}

	public MTConstellerationUser(JSONObject json) throws JSONException {
		mAccount = new MTAccount(json.getJSONObject(KEY_ACCOUNT));
		mAppId = json.optString(KEY_APP_ID, null);
		mGuid = json.optString(KEY_GUID, null);
	}

	public MTAccount getAccount() {
		return mAccount;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getGuid() {
		return mGuid;
	}

	/**
	 * With the user's secret, since the receiving app logs in with it.
	 */
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_ACCOUNT, mAccount.toJSONObject(true));
			json.put(KEY_APP_ID, mAppId);
			json.put(KEY_GUID, mGuid);
		} catch (JSONException e) {
			// put only fails on non-finite numbers
		}
		return json;
	}
}
