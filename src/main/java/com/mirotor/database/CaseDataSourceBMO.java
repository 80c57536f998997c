/*
 * Returns a paged, filtered cursor over contacthistory_task rows, left-joined to customer for the
 * customer's comname. It uses the same CaseListFilterParcelable fields, sort codes and page size
 * as CaseDataSource, but with this table's column names. Only getFilteredCases does any work; the
 * ManagedObject hooks return null, so no objects are read or created through this class.
 */
package com.mirotor.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mirotor.helper.FormatHelper;
import com.mirotor.parcelable.CaseListFilterParcelable;

import java.util.ArrayList;
import java.util.List;

public class CaseDataSourceBMO extends BaseDataSource<ManagedObject> {

	public CaseDataSourceBMO(Context context) {
		super(context);
	}

	/**
	 * Unlike CaseDataSource, the customer is compared with = on ch.customeruuid. The offline
	 * condition below is always added, so the selection is never empty.
	 */
	public Cursor getFilteredCases(CaseListFilterParcelable filter, int pageNumber) {
		List<String> whereCriteria = new ArrayList<>();
		List<String> argList = new ArrayList<>();

		if (!TextUtils.isEmpty(filter.getSubject())) {
			whereCriteria.add("ch.subject LIKE ?");
			argList.add("%" + filter.getSubject() + "%");
		}
		if (!TextUtils.isEmpty(filter.getDescription())) {
			whereCriteria.add("ch.task_desc LIKE ?");
			argList.add("%" + filter.getDescription() + "%");
		}
		if (!TextUtils.isEmpty(filter.getCustomer())) {
			whereCriteria.add("ch.customeruuid = ?");
			argList.add(filter.getCustomer());
		}
		if (!TextUtils.isEmpty(filter.getNumber())) {
			whereCriteria.add("ch.task_no LIKE ?");
			argList.add("%" + filter.getNumber() + "%");
		}
		if (filter.getDateFrom() != null) {
			whereCriteria.add("ch.task_date > ?");
			argList.add(FormatHelper.DATE_SERVER.format(filter.getDateFrom()));
		}
		if (filter.getDateTo() != null) {
			whereCriteria.add("ch.task_date <= ?");
			argList.add(FormatHelper.DATE_SERVER.format(filter.getDateTo()));
		}
		// skip rows whose offline flag is '3'
		whereCriteria.add("(ch.offline <> '3' OR ch.offline IS NULL)");

		// customeruuid and status are taken from the task table through ch., and comname from the
		// joined customer.
		String[] projection = {"task_uuid", "subject", "task_date", "start_date",
				"end_date",
				"calendar", "due_date", "mileage", "task_desc", "task_location", "ch.customeruuid", "task_transport", "ch.status",
				"priority", "reminder_date", "reminder_chk", "reminder_date2", "reminder2_chk", "reminder_date3",
				"reminder3_chk", "reminder_email", "reminder_sms", "alert_cust", "task_type_uuid", "task_no", "c.comname" };
		String selection        = TextUtils.join(" AND ", whereCriteria);
		String[] selectionArgs  = argList.toArray(new String[0]);
		String orderBy          = "";
		String typeString       = "";

		switch (filter.getSortColumn()) {
			case 0:
				typeString = "subject";
				break;
			case 1:
				typeString = "task_desc";
				break;
			case 2:
				// Sorting by customer uses the joined c.comname. A task with no matching customer
				// has NULL there, which SQLite puts first in ascending order.
				typeString = "c.comname";
				break;
			case 3:
				typeString = "task_no";
				break;
			case 4:
				typeString = "task_date";
				break;
			default:
				break;
		}

		if (!TextUtils.isEmpty(typeString)) {
			orderBy = String.format("%s %s", typeString, filter.isAscending() ? "ASC" : "DESC");
		}

		// Pages with CaseDataSource.PAGE_SIZE, so page 1 gives the offset,count 50,50.
		String limit = String.format("%s,%s", pageNumber * CaseDataSource.PAGE_SIZE, CaseDataSource.PAGE_SIZE);

		// The LEFT JOIN keeps tasks that have no matching customer row instead of dropping them.
		return mDatabase.query("contacthistory_task ch LEFT JOIN customer c ON ch.customeruuid = c.customeruuid",
                projection, selection, selectionArgs, null, null, orderBy, limit);
	}

	/**
	 * This override and the two below always return null.
	 */
	@Override
	protected ManagedObject cursorToObject(Cursor cursor) {
		return null;
	}

    @Override
    public ManagedObject getObject(String key) {
        return null;
    }

    @Override
    public ManagedObject createObject(String uuid, String value) {
        return null;
    }
}
