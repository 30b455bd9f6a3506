package org.renbenex.medtracker.network;

import org.renbenex.auth.manager.MTAccountManager;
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
     * Called once the app starts with a signed-in user: data changed while offline is sent to
     * the server.
     */
    public void applicationDidStarted() {
        if (!MTAccountManager.getInstance().isLoggedIn()) {
            return;
        }
        try {
            MTSyncDirtyDataIntentService.syncDirtyData(MTApp.getContext());
        } catch (RuntimeException e) {
            MTDebug.log("Sync not started: " + e.getMessage());
        }
    }
}
