/*
 * Hosts a web page in a web view with JavaScript, DOM storage and built-in zoom enabled. Around it
 * sit a sliding progress bar, a no-connection panel with a retry button, and full-screen video
 * handling. onActivityCreated wires up the view client and the chrome client and loads the URL
 * stored earlier by setURL. The client reports loading start and finish, and these are posted to
 * the progress layout so it animates in and out. The view type selects the authentication trigger
 * given to the client. Subclasses can replace the client through getWebViewInstance or the error
 * handling through setErrorWebViewAction. Back presses walk the page history before falling
 * through to the base fragment.
 */
package org.renbenex.medtracker.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTWebChromeClient;
import org.renbenex.medtracker.http.MTWebViewClient;
import org.renbenex.medtracker.http.MTWebViewErrorLoadingListener;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTWebView;
import org.renbenex.medtracker.view.brand.MTBrandButton;

public class MTWebViewFragment extends MTFragment {

    /**
     * Set this before onActivityCreated for the page to load once the view exists; loadUrl also
     * overwrites it.
     */
    public String url;

    /**
     * This is null until onActivityCreated, which is why goBack and the pause and resume hooks
     * check for null.
     */
    public MTWebView mWebView;

    LinearLayout mProgressLayout;

    protected TextView mDebugTextView;

    /**
     * Stops the initial URL from loading a second time if onActivityCreated runs again on the same
     * instance.
     */
    private boolean urlLoaded = false;

    protected MTWebViewType mType;

    /**
     * Only the trigger map is filled in this class; the title and subtitle maps start empty.
     */
    protected static final Map<MTWebViewType, String> titleMapping = new HashMap<>();

    protected static final Map<MTWebViewType, String> subTitleMapping = new HashMap<>();

    /**
     * Maps each view type to the authentication trigger passed to the web view client. All three
     * enum values have an entry, so a non-null type never looks up null.
     */
    protected static final Map<MTWebViewType, MTAuthBaseActivity.MTAuthenticationTrigger> triggerMapping = new HashMap<>();

    static {
        setupTriggerMapping();
    }

    /**
     * When the system recreates the fragment it uses the no-argument constructor, which sets the
     * type to Other.
     */
    public MTWebViewFragment(MTWebViewType type) {
        mType = type;
    }

    public MTWebViewFragment() {
        this(MTWebViewType.Other);
    }

    private static void setupTriggerMapping() {
        triggerMapping.put(MTWebViewType.Communities, MTAuthBaseActivity.MTAuthenticationTrigger.viaCommunities);
        triggerMapping.put(MTWebViewType.Devices, MTAuthBaseActivity.MTAuthenticationTrigger.viaManageDevices);
        triggerMapping.put(MTWebViewType.Other, MTAuthBaseActivity.MTAuthenticationTrigger.viaOther);
    }

    public void setURL(String url) {
        this.url = url;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.webview;
    }

    /**
     * Looks the view up on each call instead of returning mWebView.
     */
    public MTWebView getWebView() {
        return (MTWebView) findViewById(R.id.webview);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mProgressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        mDebugTextView = (TextView) findViewById(R.id.tv_url_debug);

        // The debug label starts hidden but is still handed to the web view client below.
        mDebugTextView.setVisibility(View.GONE);

        mWebView = getWebView();

        mWebView.getSettings().setJavaScriptEnabled(true);

        // The client has to be built after mDebugTextView is found, because getWebViewInstance
        // passes that label to it.
        mWebView.setWebViewClient(getWebViewClient(mProgressLayout));

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        if (url != null && !urlLoaded) {
            loadUrl(url);
            urlLoaded = true;
        }

        // The chrome client is set after the load has started, using the video and non-video
        // layouts and the progress layout from this screen.
        setupWebChromeClient();
    }

    /**
     * Requires onActivityCreated to have run, since mWebView is used here without a null check.
     */
    public void loadUrl(String url) {
        this.url = url;
        mWebView.loadUrl(this.url);
    }

