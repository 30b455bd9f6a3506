/*
 * Runs the RenbeNex email/password login screen: onCreate inflates the layout and wires three
 * buttons, each handing off to a protected method that subclasses can override. Login checks both
 * fields, shows a loading dialog and calls the account manager asynchronously. The callback hides
 * the dialog, then either finishes with a success result and sends an analytics event, or shows an
 * error dialog. The partner button appears only when the domain manager reports at least one
 * constellation app, and any result from it routes back to this login screen.
 */
package org.renbenex.auth.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTAppInfo;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTConfirmationDialog;
import org.renbenex.medtracker.view.brand.MTBrandButton;

@Instrumented
public class MTAuthRenbeNexLoginActivity extends MTAuthBaseActivity {

	protected Button mLoginBtn;
	protected View mForgotPWBtn;
	protected EditText mEmailEditText, mPasswordEditText;
	protected MTBrandButton mPartnerLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_renbenex_login);
		setTitle(MTValues.getString(R.string.Login_Nice_to_see_you_again));

		// initButtons must run after setContentView, because each init step looks up its views in
		// the inflated layout.
		initButtons();

	}

	/**
	 * initLoginBtn binds mEmailEditText, which performForgotPasswordAction reads later, so that
	 * field is set before any forgot-password click can arrive.
	 */
	protected void initButtons() {
		initLoginBtn();
		initForgotPWBtn();
		initPartnerBtn();
	}

	protected void initLoginBtn() {
		mEmailEditText = (EditText) findViewById(R.id.login_email);
		mPasswordEditText = (EditText) findViewById(R.id.login_pw);

		mLoginBtn = (Button) findViewById(R.id.renbenex_login_btn);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performLoginAction();
			}
		});
	}

	protected void initForgotPWBtn() {
		mForgotPWBtn = findViewById(R.id.renbenex_forgot_pw_btn);
		mForgotPWBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performForgotPasswordAction();
			}
		});
	}

	protected void initPartnerBtn() {
		mPartnerLogin = (MTBrandButton) findViewById(R.id.constelleration_login_btn);

		List<MTAppInfo> apps = MTAppDomainManager.getSharedManager()
				.getAllConstellationDomainBaseOnAvailableApp();
		// A null or empty list hides the button and gives it no click listener. One app names that
		// app's domain, as the "Logging in with" string plus a space plus the domain name. Two or
		// more apps show the generic other-account text.
		if (apps == null || apps.size() == 0) {
			mPartnerLogin.setVisibility(View.GONE);
		}else {
			if(apps.size() == 1) {
				mPartnerLogin.setText(MTValues.getString(R.string.Login_Logging_in_with) + " "
						+ apps.get(0).getDomain().getName());
			}else {
				mPartnerLogin.setText(MTValues.getString(R.string.Login_Login_with_other_account));
			}
			mPartnerLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final Intent intent = new Intent(MTAuthRenbeNexLoginActivity.this,
							MTConstellerationLoginActivity.class);

					startActivityForResult(intent, new MTBaseActivity.ActivityResultCallback() {

						// Every result code, including cancel, leads back to the RenbeNex login
						// screen.
						@Override
						public void onResult(int resultCode, Intent data) {
							// return to the RenbeNex login screen
							MTNavigation.navigateToRenbenexLogin(MTAuthRenbeNexLoginActivity.this);
						}
					});

				}
			});
		}
	}

	protected void performLoginAction() {
		String email = mEmailEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();
		MTDebug.log("Email: " + email);

		// TextUtils.isEmpty is true only for null or zero length, so a whitespace-only email or
		// password still passes this check and is sent to the account manager.
		if (TextUtils.isEmpty(email) == false && TextUtils.isEmpty(password) == false) {

			// The dialog is shown before the asynchronous call and hidden first in the callback,
			// on both the success and the failure path.
			showLoadingDialog();

			MTAccountManager.getInstance().loginWithUsernamePassword(email, password,
					new MTResponseCallback() {

						@Override
						public void onResponse(boolean success, String errMsg) {

							hideLoadingDialog();

							if (success == true) {
								performLoginSuccess();
							}
							else {
								performLoginFailure(errMsg);
							}
						}
					});
		}
		else {
			MTViewUtil.showToast(this, MTValues.getString(R.string.Exercise_Please_enter_the_required_fields));
		}
	}

	protected void performLoginSuccess() {
		// Finishing comes before the analytics event; the event is still sent, because finish does
		// not stop the rest of this method from running.
		finishWithSuccessResult();

		// GA
		final List<Object> data = new ArrayList<Object>();

		final GoogleAnalyticsEvent dataObj = new GoogleAnalyticsEvent("Login",
				getGASecondaryProperty(), "renbenex");
		data.add(dataObj);
		// The event has category "Login", the base class's secondary property and label
		// "renbenex", wrapped in a one-element list.
		MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_LOGIN, data);
	}

	protected void performLoginFailure(String errMsg) {
		// errMsg comes straight from the account manager's callback and becomes the dialog body;
		// the OK listener is empty.
		MTConfirmationDialog.Confirm(MTAuthRenbeNexLoginActivity.this,
				MTValues.getString(R.string.General_Oops), errMsg,
				MTValues.getString(R.string.General_OK), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	protected void performForgotPasswordAction() {
		String email = mEmailEditText.getText().toString();
		MTDebug.log("Forgot password for: " + email);

		// The typed email is only logged; the intent carries no extras, so nothing from this
		// screen is handed to the forgot-password activity.
		Intent forgotPWIntent = new Intent(this, MTForgotPasswordActivity.class);
		startActivity(forgotPWIntent);
	}
}
