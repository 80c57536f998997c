/*
 * Holds the criteria for filtering and sorting a receipt list and sends them through an Android
 * Parcel. The criteria are item code, description, a date range, an optional paid-in-full state,
 * payment type, table, customer name, a sort column and a direction. Dates and paidFull may be
 * null. paidFull's three states are encoded by hand as -1, 0 and 1, while dates and the direction
 * pass through the convert helpers this class inherits. The Parcel constructor reads the fields in
 * the same order writeToParcel writes them.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

public class ReceiptListFilterParcelable extends BaseParcelable {
    /**
     * These are the sort column codes: SORT_NONE is -1 and the others run from 0 to 12.
     */
    public static final int SORT_NONE = -1;
    public static final int SORT_TRANSACTION_NUMBER = 0;
    public static final int SORT_DATE = 1;
    public static final int SORT_CUSTOMER = 2;
    public static final int SORT_AMOUNT = 3;
    public static final int SORT_AMOUNT_PAID = 4;
    public static final int SORT_PAYMENT = 5;
    public static final int SORT_OPENED_BY = 6;
    public static final int SORT_TABLE = 7;
    public static final int SORT_INSERTED_BY = 8;
    public static final int SORT_TAX = 9;
    public static final int SORT_SERVICE_CHARGE = 10;
    public static final int SORT_PAX = 11;
    public static final int SORT_STATUS = 12;

    /**
     * Marks int parameters that must be one of the SORT_ constants. With SOURCE retention this is
     * checked by lint tooling, not at run time.
     */
    @IntDef(value = {SORT_NONE, SORT_TRANSACTION_NUMBER, SORT_DATE, SORT_CUSTOMER, SORT_AMOUNT, SORT_AMOUNT_PAID, SORT_PAYMENT, SORT_OPENED_BY, SORT_TABLE, SORT_INSERTED_BY, SORT_TAX, SORT_SERVICE_CHARGE, SORT_PAX, SORT_STATUS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SortColumn {
    }

    private String itemCode;
    private String description;
    private Date dateFrom, dateTo;
    /**
     * The field is a boxed Boolean so it can hold a third state, null, besides true and false.
     */
    private Boolean paidFull;
    private String paymentType, table, customerName;
    /**
     * The field and the constructor parameter carry no SortColumn annotation, so only calls to
     * setSortColumn are checked against the constants.
     */
    private int sortColumn;
    private boolean ascending;

    public ReceiptListFilterParcelable(String itemCode, String description, Date dateFrom, Date dateTo, Boolean paidFull, String paymentType, String table, String customerName, int sortColumn, boolean ascending) {
        this.itemCode = itemCode;
        this.description = description;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.paidFull = paidFull;
        this.paymentType = paymentType;
        this.table = table;
        this.customerName = customerName;
        this.sortColumn = sortColumn;
        this.ascending = ascending;
    }

    public ReceiptListFilterParcelable() {
        // The default filter has empty strings, no dates, a null paidFull, SORT_NONE and ascending
        // order.
        this("", "", null, null, null, "", "", "", SORT_NONE, true);
    }

    private ReceiptListFilterParcelable(@NonNull Parcel in) {
        itemCode = in.readString();
        description = in.readString();
        // Dates are decoded with the inherited helper, which must mirror convertFromDate in
        // writeToParcel.
        dateFrom = convertToDate(in.readLong());
        dateTo = convertToDate(in.readLong());
        // Decodes the three-state paidFull: 0 gives false, 1 gives true, and -1 or any other value
        // gives null.
        switch (in.readInt()) {
            case 0:
                paidFull = false;
                break;
            case 1:
                paidFull = true;
                break;
            default:
                paidFull = null;
        }
        paymentType = in.readString();
        table = in.readString();
        customerName = in.readString();
        sortColumn = in.readInt();
        ascending = convertToBoolean(in.readInt());
    }

    public static final Parcelable.Creator<ReceiptListFilterParcelable> CREATOR = new Parcelable.Creator<ReceiptListFilterParcelable>() {
        @Override
        public ReceiptListFilterParcelable createFromParcel(@NonNull Parcel in) {
            return new ReceiptListFilterParcelable(in);
        }

        @Override
        public ReceiptListFilterParcelable[] newArray(int size) {
            return new ReceiptListFilterParcelable[size];
        }
    };

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public Boolean getPaidFull() {
        return paidFull;
    }

    public void setPaidFull(Boolean paidFull) {
        this.paidFull = paidFull;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getSortColumn() {
        return sortColumn;
    }

    /**
     * Lint flags callers that pass an int that is not one of the SORT_ constants.
     */
    public void setSortColumn(@SortColumn int sortColumn) {
        this.sortColumn = sortColumn;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(itemCode);
        dest.writeString(description);
        dest.writeLong(convertFromDate(dateFrom));
        dest.writeLong(convertFromDate(dateTo));
        // Encodes paidFull as -1 for null, 1 for true and 0 for false. The null test comes first
        // so a null value is never unboxed.
        dest.writeInt(paidFull == null ? -1 : paidFull ? 1 : 0);
        dest.writeString(paymentType);
        dest.writeString(table);
        dest.writeString(customerName);
        dest.writeInt(sortColumn);
        // The direction is written through the inherited helper and read back with
        // convertToBoolean.
        dest.writeInt(convertFromBoolean(ascending));
    }
}
