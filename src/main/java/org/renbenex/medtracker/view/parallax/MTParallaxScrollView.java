package org.renbenex.medtracker.view.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view that reports its vertical offset to a listener, so a view behind it can follow the
 * scroll (home blurs its background by the offset).
 */
public class MTParallaxScrollView extends ScrollView {

	public MTParallaxScrollViewListener listener;

	public MTParallaxScrollView(Context context) {
		super(context);
	}

	public MTParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MTParallaxScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Scrolls back to the top with an animation.
	 */
	public void smoothScrollToTop() {
		smoothScrollTo(0, 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null && t != oldt) {
			listener.onParallaxScroll(t);
		}
	}
}
