package org.renbenex.medtracker.analytics.config;

/**
 * An app's Mixpanel set-up: registers its super properties with MTMixPanelManager.
 */
public interface MTMixPanelConfig {

	void configureMixpanel();
}
