/*
 * Shows customers a page of up to 50 rows at a time, reading rows from a local standalone database
 * or from a server-fed data source, as isStandalone selects. The adapter's filter re-queries the
 * chosen source with the shared filter and the current page, and each new cursor tells the
 * fragment whether to enable the next-page item. In server mode refreshTable asks for the contact
 * list, and populateCustomerList then sends one detail request per customer. A static
 * CountDownLatch, counted down by each detail reply, holds back a background task that re-runs the
 * filter. Header taps set the sort column and direction through TableSearchHelperTest, whose flags
 * survive recreation.
 */
package com.mirotor;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.CustomerDataSource;
import com.mirotor.database.CustomerStandalone;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.RecyclerViewCursorAdapter;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.TableFragment;
import com.mirotor.helper.TableSearchHelperTest;
import com.mirotor.parcelable.CustomerFilterParcelable;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Paged, sortable list of customers, loaded from the server or the standalone database.
 */
public class CustomerListFragment extends TableFragment {
    // Identifies individual fragment
    public static final String TAG = "com.MiroTor.CustomerListFragment.TAG";
    /**
     * Bundle key for the per-column ascending flags, written in onSaveInstanceState and read back
     * in onCreate.
     */
    private static final String SAVED_ASCENDING_VALUES = "com.MiroTor.CustomerListFragment.SAVED_ASCENDING_VALUES";

    private TextView mTextEmptyView;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private CustomerAdapter mAdapter;
    private TableSearchHelperTest mTableSearchHelper;
    /**
     * Per-column ascending flags; null on a first start, and handed to the search helper on each
     * resume.
     */
    private boolean[] mAscendingValues;

    /**
     * Static, so it is shared by every instance; it is replaced for each contact-list reply and
     * sized to that reply's customer count.
     */
    private static CountDownLatch mCountDownLatch;

    /**
     * onCreate creates only one of the two sources, chosen by isStandalone; the other stays null.
     */
    private CustomerDataSource mCustomerDataSource;
    private CustomerStandalone mCustomerStandalone;
    
    private Button mButtonName;
    private Button mButtonPhone;
    private Button mButtonEmail;

