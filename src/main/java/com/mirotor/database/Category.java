/*
 * Fills the category_display table, a cache that holds, for each visible item category, its full
 * name path and its chain of uuids from root to leaf. generateTempDB picks the company's
 * itemcategory rows that pass its deletion, online-only, offline and branch checks. For each one
 * it walks the parent_catuuid links upward with getCategoryRecurrStr and getCategoryRecurrUUID and
 * inserts the joined results. The walks stop at a category with no parent, one that is its own
 * parent, or one already visited. clearTempDB empties the cache in whole or in part.
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mirotor.BmoOnline;

import java.util.ArrayList;
import java.util.List;

public class Category extends ManagedObject {

    /**
     * Nesting depth of the instance name walk. At 100 the walk gives up with an empty string, and
     * each return resets it to 0 so the next walk starts fresh.
     */
    private int i_recurr;

    private int i_getCategoryRecurruuid;

    /**
     * Each call looks up this category's name and parent, puts the name in front of categorydesc
     * with " > ", and recurses on the parent. For Shoes under Clothing, which has no parent, the
     * first call sets Shoes and the second returns Clothing > Shoes.
     */
    private String getCategoryRecurrStr(Context context, String categoryuuid, String categorydesc, String uuid_all, String dbid_online) {
        i_recurr++;
        if (i_recurr == 100) {
            i_recurr = 0;
            return "";	// recursive detected
        }
        if (categoryuuid.equals("")) {
            i_recurr = 0;
            return "";
        }

        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();

        String parent_catuuid = "";
        String categoryRetVal = "";
        String strwhereitemcategory = "i.categoryuuid = ? AND i.companyid = ?";
        String[] strwhereitemcategoryarg = new String[]{categoryuuid, dbid_online};
        String[] column = { "COALESCE(i.parent_catuuid, '') AS parent_catuuid", "category" };
        Cursor categories = db.query("itemcategory i", column, strwhereitemcategory, strwhereitemcategoryarg, null, null, null);
        // With no matching row, both name and parent stay empty, so the walk ends at this level.
        if (categories.getCount() > 0) {
            categories.moveToFirst();
            parent_catuuid = categories.getString(categories.getColumnIndex("parent_catuuid"));
            categoryRetVal = categories.getString(categories.getColumnIndex("category"));
        }
        categories.close();

        if (uuid_all.contains(categoryuuid)) {
            i_recurr = 0;
            return categorydesc;
        }
        if (!categorydesc.equals("")) {
            if (!categoryRetVal.equals("")) {
                categorydesc = categoryRetVal + " > " + categorydesc;
                uuid_all = categoryuuid + " > " + uuid_all;
            }
        } else {
            categorydesc = categoryRetVal;
            uuid_all = categoryuuid;
        }
        // A category that is its own parent ends the walk here instead of recursing without end.
        if (parent_catuuid.contentEquals(categoryuuid)) {
            i_recurr = 0;
            return categorydesc;
        }
        String detail = categorydesc;
        if (!parent_catuuid.equals("")) {
            detail = getCategoryRecurrStr(context, parent_catuuid, categorydesc, uuid_all, dbid_online);
        }
        i_recurr = 0;
        return detail;
    }

    /**
     * Builds the comma-separated uuid chain with the root first. Each call puts its uuid in front
     * and recurses on the parent. It ends at an empty parent or a self-parent, or returns an empty
     * string after 100 nested calls.
     */
    private String getCategoryRecurruuid(Context context, String categoryuuid, String uuid_all, String dbid_online) {
        i_getCategoryRecurruuid++;
        if (i_getCategoryRecurruuid == 100) {
            i_getCategoryRecurruuid = 0;
            return "";      // recursive detected
        }
        if (categoryuuid.equals("")) {
            i_getCategoryRecurruuid = 0;
            return "";
        }

        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        String parent_catuuid = "";
        String strwhereitemcategory = "i.categoryuuid = ? AND i.companyid = ?";
        String[] strwhereitemcategoryarg = new String[]{categoryuuid, dbid_online};
        String[] column = {"COALESCE(i.parent_catuuid, '') AS parentuuid"};
        Cursor categories = db.query("itemcategory i", column, strwhereitemcategory, strwhereitemcategoryarg, null, null, null);
        if (categories.getCount() > 0) {
            categories.moveToFirst();
            parent_catuuid = categories.getString(categories.getColumnIndex("parentuuid"));
        }
        categories.close();

        if (!uuid_all.equals("")) {
            if (!categoryuuid.equals("")) {
                uuid_all = categoryuuid + "," + uuid_all;
            }
        } else {
            uuid_all = categoryuuid;
        }
        if (parent_catuuid.equals(categoryuuid)) {
            i_getCategoryRecurruuid = 0;
            return uuid_all;
        }
        String detail = uuid_all;
        if (!parent_catuuid.equals("")) {
            detail = getCategoryRecurruuid(context, parent_catuuid, uuid_all, dbid_online);
        }
        i_getCategoryRecurruuid = 0;
        return detail;
    }

    public Category(String key, String value, int day) {
        super(key, value, day);
    }

    /**
     * @param context The Context
     */
    public static boolean selectCategoryName(Context context, String category, String parentuuid) {
        // True when at least one itemcategory row of the current company has exactly this name, is
        // not flagged offline '3' and sits under the given parent. An empty or null parentuuid
        // means top level, matching a parent_catuuid that is empty or NULL.
        SharedPreferences sharedPref    = PreferenceManager.getDefaultSharedPreferences(context);
        String dbid_online              = sharedPref.getString("companyid", "");

        SQLiteDatabase db   = new DatabaseHelper(context).getWritableDatabase();
        String where        = "companyid = ? AND category = ? AND (offline <> '3' OR  offline IS NULL)";
        String[] whereArgs  = new String[]{dbid_online, category};
        if (TextUtils.isEmpty(parentuuid)) {
            where += " AND (parent_catuuid = '' OR parent_catuuid IS NULL)";
        } else {
            where += " AND parent_catuuid = ?";
            // The added placeholder needs its own argument, so the array is rebuilt with
            // parentuuid third to match its position.
            whereArgs = new String[]{dbid_online, category, parentuuid};
        }

        return DatabaseUtils.queryNumEntries(db, "itemcategory", where, whereArgs) > 0;
    }

    public static void clearTempDB(Context context) {
        clearTempDB(context, null);
    }

    public static void clearTempDB(Context context, String customerUuid) {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        String where        = "";
        String[] whereArgs  = new String[0];
        // With null the where clause stays empty and delete removes every row; otherwise it
        // removes the rows whose uuid_all contains the given text anywhere.
        if (customerUuid != null) {
            where       = "uuid_all LIKE ?";
            whereArgs   = new String[] { "%" + customerUuid + "%" };
        }
        db.delete("category_display", where, whereArgs);
    }

    /**
     * @param context The Context
     */
    public static void generateTempDB(Context context) {
        generateTempDB(context, false);
    }

    public static void generateTempDB(Context context, boolean forceUpdate) {
        SQLiteDatabase db           = new DatabaseHelper(context).getWritableDatabase();
        SharedPreferences sharedPref= PreferenceManager.getDefaultSharedPreferences(context);
        String dbid_online          = sharedPref.getString("companyid", "");
        String branchId_online      = sharedPref.getString("branchid", "");
        String branchuuid           = BmoOnline.getBranchUUID(db, branchId_online);
        // Keeps the current company's categories that are not online-only, have no deletion stamp
        // or one before a fixed cutoff, are not flagged offline '3', and either apply to all
        // branches or are linked to the current branch.
        String where                = "c.companyid = ? AND " +
                                      "(CAST(c.online_only AS INTEGER) = 0 OR c.online_only IS NULL) AND " +
                                      "(c.datedelete IS NULL OR c.datedelete = '' OR c.datedelete < '2010-01-01 00:00:01') AND " +
                                      "(c.offline <> '3' OR c.offline IS NULL) AND " +
                                      "(c.category_all_branch = '1' OR ib.branchuuid = ?)";
        // With forceUpdate set, nothing is rebuilt while the cache has rows. Without it, the NOT
        // IN clause adds only categories missing from category_display, so repeated calls do not
        // duplicate rows.
        if (DatabaseUtils.queryNumEntries(db, "category_display") != 0 && forceUpdate) {
            return;
        }
        if (!forceUpdate) {
            where += " AND c.categoryuuid NOT IN (SELECT category_uuid FROM category_display)";
        }

        String[] projection = { "c.categoryuuid", "c.category", "c.companyid" };
        // The distinct flag collapses the repeats that the LEFT JOIN produces when a category has
        // several branch links. Results are sorted by category name, and the arguments bind
        // company id, then branch uuid.
        Cursor cCat = db.query(true, "itemcategory c LEFT JOIN itemcategory_branch ib " +
                                "ON ib.categoryuuid = c.categoryuuid AND (ib.offline <> '3' OR ib.offline IS NULL)",
                                projection, where, new String[]{ dbid_online, branchuuid }, null, null, "c.category", null);
        System.out.println(cCat.getCount());

        while (cCat.moveToNext()) {
            String categoryuuid = cCat.getString(cCat.getColumnIndex("categoryuuid"));
            // Fresh lists are needed each time because both walks insert into the lists they are
            // given. For Shoes (S) under Clothing (P) this stores Clothing > Shoes and P,S.
            String categorydesc = getCategoryRecurrStr(context, categoryuuid, new ArrayList<String>(), new ArrayList<String>());
            String uuid_all     = getCategoryRecurrUUID(context, categoryuuid, new ArrayList<String>());

            ContentValues values = new ContentValues();
            values.put("category_uuid", categoryuuid);
            values.put("companyid", dbid_online);
            values.put("category_desc", categorydesc);
            values.put("uuid_all", uuid_all);
            values.put("offline", "1");
            db.insert("category_display", null, values);
        }

        cCat.close();
    }

    public static String getCategoryRecurrStr(Context context, String categoryuuid,
                                              List<String> categorydesc, List<String> uuid_all) {
        List<String> categoryRecurr = getCategoryRecurrList(context, categoryuuid, categorydesc, uuid_all);
        return TextUtils.join(" > ", categoryRecurr);
    }

    /**
     * Puts each category's name and uuid at index 0, so the finished list runs from root to the
     * starting category. A uuid with no itemcategory row still adds an empty name, then stops
     * because its parent is empty.
     */
    private static List<String> getCategoryRecurrList(Context context, String categoryuuid,
                                                      List<String> categorydesc, List<String> uuid_all) {
        SQLiteDatabase db           = new DatabaseHelper(context).getWritableDatabase();
        SharedPreferences sharedPref= PreferenceManager.getDefaultSharedPreferences(context);
        String dbid_online          = sharedPref.getString("companyid", "");
        String strwhereitemcategory = "i.categoryuuid = ? AND i.companyid = ?";
        String[] strwhereitemcategoryarg = new String[] { categoryuuid, dbid_online };
        Cursor categories = db.query("itemcategory i",
                new String[]{ "COALESCE(i.parent_catuuid,'') AS parent_catuuid", "category" },
                strwhereitemcategory, strwhereitemcategoryarg, null, null, null);
        String parent_catuuid   = "";
        String categoryRetVal   = "";
        if (categories.moveToFirst()) {
            parent_catuuid  = categories.getString(categories.getColumnIndex("parent_catuuid"));
            categoryRetVal  = categories.getString(categories.getColumnIndex("category"));
        }
        categories.close();

        // Cycle guard: reaching a uuid again returns the names gathered so far without adding it
        // twice.
        if (uuid_all.contains(categoryuuid)) {
            return categorydesc;
        }

        categorydesc.add(0, categoryRetVal);
        uuid_all.add(0, categoryuuid);

        if (parent_catuuid.contentEquals(categoryuuid)) {
            return categorydesc;
        }
        if (!TextUtils.isEmpty(parent_catuuid)) {
            categorydesc = getCategoryRecurrList(context, parent_catuuid, categorydesc, uuid_all);
        }

        return categorydesc;
    }

    public static String getCategoryRecurrUUID(Context context, String categoryuuid, List<String> uuid_all) {
        List<String> categoryUuids = getCategoryRecurrUUIDs(context, categoryuuid, uuid_all);
        return TextUtils.join(",", categoryUuids);
    }

    /**
     * Unlike the name walk, this adds the current uuid first and then stops when the parent is the
     * category itself or is already listed. An empty categoryuuid is never added.
     */
    private static List<String> getCategoryRecurrUUIDs(Context context, String categoryuuid, List<String> uuid_all) {
        SQLiteDatabase db           = new DatabaseHelper(context).getWritableDatabase();
        SharedPreferences sharedPref= PreferenceManager.getDefaultSharedPreferences(context);
        String dbid_online          = sharedPref.getString("companyid", "");
        String parent_catuuid       = "";
        String strwhereitemcategory = "i.categoryuuid = ? AND i.companyid = ?";
        String[] strwhereitemcategoryarg = new String[] { categoryuuid, dbid_online };
        // The single projected column has no alias, so it is read by index 0.
        Cursor categories = db.query("itemcategory i", new String[] {"COALESCE(i.parent_catuuid,'')" },
                strwhereitemcategory, strwhereitemcategoryarg, null, null, null);
        if (categories.moveToFirst()) {
            parent_catuuid = categories.getString(0);
        }
        categories.close();

        if (!TextUtils.isEmpty(categoryuuid)) {
            uuid_all.add(0, categoryuuid);
        }

        if (parent_catuuid.contentEquals(categoryuuid) || uuid_all.contains(parent_catuuid)) {
            return uuid_all;
        }
        if (!TextUtils.isEmpty(parent_catuuid)) {
            uuid_all = getCategoryRecurrUUIDs(context, parent_catuuid, uuid_all);
        }

        return uuid_all;
    }
}
