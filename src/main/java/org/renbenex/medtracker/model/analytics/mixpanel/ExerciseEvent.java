package org.renbenex.medtracker.model.analytics.mixpanel;

/**
 * A saved exercise, with its minutes when known.
 */
public class ExerciseEvent extends EntryEvent {

	public ExerciseEvent(int totalThisMonthData, int totalData) {
		super("Exercise Entry", totalData, totalThisMonthData);
	}

	public void setMinutes(int minutes) {
		put("minutes", minutes);
	}
}
