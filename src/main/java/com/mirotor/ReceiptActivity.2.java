package com.mirotor;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.CategoryDataSource;
import com.mirotor.database.ItemDataSource;
import com.mirotor.database.ItemStandalone;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.CrumbHelper;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ReceiptItem;
import com.mirotor.helper.TCPHelper;
import com.mirotor.parcelable.ReceiptHeaderParcelable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Receipt editing screen. On a large layout the item or set catalog sits in the receipt_fragment
 * container; without that container, category and item spinners take its place. Its state survives
 * pause and resume through mDataFragment.
 */
public class ReceiptActivity extends BaseActivity implements
        ReceiptItemCatalogFragment.OnCrumbChangeListener,
        ReceiptItemCatalogFragment.OnItemSearchListener,
        ReceiptItemCatalogFragment.OnItemSelectedListener,
        ReceiptSetCatalogFragment.OnSetSelectListener,
        CrumbHelper.CrumbListener {

    /**
     * Records which catalog fragment was showing in the container, so that onResume puts the same
     * one back.
     */
    private enum CatalogView {
        ITEM,
        SET
    }

    private CategoryDataSource mCategoryDataSource;
    private ItemDataSource mItemDataSource;
    private ItemStandalone mItemStandalone;

    private CrumbHelper mCrumbHelper;
    private ReceiptFragment mReceiptFragment;

    private ItemAdapter mAdapter;
    private List<ReceiptItem> mList;

    private boolean mShowItemSpinner = true;
    private ReceiptItemCatalogFragment mReceiptItemCatalogFragment;
    private ReceiptSetCatalogFragment mReceiptSetCatalogFragment;

    private ReceiptHeaderParcelable mReceiptHeaderParcelable;

    private boolean mIsLoadingReceipt;

    private String mWaiter;
    private DataFragment mDataFragment;

    private int receiptWidth;
    private boolean isLayoutLandscapeLarge;

    /**
     * Rebuilds the screen from mDataFragment. onPause saved that state and removed the catalog
     * fragment, so this method must add a catalog fragment again every time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(isStandalone) {
            mItemStandalone.open();
        }
        // Falls back to a width of 620 when no receipt width has been saved.
        receiptWidth = mSharedPreferences.getInt(getString(R.string.saved_receipt_width), 620);
        // The base layout must carry a tag, because calling equals on a null tag throws.
        isLayoutLandscapeLarge = mReceiptFragment.mLayoutBase.getTag().equals(getString(R.string.layout_landscape_large));
        // Only some layouts have the layout-number view. Where it is absent, tapping the receipt
        // number opens table selection instead.
        if(mReceiptFragment.mTextLayoutNumber != null) {
            mReceiptFragment.mTextLayoutNumber.setOnClickListener((view) -> {
                setTableName();
            });
        } else {
            mReceiptFragment.mTextReceiptNumber.setOnClickListener((view) -> {
                setTableName();
            });
        }

        mReceiptFragment.mSpinnerItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectItem(view);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing here
            }
        });

        mAdapter.clearSelection();

        mReceiptFragment.mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mReceiptFragment.mRecyclerView.setAdapter(mAdapter);
        mReceiptFragment.mRecyclerView.setItemAnimator(null);

        // Runs after clearSelection, so only the saved row ends up selected.
        mAdapter.toggleSelection(mDataFragment.getSelectedItemPosition());

        // without a catalog container, the category spinners are used instead
        if (findViewById(R.id.receipt_fragment) == null) {
            setCategoryListener();
            getCategoryInitial();
        } else {
            switch (mDataFragment.getCatalogView()) {
                case ITEM:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.receipt_fragment, mReceiptItemCatalogFragment, "com.MiroTor.ReceiptItemCatalogFragment.TAG")
                            .commit();
                    break;
                case SET:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.receipt_fragment, mReceiptSetCatalogFragment, "com.MiroTor.ReceiptItemCatalogFragment.TAG")
                            .commit();
                    break;
            }
        }

        mAdapter.swap(mList);
        calculateTotalAmount();

        mCrumbHelper.setCrumbItems(mDataFragment.getCrumbs());

        mReceiptItemCatalogFragment.setSearchString(mDataFragment.getSearchString());
        mReceiptItemCatalogFragment.getCrumbHelper().setCrumbItems(mDataFragment.getCrumbs());

        if (!mCrumbHelper.getCrumbItems().isEmpty()) {
            mCrumbHelper.generateCrumb();
        }

        // Each extra is removed once it is read, so a later resume does not reload the header over
        // the user's edits. If both HEADER and LAYOUT are present, LAYOUT is loaded second and
        // wins.
        if (getIntent().hasExtra("posmarket.ReceiptActivity.INTENT_HEADER")) {
            loadHeader("posmarket.ReceiptActivity.INTENT_HEADER");
            getIntent().removeExtra("posmarket.ReceiptActivity.INTENT_HEADER");
        }
        if (getIntent().hasExtra("posmarket.ReceiptActivity.INTENT_LAYOUT")) {
            loadHeader("posmarket.ReceiptActivity.INTENT_LAYOUT");
            getIntent().removeExtra("posmarket.ReceiptActivity.INTENT_LAYOUT");
        }
        if (getIntent().hasExtra("posmarket.ReceiptActivity.INTENT_LAYOUT_EMPTY")) {
            // Takes the header as it is, without loading anything. Being last, it overrides the
            // two extras above.
            mReceiptHeaderParcelable = getIntent().getParcelableExtra("posmarket.ReceiptActivity.INTENT_LAYOUT_EMPTY");
            getIntent().removeExtra("posmarket.ReceiptActivity.INTENT_LAYOUT_EMPTY");
        }

        // The receipt UUID must not be null. An empty UUID means a receipt that has not been saved
        // yet.
        if (!mReceiptHeaderParcelable.getReceiptUUID().isEmpty()) {
            showExistingReceiptButtons();
        }

        if (isOrderStation()) {
            mReceiptFragment.mButtonOpenedBy.setVisibility(View.VISIBLE);
        }
        if (isStandalone) {
            mReceiptFragment.mButtonVehicle.setVisibility(View.GONE);
        }
        updateTableName(mReceiptHeaderParcelable.getTableName());
        mShowItemSpinner = false;
        // The check requires total > 0 so that an empty 0/0 receipt is not reported as paid.
        if (mReceiptHeaderParcelable.getAmountTotal() > 0
                && mReceiptHeaderParcelable.getAmountPaid() == mReceiptHeaderParcelable.getAmountTotal()) {
            Snackbar.make(findViewById(android.R.id.content), "This receipt has been paid", Snackbar.LENGTH_LONG).show();
        }
    }
    /**
     * Shows the receipt layout only for a new receipt with no items; otherwise it selects a table.
     * The mode is sent as an ordinal, so LayoutActivity.Mode must keep its order. The result
     * returns under request code 105.
     */
    private void setTableName() {
        Intent intent = new Intent(this, LayoutActivity.class);
        intent.putExtra("com.MiroTor.LayoutActivity.INTENT_MODE", (TextUtils.isEmpty(mReceiptHeaderParcelable.getReceiptUUID())
                && mList.isEmpty()) ? LayoutActivity.Mode.SHOW_RECEIPT.ordinal() : LayoutActivity.Mode.SELECT_TABLE.ordinal());
        startActivityForResult(intent, 105);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * With a separate layout-number view, the number and the table go into two views. Otherwise
     * both share one view, split by %n, the platform line separator.
     */
    private void updateTableName(String tableName) {
        String receiptNumber = mReceiptHeaderParcelable.getReceiptNumber();
        if(mReceiptFragment.mTextLayoutNumber != null) {
            mReceiptFragment.mTextReceiptNumber.setText(receiptNumber);
            mReceiptFragment.mTextLayoutNumber.setText(String.format("Table Name : %s", tableName));
        } else {
            mReceiptFragment.mTextReceiptNumber.setText(String.format("%s%nTable Name : %s", receiptNumber, tableName));
        }
    }

    /**
     * Saves everything onResume needs. The catalog fragment is removed at the end because onResume
     * adds it again, and keeping it would stack a second copy.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mDataFragment.setReceiptHeaderParcelable(mReceiptHeaderParcelable);
        mDataFragment.setReceiptItems(mAdapter.getItems());

        mDataFragment.setSelectedItemPosition(mAdapter.getSelectedItemPosition());
        if (findViewById(R.id.receipt_fragment) == null) {
            mDataFragment.setCrumbs(mCrumbHelper.getCrumbItems());
        } else {
            mDataFragment.setCrumbs(mReceiptItemCatalogFragment.getCrumbHelper().getCrumbItems());
            // If the item catalog is not attached, the set catalog is assumed to be showing.
            if (mReceiptItemCatalogFragment.isAdded()) {
                mDataFragment.setCatalogView(CatalogView.ITEM);
            } else {
                mDataFragment.setCatalogView(CatalogView.SET);
            }
        }

        mDataFragment.setWaiter(mWaiter);

        mCategoryDataSource.close();
        mItemDataSource.close();
        // Matches the open in onResume, which happens only in standalone mode.
        if(isStandalone)
            mItemStandalone.close();
        if (findViewById(R.id.receipt_fragment) != null) {
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.receipt_fragment)).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (getIntent().hasExtra("posmarket.ReceiptActivity.INTENT_LAYOUT") || getIntent().hasExtra("posmarket.ReceiptActivity.INTENT_LAYOUT_EMPTY")) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Installs an adapter over an empty array, which empties the spinner.
     */
    private void clearCategorySub() {
        String[] arr = {};
        ArrayAdapter<String> adapter;
        // feed data to spinner
        Arrays.fill(arr, null);
        adapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, arr);
        mReceiptFragment.mSpinnerSubCategory.setAdapter(adapter);
    }

    private void clearCategoryItem() {
        String[] arr = {};
        ArrayAdapter<String> adapter;
        // feed data to spinner
        Arrays.fill(arr, null);
        adapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, arr);
        mReceiptFragment.mSpinnerItem.setAdapter(adapter);
    }

    /**
     * Builds the header with no remark and no money.
     */
    private String getHeaderString(boolean sendTax) {
        // call overloaded function
        return getHeaderString(sendTax, "", "");
    }

    /**
     * Returns "" when a table is compulsory and none is chosen, after prompting for one, so
     * callers must treat "" as an abort. getTableNumber must not be null. The 12 fields are joined
     * by "~~" in a fixed order, which must not change.
     */
    private String getHeaderString(boolean sendTax, String remark, String money) {
        String customerUUID = mReceiptHeaderParcelable.getCustomerUUID();

        String tableSetting = "";
        boolean tableRequired;
        tableRequired = mSharedPreferences.getBoolean(getString(R.string.saved_compulsory_table), false);

        tableSetting = mReceiptHeaderParcelable.getTableNumber();
        if (tableRequired) {
            if (tableSetting.equals("")) {
                showSelectTableDialog();
                return "";
            }
        } else {
            tableSetting = mReceiptHeaderParcelable.getTableNumber();
        }

        String adminID = mSharedPreferences.getString(getString(R.string.saved_admin_id), "");
        String pax = String.valueOf(mReceiptHeaderParcelable.getPax());
        String posUUID = mReceiptHeaderParcelable.getReceiptUUID();
        String posNumber = mReceiptHeaderParcelable.getReceiptNumber();
        String status = mReceiptHeaderParcelable.getStatus();
        String serviceCharge = sendTax ? "1" : "0";

        List<String> array = new ArrayList<>();
        // Only lines that already have a detail UUID are listed, as pairs "uuid(^v^)qty". For
        // example, two lines give "A(^v^)2(^u^)B(^v^)1".
        for (int i = 0; i < mAdapter.items.size(); i++) {
            ReceiptItem item = mAdapter.items.get(i);
            String posDetailUUID = item.getPosDetailUUID();
            if (!TextUtils.isEmpty(posDetailUUID)) {
                array.add(TextUtils.join("(^v^)", new String[]{posDetailUUID, item.getQuantity()}));
            }
        }

        String arraySet = TextUtils.join("(^u^)", array);
        // Service charge is "1" only when both the preference (default true) and the receipt's own
        // flag allow it.
        String serviceChargeEnabled = mSharedPreferences.getBoolean(getString(R.string.saved_enable_service_charge), true)
                && mReceiptHeaderParcelable.isServiceChargeEnabled() ? "1" : "0";
        return TextUtils.join("~~", new String[] {
                customerUUID, tableSetting, adminID, pax, posUUID, posNumber, status, serviceCharge, arraySet, remark, money, serviceChargeEnabled });
    }

    /**
     * Standalone mode reads the detail locally and applies it right away. Otherwise the TCP reply
     * arrives later, and mIsLoadingReceipt marks it as a receipt load.
     */
    private void getPOSdtlForUpdate(String posUUID) {
        if (isStandalone) {
            getReceiptDetail(getReceiptDetailviaPosUUID(posUUID), true);
        } else {
            mTCPHelper.sendRequest(TCPHelper.Protocol.RECEIPT_DETAIL, posUUID);
            mIsLoadingReceipt = true;
        }
    }

    /**
     * One record per item, with fields joined by "~~" and records joined by "(^v^)". Fields are
     * positional, so the empty strings and "0" values hold fixed slots. Tax is sent twice, and an
     * empty tax code UUID goes out as the literal "taxcodeuuid".
     */
    private String getPOSDetailString() {
        List<String> array = new ArrayList<>();

        for (int i = 0; i < mAdapter.items.size(); i++) {
            ReceiptItem item = mAdapter.items.get(i);
            array.add(TextUtils.join("~~", new String[] {
                    item.getItemUUID(), item.getPriceDisplayString(), item.getQuantity(),
                    FormatHelper.convertToUTF8(item.getItem()), item.getDiscountString(),
                    item.getParentUUID(), item.getUnitUUID(), "", "", "", "", "",
                    FormatHelper.convertToUTF8(item.getRemark()),
                    FormatHelper.convertToUTF8(item.getOptionString()),
                    item.getOptionUUIDString(),
                    item.getSerial(), item.getSerialUUID(), item.getTax(), item.getServiceBy(),
                    item.getServiceByUUID(), item.getSetID(), item.getPriceUUID(),
                    item.getUnit(), item.getDateCreation(),
                    item.getTaxType(), item.getTaxAmount(), item.getTaxCodeUUID().isEmpty() ? "taxcodeuuid" : item.getTaxCodeUUID(),
                    item.getCompleteDate(),
                    String.valueOf(FormatHelper.convertToDatabaseBoolean(item.isPhysicalCheck())),
                    String.valueOf(FormatHelper.convertToDatabaseBoolean(item.isSerialControl())),
                    item.getItemCost(),
                    FormatHelper.convertToStringBoolean(item.isRecurringItemForThisPriceUUID()),
                    item.getPriceUUIDTag(),
                    String.valueOf(item.getOptionCount()),
                    item.getReorderLevel(),
                    "0", "0", "",
                    item.getPosDetailUUID(),
                    FormatHelper.convertToAPIBoolean(item.isCustomPrice()),
                    item.getTax(),
                    String.valueOf(item.getOptionsLimit()),
                    String.valueOf(item.getMinimumPrice())
            }));
        }

        return TextUtils.join("(^v^)", array);
    }

    /**
     * Same layout as the overload above. The only difference is that an empty creation date is
     * filled with the given date in DATE_SERVER format, while existing dates are kept. The field
     * lists of the two overloads must stay in step.
     */
    private String getPOSDetailString(Date date) {
        List<String> array = new ArrayList<>();

        for (int i = 0; i < mAdapter.items.size(); i++) {
            ReceiptItem item = mAdapter.items.get(i);
            array.add(TextUtils.join("~~", new String[] {
                    item.getItemUUID(), item.getPriceDisplayString(), item.getQuantity(),
                    FormatHelper.convertToUTF8(item.getItem()), item.getDiscountString(),
                    item.getParentUUID(), item.getUnitUUID(), "", "", "", "", "",
                    FormatHelper.convertToUTF8(item.getRemark()),
                    FormatHelper.convertToUTF8(item.getOptionString()),
                    item.getOptionUUIDString(),
                    item.getSerial(), item.getSerialUUID(), item.getTax(), item.getServiceBy(),
                    item.getServiceByUUID(), item.getSetID(), item.getPriceUUID(),
                    item.getUnit(), TextUtils.isEmpty(item.getDateCreation()) ?
                    FormatHelper.DATE_SERVER.format(date)
                    : item.getDateCreation(),
                    item.getTaxType(), item.getTaxAmount(), item.getTaxCodeUUID().isEmpty() ? "taxcodeuuid" : item.getTaxCodeUUID(),
                    item.getCompleteDate(),
                    String.valueOf(FormatHelper.convertToDatabaseBoolean(item.isPhysicalCheck())),
                    String.valueOf(FormatHelper.convertToDatabaseBoolean(item.isSerialControl())),
                    item.getItemCost(),
                    FormatHelper.convertToStringBoolean(item.isRecurringItemForThisPriceUUID()),
                    item.getPriceUUIDTag(),
                    String.valueOf(item.getOptionCount()),
                    item.getReorderLevel(),
                    "0", "0", "",
                    item.getPosDetailUUID(),
                    FormatHelper.convertToAPIBoolean(item.isCustomPrice()),
                    item.getTax(),
                    String.valueOf(item.getOptionsLimit()),
                    String.valueOf(item.getMinimumPrice())
            }));
        }

        return TextUtils.join("(^v^)", array);
    }
}
