/*
 * The graph view pulls chart data from three methods that share the user's glucose range.
 * getSeries parses each stored glucose record and puts its point into one of three lists by
 * comparing the reading with the range's two thresholds. getPrimaryBand hands the same two
 * thresholds to the band. getAxisLabel formats axis values as glucose is shown elsewhere.
 */
package org.renbenex.medtracker.adapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.diabetes.MTDiabetesManager;
import org.renbenex.medtracker.diabetes.MTDiabetesRange;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTChartDataHelper;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;

/**
 * Every blood glucose reading as a dot at its time, coloured low, in range or high against the
 * user's target range, which is drawn as a band behind the dots.
 */
public class ChartGlucoseAdapter extends MTGraphAdapter {

	@Override
	public List<MTGraphSeries> getSeries() {
		// The range is read once, before the loop, so every reading is judged against the same
		// thresholds.
		MTDiabetesRange range = MTDiabetesManager.getInstance().getUserBloodGlucoseRange();
		List<MTGraphPoint> low = new ArrayList<MTGraphPoint>();
		List<MTGraphPoint> normal = new ArrayList<MTGraphPoint>();
		List<MTGraphPoint> high = new ArrayList<MTGraphPoint>();
		for (MTHealthData record : MTChartDataHelper.getInstance().getChartData("Blood glucose")) {
			try {
				MTBloodGlucoseData reading = new MTBloodGlucoseData(record);
				float value = reading.getGlucoseValue();
				// A record without a date-time is still plotted, at its date alone.
				MTGraphPoint point = new MTGraphPoint(record.getDateTime() != null ? record.getDateTime() : record.getDate(), value);
				// Both tests are strict, so a reading on a threshold counts as in range. With
				// thresholds 70 and 180, the readings 70 and 180 are in range, 69.9 is low and
				// 180.1 is high.
				if (value < range.getHypoThreadHold()) {
					low.add(point);
				} else if (value > range.getHyperThreadHold()) {
					high.add(point);
				} else {
					normal.add(point);
				}
			} catch (JSONException e) {
				// A record that fails to parse is logged and skipped, and the rest still make the
				// chart.
				e.printStackTrace();
			}
		}
		List<MTGraphSeries> series = new ArrayList<MTGraphSeries>();
		// The three series always come back in this order, low, in range, high, and each is added
		// even when its list is empty.
		series.add(new MTGraphSeries(SeriesType.POINTS, MTValues.getColor(R.color.chart_glucose_low_color), false, low));
		series.add(new MTGraphSeries(SeriesType.POINTS, MTValues.getColor(R.color.chart_glucose_normal_color), false, normal));
		series.add(new MTGraphSeries(SeriesType.POINTS, MTValues.getColor(R.color.chart_glucose_high_color), false, high));
		return series;
	}

	@Override
	public float[] getPrimaryBand() {
		MTDiabetesRange range = MTDiabetesManager.getInstance().getUserBloodGlucoseRange();
		// The lower threshold comes first, then the upper.
		return new float[]{range.getHypoThreadHold(), range.getHyperThreadHold()};
	}

	@Override
	public String getAxisLabel(float value) {
		return MTViewUtil.getViewForValue(value, "Blood glucose").mValue;
	}
}
