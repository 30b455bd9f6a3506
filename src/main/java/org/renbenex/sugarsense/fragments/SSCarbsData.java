/*
 * Holds one carb entry, made of a date, a separate time-of-day value and an amount, all set once
 * in the constructor with no setters.
 */
package org.renbenex.sugarsense.fragments;

import java.util.Date;

public class SSCarbsData {
	
	private long mTimeOfDay;
	private Date mDate;
	private float mValue;
	
	public SSCarbsData(Date date, long timeOfDay, float value) {
		mDate = date;
		mValue = value;
		mTimeOfDay = timeOfDay;
	}
	
	public Date getDate() {
		return mDate;
	}
	
	public long getTimeOfDay() {
		return mTimeOfDay;
	}
	
	public float getValue() {
		return mValue;
	}
}
