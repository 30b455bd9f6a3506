package org.renbenex.medtracker.util;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTAPIDateManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.http.MTHttpConnection;

/**
 * Sync of the local health data with the server of the current account's domain.
 * <p>
 * Upload: POST {@value #SUFFIX_SYNC} with {"records":[record JSON]}; the answer
 * {"status_code":0,"data":[{"local_id":n,"id":server id}]} names the records the server took.
 * Download: GET {@value #SUFFIX_HEALTH_DATA} with field_ids (comma separated), from and to (epoch
 * ms); the answer is {"status_code":0,"data":[record JSON]}.
 * Both block: run them off the main thread.
 */
public class MTDBUtil {

    public static final String SUFFIX_SYNC = "/api/health_data/sync";
    public static final String SUFFIX_HEALTH_DATA = "/api/health_data";

    private static final int BATCH_SIZE = 100;

    private static String baseUrl() {
        if (!MTAccountManager.getInstance().isLoggedIn()) {
            return null;
        }
        // The debug server override replaces the account's host, as for every other request.
        String host = MTDebug.getDebugOverrideBaseURL();
        if (host == null || host.length() == 0) {
            MTAccount account = MTAccountManager.getInstance().getAccount();
            if (account == null || account.getDomain() == null || account.getDomain().getHostname() == null) {
                return null;
            }
            host = account.getDomain().getHostname();
        }
        return "https://" + host.replace("https://", "").replace("http://", "");
    }

    private static List<NameValuePair> jsonHeaders() {
        List<NameValuePair> headers = MTAccountManager.getInstance().getRequestHeaders();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        return headers;
    }

    /**
     * Sends the records the server does not hold yet, in batches, and marks each one the server
     * accepts as saved. A record that changes while it is being sent stays dirty. Returns false
     * when there is no logged-in account or a request fails; what was sent before stays saved.
     */
    public static synchronized boolean syncDBDataToServer() {
        String base = baseUrl();
        if (base == null) {
            MTDebug.log("Sync skipped: no logged in account");
            return false;
        }
        MTHttpConnection connection = new MTHttpConnection();
        while (true) {
            List<MTHealthData> dirty = DBQuery.getDirtyData(BATCH_SIZE);
            if (dirty.isEmpty()) {
                return true;
            }
            Map<Long, MTHealthData> byLocalId = new HashMap<Long, MTHealthData>();
            JSONArray records = new JSONArray();
            for (MTHealthData data : dirty) {
                byLocalId.put(data.getLocalId(), data);
                records.put(data.toJSONObject());
            }
            int accepted = 0;
            try {
                JSONObject body = new JSONObject();
                body.put("records", records);
                String response = connection.doRequest(base + SUFFIX_SYNC, "POST",
                        MTAccountManager.getInstance().getRequestParams(), jsonHeaders(), body.toString());
                JSONObject json = new JSONObject(response);
                if (json.optInt("status_code", -1) != 0) {
                    MTDebug.log("Sync refused: " + response);
                    return false;
                }
                JSONArray results = json.optJSONArray("data");
                for (int i = 0; results != null && i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    MTHealthData data = byLocalId.get(result.optLong("local_id", -1));
                    if (data != null) {
                        DBQuery.markSaved(data, result.isNull("id") ? null : result.optString("id", null));
                        accepted++;
                    }
                }
            } catch (MHHapiException e) {
                MTDebug.log("Sync failed: " + e);
                return false;
            } catch (JSONException e) {
                MTDebug.log("Sync answer not understood: " + e.getMessage());
                return false;
            }
            if (accepted == 0) {
                return false;
            }
        }
    }

    /**
     * Fetches the records of the fields in [from, to] from the server and stores them, unless
     * that range was fetched before (see MTAPIDateManager). Returns true when new records were
     * stored.
     */
    public static boolean downloadHealthData(List<String> fieldIds, Date from, Date to) {
        String base = baseUrl();
        if (base == null || fieldIds == null || fieldIds.isEmpty()) {
            return false;
        }
        MTAPIDateManager dates = MTAPIDateManager.getInstance(MTApp.getContext());
        if (dates.isRangeSynced(fieldIds, from, to)) {
            return false;
        }
        Map<String, String> params = MTAccountManager.getInstance().getRequestParams();
        params.put("field_ids", join(fieldIds));
        if (from != null) {
            params.put("from", String.valueOf(from.getTime()));
        }
        if (to != null) {
            params.put("to", String.valueOf(to.getTime()));
        }
        try {
            String response = new MTHttpConnection().doRequest(base + SUFFIX_HEALTH_DATA, "GET",
                    params, jsonHeaders(), null);
            JSONObject json = new JSONObject(response);
            if (json.optInt("status_code", -1) != 0) {
                return false;
            }
            JSONArray records = json.optJSONArray("data");
            int stored = 0;
            for (int i = 0; records != null && i < records.length(); i++) {
                MTHealthData data = new MTHealthData(records.getJSONObject(i));
                data.setLocalId(-1);
                DBQuery.saveFromServer(data);
                stored++;
            }
            dates.setRangeSynced(fieldIds, from, to);
            return stored > 0;
        } catch (MHHapiException e) {
            MTDebug.log("Download failed: " + e);
        } catch (JSONException e) {
            MTDebug.log("Download answer not understood: " + e.getMessage());
        }
        return false;
    }

    private static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item);
        }
        return sb.toString();
    }
}
