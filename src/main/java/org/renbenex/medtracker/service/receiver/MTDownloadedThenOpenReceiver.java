/*
 * A receiver bound to a single download: it keeps the DownloadManager, the download id and the
 * activity given at construction. When it fires, it ignores the incoming intent and asks the
 * system to view that download's content URI with the MIME type DownloadManager reports.
 */
package org.renbenex.medtracker.service.receiver;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

public class MTDownloadedThenOpenReceiver extends BroadcastReceiver {

    protected DownloadManager dm;
    protected long fileID;
    protected Activity mActivity;
    
    public MTDownloadedThenOpenReceiver(DownloadManager dm, long fileID, Activity mActivity){
        this.dm = dm;
        this.fileID = fileID;
        this.mActivity = mActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent openFileIntent = new Intent(Intent.ACTION_VIEW); 
        Uri mostRecentDownload = dm.getUriForDownloadedFile(fileID);
        String filenameTYPE = dm.getMimeTypeForDownloadedFile(fileID);
        openFileIntent.setDataAndType(mostRecentDownload, filenameTYPE); 
        // The read-permission flag lets the viewing app open the content URI. The new-task flag
        // starts it in its own task.
        openFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            mActivity.startActivity(openFileIntent);
        }catch(ActivityNotFoundException e){
            Toast.makeText(mActivity, MTValues.getString(R.string.No_Handler_For_This_File_Type), Toast.LENGTH_LONG).show();
        }
    }

}
