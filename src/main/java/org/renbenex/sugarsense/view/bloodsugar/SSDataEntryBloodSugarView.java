/*
 * A blood sugar entry form built on the generic reading/type/time entry view, filling in the
 * glucose-specific parts. It picks a default type: the first type, in helper order, that has no
 * reading yet on mDate, found by a DAO query on a background task. It builds the type picker list
 * with the saved record's type preselected and creates new MTBloodGlucoseData records for mDate.
 * populateData shows an existing record's value, type and time. updateCustomChangesValue writes
 * the reading, converted to standard units, and the chosen type back into savedData. saveData
 * drops readings outside 20–600 in standard units, and only accepted saves send an analytics
 * event.
 */
package org.renbenex.sugarsense.view.bloodsugar;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.dataentry.MTDataEntryReadingNumberTypeView;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.dao.SSDAO;
import org.renbenex.sugarsense.dao.SSDiabetesHelper;

public class SSDataEntryBloodSugarView extends MTDataEntryReadingNumberTypeView {

	public SSDataEntryBloodSugarView(Context context) {
		super(context);
	}

	@Override
	protected void getCurrentDefaultTypeName(
			final MTDataEntryDefaultSubTypeListener listener) {
		// Read on the calling thread before the task starts; its order decides which type becomes
		// the default.
		final List<String> fullTypeList = SSDiabetesHelper
				.getAllBloodSugarTypes();

		MTAsyncTaskUtil
				.generateAsyncTaskForHandler(
						new MTAsyncTaskUtil.MTAsyncHandler<List<MTBloodGlucoseData>>() {

							@Override
							public List<MTBloodGlucoseData> runOnBackground() {
								// Runs off the main thread and reads mDate when the task executes.
								return SSDAO
										.getBloodSugarReadingsForDate(mDate);
							}

							@Override
							public void runOnPostExecute(
									List<MTBloodGlucoseData> userData) {
								// Example: with types [A, B, C] and readings already stored for A
								// and C on this date, B is returned. When the query yields null,
								// the first type is used.
								if (userData != null) {
									Set<String> userAlreadyChoosenSet = generateSetBaseOnUserChoices(userData);
									for (String type : fullTypeList) {
										if (!userAlreadyChoosenSet
												.contains(type)) {
											listener.onReceiveSubType(type);
											return;
										}
									}
									// Every type already has a reading for this day.
									listener.onReceiveSubType("Bedtime");
								} else {
									listener.onReceiveSubType(fullTypeList
											.get(0));
								}

							}
						}).execute();

	}

	/**
	 * Duplicate types across several readings collapse into one entry.
	 */
	private Set<String> generateSetBaseOnUserChoices(
			List<MTBloodGlucoseData> listData) {
		Set<String> result = new HashSet<String>();

		for (MTBloodGlucoseData data : listData) {
			result.add(data.getGlucoseType());
		}
		return result;
	}

	@Override
	protected MTHealthData getNewHealthData() {
		// The new record is dated with the form's current mDate.
		return (MTHealthData) new MTBloodGlucoseData(mDate);
	}

