/*
 * Reads receipts from joined tables (pos, pos_payment, pos_payment_type, customer, pos_layout) in
 * pages of PAGE_SIZE rows. getReceipts and the filter-object overload of getFilteredReceipts turn
 * ReceiptListFilterParcelable settings into AND-ed conditions on the joined rows. Only getReceipts
 * also limits rows to the company id read from default shared preferences at construction and
 * applies the filter's sort. The search overload runs raw SQL with a LIKE on one chosen column.
 * getObject and cursorToObject look up a single row of mTable by uuid.
 */
package com.mirotor.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mirotor.helper.FormatHelper;
import com.mirotor.parcelable.ReceiptListFilterParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReceiptDataSourceBMO extends BaseDataSource {

    /**
     * Rows per page; page n starts at offset n * 40, so page 2 covers rows 80–119.
     */
    public static final int PAGE_SIZE = 40;

    /**
     * Each of these constants is mapped to a column in the search overload.
     */
    public enum ParameterType {
        RECEIPT_NUMBER,
        TABLE_NUMBER,
        PAX,
        RECEIPT_UUID,
        TRANSDATE,
        STATUS,
        AMOUNT_TOTAL,
        AMOUNT_PAID,
        PAYMENT_TYPE,
        CUSTOMER_UUID,
        PERSON_ID,
        COM_NAME,
        ENABLE_SERVICE_CHARGE,
        TABLE_NAME
    }

    public enum FilterColumn {
        RECEIPT_NUMBER,
        TABLE_NUMBER,
        PAX,
        RECEIPT_UUID,
        TRANSDATE,
        STATUS,
        AMOUNT_TOTAL,
        AMOUNT_PAID,
        PAYMENT_TYPE,
        CUSTOMER_UUID,
        PERSON_ID,
        COM_NAME,
        ENABLE_SERVICE_CHARGE,
        TABLE_NAME
    }

    public static class Receipt extends ManagedObject {
        Receipt(String localId, String data, int verified) {
            super(localId, data, verified);
        }
    }

    /**
     * Read once in the constructor, so a later change to the preference is not seen by this
     * instance; it is the empty string when the preference is absent, and then getReceipts matches
     * only rows whose companyid is ''.
     */
    final String mCompanyID;

    public ReceiptDataSourceBMO(Context context, String table) {
        super(context);

        mTable = table;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mCompanyID = sharedPrefs.getString("companyid", "");
    }

    @Override
    public Receipt createObject(String localId, String data) {
        // An existing row for localId is returned as is.
        Receipt receipt = getObject(localId);
        if (receipt != null)
            return receipt;

        FormatHelper.splitInputString(data);

        return null;
    }

    /**
     * Returns the first row of mTable with this uuid, or null, closing the cursor before either
     * return.
     */
    @Override
    public Receipt getObject(String localId) {
        String selection = String.format("%s = ?", "uuid");
        String[] selectionArgs = {localId};
        Cursor cursor = mDatabase.query(mTable, mAllColumns, selection, selectionArgs, null, null, null);

        if (cursor.moveToFirst()) {
            Receipt receipt = cursorToObject(cursor);
            cursor.close();
            return receipt;
        }

        cursor.close();
        return null;
    }

    /**
     * Positional read: the first three columns are taken as id, raw value and verified flag.
     */
    @Override
    protected Receipt cursorToObject(Cursor cursor) {
        return new Receipt(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
    }

    /**
     * Conditions target the p, pp and pt aliases of the join below. The date range here includes
     * dateTo (<=), whereas getReceipts excludes it. The filter's sort settings are not read: rows
     * always come back in ascending transdate order.
     */
    public Cursor getFilteredReceipts(ReceiptListFilterParcelable filter, int pageNumber) {
        List<String> selectionList = new ArrayList<>();
        List<String> selectionArgsList = new ArrayList<>();
        if (filter.getDateFrom() != null) {
            // Each placeholder and its argument are appended together, which positional binding of
            // selectionArgs relies on.
            selectionList.add("p.transdate >= ?");
            selectionArgsList.add(FormatHelper.DATE_SERVER.format(filter.getDateFrom()));
        }
        if (filter.getDateTo() != null) {
            selectionList.add("p.transdate <= ?");
            selectionArgsList.add(FormatHelper.DATE_SERVER.format(filter.getDateTo()));
        }
        // Null leaves payment amounts unconstrained; true keeps rows paid in full or more, false
        // keeps rows with an outstanding amount.
        if (filter.getPaidFull() != null) {
            if (filter.getPaidFull()) {
                selectionList.add(String.format("%s <= %s", "pp.amount", "pp.paidamount"));
            } else {
                selectionList.add(String.format("%s > %s", "pp.amount", "pp.paidamount"));
            }
        }
        if (!filter.getPaymentType().isEmpty()) {
            selectionList.add(String.format("%s LIKE ?", "pt.payment_type"));
            selectionArgsList.add(filter.getPaymentType());
        }
        if (!filter.getTable().isEmpty()) {
            selectionList.add(String.format("%s LIKE ?", "p.tableno"));
            selectionArgsList.add(filter.getTable());
        }
        if (!filter.getCustomerName().isEmpty()) {
            selectionList.add(String.format("%s LIKE ?", "p.custname"));
            selectionArgsList.add(filter.getCustomerName());
        }

        String selectionWhere = "";
        if (selectionList.size() > 0) {
            selectionWhere = String.format(" WHERE %s ", TextUtils.join(" AND ", selectionList));
        }

        // p.* returns every pos column, and customerid is also exposed as pax, the name the search
        // overload searches and sorts by.
        String[] columns = {
                "p.*",
                "pp.amount",
                "pp.paidamount",
                "pt.payment_type",
                "pp.s_charge_amount",
                "p.customerid AS pax"
            };

        String selection = TextUtils.join(" AND ", selectionList);
        String[] selectionArgs = selectionArgsList.toArray(new String[0]);

        // Locale.US keeps the digits ASCII whatever the device locale, since SQLite parses this
        // text; pageNumber 1 gives "40,40".
        String limit = String.format(Locale.US, "%d,%d", pageNumber * PAGE_SIZE, PAGE_SIZE);

        // The joined FROM clause is passed as the table argument. Because pos_payment_type is
        // inner-joined on pp.payment_type, a receipt with no pos_payment row is left out, and a
        // receipt with several payment rows appears once per payment.
        return mDatabase
                .query("pos p LEFT OUTER JOIN pos_payment pp ON pp.posuuid = p.posuuid INNER JOIN pos_payment_type pt ON pt.payment_type_id = pp.payment_type",
                        columns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        "p.transdate ASC",
                        limit);
    }

    /**
     * Searches one column for searchText as a substring over pos joined with payments, payment
     * types, customers and table layouts, ordering by that column. Column names cannot be bound,
     * so the chosen name is formatted into the SQL twice, for WHERE and ORDER BY; only the pattern
     * and the paging numbers are bound.
     */
    public Cursor getFilteredReceipts(String searchText, ParameterType filter, boolean ascending, int pageNumber) {
        String selection;

        switch (filter) {
            case RECEIPT_NUMBER:
                selection = "p.transno";
                break;
            case TRANSDATE:
                selection = "p.transdate";
                break;
            case CUSTOMER_UUID:
                selection = "p.custname";
                break;
            case AMOUNT_TOTAL:
                selection = "pp.amount";
                break;
            case AMOUNT_PAID:
                selection = "pp.paidamount";
                break;
            case PAYMENT_TYPE:
                selection = "pt.payment_type";
                break;
            case TABLE_NUMBER:
                selection = "p.tableno";
                break;
            case ENABLE_SERVICE_CHARGE:
                selection = "pp.s_charge_amount";
                break;
            case PAX:
                selection = "pax";
                break;
            case STATUS:
                selection = "p.status";
                break;
            case RECEIPT_UUID:
                selection = "p.posuuid";
                break;
            case PERSON_ID:
                selection = "p.personid";
                break;
            case COM_NAME:
                // COM_NAME and TABLE_NAME read columns from the customer and pos_layout joins,
                // which the filter-object overload's join does not include.
                selection = "c.comname";
                break;
            case TABLE_NAME:
                selection = "pl.pos_layout_name";
                break;
            default:
                selection = "";
                break;
        }

        String[] selectionArgs = new String[1];
        selectionArgs[0] = "%" + searchText + "%";

        String columns = "p.*, pp.amount, pp.paidamount, pt.payment_type, pp.s_charge_amount, p.customerid AS pax";

        // The pos_layout join matches only layouts that are not scrapped and have type 'tbl', so
        // for any other table number pl.pos_layout_name is null.
        String sql =
                String.format(Locale.US,
                        "SELECT %s FROM pos p LEFT JOIN pos_payment pp ON pp.posuuid = p.posuuid " +
                                "INNER JOIN pos_payment_type pt ON pt.payment_type_id = pp.payment_type " +
                                "LEFT JOIN customer c ON p.customeruuid = c.customeruuid " +
                                "LEFT JOIN pos_layout pl ON pl.pos_layout_id = p.tableno AND pl.pos_layout_scrapped != 1 AND pl.pos_layout_type = 'tbl' " +
                                "WHERE %s LIKE ? ORDER BY %s %s LIMIT ? OFFSET ?",
                        columns,
                        selection,
                        selection,
                        ascending ? "ASC" : "DESC");

        Cursor cursor = null;
        try {
            // Arguments follow placeholder order: pattern, then LIMIT count, then OFFSET. Page 3
            // binds 40 and 120, returning rows 120–159.
            cursor = mDatabase
                    .rawQuery(sql, new String[]{selectionArgs[0], String.valueOf(PAGE_SIZE), String.valueOf(pageNumber * PAGE_SIZE)});

            // An Android SQLite cursor runs its query lazily, so counting here makes errors that
            // arise while stepping surface inside this try.
            cursor.getCount();

            return cursor;
        } catch (Exception e) {
            // On failure the method returns whatever was assigned: null if rawQuery threw,
            // otherwise the cursor on which getCount failed.
            return cursor;
        }
    }

    /**
     * Main list query: every filter condition is ANDed after the company restriction, and all
     * joins are LEFT, so receipts lacking payments, customers or layouts still appear. The
     * filter's sort column and direction are applied.
     */
    public Cursor getReceipts(ReceiptListFilterParcelable filter, int pageNumber) {
        List<String> selectionList = new ArrayList<>();
        List<String> selectionArgsList = new ArrayList<>();

        // The company condition is always first, so selectionArgs[0] is always mCompanyID and
        // filter arguments follow in the order their conditions are added.
        selectionList.add("pos.companyid = ?");
        selectionArgsList.add(mCompanyID);

        if (filter.getDateFrom() != null) {
            selectionList.add("pos.transdate >= ?");
            selectionArgsList.add(FormatHelper.DATE_SERVER.format(filter.getDateFrom()));
        }
        if (filter.getDateTo() != null) {
            selectionList.add("pos.transdate < ?");
            selectionArgsList.add(FormatHelper.DATE_SERVER.format(filter.getDateTo()));
        }
        // These conditions use raw pp.amount and pp.paidamount, not the COALESCE'd output columns,
        // so a receipt with no payment row compares NULL and is excluded whether paidFull is true
        // or false.
        if (filter.getPaidFull() != null) {
            if (filter.getPaidFull()) {
                selectionList.add(String.format("%s <= %s", "pp.amount", "pp.paidamount"));
            } else {
                selectionList.add(String.format("%s > %s", "pp.amount", "pp.paidamount"));
            }
        }
        if (!filter.getPaymentType().isEmpty()) {
            selectionList.add(String.format("%s LIKE ?", "ptype.payment_type"));
            selectionArgsList.add(filter.getPaymentType());
        }
        if (!filter.getTable().isEmpty()) {
            selectionList.add(String.format("%s LIKE ?", "pos.tableno"));
            selectionArgsList.add(filter.getTable());
        }
        if (!filter.getCustomerName().isEmpty()) {
            selectionList.add(String.format("%s LIKE ?", "c.comname"));
            selectionArgsList.add(filter.getCustomerName());
        }

        String selection = TextUtils.join(" AND ", selectionList);

        // COALESCE turns missing joined values into '' or 0, so a receipt without a payment
        // reports amount 0 and paidamount 0; the index comments mark cursor positions.
        String[] columns = {
                /* 0 */ "COALESCE(pos.transno, '') AS transno",
                /* 1 */ "pos.tableno",
                /* 2 */ "pl.pos_layout_name",
                /* 3 */ "pos.customerid AS pax",
                /* 4 */ "COALESCE(pos.posuuid,'') AS posuuid",
                /* 5 */ "COALESCE(pos.transdate, '') AS transdate",
                /* 6 */ "pos.status",
                /* 7 */ "COALESCE(pp.amount, 0) AS amount",
                /* 8 */ "COALESCE(pp.paidamount, 0) AS paidamount",
                /* 9 */ "ptype.payment_type",
                /* 10 */ "pos.customeruuid",
                /* 11 */ "pos.personid",
                /* 12 */ "c.comname",
                /* 13 */ "pp.s_charge_amount",
                /* 14 */ "pl.pos_layout_name"
        };

        String[] selectionArgs = selectionArgsList.toArray(new String[0]);

        String sortBy;
        // Most sort names are output aliases, so ordering uses the COALESCE'd values and a missing
        // amount sorts as 0. Unknown codes give no ORDER BY.
        switch (filter.getSortColumn()) {
            case ReceiptListFilterParcelable.SORT_TRANSACTION_NUMBER:
                sortBy = "transno";
                break;
            case ReceiptListFilterParcelable.SORT_DATE:
                sortBy = "transdate";
                break;
            case ReceiptListFilterParcelable.SORT_CUSTOMER:
                sortBy = "comname";
                break;
            case ReceiptListFilterParcelable.SORT_AMOUNT:
                sortBy = "amount";
                break;
            case ReceiptListFilterParcelable.SORT_AMOUNT_PAID:
                sortBy = "paidamount";
                break;
            case ReceiptListFilterParcelable.SORT_PAYMENT:
                sortBy = "ptype.payment_type";
                break;
            case ReceiptListFilterParcelable.SORT_TABLE:
                sortBy = "tableno";
                break;
            case ReceiptListFilterParcelable.SORT_SERVICE_CHARGE:
                sortBy = "s_charge_amount";
                break;
            case ReceiptListFilterParcelable.SORT_PAX:
                sortBy = "pax";
                break;
            case ReceiptListFilterParcelable.SORT_STATUS:
                sortBy = "status";
                break;
            default:
                sortBy = "";
        }

        String sort = "";
        if (!TextUtils.isEmpty(sortBy)) {
            sort = String.format("%s %s", sortBy, filter.isAscending() ? "ASC" : "DESC");
        }

        String limit = String.format(Locale.US, "%d,%d", pageNumber * PAGE_SIZE, PAGE_SIZE);

        // Passed to query() as the table argument, where it follows FROM. Since payments join per
        // receipt, a receipt with several pos_payment rows yields one row each.
        String sql =
                "pos LEFT JOIN pos_payment pp ON pos.posuuid = pp.posuuid " +
                        "LEFT JOIN customer c ON pos.customeruuid = c.customeruuid " +
                        "LEFT JOIN pos_payment_type ptype ON ptype.payment_type_id = pp.payment_type " +
                        "LEFT JOIN pos_layout pl ON pl.pos_layout_id = pos.tableno AND pl.pos_layout_scrapped != 1 AND pl.pos_layout_type = 'tbl'";

        return mDatabase.query(sql, columns, selection, selectionArgs, null, null, sort, limit);
    }

}
