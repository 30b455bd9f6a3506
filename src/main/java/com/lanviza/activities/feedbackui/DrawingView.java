/*
 * Finger-painting surface: touch events build a Path that is stroked onto an off-screen ARGB
 * bitmap, and each redraw paints that bitmap followed by the in-progress path. A single Paint
 * carries the current color, the stroke width (picked from a three-entry table) and the erase
 * mode, so each change applies to the strokes drawn after it. initBitmap must be called before
 * anything happens, because until then touches are refused and onDraw draws nothing. clear wipes
 * the bitmap back to transparent.
 */
package com.lanviza.activities.feedbackui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

@Instrumented
public class DrawingView extends View implements View.OnTouchListener{

    private Canvas canvas;
    private Path path;
    private Bitmap bitmap;

    private Paint paint,bitmapPaint;

    /**
     * Stroke widths in pixels, indexed by setStrokeLevel; the constructor starts at index 1, which
     * is 15.
     */
    private int[] strokeWidths = new int[]{10, 15, 40};

    public DrawingView(Context context){
        this(context, null, 0);
    }
    public DrawingView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
    /**
     * Both shorter constructors lead here, so every instance gets the same round-capped black
     * stroke and registers itself as its own touch listener through the instrumentation helper.
     */
    public DrawingView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.path = new Path();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setColor(0xFF000000);

        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(strokeWidths[1]);
        this.bitmapPaint = new Paint(Paint.DITHER_FLAG);
        setFocusable(true);
        setFocusableInTouchMode(true);
        ViewInstrumentation.setOnTouchListener(this, this);
    }

    /**
     * Allocates the backing bitmap and a Canvas that draws into it; calling it again replaces both
     * and drops earlier strokes. Bitmap.createBitmap needs a positive width and height.
     */
    void initBitmap(int width, int height) {
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(this.bitmap);
    }

    public void clear(){
        if (canvas != null) {
            // CLEAR mode sets every pixel to fully transparent instead of painting a color over
            // it.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            invalidate();
        }
    }

    public void setColor(int color){
        this.paint.setColor(color);
    }

    public void setEraseMode(boolean state){
        if(state){
            // With the CLEAR transfer mode, strokes drawn onto the bitmap zero the pixels they
            // cover, so the pen acts as an eraser and keeps its width.
            this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            this.paint.setXfermode(null);
        }
    }

    public void setStrokeLevel(int level){
        // Out-of-range levels are ignored: level 2 gives width 40, while level 3 or -1 leaves the
        // width unchanged.
        if(level >= 0 && level < strokeWidths.length){
            paint.setStrokeWidth(strokeWidths[level]);
        }
    }

    @Override
    protected void onDraw(Canvas cv){
        if (this.bitmap != null) {
            cv.drawBitmap(this.bitmap, 0, 0, this.bitmapPaint);
            cv.drawPath(this.path, this.paint);
        }

    }
    @Override
    public boolean onTouch(View v, MotionEvent event){
        if (canvas != null) {
            float x = event.getX();
            float y = event.getY();

            // DOWN starts a new contour, MOVE extends it and strokes the whole path onto the
            // bitmap again, and UP strokes it once more and resets it so the next gesture starts
            // empty; other actions are not consumed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.path.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.path.lineTo(x, y);
                    canvas.drawPath(this.path, this.paint);
                    break;
                case MotionEvent.ACTION_UP:
                    canvas.drawPath(path, paint);
                    this.path.reset();
                    break;
                default:
                    return false;
            }
            invalidate();
            return true;
        }
        // No bitmap exists yet, so the event is left for other handlers.
        return false;
    }
}
