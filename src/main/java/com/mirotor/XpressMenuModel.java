/*
 * Builds the lines of an order by sending TCP requests and handling each reply in
 * onMessageReceived, which dispatches on the request's protocol. A single item goes
 * requestNewItem, then ITEM_SERIALS (APRIL2017 and later) or ITEM_OPTIONS, then ITEM_INFO, whose
 * reply is turned into ReceiptItems by getItemInfo (LEGACY) or getItemList. A set goes
 * getSetItems, then SET_DETAIL, then getSetDetail, which inserts a header line and its set lines
 * and sends one ITEM_OPTIONS request per line, tagged with that line's index in mReceiptItems.
 * Mutable state shared across these callbacks (mReceiptItems, mOrderCount, mPriceSelect, quantity,
 * setCount, mCount) ties each reply to the step that sent its request. Results reach the UI
 * through XpressMenuModelListener, which the constructing Context must implement.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mirotor.helper.ArrayHelper;
import com.mirotor.helper.CrumbHelper;
import com.mirotor.helper.CrumbItem;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ReceiptItem;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.VersionHelper;
import com.mirotor.parcelable.ItemOptionParcelable;
import com.mirotor.parcelable.LayoutParcelable;
import com.mirotor.parcelable.ReceiptHeaderParcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives every TCP reply through onMessageReceived; the CrumbListener callbacks have empty
 * bodies, so crumbs are only stored and returned.
 */
class XpressMenuModel implements TCPHelper.OnTCPCompleteListener, CrumbHelper.CrumbListener {

    /**
     * Used to build price dialogs and to read the default SharedPreferences for the
     * show-item-options switch.
     */
    private final Context mContext;
    private final TCPHelper mTCPHelper;
    /**
     * The same object as mContext, cast once in the constructor.
     */
    private final XpressMenuModelListener mListener;
    /**
     * Fixed at construction; it selects the request format, whether serials are asked for, and
     * whether the options limit column is read.
     */
    private final VersionHelper.Version mVersion;

    private List<CrumbItem> crumbs;

    /**
     * Index positions in this list are sent as Integer tags on ITEM_OPTIONS requests, so clearing,
     * replacing or reordering it before the reply arrives changes which line that reply is applied
     * to.
     */
    private ArrayList<ReceiptItem> mReceiptItems;

    /**
     * Sent in the ITEM_INFO request only when above 1, and reset to 0 after getItemList handles a
     * single-price reply.
     */
    private int quantity;
    /**
     * Copies of the current item still to be added; each ITEM_INFO reply that is not a
     * price-selection pause lowers it by one, and while it is above zero isOrderProcessing reports
     * true.
     */
    private int mOrderCount;
    /**
     * Passed on to requestSerial or requestItemOptions by requestNewItem.
     */
    private int mOptionLimit;

    /**
     * Pairs of [line index, options output] collected for set lines whose options are to be shown;
     * replaced with a new list by each getSetDetail.
     */
    List<List<Object>> setOptions;
    /**
     * Remembered so each extra copy in a multi-quantity order re-requests the same item.
     */
    private String mOrderItemUUID;

    private ReceiptHeaderParcelable receiptHeaderParcelable;
    /**
     * Countdown of ITEM_OPTIONS replies for the current set; it starts equal to mCount and
     * showSetOptions fires when it reaches zero.
     */
    int setCount;
    /**
     * Lines in the current set, one header plus each detail; setItemOptions lowers it when options
     * are applied to a set header or set line.
     */
    int mCount = 0;

    //determine if getItemDetails was triggered by price select of item
    private boolean mPriceSelect;

    /**
     * The cast throws ClassCastException unless the context implements XpressMenuModelListener.
     */
    XpressMenuModel(Context context, ReceiptHeaderParcelable receiptHeaderParcelable) {
        mContext = context;
        mListener = (XpressMenuModelListener) context;
        mTCPHelper = new TCPHelper(context, this);
        mVersion = new VersionHelper(context).getVersion();
        mReceiptItems = new ArrayList<>();
        this.receiptHeaderParcelable = receiptHeaderParcelable;
        crumbs = new ArrayList<>();
        quantity = 0;
    }

    ArrayList<ReceiptItem> getReceiptItems() {
        // Hands out the live list, so callers that change it change the model's lines and the
        // indexes pending requests refer to.
        return mReceiptItems;
    }

    public void setmReceiptItems(ArrayList<ReceiptItem> receiptItems) {
        // Replaces the list outright; replies still pending look up their tag index in the new
        // list.
        mReceiptItems = receiptItems;
    }

    ReceiptHeaderParcelable getReceiptHeaderParcelable() {
        return receiptHeaderParcelable;
    }

    void setReceiptHeaderParcelable(ReceiptHeaderParcelable receiptHeaderParcelable) {
        this.receiptHeaderParcelable = receiptHeaderParcelable;
    }

    List<CrumbItem> getCrumbs() {
        return crumbs;
    }

    void setCrumbs(List<CrumbItem> crumbs) {
        this.crumbs = crumbs;
    }

    void insertItem(ReceiptItem receiptItem) {
        // Always appends, so right after this call the new line's index is mReceiptItems.size() -
        // 1, which is what the ITEM_OPTIONS tags rely on.
        mReceiptItems.add(receiptItem);
    }

    void setTableInfo(LayoutParcelable layoutParcelable) {
        // Copies only the table name and number from the layout onto the shared receipt header.
        receiptHeaderParcelable.setTableName(layoutParcelable.getTableName());
        receiptHeaderParcelable.setTableNumber(layoutParcelable.getTableNumber());
    }

    void getSetItems(String itemUUID) {
        // The reply is handled by getSetDetail through the SET_DETAIL case.
        mTCPHelper.sendRequest(TCPHelper.Protocol.SET_DETAIL, itemUUID);
    }

