/*
 * Creates and opens the local SQLite database of health records: a single table, health_data,
 * indexed on field id with date and on server id. getInstance keeps one helper per application
 * context, closing the old helper when the context changes, and builds the new one lazily.
 * SQLiteOpenHelper calls onCreate to build the schema the first time the file is opened, and
 * onUpgrade is empty because only version 1 exists.
 */
package org.renbenex.medtracker.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.renbenex.medtracker.MTApp;

/**
 * Opens the local health data database, mt_healthdata.sqlite, with its single table of records.
 */
public class MTHealthDataDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "mt_healthdata.sqlite";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which makes no change here, so a
     * new schema also needs upgrade code.
     */
    private static final int DATABASE_VERSION = 1;

    static final String TABLE = "health_data";
    static final String COL_ID = "_id";
    static final String COL_SERVER_ID = "server_id";
    static final String COL_FIELD_ID = "field_id";
    static final String COL_DATE = "date";
    static final String COL_DATE_TIME = "date_time";
    static final String COL_TIME_OF_DAY = "time_of_day";
    static final String COL_VALUE = "value";
    static final String COL_VALUE_TYPE = "value_type";
    static final String COL_DELETED = "deleted";
    static final String COL_SAVED = "saved";
    static final String COL_UPDATED_AT = "updated_at";
    static final String COL_ORIGIN = "origin";
    static final String COL_SOURCE_ID = "source_id";
    static final String COL_SOURCE_TYPE = "source_type";

    private static MTHealthDataDBHelper sInstance;

    private final Context mContext;

    /**
     * The helper of the running application; a new application instance (as a test host makes
     * one per test) gets its own, on its own files.
     */
    public static synchronized MTHealthDataDBHelper getInstance() {
        Context context = MTApp.getContext().getApplicationContext();
        // Contexts are compared by identity; any other application context makes a fresh helper,
        // and the old one is closed first so its connection is released.
        if (sInstance == null || sInstance.mContext != context) {
            if (sInstance != null) {
                sInstance.close();
            }
            sInstance = new MTHealthDataDBHelper(context);
        }
        return sInstance;
    }

    private MTHealthDataDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // field_id and date are NOT NULL, so an insert without them fails; deleted and saved
        // default to 0 when an insert leaves them out.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_SERVER_ID + " TEXT, "
                + COL_FIELD_ID + " TEXT NOT NULL, "
                + COL_DATE + " INTEGER NOT NULL, "
                + COL_DATE_TIME + " INTEGER, "
                + COL_TIME_OF_DAY + " INTEGER, "
                + COL_VALUE + " TEXT, "
                + COL_VALUE_TYPE + " TEXT, "
                + COL_DELETED + " INTEGER NOT NULL DEFAULT 0, "
                + COL_SAVED + " INTEGER NOT NULL DEFAULT 0, "
                + COL_UPDATED_AT + " INTEGER, "
                + COL_ORIGIN + " TEXT, "
                + COL_SOURCE_ID + " TEXT, "
                + COL_SOURCE_TYPE + " TEXT)");
        // This composite index serves queries that filter on field id and then on a date range,
        // the shape the DAO reads use.
        db.execSQL("CREATE INDEX idx_" + TABLE + "_field_date ON " + TABLE + " ("
                + COL_FIELD_ID + ", " + COL_DATE + ")");
        db.execSQL("CREATE INDEX idx_" + TABLE + "_server_id ON " + TABLE + " ("
                + COL_SERVER_ID + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only one version so far
    }
}
