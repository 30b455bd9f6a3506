/*
 * Runs a two-page plate-method education screen with close, next, page-button and swipe controls,
 * and every page change is handed to a new SSCarbEduAnimator built from this activity. The public
 * view fields are reachable by that animator through the activity reference it receives. No
 * separate page index is kept: the handlers treat meatView's visibility as the page state.
 * Pressing the first page's button or swiping right calls run(true) only while meatView is
 * visible. Pressing the second page's button or swiping left calls run(false) only while it is
 * hidden. One analytics event is sent each time the screen is created.
 */
package org.renbenex.sugarsense.activity;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.OnSwipeTouchListener;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.view.carbeduanimator.SSCarbEduAnimator;

@Instrumented
public class SSEstimateCarbEduActivity extends MTBaseActivity {

    public GradientDrawable bgShape1;
    public GradientDrawable bgShape2;
    public View carbEduDesc1;
    public TextView carbEduDesc2;
    public TextView bottomDesc;
    public TextView topTitle1;
    public TextView topTitle2;
    public TextView leftDesc;
    public TextView rightDesc;
    public TextView tvNext;
    public View meatView;
    public View vegView;
    private MTSVGImageView cancel;
    private View background;
    private View page1Btn;
    private View page2Btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        removeActionBar();
        setContentView(R.layout.fragment_estimate_carb_edu);

        cancel = (MTSVGImageView) findViewById(R.id.btn_close);
        tvNext = (TextView) findViewById(R.id.tv_next);
        page1Btn = findViewById(R.id.carb_edu_1);
        page2Btn = findViewById(R.id.carb_edu_2);
        background = findViewById(R.id.background);
        topTitle1 = (TextView) findViewById(R.id.top_tv);
        topTitle2 = (TextView) findViewById(R.id.top_tv_done);
        meatView = findViewById(R.id.meat_icn);
        vegView = findViewById(R.id.veg_icn);
        bottomDesc = (TextView) findViewById(R.id.bottom_desc);
        leftDesc = (TextView) findViewById(R.id.top_left_desc);
        rightDesc = (TextView) findViewById(R.id.top_right_desc);
        carbEduDesc1 = findViewById(R.id.carb_edu_desc);
        carbEduDesc2 = (TextView) findViewById(R.id.carb_edu_desc_2);
        // The casts require both page buttons' backgrounds in the layout to be GradientDrawable
        // instances; any other drawable type throws ClassCastException here.
        bgShape1 = (GradientDrawable) page1Btn.getBackground();
        bgShape2 = (GradientDrawable) page2Btn.getBackground();

        // Listeners are wired only after every view field has been looked up, because the handlers
        // read meatView and the animator is given this activity.
        initInteraction();

        // Sent on every onCreate, so a recreated activity reports the prompt screen again.
        List<Object> eventData = new ArrayList<>();
        eventData.add(new GoogleAnalyticsEvent("Plate_Method_Prompt_Screen1"));

        MTInternalEventManager
                .getInstance()
                .sendInternalEvent(
                        MTInternalEventManager.EVENT_NAME.GA_PLATE_PROMPT_SCREEN1, eventData);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        finish();
    }

    private void initInteraction() {
        // The cancel button only finishes the activity; the other three register page-change
        // triggers.
        initCancelInteraction();
        initNextInteraction();
        initPagerInteraction();
        initSwipeInteraction();
    }

    private void initCancelInteraction() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initNextInteraction() {
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the page buttons and swipes, Next calls run(false) without checking
                // meatView, so it fires on either page.
                new SSCarbEduAnimator(SSEstimateCarbEduActivity.this).run(false);
            }
        });
    }

    private void initPagerInteraction() {
        page1Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored while meatView is hidden, so tapping the button for the current page
                // starts no animation.
                if (meatView.getVisibility() == View.VISIBLE) {
                    new SSCarbEduAnimator(SSEstimateCarbEduActivity.this).run(true);
                }
            }
        });

        page2Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (meatView.getVisibility() != View.VISIBLE) {
                    new SSCarbEduAnimator(SSEstimateCarbEduActivity.this).run(false);
                }
            }
        });
    }

    private void initSwipeInteraction() {
        // Swipes are detected on the background view only, so touches consumed by child views do
        // not turn pages.
        background.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeRight() {
                if (meatView.getVisibility() == View.VISIBLE) {
                    new SSCarbEduAnimator(SSEstimateCarbEduActivity.this).run(true);
                }
            }

            public void onSwipeLeft() {
                if (meatView.getVisibility() != View.VISIBLE) {
                    new SSCarbEduAnimator(SSEstimateCarbEduActivity.this).run(false);
                }
            }
        });
    }
}
