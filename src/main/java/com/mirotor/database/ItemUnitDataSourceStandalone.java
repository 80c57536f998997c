/*
 * Manages units in the unit table, scoped to the company id kept in shared preferences.
 * getFilteredUnits pages through the live units of that company. addUnit and updateUnit first
 * check the table, then hand the write to ClsInventory3x with the stored context.
 */
package com.mirotor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemUnitDataSourceStandalone extends BaseDataSource {
    public static final int PAGE_SIZE = 50;
    private final Context mContext;

    public ItemUnitDataSourceStandalone(Context context) {
        super(context);
        this.mContext = context;
    }

    public Cursor getFilteredUnits(String name, int offset) {
        String companyId = this.mSharedPreferences.getString("companyid", "");
        String[] columns = new String[]{"unituuid", "unitname"};
        List<String> conditions = new ArrayList<>();
        List<String> args = new ArrayList<>();
        if (!TextUtils.isEmpty(name)) {
            conditions.add("unitname LIKE ?");
            args.add("%" + name + "%");
        }
        // A row counts as live when its delete timestamp is empty, null, or earlier than a fixed
        // cutoff string, compared as text. The company condition is always added, so an unset
        // preference matches rows whose companyid is the empty string.
        conditions.add("companyid = ? AND (datedelete = '' OR datedelete IS NULL OR datedelete < '2000-01-01 00:00:00')");
        args.add(companyId);
        String whereClause = TextUtils.join(" AND ", conditions);
        String[] whereArgs = args.toArray(new String[0]);
        String limit = String.format("%s,%s", offset * PAGE_SIZE, PAGE_SIZE);
        return this.mDatabase.query("unit", columns, whereClause, whereArgs, null, null, "unitname", limit);
    }

    /**
     * Returns false without writing when the name already exists for this company; the check is an
     * exact match on unitname.
     */
    public boolean addUnit(String name) {
        if (!this.validateItemUnitName(name)) {
            return false;
        }
        ClsInventory3x.insertItemUnit(this.mContext, name);
        return true;
    }

    private boolean validateItemUnitName(String name) {
        String[] args = new String[]{name, this.mSharedPreferences.getString("companyid", "")};
        long count = DatabaseUtils.queryNumEntries(this.mDatabase, "unit", "unitname = ? AND companyid = ?", args);
        return count == 0L;
    }

    /**
     * Returns false when no unit row has the given uuid; this check is not limited to the current
     * company.
     */
    public boolean updateUnit(String name, String unit) {
        if (!this.validateUnitUUID(unit)) {
            return false;
        }
        ClsInventory3x.updateItemUnit(this.mContext, name, unit);
        return true;
    }

    private boolean validateUnitUUID(String unit) {
        String[] args = new String[]{unit};
        long count = DatabaseUtils.queryNumEntries(this.mDatabase, "unit", "unituuid = ?", args);
        return count != 0L;
    }

    public ManagedObject createObject(String uuid, String value) {
        return null;
    }

    public ManagedObject getObject(String uuid) {
        return null;
    }

    protected ManagedObject cursorToObject(Cursor cursor) {
        return null;
    }
}
