package org.renbenex.auth.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.renbenex.auth.activity.MTReAuthActivity;
import org.renbenex.auth.constelleration.MTConstellerationUser;
import org.renbenex.auth.constelleration.MTConstellerationUtil;
import org.renbenex.auth.http.MTAuthRequestManager;
import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTCookieManager;
import org.renbenex.medtracker.util.MTValues;

/**
 * The current account and the account requests (through {@link MTAuthRequestManager}).
 * <p>
 * The account is kept in the preferences, so it outlives a restart; it is never null, but its
 * user is null while nobody is logged in. Requests run one at a time off the main thread, and
 * their callbacks and the login listeners run on the main thread.
 * <p>
 * Every answer of the backend is a JSON object: {"status_code": 0, "data": {"user": {...}}} on
 * success, {"status_code": n, "message": "..."} otherwise; the message is shown to the user.
 * The user object has "id", "secret", "login", "email", "anonymous" and "domain_id".
 */
public class MTAccountManager {

	private static final String PREFS_FILE = "mt_account";
	private static final String KEY_ACCOUNT = "account";

	/** Header names that carry the current user's credentials on every request. */
	public static final String HEADER_USER_ID = "X-User-Id";
	public static final String HEADER_USER_SECRET = "X-User-Secret";

	private static MTAccountManager sInstance;

	private final Context mContext;
	private MTAccount mAccount;
	private final List<MTAccountLoginListener> mLoginListeners = new ArrayList<MTAccountLoginListener>();
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final MTAuthRequestManager mRequestManager = new MTAuthRequestManager();

	public interface MTAccountLoginListener {
		void didLoginWithAccount(MTAccount account, boolean isSignUp);
	}

	/**
	 * The manager of the running application; a new application instance (as a test host makes
	 * one per test) reads its own stored account.
	 */
	public static synchronized MTAccountManager getInstance() {
		if (sInstance == null || sInstance.mContext != MTApp.getContext()) {
			sInstance = new MTAccountManager();
			sInstance.createAnonymousUserIfNeeded();
		}
		return sInstance;
	}

	protected MTAccountManager() {
		mContext = MTApp.getContext();
		mAccount = loadAccount();
	}

	public synchronized MTAccount getAccount() {
		return mAccount;
	}

	/**
	 * Stores the account. An anonymous user that the server does not know yet is then created
	 * there in the background.
	 */
	public void setAccount(MTAccount account) {
		MTDomain domain = MTAppDomainManager.getSharedManager().withHostname(account.getDomain());
		storeAccount(new MTAccount(account.getUser(), domain));
		createAnonymousUserIfNeeded();
	}

	public boolean isLoggedIn() {
		return getAccount().getUser() != null;
	}

	/**
	 * The current user's id, or null when there is none.
	 */
	public String getUserId() {
		MTUser user = getAccount().getUser();
		return user == null ? null : user.getId();
	}

	/**
	 * Forgets the current user's secret, so it can no longer log in again by itself.
	 */
	public void resetUserSecret() {
		MTAccount account = getAccount();
		if (account.getUser() != null) {
			account.getUser().setSecret(null);
			storeAccount(account);
		}
	}

	public void addLoginListener(MTAccountLoginListener listener) {
		synchronized (mLoginListeners) {
			mLoginListeners.add(listener);
		}
	}

