/*
 * Keeps job sheets in the job_sheet table. Each row holds the raw input string in value, plus the
 * fields split out of it for searching. createObject parses that string once, inserts it only when
 * the uuid is new, and reads the row back. The two getFilteredJobSheets methods build LIKE and
 * comparison clauses, from a filter object or from one search term, and return raw cursors. Dates
 * are stored in the server date format so that text comparison in SQL orders them like dates.
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mirotor.JobSheetListActivity;
import com.mirotor.helper.FormatHelper;
import com.mirotor.parcelable.JobSheetFilterParcelable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JobSheetDataSource extends BaseDataSource {
    public JobSheetDataSource(Context context) {
        super(context);
        this.mTable = "job_sheet";
        // mAllColumns fixes the read order that cursorToObject indexes by position.
        this.mAllColumns = new String[]{"uuid", "value", "verified", "job_number", "customer_name", "amount", "remark", "date", "edited", "deleted"};
    }

    public JobSheet createObject(String uuid, String value) {
        return null;
    }

    /**
     * Fields are taken from the split input at the positions JobSheetListColumn defines. The
     * edited flag sets both verified and edited, and deleted always starts at 0. An existing uuid
     * returns the stored sheet with no insert.
     */
    public JobSheet createObject(String uuid, String value, boolean edited) {
        JobSheet object = this.getObject(uuid);
        if (object != null) return object;
        String[] separatedString = FormatHelper.splitInputString(value);
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("value", value);
        values.put("verified", edited ? 1 : 0);
        values.put("job_number", separatedString[JobSheetListActivity.JobSheetListColumn.JOB_NUMBER.column]);
        values.put("customer_name", separatedString[JobSheetListActivity.JobSheetListColumn.CUSTOMER_NAME.column]);
        values.put("amount", separatedString[JobSheetListActivity.JobSheetListColumn.AMOUNT.column]);
        values.put("remark", separatedString[JobSheetListActivity.JobSheetListColumn.REMARK.column]);
        Date date;
        try {
            date = FormatHelper.DATE_JOB_SHEET.parse(separatedString[JobSheetListActivity.JobSheetListColumn.JOB_DATE.column]);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        values.put("date", FormatHelper.DATE_SERVER.format(date));
        values.put("edited", edited ? 1 : 0);
        values.put("deleted", 0);
        this.mDatabase.insert(this.mTable, null, values);
        String[] whereArgs = new String[]{uuid};
        Cursor cursor = this.mDatabase.query(this.mTable, this.mAllColumns, String.format("%s = ?", "uuid"), whereArgs, null, null, null);
        cursor.moveToFirst();
        JobSheet newObject = this.cursorToObject(cursor);
        cursor.close();
        return newObject;
    }

    public JobSheet getObject(String uuid) {
        String[] selectionArgs = new String[]{uuid};
        Cursor cursor = this.mDatabase.query(this.mTable, this.mAllColumns, String.format("%s = ?", "uuid"), selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            JobSheet object = this.cursorToObject(cursor);
            cursor.close();
            return object;
        }
        cursor.close();
        return null;
    }

    /**
     * Each non-empty filter adds one condition, joined with AND; with none set, the clause is
     * empty and the whole table comes back. Amount matches as a prefix, so "12" finds both "12"
     * and "120.50". Job number and remark match anywhere in the text.
     */
    public Cursor getFilteredJobSheets(JobSheetFilterParcelable filters) {
        List<String> conditions = new ArrayList<>();
        List<String> args = new ArrayList<>();
        if (!TextUtils.isEmpty(filters.getJobNumber())) {
            conditions.add("job_number LIKE ?");
            args.add("%" + filters.getJobNumber() + "%");
        }
        if (!TextUtils.isEmpty(filters.getCustomer())) {
            // The filter holds the customer uuid picked from the saved customer list, while rows
            // store the customer name, so the uuid is matched through that list.
            String customerName = FormatHelper.stringToMap(mSharedPreferences.getString("saved_customer_name_list", "")).get(filters.getCustomer());
            conditions.add("customer_name = ?");
            args.add(customerName != null ? customerName : filters.getCustomer());
        }
        if (!TextUtils.isEmpty(filters.getAmount())) {
            conditions.add("amount LIKE ?");
            args.add(filters.getAmount() + "%");
        }
        if (!TextUtils.isEmpty(filters.getRemark())) {
            conditions.add("remark LIKE ?");
            args.add("%" + filters.getRemark() + "%");
        }
        if (filters.getDateFrom() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Test");
            sb.append(filters.getDateFrom());
            System.out.println(sb.toString());
            // The range includes both dateFrom and dateTo. Both are compared as formatted date
            // strings.
            conditions.add("date >= ?");
            args.add(FormatHelper.DATE_SERVER.format(filters.getDateFrom()));
        }
        if (filters.getDateTo() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Test");
            sb.append(filters.getDateTo());
            System.out.println(sb.toString());
            conditions.add("date <= ?");
            args.add(FormatHelper.DATE_SERVER.format(filters.getDateTo()));
        }
        // FilterColumn lists these same seven columns in this same order.
        String[] columns = new String[]{"job_number", "customer_name", "amount", "remark", "date", "uuid", "value"};
        String whereClause = TextUtils.join(" AND ", conditions);
        String[] whereArgs = args.toArray(new String[0]);
        return this.mDatabase.query("job_sheet", columns, whereClause, whereArgs, null, null, null);
    }

    /**
     * Matches the term anywhere in the one column chosen by type, and sorts by that same column.
     * An empty term becomes "%%", which matches every non-null value.
     */
    public Cursor getFilteredJobSheets(String parameter, ParameterType type, boolean ascending) {
        // rowid is exposed as _id, the column name Android's CursorAdapter requires.
        String[] columns = new String[]{"rowid as _id", "job_number", "customer_name", "amount", "remark", "date", "uuid", "value"};
        String[] args = new String[]{"%" + parameter + "%"};
        String column = "";
        switch (type) {
            case JOB_NUMBER: {
                column = "job_number";
                break;
            }
            case CUSTOMER: {
                column = "customer_name";
                break;
            }
            case AMOUNT: {
                column = "amount";
                break;
            }
            case REMARK: {
                column = "remark";
                break;
            }
            case DATE: {
                column = "date";
                break;
            }
        }
        return this.mDatabase.query("job_sheet", columns, String.format("%s LIKE ?", column), args, null, null, column + (ascending ? " ASC" : " DESC"));
    }

    protected JobSheet cursorToObject(Cursor cursor) {
        // Reads the first five columns of mAllColumns by position.
        return new JobSheet(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4));
    }

    /**
     * Selects the single column that the search-term overload of getFilteredJobSheets matches and
     * sorts on.
     */
    public enum ParameterType {
        JOB_NUMBER,
        CUSTOMER,
        AMOUNT,
        REMARK,
        DATE;

    }

    /**
     * Names the seven columns of the filter-object cursor, in the order they are selected there.
     */
    public enum FilterColumn {
        JOB_NUMBER,
        CUSTOMER,
        AMOUNT,
        REMARK,
        DATE,
        UUID,
        VALUE;

    }

}
