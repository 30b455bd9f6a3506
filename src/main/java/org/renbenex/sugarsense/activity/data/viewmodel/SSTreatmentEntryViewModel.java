/*
 * Coordinates a two-tab treatment entry screen that hosts an insulin view model and a meds view
 * model. It registers itself as observer of both, keeps their latest insulin amount and
 * selected-meds count, and shows the save button when either holds something to save. The tab
 * layout comes from the stored treatment type preference. Saving forwards to both sub view models
 * in turn and then asks the view to finish.
 */
package org.renbenex.sugarsense.activity.data.viewmodel;

import org.renbenex.sugarsense.util.SSPreferenceUtil;

public class SSTreatmentEntryViewModel implements SSTreatmentInsulinEntryViewModel.SSTreatmentInsulinEntryObserver,
		SSTreatmentMedsEntryViewModel.SSTreatmentMedsEntryObserver {
	/**
	 * Latest insulin amount from insulinUpdated; it starts at 0 so save stays hidden, and the
	 * insulin view model reports -1 when its field is empty or unparsable.
	 */
	protected Float mInsulinValue = 0.0f;
	protected int mNumMeds = 0;

	protected final SSTreatmentEntryView mView;
	protected final SSTreatmentEntryModel mModel;
	protected final SSTreatmentInsulinEntryViewModel mInsulinViewModel;
	protected final SSTreatmentMedsEntryViewModel mMedsViewModel;

	public static enum TAB{
		Insulin,
		Meds
	}

	public static interface SSTreatmentEntryView {
		public void finish();
		
		public void renderModel(SSTreatmentEntryModel model);
	}
	
	public SSTreatmentEntryViewModel(SSTreatmentEntryView view, SSTreatmentInsulinEntryViewModel insulinViewModel,
									 SSTreatmentMedsEntryViewModel medsViewModel) {
		mView = view;
		// The model is built before registering as observer, because each observer callback writes
		// to it through updateSaveButton.
		mModel = initDefaultModel();
		
		mInsulinViewModel = insulinViewModel;
		mInsulinViewModel.registerInsulinEntryObserver(this);
		
		mMedsViewModel = medsViewModel;
		mMedsViewModel.registerMedsObserver(this);

		renderModel();
	}
	
	protected static SSTreatmentEntryModel initDefaultModel(){
		SSTreatmentEntryModel defaultModel = new SSTreatmentEntryModel();
		//if the profile already has a treatment type show only that tab, otherwise show both tabs
		if(SSPreferenceUtil.getTreatmentType().equals("Insulin")){
			// A stored "Insulin" or "Meds" type hides the tab bar and fixes the active tab; any
			// other stored value shows both tabs with Insulin active.
			defaultModel.mTabContainerVisible = false;
			defaultModel.mActiveTab = TAB.Insulin;
		}
		else if(SSPreferenceUtil.getTreatmentType().equals("Meds")){
			defaultModel.mTabContainerVisible = false;
			defaultModel.mActiveTab = TAB.Meds;
		}
		else{
			//default to insulin
			defaultModel.mActiveTab = TAB.Insulin;
			defaultModel.mTabContainerVisible = true;
		}
		
		return defaultModel;
	}

	public void didClickInsulinTab(){
		mModel.mActiveTab = TAB.Insulin;
		renderModel();
	}
	
	public void didClickMedsTab(){
		mModel.mActiveTab = TAB.Meds;
		renderModel();
	}
	
	@Override
	public void insulinUpdated(float insulinValue) {
		mInsulinValue = insulinValue;
		updateSaveButton();
	}

	@Override
	public void medsUpdated(int medsSelected) {
		mNumMeds = medsSelected;
		updateSaveButton();
	}
	
	protected void updateSaveButton() {
		// Visible when insulin is above 0 or the meds count is nonzero: insulin -1 with 0 meds
		// hides it, while insulin 2.5 or one selected med shows it.
		mModel.mIsSaveVisible = !(mInsulinValue <= 0) || mNumMeds != 0;
		
		renderModel();
	}

	protected void renderModel(){
		mView.renderModel(mModel);
	}
	
	//forwards save button event to the Insulin and Meds ViewModels
	public void didClickSave() {
		mModel.mIsLoading = true;
		// Insulin is saved before meds, and each sub view model decides for itself whether to
		// write; the insulin one writes only when its amount is above 0.
		mInsulinViewModel.didClickSave();
		mMedsViewModel.didClickSave();

		mView.finish();
	}	
	
	public static class SSTreatmentEntryModel {
		protected boolean mIsLoading = false;
		protected boolean mIsSaveVisible = false;
		protected boolean mTabContainerVisible = false;
		
		protected TAB mActiveTab = TAB.Insulin;

		public boolean getIsTabContainerVisible(){
			return mTabContainerVisible;
		}

		public boolean getIsLoading() {
			return mIsLoading;
		}
		
		public TAB getActiveTab() {
			return mActiveTab;
		}
		
		public boolean getIsSaveVisible() {
			return mIsSaveVisible;
		}
	}
}
