/*
 * getSeries reads two kinds of chart data. Each step record becomes one bar point at its date.
 * Glucose records are parsed and grouped into local calendar days, keeping a running sum and count
 * per day. Each day's average then becomes one line point.
 */
package org.renbenex.medtracker.adapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTChartDataHelper;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;

/**
 * Steps per day as bars, with the day's average blood glucose as a line over them on its own
 * scale, so the two can be compared.
 */
public class ChartGlucoseStepAdapter extends MTGraphAdapter {

	@Override
	public List<MTGraphSeries> getSeries() {
		List<MTGraphPoint> steps = new ArrayList<MTGraphPoint>();
		for (MTHealthData record : MTChartDataHelper.getInstance().getChartData("Total Steps")) {
			steps.add(new MTGraphPoint(record.getDate(), record.getValueAsFloat()));
		}

		// Daily average glucose, placed at noon of its day.
		Map<Long, float[]> daily = new LinkedHashMap<Long, float[]>();
		for (MTHealthData record : MTChartDataHelper.getInstance().getChartData("Blood glucose")) {
			try {
				float value = new MTBloodGlucoseData(record).getGlucoseValue();
				// Keying by local midnight puts every reading of one calendar day in the same
				// bucket, whatever its time.
				long day = MTDateUtil.getLocalMidnight(record.getDate()).getTimeInMillis();
				float[] sumCount = daily.get(day);
				if (sumCount == null) {
					// Index 0 holds the day's running sum and index 1 its count. A bucket is only
					// created once a reading has parsed, so its count is at least 1 when it is
					// divided.
					sumCount = new float[2];
					daily.put(day, sumCount);
				}
				sumCount[0] += value;
				sumCount[1]++;
			} catch (JSONException e) {
				// An unparseable reading adds to neither the sum nor the count of its day.
				e.printStackTrace();
			}
		}
		List<MTGraphPoint> glucose = new ArrayList<MTGraphPoint>();
		// LinkedHashMap keeps the days in the order they were first met in the chart data, so the
		// line points follow that order.
		for (Map.Entry<Long, float[]> entry : daily.entrySet()) {
			// For example, readings of 100 and 140 on one day give [240, 2], which plots 120 at
			// midnight plus a fixed 43,200,000 ms.
			glucose.add(new MTGraphPoint(new Date(entry.getKey() + 12L * 60 * 60 * 1000), entry.getValue()[0] / entry.getValue()[1]));
		}

		List<MTGraphSeries> series = new ArrayList<MTGraphSeries>();
		series.add(new MTGraphSeries(SeriesType.BAR, MTValues.getColor(R.color.chart_steps_color), false, steps));
		// Only the glucose line is built with true as its third argument; the step bars get false.
		series.add(new MTGraphSeries(SeriesType.LINE, MTValues.getColor(R.color.chart_glucose_normal_color), true, glucose));
		return series;
	}
}
