package com.mirotor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import com.mirotor.database.InventoryItem;
import com.mirotor.database.ItemStandalone;
import com.mirotor.database.ItemTag;
import com.mirotor.database.PettyCash;
import com.mirotor.database.ReceiptContent;
import com.mirotor.database.ReceiptPayment;
import com.mirotor.database.StringFunction;
import com.mirotor.database.clsReceipt3x;
import com.mirotor.database.clsReportPrinter3x;
import com.mirotor.helper.ArrayHelper;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.CrumbHelper;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ReceiptItem;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.VersionHelper;
import com.mirotor.parcelable.ItemOptionParcelable;
import com.mirotor.parcelable.ReceiptHeaderParcelable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceiptActivity extends BaseActivity implements ReceiptItemCatalogFragment.OnCrumbChangeListener, ReceiptItemCatalogFragment.OnItemSearchListener, ReceiptItemCatalogFragment.OnItemSelectedListener, ReceiptSetCatalogFragment.OnSetSelectListener, CrumbHelper.CrumbListener {
    /**
     * Counts set rows still waiting for an ITEM_OPTIONS reply. getSetDetail sets it to one for the
     * set header plus one per set option. The grouping of similar sets runs only when it is back
     * at zero.
     */
    private int count;
    private ItemAdapter mAdapter;
    private CrumbHelper mCrumbHelper;
    private List<String> mCurrentCategoryValues;
    private List<String> mCurrentItemValues;
    private List<String> mCurrentSubcategoryValues;
    private boolean mIsLoadingReceipt;
    private ItemStandalone mItemStandalone;
    private List<ReceiptItem> mList;
    private Dialog mOverlayDialog;
    private ReceiptFragment mReceiptFragment;
    private ReceiptHeaderParcelable mReceiptHeaderParcelable;
    private ReceiptItemCatalogFragment mReceiptItemCatalogFragment;
    private ReceiptSetCatalogFragment mReceiptSetCatalogFragment;
    private ReceiptVehicleActivity.ReceiptVehicleParcelable mReceiptVehicleParcelable;
    private boolean mShowItemSpinner = true;

    private void populateVehicle(String result) {
        // An empty reply keeps any vehicle already loaded.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        String[] parameters = FormatHelper.splitInputString(result);

        // Maps reply fields 1, 3, 6, 4 and 5 into the parcelable, with the second argument left
        // blank. The reply must have at least seven fields.
        mReceiptVehicleParcelable = new ReceiptVehicleActivity.ReceiptVehicleParcelable(
                parameters[1], "", parameters[3], parameters[6], parameters[4], parameters[5]
        );
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams requestParams) {
        super.onMessageReceived(requestParams);
        switch (requestParams.getProtocol()) {
            case CATEGORY_INITIAL:
                populateCategorySpinner(requestParams.getOutput());
                mReceiptFragment.mProgressCategory.setVisibility(View.GONE);
                break;
            case CATEGORY_SUB:
                populateSubcategorySpinner(requestParams.getOutput());
                break;
            case CATEGORY_ITEM:
                populateItemSpinner(requestParams.getOutput());
                mReceiptFragment.mProgressItem.setVisibility(View.GONE);
                break;
            case SET_DETAIL:
                getSetDetail(requestParams.getOutput());
                mReceiptFragment.mProgressCatalog.setVisibility(View.GONE);
                mReceiptFragment.mViewDisable.setVisibility(View.GONE);
                break;
            case RECEIPT_DETAIL:
                getReceiptDetail(requestParams.getOutput());
                break;
            case ITEM_INFO:
                // Only the landscape layout lifts the disabling overlay here.
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    mReceiptFragment.mViewDisable.setVisibility(View.GONE);
                }
                // While a reloaded receipt is being read back, ITEM_INFO replies only feed the
                // modified check. They leave the catalog fragments disabled and skip every branch
                // below.
                if (mIsLoadingReceipt) {
                    if (mVersion == VersionHelper.Version.LEGACY) {
                        checkModified(requestParams.getOutput());
                    } else {
                        // Non-legacy replies carry a header section, and only its first segment is
                        // compared.
                        String output = FormatHelper.splitHeaderInputString(requestParams.getOutput())[0];
                        checkModified(output);
                    }
                    break;
                } else {
                    mReceiptItemCatalogFragment.enableView();
                    mReceiptSetCatalogFragment.enableView();
                }
                // Checked only after the catalogs are re-enabled, so a failed lookup still frees
                // the catalogs.
                if (requestParams.getOutput().isEmpty()) {
                    makeSnackBar("Request failed. Please try again");
                    break;
                }
                // Standalone mode always parses item info directly, whatever the version.
                if (isStandalone) {
                    getItemInfo(requestParams.getOutput());
                    break;
                }
                if (mVersion == VersionHelper.Version.LEGACY) {
                    getItemInfo(requestParams.getOutput());
                } else {
                    ItemOptionParcelable itemOptionParcelable = (ItemOptionParcelable) requestParams.getTag();
                    getItemList(requestParams.getOutput(), itemOptionParcelable);
                }
                break;
            case ITEM_INFOS:
                populateItemInfosFromObject(requestParams.getOutput(), requestParams.getTag());
                break;
            case GET_VEHICLE_DOC:
                populateVehicle(requestParams.getOutput());
                break;
            case ITEM_OPTIONS:
                if (!mReceiptHeaderParcelable.isPaid()) {
                    mReceiptFragment.mButtonSelect.setEnabled(true);
                }
                if (requestParams.getTag() instanceof ItemOptionParcelable) {
                    ItemOptionParcelable itemOptionParcelable = (ItemOptionParcelable) requestParams.getTag();
                    String[] parameters = FormatHelper.splitProtocolInputString(requestParams.getInputString());
                    String itemUUID = parameters[1];
                    String output = requestParams.getOutput();
                    if (!TextUtils.isEmpty(output)) {
                        boolean showItemOptions = mSharedPreferences.getBoolean(getString(R.string.show_item_options), true);
                        if (showItemOptions) {
                            showItemOptions(itemOptionParcelable, output);
                        } else {
                            itemOptionParcelable = getEmptyItemOptionParcelable(itemUUID);
                            getItemDetails(itemUUID, itemOptionParcelable);
                        }
                    } else {
                        getItemDetails(itemUUID, itemOptionParcelable);
                    }
                } else {
                    // Any tag other than an ItemOptionParcelable must be an Integer adapter
                    // position, because an existing row is being re-priced. getSetDetail sends the
                    // position of the row it just inserted.
                    int position = (int) requestParams.getTag();
                    String output = requestParams.getOutput();
                    ReceiptItem receiptItem = mAdapter.getItems().get(position);
                    if (!TextUtils.isEmpty(output)) {
                        if (TextUtils.isEmpty(receiptItem.getOptionUUIDString())) {
                            boolean showItemOptions = mSharedPreferences.getBoolean(getString(R.string.show_item_options), true);
                            if (showItemOptions) {
                                showItemOptions(position, true, output);
                            } else {
                                // With the options dialog turned off, a set row counts as resolved
                                // right away.
                                if (receiptItem.isSetHeader() || receiptItem.isSetItem()) {
                                    count--;
                                }
                                mAdapter.notifyItemChanged(position);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // The row already carries chosen options, so only their prices are
                            // applied and no dialog is shown.
                            addItemOptionPrice(receiptItem, output);
                            mAdapter.notifyItemChanged(position);
                        }
                    } else {
                        if (receiptItem.isSetHeader() || receiptItem.isSetItem()) {
                            count--;
                        }
                    }
                    // Set rows whose option dialog was opened are not counted down here, so
                    // grouping waits until the count has dropped for every other set row.
                    if (count == 0) {
                        mAdapter.groupSimilarSet();
                    }
                }
                break;
            case ITEM_SERIALS:
                if (!mReceiptHeaderParcelable.isPaid()) {
                    mReceiptFragment.mButtonSelect.setEnabled(true);
                }
                ItemOptionParcelable itemOptionParcelable = (ItemOptionParcelable) requestParams.getTag();
                String itemUUID = itemOptionParcelable.getItemUUID();
                int quantityLimit = itemOptionParcelable.getOptionLimit();
                String output = requestParams.getOutput();
                // With no serials returned, the flow moves straight on to the options request,
                // keeping the same quantity limit.
                if (!TextUtils.isEmpty(output)) {
                    showItemSerials(itemUUID, mAdapter.getSerials(), output);
                } else {
                    requestItemOptions(itemUUID, quantityLimit);
                }
                break;
            case ORDER_MAKE:
            case ORDER_UPDATE:
                showOrderResult(requestParams.getOutput());
                // Field 0 of the order reply is the receipt UUID and field 1 is the receipt
                // number. Both are stored before printing so printItemList sees them.
                String[] parameters = FormatHelper.splitInputString(requestParams.getOutput());
                mReceiptHeaderParcelable.setReceiptUUID(parameters[0]);
                mReceiptHeaderParcelable.setReceiptNumber(parameters[1]);
                printItemList();

                // The vehicle document can only be saved once the receipt UUID is known. The seven
                // fields are joined with the same (^v^) separator the replies use.
                if(mReceiptVehicleParcelable != null) {
                    String[] parameters3 = new String[]{
                            mReceiptHeaderParcelable.getReceiptUUID(), mReceiptVehicleParcelable.getVehicleUUID(), mReceiptVehicleParcelable.getCustomerUUID(),
                            mReceiptVehicleParcelable.getMileage(), mReceiptVehicleParcelable.getNextServiceDate(), mReceiptVehicleParcelable.getRemark(),
                            mReceiptVehicleParcelable.getNextServiceMileage()
                    };
                    String output2D = TextUtils.join("(^v^)", parameters3);
                    mTCPHelper.sendRequest(TCPHelper.Protocol.SAVE_VEHICLE_DOC, output2D);
                }
                // The receipt is reloaded only if the server returned a UUID and the reload
                // preference is on. Otherwise the screen is cleared for a new order.
                if (TextUtils.isEmpty(mReceiptHeaderParcelable.getReceiptUUID()) ||
                        !mSharedPreferences.getBoolean(getString(R.string.reload_receipt), true)){
                    clearReceipt();
                    mReceiptFragment.mButtonOrderAll.setVisibility(View.GONE);
                } else {
                    updateTableName(mReceiptHeaderParcelable.getTableName());
                    mList.clear();
                    mAdapter.swap(mList);
                    // Set before the request, so the ITEM_INFO replies that follow go to
                    // checkModified.
                    mIsLoadingReceipt = true;
                    mTCPHelper.sendRequest(TCPHelper.Protocol.RECEIPT_DETAIL, mReceiptHeaderParcelable.getReceiptUUID());
                    mReceiptFragment.mButtonOrderAll.setEnabled(true);
                    if (mSharedPreferences.getBoolean(getString(R.string.saved_enable_payment), true)) {
                        mReceiptFragment.mButtonPayment.setVisibility(View.VISIBLE);
                        mReceiptFragment.mButtonPayment.setEnabled(true);
                    }
                    mReceiptFragment.mButtonPrintReceipt.setVisibility(View.VISIBLE);
                    mReceiptFragment.mButtonPrintReceipt.setEnabled(true);
                }

                // The overlay is hidden rather than dismissed, so the same dialog object stays
                // usable.
                mOverlayDialog.hide();
                mReceiptFragment.mButtonOrder.setEnabled(true);

                mReceiptFragment.mProgressOrder.setVisibility(View.GONE);
                mReceiptFragment.mProgressOrderAll.setVisibility(View.GONE);
                break;
            case MAKE_PAYMENT:
                showPaymentInformation(requestParams.getOutput());
                break;
            case SUBMIT_PAYMENT:
                if (mSharedPreferences.getBoolean(getString(R.string.show_print_preview), true)) {
                    showPrintPreview(requestParams.getOutput());
                } else {
                    printReceipt(requestParams.getOutput());
                }
                mReceiptFragment.mButtonOrderAll.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private List<String> populateSpinner(String output, Spinner spinner) {
        String[] parameters = FormatHelper.splitValueInputString(output);
        List<String> spinnerDisplayValues = new ArrayList<>(parameters.length);
        // Index 0 of both lists is a blank placeholder, so display index i and UUID index i always
        // refer to the same entry.
        spinnerDisplayValues.add("");
        List<String> spinnerUUIDValues = new ArrayList<>(parameters.length);
        spinnerUUIDValues.add("");

        for(String parameter : parameters) {
            String[] categoryItemParameters = FormatHelper.splitInputString(parameter);
            // Rows with fewer than two fields, or with an empty name or UUID, are skipped. This
            // means the display list can be shorter than the raw row count.
            if (categoryItemParameters.length <= 1 || TextUtils.isEmpty(categoryItemParameters[0]) ||
                    TextUtils.isEmpty(categoryItemParameters[1])) {
                continue;
            }
            spinnerDisplayValues.add(categoryItemParameters[0]);
            // When field 13 exists it is stored with the UUID as "uuid~~field13", for example
            // "abc~~x".
            if (categoryItemParameters.length > 13) {
                spinnerUUIDValues.add(categoryItemParameters[1] + "~~" + categoryItemParameters[13]);
            } else {
                spinnerUUIDValues.add(categoryItemParameters[1]);
            }
        }
        // The adapter is replaced only when at least one valid row exists. If none does, the
        // previous entries stay.
        if (spinnerUUIDValues.size() > 1) {
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getBaseContext(),
                    android.R.layout.simple_spinner_item, spinnerDisplayValues);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
            spinner.setAdapter(spinnerAdapter);
        }
        // Visibility follows the raw row count, so a reply whose rows are all invalid still shows
        // the spinner.
        if (parameters.length == 0) {
            spinner.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.VISIBLE);
        }
        return spinnerUUIDValues;
    }

    private void populateCategorySpinner(String output) {
        mCurrentCategoryValues = populateSpinner(output, mReceiptFragment.mSpinnerCategory);
        for (int i = 0; i < mCurrentCategoryValues.size(); i++) {
            // Selects the entry matching the first crumb. The tag records the index applied here.
            if (mCurrentCategoryValues.get(i).contentEquals(mCrumbHelper.getFirstCrumbUUID())) {
                mReceiptFragment.mSpinnerCategory.setTag(i);
                mReceiptFragment.mSpinnerCategory.setSelection(i);
                break;
            }
        }
    }

    private void populateSubcategorySpinner(String output) {
        // Disabled while the subcategory list is rebuilt, then enabled again.
        mReceiptFragment.mSpinnerSubCategory.setEnabled(false);
        mCurrentSubcategoryValues = populateSpinner(output, mReceiptFragment.mSpinnerSubCategory);
        mReceiptFragment.mSpinnerSubCategory.setEnabled(true);
    }

    private void populateItemSpinner(String output) {
        mCurrentItemValues = populateSpinner(output, mReceiptFragment.mSpinnerItem);
        if (!mReceiptHeaderParcelable.isPaid()) {
            // Opens the item drop-down automatically. A false mShowItemSpinner suppresses exactly
            // one opening and then resets.
            if (mShowItemSpinner && mReceiptFragment.mViewCategory.getVisibility() == View.VISIBLE &&
                    mReceiptFragment.mSpinnerItem.getVisibility() == View.VISIBLE && mReceiptFragment.mSpinnerItem.getCount() != 0) {
                mReceiptFragment.mSpinnerItem.performClick();
            } else {
                mShowItemSpinner = true;
            }
        }
    }

    /**
     * Books a cash payment against the local database and returns the 80 mm receipt layout. Input
     * is order info and items separated by (^h^).
     */
    private String pos_btnCashClick(String orderInfoString2D) {
        String[] InitOrderNumber_arrstring;
        InitOrderNumber_arrstring = orderInfoString2D.split("\\(\\^h\\^\\)", -1);
        // [0]: order info, [1]: items

        InitOrderNumber_arrstring[1].split("\\(\\^v\\^\\)", -1);

        StringFunction sf = new StringFunction();
        String[] split2D;
        Double PaymentTemp_total = 0.0;
        Double PaymentTemp_invoicedis = 0.0;
        split2D = sf.splitToItemArr(InitOrderNumber_arrstring[1]);

        Boolean strInitOrderNumber = false;
        // Get order number string
        String[] temparr_orderinfo;
        // Order info fields separated by ~~: 0 order number, 1 reference number, 2 service charge
        // percent, 3 item discount total, 4 order number, 5 remark, 6 guest, 9 total, 10 amount
        // subtracted for petty cash, 11 service charge input flag. Fields 2 and 3 must parse as
        // integers and fields 9 and 10 as doubles.
        temparr_orderinfo = InitOrderNumber_arrstring[0].split("~~", -1);
        String strOrderNo = temparr_orderinfo[0];
        String strRefNo = temparr_orderinfo[1];
        String tedder_value = temparr_orderinfo[2];
        // An empty field 2 becomes "0" so that Integer.valueOf below does not throw.
        String _ServiceChargePct_tedder_value = tedder_value.equals("") ? "0" : tedder_value;
        String itemDiscountTotal = temparr_orderinfo[3];
        String orderno_from_info = temparr_orderinfo[4];
        String strRemarkOrderTax = temparr_orderinfo[5];
        String strGuest = temparr_orderinfo[6];
        // the table id field must still be numeric
        Integer.valueOf(temparr_orderinfo[7]);
        Double txtTotal_fromActivity = Double.valueOf(temparr_orderinfo[9]);
        Double srvc_fromActivity = Double.valueOf(temparr_orderinfo[10]);
        String srvc_useInput = temparr_orderinfo[11];

        ReceiptPayment pm_op = new ReceiptPayment();
        pm_op.payment_type = "1";
        pm_op.payment_type_name = "Cash";

        // Tags line up with split2D by index. An item with no tag found keeps a null slot.
        ItemTag[] arritemtag3x = new ItemTag[split2D.length];
        List<String> arritemtag_itemlist = new ArrayList<>();

        for (String each_item : split2D) {
            String[] itemsplit = each_item.split("~~", -1);
            arritemtag_itemlist.add(itemsplit[0]);
        }
        String companyuuid = mSharedPreferences.getString("companyid", "");
        String branchuuid = mSharedPreferences.getString("branchid", "");
        String locationuuid = mSharedPreferences.getString("locuuid", "");

        ItemTag[] arr_tag = InventoryItem.getItemTagAll(
                mItemStandalone.getDatabase(), companyuuid, locationuuid, arritemtag_itemlist);

        for (int i = 0; i < split2D.length; i++) {
            String[] itemuuidsplit = split2D[i].split("~~", -1);
            String itemuuid = itemuuidsplit[0];

            for (ItemTag tag : arr_tag) {
                if (tag.itemuuid.equals(itemuuid)) {
                    arritemtag3x[i] = new ItemTag();
                    arritemtag3x[i] = tag;
                    break;
                }
            }

        }

        int srvc = 0;
        String srvc_txt = "0";
        StringFunction srvc_stringfunction = new StringFunction();
        new BmoOnline();
        // The receipt is updated only when field 4 is non-empty. The petty cash entry below is
        // written either way.
        if (!orderno_from_info.equals("")) {
            // Service charge text is computed only when field 11 is "1". Any failure falls back to
            // "0".
            if (srvc_useInput.equals("1")) {
                try {
                    Boolean overallsrvc_enabled = BmoOnline.getOverallsrvc_enabled(this, companyuuid);
                    String overallsrvc_txt = BmoOnline.getOverallsrvc_txt(this, companyuuid);
                    srvc_txt = srvc_stringfunction.srvc_string(this, overallsrvc_enabled, overallsrvc_txt, true,
                            strInitOrderNumber, "0", "Percentage");
                } catch (Exception e) {
                    srvc_txt = "0";
                }
            }

            clsReceipt3x _clsReceipt3x = new clsReceipt3x();
            Date nonrefundDate = new Date();

            String lastmodifiedstring = "2000-1-1 00:00:01";
            try {
                // Delivery, accurate and order dates all share this one parsed Date, or null if
                // parsing fails.
                nonrefundDate = FormatHelper.DATE_SERVER.parse(lastmodifiedstring);
            } catch (ParseException e) {
                e.printStackTrace();
                nonrefundDate = null;
            }

            String converted_orderDate = "";
            Boolean RunningNumberResetDaily = true;
            Date delivery_date = nonrefundDate;
            Date accuratedatetime = nonrefundDate;
            Date OrderTime_datetime = nonrefundDate;

            _clsReceipt3x.updateReceipt(this, strRemarkOrderTax, orderno_from_info, split2D, arritemtag3x, txtTotal_fromActivity,
                    "", "","0",strOrderNo, pm_op, PaymentTemp_total,
                    Integer.valueOf(_ServiceChargePct_tedder_value), !strRefNo.equals("") ? Integer.parseInt(strRefNo) : srvc,
                    converted_orderDate, accuratedatetime, OrderTime_datetime,
                    delivery_date , srvc_txt, Integer.valueOf(itemDiscountTotal),
                    strGuest, RunningNumberResetDaily,
                    null, null, null, null, null, null, null, "", "", 0.0, 0.0, 0.0, null, strInitOrderNumber, "",
                    PaymentTemp_invoicedis, 0.0, 0.0);
        }

        // petty cash entry for cash payments
        PettyCash _PettyCash = new PettyCash();

        // The payment type is set to "1" above, so this branch is always taken.
        if (pm_op.payment_type.equals("1")) {//cash
            if (txtTotal_fromActivity > 0) {
                // For example, a total of 50.0 minus 5.0 is recorded as "45.0". Nothing is
                // recorded when the total is 0 or less.
                Double changeAmount = txtTotal_fromActivity.doubleValue() - srvc_fromActivity.doubleValue();
                _PettyCash.insertPettyCashGLedger(
                        this, orderno_from_info, strRemarkOrderTax, String.valueOf(changeAmount), strOrderNo, "", companyuuid
                );

                _PettyCash.checkPettyCashLimit(this, companyuuid);
            }
        }

        ReceiptContent rContent = new ReceiptContent();
        rContent.Logo = true;
        rContent.Header = true;
        rContent.TransInfo = true;
        rContent.ItemDetails = true;
        rContent.PaymentInfo = true;
        rContent.Footer = true;

        return new clsReportPrinter3x(this).prepareReceipt80Layout2(
                clsReportPrinter3x.rptType_selection.receipt80Layout2,
                orderno_from_info, rContent, strInitOrderNumber, strInitOrderNumber, companyuuid);
    }

    private void getSetDetail(String setDetail) {
        // Resets the pending count to one for the set header, then adds one for each option parsed
        // from section 1.
        count = 0;
        String[] detailParameters = FormatHelper.splitHeaderInputString(setDetail);
        String[] setParameters = FormatHelper.splitInputString(detailParameters[0]);
        count++;

        String[] split;
        String[] setOptions = FormatHelper.splitValueInputString(detailParameters[1], 0);
        count += setOptions.length;

        // More than one (^v^)-separated row in the header section means the set has several
        // prices. The user then picks one before anything is inserted.
        if ((detailParameters[0].contains("(^v^)")) && ((split = FormatHelper.splitValueInputString(detailParameters[0])).length > 1)) {
            List<ReceiptItem> values = new ArrayList<>();
            for (String i : split) {
                ReceiptItem value = createReceiptItem(i);
                // currently set price cannot be recalculated using set price formula
                value.setModified(true);
                values.add(value);
            }
            final ItemPriceAdapter priceAdapter = new ItemPriceAdapter(this, values);
            AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Select Price")
                .setAdapter(priceAdapter, (dialog1, which) -> {
                    ReceiptItem item = values.get(which);
                    insertItem(item);
                    addSetItems(setOptions, item);
                }).setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> mReceiptFragment.mButtonSelect.setEnabled(true)).create();
            dialog.setOnDismissListener(dialog12 -> mReceiptFragment.mButtonSelect.setEnabled(true));
            dialog.show();
        } else if (setParameters.length > 0) {
            ReceiptItem item = new ReceiptItem(
                setParameters[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()],
                setParameters[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()],
                setParameters[ReceiptItem.ItemColumn.PRICE.ordinal()],
                setParameters[ReceiptItem.ItemColumn.ITEM_QUANTITY.ordinal()],
                setParameters[ReceiptItem.ItemColumn.DISCOUNT_PERCENT.ordinal()],
                "",
                setParameters[ReceiptItem.ItemColumn.UNIT_UUID.ordinal()],
                "",
                setParameters[ReceiptItem.ItemColumn.REMARK.ordinal()]
                 + setParameters[ReceiptItem.ItemColumn.REMARK.ordinal()],
                "",
                "",
                "",
                "",
                setParameters[ReceiptItem.ItemColumn.TAX_ENABLED.ordinal()],
                "",
                "",
                setParameters[ReceiptItem.ItemColumn.UNIT_NAME.ordinal()],
                "3",
                setParameters[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
                setParameters[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
                "",
                setParameters[ReceiptItem.ItemColumn.TAX_TYPE.ordinal()],
                setParameters[ReceiptItem.ItemColumn.TAX_AMOUNT.ordinal()],
                "",
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.TAX_CODE_UUID.ordinal()),
                "1900-01-01 00:00:00",
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.PHYSICAL_CHECK.ordinal()),
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.SERIAL_CONTROL.ordinal()),
                setParameters[ReceiptItem.ItemColumn.COST.ordinal()], // cost
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.IS_RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()), //is_recurring_price_uuid
                setParameters[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()], // price_uuid
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.IS_GROUP_OPTION.ordinal()), // is_group_option
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.REORDER_LEVEL.ordinal()), // reorder_level
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()),
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.PRICE_CHANGEABLE.ordinal()), // price change able
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.MINIMUM_PRICE.ordinal()), // minimum price
                formatQuantityLimit(ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.QUANTITY_LIMIT.ordinal())), // quantity limit
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.PRICE_TYPE.ordinal()),
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.PRICE_TYPE_AMOUNT.ordinal())
            );
            insertItem(item);
            // The tag is the last adapter index, which relies on insertItem having appended this
            // row at the end.
            mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS, setParameters[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()], mAdapter.getItems().size() - 1);
            addSetItems(setOptions, item);
        }
    }
}
