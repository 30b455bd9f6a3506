package org.renbenex.medtracker.model.analytics.mixpanel.bgreminder;

import org.renbenex.medtracker.model.analytics.mixpanel.MixpanelEvent;

/**
 * Blood glucose reminders were added on the reminder prompt.
 */
public class AddBGReminderEvent extends MixpanelEvent {

	public AddBGReminderEvent(int reminderCount) {
		super("Add BG Reminder");
		put("reminderCount", reminderCount);
	}
}
