/*
 * Represents one receipt line and moves it across an Android Parcel. A line holds a customer id
 * and an item id, quantity, price, remark, three flags and a nested ItemOptionParcelable. The
 * public constructor is the only way to build one directly; the Parcel constructor is private and
 * is reached through CREATOR. writeToParcel and that constructor agree on one field order: two
 * strings, two floats, a string, three flags encoded as ints, then the nested object.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ReceiptItemParcelable implements Parcelable {
    private String customerUUID, itemUUID, remark;
    private float quantity, price;
    private boolean setItem, paid, modified;
    private ItemOptionParcelable itemOptionParcelable;

    /**
     * Stores the arguments as given, with no defaults or checks applied.
     */
    public ReceiptItemParcelable(String customerUUID, String itemUUID, float quantity, float price, String remark, boolean setItem, boolean paid, boolean modified, ItemOptionParcelable itemOptionParcelable) {
        this.customerUUID = customerUUID;
        this.itemUUID = itemUUID;
        this.quantity = quantity;
        this.price = price;
        this.remark = remark;
        this.setItem = setItem;
        this.paid = paid;
        this.modified = modified;
        this.itemOptionParcelable = itemOptionParcelable;
    }

    private ReceiptItemParcelable(@NonNull Parcel in) {
        customerUUID = in.readString();
        itemUUID = in.readString();
        quantity = in.readFloat();
        price = in.readFloat();
        remark = in.readString();
        // Each flag was written as 1 or 0; any value other than 1 reads back as false.
        setItem = in.readInt() == 1;
        paid = in.readInt() == 1;
        modified = in.readInt() == 1;
        // The class loader of ItemOptionParcelable lets the nested object be recreated during
        // unmarshalling.
        itemOptionParcelable = in.readParcelable(ItemOptionParcelable.class.getClassLoader());
    }

    public static final Creator<ReceiptItemParcelable> CREATOR = new Creator<ReceiptItemParcelable>() {
        @Override
        public ReceiptItemParcelable createFromParcel(@NonNull Parcel in) {
            return new ReceiptItemParcelable(in);
        }

        @Override
        public ReceiptItemParcelable[] newArray(int size) {
            return new ReceiptItemParcelable[size];
        }
    };

    public String getCustomerUUID() {
        return customerUUID;
    }

    public void setCustomerUUID(String customerUUID) {
        this.customerUUID = customerUUID;
    }

    public String getItemUUID() {
        return itemUUID;
    }

    public void setItemUUID(String itemUUID) {
        this.itemUUID = itemUUID;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isSetItem() {
        return setItem;
    }

    public void setSetItem(boolean setItem) {
        this.setItem = setItem;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public ItemOptionParcelable getItemOptionParcelable() {
        return itemOptionParcelable;
    }

    public void setItemOptionParcelable(ItemOptionParcelable itemOptionParcelable) {
        this.itemOptionParcelable = itemOptionParcelable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(customerUUID);
        dest.writeString(itemUUID);
        dest.writeFloat(quantity);
        dest.writeFloat(price);
        dest.writeString(remark);
        // The flags are read through their getters, which return the same fields, and are encoded
        // as 1 for true and 0 for false.
        dest.writeInt(isSetItem() ? 1 : 0);
        dest.writeInt(isPaid() ? 1 : 0);
        dest.writeInt(isModified() ? 1 : 0);
        // The nested object is written last with flags 0, matching the final read in the Parcel
        // constructor.
        dest.writeParcelable(itemOptionParcelable, 0);
    }
}
