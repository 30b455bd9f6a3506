/*
 * Holds the state behind a quick medication entry screen: which of the user's set-up medications
 * are checked, the time of day to log them at and the tab title showing how many are checked. The
 * owning view passes clicks and toggles in, and each change rebuilds the model from
 * mCheckedMedsList and pushes it back through renderModel. A single optional observer gets the
 * checked count after every toggle. Save writes one health record per checked name and sends
 * matching analytics and internal events.
 */
package org.renbenex.sugarsense.activity.data.viewmodel;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.data.view.MTTimeEntryView;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.analytics.MTMixPanelManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.model.analytics.mixpanel.treatment.TreatmentQuickMedsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.renbenex.sugarsense.util.SSMedicationListHelper;

public class SSTreatmentMedsEntryViewModel {

	/**
	 * Receives every rebuilt model; the constructor already calls it, so the view must be able to
	 * render before construction returns.
	 */
	protected final SSTreatmentMedsEntryView mView;
	protected final SSTreatmentMedsEntryModel mModel;

	protected SSTreatmentMedsEntryObserver mObserver;

	/**
	 * Base, untranslated medication names; the guards in didToggleMed keep each name at most once.
	 */
	private List<String> mCheckedMedsList = new ArrayList<String>();

	public SSTreatmentMedsEntryViewModel(SSTreatmentMedsEntryView view){
		mView = view;
		mModel = new SSTreatmentMedsEntryModel();

		// The checked list is empty here, so the title is the bare label and every listed
		// medication starts unchecked.
		mModel.mTabTitle = constructTitle(mCheckedMedsList);
		mModel.mSelectedMeds = getVisibleMedsFromCheckedList(mCheckedMedsList);
		
		renderModel();
	}
	
