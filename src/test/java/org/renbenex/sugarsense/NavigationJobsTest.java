/*
 * Robolectric tests of how SSMainActivity and SplashActivity move between screens. They cover
 * drawer items, the More tab menu, modules passed to MTNavigation.navigateWithModule, the
 * app-scheme deep link, the debug module and back presses. Each test starts at home through
 * AppDriver and identifies the current screen by the class of AppDriver.shownScreen. Two helpers
 * are shared: openMoreMenu finds the More tab by its label and asserts that the tab menu fragment
 * is shown, and menuRows reads the labels of the lv_menu_drawer list. Dialogs and started intents
 * are read back through Robolectric's shadows.
 */
package org.renbenex.sugarsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.medtracker.activity.MTWebViewActivity;
import org.renbenex.medtracker.activity.fragment.MTWebViewFragment;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebugFragment;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.sugarsense.activity.SSMainActivity;
import org.renbenex.sugarsense.activity.SplashActivity;
import org.renbenex.sugarsense.activity.data.SSBloodSugarEntryActivity;
import org.renbenex.sugarsense.fragments.SSCalendarFragment;
import org.renbenex.sugarsense.fragments.SSChartFragment;
import org.renbenex.sugarsense.fragments.SSContentListFragment;
import org.renbenex.sugarsense.fragments.SSDebugFragment;
import org.renbenex.sugarsense.fragments.SSHomeFragment;
import org.renbenex.sugarsense.fragments.SSNotificationFragment;
import org.renbenex.sugarsense.fragments.SSProfileFragment;
import org.renbenex.sugarsense.fragments.SSReportFragment;
import org.renbenex.sugarsense.fragments.SSSettingsFragment;
import org.renbenex.sugarsense.fragments.SSTabMenuFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's navigation: the drawer, the More menu and the module paths SSApp registers, the deep
 * link the splash routes, the debug menu, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {

	/** Opens the More menu from its tab (the tab bar is built from the "tabs" of module_data). */
	private static void openMoreMenu(SSMainActivity main) {
		// Each tab's label is read from its tab_bar_item_name child; if several are labelled More,
		// the last one found is used.
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tab_menu);
		View more = null;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView name = (TextView) tabs.getChildAt(i).findViewById(R.id.tab_bar_item_name);
			if ("More".contentEquals(name.getText())) {
				more = tabs.getChildAt(i);
			}
		}
		assertNotNull("no More tab", more);
		more.performClick();
		AppDriver.settle();
		// The shown screen's string form is the failure message, so a wrong screen is named in the
		// report.
		assertTrue(String.valueOf(AppDriver.shownScreen(main)), AppDriver.shownScreen(main) instanceof SSTabMenuFragment);
	}

	/** The rows of the menu list shown first: the More menu's when it is shown, else the drawer's. */
	private static List<String> menuRows(SSMainActivity main) {
		return AppDriver.menuRows(main, R.id.lv_menu_drawer);
	}

	/**
	 * Drawer items are tapped in map order, and each must show its fragment class. Home is tapped
	 * last, so the title check at the end reads Home.
	 */
	@Test
	public void drawerOpensTheScreenOfEachItem() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		// The menu is built again when the sponsors arrive; its fixed items are not added twice.
		assertEquals(menuRows(main).toString(), 1, Collections.frequency(menuRows(main), "App Support"));
		// A LinkedHashMap keeps insertion order, which puts Home last.
		Map<String, Class<?>> screens = new LinkedHashMap<String, Class<?>>();
		screens.put("Logbook", SSCalendarFragment.class);
		screens.put("Progress Charts", SSChartFragment.class);
		screens.put("Reports", SSReportFragment.class);
		screens.put("Health Guide", SSContentListFragment.class);
		screens.put("Reminders", SSNotificationFragment.class);
		screens.put("Settings", SSSettingsFragment.class);
		// Prevention is shown in a generic web view fragment rather than its own screen class.
		screens.put("Prevention", MTWebViewFragment.class);
		screens.put("Home", SSHomeFragment.class);
		for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
			AppDriver.tapDrawerItem(main, screen.getKey());
			assertEquals(screen.getKey(), screen.getValue(), AppDriver.shownScreen(main).getClass());
		}
		assertEquals("Home", main.getTitle().toString());
	}

	@Test
	public void moreMenuOpensTheScreenOfEachModule() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		openMoreMenu(main);
		List<String> rows = menuRows(main);
		// The More menu lists the DISCOVER and MORE section headers but neither the DEBUG header
		// nor its Debug Menu row.
		assertTrue(rows.toString(), rows.contains("DISCOVER") && rows.contains("MORE"));
		assertFalse("the Debug section is hidden: " + rows, rows.contains("DEBUG") || rows.contains("Debug Menu"));

		Map<String, Class<?>> screens = new LinkedHashMap<String, Class<?>>();
		screens.put("Logbook", SSCalendarFragment.class);
		screens.put("Progress Charts", SSChartFragment.class);
		screens.put("Reports", SSReportFragment.class);
		screens.put("Health Guide", SSContentListFragment.class);
		screens.put("Reminders", SSNotificationFragment.class);
		screens.put("My Profile", SSProfileFragment.class);
		screens.put("Settings", SSSettingsFragment.class);
		screens.put("Home", SSHomeFragment.class);
		for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
			// Tapping a row replaces the More menu, so it is reopened before each row.
			openMoreMenu(main);
			AppDriver.tapRow(main, R.id.lv_menu_drawer, screen.getKey());
			assertEquals(screen.getKey(), screen.getValue(), AppDriver.shownScreen(main).getClass());
		}

		openMoreMenu(main);
		// Love This App? shows the rating dialog rather than a screen, identified by its
		// mt_rate_app_title title.
		AppDriver.tapRow(main, R.id.lv_menu_drawer, "Love This App?");
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate != null && rate.isShowing());
		assertEquals(main.getString(R.string.mt_rate_app_title), shadowOf(rate).getTitle().toString());
	}

	/** A tab bar that leaves its window and comes back shows each tab once, and its tabs still work. */
	@Test
	public void tabBarAttachedAgainKeepsOneItemATab() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tab_menu);
		// The bar is removed and re-added at its old index so it detaches from and reattaches to
		// the window. The child count must not change, and opening More proves the tabs still
		// respond.
		int count = tabs.getChildCount();
		ViewGroup parent = (ViewGroup) tabs.getParent();
		int index = parent.indexOfChild(tabs);
		parent.removeView(tabs);
		parent.addView(tabs, index);
		assertEquals(count, tabs.getChildCount());
		openMoreMenu(main);
	}

	/** A module from outside the menus (a dashboard widget or push) with a path and "params". */
	@Test
	public void moduleWithParamsOpensItsPathWithThem() throws Exception {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		// An INTERNAL_APP_PATH module with path "menu" and params "Explore" shows the tab menu
		// fragment, titled from params.
		MTModule module = new MTModule(new JSONObject(
				"{\"id\":\"explore\",\"type\":\"INTERNAL_APP_PATH\",\"parameters\":{\"path\":\"menu\",\"params\":\"Explore\"}}"));
		MTNavigation.navigateWithModule(main, module, true);
		AppDriver.settle();
		assertTrue(AppDriver.shownScreen(main) instanceof SSTabMenuFragment);
		assertEquals("Explore", main.getTitle().toString());

		MTModule web = new MTModule(new JSONObject(
				"{\"id\":\"w\",\"name\":\"Tips\",\"type\":\"WEB\",\"parameters\":{\"url\":\"https://localhost/tips\"}}"));
		// A WEB module starts MTWebViewActivity; its url is checked only through the string form
		// of the intent's extras.
		MTNavigation.navigateWithModule(main, web, false);
		Intent page = AppDriver.nextStartedIntent();
		assertEquals(MTWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getExtras().toString(), page.getExtras().toString().contains("https://localhost/tips"));

		// A module with no type and an unknown path leaves the current screen, still the tab menu.
		MTModule unknown = new MTModule(new JSONObject("{\"id\":\"x\",\"parameters\":{\"path\":\"no_such_path\"}}"));
		MTNavigation.navigateWithModule(main, unknown, false);
		AppDriver.settle();
		assertTrue("an unknown path leaves the screen", AppDriver.shownScreen(main) instanceof SSTabMenuFragment);
	}

	@Test
	public void deepLinkOpensBloodSugarEntry() throws Exception {
		AppDriver.startAppAtHome();
		// The link is the app_url_scheme resource followed by "://blood_glucose_entry", marked
		// BROWSABLE as a browser link would be.
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.app_url_scheme) + "://blood_glucose_entry"));
		link.addCategory(Intent.CATEGORY_BROWSABLE);
		Activity splash = AppDriver.open(link);
		assertTrue(splash.getClass().getName(), splash instanceof SplashActivity);
		// The splash starts the entry for a result; the request code is kept so the result can be
		// handed back below.
		int request = shadowOf(splash).peekNextStartedActivityForResult().requestCode;
		Activity entry = AppDriver.follow(splash);
		assertTrue(entry.getClass().getName(), entry instanceof SSBloodSugarEntryActivity);
		// Only the entry is started from the splash; no home intent follows it.
		assertNull("home is not opened over the entry", AppDriver.nextStartedIntent());

		// The value saved there comes back to the splash, which then closes.
		((TextView) entry.findViewById(R.id.tv_value)).setText("142");
		AppDriver.settle();
		ViewGroup actions = (ViewGroup) entry.findViewById(R.id.action_bar_items);
		// The last item of the entry's action bar is tapped as its save action.
		actions.getChildAt(actions.getChildCount() - 1).performClick();
		AppDriver.settle();
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		// A tip dialog may appear after saving; it is dismissed only if it is showing.
		if (tip != null && tip.isShowing()) {
			tip.dismiss();
			AppDriver.settle();
		}
		assertTrue(entry.isFinishing());
		// The entry's result code and data are passed to the splash's onActivityResult by hand
		// with the saved request code, after which the splash must finish.
		shadowOf(splash).callOnActivityResult(request, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
		assertTrue(splash.isFinishing());
		AppDriver.waitUntil(() -> DBQuery.queryLatest("Blood glucose") != null);
		// The stored glucose value must be 142 within 0.01.
		assertEquals(142f, new MTBloodGlucoseData(DBQuery.queryLatest("Blood glucose")).getGlucoseValue(), 0.01f);
	}

	@Test
	public void debugMenuListsItsSectionsAndOpensOne() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		// The debug module is looked up by its id "debug", since the More menu hides it.
		MTNavigation.navigateWithModule(main, ModuleAPI.getInstance().getModuleForID("debug"), false);
		AppDriver.settle();
		assertTrue(String.valueOf(AppDriver.shownScreen(main)), AppDriver.shownScreen(main) instanceof MTDebugFragment);
		ListView sections = (ListView) main.findViewById(R.id.debug_sections);
		List<String> titles = new ArrayList<String>();
		int appSection = -1;
		// Each row is built through the adapter's getView. The section titled with the " Debug
		// Features" suffix is the app's own; the last such index is kept.
		for (int i = 0; i < sections.getAdapter().getCount(); i++) {
			View row = sections.getAdapter().getView(i, null, sections);
			titles.add(((TextView) row).getText().toString());
			if (titles.get(i).endsWith(" Debug Features")) {
				appSection = i;
			}
		}
		assertTrue(titles.toString(), titles.contains("Database and Sync") && appSection >= 0);
		// Clicking that section replaces the list with SSDebugFragment.
		sections.performItemClick(sections.getAdapter().getView(appSection, null, sections), appSection, appSection);
		AppDriver.settle();
		assertTrue(String.valueOf(AppDriver.shownScreen(main)), AppDriver.shownScreen(main) instanceof SSDebugFragment);
	}

	@Test
	public void backFromAScreenGoesHomeAndBackFromHomeCloses() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		AppDriver.tapDrawerItem(main, "Reports");
		// Back from Reports returns to home without finishing. Back again from home finishes the
		// activity.
		main.onBackPressed();
		AppDriver.settle();
		assertTrue(String.valueOf(AppDriver.shownScreen(main)), AppDriver.shownScreen(main) instanceof SSHomeFragment);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void linkTheAppDoesNotKnowStillOpensHome() {
		AppDriver.startAppAtHome();
		// An action the app doesn't know, under a literal sugarsense scheme, still routes the
		// splash to SSMainActivity, and the splash finishes.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sugarsense://no_such_action"));
		Activity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
		assertTrue(AppDriver.follow(splash) instanceof SSMainActivity);
		assertTrue(splash.isFinishing());
	}

	/** The community items follow the newest stored diabetes type, roman numerals included. */
	@Test
	public void communityItemsFollowTheStoredDiabetesType() {
		// The first record, "Type 1", is a minute older than the one saved later. The drawer then
		// shows Type 1 and neither Prevention nor Type 2.
		long now = System.currentTimeMillis();
		DBQuery.save(new MTHealthData(new Date(now - 60000), "Diabetes Type", "Type 1"));
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		List<String> drawerRows = menuRows(main);
		assertTrue(drawerRows.toString(), drawerRows.contains("Type 1"));
		assertFalse(drawerRows.toString(), drawerRows.contains("Prevention") || drawerRows.contains("Type 2"));

		// The newer "Type II" is saved after startup and is picked up when the More menu is built:
		// the roman numeral is read as Type 2, replacing the Type 1 item.
		DBQuery.save(new MTHealthData(new Date(now), "Diabetes Type", "Type II"));
		openMoreMenu(main);
		List<String> moreRows = menuRows(main);
		assertTrue(moreRows.toString(), moreRows.contains("Type 2"));
		assertFalse(moreRows.toString(), moreRows.contains("Type 1") || moreRows.contains("Prevention"));
	}

	/** The More menu is a top-level screen: back from it closes the app instead of going home. */
	@Test
	public void backFromTheMoreMenuClosesTheApp() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		// Back from the More menu finishes the activity directly.
		openMoreMenu(main);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
