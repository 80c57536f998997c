/*
 * Shows an item's options as a grid of toggle buttons, lets the user pick them within an option
 * limit, and returns the chosen names, UUIDs and summed price to the caller. The item parcelable,
 * from the intent or saved state, supplies the item name, item UUID, limit and preselected UUIDs.
 * onResume fills the list from an intent string, from the local database in standalone mode, or
 * from a TCP request whose reply arrives in onMessageReceived. Every source goes through
 * populateItemOptionsList, which hands one list object to both the adapter and a retained
 * DataFragment so it survives recreation, while the selected UUIDs and the parcelable go into
 * saved state. CONFIRM from the action fragment builds the result in updateItemOptions.
 */
package com.mirotor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.database.ItemOptionStandalone;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.CustomGridLayoutManager;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ItemOption;
import com.mirotor.helper.TCPHelper;
import com.mirotor.parcelable.ItemOptionParcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Item option activity.
 */
public class ItemOptionActivity extends BaseActivity implements XpressMenuActionFragment.OnActionSelectedListener {

    /**
     * Result extra key; holds the item parcelable after updateItemOptions has set the chosen
     * names, UUIDs and price on it.
     */
    public static final String INTENT_RESULT = "com.MiroTor.ItemOptionActivity.INTENT_RESULT";
    /**
     * Intent extra holding all options as one delimited string, which populateItemOptionsList
     * splits into uuid, name and price fields.
     */
    public static final String INTENT_OPTIONS = "com.MiroTor.ItemOptionActivity.INTENT_OPTIONS";
    /**
     * Key for the item parcelable, used both as an intent extra and in saved state; one of the two
     * must supply it before onResume, which dereferences it.
     */
    public static final String INTENT_EXTRA = "com.MiroTor.ItemOptionActivity.INTENT_EXTRA";
    /**
     * Saved-state key for the UUIDs selected at save time; once restored, these decide
     * preselection in populateItemOptionsList instead of the parcelable.
     */
    public static final String SELECTED_OPTIONS = "com.MiroTor.ItemOptionActivity.SELECTED_OPTIONS";

    /**
     * Hosts the option grid and owns the adapter; the activity reaches into mAdapter and
     * mProgressBar directly, so those exist only after this fragment's onCreate and onCreateView
     * have run.
     */
    @SuppressWarnings("WeakerAccess")
    public static class ItemOptionFragment extends BaseFragment {

        public static final String TAG = "fragment";
        private ItemOptionAdapter mAdapter;
        public RecyclerView mRecyclerView;
        public ProgressBar mProgressBar;

        /**
         * Builds the adapter here rather than in onCreateView so it outlives view recreation;
         * button height is the saved catalog height in dp, 96 if unset, converted to pixels.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            int height = mSharedPreferences.getInt(getString(R.string.saved_item_catalog_height), 96);
            Resources resources = getResources();
            int heightInPixels = FormatHelper.getPixelsFromDp(height, resources.getDisplayMetrics());
            mAdapter = new ItemOptionAdapter(heightInPixels);
            // Limit 0 toggles freely; a positive limit toggles only while fewer than limit other
            // options are selected, and because the tapped option is left out of that count, a
            // selected option can be cleared at the limit; any other case, including a negative
            // limit, shows the error dialog. Example with limit 2 and A, B selected: tapping A
            // counts 1 and clears it, tapping C counts 2 and shows the dialog.
            mAdapter.setOnItemClickListener((i, optionLimit) -> {
                if (optionLimit == 0)
                    mAdapter.itemOptions.get(i).toggleSelected();
                else if (optionLimit > 0 && mAdapter.countSelected(mAdapter.itemOptions.get(i).getUUID()) < optionLimit)
                    mAdapter.itemOptions.get(i).toggleSelected();
                else
                    new AlertDialog.Builder(getContext())
                            .setTitle("Options Error")
                            .setMessage("")
                            .setPositiveButton(android.R.string.ok, null)
                            .setNegativeButton(android.R.string.cancel, null).show();
            });
        }

        /**
         * Grid sizing uses the saved catalog width in dp, 96 if unset, converted to pixels for
         * CustomGridLayoutManager; attaching the adapter built in onCreate carries its list and
         * selections over to the new view.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_item_option, container, false);
            mProgressBar = v.findViewById(R.id.progress_item_option);
            mRecyclerView = v.findViewById(android.R.id.list);
            int width = mSharedPreferences.getInt(getString(R.string.saved_item_catalog_width), 96);
            Resources resources = getResources();
            int widthInPixels = FormatHelper.getPixelsFromDp(width, resources.getDisplayMetrics());
            mRecyclerView.setLayoutManager(new CustomGridLayoutManager(getContext(), widthInPixels));
            mRecyclerView.setAdapter(mAdapter);
            return v;
        }
    }

    /**
     * Headless fragment kept across configuration changes by setRetainInstance; it holds the same
     * list object the adapter shows, so options need not be fetched again after a rotation.
     */
    @SuppressWarnings("WeakerAccess")
    public static class DataFragment extends Fragment {

