/*
 * Checks the logbook calendar, the progress charts and the reports. Each test seeds readings,
 * meals or health data with HomeJobsTest's helpers and AppDriver.save, opens the screen from the
 * drawer, runs animate, and reads the views it builds. The statistics and collect helpers flatten
 * each report row into its texts joined by spaces. The pageImages and pixel helpers unpack the
 * page images of the exported PDF, so the page count and the pixel layout can be checked.
 */
package org.renbenex.sugarsense.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.renbenex.sugarsense.fragments.HomeJobsTest.animate;
import static org.renbenex.sugarsense.fragments.HomeJobsTest.day;
import static org.renbenex.sugarsense.fragments.HomeJobsTest.meal;
import static org.renbenex.sugarsense.fragments.HomeJobsTest.reading;
import static org.renbenex.sugarsense.fragments.HomeJobsTest.text;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.InflaterInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.sugarsense.AppDriver;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.activity.SSMainActivity;
import org.renbenex.sugarsense.report.SSPdfRender;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The logbook calendar, the progress charts and the reports, from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressJobsTest {

	@Test
	public void logbookColoursEachDayByItsReadings() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		// The 1st of the current month at 8:00. Days 1, 2 and 3 then get 250, 60 and 110.
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		first.set(Calendar.HOUR_OF_DAY, 8);
		int[] values = { 250, 60, 110 };
		for (int d = 0; d < values.length; d++) {
			Calendar date = (Calendar) first.clone();
			date.add(Calendar.DAY_OF_MONTH, d);
			MTBloodGlucoseData bg = new MTBloodGlucoseData(date.getTime());
			// Only the second day's reading is tagged "Bedtime".
			bg.setGlucoseType(d == 1 ? "Bedtime" : "Before lunch");
			bg.setGlucoseValue(values[d]);
			AppDriver.save(bg);
		}
		AppDriver.tapDrawerItem(main, "Logbook");
		animate();
		assertTrue(String.valueOf(AppDriver.shownScreen(main)), AppDriver.shownScreen(main) instanceof SSCalendarFragment);

		GridView grid = (GridView) main.findViewById(R.id.calendar_grid);
		// The grid's first cell is a Sunday, so day 1 sits at its weekday minus Sunday. For a
		// month that starts on a Wednesday this is 4 - 1 = 3.
		int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// The expected bars are 250 as high, 60 as low and 110 as normal.
		int[] colours = { R.color.status_high_color, R.color.status_low_color, R.color.status_normal_color };
		// A fourth day with no reading is included to check that its bar is hidden.
		for (int d = 0; d < 4; d++) {
			// Passing a null convertView makes the adapter build a new cell for each position.
			View cell = grid.getAdapter().getView(offset + d, null, grid);
			assertEquals(String.valueOf(d + 1), text(cell, R.id.calendar_day_number));
			View bar = cell.findViewById(R.id.calendar_day_top_bar);
			if (d < colours.length) {
				assertEquals("day " + (d + 1), View.VISIBLE, bar.getVisibility());
				assertEquals("day " + (d + 1), main.getResources().getColor(colours[d]), ((ColorDrawable) bar.getBackground()).getColor());
			} else {
				assertEquals("a day without readings has no bar", View.INVISIBLE, bar.getVisibility());
			}
		}
	}

	@Test
	public void chartsShowGlucoseWeightAndStepsForWeekAndMonth() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		// At midnight, so that today's reading is never later than now.
		reading(day(0, 0), 100);
		reading(day(-2, 8), 200);
		reading(day(-10, 8), 300);
		// Each row holds a day offset, a weight and a step count, all saved at 8:00.
		float[][] weightsAndSteps = { { -10, 72, 11000 }, { -2, 70, 6000 }, { 0, 69, 4000 } };
		for (float[] row : weightsAndSteps) {
			AppDriver.save(new MTHealthData(day((int) row[0], 8), "Weight", row[1]));
			AppDriver.save(new MTHealthData(day((int) row[0], 8), "Total Steps", row[2]));
		}
		AppDriver.tapDrawerItem(main, "Progress Charts");
		assertTrue(String.valueOf(AppDriver.shownScreen(main)), AppDriver.shownScreen(main) instanceof SSChartFragment);

		View screen = main.getWindow().getDecorView();
		ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.tabGroup);
		assertEquals(3, tabs.getChildCount());
		// For glucose, the week holds 100 and 200, giving 150, and the month adds 300, giving 200.
		// The weight change is 2.2 times the drop in stored weight: 70 to 69 gives -2.2 and 72 to
		// 69 gives -6.6. For steps, 6000 and 4000 average 5000, and 11000, 6000 and 4000 average
		// 7000.
		String[][] expected = { { "Avg. Glucose Level", "150", "200", "(mg/dL)" }, { "Weight Change", "-2.2", "-6.6", "(lbs)" },
				{ "Avg. Daily Steps Taken", "5000", "7000", null } };
		for (int t = 0; t < expected.length; t++) {
			// Each tab is picked and then zoomed to the week, and animate lets the chart finish
			// before it is read.
			tabs.getChildAt(t).performClick();
			screen.findViewById(R.id.zoom_tab_weekly).performClick();
			animate();
			assertEquals(expected[t][0], text(screen, R.id.chartInfoTitle).trim());
			assertEquals(expected[t][0] + " for the week", expected[t][1], text(screen, R.id.chartInfoValue));
			assertEquals(View.VISIBLE, screen.findViewById(R.id.chart_with_content).getVisibility());
			// The steps tab has no unit, so its unit view is gone instead of showing text.
			if (expected[t][3] != null) {
				assertEquals(expected[t][3], text(screen, R.id.chartInfoUnit));
			} else {
				assertEquals(View.GONE, screen.findViewById(R.id.chartInfoUnit).getVisibility());
			}
			screen.findViewById(R.id.zoom_tab_monthly).performClick();
			animate();
			assertEquals(expected[t][0] + " for the month", expected[t][2], text(screen, R.id.chartInfoValue));
		}
	}

	/** A chart with no records of its field shows its empty view instead of the graph. */
	@Test
	public void chartWithoutRecordsShowsItsEmptyView() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		// At midnight, so that today's reading is never later than now.
		reading(day(0, 0), 100);
		AppDriver.tapDrawerItem(main, "Progress Charts");
		View screen = main.getWindow().getDecorView();
		ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.tabGroup);
		// Only a glucose reading exists, so the weight tab shows its empty view and the glucose
		// tab hides it again as INVISIBLE.
		tabs.getChildAt(1).performClick();
		animate();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.chart_empty).getVisibility());
		tabs.getChildAt(0).performClick();
		animate();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.chart_empty).getVisibility());
	}

	/** A week with no steps is drawn without a broken, negative steps axis. */
	@Test
	public void stepsChartOfAWeekWithoutStepsDrawsNoBrokenAxis() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		reading(day(0, 0), 100);
		// The only steps record is 10 days old, so the week has no steps at all.
		AppDriver.save(new MTHealthData(day(-10, 8), "Total Steps", 11000));
		AppDriver.tapDrawerItem(main, "Progress Charts");
		View screen = main.getWindow().getDecorView();
		((ViewGroup) screen.findViewById(R.id.tabGroup)).getChildAt(2).performClick();
		screen.findViewById(R.id.zoom_tab_weekly).performClick();
		animate();
		View graph = screen.findViewById(R.id.mt_graph_view);
		// Drawing onto a canvas backed by a bitmap lets ShadowCanvas record every text the graph
		// draws.
		Canvas canvas = new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888));
		graph.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		// Requiring at least one label keeps the loop below from passing on an empty history.
		assertTrue("no labels drawn", drawn.getTextHistoryCount() > 0);
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			String label = drawn.getDrawnTextEvent(i).text;
			// Any label that is only a negative integer, such as "-2000", fails the test.
			assertFalse(label, label.matches("-\\d+"));
		}
	}

	/** The texts of each row of the statistics list. */
	private static List<String> statistics(SSMainActivity main) {
		StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.lv_analytics);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with the wrapped list as its parent.
			View row = adapter.getView(i, null, list.getWrappedList());
			StringBuilder texts = new StringBuilder();
			// A row that is not a ViewGroup adds an empty string to the list.
			if (row instanceof ViewGroup) {
				collect((ViewGroup) row, texts);
			}
			rows.add(texts.toString().trim());
		}
		return rows;
	}

	/**
	 * Walks the children depth-first in their order, appending each TextView's text and a space
	 * and skipping other views.
	 */
	private static void collect(ViewGroup group, StringBuilder texts) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView) {
				texts.append(((TextView) child).getText()).append(' ');
			} else if (child instanceof ViewGroup) {
				collect((ViewGroup) child, texts);
			}
		}
	}

	@Test
	public void reportsShowTheStatisticsOfTheWeekAndTheMonth() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		// At midnight, so that today's reading is never later than now.
		reading(day(0, 0), 100);
		reading(day(-2, 8), 200);
		reading(day(-10, 8), 300);
		meal(day(-1, 8), MTMealData.MealType.BREAKFAST, 40);
		meal(day(-1, 12), MTMealData.MealType.LUNCH, 60);
		AppDriver.tapDrawerItem(main, "Reports");
		assertTrue(String.valueOf(AppDriver.shownScreen(main)), AppDriver.shownScreen(main) instanceof SSReportFragment);
		animate();
		List<String> week = statistics(main);
		// The week's readings 100 and 200 give a minimum of 100, a maximum of 200 and a mean of
		// 150. A type with no readings shows three dashes.
		assertTrue(week.toString(), week.contains("Overall 100 200 150"));
		assertTrue(week.toString(), week.contains("Before breakfast 100 200 150"));
		assertTrue(week.toString(), week.contains("After breakfast - - -"));
		// The meals of 40 and 60 give 40.0, 60.0 and 50.0.
		assertTrue("the mean of the meal types with meals: " + week, week.contains("Daily 40.0 60.0 50.0"));

		main.findViewById(R.id.zoom_tab_monthly).performClick();
		animate();
		List<String> month = statistics(main);
		// The month adds the 300 reading, which gives 100, 300 and 200.
		assertTrue(month.toString(), month.contains("Overall 100 300 200"));
	}

	/** Without the storage permission, export asks for it and shares nothing yet. */
	@Test
	public void pdfExportAsksForStoragePermissionFirst() {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		// The permission is denied for the whole application before export is tapped.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppDriver.tapDrawerItem(main, "Reports");
		animate();
		main.findViewById(R.id.btn_report).performClick();
		AppDriver.settle();
		String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
		assertEquals("the system's permission request", "android.content.pm.action.REQUEST_PERMISSIONS",
				shadowOf(main).getNextStartedActivity().getAction());
		assertNull("nothing shared", shadowOf(main).getNextStartedActivity());
	}

	/**
	 * With the storage permission, export shares the month's report as a PDF file, a page for each
	 * block of days, each day whole above its page's footer.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pdfExportSharesTheReportAsAPdfFile() throws IOException {
		SSMainActivity main = (SSMainActivity) AppDriver.startAppAtHome();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Four days with 12 readings 5 minutes apart (3:00 to 3:55), each on its own line, and 7:00,
		// 7:30 and 18:00, which fit the lines above: 12 lines, 22 + 15 + 20 + 11 × 18 + 20 + 20 = 295.
		for (int d = 0; d < 4; d++) {
			for (int minute = 0; minute < 60; minute += 5) {
				// The 60000L keeps the minute-to-millisecond product in long arithmetic.
				reading(new Date(day(-d, 3).getTime() + minute * 60000L), 80);
			}
			reading(day(-d, 7), 100);
			reading(new Date(day(-d, 7).getTime() + 30 * 60000L), 150);
			reading(day(-d, 18), 120);
		}
		AppDriver.tapDrawerItem(main, "Reports");
		animate();
		main.findViewById(R.id.zoom_tab_monthly).performClick();
		animate();
		main.findViewById(R.id.btn_report).performClick();
		Intent[] chooser = new Intent[1];
		// Export finishes asynchronously and starts a chooser that carries the send intent in
		// EXTRA_INTENT.
		AppDriver.waitUntil(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/pdf", send.getType());
		Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
		byte[] pdf = Files.readAllBytes(Paths.get(file.getPath()));
		assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		// Reads SSPdfRender's static pdfPages count by reflection, so it can be compared with the
		// images found in the file.
		int finished = ReflectionHelpers.getStaticField(SSPdfRender.class, "pdfPages");
		List<byte[]> pages = pageImages(pdf);
		assertEquals("the pages SSPdfRender finished", finished, pages.size());
		// A page holds 677 of days: after the overview, blocks of 2, 2 (the four tall days), 6, 6,
		// 6, 6 and 2 of the 97-tall other days.
		assertEquals(8, finished);
		// Page 0 is skipped. On every later page, rows 747 up to the 792-pixel bottom are checked
		// across the full 612-pixel width for either of the two band colours.
		for (int p = 1; p < pages.size(); p++) {
			for (int y = 747; y < 792; y++) {
				for (int x = 0; x < 612; x++) {
					int rgb = pixel(pages.get(p), x, y);
					assertTrue("page " + (p + 1) + " has a day band in its footer at " + x + "," + y,
							rgb != 0xF3F5F6 && rgb != 0xE3E8EB);
				}
			}
		}
		// Today's 7:30 reading fits the 2nd line, where the 3:05 box ends long before it. On the
		// first daily page that line runs from 70 + 22 + 20 = 112 to 130, and the box starts at x
		// 32 + 18 + 85 + 432 × 7.5 / 24 + 6 = 276.
		boolean boxed = false;
		for (int y = 112; y < 130; y++) {
			for (int x = 276; x < 296; x++) {
				// A pixel whose lowest byte is below 0x80 counts as dark, and one such pixel in
				// the area is enough.
				boxed |= (pixel(pages.get(1), x, y) & 0xFF) < 0x80;
			}
		}
		assertTrue("the 7:30 reading on the 2nd line", boxed);
	}

	/** The page images of a PDF that the stand-in PdfDocument wrote: 612 × 792 RGB, top row first. */
	private static List<byte[]> pageImages(byte[] pdf) throws IOException {
		// ISO_8859_1 maps each byte to one char, so the string's indexes are also byte offsets
		// into the pdf array.
		String text = new String(pdf, StandardCharsets.ISO_8859_1);
		List<byte[]> pages = new ArrayList<byte[]>();
		// Each "/Subtype /Image" match is taken as one page image, and the next search starts just
		// after the previous match.
		for (int at = text.indexOf("/Subtype /Image"); at >= 0; at = text.indexOf("/Subtype /Image", at + 1)) {
			// The data begins right after the 7 characters of "stream\n". Inflating stops at the
			// end of the deflate stream, so the bytes after it are not read.
			int start = text.indexOf("stream\n", at) + 7;
			pages.add(new InflaterInputStream(new ByteArrayInputStream(pdf, start, pdf.length - start)).readAllBytes());
		}
		return pages;
	}

	private static int pixel(byte[] page, int x, int y) {
		// Three bytes per pixel in rows of 612. For example, (276, 112) gives 3 × (612 × 112 +
		// 276) = 206460.
		int at = 3 * (612 * y + x);
		// Packs the three bytes into 0xRRGGBB, masking each one so that it is not sign-extended.
		return (page[at] & 0xFF) << 16 | (page[at + 1] & 0xFF) << 8 | page[at + 2] & 0xFF;
	}
}
