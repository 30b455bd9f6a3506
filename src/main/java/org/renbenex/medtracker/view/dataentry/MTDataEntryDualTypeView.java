/*
 * Drives a data-entry row with a numeric reading field, a selector choice, a sub-type label and a
 * time label, and turns the user's input into a stored health record. Picking a selector entry or
 * typing a reading fills in a default sub-type and the current time, and once either input is
 * present the sub-type and time become clickable. Each dialog choice calls saveData, which
 * creates, updates or deletes the record held in savedData and reports the change to
 * recordChangeListener. The dataChanged flag is set by every edit and cleared after a successful
 * save. Subclasses supply the hints, the option lists, the default sub-type and the rules for when
 * a reading is required and when a record is deleted.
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

import java.util.Calendar;
import java.util.Date;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTFloatLabelLayout;

/**
 * The view fields below carry no initializer, so values given to them while the superclass
 * constructor runs are kept, whereas fields with initializers are only set after super(context)
 * returns.
 */
public abstract class MTDataEntryDualTypeView extends MTDataEntryView {
    /**
     * Base (non-localized) name of the chosen sub-type; empty means none is chosen, which lets
     * populateType load a default.
     */
    protected String mType;
    /**
     * Set by every user edit; saveData writes only while it is true.
     */
    protected boolean dataChanged = false;
    /**
     * Rounded reading and selector text from the last successful save.
     */
    protected int alreadyRecordValue = 0;
    protected String alreadyRecordType = "";
    
    protected TextView mTypeHintTitle, mTimeHintTitle, mSelectorHintTitle;
    protected TextView mReadingUnit, mTypeLabel, mTimeLabel, mTypeSelectorLabel;
    protected EditText mReading;
    protected View mReadingUnitLineBreaker;
    protected LinearLayout mReadingContainer;
    protected RelativeLayout mTypeContainer, mTypeSelectorContainer;
    protected MTFloatLabelLayout mdReadingLayout;
    protected ImageView mTypeCaret, mTimeCaret, mSizeCaret;
    /**
     * Guards the reading's TextWatcher while resetDataAndFields clears the text, so that clearing
     * does not count as a user edit.
     */
    private boolean mResettingFields = false;

    public MTDataEntryDualTypeView(Context context) {
        super(context);
        init();
    }

    /**
     * Picks which inputs are shown: both reading and selector when the subclass needs both,
     * otherwise reading alone if carbs are numeric in preferences, else selector alone. It
     * dereferences the view fields, so they must already be bound when the constructor calls it.
     */
    protected void init() {
       if(needTypeAndReading()) {
           mReadingContainer.setVisibility(View.VISIBLE);
           mTypeSelectorContainer.setVisibility(View.VISIBLE);
           mReadingUnitLineBreaker.setVisibility(View.VISIBLE);
       } else {
           mReadingUnitLineBreaker.setVisibility(View.GONE);
           if(MTPreferenceUtil.getIsNumericCarb()){
               mReadingContainer.setVisibility(View.VISIBLE);
               mTypeSelectorContainer.setVisibility(View.GONE);
           } else {
               mReadingContainer.setVisibility(View.GONE);
               mTypeSelectorContainer.setVisibility(View.VISIBLE);
           }
       }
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
        mTypeContainer = (RelativeLayout) findViewById(R.id.data_entry_type_container);
        mReadingUnitLineBreaker = (View) findViewById(R.id.data_entry_reading_unit_line_breaker);
        mSelectorHintTitle = (TextView) findViewById(R.id.data_entry_type_selector_header);
        mTypeSelectorLabel = (TextView) findViewById(R.id.data_entry_type_selector_label);
        mTypeSelectorContainer = (RelativeLayout) findViewById(R.id.data_entry_type_selector_container);
        mTypeCaret = (ImageView) findViewById(R.id.iv_right_triangle_type);
        mTimeCaret = (ImageView) findViewById(R.id.iv_right_triangle_type_time);
        mSizeCaret = (ImageView) findViewById(R.id.iv_right_triangle_amount);
        
        
    }

    @Override
    public void setUpListener() {
        setUpReadingListener();
        setUpSelectorListener();
        setUpTypeListener();
        setUpTimeListener();
        setUpNoteListener();
    }

