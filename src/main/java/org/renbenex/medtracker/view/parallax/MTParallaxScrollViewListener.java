package org.renbenex.medtracker.view.parallax;

/**
 * Told about every vertical scroll of an MTParallaxScrollView.
 */
public interface MTParallaxScrollViewListener {

	/**
	 * @param offset the scroll offset from the top, in pixels
	 */
	void onParallaxScroll(int offset);
}
