package com.mirotor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mirotor.database.BMODatabase;
import com.mirotor.database.InventoryItem;
import com.mirotor.database.OnHandCacheList;
import com.mirotor.helper.FormatHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class BmoOnline
{

    /**
     * Runs a request on the calling thread and returns the response body. The receipt sync uses it
     * to fetch pages and per-receipt data one after another inside a single callback.
     */
    public static class ServerRequestDirect
    {
        /**
         * params[0] is the URL and params[1] is the method. params[2] is the POST body and is read
         * only when the method is exactly "Post".
         */
        protected String sendRequest(String... params)
        {
            InputStream inputStream = null;
            String result           = "";

            String url = params[0];

            Log.d( "BmoOnline", "URL: " + url);

            // Any value other than "Post" sends a GET, and params[2] is not read in that case.
            if (params[1].equals("Post"))
            {
                inputStream = ByPostMethod(url, params[2] );
            } else {
                inputStream = ByGetMethod(url);
            }

            // A null stream becomes the literal "Something went wrong". The sync loops below skip
            // rows equal to that text.
            if (inputStream != null)
                result = ConvertStreamToString(inputStream);
            else
                result = "Something went wrong";

            return result;
        }
    }


    /**
     * Fetches GL accounts and inserts one glacc row per record. The listener is called only when
     * the response is non-empty and does not mention account expiry.
     */
    public static void syncGLAcc(SQLiteDatabase db, String cloudKey, String companyId, OnActionCompleteListener listener)
    {
        ServerRequest request;

        String url  = "https://api.sync-host.example/API/get_glacc.php";
        String data = "key=" + cloudKey;

        BMODatabase.createTB( db, "glacc" );
        // A failed structure check does not stop the sync.
        try {
            BMODatabase.isTableStructureIntact( db, "glacc" );
        } catch (Exception e) {
            e.toString();
        }

        request = new ServerRequest(result -> {

            if (!TextUtils.isEmpty(result) && !result.contains("Your account expired"))
            {
                // Records are separated by the literal "(^|^)". The pattern escapes "(", "^", "|"
                // and ")" so they match as plain characters.
                String[] strArr = result.split("\\(\\^\\|\\^\\)");
                for (String each : strArr)
                {
                    if (!TextUtils.isEmpty(each) && !each.contentEquals("Something went wrong") && !TextUtils.isEmpty(each) && !each.contentEquals("Something went wrong"))
                    {
                        String[] row = FormatHelper.splitInputString(each);
                        ContentValues cv = new ContentValues();
                        cv.put("glaccid",          row[0]);
                        cv.put("glaccuuid",        row[1]);
                        // companyid comes from the argument, not from the record. row[2] is never
                        // read, and each record needs at least 20 fields.
                        cv.put("companyid",        companyId);
                        cv.put("parent_code",      row[3]);
                        cv.put("GLacc",            row[4]);
                        cv.put("accdesc",          row[5]);
                        cv.put("acctypeid",        row[6]);
                        cv.put("remark",           row[7]);
                        cv.put("GLcostcenter",     row[8]);
                        cv.put("begining_dr",      row[9]);
                        cv.put("begining_cr",      row[10]);
                        cv.put("datecreation",     row[11]);
                        cv.put("datedelete",       row[12]);
                        cv.put("status",           row[13]);
                        cv.put("ledgerfor",        row[14]);
                        cv.put("deleted",          row[15]);
                        cv.put("deleteby",         row[16]);
                        cv.put("insertby",         row[17]);
                        cv.put("dateupdate",       row[18]);
                        cv.put("updateby",         row[19]);
                        db.insert("glacc", null, cv);
                    }
                }

                listener.onActionComplete("GLACC");
            }
        });

        request.execute(url, "Post", data);
    }







    /**
     * Replaces the local on-hand table with the server's figures for one location in the branch
     * found from key.
     */
    public static void syncOnHand(SQLiteDatabase db, String cloudKey, String key, String lastSync, String locUuid, OnActionCompleteListener listener)
    {
        ServerRequest request;

        String url  = "https://api.sync-host.example/APIv2/get_inventory_onhand.php";
        String data = "key=" + cloudKey +
                "&locuuid=" + locUuid +
                "&branchuuid=" + getBranchUUID( db, key );

        request = new ServerRequest(result -> {
            // The response is Base64 text that wraps a gzip stream.
            byte[] gzip = Base64.decode(result, Base64.DEFAULT);

            String converted = Arrays.toString( gzip );

            if (!TextUtils.isEmpty(converted) && !converted.contains("Your account expired") && !result.contains("Your account expired"))
            {
                // unzip it here
                ByteArrayInputStream bais = new ByteArrayInputStream(gzip);
                StringBuilder body = new StringBuilder();

                try {
                    GZIPInputStream gzipIn = new GZIPInputStream(bais);
                    InputStreamReader isr = new InputStreamReader(gzipIn);
                    BufferedReader bufferedReader = new BufferedReader(isr);

                    String tmp;
                    // readLine drops line breaks, so the decompressed lines are joined with
                    // nothing between them. Record separators therefore cannot be newlines.
                    while ((tmp = bufferedReader.readLine()) != null) {
                        body.append(tmp);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // If decompression fails, body holds whatever was read before the failure,
                // possibly nothing. The steps below still run.
                String[] value = FormatHelper.splitProtocolInputString(body.toString());

                BMODatabase.createTB( db, "inventoryitem_onhand" );
                // The table is cleared only after the expiry check has passed. Every row that
                // follows replaces the old contents instead of adding to them.
                db.delete( "inventoryitem_onhand", null, null );
                try {
                    BMODatabase.isTableStructureIntact( db, "inventoryitem_onhand" );
                } catch (Exception e) {
                    e.toString();
                }

                // All rows written in one run share the same updateon timestamp.
                Date now = new Date();
                String updateOn = FormatHelper.DATE_SERVER.format(now);

                for (String row : value)
                {
                    if (!TextUtils.isEmpty(row) && !row.contentEquals("Something went wrong"))
                    {
                        String[] column = FormatHelper.splitInputString( row );

                        ContentValues cv = new ContentValues();
                        cv.put( "onhandid",         column[0]);
                        cv.put( "companyid",        column[1]);
                        cv.put( "itemuuid",         column[2]);
                        cv.put( "locuuid",          column[3]);
                        cv.put( "onhand",           column[4]);
                        cv.put( "inserton",         column[5]);
                        cv.put( "updateon",         updateOn);
                        db.insert("inventoryitem_onhand", null, cv);
                    }
                }

                listener.onActionComplete("inventoryitem_onhand");
            }
        });

        request.execute(url, "Post", data);
    }




    /**
     * The one-argument form reports that a whole section has finished, using a label such as
     * "GLACC" or "Receipts". The two-argument form is used with false for progress during a
     * section.
     */
    public interface OnActionCompleteListener
    {
        void onActionComplete(String msg, boolean issuccess);
        void onActionComplete(String msg);
    }

    /**
     * Fetches group permissions into grouppermission_function. The listener is called only when
     * the response is usable.
     */
    public static void syncPermission(SQLiteDatabase db, String cloudKey, String key, OnActionCompleteListener listener)
    {
        ServerRequest request;

        String url  = "https://api.sync-host.example/API/get_permission.php";
        String data = "key=" + cloudKey;

        request = new ServerRequest(result -> {
            // The table is created and checked on every response, including an empty or expired
            // one.
            BMODatabase.createTB( db, "grouppermission_function" );
            try {
                BMODatabase.isTableStructureIntact( db, "grouppermission_function" );
            } catch (Exception e) {
                e.toString();
            }

            if (!result.equals("") && !result.equals("Your account expired") && !result.contains("Your account expired"))
            {
                String[] pattValue = FormatHelper.PATTERN_VALUE.split(result);

                for (String each: pattValue)
                {
                    if (!TextUtils.isEmpty(each) && !each.contentEquals("Something went wrong"))
                    {
                        String[] row = FormatHelper.splitInputString(each);
                        ContentValues cv = new ContentValues();
                        // companyid is filled from key here, not from a company id argument.
                        cv.put( "companyid",            key );
                        cv.put( "grouppermissionid",    row[0] );
                        cv.put( "functionid",           row[1] );
                        // row[2] is skipped, so each record needs at least four fields.
                        cv.put( "function_allow",       row[3] );
                        db.insert("grouppermission_function", null, cv);
                    }
                }

                listener.onActionComplete("Permissions");
            }
        });

        request.execute(url, "Post", data);
    }


    /**
     * Pulls receipts for the current branch in pages. For each receipt not yet stored, it also
     * fetches the lines, line extensions, payments, payment history and item costs.
     */
    public static void syncReceipt(SQLiteDatabase db, String cloudKey, String key, String companyId, OnActionCompleteListener listener)
    {
        // This runs before any request is sent.
        getClearPosDtl_temp( db );

        ServerRequest request;

        String url  = "https://api.sync-host.example/APIv2/get_pos_total.php";
        String data = "key=" + cloudKey +
                "&currentBranchUUID=" + getBranchUUID( db, key );


        request = new ServerRequest(result -> {
            // Page size. Page n starts at offset n * 500.
            Integer splitItems = 500;

            byte[] gzip = Base64.decode(result, Base64.DEFAULT);
            String convert = Arrays.toString(gzip);

            if (!TextUtils.isEmpty(convert) && !convert.contains("Your account expired") && !result.contains("Your account expired")) {
                // unzip it here
                ByteArrayInputStream bais = new ByteArrayInputStream(gzip);
                StringBuilder body = new StringBuilder();

                try {
                    GZIPInputStream gzipIn = new GZIPInputStream(bais);
                    InputStreamReader isr = new InputStreamReader(gzipIn);
                    BufferedReader bufferedReader = new BufferedReader(isr);

                    String tmp;
                    while ((tmp = bufferedReader.readLine()) != null) {
                        body.append(tmp);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The parsed totals are not kept. This response only decides whether paging starts
                // at all.
                FormatHelper.splitProtocolInputString( body.toString() );

                BMODatabase.createTB( db, "pos_uuid" );
                try {
                    BMODatabase.isTableStructureIntact( db, "pos_uuid" );
                } catch (Exception e) {
                    e.toString();
                }

                // fetch receipts page by page until a page comes back empty
                for (Integer i = 0; i < 100; i++) {
                    // Allows at most 100 pages of 500, so 50,000 receipts, with offsets 0, 500,
                    // ..., 49,500. A page that returns false ends the loop early.
                    if (!syncReceiptSub( db, cloudKey, i * splitItems, splitItems, key, companyId, listener )) {
                        break;
                    }
                }

                // Reported after paging ends, whether all 100 pages ran or the loop stopped early.
                listener.onActionComplete( "Receipts" );
            }
        });

        request.execute( url, "Post", data );
    }




    /**
     * Fetches one page of receipts starting at limitFrom. Returns false when paging should stop:
     * on an expiry message, or when the page decompresses to nothing, which includes a gzip
     * failure. Returns true otherwise, even if no row is inserted.
     */
    public static boolean syncReceiptSub(SQLiteDatabase db, String cloudKey, Integer limitFrom, Integer limitRows, String key, String companyId, OnActionCompleteListener listener)
    {
        String URL  = "https://api.sync-host.example/APIv2/get_pos_splited.php";
        String data = "key=" + cloudKey +
                "&currentBranchUUID=" + getBranchUUID( db, key ) +
                "&limitFr=" + limitFrom +
                "&limitRows=" + limitRows;

        ServerRequestDirect request = new ServerRequestDirect();
        String QRESULT = request.sendRequest( URL, "Post", data );

        byte[] gzip = Base64.decode(QRESULT, Base64.DEFAULT);
        String Converted = Arrays.toString( gzip );

        if (TextUtils.isEmpty( Converted ) || Converted.contains( "Your account expired" ) || QRESULT.contains("Your account expired")) {
            return false;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream( gzip );
        StringBuilder body = new StringBuilder();

        try {
            GZIPInputStream gzipIn = new GZIPInputStream( bais );
            InputStreamReader isr = new InputStreamReader( gzipIn );
            BufferedReader bufferedReader = new BufferedReader( isr );

            String tmp;
            while ((tmp = bufferedReader.readLine()) != null) {
                body.append( tmp );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An empty page is the end-of-data signal for the loop in syncReceipt.
        if (body.length() == 0)
        {
            return false;
        }

        String[] value = FormatHelper.splitProtocolInputString( body.toString() );

        BMODatabase.createTB( db, "pos" );
        try {
            BMODatabase.isTableStructureIntact( db, "pos" );
        } catch (Exception e) {
            e.toString();
        }

        for (int i = 0; i < value.length; i++)
        {
            String[] row = FormatHelper.splitInputString( value[i] );

            // Rows with fewer than 43 fields are skipped, because row[42] is the last field read.
            if (row.length >= 43) {
                String posuuid = row[0];
                String postdate = row[41];

                ContentValues _cv = new ContentValues();
                _cv.put("pos_uuid", posuuid);
                // Marks the receipt as coming from the server. It is not queued for upload.
                _cv.put("to_sync", "0");
                _cv.put("sync_done", "1");
                _cv.put("post_date", postdate);
                // SQLite matches table names without regard to case, so this writes to the
                // pos_uuid table created by syncReceipt. The insert runs for every row, including
                // receipts already stored.
                db.insert("POS_UUID", null, _cv);

                // COALESCE turns a stored NULL posuuid into '', which the check below treats as
                // not yet stored.
                Cursor cursor = db.query("POS", new String[]{"COALESCE(posuuid,'')"}, "posuuid = ? AND companyid = ?", new String[]{posuuid, companyId}, null, null, null);

                String PosUUID = "";
                while (cursor.moveToNext()) {
                    PosUUID = cursor.getString(0);
                }
                cursor.close();

                // Only receipts not stored yet get the details below, so a repeated sync does not
                // fetch them again.
                if (TextUtils.isEmpty(PosUUID)) { // insert only receipts not stored yet

                    ContentValues cv = new ContentValues();
                    // posid and offline are always written as "0". Fields 1 and 18 to 20 of the
                    // record are not used.
                    cv.put("posid", "0");
                    cv.put("posuuid", row[0]);
                    cv.put("companyid", companyId);
                    cv.put("branchuuid", row[2]);
                    cv.put("transno", row[3]);
                    cv.put("personid", row[4]);
                    cv.put("customerid", row[5]);
                    cv.put("custname", row[6]);
                    cv.put("custcontact", row[7]);
                    cv.put("datecreation", row[8]);
                    cv.put("insertby", row[9]);
                    cv.put("transdate", row[10]);
                    cv.put("void", row[11]);
                    cv.put("offline", "0");
                    cv.put("customeruuid", row[12]);
                    cv.put("tableno", row[13]);
                    cv.put("duedate", row[14]);
                    cv.put("warrantydate", row[15]);
                    cv.put("servicedate", row[16]);
                    cv.put("status", row[17]);
                    cv.put("alert1", row[21]);
                    cv.put("alert2", row[22]);
                    cv.put("alert3", row[23]);
                    cv.put("pos_headeruuid", row[24]);
                    cv.put("currency", row[25]);
                    cv.put("posted_mall", row[26]);
                    cv.put("dbver", row[27]);
                    cv.put("do_no", row[28]);
                    cv.put("do_uuid", row[29]);
                    cv.put("terminal_no", row[30]);
                    cv.put("void_reason", row[31]);
                    cv.put("updatedate", row[32]);
                    cv.put("adminuuid", row[33]);
                    cv.put("personuuid", row[34]);
                    cv.put("installment", row[35]);
                    cv.put("installment_remind_fre", row[36]);
                    cv.put("installment_next_reminder", row[37]);
                    cv.put("pickup_donedate", row[38]);
                    cv.put("warranty_donedate", row[39]);
                    cv.put("service_donedate", row[40]);
                    cv.put("post_date", row[41]);
                    cv.put("currencyRate", row[42]);
                    db.insert("pos", null, cv);

                    // These run one after another, each with its own request, so a new receipt
                    // costs five extra round trips.
                    syncReceiptSub_dtl(db, cloudKey, posuuid);
                    syncReceiptSub_dtl_ext(db, cloudKey, posuuid);
                    syncReceiptSub_pospayment(db, cloudKey, posuuid);
                    syncReceiptSub_pospayment_hist_by_posuuid( db, cloudKey, posuuid );
                    syncReceiptSub_pos_itemcost_by_posuuid( db, cloudKey, posuuid );

                    // i counts rows within this page, so the numbering starts again at 0 on every
                    // page.
                    listener.onActionComplete( String.format( "Receipt %s", i ), false );
                }
            }
        }

        return true;
    }





    /**
     * Fetches the lines of one receipt and inserts them into posdetail. Lines marked with chk "0"
     * also reduce the cached on-hand quantity.
     */
    public static void syncReceiptSub_dtl(SQLiteDatabase db, String cloudKey, String posuuid)
    {
        String URL  = "https://api.sync-host.example/APIv2/get_posdetail.php";
        String data = "key=" + cloudKey +
                "&posuuid=" + posuuid;

        ServerRequestDirect request = new ServerRequestDirect();
        String QRESULT = request.sendRequest( URL, "Post", data );

        byte[] gzip = Base64.decode(QRESULT, Base64.DEFAULT);
        String Converted = Arrays.toString( gzip );

        // Only this check guards the decode below. An expiry message in the raw response is not
        // tested here.
        if (TextUtils.isEmpty( Converted ) || Converted.contains( "Your account expired" )) {
            return;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream( gzip );
        StringBuilder body = new StringBuilder();

        try {
            GZIPInputStream gzipIn = new GZIPInputStream( bais );
            InputStreamReader isr = new InputStreamReader( gzipIn );
            BufferedReader bufferedReader = new BufferedReader( isr );

            String tmp;
            while ((tmp = bufferedReader.readLine()) != null) {
                body.append( tmp );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String[] value = FormatHelper.splitProtocolInputString( body.toString() );

        BMODatabase.createTB( db, "posdetail" );
        try {
            BMODatabase.isTableStructureIntact( db, "posdetail" );
        } catch (Exception e) {
            e.toString();
        }

        for (String row : value)
        {
            if (!TextUtils.isEmpty(row) && !row.contentEquals("Something went wrong"))
            {
                String[] column = FormatHelper.splitInputString(row);
                String itemuuid = column[5];
                String locuuid  = column[19];

                ContentValues cv = new ContentValues();
                cv.put("posdetailid", column[0]);
                cv.put("posid", column[1]);
                // posuuid comes from the argument, not from column[2].
                cv.put("posuuid", posuuid);
                cv.put("companyid", column[3]);
                cv.put("itemid", column[4]);
                cv.put("itemuuid", column[5]);
                cv.put("remark", column[6]);
                cv.put("itemid2", column[7]);
                cv.put("itemid_drink", column[8]);
                cv.put("setid", column[9]);
                cv.put("elementlist", column[10]);
                cv.put("transno", column[11]);
                cv.put("price", column[12]);
                cv.put("itemqty", column[13]);
                cv.put("discount", column[14]);
                cv.put("service_charge_enable", column[15]);
                cv.put("service_charge_by", column[16]);
                cv.put("service_charge", column[17]);
                cv.put("locid", column[18]);
                cv.put("locuuid", column[19]);
                cv.put("balanceuuid", column[20]);
                cv.put("serial_id", column[21]);
                cv.put("datecreation", column[22]);
                cv.put("insertby", column[23]);
                cv.put("propheaderid", column[24]);
                cv.put("propdetailid", column[25]);
                cv.put("serialno", column[26]);
                cv.put("itemcost", column[27]);
                cv.put("parent_itemuuid", column[28]);
                cv.put("posdetailuuid", column[29]);
                // The stored chk is always "0", whatever column[44] holds.
                cv.put("chk", "0");
                cv.put("unituuid", column[30]);
                cv.put("itemcode", column[31]);
                cv.put("sequence", column[32]);
                cv.put("distri_extra_disc", column[33]);
                cv.put("distri_extra_disc_pct", column[34]);
                cv.put("distri_extra_disc_ttl", column[35]);
                cv.put("distri_srvc_charge", column[36]);
                cv.put("distri_srvc_pct", column[37]);
                cv.put("distri_srvc_ttl", column[38]);
                cv.put("distri_tax", column[39]);
                cv.put("distri_tax_pct", column[40]);
                cv.put("distri_tax_ttl", column[41]);
                cv.put("dtl_status_uuid", column[42]);
                cv.put("itemcount", column[43]);
                db.insert("posdetail", null, cv);

                // Each record needs at least 45 fields. column[44] is read only to decide the
                // on-hand adjustment.
                String chk = column[44];

                // A blank flag counts as "0", so the line deducts stock.
                if (TextUtils.isEmpty(chk))
                    chk = "0";

                if (chk.contentEquals("0")) {

                    List<OnHandCacheList> OnHandList = new ArrayList<>();
                    // Sold quantity is applied as a negative delta. For example, itemqty "2.5"
                    // becomes -2.5 for this item and location. A quantity that is not a number
                    // throws NumberFormatException.
                    OnHandList.add(new OnHandCacheList(itemuuid, Double.valueOf(Double.parseDouble(column[13]) * -1.0), locuuid));
                    InventoryItem.updateOnHandCache(db, OnHandList);
                }
            }
        }
    }

    /**
     * Fetches extra tax and charge data for the lines of one receipt. Rows are linked by
     * posdtluuid, column[2], and posuuid is not stored. Each record needs at least 16 fields.
     */
    public static void syncReceiptSub_dtl_ext(SQLiteDatabase db, String cloudKey, String posuuid)
    {
        String URL  = "https://api.sync-host.example/APIv2/get_posdetail_ext.php";
        String data = "key=" + cloudKey +
                "&posuuid=" + posuuid;

        ServerRequestDirect request = new ServerRequestDirect();
        String QRESULT = request.sendRequest( URL, "Post", data );

        byte[] gzip = Base64.decode(QRESULT, Base64.DEFAULT);
        String Converted = Arrays.toString( gzip );

        if (TextUtils.isEmpty( Converted ) || Converted.contains( "Your account expired" )) {
            return;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream( gzip );
        StringBuilder body = new StringBuilder();

        try {
            GZIPInputStream gzipIn = new GZIPInputStream( bais );
            InputStreamReader isr = new InputStreamReader( gzipIn );
            BufferedReader bufferedReader = new BufferedReader( isr );

            String tmp;
            while ((tmp = bufferedReader.readLine()) != null) {
                body.append( tmp );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String[] value = FormatHelper.splitProtocolInputString( body.toString() );

        BMODatabase.createTB( db, "pos_detail_ext" );
        try {
            BMODatabase.isTableStructureIntact( db, "pos_detail_ext" );
        } catch (Exception e) {
            e.toString();
        }

        for (String row : value)
        {
            if (!TextUtils.isEmpty(row) && !row.contentEquals("Something went wrong"))
            {
                String[] column = FormatHelper.splitInputString(row);

                ContentValues cv = new ContentValues();
                cv.put("posdtlexid", column[0]);
                cv.put("companyid", column[1]);
                cv.put("posdtluuid", column[2]);
                cv.put("tax_type", column[3]);
                cv.put("tax_amount", column[4]);
                cv.put("adminuuid", column[5]);
                cv.put("ccardChargeType", column[6]);
                cv.put("ccardChargeAmt", column[7]);
                cv.put("autoDiscChargeType", column[8]);
                cv.put("autoDiscChargeAmt", column[9]);
                cv.put("priceuuid", column[10]);
                cv.put("tax_code", column[11]);
                cv.put("complete_date", column[12]);
                cv.put("tourism_tax_type", column[13]);
                cv.put("tourism_tax_amount", column[14]);
                cv.put("tourism_tax_value", column[15]);
                db.insert("pos_detail_ext", null, cv);
            }
        }
    }
}
