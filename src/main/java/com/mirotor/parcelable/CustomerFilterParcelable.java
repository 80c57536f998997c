/*
 * Holds the customer list's search text and sort state and moves it through a Parcel.
 * writeToParcel writes three strings and then two ints. The private constructor used by CREATOR
 * reads them back in that order. The sort direction is turned into an int, and back again, by the
 * BaseParcelable helpers.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Customer list filter: name, phone and email text, plus the sort column (0 name, 1 phone,
 * 2 email, -1 none) and its direction.
 */
public class CustomerFilterParcelable extends BaseParcelable {
    /**
     * Package-private, so only classes in com.mirotor.parcelable can name it; elsewhere the
     * no-argument constructor gives a filter with no sort column.
     */
    static final int SORT_NONE = -1;

    private String name;
    private String phone;
    private String email;
    /**
     * Not range-checked here; any int that is set is written and read back as it is.
     */
    private int sortColumn;
    private boolean ascending;

    /**
     * Assigns each argument as given, with no null or range checks.
     */
    public CustomerFilterParcelable(String name, String phone, String email, int sortColumn, boolean ascending) {
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.sortColumn = sortColumn;
        this.ascending = ascending;
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    private CustomerFilterParcelable(Parcel parcel) {
        name = parcel.readString();
        phone = parcel.readString();
        email = parcel.readString();
        sortColumn = parcel.readInt();
        ascending = convertToBoolean(parcel.readInt());
    }

    /**
     * Default filter: blank text fields, no sort column, and ascending order.
     */
    public CustomerFilterParcelable() {
        // Delegates to the full constructor, so the default values are set in one place.
        this("", "", "", SORT_NONE, true);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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
     * Any change to this sequence has to be copied into the Parcel constructor. Otherwise every
     * later read takes the bytes of a different field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(phone);
        parcel.writeString(email);
        parcel.writeInt(sortColumn);
        parcel.writeInt(convertFromBoolean(ascending));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CustomerFilterParcelable> CREATOR = new Parcelable.Creator<CustomerFilterParcelable>() {
        @Override
        public CustomerFilterParcelable createFromParcel(Parcel parcel) {
            return new CustomerFilterParcelable(parcel);
        }

        @Override
        public CustomerFilterParcelable[] newArray(int size) {
            return new CustomerFilterParcelable[size];
        }
    };
}
