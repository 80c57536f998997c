package com.mirotor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.CustomGridLayoutManager;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.TCPHelper;
import com.mirotor.parcelable.ItemOptionParcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick serials of one item and returns them comma joined through the host listener.
 */
public class XpressMenuSerialFragment extends BaseFragment {

    /**
     * Fragment tag {@value TAG}
     */
    public static final String TAG = "com.MiroTor>XpressMenuSerialFragment.TAG";

    private SerialAdapter mAdapter;
    public RecyclerView mRecyclerView;
    private String mMessage;
    public ProgressBar mProgressBar;

    /**
     * Parcelable object for identifying items
     */
    private ItemOptionParcelable mSerialParcelable;

    /**
     * Comma separated serials already selected for the item
     */
    private String mSerial;

    /**
     * Serials input string, used to mark item serials as on hold
     */
    private String mSerialOther;

    /**
     * Called to do initial creation of a fragment.  This is called after
     * {@link #onAttach(Context)} and before {@link #onActivityCreated(Bundle)}.
     *
     * @param savedInstanceState The current instance bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mAdapter = new SerialAdapter(
                mSharedPreferences.getInt(
                        getString(R.string.saved_xpressmenu_catalog_height), 256));

        // Rules for a click: SOLD serials toggle only if they are among the item's own serials.
        // Active serials on hold can be deselected but not selected. All others toggle freely.
        mAdapter.setOnSerialClickListener(position -> {

            final Serial mSerial = this.mAdapter.serials.get(position);

            if (mSerial.getStatus() == SerialStatus.SOLD) {

                // An exact match against the item's comma-separated serials. Sold serials not
                // listed there are never toggled.
                for (String serial : FormatHelper.splitCommaString(this.mSerial)) {

                    if (mSerial.getSerial().equals(serial))
                        this.mAdapter.serials.get(position).toggleSelected();
                }

            } else if (mSerial.getStatus() == SerialStatus.ACTIVE) {

                // This return leaves the adapter's position array already toggled by setSelection,
                // while the Serial flag is unchanged.
                if (mSerial.isOnhold() && !mSerial.isSelected())
                    return;

                // actionConfirm reads this flag, not the adapter's position array.
                this.mAdapter.serials.get(position).toggleSelected();
            }
        });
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

        final View mView = inflater.inflate(R.layout.fragment_item_option, container, false);

        mProgressBar = mView.findViewById(R.id.progress_item_option);

        mRecyclerView = mView.findViewById(android.R.id.list);

        // The stored value (default 256) is taken as dp and turned into pixels before it reaches
        // the grid layout manager.
        final int mNumColumns = mSharedPreferences.getInt(getString(R.string.saved_xpressmenu_catalog_width), 256);

        mRecyclerView.setLayoutManager(
                new CustomGridLayoutManager(
                        getContext(), FormatHelper.getPixelsFromDp(mNumColumns, getResources().getDisplayMetrics())));

        mRecyclerView.setAdapter(mAdapter);

        return mView;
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

        // The host must implement the listener, so a missing implementation fails at attach time.
        if( context instanceof OnSerialSelectedListener ) {

            mListener = (OnSerialSelectedListener) context;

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
     * tied to Activity#onStart of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {

        super.onResume();

        mSerialParcelable = getArguments().getParcelable("com.MiroTor.ItemSerialActivity.INTENT_EXTRA");

        mMessage = getArguments().getString("com.MiroTor.ItemSerialActivity.INTENT_EXTRA_MESSAGE");

        // Comma-separated serials already assigned. It is used both to preselect rows and to allow
        // toggling sold rows.
        mSerial = mSerialParcelable.getSerials();

        // Must be non-null, since populateSerials calls contains on it for every record.
        mSerialOther = getArguments().getString("com.MiroTor.ItemSerialActivity.INTENT_EXTRA_SERIALS");

        // The list is built from the arguments on the first resume only, and it is replaced when an
        // ITEM_SERIALS message arrives.
        if (mAdapter.getSerials() == null)
            populateSerials(mMessage);
    }

    public void actionConfirm() {

        final List<String> serials = new ArrayList<>();

        final List<String> serialUUIDs = new ArrayList<>();

        for (Serial mSerial : mAdapter.getSerials()) {

            // A status of null from an unknown status string fails both checks, so such serials
            // are never returned. On-hold serials are also left out, even if flagged selected.
            if( mSerial.isSelected() &&
                    (mSerial.getStatus() == SerialStatus.ACTIVE || mSerial.getStatus() == SerialStatus.SOLD)
                    && !mSerial.isOnhold()) {

                serials.add(mSerial.getSerial());

                serialUUIDs.add(mSerial.getSerialUUID());
            }
        }

        // With nothing eligible, the parcelable is left unchanged and the dialog asks for at least
        // one serial.
        if(serials.size() > 0) {

            // Serials are joined with "," and UUIDs with "|~|". For example, A1 and B2 give
            // "A1,B2" and "u1|~|u2". Both lists keep the same order.
            mSerialParcelable.setSerials(TextUtils.join(",", serials));
            mSerialParcelable.setSerialUUIDs(TextUtils.join("|~|", serialUUIDs));

            final Intent returnIntent = new Intent();

            mListener.onSerialSelected(mSerialParcelable);

        } else {

            final Context mContext = getContext();

            new AlertDialog.Builder(mContext)
                    .setTitle("At least one serial must be selected")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    interface OnSerialSelectedListener {

        void onSerialSelected(ItemOptionParcelable mServiceAssignment);
    }

    // Create the listener that listens for item serial selection
    private OnSerialSelectedListener mListener;

    @Override
    public void onMessageReceived(TCPHelper.RequestParams mRequestParams) {

        // Other protocols are ignored. A serial reply replaces the whole list and hides the
        // progress bar.
        if(mRequestParams.getProtocol() == TCPHelper.Protocol.ITEM_SERIALS) {

            populateSerials(mRequestParams.getOutput());

            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void populateSerials(String mInputString) {

        final List<Serial> serials = new ArrayList<>();

        // Each record needs at least three fields: serial UUID, serial, and status string.
        final String[] itemsArray = FormatHelper.splitValueInputString(mInputString);

        for (String itemString : itemsArray) {

            String[] itemsArrayNew = FormatHelper.splitInputString(itemString);

            // initially : checked = false
            boolean checked = false;

            // Duplicates the status check; only the exact lowercase "sold" is true.
            final boolean sold = itemsArrayNew[2].equals("sold");

            // search serials list and return true or false
            final String[] mSerialArray = FormatHelper.splitCommaString(mSerialParcelable.getSerials());

            // search serials list
            for (String serial : mSerialArray)
                if (itemsArrayNew[1].equals(serial)) {
                    // An exact match on the serial text, as in the on-hold test below.
                    checked = true;
                    break;
                }

            // find on hold serials
            final boolean onhold = ("," + mSerialOther.replace("(^h^)", ",").replace("~~", ",") + ",").contains("," + itemsArrayNew[1] + ",");

            // Each serial carries the item UUID and price from the parcelable, so all rows share
            // them.
            final Serial serial = new Serial(
                    mSerialParcelable.getItemUUID(),
                    mSerialParcelable.getPrice(),
                    itemsArrayNew[1],
                    itemsArrayNew[0],
                    SerialStatus.fromString(itemsArrayNew[2]),
                    checked,
                    onhold,
                    sold);

            serials.add(serial);
        }

        mAdapter.setSerials(serials);
    }

    /**
     * ViewHolder/Adapter for displaying XpressMenu item serials
     */
    static class SerialAdapter extends RecyclerView.Adapter<SerialAdapter.SerialViewHolder> implements View.OnClickListener {

