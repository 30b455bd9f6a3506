/*
 * Debug screen with two actions. The first asks for a numeric step count and saves it as a "Total
 * Steps" health record dated now, with "device" origin and the app id as its source. The second
 * POSTs to the reset-step URL with the account's request headers and reads status_code from the
 * JSON reply. It shows a success toast only when that code is 0, and an error dialog otherwise.
 * The network call runs in the background through MTAsyncTaskUtil and hands its result to
 * runOnPostExecute on the UI thread; a null result means the request or the parse threw.
 */
package org.renbenex.medtracker.debug;

import android.os.Bundle;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.http.MTHttpConnection;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.brand.MTBrandButton;
import org.renbenex.medtracker.view.input.MTTextInputDialog;

@Instrumented
public class MTDebugStepFragment extends MTFragment {

	private MTBrandButton mEnterSteps;
	private MTBrandButton mResetStepsNotification;

	@Override
	public int getLayoutResourceId() {
		return R.layout.debug_steps;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mEnterSteps = (MTBrandButton) findViewById(R.id.btn_enter_steps);
		mResetStepsNotification = (MTBrandButton) findViewById(R.id.btn_reset_step_notification);
		View.OnClickListener enterStepsListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MTTextInputDialog.showNumericInputDialog(MTApp.getCurrentActivity(),
						"Enter Steps", "",
						new MTTextInputDialog.MTTextInputDialogListener() {

							@Override
							public void dialogDidFinishWithText(String text) {
								// Input that is not a number leaves the value at 0. For example,
								// "abc" saves 0 steps and "1234" saves 1234.0.
								float valueFloat = 0.00f;
								try {
									valueFloat = Float.parseFloat(text);
								} catch (NumberFormatException e) {
									// invalid input keeps the value at zero
								}
								MTHealthData data = new MTHealthData();
								data.setOrigin("device");
								data.setSourceId(MTValues.getAppID());

								data.setDate(new Date());
								data.setFieldId("Total Steps");
								data.setValue(valueFloat);
								// The save runs in the background, so the dialog callback returns
								// right away.
								data.saveInBackground();
							}

							@Override
							public void dialogDidCancel() {

							}
						});

			}
		};
		ViewInstrumentation.setOnClickListener(mEnterSteps, enterStepsListener);

		View.OnClickListener resetStepsListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String url = MTC.url.getResetStepUrl();
				// The map stays empty, so the POST carries no parameters, only the account
				// headers.
				Map<String, String> params = new HashMap<String, String>();
				final MTHttpConnection connection = new MTHttpConnection();
				MTAsyncTaskUtil.generateAsyncTaskForHandler(
						new MTAsyncTaskUtil.MTAsyncHandler<Integer>() {

							@Override
							public Integer runOnBackground() {
								try {

									String response = connection
											.doRequest(
													url,
													"POST",
													params,
													MTAccountManager
															.getInstance()
															.getRequestHeaders(),
													null);

									MTDebug.log("Response is " + response);
									int statusCode;

									// The reply must be a JSON object with an integer status_code.
									// Anything else throws, and the exception is caught below.
									statusCode = JSONObjectInstrumentation.init(response).getInt("status_code");
									MTDebug.log("The response code is "
											+ statusCode);
									return statusCode;
								} catch (Exception er) {
									MTDebug.log("Error in resetting daily step notification "
											+ er.getMessage());
								}
								return null;
							}

							@Override
							public void runOnPostExecute(Integer result) {
								// The null check comes before the unboxed comparison. Any other
								// code, such as 3, shows "...Status Code 3", and a null result
								// shows "...Status Code null".
								if (result != null && result == 0) {
									MTViewUtil.showToast(getActivity(),
											"Daily Step Notification Reset Successfully");
								} else {
									MTViewUtil.showErrorDialog(
											getActivity(),
											"Daily Step Notification Reset Error: Status Code "
													+ result);
								}
							}

						}).execute();

			}
		};
		ViewInstrumentation.setOnClickListener(mResetStepsNotification,
				resetStepsListener);
	}

}
