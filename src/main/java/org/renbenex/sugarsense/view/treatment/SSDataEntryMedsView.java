/*
 * A data entry row for one medication record: a type label picked from a dialog and a time label,
 * backed by one stored health record. populateData fills the row from an existing record, and
 * setUpTypeListener wires the type label to a picker. Each pick updates mType, marks the row
 * changed and calls saveData. For None, saveData deletes the record; otherwise it replaces the
 * record with a new one carrying the field id, date and time. The stored id Other is shown as My
 * Med, and getFieldId maps it back.
 */
package org.renbenex.sugarsense.view.treatment;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.analytics.MTMixPanelManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.datadef.MTAlertDialogMultiListViewItem;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.model.analytics.mixpanel.treatment.TreatmentMedsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTMedicationListHelper;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.dataentry.MTDataEntryTypeSelectorView;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.util.SSMedicationListHelper;

@Instrumented
public class SSDataEntryMedsView extends MTDataEntryTypeSelectorView {

    /**
     * The base, untranslated name of the chosen medication, or None. It is empty until a record is
     * loaded or a pick is made, and saveData and getFieldId read it.
     */
    protected String mType = "";

    public SSDataEntryMedsView(Context context) {
        super(context);
    }

    @Override
    public void populateData(MTHealthData mhhd) {
        // A null record means an empty row.
        if (mhhd != null) {
            savedData = mhhd;
            String labelStr = mhhd.getFieldId();
            // mType keeps the stored id. Only the displayed label is mapped from Other to My Med
            // before translation.
            mType = labelStr;
            if (labelStr.equalsIgnoreCase("Other")) {
                labelStr = "My Med";
            }
            labelStr = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(labelStr).getInternationalizedString();
            mTypeLabel.setText(labelStr);

            long time = savedData.getTimeOfDay();
            mTimeLabel.setText(MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(time));

            mTypeHintTitle.setVisibility(VISIBLE);
            mTimeHintTitle.setVisibility(VISIBLE);
        } else {
            // Without a record, both hint titles are hidden and the labels are left as they were.
            mTypeHintTitle.setVisibility(INVISIBLE);
            mTimeHintTitle.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void updateCustomChangesValue() {

    }

    @Override
    protected String getTypeHint() {
        return MTValues.getString(R.string.Treatments_Meds);
    }

    @Override
    protected String getTimeHint() {
        return MTValues.getString(R.string.Reminder_Time);
    }

    @Override
    protected void getTypeListForTypeListener(MTDataEntrySubTypeListListener listener) {

    }

    @Override
    protected void getCurrentDefaultTypeName(final MTDataEntryDefaultSubTypeListener listener) {

    }

    @Override
    protected void setUpTypeListener() {
        // The branch is chosen once, when the listener is set up, not on each click. If there are
        // chosen medications they get a plain list; otherwise recent medications head a sectioned
        // list, and failing that, popular ones do.
        if (SSMedicationListHelper.getSelectedMeds().size() > 0) {
            final View.OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSelectedListForTypeListener(new MTDataEntrySubTypeListListener() {

                        @Override
                        public void onReceiveSubTypeList(final String title, MTAlertDialogListViewItem[] typeList, int preselectedIndex) {

                            AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialog(mActivity, title, typeList, preselectedIndex,
                                    new MTViewUtil.MTSingleSelectAlertDialogListener() {
                                        @Override
                                        public void onItemSelected(int index, MTInternationalizedString changesInter) {
                                            // The base string goes to mType for storage, and the
                                            // translated string only to the label.
                                            String changes = changesInter.getBaseString();
                                            mType = changes;
                                            mTypeLabel.setText(changesInter.getInternationalizedString());
                                            populateTime();
                                            populateType();
                                            // Must be set before saveData, which does nothing
                                            // unless it is true.
                                            dataChanged = true;
                                            saveData(null);
                                            // After the save, so None first deletes the record;
                                            // the generic label and hidden hint then stay.
                                            checkResetNeeded(changesInter.getInternationalizedString());
                                        }
                                    });
                            dialog.show();
                        }
                    });
                }
            };
            ViewInstrumentation.setOnClickListener(mTypeContainer, clickListener);
        } else if (MTMedicationListHelper.getRecentMedsName().size() > 0) {
            // Recent medications exist, so the sectioned list starts with them under the Recent
            // heading.
            final View.OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListForTypeListener(new MTDataEntrySubSelectorTypeListListener() {

                        @Override
                        public void onReceiveSubTypeList(String title, MTAlertDialogMultiListViewItem[] typeList,
                                                         int preselectedIndex) {
                            AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialogWithTitle(mActivity, title, typeList, preselectedIndex,
                                    new MTViewUtil.MTSingleSelectAlertDialogListener() {
                                        @Override
                                        public void onItemSelected(int index, MTInternationalizedString changesInter) {
                                            mType = changesInter.getBaseString();
                                            mTypeLabel.setText(changesInter.getInternationalizedString());
                                            populateTime();
                                            populateType();
                                            dataChanged = true;
                                            saveData(null);
                                            checkResetNeeded(changesInter.getInternationalizedString());
                                        }
                                    });
                            dialog.show();
                        }
                    }, MTValues.getString(R.string.Exercise_Recent));
                }
            };
            ViewInstrumentation.setOnClickListener(mTypeContainer, clickListener);
        } else {
            // Neither list has entries, so the Popular list heads the sectioned list instead.
            final View.OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListForTypeListener(new MTDataEntrySubSelectorTypeListListener() {

                        @Override
                        public void onReceiveSubTypeList(String title, MTAlertDialogMultiListViewItem[] typeList,
                                                         int preselectedIndex) {
                            AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialogWithTitle(mActivity, title, typeList, preselectedIndex,
                                    new MTViewUtil.MTSingleSelectAlertDialogListener() {
                                        @Override
                                        public void onItemSelected(int index, MTInternationalizedString changesInter) {
                                            mType = changesInter.getBaseString();
                                            mTypeLabel.setText(changesInter.getInternationalizedString());
                                            populateTime();
                                            populateType();
                                            dataChanged = true;
                                            saveData(null);
                                            checkResetNeeded(changesInter.getInternationalizedString());
                                        }
                                    });
                            dialog.show();
                        }
                    }, MTValues.getString(R.string.Treatments_Popular));
                }
            };
            ViewInstrumentation.setOnClickListener(mTypeContainer, clickListener);
        }
    }

    ;

    /**
     * Compares against the translated None text, case-insensitively, because it receives the label
     * string rather than the base name. On a match, the time label is disabled, made unclickable
     * and cleared, and the type label goes back to the generic medication title.
     */
    private void checkResetNeeded(String changes) {
        if (changes.equalsIgnoreCase(MTValues.getString(R.string.General_None))) {
            ViewInstrumentation.setOnClickListener(mTimeLabel, null);
            mTimeLabel.setFocusable(false);
            mTimeLabel.setEnabled(false);
            mTimeLabel.setText("");

            mTypeHintTitle.setVisibility(INVISIBLE);
            mTypeLabel.setText(MTValues.getString(R.string.Treatments_Meds));
        }
    }

    ;

    @Override
    protected void populateType() {
        // This only ever shows the hint. Hiding it is left to populateData and checkResetNeeded.
        if (!TextUtils.isEmpty(mType)) {
            mTypeHintTitle.setVisibility(VISIBLE);
        }
    }

    ;

    protected void getSelectedListForTypeListener(MTDataEntrySubTypeListListener listener) {
        String medype = getTypeHint();
        String currentTypeValue = mType;

        // Works on a copy so that inserting None does not change the helper's list. The cast
        // requires the helper to return an ArrayList.
        List<String> allSelectedMeds = (ArrayList<String>) ((ArrayList<String>) SSMedicationListHelper.getSelectedMeds()).clone();
        allSelectedMeds.add(0, "None");
        // Looked up after None is inserted so that the index matches the dialog rows. For example,
        // selected [A, B] with mType B gives [None, A, B] and index 2, while an empty or unknown
        // mType selects None at 0.
        int preSelectedIndex = getPreselectedIndex(currentTypeValue, allSelectedMeds);
        MTAlertDialogListViewItem[] items = new MTAlertDialogListViewItem[allSelectedMeds.size()];
        for (int i = 0; i < allSelectedMeds.size(); i++) {
            items[i] = new MTAlertDialogListViewItem(allSelectedMeds.get(i), true);
        }
        // The dialog title is the generic medication hint from getTypeHint.
        listener.onReceiveSubTypeList(medype, items, preSelectedIndex);
    }

    protected void getListForTypeListener(MTDataEntrySubSelectorTypeListListener listener, String sectionName) {
        String medype = getTypeHint();
        String currentTypeValue = mType;
        List<String> convenientMeds;
        if (sectionName.equalsIgnoreCase(MTValues.getString(R.string.Exercise_Recent))) {
            convenientMeds = (ArrayList<String>) ((ArrayList<String>) MTMedicationListHelper.getRecentMedsName()).clone();
        } else {
            convenientMeds = (ArrayList<String>) ((ArrayList<String>) MTMedicationListHelper.getPopularMed()).clone();
        }
        // Builds [None, heading, convenient meds, All, all meds]. For example, recent [X] and all
        // [X, Y] give [None, Recent, X, All, X, Y]. A name in both parts appears twice, and
        // preselection picks the first.
        convenientMeds.add(0, sectionName);
        convenientMeds.add(0, "None");
        convenientMeds.add("All");
        convenientMeds.addAll(MTMedicationListHelper.getAllMedsName());
        int preSelectedIndex = getPreselectedIndex(currentTypeValue, convenientMeds);
        MTAlertDialogMultiListViewItem[] items = new MTAlertDialogMultiListViewItem[convenientMeds.size()];
        for (int i = 0; i < convenientMeds.size(); i++) {
            // The heading and All rows are created with false and every other row with true. The
            // match ignores case, so a medication whose name equals either text also gets false.
            if (!convenientMeds.get(i).equalsIgnoreCase(sectionName) && !convenientMeds.get(i).equalsIgnoreCase("All")) {
                items[i] = new MTAlertDialogMultiListViewItem(convenientMeds.get(i), true);
            } else {
                items[i] = new MTAlertDialogMultiListViewItem(convenientMeds.get(i), false);
            }
        }
        listener.onReceiveSubTypeList(medype, items, preSelectedIndex);
    }

    @Override
    public String getFieldId() {
        // Reverses the display mapping in populateData, ignoring case, so a My Med choice is
        // stored as Other.
        String fieldName = mType;
        if (fieldName.equalsIgnoreCase("My Med")) {
            fieldName = "Other";
        }
        return fieldName;
    }

    @Override
    public synchronized void saveData(Object changedValue) {
        // Nothing is written unless the input is valid and a pick has marked the row changed. The
        // method is synchronized, so two saves on this view cannot interleave.
        if (hasAllValidInput() && dataChanged) {
            // Compares the base name, so the None row that heads every list deletes the record.
            // The listener then receives true, and it receives false after a normal save.
            if (mType.equalsIgnoreCase("none")) {
                deleteRecord();
                if (recordChangeListener != null) {
                    recordChangeListener.onDataChanged(true);
                }
            } else {
                // Edits are never made in place. The old record is flagged deleted and removed in
                // the background, then a fresh record from getNewHealthData replaces it in
                // savedData.
                if (savedData != null) {
                    savedData.setDeleted(true);
                    savedData.deleteInBackground();
                }

                savedData = getNewHealthData();
                String currentFieldId = getFieldId();
                // The field id written here has already been mapped from My Med to Other.
                savedData.setFieldId(currentFieldId);

                savedData.setValue(true);
                updateCustomChangesValue();

                savedData.setDate(mDate);
                long currentTimeStampInSecond = getUpdatedTimeValue();
                savedData.setTimeOfDay(currentTimeStampInSecond);

                savedData.setDeleted(false);

                // The analytics property adds medication and insulin totals, both overall and for
                // the current month. The counts are taken before the new record's background save
                // is issued.
                TreatmentMedsEvent treatmentMedsEvent = new TreatmentMedsEvent("DataEntryView", currentFieldId);
                int totalMedsData = treatmentMedsEvent.getTotalData();
                int totalMedsThisMonthData = treatmentMedsEvent.getTotalThisMonthData();
                int totalInsulinData = DBQuery.getCount("Insulin");
                int totalInsulinThisMonthData = DBQuery.getCountThisMonth("Insulin");
                MTMixPanelManager.getInstance().trackUpdatedTreatmentProfileProperty(totalInsulinData + totalMedsData,
                        totalInsulinThisMonthData + totalMedsThisMonthData);
                savedData.saveInBackground();

                if (recordChangeListener != null) {
                    recordChangeListener.onDataChanged(false);
                }

                // Cleared so that a later save without a new pick does nothing.
                dataChanged = false;
                List<Object> eventData = new ArrayList<Object>();
                eventData.add(treatmentMedsEvent);
                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.DATA_ENTRY_MEDS,
                        eventData);
            }
        }
    }

    @Override
    public void saveDataWhenCallback() {
        // saveData never reads its argument, so this call behaves like saveData(null).
        Object mObject = new Object();
        saveData(mObject);
    }

    @Override
    public void onClick(View arg0) {

    }

    private int getPreselectedIndex(String mCurrentLabel, List<String> arrayList) {
        // An exact, case-sensitive match that returns the first hit. A null label or no match
        // gives 0, the None row.
        if (mCurrentLabel != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).equals(mCurrentLabel)) {
                    return i;
                }
            }
            return 0;
        }
        return 0;
    }

}
