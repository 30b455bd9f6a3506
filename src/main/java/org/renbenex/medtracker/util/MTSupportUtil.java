package org.renbenex.medtracker.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.support.MTSupportHelper;
import org.renbenex.medtracker.view.MTLoadingDialog;

/**
 * App support: a problem report is uploaded, then an email to support is opened whose subject
 * names the report.
 */
public class MTSupportUtil {

	/**
	 * Uploads a problem report (database, log, preferences, device data) and then opens the
	 * support email. The loading dialog passed in is not used; the helper shows its own.
	 */
	public static void startSupport(Activity activity, MTLoadingDialog loadingDialog) {
		if (activity == null) {
			MTDebug.log("Support: no activity to start from");
			return;
		}
		new MTSupportHelper(activity, new ArrayList<File>(), new JSONArray(), loadingDialog)
				.startSupportProcess();
	}

	/**
	 * Opens an email to the support address (a string resource) with this subject; the body
	 * names the app, its version and the device.
	 */
	public static void sendSupportEmail(Activity activity, int emailResourceId, String subject) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { MTValues.getString(emailResourceId) });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n" + MTValues.getAppName() + " "
				+ MTValues.getVersionName() + "\nAndroid " + Build.VERSION.RELEASE + ", "
				+ Build.MANUFACTURER + " " + Build.MODEL);
		try {
			activity.startActivity(Intent.createChooser(emailIntent, null));
		} catch (ActivityNotFoundException e) {
			MTDebug.log("Support: no email app");
		}
	}

	/**
	 * Describes the device and the app, for problem reports.
	 */
	public static JSONObject getDeviceData() {
		JSONObject data = new JSONObject();
		try {
			data.put("type", "device_data");
			data.put("manufacturer", Build.MANUFACTURER);
			data.put("model", Build.MODEL);
			data.put("os_version", Build.VERSION.RELEASE);
			data.put("sdk_int", Build.VERSION.SDK_INT);
			data.put("app_name", MTValues.getAppName());
			data.put("app_version", MTValues.getVersionName());
			data.put("app_version_code", MTValues.getVersionCode());
			data.put("package", MTValues.getPackageName());
			data.put("device_id", MTValues.getDeviceID());
			data.put("locale", Locale.getDefault().toString());
			data.put("time_zone", TimeZone.getDefault().getID());
		} catch (JSONException e) {
			MTDebug.log(e.getClass() + ": " + e.getMessage());
		}
		return data;
	}

	/**
	 * The form fields of the problem report upload: the account's request fields and a short
	 * description of app and device.
	 */
	public static Map<String, String> getProblemReportParams() {
		Map<String, String> params = MTAccountManager.getInstance().getRequestParams();
		params.put("problem_report[app_name]", MTValues.getAppName());
		params.put("problem_report[app_version]", MTValues.getVersionName());
		params.put("problem_report[os_version]", Build.VERSION.RELEASE);
		params.put("problem_report[device]", Build.MANUFACTURER + " " + Build.MODEL);
		return params;
	}
}
