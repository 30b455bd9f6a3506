package org.renbenex.medtracker.model.analytics.mixpanel;

/**
 * A kind of notification or reminder was switched on or off.
 */
public class NotificationStatusEvent extends MixpanelEvent {

	public NotificationStatusEvent(String notificationName, boolean enabled) {
		super("Notification Status");
		put("notification", notificationName);
		put("enabled", enabled);
	}
}
