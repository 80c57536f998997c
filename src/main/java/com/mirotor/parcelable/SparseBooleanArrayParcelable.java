/*
 * Makes a SparseBooleanArray parcelable. It writes the entry count followed by parallel arrays of
 * keys and values, and rebuilds the map from those arrays when read.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

public class SparseBooleanArrayParcelable extends SparseBooleanArray implements Parcelable {
    public SparseBooleanArrayParcelable() {
        super();
    }

    /**
     * Copies each key/value pair from the given array, so the argument must not be null.
     */
    public SparseBooleanArrayParcelable(SparseBooleanArray array) {
        for (int i = 0; i < array.size(); i++) {
            put(array.keyAt(i), array.valueAt(i));
        }
    }

    public SparseBooleanArrayParcelable(Parcel parcel) {
        this();
        // The count is read first so arrays of matching length can be allocated. readIntArray and
        // readBooleanArray throw if the destination length differs from the stored length.
        int mapSize = parcel.readInt();
        int[] keys = new int[mapSize];
        boolean[] values = new boolean[mapSize];
        parcel.readIntArray(keys);
        parcel.readBooleanArray(values);

        // Puts each pair back by index, so keys[i] pairs with values[i] as written.
        for (int i = 0; i < keys.length; i++) put(keys[i], values[i]);
    }

    public static Parcelable.Creator<SparseBooleanArrayParcelable> CREATOR =
            new Parcelable.Creator<SparseBooleanArrayParcelable>() {

                @Override
                public SparseBooleanArrayParcelable createFromParcel(Parcel source) {
                    return new SparseBooleanArrayParcelable(source);
                }

                @Override
                public SparseBooleanArrayParcelable[] newArray(int size) {
                    return new SparseBooleanArrayParcelable[size];
                }
            };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both arrays are sized from the current entry count and filled by index, keeping each key
        // aligned with its value.
        int[] keys = new int[size()];
        boolean[] values = new boolean[size()];

        for (int i = 0; i < size(); i++) {
            keys[i] = keyAt(i);
            values[i] = valueAt(i);
        }

        // The size goes first so the reader can size its arrays before reading the keys and
        // values.
        dest.writeInt(size());
        dest.writeIntArray(keys);
        dest.writeBooleanArray(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