        private final int height;
        List<Serial> serials;
        private OnItemClickListener onItemClickListener;
        /**
         * Keyed by adapter position; this is separate from each Serial's selected flag, which is
         * the one that is confirmed.
         */
        private final SparseBooleanArray selectedSerials = new SparseBooleanArray();

        /**
         * Constructor for the list display adapter
         */
        public SerialAdapter(int height) {
            this.height = height;
        }

        /**
         * Interface containing logic for the row element click.
         */
        public interface OnItemClickListener {

            void onItemClicked(int position);
        }

        /**
         * Listener method instantiation
         * @param listener implementation of the OnItemClickListener
         */
        public void setOnSerialClickListener(OnItemClickListener listener) {
            onItemClickListener = listener;
        }

        /**
         * Mark the item as selected
         *
         * @param position the positon of the clicked element
         */
        public void setSelection(int position) {

            // Toggles presence, so calling it twice for one position restores the original state.
            if (selectedSerials.get(position, false)) {
                selectedSerials.delete(position);
            } else {
                selectedSerials.put(position, true);
            }

            notifyItemChanged(position);
        }

        /**
         * Listener method instantiation
         *
         * @param view an instance of {@link android.view.View}
         */
        @Override
        public void onClick(View view) {

            // The click listener sits on each row's root view, whose parent is this RecyclerView.
            // NO_POSITION clicks are dropped.
            if (onItemClickListener != null) {

                // Get the RecyclerView holding the current view
                RecyclerView recyclerView = (RecyclerView) view.getParent();

                // Get the index of the current selection
                int position = recyclerView.getChildLayoutPosition(view);

                if (position != RecyclerView.NO_POSITION) {

                    setSelection(position);

                    // Get the listener to handle the selection
                    onItemClickListener.onItemClicked(position);
                }
            }
        }

