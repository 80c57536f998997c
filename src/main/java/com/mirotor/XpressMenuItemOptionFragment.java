package com.mirotor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.CustomGridLayoutManager;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ItemOption;
import com.mirotor.parcelable.ItemOptionParcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that presents the user with the item options, lets the<br/>
 * user make one or more selections and returns them to the caller.
 */
public class XpressMenuItemOptionFragment extends BaseFragment {

    /**
     * The adapter is built in onCreate and kept across view recreation; onCreateView only
     * reattaches it to the new RecyclerView.
     */
    private ItemOptionAdapter mAdapter;
    public RecyclerView mRecyclerView;
    public ProgressBar mProgressBar;

    /**
     * Other options input string
     */
    private String mMessage;

    /**
     * Parcelable object for identifying items
     */
    private ItemOptionParcelable mItemOptionParcelable;

    /**
     * Key used for saved fragment state {@value TAG}
     */
    public static final String TAG = "com.MiroTor.XpressMenuItemOptionFragment.TAG";

    /**
     * Selected item options
     */
    private ArrayList<String> selectedOptions;

    /**
     * Called to do initial creation of a fragment.  This is called after
     * {@link #onAttach(Context)} and before {@link #onActivityCreated(Bundle)}.
     *
     * @param savedInstanceState The current instance bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Row height (default 256) goes unconverted into the button's layout height, so it is in
        // pixels. Text size (default 20) goes to TextView.setTextSize(int), which reads it as
        // scaled pixels.
        mAdapter = new ItemOptionAdapter(mSharedPreferences.getInt(getString(R.string.saved_xpressmenu_option_height), 256),
                mSharedPreferences.getInt(getString(R.string.saved_xpressmenu_option_font_size), 20));

        selectedOptions = new ArrayList<>();

        // The adapter has already toggled its position array before this runs. This listener
        // toggles the ItemOption flag, so the two selection records stay in step only while both
        // toggles happen on every click.
        mAdapter.setOnItemClickListener((position, checkedCount) -> {

            // The second argument is the adapter's option limit, not a count. A limit of zero or
            // less means unlimited, so no warning is shown.
            if (checkedCount != 0 && checkedCount > 0) {

                // The size already includes the click just made. With a limit of 2, the third
                // selection gives size 3 and shows the message. The selection is kept;
                // actionConfirm is where the over-limit set is refused.
                if (mAdapter.selectedItemOptions.size() > checkedCount) {

                    final String message = String.format("Maximum %s options", checkedCount);

                    Snackbar.make(mRecyclerView, message, Snackbar.LENGTH_LONG).show();
                }
            }

            // getParcelable and getSelectedOptions read this per-option flag, not the adapter's
            // position array.
            mAdapter.itemOptions.get(position).toggleSelected();
        });
    }

    /**
     * Get {@link #mAdapter}
     * @return an instance of {@link com.mirotor.XpressMenuItemOptionFragment.ItemOptionAdapter}
     */
    public ItemOptionAdapter getmAdapter() {
        return mAdapter;
    }

    /**
     * Set {@link #mAdapter}
     * @param mAdapter an instance of {@link com.mirotor.XpressMenuItemOptionFragment.ItemOptionAdapter}
     */
    public void setmAdapter(ItemOptionAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     *
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     *
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_item_option, container, false);

        mProgressBar = view.findViewById(R.id.progress_item_option);
        mRecyclerView = view.findViewById(android.R.id.list);

        // The stored value (default 256) is taken as dp and turned into pixels before it reaches
        // the grid layout manager.
        final int mNumColumns = mSharedPreferences.getInt(getString(R.string.saved_xpressmenu_option_width), 256);

        mRecyclerView.setLayoutManager(
                new CustomGridLayoutManager(
                        getContext(), FormatHelper.getPixelsFromDp(mNumColumns, getResources().getDisplayMetrics())));

        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.  It can be used to do final
     * initialization once these pieces are in place, such as retrieving
     * views or restoring state.  It is also useful for fragments that use
     * {@link #setRetainInstance(boolean)} to retain their instance,
     * as this callback tells the fragment when it is fully associated with
     * the new activity instance.
     *
     * @param savedInstanceState: If the fragment is being re-created from
     * a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {

            // Expects the bundle written by onSaveInstanceState under TAG. If a saved state lacks
            // it, this is null and the next line throws.
            Bundle mFragmentBundle = savedInstanceState.getBundle(TAG);

            // retrieve parcelable
            mItemOptionParcelable = mFragmentBundle.getParcelable("com.MiroTor.ItemOptionActivity.INTENT_EXTRA");

            // restore other options string
            mMessage = mFragmentBundle.getString("com.MiroTor.ItemOptionActivity.INTENT_OPTIONS");
        }
    }