    public FloatingActionButton mButtonAddCustomer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A filter set through setCustomerFilterParcelable before creation is kept; otherwise a
        // default one is made.
        if (filterParcelable == null) {
            filterParcelable = new CustomerFilterParcelable();
        }
        if (savedInstanceState != null) {
            mAscendingValues = savedInstanceState.getBooleanArray(SAVED_ASCENDING_VALUES);
        }
        // The adapter lives as long as the fragment, so onResume can attach the same instance to
        // each new view.
        mAdapter = new CustomerAdapter(isStandalone);
        mAdapter.setPage(page);
        mAdapter.setOnCustomerLongClickListener((view, cursor) -> {
            // In server mode the popup is refused while validateQueries returns false, so the menu
            // does not read rows that are still loading.
            if (!isStandalone && !mCustomerDataSource.validateQueries()){
                Snackbar.make(requireView(), "Data still loading", Snackbar.LENGTH_SHORT).show();
                return;
            }
            createPopupMenu(view, cursor);
        });
        // A full page of 50 rows means a next page may exist
        mAdapter.setOnCursorChangeListener(cursor -> toggleMenuNext(cursor.getCount() == 50));
        if (isStandalone){
            mCustomerStandalone = new CustomerStandalone(getContext());
            mCustomerStandalone.open();
            // The constraint is ignored; the lambda reads filterParcelable and page when the
            // filter runs, so changes made after onCreate still apply.
            mAdapter.setFilterQueryProvider(constraint -> mCustomerStandalone.getFilteredCustomers((CustomerFilterParcelable) filterParcelable, page));
        } else {
            mCustomerDataSource = new CustomerDataSource(getContext());
            mCustomerDataSource.open();
            mAdapter.setFilterQueryProvider(constraint -> mCustomerDataSource.getFilteredCustomers((CustomerFilterParcelable) filterParcelable, page));
        }
    }

    /**
     * Standalone rows are read by column name and server rows by the ordinal of
     * CustomerDataSource.FilterColumn, so the server cursor's column order must follow that enum.
     * The adapter has already moved the cursor to the pressed row.
     */
    private void createPopupMenu(View anchor, Cursor cursor){
        PopupMenu popupMenu = new PopupMenu(requireContext(), anchor);
        popupMenu.getMenuInflater().inflate(R.menu.popup_customer, popupMenu.getMenu());
        String phone = cursor.getString(isStandalone ? cursor.getColumnIndex("office_no") : CustomerDataSource.FilterColumn.PHONE.ordinal());
        // An empty phone or e-mail hides its item, so no blank tel: or mailto: intent can be
        // started.
        if (TextUtils.isEmpty(phone)){
            popupMenu.getMenu().findItem(R.id.action_phone).setVisible(false);
        }
        String email = cursor.getString(isStandalone ? cursor.getColumnIndex("email") : CustomerDataSource.FilterColumn.EMAIL.ordinal());
        if (TextUtils.isEmpty(email)){
            popupMenu.getMenu().findItem(R.id.action_email).setVisible(false);
        }
        // The values are copied into locals now because the click listener uses them later, when
        // the shared cursor may have moved to another row.
        String uuid = cursor.getString(isStandalone ? cursor.getColumnIndex("customeruuid") : CustomerDataSource.FilterColumn.UUID.ordinal());
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()){
                case R.id.action_details:
                    Intent intent = new Intent(getContext(), CustomerActivity.class);
                    intent.putExtra("com.MiroTor.CustomerActivity.INTENT_UUID", uuid);
                    startActivity(intent);
                    requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case R.id.action_phone:
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    Intent callCustomer = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", phone)));
                    startActivity(callCustomer);
                    break;
                case R.id.action_email:
                    // ACTION_SENDTO with a mailto: URI offers only apps that handle that scheme.
                    Intent emailCustomer = new Intent(Intent.ACTION_SENDTO, Uri.parse(String.format("mailto:%s", email)));
                    startActivity(emailCustomer);
                    break;
                case R.id.action_service_history:
                    Intent serviceHistory = new Intent(getContext(), TaskListActivity.class);
                    serviceHistory.putExtra("com.MiroTor.TaskListActivity.INTENT_UUID", uuid);
                    startActivity(serviceHistory);
                    requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
            }
            // Returning true marks each click as handled, including item ids not listed above.
            return true;
        });
        popupMenu.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_list, container, false);
        mProgressBar = view.findViewById(R.id.progress_customer_list);

        mButtonName = view.findViewById(R.id.customer_list_header_name);
        // The header buttons map to sort columns 0 name, 1 phone and 2 email; the search helper
        // and the filter use the same indices.
        mButtonName.setOnClickListener(v -> setFilterSort(0));
        mButtonPhone = view.findViewById(R.id.customer_list_header_phone);
        mButtonPhone.setOnClickListener(v -> setFilterSort(1));
        mButtonEmail = view.findViewById(R.id.customer_list_header_email);
        mButtonEmail.setOnClickListener(v -> setFilterSort(2));

        mRecyclerView = view.findViewById(android.R.id.list);
        mTextEmptyView = view.findViewById(R.id.empty_view);

        mButtonAddCustomer = view.findViewById(R.id.customer_list_add_customer);
        return view;
    }

    /**
     * Needs onResume to have run, since the search helper is created there. The helper is told the
     * column before its flag is read, so the direction copied into the filter is whatever the
     * helper holds after this tap.
     */
    private void setFilterSort(int column){
        CustomerFilterParcelable customerFilterParcelable = (CustomerFilterParcelable) filterParcelable;
        mTableSearchHelper.setSearchColumn(column);
        customerFilterParcelable.setSortColumn(column);
        customerFilterParcelable.setAscending(mTableSearchHelper.isColumnAscending(column));

        updateFilter();
    }

    @Override
    public void onResume() {
        // Reopens the source that onPause closed, before the superclass resume runs.
        if (isStandalone){
            mCustomerStandalone.open();
        } else {
            mCustomerDataSource.open();
        }
        super.onResume();
        // The adapter and layout manager are attached on every resume, so a rebuilt view gets the
        // existing adapter and its cursor.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        CustomerFilterParcelable customerFilterParcelable = (CustomerFilterParcelable) filterParcelable;
        // A new helper is built on each resume from the filter's sort column and the three header
        // buttons, then given the saved flags, which are null on a first start.
        mTableSearchHelper = new TableSearchHelperTest(customerFilterParcelable.getSortColumn(), mButtonName, mButtonPhone, mButtonEmail);
        mTableSearchHelper.setAscendingValues(mAscendingValues);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Loads the current page whenever the options menu is built; the empty constraint only
        // serves as a trigger.
        mAdapter.getFilter().filter("");
    }

    @Override
    protected void refreshTable(){
        // Server path: the list reply arrives in onMessageReceived, which fills the table and
        // hides the progress bar once the details are in.
        mProgressBar.setVisibility(View.VISIBLE);
        mTCPHelper.sendRequest(TCPHelper.Protocol.CONTACT_LIST);
    }

    @Override
    protected void updateFilter(){
        mProgressBar.setVisibility(View.VISIBLE);
        // The page goes to the adapter first so that row numbers match the query. The completion
        // callback turns next off when fewer than 50 rows return; for example, 37 rows means this
        // is the last page.
        mAdapter.setPage(page);
        mAdapter.getFilter().filter("", count -> {
            if (mAdapter.getCursor().getCount() < 50){
                toggleMenuNext(false);
            }
            mProgressBar.setVisibility(View.GONE);
        });
    }

    @Override
    public void onPause() {
        // Closes whichever source onResume opened, keeping open and close paired across pause and
        // resume.
        super.onPause();
        if (isStandalone){
            mCustomerStandalone.close();
        } else {
            mCustomerDataSource.close();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the flags back from the helper so that the latest directions are saved, not the
        // ones restored earlier.
        mAscendingValues = mTableSearchHelper.getAscendingValues();
        outState.putBooleanArray(SAVED_ASCENDING_VALUES, mAscendingValues);
    }

    void setCustomerFilterParcelable(CustomerFilterParcelable customerFilterParcelable) {
        // Replaces the shared filter; if this is called before onCreate, onCreate keeps it instead
        // of making a default.
        filterParcelable = customerFilterParcelable;
    }

    public void clearTable(){
        // Acts on the server data source, which exists only when isStandalone is false.
        mCustomerDataSource.clearObjects();
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams params){
        switch (params.getProtocol()){
            case CONTACT_LIST:
                populateCustomerList(params.getOutput());
                break;
            case CONTACT_DETAIL:
                // Each detail reply counts down the latch made in populateCustomerList; at zero
                // the waiting CountdownTask refreshes the list.
                mCountDownLatch.countDown();
                break;
        }
        // The superclass sees every message after the cases here.
        super.onMessageReceived(params);
    }

    private void populateCustomerList(String outputContactList) {
        // Gives one string per customer; each is split again below, and field 1 holds that
        // customer's uuid.
        String[] customersArray = FormatHelper.splitValueInputString(outputContactList);
        // A latch still counting from an earlier list is run down to zero first, so its waiting
        // task is released before the static field is replaced.
        releaseLatch();
        // With 120 customers the refresh waits for 120 CONTACT_DETAIL replies; with none the count
        // is 0 and the wait ends at once.
        mCountDownLatch = new CountDownLatch(customersArray.length);
        // Request client details
        for (String customerString : customersArray) {
            String[] valueStrings = FormatHelper.splitInputString(customerString);

            String customerUuid = valueStrings[1];
            // The uuid is sent as both the second and the third argument of the detail request.
            mTCPHelper.sendDatabaseRequest(
                    TCPHelper.Protocol.CONTACT_DETAIL,
                    customerUuid,
                    customerUuid
            );
        }
        // Refresh once every detail request has been answered
        new CountdownTask(mCountDownLatch, () -> {
            mAdapter.getFilter().filter("");
            mAdapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.GONE);
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Visibility follows the customer count at once, before any detail reply has come back.
        if (customersArray.length > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mTextEmptyView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mTextEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts down to zero rather than dropping the latch, since a task blocked in await would
     * otherwise wait forever.
     */
    private static void releaseLatch() {
        if (mCountDownLatch != null) {
            while (mCountDownLatch.getCount() > 0) {
                mCountDownLatch.countDown();
            }
        }
    }

    /**
     * doInBackground blocks a pool thread in await, and onPostExecute then runs the listener on
     * the main thread, where the views can be touched.
     */
    private static class CountdownTask extends AsyncTask<Void, Void, Void> {
        private final OnCountdownCompleteListener mListener;
        private final CountDownLatch mLatch;

        interface OnCountdownCompleteListener {
            void onCountdown();
        }

        CountdownTask(CountDownLatch latch, OnCountdownCompleteListener listener) {
            mLatch = latch;
            mListener = listener;
        }

        @Override
        protected Void doInBackground(Void[] values) {
            try {
                mLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mListener.onCountdown();
        }
    }

    /**
     * Binds cursor rows to list entries numbered across pages, and turns a long click on an entry
     * into a callback with the cursor on that row.
     */
    private static class CustomerAdapter extends RecyclerViewCursorAdapter<CustomerAdapter.CustomerViewHolder> implements View.OnLongClickListener {
        private final boolean isStandalone;

        public CustomerAdapter(boolean isStandalone) {
            this.isStandalone = isStandalone;
        }

        /**
         * Used only to number rows across pages.
         */
        private int page;

        private OnCursorChangeListener onCursorChangeListener;
        private OnCustomerLongClickListener onCustomerLongClickListener;

        interface OnCursorChangeListener {
            void onCursorChanged(Cursor cursor);
        }

        interface OnCustomerLongClickListener {
            void onCustomerLongClick(View view, Cursor cursor);
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setOnCustomerLongClickListener(OnCustomerLongClickListener onCustomerLongClickListener) {
            this.onCustomerLongClickListener = onCustomerLongClickListener;
        }

        public void setOnCursorChangeListener(OnCursorChangeListener onCursorChangeListener) {
            this.onCursorChangeListener = onCursorChangeListener;
        }

        @Override
        public void changeCursor(Cursor cursor){
            super.changeCursor(cursor);
            if (onCursorChangeListener != null) {
                onCursorChangeListener.onCursorChanged(cursor);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull CustomerViewHolder itemViewHolder, Cursor cursor) {
            itemViewHolder.bindData(cursor, page);
        }

        @NonNull
        @Override
        public CustomerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.activity_customer_list_entry, parent, false);
            // The adapter is the long-click listener for every entry, so the row is found from the
            // view's place in its parent.
            view.setOnLongClickListener(this);
            return new CustomerViewHolder(view);
        }

        @Override
        public boolean onLongClick(View view) {
            if (onCustomerLongClickListener != null) {
                // NO_POSITION means the view has no usable layout position, and the long click
                // then does nothing.
                int recyclerViewItemPosition = ((RecyclerView) view.getParent()).getChildLayoutPosition(view);
                if (recyclerViewItemPosition != RecyclerView.NO_POSITION){
                    Cursor cursor = getCursor();
                    // The shared cursor is moved to the pressed row so that the callback reads
                    // that customer's columns.
                    cursor.moveToPosition(recyclerViewItemPosition);
                    onCustomerLongClickListener.onCustomerLongClick(view, cursor);
                }
            }
            // The long click is consumed even when no listener is set.
            return true;
        }

        class CustomerViewHolder extends RecyclerView.ViewHolder {
            final TextView textIndex;
            final TextView textName;
            final TextView textPhone;
            final TextView textEmail;

            public CustomerViewHolder(@NonNull View linearLayout) {
                super(linearLayout);
                textIndex = linearLayout.findViewById(R.id.index);
                textName = linearLayout.findViewById(R.id.customer_name);
                textPhone = linearLayout.findViewById(R.id.customer_phone);
                textEmail = linearLayout.findViewById(R.id.customer_email);
            }

            public void bindData(Cursor cursor, int page){
                // One-based overall row number: page 2 with cursor position 4 gives 2 * 50 + 4 + 1
                // = 105; Locale.US keeps the digits ASCII.
                textIndex.setText(String.format(Locale.US,"%d", page * 50 + cursor.getPosition() + 1));
                // The column lookup matches createPopupMenu: by name in standalone mode, by
                // FilterColumn ordinal otherwise.
                if (isStandalone) {
                    textName.setText(cursor.getString(cursor.getColumnIndex("comname")));
                    textPhone.setText(cursor.getString(cursor.getColumnIndex("office_no")));
                    textEmail.setText(cursor.getString(cursor.getColumnIndex("email")));
                } else {
                    textName.setText(cursor.getString(CustomerDataSource.FilterColumn.NAME.ordinal()));
                    textPhone.setText(cursor.getString(CustomerDataSource.FilterColumn.PHONE.ordinal()));
                    textEmail.setText(cursor.getString(CustomerDataSource.FilterColumn.EMAIL.ordinal()));
                }
            }
        }
    }
}
