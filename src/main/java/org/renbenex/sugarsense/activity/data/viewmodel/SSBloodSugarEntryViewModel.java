/*
 * Drives the blood sugar quick-entry screen by keeping one SSBloodSugarEntryDataModel, changing it
 * in response to view callbacks, and pushing the whole model back through
 * SSBloodSugarEntryView.renderDataModel after each change. Loading reads today's note record into
 * mNoteData on a background task, then clears the loading flag and asks the view to wire its
 * listeners. Typed values are converted, checked against the user's hypo and hyper thresholds, and
 * shown with a matching message and color. Saving appends any note to the day's note record,
 * stores a nonzero reading and sends analytics, then shows a tips banner before closing the
 * activity with or without the value.
 */
package org.renbenex.sugarsense.activity.data.viewmodel;

import android.content.Intent;
import android.text.Editable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.diabetes.MTDiabetesManager;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;

/**
 * Must be built once the view can render, because the constructor already renders a fresh default
 * model; onActivityCreated then starts the load.
 */
public class SSBloodSugarEntryViewModel {
	//define the minimal and maximum blood sugar values
	static final int BLOOD_SUGAR_INVALID_LOW = 20;
	/**
	 * With the low bound this marks the span, inclusive at both ends, in which onValueInput gives
	 * range feedback; converted values outside it, such as 15 or 650, get an empty message and
	 * color 0, yet the content is still shown.
	 */
	static final int BLOOD_SUGAR_INVALID_HIGH = 600;
		
	protected SSBloodSugarEntryView mView;
	/**
	 * Single mutable model shared by every handler and passed to the view on each render; the view
	 * reads it only through the getters.
	 */
	protected SSBloodSugarEntryDataModel mModel;
	
	public SSBloodSugarEntryViewModel(final SSBloodSugarEntryView view) {
		mView = view;
		mModel = new SSBloodSugarEntryDataModel();		
		mView.renderDataModel(mModel);
	}
	
	public void onActivityCreated() {
		loadData();
	}
	
	public void loadData(){
		// The loading flag is rendered before the background query starts, so the view can reflect
		// it until onData clears it.
		mModel.mIsLoading = true;
		mView.renderDataModel(mModel);
		
		getData(new SSBloodSugarEntryDataModelCompletion(){

			@Override
			public void onData(SSBloodSugarEntryDataModel data) {
				// Nothing is taken from the loaded result: the day's note stays in mNoteData, and
				// date, type, value and notes the user set while loading are kept.
				mModel.mIsLoading = false;
				mView.renderDataModel(mModel);
				// Listener wiring is requested only here, after the first load has completed and
				// the cleared loading flag has been rendered.
				mView.configureListeners();
			}
			
		});
	}
	
