/*
 * Holds one breadcrumb entry (a name, a uuid, a fixed type, a color and an option limit) that can
 * be sorted by type and passed between Android components as a Parcelable. writeToParcel writes
 * the fields in a fixed order, and the private Parcel constructor, reached through CREATOR, reads
 * them back in that same order, so the two must always change together.
 */
package com.mirotor.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class CrumbItem implements Comparable<CrumbItem>, Parcelable {
    private String name;
    private String uuid;
    /**
     * Set once by a constructor and has no setter, so an entry never changes type.
     */
    private final ItemType itemType;
    private int color;
    private int optionLimit;

    public enum ItemType {
        CATEGORY,
        SUBCATEGORY,
        ITEM,
        SET
    }

    public CrumbItem(String name, String uuid, ItemType itemType) {
        // Color and option limit both start at 0.
        this(name, uuid, itemType, 0, 0);
    }

    public CrumbItem(String name, String uuid, ItemType itemType, int color, int optionLimit) {
        this.name = name;
        this.uuid = uuid;
        this.itemType = itemType;
        this.color = color;
        this.optionLimit = optionLimit;
    }

    private CrumbItem(Parcel in) {
        name = in.readString();
        uuid = in.readString();
        // The type travels as its ordinal, so this index only maps back to the right constant
        // while ItemType keeps the order it had when the parcel was written.
        itemType = ItemType.values()[in.readInt()];
        color = in.readInt();
        optionLimit = in.readInt();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getOptionLimit() {
        return optionLimit;
    }

    public void setOptionLimit(int optionLimit) {
        this.optionLimit = optionLimit;
    }

    @Override
    public int compareTo(CrumbItem another) {
        // Orders by the declaration order of ItemType, CATEGORY first and SET last; two entries of
        // the same type compare as 0 whatever their names or uuids.
        return itemType.compareTo(another.getItemType());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(uuid);
        dest.writeInt(itemType.ordinal());
        dest.writeInt(color);
        dest.writeInt(optionLimit);
    }

    public static final Creator<CrumbItem> CREATOR = new Creator<CrumbItem>() {
        @Override
        public CrumbItem createFromParcel(Parcel in) {
            return new CrumbItem(in);
        }

        @Override
        public CrumbItem[] newArray(int size) {
            return new CrumbItem[size];
        }
    };
}
