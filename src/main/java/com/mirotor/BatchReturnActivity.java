/*
 * Lets the user return a quantity of an item to one of its stock batches. onCreate reads a
 * BatchReturnParcelable from the intent, makes sure one BatchReturnFragment is attached and, in
 * standalone mode, opens BatchReturnStandalone and fills the adapter with the item's batches from
 * a cursor. The fragment owns the RecyclerView, and onResume wires that view to the adapter.
 * Tapping a row hands its BatchParcelable to returnItem, which checks the quantity, writes the
 * balance change and an inventory transaction, then closes. The store is opened in onCreate and
 * onResume and closed in onPause, so database work belongs between those calls.
 */
package com.mirotor;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.database.BatchReturnStandalone;
import com.mirotor.database.InventoryItem;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.FormatHelper;
import com.mirotor.parcelable.BatchParcelable;
import com.mirotor.parcelable.BatchReturnParcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BatchReturnActivity extends BaseActivity {

    /**
     * Extra key under which the caller supplies the BatchReturnParcelable holding the item, the
     * quantity and the sale transaction being returned.
     */
    public static final String
            INTENT_BATCH_RETURN = BuildConfig.APPLICATION_ID + ".BatchReturnActivity.INTENT_BATCH_RETURN";

    private BatchReturnParcelable mBatchReturnParcelable;

    private BatchReturnAdapter mAdapter;

    private BatchReturnFragment mBatchReturnFragment;
    /**
     * Stays null outside standalone mode; onResume and onPause test for null before opening or
     * closing it.
     */
    private BatchReturnStandalone mBatchReturnStandalone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_batch_return);

        mBatchReturnParcelable = getIntent().getParcelableExtra(INTENT_BATCH_RETURN);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Looking the fragment up by tag first reuses the one the FragmentManager restores after
        // recreation, so a second copy is not added over it.
        if ((mBatchReturnFragment = (BatchReturnFragment) fragmentManager
                .findFragmentByTag(BatchReturnFragment.TAG)) == null) {
            mBatchReturnFragment = new BatchReturnFragment();
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, mBatchReturnFragment, BatchReturnFragment.TAG)
                    .commit();
        }

        mAdapter = new BatchReturnAdapter();

        // Rows report clicks through this listener, which keeps the return logic out of the
        // adapter.
        mAdapter.setOnItemClickListener((view, batchParcelable) -> returnItem(batchParcelable));

        // Batches are loaded only in standalone mode; otherwise the adapter keeps a null list and
        // shows no rows.
        if (isStandalone) {
            mBatchReturnStandalone = new BatchReturnStandalone(this);
            // The store must be open before populateBatches queries it.
            mBatchReturnStandalone.open();

            populateBatches();
        }
    }

    /**
     * Handles a tapped batch: it refuses a return that would push the batch above its initial
     * quantity and otherwise records the return.
     */
    private void returnItem(BatchParcelable batchParcelable) {
        double balance = batchParcelable.getBalance();
        double quantityInitial = batchParcelable.getQuantityInitial();
        double quantity = mBatchReturnParcelable.getItemQuantity();
        String itemId = mBatchReturnParcelable.getItemUUID();

        // A batch may never hold more than it first received: with initial 10 and balance 7,
        // returning 4 gives 11 and is refused, while returning 3 gives exactly 10 and is allowed.
        if (balance + quantity > quantityInitial) {
            showAlert("Quantity cannot be returned more than initial quantity");

            return;
        }

        // The balance update and the transaction record are written only in standalone mode, and
        // the screen closes only after both calls.
        if (isStandalone) {
            mBatchReturnStandalone.returnItem(batchParcelable.getBalanceUUID(), balance, quantity);
            mBatchReturnStandalone.insertInventoryItemTransaction(
                    batchParcelable.getBalanceUUID(), itemId, quantity,
                    mBatchReturnParcelable.getDate(),
                    mBatchReturnParcelable.getTransactionNumber(),
                    mBatchReturnParcelable.getPosUUID(),
                    mBatchReturnParcelable.getPosDetailUUID());

            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mRecyclerView is assigned in the fragment's onCreateView, so this needs the fragment's
        // view to exist by the time the activity resumes; the layout manager and adapter are
        // reattached on every resume.
        mBatchReturnFragment.mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mBatchReturnFragment.mRecyclerView.setAdapter(mAdapter);

        // Reopens the store that onPause closed; on the first resume it is already open from
        // onCreate.
        if (mBatchReturnStandalone != null) mBatchReturnStandalone.open();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mBatchReturnStandalone != null) mBatchReturnStandalone.close();
    }

    /**
     * Sets the title to the item's code and rebuilds the adapter's list from every row the store
     * returns for the item.
     */
    private void populateBatches() {
        String companyId = mSharedPreferences.getString("companyid", "");
        String itemId = mBatchReturnParcelable.getItemUUID();
        String itemDescription = InventoryItem.getItemCode(
                mBatchReturnStandalone.getDatabase(),
                companyId,
                itemId);

        setTitle(itemDescription);

        Cursor cursor = mBatchReturnStandalone.getBatches(itemId);
        List<BatchParcelable> batchParcelables = new ArrayList<>();

        // Each cursor row becomes one BatchParcelable: the three date columns are parsed with the
        // server date format, and the quantities and cost are read as doubles.
        while (cursor.moveToNext()) {
            Date dateReceive = FormatHelper.parseDateServer(
                    cursor.getString(cursor.getColumnIndex("datereceive")));
            Date dateManufacturingExpiry = FormatHelper.parseDateServer(
                    cursor.getString(cursor.getColumnIndex("mfg_expiry_date")));
            Date dateExpiry = FormatHelper.parseDateServer(
                    cursor.getString(cursor.getColumnIndex("expiry_date")));
            BatchParcelable batchParcelable = new BatchParcelable(
                    cursor.getString(cursor.getColumnIndex("balanceuuid")),
                    dateReceive,
                    cursor.getDouble(cursor.getColumnIndex("initialqty")),
                    cursor.getDouble(cursor.getColumnIndex("balance")),
                    cursor.getDouble(cursor.getColumnIndex("itemcost")),
                    dateManufacturingExpiry,
                    dateExpiry);

            batchParcelables.add(batchParcelable);
        }

        // The cursor is closed after the loop, so the row data lives on only in the parcelables.
        cursor.close();

        // setBatches replaces the list instead of appending to it, and notifyDataSetChanged is
        // needed because setBatches does not signal the change itself.
        mAdapter.setBatches(batchParcelables);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows one row per batch; the adapter is the click listener of every row view and maps a
     * clicked view back to its batch.
     */
    private static class BatchReturnAdapter extends RecyclerView.Adapter<BatchReturnAdapter.BatchReturnViewHolder>
            implements View.OnClickListener {

        private List<BatchParcelable> batches;
        private OnItemClickListener onItemClickListener;

        public void setBatches(List<BatchParcelable> batches) {
            this.batches = batches;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public BatchReturnViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.fragment_batch_return_entry, viewGroup, false);

            view.setOnClickListener(this);

            return new BatchReturnViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BatchReturnViewHolder batchReturnViewHolder, int i) {
            batchReturnViewHolder.bindData(batches.get(i));
        }

        @Override
        public int getItemCount() {
            // Returns zero until setBatches is called, so an unfilled adapter draws nothing.
            return batches == null ? 0 : batches.size();
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener == null) {
                return;
            }

            // The row view's parent is the RecyclerView, and the view's layout position there
            // indexes the current batch list.
            RecyclerView recyclerView = (RecyclerView) v.getParent();
            int position = recyclerView.getChildLayoutPosition(v);

            // NO_POSITION means the view is not laid out as a row, and such clicks are dropped.
            if (position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(v, batches.get(position));
            }
        }

        interface OnItemClickListener {
            void onItemClicked(View view, BatchParcelable batchParcelable);
        }

        static class BatchReturnViewHolder extends RecyclerView.ViewHolder {
            final TextView textDateReceive;
            final TextView textQuantity;
            final TextView textBalance;
            final TextView textTotalCost;
            final TextView textManufacturingExpiryDate;
            final TextView textExpiryDate;

            public BatchReturnViewHolder(View itemView) {
                super(itemView);

                textDateReceive = itemView.findViewById(R.id.batch_return_date_receive);
                textQuantity = itemView.findViewById(R.id.batch_return_quantity);
                textBalance = itemView.findViewById(R.id.batch_return_balance);
                textTotalCost = itemView.findViewById(R.id.batch_return_total_cost);
                textManufacturingExpiryDate = itemView.findViewById(R.id.batch_return_manufacturing_expiry_date);
                textExpiryDate = itemView.findViewById(R.id.batch_return_expiry_date);
            }

            public void bindData(BatchParcelable batchParcelable) {
                // Dates are shown in the same server format they were parsed from; a batch without
                // an expiry date shows the server's placeholder date.
                textDateReceive.setText(FormatHelper.DATE_SERVER.format(batchParcelable.getDateReceive()));
                textQuantity.setText(String.valueOf(batchParcelable.getQuantityInitial()));
                textBalance.setText(String.valueOf(batchParcelable.getBalance()));
                textTotalCost.setText(String.valueOf(batchParcelable.getTotalCost()));
                textManufacturingExpiryDate.setText(FormatHelper.formatDateServer(batchParcelable.getDateManufacturingExpiry()));
                textExpiryDate.setText(FormatHelper.formatDateServer(batchParcelable.getDateExpiry()));
            }
        }
    }

    /**
     * Only supplies the RecyclerView found as android.R.id.list in its layout; the activity sets
     * that view's layout manager and adapter.
     */
    public static class BatchReturnFragment extends Fragment {

        public static final String
                TAG = BuildConfig.APPLICATION_ID + ".BatchReturnActivity.BatchReturnFragment.TAG";

        private RecyclerView mRecyclerView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_batch_return, container, false);
            mRecyclerView = view.findViewById(android.R.id.list);

            return view;
        }
    }
}
