package com.mirotor;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mirotor.database.BMODatabase;
import com.mirotor.database.DatabaseHelper;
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
 * Pulls reference data from the backend into local SQLite tables and answers small lookups against
 * those tables. Server replies are Base64 text that wraps gzip data, and the records inside are
 * split by FormatHelper.
 */
public class BmoOnline {
    protected SharedPreferences mSharedPreferences;

    /**
     * Fills petty_cash_custom_type asynchronously and reports the label "Petty Cash Custom Type"
     * to the listener when the rows are written.
     */
    public static void importPettyCashCustomType(SQLiteDatabase db, String APIkey, final OnActionCompleteListener actionCompleteListener) {
        String VARIABLES = "key=" + APIkey;
        String url = "https://api.backend.example/APIv2/get_petty_cash_custom_type.php";
        ServerRequest request = new ServerRequest((result) -> {
            // The reply is Base64 of a gzip stream, so it is decoded to bytes here and
            // decompressed below.
            byte[] data = Base64.decode(result, 0);
            String text = Arrays.toString(data);
            // The expiry message comes back as plain text rather than encoded data, so it is
            // checked on the raw result as well.
            if (!TextUtils.isEmpty(text) && !text.contentEquals("Your account expired") && !result.contains("Your account expired")) {
                InputStream is = new ByteArrayInputStream(data);
                StringBuilder sb = new StringBuilder();

                try {
                    GZIPInputStream gin = new GZIPInputStream(is);
                    InputStreamReader isr = new InputStreamReader(gin);
                    BufferedReader reader = new BufferedReader(isr);

                    String line;
                    // Lines are joined without separators, so record boundaries must come from the
                    // protocol delimiters and not from newlines.
                    while((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String decode = sb.toString();
                String[] data_type;
                // An empty payload gives null here, so nothing is inserted, but the table is still
                // created and the listener still fires.
                if (!decode.equals("")) {
                    data_type = FormatHelper.splitProtocolInputString(decode);
                } else {
                    data_type = null;
                }
                // The table is created and its structure checked before any insert, so a fresh
                // install or an old schema does not reject the rows.
                BMODatabase.createTB(db, "petty_cash_custom_type");

                try {
                    BMODatabase.isTableStructureIntact(db, "petty_cash_custom_type");
                } catch (Exception e) {
                    e.toString();
                }

                // Rows are added without clearing the table first, so each import appends to any
                // rows already there.
                if (data_type != null) {
                    for(int i = 0; i < data_type.length; ++i) {
                        String options1 = data_type[i];
                        // "Something went wrong" is the text MakeNetworkCall returns when it gets
                        // no stream, so a row equal to it is skipped.
                        if (!TextUtils.isEmpty(options1) && !options1.contentEquals("Something went wrong")) {
                            // A limit of -1 keeps trailing empty fields. "a~~b~~c~~d~~~~" still
                            // gives six entries, with the last two empty. A record needs at least
                            // six fields.
                            String[] ss = options1.split("~~", -1);
                            ContentValues values = new ContentValues();
                            values.put("pc_custom_type_id", ss[0]);
                            values.put("pc_custom_type_uuid", ss[1]);
                            values.put("company_id", ss[2]);
                            values.put("pc_custom_type_name", ss[3]);
                            values.put("default_type", ss[4]);
                            values.put("type", ss[5]);
                            // Every imported row gets offline "0". getOnHand counts only offline 1
                            // or 2 for receipts and sales, so imported rows are kept apart from
                            // those.
                            values.put("offline", "0");
                            db.insert("petty_cash_custom_type", null, values);
                        }
                    }
                }

                // The listener is called only inside this branch. An empty or expired reply
                // produces no callback.
                actionCompleteListener.onActionComplete("Petty Cash Custom Type");
            }

        });
        request.execute(new String[]{url, "Post", VARIABLES});
    }

    /**
     * Blocks the calling thread, because get() waits for the AsyncTask to finish. The key and
     * branch id come from this instance's preferences, and a missing value sends an empty string.
     */
    public void getAdminFile(Context context) throws IOException {
        String VARIABLES = "key=" + this.mSharedPreferences.getString("apikey", "") + "&branchid=" + this.mSharedPreferences.getString("branchid", "");
        String url = "https://api.backend.example/API/get_admin_android.php";
        BmoOnline bs = new BmoOnline();

        try {
            String result = new MakeNetworkCall().execute(new String[]{url, "Post", VARIABLES}).get();
            bs.writeAdmin(context, result);
            bs.loadAdmin(context);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns "" when no branch matches. A null id is bound as the text "null".
     */
    public static String getBranchName(SQLiteDatabase db, Integer id) {
        String selectQuery = "select branch_name from company_branch where branchid = '" + id + "';";
        Cursor c = db.query("company_branch", new String[]{"branch_name"}, "branchid = ?", new String[]{String.valueOf(id)}, null, null, null);
        String option = "";
        if (c.moveToFirst()) {
            option = c.getString(c.getColumnIndex("branch_name"));
        }

        c.close();
        return option;
    }

    /**
     * COALESCE turns a stored NULL into "", so the caller gets "" both for a missing key and for a
     * NULL value.
     */
    public static String getConfigPara(SQLiteDatabase db, String key, String cid) {
        String option = "";
        Cursor c = db.query("configuration", new String[]{"COALESCE(configuration_value, '') AS conf"}, "configuration_key = ? AND companyid = ?", new String[]{key, cid}, null, null, null);
        if (c.moveToFirst()) {
            option = c.getString(c.getColumnIndex("conf"));
        }

        c.close();
        return option;
    }

    /**
     * Ensures posdetail_temp exists with the expected structure, then deletes every row of
     * posdetail.
     */
    public static void getClearPosDtl_temp(SQLiteDatabase db) {
        BMODatabase.createTB(db, "posdetail_temp");
        BMODatabase.isTableStructureIntact(db, "posdetail_temp");
        db.delete("posdetail", null, null);
    }

    /**
     * Returns the adminid of the first row matching username, or "" when there is none. Index 0
     * works because only one column is selected.
     */
    public static String getCurrentAdminID(SQLiteDatabase db, String username) {
        String getData = "";
        Cursor c = db.query("AdminTemp", new String[]{"adminid"}, "username = ?", new String[]{username}, null, null, null);
        if (c.moveToFirst()) {
            getData = c.getString(0);
        }

        c.close();
        return getData;
    }

    /**
     * Same lookup as getCurrentAdminID, but for adminuuid.
     */
    public static String getCurrentAdminUUID(SQLiteDatabase db, String username) {
        String getData = "";
        Cursor c = db.query("AdminTemp", new String[]{"adminuuid"}, "username = ?", new String[]{username}, null, null, null);
        if (c.moveToFirst()) {
            getData = c.getString(0);
        }

        c.close();
        return getData;
    }

    /**
     * Opens its own writable database through DatabaseHelper on each call. Returns "" when no
     * branch matches.
     */
    public static String getBranchUUID(Context context, String id) {
        String option = "";
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.query("company_branch", new String[]{"branchuuid"}, "branchid = ?", new String[]{id}, null, null, null, "1");
        if (c.moveToFirst()) {
            option = c.getString(c.getColumnIndex("branchuuid"));
        }

        c.close();
        return option;
    }

    /**
     * Same as the Context overload, but uses a database the caller already holds. LIMIT "1"
     * returns the first match only.
     */
    public static String getBranchUUID(SQLiteDatabase db, String id) {
        String option = "";
        Cursor c = db.query("company_branch", new String[]{"branchuuid"}, "branchid = ?", new String[]{id}, null, null, null, "1");
        if (c.moveToFirst()) {
            option = c.getString(c.getColumnIndex("branchuuid"));
        }

        c.close();
        return option;
    }

    /**
     * Runs synchronously and replaces the whole company_branch table with the server's list.
     */
    public static void getCompanyBranch(SQLiteDatabase db, String APIkey) {
        String VARIABLES = "key=" + APIkey;
        String url = "https://api.backend.example/APIv2/get_company_branch.php";

        try {
            // get() blocks until the request completes. Interruption or failure is only logged,
            // and the table is left as it was.
            String result = new MakeNetworkCall().execute(new String[]{url, "Post", VARIABLES}).get();
            if (!TextUtils.isEmpty(result) && !result.contains("Your account expired")) {
                byte[] data = Base64.decode(result, 0);
                String text = Arrays.toString(data);
                InputStream is = new ByteArrayInputStream(data);
                StringBuilder sb = new StringBuilder();

                try {
                    GZIPInputStream gin = new GZIPInputStream(is);
                    InputStreamReader isr = new InputStreamReader(gin);
                    BufferedReader reader = new BufferedReader(isr);

                    String line;
                    while((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String decode = sb.toString();
                String[] data_company = FormatHelper.splitProtocolInputString(decode);
                SQLiteDatabase myDB = db;
                BMODatabase.createTB(db, "company_branch");
                BMODatabase.isTableStructureIntact(myDB, "company_branch");
                // Deletes run after createTB and the structure check, so they always target an
                // existing table. The table is replaced, not merged.
                myDB.delete("company_branch", null, null);

                // Each non-empty record must split into at least 29 fields, because indices 0 to
                // 28 are read.
                for(int i = 0; i < data_company.length; ++i) {
                    String options1 = data_company[i];
                    String[] ss = FormatHelper.splitInputString(options1);
                    if (!TextUtils.isEmpty(options1)) {
                        ContentValues values = new ContentValues();
                        values.put("branchid", ss[0]);
                        values.put("companyid", ss[1]);
                        values.put("branchuuid", ss[2]);
                        values.put("locuuid", ss[3]);
                        values.put("branch_name", ss[4]);
                        values.put("status", ss[5]);
                        values.put("vendor_uuid", ss[6]);
                        values.put("customeruuid", ss[7]);
                        values.put("adminid", ss[8]);
                        values.put("credit", ss[9]);
                        values.put("branch_reg_no", ss[10]);
                        values.put("reg_no2", ss[11]);
                        values.put("reg_no3", ss[12]);
                        values.put("company_addr1", ss[13]);
                        values.put("company_addr2", ss[14]);
                        values.put("company_addr_city", ss[15]);
                        values.put("company_addr_state", ss[16]);
                        values.put("company_addr_postcode", ss[17]);
                        values.put("company_addr_country", ss[18]);
                        values.put("company_addr_phone", ss[19]);
                        values.put("company_addr_fax", ss[20]);
                        values.put("company_addr_header", ss[21]);
                        values.put("description", ss[22]);
                        values.put("letter_head", ss[23]);
                        values.put("company_addr_datecreated", ss[24]);
                        values.put("default_vendor", ss[25]);
                        values.put("expirydate", ss[26]);
                        values.put("website", ss[27]);
                        values.put("email", ss[28]);
                        values.put("offline", "0");
                        myDB.insert("company_branch", null, values);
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
     * Fills the customer table asynchronously and reports "Contact" to the listener. customeruuid
     * must be non-null; an empty value leaves the customeruuid filter out of the request.
     */
    public static void get_contact_from_online(SQLiteDatabase db, String APIkey, String customeruuid, String currentAdminID, boolean whether_next_interval, final OnActionCompleteListener actionCompleteListener) {
        String VARIABLES = "key=" + APIkey + "&currentAdminID=" + currentAdminID;
        if (!customeruuid.equals("")) {
            VARIABLES = VARIABLES + "&customeruuid=" + customeruuid;
        }

        String url = "https://api.backend.example/APIv2/get_contacts.php";
        ServerRequest request = new ServerRequest((result) -> {
            byte[] data = Base64.decode(result, 0);
            String text = Arrays.toString(data);
            if (!TextUtils.isEmpty(text) && !text.contains("Your account expired") && !result.contains("Your account expired")) {
                InputStream is = new ByteArrayInputStream(data);
                StringBuilder sb = new StringBuilder();

                try {
                    GZIPInputStream gin = new GZIPInputStream(is);
                    InputStreamReader isr = new InputStreamReader(gin);
                    BufferedReader reader = new BufferedReader(isr);

                    String line;
                    while((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String decode = sb.toString();
                String[] data_customer = FormatHelper.splitProtocolInputString(decode);
                SQLiteDatabase cust = db;
                BMODatabase.createTB(db, "customer");

                try {
                    BMODatabase.isTableStructureIntact(cust, "customer");
                } catch (Exception e) {
                    e.toString();
                }

                String[] rows = data_customer;
                int rowCount = data_customer.length;

                // Rows are appended without clearing the table, so a repeated import adds further
                // copies of the same contacts.
                for(int i = 0; i < rowCount; ++i) {
                    String options1 = rows[i];
                    if (!TextUtils.isEmpty(options1) && !options1.contentEquals("Something went wrong")) {
                        // Each record must give at least 155 fields, because indices up to 154 are
                        // read. Fields 0 and 1 are not stored.
                        String[] ss = FormatHelper.splitInputString(options1);
                        ContentValues values = new ContentValues();
                        values.put("customeruuid", ss[2]);
                        values.put("companyid", ss[3]);
                        values.put("datedelete", ss[4]);
                        values.put("insertby", ss[5]);
                        values.put("datecreation", ss[6]);
                        values.put("customerid", ss[7]);
                        values.put("comname", ss[8]);
                        values.put("admin_id", ss[9]);
                        values.put("categoryuuid", ss[10]);
                        values.put("glaccuuid", ss[11]);
                        values.put("salutation", ss[12]);
                        values.put("picname", ss[13]);
                        values.put("fname", ss[14]);
                        values.put("mname", ss[15]);
                        values.put("lname", ss[16]);
                        values.put("add1", ss[17]);
                        values.put("add2", ss[18]);
                        values.put("add3", ss[19]);
                        values.put("add4", ss[20]);
                        values.put("city", ss[21]);
                        values.put("state", ss[22]);
                        values.put("postcode", ss[23]);
                        values.put("country", ss[24]);
                        values.put("webadd", ss[25]);
                        values.put("assign_to", ss[26]);
                        values.put("dateupdate", ss[27]);
                        values.put("updateby", ss[28]);
                        values.put("sales_id", ss[29]);
                        values.put("old_customer_id", ss[30]);
                        values.put("old_agent_id", ss[31]);
                        values.put("old_company", ss[32]);
                        values.put("mrg", ss[33]);
                        values.put("credit_limit", ss[34]);
                        values.put("credit_balance", ss[35]);
                        values.put("bill_add1", ss[36]);
                        values.put("bill_add2", ss[37]);
                        values.put("bill_add3", ss[38]);
                        values.put("bill_city", ss[39]);
                        values.put("bill_state", ss[40]);
                        values.put("bill_postcode", ss[41]);
                        values.put("bill_country", ss[42]);
                        values.put("username", ss[43]);
                        values.put("password", ss[44]);
                        values.put("password_hint", ss[45]);
                        values.put("email", ss[46]);
                        values.put("office_no3", ss[47]);
                        values.put("office_no2", ss[48]);
                        values.put("office_no", ss[49]);
                        values.put("fax_no", ss[50]);
                        values.put("contact_person", ss[51]);
                        values.put("status", ss[52]);
                        values.put("last_login", ss[53]);
                        values.put("currency_code", ss[54]);
                        values.put("finance_id", ss[55]);
                        values.put("payment_term_id", ss[56]);
                        values.put("customer_status_id", ss[57]);
                        values.put("print_status_id", ss[58]);
                        values.put("customer_status_id_date", ss[59]);
                        values.put("sms_rate_id", ss[60]);
                        values.put("enable_sms", ss[61]);
                        values.put("sms_credit_limit", ss[62]);
                        values.put("free_sms", ss[63]);
                        values.put("invoice_page_break", ss[64]);
                        values.put("business_type_id", ss[65]);
                        values.put("custremark", ss[66]);
                        values.put("potential", ss[67]);
                        values.put("membership_category_id", ss[68]);
                        values.put("membership_category_uuid", ss[69]);
                        values.put("membership_anchor_leg1", ss[70]);
                        values.put("membership_anchor_leg2", ss[71]);
                        values.put("dob", ss[72]);
                        values.put("sex", ss[73]);
                        values.put("photo", ss[74]);
                        values.put("photo1", ss[75]);
                        values.put("datejoin", ss[76]);
                        values.put("ic", ss[77]);
                        values.put("nationality", ss[78]);
                        values.put("placeofbirth", ss[79]);
                        values.put("member_refno", ss[80]);
                        values.put("active", ss[81]);
                        values.put("dateresign", ss[82]);
                        values.put("member_status", ss[83]);
                        values.put("member_date_elected", ss[84]);
                        values.put("job_position", ss[85]);
                        values.put("job_company", ss[86]);
                        values.put("full_address", ss[87]);
                        values.put("job_field", ss[88]);
                        values.put("company_no", ss[89]);
                        values.put("photo_remark1", ss[90]);
                        values.put("marital_status", ss[91]);
                        values.put("race", ss[92]);
                        values.put("bank_name", ss[93]);
                        values.put("bank_acc_no", ss[94]);
                        values.put("bank_branch", ss[95]);
                        values.put("bank_acc_no2", ss[96]);
                        values.put("bank_name2", ss[97]);
                        values.put("bank_acc_no3", ss[98]);
                        values.put("bank_name3", ss[99]);
                        values.put("term", ss[100]);
                        values.put("referral_name", ss[101]);
                        values.put("referral_icno", ss[102]);
                        values.put("referral_code", ss[103]);
                        values.put("referral_id", ss[104]);
                        values.put("beneficiary_name", ss[105]);
                        values.put("beneficiary_icno", ss[106]);
                        values.put("photo_remark2", ss[107]);
                        values.put("beneficiary_relationship", ss[108]);
                        values.put("passport", ss[109]);
                        values.put("confirmed", ss[110]);
                        values.put("bouncecount", ss[111]);
                        values.put("htmlemail", ss[112]);
                        values.put("subscribepage", ss[113]);
                        values.put("rssfrequency", ss[114]);
                        values.put("foreignkey", ss[115]);
                        values.put("disabled", ss[116]);
                        values.put("master_agent_commission", ss[117]);
                        values.put("last_sales_order_date", ss[118]);
                        values.put("last_sales_order_uuid", ss[119]);
                        values.put("created_by", ss[120]);
                        values.put("year_established", ss[121]);
                        values.put("master_agent", ss[122]);
                        values.put("total_employees", ss[123]);
                        values.put("supply_ability", ss[124]);
                        values.put("product_export", ss[125]);
                        values.put("product_import", ss[126]);
                        values.put("main_customer", ss[127]);
                        values.put("minimum_order", ss[128]);
                        values.put("shipping_fees", ss[129]);
                        values.put("packaging_details", ss[130]);
                        values.put("delivery_time", ss[131]);
                        values.put("payment_terms", ss[132]);
                        values.put("company_profile", ss[133]);
                        values.put("business_profile", ss[134]);
                        values.put("individual_networks", ss[135]);
                        values.put("company_networks", ss[136]);
                        values.put("business_type", ss[137]);
                        values.put("tax", ss[138]);
                        values.put("surcharge", ss[139]);
                        values.put("discount", ss[140]);
                        values.put("groupuuid", ss[141]);
                        values.put("remark", ss[142]);
                        values.put("BMO_privilege_card_no", ss[143]);
                        values.put("custom_member_no", ss[144]);
                        // credit_balance_decimal takes the same field as credit_balance, which is
                        // ss[35].
                        values.put("credit_balance_decimal", ss[35]);
                        values.put("customerbrn", ss[145]);
                        values.put("gst_verified_on", ss[146]);
                        values.put("gstno", ss[147]);
                        values.put("outstanding_amt", ss[148]);
                        values.put("promise_pay_date", ss[149]);
                        values.put("next_call_date", ss[150]);
                        values.put("credit_balance_company", ss[151]);
                        values.put("credit_balance_reset_frequency", ss[152]);
                        values.put("credit_balance_reset_value", ss[153]);
                        values.put("disable_collect_redeem", ss[154]);
                        cust.insert("customer", null, values);
                    }
                }

                // Fires only when the reply passed the expiry and emptiness checks.
                actionCompleteListener.onActionComplete("Contact");
            }

        });
        request.execute(new String[]{url, "Post", VARIABLES});
    }

    public static String getLocUUID(SQLiteDatabase db, String locName) {
        String option = "";
        Cursor c = db.query("inventorylocation", new String[]{"locuuid"}, "locname = ?", new String[]{locName}, null, null, null);
        if (c.moveToFirst()) {
            option = c.getString(c.getColumnIndex("locuuid"));
        }

        c.close();
        return option;
    }

    /**
     * Stock on hand = base onhand + received - sold + transactions. Example: onhand 10, received
     * 5, sold 3 and transactions -2 give 10 + 5 - 3 - 2 = 10. Returns 0.0 when the item has no
     * price row for this location and none with allbranch = 1.
     */
    public static double getOnHand(SQLiteDatabase db, String companyid, String itemuuid, String locuuid) {
        double onhand = 0.0;
        String sub_onhand = "";
        String sub_receive = "";
        String sub_sold = "";
        sub_onhand = sub_onhand + "Select oh.itemuuid, COALESCE(Sum(oh.onhand), 0) as onhand From inventoryitem_onhand oh Where oh.locuuid = ? and oh.itemuuid=?";
        // Only receipts with offline 1 or 2 are counted. The bound company id is a string, so CAST
        // makes the comparison numeric.
        sub_receive = sub_receive + "Select i.itemuuid, COALESCE(sum(i.itemqty),0) as received from invreceive i where i.companyid=CAST(? AS INTEGER) and (i.offline=1 or i.offline=2) and i.itemuuid=?";
        // Only top-level lines count, where parent_itemuuid is empty or null, so child lines are
        // not subtracted a second time.
        sub_sold = sub_sold + "Select  d.itemuuid, COALESCE(Sum(d.itemqty), 0) as sold From posdetail d Inner Join pos p On d.posuuid = p.posuuid Where  d.companyid = CAST(? AS INTEGER) and (d.parent_itemuuid='' or  d.parent_itemuuid is null ) and (p.offline=2 or p.offline=1)  and d.itemuuid=? group by d.itemuuid";
        // Rows with offline '3' or '4' are excluded. Linked rows count only when their description
        // marks an invoice, a return, an issue or a stock-issue receipt.
        String sub_trans = "SELECT t.itemuuid, COALESCE(sum(t.itemqty),0) as qty FROM inventoryitem_transaction t WHERE (t.offline is null or (t.offline <> '3' and t.offline <> '4')) and t.locuuid=? and t.itemuuid=? and (refuuid1 = '' or refuuid1 is null or (refuuid1 <> '' and (description like 'INV%' or description like 'Item returned%')) or description = 'issue' " + "or description like 'Stock Issue Receive%')";
        // The itemprice join can repeat each subquery row once per price row. max() takes the
        // value once instead of adding up the copies, and COALESCE turns a missing subquery into
        // 0.
        String query = "Select (COALESCE(max(on_q.onhand), 0) + COALESCE(max(rec_q.received), 0) - COALESCE(max(posd_q.sold), 0) + COALESCE(max(trans_q.qty), 0)) as onhand, " + " COALESCE(max(on_q.onhand), 0) as on_q_onhand, COALESCE(max(rec_q.received), 0) as rec_q_received, COALESCE(max(posd_q.sold), 0) as posd_q_sold, COALESCE(max(trans_q.qty), 0) as trans_q_qty  From inventoryitem i left join (" + sub_onhand + ") as on_q on on_q.itemuuid= i.itemuuid  Left Join itemprice p On i.itemuuid = p.itemuuid " + " left join (" + sub_receive + ") as rec_q on rec_q.itemuuid= i.itemuuid " + " left join (" + sub_sold + ") as posd_q on posd_q.itemuuid= i.itemuuid " + " left join (" + sub_trans + ") as trans_q on trans_q.itemuuid= i.itemuuid " + " where i.companyid=CAST(? AS INTEGER) and (p.locuuid=? or p.allbranch=1) and (p.offline <> '3' or p.offline is null) and i.itemuuid=? group by i.itemuuid;";
        // Bind values follow the order of the placeholders in the query above
        String company = String.valueOf(companyid);
        String item = String.valueOf(itemuuid);
        String loc = String.valueOf(locuuid);
        Cursor c = db.rawQuery(query, new String[]{loc, item, company, item, company, item, loc, item, company, loc, item});
        if (c.moveToFirst()) {
            onhand = c.getDouble(c.getColumnIndex("onhand"));
        }

        c.close();
        return onhand;
    }

    /**
     * params must hold three entries: the URL, the method ("Post" sends params[2] as the body,
     * anything else uses GET) and the body. params[2] is read even for GET, so it must be present.
     */
    public static class MakeNetworkCall extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            try {
                // Waits 100 ms before every request. An interrupted sleep is logged and the
                // request still goes ahead.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            String url = params[0];
            String VARIABLES = params[2];
            Log.d("BmoOnline", "URL: " + url);
            if (params[1].equals("Post"))
                {InputStream inputStream = ByPostMethod(url, VARIABLES);
                if (inputStream != null)
                { return ConvertStreamToString(inputStream); }
            } else { InputStream inputStream = ByGetMethod(url);
            if (inputStream != null)
                { return ConvertStreamToString(inputStream); } }
            // Callers test for this exact text, both on the whole reply and on single records, so
            // changing it would stop them from filtering it out.
            return "Something went wrong";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("BmoOnline", "Result: " + result);
        }
    }

    /**
     * Receives the label of the import that finished, such as "Contact" or "Petty Cash Custom
     * Type". This class calls only the one-argument form.
     */
    public interface OnActionCompleteListener {
        void onActionComplete(String action);

        void onActionComplete(String action, boolean status);
    }
}
