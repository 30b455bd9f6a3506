/*
 * A horizontal paged picker with one page per configured insulin type, in the order of the type
 * table. The paging base class reports page changes back to this view. This view maps the page
 * index to a type, notifies its own listener and remembers that type. setInsulinType goes the
 * other way: it finds the page for a type and scrolls to it.
 */
package org.renbenex.sugarsense.view.insulin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTTextUtil;
import org.renbenex.medtracker.view.MTPaginatedHorizontalScrollView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;

public class SSInsulinTypePickerView extends MTPaginatedHorizontalScrollView implements MTPaginatedHorizontalScrollView.MTPaginatedHorizontalScrollViewListener {

	private SSInsulinTypePickerListener mListener;
	/**
	 * Starts null and is set to the first table entry during setup. getInsulinType returns that
	 * entry until a page change or setInsulinType replaces it, and returns null in the layout
	 * editor.
	 */
	private String mCurrentType = null;

	public void setListener(SSInsulinTypePickerListener listener) {
		this.mListener = listener;
	}

	protected void notifyListener(String insulin_type_selected) {
		if (mListener != null) {
			mListener.didSelectInsulinType(insulin_type_selected);
		}
	}

	public SSInsulinTypePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		// In the layout editor no pages are added and no listener is registered.
		if (!isInEditMode()) {

			String[] insulin_types = MTC.dataDef.insulin_values.INSULIN_TYPES;
			for (String insulin_type : insulin_types) {
				SSInsulinTypeView insulin_view = new SSInsulinTypeView(getContext(), insulin_type);

				addView(insulin_view);

				if (mCurrentType == null) {
					mCurrentType = insulin_type;	
				}
			}

			super.setListener(this);

		}
	}

	@Override
	public void didScrollToPage(int page_index) {
		String[] insulin_types = MTC.dataDef.insulin_values.INSULIN_TYPES;
		// Indexes outside the table are ignored. Page i matches table entry i because the pages
		// were added in table order.
		if (page_index >= 0 && page_index < insulin_types.length) {
			String insulin_type = insulin_types[page_index];
			notifyListener(insulin_type);
			mCurrentType = insulin_type;
		}


	}

	public void setInsulinType(String selected_insulin_type) {
		
		mCurrentType = selected_insulin_type;
		String[] insulin_types = MTC.dataDef.insulin_values.INSULIN_TYPES;
		// Stays 0 when the type is not in the table, so an unknown type scrolls to the first page
		// while mCurrentType keeps the given string.
		int selected_index = 0;
		for (int i = 0; i < insulin_types.length; i++) {
			String insulin_type = insulin_types[i];

			if (insulin_type.equals(selected_insulin_type)) {
				selected_index = i;
				break;
			}
		}
		MTDebug.log("SET INSULIN TYPE: " + selected_insulin_type + " INDEX: " + selected_index);
		
		scrollToPage(selected_index, true);
	}

	public String getInsulinType() {
		return mCurrentType;
	}


	public interface SSInsulinTypePickerListener {
		public void didSelectInsulinType(String insulin_type_selected);
	}

	private class SSInsulinTypeView extends MTRelativeLayout {

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_insulin_type_view;
		}

		private String mInsulinType;
		private TextView mTextView;

		public SSInsulinTypeView(Context context, String insulin_type) {
			super(context);
			init(context, insulin_type);
		}

		private void init(Context context, String insulin_type) {
			mInsulinType = insulin_type;

			mTextView = (TextView) findViewById(R.id.tv_insulin_type);
			// The page shows the type with its first letter capitalized, but mInsulinType keeps
			// the raw table value.
			mTextView.setText(MTTextUtil.capitalizeString(mInsulinType));
		}
	}

}
