/*
 * Builds and reads the JSON values of sleep session records and offers a dialog for picking a day
 * and time. generateSleepData turns two dates into the stored value, getEndTime reads the end back
 * from a record whose value is a JSONObject or JSON text, and isSleepIntervalValid checks a start
 * and end pair. getSleepEntryDialog lists each day from firstDay to lastDay and hands the picked
 * day and time to a SleepTimeListener.
 */
package org.renbenex.medtracker.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * Helpers for "Sleep Session" records, whose value is {"start": ms, "end": ms, "duration":
 * minutes}; the record's date and date-time are the start.
 */
public class MTSleepUtil {

    /**
     * Upper limit checked by isSleepIntervalValid: 24 hours in milliseconds, 86,400,000.
     */
    private static final long MAX_SLEEP_MILLIS = 24L * 60 * 60 * 1000;

    public interface SleepTimeListener {
        void onTimeSelected(Date result);
    }

    public static JSONObject generateSleepData(Date start, Date end) {
        JSONObject value = new JSONObject();
        try {
            value.put("start", start.getTime());
            value.put("end", end.getTime());
            // Whole minutes, truncated: a start at 22:00 and an end at 06:30 next day differ by
            // 30,600,000 ms, giving 510.
            value.put("duration", (end.getTime() - start.getTime()) / 60000);
        } catch (JSONException e) {
            // plain numbers are always accepted
        }
        return value;
    }

    /**
     * The end of the sleep, or its start when the record holds no end.
     */
    public static Date getEndTime(MTHealthData data) {
        Object value = data.getValue();
        JSONObject json = null;
        if (value instanceof JSONObject) {
            json = (JSONObject) value;
        } else if (value instanceof String) {
            try {
                json = new JSONObject((String) value);
            } catch (JSONException e) {
                json = null;
            }
        }
        // If the value is neither a JSONObject nor parsable JSON text, or it has no "end", the
        // result falls back to the record's date-time, which is the start.
        if (json != null && json.has("end")) {
            return new Date(json.optLong("end"));
        }
        return data.getDateTime();
    }

    /**
     * True when the sleep ends after it starts and lasts at most 24 hours.
     */
    public static boolean isSleepIntervalValid(Date start, Date end) {
        // An end equal to or before the start fails, and exactly 24 hours still passes.
        long duration = end.getTime() - start.getTime();
        return duration > 0 && duration <= MAX_SLEEP_MILLIS;
    }

    /**
     * A dialog to pick a day between firstDay and lastDay and a time on it; OK hands the chosen
     * moment to the listener.
     */
    public static AlertDialog getSleepEntryDialog(Context context, String title, Date firstDay,
            Date lastDay, final SleepTimeListener listener) {
        final List<Date> days = new ArrayList<Date>();
        List<String> dayNames = new ArrayList<String>();
        Calendar day = MTDateUtil.getLocalMidnight(firstDay);
        Calendar last = MTDateUtil.getLocalMidnight(lastDay);
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // Both ends are included, so firstDay and lastDay on the same date give one entry, while a
        // lastDay before firstDay gives none.
        while (!day.after(last)) {
            days.add(day.getTime());
            dayNames.add(format.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final Spinner daySpinner = new Spinner(context);
        daySpinner.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item, dayNames));
        // Preselects the entry for lastDay.
        daySpinner.setSelection(days.size() - 1);
        final TimePicker timePicker = new TimePicker(context);
        content.addView(daySpinner);
        content.addView(timePicker);

        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar result = Calendar.getInstance();
                        // The spinner reports -1 when nothing is selected, and max turns that into
                        // the first day.
                        result.setTime(days.get(Math.max(0, daySpinner.getSelectedItemPosition())));
                        // The picked hour and minute replace those of the chosen day's date, in
                        // the default time zone.
                        result.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                        result.set(Calendar.MINUTE, timePicker.getMinute());
                        listener.onTimeSelected(result.getTime());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
