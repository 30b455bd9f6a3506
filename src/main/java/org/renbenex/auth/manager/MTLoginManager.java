/*
 * Keeps the old login state in the private SharedPreferences file "mh_user" and performs a
 * username/password login against the current domain. login posts the credentials with a protocol
 * version, the device id and a millisecond timestamp. handleLoginResponse then parses the JSON
 * reply and, when response_code is 0, stores the name, id and type through setUserAccount. The
 * static getters read those keys back and return "" for a missing key. The user-type checks
 * compare the stored type with the two USER_ constants, ignoring case.
 */
package org.renbenex.auth.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.account.MHLoginResponse;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * Manager for user account
 * 
 * @deprecated
 */
@Deprecated
@Instrumented
public class MTLoginManager {

	/**
	 * Stored user-type values. isRenbeNexAccountUser and isAnonymousAccountUser compare the saved
	 * type with these, ignoring case.
	 */
	@Deprecated
	public static final String USER_RENBENEX = "renbenex";
	@Deprecated
	public static final String USER_ANONYMOUS = "anonymous";

	/** Account specific Strings */
	@Deprecated
	protected static final String USER_ACCOUNT_FILE = "mh_user";
	/**
	 * Keys inside the mh_user preferences file; the setter and every getter must use the same
	 * constants.
	 */
	@Deprecated
	protected static final String USER_NAME = "user_name";
	@Deprecated
	protected static final String PASSWORD = "password";
	@Deprecated
	protected static final String USER_ID = "user_id";
	/** User type specific Strings */
	@Deprecated
	protected static final String USERTYPE = "user_type";

	/** Get the users id */
	@Deprecated
	public static String getUserId() {
		SharedPreferences sp = MTApp.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		// Returns "" until setUserAccount has stored an id after a successful login.
		return sp.getString(USER_ID, "");
	}

	@Deprecated
	public static MHLoginResponse login(final String userName, final String password, final String userType) throws MHHapiException
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("login", userName);
		params.put("password", password);
		params.put("version", "3");
		params.put("device_id", MTPreferenceUtil.getDeviceId());
		// The current time in milliseconds since the epoch, sent as a decimal string.
		params.put("requested_at", "" + new Date().getTime());

		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("Content-Type", "application/json"));
		// The User-Agent has the form "Android/<app name> <version name>", built from MTValues.
		headers.add(new BasicNameValuePair("User-Agent", "Android/" + MTValues.getAppName() + " " + MTValues.getVersionName()));

		MHHttpConnection connection = new MHHttpConnection();
		// The target URL depends on whichever domain MTAppDomainManager reports as current at the
		// moment of the call.
		String response = connection.doRequest(MTC.url.getLoginWithUsernamePasswordUrl(MTAppDomainManager.getSharedManager().getCurrentDomain()), "POST", params, headers, null);


		return handleLoginResponse(userName, password, userType, response);
	}

	/** Get the users name that is loged in */
	@Deprecated
	public static String getUserName() {
		SharedPreferences sp = MTApp.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		return sp.getString(USER_NAME, "");
	}

	/** The users password is not stored (setUserAccount), so this is empty */
	@Deprecated
	public static String getPassword() {
		SharedPreferences sp = MTApp.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		return sp.getString(PASSWORD, "");
	}

	/** Get the users account type */
	@Deprecated
	public static String getUserType() {
		SharedPreferences sp = MTApp.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		return sp.getString(USERTYPE, "");
	}

	/**
	 * Parse data returned from login request
	 */
	@Deprecated
	private static MHLoginResponse handleLoginResponse(String userName, String password, String userType, String serverResponse) throws MHHapiException {
		try {
			// Malformed JSON or a missing response_code or data key throws JSONException, which is
			// rethrown as MHHapiException with code 5204. So data must be present even when the
			// response code is nonzero.
			JSONObject responseObj = new JSONObject(serverResponse);
			int responseCode = responseObj.getInt("response_code");
			JSONObject data = responseObj.getJSONObject("data");

			// Only the response code is carried; the second constructor argument is always null.
			MHLoginResponse loginResponse = new MHLoginResponse(responseCode, null);

			// Only code 0 changes the stored account. Any other code is returned unchanged and the
			// previous stored values stay.
			if (responseCode == 0) {
				// Set user information
				String userId = data.getString(USER_ID);
				setUserAccount(userName, password, userId, userType);
			}

			return loginResponse;

		} catch (JSONException e) {
			MTDebug.log(e.getClass() + ": " + e.getMessage());
			throw MHHapiException.getHapiException(e, 5204);
		}
	}

	/** Check if the current user is an anonymous account user */
	@Deprecated
	public static boolean isAnonymousAccountUser() {
		// With no stored type, getUserType returns "", which matches neither constant, so this
		// check and isRenbeNexAccountUser both return false.
		return getUserType().equalsIgnoreCase(USER_ANONYMOUS);
	}

	/** Check if the current user is a RenbeNex account user */
	@Deprecated
	public static boolean isRenbeNexAccountUser() {
		return getUserType().equalsIgnoreCase(USER_RENBENEX);
	}

	@Deprecated
	public static void setUserAccount(String userName, String password, String userId, String userType) {

		SharedPreferences sp = MTApp.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(USER_NAME, userName);
		// The password is not kept on the phone; one stored by an older version is removed.
		editor.remove(PASSWORD);
		editor.putString(USER_ID, userId);
		editor.putString(USERTYPE, userType);
		// apply writes to disk in the background, but the in-memory preferences change at once, so
		// the getters see the new values right away.
		editor.apply();
	}


	/** Get user information create from stored values */
	@Deprecated
	public JSONObject getUserDataJSON() {
		// Builds the object from the stored name and type; if a put fails, the error is logged and
		// the partly filled object is returned.
		JSONObject userDataJSON = new JSONObject();

		try {
			userDataJSON.put("user_name", getUserName());
			userDataJSON.put("user_type", getUserType());
		} catch (JSONException e) {
			MTDebug.log(e.getClass() + ": " + e.getMessage());
		}

		return userDataJSON;
	}

}
