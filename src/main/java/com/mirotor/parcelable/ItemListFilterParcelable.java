/*
 * Filter and sort settings for an item list: one text filter per column plus the sort column and
 * its direction, carried through a Parcel. The SORT_ constants are the column indexes, and
 * SORT_NONE means no sort. The no-arg constructor starts with empty filters, no sort and
 * ascending. Fields go into the parcel in a fixed order, and the boolean travels as an int through
 * BaseParcelable.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ItemListFilterParcelable extends BaseParcelable {

    /**
     * Android uses this creator to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<ItemListFilterParcelable> CREATOR = new Parcelable.Creator<ItemListFilterParcelable>() {
        public ItemListFilterParcelable createFromParcel(Parcel in) {
            return new ItemListFilterParcelable(in);
        }

        public ItemListFilterParcelable[] newArray(int size) {
            return new ItemListFilterParcelable[size];
        }
    };

    /**
     * -1 means no column is sorted; 0 to 8 follow the order of the filter fields below, from item
     * to location.
     */
    public static final int SORT_NONE = -1;
    public static final int SORT_ITEM = 0;
    public static final int SORT_DESCRIPTION = 1;
    public static final int SORT_CATEGORY = 2;
    public static final int SORT_PRICE = 3;
    public static final int SORT_BALANCE = 4;
    public static final int SORT_MANUFACTURING_CODE = 5;
    public static final int SORT_SET = 6;
    public static final int SORT_STATUS = 7;
    public static final int SORT_LOCATION = 8;

    private String item;
    private String description;
    private String category;
    /**
     * Price and balance are kept as strings like the other filters; nothing here parses them as
     * numbers.
     */
    private String price;
    private String balance;
    private String manufacturingCode;
    private String set;
    private String status;
    private String location;
    /**
     * Meant to hold one of the SORT_ constants, but the value is stored as given.
     */
    private int sortColumn;
    private boolean ascending;

    public ItemListFilterParcelable(String item, String description, String category, String price,
                                    String balance, String manufacturingCode, String set,
                                    String status, String location, @SortColumn int sortColumn, boolean ascending) {
        this.item = item;
        this.description = description;
        this.category = category;
        this.price = price;
        this.balance = balance;
        this.manufacturingCode = manufacturingCode;
        this.set = set;
        this.status = status;
        this.location = location;
        this.sortColumn = sortColumn;
        this.ascending = ascending;
    }

    public ItemListFilterParcelable() {
        // Empty strings for all nine filters, SORT_NONE and ascending true: no filtering and no
        // sort.
        this("", "", "", "", "", "", "", "", "", SORT_NONE, true);
    }

    /**
     * Reads nine strings and then two ints, in the same order writeToParcel writes them.
     */
    private ItemListFilterParcelable(Parcel in) {
        item = in.readString();
        description = in.readString();
        category = in.readString();
        price = in.readString();
        balance = in.readString();
        manufacturingCode = in.readString();
        set = in.readString();
        status = in.readString();
        location = in.readString();
        sortColumn = in.readInt();
        // Only 1 reads back as true; any other int gives false.
        ascending = convertToBoolean(in.readInt());
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getManufacturingCode() {
        return manufacturingCode;
    }

    public void setManufacturingCode(String manufacturingCode) {
        this.manufacturingCode = manufacturingCode;
    }

    public String getSet() {
        return set;
    }

    public void setSet(String set) {
        this.set = set;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getSortColumn() {
        return sortColumn;
    }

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
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(item);
        out.writeString(description);
        out.writeString(category);
        out.writeString(price);
        out.writeString(balance);
        out.writeString(manufacturingCode);
        out.writeString(set);
        out.writeString(status);
        out.writeString(location);
        out.writeInt(sortColumn);
        // Written as 1 or 0 through convertFromBoolean; the Parcel constructor turns it back with
        // convertToBoolean.
        out.writeInt(convertFromBoolean(ascending));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Retained only in source, this annotation has no effect at runtime and declares no allowed
     * values of its own.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SortColumn {}
}
