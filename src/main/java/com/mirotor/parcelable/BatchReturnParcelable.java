/*
 * Immutable record of an item return, tied to a transaction number and two pos identifiers, that
 * can be passed through a Parcel. The Parcel constructor reads fields in the order writeToParcel
 * writes them: item id, quantity as a double, date in milliseconds, then three strings.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class BatchReturnParcelable implements Parcelable {

    /**
     * Android uses this creator to rebuild instances and arrays from a parcel.
     */
    public static final Creator<BatchReturnParcelable> CREATOR = new Creator<BatchReturnParcelable>() {
        @Override
        public BatchReturnParcelable createFromParcel(Parcel in) {
            return new BatchReturnParcelable(in);
        }

        @Override
        public BatchReturnParcelable[] newArray(int size) {
            return new BatchReturnParcelable[size];
        }
    };

    private final String itemUUID;
    /**
     * Stored boxed, but the parcel carries it as a primitive double, unboxed on write and boxed
     * again on read.
     */
    private final Double itemQuantity;
    private final Date date;
    private final String transactionNumber;
    private final String posUUID;
    private final String posDetailUUID;

    public BatchReturnParcelable(String itemUUID, Double itemQuantity, Date date, String transactionNumber, String posUUID, String posDetailUUID) {
        this.itemUUID = itemUUID;
        this.itemQuantity = itemQuantity;
        this.date = date;
        this.transactionNumber = transactionNumber;
        this.posUUID = posUUID;
        this.posDetailUUID = posDetailUUID;
    }

    /**
     * Public, and must keep the read order in step with writeToParcel.
     */
    public BatchReturnParcelable(Parcel in) {
        itemUUID = in.readString();
        itemQuantity = in.readDouble();
        date = new Date(in.readLong());
        transactionNumber = in.readString();
        posUUID = in.readString();
        posDetailUUID = in.readString();
    }

    public String getItemUUID() {
        return itemUUID;
    }

    public Double getItemQuantity() {
        return itemQuantity;
    }

    public Date getDate() {
        return date;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public String getPosUUID() {
        return posUUID;
    }

    public String getPosDetailUUID() {
        return posDetailUUID;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(itemUUID);
        out.writeDouble(itemQuantity);
        // The date travels as its millisecond time and comes back as a new Date object.
        out.writeLong(date.getTime());
        out.writeString(transactionNumber);
        out.writeString(posUUID);
        out.writeString(posDetailUUID);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
