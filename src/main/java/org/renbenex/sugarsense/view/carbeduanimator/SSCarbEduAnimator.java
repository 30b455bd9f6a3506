/*
 * Switches the carb-education screen between two states by animating views that the activity
 * exposes as fields. Moving out brings back the first title and description, slides the meat and
 * veg views away, fades out the three descriptions and shows the next button. Moving in does the
 * reverse and also sends an analytics event. No state is kept here: the caller says which way to
 * go, and the meat view's visibility serves as the current-state flag checked when a fade-out
 * ends.
 */
package org.renbenex.sugarsense.view.carbeduanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.activity.SSEstimateCarbEduActivity;

public class SSCarbEduAnimator {

    protected SSEstimateCarbEduActivity carbEduActivity;

    public SSCarbEduAnimator(SSEstimateCarbEduActivity activity) {
        carbEduActivity = activity;
    }

    /**
     * true runs the outgoing transition; false runs the incoming one.
     */
    public void run(boolean isVisible) {
        if (isVisible) {
            animateItemOut();
        } else {
            animateItemIn();
        }
    }

    private void animateItemOut() {
        // The second title and description leave to the right while the first ones enter from the
        // left; animateItemIn mirrors these directions.
        MTViewUtil.slideOutToRight(carbEduActivity, carbEduActivity.topTitle2);
        MTViewUtil.slideInFromLeft(carbEduActivity, carbEduActivity.topTitle1);
        MTViewUtil.slideOutToRight(carbEduActivity, carbEduActivity.carbEduDesc2);
        MTViewUtil.slideInFromLeft(carbEduActivity, carbEduActivity.carbEduDesc1);

        MTViewUtil.slideOutToUpLeft(carbEduActivity, carbEduActivity.meatView);
        MTViewUtil.slideOutToDownLeft(carbEduActivity, carbEduActivity.vegView);

        AnimatorSet set = new AnimatorSet();
        // All three descriptions fade out together over 400 ms.
        ObjectAnimator alphaAnimBottom = ObjectAnimator.ofFloat(carbEduActivity.bottomDesc, "alpha", 1f, 0f);
        ObjectAnimator alphaAnimLeft = ObjectAnimator.ofFloat(carbEduActivity.leftDesc, "alpha", 1f, 0f);
        ObjectAnimator alphaAnimRight = ObjectAnimator.ofFloat(carbEduActivity.rightDesc, "alpha", 1f, 0f);
        set.playTogether(alphaAnimBottom, alphaAnimLeft, alphaAnimRight);

        set.setDuration(400);
        // The descriptions become GONE only after the fade ends. Hiding them at once would cut the
        // fade short.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Skipped when animateItemIn has shown the meat view again since this fade began.
                if (carbEduActivity.meatView.getVisibility() != View.VISIBLE) {
                    carbEduActivity.bottomDesc.setVisibility(View.GONE);
                    carbEduActivity.leftDesc.setVisibility(View.GONE);
                    carbEduActivity.rightDesc.setVisibility(View.GONE);
                }
            }
        });
        set.start();

        // Setting the meat view to GONE immediately is what lets the fade-out end handler hide the
        // descriptions.
        carbEduActivity.meatView.setVisibility(View.GONE);

        // On Lollipop and later the next button fades in over 400 ms. On older versions it simply
        // appears.
        if (MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(carbEduActivity.tvNext, "alpha", 0f, 1f);
            anim.setDuration(400);
            anim.start();
        }
        carbEduActivity.tvNext.setVisibility(View.VISIBLE);

        // color change
        carbEduActivity.bgShape1.setColor(MTValues.getColor(R.color.white));
        carbEduActivity.bgShape2.setColor(MTValues.getColor(R.color.half_white));
    }

    private void animateItemIn() {
        MTViewUtil.slideOutToLeft(carbEduActivity, carbEduActivity.topTitle1);
        MTViewUtil.slideInFromRight(carbEduActivity, carbEduActivity.topTitle2);
        MTViewUtil.slideOutToLeft(carbEduActivity, carbEduActivity.carbEduDesc1);
        MTViewUtil.slideInFromRight(carbEduActivity, carbEduActivity.carbEduDesc2);

        MTViewUtil.slideInFromUpLeft(carbEduActivity, carbEduActivity.meatView);
        MTViewUtil.slideInFromDownLeft(carbEduActivity, carbEduActivity.vegView);

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator alphaAnimBottom = ObjectAnimator.ofFloat(carbEduActivity.bottomDesc, "alpha", 0f, 1f);
        ObjectAnimator alphaAnimLeft = ObjectAnimator.ofFloat(carbEduActivity.leftDesc, "alpha", 0f, 1f);
        ObjectAnimator alphaAnimRight = ObjectAnimator.ofFloat(carbEduActivity.rightDesc, "alpha", 0f, 1f);
        set.playTogether(alphaAnimBottom, alphaAnimLeft, alphaAnimRight);

        set.setDuration(400);
        set.start();

        // The descriptions are made visible right away so their fade in from alpha 0 can be seen.
        carbEduActivity.bottomDesc.setVisibility(View.VISIBLE);
        carbEduActivity.leftDesc.setVisibility(View.VISIBLE);
        carbEduActivity.rightDesc.setVisibility(View.VISIBLE);

        // Showing the meat view again makes any unfinished fade-out skip hiding the descriptions
        // when it ends.
        carbEduActivity.meatView.setVisibility(View.VISIBLE);

        // The same cutoff as in animateItemOut.
        if (MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(carbEduActivity.tvNext, "alpha", 1f, 0f);
            anim.setDuration(400);
            anim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The button is removed only after its fade-out completes. On older versions
                    // the else branch removes it at once.
                    carbEduActivity.tvNext.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            anim.start();
        } else {
            carbEduActivity.tvNext.setVisibility(View.GONE);
        }

        // An analytics event is sent every time the incoming transition runs.
        doEventTrack();

        // color change
        carbEduActivity.bgShape1.setColor(MTValues.getColor(R.color.half_white));
        carbEduActivity.bgShape2.setColor(MTValues.getColor(R.color.white));
    }

    private void doEventTrack() {
        List<Object> eventData = new ArrayList<>();
        // One GoogleAnalyticsEvent is sent under the GA_PLATE_PROMPT_SCREEN2 internal event name.
        eventData.add(new GoogleAnalyticsEvent("Plate_Method_Prompt_Screen2"));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_PLATE_PROMPT_SCREEN2, eventData);
    }

}
