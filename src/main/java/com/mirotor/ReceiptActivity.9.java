package com.mirotor;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.mirotor.helper.ArrayHelper;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.CrumbHelper;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.PrinterHelper;
import com.mirotor.helper.PrinterTCPHelper;
import com.mirotor.helper.ReceiptItem;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.VersionHelper;
import com.mirotor.parcelable.ItemOptionParcelable;
import com.mirotor.parcelable.ReceiptHeaderParcelable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Screen for building and changing one receipt. It receives catalog, crumb, search and set
 * callbacks, builds ReceiptItem rows from delimited server strings, and passes rows to option,
 * serial, payment and printing screens.
 */
public class ReceiptActivity extends BaseActivity implements ReceiptItemCatalogFragment.OnCrumbChangeListener,
        ReceiptItemCatalogFragment.OnItemSearchListener,
        ReceiptItemCatalogFragment.OnItemSelectedListener,
        ReceiptSetCatalogFragment.OnSetSelectListener,
        CrumbHelper.CrumbListener {
    private ReceiptHeaderParcelable mReceiptHeaderParcelable;
    private ReceiptFragment mReceiptFragment;
    private ItemAdapter mAdapter;
    private PrinterHelper mPrinterHelper;
    private List<ReceiptItem> mList;
    private int mQuantity;
    private String mWaiter;

    /**
     * Starts empty rather than null so the size comparison in createReceiptItem always works. Its
     * entries are matched to new rows by position.
     */
    private List<ReceiptItem> mReloadList = new ArrayList<>();

    /**
     * itemString splits into a header part and a detail part. Part 0 holds the item's price rows
     * and part 1 holds its set component rows. With more than one price row the user picks a price
     * first, and only the single-price path adds anything to the list.
     */
    private void getItemList(final String itemString, final ItemOptionParcelable itemOptionParcelable) {
        final String[] itemsArray = FormatHelper.splitHeaderInputString(itemString);
        final String[] priceList = FormatHelper.splitValueInputString(itemsArray[0]);

        // The chosen row is requested again by item and price UUID, so this call returns after
        // showing the dialog and adds nothing itself.
        if (priceList.length > 1) {
            final List<ReceiptItem> receiptItemList = new ArrayList<>();
            for (String anItemsArray : priceList) {
                ReceiptItem receiptItem = createReceiptItem(anItemsArray);
                receiptItem.setModified(true);

                receiptItemList.add(receiptItem);
            }

            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Select Price")
                    .setAdapter(new ItemPriceAdapter(this, receiptItemList), (dialog1, which) -> {
                        ReceiptItem receiptItem = receiptItemList.get(which);

                        getItemDetails(receiptItem.getItemUUID(), receiptItem.getPriceUUID(), itemOptionParcelable);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog12, which) -> mReceiptFragment.mButtonSelect.setEnabled(true))
                    .create();
            // Dismiss also fires after a price is picked, so the select button is re-enabled on
            // every path out of the dialog, not only on cancel.
            dialog.setOnDismissListener(dialogInterface ->
                    mReceiptFragment.mButtonSelect.setEnabled(true));
            dialog.show();
        } else {
            mList.clear();
            mAdapter.swap(mList);

            final String[] inputItems = FormatHelper.splitValueInputString(itemsArray[1]);

            if (inputItems != null && inputItems.length != 0) {
                // The most recent set header row. Later rows whose SET_ID is "1" take it as their
                // parent, so each header must come before its components in the input.
                ReceiptItem setHeader = null;
                for (String inputItem : inputItems) {
                    String[] newItems = FormatHelper.splitInputString(inputItem);
                    // Columns read with a direct index must be present or the split array throws
                    // ArrayIndexOutOfBoundsException. Trailing columns read through
                    // ArrayHelper.toString may be absent. An empty QUANTITY_LIMIT becomes "-1",
                    // which means no limit.
                    ReceiptItem receiptItem = new ReceiptItem(newItems[ReceiptItem.ReceiptItemColumn.DETAIL_ITEM_CODE.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.ITEM_UUID.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.PRICE.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.ITEM_QUANTITY.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.DISCOUNT.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.PARENT_ITEM_UUID.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.UNIT_UUID.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.DISCOUNT.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.REMARK.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.OPTION_NAMES.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.OPTION_UUIDS.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.SERIAL_NUMBER.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.SERIAL_ID.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.TAX_AMOUNT.ordinal()],
                            newItems[24],
                            newItems[25],
                            newItems[ReceiptItem.ReceiptItemColumn.UNIT_NAME.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.SET_ID.ordinal()],
                            "",
                            newItems[ReceiptItem.ReceiptItemColumn.PRICE_UUID.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.DATE_CREATION.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.TAX_TYPE.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.TAX_AMOUNT.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.POS_DETAIL_UUID.ordinal()],
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.TAX_CODE.ordinal()),
                            "1900-01-01 00:00:00",
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.PHYSICAL_CHECK.ordinal()),
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.SERIAL_CONTROL.ordinal()),
                            newItems[ReceiptItem.ReceiptItemColumn.ITEM_COST.ordinal()],
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
                            newItems[ReceiptItem.ReceiptItemColumn.PRICE_UUID.ordinal()],
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.GROUP_OPTION.ordinal()),
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.REORDER_LEVEL.ordinal()),
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.CUSTOM_PRICE.ordinal()),
                            "1",
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.MINIMUM_PRICE.ordinal()),
                            formatQuantityLimit(ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.QUANTITY_LIMIT.ordinal())),
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.PRICE_TYPE.ordinal()),
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.PRICE_TYPE_AMOUNT.ordinal()),
                            newItems[ReceiptItem.ReceiptItemColumn.SET_ID.ordinal()].contentEquals("1") ? setHeader : null);
                    receiptItem.setModified(true);

                    // Only the AUGUST2017 version exactly reads the options limit here. An empty
                    // value counts as 0, and a non-numeric value throws NumberFormatException.
                    if (mVersion == VersionHelper.Version.AUGUST2017) {
                        receiptItem.setOptionsLimit(Integer.parseInt(TextUtils.isEmpty(newItems[ReceiptItem.ReceiptItemColumn.OPTIONS_LIMIT.ordinal()]) ?
                                "0" : newItems[ReceiptItem.ReceiptItemColumn.OPTIONS_LIMIT.ordinal()]));
                    }

                    // Any shared option UUID sets the same price from the parcelable, so several
                    // matches give the same result as one.
                    for (String string : receiptItem.getOptionUUIDs()) {
                        for (String s1 : itemOptionParcelable.getOptionUUIDs()) {
                            if (string.equals(s1)) {
                                receiptItem.setOptionPrice(itemOptionParcelable.getPrice());
                            }
                        }
                    }

                    if (receiptItem.isSetHeader()) {
                        setHeader = receiptItem;
                    }

                    insertItem(receiptItem);
                }
            }

            // Quantity limit check. The sum of all rows already listed for this item UUID plus the
            // new quantity may not exceed the limit. Example: limit 3 with rows of 1 and 1 makes
            // 2. Adding 2 gives 4, which is refused; adding 1 gives 3, which is allowed. The set
            // rows above are already inserted by then. The early return also skips resetting
            // mQuantity and hiding the catalog progress.
            final ReceiptItem receiptItem = createReceiptItem(itemsArray[0]);
            if (receiptItem.getQuantityLimit() != -1 &&
                    getItemQuantity(receiptItem) + receiptItem.getQuantityFloat() > receiptItem.getQuantityLimit()) {
                showQuantityLimitDialog(receiptItem.getItem(), receiptItem.getQuantityLimit());
                return;
            }

            if (itemOptionParcelable != null) {
                setItemOptions(receiptItem, itemOptionParcelable);
            }

            // The custom price flag is read from the raw item columns. When it is set, the row is
            // inserted only once the price dialog is confirmed.
            if (FormatHelper.convertFromAPIBoolean(ArrayHelper.toString(FormatHelper.splitInputString(itemsArray[0]), ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()))) {
                showPriceDialog(receiptItem);
            } else {
                insertItem(receiptItem);
            }

            mQuantity = 0;
            mReceiptFragment.mProgressCatalog.setVisibility(View.GONE);
        }
    }

    /**
     * The empty string stands for an unset limit and maps to "-1", which getItemList treats as
     * unlimited.
     */
    private String formatQuantityLimit(String string) {
        return TextUtils.isEmpty(string) ? "-1" : string;
    }

    /**
     * Adds up the rows with the same item UUID whatever their price or options, so the limit
     * applies per item and not per row.
     */
    private float getItemQuantity(ReceiptItem receiptItem) {
        float result = 0;
        for (ReceiptItem item : mList) {
            if (item.getItemUUID().equals(receiptItem.getItemUUID())) {
                result += item.getQuantityFloat();
            }
        }

        return result;
    }

    private void showQuantityLimitDialog(String item, int quantityLimit) {
        new AlertDialog.Builder(this)
                .setTitle(String.format(Locale.US, "Maximum quantity for %s is %s", item, quantityLimit))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
    /**
     * Choosing No leaves the item out of the list entirely. The typed text goes through
     * parseCurrency before it replaces the price.
     */
    private void showPriceDialog(final ReceiptItem receiptItem) {
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        editText.setText(receiptItem.getPriceDisplayString());
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        new AlertDialog.Builder(this)
                .setTitle("Price")
                .setView(editText)
                .setPositiveButton(getString(android.R.string.yes), (dialog, which) -> {
                    receiptItem.setPrice(FormatHelper.parseCurrency(editText.getText().toString()));
                    insertItem(receiptItem);
                })
                .setNegativeButton(getString(android.R.string.no), null)
                .show();
    }

    /**
     * Builds a row from one item column string. If a reload list is longer than the current list,
     * options are taken from the reload entry at index mList.size(). Rows must therefore be
     * created in the same order as the reload list. The discount percent fills both discount
     * slots, and the remark has the price title appended.
     */
    private ReceiptItem createReceiptItem(String item) {
        final String[] newItems = FormatHelper.splitInputString(item);

        String discount = newItems[ReceiptItem.ItemColumn.DISCOUNT_PERCENT.ordinal()];
        String options;
        String optionsUUIDs;

        if (mReloadList.size() > mList.size()) {
            options = mReloadList.get(mList.size()).getOptionString();
            optionsUUIDs = mReloadList.get(mList.size()).getOptionUUIDString();
        } else {
            options = "";
            optionsUUIDs = "";
        }
        ReceiptItem receiptItem = new ReceiptItem(newItems[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()],
                newItems[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()],
                newItems[ReceiptItem.ItemColumn.PRICE.ordinal()],
                newItems[ReceiptItem.ItemColumn.ITEM_QUANTITY.ordinal()], discount, "",
                newItems[ReceiptItem.ItemColumn.UNIT_UUID.ordinal()],
                discount,
                newItems[ReceiptItem.ItemColumn.REMARK.ordinal()] + newItems[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
                options, optionsUUIDs, "", "",
                newItems[ReceiptItem.ItemColumn.TAX_ENABLED.ordinal()],
                "", "",
                newItems[ReceiptItem.ItemColumn.UNIT_NAME.ordinal()],
                "0",
                newItems[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
                newItems[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
                "", newItems[ReceiptItem.ItemColumn.TAX_TYPE.ordinal()],
                newItems[ReceiptItem.ItemColumn.TAX_AMOUNT.ordinal()], "", ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.TAX_CODE_UUID.ordinal()),
                "1900-01-01 00:00:00",
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.PHYSICAL_CHECK.ordinal()),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.SERIAL_CONTROL.ordinal()),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.COST.ordinal()),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.IS_RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
                newItems[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.IS_GROUP_OPTION.ordinal()),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.REORDER_LEVEL.ordinal()),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.PRICE_CHANGEABLE.ordinal()),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.MINIMUM_PRICE.ordinal()),
                formatQuantityLimit(ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.QUANTITY_LIMIT.ordinal())),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.PRICE_TYPE.ordinal()),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.PRICE_TYPE_AMOUNT.ordinal()));

        // Enum compareTo follows declaration order, so this covers AUGUST2017 and every version
        // declared after it. The options limit sits in the column right after ITEM_IMAGE.
        if (mVersion.compareTo(VersionHelper.Version.AUGUST2017) >= 0) {
            receiptItem.setOptionsLimit(Integer.parseInt(TextUtils.isEmpty(newItems[ReceiptItem.ItemColumn.ITEM_IMAGE.ordinal() + 1]) ?
                    "0" : newItems[ReceiptItem.ItemColumn.ITEM_IMAGE.ordinal() + 1]));
        }

        return receiptItem;
    }

    private void showItemOptions(ItemOptionParcelable itemOptionParcelable, String itemString) {
        Intent intent = new Intent(this, ItemOptionActivity.class);
        // Both overloads of showItemOptions use request code 103. A result is told apart by the
        // parcelable it returns, not by the request code.
        intent.putExtra("com.MiroTor.ItemOptionActivity.INTENT_EXTRA", itemOptionParcelable);
        intent.putExtra("com.MiroTor.ItemOptionActivity.INTENT_OPTIONS", itemString);
        startActivityForResult(intent, 103);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    private void showItemOptions(int position, boolean isModification, String optionString) {
        // The position indexes the adapter's items, and the element there must be a ReceiptItem or
        // the cast throws.
        ReceiptItem item = (ReceiptItem) mAdapter.getItems().get(position);

        Intent intent = new Intent(this, ItemOptionActivity.class);
        ItemOptionParcelable itemOptionParcelable = new ItemOptionParcelable(item.getItemUUID(),
                item.getItem(),
                item.getOptionUUIDs(),
                item.getServiceBy(),
                item.getServiceByUUID(),
                item.getSerial(),
                item.getSerialUUID(),
                item.getOptionPrice(),
                isModification,
                position);

        itemOptionParcelable.setOptionsLimit(item.getOptionsLimit());
        intent.putExtra("com.MiroTor.ItemOptionActivity.INTENT_EXTRA", itemOptionParcelable);
        // The option string extra is left out when empty rather than sent as "".
        if (!optionString.isEmpty()) {
            intent.putExtra("com.MiroTor.ItemOptionActivity.INTENT_OPTIONS", optionString);
        }
        startActivityForResult(intent, 103);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Used when no receipt row exists yet. The parcelable carries only the item UUID, with
     * position -1 and empty fields.
     */
    private void showItemSerials(String itemsUUID, String serials, String message) {
        Intent intent = new Intent(this, ItemSerialActivity.class);
        intent.putExtra("com.MiroTor.ItemSerialActivity.INTENT_EXTRA",
                getEmptyItemOptionParcelable(itemsUUID));
        intent.putExtra("com.MiroTor.ItemSerialActivity.INTENT_EXTRA_SERIALS", serials);
        intent.putExtra("com.MiroTor.ItemSerialActivity.INTENT_EXTRA_MESSAGE", message);
        startActivityForResult(intent, 108);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    private void showItemSerials(int position) {
        Intent intent = new Intent(this,
                ItemSerialActivity.class);
        ReceiptItem item = mList.get(position);

        // Gathers every serial used on the receipt, then drops those already on this row. Only
        // serials held by other rows are passed on.
        String[] serials = FormatHelper.splitInputString(mAdapter.getSerials());
        List<String> currentSerialList = new ArrayList<>();
        for (String string : serials) {
            Collections.addAll(currentSerialList, FormatHelper.splitCommaString(string));
        }

        for (Iterator<String> iterator = currentSerialList.iterator(); iterator.hasNext();) {
            String serial = iterator.next();
            if (item.getSerial().contains(serial)) {
                iterator.remove();
            }
        }

        String listString = TextUtils.join(",", currentSerialList);

        intent.putExtra("com.MiroTor.ItemSerialActivity.INTENT_EXTRA",
                new ItemOptionParcelable(item.getItemUUID(),
                        item.getItem(),
                        item.getOptions(),
                        item.getOptionUUIDs(),
                        item.getServiceBy(),
                        item.getServiceByUUID(),
                        item.getSerial(),
                        item.getSerialUUID(),
                        item.getOptionPrice(),
                        true,
                        position,
                        0));

        intent.putExtra("com.MiroTor.ItemSerialActivity.INTENT_EXTRA_SERIALS", listString);
        startActivityForResult(intent, 108);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Position -1 and an option price of 0 mark a parcelable that is not tied to any list row.
     */
    private ItemOptionParcelable getEmptyItemOptionParcelable(String itemUUID) {
        return new ItemOptionParcelable(itemUUID,
                "",
                new ArrayList<>(),
                new ArrayList<>(),
                "",
                "",
                "",
                "",
                0,
                true,
                -1,
                0);
    }

    /**
     * Each selected option entry holds the UUID at index 0 and the price at index 2. It is counted
     * once when the item has that UUID, and break stops a repeated UUID from adding it twice.
     * Example: selected options at 1.50 and 0.75 raise the price by 2.25. The sum adds to the
     * current price, so a second call adds it again.
     */
    private void addItemOptionPrice(ReceiptItem item, String optionChoices) {
        float price = 0;
        String[] selectedOptionsArray = FormatHelper.splitValueInputString(optionChoices);
        for (String selectedString : selectedOptionsArray) {
            String[] inputArray = FormatHelper.splitInputString(selectedString);
            for (String optionUUID : item.getOptionUUIDs()) {
                if (optionUUID.equals(inputArray[0])) {
                    price += FormatHelper.parseCurrency(inputArray[2]);
                    break;
                }
            }
        }

        item.setPrice(item.getPrice() + price);
    }

    /**
     * Field 1 of the response is the receipt number. It is compared with the header before the
     * header is overwritten, so an unchanged number shows the update message and a new one shows
     * the create message.
     */
    private void showOrderResult(String response) {
        String receiptNumber =
                FormatHelper.splitInputString(response)[1];
        String message;

        if (receiptNumber.contentEquals(mReceiptHeaderParcelable.getReceiptNumber())) {
            message = String.format(getString(R.string.dialog_receipt_update), receiptNumber);
        } else {
            message = String.format(getString(R.string.dialog_receipt_create), receiptNumber);
        }

        mReceiptHeaderParcelable.setReceiptNumber(receiptNumber);
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void showPaymentInformation(String paymentInformation) {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("com.MiroTor.PaymentActivity.INTENT_PAYMENT_STRING", paymentInformation);
        startActivityForResult(intent, 110);
    }

    /**
     * Nothing is sent for an empty receipt. Change is received minus initial, and a value of zero
     * or below is sent as "0". Example: 12.5 due and 20 received gives "7.5". "(^h^)" separates
     * the header part from the detail part.
     */
    private void submitPayment(float initialPayment, float receivedPayment) {
        if (mList.isEmpty()) {
            return;
        }

        float change = receivedPayment - initialPayment;
        String paymentInformation = String.format("%s%s%s",
                getHeaderString(false, Float.toString(receivedPayment) , change > 0 ? Float.toString(change) : "0"),
                "(^h^)",
                getPOSDetailString());

        // Standalone mode prints at once and hides Order All. Otherwise the server handles the
        // payment over TCP.
        if (isStandalone) {
            printReceipt(pos_btnCashClick(paymentInformation));
            mReceiptFragment.mButtonOrderAll.setVisibility(View.GONE);
        } else {
            mTCPHelper.sendRequest(TCPHelper.Protocol.SUBMIT_PAYMENT, paymentInformation);
        }
    }

    private void showPrintPreview(final String receipt) {
        final List<PrinterHelper.Preview> previewList = mPrinterHelper.previewReceipt(receipt);
        final PrinterHelper.PreviewArrayAdapter adapter = new PrinterHelper.PreviewArrayAdapter(this, previewList);

        // No and cancel both restore the same progress views and buttons, so the screen never
        // stays blocked whichever way the preview closes.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Print Preview")
                .setAdapter(adapter, null)
                .setPositiveButton(getString(android.R.string.yes), (dialog, which) -> printReceipt(receipt))
                .setNegativeButton(getString(android.R.string.no), (dialog, which) -> {
                    mReceiptFragment.mProgressPayment.setVisibility(View.GONE);
                    mReceiptFragment.mProgressPrintReceipt.setVisibility(View.GONE);
                    mReceiptFragment.mButtonPayment.setEnabled(true);
                    mReceiptFragment.mButtonPrintReceipt.setEnabled(true);
                })
                .setOnCancelListener(dialog -> {
                    mReceiptFragment.mProgressPayment.setVisibility(View.GONE);
                    mReceiptFragment.mButtonPayment.setEnabled(true);
                    mReceiptFragment.mProgressPrintReceipt.setVisibility(View.GONE);
                    mReceiptFragment.mButtonPrintReceipt.setEnabled(true);
                })
                .create();

        // Removing the dividers makes the preview lines look like one continuous receipt.
        alertDialog.getListView().setDivider(null);
        alertDialog.getListView().setDividerHeight(0);
        alertDialog.show();
    }

    private void printItemList() {
        String status;
        if (TextUtils.isEmpty(mReceiptHeaderParcelable.getStatus())) {
            status = "None";
        } else {
            status = mReceiptHeaderParcelable.getStatus();
        }
        // The tilde string is used both when company info is switched off and when none is saved.
        String company;
        if (mSharedPreferences.getBoolean(getString(R.string.pref_item_list_show_company), true)) {
            company = mSharedPreferences.getString("saved company info", "~~~~~~~~~~~~~~~~~~");
        } else {
            company = "~~~~~~~~~~~~~~~~~~";
        }
        boolean isHeaderVisible = mSharedPreferences.getBoolean(getString(R.string.pref_item_list_show_header), true);
        boolean isSignatureVisible = mSharedPreferences.getBoolean(getString(R.string.pref_item_list_show_signature), false);
        int size = mSharedPreferences.getInt(getString(R.string.saved_printer_size), 0);

        // Always prints locally first. Standalone mode then also calls buttonPrintItemClick, and
        // other modes also request the list over TCP.
        mPrinterHelper.printItemList(mWaiter,
                mReceiptHeaderParcelable.getReceiptNumber(),
                mReceiptHeaderParcelable.getDate(),
                status,
                mList,
                company,
                isHeaderVisible,
                isSignatureVisible,
                size);

        if (isStandalone) {
            buttonPrintItemClick();
        } else {
            PrinterTCPHelper.requestItemList(this,
                    mWaiter,
                    mReceiptHeaderParcelable.getReceiptNumber(),
                    mReceiptHeaderParcelable.getDate(),
                    status,
                    mAdapter.getItems(),
                    company,
                    isHeaderVisible,
                    isSignatureVisible);
        }
    }
}
