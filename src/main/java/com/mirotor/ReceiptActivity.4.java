package com.mirotor;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import com.mirotor.database.CategoryDataSource;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.database.ItemStandalone;
import com.mirotor.database.ReceiptContent;
import com.mirotor.database.SetStandalone;
import com.mirotor.database.clsReportPrinter3x;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.CrumbHelper;
import com.mirotor.helper.CrumbItem;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ReceiptItem;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.VersionHelper;
import com.mirotor.parcelable.ItemOptionParcelable;
import com.mirotor.parcelable.ReceiptExtraParcelable;
import com.mirotor.parcelable.ReceiptHeaderParcelable;
import java.util.HashMap;
import java.util.List;

/**
 * This screen builds and edits a receipt. It browses categories, sets, barcodes and crumbs, and
 * works offline, standalone or through a server over TCP.
 */
public class ReceiptActivity extends BaseActivity implements ReceiptItemCatalogFragment.OnCrumbChangeListener,
        ReceiptItemCatalogFragment.OnItemSearchListener, ReceiptItemCatalogFragment.OnItemSelectedListener,
        ReceiptSetCatalogFragment.OnSetSelectListener, CrumbHelper.CrumbListener {

    private List<String> mCurrentCategoryValues;
    private List<String> mCurrentSubcategoryValues;
    private List<String> mCurrentItemValues;
    private CategoryDataSource mCategoryDataSource;
    private ItemStandalone mItemStandalone;
    private ItemAdapter mAdapter;
    private List<ReceiptItem> mList;
    private ReceiptHeaderParcelable mReceiptHeaderParcelable;

    /**
     * When false, the next item-spinner refresh skips auto-opening once.
     */
    private boolean mShowItemSpinner = true;
    private ReceiptSetCatalogFragment mReceiptSetCatalogFragment;
    private ReceiptItemCatalogFragment mReceiptItemCatalogFragment;
    private ReceiptFragment mReceiptFragment;
    private CrumbHelper mCrumbHelper;
    private ReceiptVehicleActivity.ReceiptVehicleParcelable mReceiptVehicleParcelable;
    /**
     * The quantity is sent only when it is greater than 1.
     */
    private int mQuantity;
    /**
     * True while a stored receipt is being reloaded. Item results then go through checkModified.
     */
    private boolean mIsLoadingReceipt;
    private boolean isPrintReceipt = false;

    public void makePayment(View view)
    {
        // Progress is shown and Payment disabled before any work, so a second tap cannot start
        // another payment.
        mReceiptFragment.mProgressPayment.setVisibility(View.VISIBLE);
        mReceiptFragment.mButtonPayment.setEnabled(false);

        boolean isWrap = false;
        String companyUUID = mSharedPreferences.getString("companyid", "");
        String taxLabel = mSharedPreferences.getString("varTaxLabel","");
        String textBeforeRounding = mSharedPreferences.getString("varTextBeforeRounding","");

        // Standalone renders only the payment block locally and turns it into the "~~"/"(^v^)"
        // string. Otherwise the server is asked to make the payment.
        if (isStandalone) {
            String receiptUUID = mReceiptHeaderParcelable.getReceiptUUID();
            ReceiptContent rc = new ReceiptContent();
            rc.Logo = false;
            rc.Header = false;
            rc.TransInfo = false;
            rc.ItemDetails = false;
            rc.PaymentInfo = true;
            rc.Footer = false;

            /* format the content and layout the receipt*/
            clsReportPrinter3x crp = new clsReportPrinter3x(ReceiptActivity.this);

            StringBuilder barData = new StringBuilder(
                    crp.prepareReceipt80Layout2(
                            clsReportPrinter3x.rptType_selection.receipt80Layout2,
                            receiptUUID,
                            rc, 										/* This is an object which contains what needs to be printed*/
                            false,
                            isWrap,
                            companyUUID
                    )
            );

            // The payment-only receipt comes back as one string whose lines are separated by " &
            // vbCrLf & ". Pipes are layout padding, and "|||" separates a label from its value.
            String[] receipt_split = barData.toString().split(" & vbCrLf & ");

            barData.setLength(0);
            String replace;
            for (String receipt_item : receipt_split) {

                // Lines holding "~~" are dropped because "~~" is the field separator of the string
                // built below. A stray one would shift every later field.
                if (receipt_item.trim().equals("") || receipt_item.contains("~~") || receipt_item.equals("") || receipt_item.equals(" "))
                    continue;

                replace = receipt_item.replace("|||", ":");
                replace = replace.replace("|", "");

                if (!replace.isEmpty()) {

                    // The labels are tested with contains(), in this order, so the first label
                    // found in a line decides its branch. Reordering the branches changes which
                    // lines are picked up.
                    if(replace.contains("Total :")) {

                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        // Each label/value line becomes fields joined by "~~", and its trailing
                        // "~~" is swapped for the "(^v^)" line separator. For example,
                        // "Balance|||3.00" becomes "Balance:3.00", which becomes
                        // "Balance~~3.00(^v^)". Cutting two characters only works because every
                        // earlier line already ended in "(^v^)".
                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Discount")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Extra Discount")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Srvc")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains(taxLabel+"(")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains(textBeforeRounding)) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Rounding Adj")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Total Including GST")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Total Paid")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Balance")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Tendered")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Change")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        // last line of the payment information: no line separator, stop here
                        barData = new StringBuilder(barData.substring(0, barData.length() - 2));

                        break;
                    }
                }
            }

            showPaymentInformation(barData.toString());
        } else {
            mTCPHelper.sendRequest(TCPHelper.Protocol.MAKE_PAYMENT,
                    mReceiptHeaderParcelable.getReceiptUUID());
        }

        // Printing is disabled once a payment has started, in both modes.
        mReceiptFragment.mButtonPrintReceipt.setEnabled(false);

    }

    private void printReceipt() {
        mReceiptFragment.mProgressPrintReceipt.setVisibility(View.VISIBLE);

        boolean isEcRcptSetting = false;

        if (isStandalone) {
            /* get receipt info */
            String receiptUUID = mReceiptHeaderParcelable.getReceiptUUID();

            String companyUUID = mSharedPreferences.getString("companyid", "");

            ReceiptContent rc = new ReceiptContent();
            // A printed receipt includes every section, whereas makePayment asks only for
            // PaymentInfo.
            rc.Logo = true;
            rc.Header = true;
            rc.TransInfo = true;
            rc.ItemDetails = true;
            rc.PaymentInfo = true;
            rc.Footer = true;

            clsReportPrinter3x crp = new clsReportPrinter3x(ReceiptActivity.this);

            String barData =
                    crp.prepareReceipt80Layout2(
                            clsReportPrinter3x.rptType_selection.receipt80Layout2,
                            receiptUUID,
                            rc, 										/* This is an object which contains what needs to be printed*/
                            false,
                            isEcRcptSetting,
                            companyUUID
                    );

            printReceipt(barData);

        } else {
            // Without local data, printing first submits the payment. The flag records that this
            // submission came from a print request.
            submitPayment(0, 0);
            mReceiptFragment.mButtonPayment.setEnabled(false);
            mReceiptFragment.mButtonPrintReceipt.setEnabled(false);
            isPrintReceipt = true;
        }
    }

    public void printReceipt(View view) {
        printReceipt();
    }

    public void scanBarcode(View view) {
        if (mIsOffline) {
            new AlertDialog.Builder(ReceiptActivity.this)
                    .setTitle("Barcode scanner not available in offline mode")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            Intent intent = new Intent(ReceiptActivity.this, BarcodeActivity.class);
            // The serials already on the receipt go to the scanner along with request code 101.
            intent.putExtra("posmarket.ReceiptActivity.INTENT_FLOATING_SERIALS", mAdapter.getSerials());
            startActivityForResult(intent, 101);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    }

    public void editExtra(View view) {
        Intent intent = new Intent(this, ReceiptExtraActivity.class);
        intent.putExtra("posmarket.ReceiptActivity.INTENT_EXTRA", new ReceiptExtraParcelable(
                mReceiptHeaderParcelable.getCustomerUUID(),
                String.valueOf(mReceiptHeaderParcelable.getPax()),
                mReceiptHeaderParcelable.getStatus(),
                mReceiptHeaderParcelable.getLayoutParcelable(),
                mReceiptHeaderParcelable.isPaid(),
                mReceiptHeaderParcelable.isServiceChargeEnabled()));
        // Request code 100 identifies the extra-details result.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    public void setVehicle(View view) {
        // The vehicle screen always receives a non-null parcelable, even before any vehicle is
        // set.
        if (mReceiptVehicleParcelable == null) {
            mReceiptVehicleParcelable = new ReceiptVehicleActivity.ReceiptVehicleParcelable();
        }
        Intent intent = new Intent(this, ReceiptVehicleActivity.class);
        intent.putExtra("com.mirotor.ReceiptVehicleActivity.INTENT_RECEIPT_VEHICLE", mReceiptVehicleParcelable);
        // Request code 111 identifies the vehicle result.
        startActivityForResult(intent, 111);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    public void goHome(View view) {
        // Resetting the selection to 0 fires the category listener again.
        mReceiptFragment.mSpinnerCategory.setSelection(0);
        mCrumbHelper.clearCrumbs();
        mReceiptFragment.mSpinnerSubCategory.setVisibility(View.GONE);
    }

    public void goBack(View view) {
        // The check comes before the delete so an empty trail is left unchanged.
        if (mCrumbHelper.isEmpty()) {
            return;
        }
        mCrumbHelper.deleteLastCrumb();

        /*
         * If there are no crumbs, then don't show subcategory spinner
         */
        if (mCrumbHelper.isEmpty()) {
            mReceiptFragment.mSpinnerCategory.setSelection(0);
            mReceiptFragment.mSpinnerSubCategory.setVisibility(View.GONE);
        }
        else {
            // With crumbs left, the next item-spinner refresh must not pop the spinner open.
            // getCategoryItem consumes this flag and sets it back to true.
            mShowItemSpinner = false;
        }

    }

    public void getCategoryInitial() {
        if (mIsOffline) {
            mCurrentCategoryValues = populateSpinner(mCategoryDataSource.getObject("initial").getValue(), mReceiptFragment.mSpinnerCategory);
        } else if (isStandalone) {
            mCurrentCategoryValues = populateSpinner(mItemStandalone.getCategoryString(), mReceiptFragment.mSpinnerCategory);
        } else {
            mReceiptFragment.mProgressCategory.setVisibility(View.VISIBLE);
            mTCPHelper.sendRequest(TCPHelper.Protocol.CATEGORY_INITIAL);
        }
    }

    public void getCategorySub(String uuid) {
        if (mIsOffline) {
            // An empty uuid just clears the subcategory spinner.
            if (TextUtils.isEmpty(uuid)) {
                populateSpinner("", mReceiptFragment.mSpinnerSubCategory);
                return;
            }
            String detail = mCategoryDataSource.getObject(uuid).getValue();
            // The spinner is disabled while it is repopulated and re-enabled afterwards.
            mReceiptFragment.mSpinnerSubCategory.setEnabled(false);
            mCurrentSubcategoryValues = populateSpinner(detail, mReceiptFragment.mSpinnerSubCategory);
            mReceiptFragment.mSpinnerSubCategory.setEnabled(true);
        } else if (isStandalone) {
            String detail = mItemStandalone.getSubcategoryString(uuid);
            // When there are no subcategories, the previous spinner contents are kept.
            if (!TextUtils.isEmpty(detail)) {
                mReceiptFragment.mSpinnerSubCategory.setEnabled(false);
                mCurrentSubcategoryValues = populateSpinner(detail, mReceiptFragment.mSpinnerSubCategory);

                mReceiptFragment.mSpinnerSubCategory.setEnabled(true);
            }
        } else {
            mTCPHelper.sendRequest(TCPHelper.Protocol.CATEGORY_SUB, uuid);
        }
    }

    public void getCategoryItem(String uuid) {
        if (mIsOffline) {
            if (TextUtils.isEmpty(uuid)) {
                mCurrentItemValues = populateSpinner("", mReceiptFragment.mSpinnerItem);
                return;
            }
            mCurrentItemValues = populateSpinner("", mReceiptFragment.mSpinnerItem);
            if (!mReceiptHeaderParcelable.isPaid()) {
                // The spinner opens itself only for an unpaid receipt whose category view is
                // visible. Otherwise a pending suppression is used up once.
                if (mShowItemSpinner && mReceiptFragment.mViewCategory.getVisibility() == View.VISIBLE) {
                    mReceiptFragment.mSpinnerItem.performClick();
                } else {
                    mShowItemSpinner = true;
                }
            }
        } else if (isStandalone) {
            populateItemSpinner(mItemStandalone.getItemString(uuid));
            mReceiptFragment.mProgressItem.setVisibility(View.GONE);
        } else {
            mReceiptFragment.mProgressItem.setVisibility(View.VISIBLE);
            mTCPHelper.sendRequest(TCPHelper.Protocol.CATEGORY_ITEM, uuid);
        }
    }

    private void getSetItems(String uuid) {
        if (isStandalone) {
            SetStandalone setStandalone = new SetStandalone(ReceiptActivity.this);
            // The set store is opened only for this single read and closed straight after.
            setStandalone.open();
            getSetDetail(setStandalone.getSetDetailString(uuid));
            setStandalone.close();
        } else {
            mReceiptFragment.mProgressCatalog.setVisibility(View.VISIBLE);
            mTCPHelper.sendRequest(TCPHelper.Protocol.SET_DETAIL, uuid);
        }
    }

    private void getItemDetails(String uuid, String serial, ItemOptionParcelable itemOptionParcelable) {
        String parameqdle;
        if (isStandalone) {
            // The request has the form uuid~~customer~~serial~~quantity(^h^)details. The quantity
            // is left empty when it is 1 or less, so uuid "A", customer "C", serial "S" and
            // quantity 3 give "A~~C~~S~~3(^h^)…".
            parameqdle = String.format("%s%s%s%s%s%s%s%s%s",
                    uuid,
                    "~~",
                    mReceiptHeaderParcelable.getCustomerUUID(),
                    "~~",
                    serial,
                    "~~",
                    mQuantity > 1 ? mQuantity : "",
                    "(^h^)",
                    getPOSDetailString());
        } else {
            // LEGACY servers receive only uuid~~customer, with no serial, quantity or POS details.
            if (mVersion == VersionHelper.Version.LEGACY) {
                parameqdle = String.format("%s%s%s",
                        uuid,
                        "~~",
                        mReceiptHeaderParcelable.getCustomerUUID());
            } else {
                parameqdle = String.format("%s%s%s%s%s%s%s%s%s",
                        uuid,
                        "~~",
                        mReceiptHeaderParcelable.getCustomerUUID(),
                        "~~",
                        serial,
                        "~~",
                        mQuantity > 1 ? mQuantity : "",
                        "(^h^)",
                        getPOSDetailString());
            }
        }
        if (isStandalone) {
            String receipt_CompanyUUID = mSharedPreferences.getString("companyid", "");
            String receipt_PosLocationUUID = mSharedPreferences.getString("locuuid", "");
            // "6" is the tax percentage used when none has been stored.
            String receipt_TaxPercentage = mSharedPreferences.getString("taxamount", "6");
            String receipt_DetailString = getPOSDetailString();
            String receipt_Quantity = String.format("%s%s%s%s%s",
                    uuid,
                    "~~",
                    mReceiptHeaderParcelable.getCustomerUUID(),
                    "~~",
                    serial + "~~" +
                            (mQuantity > 1 ? mQuantity : "").toString());

            DatabaseHelper dbHelper = new DatabaseHelper(ReceiptActivity.this);
            String receipt_Content = BmoOnline.populateItemInfo(dbHelper.getWritableDatabase(),
                    uuid, "", serial, receipt_CompanyUUID, receipt_PosLocationUUID,
                    receipt_TaxPercentage, receipt_DetailString, mQuantity);

            // The disabling overlay is hidden here only when not in portrait.
            if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
                mReceiptFragment.mViewDisable.setVisibility(View.GONE);

            // While a stored receipt is loading, the result goes to checkModified instead of being
            // added as a new line. The catalogs then stay disabled.
            if (mIsLoadingReceipt) {
                if (isStandalone) {
                    checkModified(receipt_Content);
                } else {
                    if (mVersion == VersionHelper.Version.LEGACY) {
                        checkModified(receipt_Content);
                    } else {
                        checkModified(FormatHelper.splitHeaderInputString(receipt_Content)[0]);
                    }
                }
            } else {
                mReceiptItemCatalogFragment.enableView();
                mReceiptSetCatalogFragment.enableView();

                if (!receipt_Content.isEmpty()) {
                    if (isStandalone) {
                        getItemList(receipt_Content, null);
                    } else {
                        if (mVersion == VersionHelper.Version.LEGACY) {
                            getItemInfo(receipt_Content);

                        } else {
                            getItemList(receipt_Content, null);
                        }
                    }
                } else {
                    // An empty result from the local lookup is treated as a failed request.
                    makeSnackBar("Request failed. Please try again");
                }
            }
        } else {
            mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_INFO, parameqdle, itemOptionParcelable);
        }
    }

    private void getItemInfos(String items, HashMap<String, List<String>> serials) {
        mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_INFOS, items, serials);
    }

    private void getItemDetails(String uuid, ItemOptionParcelable itemOptionParcelable) {
        getItemDetails(uuid, "", itemOptionParcelable);
    }

    private void setCategoryListener() {
        mReceiptFragment.mSpinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                // The tag holds the last position this listener handled. A repeated callback for
                // the same position is ignored, so the crumbs and spinners are not reset again.
                if (mReceiptFragment.mSpinnerCategory.getTag() != null && (int) mReceiptFragment.mSpinnerCategory.getTag() == position) {
                    return;
                }

                mReceiptFragment.mSpinnerCategory.setTag(position);
                mShowItemSpinner = true;
                mReceiptFragment.mSpinnerSubCategory.setVisibility(View.GONE);

                int positionSpinner = parent.getSelectedItemPosition();
                String uuid = mCurrentCategoryValues.get(positionSpinner);

                if (!TextUtils.isEmpty(uuid)) {
                    String value = parent.getSelectedItem().toString();
                    // The trail is cleared first so it always starts at the newly chosen category.
                    mCrumbHelper.clearCrumbs();
                    mCrumbHelper.addCrumb(new CrumbItem(value, uuid, CrumbItem.ItemType.CATEGORY));
                    getCategorySub(uuid);
                    // This is installed only once a real category is chosen, after its
                    // subcategories have been requested.
                    setSubCategoryListener();

                }
                // This also runs for an empty uuid, so the item spinner is refreshed even when no
                // category is chosen.
                getCategoryItem(uuid);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    private void getItemDetails(String uuid) {
        getItemDetails(uuid, "", null);
    }

    private void setSubCategoryListener() {
        mReceiptFragment.mSpinnerSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int positionSpinner = parent.getSelectedItemPosition();
                String uuid = mCurrentSubcategoryValues.get(positionSpinner);
                // An empty uuid adds no crumb and loads nothing.
                if (TextUtils.isEmpty(uuid)) {
                    return;
                }
                String value = parent.getSelectedItem().toString();
                mCrumbHelper.addCrumb(new CrumbItem(value, uuid, CrumbItem.ItemType.SUBCATEGORY));
                getCategorySub(uuid);
                getCategoryItem(uuid);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    public void deleteItem(View view) {
        if (mAdapter.getSelectedItemPosition() < 0) {
            return;
        }
        else {

            // Set items can't be deleted on their own, only together with the item they follow.
            if (mAdapter.getSelectedItem().isSetItem()) {

                return;
            }
        }

        // Removing at the same index shifts the next row into it. The loop below then strips
        // trailing set items one by one. For example, [X, setA, setB, Y] with X selected leaves
        // [Y].
        mList.remove(mAdapter.getSelectedItemPosition());

        // also remove the set items that follow the deleted item
        while (mList.size() > mAdapter.getSelectedItemPosition() && mList.get(mAdapter.getSelectedItemPosition()).isSetItem()) {

            mList.remove(mAdapter.getSelectedItemPosition());
        }
        mAdapter.swap(mList);
        mAdapter.clearSelection();

        // Totals are recomputed only after the list has been swapped into the adapter.
        calculateTotalAmount();
    }

    public void selectItem(View view)
    {
        // Nothing is done while the blank entry is selected.
        if (TextUtils.isEmpty((CharSequence) mReceiptFragment.mSpinnerItem.getSelectedItem())) {
            return;
        }

        mReceiptFragment.mButtonPayment.setVisibility(View.GONE);

        String vals = mCurrentItemValues.get(mReceiptFragment.mSpinnerItem.getSelectedItemPosition());
        // Field 0 is the item uuid and field 1 its option count. A non-numeric field 1 makes
        // parseInt throw.
        String uuid = FormatHelper.splitInputString(vals)[0];
        int options = Integer.parseInt(FormatHelper.splitInputString(vals)[1]);

        // Select stays disabled until the option or serial lookup finishes, which prevents
        // duplicate requests.
        mReceiptFragment.mButtonSelect.setEnabled(false);

        if (isStandalone) {
            requestItemOptions(uuid, options);
        } else if ( mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0 ){
            checkSerial(uuid, options);
        } else {
            requestItemOptions(uuid, options);
        }
    }
}
