/*
 * Maps a version number saved in the default shared preferences to a Version constant, and treats
 * a missing or unknown number as LEGACY. The instance and static getVersion run the same lookup.
 * compareVersion orders the saved version against a given one by enum declaration order.
 */
package com.mirotor.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mirotor.R;

public class VersionHelper {

    private final Context mContext;

    /**
     * Listed in ascending order of saved number, which is the order compareVersion relies on.
     */
    public enum Version { LEGACY, MARCH2016, JULY2016, SEPTEMBER2016, OCTOBER2016, APRIL2017, AUGUST2017 }

    public VersionHelper(Context context) {
        mContext = context;
    }

    public Version getVersion() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        final String versionKey = mContext.getString(R.string.saved_version);
        // -1 is returned when no version has been saved yet.
        final int version = sharedPreferences.getInt(versionKey, -1);

        switch (version) {
            case -1:
                return Version.LEGACY;
            case 1:
                return Version.MARCH2016;
            case 2:
                return Version.JULY2016;
            case 3:
                return Version.SEPTEMBER2016;
            case 4:
                return Version.OCTOBER2016;
            case 5:
                return Version.APRIL2017;
            case 6:
                return Version.AUGUST2017;
            // Numbers outside 1 to 6, such as 0 or 7, also map to LEGACY.
            default:
                return Version.LEGACY;
        }
    }

    /**
     * Same mapping as the instance method, for callers that only have a Context.
     */
    public static Version getVersion(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String versionKey = context.getString(R.string.saved_version);
        final int version = sharedPreferences.getInt(versionKey, -1);

        switch (version) {
            case -1:
                return Version.LEGACY;
            case 1:
                return Version.MARCH2016;
            case 2:
                return Version.JULY2016;
            case 3:
                return Version.SEPTEMBER2016;
            case 4:
                return Version.OCTOBER2016;
            case 5:
                return Version.APRIL2017;
            case 6:
                return Version.AUGUST2017;
            default:
                return Version.LEGACY;
        }
    }

    /**
     * Enum compareTo returns the ordinal difference. Example: saved 3 maps to SEPTEMBER2016
     * (ordinal 3), and compared with APRIL2017 (ordinal 5) gives -2; equal versions give 0.
     */
    public int compareVersion(Version compareVersion) {
        return getVersion().compareTo(compareVersion);
    }
}
