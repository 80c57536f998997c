/*
 * Holds either a list of receipt items or the details of one menu item being ordered, so they can
 * be passed through an Android Parcel. The details are customer, item, name, quantity, price,
 * remark, set membership, paid and modified flags, options, parent item and the item itself. The
 * list constructor fills only items and leaves the rest at defaults, while the detail constructor
 * leaves items null. writeToParcel writes every field in a fixed order ending with the list, and
 * the private Parcel constructor, called from CREATOR, reads them back in that same order.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirotor.helper.ReceiptItem;

import java.util.ArrayList;

public class XpressMenuParcelable implements Parcelable {
    private ArrayList<ReceiptItem> items;

    private boolean paid = false;
    private boolean modified = false, setItem;
    private ItemOptionParcelable itemOptionParcelable;
    private String customerUUID, itemUUID, itemName, remark, setId;
    private float quantity, price;
    private ReceiptItem parentItem, item;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show up here.
     */
    public XpressMenuParcelable(ArrayList<ReceiptItem> newItems) {
        super();

        this.items = newItems;
    }

    /**
     * Fills every field except items, which stays null until setItems is called.
     */
    public XpressMenuParcelable(ReceiptItem newMenuItem, ReceiptItem newParentItem, String newCustomerUUID, String newItemUUID,
                                String newItemName, float newQuantity, float newPrice, String newRemark,
                                boolean newSetItem, String newSetId, boolean newPaid, boolean newModified,
                                ItemOptionParcelable newItemOptionParcelable) {
        super();

        this.customerUUID = newCustomerUUID;
        this.itemUUID = newItemUUID;
        this.itemName = newItemName;
        this.quantity = newQuantity;
        this.price = newPrice;
        this.remark = newRemark;
        this.setItem = newSetItem;
        this.setId = newSetId;
        this.parentItem = newParentItem;
        this.paid = newPaid;
        this.modified = newModified;
        this.itemOptionParcelable = newItemOptionParcelable;
        this.item = newMenuItem;
    }

    // constructor that takes a Parcel and gives you an object populated with its values
    private XpressMenuParcelable(Parcel in) {
        customerUUID = in.readString();
        itemUUID = in.readString();
        itemName = in.readString();
        quantity = in.readFloat();
        price = in.readFloat();
        remark = in.readString();
        // Booleans travel as ints: 1 means true and any other value false, matching the 1 or 0
        // that writeToParcel writes.
        setItem = (in.readInt() == 1);
        setId = in.readString();
        // readValue needs a class loader that can find ReceiptItem. The cast relies on the
        // matching writeValue having stored a ReceiptItem or null.
        parentItem = (ReceiptItem) in.readValue(ReceiptItem.class.getClassLoader());
        paid = (in.readInt() == 1);
        modified = (in.readInt() == 1);
        // Options are read with their own class loader at the same position where writeParcelable
        // put them.
        itemOptionParcelable = in.readParcelable(ItemOptionParcelable.class.getClassLoader());
        item = (ReceiptItem) in.readValue(ReceiptItem.class.getClassLoader());

        // The list is created before readList fills it, so an unparceled object always has a
        // non-null items list, possibly empty.
        items = new ArrayList<>();

        in.readList(items, ReceiptItem.class.getClassLoader());
    }

    public String getItemName() {
        return this.itemName;
    }

    public String getSetId() {
        return this.setId;
    }

    public String getRemark() {
        return this.remark;
    }

    public float getQuantity() {
        return this.quantity;
    }

    public float getPrice() {
        return this.price;
    }

    @SuppressWarnings("unused")
    public ItemOptionParcelable getItemOptionParcelable() {
        return this.itemOptionParcelable;
    }

    @SuppressWarnings("unused")
    public String getCustomerUUID() {
        return this.customerUUID;
    }

    public String getItemUUID() {
        return this.itemUUID;
    }

    @SuppressWarnings("unused")
    public ReceiptItem getParentItem() {
        return this.parentItem;
    }

    @SuppressWarnings("unused")
    public void setItemName(String newValue) {
        this.itemName = newValue;
    }

    public void setParentItem(ReceiptItem newValue) {
        this.parentItem = newValue;
    }

    public void setRemark(String newValue) {
        this.remark = newValue;
    }

    public void setSetId(String newValue) {
        this.setId = newValue;
    }

    @SuppressWarnings("unused")
    public void setCustomerUUID(String newValue) {
        this.customerUUID = newValue;
    }

    @SuppressWarnings("unused")
    public void setItemOptionParcelable(ItemOptionParcelable newValue) {
        this.itemOptionParcelable = newValue;
    }

    /**
     * Returns the live list, so edits by the caller change this object.
     */
    public ArrayList<ReceiptItem> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<ReceiptItem> newItems) {
        this.items = newItems;
    }

    @SuppressWarnings("unused")
    public void setItemUUID(String newValue) {
        this.itemUUID = newValue;
    }

    @SuppressWarnings("unused")
    public void setModified(boolean newValue) {
        this.modified = newValue;
    }

    public void setPaid(boolean newValue) {
        this.paid = newValue;
    }

    @SuppressWarnings("unused")
    private boolean isPaid() {
        return this.paid;
    }

    @SuppressWarnings("unused")
    private boolean isModified() {
        return this.modified;
    }

    public void setPrice(float newValue) {
        this.price = newValue;
    }

    public void setQuantity(float newValue) {
        this.quantity = newValue;
    }

    public void setSetItem(boolean newValue) {
        this.setItem = newValue;
    }

    @SuppressWarnings("unused")
    private boolean isSetItem() {
        return this.setItem;
    }

    public ReceiptItem getItem() {
        return this.item;
    }

    public void setItem(ReceiptItem newValue) {
        this.item = newValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // write your object's data to the passed-in Parcel
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(customerUUID);
        out.writeString(itemUUID);
        out.writeString(itemName);
        out.writeFloat(quantity);
        out.writeFloat(price);
        out.writeString(remark);
        // The order here must mirror the Parcel constructor field for field. A new field has to be
        // added at the same position on both sides.
        out.writeInt(isSetItem() ? 1 : 0);
        out.writeString(setId);
        out.writeValue(parentItem);
        out.writeInt(isPaid() ? 1 : 0);
        out.writeInt(isModified() ? 1 : 0);
        // Flag 0 passes no special write flags to the nested parcelable.
        out.writeParcelable(itemOptionParcelable, 0);
        out.writeValue(item);
        // Written last, matching the readList call that ends the Parcel constructor.
        out.writeList(items);
    }

    // this is used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods
    public static final Creator<XpressMenuParcelable> CREATOR = new Creator<XpressMenuParcelable>() {
        // Android calls this when rebuilding an instance; it only runs the private constructor.
        public XpressMenuParcelable createFromParcel(Parcel in) {
            return new XpressMenuParcelable(in);
        }

        public XpressMenuParcelable[] newArray(int size) {
            return new XpressMenuParcelable[size];
        }
    };
}
