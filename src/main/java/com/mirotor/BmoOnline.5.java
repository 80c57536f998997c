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

/*
 * Downloads tables from the online service. Each import routine fetches a
 * table as Base64-encoded gzip data, decompresses it and writes its rows
 * into the local database.
 */
public class BmoOnline {
        /**
         * Two abstract methods, so a lambda cannot implement this; a caller must supply both
         * overloads. The imports here only call the single-argument form, passing a label for the
         * finished table.
         */
        public interface OnActionCompleteListener {
        void onActionComplete(String Message);
        void onActionComplete(String Message,boolean result);
    }
    /**
     * Performs one HTTP request off the calling thread and returns the response body as a string.
     */
    public static class MakeNetworkCall extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Expects three arguments: URL, method and form parameters. strings[2] is read even for
         * GET, so fewer than three arguments throw ArrayIndexOutOfBoundsException.
         */
        @Override
        protected String doInBackground(String... strings) {

            InputStream is;
            try {
                // Waits 100 ms before every request. An interruption is only printed and the
                // request still goes ahead.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String result="";

            String url=strings[0];
            String parameters=strings[2];
            Log.d("BmoOnline","URL: "+url);

            // The comparison is case-sensitive. Anything other than exactly "Post" uses GET, and
            // the parameters are then not sent.
            if (strings[1].equals("Post")) {
                is = ByPostMethod(url, parameters);
            }else{
                is=ByGetMethod(url);
            }
            if(is!=null) {
                result=ConvertStreamToString(is);

            }else{
                // This sentinel text is what the import routines filter out row by row; it is
                // returned instead of null, so callers always receive a string.
                result="Something went wrong";
            }

            return result;
        }

        /**
         * Runs on the UI thread after doInBackground and only logs. The value returned to get() is
         * not affected.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("BmoOnline","Result: "+s);
        }
    }
    /**
     * Returns immediately; the download and the inserts happen later in the ServerRequest
     * callback. db must still be open when that callback runs.
     */
    public static void importConfSetting(SQLiteDatabase db,String key,final OnActionCompleteListener listener){
        // key is sent as-is in the form body, so it must not contain characters that need form
        // encoding.
        String parameters = "key=" + key;

        new ServerRequest(value -> {
            String protocolInputStrings[] = null;
            // Base64.decode throws IllegalArgumentException on malformed input such as bad
            // padding. That exception leaves the callback before the guard, so nothing is imported
            // and the listener is not called.
            byte[] after = Base64.decode(value, Base64.DEFAULT);
            String check=Arrays.toString(after);
            // Arrays.toString renders the bytes as a bracketed decimal list. For example, gzip's
            // leading bytes 0x1f 0x8b appear as "[31, -117, ...]", and an empty array becomes
            // "[]". So the first two tests on check are always true, and the expiry text can only
            // be found in the raw value. When it is found, nothing is written and the listener is
            // never called, so a caller waiting on it gets no signal.
            if(!TextUtils.isEmpty(check)&&!check.contains("Your account expired")&&!value.contains("Your account expired")) {
                ByteArrayInputStream gzipDecompressed = new ByteArrayInputStream(after);
                StringBuilder holder = new StringBuilder();
                String line = null;
                try {
                    GZIPInputStream gzipInput = new GZIPInputStream(gzipDecompressed);
                    // No charset is given, so the platform default is used; on Android that is
                    // UTF-8.
                    InputStreamReader isr = new InputStreamReader(gzipInput);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    // readLine strips line terminators, so the decompressed lines are joined with
                    // no separator between them. Row and field boundaries must come from
                    // delimiters inside the text, never from newlines.
                    while ((line = bufferedReader.readLine()) != null) {
                        holder.append(line);
                    }
                } catch (IOException e) {
                    // A corrupt or truncated gzip stream only prints the stack trace. Processing
                    // continues with whatever lines were read before the failure, possibly none,
                    // so the table is still created and the listener still fires.
                    e.printStackTrace();
                }

                protocolInputStrings = FormatHelper.splitProtocolInputString(holder.toString());

                final String table="configuration";
                // The table is created before the check and the inserts so that a first import on
                // a fresh database has somewhere to write.
                BMODatabase.createTB(db,table);

                // The result of the structure check is not read; the inserts go ahead whatever it
                // returns.
                BMODatabase.isTableStructureIntact(db, table);

                String[] qryStrings=protocolInputStrings;
                for (String r:qryStrings) {
                    if(!r.isEmpty()) {
                        // Each configuration row needs at least 5 fields. A shorter row throws
                        // ArrayIndexOutOfBoundsException, which ends the loop, keeps the rows
                        // already inserted and skips the listener call. Rows are not compared with
                        // the "Something went wrong" text here.
                        String rawData[] = FormatHelper.splitInputString(r);

                        // Fields are positional, so the server's field order decides the columns.
                        // Here the value comes before the key.
                        String configuration_value = rawData[0];
                        String configuration_key = rawData[1];
                        String companyid = rawData[2];
                        String branchuuid = rawData[3];
                        String defaultPTCashAcc = rawData[4];

                        ContentValues cValues = new ContentValues();

                        cValues.put("configuration_value", configuration_value);
                        cValues.put("configuration_key", configuration_key);
                        cValues.put("companyid", companyid);
                        cValues.put("branchuuid", branchuuid);
                        cValues.put("defaultPTCashAcc", defaultPTCashAcc);
                        // Every imported configuration row is stored with offline "0".
                        cValues.put("offline", "0");

                        // Rows are appended and nothing clears the table first. A repeated import
                        // adds the same rows again unless a table constraint rejects them. insert
                        // reports such a rejection by returning -1, which is not checked.
                        db.insert(table, null, cValues);
                    }
                }
                // Called once, after every row has been inserted, with a label naming the imported
                // table.
                listener.onActionComplete("Configuration");
            }

        }).execute("https://api.service.example/APIv2/get_configuration.php", "Post",parameters);
    }
    /**
     * Synchronous variant: downloads and inserts currencies before returning, with no listener.
     */
    public static void importCurrencies(SQLiteDatabase db,String key){
        String parameters = "key=" + key;

        MakeNetworkCall networkCall=new MakeNetworkCall();
        try {
            // get() blocks the calling thread until the task finishes. AsyncTask runs on a serial
            // executor by default, so this also waits behind any task queued earlier. Interruption
            // or a failure inside the task lands in the catch blocks below and imports nothing.
            // There is no listener; the import is over when this method returns.
            String value=networkCall.execute("https://api.service.example/APIv2/get_currencies.php", "Post",parameters).get();
            byte[] after = Base64.decode(value, Base64.DEFAULT);String check=Arrays.toString(after);
            // Unlike the other imports, only the decoded byte list is tested here; the raw
            // response text is not searched for the expiry message.
            if(!TextUtils.isEmpty(check)&&!check.contains("Your account expired")) {

                ByteArrayInputStream gzipDecompressed = new ByteArrayInputStream(after);
                StringBuilder holder = new StringBuilder();
                String line = null;
                try {
                    GZIPInputStream gzipInput = new GZIPInputStream(gzipDecompressed);
                    InputStreamReader isr = new InputStreamReader(gzipInput);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    while ((line = bufferedReader.readLine()) != null) {
                        holder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String[] protocolInputStrings = FormatHelper.splitProtocolInputString(holder.toString());
                final String table = "currencies";
                BMODatabase.createTB(db, table);
                BMODatabase.isTableStructureIntact(db, table);
                for (String r : protocolInputStrings) {

                    // A row equal to the "Something went wrong" text that MakeNetworkCall returns
                    // when it gets no stream is skipped. Any other non-empty row is parsed.
                    if(!TextUtils.isEmpty(r)&&(!r.contentEquals("Something went wrong"))) {
                        // Each currency row needs at least 10 fields, indexes 0 to 9. A shorter
                        // row throws and stops the import with earlier rows already written.
                        String rawData[] = FormatHelper.splitInputString(r);
                        String sl = rawData[0];
                        String comid = rawData[1];
                        String title = rawData[2];
                        String code = rawData[3];
                        String rate = rawData[4];
                        String flag = rawData[5];
                        String glgainuuid = rawData[6];
                        String gllossuuid = rawData[7];
                        String decimal_allowed = rawData[8];
                        String currencies_uuid = rawData[9];


                        ContentValues cValues = new ContentValues();

                        // The server's field 0 is stored as currencies_id, and field 5 (flag) as
                        // default_currency.
                        cValues.put("currencies_id", sl);
                        cValues.put("companyid", comid);
                        cValues.put("title", title);
                        cValues.put("code", code);
                        cValues.put("rate", rate);
                        cValues.put("default_currency", flag);
                        cValues.put("glgainuuid", glgainuuid);
                        cValues.put("gllossuuid", gllossuuid);
                        cValues.put("decimal_allowed", decimal_allowed);
                        cValues.put("currencies_uuid", currencies_uuid);

                        cValues.put("offline", "0");

                        db.insert(table, null, cValues);
                    }

                }

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }
    /**
     * Asynchronous import of customer vouchers; rows are appended, never replacing earlier ones.
     */
    public static void importCustomerVoucher(SQLiteDatabase db,String key,final OnActionCompleteListener listener){
        String parameters = "key=" + key;

        new ServerRequest(value -> {
            String protocolInputStrings[] = null;
            byte[] after = Base64.decode(value, Base64.DEFAULT);
            String check=Arrays.toString(after);
            if(!TextUtils.isEmpty(check)&&!check.contains("Your account expired")&&!value.contains("Your account expired")) {
                ByteArrayInputStream gzipDecompressed = new ByteArrayInputStream(after);
                StringBuilder holder = new StringBuilder();
                String line = null;
                try {
                    GZIPInputStream gzipInput = new GZIPInputStream(gzipDecompressed);
                    InputStreamReader isr = new InputStreamReader(gzipInput);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    while ((line = bufferedReader.readLine()) != null) {
                        holder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                protocolInputStrings = FormatHelper.splitProtocolInputString(holder.toString());

                final String table = "customer_voucher";
                BMODatabase.createTB(db, table);

                BMODatabase.isTableStructureIntact(db, table);

                String[] qryStrings = protocolInputStrings;
                for (String r : qryStrings) {
                    if(!r.equals("")&&!TextUtils.isEmpty(r)&&!r.contentEquals("Something went wrong")) {
                        // Each voucher row needs at least 9 fields, indexes 0 to 8.
                        String rawData[] = FormatHelper.splitInputString(r);

                        String cvoucherid = rawData[0];
                        String companyid = rawData[1];
                        String cvoucheruuid = rawData[2];
                        String customeruuid = rawData[3];
                        String cvoucher_from = rawData[4];
                        String cvoucher_to = rawData[5];
                        // Named value1 because a local inside the lambda may not reuse the name of
                        // the lambda parameter value.
                        String value1 = rawData[6];
                        String valuetype = rawData[7];
                        String create_date = rawData[8];

                        ContentValues cValues = new ContentValues();
                        cValues.put("cvoucherid", cvoucherid);
                        cValues.put("companyid", companyid);
                        cValues.put("cvoucheruuid", cvoucheruuid);
                        cValues.put("customeruuid", customeruuid);
                        cValues.put("cvoucher_from", cvoucher_from);
                        cValues.put("cvoucher_to", cvoucher_to);
                        cValues.put("value", value1);
                        cValues.put("valuetype", valuetype);
                        cValues.put("create_date", create_date);

                        cValues.put("offline", "0");

                        // Vouchers are appended like configuration rows, so a repeated import can
                        // duplicate them unless a constraint rejects them.
                        db.insert(table, null, cValues);
                    }

                }

                // Reached only when the expiry test passes and every row parsed without throwing.
                listener.onActionComplete("Customer Vouchers");
            }

        }).execute("https://api.service.example/APIv2/get_customer_voucher.php", "Post",parameters);
    }
    /**
     * Asynchronous import of customer terms, appended to any existing rows.
     */
    public static void importCustTerm(SQLiteDatabase db,String key,final OnActionCompleteListener listener){
        String parameters = "key=" + key;

        new ServerRequest(value -> {
            String protocolInputStrings[] = null;
            byte[] after = Base64.decode(value, Base64.DEFAULT);
            String check=Arrays.toString(after);
            if(!TextUtils.isEmpty(check)&&!check.contains("Your account expired")&&!value.contains("Your account expired")) {
                ByteArrayInputStream gzipDecompressed = new ByteArrayInputStream(after);
                StringBuilder holder = new StringBuilder();
                String line = null;
                try {
                    GZIPInputStream gzipInput = new GZIPInputStream(gzipDecompressed);
                    InputStreamReader isr = new InputStreamReader(gzipInput);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    while ((line = bufferedReader.readLine()) != null) {
                        holder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                protocolInputStrings = FormatHelper.splitProtocolInputString(holder.toString());

                final String table = "customerterms";
                BMODatabase.createTB(db, table);

                BMODatabase.isTableStructureIntact(db, table);

                String[] qryStrings = protocolInputStrings;
                for (String r : qryStrings) {
                    if(!r.equals("")&&!TextUtils.isEmpty(r)&&!r.contentEquals("Something went wrong")) {
                        // Each customer-terms row needs at least 10 fields, indexes 0 to 9.
                        String rawData[] = FormatHelper.splitInputString(r);

                        String termid = rawData[0];
                        String companyid = rawData[1];
                        String verbal = rawData[2];
                        String maxdebt = rawData[3];
                        String distcount = rawData[4];
                        String disiday = rawData[5];
                        String discountday = rawData[6];
                        String netdueday = rawData[7];
                        String insertedby = rawData[8];
                        String updatedby = rawData[9];


                        // Several fields change name on the way in: distcount goes to dispercent,
                        // disiday to disday, discountday to disdaymonth, insertedby to insertby
                        // and updatedby to updateby.
                        ContentValues cValues = new ContentValues();
                        cValues.put("termid", termid);
                        cValues.put("companyid", companyid);
                        cValues.put("verbal", verbal);
                        cValues.put("maxdebt", maxdebt);
                        cValues.put("dispercent", distcount);
                        cValues.put("disday", disiday);
                        cValues.put("disdaymonth", discountday);
                        cValues.put("netdueday", netdueday);
                        cValues.put("insertby", insertedby);
                        cValues.put("updateby", updatedby);

                        // No offline value is written for customer terms, unlike configuration,
                        // currencies, vouchers and doc options.
                        db.insert(table, null, cValues);
                    }

                }

                // Reached only when the expiry test passes and no row throws.
                listener.onActionComplete("Customer Terms");
            }

        }).execute("https://api.service.example/APIv2/get_cust_terms.php", "Post",parameters);
    }
    /**
     * Asynchronous import that replaces the whole admin table with the downloaded rows.
     */
    public static void importAdmin_full(SQLiteDatabase db, String key, final OnActionCompleteListener listener){
        String parameters = "key=" + key;
        new ServerRequest(value -> {
            String protocolInputStrings[] = null;
            byte[] after = Base64.decode(value, Base64.DEFAULT);
            String check=Arrays.toString(after);
            if(!TextUtils.isEmpty(check)&&!check.contains("Your account expired")&&!value.contains("Your account expired")) {
                ByteArrayInputStream gzipDecompressed = new ByteArrayInputStream(after);
                StringBuilder holder = new StringBuilder();
                String line = null;
                try {
                    GZIPInputStream gzipInput = new GZIPInputStream(gzipDecompressed);
                    InputStreamReader isr = new InputStreamReader(gzipInput);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    while ((line = bufferedReader.readLine()) != null) {
                        holder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                protocolInputStrings = FormatHelper.splitProtocolInputString(holder.toString());
                // Unlike the other tables except doc_option, admin is emptied before the new rows
                // go in.
                final String table = "admin";
                BMODatabase.createTB(db, table);
                // The delete below runs only after the response passes the expiry test, so an
                // expired account keeps the previous admin rows. A failed decompression still
                // reaches it and clears them. The delete and the inserts share no transaction, so
                // an exception partway through the loop leaves the table partly filled.
                BMODatabase.isTableStructureIntact(db, table);
                //delete old record
                db.delete(table, null, null);
                String[] qryStrings = protocolInputStrings;
                for (String r : qryStrings) {
                    if (!TextUtils.isEmpty(r) && !r.contentEquals("Something went wrong") && !r.equals("")) {
                        // Each admin row needs at least 198 fields, indexes 0 to 197. One short
                        // row throws, which leaves the table holding only the rows before it,
                        // since the old rows are already deleted.
                        String rawData[] = FormatHelper.splitInputString(r);
                        String admin_id = rawData[0];
                        String company_id = rawData[1];
                        String usertype = rawData[2];
                        String usercode = rawData[3];
                        String title = rawData[4];
                        String username = rawData[5];
                        String fullname = rawData[6];
                        String othername = rawData[7];
                        String business_name = rawData[8];
                        String password = rawData[9];
                        String last_comm_period = rawData[10];
                        String user_level = rawData[11];
                        String email = rawData[12];
                        String glaccuuid = rawData[13];
                        String privilege = rawData[14];
                        String grouppermissionid = rawData[15];
                        String orgchart_units_id_1 = rawData[16];
                        String orgchart_units_id_2 = rawData[17];
                        String orgchart_units_id_3 = rawData[18];
                        String editable = rawData[19];
                        String lastlogin = rawData[20];
                        String branch = rawData[21];
                        String department_id = rawData[22];
                        String section_id = rawData[23];
                        String employee_type_id = rawData[24];
                        String leave_approval_type_id = rawData[25];
                        String membership_category_id = rawData[26];
                        String address = rawData[27];
                        String mobile_no = rawData[28];
                        String home_no = rawData[29];
                        String office_no = rawData[30];
                        String fax_no = rawData[31];
                        String ic = rawData[32];
                        String remark = rawData[33];
                        String active = rawData[34];
                        String datejoin = rawData[35];
                        String dateresign = rawData[36];
                        String reason_resign = rawData[37];
                        String dateconfirm = rawData[38];
                        String dateretire = rawData[39];
                        String contract_start_date = rawData[40];
                        String contract_expired_date = rawData[41];
                        String leaveadjustment = rawData[42];
                        String annualleave = rawData[43];
                        String sickleave = rawData[44];
                        String created_on = rawData[45];
                        String created_by = rawData[46];
                        String updated_on = rawData[47];
                        String updated_by = rawData[48];
                        String no_of_child = rawData[49];
                        String sex = rawData[50];
                        String blood = rawData[51];
                        String physician = rawData[52];
                        String physician_cont = rawData[53];
                        String weight = rawData[54];
                        String height = rawData[55];
                        String dob = rawData[56];
                        String photo = rawData[57];
                        String photo2 = rawData[58];
                        String photo3 = rawData[59];
                        String photo4 = rawData[60];
                        String photo5 = rawData[61];
                        String music_id = rawData[62];
                        String city = rawData[63];
                        String state = rawData[64];
                        String zip = rawData[65];
                        String country = rawData[66];
                        String bank_name = rawData[67];
                        String bank_acc_no = rawData[68];
                        String international_gateway = rawData[69];
                        String international_gateway_accno = rawData[70];
                        String emer_name1 = rawData[71];
                        String emer_address1 = rawData[72];
                        String emer_phone1 = rawData[73];
                        String emer_mphone1 = rawData[74];
                        String emer_relation1 = rawData[75];
                        String emer_name2 = rawData[76];
                        String emer_phone2 = rawData[77];
                        String emer_mphone2 = rawData[78];
                        String emer_relation2 = rawData[79];
                        String iprovider = rawData[80];
                        String ipolicy = rawData[81];
                        String igroup = rawData[82];
                        String iaccno = rawData[83];
                        String iphone = rawData[84];
                        String ifax = rawData[85];
                        String comment = rawData[86];
                        String mobile_no2 = rawData[87];
                        String terminate_date = rawData[88];
                        String companyuuid = rawData[89];
                        String marital = rawData[90];
                        String jobtype = rawData[91];
                        String jobtitle = rawData[92];
                        String jobdesc = rawData[93];
                        String cantravel = rawData[94];
                        String canrelocate = rawData[95];
                        String transport = rawData[96];
                        String edu_qualification = rawData[97];
                        String studyfield = rawData[98];
                        String studymajor = rawData[99];
                        String school = rawData[100];
                        String grade = rawData[101];
                        String skills = rawData[102];
                        String languages = rawData[103];
                        String customeruuid = rawData[104];
                        String nationality = rawData[105];
                        String placeofbirth = rawData[106];
                        String race = rawData[107];
                        String religion = rawData[108];
                        String passportno = rawData[109];
                        String epfno = rawData[110];
                        String socsono = rawData[111];
                        String incometaxno = rawData[112];
                        String accommodation_address = rawData[113];
                        String companycar_provided_date = rawData[114];
                        String companycar_type = rawData[115];
                        String companycar_model = rawData[116];
                        String companycar_year = rawData[117];
                        String sp_name = rawData[118];
                        String sp_icno = rawData[119];
                        String sp_incometaxno = rawData[120];
                        String sp_occupation = rawData[121];
                        String sp_employer = rawData[122];
                        String sp_employer_add = rawData[123];
                        String sp_employer_city = rawData[124];
                        String sp_employer_state = rawData[125];
                        String sp_employer_postcode = rawData[126];
                        String sp_employer_phone = rawData[127];
                        String name_child1 = rawData[128];
                        String sex_child1 = rawData[129];
                        String dob_child1 = rawData[130];
                        String name_child2 = rawData[131];
                        String sex_child2 = rawData[132];
                        String dob_child2 = rawData[133];
                        String name_child3 = rawData[134];
                        String sex_child3 = rawData[135];
                        String dob_child3 = rawData[136];
                        String isms_username = rawData[137];
                        String isms_password = rawData[138];
                        String isms_header = rawData[139];
                        String isms_footer = rawData[140];
                        String add1 = rawData[141];
                        String add2 = rawData[142];
                        String add3 = rawData[143];
                        String website = rawData[144];
                        String smtpserver = rawData[145];
                        String smtpusername = rawData[146];
                        String smtppassword = rawData[147];
                        String fromname = rawData[148];
                        String out_mail_port = rawData[149];
                        String out_mail_host = rawData[150];
                        String out_mail_secure_prefix = rawData[151];
                        String mail_port = rawData[152];
                        String mail_service = rawData[153];
                        String mail_service_option = rawData[154];
                        String mail_footer = rawData[155];
                        String mail_invoice = rawData[156];
                        String mail_commission = rawData[157];
                        String mail_sleeptime = rawData[158];
                        String mail_delaytime = rawData[159];
                        String use_defsmtp = rawData[160];
                        String default_replyto = rawData[161];
                        String prop_comm_ini_value = rawData[162];
                        String property_commissin_type_id = rawData[163];
                        String sms_balance = rawData[164];
                        String hub_exclude_own_commission = rawData[165];
                        String badge_no = rawData[166];
                        String user_notes = rawData[167];
                        String pay_from = rawData[168];
                        String pay_check_memo = rawData[169];
                        String pay_frequency = rawData[170];
                        String last_payroll_id = rawData[171];
                        String working_pattern_id = rawData[172];
                        String login_from_url = rawData[173];
                        String last_pay_raise = rawData[174];
                        String qualification = rawData[175];
                        String created_by_commission = rawData[176];
                        String agent_commission = rawData[177];
                        String isms_company_use = rawData[178];
                        String is_employee = rawData[179];
                        String google_uname = rawData[180];
                        String google_password = rawData[181];
                        String sales_target = rawData[182];
                        String login_worktime = rawData[183];
                        String adminuuid = rawData[184];
                        String allow_max_give_disc = rawData[185];
                        String allow_max_give_disc_type = rawData[186];
                        String employee_type_uuid = rawData[187];
                        String leave_approval_type_uuid = rawData[188];
                        String departmentuuid = rawData[189];
                        String sectionuuid = rawData[190];
                        String working_pattern_uuid = rawData[191];
                        String agent_commission_target = rawData[192];
                        String allow_max_extra_disc = rawData[193];
                        String agreement_date = rawData[194];
                        String re_confirm_agree = rawData[195];
                        String agreement_ip = rawData[196];
                        String re_agree_ip = rawData[197];

                        ContentValues cValues = new ContentValues();

                        cValues.put("admin_id", admin_id);
                        cValues.put("company_id", company_id);
                        cValues.put("usertype", usertype);
                        cValues.put("usercode", usercode);
                        cValues.put("title", title);
                        cValues.put("username", username);
                        cValues.put("fullname", fullname);
                        cValues.put("othername", othername);
                        cValues.put("business_name", business_name);
                        cValues.put("password", password);
                        cValues.put("last_comm_period", last_comm_period);
                        cValues.put("user_level", user_level);
                        cValues.put("email", email);
                        cValues.put("glaccuuid", glaccuuid);
                        cValues.put("privilege", privilege);
                        cValues.put("grouppermissionid", grouppermissionid);
                        cValues.put("orgchart_units_id_1", orgchart_units_id_1);
                        cValues.put("orgchart_units_id_2", orgchart_units_id_2);
                        cValues.put("orgchart_units_id_3", orgchart_units_id_3);
                        cValues.put("editable", editable);
                        cValues.put("lastlogin", lastlogin);
                        cValues.put("branch", branch);
                        cValues.put("department_id", department_id);
                        cValues.put("section_id", section_id);
                        cValues.put("employee_type_id", employee_type_id);
                        cValues.put("leave_approval_type_id", leave_approval_type_id);
                        cValues.put("membership_category_id", membership_category_id);
                        cValues.put("address", address);
                        cValues.put("mobile_no", mobile_no);
                        cValues.put("home_no", home_no);
                        cValues.put("office_no", office_no);
                        cValues.put("fax_no", fax_no);
                        cValues.put("ic", ic);
                        cValues.put("remark", remark);
                        cValues.put("active", active);
                        cValues.put("datejoin", datejoin);
                        cValues.put("dateresign", dateresign);
                        cValues.put("reason_resign", reason_resign);
                        cValues.put("dateconfirm", dateconfirm);
                        cValues.put("dateretire", dateretire);
                        cValues.put("contract_start_date", contract_start_date);
                        cValues.put("contract_expired_date", contract_expired_date);
                        cValues.put("leaveadjustment", leaveadjustment);
                        cValues.put("annualleave", annualleave);
                        cValues.put("sickleave", sickleave);
                        cValues.put("created_on", created_on);
                        cValues.put("created_by", created_by);
                        cValues.put("updated_on", updated_on);
                        cValues.put("updated_by", updated_by);
                        cValues.put("no_of_child", no_of_child);
                        cValues.put("sex", sex);
                        cValues.put("blood", blood);
                        cValues.put("physician", physician);
                        cValues.put("physician_cont", physician_cont);
                        cValues.put("weight", weight);
                        cValues.put("height", height);
                        cValues.put("dob", dob);
                        cValues.put("photo", photo);
                        cValues.put("photo2", photo2);
                        cValues.put("photo3", photo3);
                        cValues.put("photo4", photo4);
                        cValues.put("photo5", photo5);
                        cValues.put("music_id", music_id);
                        cValues.put("city", city);
                        cValues.put("state", state);
                        cValues.put("zip", zip);
                        cValues.put("country", country);
                        cValues.put("bank_name", bank_name);
                        cValues.put("bank_acc_no", bank_acc_no);
                        cValues.put("international_gateway", international_gateway);
                        cValues.put("international_gateway_accno", international_gateway_accno);
                        cValues.put("emer_name1", emer_name1);
                        cValues.put("emer_address1", emer_address1);
                        cValues.put("emer_phone1", emer_phone1);
                        cValues.put("emer_mphone1", emer_mphone1);
                        cValues.put("emer_relation1", emer_relation1);
                        cValues.put("emer_name2", emer_name2);
                        cValues.put("emer_phone2", emer_phone2);
                        cValues.put("emer_mphone2", emer_mphone2);
                        cValues.put("emer_relation2", emer_relation2);
                        cValues.put("iprovider", iprovider);
                        cValues.put("ipolicy", ipolicy);
                        cValues.put("igroup", igroup);
                        cValues.put("iaccno", iaccno);
                        cValues.put("iphone", iphone);
                        cValues.put("ifax", ifax);
                        cValues.put("comment", comment);
                        cValues.put("mobile_no2", mobile_no2);
                        cValues.put("terminate_date", terminate_date);
                        cValues.put("companyuuid", companyuuid);
                        cValues.put("marital", marital);
                        cValues.put("jobtype", jobtype);
                        cValues.put("jobtitle", jobtitle);
                        cValues.put("jobdesc", jobdesc);
                        cValues.put("cantravel", cantravel);
                        cValues.put("canrelocate", canrelocate);
                        cValues.put("transport", transport);
                        cValues.put("edu_qualification", edu_qualification);
                        cValues.put("studyfield", studyfield);
                        cValues.put("studymajor", studymajor);
                        cValues.put("school", school);
                        cValues.put("grade", grade);
                        cValues.put("skills", skills);
                        cValues.put("languages", languages);
                        cValues.put("customeruuid", customeruuid);
                        cValues.put("nationality", nationality);
                        cValues.put("placeofbirth", placeofbirth);
                        cValues.put("race", race);
                        cValues.put("religion", religion);
                        cValues.put("passportno", passportno);
                        cValues.put("epfno", epfno);
                        cValues.put("socsono", socsono);
                        cValues.put("incometaxno", incometaxno);
                        cValues.put("accommodation_address", accommodation_address);
                        cValues.put("companycar_provided_date", companycar_provided_date);
                        cValues.put("companycar_type", companycar_type);
                        cValues.put("companycar_model", companycar_model);
                        cValues.put("companycar_year", companycar_year);
                        cValues.put("sp_name", sp_name);
                        cValues.put("sp_icno", sp_icno);
                        cValues.put("sp_incometaxno", sp_incometaxno);
                        cValues.put("sp_occupation", sp_occupation);
                        cValues.put("sp_employer", sp_employer);
                        cValues.put("sp_employer_add", sp_employer_add);
                        cValues.put("sp_employer_city", sp_employer_city);
                        cValues.put("sp_employer_state", sp_employer_state);
                        cValues.put("sp_employer_postcode", sp_employer_postcode);
                        cValues.put("sp_employer_phone", sp_employer_phone);
                        cValues.put("name_child1", name_child1);
                        cValues.put("sex_child1", sex_child1);
                        cValues.put("dob_child1", dob_child1);
                        cValues.put("name_child2", name_child2);
                        cValues.put("sex_child2", sex_child2);
                        cValues.put("dob_child2", dob_child2);
                        cValues.put("name_child3", name_child3);
                        cValues.put("sex_child3", sex_child3);
                        cValues.put("dob_child3", dob_child3);
                        cValues.put("isms_username", isms_username);
                        cValues.put("isms_password", isms_password);
                        cValues.put("isms_header", isms_header);
                        cValues.put("isms_footer", isms_footer);
                        cValues.put("add1", add1);
                        cValues.put("add2", add2);
                        cValues.put("add3", add3);
                        cValues.put("website", website);
                        cValues.put("smtpserver", smtpserver);
                        cValues.put("smtpusername", smtpusername);
                        cValues.put("smtppassword", smtppassword);
                        cValues.put("fromname", fromname);
                        cValues.put("out_mail_port", out_mail_port);
                        cValues.put("out_mail_host", out_mail_host);
                        cValues.put("out_mail_secure_prefix", out_mail_secure_prefix);
                        cValues.put("mail_port", mail_port);
                        cValues.put("mail_service", mail_service);
                        cValues.put("mail_service_option", mail_service_option);
                        cValues.put("mail_footer", mail_footer);
                        cValues.put("mail_invoice", mail_invoice);
                        cValues.put("mail_commission", mail_commission);
                        cValues.put("mail_sleeptime", mail_sleeptime);
                        cValues.put("mail_delaytime", mail_delaytime);
                        cValues.put("use_defsmtp", use_defsmtp);
                        cValues.put("default_replyto", default_replyto);
                        cValues.put("prop_comm_ini_value", prop_comm_ini_value);
                        cValues.put("property_commissin_type_id", property_commissin_type_id);
                        cValues.put("sms_balance", sms_balance);
                        cValues.put("hub_exclude_own_commission", hub_exclude_own_commission);
                        cValues.put("badge_no", badge_no);
                        cValues.put("user_notes", user_notes);
                        cValues.put("pay_from", pay_from);
                        cValues.put("pay_check_memo", pay_check_memo);
                        cValues.put("pay_frequency", pay_frequency);
                        cValues.put("last_payroll_id", last_payroll_id);
                        cValues.put("working_pattern_id", working_pattern_id);
                        cValues.put("login_from_url", login_from_url);
                        cValues.put("last_pay_raise", last_pay_raise);
                        cValues.put("qualification", qualification);
                        cValues.put("created_by_commission", created_by_commission);
                        cValues.put("agent_commission", agent_commission);
                        cValues.put("isms_company_use", isms_company_use);
                        // The puts follow a different order from the reads above; this is harmless
                        // because ContentValues is keyed by column name.
                        cValues.put("allow_max_give_disc", allow_max_give_disc);
                        cValues.put("is_employee", is_employee);
                        cValues.put("google_uname", google_uname);
                        cValues.put("google_password", google_password);
                        cValues.put("sales_target", sales_target);
                        cValues.put("login_worktime", login_worktime);
                        cValues.put("adminuuid", adminuuid);
                        cValues.put("allow_max_give_disc_type", allow_max_give_disc_type);
                        cValues.put("employee_type_uuid", employee_type_uuid);
                        cValues.put("leave_approval_type_uuid", leave_approval_type_uuid);
                        cValues.put("departmentuuid", departmentuuid);
                        cValues.put("sectionuuid", sectionuuid);
                        cValues.put("working_pattern_uuid", working_pattern_uuid);
                        cValues.put("agent_commission_target", agent_commission_target);
                        cValues.put("allow_max_extra_disc", allow_max_extra_disc);
                        cValues.put("agreement_date", agreement_date);
                        cValues.put("re_confirm_agree", re_confirm_agree);
                        cValues.put("agreement_ip", agreement_ip);
                        cValues.put("re_agree_ip", re_agree_ip);

                        // Admin rows are written without an offline value.
                        db.insert(table, null, cValues);
                    }

                }
                // Fires only after all rows are inserted. If any row throws, the table stays
                // half-filled and this is skipped.
                listener.onActionComplete("Admin");
            }

        }).execute("https://api.service.example/APIv2/get_admin_table.php", "Post",parameters);

    }
    /**
     * Asynchronous import of document options for one branch; suuid is sent as branchid and the
     * table is fully replaced.
     */
    public static void importdoc_option(SQLiteDatabase db,String key, String suuid, final OnActionCompleteListener listener){
        // key and suuid are appended without form encoding, so a value containing '&', '=' or '+'
        // would change the parameters the server receives.
        String parameters = "key=" + key+"&branchid="+suuid;

        new ServerRequest(value -> {
            String protocolInputStrings[] = null;
            byte[] after = Base64.decode(value, Base64.DEFAULT);
            String check=Arrays.toString(after);
            if(!TextUtils.isEmpty(check)&&!check.contains("Your account expired")&&!value.contains("Your account expired")) {
                ByteArrayInputStream gzipDecompressed = new ByteArrayInputStream(after);
                StringBuilder holder = new StringBuilder();
                String line = null;
                try {
                    GZIPInputStream gzipInput = new GZIPInputStream(gzipDecompressed);
                    InputStreamReader isr = new InputStreamReader(gzipInput);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    while ((line = bufferedReader.readLine()) != null) {
                        holder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                protocolInputStrings = FormatHelper.splitProtocolInputString(holder.toString());

                final String table = "doc_option";
                BMODatabase.createTB(db, table);

                // As with admin, every existing doc_option row is removed before inserting. A
                // decompression failure therefore empties the table, while an expired account
                // leaves it as it was.
                BMODatabase.isTableStructureIntact(db, table);
                //delete old record
                db.delete(table, null, null);

                String[] qryStrings = protocolInputStrings;
                for (String r : qryStrings) {
                    if (!TextUtils.isEmpty(r) && !r.contentEquals("Something went wrong") && !r.equals("")) {
                        String rawData[] = FormatHelper.splitInputString(r);
                        // ___ID	uuid	company_id	docuuid	itemgroupuuid	option_name	option_price

                        String id = rawData[0];
                        String uuuid = rawData[1];
                        String com_id = rawData[2];
                        String doc_uuid = rawData[3];
                        String itemgroupuuid = rawData[4];
                        String option_name = rawData[5];
                        String option_price = rawData[6];

                        ContentValues cValues = new ContentValues();

                        cValues.put("doc_op_id", id);
                        cValues.put("doc_op_uuid", uuuid);
                        cValues.put("companyid", com_id);
                        cValues.put("docuuid", doc_uuid);
                        cValues.put("itemgroupuuid", itemgroupuuid);
                        cValues.put("option_name", option_name);
                        cValues.put("option_price", option_price);
                        cValues.put("offline", "0");

                        db.insert(table, null, cValues);

                    }

                }
                // Fires only after the replace completes without an exception in the loop.
                listener.onActionComplete("DOC Option");
            }

        }).execute("https://api.service.example/APIv2/get_doc_option.php", "Post",parameters);

    }

}