    /**
     * Builds the ITEM_INFO input. LEGACY sends only the item UUID and an empty field; later
     * versions add the price UUID, the quantity and every current line. For item "I1", price "P1"
     * and quantity 0 the newer input is "I1~~~~P1~~(^h^)" followed by the getPOSDetailString text;
     * a quantity of 3 gives "I1~~~~P1~~3(^h^)...".
     */
    private void getItemDetails(String itemUUID, String priceUUID, ItemOptionParcelable itemOptionParcelable) {
        // itemUUID~~~~priceUUID~~quantity(^h^)posDetails
        String input;
        // For example, the LEGACY input for "I1" is "I1~~".
        if (mVersion == VersionHelper.Version.LEGACY)
            input = String.format("%s%s%s", itemUUID, "~~", "");
        else
            input = String.format("%s%s%s%s%s%s%s%s%s", itemUUID, "~~", "", "~~", priceUUID, "~~", quantity > 1 ? quantity : "", "(^h^)", getPOSDetailString());
        // The parcelable travels as the request tag and comes back to onMessageReceived, where
        // getItemList applies its options to the new line.
        mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_INFO, input, itemOptionParcelable);
    }

    void getItemDetails(String itemUUID, ItemOptionParcelable itemOptionParcelable) {
        // Passing an empty price UUID leaves that field of the request blank.
        getItemDetails(itemUUID, "", itemOptionParcelable);
    }

    private void getItemDetails(String itemUUID) {
        // A null tag; only the LEGACY branch of requestItemOptions calls this, and getItemInfo
        // does not read the tag.
        getItemDetails(itemUUID, null);
    }

    /**
     * Serialises every current line in list order: fields of one line are joined with "~~" and
     * lines with "(^v^)". The empty strings and fixed "0" entries hold their slots so later fields
     * keep their positions. With no lines the result is the empty string.
     */
    private String getPOSDetailString() {
        List<String> orderStrings = new ArrayList<>();
        for (ReceiptItem receiptItem : mReceiptItems) {
            // Starts empty so that, if encoding threw, that line would join to an empty string;
            // UTF-8 is a charset every Java platform must support.
            String[] detailInputs = {};
            try {
                // URLEncoder keeps only letters, digits and . - * _ as they are and turns spaces
                // into +, so a '~' or '^' in an item name cannot be read as a separator.
                detailInputs = new String[]{receiptItem.getItemUUID(),
                        receiptItem.getPriceDisplayString(),
                        receiptItem.getQuantity(),
                        URLEncoder.encode(receiptItem.getItem(), "UTF-8"),
                        receiptItem.getDiscountString(),
                        receiptItem.getParentUUID(),
                        receiptItem.getUnitUUID(),
                        "",
                        "",
                        "",
                        "",
                        "",
                        receiptItem.getRemark(),
                        receiptItem.getOptionString(), // option names
                        receiptItem.getOptionUUIDString(), // option UUIDS
                        receiptItem.getSerial(),
                        receiptItem.getSerialUUID(),
                        receiptItem.getTax(),
                        receiptItem.getServiceBy(),
                        receiptItem.getServiceByUUID(),
                        receiptItem.getSetID(),
                        receiptItem.getPriceUUID(),
                        receiptItem.getUnit(),
                        receiptItem.getDateCreation(),
                        receiptItem.getTaxType(),
                        receiptItem.getTaxAmount(),
                        receiptItem.getTaxCodeUUID().isEmpty() ? "taxcodeuuid" : receiptItem.getTaxCodeUUID(),
                        receiptItem.getCompleteDate(),
                        String.valueOf(FormatHelper.convertToDatabaseBoolean(receiptItem.isPhysicalCheck())),
                        String.valueOf(FormatHelper.convertToDatabaseBoolean(receiptItem.isSerialControl())),
                        receiptItem.getItemCost(),
                        FormatHelper.convertToStringBoolean(receiptItem.isRecurringItemForThisPriceUUID()),
                        receiptItem.getPriceUUIDTag(),
                        String.valueOf(receiptItem.getOptionCount()),
                        receiptItem.getReorderLevel(),
                        "0",
                        "0",
                        "",
                        receiptItem.getPosDetailUUID(),
                        FormatHelper.convertToAPIBoolean(receiptItem.isCustomPrice()),
                        receiptItem.getTax(),
                        String.valueOf(receiptItem.getOptionsLimit())
                };
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // For a line whose fields are "U1", "5.00", "2" and so on, this yields
            // "U1~~5.00~~2~~...".
            orderStrings.add(TextUtils.join("~~", detailInputs));
        }
        // Two lines A and B become "A(^v^)B", the separator getSetDetail also looks for.
        return TextUtils.join("(^v^)", orderStrings);
    }

    void setOrderCount(int orderCount) {
        // Set before requestNewItem; a value of 3 makes the ITEM_INFO handler request the item two
        // more times.
        mOrderCount = orderCount;
    }

    void setOptionLimit(int limit){
        // Read by the next requestNewItem; it is not reset by cancelItem.
        mOptionLimit = limit;
    }

    /**
     * Enum compareTo uses declaration order, so the serials step covers APRIL2017 and every
     * constant declared after it; earlier versions go straight to options.
     */
    void requestNewItem(String itemUUID) {
        mOrderItemUUID = itemUUID;
        if (mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0) {
            requestSerial(itemUUID, mOptionLimit);
        } else {
            requestItemOptions(itemUUID, mOptionLimit);
        }
    }
    /**
     * Stops further repeat requests and clears the price-selection flag; lines already inserted
     * stay in mReceiptItems.
     */
    void cancelItem() {
        mOrderCount = 0;
        mPriceSelect = false;
    }

    /**
     * The limit is copied onto the parcelable even when it is 0, and the ITEM_SERIALS handler
     * reads it back to pass on to requestItemOptions.
     */
    private void requestSerial(String itemUUID, int limit){
        ItemOptionParcelable itemOptionParcelable = new ItemOptionParcelable(itemUUID);
        itemOptionParcelable.setOptionsLimit(limit);
        mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_SERIALS, itemUUID, itemOptionParcelable);

    }

    /**
     * LEGACY has no options step and asks for item details at once; later versions ask for options
     * with the parcelable as tag, which selects the single-item branch of the ITEM_OPTIONS
     * handler.
     */
    private void requestItemOptions(String itemUUID, ItemOptionParcelable itemOptionParcelable) {
        if (mVersion == VersionHelper.Version.LEGACY) {
            getItemDetails(itemUUID);
        } else {
            mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS, itemUUID, itemOptionParcelable);
        }
    }

    private void requestItemOptions(String itemUUID, int limit) {
        ItemOptionParcelable itemOptionParcelable = new ItemOptionParcelable(itemUUID);
        // A limit of 0 is not written, so the parcelable keeps whatever limit it was created with.
        if(limit!=0){
            itemOptionParcelable.setOptionsLimit(limit);
        }
        requestItemOptions(itemUUID, itemOptionParcelable);
    }

    boolean isOrderProcessing() {
        // True while copies of the ordered item remain, that is between setOrderCount with a
        // positive number and the last ITEM_INFO reply or cancelItem.
        return mOrderCount > 0;
    }

    /**
     * Dispatches each reply on the protocol of the request that produced it; the tag is the object
     * passed with that request.
     */
    @Override
    public void onMessageReceived(TCPHelper.RequestParams params) {
        switch (params.getProtocol()) {
            case ITEM_INFO:
                // An empty reply, or one whose first header section is empty, is dropped without
                // touching mOrderCount or mPriceSelect.
                if (params.getOutput().isEmpty() || FormatHelper.splitHeaderInputString(params.getOutput())[0].isEmpty()) {
                    break;
                }
                if (mVersion == VersionHelper.Version.LEGACY) {
                    getItemInfo(params.getOutput());
                } else {
                    getItemList(params.getOutput(), (ItemOptionParcelable) params.getTag());
                }

                // When getItemList has just shown the price dialog, this reply only clears the
                // flag; the copy is counted when the reply for the chosen price arrives. With
                // mOrderCount 3 the replies request again at 3 and 2, and the count falls 3, 2, 1,
                // 0.
                if (!mPriceSelect) {
                    if (mOrderCount > 1) {
                        requestNewItem(mOrderItemUUID);
                    }
                    // The decrement runs after getItemList, so its mOrderCount == 1 check is true
                    // only for the last copy.
                    mOrderCount--;
                } else {
                    mPriceSelect = false;
                }
                break;
            case ITEM_OPTIONS:
                // The request's own input is split and its second field is taken as the item UUID.
                String[] inputVises = FormatHelper.splitProtocolInputString(params.getInputString());
                String itemUUID = inputVises[1];
                String output = params.getOutput();

                // A parcelable tag comes from the single-item flow; an Integer tag is a line index
                // sent for a set line or for a LEGACY price line.
                if (params.getTag() instanceof ItemOptionParcelable) {
                    ItemOptionParcelable tag = (ItemOptionParcelable) params.getTag();

                    //for item options
                    if (!TextUtils.isEmpty(output)) {
                        // The switch defaults to true when it has never been stored.
                        if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mContext.getString(R.string.show_xpressmenu_item_options), true)) {
                            mListener.showItemOptions(tag, output);
                        } else {
                            // With options hidden, the options are skipped and the item is
                            // requested as if none existed.
                            getItemDetails(itemUUID, tag);
                        }
                    } else {
                        // No options exist for this item, so its details are requested directly.
                        getItemDetails(itemUUID, tag);
                    }
                } else if (params.getTag() instanceof Integer) {
                    //for set items
                    Integer tag = (Integer) params.getTag();
                    // The tag is the line's index at the time the request was sent.
                    ReceiptItem receiptItem = mReceiptItems.get(tag);
                    if (!TextUtils.isEmpty(output)) {
                        // Only lines that do not already carry option UUIDs are queued for the
                        // options screen.
                        if (TextUtils.isEmpty(receiptItem.getOptionUUIDString())) {
                            if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mContext.getString(R.string.show_xpressmenu_item_options), true)) {
                                // Each reply handled here counts toward the set's total, whether
                                // or not its options are queued.
                                setCount--;
                                List<Object> set = new ArrayList<>();
                                set.add(tag);
                                set.add(output);
                                setOptions.add(set);
                            } else {
                                setCount--;
                            }
                        }
                    } else {
                        setCount--;
                    }
                    // After the last counted reply of a set, the collected pairs go to the
                    // listener in the order their replies arrived.
                    if (setCount == 0)
                        showSetOptions();

                }
                break;
            case ITEM_SERIALS:
                // ITEM_SERIALS is only sent by requestSerial, which always attaches an
                // ItemOptionParcelable.
                ItemOptionParcelable tag = (ItemOptionParcelable) params.getTag();
                String iUUID = tag.getItemUUID();
                int limit = tag.getOptionLimit();
                String serialOutput = params.getOutput();
                // If the item has serials, the serials already on every line are joined with "~~"
                // and passed along with the reply so the listener sees both.
                if(!TextUtils.isEmpty(serialOutput)){
                    ArrayList<String> serials = new ArrayList<>();
                    for(ReceiptItem receiptItem : mReceiptItems){
                        serials.add(receiptItem.getSerial());
                    }
                    String prevSerial = TextUtils.join("~~", serials);
                    mListener.showItemSerials(iUUID, prevSerial, serialOutput);
                }else{
                    // No serials: go on to the options step with the limit that came back on the
                    // tag.
                    requestItemOptions(iUUID, limit);
                }
                break;
            case SET_DETAIL:
                // The whole set reply is passed on; getSetDetail resets the set counters itself.
                getSetDetail(params.getOutput());
                break;
        }
    }

    private void showSetOptions() {
        // Hands over the same list object that the ITEM_OPTIONS handler filled.
        mListener.onSetLoaded(setOptions);
    }

    /**
     * LEGACY handling of an ITEM_INFO reply, which holds one or more price records. With several,
     * each is shown in a price dialog; the chosen record is parsed again, inserted, and its
     * options requested with its index as tag. With one, that record is inserted and its options
     * requested at once.
     */
    private void getItemInfo(String output) {
        if (TextUtils.isEmpty(output)) return;

        final String[] priceInfos = FormatHelper.splitValueInputString(output);
        if (priceInfos.length > 1) {
            final List<ReceiptItem> receiptItems = new ArrayList<>();
            for (String priceInfo : priceInfos) {
                ReceiptItem receiptItem = createReceiptItem(priceInfo);
                receiptItem.setModified(true);
                receiptItems.add(receiptItem);
            }

            new AlertDialog.Builder(mContext)
                    .setTitle("Select Price")
                    .setAdapter(new ItemPriceAdapter(mContext, receiptItems), (dialogInterface, which) -> {
                        ReceiptItem receiptItem = createReceiptItem(priceInfos[which]);
                        insertItem(receiptItem);
                        mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS, receiptItem.getItemUUID(), mReceiptItems.size() - 1);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
                        // Cancelling stops any remaining copies; no line is inserted.
                        cancelItem();

                    })
                    .create().show();
        } else {
            ReceiptItem receiptItem = createReceiptItem(priceInfos[0]);
            insertItem(receiptItem);
            mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS, receiptItem.getItemUUID(), mReceiptItems.size() - 1);
        }
    }

    /**
     * Maps one price record to a ReceiptItem by the ordinal of each ItemColumn. Discount and
     * original price both come from the DISCOUNT_PERCENT column, the remark is remark text
     * followed by price title, parent and package fields are empty, and the set ID is "0".
     */
    private ReceiptItem createReceiptItem(String priceInfo) {
        String[] itemInfo = FormatHelper.splitInputString(priceInfo);
        String discount, parentUUID, packageUUID, originalPrice, packageName;
        discount = originalPrice = itemInfo[ReceiptItem.ItemColumn.DISCOUNT_PERCENT.ordinal()];
        parentUUID = packageUUID = packageName = "";
        ReceiptItem receiptItem = new ReceiptItem(
                itemInfo[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()],//itemName
                itemInfo[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()],//itemUUID
                itemInfo[ReceiptItem.ItemColumn.PRICE.ordinal()],//price
                itemInfo[ReceiptItem.ItemColumn.ITEM_QUANTITY.ordinal()],//quantity
                discount,//discount
                parentUUID,//parentUUID
                itemInfo[ReceiptItem.ItemColumn.UNIT_UUID.ordinal()],//unitUUID
                originalPrice,//originalPrice
                itemInfo[ReceiptItem.ItemColumn.REMARK.ordinal()] + itemInfo[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],//remark
                "",// options optional
                "",// Option UUIDs optional
                "",// Serial Numbers optional
                "",// Serial UUIDs optional
                itemInfo[ReceiptItem.ItemColumn.TAX_ENABLED.ordinal()],//tax
                "",//serviceBy
                "",//serviceByUUID
                itemInfo[ReceiptItem.ItemColumn.UNIT_NAME.ordinal()],//unit name
                "0",//setID
                itemInfo[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],//priceTitle
                itemInfo[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],//priceUUID
                packageUUID,//packageUUID
                itemInfo[ReceiptItem.ItemColumn.TAX_TYPE.ordinal()],//TaxType
                itemInfo[ReceiptItem.ItemColumn.TAX_AMOUNT.ordinal()],//TaxAmount
                packageName,// PACKAGE NAME
                ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.TAX_CODE_UUID.ordinal()),//TaxCodeUUID
                "1900-01-01 00:00:00",//CompleteDate
                ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.PHYSICAL_CHECK.ordinal()),
                ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.SERIAL_CONTROL.ordinal()),
                ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.COST.ordinal()),// Item Cost
                ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.IS_RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
                itemInfo[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()], // PRICE UUID TAG
                ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.IS_GROUP_OPTION.ordinal()),// Option Count
                ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.REORDER_LEVEL.ordinal()),
                ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()),
                ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.PRICE_CHANGEABLE.ordinal()),
                "0",//minimumPrice
                ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.QUANTITY_LIMIT.ordinal()),
                ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.PRICE_TYPE.ordinal()),
                ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.PRICE_TYPE_AMOUNT.ordinal()));
        // AUGUST2017 and every later constant read the options limit; an empty column counts as 0
        // ("" gives 0, "3" gives 3), and non-numeric text makes parseInt throw
        // NumberFormatException.
        if (mVersion.compareTo(VersionHelper.Version.AUGUST2017) >= 0) {
            int limit = Integer.parseInt(TextUtils.isEmpty(itemInfo[ReceiptItem.ItemColumn.OPTIONS_LIMIT.ordinal()]) ? "0" : itemInfo[ReceiptItem.ItemColumn.OPTIONS_LIMIT.ordinal()]);
            receiptItem.setOptionsLimit(limit);
        }
        return receiptItem;
    }

    /**
     * Handles a non-LEGACY ITEM_INFO reply: section 0 holds the item's price records and section 1
     * the order lines sent back. Several prices open a dialog and stop here; a single price
     * rebuilds mReceiptItems from section 1 and then adds the new line.
     */
    private void getItemList(String items, final ItemOptionParcelable itemOptionParcelable) {
        String[] itemDetails = FormatHelper.splitHeaderInputString(items);
        String[] priceDetails = FormatHelper.splitValueInputString(itemDetails[0]);

        if (priceDetails.length > 1) {
            final List<ReceiptItem> receiptItems = new ArrayList<>();
            for (String priceDetail : priceDetails) {
                ReceiptItem receiptItem = createReceiptItem(priceDetail);
                receiptItem.setModified(true);
                receiptItems.add(receiptItem);
            }
            new AlertDialog.Builder(mContext)
                    .setTitle("Select Price")
                    .setAdapter(new ItemPriceAdapter(mContext, receiptItems), (dialogInterface, which) -> {
                        ReceiptItem itemPriceSelected = receiptItems.get(which);
                        // The chosen price is requested again with its price UUID and the same
                        // parcelable, so options picked earlier still reach the final line.
                        getItemDetails(itemPriceSelected.getItemUUID(), itemPriceSelected.getPriceUUID(), itemOptionParcelable);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
                        cancelItem();
                    })
                    .create().show();
            // Set after the dialog is shown, but the dialog is not modal to this code:
            // onMessageReceived reads and clears the flag as soon as this method returns.
            mPriceSelect = true;
        } else {
            // The list is discarded and rebuilt from the reply, which is built from the
            // getPOSDetailString lines sent in the request.
            mReceiptItems.clear();
            String[] setItems = FormatHelper.splitValueInputString(itemDetails[1]);
            ReceiptItem setHeaderItem = null;
            if (setItems != null) {
                // Each value is passed to the constructor by position, so the column read decides
                // what it becomes, not the local variable's name.
                for (String itemDetailsAPIv310 : setItems) {
                    String[] itemDetail = FormatHelper.splitInputString(itemDetailsAPIv310);
                    String categoryName = itemDetail[ReceiptItem.ReceiptItemColumn.DETAIL_ITEM_CODE.ordinal()];
                    String itemNameUnit = itemDetail[ReceiptItem.ReceiptItemColumn.ITEM_UUID.ordinal()];
                    String itemNamePrice = itemDetail[ReceiptItem.ReceiptItemColumn.PRICE.ordinal()];
                    String quantity = itemDetail[ReceiptItem.ReceiptItemColumn.ITEM_QUANTITY.ordinal()];
                    String discount = itemDetail[ReceiptItem.ReceiptItemColumn.DISCOUNT.ordinal()];
                    String sizeName = itemDetail[ReceiptItem.ReceiptItemColumn.PARENT_ITEM_UUID.ordinal()];
                    String unitName = itemDetail[ReceiptItem.ReceiptItemColumn.UNIT_UUID.ordinal()];
                    String originalPrice = itemDetail[ReceiptItem.ReceiptItemColumn.DISCOUNT.ordinal()];
                    String remark = itemDetail[ReceiptItem.ReceiptItemColumn.REMARK.ordinal()];
                    String optionNames = itemDetail[ReceiptItem.ReceiptItemColumn.OPTION_NAMES.ordinal()];
                    String optionUUIDs = itemDetail[ReceiptItem.ReceiptItemColumn.OPTION_UUIDS.ordinal()];
                    String serialNumbers = itemDetail[ReceiptItem.ReceiptItemColumn.SERIAL_NUMBER.ordinal()];
                    String serialUUIDs = itemDetail[ReceiptItem.ReceiptItemColumn.SERIAL_ID.ordinal()];
                    String surcharge = itemDetail[ReceiptItem.ReceiptItemColumn.TAX_AMOUNT.ordinal()];
                    // Service-by fields are read from fixed positions 24 and 25 rather than
                    // through the column enum.
                    String serviceBy = itemDetail[24];
                    String serviceByUUID = itemDetail[25];
                    String unitNameX = itemDetail[ReceiptItem.ReceiptItemColumn.UNIT_NAME.ordinal()];
                    String setID = itemDetail[ReceiptItem.ReceiptItemColumn.SET_ID.ordinal()];
                    String priceTitle = "";
                    String priceUUID = itemDetail[ReceiptItem.ReceiptItemColumn.PRICE_UUID.ordinal()];
                    String packageUUID = itemDetail[ReceiptItem.ReceiptItemColumn.DATE_CREATION.ordinal()];
                    String taxType = itemDetail[ReceiptItem.ReceiptItemColumn.TAX_TYPE.ordinal()];
                    String taxAmount = itemDetail[ReceiptItem.ReceiptItemColumn.TAX_AMOUNT.ordinal()];
                    String packageName = itemDetail[ReceiptItem.ReceiptItemColumn.POS_DETAIL_UUID.ordinal()];
                    String taxCodeUUID = ArrayHelper.toString(itemDetail, ReceiptItem.ReceiptItemColumn.TAX_CODE.ordinal());
                    String completeDate = "1900-01-01 00:00:00";
                    String isPhysicalCheck = ArrayHelper.toString(itemDetail, ReceiptItem.ReceiptItemColumn.PHYSICAL_CHECK.ordinal());
                    String hasSerialControl = ArrayHelper.toString(itemDetail, ReceiptItem.ReceiptItemColumn.SERIAL_CONTROL.ordinal());
                    String itemCost = itemDetail[ReceiptItem.ReceiptItemColumn.ITEM_COST.ordinal()];
                    String isRecurringItemForThisPriceUUID = ArrayHelper.toString(itemDetail, ReceiptItem.ReceiptItemColumn.RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal());
                    String priceUUIDTag = itemDetail[ReceiptItem.ReceiptItemColumn.PRICE_UUID.ordinal()];
                    String itemOptionCount = ArrayHelper.toString(itemDetail, ReceiptItem.ReceiptItemColumn.GROUP_OPTION.ordinal());
                    String reorderLevel = ArrayHelper.toString(itemDetail, ReceiptItem.ReceiptItemColumn.REORDER_LEVEL.ordinal());
                    String customPrice = ArrayHelper.toString(itemDetail, ReceiptItem.ReceiptItemColumn.CUSTOM_PRICE.ordinal());
                    String priceChangeable = "1";
                    String minimumPrice = ArrayHelper.toString(itemDetail, ReceiptItem.ReceiptItemColumn.MINIMUM_PRICE.ordinal());
                    String limit = ArrayHelper.toString(itemDetail, ReceiptItem.ReceiptItemColumn.QUANTITY_LIMIT.ordinal());
                    String priceType = ArrayHelper.toString(itemDetail, ReceiptItem.ReceiptItemColumn.PRICE_TYPE.ordinal());
                    String priceTypeAmount = ArrayHelper.toString(itemDetail, ReceiptItem.ReceiptItemColumn.PRICE_TYPE_AMOUNT.ordinal());
                    boolean isPartOfSet = false;
                    // A SET_ID of "1" marks a set line; it is linked to the most recent set header
                    // seen earlier in this reply, or to null if none came before it.
                    if (itemDetail[ReceiptItem.ReceiptItemColumn.SET_ID.ordinal()].contentEquals("1")) {
                        isPartOfSet = true;
                    }

                    ReceiptItem receiptItem = new ReceiptItem(
                            categoryName,
                            itemNameUnit,
                            itemNamePrice,
                            quantity,
                            discount,
                            sizeName,
                            unitName,
                            originalPrice,
                            remark,
                            optionNames,
                            optionUUIDs,
                            serialNumbers,
                            serialUUIDs, surcharge,
                            serviceBy,
                            serviceByUUID,
                            unitNameX,
                            setID,
                            priceTitle,
                            priceUUID,
                            packageUUID,
                            taxType,
                            taxAmount,
                            packageName,
                            taxCodeUUID,
                            completeDate,
                            isPhysicalCheck,
                            hasSerialControl,
                            itemCost,
                            isRecurringItemForThisPriceUUID,
                            priceUUIDTag,
                            itemOptionCount,
                            reorderLevel,
                            customPrice,
                            priceChangeable,
                            minimumPrice,
                            limit,
                            priceType,
                            priceTypeAmount,
                            isPartOfSet ? setHeaderItem : null);
                    // The options limit is read here only when the version equals AUGUST2017
                    // exactly.
                    if (mVersion == VersionHelper.Version.AUGUST2017) {
                        int optionLimit = Integer.parseInt(TextUtils.isEmpty(itemDetail[ReceiptItem.ReceiptItemColumn.OPTIONS_LIMIT.ordinal()]) ? "0" : itemDetail[ReceiptItem.ReceiptItemColumn.OPTIONS_LIMIT.ordinal()]);
                        receiptItem.setOptionsLimit(optionLimit);
                    }

                    // Any returned line carrying one of the parcelable's option UUIDs takes the
                    // parcelable's price as its option price.
                    for (String itemOptionUUID : receiptItem.getOptionUUIDs()) {
                        for (String uuid : itemOptionParcelable.getOptionUUIDs()) {
                            if (itemOptionUUID.equals(uuid))
                                receiptItem.setOptionPrice(itemOptionParcelable.getPrice());
                        }
                    }
                    // Remembered so that later set lines in the same reply can point at this
                    // header.
                    if (receiptItem.isSetHeader())
                        setHeaderItem = receiptItem;

                    insertItem(receiptItem);
                }
            }
            // The new item comes from the first record of section 0, the single price this branch
            // handles.
            ReceiptItem receiptItem = createReceiptItem(itemDetails[0]);
            if (itemOptionParcelable != null) {
                setItemOptions(receiptItem, itemOptionParcelable);
            }
            // A custom-price item goes to the listener's price dialog and is not inserted here;
            // any other item is appended at once.
            if (FormatHelper.convertFromAPIBoolean(ArrayHelper.toString(FormatHelper.splitInputString(itemDetails[0]), ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()))) {
                mListener.showPriceDialog(receiptItem);


            } else {
                insertItem(receiptItem);
                // Only the last copy of a multi-quantity order notifies the listener, because
                // onMessageReceived decrements the count after this returns.
                if (mOrderCount == 1) {
                    mListener.onItemAdded(receiptItem);
                }
            }
            quantity = 0;
        }
    }

    /**
     * Applies chosen options to one line and moves prices by the change in option price. With an
     * old option price of 1.5, a new one of 2.0 and an own price of 10, a plain line becomes 10.5;
     * a set line keeps its own price and its parent header rises by 0.5; a set header raises both
     * its option price and its own price by 0.5. The prices are compared as floats with exact
     * inequality.
     */
    private void setItemOptions(ReceiptItem receiptItem, ItemOptionParcelable itemOptionParcelable) {
        if (receiptItem.getOptionPrice() != itemOptionParcelable.getPrice()) {
            float difference = itemOptionParcelable.getPrice() - receiptItem.getOptionPrice();
            if (receiptItem.isSetItem()) {
                receiptItem.setOptionPrice(receiptItem.getOptionPrice() + difference);
                float parentItemPrice = receiptItem.getParentItem().getPrice() + difference;
                receiptItem.getParentItem().setPrice(parentItemPrice);
            } else if (receiptItem.isSetHeader()) {
                receiptItem.setOptionPrice(receiptItem.getOptionPrice() + difference);
                receiptItem.setPrice(receiptItem.getPrice() + difference);
            } else {
                receiptItem.setPrice(receiptItem.getPrice() + difference);
            }
        }
        receiptItem.setOptions(itemOptionParcelable.getNames());
        receiptItem.setOptionUUIDs(itemOptionParcelable.getUuids());
        receiptItem.setServiceBy(itemOptionParcelable.getServiceBy());
        receiptItem.setServiceByUUID(itemOptionParcelable.getServiceByUUID());
        receiptItem.setSerialUUID(itemOptionParcelable.getSerialUUIDs());
        receiptItem.setSerial(itemOptionParcelable.getSerials());
        receiptItem.setOptionsLimit(itemOptionParcelable.getOptionLimit());
        // From APRIL2017 on, a serial-controlled line's quantity becomes the number of
        // comma-separated serials, so "A1,A2,A3" gives 3.
        if(mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0){
            if(receiptItem.isSerialControl()){
                receiptItem.setQuantity(FormatHelper.splitCommaString(receiptItem.getSerial()).length);
            }
        }

        // Leaves the line holding the parcelable's option price, so a later call measures its
        // difference from this value.
        receiptItem.setOptionPrice(itemOptionParcelable.getPrice());
    }

    private void getOptionsList(String string) {
    }

    private void getOptionsUUIDList(String string) {
    }

    /**
     * Handles a SET_DETAIL reply: section 0 is the set's header record or records and section 1
     * its detail lines. mCount and setCount start at one header plus one per detail, so 3 details
     * give 4. A header with several prices goes to the listener; otherwise the header and its
     * lines are inserted and one options request is sent per line.
     */
    private void getSetDetail(String output) {
        mCount = 0;
        setCount = 0;
        String[] sets = FormatHelper.splitHeaderInputString(output);
        String[] setItem = {};
        // An empty header leaves setItem empty, so the insertion block below is skipped.
        if (!TextUtils.isEmpty(sets[0])) {
            setItem = FormatHelper.splitInputString(sets[0]);
        }
        mCount++;

        String[] setDetails = FormatHelper.splitValueInputString(sets[1], 0);
        mCount += setDetails.length;

        setOptions = new ArrayList<>();
        setCount = mCount;

        // "(^v^)" separates records, so its presence means the header carries more than one price.
        if (sets[0].contains("(^v^)")) {
            String[] priceInfos = FormatHelper.splitValueInputString(sets[0]);
            if (priceInfos.length > 1) {
                final List<ReceiptItem> receiptItems = new ArrayList<>();
                for (String priceInfo : priceInfos) {
                    ReceiptItem receiptItem = createReceiptItem(priceInfo);
                    receiptItem.setModified(true);
                    receiptItems.add(receiptItem);
                }

                // Returns before anything is inserted; addHeaderItem performs the same insertion
                // for a header item and these detail strings.
                mListener.showSetPrices(receiptItems, setDetails);
                return;
            }
        }

        if (setItem.length > 0) {
            // The header line takes set ID "3" and, unlike createReceiptItem, an empty original
            // price.
            ReceiptItem receiptItem = new ReceiptItem(
                    setItem[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()],//itemName
                    setItem[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()],//itemUUID
                    setItem[ReceiptItem.ItemColumn.PRICE.ordinal()],//price
                    setItem[ReceiptItem.ItemColumn.ITEM_QUANTITY.ordinal()],//quantity
                    setItem[ReceiptItem.ItemColumn.DISCOUNT_PERCENT.ordinal()],//discount
                    "",//parentUUID
                    setItem[ReceiptItem.ItemColumn.UNIT_UUID.ordinal()],//unitUUID
                    "",//originalPrice
                    setItem[ReceiptItem.ItemColumn.REMARK.ordinal()] + setItem[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],//remark
                    "",// options optional
                    "",// Option UUIDs optional
                    "",// Serial Numbers optional
                    "",// Serial UUIDs optional
                    setItem[ReceiptItem.ItemColumn.TAX_ENABLED.ordinal()],//tax
                    "",//serviceBy
                    "",//serviceByUUID
                    setItem[ReceiptItem.ItemColumn.UNIT_NAME.ordinal()],//unit name
                    "3",//setID
                    setItem[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],//priceTitle
                    setItem[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],//priceUUID
                    "",//packageUUID
                    setItem[ReceiptItem.ItemColumn.TAX_TYPE.ordinal()],//TaxType
                    setItem[ReceiptItem.ItemColumn.TAX_AMOUNT.ordinal()],//TaxAmount
                    "",// PACKAGE NAME
                    ArrayHelper.toString(setItem, ReceiptItem.ItemColumn.TAX_CODE_UUID.ordinal()),//TaxCodeUUID
                    "1900-01-01 00:00:00",//CompleteDate
                    ArrayHelper.toString(setItem, ReceiptItem.ItemColumn.PHYSICAL_CHECK.ordinal()),
                    ArrayHelper.toString(setItem, ReceiptItem.ItemColumn.SERIAL_CONTROL.ordinal()),
                    setItem[ReceiptItem.ItemColumn.COST.ordinal()],// Item Cost
                    ArrayHelper.toString(setItem, ReceiptItem.ItemColumn.IS_RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
                    setItem[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()], // PRICE UUID TAG
                    ArrayHelper.toString(setItem, ReceiptItem.ItemColumn.IS_GROUP_OPTION.ordinal()),// Option Count
                    ArrayHelper.toString(setItem, ReceiptItem.ItemColumn.REORDER_LEVEL.ordinal()),
                    ArrayHelper.toString(setItem, ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()),
                    ArrayHelper.toString(setItem, ReceiptItem.ItemColumn.PRICE_CHANGEABLE.ordinal()),
                    "0",//minimumPrice
                    ArrayHelper.toString(setItem, ReceiptItem.ItemColumn.QUANTITY_LIMIT.ordinal()),
                    ArrayHelper.toString(setItem, ReceiptItem.ItemColumn.PRICE_TYPE.ordinal()),
                    ArrayHelper.toString(setItem, ReceiptItem.ItemColumn.PRICE_TYPE_AMOUNT.ordinal()));
            insertItem(receiptItem);
            if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mContext.getString(R.string.show_xpressmenu_item_options), true)) {
                // The header's own options request is tagged with its index, sent before its set
                // lines are appended.
                mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS, setItem[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()], mReceiptItems.size() - 1);
            }
            addSetItems(setDetails, receiptItem);
            // With options hidden no requests were sent, so setCount cannot reach zero; the
            // listener is given an empty list directly.
            if (!PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mContext.getString(R.string.show_xpressmenu_item_options), true)) {
                setOptions.clear();
                mListener.onSetLoaded(setOptions);
            }
        }

    }

    /**
     * Inserts an already built header, requests its options when the switch is on, then appends
     * its set lines from the detail strings.
     */
    public void addHeaderItem(ReceiptItem receiptItem, String[] items) {
        insertItem(receiptItem);
        if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mContext.getString(R.string.show_xpressmenu_item_options), true)) {
            mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS, receiptItem.getItemUUID(), mReceiptItems.size() - 1);
        }
        addSetItems(items, receiptItem);
    }

    /**
     * Each detail becomes a set line priced "0" with set ID "1" and headerItem as parent. Each
     * line is inserted before its request is sent, so size() - 1 is its own index; an empty array
     * adds nothing.
     */
    public void addSetItems(String[] items, ReceiptItem headerItem) {
        if (items.length > 0) {
            for (String setItem : items) {
                String[] itemInfo = FormatHelper.splitInputString(setItem);
                ReceiptItem receiptItem = new ReceiptItem(
                        itemInfo[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()],//itemName
                        itemInfo[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()],//itemUUID
                        "0",//price
                        itemInfo[ReceiptItem.ItemColumn.ITEM_QUANTITY.ordinal()],//quantity
                        itemInfo[ReceiptItem.ItemColumn.DISCOUNT_PERCENT.ordinal()],//discount
                        "",//parentUUID
                        itemInfo[ReceiptItem.ItemColumn.UNIT_UUID.ordinal()],//unitUUID
                        "",//originalPrice
                        itemInfo[ReceiptItem.ItemColumn.REMARK.ordinal()] + itemInfo[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],//remark
                        "",// options optional
                        "",// Option UUIDs optional
                        "",// Serial Numbers optional
                        "",// Serial UUIDs optional
                        itemInfo[ReceiptItem.ItemColumn.TAX_ENABLED.ordinal()],//tax
                        "",//serviceBy
                        "",//serviceByUUID
                        itemInfo[ReceiptItem.ItemColumn.UNIT_NAME.ordinal()],//unit name
                        "1",//setID
                        itemInfo[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],//priceTitle
                        itemInfo[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],//priceUUID
                        "",//packageUUID
                        itemInfo[ReceiptItem.ItemColumn.TAX_TYPE.ordinal()],//TaxType
                        itemInfo[ReceiptItem.ItemColumn.TAX_AMOUNT.ordinal()],//TaxAmount
                        "",// PACKAGE NAME
                        ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.TAX_CODE_UUID.ordinal()),//TaxCodeUUID
                        "1900-01-01 00:00:00",//CompleteDate
                        ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.PHYSICAL_CHECK.ordinal()),
                        ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.SERIAL_CONTROL.ordinal()),
                        itemInfo[ReceiptItem.ItemColumn.COST.ordinal()],
                        ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.IS_RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
                        itemInfo[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()], // PRICE UUID TAG
                        ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.IS_GROUP_OPTION.ordinal()),
                        ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.REORDER_LEVEL.ordinal()),
                        itemInfo[ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()],
                        ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.PRICE_CHANGEABLE.ordinal()),
                        "0",//minimumPrice
                        ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.QUANTITY_LIMIT.ordinal()),
                        ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.PRICE_TYPE.ordinal()),
                        ArrayHelper.toString(itemInfo, ReceiptItem.ItemColumn.PRICE_TYPE_AMOUNT.ordinal()),
                        headerItem);
                if (mVersion == VersionHelper.Version.AUGUST2017) {
                    // Here the options limit is read from fixed position 36; an empty value counts
                    // as 0.
                    int limit = Integer.parseInt(TextUtils.isEmpty(itemInfo[36]) ? "0" : itemInfo[36]);
                    receiptItem.setOptionsLimit(limit);
                }
                insertItem(receiptItem);
                if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mContext.getString(R.string.show_xpressmenu_item_options), true)) {
                    mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS, itemInfo[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()], mReceiptItems.size() - 1);
                }
            }
        }
    }

    void setItemOptions(ItemOptionParcelable itemOptionParcelable) {
        // The parcelable's position must still index the line its options were chosen for.
        ReceiptItem receiptItem = mReceiptItems.get(itemOptionParcelable.getItemPosition());
        if (receiptItem.isSetHeader() || receiptItem.isSetItem()) {
            // Only set headers and set lines lower the set's line count.
            mCount--;
        }
        setItemOptions(receiptItem, itemOptionParcelable);
    }

    /**
     * Crumb changes are ignored; crumbs is only read and written through its getter and setter.
     */
    @Override
    public void onCrumbChanged(String tag) {

    }

    @Override
    public void onGenerateCrumb(String tag, String input) {

    }

    /**
     * Links each run of set lines to the header directly before it, then adopts the list. For [H,
     * S, S, X] both S lines get H as parent; the inner loop moves i past them, so scanning resumes
     * at X. A null list leaves the current lines unchanged.
     */
    public void rearrange(ArrayList<ReceiptItem> receiptItems) {
        if (receiptItems != null) {
            for (int i = 0; i < receiptItems.size(); i++) {
                if (receiptItems.get(i).isSetHeader()) {
                    ReceiptItem headerItem = receiptItems.get(i);
                    for (int j = i + 1; j < receiptItems.size(); j++) {
                        if (receiptItems.get(j).isSetItem()) {
                            receiptItems.get(j).setParentItem(headerItem);
                            i++;
                        } else {
                            break;
                        }
                    }
                }
            }
            mReceiptItems = receiptItems;
        }
    }

    /**
     * Implemented by the Context passed to the constructor; the model sends it added items, loaded
     * set options, and the requests for option, serial, price and set-price screens.
     */
    interface XpressMenuModelListener {
        void onItemAdded(ReceiptItem receiptItem);

        void onSetLoaded(List<List<Object>> setOptions);

        void showItemOptions(ItemOptionParcelable itemOptionParcelable, String output);

        void showItemSerials(String itemUUID, String prevSerial, String output);

        void showPriceDialog(ReceiptItem data);

        void showSetPrices(List<ReceiptItem> receiptItems, String[] setDetail);
    }
}
