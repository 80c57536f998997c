/*
 * Saves and reads vehicle service records linked to a transaction, and lists vehicles with their
 * customer names as delimited strings. saveVehicleDoc opens and closes its own database. It
 * inserts or updates the vehicle_doc row keyed by the transaction id and also copies a positive
 * mileage onto the vehicle row. The two getters take a database that is already open and return
 * fields joined with "~~".
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mirotor.helper.FormatHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class ClsVehicle {
	/**
	 * Upserts by refuuid. An existing row gets the new vehicle and service values with offline
	 * "2". Otherwise a row is inserted with a random UUID, the stored companyid preference (empty
	 * if unset), the current time formatted for the server, and offline "1".
	 */
	public static void saveVehicleDoc(Context ctx, String transuuid, String vhcuuid, String customeruuid, String mileage, String next_serv_date, String next_serv_remark, String next_serv_mileage) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    	DatabaseHelper DBH = new DatabaseHelper(ctx);
    	SQLiteDatabase db = DBH.getWritableDatabase();
    	String whereclause = "refuuid = ?";
        String[] whereargs = new String[1];
        ContentValues values = new ContentValues();
        
        whereargs[0] = transuuid;

        // An existing vehicle_doc row for this transaction is updated rather than duplicated.
        if(DatabaseUtils.queryNumEntries(db, "vehicle_doc", whereclause, whereargs) > 0) {
        	
	        values.put("vhcuuid", vhcuuid);
	        values.put("mileage", mileage);
	        values.put("next_serv_date", next_serv_date);
	        values.put("next_serv_remark", next_serv_remark);
	        values.put("next_serv_mileage", next_serv_mileage);
	        values.put("offline", "2");
	        db.update("vehicle_doc", values, whereclause, whereargs);
        } else {
        	String transalluuid = UUID.randomUUID().toString();
            String created_date = FormatHelper.formatDateServer(Calendar.getInstance().getTime());
        	
            values.put("vehicle__docuuid", transalluuid);
	        values.put("vhcuuid", vhcuuid);
	        values.put("companyid", prefs.getString("companyid", ""));
	        values.put("refuuid", transuuid);
	        values.put("refuuid1", "");
	        values.put("created_date", created_date);
	        values.put("mileage", mileage);
	        values.put("next_serv_date", next_serv_date);
	        values.put("next_serv_remark", next_serv_remark);
	        values.put("next_serv_mileage", next_serv_mileage);
	        values.put("offline", "1");
	        
	        db.insert("vehicle_doc", null, values);
        }
        
        //if a mileage was given, store it on the vehicle as well
        try {
        // Only a parseable mileage above zero is copied to the vehicle. For example, "12500"
        // updates it, "0" leaves it, and "" or null throws and is absorbed by the catch.
        if(Integer.parseInt(mileage) > 0) {
        	values = new ContentValues();
        	values.put("mileage", mileage);
        	values.put("offline", "2");
	        
			db.update("vehicle", values, "vhcuuid = ?", new String[] { vhcuuid });
        }
        } catch (NumberFormatException e) {
        	// no numeric mileage given, the vehicle keeps its stored mileage
        }
        // Closes the database this method opened itself.
        db.close();
	}
	/**
	 * Builds transaction~~vhcuuid~~(empty)~~mileage~~next date~~remark~~next mileage from the
	 * first matching row, or returns an empty string when none match. When the service fields are
	 * NULL, COALESCE supplies 0, an empty remark and a fixed default date.
	 */
	public static String getVehicleDoc(SQLiteDatabase db, String tra) {
        StringBuilder sb = new StringBuilder();
        
        // The LEFT JOIN keeps a document whose vehicle row is missing; vhcuuid is read from the
        // vehicle side, so it is then null and is appended as the text null.
        Cursor c = db.query("vehicle_doc vd LEFT JOIN vehicle v ON v.vhcuuid = vd.vhcuuid",
                new String[] {
                	"v.vhcuuid",
                	"v.regno",
                	"vd.mileage",
                	"v.maker",
                	"v.model",
                	"v.color",
                	"COALESCE(next_serv_mileage,0) AS next_serv_mileage",
                	"COALESCE(next_serv_remark, '') AS next_serv_remark",
                	"COALESCE(next_serv_date, '1900-01-01 00:00:00') AS next_serv_date"
                },
                "refuuid = ?",
                new String[] {
                    tra
                },
                null,
                null,
                null);
        if (c.moveToFirst()) {
        	sb.append(tra);
        	sb.append("~~");
        	sb.append(c.getString(c.getColumnIndex("vhcuuid")));
        	sb.append("~~");
        	// The third field is always empty.
        	sb.append("");
        	sb.append("~~");
        	sb.append(c.getString(c.getColumnIndex("mileage")));
        	sb.append("~~");
        	sb.append(c.getString(c.getColumnIndex("next_serv_date")));
        	sb.append("~~");
        	sb.append(c.getString(c.getColumnIndex("next_serv_remark")));
        	sb.append("~~");
        	sb.append(c.getString(c.getColumnIndex("next_serv_mileage")));

        }
        c.close();
        
        return sb.toString();
	}
	/**
	 * Each vehicle whose offline flag is not '3' becomes vhcuuid~~regno~~company name~~0, and the
	 * records are joined with "(^v^)". No vehicles gives an empty string.
	 */
	public static String getVehicleList(SQLiteDatabase db) {
        // The explicit IS NULL test keeps vehicles with a NULL offline flag, which the !=
        // comparison alone would drop in SQL.
        Cursor c = db.query("vehicle v LEFT JOIN customer c ON c.customeruuid = v.customeruuid",
                new String[] {
                	"v.vhcuuid",
                	"v.regno",
                	"COALESCE(c.comname,'') AS comname"
                },
                "(v.offline IS NULL OR v.offline != '3')",
                null,
                null,
                null,
                null);
        List<String> toret = new ArrayList<String>(); 
        if(c.getCount() > 0) {
	        // moveToNext from the cursor's starting position visits every row, beginning with the
	        // first.
	        while (c.moveToNext()) {
	        	String vehicle = TextUtils.join("~~", new String[] {
	        			c.getString(c.getColumnIndex("vhcuuid")),
	        			c.getString(c.getColumnIndex("regno")),
	        			c.getString(c.getColumnIndex("comname")),
	        			"0", //lastmileage
				});
	        	toret.add(vehicle);
	        }
        }
    	c.close();
        
        return TextUtils.join("(^v^)", toret);
	}
}
