/*
 * Keeps a treatment-setup screen in step with the stored treatment type and selected medications.
 * Each change is written to SSPreferenceUtil or SSMedicationListHelper first, then the registered
 * observer is told, then updateUI rebuilds the model from storage and hands it to the view.
 * Storage, not the model, holds the state between calls. The view must be able to render during
 * construction, since the constructor renders once.
 */
package org.renbenex.sugarsense.fragments.viewmodel;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.util.SSMedicationListHelper;
import org.renbenex.sugarsense.util.SSPreferenceUtil;

public class SSTreatmentSetupFragmentViewModel {
	
	public static final String TREATMENTS_MEDS_TYPE = "Meds";
	public static final String TREATMENTS_INSULIN_TYPE = "Insulin";
	public static final String TREATMENTS_BOTH_TYPE = "Both";
	
	/**
	 * Order matters: indices 0, 1 and 2 are Meds, Insulin and Both. The map below and the
	 * selection dialog's positions both rely on that order.
	 */
	public static List<MTInternationalizedString> TREATMENT_TYPES = new ArrayList<MTInternationalizedString>();
	/**
	 * Keys are the stored base strings, so a stored type can be turned back into its display
	 * entry.
	 */
	public static Map<String, MTInternationalizedString> MAPPED_TREATMENT_TYPES = new HashMap<String, MTInternationalizedString>();
	static{
		TREATMENT_TYPES.addAll(Arrays.asList(new MTInternationalizedString(R.string.Treatments_Meds, TREATMENTS_MEDS_TYPE),
				new MTInternationalizedString(R.string.Treatments_Insulin, TREATMENTS_INSULIN_TYPE),
				new MTInternationalizedString(R.string.Treatments_Both, TREATMENTS_BOTH_TYPE)));
		
		MAPPED_TREATMENT_TYPES.put(TREATMENTS_MEDS_TYPE, TREATMENT_TYPES.get(0));
		MAPPED_TREATMENT_TYPES.put(TREATMENTS_INSULIN_TYPE, TREATMENT_TYPES.get(1));
		MAPPED_TREATMENT_TYPES.put(TREATMENTS_BOTH_TYPE, TREATMENT_TYPES.get(2));
	}
	
	protected final SSTreatmentSetupFragmentView mView;
	protected final SSTreatmentSetupFragmentModel mModel;
	protected SSTreatmentSetupFragmentObserver mObserver;
	
	public SSTreatmentSetupFragmentViewModel(SSTreatmentSetupFragmentView view){
		mView = view;
		mModel = new SSTreatmentSetupFragmentModel();
		// Renders once from stored preferences, so the view shows the saved state before any user
		// action.
		updateUI();
	}
	
	public void registerSetupObserver(SSTreatmentSetupFragmentObserver observer){
		mObserver = observer;
		// Sends the current stored selections at once, so a new observer does not wait for the
		// next change.
		notifyTreatmentSetupObserver();
	}
	
	protected void renderModel(){
		mView.renderModel(mModel);
	}
	
	protected void updateUI(){
		final String treatmentType = SSPreferenceUtil.getTreatmentType();
		MTDebug.log("Stored treatment type: " + treatmentType);
		// With no stored type the text keeps its previous value, which is an empty string in a new
		// model.
		if(!TextUtils.isEmpty(treatmentType)){
			final String mappedTypeString = MAPPED_TREATMENT_TYPES.get(treatmentType).getInternationalizedString();
			mModel.mTypeText = mappedTypeString;
		}
		// Only Meds and Both show the full setup; an empty type or Insulin shows only the type
		// selector. For example, a stored "Both" hides the selector and shows the full setup.
		if(TextUtils.isEmpty(treatmentType) || SSPreferenceUtil.getTreatmentType().equals(TREATMENTS_INSULIN_TYPE)){
			mModel.mTypeSelectionVisibility = true;
			mModel.mFullSetupVisibility = false;
		}else{
			mModel.mTypeSelectionVisibility = false;
			mModel.mFullSetupVisibility = true;
		}
		renderModel();
	}

	public void onTreatmentTypeClicked(){
		final String storedTreatmentType = SSPreferenceUtil.getTreatmentType();
		// Stays 0, the Meds entry, when the stored type is empty or matches no entry.
		int selectedIndex = 0;
		final String[] treatmentStrings = new String[TREATMENT_TYPES.size()];
		 for(int i = 0; i < treatmentStrings.length; i++){
			 treatmentStrings[i] = TREATMENT_TYPES.get(i).getInternationalizedString();
			 if(TREATMENT_TYPES.get(i).getBaseString().equals(storedTreatmentType)){
				 selectedIndex  = i;
			 }
		 }
		mView.presentTreatmentTypeSelection(treatmentStrings, selectedIndex, new MTViewUtil.MTSingleSelectAlertDialogListener() {
			
			@Override
			public void onItemSelected(int position, MTInternationalizedString itemText) {
				// The dialog position indexes the same list its strings were built from, so it
				// maps back to the stored base string rather than the translated text.
				final String treatmentType = TREATMENT_TYPES.get(position).getBaseString();
				onTreatmentTypeSelected(treatmentType);
			}
		});
	}
	
	public void onTreatmentTypeSelected(String treatmentType){
		// Storage is written before notifying and re-rendering, since both read the type back from
		// preferences.
		SSPreferenceUtil.setTreatmentType(treatmentType);
		notifyTreatmentSetupObserver();
		updateUI();
	}
	
	public void onMedicationTypesSelected(List<String> medTypes){
		SSMedicationListHelper.setSelectedMedicationList(medTypes);
		notifyTreatmentSetupObserver();
		updateUI();
	}
	
	protected void notifyTreatmentSetupObserver(){
		if(mObserver != null){
			// Reads both values fresh from storage, so the observer gets the saved state rather
			// than the argument that caused the change.
			mObserver.onTreatmentSelectionsUpdated(SSPreferenceUtil.getTreatmentType(), SSMedicationListHelper.getSelectedMeds());
		}
	}
	
	public static interface SSTreatmentSetupFragmentView{
		void renderModel(SSTreatmentSetupFragmentModel model);
		void presentTreatmentTypeSelection(String[] treatmentStrings, int selectedIndex, MTViewUtil.MTSingleSelectAlertDialogListener listener);
	}
	
	public static interface SSTreatmentSetupFragmentObserver{
		void onTreatmentSelectionsUpdated(String treatmentType, List<String> selectedTreatments);
	}
	
	/**
	 * Holder written only by the enclosing view model; the view reads it through the getters.
	 */
	public static class SSTreatmentSetupFragmentModel{
		
		protected String mTypeText = "";
		protected boolean mTypeSelectionVisibility = false;
		protected boolean mFullSetupVisibility = false;
		
		protected SSTreatmentSetupFragmentModel(){

		}
		
		public String getTreatmentTypeText(){
			return mTypeText;
		}
		
		public boolean getTypeSelectionVisibility(){
			return mTypeSelectionVisibility;
		}
		
		public boolean getFullSetupVisibility(){
			return mFullSetupVisibility;
		}
		
	}
	

}
