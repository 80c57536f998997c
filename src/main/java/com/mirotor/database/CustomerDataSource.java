/*
 * Reads and writes the local customer_net table as Customer rows. Each row holds a raw value
 * string plus name, phone and email columns split out of it for searching and sorting.
 * createObject and updateCustomer derive those columns through FormatHelper.splitInputString, and
 * getObject and the list methods rebuild Customer objects through cursorToObject. The two
 * getFilteredCustomers overloads return open cursors, one paged with several filters and one for a
 * single term. updateCustomer sets edited to 1, which is what getEditedCustomerValues selects on.
 * mTable is fixed in the constructor, while mDatabase comes from BaseDataSource.
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.mirotor.CustomerActivity;
import com.mirotor.helper.FormatHelper;
import com.mirotor.parcelable.CustomerFilterParcelable;

import java.util.ArrayList;
import java.util.List;

public class CustomerDataSource extends BaseDataSource {
    /**
     * Rows per page for the paged filters here and in CustomerStandalone; page n starts at row n *
     * 50.
     */
    public static final int PAGE_SIZE = 50;

    public enum FilterColumn {
        NAME,
        PHONE,
        EMAIL,
        UUID,
    }

    /**
     * Picks the one column that the single-term getFilteredCustomers overload matches with LIKE
     * and sorts by.
     */
    public enum ParameterType {
        NAME,
        PHONE,
        EMAIL,
    }

    public CustomerDataSource(Context context) {
        super(context);
        mTable = DatabaseHelper.TABLE_CUSTOMER;
        // cursorToObject reads by index and relies on this order: 0 uuid, 1 value, 2 verified, 3
        // name, 6 edited.
        mAllColumns = new String[]{
                DatabaseHelper.COLUMN_UUID,
                DatabaseHelper.COLUMN_VALUE,
                DatabaseHelper.COLUMN_VERIFIED,
                DatabaseHelper.COLUMN_NAME,
                DatabaseHelper.COLUMN_PHONE,
                DatabaseHelper.COLUMN_EMAIL,
                DatabaseHelper.COLUMN_EDITED,
        };
    }

    @Override
    public Customer createObject(String uuid, String value) {
        // An existing row is returned as stored and the new value is not applied, so this path
        // adds at most one row per uuid.
        Customer customer = getObject(uuid);
        if (customer != null) return customer;

        // The split must yield more fields than the highest CustomerColumn ordinal used below; a
        // shorter array throws ArrayIndexOutOfBoundsException.
        String[] fields = FormatHelper.splitInputString(value);
        String name = fields[CustomerActivity.CustomerColumn.NAME.ordinal()];
        String phone = fields[CustomerActivity.CustomerColumn.PHONE_1.ordinal()];
        String email = fields[CustomerActivity.CustomerColumn.EMAIL.ordinal()];

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_UUID, uuid);
        values.put(DatabaseHelper.COLUMN_VALUE, value);
        // New rows start unverified and unedited, so they stay out of getEditedCustomerValues
        // until updateCustomer runs on them.
        values.put(DatabaseHelper.COLUMN_VERIFIED, 0);
        values.put(DatabaseHelper.COLUMN_NAME, name);
        values.put(DatabaseHelper.COLUMN_PHONE, phone);
        values.put(DatabaseHelper.COLUMN_EMAIL, email);
        values.put(DatabaseHelper.COLUMN_EDITED, 0);

        mDatabase.insert(mTable, null, values);

        // Reads the row back so the returned Customer is built the same way as in getObject.
        String selection = String.format("%s = ?", DatabaseHelper.COLUMN_UUID);
        String[] selectionArgs = {uuid};
        Cursor cursor = mDatabase.query(mTable, mAllColumns, selection, selectionArgs, null, null, null);
        cursor.moveToFirst();
        Customer newObject = cursorToObject(cursor);
        cursor.close();

        return newObject;
    }

    @Override
    public Customer getObject(String uuid) {
        String selection = String.format("%s = ?", DatabaseHelper.COLUMN_UUID);
        String[] selectionArgs = {uuid};
        Cursor cursor = mDatabase.query(mTable, mAllColumns, selection, selectionArgs, null, null, null);
        // If several rows share the uuid, only the first match is returned; no match gives null.
        // The cursor is closed on both paths.
        if (cursor.moveToFirst()) {
            Customer newObject = cursorToObject(cursor);
            cursor.close();
            return newObject;
        }

        cursor.close();
        return null;
    }

    @Override
    Cursor getAllCursor() {
        // No selection and no order, so rows come back in table order; the caller owns the cursor
        // and must close it.
        return mDatabase.query(mTable, mAllColumns, null, null, null, null, null);
    }

    public List<Customer> getAllCustomers() {
        List<Customer> objects = new ArrayList<>();

        Cursor cursor = getAllCursor();
        while (cursor.moveToNext()) {
            objects.add(cursorToObject(cursor));
        }
        cursor.close();

        return objects;
    }

    /**
     * Each pair is (uuid, name), in the order given by getAllCustomers.
     */
    public List<Pair<String, String>> getUUIDNamePairs() {
        List<Customer> customers = getAllCustomers();
        List<Pair<String, String>> pairs = new ArrayList<>();

        for (Customer customer : customers) {
            pairs.add(new Pair<>(customer.getUuid(), customer.getName()));
        }

        return pairs;
    }

    public Cursor getFilteredCustomers(CustomerFilterParcelable filter, int pageNumber) {
        // Unlike the other overload, this cursor has no _id column; its indexes are 0 name, 1
        // phone, 2 email, 3 uuid.
        String[] columns = {DatabaseHelper.COLUMN_NAME, DatabaseHelper.COLUMN_PHONE, DatabaseHelper.COLUMN_EMAIL, DatabaseHelper.COLUMN_UUID};

        List<String> selectionList = new ArrayList<>();
        List<String> selectionArgsList = new ArrayList<>();

        // Each non-empty filter field adds one substring LIKE term, and the terms are joined with
        // AND. For example, name "ann" and email "gm" give "name LIKE ? AND email LIKE ?" with
        // args "%ann%" and "%gm%". With no terms the selection is an empty string, which the query
        // treats as no WHERE clause, so every row matches.
        if (!TextUtils.isEmpty(filter.getName())) {
            selectionList.add(String.format("%s LIKE ?", DatabaseHelper.COLUMN_NAME));
            selectionArgsList.add("%" + filter.getName() + "%");
        }
        if (!TextUtils.isEmpty(filter.getPhone())) {
            selectionList.add(String.format("%s LIKE ?", DatabaseHelper.COLUMN_PHONE));
            selectionArgsList.add("%" + filter.getPhone() + "%");
        }
        if (!TextUtils.isEmpty(filter.getEmail())) {
            selectionList.add(String.format("%s LIKE ?", DatabaseHelper.COLUMN_EMAIL));
            selectionArgsList.add("%" + filter.getEmail() + "%");
        }

        String selection = TextUtils.join(" AND ", selectionList);
        String[] selectionArgs = selectionArgsList.toArray(new String[]{});

        // sort column index: 0 name, 1 phone, 2 email
        String sortColumn = "";
        // Any index other than 0, 1 or 2 leaves sortColumn empty; the empty orderBy then adds no
        // ORDER BY, so rows come in table order.
        switch (filter.getSortColumn()) {
            case 0:
                sortColumn = DatabaseHelper.COLUMN_NAME;
                break;

            case 1:
                sortColumn = DatabaseHelper.COLUMN_PHONE;
                break;

            case 2:
                sortColumn = DatabaseHelper.COLUMN_EMAIL;
                break;
        }
        String orderBy = "";
        if (!TextUtils.isEmpty(sortColumn)) {
            String order = filter.isAscending() ? "ASC" : "DESC";
            orderBy = String.format("%s %s", sortColumn, order);
        }
        // SQLite "offset,count" form: page 0 gives "0,50" and page 2 gives "100,50", which is rows
        // 101 to 150.
        String limit = String.format("%s,%s", pageNumber * PAGE_SIZE, PAGE_SIZE);

        return mDatabase.query(DatabaseHelper.TABLE_CUSTOMER, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    public Cursor getFilteredCustomers(String input, ParameterType parameterType, boolean asc) {
        // Aliasing rowid as _id lets this cursor back a CursorAdapter, which requires a column
        // named _id.
        String[] columns = {"rowid as _id", DatabaseHelper.COLUMN_NAME, DatabaseHelper.COLUMN_PHONE, DatabaseHelper.COLUMN_EMAIL, DatabaseHelper.COLUMN_UUID, DatabaseHelper.COLUMN_VALUE};
        // Matches the input anywhere in the chosen column; an empty input gives "%%", which
        // matches every non-null value. No limit is applied, so all matches are returned.
        String selectionArgs[] = {"%" + input + "%"};
        String orderBy;

        String columnName = "";
        switch (parameterType) {
            case NAME:
                columnName = DatabaseHelper.COLUMN_NAME;
                break;
            case EMAIL:
                columnName = DatabaseHelper.COLUMN_EMAIL;
                break;
            case PHONE:
                columnName = DatabaseHelper.COLUMN_PHONE;
                break;
            default:
                break;
        }
        if (asc)
            orderBy = (columnName + " ASC");
        else
            orderBy = (columnName + " DESC");
        String selection = String.format("%s LIKE ?", columnName);
        return mDatabase.query(mTable, columns, selection, selectionArgs, null, null, orderBy);
    }

    public List<String> getEditedCustomerValues() {
        String[] columns = {DatabaseHelper.COLUMN_VALUE, DatabaseHelper.COLUMN_EDITED};

        // Only rows changed through updateCustomer carry edited = 1.
        String selection = String.format("%s = 1", DatabaseHelper.COLUMN_EDITED);
        Cursor cursor = mDatabase.query(mTable, columns, selection, null, null, null, null);

        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Index 0 is COLUMN_VALUE because of the order of the columns array above.
            String value = cursor.getString(0);
            values.add(value);
        }

        cursor.close();

        return values;
    }

    public void updateCustomer(String uuid, String name, String value) {
        // The name comes from the argument, not from the split value; phone and email are taken
        // from the split the same way as in createObject.
        String[] fields = FormatHelper.splitInputString(value);
        String phone = fields[CustomerActivity.CustomerColumn.PHONE_1.ordinal()];
        String email = fields[CustomerActivity.CustomerColumn.EMAIL.ordinal()];

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_NAME, name);
        values.put(DatabaseHelper.COLUMN_PHONE, phone);
        values.put(DatabaseHelper.COLUMN_EMAIL, email);
        values.put(DatabaseHelper.COLUMN_VALUE, value);
        // Marks the row for getEditedCustomerValues and leaves verified untouched. If no row has
        // the uuid, nothing changes and no error is raised.
        values.put(DatabaseHelper.COLUMN_EDITED, 1);

        String selection = String.format("%s = ?", DatabaseHelper.COLUMN_UUID);
        String[] selectionArgs = {uuid};
        mDatabase.update(mTable, values, selection, selectionArgs);
    }

    @Override
    protected Customer cursorToObject(Cursor cursor) {
        // Phone and email, at indexes 4 and 5, are not read into the object.
        Customer object = new Customer(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getInt(2),
                cursor.getString(3),
                cursor.getInt(6));

        return object;
    }
}
