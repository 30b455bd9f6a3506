/*
 * Part of the stand-in for the app's backend on this machine (see StubServer): the endpoints and
 * the state they keep in memory; what comes from the data files is served by StubContent.
 *
 * Every JSON answer is {"status_code":0,"data":...} on success and {"status_code":N,"message":
 * "..."} otherwise, where N is also the HTTP status (403 not logged in or wrong credentials, 404
 * unknown, 409 taken, 422 invalid; not 401, whose body HttpURLConnection withholds from a
 * streamed POST). A user is identified by the X-User-Id and X-User-Secret
 * headers, or else by the session cookie that logins set.
 *
 * Auth (form fields unless said otherwise; "user" = {"id","secret","login","email","anonymous",
 * "domain_id"}):
 *   POST /api/v1/signup                      JSON {"user":{"login","password","password_confirmation","email"}} -> {"user"}
 *   POST /api/v1/login                       JSON {"user":{"login"(login or email),"password"}} -> {"user","user_id"}
 *   POST /api/v1/login_with_secret           user_id, secret -> {"user"}
 *   POST /api/v1/login_with_secret_seamless  user_id, secret, application_id -> {"user"}
 *   POST /api/v1/check_username              username -> {"username","available"}
 *   POST /api/v1/reset_password              email_or_login -> {"email"} and a message
 *   POST /api/v1/anonymous/create            application_id, device_id -> {"user"} (anonymous)
 *   POST /api/v1/anonymous/merge             user_id, secret of the anonymous user; the caller is the new user -> {"user","merged_records"}
 *   GET  /api/v1/account                     -> {"user"}
 *   POST /api/v1/logout                      -> {"logged_out"}
 * Data of the caller:
 *   POST /api/health_data/sync               JSON {"records":[record]} -> [{"local_id","id"}]
 *   GET  /api/health_data                    field_ids (comma separated), from, to (epoch ms, on "date") -> [record]
 *   POST /api/v1/notifications/token         {"token"} -> {"token"}; status_code "0"
 *   PUT  /api/v1/notifications/setting       {"notification_type","enable":"true"|"false"} -> {"notification_type","enable"}; status_code "0"
 *   GET  /api/v1/notifications/setting       -> {type: enabled}
 *   GET|PUT /api/v1/user/unit_preferences    blood_sugar_units, weight_units -> {"blood_sugar_units","weight_units"}
 *   GET|PUT /api/diabetes_range              hypo, hyper -> {"hypo","hyper"} ({} when never set)
 *   GET  /api/devices                        -> [{"id","name","disabled","subscriptions":[{"external_id"}]}]
 *   POST /api/v1/steps/reset_notification    -> {"reset_count"}
 *   POST /api/v1/problem_reports             multipart, file problem_report[zip_file] -> {"id"}
 * Content (data files):
 *   GET  /api/v1/categories                          -> [{"id","name","article_count"}]
 *   GET  /api/v1/articles                            category_id -> [{"id","category_id","title","summary","thumbnail","url","published"}], newest first
 *   GET  /content/articles/{slug}                    -> the article's HTML page
 *   GET  /content/thumbnails/{slug}.png              -> a PNG thumbnail
 *   GET  /terms, /privacy, /communities/{forum}, /devices, /sponsors/{name} -> HTML pages
 *   GET  /api/v1/tips                                circumstances (comma separated), limit (-1 all) -> [tip]
 *   GET  /api/v1/admin_control                       -> {feature: boolean, "dont_show_tip_threshold": n}
 *   GET  /api/sponsors                               -> [{"name","menu_title","url"}]
 *   GET  /api/v1/surveys                             version -> [survey] not yet answered by the caller
 *   POST /api/v1/surveys/answer                      JSON {"survey_id","question_id","response","version"} -> {"survey_id","question_id","response"}
 *   GET  /api/v1/forced_upgrade                      app_key, version_code -> {"app_key","minimum_version_code","upgrade_required"}
 *   GET  /dynacare/logout, /dynacare/keep_active     -> {"logged_out"} / {"active"}
 */
package org.renbenex.stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.renbenex.stubserver.StubServer.Part;
import org.renbenex.stubserver.StubServer.Reply;
import org.renbenex.stubserver.StubServer.Request;

public class StubBackend {

