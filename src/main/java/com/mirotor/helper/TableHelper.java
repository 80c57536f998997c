/*
 * Finds a table's name from its number. In standalone mode it opens the local TableStandalone
 * database, reads the name and closes it again. Otherwise it scans a serialized list kept in
 * default shared preferences under saved_table_list.
 */
package com.mirotor.helper;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mirotor.R;
import com.mirotor.database.TableStandalone;

public class TableHelper {

    public static String getTableName(Context context, boolean isStandalone, String tableNumber){
        if (isStandalone) {
            TableStandalone mDB = new TableStandalone(context);
            mDB.open();
            String tableName = mDB.getTableName(tableNumber);
            mDB.close();
            return tableName;
        }
        else {
            String serial = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(context.getString(R.string.saved_table_list), "");
            if (!TextUtils.isEmpty(serial)) {
                String[] tables = FormatHelper.splitInputString(serial);
                for (String table : tables) {
                    // Each entry splits into at least a number and a name. The first entry whose
                    // number matches wins.
                    String[] values = FormatHelper.splitValueInputString(table);
                    if (values[0].contentEquals(tableNumber)) {
                        return values[1];
                    }
                }
            }
        }
        // An empty list, or no matching entry, gives an empty string.
        return "";
    }
}
