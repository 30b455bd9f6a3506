package org.renbenex.medtracker.model.analytics.mixpanel.superprops;

/**
 * A super property whose value stays as registered.
 */
public class MixpanelUnchangingSuperProperty extends MixpanelSuperProperty {

	public MixpanelUnchangingSuperProperty(String name, String value) {
		super(name, value);
	}

	@Override
	public void registerPropertyValueObserver(MixpanelSuperPropertyChangeObserver observer) {
		// the value never changes, so there is nothing to observe
	}
}
