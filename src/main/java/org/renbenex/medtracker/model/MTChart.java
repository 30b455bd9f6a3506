package org.renbenex.medtracker.model;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTChartFragment;
import org.renbenex.medtracker.activity.fragment.MTChartTopListener;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;

/**
 * One chart tab: its type, titles, colours, background, tab icon, graph adapter and the provider
 * of the figure shown above the graph. Built with MTChart.Builder.
 */
public class MTChart {

	/**
	 * The ordinal is passed around as the chart to open (MTChartFragment.TYPE_KEY), so the order
	 * is fixed.
	 */
	public enum ChartTabType {
		GLUCOSE, WEIGHT, STEPS_GLUCOSE
	}

	private ChartTabType mChartTabType;
	private boolean mIsDefault;
	private String mTabTitle = "";
	private boolean mChartInfoUnit;
	private String mChartInfoTitle = "";
	private String mChartInfoValue = "";
	private boolean mShowEmptyView;
	private MTChartTopDataProvider mTopDataProvider;
	private Drawable mChartBackground;
	private int mTapSvg = -1;
	private int mUnselectedColor;
	private int mSelectedColor;
	private MTGraphAdapter mAdapter;

	private MTChart() {
	}

	public ChartTabType getChartTabType() {
		return mChartTabType;
	}

	public boolean getIsDefault() {
		return mIsDefault;
	}

	public String getTabTitle() {
		return mTabTitle;
	}

	public boolean getChartInfoUnit() {
		return mChartInfoUnit;
	}

	public String getChartInfoTitle() {
		return mChartInfoTitle;
	}

	public boolean getShowEmptyView() {
		return mShowEmptyView;
	}

	public Drawable getChartBackground() {
		return mChartBackground;
	}

	public int getTapBackground() {
		return mTapSvg;
	}

	public int getUnselectedColor() {
		return mUnselectedColor;
	}

	public int getSelectedColor() {
		return mSelectedColor;
	}

	public MTGraphAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * The info icon is shown beside the figure's title when the provider can explain the figure.
	 */
	public boolean getNeedChartInfoIndicator() {
		return mTopDataProvider != null && mTopDataProvider.getInfoMessage() != null;
	}

