/*
 * Mutable unit-conversion record: a unit id and title plus a from value and a to value, each with
 * its own label, carried through a Parcel. The no-arg constructor starts with empty strings and
 * zeros, and the setters fill them in afterwards. The Parcel constructor and writeToParcel share
 * one field order: two strings, an int, a string, an int and a string.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class ConversionParcelable extends BaseParcelable {

    /**
     * Android uses this creator to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<ConversionParcelable> CREATOR = new Parcelable.Creator<ConversionParcelable>() {
        public ConversionParcelable createFromParcel(Parcel in) {
            return new ConversionParcelable(in);
        }
        public ConversionParcelable[] newArray(int size) {
            return new ConversionParcelable[size];
        }
    };

    private String unitUUID;
    private String unitTitle;
    /**
     * Stored as an int, with its display text kept and parcelled separately in unitFromLabel.
     */
    private int unitFrom;
    private String unitFromLabel;
    private int unitTo;
    private String unitToLabel;

    public ConversionParcelable(String unitUUID, String unitTitle, int unitFrom, String unitFromLabel, int unitTo, String unitToLabel) {
        this.unitUUID = unitUUID;
        this.unitTitle = unitTitle;
        this.unitFrom = unitFrom;
        this.unitFromLabel = unitFromLabel;
        this.unitTo = unitTo;
        this.unitToLabel = unitToLabel;
    }

    /**
     * Empty text for all four strings and 0 for both unit numbers.
     */
    public ConversionParcelable() {
        this("", "", 0, "", 0, "");
    }

    /**
     * Private, so only CREATOR builds instances from a parcel.
     */
    private ConversionParcelable(Parcel in) {
        unitUUID = in.readString();
        unitTitle = in.readString();
        unitFrom = in.readInt();
        unitFromLabel = in.readString();
        unitTo = in.readInt();
        unitToLabel = in.readString();
    }

    public String getUnitUUID() {
        return unitUUID;
    }

    public void setUnitUUID(String unitUUID) {
        this.unitUUID = unitUUID;
    }

    public String getUnitTitle() {
        return unitTitle;
    }

    public void setUnitTitle(String unitTitle) {
        this.unitTitle = unitTitle;
    }

    public int getUnitFrom() {
        return unitFrom;
    }

    public void setUnitFrom(int unitFrom) {
        this.unitFrom = unitFrom;
    }

    public String getUnitFromLabel() {
        return unitFromLabel;
    }

    public void setUnitFromLabel(String unitFromLabel) {
        this.unitFromLabel = unitFromLabel;
    }

    public int getUnitTo() {
        return unitTo;
    }

    public void setUnitTo(int unitTo) {
        this.unitTo = unitTo;
    }

    public String getUnitToLabel() {
        return unitToLabel;
    }

    public void setUnitToLabel(String unitToLabel) {
        this.unitToLabel = unitToLabel;
    }

    /**
     * Must mirror the Parcel constructor. Swapping two adjacent strings would silently swap their
     * values on read, while swapping a string with an int would misread every field after it.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(unitUUID);
        out.writeString(unitTitle);
        out.writeInt(unitFrom);
        out.writeString(unitFromLabel);
        out.writeInt(unitTo);
        out.writeString(unitToLabel);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
