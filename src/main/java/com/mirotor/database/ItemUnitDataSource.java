/*
 * Stores and reads item units in the item_unit table through the database handle from
 * BaseDataSource. createObject inserts a row only when getObject finds none for the uuid, then
 * reads the stored row back through cursorToObject. getFilteredUnits returns a raw cursor of uuid
 * and name, one page at a time.
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemUnitDataSource extends BaseDataSource {
    public static final int PAGE_SIZE = 50;

    public ItemUnitDataSource(Context context) {
        super(context);
        this.mTable = "item_unit";
    }

    /**
     * Returns the existing unit untouched when the uuid is already stored, so a repeat call never
     * inserts a second row. A new row starts unverified (0) and is queried again, so the caller
     * gets what the table holds.
     */
    public ItemUnit createObject(String uuid, String value) {
        ItemUnit object = this.getObject(uuid);
        if (object != null) return object;
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("name", value);
        values.put("verified", 0);
        this.mDatabase.insert(this.mTable, null, values);
        String[] whereArgs = new String[]{uuid};
        Cursor cursor = this.mDatabase.query(this.mTable, null, String.format("%s = ?", "uuid"), whereArgs, null, null, null);
        cursor.moveToFirst();
        ItemUnit newObject = this.cursorToObject(cursor);
        cursor.close();
        return newObject;
    }

    public ItemUnit getObject(String uuid) {
        String[] whereArgs = new String[]{uuid};
        Cursor cursor = this.mDatabase.query(this.mTable, null, String.format("%s = ?", "uuid"), whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            ItemUnit object = this.cursorToObject(cursor);
            cursor.close();
            return object;
        }
        cursor.close();
        return null;
    }

    /**
     * Reads by position: the queries here pass null columns, so indexes 0 and 1 are read as
     * strings and index 2 as an int, in the table's own column order.
     */
    protected ItemUnit cursorToObject(Cursor cursor) {
        return new ItemUnit(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
    }

    public Cursor getFilteredUnits(String name, int offset) {
        String[] columns = new String[]{"uuid", "name"};
        List<String> conditions = new ArrayList<>();
        List<String> args = new ArrayList<>();
        if (!TextUtils.isEmpty(name)) {
            conditions.add("name LIKE ?");
            args.add("%" + name + "%");
        }
        String whereClause = TextUtils.join(" AND ", conditions);
        String[] whereArgs = args.toArray(new String[0]);
        // SQLite reads "a,b" as skip a rows, then take b. Page 2 gives "100,50", which is rows 101
        // to 150 in name order. With no name, the where clause is empty and every row is paged.
        String limit = String.format("%s,%s", offset * PAGE_SIZE, PAGE_SIZE);
        return this.mDatabase.query(this.mTable, columns, whereClause, whereArgs, null, null, "name", limit);
    }
}
