/*
 * Records point-of-sale receipts in the local SQLite database and keeps stock balances, stock
 * transactions, item costs and payment rows in step with them. saveReceipt inserts a new receipt
 * with its lines, stock deductions, cost rows and payment rows, while updateReceipt rewrites an
 * existing one by clearing its lines, reversing its recorded stock movements and inserting the
 * lines again. pos_btnCashClick unpacks a delimited order string into one updateReceipt call, and
 * returnAllItems puts stock back for a voided receipt. Both save paths end with updateReceipts,
 * which spreads receipt-level discount, service charge and tax over the detail rows. Item lines
 * travel as text fields joined by "~~", and where an offline column is set, inserted rows get "1",
 * updated rows "2" and rows retired instead of deleted "3".
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import com.mirotor.BmoOnline;
import com.mirotor.helper.FormatHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

/**
 * The only instance state is mCurrentReceiptNo; the static methods need no instance, while
 * instance methods such as saveReceipt and updateReceipt open their own connection through
 * DatabaseHelper and close it at the end.
 */
public class clsReceipt3x {
    /**
     * Filled only by SetRecptNo, with the receipt number read back from pos_transno after it is
     * stored; it stays null until that method runs on this instance.
     */
    public String mCurrentReceiptNo;

    /**
     * Holds the fields returnAllItems needs from one detail row, so the whole result set can be
     * read and its cursor closed before any stock rows are written.
     */
    private static class ItemReturn {
        private final String itemUUID;
        private final Double itemQuantity;
        private final String posDetailUUID;
        private final String serialControl;
        private final String transactionNumber;

        public ItemReturn(final String itemUUID, final Double itemQuantity, final String posDetailUUID, final String serialControl, final String transactionNumber) {
            this.itemUUID = itemUUID;
            this.itemQuantity = itemQuantity;
            this.posDetailUUID = posDetailUUID;
            this.serialControl = serialControl;
            this.transactionNumber = transactionNumber;
        }

        public String getItemUUID() {
            return itemUUID;
        }

        public Double getItemQuantity() {
            return itemQuantity;
        }

        public String getPosDetailUUID() {
            return posDetailUUID;
        }

        public String getSerialControl() {
            return serialControl;
        }

        public String getTransactionNumber() {
            return transactionNumber;
        }
    }

    /**
     * Receives the FIFO-batched, non-serial lines of a voided receipt from returnAllItems; for
     * those lines returnAllItems writes no inventoryitem_transaction row itself and only queues
     * the quantity for the on-hand cache, leaving the rest of the return to the implementer.
     */
    public interface OnReturnAllItemListener {
        void onReturnAllItem(final String itemUuid, final Double returnedQuantity, final String locUuid,
                             final String companyId, final String transactionNumber, final String posDetailUuid);
    }

    // Same text as concatenating the value into SQL and stripping "null" from it.
    private static String sqlValue(final Object value) {
        // A null argument becomes an empty string, because String.valueOf yields the text "null"
        // and the replace removes it; the replace also removes that text inside longer values, so
        // "nullable" becomes "able".
        return String.valueOf(value).replace("null", "");
    }

