/*
 * Shows a greeting for the signed-in account and a logout button. A tap opens a confirmation
 * dialog. Choosing OK calls performLogout, which shows a loading dialog and asks MTAccountManager
 * to log out. In the callback it hides the loader, shows a toast and finishes with a success
 * result. Cancel closes the dialog and leaves the user on this screen.
 */
package org.renbenex.auth.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTConfirmationDialog;

@Instrumented
public class MTLogoutActivity extends MTBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.auth_logout);
    
    // setMessage dereferences this account and its user, so the screen expects a logged-in
    // account; a null at either level would throw before the layout is wired.
    MTAccount account = MTAccountManager.getInstance().getAccount();
    
    setMessage(account);
    
    View btn = findViewById(R.id.btn_logout);
    View.OnClickListener clickListener = new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        clickLogout();
      }
    };
    ViewInstrumentation.setOnClickListener(btn, clickListener);
    
    // Shows a back button in place of the drawer button on this screen.
    getPreviousButton().setVisibility(View.VISIBLE);
    getDrawerButton().setVisibility(View.GONE);
    
    setTitle(MTValues.getString(R.string.Login_My_Account));
  }  
  
  protected void clickLogout(){
    
    // The title is null, so the dialog shows only the question and two buttons.
    MTConfirmationDialog.Confirm(this, null, 
        MTValues.getString(R.string.Login_Are_you_sure_you_want_to_logout), 
        MTValues.getString(R.string.General_OK), new DialogInterface.OnClickListener() {
          
          @Override
          public void onClick(DialogInterface dialog, int which) {
            performLogout();
          }
        }, 
        MTValues.getString(R.string.General_Cancel), new DialogInterface.OnClickListener() {
          
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Do nothing
          }
        });
  }
  
  protected void performLogout(){
    
    // The loading dialog stays up until the logout callback runs.
    showLoadingDialog();
    
    MTAccountManager.getInstance().logout(new MTResponseCallback() {
      
      @Override
      public void onResponse(boolean success, String errMsg) {

        // Treated as logged out whether or not the request succeeded.
        hideLoadingDialog();
        
        MTViewUtil.showToast(MTLogoutActivity.this, 
            MTValues.getString(R.string.Login_You_are_logged_out));
        
        finishWithSuccessResult();
      }
    });
  }
  
  protected void setMessage(MTAccount account){

    TextView tv = (TextView)findViewById(R.id.tv_message);
    
    // Both getUser() and its name are used without null checks.
    String username = account.getUser().getName();
    
    // Joins the formatted greeting and the logged-in notice with the platform line separator, so
    // they appear on two lines.
    tv.setText(String.format(MTValues.getString(R.string.Login_Hello__), username) + 
        System.getProperty("line.separator") + 
        MTValues.getString(R.string.Login_You_are_currently_logged_in));
  }
}
