/*
 * Robolectric tests that start the app at home, open the settings screen from the drawer and
 * follow each row or button to its result: a fragment, a dialog or a started intent. openSettings,
 * host, tapSetting and pageOpenedBy wrap the AppDriver calls the tests share. A tap on a button
 * that leaves the app is checked through AppDriver.nextStartedIntent, which each test reads right
 * after the click that started the intent. pageOpenedBy then launches a web view intent and
 * reports the URL that the shadow web view last loaded. The last test crosses from settings to the
 * blood sugar entry to show that a unit preference set in one place is read in the other.
 */
package org.renbenex.medtracker.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.activity.MTWebViewActivity;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTWebView;
import org.renbenex.sugarsense.AppDriver;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.activity.data.SSBloodSugarEntryActivity;
import org.renbenex.sugarsense.fragments.SSApplicationSettingFragment;
import org.renbenex.sugarsense.fragments.SSHomeFragment;
import org.renbenex.sugarsense.fragments.SSSettingsFragment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The settings screen, opened from the drawer's "Settings" item, and where each of its rows and
 * buttons leads.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Each test starts the app fresh at home and reaches settings from there. The assertion
	 * message holds the string form of the screen actually shown, so a failure names the screen
	 * that appeared instead.
	 */
	private static Activity openSettings() {
		Activity main = AppDriver.startAppAtHome();
		AppDriver.tapDrawerItem(main, main.getString(R.string.Menu_Settings));
		assertTrue(String.valueOf(AppDriver.shownScreen(main)), AppDriver.shownScreen(main) instanceof SSSettingsFragment);
		return main;
	}

	/** The pages' site: the account's domain (localhost:8443 unless a test server replaced it). */
	private static String host() {
		// The domain is read from the shared account manager each time rather than cached, so a
		// test that swaps the account's domain still gets a matching expected URL.
		return "https://" + MTAccountManager.getInstance().getAccount().getDomain().getHostname();
	}

	private static void tapSetting(Activity main, int label) {
		// Rows are found by their visible label, resolved from the string resource, not by their
		// position in the settings list.
		AppDriver.tapRow(main, R.id.setting_listview, main.getString(label));
	}

	/** The page the web view screen the intent opens has loaded. */
	private static String pageOpenedBy(Intent intent) {
		// The intent must target the web view activity before it is launched. Robolectric does not
		// fetch pages, so the shadow's last loaded URL is the address the activity asked for.
		assertEquals(MTWebViewActivity.class.getName(), intent.getComponent().getClassName());
		Activity page = AppDriver.open(intent);
		return shadowOf((MTWebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void aboutShowsItsTextAndOpensTheTermsAndPrivacyPages() {
		Activity main = openSettings();
		tapSetting(main, R.string.Settings_About);
		// The about screen replaces settings inside the same activity, which is why its views are
		// looked up through main.
		assertTrue(AppDriver.shownScreen(main) instanceof MTAboutFragment);
		assertEquals(main.getString(R.string.Android_Category_About_text_StayWell),
				((TextView) main.findViewById(R.id.about_text)).getText().toString());

		AppDriver.click(main, R.id.btn_terms);
		// Each click's intent is taken before the next click, so the privacy intent cannot be
		// mistaken for the terms intent.
		assertEquals(host() + "/terms", pageOpenedBy(AppDriver.nextStartedIntent()));
		AppDriver.click(main, R.id.btn_privacy);
		assertEquals(host() + "/privacy", pageOpenedBy(AppDriver.nextStartedIntent()));
	}

	@Test
	public void giveUs5StarsAsksToRateAndOpensTheStorePage() {
		Activity main = openSettings();
		TextView rate = (TextView) main.findViewById(R.id.btn_top);
		assertEquals(main.getString(R.string.Settings_Give_Us_5_Stars), rate.getText().toString());
		AppDriver.click(main, R.id.btn_top);

		// The shadow's latest alert dialog is the rating prompt as long as nothing else has opened
		// a dialog since the click.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt != null && prompt.isShowing());
		assertEquals(main.getString(R.string.mt_rate_app_title), shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// settle runs the work posted by the button click, so the store intent has been started
		// before it is read.
		AppDriver.settle();
		Intent store = AppDriver.nextStartedIntent();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link uses the market scheme with this app's package id.
		assertEquals("market://details?id=org.renbenex.sugarsense", store.getDataString());
	}

	@Test
	public void shareTheAppOffersTheShareAppsWithTheStoreLink() {
		Activity main = openSettings();
		TextView share = (TextView) main.findViewById(R.id.btn_buttom);
		// The button label is built from the app name at runtime, so the expected text is built
		// the same way.
		assertEquals("Share " + MTValues.getAppName(), share.getText().toString());
		AppDriver.click(main, R.id.btn_buttom);

		Intent chooser = AppDriver.nextStartedIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT. The subject and body are read
		// from that inner intent, not from the chooser.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(MTValues.getAppName(), send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The body is a CharSequence extra, so it is read with getCharSequenceExtra and converted
		// to a string before the substring checks.
		assertTrue(text, text.contains("Sugar Sense") && text.contains("Download Sugar Sense"));
	}

	/** This app's own promo is hidden; a tap on another opens its store page and leaves the screen. */
	@Test
	public void otherAppsOpensTheStorePageOfTheAppTapped() {
		Activity main = openSettings();
		tapSetting(main, R.string.Settings_Other_Apps);
		assertTrue(AppDriver.shownScreen(main) instanceof MTOtherAppsFragment);
		// The promo row for this app is GONE and the row for the other app is VISIBLE, so the test
		// can tap the visible one.
		assertEquals(View.GONE, main.findViewById(R.id.ll_promo_ss).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_promo_mc).getVisibility());

		AppDriver.click(main, R.id.ll_promo_mc);
		Intent store = AppDriver.nextStartedIntent();
		assertEquals("market://details?id=" + MTValues.getMCPackageName(), store.getDataString());
		// After starting the store intent, the screen shown in main is the home fragment again.
		assertTrue(String.valueOf(AppDriver.shownScreen(main)), AppDriver.shownScreen(main) instanceof SSHomeFragment);
	}

	/** An installed family app is opened itself, not its store page. */
	@Test
	public void otherAppsOpensAnInstalledAppDirectly() throws Exception {
		// A launcher activity under the other app's package, with an ACTION_MAIN and
		// CATEGORY_LAUNCHER filter, makes the shadow package manager report that app as installed
		// and launchable.
		ComponentName launcher = new ComponentName(MTValues.getMCPackageName(), MTValues.getMCPackageName() + ".Main");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(launcher, filter);

		Activity main = openSettings();
		tapSetting(main, R.string.Settings_Other_Apps);
		AppDriver.click(main, R.id.ll_promo_mc);
		// With the app installed, the started intent names the registered launcher component
		// instead of carrying a market URL.
		assertEquals(launcher, AppDriver.nextStartedIntent().getComponent());
	}

	@Test
	public void connectAppsAndDevicesOpensTheDevicesPage() {
		Activity main = openSettings();
		tapSetting(main, R.string.Android_Category_Connect_Apps_amp_Devices);
		// The devices page opens as a fragment inside main, not as a separate activity, so its web
		// view is read from the fragment.
		assertTrue(AppDriver.shownScreen(main) instanceof MTWebViewFragment);
		MTWebView web = ((MTWebViewFragment) AppDriver.shownScreen(main)).getWebView();
		assertEquals(host() + "/devices", shadowOf(web).getLastLoadedUrl());
		// The activity title becomes the row's label while the web view fragment is shown.
		assertEquals(main.getString(R.string.Android_Category_Connect_Apps_amp_Devices), main.getTitle().toString());
	}

	/**
	 * mmol/L picked in Health Profile → Units is the unit of the blood sugar entry, and a value
	 * typed there is judged against the range in that unit (5.5 mmol/L = 99 mg/dL, in range).
	 */
	@Test
	public void unitsChosenInTheHealthProfileAreTheUnitsOfTheBloodSugarEntry() {
		Activity main = openSettings();
		tapSetting(main, R.string.Settings_Health_Profile);
		assertTrue(AppDriver.shownScreen(main) instanceof SSApplicationSettingFragment);
		AppDriver.click(main, R.id.ll_unit_container);
		assertTrue(AppDriver.shownScreen(main) instanceof MTUnitSettingFragment);
		AppDriver.click(main, R.id.rb_blood_sugar_mmol);
		// The units preference changes as soon as the radio button is clicked, before the user
		// leaves the screen.
		assertEquals("mmol/L", MTPreferenceUtil.getUnits("Blood glucose"));

		// A single back press from the units screen lands on home, as the next assertion checks.
		main.onBackPressed();
		AppDriver.settle();
		assertTrue(AppDriver.shownScreen(main) instanceof SSHomeFragment);
		AppDriver.tapFanItem(main, main.getString(R.string.Section_Blood_Sugar));
		// The fan item starts the entry activity through an intent, and AppDriver.open launches it
		// so its views can be read.
		Activity entry = AppDriver.open(AppDriver.nextStartedIntent());
		assertTrue(entry.getClass().getName(), entry instanceof SSBloodSugarEntryActivity);
		assertEquals("mmol/L", ((TextView) entry.findViewById(R.id.tv_units)).getText().toString());
		((EditText) entry.findViewById(R.id.tv_value)).setText("5.5");
		// settle lets the text watcher's feedback run after the typed 5.5 before the label is
		// read.
		AppDriver.settle();
		assertEquals(entry.getString(R.string.QuickEntry_Your_blood_sugar_is_in_range),
				((TextView) entry.findViewById(R.id.bg_feedback)).getText().toString());
	}
}
