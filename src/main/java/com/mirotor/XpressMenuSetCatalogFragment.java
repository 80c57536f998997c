/*
 * Shows a grid of menu-set buttons built from the server's set list, with an extra "View Items"
 * button always placed first, and reports the tapped set to the host activity. onResume clears the
 * grid, reopens the image store and sends a SET_LIST request; the reply arrives in
 * onMessageReceived, which hands it to populateAdapter to parse rows and attach optional item
 * images. SetAdapter owns the row list and forwards row clicks to the fragment, which shows the
 * progress bar, notifies the listener and blocks further taps for two seconds. Button height and
 * grid width come from saved preferences.
 */
package com.mirotor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.database.ItemImageDataSource;
import com.mirotor.database.ManagedObject;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.CustomGridLayoutManager;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ImageHelper;
import com.mirotor.helper.TCPHelper;

import java.util.ArrayList;
import java.util.List;

public class XpressMenuSetCatalogFragment extends BaseFragment {
    public static final String TAG = "com.MiroTor.XpressMenuSetCatalogFragment.TAG";
    /**
     * Set in onAttach from the host context and nulled in onDetach, so it is only non-null while
     * attached.
     */
    private OnSetSelectedListener mListener;
    private SetAdapter mAdapter;
    private View mBaseView;
    private ProgressBar mProgressBar;

    // Variable to hold color for the different list items
    static int sColorCategory, sColorSet;

    // Item image data source object
    private ItemImageDataSource mItemImageDataSource;

    // Preferences to update
    private Boolean showButtonImage;

