package org.renbenex.medtracker.model.analytics.mixpanel.superprops;

/**
 * Told when a super property's value changes.
 */
public interface MixpanelSuperPropertyChangeObserver {

	void mixpanelSuperPropertyDidUpdateValue(String value);
}