	/** Name of the session cookie (the app's R.string.auth_cookie). */
	public static final String SESSION_COOKIE = "_renbenex_session";
	static final String USER_ID_HEADER = "X-User-Id";
	static final String USER_SECRET_HEADER = "X-User-Secret";
	static final int MIN_PASSWORD_LENGTH = 6;


	interface Handler {
		Reply handle(Request request);
	}

	/** A user and everything the server keeps for it. */
	static class User {
		final String id;
		String secret;
		String login;
		String email;
		String passwordHash;
		String salt;
		boolean anonymous;
		final Set<String> applications = new LinkedHashSet<String>();
		final Map<String, Map<String, Object>> records = new LinkedHashMap<String, Map<String, Object>>();
		final Map<String, Boolean> notificationSettings = new LinkedHashMap<String, Boolean>();
		final Map<String, String> unitPreferences = new LinkedHashMap<String, String>();
		final Map<String, Object> range = new LinkedHashMap<String, Object>();
		final Map<String, String> surveyAnswers = new LinkedHashMap<String, String>();
		String pushToken;
		int stepResets;

		User(String id) {
			this.id = id;
		}
	}

	private final Map<String, Map<String, Handler>> routes = new HashMap<String, Map<String, Handler>>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final List<Map<String, Object>> problemReports = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> passwordResets = new ArrayList<Map<String, Object>>();
	private final StubContent content = new StubContent();
	private final SecureRandom random = new SecureRandom();
	private int nextUserId = 1001;
	private int nextRecordId = 1;
	private int nextReportId = 5001;

	StubBackend() {
		route("POST", "/api/v1/signup", this::signUp);
		route("POST", "/api/v1/login", this::login);
		route("POST", "/api/v1/login_with_secret", this::loginWithSecret);
		route("POST", "/api/v1/login_with_secret_seamless", this::loginWithSecret);
		route("POST", "/api/v1/check_username", this::checkUsername);
		route("POST", "/api/v1/reset_password", this::resetPassword);
		route("POST", "/api/v1/anonymous/create", this::createAnonymous);
		route("POST", "/api/v1/anonymous/merge", this::mergeAnonymous);
		route("GET", "/api/v1/account", this::account);
		route("POST", "/api/v1/logout", this::logout);
		route("POST", "/api/health_data/sync", this::sync);
		route("GET", "/api/health_data", this::download);
		route("POST", "/api/v1/notifications/token", this::pushToken);
		route("PUT", "/api/v1/notifications/setting", this::setNotificationSetting);
		route("GET", "/api/v1/notifications/setting", this::notificationSettings);
		route("GET", "/api/v1/user/unit_preferences", this::unitPreferences);
		route("PUT", "/api/v1/user/unit_preferences", this::unitPreferences);
		route("GET", "/api/diabetes_range", this::range);
		route("PUT", "/api/diabetes_range", this::range);
		route("GET", "/api/devices", r -> withCaller(r, user -> content.devices(r)));
		route("POST", "/api/v1/steps/reset_notification", this::resetSteps);
		route("POST", "/api/v1/problem_reports", this::problemReport);
		route("GET", "/api/v1/categories", content::categories);
		route("GET", "/api/v1/articles", content::articles);
		route("GET", "/api/v1/tips", content::tips);
		route("GET", "/api/v1/admin_control", content::adminControl);
		route("GET", "/api/sponsors", content::sponsors);
		route("GET", "/api/v1/surveys", r -> content.surveys(r, caller(r)));
		route("POST", "/api/v1/surveys/answer", r -> withCaller(r, user -> content.surveyAnswer(r, user)));
		route("GET", "/api/v1/forced_upgrade", content::minimumVersion);
		route("GET", "/dynacare/logout", this::logout);
		route("GET", "/dynacare/keep_active", this::keepActive);
	}

	private void route(String method, String path, Handler handler) {
		Map<String, Handler> byMethod = routes.get(path);
		if (byMethod == null) {
			byMethod = new HashMap<String, Handler>();
			routes.put(path, byMethod);
		}
		byMethod.put(method, handler);
	}

	synchronized void loadData() throws IOException {
		content.loadData();
	}

