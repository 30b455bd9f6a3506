/*
 * Handles the insulin tab of treatment entry by keeping the raw values that get saved (an insulin
 * type key, an optional brand key, a time of day in seconds and the amount) apart from a display
 * model holding localized text. Edits to the amount are parsed, converted, shown in the tab title
 * and reported to a single registered observer, with -1 meaning no amount. Type, brand and time
 * are chosen through dialogs the view presents, and their callbacks update both the raw fields and
 * the model before re-rendering. Saving writes an insulin record and analytics only when the
 * amount is above 0.
 */
package org.renbenex.sugarsense.activity.data.viewmodel;

import android.text.Editable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.activity.data.view.MTTimeEntryView;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.analytics.MTMixPanelManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.dataentry.model.MTInsulinData;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.model.analytics.mixpanel.treatment.TreatmentQuickInsulinEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;

public class SSTreatmentInsulinEntryViewModel {
	/**
	 * Untranslated data-definition key; the model holds its localized text, and the type dialog
	 * maps positions back to this key.
	 */
	protected String mInsulinType = "Rapid-acting";
	protected String mInsulinBrand;
	/**
	 * Time of day in seconds, from MTDateUtil.getTimeOfDay divided by 1000; it matches the model's
	 * mTimeOfDay until the time dialog changes both.
	 */
	protected long mInsulinTime = MTDateUtil.getTimeOfDay()/1000;
	/**
	 * -1 marks no amount; both saving and the parent's save button require a value above 0.
	 */
	protected Float mInsulinValue = -1f; 
		
	protected final SSTreatmentInsulinEntryModel mModel;
	protected final SSTreatmentInsulinEntryView mView;
	/**
	 * Only one observer is held; registering again replaces it.
	 */
	protected SSTreatmentInsulinEntryObserver mObserver;
	
	public static interface SSTreatmentInsulinEntryView extends MTTimeEntryView{
		public void renderModel(SSTreatmentInsulinEntryModel model);
		public void presentDialog(String title, MTAlertDialogListViewItem[] items, int selectedIndex,
				                  MTViewUtil.MTSingleSelectAlertDialogListener listener);

	}	
	
	public static interface SSTreatmentInsulinEntryObserver {
		void insulinUpdated(float insulinValue);
	}
	
	public SSTreatmentInsulinEntryViewModel(SSTreatmentInsulinEntryView view) {
		mInsulinType = "Rapid-acting";  
		// The model is an inner class, so it is created here with this instance as its owner; the
		// default key "Rapid-acting" is localized in the model's constructor.
		mModel = new SSTreatmentInsulinEntryModel(mInsulinType);
		mView = view;
		renderModel();
	}

