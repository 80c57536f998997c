/*
 * Carries a table's name and number, both as strings, through an Android Parcel. writeToParcel
 * writes the name and then the number, and the private Parcel constructor, reached only through
 * CREATOR, reads them back in that order.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class LayoutParcelable implements Parcelable {

	private String tableName;
	/**
	 * Held as text, so the value need not be numeric.
	 */
	private String tableNumber;
	
	public LayoutParcelable(String tableName, String tableNumber) {
		this.tableName = tableName;
		this.tableNumber = tableNumber;
	}
	
	/**
	 * Swapping these two reads would exchange name and number without raising any error.
	 */
	private LayoutParcelable(Parcel parcel) {
		tableName = parcel.readString();
		tableNumber = parcel.readString();
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public String getTableNumber() {
		return tableNumber;
	}
	
	public void setTableNumber(String tableNumber) {
		this.tableNumber = tableNumber;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(tableName);
		out.writeString(tableNumber);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<LayoutParcelable> CREATOR
			= new Parcelable.Creator<LayoutParcelable>() {
		
		@Override
		public LayoutParcelable createFromParcel(Parcel in) {
			return new LayoutParcelable(in);
		}

		@Override
		public LayoutParcelable[] newArray(int size) {
			return new LayoutParcelable[size];
		}
	};
}
