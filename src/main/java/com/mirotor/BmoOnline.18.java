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
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

/**
 * Static helpers that sync local SQLite tables with the backend. Each import replaces a whole
 * local table with the server's rows. Each upload posts every row whose offline flag is 1, 2 or 3.
 */
public class BmoOnline {

    /**
     * Only the single-argument overload is called in this class.
     */
    public interface OnActionCompleteListener {
        void onActionComplete(String message);
        void onActionComplete(String message, boolean reCheckNet);
    }

    /**
     * Refills temp_table from the server, then calls uploadItem, then notifies the listener. The
     * response must be Base64 text wrapping gzip bytes.
     */
    public static void importItemTemp(SQLiteDatabase db, String key, final OnActionCompleteListener listener) {
        // The key goes into the form body unencoded, so a key containing '&', '=' or '%' would
        // change how the body is split into fields.
        String data_txt = String.format("key=%s",key);

        //ServerRequest class use for internet call
        new ServerRequest(result -> {
            // Android's Base64.decode throws IllegalArgumentException on malformed input, and
            // nothing in this callback catches it.
            byte[] zipBytes = Base64.decode(result, Base64.DEFAULT);
            String data1 = Arrays.toString(zipBytes);
            if (TextUtils.isEmpty(data1) || data1.contains("Your account expired")) {
                // This return skips both the table refresh and the listener, so the caller gets no
                // completion message on this path.
                return;
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(zipBytes);
            StringBuilder outStr = new StringBuilder();
            try {
                // A payload without a gzip header makes this constructor throw ZipException, an
                // IOException, which the catch below handles.
                GZIPInputStream gis = new GZIPInputStream(bis);
                // With no charset given, InputStreamReader uses the platform default, which is
                // UTF-8 on Android.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis));

                String line;
                // readLine strips line terminators and lines are appended with nothing between
                // them. Row and column separators in the payload therefore cannot be newlines, or
                // rows would merge.
                while ((line = bufferedReader.readLine()) != null) {
                    outStr.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String output = outStr.toString();
            String[] splitRows = FormatHelper.splitProtocolInputString(output);
            // The table must exist before the delete and the inserts, or both would fail on a
            // missing table.
            BMODatabase.createTB(db, "temp_table");
            BMODatabase.isTableStructureIntact(db, "temp_table");
            // All existing rows are removed first, so the table mirrors only this response. Rows
            // not yet uploaded are lost too.
            db.delete("temp_table",null,null);

            // Empty rows and rows exactly equal to "Something went wrong" are skipped. The match
            // is exact, so the same text with extra whitespace is parsed as data.
            for(String row : splitRows) {
                if (!TextUtils.isEmpty(row))
                    if(!row.contentEquals("Something went wrong"))
                        if (!TextUtils.isEmpty(row)) {
                            // Columns are read by position. A temp row needs at least 5 fields
                            // (indices 0 to 4), or the array access throws
                            // ArrayIndexOutOfBoundsException and stops the loop.
                            String[] column = FormatHelper.splitInputString(row);


                            ContentValues values = new ContentValues();

                            values.put("tempid", column[0]);
                            values.put("tempuuid", column[1]);
                            values.put("datecreation", column[2]);
                            values.put("dateupdate", column[3]);
                            values.put("datedelete", column[4]);

                            // SQLiteDatabase.insert returns -1 instead of throwing on a constraint
                            // error, so a rejected row is dropped silently.
                            db.insert("temp_table", null, values);

                        }
            }

            // This runs only after every row has been inserted, and the listener below is called
            // only once it returns.
            uploadItem(db, key);
            listener.onActionComplete("Items uploaded");
        }).execute("https://api.backend.example/APIv2/get_item_temp.php", "Post", data_txt);

    }

    /**
     * Same flow as importItemTemp, for pos_progress_status. Each row needs at least 11 fields
     * (indices 0 to 10).
     */
    public static void importPOSProgressStatus(SQLiteDatabase db, String key, final OnActionCompleteListener listener) {
        String data_txt = String.format("key=%s",key);

        //ServerRequest class use for internet call
        new ServerRequest(result -> {
            byte[] zipBytes = Base64.decode(result, Base64.DEFAULT);
            String data1 = Arrays.toString(zipBytes);
            if (TextUtils.isEmpty(data1) || data1.contains("Your account expired")) {
                return;
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(zipBytes);
            StringBuilder outStr = new StringBuilder();
            try {
                GZIPInputStream gis = new GZIPInputStream(bis);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    outStr.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String output = outStr.toString();
            String[] splitRows = FormatHelper.splitProtocolInputString(output);
            BMODatabase.createTB(db, "pos_progress_status");
            BMODatabase.isTableStructureIntact(db, "pos_progress_status");
            db.delete("pos_progress_status",null,null);

            for(String row : splitRows) {
                if (!TextUtils.isEmpty(row))
                    if(!row.contentEquals("Something went wrong"))
                        if (!TextUtils.isEmpty(row)) {
                            String[] column = FormatHelper.splitInputString(row);


                            ContentValues values = new ContentValues();

                            values.put("pos_prog_id", column[0]);
                            values.put("pos_prog_uuid", column[1]);
                            values.put("companyid", column[2]);
                            values.put("posuuid", column[3]);
                            values.put("posdtluuid", column[4]);
                            values.put("status", column[5]);
                            values.put("create_date", column[6]);
                            values.put("insert_by", column[7]);
                            values.put("cancelnotice", column[8]);
                            values.put("itemcode", column[9]);
                            values.put("itemuuid", column[10]);


                            // Imported rows get offline 0, so the upload queries, which select
                            // only 1, 2 or 3, never send server rows back.
                            values.put("offline", 0);

                            db.insert("pos_progress_status", null, values);

                        }
            }

            // This is called even when the response held no usable rows, leaving the table empty.
            listener.onActionComplete("Pos progress status synced");
        }).execute("https://api.backend.example/APIv2/get_pos_progress_status.php", "Post", data_txt);

    }

    /**
     * Same flow for vehicle_doc. Each row needs at least 11 fields (indices 0 to 10).
     */
    public static void importVehicleDoc(SQLiteDatabase db, String key, final OnActionCompleteListener listener) {
        String data_txt = String.format("key=%s",key);

        //ServerRequest class use for internet call
        new ServerRequest(result -> {
            byte[] zipBytes = Base64.decode(result, Base64.DEFAULT);
            String data1 = Arrays.toString(zipBytes);
            if (TextUtils.isEmpty(data1) || data1.contains("Your account expired")) {
                return;
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(zipBytes);
            StringBuilder outStr = new StringBuilder();
            try {
                GZIPInputStream gis = new GZIPInputStream(bis);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    outStr.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String output = outStr.toString();
            String[] splitRows = FormatHelper.splitProtocolInputString(output);
            BMODatabase.createTB(db, "vehicle_doc");
            BMODatabase.isTableStructureIntact(db, "vehicle_doc");
            db.delete("vehicle_doc",null,null);

            for(String row : splitRows) {
                if (!TextUtils.isEmpty(row))
                    if(!row.contentEquals("Something went wrong"))
                        if (!TextUtils.isEmpty(row)) {
                            String[] column = FormatHelper.splitInputString(row);



                            ContentValues values = new ContentValues();

                            values.put("vehicle_doc_id", column[0]);
                            // The column name has a double underscore and must match the table
                            // column exactly as written.
                            values.put("vehicle__docuuid", column[1]);
                            values.put("vhcuuid", column[2]);
                            values.put("companyid", column[3]);
                            values.put("refuuid", column[4]);
                            values.put("refuuid1", column[5]);
                            values.put("created_date", column[6]);
                            values.put("mileage", column[7]);
                            values.put("next_serv_date", column[8]);
                            values.put("next_serv_remark", column[9]);
                            values.put("next_serv_mileage", column[10]);


                            // 0 keeps freshly imported rows out of the offline 1 to 3 set that the
                            // uploads pick up.
                            values.put("offline", 0);

                            db.insert("vehicle_doc", null, values);

                        }
            }

            listener.onActionComplete("Vehicle Doc synced");
        }).execute("https://api.backend.example/APIv2/get_vehicle_doc.php", "Post", data_txt);

    }

    /**
     * Same flow for vehicle. Each row needs at least 28 fields (indices 0 to 27), and the field
     * order must match these puts.
     */
    public static void importVehicle(SQLiteDatabase db, String key, final OnActionCompleteListener listener) {
        String data_txt = String.format("key=%s",key);

        //ServerRequest class use for internet call
        new ServerRequest(result -> {
            byte[] zipBytes = Base64.decode(result, Base64.DEFAULT);
            String data1 = Arrays.toString(zipBytes);
            if (TextUtils.isEmpty(data1) || data1.contains("Your account expired")) {
                return;
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(zipBytes);
            StringBuilder outStr = new StringBuilder();
            try {
                GZIPInputStream gis = new GZIPInputStream(bis);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    outStr.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String output = outStr.toString();
            String[] splitRows = FormatHelper.splitProtocolInputString(output);
            BMODatabase.createTB(db, "vehicle");
            BMODatabase.isTableStructureIntact(db, "vehicle");
            db.delete("vehicle",null,null);

            for(String row : splitRows) {
                if (!TextUtils.isEmpty(row))
                    if(!row.contentEquals("Something went wrong"))
                        if (!TextUtils.isEmpty(row)) {
                            String[] column = FormatHelper.splitInputString(row);



                            ContentValues values = new ContentValues();

                            values.put("vhcid", column[0]);
                            values.put("companyid", column[1]);
                            values.put("vhcuuid", column[2]);
                            values.put("customeruuid", column[3]);
                            values.put("regno", column[4]);
                            values.put("created_byuuid", column[5]);
                            values.put("model", column[6]);
                            values.put("maker", column[7]);
                            values.put("mileage", column[8]);
                            values.put("color", column[9]);

                            values.put("remark", column[10]);
                            values.put("buyingprice", column[11]);
                            values.put("sellingprice", column[12]);
                            values.put("create_date", column[13]);

                            values.put("photo1", column[14]);
                            values.put("photo2", column[15]);

                            values.put("photo3", column[16]);
                            values.put("photo4", column[17]);
                            values.put("photo5", column[18]);
                            values.put("photo6", column[19]);
                            values.put("photo7", column[20]);
                            values.put("photo8", column[21]);
                            values.put("photo9", column[22]);
                            values.put("photo10", column[23]);

                            values.put("vin", column[24]);
                            values.put("engine_no", column[25]);
                            values.put("road_tax_expiry", column[26]);
                            values.put("chassis_no", column[27]);


                            // 0 marks each row as coming from the server, not as a pending local
                            // change.
                            values.put("offline", 0);

                            db.insert("vehicle", null, values);

                        }
            }

            listener.onActionComplete("Vehicle synced");
        }).execute("https://api.backend.example/APIv2/get_vehicle.php", "Post", data_txt);

    }

    /**
     * Same flow for contacthistory_task. Each row needs at least 49 fields (indices 0 to 48).
     */
    public static void importContactHistoryTask(SQLiteDatabase db, String key, final OnActionCompleteListener listener) {
        String data_txt = String.format("key=%s",key);

        //ServerRequest class use for internet call
        new ServerRequest(result -> {
            byte[] zipBytes = Base64.decode(result, Base64.DEFAULT);
            String data1 = Arrays.toString(zipBytes);
            if (TextUtils.isEmpty(data1) || data1.contains("Your account expired")) {
                return;
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(zipBytes);
            StringBuilder outStr = new StringBuilder();
            try {
                GZIPInputStream gis = new GZIPInputStream(bis);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    outStr.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String output = outStr.toString();
            String[] splitRows = FormatHelper.splitProtocolInputString(output);
            BMODatabase.createTB(db, "contacthistory_task");
            BMODatabase.isTableStructureIntact(db, "contacthistory_task");
            db.delete("contacthistory_task",null,null);

            for(String row : splitRows) {
                if (!TextUtils.isEmpty(row))
                    if(!row.contentEquals("Something went wrong"))
                        if (!TextUtils.isEmpty(row)) {
                            String[] column = FormatHelper.splitInputString(row);



                            ContentValues values = new ContentValues();

                            values.put("task_id", column[0]);
                            values.put("task_uuid", column[1]);
                            values.put("subject", column[2]);
                            values.put("companyid", column[3]);
                            values.put("branchuuid", column[4]);
                            values.put("department_id", column[5]);
                            values.put("section_id", column[6]);
                            values.put("customeruuid", column[7]);
                            values.put("task_desc", column[8]);
                            values.put("status", column[9]);
                            values.put("priority", column[10]);
                            values.put("appointment", column[11]);
                            values.put("eventuuid", column[12]);
                            values.put("file_path", column[13]);
                            values.put("file_path1", column[14]);
                            values.put("file_path2", column[15]);
                            values.put("file_remark", column[16]);
                            values.put("file_remark1", column[17]);
                            values.put("file_remark2", column[18]);
                            values.put("reminder_date", column[19]);
                            values.put("reminder_chk", column[20]);
                            values.put("reminder_date2", column[21]);
                            values.put("reminder2_chk", column[22]);
                            values.put("reminder_date3", column[23]);
                            values.put("reminder3_chk", column[24]);
                            values.put("reminder_sms", column[25]);
                            values.put("reminder_email", column[26]);
                            values.put("alert_cust", column[27]);
                            values.put("reminded", column[28]);
                            values.put("refuuid", column[29]);
                            values.put("refuuid1", column[30]);
                            values.put("refuuid2", column[31]);
                            values.put("task_date", column[32]);
                            values.put("start_date", column[33]);
                            values.put("end_date", column[34]);
                            values.put("due_date", column[35]);
                            values.put("task_type_uuid", column[36]);
                            values.put("mileage", column[37]);
                            values.put("calendar", column[38]);
                            values.put("task_location", column[39]);
                            values.put("task_transport", column[40]);
                            values.put("created_by", column[41]);
                            values.put("created_byuuid", column[42]);
                            values.put("created_on", column[43]);
                            values.put("update_by", column[44]);
                            values.put("update_byuuid", column[45]);
                            values.put("update_on", column[46]);
                            values.put("task_no", column[47]);
                            values.put("invoiceuuid", column[48]);


                            // 0 keeps these rows out of uploadContactHistoryTask, which selects
                            // only offline 1, 2 or 3.
                            values.put("offline", 0);

                            db.insert("contacthistory_task", null, values);

                        }
            }

            listener.onActionComplete("Contact History Task synced");
        }).execute("https://api.backend.example/APIv2/get_contacthistory_task.php", "Post", data_txt);

    }

    /**
     * Same flow for contacthistory_task_member. Each row needs at least 6 fields (indices 0 to 5).
     */
    public static void importContactHistoryTaskMember(SQLiteDatabase db, String key, final OnActionCompleteListener listener) {
        String data_txt = String.format("key=%s",key);

        //ServerRequest class use for internet call
        new ServerRequest(result -> {
            byte[] zipBytes = Base64.decode(result, Base64.DEFAULT);
            String data1 = Arrays.toString(zipBytes);
            if (TextUtils.isEmpty(data1) || data1.contains("Your account expired")) {
                return;
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(zipBytes);
            StringBuilder outStr = new StringBuilder();
            try {
                GZIPInputStream gis = new GZIPInputStream(bis);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    outStr.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String output = outStr.toString();
            String[] splitRows = FormatHelper.splitProtocolInputString(output);
            BMODatabase.createTB(db, "contacthistory_task_member");
            BMODatabase.isTableStructureIntact(db, "contacthistory_task_member");
            db.delete("contacthistory_task_member",null,null);

            for(String row : splitRows) {
                if (!TextUtils.isEmpty(row))
                    if(!row.contentEquals("Something went wrong"))
                        if (!TextUtils.isEmpty(row)) {
                            String[] column = FormatHelper.splitInputString(row);


                            ContentValues values = new ContentValues();

                            values.put("memid", column[0]);
                            values.put("memuuid", column[1]);
                            values.put("companyid", column[2]);
                            values.put("adminid", column[3]);
                            values.put("adminuuid", column[4]);
                            values.put("taskuuid", column[5]);

                            // 0 keeps these rows out of uploadContactHistoryTaskMember's offline 1
                            // to 3 query.
                            values.put("offline", 0);

                            db.insert("contacthistory_task_member", null, values);

                        }
            }

            listener.onActionComplete("Contact History Task Member synced");
        }).execute("https://api.backend.example/APIv2/get_contacthistory_task_member.php", "Post", data_txt);

    }

    /**
     * Posts each pending task row in its own request and returns how many rows were pending. The
     * count does not say how many uploads succeeded. It returns before any response arrives.
     */
    public static int uploadContactHistoryTask(SQLiteDatabase db, String key, final OnActionCompleteListener listener){
        // These calls come first so the query and the getColumnIndex lookups find every column.
        // getColumnIndex returns -1 for a missing column, and getString(-1) throws.
        BMODatabase.createTB(db, "contacthistory_task");
        BMODatabase.isTableStructureIntact(db, "contacthistory_task");
        // The flag values are compared as text literals. Every value other than 1, 2 or 3,
        // including 0 for imported rows, is left out.
        String Sql = "offline = '1' OR offline = '2' OR offline = '3'";
        Cursor cursor = db.query("contacthistory_task", null, Sql, null, null, null, null);
        int total = cursor.getCount();
        System.out.println("Contact History Task : " + cursor.getCount());
        while (cursor.moveToNext()) {
            System.out.println("Contact History Task offline : " + cursor.getString(cursor.getColumnIndex("offline")));
            // Each %s takes the column value as-is, with no URL encoding. A NULL column becomes
            // the text "null", and a value containing '&' or '=' splits into extra fields. The
            // order of the arguments must match the order of the placeholders.
            String data_txt = String.format("key=%s&task_id=%s&task_no=%s&task_uuid=%s" +
                            "&subject=%s&companyid=%s&branchuuid=%s&department_id=%s&section_id=%s&customeruuid=%s" +
                            "&task_desc=%s&status=%s&priority=%s&appointment=%s&eventuuid=%s&file_path=%s&file_path1=%s&file_path2=%s" +
                            "&file_remark=%s&file_remark1=%s&file_remark2=%s&reminder_date=%s&reminder_chk=%s&reminder_date2=%s&reminder2_chk=%s&reminder_date3=%s&reminder3_chk=%s&reminder_sms=%s&reminder_email=%s&alert_cust=%s&reminded=%s&refuuid=%s&refuuid1=%s&refuuid2=%s" +
                            "&task_date=%s&start_date=%s&end_date=%s&due_date=%s&task_type_uuid=%s&mileage=%s&calendar=%s&task_location=%s&task_transport=%s" +
                            "&created_by=%s&created_byuuid=%s&created_on=%s&update_by=%s&update_byuuid=%s&update_on=%s&invoiceuuid=%s&offline=%s",

                    key,
                    cursor.getString(cursor.getColumnIndex("task_id")),
                    cursor.getString(cursor.getColumnIndex("task_no")),
                    cursor.getString(cursor.getColumnIndex("task_uuid")),

                    cursor.getString(cursor.getColumnIndex("subject")),
                    cursor.getString(cursor.getColumnIndex("companyid")),
                    cursor.getString(cursor.getColumnIndex("branchuuid")),
                    cursor.getString(cursor.getColumnIndex("department_id")),
                    cursor.getString(cursor.getColumnIndex("section_id")),
                    cursor.getString(cursor.getColumnIndex("customeruuid")),

                    cursor.getString(cursor.getColumnIndex("task_desc")),
                    cursor.getString(cursor.getColumnIndex("status")),
                    cursor.getString(cursor.getColumnIndex("priority")),
                    cursor.getString(cursor.getColumnIndex("appointment")),
                    cursor.getString(cursor.getColumnIndex("eventuuid")),
                    cursor.getString(cursor.getColumnIndex("file_path")),
                    cursor.getString(cursor.getColumnIndex("file_path1")),
                    cursor.getString(cursor.getColumnIndex("file_path2")),

                    cursor.getString(cursor.getColumnIndex("file_remark")),
                    cursor.getString(cursor.getColumnIndex("file_remark1")),
                    cursor.getString(cursor.getColumnIndex("file_remark2")),
                    cursor.getString(cursor.getColumnIndex("reminder_date")),
                    cursor.getString(cursor.getColumnIndex("reminder_chk")),
                    cursor.getString(cursor.getColumnIndex("reminder_date2")),
                    cursor.getString(cursor.getColumnIndex("reminder2_chk")),
                    cursor.getString(cursor.getColumnIndex("reminder_date3")),
                    cursor.getString(cursor.getColumnIndex("reminder3_chk")),
                    cursor.getString(cursor.getColumnIndex("reminder_sms")),
                    cursor.getString(cursor.getColumnIndex("reminder_email")),
                    cursor.getString(cursor.getColumnIndex("alert_cust")),
                    cursor.getString(cursor.getColumnIndex("reminded")),
                    cursor.getString(cursor.getColumnIndex("refuuid")),
                    cursor.getString(cursor.getColumnIndex("refuuid1")),
                    cursor.getString(cursor.getColumnIndex("refuuid2")),
                    cursor.getString(cursor.getColumnIndex("task_date")),
                    cursor.getString(cursor.getColumnIndex("start_date")),
                    cursor.getString(cursor.getColumnIndex("end_date")),
                    cursor.getString(cursor.getColumnIndex("due_date")),
                    cursor.getString(cursor.getColumnIndex("task_type_uuid")),
                    cursor.getString(cursor.getColumnIndex("mileage")),
                    cursor.getString(cursor.getColumnIndex("calendar")),
                    cursor.getString(cursor.getColumnIndex("task_location")),
                    cursor.getString(cursor.getColumnIndex("task_transport")),
                    cursor.getString(cursor.getColumnIndex("created_by")),
                    cursor.getString(cursor.getColumnIndex("created_byuuid")),
                    cursor.getString(cursor.getColumnIndex("created_on")),
                    cursor.getString(cursor.getColumnIndex("update_by")),
                    cursor.getString(cursor.getColumnIndex("update_byuuid")),
                    cursor.getString(cursor.getColumnIndex("update_on")),
                    cursor.getString(cursor.getColumnIndex("invoiceuuid")),
                    cursor.getString(cursor.getColumnIndex("offline"))


            );
            // Each row gets its own request and its own callback. With N pending rows the listener
            // can be called up to N times, and with 0 rows it is never called.
            new ServerRequest(result -> {
                // The response is not inspected, and the local row's offline flag is not changed
                // here.
                listener.onActionComplete("Contact History Task uploaded");
            }).execute("https://api.backend.example/API/set_contacthistory_task.php", "Post", data_txt);


        }
        // Closing here is safe for the requests already started, because each one received its
        // data_txt string before the cursor moved on.
        cursor.close();
        return total;
    }

    /**
     * Same pattern as uploadContactHistoryTask for member rows. It returns the pending count, not
     * a success count.
     */
    public static int uploadContactHistoryTaskMember(SQLiteDatabase db, String key, final OnActionCompleteListener listener){
        BMODatabase.createTB(db, "contacthistory_task_member");
        BMODatabase.isTableStructureIntact(db, "contacthistory_task_member");
        String Sql = "offline = '1' OR offline = '2' OR offline = '3'";
        Cursor cursor = db.query("contacthistory_task_member", null, Sql, null, null, null, null);
        int total = cursor.getCount();
        while (cursor.moveToNext()) {
            // memid is not sent. Rows are identified by memuuid, and NULL values are sent as the
            // text "null".
            String data_txt = String.format("key=%s&memuuid=%s&companyid=%s" +
                            "&adminid=%s&adminuuid=%s&taskuuid=%s&offline=%s",
                    key,
                    cursor.getString(cursor.getColumnIndex("memuuid")),
                    cursor.getString(cursor.getColumnIndex("companyid")),

                    cursor.getString(cursor.getColumnIndex("adminid")),
                    cursor.getString(cursor.getColumnIndex("adminuuid")),
                    cursor.getString(cursor.getColumnIndex("taskuuid")),
                    cursor.getString(cursor.getColumnIndex("offline"))

            );
            // The listener is called once for each member row that gets a response, and never when
            // no rows are pending.
            new ServerRequest(result -> {
                listener.onActionComplete("Contact History Task Member uploaded");
            }).execute("https://api.backend.example/API/set_contacthistory_task_member.php", "Post", data_txt);
        }
        // Each request has already received its copy of the row data, so closing the cursor does
        // not affect uploads still in progress.
        cursor.close();
        return total;
    }
}
