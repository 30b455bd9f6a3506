package org.renbenex.medtracker.hd;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.service.MTSyncDirtyDataIntentService;

/**
 * One health record: a field id, the day and time it belongs to, and a value that is a Float,
 * String, JSONObject, Boolean or Date. A record is "saved" once the server holds it; any change
 * made through a setter makes it dirty again until the next sync.
 */
public class MTHealthData {

    public static final String ORIGIN_USER = "user";
    public static final String ORIGIN_DEVICE = "device";
    public static final String SOURCE_TYPE_APP = "RenbenexApplication";

    static final String VALUE_TYPE_FLOAT = "float";
    static final String VALUE_TYPE_STRING = "string";
    static final String VALUE_TYPE_JSON = "json";
    static final String VALUE_TYPE_BOOLEAN = "boolean";
    static final String VALUE_TYPE_DATE = "date";

    protected long mLocalId = -1;
    protected String mServerId;
    protected String mFieldId;
    protected Date mDate;
    protected Date mDateTime;
    protected long mTimeOfDay;
    protected Object mValue;
    protected boolean mDeleted;
    protected boolean mSaved;
    protected long mUpdatedAt;
    protected String mOrigin = ORIGIN_USER;
    protected String mSourceId;
    protected String mSourceType = SOURCE_TYPE_APP;

    public MTHealthData() {
        this(new Date(), null, null);
    }

    public MTHealthData(Date date, String fieldId, Object value) {
        mDate = date;
        mDateTime = date;
        mTimeOfDay = timeOfDayInSeconds(date);
        mFieldId = fieldId;
        mValue = normalizeValue(value);
        mUpdatedAt = System.currentTimeMillis();
    }

    /**
     * Copies every field of the given record, including its local id, so that saving the copy
     * updates the same row.
     */
    public MTHealthData(MTHealthData other) {
        mLocalId = other.mLocalId;
        mServerId = other.mServerId;
        mFieldId = other.mFieldId;
        mDate = other.mDate;
        mDateTime = other.mDateTime;
        mTimeOfDay = other.mTimeOfDay;
        mValue = other.mValue;
        mDeleted = other.mDeleted;
        mSaved = other.mSaved;
        mUpdatedAt = other.mUpdatedAt;
        mOrigin = other.mOrigin;
        mSourceId = other.mSourceId;
        mSourceType = other.mSourceType;
    }

    /**
     * Builds a record from the form written by toJSONObject.
     */
    public MTHealthData(JSONObject json) throws JSONException {
        mLocalId = json.optLong("local_id", -1);
        mServerId = json.isNull("id") ? null : json.optString("id", null);
        mFieldId = json.getString("field_id");
        mDate = new Date(json.getLong("date"));
        mDateTime = json.has("date_time") ? new Date(json.getLong("date_time")) : mDate;
        mTimeOfDay = json.optLong("time_of_day", timeOfDayInSeconds(mDate));
        mValue = valueFromJSON(json.opt("value"), json.optString("value_type", null));
        mDeleted = json.optBoolean("deleted", false);
        mSaved = json.optBoolean("saved", false);
        mUpdatedAt = json.optLong("updated_at", System.currentTimeMillis());
        mOrigin = json.optString("origin", ORIGIN_USER);
        mSourceId = json.isNull("source_id") ? null : json.optString("source_id", null);
        mSourceType = json.optString("source_type", SOURCE_TYPE_APP);
    }

    static long timeOfDayInSeconds(Date date) {
        if (date == null) {
            return 0;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY) * 3600L + cal.get(Calendar.MINUTE) * 60L
                + cal.get(Calendar.SECOND);
    }

