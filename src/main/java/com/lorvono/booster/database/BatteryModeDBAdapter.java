/*
 * Maps BatteryMode objects to rows of one SQLite table and back. The nested helper creates the
 * table the first time the database is opened, and open must run before any other call because mDb
 * and mDbHelper stay null until then. Writes go through toContentValues, which leaves out the id
 * so the database assigns it, and reads go through fromCursor, which turns the 0/1 columns back
 * into booleans.
 */
package com.lorvono.booster.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvono.booster.model.BatteryMode;

import java.util.ArrayList;

/**
 * Stores the battery modes in SQLite, one column per BatteryMode field. Ids are given by the
 * database and start at 1, in insertion order.
 */
public class BatteryModeDBAdapter {
    private static final String DATABASE_NAME = "battery_mode.db";
    /**
     * Raising this runs onUpgrade on the next open, which drops the table and every saved mode.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_BATTERY_MODE = "battery_mode";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_BRIGHTNESS_AUTO = "brightness_auto";
    private static final String KEY_BRIGHTNESS_LEVEL = "brightness_level";
    private static final String KEY_SCREEN_TIMEOUT = "screen_timeout";
    private static final String KEY_WIFI = "wifi";
    private static final String KEY_BLUETOOTH = "bluetooth";
    private static final String KEY_DATA = "data";
    private static final String KEY_AUTOSYNC = "autosync";
    private static final String KEY_VIBRATE = "vibrate";
    private static final String KEY_EDITABLE = "editable";

    /**
     * With AUTOINCREMENT SQLite never reuses the id of a deleted row, and NOT NULL makes an insert
     * without a name fail.
     */
    private static final String CREATE_TABLE_BATTERY_MODE = "CREATE TABLE " + TABLE_BATTERY_MODE + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_NAME + " TEXT NOT NULL, "
            + KEY_BRIGHTNESS_AUTO + " INTEGER, "
            + KEY_BRIGHTNESS_LEVEL + " INTEGER, "
            + KEY_SCREEN_TIMEOUT + " INTEGER, "
            + KEY_WIFI + " INTEGER, "
            + KEY_BLUETOOTH + " INTEGER, "
            + KEY_DATA + " INTEGER, "
            + KEY_AUTOSYNC + " INTEGER, "
            + KEY_VIBRATE + " INTEGER, "
            + KEY_EDITABLE + " INTEGER)";

    private final Context mContext;
    private DatabaseHelper mDbHelper;
    /**
     * Set by open; close releases it.
     */
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_BATTERY_MODE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No migration: the old rows are dropped before the table is created again.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BATTERY_MODE);
            onCreate(db);
        }
    }

    public BatteryModeDBAdapter(Context context) {
        mContext = context;
    }

    public void open() {
        // Each call builds a fresh helper; getWritableDatabase creates the file and runs onCreate
        // when none exists yet.
        mDbHelper = new DatabaseHelper(mContext);
        mDb = mDbHelper.getWritableDatabase();
    }

    public void close() {
        mDb.close();
    }

    /**
     * Closing the helper also closes the database it opened; close only closes the handle taken in
     * open.
     */
    public void closeDBHelper() {
        mDbHelper.close();
    }

    public long insertBatteryMode(BatteryMode batteryMode) {
        // Returns the new row id, or -1 if SQLite rejects the row, for example one with a null
        // name.
        return mDb.insert(TABLE_BATTERY_MODE, null, toContentValues(batteryMode));
    }

    public int updateBatteryMode(BatteryMode batteryMode) {
        // Every column, name included, is overwritten for the row with the mode's id; returns 0
        // when no row has that id.
        return mDb.update(TABLE_BATTERY_MODE, toContentValues(batteryMode), KEY_ID + " = ?",
                new String[]{String.valueOf(batteryMode.getId())});
    }

    public int deleteBatteryMode(int id) {
        // Returns 1 when the row existed and 0 otherwise, since the id is the primary key.
        return mDb.delete(TABLE_BATTERY_MODE, KEY_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Null when no mode has this id.
     */
    public BatteryMode getBatteryModeByID(int id) {
        BatteryMode batteryMode = null;
        Cursor cursor = mDb.query(TABLE_BATTERY_MODE, null, KEY_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst()) {
            batteryMode = fromCursor(cursor);
        }
        // The cursor is closed on both the found and the empty path.
        cursor.close();
        return batteryMode;
    }

    public int getBatteryModeDBSize() {
        // Counts every row, so after deletes this is not the highest id.
        return (int) DatabaseUtils.queryNumEntries(mDb, TABLE_BATTERY_MODE);
    }

    /**
     * Refills the caller's list in place, in id order, so an adapter built on that list sees the
     * rows.
     */
    public void getBatteryModeList(ArrayList<BatteryMode> batteryModes) {
        // Cleared first, so an empty table leaves the list empty rather than stale.
        batteryModes.clear();
        Cursor cursor = mDb.query(TABLE_BATTERY_MODE, null, null, null, null, null, KEY_ID + " ASC");
        while (cursor.moveToNext()) {
            batteryModes.add(fromCursor(cursor));
        }
        cursor.close();
    }

    public boolean isExistBatteryModeName(String name) {
        // The name is passed as a bound argument, and = uses SQLite's default case-sensitive
        // comparison, so "Home" and "home" count as different names.
        return DatabaseUtils.queryNumEntries(mDb, TABLE_BATTERY_MODE, KEY_NAME + " = ?",
                new String[]{name}) > 0;
    }

    private ContentValues toContentValues(BatteryMode batteryMode) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, batteryMode.getName());
        // Booleans are stored as 1 and 0 in the INTEGER columns; fromCursor reads them back with
        // != 0.
        values.put(KEY_BRIGHTNESS_AUTO, batteryMode.isBrightnessAuto());
        values.put(KEY_BRIGHTNESS_LEVEL, batteryMode.getBrightnessLevel());
        values.put(KEY_SCREEN_TIMEOUT, batteryMode.getScreenTimeout());
        values.put(KEY_WIFI, batteryMode.isWifi());
        values.put(KEY_BLUETOOTH, batteryMode.isBluetooth());
        values.put(KEY_DATA, batteryMode.isData());
        values.put(KEY_AUTOSYNC, batteryMode.isAutosync());
        values.put(KEY_VIBRATE, batteryMode.isVibrate());
        values.put(KEY_EDITABLE, batteryMode.isEditable());
        return values;
    }

    private BatteryMode fromCursor(Cursor cursor) {
        // Columns are found by name, so their order in the table does not matter; a missing column
        // throws IllegalArgumentException.
        return new BatteryMode(
                cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)),
                cursor.getInt(cursor.getColumnIndexOrThrow(KEY_BRIGHTNESS_AUTO)) != 0,
                cursor.getInt(cursor.getColumnIndexOrThrow(KEY_BRIGHTNESS_LEVEL)),
                cursor.getInt(cursor.getColumnIndexOrThrow(KEY_SCREEN_TIMEOUT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(KEY_WIFI)) != 0,
                cursor.getInt(cursor.getColumnIndexOrThrow(KEY_BLUETOOTH)) != 0,
                cursor.getInt(cursor.getColumnIndexOrThrow(KEY_DATA)) != 0,
                cursor.getInt(cursor.getColumnIndexOrThrow(KEY_AUTOSYNC)) != 0,
                cursor.getInt(cursor.getColumnIndexOrThrow(KEY_VIBRATE)) != 0,
                cursor.getInt(cursor.getColumnIndexOrThrow(KEY_EDITABLE)) != 0);
    }
}