    @Override
    public void refreshUI() {
        if(savedData != null && savedData.isDeviceData()) {
            mReading.setEnabled(false);
            mReading.setFocusable(false);
            mReading.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mTypeSelectorLabel.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mTypeLabel.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mTimeLabel.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mReadingUnit.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mTypeCaret.setVisibility(View.GONE);
            mSizeCaret.setVisibility(View.GONE);
            mTimeCaret.setVisibility(View.GONE);
        }
        String hint = getReadingHint();
        mReading.setHint(hint);
        mdReadingLayout.setHint(hint);
        hint = getSelectorHint();
        mTypeSelectorLabel.setHint(hint);
        mSelectorHintTitle.setHint(hint);
        hint = getTypeHint();
        mTypeLabel.setHint(hint);
        // The type and time headers receive the hint as text, while the selector header receives
        // it as a hint.
        mTypeHintTitle.setText(hint);
        hint = getTimeHint();
        mTimeLabel.setHint(hint);
        mTimeHintTitle.setText(hint);
        
        // Only the unit string is taken from the value view; the 0 passed in is just a placeholder
        // value for the lookup.
        MTViewUtil.MTValueUnitView viewForUnit = MTViewUtil.getViewForValue(0, getIdForViewUnit());
        String unit = viewForUnit.mUnit; 
        mReadingUnit.setText(unit);
    }

    protected String getIdForViewUnit() {
        return mDataDef.getId();
    }

