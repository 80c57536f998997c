/*
 * Carries the category list's one search criterion, a name, through a Parcel. writeToParcel writes
 * that single string, and CREATOR rebuilds the filter through the private constructor, which reads
 * it back.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Category list filter: the name text, blank by default.
 */
public class CategoryListFilterParcelable extends BaseParcelable {

    /**
     * May be null if set that way; writeString and readString carry null through unchanged.
     */
    private String name;

    public CategoryListFilterParcelable(String name) {
        this.name = name;
    }

    private CategoryListFilterParcelable(Parcel parcel) {
        name = parcel.readString();
    }

    /**
     * Starts with an empty name rather than null.
     */
    public CategoryListFilterParcelable() {
        this("");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework finds this field by name to unparcel the type; newArray returns an array of
     * nulls of the given size.
     */
    public static final Parcelable.Creator<CategoryListFilterParcelable> CREATOR = new Parcelable.Creator<CategoryListFilterParcelable>() {
        @Override
        public CategoryListFilterParcelable createFromParcel(Parcel parcel) {
            return new CategoryListFilterParcelable(parcel);
        }

        @Override
        public CategoryListFilterParcelable[] newArray(int size) {
            return new CategoryListFilterParcelable[size];
        }
    };
}
