package com.mirotor;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.mirotor.database.BMODatabase;
import com.mirotor.helper.FormatHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

/**
 * Static importers. Each one posts the API key, decodes a Base64 gzip response, splits it into
 * rows and fields, and inserts the rows into one local SQLite table.
 */
public class BmoOnline {

    /**
     * Completion callback for the importers. This class only calls the single-argument form,
     * passing a short label for the import that finished.
     */
    public interface OnActionCompleteListener {
        void onActionComplete(final String message, final boolean isCallMySQL);
        void onActionComplete(final String message);
    }

    public static class ServerRequestDirect {
        /**
         * params must hold at least three values: URL, method and request body. Only the exact,
         * case-sensitive "Post" sends the body; any other method takes the GET path and ignores
         * params[2]. The call blocks the current thread, and in this class it is made only from
         * doInBackground.
         */
        protected String sendRequest(String... params) {
            InputStream is = null;
            String responseString = "";
            String baseurl = params[0];
            Log.d("BmoOnline", "URL: " + baseurl);
            String method = params[1];
            String apidata = params[2];

            if (method.equals("Post"))
                is = ByPostMethod(baseurl, apidata);
            else
                is = ByGetMethod(baseurl);

            if (is != null) {
                responseString = ConvertStreamToString(is);
            } else {
                // This fixed text stands in for a missing stream. The row loops below skip any
                // entry equal to it.
                responseString = "Something went wrong";
            }

            return responseString;
        }
    }

