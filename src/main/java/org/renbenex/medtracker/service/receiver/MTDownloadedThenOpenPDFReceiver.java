/*
 * Opens one finished download as a PDF through MTNavigation, instead of the generic view intent
 * the parent builds, using the download id and activity the parent stores.
 */
package org.renbenex.medtracker.service.receiver;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.renbenex.medtracker.navigation.MTNavigation;

public class MTDownloadedThenOpenPDFReceiver extends MTDownloadedThenOpenReceiver {

    public MTDownloadedThenOpenPDFReceiver(DownloadManager dm, long fileID, Activity mActivity) {
        super(dm, fileID, mActivity);
    }

    @Override
    public void onReceive(Context ctxt, Intent intent) {
        // The broadcast intent is not read, so any broadcast this receiver gets opens the stored
        // download id.
        Uri mostRecentDownload = dm.getUriForDownloadedFile(fileID);
        MTNavigation.openPDFFile(this.mActivity, mostRecentDownload);
    }

}
