/*
 * Profile form for gender, diabetes type and date of birth, acting as the view for
 * SSProfileViewModel. onActivityCreated looks up the views and fills the diabetes spinner, then
 * creates and starts the view model, then sets the titles. User input goes to the view model
 * through the listeners, and the view model updates the screen through the SSProfileView
 * callbacks: render methods, loading dialog, done-button state, error prompts and finished.
 * isOnBoarding switches the title, the button text and the exit path between setup use and
 * on-boarding.
 */
package org.renbenex.sugarsense.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.diabetes.MTDiabetesManager;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTTextSpinner;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.activity.SSWelcomeActivity;
import org.renbenex.sugarsense.fragments.viewmodel.SSProfileViewModel;

@Instrumented
public class SSProfileFragment extends MTSetupFragment implements SSWelcomeActivity.DataLoadedListener, SSProfileViewModel.SSProfileView{

	protected SSProfileViewModel mViewModel;

	private DateFormat dateFormatter;
	private View mOnBoardingTitle;
    private TextView mTitle;
	private RadioButton mFemaleBtn;
	private RadioButton mMaleBtn;
	private MTTextSpinner mSpinner, mBirthdayPicker;
	private List<String> diabeteList;
	private DatePickerDialog mBirthDatePickerDialog;
	private ArrayAdapter<String> adapter;
	private Button btn_finish;

	@Override
	public void promptError(String errMsg) {
		MTNavigation.prompt(null, errMsg, MTValues.getString(R.string.General_OK), null);
	}

	@Override
	public void setDoneButtonEnabled(boolean enabled) {
		btn_finish.setEnabled(enabled);
		// A disabled button stays visible but is dimmed to 30% opacity.
		btn_finish.setAlpha(enabled ? 1f : 0.3f);
	}

	protected boolean isOnBoarding() {
		return false;
	}

	/**
	 * The formatter is built once in the MEDIUM style and reused by renderDOB.
	 */
	public SSProfileFragment() {
		dateFormatter = MTViewUtil.getDateFormatter(DateFormat.MEDIUM);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_profile;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// During on-boarding the welcome activity also gets this fragment as its data-loaded
		// listener; the cast requires the host to be SSWelcomeActivity.
		if(isOnBoarding()) {
			((SSWelcomeActivity)getActivity()).registerDataLoadedListener(this);

		}
		// Views are looked up before the view model is created, because the callbacks it may call,
		// such as setDoneButtonEnabled and the render methods, use these fields directly.
		configureLocalVars();
		configureViewModel();
		configureTitles();
	}

	private void configureViewModel() {
		mViewModel = new SSProfileViewModel(this);
		mViewModel.onActivityCreated();
	}

