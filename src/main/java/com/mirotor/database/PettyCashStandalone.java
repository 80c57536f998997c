/*
 * Reads and writes petty-cash ledger entries through the connection and preferences inherited from
 * BaseStandalone. The constructor fixes the company, admin and currency from preferences and
 * resolves the default cash-in and cash-out accounts once through PettyCash; every query and
 * insert here relies on those stored values. The class offers a paged, filtered history, manual
 * cash-in and cash-out rows, account and custom-type lists, note presets for the saved currency
 * with counts per entry, and an uncached balance.
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.mirotor.R;
import com.mirotor.helper.FormatHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PettyCashStandalone extends BaseStandalone {
    private static final String TABLE_LEFT_JOIN = " LEFT OUTER JOIN ";
    private static final String TABLE_NAME = "generalledger gl";
    public static final int PAGE_SIZE = 50;

    private final String mCompanyID;
    private final String mCurrentAdminID;
    private final String mCurrency;
    private final String mDefaultPettyCashUUID;
    private final String mDefaultPettyCashOutUUID;

    /**
     * The account uuids are looked up once, so a configuration change takes effect only in a new
     * instance.
     */
    public PettyCashStandalone(Context context) {
        super(context);
        mCompanyID = mSharedPreferences.getString(context.getString(R.string.standalone_companyid), "");
        mCurrentAdminID = mSharedPreferences.getString(context.getString(R.string.standalone_current_admin_id), "");
        mCurrency = mSharedPreferences.getString(context.getString(R.string.saved_currency), "");
        mDefaultPettyCashUUID = PettyCash.getDefaultPettyCashAccuuid(context, mCompanyID);
        mDefaultPettyCashOutUUID = PettyCash.getDefaultPettyCashOutAccuuid(context, mCompanyID);
    }

    /**
     * Returns one page of ledger rows on the two default accounts, newest refdate first, with
     * optional filters by admin, refdate range and custom type; null or empty filters are left
     * out. The left joins keep manual entries whose refuuid matches no POS, giving a null customer
     * name. The caller must close the cursor.
     */
    public Cursor selectPettyCash(String adminId, Date fromDate, Date toDate, String customType, int page) {
        List<String> wheres = new ArrayList<>();
        List<String> whereArgs = new ArrayList<>();

        // where
        wheres.add("gl.companyid = ?");
        whereArgs.add(mCompanyID);

        if (!TextUtils.isEmpty(adminId)) {
            wheres.add("gl.insertby = ?");
            whereArgs.add(adminId);
        }

        if (fromDate != null) {
            wheres.add("gl.refdate >= ?");
            whereArgs.add(FormatHelper.DATE_SERVER.format(fromDate));
        }

        if (toDate != null) {
            wheres.add("gl.refdate <= ?");
            whereArgs.add(FormatHelper.DATE_SERVER.format(toDate));
        }

        if (!TextUtils.isEmpty(customType)) {
            wheres.add("gl.custom_type = ?");
            whereArgs.add(customType);
        }

        wheres.add("(gl.glaccuuid = ? OR gl.glaccuuid = ?)");
        whereArgs.add(mDefaultPettyCashUUID);
        whereArgs.add(mDefaultPettyCashOutUUID);

        // from
        String table = TextUtils.join(TABLE_LEFT_JOIN, new String[] {
                TABLE_NAME,
                "pos p ON p.posuuid = gl.refuuid",
                "customer c ON c.customeruuid = p.customeruuid",
                "admin a on a.admin_id = gl.insertby"
        });

        // columns
        String[] columns = new String[] {
                "gl.refdate",
                "gl.description",
                "gl.refno",
                "c.comname",
                "gl.dr",
                "gl.cr",
                "gl.balance",
                "gl.insertby",
                "gl.custom_type",
                "gl.gluuid",
                "a.username"
        };

        String where = TextUtils.join(" AND ", wheres);
        String[] whereArgsArray = whereArgs.toArray(new String[0]);
        String orderBy = "gl.refdate DESC";
        // Page 0 gives "0,50" and page 3 gives "150,50".
        String limit = String.format("%s,%s", page * PAGE_SIZE, PAGE_SIZE);

        return mDatabase.query(table, columns, where, whereArgsArray, null, null, orderBy, limit);
    }

    /**
     * Records a manual cash-in as a credit on the default cash-in account and returns the new
     * gluuid. refdate is insertOn or now, while inserton is the write time, which is what
     * PettyCash.getTotalPettyCash compares against its cached timestamp.
     */
    public String insertPettyCash(String amount, String remark, Date insertOn, String customType) {
        if(insertOn == null) {
            insertOn = new Date();
        }

        String uuid = UUID.randomUUID().toString();
        ContentValues columns = new ContentValues();
        columns.put("companyid", mCompanyID);
        columns.put("refuuid", "");
        columns.put("refno", "");
        columns.put("refdate", FormatHelper.DATE_SERVER.format(insertOn));
        columns.put("dr", 0);
        columns.put("cr", amount);
        columns.put("glaccuuid", mDefaultPettyCashUUID);
        columns.put("description", String.format("Cash In Manually - %s", remark));
        columns.put("journaltype", "SJ");
        columns.put("insertby", mCurrentAdminID);
        columns.put("inserton", FormatHelper.DATE_SERVER.format(new Date()));
        columns.put("vendoruuid", "");
        columns.put("custom_type", customType);
        columns.put("gluuid", uuid);
        columns.put("offline", "1");

        mDatabase.insert("generalledger", null, columns);
        return uuid;
    }

    /**
     * Records a cash-out as a debit on the default cash-out account, using the same refdate and
     * inserton rules as insertPettyCash; it lowers the balance because the balance is cr minus dr.
     */
    public String insertPettyCashOut(String amount, String remark, Date insertOn, String customType) {
        if(insertOn == null) {
            insertOn = new Date();
        }

        String uuid = UUID.randomUUID().toString();
        ContentValues columns = new ContentValues();
        columns.put("companyid", mCompanyID);
        columns.put("refuuid", "");
        columns.put("refno", "");
        columns.put("refdate", FormatHelper.DATE_SERVER.format(insertOn));
        columns.put("dr", amount);
        columns.put("cr", "0");
        columns.put("glaccuuid", mDefaultPettyCashOutUUID);
        columns.put("description", String.format("Cash Out from P.O.S - %s", remark));
        columns.put("journaltype", "SJ");
        columns.put("insertby", mCurrentAdminID);
        columns.put("inserton", FormatHelper.DATE_SERVER.format(new Date()));
        columns.put("vendoruuid", "");
        columns.put("custom_type", customType);
        columns.put("gluuid", uuid);
        columns.put("specialID", "1");
        columns.put("offline", "1");

        mDatabase.insert("generalledger", null, columns);
        return uuid;
    }

    /**
     * Lists every configured cash-in or cash-out account of the company as "code - description",
     * without the terminal and branch filters the default lookups use. G.GLacc != '' also drops
     * configuration rows with no matching glacc, since a comparison with NULL is not true.
     */
    public String[] selectPettyCashAccounts(boolean isPettyCashOut) {
        String table = "configuration CON LEFT OUTER JOIN glacc G ON CON.configuration_value = G.glaccuuid";
        String[] columns = new String[] {"G.GLacc", "G.accdesc", "G.glaccuuid"};

        String pettyCashType = isPettyCashOut ? "TRANS_PTCASH_OUT%" : "TRANS_PTCASH_IN%";
        String[] whereArgs = new String[] { pettyCashType, mCompanyID};
        String where = "configuration_key LIKE ? AND CON.companyid = ? AND G.GLacc != ''";

        Cursor cursor = mDatabase.query(table, columns, where, whereArgs, null, null, null);
        List<String> accounts = new ArrayList<>();

        while (cursor.moveToNext()) {
            String accountCode = cursor.getString(cursor.getColumnIndex("GLacc"));
            String accountName = cursor.getString(cursor.getColumnIndex("accdesc"));
            String format = String.format("%s - %s", accountCode, accountName);
            accounts.add(format);
        }

        cursor.close();
        return accounts.toArray(new String[0]);
    }

    /**
     * Returns the sorted names of non-deleted custom types of the given type, after a leading
     * empty string; selectPettyCash treats that empty value as no custom-type filter. Unlike
     * getFilteredCustomTypes, default types are included.
     */
    public String[] selectPettyCashCustomTypes(String customType) {
        String table = "petty_cash_custom_type";
        String[] columns = new String[] {"pc_custom_type_name"};
        String where = "company_id = ? AND (offline != ? OR offline IS NULL) AND type = ?";
        String[] whereArgs = new String[]{mCompanyID, "3", customType}; // 3 is deleted offline
        String orderBy = "pc_custom_type_name";
        Cursor cursor = mDatabase.query(table, columns, where, whereArgs, null, null, orderBy);
        List<String> resultList = new ArrayList<>();
        resultList.add("");

        while (cursor.moveToNext()) {
            String value = cursor.getString(0);
            resultList.add(value);
        }

        cursor.close();
        return resultList.toArray(new String[0]);
    }

    /**
     * LIKE against the saved currency code acts as a case-insensitive match for ASCII codes.
     * Deleted presets are skipped, and the caller closes the cursor.
     */
    public Cursor selectPettyCashNotes() {
        String table = "petty_cash_notes_preset";
        String[] columns = new String[] {"petty_cash_notes_preset_name", "currencies_code", "petty_cash_notes_preset_uuid"};
        String where = "currencies_code LIKE ? AND (offline != ? OR offline IS NULL)";
        String[] whereArgs = new String[] {mCurrency, "3"};
        return mDatabase.query(table, columns, where, whereArgs, null, null, null);
    }

    /**
     * Adds one petty_cash_notes row per pair, with the preset uuid in first and the count in
     * second, all linked to glUUID; counts below 1 are skipped.
     */
    public void insertPettyCashNotes(String glUUID, List<Pair<String,Integer>> notes) {
        // only store if count exists

        String offlineCol = "offline";
        String uuidCol = "petty_cash_notes_uuid";
        String presetCol = "petty_cash_notes_preset_uuid";
        String glUuidCol = "gluuid";
        String companyIdCol = "company_id";
        String countCol = "petty_cash_notes_count";

        ContentValues columns = new ContentValues();
        String table = "petty_cash_notes";

        for (Pair<String, Integer> note : notes) {
            if (note.second < 1) {
                continue;
            }

            // The ContentValues object is reused, but every key is put again before each insert,
            // so nothing carries over from the previous note.
            columns.put(uuidCol, UUID.randomUUID().toString());
            columns.put(presetCol, note.first);
            columns.put(glUuidCol, glUUID);
            columns.put(companyIdCol, mCompanyID);
            columns.put(countCol, note.second);
            columns.put(offlineCol, "1"); // Create
            mDatabase.insert(table, null, columns);
        }
    }

    /**
     * Sums cr minus dr over all rows of both default accounts without PettyCash's cache; credits
     * of 500 and a debit of 120 give 380, and no rows give 0.
     */
    public double getTotalPettyCash() {
        String table = "generalledger gl";
        String[] columns = new String[] {"COALESCE(SUM(gl.cr-gl.dr),0) AS total"};
        String where = "(gl.glaccuuid = ? OR gl.glaccuuid = ?)";
        String[] whereArgs = new String[] {mDefaultPettyCashUUID, mDefaultPettyCashOutUUID};

        Cursor pettyCashCursor = mDatabase.query(table, columns, where, whereArgs, null, null, null);

        double total = 0;
        if(pettyCashCursor.moveToFirst()){
            total = pettyCashCursor.getDouble(pettyCashCursor.getColumnIndex("total"));
        }

        pettyCashCursor.close();
        return total;
    }
}