	/**
	 * Shows the provider's explanation of the figure in a dialog.
	 */
	public View.OnClickListener onInfoIconClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTopDataProvider == null || mTopDataProvider.getInfoMessage() == null) {
					return;
				}
				Context context = v.getContext();
				new AlertDialog.Builder(context)
						.setTitle(mChartInfoTitle)
						.setMessage(mTopDataProvider.getInfoMessage())
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		};
	}

	/**
	 * A listener that also takes top data gets this chart's figures, and the provider is
	 * registered with the chart fragment for this type. Changes of the chart data itself are told
	 * by MTChartDataHelper, not by the chart.
	 */
	public void setChartDataListener(MTChartDataCallbackListener listener) {
		if (mTopDataProvider != null && listener instanceof MTChartTopdataListener) {
			mTopDataProvider.setTopdataListener((MTChartTopdataListener) listener);
			MTChartFragment.registerChartListener(mChartTabType, mTopDataProvider);
		}
	}

	public static class Builder {
		private final MTChart mChart = new MTChart();

		public Builder(ChartTabType type, boolean isDefault) {
			mChart.mChartTabType = type;
			mChart.mIsDefault = isDefault;
		}

		public Builder setChartTabTitle(String title) {
			mChart.mTabTitle = title;
			return this;
		}

		public Builder setChartInfoUnit(boolean needUnit) {
			mChart.mChartInfoUnit = needUnit;
			return this;
		}

		public Builder setChartInfoTitle(String title) {
			mChart.mChartInfoTitle = title;
			return this;
		}

		public Builder setChartInfoValue(String value) {
			mChart.mChartInfoValue = value;
			return this;
		}

		public Builder setShowEmptyView(boolean show) {
			mChart.mShowEmptyView = show;
			return this;
		}

		public Builder setTopDataProvider(MTChartTopDataProvider provider) {
			mChart.mTopDataProvider = provider;
			return this;
		}

		public Builder setChartBackground(Drawable background) {
			mChart.mChartBackground = background;
			return this;
		}

		public Builder setTapSvg(int svgResId) {
			mChart.mTapSvg = svgResId;
			return this;
		}

		public Builder setUnselectedColor(int color) {
			mChart.mUnselectedColor = color;
			return this;
		}

		public Builder setSelectedColor(int color) {
			mChart.mSelectedColor = color;
			return this;
		}

		public Builder setGraphAdapter(MTGraphAdapter adapter) {
			mChart.mAdapter = adapter;
			return this;
		}

		public MTChart build() {
			return mChart;
		}
	}

	/**
	 * Works out a chart's figure for the visible days off the UI thread and hands it to the top
	 * data listener.
	 */
	public static abstract class MTChartTopDataProvider implements MTChartTopListener {

		protected MTChartTopdataListener mTopdataListener;

		public void setTopdataListener(MTChartTopdataListener listener) {
			mTopdataListener = listener;
		}

		/**
		 * Explanation of the figure, or null when it needs none.
		 */
		public String getInfoMessage() {
			return null;
		}

		/**
		 * The figure for the records of the range; the records are oldest first.
		 */
		protected abstract MTViewUtil.MTValueUnitView computeTopData(List<MTHealthData> records);

		protected abstract String getFieldId();

		protected abstract boolean needUnit();

		@Override
		public void chartTopNeedUpdate(Calendar startDate, Calendar endDate) {
			final Date from = startDate.getTime();
			// The end day counts whole, up to its last millisecond.
			Calendar end = (Calendar) endDate.clone();
			end.set(Calendar.HOUR_OF_DAY, 0);
			end.set(Calendar.MINUTE, 0);
			end.set(Calendar.SECOND, 0);
			end.set(Calendar.MILLISECOND, 0);
			end.add(Calendar.DAY_OF_MONTH, 1);
			end.add(Calendar.MILLISECOND, -1);
			final Date to = end.getTime();

			new MHAsyncTask<MTViewUtil.MTValueUnitView>() {
				@Override
				public MTViewUtil.MTValueUnitView doInBackground() {
					List<MTHealthData> records = DBQuery.queryAll(getFieldId(), from, to);
					return computeTopData(records == null ? new ArrayList<MTHealthData>() : records);
				}

				@Override
				public void onPostExecute(MTViewUtil.MTValueUnitView result) {
					if (mTopdataListener != null && result != null) {
						mTopdataListener.chartTopDataUpdated(result, needUnit());
					}
				}
			}.execute();
		}
	}

	/**
	 * Average of the blood glucose readings of the visible days.
	 */
	public static class MTChartGlucoseTopDataProvider extends MTChartTopDataProvider {

		@Override
		protected String getFieldId() {
			return "Blood glucose";
		}

		@Override
		protected boolean needUnit() {
			return true;
		}

		@Override
		protected MTViewUtil.MTValueUnitView computeTopData(List<MTHealthData> records) {
			float sum = 0;
			int count = 0;
			for (MTHealthData record : records) {
				try {
					sum += new MTBloodGlucoseData(record).getGlucoseValue();
					count++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return MTViewUtil.getViewForValue(count == 0 ? 0 : sum / count, getFieldId());
		}
	}

	/**
	 * Weight change from the first to the last weight of the visible days.
	 */
	public static class MTChartWeightTopDataProvider extends MTChartTopDataProvider {

		@Override
		protected String getFieldId() {
			return "Weight";
		}

		@Override
		protected boolean needUnit() {
			return true;
		}

		@Override
		public String getInfoMessage() {
			return MTValues.getString(R.string.Chart_Weight_change_info);
		}

		@Override
		protected MTViewUtil.MTValueUnitView computeTopData(List<MTHealthData> records) {
			float change = 0;
			if (records.size() > 1) {
				change = records.get(records.size() - 1).getValueAsFloat() - records.get(0).getValueAsFloat();
			}
			return MTViewUtil.getViewForValue(change, getFieldId());
		}
	}

	/**
	 * Average daily steps over the visible days that have a step count.
	 */
	public static class MTChartStepsTopDataProvider extends MTChartTopDataProvider {

		@Override
		protected String getFieldId() {
			return "Total Steps";
		}

		@Override
		protected boolean needUnit() {
			return false;
		}

		@Override
		protected MTViewUtil.MTValueUnitView computeTopData(List<MTHealthData> records) {
			float sum = 0;
			for (MTHealthData record : records) {
				sum += record.getValueAsFloat();
			}
			return MTViewUtil.getViewForValue(records.isEmpty() ? 0 : Math.round(sum / records.size()), getFieldId());
		}
	}
}
