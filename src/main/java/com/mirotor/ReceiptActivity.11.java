package com.mirotor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;
import com.mirotor.database.ItemImageDataSource;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.CrumbHelper;
import com.mirotor.helper.CustomImageView;
import com.mirotor.helper.CustomTextView;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ImageHelper;
import com.mirotor.helper.ReceiptItem;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Receipt screen. It receives crumb, item search, item selection and set selection callbacks from
 * the catalog fragments, and shows the receipt lines through ItemAdapter.
 */
public class ReceiptActivity extends BaseActivity implements
        ReceiptItemCatalogFragment.OnCrumbChangeListener,
        ReceiptItemCatalogFragment.OnItemSearchListener,
        ReceiptItemCatalogFragment.OnItemSelectedListener,
        ReceiptSetCatalogFragment.OnSetSelectListener,
        CrumbHelper.CrumbListener {

    // Fragments
    private ReceiptFragment mReceiptFragment;
    private DataFragment mDataFragment;

    // Database
    private ItemImageDataSource mItemImageDataSource;

    // Objects
    private List<ReceiptItem> mList;
    private boolean mShowDisplayImage;
    private ItemAdapter mAdapter;


    /**
     * Mutable two-value holder. groupSimilarSet stores a set header's list index in h and the
     * number of rows that follow it in i.
     */
    public static class Pair<Header, Item> {
        private Header h;
        private Item i;
        public Pair(Header first, Item second) {
            this.h = first;
            this.i = second;
        }
        Header getH() {
            return this.h;
        }
        public Item getI() {
            return this.i;
        }
        void setH(Header newHeader) {
            this.h = newHeader;
        }
        public void setI(Item newItem) {
            this.i = newItem;
        }
    }

    /**
     * Shows receipt lines. It tracks one selected row and one updated row, and both start at
     * RecyclerView.NO_POSITION. When groupItems is true, swap merges equal plain lines and
     * groupSimilarSet merges equal sets.
     */
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

        private List<ReceiptItem> items;
        private final boolean groupItems;
        private final SparseBooleanArray selectedItem;
        private int selectedItemPosition;
        private int updatedItemPosition;

        /**
         * Selection is single-choice. Toggling the selected row clears the selection. Toggling
         * another row unmarks the old row first, so at most one key in selectedItem is true.
         */
        void toggleSelection(int position) {
            if (selectedItem.get(position, false)) {
                selectedItemPosition = RecyclerView.NO_POSITION;
                selectedItem.delete(position);
            } else {
                // indicates old position
                if (selectedItemPosition != RecyclerView.NO_POSITION) {
                    selectedItem.put(selectedItemPosition, false);
                }
                selectedItem.put(position, true);
                notifyItemChanged(selectedItemPosition);
                // reset selected sel pos
                selectedItemPosition = position;
            }
            notifyItemChanged(position);
            notifyDataSetChanged();
        }

        int getUpdatedItemPosition() {
            return updatedItemPosition;
        }

        void setUpdatedItemPosition(int position) {
            updatedItemPosition = position;
        }

        /**
         * NO_POSITION is -1, so this returns null until a position has been set.
         */
        public ReceiptItem getUpdatedItem() {
            if (updatedItemPosition < 0) return null;
            return items.get(updatedItemPosition);
        }

        int getSelectedItemPosition() {
            return selectedItemPosition;
        }

        ReceiptItem getSelectedItem() {
            if (selectedItemPosition < 0) return null;
            return items.get(selectedItemPosition);
        }

        /**
         * getChildLayoutPosition returns NO_POSITION for a view that is not laid out yet, so those
         * clicks are ignored.
         */
        @Override
        public void onClick(View view) {
            RecyclerView parent = (RecyclerView) view.getParent();
            int pos = parent.getChildLayoutPosition(view);
            if (pos != RecyclerView.NO_POSITION) {
                toggleSelection(pos);
            }
        }

        @Override
        public boolean onLongClick(View v) { return false; }


        public class ItemCompactViewHolder extends RecyclerView.ViewHolder {
            protected final View entryRow;
            protected final CustomTextView textIndex;
            protected final CustomImageView image;
            protected final CustomTextView textItem;
            protected final CustomTextView textQuantity;
            protected final CustomTextView textOption;
            protected final CustomTextView textRemark;
            protected final CustomTextView textPrice;

            public ItemCompactViewHolder(View view) {
                super(view);
                view.setOnClickListener(v -> {});
                entryRow = view.findViewById(R.id.entry_row_01);
                textIndex = view.findViewById(R.id.index);
                image = view.findViewById(R.id.image);
                textItem = view.findViewById(R.id.xpressreceipt_name);
                textQuantity = view.findViewById(R.id.xpressreceipt_quantity);
                textOption = view.findViewById(R.id.xpressreceipt_option);
                textRemark = view.findViewById(R.id.xpressreceipt_remark);
                textRemark.setOnClickListener(v -> showRemarkDialog(getAdapterPosition()));
                textPrice = view.findViewById(R.id.xpressreceipt_price);
            }

            /**
             * Column widths are LinearLayout weights read from preferences. The defaults are item
             * 1, quantity 1, option 1, remark 2 and price 1. The row width defaults to 1000 px.
             */
            public void bindData(int position) {
                ReceiptItem item = items.get(position);
                int entryWidth = mSharedPreferences.getInt(
                        getString(R.string.saved_receipt_width), 1000);
                entryRow.getLayoutParams().width = entryWidth;
                LinearLayout.LayoutParams params;
                if (item.isSetItem()) {
                    textIndex.setBackground(ContextCompat.getDrawable(textIndex.getContext(), R.drawable.list_item_set));
                } else {
                    textIndex.setBackground(ContextCompat.getDrawable(textIndex.getContext(), R.drawable.list_item_column_0));
                }

                Bitmap imageBitmap = null;
                // The image is looked up only when the image source is open and images are
                // enabled. Otherwise the upload placeholder is shown.
                if (mItemImageDataSource.isOpen() && mShowDisplayImage) {
                    if (mItemImageDataSource.getObject(item.getItemUUID()) != null) {
                        imageBitmap = ImageHelper.stringToBitmap(
                                mItemImageDataSource.getObject(item.getItemUUID()).getValue(), 100, 100);
                    }
                }

                if (imageBitmap != null) {
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                    roundedDrawable.setCornerRadius(5.0f);
                    image.setImageDrawable(roundedDrawable);
                    image.setBackgroundColor(0);
                } else {
                    image.setImageDrawable(getResources().getDrawable(R.drawable.btn_upload_image));
                    if (!mShowDisplayImage) {
                        // When images are hidden, the image view is removed and the item name
                        // takes weight 2 on a full-height row.
                        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);
                        image.setVisibility(View.GONE);
                        textItem.setLayoutParams(params);
                    }
                }

                textIndex.setText(item.getIndex());
                textItem.setText(item.getItem());
                // This replaces any name params set above with the preference weight.
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                        mSharedPreferences.getInt(getString(R.string.saved_receipt_item_width), 1));
                textItem.setLayoutParams(params);

                // Quantity
                textQuantity.setText(item.getQuantity());
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                        mSharedPreferences.getInt(getString(R.string.saved_receipt_quantity_width), 1));
                textQuantity.setLayoutParams(params);

                // Options
                if (!TextUtils.isEmpty(item.getOptionString()))
                    textOption.setText(String.format(
                        "%s\nAdd: %s", item.getOptionString(), item.getOptionPrice()));
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                        mSharedPreferences.getInt(getString(R.string.saved_receipt_option_width), 1));
                textOption.setLayoutParams(params);

                // Remark
                textRemark.setText(item.getRemark());
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                        mSharedPreferences.getInt(getString(R.string.saved_receipt_remark_width), 2));
                textRemark.setLayoutParams(params);

                // Price
                textPrice.setText(FormatHelper.formatCurrencyDisplay(item.getPrice()));
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                        mSharedPreferences.getInt(getString(R.string.saved_receipt_price_width), 1));
                textPrice.setLayoutParams(params);

                // Show options on click textView
                textOption.setOnClickListener(v -> {
                    if (mList.get(getAdapterPosition()).getOptionCount() != 0)
                        showItemOptions(getAdapterPosition(), false, "");
                    else makeSnackBar("No item options");
                });
            }
        }

        /**
         * Always reports a match, whatever the arguments.
         */
        public boolean isIdentical(ReceiptItem item, ReceiptItem item1) {
            return true;
        }

        /**
         * Rebuilds the list from data. When grouping, a later line that compares equal to an
         * earlier one is merged into it. This applies only to a plain line (not a set header, set
         * item, custom price or serial-controlled line, and with no POS detail UUID) that has the
         * same discount and set ID. Its quantity is added to the earlier line and it is removed.
         * For example, two equal lines with quantities 2 and 3 become one line with quantity 5.
         */
        void swap(List<ReceiptItem> data) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.clear();

            if (groupItems) {
                for (int i = 0; i < data.size(); i++) {
                    ReceiptItem item = data.get(i);
                    if (i + 1 != data.size()) {
                        // Removing through this subList iterator removes the line from data
                        // itself, so the caller's list shrinks. The outer loop's data.size() also
                        // drops.
                        Iterator<ReceiptItem> iterator = data.subList(i + 1, data.size()).iterator();
                        while (iterator.hasNext()) {
                            ReceiptItem otherItem = iterator.next();
                            if (item.compareTo(otherItem) == 0) {
                                if (!item.isSetHeader() && !item.isSetItem()
                                        && !item.isCustomPrice() && !item.isSerialControl()
                                        && TextUtils.isEmpty(item.getPosDetailUUID()) &&
                                        item.getDiscount() == otherItem.getDiscount() &&
                                        item.getSetID().contentEquals(otherItem.getSetID())) {
                                    item.addQuantity(otherItem.getQuantityFloat());
                                    // The merged line becomes the selected and updated row.
                                    toggleSelection(i);
                                    mAdapter.setUpdatedItemPosition(i);
                                    iterator.remove();
                                }
                            }
                        }
                    }
                }
            }
            items.addAll(data);

            // Only non-set-item lines are numbered, as 1, 2, 3 and so on in order. Set items get
            // index 0.
            int itemCount = 1;
            for (ReceiptItem item: data) {
                if (!item.isSetItem()) {
                    item.setIndex(itemCount);
                    itemCount += 1;
                } else {
                    item.setIndex(0);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Merges an earlier set into the last set in mList when both have the same header and the
         * same shape. It stops after the first merge.
         */
        void groupSimilarSet() {
            if (groupItems) {
                // Set headers are collected from the end: the first one found is kept as the original
                Pair<Integer, Integer> original = new Pair<>(null, null);
                List<Pair<Integer, Integer>> duplicates = new ArrayList<>();
                int currentItemIndexSize = 0;
                int setHeader = 0;
                int originalHeaderIndex = 0;
                // Scans from the end. currentItemIndexSize counts the non-header rows between a
                // header and the next header or the end of the list. Rows with set ID "3" are
                // headers.
                for (int i = mList.size() - 1; i >= 0; i--) {
                    if (mList.get(i).getSetID().contentEquals("3")) {
                        setHeader += 1;
                        if (setHeader == 1) {
                            original.setH(i);
                            original.setI(currentItemIndexSize);
                            originalHeaderIndex = i;
                        } else if (setHeader > 1) {
                            duplicates.add(new Pair<>(i, currentItemIndexSize));
                        } else continue;
                        currentItemIndexSize = 0;
                    } else currentItemIndexSize += 1;
                }

                if (!duplicates.isEmpty()) {
                    for (int i = 0; i < duplicates.size(); i++) {
                        int duplicateIndex = duplicates.get(i).getH();
                        ReceiptItem duplicate = mList.get(duplicateIndex);
                        ReceiptItem originalHeader = mList.get(original.getH());
                        boolean unionSet = false;
                        // A candidate must match the original header on item UUID, discount, set
                        // ID, option string and option UUID string.
                        if (duplicate.getItemUUID().contentEquals(originalHeader.getItemUUID()) &&
                                duplicate.getDiscount() == originalHeader.getDiscount() &&
                                duplicate.getSetID().contentEquals(originalHeader.getSetID()) &&
                                duplicate.getOptionString().contentEquals(originalHeader.getOptionString()) &&
                                duplicate.getOptionUUIDString().contentEquals(originalHeader.getOptionUUIDString())) {
                            int size = duplicates.get(i).getI();
                            // Both sets need the same row count. The row right after each header
                            // must also compare equal.
                            if (size == original.getI()) {
                                while (size != 0) {
                                    size -= 1;
                                    if (mList.get(duplicates.get(i).getH() + 1).compareTo(
                                            mList.get(original.getH() + 1)) == 0) {
                                        unionSet = true;
                                    }
                                }
                            }
                        }

                        if (unionSet) {
                            int duplicateHeaderIndex = duplicates.get(i).getH();
                            int counter = 1;
                            String setID;
                            float itemPrice;
                            double headerQuantity = 0;
                            double newHeaderQuantity = 0;
                            boolean isSetItem;
                            boolean isSetHeader;
                            // Walks forward from the duplicate header for at most 99 rows. The
                            // header quantity grows by 1, and each following set item (set ID "1")
                            // is rescaled to keep its ratio to the header.
                            while (counter <= 99) {
                                isSetItem = false;
                                isSetHeader = false;
                                ReceiptItem item = mList.get(duplicateHeaderIndex);
                                String itemUUID = item.getItemUUID();
                                setID = item.getSetID();
                                itemPrice = item.getPrice();
                                if (setID.contentEquals("1")) {
                                    isSetItem = true;
                                } else if (setID.contentEquals("3")) {
                                    isSetHeader = true;
                                }
                                double itemQ = item.getQuantityFloat();
                                double newQ = itemQ + 1;
                                if (isSetHeader) {
                                    headerQuantity = itemQ;
                                    newHeaderQuantity = newQ;
                                } else if (isSetItem) {
                                    // scale set item quantity to the new header quantity
                                    double itemQuantity = item.getQuantityFloat();
                                    // Example: header 1 to 2, item 3 becomes 3 / 1 * 2 = 6. If the
                                    // first row were not a header, headerQuantity would still be 0
                                    // here.
                                    itemQuantity /= headerQuantity;
                                    itemQuantity *= newHeaderQuantity;
                                    newQ = itemQuantity;
                                }
                                item.setQuantity((float) newQ);
                                // Stops at the last row so the index never passes the end of the
                                // list.
                                if (duplicateHeaderIndex >= mList.size() - 1) {
                                    break;
                                }
                                // Continues only while the next row is a set item. Any other row
                                // ends the set.
                                if (isSetItem || isSetHeader) {
                                    duplicateHeaderIndex += 1;
                                    if (mList.get(duplicateHeaderIndex).getSetID().contentEquals("1")) {
                                        float qty = mList.get(duplicateHeaderIndex).getQuantityFloat();
                                        mAdapter.notifyItemChanged(duplicateHeaderIndex);
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                                counter += 1;
                            }
                            // The original header is deleted after the duplicate's quantities are
                            // raised. The duplicate then becomes the selected and updated row and
                            // is scrolled to.
                            deleteItem(originalHeaderIndex);
                            mAdapter.setUpdatedItemPosition(duplicateIndex);
                            mAdapter.toggleSelection(duplicateIndex);
                            mDataFragment.setSelectedItemPosition(mAdapter.getSelectedItemPosition());
                            mReceiptFragment.mRecyclerView.smoothScrollToPosition(mAdapter.getUpdatedItemPosition());
                            mAdapter.notifyDataSetChanged();
                            notifyItemChanged(duplicateIndex);
                            return;
                        }
                    }
                }
            }
        }

        public List<ReceiptItem> getItems() {
            return items;
        }

        ReceiptItem getItem(int position) {
            return items.get(position);
        }

        /**
         * Full layout uses 0 for a line and 1 for a set item. The compact layout preference uses 2
         * and 3. Changing the preference changes view types, so holders are created again for the
         * new layout.
         */
        @Override
        public int getItemViewType(int position) {
            int itemViewType = 0;
            boolean compactList = mSharedPreferences.getBoolean(
                    getString(R.string.pref_receipt_compact_layout), false);

            ReceiptItem item = items.get(position);
            if (compactList) {
                if (!item.isSetItem())
                    itemViewType = 2;
                else itemViewType = 3;
            } else {
                if (!item.isSetItem())
                    itemViewType = 0;
                else itemViewType = 1;
            }
            return itemViewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = new View(parent.getContext());
            // The plain View is used only when the view type is unknown.
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(
                                    R.layout.activity_receipt_entry, parent, false);
                    return new ItemViewHolder(view);
                case 1:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(
                                    R.layout.activity_receipt_entry_set, parent, false);
                    return new ItemViewHolder(view);
                case 2:
                case 3:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_receipt_compact_entry, parent, false);
                    return new ItemCompactViewHolder(view);
                default:
                    return new ItemViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                case 1:
                    ((ItemViewHolder) holder).bindData(position, getItemViewType(position)); break;
                case 2:
                case 3:
                    ((ItemCompactViewHolder) holder).bindData(position); break;
                default: break;
            }
        }

        @Override
        public int getItemCount() {
            // items stays null until the first swap, so the list reports 0 rows until then.
            return items != null ? items.size(): 0;
        }

        ItemAdapter(boolean group) {
            this.groupItems = group;
            this.selectedItem = new SparseBooleanArray();
            this.selectedItemPosition = RecyclerView.NO_POSITION;
            this.updatedItemPosition = RecyclerView.NO_POSITION;
        }
    }


}
