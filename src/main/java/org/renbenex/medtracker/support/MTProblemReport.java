/*
 * Builds a problem report zip and uploads it. The constructor deletes the temporary zip and JSON
 * files left by an earlier report. send adds the account JSON (when there is an account), the
 * preferences and the device data to the custom data array, and writes the array to a file. It
 * zips that file with the database, the log file and the caller's files, and posts the zip as one
 * multipart part. The temporary files are deleted after the upload attempt, and the result is a
 * report id or a readable error text.
 */
package org.renbenex.medtracker.support;

import android.content.Context;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.debug.MTLog4j;
import org.renbenex.medtracker.http.MTHttpConnection;
import org.renbenex.medtracker.util.MTIOutil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSupportUtil;

@Instrumented
public class MTProblemReport {

    private static final String PROBLEM_REPORT_FILE = "problem_report.zip";
    private static final String CUSTOM_DATA_FILE = "custom_data.json";
    Context mContext;
    List<String> filesToDelete;

    public MTProblemReport(){
        this.mContext = MTApp.getContext();
        filesToDelete = new ArrayList<String>();
        filesToDelete.add(PROBLEM_REPORT_FILE);
        filesToDelete.add(CUSTOM_DATA_FILE);
        // Removes files left from an earlier run so stale data is not zipped.
        clean();
    }

    public String send(List<File> fileList, JSONArray customDataArray){
        String ZIP_FILE_PATH = MTIOutil.getFilePathForFileName(PROBLEM_REPORT_FILE);

        // Null arguments become empty collections. A non-null list or array from the caller is
        // changed in place, because entries are appended to it.
        if(fileList == null) fileList = new ArrayList<File>();
        if(customDataArray == null) customDataArray = new JSONArray();

        if (MTAccountManager.getInstance().getAccount() != null) {
            customDataArray.put(MTAccountManager.getInstance().getAccount().toJSONObject());
        }
        customDataArray.put(MTPreferenceUtil.getPreferencesJSON());
        customDataArray.put(MTSupportUtil.getDeviceData());
        try {
            // Writes the array pretty-printed with an indent of 4. A JSONException is only logged,
            // and the zip is still built.
            MTIOutil.writeToNewFile(CUSTOM_DATA_FILE, customDataArray instanceof JSONArray ? JSONArrayInstrumentation.toString((JSONArray)customDataArray, 4) : customDataArray.toString(4));
        } catch (JSONException e) {
            MTDebug.log(e.getClass() +": "+ e.getMessage());
        }
        fileList.add(new File(mContext.getFilesDir().getAbsolutePath() +"/"+ CUSTOM_DATA_FILE));
        fileList.add(new File(MTLog4j.getFileLocation()));

        List<String> filesToZip = new ArrayList<String>();
        // The database file is listed first, then each file from fileList; each is added only when
        // it exists.
        MTIOutil.addFileToListIfExists(filesToZip, mContext.getDatabasePath("mt_healthdata.sqlite"));
        for(File f : fileList){
            MTIOutil.addFileToListIfExists(filesToZip, f);
        }
        MTIOutil.compressFiles(ZIP_FILE_PATH, filesToZip);

        List<MHHttpConnection.MultiPartPostPart> fileParamPathList = new ArrayList<MHHttpConnection.MultiPartPostPart>();
        fileParamPathList.add(new MHHttpConnection.MultiPartPostPart("problem_report[zip_file]", ZIP_FILE_PATH));

        String response;
        // Stays "unavailable" when the post throws MHHapiException.
        String problemReportID = "unavailable";
        try {
            response = new MTHttpConnection().doMultiPartPost(MTC.url.getProblemReportUrl(), MTAccountManager.getInstance().getRequestHeaders(), MTSupportUtil.getProblemReportParams(), fileParamPathList);
            MTDebug.log("response "+ response);
            problemReportID = getProblemReportId(response);
        } catch (MHHapiException e) {
            MTDebug.log(e.getClass() +": "+ e.getMessage());
        }

        clean();

        return problemReportID;
    }

    private String getProblemReportId(String response){
        // Always returns text, never null. For {"status_code":0,"data":{"id":"42"}} it returns
        // "42". A missing status_code reads as -1 and gives "error status for …". Status 0 without
        // a "data" object throws and gives "JSONException for […]".
        if(TextUtils.isEmpty(response)) return "empty response";
        try {
            JSONObject json = JSONObjectInstrumentation.init(response);
            if(json.optInt("status_code", -1) == 0){
                JSONObject data = json.getJSONObject("data");
                return data.optString("id", "ID unavailable for "+ response);
            } else {
                return "error status for "+ response;
            }
        } catch (JSONException e) {
            return "JSONException for ["+ response +"]";
        }
    }

    /**
     * Deletes the two fixed temporary file names through MTIOutil, relative to the app context.
     */
    public void clean(){
        for(String fileName : filesToDelete)
            MTIOutil.deleteFile(mContext, fileName);
    }
}
