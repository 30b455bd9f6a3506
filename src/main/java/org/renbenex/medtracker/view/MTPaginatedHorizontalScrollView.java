/*
 * Horizontal pager: views added with addView go into an inner horizontal LinearLayout, and
 * onLayout stretches each one to the view's own width, so one child is one page. When the finger
 * lifts, the touch listener picks a page from the scroll offset and the last drag movement, then
 * snaps to it with scrollToPage. If the content is not yet wide enough to reach the target,
 * scrollToPage saves the page in mNeedsScroll, and onLayout finishes the scroll later.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

@Instrumented
public class MTPaginatedHorizontalScrollView extends HorizontalScrollView {
    private LinearLayout mContentLayout;
	/**
	 * Scroll offset at the last move event, so the difference at release measures the final drag
	 * step.
	 */
	int oldX;
	int oldActiveItem;
	/**
	 * Page width, taken from the measured width in onLayout; it is 0 until the first layout.
	 */
	int mWidth = 0;

	private MTPaginatedHorizontalScrollViewListener mListener;

	/**
	 * Page waiting for enough laid-out content to scroll to; -1 means none.
	 */
	private int mNeedsScroll = -1;

	public interface MTPaginatedHorizontalScrollViewListener {
		void didScrollToPage(int pageIndex);
	}

	public void setListener(MTPaginatedHorizontalScrollViewListener listener) {
		mListener = listener;
	}

	private void notifyListener(int page_index) {
		if (mListener != null) {
			mListener.didScrollToPage(page_index);
		}
	}

	public MTPaginatedHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	public MTPaginatedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContentLayout = new LinearLayout(context);
		mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
		// super.addView is needed because this class's addView sends children into the content
		// layout.
		super.addView(mContentLayout);
		View.OnTouchListener touchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction()==MotionEvent.ACTION_MOVE) {
					oldX = getScrollX();
				}

				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					int scrollX = getScrollX();
					double diff = scrollX - oldX;
					int itemWidth = mWidth;
					double scroll_multiplier = 5.0;
					// A drag step counts five times toward the choice. Example: width 1000,
					// scrollX 1300, last step 40 gives (1300 + 200 + 500) / 1000 = page 2.
					int activeItem = (int)((scrollX + scroll_multiplier  * diff + ((itemWidth/2))) / itemWidth);  
					// A jump of more than one page from the last snapped page ignores the drag
					// step: (1300 + 666.7) / 1000 gives page 1.
					if (Math.abs(activeItem-oldActiveItem) > 1) {
						activeItem = (int)((scrollX +  ((itemWidth/1.5))) / itemWidth);
					}
					activeItem = Math.max(0, Math.min(activeItem, mContentLayout.getChildCount() - 1));
					scrollToPage(activeItem, true);
					oldActiveItem = activeItem;
					// Returning true on release consumes the event, so the built-in fling does not
					// fight the snap; other events return false and scroll as usual.
					return true;
				}
				return false;
			}
		};
		ViewInstrumentation.setOnTouchListener(this, touchListener);
	}

	public void scrollToPage(int page_index, boolean animated) {
		int itemWidth = getMeasuredWidth();
		// Example: page 2 with width 1000 gives x 2000, which scrolls at once if the content is at
		// least 2000 wide.
		int x = page_index * itemWidth;
		View layout = getChildAt(0);
		int width = layout.getMeasuredWidth();
		int total_width = width;

		if (x <= total_width) {
			if (animated) {
				smoothScrollTo(x, 0);
			} else {
				scrollTo(x, 0);
			}
		} else {
			mNeedsScroll = page_index;
			this.requestLayout();
		}
		// The listener is told the page even when the scroll is deferred.
		notifyListener(page_index);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mWidth = getMeasuredWidth();

		ViewGroup layout = (ViewGroup)getChildAt(0);

		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			// Every page is forced to the view's width, so page index times width lands exactly on
			// a page edge.
			if (childWidth != mWidth) {
				ViewGroup.LayoutParams l2 = child.getLayoutParams();
				l2.width = mWidth;
				child.setLayoutParams(l2);
				child.requestLayout();
			}
		}
		// The pending scroll runs once the content is wide enough, then is cleared so later
		// layouts do not repeat it.
		if (mNeedsScroll >= 0 && mNeedsScroll * mWidth <= layout.getMeasuredWidth()) {
			scrollToPage(mNeedsScroll, true);
			mNeedsScroll = -1;
		}
	}

    @Override
    public void addView(View child) {
        mContentLayout.addView(child);
    }
    
    public void removeScrollViewChildAt(int index) {
        mContentLayout.removeViewAt(index);
    }
    
    public View getScrollViewChildAt(int index) {
        return mContentLayout.getChildAt(index);
    }
    
    public int getScrollViewChildCount() {
        // Returns 0 while the content layout is not yet created.
        return mContentLayout == null ? 0 :  mContentLayout.getChildCount();
    }
    
    public void removeAllScrollViewChildren(){
        mContentLayout.removeAllViews();
    }
    
    @Override
    public void removeAllViews(){
        mContentLayout.removeAllViews();
    }
}
