/*
 * Shows the transaction history of one item, read from the local database through
 * ItemTransactionHelper. The activity stores the item UUID from its intent in a static field,
 * which the nested fragment reads whenever its adapter's filter query runs. The fragment opens the
 * helper in onResume, triggers the filter to load a cursor into a cursor-backed RecyclerView
 * adapter, and closes the helper in onPause.
 */
package com.mirotor;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.database.ItemTransactionHelper;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.RecyclerViewCursorAdapter;

import java.util.Calendar;
import java.util.Date;

public class ItemTransactionActivity extends BaseActivity
{
    public static final String INTENT_ITEM_UUID = "com.MiroTor.ItemTransactionActivity.INTENT_ITEM_UUID";

    /**
     * Static so the nested static fragment can read it. It is assigned when there is no saved
     * state, or when the value was lost with the process, so it is read again from the intent.
     */
    private static String itemUUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_transaction);
        if (savedInstanceState == null || itemUUID == null)
            itemUUID = getIntent().getStringExtra(INTENT_ITEM_UUID);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static class ItemTransactionFragment extends BaseFragment {

        private RecyclerView mRecyclerView;
        private ItemTransactionAdapter mAdapter;
        private ItemTransactionHelper mItemTransactionHelper;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mItemTransactionHelper = new ItemTransactionHelper(getContext());
            mAdapter = new ItemTransactionAdapter();
            // The constraint is ignored. Each run queries the stored item and the saved company
            // from a start date up to the current moment.
            mAdapter.setFilterQueryProvider(constraint -> {
                // A missing company id becomes an empty string.
                String companyId = mSharedPreferences.getString("companyid", "");
                Calendar calendar = Calendar.getInstance();
                Date endDate = calendar.getTime();
                // Day 0 makes the lenient Calendar roll back one day before the 1st, to the last
                // day of the previous month. With the time fields zeroed, the start is midnight of
                // that day, so the range covers it plus the current month so far.
                calendar.set(Calendar.DAY_OF_MONTH, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Date startDate = calendar.getTime();
                return mItemTransactionHelper.getCursor(itemUUID, companyId, startDate, endDate, "");
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_item_transaction, container, false);
            mRecyclerView = v.findViewById(android.R.id.list);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            return v;
        }

        @Override
        public void onResume() {
            super.onResume();
            // The helper must be open before the filter below runs the query. It is closed in
            // onPause, so the cursor is fetched again on each resume.
            mItemTransactionHelper.open();
            mRecyclerView.setAdapter(mAdapter);
            // Filtering with an empty string runs the query provider set in onCreate.
            mAdapter.getFilter().filter("");
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPause() {
            super.onPause();
            mItemTransactionHelper.close();
        }

        private static class ItemTransactionAdapter extends RecyclerViewCursorAdapter<ItemTransactionAdapter.ItemTransactionViewHolder> {
            @Override
            public ItemTransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.fragment_item_transaction_entry, parent, false);
                return new ItemTransactionViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ItemTransactionViewHolder holder, Cursor cursor) {
                holder.bindData(cursor);
            }

            static class ItemTransactionViewHolder extends RecyclerView.ViewHolder {

                final TextView textIndex;
                final TextView textName;
                final TextView textBalanceQuantity;
                final TextView textDate;
                final TextView textDescription;
                final TextView textCost;

                ItemTransactionViewHolder(View itemView) {
                    super(itemView);
                    textIndex = itemView.findViewById(R.id.index);
                    textName = itemView.findViewById(R.id.item_transaction_name);
                    textBalanceQuantity = itemView.findViewById(R.id.item_transaction_balance_quantity);
                    textDate = itemView.findViewById(R.id.item_transaction_date);
                    textDescription = itemView.findViewById(R.id.item_transaction_description);
                    textCost = itemView.findViewById(R.id.item_transaction_cost);
                }

                public void bindData(Cursor cursor) {
                    // The index label is the cursor position plus one; every other column is read
                    // by name.
                    textIndex.setText(String.valueOf(cursor.getPosition() + 1));
                    textName.setText(cursor.getString(cursor.getColumnIndex("itemcode")));
                    textBalanceQuantity.setText(cursor.getString(cursor.getColumnIndex("itemqty")));
                    textDate.setText(cursor.getString(cursor.getColumnIndex("transdate")));
                    textDescription.setText(cursor.getString(cursor.getColumnIndex("description")));
                    textCost.setText(cursor.getString(cursor.getColumnIndex("Cost")));
                }
            }
        }
    }

}
