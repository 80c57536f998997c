package com.mirotor;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import com.mirotor.helper.ArrayHelper;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.CrumbHelper;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ReceiptItem;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.VersionHelper;
import com.mirotor.parcelable.ItemOptionParcelable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Screen that builds receipt lines from rows received over TCP. It links set items to their child
 * items and tracks when a loaded receipt has finished being checked.
 */
public class ReceiptActivity extends BaseActivity implements ReceiptItemCatalogFragment.OnCrumbChangeListener,
        ReceiptItemCatalogFragment.OnItemSearchListener, ReceiptItemCatalogFragment.OnItemSelectedListener,
        ReceiptSetCatalogFragment.OnSetSelectListener, CrumbHelper.CrumbListener {

    private ItemAdapter mAdapter;

    /**
     * True while a receipt is being loaded
     */
    private boolean mIsLoadingReceipt;

    /**
     * List instance that holds receipt items names and prices
     */
    private List<ReceiptItem> mList;

    /**
     * Counts down once for every received receipt row that has been checked
     */
    private static CountDownLatch mCountDownLatch;

    /**
     * Position handed to the created {@link ItemOptionParcelable} instances
     */
    private int position;

    /**
     * The receipt fragment holding the select button
     */
    private ReceiptFragment mReceiptFragment;

    /**
     * Waits in the background until {@link #mCountDownLatch} reaches zero and then notifies its listener
     */
    private static class CountdownTask extends AsyncTask<Void, Void, Void> {
        private final OnCountdownCompleteListener mListener;

        CountdownTask(OnCountdownCompleteListener listener) {
            mListener = listener;
        }

        /**
         * Blocks until the latch has counted down to zero
         *
         * @return A null value
         */
        @Override
        protected Void doInBackground(Void... oVoid) {
            try {
                // Blocks only the background thread; the UI thread keeps running while the rows
                // are counted down.
                mCountDownLatch.await();
            } catch (InterruptedException e) {
                // An interruption is swallowed and null is still returned, so onPostExecute
                // notifies the listener as if the count had reached zero.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Notifies the listener that the countdown is complete
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the UI thread, so the listener may touch views directly.
            mListener.onCountdownComplete();
        }

        interface OnCountdownCompleteListener {
            void onCountdownComplete();
        }
    }

    /**
     * This method creates the child items of a set item from their string representations
     *
     * @param items   The strings representing the child {@link ReceiptItem}s
     * @param setItem The parent set item
     */
    private void addSetItems(String[] items, ReceiptItem setItem) {

        // An empty array creates nothing and sends no option requests.
        if (items.length > 0) {
            ReceiptItem item;
            for (String s : items) {
                String[] entry = FormatHelper.splitInputString(s);

                /**
                 * Create an {@link ReceiptItem} instance based on the individual entry element
                 * with the following columns contained in an array of strings
                 */
                item = new ReceiptItem(entry[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()],
                        entry[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()], "0",
                        entry[ReceiptItem.ItemColumn.ITEM_QUANTITY.ordinal()],
                        entry[ReceiptItem.ItemColumn.DISCOUNT_PERCENT.ordinal()],
                        "", entry[ReceiptItem.ItemColumn.UNIT_UUID.ordinal()], "",
                        entry[ReceiptItem.ItemColumn.REMARK.ordinal()]
                                + entry[ReceiptItem.ItemColumn.REMARK.ordinal()],
                        "", "",
                        "", "", entry[ReceiptItem.ItemColumn.TAX_ENABLED.ordinal()],
                        "", "", entry[ReceiptItem.ItemColumn.UNIT_NAME.ordinal()],
                        "1", entry[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
                        entry[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
                        "", entry[ReceiptItem.ItemColumn.TAX_TYPE.ordinal()],
                        entry[ReceiptItem.ItemColumn.TAX_AMOUNT.ordinal()], "",
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.TAX_CODE_UUID.ordinal()),
                        "1900-01-01 00:00:00",
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.PHYSICAL_CHECK.ordinal()),
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.SERIAL_CONTROL.ordinal()),
                        entry[ReceiptItem.ItemColumn.COST.ordinal()],
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.IS_RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
                        entry[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.IS_GROUP_OPTION.ordinal()),
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.REORDER_LEVEL.ordinal()),
                        entry[ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()],
                        entry[ReceiptItem.ItemColumn.PRICE_CHANGEABLE.ordinal()],
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.MINIMUM_PRICE.ordinal()),
                        formatQuantityLimit(ArrayHelper.toString(entry, ReceiptItem.ItemColumn.QUANTITY_LIMIT.ordinal())),
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.PRICE_TYPE.ordinal()),
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.PRICE_TYPE_AMOUNT.ordinal()));

                // The parent is attached before insertion. For AUGUST2017 only, the options limit
                // is then read from column 36; an empty column counts as 0, and a non-numeric one
                // makes Integer.parseInt throw.
                item.setParentItem(setItem);
                /**
                 * Set the item's options limit when the version is AUGUST2017, insert the item
                 * and request its options
                 *
                 * @see #insertItem(ReceiptItem)
                 */
                if (mVersion == VersionHelper.Version.AUGUST2017)
                    item.setOptionsLimit(Integer.parseInt(TextUtils.isEmpty(entry[36]) ? "0" : entry[36]));

                // The item is inserted before the options request so that the adapter's last
                // index, sent with the request, refers to the entry just added.
                insertItem(item);
                mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS,
                        entry[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()],
                        mAdapter.getItems()
                                .size() - 1);
            }
        }
    }

    /**
     * This method checks if the received item is modified and sets its flag attribute
     *
     * @param row The string representing an {@link ReceiptItem}
     */
    private void checkModified(String row) {

        /**
         * With more than one value every item with a matching name is marked as modified,
         * otherwise an item counts as modified when its displayed price differs
         *
         * @see FormatHelper#splitInputString( String )
         * @see FormatHelper#splitValueInputString( String )
         */
        if (FormatHelper.splitValueInputString(row).length > 1) {
            // With several value rows the whole row is split once, and the name from that split is
            // matched against adapter items, not mList. Every call counts the latch down exactly
            // once when not standalone, whether or not a name matched. The loading task finishes
            // only after one call per received row.
            String[] entry = FormatHelper.splitInputString(row);
            for (ReceiptItem item : mAdapter.getItems()) {
                if (item.getItem()
                        .contentEquals(entry[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()]))
                    item.setModified(true);
            }
        } else {
            String[] entry = FormatHelper.splitInputString(row);
            for (ReceiptItem item : mList) {
                if (item.getItem().contentEquals(entry[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()])) {
                    String price = FormatHelper.formatCurrencyDisplay(entry[ReceiptItem.ItemColumn.PRICE.ordinal()]);
                    boolean tag = item.getPriceDisplayString().contentEquals(price);

                    // A matching price clears the flag again, so a row can undo an earlier
                    // modified mark.
                    if (!tag) item.setModified(true);
                    else item.setModified(false);
                }
            }
        }
        /**
         * Signal that one more received row has been checked
         */
        if (!isStandalone) mCountDownLatch.countDown();
    }

    /**
     * This method parses the received receipt detail rows into {@link ReceiptItem} instances.
     *
     * @param info                The received receipt detail rows
     * @param singleSetNewScanned Whether the items are inserted directly instead of requesting their details
     */
    private void getReceiptDetail(String info, boolean singleSetNewScanned) {

        if (TextUtils.isEmpty(info)) return;

        // Unlike the other overload, this one creates no latch and starts no countdown task, so it
        // never re-enables the select button.
        String rows[] = FormatHelper.splitValueInputString(info);

        if (rows != null) {

            // Holds the most recent row with set ID "3". Rows with set ID "1" become its children,
            // so a set row must come before its child rows. Rows with any other set ID get no
            // parent.
            ReceiptItem setItem = null;
            /**
             * Every row is split into its columns and parsed into an {@link ReceiptItem} instance
             *
             * @see ReceiptItem.ReceiptItemColumn
             */
            for (String row : rows) {
                String entry[] = FormatHelper.splitInputString(row);

                // Rows with more than 43 columns carry the served-by fields
                String ServedByName;
                String ServedByID;
                if (entry.length > 43) {
                    ServedByName = entry[ReceiptItem.ReceiptItemColumn.SERVICE_BY.ordinal()];
                    ServedByID = entry[ReceiptItem.ReceiptItemColumn.SERVICE_BY_UUID.ordinal()];
                } else {
                    ServedByName = "";
                    ServedByID = "";
                }
                /**
                 * Create an {@link ReceiptItem} instance based on the specified entry element with the
                 * following columns contained in an array of strings
                 */
                String price;

                String disc;
                String qty;
                ReceiptItem entryItem;

                price = entry[ReceiptItem.ReceiptItemColumn.PRICE.ordinal()];
                disc = entry[ReceiptItem.ReceiptItemColumn.DISCOUNT.ordinal()];
                qty = entry[ReceiptItem.ReceiptItemColumn.ITEM_QUANTITY.ordinal()];
                // DETAIL_ITEM_CODE is used as the item name. The discount percentage is derived
                // from the same price, discount and quantity strings, see getDiscPercentage.
                entryItem = new ReceiptItem(entry[ReceiptItem.ReceiptItemColumn.DETAIL_ITEM_CODE.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.ITEM_UUID.ordinal()],
                        price,
                        qty,
                        disc,
                        entry[ReceiptItem.ReceiptItemColumn.PARENT_ITEM_UUID.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.UNIT_UUID.ordinal()],
                        getDiscPercentage(disc, price, qty),
                        entry[ReceiptItem.ReceiptItemColumn.REMARK.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.OPTION_NAMES.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.OPTION_UUIDS.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.SERIAL_NUMBER.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.SERIAL_ID.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.TAX_AMOUNT.ordinal()],
                        ServedByName,
                        ServedByID,
                        entry[ReceiptItem.ReceiptItemColumn.UNIT_NAME.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.SET_ID.ordinal()],
                        "",
                        entry[ReceiptItem.ReceiptItemColumn.PRICE_UUID.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.DATE_CREATION.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.TAX_TYPE.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.TAX_AMOUNT.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.POS_DETAIL_UUID.ordinal()],
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.TAX_CODE.ordinal()),
                        "1900-01-01 00:00:00",
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.PHYSICAL_CHECK.ordinal()),
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.SERIAL_CONTROL.ordinal()),
                        entry[ReceiptItem.ReceiptItemColumn.ITEM_COST.ordinal()],
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
                        entry[ReceiptItem.ReceiptItemColumn.PRICE_UUID.ordinal()],
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.GROUP_OPTION.ordinal()),
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.REORDER_LEVEL.ordinal()),
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.CUSTOM_PRICE.ordinal()),
                        "1",
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.MINIMUM_PRICE.ordinal()),
                        formatQuantityLimit(ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.QUANTITY_LIMIT.ordinal())),
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.PRICE_TYPE.ordinal()),
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.PRICE_TYPE_AMOUNT.ordinal()),
                        entry[ReceiptItem.ReceiptItemColumn.SET_ID.ordinal()].contentEquals("1") ? setItem : null);

                // Only AUGUST2017 rows carry an options limit. Empty means 0, and non-numeric text
                // makes Integer.parseInt throw.
                if (mVersion == VersionHelper.Version.AUGUST2017)
                    entryItem.setOptionsLimit(Integer.parseInt(TextUtils.isEmpty(entry[ReceiptItem.ReceiptItemColumn.OPTIONS_LIMIT.ordinal()
                    ]) ? "0" : entry[ReceiptItem.ReceiptItemColumn.OPTIONS_LIMIT.ordinal()]));

                // Set rows ("3") and child rows ("1") that carry option UUIDs keep their line
                // price as the option price.
                if ((entryItem.getSetID().contentEquals("1") || entryItem.getSetID().contentEquals("3")) && entryItem.getOptionUUIDs().size() > 0) {
                    entryItem.setOptionPrice(entryItem.getPrice());
                }

                // Updated after the child check, so a "3" row never becomes its own parent.
                if (entryItem.getSetID().contentEquals("3")) setItem = entryItem;

                /**
                 * Create a new instance of the {@link ItemOptionParcelable} class holding the
                 * parsed item details
                 *
                 * @see #getItemDetails(String, String, ItemOptionParcelable)
                 */
                ItemOptionParcelable parcelable = new ItemOptionParcelable(entryItem.getItemUUID(), entryItem.getItem(),
                        entryItem.getOptions(), entryItem.getOptionUUIDs(),
                        entryItem.getServiceBy(), entryItem.getServiceByUUID(),
                        entryItem.getSerial(), entryItem.getSerialUUID(),
                        entryItem.getOptionPrice(), false, position, 0);

                // With singleSetNewScanned the item is inserted and no details are requested.
                // Otherwise only details are requested, and this method inserts nothing.
                String itemUUID = entryItem.getItemUUID();
                /**
                 * Either insert the item directly or retrieve its details first
                 *
                 * @see #insertItem(ReceiptItem)
                 */
                if (singleSetNewScanned) insertItem(entryItem);
                else getItemDetails(itemUUID, "", parcelable);
            }
        }
        /**
         * Clear the current selection
         */
        mAdapter.clearSelection();
    }

    /**
     * This method parses the received receipt detail rows into {@link ReceiptItem} instances,
     * inserts them and retrieves their details.
     *
     * @param info The received receipt detail rows
     */
    private void getReceiptDetail(String info) {

        // An empty reply returns before the latch and the countdown task exist, so
        // mIsLoadingReceipt and the select button are left as they were.
        if (TextUtils.isEmpty(info)) return;

        String rows[] = FormatHelper.splitValueInputString(info);

        if (rows != null) {

            ReceiptItem setItem = null;
            // One count per received row. The static field replaces any earlier latch, so a
            // countdown task still waiting on the old latch keeps waiting on that one.
            mCountDownLatch = new CountDownLatch(rows.length);
            /**
             * Every row is split into its columns and parsed into an {@link ReceiptItem} instance
             *
             * @see ReceiptItem.ReceiptItemColumn
             */
            for (String row : rows) {
                String entry[] = FormatHelper.splitInputString(row);

                // Rows with more than 43 columns carry the served-by fields
                String ServedByName;
                String ServedByID;
                if (entry.length > 43) {
                    ServedByName = entry[ReceiptItem.ReceiptItemColumn.SERVICE_BY.ordinal()];
                    ServedByID = entry[ReceiptItem.ReceiptItemColumn.SERVICE_BY_UUID.ordinal()];
                } else {
                    ServedByName = "";
                    ServedByID = "";
                }
                /**
                 * Create an {@link ReceiptItem} instance based on the specified entry element with the
                 * following columns contained in an array of strings
                 */
                String price;

                String disc;
                String qty;
                ReceiptItem entryItem;

                price = entry[ReceiptItem.ReceiptItemColumn.PRICE.ordinal()];
                disc = entry[ReceiptItem.ReceiptItemColumn.DISCOUNT.ordinal()];
                qty = entry[ReceiptItem.ReceiptItemColumn.ITEM_QUANTITY.ordinal()];
                entryItem = new ReceiptItem(entry[ReceiptItem.ReceiptItemColumn.DETAIL_ITEM_CODE.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.ITEM_UUID.ordinal()],
                        price,
                        qty,
                        disc,
                        entry[ReceiptItem.ReceiptItemColumn.PARENT_ITEM_UUID.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.UNIT_UUID.ordinal()],
                        getDiscPercentage(disc, price, qty),
                        entry[ReceiptItem.ReceiptItemColumn.REMARK.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.OPTION_NAMES.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.OPTION_UUIDS.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.SERIAL_NUMBER.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.SERIAL_ID.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.TAX_AMOUNT.ordinal()],
                        ServedByName,
                        ServedByID,
                        entry[ReceiptItem.ReceiptItemColumn.UNIT_NAME.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.SET_ID.ordinal()],
                        "",
                        entry[ReceiptItem.ReceiptItemColumn.PRICE_UUID.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.DATE_CREATION.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.TAX_TYPE.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.TAX_AMOUNT.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.POS_DETAIL_UUID.ordinal()],
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.TAX_CODE.ordinal()),
                        "1900-01-01 00:00:00",
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.PHYSICAL_CHECK.ordinal()),
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.SERIAL_CONTROL.ordinal()),
                        entry[ReceiptItem.ReceiptItemColumn.ITEM_COST.ordinal()],
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
                        entry[ReceiptItem.ReceiptItemColumn.PRICE_UUID.ordinal()],
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.GROUP_OPTION.ordinal()),
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.REORDER_LEVEL.ordinal()),
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.CUSTOM_PRICE.ordinal()),
                        "1",
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.MINIMUM_PRICE.ordinal()),
                        formatQuantityLimit(ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.QUANTITY_LIMIT.ordinal())),
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.PRICE_TYPE.ordinal()),
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.PRICE_TYPE_AMOUNT.ordinal()),
                        entry[ReceiptItem.ReceiptItemColumn.SET_ID.ordinal()].contentEquals("1") ? setItem : null);

                if (mVersion == VersionHelper.Version.AUGUST2017)
                    entryItem.setOptionsLimit(Integer.parseInt(TextUtils.isEmpty(entry[ReceiptItem.ReceiptItemColumn.OPTIONS_LIMIT.ordinal()
                    ]) ? "0" : entry[ReceiptItem.ReceiptItemColumn.OPTIONS_LIMIT.ordinal()]));

                if ((entryItem.getSetID().contentEquals("1") || entryItem.getSetID().contentEquals("3")) && entryItem.getOptionUUIDs().size() > 0) {
                    entryItem.setOptionPrice(entryItem.getPrice());
                }

                if (entryItem.getSetID().contentEquals("3")) setItem = entryItem;

                /**
                 * Create a new instance of the {@link ItemOptionParcelable} class holding the
                 * parsed item details
                 *
                 * @see #getItemDetails(String, String, ItemOptionParcelable)
                 */
                ItemOptionParcelable parcelable = new ItemOptionParcelable(entryItem.getItemUUID(), entryItem.getItem(),
                        entryItem.getOptions(), entryItem.getOptionUUIDs(),
                        entryItem.getServiceBy(), entryItem.getServiceByUUID(),
                        entryItem.getSerial(), entryItem.getSerialUUID(),
                        entryItem.getOptionPrice(), false, position, 0);

                String itemUUID = entryItem.getItemUUID();

                /**
                 * Insert the item and retrieve its details
                 *
                 * @see #insertItem(ReceiptItem)
                 */
                insertItem(entryItem);
                // Here every row is inserted first and its details are requested afterwards,
                // unlike the overload without a latch.
                getItemDetails(itemUUID, "", parcelable);
            }
        }

        /**
         * Once every received row has been counted down, the receipt is done loading and the
         * select button is enabled again
         */
        new CountdownTask(() -> {
            // Runs only after the latch reaches zero, that is, after checkModified has run once
            // per row when not standalone.
            mIsLoadingReceipt = false;
            mReceiptFragment.mButtonSelect.setEnabled(true);
        }).execute();
        /**
         * Clear the current selection
         */
        mAdapter.clearSelection();
    }

    /**
     * Returns the discount as a percentage of the line total (quantity times price)
     */
    private String getDiscPercentage(String disc, String price, String qty) {
        // Only the exact string "0" is caught here; it yields "0".
        if (price.contentEquals("0"))
            return new DecimalFormat("##.##").format(0);

        float q = FormatHelper.formatFloat(qty);
        float d = FormatHelper.formatFloat(disc);
        float p = FormatHelper.formatFloat(price);

        // Discount per unit divided by unit price. For example, disc 3, qty 2 and price 4.5 give 3
        // / 2 = 1.5, then 1.5 / 4.5 * 100 = 33.33…, formatted as "33.33". DecimalFormat "##.##"
        // keeps at most two decimals and drops trailing zeros, so 10.0 becomes "10".
        float val = (d / q) / p * 100;
        return new DecimalFormat("##.##").format(val);
    }

    /**
     * This method creates items from the received price rows and shows a dialog box selection
     * tool for the user to select a price
     *
     * @param info The received item price rows
     */
    private void getItemInfo(String info) {

        if (TextUtils.isEmpty(info)) return;

        String message[] = FormatHelper.splitValueInputString(info);

        // Even a single price row goes through the dialog, and every offered item is flagged as
        // modified.
        if (message.length >= 1) {

            ReceiptItem itemOption;
            List<ReceiptItem> itemList = new ArrayList<>();
            for (String msg : message) {
                itemOption = createReceiptItem(msg);
                itemOption.setModified(true);
                itemList.add(itemOption);
            }

            // Choosing a price inserts that item first, then requests its options with the
            // adapter's last index.
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Select Price")
                    .setAdapter(new ItemPriceAdapter(this, itemList), (dialog1, which) -> {
                        insertItem(itemList.get(which));
                        mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS,
                                itemList.get(which).getItemUUID(),
                                mAdapter.getItems()
                                        .size() - 1);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            // Runs on any dismissal, whether a price was chosen or cancel was pressed, so the
            // select button is always re-enabled.
            dialog.setOnDismissListener(dialog1 -> mReceiptFragment.mButtonSelect.setEnabled(true));
            dialog.show();
        } else {

            ReceiptItem item = createReceiptItem(message[0]);
            insertItem(item);
            mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS,
                    item.getItemUUID(),
                    mAdapter.getItems()
                            .size() - 1);
        }
    }

    private void populateItemInfosFromObject(String packet, Object obj) {

        // Unchecked cast. obj must be a HashMap keyed by item UUID with lists of serial property
        // rows; only the raw HashMap type is checked at runtime.
        populateItemInfos(packet, (HashMap<String, List<String>>) obj);
    }

    private void populateItemInfos(String packet, HashMap<String, List<String>> hashMap) {
        String rows[] = FormatHelper.splitHeaderInputString(packet);
        // Only the first header section is read; any further sections are ignored.
        String remarks[] = FormatHelper.splitValueInputString(rows[0]);
        String serials[];
        List<String> serialProperties;
        List<String> serialUUIDs;
        List<String> serialNumbers;

        for (String remark : remarks) {
            ReceiptItem item = createReceiptItem(remark);
            // Every item UUID needs an entry in the map. Its list size sets the quantity even for
            // items without serial control, and a missing entry gives null.
            serialProperties = hashMap.get(item.getItemUUID());

            if (item.isSerialControl()) {
                serialNumbers = new ArrayList<>();
                serialUUIDs = new ArrayList<>();

                // Each property row holds the serial UUID in column 0 and the serial number in
                // column 1.
                for (String property : serialProperties) {
                    serials = FormatHelper.splitInputString(property);
                    serialUUIDs.add(serials[0]);
                    serialNumbers.add(serials[1]);
                }

                // Numbers are joined with "," and UUIDs with "|~|", in the same order. For
                // example, UUIDs A and B with numbers 100 and 200 give serial "100,200" and serial
                // UUID "A|~|B".
                item.setSerial(TextUtils.join(",", serialNumbers));
                item.setSerialUUID(TextUtils.join("|~|", serialUUIDs));
            }

            // Quantity equals the number of serial property rows, so the example above gives
            // quantity 2.
            item.setQuantity(serialProperties.size());
            item.setModified(true);

            insertItem(item);
        }
    }
}
