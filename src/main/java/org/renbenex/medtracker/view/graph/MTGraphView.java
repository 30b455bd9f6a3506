/*
 * Custom View that draws an MTGraphAdapter's series over a time window starting at mStartTime and
 * spanning the adapter's number of days. setAdapter registers the view, so the adapter's
 * notifyDataSetChanged redraws it, and onDraw recomputes the axis ranges from the visible points
 * on every frame. A drag moves mStartTime directly. On release, animateTo eases it to the nearest
 * local midnight over 300ms, and only then does the listener get the visible day range followed by
 * a stop call. smoothScrollToDate takes the same animated path.
 */
package org.renbenex.medtracker.view.graph;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Draws the adapter's series on a Canvas over a window of getNumberOfDatesInRange() days, with a
 * value axis on the left (and on the right for a secondary series) and day labels below. Dragging
 * sideways scrolls through time; on release the window settles on whole days and the listener is
 * told the new range.
 */
public class MTGraphView extends View {

    /**
     * Both callbacks fire only when an animated scroll ends: the range first, then the stop.
     */
    public interface MTGraphListener {
        void graphDidScrollToDateRange(Date begDate, Date endDate);

        void graphDidStopScrolling();
    }

    /**
     * Fixed 24-hour day used for all time-to-pixel maths; positions at rest are realigned with
     * midnight().
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /**
     * Four intervals, so each axis gets five grid values from its bottom to its top.
     */
    private static final int GRID_LINES = 4;

    private MTGraphAdapter mAdapter;
    private MTGraphListener mListener;

    /** Left edge of the visible window, in epoch milliseconds (local midnight when at rest). */
    private long mStartTime;
    /**
     * Each move event applies only the distance travelled since the previous event.
     */
    private float mLastTouchX;
    /**
     * Set only by a down event in this view, so an up or cancel snaps the window only after a drag
     * began here.
     */
    private boolean mDragging;
    /**
     * Non-null while a settle or smooth scroll is running.
     */
    private ValueAnimator mScrollAnimator;

    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSeriesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MTGraphView(Context context) {
        super(context);
        init();
    }

    public MTGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void init() {
        mAxisPaint.setColor(Color.GRAY);
        mAxisPaint.setStrokeWidth(dp(1));
        // Translucent grid and band colours, so the grid shows through the band and neither hides
        // the series.
        mGridPaint.setColor(Color.argb(60, 128, 128, 128));
        mGridPaint.setStrokeWidth(dp(1));
        mLabelPaint.setColor(Color.DKGRAY);
        mLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        mBandPaint.setColor(Color.argb(40, 0, 160, 0));
        // Until an adapter or start date is given, the window starts at today's local midnight.
        mStartTime = midnight(System.currentTimeMillis());
    }

    public void setGraphListener(MTGraphListener listener) {
        mListener = listener;
    }

    /**
     * Shows the adapter's data from startDate on. A null adapter leaves the graph blank.
     */
    public void setAdapter(MTGraphAdapter adapter, Date startDate) {
        // The old adapter is released first, so its later notifyDataSetChanged calls no longer
        // redraw this view.
        if (mAdapter != null) {
            mAdapter.unregisterGraphView(this);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerGraphView(this);
        }
        // A null start date keeps the current position; otherwise any running scroll stops without
        // reporting and the window jumps to that day's midnight.
        if (startDate != null) {
            cancelScrollAnimation();
            mStartTime = midnight(startDate.getTime());
        }
        invalidate();
    }

    /**
     * Scrolls the window so that it starts on the given day, then reports the stop.
     */
    public void smoothScrollToDate(Date date) {
        cancelScrollAnimation();
        // Truncated to local midnight, so any time on that day gives the same start.
        animateTo(midnight(date.getTime()));
    }

    void onAdapterChanged(MTGraphAdapter adapter) {
        // Notifications from an adapter that has since been replaced are ignored.
        if (adapter == mAdapter) {
            invalidate();
        }
    }

    private int days() {
        // Same seven-day default as the adapter when none is set.
        return mAdapter == null ? 7 : mAdapter.getNumberOfDatesInRange();
    }

    private long windowLength() {
        return days() * DAY_MS;
    }

