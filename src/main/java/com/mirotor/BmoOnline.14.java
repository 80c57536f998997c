package com.mirotor;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mirotor.database.BMODatabase;
import com.mirotor.helper.FormatHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

// Helpers that download gzipped, Base64-encoded POS records from the server
// and store them in local SQLite tables.
public class BmoOnline {
	
	/**
	 * Sends a request and returns the response body as text. params[0] is the URL. A params[1] of
	 * exactly "Post" sends params[2] as the POST body; any other value sends a GET and ignores
	 * params[2].
	 */
	public static class ServerRequestDirect {
		protected String sendRequest(String... params) {
			Log.d("BmoOnline","URL: "+params[0]);
			if(params[1].equals("Post")){
				InputStream data = ByPostMethod(params[0],params[2]);
				if(data != null){
					return ConvertStreamToString(data);
				}
				else{
					// Failures come back as this literal text, not null, so callers can match on
					// the same string.
					return "Something went wrong";
				}
			}
			else{
				InputStream data = ByGetMethod(params[0]);
				
				if(data != null){
					return ConvertStreamToString(data);
				}
				else{
					return "Something went wrong";
				}
			}
		}
	
	}
	
	
	
	/**
	 * Downloads the payment rows for one receipt into pos_payment. Rows are appended with no
	 * delete first, so syncing the same receipt twice inserts again unless the table rejects
	 * duplicates.
	 */
	public static void syncReceiptSub_pospayment(SQLiteDatabase db, String syncKey, String receiptUUID){		
		

		String url = "https://api.posbackend.example/APIv2/get_pospayment.php";
		ServerRequestDirect directconn = new ServerRequestDirect();
		String postparam = "key=" + syncKey + "&posuuid=" + receiptUUID;
		
		String strresult = directconn.sendRequest(url,"Post",postparam);
		
		byte[] data = Base64.decode(strresult, Base64.DEFAULT);
		String cek = Arrays.toString(data);
		
		//Cek status akun
		if (!TextUtils.isEmpty(cek)	&& !cek.contains("Your account expired")) {
			
			
			ByteArrayInputStream bais = new ByteArrayInputStream(data);

			StringBuilder dezipped = new StringBuilder();
			GZIPInputStream gzipdData;
			try {
				
				gzipdData = new GZIPInputStream(bais);
				InputStreamReader reader = new InputStreamReader(gzipdData);
				BufferedReader in = new BufferedReader(reader);

				String read;
				// readLine drops line terminators, so lines are joined with no separator. Row
				// boundaries come only from splitProtocolInputString.
				while ((read = in.readLine()) != null) {
					dezipped.append(read);
				}

			} catch (IOException e) {
				// On a read failure, whatever was decompressed so far is still parsed below, which
				// may be nothing.
				e.printStackTrace();
			}


			String[] rows = FormatHelper.splitProtocolInputString(dezipped.toString());
			// The table is created before the structure check so that the check always has a table
			// to inspect.
			BMODatabase.createTB(db,"pos_payment");

			//Cek jumlah kolom di database dan online
			try {
				// Any exception from the structure check is swallowed, so the inserts below still
				// run.
				BMODatabase.isTableStructureIntact(db, "pos_payment");
			} catch (Exception e) {
				e.toString();
			}


			for (String row : rows) {
				if(!TextUtils.isEmpty(row) && !row.contentEquals(
						"Something went wrong")){
					// Each row must yield at least 38 fields, up to index 37, or the reads below
					// throw ArrayIndexOutOfBoundsException.
					String[] values = FormatHelper.splitInputString(row);

					ContentValues cv = new ContentValues();
					cv.put("pos_payment_id", values[0]);
					cv.put("transno", values[1]);
					cv.put("companyid", values[2]);
					cv.put("posid", values[3]);
					// posuuid comes from the argument, so field 4 of the row is never read.
					cv.put("posuuid", receiptUUID);
					cv.put("payment_type", values[5]);
					cv.put("amount", values[6]);
					cv.put("paidamount", values[7]);
					cv.put("cc_no", values[8]);
					cv.put("card_type", values[9]);
					cv.put("bank_name", values[10]);
					cv.put("check_no", values[11]);
					cv.put("cc_code", values[12]);
					cv.put("cc_expiration", values[13]);
					cv.put("cc_fname", values[14]);
					cv.put("cc_lname", values[15]);
					cv.put("cc_authorization", values[16]);
					cv.put("insertby", values[17]);
					cv.put("insertdate", values[18]);
					cv.put("discount", values[19]);
					cv.put("voucher", values[20]);
					cv.put("otax_type", values[21]);
					cv.put("otax_amount", values[22]);
					cv.put("s_charge_type", values[23]);
					cv.put("s_charge_amount", values[24]);
					cv.put("custom_voucher_no", values[25]);
					cv.put("custom_voucher_value", values[26]);
					cv.put("otax_value", values[27]);
					cv.put("s_charge_value", values[28]);
					cv.put("coupon_value", values[29]);
					cv.put("third_voucher_value", values[30]);
					cv.put("rounding_adjustment", values[31]);
					cv.put("prepaid_value", values[32]);
					cv.put("redeem_value", values[33]);
					cv.put("tourism_tax_enabled", values[34]);
					cv.put("tourism_tax_type", values[35]);
					cv.put("tourism_tax_amount", values[36]);
					cv.put("tourism_tax_value", values[37]);

					// The insert result is not checked, so a rejected row is skipped without
					// notice.
					db.insert("pos_payment", null, cv);
					
				}
			}		
			
		}
		
	}
	
