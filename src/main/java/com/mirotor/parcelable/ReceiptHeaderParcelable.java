/*
 * Carries a receipt header across an Android Parcel: ids, number, pax, status, customer, a nested
 * table layout, paid and service-charge flags, a date and two float amounts. Table name and number
 * are not held in fields of their own. Their getters and setters forward to the nested
 * LayoutParcelable, so that object must be non-null before they are called. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, and a null date travels as -1.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;

public class ReceiptHeaderParcelable implements Parcelable {
    private String receiptUUID, receiptNumber, customerUUID, status;
    private LayoutParcelable layoutParcelable;
    private int pax;
    private Date date;
    private boolean paid, serviceChargeEnabled;
    private float amountTotal, amountPaid;

    public ReceiptHeaderParcelable(String receiptUUID, String receiptNumber, int pax, String status, String customerUUID, LayoutParcelable layoutParcelable, boolean paid, Date date, boolean serviceChargeEnabled, float amountTotal, float amountPaid) {
        this.receiptUUID = receiptUUID;
        this.receiptNumber = receiptNumber;
        this.pax = pax;
        this.status = status;
        this.customerUUID = customerUUID;
        this.layoutParcelable = layoutParcelable;
        this.paid = paid;
        this.date = date;
        this.serviceChargeEnabled = serviceChargeEnabled;
        this.amountTotal = amountTotal;
        this.amountPaid = amountPaid;
    }

    public ReceiptHeaderParcelable(String receiptUUID, String receiptNumber, int pax, String status, String customerUUID, String tableName, LayoutParcelable layoutParcelable, boolean paid, Date date, boolean serviceChargeEnabled) {
        // Delegates to the full constructor with both amounts set to 0.
        this(receiptUUID, receiptNumber, pax, status, customerUUID, layoutParcelable, paid, date, serviceChargeEnabled, 0, 0);
    }

    public ReceiptHeaderParcelable() {
        // Defaults are empty strings, zero pax, a LayoutParcelable of two empty strings, unpaid,
        // service charge on, and the current time as the date.
        this("", "", 0, "", "", "", new LayoutParcelable("", ""), false, Calendar.getInstance().getTime(), true);
    }

    private ReceiptHeaderParcelable(@NonNull Parcel in) {
        receiptUUID = in.readString();
        receiptNumber = in.readString();
        pax = in.readInt();
        status = in.readString();
        customerUUID = in.readString();
        layoutParcelable = in.readParcelable(LayoutParcelable.class.getClassLoader());
        // The flag was written as 1 or 0; anything other than 1 reads back as false.
        paid = in.readInt() == 1;

        // A stored -1 marks a null date. Any other value is taken as milliseconds since the epoch
        // and wrapped in a new Date.
        long tmpDate = in.readLong();
        date = tmpDate == -1 ? null : new Date(tmpDate);
        serviceChargeEnabled = in.readInt() == 1;
        amountTotal = in.readFloat();
        amountPaid = in.readFloat();
    }

    public static final Creator<ReceiptHeaderParcelable> CREATOR = new Creator<ReceiptHeaderParcelable>() {
        @Override
        public ReceiptHeaderParcelable createFromParcel(@NonNull Parcel in) {
            return new ReceiptHeaderParcelable(in);
        }

        @Override
        public ReceiptHeaderParcelable[] newArray(int size) {
            return new ReceiptHeaderParcelable[size];
        }
    };

    public String getReceiptUUID() {
        return receiptUUID;
    }

    public void setReceiptUUID(String receiptUUID) {
        this.receiptUUID = receiptUUID;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public int getPax() {
        return pax;
    }

    public void setPax(int pax) {
        this.pax = pax;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCustomerUUID() {
        return customerUUID;
    }

    public void setCustomerUUID(String customerUUID) {
        this.customerUUID = customerUUID;
    }

    public String getTableName() {
        // Forwards to the nested LayoutParcelable, so a null layout makes this throw a
        // NullPointerException.
        return layoutParcelable.getTableName();
    }

    public void setTableName(String tableName) {
        layoutParcelable.setTableName(tableName);
    }

    public String getTableNumber() {
        return layoutParcelable.getTableNumber();
    }

    public LayoutParcelable getLayoutParcelable() {
        return layoutParcelable;
    }

    public void setLayoutParcelable(LayoutParcelable layoutParcelable) {
        this.layoutParcelable = layoutParcelable;
    }

    /**
     * Parses the table number only when it is non-empty and all digits. For example, "12" gives
     * 12, while "A3" or "" give 0. A digit string too large for an int makes parseInt throw
     * NumberFormatException.
     */
    public int getTableNumberInteger() {
        String tableNumber = layoutParcelable.getTableNumber();
        if (!TextUtils.isEmpty(tableNumber))
            if (TextUtils.isDigitsOnly(tableNumber))
                return Integer.parseInt(tableNumber);
        return 0;
    }

    public void setTableNumber(String tableNumber) {
        layoutParcelable.setTableNumber(tableNumber);
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isServiceChargeEnabled() {
        return serviceChargeEnabled;
    }

    public void setServiceChargeEnabled(boolean serviceChargeEnabled) {
        this.serviceChargeEnabled = serviceChargeEnabled;
    }

    public float getAmountTotal() {
        return amountTotal;
    }

    public void setAmountTotal(float amountTotal) {
        this.amountTotal = amountTotal;
    }

    public float getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(float amountPaid) {
        this.amountPaid = amountPaid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(receiptUUID);
        dest.writeString(receiptNumber);
        dest.writeInt(pax);
        dest.writeString(status);
        dest.writeString(customerUUID);
        dest.writeParcelable(layoutParcelable, 0);
        dest.writeInt(paid ? 1 : 0);
        // A null date is written as -1, which the Parcel constructor turns back into null.
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeInt(serviceChargeEnabled ? 1 : 0);
        // The two amounts come last, so the read side must also read them last and in this order.
        dest.writeFloat(amountTotal);
        dest.writeFloat(amountPaid);
    }
}
