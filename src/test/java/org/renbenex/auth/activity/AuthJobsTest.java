/*
 * Drives the app's account flows against a StubServer through AppDriver: sign-up, login, password
 * reset, logout, re-auth, domain choice, partner login and the debug server override. Each test
 * starts signed out with no domain, because the account manager outlives a test in this JVM.
 * Account calls and screen changes are asynchronous, so the helpers poll with AppDriver.waitUntil
 * until a callback has run, an activity has finished or an intent has been started. Each test then
 * checks three things: what the user sees (dialogs, toasts, views), the account manager's state,
 * and the users and requests recorded by the server's backend.
 */
package org.renbenex.auth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.constelleration.MTConstellerationUser;
import org.renbenex.auth.constelleration.MTConstellerationUtil;
import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTUser;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.debug.MTDebugAuthFragment;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.StepCounterJobsTest;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.stubserver.StubServer;
import org.renbenex.sugarsense.AppDriver;
import org.renbenex.sugarsense.activity.SSMainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Accounts and sign-in against the stand-in backend: the screens as the app opens them, what the
 * user sees and what the server holds afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AuthJobsTest {

	/**
	 * One password is shared by the signUp helper and by every login, so a user created earlier in
	 * a test can log in again.
	 */
	private static final String PASSWORD = "secret1";

	/**
	 * A new server is started before each test and stopped after it, so no user or recorded
	 * request carries over between tests.
	 */
	private StubServer server;

	@Before
	public void startServer() {
		server = AppDriver.startServer();
		// A fresh install: nobody signed in (the account manager outlives a test in this JVM).
		MTAccountManager.getInstance().setAccount(new MTAccount(null, null));
		MTAppDomainManager.getSharedManager().setCurrentDomain(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Signs a user up through the account manager, as another device would have. */
	static void signUp(String name, String email) {
		// This stays null until the callback runs, which lets waitUntil tell "not answered yet"
		// apart from a failed answer; a one-element array is used because the anonymous class
		// cannot assign a local variable.
		final Boolean[] ok = new Boolean[1];
		MTAccountManager.getInstance().signUp(name, email, PASSWORD, new MTResponseCallback() {
			@Override
			public void onResponse(boolean success, String message) {
				ok[0] = success;
			}
		});
		// The helper blocks until the server answers and then fails the test unless the sign-up
		// succeeded; on success the new user is left signed in.
		AppDriver.waitUntil(() -> ok[0] != null);
		assertTrue(ok[0]);
	}

	static void logOut() {
		final boolean[] done = new boolean[1];
		MTAccountManager.getInstance().logout(new MTResponseCallback() {
			@Override
			public void onResponse(boolean success, String message) {
				done[0] = true;
			}
		});
		// This waits only for the callback to run, whatever its success flag, so a refused logout
		// does not stop the test here.
		AppDriver.waitUntil(() -> done[0]);
	}

	/** The intent the activity started next (waiting for it). */
	static Intent started(Activity from) {
		final Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the intent that was found, because
		// getNextStartedActivity removes it from the shadow's queue and a second call would not
		// return it again.
		AppDriver.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	static void returnResult(Activity child, Activity parent, Intent request) {
		// Waiting for the child to finish ensures its result code and data are set before they are
		// delivered to the parent's onActivityResult; settle then lets the parent act on that
		// result.
		AppDriver.waitUntil(() -> child.isFinishing());
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppDriver.settle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The message of the dialog now showing (waiting for one). */
	static String dialogMessage() {
		// The condition requires a dialog that is showing, not just created. String.valueOf turns
		// a missing message into the text "null" rather than throwing.
		AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	static void pressDialogButton(int which) {
		// This acts on the most recent dialog, so the caller must already have one showing, as
		// dialogMessage makes sure.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		AppDriver.settle();
	}

	/** A start with setup done and nobody signed in: the login splash makes an anonymous user and opens home. */
	@Test
	public void startWithoutAUserMakesAnAnonymousUserAndGoesHome() {
		Activity home = AppDriver.startAppAtHome();
		assertTrue(home.getClass().getName(), home instanceof SSMainActivity);
		// The anonymous user is created asynchronously after home opens, so the test waits for a
		// user id before reading the account.
		AppDriver.waitUntil(() -> MTAccountManager.getInstance().getUserId() != null);
		MTUser user = MTAccountManager.getInstance().getAccount().getUser();
		assertTrue(user.isAnonymous());
		assertNull("the server's JSON null login", user.getName());
		Map<String, Object> onServer = server.getBackend().getUserById(user.getId());
		assertNotNull(onServer);
		assertEquals(Boolean.TRUE, onServer.get("anonymous"));
		// The secret held by the app must equal the one the server stored for that id.
		assertEquals(user.getSecret(), onServer.get("secret"));
	}

	/** Settings → My Account for the anonymous user opens sign-up; the new account takes its data. */
	@Test
	public void signUpFromSettingsCreatesTheAccountAndMergesTheAnonymousUser() {
		Activity main = AppDriver.startAppAtHome();
		AppDriver.waitUntil(() -> MTAccountManager.getInstance().getUserId() != null);
		// The anonymous id is kept so the test can later check that it was sent for merging and
		// removed from the server.
		String anonymousId = MTAccountManager.getInstance().getUserId();
		AppDriver.tapDrawerItem(main, main.getString(R.string.Menu_Settings));
		AppDriver.tapRow(main, R.id.setting_listview, main.getString(R.string.Login_My_Account));
		// For an anonymous user, My Account starts the sign-up screen.
		Activity signUp = AppDriver.open(started(main));
		assertTrue(signUp.getClass().getName(), signUp instanceof MTAuthRenbeNexSignUpActivity);

		type(signUp, R.id.signup_nickname, "sam");
		type(signUp, R.id.signup_email, "sam@example.com");
		type(signUp, R.id.signup_pw, PASSWORD);
		AppDriver.click(signUp, R.id.signup_btn);
		AppDriver.waitUntil(() -> signUp.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());

		Map<String, Object> onServer = server.getBackend().getUser("sam");
		assertNotNull(onServer);
		assertEquals("sam@example.com", onServer.get("email"));
		assertEquals(Boolean.FALSE, onServer.get("anonymous"));
		MTUser user = MTAccountManager.getInstance().getAccount().getUser();
		assertEquals(onServer.get("id"), user.getId());
		assertEquals("sam", user.getName());
		// Merging happens after sign-up finishes, so the test waits for the anonymous user to
		// disappear; the first merge request carries its id as user_id.
		AppDriver.waitUntil(() -> server.getBackend().getUserById(anonymousId) == null);
		assertEquals(anonymousId, server.getRequests("/api/v1/anonymous/merge").get(0).getParam("user_id"));
	}

	@Test
	public void signUpShowsTheServersRefusalOfATakenNameAndAsksForEmptyFields() {
		// A first user takes the name "sam", and logging out leaves the form with no current user.
		signUp("sam", "sam@example.com");
		logOut();
		Activity signUp = AppDriver.open(MTAuthRouter.getIntentWithActionSuffix("signup"));
		type(signUp, R.id.signup_nickname, "sam");
		type(signUp, R.id.signup_email, "other@example.com");
		type(signUp, R.id.signup_pw, PASSWORD);
		AppDriver.click(signUp, R.id.signup_btn);
		// The refusal text shown in the dialog is the server's own message, and the screen stays
		// open with nobody signed in.
		assertEquals("The username sam is already taken.", dialogMessage());
		assertFalse(signUp.isFinishing());
		assertNull(MTAccountManager.getInstance().getAccount().getUser());

		// With the nickname emptied the form shows a toast and sends nothing, which the count of
		// two sign-up requests confirms.
		type(signUp, R.id.signup_nickname, "");
		AppDriver.click(signUp, R.id.signup_btn);
		assertEquals(signUp.getString(R.string.Exercise_Please_enter_the_required_fields), ShadowToast.getTextOfLatestToast());
		// the first sign-up and the refused one; the empty form was not sent
		assertEquals(2, server.getRequests("/api/v1/signup").size());
	}

	/**
	 * The login splash's Login button opens the login; a wrong password is refused, the right one
	 * signs in, and onboarding then leads home as that user.
	 */
	@Test
	public void logInFromTheLoginSplashThenOnboardingToHome() {
		signUp("sam", "sam@example.com");
		logOut();
		Activity splash = AppDriver.startApp();
		AppDriver.click(splash, R.id.splash_login_btn);
		// The request is kept so the login's result can be handed back to the splash, which
		// started it for a result.
		Intent request = started(splash);
		Activity login = AppDriver.open(new Intent(request));
		assertTrue(login.getClass().getName(), login instanceof MTAuthRenbeNexLoginActivity);

		type(login, R.id.login_email, "sam@example.com");
		type(login, R.id.login_pw, "wrong-password");
		AppDriver.click(login, R.id.renbenex_login_btn);
		// The server's refusal is shown in a dialog, and no user is set.
		assertEquals("Invalid username, email or password.", dialogMessage());
		assertNull(MTAccountManager.getInstance().getAccount().getUser());

		// The error dialog is dismissed before the password is typed again on the same screen.
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		type(login, R.id.login_pw, PASSWORD);
		AppDriver.click(login, R.id.renbenex_login_btn);
		AppDriver.waitUntil(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(server.getBackend().getUser("sam").get("id"), MTAccountManager.getInstance().getUserId());
		assertEquals("sam", MTAccountManager.getInstance().getAccount().getUser().getName());

		// Once the login result reaches the splash, the splash starts onboarding, and after
		// onboarding's result it starts home.
		returnResult(login, splash, request);
		Intent onboard = started(splash);
		Activity welcome = AppDriver.open(new Intent(onboard));
		// This fills in the onboarding profile and range so that onboarding finishes with a
		// result.
		StepCounterJobsTest.passProfileAndRange(welcome);
		returnResult(welcome, splash, onboard);
		Activity home = AppDriver.open(started(splash));
		assertTrue(home.getClass().getName(), home instanceof SSMainActivity);
		assertEquals("sam", MTAccountManager.getInstance().getAccount().getUser().getName());
	}

	@Test
	public void forgotPasswordRequestsTheResetEmailAndReportsAnUnknownEmail() {
		signUp("sam", "sam@example.com");
		logOut();
		// The login screen is opened directly through the router intent, not from the splash.
		Activity login = AppDriver.open(MTAuthRouter.getIntentWithActionSuffix("authentication"));
		AppDriver.click(login, R.id.renbenex_forgot_pw_btn);
		Activity forgot = AppDriver.open(started(login));
		assertTrue(forgot.getClass().getName(), forgot instanceof MTForgotPasswordActivity);

		type(forgot, R.id.forgot_pw_email, "nobody@example.com");
		AppDriver.click(forgot, R.id.forgot_pw_btn);
		// An unknown email shows the failure dialog with that email filled in, and the server
		// records no reset.
		assertEquals(forgot.getString(R.string.Login_Failed_to_send_reset_email_to__Please_try_again, "nobody@example.com"),
				dialogMessage());
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(server.getBackend().getPasswordResets().isEmpty());

		type(forgot, R.id.forgot_pw_email, "sam@example.com");
		AppDriver.click(forgot, R.id.forgot_pw_btn);
		assertEquals(forgot.getString(R.string.Login_A_password_reset_email_has_been_sent_to_, "sam@example.com"),
				dialogMessage());
		assertEquals("sam@example.com", server.getBackend().getPasswordResets().get(0).get("email"));
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		// After a successful reset request, pressing the dialog's positive button closes the
		// screen.
		assertTrue(forgot.isFinishing());
	}

	/** Settings → My Account for a signed-in user: the account screen, then log out and relaunch. */
	@Test
	public void accountScreenLogsOutAndTheAppRelaunches() {
		// The signUp helper leaves the new user signed in, so My Account opens the account screen
		// instead of sign-up.
		signUp("sam", "sam@example.com");
		Activity main = AppDriver.startAppAtHome();
		AppDriver.tapDrawerItem(main, main.getString(R.string.Menu_Settings));
		AppDriver.tapRow(main, R.id.setting_listview, main.getString(R.string.Login_My_Account));
		Intent request = started(main);
		Activity account = AppDriver.open(new Intent(request));
		assertTrue(account.getClass().getName(), account instanceof MTLogoutActivity);
		String message = ((TextView) account.findViewById(R.id.tv_message)).getText().toString();
		// The greeting only has to start with the formatted hello line; any text after it is not
		// checked.
		assertTrue(message, message.startsWith(String.format(account.getString(R.string.Login_Hello__), "sam")));

		AppDriver.click(account, R.id.btn_logout);
		assertEquals(account.getString(R.string.Login_Are_you_sure_you_want_to_logout), dialogMessage());
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Returning the account screen's result to home logs the user out, shows a toast and makes
		// home finish and start the package's launch intent.
		returnResult(account, main, request);
		assertEquals(account.getString(R.string.Login_You_are_logged_out), ShadowToast.getTextOfLatestToast());
		assertNull(MTAccountManager.getInstance().getAccount().getUser());
		assertEquals(1, server.getRequests("/api/v1/logout").size());
		assertTrue(main.isFinishing());
		// No waiting is needed here, because returnResult already let the app settle.
		Intent relaunch = shadowOf(main).getNextStartedActivity();
		assertEquals(main.getPackageManager().getLaunchIntentForPackage(main.getPackageName()).getComponent(),
				relaunch.getComponent());
	}

	/**
	 * When the server refuses the stored secret (reset on the debug auth screen) at the next
	 * start, the re-auth screen opens; logging in again there gives a working secret.
	 */
	@Test
	public void refusedStoredLoginAtStartOpensReAuthAndTheUserLogsInAgain() {
		signUp("sam", "sam@example.com");
		Activity main = AppDriver.startAppAtHome();
		// The debug reset clears the secret stored on the device, while the server keeps the old
		// one.
		openDebugAuth(main).getView().findViewById(R.id.btn_reset_secret).performClick();
		assertNull(MTAccountManager.getInstance().getAccount().getUser().getSecret());

		// The re-auth intent is taken from AppDriver.nextStartedIntent, polled until one appears
		// after the second start.
		AppDriver.startApp();
		final Intent[] next = new Intent[1];
		AppDriver.waitUntil(() -> (next[0] = AppDriver.nextStartedIntent()) != null);
		Activity reAuth = AppDriver.open(next[0]);
		assertTrue(reAuth.getClass().getName(), reAuth instanceof MTReAuthActivity);
		AppDriver.click(reAuth, R.id.btn_auth);
		Intent request = started(reAuth);
		Activity login = AppDriver.open(new Intent(request));
		// The login field takes the user name here, whereas the other tests type the email.
		type(login, R.id.login_email, "sam");
		type(login, R.id.login_pw, PASSWORD);
		AppDriver.click(login, R.id.renbenex_login_btn);
		// Once the login result reaches re-auth, it finishes with RESULT_OK, and the device again
		// holds the server's secret.
		returnResult(login, reAuth, request);
		assertTrue(reAuth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reAuth).getResultCode());
		assertEquals(server.getBackend().getUser("sam").get("secret"),
				MTAccountManager.getInstance().getAccount().getUser().getSecret());
	}

	static Fragment openDebugAuth(Activity main) {
		// This opens the debug module and clicks its first section row, with position 0 and id 0,
		// then asserts that the shown screen is the debug auth fragment.
		MTNavigation.navigateWithModule(main, ModuleAPI.getInstance().getModuleForID("debug"), false);
		AppDriver.settle();
		ListView sections = (ListView) main.findViewById(R.id.debug_sections);
		sections.performItemClick(sections.getAdapter().getView(0, null, sections), 0, 0);
		AppDriver.settle();
		Fragment shown = AppDriver.shownScreen(main);
		assertTrue(String.valueOf(shown), shown instanceof MTDebugAuthFragment);
		return shown;
	}

	/** The domain choice lists the bundled domain; choosing it opens its login and signs in. */
	@Test
	public void domainSelectionLogsInOnTheChosenDomain() {
		signUp("sam", "sam@example.com");
		logOut();
		Activity select = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), MTBasicDomainSelectionActivity.class));
		LinearLayout domains = (LinearLayout) select.findViewById(R.id.ll_domains);
		// The domain list holds exactly one row, labelled with the login prefix followed by the
		// bundled domain's name.
		assertEquals(1, domains.getChildCount());
		assertEquals(select.getString(R.string.Android_Category_Login_with_) + "RenbeNex",
				((TextView) domains.getChildAt(0)).getText().toString());
		domains.getChildAt(0).performClick();
		Intent request = started(select);
		Activity login = AppDriver.open(new Intent(request));
		assertTrue(login.getClass().getName(), login instanceof MTAuthRenbeNexLoginActivity);
		type(login, R.id.login_email, "sam");
		type(login, R.id.login_pw, PASSWORD);
		AppDriver.click(login, R.id.renbenex_login_btn);
		returnResult(login, select, request);
		// The selection screen closes with RESULT_OK once the login result reaches it.
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(server.getBackend().getUser("sam").get("id"), MTAccountManager.getInstance().getUserId());
	}

	/**
	 * With a family app installed whose user is on file, the login screen offers the partner login;
	 * it signs in as that user with the user's secret and the other app's id.
	 */
	@Test
	public void partnerLoginSignsInAsTheFamilyAppsUser() {
		signUp("sam", "sam@example.com");
		// The account is kept before logging out, because logout clears the current user.
		MTAccount samAccount = MTAccountManager.getInstance().getAccount();
		logOut();
		// What the family app leaves on file for its signed-in user.
		PackageInfo family = new PackageInfo();
		// Installing a package under the family app's name and saving its user under application
		// id "9" are what make the partner login button appear.
		family.packageName = MTValues.getMCPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(family);
		MTConstellerationUtil.saveUser(new MTConstellerationUser(samAccount, "9", "family-device"));

		Activity login = AppDriver.open(MTAuthRouter.getIntentWithActionSuffix("authentication"));
		View partner = login.findViewById(R.id.constelleration_login_btn);
		assertEquals(View.VISIBLE, partner.getVisibility());
		partner.performClick();
		Activity choice = AppDriver.open(started(login));
		assertTrue(choice.getClass().getName(), choice instanceof MTConstellerationLoginActivity);
		AppDriver.click(choice, R.id.constelleration_domain_login_button);
		Activity waiting = AppDriver.open(started(choice));
		assertTrue(waiting.getClass().getName(), waiting instanceof MTConstellerationLoginWaitingActivity);
		// The waiting screen signs in by itself and finishes without further input.
		AppDriver.waitUntil(() -> waiting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(waiting).getResultCode());
		assertEquals(samAccount.getUser().getId(), MTAccountManager.getInstance().getUserId());
		// The seamless login request carries the application id of the saved family user.
		assertEquals("9", server.getRequests("/api/v1/login_with_secret_seamless").get(0).getParam("application_id"));

		// a handed-over user without a domain is turned away
		Activity refused = AppDriver.open(MTConstellerationUtil.putConstellerationUserOntoIntent(
				new Intent(RuntimeEnvironment.getApplication(), MTConstellerationLoginWaitingActivity.class),
				new MTConstellerationUser(new MTAccount(samAccount.getUser(), null), "9", "family-device")));
		assertTrue(refused.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
	}

	/** The debug auth screen points the app at another server and starts there as a new anonymous user. */
	@Test
	public void debugAuthOverridesTheServerAndResets() throws java.io.IOException {
		Activity main = AppDriver.startAppAtHome();
		AppDriver.waitUntil(() -> MTAccountManager.getInstance().getUserId() != null);
		String firstUser = MTAccountManager.getInstance().getUserId();
		assertEquals(Boolean.TRUE, server.getBackend().getUserById(firstUser).get("anonymous"));
		// A second server is started; start() returns the host the app is pointed at.
		StubServer other = new StubServer();
		try {
			String otherHost = other.start();
			Fragment debugAuth = openDebugAuth(main);
			debugAuth.getView().findViewById(R.id.btn_server).performClick();
			AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
			// The server prompt's text field is the dialog's content view, so the test types the
			// new host straight into it.
			EditText field = (EditText) shadowOf(input).getView();
			field.setText(otherHost);
			pressDialogButton(DialogInterface.BUTTON_POSITIVE);
			assertEquals(otherHost, MTDebug.getDebugOverrideBaseURL());
			assertEquals(otherHost, ((TextView) debugAuth.getView().findViewById(R.id.tv_current_debug_server)).getText().toString());

			// Resetting the server logs out once on the first server and signs in a new anonymous
			// user on the second. The first user still exists on the first server afterwards.
			debugAuth.getView().findViewById(R.id.btn_reset_server).performClick();
			// The test waits for both conditions together: the account's domain host is the new
			// server, and a user id is present.
			AppDriver.waitUntil(() -> otherHost.equals(MTAccountManager.getInstance().getAccount().getDomain().getHostname())
					&& MTAccountManager.getInstance().getUserId() != null);
			MTUser user = MTAccountManager.getInstance().getAccount().getUser();
			assertTrue(user.isAnonymous());
			assertEquals(user.getSecret(), other.getBackend().getUserById(user.getId()).get("secret"));
			assertEquals(1, server.getRequests("/api/v1/logout").size());
			assertNotNull(server.getBackend().getUserById(firstUser));
		} finally {
			// The second server is stopped in finally, so it is shut down even when an assertion
			// fails.
			other.stop();
		}
	}
}
