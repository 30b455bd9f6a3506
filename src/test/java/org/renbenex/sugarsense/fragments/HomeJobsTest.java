/*
 * Robolectric tests of the home dashboard in SSMainActivity. They cover today's widgets, the two
 * daily articles from a stub server, the "+" fan, and the historic overview ranges with their
 * explanation dialogs. Static helpers build fixed times and save readings and meals through
 * AppDriver.save. finishBackgroundWork and animate drain the shared AsyncTask serial executor and
 * the main looper so widget values can be read. pickRange opens the range list and picks a row,
 * and dialogText gathers and dismisses the latest dialog. The server field is set only by tests
 * that start a StubServer, and stopServer stops it after each test.
 */
package org.renbenex.sugarsense.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.medtracker.activity.MTArticleWebViewActivity;
import org.renbenex.medtracker.content.MTCategory;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTGenericExerciseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.stubserver.StubServer;
import org.renbenex.sugarsense.AppDriver;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.activity.SSMainActivity;
import org.renbenex.sugarsense.activity.SSTreatmentSetupActivity;
import org.renbenex.sugarsense.activity.data.SSAddExerciseActivity;
import org.renbenex.sugarsense.activity.data.SSBloodSugarEntryActivity;
import org.renbenex.sugarsense.activity.data.SSNumericCarbsEntryActivity;
import org.renbenex.sugarsense.content.SSContentManager;
import org.renbenex.sugarsense.view.SSFanButton;
import org.renbenex.medtracker.activity.data.MTDataEntryActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home dashboard: today's figures, the "+" fan, and the historic overview (7/14/30/90 days)
 * with its explanation dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeJobsTest {

	/**
	 * Null unless the test started the stub server, which is why stopServer checks before
	 * stopping.
	 */
	private StubServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Today (or n days from today) at the given hour. */
	static Date day(int daysFromToday, int hour) {
		// The time is built in the default time zone. Adding to DAY_OF_MONTH rolls across month
		// ends, so day(-2, 8) is 08:00:00.000 two calendar days back.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, daysFromToday);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/** Saves a "Before breakfast" reading as the entry screen does. */
	static void reading(Date date, float value) {
		MTBloodGlucoseData bg = new MTBloodGlucoseData(date);
		bg.setGlucoseType("Before breakfast");
		bg.setGlucoseValue(value);
		AppDriver.save(bg);
	}

	/** Saves a meal of the type with its carbs, as the numeric carb entry does. */
	static void meal(Date date, MTMealData.MealType type, float carbs) {
		// The meal's type defaults until set; the home test saves one without a type, and the
		// helper sets it.
		MTMealData meal = new MTMealData(date, MTMealData.FIELD_ID);
		meal.setMealType(type);
		meal.setOtherNutritionCarbs(carbs);
		AppDriver.save(meal);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the background tasks queued so far (AsyncTask's shared serial executor: the home
	 * cache, the screens' loads) have run and their results reached the main thread.
	 */
	static void finishBackgroundWork() {
		// A one-element array serves as a flag the lambda can set.
		final boolean[] reached = new boolean[1];
		// The serial executor runs tasks in queue order, so when this marker runs, every earlier
		// task has finished. settle then delivers their results posted to the main thread.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> reached[0] = true);
		AppDriver.waitUntil(() -> reached[0]);
		AppDriver.settle();
	}

	/** Lets background loads finish, then runs the animations they start to their end. */
	static void animate() {
		finishBackgroundWork();
		// The main looper's clock is advanced three seconds so started animations reach their end.
		// Background work is drained again afterwards, in case those steps queued more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		finishBackgroundWork();
	}

	/** All texts of the dialog shown last. */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The test fails if no dialog exists or the latest one is closed.
		assertTrue("no dialog shown", dialog != null && dialog.isShowing());
		List<String> texts = new ArrayList<String>();
		collectTexts(dialog.getWindow().getDecorView(), texts);
		// The dialog is dismissed so the next click's dialog is the one read next. The texts are
		// returned as the list's string form, which contains checks search.
		dialog.dismiss();
		return texts.toString();
	}

	/**
	 * Depth first: a view's own text is added before its children's texts.
	 */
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

	/** Opens the range picker with the title and picks the row (1 = 7 days ... 4 = 90 days). */
	static void pickRange(View home, int row) {
		// A title tap opens the range list. Row 0 returns to today's view, as the end of the
		// historic test shows.
		home.findViewById(R.id.title_container).performClick();
		AppDriver.settle();
		ListView ranges = (ListView) home.findViewById(R.id.home_calendar_lv);
		ranges.performItemClick(ranges.getAdapter().getView(row, null, ranges), row, row);
		animate();
	}

	@Test
	public void homeShowsTodaysLatestReadingCarbsAgainstGoalExerciseAndWeight() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		// Numeric carb mode with a 150 g goal makes the carbs widget show a total against that
		// target.
		MTPreferenceUtil.setIsNumericCarb(true);
		MTPreferenceUtil.setCarbGoalValue(150);
		// Of yesterday 21:00 (300), today 00:00 (250) and today 07:00 (95), the widget must show
		// 95 at 7:00 AM: the latest of today's readings, not the newest overall nor the highest.
		reading(day(-1, 21), 300);
		reading(day(0, 7), 95);
		reading(day(0, 0), 250);
		AppDriver.save(new MTHealthData(day(0, 7), "Weight", 70f));
		MTMealData breakfast = new MTMealData(day(0, 8), MTMealData.FIELD_ID);
		breakfast.setOtherNutritionCarbs(45);
		AppDriver.save(breakfast);
		MTGenericExerciseData walk = new MTGenericExerciseData(day(0, 9));
		walk.setExerciseDuration(25);
		AppDriver.save(walk);
		animate();

		View home = main.getWindow().getDecorView();
		assertEquals("the latest of today's readings", "95", text(home, R.id.tv_blood_sugar_value));
		assertEquals("mg/dL", text(home, R.id.tv_blood_sugar_unit));
		assertEquals("7:00 AM", text(home, R.id.tv_blood_sugar_time));
		assertEquals(View.GONE, home.findViewById(R.id.bl_blood_sugar_empty).getVisibility());
		View carbs = home.findViewById(R.id.hd_total_carbs);
		assertEquals("45", text(carbs, R.id.tv_health_data_value));
		assertTrue(text(carbs, R.id.tv_health_data_target), text(carbs, R.id.tv_health_data_target).contains("150"));
		View exercise = home.findViewById(R.id.hd_step);
		assertEquals("25", text(exercise, R.id.tv_health_data_value));
		assertEquals("min", text(exercise, R.id.tv_health_data_unit));
		assertEquals(View.VISIBLE, exercise.findViewById(R.id.tv_health_data_unit).getVisibility());
		// The SVG drawable must report a positive intrinsic size, meaning it was actually parsed
		// and drawn.
		Drawable icon = ((MTSVGImageView) exercise.findViewById(R.id.health_data_icn)).getDrawable();
		assertTrue("the widget's SVG icon is drawn", icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0);
		// 70 kg times about 2.2046 is 154.3 lbs, shown as 154.
		assertEquals("70 kg shown in the default pounds", "154 lbs", text(home, R.id.weight_tv));
	}

	/** The newest article of each category the stub server serves (content.json). */
	private static String newestArticle(int categoryId) {
		// Maps a category id to the newest article title in the stub server's content; an unknown
		// id fails the test.
		switch (categoryId) {
		case 187: return "Reading Food Labels for Carbs";
		case 188: return "Sleep and Blood Sugar";
		case 204: return "Fiber Facts";
		case 205: return "What Is A1C?";
		case 206: return "Can I Still Eat Fruit?";
		case 207: return "Walk After Meals";
		case 209: return "Veggie Omelet";
		default: throw new AssertionError("no category " + categoryId);
		}
	}

	@Test
	public void homeShowsTheTwoDailyArticlesAndOpensOne() {
		server = AppDriver.startServer();
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		// The day's two categories come from the content manager for today, and the two article
		// slots are checked against them in order.
		MTCategory[] daily = SSContentManager.getInstance().getDailyCategories(new Date());
		View home = main.getWindow().getDecorView();
		// The articles arrive from the server, so the test waits until both containers are
		// visible.
		AppDriver.waitUntil(() -> home.findViewById(R.id.article_container_two).getVisibility() == View.VISIBLE
				&& home.findViewById(R.id.article_container_one).getVisibility() == View.VISIBLE);
		assertEquals(daily[0].getCategoryName(), text(home, R.id.daily_title_one));
		assertEquals(newestArticle(daily[0].getCategoryId()), text(home, R.id.article_title_one));
		assertEquals(daily[1].getCategoryName(), text(home, R.id.daily_title_two));
		assertEquals(newestArticle(daily[1].getCategoryId()), text(home, R.id.article_title_two));

		home.findViewById(R.id.article_container_two).performClick();
		AppDriver.settle();
		// Tapping the second article starts MTArticleWebViewActivity.
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(MTArticleWebViewActivity.class.getName(), article.getComponent().getClassName());
	}

	@Test
	public void fanOpensEachEntryScreen() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		MTPreferenceUtil.setIsNumericCarb(true);
		animate();
		if (main.findViewById(R.id.home_tooltip).getVisibility() == View.VISIBLE) {
			// a trend tooltip covers home (and hides the fan) until the user closes it
			main.findViewById(R.id.home_tooltip).findViewById(R.id.tooltip_btn_close).performClick();
			animate();
		}
		// The fan is looked for among the direct children of content_frame; the last one found is
		// used.
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.content_frame);
		SSFanButton fan = null;
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof SSFanButton) {
				fan = (SSFanButton) frame.getChildAt(i);
			}
		}
		assertNotNull("the home fan button", fan);
		assertEquals(View.VISIBLE, fan.getVisibility());
		// Parallel arrays pair each fan title with the activity it must start. Treatments opens
		// setup because no treatment type is stored, and Carbs opens the numeric screen because
		// numeric mode was just set.
		String[] titles = { "All", "Exercise", "Treatments", "Carbs", "Blood Sugar" };
		Class<?>[] screens = { MTDataEntryActivity.class, SSAddExerciseActivity.class, SSTreatmentSetupActivity.class,
				SSNumericCarbsEntryActivity.class, SSBloodSugarEntryActivity.class };
		for (int t = 0; t < titles.length; t++) {
			// the "+" button (the fan's only child while closed)
			fan.getChildAt(fan.getChildCount() - 1).performClick();
			tapFanItem(fan, titles[t]);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertNotNull(titles[t], next);
			// The intent is resolved through the package manager, so the check holds whether the
			// intent names a component or an action.
			ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
			assertEquals(titles[t], screens[t].getName(), target.activityInfo.name);
		}
		// opened and closed again, the fan leaves home taking taps: the title opens the ranges
		fan.getChildAt(fan.getChildCount() - 1).performClick();
		fan.getChildAt(fan.getChildCount() - 1).performClick();
		animate();
		View title = main.findViewById(R.id.title_container);
		// A down and an up at the centre of the title, in window coordinates, are sent through the
		// decor view. Any overlay left over the title would take them, and the range picker would
		// stay hidden.
		int[] at = new int[2];
		title.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
					at[0] + title.getWidth() / 2f, at[1] + title.getHeight() / 2f, 0));
		}
		animate();
		assertEquals(View.VISIBLE, main.findViewById(R.id.calendar_pick_view).getVisibility());
	}

	private static void tapFanItem(SSFanButton fan, String title) {
		// Labels seen so far are kept for the failure message.
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < fan.getChildCount(); i++) {
			View item = fan.getChildAt(i);
			// A fan item is a ViewGroup whose second child is a TextView label; children of any
			// other shape are skipped.
			if (item instanceof ViewGroup && ((ViewGroup) item).getChildAt(1) instanceof TextView) {
				String label = ((TextView) ((ViewGroup) item).getChildAt(1)).getText().toString();
				seen.add(label);
				if (label.equals(title)) {
					item.performClick();
					AppDriver.settle();
					return;
				}
			}
		}
		throw new AssertionError("no fan item " + title + " in " + seen);
	}

	@Test
	public void historicOverviewShowsFiguresOfTheSavedReadingsAndExplainsThem() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		// Readings of 100 today, 250 two days ago, 60 four days ago, 130 twenty days ago and 200
		// forty days ago. Two meals fall on yesterday.
		reading(day(0, 8), 100);
		reading(day(-2, 8), 250);
		reading(day(-4, 8), 60);
		reading(day(-20, 8), 130);
		reading(day(-40, 8), 200);
		meal(day(-1, 8), MTMealData.MealType.BREAKFAST, 40);
		meal(day(-1, 12), MTMealData.MealType.LUNCH, 60);
		animate();
		View home = main.getWindow().getDecorView();

		pickRange(home, 1);
		assertEquals("Last 7 days", text(home, R.id.tv_title));
		assertEquals("3 Readings", text(home, R.id.bg_reading_number_tv));
		// Only yesterday has meals, and 40 + 60 = 100 is shown. The average is therefore taken
		// over days with meals, not over all seven days.
		assertEquals("one day of 40 g and 60 g", "100", text(home.findViewById(R.id.hd_avg_carbs), R.id.tv_avg_value));
		// The three 7-day readings span four days, less than a week, so no A1c estimate is given.
		assertEquals("no estimate for 7 days", "N/A", text(home, R.id.a1c_tv));
		assertEquals("1", text(home, R.id.entries_in_range_tv));
		assertEquals("of 3", text(home, R.id.of_total));
		assertEquals("1", text(home, R.id.above_tv));
		assertEquals("1", text(home, R.id.below_tv));
		// 100, 250 and 60 have a mean of 136.7. The squared gaps sum to about 20067, and dividing
		// by the count 3 gives about 6689, whose square root is 81.8, shown as 82.
		assertEquals("deviation of 100, 250, 60", "82", text(home, R.id.std_deviation_tv));

		pickRange(home, 3);
		assertEquals("Last 30 days", text(home, R.id.tv_title));
		assertEquals("4 Readings", text(home, R.id.bg_reading_number_tv));
		// The 30-day readings are 100, 250, 60 and 130, with a mean of 135. (135 + 46.7) / 28.7 =
		// 6.33, shown as 6.3%.
		assertEquals("(135 + 46.7) / 28.7", "6.3%", text(home, R.id.a1c_tv));
		assertEquals("2", text(home, R.id.entries_in_range_tv));
		// Squared gaps from 135 are 1225, 13225, 5625 and 25, summing to 20100. 20100 / 4 = 5025,
		// whose square root is 70.9, shown as 71.
		assertEquals("71", text(home, R.id.std_deviation_tv));

		home.findViewById(R.id.historic_a1c_view).performClick();
		String a1c = dialogText();
		assertTrue(a1c, a1c.contains("30 Days Estimated A1C") && a1c.contains("6.3") && a1c.contains("Excellent"));
		home.findViewById(R.id.historic_normal_bg_view).performClick();
		String inRange = dialogText();
		// In range means 70 to 180 mg/dL here: 100 and 130 give 2 of 4, which is 50%.
		assertTrue(inRange, inRange.contains("50% of your entries (2 of 4)") && inRange.contains("70 - 180 mg/dL in the last 30 days"));
		home.findViewById(R.id.historic_abnormal_bg_view).performClick();
		String outOfRange = dialogText();
		assertTrue(outOfRange, outOfRange.contains("1 of your blood sugar entries were below")
				&& outOfRange.contains("1 of your blood sugar entries were above"));
		home.findViewById(R.id.std_deviation_tv).performClick();
		String deviation = dialogText();
		assertTrue(deviation, deviation.contains("(71mg/dL)") && deviation.contains("(135mg/dL)"));

		// The 90-day row is picked, but the title stays at 30 days because the oldest reading is
		// only 40 days old.
		pickRange(home, 4);
		assertEquals("90 days stays closed while no data is older than 90 days", "Last 30 days", text(home, R.id.tv_title));

		// Back on today, the widget again shows today's 100.
		pickRange(home, 0);
		assertEquals("100", text(home, R.id.tv_blood_sugar_value));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_blood_sugar_value).getVisibility());
	}

	/** A range without readings shows dashes, and its figures open no explanation. */
	@Test
	public void historicRangeWithoutReadingsShowsDashesAndNoExplanation() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		// The only reading is ten days old, so the 7-day range has none.
		reading(day(-10, 8), 120);
		animate();
		View home = main.getWindow().getDecorView();
		pickRange(home, 1);
		assertEquals("--", text(home, R.id.entries_in_range_tv));
		assertEquals("--", text(home, R.id.above_tv));
		assertEquals("--", text(home, R.id.std_deviation_tv));
		assertEquals(View.GONE, home.findViewById(R.id.of_total).getVisibility());
		Dialog before = ShadowDialog.getLatestDialog();
		home.findViewById(R.id.historic_normal_bg_view).performClick();
		home.findViewById(R.id.historic_abnormal_bg_view).performClick();
		home.findViewById(R.id.std_deviation_tv).performClick();
		AppDriver.settle();
		// Passes if no new dialog was shown, or if the latest one is closed.
		assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The A1c estimate needs readings more than a week apart; until then its dialog asks for more. */
	@Test
	public void a1cNeedsReadingsSpanningMoreThanAWeek() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		// The 40-day-old reading falls outside 30 days, leaving 150, 250 and 170 over three days:
		// too short for an A1c. 150 and 170 are in range, giving 2 of 3, shown as 67%.
		reading(day(-40, 8), 200);
		reading(day(-3, 8), 150);
		reading(day(-1, 8), 250);
		reading(day(0, 8), 170);
		animate();
		View home = main.getWindow().getDecorView();
		pickRange(home, 3);
		assertEquals("Last 30 days", text(home, R.id.tv_title));
		assertEquals("3 Readings", text(home, R.id.bg_reading_number_tv));
		assertEquals("N/A", text(home, R.id.a1c_tv));
		home.findViewById(R.id.historic_normal_bg_view).performClick();
		String inRange = dialogText();
		assertTrue(inRange, inRange.contains("67% of your entries (2 of 3)"));
		home.findViewById(R.id.historic_a1c_view).performClick();
		String dialog = dialogText();
		// With too little data, the A1c dialog asks for more logging and gives no control rating.
		assertTrue(dialog, dialog.contains("The more you log") && !dialog.contains("degree of control"));
	}
}