    /**
     * Called to ask the fragment to save its current dynamic state, so it
     * can later be reconstructed in a new instance of its process is
     * restarted.  If a new instance of the fragment later needs to be
     * created, the data you place in the Bundle here will be available
     * in the Bundle given to {@link #onCreate(Bundle)},
     * {@link #onCreateView}, and {@link #onActivityCreated(Bundle)}.
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // getBundle rebuilds the parcelable from the current selection. It needs
        // mItemOptionParcelable, which is only set in onResume.
        outState.putBundle(TAG, getBundle());
    }

    /**
     * Called when a fragment is first attached to its context.
     * {@link #onCreate(Bundle)} will be called after this.
     *
     * @param context Context, in this case Activity this Fragment is attached to.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // The host activity must implement the listener, so a missing implementation fails at
        // attach time rather than at the first callback.
        if (context instanceof OnItemOptionSelectedListener) {

            mListener = (OnItemOptionSelectedListener) context;

        } else {

            throw new RuntimeException(context.toString() + " must implement OnSerialSelectedListener");
        }
    }

    /**
     * Called when the fragment is no longer attached to its activity.  This
     * is called after {@link #onDestroy()}.
     */
    @Override
    public void onDetach() {

        super.onDetach();

        mListener = null;
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@link Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Arguments are read only when nothing was restored in onActivityCreated. The options list
        // is built only while the adapter holds none, so current selections are kept.
        if (mItemOptionParcelable == null) {

            mItemOptionParcelable = getArguments().getParcelable("com.MiroTor.ItemOptionActivity.INTENT_EXTRA");

            mMessage = getArguments().getString("com.MiroTor.ItemOptionActivity.INTENT_OPTIONS");
        }

        // Requires the argument parcelable; a missing one throws here.
        getActivity().setTitle(mItemOptionParcelable.getItemName());

        if (mAdapter.getItemOptions().isEmpty())
            populateItemOptions(mMessage, mItemOptionParcelable);

        // Signals the host only after the list has been populated.
        mListener.onFragmentLoaded();
    }

    /**
     *
     * Transform {@link #mAdapter} values <br/>
     * into an {@link com.mirotor.parcelable.ItemOptionParcelable} object
     *
     * @return selected options as a {@link com.mirotor.parcelable.ItemOptionParcelable}
     */
    private ItemOptionParcelable getParcelable() {
        // set the selected item options - names
        final List<String> names = new ArrayList<>();

        // set the selected item options - uuid's
        final List<String> uuids = new ArrayList<>();

        // item options added sum
        float total = 0.0F;

        // Only options flagged selected are collected. With none selected, the names and UUIDs are
        // empty and the price is 0.
        for(ItemOption option : mAdapter.getItemOptions())

            if(option.isSelected()) {

                names.add(option.getName());
                uuids.add(option.getUUID());

                // The price is stored as a display string on each option and parsed back into a
                // number for the sum.
                total += FormatHelper.parseCurrency(option.getPrice());
            }

        // This mutates the parcelable received in the arguments and returns that same instance, so
        // the caller and this fragment share it.
        mItemOptionParcelable.setNames(names);
        mItemOptionParcelable.setUuids(uuids);
        mItemOptionParcelable.setPrice(total);

        return mItemOptionParcelable;
    }

    /**
     * Get the fragment state saved as a bundle
     *
     * @return bundle containing fragment data
     */
    public Bundle getBundle() {

        Bundle mFragmentBundle = new Bundle();

        // Calling getParcelable here also overwrites the parcelable's names, UUIDs and price with
        // the current selection.
        mFragmentBundle.putParcelable("com.MiroTor.ItemOptionActivity.INTENT_EXTRA", getParcelable());

        mFragmentBundle.putString("com.MiroTor.ItemOptionActivity.INTENT_OPTIONS", mMessage);

        return mFragmentBundle;
    }

