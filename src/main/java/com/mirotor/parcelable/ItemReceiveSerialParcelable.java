/*
 * Holds one received unit's serial, remark, manufacturing date, expiry date and IMEI, and moves it
 * through an Android Parcel; ItemReceiveParcelable carries a list of these. The two dates cross
 * the Parcel as longs through the base class helpers. writeToParcel and the Parcel constructor
 * keep the same order: serial, remark, the two dates, then IMEI.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ItemReceiveSerialParcelable extends BaseParcelable{
	
	private String serial;
	private String remark;
	private Date manufacturingDate;
	private Date expiry;
	private String imei;
	
	public ItemReceiveSerialParcelable(String serial, String remark, 
			Date manufacturingDate, Date expiry, String imei) {
		this.serial = serial;
		this.remark = remark;
		this.manufacturingDate = manufacturingDate;
		this.expiry = expiry;
		this.imei = imei;
	}
	
	/**
	 * Sets both dates to the current time and all strings to empty.
	 */
	public ItemReceiveSerialParcelable() {
		this("", "", new Date(), new Date(), "");
	}

	/**
	 * Reads in the order writeToParcel writes, so a field added to one method must go at the same
	 * place in the other.
	 */
	public ItemReceiveSerialParcelable(Parcel parcel) {
		serial = parcel.readString();
		remark = parcel.readString();
		manufacturingDate = convertToDate(parcel.readLong());
		expiry = convertToDate(parcel.readLong());
		imei = parcel.readString();
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getManufacturingDate() {
		return manufacturingDate;
	}

	public void setManufacturingDate(Date manufacturingDate) {
		this.manufacturingDate = manufacturingDate;
	}

	public Date getExpiry() {
		return expiry;
	}

	public void setExpiry(Date expiry) {
		this.expiry = expiry;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(serial);
		out.writeString(remark);
		out.writeLong(convertFromDate(manufacturingDate));
		out.writeLong(convertFromDate(expiry));
		out.writeString(imei);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The Parcel system finds this field by name when ItemReceiveParcelable reads its serial
	 * array.
	 */
	public static final Parcelable.Creator<ItemReceiveSerialParcelable> CREATOR
			= new Parcelable.Creator<ItemReceiveSerialParcelable>() {
		
		@Override
		public ItemReceiveSerialParcelable createFromParcel(Parcel in) {
			return new ItemReceiveSerialParcelable(in);
		}

		@Override
		public ItemReceiveSerialParcelable[] newArray(int size) {
			return new ItemReceiveSerialParcelable[size];
		}
	};

}
