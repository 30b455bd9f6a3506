/*
 * Feeds a sticky-header list with blood glucose readings grouped into one section per date, newest
 * date first. setBloodSugarValues turns the flat readings into SSBloodSugarDayValues groups and
 * triggers a refresh. The section and row counts, getItem and the two view builders all index into
 * that same grouped list, so a section number is a position in it and a row number is a position
 * within that day's readings. Row views show the reading type, its value with unit and a color
 * from SSViewUtil, and header views show the formatted date.
 */
package org.renbenex.sugarsense.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.stickylistheaders.MTIndexPath;
import org.renbenex.medtracker.view.stickylistheaders.MTStickyListHeadersAdapter;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.util.SSViewUtil;

public class SSAnalyticsMyDataAdapter extends MTStickyListHeadersAdapter<MTBloodGlucoseData>{

	/**
	 * Replaced as a whole on every update, never edited in place; an empty list gives a list with
	 * no sections.
	 */
	private List<SSBloodSugarDayValues> mBloodSugarDays = new ArrayList<SSBloodSugarDayValues>();
	
	public SSAnalyticsMyDataAdapter(Context context, int flag) {
		super(context, flag);
	}

	private void setBloodSugarDayValues(List<SSBloodSugarDayValues> bloodSugarDays){
		mBloodSugarDays = bloodSugarDays;
		notifyDataSetChanged();
	}
	
	/**
	 * Readings are grouped by Date equality, so only readings whose dates are exactly equal share
	 * a section. Dates are sorted ascending and then reversed, so the newest day becomes section
	 * 0. Within a day, readings keep their input order. Empty input yields no days.
	 */
	private static List<SSBloodSugarDayValues> convert(List<MTBloodGlucoseData> healthData){
		Map<Date,List<MTBloodGlucoseData>> mappedBloodSugarValues = new HashMap<Date, List<MTBloodGlucoseData>>();
		
		for(MTBloodGlucoseData mtHealthData: healthData){
			Date date = mtHealthData.getDate();
			List<MTBloodGlucoseData> healthDataForDate = mappedBloodSugarValues.get(date);
			
			if(healthDataForDate == null){
				healthDataForDate = new ArrayList<MTBloodGlucoseData>();
				mappedBloodSugarValues.put(date, healthDataForDate);
			}
			
			healthDataForDate.add(mtHealthData);
		}
		
		List<Date> dates = new ArrayList<Date>(mappedBloodSugarValues.keySet());
		Collections.sort(dates);
		Collections.reverse(dates);
		
		List<SSBloodSugarDayValues> bloodSugarDays = new ArrayList<SSAnalyticsMyDataAdapter.SSBloodSugarDayValues>();
		
		for(Date date : dates){
			SSBloodSugarDayValues bloodSugarDay = new SSBloodSugarDayValues(date, mappedBloodSugarValues.get(date));
			bloodSugarDays.add(bloodSugarDay);
		}
		
		return bloodSugarDays;
	}
	
	public void setBloodSugarValues(List<MTBloodGlucoseData> bloodSugarValues){
		setBloodSugarDayValues(convert(bloodSugarValues));
	}
	
	@Override
	public int getNumberOfSections() {
		return mBloodSugarDays.size();
	}

	@Override
	public int getNumberOfRowsForSection(int section) {
		SSBloodSugarDayValues dayValues = mBloodSugarDays.get(section);
		
		// A section's row count is the number of readings grouped under that date.
		return dayValues.mBloodSugarValues.size();
	}

	@Override
	public MTBloodGlucoseData getItem(MTIndexPath indexPath) {
		SSBloodSugarDayValues dayValues = mBloodSugarDays.get(indexPath.section);
		
		// Both indexes come from the grouped list, so an index path outside the current sections
		// or rows throws.
		return dayValues.mBloodSugarValues.get(indexPath.row);
	}

	@Override
	public MTIndexPath getIndexPath(MTBloodGlucoseData item) {
		return null;
	}

	@Override
	public View getView(MTIndexPath indexPath, View convertView, ViewGroup parent) {
		
		SSMyDataBloodSugarView blView;
		
		// A recycled view is reused only if it is a reading row; any other view, or none, gets a
		// new row view.
		if(convertView != null && convertView instanceof SSMyDataBloodSugarView){
			blView = (SSMyDataBloodSugarView) convertView;
		}else{
			blView = new SSMyDataBloodSugarView(getContext());
		}
		
		MTBloodGlucoseData healthData = getItem(indexPath);
		blView.updateUI(healthData);
		
		return blView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		SSMyDataHeaderView headerView;

		if (convertView != null && convertView instanceof SSMyDataHeaderView) {
			headerView = (SSMyDataHeaderView) convertView;
		} else {
			headerView = new SSMyDataHeaderView(getContext());
		}

		SSBloodSugarDayValues dayValues = mBloodSugarDays.get(section);
		// Header dates use a long form such as "March 5, 2021".
		String dateString = MTDateUtil.formatDate(dayValues.mDate, "MMMM d, yyyy");
		headerView.mTVDate.setText(dateString);

		return headerView;
	}
	
	private class SSMyDataBloodSugarView extends MTRelativeLayout{
		
		private TextView mFieldNameTV = (TextView) findViewById(R.id.tv_field_name);
		private TextView mValueTV = (TextView) findViewById(R.id.tv_value);
		private View mBLColor = findViewById(R.id.v_blood_sugar_color);
		
		public SSMyDataBloodSugarView(Context context) {
			super(context);
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_my_data_blood_sugar_view;
		}
		
		public void updateUI(MTBloodGlucoseData bloodSugarData){
			
			// The glucose type is shown through its translated field name instead of the raw
			// value.
			mFieldNameTV.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(bloodSugarData.getGlucoseType()).getInternationalizedString());
	
			MTViewUtil.MTValueUnitView valueView = MTViewUtil.getViewForData(bloodSugarData);
			String valueUnit = valueView.mValue + " " + valueView.mUnit;
			mValueTV.setText(valueUnit);
			
			// The marker color depends on the reading and comes from SSViewUtil as a color
			// resource, which is resolved to a color value before it is applied.
			mBLColor.setBackgroundColor(getResources().getColor(SSViewUtil.getColorForHealthData(bloodSugarData)));
		}
	}
	
	private class SSMyDataHeaderView extends MTRelativeLayout{

		private TextView mTVDate = (TextView) findViewById(R.id.tv_date);
		
		public SSMyDataHeaderView(Context context) {
			super(context);
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_my_data_header_view;
		}
		
	}
	
	/**
	 * Pairs one date with the readings that share it; a list built by convert is never empty.
	 */
	private static class SSBloodSugarDayValues{
		
		private Date mDate;
		private List<MTBloodGlucoseData> mBloodSugarValues;
		
		public SSBloodSugarDayValues(Date date , List<MTBloodGlucoseData> bloodSugarValues){
			mDate = date;
			mBloodSugarValues = bloodSugarValues;
		}
	}
}
