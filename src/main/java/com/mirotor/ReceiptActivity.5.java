package com.mirotor;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.database.InventoryItem;
import com.mirotor.database.PettyCash;
import com.mirotor.database.clsAdmin3x;
import com.mirotor.database.clsReceipt3x;
import com.mirotor.helper.AlertDialogHelper;
import com.mirotor.helper.ArrayHelper;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.CrumbHelper;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ReceiptItem;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.VersionHelper;
import com.mirotor.parcelable.BatchReturnParcelable;
import com.mirotor.parcelable.ItemOptionParcelable;
import com.mirotor.parcelable.ReceiptHeaderParcelable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for building a receipt and for voiding it. It receives item-catalog, set-catalog and
 * crumb callbacks from its fragments.
 */
public class ReceiptActivity extends BaseActivity implements
        ReceiptItemCatalogFragment.OnCrumbChangeListener,
        ReceiptItemCatalogFragment.OnItemSearchListener,
        ReceiptItemCatalogFragment.OnItemSelectedListener,
        ReceiptSetCatalogFragment.OnSetSelectListener,
        CrumbHelper.CrumbListener {

    private ReceiptItemCatalogFragment mReceiptItemCatalogFragment;
    private ReceiptSetCatalogFragment mReceiptSetCatalogFragment;
    private ReceiptFragment mReceiptFragment;
    private ItemAdapter mAdapter;
    private ReceiptHeaderParcelable mReceiptHeaderParcelable;
    private String selectedItemuuid = "";
    private List<ReceiptItem> mList;
    private String mWaiter;
    private VoidReceiptDetails mVoidReceiptDetails;

    /**
     * Remembers the item before the serial request is sent, and passes the quantity as the options
     * limit. The progress indicator is hidden as soon as the request is sent, not when the reply
     * arrives.
     */
    private void checkSerial(String itemuuid, int quantity) {
        selectedItemuuid = itemuuid;
        ItemOptionParcelable itemOptionParcelable = new ItemOptionParcelable(itemuuid);
        itemOptionParcelable.setOptionsLimit(quantity);
        mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_SERIALS, itemuuid, itemOptionParcelable);
        mReceiptFragment.mProgressCatalog.setVisibility(View.GONE);
    }

    /**
     * A quantity of 0 leaves the options limit at the parcelable's default instead of limiting it
     * to zero.
     */
    private void requestItemOptions(String itemuuid, int quantity) {
        ItemOptionParcelable itemOptionParcelable = new ItemOptionParcelable(itemuuid);
        if (quantity != 0) itemOptionParcelable.setOptionsLimit(quantity);
        requestItemOptions(itemuuid, itemOptionParcelable);
    }

    /**
     * Standalone mode reads item details locally. LEGACY mode first tries to increment an existing
     * line and reads details only when nothing was incremented. Any other version asks the server
     * for options. All three paths then hide the progress indicator.
     */
    private void requestItemOptions(String itemuuid, ItemOptionParcelable itemOptionParcelable) {
        if (isStandalone) {
            getItemDetails(itemuuid);

        } else if (mVersion == VersionHelper.Version.LEGACY) {
            if (!incrementItem(itemuuid))
                getItemDetails(itemuuid);

        } else {
            mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS, itemuuid, itemOptionParcelable);
        }
        mReceiptFragment.mProgressCatalog.setVisibility(View.GONE);
    }

    /**
     * Set items are appended without changing the selection. Any other item becomes the selected
     * row. Recalculating totals afterwards removes and re-adds the service charge line.
     */
    private void insertItem(ReceiptItem receiptItem) {
        mList.add(receiptItem);

        if (mList.size() == 0) {
            mAdapter.clearSelection();

        } else if (!receiptItem.isSetItem()) {
            mAdapter.setUpdatedItemPosition(mList.size());
            mAdapter.toggleSelection(mList.size() - 1);
        }
        mAdapter.swap(mList);
        calculateTotalAmount();

        // Posted so the scroll runs after the swapped data has reached the RecyclerView.
        mReceiptFragment.mRecyclerView.post(() ->
                mReceiptFragment.mRecyclerView.smoothScrollToPosition(mAdapter.getUpdatedItemPosition()));
    }

    /**
     * Does nothing while no row is selected (position below 0). With price-change authorization
     * on, an admin login must pass first, and the selected position is read again once it does.
     */
    public void editItem(View v) {
        if (mAdapter.getSelectedItemPosition() >= 0) {
            if (mSharedPreferences.getBoolean(getString(R.string.pref_authorize_price_change), false)) {
                showAdminLogin(new AlertDialogHelper.OnAdminValidatedListener() {
                    @Override
                    public void onValidationFail(String message) {
                        makeSnackBar(message);
                    }

                    @Override
                    public void onAdminValidated() {
                        showItem(mAdapter.getSelectedItemPosition());
                    }
                });
            } else {
                showItem(mAdapter.getSelectedItemPosition());
            }
        }
    }

    /**
     * Every row of the saved admin list must have at least two comma-separated fields; the second
     * is the name shown. The current waiter's row is preselected, falling back to the first entry
     * when none matches.
     */
    public void selectOpenedBy(View v) {
        String data = mSharedPreferences.getString(getString(R.string.saved_admin_list), "");
        String[] listRaw = FormatHelper.splitInputString(data);
        List<String> list = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < listRaw.length; i++) {
            String[] row = FormatHelper.splitCommaString(listRaw[i]);
            list.add(row[1]);
            if (row[1].contentEquals(mWaiter))
                index = i;
        }
        // Choosing a name sets mWaiter at once. OK only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Opened by")
                .setSingleChoiceItems(list.toArray(new CharSequence[0]), index,
                        (dialog, index1) -> mWaiter = list.get(index1))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Collects the answers from the chain of void dialogs. A fresh instance is made for each void
     * attempt, so answers from an earlier attempt never carry over.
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

    public void requestVoidReceipt(View v) {
        new AlertDialog.Builder(this)
                .setTitle("Are you sure?")
                .setMessage("This receipt will be voided.")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> validateVoidReceipt())
                .show();
    }

    /**
     * Receipts that use serials or vouchers are refused before any admin login. After the login
     * passes, the permission check decides whether the goods-return question is asked. With the
     * permission, return is forced off and the question is skipped.
     */
    private void validateVoidReceipt() {
        SQLiteDatabase database = new DatabaseHelper(this).getWritableDatabase();
        String companyuuid = mSharedPreferences.getString("companyid", "");
        if (InventoryItem.isUsingSerial(database, mReceiptHeaderParcelable.getReceiptUUID(), companyuuid)) {
            makeSnackBar("Receipt with serial or voucher is not void-able");

        } else {
            mVoidReceiptDetails = new VoidReceiptDetails();

            showAdminLogin(new AlertDialogHelper.OnAdminValidatedListener() {
                @Override
                public void onValidationFail(String message) {
                    makeSnackBar(message);
                }

                @Override
                public void onAdminValidated() {
                    BmoOnline bmo = new BmoOnline();
                    if (bmo.getPermission(getBaseContext(), "201709221641")) {
                        mVoidReceiptDetails.setReturn(false);
                        confirmVoidReceipt();
                    } else {
                        confirmGoodsReturn();
                    }
                }
            });
        }
    }

    /**
     * "Yes" needs a second confirmation before moving on; "No" continues straight away.
     */
    private void confirmGoodsReturn() {
        new AlertDialog.Builder(this)
                .setTitle("Has the customer returned all the goods?")
                .setNegativeButton("No", (dialog, which) -> {
                    mVoidReceiptDetails.setReturn(false);
                    confirmVoidReceipt();
                })
                .setPositiveButton("Yes", (dialog, which) -> {
                    mVoidReceiptDetails.setReturn(true);
                    showAlertConfirmation("Please confirm that all goods have been returned",
                            "", () -> confirmVoidReceipt());
                })
                .show();
    }

    /**
     * With this permission the refund question is skipped and both refund flags are cleared.
     */
    private void confirmVoidReceipt() {
        showAlertConfirmation("Are you sure?",
                String.format("Confirm voiding this receipt (%s)", mReceiptHeaderParcelable.getReceiptNumber()),
                () -> {
                    BmoOnline bmo = new BmoOnline();
                    if (bmo.getPermission(getBaseContext(), "201710131258")) {
                        mVoidReceiptDetails.setRefund(false);
                        mVoidReceiptDetails.setRefundFromPettyCash(false);
                        getVoidReason();
                    } else {
                        confirmRefundReceipt();
                    }
                });
    }

    /**
     * The petty cash checkbox is read only on "Yes". "No" clears both refund flags.
     */
    private void confirmRefundReceipt() {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(R.string.deduct_from_petty_cash);
        new AlertDialog.Builder(this)
                .setTitle(String.format("Do you want to refund the customer (%s)", mReceiptHeaderParcelable.getReceiptNumber()))
                .setView(checkBox)
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    mVoidReceiptDetails.setRefund(false);
                    mVoidReceiptDetails.setRefundFromPettyCash(false);
                    getVoidReason();
                })
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    mVoidReceiptDetails.setRefund(true);
                    mVoidReceiptDetails.setRefundFromPettyCash(checkBox.isChecked());
                    getVoidReason();
                })
                .show();
    }

    /**
     * Only OK continues to the void. Dismissing the dialog leaves the receipt untouched. An empty
     * reason is accepted.
     */
    private void getVoidReason() {
        EditText editText = new EditText(this);
        editText.setHint("Reason");
        new AlertDialog.Builder(this)
                .setTitle("Void Reason")
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    mVoidReceiptDetails.setReason(editText.getText().toString());
                    voidReceipt();
                })
                .show();
    }

    /**
     * Does nothing when the header has no receipt uuid. The petty cash refund below is sized from
     * the header totals read here.
     */
    private void voidReceipt() {
        String receiptuuid;
        if (!TextUtils.isEmpty(receiptuuid = mReceiptHeaderParcelable.getReceiptUUID())) {
            SQLiteDatabase database = new DatabaseHelper(this).getWritableDatabase();
            float preGrandTotal = mReceiptHeaderParcelable.getAmountTotal();
            float preAmountPaid = mReceiptHeaderParcelable.getAmountPaid();

            Date pDate = new Date();
            String strDate = FormatHelper.DATE_SERVER.format(pDate);
            ContentValues values = new ContentValues();
            values.put("void", "1");
            values.put("voiddate", strDate);
            values.put("status", "Void");
            values.put("void_reason", mVoidReceiptDetails.getReason());
            values.put("offline", 2);
            values.put("refund", mVoidReceiptDetails.isRefund() ? "1" : "0");
            database.update("pos", values, "posuuid = ?", new String[]{receiptuuid});

            String TABLE_NAME = "pos_ext";
            String COLUMN_NAME = "posuuid";
            // pos_ext holds at most the one row this code updates or inserts per receipt. An
            // existing row gets the admin and offline "2"; a missing one is inserted with offline
            // "1".
            int recordCount = (int) DatabaseUtils.queryNumEntries(database, TABLE_NAME, COLUMN_NAME + " = ?", new String[]{receiptuuid});
            String adminuuid = mSharedPreferences.getString(getString(R.string.saved_admin_id), "");
            String companyuuid = mSharedPreferences.getString("companyid", "");
            if (recordCount > 0) {
                values = new ContentValues();
                values.put("adminuuid", adminuuid);
                values.put("offline", "2");
                database.update("pos_ext", values, "posuuid = ?", new String[]{receiptuuid});
            } else {
                values = new ContentValues();
                values.put("companyid", companyuuid);
                values.put("posuuid", receiptuuid);
                values.put("adminuuid", adminuuid);
                values.put("offline", "1");
                database.insert("pos_ext", null, values);
            }

            // Returning the goods opens BatchReturnActivity for the batch created by
            // returnAllItems, through its callback.
            if (mVoidReceiptDetails.isReturn()) {
                clsReceipt3x.returnAllItems(this, database, receiptuuid, pDate, "", (batchuuid, batchdate, batchcode, custuuid, custname, note) -> {
                    Intent returnBatchIntent = new Intent(getBaseContext(), BatchReturnActivity.class);
                    returnBatchIntent.putExtra("com.MiroTor.BatchReturnActivity.INTENT_BATCH_RETURN",
                            new BatchReturnParcelable(batchuuid, batchdate, pDate, custname, receiptuuid, note));
                    startActivity(returnBatchIntent);
                });
            }

            // Prepaid credit is deducted on every void, whatever was answered about return or
            // refund.
            clsReceipt3x.deductVoidedReceiptPrepaidCredit(database, receiptuuid, companyuuid);

            // The petty cash entry covers the grand total when the receipt was fully paid,
            // otherwise only the amount paid. With nothing paid, no entry is made. Example: total
            // 50, paid 80 gives 50; paid 30 gives 30; paid 0 gives none.
            if (mVoidReceiptDetails.isRefund() &&
                    mVoidReceiptDetails.isRefundFromPettyCash()) {
                String accuuid = PettyCash.getDefaultPettyCashOutAccuuid(this, companyuuid);
                String memo = String.format("Void-%s", clsReceipt3x.getReceiptNo(database, receiptuuid));
                if (preAmountPaid >= preGrandTotal) {
                    PettyCash.insertPettyCashOutGLedger(database, companyuuid, preGrandTotal + "", accuuid, adminuuid, memo, pDate, receiptuuid);
                } else if (preAmountPaid < preGrandTotal && preAmountPaid > 0) {
                    PettyCash.insertPettyCashOutGLedger(database, companyuuid, preAmountPaid + "", accuuid, adminuuid, memo, pDate, receiptuuid);
                }
            }

            clearReceipt("Receipt successfully voided");

            // Printing after a void is controlled by the two admin flags, checked separately.
            if (clsAdmin3x.varPrintKitchenAfterVoid) {
                printItemList();
            }
            if (clsAdmin3x.varPrintVoidedReceipt) {
                printReceipt();
            }
        }
    }

    /**
     * The disabling overlay is shown before the catalog opens. Request codes 104 here and 106 for
     * sets tell the two catalog results apart.
     */
    public void showItemCatalog(View v) {
        findViewById(R.id.view_disable).setVisibility(View.VISIBLE);
        Intent catalogIntent = new Intent(this, ReceiptItemCatalogActivity.class);
        startActivityForResult(catalogIntent, 104);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    public void showSetCatalog(View view) {
        Intent catalogIntent = new Intent(this, ReceiptSetCatalogActivity.class);
        startActivityForResult(catalogIntent, 106);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Whenever the current fragment is not the item catalog, including when none is attached, the
     * item catalog is shown.
     */
    public void swapCatalogs(View view) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentPage = fm.findFragmentById(R.id.receipt_fragment);
        if (currentPage instanceof ReceiptItemCatalogFragment)
            fm.beginTransaction()
                    .replace(R.id.receipt_fragment, mReceiptSetCatalogFragment, "com.MiroTor.ReceiptSetCatalogFragment.TAG")
                    .commit();
        else
            fm.beginTransaction()
                    .replace(R.id.receipt_fragment, mReceiptItemCatalogFragment, "com.MiroTor.ReceiptItemCatalogFragment.TAG")
                    .commit();
    }

    private void showAdminLogin(AlertDialogHelper.OnAdminValidatedListener onAdminValidatedListener) {
        AlertDialogHelper.showAdminLogin(this, onAdminValidatedListener);
    }

    /**
     * Any existing "Service Charges" line is removed first so the charge is never part of its own
     * base. Only the last match is removed.
     */
    private void calculateTotalAmount() {
        int index = -1;

        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getItem().contentEquals("Service Charges")) index = i;
        }

        if (index >= 0) mList.remove(index);

        float totalAmount = 0;
        for (ReceiptItem pReceiptItem : mList)
            totalAmount += pReceiptItem.getAmount();

        // With the setting off, the removed line is not re-added and the adapter is not swapped
        // here.
        if (mSharedPreferences.getBoolean(getString(R.string.saved_enable_service_charge_new), false)) {
            mAdapter.swap(mList);
            ReceiptItem serviceChargeItem;
            if ((serviceChargeItem = getServiceChargeItem()) == null) {
                // A missing service charge definition only shows a toast; the total then excludes
                // any charge.
                Toast.makeText(this, "Service Charges not found", Toast.LENGTH_SHORT).show();
            } else {
                // Calculate Service Charge
                float taxPercent = serviceChargeItem.getPriceTypeAmount();
                // The price type amount is a percentage of the subtotal. Example: subtotal 200 at
                // 10 gives 20, so the total shown is 220.
                float serviceCharge = totalAmount * taxPercent / 100;

                serviceChargeItem.setPrice(serviceCharge);
                totalAmount += serviceCharge;

                // A zero charge is added to the total but gets no line of its own.
                if (serviceCharge > 0) mAdapter.items.add(serviceChargeItem);
            }
        }

        mReceiptFragment.mTotalAmount.setText(FormatHelper.formatCurrencyDisplay(totalAmount));
    }

    /**
     * Returns null when no service charge is defined. Standalone mode reads the definition from
     * the local database, and otherwise from the saved preference string.
     */
    private ReceiptItem getServiceChargeItem() {
        String serviceChargeItem;
        if (isStandalone) {
            String companyuuid = mSharedPreferences.getString("companyid", "");
            String locuuid = mSharedPreferences.getString("locuuid", "");
            serviceChargeItem = BmoOnline.getServiceCharge(new DatabaseHelper(this).getWritableDatabase(), companyuuid, locuuid);
        } else {
            serviceChargeItem = mSharedPreferences.getString(getString(R.string.saved_service_charge_item), "");
        }
        if (TextUtils.isEmpty(serviceChargeItem)) {
            return null;
        } else {
            // The split fields are mapped by column ordinal. Standalone data follows the
            // ReceiptItem column layout, while preference data follows ItemActivity's. Changing
            // either enum order shifts these mappings.
            String[] serviceCharge = FormatHelper.splitInputString(serviceChargeItem);
            if (isStandalone) {
                String discountAmount = serviceCharge[ReceiptItem.ItemColumn.DISCOUNT_PERCENT.ordinal()];
                return new ReceiptItem(
                        serviceCharge[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()],
                        serviceCharge[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()],
                        "",
                        serviceCharge[ReceiptItem.ItemColumn.ITEM_QUANTITY.ordinal()],
                        serviceCharge[ReceiptItem.ItemColumn.DISCOUNT_PERCENT.ordinal()],
                        "",
                        serviceCharge[ReceiptItem.ItemColumn.UNIT_UUID.ordinal()],
                        discountAmount,
                        serviceCharge[ReceiptItem.ItemColumn.REMARK.ordinal()] + serviceCharge[ReceiptItem.ItemColumn.REMARK.ordinal()],
                        "",
                        "",
                        "",
                        "",
                        serviceCharge[ReceiptItem.ItemColumn.TAX_ENABLED.ordinal()],
                        "",
                        "",
                        serviceCharge[ReceiptItem.ItemColumn.UNIT_NAME.ordinal()],
                        "3",
                        serviceCharge[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
                        serviceCharge[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
                        "",
                        serviceCharge[ReceiptItem.ItemColumn.TAX_TYPE.ordinal()],
                        serviceCharge[ReceiptItem.ItemColumn.TAX_AMOUNT.ordinal()],
                        "",
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.TAX_CODE_UUID.ordinal()),
                        "1900-01-01 00:00:00",
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.PHYSICAL_CHECK.ordinal()),
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.SERIAL_CONTROL.ordinal()),
                        serviceCharge[ReceiptItem.ItemColumn.COST.ordinal()],
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.IS_RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
                        serviceCharge[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.IS_GROUP_OPTION.ordinal()),
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.REORDER_LEVEL.ordinal()),
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()),
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.PRICE_CHANGEABLE.ordinal()),
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.MINIMUM_PRICE.ordinal()),
                        formatQuantityLimit(ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.QUANTITY_LIMIT.ordinal())),
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.PRICE_TYPE.ordinal()),
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.PRICE_TYPE_AMOUNT.ordinal()));

            } else {
                return new ReceiptItem(
                        serviceCharge[ItemActivity.ItemColumn.NAME.ordinal()],
                        serviceCharge[ItemActivity.ItemColumn.C.ordinal()],
                        serviceCharge[ItemActivity.ItemColumn.PRICE.ordinal()],
                        "0",
                        serviceCharge[ItemActivity.ItemColumn.DISCOUNT.ordinal()],
                        "",
                        serviceCharge[ItemActivity.ItemColumn.UNIT_UUID.ordinal()],
                        serviceCharge[ItemActivity.ItemColumn.DISCOUNT.ordinal()],
                        serviceCharge[ItemActivity.ItemColumn.REMARK.ordinal()],
                        "",
                        "",
                        "",
                        "",
                        serviceCharge[ItemActivity.ItemColumn.TAX_ENABLED.ordinal()],
                        "",
                        "",
                        serviceCharge[ItemActivity.ItemColumn.UNIT_NAME.ordinal()],
                        "3",
                        serviceCharge[ItemActivity.ItemColumn.PRICE_TITLE.ordinal()],
                        serviceCharge[ItemActivity.ItemColumn.PRICE_UUID.ordinal()],
                        "",
                        serviceCharge[ItemActivity.ItemColumn.TAX_TYPE.ordinal()],
                        serviceCharge[ItemActivity.ItemColumn.TAX_AMOUNT.ordinal()],
                        "",
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.TAX_CODE.ordinal()),
                        "1900-01-01 00:00:00",
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.PHYSICAL_CHECK.ordinal()),
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.SERIAL_CONTROL.ordinal()),
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.COST.ordinal()),
                        "",
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.PRICE_UUID.ordinal()),
                        "",
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.REORDER.ordinal()),
                        "",
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.PRICE_CHANGEABLE.ordinal()),
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.MINIMUM_PRICE.ordinal()),
                        formatQuantityLimit(ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.QUANTITY_LIMIT.ordinal())),
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.PRICE_TYPE.ordinal()),
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.PRICE_TYPE_AMOUNT.ordinal()));
            }
        }
    }

}
