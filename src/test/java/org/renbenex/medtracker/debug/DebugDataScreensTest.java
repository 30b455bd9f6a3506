package org.renbenex.medtracker.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTAPIDateManager;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The debug tools for the local data, opened from the debug menu module on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugDataScreensTest {

	/** The screen in the home container's content frame. */
	static android.support.v4.app.Fragment shown(Activity home) {
		return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Opens the "debug" module, then taps the debug menu's section with that title. */
	static android.support.v4.app.Fragment openTool(Activity home, String title) {
		MTNavigation.navigateWithModule(home, ModuleAPI.getInstance().getModuleForID("debug"), false);
		AppDriver.settle();
		ListView sections = (ListView) ((MTDebugFragment) shown(home)).getView().findViewById(R.id.debug_sections);
		ListAdapter adapter = sections.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (title.equals(((MTDebugManager.MTDebugSection) adapter.getItem(i)).getTitle())) {
				sections.performItemClick(adapter.getView(i, null, sections), i, i);
				AppDriver.settle();
				return shown(home);
			}
		}
		throw new AssertionError("no debug section " + title);
	}

	static void save(MTHealthData data) {
		final boolean[] done = new boolean[1];
		data.saveInBackground(new MHCallback() {
			@Override
			public void done() {
				done[0] = true;
			}
		});
		AppDriver.waitUntil(() -> done[0]);
	}

	static int countAll() {
		return DBQuery.queryAll(null, new Date(0), new Date(Long.MAX_VALUE / 2), Integer.MAX_VALUE, "", true).size();
	}

	@Test
	public void dbScreenShowsTheCountsAndWipesLocalData() {
		Activity home = AppDriver.startAppAtHome();
		int before = countAll();
		int dirtyBefore = DBQuery.getDirtyData(Integer.MAX_VALUE).size();
		save(new MTHealthData(new Date(), "Weight", 70f));
		MTHealthData synced = new MTHealthData(new Date(), "Note", "synced note");
		save(synced);
		DBQuery.markSaved(synced, "n1");
		MTAPIDateManager.getInstance(home).setRangeSynced(Collections.singletonList("Weight"), null, null);

		MTDebugDBFragment screen = (MTDebugDBFragment) openTool(home, "Database and Sync");
		String summary = ((TextView) screen.getView().findViewById(R.id.tv_summary)).getText().toString();
		System.out.println(before + " " + dirtyBefore + " " + summary);
		assertTrue(summary, summary.contains("in DB: " + (before + 2) + "\n"));
		assertTrue(summary, summary.contains("not been syned: " + (dirtyBefore + 1) + "\n"));

		screen.getView().findViewById(R.id.btn_reset_userdata).performClick();
		AppDriver.waitUntil(() -> countAll() == 0);
		assertTrue(DBQuery.getDirtyData(Integer.MAX_VALUE).isEmpty());
		assertFalse(MTAPIDateManager.getInstance(home).isRangeSynced(Collections.singletonList("Weight"), null, null));
	}

	@Test
	public void createdSampleRecordsAreShownByTheInspectScreen() {
		Activity home = AppDriver.startAppAtHome();
		MTDebugCreateDataFragment create = (MTDebugCreateDataFragment) openTool(home, "Create Data");
		create.getView().findViewById(R.id.radioButton2).performClick();
		create.getView().findViewById(R.id.btn_create_data).performClick();
		AppDriver.waitUntil(() -> !DBQuery.queryAll("Generic Exercise", new Date()).isEmpty());
		for (String id : new String[] { "Blood glucose", "Meal", "Sleep Session", "Generic Exercise" }) {
			List<MTHealthData> records = DBQuery.queryAll(id, new Date());
			assertEquals(id, 1, records.size());
			assertTrue(id, records.get(0).isDeviceData());
		}

		MTDebugDataFragment inspect = (MTDebugDataFragment) openTool(home, "Inspect Data");
		inspect.getView().findViewById(R.id.field_id_type).performClick();
		AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView choices = pick.getListView();
		int meal = MTValues.getStringArrayAsList(R.array.debug_data_list).indexOf("Meal");
		choices.performItemClick(choices.getAdapter().getView(meal, null, choices), meal, meal);
		AppDriver.settle();
		assertEquals("Meal", ((TextView) inspect.getView().findViewById(R.id.tv_field_id)).getText().toString());
		ListAdapter shownRecords = ((ListView) inspect.getView().findViewById(R.id.data_lv)).getAdapter();
		assertEquals(1, shownRecords.getCount());
		String json = shownRecords.getItem(0).toString();
		assertTrue(json, json.contains("\"meal_type\": \"Breakfast\"") && json.contains("\"origin\": \"device\""));
	}

	@Test
	public void stepsScreenSavesTheTypedStepCount() {
		Activity home = AppDriver.startAppAtHome();
		MTDebugStepFragment steps = (MTDebugStepFragment) openTool(home, "Steps");
		steps.getView().findViewById(R.id.btn_enter_steps).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		List<EditText> inputs = new ArrayList<>();
		EditText input = findEditText(dialog.getWindow().getDecorView());
		input.setText("4321");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitUntil(() -> DBQuery.queryStepsForHomeWidget(new Date()) != null);

		MTHealthData today = DBQuery.queryStepsForHomeWidget(new Date());
		assertEquals(4321f, today.getValueAsFloat(), 0.01);
		assertTrue(today.isDeviceData());
		assertEquals(MTValues.getAppID(), today.getSourceId());
	}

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
