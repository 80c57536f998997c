/*
 * Carries one item's selected options, as two lists of option names and option UUIDs, along with
 * price, service-by, serial strings, a default flag, list position, option limit and a set ID, so
 * the data can pass between Android components in a Parcel. The public constructors fill every
 * field except setID, which stays 0 until setSetID is called or a Parcel supplies it.
 * writeToParcel and the Parcel constructor must keep the same field order, and CREATOR builds
 * instances through that constructor.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemOptionParcelable extends BaseParcelable {

	private String itemUUID;
	private String itemName;
	/**
	 * Nothing in this class checks that optionNames and optionUUIDs have the same length.
	 */
	private List<String> optionNames;
	private List<String> optionUUIDs;
	private float price;
	private String serviceBy;
	private String serviceByUUID;
	private String serials;
	private String serialUUIDs;
	private boolean setDefault;
	private int itemPosition;
	private int optionsLimit;
	private int setID;
	
	public ItemOptionParcelable(String itemUUID, String itemName, 
			List<String> optionNames, List<String> optionUUIDs, String serviceBy, 
			String serviceByUUID, String serials, String serialUUIDs, float price, 
			boolean setDefault, int itemPosition, int optionsLimit) {
		this.itemUUID = itemUUID;
		this.itemName = itemName;
		this.optionNames = optionNames;
		this.optionUUIDs = optionUUIDs;
		this.price = price;
		this.serviceBy = serviceBy;
		this.serviceByUUID = serviceByUUID;
		this.serials = serials;
		this.serialUUIDs = serialUUIDs;
		this.setDefault = setDefault;
		this.itemPosition = itemPosition;
		this.optionsLimit = optionsLimit;
	}
	
	/**
	 * Starts with an empty option-name list and an options limit of 0, so getNameString returns an
	 * empty string until setNames is called.
	 */
	public ItemOptionParcelable(String itemUUID, String itemName, 
			List<String> optionUUIDs, String serviceBy, String serviceByUUID, 
			String serials, String serialUUIDs, float price, boolean setDefault, 
			int itemPosition) {
		this(itemUUID, itemName, new ArrayList<String>(), optionUUIDs, serviceBy, 
				serviceByUUID, serials, serialUUIDs, price, setDefault, itemPosition, 
				0);
	}
	
	/**
	 * Builds an item known only by its UUID: empty strings and lists, price 0, setDefault true,
	 * itemPosition -1 and options limit 0.
	 */
	public ItemOptionParcelable(String itemUUID) {
		this(itemUUID, "",  new ArrayList<String>(), new ArrayList<String>(), 
				"", "", "", "", 0, true, -1, 0);
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, which is not declaration order,
	 * since price comes after the serial strings. Each list is created fresh because
	 * readStringList fills the list it is given.
	 */
	ItemOptionParcelable(Parcel parcel) {
		itemUUID = parcel.readString();
		itemName = parcel.readString();
		optionNames = new ArrayList<>();
		parcel.readStringList(optionNames);
		optionUUIDs = new ArrayList<>();
		parcel.readStringList(optionUUIDs);
		serviceBy = parcel.readString();
		serviceByUUID = parcel.readString();
		serials = parcel.readString();
		serialUUIDs = parcel.readString();
		price = parcel.readFloat();
		// The boolean travels as an int through the base class helpers, so convertToBoolean here
		// must undo convertFromBoolean in writeToParcel.
		setDefault = convertToBoolean(parcel.readInt());
		itemPosition = parcel.readInt();
		optionsLimit = parcel.readInt();
		setID = parcel.readInt();
	}
	
	public String getSerials() {
		return serials;
	}
	
	public void setSerials(String serials) {
		this.serials = serials;
	}
	
	public String getSerialUUIDs() {
		return serialUUIDs;
	}
	
	public void setSerialUUIDs(String serialUUIDs) {
		this.serialUUIDs = serialUUIDs;
	}
	
	public String getItemUUID() {
		return itemUUID;
	}

	public void setItemUUID(String uuid) {
		this.itemUUID = uuid;
	}
	
	public String getItemName() {
		return itemName;
	}
	
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	/**
	 * Returns the live list, not a copy, so edits by callers change this object; getOptionNames
	 * returns the same list.
	 */
	public List<String> getNames() {
		return optionNames;
	}
	
	public String getNameString() {
		return TextUtils.join(",", optionNames);
	}

	public void setNames(List<String> name) {
		this.optionNames = name;
	}
	
	public List<String> getUuids() {
		return optionUUIDs;
	}
	
	/**
	 * Joins with "|~|", so [a1, b2] becomes "a1|~|b2", and an empty list gives an empty string.
	 */
	public String getUUIDString() {
		return TextUtils.join("|~|", optionUUIDs);
	}

	public void setUuids(List<String> uuids) {
		this.optionUUIDs = uuids;
	}
	
	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
	
	public String getServiceBy() {
		return serviceBy;
	}

	public void setServiceBy(String serviceBy) {
		this.serviceBy = serviceBy;
	}

	public String getServiceByUUID() {
		return serviceByUUID;
	}

	public List<String> getOptionUUIDs() {
		return optionUUIDs;
	}

	public List<String> getOptionNames() {
		return optionNames;
	}

	public void setServiceByUUID(String serviceByUUID) {
		this.serviceByUUID = serviceByUUID;
	}

	public boolean isSetDefault() {
		return setDefault;
	}

	public void setSetDefault(boolean setDefault) {
		this.setDefault = setDefault;
	}

	public int getItemPosition() {
		return itemPosition;
	}

	public void setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
	}

	public int getOptionLimit() {
		return optionsLimit;
	}

	public void setOptionsLimit(int optionsLimit) {
		this.optionsLimit = optionsLimit;
	}

	public int getSetID() {
		return setID;
	}

	public void setSetID(int setID) {
		this.setID = setID;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(itemUUID);
		out.writeString(itemName);
		out.writeStringList(optionNames);
		out.writeStringList(optionUUIDs);
		out.writeString(serviceBy);
		out.writeString(serviceByUUID);
		out.writeString(serials);
		out.writeString(serialUUIDs);
		out.writeFloat(price);
		out.writeInt(convertFromBoolean(setDefault));
		out.writeInt(itemPosition);
		out.writeInt(optionsLimit);
		// setID is written last, so it must stay the last value read in the Parcel constructor.
		out.writeInt(setID);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<ItemOptionParcelable> CREATOR
			= new Parcelable.Creator<ItemOptionParcelable>() {
		
		@Override
		public ItemOptionParcelable createFromParcel(Parcel in) {
			return new ItemOptionParcelable(in);
		}

		@Override
		public ItemOptionParcelable[] newArray(int size) {
			return new ItemOptionParcelable[size];
		}
	};
}
