/*
 * Base layout for a single health-data entry row tied to one field definition and one date. setUp
 * or setData supply the field and record. getUserData then either queries the database
 * asynchronously or uses the given record, hands it to populateData, and enables input listeners
 * only when there is no record or the record is not device data. saveData turns a user value into
 * a stored record: null, empty or "None" deletes it, numeric text is converted to standard units,
 * and an unchanged value is skipped. While attached to a window, the view is registered with the
 * entry activity, so callNeedSave reaches saveDataWhenCallback.
 */
package org.renbenex.medtracker.view.dataentry;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.data.MTDataEntryActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTLinearLayout;

@SuppressWarnings("deprecation")
public abstract class MTDataEntryView extends MTLinearLayout implements
		View.OnClickListener, MTDataEntryActivity.DataItemWindowSessionListener {

	protected MTHealthData savedData;
	protected MHDataDef mDataDef;
	protected Date mDate;
	protected Context mContext;
	protected Activity mActivity;
	protected View convertView;
	protected Date dateForTimePicker = new Date();
	/**
	 * Becomes false once setData supplies a record. getUserData then skips the query, and any
	 * pending query result is ignored.
	 */
	protected boolean mAccessDB = true;
	protected MTDataEntryMultiEntriesView.MTDataEntryRecordChangeListener recordChangeListener = null;

	/**
	 * setUpUIResources runs here, before setUp or setData, so subclass view lookups must not
	 * depend on fields set later.
	 */
	public MTDataEntryView(Context context) {
		super(context);
		setUpUIResources();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		MTDataEntryActivity.registerDataItemWindowSessionListener(this);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		MTDataEntryActivity.unregisterDataItemWindowSessionListener(this);

	}

	/**
	 * Resets savedData so that a record from an earlier field or date is not reused. refreshUI
	 * runs before the data load so the hints are already in place.
	 */
	public void setUp(Context context, Date date, MHDataDef def,
			Activity activity) {
		setOnClickListener(this);
		this.mContext = context;
		this.mDate = date;
		this.mDataDef = def;
		this.mActivity = activity;
		this.savedData = null;
		refreshUI();
		getUserData();
	}

	public void setData(MHDataDef mDataDef, MTHealthData mData) {
		this.mDataDef = mDataDef;
		this.savedData = mData;
		mAccessDB = false;
		refreshUI();
		getUserData();
	}

	public void getUserData() {

		if (mDataDef != null && mAccessDB) {
			DBQuery.query(mDataDef.getId(), mDate,
					new DBQuery.DBHealthDataListener() {

						@Override
						public void onHealthData(MTHealthData data) {
							// Checked again because setData may have been called while the query
							// was pending.
							if (mAccessDB) {
								savedData = data;
								populateData(data);

								if (data == null) {
									setUpListener();

								} else if (data.isDeviceData() == false) {
									setUpListener();

								}
							}
							MTDebug.log("Finished querying user data");
						}

					});
		} else {

			populateData(savedData);

			if (savedData == null) {
				setUpListener();

			} else if (savedData.isDeviceData() == false) {
				setUpListener();

			}
		}

		MTDebug.log("Finished getting user data");

	}

	public void saveData(Object value) {

		MTDebug.log("Save: " + value);
		// With no record and a delete value there is nothing to remove, so no empty record is
		// created.
		if (savedData == null && deleteScenario(value)) {
			return;
		}

		if (savedData == null) {
			savedData = new MTHealthData();
			savedData.setDate(mDate);
			savedData.setTimeOfDay(MTDateUtil.getTimeOfDay() / 1000);
			savedData.setFieldId(mDataDef.getId());
			savedData.setDeleted(false);
		}

		// Reached only with an existing record. It is marked deleted and saved rather than
		// removed, then the reference is dropped.
		if (deleteScenario(value)) {
			savedData.setValue(null);
			savedData.setDeleted(true);
			savedData.saveInBackground();
			savedData = null;
		} else {

			// numeric input is stored in standard units, anything else as given
			Object valueToPass = value;
			// For example, "72.5" becomes 72.5f and is converted for this field, while "headache"
			// throws and is stored as the original value. The value is non-null here because null
			// counts as a delete.
			try {
				float valueFloat = Float.valueOf(value.toString());
				valueFloat = MTViewUtil.convertValueToStandard(valueFloat,
						savedData.getFieldId());
				valueToPass = valueFloat;
			} catch (NumberFormatException e) {

			}

			// An equal value skips both the save and the analytics events.
			if (valueToPass.equals(savedData.getValue())) {
				MTDebug.log("The value is the same!!!!!!!!!! " + valueToPass);

			} else {

				savedData.setDeleted(false);

				savedData.setValue(valueToPass);

				// One event is added for each section that matches this field's section, and the
				// list is sent even when it is empty.
				ArrayList<Object> dataList = new ArrayList<Object>();

				if (mDataDef.getSection().equals(
						MTValues.getString(R.string.Section_Note))) {
					dataList.add(new GoogleAnalyticsEvent("Notes_Add"));
				}
				if (mDataDef.getSection().equals(
						MTValues.getString(R.string.Section_Measurements))) {
					dataList.add(new GoogleAnalyticsEvent("Measurement_Add"));
				}
				if (mDataDef.getSection().equals(
						MTValues.getString(R.string.Section_Symptoms))) {
					dataList.add(new GoogleAnalyticsEvent("ui_action",
							"Symptoms_Add", mDataDef.getId()));
				}
				if (mDataDef.getSection().equals(
						MTValues.getString(R.string.Section_Treatments))) {
					dataList.add(new GoogleAnalyticsEvent("ui_action",
							"Treatments_Add", mDataDef.getId()));
				}
				if (mDataDef.getSection().equals(
						MTValues.getString(R.string.Section_Events))) {
					dataList.add(new GoogleAnalyticsEvent("ui_action",
							"Events_Add", mDataDef.getId()));
				}
				if (mDataDef.getSection().equals(
						MTValues.getString(R.string.Section_Baby_Info))) {
					dataList.add(new GoogleAnalyticsEvent("ui_action",
							"Baby_info_Add", mDataDef.getId()));
				}

				MTInternalEventManager.getInstance().sendInternalEvent(
						MTInternalEventManager.EVENT_NAME.GA_DATA_ENTRY,
						dataList);

				savedData.saveInBackground();
			}
		}

	}

	private boolean deleteScenario(Object value) {
		return value == null
				|| MTValues.getString(R.string.General_None)
						.equalsIgnoreCase(value.toString())
				|| TextUtils.isEmpty(value.toString());
	}

	public abstract void populateData(MTHealthData healthData);

	public abstract void setUpListener();

	public abstract void refreshUI();

	public abstract void setUpUIResources();

	/**
	 * Empty by default. Subclasses override it to persist their state when the activity asks for a
	 * save.
	 */
	public void saveDataWhenCallback() {

	}

	@Override
	public void callNeedSave() {
		saveDataWhenCallback();
	}

	public void setRecordChangeListener(
			MTDataEntryMultiEntriesView.MTDataEntryRecordChangeListener recordListener) {
		this.recordChangeListener = recordListener;
	}

}
