/*
 * A horizontally paged picker with one page for each meal type from MTMealUtil, kept in the same
 * order as that array. Scrolling to a page looks up the type at that index, reports it to the
 * optional listener and records it as the current type. setMeaType goes the other way: it finds
 * the index of a type string and scrolls to that page.
 */
package org.renbenex.sugarsense.view.carbs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTMealUtil;
import org.renbenex.medtracker.util.MTTextUtil;
import org.renbenex.medtracker.view.MTPaginatedHorizontalScrollView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;

public class SSCarbsMealTypePickerView extends MTPaginatedHorizontalScrollView implements MTPaginatedHorizontalScrollView.MTPaginatedHorizontalScrollViewListener {
    private SSCarbsMealTypePickerListener mListener;

    /**
     * Holds the first meal type after init, then the latest scrolled-to or set type.
     */
    private String mCurrentType = null;

    public void setListener(SSCarbsMealTypePickerListener listener) {
        mListener = listener;
    }

    protected void notifyListener(String meal_type_selected) {
        // The listener is optional, so page changes before setListener is called are not reported.
        if (mListener != null) mListener.didSelectMealType(meal_type_selected);
    }

	public interface SSCarbsMealTypePickerListener {
		void didSelectMealType(String meal_type_selected);
	}

    public SSCarbsMealTypePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor no pages are built, so no meal data is needed there.
        if (!this.isInEditMode()) {
            String[] meal_types = MTMealUtil.getMealTypeInString();
            // Pages are added in array order, so page index equals array index, which
            // didScrollToPage and setMeaType both rely on.
            for (int i = 0; i < meal_types.length; i = i + 1) {
                SSCarbsMealTypeView mealTypeView = new SSCarbsMealTypeView(getContext(), meal_types[i]);
                this.addView(mealTypeView);

                if (mCurrentType == null) {
                    mCurrentType = meal_types[i];
                }
            }
            // Registers this view as the parent's page-scroll listener, which is a different
            // listener from the one set by setListener above.
            super.setListener(this);
		}
	}
	
	/**
	 * One page that shows a single meal type, capitalised, using the merge layout named below.
	 */
	private class SSCarbsMealTypeView extends MTRelativeLayout {

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_carbs_meal_type_view;
		}

        private TextView mTextView;
        private String mMealType;
		
		public SSCarbsMealTypeView(Context context, String meal_type) {
			super(context);
			init(context, meal_type);
		}
		
		private void init(Context context, String meal_type) {
            mMealType = meal_type;
			mTextView = (TextView) this.findViewById(R.id.tv_meal_type);
            mTextView.setText(MTTextUtil.capitalizeString(mMealType));
		}

	}

    @Override
    public void didScrollToPage(int page_index) {
        String[] meal_types = MTMealUtil.getMealTypeInString();
        // Out-of-range page indexes are ignored. The listener is notified before mCurrentType is
        // updated.
        if (page_index >= 0 && page_index < meal_types.length) {
            String meal_type = meal_types[page_index];
            notifyListener(meal_type);

            mCurrentType = meal_type;
        }
    }

    public void setMeaType(String selected_meal_type) {
        this.mCurrentType = selected_meal_type;
        String meal_type = "";
        String[] meal_types = MTMealUtil.getMealTypeInString();
        int selected_index = 0;
        // Linear search for an exact string match. If the second entry equals the argument, the
        // index is 1, and with no match the index stays 0 while mCurrentType still keeps the
        // unmatched string.
        for (int i = 0; i < meal_types.length; i = i + 1) {
            meal_type = meal_types[i];
            if (meal_type.equals(selected_meal_type)) {
                selected_index = i;
                break;
            }
        }

        MTDebug.log("SET CARBS TYPE: " + selected_meal_type + " INDEX: " + selected_index);
        // Scrolls to the page with animation.
        this.scrollToPage(selected_index, true);
    }
}
