/*
 * Shows the blood sugar range screen: a range seek bar, three default-value labels, a reset link,
 * a finish button and a tappable info text. The fragment is the passive view of
 * SSBloodGlucoseRangeFragmentModel. Clicks and the resume and pause callbacks are forwarded to the
 * model, and the model sends state back through updateUI and reads the seek bar through
 * getBloodGlucoseRangeSeekBar. The model is created at the end of onActivityCreated, so onResume
 * and onPause depend on that having run first. Subclasses pick the onboarding flavour by
 * overriding isOnBoarding, which is read once when the model is built.
 */
package org.renbenex.sugarsense.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.dialog.MTDialogManager;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.fragments.viewmodel.SSBloodGlucoseRangeFragmentModel;
import org.renbenex.sugarsense.view.SSBloodGlucoseRangeSeekBarView;

@Instrumented
public class SSBloodGlucoseRangeFragment extends MTSetupFragment
		implements SSBloodGlucoseRangeFragmentModel.SSBloodGlucoseRangeFragmentView {

	TextView infoText;
	/**
	 * Null until onActivityCreated finishes, and the lifecycle and click callbacks all dereference
	 * it.
	 */
	SSBloodGlucoseRangeFragmentModel mModel;
	SSBloodGlucoseRangeSeekBarView<Integer> seekBar;
	Button mBtnFinish;
	TextView mHyperDefault, mTargetDefault, mHypoDefault, mReset;

	@Override
	public void updateUI(SSBloodGlucoseRangeFragmentModel.SSBloodGlucoseRangeFragmentViewModel viewModel) {
		// Loading state shows or hides the loading dialog on every update, so a false flag after a
		// true one dismisses the dialog.
		if (viewModel.getIsLoading()) {
			showLoadingDialog();
		} else {
			hideLoadingDialog();
		}

		mHyperDefault.setText(viewModel.getHyperText());
		mTargetDefault.setText(viewModel.getTargetText());
		mHypoDefault.setText(viewModel.getHypoText());

		mReset.setVisibility(viewModel.getResetBtnVisibility() ? View.VISIBLE : View.GONE);
		mBtnFinish.setVisibility(viewModel.getFinishBtnVisibility() ? View.VISIBLE : View.GONE);

		// The thumbs are moved only when the model sets this flag; otherwise the seek bar keeps
		// whatever position the user has dragged it to.
		if (viewModel.getBloodGlucoseRangeNeedsUpdate()) {
			seekBar.setSelectedMinValue(viewModel.getHyperLevel());
			seekBar.setSelectedMaxValue(viewModel.getHypoLevel());
		}
	}

	@Override
	public SSBloodGlucoseRangeSeekBarView<Integer> getBloodGlucoseRangeSeekBar() {
		return seekBar;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_bloodglucose_range;
	}

	@Override
	public void backPressed() {
		getActivity().onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		mModel.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("Blood Sugar Range");

		infoText = (TextView) findViewById(R.id.blood_glucose_info);
		// For users matched by this MTValues check, the layout's default info text is replaced
		// with a different suggested-range message.
		if(MTValues.isCurrentUserFromDynacare()){
			infoText.setText(MTValues.getString(R.string.BGTargetRange_Here_is_your_suggested_target_range_from_the_Diabetes_Canada));
		}
		infoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mModel.didClickInfo();
			}
		});

		seekBar = (SSBloodGlucoseRangeSeekBarView<Integer>) findViewById(R.id.seekBar1);
		mHyperDefault = (TextView) findViewById(R.id.hyper_default);
		mTargetDefault = (TextView) findViewById(R.id.target_default);
		mHypoDefault = (TextView) findViewById(R.id.hypo_default);
		mReset = (TextView) findViewById(R.id.rest_to_default);
		mReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mModel.didClickReset();
			}
		});

		mBtnFinish = (Button) findViewById(R.id.btn_finish);
		mBtnFinish.setText(MTValues.getString(R.string.General_Next));
		mBtnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mModel.didClickFinish();
			}
		});

		// Built last, after every view field is assigned, so any updateUI call the model makes
		// finds non-null views. The flag passed is whatever isOnBoarding returns here: false in
		// this class, and subclasses can override it.
		mModel = new SSBloodGlucoseRangeFragmentModel(isOnBoarding(), this);
	}

	protected boolean isOnBoarding() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		mModel.onResume();
	}

	@Override
	public void displayInfoPopUp() {
		AlertDialog dialog = MTDialogManager.getSharedManager().getStandardDialog(getActivity(), MTViewUtil.getDrawablePNG("icn_bg_reminders"),
				MTValues.getString(R.string.Android_Category_ADA_Blood_Sugar_Ranges),
				MTValues.getString(R.string.InfoView_The_suggested_values_are_provided_by_the_American_Diabetes_Association_ADA_You_should_discuss_your_own_individual_needs_with_your_physician_or_healthcare_provider));
		MTNavigation.queueDialogForPrompting(dialog);
	}
}
