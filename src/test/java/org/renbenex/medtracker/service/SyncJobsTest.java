/*
 * Robolectric tests of uploading local health records to the stub server and downloading them
 * back. Each test starts with startAtHomeWithServer, which starts the server and the app and waits
 * for an anonymous user id, because heldByServer reads only that user's records. runRequestedSync
 * takes the last service the app asked to start, runs it through the manifest as the system would,
 * checks its foreground notification channel, and waits for the last-sync time to be written. The
 * download tests clear the local sync dates (and, in one case, the whole database) so that MTQuery
 * fetches again and answers twice.
 */
package org.renbenex.medtracker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTAPIDateManager;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.stubserver.StubServer;
import org.renbenex.sugarsense.AppDriver;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Background sync of the local health records with the backend (the stub server).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SyncJobsTest {

	private StubServer server;

	@After
	public void stopServer() {
		// Only stops the server if a test got far enough to start it.
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the server and the app at home, and waits for the app's anonymous user to be made there. */
	Activity startAtHomeWithServer() {
		server = AppDriver.startServer();
		Activity home = AppDriver.startAppAtHome();
		// Uploads and heldByServer need this user id, so nothing can run until the app has created
		// the user.
		AppDriver.waitUntil(() -> !TextUtils.isEmpty(MTAccountManager.getInstance().getUserId()));
		return home;
	}

	static MTBloodGlucoseData reading(float value) {
		MTBloodGlucoseData bg = new MTBloodGlucoseData(new Date());
		bg.setGlucoseType("Fasting");
		bg.setGlucoseValue(value);
		return bg;
	}

	/**
	 * Runs the service the app last asked to start (through its "sync" action, as the manifest
	 * declares it) the way the system runs it, and waits until it has done its work.
	 */
	static void runRequestedSync() {
		Application app = RuntimeEnvironment.getApplication();
		Intent requested = null;
		Intent next;
		// Drains the queue of started services and keeps only the last one; if nothing was
		// requested, requested stays null and the next assertion fails.
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			requested = next;
		}
		assertNotNull("no sync was requested", requested);
		// The sync must be requested by the action "<package>.sync", not by an explicit class.
		assertEquals(app.getPackageName() + ".sync", requested.getAction());
		// The handling class is found through the manifest's intent filters, so a missing
		// declaration fails here.
		ResolveInfo info = app.getPackageManager().resolveService(requested, 0);
		assertNotNull("nothing handles " + requested, info);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
			// Creates the service and delivers one start command (flags 0, start id 1).
			Service service = Robolectric.buildService(type, requested).create().startCommand(0, 1).get();
			// The system refuses a foreground notification without a channel it knows.
			Notification shown = shadowOf(service).getLastForegroundNotification();
			assertNotNull("the sync's notification has no channel", shown.getChannelId());
			assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// Done means the last-sync time key is written. The failed-upload test also waits here, so
		// that key must be written even when the server is down.
		AppDriver.waitUntil(() -> MTPreferenceUtil.getDateForKey(MTSyncDirtyDataIntentService.LAST_SYNC_TIME_KEY) != null);
	}

	List<Map<String, Object>> heldByServer(String fieldId) {
		List<Map<String, Object>> held = new ArrayList<>();
		for (Map<String, Object> record : server.getBackend().getHealthRecords(MTAccountManager.getInstance().getUserId())) {
			// Calling equals on fieldId tolerates records that have no field_id.
			if (fieldId.equals(record.get("field_id"))) {
				held.add(record);
			}
		}
		return held;
	}

	@Test
	public void savedRecordsAreSentInTheBackgroundAndMarkedSaved() throws Exception {
		startAtHomeWithServer();
		AppDriver.save(reading(142));
		AppDriver.save(new MTHealthData(new Date(), "Weight", 81.5f));

		runRequestedSync();
		// The upload marks records clean afterwards, so the wait lasts until no dirty record is
		// left (looking at up to 100).
		AppDriver.waitUntil(() -> DBQuery.getDirtyData(100).isEmpty());

		List<Map<String, Object>> readings = heldByServer("Blood glucose");
		assertEquals(1, readings.size());
		// The server keeps a glucose value as a JSON string holding both the number and the type.
		JSONObject value = new JSONObject(readings.get(0).get("value").toString());
		assertEquals(142, value.getDouble("value"), 0.01);
		assertEquals("Fasting", value.getString("type"));
		assertEquals(1, heldByServer("Weight").size());

		MTHealthData local = DBQuery.queryLatest("Blood glucose");
		assertTrue(local.isSaved());
		// The local record takes the id the server gave its copy.
		assertEquals(readings.get(0).get("id"), local.getServerId());
	}

	@Test
	public void aFailedUploadLeavesTheRecordsDirty() {
		startAtHomeWithServer();
		// Stopped before the save, so the sync started by saving cannot reach the server.
		server.stop();
		AppDriver.save(reading(99));

		runRequestedSync();
		List<MTHealthData> dirty = DBQuery.getDirtyData(100);
		assertEquals(1, dirty.size());
		assertFalse(DBQuery.queryLatest("Blood glucose").isSaved());
	}

	/**
	 * Records the server holds come back into a wiped phone when a screen asks for them
	 * (MTQuery, as onboarding's profile reads them), marked saved.
	 */
	@Test
	public void recordsHeldByTheServerAreDownloadedBack() {
		startAtHomeWithServer();
		AppDriver.save(new MTHealthData(new Date(), "Gender", "MALE"));
		runRequestedSync();
		AppDriver.waitUntil(() -> heldByServer("Gender").size() == 1);
		// Together with clearing the sync dates, this imitates a wiped phone: nothing is local and
		// nothing counts as already downloaded.
		DBQuery.deleteAll();
		MTAPIDateManager.clearSyncData(RuntimeEnvironment.getApplication());

		final List<List<MTHealthData>> answers = new ArrayList<>();
		MTQuery.getAllHealthData(Collections.singletonList("Gender"), MTDateUtil.getBeginningOfTime(),
				MTDateUtil.getEndOfTime(), (list, isSync) -> answers.add(list));
		// The first answer comes from the empty local store and the second comes after the
		// download.
		AppDriver.waitUntil(() -> answers.size() == 2);
		assertTrue(answers.get(0).isEmpty());
		assertEquals(1, answers.get(1).size());
		assertEquals("MALE", DBQuery.getGenderData().getValueAsStringValue());
		assertTrue(DBQuery.getGenderData().isSaved());
	}

	/** A change made on the phone and not sent yet is kept when the older server copy downloads. */
	@Test
	public void aLocalChangeNotSentYetSurvivesADownload() {
		startAtHomeWithServer();
		AppDriver.save(new MTHealthData(new Date(), "Gender", "MALE"));
		runRequestedSync();
		// Waits until the MALE record has been sent and marked clean, so the FEMALE edit below is
		// the only unsent change.
		AppDriver.waitUntil(() -> DBQuery.getDirtyData(10).isEmpty());
		MTHealthData gender = DBQuery.getGenderData();
		gender.setValue("FEMALE");
		AppDriver.save(gender);
		// Clearing the sync dates makes the next query download the server's older MALE copy
		// again.
		MTAPIDateManager.clearSyncData(RuntimeEnvironment.getApplication());

		final List<List<MTHealthData>> answers = new ArrayList<>();
		MTQuery.getAllHealthData(Collections.singletonList("Gender"), MTDateUtil.getBeginningOfTime(),
				MTDateUtil.getEndOfTime(), (list, isSync) -> answers.add(list));
		AppDriver.waitUntil(() -> answers.size() == 2);
		// The server still holds MALE, which shows the edit was not sent before the download.
		assertEquals("MALE", heldByServer("Gender").get(0).get("value"));
		assertEquals(1, answers.get(1).size());
		assertEquals("FEMALE", answers.get(1).get(0).getValueAsStringValue());
		// The kept local record is still unsaved, so it will be uploaded on a later sync.
		assertFalse(answers.get(1).get(0).isSaved());
	}
}
