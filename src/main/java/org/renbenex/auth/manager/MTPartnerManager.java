/*
 * Holds partner-specific behaviour tied to the domain id in R.string.domain_id_dp. This covers a
 * login listener that reloads unit preferences, a logout request, a keep-active ping, a report
 * download handler for a WebView and a URL override rule. The lazily created singleton sets up the
 * listener and the two per-domain action maps in its constructor. performLogoutAction and
 * notifyPartnerLoginActive look up MTValues.getDomainId() in those maps and do nothing for other
 * domains. insertCustomAction attaches a download listener that checks the storage write
 * permission, requests it when missing and downloads through DownloadManager once it is granted.
 */
package org.renbenex.auth.manager;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.auth.model.MTAccount;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.service.receiver.MTDownloadedThenOpenReceiver;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTPartnerManager {
    /**
     * Lock for the lazy creation in getInstance, so concurrent first calls still produce exactly
     * one instance.
     */
    protected static final Object mutex = new Object();
    protected static MTPartnerManager _singleton = null;

    /**
     * Request code passed to requestPermissions and checked again in the permission callback. Only
     * results carrying this code start a download.
     */
    public int dynacareDownloadPermissionRequestCode = 11;

    public static MTPartnerManager getInstance() {
        synchronized (mutex) {
            if (_singleton == null) {
                _singleton = new MTPartnerManager();
            }
            return _singleton;
        }
    }

    /**
     * Both maps are filled here, before any caller can reach performLogoutAction or
     * notifyPartnerLoginActive, which would otherwise read a null map.
     */
    private MTPartnerManager() {
        initLoginAction();
        initLogoutAction();
        initKeepActiveAction();
    }

    //Login actions
    private void initLoginAction() {
        // The flag is read once, at construction. A later change does not add or remove the
        // listener, and the listener is registered only once because the singleton is built once.
        if (MTValues.getISDynacare()) {
            MTAccountManager.getInstance().addLoginListener(new MTAccountManager.MTAccountLoginListener() {
                @Override
                public void didLoginWithAccount(MTAccount account, boolean isSignUp) {
                    // The callback body is empty, so the login flow neither waits for nor reacts
                    // to the preference refresh.
                    MTPreferenceUtil.readUnitPrefsFromServer(new MHCallback() {
                        @Override
                        public void done() {

                        }
                    });
                }
            });
        }
    }

    //Logout Action
    private Map<String, PartnerLogOutAction> logOutActionHashMap;

    private void initLogoutAction() {
        // Holds a single entry, keyed by the partner domain id, so performLogoutAction finds an
        // action only for that domain.
        logOutActionHashMap = new HashMap<>();
        String dynacareDomainId = MTApp.getInstance().getResources().getString(R.string.domain_id_dp);
        logOutActionHashMap.put(dynacareDomainId, new PartnerLogOutAction() {
            @Override
            public void performLogoutAction() {
                // Fire-and-forget: the listener argument is null, so the logout response is
                // discarded.
                MTDataLoader.getInstance().getStringData(MTC.url.getDynacareLogOutUrl(), 0, 0, null);
            }
        });
    }

    //Keep active actions
    private Map<String, PartnerKeepActiveAction> keepActiveActionHashMap;

    private void initKeepActiveAction() {
        keepActiveActionHashMap = new HashMap<>();
        String dynacareDomainId = MTApp.getInstance().getResources().getString(R.string.domain_id_dp);
        keepActiveActionHashMap.put(dynacareDomainId, new PartnerKeepActiveAction() {
            @Override
            public void performKeepActiveAction() {
                // Ping the partner server to keep the session alive.
                MTDataLoader.getInstance().getStringData(MTC.url.getDynacareKeepActiveUrl(), 0, 0,
                        new MTDataLoader.MTDataListener<String>() {
                            @Override
                            public void onNewDataReceived(String url, String data) {
                                // The keep-active response is only written to the debug log; its
                                // content does not change any state.
                                MTDebug.log("Data returned " + data);
                            }
                        }
                );
            }
        });
    }

    public void insertCustomAction(final Activity mActivity, final WebView mWebView, final String url) {
        // The listener is set only when the flag is on and the page URL looks like a report or PDF
        // download. For any other URL the WebView's existing download listener is left untouched.
        if (MTValues.getISDynacare() && (url.contains("getReport?reportId=") || url.contains("pdf_download"))) {//dynacare
            mWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                        String contentDisposition, String mimetype,
                        long contentLength) {

                    // Runs for each download the WebView starts, so the permission is checked
                    // again every time.
                    int permissionStatus = ContextCompat.checkSelfPermission(mActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (permissionStatus != PackageManager.PERMISSION_GRANTED) {

                        Log.d("Permission", "Write External Storage permission not granted yet");

                        // Only an MTBaseActivity can pass the result to a listener. With any other
                        // activity the permission is still requested, but nothing starts the
                        // download after it is granted.
                        if (mActivity instanceof MTBaseActivity) {
                            ((MTBaseActivity) mActivity).addPermissionListener(
                                    new MTBaseActivity.PermissionListener() {
                                        @Override
                                        public void onPermissionGranted(int requestCode,
                                                @NonNull String[] permissions,
                                                @NonNull int[] grantResults) {

                                            // Downloads only when the code matches and the first
                                            // result is granted. An empty results array, as
                                            // delivered for an interrupted request, does nothing.
                                            if (requestCode
                                                    == dynacareDownloadPermissionRequestCode) {
                                                // Callback of request permission called
                                                if (grantResults.length > 0
                                                        && grantResults[0]
                                                        ==
                                                        PackageManager.PERMISSION_GRANTED) {
                                                    // Download PDF because Write External Storage
                                                    // permission granted.
                                                    downloadDynacareFile(mActivity, userAgent, url);
                                                }
                                            }
                                        }
                                    }
                            );
                        }

                        // Request for Write External Storage permission
                        ActivityCompat.requestPermissions(
                                mActivity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                dynacareDownloadPermissionRequestCode
                        );
                    }
                    else {
                        // The permission is already held, so the file downloads at once.
                        downloadDynacareFile(mActivity, userAgent, url);
                    }
                }
            });
        }
    }

    private void downloadDynacareFile(final Activity mActivity, final String userAgent, final String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); // Show download progress on notification bar
        // Every report download asks for the same file name in the public Downloads directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "DynacareNewReportPDFfile.pdf");

        // Copies the WebView's cookies for this URL and its user agent into the request, so the
        // server sees the same session as the page that started the download.
        String cookies = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader("User-Agent", userAgent); // Add cookie and User-Agent to request
        request.addRequestHeader("cookie", cookies);

        DownloadManager dm = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE); // Download the file
        // The id returned by enqueue identifies this download and is handed to the receiver
        // together with the manager and the activity.
        long fileID = dm.enqueue(request);

        MTDownloadedThenOpenReceiver onCompleteListener = new MTDownloadedThenOpenReceiver(
                dm,
                fileID,
                mActivity
        );

        // After download complete, open the file.
        mActivity.registerReceiver(onCompleteListener, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE ));
    }

    /**
     * Returns true only when three things hold: the current domain is the partner domain, the
     * current page is a wrong-login or registration page, and the target ends with logout.htm or
     * logout. In that case it also opens the target through ACTION_VIEW. For example, leaving
     * login_wrong_password_attempt.html for a URL ending in logout starts the intent and returns
     * true. Every other combination returns false and starts nothing.
     */
    public boolean shouldHandleURLOverride(String currentURL, String goingURL, Activity activity) {
        boolean shouldHandle = false;
        MTDebug.log("Going url is " + goingURL + " and original url is  " + currentURL);
        // domainId must be non-null, because equals is called on it.
        String domainId = MTValues.getDomainId();
        String dynacareDomainId = MTApp.getInstance().getResources().getString(R.string.domain_id_dp);

        if (domainId.equals(dynacareDomainId)) {
            if (currentURL.contains("login_wrong_username_attempt.html") ||
                    currentURL.contains("login_wrong_password_attempt.html") ||
                    currentURL.contains("user_registration.htm")) {
                if (goingURL.endsWith("logout.htm") || goingURL.endsWith("logout")) {
                    MTDebug.log("url matched.  Going there");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(goingURL));
                    activity.startActivity(browserIntent);
                    shouldHandle = true;
                } else {
                    shouldHandle = false;
                }
            } else {
                shouldHandle = false;
            }
        } else {
            shouldHandle = false;
        }
        return shouldHandle;
    }

    public void performLogoutAction() {
        String domainId = MTValues.getDomainId();
        // With no entry for the current domain there is no logout step.
        PartnerLogOutAction action = logOutActionHashMap.get(domainId);
        if (action != null) {
            action.performLogoutAction();
        }
    }

    public void notifyPartnerLoginActive() {
        String domainId = MTValues.getDomainId();
        // Only the partner domain has an entry; for other domains this does nothing.
        PartnerKeepActiveAction action = keepActiveActionHashMap.get(domainId);
        if (action != null) {
            action.performKeepActiveAction();
        }
    }

    /**
     * Implementations are stored per domain id in keepActiveActionHashMap; PartnerLogOutAction is
     * stored the same way in logOutActionHashMap.
     */
    public interface PartnerKeepActiveAction {
        public void performKeepActiveAction();
    }

    public interface PartnerLogOutAction {
        public void performLogoutAction();
    }

}
