/*
 * Central static accessor for app configuration: nearly every getter reads a string, boolean,
 * color, drawable or array resource through MTApp.getContext(). The plain getString, getBoolean,
 * getColor, getDrawable and getStringArray helpers turn a missing context or a failed lookup into
 * null, false or 0 instead of throwing. Build variants are told apart by the ".beta" package
 * suffix, which both getIsBeta and the sibling-package getters rely on. The app ID can be
 * overridden at runtime through setAppID, and the version name is cached after its first
 * successful lookup. Brand checks are substring tests on the app name or on the signed-in
 * account's domain name.
 */
package org.renbenex.medtracker.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;

public class MTValues {
	private static final String BETA_SUFFIX = ".beta";

	/**
	 * Maps a base package name, without the beta suffix, to the short key that
	 * getAppIconByPackageName turns into a drawable name; initAppKeyFromPackageMapping fills it.
	 */
	private static Map<String, String> appKeyFromPackageMapping;

	private static void initAppKeyFromPackageMapping() {
		appKeyFromPackageMapping = new HashMap<String, String>();
		appKeyFromPackageMapping.put("org.renbenex.mc", "mc");
		appKeyFromPackageMapping.put("org.renbenex.mydiet", "mdd");
		appKeyFromPackageMapping.put("org.renbenex.sugarsense", "ss");
		appKeyFromPackageMapping.put("org.renbenex.iamexpecting", "ie");
		appKeyFromPackageMapping.put("org.renbenex.qa", "ah");
		appKeyFromPackageMapping.put("org.renbenex.dp", "plus");
		appKeyFromPackageMapping.put("com.bostonheartdiagnostics.mybostonheart", "bh");
		appKeyFromPackageMapping.put("org.renbenex.heartwell", "hw");

	}

	public static String getAppName() {
		return getString(R.string.app_name);
	}

	public static String getAppLoginTitle() {
		// When the app name contains "Plus" (see getISDynacare), a fixed brand word and a space
		// are put in front of it; otherwise the plain app name is returned.
		return getISDynacare() ? "Dynacare " + getAppName() : getAppName();
	}

	public static String getAppID() {
		// A non-null override from setAppID wins over the resource value; setting the override
		// back to null restores the app_id resource.
		if (mTmpAppID != null) {
			return mTmpAppID;
		}
		return getString(R.string.app_id);
	}

	public static String getAppURLScheme() {
		return getString(R.string.app_url_scheme) + "://";
	}

	private static String mTmpAppID = null;

	public static void setAppID(String tmpAppId) {
		// Cookies for the current domain are deleted before the override is stored, so the next
		// request under the new ID starts without the old domain cookies.
		MTHttpUtil.deleteCookies(MTAppDomainManager.getSharedManager()
				.getCurrentDomain());
		mTmpAppID = tmpAppId;
	}

	private static String getTestProductNumber() {
		return getString(R.string.test_google_project_id);
	}

	public static String getProductNumber() {
		return getString(R.string.google_project_id);
	}

	public static String getAppKey() {
		return getString(R.string.app_key);
	}

	public static String getDeviceID() {
		return MTDeviceUtil.getDeviceId(MTApp.getContext());
	}

	public static String getNewRelicAuthToken() {
		// A build is beta when this app's own package ends in ".beta", and beta builds read a
		// separate token resource.
		return getIsBeta() ? getString(R.string.newrelic_auth_token_beta)
				: getString(R.string.newrelic_auth_token);
	}

	public static String getLanvizaAppToken() {
		return getString(R.string.lanviza_app_token);
	}

	public static String getDomainId() {
		return getString(R.string.domain_id);
	}

	public static String getCommunitiesAppName() {
		return getString(R.string.communities_app_name);
	}

	public static String getBrandingAppName() {
		return getString(R.string.branding_app_name);
	}

	public static String getMixpanelID() {
		return getString(R.string.mixpanel_id);
	}

	public static String getPackageName() {
		return MTApp.getContext().getPackageName();
	}

	public static String getMDDPackageName() {
		return getPackageName(R.string.package_mdd);
	}

	public static String getMCPackageName() {
		return getPackageName(R.string.package_mc);
	}

	public static String getIEPackageName() {
		return getPackageName(R.string.package_ie);
	}

	public static String getPHPackageName() {
		return getPackageName(R.string.package_ph);
	}

	public static String getSSPackageName() {
		return getPackageName(R.string.package_ss);
	}

	protected static String getPackageName(int resource_package_id) {
		// Sibling packages follow this app's build flavor: a release build returns the resource
		// value as is, and a beta build returns its ".beta" form.
		String basePackageName = getString(resource_package_id);

		if (getIsBeta()) {
			basePackageName = getBetaVersionOfPackage(basePackageName);
		}
		return basePackageName;

	}

