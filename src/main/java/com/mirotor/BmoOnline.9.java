package com.mirotor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mirotor.database.BMODatabase;
import com.mirotor.helper.FormatHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

/**
 * Static helpers that sync local SQLite tables with the server. Upload methods send rows whose
 * offline flag marks them as pending. Import methods decode a Base64, gzip-compressed text reply
 * and insert its rows.
 */
public class BmoOnline {

    /**
     * Posts every inventory transaction flagged offline 1 or 8, one request per row. The returned
     * count is the number of requests started, not the number that succeeded. This method never
     * changes the offline flag.
     */
    public static int exportAdjustment(SQLiteDatabase db, String key, OnActionCompleteListener listener) {

        // Both tables are created and checked before the join query, so the query can run against
        // a fresh database.
        BMODatabase.createTB(db, "inventoryitem_transaction");
        BMODatabase.createTB(db, "inventoryitem");
        BMODatabase.isTableStructureIntact(db,"inventoryitem_transaction");
        BMODatabase.isTableStructureIntact(db,"inventoryitem");

        // Only physicalcheck comes from the joined item row. Every other value comes from the
        // transaction row.
        String[] cols = new String[]{
                "t.transactiondate",
                "t.locuuid",
                "t.itemuuid",
                "t.itemqty",
                "t.description",
                "t.refuuid",
                "t.transactionuuid",
                "t.itemprice",
                "t.balanceuuid",
                "t.priceuuid",
                "t.refuuid",
                "t.refuuid1",
                "t.refuuid2",
                "t.currentqty",
                "i.physicalcheck",
                "t.offline"
        };

        String where = "(t.offline = '1' OR t.offline = '8')";
        // A LEFT JOIN keeps transactions that have no matching item. For those rows physicalcheck
        // is null, and String.format writes it as the text "null".
        Cursor cursor = db.query("inventoryitem_transaction t LEFT JOIN inventoryitem i ON i.itemuuid = t.itemuuid", cols, where, null, null, null, null);
        int rowNum=0;
        // The count is read before the loop, so it equals the number of loop passes and requests.
        int count = cursor.getCount();
        while (cursor.moveToNext()) { //make sure to iterate over your cursor
            rowNum++;
            // Placeholders and arguments must stay in the same order. Some form names differ from
            // the column names: itemqty is sent as qty and description as desc.
            String bodyString=String.format("key=%s&transactiondate=%s&locuuid=%s&itemuuid=%s&qty=%s&desc=%s&transactionuuid=%s&itemprice=%s&balanceuuid=%s&priceuuid=%s&refuuid=%s&refuuid1=%s&refuuid2=%s&currentqty=%s&client_version=%s&physicalcheck=%s&offline=%s",
                    key,
                    cursor.getString( cursor.getColumnIndex( "transactiondate" ) ),
                    cursor.getString( cursor.getColumnIndex( "locuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemqty" ) ),
                    cursor.getString( cursor.getColumnIndex( "description" ) ),
                    cursor.getString( cursor.getColumnIndex( "transactionuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemprice" ) ),
                    cursor.getString( cursor.getColumnIndex( "balanceuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "priceuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "refuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "refuuid1" ) ),
                    cursor.getString( cursor.getColumnIndex( "refuuid2" ) ),
                    cursor.getString( cursor.getColumnIndex( "currentqty" ) ),
                    "251440",
                    cursor.getString( cursor.getColumnIndex( "physicalcheck" ) ),
                    cursor.getString( cursor.getColumnIndex( "offline" ) )
            );
            // The lambda can only capture an effectively final value. This copy pins the 1-based
            // number of the row being sent, so the third request always reports "Adjustment 3
            // uploaded".
            final int finalRowNum = rowNum;
            // The listener runs once per response. It gets the row number fixed at send time, not
            // a count of responses received.
            new ServerRequest(
                    response -> listener.onActionComplete(String.format("Adjustment %s uploaded", finalRowNum))
            ).execute("https://api.backend.example/API/set_adjustment.php", "Post", bodyString);
        }
        // Each request already holds its finished body string, so closing the cursor here does not
        // affect them.
        cursor.close();
        return count;

    }

    /**
     * Fetches customer voucher payments and inserts each row with offline "0". It uses plain
     * insert, so a row that breaks a table constraint makes insert return -1 instead of throwing.
     * Other rows still go in.
     */
    public static void importpos_payment_cvoucher(SQLiteDatabase db, String key, OnActionCompleteListener listener) {

        String bodyString="key="+key;
        new ServerRequest(responseString -> {
            byte[] gzipLocal = android.util.Base64.decode(responseString, android.util.Base64.DEFAULT);
            String error = Arrays.toString(gzipLocal);

            // If the raw reply contains "Your account expired", nothing is inserted and the
            // listener is never called.
            if(!TextUtils.isEmpty(error) && !error.contains("Your account expired") && !responseString.contains("Your account expired"))
            {
                ByteArrayInputStream bis = new ByteArrayInputStream(gzipLocal);
                StringBuilder builder = new StringBuilder();
                try {
                    GZIPInputStream gis = new GZIPInputStream(bis);

                    InputStreamReader reader = new InputStreamReader(gis);
                    BufferedReader in = new BufferedReader(reader);
                    String read;
                    // readLine drops line breaks and the lines are joined with nothing between
                    // them. For example, "a\nb" becomes "ab". Row boundaries must therefore come
                    // from the protocol separators, not from newlines.
                    while ((read = in.readLine()) != null) {
                        builder.append(read);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String responseStringGZ = builder.toString();

                // Splits the text into rows. Each row is split into columns further down.
                String[] stringarray = FormatHelper.splitProtocolInputString(responseStringGZ);

                // The table must exist before the inserts below. A failure in the structure check
                // is caught so the import still goes ahead.
                BMODatabase.createTB(db, "pos_payment_cvoucher");

                try{
                    BMODatabase.isTableStructureIntact(db,"pos_payment_cvoucher");
                }catch (Exception e){
                    e.toString();
                }

                // Empty rows and rows equal to "Something went wrong" are skipped, not inserted.
                for (String row : stringarray) {
                    if (!TextUtils.isEmpty(row) && !row.contentEquals("Something went wrong") && !row.equals("")) {
                        // Columns are read by fixed position. A row with fewer than six fields
                        // throws ArrayIndexOutOfBoundsException inside the callback and stops the
                        // rest of the import.
                        String[] columnString = FormatHelper.splitInputString(row);
                        ContentValues values = new ContentValues();

                        values.put("cpaymentid", columnString[0]);
                        values.put("cpvoucheruuid", columnString[1]);
                        values.put("companyid", columnString[2]);
                        values.put("posuuid", columnString[3]);
                        values.put("cvoucheruuid", columnString[4]);
                        values.put("cvoucherno", columnString[5]);
                        // Offline "0" marks the row as coming from the server. The upload queries
                        // select only pending values such as 1, 2, 3 or 8, so they skip it.
                        values.put("offline", "0");

                        db.insert("pos_payment_cvoucher", null, values);
                    }
                }
                // Called once after the loop, whether or not each insert succeeded.
                listener.onActionComplete("Customer Voucher Payment");
            }
        }).execute("https://api.backend.example/APIv2/get_pos_payment_cvoucher.php","Post",bodyString);
    }

    /**
     * Same flow as the customer voucher import, but each row needs eight fields.
     */
    public static void importPosPayment3Voucher(SQLiteDatabase db, String key, OnActionCompleteListener listener) {

        String bodyString="key="+key;
        new ServerRequest(responseString -> {
            byte[] gzipLocal = android.util.Base64.decode(responseString, android.util.Base64.DEFAULT);
            String error = Arrays.toString(gzipLocal);

            if(!TextUtils.isEmpty(error) && !error.contains("Your account expired") && !responseString.contains("Your account expired"))
            {
                ByteArrayInputStream bis = new ByteArrayInputStream(gzipLocal);

                StringBuilder builder = new StringBuilder();
                try {
                    GZIPInputStream gis = new GZIPInputStream(bis);

                    InputStreamReader reader = new InputStreamReader(gis);
                    BufferedReader in = new BufferedReader(reader);
                    String read;
                    while ((read = in.readLine()) != null) {
                        builder.append(read);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String responseStringGZ = builder.toString();

                String[] stringarray = FormatHelper.splitProtocolInputString(responseStringGZ);

                BMODatabase.createTB(db, "pos_payment_3voucher");

                try{
                    BMODatabase.isTableStructureIntact(db,"pos_payment_3voucher");
                }catch (Exception e){
                    e.toString();
                }
                for (String row : stringarray) {
                    if (!TextUtils.isEmpty(row) && !row.contentEquals("Something went wrong") && !row.equals("")) {
                        String[] columnString = FormatHelper.splitInputString(row);
                        ContentValues values = new ContentValues();

                        values.put("cpaymentid", columnString[0]);
                        values.put("cpvoucheruuid", columnString[1]);
                        values.put("companyid", columnString[2]);
                        values.put("posuuid", columnString[3]);
                        // In this reply cvoucherno is at position 4, while the customer voucher
                        // reply has it at position 5.
                        values.put("cvoucherno", columnString[4]);
                        values.put("cvouchervalue", columnString[5]);
                        values.put("cvouchertype", columnString[6]);
                        values.put("cvoucherremark", columnString[7]);
                        values.put("offline", "0");

                        db.insert("pos_payment_3voucher", null, values);
                    }
                }
                listener.onActionComplete("Pyament 3 Voucher");
            }
        }).execute("https://api.backend.example/APIv2/get_pos_payment_3voucher.php","Post",bodyString);
    }

    /**
     * Imports units. Each row needs seven fields, and rows are stored with offline "0".
     */
    public static void importUnit(SQLiteDatabase db, String key, OnActionCompleteListener listener) {

        String bodyString="key="+key;

        new ServerRequest(responseString -> {
            byte[] gzipLocal = android.util.Base64.decode(responseString, android.util.Base64.DEFAULT);
            String respondMessage = Arrays.toString(gzipLocal);

            if (!TextUtils.isEmpty(respondMessage) && !respondMessage.contains("Your account expired")) {
                ByteArrayInputStream bis = new ByteArrayInputStream(gzipLocal);

                StringBuilder builder = new StringBuilder();
                try {
                    GZIPInputStream gis = new GZIPInputStream(bis);

                    InputStreamReader reader = new InputStreamReader(gis);
                    BufferedReader in = new BufferedReader(reader);
                    String read;
                    while ((read = in.readLine()) != null){
                        builder.append(read);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String responseStringGZ = builder.toString();

                String[] stringarray = FormatHelper.splitProtocolInputString(responseStringGZ);

                BMODatabase.createTB(db, "unit");

                try{
                    BMODatabase.isTableStructureIntact(db,"unit");
                }catch (Exception e){
                    e.toString();
                }

                for (String row : stringarray) {
                    if(!TextUtils.isEmpty(row) && !row.contentEquals("Something went wrong") && !TextUtils.isEmpty(row))
                    {
                        String[] columnString = FormatHelper.splitInputString(row);
                        ContentValues values = new ContentValues();
                        values.put("companyid", columnString[0]);
                        values.put("unitid", columnString[1]);
                        values.put("unituuid", columnString[2]);
                        values.put("unitname", columnString[3]);
                        values.put("description", columnString[4]);
                        values.put("datecreation", columnString[5]);
                        values.put("datedelete", columnString[6]);
                        values.put("offline", "0");
                        db.insert("unit", null, values);
                    }
                }
                listener.onActionComplete("Unit");
            }

        }).execute("https://api.backend.example/APIv2/get_unit.php","Post",bodyString);


    }

    /**
     * Posts every unit flagged offline 1 or 2 and returns how many requests were started. Only
     * unituuid and unitname are sent, and the body ends with a trailing "&".
     */
    public static int uploadUnit(SQLiteDatabase db, String key, OnActionCompleteListener listener) {

        BMODatabase.createTB(db, "unit");
        BMODatabase.isTableStructureIntact(db,"unit");

        // Passing null for the columns selects all columns, so any name given to getColumnIndex
        // must exist in the unit table. A missing name gives -1, and getString then throws.
        Cursor cursor = db.query("unit", null, "(offline = 1 OR offline = 2)", null, null, null, null);
        int count = cursor.getCount();
        int rowNum = 0;
        while (cursor.moveToNext()) { //make sure to iterate over your cursor
            rowNum++;
            String bodyString = String.format("key=%s&unituuid=%s&unitname=%s&",
                    key,
                    cursor.getString( cursor.getColumnIndex( "unituuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "unitname" ) )
            );

            final int res = rowNum;
            new ServerRequest(responseString -> listener.onActionComplete(String.format("Item Unit %s uploaded",res))).execute("https://api.backend.example/API/set_itemunit.php", "Post", bodyString);
        }
        cursor.close();

        return count;
    }

    /**
     * Posts petty cash custom types flagged offline 1, 2 or 3 and returns the number of requests
     * started.
     */
    public static int uploadPettyCashCustomType(SQLiteDatabase db, String key, OnActionCompleteListener listener) {
        BMODatabase.createTB(db, "petty_cash_custom_type");
        BMODatabase.isTableStructureIntact(db,"petty_cash_custom_type");

        Cursor cursor = db.query("petty_cash_custom_type", null, "(offline = '1' OR offline = '2' OR offline = '3')", null, null, null, null);
        int count = cursor.getCount();
        int rowNum = 0;
        while (cursor.moveToNext()) { //make sure to iterate over your cursor
            rowNum++;
            // The cursor column company_id is sent under the form name companyid.
            String bodyString = String.format("key=%s&pc_custom_type_uuid=%s&pc_custom_type_name=%s&companyid=%s&default_type=%s&type=%s&offline=%s",
                    key,
                    cursor.getString( cursor.getColumnIndex( "pc_custom_type_uuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "pc_custom_type_name" ) ),
                    cursor.getString( cursor.getColumnIndex( "company_id" ) ),
                    cursor.getString( cursor.getColumnIndex( "default_type" ) ),
                    cursor.getString( cursor.getColumnIndex( "type" ) ),
                    cursor.getString( cursor.getColumnIndex( "offline" ) )
            );

            final int res = rowNum;
            new ServerRequest(responseString -> listener.onActionComplete(String.format("Petty Cash Custom Type %s uploaded",res))).execute("https://api.backend.example/API/set_petty_cash_custom_type.php", "Post", bodyString);
        }
        cursor.close();

        return count;
    }

    /**
     * Posts every inventory receive row flagged offline 1, 2 or 3 and returns the number of
     * requests started.
     */
    public static int uploadInvReceive(SQLiteDatabase db, String key, OnActionCompleteListener listener) {
        BMODatabase.createTB(db, "invreceive2");
        BMODatabase.isTableStructureIntact(db,"invreceive2");

        Cursor cursor = db.query("invreceive2", null, "(offline = '1' OR offline = '2' OR offline = '3')", null, null, null, null);
        int count = cursor.getCount();
        int rowNum = 0;
        while (cursor.moveToNext()) { //make sure to iterate over your cursor
            rowNum++;
            // The 51 placeholders (key plus 50 columns) must line up one to one with the arguments
            // below. Adding a field means changing both lists at the same position.
            String bodyString = String.format("key=%s&id=%s&companyid=%s&receiveuuid=%s&invpoid=%s&pouuid=%s&itemid=%s&itemuuid=%s&vendorid=%s&vendoruuid=%s&locid=%s&locuuid=%s&itemqty=%s&itemcost=%s&itemqtyused=%s&itemqtydamaged=%s&conversion=%s&track=%s&receiveunitnameid=%s&passtoap=%s&apbillid=%s&gencompanyid=%s&cancel=%s&canceldate=%s&canceluserid=%s&entrydate=%s&entryuserid=%s&lastchangedate=%s&invpodetailid=%s&invpodetailuuid=%s&status=%s&initials=%s&recnotes=%s&itempriceqty=%s&serialno=%s&datereceive=%s&insertby=%s&shippingmethodid=%s&dateupdate=%s&receiveunconvertunituuid=%s&receiveunconvertqty=%s&receiveunconvertcostunit=%s&receiveunconvertcost=%s&douuid=%s&dono=%s&dodate=%s&invoiceuuid=%s&invoiceno=%s&invoicedate=%s&offline=%s",
                    key,
                    cursor.getString( cursor.getColumnIndex( "id" ) ),
                    cursor.getString( cursor.getColumnIndex( "companyid" ) ),
                    cursor.getString( cursor.getColumnIndex( "receiveuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "invpoid" ) ),
                    cursor.getString( cursor.getColumnIndex( "pouuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemid" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "vendorid" ) ),
                    cursor.getString( cursor.getColumnIndex( "vendoruuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "locid" ) ),
                    cursor.getString( cursor.getColumnIndex( "locuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemqty" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemcost" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemqtyused" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemqtydamaged" ) ),
                    cursor.getString( cursor.getColumnIndex( "conversion" ) ),
                    cursor.getString( cursor.getColumnIndex( "track" ) ),
                    cursor.getString( cursor.getColumnIndex( "receiveunitnameid" ) ),
                    cursor.getString( cursor.getColumnIndex( "passtoap" ) ),
                    cursor.getString( cursor.getColumnIndex( "apbillid" ) ),
                    cursor.getString( cursor.getColumnIndex( "gencompanyid" ) ),
                    cursor.getString( cursor.getColumnIndex( "cancel" ) ),
                    cursor.getString( cursor.getColumnIndex( "canceldate" ) ),
                    cursor.getString( cursor.getColumnIndex( "canceluserid" ) ),
                    cursor.getString( cursor.getColumnIndex( "entrydate" ) ),
                    cursor.getString( cursor.getColumnIndex( "entryuserid" ) ),
                    cursor.getString( cursor.getColumnIndex( "lastchangedate" ) ),
                    cursor.getString( cursor.getColumnIndex( "invpodetailid" ) ),
                    cursor.getString( cursor.getColumnIndex( "invpodetailuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "status" ) ),
                    cursor.getString( cursor.getColumnIndex( "initials" ) ),
                    cursor.getString( cursor.getColumnIndex( "recnotes" ) ),
                    cursor.getString( cursor.getColumnIndex( "itempriceqty" ) ),
                    cursor.getString( cursor.getColumnIndex( "serialno" ) ),
                    cursor.getString( cursor.getColumnIndex( "datereceive" ) ),
                    cursor.getString( cursor.getColumnIndex( "insertby" ) ),
                    cursor.getString( cursor.getColumnIndex( "shippingmethodid" ) ),
                    cursor.getString( cursor.getColumnIndex( "dateupdate" ) ),
                    cursor.getString( cursor.getColumnIndex( "receiveunconvertunituuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "receiveunconvertqty" ) ),
                    cursor.getString( cursor.getColumnIndex( "receiveunconvertcostunit" ) ),
                    cursor.getString( cursor.getColumnIndex( "receiveunconvertcost" ) ),
                    cursor.getString( cursor.getColumnIndex( "douuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "dono" ) ),
                    cursor.getString( cursor.getColumnIndex( "dodate" ) ),
                    cursor.getString( cursor.getColumnIndex( "invoiceuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "invoiceno" ) ),
                    cursor.getString( cursor.getColumnIndex( "invoicedate" ) ),
                    cursor.getString( cursor.getColumnIndex( "offline" ) )
            );

            System.out.println("TESTING");
            final int res = rowNum;
            new ServerRequest(responseString -> listener.onActionComplete(String.format("Inventory Receive %s uploaded",res))).execute("https://api.backend.example/API/set_invreceive.php", "Post", bodyString);
        }
        cursor.close();

        return count;
    }

    /**
     * Posts inventory item balance rows flagged offline 1, 2 or 3 and returns the number of
     * requests started.
     */
    public static int uploadInventoryItemBalance(SQLiteDatabase db, String key, OnActionCompleteListener listener) {
        BMODatabase.createTB(db, "inventoryitem_balance");
        BMODatabase.isTableStructureIntact(db,"inventoryitem_balance");

        Cursor cursor = db.query("inventoryitem_balance", null, "(offline = '1' OR offline = '2' OR offline = '3')", null, null, null, null);
        int count = cursor.getCount();
        int rowNum = 0;
        while (cursor.moveToNext()) { //make sure to iterate over your cursor
            rowNum++;
            // The key plus 21 columns, in the same order as the arguments below.
            String bodyString = String.format("key=%s&balanceid=%s&balanceuuid=%s&receiveuuid=%s&locid=%s&locuuid=%s&itemid=%s&itemuuid=%s&vendoruuid=%s&initialqty=%s&balance=%s&balance_usage=%s&itemcost=%s&priceuuid=%s&track=%s&companyid=%s&datereceive=%s&creation_date=%s&mfg_expiry_date=%s&expiry_date=%s&receive_tax=%s&offline=%s",
                    key,
                    cursor.getString( cursor.getColumnIndex( "balanceid" ) ),
                    cursor.getString( cursor.getColumnIndex( "balanceuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "receiveuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "locid" ) ),
                    cursor.getString( cursor.getColumnIndex( "locuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemid" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "vendoruuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "initialqty" ) ),
                    cursor.getString( cursor.getColumnIndex( "balance" ) ),
                    cursor.getString( cursor.getColumnIndex( "balance_usage" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemcost" ) ),
                    cursor.getString( cursor.getColumnIndex( "priceuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "track" ) ),
                    cursor.getString( cursor.getColumnIndex( "companyid" ) ),
                    cursor.getString( cursor.getColumnIndex( "datereceive" ) ),
                    cursor.getString( cursor.getColumnIndex( "creation_date" ) ),
                    cursor.getString( cursor.getColumnIndex( "mfg_expiry_date" ) ),
                    cursor.getString( cursor.getColumnIndex( "expiry_date" ) ),
                    cursor.getString( cursor.getColumnIndex( "receive_tax" ) ),
                    cursor.getString( cursor.getColumnIndex( "offline" ) )
            );

            final int res = rowNum;
            new ServerRequest(responseString -> listener.onActionComplete(String.format("Inventory Item Balance %s uploaded",res))).execute("https://api.backend.example/API/set_inventoryitem_balance.php", "Post", bodyString);
        }
        cursor.close();

        return count;
    }

    /**
     * This interface has two abstract methods, so it cannot be written as a lambda. Implementers
     * must provide both, although this class only calls the single-argument form.
     */
    public interface OnActionCompleteListener {
        void onActionComplete(String msg, boolean success);
        void onActionComplete(String msg);
    }

}
