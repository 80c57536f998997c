/*
 * Builds a single delimited string of the optional item groups attached to one item for the stored
 * company. The company id is read from shared preferences once, in the constructor, so later
 * changes to it are not seen by an existing instance.
 */
package com.mirotor.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemOptionStandalone extends BaseStandalone {
    private final String companyID;

    public ItemOptionStandalone(final Context context) {
        super(context);

        companyID = mSharedPreferences.getString("companyid", "");
    }

    public String getItemOptions(final String itemuuid) {
        final String[] columns = {
                "g.groupname",
                "gi.itemuuid",
                "gi.item_groupuuid",
                "g.currencyid",
                "g.price",
                "gi.def [default]"
        };
        // Only optional links are returned, and rows flagged offline 3 are excluded; a NULL flag
        // counts as not offline.
        final String where = "gi.companyid = ? AND " +
                "gi.itemuuid = ? AND " +
                "gi.optional = 1 AND " +
                "(gi.offline != 3 OR " +
                "gi.offline IS NULL)";
        final String[] param = {companyID, itemuuid};

        // The alias [default] on gi.def is what lets the loop below read that column by the name
        // default.
        final Cursor cursor = mDatabase.query("item_group_item gi INNER JOIN " +
                "item_group g ON gi.item_groupuuid = g.itemgroupuuid", columns, where, param, null, null, null);

        List<String> itemoptions = new ArrayList<>();

        // Each option is joined as uuid~~name~~price~~default
        while (cursor.moveToNext()) {
            itemoptions.add(TextUtils.join("~~", new String[]{
                    cursor.getString(cursor.getColumnIndex("item_groupuuid")),
                    cursor.getString(cursor.getColumnIndex("groupname")),
                    cursor.getString(cursor.getColumnIndex("price")),
                    cursor.getString(cursor.getColumnIndex("default"))
            }));
        }

        cursor.close();

        // Options are separated by (^v^). Two options give u1~~Large~~2.00~~1(^v^)u2~~Small~~0~~0,
        // and no matching rows give an empty string.
        return TextUtils.join("(^v^)", itemoptions);
    }
}
