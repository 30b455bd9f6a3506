/*
 * Shows an inflated layout as a short banner. The static display helpers build an instance and
 * call display, which records the banner type, builds a full-width overlay window whose gravity
 * follows that type, and schedules show and hide through MTScheduler. On Android M and later
 * without overlay permission, the settings screen opens instead; the window is attached and the
 * timers started only from the result callback, and only if permission was granted. Slide-in and
 * slide-out share one interpolator and duration from getAnimation. The MTBannerLayout view itself
 * is never placed in a window; the FrameLayout in mParentView is the window's root.
 */
package org.renbenex.medtracker.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTScheduler;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.stickylistheaders.MTBannerOnCloseListener;

/**
 * Transient banner in its own overlay window, a strip at the top or bottom of the screen. It slides in after INITIAL_DELAY, stays
 * for getDuration(), then slides out. The window is removed before the listener is notified.
 */
@Instrumented
public class MTBannerLayout extends View {

    /**
     * Request code sent with the overlay-permission settings intent. The result goes to the
     * callback passed with it, not to code in this class that checks the code.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    /**
     * These are delays handed to MTScheduler. The hide runnable fires after INITIAL_DELAY +
     * ANIMATION_DURATION + getDuration(), which is 300 + 500 + 1800 = 2600 with the defaults, so
     * the banner rests fully shown for DURATION_ON_SCREEN after its slide-in ends.
     */
    protected static final long INITIAL_DELAY = 300;
    protected static final long DURATION_ON_SCREEN = 1800;
    protected static final long ANIMATION_DURATION = 500;

    protected Context context;
    /**
     * The inflated banner content stays GONE until show runs, and is set GONE again when the
     * slide-out ends.
     */
    protected ViewGroup mPopupLayout;

    private WindowManager mWindowManager;
    /**
     * Root of the overlay window; hide removes this view from the window manager, not
     * mPopupLayout.
     */
    private ViewGroup mParentView;

    /**
     * attachedToWindow reads this to pick the window gravity, so it must be set before the window
     * is built.
     */
    private BANNER_TYPE mBannerType;
    /**
     * Set when the permission screen is launched. It stops display from scheduling the banner,
     * because the result callback does that once the window exists.
     */
    private boolean mAwaitingPermission;

    protected MTBannerOnCloseListener mListener;

    protected int resId;

    public MTBannerLayout(Context context, int resource_id, MTBannerOnCloseListener listener) {
        super(context);

        mListener = listener;
        this.context = context;
        this.resId = resource_id;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated without a parent, so its root must be a RelativeLayout or the
        // cast fails; it starts hidden so nothing shows before the first slide-in.
        mPopupLayout = (RelativeLayout) inflater.inflate(resource_id, null);
        mPopupLayout.setVisibility(View.GONE);
    }

    @TargetApi(23)
    protected void attachedToWindow() {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // A translucent overlay window as wide as the screen; the banner lives inside it, not in
        // any activity's view tree.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        );

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Only the banner's strip: touches and keys elsewhere go to the app beneath.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // FROM_BOTTOM pins the strip to the bottom edge, and every other type places it at the
        // top.
        params.gravity = mBannerType == BANNER_TYPE.FROM_BOTTOM ? Gravity.BOTTOM : Gravity.TOP;

        mParentView = new FrameLayout(context);

        if (MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.M)) {
            if (!Settings.canDrawOverlays(context)) {
                final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + MTValues.getPackageName()));
                mAwaitingPermission = true;

