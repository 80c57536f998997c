/*
 * Computes and records the petty-cash balance kept in the generalledger table. The cash-in and
 * cash-out accounts are looked up from configuration rows matched by company, by the terminal
 * number and branch from shared preferences, and by a configuration key prefix. The balance is the
 * sum of cr minus dr over both accounts. getTotalPettyCash keeps a running figure in
 * petty_cash_cache: it adds only ledger rows inserted after the cached timestamp, then writes the
 * new total and timestamp back. The insert methods add credit rows to the cash-in account and
 * debit rows to the cash-out account. Methods that take an SQLiteDatabase use the caller's
 * connection, and only updateTotalPettyCashCache closes it.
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

import com.mirotor.BmoOnline;
import com.mirotor.helper.FormatHelper;

import java.util.Date;
import java.util.UUID;

public class PettyCash {
    /**
     * The balance is computed only when the enable flag or the email flag is on and the stored
     * limit is above zero; a balance strictly above the limit constructs a BmoOnline. The limit
     * preference is stored as a string and parsed with Double.valueOf, so a non-numeric value
     * throws NumberFormatException.
     */
    public void checkPettyCashLimit(final Context context, final String companyID){
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean varPettyCashLimitEnable = sharedPreferences.getBoolean("varPettyCashLimitEnable", false);
        Boolean varPettyCashLimitEnableEmail = sharedPreferences.getBoolean("varPettyCashLimitEnableEmail", false);
        Double varPettyCashLimit = Double.valueOf(sharedPreferences.getString("varPettyCashLimit", "0"));
        String varBranchUUID = sharedPreferences.getString("branchid","");

        if((varPettyCashLimitEnable || varPettyCashLimitEnableEmail) && varPettyCashLimit>0){
            // The two empty account arguments have no effect, since getTotalPettyCash resolves
            // both accounts itself.
            double varTotalPettyCash = getTotalPettyCash(context, "", "", companyID);

            if(varTotalPettyCash>varPettyCashLimit){
                new BmoOnline();
            }
        }
    }

    public void checkPettyCashOverLimitBlockTransaction(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean varPettyCashLimitEnable = sharedPreferences.getBoolean("varPettyCashLimitEnable", false);
        boolean varPettyCashOverLimitBlockTransaction = sharedPreferences.getBoolean("varPettyCashBlockLimitReach", false);
        Boolean varPettyCashLimitEnableEmail = sharedPreferences.getBoolean("varPettyCashLimitEnableEmail", false);
        Double varPettyCashLimit = Double.valueOf(sharedPreferences.getString("varPettyCashLimit", "0"));
    }

    /**
     * Resolves the cash-in GL account from the first configuration row that matches all of these:
     * its key starts with TRANS_PTCASH_IN, it belongs to the given company, its defaultPTCashAcc
     * equals the terminal number (default "1"), and its branchuuid is the branch's uuid. Returns
     * an empty string when no row matches, and the COALESCE also yields an empty string when the
     * configured value has no glacc row.
     */
    public static String getDefaultPettyCashAccuuid(final Context context, final String companyid){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String varTerminalNo = sharedPreferences.getString("varTerminalNo", "1");
        String branchid = sharedPreferences.getString("branchid", "");
        String varbranchUUID = BmoOnline.getBranchUUID(database, branchid);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("configuration CON");
        stringBuilder.append(" LEFT OUTER JOIN glacc G ON ");
        stringBuilder.append("CON.configuration_value = G.glaccuuid");

        Cursor glaccCursor = database.query(
                stringBuilder.toString(),
                new String[]{"COALESCE(G.glaccuuid, '')" + " AS " + "pettycashGLaccuuid"},
                "configuration_key" + " LIKE ?"
                        + " AND " + "CON.companyid" + " = ?"
                        + " AND " + "CON.defaultPTCashAcc" + " = ?"
                        + " AND " + "CON.branchuuid" + "=?",
                new String[]{
                        "TRANS_PTCASH_IN" + "%",
                        companyid,
                        varTerminalNo,
                        varbranchUUID
                }, null, null, null);

        String pettycashGLaccuuid= "";

        if(glaccCursor.moveToFirst()){
            pettycashGLaccuuid = glaccCursor.getString(glaccCursor.getColumnIndex("pettycashGLaccuuid"));
        }

        glaccCursor.close();
        database.close();
        return pettycashGLaccuuid;
    }

    /**
     * Same lookup as getDefaultPettyCashAccuuid but for keys starting with TRANS_PTCASH_OUT. The
     * key pattern is written into the SQL rather than bound, and the branch uuid comes from the
     * Context overload of BmoOnline.getBranchUUID.
     */
    public static String getDefaultPettyCashOutAccuuid(final Context context, final String companyid){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String varTerminalNo = sharedPreferences.getString("varTerminalNo", "1");

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        String branchid = sharedPreferences.getString("branchid", "");
        String varbranchUUID = BmoOnline.getBranchUUID(context, branchid);

        Cursor glaccCursor = database.query(
                "configuration CON LEFT JOIN glacc G ON CON.configuration_value = G.glaccuuid",
                new String[]{"COALESCE(G.glaccuuid,'') AS pettycashGLaccuuid"},
                "configuration_key LIKE 'TRANS_PTCASH_OUT%' AND CON.companyid = ? AND CON.defaultPTCashAcc = ? AND CON.branchuuid = ?",
                new String[]{companyid, varTerminalNo, varbranchUUID},
                null,
                null,
                null);

        String pettycashGLaccuuid = "";
        if(glaccCursor.moveToFirst()){
            pettycashGLaccuuid = glaccCursor.getString(glaccCursor.getColumnIndex("pettycashGLaccuuid"));
        }

        glaccCursor.close();
        database.close();
        return pettycashGLaccuuid;
    }

    /**
     * Sums cr minus dr over every ledger row of the company whose refuuid is the given POS uuid,
     * on any account, not only the petty-cash ones; COALESCE turns no match into 0. Example: rows
     * with cr 50 and dr 20 give 30.
     */
    public Double getPettyCashPOSuuid(Context context, final String posuuid, final String companyid){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        Cursor pettyCashPOSuuidCursor = database.query(
                "generalledger gl",
                new String[]{"COALESCE(SUM(gl.cr-gl.dr),0) AS total"},
                "companyid = ? AND gl.refuuid = ?",
                new String[]{companyid, posuuid},
                null,
                null,
                null);

        double total = 0;
        if(pettyCashPOSuuidCursor.moveToFirst()){
            total = pettyCashPOSuuidCursor.getDouble(pettyCashPOSuuidCursor.getColumnIndex("total"));
        }
        pettyCashPOSuuidCursor.close();
        database.close();

        return total;
    }

    /**
     * Reads the cached running total and its timestamp for one cash-in/cash-out account pair,
     * returning them as strings in the order {total, date}. strftime reformats the date to
     * 'YYYY-MM-DD HH:MM:SS' because getTotalPettyCash binds it as the lower bound for gl.inserton.
     * companyid is not part of the filter, so the account pair alone picks the row. The passed
     * connection stays open.
     */
    public String[] getTotalPettyCashCache(SQLiteDatabase database, String pettyCashGl, String pettyCashOutGl, String companyid){
        Cursor getTotalPettyCashCacheCursor = database.query(
                "petty_cash_cache",
                new String[]{"petty_cash_cache_total", "strftime('%Y-%m-%d %H:%M:%S', petty_cash_cache_date) AS petty_cash_cache_date"},
                "petty_cash_cache_cash_in_gl = ? AND petty_cash_cache_cash_out_gl = ?",
                new String[]{pettyCashGl, pettyCashOutGl},
                null,
                null,
                null
        );

        String[] tempReturnValue;
        if(getTotalPettyCashCacheCursor.moveToFirst()){
            tempReturnValue = new String[]{
                    getTotalPettyCashCacheCursor.getString(getTotalPettyCashCacheCursor.getColumnIndex("petty_cash_cache_total")),
                    getTotalPettyCashCacheCursor.getString(getTotalPettyCashCacheCursor.getColumnIndex("petty_cash_cache_date"))
            };
        }
        else {
            // With no cache row yet, a zero total and an early fixed timestamp make the caller sum
            // every row with a later inserton.
            tempReturnValue = new String[]{
                    "0", "2010-01-01 00:00:00"
            };
        }
        getTotalPettyCashCacheCursor.close();

        return tempReturnValue;
    }

    /**
     * Returns the cached total plus the cr minus dr of rows inserted after the cached timestamp on
     * either default account. Both account arguments are overwritten at once with the configured
     * defaults, so values passed in have no effect.
     */
    public Double getTotalPettyCash(final Context context, String pettycashGLaccuuid, String pettycashOutGLaccuuid, final String companyid){
        pettycashGLaccuuid = getDefaultPettyCashAccuuid(context, companyid);
        pettycashOutGLaccuuid = getDefaultPettyCashOutAccuuid(context, companyid);
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        String[] totalPettyCashCache = getTotalPettyCashCache(database, pettycashGLaccuuid, pettycashOutGLaccuuid, companyid);

        // With no new rows, SUM gives NULL, which COALESCE turns into 0, and MAX gives NULL, so
        // insertOn below comes back empty.
        Cursor pettyCashCursor = database.query(
                "generalledger gl",
                new String[]{"COALESCE(SUM(gl.cr-gl.dr),0) AS total", "strftime('%Y-%m-%d %H:%M:%S', MAX(inserton)) AS inserton"},
                "(gl.glaccuuid = ? OR gl.glaccuuid = ?) AND gl.inserton > ?",
                new String[]{
                        pettycashGLaccuuid,
                        pettycashOutGLaccuuid,
                        totalPettyCashCache[1]
                },
                null,
                null,
                null
        );

        double total = 0;
        if(pettyCashCursor.moveToFirst()){
            String insertOn = pettyCashCursor.getString(pettyCashCursor.getColumnIndex("inserton"));
            total = pettyCashCursor.getDouble(pettyCashCursor.getColumnIndex("total"));

            // The cache is advanced only when new rows exist: to the old total plus this delta, at
            // the newest inserton. Example: a cached 100 plus new rows of cr 50 and dr 20 gives a
            // delta of 30, so the cache becomes 130 at the latest row's inserton.
            if(!TextUtils.isEmpty(insertOn)){
                updateTotalPettyCashCache(database, pettycashGLaccuuid, pettycashOutGLaccuuid, Double.parseDouble(totalPettyCashCache[0]) + total, insertOn, companyid);
            }
        }
        pettyCashCursor.close();
        // updateTotalPettyCashCache closes the connection it receives, so this close is guarded by
        // isOpen.
        if(database.isOpen()){
            database.close();
        }

        // The result equals what was just cached; in the example above, 100 + 30 returns 130.
        total = total + Double.parseDouble(totalPettyCashCache[0]);

        return total;
    }

    /**
     * Records cash received from a POS sale as a credit on the cash-in account and returns the new
     * gluuid. An empty insertOn becomes the current time and is used for refdate; inserton is
     * always the current time.
     */
    public String insertPettyCashGLedger(
            final Context context,
            final String posuuid,
            final String posnostd,
            final String total,
            final String vendoruuid,
            String insertOn,
            final String companyid
    ){
        // When no cash-in account is configured, this is an empty string and the row is still
        // written with that glaccuuid.
        String pettycashGLaccuuid = getDefaultPettyCashAccuuid(context, companyid);
        String pettycashDescription = "Receive from P.O.S";

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String currentAdminID = sharedPreferences.getString("currentAdminID", "");

        if(TextUtils.isEmpty(insertOn)){
            insertOn = FormatHelper.DATE_SERVER.format(new Date());
        }

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        String gluuid = UUID.randomUUID().toString();

        ContentValues glaccValues = new ContentValues();
        glaccValues.put("companyid", companyid);
        glaccValues.put("refuuid", posuuid);
        glaccValues.put("refno", posnostd);
        glaccValues.put("refdate", insertOn);
        glaccValues.put("dr", "0");
        glaccValues.put("cr", total);
        glaccValues.put("glaccuuid", pettycashGLaccuuid);
        glaccValues.put("description", pettycashDescription);
        glaccValues.put("journaltype", "SJ");
        glaccValues.put("insertby", currentAdminID);
        // getTotalPettyCash compares this write time, not refdate, against its cached timestamp.
        glaccValues.put("inserton", FormatHelper.DATE_SERVER.format(new Date()));
        glaccValues.put("vendoruuid", vendoruuid);
        glaccValues.put("gluuid", gluuid);
        glaccValues.put("specialID", "1");
        // offline 1 is the same create code that the notes and custom-type tables use.
        glaccValues.put("offline", 1);
        database.insert("generalledger", null, glaccValues);
        database.close();

        return gluuid;
    }

    /**
     * Upserts the cache row for an account pair. If a row exists, it updates the total and date
     * and sets offline 2; otherwise it inserts a row with companyid and offline 1. The total is
     * stored as String.valueOf of the double, so 130.0 becomes "130.0", which
     * getTotalPettyCashCache returns for Double.parseDouble.
     */
    public void updateTotalPettyCashCache(SQLiteDatabase database, String pettyCashInGl, String pettyCashOutGl, Double totalPettyCash, String insertOn, String companyid){
        ContentValues values = null;
        String table = "petty_cash_cache";
        long count;

        //check if exist
        count = DatabaseUtils.queryNumEntries(
                database,
                table,
                "petty_cash_cache_cash_in_gl = ? AND petty_cash_cache_cash_out_gl = ?",
                new String[]{pettyCashInGl, pettyCashOutGl}
        );

        if(count>0){
            values = new ContentValues();
            values.put("petty_cash_cache_total", String.valueOf(totalPettyCash));
            values.put("petty_cash_cache_date", insertOn);
            values.put("offline", "2");
            database.update(
                    table,
                    values,
                    "petty_cash_cache_cash_in_gl = ? AND petty_cash_cache_cash_out_gl = ?",
                    new String[]{pettyCashInGl, pettyCashOutGl}
            );
        }
        else {
            values = new ContentValues();
            values.put("petty_cash_cache_cash_in_gl", pettyCashInGl);
            values.put("petty_cash_cache_cash_out_gl", pettyCashOutGl);
            values.put("petty_cash_cache_total", String.valueOf(totalPettyCash));
            values.put("petty_cash_cache_date", insertOn);
            values.put("companyid", companyid);
            values.put("offline", "1");
            database.insert(table, null, values);
        }
        // This closes the caller's connection, so callers must not use it afterwards;
        // getTotalPettyCash checks isOpen for this reason.
        database.close();
    }

    /**
     * Writes a cash-out debit of amount to the given account on the caller's connection, leaving
     * the connection open, and returns the new gluuid. refdate is insertOn, or now when it is
     * null, while inserton is always the write time.
     */
    public static String insertPettyCashOutGLedger(
            SQLiteDatabase database,
            String companyid,
            String amount,
            String pettycashOutLaccuuid,
            String insertby,
            String remark,
            Date insertOn,
            String customType
    ){
        if(insertOn == null){
            insertOn = new Date();
        }

        String gluuid = UUID.randomUUID().toString();
        ContentValues pettyCashValues = new ContentValues();
        pettyCashValues.put("companyid", companyid);
        pettyCashValues.put("refuuid", "");
        pettyCashValues.put("refno", "");
        pettyCashValues.put("refdate", FormatHelper.DATE_SERVER.format(insertOn));
        pettyCashValues.put("dr", amount);
        pettyCashValues.put("cr", "0");
        pettyCashValues.put("glaccuuid", pettycashOutLaccuuid);
        pettyCashValues.put("description", String.format("%s - %s", "Cash Out from P.O.S", remark));
        pettyCashValues.put("journaltype", "SJ");
        pettyCashValues.put("insertby", insertby);
        pettyCashValues.put("inserton", FormatHelper.DATE_SERVER.format(new Date()));
        pettyCashValues.put("vendoruuid", "");
        pettyCashValues.put("custom_type", customType);
        pettyCashValues.put("gluuid", gluuid);
        pettyCashValues.put("specialID", "1");
        pettyCashValues.put("offline", "1");
        database.insert("generalledger", null, pettyCashValues);

        return gluuid;
    }

    /**
     * Company and admin come from preferences and the account is the configured cash-out default.
     * docid and docno go into refuuid and refno, so the row can be traced to its document. Amount
     * and the zero credit are stored as numbers, where the other overload stores strings. It opens
     * and closes its own connection.
     */
    public static String insertPettyCashOutGLedger(final Context context,
                                                   double amount,
                                                   String remark,
                                                   String docid,
                                                   Date insertOn,
                                                   String customType,
                                                   String docno) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String companyid = sharedPreferences.getString("companyid", "");
        String currentAdminID = sharedPreferences.getString("currentAdminID", "");
        String pettycashLaccuuid = getDefaultPettyCashAccuuid(context, companyid);
        String pettycashOutLaccuuid = getDefaultPettyCashOutAccuuid(context, companyid);

        String inserton = (insertOn == null) ? FormatHelper.DATE_SERVER.format(new Date()) : FormatHelper.DATE_SERVER.format(insertOn);

        String gluuid = UUID.randomUUID().toString();
        ContentValues pettyCashValues = new ContentValues();
        pettyCashValues.put("companyid", companyid);
        pettyCashValues.put("refuuid", docid);
        pettyCashValues.put("refno", docno);
        pettyCashValues.put("refdate", inserton);
        pettyCashValues.put("dr", amount);
        pettyCashValues.put("cr", 0);
        pettyCashValues.put("glaccuuid", pettycashOutLaccuuid);
        pettyCashValues.put("description", "Cash Out from P.O.S - " + remark);
        pettyCashValues.put("journaltype", "SJ");
        pettyCashValues.put("insertby", currentAdminID);
        pettyCashValues.put("inserton", FormatHelper.DATE_SERVER.format(new Date()));
        pettyCashValues.put("vendoruuid", "");
        pettyCashValues.put("custom_type", customType);
        pettyCashValues.put("gluuid", gluuid);
        pettyCashValues.put("specialID", 1);
        pettyCashValues.put("offline", 1);
        database.insert("generalledger", "", pettyCashValues);
        database.close();

        return gluuid;
    }
}
