/*
 * Stores the diabetes type and the target blood glucose range in the preferences and keeps the
 * range in step with the server. Each threshold setter writes its preference, marks the range as
 * unsent and starts a background PUT. initValueFromLocalAndRemote either sends an unsent range
 * again or reads the server's range into the preferences, so a local change is not replaced by the
 * server's older value. readRange and sendRange are synchronized on the singleton, so only one
 * request runs at a time. The type follows the "Diabetes Type" health record through an observer
 * registered once, when the singleton is built.
 */
package org.renbenex.medtracker.diabetes;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.hd.MTHealthDataObservationManager;
import org.renbenex.medtracker.http.MTHttpConnection;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * The user's diabetes type and target blood glucose range. Both are kept in the preferences;
 * the range is also kept on the server ({@value #SUFFIX_RANGE}: GET answers
 * {"status_code":0,"data":{"hypo":n,"hyper":n}}, PUT takes hypo and hyper), and a change that
 * could not be sent is sent on the next initValueFromLocalAndRemote.
 */
public class MTDiabetesManager {

    public static final String SUFFIX_RANGE = "/api/diabetes_range";

    /**
     * Used when no custom threshold is stored, and the values that isThisRangeDefault compares
     * against.
     */
    public static final int DEFAULT_HYPO = 70;
    public static final int DEFAULT_HYPER = 180;

    static final String KEY_DIABETES_TYPE = "mt_diabetes_type";
    static final String KEY_HYPO = "mt_custom_hypo_threshold";
    static final String KEY_HYPER = "mt_custom_hyper_threshold";
    /**
     * Set to true by any local change to the range. It is cleared only after a PUT succeeds while
     * the stored range still equals the range that was sent.
     */
    static final String KEY_RANGE_UNSENT = "mt_custom_range_unsent";

    /**
     * Field names looked up for their localized labels, in this order.
     */
    private static final String[] DIABETES_TYPES = { "Type 1", "Type 2", "LADA", "Gestational",
            "Prediabetes" };

    private static MTDiabetesManager sInstance;

    public static synchronized MTDiabetesManager getInstance() {
        if (sInstance == null) {
            sInstance = new MTDiabetesManager();
        }
        return sInstance;
    }

    /**
     * Runs once, from getInstance, so only one observer is registered. Saving the record stores
     * its value as the type, and deleting the record clears the type to empty.
     */
    private MTDiabetesManager() {
        // The profile saves the type as a health record; the preference follows it.
        MTHealthDataObservationManager.getSharedManager().registerObserverForFieldName("Diabetes Type",
                new MTHealthDataObservationManager.MTHealthDataObserver() {
                    @Override
                    public void onDataSaved(MTHealthData healthData) {
                        setDiabetesType(healthData.getValueAsStringValue());
                    }

                    @Override
                    public void onDataDeleted() {
                        setDiabetesType("");
                    }
                });
    }

    /**
     * Returns one localized string per entry of DIABETES_TYPES, in the same order.
     */
    public List<MTInternationalizedString> getAllDiabeteType() {
        List<MTInternationalizedString> types = new ArrayList<MTInternationalizedString>();
        for (String type : DIABETES_TYPES) {
            types.add(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(type));
        }
        return types;
    }

    /**
     * The stored diabetes type, such as "Type 2"; empty when none was chosen.
     */
    public String getDiabletesType() {
        return MTPreferenceUtil.getStringForKey(KEY_DIABETES_TYPE, "");
    }

    public void setDiabetesType(String type) {
        // Null is stored as empty, which is the same as no type being chosen.
        MTPreferenceUtil.setStringForKey(type == null ? "" : type, KEY_DIABETES_TYPE);
    }

    public MTDiabetesRange getDefaultBloodGlucoseRange() {
        return new MTDiabetesRange(DEFAULT_HYPO, DEFAULT_HYPER);
    }

    public MTDiabetesRange getUserBloodGlucoseRange() {
        // Each threshold falls back to its default on its own. If only hypo was stored as 80, the
        // range is 80 to 180.
        return new MTDiabetesRange(MTPreferenceUtil.getIntForKey(KEY_HYPO, DEFAULT_HYPO),
                MTPreferenceUtil.getIntForKey(KEY_HYPER, DEFAULT_HYPER));
    }

    /**
     * Compares the values only. A custom range set to 70 and 180 also counts as the default.
     */
    public boolean isThisRangeDefault(MTDiabetesRange range) {
        return range.getHypoThreadHold() == DEFAULT_HYPO && range.getHyperThreadHold() == DEFAULT_HYPER;
    }

    /**
     * Each setter starts its own send. Changing both thresholds starts two threads, and each one
     * sends whatever is stored when it gets the lock.
     */
    public void setCustomHypoThreadholdValue(int hypo) {
        MTPreferenceUtil.setIntForKey(hypo, KEY_HYPO);
        rangeChanged();
    }

    public void setCustomHyperThreadholdValue(int hyper) {
        MTPreferenceUtil.setIntForKey(hyper, KEY_HYPER);
        rangeChanged();
    }

    /**
     * "low" below the hypo threshold, "high" at or above the hyper threshold, "normal" between.
     */
    public String getBloodGlucoseValueType(float value) {
        MTDiabetesRange range = getUserBloodGlucoseRange();
        // Rounding happens before comparing, so with the default range 69.5 rounds to 70 and is
        // "normal", and 179.5 rounds to 180 and is "high".
        int rounded = Math.round(value);
        if (rounded >= range.getHyperThreadHold()) {
            return "high";
        } else if (rounded < range.getHypoThreadHold()) {
            return "low";
        }
        return "normal";
    }

    private void rangeChanged() {
        // The flag is set before the thread starts. If the send fails or the process ends first,
        // the next initValueFromLocalAndRemote sends the range again instead of reading the
        // server's range.
        MTPreferenceUtil.setBooleanForKey(true, KEY_RANGE_UNSENT);
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRange();
            }
        }).start();
    }

    public void initValueFromLocalAndRemote() {
        initValueFromLocalAndRemote(null);
    }

    /**
     * Sends a range changed here that the server has not taken yet, or else takes the server's
     * range; the callback then runs on the main thread, whether or not the server answered.
     */
    public void initValueFromLocalAndRemote(final MHCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sending takes priority over reading, so a range changed locally is not
                // overwritten by the server's older value.
                if (MTPreferenceUtil.getBooleanForKey(KEY_RANGE_UNSENT, false)) {
                    sendRange();
                } else {
                    readRange();
                }
                // The callback is posted only after the request has finished or failed, whatever
                // the result. With a null callback nothing is posted.
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.done();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns null when the user is logged out or the account has no hostname. Callers then return
     * without a request, and the unsent flag stays as it is.
     */
    private static String rangeUrl() {
        if (!MTAccountManager.getInstance().isLoggedIn()) {
            return null;
        }
        MTAccount account = MTAccountManager.getInstance().getAccount();
        if (account == null || account.getDomain() == null || account.getDomain().getHostname() == null) {
            return null;
        }
        return "https://" + account.getDomain().getHostname() + SUFFIX_RANGE;
    }

    private synchronized void readRange() {
        String url = rangeUrl();
        if (url == null) {
            return;
        }
        try {
            String response = new MTHttpConnection().doRequest(url, "GET",
                    MTAccountManager.getInstance().getRequestParams(),
                    MTAccountManager.getInstance().getRequestHeaders(), null);
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            // The preferences are updated only when status_code is 0 and the data has both keys. A
            // missing status_code counts as -1 and is ignored. Reading leaves the unsent flag
            // unchanged.
            if (json.optInt("status_code", -1) == 0 && data != null && data.has("hypo") && data.has("hyper")) {
                MTPreferenceUtil.setIntForKey(data.getInt("hypo"), KEY_HYPO);
                MTPreferenceUtil.setIntForKey(data.getInt("hyper"), KEY_HYPER);
            }
        } catch (MHHapiException | JSONException e) {
            MTDebug.log("Blood glucose range not read from the server: " + e.getMessage());
        }
    }

    private synchronized void sendRange() {
        String url = rangeUrl();
        if (url == null) {
            return;
        }
        // The range is read once here, and the check after the response compares against this
        // copy.
        MTDiabetesRange range = getUserBloodGlucoseRange();
        Map<String, String> params = MTAccountManager.getInstance().getRequestParams();
        params.put("hypo", String.valueOf(range.getHypoThreadHold()));
        params.put("hyper", String.valueOf(range.getHyperThreadHold()));
        List<NameValuePair> headers = MTAccountManager.getInstance().getRequestHeaders();
        try {
            String response = new MTHttpConnection().doRequest(url, "PUT", params, headers, null);
            // A status other than 0 leaves the flag set, so the range is sent again on the next
            // init.
            if (new JSONObject(response).optInt("status_code", -1) == 0) {
                // The flag is cleared first and then checked again: if a setter changed the range
                // during the request, for example 70/180 was sent but hyper is now 200, the flag
                // is set again so that 200 is sent later.
                MTPreferenceUtil.setBooleanForKey(false, KEY_RANGE_UNSENT);
                MTDiabetesRange current = getUserBloodGlucoseRange();
                if (current.getHypoThreadHold() != range.getHypoThreadHold()
                        || current.getHyperThreadHold() != range.getHyperThreadHold()) {
                    MTPreferenceUtil.setBooleanForKey(true, KEY_RANGE_UNSENT);
                }
            }
        } catch (MHHapiException | JSONException e) {
            // On failure the flag stays true, so the range is retried by the next setter or init.
            MTDebug.log("Blood glucose range not sent to the server: " + e.getMessage());
        }
    }
}
