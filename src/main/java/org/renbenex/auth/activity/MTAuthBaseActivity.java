package org.renbenex.auth.activity;

import android.content.Intent;
import android.os.Bundle;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.activity.MTBaseActivity;

/**
 * Base of the sign-in screens. It reads what started the sign-in (the "trigger" extra, one of
 * {@link MTAuthenticationTrigger}'s values), which the screens use for their texts and analytics.
 */
@Instrumented
public class MTAuthBaseActivity extends MTBaseActivity {

	public static final String EXTRA_TRIGGER = "trigger";

	/**
	 * Where the user came from when asked to sign in. The value travels in intents and is the
	 * secondary property of the sign-in analytics events.
	 */
	public enum MTAuthenticationTrigger {
		viaOnboarding("Onboarding"),
		viaSettings("Settings"),
		viaCommunities("Communities"),
		viaManageDevices("ManageDevices"),
		viaOther("Other");

		public final String value;

		MTAuthenticationTrigger(String value) {
			this.value = value;
		}

		/**
		 * The trigger with this value; viaOther for null or an unknown value.
		 */
		public static MTAuthenticationTrigger fromValue(String value) {
			for (MTAuthenticationTrigger trigger : values()) {
				if (trigger.value.equals(value)) {
					return trigger;
				}
			}
			return viaOther;
		}
	}

	protected MTAuthenticationTrigger mTrigger = MTAuthenticationTrigger.viaOther;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent() == null ? null : getIntent().getExtras();
		readBundledData(extras != null && extras.containsKey(EXTRA_TRIGGER) ? extras : savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_TRIGGER, mTrigger.value);
	}

	protected void readBundledData(Bundle bundle) {
		if (bundle != null) {
			mTrigger = MTAuthenticationTrigger.fromValue(bundle.getString(EXTRA_TRIGGER));
		}
	}

	protected String getGASecondaryProperty() {
		return mTrigger.value;
	}

	/**
	 * Opens the username/password login for the domain. A successful login closes this screen
	 * with a success result too.
	 */
	protected void login(MTDomain domain) {
		MTAppDomainManager.getSharedManager().setCurrentDomain(domain);

		Intent intent = new Intent(this, MTAuthRenbeNexLoginActivity.class);
		intent.putExtra(EXTRA_TRIGGER, mTrigger.value);
		startActivityForResult(intent, new MTBaseActivity.ActivityResultCallback() {
			@Override
			public void onResult(int resultCode, Intent data) {
				if (resultCode == RESULT_OK) {
					finishWithSuccessResult();
				}
			}
		});
	}
}