	/**
	 * Does nothing for an empty list; a negative time of day is stored as 0.
	 */
	protected static void saveMedsData(List<String> meds , long meds_time){

		if(meds_time < 0){
			meds_time = 0;
		}
		
		if(meds.size() > 0){
			for(String med : meds){

				TreatmentQuickMedsEvent treatmentQuickMedsEvent = new TreatmentQuickMedsEvent("QuickAdd", med);

				int totalMedsData = treatmentQuickMedsEvent.getTotalData();
				int totalMedsThisMonthData = treatmentQuickMedsEvent.getTotalThisMonthData();
				// Insulin counts are added to the medication counts so the profile property
				// reports treatment entries of both kinds.
				int totalInsulinData = DBQuery.getCount("Insulin");
				int totalInsulinThisMonthData = DBQuery.getCountThisMonth("Insulin");

				MTMixPanelManager.getInstance().trackUpdatedTreatmentProfileProperty(totalInsulinData + totalMedsData , totalInsulinThisMonthData + totalMedsThisMonthData);
				
				// Each record gets the current date, while the chosen time of day (in seconds) is
				// set separately.
				MTHealthData healthData = new MTHealthData(new Date() , med , true);
				healthData.setTimeOfDay(meds_time);
				healthData.saveInBackground();
				
				List<Object> eventData = new ArrayList<Object>();

				eventData.add(treatmentQuickMedsEvent);
				
				MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.DATA_ENTRY_QUICK_MEDS , eventData);
			}

		}
	}

	/**
	 * With two checked names the result is the label followed by ": 2"; with none it is the label
	 * alone.
	 */
	protected static String constructTitle(List<String> checkedMedsList){
		String tileText;

		int size = checkedMedsList.size();
		
		if(size > 0){
			tileText = MTValues.getString(R.string.Treatments_Meds) + ": " + size;	
		}else{
			tileText = MTValues.getString(R.string.Treatments_Meds);
		}

		return tileText;
	}

	protected void renderModel(){
		mView.renderModel(mModel);
	}
	
	public void didClickSave(){
		saveMedsData(mCheckedMedsList , mModel.mTimeOfDay);
	}
	
	public void didClickMedsTime() {
		long defaultTime = mModel.mTimeOfDay;
		
		// The picker's current value is the model's stored time, so reopening it shows the last
		// choice.
		mView.presentTimeDialog(defaultTime , new MTViewUtil.MTDataEntryTimePickerChangeListener(){

			@Override
			public void onTimeChanged(long timeInMiliseconds) {
				// The picker reports milliseconds but the model keeps seconds, matching its
				// initial value; 30,600,000 ms becomes 30,600.
				long time = timeInMiliseconds / 1000;
				mModel.mTimeOfDay = time;
				renderModel();
			}
		});

	}

	public void didToggleMed(MTInternationalizedString intlMedName , boolean checked) {
		// The base string is used so it matches the names that getVisibleMedsFromCheckedList tests
		// against.
		String medName = intlMedName.getBaseString();

		// Checking an already checked name or unchecking an absent one leaves the list as it was,
		// but the model is still rebuilt and rendered.
		if(checked && !mCheckedMedsList.contains(medName)){
			mCheckedMedsList.add(medName);
		}else if(!checked && mCheckedMedsList.contains(medName)){
			mCheckedMedsList.remove(medName);
		}

		mModel.mSelectedMeds = getVisibleMedsFromCheckedList(mCheckedMedsList);
		mModel.mTabTitle = constructTitle(mCheckedMedsList);

		notifyMedsObserver();
		renderModel();
	}

	public void didClickMedsSettings(MTBaseActivity activity){
		SSNavigation.navigateToTreatmentSetup(activity, false, new MTBaseActivity.ActivityResultCallback() {

			@Override
			public void onResult(int resultCode, Intent data) {
				// Checks are cleared after returning from treatment setup, so the rebuilt list
				// starts fully unchecked and the observer is told the count is 0.
				mCheckedMedsList.clear();
				
				mModel.mSelectedMedsUpdated = true;
				mModel.mSelectedMeds = getVisibleMedsFromCheckedList(mCheckedMedsList);
				mModel.mTabTitle = constructTitle(mCheckedMedsList);
				
				notifyMedsObserver();
				renderModel();
			}
		});
	}

	/**
	 * Rows follow the order of SSMedicationListHelper.getSelectedMeds; a checked name absent from
	 * it gets no row, though it still counts in the title.
	 */
	protected List<SSTreatmentSelectedMed> getVisibleMedsFromCheckedList(List<String> checkedList){
		List<SSTreatmentSelectedMed> visibleMeds = new ArrayList<SSTreatmentSelectedMed>();
		
		for(String selectedMed : SSMedicationListHelper.getSelectedMeds()){
			MTInternationalizedString intlSelectedMed = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(selectedMed);
			boolean isChecked = checkedList.contains(selectedMed);
			
			visibleMeds.add(new SSTreatmentSelectedMed(intlSelectedMed, isChecked));
		}
		
		return visibleMeds;
	}

	/**
	 * Only one observer is kept; registering again replaces it.
	 */
	public void registerMedsObserver(SSTreatmentMedsEntryObserver observer){
		mObserver = observer;
	}

	protected void notifyMedsObserver(){
		if(mObserver != null){
			mObserver.medsUpdated(mCheckedMedsList.size());
		}
	}

	// ********************************************************************************************************************
	// Interface

	public interface SSTreatmentMedsEntryView extends MTTimeEntryView{

		void renderModel(SSTreatmentMedsEntryModel model);

	}

	public class SSTreatmentMedsEntryModel{
		/**
		 * Seconds since midnight, the unit getTimeOfDayText expects; -1 renders as an empty
		 * string.
		 */
		protected long mTimeOfDay = MTDateUtil.getTimeOfDay()/1000;
		/**
		 * Set only when returning from treatment setup and never reset here, so it stays true from
		 * then on.
		 */
		protected boolean mSelectedMedsUpdated = false;
		protected List<SSTreatmentSelectedMed> mSelectedMeds = new ArrayList<SSTreatmentSelectedMed>();
		protected String mTabTitle = "";

		protected SSTreatmentMedsEntryModel(){
			
		}

		public String getTimeOfDayText(){
			return mTimeOfDay == -1 ? "" : MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(mTimeOfDay);
		}

		public String getMedsTabTitle(){
			return mTabTitle;
		}

		public boolean getSelectedMedsUpdated(){
			return mSelectedMedsUpdated;
		}

		public List<SSTreatmentSelectedMed> getSelectedMeds(){
			return mSelectedMeds;
		}
	}

	public class SSTreatmentSelectedMed{
		protected MTInternationalizedString mMedsText;
		protected boolean mChecked;

		protected SSTreatmentSelectedMed(MTInternationalizedString text , boolean checked){
			mMedsText = text;
			mChecked = checked;
		}

		public MTInternationalizedString getMedText(){
			return mMedsText;
		}

		public boolean getCheckedState(){
			return mChecked;
		}
	}

	// ********************************************************************************************************************
	// Interface

	public interface SSTreatmentMedsEntryObserver{

		void medsUpdated(int medsCount);

	}
}
