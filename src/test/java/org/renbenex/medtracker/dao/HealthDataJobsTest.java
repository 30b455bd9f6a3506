/*
 * Robolectric tests of the local health record store as the screens use it. Records are built with
 * day() and reading(), stored with AppDriver.save after startAppAtHome, then read back through
 * DBQuery, SSDAO and MTQuery: by day, by date range, latest, single record, count or dirty
 * (unsent) list. Deletes, profile saves and migrations finish on background work, so the tests
 * poll with AppDriver.waitUntil before they assert. Sync state is simulated with
 * DBQuery.markSaved, which gives a record a server id and marks it saved.
 */
package org.renbenex.medtracker.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.sugarsense.AppDriver;
import org.renbenex.sugarsense.dao.SSDAO;
import org.renbenex.sugarsense.util.SSPreferenceUtil;
import org.robolectric.RobolectricTestRunner;

/**
 * The local store of health records, as the app's screens save and read them.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthDataJobsTest {

	/**
	 * Field id shared by every blood sugar query in this class.
	 */
	static final String BG = "Blood glucose";

	/** Today (or n days from today) at the given time. */
	static Date day(int daysFromToday, int hour, int minute, int second) {
		// Only the day is shifted by add; the time fields are then overwritten. For example,
		// day(-1, 21, 30, 0) is yesterday at 21:30:00.000 local time.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, daysFromToday);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		// Milliseconds are zeroed so two dates built with the same arguments on the same day are
		// equal, which the getDate assertions rely on.
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	static MTBloodGlucoseData reading(Date date, String type, float value) {
		MTBloodGlucoseData bg = new MTBloodGlucoseData(date);
		bg.setGlucoseType(type);
		bg.setGlucoseValue(value);
		return bg;
	}

	/**
	 * Saves yesterday's 21:30 reading and today's 08:00 reading, then checks per-day, range and
	 * latest queries before and after deleting today's reading.
	 */
	@Test
	public void savedReadingsAreReadBackByDayRangeAndLatestAndADeletedOneLeavesTheLists() throws JSONException {
		AppDriver.startAppAtHome();
		Date yesterday = day(-1, 21, 30, 0);
		Date today = day(0, 8, 0, 0);
		AppDriver.save(reading(yesterday, "Before Bed", 95));
		MTBloodGlucoseData morning = reading(today, "Fasting", 142);
		AppDriver.save(morning);

		// A single-date query covers that calendar day only, so yesterday's 21:30 reading is left
		// out and the size is 1.
		List<MTHealthData> ofToday = DBQuery.queryAll(BG, today);
		assertEquals(1, ofToday.size());
		// The stored record comes back as generic health data, and wrapping it as blood glucose
		// data exposes its type and value.
		MTBloodGlucoseData read = new MTBloodGlucoseData(ofToday.get(0));
		assertEquals("Fasting", read.getGlucoseType());
		assertEquals(142f, read.getGlucoseValue(), 0.01);
		// A record that was saved only locally is not marked saved until markSaved or a sync runs.
		assertFalse("not synced yet", read.isSaved());
		assertEquals(142f, SSDAO.getLatestBloodSugarForDate(today).getGlucoseValue(), 0.01);

		// The range runs from yesterday at 00:00:00 to today at 23:59:59 and holds both readings,
		// with yesterday's first, in ascending date order.
		List<MTHealthData> range = DBQuery.queryAll(BG, day(-1, 0, 0, 0), day(0, 23, 59, 59));
		assertEquals(2, range.size());
		assertEquals(yesterday, range.get(0).getDate());
		assertEquals(today, DBQuery.queryLatest(BG).getDate());

		// The delete runs in the background, so the test waits until today's list is empty before
		// checking the other queries.
		morning.deleteInBackground();
		AppDriver.waitUntil(() -> DBQuery.queryAll(BG, today).isEmpty());
		assertEquals(yesterday, DBQuery.queryLatest(BG).getDate());
		assertEquals(1, DBQuery.queryAll(BG, day(-1, 0, 0, 0), day(0, 23, 59, 59)).size());
		assertNull(SSDAO.getLatestBloodSugarForDate(today));
		// The deleted reading no longer counts, leaving only yesterday's.
		assertEquals(1, DBQuery.getCount(BG));
	}

	/** A record belongs to its own calendar day up to 23:59:59; "latest of a day" ignores later days. */
	@Test
	public void dayListsEndAtMidnight() {
		AppDriver.startAppAtHome();
		// These two dates are one second apart but fall on different calendar days.
		Date lastSecond = day(0, 23, 59, 59);
		Date nextMidnight = day(1, 0, 0, 0);
		AppDriver.save(reading(lastSecond, "Before Bed", 120));
		AppDriver.save(reading(nextMidnight, "Other", 80));

		List<MTHealthData> ofToday = DBQuery.queryAll(BG, lastSecond);
		assertEquals(1, ofToday.size());
		assertEquals(lastSecond, ofToday.get(0).getDate());
		// queryLatest with a date returns the latest record of that day, so the record at the next
		// midnight is ignored.
		assertEquals(lastSecond, DBQuery.queryLatest(BG, lastSecond).getDate());
		assertEquals(nextMidnight, DBQuery.query(BG, nextMidnight).getDate());
	}

	/** An edited record (read back, changed, saved) keeps its row and must be sent again. */
	@Test
	public void anEditedRecordKeepsItsRowAndIsDirtyAgain() {
		AppDriver.startAppAtHome();
		AppDriver.save(new MTHealthData(day(0, 7, 0, 0), "Weight", 81.5f));
		MTHealthData stored = DBQuery.getPreviousWeight();
		// Gives the stored weight the server id "w1" and marks it saved, as a finished sync would.
		DBQuery.markSaved(stored, "w1");
		// The weight is read again so the copy being edited carries the saved state and server id.
		MTHealthData edited = DBQuery.getPreviousWeight();
		assertTrue(edited.isSaved());

		edited.setValue(80.0f);
		AppDriver.save(edited);
		// The count stays at 1 because the edit updated the existing row rather than adding a new
		// one.
		assertEquals(1, DBQuery.getCount("Weight"));
		MTHealthData back = DBQuery.getPreviousWeight();
		assertEquals(80.0f, back.getValueAsFloat(), 0.001);
		assertEquals("w1", back.getServerId());
		assertFalse(back.isSaved());
		// The filter counts only dirty Weight records, so other dirty records left by the app
		// start do not affect the result.
		assertEquals(1, DBQuery.getDirtyData(100).stream().filter(d -> "Weight".equals(d.getFieldId())).count());
	}

	/** Profile values (onboarding's way of saving) replace the field's record instead of adding one. */
	@Test
	public void profileValuesAreUpdatedInPlace() {
		AppDriver.startAppAtHome();
		// About 40 years of days before today at midnight. A first save 20 years back is then
		// replaced by this one.
		Date dob = day(-40 * 365, 0, 0, 0);
		saveProfile("Date of birth", day(-20 * 365, 0, 0, 0));
		saveProfile("Date of birth", dob);
		saveProfile("Gender", MTQuery.Gender.FEMALE.toString());

		// Two saves of the date of birth leave one record, holding the later value.
		assertEquals(1, DBQuery.queryAll("Date of birth").size());
		assertEquals(dob, MTQuery.getDOBData().getValueAsDate());
		assertEquals(MTQuery.Gender.FEMALE, MTQuery.Gender.getGender(DBQuery.getGenderData().getValueAsStringValue()));
	}

	/** A start after an update turns the older version's carb totals into meals and its notes into Notes, once each. */
	@Test
	public void startMigratesOldCarbTotalsAndNotes() throws JSONException {
		AppDriver.startAppAtHome();
		// These records use the older version's formats: a carb total, plus two notes, one dated
		// March 2015 and one from two days ago.
		AppDriver.save(new MTHealthData(day(-2, 12, 0, 0), "Total carbs", 25f));
		Calendar before2016 = Calendar.getInstance();
		before2016.set(2015, Calendar.MARCH, 3, 9, 0, 0);
		AppDriver.save(new MTHealthData(before2016.getTime(), "SugarSenseNotes", "old note"));
		AppDriver.save(new MTHealthData(day(-2, 9, 0, 0), "SugarSenseNotes", "newer note"));
		// The three migration flags are cleared so the next start runs every migration again.
		SSPreferenceUtil.setCarbsToMealMigrated(false);
		SSPreferenceUtil.setA1CAndNoteMigrationStatus(false);
		SSPreferenceUtil.setSpecialNoteMigrationStatus(false);

		AppDriver.startAppAtHome();
		// The test waits for one meal and at least two notes, then settles and requires exactly
		// two notes, so a migration that ran twice would show up as extra records.
		AppDriver.waitUntil(() -> DBQuery.queryAll("Meal").size() == 1 && DBQuery.queryAll("Note").size() >= 2);
		AppDriver.settle();
		assertEquals(25f, new MTMealData(DBQuery.queryAll("Meal").get(0)).getCarbsAsFloat(), 0.01);
		assertEquals(2, DBQuery.queryAll("Note").size());
	}

	/**
	 * createOrUpdateHealthData reports completion only through its callback. A one-element array
	 * is the flag, because the anonymous class and the lambda can capture only an effectively
	 * final variable.
	 */
	static void saveProfile(String fieldId, Object value) {
		final boolean[] done = new boolean[1];
		DBQuery.createOrUpdateHealthData(fieldId, value, new MHCallback() {
			@Override
			public void done() {
				done[0] = true;
			}
		});
		AppDriver.waitUntil(() -> done[0]);
	}
}
