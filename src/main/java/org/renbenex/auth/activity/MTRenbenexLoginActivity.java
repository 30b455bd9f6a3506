/*
 * Acts as the launch screen and decides where the user goes next: home, onboarding, or a splash
 * with "get started" and "log in" buttons. onCreate builds the splash UI only when no account user
 * exists, then always calls initFinished, which routes on isLoggedIn and isOnBoardingFinished. The
 * buttons appear only once initFinished has run and, when the video is shown, the splash fade has
 * ended. The flags mInitFinished and mFadeFinished record these two events, and both events call
 * showButtons through handleLoginReady. startOnBoard, startLogin and finishedOnBoarding all lead
 * to startApplication, which notifies MTAuthNetworkManager and fires the home intent before
 * finishing.
 */
package org.renbenex.auth.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.network.MTAuthNetworkManager;
import org.renbenex.medtracker.upgrade.MTForcedUpgradeManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSensorUtil;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

@Instrumented
public class MTRenbenexLoginActivity extends MTBaseActivity {

    /**
     * The buttons stay null when the current layout lacks their ids, as with the empty layout used
     * for logged-in users.
     */
    protected Button mGetStartedBtn;
    protected Button mLoginBtn;

    protected RelativeLayout mVideoContainer;
    protected VideoView mOnboardingVV;

    /**
     * mInitFinished is set at the start of initFinished and mFadeFinished when the splash fade
     * ends; showButtons waits on both.
     */
    protected boolean mInitFinished = false;
    protected boolean mFadeFinished = false;

    /**
     * The button starts at twice the converted 60-unit offset below its resting place with alpha
     * 0, then slides up and fades in over 600 ms. The extra 600 ms added to the delay means a call
     * with delay 40 starts moving at 640 ms.
     */
    protected static void animateButtonIn(Button b, long delay) {
        int measuredHeight = MTViewUtil.getDensityDependentPixels(60);
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(b, "translationY", measuredHeight * 2, 0);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(b, "alpha", 0.0f, 1.0f);
        animSet.playTogether(transAnim, alphaAnim);
        animSet.setDuration(600);
        animSet.setInterpolator(new DecelerateInterpolator(2.0f));
        animSet.setStartDelay(delay + 600);
        animSet.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* If we are on the splash screen, we are not logged in... do our initialization */
        if (!isLoggedIn()) {
            /* Initialize the buttons with onclick listeners */
            initButtons();

            /* Hide the buttons */
            hideButtons();

            /* Record the characteristics of this device */
            recordPhoneAnalytics();

            /* If we are supposed to be showing the video, prepare it */
            if (deviceShowOnboardingVideo()) {
                transitionTo_StartVideo();
            } else {
                MTDebug.breadCrumb("Setting non-video Splash Content");
            }

            MTDebug.breadCrumb("Finished MTSplashActivity regularInitialize");

            /* Start the video */
            if (mOnboardingVV != null) {
                mOnboardingVV.start();
            }
        }

        // Runs for logged-in users too; with a user present it routes straight to startApplication
        // or startOnBoard and never touches the buttons.
        initFinished();
    }

    @Override
    protected int getBaseLayout() {
        // Logged-in users get an empty layout because initFinished sends them on at once.
        return isLoggedIn() ? R.layout.activity_empty : R.layout.renbenex_splash;
    }

    public boolean isLoggedIn() {
        // Only a non-null user is checked, so the anonymous user created in finishedOnBoarding
        // also counts as logged in.
        return MTAccountManager.getInstance().getAccount().getUser() != null;
    }

    protected void initFinished() {
        mInitFinished = true;
        // Routing table: onboarding finished with a user goes home; finished without a user
        // creates an anonymous user first; unfinished with a user starts onboarding; unfinished
        // without a user shows the login buttons.
        if (checkOnBoardingFinished()) {
            if (MTAccountManager.getInstance().getAccount().getUser() != null) {
                MTDebug.log("Account is *not* null");
                startApplication();
            } else {
                MTDebug.log("INIT FINISHED - NO USER");
                finishedOnBoarding();
            }
        } else {
            if (isLoggedIn()) {
                MTDebug.log("Account is *not* null");
                startOnBoard();
            } else {
                // If the video fade is still running, showButtons returns early; the fade's end
                // listener calls handleLoginReady again.
                handleLoginReady();
            }
        }

        /* Track any internal notifications */
        trackNotification();
        MTDebug.breadCrumb("Finished MTSplashActivity initFinished");
    }

    protected final boolean checkOnBoardingFinished() {
        boolean finished = isOnBoardingFinished();
        MTDebug.log("OnBoarding Finished: " + finished);
        return finished;
    }

