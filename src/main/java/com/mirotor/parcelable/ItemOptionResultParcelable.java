/*
 * Holds the result of an option selection: option names, their UUIDs, a price and the item's list
 * position. It moves this through an Android Parcel. writeToParcel writes the two string lists and
 * then the float and the int, the Parcel constructor reads them back in that same order, and
 * CREATOR builds instances through that constructor.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemOptionResultParcelable implements Parcelable {
	
	/**
	 * Nothing here keeps names and uuids the same length, and the getters return the live lists.
	 */
	private List<String> names;
	private List<String> uuids;
	private float price;
	private int itemPosition;
	
	public ItemOptionResultParcelable(List<String> names, List<String> uuids, 
			float price, int itemPosition) {
		this.names = names;
		this.uuids = uuids;
		this.price = price;
		this.itemPosition = itemPosition;
	}
	
	/**
	 * Each list starts new and empty because readStringList fills the list it is given.
	 */
	protected ItemOptionResultParcelable(Parcel parcel) {
		names = new ArrayList<>();
		parcel.readStringList(names);
		uuids = new ArrayList<>();
		parcel.readStringList(uuids);
		price = parcel.readFloat();
		itemPosition = parcel.readInt();
	}


	public List<String> getNames() {
		return names;
	}
	
	public String getNameString() {
		return TextUtils.join(",", names);
	}

	public void setNames(List<String> name) {
		this.names = name;
	}
	
	public List<String> getUuids() {
		return uuids;
	}
	
	/**
	 * Uses the same separator as ItemOptionParcelable.getUUIDString, so [x, y] gives "x|~|y".
	 */
	public String getUUIDString() {
		return TextUtils.join("|~|", uuids);
	}

	public void setUuids(List<String> uuids) {
		this.uuids = uuids;
	}
	
	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getItemPosition() {
		return itemPosition;
	}

	public void setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeStringList(names);
		out.writeStringList(uuids);
		out.writeFloat(price);
		out.writeInt(itemPosition);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<ItemOptionResultParcelable> CREATOR
			= new Parcelable.Creator<ItemOptionResultParcelable>() {
		
		@Override
		public ItemOptionResultParcelable createFromParcel(Parcel in) {
			return new ItemOptionResultParcelable(in);
		}

		@Override
		public ItemOptionResultParcelable[] newArray(int size) {
			return new ItemOptionResultParcelable[size];
		}
	};
}
