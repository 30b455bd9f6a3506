/*
 * Builds the fragment list for a login screen, either a domain-selection step followed by a login
 * step, or a single login step. onCreate restores an incoming user from the saved-state bundle,
 * and getListOfFragments passes that user to MTConstellerationAuthManager to choose the layout. In
 * the two-step case, a listener hands the domain picked in the first fragment to the login
 * fragment. In the one-step case, the user's account is used to look up and preset the domain and
 * account on the login fragment.
 */
package org.renbenex.auth.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.constelleration.MTConstellerationUser;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.manager.MTConstellerationAuthManager;
import org.renbenex.auth.model.MTAppInfo;
import org.renbenex.medtracker.activity.MTFragmentListActivity;
import org.renbenex.medtracker.activity.fragment.MTConstellerationDomainFragment;
import org.renbenex.medtracker.activity.fragment.MTConstellerationLoginFragment;
import org.renbenex.medtracker.activity.fragment.MTListFragment;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTActivityUtil;

@Instrumented
public class MTConstellerationLoginActivity extends MTFragmentListActivity {

	/**
	 * Stays null when the bundle has no stored user, the stored string is empty, or parsing fails;
	 * a null value skips both the app lookup and the account pre-selection in the direct-login
	 * branch.
	 */
	private MTConstellerationUser mIncomingAccount = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreviousButton().setVisibility(View.GONE);
        
        try {
        	// The user is stored encrypted under the key "constelleration_user" and comes back
        	// here as a JSON string.
        	String mIncomingAccountJson = MTActivityUtil.readEncryptedStringFromBundle("constelleration_user",savedInstanceState,this);
        	// TextUtils.isEmpty also returns true for null, so both null and "" skip parsing.
        	if(mIncomingAccountJson != null && !TextUtils.isEmpty(mIncomingAccountJson)){
        		JSONObject object = JSONObjectInstrumentation.init(mIncomingAccountJson);
        		mIncomingAccount = new MTConstellerationUser(object);
        	}
		} catch (JSONException e) {
			MTDebug.log("Constelleration: json exception at constructing user at " +
			    "MTConstellerationLoginActivity " + e.getMessage());
		}
	}
	
	@Override
	public List<MTListFragment> getListOfFragments() {
		
		List<MTListFragment> fragments = new ArrayList<MTListFragment>();
		
		if (MTConstellerationAuthManager.getInstance().shouldPresentDomainSelection(mIncomingAccount)) {
			MTDebug.log("Constelleration: present domain selection");
			MTConstellerationDomainFragment domainFragment = new MTConstellerationDomainFragment();
			fragments.add(domainFragment);
			// Declared final so the anonymous listener below can capture it and forward the chosen
			// domain.
			final MTConstellerationLoginFragment loginFragment = new MTConstellerationLoginFragment();
			fragments.add(loginFragment);
			
			domainFragment.setOnDomainListener(new MTConstellerationDomainFragment.MTConstellerationDomainSelectionListener() {

				@Override
				public void onDomainSelected(MTAppInfo app) {
					loginFragment.setSelectedDomain(app);
				}
			});
		} else {
			MTDebug.log("Constelleration: present direct login");
			final MTConstellerationLoginFragment loginFragment = new MTConstellerationLoginFragment();
			// Remains null when there is no incoming user or the manager finds no app for the
			// account; the login fragment is then left without a selected domain.
			MTAppInfo app = null;
			if(mIncomingAccount != null){
			  app = MTAppDomainManager.getSharedManager().getAppInfoByAccount(mIncomingAccount.getAccount());
			}
			if(app != null)
				loginFragment.setSelectedDomain(app);
			if(mIncomingAccount != null)
				loginFragment.setPreSelectedAccount(mIncomingAccount);
			fragments.add(loginFragment);
		}
		return fragments;
	}
}
