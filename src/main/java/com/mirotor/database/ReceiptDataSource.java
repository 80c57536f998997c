/*
 * Stores receipts in one flat SQLite table and reads them back, either as single Receipt rows or
 * as paged cursors. createObject splits a delimited receipt string into fields, writes the raw
 * string plus one column per field, then reads the row back by uuid. getObject and cursorToObject
 * look up a row the same way and build a Receipt from its first three columns. The two
 * getFilteredReceipts overloads return paged cursors over the same columns: one ANDs several
 * conditions taken from a filter object, the other searches one column for a substring. Every
 * access goes through the inherited mDatabase, on the constructor's table except in the search
 * overload.
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mirotor.helper.FormatHelper;
import com.mirotor.parcelable.ReceiptListFilterParcelable;

import java.util.ArrayList;
import java.util.List;

public class ReceiptDataSource extends BaseDataSource {

    /**
     * Rows per page; page n starts at offset n * 50, so page 0 covers rows 0–49 and page 2 rows
     * 100–149.
     */
    public static final int PAGE_SIZE = 50;

    /**
     * Order matters: createObject uses each constant's ordinal as the index into the split input
     * string, so RECEIPT_NUMBER reads field 0 and TABLE_NAME field 13, and moving a constant
     * shifts every later mapping. The search overload maps each constant to a column name instead.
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

    /**
     * Row view built by cursorToObject from uuid, raw value string and verified flag; the
     * constructor is package-private, so instances are made only within this package.
     */
    public static class Receipt extends ManagedObject {
        Receipt(String localId, String data, int verified) {
            super(localId, data, verified);
        }
    }

    /**
     * The table name selects which receipt table this instance reads and writes. The order of
     * mAllColumns matters: cursorToObject reads positions 0, 1 and 2 as uuid, value and verified.
     */
    public ReceiptDataSource(Context context, String table) {
        super(context);

        mTable = table;
        mAllColumns = new String[] {
                "uuid",
                "value",
                "verified",
                "transno",
                "tableno",
                "pos_layout_name",
                "pax",
                "posuuid",
                "transdate",
                "status",
                "amount",
                "paidamount",
                "payment_type",
                "customer_uuid",
                "personid",
                "comname",
                "s_charge_amount"
        };
    }

    @Override
    public Receipt createObject(String localId, String data) {
        // Creation is idempotent per localId: an existing row is returned untouched and the new
        // data is ignored.
        Receipt receipt = getObject(localId);
        if (receipt != null)
            return receipt;

        // The split array must hold at least 14 entries, because the highest ordinal read,
        // TABLE_NAME, is 13; fewer raises ArrayIndexOutOfBoundsException before anything is
        // inserted.
        String[] values = FormatHelper.splitInputString(data);

        ContentValues content = new ContentValues();
        content.put("uuid", localId);

        content.put("value", data);
        // New rows always start unverified, and the raw string is kept in value next to the split
        // columns.
        content.put("verified", 0);
        content.put("transno", values[ParameterType.RECEIPT_NUMBER.ordinal()]);
        content.put("tableno", values[ParameterType.TABLE_NUMBER.ordinal()]);
        content.put("pos_layout_name", values[ParameterType.TABLE_NAME.ordinal()]);
        content.put("pax", values[ParameterType.PAX.ordinal()]);
        content.put("posuuid", values[ParameterType.RECEIPT_UUID.ordinal()]);
        content.put("transdate", values[ParameterType.TRANSDATE.ordinal()]);
        content.put("status", values[ParameterType.STATUS.ordinal()]);
        content.put("amount", values[ParameterType.AMOUNT_TOTAL.ordinal()]);
        content.put("paidamount", values[ParameterType.AMOUNT_PAID.ordinal()]);
        content.put("payment_type", values[ParameterType.PAYMENT_TYPE.ordinal()]);
        content.put("customer_uuid", values[ParameterType.CUSTOMER_UUID.ordinal()]);
        content.put("personid", values[ParameterType.PERSON_ID.ordinal()]);
        content.put("comname", values[ParameterType.COM_NAME.ordinal()]);
        content.put("s_charge_amount", values[ParameterType.ENABLE_SERVICE_CHARGE.ordinal()]);

        mDatabase.insert(mTable, null, content);

        // Reading the row back by uuid, instead of building the Receipt from the inputs, returns
        // what the table actually holds; null comes back when no row with this uuid exists after
        // the insert.
        String selection = String.format("%s = ?", "uuid");
        String[] selectionArgs = {localId};
        Cursor cursor = mDatabase.query(mTable, mAllColumns, selection, selectionArgs, null, null, null);

        if (cursor.moveToFirst()) {
            Receipt newReceipt = cursorToObject(cursor);
            cursor.close();

            return newReceipt;
        }

        cursor.close();

        return null;
    }

    /**
     * Returns the first row matching the uuid, or null, closing the cursor on both paths before
     * returning.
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
     * Reads by position, so it relies on a cursor queried with mAllColumns in the constructor's
     * order.
     */
    @Override
    protected Receipt cursorToObject(Cursor cursor) {
        return new Receipt(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
    }

    /**
     * Conditions collect in a list joined with AND, and an argument is added only for a condition
     * containing ?, which keeps argument order equal to placeholder order. With no conditions the
     * selection is empty and every row qualifies. pageNumber counts from 0.
     */
    public Cursor getFilteredReceipts(ReceiptListFilterParcelable filter, int pageNumber) {
        // rowid is exposed as _id in place of uuid, so cursorToObject's positional reads do not
        // fit this cursor.
        String[] columns = {
                "rowid as _id",
                "value",
                "verified",
                "transno",
                "tableno",
                "pos_layout_name",
                "pax",
                "posuuid",
                "transdate",
                "status",
                "amount",
                "paidamount",
                "payment_type",
                "customer_uuid",
                "personid",
                "comname",
                "s_charge_amount"
        };

        List<String> selectionList = new ArrayList<>();
        List<String> selectionArgsList = new ArrayList<>();
        // Dates are formatted with DATE_SERVER and compared as text against transdate, giving a
        // half-open range: dateFrom inclusive, dateTo exclusive.
        if (filter.getDateFrom() != null) {
            selectionList.add("transdate >= ?");
            selectionArgsList.add(FormatHelper.DATE_SERVER.format(filter.getDateFrom()));
        }
        if (filter.getDateTo() != null) {
            selectionList.add("transdate < ?");
            selectionArgsList.add(FormatHelper.DATE_SERVER.format(filter.getDateTo()));
        }
        // A null getPaidFull adds no payment condition; true keeps rows paid in full or more,
        // false keeps rows with an outstanding amount, and neither binds an argument.
        if (filter.getPaidFull() != null) {
            if (filter.getPaidFull()) {
                selectionList.add(String.format("%s <= %s", "amount", "paidamount"));
            } else {
                selectionList.add(String.format("%s > %s", "amount", "paidamount"));
            }
        }
        // getPaymentType, getTable and getCustomerName must return non-null strings, since isEmpty
        // is called on them. Their values go to LIKE without added wildcards, so they match the
        // whole column text unless they contain % or _; SQLite's LIKE ignores ASCII case.
        if (!filter.getPaymentType().isEmpty()) {
            selectionList.add(String.format("%s LIKE ?", "payment_type"));
            selectionArgsList.add(filter.getPaymentType());
        }
        if (!filter.getTable().isEmpty()) {
            selectionList.add(String.format("%s LIKE ?", "pos_layout_name"));
            selectionArgsList.add(filter.getTable());
        }
        if (!filter.getCustomerName().isEmpty()) {
            selectionList.add(String.format("%s LIKE ?", "comname"));
            selectionArgsList.add(filter.getCustomerName());
        }

        String selection = TextUtils.join(" AND ", selectionList);
        String[] selectionArgs = selectionArgsList.toArray(new String[0]);

        // An unknown sort code leaves sortBy empty, so the query has no ORDER BY and row order is
        // unspecified.
        String sortBy;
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
                sortBy = "payment_type";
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

        // SQLite's offset,count form: pageNumber 3 gives "150,50", rows 150 to 199.
        String limit = String.format("%s,%s", pageNumber * PAGE_SIZE, PAGE_SIZE);

        return mDatabase.query(mTable, columns, selection, selectionArgs, null, null, sort, limit);
    }

    /**
     * Substring search on one column of the table passed in, which may differ from mTable; results
     * are sorted by that same column. Example: searchText "12" becomes the pattern "%12%", which
     * matches "A123" in transno when filter is RECEIPT_NUMBER.
     */
    public Cursor getFilteredReceipts(String table, String searchText, ParameterType filter, boolean ascending, int pageNumber) {
        String[] columns = {
                "rowid as _id",
                "value",
                "verified",
                "transno",
                "tableno",
                "pos_layout_name",
                "pax",
                "posuuid",
                "transdate",
                "status",
                "amount",
                "paidamount",
                "payment_type",
                "customer_uuid",
                "personid",
                "comname",
                "s_charge_amount"
        };
        String selection;
        String[] selectionArgs = new String[1];
        selectionArgs[0] = "%" + searchText + "%";

        // Column names cannot be bound as arguments, so the chosen name is written into the SQL
        // text. Every current constant has a case, so default is reached only by constants added
        // later.
        switch (filter) {
            case RECEIPT_NUMBER:
                selection = "transno";
                break;
            case TABLE_NUMBER:
                selection = "tableno";
                break;
            case PAX:
                selection = "pax";
                break;
            case RECEIPT_UUID:
                selection = "posuuid";
                break;
            case TRANSDATE:
                selection = "transdate";
                break;
            case STATUS:
                selection = "status";
                break;
            case AMOUNT_TOTAL:
                selection = "amount";
                break;
            case AMOUNT_PAID:
                selection = "paidamount";
                break;
            case CUSTOMER_UUID:
                selection = "customer_uuid";
                break;
            case PERSON_ID:
                selection = "personid";
                break;
            case COM_NAME:
                selection = "comname";
                break;
            case ENABLE_SERVICE_CHARGE:
                selection = "s_charge_amount";
                break;
            case TABLE_NAME:
                selection = "pos_layout_name";
                break;
            case PAYMENT_TYPE:
                selection = "payment_type";
                break;
            default:
                selection = "";
                break;
        }

        String sort = ascending ? selection + " ASC" : selection + " DESC";

        String limit = String.format("%s,%s", pageNumber * PAGE_SIZE, PAGE_SIZE);

        return mDatabase
                .query(table, columns, String.format("%s LIKE ?", selection), selectionArgs, null, null, sort, limit);
    }
}