	@Override
	protected void getTypeListForTypeListener(
			MTDataEntrySubTypeListListener listener) {
		List<String> allBloodSugarTypeList = SSDiabetesHelper
				.getAllBloodSugarTypes();
		String[] allBloodSugarType = allBloodSugarTypeList
				.toArray(new String[allBloodSugarTypeList.size()]);
		MTAlertDialogListViewItem[] items = new MTAlertDialogListViewItem[allBloodSugarType.length];

		for (int i = 0; i < allBloodSugarType.length; i++) {
			String bloodSugarType = allBloodSugarType[i];
			items[i] = new MTAlertDialogListViewItem(bloodSugarType, true);
		}
		// The dialog is titled with the meal-type hint string.
		String mealType = this.getTypeHint();
		int preSelectedIndex = 0;
		// The preselection stays at 0 when there is no saved record or when its JSON cannot be
		// read as glucose data.
		if (savedData != null) {
			try {
				MTBloodGlucoseData glucoseData = new MTBloodGlucoseData(
						savedData);
				String currentTypeValue = glucoseData.getGlucoseType();
				preSelectedIndex = getPreselectedIndex(currentTypeValue,
						allBloodSugarType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		listener.onReceiveSubTypeList(mealType, items, preSelectedIndex);
	}

	/**
	 * Returns the first matching index, or 0 when nothing matches. Example: choices [A, B] with
	 * "B" gives 1; with "X" or null it gives 0.
	 */
	private int getPreselectedIndex(String selectedValue, String[] choices) {

		for (int i = 0; i < choices.length; i++) {
			if (choices[i].equals(selectedValue))
				return i;
		}
		return 0;
	}

	@Override
	protected void updateCustomChangesValue() {
		// The entered value is converted to the standard glucose unit before it is stored, so
		// savedData always holds standard units.
		float readingValue = MTViewUtil.convertValueToStandard(
				getReadingValue(), "Blood glucose");
		String type = getTypeValue();

		if (!(savedData instanceof MTBloodGlucoseData)) {
			// An unreadable stored value is replaced by the new reading. The copy keeps the
			// record's local id, so the same row is updated.
			savedData.setValue(null);
			try {
				savedData = new MTBloodGlucoseData(savedData);
			} catch (JSONException e) {
				// not reached: a null value becomes an empty JSON object
				return;
			}
		}
		((MTBloodGlucoseData) savedData).setGlucoseValue(readingValue);
		((MTBloodGlucoseData) savedData).setGlucoseType(type);

	}

	@Override
	public void populateData(MTHealthData data) {
		// A null record only hides the hints; the reading, type and time labels keep whatever text
		// they had.
		if (data != null) {
			try {
				// If conversion fails the raw record is kept, so its value and time can still be
				// shown.
				savedData = new MTBloodGlucoseData(data);
			} catch (JSONException ex) {
				MTDebug.log("Error: Unable to convert health data to bloodglucosedata "
						+ ex.getMessage());
				this.savedData = data;
			}
			MTViewUtil.MTValueUnitView valueView = MTViewUtil
					.getViewForData(data);

			mReading.setText(valueView.mValue);

			// Non-numeric value text leaves alreadyRecordValue at 0.
			float valueFloat = 0f;
			try {
				valueFloat = Float.parseFloat(valueView.mValue);
			} catch (NumberFormatException e) {
			}
			this.alreadyRecordValue = valueFloat;

			// A second conversion reads the type. If it fails, the type label keeps its previous
			// text.
			try {
				MTBloodGlucoseData glucoseData = new MTBloodGlucoseData(
						savedData);
				mTypeLabel.setText(MTDataDefInternationalizationManager
						.getInstance()
						.getInternationalizedStringForFieldName(
								glucoseData.getGlucoseType())
						.getInternationalizedString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The time of day is stored in seconds and shown as hours and minutes.
			long time = savedData.getTimeOfDay();

			mTimeLabel.setText(MTDateUtil
					.convertHourAndMinuteByTimeOfDayInSecondToString(time));

			showHints();

		} else {
			hideHints();
		}

	}

	/**
	 * The hint titles are shown only while an existing record is loaded. INVISIBLE keeps their
	 * layout space when hidden.
	 */
	private void showHints() {

		mTypeHintTitle.setVisibility(View.VISIBLE);
		mTimeHintTitle.setVisibility(View.VISIBLE);
	}

	private void hideHints() {
		mTypeHintTitle.setVisibility(View.INVISIBLE);
		mTimeHintTitle.setVisibility(View.INVISIBLE);
	}

	@Override
	public String getReadingHint() {
		return MTValues.getString(R.string.Calendar_Reading);
	}

	@Override
	public String getTypeHint() {
		return MTValues.getString(R.string.Calendar_Meal_Type);
	}

	@Override
	public String getTimeHint() {
		return MTValues.getString(R.string.Reminder_Time);
	}

	@Override
	public synchronized void saveData(Object changedValue) {
		float readingValue = MTViewUtil.convertValueToStandard(
				getReadingValue(), "Blood glucose");
		// Bounds are checked in standard units and are inclusive, so 20 and 600 pass and 19.9
		// fails. A rejected value returns silently: the base save does not run and no analytics
		// event is sent.
		if (readingValue < 20 || readingValue > 600) {
			return;
		}

		super.saveData(changedValue);

		// Google Analytics Event tracking

		List<Object> event = new ArrayList<Object>();
		// General purpose GA event
		event.add(new GoogleAnalyticsEvent("GlucoseEntered", "event",
				"viaDataEntry"));
		MTInternalEventManager.getInstance()
				.sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SS_BG_ENTRY, event);
	}
 
}
