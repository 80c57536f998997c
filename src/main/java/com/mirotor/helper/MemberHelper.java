/*
 * Keeps one static map from member ids to user names and turns comma-separated id lists into
 * comma-separated name lists. The map is filled by setMemberMap from the local admin table or from
 * a saved preference string. Every conversion uses that shared map, so setMemberMap must run
 * first.
 */
package com.mirotor.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mirotor.R;
import com.mirotor.database.AdminStandalone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A helper for dealing with member names
 */
public class MemberHelper {

    /**
     * Null until setMemberMap runs, and each call replaces it completely.
     */
    private static Map<String, String> sMemberMap;

    public static void setMemberMap(Context context, boolean isDatabaseAvailable) {
        if (isDatabaseAvailable) {
            sMemberMap = new HashMap<>();
            final AdminStandalone adminStandalone = new AdminStandalone(context);
            adminStandalone.open();
            final Cursor cursor = adminStandalone.getAdminCursor();
            while (cursor.moveToNext()) {
                final String uuid = cursor.getString(cursor.getColumnIndex("adminuuid"));
                final String name = cursor.getString(cursor.getColumnIndex("username"));
                sMemberMap.put(uuid, name);
            }
            cursor.close();
            adminStandalone.close();
        } else {
            final SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            // If nothing is saved, an empty string is passed to FormatHelper.stringToMap.
            sMemberMap = FormatHelper.stringToMap(sharedPreferences
                    .getString(context.getString(R.string.saved_admin_list), ""));
        }
    }

    public static String convertUUIDStringToNameString(String uuidInput) {
        final String[] uuidArray = FormatHelper.splitCommaString(uuidInput);
        final List<String> nameList = new ArrayList<>();
        for (String uuid : uuidArray) {
            // An id with no entry adds null, which TextUtils.join writes as the text "null" in the
            // output.
            nameList.add(sMemberMap.get(uuid));
        }
        return TextUtils.join(",", nameList);
    }
}