	synchronized Reply dispatch(Request request) {
		String path = request.path.length() > 1 && request.path.endsWith("/")
				? request.path.substring(0, request.path.length() - 1) : request.path;
		Map<String, Handler> byMethod = routes.get(path);
		if (byMethod != null) {
			Handler handler = byMethod.get(request.method);
			return handler != null ? handler.handle(request)
					: Reply.error(405, request.method + " is not allowed on " + path);
		}
		Reply page = "GET".equals(request.method) ? content.servePath(path) : null;
		if (page != null) {
			return page;
		}
		return Reply.error(404, "No such endpoint: " + request.method + " " + path);
	}

	// ----- users and sessions

	static String text(Object value) {
		return value == null ? null : value.toString().trim();
	}

	static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	private String token() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static String hash(String salt, String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] bytes = digest.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private String domainId() {
		return text(content.dataObject("defaults.json").get("domain_id"));
	}

	private User newUser(boolean anonymous) {
		User user = new User(String.valueOf(nextUserId++));
		user.secret = token();
		user.anonymous = anonymous;
		users.put(user.id, user);
		return user;
	}

	private User findByLoginOrEmail(String loginOrEmail) {
		if (isEmpty(loginOrEmail)) {
			return null;
		}
		for (User user : users.values()) {
			if (!user.anonymous && (loginOrEmail.equalsIgnoreCase(user.login)
					|| loginOrEmail.equalsIgnoreCase(user.email))) {
				return user;
			}
		}
		return null;
	}

	/**
	 * The caller: from the id and secret headers, or else from the session cookie.
	 */
	private User caller(Request request) {
		String id = request.getHeader(USER_ID_HEADER);
		String secret = request.getHeader(USER_SECRET_HEADER);
		if (!isEmpty(id) && !isEmpty(secret)) {
			User user = users.get(id);
			return user != null && secret.equals(user.secret) ? user : null;
		}
		String session = request.getCookie(SESSION_COOKIE);
		if (session != null && sessions.containsKey(session)) {
			return users.get(sessions.get(session));
		}
		return null;
	}

	private static Reply notLoggedIn() {
		return Reply.error(403, "Please log in again.");
	}

	/**
	 * The handler's answer for the caller, or 403 when nobody is logged in.
	 */
	private Reply withCaller(Request request, Function<User, Reply> handler) {
		User user = caller(request);
		return user == null ? notLoggedIn() : handler.apply(user);
	}

	/**
	 * An anonymous user has no login or email: those keys are JSON null.
	 */
	private Map<String, Object> userJson(User user) {
		return Json.obj("id", user.id, "secret", user.secret, "login", user.login,
				"email", user.email, "anonymous", user.anonymous, "domain_id", domainId());
	}

	/**
	 * {"user":...} with a new session cookie for the user.
	 */
	private Reply loggedIn(User user, Map<String, Object> extra) {
		String session = token();
		sessions.put(session, user.id);
		Map<String, Object> answer = Json.obj("user", userJson(user));
		if (extra != null) {
			answer.putAll(extra);
		}
		return Reply.ok(answer).header("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; Secure; HttpOnly");
	}

	private void endSessions(User user) {
		sessions.values().removeIf(id -> id.equals(user.id));
	}

