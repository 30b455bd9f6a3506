/*
 * Presents a re-authentication screen with three choices: log in again to the account's current
 * domain, skip and report success to the caller, or log out after a confirmation. Login and skip
 * hand off to login(MTDomain) and finishWithSuccessResult(), both inherited from
 * MTAuthBaseActivity. Logout runs in three steps: a confirmation dialog, then MTAccountManager's
 * asynchronous logout, then a relaunch of the app's launcher activity. Each click listener is
 * registered through New Relic's ViewInstrumentation wrapper rather than set directly on the view.
 */
package org.renbenex.auth.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTConfirmationDialog;

@Instrumented
public class MTReAuthActivity extends MTAuthBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.auth_reauth);

        View loginView = findViewById(R.id.btn_auth);
        View.OnClickListener loginListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The domain is read when the button is tapped, not in onCreate, so it reflects
                // the account at that moment; getAccount() must return a non-null account here or
                // the tap throws.
                MTDomain currentDomain = MTAccountManager.getInstance().getAccount().getDomain();
                login(currentDomain);
            }
        };
        ViewInstrumentation.setOnClickListener(loginView, loginListener);

        View skipView = findViewById(R.id.btn_skip);
        View.OnClickListener skipListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSuccessResult();
            }
        };
        ViewInstrumentation.setOnClickListener(skipView, skipListener);

        View logoutView = findViewById(R.id.btn_logout);
        View.OnClickListener logoutListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLogout();
            }
        };
        ViewInstrumentation.setOnClickListener(logoutView, logoutListener);

        getPreviousButton().setVisibility(View.VISIBLE);
        getDrawerButton().setVisibility(View.GONE);

        setTitle("Login Error");

    }

    private void clickLogout() {
        // The title argument is null, and the Cancel handler below is empty, so Cancel only closes
        // the dialog and leaves the user on this screen.
        MTConfirmationDialog.Confirm(this, null,
                MTValues.getString(R.string.Login_Are_you_sure_you_want_to_logout),
                "Yes, logout",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                },
                MTValues.getString(R.string.General_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    private void logout() {
        // The loading dialog stays up for the whole asynchronous logout and is hidden first thing
        // in the callback.
        showLoadingDialog();
        MTAccountManager.getInstance().logout(new MTResponseCallback() {
            @Override
            public void onResponse(boolean success, String errMsg) {
                // Neither success nor errMsg is inspected, so the toast and relaunch run whatever
                // the outcome of the logout.
                hideLoadingDialog();
                MTViewUtil.showToast(MTReAuthActivity.this, MTValues.getString(R.string.Login_You_are_logged_out));

                PackageManager pm = MTApp.getContext().getPackageManager();
                // Starting the package's launcher intent sends the user back through the app's
                // entry flow, and finish() then removes this screen.
                Intent intent = pm.getLaunchIntentForPackage(MTApp.getContext().getPackageName());
                startActivity(intent);

                finish();
            }
        });
    }

}
