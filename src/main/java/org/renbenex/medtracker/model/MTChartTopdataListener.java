package org.renbenex.medtracker.model;

import org.renbenex.medtracker.util.MTViewUtil;

/**
 * Receives the figure shown above a chart (e.g. the average glucose of the visible range).
 */
public interface MTChartTopdataListener {
	void chartTopDataUpdated(MTViewUtil.MTValueUnitView value, boolean needUnit);
}
