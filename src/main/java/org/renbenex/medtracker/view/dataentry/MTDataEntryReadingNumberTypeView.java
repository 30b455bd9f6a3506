/*
 * Abstract data-entry row for a numeric reading paired with a subtype label and a time-of-day
 * label, stored as one MTHealthData record. setUpUIResources binds the views, and setUpListener
 * then wires the reading box. Type and time taps are wired only once the reading box has text.
 * Typing a reading fills in a default type from the subclass and the current time, while clearing
 * it wipes both labels and deletes the stored record. Choosing a type from the dialog or a time
 * from the picker sets dataChanged and calls saveData. saveData writes the record only when all
 * three fields are filled. Subclasses supply the hints, the default type, the type list and any
 * extra field values through updateCustomChangesValue.
 */
package org.renbenex.medtracker.view.dataentry;

import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Calendar;
import java.util.Date;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTFloatLabelLayout;

@Instrumented
public abstract class MTDataEntryReadingNumberTypeView extends MTDataEntryView {

    protected EditText  mReading;
    protected TextView  mReadingUnit;
    protected TextView  mTypeLabel;
    protected TextView  mTimeLabel;
    protected LinearLayout mReadingContainer;
    protected MTFloatLabelLayout mdReadingLayout;
    protected TextView mTypeHintTitle;
    protected TextView mTimeHintTitle;
    protected RelativeLayout mTypeContainer;
    /**
     * Set by type and time edits so saveData writes even when the reading value itself has not
     * moved.
     */
    protected boolean dataChanged = false;
    /**
     * Compared with the parsed reading in saveData; 0 means no value recorded, and
     * resetDataAndFields sets it back to 0.
     */
    protected float alreadyRecordValue = 0f;
    protected ImageView timeCaret;
    protected ImageView typeCaret;
    protected View mReadingUnitLineBreaker;

    public MTDataEntryReadingNumberTypeView(Context context) {
        super(context);
    }

    @Override
    public void setUpUIResources() {
        mReading = (EditText) findViewById(R.id.data_entry_reading);
        mTypeLabel = (TextView) findViewById(R.id.data_entry_type_label);
        mTimeLabel = (TextView) findViewById(R.id.data_entry_time_label);
        mReadingUnit = (TextView) findViewById(R.id.data_entry_reading_unit);
        mReadingContainer = (LinearLayout) findViewById(R.id.data_entry_reading_container);
        mdReadingLayout = (MTFloatLabelLayout) findViewById(R.id.floatLabelLayoutContainer);
        mTypeHintTitle = (TextView) findViewById(R.id.data_entry_type_header);
        mTimeHintTitle = (TextView) findViewById(R.id.data_entry_time_header);
        mTypeContainer= (RelativeLayout) findViewById(R.id.data_entry_type_container);
        timeCaret = (ImageView) findViewById(R.id.iv_right_triangle_type_time);
        typeCaret = (ImageView) findViewById(R.id.iv_right_triangle_type);
        mReadingUnitLineBreaker = findViewById(R.id.data_entry_reading_unit_line_breaker);
    }
    
    @Override 
    public void setUpListener() {
        setUpReadingListener();
        setUpTypeListener();
        setUpTimeListener();
    }

    @Override
	public void refreshUI() {
        String readingHint = getReadingHint();
        // The same hint goes to the float-label layout below, so the label that floats above the
        // box matches the placeholder.
        mReading.setHint(readingHint);

        // Readings imported from a device are shown read-only
        if (savedData != null && savedData.isDeviceData()) {
            mReading.setFocusable(false);
            mReading.setEnabled(false);
            mReading.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mTypeLabel.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mReadingUnit.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mTimeLabel.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            timeCaret.setVisibility(View.GONE);
            typeCaret.setVisibility(View.GONE);
         }
        
        mdReadingLayout.setHint(readingHint);
        
        String typeHint = getTypeHint();
        mTypeLabel.setHint(typeHint);
        mTypeHintTitle.setText(typeHint);
        
        String timeHint = getTimeHint();
        mTimeLabel.setHint(timeHint);
        mTimeHintTitle.setText(timeHint);
        
        // A zero value is passed only to get the unit string for this field's id; the formatted
        // value is not used.
        MTViewUtil.MTValueUnitView unitView = MTViewUtil.getViewForValue(0f, getIdForViewUnit());
        String unit = unitView.mUnit;
        mReadingUnit.setText(unit);
	}
    
    
    
    /**
     * Defaults to the data definition id; subclasses can override it to show a different unit.
     */
    protected String getIdForViewUnit(){
        return mDataDef.getId();
        
    }

