/*
 * Draws one pie-slice sector of a blood-glucose range meter, sized and colored for a reading.
 * updateSector maps a glucose value through SSViewUtil to a color resource, start and sweep
 * angles, and a GlucoseType, then invalidates. onDraw rebuilds the paint and arc from those fields
 * on every pass before drawing. NORMAL draws a flat fill at the stored start angle, while HIGH and
 * LOW rotate the canvas to a fixed start, fill with a sweep gradient and add a thin divider.
 */
package org.renbenex.sugarsense.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import org.renbenex.medtracker.model.view.MTCircleArc;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.util.SSViewUtil;

public class SSBGRangeMeterSectorView extends View {

	Paint sectorPaint;
	private MTCircleArc sector;

	/**
	 * initView sets both sides of the arc bounds from the measured width, so the sector fits a
	 * square as wide as the view.
	 */
	private float rectX;
	private float rectY;
	private float centerX;
	private float centerY;
	
	public enum GlucoseType {
		LOW, NORMAL, HIGH
	}

	/**
	 * Selects the branch in both setupSector and onDraw; it stays NORMAL until the first
	 * updateSector call.
	 */
	GlucoseType mType = GlucoseType.NORMAL;

	/**
	 * A color resource id, passed to MTValues.getColor just like the R.color ids. The initial -1
	 * and zero angles hold only until updateSector runs.
	 */
	private int mSectorColor = -1;
	private int mSectorStartAngle = 0;
	private int mSectorSweepAngle = 0;

	public SSBGRangeMeterSectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SSBGRangeMeterSectorView(Context context) {
		super(context);
	}

	/**
	 * onDraw calls this on every pass, so the bounds and paint always use the current measured
	 * size and the latest updateSector values.
	 */
	public void initView() {
		rectX = getMeasuredWidth();
		rectY = getMeasuredWidth();

		centerX = rectX/2;
		centerY = rectY/2;

		setupSector();
	}

	public void updateSector(float bgValue) {
		mSectorColor = SSViewUtil.getColorForBgRange(bgValue);
		mSectorStartAngle = SSViewUtil.getStartAngle(bgValue);
		mSectorSweepAngle = SSViewUtil.getSweepAngle(bgValue);
		mType = SSViewUtil.getBGType(bgValue);
		// Only a redraw is scheduled here; the new values take effect because onDraw rebuilds the
		// sector through initView.
		invalidate();
	}

	private void setupSector() {
		switch (mType) {
		case NORMAL:
			sectorPaint = new Paint();
			sectorPaint.setColor(MTValues.getColor(mSectorColor));
			sectorPaint.setStrokeWidth(1);
			sectorPaint.setStyle(Paint.Style.FILL);

			// The arc bounds run from (0,0) to (width,width), and onDraw draws this branch at the
			// stored start angle.
			sector = new MTCircleArc(sectorPaint, 0.0f, 0.0f, rectX, rectY,
					mSectorStartAngle, mSectorSweepAngle);
			break;

		case HIGH:
			sectorPaint = new Paint();
			sectorPaint.setStyle(Paint.Style.FILL);
			sectorPaint.setAntiAlias(true);

			// The gradient is centered on the view and starts with the range color; the LOW branch
			// below puts the range color second instead.
			int[] startColor = { MTValues.getColor(mSectorColor),
					MTValues.getColor(R.color.transparent),
					MTValues.getColor(R.color.grey_translucent) };

			Shader sectorShader = new SweepGradient(centerX,
					centerY, startColor, new float[] { 0f, .22222222f, .0f });
			sectorPaint.setShader(sectorShader);

			sector = new MTCircleArc(sectorPaint, 0.0f, 0.0f, rectX, rectY,
					mSectorStartAngle, mSectorSweepAngle);

			break;

		// Every type other than NORMAL and HIGH, which means LOW, is handled here.
		default:
			sectorPaint = new Paint();
			sectorPaint.setStyle(Paint.Style.FILL);
			sectorPaint.setAntiAlias(true);

			int[] red_colors = { MTValues.getColor(R.color.transparent),
					MTValues.getColor(mSectorColor),
					MTValues.getColor(R.color.grey_translucent) };

			Shader red_sectorShader = new SweepGradient(centerX,
					centerY, red_colors, new float[] { 0f, .22222222f, .0f });
			sectorPaint.setShader(red_sectorShader);

			sector = new MTCircleArc(sectorPaint, 0.0f, 0.0f, rectX, rectY,
					mSectorStartAngle, mSectorSweepAngle);

			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The spec sizes are used whatever the mode, so under AT_MOST the view takes the full
		// offered size instead of wrapping content.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		this.initView();

		Paint dividerPaint = new Paint();
		dividerPaint.setColor(MTValues.getColor(R.color.dark_grey_translucent));
		// sectorPaint has just been rebuilt by initView, so these settings apply to the paint used
		// below.
		sectorPaint.setStrokeWidth(1);
		sectorPaint.setStyle(Paint.Style.FILL);

		switch (mType) {
		case NORMAL:
			canvas.drawArc(sector.getArcShape(), mSectorStartAngle,
					mSectorSweepAngle, true, sector.getPaint());
			break;

		case HIGH:
			canvas.save();
			// Rotating by -30 about the center puts arc angle 0 at -30 in view coordinates, so the
			// stored start angle is not used here. The divider at 239 ends up at 209.
			canvas.rotate(-30, centerX, centerY);
			canvas.drawArc(sector.getArcShape(), 0.0f, mSectorSweepAngle, true,
					sector.getPaint());
			canvas.drawArc(sector.getArcShape(), 239f, .5f, true, dividerPaint);
			// Restoring undoes the rotation so later drawing on this canvas is not rotated.
			canvas.restore();
			break;

		default:
			canvas.save();
			// Rotating by 130 starts the slice at 130 degrees clockwise from three o'clock. The
			// divider at -161 lands at -31.
			canvas.rotate(130, centerX, centerY);
			canvas.drawArc(sector.getArcShape(), 0.0f, mSectorSweepAngle, true,
					sector.getPaint());
			canvas.drawArc(sector.getArcShape(), -161f, .5f, true, dividerPaint);
			canvas.restore();
			break;
		}
	}
}
