/*
 * Builds a debug screen whose buttons change the authentication setup and open diagnostic dialogs.
 * onActivityCreated caches the server label and then wires every button through
 * ViewInstrumentation.setOnClickListener. Each listener then acts through MTAccountManager,
 * MTConstellerationUtil, MTAppDomainManager, MTCookieManager or MTPreferenceUtil. The debug server
 * override held by MTDebug is the value the screen both edits and shows. The server button writes
 * it, the reset-server button reads it to build a new domain, and updateUI copies it into the
 * label on resume and after each edit.
 */
package org.renbenex.medtracker.debug;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.io.File;

import org.renbenex.auth.constelleration.MTConstellerationUtil;
import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.http.MTCookieManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.input.MTTextInputDialog;

@Instrumented
public class MTDebugAuthFragment extends MTFragment {

	/**
	 * Label for the current override base URL. It is assigned in onActivityCreated and read by
	 * updateUI, so updateUI cannot run before onActivityCreated has found the view.
	 */
	TextView mDebugServerTV;
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.debug_auth;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        mDebugServerTV = (TextView)findViewById(R.id.tv_current_debug_server);
        // Runs after the layout lookup above, because every init method finds its button with
        // findViewById on the inflated layout.
        initButtons();
    }
    
    /**
     * Each init method only attaches a click listener, so nothing changes until a button is
     * tapped.
     */
    protected void initButtons() {
        
        initServerBtn();
        initServerResetBtn();
        initResetCookiesBtn();
        initResetSecretBtn();
        initConstellerationUsers();
    }
    
    protected void initServerBtn() {

        View btn = findViewById(R.id.btn_server);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTTextInputDialog.showNumericInputDialog(getActivity(), "Enter new server", "",
                    new MTTextInputDialog.MTTextInputDialogListener() {
                    @Override
                    public void dialogDidFinishWithText(String inputText) {
                        inputText = inputText.replace("http://", "");
                        MTDebug.setDebugOverrideBaseURL(inputText.length() == 0? null: inputText);
                        // The label is refreshed here because onResume does not run again while
                        // the fragment stays on screen.
                        updateUI();
                    }

                    @Override
                    public void dialogDidCancel() {
                        //not used
                    }

                });
            }
        };
		ViewInstrumentation.setOnClickListener(btn,l);
    }
    
    protected void initServerResetBtn() {
    	View btn = findViewById(R.id.btn_reset_server);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                // The loading dialog stays up across both the logout and the login calls. It is
                // hidden only in the login callback below.
                showLoadingDialog();
                //we need to logout first
                MTAccountManager.getInstance().logout(new MTResponseCallback() {
                    @Override
                    public void onResponse(boolean isSuccess, String errorMessage) {
                        //even on error we reset the user

                        String appId = "1";
                        // Builds an anonymous account for app id "1" on a domain whose base URL is
                        // the current override. That URL is null when no override is set.
                        MTUser anonymousUser = MTUser.anonymousUser(appId);
                        MTDomain domain = new MTDomain(appId, "RenbeNex", MTDebug.getDebugOverrideBaseURL(), null);
                        // setAccount comes before login, so the anonymous account on the new
                        // domain is the one installed when login is called.
                        MTAccountManager.getInstance().setAccount(new MTAccount(anonymousUser, domain));
                        MTAccountManager.getInstance().login(new MTResponseCallback() {
                            @Override
                            public void onResponse(boolean isSuccess, String responseMessage) {
                                // This runs on login success or failure alike, because neither
                                // isSuccess nor the message is checked.
                                hideLoadingDialog();
                            }
                        });
                    }
                });
            }
        };
		ViewInstrumentation.setOnClickListener(btn,l);
    }
    
    private void initResetCookiesBtn() {
    	View btn = findViewById(R.id.btn_reset_auth);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                // Uses the domain of whichever account is installed at tap time, so after a server
                // reset it targets the newly built domain.
                MTCookieManager.deleteAuthCookies(MTAccountManager.getInstance().getAccount().getDomain());
            }
        };
		ViewInstrumentation.setOnClickListener(btn,l);
    }
    
    private void initResetSecretBtn() {
    	View btn = findViewById(R.id.btn_reset_secret);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	MTAccountManager.getInstance().resetUserSecret();
            }
        };
		ViewInstrumentation.setOnClickListener(btn,l);
    }
    /**
     * Wires eight buttons. Five open text dialogs built from the same debug_constelleration_info
     * layout, and three change local state: they clean this app's user, delete the auth file and
     * clear the login-choice preference.
     */
    private void initConstellerationUsers(){
    	View btn = findViewById(R.id.btn_show_constelleration_users);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            	 LayoutInflater inflater = getActivity().getLayoutInflater();
            	 
            	 // A fresh view is inflated on each tap with no parent, and setView then attaches
            	 // it to the dialog.
            	 View dialogView = inflater.inflate(R.layout.debug_constelleration_info, null);
            	 TextView info = (TextView)dialogView.findViewById(R.id.constelleration_user_info);
            	 // The summary is read when the button is tapped, so the dialog shows the stored
            	 // users as they are when it opens.
            	 info.setText(MTConstellerationUtil.getUsersSummary());
            	 		
            	 alertDialogBuilder.setTitle("Constelleration User Data");
            	 alertDialogBuilder.setView(dialogView);
            	 
                 AlertDialog dialog = alertDialogBuilder.create();
                 dialog.show();
            }
        };
		ViewInstrumentation.setOnClickListener(btn,l);
        
        View btnShowRawContent = findViewById(R.id.btn_show_raw_content_on_constelleration_file);
        View.OnClickListener lRawContent = new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            	 LayoutInflater inflater = getActivity().getLayoutInflater();
            	 
            	 View dialogView = inflater.inflate(R.layout.debug_constelleration_info, null);
            	 TextView info = (TextView)dialogView.findViewById(R.id.constelleration_user_info);
            	 // Shows the auth file's raw contents as returned by MTConstellerationUtil, rather
            	 // than the parsed summary shown by the button above.
            	 info.setText(MTConstellerationUtil.getRawFileData());
            	 		
            	 alertDialogBuilder.setTitle("Constelleration User File in Raw Format");
            	 alertDialogBuilder.setView(dialogView);
            	 
                 AlertDialog dialog = alertDialogBuilder.create();
                 dialog.show();
            }
        };
		ViewInstrumentation.setOnClickListener(btnShowRawContent,lRawContent);
		
		View btnCleaRandomUser = findViewById(R.id.btn_cleanup_user_for_app);
        View.OnClickListener lCleaRandomUser = new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	 // Cleans the entry for this app's own id from MTValues.getAppID(), not the "1"
            	 // used by the server reset.
            	 MTConstellerationUtil.cleanUser(MTValues.getAppID());
            }
        };
        
		ViewInstrumentation.setOnClickListener(btnCleaRandomUser,lCleaRandomUser);
		
		View btnEmptyUserFile = findViewById(R.id.btn_empty_file);
        View.OnClickListener lEmptyFile = new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	 // Deletes the whole auth file, unlike the button above, which cleans only one
            	 // app's user.
            	 emptyUserFile();
            }
        };
        
		ViewInstrumentation.setOnClickListener(btnEmptyUserFile,lEmptyFile);
		
		View btnConstellationDecide = findViewById(R.id.btn_reset_constelleration);
        View.OnClickListener lConstelleationDecide = new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	resetConstellerationHasDecidedFlag();
            	
            }
        };
        
		ViewInstrumentation.setOnClickListener(btnConstellationDecide,lConstelleationDecide);
		
		
		View debuggingAppAvailable = findViewById(R.id.btn_available_apps);
        View.OnClickListener lDebuggingAppAvailable = new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            	 LayoutInflater inflater = getActivity().getLayoutInflater();
            	 
            	 View dialogView = inflater.inflate(R.layout.debug_constelleration_info, null);
            	 TextView info = (TextView)dialogView.findViewById(R.id.constelleration_user_info);
            	 
            	 // Lists the other apps found on the device, formatted by the same manager's
            	 // printListMTAppInfo.
            	 info.setText(MTAppDomainManager.getSharedManager().printListMTAppInfo(MTAppDomainManager.getSharedManager().getOtherAvailableAppsOnDevice()));
           		
            	 alertDialogBuilder.setTitle("Available Apps");
            	 alertDialogBuilder.setView(dialogView);
            	 
                 AlertDialog dialog = alertDialogBuilder.create();
                 dialog.show();
            }
        };
		ViewInstrumentation.setOnClickListener(debuggingAppAvailable,lDebuggingAppAvailable);
		
		View debuggingAppAvailableWithConstellation = findViewById(R.id.btn_available_domain_constelleration);
        View.OnClickListener lDebuggingAppAvailableWithConstellation = new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            	 LayoutInflater inflater = getActivity().getLayoutInflater();
            	 
            	 View dialogView = inflater.inflate(R.layout.debug_constelleration_info, null);
            	 TextView info = (TextView)dialogView.findViewById(R.id.constelleration_user_info);
            	 
            	 // Lists only the domains that getAllConstellationDomainBaseOnAvailableApp derives
            	 // from the available apps, in the same format as the dialog above.
            	 info.setText(MTAppDomainManager.getSharedManager().printListMTAppInfo(MTAppDomainManager.getSharedManager().getAllConstellationDomainBaseOnAvailableApp()));
           		
            	 alertDialogBuilder.setTitle("Available Apps with Constelleration Domain for Login");
            	 alertDialogBuilder.setView(dialogView);
            	 
                 AlertDialog dialog = alertDialogBuilder.create();
                 dialog.show();
            }
        };
		ViewInstrumentation.setOnClickListener(debuggingAppAvailableWithConstellation,lDebuggingAppAvailableWithConstellation);
		
		
		View debuggingAllApps = findViewById(R.id.btn_all_apps);
        View.OnClickListener lAllApps = new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            	 LayoutInflater inflater = getActivity().getLayoutInflater();
            	 
            	 View dialogView = inflater.inflate(R.layout.debug_constelleration_info, null);
            	 TextView info = (TextView)dialogView.findViewById(R.id.constelleration_user_info);
            	 
            	 // Lists every app the manager knows, not just those found on the device.
            	 info.setText(MTAppDomainManager.getSharedManager().printListMTAppInfo(MTAppDomainManager.getSharedManager().getAllApps()));
           		
            	 alertDialogBuilder.setTitle("All Known Apps");
            	 alertDialogBuilder.setView(dialogView);
            	 
                 AlertDialog dialog = alertDialogBuilder.create();
                 dialog.show();
            }
        };
		ViewInstrumentation.setOnClickListener(debuggingAllApps,lAllApps);
    }
    
    private void emptyUserFile(){
    	try{
    		// An exception from locating or deleting the file is logged and not thrown.
    		// File.delete reports failure by returning false, which is ignored here, so a missing
    		// file passes without any log.
    		File user_file = MTConstellerationUtil.getAuthFile(MTApp.getContext());
        	user_file.delete();
    	}catch(Exception deletionException){
    		MTDebug.log("Constelleration Error: file deletion exception " + deletionException.getMessage());
    	}
    	
    }
    
    private void resetConstellerationHasDecidedFlag(){
    	// Stores false for the user-picked-constelleration-login preference.
    	MTPreferenceUtil.setUserPickedConstellerationLogin(false);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the override each time the fragment comes back, so a change made while it was
        // hidden appears.
        updateUI();
    }
    
    protected void updateUI() {
        // A null override passed to setText shows an empty label.
        mDebugServerTV.setText(MTDebug.getDebugOverrideBaseURL());
    }
}
