/*
 * Runs payment and service queries for one POS record, binding poscode as posuuid and leaving out
 * rows whose offline flag is '3'. Methods that return a Cursor leave closing it to the caller,
 * while loadOtherPaymentExtraCharges closes its own cursor.
 */
package com.mirotor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class clsPOS {
    public Cursor load3rdPartyVoucher (SQLiteDatabase db2, String poscode, Double itemamt) {
        // The IS NULL clause is needed because NULL != '3' is not true in SQL, so without it rows
        // with no offline value would be dropped.
        String query = "posuuid = ?" + " AND (ppc.offline != '3' OR ppc.offline IS NULL) ";

        String[] field = new String[]{"cvoucherno", "cpvoucheruuid", "cvouchervalue","cvouchertype", "cvoucherremark"};

        Cursor cs = db2.query("pos_payment_3voucher ppc", field, query, new String[]{poscode}, null, null, null);

        return cs;
    }

    /**
     * Returns tendered and card service fields for history rows with payment_type '3'.
     */
    public Cursor loadCCBankCharges(SQLiteDatabase db2, String poscode) {
        String bankCharges = "payment_type = '3' AND posuuid = ?"
                + " AND (offline <> '3' OR offline IS NULL)";
        String[] field = new String[]{"tendered", "cc_service_percent", "cc_service_amount"};

        Cursor cs = db2.query("pos_payment_hist", field, bankCharges, new String[]{poscode}, null, null, null);

        return cs;
    }

    /**
     * Adds other_amount over rows with payment_type '18'; with no rows it returns 0.0.
     */
    public Double loadOtherPaymentExtraCharges(SQLiteDatabase db2, String poscode) {
        Double amount = 0.0;
        String bankCharges = "payment_type = '18' AND posuuid = ?"
                + " AND (offline <> '3' OR offline IS NULL)";
        String[] field = new String[]{"other_amount"};

        Cursor cs = db2.query("pos_payment_hist", field, bankCharges, new String[]{poscode}, null, null, null);
        while (cs.moveToNext()) {
            amount += cs.getDouble(cs.getColumnIndex("other_amount"));
        }
        cs.close();

        return amount;
    }

    public Cursor loadOfflineVoucher (SQLiteDatabase db2, String poscode, Double itemamt) {
        String query = "posuuid = ?" + " AND (ppc.offline != '3' OR ppc.offline IS NULL) ";
        // value and valuetype come from customer_voucher through a LEFT JOIN, so they are NULL
        // when no voucher row matches.
        String[] field = new String[]{"cvoucherno", "cv.cvoucheruuid", "value","valuetype"};

        Cursor cs = db2.query("pos_payment_cvoucher ppc LEFT JOIN customer_voucher cv ON cv.cvoucheruuid = ppc.cvoucheruuid",
                field, query, new String[]{poscode}, null, null, null);

        return cs;
    }

    /**
     * Only detail rows linked to a doc_service_by record are returned, each paired with the
     * admin's adminuuid and usercode.
     */
    public Cursor cacheDocServiceBy(SQLiteDatabase db2, String poscode) {
        String tableName = "posdetail pdt LEFT JOIN doc_service_by doc ON doc.posdtluuid = pdt.posdetailuuid LEFT JOIN admin a ON a.adminuuid = doc.adminuuid";
        String[] field = new String[]{"a.adminuuid", "a.usercode", "doc.posdtluuid"};
        String query = "posuuid = ?" +  " AND docsrvcbyuuid IS NOT NULL";

        Cursor cs = db2.query(tableName, field, query, new String[]{poscode}, null, null, null);

        return cs;
    }
}