	/**
	 * A new mutable map each call; callers add their own fields.
	 */
	public Map<String, String> getRequestParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("application_id", MTValues.getAppID());
		params.put("device_id", MTValues.getDeviceID());
		return params;
	}

	/**
	 * A new mutable list each call: the user agent and the current user's credentials.
	 */
	public List<NameValuePair> getRequestHeaders() {
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("User-Agent",
				"Android/" + MTValues.getAppName() + " " + MTValues.getVersionName()));
		MTUser user = getAccount().getUser();
		if (user != null && !TextUtils.isEmpty(user.getId()) && !TextUtils.isEmpty(user.getSecret())) {
			headers.add(new BasicNameValuePair(HEADER_USER_ID, user.getId()));
			headers.add(new BasicNameValuePair(HEADER_USER_SECRET, user.getSecret()));
		}
		return headers;
	}

	public void loginWithUsernamePassword(final String username, final String password,
			final MTResponseCallback callback) {
		final MTDomain domain = MTAppDomainManager.getSharedManager().getCurrentDomain();
		run(callback, new Request() {
			@Override
			public String perform() throws MHHapiException {
				return mRequestManager.loginWithUsernamePassword(domain.getHostname(), username, password);
			}

			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				didLogin(response, domain, false);
			}
		});
	}

	/**
	 * The nickname is the new user's login name.
	 */
	public void signUp(final String nickname, final String email, final String password,
			final MTResponseCallback callback) {
		final MTDomain domain = MTAppDomainManager.getSharedManager().getCurrentDomain();
		run(callback, new Request() {
			@Override
			public String perform() throws MHHapiException {
				return mRequestManager.signUp(domain.getHostname(), nickname, email, password);
			}

			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				didLogin(response, domain, true);
			}
		});
	}

	/**
	 * Asks the server to email a password reset link to the user with this email or login.
	 */
	public void resetPW(final String email, final MTResponseCallback callback) {
		final MTDomain domain = MTAppDomainManager.getSharedManager().getCurrentDomain();
		run(callback, new Request() {
			@Override
			public String perform() throws MHHapiException {
				return mRequestManager.resetPassword(domain.getHostname(), email);
			}

			@Override
			public void onSuccess(JSONObject response) {
			}
		});
	}

	/**
	 * Logs out on the server and forgets the user here, whatever the server answers. The
	 * callback still tells whether the server took the logout.
	 */
	public void logout(final MTResponseCallback callback) {
		final MTDomain domain = getAccount().getDomain() != null ? getAccount().getDomain()
				: MTAppDomainManager.getSharedManager().getCurrentDomain();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Result result = send(new Request() {
					@Override
					public String perform() throws MHHapiException {
						return mRequestManager.logout(domain.getHostname());
					}

					@Override
					public void onSuccess(JSONObject response) {
					}
				});
				MTPartnerManager.getInstance().performLogoutAction();
				MTConstellerationUtil.cleanUser(MTValues.getAppID());
				storeAccount(new MTAccount(null, domain));
				MTAppDomainManager.getSharedManager().setCurrentDomain(null);
				MTCookieManager.deleteAuthCookies(domain);
				answer(callback, result);
			}
		});
	}

	/**
	 * Logs the current user in again: an anonymous user the server does not know yet is created
	 * there; any other user logs in with its secret.
	 */
	public void login(final MTResponseCallback callback) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final MTAccount account = getAccount();
				final MTUser user = account.getUser();
				final MTDomain domain = account.getDomain() != null ? account.getDomain()
						: MTAppDomainManager.getSharedManager().getCurrentDomain();
				Result result;
				if (user == null) {
					result = new Result(false, MTValues.getString(R.string.Login_No_account_to_log_in));
				} else if (TextUtils.isEmpty(user.getId())) {
					result = send(new Request() {
						@Override
						public String perform() throws MHHapiException {
							return mRequestManager.createAnonymousUser(domain.getHostname());
						}

						@Override
						public void onSuccess(JSONObject response) throws JSONException {
							didLogin(response, domain, false);
						}
					});
				} else {
					result = send(new Request() {
						@Override
						public String perform() throws MHHapiException {
							return mRequestManager.loginWithSecret(domain.getHostname(), user.getId(),
									user.getSecret());
						}

						@Override
						public void onSuccess(JSONObject response) throws JSONException {
							didLogin(response, domain, false);
						}
					});
					if (result.refused && !user.isAnonymous()) {
						// The stored login is no longer accepted: the user logs in again.
						Intent reAuth = new Intent(MTApp.getContext(), MTReAuthActivity.class);
						reAuth.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MTApp.getContext().startActivity(reAuth);
					}
				}
				answer(callback, result);
			}
		});
	}

	/**
	 * Logs in with the id and secret of a user of another app of the family (partner login).
	 * The guid is the other app's device id; it is only logged.
	 */
	public void loginWithSecretAppIDGudID(final String hostname, final String userId,
			final String secret, final String appId, final String guid,
			final MTResponseCallback callback) {
		MTDebug.log("Seamless login from app " + appId + " device " + guid);
		run(callback, new Request() {
			@Override
			public String perform() throws MHHapiException {
				return mRequestManager.loginWithSecretAndAppID(hostname, userId, secret, appId);
			}

			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				MTDomain domain = null;
				for (MTDomain known : new MTDomain[] {
						MTAppDomainManager.getSharedManager().getCurrentDomain(),
						getAccount().getDomain() }) {
					if (known != null && hostname.equals(known.getHostname())) {
						domain = known;
					}
				}
				if (domain == null) {
					JSONObject user = response.getJSONObject("data").getJSONObject("user");
					String domainId = user.isNull(MTUser.KEY_DOMAIN_ID) ? null : user.optString(MTUser.KEY_DOMAIN_ID);
					domain = new MTDomain(domainId, null, hostname, null);
				}
				didLogin(response, domain, false);
			}
		});
	}

	/**
	 * The server gave a user: it becomes the current one. An anonymous user that was current
	 * before is merged into a new signed-in user, so its data follows.
	 */
	protected void didLogin(JSONObject response, MTDomain domain, final boolean isSignUp)
			throws JSONException {
		MTUser newUser = new MTUser(response.getJSONObject("data").getJSONObject("user"));
		MTUser oldUser = getAccount().getUser();
		final MTAccount account = new MTAccount(newUser, domain);
		storeAccount(account);
		MTAppDomainManager.getSharedManager().setCurrentDomain(null);
		if (!newUser.isAnonymous()) {
			// Other apps of the family can log in with this user (partner login).
			MTConstellerationUtil.saveUser(new MTConstellerationUser(account, MTValues.getAppID(),
					MTValues.getDeviceID()));
		}

		if (oldUser != null && oldUser.isAnonymous() && !newUser.isAnonymous()
				&& !TextUtils.isEmpty(oldUser.getId()) && !oldUser.getId().equals(newUser.getId())) {
			try {
				String answer = mRequestManager.mergeAnonymousUser(oldUser, domain.getHostname());
				MTDebug.log("Merge anonymous user " + oldUser.getId() + ": " + answer);
			} catch (MHHapiException e) {
				MTDebug.notifyHandledException("Merge anonymous user", e);
			}
		}

		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				List<MTAccountLoginListener> listeners;
				synchronized (mLoginListeners) {
					listeners = new ArrayList<MTAccountLoginListener>(mLoginListeners);
				}
				for (MTAccountLoginListener listener : listeners) {
					listener.didLoginWithAccount(account, isSignUp);
				}
			}
		});
	}

	protected void createAnonymousUserIfNeeded() {
		MTUser user = getAccount().getUser();
		if (user != null && user.isAnonymous() && TextUtils.isEmpty(user.getId())) {
			login(null);
		}
	}

	protected interface Request {
		String perform() throws MHHapiException;

		void onSuccess(JSONObject response) throws JSONException;
	}

	protected static class Result {
		final boolean success;
		final String message;
		/** The server answered and said no (as opposed to not answering). */
		final boolean refused;

		Result(boolean success, String message) {
			this(success, message, false);
		}

		Result(boolean success, String message, boolean refused) {
			this.success = success;
			this.message = message;
			this.refused = refused;
		}
	}

	protected void run(final MTResponseCallback callback, final Request request) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				answer(callback, send(request));
			}
		});
	}

	/**
	 * Runs the request on the calling (background) thread and reads the answer.
	 */
	protected Result send(Request request) {
		String response;
		try {
			response = request.perform();
		} catch (MHHapiException e) {
			MTDebug.notifyHandledException("Account request", e);
			return new Result(false, MTValues.getString(R.string.Login_Unable_to_reach_the_server));
		} catch (RuntimeException e) {
			MTDebug.notifyHandledException("Account request", e);
			return new Result(false, MTValues.getString(R.string.Login_Unable_to_reach_the_server));
		}
		try {
			JSONObject json = new JSONObject(response);
			if (json.optInt("status_code", -1) != 0) {
				String message = json.optString("message", "");
				return new Result(false, message.length() > 0 ? message
						: MTValues.getString(R.string.Login_Unable_to_reach_the_server), true);
			}
			request.onSuccess(json);
			return new Result(true, null);
		} catch (JSONException e) {
			MTDebug.notifyHandledException("Account response", e);
			return new Result(false, MTValues.getString(R.string.Login_Unable_to_reach_the_server));
		}
	}

	protected void answer(final MTResponseCallback callback, final Result result) {
		if (callback == null) {
			return;
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResponse(result.success, result.message);
			}
		});
	}

	protected SharedPreferences getPreferences() {
		return MTApp.getContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
	}

	protected MTAccount loadAccount() {
		String stored = getPreferences().getString(KEY_ACCOUNT, null);
		if (stored != null) {
			try {
				return new MTAccount(new JSONObject(stored));
			} catch (JSONException e) {
				MTDebug.notifyHandledException("Stored account", e);
			}
		}
		return new MTAccount(null, MTAppDomainManager.getSharedManager().getDomain(MTValues.getDomainId()));
	}

	protected synchronized void storeAccount(MTAccount account) {
		mAccount = account;
		getPreferences().edit().putString(KEY_ACCOUNT, account.toJSONObject(true).toString()).apply();
	}
}
