package com.mirotor;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.helper.FormatHelper;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static helpers that read company configuration and permissions, and build item records from the
 * local database as "~~"-separated fields joined by "(^v^)".
 */
public class BmoOnline {

    protected SharedPreferences mSharedPreferences;

    public static Boolean getOverallsrvc_enabled(Context c, String companyuuid){
        DatabaseHelper dbHelper = new DatabaseHelper(c);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Boolean conf = false;

        Cursor con = db.query("configuration",
                new String[]{"COALESCE(configuration_value, '0') AS conf"},
                "configuration_key = 'enable_srvc_charge' AND companyid = ?",
                new String[]{companyuuid},
                null, null, null);

        if ( con.moveToFirst()){
            // Any value other than exactly "0" counts as enabled. A NULL value becomes '0', and a
            // missing row gives false.
            conf = con.getString(con.getColumnIndex("conf")).contentEquals("0") == false;
        }

        con.close();
        return conf;
    }

    public static String getOverallsrvc_txt(Context c, String companyuuid){
        DatabaseHelper dbHelper = new DatabaseHelper(c);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String conf = "";

        // A NULL value and a missing row both give "".
        Cursor con = db.query("configuration", new String[]{"COALESCE(configuration_value, '') AS conf"}, "configuration_key = 'overall_srvc_charge' AND companyid = ?", new String[]{companyuuid}, null, null, null);
        if ( con.moveToFirst()){
            conf = con.getString(con.getColumnIndex("conf"));
        }
        con.close();
        return conf;
    }

    public static String getConfString(Context c, String companyuuid, String conf_name){
        DatabaseHelper dbHelper = new DatabaseHelper(c);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String conf = "";

        // A NULL value yields "0" but a missing key yields "", so callers can tell the two apart.
        Cursor con = db.query("configuration", new String[]{"COALESCE(configuration_value, '0')"}, "configuration_key = ? AND companyid = ?", new String[]{conf_name, companyuuid}, null, null, null);
        if ( con.moveToFirst()){
            conf = con.getString(0);
        }
        con.close();

        return conf;
    }

    public static Boolean getPermission(Context c, String functionuuid){
        DatabaseHelper dbHelper = new DatabaseHelper(c);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        // Permissions are checked against the group stored under currentGroupPermissionID. With
        // none stored, the empty id matches no rows and the result is false.
        String grouppermissionid = pref.getString("currentGroupPermissionID", "");

        // Rows with offline '3' are ignored. No matching row, or a NULL flag, means not allowed.
        Cursor con = db.query("grouppermission_function", new String[]{"COALESCE(function_allow, 0) AS function_allow"}, "functionid = ? AND grouppermissionid = ? AND (offline IS NULL OR offline <> '3')", new String[]{functionuuid, grouppermissionid}, null, null, null);
        Boolean allow = false;

        if ( con.moveToFirst()){
            allow = con.getInt(con.getColumnIndex("function_allow")) != 0;
        }

        con.close();

        return allow;
    }

    public static long isGroupOption(SQLiteDatabase db, String itemuuid, String companyid){
        // Returns a count, where above zero means the item is an optional member of a group in
        // this company. The LEFT JOIN lets a link whose group row is missing still count.
        return DatabaseUtils.queryNumEntries(db, "item_group_item gi LEFT JOIN item_group i ON gi.item_groupuuid = i.itemgroupuuid", "gi.itemuuid = ? AND (gi.offline != 3 OR gi.offline IS NULL) AND (i.offline != 3 OR i.offline IS NULL) AND gi.optional = 1 AND gi.companyid = ?", new String[]{itemuuid, companyid});
    }

