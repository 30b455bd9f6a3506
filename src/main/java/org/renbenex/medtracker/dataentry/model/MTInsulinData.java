package org.renbenex.medtracker.dataentry.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * An "Insulin" record; its value holds the units taken, the insulin type and, when known, the
 * brand. Several doses may be logged on one day, each at its own time of day.
 */
public class MTInsulinData extends MTHealthData {

    public static final String FIELD_ID = "Insulin";

    public MTInsulinData(Date date) {
        super(date, FIELD_ID, new JSONObject());
    }

    public MTInsulinData(MTHealthData data) throws JSONException {
        super(data);
        requireJsonValue();
    }

    public float getInsulinValue() {
        return (float) jsonValue().optDouble("value", 0);
    }

    public void setInsulinValue(float units) {
        putJsonValue("value", (double) units);
    }

    public String getInsulinType() {
        return jsonValue().optString("type", null);
    }

    public void setInsulinType(String type) {
        putJsonValue("type", type);
    }

    /**
     * Null removes the brand.
     */
    public void setInsulinBrand(String brand) {
        putJsonValue("brand", brand);
    }
}
