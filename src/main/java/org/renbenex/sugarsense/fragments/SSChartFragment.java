/*
 * Builds the app's three chart tabs, blood sugar, weight and steps, in that list order, for
 * MTChartFragment to display. All three charts share the same background, unselected colour,
 * selected colour and empty-view setting. They differ in tab type, titles, tap icon, top data
 * provider and graph adapter.
 */
package org.renbenex.sugarsense.fragments;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.activity.fragment.MTChartFragment;
import org.renbenex.medtracker.adapter.ChartGlucoseAdapter;
import org.renbenex.medtracker.adapter.ChartGlucoseStepAdapter;
import org.renbenex.medtracker.adapter.ChartSingleWeightAdapter;
import org.renbenex.medtracker.model.MTChart;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;

public class SSChartFragment extends MTChartFragment {
	
	@Override
	public List<MTChart> getChartDataList() {
		
		// A new list is built on every call, so each caller gets fresh MTChart and adapter
		// objects.
		List<MTChart> chartList = new ArrayList<MTChart>();
		
		// Only the blood sugar chart passes true as the builder's second argument; weight and
		// steps pass false.
		MTChart glucoseChart = new MTChart.Builder(MTChart.ChartTabType.GLUCOSE, true)
		.setChartTabTitle(MTValues.getString(R.string.Android_Category__Blood_Sugar_Chart)).setChartInfoUnit(true)
		.setChartInfoTitle(MTValues.getString(R.string.Android_Category__Avg_Glucose_Level)).setChartInfoValue("")
		.setShowEmptyView(true).setTopDataProvider(new MTChart.MTChartGlucoseTopDataProvider())
		.setChartBackground(getResources().getDrawable(R.drawable.chart_ss_background)).setTapSvg(R.raw.btn_bloodsugar)
		.setUnselectedColor(MTValues.getColor(R.color.chart_graph_color)).setSelectedColor(MTValues.getColor(R.color.app_color))
		.setGraphAdapter(new ChartGlucoseAdapter()).build();
		
		chartList.add(glucoseChart);
		
		MTChart weightChart = new MTChart.Builder(MTChart.ChartTabType.WEIGHT, false)
		.setChartTabTitle(MTValues.getString(R.string.Android_Category__Weight_Chart)).setChartInfoUnit(true)
		.setChartInfoTitle(MTValues.getString(R.string.Android_Category__Weight_Change)).setChartInfoValue("")
		.setShowEmptyView(true).setTopDataProvider(new MTChart.MTChartWeightTopDataProvider())
		.setChartBackground(getResources().getDrawable(R.drawable.chart_ss_background)).setTapSvg(R.raw.btn_weight)
		.setUnselectedColor(MTValues.getColor(R.color.chart_graph_color)).setSelectedColor(MTValues.getColor(R.color.app_color))
		.setGraphAdapter(new ChartSingleWeightAdapter()).build();
		
		chartList.add(weightChart);
		
		// Steps use the STEPS_GLUCOSE tab type with ChartGlucoseStepAdapter, and this is the only
		// chart built with the info-unit flag turned off.
		MTChart stepsChart = new MTChart.Builder(MTChart.ChartTabType.STEPS_GLUCOSE, false)
		.setChartTabTitle(MTValues.getString(R.string.Android_Category__Steps_Chart)).setChartInfoUnit(false)
		.setChartInfoTitle(MTValues.getString(R.string.Android_Category__Avg_Daily_Steps_Taken)).setChartInfoValue("")
		.setShowEmptyView(true).setTopDataProvider(new MTChart.MTChartStepsTopDataProvider())
		.setChartBackground(getResources().getDrawable(R.drawable.chart_ss_background))
		.setTapSvg(R.raw.btn_steps).setUnselectedColor(MTValues.getColor(R.color.chart_graph_color))
		.setSelectedColor(MTValues.getColor(R.color.app_color)).setGraphAdapter(new ChartGlucoseStepAdapter())
		.build();

		chartList.add(stepsChart);
		
		return chartList;
	}
}
