/*
 * Writes tasks to the SQLite "task" table and reads them back. The constructor loads two lookup
 * maps from default preferences, and createObject uses them to store status and customer names
 * beside their UUIDs on insert. getFilteredTasks builds a filtered, sorted, paged cursor over the
 * same table. cursorToObject depends on the column order of mAllColumns, so only cursors queried
 * with that projection can be converted.
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mirotor.R;
import com.mirotor.TaskActivity;
import com.mirotor.helper.FormatHelper;
import com.mirotor.parcelable.TaskListFilterParcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskDataSource extends BaseDataSource<Task> {
    /**
     * Keyed by the status UUID field of a task's value string, giving the status text stored in
     * the "status" column.
     */
    private final Map<String, String> mStatusMap;
    private final Map<String, String> mCustomerMap;

    /**
     * Rows per page in getFilteredTasks; page 2 starts at offset 100.
     */
    public static final int PAGE_SIZE = 50;

    public enum FilterColumn {
        ID,
        DESCRIPTION,
        CUSTOMER,
        DATE,
        STATUS,
        UUID,
        CUSTOMER_UUID,
        DELETED,
        VALUE
    }

    public enum ParameterType {
        DESCRIPTION,
        CUSTOMER,
        DATE,
        STATUS
    }

    public TaskDataSource(Context context) {
        super(context);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // A missing or empty saved list gives an empty map, so lookups return null and the name
        // columns are stored as null.
        String statusJson = sp.getString(context.getString(R.string.saved_task_status_list), "");

        if (TextUtils.isEmpty(statusJson)) {
            mStatusMap = new HashMap<>();
        } else {
            mStatusMap = FormatHelper.stringToMap(statusJson);
        }

        String customerJson = sp.getString(context.getString(R.string.saved_customer_name_list), "");

        if (TextUtils.isEmpty(customerJson)) {
            mCustomerMap = new HashMap<>();
        } else {
            mCustomerMap = FormatHelper.stringToMap(customerJson);
        }

        mTable = "task";
        // cursorToObject reads these by index (0, 1, 2, 3, 8 and 9), so reordering them breaks it.
        // status_uuid is written on insert but not read here.
        mAllColumns = new String[]{
                "uuid",
                "customer_uuid",
                "value",
                "verified",
                "description",
                "customer_name",
                "date",
                "status",
                "edited",
                "deleted",
        };
    }

    /**
     * An existing uuid returns the stored task, and the new value and customer are ignored.
     * Otherwise one row is inserted; its "edited" column takes the same isVerified flag as
     * "verified".
     */
    public Task createObject(String uuid, String value, String customerUUID, boolean isVerified) {
        Task task = getObject(uuid);

        if (task != null) {
            return task;
        }

        // Fields are indexed by TaskActivity.TaskColumn ordinals, so the value needs at least as
        // many fields as the highest ordinal used.
        String[] arr = FormatHelper.splitInputString(value);

        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("customer_uuid", customerUUID);
        values.put("value", value);
        values.put("verified", isVerified ? 1 : 0);
        values.put("description", arr[TaskActivity.TaskColumn.DESCRIPTION.ordinal()]);
        values.put("customer_name", mCustomerMap.get(arr[TaskActivity.TaskColumn.CUSTOMER_UUID.ordinal()]));
        values.put("date", arr[TaskActivity.TaskColumn.CREATE_DATE.ordinal()]);
        values.put("status", mStatusMap.get(arr[TaskActivity.TaskColumn.STATUS_UUID.ordinal()]));
        values.put("status_uuid", arr[TaskActivity.TaskColumn.STATUS_UUID.ordinal()]);
        values.put("edited", isVerified ? 1 : 0);
        values.put("deleted", 0);

        mDatabase.insert(mTable, null, values);

        String where = String.format("%s = ?", "uuid");

        String[] args = new String[] { uuid };

        // Re-reading the row builds the Task from what was stored, the same way getObject does.
        Cursor cursor = mDatabase.query(mTable, mAllColumns, where, args, null, null, null);
        cursor.moveToFirst();
        Task newObject = cursorToObject(cursor);
        cursor.close();
        return newObject;
    }

    /**
     * The two-argument form always returns null, so tasks are created only through the
     * four-argument form.
     */
    @Override
    public Task createObject(String uuid, String value) {
        return null;
    }

    /**
     * Returns null when no row has this uuid; the cursor is closed on both paths.
     */
    @Override
    public Task getObject(String uuid) {
        String where = String.format("%s = ?", "uuid");

        String[] args = new String[]{ uuid };

        Cursor cursor = mDatabase.query(mTable, mAllColumns, where, args, null, null, null);

        if (cursor.moveToFirst()) {
            Task object = cursorToObject(cursor);
            cursor.close();
            return object;
        } else {
            cursor.close();
            return null;
        }
    }

    public List<Task> getAllTasks() {
        List<Task> tasks = new ArrayList<>();

        Cursor cursor = getAllCursor();

        // moveToNext from the cursor's start position visits every row once.
        while (cursor.moveToNext()) {
            Task m = cursorToObject(cursor);
            tasks.add(m);
        }

        cursor.close();

        return tasks;
    }

    /**
     * Each filter that is set adds a clause and its argument in the same order, so the
     * placeholders line up. Description and customer match as substrings through LIKE wildcards.
     * Dates are compared as DATE_SERVER strings: the start is exclusive and the end inclusive.
     */
    public Cursor getFilteredTasks(TaskListFilterParcelable filter, int page) {
        List<String> select = new ArrayList<>();
        List<String> args = new ArrayList<>();

        if (!TextUtils.isEmpty(filter.getDescription())) {
            select.add("description LIKE ?");
            args.add("%" + filter.getDescription() + "%");
        }

        if (!TextUtils.isEmpty(filter.getCustomerUUID())) {
            select.add("customer_uuid LIKE ?");
            args.add("%" + filter.getCustomerUUID() + "%");
        }

        if (filter.getDateFrom() != null) {
            select.add("date > ?");
            args.add(FormatHelper.DATE_SERVER.format(filter.getDateFrom()));
        }

        if (filter.getDateTo() != null) {
            select.add("date <= ?");
            args.add(FormatHelper.DATE_SERVER.format(filter.getDateTo()));
        }

        if (!TextUtils.isEmpty(filter.getStatus())) {
            select.add("status_uuid = ?");
            args.add(filter.getStatus());
        }

        String table = mTable;

        String[] projection = new String[] {
                "description",
                "customer_name",
                "date",
                "status",
                "status_uuid",
                "uuid",
                "customer_uuid",
                "deleted",
                "value",
        };

        // With no filters this is the empty string, and the query then returns every row.
        String where = TextUtils.join(" AND ", select);

        String[] params = args.toArray(new String[]{});

        String column;

        // An unknown sort constant leaves the column empty, so no ORDER BY is used.
        switch (filter.getSortColumn()) {
            case TaskListFilterParcelable.SORT_DESCRIPTION:
                column = "description";
                break;
            case TaskListFilterParcelable.SORT_CUSTOMER:
                column = "customer_name";
                break;
            case TaskListFilterParcelable.SORT_DATE:
                column = "date";
                break;
            case TaskListFilterParcelable.SORT_STATUS:
                column = "status";
                break;
            default:
                column = "";
                break;
        }

        String orderBy = "";

        if (!TextUtils.isEmpty(column)) {
            String sortOrder = filter.isAscending() ? "ASC" : "DESC";
            orderBy = String.format("%s %s", column, sortOrder);
        }

        // SQLite "offset,count" form with zero-based pages: page 0 gives "0,50" and page 3 gives
        // "150,50".
        String limit = String.format("%s,%s", page * PAGE_SIZE, PAGE_SIZE);

        // The caller owns the returned cursor and must close it; its projection order differs from
        // mAllColumns, so cursorToObject cannot read it.
        return mDatabase.query(table, projection, where, params, null, null, orderBy, limit);
    }

    @Override
    protected Task cursorToObject(Cursor cursor) {
        // Indices follow the order of mAllColumns
        Task item = new Task(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getInt(3),
                cursor.getInt(8),
                cursor.getInt(9)
        );

        return item;
    }
}
