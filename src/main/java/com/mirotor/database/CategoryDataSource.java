/*
 * Reads and writes rows of the "category" table through mDatabase and mTable, turning rows into
 * Category objects or returning cursors, string arrays and spinner pairs. createObject calls
 * getObject first, so a uuid already stored comes back unchanged and only a new uuid is inserted.
 * Both methods build their result with cursorToObject, which reads columns by position.
 * getFilteredCategories returns an open cursor paged by PAGE_SIZE, while the other queries close
 * their cursors before returning.
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.mirotor.CategoryActivity;
import com.mirotor.helper.FormatHelper;
import com.mirotor.parcelable.CategoryListFilterParcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryDataSource extends BaseDataSource {

    /**
     * Rows per page in getFilteredCategories; page n starts at row n*50.
     */
    public static final int PAGE_SIZE = 50;

    public CategoryDataSource(final Context pContext) {
        super(pContext);
        mTable = "category";
    }

    @Override
    public Category createObject(final String pUuid, final String pValue) {

        // Looking up first means a repeated uuid returns the stored row and pValue is ignored, so
        // no second row is inserted for it.
        final Category category = getObject(pUuid);
        if (category != null)
            return category;

        final ContentValues cv = new ContentValues();
        cv.put("uuid", pUuid);
        cv.put("value", pValue);
        // New rows always start with verified set to 0.
        cv.put("verified", 0);
        mDatabase.insert(mTable, null, cv);

        // Re-reads the inserted row so the returned object holds what the database stored.
        final String[] columns = mAllColumns;
        final String[] whereArgs = new String[]{pUuid};
        final String where = String.format("%s = ?", "uuid");
        final Cursor cursor = mDatabase.query(mTable, columns, where, whereArgs, null, null, null);
        cursor.moveToFirst();
        final Category newObject = cursorToObject(cursor);
        cursor.close();
        return newObject;
    }

    @Override
    public Category getObject(String pUuid) {

        final String[] columns = mAllColumns;
        final String[] whereArgs = new String[]{pUuid};
        final String where = String.format("%s = ?", "uuid");
        final Cursor cursor = mDatabase.query(mTable, columns, where, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            final Category newObject = cursorToObject(cursor);
            cursor.close();
            return newObject;
        }
        cursor.close();
        return null;
    }

    public List<Category> getAllCategories() {
        final List<Category> categories = new ArrayList<>();
        final Cursor cursor = getAllCursor();
        while (cursor.moveToNext()) {
            final Category category = cursorToObject(cursor);
            categories.add(category);
        }
        cursor.close();
        return categories;
    }

    /**
     * Reads columns 0 and 1 as strings and column 2 as an int by position, so any cursor passed in
     * must have its projection in that order.
     */
    @Override
    protected Category cursorToObject(Cursor pCursor) {
        return new Category(
                pCursor.getString(0),
                pCursor.getString(1),
                pCursor.getInt(2));
    }

    public Cursor getFilteredCategories(final CategoryListFilterParcelable pFilterParcelable, final int pPageIndex) {
        final String table = mTable;
        // uuid is aliased to category_uuid so this cursor exposes the same column names,
        // category_uuid and value, as CategoryDataSourceStandalone.getFilteredCategories.
        final String[] colls = {
                "uuid AS category_uuid",
                "value"
        };
        final List<String> wheres = new ArrayList<>();
        final List<String> whereArgs = new ArrayList<>();

        if (!TextUtils.isEmpty(pFilterParcelable.getName())) {
            wheres.add("value LIKE ?");
            whereArgs.add("%" + pFilterParcelable.getName() + "%");
        }
        // With no name filter the list is empty and the join gives an empty selection, so every
        // row is returned.
        final String whereStatement = TextUtils.join(" AND ", wheres);
        final String[] whereArgsArray = whereArgs.toArray(new String[]{});
        // SQLite reads this as "offset,count": page 2 gives "100,50", skipping 100 rows and
        // returning up to 50, ordered by value.
        final String limit = String.format("%s,%s", pPageIndex * PAGE_SIZE, PAGE_SIZE);
        // The cursor is returned open; the caller must close it.
        return mDatabase.query(table, colls, whereStatement, whereArgsArray, null, null, "value", limit);
    }

    public String[] getCategory(String pUuid) {
        final String table = mTable;
        final String[] colls = {"uuid", "value"};
        final String[] whereArgs = { pUuid };
        Cursor cursor = mDatabase.query(table, colls, "uuid = ?", whereArgs, null, null, null);
        // Holds one empty string per CategoryActivity.CategoryColumn value when no row matches; a
        // match replaces the whole array with the split value column, so its length is whatever
        // splitValueInputString returns.
        String[] out = new String[CategoryActivity.CategoryColumn.values().length];
        Arrays.fill(out, "");
        if (cursor.moveToFirst())
            out = FormatHelper.splitValueInputString(cursor.getString(cursor.getColumnIndex("value")));
        cursor.close();
        return out;
    }

    public List<Pair<String, String>> getSpinnerPairs() {
        final String table = mTable;
        final String[] colls = {
                "uuid",
                "value"
        };
        // No where or order clause: every row comes back as a (uuid, value) pair in the order the
        // database returns them.
        final Cursor cursor = mDatabase.query(table, colls, null, null, null, null, null);
        final List<Pair<String, String>> out = new ArrayList<>();
        while (cursor.moveToNext()) {
            final String uuid = cursor.getString(0);
            final String value = cursor.getString(1);
            out.add(new Pair<>(uuid, value));
        }
        cursor.close();
        return out;
    }
}
