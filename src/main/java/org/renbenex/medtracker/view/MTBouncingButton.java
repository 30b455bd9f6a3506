/*
 * Keeps an image view bouncing endlessly while it is attached and visible. Every constructor loads
 * the subclass's image through init. Attaching or any visibility change calls updateBounce, which
 * either starts the repeating drop animation or clears it. Detaching also clears it.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * Image button that bounces up and down while it is shown, to draw the eye. Subclasses give the
 * image.
 */
public abstract class MTBouncingButton extends ImageView {

    private static final long BOUNCE_DURATION = 1200L;
    private static final float BOUNCE_HEIGHT_DP = 10f;

    public MTBouncingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MTBouncingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MTBouncingButton(Context context) {
        super(context);
        init();
    }

    public abstract int getImageResource();

    private void init() {
        // This runs inside the constructor, before a subclass's own fields are set, so
        // getImageResource must not depend on them.
        setImageResource(getImageResource());
        setClickable(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateBounce();
    }

    @Override
    protected void onDetachedFromWindow() {
        clearAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateBounce();
    }

    /**
     * Runs the bounce only while the button is visible; hiding it stops the animation.
     */
    private void updateBounce() {
        if (getVisibility() != View.VISIBLE) {
            clearAnimation();
            return;
        }
        // A bounce already running is left alone, so repeated VISIBLE calls don't restart it
        // midway.
        if (getAnimation() != null && !getAnimation().hasEnded()) {
            return;
        }
        // At density 2.0, 10 dp gives 20 px: each cycle starts 20 px up and bounces down to the
        // view's place.
        float height = BOUNCE_HEIGHT_DP * getResources().getDisplayMetrics().density;
        TranslateAnimation bounce = new TranslateAnimation(0, 0, -height, 0);
        bounce.setDuration(BOUNCE_DURATION);
        bounce.setInterpolator(new BounceInterpolator());
        bounce.setRepeatCount(Animation.INFINITE);
        bounce.setRepeatMode(Animation.RESTART);
        startAnimation(bounce);
    }
}
