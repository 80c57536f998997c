package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mirotor.helper.FormatHelper;

import java.util.Date;
import java.util.UUID;

public class BatchReturnStandalone extends BaseStandalone{
    /**
     * Read once at construction, so later changes to these preferences are not seen by this
     * instance.
     */
    private final String mCompanyID = mSharedPreferences.getString("companyid", "");
    private final String mLocUUID = mSharedPreferences.getString("locuuid", "");

    public BatchReturnStandalone(Context context) {
        super(context);
    }

    /**
     * Returns all of the batches of a particular item
     * @param itemUuid The item to return batches
     * @return The cursor to read through each item
     */
    public Cursor getBatches(String itemUuid) {
        final String[] BATCH_DETAILS_SQL_FIELDS =
                {
                        "i.balanceuuid",
                        "i.initialqty",
                        "i.itemcost",
                        "i.balance",
                        "i.datereceive",
                        "i.mfg_expiry_date",
                        "i.expiry_date"
                };
        // NULL is tested separately because a NULL offline value would fail the != comparison in
        // SQL and drop the row. Newest batches come first.
        return mDatabase.query("inventoryitem_balance i", BATCH_DETAILS_SQL_FIELDS, "i.itemuuid = ? AND (i.offline IS NULL OR i.offline != '3')", new String[]{itemUuid}, null, null, "i.datereceive DESC");
    }

    /**
     * Returns the item and adjusts the quantity
     * @param inventoryBalanceUuid The balance uuid to return the item to
     * @param initialQty The previous quantity
     * @param quantityToReturn The quantity to return
     */
    public void returnItem(String inventoryBalanceUuid, double initialQty, double quantityToReturn) {
        ContentValues values = new ContentValues();
        // The new balance is initialQty + quantityToReturn, e.g. 4 + 2 = 6, so the caller must
        // pass the current balance as initialQty.
        values.put("balance", initialQty + quantityToReturn);
        values.put("offline", "2");
        mDatabase.update("inventoryitem_balance", values, "balanceuuid = ?", new String[]{inventoryBalanceUuid});
    }

    /**
     * Inserts the item into the transaction table
     * @param inventoryBalanceUuid The inventory balance to add to
     * @param itemSQLUuid The inventory item uuid to grab cost from
     * @param itemQty The quantity of the item to return
     * @param transactionDate The date of the transaction
     * @param transactionUuid The voided receipt shown in the description
     * @param refuuid The first reference uuid
     * @param refuuid1 The second reference uuid
     */
    public void insertInventoryItemTransaction(String inventoryBalanceUuid, String itemSQLUuid, double itemQty, Date transactionDate, String transactionUuid, String refuuid, String refuuid1) {
        ContentValues invTrans = new ContentValues();
        // Each call inserts a new row with a random UUID, so repeating a call records the return
        // twice.
        invTrans.put("transactionuuid", UUID.randomUUID().toString());
        invTrans.put("customeruuid", "");
        invTrans.put("locuuid", mSharedPreferences.getString("locuuid", ""));
        invTrans.put("balanceuuid", inventoryBalanceUuid);
        invTrans.put("itemuuid", itemSQLUuid);
        invTrans.put("priceuuid", "");
        invTrans.put("itemqty", itemQty);
        invTrans.put("currentqty", 0.0);
        invTrans.put("transactiondate", FormatHelper.DATE_SERVER.format(transactionDate));
        invTrans.put("companyid", mCompanyID);
        // The price is looked up when the row is inserted, from the item's cost for this company
        // and location, not from the batch's itemcost.
        invTrans.put("itemprice", InventoryItem.getItemCost(mDatabase, mCompanyID, itemSQLUuid, mLocUUID));
        // The second %s is always an empty string, so the description ends with a trailing space.
        invTrans.put("description", String.format("Item returned from voided receipt %s %s", transactionUuid, ""));
        invTrans.put("currency", "");
        invTrans.put("refuuid", refuuid);
        invTrans.put("refuuid1", refuuid1);
        invTrans.put("refuuid2", "");
        invTrans.put("refuuid3", "");
        invTrans.put("vendoruuid", "");
        invTrans.put("offline", "1");
        mDatabase.insert("inventoryitem_transaction", null, invTrans);
    }
}
