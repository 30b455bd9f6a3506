/*
 * A horizontally paged picker where each page shows one blood sugar type, capitalized, in the
 * order returned by SSDiabetesHelper.getAllBloodSugarTypes(). Pages are added once, in list order,
 * when the view is built. Later, page indexes are mapped back to types by looking up that same
 * list, so the list order must not change while the view is alive. Scroll events from the base
 * view reach didScrollToPage, which turns the page into a type and tells the registered listener.
 * setBloodSugarType works the other way: it finds the type's index and scrolls to that page.
 */
package org.renbenex.sugarsense.view.bloodsugar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTTextUtil;
import org.renbenex.medtracker.view.MTPaginatedHorizontalScrollView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.dao.SSDiabetesHelper;

public class SSBloodSugarTypePickerView extends MTPaginatedHorizontalScrollView implements MTPaginatedHorizontalScrollView.MTPaginatedHorizontalScrollViewListener {


	private SSBloodSugarTypePickerListener mListener;

	public void setListener(SSBloodSugarTypePickerListener listener) {
		mListener = listener;
	}



	public interface SSBloodSugarTypePickerListener {
		void didSelectBloodSugarType(String blood_sugar_type);
	}
	
	protected void notifyListener(String blood_sugar_type_selected) {
		if(mListener != null) {
			mListener.didSelectBloodSugarType(blood_sugar_type_selected);
		}
	}
	
	
	public SSBloodSugarTypePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	
	
	}
	
	/**
	 * Set to the first listed type during init, then updated on each scroll and by
	 * setBloodSugarType. It stays null in edit mode or when the type list is empty.
	 */
	private String mCurrentType = null;
	
	private void init(Context context, AttributeSet attrs) {
		// In the layout editor preview no types are loaded and no scroll listener is registered,
		// so the picker stays empty.
		if(isInEditMode())
			return;
	
		List<String> blood_sugar_types = SSDiabetesHelper.getAllBloodSugarTypes();
		
		for(String blood_sugar_type : blood_sugar_types) {
			SSBloodSugarTypeView bloodSugarTypeView = new SSBloodSugarTypeView(getContext(), blood_sugar_type);
			addView(bloodSugarTypeView);
			
			if(mCurrentType == null) {
				mCurrentType = blood_sugar_type;
			}
		}
		
		// Registers this view with the base scroll view, so page changes arrive in
		// didScrollToPage. This is the base class's listener slot, separate from mListener set
		// through the public setListener.
		super.setListener(this);
	}

	@Override
	public void didScrollToPage(int page_index) {

		List<String> blood_sugar_types = SSDiabetesHelper.getAllBloodSugarTypes();
		// Out-of-range page indexes are ignored, with no notification. Otherwise the listener is
		// told before mCurrentType changes, so during the callback mCurrentType still holds the
		// previous type.
		if(page_index >=0 && page_index < blood_sugar_types.size()) {
			String blood_sugar_type = blood_sugar_types.get(page_index);
			notifyListener(blood_sugar_type);
			mCurrentType = blood_sugar_type;
		}
	}
	
	public void setBloodSugarType(String selected_blood_sugar_type) {
		
		mCurrentType = selected_blood_sugar_type;
		
		List<String> blood_sugar_types = SSDiabetesHelper.getAllBloodSugarTypes();
		
		// An unknown type leaves the index at 0. For example, passing a type absent from the list
		// scrolls to the first page while mCurrentType keeps the unknown string.
		int selected_index = 0;
		for(int i = 0; i < blood_sugar_types.size(); i++) {
			
			String blood_sugar_type = blood_sugar_types.get(i);
			
			if(blood_sugar_type.equals(selected_blood_sugar_type)) {
				selected_index = i;
				break;
			}
		}
		
		MTDebug.log("SET BLOOD SUGAR TYPE: " + selected_blood_sugar_type + " INDEX: " + selected_index);

		scrollToPage(selected_index, true);
	}

	
	 /**
	  * One page of the picker: it inflates R.layout.merge_insulin_type_view and shows its type in
	  * tv_insulin_type.
	  */
	 private class SSBloodSugarTypeView extends MTRelativeLayout {
			
			private String mBloodSugarType;
			private TextView mTextView;
			
			@Override
			public int getLayoutResourceId() {
				return R.layout.merge_insulin_type_view;
			}
			
			
			public SSBloodSugarTypeView(Context context, String blood_sugar_type) {
				super(context);
				
				init(context, blood_sugar_type);
			}
			
			private void init(Context context, String blood_sugar_type) {
				mBloodSugarType = blood_sugar_type;
				
				mTextView = (TextView) findViewById(R.id.tv_insulin_type);
				
				mTextView.setText(MTTextUtil.capitalizeString(mBloodSugarType));
			}
			
			
		}
	
	
	
}
