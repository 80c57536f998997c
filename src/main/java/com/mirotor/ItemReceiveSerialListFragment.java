/*
 * Lists the serial entries of one item receive in a RecyclerView and routes the actions on them to
 * the host activity through OnButtonClickListener. The add button, the options menu item and the
 * Edit choice of a row's long-press menu each hand the host the receive, and Edit also passes the
 * row index. Delete is handled here: after a confirm dialog it removes the entry from the receive
 * and redraws the list. The adapter is created once in onCreate, and onResume attaches it and
 * reloads the receive's serial list, so changes made while the list was hidden appear when it
 * returns. The receive comes from setItemReceiveParcelable on a fresh start, or from saved state
 * after recreation.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.FormatHelper;
import com.mirotor.parcelable.ItemReceiveParcelable;
import com.mirotor.parcelable.ItemReceiveSerialParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ItemReceive
 * to be used as formatted list
 */
public class ItemReceiveSerialListFragment extends BaseFragment {

    public static final String TAG = "com.MiroTor.ItemReceiveSerialListFragment.TAG";

    /**
     * Bundle key for the receive. onCreate reads it and onSaveInstanceState writes it.
     */
    private static final String SAVED_VALUES = "com.MiroTor.ItemReceiveSerialListFragment";

    private RecyclerView mRecyclerView;
    private SerialAdapter mAdapter;
    private FloatingActionButton mButtonAdd;
    private ItemReceiveParcelable itemReceiveParcelable;

