/*
 * Reads point-of-sale menu data from the local SQLite database, scoped by company, branch and
 * location values taken from the shared preferences when the object is built. The category,
 * subcategory and item lookups flatten each row into fields joined by "~~" and join the rows with
 * "(^v^)" into one string. The two code lookups build CrumbMenuItem objects instead. All three
 * item queries use the same join of inventoryitem, itemprice, inventorylocation and unit and the
 * same price filter on today's date and weekday. They differ only in how the item is matched.
 * mDatabase and mSharedPreferences are inherited from BaseStandalone.
 */
package com.mirotor.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mirotor.BmoOnline;
import com.mirotor.helper.CrumbItem;
import com.mirotor.helper.CrumbMenuItem;
import com.mirotor.helper.FormatHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ItemStandalone extends BaseStandalone {

    /**
     * Scope values are read once, in the constructor, so a later change to the preferences is not
     * seen by an existing instance; a missing key leaves the empty string, which then matches no
     * company, branch or location.
     */
    private final String mBranchUUID;
    private final String mCompanyID;
    private final String mLocationUUID;

    public ItemStandalone(Context context) {
        super(context);

        String branchID = mSharedPreferences.getString("branchid", "");
        // The stored branch id is resolved here to the branch UUID that getCategoryString binds
        // against itemcategory_branch.branchuuid.
        mBranchUUID = BmoOnline.getBranchUUID(context, branchID);
        mCompanyID = mSharedPreferences.getString("companyid", "");
        mLocationUUID = mSharedPreferences.getString("locuuid", "");
    }

    /*****************************************************************************
     * BEGIN PUBLIC METHODS                                                      *
     *****************************************************************************/

    public String getCategoryString() {
        // Builds one "~~"-joined entry per visible category, in sequence order, and joins them
        // with "(^v^)".
        List<String> tmp = new ArrayList<>();

        // A category is listed when it is not deleted (datedelete null, empty or before 2010-1-1),
        // has pos_display 1, belongs to the company, is not offline 3 and has a non-empty name. It
        // must also be marked for all branches or have at least one itemcategory_branch row for
        // this branch that is not offline '3'; pc and ib are left joins, so categories with no
        // children or no branch rows still appear.
        String sql = "Select " +
                "c.category," +
                "c.categoryuuid, " +
                "1 as itemcount, " +
                "coalesce(pc.parent_count,0) as parent_count, " +
                "c.disable, " +
                "c.colour, " +
                "coalesce(c.category_image, '') as category_image, " +
                "COALESCE((c.pickupdt_enable),0) as pickupdt_enable, " +
                "COALESCE((c.pickupdt_day),'') as pickupdt_day, " +
                "COALESCE((c.pickupdt_time),'') as pickupdt_time, " +
                "COALESCE((c.warranty_enable),0) as warranty_enable, " +
                "COALESCE((c.warranty_day),'') as warranty_day, " +
                "COALESCE((c.warranty_time),'') as warranty_time, " +
                "COALESCE((c.service_enable),0)  as service_enable, " +
                "COALESCE((c.service_day),'') as service_day, " +
                "COALESCE((c.service_time),'') as service_time, " +
                "c.discount_enabled, " +
                "c.parent_catuuid, " +
                "coalesce(c.disable, 0) as disable " +
                "From itemcategory c " +
                "LEFT JOIN (  " +
                " SELECT count(cat.categoryuuid) as parent_count, parent_catuuid  " +
                " FROM itemcategory cat  " +
                " group by parent_catuuid) " +
                "AS pc ON pc.parent_catuuid = c.categoryuuid " +
                "left join (select count(branchuuid) as branchcount, " +
                "categoryuuid as categoryuuid from itemcategory_branch " +
                "where branchuuid = ? and (offline <> '3' or offline is null) " +
                "group by categoryuuid ) as ib on ib.categoryuuid = c.categoryuuid " +
                "Where (c.datedelete is null or c.datedelete ='' or c.datedelete < '2010-1-1') " +
                "and  c.pos_display=1 and c.companyid=? and (c.offline!=3 or c.offline ='' or c.offline is null ) " +
                "and c.category!='' and (category_all_branch = '1' or branchcount > 0) " +
                "order by c.sequence, c.category";
        // Order matters: the branch placeholder sits in the ib subquery, which comes before the
        // companyid placeholder in the WHERE clause.
        String[] selectionArgs = new String[]{mBranchUUID, mCompanyID};
        Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
        while (cursor.moveToNext()) {
            // Only name, UUID and colour are written out, even though the query selects many more
            // columns; colour is not coalesced here, unlike in getSubcategoryString.
            String[] category = new String[]{cursor.getString(cursor.getColumnIndex("category")),
                    cursor.getString(cursor.getColumnIndex("categoryuuid")),
                    cursor.getString(cursor.getColumnIndex("colour"))};

            tmp.add(TextUtils.join("~~", category));
        }
        cursor.close();

        // Two categories give "Drinks~~u1~~c1(^v^)Food~~u2~~c2"; no rows give the empty string.
        String result = TextUtils.join("(^v^)", tmp);

        return result;
    }

    /**
     * Lists the direct children of one category, one "~~"-joined entry each, in the same row
     * format as getCategoryString plus a parent field.
     */
    public String getSubcategoryString(String pParentCategoryUUId) {
        List<String> tmp = new ArrayList<>();

        String table = "itemcategory c";
        String[] columns = new String[]{
                "c.categoryuuid",
                "c.category",
                "c.parent_catuuid",
                "COALESCE(c.colour, '') as colour"
        };
        // Only company, parent, offline and disable are tested; unlike getCategoryString there is
        // no branch, pos_display or datedelete condition.
        String selection = "c.parent_catuuid = ? AND c.companyid = ? " +
                "AND (c.offline != '3' OR c.offline IS NULL) AND (c.disable IS NULL OR c.disable = 0)";
        String[] selectionArgs = new String[]{ pParentCategoryUUId, mCompanyID };
        String orderBy = "c.sequence, c.category";

        Cursor cursor = mDatabase.query(table, columns, selection, selectionArgs, null, null, orderBy);
        while (cursor.moveToNext()) {
            // Four fields per entry: name, UUID, parent UUID and colour, with colour coalesced to
            // '' so an uncoloured subcategory gives an empty last field.
            String[] category = new String[]{cursor.getString(cursor.getColumnIndex("category")),
                    cursor.getString(cursor.getColumnIndex("categoryuuid")),
                    cursor.getString(cursor.getColumnIndex("parent_catuuid")),
                    cursor.getString(cursor.getColumnIndex("colour"))
            };

            tmp.add(TextUtils.join("~~", category));
        }
        cursor.close();

        String result = TextUtils.join("(^v^)", tmp);

        return result;
    }

    /**
     * Lists the items of one category that have a usable price row for this location today, as
     * "~~"-joined entries in pos_sequence then itemcode order.
     */
    public String getItemString(String pCategoryID) {
        List<String> tmp = new ArrayList<>();

        Date date = new Date();
        String todayDate = FormatHelper.DATE_SERVER.format(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a Wednesday binds "3". It
        // is bound to the LIKE with no wildcards, so a price row passes the weekday test when
        // effective_weekdays is null, empty or equal to that digit.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        String dayString = Integer.toString(day);

        // The WHERE clause tests itemprice columns, so an item with no matching price row is
        // dropped even though the joins are outer joins.
        String table = "inventoryitem i LEFT OUTER JOIN itemprice " +
                "ON i.itemuuid = itemprice.itemuuid " +
                "LEFT OUTER JOIN inventorylocation l ON itemprice.locuuid = l.locuuid " +
                "LEFT OUTER JOIN unit ON unit.unituuid = itemprice.selling_unit";
        String[] columns = new String[]{
                "i.itemcode",
                "MAX(i.mfgcode) as mfgcode",
                "i.itemuuid",
                "MAX(itemprice.price) AS price",
                "MAX(itemprice.locuuid) AS locuuid",
                "MAX(itemprice.qty) AS qty",
                "MAX(unit.unituuid) AS unituuid",
                "MAX(unit.unitname) AS unitname",
                "MAX(itemprice.effective_fr) AS fr",
                "MAX(itemprice.effective_to) AS to2",
                "MAX(i.tax_type) AS tax_type",
                "MAX(i.tax_enabled) AS tax_enabled",
                "MAX(i.tax_amount) AS tax_amount",
                "MAX(itemprice.priceuuid) AS priceuuid",
                "MAX(i.serial_ctrl) AS serial_ctrl",
                "MAX(i.options_limit) AS options_limit",
                "itemprice.effective_fr AS fr_year",
                "COALESCE(MAX(i.item_btn_colour),'') AS item_btn_colour"
        };
        // A price row counts when it is for mLocationUUID or marked allbranch 1. Today must fall
        // between effective_fr and effective_to, or both bounds are empty or null, or both are
        // before 2010-1-1. The item must not have pos_sequence '-2', min_qty must be -1, 0 or
        // null, and neither the price row may be offline 3 nor the item Inactive.
        String selection = "i.categoryuuid = ? AND i.companyid = ? " +
                "AND (itemprice.locuuid = ? OR itemprice.allbranch = 1)" +
                " AND ((itemprice.effective_fr <= ? AND itemprice.effective_to >= ?) " +
                "OR ((itemprice.effective_fr = '' OR itemprice.effective_fr IS NULL) " +
                "AND (itemprice.effective_to = '' OR itemprice.effective_to IS NULL)) " +
                "OR (itemprice.effective_fr < '2010-1-1' AND itemprice.effective_to < '2010-1-1')) " +
                "AND i.pos_sequence != '-2'  AND (min_qty = -1 OR min_qty = 0 OR min_qty IS NULL) " +
                "AND (itemprice.offline != 3 OR itemprice.offline = '' OR itemprice.offline IS NULL) " +
                "AND (i.status != 'Inactive' OR i.status IS NULL) " +
                "AND (effective_weekdays IS NULL OR effective_weekdays = '' OR effective_weekdays LIKE ?)";
        String[] selectionArgs = new String[]{pCategoryID, mCompanyID, mLocationUUID, todayDate, todayDate, dayString};
        // Grouping collapses several qualifying price rows into one item row; each MAX is taken on
        // its own, so with two price rows the price, priceuuid and unit returned need not come
        // from the same row.
        String groupBy = "i.itemuuid, i.pos_sequence, i.itemcode";
        String orderBy =  "i.pos_sequence, i.itemcode";

        Cursor cursor = mDatabase.query(table, columns, selection, selectionArgs, groupBy, null, orderBy);
        while (cursor.moveToNext()) {
            // Fourteen fields in a fixed order: itemcode, itemuuid, price, locuuid, qty, unituuid,
            // unitname, tax_type, tax_enabled, tax_amount, priceuuid, item_btn_colour,
            // serial_ctrl, options_limit; anything splitting on "~~" depends on these positions.
            String[] category = new String[]{cursor.getString(cursor.getColumnIndex("itemcode")),
                    cursor.getString(cursor.getColumnIndex("itemuuid")),
                    cursor.getString(cursor.getColumnIndex("price")),
                    cursor.getString(cursor.getColumnIndex("locuuid")),
                    cursor.getString(cursor.getColumnIndex("qty")),
                    cursor.getString(cursor.getColumnIndex("unituuid")),
                    cursor.getString(cursor.getColumnIndex("unitname")),
                    cursor.getString(cursor.getColumnIndex("tax_type")),
                    cursor.getString(cursor.getColumnIndex("tax_enabled")),
                    cursor.getString(cursor.getColumnIndex("tax_amount")),
                    cursor.getString(cursor.getColumnIndex("priceuuid")),
                    cursor.getString(cursor.getColumnIndex("item_btn_colour")),
                    cursor.getString(cursor.getColumnIndex("serial_ctrl")),
                    cursor.getString(cursor.getColumnIndex("options_limit"))
            };

            tmp.add(TextUtils.join("~~", category));
        }
        cursor.close();

        String result = TextUtils.join("(^v^)", tmp);

        return result;
    }

    /**
     * Finds the item whose mfgcode equals pCode exactly, under the same company, location, date
     * and weekday rules as getItemString.
     */
    public CrumbMenuItem getItemFromManufacturingCode(String pCode) {

        Date date = new Date();
        String todayDate = FormatHelper.DATE_SERVER.format(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        String currentDay = Integer.toString(day);

        String table = "inventoryitem i LEFT OUTER JOIN itemprice " +
                "ON i.itemuuid = itemprice.itemuuid " +
                "LEFT OUTER JOIN inventorylocation l ON itemprice.locuuid = l.locuuid " +
                "LEFT OUTER JOIN unit ON unit.unituuid = itemprice.selling_unit";
        String[] columns = new String[]{
                "i.itemcode",
                "MAX(i.mfgcode) as mfgcode",
                "i.itemuuid",
                "MAX(itemprice.price) AS price",
                "MAX(itemprice.locuuid) AS locuuid",
                "MAX(itemprice.qty) AS qty",
                "MAX(unit.unituuid) AS unituuid",
                "MAX(unit.unitname) AS unitname",
                "MAX(itemprice.effective_fr) AS fr",
                "MAX(itemprice.effective_to) AS to2",
                "MAX(i.tax_type) AS tax_type",
                "MAX(i.tax_enabled) AS tax_enabled",
                "MAX(i.tax_amount) AS tax_amount",
                "MAX(itemprice.priceuuid) AS priceuuid",
                "MAX(i.serial_ctrl) AS serial_ctrl",
                "MAX(i.options_limit) AS options_limit",
                "itemprice.effective_fr AS fr_year",
                "COALESCE(MAX(i.item_btn_colour),'') AS item_btn_colour"
        };
        String selection = "mfgcode = ? AND i.companyid = ? " +
                "AND (itemprice.locuuid = ? OR itemprice.allbranch = 1)" +
                " AND ((itemprice.effective_fr <= ? AND itemprice.effective_to >= ?) " +
                "OR ((itemprice.effective_fr = '' OR itemprice.effective_fr IS NULL) " +
                "AND (itemprice.effective_to = '' OR itemprice.effective_to IS NULL)) " +
                "OR (itemprice.effective_fr < '2010-1-1' AND itemprice.effective_to < '2010-1-1')) " +
                "AND i.pos_sequence != '-2'  AND (min_qty = -1 OR min_qty = 0 OR min_qty IS NULL) " +
                "AND (itemprice.offline != 3 OR itemprice.offline = '' OR itemprice.offline IS NULL) " +
                "AND (i.status != 'Inactive' OR i.status IS NULL) " +
                "AND (effective_weekdays IS NULL OR effective_weekdays = '' OR effective_weekdays LIKE ?)";
        String[] selectionArgs = new String[]{pCode, mCompanyID, mLocationUUID, todayDate, todayDate, currentDay};
        String groupBy = "i.itemuuid, i.pos_sequence, i.itemcode";
        String orderBy =  "i.pos_sequence, i.itemcode";

        Cursor cursor = mDatabase.query(table, columns, selection, selectionArgs, groupBy, null, orderBy);

        CrumbMenuItem item = null;
        // Only the first row in pos_sequence, itemcode order is used; when nothing matches, null
        // is returned.
        if (cursor.moveToFirst()) {
            // Colour and options limit are read as ints, so the '' that the query puts in place of
            // a null colour reads as 0.
            item = new CrumbMenuItem(cursor.getString(cursor.getColumnIndex("itemcode")),
                    cursor.getString(cursor.getColumnIndex("itemuuid")), CrumbItem.ItemType.ITEM,
                    cursor.getInt(cursor.getColumnIndex("item_btn_colour")),
                    cursor.getInt(cursor.getColumnIndex("options_limit")));
        }
        cursor.close();

        return item;
    }

    /**
     * Returns every item whose itemcode starts with pCode, under the same price rules as
     * getItemString, or an empty list when none match.
     */
    public List<CrumbMenuItem> getItemsFromProductCode(String pCode) {
        List<CrumbMenuItem> items = new ArrayList<>();

        Date date = new Date();
        String todayDate = FormatHelper.DATE_SERVER.format(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        String currentDay = Integer.toString(day);

        String table = "inventoryitem i LEFT OUTER JOIN itemprice " +
                "ON i.itemuuid = itemprice.itemuuid " +
                "LEFT OUTER JOIN inventorylocation l ON itemprice.locuuid = l.locuuid " +
                "LEFT OUTER JOIN unit ON unit.unituuid = itemprice.selling_unit";
        String[] columns = new String[]{
                "i.itemcode",
                "MAX(i.mfgcode) as mfgcode",
                "i.itemuuid",
                "MAX(itemprice.price) AS price",
                "MAX(itemprice.locuuid) AS locuuid",
                "MAX(itemprice.qty) AS qty",
                "MAX(unit.unituuid) AS unituuid",
                "MAX(unit.unitname) AS unitname",
                "MAX(itemprice.effective_fr) AS fr",
                "MAX(itemprice.effective_to) AS to2",
                "MAX(i.tax_type) AS tax_type",
                "MAX(i.tax_enabled) AS tax_enabled",
                "MAX(i.tax_amount) AS tax_amount",
                "MAX(itemprice.priceuuid) AS priceuuid",
                "MAX(i.serial_ctrl) AS serial_ctrl",
                "MAX(i.options_limit) AS options_limit",
                "itemprice.effective_fr AS fr_year",
                "COALESCE(MAX(i.item_btn_colour),'') AS item_btn_colour"
        };
        String selection = "itemcode LIKE ? AND i.companyid = ? " +
                "AND (itemprice.locuuid = ? OR itemprice.allbranch = 1)" +
                " AND ((itemprice.effective_fr <= ? AND itemprice.effective_to >= ?) " +
                "OR ((itemprice.effective_fr = '' OR itemprice.effective_fr IS NULL) " +
                "AND (itemprice.effective_to = '' OR itemprice.effective_to IS NULL)) " +
                "OR (itemprice.effective_fr < '2010-1-1' AND itemprice.effective_to < '2010-1-1')) " +
                "AND i.pos_sequence != '-2'  AND (min_qty = -1 OR min_qty = 0 OR min_qty IS NULL) " +
                "AND (itemprice.offline != 3 OR itemprice.offline = '' OR itemprice.offline IS NULL) " +
                "AND (i.status != 'Inactive' OR i.status IS NULL) " +
                "AND (effective_weekdays IS NULL OR effective_weekdays = '' OR effective_weekdays LIKE ?)";
        // Appending "%" makes this a prefix search: "AB" matches "AB12" and, since SQLite's LIKE
        // ignores ASCII case, "ab3"; a % or _ inside pCode also acts as a wildcard.
        String[] selectionArgs = new String[]{pCode + "%", mCompanyID, mLocationUUID, todayDate, todayDate, currentDay};
        String groupBy = "i.itemuuid, i.pos_sequence, i.itemcode";
        String orderBy =  "i.pos_sequence, i.itemcode";

        Cursor cursor = mDatabase.query(table, columns, selection, selectionArgs, groupBy, null, orderBy);
        while (cursor.moveToNext()) {
            CrumbMenuItem item = new CrumbMenuItem(cursor.getString(cursor.getColumnIndex("itemcode")),
                    cursor.getString(cursor.getColumnIndex("itemuuid")), CrumbItem.ItemType.ITEM,
                    cursor.getInt(cursor.getColumnIndex("item_btn_colour")),
                    cursor.getInt(cursor.getColumnIndex("options_limit")));

            items.add(item);
        }
        cursor.close();

        return items;
    }

    /*****************************************************************************
     * END PUBLIC METHODS                                                        *
     *****************************************************************************/
}