        /**
         * Populate the {@link #serials}. Update the adapter with all elements
         *
         * @param serials the serials to display.
         */
        public void setSerials(List<Serial> serials) {

            // Replaces the list and rebinds all rows; the position array is kept as it is.
            this.serials = serials;
            notifyDataSetChanged();
        }

        /**
         * Return a List<Serial> {@link #serials} to caller
         *
         * @return a List<Serial> containing the serials
         */
        public List<Serial> getSerials() {
            return serials;
        }

        /**
         * Called when RecyclerView needs a new {@link SerialViewHolder} of the given type to represent
         * an item.
         * <p>
         * This new ViewHolder should be constructed with a new View that can represent the items
         * of the given type. You can either create a new View manually or inflate it from an XML
         * layout file.
         * <p>
         * The new ViewHolder will be used to display items of the adapter using
         * {@link #onBindViewHolder(SerialViewHolder, int)}. Since it will be re-used to display different
         * items in the data set, it is a good idea to cache references to sub views of the View to
         * avoid unnecessary {@link View#findViewById(int)} calls.
         *
         * @param parent   The ViewGroup into which the new View will be added after it is bound to
         *                 an adapter position.
         * @param viewType The view type of the new View.
         * @return A new ViewHolder that holds a View of the given view type.
         * @see #getItemViewType(int)
         * @see #onBindViewHolder(SerialViewHolder, int)
         */
        @Override
        public SerialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_item_option_entry, parent, false);

            view.setOnClickListener(this);