	/**
	 * The {"user":{...}} object of a JSON body, or the form fields when the body is not JSON.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> userFields(Request request) {
		Map<String, Object> json = request.getJson();
		if (json != null && json.get("user") instanceof Map) {
			return (Map<String, Object>) json.get("user");
		}
		return new LinkedHashMap<String, Object>(request.getParams());
	}

	// ----- auth endpoints

	private Reply signUp(Request request) {
		Map<String, Object> fields = userFields(request);
		String login = text(fields.get("login"));
		String email = text(fields.get("email"));
		String password = fields.get("password") == null ? null : fields.get("password").toString();
		String confirmation = fields.get("password_confirmation") == null ? null
				: fields.get("password_confirmation").toString();
		if (isEmpty(login)) {
			return Reply.error(422, "Please choose a username.");
		}
		if (isEmpty(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return Reply.error(422, "Please enter a valid email address.");
		}
		if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
			return Reply.error(422, "Password is too short (minimum is " + MIN_PASSWORD_LENGTH + " characters).");
		}
		if (confirmation != null && !confirmation.equals(password)) {
			return Reply.error(422, "Password confirmation doesn't match the password.");
		}
		for (User user : users.values()) {
			if (user.anonymous) {
				continue;
			}
			if (login.equalsIgnoreCase(user.login) || login.equalsIgnoreCase(user.email)) {
				return Reply.error(409, "The username " + login + " is already taken.");
			}
			if (email.equalsIgnoreCase(user.email) || email.equalsIgnoreCase(user.login)) {
				return Reply.error(409, "An account already exists for " + email + ".");
			}
		}
		User user = newUser(false);
		user.login = login;
		user.email = email;
		user.salt = token();
		user.passwordHash = hash(user.salt, password);
		addApplication(user, request.getParam("application_id"));
		return loggedIn(user, null);
	}

	private Reply login(Request request) {
		Map<String, Object> fields = userFields(request);
		String login = text(fields.get("login"));
		Object password = fields.get("password");
		if (isEmpty(login) || password == null || password.toString().isEmpty()) {
			return Reply.error(422, "Please enter your username or email and your password.");
		}
		User user = findByLoginOrEmail(login);
		if (user == null || !user.passwordHash.equals(hash(user.salt, password.toString()))) {
			return Reply.error(403, "Invalid username, email or password.");
		}
		addApplication(user, request.getParam("application_id"));
		return loggedIn(user, Json.obj("user_id", user.id));
	}

	/**
	 * Login with the user id and secret; the seamless form also names the other app's id.
	 */
	private Reply loginWithSecret(Request request) {
		String id = request.getParam("user_id");
		String secret = request.getParam("secret");
		if (isEmpty(id) || isEmpty(secret)) {
			return Reply.error(422, "user_id and secret are required.");
		}
		boolean seamless = request.path.endsWith("_seamless");
		if (seamless && isEmpty(request.getParam("application_id"))) {
			return Reply.error(422, "application_id is required.");
		}
		User user = users.get(id);
		if (user == null || !secret.equals(user.secret)) {
			return Reply.error(403, "Your login has expired. Please log in again.");
		}
		addApplication(user, request.getParam("application_id"));
		return loggedIn(user, null);
	}

	private static void addApplication(User user, String applicationId) {
		if (!isEmpty(applicationId)) {
			user.applications.add(applicationId);
		}
	}

	private Reply checkUsername(Request request) {
		String username = text(request.getParam("username"));
		if (isEmpty(username)) {
			return Reply.error(422, "Please choose a username.");
		}
		boolean available = findByLoginOrEmail(username) == null;
		Map<String, Object> answer = Json.obj("status_code", 0, "data",
				Json.obj("username", username, "available", available));
		if (!available) {
			answer.put("message", "The username " + username + " is already taken.");
		}
		return Reply.json(200, answer);
	}

	private Reply resetPassword(Request request) {
		String emailOrLogin = text(request.getParam("email_or_login"));
		if (isEmpty(emailOrLogin)) {
			return Reply.error(422, "Please enter your email or username.");
		}
		User user = findByLoginOrEmail(emailOrLogin);
		if (user == null) {
			return Reply.error(404, "We couldn't find an account for " + emailOrLogin + ".");
		}
		passwordResets.add(Json.obj("user_id", user.id, "email", user.email, "token", token(),
				"requested_at", System.currentTimeMillis()));
		return Reply.json(200, Json.obj("status_code", 0, "data", Json.obj("email", user.email),
				"message", "We sent password reset instructions to " + user.email + "."));
	}

	private Reply createAnonymous(Request request) {
		User user = newUser(true);
		addApplication(user, request.getParam("application_id"));
		return loggedIn(user, null);
	}

	/**
	 * Moves what the anonymous user (user_id, secret) holds to the caller, then removes it.
	 */
	private Reply mergeAnonymous(Request request) {
		User target = caller(request);
		if (target == null) {
			return notLoggedIn();
		}
		User old = users.get(request.getParam("user_id"));
		String secret = request.getParam("secret");
		if (old == null || isEmpty(secret) || !secret.equals(old.secret)) {
			return Reply.error(403, "The anonymous user's id and secret don't match.");
		}
		if (!old.anonymous) {
			return Reply.error(422, "Only an anonymous user can be merged.");
		}
		if (old == target) {
			return Reply.error(422, "A user can't be merged into itself.");
		}
		int merged = old.records.size();
		target.records.putAll(old.records);
		for (Map.Entry<String, Boolean> setting : old.notificationSettings.entrySet()) {
			target.notificationSettings.putIfAbsent(setting.getKey(), setting.getValue());
		}
		for (Map.Entry<String, String> unit : old.unitPreferences.entrySet()) {
			target.unitPreferences.putIfAbsent(unit.getKey(), unit.getValue());
		}
		if (target.range.isEmpty()) {
			target.range.putAll(old.range);
		}
		if (target.pushToken == null) {
			target.pushToken = old.pushToken;
		}
		target.applications.addAll(old.applications);
		endSessions(old);
		users.remove(old.id);
		return Reply.ok(Json.obj("user", userJson(target), "merged_records", merged));
	}

