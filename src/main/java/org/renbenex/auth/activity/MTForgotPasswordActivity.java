/*
 * Lets the user request a password-reset email. The button's click handler reads the email field.
 * An empty field only shows a toast. Otherwise the email goes to MTAccountManager.resetPW with a
 * callback. On success, a confirmation dialog appears whose button finishes the activity with a
 * success result. On failure, a dialog with an OK button that does nothing leaves the form open,
 * so the user can correct the address or try again.
 */
package org.renbenex.auth.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTConfirmationDialog;

@Instrumented
public class MTForgotPasswordActivity extends MTBaseActivity {

  /**
   * Assigned in onCreate after setContentView, so they are null until then.
   */
  public EditText mEmailEditText;
  public Button mForgotBtn;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_forgot_password);

    setTitle(MTValues.getString(R.string.Login_Lets_reset_your_password));

    mEmailEditText = (EditText) findViewById(R.id.forgot_pw_email);
    mForgotBtn = (Button)this.findViewById(R.id.forgot_pw_btn);
    
    this.mForgotBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v){          
          // Read when the button is clicked, with no trimming, so text of only spaces is not empty
          // to TextUtils.isEmpty and is sent as is.
          final String email = mEmailEditText.getText().toString();
          
          MTDebug.log("Forgot password for: " + email);
          
          if(TextUtils.isEmpty(email)){
            
            MTViewUtil.showToast(MTForgotPasswordActivity.this, MTValues.getString(R.string.Login_Please_enter_your_email));
          }else{
            
            // The email is final so the callback can place it in either dialog message.
            MTAccountManager.getInstance().resetPW(email, new MTResponseCallback() {
              
              @Override
              public void onResponse(boolean success, String errMsg) {
                if(success){
                  
                  // Show a success message
                  MTConfirmationDialog.Confirm(MTForgotPasswordActivity.this, MTValues.getString(R.string.Login_Check_your_email),
                      MTValues.getString(R.string.Login_A_password_reset_email_has_been_sent_to_, email), 
                      MTValues.getString(R.string.Login_Back_to_login), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          // This confirmation button is the only path in this class that closes
                          // the screen after a reset request.
                          finishWithSuccessResult();
                        }
                      });
                  
                }else{
                  
                  // The empty title leaves only the message, which names the address that failed.
                  MTConfirmationDialog.Confirm(MTForgotPasswordActivity.this, "", 
                      MTValues.getString(R.string.Login_Failed_to_send_reset_email_to__Please_try_again, email), 
                      MTValues.getString(R.string.General_OK), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          // Do nothing
                        }
                      });
                }
              }
            });                
          }
        
      }
    });
  }
}