    /**
     * Opens a single-choice dialog built from the subclass's list, with its preselected index.
     */
    protected void setUpSelectorListener() {
        mTypeSelectorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTypeListForSelectorTypeListener(new MTDataEntrySelectorTypeListListener() {
                    @Override
                    public void onReceiveSelectorTypeList(String title, MTAlertDialogListViewItem[] items, int preSelectedIndex) {
                        AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialog(mActivity, title, items, preSelectedIndex,
                                new MTViewUtil.MTSingleSelectAlertDialogListener() {
                                    @Override
                                    public void onItemSelected(int position, MTInternationalizedString internationalizedChanges) {
                                        String changes = internationalizedChanges.getBaseString();
                                        
                                        // Matching is done on the localized text against the
                                        // localized "None", ignoring case. Choosing None clears
                                        // the whole entry and deletes the record, unless the
                                        // reading is the main field, in which case None is kept as
                                        // an ordinary choice.
                                        if (internationalizedChanges.getInternationalizedString().equalsIgnoreCase(MTValues.getString(R.string.General_None)) 
                                                && !isNumberMajorField()) {
                                            resetDataAndFields();
                                        } else {
                                            
                                            mTypeSelectorLabel.setText(internationalizedChanges.getInternationalizedString());
                                            dataChanged = true;
    
                                            // Set up the reading again now that the selector has
                                            // text, so a reading that was blocked becomes
                                            // focusable.
                                            setUpReadingListener();
                                            populateType();
                                            populateTime();
                                            populateNote();
    
                                            // Saving runs after the defaults are filled, because
                                            // hasAllValidInput needs a type and a time.
                                            saveData(changes);
    
                                        }
                                    }
                                });
                        dialog.show();
                    }
                });
            }
        });
    }

    protected void setUpNoteListener() {}

    protected void setUpReadingListener() {
        // When both inputs are needed, the reading stays non-focusable until a selector value is
        // chosen.
        if (needTypeAndReading() && 
                TextUtils.isEmpty(mTypeSelectorLabel.getText().toString())) {
            mReading.setFocusable(false);
        } else {
            mReading.setFocusableInTouchMode(true);
            mReading.setFocusable(true);
            mReading.setEnabled(true);
            // Tapping anywhere in the container focuses the field and forces the soft keyboard
            // open.
            mReadingContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mReading.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) 
                            MTApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }
            });

            // Put the cursor at the end of any existing text, e.g. text "120" gives selection (3,
            // 3).
            if (mReading.getText() != null) {
                int pos = mReading.getText().length();
                mReading.setSelection(pos, pos);
            }
            
            mReading.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Hides the cursor after Done; returning false leaves the IME's default
                    // handling in place.
                    if(actionId == EditorInfo.IME_ACTION_DONE){
                        mReading.setCursorVisible(false);
                    }
                    return false;
                }
            });
            
            mReading.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Show the cursor again on any touch; returning false lets the EditText handle
                    // the touch as usual.
                    mReading.setCursorVisible(true);
                    return false;
                }
            });
            
            mReading.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Skip the programmatic clear made by resetDataAndFields; without this, an
                    // empty reading in a number-major field would call the reset again from inside
                    // itself.
                    if (mResettingFields) {
                        return;
                    }
                    dataChanged = true;
                    // Clearing the reading of a number-major field wipes the entry and deletes the
                    // record; any other edit only fills in defaults. Typing does not save by
                    // itself; a later saveData call stores the value.
                    if (TextUtils.isEmpty(s) && isNumberMajorField()) {
                        resetDataAndFields();
                    } else {
                        populateType();
                        populateTime();
                    }
                }
            });
        }
    }

    /**
     * Loads a default only when no sub-type is set, so a user's choice is never overwritten. The
     * callback may arrive later, and attaches the type listener once mType is known.
     */
    protected void populateType() {
        if (TextUtils.isEmpty(mType)) {
            getCurrentDefaultTypeName(new MTDataEntryDefaultSubTypeListener() {
                @Override
                public void onReceiveSubType(String type) {
                    mType = type;
                    mTypeLabel.setText(MTDataDefInternationalizationManager.getInstance().
                            getInternationalizedStringForFieldName(mType).getInternationalizedString());
                    mTypeHintTitle.setVisibility(View.VISIBLE);
                    setUpTypeListener();
                }
            });
        }
    }

    protected void setUpTypeListener() {
        // Attaches the dialog only once a reading or selector value exists; otherwise tapping the
        // type row does nothing.
        if (!TextUtils.isEmpty(mReading.getText().toString()) ||
                !TextUtils.isEmpty(mTypeSelectorLabel.getText())) {
            mTypeContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getTypeListForTypeListener(new MTDataEntrySubTypeListListener() {
                        @Override
                        public void onReceiveSubTypeList(String title, MTAlertDialogListViewItem[] items, int preSelectedIndex) {
                            AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialog(mActivity, title, items, preSelectedIndex, 
                                    new MTViewUtil.MTSingleSelectAlertDialogListener() {
                                        @Override
                                        public void onItemSelected(int position, MTInternationalizedString changes) {
                                            // The base string is stored in mType, while the label
                                            // shows the localized form.
                                            mType = changes.getBaseString();
                                            mTypeLabel.setText(changes.getInternationalizedString());
                                            dataChanged = true;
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
        // Fills the current hour and minute only when the label is empty, so a time the user set
        // is kept.
        if (TextUtils.isEmpty(mTimeLabel.getText().toString())) {
            String time = getCurrentDefaultTime();
            mTimeLabel.setText(time);
            mTimeHintTitle.setVisibility(View.VISIBLE);
            setUpTimeListener();
    
        }
    }
    
    protected void populateNote() {
        setUpNoteListener();
    }
    
    /**
     * Current wall-clock time formatted as hour and minute.
     */
    protected String getCurrentDefaultTime() {
        long defaultTime = new Date().getTime();
        return MTDateUtil.convertHourAndMinuteToString(defaultTime);
    }
    
    protected void setUpTimeListener () {
        if(!TextUtils.isEmpty(mReading.getText().toString()) 
                || !TextUtils.isEmpty(mTypeSelectorLabel.getText())) {
            // Time of day is divided by 1000 to get seconds; an existing record's stored time of
            // day takes its place, so editing opens the picker at the saved time.
            long timeOfDay = MTDateUtil.getTimeOfDay() / 1000;
                    
            if(savedData != null) {
                timeOfDay = savedData.getTimeOfDay();
            }
            
            long timeForTimePicker = MTDateUtil.convertHourAndMinuteByTimeOfDayInSecond(timeOfDay);
                    
            dateForTimePicker = new Date(timeForTimePicker);
            mTimeLabel.setOnClickListener(
                    new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                MTViewUtil.showTimePicker(mActivity, dateForTimePicker, new MTViewUtil.MTDataEntryTimePickerChangeListener() {
        
                                    @Override
                                    public void onTimeChanged(long settingTime) {
                                        // The picked time of day is placed on today's date; the
                                        // picker's next opening then starts from it.
                                        Calendar cal = MTDateUtil.getDateFromTimeofDay(settingTime, new Date());
                                        dateForTimePicker = cal.getTime();
                                        String timeInText = MTDateUtil.convertDateToHourAndMinuteString(cal.getTime());
                                        mTimeLabel.setText(timeInText);
                                        dataChanged = true;
                                        
                                        saveData(null);
                                    }});
                            }
                        });
        }
    }

    /**
     * Clears every field and header, deletes the stored record and reports a deletion to the
     * listener.
     */
    protected void resetDataAndFields() {
        mType = "";
        alreadyRecordValue = 0;
        alreadyRecordType = "";
        mTypeLabel.setOnClickListener(null);
        mTimeLabel.setOnClickListener(null);
        mTypeSelectorLabel.setOnClickListener(null);
        mTypeHintTitle.setVisibility(View.INVISIBLE);
        mTimeHintTitle.setVisibility(View.INVISIBLE);
        mSelectorHintTitle.setVisibility(View.INVISIBLE);
        mTypeLabel.setText("");
        mTimeLabel.setText("");
        mTypeSelectorLabel.setText("");
        // The flag stays set only for the setText call, so the TextWatcher returns early instead
        // of treating the clear as an edit.
        mResettingFields = true;
        mReading.setText("");
        mResettingFields = false;
        deleteRecord();
        if (recordChangeListener != null) {
            recordChangeListener.onDataChanged(true);
        }//If value is empty, set type, time to empty string
    }

    /**
     * Setting savedData to null makes the next saveData create a fresh record instead of reusing
     * the deleted one.
     */
    protected void deleteRecord() {
        if (savedData != null) {
            savedData.deleteInBackground();
            savedData = null;
        }
    }

    /**
     * True only when a reading or selector value exists, a sub-type is set and a time is shown;
     * with a reading of "5" but an empty time it returns false.
     */
    protected boolean hasAllValidInput() {
       return (!TextUtils.isEmpty(mReading.getText()) ||
               !TextUtils.isEmpty(mTypeSelectorLabel.getText())) &&
               !TextUtils.isEmpty(getTypeValue()) && 
               !TextUtils.isEmpty(mTimeLabel.getText()); 
    }

    @Override
    public synchronized void saveData(Object changedValue) {
        if (hasAllValidInput()) {
            // A reading of "7.5" rounds to 8; an empty or non-numeric reading gives -1 from
            // getReadingValue, which rounds to -1.
            int readingIntValue = Math.round(getReadingValue());
            String typeValue = mTypeSelectorLabel.getText().toString();
           
            if (dataChanged) {
                if (needDelete()) {
                    deleteRecord();
                    if (recordChangeListener != null) {
                        recordChangeListener.onDataChanged(true);
                    }
                } else {
                    if (savedData == null) {
                        // A new record gets its field id only on creation; updates keep the
                        // existing one.
                        savedData = getNewHealthData();
                        savedData.setFieldId(getFieldId());
                    }
                    // Subclass hook that copies its own values into savedData before the shared
                    // fields are set.
                    updateCustomChangesValue();
                    savedData.setDate(mDate);
                    savedData.setTimeOfDay(getUpdatedTimeValue());
                    savedData.setDeleted(false);
                    savedData.saveInBackground();
                   
                    if (recordChangeListener != null) {
                        recordChangeListener.onDataChanged(false);
                    }
                    alreadyRecordValue = readingIntValue;
                    alreadyRecordType = typeValue;
    
                    dataChanged = false;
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
     * Returns -1 when the text is empty or not a number, e.g. "" or "abc"; "6.2" gives 6.2f.
     */
    protected float getReadingValue() {
        String readingStringValue = mReading.getText().toString();
        float readingFloatValue = -1;
        try {
            readingFloatValue = Float.parseFloat(readingStringValue);
        } catch (NumberFormatException e) {
        }
        
        return readingFloatValue;
    }
    
    protected String getSelectorTypeValue() {
        return mTypeSelectorLabel.getText().toString();
    }
    
    protected String getTypeValue() {
        return mType;
    }
    
    /**
     * Parses the hour-and-minute label against the entry's date, giving the seconds value stored
     * as time of day.
     */
    protected long getUpdatedTimeValue() {
        return MTDateUtil.convertHourAndMinuteStringToSecondLong(mTimeLabel.getText().toString(), mDate);
    }
    
    @Override
    public int getLayoutResourceId() {
        return R.layout.data_entry_number_selector_type_time;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void saveDataWhenCallback() {
        saveData(null);
    }
    

    /**
     * True when both a reading and a selector value are required; controls visibility in init and
     * whether the reading can take focus.
     */
    protected abstract boolean needTypeAndReading();
    
    /**
     * True when the reading is the main field: clearing it resets the entry and choosing None does
     * not.
     */
    protected abstract boolean isNumberMajorField();
    
    /**
     * Checked on each save; true deletes the record instead of writing it.
     */
    protected abstract boolean needDelete();
    
    protected abstract void updateCustomChangesValue();
    
    protected abstract void getTypeListForTypeListener(MTDataEntrySubTypeListListener listener);
        
    protected abstract void getTypeListForSelectorTypeListener(MTDataEntrySelectorTypeListListener listener);
    
    /**
     * Must call the listener with a base sub-type name, which is then localized for display.
     */
    protected abstract void getCurrentDefaultTypeName(MTDataEntryDefaultSubTypeListener listener);
    
    public abstract String getSelectorHint();
    
    public abstract String getReadingHint();
    
    public abstract String getTypeHint();
    
    public abstract String getTimeHint();
    
    public interface MTDataEntryDefaultSubTypeListener {
        public void onReceiveSubType(String type);
    }
    
    public interface MTDataEntrySubTypeListListener {
        public void onReceiveSubTypeList(String title, MTAlertDialogListViewItem[] typeList, int preSelected);
    }
    
    public interface MTDataEntrySelectorTypeListListener {
        public void onReceiveSelectorTypeList(String title, MTAlertDialogListViewItem[] typeList, int preSelected);
    }
    
}
