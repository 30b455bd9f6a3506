/*
 * Single shared manager for push notifications. It keeps received notifications in a list that is
 * mirrored as a JSON array in MTInternalMemoryCache under one key, keeps an unread count in
 * preferences, and notifies registered listeners on changes. updateGCM starts registration (Play
 * Services check, then service start and bind) and, once logged in, loads the notification types
 * from a raw JSON resource and sends their default switch states to the server. Server calls run
 * off the main thread and report the response's "status_code" string, where "0" means success. The
 * section APIs read the loaded type list, so they return empty results until initNotificationState
 * has succeeded.
 */
package org.renbenex.medtracker.GCM;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.hapi.util.MHIOUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTGCMNotificationFragment;
import org.renbenex.medtracker.cache.MTInternalMemoryCache;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.notification.MTNotificationUtil;
import org.renbenex.medtracker.service.MTRegisterGCMIntentService;
import org.renbenex.medtracker.util.MTDeviceUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTThreadUtil;

@Instrumented
public class MTGCMNotificationManager {
	/**
	 * Lock for the lazy creation in getInstance, so concurrent first calls build only one
	 * instance.
	 */
	private static final Object mutex = new Object();
	private static MTGCMNotificationManager instance = null;

	/**
	 * In-memory copy of the stored list; addNotificationToCache appends to it and
	 * updateNotificationReadStatus replaces it wholesale.
	 */
	private ArrayList<MTGCMNotification> cache = new ArrayList<MTGCMNotification>();
	private final static String gcmFileName = "gcm_notification_file";
	private List<NotificationListener> listeners = new ArrayList<NotificationListener>();
	/**
	 * Notification types parsed from R.raw.gcm_notification, in resource order; it is cleared if
	 * parsing fails.
	 */
	List<MTGCMItem> notificationInitialState = new ArrayList<MTGCMItem>();

	/**
	 * Set only after the whole resource parses, so a failed parse leaves it false and a later call
	 * tries again.
	 */
	private boolean initializedFlag = false;
	/**
	 * Non-null after the first bind, so later launches start the service again but never bind a
	 * second time.
	 */
	private ServiceConnection gcmServiceConnection = null;

	public enum GCM_NOTIFICATION_STATUS {
		ENABLED, DISABLED, NEW,
	}

	/**
	 * Loads the persisted notifications; this is an empty list when nothing is stored.
	 */
	protected MTGCMNotificationManager() {
		cache = getCacheFromFile();
	}

	public static MTGCMNotificationManager getInstance() {
		synchronized (mutex) {
			if (instance == null) {
				instance = new MTGCMNotificationManager();
			}
			return instance;
		}
	}

	/**
	 * Linear search in which the first match wins; returns null when no id matches.
	 */
	protected static MTGCMNotification getNotificationForID(
			List<MTGCMNotification> allNotificaitons, int notificationID) {
		MTGCMNotification notification = null;

		for (MTGCMNotification n : allNotificaitons) {
			if (n.getNotificationId() == notificationID) {
				notification = n;
				break;
			}
		}

		return notification;
	}

	/**
	 * A null or empty list writes "[]", which overwrites any earlier stored notifications.
	 */
	static void saveCacheToFile(List<MTGCMNotification> notifications) {
		JSONArray gcmArray = new JSONArray();
		if (notifications != null && notifications.size() > 0) {
			for (MTGCMNotification notification : notifications) {
				gcmArray.put(notification.getJSONObject());
			}
		}
		MTDebug.log("GCM Save Cache: " + gcmFileName);
		MTInternalMemoryCache.getInstance().put(gcmFileName, gcmArray.toString().getBytes());

	}

	/**
	 * Flattens the map into one JSON object of string values; a key whose put fails is logged and
	 * left out.
	 */
	private static String getJSONParams(Map<String, String> params) {
		JSONObject jsonBody = new JSONObject();

		for (String key : params.keySet()) {
			try {
				jsonBody.put(key, params.get(key));
			} catch (JSONException e) {
				MHDebug.log("Failed to add: " + key);
			}
		}
		return jsonBody.toString();
	}

	//
	// Public APIs
	//

	public int getNotificationCount() {
		// -1 is the unset preference value and is reported as 0.
		if (MTPreferenceUtil.getNotificationCount() == -1) {
			return 0;
		}
		return MTPreferenceUtil.getNotificationCount();
	}
	
	public String getNotificationCountInString() {
		return MTGCMNotificationHelper.getNotificationAlertCount(getNotificationCount());
	}

