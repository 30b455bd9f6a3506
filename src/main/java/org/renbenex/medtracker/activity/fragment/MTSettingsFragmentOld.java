/*
 * Shows an older settings screen built from fixed views in the settings layout rather than from a
 * list. onActivityCreated looks up each row by id and attaches a listener. Most rows share this
 * fragment's own onClick, which dispatches on view id, while units, devices and about get inline
 * listeners. The theme row and its separator are hidden when the theme manager says not to show
 * themes. onStart, and onActivityResult for request code 1002 with RESULT_OK, both reset the
 * account row text.
 */
package org.renbenex.medtracker.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.activity.MTAuthBaseActivity.MTAuthenticationTrigger;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTUser;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.MTBaseActivity.ActivityResultCallback;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTThemeManager;
import org.renbenex.medtracker.view.MTLoadingDialog;
import org.renbenex.medtracker.view.brand.MTBrandButton;

@Instrumented
public abstract class MTSettingsFragmentOld extends MTFragment implements View.OnClickListener {

	private static final String TRACK_CATEGORY = "ui_action";
	private static final String TRACK_ACTION = "settings_click";
	private static final String TRACK_LOVE = "love";
	private static final String TRACK_SHARE = "share";
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.settings;
	}
	/**
	 * Row views are package-private and are assigned in onActivityCreated. They must not be used
	 * before that call.
	 */
	TextView mLogin;
	
	View mAppSettings;
	
	View mNotifications;
	
	View mUnits;
	
	View mDevices;
	
	View mAbout;
	
	View mOtherApps;
	
	MTBrandButton mLove;
	
	View mShare;
	
	View mThemeSettings;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
		mLogin = (TextView) findViewById(R.id.tv_login_signup);
		
		
		
		mAppSettings = findViewById(R.id.tv_application_settings);
		
		
		
		mNotifications = findViewById(R.id.tv_notification_settings);
		
		
		mUnits = findViewById(R.id.tv_unit_settings);
		
		mDevices = findViewById(R.id.tv_device_settings);
		
		mAbout = findViewById(R.id.tv_about_settings);
		
		mOtherApps = findViewById(R.id.tv_more_apps_settings);
				
		mLove = (MTBrandButton) findViewById(R.id.btn_love);
		// getInviteOnclickListener is called twice, so a subclass that builds a new listener on
		// each call attaches the second one. A null result falls back to this fragment's onClick,
		// which routes btn_love to onClickShowLove.
		if(getInviteOnclickListener()!=null){
			mLove.setOnClickListener(getInviteOnclickListener());
		}
		
		else{
			mLove.setOnClickListener(this);
		}
		
		mShare = findViewById(R.id.btn_share);
		
		mThemeSettings = findViewById(R.id.tv_themes_setting);
	
		
		// The separator is looked up only in this branch and is hidden together with the row, so
		// no orphan divider is left.
		if (!MTThemeManager.getInstance().showThemes()) {
			mThemeSettings.setVisibility(View.GONE);
			View themeSeparator = findViewById(R.id.theme_separator);
			themeSeparator.setVisibility(View.GONE);
		}

		mLogin.setOnClickListener(this);
		mAppSettings.setOnClickListener(this);
		mNotifications.setOnClickListener(this);
		
		
		
		// Units, devices and about bypass the shared onClick, which is why their ids do not appear
		// in its dispatch.
		mUnits.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MTNavigation.navigateToFragment((MTBaseContainerActivity) getActivity(), 
						new MTUnitSettingFragment(), getString(R.string.General_Units), false);
				
			}
		});
		
		
		mDevices.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				MTNavigation.showManageDevice((MTBaseContainerActivity)getActivity());
			}
		});
		
		mAbout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MTNavigation.showAbout((MTBaseContainerActivity)getActivity());
			
			}
		});
		
		mOtherApps.setOnClickListener(this);	
		mShare.setOnClickListener(this);
		mThemeSettings.setOnClickListener(this);
	}


	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, but the text is always the same string whatever the account state.
		refreshAccountText();
	}

	private void refreshAccountText() {
		mLogin.setText(getString(R.string.Login_My_Account));
	}

	private MTFragment getCrossPromotionFragment(){
		return new MTOtherAppsFragment();
	}
	
	public MTFragment getThemeFragment() {
		return new MTThemeSettingFragment();
	}
	
	private MTLoadingDialog mBaseActivityLoadingDialog;
	
	@Override
	public void onDestroy() {
		if (mBaseActivityLoadingDialog != null) {
			mBaseActivityLoadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1002 with RESULT_OK refreshes the text; every other code or result is
		// ignored.
		switch (requestCode) {
		case 1002:
			if (resultCode == Activity.RESULT_OK) {
				refreshAccountText();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// An id matching none of the branches does nothing.
		int id = v.getId();

		if (id == R.id.tv_login_signup) {
			onClickLogin();
		} else if (id == R.id.tv_application_settings) {
			MTNavigation.navigateToFragment((MTBaseContainerActivity) getActivity(), getApplicationSettingsFragment(),
					getString(R.string.Settings_Health_Profile), false);
		} else if (id == R.id.tv_notification_settings) {
			MTNavigation.navigateToFragment((MTBaseContainerActivity) getActivity(), getNotificationSettingsFragment(),
					getString(R.string.Menu_Reminders), false);
		} else if (id == R.id.tv_more_apps_settings){
			MTNavigation.navigateToFragment((MTBaseContainerActivity) getActivity(), getCrossPromotionFragment(),
					getString(R.string.Android_Category_Try_Our_Free_Apps), false);
		} else if (id == R.id.btn_love) {
			onClickShowLove();
		}
		else if (id == R.id.btn_share) {
			onClickShare();
		}
		else if (id == R.id.tv_themes_setting) {
			MTNavigation.navigateToFragment((MTBaseContainerActivity) getActivity(), getThemeFragment(),
					getString(R.string.Android_Category_Themes), false);
		}

	}

	private void onClickLogin() {
		// Unlike the newer screen, there is no separate login step. A non-anonymous user gets the
		// account screen, and RESULT_OK relaunches the app through its launch intent and finishes
		// this activity. Anyone else gets sign-up with the viaSettings trigger and an empty
		// callback.
		if (isNonAnonymousAccount()) {
			MTAuthRouter.fireAccountIntent(getActivity(), new ActivityResultCallback() {
				@Override
				public void onResult(int resultCode, Intent data) {
					if (resultCode == Activity.RESULT_OK) {
						// relaunch the app
						PackageManager pm = MTApp.getContext().getPackageManager();
						Intent intent = pm.getLaunchIntentForPackage(MTApp.getContext().getPackageName());
						getActivity().startActivity(intent);           
						getActivity().finish();
					}
				}
			});
		} else {
			MTAuthRouter.fireSignUpIntent((MTBaseActivity) getActivity(), MTAuthenticationTrigger.viaSettings, new ActivityResultCallback() {
				@Override
				public void onResult(int resultCode, Intent data) {
					// Nothing to be done
				}
			});
		}
	}

	private boolean isNonAnonymousAccount() {
		MTUser user = MTAccountManager.getInstance().getAccount().getUser();
		return user != null && !user.isAnonymous();
	}

	private void onClickShowLove(){
		MTNavigation.promptLoveThisApp((MTBaseContainerActivity) getActivity());
		List<Object> eventData = new ArrayList<Object>();
		eventData.add(new GoogleAnalyticsEvent(
				TRACK_CATEGORY,	TRACK_ACTION, TRACK_LOVE));
		MTInternalEventManager.getInstance().sendInternalEvent(
				MTInternalEventManager.EVENT_NAME.GA_TRACK_LOVE,
				eventData);
	}

	private void onClickShare(){
		// The share intent is typed text/html. FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET clears the
		// chosen share activity from the task when the task is reset.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		String content = getShareEmailBody();

		intent.putExtra(Intent.EXTRA_SUBJECT,
				"Check out the " + getActivity().getString(R.string.app_name) + " app!");
		// The subclass body is parsed as HTML into styled text, so markup in it affects what the
		// receiving app shows.
		intent.putExtra(Intent.EXTRA_TEXT,
				Html.fromHtml(content));

		// The chooser is started before the share event is sent, so the event is logged when the
		// chooser opens, not when a share completes.
		startActivity(Intent.createChooser(intent, getString(R.string.Android_Category_How_do_you_want_to_share)));
		List<Object> eventData = new ArrayList<Object>();
		eventData.add(new GoogleAnalyticsEvent(
				TRACK_CATEGORY, TRACK_ACTION, TRACK_SHARE));
		MTInternalEventManager.getInstance().sendInternalEvent(
				MTInternalEventManager.EVENT_NAME.GA_TRACK_SHARE,
				eventData);
	}
	
	/**
	 * Subclasses supply the application and reminders fragments, the share body and an optional
	 * invite listener (null keeps the default love prompt).
	 */
	public abstract MTFragment getApplicationSettingsFragment();
	
	public abstract MTFragment getNotificationSettingsFragment();
	
	public abstract String getShareEmailBody();

	public abstract OnClickListener getInviteOnclickListener();
	

}