	private Reply account(Request request) {
		User user = caller(request);
		return user == null ? notLoggedIn() : Reply.ok(Json.obj("user", userJson(user)));
	}

	/**
	 * Ends the caller's sessions. The secret stays valid: sibling apps still log in with it.
	 */
	private Reply logout(Request request) {
		User user = caller(request);
		String session = request.getCookie(SESSION_COOKIE);
		if (session != null) {
			sessions.remove(session);
		}
		if (user != null) {
			endSessions(user);
		}
		return Reply.ok(Json.obj("logged_out", user != null))
				.header("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0; Secure; HttpOnly");
	}

	private Reply keepActive(Request request) {
		return Reply.ok(Json.obj("active", caller(request) != null));
	}

	// ----- health data

	/**
	 * Stores each record under its server id (a new one when it has none) and answers which
	 * local record got which id. A record older than the stored one (updated_at) leaves the
	 * stored one as it is, but is still acknowledged.
	 */
	@SuppressWarnings("unchecked")
	private Reply sync(Request request) {
		User user = caller(request);
		if (user == null) {
			return notLoggedIn();
		}
		Map<String, Object> json = request.getJson();
		if (json == null || !(json.get("records") instanceof List)) {
			return Reply.error(422, "The body must be {\"records\":[...]}.");
		}
		List<Object> results = new ArrayList<Object>();
		List<Object> rejected = new ArrayList<Object>();
		for (Object item : (List<Object>) json.get("records")) {
			if (!(item instanceof Map)) {
				rejected.add(Json.obj("message", "not a record"));
				continue;
			}
			Map<String, Object> record = new LinkedHashMap<String, Object>((Map<String, Object>) item);
			Object localId = record.remove("local_id");
			if (isEmpty(text(record.get("field_id"))) || !(record.get("date") instanceof Number)) {
				rejected.add(Json.obj("local_id", localId, "message", "field_id and date are required"));
				continue;
			}
			String id = text(record.get("id"));
			Map<String, Object> stored = id == null ? null : user.records.get(id);
			if (stored == null || number(record.get("updated_at")) >= number(stored.get("updated_at"))) {
				if (id == null || stored == null && !isRecordId(id)) {
					id = String.valueOf(nextRecordId++);
				}
				record.put("id", id);
				record.put("saved", true);
				user.records.put(id, record);
			}
			results.add(Json.obj("local_id", localId, "id", id));
		}
		Map<String, Object> answer = Json.obj("status_code", 0, "data", results);
		if (!rejected.isEmpty()) {
			answer.put("rejected", rejected);
		}
		return Reply.json(200, answer);
	}

