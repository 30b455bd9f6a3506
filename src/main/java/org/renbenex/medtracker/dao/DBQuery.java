/*
 * Reads and writes MTHealthData rows through the helper's writable database. save, markSaved,
 * saveFromServer, select and count are static synchronized, so they lock the class and run one at
 * a time. Every list query goes through select, which builds a WHERE clause from optional field
 * ids, date bounds, a deleted filter and one extra condition. Single-record queries ask select for
 * one row in ascending or descending order and take the first. Listener overloads wrap the
 * blocking queries in runAsync and deliver on the main thread. Sync relies on the saved flag and
 * updatedAt: getDirtyData finds unsent rows and markSaved clears them.
 */
package org.renbenex.medtracker.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * Queries over the local health data database. Lists are never null, hold no deleted records
 * and run from the oldest to the newest record; a null date bound means no bound.
 */
public class DBQuery {

    /**
     * Gets a list result, on the main thread, from the queryAll overload that takes a listener.
     */
    public interface DBHealthDataListListener {
        void onHealthData(List<MTHealthData> data);
    }

    /**
     * Gets a single record on the main thread, or null when no record matches.
     */
    public interface DBHealthDataListener {
        void onHealthData(MTHealthData data);
    }

    /**
     * Columns a caller may order by; anything else falls back to the date.
     */
    private static final List<String> ORDER_COLUMNS = Arrays.asList(
            MTHealthDataDBHelper.COL_DATE, MTHealthDataDBHelper.COL_DATE_TIME,
            MTHealthDataDBHelper.COL_TIME_OF_DAY, MTHealthDataDBHelper.COL_UPDATED_AT,
            MTHealthDataDBHelper.COL_FIELD_ID);

    /**
     * %1$s is filled with ASC or DESC by order(). The id comes last, so records with the same date
     * and time of day still get a fixed order. For example, order(false) gives date DESC, time of
     * day DESC, id DESC.
     */
    private static final String DEFAULT_ORDER = MTHealthDataDBHelper.COL_DATE + " %1$s, "
            + MTHealthDataDBHelper.COL_TIME_OF_DAY + " %1$s, " + MTHealthDataDBHelper.COL_ID + " %1$s";

    private static SQLiteDatabase db() {
        return MTHealthDataDBHelper.getInstance().getWritableDatabase();
    }

    // ---------------------------------------------------------------- running off the UI thread

    private interface Work<T> {
        T run();
    }

    private interface Result<T> {
        /**
         * Always called on the main thread with the value the work returned.
         */
        void deliver(T result);
    }

