/*
 * Records a chosen subtype and a time of day for one health-data field on the entry date.
 * Subclasses supply the subtype list and default, the hints and any extra values. Picking a
 * subtype from a single-select dialog fills in the default type and time, enables the time picker
 * and saves. The dataChanged flag gates saveData so that only user edits are written. Choosing the
 * "None" string deletes the stored record instead of saving it.
 */
package org.renbenex.medtracker.view.dataentry;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.datadef.MTAlertDialogMultiListViewItem;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

@SuppressWarnings("deprecation")
public abstract class MTDataEntryTypeSelectorView extends MTDataEntryView {

	protected RelativeLayout mTypeContainer;

	/**
	 * Set only by the type and time dialog handlers and cleared after a successful save. While it
	 * is false, saveData returns early, so filling in defaults never writes a record on its own.
	 */
	protected boolean dataChanged = false;

	protected TextView mTypeLabel;
	protected TextView mTypeHintTitle;
	protected TextView mTimeLabel;
	protected TextView mTimeHintTitle;

	public MTDataEntryTypeSelectorView(Context context) {
		super(context);
	}

	/**
	 * The same hint text goes to the empty label and to its header title, which stays hidden until
	 * a value is shown.
	 */
	@Override
	public void refreshUI() {

		String timeHint = getTimeHint();

		mTimeLabel.setHint(timeHint);
		mTimeHintTitle.setText(timeHint);

		String typeHint = getTypeHint();

		mTypeLabel.setHint(typeHint);
		mTypeHintTitle.setText(typeHint);

	}

	/**
	 * Called from the base constructor, so these views exist before refreshUI, setUpListener or
	 * any populate method uses them.
	 */
	@Override
	public void setUpUIResources() {
		mTypeLabel = (TextView) findViewById(R.id.data_entry_type_label);

		mTimeLabel = (TextView) findViewById(R.id.data_entry_time_label);
		mTimeHintTitle = (TextView) findViewById(R.id.data_entry_time_header);

		mTypeContainer = (RelativeLayout) findViewById(R.id.data_entry_type_container);

		mTypeHintTitle = (TextView) findViewById(R.id.data_entry_type_header);

	}

	@Override
	public void setUpListener() {

		setUpTypeListener();
		setUpTimeListener();

	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.data_entry_selector_type_time;
	}