               // The callback checks the permission again itself. If the user left it off, no
               // window is added and nothing is scheduled, so the banner never appears and the
               // listener is never called.
               MTApp.getCurrentActivity().startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE, new MTBaseActivity.ActivityResultCallback() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if(Settings.canDrawOverlays(MTApp.getContext())){
                            mWindowManager.addView(mParentView, params);
                            scheduleShowAndHide(mBannerType);
                        }
                    }
                });
            } else {
                mWindowManager.addView(mParentView, params);
            }
        } else {
            mWindowManager.addView(mParentView, params);
        }

        // This runs on every path, including while awaiting permission, so the content is already
        // inside mParentView and the callback only has to attach mParentView.
        mParentView.addView(mPopupLayout);
        mPopupLayout.setVisibility(View.GONE);

        // Logs touches without consuming them, because the listener returns false.
        mParentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                MTDebug.log("Hi");

                return false;
            }
        });
    }

    public enum BANNER_TYPE {
        FROM_TOP,
        FROM_BOTTOM
    }

    // ANIMATIONS -- these can be overridden to change delays/motions.
    public static void display(int resource_id, MTBannerOnCloseListener listener) {
        // MTApp.getContext() serves for both inflation and the window manager, so callers need no
        // activity reference.
        new MTBannerLayout(MTApp.getContext(), resource_id, listener).display(BANNER_TYPE.FROM_TOP);
    }

    public static void displayFromBottom(int resource_id, MTBannerOnCloseListener listener) {
        new MTBannerLayout(MTApp.getContext(), resource_id, listener).display(BANNER_TYPE.FROM_BOTTOM);
    }

    protected Animation getSlideInFromTopAnimation() {
        AnimationSet slide_in_from_top = new AnimationSet(true);

        // RELATIVE_TO_SELF -1.0 starts the content one full own height above where it comes to
        // rest: a 200-pixel strip moves from y = -200 to 0.
        TranslateAnimation slide_down = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        slide_in_from_top.addAnimation(slide_down);

        Animation anim = getAnimation(slide_in_from_top);

        return anim;
    }

    protected Animation getSlideInFromBottomAnimation() {
        AnimationSet slide_in_from_bottom = new AnimationSet(true);

        // This mirrors the top slide: a 200-pixel strip rises from y = +200 to 0.
        TranslateAnimation slide_up = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        slide_in_from_bottom.addAnimation(slide_up);

        Animation anim = getAnimation(slide_in_from_bottom);

        return anim;
    }

    protected static Animation getSlideOutToTopAnimation() {
        AnimationSet slide_out_to_top = new AnimationSet(true);
        // Ends one own height above the resting place, which moves the strip fully out past the
        // top edge.
        TranslateAnimation slide_out = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);

        slide_out_to_top.addAnimation(slide_out);

        Animation anim = getAnimation(slide_out_to_top);

        return anim;
    }

    protected Animation getSlideOutToBottomAnimation() {
        AnimationSet slide_out_to_top = new AnimationSet(true);
        TranslateAnimation slide_out = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);

        slide_out_to_top.addAnimation(slide_out);

        Animation anim = getAnimation(slide_out_to_top);

        return anim;
    }

    protected static Animation getAnimation(AnimationSet preConfiguredAnimation) {
        AnimationSet animationSet = preConfiguredAnimation;
        // A DecelerateInterpolator with factor 4 makes the motion start fast and settle slowly.
        Interpolator interpolator = new DecelerateInterpolator(4.0f);

        preConfiguredAnimation.setInterpolator(interpolator);
        // Fixed at 500, which matches ANIMATION_DURATION; the hide delay counts on that length for
        // the slide-in.
        preConfiguredAnimation.setDuration(500L);
        // fillAfter keeps the final offset, so after a slide-out the content stays off-screen
        // until it is set GONE.
        preConfiguredAnimation.setFillAfter(true);

        return animationSet;
    }

    /**
     * Subclasses can override this to change the resting time added into the hide delay.
     */
    protected long getDuration() {
        return MTBannerLayout.DURATION_ON_SCREEN;
    }

    protected int getBannerHeight() {
        return MTViewUtil.getDensityDependentPixelsWithDensity(90);
    }

    /**
     * A subclass returning false skips the hide timer, and the banner then stays until something
     * outside calls hide.
     */
    protected boolean shouldAutoDismiss() {
        return true;
    }

    public void display(final BANNER_TYPE bannerType) {

        // This must come before attachedToWindow, which reads mBannerType for the gravity.
        mBannerType = bannerType;
        attachedToWindow();

        if (!mAwaitingPermission) {
            scheduleShowAndHide(bannerType);
        }
    }

    private void scheduleShowAndHide(final BANNER_TYPE bannerType) {
        MTScheduler.scheduleRunnable(MTBannerLayout.INITIAL_DELAY, new Runnable() {
            @Override
                    public void run() {
                MTBannerLayout.this.show(bannerType);
            }
        });

        if (shouldAutoDismiss()) {
            // hide is scheduled at the same moment as show, not from inside it, so its delay
            // counts from this call: 300 + 500 + getDuration().
            MTScheduler.scheduleRunnable(MTBannerLayout.INITIAL_DELAY + MTBannerLayout.ANIMATION_DURATION + getDuration(), new Runnable() {
                @Override
                public void run() {
                    MTBannerLayout.this.hide(bannerType);
                }
            });
        }
    }

    private void show(final MTBannerLayout.BANNER_TYPE bannerType) {
        // The content is made VISIBLE before the animation starts, since an animation on a GONE
        // view would not be seen.
        mPopupLayout.setVisibility(View.VISIBLE);
        switch (bannerType) {
            case FROM_BOTTOM: {
                this.mPopupLayout.startAnimation(getSlideInFromBottomAnimation());
                break;
            }
            case FROM_TOP: {
                this.mPopupLayout.startAnimation(getSlideInFromTopAnimation());
                break;
            }
        }
    }

    public void hide(MTBannerLayout.BANNER_TYPE bannerType) {
        Animation hide_animation = null;
        switch (bannerType) {
            case FROM_BOTTOM: {
                hide_animation = getSlideOutToBottomAnimation();
                break;
            }
            case FROM_TOP:
            default: {
                hide_animation = getSlideOutToTopAnimation();
                break;
            }
        }

        // When the content is not shown, for instance if hide runs before show or the window was
        // never attached, no animation starts, so the window is not removed and the listener is
        // not called.
        if (mPopupLayout != null && mPopupLayout.isShown()) {
            this.mPopupLayout.startAnimation(hide_animation);
            // A listener attached just after startAnimation still gets onAnimationEnd, because the
            // animation only starts running on a later frame.
            hide_animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal and the close callback are posted to the frame's message queue
                    // rather than run inside the animation callback. The content is set GONE
                    // first, before that posted work runs.
                    mParentView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWindowManager.removeView(mParentView);

                            if (mListener != null) {
                                mListener.onBannerClose();
                            }
                        }
                    });
                    mPopupLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }
}
