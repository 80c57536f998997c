/*
 * Reads the usercode of the admin row matching admin_id through a caller-owned database, which is
 * left open.
 */
package com.mirotor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class clsEmployee3x {

    public static String getAdminUserCodeFromAdminID(SQLiteDatabase db, Integer adminID) {
        String code = "";

        String[] projection = {
                "usercode"};
        Cursor cursor = db.query(
                "admin",
                projection,
                "admin_id = ?",
                new String[]{String.valueOf(adminID)},
                null, null, null);

        // No match gives ""; with several matches only the first row is used.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            code = cursor.getString(cursor.getColumnIndex("usercode"));
        }
        cursor.close();

        return code;
    }
}
