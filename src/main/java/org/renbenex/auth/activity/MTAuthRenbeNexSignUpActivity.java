/*
 * Runs the RenbeNex sign-up screen, whose title, subtitle and visible buttons depend on mTrigger,
 * the trigger field inherited from the base class. Sign-up checks three fields and calls the
 * account manager asynchronously. Other buttons skip sign-up, open the RenbeNex login screen or
 * open the constellation login, and the results of those child screens decide whether this screen
 * finishes. configureButtons runs once in onCreate and again when the domain manager delivers its
 * domains. The flags mGATrackCancel and mGATrackFinish coordinate finish, onStart and onStop, so
 * that leaving the screen sends either a cancel event or a quit event but not both.
 */
package org.renbenex.auth.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.manager.MTConstellerationAuthManager;
import org.renbenex.auth.model.MTAppInfo;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTConfirmationDialog;

@Instrumented
public class MTAuthRenbeNexSignUpActivity extends MTAuthBaseActivity {

	public static final int AUTH_TITLE_COMMUNITIES = R.string.Login_Join_our_communities;
	public static final int AUTH_TITLE_DEVICES = R.string.Login_Connect_your_devices;
	public static final String AUTH_TITLE_OTHER = null;

	public static final int AUTH_SUB_TITLE_COMMUNITIES = R.string.Login_Sign_up_or_log_in_to_participate;
	public static final int AUTH_SUB_TITLE_DEVICES = R.string.Login_Sign_up_or_log_in_to_add_devices;
	public static final String AUTH_SUB_TITLE_OTHER = null;

	protected static final String GA_OnBoardingSignUpEvent = "OnBoarding_SignUp";
	/**
	 * Snapshot taken when the activity object is constructed, before onCreate; configureButtons
	 * reads it for the other-login text, while showOtherDomains queries the manager again.
	 */
	private List<MTAppInfo> apps = MTAppDomainManager.getSharedManager()
			.getAllConstellationDomainBaseOnAvailableApp();

	public EditText mNicknameEditText, mEmailEditText, mPasswordEditText;
	public Button mSignUpBtn;
	public Button mLaterBtn;
	public Button mLoginBtn;
	public Button mOtherLoginBtn;
	public TextView mSubTitleText;
	protected MTDomain mOtherDomain;

	/**
	 * Stays true until the user signs up successfully or taps Later; while it is true, finish may
	 * send a cancel event and onStop a quit event.
	 */
	protected boolean mGATrackCancel = true;
	/**
	 * Set by finish and cleared by onStart, so onStop can tell a stop caused by finishing, which
	 * sends no quit event, from a stop caused by leaving the screen.
	 */
	protected boolean mGATrackFinish = false;

	@Override
	protected void readBundledData(Bundle bundle) {
		super.readBundledData(bundle);
		MTDebug.log("readBundledData");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_renbenex_signup);

		// Only the communities and devices triggers get a specific title and subtitle; every other
		// trigger gets "My Account" and a hidden subtitle.
		if (mTrigger == MTAuthenticationTrigger.viaCommunities
				|| mTrigger == MTAuthenticationTrigger.viaManageDevices) {

			final int title = (mTrigger == MTAuthenticationTrigger.viaCommunities) ? AUTH_TITLE_COMMUNITIES
					: AUTH_TITLE_DEVICES;

			setTitle(title);
		}
		else {
			setTitle(MTValues.getString(R.string.Login_My_Account));
		}

		mSubTitleText = (TextView) findViewById(R.id.signup_subtitle);
		if (mTrigger == MTAuthenticationTrigger.viaCommunities
				|| mTrigger == MTAuthenticationTrigger.viaManageDevices) {
			final int subTitle = (mTrigger == MTAuthenticationTrigger.viaCommunities) ? AUTH_SUB_TITLE_COMMUNITIES
					: AUTH_SUB_TITLE_DEVICES;
			mSubTitleText.setText(subTitle);
		}
		else {
			mSubTitleText.setVisibility(View.GONE);
		}

		mNicknameEditText = (EditText) findViewById(R.id.signup_nickname);
		mEmailEditText = (EditText) findViewById(R.id.signup_email);
		mPasswordEditText = (EditText) findViewById(R.id.signup_pw);

