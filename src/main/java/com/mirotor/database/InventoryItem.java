/*
 * Reads and writes the app's local SQLite inventory tables for stock receipts, item costs, serial
 * numbers, stock balances and point-of-sale item lists. A receipt goes through receiveItem. It
 * checks the input, refreshes the average cost when the price row uses that cost type, then
 * inserts rows into invreceive2, inventoryitem_balance and inventoryitem_transaction that share
 * one receiveuuid, and adds the quantity to inventoryitem_onhand_cache. The cost readers choose
 * between the cost and average_cost columns of itemprice from its costtype text. getBalanceuuid
 * picks the balance row to draw stock from and, when none is left, receives an empty stock row.
 * State lives only in the database and in the default SharedPreferences keys companyid,
 * currentAdminID and apikey; the serial methods also post to a backend and wait for its reply.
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
import android.util.Base64;

import com.mirotor.BmoOnline;
import com.mirotor.helper.FormatHelper;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

/**
 * The class declares no fields. The non-static methods (alertCheck_onhand, saveSerial_used,
 * getItemUUIDviaSerialuuid, getItemTagPOSUUID, getBalanceuuid, getItemTax, getdic_catuuid) need an
 * instance to be called, but none of them reads instance state, so any new InventoryItem behaves
 * the same.
 */
public class InventoryItem {

    /**
     * The body is empty: all four arguments are ignored, and calling it changes no table and no
     * preference.
     */
    public void alertCheck_onhand(String itemuuid, Integer alert_type, Boolean show_alert, Double onhand) {
        //no on hand alert is raised
    }

    /**
     * Returns true if any inventory_barcode row of the company has dtluuid equal to the argument.
     * Otherwise it returns true if such a row's dtluuid is the posdetailuuid of a posdetail line
     * whose posuuid equals the argument. The same id is therefore tried first as a sale-line id
     * and then as a sale-header id. The second query runs only when the first finds nothing.
     */
    public static boolean isUsingSerial(SQLiteDatabase db, String dtluuid, String companyid)
    {
        int totalRow = 0;

        //first check current dtluuid
        totalRow = (int) DatabaseUtils.queryNumEntries(db, "inventory_barcode", "dtluuid = ? AND companyid = ?", new String[] {dtluuid, companyid});
        if (totalRow > 0)
            return true;

        //also check past history sender
        Cursor cu = db.rawQuery("select count(*) from inventory_barcode where dtluuid IN " +
                "(select posdetailuuid from posdetail where posuuid=? and companyid=?) and companyid=?", new String[] {dtluuid, companyid, companyid});
        // count(*) without GROUP BY always yields exactly one row, so this branch is taken even
        // when nothing matches, and the count is then 0.
        if (cu.moveToFirst()) {
            totalRow = cu.getInt(0);
        }
        cu.close();
        if (totalRow > 0)
            return true;
        else
            return false;
    }

    /**
     * Returns the code of the first matching item row. A null code comes back as "" through
     * COALESCE, and a missing row also gives "", so callers cannot tell those two cases apart.
     */
    public static String getItemCode(SQLiteDatabase db, String companyid, String itemuuid) {
        String ret = "";

        // Both company and item id must match; the query has no ORDER BY, so with duplicate rows
        // the first one SQLite returns wins.
        Cursor cu = db.query("inventoryitem", new String[] {"COALESCE(itemcode,'')"}, "companyid = ? AND itemuuid = ?", new String[] {companyid, itemuuid}, null, null, null);
        if (cu.moveToFirst()) {
            ret = cu.getString(0);
        }

        cu.close();

        return ret;
    }

    /**
     * Matches the price row for this location or any row flagged allbranch '1'. With no ORDER BY,
     * when both kinds exist the first row returned decides the type. A null type or no row gives
     * "". Note the argument order: company, location, item.
     */
    public static String getItemCostType(SQLiteDatabase db, String companyid,String locuuid, String itemuuid) {
        String ret = "";

        Cursor cu = db.query("itemprice", new String[] {"COALESCE(costtype,'')"}, "companyid = ? AND itemuuid = ? AND (locuuid = ? OR allbranch = '1')", new String[] {companyid, itemuuid, locuuid}, null, null, null);
        if (cu.moveToFirst()) {
            ret = cu.getString(0);
        }
        cu.close();

        return ret;
    }

    /**
     * Sums itemcost and initialqty over every balance row of the item that is not marked offline
     * '3', then divides. The query filters neither by company nor by location. Example: rows (qty
     * 10, cost 50) and (qty 5, cost 25) give totalcost 75 and totalqty 15, so cost is 5.0, which
     * updateCost then stores.
     */
    public static void recalculateAverageCost(SQLiteDatabase db, String companyid,String locuuid, String itemuuid) {
        Cursor cu = null;
        Double cost = 0.0, totalcost = 0.0, totalqty = 0.0;

        //get average cost
        cu = db.query("inventoryitem_balance i", new String[] {"i.initialqty", "i.itemcost"}, "i.itemuuid = ? AND (i.offline IS NULL OR i.offline != '3')", new String[] {itemuuid}, null, null, null);
        while (cu.moveToNext()) {
            totalcost = totalcost + cu.getDouble(cu.getColumnIndex("itemcost"));
            totalqty = totalqty + cu.getDouble(cu.getColumnIndex("initialqty"));
        }
        // Guards against division by zero. With no rows, or quantities that sum to zero, the
        // divisor becomes 1, so the stored cost is the raw summed cost (0.0 when there are no
        // rows).
        if (totalqty == 0)
            totalqty = 1.0;

        cost = totalcost / totalqty;
        cu.close();

        //update cost
        updateCost(db, companyid,locuuid, itemuuid, cost);
    }

    /**
     * The column is chosen by getItemCostType: exactly "Average Cost" (case-sensitive) writes
     * average_cost, and any other value, "" included, writes cost. The update matches only rows
     * whose locuuid equals the argument, so an allbranch row kept under another location can set
     * the type but is not itself updated.
     */
    public static void updateCost(SQLiteDatabase db, String companyid,String locuuid,String itemuuid, double cost) {

        String costtype = getItemCostType(db, companyid,locuuid,itemuuid);

        //update cost in itemprice
        ContentValues values = new ContentValues();
        if (costtype.contentEquals("Average Cost"))
            values.put("average_cost", cost);
        else
            values.put("cost", cost);
        db.update("itemprice",values, "companyid = ? AND itemuuid = ? AND locuuid = ?", new String[] {companyid, itemuuid,locuuid});
    }


    /**
     * Shortest form, used by getBalanceuuid with zero quantity and zero cost. It passes a
     * receive_tax of 0.0 and leaves the receive date null, so the full overload stamps the current
     * time. All checks and writes happen in the full overload.
     */
    public static Boolean receiveItem(Context _ctx, String itemuuid,String locuuid,Double qty, Double itemcost, String recnotes) {

        // Every extra field is blank or null; the rows carry the current company.
        return receiveItem(_ctx, itemuuid,locuuid,qty, itemcost, recnotes, null, null, "", "", "", "", null, 0.0, "", "", "", "", null, "", "", null, "", "", null, "", PreferenceManager.getDefaultSharedPreferences(_ctx).getString("companyid", ""));
    }

    /**
     * Because invoicedate_param is passed as null and invoiceuuid_param and invoiceno_param as "",
     * the full overload falls back to the invoicedate text and to the invoiceuuid and invoiceno
     * given here.
     */
    public static Boolean receiveItem(Context _ctx, String itemuuid,String locuuid,Double qty, Double itemcost, String recnotes, Date mfg_expiry_date, Date expiry_date, String invoiceuuid, String invoiceno, String invoicedate, String vendoruuid, Date datereceive, Double receive_tax, String pouuid) {

        // Fills the delivery-order, invoice-param and credit-note fields and refuuid1 with blanks
        // or nulls; companyid is the current company.
        return receiveItem(_ctx,itemuuid,locuuid,qty,itemcost,recnotes,mfg_expiry_date,expiry_date,invoiceuuid,invoiceno,invoicedate,vendoruuid,datereceive,receive_tax,pouuid,
                "","","",null,"","",null,"","",null,"",PreferenceManager.getDefaultSharedPreferences(_ctx).getString("companyid", ""));
    }



