package org.renbenex.medtracker.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.List;

import org.renbenex.auth.activity.MTConstellerationLoginWaitingActivity;
import org.renbenex.auth.constelleration.MTConstellerationUser;
import org.renbenex.auth.constelleration.MTConstellerationUtil;
import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.manager.MTConstellerationAuthManager;
import org.renbenex.auth.model.MTAppInfo;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.data.viewmodel.MTConstellerationLoginViewModel;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTFadeUrlImageView;
import org.renbenex.medtracker.view.brand.MTBrandButton;

/**
 * Sign-in screen that offers to log in with an account from another app's domain, or to skip. The
 * domain to use comes from setSelectedDomain or, failing that, from setDefaultDomain.
 */
@Instrumented
public class MTConstellerationLoginFragment extends MTListFragment {

    private MTConstellerationUser mIncomingAccount;
    private MTAppInfo app;

    private MTConstellerationLoginViewModel mViewModel;

    @Override
    public int getLayoutResourceId() {
        return R.layout.constelleration_login_selection;
    }

    public void setSelectedDomain(MTAppInfo app) {
        this.app = app;
    }

    /**
     * Picks a domain only when exactly one is available. With none or several, app is left
     * unchanged, so callers must call setSelectedDomain before onStart.
     */
    public void setDefaultDomain() {
        List<MTAppInfo> apps = MTAppDomainManager.getSharedManager().getAllConstellationDomainBaseOnAvailableApp();
        if (apps != null && apps.size() == 1) {
            setSelectedDomain(apps.get(0));
        }
    }

    @Override
    public String getTitle() {
        return MTValues.getString(org.renbenex.medtracker.R.string.Login_Sign_In);
    }

    /**
     * Account handed in by the caller. It is passed on to the auth manager when the login button
     * is clicked, and may be null.
     */
    public void setPreSelectedAccount(MTConstellerationUser incomingAccount) {
        mIncomingAccount = incomingAccount;
    }

