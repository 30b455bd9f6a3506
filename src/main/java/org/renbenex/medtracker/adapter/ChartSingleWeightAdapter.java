/*
 * getSeries turns each weight record into a point at its date-time, or at its date when no
 * date-time is set, and joins all of them in one line. getAxisLabel formats axis values as weight
 * is shown elsewhere.
 */
package org.renbenex.medtracker.adapter;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTChartDataHelper;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;

/**
 * The weights as one line through the days they were recorded.
 */
public class ChartSingleWeightAdapter extends MTGraphAdapter {

	@Override
	public List<MTGraphSeries> getSeries() {
		List<MTGraphPoint> points = new ArrayList<MTGraphPoint>();
		for (MTHealthData record : MTChartDataHelper.getInstance().getChartData("Weight")) {
			// The date-time is preferred, so weights entered on the same day keep their own times
			// on the line.
			points.add(new MTGraphPoint(record.getDateTime() != null ? record.getDateTime() : record.getDate(), record.getValueAsFloat()));
		}
		List<MTGraphSeries> series = new ArrayList<MTGraphSeries>();
		series.add(new MTGraphSeries(SeriesType.LINE, MTValues.getColor(R.color.chart_weight_color), false, points));
		return series;
	}

	@Override
	public String getAxisLabel(float value) {
		// Only the mValue text of the formatted view is used as the label.
		return MTViewUtil.getViewForValue(value, "Weight").mValue;
	}
}
