package org.renbenex.medtracker.model.analytics.mixpanel;

/**
 * A saved blood glucose reading, with its value and where it falls in the user's range.
 */
public class BGEvent extends EntryEvent {

	public BGEvent(float bgValue, int totalData, int totalThisMonthData, Object bgValueType) {
		super("BG Entry", totalData, totalThisMonthData);
		put("bgValue", bgValue);
		put("bgRange", bgValueType == null ? null : bgValueType.toString());
	}
}
