/*
 * Stores case tasks in the case_task table through mDatabase from BaseDataSource, each row keyed
 * by uuid and holding the raw delimited text in value plus fields split out of it. createObject
 * and updateCaseTask parse that text with FormatHelper.splitInputString. They turn the customer
 * uuid field into a name through a map that the constructor reads once from shared preferences.
 * Rows are never removed here: deleteCaseTask and updateCaseTask only set the deleted and edited
 * flags, which getCaseString, getEditedCaseTaskValues and getDeletedCaseTaskMap read back. The two
 * getFilteredCases overloads return raw cursors, the second paged in blocks of PAGE_SIZE.
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mirotor.CaseActivity;
import com.mirotor.R;
import com.mirotor.helper.FormatHelper;
import com.mirotor.parcelable.CaseListFilterParcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sub-class of the base DataSource class, to perform Database queries for
 * CaseTasks.
 */
public class CaseDataSource extends BaseDataSource<CaseTask> {
    /**
     * Rows per page for the paged queries here and in CaseDataSourceBMO, where a zero-based page
     * number becomes an offset of page times this size.
     */
    public static final int PAGE_SIZE = 50;
    /**
     * Selects the single column that the three-argument getFilteredCases both searches with LIKE
     * and sorts by.
     */
    public enum ParameterType { SUBJECT, DESCRIPTION, CUSTOMER, NUMBER, DATE }
	public enum FilterColumn { ID, SUBJECT, DESCRIPTION, CUSTOMER, NUMBER, DATE, UUID, VALUE }

    /**
     * Customer uuid to display name, loaded once in the constructor; a uuid missing from it gives
     * null, which is then stored as a NULL customer_name.
     */
    private final Map<String, String> mCustomerMap;

    public CaseDataSource(Context context) {
        super(context);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference falls back to an empty string, which yields an empty map rather
        // than being handed to the parser.
        String customerNameList = sharedPref.getString(context.getString(R.string.saved_customer_name_list), "");
        if (TextUtils.isEmpty(customerNameList)) {
            mCustomerMap = new HashMap<>();
        } else {
            mCustomerMap = FormatHelper.stringToMap(customerNameList);
        }
        mTable = "case_task";
        // Order matters: cursorToObject reads uuid, value, verified, edited and deleted by
        // position, so inserting or moving an entry shifts those reads. customer_uuid is written
        // by createObject but is not in this list.
        mAllColumns = new String[] {"uuid",
                                    "value",
                                    "verified",
                                    "subject",
                                    "description",
                                    "customer_name",
                                    "number",
                                    "date",
                                    "edited",
                                    "deleted" };
    }

    /**
     * Creates a new CaseTask, or returns the existing one with the same UUID.
     * @param uuid 		The UUID of the task
     * @param value		The raw text of the task
     */
    public CaseTask createObject(String uuid, String value, boolean verified) {
        // An existing uuid skips the insert, so the value and verified arguments are ignored and
        // the stored row comes back unchanged, even one flagged deleted.
        CaseTask existingCase = getObject(uuid);
        if (existingCase != null) {
            return existingCase;
        }
        // Fields are read at the positions of CaseActivity.CaseColumn. Only the case number has a
        // length check and falls back to an empty string, so the text must split into enough
        // fields for every other position.
        String[] caseValues = FormatHelper.splitInputString(value);
        String customerName = mCustomerMap.get(caseValues[CaseActivity.CaseColumn.CUSTOMER_UUID.ordinal()]);
        String number = caseValues.length > CaseActivity.CaseColumn.CASE_NUMBER.ordinal() ?
                caseValues[CaseActivity.CaseColumn.CASE_NUMBER.ordinal()] : "";

        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("value", value);
        values.put("verified", verified ? 1 : 0);
        values.put("subject", caseValues[CaseActivity.CaseColumn.SUBJECT.ordinal()]);
        values.put("description", caseValues[CaseActivity.CaseColumn.TASK_DESC.ordinal()]);
        values.put("customer_name", customerName);
        values.put("customer_uuid", caseValues[CaseActivity.CaseColumn.CUSTOMER_UUID.ordinal()]);
        values.put("number", number);
        values.put("date", caseValues[CaseActivity.CaseColumn.TASK_DATE.ordinal()]);
        // edited starts equal to verified, so a task created as verified is already returned by
        // getEditedCaseTaskValues.
        values.put("edited", verified ? 1 : 0);
        values.put("deleted", 0);
        // After inserting, the row is read back by uuid so the returned CaseTask is built from
        // what the table holds, through the same cursorToObject path as getObject.
        this.mDatabase.insert(this.mTable, null, values);
        String[] whereArgs = {uuid};	// target uuid
        Cursor cursor = this.mDatabase.query(this.mTable, this.mAllColumns,
                String.format("%s = ?", "uuid"), whereArgs, null, null, null);
        cursor.moveToFirst();
        CaseTask managedObject = this.cursorToObject(cursor);
        cursor.close();
        return managedObject;
    }

