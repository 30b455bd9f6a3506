package org.renbenex.medtracker.image;

import android.util.DisplayMetrics;

import org.json.JSONObject;

import org.renbenex.medtracker.MTApp;

/**
 * An image served in several sizes, one URL per screen density bucket
 * ({"mdpi": url, "hdpi": url, "xhdpi": url, "xxhdpi": url}). getURL picks the smallest one
 * that is at least as dense as the screen, else the densest one there is.
 */
public class MTDensityDependentImage {

    private static final String[] BUCKETS = {"mdpi", "hdpi", "xhdpi", "xxhdpi"};
    private static final int[] BUCKET_DPI = {DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_HIGH,
            DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_XXHIGH};

    private final JSONObject mUrls;

    public MTDensityDependentImage(JSONObject urlsByDensity) {
        mUrls = urlsByDensity;
    }

    /**
     * Null when no URL is given at all.
     */
    public String getURL() {
        int screenDpi = MTApp.getContext().getResources().getDisplayMetrics().densityDpi;
        String densest = null;
        for (int i = 0; i < BUCKETS.length; i++) {
            String url = mUrls.optString(BUCKETS[i], null);
            if (url == null) {
                continue;
            }
            if (BUCKET_DPI[i] >= screenDpi) {
                return url;
            }
            densest = url;
        }
        return densest;
    }
}
