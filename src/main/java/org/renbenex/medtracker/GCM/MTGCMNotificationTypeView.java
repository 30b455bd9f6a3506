/*
 * A settings row that pairs a title with a switch for one notification type and keeps that switch
 * in step with MTGCMNotificationManager. It is configured either from XML attributes in init or by
 * setupMTGCMNotificationTypeView. Both paths end in setUpResources, which reads the current status
 * into the switch and then installs a change listener. Every accepted toggle goes through
 * updateSwitchStatus. That method asks the manager to change the status and, only when the
 * response is "0", stores the value in preferences and sends analytics events. When login is
 * required and the user is missing or anonymous, a toggle first launches sign-up and then replays
 * the choice.
 */
package org.renbenex.medtracker.GCM;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.model.analytics.mixpanel.NotificationStatusEvent;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.view.MTSwitch;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

@Instrumented
public class MTGCMNotificationTypeView  extends MTRelativeLayout {
	
    public interface CompletionListener {
        void onCompletion(String response);
    }
	
	/**
	 * Raised only around the programmatic setChecked in the sign-up callback, so the listener that
	 * this fires logs instead of sending another update.
	 */
	private boolean mTempraryDisabled = false;
	Context mContext;
	String mTitleName;
	/**
	 * Used when neither the XML attribute nor setupMTGCMNotificationTypeView supplies a type. The
	 * value also keys the manager status, the stored preference and the analytics events.
	 */
	String mType = "forum_post";
	MTSwitch notificationSwitch;
	TextView title;
	/**
	 * Chooses which listener setUpResources installs. It defaults to true from XML, but stays
	 * false after the one-argument constructor until setup supplies it.
	 */
	boolean isNeedLogin;

