package com.mirotor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;

import com.mirotor.database.BMODatabase;
import com.mirotor.helper.FormatHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * Pulls tables from the host into the local SQLite database and pushes locally changed contact
 * history back. Every call goes through ServerRequest, so each table is written inside that
 * request's response callback, not before these methods return.
 */
public class BmoOnline {

    /**
     * Only the single-argument form is called in this class.
     */
    public interface OnActionCompleteListener {
        void onActionComplete(String message);
        void onActionComplete(String message, boolean autoipad);
    }

    /**
     * Replaces contacthistory_temp with the host's list of history ids and their update times.
     * importContactHistory joins against this table, so this import has to finish first.
     */
    public static void importContactHistoryTemp(final SQLiteDatabase db, String key, final OnActionCompleteListener complete_cb) {
        String urlString = "https://api.backend.example/APIv2/get_contacthistory_temp.php";
        String method = "Post";
        String parameter = String.format("key=%s", key);

        ServerRequest sr = new ServerRequest(response -> {
            // The response body is Base64 text wrapping a gzip stream of the row data.
            byte[] arrSymbol = Base64.decode(response, Base64.DEFAULT);

            String jsonData = Arrays.toString(arrSymbol);
            if (!TextUtils.isEmpty(jsonData) && !jsonData.contains("Your account expired"))
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(arrSymbol);
                GZIPInputStream gzis = null;
                InputStreamReader reader = null;
                BufferedReader in = null;

                StringBuilder item = new StringBuilder();

                try {
                    // GZIPInputStream reads the gzip header here, so a body that is not gzip fails
                    // at this point and leaves item empty.
                    gzis = new GZIPInputStream(bais);
                    // No charset is passed, so the platform default charset decodes the text.
                    reader = new InputStreamReader(gzis);
                    in = new BufferedReader(reader);

                    String readed;
                    // readLine drops line terminators, so a payload split across lines is joined
                    // with nothing between the pieces.
                    while ((readed = in.readLine()) != null) {
                        item.append(readed);
                    }

                } catch (IOException e) {
                    // On a read failure the stack trace is only printed and whatever text was read
                    // so far is still parsed below, after the table has been cleared.
                    e.printStackTrace();
                }

                String result = item.toString();

                String[] row_data = FormatHelper.splitProtocolInputString(result);

                // The table must exist before the delete and inserts below.
                BMODatabase.createTB(db, "contacthistory_temp");

                BMODatabase.isTableStructureIntact(db, "contacthistory_temp");

                // Clears every row, so the table holds only what this response carries.
                db.delete("contacthistory_temp", null, null);

                // Blank rows and rows equal to the host's "Something went wrong" text are skipped;
                // every other row is inserted.
                for (String rd : row_data) {
                    if (!TextUtils.isEmpty(rd) && !rd.contentEquals("Something went wrong") && !TextUtils.isEmpty(rd)) {
                        String[] cell_data = FormatHelper.splitInputString(rd);

                        ContentValues values = new ContentValues();

                        // Each row needs at least three fields, in this order; a shorter row
                        // throws ArrayIndexOutOfBoundsException.
                        values.put("contacthistory_id_temp", cell_data[0]);
                        values.put("histuuid", cell_data[1]);
                        values.put("updated_on", cell_data[2]);

                        db.insert("contacthistory_temp", null, values);
                    }
                }


                //Complete
                complete_cb.onActionComplete("Contact History Temp synced");
            }
        });

