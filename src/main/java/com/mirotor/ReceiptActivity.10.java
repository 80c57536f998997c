package com.mirotor;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;
import com.mirotor.database.ClsReportPrinter;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.database.ItemImageDataSource;
import com.mirotor.database.clsAdmin3x;
import com.mirotor.database.clsReportPrinter3x;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.CrumbHelper;
import com.mirotor.helper.CustomImageView;
import com.mirotor.helper.CustomTextView;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ImageHelper;
import com.mirotor.helper.PrinterHelper;
import com.mirotor.helper.PrinterTCPHelper;
import com.mirotor.helper.ReceiptItem;
import com.mirotor.helper.VersionHelper;
import com.mirotor.parcelable.ReceiptHeaderParcelable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ReceiptActivity extends BaseActivity implements ReceiptItemCatalogFragment.OnCrumbChangeListener,
        ReceiptItemCatalogFragment.OnItemSearchListener, ReceiptItemCatalogFragment.OnItemSelectedListener,
        ReceiptSetCatalogFragment.OnSetSelectListener, CrumbHelper.CrumbListener {

    private static CountDownLatch mCountDownLatch;
    private List<ReceiptItem> mList;
    private ItemImageDataSource mItemImageDataSource;
    private ReceiptHeaderParcelable mReceiptHeaderParcelable;

    private DataFragment mDataFragment;
    private ReceiptFragment mReceiptFragment;

    private PrinterHelper mPrinterHelper;

    private ItemAdapter mAdapter;

    private boolean mShowDisplayImage;
    private boolean isPrintReceipt = false;

    /**
     * A container for multiple related objects
     *
     * @param <Header> The {@code Object} that represents the header
     * @param <Item> The {@code Object} that represents the item
     */
    public static class Pair<Header, Item> {
        private Header h;
        private Item i;

        public Pair(Header h, Item i) {
            this.h = h;
            this.i = i;
        }

        Header getH() {
            return h;
        }

        void setH(Header h) {
            this.h = h;
        }

        public Item getI() {
            return i;
        }

        public void setI(Item i) {
            this.i = i;
        }
    }

    /**
     * Only prints when a receipt number exists, and only when item slips are cut per category;
     * otherwise nothing is sent.
     */
    private void buttonPrintItemClick() {
        if (TextUtils.isEmpty(mReceiptHeaderParcelable.getReceiptNumber())) return;
        final SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();
        final String uuid = mReceiptHeaderParcelable.getReceiptUUID();
        if (clsAdmin3x.varCutItemCategory) {
            // Collects each category once, whether its items are still on the order (posdetail) or
            // were cancelled (pos_progress_status with cancelnotice '1'). The union and the outer
            // group by on categoryuuid merge a category found in both parts into one row, so it
            // prints one slip.
            Cursor cursor = db.rawQuery("select max(category) as category, categoryuuid from ("
                            + "Select max(c.category) as category, c.categoryuuid "
                            + "From posdetail Left Join inventoryitem On posdetail.itemuuid = inventoryitem.itemuuid "
                            + "Left Join itemcategory c On inventoryitem.categoryuuid = c.categoryuuid "
                            + "Where posdetail.posuuid = ? "
                            + "group by c.categoryuuid "
                            + "union "
                            + "select max(c.category) as category, c.categoryuuid "
                            + "from pos_progress_status pps "
                            + "left join inventoryitem i on i.itemuuid = pps.itemuuid "
                            + "left join itemcategory c on c.categoryuuid = i.categoryuuid "
                            + "where pps.posuuid = ? and cancelnotice = '1' "
                            + "group by c.categoryuuid) a "
                            + "group by categoryuuid",
                    new String[] {uuid, uuid});
            while (cursor.moveToNext()) {
                String category = cursor.getString(cursor.getColumnIndex("category"));
                String categoryID = cursor.getString(cursor.getColumnIndex("categoryuuid"));

                // The result is empty when a category has nothing to print; that category is
                // skipped.
                String data = clsReportPrinter3x.prepareKitchenItemStringKitchenLayout(this, uuid, category, categoryID,
                        "", true);
                if (TextUtils.isEmpty(data)) continue;

                // A copy count of zero or less still prints once. A positive count prints that
                // many copies, e.g. 3 copies of a slip split into 2 items gives 6 prints.
                int copy = clsAdmin3x.varItemCopy;
                if (clsAdmin3x.varSeparateEachItem) {
                    // Each item in the kitchen text becomes its own slip, and each slip gets the
                    // full copy count.
                    for (String d : FormatHelper.splitString(data, FormatHelper.PATTERN_KITCHEN_ITEM_STRING)) {
                        int itemCopy = copy;
                        if (itemCopy > 0) {
                            while (itemCopy > 0) {
                                ClsReportPrinter.printItemList(this, d, categoryID);
                                --itemCopy;
                            }
                        } else {
                            ClsReportPrinter.printItemList(this, d, categoryID);
                        }
                    }
                } else {
                    if (copy > 0) {
                        while (copy > 0) {
                            ClsReportPrinter.printItemList(this, data, categoryID);
                            --copy;
                        }
                    } else {
                        ClsReportPrinter.printItemList(this, data, categoryID);
                    }
                }
            }
            // Closed only after every category row has been read.
            cursor.close();
        }
    }

    /**
     * Standalone prints directly and opens the cash drawer. Otherwise the receipt goes to the
     * server over TCP and to the local printer. Either way the progress indicator is hidden.
     */
    private void printReceipt(String data) {
        if (isStandalone) {
            ClsReportPrinter.printReceipt(this, data);

            mReceiptFragment.mProgressPrintReceipt.setVisibility(View.GONE);
            // Bluetooth printing is on unless the preference is turned off. Its printer takes "~~"
            // as the line break, so both line-break markers are swapped for it and the text is
            // prefixed with "Layout 2".
            if (mSharedPreferences.getBoolean(getString(R.string.pref_print_receipt_bluetooth), true)) {
                // "\\r\\n" matches the literal backslash text, not real carriage return and line
                // feed characters.
                data = "Layout 2~~" + data.replace(" & vbCrLf & ", "~~").replace("\\r\\n", "~~");
                mPrinterHelper.printReceipt(data, mSharedPreferences.getInt(getString(R.string.saved_printer_size), 0));
            }

            PrinterTCPHelper.requestCashDrawer(this);
        } else {
            PrinterTCPHelper.requestReceipt(this, data);

            mPrinterHelper.printReceipt(data, mSharedPreferences.getInt(getString(R.string.saved_printer_size), 0));

            if (mSharedPreferences.getBoolean(getString(R.string.pref_show_print_request_status), true)) {
                new AlertDialog.Builder(this)
                        .setMessage("Print request sent.")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }

            // isPrintReceipt marks a plain reprint: the buttons come back and the receipt stays.
            // Otherwise the print came from payment, and the receipt is cleared.
            if (isPrintReceipt) {
                mReceiptFragment.mButtonPayment.setEnabled(true);
                mReceiptFragment.mProgressPrintReceipt.setVisibility(View.GONE);
                mReceiptFragment.mButtonPrintReceipt.setEnabled(true);
                isPrintReceipt = false;
            } else {
                mReceiptFragment.mProgressPayment.setVisibility(View.GONE);
                mReceiptFragment.mProgressPrintReceipt.setVisibility(View.GONE);
                clearReceipt();
            }
        }
    }

    @Override
    public void onCrumbChanged(String crumbs) {
        mReceiptFragment.mTextCrumb.setText(crumbs);
    }

    @Override
    public void onItemSearch(String term) {
        mDataFragment.setSearchString(term);
    }

    @Override
    public void onItemSelected(String selectedItemUUID, int selectedItemQuantity) {
        if (isStandalone) {
            requestItemOptions(selectedItemUUID, selectedItemQuantity);
        } else {
            // Servers from APRIL2017 onward check the item's serial before options are requested;
            // older servers and standalone mode go straight to options.
            if (mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0) {
                checkSerial(selectedItemUUID, selectedItemQuantity);
            } else {
                requestItemOptions(selectedItemUUID, selectedItemQuantity);
            }
        }
    }

    @Override
    public void onSetSelected(final String setItemUUID) {
        getSetItems(setItemUUID);
    }

    @Override
    public void onGenerateCrumb(String crumb, String parentUUID) {
        // An empty crumb leaves the lists alone. Both lists are cleared before refilling so no
        // entries from the previous category remain.
        if (!TextUtils.isEmpty(crumb)) {
            clearCategorySub();
            clearCategoryItem();
            getCategorySub(parentUUID);
            getCategoryItem(parentUUID);
        }
    }

    /**
     * Compact item adapter
     */
    public class ItemCompactAdapter extends RecyclerView.Adapter<ItemCompactAdapter.ItemViewHolder> implements View.OnClickListener, View.OnLongClickListener
    {
        private static final int VIEW_ITEM = 0;
        private static final int VIEW_SET = 1;

        private final boolean groupItems;

        private final SparseBooleanArray selectedItem;
        private ArrayList<ReceiptItem> items;

        private int selectedItemPosition;
        private int updatedItemPosition;

        public ItemCompactAdapter(boolean groupItems) {
            this.groupItems = groupItems;

            selectedItem = new SparseBooleanArray();
        }

        /**
         * Drops the selection and redraws the row that was selected. It does nothing when no row
         * is selected.
         */
        void clearSelection() {
            if (selectedItemPosition != RecyclerView.NO_POSITION) {
                selectedItem.delete(selectedItemPosition);
                notifyItemChanged(selectedItemPosition);
                selectedItemPosition = RecyclerView.NO_POSITION;
            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            protected final CustomTextView txtIndex;
            protected final CustomTextView txtItem;
            protected final CustomTextView txtQty;
            protected final CustomTextView txtRemark;
            protected final CustomTextView txtPrice;
            protected final CustomTextView txtOption;
            protected final CustomImageView image;
            protected final int viewType;

            public ItemViewHolder(View itemView, int viewType) {
                super(itemView);
                // An empty listener makes the row take taps without doing anything.
                itemView.setOnClickListener(v -> {});

                this.viewType = viewType;

                txtIndex = itemView.findViewById(R.id.index);
                image = itemView.findViewById(R.id.image);
                txtItem = itemView.findViewById(R.id.xpressreceipt_name);
                txtQty = itemView.findViewById(R.id.xpressreceipt_quantity);
                txtOption = itemView.findViewById(R.id.xpressreceipt_option);
                txtRemark = itemView.findViewById(R.id.xpressreceipt_remark);
                // Reads the holder's current adapter position when tapped, not the position at
                // bind time.
                txtRemark.setOnClickListener(v -> showRemarkDialog(getAdapterPosition()));
                txtPrice = itemView.findViewById(R.id.xpressreceipt_price);
            }

            public void bindData(int positon) {
                final ReceiptItem data = items.get(positon);
                Bitmap bitmap = null;

                // Images come only from an open image source, only when images are shown, and only
                // when the item has a stored image. Each image is scaled to 100 by 100.
                if (mItemImageDataSource.isOpen() &&
                        mShowDisplayImage &&
                        mItemImageDataSource.getObject(data.getItemUUID()) != null) {
                    bitmap = ImageHelper.stringToBitmap(
                            mItemImageDataSource.getObject(data.getItemUUID()).getValue(),
                            100,
                            100);
                }

                if (bitmap != null) {
                    final RoundedBitmapDrawable roundedBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                    roundedBitmapDrawable.setCornerRadius(5f);
                    image.setImageDrawable(roundedBitmapDrawable);
                    image.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    image.setImageDrawable(getResources().getDrawable(R.drawable.btn_upload_image));
                    // With images turned off, the image view is removed and the name takes its
                    // space with weight 2.
                    if (!mShowDisplayImage) {
                        final LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
                        image.setVisibility(View.GONE);
                        txtItem.setLayoutParams(params);
                    }
                }

                txtIndex.setText(data.getIndex());
                txtItem.setText(data.getItem());
                txtQty.setText(data.getQuantity());

                if (!TextUtils.isEmpty(data.getOptionString())) {
                    txtOption.setText(String.format("%s\nAdd: %s", data.getOptionString(), data.getOptionPrice()));
                }

                txtRemark.setText(data.getRemark());
                txtPrice.setText(String.valueOf(data.getPrice()));

                txtOption.setOnClickListener(v -> {
                    // Looks the item up in the activity's mList, not in this adapter's items.
                    if (mList.get(getAdapterPosition()).getOptionCount() != 0) {
                        showItemOptions(getAdapterPosition(), false, "");
                    } else {
                        makeSnackBar("No item options");
                    }
                });
            }
        }

        /**
         * Serials are joined with "~~" in list order; an empty receipt gives an empty string.
         */
        String getSerials() {
            final List<String> serials = new ArrayList<>();
            for (final ReceiptItem item : items) {
                serials.add(item.getSerial());
            }
            return TextUtils.join("~~", serials);
        }

        public ArrayList<ReceiptItem> getItems() {
            return items;
        }

        public void setItems(ArrayList<ReceiptItem> items) {
            this.items = items;
        }

        public int getSelectedItemPosition() {
            return selectedItemPosition;
        }

        public void setSelectedItemPosition(int selectedItemPosition) {
            this.selectedItemPosition = selectedItemPosition;
        }

        ReceiptItem getSelectedItem() {
            // NO_POSITION is negative, so having no selection returns null.
            if (selectedItemPosition < 0) return null;

            return items.get(selectedItemPosition);
        }

        /**
         * Removes the entry and any set items directly after it. For example, [A, s1, s2, B] with
         * delete(0) becomes [B]. An out-of-range position returns false and leaves the list
         * unchanged.
         */
        public Boolean delete(int position) {
            try {
                items.remove(position);

                // Also remove the set items that follow the removed entry
                while (items.size() > position && items.get(position).isSetItem()) {
                    items.remove(position);
                }

                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Adds the price of every line, set items included; an empty list totals 0.
         */
        public Double getTotal() {
            double total = 0;
            for (ReceiptItem item : items) {
                total += item.getPrice();
            }

            return total;
        }

        /**
         * Refills the same list object instead of replacing it. Set items get index 0, and the
         * other lines are numbered from 1 without gaps, e.g. [A, s, B] becomes 1, 0, 2.
         */
        void swap(List<ReceiptItem> list) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.clear();
            items.addAll(list);

            int i = 1;
            for (ReceiptItem item : list) {
                if (item.isSetItem()) {
                    item.setIndex(0);
                } else {
                    item.setIndex(i);
                    i++;
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Toggles the selection of the item at the given position.
         *
         * @param position Position of the item to toggle
         */
        void toggleSelection(int position) {
            // Tapping the selected row deselects it. Tapping another row moves the selection, so
            // at most one entry is true.
            if (selectedItem.get(position, false)) {
                selectedItemPosition = RecyclerView.NO_POSITION;
                selectedItem.delete(position);
            } else {
                if (selectedItemPosition != RecyclerView.NO_POSITION) {
                    selectedItem.put(selectedItemPosition, false);
                }
                selectedItem.put(position, true);
                notifyItemChanged(selectedItemPosition);
                selectedItemPosition = position;
            }

            notifyItemChanged(position);
            notifyDataSetChanged();
        }

        int getUpdatedItemPosition() {
            return updatedItemPosition;
        }

        void setUpdatedItemPosition(int updatedItemPosition) {
            this.updatedItemPosition = updatedItemPosition;
        }

        @SuppressWarnings("unchecked")
        void groupSimilarSet() {
            if (!groupItems) return;

            // Position and line count of the last set on the receipt
            Pair<Integer, Integer> currentPair = new Pair<>(null, null);

            // Positions and line counts of the earlier sets
            List<Pair<Integer, Integer>> groupedItemList = new ArrayList<>();

            boolean isSimilarMatchFound;
            int setDeletePosition = 0;
            int lastLineQty = 0;
            int groupPairCount = 0;

            // Walks backwards. A setID of "3" marks a set header, and lastLineQty counts the lines
            // below each header up to the next header. The first header found is the last set; the
            // rest are stored from the bottom up.
            for (int i = mList.size() - 1; i >= 0; i--) {
                if (mList.get(i).getSetID().contentEquals("3")) {
                    ++groupPairCount;
                    if (groupPairCount == 1) {
                        currentPair.setH(i);
                        currentPair.setI(lastLineQty);
                        setDeletePosition = i;
                    } else if (groupPairCount > 1) {
                        groupedItemList.add(new Pair<>(i, lastLineQty));
                    }
                    lastLineQty = 0;
                } else {
                    lastLineQty++;
                }
            }

            // Needs at least two sets on the receipt.
            if (groupedItemList.isEmpty() || !(groupedItemList.size() > 0))
                return;

            for (int i = 0; i < groupedItemList.size(); i++) {
                isSimilarMatchFound = false;

                final int index = (int) groupedItemList.get(i).getH();
                int lastQty = (int) groupedItemList.get(i).getI();

                final ReceiptItem list = mList.get(index);
                final ReceiptItem current = mList.get((int) currentPair.getH());

                // A match needs the same item, discount, set id, option text and option ids. It
                // also needs the same number of lines below the header. A header with no lines
                // below it never matches.
                if (list.getItemUUID().contentEquals(current.getItemUUID())
                        && list.getDiscount() == current.getDiscount()
                        && list.getSetID().contentEquals(current.getSetID())
                        && list.getOptionString().contentEquals(current.getOptionString())
                        && list.getOptionUUIDString().contentEquals(current.getOptionUUIDString())) {

                    if ((lastQty = (int) groupedItemList.get(i).getI()) == (int) currentPair.getI()) {
                        while (lastQty != 0) {
                            lastQty--;
                            if (mList.get(index + 1)
                                    .compareTo(mList.get((int) currentPair.getH() + 1)) == 0) {
                                isSimilarMatchFound = true;
                            }
                        }
                    }

                    // Only one earlier set absorbs the new one. The method returns after the first
                    // merge.
                    if (!isSimilarMatchFound) continue;

                    double quantity = 0;
                    double subGroupQty = 0;
                    double groupQty = 0;
                    int position = index;
                    ReceiptItem l;
                    String uuid;
                    String setid;
                    double price;
                    boolean isGroupingPackage;

                    // Starts at the earlier header and stops at the first line that is not a set
                    // item ("1"), or at the end of the list. At most 99 lines are updated.
                    for (int x = 1; x <= 99; x++) {
                        l = mList.get(position);
                        uuid = l.getItemUUID();
                        setid = l.getSetID();
                        price = l.getPrice();
                        isGroupingPackage = false;

                        if (setid.contentEquals("1")) {
                            isGroupingPackage = true;
                        }

                        // The header's quantity goes up by one, e.g. 2 becomes 3.
                        if (setid.contentEquals("3")) {
                            isGroupingPackage = true;
                            subGroupQty = l.getQuantityFloat();
                            groupQty = subGroupQty + 1;
                            quantity = groupQty;
                        }

                        if (isGroupingPackage) {
                            if (setid.contentEquals("1")) {
                                // Scale the set item to the new quantity of its set
                                quantity = l.getQuantityFloat() / subGroupQty * groupQty;
                            }

                            l.setQuantity((float) quantity);

                            if (position < mList.size() - 1) {
                                if (setid.contentEquals("1") || setid.contentEquals("3")) {
                                    if (mList.get(position + 1).getSetID().contentEquals("1")) {
                                        position++;
                                        mAdapter.notifyItemChanged(position);
                                    } else if (mList.get(position + 1).getSetID().contentEquals("3")) {
                                        break;
                                    } else {
                                        break;
                                    }
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                    // The last set is deleted only after the earlier set's quantities are updated.
                    // The merged set is then selected and scrolled into view.
                    deleteItem(setDeletePosition);
                    mAdapter.setUpdatedItemPosition(index);
                    mAdapter.toggleSelection(index);
                    mDataFragment.setSelectedItemPosition(mAdapter.getSelectedItemPosition());
                    mReceiptFragment.mRecyclerView.smoothScrollToPosition(mAdapter.getUpdatedItemPosition());
                    mAdapter.notifyDataSetChanged();
                    notifyItemChanged(index);
                    return;
                }
            } // end for loop
        } // end groupSimilarSet method

        ReceiptItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Set items use their own row layout.
            if (!items.get(position).isSetItem()) {
                return VIEW_ITEM;
            } else {
                return VIEW_SET;
            }
        }

        @Override
        public ItemCompactAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            switch (viewType) {
                case VIEW_ITEM:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_receipt_compact_entry, parent, false);
                    break;
                case VIEW_SET:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_receipt_compact_entry_set, parent, false);
                    break;
            }

            return new ItemViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(ItemCompactAdapter.ItemViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return (items != null) ? items.size() : 0;
        }

        @Override
        public void onClick(View v) {
            int position = ((RecyclerView) v.getParent()).getChildLayoutPosition(v);
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Keeps the set and item view types plus compact variants of both.
     */
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener
    {
        private static final int VIEW_ITEM = 0;
        private static final int VIEW_SET = 1;
        private static final int VIEW_COMPACT_ITEM = 2;
        private static final int VIEW_COMPACT_SET = 3;

        private final boolean groupItems;

        private final SparseBooleanArray selectedItem;
        private List<ReceiptItem> items;

        private int selectedItemPosition;
        private int updatedItemPosition;

        ItemAdapter(boolean groupItems) {
            this.groupItems = groupItems;

            selectedItem = new SparseBooleanArray();
        }

        void clearSelection() {
            if (selectedItemPosition != RecyclerView.NO_POSITION) {
                selectedItem.delete(selectedItemPosition);
                notifyItemChanged(selectedItemPosition);
                selectedItemPosition = RecyclerView.NO_POSITION;
            }
        }

        String getSerials() {
            final List<String> serials = new ArrayList<>();
            for (final ReceiptItem item : items) {
                serials.add(item.getSerial());
            }
            return TextUtils.join("~~", serials);
        }

    }

    /**
     * Waits on the shared latch off the main thread, then calls the listener on the main thread.
     * mCountDownLatch must be assigned before execute.
     */
    private static class CountdownTask extends AsyncTask<Void, Void, Void> {

        interface OnCountdownCompleteListener {
            void onCountdownComplete();
        }

        private final OnCountdownCompleteListener mListener;

        CountdownTask(OnCountdownCompleteListener listener) {
            mListener = listener;
        }

        @Override
        protected Void doInBackground(Void... counter) {
            try {
                mCountDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            mListener.onCountdownComplete();
        }
    }

}
