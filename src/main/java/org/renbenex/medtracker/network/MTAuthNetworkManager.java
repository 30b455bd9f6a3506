package org.renbenex.medtracker.network;

import android.text.TextUtils;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTUser;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.service.MTSyncDirtyDataIntentService;

/**
 * Network work tied to the signed-in account's life in the app.
 */
public class MTAuthNetworkManager {

    private static MTAuthNetworkManager sInstance;

    public static synchronized MTAuthNetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new MTAuthNetworkManager();
        }
        return sInstance;
    }

    /**
     * Called once the app starts with a signed-in user. A user the server knows logs in again
     * with its secret, so the login listeners run (the tips reload on login) and a secret the
     * server refuses opens the re-auth screen; data changed while offline is sent to the server.
     */
    public void applicationDidStarted() {
        MTUser user = MTAccountManager.getInstance().getAccount().getUser();
        if (user == null) {
            return;
        }
        if (!TextUtils.isEmpty(user.getId())) {
            MTAccountManager.getInstance().login(null);
        }
        try {
            MTSyncDirtyDataIntentService.syncDirtyData(MTApp.getContext());
        } catch (RuntimeException e) {
            MTDebug.log("Sync not started: " + e.getMessage());
        }
    }
}