        sr.execute(urlString, method, parameter);
    }

    /**
     * Queues the history ids that need fetching and requests them from the host in batches of 20
     * rows. Returns one more than the number of batch requests started.
     */
    public static int importContactHistory(final SQLiteDatabase db, String key, final OnActionCompleteListener complete_cb) {
        BMODatabase.createTB(db, "contacthistory");

        BMODatabase.isTableStructureIntact(db, "contacthistory");

        // Clears contacthistory before the comparison query runs. With no local rows left, every
        // row of contacthistory_temp comes back with an empty hhistuuid and is queued.
        db.delete("contacthistory", null, null);

        int part = 0;

        List<String> histuuid_list = new ArrayList<String>();

        // get contacthistory - those hasn't update from host
        String sql_query = "SELECT COALESCE(h.histuuid, '') AS histuuid, " +
                "COALESCE(h.histuuid, '') AS hhistuuid, " +
                "COALESCE(h.updated_on, '') AS updated_on, " +
                "COALESCE(t.updated_on, '') AS updated_on_online FROM contacthistory h " +
                "LEFT JOIN contacthistory_temp t ON h.histuuid = t.histuuid " +
                "UNION " +
                "SELECT COALESCE(t.histuuid, '') AS histuuid, " +
                "COALESCE(h.histuuid, '') AS hhistuuid, " +
                "COALESCE(h.updated_on, '') AS updated_on, " +
                "COALESCE(t.updated_on, '') AS updated_on_online FROM contacthistory_temp t " +
                "LEFT JOIN contacthistory h ON h.histuuid = t.histuuid " +
                "WHERE h.histuuid IS NULL";

        // The first branch lists local rows with the host's time, if any. The second adds
        // host-only rows, whose hhistuuid is ''. COALESCE turns NULLs into '', so getString gives
        // '' rather than null for a missing side.
        Cursor cursor = db.rawQuery(sql_query, null);

        // rows are counted in batches of 20, whether or not they were queued
        int row_count = 0;
        while (cursor.moveToNext()) {
            String sql_updated_on = cursor.getString(cursor.getColumnIndex("updated_on"));
            Date xpress_updated_on = FormatHelper.parseDateTime(sql_updated_on);

            String sql_updated_on_online = cursor.getString(cursor.getColumnIndex("updated_on_online"));
            Date host_updated_on = FormatHelper.parseDateTime(sql_updated_on_online);

            // An id is queued when the host copy is newer, or when there is no local copy at all
            // (empty hhistuuid).
            if (host_updated_on.after(xpress_updated_on) || TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("hhistuuid")))) {
                // Ids are wrapped in colons and joined with commas, e.g. ids a and b are sent as
                // ":a:,:b:".
                histuuid_list.add(":" + cursor.getString(cursor.getColumnIndex("histuuid")) + ":");
            }

            row_count++;
            // Batches close on rows read, not ids queued. With 45 rows, parts 1 and 2 go out after
            // rows 20 and 40, and part 3 carries the last 5 queued ids.
            if (row_count == 20) {
                part++;
                importContactHistoryViaHistUUID(db, key, TextUtils.join(",", histuuid_list), part, complete_cb);
                row_count = 0;
                histuuid_list.clear();
            }
        }

        // Sends the ids left over after the last full batch of 20; nothing is sent when none
        // remain.
        if (histuuid_list.size() > 0) {
            part++;
            importContactHistoryViaHistUUID(db, key, TextUtils.join(",", histuuid_list), part, complete_cb);
        }

        // The cursor is closed only after every batch request has been started.
        cursor.close();

        // The result is the batch count plus one. 45 rows give 3 batches and return 4, and an
        // empty result returns 1.
        part++;
        return part;
    }

    /**
     * Fetches full contact history rows for a colon-wrapped, comma-joined id list. y_index only
     * labels the completion message.
     */
    public static void importContactHistoryViaHistUUID(final SQLiteDatabase db, String key, String histuuid, final int y_index, final OnActionCompleteListener complete_cb) {

        String urlString = "https://api.backend.example/APIv2/get_contacthistory_histuuid_multi.php";
        String method = "Post";
        // histuuid goes into the POST body exactly as built by importContactHistory.
        String parameter = String.format("key=%s&histuuid_multi=%s", key, histuuid);

        ServerRequest sr = new ServerRequest(response -> {
            byte[] arrSymbol = Base64.decode(response, Base64.DEFAULT);

            String jsonData = Arrays.toString(arrSymbol);
            if (!TextUtils.isEmpty(jsonData) && !jsonData.contains("Your account expired"))
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(arrSymbol);
                GZIPInputStream gzis = null;
                InputStreamReader reader = null;
                BufferedReader in = null;

                StringBuilder item = new StringBuilder();

                try {
                    gzis = new GZIPInputStream(bais);
                    reader = new InputStreamReader(gzis);
                    in = new BufferedReader(reader);

                    String readed;
                    while ((readed = in.readLine()) != null) {
                        item.append(readed);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                String result = item.toString();

                String[] row_data = FormatHelper.splitProtocolInputString(result);

                BMODatabase.createTB(db, "contacthistory");

                BMODatabase.isTableStructureIntact(db, "contacthistory");

                db.delete("contacthistory", "histuuid IN (?)", new String[]{histuuid});

                for (String rd : row_data) {
                    if (!TextUtils.isEmpty(rd) && !rd.contentEquals("Something went wrong") && !TextUtils.isEmpty(rd)) {
                        String[] cell_data = FormatHelper.splitInputString(rd);

                        ContentValues values = new ContentValues();

                        // The host row must carry at least 59 fields in this order, indices 0 to
                        // 58. A shorter row throws ArrayIndexOutOfBoundsException.
                        values.put("contact_hist_id", cell_data[0]);
                        values.put("histuuid", cell_data[1]);
                        values.put("groupuuid", cell_data[2]);
                        values.put("taskuuid", cell_data[3]);
                        // order is an SQL keyword. The brackets quote it, because ContentValues
                        // keys are written into the INSERT column list as given.
                        values.put("[order]", cell_data[4]);
                        values.put("customeruuid", cell_data[5]);
                        values.put("companyid", cell_data[6]);
                        values.put("itemuuid", cell_data[7]);
                        values.put("description", cell_data[8]);
                        values.put("upload_path", cell_data[9]);
                        values.put("reminder_date", cell_data[10]);
                        values.put("remind_by_email", cell_data[11]);
                        values.put("remind_by_sms", cell_data[12]);
                        values.put("remind_cust", cell_data[13]);
                        values.put("remind_admin", cell_data[14]);
                        values.put("remind_calendar_display", cell_data[15]);
                        values.put("calendar_display", cell_data[16]);
                        values.put("appointment", cell_data[17]);
                        values.put("transit", cell_data[18]);
                        values.put("location", cell_data[19]);
                        values.put("statusid", cell_data[20]);
                        values.put("statusuuid", cell_data[21]);
                        values.put("cheque_currency", cell_data[22]);
                        values.put("cheque_currency_uuid", cell_data[23]);
                        values.put("cheque_currency_rate", cell_data[24]);
                        values.put("cheque_amount", cell_data[25]);
                        values.put("cheque_detail", cell_data[26]);
                        values.put("cheque_other", cell_data[27]);
                        values.put("header_notify", cell_data[28]);
                        values.put("history_date", cell_data[29]);
                        values.put("service_by", cell_data[30]);
                        values.put("updated_on", cell_data[31]);
                        values.put("updated_by", cell_data[32]);
                        values.put("updated_byuuid", cell_data[33]);
                        values.put("createdate", cell_data[34]);
                        values.put("created_by", cell_data[35]);
                        values.put("created_byuuid", cell_data[36]);
                        values.put("promise_pay_date", cell_data[37]);
                        values.put("next_call_date", cell_data[38]);
                        values.put("clientuuid", cell_data[39]);
                        values.put("collectoruuid", cell_data[40]);
                        values.put("account_no", cell_data[41]);
                        values.put("outstanding_amt", cell_data[42]);
                        values.put("principle_amt", cell_data[43]);
                        values.put("ptp_amt", cell_data[44]);
                        values.put("cp_date", cell_data[45]);
                        values.put("cp_amt", cell_data[46]);
                        values.put("last_pay_date", cell_data[47]);
                        values.put("last_pay_amt", cell_data[48]);
                        values.put("service_no", cell_data[49]);
                        values.put("client_ref", cell_data[50]);
                        values.put("aging", cell_data[51]);
                        values.put("card_no", cell_data[52]);
                        values.put("x_30_days", cell_data[53]);
                        values.put("x_60_days", cell_data[54]);
                        values.put("x_90_days", cell_data[55]);
                        values.put("current", cell_data[56]);
                        values.put("time_in", cell_data[57]);
                        values.put("time_out", cell_data[58]);

                        // Rows stored from the host get offline 0. uploadContactHistory only
                        // selects offline 1, 2 or 3, so these rows are never sent back.
                        values.put("offline", 0);

                        db.insert("contacthistory", null, values);
                    }
                }


                //Complete
                complete_cb.onActionComplete(String.format(Locale.US, "Contact History Part %d synced", y_index));
            }
        });

        sr.execute(urlString, method, parameter);
    }

    /**
     * Replaces contacthistory_status with the host's list of statuses.
     */
    public static void importContactHistoryStatus(final SQLiteDatabase db, String key, final OnActionCompleteListener complete_cb) {
        String urlString = "https://api.backend.example/APIv2/get_contacthistory_status.php";
        String method = "Post";
        String parameter = String.format("key=%s", key);

        ServerRequest sr = new ServerRequest(response -> {
            byte[] arrSymbol = Base64.decode(response, Base64.DEFAULT);

            String jsonData = Arrays.toString(arrSymbol);
            if (!TextUtils.isEmpty(jsonData) && !jsonData.contains("Your account expired"))
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(arrSymbol);
                GZIPInputStream gzis = null;
                InputStreamReader reader = null;
                BufferedReader in = null;

                StringBuilder item = new StringBuilder();

                try {
                    gzis = new GZIPInputStream(bais);
                    reader = new InputStreamReader(gzis);
                    in = new BufferedReader(reader);

                    String readed;
                    while ((readed = in.readLine()) != null) {
                        item.append(readed);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                String result = item.toString();
                String[] row_data = FormatHelper.splitProtocolInputString(result);

                BMODatabase.createTB(db, "contacthistory_status");

                BMODatabase.isTableStructureIntact(db, "contacthistory_status");

                // Clears every row first, so the table holds only what this response carries.
                db.delete("contacthistory_status", null, null);

                for (String rd : row_data) {
                    if (!TextUtils.isEmpty(rd) && !rd.contentEquals("Something went wrong") && !TextUtils.isEmpty(rd)) {
                        String[] cell_data = FormatHelper.splitInputString(rd);

                        ContentValues values = new ContentValues();

                        // Each row needs at least four fields, in this order.
                        values.put("statusid", cell_data[0]);
                        values.put("statusuuid", cell_data[1]);
                        values.put("status_name", cell_data[2]);
                        values.put("companyid", cell_data[3]);

                        // 0 keeps host rows apart from locally created or changed ones.
                        values.put("offline", 0);

                        db.insert("contacthistory_status", null, values);
                    }
                }

                //Complete
                complete_cb.onActionComplete("Contact History Status synced");
            }
        });

        sr.execute(urlString, method, parameter);
    }

    /**
     * Replaces contacthistory_serviceby with the host's rows.
     */
    public static void importContactHistoryServiceBy(final SQLiteDatabase db, String key, final OnActionCompleteListener complete_cb) {
        String urlString = "https://api.backend.example/APIv2/get_contacthistory_serviceby2.php";
        String method = "Post";
        String parameter = String.format("key=%s", key);

        ServerRequest sr = new ServerRequest(response -> {
            byte[] arrSymbol = Base64.decode(response, Base64.DEFAULT);

            String jsonData = Arrays.toString(arrSymbol);
            if (!TextUtils.isEmpty(jsonData) && !jsonData.contains("Your account expired"))
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(arrSymbol);
                GZIPInputStream gzis = null;
                InputStreamReader reader = null;
                BufferedReader in = null;

                StringBuilder item = new StringBuilder();

                try {
                    gzis = new GZIPInputStream(bais);
                    reader = new InputStreamReader(gzis);
                    in = new BufferedReader(reader);

                    String readed;
                    while ((readed = in.readLine()) != null) {
                        item.append(readed);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                String result = item.toString();
                String[] row_data = FormatHelper.splitProtocolInputString(result);

                BMODatabase.createTB(db, "contacthistory_serviceby");

                BMODatabase.isTableStructureIntact(db, "contacthistory_serviceby");

                // Clears every row first, so the table holds only what this response carries.
                db.delete("contacthistory_serviceby", null, null);

                for (String rd : row_data) {
                    if (!TextUtils.isEmpty(rd) && !rd.contentEquals("Something went wrong") && !TextUtils.isEmpty(rd)) {
                        String[] cell_data = FormatHelper.splitInputString(rd);

                        ContentValues values = new ContentValues();

                        // Each row needs at least nine fields, in this order.
                        values.put("service_id", cell_data[0]);
                        values.put("companyid", cell_data[1]);
                        values.put("serviceuuid", cell_data[2]);
                        values.put("histuuid", cell_data[3]);
                        values.put("serviceby", cell_data[4]);
                        values.put("servicebyuuid", cell_data[5]);
                        values.put("createdby", cell_data[6]);
                        values.put("createdbyuuid", cell_data[7]);
                        values.put("createdon", cell_data[8]);

                        // 0 keeps host rows apart from locally created or changed ones.
                        values.put("offline", 0);

                        db.insert("contacthistory_serviceby", null, values);
                    }
                }

                //Complete
                complete_cb.onActionComplete("Contact History Service By synced");
            }
        });

        sr.execute(urlString, method, parameter);
    }

    /**
     * Sends each local contact history row whose offline flag is 1, 2 or 3 to the host, one
     * request per row. Returns the number of rows selected, which equals the number of requests
     * started.
     */
    public static int uploadContactHistory(final SQLiteDatabase db, String key, final OnActionCompleteListener complete_cb) {
        BMODatabase.createTB(db, "contacthistory");

        BMODatabase.isTableStructureIntact(db, "contacthistory");

        Cursor cursor = db.query("contacthistory", null, "offline = '1' OR offline = '2' OR offline = '3'", null, null, null, null);
        // Counted before iterating, so the return value is fixed even if rows change while
        // requests run.
        int i = cursor.getCount();
        while (cursor.moveToNext()) {

            String urlString = "https://api.backend.example/API/set_contacthistory2.php";
            String method = "Post";
            // The offline value is sent along as stored, so the host receives 1, 2 or 3 for each
            // row.
            String parameter = String.format("key=%s" +
                            "&contact_hist_id=%s" +
                            "&histuuid=%s" +
                            "&groupuuid=%s" +
                            "&taskuuid=%s" +
                            "&order=%s" +
                            "&customeruuid=%s" +
                            "&companyid=%s" +
                            "&itemuuid=%s" +
                            "&description=%s" +
                            "&upload_path=%s" +
                            "&reminder_date=%s" +
                            "&remind_by_email=%s" +
                            "&remind_by_sms=%s" +
                            "&remind_cust=%s" +
                            "&remind_admin=%s" +
                            "&remind_calendar_display=%s" +
                            "&calendar_display=%s" +
                            "&appointment=%s" +
                            "&transit=%s" +
                            "&location=%s" +
                            "&statusid=%s" +
                            "&statusuuid=%s" +
                            "&cheque_currency=%s" +
                            "&cheque_currency_uuid=%s" +
                            "&cheque_currency_rate=%s" +
                            "&cheque_amount=%s" +
                            "&cheque_detail=%s" +
                            "&cheque_other=%s" +
                            "&header_notify=%s" +
                            "&history_date=%s" +
                            "&service_by=%s" +
                            "&updated_on=%s" +
                            "&updated_by=%s" +
                            "&updated_byuuid=%s" +
                            "&createdate=%s" +
                            "&created_by=%s" +
                            "&created_byuuid=%s" +
                            "&promise_pay_date=%s" +
                            "&next_call_date=%s" +
                            "&clientuuid=%s" +
                            "&collectoruuid=%s" +
                            "&account_no=%s" +
                            "&outstanding_amt=%s" +
                            "&principle_amt=%s" +
                            "&ptp_amt=%s" +
                            "&cp_date=%s" +
                            "&cp_amt=%s" +
                            "&last_pay_date=%s" +
                            "&last_pay_amt=%s" +
                            "&service_no=%s" +
                            "&client_ref=%s" +
                            "&aging=%s" +
                            "&card_no=%s" +
                            "&x_30_days=%s" +
                            "&x_60_days=%s" +
                            "&x_90_days=%s" +
                            "&current=%s" +
                            "&time_in=%s" +
                            "&time_out=%s" +
                            "&offline=%s",
                    key,
                    cursor.getString(cursor.getColumnIndex("contact_hist_id")),
                    cursor.getString(cursor.getColumnIndex("histuuid")),
                    cursor.getString(cursor.getColumnIndex("groupuuid")),
                    cursor.getString(cursor.getColumnIndex("taskuuid")),
                    cursor.getString(cursor.getColumnIndex("order")),
                    cursor.getString(cursor.getColumnIndex("customeruuid")),
                    cursor.getString(cursor.getColumnIndex("companyid")),
                    cursor.getString(cursor.getColumnIndex("itemuuid")),
                    cursor.getString(cursor.getColumnIndex("description")),
                    cursor.getString(cursor.getColumnIndex("upload_path")),
                    cursor.getString(cursor.getColumnIndex("reminder_date")),
                    cursor.getString(cursor.getColumnIndex("remind_by_email")),
                    cursor.getString(cursor.getColumnIndex("remind_by_sms")),
                    cursor.getString(cursor.getColumnIndex("remind_cust")),
                    cursor.getString(cursor.getColumnIndex("remind_admin")),
                    cursor.getString(cursor.getColumnIndex("remind_calendar_display")),
                    cursor.getString(cursor.getColumnIndex("calendar_display")),
                    cursor.getString(cursor.getColumnIndex("appointment")),
                    cursor.getString(cursor.getColumnIndex("transit")),
                    cursor.getString(cursor.getColumnIndex("location")),
                    cursor.getString(cursor.getColumnIndex("statusid")),
                    cursor.getString(cursor.getColumnIndex("statusuuid")),
                    cursor.getString(cursor.getColumnIndex("cheque_currency")),
                    cursor.getString(cursor.getColumnIndex("cheque_currency_uuid")),
                    cursor.getString(cursor.getColumnIndex("cheque_currency_rate")),
                    cursor.getString(cursor.getColumnIndex("cheque_amount")),
                    cursor.getString(cursor.getColumnIndex("cheque_detail")),
                    cursor.getString(cursor.getColumnIndex("cheque_other")),
                    cursor.getString(cursor.getColumnIndex("header_notify")),
                    cursor.getString(cursor.getColumnIndex("history_date")),
                    cursor.getString(cursor.getColumnIndex("service_by")),
                    cursor.getString(cursor.getColumnIndex("updated_on")),
                    cursor.getString(cursor.getColumnIndex("updated_by")),
                    cursor.getString(cursor.getColumnIndex("updated_byuuid")),
                    cursor.getString(cursor.getColumnIndex("createdate")),
                    cursor.getString(cursor.getColumnIndex("created_by")),
                    cursor.getString(cursor.getColumnIndex("created_byuuid")),
                    cursor.getString(cursor.getColumnIndex("promise_pay_date")),
                    cursor.getString(cursor.getColumnIndex("next_call_date")),
                    cursor.getString(cursor.getColumnIndex("clientuuid")),
                    cursor.getString(cursor.getColumnIndex("collectoruuid")),
                    cursor.getString(cursor.getColumnIndex("account_no")),
                    cursor.getString(cursor.getColumnIndex("outstanding_amt")),
                    cursor.getString(cursor.getColumnIndex("principle_amt")),
                    cursor.getString(cursor.getColumnIndex("ptp_amt")),
                    cursor.getString(cursor.getColumnIndex("cp_date")),
                    cursor.getString(cursor.getColumnIndex("cp_amt")),
                    cursor.getString(cursor.getColumnIndex("last_pay_date")),
                    cursor.getString(cursor.getColumnIndex("last_pay_amt")),
                    cursor.getString(cursor.getColumnIndex("service_no")),
                    cursor.getString(cursor.getColumnIndex("client_ref")),
                    cursor.getString(cursor.getColumnIndex("aging")),
                    cursor.getString(cursor.getColumnIndex("card_no")),
                    cursor.getString(cursor.getColumnIndex("x_30_days")),
                    cursor.getString(cursor.getColumnIndex("x_60_days")),
                    cursor.getString(cursor.getColumnIndex("x_90_days")),
                    cursor.getString(cursor.getColumnIndex("current")),
                    cursor.getString(cursor.getColumnIndex("time_in")),
                    cursor.getString(cursor.getColumnIndex("time_out")),
                    cursor.getString(cursor.getColumnIndex("offline"))
            );

            // The callback fires once per response with the same message, whatever the host
            // replied.
            ServerRequest sr = new ServerRequest(response -> complete_cb.onActionComplete("Contact History uploaded"));

            sr.execute(urlString, method, parameter);
        }
        cursor.close();

        // update the uploaded record, basically to reset back to 0
        ContentValues values = new ContentValues();

        values.put("offline", "0");

        // This runs right after the requests are started, without waiting for any response. Rows
        // with offline 3 keep their flag.
        db.update("contacthistory", values, "(offline = '1' OR offline = '2')", null);

        // A result of 0 means no request was started and no callback will come from this method.
        return i;
    }
}
