/*
 * Shows cases as a sortable, paged list whose rows come either from a local standalone store
 * (CaseDataSourceBMO) or from a connected-mode cache (CaseDataSource) that is refreshed over
 * TCPHelper. The inherited filterParcelable and page drive every query through the adapter's
 * filter query provider, so header sort clicks, paging and search results all end in updateFilter
 * re-running that query. A long press moves the adapter's shared cursor to the pressed row and
 * opens a popup menu that builds a case string for CaseActivity or a customer UUID for
 * CustomerActivity. onResume must run before the header buttons are used, because it creates the
 * TableSearchHelperTest they rely on; the sort directions are saved in onSaveInstanceState and
 * restored in onCreate.
 */
package com.mirotor;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.CaseDataSource;
import com.mirotor.database.CaseDataSourceBMO;
import com.mirotor.database.ClsContactHist;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.RecyclerViewCursorAdapter;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.TableFragment;
import com.mirotor.helper.TableSearchHelperTest;
import com.mirotor.parcelable.CaseListFilterParcelable;

import java.util.Locale;

public class CaseListFragment extends TableFragment {

    /**
     * Bundle key for the per-column ascending flags, written in onSaveInstanceState and read back
     * in onCreate.
     */
    private static final String SAVED_ASCENDING_VALUES = "com.MiroTor.CaseListFragment.SAVED_ASCENDING_VALUES";
    public static final String TAG = "com.MiroTor.CaseListFragment.TAG";

    private CaseDataSource mCaseDataSource;
    private CaseDataSourceBMO mCaseDataSourceBMO;

    private CaseAdapter mAdapter;

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;

    private Button mButtonSubject,
            mButtonDescription,
            mButtonCustomer,
            mButtonNumber,
            mButtonDate;

    /**
     * Null until restored state or the first onSaveInstanceState fills it, and handed to each new
     * TableSearchHelperTest in onResume.
     */
    private boolean[] mAscendingValues;
    private TableSearchHelperTest mTableSearchHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A parcelable set earlier through setCaseListFilterParcelable is kept; the default below
        // is created only when none was set.
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Creates a default CaseListFilterParcelable
        if (filterParcelable == null)
            filterParcelable = new CaseListFilterParcelable();

        // Gets ascending values
        if (savedInstanceState != null) {
            // Without saved state this stays null, and that null is what onResume passes to the
            // search helper.
            mAscendingValues = savedInstanceState.getBooleanArray(SAVED_ASCENDING_VALUES);
        }

        // Create a CaseAdapter to present Case data
        mAdapter = new CaseAdapter(isStandalone);
        // The inherited page is copied in so that row numbers start at page * 50 + 1.
        mAdapter.setPage(page);
        mAdapter.setOnItemLongClickListener((childView, data) -> {
            // In connected mode the popup is refused while the data source's queries do not
            // validate, and a snackbar is shown instead.
            if (!isStandalone && !mCaseDataSource.validateQueries()) {
                Snackbar.make(requireView(), "Data still loading", Snackbar.LENGTH_SHORT).show();
                return;
            }
            createPopupMenu(childView, data);
        });
        // A cursor of exactly 50 rows counts as a full page and enables the next-page menu item,
        // while any other count disables it; for example, 50 rows enable it and 37 rows disable
        // it.
        mAdapter.setOnCursorChangeListener(cursor -> toggleMenuNext(cursor.getCount() == 50));

        // Create (or open) database to access Case table, attach a query to the adapter to filter the data
        if (isStandalone) {
            mCaseDataSourceBMO = new CaseDataSourceBMO(getContext());
            mCaseDataSourceBMO.open();
            // The constraint string is ignored: the query is rebuilt each time from the current
            // filterParcelable and page field, so updateFilter can pass an empty string.
            mAdapter.setFilterQueryProvider(constraint -> mCaseDataSourceBMO.getFilteredCases((CaseListFilterParcelable) filterParcelable, page));
        } else {
            mCaseDataSource = new CaseDataSource(getContext());
            mCaseDataSource.open();

            // Tests if the saved preference auto refresh Case data
            if (mSharedPreferences.getBoolean(getString(R.string.pref_auto_refresh), true))
                mTCPHelper.sendRequest(TCPHelper.Protocol.CASE_GET);

            // This is the same query shape as the standalone branch, but run against the
            // connected-mode cache.
            mAdapter.setFilterQueryProvider(constraint -> mCaseDataSource.getFilteredCases((CaseListFilterParcelable) filterParcelable, page));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_case_list, container, false);

