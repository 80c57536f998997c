/*
 * Holds a writable database opened through DatabaseHelper plus the default shared preferences, for
 * subclasses that run their own table queries. open() must come before isOpen or any query, since
 * mDatabase is assigned only there; close() skips a null or closed handle. getDatabase exposes the
 * same handle to callers.
 */
package com.mirotor.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

public class BaseStandalone {
    private final DatabaseHelper mDatabaseHelper;
    SQLiteDatabase mDatabase;
    final SharedPreferences mSharedPreferences;

    public BaseStandalone(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void open() throws SQLException {
        mDatabase = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }
    }

    public boolean isOpen() {
        return mDatabase.isOpen();
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }
}
