/*
 * Holds the data entered while receiving stock for one item and moves it through an Android
 * Parcel. That data covers item identity, the manual receive date, on-hand and cost figures,
 * quantity, tax, vendor, expiry dates, flags and a list of per-unit serial records. addSerial and
 * deleteSerial move receiveQuantity by one along with the serial list, while updateSerial leaves
 * the quantity alone. writeToParcel and the Parcel constructor must keep one field order, with the
 * serial list last as a Parcelable array, and CREATOR builds instances through that constructor.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ItemReceiveParcelable extends BaseParcelable {
	
	private String itemUUID;
	private boolean serialControl;
	private String conversion;
	private Date dateManualReceive;
	private boolean dateManualReceiveEnabled;
	private String itemCode;
	private double onHand;
	private String costType;
	private double originalCost;
	private double receiveQuantity;
	private double totalReceiveCost;
	private double cost;
	private double sellingPrice;
	private String description;
	private double tax;
	private String vendor;
	private Date dateManufacturingExpiry;
	private Date dateCustomExpiry;
	private boolean cashOutFromPOS;
	/**
	 * Must be a modifiable list, since addSerial, updateSerial and deleteSerial change it in
	 * place.
	 */
	private List<ItemReceiveSerialParcelable> serials;
	
	public ItemReceiveParcelable(String itemUUID, boolean serialControl, 
			String conversion, Date dateManualReceive, boolean dateManualReceiveEnabled, 
			String itemCode, double onHand, String costType, double originalCost, 
			double receiveQuantity, double totalReceiveCost, double cost, double sellingPrice, 
			String description, double tax, String vendor, Date dateManufacturingExpiry, 
			Date dateCustomExpiry, boolean cashOutFromPOS, List<ItemReceiveSerialParcelable> serials) {
		this.itemUUID = itemUUID;
		this.serialControl = serialControl;
		this.conversion = conversion;
		this.dateManualReceive = dateManualReceive;
		this.dateManualReceiveEnabled = dateManualReceiveEnabled;
		this.itemCode = itemCode;
		this.onHand = onHand;
		this.costType = costType;
		this.originalCost = originalCost;
		this.receiveQuantity = receiveQuantity;
		this.totalReceiveCost = totalReceiveCost;
		this.cost = cost;
		this.sellingPrice = sellingPrice;
		this.description = description;
		this.tax = tax;
		this.vendor = vendor;
		this.dateManufacturingExpiry = dateManufacturingExpiry;
		this.dateCustomExpiry = dateCustomExpiry;
		this.cashOutFromPOS = cashOutFromPOS;
		this.serials = serials;
	}
	
	/**
	 * The defaults set the manual receive date to now, both expiry dates to null, the numbers to
	 * 0.0 and the flags to false, with an empty modifiable serial list.
	 */
	public ItemReceiveParcelable() {
		this("", false, "", new Date(), false, "", 0.0, "", 0.0, 0.0, 
				0.0, 0.0, 0.0, "", 0.0, "", null, null, false, 
				new ArrayList<ItemReceiveSerialParcelable>());
	}

	/**
	 * Reads each field in the same order writeToParcel writes it. A new field must go at the same
	 * spot in both methods, or every later value is read from the wrong bytes.
	 */
	public ItemReceiveParcelable(Parcel parcel) {
		itemUUID = parcel.readString();
		// Any int other than 1 reads as false, and writeToParcel only ever writes 1 or 0.
		serialControl = parcel.readInt() == 1? true : false;
		conversion = parcel.readString();
		// Dates cross the Parcel as longs through the base class helpers convertToDate and
		// convertFromDate. These must undo each other, including for the null expiry dates the
		// default constructor leaves.
		dateManualReceive = convertToDate(parcel.readLong());
		dateManualReceiveEnabled = parcel.readInt() == 1? true: false;
		itemCode = parcel.readString();
		onHand = parcel.readDouble();
		costType = parcel.readString();
		originalCost = parcel.readDouble();
		receiveQuantity = parcel.readDouble();
		totalReceiveCost = parcel.readDouble();
		cost = parcel.readDouble();
		sellingPrice = parcel.readDouble();
		description = parcel.readString();
		tax = parcel.readDouble();
		vendor = parcel.readString();
		dateManufacturingExpiry = convertToDate(parcel.readLong());
		dateCustomExpiry = convertToDate(parcel.readLong());
		cashOutFromPOS = parcel.readInt() == 1? true : false;
		// The parcel yields a plain Parcelable[]; copy it into a typed, modifiable list
		Parcelable[] parcelables = parcel.readParcelableArray(
				ItemReceiveSerialParcelable.class.getClassLoader());
		// Arrays.asList alone returns a fixed-size view, so without the ArrayList wrapper
		// addSerial and deleteSerial would throw UnsupportedOperationException.
		serials = new ArrayList<>(Arrays.asList(Arrays.copyOf(parcelables, parcelables.length,
				ItemReceiveSerialParcelable[].class)));
	}

	public String getItemUUID() {
		return itemUUID;
	}

	public void setItemUUID(String itemUUID) {
		this.itemUUID = itemUUID;
	}

	public boolean isSerialControl() {
		return serialControl;
	}

	public void setSerialControl(boolean serialControl) {
		this.serialControl = serialControl;
	}

	public String getConversion() {
		return conversion;
	}

	public void setConversion(String conversion) {
		this.conversion = conversion;
	}

	public Date getDateManualReceive() {
		return dateManualReceive;
	}

	public void setDateManualReceive(Date dateManualReceive) {
		this.dateManualReceive = dateManualReceive;
	}

	public boolean isDateManualReceiveEnabled() {
		return dateManualReceiveEnabled;
	}

	public void setDateManualReceiveEnabled(boolean dateManualReceiveEnabled) {
		this.dateManualReceiveEnabled = dateManualReceiveEnabled;
	}
	
	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public double getOnHand() {
		return onHand;
	}

	public void setOnHand(double onHand) {
		this.onHand = onHand;
	}

	public String getCostType() {
		return costType;
	}

	public void setCostType(String costType) {
		this.costType = costType;
	}

	public double getOriginalCost() {
		return originalCost;
	}

	public void setOriginalCost(double originalCost) {
		this.originalCost = originalCost;
	}

	public double getReceiveQuantity() {
		return receiveQuantity;
	}

	public void setReceiveQuantity(double receiveQuantity) {
		this.receiveQuantity = receiveQuantity;
	}

	public double getTotalReceiveCost() {
		return totalReceiveCost;
	}

	public void setTotalReceiveCost(double totalReceiveCost) {
		this.totalReceiveCost = totalReceiveCost;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public double getSellingPrice() {
		return sellingPrice;
	}

	public void setSellingPrice(double sellingPrice) {
		this.sellingPrice = sellingPrice;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getTax() {
		return tax;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public Date getDateManufacturingExpiry() {
		return dateManufacturingExpiry;
	}

	public void setDateManufacturingExpiry(Date dateManufacturingExpiry) {
		this.dateManufacturingExpiry = dateManufacturingExpiry;
	}

	public Date getDateCustomExpiry() {
		return dateCustomExpiry;
	}

	public void setDateCustomExpiry(Date dateCustomExpiry) {
		this.dateCustomExpiry = dateCustomExpiry;
	}

	public boolean isCashOutFromPOS() {
		return cashOutFromPOS;
	}

	public void setCashOutFromPOS(boolean cashOutFromPOS) {
		this.cashOutFromPOS = cashOutFromPOS;
	}

	public List<ItemReceiveSerialParcelable> getSerials() {
		return serials;
	}

	public void setSerials(List<ItemReceiveSerialParcelable> serials) {
		this.serials = serials;
	}
	
	/**
	 * Adds the record, then raises receiveQuantity by 1.0, so 2.0 becomes 3.0. If add throws, the
	 * quantity is unchanged.
	 */
	public void addSerial(ItemReceiveSerialParcelable serial) {
		this.serials.add(serial);
		receiveQuantity++;
	}
	
	/**
	 * Replaces the record in place without changing receiveQuantity. A position outside the list
	 * throws IndexOutOfBoundsException.
	 */
	public void updateSerial(int position, ItemReceiveSerialParcelable serial) {
		this.serials.set(position, serial);
	}
	
	/**
	 * Removes first, so a bad position throws before receiveQuantity changes, and only then
	 * subtracts 1.0.
	 */
	public void deleteSerial(int position) {
		this.serials.remove(position);
		receiveQuantity--;
		// receiveQuantity can be set apart from the list, so the clamp is needed: with 0.5, a
		// delete gives -0.5 and then 0.0, and with 0.0 it stays 0.0.
		if (receiveQuantity < 0.0) {
			receiveQuantity = 0.0;
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(itemUUID);
		// Booleans go out as 1 or 0 to match the == 1 checks in the Parcel constructor.
		out.writeInt(serialControl? 1 : 0);
		out.writeString(conversion);
		out.writeLong(convertFromDate(dateManualReceive));
		out.writeInt(dateManualReceiveEnabled? 1 : 0);
		out.writeString(itemCode);
		out.writeDouble(onHand);
		out.writeString(costType);
		out.writeDouble(originalCost);
		out.writeDouble(receiveQuantity);
		out.writeDouble(totalReceiveCost);
		out.writeDouble(cost);
		out.writeDouble(sellingPrice);
		out.writeString(description);
		out.writeDouble(tax);
		out.writeString(vendor);
		out.writeLong(convertFromDate(dateManufacturingExpiry));
		out.writeLong(convertFromDate(dateCustomExpiry));
		out.writeInt(cashOutFromPOS? 1: 0);
		// Written last as a typed array. toArray with a zero-length ItemReceiveSerialParcelable[]
		// makes a new array of the right type, and each element is written with flags 0.
		out.writeParcelableArray(serials.toArray(new ItemReceiveSerialParcelable[0]), 0);
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ItemReceiveParcelable> CREATOR = 
			new Parcelable.Creator<ItemReceiveParcelable>() {
		
		@Override
		public ItemReceiveParcelable createFromParcel(Parcel in) {
			// Delegates to the Parcel constructor, which also rebuilds the nested serial records.
			return new ItemReceiveParcelable(in);
		}

		@Override
		public ItemReceiveParcelable[] newArray(int size) {
			return new ItemReceiveParcelable[size];
		}
	};
}
