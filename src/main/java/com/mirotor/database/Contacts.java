/*
 * Builds customer-facing text from the local database: a multi-line postal address and member
 * balance figures. Each method takes an open database, runs one query keyed by a customer or sale
 * id, and returns the result as a string.
 */
package com.mirotor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Contacts {
	/**
	 * customeruuid must be non-null, because equals is called on it; an empty id returns ""
	 * without a query.
	 */
	public static String getAddress(SQLiteDatabase db, final String customeruuid) {
		if(customeruuid.equals("")) {
			return "";
		}
		Cursor cur = db.query("customer c LEFT JOIN country ctry ON ctry.country_id = c.country",
                new String[] { "c.add1",
					"c.add2",
					"c.add3",
					"c.add4",
					"c.city",
					"c.state",
					"country_name AS country",
					"c.postcode"
                },
                "c.customeruuid = ?", new String[] { customeruuid }, null, null, null);
        List<String> addlist = new ArrayList<String>();
        // Each non-empty add1 to add4 becomes its own line, then postcode and city share one line,
        // and the country comes last. For example, add1 "A", postcode "P", city "C" and country
        // "K" give A, P C and K joined with CRLF.
        if(cur.moveToFirst()) {
        	if(!cur.getString(cur.getColumnIndex("add1")).equals("")) {
        		addlist.add(cur.getString(cur.getColumnIndex("add1")));
        	}
        	if(!cur.getString(cur.getColumnIndex("add2")).equals("")) {
        		addlist.add(cur.getString(cur.getColumnIndex("add2")));
        	}
        	if(!cur.getString(cur.getColumnIndex("add3")).equals("")) {
        		addlist.add(cur.getString(cur.getColumnIndex("add3")));
        	}
        	if(!cur.getString(cur.getColumnIndex("add4")).equals("")) {
        		addlist.add(cur.getString(cur.getColumnIndex("add4")));
        	}
        	// The line is added when either part is non-empty, and only the non-empty parts are
        	// joined with a space, so a missing postcode leaves just the city.
        	if(!cur.getString(cur.getColumnIndex("city")).equals("") || !cur.getString(cur.getColumnIndex("postcode")).equals("")) {
        		List<String> vals = new ArrayList<String>();
        		if(!TextUtils.isEmpty(cur.getString(cur.getColumnIndex("postcode")))) vals.add(cur.getString(cur.getColumnIndex("postcode")));
        		if(!TextUtils.isEmpty(cur.getString(cur.getColumnIndex("city")))) vals.add(cur.getString(cur.getColumnIndex("city")));
        		addlist.add(TextUtils.join(" ", vals));
        	}
			// The country is added only after at least one other line, so a customer with nothing
			// but a country gets an empty result.
			if(!addlist.isEmpty() && !TextUtils.isEmpty(cur.getString(cur.getColumnIndex("country")))) {
				addlist.add(cur.getString(cur.getColumnIndex("country")));
			}
        	
        }
        cur.close();

        return TextUtils.join("\r\n", addlist);
	}

	/**
	 * Returns the sale's prepaid credit, "0" when the column is NULL, or "" when posuuid is empty
	 * or no pos_ext row exists.
	 */
	public static String getMemberReceiptCreditBalance(SQLiteDatabase db, String posuuid) {
		String toret = "";
		if(TextUtils.isEmpty(posuuid)) return toret;
		Cursor cur = db.query("pos_ext", new String[]{"COALESCE(prepaid_credit, 0) AS prepaid_credit"}, "pos_ext.posuuid = ?", new String[] {posuuid}, null, null, null);
		if(cur.moveToFirst()) {
			toret = cur.getString(cur.getColumnIndex("prepaid_credit"));
		}
		cur.close();
		return toret;
	}
	/**
	 * sum over no matching rows still yields one row holding SQL NULL, so an unknown customer gets
	 * null rather than ""; only an empty id returns "".
	 */
	public static String getMemberRedeemBalance(SQLiteDatabase db, String customeruuid) {
		String toret = "";
		if(TextUtils.isEmpty(customeruuid)) return toret;
		Cursor cur = db.query("affiliate_commission_history ach", new String[]{"sum(amount_given) AS amt"}, "ach.receiver_uuid = ?", new String[] {customeruuid}, null, null, null);
		if(cur.moveToFirst()) {
			toret = cur.getString(cur.getColumnIndex("amt"));
		}
		cur.close();
		return toret;
	}
}