        public static final String TAG = "data";
        private List<ItemOption> itemOptions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        public List<ItemOption> getItemOptions() {
            return itemOptions;
        }

        public void setItemOptions(List<ItemOption> itemOptions) {
            this.itemOptions = itemOptions;
        }
    }

    private DataFragment mDataFragment;
    private ItemOptionFragment mItemOptionFragment;
    /**
     * Item being configured; read for its name, item UUID, option limit and preselected UUID
     * string, then filled in and returned on CONFIRM.
     */
    private ItemOptionParcelable mItemOptionParcelable;
    /**
     * Non-null only after restoring from saved state; while set, it overrides the parcelable's
     * UUID string when marking options selected.
     */
    private ArrayList<String> mSelectedOptions;

    /**
     * Reuses fragments the fragment manager already holds under their tags, so a recreated
     * activity binds to the restored grid and retained data instead of adding duplicates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_option);
        FragmentManager fragmentManager = getSupportFragmentManager();
        mItemOptionFragment = (ItemOptionFragment) fragmentManager.findFragmentByTag(ItemOptionFragment.TAG);
        if (mItemOptionFragment == null) {
            mItemOptionFragment = new ItemOptionFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.container, mItemOptionFragment, ItemOptionFragment.TAG)
                    .commit();
        }
        XpressMenuActionFragment actionFragment = (XpressMenuActionFragment) fragmentManager
                .findFragmentById(R.id.item_option_action);
        if (actionFragment != null)
            actionFragment.configureButtons(XpressMenuActivity.MainFragment.ITEM_OPTION);
        mDataFragment = (DataFragment) fragmentManager.findFragmentByTag(DataFragment.TAG);
        if (mDataFragment == null) {
            mDataFragment = new DataFragment();
            fragmentManager.beginTransaction()
                    .add(mDataFragment, DataFragment.TAG)
                    .commit();
            // The commit is asynchronous, but the list can be set at once because the fragment
            // object already exists here.
            mDataFragment.setItemOptions(new ArrayList<>());
        }
        // Restoring relies on the restored ItemOptionFragment having run onCreate so mAdapter
        // exists, and on the saved parcelable being non-null, since its limit is read right away.
        if (savedInstanceState != null) {
            mSelectedOptions = savedInstanceState.getStringArrayList(SELECTED_OPTIONS);
            mItemOptionParcelable = savedInstanceState.getParcelable(INTENT_EXTRA);
            if (mDataFragment.getItemOptions() == null)
                mDataFragment.setItemOptions(new ArrayList<>());
            // The retained list is reattached first and the saved UUIDs applied on top;
            // setSelected only sets flags and never clears any.
            mItemOptionFragment.mAdapter.setItemOptions(mDataFragment.getItemOptions());
            mItemOptionFragment.mAdapter.setSelected(mSelectedOptions);
            mItemOptionFragment.mAdapter.setOptionsLimit(mItemOptionParcelable.getOptionLimit());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.item_option, menu);
        return true;
    }

    /**
     * Only the selected UUIDs and the parcelable go into the bundle; the option list itself is
     * handed to the retained DataFragment, which keeps the objects in memory.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(SELECTED_OPTIONS, mItemOptionFragment.mAdapter.getSelectedOptions());
        outState.putParcelable(INTENT_EXTRA, mItemOptionParcelable);
        mDataFragment.setItemOptions(mItemOptionFragment.mAdapter.getItemOptions());
    }

    /**
     * Cancel closes without setting a result, using the slide-out animation; the call still falls
     * through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int action = item.getItemId();
        if (action == R.id.action_cancel) {
            finish();
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. Options are only built while the list is empty, so current
        // selections are kept. mItemOptionParcelable must be set by this
        // point, either from the intent or from saved state.
        if (getIntent().hasExtra(INTENT_EXTRA))
            mItemOptionParcelable = getIntent().getParcelableExtra(INTENT_EXTRA);
        // If this string yields no options, the list stays empty and the database or network
        // branch below still runs.
        if (getIntent().hasExtra(INTENT_OPTIONS) && mItemOptionFragment.mAdapter.getItemOptions().isEmpty())
            populateItemOptionsList(getIntent().getStringExtra(INTENT_OPTIONS), mItemOptionParcelable.getOptionLimit());
        // In standalone mode, options come from the local database.
        if (isStandalone && mItemOptionFragment.mAdapter.getItemOptions().isEmpty()) {
            ItemOptionStandalone standalone = new ItemOptionStandalone(this);
            standalone.open();
            populateItemOptionsList(standalone.getItemOptions(mItemOptionParcelable.getItemUUID()),
                    mItemOptionParcelable.getOptionLimit());
            standalone.close();
        } else if (!isStandalone && !mIsOffline && mItemOptionFragment.mAdapter.getItemOptions().isEmpty()) {
            mItemOptionFragment.mProgressBar.setVisibility(View.VISIBLE);
            mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS, mItemOptionParcelable.getItemUUID());
        }
        setTitle(mItemOptionParcelable.getItemName());
    }

    @Override
    protected void onPause() {
        // Pushes the adapter's current list into the retained fragment before pausing, so a
        // recreated activity gets the same objects with their selection flags.
        mDataFragment.setItemOptions(mItemOptionFragment.mAdapter.getItemOptions());
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * BACK finishes without setResult, so the caller sees the default cancelled result; only
     * CONFIRM returns data.
     */
    @Override
    public void onActionSelected(XpressMenuActionFragment.Action action) {
        switch (action) {
            case BACK:
                finish();
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
                break;
            case CONFIRM:
                updateItemOptions();
                break;
            default:
                break;
        }
    }

