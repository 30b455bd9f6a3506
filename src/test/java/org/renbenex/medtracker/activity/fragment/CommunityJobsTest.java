package org.renbenex.medtracker.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.auth.activity.MTAuthBaseActivity.MTAuthenticationTrigger;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.stubserver.StubServer;
import org.renbenex.sugarsense.AppDriver;
import org.renbenex.sugarsense.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The community forums the drawer offers for the stored diabetes type, opened in the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

	/** Stores the diabetes type as the profile screen does, then starts the app at home. */
	private static Activity startWithType(String type) {
		final boolean[] saved = new boolean[1];
		DBQuery.createOrUpdateHealthData("Diabetes Type", type, new MHCallback() {
			@Override
			public void done() {
				saved[0] = true;
			}
		});
		AppDriver.waitUntil(() -> saved[0]);
		return AppDriver.startAppAtHome();
	}

	/** The forums' site: the account's domain. */
	private static String site() {
		return "https://" + MTAccountManager.getInstance().getAccount().getDomain().getHostname();
	}

	@Test
	public void type1ForumOpensInTheWebView() {
		Activity main = startWithType("Type 1");
		AppDriver.tapDrawerItem(main, main.getString(R.string.Menu_Type_1));

		assertTrue(String.valueOf(AppDriver.shownScreen(main)), AppDriver.shownScreen(main) instanceof MTWebViewFragment);
		WebView web = ((MTWebViewFragment) AppDriver.shownScreen(main)).getWebView();
		assertEquals(site() + "/communities/type-1-diabetes", shadowOf(web).getLastLoadedUrl());
		assertEquals(main.getString(R.string.Menu_Type_1), main.getTitle().toString());
	}

	/** "LADA" shares the Type 2 forum and gets no Prevention forum. */
	@Test
	public void ladaGetsTheType2ForumOnly() {
		Activity main = startWithType("LADA");
		List<String> rows = AppDriver.menuRows(main, R.id.lv_menu_drawer);
		assertFalse(rows.toString(), rows.contains(main.getString(R.string.Menu_Prevention)));
		AppDriver.tapDrawerItem(main, main.getString(R.string.Menu_Type_2));
		WebView web = ((MTWebViewFragment) AppDriver.shownScreen(main)).getWebView();
		assertEquals(site() + "/communities/type-2-diabetes", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Without an account, a forum link to the site's login page opens sign-up (tagged as coming
	 * from the communities) instead; other forum links load in place.
	 */
	@Test
	public void forumLoginLinkOpensSignUpForAUserWithoutAccount() {
		Activity main = startWithType("Type 1");
		AppDriver.tapDrawerItem(main, main.getString(R.string.Menu_Type_1));
		WebView web = ((MTWebViewFragment) AppDriver.shownScreen(main)).getWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();

		assertFalse(client.shouldOverrideUrlLoading(web, site() + "/communities/type-1-diabetes/topics/7"));
		assertNull(AppDriver.nextStartedIntent());
		assertTrue(client.shouldOverrideUrlLoading(web, site() + "/users/sign_in"));
		Intent signUp = AppDriver.nextStartedIntent();
		assertTrue(signUp.getAction(), signUp.getAction().endsWith("." + MTAuthRouter.SUFFIX_SIGN_UP));
		assertEquals(MTAuthenticationTrigger.viaCommunities.value, signUp.getExtras().get(MTAuthBaseActivity.EXTRA_TRIGGER));
	}

	/**
	 * The forum page the site serves links its sign-in page, as the devices page does; without an
	 * account that link opens sign-up.
	 */
	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void forumAndDevicesPagesLinkTheSignInPage() throws IOException {
		StubServer server = AppDriver.startServer();
		try {
			Activity main = startWithType("Type 1");
			AppDriver.tapDrawerItem(main, main.getString(R.string.Menu_Type_1));
			WebView web = ((MTWebViewFragment) AppDriver.shownScreen(main)).getWebView();
			String signIn = signInLink(fetch(shadowOf(web).getLastLoadedUrl()));
			assertEquals(signIn, signInLink(fetch(site() + "/devices")));

			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, site() + signIn));
			assertTrue(AppDriver.nextStartedIntent().getAction().endsWith("." + MTAuthRouter.SUFFIX_SIGN_UP));
		} finally {
			server.stop();
		}
	}

	private static String fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The address of the page's "Sign in" link. */
	private static String signInLink(String page) {
		Matcher link = Pattern.compile("href=\"([^\"]+)\">Sign in<").matcher(page);
		assertTrue(page, link.find());
		return link.group(1);
	}

	/** A forum page that fails to load gives way to the retry panel; "Try again" loads it again. */
	@Test
	public void aForumPageThatFailsToLoadCanBeRetried() {
		Activity main = startWithType("Type 1");
		AppDriver.tapDrawerItem(main, main.getString(R.string.Menu_Type_1));
		WebView web = ((MTWebViewFragment) AppDriver.shownScreen(main)).getWebView();
		String topic = site() + "/communities/type-1-diabetes/topics/7";
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no network", topic);
		AppDriver.settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_connection).getVisibility());
		assertEquals(View.INVISIBLE, web.getVisibility());

		AppDriver.click(main, R.id.btn_try_again);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(topic, shadowOf(web).getLastLoadedUrl());
	}
}
