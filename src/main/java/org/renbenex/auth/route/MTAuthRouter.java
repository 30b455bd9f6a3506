package org.renbenex.auth.route;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.MTWebViewActivity;
import org.renbenex.medtracker.branding.MTBrandManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;

/**
 * Opens the account screens by intent action, so each app picks the screens in its manifest. An
 * action is the app's package name, a dot and a suffix ({@link #getIntentWithActionSuffix}):
 * "signup", "authentication", "account", "onboard", "home", and "sync" for the sync service.
 * Terms and privacy pages open in the web view. Deep links (app URL scheme, host = action) go to
 * the listeners registered for them.
 */
public class MTAuthRouter {

	public static final String SUFFIX_SIGN_UP = "signup";
	public static final String SUFFIX_AUTHENTICATION = "authentication";
	public static final String SUFFIX_ACCOUNT = "account";
	public static final String SUFFIX_ONBOARD = "onboard";
	public static final String SUFFIX_HOME = "home";

	public static final String TERMS_ENDPOINT = "/terms";
	public static final String PRIVACY_ENDPOINT = "/privacy";

	private static MTAuthRouter sInstance;

	private static final Map<String, HandleDeepLinkingActionListener> sDeepLinkListeners =
			new HashMap<String, HandleDeepLinkingActionListener>();

	public interface HandleDeepLinkingActionListener {
		void onDeepLinkingValueReceived();
	}

	public static synchronized MTAuthRouter getInstance() {
		if (sInstance == null) {
			sInstance = new MTAuthRouter();
		}
		return sInstance;
	}

	/**
	 * An intent whose action is this app's package name + "." + suffix, limited to this app.
	 */
	public static Intent getIntentWithActionSuffix(String suffix) {
		String packageName = MTApp.getContext().getPackageName();
		Intent intent = new Intent(packageName + "." + suffix);
		intent.setPackage(packageName);
		return intent;
	}

	/**
	 * Whether this app declares an activity for the action with this suffix.
	 */
	public static boolean isIntentFilterAvailable(String suffix) {
		PackageManager pm = MTApp.getContext().getPackageManager();
		return !pm.queryIntentActivities(getIntentWithActionSuffix(suffix), 0).isEmpty();
	}

	public static boolean isPackageExisted(String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			MTApp.getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	protected static void start(Activity activity, Intent intent,
			MTBaseActivity.ActivityResultCallback callback) {
		if (activity instanceof MTBaseActivity && callback != null) {
			((MTBaseActivity) activity).startActivityForResult(intent, callback);
		} else {
			activity.startActivity(intent);
		}
	}

	public static void fireSignUpIntent(FragmentActivity activity,
			MTAuthBaseActivity.MTAuthenticationTrigger trigger,
			MTBaseActivity.ActivityResultCallback callback) {
		Intent intent = getIntentWithActionSuffix(SUFFIX_SIGN_UP);
		intent.putExtra(MTAuthBaseActivity.EXTRA_TRIGGER, trigger.value);
		start(activity, intent, callback);
	}

	public static void fireAuthenticationIntent(Activity activity,
			MTAuthBaseActivity.MTAuthenticationTrigger trigger,
			MTBaseActivity.ActivityResultCallback callback) {
		Intent intent = getIntentWithActionSuffix(SUFFIX_AUTHENTICATION);
		intent.putExtra(MTAuthBaseActivity.EXTRA_TRIGGER, trigger.value);
		start(activity, intent, callback);
	}

	public static void fireAccountIntent(Activity activity,
			MTBaseActivity.ActivityResultCallback callback) {
		start(activity, getIntentWithActionSuffix(SUFFIX_ACCOUNT), callback);
	}

	public static void fireOnboardingIntent(Activity activity,
			MTBaseActivity.ActivityResultCallback callback) {
		start(activity, getIntentWithActionSuffix(SUFFIX_ONBOARD), callback);
	}

	/**
	 * Home gets the extras the activity was started with, such as a tapped notification's module.
	 */
	public static void fireHomeIntent(Activity activity) {
		activity.startActivity(getIntentWithActionSuffix(SUFFIX_HOME).putExtras(activity.getIntent()));
	}

	public static void fireTermsIntent(Activity activity) {
		activity.startActivity(MTWebViewActivity.getWebViewActivityIntentForEndPoint(activity,
				TERMS_ENDPOINT, MTValues.getString(R.string.Login_Terms_and_Conditions)));
	}

	public static void firePrivacyIntent(Activity activity) {
		activity.startActivity(MTWebViewActivity.getWebViewActivityIntentForEndPoint(activity,
				PRIVACY_ENDPOINT, MTValues.getString(R.string.Login_Privacy_Policy)));
	}

	/**
	 * Opens the app or page the URL names; nothing happens when no app handles it.
	 */
	public static void fireLauncherActivity(Activity activity, String appURL) {
		if (appURL == null || appURL.length() == 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appURL));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MTDebug.log("No app to open " + appURL);
		}
	}

	/**
	 * The drawer's brand logo opens the current brand's app.
	 */
	public static void onBrandLogoClick(Activity activity) {
		fireLauncherActivity(activity, MTBrandManager.getInstance().getCurrentBrand().getAppURL());
	}

	public static void registerDeepLinkListener(String action, HandleDeepLinkingActionListener listener) {
		synchronized (sDeepLinkListeners) {
			sDeepLinkListeners.put(action, listener);
		}
	}

	/**
	 * Runs the listener registered for the host of the intent's deep link
	 * (app URL scheme + action, e.g. "sugarsense://blood_glucose_entry").
	 *
	 * @return whether a listener took it
	 */
	public static boolean handleDeepLink(Intent intent) {
		Uri data = intent == null ? null : intent.getData();
		if (data == null || data.getHost() == null) {
			return false;
		}
		HandleDeepLinkingActionListener listener;
		synchronized (sDeepLinkListeners) {
			listener = sDeepLinkListeners.get(data.getHost());
		}
		if (listener == null) {
			MTDebug.log("No deep link listener for " + data);
			return false;
		}
		listener.onDeepLinkingValueReceived();
		return true;
	}
}