    /**
     * Copies base into a fresh ContentValues, so saveReceipt can pass the same shared voucher row
     * for coupon and third-party entries while each insert carries only its own payment type id
     * and name.
     */
    private static void insertVoucherHist(final SQLiteDatabase db, final String tableName, final ContentValues base
            , final String paymentTypeId, final String paymentTypeName) {
        ContentValues values = new ContentValues(base);
        values.put("payment_type", paymentTypeId);
        values.put("payment_type_name", paymentTypeName);
        // An insert failure is caught and dropped, so the remaining history rows of the receipt
        // are still written.
        try {
            db.insertOrThrow(tableName, null, values);
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Returns stock for every detail line of the voided receipt posUuid and then applies the
     * collected on-hand changes in one call; the result is true whenever no exception is thrown. A
     * positive line takes one of three paths (listener, per serial, or one transaction), a
     * negative line gets a transaction with its own sign, and a zero line is skipped.
     * onReturnAllItemListener must be non-null if any line takes the FIFO path.
     */
    public static boolean returnAllItems(final Context context, final SQLiteDatabase database, final String posUuid,
                                         Date transactionDate, final String voidedOrderNumber, OnReturnAllItemListener onReturnAllItemListener) {
        // Location and company ids come from preferences with empty defaults; they go into every
        // transaction row and into the cost and batch lookups.
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String locationUUID = mPreferences.getString("locuuid", "");
        String companyUUID = mPreferences.getString("companyid", "");

        List<ItemReturn> itemList = new ArrayList<>();

        final String POSDETAIL_TABLE_NAME = "posdetail";
        final String INVENTORYITEM_TABLE_NAME = "inventoryitem";
        final String UNIT_TABLE_NAME = "unit";
        final String ITEMCATEGORY_TABLE_NAME = "itemcategory";
        final String POS_DETAIL_EXT_TABLE_NAME = "pos_detail_ext";

        // Left joins keep a detail row even when its item, unit, category or extension row is
        // missing; of the selected columns only itemuuid, itemqty, posdetailuuid, serial_ctrl and
        // transno are read below.
        String joinedTableNames = POSDETAIL_TABLE_NAME + " LEFT JOIN " + INVENTORYITEM_TABLE_NAME + " i ON posdetail.itemuuid = i.itemuuid" +
                " LEFT JOIN " + UNIT_TABLE_NAME + " u ON posdetail.unituuid = u.unituuid" +
                " LEFT JOIN " + ITEMCATEGORY_TABLE_NAME + " c ON i.categoryuuid = c.categoryuuid" +
                " LEFT JOIN " + POS_DETAIL_EXT_TABLE_NAME + " ext ON posdetail.posdetailuuid = ext.posdtluuid";

        String[] columnNames = new String[]{
                "i.itemcode", "i.itemdesc", "i.categoryuuid", "c.category", "posdetail.remark", "posdetail.itemqty"
                , "posdetail.price", "posdetail.itemuuid", "i.mfgcode", "i.physicalcheck", "i.serial_ctrl"
                , "posdetail.unituuid", "i.display", "posdetail.serialno", "posdetail.discount", "u.unitname", "c.instruction"
                , "c.voucher", "posdetail.posdetailuuid", "ext.adminuuid", "posdetail.transno"
        };
        String whereClause = POSDETAIL_TABLE_NAME + ".posuuid = ?";
        String[] whereArgs = new String[]{posUuid};
        // The posuuid is bound as an argument, and each returned row becomes one ItemReturn in
        // query order.
        Cursor cursor = database.query(joinedTableNames, columnNames, whereClause, whereArgs, null, null, null);
        while (cursor.moveToNext()) {
            itemList.add(new ItemReturn(cursor.getString(cursor.getColumnIndex("itemuuid"))
                    , cursor.getDouble(cursor.getColumnIndex("itemqty"))
                    , cursor.getString(cursor.getColumnIndex("posdetailuuid"))
                    , cursor.getString(cursor.getColumnIndex("serial_ctrl"))
                    , cursor.getString(cursor.getColumnIndex("transno"))));
        }
        // Closed before the loop below, which runs further queries and inserts on the same
        // database.
        cursor.close();

        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(transactionDate);
        // A transaction date whose year is 2010 or earlier is treated as unset and replaced by the
        // current time, so a placeholder date from a caller does not end up on the return
        // transactions; later years are kept as given.
        if (calendar.get(Calendar.YEAR) <= 2010) {
            transactionDate = currentDate;
        }

        // Collects one on-hand adjustment per returned quantity, so updateOnHandCache runs once
        // after every line is handled.
        List<OnHandCacheList> onHandCacheLists = new ArrayList<>();

        for (ItemReturn item : itemList) {
            String transactionUUID = UUID.randomUUID().toString();
            String itemUUID = item.getItemUUID();
            Double itemQuantity = item.getItemQuantity();
            String posDetailUUID = item.getPosDetailUUID();
            String serialControl = item.getSerialControl();
            String transactionNumber = item.getTransactionNumber();

            // Positive lines are sold quantities being returned; negative lines get a transaction
            // carrying the negative quantity; a quantity of exactly 0 matches neither branch and
            // writes nothing.
            if (itemQuantity > 0) {
                String costType = InventoryItem.getCostType(database, itemUUID, locationUUID, companyUUID);
                // For an item costed as "Average Cost", the returned units go to updateAverageCost
                // at the current item cost, e.g. cost 2.5 and quantity 4 give a value of 10.0 with
                // quantity 4.
                if (costType.contentEquals("Average Cost")) {
                    Double itemCost = InventoryItem.getItemCost(database, companyUUID, itemUUID, locationUUID);
                    InventoryItem.updateAverageCost(database, itemUUID, itemCost * itemQuantity
                            , itemQuantity, companyUUID, locationUUID);
                }

                // The FIFO batch setting picks the path below: a value other than empty or
                // "Ignore" on an item whose serial_ctrl is "0" sends the line to the listener.
                String fifoBatch = InventoryItem.getItemBatchFifo(database, itemUUID, companyUUID);
                // serial_ctrl must be non-null here, since contentEquals is called on it; the
                // listener runs first and the full line quantity is then queued for the on-hand
                // cache, e.g. quantity 3 queues +3.0.
                if (!(TextUtils.isEmpty(fifoBatch)) && !(fifoBatch.contentEquals("Ignore")) && serialControl.contentEquals("0")) {
                    onReturnAllItemListener.onReturnAllItem(itemUUID, itemQuantity, locationUUID, companyUUID, transactionNumber, posDetailUUID);
                    onHandCacheLists.add(new OnHandCacheList(itemUUID, itemQuantity, locationUUID));
                } else if (serialControl.contentEquals("1")) {
                    String balanceUUID;
                    final String INVENTORYITEM_BARCODE_TABLE_NAME = "inventory_barcode";
                    // Only balanceuuid and serialuuid are read from these columns.
                    String[] serialColumnNames = new String[]{
                            "serialuuid", "itemuuid", "serial", "pin", "imei", "mfg_expirydate"
                            , "mfgcode", "status", "insertion_date", "companyid", "recvuuid"
                            , "serialuuid", "expirydate", "activedate", "waranty_expirydate", "offline", "balanceuuid"
                    };
                    String serialWhereClause = "dtluuid = ?";
                    String[] serialWhereArgs = new String[]{posDetailUUID};
                    Cursor serialCursor = database.query(INVENTORYITEM_BARCODE_TABLE_NAME, serialColumnNames, serialWhereClause, serialWhereArgs, null, null, null);
                    while (serialCursor.moveToNext()) {
                        balanceUUID = serialCursor.getString(serialCursor.getColumnIndex("balanceuuid"));
                        String serialUUID = serialCursor.getString(serialCursor.getColumnIndex("serialuuid"));

                        // Each serial gets its own transaction id, so three serials on one line
                        // produce three transaction rows, each with its serial in refuuid2.
                        String transactionUUID2 = UUID.randomUUID().toString();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("transactionuuid", transactionUUID2);
                        contentValues.put("customeruuid", "");
                        contentValues.put("locuuid", locationUUID);
                        contentValues.put("balanceuuid", balanceUUID);
                        contentValues.put("itemuuid", itemUUID);
                        contentValues.put("priceuuid", "");
                        contentValues.put("itemqty", 1);
                        contentValues.put("currentqty", 0);

                        contentValues.put("transactiondate", FormatHelper.DATE_SERVER.format(transactionDate));
                        contentValues.put("companyid", companyUUID);
                        // The price recorded is the current item cost from the lookup, not the
                        // price on the receipt line.
                        contentValues.put("itemprice", InventoryItem.getItemCost(database, companyUUID, itemUUID, locationUUID));

                        contentValues.put("description", String.format("Item returned from voided receipt %s %s", transactionNumber, voidedOrderNumber));
                        contentValues.put("currency", "");
                        // refuuid, refuuid1 and refuuid2 tie the transaction to the receipt, the
                        // detail line and the serial; updateReceipt finds a receipt's transactions
                        // through refuuid.
                        contentValues.put("refuuid", posUuid);
                        contentValues.put("refuuid1", posDetailUUID);
                        contentValues.put("refuuid2", serialUUID);
                        contentValues.put("refuuid3", "");
                        contentValues.put("vendoruuid", "");
                        contentValues.put("offline", 1);

                        database.insert("inventoryitem_transaction", null, contentValues);
                        // One unit per serial, so a line whose barcode query returns 3 rows queues
                        // three +1.0 adjustments.
                        onHandCacheLists.add(new OnHandCacheList(itemUUID, 1.0, locationUUID));

                        // The balance is raised inside SQL rather than read and rewritten, and
                        // offline is set to '2' as on other rows this class updates.
                        String sql = "update inventoryitem_balance set balance = balance + 1"
                                + ", offline = '2' where balanceuuid = ?";
                        String[] bindArgs = new String[]{balanceUUID};
                        database.execSQL(sql, bindArgs);
                    }
                    serialCursor.close();
                    // Once the cursor is closed, every barcode still pointing at this detail line
                    // and item is set active and detached by clearing dtluuid, so the serials are
                    // free for a later sale.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("status", "active");
                    contentValues.put("dtluuid", "");
                    String serialWhereClause2 = "dtluuid = ? AND itemuuid = ?";
                    String[] serialWhereArgs2 = new String[]{posDetailUUID, itemUUID};
                    database.update(INVENTORYITEM_BARCODE_TABLE_NAME, contentValues, serialWhereClause2, serialWhereArgs2);

                } else {
                    // Lines that took neither path above get one transaction for the whole
                    // quantity with an empty balanceuuid, so no balance row changes.
                    String transactionUUID3 = UUID.randomUUID().toString();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("transactionuuid", transactionUUID3);
                    contentValues.put("customeruuid", "");
                    contentValues.put("locuuid", locationUUID);
                    contentValues.put("balanceuuid", "");
                    contentValues.put("itemuuid", itemUUID);
                    contentValues.put("priceuuid", "");
                    contentValues.put("itemqty", itemQuantity);
                    contentValues.put("currentqty", 0);

                    contentValues.put("transactiondate", FormatHelper.DATE_SERVER.format(transactionDate));
                    contentValues.put("companyid", companyUUID);
                    contentValues.put("itemprice", InventoryItem.getItemCost(database, companyUUID, itemUUID, locationUUID));

                    contentValues.put("description", String.format("Item returned from voided receipt %s %s", transactionNumber, voidedOrderNumber));
                    contentValues.put("currency", "");
                    contentValues.put("refuuid", posUuid);
                    contentValues.put("refuuid1", posDetailUUID);
                    contentValues.put("refuuid2", "");
                    contentValues.put("refuuid3", "");
                    contentValues.put("vendoruuid", "");
                    contentValues.put("offline", 1);

                    database.insert("inventoryitem_transaction", null, contentValues);
                    onHandCacheLists.add(new OnHandCacheList(itemUUID, itemQuantity, locationUUID));
                }
            } else if (itemQuantity < 0) {
                String transactionUUID4 = UUID.randomUUID().toString();
                ContentValues contentValues = new ContentValues();
                contentValues.put("transactionuuid", transactionUUID4);
                contentValues.put("customeruuid", "");
                contentValues.put("locuuid", locationUUID);
                contentValues.put("balanceuuid", "");
                contentValues.put("itemuuid", itemUUID);
                contentValues.put("priceuuid", "");
                contentValues.put("itemqty", itemQuantity);
                contentValues.put("currentqty", 0);

                contentValues.put("transactiondate", FormatHelper.DATE_SERVER.format(transactionDate));
                contentValues.put("companyid", companyUUID);
                contentValues.put("itemprice", InventoryItem.getItemCost(database, companyUUID, itemUUID, locationUUID));

                contentValues.put("description", "");
                contentValues.put("currency", "");
                contentValues.put("refuuid", posUuid);
                contentValues.put("refuuid1", posDetailUUID);
                contentValues.put("refuuid2", "");
                contentValues.put("refuuid3", "");
                contentValues.put("vendoruuid", "");
                contentValues.put("offline", 1);

                database.insert("inventoryitem_transaction", null, contentValues);
                onHandCacheLists.add(new OnHandCacheList(itemUUID, itemQuantity, locationUUID));
            }
        }

        // Skips the cache call when nothing was queued, as for a receipt with no lines or only
        // zero-quantity lines.
        if (!(onHandCacheLists.isEmpty())) {
            InventoryItem.updateOnHandCache(database, onHandCacheLists);
        }

        return true;
    }

    /**
     * Opens its own connection, reads the transno of the pos row with this posuuid and closes the
     * connection; the result is "" when no row matches.
     */
    public String findReceiptNo(final Context context, final String posUuid) {
        DatabaseHelper db = new DatabaseHelper(context);
        SQLiteDatabase database = db.getWritableDatabase();

        String transactionRefNumber = "";

        final String POS_TABLE_NAME = "pos";
        final String[] TRANSACTION_COLUMN_NAME = new String[]{"transno"};
        final String POS_WHERE_CLAUSE = "posuuid = ?";
        final String[] POS_WHERE_ARGS = new String[]{posUuid};
        Cursor mCursor = database.query(POS_TABLE_NAME, TRANSACTION_COLUMN_NAME, POS_WHERE_CLAUSE, POS_WHERE_ARGS, null, null, null);
        if (mCursor.moveToFirst()) {
            transactionRefNumber = mCursor.getString(0);
        }
        mCursor.close();
        database.close();
        return transactionRefNumber;
    }

    /**
     * Converts each item of a "(^v^)"-separated list for updateReceipt: removes the text
     * "taxcodeuuid", URL-decodes field 3 and turns field 4 from a percentage of field 1 into an
     * amount, then joins the fields again with "~~". For example "A~~20~~1~~B%20C~~10" becomes
     * "A~~20~~1~~B C~~2.0". Each item needs at least five fields, and fields 1 and 4 must parse as
     * numbers.
     */
    public String[] splitToItemArr(final String ttlItemStr) {
        String[] itemArr = ttlItemStr.split("\\(\\^v\\^\\)");

        for (int i = 0; i < itemArr.length; i++) {
            // Removes that text wherever it occurs in the item, not only as a whole field.
            itemArr[i] = itemArr[i].replace("taxcodeuuid", "");
            // Split without a limit drops trailing empty fields, so they are absent from the
            // rejoined item.
            String[] strArr = itemArr[i].split("~~");
            try {
                // URLDecoder turns "+" into a space and "%xx" escapes into characters; UTF-8 is a
                // charset every Java platform supports, so the catch does not run in practice.
                strArr[3] = URLDecoder.decode(strArr[3], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // An empty field 4 counts as 0 percent, so the field becomes "0.0".
            double srvcPct = 0;
            if (!(strArr[4].equals(""))) {
                srvcPct = Double.parseDouble(strArr[4]);
            }
            // Example: price "15" and "20" percent give (15 × 20) / 100 = "3.0".
            strArr[4] = String.valueOf((Double.parseDouble(strArr[1]) * srvcPct) / 100);
            // While the builder is still empty a field replaces it instead of being appended, so
            // empty leading fields add no separator, e.g. fields "", "5", "x" join to "5~~x".
            StringBuilder tmpStrBuilder = new StringBuilder();
            for (String str : strArr) {
                if (tmpStrBuilder.toString().equals("")) {
                    tmpStrBuilder = new StringBuilder(str);
                } else {
                    tmpStrBuilder.append("~~");
                    tmpStrBuilder.append(str);
                }
            }
            itemArr[i] = tmpStrBuilder.toString();
        }
        return itemArr;
    }

    /**
     * Inserts a new receipt and returns its new pos uuid. In order it writes the pos header, then
     * per item string the posdetail row, stock deductions and their transactions, the on-hand
     * change, the detail extension and an item_cost row, then pos_payment and history rows,
     * advances the receipt number preference and recomputes distributions through updateReceipts.
     * With IsDummy true the pos, posdetail, pos_detail_ext and payment tables get the "_dummy"
     * suffix and no stock is touched.
     */
    public String saveReceipt(final Context context, final String newTransNo, final String[] ttlItemArr
            , final ItemTag[] itemTagArr, final Double ttlPaid, final String cusName, final String cusPh
            , final String discAmt, String customeruuid, final ReceiptPayment recpayment, final Double voucherValue
            , final Integer WaiterId, final Integer tableno, final String orderStatus, Date deliveryDate, Date warrantyDate
            , Date serviceDate, final String srvcHeader, final Integer customerId, final String Status, final Boolean IsDummy
            , Date alert1Date, Date alert2Date, Date alert3Date, final String headerUuid, final String remark
            , final Double couponAmount, final Double prePaidCredit, final Double thirdPartyCardAmount
            , final String srvcAllowance, final Boolean tourismEnabled, final String tourismType
            , final Double tourismTaxAmount, final Double tourismTaxValue, final Double redeemCredit) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String companyUUID = mPreferences.getString("companyid", "");
        TaxCls mTaxCls = new TaxCls();

        String tableSuffix = "";
        // IsDummy must be non-null, since it is unboxed here.
        if (IsDummy) tableSuffix = "_dummy";

        // One timestamp, formatted once, serves as the header's transdate and updatedate and as
        // every line's datecreation and transactiondate, so all rows of the receipt share it.
        final Date currentDate = new Date();
        String transactionDate = FormatHelper.DATE_SERVER.format(currentDate);
        String posUUID = UUID.randomUUID().toString();
        String posDetailUUID;
        InventoryItem objInvt = new InventoryItem();
        String branchId = mPreferences.getString("branchid", "");
        String locationUUID = mPreferences.getString("locuuid", "");
        String currentAdminID = mPreferences.getString("currentAdminID", "");
        String currencyCode = mPreferences.getString("varCurrency", "");
        String dbVer = mPreferences.getString("varDatabaseVersion", "");
        String varTerminal_no = mPreferences.getString("varTerminalNo", "");
        final boolean varTaxEnabled = mPreferences.getBoolean("varTaxEnabled", false);
        final String varTaxAmount = mPreferences.getString("taxamount", "0");
        Double ttlItemPriceExTax = 0.0;

        // The branch id preference is turned into a branch uuid before the header is written.
        final String branchUuid = BmoOnline.getBranchUUID(db, branchId);
        // Optional dates are stored with Date.toString() here, while updateReceipt formats the
        // same columns with FormatHelper.DATE_SERVER; null dates become empty strings.
        String deliveryDateStr = deliveryDate != null ? deliveryDate.toString() : "";
        String warrantyDateStr = warrantyDate != null ? warrantyDate.toString() : "";
        String serviceDateStr = serviceDate != null ? serviceDate.toString() : "";
        String alert1DateStr = alert1Date != null ? alert1Date.toString() : "";
        String alert2DateStr = alert2Date != null ? alert2Date.toString() : "";
        String alert3DateStr = alert3Date != null ? alert3Date.toString() : "";

        String tabelNameString = "pos" + tableSuffix;
        ContentValues posContentValue = new ContentValues();
        posContentValue.put("posuuid", posUUID);
        posContentValue.put("companyid", companyUUID);
        posContentValue.put("branchuuid", branchUuid);
        posContentValue.put("transno", newTransNo);
        // WaiterId and customerId must be non-null, as toString is called on them.
        posContentValue.put("personid", WaiterId.toString());
        posContentValue.put("customeruuid", customeruuid);
        posContentValue.put("customerid", customerId.toString());
        posContentValue.put("custname", cusName);
        posContentValue.put("custname", cusName);
        posContentValue.put("custcontact", cusPh);

        posContentValue.put("insertby", currentAdminID);
        posContentValue.put("transdate", transactionDate);
        posContentValue.put("offline", "1");
        posContentValue.put("tableno", tableno);
        posContentValue.put("duedate", deliveryDateStr);
        posContentValue.put("warrantydate", warrantyDateStr);
        posContentValue.put("servicedate", serviceDateStr);

        posContentValue.put("status", Status);
        posContentValue.put("alert1", alert1DateStr);
        posContentValue.put("alert2", alert2DateStr);
        posContentValue.put("alert3", alert3DateStr);
        posContentValue.put("pos_headeruuid", headerUuid);

        posContentValue.put("currency", currencyCode);
        posContentValue.put("dbver", dbVer);
        posContentValue.put("updatedate", transactionDate);
        posContentValue.put("terminal_no", varTerminal_no);
        // The three done-date columns start at a fixed placeholder timestamp rather than empty.
        posContentValue.put("pickup_donedate", "1900-01-01 00:00:00");
        posContentValue.put("warranty_donedate", "1900-01-01 00:00:00");
        posContentValue.put("service_donedate", "1900-01-01 00:00:00");
        // The header goes in first, under the fresh posUUID that every detail, extension, cost and
        // payment row below refers to.
        db.insert(tabelNameString, null, posContentValue);

        // One ItemDetail per item string, filled in order by the counter i so the tax totals see
        // the lines in input order.
        ItemDetail[] ttlItems = new ItemDetail[ttlItemArr.length];
        if (ttlItemArr != null) {
            int i = 0;
            for (String itemStr : ttlItemArr) {
                // The -1 limit keeps trailing empty fields; fields up to index 37 are read, so
                // every item string needs at least 38 "~~"-separated fields.
                String[] itemdt = itemStr.split("~~", -1);
                String itemUUID = itemdt[0];
                String price = itemdt[1];
                String itemQty = itemdt[2];
                // A quantity of "0", "0.0" or empty is stored as "1", which also keeps the
                // per-unit divisions further down from dividing by zero; other spellings of zero
                // such as "0.00" pass through unchanged.
                if (itemQty.equals("0") || itemQty.equals("") || itemQty.equals("0.0")) {
                    itemQty = "1";
                }
                String itemCode = itemdt[3];
                String discount = itemdt[4];
                // Empty or zero discounts are normalised to "0" so they parse as numbers below.
                if (discount.equals("0") || discount.equals("") || discount.equals("0.0")) {
                    discount = "0";
                }
                String varunituuid = itemdt[5];
                String unitUUID = itemdt[6];
                posDetailUUID = UUID.randomUUID().toString();

                String remark2 = itemdt[12];
                String serialNo = itemdt[13];
                String itemChange = itemdt[14];
                String servingTo = itemdt[15];
                String setItemUUID = itemdt[16];
                String chk = itemdt[17];
                String intfflag = itemdt[18];
                String adminuuid = itemdt[19];
                String setID = itemdt[20];
                String priceUUID = itemdt[21];
                String taxType = itemdt[24];
                String taxAmount = itemdt[25];
                if (taxAmount.equals("")) {
                    taxAmount = "0";
                }
                String taxStaffuuid = itemdt[26];
                String completdate = itemdt[27];
                String freeItemFlag = itemdt[28];
                // Flag fields arrive either as "True"/"False" or as digits; the text forms are
                // mapped to "1"/"0" before parseInt, and any other text makes parseInt throw.
                // Field 28, parsed here, decides below whether the line draws from stock balances.
                if (freeItemFlag.equals("False")) {
                    freeItemFlag = "0";
                }
                if (freeItemFlag.equals("True")) {
                    freeItemFlag = "1";
                }
                int intFreeItemFlag = Integer.parseInt(freeItemFlag);
                String serialControl = itemdt[29];
                if (serialControl.equals("False")) {
                    serialControl = "0";
                }
                if (serialControl.equals("True")) {
                    serialControl = "1";
                }
                String buyItemCost = itemdt[30];
                String isRecurringItem = itemdt[31];
                if (isRecurringItem.equals("False")) {
                    isRecurringItem = "0";
                }
                if (isRecurringItem.equals("True")) {
                    isRecurringItem = "1";
                }
                int intReccurItem = Integer.parseInt(isRecurringItem);
                String isRecurringPass = itemdt[32];
                String checkAll = itemdt[33];
                if (checkAll.equals("False")) {
                    checkAll = "0";
                }
                if (checkAll.equals("True")) {
                    checkAll = "1";
                }
                int intCheckAll = Integer.parseInt(checkAll);
                String printitemdescription = itemdt[34];
                if (printitemdescription.equals("")) {
                    printitemdescription = "0";
                }
                if (printitemdescription.equals("False")) {
                    printitemdescription = "0";
                }
                if (printitemdescription.equals("True")) {
                    printitemdescription = "1";
                }
                int intPrintItemDescription = Integer.parseInt(printitemdescription);
                String printitemserial = itemdt[35];
                if (printitemserial.equals("False")) {
                    printitemserial = "0";
                }
                if (printitemserial.equals("True")) {
                    printitemserial = "1";
                }
                // Field 35 ends up in the detail row's sequence column, written back as text.
                Integer printitemserial2 = Integer.valueOf(printitemserial);
                String docFollowCondition = itemdt[36];
                if (docFollowCondition.equals("False")) {
                    docFollowCondition = "0";
                }
                if (docFollowCondition.equals("True")) {
                    docFollowCondition = "1";
                }
                int intDocFollow = Integer.parseInt(docFollowCondition);
                String itempricelevel = itemdt[37];

                Double nQty = Double.valueOf(itemQty);
                String posDetailTableName = "posdetail" + tableSuffix;

                ContentValues posDetailValue = new ContentValues();
                // Each replace strips the text "null" wherever it occurs, matching what sqlValue
                // does for the other tables.
                posDetailValue.put("companyid", companyUUID.replace("null", ""));
                posDetailValue.put("locid", "0");
                posDetailValue.put("locuuid", locationUUID.replace("null", ""));
                posDetailValue.put("posuuid", posUUID.replace("null", ""));
                posDetailValue.put("itemuuid", itemUUID.replace("null", ""));
                posDetailValue.put("elementlist", "");
                posDetailValue.put("price", price.replace("null", ""));
                posDetailValue.put("itemqty", itemQty.replace("null", ""));
                posDetailValue.put("transno", newTransNo.replace("null", ""));
                posDetailValue.put("insertby", currentAdminID.replace("null", ""));
                posDetailValue.put("balanceuuid", "");
                posDetailValue.put("remark", remark2.replace("null", ""));
                posDetailValue.put("serial_id", "0");
                posDetailValue.put("service_charge_enable", "");
                posDetailValue.put("service_charge_by", "");
                posDetailValue.put("service_charge", "0");
                posDetailValue.put("datecreation", transactionDate.replace("null", ""));
                posDetailValue.put("discount", discount.replace("null", ""));
                // parent_itemuuid is filled from field 5.
                posDetailValue.put("parent_itemuuid", varunituuid.replace("null", ""));
                posDetailValue.put("posdetailuuid", posDetailUUID.replace("null", ""));
                posDetailValue.put("itemcost", buyItemCost.replace("null", ""));
                posDetailValue.put("unituuid", unitUUID.replace("null", ""));
                posDetailValue.put("chk", chk.replace("null", ""));
                // itemid_drink stores the zero-based position of the line in ttlItemArr;
                // updateReceipts orders detail rows by this column, while updateReceipt numbers
                // lines from 1.
                posDetailValue.put("itemid_drink", Integer.toString(i).replace("null", ""));
                posDetailValue.put("setid", setID.replace("null", ""));
                posDetailValue.put("itemcode", itemCode.replace("null", ""));
                posDetailValue.put("sequence", printitemserial2.toString().replace("null", ""));
                posDetailValue.put("itemqty_pre", itemQty.replace("null", ""));
                db.insert(posDetailTableName, null, posDetailValue);

                // Field 16 holds the serial ids of the line, split by
                // FormatHelper.PATTERN_ITEM_OPTION; for serial-controlled lines the unit at
                // position k uses the id at index k, so the list needs one id per unit.
                String[] splitarr = FormatHelper.PATTERN_ITEM_OPTION.split(setItemUUID);

                // Balance rows used, as "balanceuuid|qty|balance|vendoruuid|serialuuid" joined by commas
                String srvcstring = "";
                // Stays empty unless the deduction loop below finds a balance row, and gates the
                // cost computation after the stock block.
                String balanceuuid = "";
                // Dummy receipts write no stock transactions, balance changes or on-hand changes.
                if (!IsDummy) {
                    // Only lines whose field 28 parsed to 1 draw from balance rows; other
                    // non-dummy lines still get the on-hand change below.
                    if (intFreeItemFlag == 1) {
                        String itemBatch = InventoryItem.getItemBatchFifo(db, itemUUID);
                        // Without a FIFO batch (or with "Ignore") and without serial control
                        // nothing is drawn from balances, so no transaction rows are written for
                        // the line.
                        if ((TextUtils.isEmpty(itemBatch) || itemBatch.equals("Ignore")) && !serialControl.equals("1")) {
                            srvcstring = "";
                            balanceuuid = "";
                        } else {
                            // k counts the quantity already drawn and ends the loop once it
                            // reaches the line quantity; a negative quantity skips the loop
                            // because 0 is not less than it.
                            Double k = 0.0;
                            // Deduct the quantity from the balance batches one by one
                            while (k < nQty) {
                                // k.intValue() picks the serial id for the unit being drawn; a
                                // non-serial line uses an empty serial id.
                                String serialuuid = serialControl.equals("1") ? splitarr[k.intValue()] : "";
                                // The balance row is looked up for the item, serial and location;
                                // an empty result ends the loop at the check below, keeping
                                // whatever was already recorded.
                                balanceuuid = objInvt.getBalanceuuid(context, itemUUID, 0.0, "", serialuuid, locationUUID);
                                Double origBalanceQty = InventoryItem.getBalanceQty(db, balanceuuid);
                                Double calItemQty = 0.0;
                                if (balanceuuid.equals("")) {
                                    break;
                                }
                                // Worked example for quantity 5: if the first balance holds 3,
                                // then 3 − 5 < 0 so 3 is taken and k becomes 3; if the next lookup
                                // returns a balance holding 10, the remaining 2 are taken and k
                                // reaches 5. srvcstring then reads "b1|3.0|3.0||,b2|2.0|10.0||"
                                // for balance ids b1 and b2.
                                Double remainQty = Double.parseDouble(itemQty) - k;
                                if (origBalanceQty > 0) {
                                    if ((origBalanceQty - remainQty) >= 0) {
                                        k = k + remainQty;
                                        calItemQty = remainQty;
                                    } else {
                                        k = k + origBalanceQty;
                                        calItemQty = origBalanceQty;
                                    }
                                    // Subtracts the drawn quantity inside SQL; an execSQL failure
                                    // is caught and dropped, and the entry is still added to
                                    // srvcstring.
                                    String sql = "UPDATE inventoryitem_balance SET balance=balance+ (-1 * ?), offline =2 WHERE balanceuuid = ?";
                                    try {
                                        db.execSQL(sql, new Object[]{calItemQty, balanceuuid});
                                    } catch (Exception ex) {
                                        ex.toString();
                                    }
                                } else {
                                    // A balance at zero or below ends the loop, and the entry is
                                    // still recorded with a drawn quantity of 0.0.
                                    k = nQty;
                                }

                                // Each entry has five "|" fields: balance id, drawn quantity,
                                // balance before the draw, an empty vendor field and the serial
                                // id.
                                if (srvcstring.equals("")) {
                                    srvcstring = balanceuuid + "|" + calItemQty + "|" + origBalanceQty + "||" + serialuuid;
                                } else {
                                    srvcstring = srvcstring + "," + balanceuuid + "|" + calItemQty + "|" + origBalanceQty + "||" + serialuuid;
                                }
                            }

                            // Negative quantity
                            if (nQty < 0 && (!serialControl.equals("1") || setItemUUID.equals(""))) {
                                // For a negative line the update raises the balance, e.g. quantity
                                // −2 gives −1 × −2 = +2; a failure is caught and dropped.
                                String sql = "UPDATE inventoryitem_balance SET balance=balance+ (-1 * ?), offline =2 WHERE balanceuuid = ?";
                                try {
                                    db.execSQL(sql, new Object[]{nQty, balanceuuid});
                                } catch (Exception ex) {
                                    ex.toString();
                                }

                                // Reads the vendor of that balance row, ignoring rows marked
                                // offline '3'; a missing row gives an empty vendor.
                                Cursor curBalance = db.query("inventoryitem_balance",
                                        new String[]{"COALESCE(vendoruuid,'') AS vendoruuid"},
                                        "balanceuuid = ? AND (offline IS NULL OR offline != '3')",
                                        new String[]{balanceuuid}, null, null, null);
                                String vendoruuid = curBalance.moveToFirst() ? curBalance.getString(curBalance.getColumnIndex("vendoruuid")) : "";
                                curBalance.close();

                                // Added only when nothing was recorded yet, with the negative
                                // quantity in both quantity fields, e.g. "b|-2.0|-2.0|v|".
                                if (srvcstring.equals(""))
                                    srvcstring = balanceuuid + "|" + nQty + "|" + nQty + "|" + vendoruuid + "|";
                            }
                        }

                        // Each srvcstring entry becomes one inventoryitem_transaction row.
                        if (!(srvcstring.equals(""))) {
                            ContentValues itTransContentValues;
                            String[] itemSrvcStringValue = srvcstring.split(",", -1);
                            for (String itemSrvcStgValue : itemSrvcStringValue) {
                                // The -1 limit keeps the empty vendor and serial fields, so
                                // indexes 3 and 4 exist: "b1|3.0|3.0||" splits into five parts.
                                String[] srvcdetail = itemSrvcStgValue.split("\\|", -1);
                                String srvcBalanceuuid = srvcdetail[0];
                                // The sign is flipped: a draw of 3.0 is stored as -3.0 and a
                                // negative line's -2.0 as 2.0, which is the value updateReceipt
                                // negates again when it reverses these rows.
                                String srvcQty = String.valueOf(Double.parseDouble(srvcdetail[1]) * -1.0);
                                String origBalanceQty = srvcdetail[2];
                                String vendoruuid = srvcdetail[3];
                                String serialuuid = srvcdetail[4];

                                itTransContentValues = new ContentValues();
                                itTransContentValues.put("transactionuuid", sqlValue(UUID.randomUUID().toString()));
                                itTransContentValues.put("customeruuid", sqlValue(customeruuid));
                                itTransContentValues.put("locuuid", sqlValue(locationUUID));
                                itTransContentValues.put("balanceuuid", sqlValue(srvcBalanceuuid));
                                itTransContentValues.put("itemuuid", sqlValue(itemUUID));
                                itTransContentValues.put("priceuuid", sqlValue(priceUUID));
                                itTransContentValues.put("itemqty", sqlValue(srvcQty));
                                // currentqty keeps the balance as it was before this draw.
                                itTransContentValues.put("currentqty", sqlValue(origBalanceQty));

                                itTransContentValues.put("transactiondate", sqlValue(transactionDate));
                                itTransContentValues.put("companyid", sqlValue(companyUUID));
                                // itemprice is the sale price of the line, unlike the cost-based
                                // price returnAllItems records.
                                itTransContentValues.put("itemprice", sqlValue(price));

                                itTransContentValues.put("description", "POS");
                                itTransContentValues.put("currency", "");
                                itTransContentValues.put("refuuid", sqlValue(posUUID));
                                itTransContentValues.put("refuuid1", sqlValue(posDetailUUID));
                                itTransContentValues.put("refuuid2", sqlValue(serialuuid));
                                itTransContentValues.put("refuuid3", "");
                                itTransContentValues.put("vendoruuid", sqlValue(vendoruuid));
                                itTransContentValues.put("offline", 1);
                                db.insert("inventoryitem_transaction", null, itTransContentValues);
                            }
                        }
                    }

                    // The on-hand cache moves by the negated quantity for every non-dummy line,
                    // including lines with no balance entries, e.g. quantity 3 gives -3.0 and
                    // quantity -2 gives +2.0.
                    List<OnHandCacheList> onHandCacheLists = new ArrayList<>();
                    onHandCacheLists.add(new OnHandCacheList(
                            itemUUID, Double.valueOf(-nQty.doubleValue()), locationUUID));
                    InventoryItem.updateOnHandCache(db, onHandCacheLists);
                }

                // Runs only when the deduction loop found a balance row, passing the recorded
                // entries to getItemCostBalanceuuidList.
                if (!(balanceuuid.equals(""))) {
                    getItemCostBalanceuuidList(context, srvcstring, itemUUID);
                }

                String taxAmountStr;
                if (varTaxEnabled) {
                    if (taxType.equals("Percentage") || taxType.equals("Inclusive Percentage") || taxType.equals("Inclusive Percent")) {
                        taxAmountStr = taxAmount + "%";
                    }
                }

                ContentValues mContentValue;
                // With staff assigned, the extension row keeps only the first id of the
                // comma-separated list, while saveDoc_Service_By records one doc_service_by row
                // per id.
                if (!(adminuuid.equals(""))) {
                    mContentValue = new ContentValues();
                    mContentValue.put("companyid", sqlValue(companyUUID));
                    mContentValue.put("posdtluuid", sqlValue(posDetailUUID));
                    mContentValue.put("adminuuid", sqlValue(adminuuid.split(",", -1)[0]));
                    mContentValue.put("priceuuid", sqlValue(priceUUID));
                    mContentValue.put("tax_type", sqlValue(taxType));
                    mContentValue.put("tax_amount", sqlValue(taxAmount));
                    mContentValue.put("tax_code", sqlValue(taxStaffuuid));
                    mContentValue.put("complete_date", sqlValue(completdate));

                    // insertOrThrow lets a failed insert propagate out of saveReceipt after the
                    // header and earlier lines are written; the branch below uses insert, which
                    // reports failure by its return value without throwing.
                    db.insertOrThrow("pos_detail_ext" + tableSuffix, null, mContentValue);

                    saveDoc_Service_By(db, companyUUID, posDetailUUID, adminuuid, 0, "", 0.0, IsDummy);
                } else {
                    mContentValue = new ContentValues();
                    mContentValue.put("companyid", sqlValue(companyUUID));
                    mContentValue.put("posdtluuid", sqlValue(posDetailUUID));
                    mContentValue.put("adminuuid", "");
                    mContentValue.put("priceuuid", sqlValue(priceUUID));
                    mContentValue.put("tax_type", sqlValue(taxType));
                    mContentValue.put("tax_amount", sqlValue(taxAmount));
                    mContentValue.put("tax_code", sqlValue(taxStaffuuid));
                    mContentValue.put("complete_date", sqlValue(completdate));

                    db.insert("pos_detail_ext" + tableSuffix, null, mContentValue);
                }

                // The cost row is keyed to the receipt (refuuid1), the line (refuuid2) and the
                // line position (ref), with cost_price from field 30 and an empty costtypeuuid,
                // the kind of row updateReceipt deletes before re-inserting lines; it goes to
                // item_cost whatever IsDummy is, and failures are caught and dropped.
                String itemCostSql = "Insert into item_cost(item_cost_uuid, companyid, refuuid1, refuuid2, ref, itemuuid, cost_price, costtypeuuid, description, datecreation, created_by, offline)"
                        + " values (?, ?, ?, ?, ?, ?, ?, '', '', CURRENT_TIMESTAMP, ?, '1')";
                try {
                    db.execSQL(itemCostSql, new Object[]{sqlValue(UUID.randomUUID().toString()), sqlValue(companyUUID)
                            , sqlValue(posUUID), sqlValue(posDetailUUID), sqlValue(i), sqlValue(itemUUID)
                            , sqlValue(buyItemCost), sqlValue(currentAdminID)});
                } catch (Exception ex) {
                    ex.toString();
                }

                ttlItemPriceExTax = Double.parseDouble(price) * Double.parseDouble(itemQty) - Double.parseDouble(discount);

                ItemDetail item = new ItemDetail();
                // unitPrice nets the line discount per unit and discount_percentage expresses it
                // against the price, e.g. price 10, quantity 4 and discount 2 give 10 − 2 / 4 =
                // 9.5 and 2 / 4 / 10 × 100 = 5.0.
                item.unitPrice = Double.parseDouble(price) - Double.parseDouble(discount) / Double.parseDouble(itemQty);
                item.qty = Double.valueOf(itemQty);
                // With a price of 0 this double division yields NaN or Infinity instead of
                // throwing.
                item.discount_percentage = Double.parseDouble(discount) / Double.parseDouble(itemQty) / Double.parseDouble(price) * 100;
                // Tax is attached only when field 25 is positive and the ItemTag at the same
                // position exists with tax_enabled "1"; itemTagArr needs at least as many entries
                // as there are item strings.
                if (Double.parseDouble(taxAmount) > 0) {
                    String tax_enabled = "0";
                    if (itemTagArr[i] != null) {
                        if (itemTagArr[i].tax_enabled.contentEquals("1")) {
                            tax_enabled = "1";
                        }
                    }
                    if (tax_enabled.contentEquals("1")) {
                        item.tax = TaxCls.getTaxChargeString(taxType, taxAmount);
                        item.tax_type = taxType;
                    }
                }

                ttlItems[i] = item;
                i++;
            }
        }

        // An empty receipt discount counts as "0" both in the totals and in the stored payment
        // rows.
        String discountAmt = discAmt.equals("") ? "0" : discAmt;

        Double totalnetsales = ttlItemPriceExTax - Double.parseDouble(discountAmt);

        // The service header sets type and rate: "10%" gives Percentage with rate 10, "5" gives
        // Amount with rate 5, and "" or "0" give an empty type with rate 0. Text that is not a
        // number with an optional "%" makes valueOf throw.
        String ttlsrvc = srvcHeader.replace("%", "");
        Double srvcRate = Double.valueOf(TextUtils.isEmpty(ttlsrvc) ? "0" : ttlsrvc);
        String vserviceChargePercent;
        if (srvcHeader.contains("%")) {
            vserviceChargePercent = "Percentage";
        } else if (srvcRate > 0.0) {
            vserviceChargePercent = "Amount";
        } else {
            vserviceChargePercent = "";
        }

        // The overall tax rate comes from the taxamount preference, "0" by default, and must parse
        // as a number.
        Double otax = Double.valueOf(varTaxAmount);
        Double vtotal = TaxCls.getTotalItem(ttlItems);
        Double service_charge_value = 0.0;
        Pair<TaxCls.ServiceType, Double> serviceChargePair = TaxCls.getServiceChargePair(vserviceChargePercent, srvcRate);
        // The totals take the receipt discount, coupon and third-party card amounts together as
        // one deduction, with the service charge value passed as 0.
        double totalValue_inclusive_tax_and_srvc = TaxCls.getTotalValueInclusiveTaxAndSrvc(ttlItems, vtotal,
                Double.valueOf(Double.parseDouble(discountAmt) + couponAmount + thirdPartyCardAmount), service_charge_value, serviceChargePair);
        Double totalValue_taxed = TaxCls.getTotalValueTaxed(ttlItems, vtotal,
                Double.valueOf(Double.parseDouble(discountAmt) + couponAmount + thirdPartyCardAmount), service_charge_value,
                Double.valueOf(varTaxAmount));
        // Tourism tax value is added on top of the inclusive and taxed totals to form the amount
        // owed.
        Double grandTotal = totalValue_inclusive_tax_and_srvc + totalValue_taxed + tourismTaxValue;
        Double roundingAdjustment = grandTotal - (totalValue_inclusive_tax_and_srvc + totalValue_taxed + tourismTaxValue);

        String tourism_tax_enabled = tourismEnabled ? "1" : "0";
        // One pos_payment row per receipt; numbers pass through sqlValue, so they are stored as
        // Java text such as "12.5", and the requested payment type is stored before any voucher
        // remapping below.
        ContentValues mPosPayment = new ContentValues();
        mPosPayment.put("transno", sqlValue(newTransNo));
        mPosPayment.put("companyid", sqlValue(companyUUID));
        mPosPayment.put("posuuid", sqlValue(posUUID));
        mPosPayment.put("payment_type", sqlValue(recpayment.payment_type));
        mPosPayment.put("amount", sqlValue(grandTotal));
        mPosPayment.put("paidamount", sqlValue(ttlPaid));
        mPosPayment.put("insertby", sqlValue(currentAdminID));
        mPosPayment.put("cc_no", sqlValue(recpayment.cc_no));
        mPosPayment.put("card_type", sqlValue(recpayment.card_type));
        mPosPayment.put("bank_name", sqlValue(recpayment.bank_name));
        mPosPayment.put("discount", sqlValue(discountAmt));
        mPosPayment.put("check_no", sqlValue(recpayment.check_no));
        mPosPayment.put("cc_expiration", sqlValue(recpayment.cc_expiration));
        mPosPayment.put("voucher", sqlValue(voucherValue));
        mPosPayment.put("otax_type", "Percentage");
        mPosPayment.put("otax_amount", sqlValue(otax));
        mPosPayment.put("s_charge_type", sqlValue(vserviceChargePercent));
        mPosPayment.put("s_charge_amount", sqlValue(srvcRate));
        mPosPayment.put("otax_value", sqlValue(totalValue_taxed));
        mPosPayment.put("s_charge_value", sqlValue(service_charge_value));
        mPosPayment.put("coupon_value", sqlValue(couponAmount));
        mPosPayment.put("third_voucher_value", sqlValue(thirdPartyCardAmount));
        mPosPayment.put("rounding_adjustment", sqlValue(roundingAdjustment));
        // Prepaid and redeem values start at 0 here; updateReceipt fills them from prepaid and
        // redemption item lines.
        mPosPayment.put("prepaid_value", "0");
        mPosPayment.put("redeem_value", "0");
        mPosPayment.put("tourism_tax_enabled", tourism_tax_enabled);
        mPosPayment.put("tourism_tax_type", sqlValue(tourismType));
        mPosPayment.put("tourism_tax_amount", sqlValue(tourismTaxAmount));
        mPosPayment.put("tourism_tax_value", sqlValue(tourismTaxValue));
        db.insert("pos_payment" + tableSuffix, null, mPosPayment);

        Double mPaidAmount;
        // The paid amount is capped at what is owed including prepaid and redeem credits, e.g.
        // total 50 with no credits and 60 tendered gives 50, while 40 tendered stays 40; the raw
        // tender goes to the history row's tendered column. prePaidCredit and redeemCredit must be
        // non-null.
        if (ttlPaid > grandTotal + prePaidCredit + redeemCredit) {
            mPaidAmount = grandTotal + prePaidCredit + redeemCredit;
        } else {
            mPaidAmount = ttlPaid;
        }

        // Voucher tenders get their own history rows with zero amounts, one for a coupon amount
        // and one for a third-party card amount, each built from the shared voucherHist values.
        if (couponAmount > 0.0 || thirdPartyCardAmount > 0.0) {
            String voucherTableName = "pos_payment_hist" + tableSuffix;
            ContentValues voucherHist = new ContentValues();
            voucherHist.put("pos_payment_hist_uuid", sqlValue(UUID.randomUUID().toString()));
            voucherHist.put("transno", sqlValue(newTransNo));
            voucherHist.put("companyid", sqlValue(companyUUID));
            voucherHist.put("posuuid", sqlValue(posUUID));
            voucherHist.put("amount", "0.00");
            voucherHist.put("paidamount", "0.00");
            voucherHist.put("tendered", "0.00");
            voucherHist.put("insertby", sqlValue(currentAdminID));
            voucherHist.put("cc_no", "");
            voucherHist.put("card_type", "");
            voucherHist.put("bank_name", "");
            voucherHist.put("discount", "0.00");
            voucherHist.put("check_no", "");
            voucherHist.put("cc_expiration", "");
            voucherHist.put("voucher", sqlValue(voucherValue));
            voucherHist.put("otax_type", "Percentage");
            voucherHist.put("otax_amount", "0.00");
            voucherHist.put("s_charge_type", sqlValue(vserviceChargePercent));
            voucherHist.put("s_charge_amount", "0.00");
            voucherHist.put("remark", sqlValue(remark));
            voucherHist.put("allowance_employee_uuid", "");
            voucherHist.put("room_no", "");
            voucherHist.put("privilege_card_no", "");
            voucherHist.put("cc_service_percent", "0");
            voucherHist.put("cc_service_amount", "0");
            voucherHist.put("cc_trace_no", "");
            voucherHist.put("cc_approval_code", "");
            voucherHist.put("other_percent", "0");
            voucherHist.put("other_amount", "0");
            voucherHist.put("offline", "1");
            if (couponAmount > 0.0) {
                insertVoucherHist(db, voucherTableName, voucherHist, "14", "Coupon");
            }
            if (thirdPartyCardAmount > 0.0) {
                insertVoucherHist(db, voucherTableName, voucherHist, "17", "3rd Party Voucher");
            }
            if (Double.parseDouble("0") > 0.0) {
                insertVoucherHist(db, voucherTableName, voucherHist, "9", "Prepaid Credit");
            }
            if (Double.parseDouble("0") > 0.0) {
                insertVoucherHist(db, voucherTableName, voucherHist, "5", "Redeem");
            }
            // If the main payment type is one of the voucher types handled here, the main history
            // row is written as type "1", "Cash"; this also changes the caller's ReceiptPayment
            // object.
            if (recpayment.payment_type.equals("14") || recpayment.payment_type.equals("17")
                    || recpayment.payment_type.equals("9") || recpayment.payment_type.equals("5")) {
                recpayment.payment_type = "1";
                recpayment.payment_type_name = "Cash";
            }
        }

        // The main history row records the total, the capped paid amount and the raw tender, with
        // payment type and name taken from recpayment after any remapping above.
        ContentValues mPaymentHist = new ContentValues();
        mPaymentHist.put("pos_payment_hist_uuid", sqlValue(UUID.randomUUID().toString()));
        mPaymentHist.put("transno", sqlValue(newTransNo));
        mPaymentHist.put("companyid", sqlValue(companyUUID));
        mPaymentHist.put("posuuid", sqlValue(posUUID));
        mPaymentHist.put("payment_type", sqlValue(recpayment.payment_type));
        mPaymentHist.put("amount", sqlValue(grandTotal));
        // mPaidAmount is the capped value, so change given back is not counted as paid.
        mPaymentHist.put("paidamount", sqlValue(mPaidAmount));
        mPaymentHist.put("tendered", sqlValue(ttlPaid));
        mPaymentHist.put("insertby", sqlValue(currentAdminID));
        mPaymentHist.put("cc_no", sqlValue(recpayment.cc_no));
        mPaymentHist.put("card_type", sqlValue(recpayment.card_type));
        mPaymentHist.put("bank_name", sqlValue(recpayment.bank_name));
        mPaymentHist.put("discount", sqlValue(discountAmt));
        mPaymentHist.put("check_no", sqlValue(recpayment.check_no));
        mPaymentHist.put("cc_expiration", sqlValue(recpayment.cc_expiration));
        mPaymentHist.put("voucher", sqlValue(voucherValue));
        mPaymentHist.put("otax_type", "Percentage");
        mPaymentHist.put("otax_amount", sqlValue(otax));
        mPaymentHist.put("s_charge_type", sqlValue(vserviceChargePercent));
        mPaymentHist.put("s_charge_amount", sqlValue(srvcRate));
        mPaymentHist.put("remark", sqlValue(remark));
        mPaymentHist.put("allowance_employee_uuid", sqlValue(recpayment.allowance_customeruuid));
        mPaymentHist.put("room_no", sqlValue(recpayment.room_no));
        mPaymentHist.put("privilege_card_no", sqlValue(recpayment.privilege_card));
        mPaymentHist.put("payment_type_name", sqlValue(recpayment.payment_type_name));
        mPaymentHist.put("cc_service_percent", sqlValue(recpayment.cc_service_percent));
        mPaymentHist.put("cc_service_amount", sqlValue(recpayment.cc_service_amount));
        mPaymentHist.put("cc_trace_no", sqlValue(recpayment.cc_trace_no));
        mPaymentHist.put("cc_approval_code", sqlValue(recpayment.cc_approval_code));
        mPaymentHist.put("other_percent", sqlValue(recpayment.other_percent));
        mPaymentHist.put("other_amount", sqlValue(recpayment.other_amount));
        mPaymentHist.put("offline", "1");
        db.insert("pos_payment_hist" + tableSuffix, null, mPaymentHist);

        // The receipt counter preference is advanced for dummy receipts too, since updateTransNo
        // does not act on the flag.
        updateTransNo(context, posUUID, IsDummy, companyUUID);
        // Recomputes the distributed discount, service charge and tax for this receipt only, on
        // the still-open connection.
        updateReceipts(db, 0, posUUID, 0, 0, companyUUID, dbVer);
        // Closed last, after every helper that shares db has run.
        db.close();
        return posUUID;
    }

    /**
     * Unpacks "header(^h^)items" and, when the header names an existing receipt, rewrites it
     * through updateReceipt as a cash payment; the result is "" in every case. Header fields are
     * "~~"-separated: 0 customer uuid, 1 table, 2 waiter, 3 customer id, 4 posuuid, 5 receipt
     * number, 6 status, 9 paid, 10 change and 11 service-charge flag.
     */
    public String pos_btnCashClick(final Context context, final String itemStr, final String companyUUID, final String locationUUID) {

        // Split header and item strings
        String[] mSpiltTTlItemParams = itemStr.split("\\(\\^h\\^\\)");
        // splitToItemArr turns field 4 of each item into an amount, which updateReceipt then reads
        // as the line discount, e.g. price 20 with "10" becomes a discount of 2.0.
        String[] itemArr = splitToItemArr(mSpiltTTlItemParams[1]);
        // Split without a limit drops trailing empty fields, so field 11 must be non-empty for
        // index 11 to exist; fields 9 and 10 must be numbers.
        String[] itemStrArr = mSpiltTTlItemParams[0].split("~~");
        String customeruuid = itemStrArr[0];
        String tableNo = itemStrArr[1];
        String waiterStr = itemStrArr[2];
        String customerIdStr = itemStrArr[3];
        String posUuid = itemStrArr[4];
        String transNo = itemStrArr[5];
        String status = itemStrArr[6];
        Double paidAmount = Double.valueOf(itemStrArr[9]);
        Double changeAmount = Double.valueOf(itemStrArr[10]);
        String hasServiceCharge = itemStrArr[11];
        // This path pays in cash, which is also what lets the petty-cash entry below run.
        ReceiptPayment receiptPayment = new ReceiptPayment();
        receiptPayment.payment_type = "1";
        receiptPayment.payment_type_name = "Cash";
        ItemTag[] itemTagArr = new ItemTag[itemArr.length];

        // Item uuids are collected first so all tags come from one getItemTagAll call.
        List<String> itemUUIDList = new ArrayList<>();
        for (String itemstr : itemArr) {
            itemUUIDList.add(itemstr.split("~~")[0]);
        }

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ItemTag[] itemTagAll = InventoryItem.getItemTagAll(db, companyUUID, locationUUID, itemUUIDList);
        int t = 0;

        // Matches each item to the first tag with the same item uuid, keeping itemTagArr aligned
        // with itemArr by position; items without a tag leave a null slot.
        for (String itemstr : itemArr) {
            String itemuuid = itemstr.split("~~")[0];
            for (ItemTag itemTag : itemTagAll) {
                if (itemTag.itemuuid.contentEquals(itemuuid)) {
                    itemTagArr[t] = itemTag;
                    break;
                }
            }
            t++;
        }

        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Service charge settings are read here only to build the service string passed to
        // updateReceipt.
        Boolean getOverallsrvc_enabled = mPreferences.getBoolean("getOverallsrvc_enabled", false);
        String getOverallsrvc_txt = mPreferences.getString("getOverallsrvc_txt", "");

        Boolean Srvcenabled = mPreferences.getBoolean("varSrvcEnabled", false);
        Boolean Srvconline = mPreferences.getBoolean("varSrvcOnline", false);
        String srvcAmount = mPreferences.getString("varSrvcAmount", "");
        String srvcType = mPreferences.getString("varSrvcType", "");
        StringFunction sf = new StringFunction();
        // An empty posuuid means there is no receipt to update, so nothing is written.
        if (!(posUuid.equals(""))) {
            Date defaultDate;
            try {
                // A fixed default date for the due, warranty and service columns; if parsing fails
                // the value is null and updateReceipt stores those columns as empty strings.
                defaultDate = FormatHelper.DATE_SERVER.parse("2000-1-1 00:00:01");
            } catch (ParseException e) {
                e.printStackTrace();
                defaultDate = null;
            }

            // Without the service flag the header is "0", which updateReceipt reads as type Amount
            // with rate 0.0.
            String srvcString = hasServiceCharge.equals("1")
                    ? sf.srvc_string(context, getOverallsrvc_enabled, getOverallsrvc_txt, Srvcenabled, Srvconline, srvcAmount, srvcType)
                    : "0";

            // Besides the parsed values this passes blank customer name and contact, discount "0",
            // zero voucher, coupon, prepaid, third-party, tourism and redeem amounts, no
            // petty-cash stack, tourism disabled and updatetransactdate true, so the receipt date
            // is reset to now; the waiter and customer id fields must parse as integers and an
            // empty table field becomes 0.
            updateReceipt(context, transNo, posUuid, itemArr, itemTagArr, paidAmount, ""
                    , "", "0", customeruuid, receiptPayment, 0.0
                    , Integer.valueOf(waiterStr), TextUtils.isEmpty(tableNo) ? 0 : Integer.parseInt(tableNo), ""
                    , defaultDate, defaultDate, defaultDate, srvcString
                    , Integer.valueOf(customerIdStr), status, true, null, null, null, null, null, null
                    , null, "", "", 0.0, 0.0, 0.0, null, false, "", 0.0, 0.0
                    , 0.0);

            // Records the net cash taken, e.g. 50 paid with 7.5 change books 42.5 as petty cash.
            if (receiptPayment.payment_type.equals("1") && paidAmount > 0.0) {
                insertPettyCash(context, paidAmount - changeAmount, posUuid, transNo, customeruuid, companyUUID);
            }
        }

        return "";
    }

    /**
     * Fills placeholders in prepared text; the longer "receiptpayment.payment_type_name" is
     * replaced first, because replacing "receiptpayment.payment_type" first would also hit its
     * start and leave "_name" behind the id. For example
     * "receiptpayment.payment_type_name,receiptpayment.payment_type" with "17" and "3rd Party
     * Voucher" becomes "3rd Party Voucher,17".
     */
    public String saveOfflineNThirdPartyVoucher(final String insertPos_payment_hist_aft_Update, final String paymentTypeId
            , final String ReplacePaymentType) {
        return insertPos_payment_hist_aft_Update.replace("receiptpayment.payment_type_name", ReplacePaymentType)
                .replace("receiptpayment.payment_type", paymentTypeId);
    }

    /**
     * Stores newTransNo as the current receipt number unless IsDummy is true, then reads the
     * number back into mCurrentReceiptNo with i as fallback when no matching row exists; the
     * result is true in every case.
     */
    public Boolean SetRecptNo(final SQLiteDatabase db, final String newTransNo, final String posUUID, final Boolean IsDummy, Integer i) {

        if (!IsDummy) {
            // An empty pos_transno table gets its first row; otherwise every row with an empty or
            // null receipt_terminal is updated, and if there is none nothing changes and the read
            // below returns the fallback.
            if (DatabaseUtils.queryNumEntries(db, "pos_transno") == 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("receipt_no", newTransNo);
                db.insert("pos_transno", null, contentValues);
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("receipt_no", newTransNo);
                db.update("pos_transno", contentValues, "receipt_terminal = '' OR receipt_terminal IS NULL", null);
            }
        }

        this.mCurrentReceiptNo = getReceiptNo(db, i);

        return true;
    }

    /**
     * Reads receipt_no from the first pos_transno row with an empty or null receipt_terminal; with
     * no such row it returns newTransactionNumber as text, e.g. 42 gives "42".
     */
    public static String getReceiptNo(final SQLiteDatabase database, final Integer newTransactionNumber) {
        String transactionNumber = "";

        final String POS_TRANSACTION_TABLE_NAME = "pos_transno";
        final String[] TRANSACTION_COLUMN_NAME = new String[]{"receipt_no"};
        final String POS_WHERE_CLAUSE = "(receipt_terminal = '' OR receipt_terminal IS NULL)";
        Cursor mCursor = database.query(POS_TRANSACTION_TABLE_NAME, TRANSACTION_COLUMN_NAME, POS_WHERE_CLAUSE, null, null, null, null);
        if (mCursor.moveToFirst()) {
            transactionNumber = mCursor.getString(0);
        } else
            transactionNumber = String.valueOf(newTransactionNumber);
        mCursor.close();
        return transactionNumber;
    }

    /**
     * Returns "" for an empty posuuid without querying, and "" when no receipt matches; COALESCE
     * also turns a null transno into "".
     */
    public static String getReceiptNo(final SQLiteDatabase database, final String posUuid) {
        if (TextUtils.isEmpty(posUuid)) {
            return "";
        }

        final String POS_TABLE_NAME = "pos p";
        final String[] COLUMN_NAMES = new String[]{"COALESCE(p.transno, '')"};
        final String WHERE_CLAUSE = "p.posuuid = ?";
        final String[] WHERE_ARGUMENTS = new String[]{posUuid};

        Cursor mCursor = database.query(POS_TABLE_NAME, COLUMN_NAMES, WHERE_CLAUSE, WHERE_ARGUMENTS, null, null, null);
        String TransactionNo = "";
        if (mCursor.moveToFirst()) {
            TransactionNo = mCursor.getString(0);
        }
        mCursor.close();
        return TransactionNo;
    }

    /**
     * Runs the three PettyCash steps in order (receipt lookup, ledger entry, limit check); the
     * amount is passed as its Java text, e.g. 42.5 as "42.5".
     */
    public void insertPettyCash(final Context context, final Double pettyCashAmount
            , final String posUuid, final String transno, final String customeruuid, final String companyUUID) {

        PettyCash objPettyCash = new PettyCash();
        objPettyCash.getPettyCashPOSuuid(context, posUuid, companyUUID);
        objPettyCash.insertPettyCashGLedger(context, posUuid, transno
                , String.valueOf(pettyCashAmount), customeruuid, "", companyUUID);
        objPettyCash.checkPettyCashLimit(context, companyUUID);
    }

    /**
     * Writes one posdetail_temp row per map entry on its own connection, closed at the end; every
     * value is bound as text, so a quantity of 2 is stored as "2.0".
     */
    public void insertPosDtlTemp(final Context context, final String posUuid
            , final HashMap<String, Double> items, final String varcompanyUUID) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        for (String itemUUID : items.keySet()) {
            String sql = "insert into posdetail_temp (itemuuid,itemqty,posuuid,companyid) values (?,?,?,?)";
            db.execSQL(sql, new Object[]{String.valueOf(itemUUID), String.valueOf(items.get(itemUUID))
                    , String.valueOf(posUuid), String.valueOf(varcompanyUUID)});
        }
        db.close();
    }

    /**
     * Decides whether receipt posuuid counts as paid. When several pos_payment rows exist, the
     * values of the last one read are used. A non-cash type compares the payment history total
     * with the amount due; a cash type compares the stored paid amount with the amount due.
     */
    public Boolean isPaid(final SQLiteDatabase db, final String posuuid, final boolean allowNotPayWithZeroTrans) {
        final String POS_PAYMENT_TABLE_NAME = "pos_payment pp";
        final String[] COLUMN_NAME = new String[]{"COALESCE(pp.paidamount, 0.00) AS paidamount", "COALESCE(pp.amount, 0) AS amount", "pp.payment_type"};
        final String WHERE_CLAUSE = "pp.posuuid = ?";
        final String[] WHERE_ARGUMENTS = new String[]{posuuid};

        Cursor mCursor = db.query(POS_PAYMENT_TABLE_NAME, COLUMN_NAME, WHERE_CLAUSE, WHERE_ARGUMENTS, null, null, null);
        Double paidamount = 0.0;
        Double amountdue = 0.0;
        int paymenttype = 0;
        while (mCursor.moveToNext()) {
            paidamount = mCursor.getDouble(mCursor.getColumnIndex("paidamount"));
            amountdue = mCursor.getDouble(mCursor.getColumnIndex("amount"));
            paymenttype = mCursor.getInt(mCursor.getColumnIndex("payment_type"));
        }
        mCursor.close();

        if (paymenttype != 1) { // Bukan Cash
            // Example: amount due 80 with history rows of 50 and 30 sums to 80, which counts as
            // paid. With no pos_payment row the type stays 0 and this branch runs against an
            // amount due of 0.
            Double paidTmp = getTotalPaymentHistory(db, posuuid);
            if (paidTmp >= amountdue)
                return true;
            return false;
        } else { // Cash
            // Not paid when the paid amount is below the amount due, or when nothing is due but
            // something was paid, e.g. due 50 with 40 paid or due 0 with 5 paid; due 50 with 50
            // paid falls through.
            if ((!(amountdue <= paidamount) && (paymenttype == 1 || paymenttype == 7 || paymenttype == 9) || amountdue == 0.0)
                    && (amountdue != 0.0 || paidamount != 0.0))
                return false;
            // When both are 0 the result depends on allowNotPayWithZeroTrans: true makes such a
            // receipt unpaid, false makes it paid.
            if (allowNotPayWithZeroTrans && amountdue == 0.0 && paidamount == 0.0)
                return false;
            return true;
        }
    }

    /**
     * Returns the distinct payment types in the receipt's history, with GROUP BY removing
     * duplicates; with no history rows the result is a one-element array holding an empty string.
     */
    public String[] paymentTypeHist(final SQLiteDatabase db, final String posuuid) {

        final String PAYMENTTYPE_HIST_TABLE_NAME = "pos_payment_hist";
        final String[] COLUMN_NAME = new String[]{"payment_type"};
        final String WHERE_CLAUSE = "posuuid = ?";
        final String[] WHERE_ARGUMENTS = new String[]{posuuid};

        String[] paymentTypes;
        Cursor mCursor = db.query(PAYMENTTYPE_HIST_TABLE_NAME, COLUMN_NAME, WHERE_CLAUSE, WHERE_ARGUMENTS, "payment_type", null, null);
        StringBuilder paymentType = new StringBuilder();
        while (mCursor.moveToNext()) {
            if (paymentType.toString().equals("")) {
                paymentType = new StringBuilder(mCursor.getString(mCursor.getColumnIndex("payment_type")));
            } else {
                paymentType.append(",");
                paymentType.append(mCursor.getString(mCursor.getColumnIndex("payment_type")));
            }
        }
        mCursor.close();
        paymentTypes = paymentType.toString().split(",");
        return paymentTypes;
    }

    /**
     * For each detail line of the voided receipt, writes a cust_credit_trans row with the negated
     * line price and negated standard price and lowers the customer's credit balance by the
     * standard price, e.g. price "30" and standard price "25" give "-30", "-25" and a balance
     * lower by 25.
     */
    public static void deductVoidedReceiptPrepaidCredit(final SQLiteDatabase database, final String posUUID, final String companyUUID) {
        final String POS_TABLE_NAME = "pos p";
        final String POSDETAIL_TABLE_NAME = "posdetail pd";
        final String INVENTORYITEM_TABLE_NAME = "inventoryitem i";
        final String[] COLUMN_NAMES = new String[]{
                "p.customeruuid", "pd.itemuuid", "COALESCE(i.standard_price, 0) AS standard_price", "pd.price"
        };
        // Left joins keep lines whose item row is missing; COALESCE then gives a standard price of
        // 0.
        final String JOINED_TABLE_NAME = POS_TABLE_NAME
                + " LEFT JOIN " + POSDETAIL_TABLE_NAME + " ON pd.posuuid = p.posuuid"
                + " LEFT JOIN " + INVENTORYITEM_TABLE_NAME + " ON i.itemuuid = pd.itemuuid";
        final String WHERE_CLAUSE = "p.posuuid = ?";
        final String[] WHERE_ARGUMENTS = new String[]{posUUID};

        Cursor mCursor = database.query(JOINED_TABLE_NAME, COLUMN_NAMES, WHERE_CLAUSE, WHERE_ARGUMENTS, null, null, null);
        String transactionUUID;
        String customerUUID;
        String itemUUID;
        String itemString;
        String posPrice;
        String itemCredit;
        String creditString;
        String insertDate;
        while (mCursor.moveToNext()) {
            transactionUUID = UUID.randomUUID().toString();
            customerUUID = mCursor.getString(mCursor.getColumnIndex("customeruuid"));
            itemUUID = mCursor.getString(mCursor.getColumnIndex("itemuuid"));
            posPrice = mCursor.getString(mCursor.getColumnIndex("price"));
            // The minus sign is prefixed to the stored text rather than computed, so the digits
            // stay exactly as stored.
            itemCredit = String.format("-%s", posPrice);
            itemString = mCursor.getString(mCursor.getColumnIndex("standard_price"));
            creditString = String.format("-%s", itemString);
            insertDate = FormatHelper.DATE_SERVER.format(new Date());
            final String CUST_CREDIT_TRANS_TABLE_NAME = "cust_credit_trans";
            ContentValues contentValuestrans = new ContentValues();
            contentValuestrans.put("transactionuuid", transactionUUID);
            contentValuestrans.put("companyid", companyUUID);
            contentValuestrans.put("customeruuid", customerUUID);
            contentValuestrans.put("itemuuid", itemUUID);
            contentValuestrans.put("priceuuid", "");
            contentValuestrans.put("currency_code", "MYR");
            contentValuestrans.put("currency_rate", "1");
            contentValuestrans.put("price", itemCredit);
            contentValuestrans.put("credit", creditString);
            contentValuestrans.put("insertdate", insertDate);
            contentValuestrans.put("offline", "1");
            database.insert(CUST_CREDIT_TRANS_TABLE_NAME, null, contentValuestrans);

            // Binds the standard price text and the customer uuid; SQLite converts numeric-looking
            // text for the subtraction.
            String sql = "update customer set credit_balance_decimal = credit_balance_decimal - ? where customeruuid = ?";
            database.execSQL(sql, new String[]{itemString, customerUUID});
        }
        mCursor.close();
    }

    /**
     * Replaces the service staff of a detail line: existing rows are retired with offline '3' and
     * one row is inserted per comma-separated admin id, each with commission 0. An empty
     * servicedByWhom returns before anything is retired, so the previous staff rows stay.
     */
    public static void saveDoc_Service_By(final SQLiteDatabase database, final String companyId, final String posDetailUuid
            , final String servicedByWhom, Integer alert, final String service_staff_uuid, Double commission, final Boolean isDummy) {
        if (TextUtils.isEmpty(servicedByWhom)) {
            return;
        }

        deleteDoc_Service_By(database, posDetailUuid, companyId);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.getTime();
        calendar.add(Calendar.DATE, 1);
        calendar.add(Calendar.SECOND, -1);
        calendar.getTime();

        final String DOC_SERVICE_BY_TABLE_NAME = "doc_service_by";
        ContentValues contentValues;
        // FormatHelper.splitCommaString supplies the ids, and each gets its own doc_service_by
        // uuid.
        String[] servicedByWhomId = FormatHelper.splitCommaString(servicedByWhom);
        for (String id : servicedByWhomId) {
            String docsrvcbyuuid = UUID.randomUUID().toString();

            contentValues = new ContentValues();
            contentValues.put("docsrvcbyuuid", docsrvcbyuuid);
            contentValues.put("companyid", companyId);
            contentValues.put("posdtluuid", posDetailUuid);
            contentValues.put("adminuuid", id);
            contentValues.put("commission", Double.valueOf(0.0));
            contentValues.put("offline", "1");
            database.insert(DOC_SERVICE_BY_TABLE_NAME, null, contentValues);
        }
    }

    /**
     * Retires rather than deletes: rows for the company and detail line stay in the table with
     * offline '3'.
     */
    public static void deleteDoc_Service_By(final SQLiteDatabase database, final String posDetailUuid, final String companyId) {

        ContentValues contentValues;
        final String DOC_SERVICE_BY_TABLE_NAME = "doc_service_by";
        contentValues = new ContentValues();
        contentValues.put("offline", "3");
        final String WHERE_CLAUSE = "companyid = ?" + " AND posdtluuid = ?";
        final String[] WHERE_ARGUMENTS = new String[]{companyId, posDetailUuid};
        database.update(DOC_SERVICE_BY_TABLE_NAME, contentValues, WHERE_CLAUSE, WHERE_ARGUMENTS);

    }

    /**
     * Records goods-exchange entries against a new detail line and, for entries flagged to return
     * on hand, puts the old item back into stock. Entries are split by
     * FormatHelper.PATTERN_ITEM_OPTION and each carries six "|^|"-separated fields: old detail
     * uuid, quantity, amount, return flag, balance id and serial id. Nothing happens for dummy
     * receipts or an empty string.
     */
    public void saveDoc_goodsExchange(final SQLiteDatabase database, final String posUuid
            , final String posDetailUuid, final String goodsExchange, final Boolean IsDummy, final String companyId, final String locUUID) {
        if (!(IsDummy)) {
            if (goodsExchange.equals("")) {
                return;
            }
            final String[] allGoodsExchange = FormatHelper.PATTERN_ITEM_OPTION.split(goodsExchange);
            for (String itemGoodsExchange : allGoodsExchange) {
                String docgeuuid = UUID.randomUUID().toString();
                // The regex matches the literal "|^|"; split without a limit drops trailing empty
                // fields, so the six fields must end in a non-empty one for index 5 to exist.
                String[] detail = itemGoodsExchange.split("\\|\\^\\|");
                String refposdetailuuid = detail[0];
                String itemqty = detail[1];
                String amount = detail[2];
                String return_onhand = detail[3];
                String balanceuuid = detail[4];
                String serialuuid = detail[5];

                final String DOC_GOODS_EXCHANGE_TABLE_NAME = "doc_goods_exchange";
                ContentValues contentValuesDocGE = new ContentValues();
                contentValuesDocGE.put("docgeuuid", docgeuuid);
                contentValuesDocGE.put("companyid", companyId);
                contentValuesDocGE.put("posuuid", posUuid);
                contentValuesDocGE.put("posdetailuuid", posDetailUuid);
                contentValuesDocGE.put("refposdetailuuid", refposdetailuuid);
                contentValuesDocGE.put("itemqty", itemqty);
                contentValuesDocGE.put("amount", amount);
                contentValuesDocGE.put("return_onhand", return_onhand);
                contentValuesDocGE.put("balanceuuid", balanceuuid);
                contentValuesDocGE.put("serialuuid", serialuuid);
                contentValuesDocGE.put("offline", "1");
                database.insert(DOC_GOODS_EXCHANGE_TABLE_NAME, null, contentValuesDocGE);

                // Only return flag "1" touches stock; other entries are just recorded.
                if (return_onhand.equals("1")) {
                    final String POSDETAIL_TABLE_NAME = "posdetail";
                    final String[] COLUMN_NAME_ITEMUUID = new String[]{"itemuuid"};
                    final String WHERE_CLAUSE_REFPOSDETAILUUID = "posdetailuuid = ?";
                    final String[] WHERE_ARGUMENTS_REFPOSDETAILUUID = new String[]{refposdetailuuid};
                    Cursor mCursor = database.query(POSDETAIL_TABLE_NAME, COLUMN_NAME_ITEMUUID, WHERE_CLAUSE_REFPOSDETAILUUID, WHERE_ARGUMENTS_REFPOSDETAILUUID, null, null, null);
                    String itemUUID = "";
                    if (mCursor.moveToFirst()) {
                        itemUUID = mCursor.getString(mCursor.getColumnIndex("itemuuid"));
                    }
                    mCursor.close();
                    // The item comes from the original detail line; if that line is gone, no stock
                    // is returned for the entry.
                    if (!(TextUtils.isEmpty(itemUUID))) {
                        String transactionUUID = UUID.randomUUID().toString();
                        String transactionDate = FormatHelper.DATE_SERVER.format(new Date());

                        final String INVENTORYITEM_TRANSACTION_TABLE_NAME = "inventoryitem_transaction";
                        ContentValues contentValuesTrans = new ContentValues();
                        contentValuesTrans.put("transactionuuid", transactionUUID);
                        contentValuesTrans.put("locuuid", locUUID);
                        contentValuesTrans.put("itemuuid", itemUUID);
                        contentValuesTrans.put("itemqty", itemqty);
                        contentValuesTrans.put("transactiondate", transactionDate);
                        contentValuesTrans.put("companyid", companyId);
                        contentValuesTrans.put("itemprice", "0");
                        contentValuesTrans.put("description", "Item returned from goods exchange");
                        contentValuesTrans.put("refuuid", posUuid);
                        contentValuesTrans.put("refuuid1", refposdetailuuid);
                        contentValuesTrans.put("itemid", "0");
                        contentValuesTrans.put("balanceuuid", balanceuuid);
                        contentValuesTrans.put("refuuid2", serialuuid);
                        contentValuesTrans.put("offline", "1");
                        database.insert(INVENTORYITEM_TRANSACTION_TABLE_NAME, null, contentValuesTrans);

                        // The returned quantity goes to the on-hand cache as a positive amount,
                        // e.g. "2" gives +2.0.
                        OnHandCacheList[] onHandCacheLists = new OnHandCacheList[]{
                                new OnHandCacheList(itemUUID, Double.valueOf(itemqty), locUUID)};
                        onHandCacheLists[0].itemuuid = itemUUID;
                        onHandCacheLists[0].qty = Double.valueOf(itemqty);
                        onHandCacheLists[0].location = locUUID;
                        InventoryItem.updateOnHandCache(database, Arrays.asList(onHandCacheLists));
                        // The balance row is raised only when the entry names one, and the serial
                        // is reactivated only together with that balance change.
                        if (!balanceuuid.equals("")) {
                            final String INCENTORYITEM_BALANCE_TABLE_NAME = "inventoryitem_balance";
                            // The quantity text is bound and SQLite converts it for the addition.
                            String sql = "UPDATE " + INCENTORYITEM_BALANCE_TABLE_NAME + " SET balance = balance + ?, offline = '2' WHERE balanceuuid = ?";
                            String[] bindArgs = new String[]{itemqty, balanceuuid};
                            database.execSQL(sql, bindArgs);
                            if (!serialuuid.equals("")) {
                                final String INVNTORY_BARCODE_SET_TABLE_NAME = "inventory_barcode";
                                ContentValues contentValuesBarcode = new ContentValues();
                                contentValuesBarcode.put("offline", "2");
                                contentValuesBarcode.put("status", "active");
                                contentValuesBarcode.put("dtluuid", "");
                                String whereClause2 = "companyid = ?" + " AND serialuuid = ?";
                                String[] whereArgs2 = new String[]{companyId, serialuuid};
                                database.update(INVNTORY_BARCODE_SET_TABLE_NAME, contentValuesBarcode, whereClause2, whereArgs2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes outright every option row stored under this document id for the company, in the
     * table chosen by IsDummy.
     */
    public void deleteDoc_Option(final SQLiteDatabase database, final String posuuid, final Boolean IsDummy, final String varcompanyUUID) {
        final String DOC_OPTION_TABLE_NAME = String.format("doc_option%s", IsDummy ? "_dummy" : "");
        final String WHERE_CLAUSE = "companyid = ?" + " AND docuuid = ?";
        final String[] WHERE_ARGUMENTS = new String[]{varcompanyUUID, posuuid};
        database.delete(DOC_OPTION_TABLE_NAME, WHERE_CLAUSE, WHERE_ARGUMENTS);
    }

    /**
     * Replaces the option row of a document: returns at once for an empty option list, otherwise
     * deletes the old rows and writes one row for the first option group in the list, with name
     * and price from the item-group cache. updateReceipt passes a detail uuid as posuuid, so
     * options are stored per line there.
     */
    public void saveDoc_Option(final SQLiteDatabase database, final String posuuid
            , final String dtluuid, final Boolean IsDummy, final String companyUUID) {
        String tableSuffix = IsDummy ? "_dummy" : "";

        if (dtluuid.equals("")) {
            return;
        }
        this.deleteDoc_Option(database, posuuid, IsDummy, companyUUID);

        InventoryItem objInvtItem = new InventoryItem();
        final String allItemOP = dtluuid;
        final String[] listofItemOP = FormatHelper.PATTERN_ITEM_OPTION.split(allItemOP);
        if (listofItemOP.length > 0) {
            String itemarr = listofItemOP[0];
            // Option group name and price
            String[] q_group = InventoryItem.cache_item_group_uuid_group_name_price(database, itemarr).split("~~");
            // The cache result must hold name and price separated by "~~", otherwise index 1
            // fails.
            String groupname = q_group[0];
            String groupprice = q_group[1];
            String doc_op_uuid = UUID.randomUUID().toString();

            final String DOC_OPTION_TABLE_NAME = String.format("doc_option%s", tableSuffix);
            ContentValues contentValues = new ContentValues();
            contentValues.put("doc_op_uuid", doc_op_uuid);
            contentValues.put("companyid", companyUUID);
            contentValues.put("docuuid", posuuid);
            contentValues.put("itemgroupuuid", itemarr);
            contentValues.put("option_name", groupname);
            contentValues.put("option_price", groupprice);
            contentValues.put("offline", 1);
            database.insert(DOC_OPTION_TABLE_NAME, null, contentValues);
        }
    }

    /**
     * Returns the quantity-weighted unit cost of the balance entries in a srvcstring-style list,
     * e.g. 3 units at 2.0 and 2 units at 4.5 give (6 + 9) / 5 = 3.0. An empty list, or a total
     * value of 0 or less, gives 0.0.
     */
    public Double getItemCostBalanceuuidList(final Context context, final String balanceuuidList, final String itemuuid) {
        Double totalQty = 0.0, totalValue = 0.0, itemCost = 0.0;
        if (!(balanceuuidList.equals(""))) {
            String balanceuuidDtl[] = balanceuuidList.split(",", -1);
            for (String balanceuuIdStr : balanceuuidDtl) {
                String[] details = balanceuuIdStr.split("\\|", -1);
                String balanceuuid = details[0];
                String tmpQty = details[1];
                // Negative quantities count by their size, so the sign-flipped transaction form
                // and the drawn form weigh the same.
                if (Double.parseDouble(tmpQty) < 0) {
                    tmpQty = String.valueOf(Double.parseDouble(tmpQty) * -1);
                }
                String balanceQty = details[2];
                String vendoruuid = details[3];
                String balanceRemark = details[4];
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                final String INVENTORYITEM_BALANCE_TABLE_NAME = "inventoryitem_balance";
                // Unit cost is the batch cost divided by its initial quantity; retired or missing
                // rows contribute 0, and COALESCE turns a null result into 0.
                final String COLUMN_NAME_COST_PRICE_CUSTOMER = "COALESCE(itemcost/initialqty, 0) AS itemcost";
                final String WHERE_CLAUSE = "balanceuuid = ?" +
                        " AND (offline IS NULL OR offline != '3')";
                final String[] WHERE_ARGUMENTS = new String[]{balanceuuid};
                // A new connection is opened and closed for every entry.
                Cursor mCursor = db.query(INVENTORYITEM_BALANCE_TABLE_NAME, new String[]{COLUMN_NAME_COST_PRICE_CUSTOMER}, WHERE_CLAUSE, WHERE_ARGUMENTS, null, null, null);
                Double iprice = 0.0;
                if (mCursor.moveToFirst()) {
                    iprice = mCursor.getDouble(0);
                }
                mCursor.close();
                db.close();

                totalValue = totalValue + (iprice * Double.parseDouble(tmpQty));
                totalQty = totalQty + Double.parseDouble(tmpQty);
            }
        }

        if (totalValue > 0 && totalQty != 0) {
            itemCost = totalValue / totalQty;

        }
        return itemCost;
    }

    /**
     * Deletes the recurrence_item row outright by its uuid.
     */
    public void deleteRecurrItem(final SQLiteDatabase database, final String recUUID) {

        final String RECURRITEM_TABLE_NAME = "recurrence_item";
        final String WHERE_CLAUSE = "recurrence_item_uuid = ?";
        final String[] WHERE_ARGUMENTS = new String[]{recUUID};
        database.delete(RECURRITEM_TABLE_NAME, WHERE_CLAUSE, WHERE_ARGUMENTS);
    }

    /**
     * Copies the summed non-retired item_cost of a detail line into posdetail.itemcost when it is
     * above 0, then marks the receipt header offline '2'; the return value is 0.0 in every case.
     */
    public Double updateReceiptItemCost(final SQLiteDatabase database, final String posUUID, final String posDetailUUID) {

        final String ITEMCOST_TABLE_NAME = "item_cost";
        final String[] COLUMN_NAME = new String[]{"SUM(cost_price) AS cost"};
        final String WHERE_CLAUSE = "refuuid2 = ? AND (offline != '3' OR offline IS NULL)";
        final String[] WHERE_ARGUMENTS = new String[]{posDetailUUID};
        Cursor curItemCost = database.query(ITEMCOST_TABLE_NAME, COLUMN_NAME, WHERE_CLAUSE, WHERE_ARGUMENTS, null, null, null);

        curItemCost.moveToFirst();
        Double cost = curItemCost.getDouble(curItemCost.getColumnIndex("cost"));
        curItemCost.close();

        // A sum of 0 or less leaves the detail row's itemcost untouched.
        if (cost > 0) {
            final String POSDETAIL_TABLE_NAME = "posdetail";
            ContentValues contentItemCost = new ContentValues();
            contentItemCost.put("itemcost", cost);
            database.update(POSDETAIL_TABLE_NAME, contentItemCost, "posdetailuuid = ?", new String[]{posDetailUUID});
        }

        final String POS_TABLE_NAME = "pos";
        ContentValues contentValues = new ContentValues();
        contentValues.put("offline", "2");
        final String POS_WHERE_CLAUSE = "posuuid = ?";
        final String[] POS_WHERE_ARGUMENT = new String[]{posUUID};
        database.update(POS_TABLE_NAME, contentValues, POS_WHERE_CLAUSE, POS_WHERE_ARGUMENT);

        return 0.0;
    }

    /**
     * Rewrites an existing receipt and returns its posuuid. It updates the header, captures the
     * old detail rows, retires their extensions' staff and deletes the rest, reverses and retires
     * every stock transaction recorded for the receipt, then inserts the new lines with their
     * extension, cost, option, exchange and serial records. When lines are given it also updates
     * pos_payment and appends voucher and payment history rows, and it finishes with
     * updateReceipts; dummy tables are not used here.
     */
    public String updateReceipt(final Context context, final String newTransNo, final String posUUID, final String[] ttlItemArr, final ItemTag[] itemTagArr, final Double ttlPaid
            , final String cusName, final String cusPh, final String discAmount, String customerUUID, final ReceiptPayment recpayment
            , final Double voucherValue, final Integer WaiterId, final Integer tableno, final String orderStatus, final Date deliveryDate, Date warrantyDate, Date serviceDate, final String srvcHeader
            , final Integer customerId, final String Status, boolean updatetransactdate, Date pickupDate, Date warrantyDoneDate, Date serviceDoneDate, Date extraDate
            , final Date alert1Date, final Date alert2Date, final Date alert3Date, final String headerUUID
            , final String remark, final Double couponAmount, final Double prepaidCreditAmount, final Double tpcAmount
            , Stack<String> pettyCashStack, final Boolean tourismEnabled, final String tourismType, final Double tourismTaxAmount, final Double tourismTaxValue
            , Double redeemTenderedAmount) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String companyUUID = mPreferences.getString("companyid", "");
        TaxCls mTaxCls = new TaxCls();

        String branchId = mPreferences.getString("branchid", "");
        String locationUUID = mPreferences.getString("locuuid", "");
        String adminID = mPreferences.getString("currentAdminID", "");
        final Boolean IsDummy = false;

        final boolean varTaxEnabled = mPreferences.getBoolean("varTaxEnabled", false);
        final String varTaxAmount = mPreferences.getString("taxamount", "0");

        String branchUuid = BmoOnline.getBranchUUID(db, branchId);
        // Payment types and the paid total are read before any new history rows are added, so the
        // voucher checks and the paid sum see only earlier payments.
        final String[] paymentTypeHistory = this.paymentTypeHist(db, posUUID);
        Double paidAmnt = getTotalPaymentHistory(db, posUUID);
        // Paid means this tender plus all earlier history, e.g. 30 already paid and 20 tendered
        // gives 50.
        Double paid = ttlPaid + paidAmnt;
        String transactionDate = FormatHelper.DATE_SERVER.format(new Date());
        // A waiter id of 0 falls back to the current admin id, which must then parse as an
        // integer.
        Integer personId = WaiterId.intValue() == 0 ? Integer.valueOf(adminID) : WaiterId;
        // Dates are formatted with FormatHelper.DATE_SERVER; nulls are stored as empty strings.
        String delDateStr = deliveryDate != null ? FormatHelper.DATE_SERVER.format(deliveryDate) : "";
        String warrantyDateStr = warrantyDate != null ? FormatHelper.DATE_SERVER.format(warrantyDate) : "";
        String serviceDateStr = serviceDate != null ? FormatHelper.DATE_SERVER.format(serviceDate) : "";
        String pickupDateStr = pickupDate != null ? FormatHelper.DATE_SERVER.format(pickupDate) : "";
        String warrantyDoneDateStr = warrantyDoneDate != null ? FormatHelper.DATE_SERVER.format(warrantyDoneDate) : "";
        String serviceDoneDateStr = serviceDoneDate != null ? FormatHelper.DATE_SERVER.format(serviceDoneDate) : "";
        String alert1DateStr = alert1Date != null ? FormatHelper.DATE_SERVER.format(alert1Date) : "";
        String alert2DateStr = alert2Date != null ? FormatHelper.DATE_SERVER.format(alert2Date) : "";
        String alert3DateStr = alert3Date != null ? FormatHelper.DATE_SERVER.format(alert3Date) : "";

        String currencyCode = mPreferences.getString("varCurrency", "");
        String dbVer = mPreferences.getString("varDatabaseVersion", "");
        String varTerminal_no = mPreferences.getString("varTerminalNo", "");

        ContentValues posContentValue = new ContentValues();
        posContentValue.put("companyid", companyUUID);
        posContentValue.put("branchuuid", branchUuid);
        posContentValue.put("transno", newTransNo);

        posContentValue.put("personid", personId);
        posContentValue.put("customeruuid", customerUUID);

        posContentValue.put("custname", cusName);
        posContentValue.put("custcontact", cusPh);

        posContentValue.put("duedate", delDateStr);
        posContentValue.put("warrantydate", warrantyDateStr);
        posContentValue.put("servicedate", serviceDateStr);
        posContentValue.put("pickup_donedate", pickupDateStr);
        posContentValue.put("service_donedate", serviceDoneDateStr);
        posContentValue.put("warranty_donedate", warrantyDoneDateStr);
        posContentValue.put("alert1", alert1DateStr);
        posContentValue.put("alert2", alert2DateStr);
        posContentValue.put("alert3", alert3DateStr);

        posContentValue.put("insertby", adminID);
        // transdate changes only when the caller asks for it, while updatedate is set on every
        // call.
        if (!(TextUtils.isEmpty(transactionDate)) && updatetransactdate) {
            posContentValue.put("transdate", transactionDate);
        }
        posContentValue.put("offline", "2");

        posContentValue.put("tableno", String.valueOf(tableno));
        posContentValue.put("customerid", String.valueOf(customerId));
        posContentValue.put("status", Status);
        posContentValue.put("pos_headeruuid", headerUUID);

        posContentValue.put("currency", currencyCode);
        posContentValue.put("dbver", dbVer);
        if (!TextUtils.isEmpty(transactionDate)) {
            posContentValue.put("updatedate", transactionDate);
        }
        posContentValue.put("terminal_no", varTerminal_no);
        final String POS_TABLE_NAME = "pos";
        // Both transno and posuuid must match, so a receipt number that differs from the stored
        // one leaves the header unchanged.
        db.update(POS_TABLE_NAME, posContentValue, "transno = ? AND posuuid = ?", new String[]{newTransNo, posUUID});

        Double vitemtotal = 0.00;

        final String POSDETAIL_TABLE_NAME = "posdetail";
        final String[] COLUMN_NAMES = new String[]{"posdetailuuid", "locid", "itemuuid", "itemqty"};
        final String WHERE_CLAUSE = "posuuid = ?";
        final String[] WHERE_ARGUMENTS = new String[]{posUUID};
        Cursor mCursor = db.query(POSDETAIL_TABLE_NAME, COLUMN_NAMES, WHERE_CLAUSE, WHERE_ARGUMENTS, null, null, null);

        List<String> posDetailUuidList = new ArrayList<>();

        HashMap<String, Double> itemUUID_qty = new HashMap<String, Double>();
        HashMap<String, Double> dtl_qty = new HashMap<String, Double>();
        if (mCursor.getCount() > 0) {
            while (mCursor.moveToNext()) {
                String mitemuuid = mCursor.getString(mCursor.getColumnIndex("itemuuid"));
                String mposdtluuid = mCursor.getString(mCursor.getColumnIndex("posdetailuuid"));

                posDetailUuidList.add(mposdtluuid);

                // itemUUID_qty keeps the quantity of the first line seen per item, e.g. two lines
                // of item A with 2 and 3 leave A at 2.0; it is used only for the posdetail_temp
                // copy below.
                if (itemUUID_qty.containsKey(mitemuuid)) {
                    itemUUID_qty.put(mitemuuid, Double.valueOf(itemUUID_qty.get(mitemuuid).toString()));
                } else {
                    itemUUID_qty.put(mitemuuid, Double.valueOf(mCursor.getString(mCursor.getColumnIndex("itemqty"))));
                }
                // dtl_qty maps each old detail uuid to its quantity, so a new line can carry over
                // the quantity of the line it replaces.
                if (!dtl_qty.containsKey(mposdtluuid)) {
                    dtl_qty.put(mposdtluuid, Double.valueOf(mCursor.getString(mCursor.getColumnIndex("itemqty"))));
                }
            }
        }

        final String[] COLUMN_NAME = new String[]{"COALESCE(offline,1) AS offline"};
        final String WHERE_CLAUSE_POS = "transno = ? AND posuuid = ?";
        final String[] WHERE_ARGUMENTS_POS = new String[]{newTransNo, posUUID};
        // COALESCE turns a null offline into "1", and only "0" leads to the temp copy below.
        final Cursor cur = db.query(POS_TABLE_NAME, COLUMN_NAME, WHERE_CLAUSE_POS, WHERE_ARGUMENTS_POS, null, null, null);
        String offline = "";
        if (cur.moveToFirst()) {
            offline = cur.getString(cur.getColumnIndex("offline"));
        }
        cur.close();

        if (offline.equals("0")) {
            this.insertPosDtlTemp(context, posUUID, itemUUID_qty, companyUUID);
        }

        // Remove the extensions and service staff of the old detail rows
        final String DOC_SERVICE_BY_TABLE_NAME = "doc_service_by";
        // One "?" per old detail uuid, e.g. three ids give "?,?,?"; with no old lines the list is
        // empty, which SQLite accepts and which matches no rows.
        String inPlaceholders = TextUtils.join(",", Collections.nCopies(posDetailUuidList.size(), "?"));
        // Extension rows are deleted outright while service-staff rows are only retired with
        // offline '3'; both use the ids captured before the detail rows are deleted below.
        db.delete("pos_detail_ext", "posdtluuid IN (" + inPlaceholders + ")", posDetailUuidList.toArray(new String[0]));

        List<String> whereArgs_docservice = new ArrayList<>();
        whereArgs_docservice.add(companyUUID);
        whereArgs_docservice.addAll(posDetailUuidList);
        ContentValues contentValues = new ContentValues();
        contentValues.put("offline", "3");
        db.update(DOC_SERVICE_BY_TABLE_NAME, contentValues, "companyid = ? AND posdtluuid IN (" + inPlaceholders + ")"
                , whereArgs_docservice.toArray(new String[0]));

        // Old detail rows go only after their ids were used above; the new lines get fresh uuids.
        db.delete(POSDETAIL_TABLE_NAME, "posuuid = ?", new String[]{posUUID});

        final String ITEM_COST_TABLE_NAME = "item_cost";
        // Removes the cost rows with an empty costtypeuuid that the save paths wrote for this
        // receipt, so re-inserted lines do not double them.
        db.delete(ITEM_COST_TABLE_NAME, "refuuid1 = ? AND costtypeuuid = ''", new String[]{posUUID});

        // Each live transaction of the receipt that names a balance row is undone by adding its
        // negated quantity, e.g. a recorded -3.0 raises the balance by 3, and its serial, if any,
        // is set active and detached; transactions without a balance row change no balance.
        // Afterwards every transaction of the receipt is retired with offline '3'.
        if (!TextUtils.isEmpty(posUUID)) {
            // Reverse the stock movements of this receipt
            Cursor curTrans = db.query("inventoryitem_transaction", new String[]{"COALESCE(itemqty, 0) AS itemqty", "COALESCE(balanceuuid, '') AS balanceuuid",
                    "COALESCE(refuuid2, '') AS serialuuid", "itemuuid"}
                    , "companyid = ? AND refuuid = ? AND (offline IS NULL OR offline != '3')"
                    , new String[]{companyUUID, posUUID}, null, null, null);

            if (curTrans.getCount() > 0) {
                while (curTrans.moveToNext()) {
                    String balanceuuid = curTrans.getString(curTrans.getColumnIndex("balanceuuid"));
                    String itemQty = curTrans.getString(curTrans.getColumnIndex("itemqty"));
                    String serialuuid = curTrans.getString(curTrans.getColumnIndex("serialuuid"));

                    if (!(TextUtils.isEmpty(balanceuuid))) {
                        final String BALANCE_TABLE_NAME = "inventoryitem_balance";
                        String sql = "UPDATE " + BALANCE_TABLE_NAME +
                                " SET balance = balance + ?" +
                                ", offline = '2' WHERE balanceuuid = ?";
                        Object[] bindArgs = new Object[]{Double.valueOf(Double.parseDouble(itemQty) * -1.0), balanceuuid};
                        db.execSQL(sql, bindArgs);

                        if (!(TextUtils.isEmpty(serialuuid))) {

                            final String INVENTORY_BARCODE_TABLE_NAME = "inventory_barcode";
                            ContentValues contentValuesBarcode = new ContentValues();
                            contentValuesBarcode.put("offline", "2");
                            contentValuesBarcode.put("status", "active");
                            contentValuesBarcode.put("dtluuid", "");
                            final String WHERE_CLAUSE_BARCODE = "companyid = ?" +
                                    " AND serialuuid = ?";
                            final String[] WHERE_ARGUMENTS_BARCODE = new String[]{companyUUID, serialuuid};
                            db.update(INVENTORY_BARCODE_TABLE_NAME, contentValuesBarcode, WHERE_CLAUSE_BARCODE, WHERE_ARGUMENTS_BARCODE);
                        }
                    }
                }
            }
            curTrans.close();

            final String INVENTORYITEM_TRANSACTION_TABLE_NAME = "inventoryitem_transaction";
            ContentValues invTransValues = new ContentValues();
            invTransValues.put("offline", "3");
            final String WHERE_CLAUSE_TRANS = "companyid = ?" +
                    " AND refuuid = ?";
            final String[] WHERE_ARGUMENTS_TRANS = new String[]{companyUUID, posUUID};
            db.update(INVENTORYITEM_TRANSACTION_TABLE_NAME, invTransValues, WHERE_CLAUSE_TRANS, WHERE_ARGUMENTS_TRANS);
        }

        mCursor.close();

        InventoryItem objInvtItem = new InventoryItem();
        // With no item strings no lines are inserted and pos_payment and history stay as they
        // were; only updateReceipts runs.
        if (ttlItemArr.length > 0) {
            ItemDetail[] ttlItems = new ItemDetail[ttlItemArr.length];

            Stack<String> myPettyCashStack = new Stack<String>();
            // i numbers lines from 1 for itemid_drink and item_cost.ref and indexes itemTagArr as
            // i - 1, while itemIndex fills ttlItems from 0.
            int i = 1;
            int itemIndex = 0;
            double prepaidCreditAmount_deduction = 0.0;
            double tpcAmount_deduction = 0.0;
            for (String itemarr : ttlItemArr) {
                // The -1 limit keeps trailing empty fields. Indexes up to 37 are read,
                // so the string must have at least 38 fields.
                String[] strarr = itemarr.split("~~", -1);

                String item_uuid = strarr[0];
                // Thousands separators are removed, e.g. "1,250.00" becomes "1250.00"; the other
                // numeric fields are used as given.
                String price = strarr[1].replace(",", "");
                String itemQty = strarr[2];
                String itemcode = strarr[3];
                String discount = strarr[4];
                if (TextUtils.isEmpty(discount)) discount = "0";
                String varunituuid = strarr[5];
                String unituuid = strarr[6];
                String remark2 = strarr[12];
                String serialno = strarr[13];
                String itemOption = strarr[14];
                String seveby = strarr[15];
                String serialList = strarr[16];
                String chk = strarr[17];
                String orderdate = strarr[18];
                String adminuuid = strarr[19];
                String datecreation = strarr[23];
                String setid = strarr[20];
                String priceuuid = strarr[21];
                String taxtype = strarr[24];
                String taxamount = strarr[25];
                if (taxamount.equals("")) {
                    taxamount = "0";
                }
                String taxcode = strarr[26];
                String completeDate = strarr[27];
                String mfs = strarr[28];
                String serial_ctrl = strarr[29];
                String buyItemCost = strarr[30];
                String isRecurringItem = strarr[31];
                String isRecurringPass = strarr[32];
                String checkAll = strarr[33];
                String alertQty = strarr[34];
                String sequence = strarr[35];
                String docFollow = strarr[36];
                String goodsExchangeString = strarr[37];
                String posDetailUuid = UUID.randomUUID().toString();

                String v_qty_preserve;
                String refPosDetailUuid;
                // itemqty_pre takes the old quantity when field 38 names an old detail row of this
                // receipt, e.g. an old line of 5 re-entered as 3 stores "5.0"; otherwise it is the
                // new quantity.
                if (strarr.length >= 39 && !TextUtils.isEmpty(refPosDetailUuid = strarr[38]) && dtl_qty.containsKey(refPosDetailUuid)) {
                    v_qty_preserve = dtl_qty.get(refPosDetailUuid).toString();
                } else {
                    v_qty_preserve = itemQty;
                }
                Double nQty = Double.valueOf(itemQty);

                // Called with an empty list this yields 0.0, so itemcost starts as "0.0" until
                // updateReceiptItemCost copies in the summed cost.
                String itemcost = String.valueOf(getItemCostBalanceuuidList(context, "", item_uuid));

                ContentValues posDetailValue = new ContentValues();
                posDetailValue.put("companyid", companyUUID);
                posDetailValue.put("locid", "0");
                posDetailValue.put("locuuid", locationUUID);
                posDetailValue.put("posuuid", posUUID);
                posDetailValue.put("itemuuid", item_uuid);
                posDetailValue.put("elementlist", "");
                posDetailValue.put("price", price);
                // The quantity is written through Double, so "2" is stored as "2.0".
                posDetailValue.put("itemqty", String.valueOf(nQty));
                posDetailValue.put("transno", newTransNo);
                posDetailValue.put("insertby", adminID);
                posDetailValue.put("balanceuuid", "");
                posDetailValue.put("remark", remark2);
                posDetailValue.put("serial_id", "0");
                posDetailValue.put("service_charge_enable", "");
                posDetailValue.put("service_charge_by", "");
                posDetailValue.put("service_charge", "0");
                posDetailValue.put("datecreation", datecreation);
                posDetailValue.put("discount", discount);
                posDetailValue.put("parent_itemuuid", varunituuid);
                posDetailValue.put("posdetailuuid", posDetailUuid);
                posDetailValue.put("itemcost", itemcost);
                posDetailValue.put("unituuid", unituuid);
                posDetailValue.put("chk", chk);
                posDetailValue.put("itemid_drink", String.valueOf(i));
                posDetailValue.put("setid", setid);
                posDetailValue.put("itemcode", itemcode);
                posDetailValue.put("sequence", sequence);
                posDetailValue.put("itemqty_pre", v_qty_preserve);
                db.insert(POSDETAIL_TABLE_NAME, null, posDetailValue);

                // Tourism tax is per unit for Amount-type tags only, e.g. 1.5 for 4 units is 6.0;
                // with tourism enabled the tag at this position must be non-null.
                double tourismTax = 0;
                if (tourismEnabled) {
                    if (itemTagArr[i - 1].tourism_tax_enabled == 1 && itemTagArr[i - 1].tourism_tax_amount > 0
                            && (itemTagArr[i - 1].tourism_tax_type.equals("Amount"))) {
                        tourismTax = itemTagArr[i - 1].tourism_tax_amount * Double.parseDouble(itemQty);
                    }
                }

                // With staff assigned, the extension row also gets the tag's tourism type and
                // amount and this line's tourism tax, and the staff list goes to
                // saveDoc_Service_By; without staff those tourism columns are not set.
                if (!(TextUtils.isEmpty(adminuuid))) {
                    String[] adminuuids = adminuuid.split(",");
                    ContentValues posDetailExtValues = new ContentValues();
                    posDetailExtValues.put("companyid", companyUUID);
                    posDetailExtValues.put("posdtluuid", posDetailUuid);
                    posDetailExtValues.put("adminuuid", adminuuids[0]);
                    posDetailExtValues.put("priceuuid", priceuuid);
                    posDetailExtValues.put("tax_type", taxtype);
                    posDetailExtValues.put("tax_amount", taxamount);
                    posDetailExtValues.put("tax_code", taxcode);
                    posDetailExtValues.put("complete_date", completeDate);
                    if (itemTagArr[i - 1] != null) {
                        posDetailExtValues.put("tourism_tax_type", itemTagArr[i - 1].tourism_tax_type);
                        posDetailExtValues.put("tourism_tax_amount", itemTagArr[i - 1].tourism_tax_amount);
                    }
                    posDetailExtValues.put("tourism_tax_value", Double.valueOf(tourismTax));
                    db.insert("pos_detail_ext", null, posDetailExtValues);
                    saveDoc_Service_By(db, companyUUID, posDetailUuid, adminuuid, 0, "", 0.0, IsDummy);
                } else {
                    ContentValues posDetailExtValues = new ContentValues();
                    posDetailExtValues.put("companyid", companyUUID);
                    posDetailExtValues.put("posdtluuid", posDetailUuid);
                    posDetailExtValues.put("adminuuid", "");
                    posDetailExtValues.put("priceuuid", priceuuid);
                    posDetailExtValues.put("tax_type", taxtype);
                    posDetailExtValues.put("tax_amount", taxamount);
                    posDetailExtValues.put("tax_code", taxcode);
                    posDetailExtValues.put("complete_date", completeDate);
                    db.insert("pos_detail_ext", null, posDetailExtValues);
                }

                // The cost row is linked to receipt, line and 1-based position with an empty
                // costtypeuuid, the same kind the delete above clears on the next rewrite.
                String cost_UUID = UUID.randomUUID().toString();
                ContentValues itemCostValues = new ContentValues();
                itemCostValues.put("item_cost_uuid", cost_UUID);
                itemCostValues.put("companyid", companyUUID);
                itemCostValues.put("refuuid1", posUUID);
                itemCostValues.put("refuuid2", posDetailUuid);
                itemCostValues.put("ref", String.valueOf(i));
                itemCostValues.put("itemuuid", item_uuid);
                itemCostValues.put("cost_price", buyItemCost);
                itemCostValues.put("costtypeuuid", "");
                itemCostValues.put("description", "");
                itemCostValues.put("datecreation", FormatHelper.DATE_ITEM_LIST_DAY.format(new Date()));
                itemCostValues.put("created_by", adminID);
                itemCostValues.put("offline", "1");
                db.insert(ITEM_COST_TABLE_NAME, null, itemCostValues);

                // Points every live cost row of this receipt with the same position and item at
                // the new detail line, including the one just inserted, and marks them offline
                // '2'.
                ContentValues contentItemcost2 = new ContentValues();
                contentItemcost2.put("refuuid2", posDetailUuid);
                contentItemcost2.put("offline", "2");
                String WHERE_CLAUSE_CHECK = "refuuid1 = ?"
                        + " AND ref = ?"
                        + " AND itemuuid = ?"
                        + " AND (offline != '3' OR offline IS NULL)";
                final String[] WHERE_ARGUMENT_CHECK2 = new String[]{posUUID, String.valueOf(i), item_uuid};
                db.update(ITEM_COST_TABLE_NAME, contentItemcost2, WHERE_CLAUSE_CHECK, WHERE_ARGUMENT_CHECK2);

                // Runs after the cost rows are linked, so the sum it copies into
                // posdetail.itemcost includes them.
                updateReceiptItemCost(db, posUUID, posDetailUuid);

                // A recurring line (field 31 "1") removes its recurrence_item row on either
                // branch, which needs the tag at this position; the on-hand alert check for field
                // 28 "1" runs only when the price uuid differs from field 32, and then field 34
                // must be an integer.
                if (priceuuid.equals(isRecurringPass)) {
                    if (isRecurringItem.equals("1")) {
                        deleteRecurrItem(db, itemTagArr[i - 1].recurrence_item_uuid);
                    }
                } else {
                    if (isRecurringItem.equals("1")) {
                        deleteRecurrItem(db, itemTagArr[i - 1].recurrence_item_uuid);
                    }

                    if (mfs.equals("1")) {
                        objInvtItem.alertCheck_onhand(item_uuid, Integer.valueOf(alertQty), true, nQty);
                    }
                }

                // Item options
                if (!TextUtils.isEmpty(itemOption)) {
                    // Options are stored against the new detail uuid.
                    saveDoc_Option(db, posDetailUuid, itemOption, IsDummy, companyUUID);
                }

                // Goods-exchange entries attach to the new detail line and may return old stock.
                if (!goodsExchangeString.equals("")) {
                    saveDoc_goodsExchange(db, posUUID, posDetailUuid, goodsExchangeString, IsDummy, companyUUID, locationUUID);
                }

                // Serial ids in field 16 go to saveSerial_used together with the customer and the
                // new detail line.
                if (!(serialList.equals("")))
                    objInvtItem.saveSerial_used(context, db, customerUUID, serialList, posDetailUuid);

                // vitemtotal sums gross amount minus line discount over all lines.
                vitemtotal = vitemtotal + Double.parseDouble(price) * Double.parseDouble(itemQty) - Double.parseDouble(discount);

                Double itemPrice = Double.valueOf(price);
                ItemDetail item = new ItemDetail();
                // Same per-unit figures as in saveReceipt: price 10, quantity 4 and discount 2
                // give 9.5 and 5.0.
                item.unitPrice = itemPrice - Double.parseDouble(discount) / Double.parseDouble(itemQty);
                item.qty = Double.valueOf(itemQty);
                item.discount_percentage = Double.parseDouble(discount) / Double.parseDouble(itemQty) / itemPrice * 100.0;
                ttlItems[itemIndex] = item;
                // taxamount is compared as text, so only exactly "0" skips this; "0.00" goes on to
                // the tag check.
                if (!(taxamount.equals("0"))) {
                    String tax_enabled;
                    // With no tags at all the line is treated as tax-disabled.
                    if (itemTagArr.length > 0) {
                        if (itemTagArr[i - 1] != null && itemTagArr[i - 1].tax_enabled.equals("1")) {
                            tax_enabled = "1";
                        } else {
                            tax_enabled = "0";
                        }
                    } else {
                        objInvtItem.getItemTax(context, item_uuid, "", IsDummy);
                        tax_enabled = "0";
                    }
                    if (tax_enabled.equals("1")) {
                        item.tax = TaxCls.getTaxChargeString(taxtype, taxamount);
                        item.tax_type = taxtype;
                    }
                }

                i++;

                // Items set up for automatic petty-cash out push "posuuid~~Auto cash out for item
                // CODE~~amount" onto the local stack, with amount unitPrice × qty.
                if (!InventoryItem.dic_auto_pettycash_out(db, item_uuid).equals("")) {
                    myPettyCashStack.push(posUUID + "~~Auto cash out for item " + itemcode + "~~" + item.unitPrice * item.qty);
                }

                String prepaidCreditItem = BmoOnline.getConfigPara(db, "PREPAID_ITEM", companyUUID);
                String tpcItem = BmoOnline.getConfigPara(db, "REDEMPTION_ITEM", companyUUID);
                // Lines of the configured prepaid or redemption item add their negated price to
                // the deductions, e.g. a price of -20 adds 20.
                if (item_uuid.equals(prepaidCreditItem)) {
                    prepaidCreditAmount_deduction += Double.parseDouble(price) * -1.0;
                }

                if (item_uuid.equals(tpcItem)) {
                    tpcAmount_deduction += Double.parseDouble(price) * -1.0;
                }

                itemIndex++;
            }
            Double totalnetsales = vitemtotal - Double.parseDouble(discAmount);
            // Unlike saveReceipt, any non-empty header without "%" counts as Amount, so "0" gives
            // Amount with rate 0.0; an empty header gives no type.
            String ttlsrvc = srvcHeader.replace("%", "");
            Double srvcRate = TextUtils.isEmpty(ttlsrvc) ? 0.0 : Double.parseDouble(ttlsrvc);
            String vserviceChargePercent;
            if (srvcHeader.contains("%")) {
                vserviceChargePercent = "Percentage";
            } else if (!srvcHeader.equals("")) {
                vserviceChargePercent = "Amount";
            } else {
                vserviceChargePercent = "";
            }

            Double otax = Double.valueOf(varTaxAmount);
            Double vtotal = TaxCls.getTotalItem(ttlItems);
            Pair<TaxCls.ServiceType, Double> values = TaxCls.getServiceChargePair(vserviceChargePercent, srvcRate);
            // Discount, coupon and third-party amounts form one deduction, with a service charge
            // value of 0.
            double totalValue_inclusive_tax_and_srvc = TaxCls.getTotalValueInclusiveTaxAndSrvc(ttlItems, vtotal
                    , Double.valueOf(Double.parseDouble(discAmount) + couponAmount + tpcAmount)
                    , Double.valueOf(0.0), values);
            Double totalValue_taxed = TaxCls.getTotalValueTaxed(ttlItems, vtotal
                    , Double.valueOf(Double.parseDouble(discAmount) + couponAmount + tpcAmount)
                    , Double.valueOf(0.0), Double.valueOf(varTaxAmount));

            // Tourism tax value is added on top of the taxed and inclusive totals.
            Double grandTotal = totalValue_taxed + totalValue_inclusive_tax_and_srvc + tourismTaxValue;
            StringFunction sf = new StringFunction();
            // grantCode, from roundTwoDecimals, is stored as the receipt amount, and the line
            // below stores its difference from the raw sum, e.g. 10.0 against 9.996 gives about
            // 0.004.
            Double grantCode = sf.roundTwoDecimals(grandTotal);
            // Rounding adjustment
            Double adjustmentCode = grantCode - (totalValue_inclusive_tax_and_srvc + totalValue_taxed + tourismTaxValue);
            String tourism_tax_enabled = tourismEnabled ? "1" : "0";
            ContentValues mPosPayment = new ContentValues();
            mPosPayment.put("transno", newTransNo);
            mPosPayment.put("companyid", companyUUID);
            mPosPayment.put("posuuid", posUUID);
            mPosPayment.put("payment_type", recpayment.payment_type);
            mPosPayment.put("amount", String.valueOf(grantCode));
            mPosPayment.put("paidamount", String.valueOf(paid));
            mPosPayment.put("insertby", adminID);
            mPosPayment.put("cc_no", recpayment.cc_no);
            mPosPayment.put("card_type", recpayment.card_type);
            mPosPayment.put("bank_name", recpayment.bank_name);
            mPosPayment.put("discount", discAmount);
            mPosPayment.put("check_no", recpayment.check_no);
            mPosPayment.put("cc_expiration", recpayment.cc_expiration);
            mPosPayment.put("voucher", voucherValue);
            mPosPayment.put("otax_type", "Percentage");
            mPosPayment.put("otax_amount", otax);
            mPosPayment.put("s_charge_type", vserviceChargePercent);
            mPosPayment.put("s_charge_amount", srvcRate);
            mPosPayment.put("otax_value", totalValue_taxed);
            mPosPayment.put("s_charge_value", Double.valueOf(0.0));
            mPosPayment.put("coupon_value", couponAmount);
            mPosPayment.put("third_voucher_value", tpcAmount);
            mPosPayment.put("rounding_adjustment", adjustmentCode);
            mPosPayment.put("prepaid_value", Double.valueOf(prepaidCreditAmount_deduction));
            mPosPayment.put("redeem_value", Double.valueOf(tpcAmount_deduction));
            mPosPayment.put("tourism_tax_enabled", tourism_tax_enabled);
            mPosPayment.put("tourism_tax_type", tourismType);
            mPosPayment.put("tourism_tax_amount", tourismTaxAmount);
            mPosPayment.put("tourism_tax_value", tourismTaxValue);
            // pos_payment is updated, not inserted, so the receipt needs an existing payment row
            // for these values to be kept; paidamount here is the running total including earlier
            // history.
            db.update("pos_payment", mPosPayment, "posuuid = ?", new String[]{posUUID});

            final String POS_PAYMENT_HIST_TABLE_NAME = "pos_payment_hist";
            Double paidAmnt2 = 0.0;
            // The history total is read again here, before any row is added below.
            Cursor curHist = db.query(POS_PAYMENT_HIST_TABLE_NAME, new String[]{"SUM(paidamount) AS paidHistory"},
                    "posuuid = ?", new String[]{posUUID}, null, null, null);
            if (curHist.moveToFirst()) {
                paidAmnt2 = curHist.getDouble(curHist.getColumnIndex("paidHistory"));
            }
            curHist.close();

            double mPaidAmount;
            // Caps the paid total at what is owed including credits, then subtracts earlier
            // history so the new row holds only this payment, e.g. total 50, 30 paid before and 20
            // now give 50 − 30 = 20. redeemTenderedAmount must be non-null.
            if (paid > grantCode + prepaidCreditAmount + redeemTenderedAmount) {
                mPaidAmount = grantCode + prepaidCreditAmount + redeemTenderedAmount;
            } else {
                mPaidAmount = paid;
            }
            mPaidAmount = mPaidAmount - paidAmnt2;
            String serialUUID = UUID.randomUUID().toString();

            // One voucher history row is written when any voucher or credit amount is present.
            // Each later matching kind overwrites the type set by an earlier one, in the order
            // coupon, third party, prepaid, redeem, and kinds already in the earlier history are
            // skipped; if all are skipped the row goes in without a type.
            if (couponAmount > 0.0 || tpcAmount > 0.0 || prepaidCreditAmount_deduction > 0.0 || tpcAmount_deduction > 0.0) {
                String voucherHistUUID = UUID.randomUUID().toString();
                ContentValues voucherHist = new ContentValues();
                voucherHist.put("pos_payment_hist_uuid", voucherHistUUID);
                voucherHist.put("transno", newTransNo);
                voucherHist.put("companyid", companyUUID);
                voucherHist.put("posuuid", posUUID);
                voucherHist.put("amount", "0.00");
                voucherHist.put("paidamount", "0.00");
                voucherHist.put("tendered", "0.00");
                voucherHist.put("insertby", adminID);
                voucherHist.put("cc_no", "");
                voucherHist.put("card_type", "");
                voucherHist.put("bank_name", "");
                voucherHist.put("discount", "0.00");
                voucherHist.put("check_no", "");
                voucherHist.put("cc_expiration", "");
                voucherHist.put("voucher", voucherValue);
                voucherHist.put("otax_type", "Percentage");
                voucherHist.put("otax_amount", "0.00");
                voucherHist.put("s_charge_type", vserviceChargePercent);
                voucherHist.put("s_charge_amount", "0.00");
                voucherHist.put("remark", remark);
                voucherHist.put("allowance_employee_uuid", "");
                voucherHist.put("room_no", "");
                voucherHist.put("privilege_card_no", "");
                voucherHist.put("cc_service_percent", "0");
                voucherHist.put("cc_service_amount", "0");
                voucherHist.put("cc_trace_no", "");
                voucherHist.put("cc_approval_code", "");
                voucherHist.put("other_percent", "0");
                voucherHist.put("other_amount", "0");
                voucherHist.put("offline", "1");
                if (couponAmount > 0.0 && !sf.arrayContain(paymentTypeHistory, "14")) {
                    voucherHist.put("payment_type", "14");
                    voucherHist.put("payment_type_name", "Coupon");
                }
                if (tpcAmount > 0.0 && !sf.arrayContain(paymentTypeHistory, "17")) {
                    voucherHist.put("payment_type", "17");
                    voucherHist.put("payment_type_name", "3rd Party Voucher");
                }
                if (prepaidCreditAmount_deduction > 0.0 && !sf.arrayContain(paymentTypeHistory, "9")) {
                    voucherHist.put("payment_type", "9");
                    voucherHist.put("payment_type_name", "Prepaid Credit");
                }
                if (tpcAmount_deduction > 0.0 && !sf.arrayContain(paymentTypeHistory, "5")) {
                    voucherHist.put("payment_type", "5");
                    voucherHist.put("payment_type_name", "Redeem");
                }
                db.insert(POS_PAYMENT_HIST_TABLE_NAME, null, voucherHist);

                // Voucher payment types on the main row are turned into "1", "Cash", which also
                // changes the caller's ReceiptPayment.
                if (recpayment.payment_type.equals("14")
                        || recpayment.payment_type.equals("17") || recpayment.payment_type.equals("9")
                        || recpayment.payment_type.equals("5")) {
                    recpayment.payment_type = "1";
                    recpayment.payment_type_name = "Cash";
                }
            }

            // The main history row holds the total, this payment's share and the raw tender.
            ContentValues paymentHist = new ContentValues();
            paymentHist.put("pos_payment_hist_uuid", serialUUID);
            paymentHist.put("transno", newTransNo);
            paymentHist.put("companyid", companyUUID);
            paymentHist.put("posuuid", posUUID);
            paymentHist.put("payment_type", recpayment.payment_type);
            paymentHist.put("amount", grantCode);
            paymentHist.put("paidamount", Double.valueOf(mPaidAmount));
            paymentHist.put("tendered", ttlPaid);
            paymentHist.put("insertby", adminID);
            paymentHist.put("cc_no", recpayment.cc_no);
            paymentHist.put("card_type", recpayment.card_type);
            paymentHist.put("bank_name", recpayment.bank_name);
            paymentHist.put("discount", discAmount);
            paymentHist.put("check_no", recpayment.check_no);
            paymentHist.put("cc_expiration", recpayment.cc_expiration);
            paymentHist.put("voucher", voucherValue);
            paymentHist.put("otax_type", "Percentage");
            paymentHist.put("otax_amount", otax);
            paymentHist.put("s_charge_type", vserviceChargePercent);
            paymentHist.put("s_charge_amount", srvcRate);
            paymentHist.put("remark", remark);
            paymentHist.put("allowance_employee_uuid", recpayment.allowance_customeruuid);
            paymentHist.put("room_no", recpayment.room_no);
            paymentHist.put("privilege_card_no", recpayment.privilege_card);
            paymentHist.put("payment_type_name", recpayment.payment_type_name);
            paymentHist.put("cc_service_percent", Double.valueOf(recpayment.cc_service_percent));
            paymentHist.put("cc_service_amount", Double.valueOf(recpayment.cc_service_amount));
            paymentHist.put("cc_trace_no", recpayment.cc_trace_no);
            paymentHist.put("cc_approval_code", recpayment.cc_approval_code);
            paymentHist.put("other_percent", recpayment.other_percent);
            paymentHist.put("other_amount", recpayment.other_amount);
            paymentHist.put("offline", "1");
            db.insert(POS_PAYMENT_HIST_TABLE_NAME, null, paymentHist);
        }
        // Runs on every call, also when no lines were given.
        updateReceipts(db, 0, posUUID, 0, 0, companyUUID, dbVer);
        db.close();
        return posUUID;
    }

    /**
     * Recomputes per-line shares of the receipt discount, service charge and tax for one receipt,
     * or for every receipt matching the dbver condition when posuuid is empty. Sales totals leave
     * out the configured prepaid and redemption items. Each receipt's pos row is marked offline
     * '2' with the current currency and dbver, and its pos_payment gets a fresh otax_value with
     * s_charge_value 0.
     */
    public void updateReceipts(final SQLiteDatabase database, int pax, final String posuuid, final int parentdrinkCount, final int drinkCount, final String varcompanyUUID, final String dbver) {
        String prepaidCreditItem = BmoOnline.getConfigPara(database, "PREPAID_ITEM", varcompanyUUID);
        String tpcItem = BmoOnline.getConfigPara(database, "REDEMPTION_ITEM", varcompanyUUID);
        String[] POS_TABLE_NAME_COLUMN_NAME = new String[]{"posuuid"};
        // With a posuuid the header filter binds it; without one the dbver condition needs no
        // arguments.
        String var_ForceUpdate = TextUtils.isEmpty(posuuid) ? "(p.dbver < 10060 OR p.dbver < 10107)" : "p.posuuid = ?";
        String[] posArgs = TextUtils.isEmpty(posuuid) ? null : new String[]{posuuid};
        Cursor cur = database.query("pos p", POS_TABLE_NAME_COLUMN_NAME, var_ForceUpdate, posArgs, null, null, null);
        while (cur.moveToNext()) {
            String posuuid2 = cur.getString(cur.getColumnIndex("posuuid"));
            // ttlitemsales sums qty × (price − discount / qty) over the receipt's lines except
            // prepaid and redemption items, treating a quantity of 0 as 1 in the divisor, e.g.
            // quantity 2, price 10 and discount 4 give 2 × (10 − 2) = 16; itemcount sums the
            // quantities.
            Cursor cur2 = database.rawQuery(
                    "select p.posuuid, COALESCE(ppay.amount,0) as amount, COALESCE(ttlitemsales,0) as ttlitemsales, COALESCE(zitemuuid,'') as zitemuuid, COALESCE(ppay.discount,0) as discount, COALESCE(p.offline,0) as offline, COALESCE(ppay.s_charge_type,'') as s_charge_type, COALESCE(ppay.s_charge_amount,0) as s_charge_amount, COALESCE(ppay.s_charge_value,0) as s_charge_value, COALESCE(z.itemcount,0) as itemcount" +
                            " from pos p " +
                            "left join (SELECT max(pos.posuuid) AS zposuuid ,COALESCE(Sum(dtl.itemqty * (dtl.price - dtl.discount / case when coalesce(dtl.itemqty, 0) = 0 then 1 else dtl.itemqty end)), 0) AS ttlitemsales ,count(dtl.itemuuid) AS zitemuuid, COALESCE(sum(dtl.itemqty),0) as itemcount  FROM pos" +
                            " LEFT JOIN posdetail dtl ON dtl.posuuid = pos.posuuid"
                            + " WHERE dtl.itemuuid != ? AND dtl.itemuuid != ? and pos.posuuid = ? GROUP BY pos.posuuid) z on p.posuuid = z.zposuuid LEFT JOIN pos_payment ppay ON p.posuuid = ppay.posuuid where p.posuuid = ?"
                    , new String[]{prepaidCreditItem, tpcItem, posuuid2, posuuid2}
            );

            String posuuidFound = "";
            int offline = 0;
            double ttlItemSales = 0.0;
            int tmpItemCount = 1;
            double discAmt = 0.0;
            double s_charge_value = 0.00;

            // If several rows come back, the last one's values are kept; an item count of 0
            // becomes 1.
            while (cur2.moveToNext()) {
                posuuidFound = cur2.getString(cur2.getColumnIndex("posuuid"));
                offline = cur2.getInt(cur2.getColumnIndex("offline"));
                ttlItemSales = cur2.getDouble(cur2.getColumnIndex("ttlitemsales"));
                tmpItemCount = cur2.getInt(cur2.getColumnIndex("itemcount"));
                if (tmpItemCount == 0) tmpItemCount = 1;
                discAmt = cur2.getDouble(cur2.getColumnIndex("discount"));
                s_charge_value = cur2.getDouble(cur2.getColumnIndex("s_charge_value"));
            }
            cur2.close();
            // A header with no matching row is skipped.
            if (TextUtils.isEmpty(posuuidFound)) {
                continue;
            }

            TaxCls.getItemCountInPOSDetail(database, posuuidFound, "").intValue();

            String POSDETAIL_TABLE_NAME = "posdetail LEFT JOIN inventoryitem i ON posdetail.itemuuid = i.itemuuid" +
                    " LEFT JOIN unit u ON posdetail.unituuid = u.unituuid" +
                    " LEFT JOIN itemcategory c ON i.categoryuuid = c.categoryuuid" +
                    " LEFT JOIN pos_detail_ext ext ON posdetail.posdetailuuid = ext.posdtluuid";
            // percent is the line discount as a share of the gross line, rounded to 4 places and 0
            // when there is no discount, e.g. discount 4 on price 10 × quantity 2 gives 20.0.
            String[] POSDETAIL_COLUMN_NAMES = new String[]{
                    "i.itemcode", "i.itemdesc", "posdetail.remark", "posdetail.itemqty"
                    , "posdetail.price", "posdetail.itemuuid", "posdetail.serialno"
                    , "posdetail.discount", "u.unitname", "c.instruction"
                    , "c.voucher", "posdetail.posdetailuuid", "ext.adminuuid", "posdetail.setid"
                    , "posdetail.itemcode AS dtlitemcode", "ext.tax_type", "ext.tax_amount",
                    "CASE WHEN posdetail.discount = 0 THEN 0 ELSE ROUND(posdetail.discount / posdetail.price / posdetail.itemqty * 100, 4) END AS percent"
            };
            // Rows with an empty itemuuid are left out, and ordering by itemid_drink keeps the
            // original line order.
            String POSDETAIL_WHERE_CLAUSE = "posdetail.posuuid = ? AND posdetail.itemuuid != ''";
            String POSDETAIL_ORDERBY = "posdetail.itemid_drink";

            List<ItemDetail> itemDetail = new ArrayList<>();
            Cursor curz = database.query(POSDETAIL_TABLE_NAME, POSDETAIL_COLUMN_NAMES, POSDETAIL_WHERE_CLAUSE, new String[]{posuuidFound}, null, null, POSDETAIL_ORDERBY);
            while (curz.moveToNext()) {
                ItemDetail detail = new ItemDetail();
                String itemuuid = curz.getString(curz.getColumnIndex("itemuuid"));
                double price = curz.getDouble(curz.getColumnIndex("price"));
                double itemqty = curz.getDouble(curz.getColumnIndex("itemqty"));
                double amount = price * itemqty;
                double discount = curz.getDouble(curz.getColumnIndex("discount"));
                String percent = curz.getString(curz.getColumnIndex("percent"));
                String posdetailuuid = curz.getString(curz.getColumnIndex("posdetailuuid"));
                String setid = curz.getString(curz.getColumnIndex("setid"));
                String taxType = curz.getString(curz.getColumnIndex("tax_type"));
                double taxAmount = curz.getDouble(curz.getColumnIndex("tax_amount"));

                // Share of this line in the receipt's item sales
                double ratio = ttlItemSales == 0.0 ? 1.0 : (amount - discount) / ttlItemSales;
                // The ratio is taken before this clamp; a zero quantity then counts as 1 for the
                // on-hand update and the tax detail.
                if (itemqty == 0.0) {
                    itemqty = 1.0;
                }
                // Example: item sales 100 and a line of 40 without discount give ratio 0.4; a
                // receipt discount of 10 gives extraDisc 4.0 and 4 / 10 × 100 = 40.0, and a
                // service charge of 5 gives 2.0 and 40.0. With no receipt discount the stored
                // total is 1 and the share 0.
                double extraDisc = discAmt * ratio;
                double discTotal = discAmt == 0.0 ? 1.0 : discAmt;
                double extraDiscPct = extraDisc / discTotal * 100.0;
                double srvcCharge = ratio * s_charge_value;
                double srvcTotal = s_charge_value == 0.0 ? 1.0 : s_charge_value;
                double srvcPct = srvcCharge / srvcTotal * 100.0;
                ContentValues values = new ContentValues();
                values.put("distri_extra_disc", Double.valueOf(extraDisc));
                values.put("distri_extra_disc_pct", Double.valueOf(extraDiscPct));
                values.put("distri_extra_disc_ttl", Double.valueOf(discTotal));
                values.put("distri_srvc_charge", Double.valueOf(srvcCharge));
                values.put("distri_srvc_pct", Double.valueOf(srvcPct));
                values.put("distri_srvc_ttl", Double.valueOf(srvcTotal));
                values.put("itemcount", Integer.valueOf(tmpItemCount));
                database.update("posdetail", values, "posdetailuuid = ?", new String[]{posdetailuuid});
                // For headers with offline 0, each line's quantity is added to
                // inventoryitem_onhand.
                if (offline == 0) {
                    database.execSQL("update inventoryitem_onhand set onhand = onhand + ? where itemuuid = ?",
                            new Object[]{Double.valueOf(itemqty), itemuuid});
                }
                // Set lines (setid "1") are left out of the tax detail when
                // clsAdmin3x.varDtlHideSetDetails is true; otherwise an ItemDetail with no fields
                // filled is added for them.
                if (setid.contentEquals("1")) {
                    if (clsAdmin3x.varDtlHideSetDetails) {
                        continue;
                    }
                } else {
                    detail.itemuuid = itemuuid;
                    // unitPrice takes the percent off the price, e.g. 20 percent of 10 leaves 8.0;
                    // discount stays 0 because it is already inside unitPrice.
                    detail.unitPrice = price - Double.parseDouble(percent) * price / 100.0;
                    detail.qty = itemqty;
                    detail.discount = 0.0;
                    detail.discount_percentage = Double.valueOf(percent);
                    if (taxAmount > 0.0) {
                        detail.tax = TaxCls.getTaxChargeString(taxType, String.valueOf(taxAmount));
                        detail.tax_type = taxType;
                    } else {
                        detail.tax = "";
                        detail.tax_type = "";
                    }
                }
                itemDetail.add(detail);
            }
            curz.close();

            ItemDetail[] ttlItems = itemDetail.toArray(new ItemDetail[0]);
            // The clsAdmin3x values are defaults, replaced by the receipt's own pos_payment values
            // when a row exists.
            String s_charge = String.valueOf(clsAdmin3x.varSrvcAmount);
            String s_charge_type2 = clsAdmin3x.varSrvcType;
            String vtaxTotalAmount = String.valueOf(clsAdmin3x.varTaxAmount);

            Cursor cpp = database.query("pos_payment p LEFT JOIN pos_payment_type pt ON p.payment_type = pt.payment_type_id"
                    , new String[]{"p.paidamount", "p.discount", "pt.payment_type", "p.cc_no", "p.card_type", "p.bank_name", "p.check_no", "p.voucher", "p.otax_type", "p.otax_amount", "p.s_charge_type", "p.s_charge_amount"}
                    , "p.posuuid = ?", new String[]{posuuidFound}, null, null, null);
            if (cpp.moveToFirst()) {
                discAmt = cpp.getDouble(cpp.getColumnIndex("discount"));
                s_charge = cpp.getString(cpp.getColumnIndex("s_charge_amount"));
                s_charge_type2 = cpp.getString(cpp.getColumnIndex("s_charge_type"));
                vtaxTotalAmount = cpp.getString(cpp.getColumnIndex("otax_amount"));
            }
            cpp.close();

            double vtotal = TaxCls.getTotalItem(ttlItems);
            TaxCls.getTotalItemExcludeTax(ttlItems, s_charge_type2, Double.parseDouble(s_charge));
            double vDiscAmt = discAmt + 0.0 + 0.0;
            TaxCls.getTotalValueInclusiveTaxAndSrvc(ttlItems, Double.valueOf(vtotal), Double.valueOf(vDiscAmt), Double.valueOf(0.0), vtaxTotalAmount);
            // totalValue_taxed uses the receipt discount and the stored overall tax rate, with a
            // service charge value of 0, and is written to pos_payment below.
            double totalValue_taxed = TaxCls.getTotalValueTaxed(ttlItems, Double.valueOf(vtotal), Double.valueOf(vDiscAmt),
                    Double.valueOf(0.0), Double.valueOf(vtaxTotalAmount));
            ContentValues cv = new ContentValues();
            cv.put("currency", clsAdmin3x.varCurrency);
            cv.put("dbver", dbver);
            cv.put("offline", "2");
            database.update("pos", cv, "posuuid = ?", new String[]{posuuidFound});

            ContentValues c = new ContentValues();
            c.put("otax_value", Double.valueOf(totalValue_taxed));
            c.put("s_charge_value", Double.valueOf(0.0));
            database.update("pos_payment", c, "posuuid = ?", new String[]{posuuidFound});

            // Distribute the receipt tax over the detail rows
            Cursor curTax = database.query(POSDETAIL_TABLE_NAME, POSDETAIL_COLUMN_NAMES, POSDETAIL_WHERE_CLAUSE, new String[]{posuuidFound}, null, null, POSDETAIL_ORDERBY);
            while (curTax.moveToNext()) {
                String posdetailuuid = curTax.getString(curTax.getColumnIndex("posdetailuuid"));
                double price = curTax.getDouble(curTax.getColumnIndex("price"));
                double itemqty = curTax.getDouble(curTax.getColumnIndex("itemqty"));
                double discount = curTax.getDouble(curTax.getColumnIndex("discount"));
                curTax.getString(curTax.getColumnIndex("percent"));
                // Each line's tax share follows its net sales share, e.g. 2 × 20 with no discount
                // out of sales 100 is 0.4 of a tax of 6, so 2.4; distri_tax_pct is stored as the
                // fraction 0.4, not multiplied by 100 as the discount percentages are.
                double distriTax = (ttlItemSales == 0.0 ? 1.0 : (itemqty * price - discount) / ttlItemSales) * totalValue_taxed;
                double distriTaxPct = distriTax / (totalValue_taxed == 0.0 ? 1.0 : totalValue_taxed);
                ContentValues values2 = new ContentValues();
                values2.put("distri_tax_ttl", Double.valueOf(totalValue_taxed));
                values2.put("distri_tax", Double.valueOf(distriTax));
                values2.put("distri_tax_pct", Double.valueOf(distriTaxPct));
                database.update("posdetail", values2, "posdetailuuid = ?", new String[]{posdetailuuid});
            }
            curTax.close();
        }
        cur.close();
    }

    /**
     * Advances the "receiptno" preference by one while keeping the width of the current text
     * through zero padding, e.g. "0099" becomes "0100" and "999" becomes "1000"; the current value
     * must be a number, or parseInt throws before the try block.
     */
    public void updateTransNo(final Context context, String posuuid, Boolean isDummy, final String varcompanyUUID) {
        isDummy.booleanValue();

        SharedPreferences mPerference = PreferenceManager.getDefaultSharedPreferences(context);
        String prefix = mPerference.getString("receiptprefix", "");
        String tmpCurReceiptNo = mPerference.getString("receiptno", "0");
        String tmpReceiptNo = String.valueOf(Integer.parseInt(tmpCurReceiptNo) + 1);
        String varReceiptFormat = String.valueOf(tmpCurReceiptNo.length());
        try {
            if (!varReceiptFormat.equals("0")) {
                tmpReceiptNo = String.format("%0" + varReceiptFormat + "d", Integer.valueOf(tmpReceiptNo));
            }
        } catch (Exception ex) {
            ex.toString();
        }

        SharedPreferences.Editor mEditor = mPerference.edit();
        mEditor.putString("receiptno", tmpReceiptNo);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        mEditor.apply();
    }

    /**
     * Sums the paidamount of every history row of the receipt.
     */
    public Double getTotalPaymentHistory(final SQLiteDatabase database, final String posUUID) {

        Double mTotalRecAmount = 0.0;
        Cursor mCursor;

        final String PAYMENTHIST_TABLE_NAME = "pos_payment_hist pph";
        final String[] COLUMN_NAME = new String[]{"SUM(pph.paidamount) AS paidamount"};
        final String WHERE_CLAUSE = "pph.posuuid = ?";
        final String[] WHERE_ARGUMENTS = new String[]{posUUID};

        mCursor = database.query(PAYMENTHIST_TABLE_NAME, COLUMN_NAME, WHERE_CLAUSE, WHERE_ARGUMENTS, null, null, null);
        if (mCursor.moveToFirst())
            mTotalRecAmount = mCursor.getDouble(mCursor.getColumnIndex("paidamount"));

        mCursor.close();
        return mTotalRecAmount;
    }

    /**
     * Builds the payment type text shown for a receipt. History rows with a tender above '0' or a
     * type id above 1 are grouped by type id and name; each group adds its type name, or its own
     * history name for type id 18, and types 5 and 9 with a tender add ",Cash". A paid receipt
     * with one group shows that name, several groups or an unpaid receipt show all names joined by
     * commas, and no usable group gives "Cash".
     */
    public String getPaymentType(final Context context, final String posuuid) {
        String var_PaymentType = "";
        List<String> mPaymentList = new ArrayList<>();
        String var_Cash = "Cash";
        DatabaseHelper dbhelper = new DatabaseHelper(context);
        SQLiteDatabase sqLiteDatabase = dbhelper.getWritableDatabase();
        final String PAYMENT_HIST_TABLE_NAME = "pos_payment_hist ph LEFT JOIN pos_payment_type pp ON ph.payment_type = pp.payment_type_id";
        final String[] PAYMENT_HIST_COLUMN_NAMES = new String[]{"MAX(ph.payment_type) AS payment_type_int", "MAX(pp.payment_type) AS payment_type", "MAX(tendered) AS tendered", "MAX(ph.payment_type_name) AS payment_type_name"};
        final String WHERE_CLAUSE = "ph.posuuid = ?" +
                " AND (tendered > '0' OR pp.payment_type_id > 1)";
        int totalMPPay = 0;
        final String[] WHERE_ARGUMENT_CHECK = new String[]{posuuid};
        Cursor mCursor = sqLiteDatabase.query(PAYMENT_HIST_TABLE_NAME, PAYMENT_HIST_COLUMN_NAMES, WHERE_CLAUSE, WHERE_ARGUMENT_CHECK, "pp.payment_type_id, ph.payment_type_name", null, null);

        while (mCursor.moveToNext()) {
            totalMPPay += 1;
            if (!(mCursor.getString(mCursor.getColumnIndex("payment_type")).equals(""))) {
                var_PaymentType = mCursor.getString(mCursor.getColumnIndex("payment_type"));
                String mPaymentTypeInt = mCursor.getString(mCursor.getColumnIndex("payment_type_int"));

                if (mPaymentTypeInt.equals("18")) {
                    var_PaymentType = mCursor.getString(mCursor.getColumnIndex("payment_type_name"));
                }

                double mTendered = mCursor.getDouble(mCursor.getColumnIndex("tendered"));

                // The Cash suffix is skipped only when an entry exactly equal to "Cash" is already
                // in the list, so an earlier "X,Cash" entry does not stop it.
                if (mTendered > 0 && (mPaymentTypeInt.contentEquals("5") || mPaymentTypeInt.contentEquals("9"))
                        && !mPaymentList.contains(var_Cash)) {
                    var_PaymentType += "," + var_Cash;
                }

                mPaymentList.add(var_PaymentType);
            }
        }
        mCursor.close();
        // The zero-transaction setting decides whether a receipt with nothing due and nothing paid
        // counts as unpaid.
        boolean vAllowCashWithZeroValue = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("varOrderAllowZeroTrans", false);
        Boolean isPaid = isPaid(sqLiteDatabase, posuuid, vAllowCashWithZeroValue);
        if ((totalMPPay > 1 || !isPaid))
            var_PaymentType = TextUtils.join(",", mPaymentList);

        if (var_PaymentType.contentEquals(""))
            var_PaymentType = var_Cash;

        // Closes the connection this method opened.
        sqLiteDatabase.close();
        return var_PaymentType;
    }
}
