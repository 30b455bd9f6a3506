/*
 * Debug screen for browsing the stored health records of one chosen field id. Tapping the field
 * container opens a single-select dialog built from the debug_data_list string array. Choosing an
 * id different from the current one clears the list, records and displays the id, and calls
 * updateUI, which reloads that field's records as readable JSON rows. fieldId is the state shared
 * between the dialog callback and updateUI; picking the same id again does nothing.
 */
package org.renbenex.medtracker.debug;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

@Instrumented
public class MTDebugDataFragment extends MTFragment {

	
	ListView allDataLv;
	TextView fieldIdTv;
	View fieldContainer;
	
	
	/**
	 * Starts as null. TextUtils.equals handles null, so the first pick always counts as a change.
	 */
	String fieldId;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		fieldIdTv = (TextView) findViewById(R.id.tv_field_id);
		allDataLv = (ListView) findViewById(R.id.data_lv); 

		fieldContainer = findViewById(R.id.field_id_type); 
		// Called after the views are bound, because the click listener and updateUI both use them.
		initInteraction();
		
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.debug_data;
	}
	
	
	private void initInteraction() {
		
         List<String> debugDataList = MTValues.getStringArrayAsList(R.array.debug_data_list);
		
		//Convert the field id list into an array and then 
		//mark every item as available
		String[] debugDataType = debugDataList.toArray(new String[debugDataList.size()]);
		
		
        MTAlertDialogListViewItem[] items = new MTAlertDialogListViewItem[debugDataType.length];
		
		for(int i = 0; i < debugDataType.length; ++i){
			String bloodSugarType = debugDataType[i];
			
			// Each entry is marked available with true, so every field id in the array can be
			// selected.
			MTAlertDialogListViewItem item = new MTAlertDialogListViewItem(bloodSugarType, Boolean.valueOf(true));
			items[i] = item;
			
		}
		
		
		View.OnClickListener lsnr = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialog(getActivity(), "Select Field Id", items, -1, 
		           	new MTViewUtil.MTSingleSelectAlertDialogListener() {
						
						@Override
						public void onItemSelected(int position, MTInternationalizedString internationalizedValue) {
							// The base string is used both for the comparison and as the query
							// key.
							final String value = internationalizedValue.getBaseString();
			                if(!TextUtils.equals(value, fieldId)){
			                	// Clears the old field's rows before the reload so they are not
			                	// shown next to the new id.
			                	allDataLv.setAdapter(null);
			                	fieldId = value;
			                	fieldIdTv.setText(fieldId);
			                	updateUI();
			                }
						 
						}
					});
			   dialog.show();
				
			}
		};
		
		
		ViewInstrumentation.setOnClickListener(fieldContainer, lsnr);
		
	}
	
	private void updateUI() {
		// Queried on the UI thread. Each record is rendered through toReadableJsonString with a
		// trailing newline, one row per record.
		List<MTHealthData> healthDatas = DBQuery.queryAll(fieldId);
		List<String> datas = new ArrayList<String>();
		for(MTHealthData healthData:healthDatas) {
			datas.add(healthData.toReadableJsonString() + "\n");
		}
		ArrayAdapter adp = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, datas);
		allDataLv.setAdapter(adp);
		adp.notifyDataSetChanged();
	}
}
