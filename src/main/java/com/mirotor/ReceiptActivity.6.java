package com.mirotor;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import com.mirotor.database.ItemStandalone;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.CrumbHelper;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.MemberHelper;
import com.mirotor.helper.ReceiptItem;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.VersionHelper;
import com.mirotor.parcelable.ItemOptionParcelable;
import com.mirotor.parcelable.LayoutParcelable;
import com.mirotor.parcelable.ReceiptExtraParcelable;
import com.mirotor.parcelable.ReceiptHeaderParcelable;
import com.mirotor.parcelable.ReceiptItemParcelable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for building and paying a receipt. Sub-screens report back through request codes 100 to
 * 111, which are handled in onActivityResult.
 */
public class ReceiptActivity extends BaseActivity
        implements CrumbHelper.CrumbListener,
        ReceiptItemCatalogFragment.OnCrumbChangeListener,
        ReceiptItemCatalogFragment.OnItemSearchListener,
        ReceiptItemCatalogFragment.OnItemSelectedListener,
        ReceiptSetCatalogFragment.OnSetSelectListener {

    private ReceiptFragment mReceiptFragment;
    private ReceiptVehicleActivity.ReceiptVehicleParcelable mReceiptVehicleParcelable;

    private View mDisableView;
    private List<ReceiptItem> mList;
    private List<ReceiptItem> mReloadList = new ArrayList<>();
    private ItemAdapter mAdapter;
    private ItemStandalone mItemStandalone;
    private ReceiptHeaderParcelable mReceiptHeaderParcelable;
    private boolean isLayoutLandscapeLarge;
    private boolean mShowItemSpinner = true;
    private int position;
    private int count;
    private String selectedItemuuid = "";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.receipt, menu);

        // A paid receipt cannot be cleared. A receipt without a UUID hides "new".
        if (mReceiptHeaderParcelable.isPaid())
            menu.findItem(R.id.action_clear).setVisible(false);
        if (mReceiptHeaderParcelable.getReceiptUUID().isEmpty())
            menu.findItem(R.id.action_new).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(
                        R.anim.slide_in_left,
                        R.anim.slide_out_right
                );
                break;

            case R.id.action_clear:
                clearReceipt();
                break;

            case R.id.action_new:
                newReceipt();
                break;

            case R.id.action_settings:
                startActivityForResult(new Intent(this, ReceiptSettingsActivity.class), 109);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                break;

            case R.id.action_toggle_visibility:
                // Crumb visibility serves as the single on/off state for the whole group. The
                // category view is left alone on large landscape layouts, and the item view may be
                // absent.
                if (mReceiptFragment.mTextCrumb.getVisibility() == View.VISIBLE) {
                    mReceiptFragment.mTextCrumb.setVisibility(View.GONE);
                    if (!isLayoutLandscapeLarge) {
                        mReceiptFragment.mViewCategory.setVisibility(View.GONE);
                    }
                    if (null != mReceiptFragment.mViewItem) {
                        mReceiptFragment.mViewItem.setVisibility(View.GONE);
                    }
                    mReceiptFragment.mViewButton.setVisibility(View.GONE);
                } else {
                    mReceiptFragment.mTextCrumb.setVisibility(View.VISIBLE);
                    if (!isLayoutLandscapeLarge) {
                        mReceiptFragment.mViewCategory.setVisibility(View.VISIBLE);
                    }
                    if (null != mReceiptFragment.mViewItem) {
                        mReceiptFragment.mViewItem.setVisibility(View.VISIBLE);
                    }
                    mReceiptFragment.mViewButton.setVisibility(View.VISIBLE);
                }
                break;
        }

        // Every selection, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void clearReceipt(String snackBar) {
        mShowItemSpinner = false;
        mReceiptFragment.mSpinnerCategory.setSelection(0);
        clearCategorySub();
        mReceiptFragment.mSpinnerSubCategory.setVisibility(View.GONE);
        clearCategoryItem();
        mList.clear();
        mAdapter.swap(mList);
        calculateTotalAmount();
        mReceiptFragment.mButtonPayment.setVisibility(View.GONE);
        mReceiptFragment.mButtonPrintReceipt.setVisibility(View.GONE);
        mReceiptFragment.mButtonVoid.setVisibility(View.GONE);
        // A fresh header drops the customer, pax, table and paid state along with the items.
        mReceiptHeaderParcelable = new ReceiptHeaderParcelable();
        mAdapter.clearSelection();
        updateTableName("");
        makeSnackBar(snackBar);
    }

    private void clearReceipt() {
        clearReceipt("Receipt Cleared");
    }

    /**
     * Restarts with the same intent, so the new screen receives the same extras.
     */
    private void newReceipt() {
        finish();
        startActivity(getIntent());
    }

    private void reloadItems() {
        // The list must be copied before it is cleared, or the loop would have nothing to
        // re-request. Each item is asked for again as the item UUID, then "~~", then the customer
        // UUID.
        mReloadList = new ArrayList<>(mList);
        mList.clear();
        for (ReceiptItem item : mReloadList) {
            String request = String.format("%s%s%s", item.getItemUUID(),
                    "~~",
                    mReceiptHeaderParcelable.getCustomerUUID());
            mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_INFO, request);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            // Receipt extras
            case 100:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("posmarket.ReceiptActivity.INTENT_EXTRA_RESULT")) {
                        ReceiptExtraParcelable parcelable = data.getParcelableExtra("posmarket.ReceiptActivity.INTENT_EXTRA_RESULT");
                        String prevCustomerUUID = mReceiptHeaderParcelable.getCustomerUUID();
                        mReceiptHeaderParcelable.setCustomerUUID(parcelable.getCustomerUUID());
                        // Prices are reloaded or offered only when the customer actually changed.
                        // A value other than "Yes" or "No" falls back to prompting.
                        if (!prevCustomerUUID.contentEquals(mReceiptHeaderParcelable.getCustomerUUID())) {
                            String loadCustomerPrice = mSharedPreferences.getString(getString(R.string.pref_load_customer_prices), "Prompt");
                            switch (loadCustomerPrice) {
                                case "Yes":
                                    reloadItems();
                                    break;

                                case "No":
                                    break;

                                case "Prompt":
                                default:
                                    new AlertDialog.Builder(this)
                                            .setTitle("Customer updated")
                                            .setMessage("Do you wish to load the prices for this customer?")
                                            .setPositiveButton(android.R.string.yes, (dialog, which) -> reloadItems())
                                            .setNegativeButton(android.R.string.no, null)
                                            .show();
                                    break;
                            }
                        }
                        // Integer.parseInt throws NumberFormatException if pax is not a whole
                        // number.
                        mReceiptHeaderParcelable.setPax(Integer.parseInt(parcelable.getPax()));
                        mReceiptHeaderParcelable.setStatus(parcelable.getStatus());
                        mReceiptHeaderParcelable.setLayoutParcelable(parcelable.getLayoutParcelable());
                        mReceiptHeaderParcelable.setServiceChargeEnabled(parcelable.isServiceChargeEnabled());
                        // Each set chosen on the extras screen is expanded into its items.
                        for (String setUUID : parcelable.getSets()) {
                            getSetItems(setUUID);
                        }
                        updateTableName(mReceiptHeaderParcelable.getTableName());
                    }
                }
                break;

            // Barcode scan
            case 101:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("posmarket.ReceiptActivity.INTENT_BARCODE")) {
                        List<String> barcodeList = data.getStringArrayListExtra("posmarket.ReceiptActivity.INTENT_BARCODE");
                        if (barcodeList.size() > 0) {
                            String[] resultValue;
                            // Groups the scanned codes by item UUID (field 1). When field 2 is
                            // "1", fields 3 and 4 are stored joined by "~~"; otherwise field 2 is
                            // stored. A repeated UUID appends to its existing list instead of
                            // replacing it.
                            HashMap<String, List<String>> itemMap = new HashMap<>();
                            for (String barcode : barcodeList) {
                                resultValue = FormatHelper.splitInputString(barcode);
                                List<String> savedList = new ArrayList<>();
                                if (!itemMap.containsKey(resultValue[1])) {
                                    if (resultValue[2].equals("1")) {
                                        savedList.add(resultValue[3] + "~~" + resultValue[4]);
                                    } else {
                                        savedList.add(resultValue[2]);
                                    }
                                    itemMap.put(resultValue[1], savedList);
                                } else {
                                    if (resultValue[2].equals("1")) {
                                        itemMap.get(resultValue[1]).add(resultValue[3] + "~~" + resultValue[4]);
                                    } else {
                                        itemMap.get(resultValue[1]).add(resultValue[2]);
                                    }
                                }
                            }
                            // All distinct UUIDs go out in one lookup, joined by "(^v^)". HashMap
                            // key order is not fixed, so the joined order can vary.
                            String itemUUIDs = TextUtils.join("(^v^)", new ArrayList<>(itemMap.keySet()));
                            getItemInfos(itemUUIDs, itemMap);
                        }
                    }
                }
                break;

            // Receipt item details
            case 102:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("com.MiroTor.ReceiptItemDetailsActivity.INTENT_RESULT")) {
                        ReceiptItemParcelable parcelable = data.getParcelableExtra("com.MiroTor.ReceiptItemDetailsActivity.INTENT_RESULT");
                        ReceiptItem item = (ReceiptItem) mAdapter.getItems().get(parcelable.getItemOptionParcelable().getItemPosition());

                        // If the sum exceeds the limit, the old quantity is kept, but remark,
                        // price and options below are still applied. For example, a sum of 7
                        // against a limit of 6 is refused.
                        if (getItemQuantity(item) + parcelable.getQuantity() > item.getQuantityLimit())
                            showQuantityLimitDialog(item.getItem(), item.getQuantityLimit());
                        else
                            item.setQuantity(parcelable.getQuantity());

                        item.setRemark(parcelable.getRemark());

                        // A set item's returned price is added to its header and not stored on the
                        // item itself. The full refresh redraws the header row as well.
                        if (parcelable.isSetItem()) {
                            ReceiptItem header = item.getParentItem();
                            header.setPrice(header.getPrice() + parcelable.getPrice());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            item.setPrice(parcelable.getPrice());
                        }

                        item.setModified(parcelable.isModified());
                        ItemOptionParcelable itemOptionParcelable = parcelable.getItemOptionParcelable();
                        item.setOptions(itemOptionParcelable.getNames());
                        item.setOptionUUIDs(itemOptionParcelable.getUuids());
                        item.setOptionPrice(itemOptionParcelable.getPrice());
                        mAdapter.notifyItemChanged(parcelable.getItemOptionParcelable().getItemPosition());
                    }
                }
                break;

            // Item options
            case 103:
                if (resultCode == RESULT_OK && data.hasExtra("com.MiroTor.ItemOptionActivity.INTENT_RESULT")) {
                    ItemOptionParcelable itemOptions = data.getParcelableExtra("com.MiroTor.ItemOptionActivity.INTENT_RESULT");
                    // A position of -1 means the item is not on the receipt yet, so its details
                    // are fetched first. Returning here skips the count check, hiding the overlay
                    // and the super call.
                    if (itemOptions.getItemPosition() == -1) {
                        getItemDetails(itemOptions.getItemUUID(), itemOptions);
                        return;
                    } else {
                        setItemOptions(itemOptions);
                    }
                } else {
                    // A cancelled or empty option result still counts down, so groupSimilarSet
                    // runs once when the last pending result arrives and count reaches 0.
                    count--;
                }

                if (count == 0) {
                    mAdapter.groupSimilarSet();
                }
                break;

            // Item catalog
            case 104:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("com.MiroTor.ReceiptItemCatalogActivity.INTENT_RESULT")) {
                        String itemUUIDString = data.getStringExtra("com.MiroTor.ReceiptItemCatalogActivity.INTENT_RESULT");
                        // The result holds the item UUID at index 0 and its quantity limit at
                        // index 1. A non-numeric limit makes parseInt throw.
                        String itemUUID = FormatHelper.splitInputString(itemUUIDString)[0];
                        int itemQuantityLimit = Integer.parseInt(FormatHelper.splitInputString(itemUUIDString)[1]);
                        selectedItemuuid = itemUUID;
                        if (isStandalone) {
                            requestItemOptions(itemUUID, itemQuantityLimit);
                        } else {
                            // Servers from APRIL2017 on get a serial check before options.
                            // Standalone mode and older servers go straight to options.
                            if (mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0)
                                checkSerial(itemUUID, itemQuantityLimit);
                            else
                                requestItemOptions(itemUUID, itemQuantityLimit);
                        }

                    }
                }
                break;

            // Item serials
            case 108:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("com.MiroTor.ItemSerialActivity.INTENT_RESULT")) {
                        ItemOptionParcelable serialParcelable = data.getParcelableExtra("com.MiroTor.ItemSerialActivity.INTENT_RESULT");
                        // As with options, -1 means the item is not on the receipt yet. The early
                        // return leaves the overlay as it is.
                        if (serialParcelable.getItemPosition() == -1) {
                            getItemDetails(serialParcelable.getItemUUID(), serialParcelable);
                            return;
                        } else {
                            setItemOptions(serialParcelable);
                        }
                    }
                }
                break;

            // Table layout
            case 105:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("com.MiroTor.LayoutActivity.RESULT_SELECT_TABLE")) {
                        LayoutParcelable layoutParcelable = data.getParcelableExtra("com.MiroTor.LayoutActivity.RESULT_SELECT_TABLE");
                        mReceiptHeaderParcelable.setLayoutParcelable(layoutParcelable);
                    }
                }
                break;

            // Set catalog
            case 106:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("com.MiroTor.ReceiptSetCatalogActivity.INTENT_RESULT")) {
                        String setUUID = data.getStringExtra("com.MiroTor.ReceiptSetCatalogActivity.INTENT_RESULT");
                        getSetItems(setUUID);
                    }
                }
                break;

            // Member list
            case 107:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("com.MiroTor.MemberListActivity.INTENT_RESULT_MEMBER_UUID")) {
                        String serviceByUUID = data.getStringExtra("com.MiroTor.MemberListActivity.INTENT_RESULT_MEMBER_UUID");
                        mList.get(position).setServiceByUUID(serviceByUUID);
                        mAdapter.notifyDataSetChanged();
                        if (mList.get(position).getServiceByUUID() != null || !mList.get(position).getServiceByUUID().isEmpty()) {
                            String serviceBy = MemberHelper.convertUUIDStringToNameString(mList.get(position).getServiceByUUID());
                            mList.get(position).setServiceBy(serviceBy);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Receipt settings
            case 109:
                // The header is rebuilt whatever the result code, since the settings screen has no
                // result to check.
                mReceiptFragment.generateItemListHeader(mReceiptFragment.getView());
                mReceiptFragment.updateHeaderWidth();
                break;

            // Payment
            case 110:
                if (resultCode == RESULT_OK
                        && data.hasExtra("com.MiroTor.PaymentActivity.INTENT_RESULT_BALANCE")
                        && data.hasExtra("com.MiroTor.PaymentActivity.INTENT_RESULT_TENDERED")) {

                    // In standalone mode the item store is opened before the payment is submitted.
                    if (isStandalone)
                        mItemStandalone.open();

                    // Call submitPayment
                    float balance = data.getFloatExtra("com.MiroTor.PaymentActivity.INTENT_RESULT_BALANCE", 0.00f);
                    float tendered = data.getFloatExtra("com.MiroTor.PaymentActivity.INTENT_RESULT_TENDERED", 0.00f);
                    submitPayment(balance, tendered);

                    // The receipt is cleared only when something was tendered and it covers the
                    // balance. For example, a balance of 12.50 with 20.00 tendered clears it;
                    // 10.00 tendered keeps it.
                    if (tendered - balance >= 0 & tendered > 0) {
                        if (mSharedPreferences.getBoolean(getString(R.string.pref_show_payment_status), true))
                            new AlertDialog.Builder(this)
                                    .setTitle("Payment Complete")
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();

                        // Clear receipt action
                        clearReceipt();
                    }
                }
                // Runs for every payment result, including a cancel, so the payment and print
                // buttons are never left disabled.
                mReceiptFragment.mProgressPayment.setVisibility(View.GONE);
                mReceiptFragment.mButtonPayment.setEnabled(true);
                mReceiptFragment.mButtonPrintReceipt.setEnabled(true);
                break;

            // Receipt vehicle
            case 111:
                if (resultCode == RESULT_OK
                        && data.hasExtra("com.mirotor.ReceiptVehicleActivity.INTENT_RECEIPT_VEHICLE")) {
                    mReceiptVehicleParcelable = data.getParcelableExtra("com.mirotor.ReceiptVehicleActivity.INTENT_RECEIPT_VEHICLE");
                }
                break;
        }

        // Enable screen interaction
        mDisableView = findViewById(R.id.view_disable);
        mDisableView.setVisibility(View.GONE);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setItemOptions(ItemOptionParcelable itemOptions) {
        ReceiptItem item = (ReceiptItem) mAdapter.getItems().get(itemOptions.getItemPosition());
        if (item.isSetHeader() || item.isSetItem()) {
            // Only set headers and set items take part in the pending count; plain items leave it
            // unchanged.
            count--;
        }
        setItemOptions(item, itemOptions);
        mAdapter.notifyItemChanged(itemOptions.getItemPosition());
        mAdapter.notifyDataSetChanged();
        mAdapter.clearSelection();
    }

    /**
     * Applies option, service-by and serial data to one row. The price is adjusted by the change
     * in option price. For example, an old option price of 1.00, a new one of 2.50 and an item
     * price of 10.00 give a delta of 1.50 and an item price of 11.50.
     */
    private void setItemOptions(ReceiptItem item, ItemOptionParcelable itemOptions) {
        item.setOptions(itemOptions.getNames());
        item.setOptionUUIDs(itemOptions.getUuids());
        item.setServiceBy(itemOptions.getServiceBy());
        item.setServiceByUUID(itemOptions.getServiceByUUID());
        item.setSerialUUID(itemOptions.getSerialUUIDs());
        item.setSerial(itemOptions.getSerials());
        item.setOptionsLimit(itemOptions.getOptionLimit());

        // From APRIL2017 on, a serial-controlled item's quantity is the number of comma-separated
        // serials. For example, "A,B,C" gives a quantity of 3.
        if (mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0)
            if (item.isSerialControl()) {
                item.setQuantity(FormatHelper.splitCommaString(item.getSerial()).length);
            }
        if (item.getOptionPrice() != itemOptions.getPrice()) {
            float totalItemPrice = itemOptions.getPrice() - item.getOptionPrice();
            // A set item's delta goes to its parent header's price, because the header carries the
            // price of the whole set. A set header adds the delta to its own price, and a plain
            // item does the same.
            if (item.isSetItem()) {
                item.setOptionPrice(item.getOptionPrice() + totalItemPrice);
                item.getParentItem().setPrice(item.getParentItem().getPrice() + totalItemPrice);
            } else if (item.isSetHeader()) {
                item.setOptionPrice(item.getOptionPrice() + totalItemPrice);
                item.setPrice(item.getPrice() + totalItemPrice);
            } else {
                item.setPrice(item.getPrice() + totalItemPrice);
            }
        }

        // Always ends with the option price equal to the returned value, so the next call computes
        // its delta from this value.
        item.setOptionPrice(itemOptions.getPrice());
    }

    private boolean incrementItem(String itemUUID){
        // Grouping applies only when the saved preference is on and the version is LEGACY. The
        // first matching row that is unmodified and not inside a set gets +1.
        if (mSharedPreferences.getBoolean(getString(R.string.saved_group_item), false) && mVersion == VersionHelper.Version.LEGACY) {
            for (ReceiptItem item : mList) {
                if (item.getItemUUID().contentEquals(itemUUID)
                        && !item.isModified()
                        && !item.isSetItem()) {
                    item.incrementQuantity();
                    mAdapter.notifyDataSetChanged();
                    calculateTotalAmount();
                    return true;
                }
            }
        }

        // False means no existing row absorbed the item.
        return false;
    }
}
