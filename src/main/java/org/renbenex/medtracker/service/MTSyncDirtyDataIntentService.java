/*
 * Runs a rate-limited sync of local database data to the server on the service's worker thread.
 * Callers use syncDirtyData, which takes the intent MTAuthRouter gives for the "sync" suffix, tags
 * it with an action id and starts the service. On API 26 and later it starts as a foreground
 * service, and onCreate must then post its notification. onHandleIntent compares the current time
 * with a timestamp kept in preferences. It syncs only when more than a minute has passed, and then
 * stores the new time.
 */
package org.renbenex.medtracker.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Date;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTDBUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTSyncDirtyDataIntentService extends IntentService {
    protected static final String SYNC_ACTION_ID = "sync_action";
    protected static final String ACTION_ID_KEY = "sync_action_id";
    /**
     * 60,000 ms. The check is strictly greater than, so a trigger exactly 60,000 ms after the last
     * sync is skipped.
     */
    protected static final long TIME_BETWEEN_SYNCS = 1000 * 60; // One min
    protected static final String LAST_SYNC_TIME_KEY = "last_sync_time_key";
    protected static final String SYNC_CHANNEL_ID = "mt_sync";

    public MTSyncDirtyDataIntentService(){
        this("MTSynDirtyDataIntentService");
    }

    public MTSyncDirtyDataIntentService(String name) {
        super(name);
    }

    public static void syncDirtyData(Context c){
        doAction(c, SYNC_ACTION_ID);
    }

    private static void doAction(Context c, String actionID){
        Intent intent = MTAuthRouter.getIntentWithActionSuffix("sync");
        intent.putExtra(ACTION_ID_KEY, actionID);
        // On API 26 and later, startForegroundService obliges the service to call startForeground
        // soon after it starts, which onCreate does.
        if(Build.VERSION.SDK_INT >= 26) {
            c.startForegroundService(intent);
        } else {
            c.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            // Pairs with startForegroundService in doAction. Without it the platform treats the
            // foreground start as failed. The notification needs a channel, or the platform
            // rejects it and the app crashes.
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(SYNC_CHANNEL_ID,
                    getString(R.string.Sync_Notification_Channel), NotificationManager.IMPORTANCE_LOW));
            // The notification id passed to startForeground must be non-zero.
            startForeground(1, new Notification.Builder(this, SYNC_CHANNEL_ID).build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MTDebug.breadCrumb("Clean Triggered");
        // The time is saved only after clean() returns. If clean throws, no time is recorded and
        // the next trigger tries again.
        if(enoughTimePassedSinceLastSync()){
            clean();
            saveSyncTime();
        }
    }

    protected void saveSyncTime(){
        saveSyncTime(new Date());
    }

    protected void saveSyncTime(Date d){
        MTPreferenceUtil.setDateForKey(d, LAST_SYNC_TIME_KEY);
    }

    protected Date getLastSyncTime(){
        Date d = MTPreferenceUtil.getDateForKey(LAST_SYNC_TIME_KEY);
        // With no stored date the epoch is used, so on a first run the elapsed time is the whole
        // current epoch time and the sync goes ahead.
        if(d == null){
            d = new Date(0);
        }
        return d;
    }

    @SuppressWarnings({"NumericCastThatLosesPrecision"})
    protected boolean enoughTimePassedSinceLastSync(){
        Date lastSync = getLastSyncTime();
        Date now = new Date();
        // Example: last sync at 10:00:00.000 and now 10:00:59.999 gives 59,999, so there is no
        // sync. If the clock moved back before the saved time, the result is negative, and syncing
        // waits until the clock is more than a minute past it.
        long timeBetweenLastSyncAndNow = now.getTime() - lastSync.getTime();
        return timeBetweenLastSyncAndNow > TIME_BETWEEN_SYNCS;
    }

    public void clean(){
        MTDebug.log("Clean, Logged In: "+MTAccountManager.getInstance().isLoggedIn());
        MTDebug.breadCrumb("Data Clean");
        MTDBUtil.syncDBDataToServer();
    }
}
