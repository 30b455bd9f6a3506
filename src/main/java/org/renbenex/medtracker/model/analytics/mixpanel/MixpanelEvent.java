package org.renbenex.medtracker.model.analytics.mixpanel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Mixpanel event: a name and its properties. Subclasses fill the properties from their
 * constructor and setters.
 */
public abstract class MixpanelEvent {

	private final String mEventName;
	private final JSONObject mProperties = new JSONObject();

	protected MixpanelEvent(String eventName) {
		mEventName = eventName;
	}

	public String getEventName() {
		return mEventName;
	}

	public JSONObject getProperties() {
		return mProperties;
	}

	/**
	 * A null value removes the property.
	 */
	protected void put(String key, Object value) {
		try {
			mProperties.put(key, value);
		} catch (JSONException e) {
			// only non-finite numbers are refused; such a property is left out
		}
	}
}
