package org.renbenex.medtracker.activity.fragment;

import java.util.Calendar;

/**
 * Works out the figure above a chart for the visible date range, first day to last day.
 */
public interface MTChartTopListener {
	void chartTopNeedUpdate(Calendar startDate, Calendar endDate);
}
