/*
 * Looks up a table's layout name with the mDatabase inherited from BaseStandalone, joining pos to
 * pos_layout on the table number.
 */
package com.mirotor.database;

import android.content.Context;
import android.database.Cursor;

public class TableStandalone extends BaseStandalone {
    public TableStandalone(Context context) {
        super(context);
    }

    public String getTableName(String tableUUID) {
        String[] projection = new String[] {
                "pos.tableno",
                "pl.pos_layout_name",
        };

        String select = "pos.tableno = ?";
        String[] args = new String[] { tableUUID };

        // The left join keeps the pos row when no layout matches; pos_layout_name is then null,
        // and so is the returned value.
        String from = "pos LEFT OUTER JOIN pos_layout pl ON pl.pos_layout_id = pos.tableno";

        Cursor cursor = mDatabase.query(from, projection, select, args, null, null, null);

        String table = "";

        // Only the first matching row is read; with no match the result is "".
        if (cursor.moveToFirst()) {
            table = cursor.getString(cursor.getColumnIndex("pos_layout_name"));
        }

        cursor.close();

        return table;
    }
}