	/**
	 * Holds today's note record as read by getData, or a record newly built by save; save appends
	 * to it, so later saves through the same view model extend the same record.
	 */
	protected MTHealthData mNoteData;
	protected void getData(final SSBloodSugarEntryDataModelCompletion completion){
		MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncTaskUtil.MTAsyncHandler<SSBloodSugarEntryDataModel>(){

			@Override
			public SSBloodSugarEntryDataModel runOnBackground() {
				SSBloodSugarEntryDataModel bloodSugarEntryDataModel = new SSBloodSugarEntryDataModel();
				// Runs off the UI thread; the record found for the current date is kept in
				// mNoteData so that save appends to it rather than building a new record.
				mNoteData = DBQuery.query("Note", new Date());
				// A missing note yields an empty string, never null, in the returned model.
				bloodSugarEntryDataModel.mNotes = mNoteData != null ? mNoteData.getValueAsStringValue() : "";
				return bloodSugarEntryDataModel;
			}

			@Override
			public void runOnPostExecute(SSBloodSugarEntryDataModel result) {
				completion.onData(result);
			}
			
		}).execute();
	}
	
	public void save(MTBaseActivity context) {
		// The loading state is rendered first and is not cleared in this method, because the
		// activity is closed after the tips banner.
		mModel.mIsLoading = true;
		mView.renderDataModel(mModel);
		
		//Send the event that glucose was entered
		List<Object> eventData = new ArrayList<Object>();
		eventData.add(new GoogleAnalyticsEvent("GlucoseEntered", "event", "viaPrimaryScreen"));
		
		// Only non-blank notes are written; whitespace-only text is ignored and sends no
		// NotesEntered event.
		if(mModel.mNotes != null && mModel.mNotes.trim().length() > 0){
			if(mNoteData == null){
				// With no existing record, a new Note entry is created at the reading's date
				// holding one line of the form "<time>: <note>", where the time comes from
				// MTDateUtil.getNoteFormatedTime applied to mModel.mDate.
				mNoteData = new MTHealthData(mModel.mDate, "Note", MTDateUtil.getNoteFormatedTime(mModel.mDate) + ": " + mModel.mNotes);
			}
			else {
				// Otherwise the new line is appended after a line break, so after two saves in one
				// day the record holds "<time1>: <note1>" and "<time2>: <note2>" on separate
				// lines.
				String value = mNoteData.getValueAsStringValue();
				value += "\n"; //new line
				value += MTDateUtil.getNoteFormatedTime(mModel.mDate) + ": " + mModel.mNotes;
				mNoteData.setValue(value);	
			}
			
			mNoteData.saveInBackground();
			//Send the event that notes were entered
			eventData.add(new GoogleAnalyticsEvent("NotesEntered", "BG", "true"));				
		}
		
		//Send the Analytics Events	
		MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_BG_ENTER_SAVE, eventData);
		
		
		// A value of 0 means no number is held (blank or unparsable input resets it to 0), so no
		// glucose record is written; any other value, even one outside 20..600, is saved with the
		// chosen type's base string and mModel.mDate.
		if(mModel.mCurrentBloodSugarValue != 0){
			MTBloodGlucoseData currentBSData = new MTBloodGlucoseData(mModel.mDate);			
			currentBSData.setGlucoseType(mModel.mCurrentBloodSugarType.getBaseString());
			currentBSData.setGlucoseValue(mModel.mCurrentBloodSugarValue);
			currentBSData.setDateTime(mModel.mDate);
			currentBSData.saveInBackground();		
		}
		
		// The banner gets the converted value and calls back when done; only then does endActivity
		// run, so closing waits for the tips flow.
		SSNavigation.showTipsBanner(mModel.mCurrentBloodSugarValue, context, new SSNavigation.ShowTipsDone() {
			
			@Override
			public void tipsDone() {
				//See if the Activity was still there
				if(context != null){
					endActivity(context);	
				}				
			}
		});	
	}
	
	public void endActivity(MTBaseActivity context) {
		// A nonzero reading goes back to the caller as the float extra "value" through
		// finishWithSuccessResult; with 0 the activity just finishes without data.
		if(mModel.mCurrentBloodSugarValue != 0){
			Intent intent = new Intent();
			intent.putExtra("value", mModel.mCurrentBloodSugarValue);
			context.finishWithSuccessResult(intent);	
		}
		else {
			context.finish();		
		}
	}
	
	public void onBloodGlucoseValueInput(Editable bgTextInputValue){				
		// Blank input hides the content and clears the last parsed value in the model.
		if(bgTextInputValue.toString() != null && bgTextInputValue.toString().trim().length() >= 1){
			try{
				// Float.valueOf accepts forms like "5.4" or "120"; text it rejects throws
				// NumberFormatException and is handled the same way as blank input.
				Float glucoseInput = Float.valueOf(bgTextInputValue.toString());			
				this.onValueInput(glucoseInput);
				
				// Sent on each call with parsable text, so repeated edits send repeated events.
				List<Object> eventData = new ArrayList<Object>();
				eventData.add(new GoogleAnalyticsEvent("ui_action", "AddBGNoteField"));
				
				MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_BG_ENTER_NOTE_EVENT, eventData);
			}
			catch(NumberFormatException e){

				mModel.mCurrentBloodSugarValue = 0;
				mModel.mContentHidden = true;
				mView.renderDataModel(mModel);	
			}					
		}
		else{
			mModel.mCurrentBloodSugarValue = 0;
			mModel.mContentHidden = true;
			mView.renderDataModel(mModel);		
		}				
	}
	
	private void onValueInput(float bgValue){
		// The raw number is converted with the "Blood glucose" setting before any check, so the
		// bounds and thresholds below are compared in the converted units.
		mModel.mCurrentBloodSugarValue = MTViewUtil.convertValueToStandard(bgValue, "Blood glucose");		
		
		if(mModel.mCurrentBloodSugarValue < BLOOD_SUGAR_INVALID_LOW || mModel.mCurrentBloodSugarValue > BLOOD_SUGAR_INVALID_HIGH){
			mModel.mBGFeedbackString = ""; 
			mModel.mBGFeedbackColor = 0;
		}
		else{
			int customHyperThreadholdValue = MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHyperThreadHold();
			int customhypoThreadholdValue = MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHypoThreadHold();
			// Rounding makes the comparisons integer: with a hyper threshold of 180, a value of
			// 179.6 rounds to 180 and counts as above range, while 179.4 rounds to 179.
			int bloodSugarStd = Math.round(mModel.mCurrentBloodSugarValue);		
			
			// Above range is tested first with >=, then below range with <=, so a value exactly
			// equal to either threshold counts as out of range.
			if(bloodSugarStd >= customHyperThreadholdValue){		
				mModel.mBGFeedbackString = MTValues.getString(R.string.QuickEntry_Your_blood_sugar_is_above_range);
				mModel.mBGFeedbackColor = MTValues.getColor(R.color.range_high_color);
			}
			else if(bloodSugarStd <= customhypoThreadholdValue){
				mModel.mBGFeedbackString = MTValues.getString(R.string.QuickEntry_Your_blood_sugar_is_below_range);
				mModel.mBGFeedbackColor = MTValues.getColor(R.color.range_low_color);
			}
			else{
				mModel.mBGFeedbackString = MTValues.getString(R.string.QuickEntry_Your_blood_sugar_is_in_range);
				mModel.mBGFeedbackColor = MTValues.getColor(R.color.range_normal_color);
			}
		}
		
		// Any parsed number shows the content, even when it falls outside the bounds and therefore
		// has no feedback.
		mModel.mContentHidden = false;
		mView.renderDataModel(mModel);		
	}
	
	public void onTypeSelected(MTInternationalizedString type){
		mModel.mCurrentBloodSugarType = type;
		mView.renderDataModel(mModel);	
		
		List<Object> eventData = new ArrayList<Object>();
		eventData.add(new GoogleAnalyticsEvent("ui_action", "ManualUpdateBGWhenField", type.getBaseString()));
		
		MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_BG_ENTER_MANUAL_TYPE_UPDATE, eventData);
	}
	
	/**
	 * Only the model's date changes here; save later uses it for both the glucose record and the
	 * note timestamp, and the event reports it as an hour-and-minute string via getTimeString.
	 */
	public void onTimeInput(Date date){
		mModel.mDate = date;
		mView.renderDataModel(mModel);	
		
		List<Object> eventData = new ArrayList<Object>();
		eventData.add(new GoogleAnalyticsEvent("ui_action", "ManualUpdateBGTimeField", mModel.getTimeString()));
		
		MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_BG_ENTER_MANUAL_TIME_UPDATE, eventData);
	}
	
	/**
	 * Notes are stored without a render; they are read only when save runs.
	 */
	public void onNoteInput(String note){
		mModel.mNotes = note; 
	}
	
	/**
	 * The fields are private, but the enclosing view model writes them directly, as nested-class
	 * access allows; the view gets read-only getters, and the private constructor means only this
	 * file creates instances.
	 */
	public static class SSBloodSugarEntryDataModel {
		private boolean mIsLoading;
		private boolean mContentHidden;
		private String mNotes;
		private Date mDate; 
		
		private MTInternationalizedString mCurrentBloodSugarType;
		private float mCurrentBloodSugarValue;
		private String mBGFeedbackString;
		private int mBGFeedbackColor;
		
		/**
		 * Defaults are: content hidden, empty notes, the creation time as date, type "Before
		 * breakfast", value 0 (no reading), and empty feedback with color 0.
		 */
		private SSBloodSugarEntryDataModel() {
			mIsLoading = false;
			mContentHidden = true;
			mNotes = "";
			mDate = new Date();
			
			mCurrentBloodSugarType = new MTInternationalizedString(R.string.Reports_Before_breakfast, "Before breakfast");
			mCurrentBloodSugarValue = 0;
			mBGFeedbackString = "";
			mBGFeedbackColor = 0;
		}
		
		public boolean getIsLoading() {
			return mIsLoading;
		}
		public boolean getIsContentHidden() {
			return mContentHidden;
		}
		
		public String getBGFeedbackString(){
			return mBGFeedbackString;
		}
		
		public int getBGFeedbackColor(){
			return mBGFeedbackColor;
		}
		public String getNotes(){
			return mNotes;
		}
		
		/**
		 * Formats mDate with MTDateUtil.convertDateToHourAndMinuteString; onTimeInput also uses
		 * this for its analytics event.
		 */
		public String getTimeString(){
			String timeStr = MTDateUtil.convertDateToHourAndMinuteString(mDate);
			return timeStr;
		}
		
		public MTInternationalizedString getCurrentBloodSugarType(){
			return mCurrentBloodSugarType;
		}
		
		public float getCurrentBloodSugarValue(){
			return mCurrentBloodSugarValue;
		}
	}
	
	protected static interface SSBloodSugarEntryDataModelCompletion {
		public void onData(SSBloodSugarEntryDataModel data);
	}
	
	/**
	 * Implemented by the screen; renderDataModel receives the same shared model instance on every
	 * call.
	 */
	public static interface SSBloodSugarEntryView  {
		public void renderDataModel(SSBloodSugarEntryDataModel model);
		public void configureListeners();
	}
}
