/*
 * Holds the criteria for filtering and sorting a task list (text, customer, date range, status,
 * sort column and direction) and carries them through Android Parcels. Fields are set through the
 * constructors or setters. writeToParcel flattens them in a fixed order, using inherited helpers
 * to turn Dates into longs and the boolean into an int. The private Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

@SuppressWarnings("WeakerAccess")
public class TaskListFilterParcelable extends BaseParcelable {
    /**
     * These are the allowed values for sortColumn. The no-argument constructor picks SORT_NONE, so
     * a fresh filter has no sort column chosen.
     */
    public static final int SORT_DESCRIPTION = 0;
    public static final int SORT_CUSTOMER = 1;
    public static final int SORT_DATE = 2;
    public static final int SORT_STATUS = 3;
    static final int SORT_NONE = -1;

    private String description;
    private String customerUUID;
    private Date dateFrom;
    private Date dateTo;
    private String status;
    private int sortColumn;
    private boolean ascending;

    /**
     * With source retention, the compiler drops this annotation and it cannot be seen at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SortColumn {
    }

    public TaskListFilterParcelable(String description, String customerUUID, Date dateFrom, Date dateTo,
                                    String status, int sortColumn, boolean ascending) {

        this.description = description;
        this.customerUUID = customerUUID;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.status = status;
        this.sortColumn = sortColumn;
        this.ascending = ascending;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Swapping any two reads would
     * hand data to the wrong field, for example a long date read where a string was written.
     */
    private TaskListFilterParcelable(Parcel parcel) {
        description = parcel.readString();
        customerUUID = parcel.readString();
        dateFrom = convertToDate(parcel.readLong());
        dateTo = convertToDate(parcel.readLong());
        status = parcel.readString();
        sortColumn = parcel.readInt();
        ascending = convertToBoolean(parcel.readInt());
    }

    /**
     * Starts with empty text filters, no date bounds, no sort column and ascending order.
     */
    public TaskListFilterParcelable() {
        this("", "", null, null, "",
                SORT_NONE, true);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCustomerUUID() {
        return customerUUID;
    }

    public void setCustomerUUID(String customerUUID) {
        this.customerUUID = customerUUID;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(description);
        parcel.writeString(customerUUID);
        // Dates go into the parcel as longs through the inherited converter, and the reading side
        // must use the matching convertToDate.
        parcel.writeLong(convertFromDate(dateFrom));
        parcel.writeLong(convertFromDate(dateTo));
        parcel.writeString(status);
        parcel.writeInt(sortColumn);
        // The boolean is written as an int, and convertToBoolean in the Parcel constructor turns
        // it back.
        parcel.writeInt(convertFromBoolean(ascending));
    }

    @Override
    public int describeContents() {
        // The content holds no file descriptors, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances; createFromParcel hands
     * straight to the private constructor.
     */
    public static final Parcelable.Creator<TaskListFilterParcelable> CREATOR = new Parcelable.Creator<TaskListFilterParcelable>() {
        @Override
        public TaskListFilterParcelable createFromParcel(Parcel parcel) {
            return new TaskListFilterParcelable(parcel);
        }

        @Override
        public TaskListFilterParcelable[] newArray(int size) {
            return new TaskListFilterParcelable[size];
        }
    };
}
