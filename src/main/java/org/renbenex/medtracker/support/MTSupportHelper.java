/*
 * Runs a problem-report upload in the background, then opens a support email that carries the
 * resulting report id. startSupportProcess builds the task with getProblemReportTask and runs it
 * with no arguments. The listener from getReportTaskListener shows a loading dialog before the
 * task runs. After the task, it dismisses the dialog and sends the email; on cancel, it only
 * dismisses the dialog. mContext and mActivity hold the same activity.
 */
package org.renbenex.medtracker.support;

import android.app.Activity;
import android.os.AsyncTask;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.thread.MTBasicTaskStateListener;
import org.renbenex.medtracker.thread.MTProblemReportTask;
import org.renbenex.medtracker.util.MTSupportUtil;
import org.renbenex.medtracker.view.MTLoadingDialog;

@Instrumented
public class MTSupportHelper {
    Activity mContext;
    MTLoadingDialog mLoadingDialog;
    int mEmailResourceId;
    Activity mActivity;
    List<File> mFileList;
    JSONArray mCustomDataArray;

    public MTSupportHelper(Activity activityContext, List<File> fileList, JSONArray customDataArray, MTLoadingDialog loadingDialog){
        this.mActivity = activityContext;
        this.mContext = activityContext;
        this.mEmailResourceId = R.string.support_email_address;
        this.mFileList = fileList;
        this.mCustomDataArray = customDataArray;
        this.mLoadingDialog = loadingDialog;
    }

    public MTProblemReportTask getProblemReportTask(){
        // Each call replaces the dialog given to the constructor with a new one. The listener
        // shows and dismisses whichever dialog the field holds at that moment.
        mLoadingDialog = new MTLoadingDialog(mContext);
        MTBasicTaskStateListener listener = getReportTaskListener();
        return new MTProblemReportTask(listener, mFileList, mCustomDataArray);
    }

    public void startSupportProcess(){
        MTProblemReportTask task = getProblemReportTask();
        Void[] none = {};
        // The instrumented execute is used when the task is an AsyncTask. Either way the task runs
        // with an empty argument array.
        if (task instanceof AsyncTask) {
            AsyncTaskInstrumentation.execute((AsyncTask) task, (Object[]) none);
        } else {
            task.execute(none);
        }
    }

    public MTBasicTaskStateListener getReportTaskListener(){
        return new MTBasicTaskStateListener(){

            @Override
            public void onPreExecute() {
                if(mLoadingDialog != null)
                    mLoadingDialog.show();
            }

            @Override
            public void onPostExecute(Object object) {
                if(mLoadingDialog != null)
                    mLoadingDialog.dismiss();
                // The task result must be a String, or this cast throws. For example, "42" is
                // passed to sendSupportEmail as "Problem Report: 42".
                String problemReportID = (String) object;
                MTSupportUtil.sendSupportEmail(mContext, mEmailResourceId, "Problem Report: "+ problemReportID);
            }

            @Override
            public void onCancelled() {
                // On cancel no email is sent.
                if(mLoadingDialog != null)
                    mLoadingDialog.dismiss();
            }
        };
    }

}
