/*
 * Robolectric tests of the debug data tools: the database summary and wipe, "Sync now" against a
 * StubServer, creating sample records and inspecting them, and the steps tool. Each screen is
 * reached through DebugToolsJobsTest.openDebugSection, and results are read from the screen's
 * views, its dialogs, DBQuery or the stub server. Tests that need the network start the server
 * first and keep it in the server field, and the @After method stops it. The class runs with
 * Robolectric's Conscrypt mode turned off.
 */
package org.renbenex.medtracker.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTAPIDateManager;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTSleepUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.stubserver.StubServer;
import org.renbenex.sugarsense.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The debug tools for the local data, opened from the debug menu module on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DebugDataScreensTest {

	/**
	 * Stays null unless a test starts a server, which is why stopServer checks for null.
	 */
	private StubServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	static int countAll() {
		// Counts every stored record: a null field id, a date range from the epoch to
		// Long.MAX_VALUE / 2, and an Integer.MAX_VALUE limit.
		return DBQuery.queryAll(null, new Date(0), new Date(Long.MAX_VALUE / 2), Integer.MAX_VALUE, "", true).size();
	}

	@Test
	public void dbScreenShowsTheCountsAndWipesLocalData() {
		Activity home = AppDriver.startAppAtHome();
		// The baselines are taken after the app starts, so records the start itself stores are
		// already included. The expected values add to them.
		int before = countAll();
		int dirtyBefore = DBQuery.getDirtyData(Integer.MAX_VALUE).size();
		AppDriver.save(new MTHealthData(new Date(), "Weight", 70f));
		MTHealthData synced = new MTHealthData(new Date(), "Note", "synced note");
		AppDriver.save(synced);
		// The note is marked saved, so it adds to the total but not to the unsynced count; the
		// weight adds to both.
		DBQuery.markSaved(synced, "n1");
		// Marks Weight's range as synced so the test can check that the wipe clears that state
		// too.
		MTAPIDateManager.getInstance(home).setRangeSynced(Collections.singletonList("Weight"), null, null);

		MTDebugDBFragment screen = (MTDebugDBFragment) DebugToolsJobsTest.openDebugSection(home, "Database and Sync");
		String summary = ((TextView) screen.getView().findViewById(R.id.tv_summary)).getText().toString();
		// The total rises by two (the weight and the note) and the unsynced count by one (the
		// weight only).
		assertTrue(summary, summary.contains("in DB: " + (before + 2) + "\n"));
		assertTrue(summary, summary.contains("not been syned: " + (dirtyBefore + 1) + "\n"));
		screen.getView().findViewById(R.id.btn_display_dirty_data).performClick();
		ListView unsynced = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.dirty_record_list);
		assertEquals(dirtyBefore + 1, unsynced.getAdapter().getCount());
		// The new weight sits at index dirtyBefore, after the earlier unsynced records, and its
		// row starts with the field id and its value.
		assertTrue(unsynced.getAdapter().getItem(dirtyBefore).toString().startsWith("Weight : 70.0 "));

		screen.getView().findViewById(R.id.btn_reset_userdata).performClick();
		// The reset runs in the background, so the test waits until no record is left.
		AppDriver.waitUntil(() -> countAll() == 0);
		assertTrue(DBQuery.getDirtyData(Integer.MAX_VALUE).isEmpty());
		assertFalse(MTAPIDateManager.getInstance(home).isRangeSynced(Collections.singletonList("Weight"), null, null));
	}

	/** The debug DB screen's "Sync now" sends what is left and shows no unsynced record after it. */
	@Test
	public void debugSyncNowSendsTheRestAndUpdatesTheCounts() {
		server = AppDriver.startServer();
		Activity home = AppDriver.startAppAtHome();
		// The test waits for sign-in at start to set a user id, because both the sync and the
		// server lookup below need it.
		AppDriver.waitUntil(() -> !TextUtils.isEmpty(MTAccountManager.getInstance().getUserId()));
		AppDriver.save(DebugToolsJobsTest.reading(120));
		MTHealthData deleted = DebugToolsJobsTest.reading(300);
		AppDriver.save(deleted);
		// A reading that was saved and then deleted stays unsynced until the delete is sent, so
		// together with the kept reading two records are unsynced.
		deleted.deleteInBackground();
		AppDriver.waitUntil(() -> DBQuery.queryAll("Blood glucose", new Date()).size() == 1);

		android.support.v4.app.Fragment screen = DebugToolsJobsTest.openDebugSection(home, "Database and Sync");
		TextView summary = (TextView) screen.getView().findViewById(R.id.tv_summary);
		assertTrue(summary.getText().toString(), summary.getText().toString().contains("not been syned: 2\n"));
		screen.getView().findViewById(R.id.btn_syn_data).performClick();
		// The sync is asynchronous, so the test polls the summary text until it reports zero
		// unsynced records.
		AppDriver.waitUntil(() -> summary.getText().toString().contains("not been syned: 0\n"));
		List<Map<String, Object>> held = server.getBackend().getHealthRecords(MTAccountManager.getInstance().getUserId());
		// The server holds both readings, and one of them is flagged deleted.
		assertEquals(2, held.stream().filter(r -> "Blood glucose".equals(r.get("field_id"))).count());
		assertEquals(1, held.stream().filter(r -> Boolean.TRUE.equals(r.get("deleted"))).count());
	}

	@Test
	public void createdSampleRecordsAreShownByTheInspectScreen() {
		Activity home = AppDriver.startAppAtHome();
		MTDebugCreateDataFragment create = (MTDebugCreateDataFragment) DebugToolsJobsTest.openDebugSection(home, "Create Data");
		create.getView().findViewById(R.id.radioButton2).performClick();
		create.getView().findViewById(R.id.btn_create_data).performClick();
		// The test waits for the exercise record to appear, then checks that all four types were
		// created today as device data.
		AppDriver.waitUntil(() -> !DBQuery.queryAll("Generic Exercise", new Date()).isEmpty());
		for (String id : new String[] { "Blood glucose", "Meal", "Sleep Session", "Generic Exercise" }) {
			List<MTHealthData> records = DBQuery.queryAll(id, new Date());
			assertEquals(id, 1, records.size());
			assertTrue(id, records.get(0).isDeviceData());
		}
		MTHealthData sleep = DBQuery.queryAll("Sleep Session", new Date()).get(0);
		// The sleep session ends 8 × 3,600,000 = 28,800,000 ms after its start, allowing 1000 ms
		// either way.
		assertEquals("eight hours from the record's start", 8 * 3600000L, MTSleepUtil.getEndTime(sleep).getTime() - sleep.getDateTime().getTime(), 1000);

		MTDebugDataFragment inspect = (MTDebugDataFragment) DebugToolsJobsTest.openDebugSection(home, "Inspect Data");
		inspect.getView().findViewById(R.id.field_id_type).performClick();
		AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView choices = pick.getListView();
		// The position of "Meal" in the debug_data_list array is used as the row to click, so this
		// depends on the dialog listing that array in order.
		int meal = MTValues.getStringArrayAsList(R.array.debug_data_list).indexOf("Meal");
		// A row view is built from the adapter and clicked at the same position, as a user tap on
		// that choice would be.
		choices.performItemClick(choices.getAdapter().getView(meal, null, choices), meal, meal);
		AppDriver.settle();
		assertEquals("Meal", ((TextView) inspect.getView().findViewById(R.id.tv_field_id)).getText().toString());
		ListAdapter shownRecords = ((ListView) inspect.getView().findViewById(R.id.data_lv)).getAdapter();
		assertEquals(1, shownRecords.getCount());
		String json = shownRecords.getItem(0).toString();
		// Each shown item is the record as JSON text. The created meal is a breakfast from a
		// device.
		assertTrue(json, json.contains("\"meal_type\": \"Breakfast\"") && json.contains("\"origin\": \"device\""));
	}

	@Test
	public void stepsScreenSavesTheTypedStepCount() {
		Activity home = AppDriver.startAppAtHome();
		MTDebugStepFragment steps = (MTDebugStepFragment) DebugToolsJobsTest.openDebugSection(home, "Steps");
		steps.getView().findViewById(R.id.btn_enter_steps).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The dialog's input field is found by walking the dialog's view tree, not by an id.
		EditText input = findEditText(dialog.getWindow().getDecorView());
		input.setText("4321");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Saving the typed steps finishes in the background, so the test polls until today's step
		// record exists.
		AppDriver.waitUntil(() -> DBQuery.queryStepsForHomeWidget(new Date()) != null);

		MTHealthData today = DBQuery.queryStepsForHomeWidget(new Date());
		assertEquals(4321f, today.getValueAsFloat(), 0.01);
		assertTrue(today.isDeviceData());
		assertEquals(MTValues.getAppID(), today.getSourceId());
	}

	@Test
	public void stepsScreenAsksTheServerToResetTheDailyStepNotification() {
		server = AppDriver.startServer();
		Activity home = AppDriver.startAppAtHome();
		// Waits for sign-in to set a user id before the reset request is made.
		AppDriver.waitUntil(() -> !TextUtils.isEmpty(MTAccountManager.getInstance().getUserId()));
		MTDebugStepFragment steps = (MTDebugStepFragment) DebugToolsJobsTest.openDebugSection(home, "Steps");
		steps.getView().findViewById(R.id.btn_reset_step_notification).performClick();
		AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Daily Step Notification Reset Successfully", ShadowToast.getTextOfLatestToast());
		// Exactly one request reached the reset endpoint of the stub server.
		assertEquals(1, server.getRequests("/api/v1/steps/reset_notification").size());
	}

	/**
	 * Depth-first search in child order that returns the first EditText found, or null when the
	 * tree has none.
	 */
	static EditText findEditText(android.view.View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = findEditText(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
