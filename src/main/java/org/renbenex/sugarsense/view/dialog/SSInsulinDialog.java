/*
 * Shows a Material dialog where the user enters an insulin amount in units and picks an insulin
 * type, then creates, updates or deletes an MTInsulinData record in the background. Its state
 * lives in static fields that showInputDialog, init, the button callbacks and getInsulinData all
 * share, so only one dialog's state is held at a time. showInputDialog stores the date and any
 * existing record, and init reads them to set up the views and type. The Save button parses the
 * field and saves, deletes or does nothing, then reports to the listener.
 */
package org.renbenex.sugarsense.view.dialog;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Date;

import org.renbenex.medtracker.dataentry.model.MTInsulinData;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.view.insulin.SSInsulinTypePickerView;

public class SSInsulinDialog {
    public interface SSInsulinDialogListener {
        /**
         * Receives the record that was saved, a record that was just deleted, or null when a zero
         * value was entered for a new entry.
         */
        void dialogDidFinish(MTInsulinData insulin_data);

        void dialogDidCancel();
    }

    /**
     * These static fields are shared by every call, so opening a second dialog overwrites the
     * first one's date, record, value and type.
     */
    protected static Date mDate;
    protected static MTInsulinData mInsulinData;
    protected static float mValue;
    protected static String mType;

    public static void showInputDialog(Context context, Date date ,SSInsulinDialogListener listener) {
        mDate = date;
        // The date-only form stores the date and passes no record, so Save creates a new record
        // for that date.
        showInputDialog(context, (MTInsulinData) null, listener);
    }

    public static void showInputDialog(Context context, MTInsulinData insulinData ,SSInsulinDialogListener listener) {
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("Insulin".toUpperCase())
                .customView(R.layout.dialog_insulin_input, false)
                .positiveText(MTValues.getString(R.string.General_Save))
                .negativeText(MTValues.getString(R.string.General_Cancel))
                .positiveColor(context.getResources().getColor(R.color.black))
                .negativeColor(context.getResources().getColor(R.color.black))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // With a null listener, Save does nothing at all, not even saving.
                        if (listener != null) {
                            // An empty or non-numeric field is treated as a cancel.
                            float value;
                            try {
                                // init clears the field, so when editing an existing record the
                                // user must type the value again, and the copied value is replaced
                                // here.
                                value = Float.parseFloat(valueEditText.getText().toString());
                            } catch (NumberFormatException e) {
                                mInsulinData = null;
                                listener.dialogDidCancel();
                                return;
                            }
                            mValue = value;
                            // A zero value deletes an existing record. A zero value for a new
                            // entry saves nothing and finishes with null.
                            if (mValue == 0 && mInsulinData != null) {
                                mInsulinData.deleteInBackground();
                            } else if (mValue != 0) {
                                // getInsulinData creates a record with mDate if none exists, and
                                // the value and type are set again so that edits to an existing
                                // record are applied.
                                MTInsulinData mData = getInsulinData();
                                mData.setInsulinValue(mValue);
                                mData.setInsulinType(mType);
                    			 mData.saveInBackground();
                            }

                            listener.dialogDidFinish(mInsulinData);
                            // Clearing the record after reporting keeps the next dialog from
                            // reusing it.
                            mInsulinData = null;
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        if (listener != null) {
                            listener.dialogDidCancel();
                        }
                    }
                })
                .build();

        // The record is stored after build but before init, because init reads it, and an existing
        // record's own date replaces any earlier one.
        mInsulinData = insulinData;
        if (insulinData != null) {
            mDate = insulinData.getDate();
        }
        init(dialog);

        dialog.show();
    }

    protected static EditText valueEditText;
    protected static TextView unitsTextView;
    protected static SSInsulinTypePickerView mPicker;

    protected static void init(final MaterialDialog dialog) {
        // Copies an existing record's value and type. A new entry starts with no type until the
        // picker supplies one.
        if (mInsulinData != null) {
            mValue = mInsulinData.getInsulinValue();
            mType = mInsulinData.getInsulinType();
        } else {
            mType = null;
        }

        valueEditText = (EditText) dialog.getCustomView().findViewById(R.id.et_value);
        unitsTextView = (TextView) dialog.getCustomView().findViewById(R.id.tv_units);
        // The keyboard allows digits and a decimal point, so parsing fails mainly on an empty
        // field.
        valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        unitsTextView.setText("Units");

        valueEditText.setText("");

        /** Picker */
        mPicker = (SSInsulinTypePickerView) dialog.getCustomView().findViewById(R.id.ss_insulin_type_picker);
        // Keeps mType in step with the picker as the user changes it.
        mPicker.setListener(new SSInsulinTypePickerView.SSInsulinTypePickerListener() {
            @Override
            public void didSelectInsulinType(String insulin_type) {
                mType = insulin_type;
            }
        });

        // An existing type selects the matching picker entry. Otherwise the picker's current type
        // becomes the default, so a type is set before any change.
        if (mType != null) {
            mPicker.setInsulinType(mType);
        } else {
            mType = mPicker.getInsulinType();
        }
    }
    
    /**
     * Creates the record lazily from mDate, value and type. An existing record is returned
     * unchanged.
     */
    protected static MTInsulinData getInsulinData() {
		if (mInsulinData == null) {
			mInsulinData = new MTInsulinData(mDate);
			mInsulinData.setInsulinValue(mValue);
			mInsulinData.setInsulinType(mType);
		}
		
		return mInsulinData;
	}
}