    public static void populate_onhand(SQLiteDatabase db, String branchid, String itemuuid, String companyuuid){

        String itemuuidArr[] = {itemuuid};
        long itemCNT = TextUtils.isEmpty(itemuuid) ? DatabaseUtils.queryNumEntries(db, "inventoryitem_onhand_cache") : DatabaseUtils.queryNumEntries(db, "inventoryitem_onhand_cache", "itemuuid IN (?)", itemuuidArr);
        // Any cached row for this item, or any row at all when itemuuid is empty, counts as a
        // complete cache, so a partial cache is never topped up.
        if (itemCNT != 0) { // No need to fullfill already full data.
            return;
        }

        // Falls back to the branch of the first pos row. If there is none, the cache is left
        // empty.
        if (TextUtils.isEmpty(branchid)){
            Cursor pos = db.query("pos", new String[]{"branchuuid"}, null, null, null, null, null, "1");
            if (pos.moveToFirst()) {
                branchid = pos.getString(pos.getColumnIndex("branchuuid"));
            }
            pos.close();
        }

        if (TextUtils.isEmpty(branchid)){
            return;
        }

        itemuuid.equals("");
        String whereRaw = null;
        String[] whereArgsRaw = null;

        whereRaw =  "(offline != '3' OR offline IS NULL)";
        if (!TextUtils.isEmpty(itemuuid)){
            whereRaw = whereRaw + " AND i.itemuuid IN (?)";
            whereArgsRaw  =  new String[]{itemuuid};
        }

        Cursor cur = db.query("inventorylocation", new String[]{"locuuid"}, whereRaw, whereArgsRaw, null, null, null);

        whereRaw = null;
        whereArgsRaw = null;

        whereRaw =  "(i.offline != '3' OR i.offline IS NULL)";
        if (!TextUtils.isEmpty(itemuuid)){
            whereRaw = whereRaw + " AND i.itemuuid IN (?)";
            whereArgsRaw  =  new String[]{itemuuid};
        }

        // GROUP BY gives one row per itemuuid. MAX(companyid) picks a single company when several
        // rows share that uuid.
        Cursor cur2 = db.query("inventoryitem i", new String[]{"itemuuid", "MAX(companyid) AS companyid"}, whereRaw, whereArgsRaw, "itemuuid", null, null);

        // inserton holds only the day, not the time.
        String dateString = FormatHelper.DATE_DAY.format(new Date());

        while (cur2.moveToNext()){
            while (cur.moveToNext()){
                String itemuuid2 = cur2.getString(cur2.getColumnIndex("itemuuid") );
                String locuuid = cur.getString(cur.getColumnIndex("locuuid") );

                // On-hand is computed with the companyuuid argument, not with the companyid
                // returned by the item query.
                Double onhand = getOnHand(db, companyuuid, itemuuid2, locuuid);

                ContentValues values = new ContentValues();
                values.put("itemuuid", itemuuid2);
                values.put("locuuid", locuuid);
                values.put("onhand", String.valueOf(onhand));
                values.put("inserton", dateString);
                db.insert("inventoryitem_onhand_cache", null, values);
            }
            // Rewinds the location cursor so every item is paired with every location. Without
            // this, only the first item would get cache rows.
            cur.moveToPosition(-1);
        }

        cur.close();
        cur2.close();

    }

