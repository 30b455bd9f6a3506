package org.renbenex.medtracker.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * Base view that inflates the layout named by getLayoutResourceId() into itself when it is
 * constructed, before subclass field initializers run.
 */
public abstract class MTLinearLayout extends LinearLayout {

	public MTLinearLayout(Context context) {
		super(context);
		inflateLayout(context);
	}

	public MTLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	public MTLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		int layoutId = getLayoutResourceId();
		if (layoutId > 0) {
			LayoutInflater.from(context).inflate(layoutId, this, true);
		}
	}

	/**
	 * The layout inflated into this view.
	 */
	public abstract int getLayoutResourceId();
}