	private void configureLocalVars() {
		mTitle = (TextView) findViewById(R.id.profile_title);
		mOnBoardingTitle = findViewById(R.id.profile_title_on_boarding);
		mFemaleBtn = (RadioButton)findViewById(R.id.female_selection);
		mMaleBtn = (RadioButton)findViewById(R.id.male_selection);
		mSpinner = (MTTextSpinner)findViewById(R.id.diabete_spinner);
		diabeteList = new ArrayList<String>();
		// Spinner labels are the localized strings in the same order as getAllDiabeteType, so a
		// spinner position maps back to a list item by subtracting one.
		List<MTInternationalizedString> diabetesList = MTDiabetesManager.getInstance().getAllDiabeteType();
		for(MTInternationalizedString diabetesValue : diabetesList) {
			diabeteList.add(diabetesValue.getInternationalizedString());
		}
		// empty first entry means no type selected
		diabeteList.add(0, "");
		mBirthdayPicker = (MTTextSpinner)findViewById(R.id.birthday_spinner);
		mBirthDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	            Calendar newDate = Calendar.getInstance();
	            // DatePicker months are zero-based like Calendar's, so monthOfYear goes straight
	            // into Calendar.set; the time of day stays that of the current moment.
	            newDate.set(year, monthOfYear, dayOfMonth);
	            mViewModel.onDOBSelected(newDate.getTime());
	        }
	    },2015, 1, 1);

		Calendar dobDefaultCal = Calendar.getInstance();
		// Replaces the fixed start date given to the constructor with the app's default date of
		// birth, so an empty profile opens the picker there.
		dobDefaultCal.setTime(MTC.defaults.getDefaultDOB());

		mBirthDatePickerDialog.updateDate(dobDefaultCal.get(Calendar.YEAR),
				dobDefaultCal.get(Calendar.MONTH),
				dobDefaultCal.get(Calendar.DAY_OF_MONTH));

		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, diabeteList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		btn_finish = (Button)findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFinishClicked();
			}
		});
	}

	protected void onFinishClicked() {
		mViewModel.onDoneSelected();
	}

	/**
	 * On-boarding shows the About You title and the on-boarding heading; otherwise the Setup title
	 * and plain heading are shown and the finish button reads Save.
	 */
	private void configureTitles() {
		if(isOnBoarding()) {
			setTitle(MTValues.getString(R.string.Android_Category_About_You));
			mTitle.setVisibility(View.GONE);
			mOnBoardingTitle.setVisibility(View.VISIBLE);
		} else {
			setTitle(MTValues.getString(R.string.General_Setup));
			mTitle.setVisibility(View.VISIBLE);
			mOnBoardingTitle.setVisibility(View.GONE);
			btn_finish.setText(MTValues.getString(R.string.General_Save));
		}
	}

	private void addDiabetesTypePickerListener() {
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String nonI18nType = "";
				// Position 0 is the empty entry and sends an empty type; position n sends the
				// untranslated base string of list item n-1, so position 2 sends item 1.
				if(position > 0) {
					nonI18nType = MTDiabetesManager.getInstance().getAllDiabeteType().get(position-1).getBaseString();
				}
				mViewModel.onDiabetesTypeSelected(nonI18nType);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				MTDebug.log("New Diabetes Type Selected");
			}

		});
	}

	private void addBirthDayPickerListener() {
		mBirthdayPicker.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so the picker view does not handle it itself
				// and the date dialog is shown instead.
				mBirthDatePickerDialog.show();
				return true;
			}
		});
	}

	private void addGenderListener() {
		mMaleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewModel.onGenderSelected(MTQuery.Gender.MALE);

			}
		});
		mFemaleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewModel.onGenderSelected(MTQuery.Gender.FEMALE);
			}
		});
	}

	@Override
	public void startLoading() {

		showLoadingDialog();
	}

	@Override
	public void endLoading() {

		hideLoadingDialog();
	}

	/**
	 * Attaches all input listeners together; none of this fragment's own setup methods call it, so
	 * input is not reported until this callback runs.
	 */
	@Override
	public void configureListeners() {
		addGenderListener();
		addDiabetesTypePickerListener();
		addBirthDayPickerListener();
	}

	@Override
	public void refreshData() {
		mViewModel.loadData();
	}

	@Override
	public void renderDiabetesType(String type) {
		// The roman-numeral forms "Type I" and "Type II" are rewritten to "Type 1" and "Type 2"
		// before the lookup, and null becomes empty.
		if(type == null) {
			type = "";
		} else if(type.equals("Type I")) {
			type = "Type 1";
		} else if(type.equals("Type II")) {
			type = "Type 2";
		}
		List<MTInternationalizedString> allDiabeteType = MTDiabetesManager.getInstance().getAllDiabeteType();
		boolean foundIndex  = false;
		int index = 0;
		for(MTInternationalizedString diableteType : allDiabeteType) {
			if(diableteType.equals(type)) {
				foundIndex = true;
				break;
			}
			index++;
		}
		// skip the empty first spinner entry
		index += 1;
		// For example, a match at list index 1 selects spinner position 2; with no match the
		// selection is set to -1.
		if(foundIndex)
			mSpinner.setSelection(index);
		else
			mSpinner.setSelection(-1);
	}
	@Override
	public void renderDOB(Date date) {
		// A null date clears the text but leaves the dialog on its previous date.
		if(date == null) {
			mBirthdayPicker.setText("");
		} else {
			mBirthdayPicker.setText(dateFormatter.format(date.getTime()));
			Calendar dobCal = Calendar.getInstance();
			dobCal.setTime(date);

			// Moves the dialog to the shown date so that it opens there.
			mBirthDatePickerDialog.updateDate(
					dobCal.get(Calendar.YEAR),
					dobCal.get(Calendar.MONTH),
					dobCal.get(Calendar.DAY_OF_MONTH));

		}
	}

	@Override
	public void renderGender(MTQuery.Gender gender) {
		// Any other value, including null, leaves both buttons unchecked.
		mMaleBtn.setChecked(gender == MTQuery.Gender.MALE);
		mFemaleBtn.setChecked(gender == MTQuery.Gender.FEMALE);
	}

	@Override
	public void finished() {
		// On-boarding ends by finishing the fragment; otherwise it goes back as the Back key
		// would.
		if(isOnBoarding()) {
			finish();
		} else {
			getActivity().onBackPressed();
		}
	}


}
