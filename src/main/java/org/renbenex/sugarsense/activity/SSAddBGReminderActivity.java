/*
 * Builds one editable reminder row per scheduled reading for a blood glucose schedule, shows the
 * rows in a list, and on Done replaces every stored blood sugar notification with reminders built
 * from the completed rows. The schedule type and row count arrive as intent extras. onCreate
 * builds the rows, and refreshUI binds them through the adapter. save reads the rows back from the
 * adapter by position and passes each valid one to createReminder. The number of reminders created
 * accumulates in reminderCount, and the stop handler reports it. The two enums map day-of-week and
 * week-of-month values to the numbers stored in a reminder.
 */
package org.renbenex.sugarsense.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.hd.MTBloodGlucoseSchedule;
import org.renbenex.medtracker.model.analytics.mixpanel.bgreminder.AddBGReminderEvent;
import org.renbenex.medtracker.model.analytics.mixpanel.bgreminder.DismissBGReminderEvent;
import org.renbenex.medtracker.notification.MTBloodSugarNotificationModel;
import org.renbenex.medtracker.notification.MTBloodSugarNotificationModel.BgScheduleType;
import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.adapter.SSReminderAdapter;
import org.renbenex.sugarsense.notification.ReminderListItem;
import org.renbenex.sugarsense.util.SSViewUtil;

@Instrumented
public class SSAddBGReminderActivity extends MTBaseActivity {

    private TextView bgTitleTv;

    private ListView reminderLv;

    /**
     * Row count, read from the "schedule_interval" extra. When the extra is absent it is -1 and no
     * rows are built; save and collectDataFromListView also loop on it.
     */
    private int times;

    private MTBloodGlucoseSchedule scheduleData;

    private BgScheduleType type;

    private List<ReminderListItem> reminderListItems;

    private TextView doneTv;

    private SSReminderAdapter reminderAdapter;

