package org.renbenex.medtracker.model.analytics.mixpanel;

import org.renbenex.medtracker.dao.DBQuery;

/**
 * A saved weight. The entry counts are read from the database when the event is made, so they
 * include the weight just saved.
 */
public class WeightEvent extends EntryEvent {

	private final int mTotalData;
	private final int mTotalThisMonthData;

	public WeightEvent(float weight) {
		this(weight, DBQuery.getCount("Weight"), DBQuery.getCountThisMonth("Weight"));
	}

	private WeightEvent(float weight, int totalData, int totalThisMonthData) {
		super("Weight Entry", totalData, totalThisMonthData);
		mTotalData = totalData;
		mTotalThisMonthData = totalThisMonthData;
		put("weight", weight);
	}

	public int getTotalData() {
		return mTotalData;
	}

	public int getTotalThisMonthData() {
		return mTotalThisMonthData;
	}
}