    /**
     * Confirm selection and send it back to the listener
     */
    public void actionConfirm() {

        // The limit is compared with the adapter's position array, not with the ItemOption flags
        // that getParcelable reads.
        final int optionLimit = mItemOptionParcelable.getOptionLimit();

        // if limit greater than zero, compare to selected count
        if(optionLimit > 0) {

            // if selected count exceeds the limit, notify the listener
            if(mAdapter.selectedItemOptions.size() > optionLimit) {

                mListener.onItemOptionLimitExceeded(optionLimit);

                return;
            }
        }

        // A positive set ID sends the result to the set callback; otherwise it goes to the item
        // callback. Both receive the same rebuilt parcelable.
        if( mItemOptionParcelable.getSetID() > 0)
            mListener.onSetOptionSelected(getParcelable());
        else
            mListener.onItemOptionSelected(getParcelable());
    }

    /**
     * Convert the item options input string to usable data
     *
     * @param createString item options input string
     */
    private void populateItemOptions(final String createString, ItemOptionParcelable itemOptionParcelable) {

        // Replaces the list rather than clearing it, so a list handed out earlier by
        // getItemOptions is left unchanged.
        mAdapter.clearItemOptions();
        // The position array must be empty before setItemOptions. That method toggles each
        // preselected position, so an old entry would flip it back off. For example, if position 2
        // is already true, setSelection(2) deletes it.
        mAdapter.setSelectedItemOptions(new SparseBooleanArray());

        List<ItemOption> itemOptions = new ArrayList<>();

        final String[] itemsArray = FormatHelper.splitValueInputString(createString);

        for (String itemString : itemsArray) {

            // Each record needs at least three fields, or indexing throws. Field 0 is matched
            // against the UUID string; fields 1 and 2 go to the option with it.
            String[] itemsArrayNew = FormatHelper.splitInputString(itemString);

            //will return true or false
            final boolean isSelected = mItemOptionParcelable.getUUIDString().contains(itemsArrayNew[0]);

            // The selection test is a substring search on the parcelable field, not a list lookup.
            // It reads the field, not the method parameter.
            final ItemOption mItemOption = new ItemOption(itemsArrayNew[1],
                    itemsArrayNew[0],
                    itemsArrayNew[2],
                    isSelected);

            itemOptions.add(mItemOption);
        }

        mAdapter.setItemOptions(itemOptions);

        // The limit must be set here, because the adapter passes it to the click listener on every
        // click.
        mAdapter.setOptionsLimit(itemOptionParcelable.getOptionLimit());
    }

    /**
     * Listener used to get the selection for the list of menu item options
     */
    interface OnItemOptionSelectedListener {

        /**
         * Send the data for the selected item option back to the caller
         *
         * @param mItemAttributeParcelable parcelable containing item details
         *
         */
        void onItemOptionSelected(ItemOptionParcelable mItemAttributeParcelable);

        /**
         * Send the data for the selected set option back to the caller
         *
         * @param mItemAttributeParcelable parcelable containing item details
         *
         */
        void onSetOptionSelected(ItemOptionParcelable mItemAttributeParcelable);

        /**
         * Callback invoked once the item options have been loaded
         */
        void onFragmentLoaded();

        /**
         * Alert the caller that a predetermined selection limit has been exceeded
         *
         * @param optionLimit limit for user selection
         */
        void onItemOptionLimitExceeded(int optionLimit);
    }

    // The listener that listens for item option selection
    private OnItemOptionSelectedListener mListener;

    /**
     * ViewHolder/Adapter for displaying XpressMenu item options
     */
    static class ItemOptionAdapter extends RecyclerView.Adapter<ItemOptionAdapter.ItemOptionViewHolder> implements View.OnClickListener {

        /**
         * Height and text size are fixed at construction and applied to each new view holder.
         */
        private final int height;
        private final int textSize;
        private int optionsLimit;

        List<ItemOption> itemOptions = new ArrayList<>();
        private OnItemClickListener onItemClickListener;

        /**
         * Keys are adapter positions and a key is present only while selected. size() is therefore
         * the selected count, and positions shift if the list order changes.
         */
        private SparseBooleanArray selectedItemOptions = new SparseBooleanArray();