	/**
	 * Listeners are notified so that badges reading getNotificationCount refresh to zero.
	 */
	public void resetNotificationCount() {
		MTPreferenceUtil.setNotificationCount(0);
		if (listeners != null && listeners.size() > 0) {
			for (NotificationListener listener : listeners) {
				listener.notifyNotificationUpdated();
			}
		}
	}

	/**
	 * Order matters here: the notification is added, the count is raised and the full list is
	 * persisted before listeners run, so they see the new count and the stored data.
	 */
	public void addNotificationToCache(MTGCMNotification notification) {
		cache.add(notification);
		addNotificationCount();
		saveCacheToFile(cache);

		if (listeners != null && listeners.size() > 0) {
			for (NotificationListener listener : listeners) {
				listener.notifyNotificationUpdated();
			}
		}
	}

	/**
	 * When logged out, registration waits for a login callback. After signup, both types are
	 * switched on. For an anonymous user, steps_goal_close is on and forum_post is off. Otherwise
	 * the stored preference is sent again, where 1 means on. These calls may repeat the switches
	 * that initNotificationState has just sent for NEW types.
	 */
	public void updateGCM() {
		if (MTAccountManager.getInstance().isLoggedIn()) {
			enableGCM();
			initNotificationState();
		} else {
			MTAccountManager.getInstance().addLoginListener(
					new MTAccountManager.MTAccountLoginListener() {
						@Override
						public void didLoginWithAccount(MTAccount account, boolean isSignUp) {

							MTDebug.log("Logged in -> enable GCM");
							enableGCM();
							initNotificationState();

                            if(isSignUp) {
                                checkSingleNotificationState("steps_goal_close", true);
                                checkSingleNotificationState("forum_post", true);
                            } else if(account.getUser() != null && account.getUser().isAnonymous()) {
                                checkSingleNotificationState("steps_goal_close", true);
                                checkSingleNotificationState("forum_post", false);
                            } else {
                                checkSingleNotificationState("steps_goal_close", MTPreferenceUtil.getIsNotificationEnabled("steps_goal_close") == 1);
                                checkSingleNotificationState("forum_post", MTPreferenceUtil.getIsNotificationEnabled("forum_post") == 1);
                            }
						}
					});
		}
	}

	/**
	 * Registration starts only when checkPlayServices returns true.
	 */
	protected void enableGCM() {
		if (checkPlayServices()) {

			launchGCMService();
		}
	}

	/**
	 * The service is started first. The bind uses flags 0, so it does not create the service; it
	 * only attaches to the running one.
	 */
	protected void launchGCMService() {
		MTDebug.log("Launching GCM Service");
		Intent gcmService = new Intent(MTApp.getContext(),
				MTRegisterGCMIntentService.class);
		MTApp.getContext().startService(gcmService);

		// Required to bind the service
		if (gcmServiceConnection == null) {
			gcmServiceConnection = getDummyServiceConnection();
			MTApp.getContext().bindService(gcmService, gcmServiceConnection,
					0);
		}

	}

	/**
	 * Both callbacks only log; the connection exists just so that bindService has one to hold.
	 */
	protected static ServiceConnection getDummyServiceConnection() {
		ServiceConnection serverConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				MTDebug.log("onServiceConnected");

			}