	/**
	 * The listener sits on the whole container rather than on the label. Calling this again
	 * replaces the previous listener, which populateType relies on.
	 */
	protected void setUpTypeListener() {
		mTypeContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getTypeListForTypeListener(new MTDataEntrySubTypeListListener() {
					@Override
					public void onReceiveSubTypeList(
							String message,
							final MTAlertDialogListViewItem[] items,
							int type) {

						AlertDialog dialog = MTViewUtil
								.getSingleSelectAlertDialog(
										mActivity,
										message,
										items,
										type,
										new MTViewUtil.MTSingleSelectAlertDialogListener() {

											@Override
											public void onItemSelected(int which,
													MTInternationalizedString internationalizedChanges) {

												// The item's base string is what is shown and later
												// compared against the "None" string in saveData.
												String changes = internationalizedChanges.getBaseString();

												mTypeLabel.setText(changes);

												dataChanged = true;
												// The type label is already set here, so
												// populateType only shows the header. populateTime
												// can then attach the time picker, which requires a
												// non-empty type label.
												populateType();
												populateTime();
												
												
												// This override ignores its argument, so null is
												// passed.
												saveData(null);

											}
										});

						dialog.show();

					}
				});

			}
		});

	}

	/**
	 * Empties both labels and hides their headers, then deletes any stored record and reports a
	 * deletion to the record listener with true.
	 */
	protected void resetDataAndFields() {
		mTypeLabel.setOnClickListener(null);
		mTimeLabel.setOnClickListener(null);

		mTypeHintTitle.setVisibility(View.INVISIBLE);
		mTimeHintTitle.setVisibility(View.INVISIBLE);

		mTypeLabel.setText("");
		mTimeLabel.setText("");

		deleteRecord();

		if (recordChangeListener != null) {
			recordChangeListener.onDataChanged(true);
		}

	}

	/**
	 * When the label is empty, the subclass supplies a default asynchronously, and the callback
	 * fills the label, shows the header and re-registers the type listener. Otherwise only the
	 * header is shown.
	 */
	protected void populateType() {

		if (TextUtils.isEmpty(mTypeLabel.getText().toString())) {
			getCurrentDefaultTypeName(new MTDataEntryDefaultSubTypeListener() {

				@Override
				public void onReceiveSubType(String subType) {
					mTypeLabel.setText(subType);
					mTypeHintTitle.setVisibility(View.VISIBLE);
					setUpTypeListener();
				}
			});

		} else {
			mTypeHintTitle.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * An existing time is never overwritten, so a time the user picked survives a later type
	 * change.
	 */
	protected void populateTime() {
		if (TextUtils.isEmpty(mTimeLabel.getText().toString())) {
			String time = getCurrentDefaultTime();
			mTimeLabel.setText(time);
			mTimeHintTitle.setVisibility(View.VISIBLE);
			setUpTimeListener();
		}

	}

	protected String getCurrentDefaultTime() {

		long timeInLong = new Date().getTime();
		return MTDateUtil.convertHourAndMinuteToString(timeInLong);
	}

	/**
	 * Does nothing until a type is chosen. The picker starts at the stored time of day if a record
	 * exists, otherwise at the current time divided by 1000, the same seconds unit the base class
	 * stores.
	 */
	protected void setUpTimeListener() {

		if (TextUtils.isEmpty(mTypeLabel.getText()) == false) {
			long tempTime = MTDateUtil.getTimeOfDay() / 1000;
			if (savedData != null) {
				tempTime = savedData.getTimeOfDay();
			}

			long timeOfDate = MTDateUtil
					.convertHourAndMinuteByTimeOfDayInSecond(tempTime);

			dateForTimePicker = new Date(timeOfDate);

			mTimeLabel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					MTViewUtil.showTimePicker(mActivity, dateForTimePicker,
							new MTViewUtil.MTDataEntryTimePickerChangeListener() {
								@Override
								public void onTimeChanged(long tempTime) {

									// The picked time of day is placed on today's date. Storing it
									// in dateForTimePicker makes the next opening start at the
									// last choice.
									Calendar cal = MTDateUtil
											.getDateFromTimeofDay(tempTime,
													new Date());
									dateForTimePicker = cal.getTime();
									String timeInText = MTDateUtil
											.convertDateToHourAndMinuteString(cal.getTime());
									mTimeLabel.setText(timeInText);

									dataChanged = true;
									saveData(null);
								}
							});

				}
			});

		}

	}

	/**
	 * Clearing the reference makes the next save create a fresh record instead of reusing the
	 * deleted one.
	 */
	protected void deleteRecord() {

		if (savedData != null) {
			savedData.deleteInBackground();
			savedData = null;
		}

	}

	/**
	 * Both a type and a time must be present before anything is saved.
	 */
	protected boolean hasAllValidInput() {
		if (TextUtils.isEmpty(mTypeLabel.getText())
				|| TextUtils.isEmpty(mTimeLabel.getText())) {
			return false;
		}

		return true;

	}

	/**
	 * Checks run in a fixed order: missing input, then no change, then "None" (delete), then
	 * create or update. Synchronized so that overlapping dialog callbacks cannot create two
	 * records.
	 */
	@Override
	public synchronized void saveData(Object changedValue) {

		if (hasAllValidInput() == false) {
			return;
		}

		if (dataChanged == false) {
			return;
		}

		// choosing "None" as the type removes the record
		if (mTypeLabel
				.getText()
				.toString()
				.equalsIgnoreCase(MTValues.getString(R.string.General_None))) {
			deleteRecord();
			if (recordChangeListener != null) {
				recordChangeListener.onDataChanged(true);
			}
			return;
		}

		// if initially have no user data, create a new object
		if (savedData == null) {

			savedData = getNewHealthData();
			savedData.setFieldId(getFieldId());
		}

		// Runs after savedData is guaranteed to exist, so subclasses can write their own values
		// into it before it is saved.
		updateCustomChangesValue();

		savedData.setDate(mDate);

		// Parses the label's hour-and-minute text against mDate, giving the seconds value stored
		// as the time of day.
		savedData.setTimeOfDay(getUpdatedTimeValue());

		savedData.setDeleted(false);

		savedData.saveInBackground();

		if (recordChangeListener != null) {
			recordChangeListener.onDataChanged(false);
		}

		dataChanged = false;

	}

	/**
	 * Subclasses can override this to create a different record type.
	 */
	protected MTHealthData getNewHealthData() {
		return new MTHealthData();
	}

	protected String getFieldId() {
		return mDataDef.getId();
	}

	protected abstract void getCurrentDefaultTypeName(
			MTDataEntryDefaultSubTypeListener listener);

	protected abstract void getTypeListForTypeListener(
			MTDataEntrySubTypeListListener listener);

	protected abstract String getTypeHint();

	protected abstract String getTimeHint();

	protected abstract void updateCustomChangesValue();

	protected String getTypeValue() {
		return mTypeLabel.getText().toString();
	}

	protected long getUpdatedTimeValue() {
		return MTDateUtil.convertHourAndMinuteStringToSecondLong(mTimeLabel
				.getText().toString(), mDate);

	}

	public static interface MTDataEntryDefaultSubTypeListener {
		public void onReceiveSubType(String defaultType);
	}

	public static interface MTDataEntrySubTypeListListener {
		public void onReceiveSubTypeList(String message,
				MTAlertDialogListViewItem[] listItems, int currentItemIndex);
	}

	public static interface MTDataEntrySubSelectorTypeListListener {
		public void onReceiveSubTypeList(String message,
				MTAlertDialogMultiListViewItem[] listItems, int currentItemIndex);
	}

}
