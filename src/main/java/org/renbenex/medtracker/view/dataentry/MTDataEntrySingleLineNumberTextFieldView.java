/*
 * Shows one numeric entry field with its unit label and keeps the typed number as a float, writing
 * it to a health record when the view is detached or a callback asks for a save. populateData
 * loads an existing record into both recordedValue and valueInFloat, and the text watcher updates
 * valueInFloat on each edit. saveData compares the two and saves a nonzero value that differs from
 * the recorded one, while a value of zero deletes the record. The hint text is chosen from the
 * data definition's id through a static map.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.HashMap;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTFloatLabelLayout;

@Instrumented
public class MTDataEntrySingleLineNumberTextFieldView extends MTDataEntryView {
    private EditText mInputLine;
    private TextView mUnit;
    private float valueInFloat = 0;
    private float recordedValue = 0;

    private MTFloatLabelLayout mFloatLabelLayout;

    /**
     * Maps data definition ids to hint string resources; any id not listed falls back to
     * Calendar_Reading in refreshUI.
     */
    private static HashMap<String, Integer> hintMap;

    static {
        hintMap = new HashMap<String, Integer>();
        hintMap.put("Weight", R.string.Calendar_Amount);
        hintMap.put("A1c", R.string.Calendar_Reading);
        hintMap.put("Carbs", R.string.Calendar_Amount);
    }


    public MTDataEntrySingleLineNumberTextFieldView(Context context) {
        super(context);
    }

    @Override
    public void setUpUIResources() {
        mUnit = (TextView) findViewById(R.id.input_line_unit);
        mInputLine = (EditText) findViewById(R.id.data_entry_singleline_input_line);
        mFloatLabelLayout = (MTFloatLabelLayout) findViewById(R.id.floatLabelLayoutContainer);
    }

    @Override
    public void refreshUI() {
        // mDataDef must be set before refreshUI runs, because its id selects the hint.
        Integer hint = hintMap.get(mDataDef.getId());
        if (hint == null) {
            hint = R.string.Calendar_Reading;
        }
        mInputLine.setOnClickListener(null);
        // If the text watcher is already attached, clearing the text sets valueInFloat to 0,
        // because an empty string fails to parse.
        mInputLine.setText("");
        mInputLine.setHint(hint);
        mFloatLabelLayout.setHint(MTValues.getString(hint));
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.data_entry_single_line_text_field;
    }

    @Override
    public void onClick(View v) {
        mInputLine.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputLine, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void populateData(MTHealthData data) {
        // A null record, or one whose string value is empty, leaves the field text unchanged and
        // shows the unit for a value of 0.
        if (data != null && !TextUtils.isEmpty(data.getValueAsStringValue())) {
            MTViewUtil.MTValueUnitView unitView = MTViewUtil.getViewForValue(data.getValueAsFloat(), mDataDef);
            // Both fields start at the stored value, so saveData sees no change until the user
            // edits the number.
            recordedValue = data.getValueAsFloat();
            valueInFloat = data.getValueAsFloat();
            mInputLine.setText(unitView.mValue);
            mUnit.setText(unitView.mUnit);
        } else {
            MTViewUtil.MTValueUnitView unitView = MTViewUtil.getViewForValue(0, mDataDef);
            mUnit.setText(unitView.mUnit);
        }

    }

    @Override
    public void setUpListener() {
        if (mInputLine.getText() != null) {
            // Places the cursor at the end of any existing text.
            mInputLine.setSelection(mInputLine.getText().length(), mInputLine.getText().length());
        }
        mInputLine.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done hides the cursor, and returning false lets the default editor
                // action still run.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    mInputLine.setCursorVisible(false);
                return false;
            }
        });
        mInputLine.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mInputLine.setCursorVisible(true);
                // Returning false keeps normal touch handling, so the field still takes focus and
                // places the cursor.
                return false;
            }
        });

        mInputLine.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String valueStr = s.toString();
                    try {
                        // Any text that is not a float, such as empty text or a lone "-", yields
                        // 0, which saveData treats as a deletion.
                        valueInFloat = Float.parseFloat(valueStr);
                    } catch (NumberFormatException e) {
                        valueInFloat = 0;
                    }
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the screen saves whatever number the field last held.
        saveData(valueInFloat);
    }

    @Override
    public void saveDataWhenCallback() {
        saveData(valueInFloat);
    }

    @Override
    public void saveData(Object changedValue) {
        // Zero, whether typed or produced by text that does not parse, deletes the record instead
        // of storing 0.
        if (valueInFloat == 0) {
            deleteRecord();
            return;
        }

        // Example: a record loaded as 70 and edited to 72 differs, so the save proceeds, while an
        // untouched 70 skips all work.
        if (recordedValue != valueInFloat) {
            if (savedData == null) {
                savedData = new MTHealthData();
                savedData.setDate(mDate);
                savedData.setTimeOfDay(MTDateUtil.getTimeOfDay() / 1000);
                savedData.setFieldId(mDataDef.getId());
                savedData.setDeleted(false);
            }
            Object value = changedValue;
            float resultValue = 0f;
            try {
                // The number is converted to the field's standard unit before storage; if
                // changedValue does not parse, the raw object is kept and resultValue stays 0.
                resultValue = MTViewUtil.convertValueToStandard(Float.valueOf(changedValue.toString()), savedData.getFieldId());
                value = resultValue;
            } catch (NumberFormatException e) {
                // not a number: the raw value is stored as is
            }
            // The comparison uses Object.equals, so a Float matches only a stored Float of the
            // same value; a match returns without saving or updating recordedValue.
            if (value.equals(savedData.getValue())) {
                MTDebug.log("The value is the same!!!!!!!!!! " + value);
                return;
            }
            savedData.setDeleted(false);
            savedData.setValue(value);
            savedData.saveInBackground();
            recordedValue = resultValue;
        }
    }


    /**
     * Marks an existing record deleted with a null value, saves it, and drops the reference, so a
     * later nonzero value builds a new record; with no record it does nothing.
     */
    private void deleteRecord() {
        if (savedData != null) {
            savedData.setValue(null);
            savedData.setDeleted(true);
            savedData.saveInBackground();
            savedData = null;
        }
    }
}
