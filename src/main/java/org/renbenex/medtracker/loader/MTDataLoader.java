package org.renbenex.medtracker.loader;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTHttpConnection;

/**
 * Loads text from a URL off the main thread (GET, with the account's headers).
 */
public class MTDataLoader {

    public interface MTDataListener<T> {
        void onNewDataReceived(String url, T data);
    }

    private static MTDataLoader sInstance;

    private final Map<String, String> mCache = new HashMap<String, String>();
    private final Map<String, Long> mCacheTimes = new HashMap<String, Long>();

    public static synchronized MTDataLoader getInstance() {
        if (sInstance == null) {
            sInstance = new MTDataLoader();
        }
        return sInstance;
    }

    /**
     * Loads the URL and hands the text to the listener (which may be null) on the main thread.
     * A text loaded less than cacheSeconds ago is handed over again without a request; a failed
     * request is tried again up to retries times. Nothing is handed over when all tries fail.
     */
    public void getStringData(final String url, final int cacheSeconds, final int retries,
            final MTDataListener<String> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = load(url, cacheSeconds, retries);
                if (data != null && listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onNewDataReceived(url, data);
                        }
                    });
                }
            }
        }).start();
    }

    private String load(String url, int cacheSeconds, int retries) {
        synchronized (mCache) {
            Long time = mCacheTimes.get(url);
            if (cacheSeconds > 0 && time != null && System.currentTimeMillis() - time < cacheSeconds * 1000L) {
                return mCache.get(url);
            }
        }
        for (int attempt = 0; attempt <= Math.max(0, retries); attempt++) {
            try {
                String data = new MTHttpConnection().doRequest(url, "GET", null,
                        MTAccountManager.getInstance().getRequestHeaders(), null);
                synchronized (mCache) {
                    mCache.put(url, data);
                    mCacheTimes.put(url, System.currentTimeMillis());
                }
                return data;
            } catch (MHHapiException e) {
                MTDebug.log("Loading " + url + " failed: " + e.getMessage());
            }
        }
        return null;
    }
}
