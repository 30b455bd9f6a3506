package org.renbenex.medtracker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

/**
 * Vertical seek bar with two thumbs over a whole-number scale. The top of the bar is the highest
 * value. Positions count from the top, so the "min" thumb is the upper one (it holds the higher
 * value) and the "max" thumb is the lower one. Each thumb shows its value, formatted by
 * getConvertedString.
 */
public class MTVerticalRangeSeekBarView<T extends Number> extends View {

    /**
     * Told when the user moves a thumb: minValue is the upper thumb's value, maxValue the lower
     * one's.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(MTVerticalRangeSeekBarView<?> bar, T minValue, T maxValue);
    }

    private enum Thumb {
        MIN, MAX
    }

    private static final float THUMB_RADIUS_DP = 12f;
    private static final float TRACK_WIDTH_DP = 6f;
    private static final float TEXT_SIZE_SP = 14f;

    private OnRangeSeekBarChangeListener<T> mListener;
    private boolean mNotifyWhileDragging = false;

    private int mTopValue = 100;
    private int mBottomValue = 0;
    private int mLabelInterval = 10;

    private int mSelectedMinValue = 100;
    private int mSelectedMaxValue = 0;

    private Thumb mPressedThumb;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MTVerticalRangeSeekBarView(Context context) {
        super(context);
        init();
    }

    public MTVerticalRangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void init() {
        int accent = isInEditMode() ? Color.BLUE : MTValues.getColor(R.color.app_color);
        mTrackPaint.setColor(Color.LTGRAY);
        mTrackPaint.setStrokeWidth(dp(TRACK_WIDTH_DP));
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mRangePaint.setColor(accent);
        mRangePaint.setStrokeWidth(dp(TRACK_WIDTH_DP));
        mThumbPaint.setColor(accent);
        mTickPaint.setColor(Color.GRAY);
        mTickPaint.setStrokeWidth(dp(1));
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, getResources().getDisplayMetrics()));
    }

    /**
     * Sets the scale: topValue at the top, bottomValue at the bottom, with a tick every
     * labelInterval. The thumbs are kept inside the new scale.
     */
    public void setData(int topValue, int bottomValue, int labelInterval) {
        mTopValue = Math.max(topValue, bottomValue);
        mBottomValue = Math.min(topValue, bottomValue);
        mLabelInterval = labelInterval > 0 ? labelInterval : 1;
        mSelectedMinValue = clamp(mSelectedMinValue);
        mSelectedMaxValue = clamp(mSelectedMaxValue);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        mNotifyWhileDragging = notifyWhileDragging;
    }

    /**
     * Moves the upper thumb, never below the lower one.
     */
    public void setSelectedMinValue(int value) {
        mSelectedMinValue = Math.max(clamp(value), mSelectedMaxValue);
        invalidate();
    }

    /**
     * Moves the lower thumb, never above the upper one.
     */
    public void setSelectedMaxValue(int value) {
        mSelectedMaxValue = Math.min(clamp(value), mSelectedMinValue);
        invalidate();
    }

    /**
     * Text shown for a value; subclasses convert it to the user's units.
     */
    public String getConvertedString(int value) {
        return String.valueOf(value);
    }

    private int clamp(int value) {
        return Math.max(mBottomValue, Math.min(mTopValue, value));
    }

    private float padding() {
        return dp(THUMB_RADIUS_DP) + getPaddingTop();
    }

    private float trackX() {
        return getPaddingLeft() + dp(THUMB_RADIUS_DP) * 2;
    }

    private float valueToY(int value) {
        float top = padding();
        float bottom = getHeight() - dp(THUMB_RADIUS_DP) - getPaddingBottom();
        if (mTopValue == mBottomValue) {
            return top;
        }
        return top + (bottom - top) * (mTopValue - value) / (float) (mTopValue - mBottomValue);
    }

    private int yToValue(float y) {
        float top = padding();
        float bottom = getHeight() - dp(THUMB_RADIUS_DP) - getPaddingBottom();
        if (bottom <= top) {
            return mTopValue;
        }
        float fraction = (y - top) / (bottom - top);
        return clamp(Math.round(mTopValue - fraction * (mTopValue - mBottomValue)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(dp(160));
        int height = Math.round(dp(300));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = trackX();
        float top = valueToY(mTopValue);
        float bottom = valueToY(mBottomValue);
        canvas.drawLine(x, top, x, bottom, mTrackPaint);

        float tickLength = dp(THUMB_RADIUS_DP) / 2;
        int first = (int) Math.ceil(mBottomValue / (double) mLabelInterval) * mLabelInterval;
        for (int value = first; value <= mTopValue; value += mLabelInterval) {
            float y = valueToY(value);
            canvas.drawLine(x - dp(THUMB_RADIUS_DP) - tickLength, y, x - dp(THUMB_RADIUS_DP), y, mTickPaint);
        }

        float minY = valueToY(mSelectedMinValue);
        float maxY = valueToY(mSelectedMaxValue);
        canvas.drawLine(x, minY, x, maxY, mRangePaint);

        float radius = dp(THUMB_RADIUS_DP);
        canvas.drawCircle(x, minY, radius, mThumbPaint);
        canvas.drawCircle(x, maxY, radius, mThumbPaint);

        float textX = x + radius * 2;
        float textOffset = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
        canvas.drawText(getConvertedString(mSelectedMinValue), textX, minY + textOffset, mTextPaint);
        canvas.drawText(getConvertedString(mSelectedMaxValue), textX, maxY + textOffset, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressedThumb = nearestThumb(event.getY());
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(event.getY());
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != null) {
                    trackTouch(event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPressedThumb != null) {
                    trackTouch(event.getY());
                    mPressedThumb = null;
                    setPressed(false);
                    notifyListener();
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPressedThumb = null;
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private Thumb nearestThumb(float y) {
        float toMin = Math.abs(y - valueToY(mSelectedMinValue));
        float toMax = Math.abs(y - valueToY(mSelectedMaxValue));
        if (toMin == toMax) {
            // Thumbs on top of each other: the touch side decides which one moves.
            return y < valueToY(mSelectedMinValue) ? Thumb.MIN : Thumb.MAX;
        }
        return toMin < toMax ? Thumb.MIN : Thumb.MAX;
    }

    private void trackTouch(float y) {
        int value = yToValue(y);
        if (mPressedThumb == Thumb.MIN) {
            setSelectedMinValue(value);
        } else if (mPressedThumb == Thumb.MAX) {
            setSelectedMaxValue(value);
        }
        if (mNotifyWhileDragging) {
            notifyListener();
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyListener() {
        if (mListener != null) {
            mListener.onRangeSeekBarValuesChanged(this, (T) Integer.valueOf(mSelectedMinValue), (T) Integer.valueOf(mSelectedMaxValue));
        }
    }
}
