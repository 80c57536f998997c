/*
 * Lists, adds, edits and soft-deletes petty-cash custom types in petty_cash_custom_type for the
 * company stored in preferences, using the connection and preferences inherited from
 * BaseDataSource. Deleting sets offline to 3 instead of removing the row, and the filtered list
 * hides such rows along with default types.
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mirotor.parcelable.PettyCashCustomTypeParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PettyCashCustomTypeDataSourceStandalone extends BaseDataSource {
    /**
     * Rows per page; page n starts at row n * PAGE_SIZE.
     */
    public static final int PAGE_SIZE = 50;

    public PettyCashCustomTypeDataSourceStandalone(Context context) {
        super(context);
    }

    /**
     * Builds the WHERE clause from whichever criteria are non-empty: the name as a substring LIKE
     * and the type as an exact match. These are always combined with the company, not-deleted and
     * non-default conditions, and results are ordered by name. The limit string is "offset,count",
     * so page 2 gives "100,50". The caller must close the returned cursor.
     */
    public Cursor getFilteredCustomTypes(PettyCashCustomTypeParcelable criteria, int page) {
        String companyId = mSharedPreferences.getString("companyid", "");
        String offset = String.format("%s,%s", page * PAGE_SIZE, PAGE_SIZE);
        String customTypeUuid = "pc_custom_type_uuid";
        String customTypeName = "pc_custom_type_name";
        String type = "type";
        String table = "petty_cash_custom_type";
        String[] columns = new String[] {customTypeUuid, customTypeName, type};

        List<String> whereParts = new ArrayList<>();
        List<String> whereArguments = new ArrayList<>();

        if (!TextUtils.isEmpty(criteria.getCustomType())) {
            whereParts.add(String.format("%s LIKE ?", customTypeName));
            whereArguments.add("%" + criteria.getCustomType() + "%");
        }

        if (!TextUtils.isEmpty(criteria.getType())) {
            whereParts.add(String.format("%s = ?", type));
            whereArguments.add(criteria.getType());
        }

        whereParts.add("company_id = ? AND (offline != '3' OR offline IS NULL) AND default_type = 0");
        whereArguments.add(companyId);

        String where = TextUtils.join(" AND ", whereParts);
        String[] whereArgs = whereArguments.toArray(new String[0]);

        return mDatabase.query(table,
                columns,
                where,
                whereArgs,
                null,
                null,
                customTypeName,
                offset);
    }

    /**
     * New types are stored as non-default with offline 1, so they show up in
     * getFilteredCustomTypes at once.
     */
    public void insertPettyCashCustomType(PettyCashCustomTypeParcelable pojo) {
        String companyId = mSharedPreferences.getString("companyid", "");
        String uuid = UUID.randomUUID().toString();
        ContentValues columnValues = new ContentValues();
        columnValues.put("pc_custom_type_uuid", uuid);
        columnValues.put("company_id", companyId);
        columnValues.put("pc_custom_type_name", pojo.getCustomType());
        columnValues.put("type", pojo.getType());
        columnValues.put("default_type", "0");
        columnValues.put("offline", "1");
        mDatabase.insert("petty_cash_custom_type", null, columnValues);
    }

    /**
     * If no row has the given uuid, the table is left unchanged.
     */
    public void updatePettyCashCustomType(String uuid, PettyCashCustomTypeParcelable pojo) {
        ContentValues values = new ContentValues();
        values.put("pc_custom_type_name", pojo.getCustomType());
        values.put("type", pojo.getType());
        values.put("offline", "2");
        String condition = "pc_custom_type_uuid = ?";
        String[] arguments = {uuid};
        mDatabase.update("petty_cash_custom_type", values, condition, arguments);
    }

    /**
     * Soft delete: offline 3 keeps the row but excludes it from getFilteredCustomTypes and from
     * PettyCashStandalone.selectPettyCashCustomTypes.
     */
    public void deletePettyCashCustomType(String uuid) {
        ContentValues values = new ContentValues();
        values.put("offline", "3");
        String condition = "pc_custom_type_uuid = ?";
        String[] arguments = {uuid};
        mDatabase.update("petty_cash_custom_type", values, condition, arguments);
    }

    @Override
    public ManagedObject getObject(String condition) {
        return null;
    }

    @Override
    public ManagedObject createObject(String condition, String value) {
        return null;
    }

    @Override
    protected ManagedObject cursorToObject(Cursor cursor) {
        return null;
    }
}
