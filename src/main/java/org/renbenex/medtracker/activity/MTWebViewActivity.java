/*
 * A general in-app browser activity that reads "url_key" and "title" from its intent, configures
 * an MTWebView with JavaScript and zoom enabled, and loads the URL. Subclasses customise it
 * through getLayoutResourceID, getWebViewClient, getUrl and setCookies. onCreate calls
 * getLayoutResourceID first, then getWebViewClient, then refreshURL, which in turn calls
 * setCookies and getUrl. Progress callbacks from the web view client post slide animations of a
 * progress panel. Being offline, or a load error reported by the client, swaps the web view for a
 * no-connection panel with a retry button. The back key steps through web history before leaving
 * the screen.
 */
package org.renbenex.medtracker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.http.MTWebViewClient;
import org.renbenex.medtracker.http.MTWebViewErrorLoadingListener;
import org.renbenex.medtracker.util.MTConnectionUtil;
import org.renbenex.medtracker.util.MTHttpUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTWebView;
import org.renbenex.medtracker.view.brand.MTBrandButton;

@Instrumented
public class MTWebViewActivity extends MTBaseActivity {

    private String mURL = null;
    protected MTWebView mWebView;
    protected View mProgressLayout;
    protected TextView mURLTextView;

    /**
     * Builds an intent for this Activity that opens the given end point on the account's domain.
     *
     * @param context  the context from which the Activity is invoked
     * @param endPoint the path to open
     * @param title    the title to show
     */
    public static Intent getWebViewActivityIntentForEndPoint(Activity context, String endPoint, String title) {
        String hostname = MTAccountManager.getInstance().getAccount().getDomain().getHostname();
        return getWebViewActivityIntentForURL(context, "https://" + hostname + (endPoint.startsWith("/") ? "" : "/") + endPoint, title);
    }

    /**
     * Despite its name, this overload takes a complete URL and passes it through unchanged.
     */
    public static Intent getWebViewActivityIntentForEndPoint(String url, String title, Activity context) {
        return getWebViewActivityIntentForURL(context, url, title);
    }

    public static Intent getWebViewActivityIntentForURL(Activity context, String url, String title) {
        // The intent always targets MTWebViewActivity, never a subclass.
        Intent mIntent = new Intent(context, MTWebViewActivity.class);
        Bundle extras = new Bundle();
        extras.putString("url_key", url);
        extras.putString("title", title);
        mIntent.putExtras(extras);
        return mIntent;
    }

    /**
     * @return whether or not to copy Application cookies to the Webview cookie jar.
     */
    public boolean syncApplicationCookiesToWebkit() {
        return false;
    }

    /**
     * refreshURL reads the URL through this method, so subclasses can override it to supply their
     * own URL.
     */
    public String getUrl() {
        return mURL;
    }


    protected int getLayoutResourceID() {
        return R.layout.webview;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, and a subclass's layout has to
        // contain the same view ids.
        setContentView(getLayoutResourceID());
        // Without extras, mURL stays null and refreshURL loads nothing.
        if (this.getIntent().getExtras() != null) {
            mURL = this.getIntent().getExtras().getString("url_key");
            this.setTitle(this.getIntent().getExtras().getString("title"));
        }

        mProgressLayout = findViewById(R.id.progressLayout);
        mURLTextView = (TextView) findViewById(R.id.tv_url_debug);
        mURLTextView.setVisibility(View.GONE);

        mWebView = (MTWebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The client is built after mURLTextView is assigned because it receives that view.
        mWebView.setWebViewClient(getWebViewClient());
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.getSettings().setBuiltInZoomControls(true);


        String title = getIntent().getStringExtra("title");
        if (title != null && !TextUtils.isEmpty(title))
            setTitle(title);

        refreshURL();

        FullScreenAdapter.assistActivity(this);
    }


    public void setCookies() {
        MTHttpUtil.setCookies(MTC.getAppsContentHost().replace("https://", "").replace("http://", ""));
    }

    public WebViewClient getWebViewClient() {
        MTWebViewClient mWebViewClient = new MTWebViewClient(this, mURLTextView,
                new MTWebViewClient.MTWebViewLoadingStatusListener() {

                    @Override
                    public void onLoadingStarted() {
                        postShowProgressLoader();
                    }

                    @Override
                    public void onLoadingFinished() {
                        postHideProgressLoader();
                    }
                });

        mWebViewClient.setErrorLoadingListener(new MTWebViewErrorLoadingListener() {

            @Override
            public void onErrorLoading(WebView view, int errorCode, String description, final String failingUrl) {
                final LinearLayout mNoConnection = (LinearLayout) findViewById(R.id.no_connection);
                MTBrandButton tryAgainButton = (MTBrandButton) findViewById(R.id.btn_try_again);

                final WebView webView = (WebView) findViewById(R.id.webview);
                webView.setVisibility(View.INVISIBLE);
                mNoConnection.setVisibility(View.VISIBLE);

                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNoConnection.setVisibility(View.INVISIBLE);
                        webView.setVisibility(View.VISIBLE);
                        // This retry loads the failing URL directly, without the connectivity
                        // check or cookie refresh, and stores it in mURL so a later refreshURL
                        // uses it.
                        loadUrl(failingUrl);
                    }

                });
            }
        });

        return mWebViewClient;
    }

    private void loadUrl(String url) {
        mURL = url;
        mWebView.loadUrl(mURL);
    }


    @Override
    public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates within the page history while there is any; the activity handles the key
        // only once the history is exhausted.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Cookies are set before loading so that the request carries them. An empty URL loads nothing;
     * offline shows the retry panel instead.
     */
    public void refreshURL() {
        setCookies();
        if (MTConnectionUtil.isConnected()) {
            if (!TextUtils.isEmpty(getUrl())) {
                mWebView.loadUrl(getUrl());
            }
        } else {
            displayNoConnectionTryAgain();
        }
    }

    /**
     * The retry button calls refreshURL again, so if the device is still offline the panel simply
     * reappears.
     */
    private void displayNoConnectionTryAgain() {
        final LinearLayout mNoConnection = (LinearLayout) findViewById(R.id.no_connection);
        MTBrandButton tryAgainButton = (MTBrandButton) findViewById(R.id.btn_try_again);

        final WebView webView = (WebView) findViewById(R.id.webview);
        webView.setVisibility(View.INVISIBLE);
        mNoConnection.setVisibility(View.VISIBLE);

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoConnection.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                refreshURL();
            }

        });
    }

    protected void postShowProgressLoader() {

        // Posting to the view's queue runs the animation on the UI thread, whichever thread the
        // web view client calls back from.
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
        // The slide-out plays only when the panel is showing, and the visibility changes to GONE
        // at the end of the animation so the slide stays visible.
        if (mProgressLayout != null && mProgressLayout.isShown()) {
            mProgressLayout.startAnimation(slideOut);
            slideOut.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    mProgressLayout.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }
}
