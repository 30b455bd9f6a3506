package org.renbenex.medtracker.model.analytics.mixpanel;

import java.sql.Timestamp;

/**
 * A saved health entry: how many entries of its kind exist in all and this month, whether this
 * is the user's first ("T"/"F") and when the first was made.
 */
public abstract class EntryEvent extends MixpanelEvent {

	protected EntryEvent(String eventName, long totalData, long totalThisMonthData) {
		super(eventName);
		put("totalEntries", totalData);
		put("totalEntriesThisMonth", totalThisMonthData);
	}

	public void setFirstTime(String firstTime) {
		put("firstTime", firstTime);
	}

	public void setDateOfFirstEntry(Timestamp dateOfFirstEntry) {
		put("dateOfFirstEntry", dateOfFirstEntry == null ? null : dateOfFirstEntry.toString());
	}
}
