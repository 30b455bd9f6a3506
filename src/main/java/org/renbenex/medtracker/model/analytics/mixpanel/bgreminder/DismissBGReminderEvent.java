package org.renbenex.medtracker.model.analytics.mixpanel.bgreminder;

import org.renbenex.medtracker.model.analytics.mixpanel.MixpanelEvent;

/**
 * The reminder prompt was left without adding a blood glucose reminder.
 */
public class DismissBGReminderEvent extends MixpanelEvent {

	public DismissBGReminderEvent() {
		super("Dismiss BG Reminder");
	}
}
