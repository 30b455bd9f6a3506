package org.renbenex.medtracker.model;

/**
 * Told when the chart data behind the graphs has been (re)loaded.
 */
public interface MTChartDataCallbackListener {
	void onChartDataUpdated();
}
