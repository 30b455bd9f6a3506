package org.renbenex.auth.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTAppInfo;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;

/**
 * The login domains and the family's apps. The domain list is bundled with the app: the
 * RenbeNex domain (id "1"), whose hostname is the string resource renbenex_hostname. The debug
 * server override, when set, replaces the hostname of the current domain.
 */
public class MTAppDomainManager {

	public static final String DEFAULT_DOMAIN_ID = "1";
	public static final String DEFAULT_DOMAIN_NAME = "RenbeNex";

	private static MTAppDomainManager sSharedManager;

	/** Domain chosen for the next login (domain selection, re-auth); null until one is chosen. */
	private MTDomain mSelectedDomain;

	public interface DomainsListener {
		void onDomainsListener(List<MTDomain> domains);
	}

	public static synchronized MTAppDomainManager getSharedManager() {
		if (sSharedManager == null) {
			sSharedManager = new MTAppDomainManager();
		}
		return sSharedManager;
	}

	protected MTAppDomainManager() {
	}

	protected List<MTDomain> getBundledDomains() {
		List<MTDomain> domains = new ArrayList<MTDomain>();
		domains.add(new MTDomain(DEFAULT_DOMAIN_ID, DEFAULT_DOMAIN_NAME,
				MTValues.getString(R.string.renbenex_hostname), null));
		return domains;
	}

	/**
	 * Hands the domain list to the listener on the main thread, after the caller returns.
	 */
	public void getDomains(final DomainsListener listener) {
		final List<MTDomain> domains = getBundledDomains();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onDomainsListener(domains);
			}
		});
	}

	/**
	 * The domain with this id, or null when there is none.
	 */
	public MTDomain getDomain(String domainId) {
		for (MTDomain domain : getBundledDomains()) {
			if (domain.getId().equals(domainId)) {
				return applyDebugOverride(domain);
			}
		}
		return null;
	}

	/**
	 * Makes this the domain that the next username/password login, sign-up or reset uses.
	 */
	public void setCurrentDomain(MTDomain domain) {
		mSelectedDomain = domain;
	}

	/**
	 * The domain requests go to: the one chosen for login, else the account's, else this app's
	 * own domain. The debug override replaces its hostname.
	 */
	public MTDomain getCurrentDomain() {
		MTDomain domain = mSelectedDomain;
		if (domain == null) {
			MTAccount account = MTAccountManager.getInstance().getAccount();
			domain = account.getDomain();
		}
		if (domain == null) {
			domain = getDomain(MTValues.getDomainId());
		}
		if (domain == null) {
			domain = getDomain(DEFAULT_DOMAIN_ID);
		}
		return applyDebugOverride(withHostname(domain));
	}

	/**
	 * The domain with a hostname: one without (such as a debug reset with no override set) takes
	 * the hostname of the bundled domain with its id.
	 */
	public MTDomain withHostname(MTDomain domain) {
		if (domain == null || domain.getHostname() != null) {
			return domain;
		}
		MTDomain bundled = getDomain(domain.getId());
		if (bundled == null) {
			bundled = getDomain(DEFAULT_DOMAIN_ID);
		}
		return new MTDomain(domain.getId(), domain.getName(), bundled.getHostname(), domain.getLogoUrl());
	}

	protected MTDomain applyDebugOverride(MTDomain domain) {
		String override = MTDebug.getDebugOverrideBaseURL();
		if (override == null || domain == null) {
			return domain;
		}
		return new MTDomain(domain.getId(), domain.getName(), override, domain.getLogoUrl());
	}

	/**
	 * Every app of the family, this one included, with the domain its users log in to.
	 */
	public List<MTAppInfo> getAllApps() {
		MTDomain domain = getDomain(DEFAULT_DOMAIN_ID);
		Map<String, MTAppInfo> apps = new LinkedHashMap<String, MTAppInfo>();
		String[] packages = new String[] { MTValues.getMCPackageName(), MTValues.getMDDPackageName(),
				MTValues.getIEPackageName(), MTValues.getPHPackageName(), MTValues.getSSPackageName() };
		for (String packageName : packages) {
			if (packageName != null && !apps.containsKey(packageName)) {
				apps.put(packageName, new MTAppInfo(domain, packageName, null));
			}
		}
		return new ArrayList<MTAppInfo>(apps.values());
	}

	/**
	 * The family's apps installed on this device, other than this one.
	 */
	public List<MTAppInfo> getOtherAvailableAppsOnDevice() {
		List<MTAppInfo> result = new ArrayList<MTAppInfo>();
		String ownPackage = MTValues.getPackageName();
		for (MTAppInfo app : getAllApps()) {
			if (!app.getPackageName().equals(ownPackage)
					&& MTAuthRouter.isPackageExisted(app.getPackageName())) {
				result.add(app);
			}
		}
		return result;
	}

	/**
	 * One installed app per domain, for partner login: the first app found of each domain.
	 */
	public List<MTAppInfo> getAllConstellationDomainBaseOnAvailableApp() {
		Map<String, MTAppInfo> byDomain = new LinkedHashMap<String, MTAppInfo>();
		for (MTAppInfo app : getOtherAvailableAppsOnDevice()) {
			String domainId = app.getDomain() == null ? null : app.getDomain().getId();
			if (domainId != null && !byDomain.containsKey(domainId)) {
				byDomain.put(domainId, app);
			}
		}
		return new ArrayList<MTAppInfo>(byDomain.values());
	}

	/**
	 * The installed app whose domain is the account's, or null.
	 */
	public MTAppInfo getAppInfoByAccount(MTAccount account) {
		if (account == null || account.getDomain() == null) {
			return null;
		}
		for (MTAppInfo app : getAllConstellationDomainBaseOnAvailableApp()) {
			if (account.getDomain().getId().equals(app.getDomain().getId())) {
				return app;
			}
		}
		return null;
	}

	/**
	 * This app, with the current domain.
	 */
	public MTAppInfo getCurrentAppInfo() {
		return new MTAppInfo(getCurrentDomain(), MTValues.getPackageName(), null);
	}

	/**
	 * One line per app, for the debug screens.
	 */
	public String printListMTAppInfo(List<MTAppInfo> apps) {
		if (apps == null || apps.isEmpty()) {
			return "No apps";
		}
		StringBuilder sb = new StringBuilder();
		for (MTAppInfo app : apps) {
			sb.append(app.toString()).append('\n');
		}
		return sb.toString();
	}
}
