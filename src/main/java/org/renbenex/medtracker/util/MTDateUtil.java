package org.renbenex.medtracker.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.renbenex.medtracker.debug.MTDebug;

/**
 * Date helpers in the device's local time zone. A "time of day" is the time since local
 * midnight; methods say whether they use milliseconds or seconds.
 */
public class MTDateUtil {
	private static final String HOUR_MINUTE_FORMAT = "h:mm a";
	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

	public interface DateTimeCallback {
		void DateTimeSelected(Date inputDate);
	}

	private static SimpleDateFormat getHourMinuteFormat() {
		return new SimpleDateFormat(HOUR_MINUTE_FORMAT, Locale.getDefault());
	}

	//
	// Midnights and ranges
	//

	/**
	 * A new calendar at local midnight starting the given day.
	 */
	public static Calendar getLocalMidnight(Calendar calendar) {
		Calendar midnight = Calendar.getInstance();
		midnight.setTimeInMillis(calendar.getTimeInMillis());
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		return midnight;
	}

	public static Calendar getLocalMidnight(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return getLocalMidnight(cal);
	}

	public static Calendar getLocalMidnight(long timeInMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		return getLocalMidnight(cal);
	}

	public static Calendar getTodayMidnightInLocal() {
		return getLocalMidnight(Calendar.getInstance());
	}

	/**
	 * The epoch, used as an open lower bound for queries.
	 */
	public static Date getBeginningOfTime() {
		return new Date(0);
	}

	/**
	 * The start of the year 3000, used as an open upper bound for queries.
	 */
	public static Date getEndOfTime() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(3000, Calendar.JANUARY, 1);
		return cal.getTime();
	}

	/**
	 * The date moved by the given number of days (negative goes back), same time of day.
	 */
	public static Date addDates(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}

	/**
	 * Whole calendar days from start to end (negative when end is earlier); times of day are
	 * ignored.
	 */
	public static int getDifferenceInDays(Calendar start, Calendar end) {
		Calendar s = getLocalMidnight(start);
		Calendar e = getLocalMidnight(end);
		// Noon avoids an off-by-one across daylight saving changes.
		s.set(Calendar.HOUR_OF_DAY, 12);
		e.set(Calendar.HOUR_OF_DAY, 12);
		return (int) Math.round((e.getTimeInMillis() - s.getTimeInMillis()) / (double) MILLIS_PER_DAY);
	}

	public static int getDifferenceInDays(Date start, Date end) {
		Calendar s = Calendar.getInstance();
		s.setTime(start);
		Calendar e = Calendar.getInstance();
		e.setTime(end);
		return getDifferenceInDays(s, e);
	}

	public static boolean isToday(Date date) {
		return date != null && getDifferenceInDays(date, new Date()) == 0;
	}

	public static boolean isYesterday(Date date) {
		return date != null && getDifferenceInDays(date, new Date()) == 1;
	}

	/**
	 * Age in whole years on the given day.
	 */
	public static int getAge(Date dateOfBirth, Date now) {
		Calendar dob = Calendar.getInstance();
		dob.setTime(dateOfBirth);
		Calendar today = Calendar.getInstance();
		today.setTime(now);
		int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
		if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
				|| (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
						&& today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	//
	// Time of day
	//

	/**
	 * Milliseconds since local midnight now.
	 */
	public static long getTimeOfDay() {
		return System.currentTimeMillis() - getTodayMidnightInLocal().getTimeInMillis();
	}

	/**
	 * The given day at the given time of day in milliseconds.
	 */
	public static Calendar getDateFromTimeofDay(long timeOfDayInMillis, Date day) {
		Calendar cal = getLocalMidnight(day);
		cal.setTimeInMillis(cal.getTimeInMillis() + timeOfDayInMillis);
		return cal;
	}

	/**
	 * Today at the given time of day in seconds, as epoch milliseconds.
	 */
	public static long convertHourAndMinuteByTimeOfDayInSecond(long timeOfDayInSeconds) {
		return getTodayMidnightInLocal().getTimeInMillis() + timeOfDayInSeconds * 1000;
	}

	/**
	 * A time of day in seconds as "h:mm a", e.g. 30600 gives "8:30 AM".
	 */
	public static String convertHourAndMinuteByTimeOfDayInSecondToString(long timeOfDayInSeconds) {
		return convertHourAndMinuteToString(convertHourAndMinuteByTimeOfDayInSecond(timeOfDayInSeconds));
	}

	/**
	 * The hour and minute of an epoch time as "h:mm a".
	 */
	public static String convertHourAndMinuteToString(long timeInMillis) {
		return getHourMinuteFormat().format(new Date(timeInMillis));
	}

	public static String convertDateToHourAndMinuteString(Date date) {
		return getHourMinuteFormat().format(date);
	}

	/**
	 * Parses "h:mm a" into seconds since midnight; 0 when the text can't be read.
	 */
	public static long convertHourAndMinuteStringToSecondLong(String time) {
		return convertHourAndMinuteStringToSecondLong(time, new Date());
	}

	/**
	 * Parses "h:mm a" into seconds since the given day's midnight, so a daylight saving change on
	 * that day is counted.
	 */
	public static long convertHourAndMinuteStringToSecondLong(String time, Date day) {
		try {
			Date parsed = getHourMinuteFormat().parse(time);
			Calendar parsedCal = Calendar.getInstance();
			parsedCal.setTime(parsed);
			Calendar cal = getLocalMidnight(day);
			cal.set(Calendar.HOUR_OF_DAY, parsedCal.get(Calendar.HOUR_OF_DAY));
			cal.set(Calendar.MINUTE, parsedCal.get(Calendar.MINUTE));
			return (cal.getTimeInMillis() - getLocalMidnight(day).getTimeInMillis()) / 1000;
		} catch (ParseException e) {
			MTDebug.log("Unreadable time: " + time);
			return 0;
		} catch (NullPointerException e) {
			MTDebug.log("No time given");
			return 0;
		}
	}

	//
	// Formatting
	//

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static String formatDate(Date date, String pattern, TimeZone timeZone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		format.setTimeZone(timeZone);
		return format.format(date);
	}

	/**
	 * The prefix of a note line, e.g. "8:30 AM".
	 */
	public static String getNoteFormatedTime(Date date) {
		return getHourMinuteFormat().format(date);
	}

	/**
	 * Full local date and time, for logs and debug lists.
	 */
	public static String getFormatedTime(Date date) {
		if (date == null) {
			return "";
		}
		return formatDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Asks for a date and then a time; the callback gets both together. Cancelling either picker
	 * gives no callback.
	 */
	public static void pickDateAndTime(final Activity activity, final DateTimeCallback callback) {
		final Calendar cal = Calendar.getInstance();
		DatePickerDialog datePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
						cal.set(Calendar.MINUTE, minute);
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
						callback.DateTimeSelected(cal.getTime());
					}
				}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show();
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		datePicker.show();
	}
}