			@Override
			public void onServiceDisconnected(ComponentName arg0) {
				MTDebug.log("onServiceDisconnected");

			}
		};

		return serverConnection;
	}

	/**
	 * Each element needs "type" and "section", because getString throws when either is missing.
	 * "default_on" defaults to false and "need_login" to true. A JSONException part-way through
	 * clears the items added so far. checkNotificationState still runs afterwards, and with the
	 * list empty it does nothing.
	 */
	private void initNotificationState() {
		if(initializedFlag == false) {
			try {
				InputStream inputStream = RenbeNex.getContext().getResources().openRawResource(R.raw.gcm_notification);
				JSONArray notificationTypeArray = JSONArrayInstrumentation.init(MHIOUtil.getInputStreamAsString(inputStream));
				// Reading the array from raw resource. 
				for( int i = 0, count = notificationTypeArray.length(); i < count; i++)
				{
					// First get the type from json array. 
					String type = notificationTypeArray.getJSONObject(i).getString("type");
					String section = notificationTypeArray.getJSONObject(i).getString("section");
					//Now iterate and create respective item
					MTGCMItem item = new MTGCMItem.Builder(type, section)
					.setDefaultOn(notificationTypeArray.getJSONObject(i).optBoolean("default_on"))
					.setNeedLogin(notificationTypeArray.getJSONObject(i).optBoolean("need_login", true)) 
					.setTitle(notificationTypeArray.getJSONObject(i).optString("title"))
					.build();
					notificationInitialState.add(item);  

				}
				initializedFlag = true;
			} catch (MHHapiException e) {
				notificationInitialState.clear();
				MTDebug.log(e.toString());
			} catch (JSONException e) {
				notificationInitialState.clear();
				MTDebug.log(e.toString());
			}

			checkNotificationState(notificationInitialState);
		}

	}

	/**
	 * Only types whose stored status is NEW (-1) are sent. forum_post uses the community forum
	 * preference instead of its default_on value.
	 */
	private void checkNotificationState(
			List<MTGCMItem> NotificationInitialState) {
		if (NotificationInitialState != null) {
			for (MTGCMItem item : NotificationInitialState) {
				if (getNotificationStatus(item.getType()).equals(
						GCM_NOTIFICATION_STATUS.NEW)) {
					boolean switchStatus = item.isDefaultOn();

					if (item.getType().equals("forum_post")) {
						switchStatus = MTPreferenceUtil.getIsCommunityForumNotificationEnabled();
					}
					checkSingleNotificationState(item.getType(), switchStatus);
				}
			}
		}
	}

	/**
	 * The local preference is written only when the server answers "0". A failed or empty status
	 * leaves the type NEW, so a later checkNotificationState sends it again.
	 */
	private void checkSingleNotificationState(final String type,
			final boolean switchStatus) {

		MTGCMNotificationManager.getInstance().updateSwitchStatus(switchStatus,
				type, new MTGCMNotificationTypeView.CompletionListener() {
					@Override
					public void onCompletion(String status) {
						// Save status of this type locally if the update
						// request successed
						if (status.equalsIgnoreCase("0")) {
							MTPreferenceUtil.setNotificationEnabled(type,
									switchStatus ? 1 : 0);
						}
					}
				});

	}

	/**
	 * Returns true only when the result code is SUCCESS. For any other code it returns false and,
	 * when the error is user-recoverable and the app is not on an emulator, posts the Play
	 * Services error dialog over the current activity on the main thread.
	 */
	public boolean checkPlayServices() {

		boolean notConnectedToPlayService = true;

		final int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(MTApp.getContext());

		if (resultCode != ConnectionResult.SUCCESS) {
			notConnectedToPlayService = false;
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)
					&& !MTDeviceUtil.checkRunningOnEmulator()) {
				// not known cause activity is null
				MTThreadUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						GooglePlayServicesUtil.getErrorDialog(resultCode,
								MTApp.getCurrentActivity(), resultCode).show();
					}
				});

			}
			MTDebug.log("Google Play Services Not Connected");
		} else {
			MTDebug.log("Google Play Services Connected");
		}
		return notConnectedToPlayService;

	}

	//
	// Notification center API
	//

	public void getSortedNotificationList(final MTGCMNotificationFragment.ReadCompletionListener callback) {
		// Reads the persisted list rather than cache, then drops expired entries and sorts the
		// rest by time off the main thread; the callback runs in onPostExecute.
		new MHAsyncTask<ArrayList<MTGCMNotification>>() {
			@Override
			public ArrayList<MTGCMNotification> doInBackground() {
				ArrayList<MTGCMNotification> data = getCacheFromFile();
				data = MTGCMNotificationHelper.removeExpiredNotification(data);

				return MTGCMNotificationHelper.sortNotificationByTime(data);

			}

			@Override
			public void onPostExecute(ArrayList<MTGCMNotification> result) {
				if (callback != null) {
					callback.onCompletion(result);
				}
			};
		}.execute();
	}

	/**
	 * A tapped system notification that names a module (MTNotificationUtil.EXTRA_MODULE_ID on the
	 * intent) opens the module of its cached notification and marks that read, as its inbox row
	 * does: the one with the intent's MTNotificationUtil.EXTRA_NOTIFICATION_ID. An intent without a
	 * module opens nothing.
	 */
	public void openNotificationModule(final Activity activity, Intent intent) {
		final String moduleId = intent.getStringExtra(MTNotificationUtil.EXTRA_MODULE_ID);
		// A missing id defaults to 0 and is then matched like any other id.
		final int notificationId = intent.getIntExtra(MTNotificationUtil.EXTRA_NOTIFICATION_ID, 0);
		if (moduleId == null) {
			return;
		}
		getSortedNotificationList(new MTGCMNotificationFragment.ReadCompletionListener() {
			@Override
			public void onCompletion(List<MTGCMNotification> notifications) {
				// The match runs against a freshly read list with expired entries removed, so an
				// expired or never-cached notification opens nothing.
				for (MTGCMNotification notification : notifications) {
					if (notification.getNotificationId() == notificationId) {
						MTNavigation.navigateWithModule(activity, notification.getModule(), false);
						updateNotificationReadStatus(notification.getNotificationId(), true);
						return;
					}
				}
			}
		});
	}

	/**
	 * Nothing prevents adding the same listener twice, and a duplicate is then notified twice per
	 * update.
	 */
	public void registerNotificationListener(NotificationListener listener) {
		listeners.add(listener);
	}

	public void unregisterNotificationListener(NotificationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The background step reads the persisted list, marks the first entry with the given id among
	 * the unexpired ones, and returns the list read from storage. onPostExecute then replaces
	 * cache with it and rewrites storage on the main thread.
	 */
	public void updateNotificationReadStatus(final int id,
			final boolean status) {

		new AsyncTask<List<MTGCMNotification>, Void, ArrayList<MTGCMNotification>>() {
			@Override
			protected void onPostExecute(
					ArrayList<MTGCMNotification> updatedCache) {
				cache = updatedCache;
				saveCacheToFile(updatedCache);
			}

			@Override
			protected ArrayList<MTGCMNotification> doInBackground(List<MTGCMNotification>... lists) {

				ArrayList<MTGCMNotification> notifications = MTGCMNotificationManager.this
						.getCacheFromFile();

				List<MTGCMNotification> filterNotifications = MTGCMNotificationHelper
						.removeExpiredNotification(notifications);

				for (MTGCMNotification notification : filterNotifications) {
					if (notification.getNotificationId() == id) {
						notification.setRead(status);
						break;
					}
				}

				return notifications;
			}
		}.execute(cache);

	}

	/**
	 * The token is saved locally only when the server status is "0". The callback receives the
	 * status in every case, including "" after a failure.
	 */
	public void uploadRegId(final String regId, final MTRegisterGCMIntentService.CompletionListener callback) {
		MTDebug.log("Registering Token with server: " + regId);
		new MHAsyncTask<String>() {
			@Override
			public String doInBackground() {
				return uploadRegId(regId);
			}
			@Override
			public void onPostExecute(String status) {
				MTDebug.log("Registering token status: " + status);
				if (status.equals("0")) {
					MTDebug.log("Saving Token");
					MTPreferenceUtil.saveGCMRegId(regId);
				}
				if (callback != null) {
					callback.onCompletion(status);
				}
			};
		}.execute();
	}

	/**
	 * POSTs {"token": regId} as the JSON body and also passes the same map to doRequest. It
	 * returns the response's "status_code", or "" on an HTTP or JSON error.
	 */
	protected String uploadRegId(String new_RegID) {
		MHHttpConnection connection = new MHHttpConnection();
		String status = "";
		try {

			List<NameValuePair> headers = MTAccountManager.getInstance().getRequestHeaders();
			headers.add(new BasicNameValuePair("Accept", "application/json"));

			Map<String, String> params = new HashMap<String, String>();
			params.put("token", new_RegID);

			// convert the parameters to JSON object
			String body = getJSONParams(params);

			String response = connection
					.doRequest(MTC.url.getNotificationTokenUrl(),
							"POST", params, headers, body);
			MTDebug.log("Response from Push Reg ID Upload: " + response);

			JSONObject responseJSON = JSONObjectInstrumentation.init(response);
			status = responseJSON.getString("status_code");

		} catch (MHHapiException e) {
			MTDebug.log("Upload GCM regId HTTP connection error: " + e);
		} catch (JSONException e) {
			MTDebug.log("Upload GCM regId JSON Exception" + e);
		}

		return status;
	}

	/**
	 * PUTs the type and an "enable" string. For example, switching forum_post off sends
	 * notification_type "forum_post" with enable "false". The callback receives "status_code", or
	 * "" on error.
	 */
	public void updateSwitchStatus(final boolean isChecked,
			final String notificationType, final MTGCMNotificationTypeView.CompletionListener callback) {
		new MHAsyncTask<String>() {
			@Override
			public String doInBackground() {
				String status = "";
				try {

					MHHttpConnection connection = new MHHttpConnection();

					List<NameValuePair> headers = MTAccountManager
							.getInstance().getRequestHeaders();
					headers.add(new BasicNameValuePair("Accept",
							"application/json"));

					Map<String, String> params = new HashMap<String, String>();
					params.put("notification_type", notificationType);
					params.put("enable", isChecked ? "true" : "false");

					// convert the parameters to JSON object
					String body = getJSONParams(params);
					String response = connection.doRequest(
							MTC.url.getNotificationSettingUrl(),
							"PUT", params, headers, body);

					JSONObject responseJSON = JSONObjectInstrumentation.init(response);
					status = responseJSON.getString("status_code");

				} catch (MHHapiException e) {
					MTDebug.log("Update switch status HTTP connection error: "
							+ e);
				} catch (JSONException e) {
					MTDebug.log("Update switch status JSON Exception" + e);
				}

				return status;
			}

			@Override
			public void onPostExecute(String status) {
				if (callback != null) {
					callback.onCompletion(status);
				}
			}
		}.execute();
	}

	/**
	 * A read-increment-write on the preference: an unset value (-1) reads as 0, so the first
	 * increment stores 1.
	 */
	private void addNotificationCount() {
		MTPreferenceUtil.setNotificationCount(getNotificationCount() + 1);
	}

	/**
	 * id, body, title, read flag and module are required fields, and a JSONException stops parsing
	 * and keeps only the entries read so far. The created time is optional and falls back to the
	 * new object's own value. The module is stored as a JSON string and parsed again here.
	 */
	private ArrayList<MTGCMNotification> getCacheFromFile() {
		ArrayList<MTGCMNotification> cache = new ArrayList<MTGCMNotification>();
		byte[] bytes = MTInternalMemoryCache.getInstance().get(gcmFileName);
		if (bytes != null && bytes.length > 0) {
			try {
				JSONArray jsonArray = JSONArrayInstrumentation.init(new String(bytes));
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						MTGCMNotification notification = new MTGCMNotification();
						notification.setNotificationId(obj
								.getInt(MTGCMNotification.KEY_ID));
						notification.setNotificationBody(obj
								.getString(MTGCMNotification.KEY_BODY));
						notification.setNotificationTitle(obj
								.getString(MTGCMNotification.KEY_TITLE));
						notification.setRead(obj
								.getBoolean(MTGCMNotification.KEY_IS_READ));
						notification.setCreatedTime(obj.optLong(MTGCMNotification.KEY_CREATED_TIME,
								notification.getCreatedTime()));

						JSONObject object = JSONObjectInstrumentation.init(obj.getString(MTGCMNotification.KEY_MODULE));
						notification.setModule(new MTModule(object));
						cache.add(notification);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cache;
	}

    /**
     * -1 maps to NEW and 0 to DISABLED; any other stored value, such as 1, maps to ENABLED.
     */
    public GCM_NOTIFICATION_STATUS getNotificationStatus(String type) {
        int value = MTPreferenceUtil.getIsNotificationEnabled(type);
        if (value == -1) {
            return GCM_NOTIFICATION_STATUS.NEW;
        } else if (value == 0) {
            return GCM_NOTIFICATION_STATUS.DISABLED;
        } else {
            return GCM_NOTIFICATION_STATUS.ENABLED;
        }
	}

	//
	// Section APIs
	//
	
	public List<String> getListForSection(String section) {
		
		// Returns the types of the section in resource order; the result is empty before
		// initialization or for an unknown section.
		List<String> itemList = new ArrayList<String>();
		
		for (MTGCMItem item : notificationInitialState) {
			if(item.getSection().equals(section)) {
				itemList.add(item.getType());
			}
		}
		return itemList;
	}

	public List<String> getSectionList() {
		// Distinct sections in the order they first appear; contains is a linear scan, so this is
		// quadratic in the number of items.
		List<String> sectionList = new ArrayList<String>();
		
		for (MTGCMItem item : notificationInitialState) {
			if(!sectionList.contains(item.getSection())) {
				sectionList.add(item.getSection());
			}
		}
		return sectionList;
	}

	/**
	 * Returns the first item with the type, or null when none matches, including before
	 * initialization.
	 */
	public MTGCMItem getGCMItemByType(String type) {
		
		for (MTGCMItem gcmItem : notificationInitialState) {
			if(type.equals(gcmItem.getType())) {
				return gcmItem;
			}
		}
		
		return null;
	}

	//
	// Interfaces and MISC
	//

	public interface NotificationListener {
		/**
		 * Called after the count is reset and after a notification is added to the cache.
		 */
		public void notifyNotificationUpdated();
	}

}
