/*
 * Lets the user pick a blood glucose schedule type and a frequency from 1 to 12. Each complete
 * pair is stored as a new schedule health record, and the Add Reminder button opens the reminder
 * editor with both values. loadData seeds the choices from the last stored record, if there is
 * one. After that, each dialog selection updates its field, calls save, and refreshes the labels.
 * Three flags track whether the prompt was answered or put off, and onStop reports them only when
 * no existing schedule was loaded. In the first-time flow, a Later link and a Done action item
 * both close the screen, and Later also marks the prompt as dismissed.
 */
package org.renbenex.sugarsense.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.hd.MTBloodGlucoseSchedule;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.model.analytics.mixpanel.BGSchedulePromptEvent;
import org.renbenex.medtracker.notification.MTBloodSugarNotificationModel;
import org.renbenex.medtracker.notification.MTBloodSugarNotificationModel.BgScheduleType;
import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.util.MTViewUtil.MTSingleSelectAlertDialogListener;
import org.renbenex.medtracker.view.brand.MTBrandButton;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;

@Instrumented
public class SSBloodGlucoseScheduleActivity extends MTBaseActivity {

    private ImageView readingIcn;

    private BgScheduleType scheduleType;

    /**
     * Captured once in onCreate, so every record saved while this screen is open carries the same
     * date.
     */
    private Date mDate;

    private TextView typeTv;

    private TextView timesTv;

    private Button addReminderBtn;

    private View typeSelectContainer;

    /**
     * Position in scheduleTypes that the type dialog highlights when it opens; -1 when no type is
     * chosen.
     */
    private int preSelectedTypeIndex;

    private int preSelectedTimesIndex;

    private View timesSelectContainerView;

    private static final String TYPE = "Blood Glucose Schedule";

    private MTBloodGlucoseSchedule scheduleData;

    /**
     * Stays -1 until a count is loaded or picked. The Add Reminder button and save both require it
     * to be 0 or more, and refreshUI shows it only when it is above 0.
     */
    private int times = -1;

    private String typeStr = "";

    private TextView doneTv;

    private TextView laterTv;

    private boolean answered_mixpanel = false;

    private boolean dismissed_mixpanel = false;

    /**
     * Set to false once a stored schedule loads. This stops both the Later link from changing the
     * flags and onStop from sending the prompt event.
     */
    private boolean need_mixpanel = true;

    private boolean firstTime;

    /**
     * Enum constant names in declaration order. Dialog positions and preSelectedTypeIndex refer to
     * this array.
     */
    private String[] scheduleTypes;