    @Override
    public boolean goBack() {
        // Returns true when the web view steps back in its own history; otherwise the base
        // fragment decides, for example on the first page.
        boolean handled = true;
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            handled = super.goBack();
        }
        return handled;
    }

    public WebViewClient getWebViewClient(View progressView) {

        MTWebViewClient mWebViewClient = getWebViewInstance(progressView);

        setErrorWebViewAction(mWebViewClient);

        return mWebViewClient;
    }

    protected MTWebViewClient getWebViewInstance(View progressView) {
        // Looked up each time a client is created; for example type Other gives viaOther.
        final MTAuthBaseActivity.MTAuthenticationTrigger trigger = triggerMapping.get(mType);
        return new MTWebViewClient(getActivity(), mDebugTextView, new MTWebViewClient.MTWebViewLoadingStatusListener() {

            @Override
            public void onLoadingStarted() {
                postShowProgressLoader();
            }

            @Override
            public void onLoadingFinished() {
                postHideProgressLoader();
            }

        }, trigger);
    }

    protected void setErrorWebViewAction(MTWebViewClient mWebViewClient) {
        mWebViewClient.setErrorLoadingListener(new MTWebViewErrorLoadingListener() {

            @Override
            public void onErrorLoading(WebView view, int errorCode, String description,
                                       final String failingUrl) {

                // The panel, button and web view are looked up when the error happens, so they
                // come from the layout current at that moment.
                final LinearLayout mNoConnection = (LinearLayout) findViewById(R.id.no_connection);
                MTBrandButton tryAgainButton = (MTBrandButton) findViewById(R.id.btn_try_again);
                final WebView webView = (WebView) findViewById(R.id.webview);
                // Hides the page and shows the panel. The retry button swaps them back and reloads
                // the failing URL, which also replaces url.
                webView.setVisibility(View.INVISIBLE);
                mNoConnection.setVisibility(View.VISIBLE);

                tryAgainButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNoConnection.setVisibility(View.INVISIBLE);
                        webView.setVisibility(View.VISIBLE);
                        loadUrl(failingUrl);
                    }

                });

            }

        });
    }

    public void setupWebChromeClient() {
        final View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        final ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);

        // **WebChromeClient**: This class is called when something that might impact a
        // browser UI happens, for instance, progress updates and JavaScript alerts
        MTWebChromeClient webChromeClient = new MTWebChromeClient(nonVideoLayout, videoLayout, mProgressLayout, mWebView) {

        };
        // Entering full screen sets the fullscreen and keep-screen-on window flags and switches
        // system bars to low profile. Leaving clears both flags by AND-ing with their complement
        // and makes the system UI visible again.
        webChromeClient.setOnToggledFullscreen(new MTWebChromeClient.ToggledFullscreenCallback() {

            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });
        mWebView.setWebChromeClient(webChromeClient);
    }


    protected void postShowProgressLoader() {
        // Posting to the view's queue makes the visibility and animation changes run on the UI
        // thread, whatever thread the client reports loading from.
        mProgressLayout.post(new Runnable() {
            @Override
            public void run() {
                showProgressLoaderAnimated();
            }
        });
    }

    protected void postHideProgressLoader() {
        mProgressLayout.post(new Runnable() {
            @Override
            public void run() {
                hideProgressLoaderAnimated();
            }
        });
    }

    protected void showProgressLoaderAnimated() {
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressLayout.startAnimation(MTViewUtil.getSlideInAnimation(false));
    }

    protected void hideProgressLoaderAnimated() {
        Animation slideOut = MTViewUtil.getSlideOutAnimation(false);
        // Animates out only when the bar is actually shown, so a finish report with no visible bar
        // does nothing. The bar becomes GONE only when the slide-out ends.
        if (mProgressLayout != null && mProgressLayout.isShown()) {
            mProgressLayout.startAnimation(slideOut);
            slideOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }


                @Override
                public void onAnimationEnd(Animation animation) {
                    mProgressLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause web view.
        if (mWebView != null) {
            MTDebug.log("TIEMA-19: Pausing web view!");
            // pauseTimers affects every web view in the process, not only this one, so the
            // matching resumeTimers in onResume is required.
            mWebView.onPause();
            mWebView.pauseTimers();
        }
        MTDebug.log("TIEMA-19: MTWebViewFragment paused.");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume web view.
        if (mWebView != null) {
            MTDebug.log("TIEMA-19: Resuming web view!");
            // Resumes the page and the process-wide timers that onPause stopped.
            mWebView.onResume();
            mWebView.resumeTimers();
        }
        MTDebug.log("TIEMA-19: MTWebViewFragment resumed.");
    }

    /**
     * The type selects the authentication trigger through triggerMapping; Other is the default.
     */
    public enum MTWebViewType {
        Communities, Devices, Other
    }

}