	/**
	 * Appends ".beta" only when it is not already there, so repeated calls are harmless:
	 * "org.renbenex.mc" becomes "org.renbenex.mc.beta", and "org.renbenex.mc.beta" comes back
	 * unchanged.
	 */
	public static String getBetaVersionOfPackage(String package_name) {
		return !getIsBeta(package_name) ? package_name + BETA_SUFFIX
				: package_name;
	}

	public static boolean getIsBeta() {
		return getIsBeta(getPackageName());
	}

	public static boolean getIsBeta(String package_name) {
		// This is a case-sensitive suffix test, and a null package name throws
		// NullPointerException.
		return package_name.endsWith(BETA_SUFFIX);
	}

	public static boolean getIsMasterApp() {
		// These flags come through getBoolean, so a missing resource or an absent context reads as
		// false.
		return getBoolean(R.bool.master_app_flag);
	}
	
	public static boolean getIsPeoplePropertiesAllowedApp(){
		return getBoolean(R.bool.people_property_app_flag);
	}
	
	public static boolean getIsTablet() {
		return getBoolean(R.bool.isTablet);
	}

	public static boolean getIsMedtronicAppByAppName(String appName) {
		// The match is a case-sensitive substring test: "iPro Sensor" matches but "ipro" does not,
		// and null yields false.
		return (appName != null && (appName.contains("iPro") || appName
				.contains("Medtronic")));
	}

	public static boolean getIsMDD() {
		String appName = getAppName();
		return (appName != null && (appName.contains("diary") || appName
				.contains("MDD Beta")));
	}

	public static boolean getISDynacare() {
		String appName = getAppName();
		return (appName != null && appName.contains("Plus"));
	}

	public static boolean getIsMedtronic() {
		String appName = getAppName();
		// This is the same test as getIsMedtronicAppByAppName, applied to this app's own name.
		return (appName != null && (appName.contains("iPro") || appName
				.contains("Medtronic")));
	}

	/**
	 * Guards the lazy fill of mCachedVersionName, so concurrent first calls query the package
	 * manager one at a time instead of racing on the field.
	 */
	private static final Object version_name_mutex = new Object();

	private static String mCachedVersionName = null;

	public static String getVersionName() {
		synchronized (version_name_mutex) {
			if (mCachedVersionName == null) {
				try {
					mCachedVersionName = MTApp.getContext()
							.getPackageManager()
							.getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					MTDebug.log(e.getClass() + ": " + e.getMessage());
					// A failed lookup returns "" without caching it, so the next call queries the
					// package manager again.
					return "";
				}

			}
		}
		return mCachedVersionName;
	}

	public static boolean isLanviZaBuild() {
		// The result depends on getVersionName, so a failed version lookup ("") counts as not
		// being such a build.
		return getVersionName().endsWith("TF");
	}

	public static int getVersionCode() {
		int cVersion = 0;
		try {
			// Unlike the version name, this value is not cached; 0 is returned when the package
			// lookup fails.
			cVersion = MTApp.getContext().getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			MTDebug.log(e.getClass() + ": " + e.getMessage());
		}

		return cVersion;
	}

	public static String getHealthDataAuthority() {
		return getString(R.string.health_data_authority);
	}

	public static String getFoodDataAuthority() {
		return getString(R.string.food_data_authority);
	}

	public static String getLocaleStr() {
		// Locale.toString joins the language and country with an underscore, for example "en_US".
		String locale_str = getLocale().toString();
		MTDebug.log("Locale: " + locale_str);
		return locale_str;
	}

	public static Locale getLocale() {
		return MTApp.getContext().getResources().getConfiguration().locale;
	}

	public static String getAuthCookie() {
		return getString(R.string.auth_cookie);
	}

	public static ArrayList<String> getStringArrayAsList(int resource_id) {
		ArrayList<String> array = null;
		try {
			// Returns a mutable copy of the array. When getStringArray yields null, Arrays.asList
			// on the null array throws, the catch swallows the error and the method returns null.
			array = new ArrayList<String>(
					Arrays.asList(getStringArray(resource_id)));
		} catch (Exception e) {
		}
		return array;
	}

	public static String[] getStringArray(int resource_id) {
		String array[] = null;
		Context c = MTApp.getContext();

		if (c != null) {
			try {
				array = c.getResources().getStringArray(resource_id);
			} catch (Exception e) {
			}
		}

		return array;
	}

	public static String getString(int resource_id) {
		String val = null;
		Context c = MTApp.getContext();

		if (c != null) {
			try {
				// The result is null when there is no context or when the lookup throws, for
				// example for an unknown ID, so callers must handle null.
				val = c.getResources().getString(resource_id);
			} catch (Exception e) {
			}
		}

		return val;
	}

