package org.renbenex.medtracker.dao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.List;

/**
 * Remembers, per field id, the span of dates already downloaded from the server, so a range is
 * fetched once. Kept in the preferences file "mt_api_dates".
 */
public class MTAPIDateManager {

    private static final String PREFS_NAME = "mt_api_dates";
    private static final String KEY_FROM = "_from";
    private static final String KEY_TO = "_to";

    private static MTAPIDateManager sInstance;

    private final SharedPreferences mPrefs;

    private MTAPIDateManager(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized MTAPIDateManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MTAPIDateManager(context);
        }
        return sInstance;
    }

    /**
     * Forgets every downloaded span, so everything is fetched again.
     */
    public static void clearSyncData(Context context) {
        getInstance(context).mPrefs.edit().clear().commit();
    }

    private static long fromMillis(Date from) {
        return from == null ? Long.MIN_VALUE : from.getTime();
    }

    private static long toMillis(Date to) {
        return to == null ? Long.MAX_VALUE : to.getTime();
    }

    /**
     * True when [from, to] lies inside the downloaded span of every one of the fields.
     */
    public synchronized boolean isRangeSynced(List<String> fieldIds, Date from, Date to) {
        for (String fieldId : fieldIds) {
            if (!mPrefs.contains(fieldId + KEY_FROM)) {
                return false;
            }
            long syncedFrom = mPrefs.getLong(fieldId + KEY_FROM, 0);
            long syncedTo = mPrefs.getLong(fieldId + KEY_TO, 0);
            if (fromMillis(from) < syncedFrom || toMillis(to) > syncedTo) {
                return false;
            }
        }
        return true;
    }

    /**
     * Records [from, to] as downloaded; it joins a field's span when the two overlap, and
     * replaces it otherwise.
     */
    public synchronized void setRangeSynced(List<String> fieldIds, Date from, Date to) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String fieldId : fieldIds) {
            long newFrom = fromMillis(from);
            long newTo = toMillis(to);
            if (mPrefs.contains(fieldId + KEY_FROM)) {
                long syncedFrom = mPrefs.getLong(fieldId + KEY_FROM, 0);
                long syncedTo = mPrefs.getLong(fieldId + KEY_TO, 0);
                if (newFrom <= syncedTo && newTo >= syncedFrom) {
                    newFrom = Math.min(newFrom, syncedFrom);
                    newTo = Math.max(newTo, syncedTo);
                }
            }
            editor.putLong(fieldId + KEY_FROM, newFrom);
            editor.putLong(fieldId + KEY_TO, newTo);
        }
        editor.commit();
    }
}
