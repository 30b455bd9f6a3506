package org.renbenex.medtracker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Home background image with a blurred copy drawn over it. setBlurredAlpha fades the blurred copy
 * in (1) or out (0), e.g. as the home content scrolls over the background.
 */
public class MTHomeBGImageView extends ImageView {

    /** The blur comes from drawing the image at 1/BLUR_SCALE size and stretching it back. */
    private static final int BLUR_SCALE = 12;

    private float mBlurredAlpha = 0f;
    private Bitmap mBlurred;
    private final Paint mBlurPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public MTHomeBGImageView(Context context) {
        super(context);
    }

    public MTHomeBGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredAlpha(float alpha) {
        float a = Math.max(0f, Math.min(1f, alpha));
        if (a != mBlurredAlpha) {
            mBlurredAlpha = a;
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mBlurred = null;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mBlurred = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBlurred = null;
    }

    private Bitmap getBlurred() {
        Drawable drawable = getDrawable();
        if (mBlurred == null && drawable != null && getWidth() > 0 && getHeight() > 0) {
            int w = Math.max(1, getWidth() / BLUR_SCALE);
            int h = Math.max(1, getHeight() / BLUR_SCALE);
            Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(small);
            Rect old = new Rect(drawable.getBounds());
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            drawable.setBounds(old);
            mBlurred = small;
        }
        return mBlurred;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBlurredAlpha <= 0f) {
            return;
        }
        Bitmap blurred = getBlurred();
        if (blurred != null) {
            mBlurPaint.setAlpha(Math.round(255 * mBlurredAlpha));
            canvas.drawBitmap(blurred, null, new Rect(0, 0, getWidth(), getHeight()), mBlurPaint);
        }
    }
}
