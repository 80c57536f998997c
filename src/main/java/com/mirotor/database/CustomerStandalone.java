/*
 * Works directly on the "customer" table of the standalone database, keyed by customeruuid and
 * shown by comname. The list and pair methods supply pickers, and the two getFilteredCustomers
 * overloads mirror CustomerDataSource's searches, with phone mapped to office_no.
 * getCustomerDetails, updateCustomer and addCustomer exchange whole rows as String arrays whose
 * positions follow CUSTOMER_COLUMNS. mDatabase comes from BaseStandalone.
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.mirotor.parcelable.CustomerFilterParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomerStandalone extends BaseStandalone {
    private static final String TABLE_NAME = "customer";

    /**
     * Position sets the array layout used by getCustomerDetails, updateCustomer and addCustomer.
     * Index 0 is customeruuid and index 2 is comname, and addCustomer depends on both.
     */
    private static final String[] CUSTOMER_COLUMNS = new String[]{
            "customeruuid", "adminuuid", "comname", "postcode", "passport",
            "full_address", "city", "state", "email", "office_no",
            "office_no2", "office_no3", "fax_no", "remark", "custom_member_no",
            "member_status", "member_refno", "membership_category_uuid", "member_date_elected", "membership_category_id",
            "nationality", "race", "datejoin", "dob"};


    public CustomerStandalone(Context context) {
        super(context);
    }

    /**
     * The two lists are parallel, so names.get(i) belongs to values.get(i); no ordering is
     * requested.
     */
    public Pair<List<String>, List<String>> getCustomerLists() {
        String[] columns = new String[]{"comname", "customeruuid"};

        Cursor cursor = mDatabase.query(TABLE_NAME, columns, null, null, null, null, null);

        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();

        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("comname")));
            values.add(cursor.getString(cursor.getColumnIndex("customeruuid")));
        }

        cursor.close();

        return new Pair<>(names, values);
    }

    public List<Pair<String, String>> getCustomerPairs(boolean includeEmpty) {
        String[] columns = new String[]{"comname", "customeruuid"};

        Cursor cursor = mDatabase.query(TABLE_NAME, columns, null, null, null, null, null);

        List<Pair<String, String>> pairs = new ArrayList<>();
        // The leading ("", "") pair gives a picker a blank choice ahead of the customers.
        if (includeEmpty) pairs.add(new Pair<>("", ""));

        while (cursor.moveToNext()) {
            // Each pair is (customeruuid, comname), the same order as
            // CustomerDataSource.getUUIDNamePairs.
            pairs.add(new Pair<>(
                    cursor.getString(cursor.getColumnIndex("customeruuid")),
                    cursor.getString(cursor.getColumnIndex("comname"))
            ));
        }

        cursor.close();

        return pairs;
    }

    /**
     * Filters, sorts and pages like CustomerDataSource's overload, with name, phone and email
     * mapped to comname, office_no and email. Result columns are customeruuid, comname, office_no
     * and email.
     */
    public Cursor getFilteredCustomers(CustomerFilterParcelable filter, int pageNumber) {
        String[] columns = {"customeruuid", "comname", "office_no", "email"};

        List<String> selectionList = new ArrayList<>();
        List<String> selectionArgsList = new ArrayList<>();

        if (!TextUtils.isEmpty(filter.getName())) {
            selectionList.add(String.format("%s LIKE ?", "comname"));
            selectionArgsList.add("%" + filter.getName() + "%");
        }
        if (!TextUtils.isEmpty(filter.getPhone())) {
            selectionList.add(String.format("%s LIKE ?", "office_no"));
            selectionArgsList.add("%" + filter.getPhone() + "%");
        }
        if (!TextUtils.isEmpty(filter.getEmail())) {
            selectionList.add(String.format("%s LIKE ?", "email"));
            selectionArgsList.add("%" + filter.getEmail() + "%");
        }

        String selection = TextUtils.join(" AND ", selectionList);
        String[] selectionArgs = selectionArgsList.toArray(new String[]{});

        // sort column index: 0 name, 1 phone, 2 email
        String sortColumn = "";
        switch (filter.getSortColumn()) {
            case 0:
                sortColumn = "comname";
                break;
            case 1:
                sortColumn = "office_no";
                break;
            case 2:
                sortColumn = "email";
                break;
        }
        String orderBy = "";
        if (!TextUtils.isEmpty(sortColumn)) {
            String order = filter.isAscending() ? "ASC" : "DESC";
            orderBy = String.format("%s %s", sortColumn, order);
        }
        String limit = String.format("%s,%s", pageNumber * CustomerDataSource.PAGE_SIZE, CustomerDataSource.PAGE_SIZE);

        return mDatabase.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    public Cursor getFilteredCustomers(String input, CustomerDataSource.ParameterType parameterType, boolean asc) {
        String[] columns = {"customeruuid", "comname", "office_no", "email"};
        // Unlike CustomerDataSource's version, this cursor has no _id column and no limit.
        String selectionArgs[] = {"%" + input + "%"};
        String orderBy;

        String columnName = "";
        switch (parameterType) {
            case NAME:
                columnName = "comname";
                break;
            case EMAIL:
                columnName = "email";
                break;
            case PHONE:
                columnName = "office_no";
                break;
            default:
                break;
        }
        if (asc)
            orderBy = (columnName + " ASC");
        else
            orderBy = (columnName + " DESC");
        String selection = String.format("%s LIKE ?", columnName);
        return mDatabase.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
    }

    public String[] getCustomerDetails(String uuid) {
        String selection = String.format("%s = ?", "customeruuid");
        String[] selectionArgs = new String[]{uuid};
        Cursor cursor = mDatabase.query(TABLE_NAME, CUSTOMER_COLUMNS, selection, selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            // The array follows CUSTOMER_COLUMNS order, so it can be edited and passed back to
            // updateCustomer; a uuid with no row gives null.
            String[] values = new String[cursor.getColumnCount()];
            for (int i = 0; i < cursor.getColumnCount(); i++)
                values[i] = cursor.getString(i);
            cursor.close();
            return values;
        } else {
            cursor.close();
            return null;
        }
    }

    public void updateCustomer(String[] values) {
        ContentValues cv = new ContentValues();

        // Pairs values with CUSTOMER_COLUMNS by position. A shorter array updates only the leading
        // columns; a longer one throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++)
            cv.put(CUSTOMER_COLUMNS[i], values[i]);

        String whereClause = "customeruuid = ?";
        // The row is found by values[0], so index 0 must hold the existing customeruuid.
        String[] whereArgs = new String[]{values[0]};

        mDatabase.update(TABLE_NAME, cv, whereClause, whereArgs);
    }

    public boolean addCustomer(String[] values) {
        // Overwrites the caller's index 0, so after the call the array holds the new uuid whether
        // or not the insert happens.
        values[0] = UUID.randomUUID().toString();

        ContentValues cv = new ContentValues();
        for (int i = 0; i < values.length; i++)
            cv.put(CUSTOMER_COLUMNS[i], values[i]);
        // An existing customer with the same comname (values[2]) blocks the insert and returns
        // false. The query fetches only one row because presence is all it checks.
        String whereClause = "comname = ?";

        String[] whereArg = new String[]{values[2]};

        Cursor c = mDatabase.query(TABLE_NAME, null, whereClause, whereArg, null, null, null, "1");
        if (c.getCount() > 0) {
            c.close();
            return false;
        }
        c.close();
        mDatabase.insert(TABLE_NAME, null, cv);
        return true;
    }

}