		mSignUpBtn = (Button) findViewById(R.id.signup_btn);
		mSignUpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signup();
			}
		});

		mLaterBtn = (Button) findViewById(R.id.signup_later_btn);
		mLaterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				later();
			}
		});

		mLoginBtn = (Button) findViewById(R.id.signup_login_btn);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the constellation manager asks for it, this button opens the constellation
				// login instead of the RenbeNex one. The callback is empty, so this screen stays
				// open whatever the result.
				if (MTConstellerationAuthManager.getInstance()
						.shouldPresentConstellerationLogin()) {
					// start new page
					final Intent intent = new Intent(MTAuthRenbeNexSignUpActivity.this,
							MTConstellerationLoginActivity.class);

					startActivityForResult(intent, new MTBaseActivity.ActivityResultCallback() {
						@Override
						public void onResult(int resultCode, Intent data) {

						}
					});
				}
				else {
					loginRenbeNex();
				}
			}
		});

		mOtherLoginBtn = (Button) findViewById(R.id.signup_other_btn);
		mOtherLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginOtherDomain();
			}
		});

		// Terms and Privacy
		final TextView tvSignUpTerms = (TextView) findViewById(R.id.signup_terms);
		tvSignUpTerms
				.setText(Html
						.fromHtml(MTValues
								.getString(R.string.Android_Category_By_clicking_sign_up_I_accept_Terms_and_Conditions)));
		tvSignUpTerms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MTAuthRouter.fireTermsIntent(MTAuthRenbeNexSignUpActivity.this);
			}
		});

		final TextView tvSignUpPrivacy = (TextView) findViewById(R.id.signup_privacy);
		tvSignUpPrivacy.setText(Html.fromHtml(MTValues
				.getString(R.string.Android_Category_and_Privacy_Policy)));
		tvSignUpPrivacy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MTAuthRouter.firePrivacyIntent(MTAuthRenbeNexSignUpActivity.this);
			}
		});

		// Computed once here; the domains callback below re-runs configureButtons with this same
		// value and the same apps snapshot.
		final boolean showOtherDomain = showOtherDomains(mTrigger);

		configureButtons(showOtherDomain);

		MTAppDomainManager.getSharedManager().getDomains(new MTAppDomainManager.DomainsListener() {

			@Override
			public void onDomainsListener(List<MTDomain> domains) {
				configureButtons(showOtherDomain);
			}
		});
	}

	@Override
	public void finish() {

		// GA Cancel
		if (mGATrackCancel == true) {
			// A cancel is recorded only for the onboarding trigger, and only if neither a
			// successful sign-up nor Later has cleared the flag.
			if (mTrigger == MTAuthenticationTrigger.viaOnboarding) {
				trackCancel();
			}
		}

		// Set after the cancel check so that the onStop following this finish skips the quit
		// event.
		mGATrackFinish = true;

		super.finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		mGATrackFinish = false;
	}

	@Override
	public void onStop() {
		super.onStop();

		// GA - Quit
		if (mGATrackFinish == false) {
			// A stop not preceded by finish, such as moving to another activity or going to the
			// background, sends a quit event whatever the trigger, as long as mGATrackCancel is
			// still true.
			if (mGATrackCancel == true) {
				trackClose();
			}
		}
	}

	public boolean showOtherDomains(MTAuthenticationTrigger trigger) {

		final List<MTAppInfo> apps = MTAppDomainManager.getSharedManager()
				.getAllConstellationDomainBaseOnAvailableApp();
		// Onboarding never shows other domains. Any other trigger shows them when the manager
		// returns a non-empty list: one app gives true, while null or empty gives false.
		return (trigger == MTAuthenticationTrigger.viaOnboarding) ? false
				: ((apps == null || apps.size() == 0) ? false : true);
	}

	public void configureButtons(boolean showOtherDomain) {
		// Onboarding shows Later and hides both login buttons. Any other trigger hides Later and
		// leaves exactly one login button visible, chosen by showOtherDomain. The sign-up button
		// is not touched.
		if (mTrigger == MTAuthenticationTrigger.viaOnboarding) {
			// Display Later, and SignUp
			mLaterBtn.setVisibility(View.VISIBLE);
			mLoginBtn.setVisibility(View.GONE);
			mOtherLoginBtn.setVisibility(View.GONE);
		}
		else {
			mLaterBtn.setVisibility(View.GONE);
			mLoginBtn.setVisibility(View.VISIBLE);

			if (showOtherDomain == false) {
				mOtherLoginBtn.setVisibility(View.GONE);
			}
			else {
				mLoginBtn.setVisibility(View.GONE);
				mOtherLoginBtn.setVisibility(View.VISIBLE);

				String mLoginText = MTValues.getString(R.string.Login_Have_an_account_Login);
				// The text comes from the apps field captured at construction, not from the list
				// showOtherDomains just read. With an empty or null snapshot the default "Have an
				// account" text stays.
				if (apps != null && apps.size() != 0) {
					if (apps.size() == 1) {
						mLoginText = MTValues
								.getString(R.string.Android_Category_Login_with_)
								+ apps.get(0).getDomain().getName();
					}
					else {
						mLoginText = MTValues
								.getString(R.string.Login_Login_with_other_account);
					}
				}

				mOtherLoginBtn.setText(mLoginText);
			}
		}
	}

	public void signup() {
		String nickname = mNicknameEditText.getText().toString();
		String email = mEmailEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();
		MTDebug.log("Nickname: " + nickname);
		MTDebug.log("Email: " + email);

		// All three fields must be non-empty; whitespace-only values pass, since TextUtils.isEmpty
		// checks only for null and zero length.
		if (TextUtils.isEmpty(nickname) == false && TextUtils.isEmpty(email) == false
				&& TextUtils.isEmpty(password) == false) {

			showLoadingDialog();

			MTAccountManager.getInstance().signUp(nickname, email, password,
					new MTResponseCallback() {

						@Override
						public void onResponse(boolean success, String errMsg) {
							hideLoadingDialog();

							// mGATrackCancel is cleared before finishing, so that from here on
							// neither finish nor onStop sends a cancel or quit event for this
							// successful sign-up.
							if (success == true) {
								// GA Cancel - OK
								mGATrackCancel = false;
								if (mTrigger == MTAuthenticationTrigger.viaOnboarding) {
									trackSuccess();
								}
								finishWithSuccessResult();
							}
							else {
								//error occurs
								MTConfirmationDialog.Confirm(MTAuthRenbeNexSignUpActivity.this,
										MTValues.getString(R.string.General_Oops), errMsg,
										MTValues.getString(R.string.General_OK),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
							}
						}
					});

			// GA
			final String secondary = getGASecondaryProperty();
			// The attempt event is sent right after the request starts, before any response, so it
			// counts every attempt that passes the field check, whether it succeeds or fails.
			final List<Object> data = new ArrayList<Object>();
			final GoogleAnalyticsEvent dataObj = new GoogleAnalyticsEvent("User_Signup_Attempt",
					secondary);

			data.add(dataObj);
			MTInternalEventManager.getInstance()
					.sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SIGN_UP_ATTEMPT, data);
		}
		else {
			MTViewUtil.showToast(this, MTValues.getString(R.string.Exercise_Please_enter_the_required_fields));
		}
	}

	public void later() {
		// GA Cancel - OK
		mGATrackCancel = false;
		// As after a successful sign-up, the flag is cleared first; the skip event is sent for any
		// trigger, though configureButtons shows Later only for onboarding.
		trackSkip();

		finishWithSuccessResult();
	}

	public void loginRenbeNex() {
		final Intent renbenexLoginIntent = new Intent(this, MTAuthRenbeNexLoginActivity.class);
		// mTrigger is forwarded by its value under the "trigger" extra.
		renbenexLoginIntent.putExtra("trigger", mTrigger.value);
		startActivityForResult(renbenexLoginIntent, new MTBaseActivity.ActivityResultCallback() {

			@Override
			public void onResult(int resultCode, Intent data) {
				MTDebug.log("RESULT: " + resultCode + " OK: " + RESULT_OK);
				// Only RESULT_OK finishes sign-up with success; any other result keeps the user on
				// this screen.
				if (resultCode == RESULT_OK) {
					finishWithSuccessResult();
				}
			}
		});
	}

	public void loginOtherDomain() {
		// start new page
		final Intent intent = new Intent(this, MTConstellerationLoginActivity.class);

		startActivityForResult(intent, new MTBaseActivity.ActivityResultCallback() {

			@Override
			public void onResult(int resultCode, Intent data) {
				// Any result, success or cancel, closes this screen through the overridden finish
				// above.
				finish();
			}

		});
	}

	public MTDomain findOtherDomain(List<MTDomain> allDomains) {
		// Returns null for a null list or a single domain. Otherwise it returns the first domain
		// whose id is not "1", but only when the list has exactly two entries. For example, ids
		// ["1","7"] give 7, ["1","7","9"] give null, and an empty list finds nothing and returns
		// null.
		if (allDomains == null || allDomains.size() == 1) {
			return null;
		}
		else {
			MTDomain domain = null;
			for (MTDomain mtDomain : allDomains) {
				if (mtDomain.getId().equals("1") == false) {
					domain = mtDomain;
					break;
				}
			}
			if (allDomains.size() > 2) {
				domain = null;
			}
			return domain;
		}
	}

	// GA
	protected void trackSkip() {
		// GA
		final List<Object> data = new ArrayList<Object>();

		// Each of the four track methods wraps one event in a one-element list, under category
		// "OnBoarding_SignUp" with its own label, and sends it under its own internal event name.
		final GoogleAnalyticsEvent dataObj = new GoogleAnalyticsEvent(GA_OnBoardingSignUpEvent,
				"OnBoarding_Skip");
		data.add(dataObj);
		MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SIGN_UP_SKIP, data);
	}

	protected void trackSuccess() {
		// GA
		final List<Object> data = new ArrayList<Object>();

		final GoogleAnalyticsEvent dataObj = new GoogleAnalyticsEvent(GA_OnBoardingSignUpEvent,
				"OnBoarding_SignUp_Success");
		data.add(dataObj);
		MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SIGN_UP_SUCCESS,
				data);
	}

	protected void trackCancel() {
		// GA
		final List<Object> data = new ArrayList<Object>();

		final GoogleAnalyticsEvent dataObj = new GoogleAnalyticsEvent(GA_OnBoardingSignUpEvent,
				"OnBoarding_Signup_Cancel");
		data.add(dataObj);
		MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SIGN_UP_CANCEL,
				data);
	}

	protected void trackClose() {
		// GA
		final List<Object> data = new ArrayList<Object>();

		// Called from onStop, so this event can fire for any trigger, unlike trackCancel, which
		// finish limits to onboarding.
		final GoogleAnalyticsEvent dataObj = new GoogleAnalyticsEvent(GA_OnBoardingSignUpEvent,
				"OnBoarding_Signup_Quit");
		data.add(dataObj);
		MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SIGN_UP_CLOSE, data);
	}

}