	public MTGCMNotificationTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
       
    }
	

    public MTGCMNotificationTypeView(Context context) {
        this(context, null);
    }


    /**
     * Replaces any XML configuration and rebuilds the switch state and listener from the new type.
     */
    public void setupMTGCMNotificationTypeView(String title, String type, boolean needLogin) {
        mTitleName = title;
        mType = type;
        isNeedLogin = needLogin;
        setUpResources();
    }
    
    /**
     * With null attrs (the one-argument constructor) or in the layout editor, nothing is read and
     * setUpResources is not called, so the row stays unbound until setupMTGCMNotificationTypeView
     * runs.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;

        if (attrs != null && !isInEditMode()) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.MTGCMNotificationTypeView);

            String titleString = a
                    .getString(R.styleable.MTGCMNotificationTypeView_notification_title);
            // The type attribute replaces the default only when present, and the title only when
            // non-empty, so missing attributes keep the field values.
            if (a.getString(R.styleable.MTGCMNotificationTypeView_notification_type)!=null)
            	 mType = a.getString(R.styleable.MTGCMNotificationTypeView_notification_type);
            isNeedLogin = a.getBoolean(R.styleable.MTGCMNotificationTypeView_need_login, true);
            if (!TextUtils.isEmpty(titleString))
            	mTitleName = titleString;
            setUpResources();
        }
    }
    
	@Override
	public int getLayoutResourceId() {
		return R.layout.notification_switch;
	}
	
	
    private void setUpResources() {
    	// initialize views
        title = (TextView)findViewById(R.id.notification_switch_title);
        title.setText(mTitleName);
        notificationSwitch = (MTSwitch)findViewById(R.id.switch_notification);
        // The old listener is cleared before setChecked so that showing the stored state does not
        // fire updateSwitchStatus and send a redundant update.
        notificationSwitch.setOnCheckedChangeListener(null);
        
        if (isNeedLogin) {
            // The switch shows on only for a signed-in, non-anonymous user whose status for this
            // type is ENABLED; every other case shows off.
            if (MTAccountManager.getInstance().getAccount().getUser()!=null&&!MTAccountManager.getInstance().getAccount().getUser().isAnonymous()) {
	            if (MTGCMNotificationManager.getInstance().getNotificationStatus(mType) == MTGCMNotificationManager.GCM_NOTIFICATION_STATUS.ENABLED) {
	                notificationSwitch.setChecked(true);
	            } else
	                notificationSwitch.setChecked(false);
            } else
            	 notificationSwitch.setChecked(false);
	        // signed-out users are sent to sign up before the switch takes effect
	        notificationSwitch
	                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	                    public void onCheckedChanged(CompoundButton buttonView,
	                                                 final boolean isChecked) {
	                        if (mTempraryDisabled)
	                            MTDebug.log("Temporarily disabled...");
	                        else if (MTAccountManager.getInstance().getAccount().getUser()!=null&&!MTAccountManager.getInstance().getAccount().getUser().isAnonymous())
	                            updateSwitchStatus(isChecked);
	                        else {
	                            MTDebug.log("Sign up");
	                            // mContext is cast to FragmentActivity here, so this path needs
	                            // the view to have been created with such an activity as its
	                            // context.
	                            MTAuthRouter.fireSignUpIntent(
	                                    (FragmentActivity) mContext,
	                                    MTAuthBaseActivity.MTAuthenticationTrigger.viaCommunities,
	                                    new MTBaseActivity.ActivityResultCallback() {
	
	
	                                        @Override
	                                        public void onResult(int resultCode, Intent data) {
	                                        	boolean isUserChecked;
	                                        	// Sign-in is checked again after sign-up returns,
	                                        	// whatever the result code. For example, an
	                                        	// anonymous user who turns the switch on and then
	                                        	// cancels sign-up gets isUserChecked false, so "off"
	                                        	// is sent and the switch is flipped back.
	                                        	if (MTAccountManager.getInstance().getAccount().getUser()!=null&&!MTAccountManager.getInstance().getAccount().getUser().isAnonymous()) {
													isUserChecked = isChecked;
												} else {
													isUserChecked = false;
												}
	                                        	updateSwitchStatus(isUserChecked);

												// The flag brackets setChecked so that the change it
												// fires neither sends a second update nor launches
												// sign-up again.
												mTempraryDisabled = true;
												notificationSwitch.setChecked(isUserChecked);
												mTempraryDisabled = false;
	                                        }
	                                    });
	                        }
	                    }
	
	
	                });
        } else {
        	  // Without the login requirement, the switch mirrors the manager status directly and
        	  // every change is forwarded.
        	  if (MTGCMNotificationManager.getInstance().getNotificationStatus(mType) == MTGCMNotificationManager.GCM_NOTIFICATION_STATUS.ENABLED) {
                  notificationSwitch.setChecked(true);
              }
        	  else
            	 notificationSwitch.setChecked(false);
        	  
              notificationSwitch
                      .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                          public void onCheckedChanged(CompoundButton buttonView,
                                                       final boolean isChecked) {

                              updateSwitchStatus(isChecked);
                          }
                          });
         
        }
    }
    
    
    /**
     * Only "forum_post" and "steps_goal_close" add a named status event; any other type sends
     * NOTIFICATION_STATUS with an empty list.
     */
    private void fileMixpanelEvent(String type,boolean isChecked) {
    	List<Object> eventData = new ArrayList<Object>();
		if (type.equals("forum_post")) 
			eventData.add(new NotificationStatusEvent("CommunityDiscussion", isChecked));
		if (type.equals("steps_goal_close")) 
			eventData.add(new NotificationStatusEvent("StepsGoal", isChecked));
		MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.NOTIFICATION_STATUS, eventData);
    }
    
    /**
     * Runs for every accepted toggle. Preferences and analytics change only on a "0" response; on
     * any other response nothing is stored and the switch keeps its new position.
     */
    private void updateSwitchStatus(final boolean isChecked ) {
    	MTGCMNotificationManager.getInstance().updateSwitchStatus(isChecked, mType, new CompletionListener() {
			
			@Override
			public void onCompletion(String responseString) {
				if (responseString.equalsIgnoreCase("0")) {
					fileMixpanelEvent(mType,isChecked);
					// The preference is stored as 1 for on and 0 for off, keyed by type.
					MTPreferenceUtil.setNotificationEnabled(mType,isChecked?1:0);
					// Discussion alerts also send a Google Analytics ui_action event labelled
					// "Yes" or "No".
					if (mType.equals("forum_post")) {
						List<Object> eventData = new ArrayList<Object>();
						eventData.add(new GoogleAnalyticsEvent("ui_action", "Discussion_alerts", isChecked?"Yes":"No"));
						MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_DISCUSS_ALERT_SWITCH, eventData);
					}

				}
					
				
			}
		});
    	
    }  
    
    
    private static String getJSONParams(Map<String, String> params) {
        JSONObject jsonBody = new JSONObject();
        Iterator<String> iterator = params.keySet().iterator();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            try {

                jsonBody.put(key,
                        params.get(key));
            } catch (JSONException e) { 
                MHDebug.log("Failed to add: " + key);
            }
        }

        return jsonBody instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) jsonBody) : jsonBody.toString();
    }    
    

}