        /**
         * Constructor for the list display adapter
         */
        public ItemOptionAdapter(int height, int textSize) {
            this.height = height;
            this.textSize = textSize;
        }

        /**
         * Counts selected options while skipping the one whose UUID equals varUUID. An unmatched
         * or null UUID counts every selected option.
         */
        public int countSelected(String varUUID) {

            int selectedItems = 0;

            for(ItemOption option : itemOptions) {

                if( !option.isSelected() )
                    continue;

                if(option.getUUID().equals(varUUID))
                    continue;

                selectedItems++;
            }
            return selectedItems;
        }

        /**
         * Get {@link #selectedItemOptions}
         *
         * @return an instance of {@link android.util.SparseBooleanArray}
         *
         */
        public SparseBooleanArray getSelectedItemOptions() {
            return selectedItemOptions;
        }


        /**
         * Set {@link #selectedItemOptions} from caller
         * @param selectedItemOptions
         */
        public void setSelectedItemOptions(SparseBooleanArray selectedItemOptions) {
            this.selectedItemOptions = selectedItemOptions;
        }

        /**
         * Mark the item options with the given UUIDs as selected
         * @param selectedIndices UUIDs of the options to select
         */
        public void setSelected(ArrayList<String> selectedIndices) {

            // Only sets flags to true and never clears them. It does not touch the position array
            // or notify the view.
            for(ItemOption itemOption : itemOptions)
                for(String itemUUID : selectedIndices)
                    if(itemOption.getUUID().equals(itemUUID))
                        itemOption.setSelected(true);
        }

        /**
         * Get a list of selected option UUIDs
         *
         * @return an arraylist containing the UUIDs of the selected options
         */
        public ArrayList<String> getSelectedOptions() {

            ArrayList<String> mSelectedList = new ArrayList<>();

            for( ItemOption mItemOption : itemOptions)
                if( mItemOption.isSelected() )
                    mSelectedList.add(mItemOption.getUUID());

            return mSelectedList;
        }

        /**
         * Get {@link #optionsLimit}
         *
         * @return the options selection limit
         *
         */
        public int getOptionsLimit() {
            return optionsLimit;
        }

        /**
         * Set the {@link #optionsLimit} from caller
         *
         * @param optionsLimit option selection limit
         */
        public void setOptionsLimit(int optionsLimit) {
            this.optionsLimit = optionsLimit;
        }

        /**
         * Interface containing logic for the row element click.
         */
        public interface OnItemClickListener {

            void onItemClicked(int position, int checkedCount);
        }

        /**
         * Listener method instantiation
         * @param onItemClickListener implementation of the OnItemClickListener
         */
        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * Mark the item as selected
         *
         * @param position the positon of the clicked element
         */
        public void setSelection(int position) {

            // Toggles presence, so calling it twice for one position restores the original state.
            if (selectedItemOptions.get(position, false)) {
                selectedItemOptions.delete(position);
            } else {
                selectedItemOptions.put(position, true);
            }

            notifyItemChanged(position);
        }

        /**
         * Removes all elements from the list of item options.
         */
        void clearItemOptions() {
            // Assigns a new list; any reference obtained earlier keeps the old contents.
            itemOptions = new ArrayList<>();
        }

        /**
         * Listener method instantiation
         * @param view an instance of {@link android.view.View}
         */
        @Override
        public void onClick(View view) {

            // The click listener sits on each row's root view, whose parent is this RecyclerView,
            // so the cast relies on that layout.
            if (onItemClickListener != null) {

                // Get the RecyclerView holding the current view
                RecyclerView recyclerView = (RecyclerView) view.getParent();

                // Get the index of the current selection
                int position = recyclerView.getChildLayoutPosition(view);

                // NO_POSITION can occur while the layout is changing; such clicks are dropped.
                if (position != RecyclerView.NO_POSITION) {

                    // Toggling before the callback lets the listener see the count that includes
                    // this click.
                    setSelection(position);

                    // Get the listener to handle the selection
                    onItemClickListener.onItemClicked(position, optionsLimit);
                }
            }
        }

