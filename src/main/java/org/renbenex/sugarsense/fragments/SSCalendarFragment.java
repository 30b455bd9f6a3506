/*
 * Supplies the calendar's per-day top bar and the list of data fields to download. For each blood
 * sugar type with a reading in the day's map, the reading is wrapped as MTBloodGlucoseData. The
 * bar is shown only when at least one reading was wrapped, and SSViewUtil picks its colour from
 * that list.
 */
package org.renbenex.sugarsense.fragments;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.activity.fragment.MTCalendarFragment;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTCalendarDayItem;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.dao.SSDiabetesHelper;
import org.renbenex.sugarsense.util.SSViewUtil;

public class SSCalendarFragment extends MTCalendarFragment {
	
	@Override
	public void updateMTCalendarDayItemWithTopBar(Calendar day,
			Map<String, MTHealthData> dayData, MTCalendarDayItem dayItem) {
		
		List<String> bloodSugarTypeNames = SSDiabetesHelper.getAllBloodSugarTypes();
		List<MTBloodGlucoseData> bloodSugarData = new ArrayList<MTBloodGlucoseData>();
		for(String typeName : bloodSugarTypeNames) {
			MTHealthData bloodSugar = dayData.get(typeName);
			if(bloodSugar != null) {
				MTBloodGlucoseData glucoseData;
				// A reading whose JSON cannot be parsed is logged and skipped, so one bad entry
				// does not hide the other readings.
				try {
					glucoseData = new MTBloodGlucoseData(bloodSugar);
					if(glucoseData != null) {
						bloodSugarData.add(glucoseData);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		dayItem.isTopBarRequired = bloodSugarData.size() != 0;
		// The colour is computed even when the list is empty and the bar is hidden.
		dayItem.topBarColor = MTValues.getColor(SSViewUtil.getColorForHealthDataList(bloodSugarData));
	}

	@Override
	public List<String> getFieldIDsToDownload() {
		List<String> result = MHDataDefManager.getInstance().getAllFieldKeysByAppKey(MTValues.getAppKey());
		// add special IDs
		result.add("Total Steps");
		result.add("Total Distance");
		result.add("Active Seconds");
		result.add("Floors");
		
		return result;
	}
}
