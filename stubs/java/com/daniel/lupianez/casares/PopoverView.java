/*
 * Stand-in for the PopoverView library (com.daniel.lupianez.casares), which no registry serves.
 * Only the members MTPopOverView calls: it shows the given content view as a popover in a root
 * view group, placed beside the frame it points at, and removes it again on dismiss or on a tap
 * outside the content.
 */
package com.daniel.lupianez.casares;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PopoverView extends FrameLayout {
	private final View contentView;

	public PopoverView(Context context, View contentView) {
		super(context);
		this.contentView = contentView;
		setBackgroundColor(Color.argb(64, 0, 0, 0));
		setClickable(true);
	}

	/** The frame of the view in window coordinates. */
	public static Rect getFrameForView(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	public void showPopoverFromRectInViewGroup(ViewGroup group, Rect rect, int arrowDirections, boolean animated) {
		if (contentView.getParent() instanceof ViewGroup) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.leftMargin = Math.max(0, rect.left);
		params.topMargin = Math.max(0, rect.bottom);
		addView(contentView, params);
		group.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void dissmissPopover(boolean animated) {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			dissmissPopover(true);
		}
		return true;
	}
}
