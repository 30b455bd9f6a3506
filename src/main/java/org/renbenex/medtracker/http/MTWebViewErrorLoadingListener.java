package org.renbenex.medtracker.http;

import android.webkit.WebView;

/**
 * Told when the main page of the web view failed to load.
 */
public interface MTWebViewErrorLoadingListener {
    void onErrorLoading(WebView view, int errorCode, String description, String failingUrl);
}
