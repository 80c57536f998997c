/*
 * Base for parcelable data classes, with helpers that turn a Date into a long (-1 for null) and a
 * boolean into an int (1 for true), so both fit Parcel's primitive writes.
 */
package com.mirotor.parcelable;

import android.os.Parcelable;

import java.util.Date;

public abstract class BaseParcelable implements Parcelable {

    BaseParcelable() { } // Default constructor

    static Date convertToDate(long time) {
        if(time == -1) {
            return null;
        }
        return new Date(time);
    }

    static long convertFromDate(Date date) {
        return date == null ? -1 : date.getTime();
    }

    static int convertFromBoolean(boolean value) {
        return value ? 1 : 0;
    }

    static boolean convertToBoolean(int value) {
        return value == 1;
    }
}