    private static long midnight(long time) {
        // Uses the default time zone, so the result is the local midnight of the day that contains
        // time.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private void cancelScrollAnimation() {
        if (mScrollAnimator != null) {
            // Listeners are removed before cancel because a cancelled ValueAnimator still calls
            // onAnimationEnd, which would snap to the old target and report a range.
            mScrollAnimator.removeAllListeners();
            mScrollAnimator.cancel();
            mScrollAnimator = null;
        }
    }

    private void animateTo(long target) {
        mScrollAnimator = ValueAnimator.ofFloat(0f, 1f);
        final long from = mStartTime;
        final long to = target;
        mScrollAnimator.setDuration(300);
        mScrollAnimator.setInterpolator(new DecelerateInterpolator());
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // Time moves linearly between from and to, and the deceleration comes from the
                // interpolator; e.g. f = 0.5 with from 0 and to 86,400,000 puts the start 12 hours
                // on.
                mStartTime = from + Math.round((to - from) * (double) f);
                invalidate();
            }
        });
        mScrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The exact target is set so rounding in the last update cannot leave the window
                // off midnight.
                mStartTime = to;
                mScrollAnimator = null;
                invalidate();
                notifyRange();
                if (mListener != null) {
                    mListener.graphDidStopScrolling();
                }
            }
        });
        mScrollAnimator.start();
    }

    /**
     * Reports the first and last visible day (both at local midnight).
     */
    private void notifyRange() {
        if (mListener != null) {
            // Adding half a day rounds to the nearest midnight; e.g. a start at 14:00 on day D
            // becomes midnight of D+1, and with 7 days the end is D+7.
            long start = midnight(mStartTime + DAY_MS / 2);
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(start);
            // Calendar addition keeps the end at local midnight even across a clock change.
            end.add(Calendar.DAY_OF_MONTH, days() - 1);
            mListener.graphDidScrollToDateRange(new Date(start), end.getTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelScrollAnimation();
                mLastTouchX = event.getX();
                mDragging = true;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture, so sideways drags
                    // reach the graph.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging && plotWidth() > 0) {
                    // The shift is the drag distance as a share of the plot width, times the
                    // window length; e.g. 100px on a 700px plot over 7 days moves the start back
                    // one day.
                    float dx = event.getX() - mLastTouchX;
                    mLastTouchX = event.getX();
                    // Dragging to the right shows earlier days.
                    mStartTime -= Math.round(dx / plotWidth() * windowLength());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Settles on the nearest midnight, the same rounding notifyRange uses, so the
                    // reported first day is the one at the left edge.
                    animateTo(midnight(mStartTime + DAY_MS / 2));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 40dp on each side holds the two value axes' labels, 12dp sits on top, and 24dp below holds
     * the day labels.
     */
    private float leftPadding() {
        return getPaddingLeft() + dp(40);
    }

    private float rightPadding() {
        return getPaddingRight() + dp(40);
    }

    private float topPadding() {
        return getPaddingTop() + dp(12);
    }

    private float bottomPadding() {
        return getPaddingBottom() + dp(24);
    }

    private float plotWidth() {
        return getWidth() - leftPadding() - rightPadding();
    }

    private float plotHeight() {
        return getHeight() - topPadding() - bottomPadding();
    }

    private float timeToX(long time) {
        // Linear map from time to x; e.g. with a 7-day window and a 700px plot, a point 3.5 days
        // after mStartTime lands 350px right of the left padding.
        return leftPadding() + (time - mStartTime) / (float) windowLength() * plotWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A view too small for the plot draws nothing, which also avoids scaling by a zero or
        // negative plot size.
        if (plotWidth() <= 0 || plotHeight() <= 0) {
            return;
        }
        float left = leftPadding();
        float right = left + plotWidth();
        float top = topPadding();
        float bottom = top + plotHeight();

        // Day lines, labels and the bottom axis are drawn even without an adapter, so an empty
        // graph still shows its days.
        drawDayLabels(canvas, top, bottom);
        canvas.drawLine(left, bottom, right, bottom, mAxisPaint);

        if (mAdapter == null) {
            return;
        }
        List<MTGraphAdapter.MTGraphSeries> seriesList = mAdapter.getSeries();
        // Ranges come only from points near the window, so the axes rescale while scrolling.
        float[] primary = range(seriesList, false);
        float[] secondary = range(seriesList, true);
        float[] band = mAdapter.getPrimaryBand();
        // The band is read as {low, high} and widens the primary range so it always fits; without
        // primary points no band is drawn.
        if (band != null && primary != null) {
            primary[0] = Math.min(primary[0], band[0]);
            primary[1] = Math.max(primary[1], band[1]);
        }

        if (primary != null) {
            for (int i = 0; i <= GRID_LINES; i++) {
                // e.g. range [70, 190] gives lines at 70, 100, 130, 160 and 190.
                float value = primary[0] + (primary[1] - primary[0]) * i / GRID_LINES;
                float y = valueToY(value, primary, top, bottom);
                canvas.drawLine(left, y, right, y, mGridPaint);
                mLabelPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(mAdapter.getAxisLabel(value), left - dp(4), y + dp(4), mLabelPaint);
            }
            if (band != null) {
                canvas.drawRect(left, valueToY(band[1], primary, top, bottom), right, valueToY(band[0], primary, top, bottom), mBandPaint);
            }
        }
        if (secondary != null) {
            for (int i = 0; i <= GRID_LINES; i++) {
                float value = secondary[0] + (secondary[1] - secondary[0]) * i / GRID_LINES;
                float y = valueToY(value, secondary, top, bottom);
                mLabelPaint.setTextAlign(Paint.Align.LEFT);
                // Secondary labels are plain rounded numbers rather than getAxisLabel, and they
                // sit right of the plot without grid lines of their own.
                canvas.drawText(String.valueOf(Math.round(value)), right + dp(4), y + dp(4), mLabelPaint);
            }
        }

        canvas.save();
        // Clips to the plot's width, so dots from the extra day on each side and line segments
        // toward far points do not spill over the axis labels.
        canvas.clipRect(left, 0, right, getHeight());
        // Bars first, so lines and dots stay visible on top of them.
        for (MTGraphAdapter.MTGraphSeries series : seriesList) {
            if (series.type == MTGraphAdapter.SeriesType.BAR) {
                drawSeries(canvas, series, series.secondaryAxis ? secondary : primary, top, bottom);
            }
        }
        for (MTGraphAdapter.MTGraphSeries series : seriesList) {
            if (series.type != MTGraphAdapter.SeriesType.BAR) {
                drawSeries(canvas, series, series.secondaryAxis ? secondary : primary, top, bottom);
            }
        }
        canvas.restore();
    }

    private void drawDayLabels(Canvas canvas, float top, float bottom) {
        int days = days();
        // Up to two weeks every day is labelled, beyond that every seventh day.
        int every = days <= 14 ? 1 : 7;
        // Short weekday and day of month for a week or less, numeric month/day for longer windows.
        SimpleDateFormat format = new SimpleDateFormat(days <= 7 ? "EEE d" : "M/d", Locale.getDefault());
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        // Starts at the midnight at or before the left edge; days + 1 steps cover the partial days
        // at both ends of a window caught mid-drag.
        long first = midnight(mStartTime);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(first);
        for (int i = 0; i <= days; i++) {
            long day = cal.getTimeInMillis();
            float x = timeToX(day);
            // One pixel of slack keeps the line at the left edge when rounding puts it just
            // outside.
            if (x >= leftPadding() - 1 && x <= leftPadding() + plotWidth()) {
                canvas.drawLine(x, top, x, bottom, mGridPaint);
            }
            float center = timeToX(day + DAY_MS / 2);
            // Days are counted from the local midnight of the epoch's day, so labels shown only
            // every seventh day stay on the same dates while the window scrolls.
            int dayIndex = (int) Math.round((day - midnight(0)) / (double) DAY_MS);
            if (center >= leftPadding() && center <= leftPadding() + plotWidth() && dayIndex % every == 0) {
                canvas.drawText(format.format(new Date(day)), center, bottom + dp(16), mLabelPaint);
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Min and max of the visible points of the primary or secondary series, widened a little so
     * no point sits on the edge; null when there is nothing to draw.
     */
    private float[] range(List<MTGraphAdapter.MTGraphSeries> seriesList, boolean secondaryAxis) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        // One day of slack on each side takes in points on the partial days at the edges while
        // dragging.
        long from = mStartTime - DAY_MS;
        long to = mStartTime + windowLength() + DAY_MS;
        for (MTGraphAdapter.MTGraphSeries series : seriesList) {
            if (series.secondaryAxis != secondaryAxis || series.points == null) {
                continue;
            }
            for (MTGraphAdapter.MTGraphPoint point : series.points) {
                long t = point.date.getTime();
                if (t >= from && t <= to) {
                    min = Math.min(min, point.value);
                    max = Math.max(max, point.value);
                    if (series.type == MTGraphAdapter.SeriesType.BAR) {
                        // Bars grow from zero, so any bar series pulls the range down to include
                        // zero.
                        min = Math.min(min, 0);
                    }
                }
            }
        }
        if (min == Float.MAX_VALUE) {
            return null;
        }
        // The margin is 10% of the span; e.g. 80 to 180 gives [70, 190]. Equal values use 10% of
        // the value, but at least 1, so all 5s give [4, 6].
        float margin = (max - min) * 0.1f;
        if (margin == 0) {
            margin = Math.max(1f, Math.abs(max) * 0.1f);
        }
        float low = min;
        // A minimum of exactly zero stays the bottom, so bars start on the axis; e.g. bars up to
        // 8000 give [0, 8800].
        if (min != 0) {
            low = min - margin;
        }
        return new float[]{low, max + margin};
    }

    private float valueToY(float value, float[] range, float top, float bottom) {
        // e.g. with range [70, 190], top 12 and bottom 312, the value 130 maps to 312 - 60/120 ×
        // 300 = 162.
        return bottom - (value - range[0]) / (range[1] - range[0]) * (bottom - top);
    }

    private void drawSeries(Canvas canvas, MTGraphAdapter.MTGraphSeries series, float[] range, float top, float bottom) {
        if (range == null || series.points == null || series.points.isEmpty()) {
            return;
        }
        mSeriesPaint.setColor(series.color);
        long from = mStartTime - DAY_MS;
        long to = mStartTime + windowLength() + DAY_MS;
        float radius = dp(4);
        switch (series.type) {
            case BAR: {
                mSeriesPaint.setStyle(Paint.Style.FILL);
                // Each bar is 60% of one day's width and is centred on the middle of its point's
                // day.
                float barWidth = plotWidth() / days() * 0.6f;
                for (MTGraphAdapter.MTGraphPoint point : series.points) {
                    long t = point.date.getTime();
                    if (t < from || t > to) {
                        continue;
                    }
                    float x = timeToX(midnight(t) + DAY_MS / 2);
                    // The bar's base is zero, or the bottom of the range when the whole range lies
                    // above zero.
                    canvas.drawRect(x - barWidth / 2, valueToY(point.value, range, top, bottom), x + barWidth / 2, valueToY(Math.max(range[0], 0), range, top, bottom), mSeriesPaint);
                }
                break;
            }
            case LINE: {
                mSeriesPaint.setStyle(Paint.Style.STROKE);
                mSeriesPaint.setStrokeWidth(dp(2));
                // The path runs through every point, not only those near the window, so the line
                // enters and leaves the plot toward points off screen and the clip trims it.
                Path path = new Path();
                boolean started = false;
                for (MTGraphAdapter.MTGraphPoint point : series.points) {
                    float x = timeToX(point.date.getTime());
                    float y = valueToY(point.value, range, top, bottom);
                    if (!started) {
                        path.moveTo(x, y);
                        started = true;
                    } else {
                        path.lineTo(x, y);
                    }
                }
                canvas.drawPath(path, mSeriesPaint);
                mSeriesPaint.setStyle(Paint.Style.FILL);
                // Dots are drawn over the line only for points near the window.
                for (MTGraphAdapter.MTGraphPoint point : series.points) {
                    long t = point.date.getTime();
                    if (t >= from && t <= to) {
                        canvas.drawCircle(timeToX(t), valueToY(point.value, range, top, bottom), radius, mSeriesPaint);
                    }
                }
                break;
            }
            // Covers POINTS: filled dots with no connecting line.
            default: {
                mSeriesPaint.setStyle(Paint.Style.FILL);
                for (MTGraphAdapter.MTGraphPoint point : series.points) {
                    long t = point.date.getTime();
                    if (t >= from && t <= to) {
                        canvas.drawCircle(timeToX(t), valueToY(point.value, range, top, bottom), radius, mSeriesPaint);
                    }
                }
                break;
            }
        }
    }
}
