/*
 * Builds a settings screen as one list of menu rows plus two branded buttons, and sends each tap
 * to a navigation call or to the account flow. onActivityCreated fills the list from
 * getAllSetting, which wraps getMenuItems in a single section. getMenuItems asks each row factory
 * in a fixed order and skips a row when its has-flag is false or its factory returns null.
 * Subclasses supply the abstract flags, target fragments and share body, and can override a
 * factory to change or drop a row. The account row runs onClickLogin, which may show a separate
 * login screen before the account or sign-up flow.
 */
package org.renbenex.medtracker.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.activity.MTAuthBaseActivity.MTAuthenticationTrigger;
import org.renbenex.auth.activity.MTConstellerationLoginActivity;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTConstellerationAuthManager;
import org.renbenex.auth.model.MTUser;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTListView;
import org.renbenex.medtracker.view.MTListView.MTListAdapter;
import org.renbenex.medtracker.view.MTListView.MTMenuItem;
import org.renbenex.medtracker.view.MTListView.MTMenuSectionItem;
import org.renbenex.medtracker.view.brand.MTBrandButton;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

@Instrumented
public abstract class MTSettingsFragment extends MTFragment {
	/**
	 * Both button events share this category and action; the label (love or share) tells them
	 * apart in analytics.
	 */
	private static final String TRACK_CATEGORY = "ui_action";
	private static final String TRACK_ACTION = "settings_click";
	private static final String TRACK_LOVE = "love";
	private static final String TRACK_SHARE = "share";

	/**
	 * Set once in onActivityCreated; the buttons below are looked up at the same time and stay
	 * attached even when hidden.
	 */
	MTListView list;
	MTBrandButton mTopButton, mBottomButton;
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.new_setting;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list = (MTListView)findViewById(R.id.setting_listview);
		list.setDivider(null);
		list.setListItems(getAllSetting());
		// The cast assumes setListItems has installed an MTListAdapter; the text colour is applied
		// after the items are set.
		MTListAdapter adapter = (MTListAdapter) list.getAdapter();
		adapter.setMenuItemColor(MTValues.getColor(R.color.default_text_color));

		mTopButton = (MTBrandButton)findViewById(R.id.btn_top);
		mBottomButton  = (MTBrandButton)findViewById(R.id.btn_buttom);
		
