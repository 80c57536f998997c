/*
 * Shows a grid of buttons for browsing a menu of categories, subcategories and items fetched over
 * the inherited TCP helper, and reports a chosen item to the hosting activity. The crumb helper
 * drives loading: its generation callback sends a root category request or child requests for a
 * uuid. Replies arrive in onMessageReceived, where populateAdapter turns each row into a
 * CrumbMenuItem and appends it to the adapter. Subcategory and item replies each count down one
 * static latch; a background task waits on that latch, then sorts the list and re-enables clicks.
 * Button images come from a local item-image data source that is opened on create and resume and
 * closed on pause.
 */
package com.mirotor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.ItemImageDataSource;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.CrumbHelper;
import com.mirotor.helper.CrumbItem;
import com.mirotor.helper.CrumbMenuItem;
import com.mirotor.helper.CustomGridLayoutManager;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ImageHelper;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.VersionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class XpressMenuItemCatalogFragment extends BaseFragment implements CrumbHelper.CrumbListener {

    /**
     * Column indices into one parsed reply row; the colour sits in a different column for each
     * reply type, and the serial flag and option limit only apply to item rows.
     */
    private static final int COLUMN_COLOR_CATEGORY = 2;
    private static final int COLUMN_COLOR_SUBCATEGORY = 3;
    private static final int COLUMN_SERIAL_ITEM = 12;
    private static final int COLUMN_OPTIONS_LIMIT = 13;
    private static final int COLUMN_COLOR_ITEM = 11;
    public static final String TAG = "com.MiroTor.XpressMenuItemCatalogFragment.TAG";
    /**
     * Hosting activity, set in onAttach and cleared in onDetach.
     */
    private OnItemSelectedListener mListener;
    private View mBaseView;
    private CrumbHelper mCrumbHelper;
    /**
     * Overlay that blocks touches on the grid for a short time after an item is chosen.
     */
    private View mViewDisable;
    private ItemAdapter mAdapter;
    /**
     * Static so that the static CountDownTask can await it; requestItem replaces it on each call.
     */
    private static CountDownLatch mCountDownLatch;
    private ProgressBar mProgressBar;
    private OnCrumbChangeListener mOnCrumbChangeListener;
    private VersionHelper.Version mVersion;
    /**
     * Colour of the sets button, read from resources in onAttach.
     */
    private static int sColorSet;
    private ItemImageDataSource mItemImageDataSource;
    /**
     * Read from preferences in each onResume, so populateAdapter relies on onResume having run
     * first.
     */
    private Boolean showButtonImage;
    int buttonHeight = 0;
    int buttonWidth = 0;

    /**
     * Only the ordinals are used: they give the column positions 0 for the name and 1 for the
     * uuid.
     */
    public enum ItemColumn {
        NAME, UUID, COLOR
    }

    public XpressMenuItemCatalogFragment() {
        // Required empty public constructor
        mCrumbHelper = new CrumbHelper(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the crumb trail and the adapter
        // survive a rotation.
        setRetainInstance(true);

        mItemImageDataSource = new ItemImageDataSource(getContext());
        mItemImageDataSource.open();

        // Stored sizes are in dp and are converted to pixels for the adapter; the defaults are 256
        // dp for height and 20 for the text size.
        buttonHeight = mSharedPreferences.getInt(getString(R.string.saved_xpressmenu_catalog_height),
                256);

        mAdapter = new ItemAdapter(
                FormatHelper.getPixelsFromDp(buttonHeight, getResources().getDisplayMetrics()),
                mSharedPreferences.getInt(getString(R.string.saved_xpressmenu_catalog_font_size),
                        20));

        mAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CrumbMenuItem item) {
                switch (item.getItemType()) {
                    case CATEGORY:
                    case SUBCATEGORY:
                        selectCategory(item);
                        break;
                    case ITEM:
                        // The progress bar shown here is hidden elsewhere. The overlay blocks
                        // further taps for 2000 ms, or until the host calls enableView first.
                        mProgressBar.setVisibility(View.VISIBLE);
                        mListener.onItemSelected(item.getUuid(), item.getDrawable(), item.getOptionLimit());
                        mViewDisable.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(() -> mViewDisable.setVisibility(View.GONE), 2000);
                        break;
                    case SET:
                        // The SET entry is only inserted when a SET_LIST reply has at least one
                        // row.
                        mListener.onSwap();
                        break;
                }
            }

            @Override
            public void onItemLongClick(CrumbMenuItem item) {
                // A long press shows the full item name, which may not fit on its button.
                Snackbar.make(mBaseView, item.getName(), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Pushes the category onto the crumb trail and clears the grid before asking for its children,
     * so the old entries never mix with the new ones.
     */
    private void selectCategory(CrumbMenuItem item) {
        mCrumbHelper.addCrumb(item);
        mAdapter.clearItems();
        requestItem(item.getUuid());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_xpressmenu_item_catalog, container, false);
        mViewDisable = mBaseView.findViewById(R.id.view_disable);
        // An empty listener makes the overlay clickable, so it consumes touches that would
        // otherwise reach the buttons beneath it.
        mViewDisable.setOnClickListener(v -> {
        });

        RecyclerView recyclerView = mBaseView.findViewById(android.R.id.list);
        buttonWidth = mSharedPreferences.getInt(getString(R.string.saved_xpressmenu_catalog_width), 256);
        // The stored width, 256 dp by default, is converted to pixels and passed to the grid
        // layout manager.
        recyclerView.setLayoutManager(new CustomGridLayoutManager(getContext(),
                FormatHelper.getPixelsFromDp(buttonWidth, getResources().getDisplayMetrics()))
        );
        recyclerView.setAdapter(mAdapter);

        mProgressBar = mBaseView.findViewById(R.id.progress_xpressmenu_item_catalog);

        return mBaseView;
    }

    /**
     * Clears the grid only when there is a trail to leave, then empties the trail through the
     * crumb helper.
     */
    public void actionHome() {
        if (!mCrumbHelper.isEmpty()) {
            mAdapter.clearItems();
        }
        mCrumbHelper.clearCrumbs();
    }

    /**
     * Same as actionHome but drops only the last crumb.
     */
    public void actionBack() {
        if (!mCrumbHelper.isEmpty()) {
            mAdapter.clearItems();
        }
        mCrumbHelper.deleteLastCrumb();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnItemSelectedListener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnItemSelectedListener) {
            mListener = (OnItemSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnItemSelectedListener");
        }
        // The version gates option-limit parsing in populateAdapter.
        mVersion = VersionHelper.getVersion(context);
        sColorSet = ContextCompat.getColor(context, R.color.button_set);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        showButtonImage = mSharedPreferences.getBoolean(getString(R.string.saved_show_button_image), true);
        if (!mItemImageDataSource.isOpen()) {
            mItemImageDataSource.open();
        }
        // Each resume clears the grid and regenerates the current crumb, which refills the grid
        // through onGenerateCrumb.
        mAdapter.clearItems();
        mCrumbHelper.generateCrumb();
    }

    @Override
    public void onPause() {
        // Closed on pause and reopened in onResume, so image lookups made while paused find it
        // closed and load no image.
        mItemImageDataSource.close();
        super.onPause();
    }

    public View getBaseView() {
        return mBaseView;
    }

    public CrumbHelper getCrumbHelper() {
        return mCrumbHelper;
    }

    public void setCrumbHelper(CrumbHelper crumbHelper) {
        this.mCrumbHelper = crumbHelper;
    }

    /**
     * Root request; its reply is handled in the CATEGORY_INITIAL case and does not use the latch.
     */
    private void requestCategory() {
        mProgressBar.setVisibility(View.VISIBLE);
        mTCPHelper.sendRequest(TCPHelper.Protocol.CATEGORY_INITIAL);
    }

    private void requestItem(String uuid) {
        mProgressBar.setVisibility(View.VISIBLE);
        mTCPHelper.sendRequest(TCPHelper.Protocol.CATEGORY_SUB, uuid);
        mTCPHelper.sendRequest(TCPHelper.Protocol.CATEGORY_ITEM, uuid);
        // Both CATEGORY_SUB and CATEGORY_ITEM replies count this latch down, so the count of 2
        // must match the two requests above. The latch is static so CountDownTask can reach it,
        // and each call replaces it. The previous latch is released so its task finishes, and
        // its outstanding replies are added to the new count.
        int pending = 0;
        // For example, if the previous latch still waits on one reply, it is drained to zero and
        // the new latch starts at 2 + 1 = 3.
        if (mCountDownLatch != null) {
            pending = (int) mCountDownLatch.getCount();
            while (mCountDownLatch.getCount() > 0) {
                mCountDownLatch.countDown();
            }
        }
        final CountDownLatch latch = new CountDownLatch(2 + pending);
        mCountDownLatch = latch;
        // Clicks stay ignored until both replies have arrived and the list is sorted.
        mAdapter.setEnabled(false);
        new CountDownTask(() -> {
            // A task left over from a replaced latch sees a newer latch here and returns without
            // touching the adapter.
            if (latch != mCountDownLatch) {
                return;
            }
            mAdapter.sortMenuItems();
            mAdapter.setEnabled(true);
            mProgressBar.setVisibility(View.GONE);
        }).execute();
    }

    public void setOnCrumbChangeListener(OnCrumbChangeListener onCrumbChangeListener) {
        this.mOnCrumbChangeListener = onCrumbChangeListener;
    }

    public void enableView() {
        mViewDisable.setVisibility(View.GONE);
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams requestParams) {
        switch (requestParams.getProtocol()) {
            case CATEGORY_INITIAL:
                // Clears first because a root reply replaces everything shown.
                mAdapter.clearItems();

                // Asks for the set list; its reply may add a "View Sets" button in front of the
                // categories.
                mTCPHelper.sendRequest(TCPHelper.Protocol.SET_LIST);
                populateAdapter(requestParams.getOutput(), CrumbItem.ItemType.CATEGORY);

                mProgressBar.setVisibility(View.GONE);
                break;
            case CATEGORY_SUB:
                populateAdapter(requestParams.getOutput(), CrumbItem.ItemType.SUBCATEGORY);
                // Each of these two replies accounts for one of the counts the latch was created
                // with in requestItem.
                mCountDownLatch.countDown();
                break;
            case CATEGORY_ITEM:
                populateAdapter(requestParams.getOutput(), CrumbItem.ItemType.ITEM);
                mCountDownLatch.countDown();
                break;
            case SET_LIST:
                // Inserted at position 0 so the sets button leads the list, and only when the
                // reply holds at least one row.
                if (FormatHelper.splitValueInputString(requestParams.getOutput()).length > 0) {
                    mAdapter.insertMenuItem(0, new CrumbMenuItem("View Sets", "", CrumbItem.ItemType.SET,
                            sColorSet));
                }
                break;
        }
    }

    /**
     * Splits the reply into rows and each row into columns, builds one CrumbMenuItem per usable
     * row, and appends the whole batch to the adapter with a single notify.
     */
    private void populateAdapter(String output, CrumbItem.ItemType itemType) {
        String[] pair = FormatHelper.splitValueInputString(output);
        Bitmap image;

        List<CrumbMenuItem> menuItems = new ArrayList<>();
        // If the reply has no rows, an empty batch is added and the grid is left unchanged.
        for (String row : pair) {
            String[] columns = FormatHelper.splitInputString(row);

            // Don't show serialized items.
            if (itemType == CrumbItem.ItemType.ITEM &&
                    columns[COLUMN_SERIAL_ITEM].contentEquals("1")) {
                continue;
            }

            // Rows are kept only when they have more than one column and a non-empty name and
            // uuid.
            if (columns.length > 1 && !TextUtils.isEmpty(columns[ItemColumn.NAME.ordinal()])
                    && !TextUtils.isEmpty(columns[ItemColumn.UUID.ordinal()])) {
                // Check for a button image
                if (showButtonImage && mItemImageDataSource.isOpen() &&
                        mItemImageDataSource.getObject(columns[ItemColumn.UUID.ordinal()]) != null) {
                    image = ImageHelper.stringToBitmap(mItemImageDataSource.getObject(
                            columns[ItemColumn.UUID.ordinal()]).getValue(), 128, 128);
                } else {
                    image = null;
                }
                // A colour of 0 means no colour and makes bindData fall back to the default for
                // the item type; an empty colour column gives 0.
                int color = 0;
                int optionLimit = 0;
                switch (itemType) {
                    case CATEGORY:
                        color = columns[COLUMN_COLOR_CATEGORY].isEmpty() ? 0 : Integer.parseInt(columns[2]);
                        break;
                    case SUBCATEGORY:
                        color = columns[COLUMN_COLOR_SUBCATEGORY].isEmpty() ? 0 : Integer.parseInt(columns[3]);
                        break;
                    case ITEM:
                        color = columns[COLUMN_COLOR_ITEM].isEmpty() ? 0 : Integer.parseInt(columns[11]);
                        // The option limit is read only for AUGUST2017 or later; older versions
                        // keep 0, and an empty column also gives 0.
                        if (mVersion.compareTo(VersionHelper.Version.AUGUST2017) >= 0) {
                            optionLimit = Integer.parseInt(TextUtils.isEmpty(columns[COLUMN_OPTIONS_LIMIT]) ?
                                    "0" : columns[COLUMN_OPTIONS_LIMIT]);
                        }
                        break;
                }
                menuItems.add(new CrumbMenuItem(
                        columns[ItemColumn.NAME.ordinal()],
                        columns[ItemColumn.UUID.ordinal()],
                        itemType,
                        color,
                        optionLimit,
                        image != null ? new BitmapDrawable(requireContext().getResources(), image) : null));
            }
        }
        mAdapter.addMenuItems(menuItems);
    }

    /**
     * An empty uuid stands for the root of the trail and loads categories; any other uuid loads
     * that category's subcategories and items.
     */
    @Override
    public void onGenerateCrumb(String crumbName, String crumbUuid) {
        if (TextUtils.isEmpty(crumbUuid)) {
            requestCategory();
        } else {
            requestItem(crumbUuid);
        }
    }

    @Override
    public void onCrumbChanged(String message) {
        // Passes the new trail depth to the listener set through setOnCrumbChangeListener.
        mOnCrumbChangeListener.onCrumbChanged(mCrumbHelper.getCrumbSize());
    }

    /**
     * Host callbacks: a chosen item with its uuid, button image and option limit, and a tap on the
     * sets button.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(String itemId, Drawable buttonDrawable, int optionLimit);

        void onSwap();
    }

    interface OnCrumbChangeListener {
        void onCrumbChanged(int size);
    }

    /**
     * Backs the grid with one list of CrumbMenuItem, and handles the clicks of every row view
     * itself so it can map a view to its list position.
     */
    private static class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder>
            implements View.OnClickListener, View.OnLongClickListener {
        private List<CrumbMenuItem> menuItems = new ArrayList<>();
        /**
         * Turned off by requestItem while replies are pending, so taps on half-loaded lists are
         * ignored.
         */
        private boolean enabled = true;
        private final int height;
        private final int textSize;

        // Event listener for button click/longclick
        interface OnItemClickListener {
            void onItemClick(CrumbMenuItem item);

            void onItemLongClick(CrumbMenuItem item);
        }
        private OnItemClickListener onItemClickListener;

        ItemAdapter(int height, int textSize) {
            this.height = height;
            this.textSize = textSize;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null && enabled) {
                // The position comes from the parent RecyclerView's layout position; views without
                // a position are ignored.
                int position = ((RecyclerView) v.getParent()).getChildLayoutPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(menuItems.get(position));
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (onItemClickListener != null && enabled) {
                int position = ((RecyclerView) v.getParent()).getChildLayoutPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemLongClick(menuItems.get(position));
                    // Returns true only when the long press was handled; otherwise the event is
                    // left unconsumed.
                    return true;
                }
            }
            return false;
        }

        void addMenuItems(List<CrumbMenuItem> menuItemList) {
            // Recreates the list if it is null and then appends in arrival order; sorting happens
            // later, in sortMenuItems.
            if (this.menuItems == null) {
                this.menuItems = new ArrayList<>();
            }
            this.menuItems.addAll(menuItemList);
            notifyDataSetChanged();
        }

        /**
         * The list must hold at least index entries, or add throws.
         */
        void insertMenuItem(int index, CrumbMenuItem menuItem) {
            this.menuItems.add(index, menuItem);
            notifyDataSetChanged();
        }

        public List<CrumbMenuItem> getMenuItems() {
            return menuItems;
        }

        void sortMenuItems() {
            // Sorts in place and notifies. The caller's completion step runs after both
            // batches were added.
            Collections.sort(menuItems);
            // Sorting uses the natural ordering of CrumbMenuItem.
            notifyDataSetChanged();
        }

        void clearItems() {
            menuItems.clear();
            notifyDataSetChanged();
        }

        /**
         * Holds one grid cell: a button sized to the adapter's height in pixels, with the name
         * text and an optional image above it.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            final Button buttonMenuItem;
            final TextView textMenuItem;
            final ImageView imageMenuItem;

            ItemViewHolder(View view) {
                super(view);
                buttonMenuItem = view.findViewById(R.id.xpressmenu_item_catalog_button);
                ViewGroup.LayoutParams buttonLayoutParams = buttonMenuItem.getLayoutParams();
                buttonLayoutParams.height = height;
                buttonMenuItem.setLayoutParams(buttonLayoutParams);
                textMenuItem = view.findViewById(R.id.xpressmenu_item_catalog_text);
                imageMenuItem = view.findViewById(R.id.xpressmenu_item_catalog_image);
            }

            public void bindData(int position) {
                CrumbMenuItem menuItem = menuItems.get(position);

                // Change button background
                if (menuItem.getColor() != 0) {
                    int buttonColor = menuItem.getColor();
                    // mutate() gives this button its own drawable state, so the colour filter does
                    // not spread to other buttons sharing the same background.
                    buttonMenuItem.getBackground().mutate().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);

                    // Black text if any color channel is above 150, white text otherwise
                    if (Color.red(buttonColor) > 150
                            || Color.green(buttonColor) > 150
                            || Color.blue(buttonColor) > 150) {
                        textMenuItem.setTextColor(Color.BLACK);
                    } else {
                        textMenuItem.setTextColor(Color.WHITE);
                    }
                } else {
                    // With no colour of its own, a button takes the default for its type; a SET
                    // entry matches no case and keeps 0.
                    int buttonColor = 0;
                    switch (menuItem.getItemType()) {
                        case CATEGORY:
                            buttonColor = ContextCompat.getColor(itemView.getContext(), R.color.button_category);
                            break;
                        case SUBCATEGORY:
                            buttonColor = ContextCompat.getColor(itemView.getContext(), R.color.button_subcategory);
                            break;
                        case ITEM:
                            buttonColor = ContextCompat.getColor(itemView.getContext(), R.color.button_item);
                            break;
                    }
                    buttonMenuItem.getBackground().mutate().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
                    textMenuItem.setTextColor(Color.WHITE);
                }

                textMenuItem.setText(menuItem.getName());
                textMenuItem.setTextSize(textSize);
                // The line count is only known after layout, so the image height is computed in a
                // posted runnable.
                textMenuItem.post(() -> {
                    int lines = textMenuItem.getLineCount();
                    FrameLayout.LayoutParams textMenuItemLayoutParams =
                            (FrameLayout.LayoutParams) textMenuItem.getLayoutParams();
                    ViewGroup.LayoutParams imageMenuItemLayoutParams =
                            imageMenuItem.getLayoutParams();
                    // Image area is the button height less one text size and one top margin per text
                    // line, plus one more top margin. For example, 256 - 20*2 - 8*2 - 8 = 192 with
                    // height 256, text size 20, 2 lines and margin 8, all in pixels.
                    imageMenuItemLayoutParams.height = height - (int) (textMenuItem.getTextSize() * lines)
                            - (textMenuItemLayoutParams.topMargin * lines) - textMenuItemLayoutParams.topMargin;
                    imageMenuItem.setLayoutParams(imageMenuItemLayoutParams);
                });
                // A null drawable clears any image left by an earlier binding of this reused view.
                imageMenuItem.setImageDrawable(menuItem.getDrawable());
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_xpressmenu_item_catalog_entry,
                            parent, false);
            // The adapter itself is the click and long-click listener for every row view.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder,
                                     int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            // Reports 0 when the list is null.
            return menuItems == null ? 0 : menuItems.size();
        }

    }

    /**
     * Blocks a background thread on the static latch and then runs its listener through
     * onPostExecute on the main thread, where the adapter and views may be changed.
     */
    private static class CountDownTask extends AsyncTask<Void, Void, Void> {
        private final OnCountdownCompleteListener mListener;

        CountDownTask(OnCountdownCompleteListener listener) {
            mListener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Waits on whichever latch the static field holds when this line runs; the wait
                // ends once that latch reaches zero, or on interruption.
                mCountDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs even after an interruption, so the listener is always called once the
            // background work returns.
            mListener.onCountdownComplete();
        }

        interface OnCountdownCompleteListener {
            void onCountdownComplete();
        }
    }
}