	/**
	 * An id this server gave out before (kept when the record comes back from another user,
	 * e.g. after a merge or from a sibling app).
	 */
	private boolean isRecordId(String id) {
		try {
			return Long.parseLong(id) < nextRecordId;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	static long number(Object value) {
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	/**
	 * The caller's records of the fields whose "date" is in [from, to], deleted ones included so
	 * that deletions reach the other devices; oldest first.
	 */
	private Reply download(Request request) {
		User user = caller(request);
		if (user == null) {
			return notLoggedIn();
		}
		String fieldIds = request.getParam("field_ids");
		if (isEmpty(fieldIds)) {
			return Reply.error(422, "field_ids is required.");
		}
		Set<String> fields = new LinkedHashSet<String>();
		for (String field : fieldIds.split(",")) {
			if (!field.trim().isEmpty()) {
				fields.add(field.trim());
			}
		}
		long from;
		long to;
		try {
			from = isEmpty(request.getParam("from")) ? Long.MIN_VALUE : Long.parseLong(request.getParam("from"));
			to = isEmpty(request.getParam("to")) ? Long.MAX_VALUE : Long.parseLong(request.getParam("to"));
		} catch (NumberFormatException e) {
			return Reply.error(422, "from and to are epoch milliseconds.");
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : user.records.values()) {
			long date = number(record.get("date"));
			if (fields.contains(text(record.get("field_id"))) && date >= from && date <= to) {
				found.add(record);
			}
		}
		found.sort(Comparator.comparingLong(r -> number(r.get("date"))));
		return Reply.ok(found);
	}

	// ----- push notifications

	static String field(Request request, String name) {
		Map<String, Object> json = request.getJson();
		if (json != null && json.get(name) != null) {
			return json.get(name).toString();
		}
		return request.getParam(name);
	}

	private Reply pushToken(Request request) {
		User user = caller(request);
		if (user == null) {
			return notLoggedIn();
		}
		String token = text(field(request, "token"));
		if (isEmpty(token)) {
			return Reply.error(422, "token is required.");
		}
		user.pushToken = token;
		return Reply.json(200, Json.obj("status_code", "0", "data", Json.obj("token", token)));
	}

	private Reply setNotificationSetting(Request request) {
		User user = caller(request);
		if (user == null) {
			return notLoggedIn();
		}
		String type = text(field(request, "notification_type"));
		String enable = text(field(request, "enable"));
		if (isEmpty(type)) {
			return Reply.error(422, "notification_type is required.");
		}
		if (!"true".equalsIgnoreCase(enable) && !"false".equalsIgnoreCase(enable)) {
			return Reply.error(422, "enable must be true or false.");
		}
		boolean enabled = Boolean.parseBoolean(enable.toLowerCase());
		user.notificationSettings.put(type, enabled);
		return Reply.json(200, Json.obj("status_code", "0", "data",
				Json.obj("notification_type", type, "enable", enabled)));
	}

	private Reply notificationSettings(Request request) {
		User user = caller(request);
		return user == null ? notLoggedIn() : Reply.ok(new LinkedHashMap<String, Object>(user.notificationSettings));
	}

	// ----- settings kept for the user

	/**
	 * GET answers the user's units (the defaults file's where the user has set none); PUT sets
	 * blood_sugar_units ("mg/dL" or "mmol/L") and/or weight_units ("LB" or "KG").
	 */
	private Reply unitPreferences(Request request) {
		User user = caller(request);
		if (user == null) {
			return notLoggedIn();
		}
		if ("PUT".equals(request.method)) {
			String bg = text(field(request, "blood_sugar_units"));
			String weight = text(field(request, "weight_units"));
			if (bg == null && weight == null) {
				return Reply.error(422, "blood_sugar_units or weight_units is required.");
			}
			if (bg != null && !bg.equalsIgnoreCase("mg/dL") && !bg.equalsIgnoreCase("mmol/L")) {
				return Reply.error(422, "blood_sugar_units must be mg/dL or mmol/L.");
			}
			if (weight != null && !weight.equalsIgnoreCase("LB") && !weight.equalsIgnoreCase("KG")) {
				return Reply.error(422, "weight_units must be LB or KG.");
			}
			if (bg != null) {
				user.unitPreferences.put("blood_sugar_units", bg.equalsIgnoreCase("mg/dL") ? "mg/dL" : "mmol/L");
			}
			if (weight != null) {
				user.unitPreferences.put("weight_units", weight.toUpperCase());
			}
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> units = new LinkedHashMap<String, Object>(
				(Map<String, Object>) content.dataObject("defaults.json").get("unit_preferences"));
		units.putAll(user.unitPreferences);
		return Reply.ok(units);
	}

	/**
	 * The target blood glucose range in mg/dL: GET answers {} until one is set; PUT takes hypo
	 * and hyper, with 0 < hypo < hyper <= 600.
	 */
	private Reply range(Request request) {
		User user = caller(request);
		if (user == null) {
			return notLoggedIn();
		}
		if ("PUT".equals(request.method)) {
			int hypo;
			int hyper;
			try {
				hypo = Integer.parseInt(text(field(request, "hypo")));
				hyper = Integer.parseInt(text(field(request, "hyper")));
			} catch (NumberFormatException | NullPointerException e) {
				return Reply.error(422, "hypo and hyper must be whole numbers.");
			}
			if (hypo <= 0 || hyper <= hypo || hyper > 600) {
				return Reply.error(422, "The range must have 0 < hypo < hyper <= 600.");
			}
			user.range.put("hypo", hypo);
			user.range.put("hyper", hyper);
		}
		return Reply.ok(new LinkedHashMap<String, Object>(user.range));
	}


	private Reply resetSteps(Request request) {
		User user = caller(request);
		if (user == null) {
			return notLoggedIn();
		}
		user.stepResets++;
		return Reply.ok(Json.obj("reset_count", user.stepResets));
	}

	// ----- problem reports

	private Reply problemReport(Request request) {
		if (!request.contentType.startsWith("multipart/form-data")) {
			return Reply.error(422, "A problem report is sent as multipart/form-data.");
		}
		Part zip = request.getPart("problem_report[zip_file]");
		if (zip == null) {
			return Reply.error(422, "problem_report[zip_file] is required.");
		}
		List<Object> entries = new ArrayList<Object>();
		try {
			ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.content));
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				entries.add(entry.getName());
			}
		} catch (IOException e) {
			return Reply.error(422, "problem_report[zip_file] is not a zip archive.");
		}
		if (entries.isEmpty()) {
			return Reply.error(422, "problem_report[zip_file] is not a zip archive or is empty.");
		}
		User user = caller(request);
		String id = String.valueOf(nextReportId++);
		Map<String, Object> fields = new LinkedHashMap<String, Object>(request.getParams());
		problemReports.add(Json.obj("id", id, "user_id", user == null ? null : user.id, "fields", fields,
				"file_name", zip.fileName, "size", zip.content.length, "entries", entries));
		return Reply.ok(Json.obj("id", id));
	}


	// ----- what the backend's admin sets

	/**
	 * Sets an admin-control value (a feature switch such as "carb_estimate", or
	 * "dont_show_tip_threshold") that GET /api/v1/admin_control answers from then on.
	 */
	public synchronized void setAdminControl(String key, Object value) {
		content.dataObject("admin_control.json").put(key, value);
	}

	// ----- what tests can read

	/**
	 * A copy of the user with this login or email (no password): "id", "secret", "login",
	 * "email", "anonymous", "domain_id", plus "applications", "push_token",
	 * "notification_settings", "unit_preferences", "range", "record_count"; null when unknown.
	 */
	public synchronized Map<String, Object> getUser(String loginOrEmail) {
		User user = findByLoginOrEmail(loginOrEmail);
		return user == null ? null : describe(user);
	}

	public synchronized Map<String, Object> getUserById(String id) {
		User user = users.get(id);
		return user == null ? null : describe(user);
	}

	private Map<String, Object> describe(User user) {
		Map<String, Object> json = userJson(user);
		json.put("applications", new ArrayList<Object>(user.applications));
		json.put("push_token", user.pushToken);
		json.put("notification_settings", new LinkedHashMap<String, Object>(user.notificationSettings));
		json.put("unit_preferences", new LinkedHashMap<String, Object>(user.unitPreferences));
		json.put("range", new LinkedHashMap<String, Object>(user.range));
		json.put("record_count", user.records.size());
		return json;
	}

	/**
	 * Copies of the records the server holds for the user, in the order they arrived.
	 */
	public synchronized List<Map<String, Object>> getHealthRecords(String userId) {
		User user = users.get(userId);
		List<Map<String, Object>> copies = new ArrayList<Map<String, Object>>();
		if (user != null) {
			for (Map<String, Object> record : user.records.values()) {
				copies.add(new LinkedHashMap<String, Object>(record));
			}
		}
		return copies;
	}

	/**
	 * Each report: "id", "user_id", "fields", "file_name", "size", "entries" (names in the zip).
	 */
	public synchronized List<Map<String, Object>> getProblemReports() {
		return Collections.unmodifiableList(new ArrayList<Map<String, Object>>(problemReports));
	}

	/**
	 * Each reset request that found its user: "user_id", "email", "token", "requested_at".
	 */
	public synchronized List<Map<String, Object>> getPasswordResets() {
		return Collections.unmodifiableList(new ArrayList<Map<String, Object>>(passwordResets));
	}
}
