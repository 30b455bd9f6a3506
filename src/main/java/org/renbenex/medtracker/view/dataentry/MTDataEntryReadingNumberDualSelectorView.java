/*
 * A data-entry form for one numeric reading, two selectable sub-types and a time of day, stored as
 * one health data record. Typing a reading fills any blank type labels through subclass callbacks,
 * fills a blank time with the current time, and enables the type and time pickers. Clearing the
 * reading resets the fields, deletes the saved record and notifies the listener. Each picker
 * choice sets dataChanged and calls saveData, which rounds the reading, skips unchanged values,
 * deletes on zero, and otherwise creates or updates savedData and saves it in the background.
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
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTFloatLabelLayout;

/**
 * Subclasses supply the hints, default sub-type names, option lists, which types are optional and
 * any extra record values; this class owns the field wiring and the save and delete rules.
 */
@Instrumented
public abstract class MTDataEntryReadingNumberDualSelectorView extends
		MTDataEntryView {
	/**
	 * Delivers a dialog title, its options and the index to preselect, used to build a
	 * single-select dialog for one type label.
	 */
	public static interface MTDataEntrySubTypeListListener {
		public void onReceiveSubTypeList(String title,
				MTAlertDialogListViewItem[] items, int selectedIndex);
	}

	/**
	 * Delivers the default sub-type name to write into a type label that is still blank.
	 */
	public static interface MTDataEntryDefaultSubTypeListener {
		public void onReceiveSubType(String name);
	}

	protected EditText mReading;
	protected TextView mType1Label, mType2Label, mTimeLabel;
	protected TextView mReadingUnit;
	protected View mReadingUnitLineBreaker;
	protected LinearLayout mReadingContainer;
	protected RelativeLayout mType1Container, mType2Container;

	protected MTFloatLabelLayout mdReadingLayout;
	protected TextView mType1HintTitle, mType2HintTitle, mTimeHintTitle;

	/**
	 * Set by any picker choice so saveData writes even when the rounded reading equals
	 * alreadyRecordValue; cleared after each completed save.
	 */
	protected boolean dataChanged = false;

	/**
	 * Rounded reading of the last save; 0 means nothing is recorded, matching saveData's rule that
	 * a zero reading deletes the record.
	 */
	protected float alreadyRecordValue = 0;

	public MTDataEntryReadingNumberDualSelectorView(Context context) {
		super(context);
	}

	@Override
	public void setUpUIResources() {
		mReading = (EditText) findViewById(R.id.data_entry_reading);
		mType1Label = (TextView) findViewById(R.id.data_entry_type_one_label);
		mType2Label = (TextView) findViewById(R.id.data_entry_type_two_label);
		mTimeLabel = (TextView) findViewById(R.id.data_entry_time_label);
		mReadingUnit = (TextView) findViewById(R.id.data_entry_reading_unit);
		mReadingContainer = (LinearLayout) findViewById(R.id.data_entry_reading_container);

		mdReadingLayout = (MTFloatLabelLayout) findViewById(R.id.floatLabelLayoutContainer);

		mType1HintTitle = (TextView) findViewById(R.id.data_entry_type_one_header);
		mType2HintTitle = (TextView) findViewById(R.id.data_entry_type_two_header);
		mTimeHintTitle = (TextView) findViewById(R.id.data_entry_time_header);
		
		mType1Container = (RelativeLayout) findViewById(R.id.data_entry_type_one_container);
		mType2Container = (RelativeLayout) findViewById(R.id.data_entry_type_two_container);
		
		mReadingUnitLineBreaker = findViewById(R.id.data_entry_reading_unit_line_breaker);
	}

	@Override
	public void setUpListener() {
		// The type and time setups return early while the reading is empty, so on a blank form the
		// pickers stay unwired until text is typed.
		setUpReadingListener();
		setUpTypeListener();
		setUpTimeListener();
	}

	@Override
	public void refreshUI() {
		String hint = getReadingHint();
		mReading.setHint(hint);
		mdReadingLayout.setHint(hint);

		hint = getFirstTypeHint();
		mType1Label.setHint(hint);
		mType1HintTitle.setText(hint);

		hint = getSecondTypeHint();
		mType2Label.setHint(hint);
		mType2HintTitle.setText(hint);

		hint = getTimeHint();
		mTimeLabel.setHint(hint);
		mTimeHintTitle.setText(hint);

		// The value 0 is passed only to look up the unit string for this field's id; the number
		// itself is not shown.
		MTViewUtil.MTValueUnitView valueAndUnitView = MTViewUtil.getViewForValue(
				0, getIdForViewUnit());
		String unit = valueAndUnitView.mUnit;
		mReadingUnit.setText(unit);
	}

	/**
	 * Unit lookup key; defaults to the data definition id and may be overridden.
	 */
	protected String getIdForViewUnit() {
		return mDataDef.getId();
	}

	public abstract String getReadingHint();

	public abstract String getFirstTypeHint();

	public abstract String getSecondTypeHint();

	public abstract String getTimeHint();

	@Override
	public void onClick(View v) {

	}

	protected void setUpReadingListener() {

		mReadingContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Focuses the reading and forces the soft keyboard, so a tap anywhere in the
				// container starts editing.
				mReading.requestFocus();
				InputMethodManager imm = (InputMethodManager) MTApp
						.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});

		// Moves the cursor to the end of any existing text.
		if (mReading.getText() != null) {
			int end = mReading.getText().length();
			mReading.setSelection(end, end);
		}
		mReading.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Hides the cursor on Done; returning false leaves the default editor-action
				// handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					mReading.setCursorVisible(false);
				}
				return false;
			}
		});

		mReading.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch shows the cursor again; returning false leaves the touch unconsumed so
				// normal editing continues.
				mReading.setCursorVisible(true);

				return false;
			}
		});

		mReading.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text resets every field and deletes the record; non-empty text only fills
				// blank type and time labels, and saving is left to the pickers and detach.
				if (TextUtils.isEmpty(s)) {
					resetDataAndFields();
				} else {
					populateType();
					populateTime();
				}
			}
		});
	}

	protected void populateType() {
		// Each label is filled only while blank, so a user's choice survives later edits of the
		// reading; each callback rewires the containers once a name arrives.
		if (TextUtils.isEmpty(mType1Label.getText().toString())) {
			// populate type 1
			getCurrentDefaultType1Name(new MTDataEntryDefaultSubTypeListener() {

				@Override
				public void onReceiveSubType(String name) {
					mType1Label.setText(name);
					mType1HintTitle.setVisibility(View.VISIBLE);
					setUpTypeListener();
				}
			});
		}
		if (TextUtils.isEmpty(mType2Label.getText().toString())) {
			// populate type 2
			getCurrentDefaultType2Name(new MTDataEntryDefaultSubTypeListener() {

				@Override
				public void onReceiveSubType(String name) {
					mType2Label.setText(name);
					mType2HintTitle.setVisibility(View.VISIBLE);
					setUpTypeListener();
				}
			});
		} else {
			mType2HintTitle.setVisibility(View.VISIBLE);
		}
	}

	protected void setUpTypeListener() {
		// Containers stay disabled and unwired until a reading exists; repeated calls simply
		// replace the click listeners.
		if (TextUtils.isEmpty(mReading.getText().toString()))
			return;

		mType1Container.setEnabled(true);
		mType2Container.setEnabled(true);

		mType1Container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The subclass supplies the options asynchronously; a selection writes the item's
				// base string into the label, marks the data changed and saves.
				getType1ListForTypeListener(new MTDataEntrySubTypeListListener() {

					@Override
					public void onReceiveSubTypeList(String title,
							MTAlertDialogListViewItem[] optionList,
							int selectedIndex) {
						AlertDialog alertDialog = MTViewUtil
								.getSingleSelectAlertDialog(mActivity, title,
										optionList, selectedIndex,
										new MTViewUtil.MTSingleSelectAlertDialogListener() {

											@Override
											public void onItemSelected(
													int index,
													MTInternationalizedString selected) {
												final String changes = selected
														.getBaseString();
												mType1Label
														.setText(changes);
												dataChanged = true;
												saveData(null);
											}
										});
						alertDialog.show();
					}
				});

			}
		});

		mType2Container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getType2ListForTypeListener(new MTDataEntrySubTypeListListener() {

					@Override
					public void onReceiveSubTypeList(String title,
							MTAlertDialogListViewItem[] optionList,
							int selectedIndex) {
						AlertDialog alertDialog = MTViewUtil
								.getSingleSelectAlertDialog(mActivity, title,
										optionList, selectedIndex,
										new MTViewUtil.MTSingleSelectAlertDialogListener() {

											@Override
											public void onItemSelected(
													int index,
													MTInternationalizedString selected) {
												final String changes = selected
														.getBaseString();
												mType2Label
														.setText(changes);
												dataChanged = true;
												// refill any type label that is still empty
												populateType();
												saveData(null);
											}
										});
						alertDialog.show();
					}
				});

			}
		});
	}

	protected void populateTime() {
		// A time is generated only for a blank label, as hours and minutes of the current clock.
		if (TextUtils.isEmpty(mTimeLabel.getText().toString())) {
			String time = getCurrentDefaultTime();
			mTimeLabel.setText(time);
			mTimeHintTitle.setVisibility(View.VISIBLE);
			setUpTimeListener();
		}
	}

	protected String getCurrentDefaultTime() {
		String hourString = "";

		long now = new Date().getTime();
		hourString = MTDateUtil.convertHourAndMinuteToString(now);

		return hourString;
	}

	protected void setUpTimeListener() {
		// Same guard as the type pickers: no time picker without a reading.
		if (TextUtils.isEmpty(mReading.getText()))
			return;

		mTimeLabel.setEnabled(true);
		// The picker starts at 0 when the label is blank, otherwise at the seconds parsed from the
		// label's hour-minute text.
		long initialValue = 0;
		String timeInStr = mTimeLabel.getText().toString();
		if (!TextUtils.isEmpty(timeInStr)) {
			initialValue = MTDateUtil.convertHourAndMinuteStringToSecondLong(timeInStr);
		}

		mTimeLabel.setOnClickListener(MTViewUtil.getDataEntryTimePickerDialog(
				mActivity, initialValue, new MTViewUtil.MTDataEntryTimePickerChangeListener() {

					@Override
					public void onTimeChanged(long timeLong) {
						// The picked time of day is placed on today's date and formatted back into
						// the label before saving.
						Calendar recordedDateCal = MTDateUtil.getDateFromTimeofDay(
								timeLong, new Date());
						String timeInStr = MTDateUtil
								.convertDateToHourAndMinuteString(recordedDateCal
										.getTime());
						mTimeLabel.setText(timeInStr);
						dataChanged = true;
						saveData(null);

					}
				}));
	}

	protected void resetDataAndFields() {
		// Zeroing the recorded value makes the next non-empty reading save as new; removing
		// listeners keeps the pickers closed while the reading is empty.
		alreadyRecordValue = 0;

		mType1Container.setEnabled(false);
		mType2Container.setEnabled(false);
		mTimeLabel.setEnabled(false);
		mType1Container.setOnClickListener(null);
		mType2Container.setOnClickListener(null);
		mTimeLabel.setOnClickListener(null);

		mType1HintTitle.setVisibility(View.INVISIBLE);
		mType2HintTitle.setVisibility(View.INVISIBLE);
		mTimeHintTitle.setVisibility(View.INVISIBLE);

		mType1Label.setText("");
		mType2Label.setText("");
		mTimeLabel.setText("");

		// The record is deleted before the listener hears true, the same flag saveData sends for a
		// zero reading.
		deleteRecord();
		if (recordChangeListener != null)
			recordChangeListener.onDataChanged(true);
	}

	protected void deleteRecord() {
		// Clearing the reference makes the next save build a fresh record through
		// getNewHealthData.
		if (savedData != null) {
			savedData.deleteInBackground();
			savedData = null;
		}
	}

	protected boolean hasAllValidInput() {
		// The reading is always required; each type label is required unless the subclass marks it
		// optional.
		boolean hasv = !TextUtils.isEmpty(mReading.getText())
				&& (isType1Optional() || !TextUtils.isEmpty(mType1Label.getText()))
				&& (isType2Optional() || !TextUtils.isEmpty(mType2Label.getText()));

		return hasv;
	}

	@Override
	public synchronized void saveData(Object value) {
		if (!hasAllValidInput())
			return;
		// Example: "72.6" parses to 72.6 and rounds to 73; text that fails to parse gives 0.
		float value_ = getReadingValue();

		value_ = Math.round(value_);// decide to disable storing float values

		// Example: with alreadyRecordValue 73, a reading of "73.2" rounds to 73, so without a
		// picker change nothing is written.
		if (alreadyRecordValue == value_ && !dataChanged)
			return;

		// A reading that rounds to zero, such as "0.4", removes any saved record instead of
		// storing it.
		if (value_ == 0) {// remove the healthdata if it exist
			deleteRecord();
			alreadyRecordValue = 0;
			if (recordChangeListener != null)
				recordChangeListener.onDataChanged(true);
			return;
		}

		// The first save creates the record and sets its field id; later saves update the same
		// object.
		if (savedData == null) {
			savedData = getNewHealthData();
			savedData.setFieldId(getFieldId());
		}

		// The subclass hook runs before the shared date, time of day and deleted flag are set and
		// the record is saved.
		updateCustomChangesValue();
		savedData.setDate(mDate);
		// Time of day is the time label converted to seconds.
		savedData.setTimeOfDay(getUpdatedTimeValue());
		savedData.setDeleted(false);
		savedData.saveInBackground();
		if (recordChangeListener != null)
			recordChangeListener.onDataChanged(false);

		// Remembered only after a save, so the next unchanged call returns early.
		alreadyRecordValue = value_;
		dataChanged = false;
	}
	
	protected MTHealthData getNewHealthData() {
		return new MTHealthData();
	}

	protected abstract boolean isType2Optional();

	protected abstract boolean isType1Optional();

	protected abstract void updateCustomChangesValue();

	protected String getFieldId() {

		return mDataDef.getId();
	}

	protected Object getChangedValueForHealthData() {

		return mReading.getText().toString();
	}

	protected float getReadingValue() {
		// Parse errors are swallowed, so invalid text yields 0, which saveData treats as a delete.
		String value = mReading.getText().toString();
		float valuef = 0;
		try {
			valuef = Float.parseFloat(value);
		} catch (NumberFormatException e) {
		}
		return valuef;
	}

	protected String getType1Value() {
		return mType1Label.getText().toString();
	}

	protected String getType2Value() {
		return mType2Label.getText().toString();
	}

	protected long getUpdatedTimeValue() {
		// Uses the same hour-minute to seconds conversion as the time picker's initial value.
		final String timeStr = mTimeLabel.getText().toString();
		final long timeSecs = MTDateUtil.convertHourAndMinuteStringToSecondLong(timeStr);
		return timeSecs;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.data_entry_number_dual_type_time;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Saving on detach persists a reading typed without any picker change, subject to
		// saveData's checks.
		saveData(mReading.getText().toString());
	}

	@Override
	public void saveDataWhenCallback() {
		saveData(savedData);
	}

	/**
	 * The subclass reports the default name through the listener, possibly later, and populateType
	 * writes it into the label.
	 */
	protected abstract void getCurrentDefaultType1Name(
			MTDataEntryDefaultSubTypeListener defaultSubTypeListener);

	protected abstract void getCurrentDefaultType2Name(
			MTDataEntryDefaultSubTypeListener defaultSubTypeListener);

	/**
	 * The subclass reports the title, options and current index, from which the type 1 selection
	 * dialog is built.
	 */
	protected abstract void getType1ListForTypeListener(
			MTDataEntrySubTypeListListener mtDataEntrySubTypeListListener);

	protected abstract void getType2ListForTypeListener(
			MTDataEntrySubTypeListListener mtDataEntrySubTypeListListener);
}
