package org.renbenex.medtracker.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.renbenex.medtracker.analytics.config.MTMixPanelConfig;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.debug.analytics.MTDebugAnalyticsTracker;
import org.renbenex.medtracker.model.analytics.mixpanel.MixpanelEvent;
import org.renbenex.medtracker.model.analytics.mixpanel.superprops.MixpanelSuperProperty;
import org.renbenex.medtracker.model.analytics.mixpanel.superprops.MixpanelSuperPropertyChangeObserver;
import org.renbenex.medtracker.util.MTValues;

/**
 * Mixpanel: events with the registered super properties, and the user's profile ("people")
 * properties. Mixpanel is not contacted; each event and profile update is recorded in
 * {@link MTDebugAnalyticsTracker}, where the debug analytics screen lists it.
 */
public class MTMixPanelManager {

	public static final String SUPER_PROPERTY_COHORT = "Engaged Cohort";

	private static MTMixPanelManager sInstance;

	private MTMixPanelConfig mConfig;
	private final Map<String, String> mSuperProperties = new LinkedHashMap<String, String>();
	private final Map<String, Object> mPeopleProperties = new LinkedHashMap<String, Object>();

	public static synchronized MTMixPanelManager getInstance() {
		if (sInstance == null) {
			sInstance = new MTMixPanelManager();
		}
		return sInstance;
	}

	/**
	 * Keeps the app's configuration and lets it register its super properties now.
	 */
	public void registerMixpanelConfiguration(MTMixPanelConfig config) {
		mConfig = config;
		try {
			mConfig.configureMixpanel();
		} catch (RuntimeException e) {
			// Analytics must not stop the app from starting.
			MTDebug.notifyHandledException("Mixpanel configuration", e);
		}
	}

	/**
	 * Sends the property's value with every later event, and follows its changes.
	 */
	public void registerSuperProperty(final MixpanelSuperProperty property) {
		setSuperProperty(property.getName(), property.getValue());
		property.registerPropertyValueObserver(new MixpanelSuperPropertyChangeObserver() {
			@Override
			public void mixpanelSuperPropertyDidUpdateValue(String value) {
				setSuperProperty(property.getName(), value);
			}
		});
	}

	protected synchronized void setSuperProperty(String name, String value) {
		mSuperProperties.put(name, value);
	}

	public synchronized Map<String, String> getSuperProperties() {
		return new LinkedHashMap<String, String>(mSuperProperties);
	}

	public void trackEvent(MixpanelEvent event) {
		JSONObject sent = new JSONObject();
		try {
			for (Map.Entry<String, String> superProperty : getSuperProperties().entrySet()) {
				sent.put(superProperty.getKey(),
						superProperty.getValue() == null ? JSONObject.NULL : superProperty.getValue());
			}
			JSONObject properties = event.getProperties();
			Iterator<String> keys = properties.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				sent.put(key, properties.get(key));
			}
		} catch (JSONException e) {
			MTDebug.notifyHandledException("Mixpanel event " + event.getEventName(), e);
		}
		MTDebugAnalyticsTracker.getInstance().trackMixPanelEvent(new MTDebugAnalyticsTracker.MTDebugEvent(
				event.getEventName(), event.getProperties().toString(), toText(sent)));
	}

	/**
	 * Profile counts of a kind of health entry: in all and this month.
	 */
	public void trackUpdatedProfileProperty(String fieldId, int totalData, int totalThisMonthData) {
		Map<String, Object> update = new LinkedHashMap<String, Object>();
		update.put(fieldId + " Total Entries", totalData);
		update.put(fieldId + " Entries This Month", totalThisMonthData);
		setPeopleProperties(update);
	}

	/**
	 * Profile counts of treatment entries (insulin and medications together).
	 */
	public void trackUpdatedTreatmentProfileProperty(int totalData, int totalThisMonthData) {
		trackUpdatedProfileProperty("Treatment", totalData, totalThisMonthData);
	}

	/**
	 * The user joined an engaged cohort: the cohort goes with every later event and is recorded.
	 */
	public void trackCohort(String cohort) {
		setSuperProperty(SUPER_PROPERTY_COHORT, cohort);
		Map<String, Object> update = new LinkedHashMap<String, Object>();
		update.put(SUPER_PROPERTY_COHORT, cohort);
		setPeopleProperties(update);
	}

	/**
	 * Profile properties are only kept for the apps allowed to have them.
	 */
	protected void setPeopleProperties(Map<String, Object> update) {
		if (!MTValues.getIsPeoplePropertiesAllowedApp()) {
			return;
		}
		JSONObject profile;
		synchronized (this) {
			mPeopleProperties.putAll(update);
			profile = new JSONObject(mPeopleProperties);
		}
		JSONObject changed = new JSONObject(update);
		MTDebugAnalyticsTracker.getInstance().trackMixPanelEvent(new MTDebugAnalyticsTracker.MTDebugEvent(
				"People Update", changed.toString(), "Changed: " + toText(changed) + "\nProfile: "
						+ toText(profile)));
	}

	private static String toText(JSONObject json) {
		try {
			return json.toString(2);
		} catch (JSONException e) {
			return json.toString();
		}
	}
}