    /**
     * Walks the options in list order, so names and uuids stay index-aligned, and sums each
     * selected price as parsed by FormatHelper.parseCurrency: selecting options priced 1.50 and
     * 0.75 gives 2.25, and selecting none gives 0.
     */
    private void updateItemOptions() {
        List<String> names = new ArrayList<>();
        List<String> uuids = new ArrayList<>();
        float price = 0;
        for (ItemOption itemOption : mItemOptionFragment.mAdapter.getItemOptions()) {
            if (itemOption.isSelected()) {
                names.add(itemOption.getName());
                uuids.add(itemOption.getUUID());
                price += FormatHelper.parseCurrency(itemOption.getPrice());
            }
        }
        // This is an alias, not a copy, so the values set below also change mItemOptionParcelable.
        ItemOptionParcelable parcelable = mItemOptionParcelable;
        parcelable.setNames(names);
        parcelable.setUuids(uuids);
        parcelable.setPrice(price);
        Intent intent = new Intent();
        intent.putExtra(INTENT_RESULT, parcelable);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Only ITEM_OPTIONS replies are handled; the output goes through the same parser as the intent
     * string, and the progress bar shown in onResume is hidden once the list is set.
     */
    @Override
    public void onMessageReceived(TCPHelper.RequestParams requestParams) {
        if (requestParams.getProtocol() == TCPHelper.Protocol.ITEM_OPTIONS) {
            populateItemOptionsList(requestParams.getOutput(), mItemOptionParcelable.getOptionLimit());
            mItemOptionFragment.mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Each record from splitValueInputString is split into fields read as uuid, name and price at
     * indexes 0 to 2, so a record with fewer than three fields throws. The new list replaces the
     * adapter's, the limit is refreshed alongside it, and the same list object is stored in
     * DataFragment.
     */
    private void populateItemOptionsList(String result, int optionLimit) {
        List<ItemOption> itemOptions = new ArrayList<>();
        for (String value : FormatHelper.splitValueInputString(result)) {
            String[] strings = FormatHelper.splitInputString(value);
            String uuid = strings[0];
            String name = strings[1];
            String price = strings[2];
            // Saved selections win. Otherwise this is a substring test, so any uuid found
            // anywhere in that string counts as preselected.
            boolean isSelected = mSelectedOptions != null ? mSelectedOptions.contains(uuid)
                    : mItemOptionParcelable.getUUIDString().contains(uuid);
            itemOptions.add(new ItemOption(name, uuid, price, isSelected));
        }
        mItemOptionFragment.mAdapter.setItemOptions(itemOptions);
        mItemOptionFragment.mAdapter.setOptionsLimit(optionLimit);
        mDataFragment.setItemOptions(itemOptions);
    }

    /**
     * Grid adapter that is also the click listener for every item view; a click is turned into a
     * position and forwarded, with the current limit, to the listener set by ItemOptionFragment.
     */
    private static class ItemOptionAdapter extends RecyclerView.Adapter<ItemOptionAdapter.ItemOptionViewHolder>
            implements View.OnClickListener {

        /**
         * Once populated, this is the same list object DataFragment holds, so the selection flags
         * changed through it are what gets saved and returned.
         */
        private List<ItemOption> itemOptions = new ArrayList<>();
        /**
         * Button height in pixels, applied once per view holder.
         */
        private final int height;
        /**
         * Per-position flags toggled by setSelection, keyed by adapter position rather than UUID.
         */
        private final SparseBooleanArray selectedItemOptions = new SparseBooleanArray();
        /**
         * 0 lets options toggle without a cap and a positive value caps selections; read by the
         * click listener on each tap.
         */
        private int optionsLimit;
        private OnItemClickListener onItemClickListener;

        ItemOptionAdapter(int height) {
            this.height = height;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * Flips the flag for one position and asks for that row to be rebound; the rebind runs on
         * a later layout pass, after the click listener has toggled the option, so the checkbox
         * shows the new state.
         */
        public void setSelection(int position) {
            if (selectedItemOptions.get(position, false)) selectedItemOptions.delete(position);
            else selectedItemOptions.put(position, true);
            notifyItemChanged(position);
        }

        void setOptionsLimit(int optionsLimit) {
            this.optionsLimit = optionsLimit;
        }

        /**
         * Item views are direct children of the RecyclerView, so the parent cast holds;
         * NO_POSITION, returned for a view not laid out or being removed, makes the click do
         * nothing.
         */
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                RecyclerView recyclerView = (RecyclerView) v.getParent();
                int position = recyclerView.getChildLayoutPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    setSelection(position);
                    onItemClickListener.onItemClicked(position, optionsLimit);
                }
            }
        }

        void setItemOptions(List<ItemOption> itemOptions) {
            this.itemOptions = itemOptions;
            notifyDataSetChanged();
        }

        List<ItemOption> getItemOptions() {
            return itemOptions;
        }

        /**
         * Collects the UUIDs of selected options in list order, for saved state.
         */
        ArrayList<String> getSelectedOptions() {
            ArrayList<String> selectedOptions = new ArrayList<>();
            for (ItemOption itemOption : itemOptions)
                if (itemOption.isSelected())
                    selectedOptions.add(itemOption.getUUID());
            return selectedOptions;
        }

        /**
         * Counts selected options whose UUID differs from the given one, leaving the tapped option
         * out: with A and B selected, countSelected of A gives 1 and countSelected of C gives 2.
         */
        int countSelected(String uuid) {
            int i = 0;
            for (ItemOption itemOption : itemOptions)
                if (itemOption.isSelected() && !itemOption.getUUID().equals(uuid))
                    i++;
            return i;
        }

        /**
         * Marks every option whose UUID appears in the given list, and a null list throws; nothing
         * is notified here, so a rebind must already be pending, as setItemOptions arranges.
         */
        public void setSelected(ArrayList<String> selectedOptions) {
            for (ItemOption itemOption : itemOptions)
                for (String uuid : selectedOptions)
                    if (itemOption.getUUID().equals(uuid))
                        itemOption.setSelected(true);
        }

        @Override
        public ItemOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.activity_item_option_entry, parent, false);
            // One listener instance serves every row; the position is resolved at click time
            // rather than captured at bind time, so it stays correct after the list changes.
            itemView.setOnClickListener(this);
            return new ItemOptionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ItemOptionViewHolder holder, int i) {
            holder.bindData(i);
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list.
            return itemOptions != null ? itemOptions.size() : 0;
        }

