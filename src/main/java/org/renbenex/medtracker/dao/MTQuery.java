/*
 * Runs health data queries in two passes for a listener. getAllHealthData reads the local rows on
 * a background thread and hands them over on the main thread with isSync false. It then starts
 * downloadThenAnswer, which asks MTDBUtil to download the range and, on success, repeats the same
 * local query and answers again with isSync true. A failed download gives no second callback.
 * Gender also reads stored text case-insensitively.
 */
package org.renbenex.medtracker.dao;

import android.os.AsyncTask;

import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDBUtil;

/**
 * Queries that may also ask the server: the local answer comes first, then, once the range has
 * been downloaded, the answer again with isSync true.
 */
public class MTQuery {

    public enum Gender {
        MALE, FEMALE;

        /**
         * The gender named by the text, in any case; null for anything else.
         */
        public static Gender getGender(String text) {
            if (text != null) {
                for (Gender gender : values()) {
                    // The text is trimmed before the comparison, so " female " gives FEMALE, while
                    // "F" matches neither name and gives null.
                    if (gender.name().equalsIgnoreCase(text.trim())) {
                        return gender;
                    }
                }
            }
            return null;
        }
    }

    public interface MTHealthDataListListener {
        void onHealtHData(List<MTHealthData> healthDataList, boolean isSync);
    }

    public static MTHealthData getDOBData() {
        return DBQuery.getBirthdayData();
    }

    public static void getAllHealthData(final List<String> fieldIds, final Date from, final Date to,
            final MTHealthDataListListener listener) {
        new AsyncTask<Void, Void, List<MTHealthData>>() {
            @Override
            protected List<MTHealthData> doInBackground(Void... params) {
                return DBQuery.queryAll(fieldIds, from, to);
            }

            @Override
            protected void onPostExecute(List<MTHealthData> local) {
                listener.onHealtHData(local, false);
                // The download starts only after the local answer has been delivered, so a
                // listener always gets the local list before the synced one.
                downloadThenAnswer(fieldIds, from, to, listener);
            }
        }.execute();
    }

    private static void downloadThenAnswer(final List<String> fieldIds, final Date from,
            final Date to, final MTHealthDataListListener listener) {
        new AsyncTask<Void, Void, List<MTHealthData>>() {
            @Override
            protected List<MTHealthData> doInBackground(Void... params) {
                // A failed download returns null, and onPostExecute then skips the callback, so
                // the listener keeps the local answer only.
                if (!MTDBUtil.downloadHealthData(fieldIds, from, to)) {
                    return null;
                }
                return DBQuery.queryAll(fieldIds, from, to);
            }

            @Override
            protected void onPostExecute(List<MTHealthData> synced) {
                if (synced != null) {
                    listener.onHealtHData(synced, true);
                }
            }
        }.execute();
    }
}
