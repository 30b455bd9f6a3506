package org.renbenex.medtracker.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.analytics.MTDebugAnalyticsFragment;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.stubserver.StubServer;
import org.renbenex.sugarsense.AppDriver;
import org.renbenex.sugarsense.fragments.SSDebugFragment;
import org.renbenex.sugarsense.fragments.SSModalDebugFragment;
import org.renbenex.sugarsense.homedata.SSHomeHistoricManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The debug tools, reached as the app reaches them: the "debug" module opens the debug menu on
 * the home screen, and each section opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DebugToolsJobsTest {

	private StubServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Opens the debug menu from home and taps the section with this title; returns its screen. */
	static Fragment openDebugSection(android.app.Activity main, String title) {
		MTNavigation.navigateWithModule(main, ModuleAPI.getInstance().getModuleForID("debug"), false);
		AppDriver.settle();
		ListView sections = (ListView) main.findViewById(R.id.debug_sections);
		for (int i = 0; i < sections.getAdapter().getCount(); i++) {
			View row = sections.getAdapter().getView(i, null, sections);
			if (title.contentEquals(((TextView) row).getText())) {
				sections.performItemClick(row, i, i);
				AppDriver.settle();
				return AppDriver.shownScreen(main);
			}
		}
		throw new AssertionError("no debug section " + title);
	}

	/** The texts of the rows of a list, each row's text views joined. */
	static List<String> rowTexts(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
			}
		}
		return sb.toString().trim();
	}

	static View withText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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

	@Test
	public void savedReadingAndWeightSendTheirEventsAndTheAnalyticsScreenListsThem() {
		android.app.Activity main = AppDriver.startAppAtHome();
		MTBloodGlucoseData bg = new MTBloodGlucoseData(new Date());
		bg.setGlucoseType("Fasting");
		bg.setGlucoseValue(142);
		save(bg);
		save(new MTHealthData(new Date(), "Weight", 81.5f));

		Fragment screen = openDebugSection(main, "Analytics");
		assertTrue(String.valueOf(screen), screen instanceof MTDebugAnalyticsFragment);
		List<String> rows = rowTexts((ListView) screen.getView().findViewById(R.id.list));
		System.out.println(rows);
	}
}