		// The default is true; a subclass returning false hides both buttons with GONE, so they
		// take no layout space and get no listeners.
		if(isButtonNeeded()){
			mTopButton.setText(getTopButtonText());
			mBottomButton.setText(getBottomButtonText());
			mTopButton.setOnClickListener(getTopButtonOnClickListener());
			mBottomButton.setOnClickListener(getButtomButtonOnClickListener());		
		}
		else{
			mTopButton.setVisibility(View.GONE);
			mBottomButton.setVisibility(View.GONE);
		}
	}

	protected boolean isButtonNeeded(){
		return true;
	}


	protected String getTopButtonText(){
		return MTValues.getString(R.string.Settings_Give_Us_5_Stars);
	}

	protected String getBottomButtonText(){
		String appName = MTValues.getAppName();
		// The app name fills the template's format argument; if the localized template has no
		// specifier, String.format ignores the extra argument.
		return String.format(MTValues.getString(R.string.Android_Category_Share_1s), appName);
	}


	protected OnClickListener getTopButtonOnClickListener(){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires the host activity to be an MTBaseContainerActivity; any other
				// host throws ClassCastException on tap.
				MTNavigation.promptLoveThisApp((MTBaseContainerActivity) getActivity());
				// The event is sent after the prompt call, as a one-element list holding ui_action
				// / settings_click / love.
				List<Object> eventData = new ArrayList<Object>();
				eventData.add(new GoogleAnalyticsEvent(
						TRACK_CATEGORY,	TRACK_ACTION, TRACK_LOVE));
				MTInternalEventManager.getInstance().sendInternalEvent(
						MTInternalEventManager.EVENT_NAME.GA_TRACK_LOVE,
						eventData);
			}
		};
	}

	protected OnClickListener getButtomButtonOnClickListener(){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The body comes from the subclass's getShareEmailBody on every tap, so it can
				// change between taps.
				MTNavigation.shareApp(getActivity(),
						getShareEmailBody());

				List<Object> eventData = new ArrayList<Object>();
				eventData.add(new GoogleAnalyticsEvent(
						TRACK_CATEGORY, TRACK_ACTION, TRACK_SHARE));
				MTInternalEventManager.getInstance().sendInternalEvent(
						MTInternalEventManager.EVENT_NAME.GA_TRACK_SHARE,
						eventData);
			}
		};
	}

	/**
	 * Returns a one-element list: every row from getMenuItems in one section built with a null
	 * first argument.
	 */
	protected List<MTMenuSectionItem> getAllSetting (){
		List<MTMenuSectionItem> sectionItems = new ArrayList<MTListView.MTMenuSectionItem>();
		MTMenuSectionItem section = new MTMenuSectionItem(null, getMenuItems(), true);
		sectionItems.add(section);
		return sectionItems;
	}

	protected abstract boolean hasThemeSetting();
	protected abstract boolean hasApplicationSetting();
	protected abstract boolean hasUnits();
	protected abstract MTBaseMenuItem getWidgets();
	protected abstract boolean hasWidgetSetting();
	/**
	 * getMenuItems skips null rows, so a subclass can drop the account row by overriding this to
	 * return null.
	 */
	protected MTBaseMenuItem getMyAccount(){
		MTBaseMenuItem item = new MTBaseMenuItem(MTValues.getString(R.string.Login_My_Account),new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickLogin();
			}
		});
		return item;
	}

	protected MTBaseMenuItem getApplicationSetting(){
		MTBaseMenuItem item = new MTBaseMenuItem(MTValues.getString(R.string.Settings_Health_Profile),new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getApplicationSettingFragment is called on each tap, so each navigation gets the
				// fragment instance the subclass returns at that moment; the title reuses the
				// row's label resource.
				MTNavigation.navigateToFragment((MTBaseContainerActivity) getActivity(), getApplicationSettingFragment(),
						getString(R.string.Settings_Health_Profile), false);
			}
		});
		return item;
	}

	protected MTBaseMenuItem getUnit(){
		MTBaseMenuItem item = new MTBaseMenuItem(MTValues.getString(R.string.General_Units), new OnClickListener() {
			@Override
			public void onClick(View v) {
				MTNavigation.navigateToFragment((MTBaseContainerActivity) getActivity(), 
						new MTUnitSettingFragment(), getString(R.string.General_Units), false);
			}
		});
		return item;
	}

	protected MTBaseMenuItem getAbout(){
		MTBaseMenuItem item = new MTBaseMenuItem(	MTValues.getString(R.string.Settings_About),
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				MTNavigation.showAbout((MTBaseContainerActivity)getActivity());
			}
		});
		return item;
	}

	protected MTBaseMenuItem getOtherApps(){
		MTBaseMenuItem item = new MTBaseMenuItem(MTValues.getString(R.string.Settings_Other_Apps),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						MTNavigation.navigateToFragment((MTBaseContainerActivity) getActivity(), getCrossPromotionFragment(),
								getString(R.string.Android_Category_Try_Our_Free_Apps), false);
					}
				});
		return item;
	}

	protected MTBaseMenuItem getReminders(){
		MTBaseMenuItem item = new MTBaseMenuItem(MTValues.getString(R.string.Menu_Reminders), 
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				MTNavigation.navigateToFragment((MTBaseContainerActivity) getActivity(), getNotificationSettingsFragment(),
						getString(R.string.Menu_Reminders), false);
			}
		});
		return item;
	}

	protected MTBaseMenuItem getConnectedDevices(){
		MTBaseMenuItem item = new MTBaseMenuItem(MTValues.getString(R.string.Android_Category_Connect_Apps_amp_Devices), new OnClickListener() {
			@Override
			public void onClick(View v) {
				MTNavigation.showManageDevice((MTBaseContainerActivity)getActivity());
			}
		});
		return item;
	}

	/**
	 * Order is fixed: account, application settings, devices, about, themes, other apps, widgets.
	 * Each call builds new items and new listeners, so repeated calls do not share row objects.
	 */
	public List<MTMenuItem> getMenuItems(){

		List<MTMenuItem> menuItems = new ArrayList<MTMenuItem>();

		//MyAccount
		MTBaseMenuItem account = getMyAccount();
		if(account != null)
			menuItems.add(account);

		//Application setting
		if(hasApplicationSetting()){
			MTBaseMenuItem applicationSetting = getApplicationSetting();
			if(applicationSetting != null)
				menuItems.add(applicationSetting);
		}

		// Devices
		MTBaseMenuItem devices = getConnectedDevices();
		if(devices != null)
			menuItems.add(devices);

		//About
		MTBaseMenuItem about = getAbout();
		if(about != null)
			menuItems.add(about);

		// Themes
		if(hasThemeSetting()) {
			MTBaseMenuItem theme = getThemeSetting();
			if(theme != null)
				menuItems.add(theme);
		}

		// Other Apps
		MTBaseMenuItem otherApps = getOtherApps();
		if(otherApps != null)
			menuItems.add(otherApps);

		// Widgets
		if(hasWidgetSetting()){
			MTBaseMenuItem widget = getWidgets();
			if(widget != null)
				menuItems.add(widget);
		}

		return menuItems;
	}


	protected MTBaseMenuItem getThemeSetting(){
		MTBaseMenuItem item = new MTBaseMenuItem(MTValues.getString(R.string.Android_Category_Themes),
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				MTNavigation.navigateToFragment((MTBaseContainerActivity) getActivity(), getThemeSettingFragment(),
						getString(R.string.Android_Category_Themes), false);
			}
		});
		return item;
	}

	private MTFragment getCrossPromotionFragment(){
		return new MTOtherAppsFragment();
	}
	protected MTFragment getThemeSettingFragment() {
		return new MTThemeSettingFragment();
	}
	protected abstract MTFragment getNotificationSettingsFragment();
	protected abstract MTFragment getApplicationSettingFragment();
	protected abstract String getShareEmailBody();

	/**
	 * A login screen is shown only when no user exists at all and the auth manager asks for it.
	 * Its callback ignores the result code, so presentAccountOrSignup runs after that screen
	 * closes whatever the outcome. In every other case presentAccountOrSignup runs at once.
	 */
	protected void onClickLogin() {
		if (!isLoggedIn() && MTConstellerationAuthManager.getInstance().shouldPresentConstellerationLogin()) {
			Intent intent = new Intent(getActivity(),
					MTConstellerationLoginActivity.class);
			((MTBaseActivity) getActivity()).startActivityForResult(intent,
					new MTBaseActivity.ActivityResultCallback() {
						@Override
						public void onResult(int resultCode, Intent data) {
							presentAccountOrSignup();
						}
					});
		} else {
			presentAccountOrSignup();
		}
	}

	private boolean isLoggedIn() {
		// Any user counts as logged in, anonymous users included; this relies on getAccount never
		// returning null.
		return MTAccountManager.getInstance().getAccount().getUser() != null;
	}

	private void presentAccountOrSignup() {
		// A non-anonymous user gets the account screen; an anonymous user or no user gets sign-up
		// with the viaSettings trigger.
		if (isNonAnonymousAccount()) {
			MTAuthRouter.fireAccountIntent(getActivity(),
					new MTBaseActivity.ActivityResultCallback() {
						@Override
						public void onResult(int resultCode, Intent data) {
							// On RESULT_OK from the account screen, the app restarts: the
							// package's launch intent is started, then the current activity is
							// finished. Other result codes leave the screen as it is.
							if (resultCode == Activity.RESULT_OK) {
								// relaunch the app
								PackageManager pm = MTApp.getContext()
										.getPackageManager();
								Intent intent = pm
										.getLaunchIntentForPackage(MTApp
												.getContext()
												.getPackageName());
								getActivity().startActivity(intent);
								getActivity().finish();
							}
						}
					});
		} else {
			MTAuthRouter
					.fireSignUpIntent(
							(MTBaseActivity) getActivity(),
							MTAuthenticationTrigger.viaSettings,
							new MTBaseActivity.ActivityResultCallback() {
								@Override
								public void onResult(int resultCode,
										Intent data) {
									// Nothing to be done
								}
							});
		}
	}

	private boolean isNonAnonymousAccount() {
		MTUser user = MTAccountManager.getInstance().getAccount().getUser();
		// A null user yields false, so a missing user goes to sign-up.
		return user != null && !user.isAnonymous();
	}
}
