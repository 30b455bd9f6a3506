package org.renbenex.medtracker.model.analytics.mixpanel;

/**
 * A saved meal, with its carbs (or carb estimate), meal time and carb budget state.
 */
public class CarbEvent extends EntryEvent {

	public CarbEvent(float carbs, int totalData, int totalThisMonthData) {
		super("Carb Entry", totalData, totalThisMonthData);
		put("carbs", carbs);
	}

	public void setEstimateCarb(String estimateCarb) {
		put("estimateCarb", estimateCarb);
	}

	public void setBudgetState(String budgetState) {
		put("budgetState", budgetState);
	}

	public void setMealTime(String mealTime) {
		put("mealTime", mealTime);
	}
}