	private static void saveInsulinData(float insulin_value, String insulin_type, String insulin_brand, long insulin_time){
		if(insulin_value>0){
			// Each count is raised by one to include the record about to be saved; for example, 9
			// stored insulin entries and 4 meds entries give a profile total of 14.
			int totalInsulinData = DBQuery.getCount("Insulin") + 1;
			int totalInsulinThisMonthData = DBQuery.getCountThisMonth("Insulin") + 1;
			int totalMedsData = MTPreferenceUtil.getTreatmentMedsTotalData();
			int totalMedsThisMonthData = MTPreferenceUtil.getTreatmentMedsTotalDataThisMonth();
			
			MTMixPanelManager.getInstance().trackUpdatedTreatmentProfileProperty(totalInsulinData + totalMedsData,
			                                                                     totalInsulinThisMonthData + totalMedsThisMonthData);
	
			// The record's date is the moment of saving, while the chosen time of day is stored
			// separately through setTimeOfDay.
			final MTInsulinData insulinData = new MTInsulinData(new Date());
			insulinData.setInsulinValue(insulin_value);
			insulinData.setInsulinType(insulin_type);
			// The brand is null unless one was picked in the brand dialog, and it is passed on as
			// is.
			insulinData.setInsulinBrand(insulin_brand);
			insulinData.setTimeOfDay(insulin_time);
			insulinData.saveInBackground();
			
			List<Object> eventData = new ArrayList<Object>();
			eventData.add(new TreatmentQuickInsulinEvent("QuickAdd", insulin_type, insulin_brand, totalInsulinData, totalInsulinThisMonthData));
			
			//Send the Analytics Events
			MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.DATA_ENTRY_QUICK_INSULIN, eventData);
	    }
	}

	public void registerInsulinEntryObserver(SSTreatmentInsulinEntryObserver observer){
		mObserver = observer;
	}

	protected void notifyInsulinObserver(float insulinValue) {
		if (mObserver != null) {
			mObserver.insulinUpdated(insulinValue);
		}
	}
	
	public void didClickSave(){
		saveInsulinData(mInsulinValue, mInsulinType, mInsulinBrand, mInsulinTime);
	}	
	
	public void insulinEntryUpdated(Editable s) {	
		// Blank text and text that Float.valueOf rejects both reset the amount to -1, restore the
		// plain tab title and hide the content.
		if (s.toString() != null && s.toString().trim().length() >= 1) {
			try {

				Float insulinInput = Float.valueOf(s.toString());
				// The amount is converted with the "Insulin" setting before it is stored, shown
				// and passed on, so the title and the save both use the converted figure.
				insulinInput = MTViewUtil.convertValueToStandard(insulinInput, "Insulin");
				
				mInsulinValue = insulinInput;
				mModel.mTabTitle = MTValues.getString(R.string.Treatments_Insulin) + ": " + getFormattedValue(insulinInput);	

				mModel.mIsContentHidden = false;
			} catch (NumberFormatException e) {
				mModel.mTabTitle = MTValues.getString(R.string.Treatments_Insulin);
				
				mInsulinValue = -1.0f;
				mModel.mIsContentHidden = true;
			}
		} else {
			mInsulinValue = -1.0f;
			mModel.mTabTitle = MTValues.getString(R.string.Treatments_Insulin);
			mModel.mIsContentHidden = true;
		}
		
		// The observer is notified on every call, including resets, so the parent's save button
		// follows the field as it is edited.
		notifyInsulinObserver(mInsulinValue);
		
		renderModel();
	}
	
	private String getFormattedValue(float value){
		return MTViewUtil.getDecimalFormatter("#.#").format(value);
	}
	
	public void didClickInsulinType(){
		final String[] insulin_types = MTC.dataDef.insulin_values.INSULIN_TYPES;
		
		// The dialog opens on the entry matching the current key; items are built in the same
		// order as insulin_types, so the selected position indexes back into that array.
		int preSelectedIndex = MTViewUtil.getPreselectedIndex(mInsulinType, insulin_types);
		
		MTAlertDialogListViewItem[] items = new MTAlertDialogListViewItem[insulin_types.length];
		for(int i = 0; i < insulin_types.length; i++){
			String insulinType = insulin_types[i];
			items[i] = new MTAlertDialogListViewItem(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(insulinType).getInternationalizedString(), true);
		}
		
		mView.presentDialog(MTValues.getString(R.string.Calendar_Insulin_Type), items, preSelectedIndex, new MTViewUtil.MTSingleSelectAlertDialogListener() {

			@Override
			public void onItemSelected(int position, MTInternationalizedString internationalizedValue) {			
				// The raw key used for saving and the localized text used for display are updated
				// together.
				mInsulinType = insulin_types[position];
				mModel.mInsulinType = internationalizedValue.getInternationalizedString();
				
				renderModel();				
			}
		});
	}

	public void didClickInsulinBrand(){
		final String[] insulin_brand = MTC.dataDef.insulin_brand.INSULIN_BRAND;
		MTAlertDialogListViewItem[] itemsBrand = new MTAlertDialogListViewItem[insulin_brand.length];
		for(int i = 0; i < insulin_brand.length; i++){
			String insulinBrand = insulin_brand[i];
			itemsBrand[i] = new MTAlertDialogListViewItem(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(insulinBrand).getInternationalizedString(), true);
		}
		
		// The brand dialog always opens with the first entry selected, whatever brand was chosen
		// before.
		mView.presentDialog( MTValues.getString(R.string.Android_Category_Insulin_Name), itemsBrand, 0, new MTViewUtil.MTSingleSelectAlertDialogListener() {

				@Override
				public void onItemSelected(int position, MTInternationalizedString internationalizedValue) {			
					mInsulinBrand = insulin_brand[position];
					mModel.mInsulinBrand = internationalizedValue.getInternationalizedString();
					
					renderModel();
				}
		});
	}
	
	public void didClickInsulinTime(){
		
		long defaultTime = mModel.mTimeOfDay;
		
		MTDebug.log("Edit time from default: " + mModel.mTimeOfDay);
		
		mView.presentTimeDialog(defaultTime, new MTViewUtil.MTDataEntryTimePickerChangeListener() {
			
			@Override
			public void onTimeChanged(long timeInMiliseconds) {
				// The picker reports milliseconds, and dividing by 1000 gives seconds (30,600,000
				// becomes 30,600); both the model and mInsulinTime take that value, so display and
				// save agree.
				long time = timeInMiliseconds / 1000;
				
				mModel.mTimeOfDay = time;
				mInsulinTime = time;
				
				renderModel();
			}
		});
	}		
	
	protected void renderModel(){
		mView.renderModel(mModel);
	}
	
	/**
	 * Non-static inner class, so each instance belongs to the view model that created it; that
	 * view model writes the fields directly, and the view reads them through the getters.
	 */
	public class SSTreatmentInsulinEntryModel {
		protected long mTimeOfDay = MTDateUtil.getTimeOfDay() / 1000; 		
		protected boolean mIsContentHidden = true;

		protected String mInsulinType;
		protected String mInsulinBrand;
		protected String mTabTitle;
		
		protected SSTreatmentInsulinEntryModel(String defaultInsulinType) {
			mInsulinType = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(defaultInsulinType).getInternationalizedString();
			mInsulinBrand = null;
			mTabTitle = MTValues.getString(R.string.Treatments_Insulin);
		}

		public boolean getIsContentHidden(){
			return mIsContentHidden;
		}

		public String getInsulinTimeText(){
			// A value of -1 in mTimeOfDay yields empty text; otherwise the seconds value is
			// formatted by MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString.
			return mTimeOfDay==-1 ? "" : MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(mTimeOfDay);
		}
		
		public String getTabTitle() {
			return mTabTitle;
		}
		
		public String getInsulinType() {
			return mInsulinType;
		}
		
		public String getInsulinBrand() {
			return mInsulinBrand;
		}
	}
}