	/**
	 * Same flow as syncReceiptSub_pospayment, but into pos_payment_hist, and posuuid is taken from
	 * field 5 of the row.
	 */
	public static void syncReceiptSub_pospayment_hist_by_posuuid(SQLiteDatabase db, String syncKey, String receiptUUID){		
		

		String url = "https://api.posbackend.example/APIv2/get_pos_payment_hist_by_posuuid.php";
		ServerRequestDirect directconn = new ServerRequestDirect();
		String postparam = "key=" + syncKey + "&posuuid=" + receiptUUID;
		
		String strresult = directconn.sendRequest(url,"Post",postparam);
		
		byte[] data = Base64.decode(strresult, Base64.DEFAULT);
		String cek = Arrays.toString(data);
		
		//Cek status akun
		if (!TextUtils.isEmpty(cek)	&& !cek.contains("Your account expired")) {
			
			
			ByteArrayInputStream bais = new ByteArrayInputStream(data);

			StringBuilder dezipped = new StringBuilder();
			GZIPInputStream gzipdData;
			try {
				
				gzipdData = new GZIPInputStream(bais);
				InputStreamReader reader = new InputStreamReader(gzipdData);
				BufferedReader in = new BufferedReader(reader);

				String read;
				while ((read = in.readLine()) != null) {
					dezipped.append(read);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}


			String[] rows = FormatHelper.splitProtocolInputString(dezipped.toString());
			BMODatabase.createTB(db,"pos_payment_hist");

			//Cek jumlah kolom di database dan online
			try {
				BMODatabase.isTableStructureIntact(db, "pos_payment_hist");
			} catch (Exception e) {
				e.toString();
			}


			for (String row : rows) {
				if(!TextUtils.isEmpty(row) && !row.contentEquals(
						"Something went wrong")){
					// Each row needs 38 fields, indexes 0 to 37.
					String[] values = FormatHelper.splitInputString(row);

					ContentValues cv = new ContentValues();
												//37
					cv.put("pos_payment_hist_id", values[0]);
					cv.put("pos_payment_hist_uuid", values[1]);
					cv.put("transno", values[2]);
					cv.put("companyid", values[3]);
					cv.put("posid", values[4]);
					cv.put("posuuid", values[5]);
					cv.put("payment_type", values[6]);
					cv.put("amount", values[7]);
					cv.put("paidamount", values[8]);

					cv.put("cc_no", values[9]);
					cv.put("card_type", values[10]);
					cv.put("bank_name", values[11]);
					cv.put("check_no", values[12]);

					cv.put("cc_code", values[13]);
					cv.put("cc_expiration", values[14]);
					cv.put("cc_fname", values[15]);
					cv.put("cc_lname", values[16]);

					cv.put("cc_authorization", values[17]);
					cv.put("insertby", values[18]);
					cv.put("insertdate", values[19]);
					cv.put("discount", values[20]);
					cv.put("voucher", values[21]);

					cv.put("otax_type", values[22]);
					cv.put("otax_amount", values[23]);
					cv.put("s_charge_type", values[24]);
					cv.put("s_charge_amount", values[25]);

					cv.put("remark", values[26]);
					cv.put("tendered", values[27]);

					cv.put("allowance_employee_uuid", values[28]);
					cv.put("room_no", values[29]);
					cv.put("privilege_card_no", values[30]);
					cv.put("payment_type_name", values[31]);

					cv.put("cc_service_percent", values[32]);
					cv.put("cc_service_amount", values[33]);
					cv.put("cc_trace_no", values[34]);
					cv.put("cc_approval_code", values[35]);

					cv.put("other_percent", values[36]);
					cv.put("other_amount", values[37]);

					// Every downloaded row is stored with offline "0".
					cv.put("offline", "0");

					db.insert("pos_payment_hist", null, cv);
					
				}
			}		
			
		}
		
	}

	/**
	 * Same flow into item_cost, with 12 fields per row, indexes 0 to 11.
	 */
	public static void syncReceiptSub_pos_itemcost_by_posuuid(SQLiteDatabase db, String syncKey, String receiptUUID){		


		String url = "https://api.posbackend.example/APIv2/get_pos_item_cost_by_posuuid.php";
		ServerRequestDirect directconn = new ServerRequestDirect();
		String postparam = "key=" + syncKey + "&posuuid=" + receiptUUID;

		String strresult = directconn.sendRequest(url,"Post",postparam);

		byte[] data = Base64.decode(strresult, Base64.DEFAULT);
		String cek = Arrays.toString(data);

		//Cek status akun
		if (!TextUtils.isEmpty(cek)	&& !cek.contains("Your account expired")) {


			ByteArrayInputStream bais = new ByteArrayInputStream(data);

			StringBuilder dezipped = new StringBuilder();
			GZIPInputStream gzipdData;
			try {

				gzipdData = new GZIPInputStream(bais);
				InputStreamReader reader = new InputStreamReader(gzipdData);
				BufferedReader in = new BufferedReader(reader);

				String read;
				while ((read = in.readLine()) != null) {
					dezipped.append(read);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}


			String[] rows = FormatHelper.splitProtocolInputString(dezipped.toString());
			BMODatabase.createTB(db,"item_cost");

			//Cek jumlah kolom di database dan online
			try {
				BMODatabase.isTableStructureIntact(db, "item_cost");
			} catch (Exception e) {
				e.toString();
			}

			// Rows are only processed when something was decompressed. The table is still created
			// and checked even when the response is empty.
			if (dezipped.length() > 0) {

				for (String row : rows) {
					if (!TextUtils.isEmpty(row) && !row.contentEquals(
							"Something went wrong")) {
						String[] values = FormatHelper.splitInputString(row);

						ContentValues cv = new ContentValues();
						//11
						cv.put("item_cost_id", values[0]);
						cv.put("item_cost_uuid", values[1]);
						cv.put("companyid", values[2]);
						cv.put("refuuid1", values[3]);
						cv.put("refuuid2", values[4]);

						cv.put("ref", values[5]);
						cv.put("itemuuid", values[6]);
						cv.put("cost_price", values[7]);
						cv.put("costtypeuuid", values[8]);

						cv.put("description", values[9]);
						cv.put("datecreation", values[10]);
						cv.put("created_by", values[11]);
						cv.put("offline", "0");

						db.insert("item_cost", null, cv);
					}
				}
			}

		}

	}

	
}
