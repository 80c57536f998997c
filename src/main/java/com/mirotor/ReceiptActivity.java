package com.mirotor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.CategoryDataSource;
import com.mirotor.database.ClsVehicle;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.database.ItemDataSource;
import com.mirotor.database.ItemImageDataSource;
import com.mirotor.database.ItemStandalone;
import com.mirotor.helper.AlertDialogHelper;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.CrumbHelper;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.MemberHelper;
import com.mirotor.helper.PrinterHelper;
import com.mirotor.helper.ReceiptItem;
import com.mirotor.helper.RemarkHelper;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.MiroTorApplication;
import com.mirotor.parcelable.ItemOptionParcelable;
import com.mirotor.parcelable.ReceiptHeaderParcelable;
import com.mirotor.parcelable.ReceiptItemParcelable;
import com.zj.btsdk.BluetoothService;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ReceiptActivity extends BaseActivity implements
        ReceiptItemCatalogFragment.OnCrumbChangeListener,
        ReceiptItemCatalogFragment.OnItemSearchListener,
        ReceiptItemCatalogFragment.OnItemSelectedListener,
        ReceiptSetCatalogFragment.OnSetSelectListener,
        CrumbHelper.CrumbListener{

    /**
     * These intent extra keys share the "posmarket.ReceiptActivity." prefix.
     */
    public static final String INTENT_BARCODE =
            "posmarket.ReceiptActivity.INTENT_BARCODE";
    public static final String INTENT_EXTRA =
            "posmarket.ReceiptActivity.INTENT_EXTRA";
    public static final String INTENT_EXTRA_RESULT =
            "posmarket.ReceiptActivity.INTENT_EXTRA_RESULT";
    public static final String INTENT_HEADER =
            "posmarket.ReceiptActivity.INTENT_HEADER";
    public static final String INTENT_LAYOUT =
            "posmarket.ReceiptActivity.INTENT_LAYOUT";
    public static final String INTENT_LAYOUT_EMPTY =
            "posmarket.ReceiptActivity.INTENT_LAYOUT_EMPTY";
    /**
     * Request codes are all distinct, so each activity result can be told apart by its code.
     */
    private static final int REQUEST_BARCODE = 101;
    private static final int REQUEST_EXTRA = 100;
    private static final int REQUEST_ITEM = 102;
    private static final int REQUEST_ITEM_CATALOG = 104;
    private static final int REQUEST_ITEM_OPTIONS = 103;
    private static final int REQUEST_ITEM_SERIALS = 108;
    private static final int REQUEST_LAYOUT = 105;
    private static final int REQUEST_PAYMENT = 110;
    private static final int REQUEST_SERVICE_BY = 107;
    private static final int REQUEST_SETTINGS = 109;
    private static final int REQUEST_SET_CATALOG = 106;
    private static final int REQUEST_VEHICLE = 111;
    private static CountDownLatch mCountDownLatch;
    private static Boolean firstRun = false;
    private Button buttonName;
    private int count;
    private boolean isLayoutLandscapeLarge;
    private ItemAdapter mAdapter;
    private CategoryDataSource mCategoryDataSource;
    private CrumbHelper mCrumbHelper;
    private List<String> mCurrentCategoryValues;
    private List<String> mCurrentItemValues;
    private List<String> mCurrentSubcategoryValues;
    private DataFragment mDataFragment;
    private View mDisableView;
    private boolean mIsLoadingReceipt;
    private ItemDataSource mItemDataSource;
    private ItemImageDataSource mItemImageDataSource;
    private ItemStandalone mItemStandalone;
    private List<ReceiptItem> mList;
    private Dialog mOverlayDialog;
    private PrinterHelper mPrinterHelper;
    private int mQuantity;
    private ReceiptFragment mReceiptFragment;
    private ReceiptHeaderParcelable mReceiptHeaderParcelable;
    private ReceiptItemCatalogFragment mReceiptItemCatalogFragment;
    private ReceiptSetCatalogFragment mReceiptSetCatalogFragment;
    private ReceiptVehicleActivity.ReceiptVehicleParcelable mReceiptVehicleParcelable;
    private boolean mShowDisplayImage;
    private boolean mShowItemSpinner = true;
    private String mWaiter;
    private int position;
    private int receiptWidth;
    private int weightItem;
    private int weightOption;
    private int weightRemark;
    private int weightSerial;
    private boolean isPrintReceipt = false;
    private List<ReceiptItem> mReloadList = new ArrayList<>();
    int barcodes_size = 0;
    private String selectedItemuuid = "";
    private VoidReceiptDetails mVoidReceiptDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);
        // The member map is set up for the current mode before anything else on this screen runs.
        MemberHelper.setMemberMap(this, isStandalone);
        mList = new ArrayList<>();
        try {
            boolean grouped = mSharedPreferences.getBoolean(getString(R.string.saved_group_item), false);
            mAdapter = new ItemAdapter(grouped);
        } catch (Exception e) {
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The receipt fragment is looked up by tag first, so recreating the activity does not add
        // a second one to the container.
        mReceiptFragment = (ReceiptFragment) fragmentManager.findFragmentByTag("fragment");
        if (mReceiptFragment == null) {
            mReceiptFragment = new ReceiptFragment();
            fragmentManager.beginTransaction().add(R.id.container, mReceiptFragment, "fragment").commit();
        }

        mReceiptItemCatalogFragment = new ReceiptItemCatalogFragment();
        mReceiptItemCatalogFragment.setOnCrumbChangeListener(this);
        mReceiptItemCatalogFragment.setOnItemSearchListener(this);
        mReceiptItemCatalogFragment.setOnItemSelectedListener(this);
        mReceiptItemCatalogFragment.setVersion(mVersion);

        mReceiptSetCatalogFragment = new ReceiptSetCatalogFragment();
        mReceiptSetCatalogFragment.setOnSetSelectListener(this);

        // Retained data fragment keeps the receipt state; initialise it on first creation only
        mDataFragment = (DataFragment) fragmentManager.findFragmentByTag("data");
        if (mDataFragment == null) {
            mDataFragment = new DataFragment();
            fragmentManager.beginTransaction().add(mDataFragment, "data").commit();
            mDataFragment.setReceiptHeaderParcelable(new ReceiptHeaderParcelable());
            mDataFragment.setReceiptItems(new ArrayList<>());
            mDataFragment.setSelectedItemPosition(-1);
            mDataFragment.setCrumbs(new ArrayList<>());
            mDataFragment.setCatalogView(CatalogView.ITEM);
            mDataFragment.setWaiter(mSharedPreferences.getString(getString(R.string.saved_username), ""));
            mDataFragment.setSearchString("");
            mDataFragment.setSearchType(ReceiptItemCatalogFragment.ItemSearchType.PRODUCT_CODE);
            firstRun = true;
        }

        // Header, items and waiter are always read back from the data fragment, whether it was
        // just created or found by tag.
        mReceiptHeaderParcelable = mDataFragment.getReceiptHeaderParcelable();
        mAdapter.swap(mDataFragment.getReceiptItems());
        mList = mDataFragment.getReceiptItems();
        mWaiter = mDataFragment.getWaiter();
        // mQuantity starts at 0 and is set only by the quantity dialog before an item is requested
        // again.
        mQuantity = 0;
        mCrumbHelper = new CrumbHelper(this);

        mCategoryDataSource = new CategoryDataSource(this);
        mCategoryDataSource.open();
        mItemDataSource = new ItemDataSource(this);
        mItemDataSource.open();
        // ItemStandalone is opened only in standalone mode, so it stays null otherwise.
        if (isStandalone) {
            mItemStandalone = new ItemStandalone(this);
            mItemStandalone.open();
        }
        mItemImageDataSource = new ItemImageDataSource(this);
        mItemImageDataSource.open();

        mShowDisplayImage = mSharedPreferences.getBoolean(getString(R.string.saved_show_pos_display_image), true);
        mOverlayDialog = new Dialog(this, android.R.style.Theme_Panel);
        // The printer helper uses the Bluetooth service held by the application object rather than
        // one created here.
        BluetoothService bluetoothService = ((MiroTorApplication) getApplicationContext()).mBluetoothService;
        mPrinterHelper = new PrinterHelper(bluetoothService);
    }

    private void createPopupMenu(View v, final int position) {
        PopupMenu menu = new PopupMenu(this, v);
        menu.getMenuInflater().inflate(R.menu.popup_receipt, menu.getMenu());
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_edit: {
                    showItem(position);
                    break;
                }
                case R.id.action_delete: {
                    deleteItem(position);
                    break;
                }
            }
            return true;
        });

        Menu popupMenuItems = menu.getMenu();
        // Delete is hidden for set items and for paid receipts. This matches deleteItem, which
        // ignores set items.
        if (mList.get(position).isSetItem() || mReceiptHeaderParcelable.isPaid()) {
            popupMenuItems.findItem(R.id.action_delete).setVisible(false);
        }
        menu.show();
    }

    private void showItem(int position) {
        ReceiptItem item = mAdapter.getItems().get(position);
        ItemOptionParcelable itemOptionParcelable = new ItemOptionParcelable(
                item.getItemUUID(),
                item.getItem(),
                item.getOptions(),
                item.getOptionUUIDs(),
                item.getServiceBy(),
                item.getServiceByUUID(),
                item.getSerial(),
                item.getSerialUUID(),
                item.getOptionPrice(),
                false,
                position,
                0);

        // Quantity is stored as text on the item and is parsed as a float for the details screen.
        Intent intent = new Intent(this, ReceiptItemDetailsActivity.class);
        intent.putExtra("com.MiroTor.ReceiptItemDetailsActivity.INTENT_EXTRA", new ReceiptItemParcelable(
                mReceiptHeaderParcelable.getCustomerUUID(),
                item.getItemUUID(),
                Float.parseFloat(item.getQuantity()),
                item.getPrice(),
                item.getRemark(),
                item.isSetItem(),
                mReceiptHeaderParcelable.isPaid(),
                item.isModified(),
                itemOptionParcelable));
        // The result comes back to this activity under REQUEST_ITEM.
        startActivityForResult(intent, REQUEST_ITEM);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    private void showSelectTableDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Table not selected")
                .setPositiveButton(getString(android.R.string.ok),
                        (dialogInterface, i) -> setTableName())
                .setNegativeButton(getString(android.R.string.cancel), null)
                .show();
    }

    /**
     * The snackbar is anchored to the receipt fragment's base layout, so that fragment's view must
     * exist when this is called.
     */
    final void makeSnackBar(String sMsg) {
        final Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(
                mReceiptFragment.mLayoutBase, sMsg, com.google.android.material.snackbar.Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(
                ContextCompat.getColor(this, R.color.snackbar));
        snackbar.show();
    }

    private void showPriceDialog(final int position) {
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setText(mList.get(position).getPriceDisplayString());
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Price")
                .setView(editText)
                .setPositiveButton(getString(android.R.string.yes), (dialogInterface, i) -> {
                    mList.get(position).setPrice(FormatHelper.parseCurrency(editText.getText().toString()));
                    mAdapter.swap(mList);
                    calculateTotalAmount();
                    mAdapter.notifyDataSetChanged();
                })
                .setNegativeButton(getString(android.R.string.no), null)
                .create();

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    private void showQuantityDialog(int position) {
        ReceiptItem item = mAdapter.getItem(position);
        final EditText editText = new EditText(this);
        // The quantity field accepts only whole numbers.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(mList.get(position).getQuantity());
        editText.setSelection(editText.getText().length());
        editText.setSelectAllOnFocus(true);
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Quantity")
                .setView(editText)
                .setPositiveButton(getString(android.R.string.yes), (dialogInterface, i) -> {
                    String quantity = editText.getText().toString();
                    // An empty entry or exactly "0" is refused with a snackbar.
                    if (!quantity.equals("") && !quantity.equals("0")) {
                        if (item.isSetHeader()) {
                            mList.get(position).setQuantity(Float.parseFloat(editText.getText().toString()));
                            // A set header's new quantity is copied to every later row whose
                            // parent is this exact header object, so the set's items stay in step
                            // with it.
                            for (int setItemPosition = position + 1; setItemPosition < mList.size(); setItemPosition++) {
                                if (mList.get(setItemPosition).getParentItem() == mList.get(position)) {
                                    mList.get(setItemPosition).setQuantity(Float.parseFloat(editText.getText().toString()));
                                }
                            }
                            mAdapter.swap(mList);
                            calculateTotalAmount();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ItemOptionParcelable itemOptionParcelable = new ItemOptionParcelable(
                                    item.getItemUUID(),
                                    item.getItem(),
                                    item.getOptions(),
                                    item.getOptionUUIDs(),
                                    item.getServiceBy(),
                                    item.getServiceByUUID(),
                                    item.getSerial(),
                                    item.getSerialUUID(),
                                    item.getOptionPrice(),
                                    false,
                                    position,
                                    0);
                            // For a plain item, the new quantity is held in mQuantity and the row
                            // is deleted and requested again with its current options. mQuantity
                            // must be set before getItemDetails runs.
                            mQuantity = Math.round(Float.parseFloat(editText.getText().toString()));
                            deleteItem(position);
                            getItemDetails(item.getItemUUID(), item.getPriceUUID(), itemOptionParcelable);
                        }
                    } else {
                        makeSnackBar("Invalid quantity");
                    }
                })
                .setNegativeButton(getString(android.R.string.no), null)
                .create();

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    private void showDiscountDialog(int position) {
        ReceiptItem receiptItem = mAdapter.getItem(position);

        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setText(mList.get(position).getDiscountString());
        editText.setSelection(editText.getText().length());
        editText.setSelectAllOnFocus(true);
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Discount")
                .setView(editText)
                .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                    String value = editText.getText().toString();
                    // An empty entry is refused before parsing, so no discount is set.
                    if (TextUtils.isEmpty(value)) {
                        makeSnackBar("Invalid discount");
                        return;
                    }

                    float discount = FormatHelper.parseCurrencyServer(value);

                    // Discounts above the item's maximum need admin approval
                    if (discount > receiptItem.getMaximumPercentage()) {
                        showAdminLogin(new AlertDialogHelper.OnAdminValidatedListener() {
                            @Override
                            public void showAuthDialog() {
                            }

                            @Override
                            public void proceedWithOperation() {
                                setItemDiscountPercentage(discount);
                            }
                        });
                    } else {
                        setItemDiscountPercentage(discount);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create();


        Window window = dialog.getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();

    }

    final void setItemDiscountPercentage(float discount) {
        mList.get(position).setPercentage(discount);
        calculateTotalAmount();
        mAdapter.notifyDataSetChanged();
    }

    private void showRemarkDialog(int position) {
        // Remark templates default to an empty string when none are saved. The chosen text
        // replaces the row's remark.
        String templates = mSharedPreferences.getString(getString(R.string.saved_remark_templates),
                "");
        RemarkHelper.getBuilder(this,
                templates,
                mList.get(position).getRemark(),
                text -> {
                    mList.get(position).setRemark(text);
                    mAdapter.notifyDataSetChanged();
                }).show();
    }

    private void serviceBy(int position) {
        ReceiptItem receiptItem = mList.get(position);
        Intent intent = new Intent(this, MemberListActivity.class);
        if (!receiptItem.getServiceByUUID().isEmpty() || receiptItem.getServiceByUUID() != null) {
            intent.putExtra("com.MiroTor.MemberActivity.INTENT_MEMBER_UUIDS", receiptItem.getServiceByUUID());
        }
        startActivityForResult(intent, REQUEST_SERVICE_BY);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Set items cannot be deleted on their own. Deleting any other row also removes the run of set
     * items directly after it, so a set's items must sit right after their header. Example:
     * deleting row 0 of [A, S1, S2, B] leaves [B].
     */
    private void deleteItem(int position) {
        if (mList.get(position).isSetItem())
            return;
        // Remove the item together with the set items that follow it
        mList.remove(position);
        // The size check stops the loop when the deleted row was last or its set items ran to the
        // end of the list.
        while (mList.size() > position && mList.get(position).isSetItem()) {
            mList.remove(position);
        }

        mAdapter.swap(mList);
        mAdapter.clearSelection();
        calculateTotalAmount();
    }

    private void loadHeader(String extra) {
        mReceiptHeaderParcelable = getIntent().getParcelableExtra(extra);
        // With no header extra, the header field is left null and nothing is requested.
        if (mReceiptHeaderParcelable == null) {
            return;
        }
        // Receipt details and the vehicle are both requested by the receipt UUID.
        getPOSdtlForUpdate(mReceiptHeaderParcelable.getReceiptUUID());
        getVehicle(mReceiptHeaderParcelable.getReceiptUUID());

    }

    private void getVehicle(String receiptUUID) {
        // Only a networked install asks the server for the vehicle document. Standalone installs
        // read it from the local database.
        if (!isStandalone) {
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_VEHICLE_DOC, receiptUUID);
        }
    }

    /**
     * The vehicle document is read and handed to populateVehicle before the database is closed.
     */
    private void getVehicleStandalone(String docRef) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String vehicleParcelable = ClsVehicle.getVehicleDoc(db, docRef);
        populateVehicle(vehicleParcelable);
        db.close();
    }

    private void showExistingReceiptButtons() {
        mReceiptFragment.mButtonOrderAll.setVisibility(View.VISIBLE);
        mReceiptFragment.mButtonPrintReceipt.setVisibility(View.VISIBLE);
        if (isStandalone) {
            mReceiptFragment.mButtonVoid.setVisibility(View.VISIBLE);
        }
        // Payment stays visible for a paid receipt even when payments are turned off in settings,
        // so its payment can still be shown.
        if (mSharedPreferences.getBoolean(getString(R.string.saved_enable_payment), true) ||
                mReceiptHeaderParcelable.isPaid()) {
            mReceiptFragment.mButtonPayment.setVisibility(View.VISIBLE);
        }
        // A paid receipt hides the editing and ordering buttons, including Order All, which was
        // made visible just above. The payment button becomes a show-payment button.
        if (mReceiptHeaderParcelable.isPaid()) {
            mReceiptFragment.mButtonDelete.setVisibility(View.GONE);
            mReceiptFragment.mButtonSelect.setVisibility(View.GONE);
            mReceiptFragment.mButtonOrder.setVisibility(View.GONE);
            mReceiptFragment.mButtonOrderAll.setVisibility(View.GONE);
            mReceiptFragment.mButtonPayment.setText(R.string.show_payment);
            mReceiptFragment.mButtonScan.setVisibility(View.GONE);
        }
    }

    private enum CatalogView {
        ITEM,
        SET
    }

    /**
     * Holds the reason and flags for voiding a receipt. A new instance has an empty reason and
     * every flag set to false.
     */
    private static class VoidReceiptDetails {
        String reason;
        boolean isReturn;
        boolean isRefund;
        boolean isRefundFromPettyCash;

        VoidReceiptDetails() {
            this.reason = "";
            this.isReturn = false;
            this.isRefund = false;
            this.isRefundFromPettyCash = false;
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
}
