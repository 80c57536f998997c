/*
 * Carries job sheet search criteria through an Android Parcel: job number, customer, amount and
 * remark as strings, plus an optional date range. A missing date is written as the long -1 and
 * turned back into null on reading, so an unset date survives the round trip. CREATOR is the only
 * way to reach the private Parcel constructor.
 */
package com.mirotor.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class JobSheetFilterParcelable implements Parcelable{
	
	private String jobNumber;
	private String customer;
	/**
	 * The amount is kept as text, not a number, both here and in the Parcel.
	 */
	private String amount;
	private String remark;
	private Date dateFrom;
	private Date dateTo;
	
	public JobSheetFilterParcelable(String jobNumber, String customer, String amount, String remark, Date dateFrom, Date dateTo){
		this.jobNumber = jobNumber;
		this.customer = customer;
		this.amount = amount;
		this.remark = remark;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
	}

	public JobSheetFilterParcelable(){
		// Sets empty strings and no dates.
		this("", "", "", "", null, null);
	}
	
	private JobSheetFilterParcelable(Parcel parcel){
		jobNumber = parcel.readString();
		customer = parcel.readString();
		amount = parcel.readString();
		remark = parcel.readString();
		// A value of -1 leaves the field null, and any other value becomes a Date that many
		// milliseconds after the epoch.
		long lTime = parcel.readLong();
		if(lTime != -1){
			dateFrom = new Date(lTime);
		}
		lTime = parcel.readLong();
		if(lTime != -1){
			dateTo = new Date(lTime);
		}
	}
	
	public String getJobNumber() {
		return jobNumber;
	}

	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public void writeToParcel(Parcel out, int flags){
		out.writeString(jobNumber);
		out.writeString(customer);
		out.writeString(amount);
		out.writeString(remark);
		// A null date is written as -1. For example, a null dateFrom and a dateTo of 86400000
		// write -1 then 86400000, which read back as null and as one day after the epoch.
		out.writeLong(dateFrom == null ? -1 : dateFrom.getTime());
		out.writeLong(dateTo == null ? -1 : dateTo.getTime());
	}
	
	public int describeContents(){
		return 0;
	}
	
	public static final Parcelable.Creator<JobSheetFilterParcelable> CREATOR
		= new Parcelable.Creator<JobSheetFilterParcelable>() {
			
			@Override
			public JobSheetFilterParcelable createFromParcel(Parcel in){
				return new JobSheetFilterParcelable(in);
			}

			@Override
			public JobSheetFilterParcelable[] newArray(int size) {
				return new JobSheetFilterParcelable[size];
			}
	};
	
}