	public static String getString(int resource_id, String injected_string) {
		Context c = MTApp.getContext();
		if (c == null)
			return null;
		// Unlike the single-argument getString, these formatting overloads return null only when
		// there is no context; a bad resource ID or a format error propagates as an exception.
		return c.getResources().getString(resource_id, injected_string);
	}

	public static String getString(int resource_id, String injected_string_1,
			String injected_string_2) {
		Context c = MTApp.getContext();
		if (c == null)
			return null;
		return c.getResources().getString(resource_id, injected_string_1,
				injected_string_2);
	}

	public static String getString(int resource_id, String injected_string_1,
			String injected_string_2, String injected_string_3) {
		Context c = MTApp.getContext();
		if (c == null)
			return null;
		return c.getResources().getString(resource_id, injected_string_1,
				injected_string_2, injected_string_3);
	}

	public static String getString(int resource_id, String injected_string_1,
			String injected_string_2, String injected_string_3,
			String injected_string_4) {
		Context c = MTApp.getContext();
		if (c == null)
			return null;
		return c.getResources().getString(resource_id, injected_string_1,
				injected_string_2, injected_string_3, injected_string_4);
	}

	public static int getColor(int resource_id) {
		// The fallback 0 is fully transparent black when read as an ARGB value.
		int val = 0;
		Context c = MTApp.getContext();

		if (c != null) {
			try {

				val = c.getResources().getColor(resource_id);

			} catch (Exception e) {
			}
		}

		return val;
	}

	public static Drawable getDrawable(int resource_id) {
		Drawable val = null;
		Context c = MTApp.getContext();

		if (c != null) {
			try {
				val = c.getResources().getDrawable(resource_id);
			} catch (Exception e) {
			}
		}

		return val;
	}

	public static boolean getBoolean(int resource_id) {
		boolean val = false;
		Context c = MTApp.getContext();

		if (c != null) {
			try {
				val = c.getResources().getBoolean(resource_id);
			} catch (Exception e) {
			}
		}

		return val;
	}

	public static int getAppIconResourceID(Activity activity, String appKey) {
		// Builds the drawable name "promo_<appKey>_screens", for example "promo_ss_screens", and
		// resolves it in the activity's package; getIdentifier returns 0 when no such drawable
		// exists.
		return activity.getResources().getIdentifier(
				"promo_" + appKey + "_screens", "drawable",
				activity.getPackageName());
	}

	public static int getSurveySupportedVersion() {
		return 2;
	}

	public static String getHexString(int color) {
		// The mask drops the alpha byte before formatting: 0xFF336699 becomes "#336699", and -1
		// (opaque white) becomes "#FFFFFF".
		String hex = String.format("#%06X", (0xFFFFFF & color));
		return hex;
	}

	public static String getGuidCookieForHttp() {
		// A stored user cookie takes precedence, and the device ID is the fallback when no cookie
		// is saved.
		if (MTPreferenceUtil.getUserCookie() != null) {
			return MTPreferenceUtil.getUserCookie();
		}

		return MTDeviceUtil.getDeviceId(MTApp.getContext());
	}

	public static int getAppIconByPackageName(String packageName) {
		// Returns -1 for a null or unmapped package, and 0 when the key is known but no
		// "<key>_app_icon" drawable exists.
		int resourceIconID = -1;

		if (appKeyFromPackageMapping == null) {
		}
		// The map is rebuilt on every call before the lookup, so it is always populated here.
		initAppKeyFromPackageMapping();

		if (packageName != null) {
			// "org.renbenex.mc.beta" becomes "org.renbenex.mc", maps to "mc", and resolves
			// "mc_app_icon".
			packageName = packageName.replace(BETA_SUFFIX, "");
			String app_key = appKeyFromPackageMapping.get(packageName);
			if (app_key != null) {
				// A current activity is required, because its resources and package name are used
				// for the lookup.
				Activity activity = MTApp.getCurrentActivity();
				resourceIconID = activity.getResources().getIdentifier(
						app_key + "_app_icon", "drawable",
						activity.getPackageName());
			}
		}
		return resourceIconID;
	}

	public static boolean isCurrentUserFromDynacare() {
		MTAccount userAccount = MTAccountManager.getInstance().getAccount();
		// Every link of the chain is null-checked, so a missing account, domain or name yields
		// false; the match is a case-insensitive substring test on the domain name.
		if (userAccount != null && userAccount.getDomain() != null
				&& userAccount.getDomain().getName() != null
				&& userAccount.getDomain().getName().toLowerCase()
						.contains("dynacare"))
			return true;
		return false;
	}

}
