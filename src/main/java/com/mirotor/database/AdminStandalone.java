package com.mirotor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

public class AdminStandalone extends BaseStandalone {

    public AdminStandalone(Context context) {
        super(context);
    }

    /**
     * Validate that the admin's username and password are correct
     *
     * @param username Username
     * @param password Password
     * @return True if admin credentials are correct
     */
    public boolean validateAdmin(String username, String password) {
        // True when at least one admin row matches both values exactly; the values are bound as
        // arguments rather than built into the SQL text.
        return DatabaseUtils.queryNumEntries(mDatabase, "admin", "username = ? AND password = ?", new String[] { username, password }) > 0;
    }

    /**
     * Return the table cursor
     *
     * @return Cursor for username and adminuuid
     */
    public Cursor getAdminCursor() {
        String[] allColumns = { "username", "adminuuid" };
        return mDatabase.query("admin", allColumns, null, null, null, null,
                null);
    }
}
