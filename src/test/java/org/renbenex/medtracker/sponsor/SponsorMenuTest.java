/*
 * A single Robolectric test that starts the stub server before the app. It waits for a sponsor
 * section to appear in the drawer and checks that the section sits between DISCOVER and MORE with
 * the sponsor's row right after it. Tapping that row must open MTWebViewActivity on the server's
 * sponsor page.
 */
package org.renbenex.medtracker.sponsor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.medtracker.activity.MTWebViewActivity;
import org.renbenex.medtracker.view.MTWebView;
import org.renbenex.stubserver.StubServer;
import org.renbenex.sugarsense.AppDriver;
import org.renbenex.sugarsense.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The sponsors the backend lists are shown as sections of the drawer menu.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SponsorMenuTest {

	/**
	 * Must match a sponsor the stub server lists; it appears in the section title, the row and,
	 * URL-encoded, the page path.
	 */
	private static final String SPONSOR = "Healthy Living Network";

	private StubServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void sponsorsFromTheServerAreShownInTheMenuAndOpenTheirPage() {
		server = AppDriver.startServer();
		Activity main = AppDriver.startAppAtHome();
		// Section titles are uppercased, so the expected title is the localized prefix, a space,
		// and the sponsor name, all in capitals.
		String section = (main.getString(R.string.Android_Category_Learn_more_at) + " " + SPONSOR).toUpperCase();
		// The sponsor list loads in the background, so the drawer is polled until the section
		// shows up.
		AppDriver.waitUntil(() -> AppDriver.menuRows(main, R.id.lv_menu_drawer).contains(section));
		assertFalse(server.getRequests("/api/sponsors").isEmpty());

		List<String> rows = AppDriver.menuRows(main, R.id.lv_menu_drawer);
		int at = rows.indexOf(section);
		// If any label is missing, indexOf returns -1 and the check fails, with the rows printed
		// in the message.
		assertTrue(rows.toString(), rows.indexOf("DISCOVER") < at && at < rows.indexOf("MORE"));
		assertEquals(SPONSOR, rows.get(at + 1));

		AppDriver.tapDrawerItem(main, SPONSOR);
		Intent page = AppDriver.nextStartedIntent();
		assertEquals(MTWebViewActivity.class.getName(), page.getComponent().getClassName());
		Activity web = AppDriver.open(page);
		// The space in the name becomes %20, and via=viaMenu marks the drawer as the entry point.
		assertEquals("https://" + server.getHostname() + "/sponsors/Healthy%20Living%20Network?via=viaMenu",
				shadowOf((MTWebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
