package org.renbenex.medtracker.model.analytics.mixpanel;

/**
 * The blood glucose schedule prompt closed: answered or dismissed.
 */
public class BGSchedulePromptEvent extends MixpanelEvent {

	public BGSchedulePromptEvent(boolean answered, boolean dismissed) {
		super("BG Schedule Prompt");
		put("answered", answered);
		put("dismissed", dismissed);
	}
}