    /**
     * Numbers are kept as Float so that a value read back from the database equals the value
     * that was set.
     */
    static Object normalizeValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return value;
    }

    static String valueTypeOf(Object value) {
        if (value instanceof Float) {
            return VALUE_TYPE_FLOAT;
        } else if (value instanceof JSONObject) {
            return VALUE_TYPE_JSON;
        } else if (value instanceof Boolean) {
            return VALUE_TYPE_BOOLEAN;
        } else if (value instanceof Date) {
            return VALUE_TYPE_DATE;
        }
        return VALUE_TYPE_STRING;
    }

    /**
     * The value as text, the way the database and the server keep it.
     */
    static String valueToText(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return value.toString();
    }

    static Object valueFromText(String text, String type) {
        if (text == null) {
            return null;
        }
        try {
            if (VALUE_TYPE_FLOAT.equals(type)) {
                return Float.valueOf(text);
            } else if (VALUE_TYPE_JSON.equals(type)) {
                return new JSONObject(text);
            } else if (VALUE_TYPE_BOOLEAN.equals(type)) {
                return Boolean.valueOf(text);
            } else if (VALUE_TYPE_DATE.equals(type)) {
                return new Date(Long.parseLong(text));
            }
        } catch (JSONException | NumberFormatException e) {
            return text;
        }
        return text;
    }

    static Object valueFromJSON(Object json, String type) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject || json instanceof JSONArray) {
            return json;
        }
        if (type == null) {
            return normalizeValue(json);
        }
        return valueFromText(json.toString(), type);
    }

    /**
     * Marks the record as changed: it needs to be sent to the server again.
     */
    protected void touch() {
        mSaved = false;
        mUpdatedAt = System.currentTimeMillis();
    }

    public long getLocalId() {
        return mLocalId;
    }

    public void setLocalId(long localId) {
        mLocalId = localId;
    }

    public String getServerId() {
        return mServerId;
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    public String getFieldId() {
        return mFieldId;
    }

    public void setFieldId(String fieldId) {
        mFieldId = fieldId;
        touch();
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
        touch();
    }

    public Date getDateTime() {
        return mDateTime != null ? mDateTime : mDate;
    }

    public void setDateTime(Date dateTime) {
        mDateTime = dateTime;
        touch();
    }

    /**
     * Seconds since local midnight.
     */
    public long getTimeOfDay() {
        return mTimeOfDay;
    }

    public void setTimeOfDay(long timeOfDay) {
        mTimeOfDay = timeOfDay;
        touch();
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        mValue = normalizeValue(value);
        touch();
    }

    /**
     * Sets the value from its stored text form and type, as the database keeps it.
     */
    public void setValueFromText(String text, String valueType) {
        setValue(valueFromText(text, valueType));
    }

    public float getValueAsFloat() {
        if (mValue instanceof Number) {
            return ((Number) mValue).floatValue();
        }
        if (mValue instanceof JSONObject) {
            // records kept as JSON with a duration (exercise, sleep) count in its minutes
            return (float) ((JSONObject) mValue).optDouble("duration", 0);
        }
        if (mValue instanceof Boolean) {
            return ((Boolean) mValue) ? 1f : 0f;
        }
        if (mValue != null) {
            try {
                return Float.parseFloat(mValue.toString().trim());
            } catch (NumberFormatException e) {
                return 0f;
            }
        }
        return 0f;
    }

    public double getValueAsDouble() {
        return getValueAsFloat();
    }

    /**
     * The value as text; an empty string when there is none.
     */
    public String getValueAsStringValue() {
        if (mValue == null) {
            return "";
        }
        if (mValue instanceof String) {
            return (String) mValue;
        }
        return valueToText(mValue);
    }

    /**
     * The value as stored, as a string; "null" when there is none.
     */
    public String getValueAsStringKey() {
        return String.valueOf(valueToText(mValue));
    }

    public boolean getValueAsBoolean() {
        if (mValue instanceof Boolean) {
            return (Boolean) mValue;
        }
        if (mValue instanceof Number) {
            return ((Number) mValue).floatValue() != 0;
        }
        return mValue != null && Boolean.parseBoolean(mValue.toString());
    }

    public Date getValueAsDate() {
        if (mValue instanceof Date) {
            return (Date) mValue;
        }
        if (mValue instanceof Number) {
            return new Date(((Number) mValue).longValue());
        }
        if (mValue != null) {
            try {
                return new Date(Long.parseLong(mValue.toString()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * For records whose value is a JSON object: the object held by this record, made empty when
     * there is none yet.
     */
    protected JSONObject jsonValue() {
        if (!(mValue instanceof JSONObject)) {
            mValue = new JSONObject();
        }
        return (JSONObject) mValue;
    }

    /**
     * Sets one key of the JSON value (removes it for null) and marks the record as changed.
     */
    protected void putJsonValue(String key, Object value) {
        try {
            if (value == null) {
                jsonValue().remove(key);
            } else {
                jsonValue().put(key, value);
            }
        } catch (JSONException e) {
            // only NaN or infinite numbers are refused; the key is left as it was
        }
        touch();
    }

    /**
     * Gives this copy its own JSON object, parsed from a string when needed; throws when the
     * value is something else.
     */
    protected void requireJsonValue() throws JSONException {
        if (mValue == null) {
            mValue = new JSONObject();
        } else if (mValue instanceof JSONObject) {
            mValue = new JSONObject(mValue.toString());
        } else if (mValue instanceof String) {
            mValue = new JSONObject((String) mValue);
        } else {
            throw new JSONException("Value of " + mFieldId + " is not a JSON object: " + mValue);
        }
    }

    public String getValueType() {
        return valueTypeOf(mValue);
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
        touch();
    }

    /**
     * True once the server holds this version of the record.
     */
    public boolean isSaved() {
        return mSaved;
    }

    public void setSaved(boolean saved) {
        mSaved = saved;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public String getOrigin() {
        return mOrigin;
    }

    public void setOrigin(String origin) {
        mOrigin = origin;
        touch();
    }

    /**
     * Device records come from a sensor or another device and are read-only in the UI.
     */
    public boolean isDeviceData() {
        return ORIGIN_DEVICE.equalsIgnoreCase(mOrigin);
    }

    public String getSourceId() {
        return mSourceId;
    }

    public void setSourceId(String sourceId) {
        mSourceId = sourceId;
        touch();
    }

    public String getSourceType() {
        return mSourceType;
    }

    public void setSourceType(String sourceType) {
        mSourceType = sourceType;
        touch();
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            if (mLocalId >= 0) {
                json.put("local_id", mLocalId);
            }
            json.put("id", mServerId != null ? mServerId : JSONObject.NULL);
            json.put("field_id", mFieldId);
            json.put("date", mDate != null ? mDate.getTime() : 0);
            json.put("date_time", getDateTime() != null ? getDateTime().getTime() : 0);
            json.put("time_of_day", mTimeOfDay);
            if (mValue instanceof JSONObject || mValue instanceof Boolean || mValue instanceof Float) {
                json.put("value", mValue);
            } else {
                json.put("value", mValue != null ? valueToText(mValue) : JSONObject.NULL);
            }
            json.put("value_type", valueTypeOf(mValue));
            json.put("deleted", mDeleted);
            json.put("saved", mSaved);
            json.put("updated_at", mUpdatedAt);
            json.put("origin", mOrigin);
            json.put("source_id", mSourceId != null ? mSourceId : JSONObject.NULL);
            json.put("source_type", mSourceType);
        } catch (JSONException e) {
            // keys are fixed and values are plain, so this does not happen
        }
        return json;
    }

    public String toReadableJsonString() {
        try {
            return toJSONObject().toString(4);
        } catch (JSONException e) {
            return toJSONObject().toString();
        }
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    /**
     * Writes the record to the local database, then tells the field's observers and the callback
     * on the main thread. Called off the main thread, the write happens at once on the calling
     * thread.
     */
    public void saveInBackground(final MHCallback callback) {
        final MTHealthData record = this;
        DBQuery.saveAsync(record, new Runnable() {
            @Override
            public void run() {
                if (record.isDeleted()) {
                    MTHealthDataObservationManager.getSharedManager().notifyDataDeleted(record);
                } else {
                    MTHealthDataObservationManager.getSharedManager().notifyDataSaved(record);
                }
                if (callback != null) {
                    callback.done();
                }
                requestSync();
            }
        });
    }

    /**
     * Asks the sync service to send the changed records to the server (it skips requests that
     * come less than a minute apart).
     */
    private static void requestSync() {
        try {
            MTSyncDirtyDataIntentService.syncDirtyData(MTApp.getContext());
        } catch (RuntimeException e) {
            MTDebug.log("Sync not started: " + e.getMessage());
        }
    }

    /**
     * Marks the record deleted and saves it, so the deletion reaches the server on the next sync.
     */
    public void deleteInBackground() {
        setDeleted(true);
        saveInBackground(null);
    }
}
