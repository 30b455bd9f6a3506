package org.renbenex.medtracker.http;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTPartnerManager;
import org.renbenex.auth.model.MTUser;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * The web view client of the app's web screens. It reports loading start and end (and errors of
 * the main page) to the host, shows the URL in the debug text when the debug overlay is on, and
 * lets the partner manager hook downloads and links.
 *
 * Built with an authentication trigger, it also guards pages that need an account: when a link
 * leads to the site's login page while the user has no account (none, or anonymous), sign-up opens
 * with that trigger, and the page is loaded once an account exists.
 * Links that are not web links (mail, phone, store) open in the app that handles them.
 */
public class MTWebViewClient extends WebViewClient {

    /**
     * Path ends of the site's login pages, where the site sends visitors without an account.
     */
    private static final String[] LOGIN_PATHS = {"/login", "/sign_in", "/signin", "/users/sign_in"};

    public interface MTWebViewLoadingStatusListener {
        void onLoadingStarted();

        void onLoadingFinished();
    }

    private final Activity mActivity;
    private final TextView mDebugTextView;
    private final MTWebViewLoadingStatusListener mLoadingStatusListener;
    private MTWebViewClientFinishedLoadingListener mFinishedLoadingListener;
    private MTAuthBaseActivity.MTAuthenticationTrigger mTrigger;
    private MTWebViewErrorLoadingListener mErrorLoadingListener;

    public MTWebViewClient(Activity activity, TextView debugTextView,
            MTWebViewLoadingStatusListener loadingStatusListener) {
        mActivity = activity;
        mDebugTextView = debugTextView;
        mLoadingStatusListener = loadingStatusListener;
    }

    public MTWebViewClient(Activity activity, TextView debugTextView,
            MTWebViewLoadingStatusListener loadingStatusListener,
            MTWebViewClientFinishedLoadingListener finishedLoadingListener) {
        this(activity, debugTextView, loadingStatusListener);
        mFinishedLoadingListener = finishedLoadingListener;
    }

    public MTWebViewClient(Activity activity, TextView debugTextView,
            MTWebViewLoadingStatusListener loadingStatusListener,
            MTAuthBaseActivity.MTAuthenticationTrigger trigger) {
        this(activity, debugTextView, loadingStatusListener);
        mTrigger = trigger;
    }

    public void setErrorLoadingListener(MTWebViewErrorLoadingListener errorLoadingListener) {
        mErrorLoadingListener = errorLoadingListener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        showDebugURL(url);
        if (mActivity != null) {
            MTPartnerManager.getInstance().insertCustomAction(mActivity, view, url);
        }
        if (mLoadingStatusListener != null) {
            mLoadingStatusListener.onLoadingStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mLoadingStatusListener != null) {
            mLoadingStatusListener.onLoadingFinished();
        }
        if (mFinishedLoadingListener != null) {
            mFinishedLoadingListener.onWebPageFinishedLoading();
        }
        // Browsing the partner's pages keeps the partner session alive.
        MTPartnerManager.getInstance().notifyPartnerLoginActive();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        MTDebug.log("Web view error " + errorCode + " (" + description + ") for " + failingUrl);
        if (mLoadingStatusListener != null) {
            mLoadingStatusListener.onLoadingFinished();
        }
        if (mErrorLoadingListener != null) {
            mErrorLoadingListener.onErrorLoading(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (mActivity == null || url == null) {
            return false;
        }
        String currentURL = view.getUrl() == null ? "" : view.getUrl();
        if (MTPartnerManager.getInstance().shouldHandleURLOverride(currentURL, url, mActivity)) {
            return true;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
            return openOutside(uri);
        }

        if (mTrigger != null && isLoginPage(uri) && !hasAccount() && mActivity instanceof FragmentActivity) {
            // The page the user wanted is the one shown now; it is reloaded with the new account.
            MTDebug.log("Web page " + url + " needs an account; opening sign-up");
            MTAuthRouter.fireSignUpIntent((FragmentActivity) mActivity, mTrigger,
                    new MTBaseActivity.ActivityResultCallback() {
                        @Override
                        public void onResult(int resultCode, Intent data) {
                            if (hasAccount()) {
                                view.reload();
                            }
                        }
                    });
            return true;
        }
        return false;
    }

    private boolean openOutside(Uri uri) {
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            MTDebug.log("No app for " + uri);
        }
        return true;
    }

    private static boolean isLoginPage(Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return false;
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        for (String loginPath : LOGIN_PATHS) {
            if (path.endsWith(loginPath)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasAccount() {
        MTUser user = MTAccountManager.getInstance().getAccount().getUser();
        return user != null && !user.isAnonymous();
    }

    private void showDebugURL(String url) {
        if (mDebugTextView == null) {
            return;
        }
        if (MTDebug.showWebViewDebugInfo()) {
            mDebugTextView.setText(url);
            mDebugTextView.setVisibility(View.VISIBLE);
        } else {
            mDebugTextView.setVisibility(View.GONE);
        }
    }
}
