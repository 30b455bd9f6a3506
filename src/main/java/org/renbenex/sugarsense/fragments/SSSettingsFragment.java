/*
 * Adapts the shared settings screen. It supplies the notification and application settings
 * fragments and an HTML share-email body, turns units on, and turns widget and theme settings off.
 * While it is visible, onResume turns on the current activity's action-bar up/home display and
 * onPause turns it off again.
 */
package org.renbenex.sugarsense.fragments;

import android.support.v7.app.ActionBar;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.activity.fragment.MTSettingsFragment;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

public class SSSettingsFragment extends MTSettingsFragment {

	public MTFragment getNotificationSettingsFragment() {
		return new SSNotificationFragment();
	}
	
	protected boolean hasWidgetSetting() {
		return false;
	}

	@Override
	protected MTBaseMenuItem getWidgets() {
		// There is no widget menu item, which agrees with hasWidgetSetting returning false.
		return null;
	}

	@Override
	public String getShareEmailBody() {
		// HTML body: a paragraph with line breaks and an anchor that wraps a badge image.
		return "<p> " +
				"Hey,<br><br>" +
				"I found a super simple diabetes app, Sugar Sense, to track my blood sugar levels and more. You should check it out  " +
				"<a href=\"http://play.google.com/store/apps/details?id=org.renbenex.sugarsense\">Download Sugar Sense <img src=\"https://developer.android.com/images/brand/en_app_rgb_wo_45.png\" /></a>" +
				"</p>";
	}

	protected boolean hasApplicationSetting() {
		return true;
	}

	protected MTFragment getApplicationSettingFragment() {
		return new SSApplicationSettingFragment();
	}

	protected boolean hasUnits() {
		return true;
	}

	protected boolean hasThemeSetting() {
		return false;
	}
	
	public void onResume() {
		final ActionBar actionbar = MTApp.getCurrentActivity().getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);

		super.onResume();
	}
	
	public void onPause() {
		ActionBar actionbar = MTApp.getCurrentActivity().getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		
		super.onPause();
	}
}
