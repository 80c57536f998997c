/*
 * Bundles extra receipt data for passing through an Android Parcel: a customer id, pax, status, a
 * nested LayoutParcelable, two flags and a list of strings. Callers build it with a constructor,
 * change it through setters, and rebuild it on the receiving side through CREATOR. writeToParcel
 * and the private Parcel constructor must walk the fields in the same order: three strings, the
 * nested parcelable, two ints that stand for booleans, then the string list.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ReceiptExtraParcelable implements Parcelable {
    private String customerUUID;
    private String pax;
    private String status;
    private LayoutParcelable layoutParcelable;
    private boolean isPaid;
    private boolean isServiceChargeEnabled;
    private List<String> sets;

    public ReceiptExtraParcelable(String customerUUID, String pax, String status, LayoutParcelable layoutParcelable, boolean isPaid, boolean isServiceChargeEnabled) {
        this.customerUUID = customerUUID;
        this.pax = pax;
        this.status = status;
        this.layoutParcelable = layoutParcelable;
        this.isPaid = isPaid;
        this.isServiceChargeEnabled = isServiceChargeEnabled;
        // The list always starts empty because the constructor takes no argument for it; callers
        // fill it through getSets or setSets.
        this.sets = new ArrayList<>();
    }

    public ReceiptExtraParcelable() {
        // Defaults are empty strings, a LayoutParcelable built from two empty strings, unpaid, and
        // service charge enabled.
        this("", "", "", new LayoutParcelable("", ""), false, true);
    }

    private ReceiptExtraParcelable(Parcel in) {
        customerUUID = in.readString();
        pax = in.readString();
        status = in.readString();
        // The class loader of LayoutParcelable is passed so the nested object can be resolved when
        // the parcel is unmarshalled.
        layoutParcelable = in.readParcelable(LayoutParcelable.class.getClassLoader());
        // Booleans travel as ints: 1 reads back as true and any other value as false.
        isPaid = in.readInt() == 1;
        isServiceChargeEnabled = in.readInt() == 1;
        // readStringList fills an existing list, so an empty one is created first.
        sets = new ArrayList<>();
        in.readStringList(sets);
    }

    public static final Creator<ReceiptExtraParcelable> CREATOR = new Creator<ReceiptExtraParcelable>() {
        @Override
        public ReceiptExtraParcelable createFromParcel(@NonNull Parcel in) {
            return new ReceiptExtraParcelable(in);
        }

        @Override
        public ReceiptExtraParcelable[] newArray(int size) {
            return new ReceiptExtraParcelable[size];
        }
    };

    public String getCustomerUUID() {
        return customerUUID;
    }

    public String getPax() {
        return pax;
    }

    public String getStatus() {
        return status;
    }

    public LayoutParcelable getLayoutParcelable() {
        return layoutParcelable;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public boolean isServiceChargeEnabled() {
        return isServiceChargeEnabled;
    }

    /**
     * Returns the field itself, so changes made through the returned list are what writeToParcel
     * later sends.
     */
    public List<String> getSets() {
        return sets;
    }

    public void setCustomerUUID(String customerUUID) {
        this.customerUUID = customerUUID;
    }

    public void setPax(String pax) {
        this.pax = pax;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLayoutParcelable(LayoutParcelable layoutParcelable) {
        this.layoutParcelable = layoutParcelable;
    }

    public void setIsPaid(boolean isPaid) {
        this.isPaid = isPaid;
    }

    public void setIsServiceChargeEnabled(boolean isServiceChargeEnabled) {
        this.isServiceChargeEnabled = isServiceChargeEnabled;
    }

    public void setSets(List<String> sets) {
        this.sets = sets;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(customerUUID);
        dest.writeString(pax);
        dest.writeString(status);
        // The nested object is written with flags 0, in the same position the Parcel constructor
        // reads it.
        dest.writeParcelable(layoutParcelable, 0);
        dest.writeInt(isPaid ? 1 : 0);
        dest.writeInt(isServiceChargeEnabled ? 1 : 0);
        // The list is written last, matching the last read in the Parcel constructor.
        dest.writeStringList(sets);
    }
}
