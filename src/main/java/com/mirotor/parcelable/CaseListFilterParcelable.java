/*
 * Holds the case list's search and sort state and carries it between components as a Parcelable.
 * The public constructors and setters fill eight fields, and writeToParcel flattens them in a
 * fixed order. CREATOR rebuilds an instance through the private Parcel constructor, which must
 * read the same fields in the same order. Dates and the sort direction pass through the conversion
 * helpers inherited from BaseParcelable; strings and the sort column are written as they are.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Case list filter: subject, description, customer UUID, number and a date range, plus the sort
 * column (0 subject to 4 date, -1 none) and its direction.
 */
public class CaseListFilterParcelable extends BaseParcelable {
    /**
     * Package-private, so only classes in com.mirotor.parcelable can name it; elsewhere the
     * no-argument constructor is the way to get a filter with no sort column.
     */
    static final int SORT_NONE = -1;

    /**
     * The four text criteria are empty strings in the default filter, but the setters and the full
     * constructor also take null, which writeString and readString carry through a Parcel.
     */
    private String subject;
    private String description;
    private String customer;
    private String number;
    /**
     * Both bounds are null in the default filter; the setters accept null too, and the converters
     * turn null into a long for the Parcel.
     */
    private Date dateFrom;
    private Date dateTo;
    /**
     * Not checked against any range here, so whatever int is set is written and read back
     * unchanged.
     */
    private int sortColumn;
    /**
     * Parcelled as an int through convertFromBoolean and read back through convertToBoolean.
     */
    private boolean ascending;

    /**
     * Stores each argument as given, with no checks. The Date objects are kept by reference, so
     * changing one of them later also changes what the getters return.
     */
    public CaseListFilterParcelable(String subject, String description, String customer, String number,
                                    Date dateFrom, Date dateTo, int sortColumn, boolean ascending) {
        this.subject = subject;
        this.description = description;
        this.customer = customer;
        this.number = number;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.sortColumn = sortColumn;
        this.ascending = ascending;
    }

    /**
     * Fields are read in the order writeToParcel writes them. Dates travel as longs, -1 for null.
     */
    private CaseListFilterParcelable(Parcel parcel) {
        subject = parcel.readString();
        description = parcel.readString();
        customer = parcel.readString();
        number = parcel.readString();
        // Each bound takes one long slot. Swapping these two reads with each other, or with the
        // int reads below, would put one field's value into another.
        dateFrom = convertToDate(parcel.readLong());
        dateTo = convertToDate(parcel.readLong());
        // Read as a plain int, so SORT_NONE (-1) comes back as -1.
        sortColumn = parcel.readInt();
        ascending = convertToBoolean(parcel.readInt());
    }

    /**
     * Default filter: blank text fields, an open date range with both bounds null, no sort column,
     * and ascending order.
     */
    public CaseListFilterParcelable() {
        // Delegates to the full constructor, so the defaults pass through the same assignments as
        // any other filter.
        this("", "", "", "", null, null, SORT_NONE, true);
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    /**
     * Keeps the caller's Date reference; null is accepted.
     */
    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public int getSortColumn() {
        return sortColumn;
    }

    public void setSortColumn(int sortColumn) {
        this.sortColumn = sortColumn;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * The write order is the contract with the Parcel constructor: four strings, two longs, then
     * two ints. A new field has to go in at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(subject);
        parcel.writeString(description);
        parcel.writeString(customer);
        parcel.writeString(number);
        // convertFromDate lets a null bound be written as a long.
        parcel.writeLong(convertFromDate(dateFrom));
        parcel.writeLong(convertFromDate(dateTo));
        parcel.writeInt(sortColumn);
        parcel.writeInt(convertFromBoolean(ascending));
    }

    /**
     * Nothing here needs special handling, such as a file descriptor, so no content flags are
     * reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android framework looks up this static field by name to unparcel the class.
     * createFromParcel passes the Parcel to the private constructor, and newArray returns an array
     * of nulls of the requested size.
     */
    public static final Parcelable.Creator<CaseListFilterParcelable> CREATOR = new Parcelable.Creator<CaseListFilterParcelable>() {
        @Override
        public CaseListFilterParcelable createFromParcel(Parcel parcel) {
            return new CaseListFilterParcelable(parcel);
        }

        @Override
        public CaseListFilterParcelable[] newArray(int size) {
            return new CaseListFilterParcelable[size];
        }
    };
}
