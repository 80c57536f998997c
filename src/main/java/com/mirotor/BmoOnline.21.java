package com.mirotor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.mirotor.database.BMODatabase;
import com.mirotor.helper.FormatHelper;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

/**
 * Helpers that send one request to the backend and either return the reply text or write it into
 * the local SQLite tables.
 */
public class BmoOnline {

    public interface OnActionCompleteListener {
        public void onActionComplete(String response);
        public void onActionComplete(String action, boolean ok);
    }

    public static class ServerRequestDirect {
        /**
         * Runs on the calling thread. params must hold at least three entries in the order url,
         * method, data; data is read even for GET, so a placeholder must still be passed there.
         */
        protected String sendRequest(String... params) {
            String url      = params[0];
            String method   = params[1];
            String data     = params[2];
            InputStream in;
            Log.d("BmoOnline","URL: "+url);
            // Only the exact, case-sensitive "Post" sends a POST; any other method string falls
            // through to GET.
            if ( method.equals("Post")) {
                in=ByPostMethod(url, data);

            }else{
                in=ByGetMethod(url);
            }
            if ( in != null)
            {
                return ConvertStreamToString(in);
            }else{
                // A null stream becomes this fixed text instead of null, and callers compare
                // against that exact text to skip it.
                return "Something went wrong";
            }

        }
    }

    /**
     * Same request as ServerRequestDirect, run on the AsyncTask worker thread, with the reply
     * handed to a listener.
     */
    public static class ServerRequest extends AsyncTask<String, Void, String> {
        public interface OnMesssageReceivedListener {
            void onMessageReceived(String response);
        }

        private final OnMesssageReceivedListener mListener;

        public ServerRequest(OnMesssageReceivedListener listener) {
            mListener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Every request waits about one second before it starts. An interrupt only cuts
                // the wait short; the request still goes out.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String url = params[0];
            String method = params[1];
            String data = params[2];
            InputStream in;
            Log.d("BmoOnline", "URL: " + url);
            if (method.equals("Post")) {
                in = ByPostMethod(url, data);

            } else {
                in = ByGetMethod(url);
            }
            String response = in != null ? ConvertStreamToString(in) : "Something went wrong";
            // The listener runs here on the background thread, not in onPostExecute, so it must
            // not touch views directly. A null listener fails here, after the request has already
            // been sent.
            mListener.onMessageReceived(response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }


    /**
     * Returns the reply from doInBackground so callers can wait on it with get().
     */
    public static class MakeNetworkCall extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Shorter 100 ms wait than ServerRequest; an interrupt is logged and the request
                // continues.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String link = params[0];
            String method = params[1];
            String data = params[2];
            InputStream in;
            Log.d("BmoOnline", "URL: " + link);
            if (method.equals("Post")) {
                in = ByPostMethod(link, data);
            } else {
                in = ByGetMethod(link);
            }
            return in != null ? ConvertStreamToString(in) : "Something went wrong";


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The response may carry credentials, so only its size is logged
            Log.d("BmoOnline", "Result length: " + (result != null ? result.length() : 0));

        }
    }



    public static void syncItemCategory(){

    }