        mProgressBar = view.findViewById(R.id.progress_case_list);

        // Table header, sort buttons
        mButtonSubject = view.findViewById(R.id.case_list_header_subject);
        // Header buttons map to sort column indices 0 to 4, in the order subject, description,
        // customer, number, date.
        mButtonSubject.setOnClickListener(v -> setFilterSort(0));

        mButtonDescription = view.findViewById(R.id.case_list_header_description);
        mButtonDescription.setOnClickListener(v -> setFilterSort(1));

        mButtonCustomer = view.findViewById(R.id.case_list_header_customer);
        mButtonCustomer.setOnClickListener( v -> setFilterSort(2));

        mButtonNumber = view.findViewById(R.id.case_list_header_number);
        mButtonNumber.setOnClickListener( v -> setFilterSort(3));

        mButtonDate = view.findViewById(R.id.case_list_header_date);
        mButtonDate.setOnClickListener( v -> setFilterSort(4));

        // Recycler View
        mRecyclerView = view.findViewById(android.R.id.list);

        return view;
    }

    /**
     * mTableSearchHelper is created in onResume, so this relies on the fragment having resumed
     * before a header is clicked.
     */
    private void setFilterSort(int columnIndex) {
        CaseListFilterParcelable parcelable = (CaseListFilterParcelable) filterParcelable;
        mTableSearchHelper.setSearchColumn(columnIndex);
        // The sort column is stored in the filter so the next query from the filter query provider
        // sorts by it.
        parcelable.setSortColumn(columnIndex);
        // The direction is read only after setSearchColumn, so it reflects whatever state that
        // call leaves for the column.
        parcelable.setAscending(mTableSearchHelper.isColumnAscending(columnIndex));
        updateFilter();
    }

    @Override
    public void onResume() {
        // Reopens the data source closed in onPause; it is reopened before super.onResume runs.
        if (isStandalone) {
            mCaseDataSourceBMO.open();
        } else {
            mCaseDataSource.open();
        }
        super.onResume();

        // The layout manager and adapter are attached again on every resume, and the adapter keeps
        // its cursor between them.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        CaseListFilterParcelable parcelable = (CaseListFilterParcelable) filterParcelable;

        // Create a TableSearchHelperTest to indicate which selected column to be sorted
        mTableSearchHelper = new TableSearchHelperTest(parcelable.getSortColumn(),
                mButtonSubject,
                mButtonDescription,
                mButtonCustomer,
                mButtonNumber,
                mButtonDate);
        // The helper is rebuilt on each resume from the filter's sort column and the last known
        // ascending flags, so header indicators survive pause and recreation.
        mTableSearchHelper.setAscendingValues(mAscendingValues);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu must exist before the first filter runs, because the cursor listener toggles
        // the next-page item.
        super.onCreateOptionsMenu(menu, inflater);

        // Filters table when option menu has been created to return the data
        mAdapter.getFilter().filter("");
    }

    @Override
    protected void refreshTable() {
        // The spinner stays visible until onMessageReceived handles the database-tagged CASE_GET
        // reply.
        mProgressBar.setVisibility(View.VISIBLE);
        mTCPHelper.sendRequest(TCPHelper.Protocol.CASE_GET);
    }

    @Override
    protected void updateFilter() {
        mProgressBar.setVisibility(View.VISIBLE);
        // The adapter's page is updated before filtering so the new rows are numbered for the
        // current page.
        mAdapter.setPage(page);
        // On completion the next-page item is disabled when fewer than 50 rows came back, and the
        // spinner is hidden whatever the count.
        mAdapter.getFilter().filter("", count -> {
            if (mAdapter.getCursor().getCount() < 50)
                toggleMenuNext(false);
            mProgressBar.setVisibility(View.GONE);
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes whichever source this mode opened in onCreate or onResume.
        if (isStandalone) {
            mCaseDataSourceBMO.close();
        } else {
            mCaseDataSource.close();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The flags are copied from the helper into the field as well, so a later onResume without
        // recreation starts from them.
        mAscendingValues = mTableSearchHelper.getAscendingValues();
        outState.putBooleanArray(SAVED_ASCENDING_VALUES, mAscendingValues);
    }

    public void setCaseListFilterParcelable(CaseListFilterParcelable parcelable) {
        // Replaces the filter used by later queries; it takes effect on the next updateFilter or
        // filter run.
        filterParcelable = parcelable;
    }

    private void createPopupMenu(View view, Cursor data) {

        PopupMenu popupMenu = new PopupMenu(requireContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_case, popupMenu.getMenu());

        // Check if customer value exists, else disable 'Customer Info'
        String customerUUID = data.getString(isStandalone ? data.getColumnIndex("customeruuid") : CaseDataSource.FilterColumn.CUSTOMER.ordinal());
        // The Customer Info entry is hidden when the row has no customer UUID, whether that value
        // is null or empty.
        if (TextUtils.isEmpty(customerUUID))
            popupMenu.getMenu().findItem(R.id.action_customer).setVisible(false);

        // The task list entry is hidden in every mode.
        popupMenu.getMenu().findItem(R.id.action_task_list).setVisible(false);

        // Row values are read now, while the shared cursor still points at the pressed row.
        // Standalone rebuilds a "~~"-joined string in CaseColumn order from named
        // columns. Connected mode passes the stored VALUE string unchanged.
        final String caseString = isStandalone ? TextUtils.join("~~", generateCaseValues(data)) : data.getString(CaseDataSource.FilterColumn.VALUE.ordinal());

        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_customer:
                    Intent customerIntent = new Intent(getContext(), CustomerActivity.class);
                    if (isStandalone) {
                        customerIntent.putExtra("com.MiroTor.CustomerActivity.INTENT_UUID", customerUUID);
                    } else {
                        // The connected-mode VALUE string is split and indexed with CaseColumn
                        // ordinals, so its fields are expected in CaseColumn order.
                        String[] values = FormatHelper.splitInputString(caseString);
                        customerIntent.putExtra("com.MiroTor.CustomerActivity.INTENT_UUID", values[CaseActivity.CaseColumn.CUSTOMER_UUID.ordinal()]);
                    }
                    startActivity(customerIntent);
                    // Both actions use the same slide-in-from-right transition.
                    requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case R.id.action_details:
                    Intent caseIntent = new Intent(getContext(), CaseActivity.class);
                    caseIntent.putExtra("com.MiroTor.CaseTestActivity.INTENT_CASE_STRING", caseString);
                    startActivity(caseIntent);
                    requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
            }
            return true;
        });
        popupMenu.show();
    }

    /**
     * Builds an array sized to CaseColumn and fills each slot at its enum ordinal from a named
     * standalone column, so that joining it yields the CaseColumn-ordered string CaseActivity
     * receives.
     */
    private String[] generateCaseValues(Cursor data) {
        String taskUUID = data.getString(data.getColumnIndex("task_uuid"));
        String[] selectedValues = new String[CaseActivity.CaseColumn.values().length];
        selectedValues[CaseActivity.CaseColumn.TASK_UUID.ordinal()] = taskUUID;
        selectedValues[CaseActivity.CaseColumn.SUBJECT.ordinal()] = data.getString(data.getColumnIndex("subject"));
        selectedValues[CaseActivity.CaseColumn.TASK_DATE.ordinal()] = data.getString(data.getColumnIndex("task_date"));
        selectedValues[CaseActivity.CaseColumn.START_DATE.ordinal()] = data.getString(data.getColumnIndex("start_date"));
        selectedValues[CaseActivity.CaseColumn.END_DATE.ordinal()] = data.getString(data.getColumnIndex("end_date"));
        selectedValues[CaseActivity.CaseColumn.CALENDAR.ordinal()] = data.getString(data.getColumnIndex("calendar"));
        selectedValues[CaseActivity.CaseColumn.DUE_DATE.ordinal()] = data.getString(data.getColumnIndex("due_date"));
        selectedValues[CaseActivity.CaseColumn.MILEAGE.ordinal()] = data.getString(data.getColumnIndex("mileage"));
        selectedValues[CaseActivity.CaseColumn.TASK_DESC.ordinal()] = data.getString(data.getColumnIndex("task_desc"));
        selectedValues[CaseActivity.CaseColumn.TASK_LOCATION.ordinal()] = data.getString(data.getColumnIndex("task_location"));
        selectedValues[CaseActivity.CaseColumn.CUSTOMER_UUID.ordinal()] = data.getString(data.getColumnIndex("customeruuid"));
        selectedValues[CaseActivity.CaseColumn.TASK_TRANSPORT.ordinal()] = data.getString(data.getColumnIndex("task_transport"));
        selectedValues[CaseActivity.CaseColumn.STATUS.ordinal()] = data.getString(data.getColumnIndex("status"));
        selectedValues[CaseActivity.CaseColumn.PRIORITY.ordinal()] = data.getString(data.getColumnIndex("priority"));
        selectedValues[CaseActivity.CaseColumn.REMINDER_1_DATE.ordinal()] = data.getString(data.getColumnIndex("reminder_date"));
        selectedValues[CaseActivity.CaseColumn.REMINDER_1_CHK.ordinal()] = data.getString(data.getColumnIndex("reminder_chk"));
        selectedValues[CaseActivity.CaseColumn.REMINDER_2_DATE.ordinal()] = data.getString(data.getColumnIndex("reminder_date2"));
        selectedValues[CaseActivity.CaseColumn.REMINDER_2_CHK.ordinal()] = data.getString(data.getColumnIndex("reminder2_chk"));
        selectedValues[CaseActivity.CaseColumn.REMINDER_3_DATE.ordinal()] = data.getString(data.getColumnIndex("reminder_date3"));
        selectedValues[CaseActivity.CaseColumn.REMINDER_3_CHK.ordinal()] = data.getString(data.getColumnIndex("reminder3_chk"));
        selectedValues[CaseActivity.CaseColumn.REMINDER_EMAIL.ordinal()] = data.getString(data.getColumnIndex("reminder_email"));
        selectedValues[CaseActivity.CaseColumn.REMINDER_SMS.ordinal()] = data.getString(data.getColumnIndex("reminder_sms"));
        selectedValues[CaseActivity.CaseColumn.ALERT_CUST.ordinal()] = data.getString(data.getColumnIndex("alert_cust"));
        selectedValues[CaseActivity.CaseColumn.TASK_TYPE_UUID.ordinal()] = data.getString(data.getColumnIndex("task_type_uuid"));
        // Task members are not a cursor column; they are looked up by the row's task UUID through
        // ClsContactHist.
        selectedValues[CaseActivity.CaseColumn.TASK_MEMBERS.ordinal()] = ClsContactHist.getContactHistoryTaskMember(getContext(), taskUUID);
        selectedValues[CaseActivity.CaseColumn.CASE_NUMBER.ordinal()] = data.getString(data.getColumnIndex("task_no"));
        return selectedValues;
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams params) {
        // A CASE_GET reply not carrying the database tag clears the cached cases and triggers a
        // follow-up database request. The database-tagged reply requeries the list and hides the
        // spinner.
        if (params.getProtocol() == TCPHelper.Protocol.CASE_GET) {
            if (!"com.MiroTor.Helper.TCPHelper.TAG_DATABASE".equals(params.getTag())) {
                mCaseDataSource.clearObjects();
                mTCPHelper.sendDatabaseRequest(TCPHelper.Protocol.CASE_GET, "", "");
            } else {
                mAdapter.getFilter().filter("");
                mProgressBar.setVisibility(View.GONE);
            }
        }
        // The superclass still receives every message, including those for other protocols.
        super.onMessageReceived(params);
    }

    /**
     * Case Adapter that binds a {@link Cursor} of cases and reports cursor changes through an
     * {@link OnCursorChangeListener}.
     * <p/>
     * Constructor with {@code isStandalone} to query the data appropriately depending if the user is
     * standalone or connected to the desktop.
     */
    private static class CaseAdapter extends RecyclerViewCursorAdapter<CaseAdapter.CaseViewHolder> implements View.OnLongClickListener {

        private OnItemClickListener onItemLongClickListener;
        private OnCursorChangeListener onCursorChangeListener;

        private final boolean isStandalone;
        /**
         * Used only to offset the row numbers shown in bindData.
         */
        private int page;

        CaseAdapter(boolean isStandalone) {
            this.isStandalone = isStandalone;
            page = 0;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setOnItemLongClickListener(OnItemClickListener onItemClickListener) {
            this.onItemLongClickListener = onItemClickListener;
        }

        public void setOnCursorChangeListener(OnCursorChangeListener onCursorChangeListener) {
            this.onCursorChangeListener = onCursorChangeListener;
        }

        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);

            // The listener runs after the superclass has swapped the cursor, so it sees the new
            // row count.
            if (onCursorChangeListener != null) onCursorChangeListener.onCursorChanged(cursor);
        }

        @Override
        public void onBindViewHolder(CaseViewHolder holder, Cursor cursor) {
            holder.bindData(cursor, page);
        }

        @Override
        public CaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_case_list_entry, parent, false);
            // The adapter itself handles long presses for every row view it creates.
            itemView.setOnLongClickListener(this);
            return new CaseViewHolder(itemView);
        }

        @Override
        public boolean onLongClick(View view) {
            if (onItemLongClickListener != null) {
                // The row's position comes from its parent RecyclerView, not from the holder.
                RecyclerView listView = (RecyclerView) view.getParent();

                // Determines the position of the view based on its parent
                int position = listView.getChildLayoutPosition(view);

                // If found, long click event is sent
                if (position != RecyclerView.NO_POSITION) {
                    Cursor cursor = getCursor();
                    // The adapter's single shared cursor is moved to the pressed row, which is why
                    // createPopupMenu reads its values at once.
                    cursor.moveToPosition(position);
                    onItemLongClickListener.onItemLongClick(view, cursor);
                }
            }
            // The long press is consumed even when no listener is set or the position is unknown.
            return true;
        }

        interface OnItemClickListener {

            void onItemLongClick(View childView, Cursor data);
        }

        interface OnCursorChangeListener {

            void onCursorChanged(Cursor cursor);
        }

        class CaseViewHolder extends RecyclerView.ViewHolder {

            final TextView textIndex;
            final TextView textSubject;
            final TextView textDescription;
            final TextView textCustomer;
            final TextView textNumber;
            final TextView textDate;

            CaseViewHolder(View itemView) {
                super(itemView);

                textIndex = itemView.findViewById(R.id.index);
                textSubject = itemView.findViewById(R.id.case_subject);
                textDescription = itemView.findViewById(R.id.case_description);
                textCustomer = itemView.findViewById(R.id.case_customer);
                textNumber = itemView.findViewById(R.id.case_number);
                textDate = itemView.findViewById(R.id.case_date);
            }

            public void bindData(Cursor data, int page) {
                // Row numbers are one-based and continue across pages; for example, position 4 on
                // page 2 shows 4 + 1 + 100 = 105.
                textIndex.setText(String.format(Locale.US, "%d", data.getPosition() + 1 + (page * 50)));

                // Standalone and connected cursors use different column names for the same five
                // fields.
                if (isStandalone) {
                    textSubject.setText(data.getString(data.getColumnIndex("subject")));
                    textDescription.setText(data.getString(data.getColumnIndex("task_desc")));
                    textCustomer.setText(data.getString(data.getColumnIndex("comname")));
                    textNumber.setText(data.getString(data.getColumnIndex("task_no")));
                    textDate.setText(data.getString(data.getColumnIndex("task_date")));
                } else {
                    textSubject.setText(data.getString(data.getColumnIndex("subject")));
                    textDescription.setText(data.getString(data.getColumnIndex("description")));
                    textCustomer.setText(data.getString(data.getColumnIndex("customer_name")));
                    textNumber.setText(data.getString(data.getColumnIndex("number")));
                    textDate.setText(data.getString(data.getColumnIndex("date")));
                }

            }
        }
    }
}
