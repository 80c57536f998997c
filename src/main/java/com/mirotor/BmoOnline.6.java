package com.mirotor;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mirotor.database.BMODatabase;
import com.mirotor.helper.FormatHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;

/**
 * AsyncTask is deprecated on current Android, and this class is built on it, so those warnings are
 * silenced for the whole class.
 */
@SuppressWarnings("deprecation")
public class BmoOnline {

    /** Listener for completion of async actions. */
    public interface OnActionCompleteListener {
        /**
         * In this class only the one-argument form is called, with a fixed label naming the import
         * that finished.
         */
        void onActionComplete(String actionId);
        void onActionComplete(String actionId, boolean success);
    }

    /**
     * Runs one HTTP request off the main thread. params must hold at least three entries: [0] URL,
     * [1] method, [2] body parameters. params[2] is read even for a GET, so passing only two
     * entries throws ArrayIndexOutOfBoundsException.
     */
    public static class MakeNetworkCall extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Waits 100 ms before every request. An interrupt only cuts the wait short and is
                // logged, and the request still goes out.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String url = params[0];
            String urlParameters = params[2];
            InputStream inputStream = null;
            // When no stream comes back, this marker text is returned in place of a body. The
            // import loops skip any record equal to it.
            String result = "Something went wrong";
            Log.d("BmoOnline", "URL: " + url);
            // The comparison is exact and case-sensitive. "Post" sends a POST, and any other
            // value, including "POST", falls through to a GET.
            if(params[1].equals("Post"))
            {
                inputStream = ByPostMethod(url,urlParameters);

            }else
            {
                inputStream = ByGetMethod(url);
            }
            if(inputStream!=null)
            {
                result = ConvertStreamToString(inputStream);
                return result;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // This only logs the result. A caller that needs the value must block on get(), as
            // importLocation does.
            Log.d("BmoOnline", "Result: " + s);

        }
    }

    /**
     * Downloads the goods exchange documents and inserts them into the local table.
     * @param db             writable database
     * @param key            server API key
     * @param action_checker completion listener
     */
    public static void importDocGoodsExchange(SQLiteDatabase db, String key, OnActionCompleteListener action_checker){

        String url="https://api.backend.example/APIv2/get_doc_goods_exchange.php";
        // The key is concatenated into the form body as-is, with no URL encoding. A key containing
        // & or = would be read by the server as extra parameters.
        String urlParameters  = "key="+key;

        new ServerRequest(response -> {
            // Base64.decode throws IllegalArgumentException on input that is not valid base64.
            // That exception escapes this callback, so the listener is not notified.
            byte [] encodeByte = Base64.decode(response, Base64.DEFAULT);
            String decoded = Arrays.toString(encodeByte);

            // When the account-expired text is found, the import stops here. Nothing is written,
            // and the listener is never called, so callers waiting for completion are not told.
            if(TextUtils.isEmpty(decoded) || decoded.contains("Your account expired") || response.contains("Your account expired")){
                return;
            }

            // the payload is base64-encoded gzip data
            InputStream inputStream = new ByteArrayInputStream(encodeByte);
            StringBuilder buf=new StringBuilder();

            GZIPInputStream gis= null;
            try {
                // A gzip or read error is only logged. Processing continues with whatever text was
                // read before the error, which may be nothing.
                gis = new GZIPInputStream(inputStream);
                // No charset is given, so the platform default charset decodes the text.
                InputStreamReader isr=new InputStreamReader(gis);
                BufferedReader br=new BufferedReader(isr);
                String line;
                // readLine drops line terminators, so lines are joined with no separator. For
                // example, "a|b" followed by "c" becomes "a|bc".
                while ((line=br.readLine())!=null) {
                    buf.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String barrStr[]=FormatHelper.splitProtocolInputString(buf.toString());

            //check table exist and add missing col
            String table_name="doc_goods_exchange";
            // The table is created and its columns checked before any row is written. Inserts on a
            // fresh install depend on this order.
            BMODatabase.createTB(db,table_name);
            BMODatabase.isTableStructureIntact(db,table_name);

            for (String s : barrStr) {
                // Empty pieces and the network error marker are skipped rather than parsed as
                // records.
                if(TextUtils.isEmpty(s) || s.contentEquals("Something went wrong") || s.equals("")) {

                } else {
                    // The record must split into at least 11 fields (indexes 0 to 10), or the
                    // indexing below throws ArrayIndexOutOfBoundsException.
                    String[] arr = FormatHelper.splitInputString(s);

                    ContentValues contentValues  = new ContentValues();
                    contentValues.put("doc_ge_id",arr[0]);
                    contentValues.put("docgeuuid",arr[1]);
                    contentValues.put("companyid",arr[2]);
                    contentValues.put("posuuid",arr[3]);
                    contentValues.put("posdetailuuid",arr[4]);
                    contentValues.put("refposdetailuuid",arr[5]);
                    contentValues.put("itemqty",arr[6]);
                    contentValues.put("amount",arr[7]);
                    contentValues.put("return_onhand",arr[8]);
                    contentValues.put("balanceuuid",arr[9]);
                    contentValues.put("serialuuid",arr[10]);
                    // offline is not part of the payload. Every imported row gets "0".
                    contentValues.put("offline","0");

                    // Existing rows are not cleared in this import, so each run adds the
                    // downloaded rows to what is already stored. insert returns -1 on a failed
                    // row, and that is ignored.
                    db.insert(table_name, null, contentValues);
                }
            }
            // Reached only when the whole payload was processed without an uncaught exception.
            action_checker.onActionComplete("Goods Exchange");

        }).execute(url,"Post",urlParameters);

    }

    /**
     * Downloads the service-by documents and replaces the local table with them. The payload is
     * base64-encoded gzip text, the same as in importDocGoodsExchange.
     */
    public static void importDocServiceBy(SQLiteDatabase db, String key, OnActionCompleteListener action_checker){

        String url="https://api.backend.example/APIv2/get_doc_service_by.php";
        String urlParameters  = "key="+key;

        new ServerRequest(response1 -> {
            byte [] encodeByte = Base64.decode(response1, Base64.DEFAULT);
            String decoded = Arrays.toString(encodeByte);

            if(TextUtils.isEmpty(decoded) || decoded.contains("Your account expired") || response1.contains("Your account expired")){
                return;
            }

            InputStream inputStream = new ByteArrayInputStream(encodeByte);
            StringBuilder buf=new StringBuilder();

            GZIPInputStream gis= null;
            try {
                gis = new GZIPInputStream(inputStream);
                InputStreamReader isr=new InputStreamReader(gis);
                BufferedReader br=new BufferedReader(isr);
                String line;
                while ((line=br.readLine())!=null) {
                    buf.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String barrStr[]=FormatHelper.splitProtocolInputString(buf.toString());

            //check table exist and add missing col
            String table_name="doc_service_by";
            BMODatabase.createTB(db,table_name);
            BMODatabase.isTableStructureIntact(db,table_name);
            // The table is cleared right after the structure check and before inserting, so it
            // holds only the latest download.
            db.delete(table_name, null, null);
            for (String s : barrStr) {
                if(TextUtils.isEmpty(s) || s.contentEquals("Something went wrong") || s.equals("")) {

                } else {
                    // The record must split into at least 6 fields (indexes 0 to 5).
                    String[] arr = FormatHelper.splitInputString(s);

                    ContentValues contentValues  = new ContentValues();
                    contentValues.put("doc_service_by_id",arr[0]);
                    contentValues.put(" docsrvcbyuuid",arr[1]);
                    contentValues.put(" companyid",arr[2]);
                    contentValues.put(" posdtluuid",arr[3]);
                    contentValues.put(" adminuuid",arr[4]);
                    contentValues.put(" commission",arr[5]);
                    contentValues.put(" offline","0");

                    db.insert(table_name, null, contentValues);
                }
            }
            // Not called when the account-expired check returns early.
            action_checker.onActionComplete("DOC Service By");

        }).execute(url,"Post",urlParameters);

    }

    /**
     * Downloads events as plain text, with no base64 or gzip step, and appends them to the local
     * table.
     */
    public static void importEvents(SQLiteDatabase db, String key, OnActionCompleteListener action_checker){

        String url="https://api.backend.example/API/get_events.php";
        String urlParameters  = "key="+key;

        new ServerRequest(response12 -> {

            //check table exist and add missing col
            String table_name="events";
            // The table is created and checked even when the response turns out to be empty or an
            // expired-account message.
            BMODatabase.createTB(db,table_name);
            BMODatabase.isTableStructureIntact(db,table_name);
            // parse response

            if(response12.equals("") || response12.equals("Your account expired") || response12.contains("Your account expired")){

            }else{
                // Records are split by PATTERN_VALUE on the raw response, not by
                // splitProtocolInputString.
                String barrStr[]= FormatHelper.PATTERN_VALUE.split(response12);

                for (String s : barrStr) {

                    if(TextUtils.isEmpty(s) || s.contentEquals("Something went wrong")) {

                    } else{
                        // Each record must split into at least 92 fields (indexes 0 to 91), or the
                        // indexing below throws.
                        String[] s1 = FormatHelper.splitInputString(s);

                        ContentValues temp_db  = new ContentValues();
                        temp_db.put("events_id",s1[0]);
                        temp_db.put("events_uuid",s1[1]);
                        temp_db.put("event_catuuid",s1[2]);
                        temp_db.put("group_event",s1[3]);
                        temp_db.put("company_id",s1[4]);
                        temp_db.put("user_id",s1[5]);
                        temp_db.put("customerid",s1[6]);
                        temp_db.put("customeruuid",s1[7]);
                        temp_db.put("cpid",s1[8]);
                        temp_db.put("subject",s1[9]);
                        temp_db.put("subject_id",s1[10]);
                        temp_db.put("related_to_type",s1[11]);
                        temp_db.put("related_to_id",s1[12]);
                        temp_db.put("related_to_name",s1[13]);
                        temp_db.put("branch_id",s1[14]);
                        temp_db.put("department_id",s1[15]);
                        temp_db.put("section_id",s1[16]);
                        temp_db.put("employee_type_id",s1[17]);
                        temp_db.put("leave_approval_type_id",s1[18]);
                        temp_db.put("event_type_id",s1[19]);
                        temp_db.put("events_heading",s1[20]);
                        temp_db.put("event_day",s1[21]);
                        temp_db.put("event_date_desc",s1[22]);
                        temp_db.put("event_description",s1[23]);
                        temp_db.put("additional_info",s1[24]);
                        temp_db.put("event_video_link",s1[25]);
                        temp_db.put("additional_description",s1[26]);
                        temp_db.put("event_http_link",s1[27]);
                        temp_db.put("event_location",s1[28]);
                        temp_db.put("event_category_id",s1[29]);
                        temp_db.put("event_entrance_fee",s1[30]);
                        temp_db.put("event_organizer",s1[31]);
                        temp_db.put("isreplacement",s1[32]);
                        temp_db.put("isholiday",s1[33]);
                        temp_db.put("isappointment",s1[34]);
                        temp_db.put("isevent",s1[35]);
                        temp_db.put("numeric_date",s1[36]);
                        temp_db.put("leave_no_of_day",s1[37]);
                        temp_db.put("events_date",s1[38]);
                        temp_db.put("from_date",s1[39]);
                        temp_db.put("to_date",s1[40]);
                        temp_db.put("date_apply",s1[41]);
                        temp_db.put("events_time",s1[42]);
                        temp_db.put("events_time_to",s1[43]);
                        temp_db.put("event_resume_date",s1[44]);
                        temp_db.put("events_venue",s1[45]);
                        temp_db.put("events_venue_remark",s1[46]);
                        temp_db.put("events_reminder_date",s1[47]);
                        temp_db.put("reminder_sms",s1[48]);
                        temp_db.put("reminder_email",s1[49]);
                        temp_db.put("events_body",s1[50]);
                        temp_db.put("events_icon",s1[51]);
                        temp_db.put("events_publish",s1[52]);
                        temp_db.put("events_status",s1[53]);
                        temp_db.put("created_date",s1[54]);
                        temp_db.put("leave_type_id",s1[55]);
                        temp_db.put("relief_person",s1[56]);
                        temp_db.put("emergency_contact",s1[57]);
                        temp_db.put("reason_reject",s1[58]);
                        temp_db.put("appointment_assign_by",s1[59]);
                        temp_db.put("appointment_customer",s1[60]);
                        temp_db.put("appointment_close_reason",s1[61]);
                        temp_db.put("event_image",s1[62]);
                        temp_db.put("event_eb",s1[63]);
                        temp_db.put("event_ep",s1[64]);
                        temp_db.put("event_fp",s1[65]);
                        temp_db.put("event_vm",s1[66]);
                        temp_db.put("event_pf",s1[67]);
                        temp_db.put("created_by",s1[68]);
                        temp_db.put("updated_date",s1[69]);
                        temp_db.put("updated_by",s1[70]);
                        temp_db.put("branchuuid",s1[71]);
                        temp_db.put("employee_type_uuid",s1[72]);
                        temp_db.put("crm_mycall_detail_id",s1[73]);
                        temp_db.put("cost_event",s1[74]);
                        temp_db.put("max_attend",s1[75]);
                        temp_db.put("max_owner",s1[76]);
                        temp_db.put("needApproved",s1[77]);
                        temp_db.put("event_confirm",s1[78]);
                        temp_db.put("show_join",s1[79]);
                        temp_db.put("show_create",s1[80]);
                        temp_db.put("show_apply",s1[81]);
                        temp_db.put("source",s1[82]);
                        temp_db.put("reserve_table_no",s1[83]);
                        temp_db.put("reserve_desc",s1[84]);
                        temp_db.put("reserve_status",s1[85]);
                        temp_db.put("e_reminder_chk",s1[86]);
                        temp_db.put("e_reminder2",s1[87]);
                        temp_db.put("e_reminder_chk2",s1[88]);
                        temp_db.put("e_reminder3",s1[89]);
                        temp_db.put("e_reminder_chk3",s1[90]);
                        temp_db.put("color",s1[91]);
                        temp_db.put("offline","0");

                        db.insert(table_name, null, temp_db);
                    }
                }
                // Called only on the non-empty, non-expired branch. An empty or expired response
                // notifies no one.
                action_checker.onActionComplete("get_events");


            }

        }).execute(url,"Post",urlParameters);

    }

    /**
     * Unlike the other imports, this one is synchronous. get() blocks the calling thread until the
     * request finishes, and no listener is notified.
     */
    public static void importLocation(SQLiteDatabase db, String key){

        String url="https://api.backend.example/APIv2/get_inv_loc.php";
        String urlParameters  = "key="+key;

        try {
            // If the wait is interrupted or the task fails, control jumps to the catch blocks
            // below. They only log, so the table is left untouched.
            String response=new MakeNetworkCall().execute(url,"Post",urlParameters).get();

            byte [] encodeByte = Base64.decode(response, Base64.DEFAULT);

            response = Arrays.toString(encodeByte);

            if(TextUtils.isEmpty(response) || response.contains("Your account expired")){
                return;
            }

            InputStream inputStream = new ByteArrayInputStream(encodeByte);
            StringBuilder buf=new StringBuilder();

            GZIPInputStream gis= null;
            try {
                gis = new GZIPInputStream(inputStream);
                InputStreamReader isr=new InputStreamReader(gis);
                BufferedReader br=new BufferedReader(isr);
                String line;
                while ((line=br.readLine())!=null) {
                    buf.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String barrStr[]=FormatHelper.splitProtocolInputString(buf.toString());

            //check table exist and add missing col
            String table_name="inventorylocation";
            BMODatabase.createTB(db,table_name);
            BMODatabase.isTableStructureIntact(db,table_name);
            // The table is fully replaced. It is cleared even when the gzip read failed, so an
            // unreadable payload leaves it empty.
            db.delete(table_name, null, null);

            for (String s : barrStr) {
                if(TextUtils.isEmpty(s) || s.contentEquals("Something went wrong") || s.equals("")) {

                } else {
                    // The record must split into at least 22 fields (indexes 0 to 21), or the
                    // indexing below throws.
                    String[] arr = FormatHelper.splitInputString(s);

                    ContentValues contentValues  = new ContentValues();
                    contentValues.put("branchid", arr[0]);
                    contentValues.put("locname", arr[1]);
                    contentValues.put("locuuid", arr[2]);
                    contentValues.put("companyid", arr[3]);
                    contentValues.put("locid",arr[4]);
                    contentValues.put("branchuuid",arr[5]);
                    contentValues.put("pettycashgluuid",arr[6]);
                    contentValues.put("ccgluuid",arr[7]);
                    contentValues.put("orgluuid",arr[8]);
                    contentValues.put("locadd",arr[9]);
                    contentValues.put("locadd2",arr[10]);
                    contentValues.put("city",arr[11]);
                    contentValues.put("state",arr[12]);
                    contentValues.put("postcode",arr[13]);
                    contentValues.put("country",arr[14]);
                    contentValues.put("webadd",arr[15]);
                    contentValues.put("datecreation",arr[16]);
                    contentValues.put("datedelete",arr[17]);
                    contentValues.put("dateupdate",arr[18]);
                    contentValues.put("insertby",arr[19]);
                    contentValues.put("updateby",arr[20]);
                    contentValues.put("csgluuid",arr[21]);
                    contentValues.put("offline","0");

                    db.insert(table_name, null, contentValues);
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads item balances and fully replaces the local table with them.
     */
    public static void importInventoryitemBalance(SQLiteDatabase db, String key, OnActionCompleteListener action_checker){

        String url="https://api.backend.example/APIv2/get_inventoryitem_balance.php";
        String urlParameters  = "key="+key;

        new ServerRequest(response -> {
            byte [] encodeByte = Base64.decode(response, Base64.DEFAULT);
            String decoded = Arrays.toString(encodeByte);

            if(TextUtils.isEmpty(decoded) || decoded.contains("Your account expired") || response.contains("Your account expired")){
                return;
            }

            InputStream inputStream = new ByteArrayInputStream(encodeByte);
            StringBuilder buf=new StringBuilder();

            GZIPInputStream gis= null;
            try {
                gis = new GZIPInputStream(inputStream);
                InputStreamReader isr=new InputStreamReader(gis);
                BufferedReader br=new BufferedReader(isr);
                String line;
                while ((line=br.readLine())!=null) {
                    buf.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String barrStr[]=FormatHelper.splitProtocolInputString(buf.toString());

            //check table exist and add missing col
            String table_name="inventoryitem_balance";
            BMODatabase.createTB(db,table_name);
            BMODatabase.isTableStructureIntact(db,table_name);
            // The table is cleared before insert, so a failed gzip read leaves it empty.
            db.delete(table_name, null, null);
            for (String s : barrStr) {
                if(TextUtils.isEmpty(s) || s.contentEquals("Something went wrong")) {

                } else {
                    // The record must split into at least 20 fields (indexes 0 to 19).
                    String[] arr = FormatHelper.splitInputString(s);

                    ContentValues contentValues  = new ContentValues();
                    contentValues.put("balanceid",arr[0]);
                    contentValues.put("balanceuuid",arr[1]);
                    contentValues.put("receiveuuid",arr[2]);
                    contentValues.put("locid",arr[3]);
                    contentValues.put("locuuid",arr[4]);
                    contentValues.put("itemid",arr[5]);
                    contentValues.put("itemuuid",arr[6]);
                    contentValues.put("vendoruuid",arr[7]);
                    contentValues.put("initialqty",arr[8]);
                    contentValues.put("balance",arr[9]);
                    contentValues.put("balance_usage",arr[10]);
                    contentValues.put("itemcost",arr[11]);
                    contentValues.put("priceuuid",arr[12]);
                    contentValues.put("track",arr[13]);
                    contentValues.put("companyid",arr[14]);
                    contentValues.put("datereceive",arr[15]);
                    contentValues.put("creation_date",arr[16]);
                    contentValues.put("mfg_expiry_date",arr[17]);
                    contentValues.put("expiry_date",arr[18]);
                    contentValues.put("receive_tax",arr[19]);
                    contentValues.put("offline","0");

                    db.insert(table_name, null, contentValues);
                }
            }
            action_checker.onActionComplete("Inventory Item Balance");

        }).execute(url,"Post",urlParameters);
    }

    /**
     * Downloads inventory properties as plain text and appends them. No rows are cleared first,
     * and no offline value is set.
     */
    public static void importInventoryProperties(SQLiteDatabase db, String key, OnActionCompleteListener action_checker){

        String url="https://api.backend.example/API/get_inventoryProperties.php";
        String urlParameters  = "key="+key;

        new ServerRequest(response -> {

            //check table exist and add missing col
            String table_name="inventoryProperties";
            BMODatabase.createTB(db,table_name);
            BMODatabase.isTableStructureIntact(db,table_name);

            // parse response
            if(response.equals("") || response.equals("Your account expired") || response.contains("Your account expired")){

            }else{
                String barrStr[]= FormatHelper.PATTERN_VALUE.split(response);

                for (String s : barrStr) {

                    if(TextUtils.isEmpty(s) || s.contentEquals("Something went wrong")) {

                    } else{
                        // Each record must split into at least 4 fields (indexes 0 to 3).
                        String[] s1 = FormatHelper.splitInputString(s);

                        ContentValues temp_db  = new ContentValues();
                        temp_db.put("typeid",s1[0]);
                        temp_db.put("typename",s1[1]);
                        temp_db.put("max_prop_detail",s1[2]);
                        temp_db.put("case_status",s1[3]);

                        db.insert(table_name, null, temp_db);
                    }
                }
                // Called only when the response was neither empty nor an expired-account message.
                action_checker.onActionComplete("get_inventoryProperties");

            }

        }).execute(url,"Post",urlParameters);

    }

    /**
     * Downloads the items for one location and appends them to inventoryitem. No rows are cleared
     * first.
     */
    public static void importItem(SQLiteDatabase db, String key, String location, OnActionCompleteListener action_checker){

        String url="https://api.backend.example/APIv2/get_item.php";
        // key and location are concatenated into the body without URL encoding, so neither may
        // contain & or =.
        String urlParameters  = "key="+key+"&locuuid="+location;

        new ServerRequest(response -> {
            byte [] encodeByte = Base64.decode(response, Base64.DEFAULT);
            // From here on, response holds the bracketed byte listing, such as "[31, -117, 8]",
            // not the server text.
            response = Arrays.toString(encodeByte);

            if(TextUtils.isEmpty(response) || response.contains("Your account expired")){
                return;
            }

            InputStream inputStream = new ByteArrayInputStream(encodeByte);
            StringBuilder buf=new StringBuilder();

            GZIPInputStream gis= null;
            try {
                gis = new GZIPInputStream(inputStream);
                InputStreamReader isr=new InputStreamReader(gis);
                BufferedReader br=new BufferedReader(isr);
                String line;
                while ((line=br.readLine())!=null) {
                    buf.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String barrStr[]=FormatHelper.splitProtocolInputString(buf.toString());

            //check table exist and add missing col
            String table_name="inventoryitem";
            BMODatabase.createTB(db,table_name);
            BMODatabase.isTableStructureIntact(db,table_name);

            for (String s : barrStr) {
                if(TextUtils.isEmpty(s) || s.contentEquals("Something went wrong") || s.equals("")) {

                } else {
                    // The record must split into at least 51 fields (indexes 0 to 50), or the
                    // indexing below throws.
                    String[] arr = FormatHelper.splitInputString(s);

                    String consignment = "";
                    // Boolean fields arrive as either "True" or "1", and both are stored as "1".
                    // For example, "True" becomes "1", while "False" or "0" becomes "0".
                    if(arr[22].equals("True") || arr[22].equals("1") )
                        consignment="1";
                    else
                        consignment ="0";

                    String asset = "";
                    if(arr[23].equals("True") || arr[23].equals("1") )
                        asset="1";
                    else
                        asset ="0";

                    String physicalcheck = "";
                    if(arr[24].equals("True") || arr[24].equals("1") )
                        physicalcheck="1";
                    else
                        physicalcheck ="0";

                    String kittemflag = "";
                    if(arr[26].equals("True") || arr[26].equals("1") )
                        kittemflag="1";
                    else
                        kittemflag ="1";

                    String add_config = "";
                    if(arr[37].equals("True") || arr[37].equals("1") )
                        add_config="1";
                    else
                        add_config ="1";

                    ContentValues contentValues  = new ContentValues();
                    contentValues.put("itemcode", arr[0]);
                    contentValues.put("companyid", arr[1]);
                    contentValues.put("itemuuid", arr[2]);
                    contentValues.put("itemdesc", arr[4]);
                    contentValues.put("serial_ctrl", arr[5]);
                    contentValues.put("on_demand", arr[6]);
                    contentValues.put("force_remark", arr[7]);
                    contentValues.put("API", arr[8]);
                    contentValues.put("inventory", arr[9]);
                    contentValues.put("service_charge_enable", arr[10]);
                    contentValues.put("service_charge_by", arr[11]);
                    contentValues.put("service_charge", arr[12]);
                    contentValues.put("mfgcode", arr[13]);
                    contentValues.put("datedelete", arr[15]);
                    contentValues.put("usageunituuid", arr[16]);
                    contentValues.put("categoryuuid", arr[17]);
                    contentValues.put("partial_delivery", arr[18]);
                    contentValues.put("force_serial_inv", arr[19]);
                    contentValues.put("force_serial_cs", arr[20]);
                    contentValues.put("itemid", arr[21]);
                    contentValues.put("consignment", consignment);
                    contentValues.put("asset", asset);
                    contentValues.put("physicalcheck", physicalcheck);
                    contentValues.put("usageqty", arr[25]);
                    contentValues.put("inv_imagepath", arr[27]);
                    contentValues.put("pos_sequence", arr[28]);
                    contentValues.put("tax_type", arr[29]);
                    contentValues.put("tax_enabled", arr[30]);
                    contentValues.put("tax_amount", arr[31]);
                    contentValues.put("activate_member", arr[32]);
                    contentValues.put("membership_cat_uuid", arr[33]);
                    contentValues.put("typenote", arr[34]);
                    contentValues.put("usage5unituuid", arr[35]);
                    contentValues.put("standard_price", arr[36]);
                    contentValues.put("affiliate_model", arr[38]);
                    contentValues.put("propertiesid", arr[39]);
                    contentValues.put("mfg_expiry_ctrl", arr[40]);
                    contentValues.put("custom_expiry_ctrl", arr[41]);
                    contentValues.put("must_change_price", arr[42]);
                    contentValues.put("batch", arr[43]);
                    contentValues.put("serial_ctrl_online", arr[44]);
                    contentValues.put("tax_code", arr[45]);
                    contentValues.put("datecreation", arr[46]);
                    contentValues.put("dateupdate", arr[47]);
                    contentValues.put("salesgl", arr[48]);
                    contentValues.put("purchasegl", arr[49]);
                    contentValues.put("cogsgl", arr[50]);
                    contentValues.put("offline","0");
                    // These two columns are not part of the payload. They are stored as empty
                    // strings.
                    contentValues.put("tax_gluuid","");
                    contentValues.put("item_btn_colour", "");

                    db.insert(table_name, null, contentValues);
                }
            }
            // Not reached when the account-expired check returns early, or when an exception
            // escapes the callback.
            action_checker.onActionComplete("Item");

        }).execute(url,"Post",urlParameters);

    }


}