    /**
     * Checks the input, may update the average cost, then writes one receipt row, one balance row
     * and one transaction row, all linked by receiveuuid, and finally adds qty to the on-hand
     * cache. It returns false only on an empty item or location id or a negative qty, before any
     * write. Otherwise it returns true, and the row ids from db.insert are not checked.
     */
    public static Boolean receiveItem(Context _ctx, String itemuuid,String locuuid,Double qty, Double itemcost, String recnotes, Date mfg_expiry_date, Date expiry_date, String invoiceuuid, String invoiceno, String invoicedate, String vendoruuid, Date datereceive, Double receive_tax, String pouuid,
                                      String invpodetailuuid, String dono_uuid, String dono, Date dodate, String invoiceuuid_param, String invoiceno_param, Date invoicedate_param, String cnuuid, String cnno, Date cndate, String refuuid1, String companyid) {

        // A fresh id for each call. It becomes invreceive2.receiveuuid,
        // inventoryitem_balance.receiveuuid and inventoryitem_transaction.refuuid, which is how
        // the three rows are joined later.
        String receiveuuid = UUID.randomUUID().toString();

        // Opens its own writable database from the Context instead of taking a handle, so the
        // writes below go through DatabaseHelper's database.
        DatabaseHelper dataHelper = new DatabaseHelper(_ctx);
        SQLiteDatabase db = dataHelper.getWritableDatabase();

        //date & time
        Date curdate = new Date();
        String curdt = FormatHelper.DATE_SERVER.format(curdate);
        Date basedate = null;
        try {
            // This parsed date is the cut-off: only dates strictly after it are treated as real
            // values in the checks below.
            basedate = FormatHelper.DATE_DAY.parse("2000-1-1");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Dates that are null or not after 2000-01-01 count as unset. The receive date then falls
        // back to now, and the other dates fall back to the "1900-01-01" placeholder, except that
        // a null invoicedate_param takes the invoicedate text when one is given.
        String _datereceive = curdt;
        // Example: a datereceive of 1999-06-30 is not after the cut-off, so the receipt keeps the
        // current server-formatted time in curdt.
        if (datereceive != null) {
            if (datereceive.after(basedate)) {
                _datereceive = FormatHelper.DATE_SERVER.format(datereceive);
            }
        }
        String _dodate = "1900-01-01";
        if (dodate != null) {
            if (dodate.after(basedate)) {
                _dodate = FormatHelper.DATE_SERVER.format(dodate);
            }
        }
        String _invoicedate = "1900-01-01";
        if (invoicedate_param != null) {
            if (invoicedate_param.after(basedate)) {
                _invoicedate = FormatHelper.DATE_SERVER.format(invoicedate_param);
            }
        }
        else if (!TextUtils.isEmpty(invoicedate)) {
            _invoicedate = invoicedate;
        }
        String _cndate = "1900-01-01";
        if (cndate != null) {
            if (cndate.after(basedate)) {
                _cndate = FormatHelper.DATE_SERVER.format(cndate);
            }
        }

        // These checks come after the date formatting but before any database access, so a false
        // result leaves every table unchanged. A qty of exactly 0 passes, which getBalanceuuid
        // relies on.
        if (itemuuid.equals("")) {
            return false;
        }
        if (locuuid.equals("")) {
            return false;
        }
        if (qty < 0) {
            return false;
        }

        //check average cost
        String ct = getCostType(db, itemuuid, locuuid, companyid);
        if (ct.equals("Average Cost"))
        {
            // Runs before this receipt's rows are inserted, so the average is worked out from the
            // stored state as it was before this receipt.
            updateAverageCost(db, itemuuid, itemcost, qty, companyid, locuuid);
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_ctx);
        // The signed-in admin id is stored in insertby; it is "" when no one has been stored under
        // currentAdminID.
        String currentAdminID = pref.getString("currentAdminID", "");

        //insert into receive
        ContentValues values = new ContentValues();
        // The unconverted-unit fields are written as fixed blanks or "0", and itemqtyused starts
        // at "0" for a new receipt.
        values.put("receiveuuid", receiveuuid);
        values.put("companyid", companyid);
        values.put("vendoruuid", vendoruuid);
        values.put("itemuuid", itemuuid);
        values.put("datereceive", _datereceive);
        values.put("track", "");
        values.put("locuuid", locuuid);
        // Quantities and costs go in as Double.toString text, so 5 is stored as "5.0".
        values.put("itemqty", qty.toString());
        values.put("receiveunconvertunituuid", "");
        values.put("receiveunconvertqty", "0");
        values.put("receiveunconvertcostunit", "");
        values.put("receiveunconvertcost", "0");
        values.put("itemqtyused", "0");
        values.put("recnotes", recnotes);
        values.put("itemcost", itemcost.toString());
        values.put("insertby", currentAdminID);
        values.put("pouuid", pouuid);
        values.put("invpodetailuuid", invpodetailuuid);
        values.put("douuid", dono_uuid);
        values.put("dono", dono);
        values.put("dodate", _dodate);
        // A non-empty *_param value takes precedence over the older invoiceuuid and invoiceno
        // arguments.
        values.put("invoiceuuid", TextUtils.isEmpty(invoiceuuid_param) ? invoiceuuid : invoiceuuid_param);
        values.put("invoiceno", TextUtils.isEmpty(invoiceno_param) ? invoiceno : invoiceno_param);
        values.put("invoicedate", _invoicedate);
        values.put("cnuuid", cnuuid);
        values.put("cnno", cnno);
        values.put("cndate", _cndate);
        // All three new rows carry offline "1". Several queries in this class skip rows whose
        // offline is '3', so that value must not be used for fresh rows.
        values.put("offline", "1");

        db.insert("invreceive2", null, values);

        //insert creat new balance
        String balanceuuid = java.util.UUID.randomUUID().toString();

        ContentValues values1 = new ContentValues();
        // A new balance row starts with balance and initialqty both equal to qty and balance_usage
        // at "0". getBalanceuuid selects only rows with balance > 0, so a zero-quantity receipt
        // adds a row it will never pick.
        values1.put("balanceuuid", balanceuuid);
        values1.put("receiveuuid", receiveuuid);
        values1.put("locuuid", locuuid);
        values1.put("itemuuid", itemuuid);
        values1.put("initialqty", qty.toString());
        values1.put("balance", qty.toString());
        values1.put("balance_usage", "0");
        values1.put("itemcost", itemcost.toString());
        values1.put("companyid", companyid);
        values1.put("datereceive", _datereceive);
        values1.put("vendoruuid", vendoruuid);
        values1.put("priceuuid", "");
        values1.put("mfg_expiry_date", "");
        // A null expiry date is stored as "", not as the "1900-01-01" placeholder used for the
        // receipt dates above.
        values1.put("expiry_date", ((expiry_date == null)?"":FormatHelper.DATE_SERVER.format(expiry_date)));
        // creation_date takes the receive date rather than the time of insertion, so a back-dated
        // receipt is also back-dated here.
        values1.put("creation_date", _datereceive);
        values1.put("receive_tax", receive_tax);
        values1.put("offline", "1");

        db.insert("inventoryitem_balance", null, values1);

        //update inventory transaction
        String description = recnotes;
        String type = "RECEIVE";

        // Non-empty notes replace the default label. Example: recnotes "Stock take" gives the
        // transaction the description "Stock take"; "" keeps "RECEIVE".
        if (!description.equals(""))
            type = description;

        //insert into transaction
        String tranuuid = java.util.UUID.randomUUID().toString();

        ContentValues values2 = new ContentValues();
        // The transaction points to the balance row through balanceuuid and to the receipt through
        // refuuid, and carries the caller's refuuid1 unchanged.
        values2.put("transactionuuid", tranuuid);
        values2.put("itemuuid", itemuuid);
        // Unlike the receipt and balance rows, quantity and price are stored here as Double
        // values, not as text.
        values2.put("itemqty", qty);
        values2.put("itemprice", itemcost);
        values2.put("itemid", "0");
        values2.put("balanceuuid", balanceuuid);
        values2.put("description", type);
        values2.put("refuuid", receiveuuid);
        values2.put("companyid", companyid);
        values2.put("transactiondate", _datereceive);
        values2.put("locuuid", locuuid);
        values2.put("vendoruuid", vendoruuid);
        values2.put("refuuid1", refuuid1);
        values2.put("offline", "1");

        db.insert("inventoryitem_transaction", null, values2);

        //update on hand cache
        List<OnHandCacheList> oclist = new ArrayList<OnHandCacheList>();
        // A single-entry list. updateOnHandCache skips zero quantities, so an empty zero-qty
        // receipt leaves the cache untouched.
        oclist.add(new OnHandCacheList(itemuuid, qty, locuuid));
        updateOnHandCache(db, oclist);

        return true;
    }

    /**
     * Marks each listed serial as sold to the customer on the given sale line. The serials are
     * split from serial_items by FormatHelper. For each one the item id is looked up (possibly
     * over the network), and only serials with an active barcode row in the current company are
     * processed. The company and api key come from preferences, not from the arguments.
     */
    public void saveSerial_used(Context _ctx, SQLiteDatabase db, String customeruuid, String serial_items, String dtluuid) {
        String balanceuuid = "";
        String[] serial_uuid = FormatHelper.splitItemOptionString(serial_items);
        String voucher = "";

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_ctx);
        String apikey = pref.getString("apikey", "");
        String companyid = pref.getString("companyid", "");

        for (String x : serial_uuid)
        {
            //get from serial ctrl
            String itemuuid = getItemUUIDviaSerialuuid(db, x, companyid, apikey);

            // Serials that are not 'active', or belong to another company, are skipped entirely
            // and leave no trace.
            Cursor cu = db.query("inventory_barcode b", new String[] {"b.serialuuid"}, "b.serialuuid = ? AND b.status = 'active' AND b.companyid = ?", new String[] {x, companyid}, null, null, null);
            if (cu.moveToFirst()) {
                String serialuuid = cu.getString(cu.getColumnIndex("serialuuid"));

                if (serialuuid.equals(""))
                {
                    // Only items whose serial_ctrl_online is exactly 1 post to the backend. The
                    // request carries the api key, line id, serial id and customer id as form
                    // fields, and get() makes this thread wait for the call to finish.
                    int ctrl_online = isSerialControlOnline(db, itemuuid, companyid);
                    if (ctrl_online == 1) {
                        //send backend

                        String postData = "key=" + apikey + "&dtluuid=" + dtluuid + "&suuid=" + x + "&cuuid=" + customeruuid;
                        String returnData = null;
                        try {
                            String url = "https://api.vendor.example/API/set_serial_use.php";
                            returnData = new BmoOnline.MakeNetworkCall().execute(url, "Post", postData).get();
                            Base64.decode(returnData, Base64.DEFAULT);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    // Joins barcode to item to category to read the category's voucher flag,
                    // giving one row per matching active barcode row.
                    Cursor cu2 = db.query("inventory_barcode b INNER JOIN inventoryitem i ON b.itemuuid = i.itemuuid INNER JOIN itemcategory c ON i.categoryuuid = c.categoryuuid", new String[] {"COALESCE(c.voucher, '') AS voucher", "balanceuuid"}, "b.serialuuid = ? AND b.status = 'active' AND b.companyid = ?", new String[] {x, companyid}, null, null, null);
                    while (cu2.moveToNext()) {

                        voucher = cu2.getString(cu2.getColumnIndex("voucher"));
                        balanceuuid = cu2.getString(cu2.getColumnIndex("balanceuuid"));


                        // Serials whose category voucher flag is "1" stay active and unsold.
                        if (voucher.equals("1")) //vouchers are left unchanged
                        {
                        }
                        else {
                            ContentValues values = new ContentValues();
                            // Sets offline 2, status sold, the sale line, the customer and the
                            // update time. The update matches every row with this serial in the
                            // company, active or not.
                            values.put("offline", 2);
                            values.put("status", "sold");
                            values.put("dtluuid", dtluuid);
                            values.put("updated_date", FormatHelper.DATE_SERVER.format(new Date()));
                            values.put("customeruuid", customeruuid);

                            db.update("inventory_barcode", values, "serialuuid = ?  AND companyid = ?", new String[] {x, companyid});
                        }
                    }
                    cu2.close();

                }
            }
            // Each per-serial cursor is closed inside the loop, so a long list does not keep
            // cursors open.
            cu.close();
        }
    }

    /**
     * Returns "" when no barcode row exists for the serial in the company. When the stored item id
     * is non-empty, it asks the backend about the serial and may replace that id with the reply.
     * When the stored id is "", it returns "" without a network call.
     */
    public String getItemUUIDviaSerialuuid(SQLiteDatabase db, String serialuuid, String companyid, String apikey) {
        String itemuuid = "";

        Cursor cu = db.query("inventory_barcode", new String[] {"COALESCE(itemuuid, '') AS itemuuid"}, "companyid = ? AND serialuuid = ?", new String[] {companyid, serialuuid}, null, null, null);
        if (cu.moveToFirst()) {
            itemuuid = cu.getString(cu.getColumnIndex("itemuuid"));

            if (!itemuuid.equals(""))
            {
                //ask backend for the item of this serial
                String postData = "key=" + apikey + "&suuid=" + serialuuid;
                try {
                    String url = "https://api.vendor.example/API/get_item_serialuuid.php";
                    String returnData = new BmoOnline.MakeNetworkCall().execute(url, "Post", postData).get();
                    byte[] arrby = Base64.decode(returnData, 0);
                    String encstr = Arrays.toString(arrby);
                    if (TextUtils.isEmpty(encstr) || encstr.equals("Your account exipred")) {
                        return "";
                    }
                    new ByteArrayInputStream(arrby);

                    // Splits the raw reply text, not the decoded bytes. Each row's second field
                    // overwrites itemuuid, so with two rows the second row's value is returned.
                    String[] rows = FormatHelper.splitProtocolInputString(returnData);
                    for (String row : rows) {
                        itemuuid = FormatHelper.splitInputString(row)[1];
                    }
                }
                catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
        cu.close();

        return itemuuid;
    }

    /**
     * Returns the stored serial_ctrl_online as an int, with 0 when the item row is missing or the
     * column is null; saveSerial_used treats only 1 as online.
     */
    public static Integer isSerialControlOnline(SQLiteDatabase db, String itemuuid, String companyid) {
        int serial_control_online = 0;

        Cursor cu = db.query("inventoryitem i", new String[] {"COALESCE(i.serial_ctrl_online, 0) AS serial_ctrl_online"}, "i.companyid = ? AND i.itemuuid = ?", new String[] {companyid, itemuuid}, null, null, null);
        if (cu.moveToFirst()) {
            serial_control_online = cu.getInt(cu.getColumnIndex("serial_ctrl_online"));
        }
        cu.close();

        return serial_control_online;
    }

    /**
     * Reads the on-hand quantity and the current average cost, then writes one new average to
     * every price row of the item in the company at this location or flagged allbranch. It is
     * called from receiveItem only when the cost type is "Average Cost".
     */
    public static void updateAverageCost(SQLiteDatabase db, String itemuuid,Double cost,Double qty,String companyid, String locuuid) {

        Double onhand = BmoOnline.getOnHand(db, companyid, itemuuid, locuuid);
        Double oldcost = getAverageCost(db, itemuuid, locuuid);
        // weight Average Cost = [(existing Qty*avg cost) + (incoming Qty*incoming Cost)]
        //						   / (new Qty(existing Qty+incoming Qty))
        Double newcost = 0.0;

        //check onhand to avoid division as 0
        if ((onhand + qty) != 0) {
            newcost = ((onhand * oldcost) + cost) / ((onhand + qty));
        }

        //update costs
        ContentValues values = new ContentValues();
        // Stored as text through String.valueOf, so 12.5 becomes "12.5".
        values.put("average_cost",String.valueOf(newcost));
        db.update("itemprice", values, "companyid = ? AND itemuuid = ? AND (locuuid = ? OR allbranch = '1')", new String[] {companyid, itemuuid, locuuid});
    }

    /**
     * Matches by item and by location or allbranch, with no company filter, and returns the first
     * row's average_cost. A null average becomes 0 through COALESCE, and no row gives 0.0.
     */
    public static Double getAverageCost(SQLiteDatabase db, String itemuuid, String locuuid) {
        Double ret = 0.0;

        Cursor cu = db.query("itemprice p", new String[] {"COALESCE(p.average_cost,0)", "p.itemuuid", "p.priceuuid", "p.locuuid"}, "(locuuid = ? OR allbranch = '1') AND itemuuid = ?", new String[] {locuuid, itemuuid}, null, null, null);
        if (cu.moveToFirst()) {
            ret = cu.getDouble(0);
        }
        cu.close();
        return ret;
    }

    /**
     * Adds each entry's qty to the cached on-hand figure for its item and location, inserting a
     * row when none exists. Negative quantities lower the figure: a cache at 10 with an entry of
     * -3 ends at 7. Entries with an empty item id or zero qty are skipped. When the same pair
     * appears twice, the first entry inserts and the second adds to that row.
     */
    public static void updateOnHandCache(SQLiteDatabase db, List<OnHandCacheList> ocList) {
        String itemuuid = "";
        String location = "";
        Double qty = 0.0;

        for (OnHandCacheList onh : ocList)
        {
            itemuuid = onh.itemuuid;
            qty = onh.qty;
            location = onh.location;
            if (!itemuuid.equals("") && qty != 0.0)
            {
                // The count decides between insert and update. It is read separately for each
                // entry, so earlier entries of the same list are already visible.
                int count = (int) DatabaseUtils.queryNumEntries(db, "inventoryitem_onhand_cache", "itemuuid = ? AND locuuid = ?", new String[] {itemuuid, location});

                if (count == 0)
                {
                    ContentValues values = new ContentValues();
                    values.put("itemuuid", itemuuid);
                    values.put("locuuid", location);
                    values.put("onhand", qty);
                    // New rows record inserton with the app's server date format, while updates
                    // set updateon through SQLite date('now'), which is a UTC date without a time.
                    values.put("inserton", FormatHelper.DATE_SERVER.format(new Date()));
                    db.insert("inventoryitem_onhand_cache", null, values);
                }
                else {
                    db.execSQL("update inventoryitem_onhand_cache set onhand = onhand + ?, updateon =  date('now') where itemuuid = ? and locuuid = ?;", new Object[] {qty, itemuuid, location});
                }
            }
        }
    }

    /**
     * Returns unitname, the first selected column, for the unit id, or "" when no unit matches; a
     * stored null name comes back as null from getString.
     */
    public static String getUnitName(SQLiteDatabase db, String unituuid) {
        String ret = "";
        Cursor cu = db.query("unit", new String[] {"unitname", "unituuid"}, "unituuid = ?", new String[] {unituuid}, null, null, null);
        if (cu.moveToFirst()) {
            ret = cu.getString(0);
        }

        cu.close();
        return ret;
    }

    /**
     * Counts the optional (optional = 1) group links of the item where neither the link nor its
     * group is marked offline 3. A link without a matching group still counts, because the group's
     * fields are null and pass the IS NULL test. The number is returned as is (0 when there are
     * none) and is stored by callers as ItemTag.isGroupOption.
     */
    public static Integer isGroupOption(SQLiteDatabase db, String itemuuid) {
        Integer qry_filter_count = 0;

        // COALESCE never yields null, so this COUNT counts every joined row that passes the
        // filter.
        Cursor cu = db.query("item_group_item gi LEFT JOIN item_group i ON gi.item_groupuuid = i.itemgroupuuid", new String[] {"COUNT(COALESCE(gi.itemuuid, '0')) AS cnt"}, "(gi.offline != 3 OR gi.offline IS NULL) AND (i.offline != 3 OR i.offline IS NULL) AND gi.optional = 1 AND gi.itemuuid = ?", new String[] {itemuuid}, null, null, null);
        if (cu.moveToFirst()) {
            qry_filter_count = cu.getInt(0);
        }
        cu.close();

        return qry_filter_count;
    }

    /**
     * Returns the batch setting of the first item row with this id in any company, or "" when none
     * exists. A null batch comes back as null, which getBalanceuuid maps to "".
     */
    public static String getItemBatchFifo(SQLiteDatabase db, String itemuuid) {
        String ret = "";
        Cursor cu = db.query("inventoryitem", new String[] {"batch"}, "itemuuid = ?", new String[] {itemuuid}, null, null, null);
        if (cu.moveToFirst()) {
            ret = cu.getString(0);
        }
        cu.close();
        return ret;
    }

    /**
     * Same as the overload above but limited to one company and read by column name; the result is
     * the same batch text.
     */
    public static String getItemBatchFifo(SQLiteDatabase db, String itemuuid, String companyid) {
        String ret = "";
        Cursor cu = db.query("inventoryitem", new String[] {"batch"}, "companyid = ? AND itemuuid = ?", new String[] {companyid, itemuuid}, null, null, null);
        if (cu.moveToFirst()) {
            ret = cu.getString(cu.getColumnIndex("batch"));
        }
        cu.close();
        return ret;
    }

    /**
     * Builds one ItemTag per listed item that has a usable price at the location. The rows are
     * grouped by item, and MAX or MIN collapses several price rows into one. A price row counts
     * when today lies between effective_fr and effective_to, or when both are empty, or when both
     * are before 2010-1-1. It also needs min_qty 0, null or -1, must not be marked offline 3, and
     * the item must not be Inactive.
     */
    public static ItemTag[] getItemTagAll(SQLiteDatabase db, String companyid, String locuuid, List<String> items) {
        ItemTag[] returnta;
        String cost = "";
        String costtype = "";

        Date now = new Date();
        // The effective dates are compared with this text using SQLite text comparison, so the
        // DATE_ITEM_LIST_DAY format must sort the same way as the stored dates.
        final String newdate = FormatHelper.DATE_ITEM_LIST_DAY.format(now);

        int pos = 0;

        //one placeholder per item, an empty list still matches ''
        List<String> args = new ArrayList<String>(Arrays.asList(companyid, locuuid, newdate, newdate));
        if (items.isEmpty()) {
            args.add("");
        } else {
            args.addAll(items);
        }
        // The number of placeholders equals the number of item ids: ["a","b","c"] gives "?,?,?".
        // An empty list gives a single "?" bound to "", so only rows with an empty item id could
        // match.
        String posselect = TextUtils.join(",", Collections.nCopies(args.size() - 4, "?"));

        // The price column takes off the discount: with price 200 and discount 10, 'Percentage'
        // gives 200 - 20 = 180, and any other discount type gives 190. ori_price keeps the
        // undiscounted 200.
        Cursor cu = db.query("itemprice LEFT JOIN inventoryitem i ON itemprice.itemuuid = i.itemuuid LEFT JOIN inventorylocation L ON itemprice.locuuid = L.locuuid " +
                        "LEFT JOIN itemcategory cat ON i.categoryuuid = cat.categoryuuid LEFT JOIN unit ON unit.unituuid = itemprice.selling_unit " +
                        "LEFT JOIN taxcode t ON t.taxcodeuuid = i.tax_code",
                new String[] {"MAX(i.itemcode) AS itemcode","MAX(i.mfgcode) AS mfgcode", "i.itemuuid", "MAX(i.physicalcheck) AS physicalcheck", "COALESCE(MAX(itemprice.cost), 0) AS cost",
                        "COALESCE(MAX(itemprice.average_cost), 0) AS average_cost", "MAX(itemprice.costtype) AS costtype", "MAX(itemprice.price) AS ori_price", "COALESCE(MAX(itemprice.reorder_level), 0) AS reorder_level",
                        "COALESCE(MAX(i.serial_ctrl), 0) AS serial_ctrl", "CASE WHEN MAX(discounttype) = 'Percentage' THEN MAX(itemprice.price) - (MAX(itemprice.price)*COALESCE(MAX(itemprice.discount), 0)/100) ELSE MAX(itemprice.price) - COALESCE(MAX(itemprice.discount), 0) END AS price",
                        "MAX(itemprice.locuuid) AS locuuid", "MAX(itemprice.qty) AS qty", "MAX(unit.unituuid) AS unituuid", "mAX(unit.unitname) AS unitname", "COALESCE(MAX(itemprice.effective_fr), '') AS fr", "COALESCE(MAX(itemprice.effective_to), '') AS to2",
                        "MAX(i.tax_type) AS tax_type", "MAX(i.tax_enabled) AS tax_enabled", "MAX(i.tax_amount) AS tax_amount", "MAX(itemprice.priceuuid) AS priceuuid", "MAX(itemprice.effective_fr) AS fr_year",
                        "MAX(i.itemdesc) AS itemdesc", "COALESCE(MAX(cat.pickupdt_enable), 0) AS pickupdt_enable", "COALESCE(MAX(cat.pickupdt_day), '') AS pickupdt_day", "COALESCE(MAX(cat.pickupdt_time), '') AS pickupdt_time",
                        "COALESCE(MAX(cat.warranty_enable), 0) AS warranty_enable", "COALESCE(MAX(cat.warranty_day), '') AS warranty_day", "COALESCE(MAX(cat.warranty_time), '') AS warranty_time",
                        "COALESCE(MAX(cat.service_enable), 0) AS service_enable", "COALESCE(MAX(cat.service_day), '') AS service_day", "COALESCE(MAX(cat.service_time), '') AS service_time", "COALESCE(MAX(customer_check),0) AS customer_check", "COALESCE(MAX(qty_by_time),0) AS qty_by_time",
                        "COALESCE(MAX(add_to_locker),0) AS add_to_locker", "COALESCE(MIN(sales_agent_comm_entitle),0) AS sales_agent_comm_entitle","COALESCE(MIN(max_commission),0) AS max_commission",
                        "COALESCE(MIN(t.taxcode), '') AS taxcode", "COALESCE(MIN(t.taxcodeuuid), '') AS taxcodeuuid", "COALESCE(MAX(i.disc_qty_limit), -1) AS disc_qty_limit", "COALESCE(MAX(i.qty_limit), -1) AS qty_limit"},
                String.format("i.companyid = ? AND (itemprice.locuuid = ? OR itemprice.allbranch = 1) AND ((itemprice.effective_fr <= ? AND itemprice.effective_to >= ?) OR ((itemprice.effective_fr = '' OR itemprice.effective_fr IS NULL) AND (itemprice.effective_to = '' OR itemprice.effective_to IS NULL)) OR (itemprice.effective_fr < '2010-1-1' AND itemprice.effective_to < '2010-1-1')) AND (min_qty = 0 OR min_qty IS NULL OR min_qty = -1) AND (itemprice.offline != 3 OR itemprice.offline = '' OR itemprice.offline IS NULL) AND (i.status != 'Inactive' OR i.status IS NULL) AND itemprice.itemuuid IN (%s)",posselect),
                args.toArray(new String[0]), "i.itemuuid, i.pos_sequence, i.itemcode", null, "i.pos_sequence, i.itemcode");

        // The array is sized from the grouped row count and pos fills it in cursor order, so it
        // follows the pos_sequence, itemcode ordering.
        returnta = new ItemTag[cu.getCount()];

        while (cu.moveToNext()) {
            ItemTag it = new ItemTag();

            costtype = cu.getString(cu.getColumnIndex("costtype"));
            if (costtype == null)
                costtype = "";
            // Only "Average Cost" reads average_cost. "Fix Cost", "Percent Cost" and any other
            // value, a null type included, read the plain cost column.
            if (costtype.contentEquals("Average Cost"))
                cost = cu.getString(cu.getColumnIndex("average_cost"));
            else if (costtype.contentEquals("Fix Cost"))
                cost = cu.getString(cu.getColumnIndex("cost"));
            else if (costtype.contentEquals("Percent Cost"))
                cost = cu.getString(cu.getColumnIndex("cost"));
            else
                cost = cu.getString(cu.getColumnIndex("cost"));

            it.itemuuid = cu.getString(cu.getColumnIndex("itemuuid"));
            it.price = cu.getString(cu.getColumnIndex("price"));
            it.locuuid = cu.getString(cu.getColumnIndex("locuuid"));
            it.qty = cu.getDouble(cu.getColumnIndex("qty"));
            it.unituuid = cu.getString(cu.getColumnIndex("unituuid"));
            it.unitname = cu.getString(cu.getColumnIndex("unitname"));

            it.tax_type = cu.getString(cu.getColumnIndex("tax_type"));
            it.tax_enabled = cu.getString(cu.getColumnIndex("tax_enabled"));
            it.tax_amount = cu.getString(cu.getColumnIndex("tax_amount"));
            it.priceuuid = cu.getString(cu.getColumnIndex("priceuuid"));
            it.physicalcheck = cu.getInt(cu.getColumnIndex("physicalcheck"));

            it.serial_ctrl = cu.getInt(cu.getColumnIndex("serial_ctrl"));

            it.itemCost = cost;
            // Runs one extra query per returned item.
            it.isGroupOption = isGroupOption(db, it.itemuuid);
            it.reorderlevel = cu.getInt(cu.getColumnIndex("reorder_level"));

            it.pickupdt_enable = cu.getInt(cu.getColumnIndex("pickupdt_enable"));

            it.warranty_enable = cu.getInt(cu.getColumnIndex("warranty_enable"));
            it.service_enable = cu.getInt(cu.getColumnIndex("service_enable"));
            it.customer_check = cu.getInt(cu.getColumnIndex("customer_check"));
            it.qty_by_time = cu.getInt(cu.getColumnIndex("qty_by_time"));
            it.add_to_locker = cu.getInt(cu.getColumnIndex("add_to_locker"));
            it.sales_agent_comm_entitle = cu.getInt(cu.getColumnIndex("sales_agent_comm_entitle"));
            it.max_commission = cu.getDouble(cu.getColumnIndex("max_commission"));
            it.pos_taxcodeuuid = cu.getString(cu.getColumnIndex("taxcodeuuid"));
            it.pos_tax_code = cu.getString(cu.getColumnIndex("taxcode"));
            it.disc_qty_limit = cu.getDouble(cu.getColumnIndex("disc_qty_limit"));
            it.qty_limit = cu.getDouble(cu.getColumnIndex("qty_limit"));

            // Stores the raw costtype, which can be null here even though the local costtype was
            // replaced by "".
            it.cost_type = cu.getString(cu.getColumnIndex("costtype"));

            returnta[pos] = it;
            pos++;
        }
        cu.close();
        return returnta;
    }

    /**
     * Builds ItemTags for the items that appear on the posdetail lines of one sale, priced at the
     * given location. Unlike getItemTagAll, its query joins only inventoryitem. Unit name,
     * category flags and tax code text are fetched with one extra query each per row.
     */
    public ItemTag[] getItemTagPOSUUID(Context _ctx, String posuuid, String companyid, String locuuid, String branchuuid) {
        DatabaseHelper dataHelper = new DatabaseHelper(_ctx);
        SQLiteDatabase db = dataHelper.getWritableDatabase();

        ItemTag[] returnta;
        String cost = "";
        String costtype = "";

        String catuuid = "";

        int pos = 0;

        String querySales = "";

        // Today is taken from SQLite date('now'). Because AND binds tighter than OR, the last
        // alternative is a single condition: time_from <= today, time_to >= today, and time_to not
        // null.
        querySales = "Select max(i.itemcode) as itemcode,max(i.mfgcode) as mfgcode, i.itemuuid, max(i.physicalcheck) as physicalcheck, COALESCE(max(itemprice.cost), 0) as cost, COALESCE(max(itemprice.average_cost), 0) as average_cost, max(itemprice.costtype) as costtype, max(itemprice.price) as ori_price, COALESCE(max(itemprice.reorder_level),0) as reorder_level,COALESCE(max(i.serial_ctrl),0) as serial_ctrl, case when max(discounttype) = 'Percentage' then max(itemprice.price) - (max(itemprice.price)*COALESCE(max(itemprice.discount), 0)/100) else max(itemprice.price) - COALESCE(max(itemprice.discount), 0) end as price,max(itemprice.locuuid) as locuuid,max(itemprice.qty) as qty,max(itemprice.selling_unit) as unituuid, " +
                "COALESCE(max(itemprice.effective_fr),'') as fr, COALESCE(max(itemprice.effective_to),'') as to2, max(i.tax_type) as tax_type,max(i.tax_enabled) as tax_enabled,max(i.tax_amount) as tax_amount,max(itemprice.priceuuid) as priceuuid,max(itemprice.effective_fr) as fr_year, max(i.itemdesc) as itemdesc, " +
                "COALESCE(max(customer_check),0) as customer_check, COALESCE(max(qty_by_time),0) as qty_by_time, COALESCE(max(add_to_locker),0) as add_to_locker, " +
                "COALESCE(min(sales_agent_comm_entitle),0) as sales_agent_comm_entitle,COALESCE(min(max_commission),0) as max_commission, coalesce(min(i.tax_code), '') as taxcodeuuid, coalesce(max(i.disc_qty_limit), -1) as disc_qty_limit, coalesce(max(i.qty_limit), -1) as qty_limit, coalesce(max(i.categoryuuid), '') as categoryuuid, coalesce(max(i.auto_hide), 0) as auto_hide, coalesce(max(i.options_limit), 0) as options_limit, coalesce(max(i.must_service_by), 0) as must_service_by, " +
                "coalesce(max(i.tourism_tax_enabled), 0) as tourism_tax_enabled, coalesce(max(i.tourism_tax_type), '') as tourism_tax_type, coalesce(max(i.tourism_tax_amount), 0) as tourism_tax_amount, coalesce(max(i.tourism_tax_gluuid), '') as tourism_tax_gluuid " +
                " From itemprice Left Join inventoryitem i On itemprice.itemuuid =i.itemuuid " +
                " Where i.companyid = ? And (itemprice.locuuid = ? or itemprice.allbranch=1 ) and  " +
                "  (   (COALESCE(itemprice.effective_fr, date('now')) <= date('now') and COALESCE(itemprice.effective_to, date('now')) >=date('now'))  or ((itemprice.effective_fr='' or itemprice.effective_fr is null)  and (itemprice.effective_to='' or itemprice.effective_to is null))  or (itemprice.effective_fr < '2010-1-1' and itemprice.effective_to < '2010-1-1') or   COALESCE(itemprice.time_from, date('now'))<= date('now')   and COALESCE(itemprice.time_to, date('now'))>= date('now') and itemprice.time_to is not null ) " +
                " and (min_qty = 0 or min_qty is null or min_qty = -1) and (itemprice.offline !=3 or itemprice.offline='' or itemprice.offline is null) and (i.status != 'Inactive' or i.status is null) " +
                " AND itemprice.itemuuid IN (select itemuuid from posdetail where posuuid = ?) " +
                " group by i.itemuuid, i.pos_sequence, i.itemcode " +
                " order by i.pos_sequence, i.itemcode ";

        Cursor cu = null;
        try
        {
            // The placeholders are bound in query order: company, location, then the sale id used
            // by the posdetail subquery.
            cu =  db.rawQuery(querySales, new String[] {companyid, locuuid, posuuid});
        }
        catch (Exception e)
        {
            e.toString();
        }

        returnta = new ItemTag[cu.getCount()];

        while (cu.moveToNext()) {
            ItemTag it = new ItemTag();

            costtype = cu.getString(cu.getColumnIndex("costtype"));
            if (costtype == null)
                costtype = "";
            // Only "Average Cost" reads average_cost; the three other cases all read the plain
            // cost column.
            switch (costtype)
            {
                case "Average Cost":
                    cost = cu.getString(cu.getColumnIndex("average_cost"));
                    break;
                case "Fix Cost":
                    cost = cu.getString(cu.getColumnIndex("cost"));
                    break;
                case "Percent Cost":
                    cost = cu.getString(cu.getColumnIndex("cost"));
                    break;
                default:
                    cost = cu.getString(cu.getColumnIndex("cost"));
                    break;
            }

            it.itemuuid = cu.getString(cu.getColumnIndex("itemuuid"));
            it.price = cu.getString(cu.getColumnIndex("price"));
            it.locuuid = cu.getString(cu.getColumnIndex("locuuid"));
            it.qty = Double.valueOf(cu.getString(cu.getColumnIndex("qty")));
            it.unituuid = cu.getString(cu.getColumnIndex("unituuid"));
            // The unit id comes from itemprice.selling_unit, and its name is looked up separately
            // since the query does not join the unit table.
            it.unitname = getUnitName(db, it.unituuid);

            it.tax_type = cu.getString(cu.getColumnIndex("tax_type"));
            it.tax_enabled = cu.getString(cu.getColumnIndex("tax_enabled"));
            it.tax_amount = cu.getString(cu.getColumnIndex("tax_amount"));
            it.priceuuid = cu.getString(cu.getColumnIndex("priceuuid"));
            it.physicalcheck = cu.getInt(cu.getColumnIndex("physicalcheck"));

            it.serial_ctrl = cu.getInt(cu.getColumnIndex("serial_ctrl"));

            it.itemCost = cost;
            it.isGroupOption = isGroupOption(db, it.itemuuid);
            it.reorderlevel = cu.getInt(cu.getColumnIndex("reorder_level"));

            catuuid = cu.getString(cu.getColumnIndex("categoryuuid"));
            // categoryuuid is COALESCEd to '' in the query, so an item without a category gets all
            // three service flags set to 0.
            if (catuuid.equals("")) {
                it.pickupdt_enable = 0;
                it.warranty_enable = 0;
                it.service_enable = 0;
            }
            else {
                // Returns "" when the category is hidden from the POS, deleted, belongs to another
                // company, or is not assigned to this branch; all three flags are then 0.
                String categories = getdic_catuuid(db, catuuid, branchuuid, companyid);

                // The limit -1 keeps trailing empty fields, so fixed indexes stay valid. Example:
                // "c1|Drinks|red||1|..." gives cat[4] = "1".
                String cat[] = categories.split("\\|",-1);

                //fields 4, 7 and 10 are pickupdt_enable, warranty_enable and service_enable
                it.pickupdt_enable = categories.equals("") ? 0 : Integer.parseInt(cat[4]);
                it.warranty_enable = categories.equals("") ? 0 : Integer.parseInt(cat[7]);
                it.service_enable = categories.equals("") ? 0 : Integer.parseInt(cat[10]);
            }

            it.customer_check = cu.getInt(cu.getColumnIndex("customer_check"));
            it.qty_by_time = cu.getInt(cu.getColumnIndex("qty_by_time"));
            it.add_to_locker = cu.getInt(cu.getColumnIndex("add_to_locker"));
            it.sales_agent_comm_entitle = cu.getInt(cu.getColumnIndex("sales_agent_comm_entitle"));
            it.max_commission = cu.getDouble(cu.getColumnIndex("max_commission"));
            it.pos_taxcodeuuid = cu.getString(cu.getColumnIndex("taxcodeuuid"));
            // Converts the stored tax code id into its code text through a separate taxcode
            // lookup.
            it.pos_tax_code = getdic_taxcodeuuid_taxcode(db, cu.getString(cu.getColumnIndex("taxcodeuuid")));
            it.disc_qty_limit = cu.getDouble(cu.getColumnIndex("disc_qty_limit"));
            it.qty_limit = cu.getDouble(cu.getColumnIndex("qty_limit"));

            it.cost_type = cu.getString(cu.getColumnIndex("costtype"));

            it.auto_hide = cu.getInt(cu.getColumnIndex("auto_hide"));
            it.options_limit = cu.getInt(cu.getColumnIndex("options_limit"));
            it.must_service_by = cu.getInt(cu.getColumnIndex("must_service_by"));
            it.tourism_tax_enabled = cu.getInt(cu.getColumnIndex("tourism_tax_enabled"));
            it.tourism_tax_type = cu.getString(cu.getColumnIndex("tourism_tax_type"));
            it.tourism_tax_amount = cu.getDouble(cu.getColumnIndex("tourism_tax_amount"));
            it.tourism_tax_gluuid = cu.getDouble(cu.getColumnIndex("tourism_tax_gluuid"));

            returnta[pos] = it;
            pos++;
        }
        cu.close();
        return returnta;
    }

    /**
     * Returns the code text for a tax code id. A missing row and a null code both give "".
     */
    public static String getdic_taxcodeuuid_taxcode(SQLiteDatabase db, String taxcodeuuid) {
        String taxcode = "";

        Cursor cu = db.query("taxcode", new String[] {"taxcodeuuid", "COALESCE(taxcode,'') AS taxcode"}, "taxcodeuuid = ?", new String[] {taxcodeuuid}, null, null, null);
        if (cu.moveToFirst()) {
            taxcode = cu.getString(cu.getColumnIndex("taxcode"));
        }

        cu.close();
        return taxcode;
    }

    /**
     * Returns the current balance of one balance row, or 0.0 when the id is unknown.
     */
    public static double getBalanceQty(SQLiteDatabase db, String balanceuuid) {
        double qty = 0.0;

        Cursor cu = db.query("inventoryitem_balance b", new String[] {"b.balanceuuid", "b.initialqty", "b.balance", "b.balance_usage", "b.receiveuuid", "b.vendoruuid"}, "b.balanceuuid = ?", new String[] {balanceuuid}, null, null, null);
        if (cu.moveToFirst()) {
            qty = cu.getDouble(cu.getColumnIndex("balance"));
        }
        cu.close();
        return qty;
    }

    /**
     * Picks one balance row to draw stock from. Without a serial, it takes rows of the item at
     * this location with balance > 0 that are not marked offline 3. With a serial, it uses the
     * barcode's own balance row if that still has stock. When nothing qualifies, it receives an
     * empty zero-quantity row and still returns "".
     */
    public String getBalanceuuid(Context _ctx, String itemuuid,Double qty, String companyid, String serial_uuid, String locuuid) {

        DatabaseHelper dataHelper = new DatabaseHelper(_ctx);
        SQLiteDatabase db = dataHelper.getWritableDatabase();

        //get balanceuuid
        String balanceuuid = "";
        Cursor cuBalance = null;
        if (serial_uuid.equals("")) {
            String wheresql = "b.balance > 0 AND b.itemuuid = ? AND b.locuuid = ? AND (b.offline IS NULL OR b.offline != '3')";
            String[] wherearg = {itemuuid, locuuid};
            List<String> whereargList = new ArrayList<String>(Arrays.asList(wherearg));
            // Ascending receive date is the default. It also applies to "Ignore" and to any
            // unknown batch value, since the second switch has no case for 3 or -1.
            String orderby = "b.datereceive ASC";
            int enum_sort_type = -1;

            //get fifo option
            String fifo_option = getItemBatchFifo(db, itemuuid);
            if (fifo_option == null)
                fifo_option = "";

            switch (fifo_option)
            {
                case "Auto Fifo":
                    enum_sort_type = 0;
                    break;
                case "Auto Lifo":
                    enum_sort_type = 1;
                    break;
                case "Manual Select":
                    enum_sort_type = 2;
                    break;
                case "Ignore":
                    enum_sort_type = 3;
                    break;
            }

            switch (enum_sort_type)
            {
                case 0://0 = Auto Fifo, ordered by date ascending
                    break;
                case 1://1 = Auto Lifo, ordered by date descending
                    // Auto Lifo reverses the order so that the newest receipt is used first.
                    orderby = "b.datereceive DESC";
                    break;
                case 2://2 = Manual (need users to specifiy)
                    wheresql = wheresql + " AND b.balanceuuid = ?";
                    whereargList.add("");
                    orderby = null;
                    break;
            }

            //ready to  select balanceuuid
            cuBalance = db.query("inventoryitem_balance b", new String[] {"b.balanceuuid", "b.initialqty", "b.balance", "b.balance_usage", "b.receiveuuid", "b.vendoruuid"}, wheresql, whereargList.toArray(new String[0]), null, null, orderby, "1");
        }
        else {//serial not null
            // The serial lookup has no company filter. An unknown serial leaves balanceuuid at "",
            // which the next query then matches against.
            Cursor cuSerial = db.query("inventory_barcode", new String[] {"balanceuuid"}, "serialuuid = ?", new String[] {serial_uuid}, null, null, null);
            if (cuSerial.moveToFirst()) {
                balanceuuid = cuSerial.getString(0);
            }
            cuSerial.close();

            // The balance column is replaced by the constant '1' in the output, but the WHERE
            // clause still tests the stored balance > 0. There is no location filter on this path.
            cuBalance = db.query("inventoryitem_balance b", new String[] {"b.balanceuuid", "b.initialqty", "'1' AS balance", "b.balance_usage", "b.receiveuuid", "b.vendoruuid"}, "b.balance > 0 AND b.itemuuid = ? AND balanceuuid = ? AND (b.offline IS NULL OR b.offline != '3')", new String[] {itemuuid, balanceuuid}, null, null, "b.datereceive ASC", "1");
            // Reset so that only a row passing the stock check can set the result below.
            balanceuuid = "";
        }

        if (cuBalance.moveToFirst()) {
            balanceuuid = cuBalance.getString(cuBalance.getColumnIndex("balanceuuid"));
        }
        cuBalance.close();

        // Even after this call the method returns "". The receipt creates a zero-balance row that
        // the balance > 0 filter will never choose, and it is filed under the company in
        // preferences, not under this method's companyid.
        if (balanceuuid.equals(""))
        {
            //no balance found, receive an empty one
            receiveItem(_ctx, itemuuid, locuuid, 0.0, 0.0, "");
        }

        return balanceuuid;
    }

    /**
     * Returns only the tax amount. The item's own amount applies when its tax_enabled is "1".
     * Otherwise the category's amount applies when the category flag is "1". Otherwise the global
     * "taxamount" preference applies when "varTaxEnabled" is set, and else 0.0. Example: item
     * disabled and category enabled with value 6 gives 6.0. A missing item row also gives 0.0.
     */
    public Double getItemTax(Context _ctx, String itemuuid,String cat_uuid,Boolean use_item_price)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_ctx);
        boolean displaytax_globalvar = pref.getBoolean("varTaxEnabled", false);
        String taxamount_globalvar = pref.getString("taxamount", "0");
        String cat_tax_type = "";
        String item_tax_type = "";
        String item_tax_enabled = "";
        String cat_tax_enabled = "";

        double taxamount = 0.0;


        Boolean applytax = true;


        // item level check tax id
        DatabaseHelper dataHelper = new DatabaseHelper(_ctx);
        SQLiteDatabase db = dataHelper.getWritableDatabase();

        // LEFT JOIN keeps items without a category; their category fields are null, and the
        // "1".equals check below then treats them as disabled.
        Cursor cu = db.query("inventoryitem i LEFT JOIN itemcategory ic ON ic.categoryuuid = i.categoryuuid", new String[] {"i.tax_type AS item_tax_type", "i.tax_enabled AS item_tax_enabled", "i.tax_amount AS item_tax_amount", "ic.tax_type AS cat_tax_type", "ic.tax_enable As cat_tax_enabled", "ic.tax_value AS cat_tax_amount"}, "itemuuid = ?", new String[] {itemuuid}, null, null, null);
        if (cu.moveToFirst()) {

            item_tax_enabled = cu.getString(cu.getColumnIndex("item_tax_enabled"));
            cat_tax_enabled = cu.getString(cu.getColumnIndex("cat_tax_enabled"));

            if (item_tax_enabled.equals("1"))
            {
                item_tax_type = cu.getString(cu.getColumnIndex("item_tax_type"));
                taxamount = cu.getDouble(cu.getColumnIndex("item_tax_amount"));
            }
            else
            {
                //check categ
                if ("1".equals(cat_tax_enabled))
                {
                    cat_tax_type = cu.getString(cu.getColumnIndex("cat_tax_type"));
                    taxamount = cu.getDouble(cu.getColumnIndex("cat_tax_amount"));
                }
                else
                {
                    if (displaytax_globalvar == true) {
                        // The preference is stored as text and parsed here, with a default of "0"
                        // giving 0.0.
                        taxamount = Double.parseDouble(taxamount_globalvar);
                        //apply tax
                        applytax = true;
                    } else {
                        applytax = false;
                    }
                }
            }
        }
        cu.close();

        return taxamount;
    }

    /**
     * Same lookup as getItemCostType but limited by company on the price row and with the argument
     * order (item, location, company). A null type or no row gives "".
     */
    public static String getCostType(SQLiteDatabase db, String itemuuid,String locuuid,String companyid) {
        String ret = "";

        Cursor cu = db.query("itemprice p", new String[] {"COALESCE(p.costtype,'') AS costtype"}, "p.itemuuid = ? AND (p.locuuid = ? OR allbranch = '1') AND p.companyid = ?", new String[] {itemuuid, locuuid, companyid}, null, null, null);
        if (cu.moveToFirst()) {
            ret = cu.getString(0);
        }
        cu.close();

        return ret;
    }

    /**
     * Works out the unit cost by cost type. "Average Cost" reads average_cost through
     * getAverageCost, which has no company filter. "Fix Cost" and any other type read the cost
     * column. "Percent Cost" treats cost as a percentage of price. Each branch falls back to 0.0
     * when no row matches.
     */
    public static Double getItemCost(SQLiteDatabase db, String companyid,String itemuuid,String locuuid) {
        Double cost = 0.0;

        String costtype = getItemCostType(db, companyid, locuuid, itemuuid);

        switch (costtype)
        {
            case "Average Cost":
                cost = getAverageCost(db, itemuuid, locuuid);
                break;
            case "Fix Cost":
                // Java scopes this declaration to the whole switch block, so the later cases
                // assign cu without declaring it again.
                Cursor cu = db.query("itemprice p", new String[] {"COALESCE(p.cost,0)"}, "p.itemuuid = ? AND (p.locuuid = ? OR p.allbranch = '1') AND p.companyid = ?", new String[] {itemuuid, locuuid, companyid}, null, null, null);
                if (cu.moveToFirst()) {
                    cost = cu.getDouble(0);
                }
                cu.close();
                break;
            case "Percent Cost":
                cu = db.query("itemprice p", new String[] {"COALESCE(p.cost,0) AS cost", "p.price"}, "p.itemuuid = ? AND (p.locuuid = ? OR p.allbranch = '1') AND p.companyid = ?", new String[] {itemuuid, locuuid, companyid}, null, null, null);
                if (cu.moveToFirst()) {
                    Double basecost = cu.getDouble(cu.getColumnIndex("cost"));
                    Double price = cu.getDouble(cu.getColumnIndex("price"));
                    // Example: price 50 with a cost value of 40 gives 50 * 40 / 100 = 20.0.
                    cost = (price * basecost) / 100;
                }
                cu.close();
                break;
            default:
                cu = db.query("itemprice p", new String[] {"COALESCE(p.cost,0)"}, "p.itemuuid = ? AND (p.locuuid = ? OR p.allbranch = '1') AND p.companyid = ?", new String[] {itemuuid, locuuid, companyid}, null, null, null);
                if (cu.moveToFirst()) {
                    cost = cu.getDouble(0);
                }
                cu.close();
                break;
        }
        return cost;
    }

    /**
     * Returns "groupname~~price" for a named, not-deleted group, such as "Combo~~12.5", or "" when
     * none matches. A null price appears as the text "null".
     */
    public static String cache_item_group_uuid_group_name_price(SQLiteDatabase db, String itemgroupuuid) {
        String ret = "";

        Cursor cu = db.query("item_group", new String[] {"itemgroupuuid", "groupname", "price"}, "itemgroupuuid = ? AND groupname != '' AND (offline <> '3' OR offline IS NULL)", new String[] {itemgroupuuid}, null, null, null);
        if (cu.getCount() > 0) {
            cu.moveToFirst();
            ret = cu.getString(cu.getColumnIndex("groupname")) + "~~" + cu.getString(cu.getColumnIndex("price"));
        }
        cu.close();

        return ret;
    }

    /**
     * Returns "1" only for a not-deleted item flagged auto_pettycash_out = '1', and "" in every
     * other case.
     */
    public static String dic_auto_pettycash_out(SQLiteDatabase db,String item_uuid) {
        String ret = "";

        Cursor cu = db.query("inventoryitem", new String[] {"itemuuid", "COALESCE(auto_pettycash_out, '') AS auto_pettycash_out"}, "itemuuid = ? AND auto_pettycash_out = '1' AND (offline <> '3' OR offline IS NULL)", new String[] {item_uuid}, null, null, null);
        if (cu.moveToFirst()) {
            ret = cu.getString(cu.getColumnIndex("auto_pettycash_out"));
        }

        cu.close();

        return ret;
    }

    /**
     * Returns 16 pipe-separated fields for a category shown on the POS (pos_display 1) in the
     * company with a non-empty name. Its datedelete must be empty, null or before 2012-1-1, and it
     * must be marked for all branches or linked to this branch. Index 4 is pickupdt_enable, 7 is
     * warranty_enable and 10 is service_enable, which getItemTagPOSUUID reads.
     */
    public String getdic_catuuid(SQLiteDatabase db, String catuuid, String branchuuid, String companyid) {
        String r = "";

        String qry_select = "c.category,c.categoryuuid, 1 as itemcount, coalesce(pc.parent_count,0) as parent_count, c.disable, c.colour, coalesce(c.category_image, '') as category_image, COALESCE(c.pickupdt_enable,0) as pickupdt_enable, COALESCE(c.pickupdt_day,'') as pickupdt_day, COALESCE((c.pickupdt_time),'') as pickupdt_time, COALESCE(c.warranty_enable,0) as warranty_enable, COALESCE(c.warranty_day,'') as warranty_day, COALESCE((c.warranty_time),'') as warranty_time, COALESCE(c.service_enable,0)  as service_enable, COALESCE(c.service_day,'') as service_day, COALESCE((c.service_time),'') as service_time, c.discount_enabled, c.parent_catuuid, coalesce(c.disable, 0) as disable";
        String qry_join = "LEFT JOIN (   SELECT count(cat.categoryuuid) as parent_count, parent_catuuid FROM itemcategory cat group by parent_catuuid ) AS pc ON pc.parent_catuuid = c.categoryuuid left join (select count(branchuuid) as branchcount, categoryuuid as categoryuuid from itemcategory_branch where branchuuid = ? group by categoryuuid ) as ib on ib.categoryuuid = c.categoryuuid";

        String sql = "Select " + qry_select + " From itemcategory c " + qry_join + " Where c.categoryuuid=? and (c.datedelete is null or c.datedelete ='' or c.datedelete < '2012-1-1') and  c.pos_display=1 and c.companyid=? and c.category!='' and (category_all_branch = '1' or branchcount > 0) order by c.sequence, c.category";

        // branchuuid is bound first because the branch subquery's placeholder appears in the join,
        // before the two placeholders in WHERE.
        Cursor cu = db.rawQuery(sql, new String[] {branchuuid, catuuid, companyid});

        // With an empty cursor, "" is returned.
        if (!cu.moveToFirst()) {
            cu.close();
            return r;
        }
        // String concatenation turns a null column into the text "null". colour, discount_enabled
        // and parent_catuuid are not COALESCEd, so they can appear that way.
        r = cu.getString(cu.getColumnIndex("categoryuuid")) + "|" + cu.getString(cu.getColumnIndex("category")) + "|" + cu.getString(cu.getColumnIndex("colour")) + "|" +
                cu.getString(cu.getColumnIndex("category_image")) + "|" + cu.getString(cu.getColumnIndex("pickupdt_enable")) + "|" + cu.getString(cu.getColumnIndex("pickupdt_day")) + "|" + cu.getString(cu.getColumnIndex("pickupdt_time")) + "|" +
                cu.getString(cu.getColumnIndex("warranty_enable")) + "|" + cu.getString(cu.getColumnIndex("warranty_day")) + "|" + cu.getString(cu.getColumnIndex("warranty_time")) + "|" +
                cu.getString(cu.getColumnIndex("service_enable")) + "|" + cu.getString(cu.getColumnIndex("service_day")) + "|" + cu.getString(cu.getColumnIndex("service_time")) + "|" + cu.getString(cu.getColumnIndex("discount_enabled")) + "|" + cu.getString(cu.getColumnIndex("parent_catuuid")) + "|" + cu.getString(cu.getColumnIndex("disable"));

        cu.close();

        return r;
    }

}
