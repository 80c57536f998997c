/*
 * Builds delimited text about item sets from the local database, for the company, location and tax
 * read from shared preferences at construction. getSetString lists active sets. getSetDetailString
 * renders the set's own item, found through getSetItemUUID, and each member item through
 * BmoOnline.populateItemInfo. Fields in a record are joined with "~~" and records with "(^v^)";
 * "(^h^)" separates the set's own item from its members.
 */
package com.mirotor.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mirotor.BmoOnline;

import java.util.ArrayList;
import java.util.List;

public class SetStandalone extends BaseStandalone {
    private final String mCompanyID;
    private final String mLocationUUID;
    private final String mTaxAmount;

    public SetStandalone(Context context) {
        super(context);

        // Read once; tax defaults to "6" when the preference is absent and is passed as is to
        // populateItemInfo.
        mCompanyID = mSharedPreferences.getString("companyid", "");
        mLocationUUID = mSharedPreferences.getString("locuuid", "");
        mTaxAmount = mSharedPreferences.getString("taxamount", "6");
    }

    public String getSetString() {
        List<String> setList = new ArrayList<>();

        String[] columns = new String[]{
                "s.itemsetid",
                "s.itemsetuuid",
                "s.companyid",
                "s.setname",
                "s.status",
                "s.itemuuid"
        };
        // The ii.itemuuid = s.itemuuid condition drops sets with no matching inventory item, so
        // the LEFT JOIN acts as an inner join; a null or empty status counts as active.
        String selection = "ii.itemuuid = s.itemuuid AND " +
                "(s.status = 'Active' OR s.status IS NULL OR s.status = '') AND " +
                "s.companyid = ?";

        String[] selectionArgs = new String[]{
                mCompanyID
        };

        Cursor cursor = mDatabase
                .query("item_set s LEFT JOIN inventoryitem ii ON ii.itemuuid = s.itemuuid",
                        columns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null);
        String[] setArray;
        while (cursor.moveToNext()) {
            setArray = new String[]{
                    cursor.getString(cursor.getColumnIndex("setname")),
                    cursor.getString(cursor.getColumnIndex("itemsetuuid")),
                    cursor.getString(cursor.getColumnIndex("itemuuid"))
            };

            // Two sets give "A~~u1~~i1(^v^)B~~u2~~i2"; no rows give an empty string.
            setList.add(TextUtils.join("~~", setArray));
        }
        cursor.close();

        return TextUtils.join("(^v^)", setList);
    }

    public String getSetDetailString(String itemSetUUID) {
        List<String> setItemList = new ArrayList<>();

        // Item linked to the set itself
        String itemUUID = getSetItemUUID(itemSetUUID);
        String setItemString = BmoOnline
                .populateItemInfo(mDatabase,
                        itemUUID,
                        "",
                        "",
                        mCompanyID,
                        mLocationUUID,
                        mTaxAmount,
                        "",
                        1.0);
        // Removing "(^h^)" from every rendered item leaves the one added in the final format as
        // its only occurrence, so the result splits into head and members on it.
        setItemString = setItemString.replace("(^h^)", "");

        String[] columns = new String[]{
                "iset.itemsetuuid",
                "iseti.itemuuid",
                "iset.companyid",
                "COALESCE(iseti.qty,1) AS qty"
        };

        // Member rows with offline 3 are skipped, and a set with no members yields no rows at all,
        // since NULL != 3 is not true.
        String selection = "iset.companyid = ? AND iset.itemsetuuid = ? AND iseti.offline != 3";

        String[] selectionArgs = new String[]{mCompanyID, itemSetUUID};

        Cursor cursor = mDatabase
                .query("item_set iset LEFT JOIN item_set_item iseti ON iset.itemsetuuid = iseti.itemsetuuid",
                        columns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null);
        while (cursor.moveToNext()) {
            itemUUID = cursor.getString(cursor.getColumnIndex("itemuuid"));
            // qty falls back to 1 through COALESCE; the set's own item is always rendered with
            // 1.0.
            int qty = cursor.getInt(cursor.getColumnIndex("qty"));

            // Get item detail
            String itemString = BmoOnline
                    .populateItemInfo(mDatabase,
                            itemUUID,
                            "",
                            "",
                            mCompanyID,
                            mLocationUUID,
                            mTaxAmount,
                            "",
                            qty);
            itemString = itemString.replace("(^h^)", "");

            setItemList.add(itemString);
        }
        cursor.close();

        // Example: set item S with members I1 and I2 gives "S(^h^)I1(^v^)I2"; with no members the
        // result ends in "(^h^)".
        return String.format("%s%s%s", setItemString, "(^h^)", TextUtils.join("(^v^)", setItemList));
    }

    /**
     * Returns the first matching set's item uuid, or "" when no set matches or, through COALESCE,
     * when its itemuuid is null.
     */
    private String getSetItemUUID(String itemSetUUID) {
        String itemUUID = "";

        String[] columns = new String[]{"COALESCE(itemuuid, '')"};
        String selection = "companyid = ? AND itemsetuuid = ?";
        String[] selectionArgs = new String[]{mCompanyID, itemSetUUID};

        Cursor cursor = mDatabase.query("item_set", columns, selection, selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            itemUUID = cursor.getString(0);
        }
        cursor.close();

        return itemUUID;
    }

}
