/*
 * Stores contact-history entries, their service-by links, tasks and task members in the local
 * SQLite database, and reads tasks, task members and statuses back. Every write sets an offline
 * code: "1" on insert, "2" on update and "3" for a soft delete, and every read here skips rows
 * whose offline is "3" while keeping rows where it is NULL. The methods that take a Context open a
 * writable database through DatabaseHelper and read company and admin identifiers from the default
 * shared preferences, then pass that database on to the helpers that take an SQLiteDatabase. Save
 * and update methods take a positional String array whose indexes map to columns. Updates
 * reconcile the child link tables by inserting links that are missing and soft-deleting links that
 * are no longer listed.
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
import android.util.Pair;

import com.mirotor.BmoOnline;
import com.mirotor.helper.FormatHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;

//Class to perform methods related to the Contact Activities, Statuses and Task
public class ClsContactHist {

    //Method to save contact history
    public static void saveContactHistory(final Context context,String[] arrContactAct) {
        // Missing preferences fall back to the empty string, so companyid and created_by are
        // stored as "" rather than NULL when nobody is signed in.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String companyID = sharedPreferences.getString("companyid", "");
        String CurrentAdminID = sharedPreferences.getString("currentAdminID", "");
        SQLiteDatabase db_contacthistory = new DatabaseHelper(context).getWritableDatabase();

        // The array is read by position: 0 to 7, 9 and 11 to 24 here, plus 25 and 26 for time_in
        // and time_out further down, while 8 and 10 are not read. An array shorter than 27
        // elements throws ArrayIndexOutOfBoundsException before anything is written.
        String histuuid = arrContactAct[0];
        String taskuuid = arrContactAct[1];
        String custuuid = arrContactAct[2];
        String description = arrContactAct[3];
        String remind_date = arrContactAct[4];
        String remind_email = arrContactAct[5];
        String remind_sms = arrContactAct[6];
        String calendar = arrContactAct[7];
        String hist_date = arrContactAct[9];
        String remind_cust = arrContactAct[11];
        String remind_admin = arrContactAct[12];
        String statusuuid = arrContactAct[13];
        String itemuuid = arrContactAct[14];
        String image_path = arrContactAct[15];
        String remindercal = arrContactAct[16];
        String contacton = arrContactAct[17];
        String currencyuuid = arrContactAct[18];
        String cheque_amount = arrContactAct[19];
        String cheque_detail = arrContactAct[20];
        String cheque_details = arrContactAct[21];
        String transit = arrContactAct[22];
        String location = arrContactAct[23];
        String service_by = arrContactAct[24];

        ContentValues cv = new ContentValues();
        cv.put("histuuid",histuuid);
        cv.put("taskuuid",taskuuid);
        cv.put("customeruuid",custuuid);
        cv.put("companyid",companyID);
        cv.put("description",description);
        cv.put("reminder_date",remind_date);
        // Flag inputs such as reminder, calendar, appointment and transit all go through
        // FormatHelper.convertToYesNo before they are stored, and free-text and uuid inputs are
        // stored as given.
        cv.put("remind_by_email", FormatHelper.convertToYesNo(remind_email));
        cv.put("remind_by_sms",FormatHelper.convertToYesNo(remind_sms));
        cv.put("calendar_display",FormatHelper.convertToYesNo(calendar));
        // The creation stamp comes from the device clock in the DATE_SERVER format, not from the
        // input array, so it records when the row was saved locally rather than history_date.
        cv.put("createdate", FormatHelper.DATE_SERVER.format(new Date()));
        cv.put("history_date",hist_date);
        cv.put("created_by", CurrentAdminID);
        cv.put("remind_cust", FormatHelper.convertToYesNo(remind_cust));
        cv.put("remind_admin", FormatHelper.convertToYesNo(remind_admin));
        cv.put("statusuuid", statusuuid);
        cv.put("itemuuid", itemuuid);
        cv.put("upload_path", image_path);
        cv.put("remind_calendar_display",FormatHelper.convertToYesNo(remindercal));
        cv.put("appointment",FormatHelper.convertToYesNo(contacton));
        cv.put("cheque_currency_uuid", currencyuuid);
        cv.put("cheque_amount",cheque_amount);
        cv.put("cheque_detail",cheque_detail);
        cv.put("cheque_other",cheque_details);
        cv.put("transit",FormatHelper.convertToYesNo(transit));
        cv.put("location",location);
        cv.put("service_by",service_by);
        cv.put("promise_pay_date","1900-01-01 00:00:00");                                               //all blank
        cv.put("next_call_date","1900-01-01 00:00:00");
        cv.put("clientuuid", "");
        cv.put("collectoruuid", "");
        cv.put("account_no", "");
        cv.put("outstanding_amt", 0);
        cv.put("principle_amt", 0);
        cv.put("ptp_amt", 0);
        cv.put("cp_date", "1900-01-01 00:00:00");
        cv.put("cp_amt", 0);
        cv.put("last_pay_date", "1900-01-01 00:00:00");
        cv.put("last_pay_amt", 0);
        cv.put("service_no", "");
        cv.put("client_ref", "");
        cv.put("aging", "");
        cv.put("card_no", "");
        cv.put("x_30_days",0);
        cv.put("x_60_days",0);
        cv.put("x_90_days",0);
        cv.put("current",0);
        // time_in and time_out are copied straight from indexes 25 and 26 without conversion.
        cv.put("time_in", arrContactAct[25]);
        cv.put("time_out", arrContactAct[26]);
        // "1" marks a row created on the device; updateContactHistory writes "2" on the same row
        // and the service-by reconciliation uses "3".
        cv.put("offline", "1");

        db_contacthistory.insert("contacthistory", null, cv);

        ContentValues cv2 = new ContentValues();
        cv2.put("promise_pay_date","1900-01-01 00:00:00");
        cv2.put("next_call_date","1900-01-01 00:00:00");
        // The customer's promise_pay_date and next_call_date are reset to the same 1900 sentinel
        // used in the history row. If no customer row has this customeruuid, zero rows change and
        // no error is raised.
        db_contacthistory.update("customer", cv2, "customeruuid = ?", new String[]{custuuid});

        // service_by is a comma-separated list of uuids, and each entry gets its own link row. For
        // "a,b" two rows are inserted under the same histuuid, each with a fresh serviceuuid.
        String[] service_by_arr = FormatHelper.splitCommaString(service_by);
        for (String servicebyuuid : service_by_arr) {
            ClsContactHist.saveContactHistoryServiceBy(db_contacthistory, histuuid, servicebyuuid, sharedPreferences);
        }
    }

    /**
     * Inserts a single link row on the caller's open database, so it shares the caller's
     * connection. It does no duplicate check itself; updateContactHistory calls
     * getContactHistoryServiceByCount first, while saveContactHistory does not.
     */
    public static void saveContactHistoryServiceBy(SQLiteDatabase db, String histuuid, String servicebyuuid, SharedPreferences sharedPreferences) {
        String ls_companyid = sharedPreferences.getString("companyid", "");
        String ls_adminid = sharedPreferences.getString("currentAdminID", "");
        String ls_adminuuid = sharedPreferences.getString("currentAdminUUID", "");

        // A new random UUID is generated for each row, so calling this twice with the same
        // histuuid and servicebyuuid yields two distinct rows.
        String ls_serviceuuid = UUID.randomUUID().toString();

        ContentValues cv = new ContentValues();
        cv.put("serviceuuid", ls_serviceuuid);
        cv.put("companyid", ls_companyid);
        cv.put("histuuid", histuuid);
        cv.put("servicebyuuid", servicebyuuid);
        cv.put("createdby", ls_adminid);
        // createdon is stamped from the device clock, and createdbyuuid comes from the
        // currentAdminUUID preference, which defaults to "".
        cv.put("createdon", FormatHelper.DATE_SERVER.format(new Date()));
        cv.put("offline","1");
        cv.put("createdbyuuid", ls_adminuuid);

        db.insert("contacthistory_serviceby", null, cv);
    }

    /**
     * Uses the same array layout as saveContactHistory but updates the row whose histuuid is index
     * 0. The histuuid, createdate and created_by columns are left untouched, and updated_on,
     * updated_by and updated_byuuid are written instead.
     */
    public static void updateContactHistory(final Context context,String[] arrContactAct) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String companyID = sharedPreferences.getString("companyid", "");
        String CurrentAdminID = sharedPreferences.getString("currentAdminID", "");
        String ls_adminuuid = sharedPreferences.getString("currentAdminUUID", "");
        SQLiteDatabase db_contacthistory = new DatabaseHelper(context).getWritableDatabase();

        String histuuid = arrContactAct[0];
        String taskuuid = arrContactAct[1];
        String custuuid = arrContactAct[2];
        String description = arrContactAct[3];
        String remind_date = arrContactAct[4];
        String remind_email = arrContactAct[5];
        String remind_sms = arrContactAct[6];
        String calendar = arrContactAct[7];
        String hist_date = arrContactAct[9];
        String remind_cust = arrContactAct[11];
        String remind_admin = arrContactAct[12];
        String statusuuid = arrContactAct[13];
        String itemuuid = arrContactAct[14];
        String image_path = arrContactAct[15];
        String remindercal = arrContactAct[16];
        String contacton = arrContactAct[17];
        String currencyuuid = arrContactAct[18];
        String cheque_amount = arrContactAct[19];
        String cheque_detail = arrContactAct[20];
        String cheque_details = arrContactAct[21];
        String transit = arrContactAct[22];
        String location = arrContactAct[23];
        String service_by = arrContactAct[24];

        ContentValues cv = new ContentValues();
        cv.put("taskuuid",taskuuid);
        cv.put("customeruuid",custuuid);
        cv.put("companyid",companyID);
        cv.put("description",description);
        cv.put("reminder_date",remind_date);
        cv.put("remind_by_email",FormatHelper.convertToYesNo(remind_email));
        cv.put("remind_by_sms",FormatHelper.convertToYesNo(remind_sms));
        cv.put("calendar_display", FormatHelper.convertToYesNo(calendar));
        cv.put("history_date",hist_date);
        cv.put("remind_cust",FormatHelper.convertToYesNo(remind_cust));
        cv.put("remind_admin",FormatHelper.convertToYesNo(remind_admin));
        cv.put("statusuuid",statusuuid);
        cv.put("itemuuid",itemuuid);
        cv.put("upload_path",image_path);
        cv.put("remind_calendar_display",FormatHelper.convertToYesNo(remindercal));
        cv.put("appointment",FormatHelper.convertToYesNo(contacton));
        cv.put("cheque_currency_uuid",currencyuuid);
        cv.put("cheque_amount",cheque_amount);
        cv.put("cheque_detail",cheque_detail);
        cv.put("cheque_other",cheque_details);
        cv.put("transit",FormatHelper.convertToYesNo(transit));
        cv.put("location",location);
        cv.put("service_by",service_by);
        // The update stamp comes from the device clock in DATE_SERVER format, the same format used
        // for createdate on insert.
        cv.put("updated_on", FormatHelper.DATE_SERVER.format(new Date()));
        cv.put("updated_by", CurrentAdminID);
        cv.put("updated_byuuid", ls_adminuuid);
        cv.put("promise_pay_date", "1900-01-01 00:00:00");
        cv.put("next_call_date", "1900-01-01 00:00:00");
        cv.put("clientuuid", "");
        cv.put("collectoruuid", "");
        cv.put("account_no", "");
        cv.put("outstanding_amt", 0);
        cv.put("principle_amt", 0);
        cv.put("ptp_amt", 0);
        cv.put("cp_date", "1900-01-01 00:00:00");
        cv.put("cp_amt", 0);
        cv.put("last_pay_date", "1900-01-01 00:00:00");
        cv.put("last_pay_amt", 0);
        cv.put("service_no", "");
        cv.put("client_ref", "");
        cv.put("aging", "");
        cv.put("card_no", "");
        cv.put("x_30_days", 0);
        cv.put("x_60_days", 0);
        cv.put("x_90_days", 0);
        cv.put("current", 0);
        cv.put("time_in", arrContactAct[25]);
        cv.put("time_out", arrContactAct[26]);
        // The value is set to "2" whatever the row held before, so a row that was inserted with
        // "1" also becomes "2" after an edit.
        cv.put("offline", "2");

        // If no row has this histuuid, nothing is updated and nothing is inserted, yet the
        // customer reset and the service-by reconciliation below still run.
        db_contacthistory.update("contacthistory", cv, "histuuid = ?", new String[]{histuuid});

        ContentValues cv2 = new ContentValues();
        cv2.put("promise_pay_date","1900-01-01 00:00:00");
        cv2.put("next_call_date","1900-01-01 00:00:00");
        db_contacthistory.update("customer", cv2, "customeruuid = ?", new String[]{custuuid});

        // Reconciliation works in two passes: each listed uuid gets a new link when no active link
        // exists, and afterwards every link for this history that is outside the list is
        // soft-deleted. Every entry is collected in list_servicebyuuid, whether it was inserted or
        // already present.
        String[] service_by_arr = FormatHelper.splitCommaString(service_by);
        List<String> list_servicebyuuid = new ArrayList<>();
        for(String servicebyuuid:service_by_arr){

            // Soft-deleted links are not counted, so re-adding a uuid that was removed earlier
            // inserts a new row and leaves the old row at "3".
            long histservicecount = ClsContactHist.getContactHistoryServiceByCount(db_contacthistory, histuuid, servicebyuuid);
            if (histservicecount == 0) {
                ClsContactHist.saveContactHistoryServiceBy(db_contacthistory, histuuid, servicebyuuid, sharedPreferences);
            }
            list_servicebyuuid.add(servicebyuuid);
        }

        // Mark service-by rows no longer in the list as deleted
        if(list_servicebyuuid.size() > 0){
            // This runs only when the list has at least one entry; with an empty list no existing
            // link is marked deleted.
            ContentValues cv_servicebyuuid = new ContentValues();
            cv_servicebyuuid.put("offline", "3");

            // generatePlaceholders is given the list size so the bind arguments line up with the
            // query. For history H and list [a, b], the arguments become [H, a, b]: H fills
            // histuuid and a, b fill the NOT IN list.
            String String_delete_servicebyuuid = String.format("histuuid = ? AND servicebyuuid NOT IN (%s)",

                    DatabaseHelper.generatePlaceholders(list_servicebyuuid.size()));
            // histuuid must come first in the concatenated argument array because it binds to the
            // first ? in the selection.
            String[] arr_servicebyuuid = ArrayUtils.addAll(
                    new String[]{histuuid},
                    list_servicebyuuid.toArray(new String[list_servicebyuuid.size()]));

            // Links whose uuid is still listed are untouched, while links outside the list are set
            // to "3". Links that were already "3" are rewritten with the same value.
            db_contacthistory.update("contacthistory_serviceby", cv_servicebyuuid, String_delete_servicebyuuid, arr_servicebyuuid);
        }
    }

    /**
     * Counts only active link rows for the pair. The IS NULL branch is needed because in SQL the
     * expression NULL <> '3' is not true, so without it rows whose offline was never set would be
     * left out of the count.
     */
    public static long getContactHistoryServiceByCount(SQLiteDatabase db, String histuuid, String servicebyuuid) {

        long emup_count = DatabaseUtils.queryNumEntries(db, "contacthistory_serviceby", "histuuid = ? AND servicebyuuid = ? AND (offline <> '3' OR offline IS NULL)",
                new String[]{histuuid,servicebyuuid});

        return emup_count;
    }

    /**
     * Soft-deletes a task and its member rows and returns true when either update touched at least
     * one row. For example, a task with no members still returns true, and an unknown uuid returns
     * false. The task table keys on task_uuid while the member table keys on taskuuid.
     */
    public static boolean deleteContactHistoryTask(final Context context,String task_uuid) {
        SQLiteDatabase db_contacthistory_task = new DatabaseHelper(context).getWritableDatabase();
        boolean result = false;
        int delete = 0;
        ContentValues cvtask = new ContentValues();
        cvtask.put("offline", "3");

        delete = db_contacthistory_task.update("contacthistory_task", cvtask, "task_uuid = ?", new String[]{task_uuid});
        if(delete > 0){
            result = true;
        }

        ContentValues cvtask_member = new ContentValues();
        cvtask_member.put("offline", "3");

        // The counter is reused for the member update, and result is set independently from each
        // update, so a false result means neither table had a matching row.
        delete = db_contacthistory_task.update("contacthistory_task_member", cvtask_member, "taskuuid = ?", new String[]{task_uuid});
        if(delete > 0){
            result = true;
        }

        return result;
    }

    /**
     * Returns an open cursor over every non-deleted task regardless of company, with the columns
     * in the listed order, so callers may read them by index. The caller owns the cursor and must
     * close it.
     */
    public static Cursor getContactHistoryTaskBulk(Context con){
        SQLiteDatabase db_contact_history_status = new DatabaseHelper(con).getWritableDatabase();

        Cursor curContactHistTaskBulk = db_contact_history_status.query("contacthistory_task ch", new String[]{"task_uuid",
                "subject", "task_date", "start_date", "end_date", "calendar", "due_date", "mileage", "task_desc", "task_location", "customeruuid", "task_transport", "status", "priority", "reminder_date", "reminder_chk",
                "reminder_date2", "reminder2_chk", "reminder_date3", "reminder3_chk", "reminder_email", "reminder_sms", "alert_cust", "task_type_uuid", "task_no"}, "(ch.offline <> '3' OR ch.offline IS NULL)",null, null, null, null);

        return curContactHistTaskBulk;
    }

    /**
     * Joins the adminuuid of each active member with commas, for example "a1,a2", and returns ""
     * when the task has none. No ORDER BY is given, so the order follows the query result.
     */
    public static String getContactHistoryTaskMember(Context con,String taskuuid){

        SQLiteDatabase db_contact_history_task_member = new DatabaseHelper(con).getWritableDatabase();
        String[] members_arr ={"adminuuid"};
        String[] task_uuid = {taskuuid};
        List<String> list = new ArrayList<String>();

        Cursor curContactHistTaskMember = db_contact_history_task_member.query("contacthistory_task_member", members_arr, "taskuuid = ? AND (offline <> '3' OR offline IS NULL)",task_uuid,null,null,null);

        while (curContactHistTaskMember.moveToNext()){
            list.add(curContactHistTaskMember.getString(0));
        }
        curContactHistTaskMember.close();

        return TextUtils.join(",", list);
    }

    /**
     * Index 0 is the task uuid, indexes 1 to 23 and 25 map to task columns, and index 24 is a
     * comma-separated list of member admin uuids, so the array needs at least 26 elements.
     */
    public static void saveContactHistoryTask(final Context context,String[] arrContactAct) {
        SQLiteDatabase db_contacthistory_task = new DatabaseHelper(context).getWritableDatabase();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String companyID = sharedPreferences.getString("companyid", "");

        String task_uuid = arrContactAct[0];
        // TextUtils.isEmpty treats both null and "" as empty, so either value makes the method
        // generate a new uuid, which its members then share.
        if (TextUtils.isEmpty(task_uuid)) {
            task_uuid = UUID.randomUUID().toString();
        }

        ContentValues cv = new ContentValues();
        cv.put("task_uuid",task_uuid);
        cv.put("subject",arrContactAct[1]);
        cv.put("task_date",arrContactAct[2]);
        cv.put("start_date",arrContactAct[3]);
        cv.put("end_date",arrContactAct[4]);
        cv.put("calendar",arrContactAct[5]);
        cv.put("due_date",arrContactAct[6]);
        cv.put("mileage",arrContactAct[7]);
        cv.put("task_desc",arrContactAct[8]);
        cv.put("task_location",arrContactAct[9]);
        cv.put("customeruuid",arrContactAct[10]);
        cv.put("task_transport",arrContactAct[11]);
        cv.put("status",arrContactAct[12]);
        cv.put("priority",arrContactAct[13]);
        cv.put("reminder_date",arrContactAct[14]);
        cv.put("reminder_chk",arrContactAct[15]);
        cv.put("reminder_date2",arrContactAct[16]);
        cv.put("reminder2_chk",arrContactAct[17]);
        cv.put("reminder_date3",arrContactAct[18]);
        cv.put("reminder3_chk",arrContactAct[19]);
        cv.put("reminder_email",arrContactAct[20]);
        cv.put("reminder_sms",arrContactAct[21]);
        cv.put("alert_cust",arrContactAct[22]);
        cv.put("task_type_uuid",arrContactAct[23]);
        cv.put("task_no",arrContactAct[25]);
        cv.put("offline","1");

        db_contacthistory_task.insert("contacthistory_task", null, cv);
        // Members are inserted only after the task row exists, and empty entries from the split
        // are skipped here as well as inside saveContactHistoryTaskMember.
        String[] taskmembers = FormatHelper.splitCommaString(arrContactAct[24]);
        for (String adminuuid : taskmembers) {
            if(!TextUtils.isEmpty(adminuuid)) {
                ClsContactHist.saveContactHistoryTaskMember(db_contacthistory_task, companyID, task_uuid, adminuuid);
            }
        }
    }

    /**
     * The row is matched by the separate task_uuid parameter, and arrContactAct[0] is not read.
     * task_no at index 25 is not rewritten, and update_by, update_byuuid and update_on record who
     * changed the task and when.
     */
    public static void updateContactHistoryTask(final Context context,String task_uuid,String[] arrContactAct) {
        SQLiteDatabase db_contacthistory_task = new DatabaseHelper(context).getWritableDatabase();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String companyID = sharedPreferences.getString("companyid", "");
        String CurrentAdminID = sharedPreferences.getString("currentAdminID", "");
        String ls_adminuuid = sharedPreferences.getString("currentAdminUUID", "");

        ContentValues cv = new ContentValues();
        cv.put("subject",arrContactAct[1]);
        cv.put("task_date",arrContactAct[2]);
        cv.put("start_date",arrContactAct[3]);
        cv.put("end_date",arrContactAct[4]);
        cv.put("calendar",arrContactAct[5]);
        cv.put("due_date",arrContactAct[6]);
        cv.put("mileage",arrContactAct[7]);
        cv.put("task_desc",arrContactAct[8]);
        cv.put("task_location",arrContactAct[9]);
        cv.put("customeruuid",arrContactAct[10]);
        cv.put("task_transport",arrContactAct[11]);
        cv.put("status",arrContactAct[12]);
        cv.put("priority",arrContactAct[13]);
        cv.put("update_by",CurrentAdminID);
        cv.put("update_byuuid",ls_adminuuid);
        cv.put("update_on",FormatHelper.DATE_SERVER.format(new Date()));
        cv.put("reminder_date",arrContactAct[14]);
        cv.put("reminder_chk",arrContactAct[15]);
        cv.put("reminder_date2",arrContactAct[16]);
        cv.put("reminder2_chk",arrContactAct[17]);
        cv.put("reminder_date3",arrContactAct[18]);
        cv.put("reminder3_chk",arrContactAct[19]);
        // reminded is reset to "0" on every update, whatever the reminder fields hold.
        cv.put("reminded","0");
        cv.put("reminder_email",arrContactAct[20]);
        cv.put("reminder_sms",arrContactAct[21]);
        cv.put("alert_cust",arrContactAct[22]);
        cv.put("task_type_uuid",arrContactAct[23]);
        cv.put("offline","2");

        db_contacthistory_task.update("contacthistory_task", cv, "task_uuid = ?", new String[]{task_uuid});
        // Unlike saveContactHistoryTask, empty entries are not filtered here.
        // saveContactHistoryTaskMember returns early for them, but they are still added to
        // tmreminadmins and so are bound into the NOT IN list.
        String[] taskmembers = FormatHelper.splitCommaString(arrContactAct[24]);
        List<String> tmreminadmins = new ArrayList<>();
        for (String adminuuid:taskmembers) {
            // The count skips soft-deleted members, so an admin who was removed earlier and is now
            // listed again gets a new member row.
            long taskmembercount = ClsContactHist.getContactHistoryTaskMemberCount(db_contacthistory_task, task_uuid, adminuuid);
            if (taskmembercount == 0) {
                ClsContactHist.saveContactHistoryTaskMember(db_contacthistory_task, companyID, task_uuid, adminuuid);
            }
            tmreminadmins.add(adminuuid);
        }
        // Mark members no longer in the list as deleted
        if (!tmreminadmins.isEmpty()) {
            // When the member list is empty this block is skipped, so existing members keep their
            // current offline value.
            ContentValues tmcv = new ContentValues();
            tmcv.put("offline", "3");
            db_contacthistory_task.update("contacthistory_task_member", tmcv,
                    String.format("taskuuid = ? AND adminuuid NOT IN (%s)", DatabaseHelper.generatePlaceholders(tmreminadmins.size())),
                    ArrayUtils.addAll(new String[]{task_uuid}, tmreminadmins.toArray(new String[tmreminadmins.size()])));
        }

    }

    /**
     * Empty admin uuids are ignored. The adminid column is filled through
     * BmoOnline.getAdminIDViaUUID on the same database, so the admin lookup shares the caller's
     * connection.
     */
    private static void saveContactHistoryTaskMember(SQLiteDatabase db, String companyid, String taskuuid, String adminuuid) {
        if (TextUtils.isEmpty(adminuuid)) {
            return;
        }
        String memuuid = UUID.randomUUID().toString();
        ContentValues taskreminderadminscv = new ContentValues();
        taskreminderadminscv.put("memuuid", memuuid);
        taskreminderadminscv.put("companyid", companyid);
        taskreminderadminscv.put("adminuuid", adminuuid);
        taskreminderadminscv.put("taskuuid", taskuuid);
        taskreminderadminscv.put("adminid", BmoOnline.getAdminIDViaUUID(db, adminuuid));
        taskreminderadminscv.put("offline", "1");

        db.insert("contacthistory_task_member", null, taskreminderadminscv);
    }

    /**
     * Uses the same active-row rule as getContactHistoryServiceByCount: offline is not "3" or is
     * NULL.
     */
    private static long getContactHistoryTaskMemberCount(SQLiteDatabase db, String taskuuid, String adminuuid){
        long count = DatabaseUtils.queryNumEntries(db, "contacthistory_task_member", "taskuuid = ? AND adminuuid = ? AND (offline <> '3' OR offline IS NULL)", new String[]{taskuuid, adminuuid});
        return count;
    }

    /**
     * Returns (statusuuid, status_name) pairs for the company in the companyid preference, in the
     * order the query returns them. With the default empty companyid, only rows whose companyid is
     * "" match, and an empty list is returned when nothing matches.
     */
    public static List<Pair<String,String>> getStatusPairs(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SQLiteDatabase db_contact_history_status = new DatabaseHelper(context).getWritableDatabase();
        String companyid = sharedPreferences.getString("companyid", "");

        Cursor cursor = db_contact_history_status.query("contacthistory_status chs", new String[]{"statusuuid", "status_name"},
                "companyid = ? AND (chs.offline <> '3' OR chs.offline IS NULL)", new String[]{companyid}, null, null, null);
        List<Pair<String,String>> statuses = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Both columns are part of the projection, so getColumnIndex finds them. The indexes
            // are looked up again for each row.
            statuses.add(new Pair<>(cursor.getString(cursor.getColumnIndex("statusuuid")), cursor.getString(cursor.getColumnIndex("status_name"))));
        }
        cursor.close();
        return statuses;
    }
}
