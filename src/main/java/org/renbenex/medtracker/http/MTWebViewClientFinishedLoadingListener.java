package org.renbenex.medtracker.http;

/**
 * Told when the page in the web view has finished loading.
 */
public interface MTWebViewClientFinishedLoadingListener {
    void onWebPageFinishedLoading();
}
