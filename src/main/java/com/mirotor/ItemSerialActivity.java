/*
 * Lets the user pick serials of one item from a list and returns the picks to the calling
 * activity. The item arrives as an ItemOptionParcelable in the intent. Its rows come from one of
 * two sources: a message string in the intent, or an ITEM_SERIALS request over TCPHelper whose
 * reply reaches onMessageReceived. populateItemSerialsList parses either source into ItemSerial
 * rows, marking each one as selected, on hold or sold. Clicks toggle selection under status rules,
 * and the retained DataFragment keeps the list across recreation. updateItemSerials writes the
 * chosen serials back into the parcelable and returns it as the result.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.TCPHelper;
import com.mirotor.parcelable.ItemOptionParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ItemSerialActivity extends BaseActivity
{
    /**
     * Extra keys. INTENT_EXTRA carries the ItemOptionParcelable, INTENT_EXTRA_SERIALS the on-hold
     * serial string, and INTENT_EXTRA_MESSAGE a preloaded serial list parsed the same way as a
     * server reply. INTENT_RESULT_ITEM_SERIALS returns the updated parcelable.
     */
    public static final String INTENT_EXTRA = "com.MiroTor.ItemSerialActivity.INTENT_EXTRA";
    public static final String INTENT_EXTRA_SERIALS = "com.MiroTor.ItemSerialActivity.INTENT_EXTRA_SERIALS";
    public static final String INTENT_EXTRA_MESSAGE = "com.MiroTor.ItemSerialActivity.INTENT_EXTRA_MESSAGE";
    public static final String INTENT_RESULT_ITEM_SERIALS = "com.MiroTor.ItemSerialActivity.INTENT_RESULT";

    private ItemSerialFragment mItemSerialFragment;
    private DataFragment mDataFragment;
    private ItemSerialAdapter mAdapter;

    /**
     * Assigned only in onResume from INTENT_EXTRA; this same object is changed and returned as the
     * result.
     */
    private ItemOptionParcelable mItemSerialParcelable;
    /**
     * Comma-separated serials taken from the parcelable; a sold row can be toggled only when its
     * serial is among them.
     */
    private String serials;
    /**
     * A row counts as on hold when its serial equals one of the serials in this string, which
     * are separated by ",", "~~" or "(^h^)".
     */
    private String otherSerials = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_serial);
        FragmentManager manager = getSupportFragmentManager();
        // Fragments are looked up by tag first, so after recreation the existing ones are reused
        // instead of being added a second time.
        mItemSerialFragment = (ItemSerialFragment) manager.findFragmentByTag(ItemSerialFragment.TAG);
        if (mItemSerialFragment == null) {
            mItemSerialFragment = new ItemSerialFragment();
            manager.beginTransaction().add(R.id.container, mItemSerialFragment, ItemSerialFragment.TAG).commit();
        }
        mDataFragment = (DataFragment) manager.findFragmentByTag(DataFragment.TAG);
        if (mDataFragment == null) {
            mDataFragment = new DataFragment();
            manager.beginTransaction().add(mDataFragment, DataFragment.TAG).commit();
            // The retained DataFragment owns the row list; an empty list is set at once so
            // getItemSerials returns a list right away.
            mDataFragment.setItemSerials(new ArrayList<ItemSerial>());
        }
        mAdapter = new ItemSerialAdapter();
        // Runs after the adapter's own setSelection. A sold row flips only when its serial is in
        // serials. An active row flips unless it is on hold and not yet selected, so a held row
        // can be cleared but not picked. Rows of any other status do not change.
        mAdapter.setOnItemClickListener(position -> {
            ItemSerial model = mAdapter.itemSerials.get(position);
            if (model.getStatus().equals("sold")) {
                for (String serial : FormatHelper.splitCommaString(serials))
                    if (model.getSerial().equals(serial))
                        mAdapter.itemSerials.get(position).toggleSelected();
            } else if (model.getStatus().equals("active")) {
                if (!model.isOnHold() || model.isSelected())
                    mAdapter.itemSerials.get(position).toggleSelected();
            }
        });
        // Reset here and filled from the intent in onResume, which runs after onCreate.
        serials = "";
        otherSerials = "";
        if (mDataFragment.getItemSerials() == null)
            mDataFragment.setItemSerials(new ArrayList<ItemSerial>());
        // After recreation this is the list saved in onPause, so onResume finds it non-empty and
        // skips reloading.
        mAdapter.setItemSerials(mDataFragment.getItemSerials());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.item_serial, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_cancel) {
            finish();
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        }
        else if (id == R.id.action_refresh) {
            mItemSerialFragment.mProgressBar.setVisibility(View.VISIBLE);
            // The parcelable is passed as the request tag and comes back in onMessageReceived,
            // where the reply replaces the whole list.
            mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_SERIALS, mItemSerialParcelable.getItemUUID(), mItemSerialParcelable);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras are read on every resume. The message extra fills the list only while it is
        // empty, so rows kept across recreation, and their selections, are not overwritten. A
        // server request follows only when online and the list is still empty.
        if (getIntent().hasExtra(INTENT_EXTRA)) {
            mItemSerialParcelable = getIntent().getParcelableExtra(INTENT_EXTRA);
            serials = mItemSerialParcelable.getSerials();
        }
        if (getIntent().hasExtra(INTENT_EXTRA_SERIALS))
            otherSerials = getIntent().getStringExtra(INTENT_EXTRA_SERIALS);
        if (getIntent().hasExtra(INTENT_EXTRA_MESSAGE) && mAdapter.getItemSerials().isEmpty()) {
            String message = getIntent().getStringExtra(INTENT_EXTRA_MESSAGE);
            populateItemSerialsList(message, mItemSerialParcelable);
        }
        if (!mIsOffline && mAdapter.getItemSerials().isEmpty()) {
            mItemSerialFragment.mProgressBar.setVisibility(View.VISIBLE);
            mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_SERIALS, mItemSerialParcelable.getItemUUID(), mItemSerialParcelable);
        }
        // mItemSerialParcelable must be set from INTENT_EXTRA by this point, since the title and
        // the request both read it.
        setTitle(mItemSerialParcelable.getItemName());
        mItemSerialFragment.mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mItemSerialFragment.mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onPause() {
        // Hands the current list, selections included, to the retained fragment so onCreate can
        // restore it.
        mDataFragment.setItemSerials(mAdapter.getItemSerials());
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    public void updateItemSerials(@SuppressWarnings("unused") View v) {
        List<String> serials = new ArrayList<>();
        List<String> serialUUIDs = new ArrayList<>();
        // Keeps rows that are selected, active or sold, and not on hold. Take A1 (active,
        // selected), B2 (sold, selected) and C3 (active, selected, on hold): the serials become
        // "A1,B2", and the two UUIDs are joined with "|~|".
        for (ItemSerial serial : mAdapter.getItemSerials()) {
            if (serial.isSelected() && (serial.getStatus().equals("active") || serial.getStatus().equals("sold")) && !serial.isOnHold()) {
                serials.add(serial.getSerial());
                serialUUIDs.add(serial.getSerialUUID());
            }
        }
        if (serials.size() > 0) {
            // This is the same object as mItemSerialParcelable, so its serials and serial UUIDs
            // are changed in place before being returned.
            ItemOptionParcelable parcelable = mItemSerialParcelable;
            String serialsResult = TextUtils.join(",", serials);
            String serialUUIDResult = TextUtils.join("|~|", serialUUIDs);
            parcelable.setSerials(serialsResult);
            parcelable.setSerialUUIDs(serialUUIDResult);
            Intent result = new Intent();
            result.putExtra(INTENT_RESULT_ITEM_SERIALS, parcelable);
            setResult(RESULT_OK, result);
            finish();
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        }
        else {
            // With nothing valid picked, the activity stays open and only a dialog is shown.
            new AlertDialog.Builder(this)
                    .setTitle("At least one serial must be selected")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams params) {
        if (params.getProtocol() == TCPHelper.Protocol.ITEM_SERIALS) {
            // The tag is the parcelable sent with the request, so the rows get its item UUID,
            // price and preselected serials.
            populateItemSerialsList(params.getOutput(), (ItemOptionParcelable)params.getTag());
            mItemSerialFragment.mProgressBar.setVisibility(View.GONE);
        }
    }

    private void populateItemSerialsList(String message, ItemOptionParcelable parcelable) {
        List<ItemSerial> list = new ArrayList<>();
        // Each record is split into fields. Index 0 is used as the serial UUID, 1 as the serial
        // and 2 as the status, so every record needs at least three fields.
        String[] values = FormatHelper.splitValueInputString(message);
        for (String value : values) {
            String[] items = FormatHelper.splitInputString(value);
            boolean isSold = items[2].equals("sold");
            boolean isSelected = false;
            // A row starts selected when its serial is among the parcelable's comma-separated
            // serials.
            for (String serial : FormatHelper.splitCommaString(parcelable.getSerials())) {
                if (items[1].equals(serial)) {
                    isSelected = true;
                    break;
                }
            }
            // Both separators become commas and the string is wrapped in commas, so only whole
            // serials match. "A1~~B2(^h^)C3" becomes ",A1,B2,C3,", which contains ",B2," but not
            // ",B,".
            boolean isOnHold = ("," + otherSerials.replace("(^h^)", ",").replace("~~", ",") + ",").contains("," + items[1] + ",");
            list.add(new ItemSerial(parcelable.getItemUUID(), parcelable.getPrice(), items[1], items[0], items[2], isSelected, isOnHold, isSold));
        }
        // Replaces the adapter list outright; previous rows and their selections are dropped.
        mAdapter.setItemSerials(list);
    }

    /**
     * Holds the list and progress views. The activity reaches into its public fields, which stay
     * null until onCreateView has run.
     */
    public static class ItemSerialFragment extends Fragment {

        public static final String TAG = "fragment";

        public RecyclerView mRecyclerView;
        public ProgressBar mProgressBar;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_item_serial, container, false);
            mProgressBar = v.findViewById(R.id.progress_item_option);
            mRecyclerView = v.findViewById(android.R.id.list);
            return v;
        }
    }

    public static class DataFragment extends Fragment {

        public static final String TAG = "data";

        private List<ItemSerial> itemSerials;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept across configuration changes; it has no view, so the row list outlives activity
            // recreation.
            setRetainInstance(true);
        }

        public List<ItemSerial> getItemSerials() {
            return itemSerials;
        }

        public void setItemSerials(List<ItemSerial> itemSerials) {
            this.itemSerials = itemSerials;
        }
    }

    private static class ItemSerialAdapter extends RecyclerView.Adapter<ItemSerialAdapter.ItemSerialViewHolder> implements View.OnClickListener {

        /**
         * Positions toggled by clicks. The rows' own selected flag, not this array, decides the
         * checkbox in bindData.
         */
        private final SparseBooleanArray selectedItemSerials = new SparseBooleanArray();
        private OnItemClickListener onItemClickListener;
        private List<ItemSerial> itemSerials;

        ItemSerialAdapter() {
            // Default constructor
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void setSelection(int position) {
            boolean isChecked = selectedItemSerials.get(position, false);
            if (isChecked)
                selectedItemSerials.delete(position);
            else
                selectedItemSerials.put(position, true);
            // The rebind requested here happens on a later layout pass, so the listener's change
            // to the model, which follows in onClick, is in place when the row is redrawn.
            notifyItemChanged(position);
        }

        @Override
        public void onClick(View v) {
            // Without a listener a click does nothing, not even setSelection. The position comes
            // from the parent RecyclerView, and NO_POSITION is skipped.
            if (onItemClickListener != null) {
                RecyclerView recyclerView = (RecyclerView)v.getParent();
                int position = recyclerView.getChildLayoutPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    setSelection(position);
                    onItemClickListener.onItemClicked(position);
                }
            }
        }

        void setItemSerials(List<ItemSerial> list) {
            itemSerials = list;
            notifyDataSetChanged();
        }

        List<ItemSerial> getItemSerials() {
            return itemSerials;
        }

        @Override
        public ItemSerialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.activity_item_serial_entry, parent, false);
            // This one adapter serves as the click listener of every row view.
            view.setOnClickListener(this);
            return new ItemSerialViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemSerialViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            // Zero while no list has been set.
            return itemSerials != null ? itemSerials.size() : 0;
        }

        interface OnItemClickListener {
            void onItemClicked(int position);
        }

        class ItemSerialViewHolder extends RecyclerView.ViewHolder {

            final TextView textIndex;
            final TextView textSerial;
            final TextView textStatus;
            final CheckBox checkBox;

            ItemSerialViewHolder(View itemView) {
                super(itemView);
                textIndex = itemView.findViewById(R.id.index);
                textSerial = itemView.findViewById(R.id.item_serial_name);
                textStatus = itemView.findViewById(R.id.item_serial_status);
                checkBox = itemView.findViewById(R.id.item_serial_checkbox);
            }

            public void bindData(int index) {
                ItemSerial model = itemSerials.get(index);
                // Shown 1-based; Locale.US keeps the digits ASCII.
                textIndex.setText(String.format(Locale.US, "%d", index + 1));
                textSerial.setText(model.getSerial());
                textStatus.setText(model.getStatus());
                // Both halves of this test require isSold, so any sold row is shown checked and
                // locked. Otherwise, a row on hold is locked checked; selected and not on hold
                // shows checked and editable; neither shows unchecked and editable.
                if ((model.isSold() && !model.isSelected()) || (model.isSold() && model.isSelected())) {
                    checkBox.setChecked(true);
                    checkBox.setEnabled(false);
                }
                else {
                    if (model.isSelected() && model.isOnHold()) {
                        checkBox.setChecked(true);
                        checkBox.setEnabled(false);
                    }
                    if (model.isSelected() && !model.isOnHold()) {
                        checkBox.setChecked(true);
                        checkBox.setEnabled(true);
                    }
                    if (!model.isSelected() && model.isOnHold()) {
                        checkBox.setChecked(true);
                        checkBox.setEnabled(false);
                    }
                    if (!model.isSelected() && !model.isOnHold()) {
                        checkBox.setChecked(false);
                        checkBox.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * One row of the list. sold is fixed from the status at parse time and is not changed by
     * setStatus; itemUUID and itemPrice come from the parcelable.
     */
    private static class ItemSerial {
        private final String itemUUID;
        private final String serial;
        private String serialUUID;
        private String status;
        private boolean selected;
        private boolean onHold;
        private boolean sold;
        private float itemPrice;

        ItemSerial(String itemUUID, float itemPrice, String serial,
                   String serialUUID, String status, boolean selected,
                   boolean onHold, boolean sold) {
            this.itemUUID = itemUUID;
            this.itemPrice = itemPrice;
            this.serial = serial;
            this.serialUUID = serialUUID;
            this.status = status;
            this.selected = selected;
            this.onHold = onHold;
            this.sold = sold;
        }

        public String getItemUUID() {
            return this.itemUUID;
        }

        public String getSerial() {
            return this.serial;
        }

        public float getItemPrice() {
            return this.itemPrice;
        }

        public void setItemPrice(float itemPrice) {
            this.itemPrice = itemPrice;
        }

        public String getStatus() {
            return this.status;
        }

        String getSerialUUID() {
            return serialUUID;
        }

        public void setSerialUUID(String serialUUID) {
            this.serialUUID = serialUUID;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public boolean isSelected() {
            return this.selected;
        }

        void toggleSelected() {
            // XOR with true flips the flag.
            this.selected = (this.selected ^= true);
        }

        boolean isOnHold() {
            return this.onHold;
        }

        boolean isSold() {
            return sold;
        }

        public void setSold(boolean sold) {
            this.sold = sold;
        }

        public void toggleOnHold() {
            this.onHold = (this.onHold ^= true);
        }
    }
}