    /**
     * Holds the values 1 to 12, so position i holds i + 1.
     */
    private int[] timesArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_schedule);

        setTitle(MTValues.getString(R.string.Reminder_Schedule));

        firstTime = getIntent().getBooleanExtra("first_time_experience", false);

        mDate = new Date();
        readingIcn = (ImageView) findViewById(R.id.bg_reading_icon);
        typeTv = (TextView) findViewById(R.id.tv_type);
        timesTv = (TextView) findViewById(R.id.tv_times);
        laterTv = (TextView) findViewById(R.id.tv_later);

        if (firstTime) {
            laterTv.setVisibility(View.VISIBLE);
            laterTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Forces answered to false even if a save already set it true, so the event
                    // reports the prompt as dismissed.
                    if (need_mixpanel) {
                        answered_mixpanel = false;
                        dismissed_mixpanel = true;
                    }

                    finish();

                }
            });
        }

        addReminderBtn = (MTBrandButton) findViewById(R.id.btn_add_reminder);

        addReminderBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a type and a count must be chosen. The type name and count are passed on as
                // the extras the reminder screen reads.
                if (scheduleType == null || !(times >= 0)) {
                    Toast.makeText(SSBloodGlucoseScheduleActivity.this, "Please input both fields", Toast.LENGTH_SHORT).show();
                } else {
                    SSNavigation.openAddBGReminder(SSBloodGlucoseScheduleActivity.this, scheduleType.toString(), times);
                }
            }
        });

        BgScheduleType[] states = BgScheduleType.values();
        scheduleTypes = new String[states.length];
        for (int i = 0; i < states.length; i++) {
            scheduleTypes[i] = states[i].name();
        }

        // Nothing has set scheduleType yet at this point in onCreate, so this starts at -1.
        // loadData recomputes it if a record exists.
        if (scheduleType == null) {
            preSelectedTypeIndex = -1;
        } else {
            preSelectedTypeIndex = MTViewUtil.getPreselectedIndex(scheduleType.name(), scheduleTypes);
        }

        // Dialog labels are the raw enum names, and each selection's base string is mapped back to
        // the enum with getEnumByString.
        MTAlertDialogListViewItem[] items = new MTAlertDialogListViewItem[scheduleTypes.length];
        for (int i = 0; i < scheduleTypes.length; i++) {
            String treatType = scheduleTypes[i];
            items[i] = new MTAlertDialogListViewItem(treatType, true);
        }

        typeSelectContainer = findViewById(R.id.type_select_container);
        typeSelectContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The selection updates the type and its highlight, then saves before refreshing.
                // save writes a record only if a count is also set.
                AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialog(SSBloodGlucoseScheduleActivity.this, MTValues.getString(R.string.Android_Category_Measure), items, preSelectedTypeIndex, new MTSingleSelectAlertDialogListener() {
                    @Override
                    public void onItemSelected(int position, MTInternationalizedString internationalizedChanges) {
                        String changes = internationalizedChanges.getBaseString();
                        scheduleType = BgScheduleType.getEnumByString(changes);
                        preSelectedTypeIndex = MTViewUtil.getPreselectedIndex(scheduleType.name(), scheduleTypes);
                        save();
                        refreshUI();
                    }
                });

                dialog.show();
            }
        });

        // Labels "1" to "12". The chosen label is parsed back to an int, so picking "5" sets times
        // to 5.
        MTAlertDialogListViewItem[] timesItem = new MTAlertDialogListViewItem[12];
        timesArray = new int[12];
        for (int i = 1; i <= 12; i++) {
            timesItem[i - 1] = new MTAlertDialogListViewItem("" + i, true);
            timesArray[i - 1] = i;
        }

        preSelectedTimesIndex = MTViewUtil.getPreselectedIndex(times, timesArray);

        timesSelectContainerView = findViewById(R.id.times_select_container);
        timesSelectContainerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialog(SSBloodGlucoseScheduleActivity.this,
                        MTValues.getString(R.string.Android_Category_Frequency), timesItem, preSelectedTimesIndex,
                        new MTSingleSelectAlertDialogListener() {
                            @Override
                            public void onItemSelected(int position, MTInternationalizedString internationalizedChanges) {
                                String changes = internationalizedChanges.getBaseString();
                                times = Integer.parseInt(changes);
                                preSelectedTimesIndex = MTViewUtil.getPreselectedIndex(times, timesArray);
                                save();
                                refreshUI();
                            }
                        });
                dialog.show();
            }
        });

        if (firstTime) {
            doneTv = getDecoratedTextView(this);
            doneTv.setText(MTValues.getString(R.string.General_Done));
            doneTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            addActionItem(doneTv);
        }

        // Must run after scheduleTypes and timesArray are built, because it looks up preselected
        // indices in both arrays.
        loadData();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (need_mixpanel) {
            List<Object> data = new ArrayList<Object>();
            data.add(new BGSchedulePromptEvent(answered_mixpanel, dismissed_mixpanel));
            MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.BG_SCHEDULE_PROMPT, data);
        }

    }

    private void loadData() {
        // The last element of the returned list is taken as the current schedule. An empty list
        // leaves every field at its default.
        List<MTHealthData> datas = DBQuery.queryAll(TYPE);
        MTHealthData data;
        if (datas.size() == 0) {
            data = null;
        } else {
            data = datas.get(datas.size() - 1);
        }

        if (data != null) {
            try {
                scheduleData = new MTBloodGlucoseSchedule(data);
                String typeStr = scheduleData.getGlucoseScheduleInterval();
                // Uses the same mapping as the reminder screen: unknown interval strings fall back
                // to Monthly.
                if (typeStr.equalsIgnoreCase(BgScheduleType.Daily.toString())) {
                    scheduleType = BgScheduleType.Daily;
                } else if (typeStr.equalsIgnoreCase(BgScheduleType.Weekly.toString())) {
                    scheduleType = BgScheduleType.Weekly;
                } else {
                    scheduleType = BgScheduleType.Monthly;
                }
                times = scheduleData.getGlucoseFreqValue();

                preSelectedTypeIndex = MTViewUtil.getPreselectedIndex(scheduleType.name(), scheduleTypes);
                preSelectedTimesIndex = MTViewUtil.getPreselectedIndex(times, timesArray);

                // An existing schedule means the prompt was already answered
                need_mixpanel = false;

            } catch (JSONException e) {
                // On a parse failure need_mixpanel stays true, so the prompt event is still sent,
                // and any fields already set keep their values.
                e.printStackTrace();
            }
        }

        refreshUI();
    }

    private void refreshUI() {
        if (scheduleType != null) {
            typeTv.setText(scheduleType.name());
            typeTv.setTextColor(MTValues.getColor(R.color.default_text_color));
        }

        // A count of 0 or -1 leaves the label as it is in the layout.
        if (times > 0) {
            timesTv.setText(times + " times");
            timesTv.setTextColor(MTValues.getColor(R.color.default_text_color));
        }

        // The reading icon shows when no stored schedule was loaded, or in the first-time flow.
        if (scheduleData == null || firstTime) {
            readingIcn.setVisibility(View.VISIBLE);
        } else {
            readingIcn.setVisibility(View.GONE);
        }

    }

    private void deleteAllBGReminders() {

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
        // Weekly and Monthly keep their own names, and every other type is written as Daily. Each
        // call stores a new record, so picking a type and then a count saves twice, and loadData
        // later reads whichever record the query returns last.
        if (times >= 0 && scheduleType != null) {
            switch (scheduleType) {
                case Monthly:
                    typeStr = BgScheduleType.Monthly.toString();
                    break;
                case Weekly:
                    typeStr = BgScheduleType.Weekly.toString();
                    break;
                default:
                    typeStr = BgScheduleType.Daily.toString();
                    break;
            }

            MTBloodGlucoseSchedule glucoseSchedule = new MTBloodGlucoseSchedule(mDate);
            glucoseSchedule.setGlucoseScheduleInterval(typeStr);
            glucoseSchedule.setGlucoseFreqValue(times);
            glucoseSchedule.setDateTime(mDate);
            glucoseSchedule.saveInBackground();

            // Marks the prompt as answered for the event sent in onStop.
            answered_mixpanel = true;
        }

    }
}
