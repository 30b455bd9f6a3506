/*
 * Data entry row for insulin built on MTDataEntryReadingNumberTypeView. It supplies the hints, the
 * field and unit ids and the insulin type list, fills its widgets from a stored record in
 * populateData, and writes edits back into savedData in updateCustomChangesValue. Amounts are
 * shown in the display unit and converted back to the standard unit when they are stored.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.json.JSONException;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.dataentry.model.MTInsulinData;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

/**
 * One insulin dose of the day: units, insulin type (from INSULIN_TYPES, "Rapid-acting" first) and
 * time. The type label holds the type key as it is stored.
 */
@Instrumented
public class MTDataEntryInsulinView extends MTDataEntryReadingNumberTypeView {

    public MTDataEntryInsulinView(Context context) {
        super(context);
    }

    @Override
    public String getTypeHint() {
        return MTValues.getString(R.string.Calendar_Insulin_Type);
    }

    @Override
    public String getReadingHint() {
        return MTValues.getString(R.string.Calendar_Amount);
    }

    @Override
    public String getTimeHint() {
        return MTValues.getString(R.string.Reminder_Time);
    }

    @Override
    protected String getIdForViewUnit() {
        return "Insulin";
    }

    @Override
    protected String getFieldId() {
        return "Insulin";
    }

    @Override
    protected MTHealthData getNewHealthData() {
        return new MTInsulinData(mDate);
    }

    /**
     * With no record, the type defaults to the first entry of INSULIN_TYPES.
     */
    @Override
    protected void getCurrentDefaultTypeName(MTDataEntryDefaultSubTypeListener listener) {
        listener.onReceiveSubType(MTC.dataDef.insulin_values.INSULIN_TYPES[0]);
    }

    @Override
    protected void getTypeListForTypeListener(MTDataEntrySubTypeListListener listener) {
        String[] insulinTypes = MTC.dataDef.insulin_values.INSULIN_TYPES;
        MTAlertDialogListViewItem[] items = new MTAlertDialogListViewItem[insulinTypes.length];
        // If the current type matches no entry, the first entry stays preselected; if several
        // entries match, the last one wins.
        int preSelectedIndex = 0;
        for (int i = 0; i < insulinTypes.length; i++) {
            items[i] = new MTAlertDialogListViewItem(insulinTypes[i], true);
            if (insulinTypes[i].equals(getTypeValue())) {
                preSelectedIndex = i;
            }
        }
        listener.onReceiveSubTypeList(getTypeHint(), items, preSelectedIndex);
    }

    @Override
    protected void updateCustomChangesValue() {
        // savedData must already be an MTInsulinData, set by populateData or by a new record from
        // getNewHealthData, or the cast fails.
        MTInsulinData insulinData = (MTInsulinData) savedData;
        // The typed amount is converted from the display unit to the standard unit of the
        // "Insulin" field before it is stored.
        insulinData.setInsulinValue(MTViewUtil.convertValueToStandard(getReadingValue(), "Insulin"));
        insulinData.setInsulinType(getTypeValue());
    }

    @Override
    public void populateData(MTHealthData data) {
        // With no record, the type and time hint titles are hidden and the widgets keep whatever
        // they already showed.
        if (data == null) {
            mTypeHintTitle.setVisibility(View.INVISIBLE);
            mTimeHintTitle.setVisibility(View.INVISIBLE);
            return;
        }
        try {
            // Wrapping the record as insulin data can throw JSONException, and savedData is
            // replaced only after that succeeds.
            MTInsulinData insulinData = new MTInsulinData(data);
            savedData = insulinData;

            String value = MTViewUtil.getViewForValue(insulinData.getInsulinValue(), "Insulin").mValue;
            mReading.setText(value);
            // saveData compares the typed reading with this, so showing the record saves nothing.
            alreadyRecordValue = getReadingValue();
            mTypeLabel.setText(insulinData.getInsulinType());
            // Time of day is stored in seconds and shown as hours and minutes.
            mTimeLabel.setText(MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(insulinData.getTimeOfDay()));
            mTypeHintTitle.setVisibility(View.VISIBLE);
            mTimeHintTitle.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            // If reading the record fails, the error is reported and the remaining steps are
            // skipped, so the view may be only partly filled.
            MTDebug.notifyHandledException("InsulinView", e);
        }
    }
}
