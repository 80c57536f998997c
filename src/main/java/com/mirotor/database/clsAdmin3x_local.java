/*
 * Looks up an admin's usercode by adminuuid; it opens its own database through DatabaseHelper and
 * closes both the cursor and the database before returning.
 */
package com.mirotor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class clsAdmin3x_local {
    public clsAdmin3x_local() {
    }

    public String getUserCodeTable(Context conn, String adminuuid) {
        DatabaseHelper mDBHelper;
        SQLiteDatabase db;

        mDBHelper = new DatabaseHelper(conn);
        db = mDBHelper.getWritableDatabase();
        String user = "";

        // COALESCE turns a NULL usercode into "", so both a missing row and a NULL code give "";
        // only the first row is read.
        String[] field = {"COALESCE(usercode, '') AS usercode"};
        Cursor cs = db.query("admin", field, "admin.adminuuid = ?", new String[]{adminuuid}, null, null, null);

        if (cs.getCount() > 0) {
            cs.moveToFirst();
            user = cs.getString(cs.getColumnIndex("usercode"));
        }
        cs.close();
        db.close();

        return user;
    }
}
