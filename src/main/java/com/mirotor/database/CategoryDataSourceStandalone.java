/*
 * Serves category screens from the "category_display" and "itemcategory" tables, scoping list
 * queries by the companyid string stored in mSharedPreferences. getFilteredCategories and
 * getSpinnerPairs read category_display and return category_uuid and value columns. getCategory,
 * addCategory and updateCategory work on itemcategory rows held as string arrays. The write
 * methods map array slots to columns by CategoryNewFragment.CategoryColumn ordinals. After each
 * write they call Category.clearTempDB for the row's uuid and then Category.generateTempDB, using
 * the Context kept in mContext.
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.mirotor.CategoryNewFragment;
import com.mirotor.parcelable.CategoryListFilterParcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryDataSourceStandalone extends BaseDataSource {

    /**
     * Rows per page in getFilteredCategories; page n begins at row n*50.
     */
    public static final int PAGE_SIZE = 50;

    /**
     * Used only for the Category temp-database calls made after addCategory and updateCategory.
     */
    private final Context mContext;

    public CategoryDataSourceStandalone(final Context pContext) {
        super(pContext);
        mTable = "category";
        mContext = pContext;
    }

    @Override
    public Category createObject(String pUuid, String pValue) {
        return getObject(pUuid);
    }

    @Override
    public Category getObject(String pUuid) {
        return null;
    }

    @Override
    protected Category cursorToObject(Cursor pCursor) {
        return null;
    }

    public Cursor getFilteredCategories(final CategoryListFilterParcelable pFilterParcelable, final int pPageIndex) {
        // Read on every call, so a company id changed in preferences applies from the next page
        // onward.
        final String companyId = mSharedPreferences.getString("companyid", "");
        final String table = "category_display";
        final String[] colls = {
                "category_uuid",
                "category_desc AS value"
        };
        final List<String> wheres = new ArrayList<>();
        final List<String> whereArgs = new ArrayList<>();

        // In SQL, offline != '3' is not true when offline is NULL, so the IS NULL branch is needed
        // to keep rows that have no flag; rows marked '3' are dropped.
        wheres.add("companyid = ? AND (offline != '3' OR offline IS NULL)");
        whereArgs.add(companyId);
        // The name filter is added only when a name is given, matching it anywhere through the
        // surrounding % wildcards, and is joined to the company clause with AND.
        if (!TextUtils.isEmpty(pFilterParcelable.getName())) {
            wheres.add("value LIKE ?");
            whereArgs.add("%" + pFilterParcelable.getName() + "%");
        }
        final String whereStatement = TextUtils.join(" AND ", wheres);
        final String[] whereArgsArray = whereArgs.toArray(new String[]{});
        // Same "offset,count" paging as elsewhere: page 0 gives "0,50", page 3 gives "150,50".
        final String limit = String.format("%s,%s", pPageIndex * PAGE_SIZE, PAGE_SIZE);
        // Sorted by the category_desc source column; the cursor is left open for the caller to
        // close.
        return mDatabase.query(table, colls, whereStatement, whereArgsArray, null, null, "category_desc", limit);
    }

    public String[] getCategory(String pUuid) {
        final String table = "itemcategory";
        // The order of this projection fixes the index of each field in the array getCategory
        // returns, so adding or moving a column shifts every later index that callers read by
        // position.
        final String[] colls = {
                "categoryid",
                "categoryuuid",
                "parent_id",
                "category",
                "pin",
                "utility_bill",
                "description",
                "instruction",
                "pos_display",
                "online_only",
                "branch_prepaid_only",
                "locuuid",
                "companyid",
                "datedelete",
                "datecreation",
                "dateupdate",
                "insertby",
                "updateby",
                "voucher",
                "disable",
                "content",
                "ecommerce",
                "offline",
                "voucher_minimum_usage",
                "cust_prepaid",
                "pickupdt_enable",
                "pickupdt_day",
                "pickupdt_time",
                "warranty_enable",
                "warranty_day",
                "warranty_time",
                "service_enable",
                "service_day",
                "service_time",
                "parent_catuuid",
                "discount",
                "discount_type",
                "discount_enabled",
                "ticket",
                "print_ticket",
                "tax_enable",
                "tax_value",
                "tax_type",
                "batch",
                "sequence",
                "colour",
                "category_all_branch",
                "category_image",
                "level",
                "purchase_limit"
        };
        final String[] whereArgs = new String[]{pUuid};
        final Cursor cursor = mDatabase.query(table, colls, "categoryuuid = ?", whereArgs, null, null, null);
        // Sized from the cursor's column count, one slot per projected column; it stays all empty
        // strings when no row has this categoryuuid.
        final String[] out = new String[cursor.getColumnCount()];
        Arrays.fill(out, "");
        if (cursor.moveToFirst()) {
            final int len = cursor.getColumnCount();
            // Copies each column of the first matching row as text; getString gives null for SQL
            // NULL columns, so slots can be null even when a row is found.
            for (int i = 0; i < len; i++)
                out[i] = cursor.getString(i);
        }
        cursor.close();
        return out;
    }

    /**
     * Builds one itemcategory row from pResultArray, whose slots must follow
     * CategoryNewFragment.CategoryColumn order. Columns not listed here, such as categoryid,
     * parent_id and pin, are not set by this insert.
     */
    public void addCategory(final String[] pResultArray) {
        final String uuid = pResultArray[CategoryNewFragment.CategoryColumn.CATEGORY_UUID.ordinal()];
        final String table = "itemcategory";
        final ContentValues cv = new ContentValues();
        cv.put("categoryuuid", pResultArray[CategoryNewFragment.CategoryColumn.CATEGORY_UUID.ordinal()]);
        cv.put("category", pResultArray[CategoryNewFragment.CategoryColumn.CATEGORY.ordinal()]);
        cv.put("pickupdt_enable", pResultArray[CategoryNewFragment.CategoryColumn.PICKUP_DATE_ENABLE.ordinal()]);
        cv.put("pickupdt_day", pResultArray[CategoryNewFragment.CategoryColumn.PICKUP_DATE_DAY.ordinal()]);
        cv.put("warranty_enable", pResultArray[CategoryNewFragment.CategoryColumn.WARRANTY_ENABLE.ordinal()]);
        cv.put("warranty_day", pResultArray[CategoryNewFragment.CategoryColumn.WARRANTY_DAY.ordinal()]);
        cv.put("service_enable", pResultArray[CategoryNewFragment.CategoryColumn.SERVICE_ENABLE.ordinal()]);
        cv.put("service_day", pResultArray[CategoryNewFragment.CategoryColumn.SERVICE_DAY.ordinal()]);
        cv.put("description", pResultArray[CategoryNewFragment.CategoryColumn.DESCRIPTION.ordinal()]);
        cv.put("instruction", pResultArray[CategoryNewFragment.CategoryColumn.INSTRUCTION.ordinal()]);
        cv.put("pos_display", pResultArray[CategoryNewFragment.CategoryColumn.POS_DISPLAY.ordinal()]);
        cv.put("parent_catuuid", pResultArray[CategoryNewFragment.CategoryColumn.PARENT_CATEGORY_UUID.ordinal()]);
        cv.put("offline", pResultArray[CategoryNewFragment.CategoryColumn.OFFLINE.ordinal()]);
        cv.put("companyid", pResultArray[CategoryNewFragment.CategoryColumn.COMPANY_ID.ordinal()]);
        cv.put("disable", pResultArray[CategoryNewFragment.CategoryColumn.DISABLE.ordinal()]);
        cv.put("voucher", pResultArray[CategoryNewFragment.CategoryColumn.VOUCHER.ordinal()]);
        cv.put("voucher_minimum_usage", pResultArray[CategoryNewFragment.CategoryColumn.VOUCHER_MINIMUM_USAGE.ordinal()]);
        cv.put("cust_prepaid", pResultArray[CategoryNewFragment.CategoryColumn.CUSTOMER_PREPAID.ordinal()]);
        cv.put("discount", pResultArray[CategoryNewFragment.CategoryColumn.DISCOUNT.ordinal()]);
        cv.put("discount_type", pResultArray[CategoryNewFragment.CategoryColumn.DISCOUNT_TYPE.ordinal()]);
        cv.put("discount_enabled", pResultArray[CategoryNewFragment.CategoryColumn.DISCOUNT_ENABLED.ordinal()]);
        cv.put("tax_value", pResultArray[CategoryNewFragment.CategoryColumn.TAX_VALUE.ordinal()]);
        cv.put("tax_type", pResultArray[CategoryNewFragment.CategoryColumn.TAX_TYPE.ordinal()]);
        cv.put("tax_enable", pResultArray[CategoryNewFragment.CategoryColumn.TAX_ENABLE.ordinal()]);
        cv.put("batch", pResultArray[CategoryNewFragment.CategoryColumn.BATCH.ordinal()]);
        cv.put("sequence", pResultArray[CategoryNewFragment.CategoryColumn.SEQUENCE.ordinal()]);
        cv.put("colour", pResultArray[CategoryNewFragment.CategoryColumn.COLOR.ordinal()]);
        cv.put("category_all_branch", pResultArray[CategoryNewFragment.CategoryColumn.CATEGORY_ALL_BRANCH.ordinal()]);
        cv.put("category_image", pResultArray[CategoryNewFragment.CategoryColumn.CATEGORY_IMAGE.ordinal()]);
        cv.put("level", pResultArray[CategoryNewFragment.CategoryColumn.LEVEL.ordinal()]);
        cv.put("purchase_limit", pResultArray[CategoryNewFragment.CategoryColumn.PURCHASE_LIMIT.ordinal()]);
        mDatabase.insert(table, "", cv);

        // The clear for this uuid runs before generateTempDB, and both come after the write to
        // itemcategory.
        Category.clearTempDB(mContext, uuid);
        Category.generateTempDB(mContext);
    }

    /**
     * Rewrites the same fields addCategory sets, except categoryuuid, which instead selects the
     * row to change; pResultArray follows the same CategoryNewFragment.CategoryColumn order.
     */
    public void updateCategory(final String[] pResultArray) {
        final String uuid = pResultArray[CategoryNewFragment.CategoryColumn.CATEGORY_UUID.ordinal()];
        final String table = "itemcategory";
        final ContentValues cv = new ContentValues();
        cv.put("category", pResultArray[CategoryNewFragment.CategoryColumn.CATEGORY.ordinal()]);
        cv.put("pickupdt_enable", pResultArray[CategoryNewFragment.CategoryColumn.PICKUP_DATE_ENABLE.ordinal()]);
        cv.put("pickupdt_day", pResultArray[CategoryNewFragment.CategoryColumn.PICKUP_DATE_DAY.ordinal()]);
        cv.put("warranty_enable", pResultArray[CategoryNewFragment.CategoryColumn.WARRANTY_ENABLE.ordinal()]);
        cv.put("warranty_day", pResultArray[CategoryNewFragment.CategoryColumn.WARRANTY_DAY.ordinal()]);
        cv.put("service_enable", pResultArray[CategoryNewFragment.CategoryColumn.SERVICE_ENABLE.ordinal()]);
        cv.put("service_day", pResultArray[CategoryNewFragment.CategoryColumn.SERVICE_DAY.ordinal()]);
        cv.put("description", pResultArray[CategoryNewFragment.CategoryColumn.DESCRIPTION.ordinal()]);
        cv.put("instruction", pResultArray[CategoryNewFragment.CategoryColumn.INSTRUCTION.ordinal()]);
        cv.put("pos_display", pResultArray[CategoryNewFragment.CategoryColumn.POS_DISPLAY.ordinal()]);
        cv.put("parent_catuuid", pResultArray[CategoryNewFragment.CategoryColumn.PARENT_CATEGORY_UUID.ordinal()]);
        cv.put("offline", pResultArray[CategoryNewFragment.CategoryColumn.OFFLINE.ordinal()]);
        cv.put("companyid", pResultArray[CategoryNewFragment.CategoryColumn.COMPANY_ID.ordinal()]);
        cv.put("disable", pResultArray[CategoryNewFragment.CategoryColumn.DISABLE.ordinal()]);
        cv.put("voucher", pResultArray[CategoryNewFragment.CategoryColumn.VOUCHER.ordinal()]);
        cv.put("voucher_minimum_usage", pResultArray[CategoryNewFragment.CategoryColumn.VOUCHER_MINIMUM_USAGE.ordinal()]);
        cv.put("cust_prepaid", pResultArray[CategoryNewFragment.CategoryColumn.CUSTOMER_PREPAID.ordinal()]);
        cv.put("discount", pResultArray[CategoryNewFragment.CategoryColumn.DISCOUNT.ordinal()]);
        cv.put("discount_type", pResultArray[CategoryNewFragment.CategoryColumn.DISCOUNT_TYPE.ordinal()]);
        cv.put("discount_enabled", pResultArray[CategoryNewFragment.CategoryColumn.DISCOUNT_ENABLED.ordinal()]);
        cv.put("tax_value", pResultArray[CategoryNewFragment.CategoryColumn.TAX_VALUE.ordinal()]);
        cv.put("tax_type", pResultArray[CategoryNewFragment.CategoryColumn.TAX_TYPE.ordinal()]);
        cv.put("tax_enable", pResultArray[CategoryNewFragment.CategoryColumn.TAX_ENABLE.ordinal()]);
        cv.put("batch", pResultArray[CategoryNewFragment.CategoryColumn.BATCH.ordinal()]);
        cv.put("sequence", pResultArray[CategoryNewFragment.CategoryColumn.SEQUENCE.ordinal()]);
        cv.put("colour", pResultArray[CategoryNewFragment.CategoryColumn.COLOR.ordinal()]);
        cv.put("category_all_branch", pResultArray[CategoryNewFragment.CategoryColumn.CATEGORY_ALL_BRANCH.ordinal()]);
        cv.put("category_image", pResultArray[CategoryNewFragment.CategoryColumn.CATEGORY_IMAGE.ordinal()]);
        cv.put("level", pResultArray[CategoryNewFragment.CategoryColumn.LEVEL.ordinal()]);
        cv.put("purchase_limit", pResultArray[CategoryNewFragment.CategoryColumn.PURCHASE_LIMIT.ordinal()]);
        // ContentValues keeps the last put for a key, so this replaces the OFFLINE slot written
        // above and every update stores offline as "1".
        cv.put("offline", "1");
        // Only rows whose categoryuuid equals the array's CATEGORY_UUID slot change; if none
        // match, nothing is written but the temp-database calls below still run.
        mDatabase.update(table, cv, "categoryuuid = ?", new String[] { uuid });

        Category.clearTempDB(mContext, uuid);
        Category.generateTempDB(mContext);
    }

    /**
     * Builds (category_uuid, value) pairs for the company, sorted by category_desc. Rows whose
     * uuid_all contains pCategoryUuid anywhere are left out, as are rows with offline '3'.
     */
    public List<Pair<String, String>> getSpinnerPairs(final String pCategoryUuid) {
        final String companyId = mSharedPreferences.getString("companyid", "");
        final String table = "category_display";
        final String[] colls = {
                "category_uuid",
                "category_desc AS value"
        };
        final List<String> wheres = new ArrayList<>();
        final List<String> whereArgs = new ArrayList<>();

        // NOT applies to the LIKE test before the ANDs, so rows are kept only where uuid_all does
        // not contain the given uuid; a NULL uuid_all makes the LIKE NULL and drops the row.
        wheres.add("companyid = ? AND NOT uuid_all LIKE ? AND (offline != '3' OR offline IS NULL)");
        whereArgs.add(companyId);
        // Wildcards on both sides make this a substring test, and the uuid is bound as an argument
        // rather than written into the SQL.
        whereArgs.add("%" + pCategoryUuid + "%");
        final String whereStatement = TextUtils.join(" AND ", wheres);
        final String[] whereArgsArray = whereArgs.toArray(new String[]{});
        // Unlike getFilteredCategories there is no limit: every matching row is read into the list
        // before the cursor is closed.
        final Cursor cursor = mDatabase.query(table, colls, whereStatement, whereArgsArray, null, null, "category_desc");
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
