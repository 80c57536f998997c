/*
 * Keeps uuid/value rows for item images in the item_image table. createObject inserts a row only
 * when getObject finds none for the uuid; otherwise it returns the stored object with its value
 * unchanged. getAllItemImages walks the inherited getAllCursor. Every read goes through
 * cursorToObject, which maps the first three columns by position.
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ItemImageDataSource extends BaseDataSource {
    public ItemImageDataSource(Context context) {
        super(context);

        mTable = "item_image";
    }

    @Override
    public ItemImage createObject(final String uuid, final String value) {
        ItemImage object = getObject(uuid);

        // A new row always starts unverified. It is read back by uuid, so the returned object
        // matches the stored row.
        if (object == null) {
            final ContentValues values = new ContentValues();
            values.put("uuid", uuid);
            values.put("value", value);
            values.put("verified", 0);

            mDatabase.insert(mTable, null, values);

            final String[] param = { uuid };

            final Cursor cursor = mDatabase.query(mTable, mAllColumns,
                    String.format("%s = ?", "uuid"), param, null,
                    null, null);
            cursor.moveToFirst();

            object = cursorToObject(cursor);

            cursor.close();
        }
        return object;
    }

    @Override
    public ItemImage getObject(final String uuid) {
        final String[] param = { uuid };

        final Cursor cursor = mDatabase.query(mTable, mAllColumns,
                String.format("%s = ?", "uuid"), param, null, null,
                null);

        if (cursor.moveToFirst()) {
            final ItemImage object = cursorToObject(cursor);

            cursor.close();

            return object;
        }

        cursor.close();

        return null;
    }

    /**
     * Returns an empty list when the table has no rows. The cursor is closed after the loop has
     * copied every row.
     */
    public List<ItemImage> getAllItemImages() {
        List<ItemImage> list = new ArrayList<>();
        Cursor cursor = getAllCursor();

        while (cursor.moveToNext()) {
            list.add(cursorToObject(cursor));
        }

        cursor.close();

        return list;
    }

    @Override
    protected ItemImage cursorToObject(Cursor cursor) {
        return new ItemImage(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
    }
}
