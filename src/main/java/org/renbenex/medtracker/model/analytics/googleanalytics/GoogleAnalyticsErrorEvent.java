package org.renbenex.medtracker.model.analytics.googleanalytics;

/**
 * A non-fatal error reported to Google Analytics: where it happened and what went wrong.
 */
public class GoogleAnalyticsErrorEvent {

	private final String mLocation;
	private final String mDescription;

	public GoogleAnalyticsErrorEvent(String location, String description) {
		mLocation = location;
		mDescription = description;
	}

	public String getLocation() {
		return mLocation;
	}

	public String getDescription() {
		return mDescription;
	}
}
