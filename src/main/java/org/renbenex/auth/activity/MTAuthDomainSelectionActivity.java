package org.renbenex.auth.activity;

import android.os.Bundle;

import java.util.List;

import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.R;

/**
 * Base of the screens that let the user pick the domain to log in to. It shows the
 * activity_domain_selection layout (domain buttons go in ll_domains) and hands the domain list
 * to {@link #onDomainsAvailable(List)} once it arrives.
 */
public abstract class MTAuthDomainSelectionActivity extends MTAuthBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_domain_selection);

		MTAppDomainManager.getSharedManager().getDomains(new MTAppDomainManager.DomainsListener() {
			@Override
			public void onDomainsListener(List<MTDomain> domains) {
				if (!isFinishing()) {
					onDomainsAvailable(domains);
				}
			}
		});
	}

	public abstract void onDomainsAvailable(List<MTDomain> domains);
}
