package org.renbenex.medtracker.hd;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A "Blood Glucose Schedule" record: how often the user means to test, as an interval
 * ("Daily", "Weekly" or "Monthly") and a number of tests in it. The newest record is the
 * current schedule.
 */
public class MTBloodGlucoseSchedule extends MTHealthData {

    public static final String FIELD_ID = "Blood Glucose Schedule";

    public MTBloodGlucoseSchedule(Date date) {
        super(date, FIELD_ID, new JSONObject());
    }

    public MTBloodGlucoseSchedule(MTHealthData data) throws JSONException {
        super(data);
        requireJsonValue();
    }

    public String getGlucoseScheduleInterval() {
        return jsonValue().optString("interval", null);
    }

    public void setGlucoseScheduleInterval(String interval) {
        putJsonValue("interval", interval);
    }

    public int getGlucoseFreqValue() {
        return jsonValue().optInt("frequency", 0);
    }

    public void setGlucoseFreqValue(int frequency) {
        putJsonValue("frequency", frequency);
    }
}
