package org.renbenex.medtracker.model.analytics.mixpanel.superprops;

/**
 * A property sent with every Mixpanel event. Its value is known when it is registered; the
 * subclass then reports each new value to the observer it is given.
 */
public abstract class MixpanelSuperProperty {

	private final String mName;
	private final String mValue;

	public MixpanelSuperProperty(String name, String value) {
		mName = name;
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	/**
	 * The value at registration; may be null.
	 */
	public String getValue() {
		return mValue;
	}

	public abstract void registerPropertyValueObserver(MixpanelSuperPropertyChangeObserver observer);
}
