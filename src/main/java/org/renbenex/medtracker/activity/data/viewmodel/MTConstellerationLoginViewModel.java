package org.renbenex.medtracker.activity.data.viewmodel;

import android.view.View;
import android.widget.Button;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.brand.MTBrandButton;

/**
 * State of the partner login screen's two buttons: both are shown and usable, and the skip
 * button reads "No thanks". The fragment sets their click actions.
 */
public class MTConstellerationLoginViewModel {

	protected final MTAuthRouter mRouter;
	protected final MTBrandButton mLoginButton;
	protected final Button mNoThanksButton;

	public MTConstellerationLoginViewModel(MTAuthRouter router, MTBrandButton loginButton,
			Button noThanksButton) {
		mRouter = router;
		mLoginButton = loginButton;
		mNoThanksButton = noThanksButton;

		mLoginButton.setVisibility(View.VISIBLE);
		mLoginButton.setEnabled(true);
		mNoThanksButton.setVisibility(View.VISIBLE);
		mNoThanksButton.setEnabled(true);
		mNoThanksButton.setText(MTValues.getString(R.string.Login_No_thanks));
	}
}
