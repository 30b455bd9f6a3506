package org.renbenex.medtracker.model.view;

import android.graphics.Paint;
import android.graphics.RectF;

/**
 * An arc of the oval inside a bounding box, with the paint to draw it.
 */
public class MTCircleArc {

	private final Paint mPaint;
	private final RectF mArcShape;
	private final float mStartAngle;
	private final float mSweepAngle;

	public MTCircleArc(Paint paint, float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
		mPaint = paint;
		mArcShape = new RectF(left, top, right, bottom);
		mStartAngle = startAngle;
		mSweepAngle = sweepAngle;
	}

	public Paint getPaint() {
		return mPaint;
	}

	public RectF getArcShape() {
		return mArcShape;
	}

	public float getStartAngle() {
		return mStartAngle;
	}

	public float getSweepAngle() {
		return mSweepAngle;
	}
}
