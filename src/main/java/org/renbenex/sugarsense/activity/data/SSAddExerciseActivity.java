/*
 * Screen for entering today's exercise minutes and an optional note, saving them as health data
 * records. The minutes typed into the value field are rounded into the minutes field, which also
 * shows or hides the detail section and the Save action. Save creates, updates or deletes the
 * exercise record and appends the note to today's note record, which refreshData loads on every
 * resume. Once the exercise save completes, its callback counts this month's and all exercise
 * records and sends an exercise analytics event.
 */
package org.renbenex.sugarsense.activity.data;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.medtracker.activity.FullScreenAdapter;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTGenericExerciseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.model.analytics.mixpanel.ExerciseEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.renbenex.sugarsense.util.SSPreferenceUtil;

@Instrumented
public class SSAddExerciseActivity extends MTBaseActivity {

	private TextView tvUnits;
	private EditText etData;
	private EditText etNotes;
	private Date mDate;
	private TextView tvSave;
	private View learnMore;
	private View container;
	private View detailContainer;
	private String mNotes;
	private View noteContainer;
	private TextView tvTime;
	private MTHealthData mNoteData;
	private int minutes = 0;
	private View exerciseDescContainer;
	private MTGenericExerciseData healthData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_exercise_entry);	
		
		// show/hide exercise description
		exerciseDescContainer = findViewById(R.id.exercise_desc_view);
		// The description shows until finish() first sets this flag, so only the first visit sees
		// it and later visits hide it.
		if (SSPreferenceUtil.getIsExerciseDescDisplayed()) {
			exerciseDescContainer.setVisibility(View.GONE);
		} else {
			exerciseDescContainer.setVisibility(View.VISIBLE);
		}
		// end show/hide
		
		
		detailContainer = findViewById(R.id.detail_container);

		container = findViewById(R.id.ll_data);
		tvUnits = (TextView) findViewById(R.id.tv_units);
		etData = (EditText) findViewById(R.id.tv_value);
		etData.requestFocus();
		// The entry time starts at now; the time picker adjusts it and updateUI displays it.
		mDate = new Date();

		etNotes = (EditText) findViewById(R.id.tv_exercise_note);
		tvTime = (TextView) findViewById(R.id.tv_exercise_time);
		noteContainer = findViewById(R.id.exercise_note_container);
		learnMore = findViewById(R.id.learn_more_tv);

		// The Save view is built before the text listeners are attached, because those listeners
		// toggle its visibility.
		initSaveBtn();
		initInteraction();
		updateUI();
		setTitle(MTValues
				.getString(R.string.Section_Exercise));
		
		FullScreenAdapter.assistActivity(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloading on every resume means an appended note builds on the latest stored note text.
		refreshData();
	}

	@Override
	public void finish()
	{
		super.finish();
		dismissKeyBoard();
		// Marking the description as seen here hides it on every later opening of this screen.
		SSPreferenceUtil.setIsExerciseDescDisplayed(true);
	}

	private void dismissKeyBoard() {
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}


	private void showHideContent()
	{
		// The visibility checks keep repeated keystrokes from replaying the slide-in animation.
		if (detailContainer.getVisibility() != View.VISIBLE) MTViewUtil.slideInView(detailContainer);
		if (tvSave.getVisibility() != View.VISIBLE) tvSave.setVisibility(View.VISIBLE);
	}

	private void hideContent()
	{
		// INVISIBLE rather than GONE keeps the action item's space in the bar.
		if (tvSave.getVisibility() == View.VISIBLE) tvSave.setVisibility(View.INVISIBLE);
		if (detailContainer.getVisibility() == View.VISIBLE) MTViewUtil.disappearView(detailContainer);
	}

	private void initInteraction() {

		initDataEditInteraction();
		initValueContainerInteraction();
		initTimeInteraction();
		initNotesInteraction();
		initLearnMoreInteraction();
	}

	private void initDataEditInteraction()
	{
		etData.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty or whitespace-only input resets minutes to 0, so saving then records
				// nothing or deletes an existing entry.
				if(s.toString() == null || s.toString().trim().length() < 1) {
					// clear category
					minutes = 0;
					hideContent();
				} else{
					try {
						// The content is shown before parsing; if parsing throws, as with ".",
						// hideContent undoes it.
						showHideContent();
						// Decimal input is rounded, e.g. "12.6" gives 13, and "0.4" gives 0, which
						// save treats like no value.
						minutes = Math.round(Float.valueOf(s.toString()));
						tvSave.setVisibility(View.VISIBLE);
					} catch (NumberFormatException e) {
						hideContent();
					}
				}
			}
		});
	}

	private void initValueContainerInteraction() {
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{	
				// Tapping anywhere on the value row focuses the minutes field and forces the soft
				// keyboard open.
				etData.requestFocus();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(etData, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	private void initTimeInteraction() {

		tvTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MTViewUtil
				.showTimePicker(
						SSAddExerciseActivity.this,
						mDate,
						new  MTViewUtil.MTDataEntryTimePickerChangeListener() {
							@Override
							public void onTimeChanged(long time) {
								// The picked time replaces mDate, and updateUI must run before the
								// event below, since the event records the new tvTime label.
								Calendar cal = MTDateUtil.getDateFromTimeofDay(time, mDate);
								mDate = cal.getTime();
								updateUI();

								List<Object> eventData = new ArrayList<Object>();
								eventData.add(new GoogleAnalyticsEvent("ui_action", "ManualUpdateBGTimeField", tvTime.getText().toString()));
								MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ADD_EXERCISE_MANUAL_UPDATE_TIME, eventData);
							}
						});
			}
		});
	}

	private void initNotesInteraction() {

		etNotes.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// mNotes tracks every edit, including a cleared field, which becomes an empty
				// string that save skips.
				if(s.toString() == null) {
				} else{
					try {
						mNotes = s.toString();
					} catch (NumberFormatException e) {}
				}
			}
		});

		noteContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{	
				etNotes.requestFocus();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(etNotes, InputMethodManager.SHOW_FORCED);
			}
		});
	}
	
	private void initLearnMoreInteraction(){
		learnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SSNavigation.showExerciseLearnMore(SSAddExerciseActivity.this);
			}
		});
	}

	private void refreshData() {

		// The loading dialog stays up until the query callback stores today's note record,
		// possibly null, and refreshes the labels.
		showLoadingDialog();
		DBQuery.query("Note", new Date(), new DBQuery.DBHealthDataListener() {
			@Override
			public void onHealthData(MTHealthData noteData)
			{
				mNoteData = noteData;
				updateUI();
				hideLoadingDialog();
			}
		});
	}

	private void updateUI() {
		// Only the units label and the formatted time of mDate are set here; the entered value is
		// left untouched.
		tvUnits.setText(MTValues
				.getString(R.string.Android_Category_min));			
		String timeStr = MTDateUtil.convertDateToHourAndMinuteString(mDate);
		tvTime.setText(timeStr);
	}

	private void initSaveBtn() {
		tvSave = getDecoratedTextView(this);
		tvSave.setText(MTValues.getString(R.string.General_Save));
		// Save starts hidden and appears only after a parseable value is typed.
		tvSave.setVisibility(View.INVISIBLE);
		tvSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		addActionItem(tvSave);
	}

	private void save() {
		
		// Analytics run in this callback, after the exercise save completes, so the counts query
		// sees the stored data.
		MHCallback exerciseDataSavedCallback = new MHCallback() {
			@Override
			public void done()
			{
				trackMixpanelEvent();
			}			
		};

		// Four cases: no record and 0 minutes saves nothing; no record and some minutes creates
		// one at mDate; an existing record with 0 minutes is marked deleted; otherwise its
		// duration is updated and it is undeleted.
		if(healthData==null){				
			if (minutes==0){
				// Doing nothing
			}
			else{
				healthData = new MTGenericExerciseData(mDate);
				healthData.setExerciseDuration(minutes);
				healthData.setDeleted(false);
				healthData.saveInBackground(exerciseDataSavedCallback);
			}					
		}					
		else {
			if (minutes==0){
				healthData.setDeleted(true);					
				healthData.saveInBackground(exerciseDataSavedCallback);
			}else{
				healthData.setExerciseDuration(minutes);
				healthData.setDeleted(false);
				healthData.saveInBackground(exerciseDataSavedCallback);

			}
		}
		
		// Blank notes, a cleared field included, are not saved.
		if (mNotes != null && mNotes.trim().length() > 0)
		{
			// The first note of the day creates a record whose value is the formatted current
			// time, ": " and the text. Later notes are added on a new line, so "<t1>: ran" becomes
			// "<t1>: ran\n<t2>: walk".
			if (mNoteData == null) mNoteData = new MTHealthData(new Date(), "Note", MTDateUtil.getNoteFormatedTime(new Date()) + ": " + mNotes);
			else
			{
				String value = mNoteData.getValueAsStringValue();
				value += "\n";
				value += MTDateUtil.getNoteFormatedTime(new Date()) + ": " + mNotes;
				mNoteData.setValue(value);
			}
			mNoteData.saveInBackground();

			List<Object> eventData = new ArrayList<Object>();
			eventData.add(new GoogleAnalyticsEvent("NotesEntered", "Exercise", "true"));
			MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ADD_EXERCISE, eventData);	
		}

		// The keyboard is hidden and the screen finishes right away, without waiting for the
		// background saves.
		dismissKeyBoard();
		finishWithSuccessResult();
	}

	private void trackMixpanelEvent(){
		Calendar startDay = MTDateUtil.getLocalMidnight(new Date());
		// The range starts at local midnight on the 1st of the current month.
		startDay.set(Calendar.DAY_OF_MONTH, 1);
		
		Calendar endDay = MTDateUtil.getLocalMidnight(new Date()); // this is for this month.
		// Adding a day and subtracting one millisecond gives the last instant of today. On the
		// 15th the range runs from the 1st at 00:00:00.000 through the 15th at 23:59:59.999.
		endDay.add(Calendar.DAY_OF_MONTH, 1);
		endDay.add(Calendar.MILLISECOND, -1);
		
		MTDebug.log("MIXPANEL: Tracking exercise entry event with startDay [" + startDay.getTime() + "], endDay [" + endDay.getTime() + "]");
		
		List<MTHealthData> thisMonthData = DBQuery.queryAll("Generic Exercise", startDay.getTime(), endDay.getTime());
		
		MTDebug.log("MIXPANEL: This month data count [" + thisMonthData.size() + "]");
		
		// The lifetime count comes from a second query with no date bounds.
		List<MTHealthData> allData = DBQuery.queryAll("Generic Exercise");
		
		MTDebug.log("MIXPANEL: All data count [" + allData.size() + "]");
		
		// The two result lists only supply sizes for the event.
		trackMixpanelEvent(thisMonthData, allData);
	}
	
	/**
	 * Builds the exercise analytics event from the two counts, the first-time flag, the first
	 * entry date and the entered minutes.
	 */
	private void trackMixpanelEvent(List<MTHealthData> dataForCurrentMonth, List<MTHealthData> allDatas)
	{
		int numExerciseEntryThisMonth 			= dataForCurrentMonth.size();
		int numExerciseEntryEnteredLifetime 	= allDatas.size();
		
		ExerciseEvent event = new ExerciseEvent(numExerciseEntryThisMonth, numExerciseEntryEnteredLifetime);
		
		// The flag is read before it is cleared near the end of this method, so the very first
		// entry reports "T" and every later one "F".
		boolean exercise_first_time				= MTPreferenceUtil.getExerciseFirstTimeEntry();
		event.setFirstTime(exercise_first_time? "T" : "F");
		
		Date firstTimeEntryDate = null;
		if(exercise_first_time) // Set today as first entry date when user enters the first time
		{
			 // On the first entry today is stored as the first entry date; later entries read that
			 // stored date back.
			 firstTimeEntryDate = new Date();
			 MTPreferenceUtil.setExerciseFirstEntryDate(firstTimeEntryDate);
		}
		else
		{
			firstTimeEntryDate = MTPreferenceUtil.getExerciseFirstEntryDate();
		}
		
		// If no first entry date was ever stored, the event goes out without one.
		if(firstTimeEntryDate != null)
			event.setDateOfFirstEntry(new Timestamp(firstTimeEntryDate.getTime()));
		else
			MHDebug.log("MIXPANEL: First entry date is null! User may have already added an exercise entry in a previous release before we started persisting the first time entry date. " +
					"Mixpanel event will be using null for this parameter.");
		
		// Minutes go into the event only when positive, so a deletion with 0 minutes leaves the
		// field unset.
		if (minutes>0) event.setMinutes(minutes);
		
		MTPreferenceUtil.setExerciseFirstTimeEntry(false); // persist that we have entered at least once
		
		List<Object> eventData	= new ArrayList<Object>();
		eventData.add(event);
		
		MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.EXERCISE_EVENT, eventData);	
	}
}
