package org.renbenex.sugarsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.medtracker.activity.MTArticleWebViewActivity;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTBloodGlucoseSchedule;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.view.MTSwitch;
import org.renbenex.medtracker.view.MTWebView;
import org.renbenex.stubserver.StubServer;
import org.renbenex.sugarsense.activity.SSEstimateCarbEduActivity;
import org.renbenex.sugarsense.activity.data.SSBloodSugarEntryActivity;
import org.renbenex.sugarsense.activity.data.SSNumericCarbsEntryActivity;
import org.renbenex.sugarsense.fragments.SSContentListFragment;
import org.renbenex.sugarsense.view.content.SSCategoryMenuItemView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Health guide, blood sugar tips, the home trend tooltip and server feature switches, each run
 * from the app's start against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ContentJobsTest {

	private StubServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Drawer "Health Guide": one tab per category, the first category's articles from the server
	 * (newest first); an article opens in the article web view, whose bar opens the next one.
	 */
	@Test
	public void healthGuideListsCategoriesAndArticlesAndOpensTheNextArticle() {
		server = AppDriver.startServer();
		Activity main = AppDriver.startAppAtHome();
		AppDriver.tapDrawerItem(main, "Health Guide");
		assertTrue(String.valueOf(AppDriver.shownScreen(main)), AppDriver.shownScreen(main) instanceof SSContentListFragment);

		List<String> tabs = new ArrayList<String>();
		ViewGroup strip = (ViewGroup) ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0);
		for (int i = 0; i < strip.getChildCount(); i++) {
			View tab = strip.getChildAt(i);
			assertTrue(tab instanceof SSCategoryMenuItemView);
			tabs.add(((TextView) tab.findViewById(R.id.categoryNameAtMenu)).getText().toString());
		}
		assertEquals("[Eat Right, Stay Well, Food Facts, Expert Answers, Move More, Recipes, The Basics]", tabs.toString());

		ListView articles = shownArticleList(main);
		AppDriver.waitUntil(() -> articles.getAdapter() != null && articles.getAdapter().getCount() == 2);
		// Home asks for the day's two daily categories too, so the list's request may come later.
		assertTrue(server.getRequests("/api/v1/articles").stream().anyMatch(r -> "187".equals(r.getParam("category_id"))));
		View first = articles.getAdapter().getView(0, null, articles);
		assertEquals("Reading Food Labels for Carbs", ((TextView) first.findViewById(R.id.article_title)).getText().toString());

		first.performClick();
		AppDriver.settle();
		Intent opened = AppDriver.nextStartedIntent();
		assertEquals(MTArticleWebViewActivity.class.getName(), opened.getComponent().getClassName());
		Activity article = AppDriver.open(opened);
		assertTrue(loadedUrl(article).endsWith("/content/articles/reading-labels"));
		assertEquals(main.getString(R.string.Tips_Next_Article), ((TextView) article.findViewById(R.id.next_article)).getText().toString());

		AppDriver.click(article, R.id.article_link_container);
		Activity next = AppDriver.open(AppDriver.nextStartedIntent());
		assertTrue(next instanceof MTArticleWebViewActivity);
		assertTrue(loadedUrl(next), loadedUrl(next).endsWith("/content/articles/plate-method"));
		// back on the first article, Next opens the same article again
		AppDriver.click(article, R.id.article_link_container);
		assertTrue(loadedUrl(AppDriver.open(AppDriver.nextStartedIntent())).endsWith("/content/articles/plate-method"));
		// the category's last article links back to the health guide
		assertEquals(main.getString(R.string.Tips_Health_Guide), ((TextView) next.findViewById(R.id.next_article)).getText().toString());
		AppDriver.click(next, R.id.article_link_container);
		assertTrue(next.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(next).getResultCode());

		// a later visit shows the articles again
		AppDriver.tapDrawerItem(main, main.getString(R.string.Menu_Home));
		AppDriver.tapDrawerItem(main, "Health Guide");
		ListView again = shownArticleList(main);
		AppDriver.waitUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
	}

	/**
	 * A low, a high and (with weight and carbs logged, after the first reading) a normal reading
	 * each show the server's tip for that circumstance; with the Health Profile tip switch off, a
	 * reading shows none.
	 */
	@Test
	public void bloodSugarReadingsShowTheMatchingTipUntilTipsAreSwitchedOff() {
		server = AppDriver.startServer();
		Activity main = AppDriver.startAppAtHome();
		AppDriver.waitUntil(() -> !server.getRequests("/api/v1/tips").isEmpty());
		MTBloodGlucoseSchedule schedule = new MTBloodGlucoseSchedule(new Date());
		schedule.setGlucoseScheduleInterval("Daily");
		schedule.setGlucoseFreqValue(2);
		AppDriver.save(schedule);

		assertEquals("Your blood sugar is low", tipShownFor(main, "50"));
		// the circumstance's tips take turns
		assertEquals("Keep a snack handy", tipShownFor(main, "60"));
		assertEquals("Your blood sugar is high", tipShownFor(main, "250"));
		AppDriver.save(new MTHealthData(new Date(), "Weight", 180f));
		MTMealData lunch = new MTMealData(new Date(), "Meal");
		lunch.setEstimateCarb(MTMealData.EstimateCarb.MEDIUM);
		AppDriver.save(lunch);
		assertEquals("Right on target", tipShownFor(main, "110"));

		AppDriver.tapDrawerItem(main, main.getString(R.string.Menu_Settings));
		AppDriver.tapRow(main, R.id.setting_listview, main.getString(R.string.Settings_Health_Profile));
		MTSwitch tipSwitch = (MTSwitch) main.findViewById(R.id.tip_switch);
		assertTrue(tipSwitch.isChecked());
		tipSwitch.setChecked(false);
		main.onBackPressed();
		AppDriver.settle();
		assertNull(tipShownFor(main, "250"));
	}

	/**
	 * A reading older than a week makes the home cache register the 7-day historic trigger; the
	 * next screen view fires it and home shows its tooltip.
	 */
	@Test
	public void historicTriggerFiresAndHomeShowsItsTooltip() {
		Calendar eightDaysAgo = Calendar.getInstance();
		eightDaysAgo.add(Calendar.DAY_OF_MONTH, -8);
		MTBloodGlucoseData old = new MTBloodGlucoseData(eightDaysAgo.getTime());
		old.setGlucoseValue(120f);
		AppDriver.save(old);

		Activity main = AppDriver.startAppAtHome();
		View tooltip = main.findViewById(R.id.home_tooltip);
		AppDriver.waitUntil(() -> tooltip.getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.DAHome_Review_Your_Progress),
				((TextView) main.findViewById(R.id.tooltip_title)).getText().toString());
		assertEquals(main.getString(R.string.DAHome_Tap_to_see_important_trends_like_standard_deviation_and_times_out_of_range),
				((TextView) main.findViewById(R.id.tooltip_desc)).getText().toString());
	}

	/** "carb_estimate" switched on at the server before the first start: carbs are estimated. */
	@Test
	public void carbEstimateTurnedOnAtTheServerMakesCarbEntryAnEstimate() {
		server = AppDriver.startServer();
		server.getBackend().setAdminControl("carb_estimate", true);
		Activity main = AppDriver.startAppAtHome();
		assertFalse(String.valueOf(server.getRequests()), server.getRequests("/api/v1/admin_control").isEmpty());
		AppDriver.tapFanItem(main, main.getString(R.string.Section_Carbs));
		Activity carbs = AppDriver.open(AppDriver.nextStartedIntent());
		assertTrue(carbs.getClass().getName(), carbs instanceof SSEstimateCarbEduActivity);
	}

	/** "tips" switched off at the server: a low reading shows no tip though the user's switch is on. */
	@Test
	public void tipsTurnedOffAtTheServerShowNone() {
		server = AppDriver.startServer();
		server.getBackend().setAdminControl("tips", false);
		Activity main = AppDriver.startAppAtHome();
		AppDriver.waitUntil(() -> !server.getRequests("/api/v1/tips").isEmpty());
		assertNull(tipShownFor(main, "50"));
		assertFalse(server.getRequests("/api/v1/admin_control").isEmpty());
	}

	/** With no server to ask, the built-in default (carb_estimate off) makes carb entry numeric. */
	@Test
	public void withoutTheServerTheDefaultFeatureValuesApply() {
		Activity main = AppDriver.startAppAtHome();
		AppDriver.tapFanItem(main, main.getString(R.string.Section_Carbs));
		Activity carbs = AppDriver.open(AppDriver.nextStartedIntent());
		assertTrue(carbs.getClass().getName(), carbs instanceof SSNumericCarbsEntryActivity);
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Enters the reading through the home fan and saves it; returns the title of the tip dialog
	 * shown (closing it), or null when the entry closed with no tip. Then returns to home as the
	 * system does, handing it the entry's result.
	 */
	private static String tipShownFor(Activity main, String value) {
		AppDriver.tapFanItem(main, main.getString(R.string.Section_Blood_Sugar));
		ShadowActivity.IntentForResult started = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertNotNull("no entry started for its value", started);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		ActivityController<SSBloodSugarEntryActivity> life = Robolectric.buildActivity(SSBloodSugarEntryActivity.class,
				started.intent).setup();
		Activity entry = life.get();
		((EditText) entry.findViewById(R.id.tv_value)).setText(value);
		AppDriver.settle();
		View save = findText(entry.getWindow().getDecorView(), entry.getString(R.string.General_Save));
		assertNotNull("no Save", save);
		save.performClick();
		String tipFooter = main.getString(R.string.Tips_Turn_off_tips_in_settings);
		AppDriver.waitUntil(() -> entry.isFinishing() || texts(ShadowDialog.getLatestDialog()).contains(tipFooter));
		List<String> texts = new ArrayList<String>();
		if (!entry.isFinishing()) {
			Dialog tip = ShadowDialog.getLatestDialog();
			texts = texts(tip);
			tip.dismiss();
			AppDriver.waitUntil(() -> entry.isFinishing());
		}
		// as the system does: the entry closes, its result goes back to home and home comes back
		life.pause();
		Shadows.shadowOf(main).callOnActivityResult(started.requestCode, Shadows.shadowOf(entry).getResultCode(),
				Shadows.shadowOf(entry).getResultIntent());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		life.stop().destroy();
		AppDriver.settle();
		if (texts.isEmpty()) {
			return null;
		}
		// the dialog's header: the tip's title above its text
		for (String text : texts) {
			if (!text.isEmpty()) {
				return text;
			}
		}
		throw new AssertionError("no tip title in " + texts);
	}

	private static ListView shownArticleList(Activity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.category_slide_viewpager);
		AppDriver.waitUntil(() -> pager.findViewById(R.id.article_listview_content) != null);
		return (ListView) pager.getChildAt(0).findViewById(R.id.article_listview_content);
	}

	private static String loadedUrl(Activity web) {
		return Shadows.shadowOf((MTWebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of a dialog that is showing; none for another one. */
	private static List<String> texts(Dialog dialog) {
		List<String> texts = new ArrayList<String>();
		if (dialog != null && dialog.isShowing()) {
			collectTexts(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
