/*
 * Shows a paged list of tasks, 50 rows per page, and lets a long press open the task or its
 * customer. Rows come either straight from the local SQLite tables (standalone mode) or from
 * TaskDataSource. Filter, sort and page state live in the inherited filter parcelable and page
 * field. Header buttons change the sort column, and every refresh goes through the adapter's
 * filter, whose query provider builds a new cursor for the current page. A manual refresh sends
 * CONTACT_LIST over TCPHelper; its reply triggers a TASK_GET request, and that reply reruns the
 * filter.
 */
package com.mirotor;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.database.TaskDataSource;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.RecyclerViewCursorAdapter;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.TableFragment;
import com.mirotor.helper.TableSearchHelperTest;
import com.mirotor.parcelable.TaskListFilterParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskListFragment extends TableFragment {

    //****************************** STRINGS ******************************
    public static final String TAG = "fragment";

    /**
     * Argument key for the customer UUID. onCreate reads it with an empty-string default and uses
     * it as the initial customer filter.
     */
    private static final String ARG_CUSTOMER_UUID = "com.MiroTor.TaskListFragment.ARG_CUSTOMER_UUID";

    /**
     * Bundle key for the per-column ascending flags. They are saved in onSaveInstanceState,
     * restored in onCreate and handed to the search helper in onResume.
     */
    private static final String SAVED_ASCENDING_VALUES = "com.MiroTor.TaskListFragment.SAVED_ASCENDING_VALUES";

    //****************************** VARIABLES *****************************
    private TaskAdapter mAdapter;

    //****************************** OTHER ******************************
    private TaskDataSource mTaskDataSource;
    /**
     * Rebuilt in every onResume from the filter's sort column and the four header buttons.
     * setFilterSort and onSaveInstanceState use it, so they rely on onResume having run at least
     * once.
     */
    private TableSearchHelperTest mTableSearchHelper;
    /**
     * Null until saved state restores it or onSaveInstanceState copies it from the helper.
     */
    private boolean[] mAscendingValues;

    //****************************** UI ******************************
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private Button mButtonDescription;
    private Button mButtonCustomer;
    private Button mButtonDate;
    private Button mButtonStatus;
    /**
     * Root of the inflated layout; also the anchor for the "Data still loading" Snackbar.
     */
    public View mRootView;

    /**
     * Customer UUID taken from the arguments; an empty string when none was given.
     */
    private String customerUUID;

    //****************************** METHODS ******************************

    public static TaskListFragment newInstance(String customerUUID) {
        // Keeps the UUID in the fragment's arguments bundle rather than a field, so onCreate can
        // read it again whenever the fragment is created.
        Bundle args = new Bundle();
        args.putString(ARG_CUSTOMER_UUID, customerUUID);

        TaskListFragment fragment = new TaskListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sets up everything needed before any view exists: the filter, the restored sort flags, the
     * adapter and, outside standalone mode, an opened TaskDataSource. The query provider chosen
     * here decides where rows come from, so every later filter() call runs this query.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allow fragment to access menu
        setHasOptionsMenu(true);

        // Initialise search filter
        if (filterParcelable == null)
            filterParcelable = new TaskListFilterParcelable();

        // Get saved state values
        if (savedInstanceState != null) {
            // This may be null if the bundle lacks the key; the helper then receives null in
            // onResume.
            mAscendingValues = savedInstanceState.getBooleanArray(SAVED_ASCENDING_VALUES);
        }

        // Get customer UUID from arguments
        customerUUID = getArguments().getString(ARG_CUSTOMER_UUID, "");
        // A customer's service history starts filtered on that customer
        if (savedInstanceState == null)
            ((TaskListFilterParcelable) filterParcelable).setCustomerUUID(customerUUID);

        // Initialise adapter
        mAdapter = new TaskAdapter(isStandalone);
        // Outside standalone mode, a long press is refused while TaskDataSource reports its
        // queries as not valid, and a short Snackbar is shown instead of the popup.
        mAdapter.setOnItemLongClickListener((view, cursor) -> {
            if (!isStandalone && !mTaskDataSource.validateQueries()) {
                Snackbar.make(mRootView, "Data still loading", Snackbar.LENGTH_SHORT).show();
                return;
            }

            createPopupMenu(view, cursor);
        });

        // A full page of 50 entries means there may be a next page
        mAdapter.setOnCursorChangeListener(cursor -> {
            // Runs for every new cursor. For example, a last page with 37 rows turns the next
            // action off, and a page of exactly 50 rows turns it on.
            toggleMenuNext(cursor.getCount() == 50);
        });

        // Get filtered tasks from database
        if (isStandalone)
            mAdapter.setFilterQueryProvider(constraint -> {
                // In standalone mode the page max is recomputed on each filter run, before the
                // rows are fetched, so a narrower filter also lowers the last page index.
                TaskListFragment.this.setPageMax((int) getStandalonePageCount());
                return getStandaloneFilteredTasks();
            });
        else {
            // The source is opened here as well as in onResume; onPause closes it.
            this.mTaskDataSource = new TaskDataSource(getContext());
            this.mTaskDataSource.open();
            // The page is read from the fragment's field when the query runs; the adapter's own
            // page only affects row numbering.
            mAdapter.setFilterQueryProvider(constraint ->
                    mTaskDataSource.getFilteredTasks(
                            (TaskListFilterParcelable) filterParcelable,
                            TaskListFragment.this.page));
        }
    }

    /**
     * Inflates the layout and wires each header button to setFilterSort with its sort constant.
     * The adapter is attached later, in onResume, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_task_list, container, false);

        // Get progress bar
        mProgressBar = mRootView.findViewById(R.id.progress_task_list);

        // Initialise column header view
        mButtonDescription = mRootView.findViewById(R.id.task_list_header_description);
        mButtonDescription.setOnClickListener(v -> setFilterSort(TaskListFilterParcelable.SORT_DESCRIPTION));
        mButtonCustomer = mRootView.findViewById(R.id.task_list_header_customer);
        mButtonCustomer.setOnClickListener(v -> setFilterSort(TaskListFilterParcelable.SORT_CUSTOMER));
        mButtonDate = mRootView.findViewById(R.id.task_list_header_date);
        mButtonDate.setOnClickListener(v -> setFilterSort(TaskListFilterParcelable.SORT_DATE));
        mButtonStatus = mRootView.findViewById(R.id.task_list_header_status);
        mButtonStatus.setOnClickListener(v -> setFilterSort(TaskListFilterParcelable.SORT_STATUS));

        // Initialise recycler view
        mRecyclerView = mRootView.findViewById(android.R.id.list);

        return mRootView;
    }

    /**
     * Applies a header click. It tells the helper which column was pressed, records that column in
     * the filter, then copies the column's ascending flag from the helper. The flag is read after
     * setSearchColumn, so whatever state that call leaves is the direction queried. updateFilter
     * then reruns the query.
     */
    private void setFilterSort(int pos){
        TaskListFilterParcelable taskFilter = (TaskListFilterParcelable) filterParcelable;

        mTableSearchHelper.setSearchColumn(pos);
        taskFilter.setSortColumn(pos);
        taskFilter.setAscending(mTableSearchHelper.isColumnAscending(pos));

        updateFilter();
    }

    /**
     * Reopens the data source before super.onResume, so anything the base class does on resume can
     * already query it. The recycler view gets a fresh layout manager and the adapter on every
     * resume.
     */
    @Override
    public void onResume() {

        if (!isStandalone)
            this.mTaskDataSource.open();

        super.onResume();

        // Set layout manager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Assign adapter to view
        mRecyclerView.setAdapter(mAdapter);

        // Get the search column
        TaskListFilterParcelable taskParcelable = (TaskListFilterParcelable) filterParcelable;
        // Create sort members for buttons
        mTableSearchHelper = new TableSearchHelperTest(
                taskParcelable.getSortColumn(), mButtonDescription,
                mButtonCustomer, mButtonDate, mButtonStatus
        );
        // The flags are null on first creation, and restored values after recreation.
        mTableSearchHelper.setAscendingValues(mAscendingValues);


    }

    /**
     * Runs the task query each time the options menu is created. The constraint is empty because
     * the criteria travel in the filter parcelable, not in the text.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Run query to search for tasks
        mAdapter.getFilter().filter("");
    }

    /**
     * Starts the network refresh chain: CONTACT_LIST here, TASK_GET in populateTaskList, then a
     * requery when that reply arrives. The progress bar stays visible until the TASK_GET reply
     * hides it.
     */
    @Override
    protected void refreshTable() {
        mProgressBar.setVisibility(View.VISIBLE);
        mTCPHelper.sendRequest(TCPHelper.Protocol.CONTACT_LIST);
    }

    /**
     * Sets the adapter's page before filtering, so row numbers bound from the new cursor include
     * the page offset.
     */
    @Override
    protected void updateFilter() {
        mProgressBar.setVisibility(View.VISIBLE);

        mAdapter.setPage(page);
        mAdapter
                .getFilter()
                .filter("", resultCount -> {
                    // The callback checks the cursor the adapter now holds. Fewer than 50 rows
                    // means this is the last page, so the next action is disabled before the
                    // progress bar is hidden.
                    if (mAdapter.getCursor().getCount() < 50)
                        TaskListFragment.this.toggleMenuNext(false);

                    mProgressBar.setVisibility(View.GONE);
                });
    }




    /**
     * Closes the data source after super.onPause, pairing with the open at the start of onResume.
     */
    @Override
    public void onPause() {

        super.onPause();

        if (!isStandalone)
            this.mTaskDataSource.close();
    }

    /**
     * Copies the helper's current flags into the field before saving, so the field and the bundle
     * both hold the latest per-column directions.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mAscendingValues = mTableSearchHelper.getAscendingValues();
        outState.putBooleanArray(SAVED_ASCENDING_VALUES, mAscendingValues);
    }

    /**
     * Replaces the inherited filter. It takes effect at the next filter run, and an onCreate
     * without saved state will still set its customer UUID.
     */
    public void setTaskListFilterParcelable(TaskListFilterParcelable filterParcelable) {
        super.filterParcelable = filterParcelable;
    }

    /**
     * Counts rows that match the same clauses and joins as getStandaloneFilteredTasks, and turns
     * the count into the zero-based index of the last 50-row page. Both methods must keep their
     * WHERE clauses in step, or the page max will not match the rows listed. Rows whose offline
     * value is '3' are excluded; the explicit IS NULL keeps rows with no offline value, because a
     * NULL compared with <> is never true in SQL.
     */
    private long getStandalonePageCount(){
        SQLiteDatabase sqlDB  = new DatabaseHelper(getContext()).getWritableDatabase();
        List<String> whereClauses = new ArrayList<>();
        List<String> whereArgs = new ArrayList<>();
        TaskListFilterParcelable filterParcelable = (TaskListFilterParcelable) this.filterParcelable;

        // Inject description filter into query
        if (!TextUtils.isEmpty(filterParcelable.getDescription())) {
            // Text filters are substring matches: the value is wrapped in % and bound as an
            // argument rather than placed into the SQL string.
            whereClauses.add("ch.description LIKE ?");
            whereArgs.add("%" + filterParcelable.getDescription() + "%");
        }

        // Inject customer filter into query
        if (!TextUtils.isEmpty(filterParcelable.getCustomerUUID())) {
            // The customer UUID is also matched by substring via LIKE, not by equality.
            whereClauses.add("ch.customeruuid LIKE ?");
            whereArgs.add("%" + filterParcelable.getCustomerUUID() + "%");
        }

        // Inject date range filter into query
        if (filterParcelable.getDateFrom() != null) {
            // The lower bound is exclusive and the upper bound inclusive. A task created exactly
            // at dateFrom is left out, while one at dateTo is kept. Both dates are formatted with
            // FormatHelper.DATE_SERVER.
            whereClauses.add("ch.createdate > ?");
            whereArgs.add(FormatHelper.DATE_SERVER.format(filterParcelable.getDateFrom()));
        }

        if (filterParcelable.getDateTo() != null) {
            whereClauses.add("ch.createdate <= ?");
            whereArgs.add(FormatHelper.DATE_SERVER.format(filterParcelable.getDateTo()));
        }

        // Inject status filter into query
        if (!TextUtils.isEmpty(filterParcelable.getStatus())) {
            whereClauses.add("ch.statusuuid LIKE ?");
            whereArgs.add("%" + filterParcelable.getStatus() + "%");
        }

        // Ignore deleted tasks
        whereClauses.add("(ch.offline <> '3' OR ch.offline IS NULL)");

        // Count matching tasks in database
        long queryCount = DatabaseUtils.queryNumEntries(sqlDB,
                "contacthistory ch " +
                        "LEFT JOIN customer c ON ch.customeruuid = c.customeruuid " +
                        "LEFT JOIN contacthistory_status chs ON ch.statusuuid = chs.statusuuid",
                TextUtils.join(" AND ", whereClauses),
                whereArgs.toArray(new String[0])
        );

        // Closes the handle once the count has been read. For the return value: 120 matches gives
        // 120 % 50 = 20, so 120 / 50 = 2 (pages 0 to 2). 100 matches gives remainder 0, so 100 /
        // 50 - 1 = 1 (pages 0 and 1).
        sqlDB.close();

        // Index of the last page of 50 entries
        return (queryCount % 50 > 0) ?
            queryCount / 50 :
            (queryCount / 50) - 1;
    }

    /**
     * Applies the same filter as getStandalonePageCount and selects task columns plus the
     * customer's comname and the status_name. LEFT JOIN keeps tasks with no matching customer or
     * status, with nulls in those columns. The limit returns one page: page 2 gives "100,50",
     * which skips 100 rows and returns up to 50. The handle stays open here, since the returned
     * cursor reads through it.
     */
    private Cursor getStandaloneFilteredTasks() {
        SQLiteDatabase sqlDB  = new DatabaseHelper(getContext()).getWritableDatabase();
        List<String> whereClauses = new ArrayList<>();
        List<String> whereArgs = new ArrayList<>();
        TaskListFilterParcelable filterParcelable = (TaskListFilterParcelable) this.filterParcelable;

        // Inject description filter into query
        if (!TextUtils.isEmpty(filterParcelable.getDescription())) {
            whereClauses.add("ch.description LIKE ?");
            whereArgs.add("%" + filterParcelable.getDescription() + "%");
        }

        // Inject customer filter into query
        if (!TextUtils.isEmpty(filterParcelable.getCustomerUUID())) {
            whereClauses.add("ch.customeruuid LIKE ?");
            whereArgs.add("%" + filterParcelable.getCustomerUUID() + "%");
        }

        // Inject date range filter into query
        if (filterParcelable.getDateFrom() != null) {
            whereClauses.add("ch.createdate > ?");
            whereArgs.add(FormatHelper.DATE_SERVER.format(filterParcelable.getDateFrom()));
        }

        if (filterParcelable.getDateTo() != null) {
            whereClauses.add("ch.createdate <= ?");
            whereArgs.add(FormatHelper.DATE_SERVER.format(filterParcelable.getDateTo()));
        }

        // Inject status filter into query
        if (!TextUtils.isEmpty(filterParcelable.getStatus())) {
            whereClauses.add("ch.statusuuid LIKE ?");
            whereArgs.add("%" + filterParcelable.getStatus() + "%");
        }

        // Ignore deleted tasks
        whereClauses.add("(ch.offline <> '3' OR ch.offline IS NULL)");

        // Columns present in more than one joined table are qualified with a table alias. bindData
        // and generateTaskValues read the results by bare names such as comname, status_name and
        // customeruuid.
        String[] columns = new String[]{
                "histuuid",
                "taskuuid",
                "ch.customeruuid",
                "description",
                "reminder_date",
                "remind_by_email",
                "remind_by_sms",
                "calendar_display",
                "createdate",
                "history_date",
                "ch.created_by",
                "remind_cust",
                "remind_admin",
                "ch.statusuuid",
                "itemuuid",
                "upload_path",
                "remind_calendar_display",
                "appointment",
                "cheque_currency_uuid",
                "cheque_amount",
                "cheque_detail",
                "cheque_other",
                "transit",
                "location",
                "service_by",
                "time_in",
                "time_out",
                "c.comname",
                "chs.status_name"
        };

        // Resolve sort column name
        String sortColumnName;
        // Maps the sort constant to a column. Any other value yields an empty name, and the query
        // is then given an empty ORDER BY.
        switch (filterParcelable.getSortColumn()) {
            case TaskListFilterParcelable.SORT_DESCRIPTION:
                sortColumnName = "description";
                break;
            case TaskListFilterParcelable.SORT_CUSTOMER:
                sortColumnName = "c.comname";
                break;
            case TaskListFilterParcelable.SORT_DATE:
                sortColumnName = "createdate";
                break;
            case TaskListFilterParcelable.SORT_STATUS:
                sortColumnName = "chs.status_name";
                break;
            default:
                sortColumnName = "";
                break;
        }

        // Execute query and return cursor from database
        return sqlDB.query("contacthistory ch " +
                        "LEFT JOIN customer c ON ch.customeruuid = c.customeruuid " +
                        "LEFT JOIN contacthistory_status chs ON ch.statusuuid = chs.statusuuid",
                columns,
                TextUtils.join(" AND ", whereClauses),
                whereArgs.toArray(new String[0]),
                null, null,
                // Sort
                !TextUtils.isEmpty(sortColumnName) ? String.format(
                        "%s %s",
                        sortColumnName,
                        filterParcelable.isAscending() ? "ASC" : "DESC"
                ) : "",
                // Limit
                String.format(
                        "%s,%s",
                        page * 50,
                        50
                )
        );
    }

    /**
     * Shows the task popup for the long-pressed row. The customer entry is hidden when the row's
     * value at FilterColumn.CUSTOMER's ordinal index is empty.
     */
    private void createPopupMenu(View view, Cursor cursor){

        PopupMenu noteActionMenu = new PopupMenu(getContext(), view);
        noteActionMenu.getMenuInflater().inflate(R.menu.popup_task, noteActionMenu.getMenu());

        if (TextUtils.isEmpty(
                cursor.getString(
                        TaskDataSource.FilterColumn.CUSTOMER.ordinal()))) {
            noteActionMenu.getMenu().findItem(R.id.action_customer).setVisible(false);
        }

        // The shared cursor may have moved by the time an entry is chosen.
        final int position = cursor.getPosition();
        noteActionMenu.setOnMenuItemClickListener(item -> {
            cursor.moveToPosition(position);

            Intent intent;

            // The chosen item decides which activity starts. Both start the activity first, then
            // override the transition with the slide animations.
            switch (item.getItemId()) {
                case R.id.action_details:

                    intent = new Intent(getContext(), TaskActivity.class);

                    // Details passes the whole task as one string. In standalone mode these are
                    // the row's fields joined with "~~" in TaskColumn order; otherwise it is the
                    // data source's "value" column.
                    intent.putExtra("com.MiroTor.TaskActivity.INTENT_TASK_STRING", isStandalone ? TextUtils.join("~~", generateTaskValues(cursor)) : cursor.getString(cursor.getColumnIndex("value")));
                    startActivity(intent);

                    // slide in from right
                    this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    return true;
                case R.id.action_customer:

                    intent = new Intent(getContext(), CustomerActivity.class);
                    // The customer UUID column is named customeruuid in the standalone query and
                    // customer_uuid in the data source's cursor.
                    intent.putExtra("com.MiroTor.CustomerActivity.INTENT_UUID", cursor.getString(cursor.getColumnIndex(isStandalone ? "customeruuid" : "customer_uuid")));
                    startActivity(intent);

                    // slide in from right
                    this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    return true;
            }

            // Any other item is also reported as handled.
            return true;
        });
        noteActionMenu.show();
    }

    /**
     * Builds an array sized to TaskActivity.TaskColumn, putting each field at its enum ordinal, so
     * the "~~"-joined string lines up with that enum. It reads the standalone cursor by bare
     * column names, so it only suits rows from getStandaloneFilteredTasks.
     */
    private String[] generateTaskValues(Cursor cursor){
        String[] result = new String[TaskActivity.TaskColumn.values().length];

        result[TaskActivity.TaskColumn.HISTORY_UUID.ordinal()] = cursor.getString(cursor.getColumnIndex("histuuid"));
        result[TaskActivity.TaskColumn.TASK_UUID.ordinal()] = cursor.getString(cursor.getColumnIndex("taskuuid"));
        result[TaskActivity.TaskColumn.CUSTOMER_UUID.ordinal()] = cursor.getString(cursor.getColumnIndex("customeruuid"));
        result[TaskActivity.TaskColumn.DESCRIPTION.ordinal()] = cursor.getString(cursor.getColumnIndex("description"));
        result[TaskActivity.TaskColumn.REMINDER_DATE.ordinal()] = cursor.getString(cursor.getColumnIndex("reminder_date"));
        result[TaskActivity.TaskColumn.REMIND_BY_EMAIL.ordinal()] = cursor.getString(cursor.getColumnIndex("remind_by_email"));
        result[TaskActivity.TaskColumn.REMIND_BY_SMS.ordinal()] = cursor.getString(cursor.getColumnIndex("remind_by_sms"));
        result[TaskActivity.TaskColumn.CALENDAR_DISPLAY.ordinal()] = cursor.getString(cursor.getColumnIndex("calendar_display"));
        result[TaskActivity.TaskColumn.CREATE_DATE.ordinal()] = cursor.getString(cursor.getColumnIndex("createdate"));
        result[TaskActivity.TaskColumn.HISTORY_DATE.ordinal()] = cursor.getString(cursor.getColumnIndex("history_date"));
        result[TaskActivity.TaskColumn.CREATED_BY.ordinal()] = cursor.getString(cursor.getColumnIndex("created_by"));
        result[TaskActivity.TaskColumn.REMIND_CUSTOMER.ordinal()] = cursor.getString(cursor.getColumnIndex("remind_cust"));
        result[TaskActivity.TaskColumn.REMIND_ADMIN.ordinal()] = cursor.getString(cursor.getColumnIndex("remind_admin"));
        result[TaskActivity.TaskColumn.STATUS_UUID.ordinal()] = cursor.getString(cursor.getColumnIndex("statusuuid"));
        result[TaskActivity.TaskColumn.ITEM_UUID.ordinal()] = cursor.getString(cursor.getColumnIndex("itemuuid"));
        result[TaskActivity.TaskColumn.UPLOAD_PATH.ordinal()] = cursor.getString(cursor.getColumnIndex("upload_path"));
        result[TaskActivity.TaskColumn.REMIND_CALENDAR_DISPLAY.ordinal()] = cursor.getString(cursor.getColumnIndex("remind_calendar_display"));
        result[TaskActivity.TaskColumn.APPOINTMENT.ordinal()] = cursor.getString(cursor.getColumnIndex("appointment"));
        result[TaskActivity.TaskColumn.CHEQUE_CURRENCY_UUID.ordinal()] = cursor.getString(cursor.getColumnIndex("cheque_currency_uuid"));
        result[TaskActivity.TaskColumn.CHEQUE_AMOUNT.ordinal()] = cursor.getString(cursor.getColumnIndex("cheque_amount"));
        result[TaskActivity.TaskColumn.CHEQUE_DETAIL.ordinal()] = cursor.getString(cursor.getColumnIndex("cheque_detail"));
        result[TaskActivity.TaskColumn.CHEQUE_OTHER.ordinal()] = cursor.getString(cursor.getColumnIndex("cheque_other"));
        result[TaskActivity.TaskColumn.TRANSIT.ordinal()] = cursor.getString(cursor.getColumnIndex("transit"));
        result[TaskActivity.TaskColumn.LOCATION.ordinal()] = cursor.getString(cursor.getColumnIndex("location"));
        result[TaskActivity.TaskColumn.SERVICE_BY.ordinal()] = cursor.getString(cursor.getColumnIndex("service_by"));
        result[TaskActivity.TaskColumn.TIME_IN.ordinal()] = cursor.getString(cursor.getColumnIndex("time_in"));
        result[TaskActivity.TaskColumn.TIME_OUT.ordinal()] = cursor.getString(cursor.getColumnIndex("time_out"));

        return result;
    }

    /**
     * Handles replies to this fragment's TCP requests; other protocols fall through the switch and
     * are ignored.
     */
    @Override
    public void onMessageReceived(TCPHelper.RequestParams params) {
        switch (params.getProtocol()) {
            case CONTACT_LIST: {
                // A CONTACT_LIST reply is only a step in the chain; it leads on to the TASK_GET
                // request.
                populateTaskList();
                break;
            }
            case TASK_GET: {
                // Requeries through the adapter's filter, which runs the provider chosen in
                // onCreate, then hides the progress bar shown by refreshTable.
                mAdapter.getFilter().filter("");
                mAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Sends the TASK_GET request; onMessageReceived turns its reply into a requery.
     */
    private void populateTaskList(){
        // Request latest tasks
        mTCPHelper.sendDatabaseRequest(
                TCPHelper.Protocol.TASK_GET,
                "",
                "");
    }

    /**
     * Cursor-backed adapter for the list rows. One long-click handler serves every row view: it
     * moves the cursor to that row and passes it to the fragment's listener. isStandalone picks
     * which column names bindData reads, and page only offsets the displayed row numbers.
     */
    private static class TaskAdapter extends RecyclerViewCursorAdapter<TaskAdapter.TaskViewHolder>
            implements View.OnLongClickListener{

        private final boolean isStandalone;
        /**
         * Used only for row numbering; updateFilter sets it before each requery.
         */
        private int page;
        private TaskAdapter.OnItemClickListener onItemLongClickListener;
        private TaskAdapter.OnCursorChangeListener onCursorChangeListener;

        TaskAdapter(boolean isStandalone) {
            this.isStandalone = isStandalone;
            this.page = 0;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setOnItemLongClickListener(TaskAdapter.OnItemClickListener onItemLongClickListener) {
            this.onItemLongClickListener = onItemLongClickListener;
        }

        public void setOnCursorChangeListener(TaskAdapter.OnCursorChangeListener onCursorChangeListener) { this.onCursorChangeListener = onCursorChangeListener; }

        /**
         * Tells the listener about the new cursor after the base class has handled it.
         */
        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);

            if (this.onCursorChangeListener != null)
                this.onCursorChangeListener.onCursorChanged(cursor);
        }

        @Override
        public void onBindViewHolder(TaskViewHolder viewHolder, Cursor cursor) {
            viewHolder.bindData(cursor);
        }

        @Override
        public TaskViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

            View contentView;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            contentView = inflater.inflate(R.layout.activity_task_list_entry, parent, false);
            // The adapter itself is the long-click listener for every row view it inflates.
            contentView.setOnLongClickListener(this);
            return new TaskAdapter.TaskViewHolder(contentView);
        }


        /**
         * Finds the row's position through its parent RecyclerView and skips NO_POSITION. It
         * always returns true, which consumes the long press even when no listener is set.
         */
        @Override
        public boolean onLongClick(View v) {

            if (this.onItemLongClickListener != null) {
                RecyclerView recyclerView = (RecyclerView) v.getParent();
                int position = recyclerView.getChildLayoutPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    Cursor c = getCursor();
                    c.moveToPosition(position);
                    onItemLongClickListener.onItemLongClicked(v, c);
                }
            }
            return true;
        }

        public class TaskViewHolder extends RecyclerView.ViewHolder {

            protected final TextView textIndex;
            protected final TextView textDescription;
            protected final TextView textCustomer;
            protected final TextView textDate;
            protected final TextView textStatus;

            public TaskViewHolder(View itemView) {
                super(itemView);

                this.textIndex = itemView.findViewById(R.id.index);
                this.textDescription = itemView.findViewById(R.id.task_description);
                this.textCustomer = itemView.findViewById(R.id.task_customer);
                this.textDate = itemView.findViewById(R.id.task_date);
                this.textStatus = itemView.findViewById(R.id.task_status);
            }

            /**
             * Shows a 1-based row number offset by the page. Position 0 on page 2 shows 0 + 1 +
             * 100 = 101.
             */
            public void bindData(Cursor cursor) {

                this.textIndex.setText(
                        String.format(
                                Locale.US,
                                "%d",
                                cursor.getPosition() + 1 +
                                        (page * 50)
                        ));

                // Column names depend on the source: the standalone query gives comname,
                // createdate and status_name, while the data source's cursor gives customer_name,
                // date and status.
                if (isStandalone) {
                    this.textDescription.setText(cursor.getString(cursor.getColumnIndex("description")));
                    this.textCustomer.setText(cursor.getString(cursor.getColumnIndex("comname")));
                    this.textDate.setText(cursor.getString(cursor.getColumnIndex("createdate")));
                    this.textStatus.setText(cursor.getString(cursor.getColumnIndex("status_name")));
                }
                else {
                    this.textDescription.setText(cursor.getString(cursor.getColumnIndex("description")));
                    this.textCustomer.setText(cursor.getString(cursor.getColumnIndex("customer_name")));
                    this.textDate.setText(cursor.getString(cursor.getColumnIndex("date")));
                    this.textStatus.setText(cursor.getString(cursor.getColumnIndex("status")));
                }
            }
        }

        /**
         * Receives the clicked row view and the adapter's cursor, already moved to that row.
         */
        public interface OnItemClickListener {
            void onItemLongClicked(View view, Cursor cursor);
        }

        /**
         * Receives each cursor passed to changeCursor.
         */
        interface OnCursorChangeListener {
            void onCursorChanged(Cursor cursor);
        }
    }
}
