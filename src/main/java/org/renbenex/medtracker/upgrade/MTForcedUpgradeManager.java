/*
 * Compares the installed version code with a minimum fetched from the server in a background task,
 * then either shows a blocking dialog or runs the callback. The shared instance holds no state, so
 * each checkUpgrade call makes a fresh request. Every failure path yields a minimum of 0, which
 * lets the app continue.
 */
package org.renbenex.medtracker.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTHttpConnection;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;

/**
 * Asks the server for the lowest app version still allowed. An older app gets a dialog that can
 * only lead to the store page; otherwise, or when the server cannot be asked, the callback runs.
 */
public class MTForcedUpgradeManager {
	private static MTForcedUpgradeManager instance;

	public static synchronized MTForcedUpgradeManager getInstance() {
		if (instance == null) {
			instance = new MTForcedUpgradeManager();
		}
		return instance;
	}

	/**
	 * GET with the app key and version code; the server answers
	 * {"status_code":0,"data":{"minimum_version_code":N}}.
	 */
	public void checkUpgrade(final Activity activity, final MHCallback callback) {
		// The task's result is the minimum version code; 0 lets the callback run for any version
		// code of 0 or more.
		new MHAsyncTask<Integer>() {
			@Override
			public Integer doInBackground() {
				try {
					Map<String, String> params = MTAccountManager.getInstance().getRequestParams();
					params.put("app_key", MTValues.getAppKey());
					params.put("version_code", String.valueOf(MTValues.getVersionCode()));
					String response = new MTHttpConnection().doRequest(MTC.url.getForcedUpgradeUrl(), "GET", params,
							MTAccountManager.getInstance().getRequestHeaders(), null);
					// A null response becomes "{}", whose missing status_code reads as -1, so the
					// task falls through to return 0 without throwing.
					JSONObject json = new JSONObject(response == null ? "{}" : response);
					if (json.optInt("status_code", -1) == 0) {
						// Data without minimum_version_code gives 0; a missing data object throws
						// JSONException, which is logged and caught below.
						return json.getJSONObject("data").optInt("minimum_version_code", 0);
					}
				} catch (MHHapiException e) {
					MTDebug.log("Upgrade check failed: " + e);
				} catch (JSONException e) {
					MTDebug.log("Upgrade check not readable: " + e);
				}
				return 0;
			}

			@Override
			public void onPostExecute(Integer minimumVersionCode) {
				// With version 12 and minimum 15 the dialog shows; with minimum 12 the callback
				// runs, because equal is allowed. The callback never runs once the dialog is
				// shown.
				if (MTValues.getVersionCode() < minimumVersionCode) {
					showUpgradeDialog(activity);
				} else if (callback != null) {
					callback.done();
				}
			}
		}.execute();
	}

	/**
	 * The update button is the only way out because the dialog cannot be cancelled and has no
	 * other button; it opens the store for this package and finishes the activity.
	 */
	private void showUpgradeDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.Upgrade_Update_Required)
				.setMessage(R.string.Upgrade_Please_update_the_app_to_continue)
				.setCancelable(false)
				.setPositiveButton(R.string.Upgrade_Update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MTNavigation.openStore(activity, activity.getPackageName());
						activity.finish();
					}
				})
				.show();
	}
}
