/*
 * Offers a free-text note and stores its text as a health record's value, saving when the field
 * loses focus or a callback asks for it. Text that is empty or only whitespace deletes the record
 * instead. Saves are synchronized on the view.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTKeyboardUtil;

@Instrumented
public class MTDataEntryTextFieldView extends MTDataEntryView {

    private EditText note;

    public MTDataEntryTextFieldView(Context context) {
        super(context);

        // note is read right after super(context), so it must already be assigned through
        // setUpUIResources by then.
        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                note.requestFocus();
                MTKeyboardUtil.toggleKeyboardForAndroidNougat();
            }
        });
    }

    @Override
    public void setUpUIResources() {
        note = (EditText) findViewById(R.id.input_note);
    }

    @Override
    public void refreshUI() {
        note.setText("");
    }

    @Override
    public void populateData(MTHealthData data) {
        if (data != null) {
            note.setText(data.getValueAsStringValue());
        }
    }

    @Override
    public void saveDataWhenCallback() {
        saveData(note.getText().toString());
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.input_textfield_item;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setUpListener() {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The focus listener is skipped in the layout editor's preview mode.
        if (!isInEditMode()) {
            registerFocusListenr();
        }
    }

    protected void registerFocusListenr() {
        note.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus saves the current text.
                if (!hasFocus) {
                    saveData(note.getText().toString());
                }
            }
        });
    }

    @Override
    public synchronized void saveData(Object changedValue) {
        String noteText = changedValue.toString();
        // Whitespace-only text counts as empty: any existing record is deleted in the background
        // and dropped, and with no record nothing happens.
        if (noteText.trim().length() == 0) {
            if (savedData != null) {
                savedData.setDeleted(true);
                savedData.deleteInBackground();
                savedData = null;
            }
        } else {
            if (savedData == null) {
                savedData = new MTHealthData();
                savedData.setFieldId(mDataDef.getId());
                savedData.setDeleted(false);
            }
            // The text is stored untrimmed, and each save restamps the record with the view's date
            // and the current time of day.
            savedData.setValue(noteText);
            savedData.setDate(mDate);
            savedData.setTimeOfDay(MTDateUtil.getTimeOfDay() / 1000);
            savedData.setDeleted(false);
            savedData.saveInBackground();
        }
    }
}