    /**
     * Runs the work off the main thread and hands its result to the main thread. Called off the
     * main thread, the work runs at once on the calling thread.
     */
    private static <T> void runAsync(final Work<T> work, final Result<T> result) {
        // On a worker thread no AsyncTask is started: the work blocks the caller, and only the
        // delivery is posted. The result therefore reaches the main thread after this method has
        // returned, the same as on the AsyncTask path.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            final T value = work.run();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    result.deliver(value);
                }
            });
            return;
        }
        // Called on the main thread, the work goes to an AsyncTask, and onPostExecute hands the
        // value over on the main thread.
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... params) {
                return work.run();
            }

            @Override
            protected void onPostExecute(T value) {
                result.deliver(value);
            }
        }.execute();
    }

    /**
     * Used by MTHealthData.saveInBackground: the write runs off the main thread, then onMain runs
     * on the main thread.
     */
    public static void saveAsync(final MTHealthData data, final Runnable onMain) {
        // The work returns null because only completion matters to onMain.
        runAsync(new Work<Void>() {
            @Override
            public Void run() {
                save(data);
                return null;
            }
        }, new Result<Void>() {
            @Override
            public void deliver(Void result) {
                onMain.run();
            }
        });
    }

    // ---------------------------------------------------------------- writing

    /**
     * Inserts the record, or updates its row when it already has one. The record gets its local
     * id on insert.
     */
    public static synchronized void save(MTHealthData data) {
        ContentValues values = toContentValues(data);
        // A negative local id means the record has no row yet. An update that matches no row (for
        // example after deleteAll) falls through to an insert, and the record gets a fresh id.
        if (data.getLocalId() >= 0) {
            int rows = db().update(MTHealthDataDBHelper.TABLE, values,
                    MTHealthDataDBHelper.COL_ID + " = ?",
                    new String[] { String.valueOf(data.getLocalId()) });
            if (rows > 0) {
                return;
            }
        }
        // SQLiteDatabase.insert returns -1 when it fails. That value becomes the local id, so the
        // next save of this record inserts again.
        long id = db().insert(MTHealthDataDBHelper.TABLE, null, values);
        data.setLocalId(id);
    }

    /**
     * Records the server's acceptance of a record: its server id, and saved unless the record
     * changed again since updatedAt.
     */
    public static synchronized void markSaved(MTHealthData data, String serverId) {
        // Only the saved flag and, when given, the server id are written; every other column keeps
        // its value.
        ContentValues values = new ContentValues();
        values.put(MTHealthDataDBHelper.COL_SAVED, 1);
        if (serverId != null) {
            values.put(MTHealthDataDBHelper.COL_SERVER_ID, serverId);
        }
        // Matching updatedAt as well as the id turns this into a no-op for a record edited after
        // its upload was read. For example, a record uploaded at updatedAt 100 and then edited to
        // 120 stays unsaved, and getDirtyData returns it again.
        db().update(MTHealthDataDBHelper.TABLE, values,
                MTHealthDataDBHelper.COL_ID + " = ? AND " + MTHealthDataDBHelper.COL_UPDATED_AT + " = ?",
                new String[] { String.valueOf(data.getLocalId()), String.valueOf(data.getUpdatedAt()) });
    }

    /**
     * Stores a record that came from the server: it replaces the local row with the same server
     * id unless that row holds newer unsynced changes.
     */
    public static synchronized void saveFromServer(MTHealthData data) {
        // With no server id, no local row is looked up. The record is saved with whatever local id
        // it carries, so a negative id inserts a new row.
        if (data.getServerId() != null) {
            Cursor c = db().query(MTHealthDataDBHelper.TABLE,
                    new String[] { MTHealthDataDBHelper.COL_ID, MTHealthDataDBHelper.COL_SAVED,
                            MTHealthDataDBHelper.COL_UPDATED_AT },
                    MTHealthDataDBHelper.COL_SERVER_ID + " = ?",
                    new String[] { data.getServerId() }, null, null, null, "1");
            try {
                if (c.moveToFirst()) {
                    // Column indexes follow the projection above: 0 is the id, 1 is saved, 2 is
                    // updatedAt.
                    boolean saved = c.getInt(1) != 0;
                    long updatedAt = c.getLong(2);
                    // A local row that is unsaved and changed later than the server copy wins. For
                    // example, local updatedAt 200 (unsaved) against server 150 writes nothing. A
                    // saved row, or an older local edit, is overwritten in place by reusing its
                    // local id.
                    if (!saved && updatedAt > data.getUpdatedAt()) {
                        return;
                    }
                    data.setLocalId(c.getLong(0));
                } else {
                    // No row has this server id, so -1 makes save insert a new row instead of
                    // updating the local id the record came with.
                    data.setLocalId(-1);
                }
            } finally {
                c.close();
            }
        }
        // Marked saved, so getDirtyData does not send the server's own copy back to it.
        data.setSaved(true);
        save(data);
    }

    /**
     * Removes every row, deleted or not. A record still held in memory is inserted again on its
     * next save, because its update then matches nothing.
     */
    public static synchronized void deleteAll() {
        db().delete(MTHealthDataDBHelper.TABLE, null, null);
    }

    /**
     * Sets the value of a record that has no day of its own (profile data such as the diabetes
     * type): the newest record of the field is updated, or a new one is made.
     */
    public static void createOrUpdateHealthData(final String fieldId, final Object value,
            final MHCallback callback) {
        // The lookup and the value change run through runAsync. saveInBackground is then called
        // from the main thread with the new or changed record.
        runAsync(new Work<MTHealthData>() {
            @Override
            public MTHealthData run() {
                // queryLatest leaves out deleted records, so a field whose records are all deleted
                // gets a new record dated now.
                MTHealthData data = queryLatest(fieldId);
                if (data == null) {
                    data = new MTHealthData(new Date(), fieldId, value);
                } else {
                    data.setValue(value);
                }
                return data;
            }
        }, new Result<MTHealthData>() {
            @Override
            public void deliver(MTHealthData data) {
                data.saveInBackground(callback);
            }
        });
    }

    // ---------------------------------------------------------------- reading

    private static ContentValues toContentValues(MTHealthData data) {
        ContentValues values = new ContentValues();
        values.put(MTHealthDataDBHelper.COL_SERVER_ID, data.getServerId());
        values.put(MTHealthDataDBHelper.COL_FIELD_ID, data.getFieldId());
        // A missing date or date-time is stored as 0, which fromCursor reads back as the epoch,
        // not as null.
        values.put(MTHealthDataDBHelper.COL_DATE, data.getDate() != null ? data.getDate().getTime() : 0);
        values.put(MTHealthDataDBHelper.COL_DATE_TIME,
                data.getDateTime() != null ? data.getDateTime().getTime() : 0);
        values.put(MTHealthDataDBHelper.COL_TIME_OF_DAY, data.getTimeOfDay());
        Object value = data.getValue();
        // Dates are stored as their millisecond count and other values by toString. The value-type
        // column is stored beside the text, and fromCursor hands both to setValueFromText.
        values.put(MTHealthDataDBHelper.COL_VALUE, value == null ? null
                : (value instanceof Date ? String.valueOf(((Date) value).getTime()) : value.toString()));
        values.put(MTHealthDataDBHelper.COL_VALUE_TYPE, data.getValueType());
        values.put(MTHealthDataDBHelper.COL_DELETED, data.isDeleted() ? 1 : 0);
        values.put(MTHealthDataDBHelper.COL_SAVED, data.isSaved() ? 1 : 0);
        values.put(MTHealthDataDBHelper.COL_UPDATED_AT, data.getUpdatedAt());
        values.put(MTHealthDataDBHelper.COL_ORIGIN, data.getOrigin());
        values.put(MTHealthDataDBHelper.COL_SOURCE_ID, data.getSourceId());
        values.put(MTHealthDataDBHelper.COL_SOURCE_TYPE, data.getSourceType());
        return values;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter;
     * getColumnIndexOrThrow throws when a column is missing.
     */
    private static MTHealthData fromCursor(Cursor c) {
        MTHealthData data = new MTHealthData();
        data.setFieldId(c.getString(c.getColumnIndexOrThrow(MTHealthDataDBHelper.COL_FIELD_ID)));
        data.setDate(new Date(c.getLong(c.getColumnIndexOrThrow(MTHealthDataDBHelper.COL_DATE))));
        data.setDateTime(new Date(c.getLong(c.getColumnIndexOrThrow(MTHealthDataDBHelper.COL_DATE_TIME))));
        data.setTimeOfDay(c.getLong(c.getColumnIndexOrThrow(MTHealthDataDBHelper.COL_TIME_OF_DAY)));
        data.setValueFromText(c.getString(c.getColumnIndexOrThrow(MTHealthDataDBHelper.COL_VALUE)),
                c.getString(c.getColumnIndexOrThrow(MTHealthDataDBHelper.COL_VALUE_TYPE)));
        data.setDeleted(c.getInt(c.getColumnIndexOrThrow(MTHealthDataDBHelper.COL_DELETED)) != 0);
        data.setOrigin(c.getString(c.getColumnIndexOrThrow(MTHealthDataDBHelper.COL_ORIGIN)));
        data.setSourceId(c.getString(c.getColumnIndexOrThrow(MTHealthDataDBHelper.COL_SOURCE_ID)));
        data.setSourceType(c.getString(c.getColumnIndexOrThrow(MTHealthDataDBHelper.COL_SOURCE_TYPE)));
        data.setServerId(c.getString(c.getColumnIndexOrThrow(MTHealthDataDBHelper.COL_SERVER_ID)));
        data.setLocalId(c.getLong(c.getColumnIndexOrThrow(MTHealthDataDBHelper.COL_ID)));
        // set last: the setters above mark the record as changed
        data.setSaved(c.getInt(c.getColumnIndexOrThrow(MTHealthDataDBHelper.COL_SAVED)) != 0);
        // Restoring the stored updatedAt last keeps it equal to the column, so markSaved's match
        // on updatedAt still finds the row for a record loaded from here.
        data.setUpdatedAt(c.getLong(c.getColumnIndexOrThrow(MTHealthDataDBHelper.COL_UPDATED_AT)));
        return data;
    }

    /**
     * The shared query: records of the given fields (all fields when ids is null) with a date in
     * [from, to], deleted ones left out unless asked for.
     */
    private static synchronized List<MTHealthData> select(List<String> ids, Date from, Date to,
            boolean includeDeleted, String extraWhere, String[] extraArgs, String orderBy, int limit) {
        // An empty id list means no fields and returns an empty list at once; only null means
        // every field.
        List<MTHealthData> result = new ArrayList<MTHealthData>();
        if (ids != null && ids.isEmpty()) {
            return result;
        }
        // The always-true start lets every condition below begin with AND.
        StringBuilder where = new StringBuilder("1 = 1");
        List<String> args = new ArrayList<String>();
        if (ids != null) {
            where.append(" AND ").append(MTHealthDataDBHelper.COL_FIELD_ID).append(" IN (");
            // One placeholder per id, so two ids give IN (?, ?). The ids are added to args before
            // the date values, so the order of the ? marks matches the order of the arguments.
            for (int i = 0; i < ids.size(); i++) {
                where.append(i == 0 ? "?" : ", ?");
                args.add(ids.get(i));
            }
            where.append(")");
        }
        if (from != null) {
            where.append(" AND ").append(MTHealthDataDBHelper.COL_DATE).append(" >= ?");
            // Bounds compare as millisecond counts, the form toContentValues stores, and both ends
            // are inclusive.
            args.add(String.valueOf(from.getTime()));
        }
        if (to != null) {
            where.append(" AND ").append(MTHealthDataDBHelper.COL_DATE).append(" <= ?");
            args.add(String.valueOf(to.getTime()));
        }
        if (!includeDeleted) {
            where.append(" AND ").append(MTHealthDataDBHelper.COL_DELETED).append(" = 0");
        }
        // The extra condition is added last, so extraArgs must hold its placeholder values in
        // order, after all the others.
        if (extraWhere != null) {
            where.append(" AND ").append(extraWhere);
            args.addAll(Arrays.asList(extraArgs));
        }
        // A null column list selects every column, as fromCursor needs. A limit of 0, a negative
        // limit or Integer.MAX_VALUE adds no LIMIT.
        Cursor c = db().query(MTHealthDataDBHelper.TABLE, null, where.toString(),
                args.toArray(new String[args.size()]), null, null, orderBy,
                limit > 0 && limit < Integer.MAX_VALUE ? String.valueOf(limit) : null);
        try {
            while (c.moveToNext()) {
                result.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    private static String order(boolean ascending) {
        return String.format(DEFAULT_ORDER, ascending ? "ASC" : "DESC");
    }

    private static Date startOfDay(Date day) {
        // Uses the default time zone, so a day's bounds follow the device's local midnight.
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    private static Date endOfDay(Date day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startOfDay(day));
        // Next midnight minus one millisecond is the last instant of the day, for example
        // 23:59:59.999. With this bound, the inclusive <= in select leaves out records dated at
        // the next midnight.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MILLISECOND, -1);
        return cal.getTime();
    }

    private static MTHealthData first(List<MTHealthData> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every non-deleted record of the field, with no date bound, oldest first.
     */
    public static List<MTHealthData> queryAll(String fieldId) {
        return select(Collections.singletonList(fieldId), null, null, false, null, null,
                order(true), 0);
    }

    /**
     * The records of the given day.
     */
    public static List<MTHealthData> queryAll(String fieldId, Date day) {
        return queryAll(Collections.singletonList(fieldId), day);
    }

    public static List<MTHealthData> queryAll(List<String> fieldIds, Date day) {
        // Covers the whole local day from 00:00:00.000 to 23:59:59.999, oldest record first.
        return select(fieldIds, startOfDay(day), endOfDay(day), false, null, null, order(true), 0);
    }

    public static void queryAll(String fieldId, Date day, DBHealthDataListListener listener) {
        queryAll(Collections.singletonList(fieldId), day, listener);
    }

    public static void queryAll(final List<String> fieldIds, final Date day,
            final DBHealthDataListListener listener) {
        // Runs the blocking overload through runAsync, so the listener always gets its list on the
        // main thread.
        runAsync(new Work<List<MTHealthData>>() {
            @Override
            public List<MTHealthData> run() {
                return queryAll(fieldIds, day);
            }
        }, new Result<List<MTHealthData>>() {
            @Override
            public void deliver(List<MTHealthData> result) {
                listener.onHealthData(result);
            }
        });
    }

    public static List<MTHealthData> queryAll(String fieldId, Date from, Date to) {
        return queryAll(Collections.singletonList(fieldId), from, to);
    }

    /**
     * Either bound may be null to leave that side open.
     */
    public static List<MTHealthData> queryAll(List<String> fieldIds, Date from, Date to) {
        return select(fieldIds, from, to, false, null, null, order(true), 0);
    }

    /**
     * Records of the given fields (every field when fieldIds is null) in [from, to], at most
     * limit of them, ordered by orderBy (the date when empty or unknown), oldest first when
     * ascending.
     */
    public static List<MTHealthData> queryAll(List<String> fieldIds, Date from, Date to, int limit,
            String orderBy, boolean ascending) {
        // The chosen column comes first and the default order breaks ties. For example, the
        // updated-at column with ascending false gives updated-at DESC, then date, time of day and
        // id DESC. Only listed columns are accepted, so orderBy never adds other text to the
        // query.
        String order = order(ascending);
        if (orderBy != null && ORDER_COLUMNS.contains(orderBy)) {
            order = orderBy + (ascending ? " ASC, " : " DESC, ") + order;
        }
        return select(fieldIds, from, to, false, null, null, order, limit);
    }

    /**
     * The newest record of the given day, or null.
     */
    public static MTHealthData query(String fieldId, Date day) {
        // Descending order with limit 1 yields the day's last record by date, then time of day,
        // then id.
        return first(select(Collections.singletonList(fieldId), startOfDay(day), endOfDay(day),
                false, null, null, order(false), 1));
    }

    public static void query(final String fieldId, final Date day,
            final DBHealthDataListener listener) {
        runAsync(new Work<MTHealthData>() {
            @Override
            public MTHealthData run() {
                return query(fieldId, day);
            }
        }, new Result<MTHealthData>() {
            @Override
            public void deliver(MTHealthData result) {
                listener.onHealthData(result);
            }
        });
    }

    /**
     * The newest record of the field on any date, or null.
     */
    public static MTHealthData queryLatest(String fieldId) {
        return first(select(Collections.singletonList(fieldId), null, null, false, null, null,
                order(false), 1));
    }

    /**
     * The newest record dated no later than the end of the given day.
     */
    public static MTHealthData queryLatest(String fieldId, Date day) {
        // There is no lower bound, so a record from any earlier day counts, and a value comes back
        // even when the day itself has none.
        return first(select(Collections.singletonList(fieldId), null, endOfDay(day), false, null,
                null, order(false), 1));
    }

    public static void queryLatest(final String fieldId, final Date day,
            final DBHealthDataListener listener) {
        runAsync(new Work<MTHealthData>() {
            @Override
            public MTHealthData run() {
                return queryLatest(fieldId, day);
            }
        }, new Result<MTHealthData>() {
            @Override
            public void deliver(MTHealthData result) {
                listener.onHealthData(result);
            }
        });
    }

    /**
     * The newest record dated in [from, to], or null.
     */
    public static MTHealthData queryLatestInRange(String fieldId, Date from, Date to) {
        return first(select(Collections.singletonList(fieldId), from, to, false, null, null,
                order(false), 1));
    }

    /**
     * The oldest record of any of the given fields, or null.
     */
    public static MTHealthData queryEarliest(List<String> fieldIds) {
        // A null list searches every field, while an empty list gives null.
        return first(select(fieldIds, null, null, false, null, null, order(true), 1));
    }

    /**
     * The day's step count: of the day's "Total Steps" records, the one with the highest count.
     */
    public static MTHealthData queryStepsForHomeWidget(Date day) {
        MTHealthData best = null;
        for (MTHealthData data : queryAll("Total Steps", day)) {
            // Using >= lets a later record with an equal count replace an earlier one, so among
            // ties the last in ascending order wins. For example, counts 500, 800, 800 pick the
            // third record.
            if (best == null || data.getValueAsFloat() >= best.getValueAsFloat()) {
                best = data;
            }
        }
        return best;
    }

    public static synchronized int getCount(String fieldId) {
        return count(fieldId, null, null);
    }

    public static int getCountThisMonth(String fieldId) {
        // Bounds run from midnight on the 1st of this month to one millisecond before midnight on
        // the 1st of the next. For example, any day in March gives March 1 00:00:00.000 to March
        // 31 23:59:59.999.
        Calendar start = Calendar.getInstance();
        start.setTime(startOfDay(new Date()));
        start.set(Calendar.DAY_OF_MONTH, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        end.add(Calendar.MILLISECOND, -1);
        return count(fieldId, start.getTime(), end.getTime());
    }

    private static synchronized int count(String fieldId, Date from, Date to) {
        StringBuilder where = new StringBuilder(MTHealthDataDBHelper.COL_FIELD_ID + " = ? AND "
                + MTHealthDataDBHelper.COL_DELETED + " = 0");
        List<String> args = new ArrayList<String>();
        args.add(fieldId);
        // A date filter is added only when both bounds are given; BETWEEN includes both ends. A
        // single bound is ignored and everything is counted.
        if (from != null && to != null) {
            where.append(" AND ").append(MTHealthDataDBHelper.COL_DATE).append(" BETWEEN ? AND ?");
            args.add(String.valueOf(from.getTime()));
            args.add(String.valueOf(to.getTime()));
        }
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + MTHealthDataDBHelper.TABLE + " WHERE "
                + where, args.toArray(new String[args.size()]));
        try {
            // COUNT(*) returns one row; the 0 covers a cursor that has no first row.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Records the server does not hold yet, deleted ones included, oldest change first.
     */
    public static List<MTHealthData> getDirtyData(int limit) {
        // Deleted rows are included so that removals reach the server. Ordering by updated-at,
        // then id, hands changes over in the order they were made.
        return select(null, null, null, true, MTHealthDataDBHelper.COL_SAVED + " = ?",
                new String[] { "0" }, MTHealthDataDBHelper.COL_UPDATED_AT + " ASC, "
                        + MTHealthDataDBHelper.COL_ID + " ASC", limit);
    }

    /**
     * Profile values such as weight, diabetes type, birthday and gender are each the newest
     * non-deleted record of their field, with no date bound.
     */
    public static MTHealthData getPreviousWeight() {
        return queryLatest("Weight");
    }

    public static MTHealthData getDiabetesTypeData() {
        return queryLatest("Diabetes Type");
    }

    public static MTHealthData getBirthdayData() {
        return queryLatest("Date of birth");
    }

    public static MTHealthData getGenderData() {
        return queryLatest("Gender");
    }
}
