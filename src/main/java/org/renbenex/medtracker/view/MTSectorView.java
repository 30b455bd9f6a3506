package org.renbenex.medtracker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.renbenex.medtracker.model.view.MTCircleArc;
import org.renbenex.medtracker.util.MTValues;

/**
 * Progress ring: an arc along the edge of the view, in a colour resource, from a start angle over
 * a sweep (both in degrees, 0 at three o'clock, clockwise).
 */
public class MTSectorView extends View {

    private static final float RING_WIDTH_DP = 6f;

    private MTCircleArc mSector;
    private int mColorRes;
    private int mStartAngle;
    private int mSweepAngle;

    public MTSectorView(Context context) {
        super(context);
    }

    public MTSectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateSector(int colorRes, int startAngle, int sweepAngle) {
        mColorRes = colorRes;
        mStartAngle = startAngle;
        mSweepAngle = Math.max(0, Math.min(360, sweepAngle));
        mSector = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mSector = null;
    }

    private MTCircleArc getSector() {
        if (mSector == null && mColorRes != 0) {
            float stroke = RING_WIDTH_DP * getResources().getDisplayMetrics().density;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setColor(MTValues.getColor(mColorRes));
            // The ring is drawn inside the view's square, half a stroke in from the edge.
            float size = Math.min(getWidth(), getHeight());
            float left = (getWidth() - size) / 2 + stroke / 2;
            float top = (getHeight() - size) / 2 + stroke / 2;
            mSector = new MTCircleArc(paint, left, top, left + size - stroke, top + size - stroke, mStartAngle, mSweepAngle);
        }
        return mSector;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MTCircleArc sector = getSector();
        if (sector == null || sector.getSweepAngle() == 0) {
            return;
        }
        canvas.drawArc(sector.getArcShape(), sector.getStartAngle(), sector.getSweepAngle(), false, sector.getPaint());
    }
}
