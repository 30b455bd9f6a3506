/*
 * Adds a notes field, with its title, to a dual-type data entry row. The note box only becomes
 * editable once a reading or type has been chosen. Edits set dataChanged, and the text is passed
 * to saveData when the box loses focus. resetDataAndFields clears and locks every field, then
 * deletes the record. It reports the reset to recordChangeListener with true, which a multi-entry
 * list uses to hide its add-another button.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTKeyboardUtil;
import org.renbenex.medtracker.util.MTValues;

@Instrumented
public abstract class MTDataEntryDualTypeWithNoteView extends MTDataEntryDualTypeView {

  protected TextView title;

  protected EditText mNotes;

  public MTDataEntryDualTypeWithNoteView(Context context) {
    super(context);

    mNotes = (EditText) findViewById(R.id.note_edit_text);
    // getNoteHint is called while the constructor runs, so a subclass override runs before that
    // subclass's own field initializers.
    mNotes.setHint(getNoteHint());

    title = (TextView) findViewById(R.id.note_title);
  }

  /**
   * The default is an empty hint, and subclasses override it to supply their own.
   */
  protected String getNoteHint() {
    return "";
  }

  @Override
  public int getLayoutResourceId() {
    return R.layout.data_entry_number_selector_type_time_note;
  }

  protected String getNoteValue() {
    return mNotes.getText().toString();
  }

  @Override
  protected void setUpNoteListener() {
    // The notes stay locked after a reset until either a reading is typed or a type label is set.
    // If both are empty, nothing is enabled or wired here.
    if (!TextUtils.isEmpty(mReading.getText().toString()) || !TextUtils.isEmpty(mTypeSelectorLabel.getText())) {
      {
        // The title is switched back from the suggest colour that resetDataAndFields applies.
        title.setTextColor(MTValues.getColor(R.color.default_text_color));
        // in case it is clean by reset operation
        mNotes.setFocusableInTouchMode(true);
        mNotes.setFocusable(true);
        mNotes.setEnabled(true);

        mNotes.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            MTKeyboardUtil.toggleKeyboardForAndroidNougat();
          }
        });
        mNotes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
              // Only losing focus commits the note, so typing alone never saves it.
              saveData(mNotes.getText().toString());
            }
          }
        });
        mNotes.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }

          @Override
          public void afterTextChanged(Editable s) {
            dataChanged = true;//文字修改后记录改变
          }
        });
      }
    }
  }

  @Override
  protected void resetDataAndFields() {
    // The remembered value and type are cleared first, so the row no longer counts as an already
    // recorded entry.
    alreadyRecordValue = 0;
    alreadyRecordType = "";
    mTypeLabel.setOnClickListener(null);
    mTimeLabel.setOnClickListener(null);

    mReading.setEnabled(false);
    mReading.setFocusable(false);

    mTypeSelectorLabel.setOnClickListener(null);
    mTypeContainer.setOnClickListener(null);

    mNotes.setEnabled(false);
    mNotes.setFocusable(false);

    mTypeHintTitle.setVisibility(View.INVISIBLE);
    mTimeHintTitle.setVisibility(View.INVISIBLE);
    mSelectorHintTitle.setVisibility(View.INVISIBLE);

    // The title is greyed to the suggest colour to match the now-disabled note box.
    title.setTextColor(MTValues.getColor(R.color.default_suggest_color));

    mTypeSelectorLabel.setText(null);
    mReading.setText(null);
    mTypeLabel.setText(null);
    mTimeLabel.setText(null);
    mNotes.setText(null);

    // Deletion happens only after every field is blanked and locked.
    deleteRecord();

    if (recordChangeListener != null) {
      // Passing true marks this as a deletion, so a listening list hides its add-another button.
      recordChangeListener.onDataChanged(true);
    }
  }
}