        interface OnItemClickListener {
            void onItemClicked(int position, int optionLimit);
        }

        class ItemOptionViewHolder extends RecyclerView.ViewHolder {

            final Button buttonItemOption;
            final CheckBox checkBox;
            final TextView textPrice;

            ItemOptionViewHolder(View itemView) {
                super(itemView);
                buttonItemOption = itemView.findViewById(R.id.item_option_button);
                ViewGroup.LayoutParams layoutParams = buttonItemOption.getLayoutParams();
                layoutParams.height = height;
                buttonItemOption.setLayoutParams(layoutParams);
                checkBox = itemView.findViewById(R.id.item_option_checkbox);
                textPrice = itemView.findViewById(R.id.item_option_price);
            }

            /**
             * mutate gives this button its own drawable state, so the red multiply tint does not
             * spread to other views sharing the same background; the checkbox mirrors the option's
             * selected flag.
             */
            public void bindData(int position) {
                ItemOption itemOption = itemOptions.get(position);
                buttonItemOption.getBackground().mutate()
                        .setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                buttonItemOption.setText(itemOption.getName());
                checkBox.setChecked(itemOption.isSelected());
                textPrice.setText(FormatHelper.formatCurrencyDisplay(itemOption.getPrice()));
            }
        }
    }

}
