/*
 * Each public method builds an MTDebugEvent from three strings: a title, short details and the
 * full text. It passes the event to send, which hands it to the shared MTDebugAnalyticsTracker.
 */
package org.renbenex.medtracker.analytics;

import org.renbenex.medtracker.debug.analytics.MTDebugAnalyticsTracker;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsErrorEvent;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;

/**
 * Google Analytics hits: events, screen views and errors. Google Analytics is not contacted;
 * each hit is recorded in {@link MTDebugAnalyticsTracker}, where the debug analytics screen
 * lists it.
 */
public class MTEasyTracker {

	public static void sendEvent(GoogleAnalyticsEvent event) {
		String details = event.getCategory() + " / " + event.getAction()
				+ (event.getLabel() == null ? "" : " / " + event.getLabel());
		send(new MTDebugAnalyticsTracker.MTDebugEvent("Event: " + event.getAction(), details,
				"Category: " + event.getCategory() + "\nAction: " + event.getAction() + "\nLabel: "
						+ event.getLabel()));
	}

	public static void sendScreenView(String screenName) {
		send(new MTDebugAnalyticsTracker.MTDebugEvent("Screen: " + screenName, screenName,
				"Screen view: " + screenName));
	}

	public static void sendError(String location, String description) {
		send(new MTDebugAnalyticsTracker.MTDebugEvent("Error: " + location, description,
				"Location: " + location + "\nDescription: " + description + "\nFatal: false"));
	}

	public static void sendError(GoogleAnalyticsErrorEvent event) {
		// The event's location and description go into the string version, so both error forms
		// produce the same text.
		sendError(event.getLocation(), event.getDescription());
	}

	/**
	 * Every hit passes through this one method.
	 */
	protected static void send(MTDebugAnalyticsTracker.MTDebugEvent hit) {
		MTDebugAnalyticsTracker.getInstance().trackGoogleAnalyticsEvent(hit);
	}
}
