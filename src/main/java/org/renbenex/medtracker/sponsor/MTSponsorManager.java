/*
 * getSponsors reads the URL, parameters and headers from the account on the caller's thread, then
 * requests and parses on a new thread and keeps a good result as the cache. Every path ends in
 * deliver, which posts to the main looper, so a non-null listener is called back once per call,
 * whether the account lookup, the request or the parsing fails.
 */
package org.renbenex.medtracker.sponsor;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTHttpConnection;

/**
 * Gets the app's sponsors from the backend: GET https://{account domain}/api/sponsors with the
 * account's request parameters and headers. The answer is
 * {"status_code":0,"data":[{"name","menu_title"}]}. The last list received is kept,
 * and is what listeners get when a later request fails.
 */
public class MTSponsorManager {

    static final String SPONSORS_SUFFIX = "/api/sponsors";

    public interface MTSponsorsListener {
        /**
         * Called on the main thread.
         */
        void onRecievedSponsors(List<MTSponsor> sponsors);
    }

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static MTSponsorManager sInstance;

    /**
     * Starts empty, so a failure before any success delivers an empty list; replaced only after a
     * successful parse, under the instance lock.
     */
    private List<MTSponsor> mSponsors = Collections.emptyList();

    public static synchronized MTSponsorManager getInstance() {
        if (sInstance == null) {
            sInstance = new MTSponsorManager();
        }
        return sInstance;
    }

    private MTSponsorManager() {
    }

    public void getSponsors(final MTSponsorsListener listener) {
        final String url;
        final Map<String, String> params;
        final List<org.apache.http.NameValuePair> headers;
        // Any exception while reading the account's domain, parameters or headers counts as no
        // account and delivers the cached list without a request.
        try {
            url = "https://" + MTAccountManager.getInstance().getAccount().getDomain().getHostname()
                    + SPONSORS_SUFFIX;
            params = MTAccountManager.getInstance().getRequestParams();
            headers = MTAccountManager.getInstance().getRequestHeaders();
        } catch (Exception e) {
            MTDebug.log("No account to ask for sponsors: " + e.getMessage());
            deliver(listener, getCachedSponsors());
            return;
        }
        // A new thread per call; when calls overlap, each one that succeeds writes the cache and
        // the last to finish wins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MTSponsor> sponsors;
                try {
                    String response = new MTHttpConnection().doRequest(url, "GET", params, headers, null);
                    sponsors = parseSponsors(response);
                    // Same monitor as the synchronized getCachedSponsors, so readers on other
                    // threads see the new list.
                    synchronized (MTSponsorManager.this) {
                        mSponsors = sponsors;
                    }
                } catch (Exception e) {
                    MTDebug.log("Could not get sponsors: " + e.getMessage());
                    // Network errors, a non-zero status and bad JSON all fall back to a copy of
                    // the last good list, leaving the cache as it was.
                    sponsors = getCachedSponsors();
                }
                deliver(listener, sponsors);
            }
        }, "MTSponsorManager").start();
    }

    private synchronized List<MTSponsor> getCachedSponsors() {
        return new ArrayList<MTSponsor>(mSponsors);
    }

    private void deliver(final MTSponsorsListener listener, final List<MTSponsor> sponsors) {
        if (listener == null) {
            return;
        }
        // Posting even from the main thread means the callback never runs inline inside
        // getSponsors.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRecievedSponsors(sponsors);
            }
        });
    }

    /**
     * Throws when the answer is not a success.
     */
    static List<MTSponsor> parseSponsors(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        // A missing status_code reads as -1 and fails like any non-zero value; {"status_code":3}
        // throws "status_code 3".
        if (json.optInt("status_code", -1) != 0) {
            throw new Exception("status_code " + json.opt("status_code"));
        }
        // A missing data array throws JSONException; an empty array gives an empty list, which
        // then replaces the cache.
        JSONArray data = json.getJSONArray("data");
        List<MTSponsor> sponsors = new ArrayList<MTSponsor>();
        for (int i = 0; i < data.length(); i++) {
            sponsors.add(new MTSponsor(data.getJSONObject(i)));
        }
        return sponsors;
    }
}