    private OnButtonClickListener mOnButtonClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            itemReceiveParcelable = savedInstanceState.getParcelable(SAVED_VALUES);
        }

        mAdapter = new SerialAdapter();
        // The adapter reports the long-pressed view and its row index, and createPopupMenu anchors
        // the menu to that view.
        mAdapter.setOnSerialLongClickListener(this::createPopupMenu);
    }

    /**
     * position is fixed when the menu opens and is passed unchanged to the edit or delete path.
     */
    private void createPopupMenu(View v, int position) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.popup_serial_list, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.action_edit) {
                editSerial(position);
            } else if (itemId == R.id.action_delete) {
                confirmDeleteSerial(position);
            }
            // Returning true marks the menu click as handled for every item, including ones
            // matched by neither branch.
            return true;
        });

        popupMenu.show();
    }

    private void editSerial(int position) {
        // The host opens the edit form for this row and receives the receive and the index as they
        // are.
        mOnButtonClickListener.onEditSerialClicked(itemReceiveParcelable, position);
    }

    private void confirmDeleteSerial(int position) {
        // The delete runs only from the positive button. The negative button has no listener, so
        // it only closes the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle("Confirm delete")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, (d, w) -> deleteSerial(position))
                .show();
    }

    private void deleteSerial(int position) {
        // The entry is removed from the receive's own list. The adapter is then pointed at the
        // list again and every row is redrawn, which also renumbers the index column.
        itemReceiveParcelable.deleteSerial(position);
        mAdapter.setSerials(itemReceiveParcelable.getSerials());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_item_receive_serial_list, container, false);

        mRecyclerView = view.findViewById(android.R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mButtonAdd = view.findViewById(R.id.item_receive_serial_list_add);
        mButtonAdd.setOnClickListener(v -> {
            // Adding is left to the host, which gets the receive that the new serial should join.
            mOnButtonClickListener.onAddSerialClicked(itemReceiveParcelable);
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is attached here on every resume rather than in onCreateView, together with
        // a fresh read of the serial list.
        mRecyclerView.setAdapter(mAdapter);

        // Reads the list from the receive each time, so entries added or edited while this
        // fragment was away appear. itemReceiveParcelable must be set by this point.
        mAdapter.setSerials(itemReceiveParcelable.getSerials());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_item_receive_serial_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_show_item_receive) {
            mOnButtonClickListener.onShowItemReceiveClicked(itemReceiveParcelable);
        }

        // super's result is returned for every item, including the one handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnButtonClickListener, or attaching fails with a
            // ClassCastException that names the context.
            mOnButtonClickListener = (OnButtonClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnButtonClickListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVED_VALUES, itemReceiveParcelable);
    }

    /**
     * Needed before the first onResume on a fresh start, which reads the serial list from it.
     */
    public void setItemReceiveParcelable(ItemReceiveParcelable itemReceiveParcelable) {
        this.itemReceiveParcelable = itemReceiveParcelable;
    }

    /**
     * The three host actions: add a serial, show the receive, and edit the entry at a row index.
     */
    interface OnButtonClickListener {
        void onAddSerialClicked(ItemReceiveParcelable itemReceiveParcelable);

        void onShowItemReceiveClicked(ItemReceiveParcelable itemReceiveParcelable);

        void onEditSerialClicked(ItemReceiveParcelable itemReceiveParcelable, int position);
    }

    /**
     * Binds serial entries to rows and acts as the long-click listener of every row view it
     * creates, turning a long press into a callback with the row index.
     */
    private static class SerialAdapter extends RecyclerView.Adapter<SerialAdapter.SerialViewHolder> implements View.OnLongClickListener {

        /**
         * Starts empty, so getItemCount is 0 until setSerials is called.
         */
        private List<ItemReceiveSerialParcelable> serials = new ArrayList<>();
        private OnSerialLongClickListener onSerialLongClickListener;

        @Override
        public boolean onLongClick(View v) {
            if (onSerialLongClickListener != null) {
                // Get the layout position of the clicked view
                int position = ((RecyclerView) v.getParent()).getChildLayoutPosition(v);
                // NO_POSITION comes back when the view has no laid-out position, for instance
                // while it is being removed. No menu opens in that case.
                if (position != RecyclerView.NO_POSITION) {
                    // We have a valid view
                    onSerialLongClickListener.onSerialLongClick(v, position);
                }
            }
            // Under the OnLongClickListener contract, false leaves the long click unconsumed, even
            // when a menu was opened.
            return false;
        }

        static class SerialViewHolder extends RecyclerView.ViewHolder {
            final TextView textIndex,
                    textSerialNumber,
                    textRemark,
                    textManufacturingDate,
                    textExpiry,
                    textImei;

            SerialViewHolder(View dataView) {
                super(dataView);

                textIndex = dataView.findViewById(R.id.index);
                textSerialNumber = dataView.findViewById(R.id.item_receive_serial_number);
                textRemark = dataView.findViewById(R.id.item_receive_serial_remark);
                textManufacturingDate = dataView.findViewById(R.id.item_receive_serial_manufacturing_date);
                textExpiry = dataView.findViewById(R.id.item_receive_serial_expiry);
                textImei = dataView.findViewById(R.id.item_receive_serial_imei);
            }

            public void bindData(ItemReceiveSerialParcelable param, int index) {
                // Rows are numbered from 1, so position 0 shows "1". Locale.US keeps the digits
                // ASCII.
                textIndex.setText(String.format(Locale.US, "%d", (index + 1)));
                textSerialNumber.setText(param.getSerial());
                textRemark.setText(param.getRemark());
                // Both dates go through FormatHelper.formatDateDay before display.
                textManufacturingDate.setText(FormatHelper.formatDateDay(param.getManufacturingDate()));
                textExpiry.setText(FormatHelper.formatDateDay(param.getExpiry()));
                textImei.setText(param.getImei());
            }
        }

        SerialAdapter() {
        }

        public void setSerials(List<ItemReceiveSerialParcelable> serials) {
            // Keeps the list it is given rather than a copy, so the adapter shows later changes to
            // the receive's list once it is notified.
            this.serials = serials;
        }

        public void setOnSerialLongClickListener(OnSerialLongClickListener onSerialLongClickListener) {
            this.onSerialLongClickListener = onSerialLongClickListener;
        }

        @NonNull
        @Override
        public SerialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_item_receive_serial_entry, parent, false);
            // Every new row view gets this adapter as its long-click listener.
            view.setOnLongClickListener(this);
            SerialViewHolder holder = new SerialViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull SerialViewHolder holder, int position) {
            // The adapter position also serves as the index shown in the row.
            holder.bindData(serials.get(position), position);
        }

        @Override
        public int getItemCount() {
            return serials.size();
        }

        interface OnSerialLongClickListener {
            void onSerialLongClick(View view, int position);
        }
    }
}