    // View to disable all icons when one is pressed
    private View mViewDisable;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so onCreate runs once and the adapter, its click listener and the image source
        // survive configuration changes while the view is rebuilt.
        setRetainInstance(true);
        int height = mSharedPreferences.getInt(getString(R.string.saved_xpressmenu_catalog_height), 256);
        // Saved height is in dp (default 256) and is converted to pixels once here; the adapter
        // applies it to every button it creates.
        mAdapter = new SetAdapter(FormatHelper.getPixelsFromDp(height, getResources().getDisplayMetrics()));
        mAdapter.setOnSetClickListener(new SetAdapter.OnSetClickListener() {
            @Override
            public void onSetClicked(MenuSet set) {
                // The progress bar stays visible until the next SET_LIST reply reaches
                // onMessageReceived.
                mProgressBar.setVisibility(View.VISIBLE);
                mListener.onSetSelected(set);
                // The overlay swallows taps for 2000 ms so a second set cannot be chosen while the
                // first is being handled.
                mViewDisable.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewDisable.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        });

        // Setup image data source
        mItemImageDataSource = new ItemImageDataSource(getContext());
        // Also reopened in onResume and closed in onPause, so lookups in populateAdapter happen
        // only between those two calls.
        mItemImageDataSource.open();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Store the root/base view object
        mBaseView = inflater.inflate(R.layout.fragment_xpressmenu_set_catalog, container, false);

        // Swallow clicks so the views underneath cannot be pressed
        View.OnClickListener doNothingOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        // Layered over the grid; its empty click listener consumes taps while it is visible.
        mViewDisable = mBaseView.findViewById(R.id.view_disable);
        mViewDisable.setOnClickListener(doNothingOnClickListener);

        //Set the appropriate resource ID
        RecyclerView recyclerView = mBaseView.findViewById(android.R.id.list);

        // Setup the layout manager based on the saved width
        int width = mSharedPreferences.getInt(getString(R.string.saved_xpressmenu_catalog_width), 256);
        // Saved width is in dp (default 256) and converted to pixels before it reaches the layout
        // manager.
        recyclerView.setLayoutManager(new CustomGridLayoutManager(getContext(), FormatHelper.getPixelsFromDp(width, getResources().getDisplayMetrics())));
        recyclerView.setAdapter(mAdapter);
        mProgressBar = mBaseView.findViewById(R.id.progress_xpressmenu_set_catalog);

        // Return the root/base view
        return mBaseView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify listener has implemented interface
        if (context instanceof OnSetSelectedListener) {
            mListener = (OnSetSelectedListener) context;
        } else {
            // The host activity must implement OnSetSelectedListener; otherwise attaching fails at
            // once.
            throw new RuntimeException(context.toString() + " must implement OnSetSelectedListener");
        }

        // Load the button colors
        sColorCategory = ContextCompat.getColor(context, R.color.button_category);
        sColorSet = ContextCompat.getColor(context, R.color.button_set);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        showButtonImage = mSharedPreferences.getBoolean(getString(R.string.saved_show_button_image), true);
        // Emptied before the request so rows from an earlier visit do not remain while the new
        // list loads.
        mAdapter.clearMenuSets();
        mItemImageDataSource.open();
        mProgressBar.setVisibility(View.VISIBLE);
        mTCPHelper.sendRequest(TCPHelper.Protocol.SET_LIST);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();

        // Close the image data source
        mItemImageDataSource.close();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMessageReceived(TCPHelper.RequestParams requestParams) {
        // Only the set list response is handled here
        final TCPHelper.Protocol[] protocols = {
                TCPHelper.Protocol.SET_LIST,
        };
        // Any message whose protocol is not SET_LIST is ignored.
        if (requestParams.getProtocol() == protocols[0]) {
            populateAdapter(requestParams.getOutput());
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Populate the recycler view adapter
     * @param outputString The string to parse and add to adapter
     */
    private void populateAdapter(String outputString) {
        // Cleared again here so a reply arriving after other rows were added still replaces the
        // list instead of appending to it.
        mAdapter.clearMenuSets();
        String[] valuePairs = FormatHelper.splitValueInputString(outputString);
        List<MenuSet> temp = new ArrayList<>();
        String[] fields;

        // Add the default returning the results button in the first slot
        temp.add(new MenuSet("View Items", "", null));

        // Populate the remaining button
        for (String valuePair : valuePairs) {
            // Each value pair yields fields indexed by SET_LIST_COLUMN: name at 0, set uuid at 1,
            // master item uuid at 2.
            fields = FormatHelper.splitInputString(valuePair);
            Bitmap bitmap = null;
            // Don't grab bitmap if show button image in not set to true
            if(showButtonImage && mItemImageDataSource.isOpen()) {
                // With fewer than three fields the lookup uses an empty uuid instead of indexing
                // past the array.
                ManagedObject itemImage = mItemImageDataSource.getObject(fields.length > 2 ? fields[SET_LIST_COLUMN.ITEM_UUID.ordinal()] : "");
                if(itemImage != null) {
                    // Fetches the stored image string for the master item again and converts it
                    // with ImageHelper, passing 128 and 128 as the size arguments.
                    bitmap = ImageHelper.stringToBitmap(mItemImageDataSource.getObject(fields[SET_LIST_COLUMN.ITEM_UUID.ordinal()]).getValue(), 128, 128);
                }
            }
            Drawable drawable;
            if(bitmap != null) {
                drawable = new BitmapDrawable(getContext().getResources(), bitmap);
            } else {
                drawable = null;
            }

            // The row's name and set uuid become the button text and its uuid; a row with an empty
            // uuid is styled like the "View Items" button.
            temp.add(new MenuSet(fields[0], fields[1], drawable));
        }
        // Added in one batch so the adapter refreshes once for the whole list.
        mAdapter.addMenuSets(temp);
    }

    /* 0: Name of item set
     * 1: UUID of item set
     * 2: UUID of master item
     */
    private enum SET_LIST_COLUMN {
        /**
         * Ordinals serve as field indexes, so reordering these constants changes which column is
         * read; ITEM_UUID.ordinal() is 2.
         */
        SET_NAME, ITEM_SET_UUID, ITEM_UUID
    }

    interface OnSetSelectedListener {
        void onSetSelected(MenuSet set);
    }

    /**
     * One adapter instance is the click listener for every row, so it works out which row was
     * tapped from the clicked view's position.
     */
    private static class SetAdapter extends RecyclerView.Adapter<SetAdapter.SetViewHolder> implements View.OnClickListener {
        private final List<MenuSet> menuSets;
        /**
         * Button height in pixels, fixed at construction and applied to each view holder.
         */
        final int height;
        private OnSetClickListener onSetClickListener;

        SetAdapter(int height) {
            this.height = height;
            this.menuSets = new ArrayList<>();
        }

        public OnSetClickListener getOnSetClickListener() {
            return onSetClickListener;
        }

        void setOnSetClickListener(OnSetClickListener onSetClickListener) {
            this.onSetClickListener = onSetClickListener;
        }

        @Override
        public void onClick(View v) {
            if(onSetClickListener == null) {
                return;
            }

            // Row views are direct children of the RecyclerView, so the parent cast yields the
            // list that holds the tapped view.
            RecyclerView rv = (RecyclerView) v.getParent();
            int position = rv.getChildLayoutPosition(v);
            // NO_POSITION is skipped so a view without a layout position triggers no callback.
            if (position != RecyclerView.NO_POSITION) {
                // Layout position maps straight to menuSets, which holds "View Items" at index 0
                // followed by the server rows in order.
                onSetClickListener.onSetClicked(menuSets.get(position));
            }
        }

        void addMenuSets(List<MenuSet> menuSets) {
            if (this.menuSets == null) {
                menuSets = new ArrayList<>();
            }

            // Appends to the existing list; callers clear it first to replace rows.
            this.menuSets.addAll(menuSets);
            notifyDataSetChanged();
        }

        void clearMenuSets() {
            this.menuSets.clear();
            notifyDataSetChanged();
        }

        class SetViewHolder extends RecyclerView.ViewHolder {
            final Button button;
            final ImageView imageView;
            final TextView textView;

            SetViewHolder(View itemView) {
                super(itemView);
                button = itemView.findViewById(R.id.xpressmenu_set_catalog_button);
                ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
                // Every button gets the same pixel height, giving rows of equal size in the grid.
                layoutParams.height = height;
                button.setLayoutParams(layoutParams);
                imageView = itemView.findViewById(R.id.xpressmenu_set_catalog_image);
                layoutParams = imageView.getLayoutParams();
                // Subtract 36 pixels to make room for padding, margin, and height of text view
                layoutParams.height = height - 15 * 2 - 1 * 2 - 4 * 1;
                imageView.setLayoutParams(layoutParams);
                textView = itemView.findViewById(R.id.xpressmenu_set_catalog_text);
            }

            public void bindData(int position) {
                MenuSet menuSet = menuSets.get(position);
                // Set background color based on the type of item being bound
                int colorOfButton;
                // An empty uuid selects the category color with white text; any other uuid gets
                // the set color with black text.
                if (menuSet.getUuid().isEmpty()) {
                    colorOfButton = sColorCategory;
                    textView.setTextColor(Color.WHITE);
                } else {
                    colorOfButton = sColorSet;
                    textView.setTextColor(Color.BLACK);
                }
                // mutate() gives this button its own background state, so the MULTIPLY tint does
                // not spread to other buttons sharing the drawable.
                button.getBackground().mutate().setColorFilter(colorOfButton, PorterDuff.Mode.MULTIPLY);
                // A null drawable clears the image, so a recycled holder does not keep a previous
                // row's picture.
                imageView.setImageDrawable(menuSet.getDrawable());
                // Set the text of the button to be the name of the set
                String text = menuSet.getName();
                textView.setText(text);
            }
        }

        @NonNull
        @Override
        public SetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_xpressmenu_set_catalog_entry, parent, false);
            // The adapter itself handles the click and resolves the row in onClick.
            view.setOnClickListener(this);
            return new SetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SetViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return menuSets == null ? 0 : menuSets.size();
        }

        interface OnSetClickListener {
            void onSetClicked(MenuSet set);
        }
    }

    /**
     * Entries with an empty uuid are treated by bindData as the category-style button rather than
     * a set.
     */
    static class MenuSet {
        private String name, uuid;
        private Drawable drawable;

        MenuSet(String name, String uuid, Drawable drawable) {
            this.name = name;
            this.uuid = uuid;
            this.drawable = drawable;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
