/*
 * Immutable record of a batch: its receive date, initial quantity, balance, total cost and two
 * expiry dates, which can be passed through a Parcel. writeToParcel and the Parcel constructor
 * must keep the same field order. Dates travel as their millisecond time values.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class BatchParcelable implements Parcelable {

    /**
     * Android uses this creator to rebuild single instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<BatchParcelable> CREATOR = new Parcelable.Creator<BatchParcelable>() {
        public BatchParcelable createFromParcel(Parcel in) {
            return new BatchParcelable(in);
        }
        public BatchParcelable[] newArray(int size) {
            return new BatchParcelable[size];
        }
    };

    private final String balanceUUID;
    private final Date dateReceive;
    private final double quantityInitial;
    private final double balance;
    private final double totalCost;
    private final Date dateManufacturingExpiry;
    private final Date dateExpiry;

    public BatchParcelable(String balanceUUID, Date dateReceive, double quantityInitial, double balance, double totalCost, Date dateManufacturingExpiry, Date dateExpiry) {
        this.balanceUUID = balanceUUID;
        this.dateReceive = dateReceive;
        this.quantityInitial = quantityInitial;
        this.balance = balance;
        this.totalCost = totalCost;
        this.dateManufacturingExpiry = dateManufacturingExpiry;
        this.dateExpiry = dateExpiry;
    }

    /**
     * Reads in exactly the order writeToParcel writes: a string, a long, three doubles, then two
     * longs. Changing one side alone shifts every later field.
     */
    BatchParcelable(Parcel in) {
        balanceUUID = in.readString();
        // Each date is rebuilt from its millisecond value; for example, 0 becomes the epoch start.
        dateReceive = new Date(in.readLong());
        quantityInitial = in.readDouble();
        balance = in.readDouble();
        totalCost = in.readDouble();
        dateManufacturingExpiry = new Date(in.readLong());
        dateExpiry = new Date(in.readLong());
    }

    public String getBalanceUUID() {
        return balanceUUID;
    }

    public Date getDateReceive() {
        return dateReceive;
    }

    public double getQuantityInitial() {
        return quantityInitial;
    }

    public double getBalance() {
        return balance;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public Date getDateManufacturingExpiry() {
        return dateManufacturingExpiry;
    }

    public Date getDateExpiry() {
        return dateExpiry;
    }

    /**
     * This field order is the wire format that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(balanceUUID);
        out.writeLong(dateReceive.getTime());
        out.writeDouble(quantityInitial);
        out.writeDouble(balance);
        out.writeDouble(totalCost);
        out.writeLong(dateManufacturingExpiry.getTime());
        out.writeLong(dateExpiry.getTime());
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }
}
