/*
 * Keeps a SQLite table of customer ids with one row per id: exists checks for a row and
 * insertDefault adds one. The database file and table are created on first access through the open
 * helper.
 */
package com.zz2020.ztbclient.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local per-customer row, one for each customer id that has logged in on this device.
 */
public class XbcLocalDao {

    private static final String DB_NAME = "xbc_local.db";
    private static final String TABLE = "xbc_local";

    private final SQLiteOpenHelper helper;

    public XbcLocalDao(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // cust_id is the primary key, so each id can appear at most once.
                db.execSQL("CREATE TABLE " + TABLE
                        + " (cust_id TEXT PRIMARY KEY)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public boolean exists(String custId) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT 1 FROM " + TABLE + " WHERE cust_id = ?", new String[]{custId});
        try {
            // True exactly when a matching row exists; the cursor is closed on every path.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void insertDefault(String custId) {
        ContentValues values = new ContentValues();
        values.put("cust_id", custId);
        // CONFLICT_IGNORE turns a repeat insert of an existing id into a no-op instead of an
        // error.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