    @Override
    public void onStart() {
        super.onStart();

        // An explicitly selected domain always wins; the default is looked up only when nothing
        // was set.
        if (app == null) {
            this.setDefaultDomain();
        }

        final MTDomain domain = app.getDomain();
        final MTFadeUrlImageView leftIcon = (MTFadeUrlImageView) this.findViewById(R.id.master_app_logo);
        final MTFadeUrlImageView rightIcon = (MTFadeUrlImageView)this.findViewById(R.id.self_app_logo);
        // Bundled icons are set first. The URL images below replace them only when the domain app
        // or the current app has an image URL.
        leftIcon.setImageResource(MTValues.getAppIconByPackageName(app.getPackageName()));
        rightIcon.setImageResource(MTValues.getAppIconByPackageName(MTValues.getPackageName()));

        final TextView mWelcomeMessage;
        final TextView mSetUpMessage;

        mWelcomeMessage = (TextView) this.findViewById(R.id.constelleration_welcome_message);
        mSetUpMessage = (TextView) this.findViewById(R.id.constelleration_setup_message);

        if(app.getImageUrl() != null){
            leftIcon.setURL(app.getImageUrl());
        }

        MTAppInfo currentApp = MTAppDomainManager.getSharedManager().getCurrentAppInfo();
        if(currentApp != null && !TextUtils.isEmpty(currentApp.getImageUrl())){
            rightIcon.setURL(currentApp.getImageUrl());
        }

        // Users logged in as anonymous see the "welcome back" wording; everyone else, including
        // logged-out users, sees "welcome to". The text is the greeting, a newline, a space, the
        // app name and "!".
        String mWelcomeMsg = MTValues.getString(org.renbenex.medtracker.R.string.Login_Welcome_to);
        if (MTAccountManager.getInstance().isLoggedIn() &&
                MTAccountManager.getInstance().getAccount().getUser().isAnonymous()) {
            mWelcomeMsg = MTValues.getString(org.renbenex.medtracker.R.string.Login_Welcome_Back_to);
        }
        mWelcomeMessage.setText(mWelcomeMsg + "\n " + MTValues.getAppName() + "!");
        mSetUpMessage.setText(
                MTValues.getString(org.renbenex.medtracker.R.string.Login_Lets_get_you_set_up_using_your)
                        + "\n" + app.getDomain().getName() + " " +
                        MTValues.getString(R.string.Login_account)
        );

        final Button mNoThanksBtn = (Button) this.findViewById(R.id.constelleration_login_no_thanks_button);
        final MTBrandButton mLoginBtn = (MTBrandButton) findViewById(R.id.constelleration_domain_login_button);
        mLoginBtn.setText(MTValues.getString(org.renbenex.medtracker.R.string.Login_Continue_with) +
                " " + app.getDomain().getName());

        // A new view model is built on every onStart, so it always wraps the buttons of the
        // current view.
        mViewModel = new MTConstellerationLoginViewModel(MTAuthRouter.getInstance(),
                mLoginBtn, mNoThanksBtn);

        // The auth manager decides which of the three callbacks below runs, using the pre-selected
        // account and the domain captured when onStart ran.
        View.OnClickListener loginButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTConstellerationAuthManager.getInstance().determineConstellerationLoginButtonClicked(mIncomingAccount, domain, new MTConstellerationAuthManager.MTConstellerationAuthLoginButtonResponse() {
                    @Override
                    public void onProceedWithConstellerationUser(MTConstellerationUser mIncomingAccount) {
                        MTDebug.log("Constelleration: Doing seamlessauth login");
                        if (mIncomingAccount.getAccount().getDomain() == null) {
                            ((MTBaseActivity)getActivity()).finishWithSuccessResult();
                            return;
                        }
                        // Logs in with the credentials carried by the incoming account. The
                        // activity finishes with a success result whether or not the login
                        // succeeded; the outcome is only logged.
                        MTAccountManager.getInstance().loginWithSecretAppIDGudID(mIncomingAccount.getAccount().getDomain().getHostname(),
                                mIncomingAccount.getAccount().getUser().getId(), mIncomingAccount.getAccount().getUser().getSecret(),
                                mIncomingAccount.getAppId(), mIncomingAccount.getGuid(), new MTResponseCallback() {
                                    @Override
                                    public void onResponse(boolean success, String errorMsg) {
                                        if (success) {
                                            MTDebug.log("Constelleration: auto login succeeed from seamless auth");
                                        } else {
                                            MTDebug.log("Constelleration: auto login not succeed from seamless auth");
                                        }
                                        ((MTBaseActivity)getActivity()).finishWithSuccessResult();
                                    }
                                });
                    }


                    @Override
                    public void onNoDomainUserFoundOnFile() {
                        MTDebug.log("Constelleration: Doing native app login");
                        // No user for this domain is on file, so the domain app's own login is
                        // opened and its result is read back here.
                        MTNavigation.navigateAppLogin(getActivity(),
                                MTConstellerationLoginFragment.this.app.getPackageName(),
                                new MTBaseActivity.ActivityResultCallback() {
                                    @Override
                                    public void onResult(int resultCode, Intent data) {
                                        Bundle extras = data.getExtras();
                                        MTConstellerationUser mIncomingAccount = MTConstellerationUtil.extractConstellerationUserFromBundle(extras, getActivity());
                                        // If the returned extras yield no user, the activity
                                        // finishes as if the flow were done. Otherwise the user
                                        // goes to the waiting activity that performs the login.
                                        if (mIncomingAccount == null) {
                                            ((MTBaseActivity)getActivity()).finishWithSuccessResult();
                                        } else {
                                            Intent intent = new Intent(getActivity(), MTConstellerationLoginWaitingActivity.class);
                                            intent = MTConstellerationUtil.putConstellerationUserOntoIntent(intent, mIncomingAccount);
                                            ((MTBaseActivity)getActivity()).startActivityForResult(intent, new MTBaseActivity.ActivityResultCallback() {
                                                @Override
                                                public void onResult(int resultCode, Intent data) {
                                                    // Both OK and CANCELED finish with a success result.
                                                    // Any other result code leaves this activity open.
                                                    if (resultCode == Activity.RESULT_OK) {
                                                        MTDebug.log("Constelleration: logining activity done");
                                                        ((MTBaseActivity)getActivity()).finishWithSuccessResult();
                                                    } else if (resultCode == Activity.RESULT_CANCELED) {
                                                        MTDebug.log("Constelleration: cancel result from logining activity");
                                                        ((MTBaseActivity)getActivity()).finishWithSuccessResult();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onDomainUserExistsOnFile(MTConstellerationUser userOnFile) {
                        // A stored user exists for the domain, so the login is handed straight to
                        // the waiting activity without asking the domain app.
                        MTDebug.log("Constelleration: Doing auto app login as user found.");
                        Intent intent = new Intent(getActivity(), MTConstellerationLoginWaitingActivity.class);
                        intent = MTConstellerationUtil.putConstellerationUserOntoIntent(intent, userOnFile);
                        ((MTBaseActivity)getActivity()).startActivityForResult(intent, new MTBaseActivity.ActivityResultCallback() {
                            @Override
                            public void onResult(int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_OK) {
                                    MTDebug.log("Constelleration: logining activity done");
                                    ((MTBaseActivity)getActivity()).finishWithSuccessResult();
                                } else if (resultCode == Activity.RESULT_CANCELED) {
                                    MTDebug.log("Constelleration: cancel result from logining activity");
                                    ((MTBaseActivity)getActivity()).finishWithSuccessResult();
                                }
                            }
                        });
                    }
                });
            }
        };

        ViewInstrumentation.setOnClickListener(mLoginBtn, loginButtonClickListener);

        View.OnClickListener noThanksButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that the user has made a choice on this screen before closing it.
                MTPreferenceUtil.setUserPickedConstellerationLogin(true);
                ((MTBaseActivity)getActivity()).finishWithSuccessResult();
            }
        };

        ViewInstrumentation.setOnClickListener(mNoThanksBtn, noThanksButtonClickListener);
    }
}