        /**
         * Populate the {@link #itemOptions}. Update the adapter with all elements
         *
         * @param itemOptions the item options to display.
         */
        public void setItemOptions(List<ItemOption> itemOptions) {

            this.itemOptions = itemOptions;

            // Drives the position array from the parsed flags. Each preselected index is put once
            // into the empty array.
            for(int i = 0; i < itemOptions.size(); i++) {

                if( this.itemOptions.get(i).isSelected())
                    setSelection(i);
            }

            notifyDataSetChanged();
        }

        /**
         * Return a List<ItemOption> {@link #itemOptions} to caller
         *
         * @return a List<ItemOption> containing the item options
         */
        public List<ItemOption> getItemOptions() {
            return itemOptions;
        }

        /**
         * Called when RecyclerView needs a new {@link ItemOptionViewHolder} of the given type to represent
         * an item.
         * <p>
         * This new ViewHolder should be constructed with a new View that can represent the items
         * of the given type. You can either create a new View manually or inflate it from an XML
         * layout file.
         * <p>
         * The new ViewHolder will be used to display items of the adapter using
         * {@link #onBindViewHolder(ItemOptionViewHolder, int)}. Since it will be re-used to display different
         * items in the data set, it is a good idea to cache references to sub views of the View to
         * avoid unnecessary {@link View#findViewById(int)} calls.
         *
         * @param parent   The ViewGroup into which the new View will be added after it is bound to
         *                 an adapter position.
         * @param viewType The view type of the new View.
         * @return A new ViewHolder that holds a View of the given view type.
         * @see #getItemViewType(int)
         * @see #onBindViewHolder(ItemOptionViewHolder, int)
         */
        @Override
        public ItemOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_item_option_entry, parent, false);

            // One shared adapter instance handles every row click.
            view.setOnClickListener(this);

            return new XpressMenuItemOptionFragment.ItemOptionAdapter.ItemOptionViewHolder(view);
        }

        /**
         * Called by RecyclerView to display the data at the specified position. This method should
         * update the contents of the {@link ItemOptionViewHolder#itemView} to reflect the item at the given
         * position.
         * <p>
         * Note that unlike {@link android.widget.ListView}, RecyclerView will not call this method
         * again if the position of the item changes in the data set unless the item itself is
         * invalidated or the new position cannot be determined. For this reason, you should only
         * use the <code>position</code> parameter while acquiring the related data item inside
         * this method and should not keep a copy of it. If you need the position of an item later
         * on (e.g. in a click listener), use {@link ItemOptionViewHolder#getAdapterPosition()} which will
         * have the updated adapter position.
         *
         * @param holder   The ViewHolder which should be updated to represent the contents of the
         *                 item at the given position in the data set.
         * @param position The position of the item within the adapter's data set.
         */
        @Override
        public void onBindViewHolder(ItemOptionViewHolder holder, int position) {

            holder.bindData(position);
        }

        /**
         * Returns the total number of items in the data set held by the adapter.
         *
         * @return The total number of items in this adapter.
         */
        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return itemOptions != null ? itemOptions.size() : 0;
        }

        /**
         * Stores the individual item option list elements
         */
        public class ItemOptionViewHolder extends RecyclerView.ViewHolder {

            protected final CheckBox checkBox;
            protected TextView textName;
            protected TextView textIndex;
            protected final TextView textPrice;
            final Button buttonItemOption;

            public ItemOptionViewHolder(View itemView) {
                super(itemView);

                buttonItemOption = itemView.findViewById(R.id.item_option_button);

                ViewGroup.LayoutParams params = buttonItemOption.getLayoutParams();

                // Applied once per holder; reused holders keep this height across rebinds.
                params.height = height;

                buttonItemOption.setLayoutParams(params);

                checkBox = itemView.findViewById(R.id.item_option_checkbox);

                textPrice = itemView.findViewById(R.id.item_option_price);
            }

            public void bindData(int position) {

                // The background is mutated before tinting so the red multiply filter does not
                // spread through shared drawable state to other buttons.
                final ItemOption mItemAttribute = itemOptions.get(position);

                // set the selection background color and text size
                buttonItemOption.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

                buttonItemOption.setText(mItemAttribute.getName());

                // Reapplied on every bind, so recycled holders keep the configured size.
                buttonItemOption.setTextSize(textSize);

                checkBox.setChecked(mItemAttribute.isSelected());

                textPrice.setText(mItemAttribute.getPrice());
            }
        }
    }
}
