package org.renbenex.medtracker.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One day cell of the logbook calendar: the day, whether it belongs to the month shown, the bar
 * across its top (e.g. coloured by the day's blood sugar range) and the legend slots that have
 * data that day.
 */
public class MTCalendarDayItem {

	public final Calendar day;
	public final boolean isCurrentMonth;

	public boolean isTopBarRequired = false;
	public int topBarColor;

	/** Indexes (0 to 8) of the legend icons whose field has data on this day. */
	public final List<Integer> legendSlots = new ArrayList<Integer>();

	public MTCalendarDayItem(Calendar day, boolean isCurrentMonth) {
		this.day = day;
		this.isCurrentMonth = isCurrentMonth;
	}
}
