/*
 * Shows a paged, sortable list of receipts with running totals of amount and paid amount, read
 * either from a local database (standalone mode) or from a terminal over TCP. onCreate sets a
 * default filter, creates the adapter and opens one of two data sources. Each filter run calls a
 * query provider that reads the current filter and page, and every new cursor goes to a listener
 * that updates the paging menu items and the totals. Header buttons change the sort through the
 * search helper and rerun the filter. The helper and the opened source come from onResume, and the
 * source is closed again in onPause.
 */
package com.mirotor;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.database.ReceiptDataSource;
import com.mirotor.database.ReceiptDataSourceBMO;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.RecyclerViewCursorAdapter;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.TableFragment;
import com.mirotor.helper.TableSearchHelperTest;
import com.mirotor.parcelable.ReceiptHeaderParcelable;
import com.mirotor.parcelable.ReceiptListFilterParcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReceiptListFragment extends TableFragment {
    public static final String TAG = "com.MiroTor.ReceiptListFragment.TAG";
    /**
     * Bundle key for the per-column ascending flags, so the sort direction of each column survives
     * recreation of the fragment.
     */
    private static final String SAVED_ASCENDING_VALUES = "com.MiroTor.ReceiptListFragment.SAVED_ASCENDING_VALUES";

    private RecyclerView mRecyclerView;
    private ReceiptListAdapter mAdapter;
    private ProgressBar mProgressBar;
    private View view;
    private ReceiptDataSourceBMO mReceiptDataSourceBMO;

    private ReceiptDataSource mReceiptDataSource;

    private Button mButtonTransactionNumber;
    private Button mButtonDate;
    private Button mButtonCustomer;
    private Button mButtonAmount;
    private Button mButtonAmountPaid;
    private Button mButtonPayment;
    private Button mButtonOpenedBy;
    private Button mButtonTable;
    private Button mButtonInsertBy;
    private Button mButtonTax;
    private Button mButtonServiceCharge;
    private Button mButtonPax;
    private Button mButtonStatus;
    private String mQueryHint;
    /**
     * Per-column ascending flags. They are restored in onCreate, handed to the search helper in
     * onResume and read back from it in onSaveInstanceState. They are null on a first creation.
     */
    private boolean mAscendingValues[];
    private TextView mTextAmountTotal;
    private TextView mTextPaidTotal;

    /**
     * Rebuilt on every onResume around the current header buttons, so it is null until the first
     * onResume has run.
     */
    private TableSearchHelperTest mTableSearchHelper;

    private ReceiptDataSourceBMO.ParameterType mSearchParameter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The default filter is built only when none was supplied through
        // setReceiptListFilterParcelable before onCreate. It covers one whole day, from
        // 00:00:00.000 today up to 00:00:00.000 tomorrow.
        if (filterParcelable == null) {
            filterParcelable = new ReceiptListFilterParcelable();
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            ((ReceiptListFilterParcelable) filterParcelable).setDateFrom(calendar.getTime());
            // Calendar rolls the day over month and year ends, so the 31st of a 31-day month ends
            // at midnight on the 1st of the next month.
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            ((ReceiptListFilterParcelable) filterParcelable).setDateTo(calendar.getTime());
        }

        // If the bundle lacks the key, getBooleanArray returns null and the helper receives null
        // in onResume.
        if (savedInstanceState != null) {
            mAscendingValues = savedInstanceState.getBooleanArray(SAVED_ASCENDING_VALUES);
        }

        // The adapter keeps its own copy of the page, used only to number rows; updateFilter
        // pushes later page changes into it.
        mAdapter = new ReceiptListAdapter(page);
        mAdapter.setStandalone(isStandalone);
        mAdapter.setOnCursorChangedListener(cursor -> {
            // The first page is page 0, so there is no earlier page to go to.
            if(page < 1) {
                toggleMenuPrevious(false);
            }

            // A page shorter than the page size (40 standalone, 50 from the terminal) is treated
            // as the last one, which disables paging forward.
            if(cursor.getCount() < (isStandalone ? ReceiptDataSourceBMO.PAGE_SIZE : ReceiptDataSource.PAGE_SIZE))
                toggleMenuNext(false);

            // Each sum walks every row of the new cursor; the amounts are wrapped as Float before
            // currency formatting.
            mTextAmountTotal.setText(String.valueOf(FormatHelper.formatCurrencyDisplay(Float.valueOf(mAdapter.sumTotalAmount()))));
            mTextPaidTotal.setText(String.valueOf(FormatHelper.formatCurrencyDisplay(Float.valueOf(mAdapter.sumTotalPaid()))));
        });

        // Standalone mode queries the local source and offers a long-press popup. Terminal mode
        // sets no long-click listener, so onLongClick returns false and the press is not consumed.
        if (isStandalone) {
            mReceiptDataSourceBMO = new ReceiptDataSourceBMO(getContext(), "pos");
            mReceiptDataSourceBMO.open();
            mAdapter.setOnReceiptLongClickListener(this::showPopupMenu);
            mAdapter.setFilterQueryProvider(filterQueryProvider);
        } else {
            mReceiptDataSource = new ReceiptDataSource(getContext(), "receipt");
            mReceiptDataSource.open();
            // The lambda ignores the filter text and reads filterParcelable and page when the
            // filter runs, not when the lambda is created, so later sort or page changes take
            // effect.
            mAdapter.setFilterQueryProvider(charSequence -> mReceiptDataSource.getFilteredReceipts((ReceiptListFilterParcelable) filterParcelable, page));

        }
    }

    /**
     * Only replaces the filter object; no query runs until the next filter, refresh or
     * options-menu preparation. Calling it before onCreate skips the default one-day filter.
     */
    public void setReceiptListFilterParcelable(ReceiptListFilterParcelable receiptListFilterParcelable){
        filterParcelable = receiptListFilterParcelable;

    }

    /**
     * Popup for a long-pressed row. The row position is captured now because the shared cursor can
     * be moved elsewhere, by binding or summing, before the user picks an item.
     */
    private void showPopupMenu(View v, Cursor cursor){
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.popup_receipt_list, popupMenu.getMenu());
        final int position = cursor.getPosition();

        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_details) {
                // Moves back to the long-pressed row so the details come from that receipt rather
                // than from wherever the cursor was left.
                cursor.moveToPosition(position);
                showReceiptDetails(cursor);
            }
            // Returns true for every item, so all clicks in this popup count as handled, not only
            // the details item.
            return true;
        });
        popupMenu.show();
    }

    /**
     * Reads the row at the cursor's current position into a receipt header and opens
     * ReceiptActivity with it, so the caller must position the cursor first.
     */
    private void showReceiptDetails(Cursor cursor){
        String transactionNumber = cursor.getString(cursor.getColumnIndex("transno"));
        int pax = cursor.getInt(cursor.getColumnIndex("pax"));
        String status = cursor.getString(cursor.getColumnIndex("status"));
        String tableNumber = cursor.getString(cursor.getColumnIndex("tableno"));
        String date = cursor.getString(cursor.getColumnIndex("transdate"));
        float amountFloat = cursor.getFloat(cursor.getColumnIndex("amount"));
        float amountPaidFloat = cursor.getFloat(cursor.getColumnIndex("paidamount"));

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date dateDate = null;

        try {
            // A missing or malformed date leaves dateDate null, and the header is sent with a null
            // date instead of failing.
            dateDate = simpleDateFormat.parse(date);
        } catch (Exception ignored) {}

        Intent intent = new Intent(getContext(), ReceiptActivity.class);
        ReceiptHeaderParcelable receiptHeaderParcelable = new ReceiptHeaderParcelable();
        receiptHeaderParcelable.setReceiptUUID(cursor.getString(cursor.getColumnIndex("posuuid")));
        receiptHeaderParcelable.setReceiptNumber(transactionNumber);
        receiptHeaderParcelable.setPax(pax);
        receiptHeaderParcelable.setStatus(status);
        receiptHeaderParcelable.setTableNumber(tableNumber);
        receiptHeaderParcelable.setDate(dateDate);
        receiptHeaderParcelable.setAmountPaid(amountPaidFloat);
        receiptHeaderParcelable.setAmountTotal(amountFloat);
        // A receipt counts as paid only when something was paid and it covers the amount. Amount
        // 12.50 with paid 12.50 or 15.00 is paid; amount 0 with paid 0 is not, because paid must
        // be above zero.
        receiptHeaderParcelable.setPaid(amountPaidFloat > 0 && amountPaidFloat >= amountFloat);
        intent.putExtra("posmarket.ReceiptActivity.INTENT_HEADER", receiptHeaderParcelable);
        startActivity(intent);
        // Applies the slide animation to the transition that startActivity just began.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }
        @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_receipt_list, container, false);
        // Finds the thirteen header buttons and the list and total views. Ten buttons get sort
        // click listeners; opened-by, insert-by and tax get none but are still passed to the
        // search helper in onResume.
        mProgressBar = view.findViewById(R.id.progress_receipt_list);

        mButtonTransactionNumber = view.findViewById(R.id.button_transaction_number);

        mButtonTransactionNumber.setOnClickListener(v -> setFilterSort(ReceiptListFilterParcelable.SORT_TRANSACTION_NUMBER));

        mButtonDate = view.findViewById(R.id.button_receipt_date);
        mButtonDate.setOnClickListener(view -> setFilterSort(ReceiptListFilterParcelable.SORT_DATE));

        mButtonCustomer = view.findViewById(R.id.button_receipt_customer);
        mButtonCustomer.setOnClickListener(view -> setFilterSort(ReceiptListFilterParcelable.SORT_CUSTOMER));

        mButtonAmount = view.findViewById(R.id.button_receipt_amount);
        mButtonAmount.setOnClickListener(view -> setFilterSort(ReceiptListFilterParcelable.SORT_AMOUNT));

        mButtonAmountPaid = view.findViewById(R.id.button_receipt_paid);
        mButtonAmountPaid.setOnClickListener(view -> setFilterSort(ReceiptListFilterParcelable.SORT_AMOUNT_PAID));

        mButtonPayment = view.findViewById(R.id.button_receipt_payment_type);
        mButtonPayment.setOnClickListener(view -> setFilterSort(ReceiptListFilterParcelable.SORT_PAYMENT));

        mButtonOpenedBy = view.findViewById(R.id.receipt_list_header_opened_by);

        mButtonTable = view.findViewById(R.id.button_receipt_table_name);
        mButtonTable.setOnClickListener(view -> setFilterSort(ReceiptListFilterParcelable.SORT_TABLE));

        mButtonInsertBy = view.findViewById(R.id.receipt_list_header_insert_by);

        mButtonTax = view.findViewById(R.id.receipt_list_header_tax);

        mButtonServiceCharge = view.findViewById(R.id.button_receipt_service_charge);
        mButtonServiceCharge.setOnClickListener(view -> setFilterSort(ReceiptListFilterParcelable.SORT_SERVICE_CHARGE));

        mButtonPax = view.findViewById(R.id.button_receipt_pax);
        mButtonPax.setOnClickListener(view -> setFilterSort(ReceiptListFilterParcelable.SORT_PAX));

        mButtonStatus = view.findViewById(R.id.button_receipt_status);
        mButtonStatus.setOnClickListener(view -> setFilterSort(ReceiptListFilterParcelable.SORT_STATUS));

        mRecyclerView = view.findViewById(R.id.receipt_list_list);
        mTextAmountTotal = view.findViewById(R.id.receipt_list_amount_total);
        mTextPaidTotal = view.findViewById(R.id.receipt_list_paid_total);

        return view;
    }

    /**
     * The helper records the column and says whether it is now ascending, and the filter takes
     * both before updateFilter requeries. This needs mTableSearchHelper, so it only works after
     * onResume.
     */
    private void setFilterSort(int sortColumn) {
        ReceiptListFilterParcelable receiptListFilterParcelable = (ReceiptListFilterParcelable) filterParcelable;
        mTableSearchHelper.setSearchColumn(sortColumn);
        receiptListFilterParcelable.setSortColumn(sortColumn);
        receiptListFilterParcelable.setAscending(mTableSearchHelper.isColumnAscending(sortColumn));
        updateFilter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The text is irrelevant because both query providers ignore it; the call just starts a
        // query once the menu exists.
        mAdapter.getFilter().filter("");
    }

    @Override
    protected void refreshTable() {
        // Asks the terminal for the list; the answer comes back through onMessageReceived, which
        // hides the progress bar.
        mProgressBar.setVisibility(View.VISIBLE);
        mTCPHelper.sendRequest(TCPHelper.Protocol.GET_RECEIPT_LIST);
    }

    @Override
    protected void updateFilter() {
        mProgressBar.setVisibility(View.VISIBLE);
        // The adapter's page must be updated before the query so that rows are numbered from the
        // new page's offset.
        mAdapter.setPage(page);
        // This callback runs after the filter finishes, so it checks the page size against the new
        // cursor and hides the progress bar only then.
        mAdapter.getFilter().filter("", filterResults -> {
            // A page shorter than the page size (40 standalone, 50 from the terminal) counts as
            // the last one.
            if(mAdapter.getCursor().getCount() < (isStandalone ? ReceiptDataSourceBMO.PAGE_SIZE : ReceiptDataSource.PAGE_SIZE))
                toggleMenuNext(false);

            mProgressBar.setVisibility(View.GONE);
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Every preparation of the options menu reloads the list from the current source.
        refreshReceiptList();
    }

    @Override
    public void onResume() {
        // Reopens the source that onPause closed, so queries after a pause do not hit a closed
        // data source.
        if (isStandalone)
            mReceiptDataSourceBMO.open();
        else
            mReceiptDataSource.open();

        super.onResume();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        // Built with the filter's current sort column and all thirteen header buttons, in a fixed
        // order that the helper receives positionally.
        mTableSearchHelper = new TableSearchHelperTest(((ReceiptListFilterParcelable) filterParcelable).getSortColumn(), mButtonTransactionNumber, mButtonDate, mButtonCustomer, mButtonAmount, mButtonAmountPaid, mButtonPayment, mButtonOpenedBy, mButtonTable, mButtonInsertBy, mButtonTax, mButtonServiceCharge, mButtonPax, mButtonStatus);

        // Null on first use, when nothing was saved.
        mTableSearchHelper.setAscendingValues(mAscendingValues);
    }

    /**
     * Reloads the list. Standalone mode requeries locally and writes the totals at once. Terminal
     * mode only sends a request and waits for onMessageReceived.
     */
    void refreshReceiptList() {
        mProgressBar.setVisibility(View.VISIBLE);

        if (isStandalone) {
            mAdapter.getFilter().filter("");
            mTextAmountTotal.setText(String.valueOf(mAdapter.sumTotalAmount()));
            mTextPaidTotal.setText(String.valueOf(mAdapter.sumTotalPaid()));
            mAdapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.GONE);
        } else
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_RECEIPT_LIST);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back from the helper rather than from the field, because sorting changes the
        // helper's flags, not mAscendingValues. This requires onResume to have created the helper.
        mAscendingValues = mTableSearchHelper.getAscendingValues();
        outState.putBooleanArray(SAVED_ASCENDING_VALUES, mAscendingValues);
    }

    @Override
    public void onPause() {
        // Only one of the two sources is ever created, depending on the mode, so each is checked
        // for null.
        if (mReceiptDataSourceBMO != null)
            mReceiptDataSourceBMO.close();
        if (mReceiptDataSource != null)
            mReceiptDataSource.close();
        super.onPause();
    }

    @Override
    public void onMessageReceived(final TCPHelper.RequestParams requestParams) {
        TCPHelper.Protocol protocol = requestParams.getProtocol();
        // Only receipt-list replies are handled, in two steps. A reply without the database tag
        // triggers populateReceiptList, which sends a database request. The database-tagged reply
        // then requeries the adapter.
        if (protocol == TCPHelper.Protocol.GET_RECEIPT_LIST) {
            mProgressBar.setVisibility(View.GONE);

            if (!"com.MiroTor.Helper.TCPHelper.TAG_DATABASE".equals(requestParams.getTag())) {
                populateReceiptList();
            } else {
                // No completion callback is given; the cursor-changed listener still updates the
                // totals and the paging menu items.
                mAdapter.getFilter().filter("", null);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void populateReceiptList() {
        // Shown again because a further terminal round trip follows. It is hidden once the
        // database-tagged reply arrives.
        mProgressBar.setVisibility(View.VISIBLE);
        if (isStandalone) {
            mAdapter.notifyDataSetChanged();
        } else {
            // Clears the source's held objects before the new database request refills them.
            mReceiptDataSource.clearObjects();
            mTCPHelper.sendDatabaseRequest(TCPHelper.Protocol.GET_RECEIPT_LIST, "", "");
        }
    }

    /**
     * Callback for a search button press, with no arguments.
     */
    interface OnSearchButtonClickListener {
        void onSearchButtonClick();
    }

    /**
     * Cursor-backed adapter for receipt rows. It reports each cursor swap, sums money columns of
     * the whole cursor and turns long presses into a cursor positioned at the pressed row.
     */
    private static class ReceiptListAdapter extends RecyclerViewCursorAdapter<ReceiptListAdapter.ReceiptListViewHolder>
            implements View.OnLongClickListener {
        /**
         * Page number used only to offset the displayed row index.
         */
        private int page;
        /**
         * Set by setStandalone and again by each view holder; it selects standalone columns, a
         * page size of 40 and currency formatting in bindData.
         */
        public boolean isStandalone = false;

        ReceiptListAdapter(int page) {
            this.page = page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setStandalone(boolean standaloneMode) {
            isStandalone = standaloneMode;
        }

        private ReceiptListActivity.OnReceiptLongClickListener onReceiptLongClickListener;
        private ReceiptListActivity.OnCursorChangedListener onCursorChangedListener;

        public void setOnReceiptLongClickListener(ReceiptListActivity.OnReceiptLongClickListener onReceiptLongClickListener) {
            this.onReceiptLongClickListener = onReceiptLongClickListener;
        }

        public void setOnCursorChangedListener(ReceiptListActivity.OnCursorChangedListener onCursorChangedListener) {
            this.onCursorChangedListener = onCursorChangedListener;
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // The superclass swaps the cursor first, so the listener's getCursor-based sums see
            // the new cursor.
            super.changeCursor(cursor);

            if (onCursorChangedListener != null)
                onCursorChangedListener.onCursorChanged(cursor);
        }

        /**
         * Adds one float column over all rows, returning 0 for a null or empty cursor. Rows of
         * 10.00 and 2.50 give 12.50. Summing in float can show rounding error over many rows, and
         * the cursor is left past its last row.
         */
        private float sumColumn(String columnName) {
            float sum = 0;

            Cursor cursor = getCursor();

            if(cursor == null || cursor.getCount() == 0) {
                return sum;
            }

            // The cursor may sit anywhere, so summing restarts at the first row; the do-while is
            // safe because the count is known to be above zero.
            cursor.moveToFirst();

            do {
                sum += cursor.getFloat(cursor.getColumnIndex(columnName));
            } while (cursor.moveToNext());

            return sum;
        }

        public float sumTotalAmount() {
            return sumColumn("amount");
        }

        float sumTotalPaid() {
            return sumColumn("paidamount");
        }

        @Override
        public boolean onLongClick(View v) {
            if (onReceiptLongClickListener == null)
                return false;

            // Finds the pressed row's position from its RecyclerView parent; NO_POSITION means the
            // row has no current layout position, and the press is still consumed.
            int childLayoutPosition = ((RecyclerView) v.getParent()).getChildLayoutPosition(v);

            if (childLayoutPosition != RecyclerView.NO_POSITION) {
                Cursor cursor = getCursor();
                // Positions the shared cursor on the pressed row so that the listener reads that
                // receipt.
                cursor.moveToPosition(childLayoutPosition);
                onReceiptLongClickListener.onItemLongClick(v, cursor);
            }

            return true;
        }

        @Override
        public ReceiptListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_receipt_list_entry, parent, false);
            // The adapter itself handles long presses for every row view it creates.
            view.setOnLongClickListener(this);
            // The standalone flag goes to each holder, which writes it back into this adapter's
            // field.
            return new ReceiptListViewHolder(view, isStandalone);
        }

        @Override
        public void onBindViewHolder(ReceiptListViewHolder holder, Cursor cursor) {
            // Passes the adapter's page so that the index shown continues from earlier pages.
            holder.bindData(cursor, page);
        }

        /**
         * An inner, non-static class, so isStandalone inside it refers to the enclosing adapter's
         * field.
         */
        class ReceiptListViewHolder extends RecyclerView.ViewHolder {
            protected final View viewBackground;
            protected final TextView
                textIndex,
                textTransNo,
                textDate,
                textCustomer,
                textAmount,
                textPaidAmount,
                textPaymentType,
                textOpenedBy,
                textTableNo,
                textInsertBy,
                textTax,
                textServiceCharge,
                textPax,
                textStatus;

            public ReceiptListViewHolder(View view, boolean standaloneMode) {
                super(view);
                viewBackground = view;
                textIndex = view.findViewById(R.id.index);
                textTransNo = view.findViewById(R.id.receipt_transaction_number);
                textDate = view.findViewById(R.id.receipt_date);
                textCustomer = view.findViewById(R.id.receipt_customer);
                textAmount = view.findViewById(R.id.receipt_amount);
                textPaidAmount = view.findViewById(R.id.receipt_paid_amount);
                textPaymentType = view.findViewById(R.id.receipt_payment_type);
                textOpenedBy = view.findViewById(R.id.receipt_opened_by);
                textTableNo = view.findViewById(R.id.receipt_table_number);
                textInsertBy = view.findViewById(R.id.receipt_insert_by);
                textTax = view.findViewById(R.id.receipt_tax);
                textServiceCharge = view.findViewById(R.id.receipt_service_charge);
                textPax = view.findViewById(R.id.receipt_pax);
                textStatus = view.findViewById(R.id.receipt_status);

                // Assigns the adapter's field, not a holder field, with the flag the adapter
                // itself passed in.
                isStandalone = standaloneMode;
            }

            public void bindData(Cursor cursor, int page) {
                // Row number continues across pages
                if (isStandalone) {
                    // With a page size of 40, page 2 and cursor position 0 show index 2 × 40 + 0 +
                    // 1 = 81.
                    textIndex.setText(String.format(Locale.US, "%d", (page * ReceiptDataSourceBMO.PAGE_SIZE) + cursor.getPosition() + 1));
                    textTransNo.setText(cursor.getString(cursor.getColumnIndex("transno")));
                    textDate.setText(cursor.getString(cursor.getColumnIndex("transdate")));
                    textCustomer.setText(cursor.getString(cursor.getColumnIndex("comname")));
                    // Only standalone rows format amounts as currency; terminal rows show the raw
                    // column text.
                    textAmount.setText(FormatHelper.formatCurrencyDisplay(cursor.getString(cursor.getColumnIndex("amount"))));
                    textPaidAmount.setText(FormatHelper.formatCurrencyDisplay(cursor.getString(cursor.getColumnIndex("paidamount"))));
                    textPaymentType.setText(cursor.getString(cursor.getColumnIndex("payment_type")));
                    // The table column is pos_layout_name here, while terminal rows use tableno.
                    textTableNo.setText(cursor.getString(cursor.getColumnIndex("pos_layout_name")));
                    textServiceCharge.setText(cursor.getString(cursor.getColumnIndex("s_charge_amount")));
                    textPax.setText(cursor.getString(cursor.getColumnIndex("pax")));
                    textStatus.setText(cursor.getString(cursor.getColumnIndex("status")));
                    // Void receipts are shaded grey. Every other row is set back to white, because
                    // recycled views keep their last background.
                    if (cursor.getString(cursor.getColumnIndex("status")).contentEquals("Void"))
                        viewBackground.setBackgroundColor(Color.GRAY);
                    else
                        viewBackground.setBackgroundColor(Color.WHITE);
                } else {
                    // With a page size of 50, page 1 and cursor position 9 show index 1 × 50 + 9 +
                    // 1 = 60.
                    textIndex.setText(String.format(Locale.US, "%d", (page * ReceiptDataSource.PAGE_SIZE) + cursor.getPosition() + 1));
                    textTransNo.setText(cursor.getString(cursor.getColumnIndex("transno")));
                    textDate.setText(cursor.getString(cursor.getColumnIndex("transdate")));
                    textCustomer.setText(cursor.getString(cursor.getColumnIndex("comname")));
                    textAmount.setText(cursor.getString(cursor.getColumnIndex("amount")));
                    textPaidAmount.setText(cursor.getString(cursor.getColumnIndex("paidamount")));
                    textPaymentType.setText(cursor.getString(cursor.getColumnIndex("payment_type")));
                    textTableNo.setText(cursor.getString(cursor.getColumnIndex("tableno")));
                    textServiceCharge.setText(cursor.getString(cursor.getColumnIndex("s_charge_amount")));
                    textPax.setText(cursor.getString(cursor.getColumnIndex("pax")));
                    textStatus.setText(cursor.getString(cursor.getColumnIndex("status")));
                }
            }
        }
    }

    /**
     * Standalone query provider. It ignores the text and reads filterParcelable and page at each
     * run, so it needs mReceiptDataSourceBMO open.
     */
    private final FilterQueryProvider filterQueryProvider = new FilterQueryProvider() {
        @Override
        public Cursor runQuery(CharSequence charSequence) {
            return mReceiptDataSourceBMO.getReceipts((ReceiptListFilterParcelable) filterParcelable, page);
        }
    };
}