	/**
	 * Not supported here; always returns null.
	 */
	@Override
	public CaseTask createObject(String uuid, String value) {
        return null;
    }

    /**
     * Retrieves the CaseTask with the given UUID.
     * @param key The UUID of the task
     * @return a Single CaseTask, or null if none exists
     */
    @Override
    public CaseTask getObject(String key) {
        // Only the first matching row is used, and the cursor is closed on both the found and the
        // not-found path.
        String[] whereArgs = {key};	// target uuid
        Cursor cursor = this.mDatabase.query(this.mTable, this.mAllColumns,
                String.format("%s = ?", "uuid"), whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            CaseTask managedObject = this.cursorToObject(cursor);
            cursor.close();
            return managedObject;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Retrieves all CaseTasks in the table.
     * @return a list of all CaseTask readings
     */
    private List<CaseTask> getAllCaseTasks() {
        List<CaseTask> caseTasks = new ArrayList<>();
        Cursor cursor = this.getAllCursor();

        // Walking from before the first position turns every row, soft-deleted ones included, into
        // a CaseTask; getCaseString filters those out.
        while (cursor.moveToNext()) {
            CaseTask managedObject = this.cursorToObject(cursor);
            caseTasks.add(managedObject);
        }
        cursor.close();
        return caseTasks;
    }

    /**
     * Fetches all non-deleted CaseTask entries, and joins their value column,
     * separated by the symbol (^v^)
     * @return a String of all non-deleted CaseTask values
     */
    public String getCaseString() {
        // For tasks with values A, B and C where B is flagged deleted, the result is A(^v^)C; with
        // nothing left, TextUtils.join gives an empty string.
        List<CaseTask> allReads = getAllCaseTasks();
        List<String> tempList = new ArrayList<>();
        for (CaseTask caseTask : allReads) {
            if (!caseTask.isDeleted()) {
                tempList.add(caseTask.getValue());
            }
        }
        return TextUtils.join("(^v^)", tempList);
    }

    /**
     * Example: type NUMBER with filter 12 selects rows where number LIKE %12% and orders them by
     * number. rowid is exposed as _id, the column name Android's CursorAdapter needs.
     */
    public Cursor getFilteredCases(String filter, ParameterType type, boolean isAsc) {
        String[] projection = {"rowid as _id", "subject", "description",
                "customer_name", "number", "date",
                "uuid", "value" };

        String selection = "";
        String[] selectionArgs = { "%" + filter + "%" };
        String orderBy = "";
        String typeString = "";

        switch (type) {
            case SUBJECT:
                typeString = "subject";
                break;
            case DESCRIPTION:
                typeString = "description";
                break;
            case CUSTOMER:
                typeString = "customer_name";
                break;
            case NUMBER:
                typeString = "number";
                break;
            case DATE:
                typeString = "date";
                break;
            default:
                break;
        }

        selection = String.format("%s LIKE ?", typeString);
        orderBy = isAsc ? typeString + " ASC" : typeString + " DESC";

        return mDatabase.query("case_task", projection, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Adds a criterion only for each filter field that is set, pushing its placeholder and
     * argument in the same order so they stay paired. With nothing set the selection is empty, the
     * query has no WHERE clause and every row is paged.
     */
    public Cursor getFilteredCases(CaseListFilterParcelable filter, int pageNumber) {
        List<String> whereCriteria = new ArrayList<>();
        List<String> argList = new ArrayList<>();

        if (!TextUtils.isEmpty(filter.getSubject())) {
            whereCriteria.add("subject LIKE ?");
            argList.add("%" + filter.getSubject() + "%");
        }
        if (!TextUtils.isEmpty(filter.getDescription())) {
            whereCriteria.add("description LIKE ?");
            argList.add("%" + filter.getDescription() + "%");
        }
        if (!TextUtils.isEmpty(filter.getCustomer())) {
            // The customer argument has no wildcards, so this LIKE matches the whole
            // customer_uuid, case-insensitively for ASCII in SQLite.
            whereCriteria.add("customer_uuid LIKE ?");
            argList.add(filter.getCustomer());
        }
        if (!TextUtils.isEmpty(filter.getNumber())) {
            whereCriteria.add("number LIKE ?");
            argList.add("%" + filter.getNumber() + "%");
        }
        // The range excludes its start and includes its end; both bounds are formatted with
        // FormatHelper.DATE_SERVER and compared as text with the stored date.
        if (filter.getDateFrom() != null) {
            whereCriteria.add("date > ?");
            argList.add(FormatHelper.DATE_SERVER.format(filter.getDateFrom()));
        }
        if (filter.getDateTo() != null) {
            whereCriteria.add("date <= ?");
            argList.add(FormatHelper.DATE_SERVER.format(filter.getDateTo()));
        }

        String[] projection = {"subject", "description", "customer_name", "customer_uuid", "number", "date", "uuid", "value" };
        String selection = TextUtils.join(" AND ", whereCriteria);
        String[] selectionArgs = argList.toArray(new String[0]);
        String orderBy = "";
        String typeString = "";

        // Codes 0 to 4 map to subject, description, customer_name, number and date; any other code
        // leaves orderBy empty, so the row order is not defined.
        switch (filter.getSortColumn()) {
            case 0:
                typeString = "subject";
                break;
            case 1:
                typeString = "description";
                break;
            case 2:
                typeString = "customer_name";
                break;
            case 3:
                typeString = "number";
                break;
            case 4:
                typeString = "date";
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(typeString)) {
            orderBy = String.format("%s %s", typeString, filter.isAscending() ? "ASC" : "DESC");
        }

        // Uses SQLite's offset,count form: page 0 gives 0,50 and page 2 gives 100,50, which is the
        // 101st to 150th matching row.
        String limit = String.format("%s,%s", pageNumber * PAGE_SIZE, PAGE_SIZE);

        return mDatabase.query("case_task", projection, selection, selectionArgs, null, null, orderBy, limit);
    }

    /**
     * Returns all edited-values from the database
     * @return a list of all edited values, from the database
     */
    public List<String> getEditedCaseTaskValues() {
        String[] projection = {"value", "edited"};
        String selection = String.format("%s = 1", "edited");

        // Only rows with edited = 1 are returned; cursor column 0 is value, and the projected
        // edited column is not read.
        Cursor cursor = mDatabase.query(mTable, projection, selection, null, null, null, null);
        List<String> editedValues = new ArrayList<>();

        while (cursor.moveToNext()) {
            editedValues.add(cursor.getString(0));
        }
        cursor.close();
        return editedValues;
    }

    /**
     * Returns all deleted CaseTasks
     * @return a Map of all deleted values, keyed by UUID
     */
    public Map<String, String> getDeletedCaseTaskMap() {
        String[] projection = {"uuid", "value",
                "deleted"};
        // Returns soft-deleted rows only. Each value is split again and its field at index 1 is
        // kept under the row's uuid, so a later row with the same uuid would overwrite an earlier
        // one.
        String selection = String.format("%s = 1", "deleted");

        Cursor cursor = mDatabase.query(mTable, projection, selection, null, null, null, null);
        Map<String, String> deletedValues = new HashMap<>();

        while (cursor.moveToNext()) {
            String value = cursor.getString(1);
            // Split by the string so we can extract only the values
            String[] caseTaskValues = FormatHelper.splitInputString(value);
            deletedValues.put(cursor.getString(0), caseTaskValues[1]);
        }
        cursor.close();
        return deletedValues;
    }

	/**
	 * Updates a CaseTask. Also updates the original <code>value</code>.
     * @param key the objects Key UUID to update
	 * @param newValue the edited text
	 */
	public void updateCaseTask(String key, String newValue) {
		// Rebuilds subject, description, customer_name and date from the new text using the same
		// positions as createObject. number, customer_uuid and verified keep their stored values.
		String[] caseTaskValues = FormatHelper.splitInputString(newValue);
        String subject = caseTaskValues[CaseActivity.CaseColumn.SUBJECT.ordinal()];
        String description = caseTaskValues[CaseActivity.CaseColumn.TASK_DESC.ordinal()];
        String customer = mCustomerMap.get(caseTaskValues[CaseActivity.CaseColumn.CUSTOMER_UUID.ordinal()]);
        String date = caseTaskValues[CaseActivity.CaseColumn.TASK_DATE.ordinal()];

		ContentValues values = new ContentValues();
		values.put("value", newValue);
		values.put("subject", subject);
		values.put("description", description);
		values.put("customer_name", customer);
		values.put("date", date);
		// Forcing edited to 1 makes getEditedCaseTaskValues return this row from now on.
		values.put("edited", 1);
		String[] whereArgs = {key};
		// A key that matches no row updates nothing and raises no error.
		this.mDatabase.update(this.mTable, values, String.format("%s = ?", "uuid"), whereArgs);
	}

    /**
     * Soft delete: the row stays with deleted = 1. getObject still finds it, and createObject with
     * the same uuid returns it instead of inserting. getCaseString skips it, while
     * getDeletedCaseTaskMap lists it.
     */
    public void deleteCaseTask(String key) {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        String[] whereArgs = {key};
        this.mDatabase.update(this.mTable, values, String.format("%s = ?", "uuid"), whereArgs);
    }

    /**
     * Converts a Cursor to a ManagedObject
     * @param cursor the SQL Query the Cursor points to
     * @return ManagedObject
     */
    @Override
    protected CaseTask cursorToObject(Cursor cursor) {
        // Positions 0 to 2, 8 and 9 follow uuid, value, verified, edited and deleted in mAllColumns.
        return new CaseTask(cursor.getString(0), cursor.getString(1),
                cursor.getInt(2), cursor.getInt(8), cursor.getInt(9));
    }
}