    protected void setUpReadingListener() {
    	// Tapping anywhere in the reading row focuses the box and toggles the soft keyboard, so
    	// the whole row acts as the input target.
    	mReadingContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mReading.requestFocus();
                InputMethodManager imm = (InputMethodManager) MTApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } 
            }
        });

        // Puts the cursor after any existing text, so typing continues the stored reading instead
        // of inserting before it.
        if (mReading.getText() != null){
            int length = mReading.getText().length();
            mReading.setSelection(length,length);
        }

        mReading.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    mReading.setCursorVisible(false);
                }
                // Returning false leaves the keyboard's default Done handling in place; only the
                // cursor is hidden here.
                return false;
            }

        });

        mReading.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mReading.setCursorVisible(true);
                return false;
            }
        });

        mReading.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied box removes the record and clears type and time. Any non-empty text
                // fills in defaults only where those labels are still blank.
                if(TextUtils.isEmpty(s)) {
                    resetDataAndFields();
                } else {
                    populateType();
                    populateTime();
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The text argument is not read by saveData, which reads the views itself. It saves only
        // if reading, type and time are all filled when the view leaves the window.
        saveData(mReading.getText().toString());
    }

    
    /**
     * Asks the subclass for a default type only when the label is blank, so a type the user picked
     * is not overwritten by later keystrokes.
     */
    protected void populateType() {
        if (TextUtils.isEmpty(mTypeLabel.getText().toString())) {
            getCurrentDefaultTypeName(new MTDataEntryDefaultSubTypeListener() {

                @Override
                public void onReceiveSubType(String type) {
                    mTypeLabel.setText(type);
                    mTypeHintTitle.setVisibility(View.VISIBLE);
                }
            });
        }
        // Runs on every edit because the type tap handler is only attached while the reading is
        // non-empty.
        setUpTypeListener();
    }
    
    protected void setUpTypeListener() {
        // With an empty reading no handler is attached, so the type row cannot be tapped before a
        // value exists.
        if(!TextUtils.isEmpty(mReading.getText().toString())) {
            mTypeContainer.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    getTypeListForTypeListener(new MTDataEntrySubTypeListListener() {

                        @Override
                        public void onReceiveSubTypeList(String title, MTAlertDialogListViewItem[] items, int preSelectedIndex) {
                            AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialog(mActivity, title, items, preSelectedIndex,
                                    new MTViewUtil.MTSingleSelectAlertDialogListener(){

                                        @Override
                                        public void onItemSelected(int position, MTInternationalizedString internationalizedChanges) {
                                            String changes = internationalizedChanges.getBaseString();
                                            mTypeLabel.setText(changes);
                                            dataChanged = true;
                                            // saveData is used for persistence here; the null
                                            // argument carries nothing, because the new type is
                                            // already in mTypeLabel.
                                            saveData(null);
                                        }
                            });
                            dialog.show();
                        }
                        
                    });
                }
            });
        }
    }
    
    protected void populateTime() {
        // Fills and wires the time only on the first non-empty edit; later edits keep whatever
        // time is showing.
        if(TextUtils.isEmpty(mTimeLabel.getText().toString())) {
            String time = getCurrentDefaultTime();
            mTimeLabel.setText(time);
            mTimeHintTitle.setVisibility(View.VISIBLE);
            setUpTimeListener();
        }
    }
    
    protected String getCurrentDefaultTime() {
        long time = new Date().getTime();
        return MTDateUtil.convertHourAndMinuteToString(time);
    }

    protected void setUpTimeListener() {
        if(!TextUtils.isEmpty(mReading.getText())) {
            // Starts from the current time of day divided by 1000, the unit the converter below
            // takes. A saved record's own time replaces it, so the picker opens at the stored
            // time.
            long time = MTDateUtil.getTimeOfDay() / 1000;
            if (savedData != null){
                time = savedData.getTimeOfDay();
            }
            long timeOfDate = MTDateUtil.convertHourAndMinuteByTimeOfDayInSecond(time);
            dateForTimePicker = new Date(timeOfDate);
            mTimeLabel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    MTViewUtil.showTimePicker(mActivity, dateForTimePicker, new MTViewUtil.MTDataEntryTimePickerChangeListener() {

                        @Override
                        public void onTimeChanged(long settingTime) {
                            // Combines the picked time with today's date and keeps it in
                            // dateForTimePicker, so reopening the picker shows the last choice.
                            Calendar cal = MTDateUtil.getDateFromTimeofDay(settingTime, new Date());
                            dateForTimePicker = cal.getTime();
                            String timeInText = MTDateUtil.convertDateToHourAndMinuteString(cal.getTime());
                            mTimeLabel.setText(timeInText);
                            dataChanged = true;
                            saveData(null);
                        }
                    });
                }
            });
        }
    }

    protected void resetDataAndFields() {
        alreadyRecordValue = 0f;
        // Detaching both tap handlers keeps type and time from being edited while there is no
        // reading.
        mTimeLabel.setOnClickListener(null);
        mTypeContainer.setOnClickListener(null);
        mTypeHintTitle.setVisibility(View.INVISIBLE);
        mTimeHintTitle.setVisibility(View.INVISIBLE);
        mTypeLabel.setText("");
        mTimeLabel.setText("");

        deleteRecord();

        // true is passed on every path that removes the record, and false after a save.
        if(recordChangeListener != null) {
            recordChangeListener.onDataChanged(true);
        }
    }

    protected void deleteRecord() {
        if(savedData != null) {
            savedData.deleteInBackground();
            // Nulling the reference makes the next save create a fresh record instead of reusing
            // the deleted one.
            savedData = null;
        }
    }

    /**
     * All three fields are needed; a reading without a type or time is not saved.
     */
    protected boolean hasAllValidInput() {
        return !TextUtils.isEmpty(mReading.getText())
                && !TextUtils.isEmpty(mTypeLabel.getText())
                && !TextUtils.isEmpty(mTimeLabel.getText());
    }

    @Override
    public synchronized void saveData(Object changedValue) {
        if (!hasAllValidInput()) {
            return;
        }
        float readingValue = getReadingValue();
        // With alreadyRecordValue at 0 and no type or time change, a reading of 0 does nothing. A
        // reading of 120 differs from 0 and goes on to save.
        if (!(alreadyRecordValue == readingValue) || dataChanged) {
            // A zero reading, including unparsable text that getReadingValue turns into 0, deletes
            // the record rather than storing 0.
            if(readingValue == 0f) {
                deleteRecord();
                if(recordChangeListener != null) {
                    recordChangeListener.onDataChanged(true);
                }
            } else {
                if(savedData == null) {
                    // The first save creates the record and tags it with the field id; later saves
                    // update the same object.
                    savedData = getNewHealthData();
                    savedData.setFieldId(getFieldId());
                }

                updateCustomChangesValue();
                // Date comes from the view's mDate and time of day from the time label, so
                // changing either field rewrites both on the record.
                savedData.setDate(mDate);
                savedData.setTimeOfDay(getUpdatedTimeValue());
                // Cleared explicitly so a record object that had been marked deleted is restored
                // when saved again.
                savedData.setDeleted(false);
                savedData.saveInBackground();

                if(recordChangeListener != null) {
                    recordChangeListener.onDataChanged(false);
                }
            }
        }
    }

    protected MTHealthData getNewHealthData() {
        return new MTHealthData();
    }

    protected String getFieldId() {
        return mDataDef.getId();
    }

    protected Object getChangedValueForHealthData() {
        return mReading.getText().toString();
    }

    /**
     * Text that is not a number, such as "." or "-", yields 0 and so takes the delete path in
     * saveData.
     */
    protected float getReadingValue() {
        String valueStr = mReading.getText().toString();
        float valueFloat = 0;
        try {
            valueFloat = Float.parseFloat(valueStr);
        }catch(NumberFormatException e) {

        }

        return valueFloat;
    }

    protected String getTypeValue() {
        return mTypeLabel.getText().toString();
    }

    protected long getUpdatedTimeValue() {
        // Parses the displayed hour-and-minute text against mDate, so the stored time follows
        // whatever the label shows.
        return MTDateUtil.convertHourAndMinuteStringToSecondLong(mTimeLabel.getText().toString(), mDate);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.data_entry_number_type_time;
    }

    @Override
    public void onClick(View v) {

    }

    public abstract String getTypeHint();
    public abstract String getReadingHint();
    public abstract String getTimeHint();

    protected abstract void getCurrentDefaultTypeName(MTDataEntryDefaultSubTypeListener listener);
    protected abstract void getTypeListForTypeListener(MTDataEntrySubTypeListListener listener);
    protected abstract void updateCustomChangesValue();
    
    public interface MTDataEntryDefaultSubTypeListener {
        void onReceiveSubType(String type);
    }

    public interface MTDataEntrySubTypeListListener {
        public void onReceiveSubTypeList(String title, MTAlertDialogListViewItem[] items, int preSelectedIndex) ;
    }
    
    @Override
    public void saveDataWhenCallback() {
        // saveData ignores its argument, so passing savedData just re-runs the normal save from
        // the current fields.
        saveData(savedData);
    }
    
    
}
