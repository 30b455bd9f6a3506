package org.renbenex.medtracker.model.analytics.mixpanel.treatment;

/**
 * A medication saved through quick add.
 */
public class TreatmentQuickMedsEvent extends TreatmentMedsEvent {

	public TreatmentQuickMedsEvent(String origin, String medication) {
		super("Treatment Quick Meds", origin, medication);
	}
}
