package org.renbenex.medtracker.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps an entry screen's content above the soft keyboard: whenever the visible area of the
 * window changes, the content is resized to that area, so the fields and the save button stay
 * reachable while the keyboard is up.
 */
public class FullScreenAdapter {

	private final View mChildOfContent;
	private int mUsableHeightPrevious;

	/**
	 * Call after the activity's content view is set.
	 */
	public static void assistActivity(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		if (content != null && content.getChildCount() > 0) {
			new FullScreenAdapter(content.getChildAt(0));
		}
	}

	private FullScreenAdapter(View childOfContent) {
		mChildOfContent = childOfContent;
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						resizeChildOfContent();
					}
				});
	}

	private void resizeChildOfContent() {
		Rect visible = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(visible);
		int usableHeight = visible.bottom - visible.top;
		if (usableHeight <= 0 || usableHeight == mUsableHeightPrevious) {
			return;
		}
		View root = mChildOfContent.getRootView();
		int fullHeight = root.getHeight();
		ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
		int heightDifference = fullHeight - usableHeight;
		if (heightDifference > fullHeight / 4) {
			// The keyboard is up: the content takes the visible height.
			params.height = usableHeight;
		} else {
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		mChildOfContent.requestLayout();
		mUsableHeightPrevious = usableHeight;
	}
}
