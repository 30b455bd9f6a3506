/*
 * Gives every backend request a full URL. Most URL getters go through forSuffix, which calls
 * getHostname on each call, so a switch of domain or debug override takes effect on the next URL
 * built, and nothing is cached. The login and account-info getters instead take their host from
 * the caller, so they ignore both the override and the current domain. The nested classes only
 * group values and hold no state.
 */
package org.renbenex.medtracker;

import java.util.Calendar;
import java.util.Date;

import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * Constants: backend URLs, data definition values and defaults. The backend URLs are built from
 * the current domain's hostname, or from the debug server override when one is set.
 */
public class MTC {

	/**
	 * Host[:port] of the backend: the debug override when set, otherwise the current domain's.
	 */
	static String getHostname() {
		// An empty override counts as unset and falls through to the current domain.
		String override = MTDebug.getDebugOverrideBaseURL();
		if (override != null && override.length() > 0) {
			return override.replace("https://", "").replace("http://", "");
		}
		return MTAppDomainManager.getSharedManager().getCurrentDomain().getHostname();
	}

	/**
	 * The full URL, with scheme, of the host that serves the articles and web content.
	 */
	public static String getAppsContentHost() {
		return "https://" + getHostname();
	}

	public static class url {

		public static final String SUFFIX_LOGIN = "/api/v1/login";
		public static final String SUFFIX_LOGIN_WITH_SECRET = "/api/v1/login_with_secret";
		public static final String SUFFIX_LOGIN_WITH_SECRET_SEAMLESS = "/api/v1/login_with_secret_seamless";
		public static final String SUFFIX_SIGNUP = "/api/v1/signup";
		public static final String SUFFIX_CHECK_USERNAME = "/api/v1/check_username";
		public static final String SUFFIX_RESET_PASSWORD = "/api/v1/reset_password";
		public static final String SUFFIX_ANONYMOUS_CREATE = "/api/v1/anonymous/create";
		public static final String SUFFIX_ANONYMOUS_MERGE = "/api/v1/anonymous/merge";
		public static final String SUFFIX_LOGOUT = "/api/v1/logout";

		static final String SUFFIX_ACCOUNT_INFO = "/api/v1/account";
		static final String SUFFIX_NOTIFICATION_TOKEN = "/api/v1/notifications/token";
		static final String SUFFIX_NOTIFICATION_SETTING = "/api/v1/notifications/setting";
		static final String SUFFIX_PROBLEM_REPORT = "/api/v1/problem_reports";
		static final String SUFFIX_RESET_STEP = "/api/v1/steps/reset_notification";
		static final String SUFFIX_DYNACARE_LOGOUT = "/dynacare/logout";
		static final String SUFFIX_DYNACARE_KEEP_ACTIVE = "/dynacare/keep_active";
		static final String SUFFIX_TIPS = "/api/v1/tips";
		static final String SUFFIX_ADMIN_CONTROL = "/api/v1/admin_control";
		static final String SUFFIX_ARTICLES = "/api/v1/articles";
		static final String SUFFIX_SURVEY_ANSWER = "/api/v1/surveys/answer";
		static final String SUFFIX_FORCED_UPGRADE = "/api/v1/forced_upgrade";

		/** Community forum pages, opened on the account's domain. */
		public static final String DIABETES_TYPE_1_ENDPOINT = "/communities/type-1-diabetes";
		public static final String DIABETES_TYPE_2_ENDPOINT = "/communities/type-2-diabetes";
		public static final String DIABETES_PREVENTION_ENDPOINT = "/communities/diabetes-prevention";
		public static final String DIABETES_GESTATIONAL_ENDPOINT = "/communities/gestational-diabetes";

		private static String forSuffix(String suffix) {
			return "https://" + getHostname() + suffix;
		}

		/**
		 * Uses the given hostname as is, so the debug override and the current domain play no
		 * part.
		 */
		public static String getGetAccountInfoUrl(String hostname) {
			return "https://" + hostname + SUFFIX_ACCOUNT_INFO;
		}

		/**
		 * Built from the given domain's hostname, not from getHostname, so the override does not
		 * apply.
		 */
		public static String getLoginWithUsernamePasswordUrl(MTDomain domain) {
			return "https://" + domain.getHostname() + SUFFIX_LOGIN;
		}

		public static String getNotificationTokenUrl() {
			return forSuffix(SUFFIX_NOTIFICATION_TOKEN);
		}

		public static String getNotificationSettingUrl() {
			return forSuffix(SUFFIX_NOTIFICATION_SETTING);
		}

		public static String getProblemReportUrl() {
			return forSuffix(SUFFIX_PROBLEM_REPORT);
		}

		public static String getResetStepUrl() {
			return forSuffix(SUFFIX_RESET_STEP);
		}

		public static String getDynacareLogOutUrl() {
			return forSuffix(SUFFIX_DYNACARE_LOGOUT);
		}

		public static String getDynacareKeepActiveUrl() {
			return forSuffix(SUFFIX_DYNACARE_KEEP_ACTIVE);
		}

		public static String getTipsUrl() {
			return forSuffix(SUFFIX_TIPS);
		}

		public static String getAdminControlUrl() {
			return forSuffix(SUFFIX_ADMIN_CONTROL);
		}

		/**
		 * The articles of one content category, on the content host.
		 */
		public static String getArticleListUrl(int categoryId) {
			return getAppsContentHost() + SUFFIX_ARTICLES + "?category_id=" + categoryId;
		}

		public static String getSurveyAnswerUrl() {
			return forSuffix(SUFFIX_SURVEY_ANSWER);
		}

		public static String getForcedUpgradeUrl() {
			return forSuffix(SUFFIX_FORCED_UPGRADE);
		}
	}

	public static class dataDef {

		public static class insulin_values {
			/** The first type is the default one. */
			public static final String[] INSULIN_TYPES = { "Rapid-acting", "Short-acting",
					"Intermediate-acting", "Long-acting", "Mix" };
		}

		public static class insulin_brand {
			public static final String[] INSULIN_BRAND = { "Humalog", "NovoLog", "Apidra", "Fiasp",
					"Humulin R", "Novolin R", "Humulin N", "Novolin N", "Lantus", "Levemir", "Toujeo",
					"Tresiba", "Basaglar", "Humalog Mix", "NovoLog Mix", "Other" };
		}
	}

	public static class bloodSugar {
		/** Estimate carb choices; each lower-cased equals an estimate carb name. */
		public static final String[] EASY_CARBS = { "Low", "Medium", "High" };
	}

	public static class defaults {

		/**
		 * The number of years subtracted from the current year to get the default birth year.
		 */
		private static final int DEFAULT_AGE = 40;

		/**
		 * January 1st, forty years before the current year.
		 */
		public static Date getDefaultDOB() {
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR) - DEFAULT_AGE;
			// Clearing drops the time of day and milliseconds that getInstance carried, so the
			// result is exactly midnight in the default time zone. A current year of Y gives
			// January 1 of Y minus 40, 00:00:00.000.
			cal.clear();
			cal.set(year, Calendar.JANUARY, 1);
			return cal.getTime();
		}
	}
}
