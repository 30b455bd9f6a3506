package org.renbenex.auth.manager;

import java.util.List;

import org.renbenex.auth.constelleration.MTConstellerationUser;
import org.renbenex.auth.constelleration.MTConstellerationUtil;
import org.renbenex.auth.model.MTAppInfo;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Decisions of the partner ("constelleration") login: whether to offer it, whether the user must
 * first pick a domain, and how a tap on its login button goes on.
 */
public class MTConstellerationAuthManager {

	/** Same preference MTPreferenceUtil.setUserPickedConstellerationLogin writes. */
	private static final String KEY_PICKED_CONSTELLERATION_LOGIN = "user_picked_constelleration_login";

	private static MTConstellerationAuthManager sInstance;

	public interface MTConstellerationAuthLoginButtonResponse {
		/** An account was handed in: log in with it. */
		void onProceedWithConstellerationUser(MTConstellerationUser user);

		/** No user of the domain is on file: the domain's app has to log in. */
		void onNoDomainUserFoundOnFile();

		/** A user of the domain is on file: log in with it. */
		void onDomainUserExistsOnFile(MTConstellerationUser userOnFile);
	}

	public static synchronized MTConstellerationAuthManager getInstance() {
		if (sInstance == null) {
			sInstance = new MTConstellerationAuthManager();
		}
		return sInstance;
	}

	protected List<MTAppInfo> getPartnerApps() {
		return MTAppDomainManager.getSharedManager().getAllConstellationDomainBaseOnAvailableApp();
	}

	/**
	 * Offered while a partner app is installed and the user has not chosen on the partner
	 * screen yet ("No thanks" records the choice).
	 */
	public boolean shouldPresentConstellerationLogin() {
		List<MTAppInfo> apps = getPartnerApps();
		return apps != null && !apps.isEmpty()
				&& !MTPreferenceUtil.getBooleanForKey(KEY_PICKED_CONSTELLERATION_LOGIN, false);
	}

	/**
	 * The user picks a domain first when no account was handed in and several partner domains
	 * are available.
	 */
	public boolean shouldPresentDomainSelection(MTConstellerationUser incomingAccount) {
		List<MTAppInfo> apps = getPartnerApps();
		return incomingAccount == null && apps != null && apps.size() > 1;
	}

	public void determineConstellerationLoginButtonClicked(MTConstellerationUser incomingAccount,
			MTDomain domain, MTConstellerationAuthLoginButtonResponse response) {
		if (incomingAccount != null) {
			response.onProceedWithConstellerationUser(incomingAccount);
			return;
		}
		MTConstellerationUser userOnFile = MTConstellerationUtil.getUserForDomain(domain);
		if (userOnFile != null) {
			response.onDomainUserExistsOnFile(userOnFile);
		} else {
			response.onNoDomainUserFoundOnFile();
		}
	}
}