    /**
     * Incremented once per reminder created in save and read in onStop to choose which analytics
     * event to send.
     */
    private int reminderCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_bg_reminder);

        reminderListItems = new ArrayList<ReminderListItem>();

        String scheduleType = getIntent().getStringExtra("schedule_type");
        // The "schedule_type" extra must be present. Daily and Weekly are matched ignoring case,
        // and any other value falls back to Monthly.
        if (scheduleType.equalsIgnoreCase(BgScheduleType.Daily.toString())) {
            type = BgScheduleType.Daily;
        } else if (scheduleType.equalsIgnoreCase(BgScheduleType.Weekly.toString())) {
            type = BgScheduleType.Weekly;
        } else {
            type = BgScheduleType.Monthly;
        }

        times = getIntent().getIntExtra("schedule_interval", -1);
        // Rows are numbered from 1 and all share the chosen type. For example, times 3 with Weekly
        // gives rows 1, 2 and 3, all Weekly.
        for (int i = 0; i < times; i++) {
            ReminderListItem item = new ReminderListItem(i + 1, type);
            reminderListItems.add(item);
        }

        reminderLv = (ListView) findViewById(R.id.reminder_list);
        bgTitleTv = (TextView) findViewById(R.id.bg_title_tv);

        setTitle(MTValues.getString(R.string.Reminder_Notifications));

        doneTv = getDecoratedTextView(this);
        doneTv.setText(MTValues.getString(R.string.General_Done));
        doneTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });

        addActionItem(doneTv);

        refreshUI();
    }

    /**
     * Runs on every stop, including the one that follows finish in save. A positive count sends an
     * add event carrying it; zero sends a dismiss event.
     */
    @Override
    public void onStop() {
        super.onStop();

        List<Object> data = new ArrayList<Object>();
        if (reminderCount > 0) {
            data.add(new AddBGReminderEvent(reminderCount));
        } else {
            data.add(new DismissBGReminderEvent());
        }
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.BG_REMINDER, data);
    }

    private void refreshUI() {
        switch (type) {
            case Daily:
                // The type name fills the placeholder of a shared format string, in upper case.
                bgTitleTv.setText(String.format(MTValues.getString(R.string.Android_Category_BLOOD_SUGAR_s_REMINDER), "DAILY"));
                break;
            case Weekly:
                bgTitleTv.setText(String.format(MTValues.getString(R.string.Android_Category_BLOOD_SUGAR_s_REMINDER), "WEEKLY"));
                break;
            case Monthly:
                bgTitleTv.setText(String.format(MTValues.getString(R.string.Android_Category_BLOOD_SUGAR_s_REMINDER), "MONTHLY"));
                break;
        }

        // The adapter wraps the same list object, so edits made through the rows are what
        // collectDataFromListView later reads back.
        reminderAdapter = new SSReminderAdapter(this, reminderListItems);

        reminderLv.setAdapter(reminderAdapter);
    }

    private void deleteAllBGReminders() {

        // A null list is treated like an empty one. Matches are gathered into a separate list
        // first, so no notification is removed while fullList is being iterated.
        List<MTNotificationModel> fullList = MTNotificationListManager.getAllNotifications();

        List<MTNotificationModel> toRemoveList = new ArrayList<MTNotificationModel>();

        if (fullList != null) {
            for (MTNotificationModel model : fullList) {
                if (model instanceof MTBloodSugarNotificationModel) {
                    toRemoveList.add(model);
                }
            }
        }

        if (toRemoveList.size() == 0) {
            return;
        } else {
            for (MTNotificationModel model : toRemoveList) {
                MTNotificationListManager.removeNotification(model);
            }
        }

    }


    private void save() {

        // Existing blood sugar reminders are replaced by the ones entered here
        deleteAllBGReminders();

        List<ReminderListItem> updatedList = collectDataFromListView();

        if (updatedList.size() > 0) {
            for (ReminderListItem reminder : updatedList) {
                // Each type requires its own fields: Daily a time of 0 or more, Weekly also a day
                // of week, and Monthly also a week of month. Rows missing any of these are skipped
                // without a message and are not counted. For example, a Weekly row with time 0 but
                // no day creates nothing.
                switch (reminder.getType()) {
                    case Daily:
                        if (reminder.getTime() >= 0) {
                            createReminder(reminder);
                            reminderCount++;
                        }
                        break;
                    case Weekly:
                        if (!(reminder.getTime() >= 0) || reminder.getDayOfWeek() == null) {
                            break;
                        }
                        createReminder(reminder);
                        reminderCount++;
                        break;
                    default:
                        if (reminder.getTime() >= 0 && reminder.getDayOfWeek() != null && reminder.getWeekOfMonth() != null) {
                            createReminder(reminder);
                            reminderCount++;
                        }
                        break;
                }
            }
        }

        // The screen closes whatever was created. Because old reminders were deleted first, if no
        // row is valid, no blood sugar reminders remain.
        finish();
    }

    private List<ReminderListItem> collectDataFromListView() {
        List<ReminderListItem> listItems = new ArrayList<ReminderListItem>();
        // Reads the first times items by position. The adapter was built on a list of exactly that
        // size.
        for (int i = 0; i < times; i++) {
            ReminderListItem section = (ReminderListItem) reminderAdapter.getItem(i);
            listItems.add(section);
        }
        return listItems;
    }

    /**
     * Each reminder gets a fresh notification id. A missing day or week is passed as -1, and the
     * monthly flag is true only for the Monthly type. For example, a Weekly reminder on Wednesday
     * passes day 3, week -1 and false. The notification is marked as required before it is added
     * to the list manager.
     */
    public static void createReminder(ReminderListItem reminder) {
        int notificationId = MTNotificationListManager.getUniqueNotificationId();
        String title = SSViewUtil.formReminderTitle(reminder);

        int dayofdWeek = -1;
        int weekofMonth = -1;

        if (reminder.getDayOfWeek() != null) {
            dayofdWeek = reminder.getDayOfWeek().toIndex();
        }

        if (reminder.getWeekOfMonth() != null) {
            weekofMonth = reminder.getWeekOfMonth().toNumber();
        }

        MTBloodSugarNotificationModel model = new MTBloodSugarNotificationModel(reminder.getType(), title, reminder.getTime(), notificationId, dayofdWeek, weekofMonth, reminder.getType() == BgScheduleType.Monthly, "Blood glucose");
        model.setNotificationRequired(true);

        MTNotificationListManager.addNotification(model);
    }

    /**
     * Weeks one to four map to the numbers 1 to 4. getEnumByIndex scans all constants and returns
     * null for any other number, such as 0 or 5.
     */
    public enum WeekOfMonth {


        First(1), Second(2), Third(3), Fourth(4);

        private final int number;

        WeekOfMonth(int n) {
            this.number = n;
        }

        public int toNumber() {
            return number;
        }

        public static WeekOfMonth getEnumByIndex(int n) {
            for (WeekOfMonth month : WeekOfMonth.values()) {
                if (n == month.toNumber()) {
                    return month;
                }
            }
            return null;
        }
    }

    /**
     * Monday maps to 1 and Sunday to 7. getEnumByIndex returns null for any number outside 1 to 7.
     */
    public enum DayofWeek {

        Monday(1), Tuesday(2), Wednesday(3), Thursday(4), Friday(5), Saturday(6), Sunday(7);

        private final int dayIndex;

        DayofWeek(int day) {
            this.dayIndex = day;
        }

        public int toIndex() {
            return dayIndex;
        }

        public static DayofWeek getEnumByIndex(int index) {
            for (DayofWeek week : DayofWeek.values()) {
                if (index == week.toIndex()) {
                    return week;
                }
            }
            return null;
        }
    }
}