    public static String getServiceCharge(SQLiteDatabase db, String companyid, String locuuid) {
        String stmt;

        // Only the 'Service Charges' item is read. Only prices with no effective dates, or with
        // both dates before '2010-1-1' compared as text, are matched; dated prices in force today
        // are not.
        stmt = "Select i.itemcode, (i.itemdesc) as itemdesc, (i.mfgcode) as mfgcode, i.itemuuid, i.options_limit, " +
                "case when (discounttype) = 'Percentage' then (itemprice.price) - ((itemprice.price)*COALESCE((itemprice.discount), 0)/100) else (itemprice.price) - COALESCE((itemprice.discount), 0) end as price," +
                "itemprice.min_qty, (itemprice.price) as " +
            "oriprice,(itemprice.locuuid) as locuuid,(itemprice.qty) as qty,itemprice.qtyto," +
            "(unit.unituuid) as unituuid,(unit.unitname) as unitname ,COALESCE(itemprice.effective_fr,'') as fr, " +
            " COALESCE(itemprice.effective_to,'') as to2, (i.tax_type) as tax_type,(i.tax_enabled) as tax_enabled," +
            "(i.tax_amount) as tax_amount,(itemprice.priceuuid) as priceuuid, itemprice.effective_fr as fr_year, " +
            "(i.inv_imagepath) as inv_imagepath, (t.typename) as typename, i.pos_sequence, COALESCE(c.category,'') " +
            "as cat, (itemprice.price_title) as price_title, (itemprice.cost) as cost, (itemprice.costtype) as costtype, (ABS.barcode_set_name) as barcode_set_name, " +
            "(i.typenote) as typenote, (i.standard_price) as standard_price, (itemprice.pricechangeable) as pricechangeable, " +
            "(itemprice.qty_change) as qty_change, (i.tax_code) as tax_code, itemprice.membership_category_uuid, " +
            "(i.physicalcheck) as physicalcheck, (i.serial_ctrl) as serial_ctrl, (itemprice.reorder_level) as reorder_level, " +
            "must_change_price, itemprice.min_price AS minimum_price, i.qty_limit, i.price_type, i.price_type_amount " +
            "From inventoryitem i " +
            "Left Join itemprice On i.itemuuid = itemprice.itemuuid " +
            "Left Join inventorylocation L On itemprice.locuuid = L.locuuid " +
            "Left Join unit on unit.unituuid=itemprice.selling_unit " +
            "Left Join itemtype t On i.inventory = t.typeuuid " +
            "Left Join itemcategory c On i.categoryuuid = c.categoryuuid " +
            "Left Join a_barcode_setting ABS On ABS.barcodeuuid = i.usage5unituuid " +
            "Where i.itemcode = 'Service Charges' " +
            "AND  i.companyid = ? " +
            "And (itemprice.locuuid = ? or itemprice.allbranch=1 ) " +
            "and (((itemprice.effective_fr='' or itemprice.effective_fr is null) " +
            "and (itemprice.effective_to='' or itemprice.effective_to is null)) " +
            " or (itemprice.effective_fr < '2010-1-1' and itemprice.effective_to < '2010-1-1')  ) " +
            " and i.pos_sequence !='-2' and (min_qty >= -1 or min_qty is null) " +
            "and (itemprice.offline !=3 or itemprice.offline='' or itemprice.offline is null)  order by i.pos_sequence, i.itemcode ";

        Cursor itemrs_sc = null;
        try {
            itemrs_sc = db.rawQuery(stmt, new String[]{String.valueOf(companyid), String.valueOf(locuuid)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> arr = new ArrayList<String>();
        while ( itemrs_sc.moveToNext()){

            String itemuuid, taxtype, taxamount, aft_disc_str;

            String ratio = "";

            taxtype = itemrs_sc.getString(itemrs_sc.getColumnIndex("tax_type") );
            taxamount  = String.valueOf(itemrs_sc.getDouble(itemrs_sc.getColumnIndex("tax_amount")));
            double after_disc_price = itemrs_sc.getDouble(itemrs_sc.getColumnIndex("price"));
            double ori_price = itemrs_sc.getDouble(itemrs_sc.getColumnIndex("oriprice"));
            double calc = after_disc_price - ori_price;
            double percentage = 0.00;

            // Same signed discount percent as in populateItemInfo. A zero original price gives 0.
            if (ori_price != 0){
                percentage = (calc/ori_price)*100;
            }

            aft_disc_str = String.valueOf(percentage);

            double plu_qty = itemrs_sc.getDouble(itemrs_sc.getColumnIndex("qty"));
            itemuuid= itemrs_sc.getString(itemrs_sc.getColumnIndex("itemuuid") );
            double on_hand = getOnHand(db, companyid, itemuuid, locuuid);

            long group = isGroupOption(db, itemuuid, companyid);

            // Same field layout as populateItemInfo up to index 37. Here price_type and
            // price_type_amount come before minimum_price, so minimum_price is field 40 here but
            // field 38 there.
            arr.add(TextUtils.join("~~", new String[]{
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("itemcode")), itemrs_sc.getString(itemrs_sc.getColumnIndex("itemuuid")), itemrs_sc.getString(itemrs_sc.getColumnIndex("price")),
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("locuuid")), Double.toString(plu_qty), itemrs_sc.getString(itemrs_sc.getColumnIndex("unituuid")), itemrs_sc.getString(itemrs_sc.getColumnIndex("unitname")),
                    taxtype, taxamount, itemrs_sc.getString(itemrs_sc.getColumnIndex("tax_enabled")), itemrs_sc.getString(itemrs_sc.getColumnIndex("priceuuid")), itemrs_sc.getString(itemrs_sc.getColumnIndex("itemdesc")),
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("mfgcode")), itemrs_sc.getString(itemrs_sc.getColumnIndex("typename")), itemrs_sc.getString(itemrs_sc.getColumnIndex("pos_sequence"))
                    , itemrs_sc.getString(itemrs_sc.getColumnIndex("cat")), itemrs_sc.getString(itemrs_sc.getColumnIndex("price_title")),
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("cost")), itemrs_sc.getString(itemrs_sc.getColumnIndex("costtype")),
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("barcode_set_name")), String.valueOf(on_hand), itemrs_sc.getString(itemrs_sc.getColumnIndex("reorder_level")),
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("typenote")), itemrs_sc.getString(itemrs_sc.getColumnIndex("standard_price")),
                    aft_disc_str, ratio, itemrs_sc.getString(itemrs_sc.getColumnIndex("pricechangeable")), itemrs_sc.getString(itemrs_sc.getColumnIndex("qty_change")),
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("tax_code")), itemrs_sc.getString(itemrs_sc.getColumnIndex("physicalcheck")), itemrs_sc.getString(itemrs_sc.getColumnIndex("serial_ctrl")),
                    "0", String.valueOf(group), itemrs_sc.getString(itemrs_sc.getColumnIndex("reorder_level")), itemrs_sc.getString(itemrs_sc.getColumnIndex("must_change_price")),
                    "", itemrs_sc.getString(itemrs_sc.getColumnIndex("options_limit")), itemrs_sc.getString(itemrs_sc.getColumnIndex("qty_limit")),
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("price_type")), itemrs_sc.getString(itemrs_sc.getColumnIndex("price_type_amount")),
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("minimum_price"))
            }));

        }
        itemrs_sc.close();
        // Rows are joined with "(^v^)" and fields within a row with "~~". An empty result set
        // gives "".
        return TextUtils.join("(^v^)", arr);
    }

    public static String populateItemInfo(SQLiteDatabase db, String itemuuid, String mfgcode, String priceuuid, String companyid, String locuuid, String taxamount, String existing_items, double plu_qty_data) {
        String stmt, itemuuid_str = "", cur_dt;
        Date c = new Date();
        cur_dt = FormatHelper.DATE_ITEM_LIST_DAY.format(c);

        // bind values in the order their placeholders appear in the statement
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(companyid));

        if (itemuuid.equals("") == false && itemuuid != null) {
            itemuuid_str = " AND i.itemuuid in (?) ";
            args.add(itemuuid);
        }

        if (mfgcode.equals("") == false && mfgcode != null) {
            itemuuid_str += " AND i.mfgcode = ? ";
            args.add(mfgcode);
        }

        // Bound only when non-empty, matching the extra priceuuid condition appended to the WHERE
        // clause.
        if (!TextUtils.isEmpty(priceuuid)) {
            args.add(priceuuid);
        }
        args.add(String.valueOf(locuuid));
        args.add(cur_dt);
        // Bound twice for the effective_fr <= ? and effective_to >= ? test. The comparison is
        // textual, so cur_dt's format must sort the same way as the stored dates.
        args.add(cur_dt);

        stmt = "Select i.itemcode, (i.itemdesc) as itemdesc, (i.mfgcode) as mfgcode, i.itemuuid, i.options_limit, " +
                "case when (discounttype) = 'Percentage' then (itemprice.price) - ((itemprice.price)*COALESCE((itemprice.discount), 0)/100) else (itemprice.price) - COALESCE((itemprice.discount), 0) end as price," +
                "itemprice.min_qty, (itemprice.price) as " +
                "oriprice,(itemprice.locuuid) as locuuid,(itemprice.qty) as qty,itemprice.qtyto," +
                "(unit.unituuid) as unituuid,(unit.unitname) as unitname ,COALESCE(itemprice.effective_fr,'') as fr, " +
                " COALESCE(itemprice.effective_to,'') as to2, (i.tax_type) as tax_type,(i.tax_enabled) as tax_enabled," +
                "(i.tax_amount) as tax_amount,(itemprice.priceuuid) as priceuuid, itemprice.effective_fr as fr_year, " +
                "(i.inv_imagepath) as inv_imagepath, (t.typename) as typename, i.pos_sequence, COALESCE(c.category,'') " +
                "as cat, (itemprice.price_title) as price_title, (itemprice.cost) as cost, (itemprice.costtype) as costtype, (ABS.barcode_set_name) as barcode_set_name, " +
                "(i.typenote) as typenote, (i.standard_price) as standard_price, (itemprice.pricechangeable) as pricechangeable, " +
                "(itemprice.qty_change) as qty_change, (i.tax_code) as tax_code, itemprice.membership_category_uuid, " +
                "(i.physicalcheck) as physicalcheck, (i.serial_ctrl) as serial_ctrl, (itemprice.reorder_level) as reorder_level, " +
                "must_change_price, itemprice.min_price AS minimum_price, i.qty_limit " +
                "From inventoryitem i " +
                "Left Join itemprice On i.itemuuid = itemprice.itemuuid " +
                "Left Join inventorylocation L On itemprice.locuuid = L.locuuid " +
                "Left Join unit on unit.unituuid=itemprice.selling_unit " +
                "Left Join itemtype t On i.inventory = t.typeuuid " +
                "Left Join itemcategory c On i.categoryuuid = c.categoryuuid " +
                "Left Join a_barcode_setting ABS On ABS.barcodeuuid = i.usage5unituuid " +
                "Where i.companyid = ?" + ((TextUtils.isEmpty(priceuuid) == true) ? itemuuid_str : (itemuuid_str + " AND itemprice.priceuuid = ? ")) +
                " And (itemprice.locuuid = ? or itemprice.allbranch=1 ) " +
                "and (( itemprice.effective_fr<= ? and itemprice.effective_to >= ?) " +
                "or ((itemprice.effective_fr='' or itemprice.effective_fr is null) " +
                "and (itemprice.effective_to='' or itemprice.effective_to is null)) " +
                " or (itemprice.effective_fr < '2010-1-1' and itemprice.effective_to < '2010-1-1')  ) " +
                " and i.pos_sequence !='-2' and (min_qty >= -1 or min_qty is null) " +
                "and (itemprice.offline !=3 or itemprice.offline='' or itemprice.offline is null)  order by i.pos_sequence, i.itemcode ";

        Cursor itemrs = null;

        try {
            itemrs = db.rawQuery(stmt, args.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> arr = new ArrayList<String>();

        String ratio  = "";
        double plu_qty = 0;

        // On-hand stock and the group flag are computed once for the itemuuid argument, so every
        // returned row carries the same two values.
        double on_hand = getOnHand(db, companyid, itemuuid, locuuid);
        long group = isGroupOption(db, itemuuid, companyid);
        double after_disc_price, ori_price;


        while(itemrs.moveToNext())
        {
            String taxtype, taxamount2, aft_disc_str;

            taxtype = itemrs.getString(itemrs.getColumnIndex("tax_type") );
            taxamount2  = String.valueOf(itemrs.getDouble(itemrs.getColumnIndex("tax_amount")));

            // String.valueOf(double) renders a stored -1 as "-1.0", which is why both spellings
            // are checked.
            if(taxamount2.equals("-1") == true || taxamount2.equals("-1.0")){ // Fall back to the given tax amount.
                taxamount2 = taxamount;
            }

            after_disc_price = itemrs.getDouble(itemrs.getColumnIndex("price"));
            ori_price = itemrs.getDouble(itemrs.getColumnIndex("oriprice"));
            double calc = after_disc_price - ori_price;
            double percentage = 0.00;

            // Discount as a signed percent of the original price. Price 100 with a 10 Percentage
            // discount gives 90, calc -10 and percentage -10.0. A zero original price leaves the
            // percentage at 0.
            if (ori_price != 0){
                percentage = (calc/ori_price)*100;
            }

            aft_disc_str = String.valueOf(percentage);
            plu_qty = itemrs.getDouble(itemrs.getColumnIndex("qty"));

            // quantity passed in by the caller overrides the price quantity
            if(plu_qty_data > 0) {
                plu_qty = plu_qty_data;
            }

            arr.add(TextUtils.join("~~", new String[]{
                    itemrs.getString(itemrs.getColumnIndex("itemcode")), itemrs.getString(itemrs.getColumnIndex("itemuuid")), itemrs.getString(itemrs.getColumnIndex("price")),
                    itemrs.getString(itemrs.getColumnIndex("locuuid")), Double.toString(plu_qty), itemrs.getString(itemrs.getColumnIndex("unituuid")), itemrs.getString(itemrs.getColumnIndex("unitname")),
                    taxtype, taxamount2, itemrs.getString(itemrs.getColumnIndex("tax_enabled")), itemrs.getString(itemrs.getColumnIndex("priceuuid")), itemrs.getString(itemrs.getColumnIndex("itemdesc")),
                    itemrs.getString(itemrs.getColumnIndex("mfgcode")), itemrs.getString(itemrs.getColumnIndex("typename")), itemrs.getString(itemrs.getColumnIndex("pos_sequence"))
                    , itemrs.getString(itemrs.getColumnIndex("cat")), itemrs.getString(itemrs.getColumnIndex("price_title")),
                    itemrs.getString(itemrs.getColumnIndex("cost")), itemrs.getString(itemrs.getColumnIndex("costtype")),
                    itemrs.getString(itemrs.getColumnIndex("barcode_set_name")), String.valueOf(on_hand), itemrs.getString(itemrs.getColumnIndex("reorder_level")),
                    itemrs.getString(itemrs.getColumnIndex("typenote")), itemrs.getString(itemrs.getColumnIndex("standard_price")),
                    aft_disc_str, ratio, itemrs.getString(itemrs.getColumnIndex("pricechangeable")), itemrs.getString(itemrs.getColumnIndex("qty_change")),
                    itemrs.getString(itemrs.getColumnIndex("tax_code")), itemrs.getString(itemrs.getColumnIndex("physicalcheck")), itemrs.getString(itemrs.getColumnIndex("serial_ctrl")),
                    "0", String.valueOf(group), itemrs.getString(itemrs.getColumnIndex("reorder_level")), itemrs.getString(itemrs.getColumnIndex("must_change_price")),
                    "", itemrs.getString(itemrs.getColumnIndex("options_limit")), itemrs.getString(itemrs.getColumnIndex("qty_limit")),
                    itemrs.getString(itemrs.getColumnIndex("minimum_price"))
            }));
        }

        itemrs.close();

        String newitems2 = TextUtils.join("(^v^)", arr);

        arr = new ArrayList<String>();
        // The -1 limit keeps trailing empty records. An empty existing_items gives one empty
        // string, which the loop skips.
        String[] existing_item_arr = existing_items.split("\\(\\^v\\^\\)", -1);

        if (existing_item_arr.length > 0){
            for (String exist_itemdata : existing_item_arr) {
                if (exist_itemdata.equals("")) {
                    continue;
                }
                 // The -1 limit keeps trailing empty fields, so the fixed indexes below still line
                 // up.
                 String[] exist_itemdata_arr = exist_itemdata.split("~~", -1);

                // Remaps an existing record, which has a different field layout from the rows
                // built above, into a 49-field record. Fields 0 to 39 must exist or this throws
                // ArrayIndexOutOfBoundsException. Fields 41 to 43 fall back to empty when the
                // record is shorter.
                arr.add(TextUtils.join("~~", new String[]{
                        exist_itemdata_arr[38], exist_itemdata_arr[6], exist_itemdata_arr[3],
                        "", companyid, "", exist_itemdata_arr[0], exist_itemdata_arr[12], "", "",
                        exist_itemdata_arr[20], "", "", exist_itemdata_arr[1], exist_itemdata_arr[2], exist_itemdata_arr[4],
                        "", "", "", "", locuuid, "",    exist_itemdata_arr[16], exist_itemdata_arr[23],
                        exist_itemdata_arr[18], exist_itemdata_arr[19], "", exist_itemdata_arr[15], exist_itemdata_arr[30], exist_itemdata_arr[21], "",
                        exist_itemdata_arr[5], exist_itemdata_arr[24], exist_itemdata_arr[25], exist_itemdata_arr[13], exist_itemdata_arr[14],
                        "", exist_itemdata_arr[28], exist_itemdata_arr[29], "", exist_itemdata_arr[33], "", exist_itemdata_arr[39], "", "", exist_itemdata_arr[17],
                        (exist_itemdata_arr.length >= 42) ? exist_itemdata_arr[41] : "", (exist_itemdata_arr.length >= 43) ? exist_itemdata_arr[42] : "", (exist_itemdata_arr.length >= 44) ? exist_itemdata_arr[43] : ""
                }));
            }
        }

        String existitems2 = TextUtils.join("(^v^)", arr);
        // The result is the new rows, then "(^h^)", then the remapped existing rows. The marker is
        // present even when either side is empty.
        String full_arr = newitems2 +"(^h^)"+ existitems2;
        return full_arr;
    }

    public String[] splitToItemArr(String f2o_result){
        // Without a -1 limit, split drops trailing empty rows and fields, so each row needs at
        // least five fields here.
        String[] f2o_arr = f2o_result.split("\\(\\^v\\^\\)");

        for (int i = 0; i < f2o_arr.length; i++){
            // Removes the text "taxcodeuuid" anywhere in the row, before the split.
            f2o_arr[i] = f2o_arr[i].replace("taxcodeuuid", "");
            String[] row_arr = f2o_arr[i].split("~~");

            try{
                // Field 3 is URL-decoded. UTF-8 is a charset every Java platform must support, so
                // the catch does not fire in practice.
                row_arr[3] = URLDecoder.decode(row_arr[3], "UTF-8");
            } catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }

            double money = 0;
            if (row_arr[4].equals("") == false){
                money = Double.parseDouble(row_arr[4]);
            }

            double total = Double.parseDouble(row_arr[1]);
            // Field 4 is read as a rate and replaced with the amount on field 1. Field 1 "200" and
            // field 4 "6" give 12.0. An empty field 4 gives 0, but field 1 must parse as a number.
            double taxamount = (money * total) / 100;

            row_arr[4] = String.valueOf(taxamount);

            StringBuilder result = new StringBuilder();
            for (String str : row_arr){
                if (result.toString().equals("")){
                    result = new StringBuilder(str);
                }
                else{
                    result.append("~~")
                            .append(str);
                }
            }
            f2o_arr[i] = result.toString();
        }
        return f2o_arr;
    }

    /**
     * Builds the service charge text. With use_overall_srvc, value must parse as a plain number,
     * and mSharedPreferences must be non-null; a "%" suffix throws NumberFormatException.
     */
    public String srvc_string(boolean srvc_type, String value, Boolean override_srvc_check, Boolean use_overall_srvc, String value2, String amounttype){
        String str = "";
        if(use_overall_srvc){
            // value = percentage
            value.contains("%");
	        Double d_value = Double.parseDouble(value);
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            // Stores the parsed form, so "10" is saved as "10.0". The returned text keeps the
            // caller's original value, and only when srvc_type is true.
            edit.putString("overallsrvc", String.valueOf(d_value));
            edit.apply();
	        if(srvc_type) {
	            str = value;
            }
        }else{
            if(override_srvc_check){
                double value2_double = Double.parseDouble(value2);
                // A value2 of "5" gives "5.0%" for Percentage and "5.0" for Amount. Any other
                // amounttype returns "", and value2 must still parse.
                if(amounttype.contentEquals("Percentage")){
                    str = value2_double + "%";
                }else if(amounttype.contentEquals("Amount")){
                    str = Double.toString(value2_double);
                }
            }else{
                str = "";
            }
        }
        return str;
    }
}