    /**
     * Starts a background import of inventory items and returns true straight away, before any row
     * is fetched. The listener receives "Item Batch" from onPostExecute once paging stops.
     */
    public static boolean importItemBatch(final SQLiteDatabase mybdb, final String apikey, final String locuuid, final OnActionCompleteListener onActionCompleteListener) {
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                final int offset = 200;

                // Each pass fetches one page of 200 rows; for example, i = 3 asks for limitFr 600,
                // limitRows 200. The loop ends through one of the breaks below, when a page
                // decodes or decompresses to nothing.
                for (int i=0; i<1000000; i++) {
                    int limitrows = offset*i;

                    String postData = String.format("key=%s&locuuid=%s&branchuuid=&limitFr=%s&limitRows=%s", apikey, locuuid, limitrows, offset);

                    String strData = new ServerRequestDirect().sendRequest("https://api.backoffice.example/APIv2/get_item_split.php", "Post", postData);

                    String[] strByteStreamArray;

                    // Flag 0 is Base64.DEFAULT. The body is Base64 of a gzip stream of protocol
                    // text.
                    byte[] decodeBytes = android.util.Base64.decode(strData, 0);
                    String strReadableResult = Arrays.toString(decodeBytes);

                    if (TextUtils.isEmpty(strReadableResult) || strReadableResult.contains("Your account expired"))
                    {
                        break;
                    }
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeBytes);
                    GZIPInputStream gZIPInputStream = null;
                    StringBuilder t = new StringBuilder();

                    try {
                        gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
                        // No charset is given, so the platform default is used, which is UTF-8 on
                        // Android.
                        InputStreamReader inputStreamReader = new InputStreamReader(gZIPInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line;

                        // readLine strips line terminators, so the joined text has no newlines.
                        // Row and field splitting must rely on separators inside the text, not on
                        // line breaks.
                        while ((line = bufferedReader.readLine()) != null) {
                            t.append(line);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // An empty page ends the import. A gzip stream that fails to open or read is
                    // caught above and leaves t empty, so a bad page also stops paging.
                    if (t.length()==0) {
                        break;
                    }

                    t.toString();

                    strByteStreamArray = FormatHelper.splitProtocolInputString(t.toString());

                    // Table setup runs again for every page, before that page's rows are inserted.
                    BMODatabase.createTB(mybdb, "inventoryitem");

                    BMODatabase.isTableStructureIntact(mybdb, "inventoryitem");

                    // Items are inserted as they arrive. Nothing is deleted first, so what a
                    // second run leaves behind depends on the inventoryitem table definition.
                    for (String item : strByteStreamArray) {
                        // Given the non-empty check, this only skips entries equal to the
                        // "Something went wrong" text that sendRequest returns when no stream came
                        // back.
                        if (!TextUtils.isEmpty(item) && (!item.contentEquals("Something went wrong") || item.equals(""))) {
                            String[] itememdata = FormatHelper.splitInputString(item);

                            String consignment="";
                            // Each row must have at least 75 fields (index 74 is read below). A
                            // shorter row throws ArrayIndexOutOfBoundsException inside
                            // doInBackground. Fields 3 and 14 are not stored.
                            String edc = itememdata[22], asset = itememdata[23],
                                    physicalcheck = itememdata[24], fixed_stock = "0",
                                    cost_price_ctrl = "0";
                            // Flag fields become "1" only for the exact strings "True" or "1"; any
                            // other value, including "true", becomes "0". Field 22 feeds the
                            // consignment column.
                            asset = (asset.equals("True") || asset.equals("1")) ? "1" : "0";
                            consignment = (edc.equals("True") || edc.equals("1")) ? "1" : "0";
                            physicalcheck = (physicalcheck.equals("True") || physicalcheck.equals("1")) ? "1" : "0";
                            fixed_stock = (itememdata[26].equals("True") || itememdata[26].equals("1")) ? "1" : "0";
                            cost_price_ctrl = (itememdata[37].equals("True") || itememdata[37].equals("1")) ? "1" : "0";
                            ContentValues values = new ContentValues();
                            values.put("itemcode", itememdata[0]);
                            values.put("companyid", itememdata[1]);
                            values.put("itemuuid", itememdata[2]);
                            values.put("itemdesc", itememdata[4]);
                            values.put("serial_ctrl", itememdata[5]);
                            values.put("on_demand", itememdata[6]);
                            values.put("force_remark", itememdata[7]);
                            values.put("API", itememdata[8]);
                            values.put("inventory", itememdata[9]);
                            values.put("service_charge_enable", itememdata[10]);
                            values.put("service_charge_by", itememdata[11]);
                            values.put("service_charge", itememdata[12]);
                            values.put("mfgcode", itememdata[13]);
                            values.put("datedelete", itememdata[15]); // date delete
                            values.put("usageunituuid", itememdata[16]);
                            values.put("categoryuuid", itememdata[17]);
                            values.put("partial_delivery", itememdata[18]);
                            values.put("force_serial_inv", itememdata[19]);
                            values.put("force_serial_cs", itememdata[20]);
                            values.put("itemid", itememdata[21]);
                            values.put("consignment", consignment);
                            values.put("asset", asset);
                            values.put("physicalcheck", physicalcheck);
                            values.put("usageqty", itememdata[25]);
                            values.put("inv_imagepath", itememdata[27]);
                            values.put("pos_sequence", itememdata[28]);
                            values.put("tax_type", itememdata[29]);
                            values.put("tax_enabled", itememdata[30]);
                            values.put("tax_amount", itememdata[31]);
                            values.put("activate_member", itememdata[32]);
                            values.put("membership_cat_uuid", itememdata[33]);
                            values.put("typenote", itememdata[34]);
                            values.put("usage5unituuid", itememdata[35]);
                            values.put("standard_price", itememdata[36]);
                            values.put("affiliate_model", itememdata[38]);
                            values.put("propertiesid", itememdata[39]);
                            values.put("mfg_expiry_ctrl", itememdata[40]);
                            values.put("custom_expiry_ctrl", itememdata[41]);
                            values.put("must_change_price", itememdata[42]);
                            values.put("batch", itememdata[43]);
                            values.put("serial_ctrl_online", itememdata[44]);
                            values.put("tax_code", itememdata[45]);
                            values.put("datecreation", itememdata[46]);
                            values.put("dateupdate", itememdata[47]);
                            values.put("salesgl", itememdata[48]);
                            values.put("purchasegl", itememdata[49]);
                            values.put("cogsgl", itememdata[50]);
                            values.put("status", itememdata[51]);
                            values.put("tax_gluuid", itememdata[52]);
                            values.put("reorderlevel", itememdata[53]);
                            values.put("item_btn_colour", itememdata[54]);
                            values.put("nickname", itememdata[55]);
                            values.put("customer_check", itememdata[56]);
                            values.put("qty_by_time", itememdata[57]);
                            values.put("add_to_locker", itememdata[58]);
                            values.put("max_commission", itememdata[59]);
                            values.put("must_change_qty", itememdata[60]);
                            values.put("auto_pettycash_out", itememdata[61]);
                            values.put("disc_qty_limit", itememdata[62]);
                            values.put("qty_limit", itememdata[63]);
                            values.put("non_profit", itememdata[64]);
                            values.put("auto_hide", itememdata[65]);
                            values.put("options_limit", itememdata[66]);
                            values.put("must_service_by", itememdata[67]);
                            values.put("tourism_tax_enabled", itememdata[68]);
                            values.put("tourism_tax_type", itememdata[69]);
                            values.put("tourism_tax_amount", itememdata[70]);
                            values.put("tourism_tax_gluuid", itememdata[71]);
                            values.put("add_to_locker_days", itememdata[72]);
                            values.put("price_type", itememdata[73]);
                            values.put("price_type_amount", itememdata[74]);
                            System.out.println(String.format("%s Price Type: %s Amount: %s", itememdata[0], itememdata[73], itememdata[74]));
                            values.put("offline", "0");
                            // ContentValues.put replaces an earlier value for the same key, so
                            // tax_gluuid and item_btn_colour are stored as empty strings and the
                            // server values from fields 52 and 54 are overwritten.
                            values.put("tax_gluuid", "");
                            values.put("item_btn_colour", "");

                            // insert returns -1 on a failed row instead of throwing, so one bad
                            // row does not stop the page.
                            mybdb.insert("inventoryitem", null, values);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                onActionCompleteListener.onActionComplete("Item Batch");
            }
        }.execute();
        return true;
    }

    /**
     * Imports category-to-branch links in a single request. The listener is called only when the
     * response passes the check below, so a rejected response never reports completion.
     */
    public static void importItemCategoryBranch(final SQLiteDatabase mybdb, final String apikey, final OnActionCompleteListener onActionCompleteListener) {
        String url = "https://api.backoffice.example/APIv2/get_itemcategory_branch.php", method = "Post";
        final String postData = String.format("key=%s", apikey);

        new ServerRequest(object -> {

                String[] hii;

                byte[] decodeBytes = android.util.Base64.decode(object, 0);
                String strReadableResult = Arrays.toString(decodeBytes);

                // Everything below, including the completion callback, runs only when this check
                // passes.
                if (!TextUtils.isEmpty(strReadableResult) && !strReadableResult.contains("Your account expired")) {

                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeBytes);
                    GZIPInputStream gZIPInputStream = null;
                    StringBuilder t = new StringBuilder();

                    try {
                        gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
                        InputStreamReader inputStreamReader = new InputStreamReader(gZIPInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            t.append(line);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    hii = FormatHelper.splitProtocolInputString(t.toString());

                    BMODatabase.createTB(mybdb, "itemcategory_branch");

                    BMODatabase.isTableStructureIntact(mybdb, "itemcategory_branch");

                    for (String item : hii) {
                        if (!TextUtils.isEmpty(item) && (!item.contentEquals("Something went wrong") || item.equals(""))) {

                            String[] itemarray = FormatHelper.splitInputString(item);
                            ContentValues values = new ContentValues();
                            values.put("category_branchid", itemarray[0]);
                            values.put("category_branchuuid", itemarray[1]);
                            values.put("categoryuuid", itemarray[2]);
                            values.put("branchuuid", itemarray[3]);
                            values.put("companyid", itemarray[4]);
                            values.put("offline", "0");
                            mybdb.insert("itemcategory_branch", null, values);
                        }
                    }
                    // Reached once, after the whole response has been inserted.
                    onActionCompleteListener.onActionComplete("Item Category Branch");
                }
        }).execute(url, method, postData);
    }

    /**
     * Imports item groups. Unlike the other tables, offline here comes from server field 7 instead
     * of a fixed "0".
     */
    public static void importItemGroupOption (final SQLiteDatabase mybdb, final String apikey, final OnActionCompleteListener onActionCompleteListener) {

        final String postData = String.format("key=%s", apikey);

        String url = "https://api.backoffice.example/APIv2/get_item_group_v2.php";
        String method = "Post";

        new ServerRequest(object -> {
                String[] hii;

                byte[] decodeBytes = android.util.Base64.decode(object, 0);
                String strReadableResult = Arrays.toString(decodeBytes);

                // Also checks the raw response text for the expiry message before decoding it.
                if (!TextUtils.isEmpty(strReadableResult) && !strReadableResult.contains("Your account expired") && !object.contains("Your account expired")) {

                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeBytes);
                    GZIPInputStream gZIPInputStream = null;
                    StringBuilder t = new StringBuilder();

                    try {
                        gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
                        InputStreamReader inputStreamReader = new InputStreamReader(gZIPInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            t.append(line);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    hii = FormatHelper.splitProtocolInputString(t.toString());

                    BMODatabase.createTB(mybdb, "item_group");

                    BMODatabase.isTableStructureIntact(mybdb, "item_group");

                    for (String item : hii) {
                        if (!TextUtils.isEmpty(item) && (!item.contentEquals("Something went wrong") || item.equals(""))) {

                            String[] itemarray = FormatHelper.splitInputString(item);
                            ContentValues values = new ContentValues();
                            values.put("itemgroupid", itemarray[0]);
                            values.put("itemgroupuuid", itemarray[1]);
                            values.put("companyid", itemarray[2]);
                            values.put("groupname", itemarray[3]);
                            values.put("currencyid", itemarray[4]);
                            values.put("price", itemarray[5]);
                            values.put("sequence", itemarray[6]);
                            values.put("offline", itemarray[7]);
                            mybdb.insert("item_group", null, values);
                        }
                    }
                    onActionCompleteListener.onActionComplete("Item Group");
                }
        }).execute(url, method, postData);
    }

    /**
     * Imports group membership rows. Each row needs at least seven fields.
     */
    public static void importItemGroupOption_item(final SQLiteDatabase mybdb, final String apikey, final OnActionCompleteListener onActionCompleteListener) {

        final String postData = String.format("key=%s", apikey);

        String url = "https://api.backoffice.example/APIv2/get_item_group_item.php";
        String method = "Post";

        new ServerRequest(object -> {

                String[] hii;

                byte[] decodeBytes = android.util.Base64.decode(object, 0);
                String strReadableResult = Arrays.toString(decodeBytes);

                if (!TextUtils.isEmpty(strReadableResult) && !strReadableResult.contains("Your account expired") && !object.contains("Your account expired")) {

                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeBytes);
                    GZIPInputStream gZIPInputStream = null;
                    StringBuilder t = new StringBuilder();

                    try {
                        gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
                        InputStreamReader inputStreamReader = new InputStreamReader(gZIPInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            t.append(line);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    hii = FormatHelper.splitProtocolInputString(t.toString());
                    BMODatabase.createTB(mybdb, "item_group_item");

                    // Any exception from the structure check is swallowed, so the insert loop
                    // still runs.
                    try {
                        BMODatabase.isTableStructureIntact(mybdb, "item_group_item");
                    } catch (Exception ex) {
                        ex.toString();
                    }

                    for (String item : hii) {
                        if (!TextUtils.isEmpty(item) && !item.contentEquals("Something went wrong")
                                && !TextUtils.isEmpty(item)) {
                            String[] itemarray = FormatHelper.splitInputString(item);
                            ContentValues values = new ContentValues();
                            values.put("igroupid", itemarray[0]);
                            values.put("companyid", itemarray[1]);
                            values.put("item_groupuuid", itemarray[2]);
                            values.put("itemuuid", itemarray[3]);
                            values.put("optional", itemarray[4]);
                            values.put("igroupuuid", itemarray[5]);
                            values.put("def", itemarray[6]);
                            values.put("offline", "0");
                            mybdb.insert("item_group_item", null, values);
                        }
                    }
                    onActionCompleteListener.onActionComplete("Item Group Item");
                }
        }).execute(url, method, postData);
    }

    /**
     * Imports item sets. No offline value is written for this table. Each row needs at least nine
     * fields.
     */
    public static void import_item_set(final SQLiteDatabase mybdb, final String apikey, final OnActionCompleteListener onActionCompleteListener) {

        final String postData = String.format("key=%s", apikey);

        String url = "https://api.backoffice.example/APIv2/get_item_set.php";
        String method = "Post";

        new ServerRequest(object -> {

                String[] hii;

                byte[] decodeBytes = android.util.Base64.decode(object, 0);
                String strReadableResult = Arrays.toString(decodeBytes);

                if (!TextUtils.isEmpty(strReadableResult) && !strReadableResult.contains("Your account expired") && !object.contains("Your account expired")) {

                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeBytes);
                    GZIPInputStream gZIPInputStream = null;
                    StringBuilder t = new StringBuilder();

                    try {
                        gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
                        InputStreamReader inputStreamReader = new InputStreamReader(gZIPInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            t.append(line);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    hii = FormatHelper.splitProtocolInputString(t.toString());
                    BMODatabase.createTB(mybdb, "item_set");

                    try {
                        BMODatabase.isTableStructureIntact(mybdb, "item_set");
                    } catch (Exception ex) {
                        ex.toString();
                    }

                    for (String item : hii) {
                        // Empty entries and the sendRequest failure text are skipped; every other
                        // entry is inserted.
                        if (TextUtils.isEmpty(item)) {
                            continue;
                        }

                        if (item.contentEquals("Something went wrong")) {
                            continue;
                        }
                            String[] itemarray = FormatHelper.splitInputString(item);
                            ContentValues values = new ContentValues();
                            values.put("itemsetid", itemarray[0]);
                            values.put("itemsetuuid", itemarray[1]);
                            values.put("companyid", itemarray[2]);
                            values.put("setname", itemarray[3]);
                            values.put("itemuuid", itemarray[4]);
                            values.put("priceuuid", itemarray[5]);
                            values.put("status", itemarray[6]);
                            values.put("parentuuid", itemarray[7]);
                            values.put("item_set_colour", itemarray[8]);
                            mybdb.insert("item_set", null, values);
                    }

                    onActionCompleteListener.onActionComplete("Item Set");
                }
        }).execute(url, method, postData);
    }

    /**
     * Imports set components. This is the only importer here that empties its table before
     * inserting, so a rerun replaces the rows.
     */
    public static void importItemSetItem(final SQLiteDatabase _sqLiteDatabase, final String apikey, final OnActionCompleteListener onActionCompleteListener) {

        final String postData = String.format("key=%s", apikey);

        String url = "https://api.backoffice.example/APIv2/get_item_set_item.php";
        String method = "Post";

        new ServerRequest(object -> {

                String[] hii;

                byte[] decodeBytes = android.util.Base64.decode(object, 0);
                String strReadableResult = Arrays.toString(decodeBytes);

                if (!TextUtils.isEmpty(strReadableResult) && !strReadableResult.contains("Your account expired") && !object.contains("Your account expired")) {

                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeBytes);
                    GZIPInputStream gZIPInputStream = null;
                    StringBuilder t = new StringBuilder();

                    try {
                        gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
                        InputStreamReader inputStreamReader = new InputStreamReader(gZIPInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            t.append(line);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    hii = FormatHelper.splitProtocolInputString(t.toString());

                    try {
                        // Clears every row. If the table does not exist yet, delete throws
                        // SQLiteException and the table is created instead.
                        _sqLiteDatabase.delete("item_set_item", null, null);
                    } catch (SQLiteException ex) {
                        BMODatabase.createTB(_sqLiteDatabase, "item_set_item");
                    }
                    // Runs on both paths, so the table exists even when the delete succeeded.
                    BMODatabase.createTB(_sqLiteDatabase, "item_set_item");

                    try {
                        BMODatabase.isTableStructureIntact(_sqLiteDatabase, "item_set_item");
                    } catch (Exception ex) {
                        ex.toString();
                    }

                    for (String item : hii) {
                        if (!TextUtils.isEmpty(item) && !item.contentEquals("Something went wrong")) {

                            String[] itemarray = FormatHelper.splitInputString(item);
                            String isetid = itemarray[0], isetuuid = itemarray[1], companyid = itemarray[2],
                                    itemsetuuid = itemarray[3], itemuuid = itemarray[4], qty = itemarray[5];
                            ContentValues values = new ContentValues();
                            values.put("isetid", isetid);
                            values.put("isetuuid", isetuuid);
                            values.put("companyid", companyid);
                            values.put("itemsetuuid", itemsetuuid);
                            values.put("itemuuid", itemuuid);
                            values.put("qty", qty);
                            // offline is written as the integer 0 here, while the other importers
                            // write the string "0".
                            values.put("offline", 0);
                            _sqLiteDatabase.insert("item_set_item", null, values);
                        }
                    }
                    onActionCompleteListener.onActionComplete("Set Items");
                }
        }).execute(url, method, postData);
    }

    /**
     * Imports item types. Unlike the group and set importers, the raw response is not checked for
     * the expiry text, only the decoded form.
     */
    public static void importItemType(final SQLiteDatabase _sqLiteDatabase, final String apikey, final OnActionCompleteListener onActionCompleteListener) {

        final String postData = String.format("key=%s", apikey);

        String url = "https://api.backoffice.example/APIv2/get_item_type.php";
        String method = "Post";

        new ServerRequest(object -> {

                String[] hii;

                byte[] decodeBytes = android.util.Base64.decode(object, 0);
                String strReadableResult = Arrays.toString(decodeBytes);

                if (!TextUtils.isEmpty(strReadableResult) && !strReadableResult.contains("Your account expired")) {

                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeBytes);
                    GZIPInputStream gZIPInputStream = null;
                    StringBuilder t = new StringBuilder();

                    try {
                        gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
                        InputStreamReader inputStreamReader = new InputStreamReader(gZIPInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            t.append(line);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    hii = FormatHelper.splitProtocolInputString(t.toString());
                    BMODatabase.createTB(_sqLiteDatabase, "itemtype");

                    try {
                        BMODatabase.isTableStructureIntact(_sqLiteDatabase, "itemtype");
                    } catch (Exception ex) {
                        ex.toString();
                    }

                    for (String item : hii) {
                        // Each row needs at least eight fields.
                        if (!TextUtils.isEmpty(item) && (!item.contentEquals("Something went wrong")) && (!item.equals(""))) {

                            String[] itemarray = FormatHelper.splitInputString(item);
                            ContentValues values = new ContentValues();
                            values.put("typeid", itemarray[0]);
                            values.put("typeuuid", itemarray[1]);
                            values.put("companyid", itemarray[2]);
                            values.put("typename", itemarray[3]);
                            values.put("description", itemarray[4]);
                            values.put("datecreation", itemarray[5]);
                            values.put("datedelete", itemarray[6]);
                            values.put("item_type_colour", itemarray[7]);
                            _sqLiteDatabase.insert("itemtype", null, values);
                        }
                    }
                    onActionCompleteListener.onActionComplete("Item Type");
                }
        }).execute(url, method, postData);
    }
}
