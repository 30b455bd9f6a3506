package org.renbenex.medtracker.model.analytics.mixpanel.treatment;

import org.renbenex.medtracker.model.analytics.mixpanel.MixpanelEvent;

/**
 * Insulin saved through quick add, with its type, brand and the insulin entry counts.
 */
public class TreatmentQuickInsulinEvent extends MixpanelEvent {

	public TreatmentQuickInsulinEvent(String origin, String insulinType, String insulinBrand,
			int totalData, int totalThisMonthData) {
		super("Treatment Quick Insulin");
		put("origin", origin);
		put("insulinType", insulinType);
		put("insulinBrand", insulinBrand);
		put("totalEntries", totalData);
		put("totalEntriesThisMonth", totalThisMonthData);
	}
}
