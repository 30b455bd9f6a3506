/*
 * Robolectric tests of the App Support item. It uploads a problem report to the stub server as a
 * multipart body holding a zip, then starts a chooser wrapping an ACTION_SEND email whose subject
 * carries the report id. signedOut resets the shared account manager before each test. zipFiles
 * pulls the zip out of the raw request body so the test can inspect each file. When the server
 * cannot be reached, the subject says "unavailable" instead of an id.
 */
package org.renbenex.medtracker.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTUser;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.stubserver.StubServer;
import org.renbenex.sugarsense.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * App support: the problem report the app builds and uploads, and the support email it opens.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SupportJobsTest {

	private StubServer server;

	@Before
	public void signedOut() {
		// A fresh install has nobody signed in; the account manager outlives a test in this JVM.
		MTAccountManager.getInstance().setAccount(new MTAccount(null, null));
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** The files of the zip inside a multipart body, by name. */
	static Map<String, String> zipFiles(byte[] body) throws IOException {
		int start = 0;
		// Skips the multipart headers up to the first zip local file header signature; if there is
		// none, the scan runs past the end of the array and throws.
		while (!(body[start] == 'P' && body[start + 1] == 'K' && body[start + 2] == 3 && body[start + 3] == 4)) {
			start++;
		}
		Map<String, String> files = new LinkedHashMap<String, String>();
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body, start, body.length - start));
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			zip.transferTo(out);
			// ISO-8859-1 maps each byte to one char, so binary files such as the SQLite database
			// stay comparable as text.
			files.put(entry.getName(), new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
		}
		return files;
	}

	@Test
	public void appSupportUploadsTheReportAndOpensTheEmailWithItsId() throws IOException {
		server = AppDriver.startServer();
		Activity main = AppDriver.startAppAtHome();
		AppDriver.tapDrawerItem(main, main.getString(R.string.Menu_App_Support));
		final Intent[] chooser = new Intent[1];
		// The lambda stores the intent in the array so the test can use it once the wait ends.
		AppDriver.waitUntil(() -> (chooser[0] = AppDriver.nextStartedIntent()) != null);

		List<Map<String, Object>> reports = server.getBackend().getProblemReports();
		assertEquals(1, reports.size());
		// The chooser wraps the actual email intent in EXTRA_INTENT.
		Intent email = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The subject uses the id the server returned for the one report it stored.
		assertEquals("Problem Report: " + reports.get(0).get("id"), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.support_email_address), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		Map<String, String> files = zipFiles(server.getRequests("/api/v1/problem_reports").get(0).body);
		assertTrue(files.keySet().toString(), files.containsKey("mt_healthdata.sqlite")
				&& files.containsKey("medtracker.log"));
		assertTrue(files.get("mt_healthdata.sqlite").startsWith("SQLite format 3"));
		String custom = files.get("custom_data.json");
		assertNotNull(files.keySet().toString(), custom);
		MTUser user = MTAccountManager.getInstance().getAccount().getUser();
		// The report is filed under the app's current user, the one created when the app started.
		assertEquals(user.getId(), reports.get(0).get("user_id"));
		assertTrue(custom, custom.contains("\"id\": \"" + user.getId() + "\"")
				&& custom.contains("\"setup_complete\": \"true\"")
				&& custom.contains("\"type\": \"device_data\"") && custom.contains("\"sdk_int\": 35"));
		// The account's secret must not appear anywhere in custom_data.json.
		assertFalse("the secret stays out of the report", custom.contains(user.getSecret()));
	}

	/** With the server out of reach the email still opens, saying the id is unavailable. */
	@Test
	public void appSupportWithoutTheServerStillOpensTheEmail() {
		server = AppDriver.startServer();
		// Stopped right after starting, so the app is pointed at a server that no longer answers.
		server.stop();
		Activity main = AppDriver.startAppAtHome();
		// Opens App Support directly by its module id, without going through the drawer.
		MTNavigation.navigateWithModule(main, ModuleAPI.getInstance().getModuleForID("app_support"), false);
		final Intent[] chooser = new Intent[1];
		AppDriver.waitUntil(() -> (chooser[0] = AppDriver.nextStartedIntent()) != null);
		Intent email = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Problem Report: unavailable", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
