/*
 * Creates sample health records for debugging. The user picks whether the records count as
 * app-entered or device-generated, and picks a date and time. The create button then runs a
 * background task that walks the ids in the debug_data_list array resource. For each recognised id
 * it builds one record (blood glucose, meal, sleep or exercise), stamps the record's origin and
 * saves it. mDataType and dataDate are written by the listeners and read by the generators when
 * each record is built.
 */
package org.renbenex.medtracker.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTGenericExerciseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTSleepUtil;
import org.renbenex.medtracker.util.MTValues;

@Instrumented
public  class MTDebugCreateDataFragment extends MTFragment{

	/**
	 * APP maps to origin "user" and DEVICE to "device". The choice also sets the meal size and the
	 * exercise intensity.
	 */
	enum dataType {APP,DEVICE}
	private TextView dateText;
	private TextView createBtn;
	private RadioGroup radioGroup;
	private RadioButton radioButton1;
	
	private View dateContainer;
	private dataType mDataType = dataType.APP;
	/**
	 * Defaults to the moment the fragment is created. The date label stays unfilled until a date
	 * is picked.
	 */
	private Date dataDate = new Date();

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
        dateContainer = findViewById(R.id.data_time_container);
        dateText = (TextView) findViewById(R.id.data_time);
        createBtn = (TextView) findViewById(R.id.btn_create_data);
        // This is checked before initInteraction attaches the change listener, so the listener
        // does not fire here. mDataType's APP default already matches radioButton1.
        radioGroup.check(radioButton1.getId());
        initInteraction();
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.debug_create_data;
	}
	
	
	private void initInteraction(){
		initTypeSelection();
		initDateSelection();
		initCreate();
	}
	private void initTypeSelection(){
	   
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) group.findViewById(checkedId);
				
				// Returns when the id has no button in the group, such as -1 after the group is
				// cleared, and leaves mDataType unchanged.
				if(rb == null)
					return;
				if (checkedId > -1) {
					// Any checked button other than radioButton1 selects DEVICE.
					if(checkedId == radioButton1.getId())
						mDataType = dataType.APP;
					else
						mDataType = dataType.DEVICE;
				}
				
			}
		});
		
	}

	private void initDateSelection(){

	View btn = dateContainer;
	View.OnClickListener l = new View.OnClickListener() {
	    @Override
		public void onClick(View v) {
		    		MTDateUtil.pickDateAndTime(getActivity(), new MTDateUtil.DateTimeCallback(){
						@Override
						public void DateTimeSelected(Date inputDate) {
							dataDate = inputDate;
							// The picked date is shown in java.sql.Timestamp's text form, which
							// includes fractional seconds.
							dateText.setText(new Timestamp(inputDate.getTime()).toString());
							
						}	    		
		    		});
				
		    	
		    	
		    }
		};
		ViewInstrumentation.setOnClickListener(btn,l);
	}

	private void initCreate(){

		View btn = createBtn;
		View.OnClickListener l = new View.OnClickListener() {
		    @Override
			public void onClick(View v) {
			    showLoadingDialog();
		    		  MTAsyncTaskUtil.generateAsyncTaskForHandler( new MTAsyncTaskUtil.MTAsyncHandler<Void>() {
		    			  
		    			 @Override
		    			 public Void runOnBackground(){
		    				 // The ids come from a string-array resource and are compared with the
		    				 // debug_id_* string resources in createData. Both resources must hold
		    				 // the same texts.
		    				 List<String> data_list = MTValues.getStringArrayAsList(R.array.debug_data_list);
		    				 for (String fieldId : data_list) {
		    					 createData(fieldId);
		    				 }
		    				 return null;
		    			 }
						

						@Override
						public void runOnPostExecute(Void result) {
							try{
								// Waits one second before hiding the loading dialog shown on tap.
								// An interruption is swallowed and the dialog is still hidden.
								Thread.sleep(1000);
							}catch (Exception e) {
							}
							hideLoadingDialog();
							
						}
		    		   
		    		  }).execute();
		    	  
		    }
		};
		ViewInstrumentation.setOnClickListener(btn,l);
	}
	
	private void createData(String fieldId) {
		MTHealthData savedData = null;
		
		// Each check is a separate if. An id that matches none leaves savedData null and is only
		// logged. An id listed twice produces two records.
		if (fieldId.equals(MTValues.getString(R.string.debug_id_bg)))
			savedData = generateBloodGlucoseData();
		
		if (fieldId.equals(MTValues.getString(R.string.debug_id_meal)))
			savedData = generateMealData();

		
		if (fieldId.equals(MTValues.getString(R.string.debug_id_sleep)))
			savedData = generateSleepData();
		
		if (fieldId.equals(MTValues.getString(R.string.debug_id_exercise)))
			savedData = generateExerciseData();
		
		if (savedData == null) {
			MTDebug.log("Need to support: " + fieldId);
			return;
		}
		
		// The origin is set before saveInBackground, so the saved record carries the current
		// APP/DEVICE choice.
		configureHealthDataAsUserOrDevice(savedData, mDataType);
		savedData.saveInBackground();
	}
	
	
	protected MTHealthData generateBloodGlucoseData() {
		// A fixed sample with value 100.0 and an empty glucose type, dated dataDate.
		MTBloodGlucoseData currentBSData = new MTBloodGlucoseData(dataDate);
		currentBSData.setGlucoseType("");
		currentBSData.setGlucoseValue(100.0F);
		currentBSData.setDateTime(dataDate);
		currentBSData.setDeleted(false);
		return currentBSData;
	}
	
	
	protected MTHealthData generateMealData() {
		MTMealData currentCarbData = new MTMealData(dataDate, "Meal");
		currentCarbData.setMealType(MTMealData.MealType.BREAKFAST);
		// APP records get size MEDIUM and DEVICE records get NONE.
		currentCarbData.setMealSize(mDataType == dataType.APP? MTMealData.MealSize.MEDIUM: MTMealData.MealSize.NONE);
		currentCarbData.setOtherNutritionCarbs(0);
		currentCarbData.setDateTime(dataDate);
		// The meal time is the same instant as dataDate, in epoch milliseconds.
		currentCarbData.setMealTime(dataDate.getTime());
		currentCarbData.setDeleted(false);
		return currentCarbData;
		
	}
	
	
	protected MTHealthData generateSleepData() {
		// A plain MTHealthData with field id "Sleep Session". Its value is whatever MTSleepUtil
		// builds for the eight-hour span.
		MTHealthData savedData = new MTHealthData();
		savedData.setFieldId("Sleep Session");
		savedData.setDate(dataDate);
		savedData.setDateTime(dataDate);
		savedData.setDeleted(false);
		// The sleep starts at dataDate, the date the record is filed under (see MTSleepUtil):
		// 8 * 60 * 60 * 1000 = 28,800,000 ms, which fits in int arithmetic.
		Date startTime = new Date(dataDate.getTime());
		Date endTime = new Date(startTime.getTime() + 8 * 60 * 60 * 1000);
		
		savedData.setValue(MTSleepUtil.generateSleepData(startTime, endTime));
		return savedData;
	}
	
	protected MTHealthData generateExerciseData() {
		MTGenericExerciseData healthData = new MTGenericExerciseData(dataDate);
		healthData.setDate(dataDate);
		healthData.setDateTime(dataDate);
    	healthData.setExerciseDuration(30.0F);  
    	
    	// DEVICE records get a null intensity and APP records get MODERATE. The duration is 30.0
    	// either way.
    	healthData.setExerciseIntensity(mDataType == dataType.APP? MTGenericExerciseData.Intensity.MODERATE: null);
    	healthData.setDeleted(false);
		return healthData;
	}
	
	protected void configureHealthDataAsUserOrDevice(MTHealthData healthData, dataType type) {
		// APP becomes origin "user" and DEVICE becomes "device".
		healthData.setOrigin(type == dataType.APP? "user": "device");
	}
}
