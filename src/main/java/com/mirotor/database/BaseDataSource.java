/*
 * Base for tables stored as uuid, value and verified columns: subclasses set mTable and implement
 * createObject, cursorToObject and getObject on top of the shared open database. open() must run
 * before any query or update, since mDatabase is only assigned there; close() is safe to call
 * repeatedly. validateQueries and updateObjectStatusVerified track the verified flag, and
 * resetTable wipes the table in one self-contained open-clear-close cycle.
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.mirotor.helper.FormatHelper;

public abstract class BaseDataSource<T extends ManagedObject> {
    private final DatabaseHelper mDatabaseHelper;
    SQLiteDatabase mDatabase;
    String mTable;
    String[] mAllColumns = {"uuid", "value", "verified"};
    protected final SharedPreferences mSharedPreferences;

    BaseDataSource(Context context) {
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

    /**
     * Reads mDatabase directly, so open() must have been called first.
     */
    public boolean isOpen() {
        return mDatabase.isOpen();
    }

    Cursor getAllCursor() {
        return mDatabase.query(mTable, mAllColumns, null, null, null, null, null);
    }

    /**
     * Verify all entries of the table are verified
     *
     * @return True if all entries are verified, false otherwise
     */
    public boolean validateQueries() {
        boolean validated;
        // A closed database counts as not validated.
        if (!mDatabase.isOpen()) {
            return false;
        }
        Cursor cursor = mDatabase.query(mTable, new String[]{"verified"}, null, null, null, null, null);

        do {
            // Running out of rows ends the loop as validated, so an empty table or one whose rows
            // are all non-zero yields true.
            validated = cursor.moveToNext();
            if (!validated) {
                validated = true;
                break;
            }
            // The first row with verified equal to 0 ends the loop and the method returns false.
            validated = (cursor.getInt(0) != 0);

        } while (validated);
        cursor.close();
        return validated;
    }

    /**
     * Update a ManagedObject verified value to true
     *
     * @param uuid String uuid of the entry
     */
    public void updateObjectStatusVerified(String uuid) {
        ContentValues values = new ContentValues();
        values.put("verified", FormatHelper.convertToDatabaseBoolean(true));
        // Only rows whose uuid matches are changed; an unknown uuid updates nothing.
        mDatabase.update(mTable, values, String.format("%s = ?", "uuid"), new String[]{uuid});
    }

    public void clearObjects() {
        // Nothing is deleted when the database was never opened or is already closed.
        if (mDatabase != null && mDatabase.isOpen()) {
            try {
                mDatabase.delete(mTable, null, null);
            } catch (Exception e) {
                throw e;
            }
        }
    }

    public void resetTable() {
        open();
        try {
            clearObjects();
        } finally {
            // Closing in finally releases the database even when the delete throws.
            close();
        }
    }

    public abstract ManagedObject createObject(String uuid, String value);

    protected abstract ManagedObject cursorToObject(Cursor cursor);

    public abstract ManagedObject getObject(String uuid);
}
