/*
 * Builds a Mixpanel "Tab Bar" event that holds the tapped module's name and sends it through the
 * shared Mixpanel manager.
 */
package org.renbenex.medtracker.model.analytics.mixpanel.tabbar;

import org.renbenex.medtracker.analytics.MTMixPanelManager;
import org.renbenex.medtracker.model.analytics.mixpanel.MixpanelEvent;

/**
 * A tab of the tab bar was tapped.
 */
public class TabBarEvent extends MixpanelEvent {

	public TabBarEvent(String moduleName) {
		super("Tab Bar");
		// A null module name leaves the "module" property out, as put removes null values.
		put("module", moduleName);
	}

	public static void trackEventForModuleName(String moduleName) {
		MTMixPanelManager.getInstance().trackEvent(new TabBarEvent(moduleName));
	}
}