    /**
     * Fetches the company records for key and inserts each one as a row of companyinfo.
     */
    public static void syncCompanyInfo(SQLiteDatabase db,String key) {
        String url = "https://api.backend.example/API/get_companyinfo.php";   //API

        String
        dataToSend = "key=" + key;
        try {
            // get() blocks the calling thread until the network task has finished and returned its
            // text.
            String result = new MakeNetworkCall().execute(url, "Post", dataToSend).get();
            //-----------------------
            if (!TextUtils.isEmpty(result) && !result.contains("Your account expired")) {
                // 预先拆分字符串为字段数组
                String[] values = FormatHelper.PATTERN_VALUE.split(result);

                // 创建表
                BMODatabase.createTB(db,"companyinfo");

                // 检查表结构完整性
                BMODatabase.isTableStructureIntact(db,"companyinfo");

                // 循环遍历记录
                for (String sValue : values) {
                    // Skips blank records and the sentinel that MakeNetworkCall returns when no
                    // stream was obtained.
                    if (!TextUtils.isEmpty(sValue) && !sValue.contentEquals("Something went wrong")) {
                        // Each record must split into at least 121 fields, since indexes up to 120
                        // are read. A shorter record throws ArrayIndexOutOfBoundsException, which
                        // the catch below does not handle, so records after it are not inserted.
                        String[] fields = FormatHelper.splitInputString(sValue);

                        //-----------------------
                        ContentValues contentvalues = new ContentValues();
                        // Field positions are fixed, so the server must send the columns in
                        // exactly this order; index 87 is read out of sequence for last_login.
                        contentvalues.put("companyid",fields[0]);
                        contentvalues.put("companycode",fields[1]);
                        contentvalues.put("companyname",fields[2]);
                        contentvalues.put("expirydate",fields[3]);
                        contentvalues.put("companyadd",fields[4]);
                        contentvalues.put("companyadd2",fields[5]);
                        contentvalues.put("companystate",fields[6]);
                        contentvalues.put("companypostcode",fields[7]);
                        contentvalues.put("companycountry",fields[8]);
                        contentvalues.put("companyphone",fields[9]);
                        contentvalues.put("companyfax",fields[10]);
                        contentvalues.put("companycsphone",fields[11]);
                        contentvalues.put("companycsicno",fields[12]);
                        contentvalues.put("companyahphone",fields[13]);
                        contentvalues.put("companyemail",fields[14]);
                        contentvalues.put("companyarmail",fields[15]);
                        contentvalues.put("companyordermail",fields[16]);
                        contentvalues.put("companyapmail",fields[17]);
                        contentvalues.put("companywebadd",fields[18]);
                        contentvalues.put("companycity",fields[19]);
                        contentvalues.put("companymailadd",fields[20]);
                        contentvalues.put("companymailadd2",fields[21]);
                        contentvalues.put("companymailstate",fields[22]);
                        contentvalues.put("companymailpostcode",fields[23]);
                        contentvalues.put("companymailcity",fields[24]);
                        contentvalues.put("companymailcountry",fields[25]);
                        // -----
                        contentvalues.put("comfiscalstart",fields[26]);
                        contentvalues.put("comfiscalend",fields[27]);
                        contentvalues.put("comearliesttrans",fields[28]);
                        //--- Bank
                        contentvalues.put("combankname",fields[29]);
                        contentvalues.put("comaccname",fields[30]);
                        contentvalues.put("combankaccount",fields[31]);
                        contentvalues.put("combankname2",fields[32]);
                        contentvalues.put("comaccname2",fields[33]);
                        contentvalues.put("combankaccount2",fields[34]);
                        contentvalues.put("combankname3",fields[35]);
                        contentvalues.put("comaccname3",fields[36]);
                        contentvalues.put("combankaccount3",fields[37]);
                        contentvalues.put("combankname4",fields[38]);
                        contentvalues.put("comaccname4",fields[39]);
                        contentvalues.put("combankaccount4",fields[40]);
                        //----
                        contentvalues.put("company_est_date",fields[41]);
                        contentvalues.put("company_opr_date",fields[42]);
                        contentvalues.put("tax_no_ref",fields[43]);
                        contentvalues.put("emp_no",fields[44]);
                        // default details
                        contentvalues.put("datecreation",fields[45]);
                        contentvalues.put("dateupdate",fields[46]);
                        // last_login is put again further down from the same index; the later put
                        // replaces this one with the same value.
                        contentvalues.put("last_login",fields[87]);
                        //---
                        contentvalues.put("datedelete",fields[47]);
                        contentvalues.put("deleteby",fields[48]);
                        contentvalues.put("insertby",fields[49]);
                        contentvalues.put("updateby",fields[50]);
                        contentvalues.put("status",fields[51]);
                        contentvalues.put("company_reg_no",fields[52]);
                        contentvalues.put("comlogo",fields[53]);
                        contentvalues.put("letterhead",fields[54]);

                        // default details
                        contentvalues.put("companyuuid",fields[55]);
                        contentvalues.put("activationlink",fields[56]);

                        contentvalues.put("acc_status",fields[57]);
                        contentvalues.put("businesstype",fields[58]);
                        contentvalues.put("companytype",fields[59]);

                        contentvalues.put("module_id",fields[60]);
                        contentvalues.put("parent_company_id",fields[61]);
                        contentvalues.put("next_child_company_code",fields[62]);
                        contentvalues.put("clinic_package_id",fields[63]);
                        contentvalues.put("clinic_case_id",fields[64]);

                        contentvalues.put("smtpserver",fields[65]);
                        contentvalues.put("smtpusername",fields[66]);
                        contentvalues.put("smtppassword",fields[67]);
                        contentvalues.put("company_page_title",fields[68]);
                        contentvalues.put("company_domain_name",fields[69]);
                        contentvalues.put("company_eleave_faq_page",fields[70]);
                        contentvalues.put("company_login_page",fields[71]);
                        contentvalues.put("company_logout_url",fields[72]);
                        contentvalues.put("company_mail_limit_send_per_month",fields[73]);

                        // mailbox fields
                        contentvalues.put("mailbox_address",fields[74]);
                        contentvalues.put("mailbox_password",fields[75]);
                        contentvalues.put("mailbox_username",fields[76]);
                        contentvalues.put("mailbox_host",fields[77]);
                        contentvalues.put("mailbox_service",fields[78]);
                        contentvalues.put("mailbox_service_port",fields[79]);
                        contentvalues.put("mailbox_smtp_limit",fields[80]);

                        contentvalues.put("upload_folder_name",fields[81]);
                        contentvalues.put("cutoffdate",fields[82]);
                        contentvalues.put("introducer_id",fields[83]);
                        contentvalues.put("payment_status",fields[84]);
                        contentvalues.put("generate_payroll_script",fields[85]);
                        contentvalues.put("url_header",fields[86]);
                        contentvalues.put("last_login",fields[87]);
                        contentvalues.put("last_login_from",fields[88]);
                        contentvalues.put("show_diagram",fields[89]);
                        contentvalues.put("dashboard",fields[90]);
                        contentvalues.put("ecomm",fields[91]);
                        contentvalues.put("demoaccount",fields[92]);
                        contentvalues.put("enabled_hrm_key",fields[93]);
                        contentvalues.put("hrdf",fields[94]);
                        contentvalues.put("branch_config",fields[95]);
                        contentvalues.put("max_email_per_day",fields[96]);
                        contentvalues.put("total_daily_mail_usage",fields[97]);
                        contentvalues.put("mail_usage_dateupdate",fields[98]);
                        contentvalues.put("sales_person_with_membership",fields[99]);
                        contentvalues.put("deduct_qty_inv",fields[100]);
                        contentvalues.put("deduct_qty_cs",fields[101]);
                        contentvalues.put("do_based_on",fields[102]);
                        contentvalues.put("inv_based_on",fields[103]);
                        contentvalues.put("system_start_date",fields[104]);
                        contentvalues.put("payment_page",fields[105]);
                        contentvalues.put("branch_limit",fields[106]);
                        contentvalues.put("secondary_top_menu",fields[107]);
                        contentvalues.put("custom_label_group",fields[108]);
                        contentvalues.put("commissionpool",fields[109]);
                        contentvalues.put("emailAlertSMTP",fields[110]);
                        contentvalues.put("upload_storage",fields[111]);

                        contentvalues.put("api_daily_count",fields[112]);
                        contentvalues.put("pos_terminal",fields[113]);
                        contentvalues.put("stock_alert",fields[114]);
                        contentvalues.put("round_up",fields[115]);
                        contentvalues.put("tax_type",fields[116]);
                        contentvalues.put("centralized_tax",fields[117]);
                        contentvalues.put("pos_tcp",fields[118]);
                        contentvalues.put("gst_no",fields[119]);
                        contentvalues.put("vat_no",fields[120]);

                        //------- Insert table
                        db.insert("companyinfo", null, contentvalues);
                        //-----------------------
                    }
                }//end for
            } //end if
        } catch (InterruptedException | ExecutionException e) {
            // An interrupted or failed network task is only printed. Nothing has been inserted at
            // that point, because get() throws before the loop starts.
            e.printStackTrace();
        }
    }

    /**
     * Returns admin_id for the first admin row whose adminuuid matches, or null when no row
     * matches.
     */
    public static Integer getAdminIDViaUUID(SQLiteDatabase db, String uuid) {
        Cursor  cursor = db.query( "admin",
                new String[] { "COALESCE(admin_id,'')" },
                "adminuuid = ?", new String[] {uuid}, null, null, null);
        Integer  outValue = null ;
        if (cursor.moveToFirst()) {
            // A matching row with a NULL admin_id comes back as '' from COALESCE, which getInt
            // reads as 0. So 0 means a row was found without an id, which is distinct from null.
            outValue = (cursor.getInt(0));
        }
        cursor.close();
        return  outValue ;
    }

    public void  syncReceiptSub_get_sync_start_date(Context c, String key, String syncDate){
    }

}
