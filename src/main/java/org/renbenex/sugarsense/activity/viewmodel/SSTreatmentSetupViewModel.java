/*
 * Decides which parts of the treatment setup screen are visible as the setup fragment reports the
 * chosen treatment type and medications. Every report updates the model and re-renders it through
 * the view.
 */
package org.renbenex.sugarsense.activity.viewmodel;

import java.util.List;

import org.renbenex.sugarsense.fragments.viewmodel.SSTreatmentSetupFragmentViewModel;

public class SSTreatmentSetupViewModel implements SSTreatmentSetupFragmentViewModel.SSTreatmentSetupFragmentObserver{

	protected boolean mFirstTime;
	
	protected final SSTreatmentSetupView mView;
	protected final SSTreatmentSetupModel mModel;

	public SSTreatmentSetupViewModel(SSTreatmentSetupView view , boolean firstTime){
		mFirstTime = firstTime;
		mView = view;
		mModel = new SSTreatmentSetupModel();
	}

	protected void renderModel(){
		mView.renderModel(mModel);
	}

	@Override
	public void onTreatmentSelectionsUpdated(String treatmentType, List<String> medsSelected) {
		int selectedMedsCount = medsSelected.size();
		
		// An empty type or "Insulin" shows the first-time text; any other type hides it.
		if((treatmentType.length() == 0) || treatmentType.equals("Insulin")){
			mModel.mFirstTimeTextVisible = true;
		}else{
			mModel.mFirstTimeTextVisible = false;
		}
		
		// Next is hidden when no medication is chosen, unless the type is "Insulin"; outside
		// first-time setup it is never turned on, so it keeps its last value. For example,
		// "Insulin" with no medications during first-time setup shows Next.
		if((selectedMedsCount == 0) && !treatmentType.equals("Insulin")){
			mModel.mNextVisible = false;
		}else{
			if(mFirstTime){
				mModel.mNextVisible = true;
			}
		}

		renderModel();
	}

	// ********************************************************************************************************************
	// Interface

	public interface SSTreatmentSetupView{
		void renderModel(SSTreatmentSetupModel model);
	}

	public class SSTreatmentSetupModel{
		private boolean mNextVisible = false;
		private boolean mFirstTimeTextVisible = false;
		
		protected SSTreatmentSetupModel(){
			
		}
		
		public boolean getNextBtnVisible(){
			return mNextVisible;
		}
		
		public boolean getFirstTimeTextVisible(){
			return mFirstTimeTextVisible;
		}
	}
}
