/*
 * Screen that creates one blood sugar reminder of the schedule type named by the "schedule_type"
 * intent extra. The user picks a time of day with a time picker. For Weekly and Monthly types the
 * user also picks a repeat in a dialog with a day-of-week spinner and, for Monthly only, a
 * week-of-month spinner. Each choice is kept in a field and echoed into a text view. The Done
 * action calls save, which checks that the choices fit the schedule type, builds a
 * ReminderListItem and passes it to SSAddBGReminderActivity.createReminder, and the screen then
 * closes.
 */
package org.renbenex.sugarsense.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.notification.MTBloodSugarNotificationModel;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTTextSpinner;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.notification.ReminderListItem;
import org.renbenex.sugarsense.util.SSViewUtil;

@Instrumented
public class SSAddAnotherBGReminderActivity extends MTBaseActivity {

    private TextView bgTitleTv;

    private View dateContainer;
    private TextView dateTv;

    private View timeContainer;
    private TextView timeTv;

    private TextView doneTv;

    private MTBloodSugarNotificationModel model;
    private MTBloodSugarNotificationModel.BgScheduleType scheduleType;

    /**
     * Both stay null until the repeat dialog is saved; for Daily the repeat row is hidden, so they
     * remain null.
     */
    private SSAddBGReminderActivity.WeekOfMonth weekOfMonth;
    private SSAddBGReminderActivity.DayofWeek dayofWeek;
    /**
     * Milliseconds after midnight for the chosen time of day; -1 means no time has been picked
     * yet.
     */
    private long time = -1;
    /**
     * Reassigned each time the repeat dialog opens and read only by that dialog's Save button.
     */
    private MTTextSpinner weekNumberSpn;
    private MTTextSpinner weekDaySpn;





    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_more_reminder);

        String mTitle = getIntent().getStringExtra("schedule_type");
        // This type drives the title, which rows are shown, the repeat dialog's layout and the
        // checks in save.
        scheduleType = MTBloodSugarNotificationModel.BgScheduleType.getEnumByString(mTitle);

        bgTitleTv = (TextView) findViewById(R.id.title_tv);

        dateContainer = findViewById(R.id.date_view);
        dateTv = (TextView) findViewById(R.id.tv_reminder_date);

        timeContainer = findViewById(R.id.time_view);
        timeTv = (TextView) findViewById(R.id.tv_reminder_time);

        // Daily reminders take no repeat, so their repeat row is hidden; Weekly and Monthly keep
        // it visible.
        switch (scheduleType) {
            case Daily:
                bgTitleTv.setText(String.format(MTValues.getString(R.string.Android_Category_BLOOD_SUGAR_s_REMINDER), "DAILY"));
                dateContainer.setVisibility(View.GONE);
                break;
            case Weekly:
                bgTitleTv.setText(String.format(MTValues.getString(R.string.Android_Category_BLOOD_SUGAR_s_REMINDER), "WEEKLY"));
                break;
            case Monthly:
                bgTitleTv.setText(String.format(MTValues.getString(R.string.Android_Category_BLOOD_SUGAR_s_REMINDER), "MONTHLY"));
                break;
        }
        // The dialog, its spinners and their adapters are rebuilt on every tap.
        dateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SSAddAnotherBGReminderActivity.this);
                LayoutInflater adbInflater = getLayoutInflater();
                List<String> spinnerArray = new ArrayList<String>();
                // Entries are the enum constant names in declaration order; Save turns a selected
                // position back into a constant, so this order must stay in step with those
                // indices.
                for (SSAddBGReminderActivity.WeekOfMonth every : SSAddBGReminderActivity.WeekOfMonth.values()) {
                    spinnerArray.add(every.name());
                }
                List<String> weekDaySpinner = new ArrayList<String>();
                for (SSAddBGReminderActivity.DayofWeek every : SSAddBGReminderActivity.DayofWeek.values()) {
                    weekDaySpinner.add(every.name());
                }

                View repeatDialogLayout = adbInflater.inflate(R.layout.alert_repeat_dialog, null);
                weekNumberSpn = (MTTextSpinner) repeatDialogLayout.findViewById(R.id.week_number_spn);
                weekDaySpn = (MTTextSpinner) repeatDialogLayout.findViewById(R.id.week_day_spn);

                View weekMonthContainer = repeatDialogLayout.findViewById(R.id.week_of_month_container);
                if (scheduleType == MTBloodSugarNotificationModel.BgScheduleType.Weekly) {
                    weekMonthContainer.setVisibility(View.GONE);
                } else {
                    weekMonthContainer.setVisibility(View.VISIBLE);
                }
                ArrayAdapter<String> weekNumberAdapter = new ArrayAdapter<String>(SSAddAnotherBGReminderActivity.this,
                        android.R.layout.simple_spinner_dropdown_item, spinnerArray);
                weekNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                weekNumberSpn.setAdapter(weekNumberAdapter);
                ArrayAdapter<String> weekDayAdapter = new ArrayAdapter<String>(SSAddAnotherBGReminderActivity.this,
                        android.R.layout.simple_spinner_dropdown_item, weekDaySpinner);
                weekDayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                weekDaySpn.setAdapter(weekDayAdapter);


                // Cancel keeps whatever repeat an earlier Save stored.
                alertDialogBuilder.setNegativeButton(
                        MTApp.getContext().getString(R.string.General_Cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alertDialogBuilder.setPositiveButton(
                        MTApp.getContext().getString(R.string.General_Save),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The selections are stored here, not on each spinner change, so
                                // choices made in a dialog that is then cancelled do not reach
                                // save(). Spinner positions start at 0 while the enum indices start
                                // at 1. Weekly repeats have no week of month; its picker is hidden.
                                weekOfMonth = scheduleType == MTBloodSugarNotificationModel.BgScheduleType.Weekly ? null
                                        : SSAddBGReminderActivity.WeekOfMonth.getEnumByIndex(weekNumberSpn.getSelectedItemPosition() + 1);
                                dayofWeek = SSAddBGReminderActivity.DayofWeek.getEnumByIndex(weekDaySpn.getSelectedItemPosition() + 1);
                                // For Weekly the formatter receives a null week of month.
                                String displayText = SSViewUtil.formDateString(weekOfMonth, dayofWeek);
                                dateTv.setText(displayText);
                                dialog.dismiss();
                            }
                        }
                );
                alertDialogBuilder.setTitle("Select Repeat");
                alertDialogBuilder.setView(repeatDialogLayout);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        });

        timeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens at the current hour and minute in 24-hour mode.
                Calendar day = Calendar.getInstance();
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(SSAddAnotherBGReminderActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Stored as an offset from midnight, not a date: 7:30 gives 7 × 3,600,000
                        // + 30 × 60,000 = 27,000,000 ms. The largest value, for 23:59, is
                        // 86,340,000, well inside int range before widening to long.
                        time = (hourOfDay * 1000 * 60 * 60 + minute * 1000 * 60);
                        // Today's local midnight is added only to format the time for display; the
                        // stored value stays an offset.
                        long displayTime = MTDateUtil.getTodayMidnightInLocal().getTimeInMillis() + time;
                        String displayText = MTDateUtil.convertHourAndMinuteToString(displayTime);
                        timeTv.setText(displayText);
                    }
                }, day.get(Calendar.HOUR_OF_DAY), day.get(Calendar.MINUTE), true);//Yes 24 hour time
                mTimePicker.setTitle(MTValues.getString(R.string.Android_Category_Select_Time));
                mTimePicker.show();


            }
        });

        // Done is shown through the base activity's action items, not in the layout.
        doneTv = getDecoratedTextView(this);
        doneTv.setText(MTValues.getString(R.string.General_Done));
        doneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save() does nothing if no time was picked, or no repeat for Weekly and Monthly,
                // so Done then closes the screen without creating a reminder.
                save();
                finish();
            }
        });
        addActionItem(doneTv);

    }

    /**
     * Daily passes the first check with no repeat; Weekly needs a day of week, and Monthly needs
     * both a day of week and a week of month. Every type then needs a time. The item carries the
     * fields as they are, so a Daily item has a null week and day.
     */
    private void save() {

        if (scheduleType != MTBloodSugarNotificationModel.BgScheduleType.Daily && (dayofWeek == null
                || (scheduleType == MTBloodSugarNotificationModel.BgScheduleType.Monthly && weekOfMonth == null))) {
            return;
        }
        if (time >= 0) {
            ReminderListItem item = new ReminderListItem(0, scheduleType);
            item.setWeekOfMonth(weekOfMonth);
            item.setDayOfWeek(dayofWeek);
            item.setTime(time);
            SSAddBGReminderActivity.createReminder(item);
        }

    }

}
