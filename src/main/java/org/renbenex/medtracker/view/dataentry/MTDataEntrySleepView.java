/*
 * Lets the user pick a bedtime and a wake time through dialogs, validates the pair, shows each
 * time with the total duration, and saves both in one health record. populateData loads startTime
 * and endTime from an existing record. Each dialog callback sets one of the two fields, validates
 * it against the other, and then either displays and saves the new time or restores the previous
 * one. save writes nothing until both times are known, and records that come from a device are
 * drawn in grey.
 */
package org.renbenex.medtracker.view.dataentry;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTSleepUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

@Instrumented
public class MTDataEntrySleepView extends MTDataEntryView {

    private RelativeLayout mSleepAtContainer;
    private RelativeLayout mAwakeAtContainer;

    private TextView mSleepAtDisplay;
    private TextView mAwakeAtDisplay;
    private TextView mTotalSleepTimeDisplay;
    private TextView mInBedTitle;
    private TextView mAwakeTitle;
    private TextView mTotalTimeTile;

    /**
     * Both are null until a record is loaded or a time is picked; validation and saving act only
     * when both are set.
     */
    private Date startTime, endTime;

    public MTDataEntrySleepView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.data_entry_sleep;
    }

    @Override
    public void refreshUI() {
        // For a record marked as device data, every value and title in this view is greyed.
        if (savedData != null && savedData.isDeviceData()) {
            mSleepAtDisplay.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mAwakeAtDisplay.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mTotalSleepTimeDisplay.setTextColor(MTValues.getColor(R.color.default_suggest_grey));

            mInBedTitle.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mAwakeTitle.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mTotalTimeTile.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
        }
    }

    @Override
    public void setUpUIResources() {
        mSleepAtContainer = (RelativeLayout) findViewById(R.id.in_bed_time_entry_container);
        mAwakeAtContainer = (RelativeLayout) findViewById(R.id.awake_entry_container);
        mSleepAtDisplay = (TextView) findViewById(R.id.in_bed_time_entry);
        mAwakeAtDisplay = (TextView) findViewById(R.id.awake_time_entry);
        mTotalSleepTimeDisplay = (TextView) findViewById(R.id.total_sleep_time_display);
        mInBedTitle = (TextView) findViewById(R.id.in_bed_title);
        mAwakeTitle = (TextView) findViewById(R.id.awake_title);
        mTotalTimeTile = (TextView) findViewById(R.id.total_time_title);

    }

    @Override
    public void setUpListener() {
        mSleepAtContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDate shifted by -1 through MTDateUtil.addDates and mDate itself are passed as
                // the dialog's two dates, along with a listener that receives the chosen time.
                AlertDialog dialog = MTSleepUtil.getSleepEntryDialog(getContext(),
                        MTValues.getString(R.string.Android_Category_Start_date),
                        MTDateUtil.addDates(mDate, -1), mDate, new MTSleepUtil.SleepTimeListener() {
                            @Override
                            public void onTimeSelected(Date result) {
                                // The field is set before validation because checkInputValidity
                                // reads both fields. A rejected time is put back to the previous
                                // value, so it is not displayed or saved.
                                Date previousStart = startTime;
                                startTime = result;
                                if (checkInputValidity()) {
                                    mSleepAtDisplay.setText(formatDate(result));
                                    save();
                                } else {
                                    startTime = previousStart;
                                }
                            }
                        });
                dialog.show();
            }
        });

        mAwakeAtContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = MTSleepUtil.getSleepEntryDialog(getContext(),
                        MTValues.getString(R.string.Android_Category_End_date),
                        MTDateUtil.addDates(mDate, -1), mDate, new MTSleepUtil.SleepTimeListener() {
                            @Override
                            public void onTimeSelected(Date result) {
                                // Same set, check and restore sequence as the bedtime picker,
                                // applied to the wake time.
                                Date previousEnd = endTime;
                                endTime = result;
                                if (checkInputValidity()) {
                                    mAwakeAtDisplay.setText(formatDate(result));
                                    save();
                                } else {
                                    endTime = previousEnd;
                                }

                            }
                        });
                dialog.show();

            }
        });
    }

    @Override
    public void populateData(MTHealthData data) {
        if (data != null) {
            // The local variables shadow the fields and are copied into them on the next lines.
            Date startTime = data.getDateTime();
            Date endTime = MTSleepUtil.getEndTime(data);
            this.startTime = startTime;
            this.endTime = endTime;
            mSleepAtDisplay.setText(formatDate(startTime));
            mAwakeAtDisplay.setText(formatDate(endTime));
            // Relies on MTSleepUtil.getEndTime returning a date, since the duration text reads
            // both times.
            displayDuration();
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void save() {
        // With one time still missing, nothing is stored, so the first pick for a new night only
        // updates the display.
        if (endTime == null || startTime == null)
            return;
        if (savedData == null) {
            savedData = new MTHealthData();
            savedData.setFieldId(mDataDef.getId());
            savedData.setDeleted(false);
        }

        // The record's date and date-time both come from the bedtime, so a night is filed under
        // its start, and generateSleepData packs both times into the value.
        savedData.setDate(startTime);
        savedData.setDateTime(startTime);
        savedData.setValue(MTSleepUtil.generateSleepData(startTime, endTime));
        savedData.saveInBackground();
    }


    /**
     * With either time missing, no check applies and true is returned. Otherwise it shows a toast
     * and returns false when the order or the interval is rejected; on success it refreshes the
     * duration and notifies the listener before the caller saves.
     */
    private boolean checkInputValidity() {
        if (endTime != null && startTime != null) {
            // Equal times are rejected as well, because Date.before is strict.
            if (!startTime.before(endTime)) {
                displayBadEntry(MTValues.getString(R.string.Android_Category_Please_make_sure_the_end_time_is_after_the_start_time));
                return false;
            }

            if (!MTSleepUtil.isSleepIntervalValid(startTime, endTime)) {
                displayBadEntry(MTValues.getString(R.string.Calendar_Please_make_sure_that_sleep_duration_is_not_more_than_24_hours));
                return false;
            }

            displayDuration();

            if (recordChangeListener != null) {
                // The listener is told of the change with false before the caller queues the save.
                recordChangeListener.onDataChanged(false);
            }

        }
        return true;
    }

    private void displayDuration() {
        String displayDuration = getTotalSleepTimeDisplay(startTime, endTime);
        mTotalSleepTimeDisplay.setText(displayDuration);

    }

    private void displayBadEntry(String message) {
        MTViewUtil.showToast(MTApp.getCurrentActivity(), message);
    }


    /**
     * Example: when mDate is today, a bedtime on the previous day shows the Yesterday string
     * followed by the time, such as ", 11:00 pm"; for any other mDate the day is always shown as
     * month and day, like "Mar 04".
     */
    private String formatDate(Date date) {
        String dateIndicator = null;
        if (MTDateUtil.isToday(mDate)) {
            if (MTDateUtil.isToday(date)) {
                dateIndicator = MTValues.getString(R.string.DAHome_Today);
            } else if (MTDateUtil.isYesterday(date)) {
                dateIndicator = MTValues.getString(R.string.Android_Category_Yesterday);
            } else {
                SimpleDateFormat sf = MTViewUtil.getSimpleDateFormat("MMM dd");
                dateIndicator = sf.format(date);
            }

        } else {
            SimpleDateFormat sf = MTViewUtil.getSimpleDateFormat("MMM dd");
            dateIndicator = sf.format(date);
        }


        SimpleDateFormat sdf = MTViewUtil.getSimpleDateFormat("h:mm a");
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        // Forces lower-case am and pm whatever the default locale supplies.
        symbols.setAmPmStrings(new String[]{"am", "pm"});
        sdf.setDateFormatSymbols(symbols);
        String formattedDate = sdf.format(date);

        return dateIndicator + ", " + formattedDate;

    }

    /**
     * Example: a span of 27,000,000 ms gives 7 hours, then (27,000,000 − 25,200,000) / 60,000 = 30
     * minutes, which produces "7" plus the hrs string, a space, and "30" plus the mins string. An
     * exact hour uses the singular hr string.
     */
    private String getTotalSleepTimeDisplay(Date startDate, Date endDate) {
        String result = "";
        long start = startDate.getTime();
        long end = endDate.getTime();

        long differences = end - start;

        // one hour = 3600000 ms, one minute = 60000 ms
        long hours = differences / 3600000L;
        // The minutes are the truncated remainder after whole hours, so seconds are dropped; a
        // span under one minute returns an empty string.
        long minutes = (differences - (hours * 3600000L)) / 60000L;

        if (hours == 1f) {
            result = Long.toString(hours) + " " + MTValues.getString(R.string.Android_Category_hr);
        } else if (hours > 1f) {
            result = Long.toString(hours) + " " + MTValues.getString(R.string.Android_Category_hrs);
        }

        if (minutes != 0f) {
            // A space is added only when an hours part already exists.
            if (!result.equals("")) {
                result += " ";
            }
            if (minutes == 1f) {
                result += Long.toString(minutes) + " " + MTValues.getString(R.string.Android_Category_min);
            } else {
                result += Long.toString(minutes) + " " + MTValues.getString(R.string.Android_Category_mins);
            }

        }

        return result;
    }
}
