package org.renbenex.medtracker.model.analytics.mixpanel.treatment;

import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.model.analytics.mixpanel.MixpanelEvent;

/**
 * A medication entry being saved, from the given screen. The counts are read from the database
 * when the event is made and include the entry being saved.
 */
public class TreatmentMedsEvent extends MixpanelEvent {

	private final int mTotalData;
	private final int mTotalThisMonthData;

	public TreatmentMedsEvent(String origin, String medication) {
		this("Treatment Meds", origin, medication);
	}

	protected TreatmentMedsEvent(String eventName, String origin, String medication) {
		super(eventName);
		mTotalData = DBQuery.getCount(medication) + 1;
		mTotalThisMonthData = DBQuery.getCountThisMonth(medication) + 1;
		put("origin", origin);
		put("medication", medication);
		put("totalEntries", mTotalData);
		put("totalEntriesThisMonth", mTotalThisMonthData);
	}

	public int getTotalData() {
		return mTotalData;
	}

	public int getTotalThisMonthData() {
		return mTotalThisMonthData;
	}
}
