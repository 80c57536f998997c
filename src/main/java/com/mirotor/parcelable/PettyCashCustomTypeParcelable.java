/*
 * Holds two strings, a custom type and a type, and carries them across an Android Parcel. CREATOR
 * rebuilds the object by reading the two strings back in the order writeToParcel wrote them.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class PettyCashCustomTypeParcelable extends BaseParcelable {
    private String customType;
    private String type;

    public PettyCashCustomTypeParcelable(String customType, String type) {
        this.customType = customType;
        this.type = type;
    }

    public PettyCashCustomTypeParcelable() {
        // The no-argument form starts both strings empty rather than null.
        this("", "");
    }

    /**
     * Reads customType and then type. A Parcel stores no field names, so this order must match
     * writeToParcel or the two values come back swapped.
     */
    public PettyCashCustomTypeParcelable(@NonNull Parcel in) {
        customType = in.readString();
        type = in.readString();
    }

    public static final Parcelable.Creator<PettyCashCustomTypeParcelable> CREATOR = new Parcelable.Creator<PettyCashCustomTypeParcelable>() {
        @Override
        public PettyCashCustomTypeParcelable createFromParcel(@NonNull Parcel in) {
            return new PettyCashCustomTypeParcelable(in);
        }

        @Override
        public PettyCashCustomTypeParcelable[] newArray(int size) {
            return new PettyCashCustomTypeParcelable[size];
        }
    };

    public String getCustomType() {
        return customType;
    }

    public void setCustomType(String customType) {
        this.customType = customType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(customType);
        dest.writeString(type);
    }
}
