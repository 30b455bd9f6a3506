package org.renbenex.medtracker.hd;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A "Blood glucose" record; its value is {"type": reading type, "value": glucose in mg/dL}.
 */
public class MTBloodGlucoseData extends MTHealthData {

    public static final String FIELD_ID = "Blood glucose";

    public MTBloodGlucoseData(Date date) {
        super(date, FIELD_ID, new JSONObject());
    }

    public MTBloodGlucoseData(MTHealthData data) throws JSONException {
        super(data);
        requireJsonValue();
    }

    /**
     * The reading type, such as "Fasting"; the text "null" when stored as null, empty when unset.
     */
    public String getGlucoseType() {
        return jsonValue().optString("type");
    }

    public void setGlucoseType(String type) {
        putJsonValue("type", type == null ? JSONObject.NULL : type.trim());
    }

    public float getGlucoseValue() {
        return (float) jsonValue().optDouble("value", 0);
    }

    public void setGlucoseValue(float value) {
        putJsonValue("value", (double) value);
    }
}
