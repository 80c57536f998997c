package com.mirotor;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.mirotor.helper.AlertDialogHelper;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.CrumbHelper;
import com.mirotor.helper.CrumbItem;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ReceiptItem;
import com.mirotor.helper.VersionHelper;
import com.mirotor.parcelable.ReceiptHeaderParcelable;
import java.util.List;
import java.util.Locale;

public class ReceiptActivity extends BaseActivity implements ReceiptItemCatalogFragment.OnCrumbChangeListener,
        ReceiptItemCatalogFragment.OnItemSearchListener,
        ReceiptItemCatalogFragment.OnItemSelectedListener,
        ReceiptSetCatalogFragment.OnSetSelectListener,
        CrumbHelper.CrumbListener {

    private List<ReceiptItem> mList;
    private ReceiptHeaderParcelable mReceiptHeaderParcelable;

    private int position;

    /**
     * Static, so the value is shared by every instance and outlives activity recreation for as
     * long as the process lives.
     */
    private static Boolean firstRun = false;

    /**
     * Rows are bound from items, but the click handlers look up mList by adapter position. Both
     * lists are expected to hold the same entries in the same order, or a tap acts on a different
     * line than the one shown.
     */
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
        private List<ReceiptItem> items;
        private final SparseBooleanArray selectedItem;

        class ItemViewHolder extends RecyclerView.ViewHolder {
            final View entryRow;
            final TextView textIndex;
            final TextView textItem;
            final TextView textOption;
            final TextView textSerial;
            final TextView textRemark;
            final View entryRow2;
            final TextView textPrice;
            final TextView textQuantity;
            final TextView textDiscount;
            final TextView textAmount;
            final TextView textServiceBy;
            final TextView textTax;

            ItemViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(view -> {
                    toggleSelection(getAdapterPosition());
                });
                itemView.setOnLongClickListener(view -> {
                    // Show popup menu on long click
                    createPopupMenu(view, getAdapterPosition());
                    // Returning false leaves the long press unconsumed, so when the finger lifts
                    // the platform still delivers the click, and the row's selection toggles after
                    // the popup menu opens.
                    return false;
                });

                entryRow = itemView.findViewById(R.id.entry_row_01);

                textIndex = (TextView) itemView.findViewById(R.id.index);

                textItem = (TextView) itemView.findViewById(R.id.receipt_item);

                textOption = (TextView) itemView.findViewById(R.id.receipt_option);
                if (!mReceiptHeaderParcelable.isPaid()) {
                    textOption.setOnClickListener(view -> {
                        // Drops taps whose adapter position is past the end of mList. This can
                        // happen while the list is shrinking and the row has not been rebound yet.
                        if (getAdapterPosition() >= mList.size() ) {
                            return;
                        }
                        if (mList.get(getAdapterPosition()).getOptionCount() != 0) {
                            showItemOptions(getAdapterPosition(), false, "");
                        } else {
                            makeSnackBar("No item options");
                        }
                    });
                }

                textSerial = (TextView) itemView.findViewById(R.id.receipt_serial);
                if (!mReceiptHeaderParcelable.isPaid()) {
                    textSerial.setOnClickListener(view -> {
                        // Enum compareTo follows declaration order, so this is the same ordinal
                        // test used for the quantity cell. Serial entry is offered only from
                        // APRIL2017 on.
                        if (mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0) {
                            if (getAdapterPosition() >= mList.size() ) {
                                return;
                            }
                            if (mList.get(getAdapterPosition()).isSerialControl()) {
                                // Stored in the shared field before the serial dialog opens, so
                                // the selected row stays available after the dialog.
                                position = getAdapterPosition();
                                showItemSerials(position);
                            } else {
                                makeSnackBar("Item not serial-controlled");
                            }
                        } else {
                            makeSnackBar("This feature not available on POS version < 5, please update.");
                        }
                    });
                }

                textRemark = (TextView) itemView.findViewById(R.id.receipt_remark);
                if (!mReceiptHeaderParcelable.isPaid()) {
                    textRemark.setOnClickListener(view -> {
                        if (getAdapterPosition() >= mList.size() ) {
                            return;
                        }
                        showRemarkDialog(getAdapterPosition());
                    });
                }

                entryRow2 = itemView.findViewById(R.id.entry_row_02);

                textPrice = (TextView) itemView.findViewById(R.id.receipt_price);
                if (!mReceiptHeaderParcelable.isPaid()) {
                    textPrice.setOnClickListener(view -> {
                        if (getAdapterPosition() >= mList.size() ) {
                            return;
                        }
                        ReceiptItem item = mList.get(getAdapterPosition());
                        // Set items are checked before isPriceChangeable, so a set item is refused
                        // even if it is flagged as changeable.
                        if (item.isSetItem()) {
                            makeSnackBar("Price of set item is not changeable.");
                        } else if (item.isPriceChangeable()) {
                            // The preference defaults to false, so unless authorization is turned
                            // on the price dialog opens directly without an admin login.
                            if (mSharedPreferences.getBoolean(getString(R.string.pref_authorize_price_change), false)) {
                                // Ask for login to show price dialog
                                showAdminLogin(new AlertDialogHelper.OnAdminValidatedListener() {
                                    @Override
                                    public void onValidationFail(String msg) {
                                        makeSnackBar(msg);
                                    }

                                    @Override
                                    public void onAdminValidated() {
                                        showPriceDialog(getAdapterPosition());
                                    }
                                });
                            } else {
                                showPriceDialog(getAdapterPosition());
                            }
                        } else {
                            makeSnackBar("Item price not changeable");
                        }
                    });
                }

                textQuantity = (TextView) itemView.findViewById(R.id.receipt_quantity);
                // The quantity listener is attached only when the receipt is unpaid and the
                // version is JULY2016 or later. On older versions the quantity cell is never
                // clickable.
                if (!mReceiptHeaderParcelable.isPaid() && mVersion.ordinal() >= VersionHelper.Version.JULY2016.ordinal()) {
                    textQuantity.setOnClickListener(view -> {
                        if (getAdapterPosition() >= mList.size() ) {
                            return;
                        }
                        ReceiptItem item = mList.get(getAdapterPosition());
                        // From APRIL2017 on, quantity is locked for set items, serial-controlled
                        // items and entries with a percentage above zero. The set-item test runs
                        // first, so a serial-controlled set item reports the set message.
                        if (mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0) {
                            if (item.isSerialControl() || item.getPercentage() > 0 || item.isSetItem()) {
                                if (item.isSetItem()) {
                                    makeSnackBar("Quantity of item under a set is not changeable.");
                                } else if (item.isSerialControl()) {
                                    makeSnackBar("Quantity of serial-controlled item is not changeable");
                                } else {
                                    makeSnackBar("Quantity not changeable for this entry");
                                }
                            } else {
                                showQuantityDialog(getAdapterPosition());
                            }
                        } else {
                            showQuantityDialog(getAdapterPosition());
                        }
                    });
                }

                textDiscount = (TextView) itemView.findViewById(R.id.receipt_discount);
                if (!mReceiptHeaderParcelable.isPaid()) {
                    textDiscount.setOnClickListener(view -> {
                        if (getAdapterPosition() >= mList.size() ) {
                            return;
                        }
                        showDiscountDialog(getAdapterPosition());
                    });
                }

                textAmount = (TextView) itemView.findViewById(R.id.receipt_amount);

                textServiceBy = (TextView) itemView.findViewById(R.id.receipt_service_by);
                if (!mReceiptHeaderParcelable.isPaid()) {
                    textServiceBy.setOnClickListener(view -> {
                        if (getAdapterPosition() >= mList.size() ) {
                            return;
                        }
                        // The shared position field is updated only for non-set items, but
                        // serviceBy still receives the tapped row's position in both cases. For a
                        // set item, position keeps whatever row was stored last, for example by
                        // the serial handler.
                        if (!mList.get(getAdapterPosition()).isSetItem()) {
                            position = getAdapterPosition();
                        }
                        serviceBy(getAdapterPosition());
                    });
                }

                textTax = (TextView) itemView.findViewById(R.id.receipt_tax);
            }

            /**
             * Binds one receipt line. pos indexes items and the selection state, and drawable_pos
             * controls whether the index cell is written.
             */
            public void bindData(int pos, int drawable_pos) {
                final ReceiptItem item = items.get(pos);

                // Get preferred width
                int width = mSharedPreferences.getInt(getString(R.string.saved_receipt_width), 1000);

                // Set widths for rows
                entryRow.getLayoutParams().width = width;
                entryRow2.getLayoutParams().width = width;

                // Set 1st entry
                if (drawable_pos == 0) {
                    // A non-empty POS detail UUID marks the index with an asterisk. Index "3" is
                    // shown as "3*".
                    if (TextUtils.isEmpty(item.getPosDetailUUID())) {
                        textIndex.setText(item.getIndex());
                    } else {
                        textIndex.setText(String.format(Locale.US, "%s*", item.getIndex()));
                    }
                }
                textItem.setText(item.getItem());
                // Width 0 with a weight makes LinearLayout split the row by weight. With the
                // defaults 1, 1, 1 and 2 on a 1000 px row, item, option and serial get about 200
                // px each and remark about 400 px.
                textItem.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                        mSharedPreferences.getInt(getString(R.string.saved_receipt_item_width), 1)));
                textOption.setText(item.getOptionString());
                textOption.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                        mSharedPreferences.getInt(getString(R.string.saved_receipt_option_width), 1)));
                textSerial.setText(item.getSerial());
                textSerial.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                        mSharedPreferences.getInt(getString(R.string.saved_receipt_serial_width), 1)));
                textRemark.setText(item.getRemark());
                textRemark.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                    mSharedPreferences.getInt(getString(R.string.saved_receipt_remark_width), 2)));

                // Set 2nd entry
                textPrice.setText(item.getPriceDisplayString());
                textQuantity.setText(item.getQuantity());
                // "%%" is an escaped percent sign, so a discount string "10" is shown as "10 %".
                textDiscount.setText(String.format(Locale.US, "%s %%", item.getDiscountString()));
                textAmount.setText(FormatHelper.formatCurrencyDisplay(item.getAmount()));
                textServiceBy.setText(item.getServiceBy());
                textTax.setText(item.getTaxAmount());

                // A SparseBooleanArray returns false for a missing key, so only positions
                // explicitly marked selected are shown activated.
                if (selectedItem.get(pos)) {
                    itemView.setActivated(true);
                } else {
                    itemView.setActivated(false);
                }
            };
        }
    }

    /**
     * A mutable two-value holder. Header access is package-private and item access is public.
     */
    public static class Pair<Header, Item> {
        private Header header;
        private Item item;

        public Pair(Header header, Item item) {
            this.header = header;
            this.item = item;
        }

        Header getH() {
            return header;
        }
        public Item getI() {
            return item;
        }

        void setH(Header header) {
            this.header = header;
        }
        public void setI(Item item) {
            this.item = item;
        }
    }

    /**
     * Holds the choices for voiding a receipt. It starts with an empty reason and every flag
     * false.
     */
    private static class VoidReceiptDetails {
        String reason = "";
        boolean isReturn = false;
        boolean isRefund = false;
        boolean isRefundFromPettyCash = false;

        VoidReceiptDetails() {
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public boolean isReturn() {
            return isReturn;
        }

        public void setReturn(boolean aReturn) {
            isReturn = aReturn;
        }

        public boolean isRefund() {
            return isRefund;
        }

        public void setRefund(boolean refund) {
            isRefund = refund;
        }

        public boolean isRefundFromPettyCash() {
            return isRefundFromPettyCash;
        }

        public void setRefundFromPettyCash(boolean refundFromPettyCash) {
            isRefundFromPettyCash = refundFromPettyCash;
        }
    }

    /**
     * Retained across configuration changes, so the receipt header, items, catalog view, crumbs,
     * search state and waiter carry over to the recreated activity without being parceled.
     */
    public static class DataFragment extends Fragment {
        public static final String TAG = "data";
        private ReceiptHeaderParcelable receiptHeaderParcelable;
        private List<ReceiptItem> receiptItems;
        private CatalogView catalogView;
        private List<CrumbItem> crumbs;
        private String searchString;
        private ReceiptItemCatalogFragment.ItemSearchType searchType;
        private int selectedItemPosition;
        private int updatedItemPosition;
        private String waiter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retain this fragment across configuration changes
            setRetainInstance(true);
        }

        public ReceiptHeaderParcelable getReceiptHeaderParcelable() {
            return receiptHeaderParcelable;
        }

        public void setReceiptHeaderParcelable(ReceiptHeaderParcelable receiptHeaderParcelable) {
            this.receiptHeaderParcelable = receiptHeaderParcelable;
        }

        public List<ReceiptItem> getReceiptItems() {
            return receiptItems;
        }

        public void setReceiptItems(List<ReceiptItem> receiptItems) {
            this.receiptItems = receiptItems;
        }

        public int getSelectedItemPosition() {
            return selectedItemPosition;
        }

        public void setSelectedItemPosition(int position) {
            this.selectedItemPosition = position;
        }

        public List<CrumbItem> getCrumbs() {
            return crumbs;
        }

        public void setCrumbs(List<CrumbItem> crumbs) {
            this.crumbs = crumbs;
        }

        public CatalogView getCatalogView() {
            return catalogView;
        }

        public void setCatalogView(CatalogView catalogView) {
            this.catalogView = catalogView;
        }

        public String getWaiter() {
            return waiter;
        }

        public void setWaiter(String waiter) {
            this.waiter = waiter;
        }

        public String getSearchString() {
            return searchString;
        }

        public void setSearchString(String searchString) {
            this.searchString = searchString;
        }

        public ReceiptItemCatalogFragment.ItemSearchType getSearchType() {
            return searchType;
        }

        public void setSearchType(ReceiptItemCatalogFragment.ItemSearchType searchType) {
            this.searchType = searchType;
        }
    }

    /**
     * Records which catalog the DataFragment restores: items or sets.
     */
    private enum CatalogView {
        ITEM, SET;
    }

    /**
     * Holds references to every view in the receipt screen so the activity can reach them after
     * inflation.
     */
    public static class ReceiptFragment extends Fragment {
        public static final String TAG = "fragment";

        public View mLayoutBase;
        public TextView mTextReceiptNumber;
        public TextView mTextLayoutNumber;
        public TextView mTextCrumb;
        public View mViewCategory;
        public ProgressBar mProgressCategory;
        public Spinner mSpinnerCategory;
        public Spinner mSpinnerSubCategory;
        public View mViewItem;
        public ProgressBar mProgressItem;
        public Spinner mSpinnerItem;
        public View mViewButton;
        public Button mButtonDelete;
        public Button mButtonSelect;
        public Button mButtonEdit;
        public Button mButtonExtras;
        public Button mButtonVehicle;
        public Button mButtonOpenedBy;
        public ProgressBar mProgressOrder;
        public Button mButtonOrder;
        public ProgressBar mProgressOrderAll;
        public Button mButtonOrderAll;
        public ProgressBar mProgressPayment;
        public Button mButtonPayment;
        public ProgressBar mProgressPrintReceipt;
        public Button mButtonPrintReceipt;
        public Button mButtonScan;
        public Button mButtonVoid;
        public View mHeader;
        public TextView mHeaderItem;
        public TextView mHeaderOption;
        public TextView mHeaderRemark;
        public TextView mHeaderQuantity;
        public TextView mHeaderPrice;
        public TextView mHeaderSerial;
        public View mViewDisable;

        public RecyclerView mRecyclerView;
        public TextView mTotalAmount;
        public ProgressBar mProgressCatalog;

        public ReceiptFragment() {
        }

        /**
         * Inflates the receipt layout, looks up its views and builds the item list header for the
         * current compact setting.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragment_receipt, container, false);

            mLayoutBase = rootView.findViewById(R.id.receipt_base_layout);
            mTextReceiptNumber = (TextView) rootView.findViewById(R.id.receipt_receipt_number);
            mTextLayoutNumber = (TextView) rootView.findViewById(R.id.receipt_layout_number);
            mTextCrumb = (TextView) rootView.findViewById(R.id.textCrumb);
            mViewCategory = rootView.findViewById(R.id.receipt_layout_category);
            mProgressCategory = (ProgressBar) rootView.findViewById(R.id.progressCategory);
            mSpinnerCategory = (Spinner) rootView.findViewById(R.id.spinCat);
            mSpinnerSubCategory = (Spinner) rootView.findViewById(R.id.spinSubCat);
            mViewItem = rootView.findViewById(R.id.receipt_layout_item);
            mProgressItem = (ProgressBar) rootView.findViewById(R.id.progressItem);
            mSpinnerItem = (Spinner) rootView.findViewById(R.id.spinItem);
            mViewButton = rootView.findViewById(R.id.receipt_layout_button);
            mButtonDelete = (Button) rootView.findViewById(R.id.btnDelete);
            mButtonSelect = (Button) rootView.findViewById(R.id.btnSelect);
            mButtonEdit = (Button) rootView.findViewById(R.id.btnEdit);
            mButtonExtras = (Button) rootView.findViewById(R.id.receipt_show_extras);
            mButtonVehicle = (Button) rootView.findViewById(R.id.receipt_set_vehicle);
            mButtonOpenedBy = (Button) rootView.findViewById(R.id.button_opened_by);
            mProgressOrder = (ProgressBar) rootView.findViewById(R.id.progress_order);
            mButtonOrder = (Button) rootView.findViewById(R.id.btnOrder);
            // Order buttons start disabled and are turned on by the delayed task below.
            mButtonOrder.setEnabled(false);
            mProgressOrderAll = (ProgressBar) rootView.findViewById(R.id.progress_order_all);
            mButtonOrderAll = (Button) rootView.findViewById(R.id.btnOrderAll);
            mButtonOrderAll.setEnabled(false);
            mProgressPayment = (ProgressBar) rootView.findViewById(R.id.progress_payment);
            mButtonPayment = (Button) rootView.findViewById(R.id.btnPayment);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The payment button is hidden only when the preference is explicitly false. An unset
            // preference leaves it visible.
            if (!prefs.getBoolean(getString(R.string.saved_enable_payment), true)) {
                mButtonPayment.setVisibility(View.GONE);
            }
            mProgressPrintReceipt = (ProgressBar) rootView.findViewById(R.id.progress_print_receipt);
            mButtonPrintReceipt = (Button) rootView.findViewById(R.id.btnPrintReceipt);
            mButtonScan = (Button) rootView.findViewById(R.id.btnScan);
            mButtonVoid = (Button) rootView.findViewById(R.id.receipt_void);
            generateItemListHeader(rootView);
            mRecyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);
            mTotalAmount = (TextView) rootView.findViewById(R.id.receipt_total_amount);
            mProgressCatalog = (ProgressBar) rootView.findViewById(R.id.progress_item_catalog);

            // Click-blocking overlay: hidden when firstRun is set, shown otherwise
            mViewDisable = rootView.findViewById(R.id.view_disable);
            // Reads the shared static flag, so the overlay state depends on earlier runs in the
            // same process, not on this fragment.
            if (firstRun) {
                mViewDisable.setOnClickListener((view) -> {});
                mViewDisable.setVisibility(View.GONE);
            } else {
                mViewDisable.setVisibility(View.VISIBLE);
            }

            // The Handler is created on the thread running onCreateView. After 1000 ms it enables
            // both order buttons.
            new Handler().postDelayed(() -> {
                mButtonOrder.setEnabled(true);
                mButtonOrderAll.setEnabled(true);
            }, 1000);

            return rootView;
        }

        /**
         * Rebuilds the column header from the compact or full layout chosen by the current
         * preference.
         */
        public void generateItemListHeader(View rootView) {
            ViewGroup headerView = (ViewGroup) rootView.findViewById(R.id.fragment_receipt_item_list_header);
            // Clearing first lets this be called again, for example after the compact setting
            // changes, without stacking a second header.
            headerView.removeAllViews();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            boolean isCompact = prefs.getBoolean(getString(R.string.pref_receipt_compact_layout), false);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(isCompact ?
                            R.layout.fragment_receipt_item_list_header_compact :
                            R.layout.fragment_receipt_item_list_header,
                    headerView, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            headerView.addView(view);
            // mHeader is the container, not the inflated layout, so updateHeaderWidth sizes the
            // container.
            mHeader = headerView;
            mHeaderItem = (TextView) rootView.findViewById(R.id.list_header_item);
            mHeaderOption = (TextView) rootView.findViewById(R.id.list_header_option);
            mHeaderRemark = (TextView) rootView.findViewById(R.id.list_header_remark);
            // The compact header has quantity and price columns, while the full header has a
            // serial column instead. Only the fields for the current layout are reassigned, and
            // the other fields keep their earlier references.
            if (isCompact) {
                mHeaderQuantity = (TextView) rootView.findViewById(R.id.list_header_quantity);
                mHeaderPrice = (TextView) rootView.findViewById(R.id.list_header_price);
            } else {
                mHeaderSerial = (TextView) rootView.findViewById(R.id.list_header_serial);
            }
            // Must run after the header fields above are assigned, because it sets their layout
            // params.
            updateHeaderWidth();
        }

        /**
         * Applies the saved row width and column weights to the header, using the same defaults as
         * the rows so they line up. It reads the compact setting again, so it expects
         * generateItemListHeader to have run with that same value. Otherwise the header fields it
         * touches may be null or may belong to the old layout.
         */
        public void updateHeaderWidth() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            boolean isCompact = prefs.getBoolean(getString(R.string.pref_receipt_compact_layout), false);
            int width = prefs.getInt(getString(R.string.saved_receipt_width), 1000);
            mHeader.getLayoutParams().width = width;
            int weight = prefs.getInt(getString(R.string.saved_receipt_item_width), 1);
            mHeaderItem.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
            weight = prefs.getInt(getString(R.string.saved_receipt_option_width), 1);
            mHeaderOption.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
            // Remark defaults to weight 2, matching the row binding, so header and rows keep the
            // same proportions.
            weight = prefs.getInt(getString(R.string.saved_receipt_remark_width), 2);
            mHeaderRemark.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
            if (isCompact) {
                weight = prefs.getInt(getString(R.string.saved_receipt_quantity_width), 1);
                mHeaderQuantity.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
                weight = prefs.getInt(getString(R.string.saved_receipt_price_width), 1);
                mHeaderPrice.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
            } else {
                weight = prefs.getInt(getString(R.string.saved_receipt_serial_width), 1);
                mHeaderSerial.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));

            }
        }
    }
}
