/*
 * Shows an empty wait screen titled for sign-in and reads the partner user from the intent extras.
 * If that user lacks an account, user or domain, it cancels at once. Otherwise it starts the
 * partner login on the account manager's background thread and keeps a loading dialog up
 * meanwhile. The main-thread answer then closes the screen with success, or with a toast and a
 * cancelled result.
 */
package org.renbenex.auth.activity;

import android.os.Bundle;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.auth.constelleration.MTConstellerationUser;
import org.renbenex.auth.constelleration.MTConstellerationUtil;
import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

/**
 * Logs in with the partner app's user carried by the intent (see
 * {@link MTConstellerationUtil#putConstellerationUserOntoIntent}) while showing a wait screen.
 * It finishes with a success result when the login worked, and cancelled otherwise.
 */
@Instrumented
public class MTConstellerationLoginWaitingActivity extends MTBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_empty);
		setTitle(MTValues.getString(R.string.Login_Sign_In));

		MTConstellerationUser user = MTConstellerationUtil.extractConstellerationUserFromBundle(
				getIntent().getExtras(), this);
		// These checks cover every value the login call below dereferences: the domain's hostname
		// and the user's id and secret. The extract call already returns null for missing or
		// unparsable extras.
		if (user == null || user.getAccount() == null || user.getAccount().getUser() == null
				|| user.getAccount().getDomain() == null) {
			MTDebug.log("Constelleration: no user to log in with");
			// The cancelled result is set before finish() so the starting screen sees it, and the
			// return keeps onCreate from going on after finishing.
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		MTAccount account = user.getAccount();
		showLoadingDialog();
		MTAccountManager.getInstance().loginWithSecretAppIDGudID(account.getDomain().getHostname(),
				account.getUser().getId(), account.getUser().getSecret(), user.getAppId(),
				user.getGuid(), new MTResponseCallback() {
					@Override
					public void onResponse(boolean success, String message) {
						hideLoadingDialog();
						if (success) {
							finishWithSuccessResult();
						} else {
							// The message is never empty here: the manager gives either the
							// server's non-empty text or the unable-to-reach-the-server string.
							MTViewUtil.showToast(MTConstellerationLoginWaitingActivity.this, message);
							setResult(RESULT_CANCELED);
							finish();
						}
					}
				});
	}
}