            return new SerialViewHolder(view);
        }


        /**
         * Called by RecyclerView to display the data at the specified position. This method should
         * update the contents of the {@link SerialViewHolder#itemView} to reflect the item at the given
         * position.
         * <p>
         * Note that unlike {@link android.widget.ListView}, RecyclerView will not call this method
         * again if the position of the item changes in the data set unless the item itself is
         * invalidated or the new position cannot be determined. For this reason, you should only
         * use the <code>position</code> parameter while acquiring the related data item inside
         * this method and should not keep a copy of it. If you need the position of an item later
         * on (e.g. in a click listener), use {@link SerialViewHolder#getAdapterPosition()} which will
         * have the updated adapter position.
         *
         * @param holder   The ViewHolder which should be updated to represent the contents of the
         *                 item at the given position in the data set.
         * @param position The position of the item within the adapter's data set.
         */
        @Override
        public void onBindViewHolder(SerialViewHolder holder, int position) {

            holder.bindData(position);
        }

        /**
         * Returns the total number of items in the data set held by the adapter.
         *
         * @return The total number of items in this adapter.
         */
        @Override
        public int getItemCount() {
            return this.serials != null ? serials.size() : 0;
        }

        /**
         * Stores the individual serial list elements
         */
        public class SerialViewHolder extends RecyclerView.ViewHolder {

            protected final CheckBox checkBox;
            protected TextView textName;
            protected TextView textIndex;
            final Button buttonSerial;
            protected final TextView textPrice;

            public SerialViewHolder(View itemView) {
                super(itemView);

                buttonSerial = itemView.findViewById(R.id.item_option_button);

                ViewGroup.LayoutParams params = buttonSerial.getLayoutParams();

                // Applied once per holder; reused holders keep this height across rebinds.
                params.height = height;

                buttonSerial.setLayoutParams(params);

                checkBox = itemView.findViewById(R.id.item_option_checkbox);

                textPrice = itemView.findViewById(R.id.item_option_price);
            }

            public void bindData(int position) {

                // The background is mutated before tinting so the red filter does not spread to
                // other buttons sharing the drawable.
                final Serial mSerial = serials.get(position);

                // set the selection background color
                buttonSerial.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

                buttonSerial.setText(mSerial.getSerial());

                // Only SOLD rows are disabled; the status text shown below is the enum's lowercase
                // name.
                if(mSerial.getStatus() == SerialStatus.SOLD) {

                    buttonSerial.setEnabled(false);
                } else {

                    buttonSerial.setEnabled(true);
                }

                checkBox.setChecked(mSerial.isSelected());

                textPrice.setText(mSerial.getStatus() != null ? mSerial.getStatus().getName() : "");
            }
        }
    }

    enum SerialStatus {

        ACTIVE("active"),
        SOLD("sold");

        private final String name;

        SerialStatus(String s) {
            name = s;
        }

        public String getName() {
            return name;
        }

        /**
         * An exact, case-sensitive match on the lowercase name. Anything else returns null, and a
         * null argument throws.
         */
        public static SerialStatus fromString(String mSerialStatus) {

            for ( SerialStatus mStatus : SerialStatus.values() )
                if ( mStatus.name.contentEquals(mSerialStatus) )
                    return mStatus;

            return null;
        }
    }

    private static class Serial {

        private final String itemuuid;
        private float itemprice;
        private final String serial;
        private String serialUUID;
        private SerialStatus status;
        private boolean selected;
        private boolean onhold;
        private boolean sold;

        /**
         * Constructor for a {@link XpressMenuSerialFragment.Serial}
         */
        public Serial(
                final String itemUUID,
                final float itemprice,
                final String serial,
                final String serialUUID,
                final SerialStatus status,
                final boolean selected,
                final boolean onHold,
                boolean sold) {
            this.itemuuid = itemUUID;
            this.itemprice = itemprice;
            this.serial = serial;
            this.serialUUID = serialUUID;
            this.status = status;
            this.selected = selected;
            this.onhold = onHold;
            this.sold = sold;
        }

        public String getItemuuid() {
            return itemuuid;
        }

        public String getSerial() {
            return serial;
        }

        public float getItemprice() {
            return itemprice;
        }

        public void setItemprice(float itemprice) {
            this.itemprice = itemprice;
        }

        public SerialStatus getStatus() {
            return status;
        }

        public String getSerialUUID() {
            return serialUUID;
        }

        public void setSerialUUID(String serialUUID) {
            this.serialUUID = serialUUID;
        }

        public void setStatus(SerialStatus status) {
            this.status = status;
        }

        public boolean isSelected() {
            return selected;
        }

        public void toggleSelected() {
            this.selected = !this.selected;
        }

        public boolean isOnhold() {
            return onhold;
        }

        public boolean isSold() {
            return sold;
        }

        public void setSold(boolean sold) {
            this.sold = sold;
        }

        public void toggleOnHold() {
            this.onhold = !this.onhold;
        }
    }
}