    public boolean isOnBoardingFinished() {
        // Returns false whenever no "onboard" intent filter is available, even if the
        // setup-complete preference is set.
        return doesThisAppHaveOnboard() && MTPreferenceUtil.isSetupComplete();
    }

    protected boolean doesThisAppHaveOnboard() {
        return MTAuthRouter.isIntentFilterAvailable("onboard");
    }

    protected void trackNotification() {
        /* Register the _internal_ notification tracker from the launching intent */
        Intent i = getIntent();
        // Both default to empty strings, so the event is sent only when both extras are present
        // and non-empty.
        String event = "";
        String property = "";
        if (null != i) {
            if(i.hasExtra("extra_tracker_event_name")) {
                event = i.getStringExtra("extra_tracker_event_name");
            }
            if(i.hasExtra("extra_tracker_event_second_property")) {
                property = i.getStringExtra("extra_tracker_event_second_property");
            }
            if (event.length() > 0 && property.length() > 0) {
                List<Object> data = new ArrayList<Object>();
                data.add(new GoogleAnalyticsEvent("ui_action", event, property));
                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_RENBENEX_LOGIN_TRACK_NOTIFICATION, data);
            }
        }
    }

    protected void startOnBoard() {
        MTDebug.log("GET STARTED!!!!");
        boolean needOnboard = MTValues.getBoolean(R.bool.need_onboard);
        // Onboarding runs only when the app has an onboard intent filter and the need_onboard
        // resource is true; otherwise the user goes straight on.
        if (doesThisAppHaveOnboard() && needOnboard) {
            if (onBoardDone()) {
                startApplication();
            } else {
                MTAuthRouter.fireOnboardingIntent(this, new MTBaseActivity.ActivityResultCallback() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        // RESULT_OK without a user creates an anonymous user; with a user, setup
                        // is marked complete before home starts. RESULT_CANCELED with a user
                        // finishes this screen, while a cancel without a user leaves the splash in
                        // place.
                        if (resultCode == Activity.RESULT_OK) {
                            if (MTAccountManager.getInstance().getAccount().getUser() == null) {
                                MTDebug.log("RESULT FROM ONBOARDING");
                                finishedOnBoarding();
                            } else {
                                MTPreferenceUtil.setSetupComplete();
                                startApplication();
                            }
                        } else if (resultCode == Activity.RESULT_CANCELED && MTAccountManager.getInstance().getAccount().getUser() != null) {
                            finish();
                        }
                    }
                });
            }
        } else {
            if (MTAccountManager.getInstance().getAccount().getUser() == null) {
                finishedOnBoarding();
            } else {
                // The setup flag is still written after startApplication, because finish() does
                // not end this method.
                startApplication();
                MTPreferenceUtil.setSetupComplete();
            }
        }
    }

    protected boolean onBoardDone() {
        return isOnBoardingFinished();
    }

    protected void startLogin() {
        // Only RESULT_OK continues into onboarding; any other result leaves the splash showing.
        MTAuthRouter.fireAuthenticationIntent(this, MTAuthBaseActivity.MTAuthenticationTrigger.viaOnboarding, new MTBaseActivity.ActivityResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    startOnBoard();
                }
            }
        });
    }

    protected void finishedOnBoarding() {
        MTUser user = MTAccountManager.getInstance().getAccount().getUser();
        // An anonymous user is also created when a user exists but has an empty id.
        if (user == null || TextUtils.isEmpty(user.getId())) {
            MTDebug.log("Create Anon User");
            /* The default domain has ID 1 */
            String default_domain_id = "1";
            // The anonymous user and its domain share the same id "1", so the account is tied to
            // that default domain.
            MTUser anon_user = MTUser.anonymousUser(default_domain_id);
            MTDomain default_domain = MTAppDomainManager.getSharedManager().getDomain(default_domain_id);
            MTAccountManager.getInstance().setAccount(new MTAccount(anon_user, default_domain));
        }
        startApplication();
    }

    protected void startApplication() {
        MTDebug.log("StartApp");
        // The network manager is told the application started before the home screen is launched.
        MTAuthNetworkManager.getInstance().applicationDidStarted();
        launchHome();
    }

    protected void launchHome() {
        MTAuthRouter.fireHomeIntent(MTRenbenexLoginActivity.this);
        // finish() removes this splash from the back stack once home is launched.
        finish();
    }

    protected void handleLoginReady() {
        /* Login buttons should fade in */
        showButtons();
    }

    protected void initButtons() {
        mLoginBtn = (Button) findViewById(R.id.splash_login_btn);
        if (mLoginBtn != null) {
            mLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLogin();
                    // The analytics event is sent after the login screen is fired, whatever the
                    // login outcome.
                    List<Object> data = new ArrayList<Object>();
                    data.add(new GoogleAnalyticsEvent("WelcomeUserVideo", "have_an_account"));
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_WELCOME_VIDEO_HAVE_ACCOUNT, data);
                }
            });
        }

        mGetStartedBtn = (Button) findViewById(R.id.splash_get_started_btn);
        if (mGetStartedBtn != null) {
            mGetStartedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startOnBoard();
                    List<Object> data = new ArrayList<Object>();
                    data.add(new GoogleAnalyticsEvent("WelcomeUserVideo", "get_started"));
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_WELCOME_VIDEO_GET_STARTED, data);
                }
            });
        }
    }

    private void recordPhoneAnalytics() {
        // The step-counter result is sent once; the flag below is written unconditionally, so
        // later launches skip the send.
        boolean recorded = MTPreferenceUtil.getBooleanForKey("MotionSensorSupportedDeviceRecorded", false);
        if(!recorded) {
            List<Object> data = new ArrayList<Object>();
            if(MTSensorUtil.isStepCounterSupported(this)) {
                data.add(new GoogleAnalyticsEvent("MotionSensorSupportedDevice", "event", "Yes"));
            } else {
                data.add(new GoogleAnalyticsEvent("MotionSensorSupportedDevice", "event", "No"));
            }
            MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_MOTION_SENSOR_SUPPORT_DEVICE, data);
        }
        MTPreferenceUtil.setBooleanForKey(true, "MotionSensorSupportedDeviceRecorded");
    }

    protected void hideButtons() {
        MTDebug.log("Hide dem buttons");
        // If either button is missing from the layout, both are left unchanged.
        if (mLoginBtn == null || mGetStartedBtn == null) {
            return;
        }
        mLoginBtn.setAlpha(0);
        mGetStartedBtn.setAlpha(0);
    }

    protected void showButtons() {
        MTDebug.log("Show dem buttons");
        if (mLoginBtn == null || mGetStartedBtn == null) {
            return;
        }

        // Example: with the video shown and the fade still running, this returns, and the fade's
        // end calls it again. Without the video, only mInitFinished matters, and initFinished sets
        // that flag before routing, so its own call passes.
        if ((deviceShowOnboardingVideo() && !mFadeFinished) || !mInitFinished) {
            return;
        }

        mGetStartedBtn.setVisibility(View.VISIBLE);
        mLoginBtn.setVisibility(View.VISIBLE);
        animateButtonIn(mGetStartedBtn, 0);
        // The login button follows the get-started button by 40 ms.
        animateButtonIn(mLoginBtn, 40);
    }

    protected void checkForcedUpgrade(MHCallback callback) {
        MTForcedUpgradeManager.getInstance().checkUpgrade(this, callback);
    }

    protected void transitionTo_StartVideo() {
        // The fade runs alongside the video; its end sets mFadeFinished and retries showing the
        // buttons.
        fadeSplashImage();
        createStartVideo();
    }

    protected void createStartVideo() {
        mVideoContainer = (RelativeLayout) findViewById(R.id.video_container);
        if (mVideoContainer != null) {
            // The VideoView is created in code and pinned to all four edges of the container,
            // filling it.
            mOnboardingVV = new VideoView(this);
            RelativeLayout.LayoutParams videoParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mOnboardingVV.setLayoutParams(videoParams);

            mVideoContainer.addView(mOnboardingVV);
            /* Prepare the video */
            Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.onboarding6);
            mOnboardingVV.setVideoURI(video);
            mOnboardingVV.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping is enabled on prepare, so the video repeats, and the completion
                    // listener below stays empty.
                    mp.setLooping(true);
                }
            });
            mOnboardingVV.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });
        }
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    protected void fadeSplashImage() {
        MTDebug.log("Fading splash image/text");
        View splashContainer = findViewById(R.id.splash);
        if (splashContainer != null) {
            AnimatorSet animSet = new AnimatorSet();
            ObjectAnimator alphaAnimSplash = ObjectAnimator.ofFloat(splashContainer, "alpha", 1.0f, 0.0f);
            animSet.playTogether(alphaAnimSplash);
            animSet.setDuration(800);
            animSet.setInterpolator(new DecelerateInterpolator(1.0f));
            // The fade waits 1700 ms and lasts 800 ms, so the buttons can appear about 2500 ms
            // after it starts.
            animSet.setStartDelay(1700);
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The flag must be set before handleLoginReady, or showButtons would return
                    // early again.
                    mFadeFinished = true;
                    handleLoginReady();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animSet.start();
        }
    }

    /**
     * Override this method to decide whether the onboarding video is shown
     */
    protected boolean deviceShowOnboardingVideo() {
        // Both the overridable showOnboardingVideo() and the Android version check must hold.
        return showOnboardingVideo() && MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
    }

    public boolean showOnboardingVideo() {
        // The default is true, so in this class only the Android version check in
        // deviceShowOnboardingVideo can turn the video off.
        return true;
    }
}
