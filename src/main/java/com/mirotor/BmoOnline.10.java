package com.mirotor;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;

public class BmoOnline {

	/**
	 * Does the same request as MakeNetworkCall, but on the caller's thread and without the delay.
	 */
	public static class ServerRequestDirect {

		/**
		 * Takes the URL, the method and the request body, in that order. All three must be passed
		 * even for a GET, since params[2] is always read.
		 */
		protected String sendRequest(String... params){

			String googleUrl = params[0];
			String method = params[1];
			String RequestData = params[2];

			Log.d("BmoOnline","URL: "+googleUrl);
			InputStream documentStream;
			// Only the exact string "Post" sends the body. Any other method does a GET and ignores
			// params[2].
			if (method.equals("Post")) {
				documentStream = ByPostMethod(googleUrl, RequestData);
			} else {
				documentStream = ByGetMethod(googleUrl);
			}
			// A null stream becomes the literal "Something went wrong". The import loops skip any
			// row equal to this text.
			return (documentStream != null ? ConvertStreamToString(documentStream) : "Something went wrong");
		}
	}

	/**
	 * Runs one request on a background thread. onPostExecute only logs the result.
	 */
	public static class MakeNetworkCall extends AsyncTask<String,Void,String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Waits 100 ms before every request. An interrupt here is logged and the request still
			// goes ahead.
			try { Thread.sleep( 100 ); } catch( InterruptedException e) { e.printStackTrace();}
			String googleUrl = params[0];
			String method = params[1];
			String RequestData = params[2];

			Log.d("BmoOnline","URL: "+googleUrl);
			InputStream documentStream;
			if (method.equals("Post")) {
				documentStream = ByPostMethod(googleUrl, RequestData);
			} else {
				documentStream = ByGetMethod(googleUrl);
			}
			return (documentStream != null ? ConvertStreamToString(documentStream) : "Something went wrong");
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			Log.d("BmoOnline","Result: "+s);
		}
	}

	/**
	 * Only the one-argument form is called in this class.
	 */
	public interface OnActionCompleteListener {
		void onActionComplete(String RequestString);
		void onActionComplete(String RequestString, boolean isSuccess);
	}

	/**
	 * Downloads the vendors for the branch, appends them to the vendor table and then notifies the
	 * listener with "Vendor data".
	 */
	public static void importVendor(SQLiteDatabase database, String key, String branchuuid, OnActionCompleteListener onActionCompleteListener) {

		// Values are appended without URL encoding, so the key and the branch uuid must not
		// contain '&' or '=', or the form body will split differently.
		String RequestData = "key=" + key;
		RequestData += "&branchuuid=" + getBranchUUID(database,branchuuid);

		new ServerRequest(result -> {
			byte[] data = Base64.decode(result, Base64.DEFAULT);
			String text = Arrays.toString(data);
			if (!TextUtils.isEmpty(text)) {
				if (text.contains("Your account expired")) {
					return;
				}
			} else { return; }
			// The response is Base64 text wrapping gzip data. readLine drops line breaks, so the
			// decompressed lines are joined with nothing between them, and rows and fields must be
			// separated by something other than newlines. On an IOException, whatever was read so
			// far is still parsed.
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gis = null;
			StringBuilder outStr = new StringBuilder();
			try {
				gis = new GZIPInputStream(bis);
				BufferedReader bf = new BufferedReader(new InputStreamReader(gis));
				String line;
				while ((line = bf.readLine()) != null) outStr.append(line);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Unlike the other imports, an empty decompressed body still goes to the splitter
			// here.
			String[] DataArr  = FormatHelper.splitProtocolInputString(outStr.toString());
			BMODatabase.createTB(database,"vendor");
			// Any exception from the structure check is discarded, so rows are inserted even when
			// it fails.
			try {
				BMODatabase.isTableStructureIntact(database, "vendor");
			} catch (Exception e) {
				e.toString();
			}

			// Insert into database
			for (String aDataArr : DataArr) {
				if (!TextUtils.isEmpty(aDataArr) && !aDataArr.contentEquals("Something went wrong")) {
					String[] arr = FormatHelper.splitInputString(aDataArr);

					// Each row needs at least 65 fields (indices 0 to 64). A shorter row throws
					// here and ends the callback before the listener runs.
					String vendorid = arr[0];
					String vendor_uuid = arr[1];
					String vendortermsid = arr[2];
					String vendortermsuuid = arr[3];
					String companyid = arr[4];
					String vendorcode = arr[5];
					String paycomname = arr[6];
					String paysalutation = arr[7];
					String payfname = arr[8];
					String paymname = arr[9];
					String paylname = arr[10];
					String paysuffix = arr[11];
					String payadd = arr[12];
					String payadd2 = arr[13];
					String payadd3 = arr[14];
					String paycity = arr[15];
					String paystate = arr[16];
					String paypostcode = arr[17];
					String paycountry = arr[18];
					String paymailstop = arr[19];
					String paywebadd = arr[20];
					String payfederalid = arr[21];
					String ordercomname = arr[22];
					String ordername = arr[23];
					String orderadd = arr[24];
					String orderadd2 = arr[25];
					String ordercity = arr[26];
					String orderstate = arr[27];
					String orderpostcode = arr[28];
					String ordercountry = arr[29];
					String ordermailstop = arr[30];
					String paymenttype = arr[31];
					String bankrouting = arr[32];
					String bankacc = arr[33];
					String approved = arr[34];
					String glaccuuid = arr[35];
					String insertby = arr[36];
					String adminuuid = arr[37];
					String datecreation = arr[38];
					String dateupdate = arr[39];
					String datedelete = arr[40];
					String insertdate = arr[41];
					String approvedate = arr[42];
					String terminateddate = arr[43];
					String terminateby = arr[44];
					String terminatereason = arr[45];
					String terminatebyuuid = arr[46];
					String updateby = arr[47];
					String updatebyuuid = arr[48];
					String paynon = arr[49];
					String noreturnaccepted = arr[50];
					String leadtime = arr[51];
					String defaultshippingmethod = arr[52];
					String defaultbilldesc = arr[53];
					String customeracc = arr[54];
					String reason_approved = arr[55];
					String vendor_desc = arr[56];
					String refid = arr[57];
					String taxid = arr[58];
					String hub_vendor_type = arr[59];
					String last_po_no = arr[60];
					String last_po_date = arr[61];
					String brn = arr[62];
					String dategststatusverified = arr[63];
					String vendorBranchuuid = arr[64];

					ContentValues cVal = new ContentValues();

					cVal.put("vendorid",            vendorid);
					cVal.put("vendor_uuid",         vendor_uuid);
					cVal.put("vendortermsid",       vendortermsid);
					cVal.put("vendortermsuuid",     vendortermsuuid);
					cVal.put("companyid",           companyid);
					cVal.put("vendorcode",          vendorcode);
					cVal.put("paycomname",          paycomname);
					cVal.put("paysalutation",       paysalutation);
					cVal.put("payfname",            payfname);
					cVal.put("paymname",            paymname);
					cVal.put("paylname",            paylname);
					cVal.put("paysuffix",           paysuffix);
					cVal.put("payadd",              payadd);
					cVal.put("payadd2",             payadd2);
					cVal.put("payadd3",             payadd3);
					cVal.put("paycity",             paycity);
					cVal.put("paystate",            paystate);
					cVal.put("paypostcode",         paypostcode);
					cVal.put("paycountry",          paycountry);
					cVal.put("paymailstop",         paymailstop);
					cVal.put("paywebadd",           paywebadd);
					cVal.put("payfederalid",        payfederalid);
					cVal.put("ordercomname",        ordercomname);
					cVal.put("ordername",           ordername);
					cVal.put("orderadd",            orderadd);
					cVal.put("orderadd2",           orderadd2);
					cVal.put("ordercity",           ordercity);
					cVal.put("orderstate",          orderstate);
					cVal.put("orderpostcode",       orderpostcode);
					cVal.put("ordercountry",        ordercountry);
					cVal.put("ordermailstop",       ordermailstop);
					cVal.put("paymenttype",         paymenttype);
					cVal.put("bankrouting",         bankrouting);
					cVal.put("bankacc",             bankacc);
					cVal.put("approved",            approved);
					cVal.put("glaccuuid",           glaccuuid);
					cVal.put("insertby",            insertby);
					cVal.put("adminuuid",           adminuuid);
					cVal.put("datecreation",        datecreation);
					cVal.put("dateupdate",          dateupdate);
					cVal.put("datedelete",          datedelete);
					cVal.put("insertdate",          insertdate);
					cVal.put("approvedate",         approvedate);
					cVal.put("terminateddate",      terminateddate);
					cVal.put("terminateby",         terminateby);
					cVal.put("terminatereason",     terminatereason);
					cVal.put("terminatebyuuid",     terminatebyuuid);
					cVal.put("updateby",            updateby);
					cVal.put("updatebyuuid",        updatebyuuid);
					cVal.put("paynon",              paynon);
					cVal.put("noreturnaccepted",    noreturnaccepted);
					cVal.put("leadtime",            leadtime);
					cVal.put("defaultshippingmethod",defaultshippingmethod);
					cVal.put("defaultbilldesc",     defaultbilldesc);
					cVal.put("customeracc",         customeracc);
					cVal.put("reason_approved",     reason_approved);
					cVal.put("vendor_desc",         vendor_desc);
					cVal.put("refid",               refid);
					cVal.put("taxid",               taxid);
					cVal.put("hub_vendor_type",     hub_vendor_type);
					cVal.put("last_po_no",          last_po_no);
					cVal.put("last_po_date",        last_po_date);
					cVal.put("brn",                 brn);
					cVal.put("dategststatusverified",dategststatusverified);
					cVal.put("branchuuid",          vendorBranchuuid);
					// Every imported vendor row is stored with offline "0".
					cVal.put("offline",             "0");

					// Rows are appended, and no existing row is removed first. The -1 that insert
					// returns on failure is ignored.
					database.insert("vendor", null, cVal);
				}
			}

			// Reached only when the response got through every check. The early returns above
			// leave the listener uncalled.
			onActionCompleteListener.onActionComplete("Vendor data");
		}).execute("https://api.backend.example/APIv2/get_vendor.php","Post",RequestData);
	}

	/**
	 * Imports the voucher categories for the location and then chains into importVouchers with the
	 * same key, location and listener.
	 */
	public static void importVoucherCategory(SQLiteDatabase database, String key, String locuuid, OnActionCompleteListener onActionCompleteListener) {
		String RequestData = "key=" + key;
		RequestData += "&locuuid=" + locuuid;

		new ServerRequest(result -> {
			byte[] data = Base64.decode(result, Base64.DEFAULT);
			String text = Arrays.toString(data);
			if (!TextUtils.isEmpty(text)) {
				if (text.contains("Your account expired") || result.contains("Your account expired")) {
					return;
				}
			} else { return; }
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gis = null;
			StringBuilder outStr = new StringBuilder();
			try {
				gis = new GZIPInputStream(bis);
				BufferedReader bf = new BufferedReader(new InputStreamReader(gis));
				String line;
				while ((line = bf.readLine()) != null) outStr.append(line);
			} catch (IOException e) {
				e.printStackTrace();
			}

			String[] DataArr = null;
			if (!outStr.toString().equals("")) {
				DataArr = FormatHelper.splitProtocolInputString(outStr.toString());
			}

			BMODatabase.createTB(database,"itemcategory_voucher");
			try {
				BMODatabase.isTableStructureIntact(database, "itemcategory_voucher");
			} catch (Exception e) {
				e.toString();
			}

			// Insert into database
			if (DataArr != null) {
				for (String aDataArr : DataArr) {
					if (!TextUtils.isEmpty(aDataArr) && !aDataArr.contentEquals("Something went wrong")) {
						// Each row needs at least 11 fields, since arr[10] is read.
						String[] arr = FormatHelper.splitInputString(aDataArr);

						ContentValues cVal = new ContentValues();

						cVal.put("categoryuuid",        arr[0]);
						cVal.put("category",            arr[1]);
						cVal.put("categoryid",          arr[2]);
						cVal.put("description",         arr[3]);
						cVal.put("companyid",           arr[4]);
						cVal.put("pos_display",         arr[5]);
						cVal.put("online_only",         arr[6]);
						cVal.put("branch_prepaid_only", arr[7]);
						cVal.put("pin",                 arr[8]);
						// The location comes from the request argument, not from the row.
						cVal.put("locuuid",             locuuid);
						cVal.put("instruction",         arr[10]);

						database.insert("itemcategory_voucher", null, cVal);
					}
				}
			}

			// The voucher import starts only after the categories have been inserted and gets this
			// same listener, so the caller hears "Vouchers" once both steps are done and gets no
			// separate callback for the categories.
			importVouchers(database, key, locuuid, onActionCompleteListener);

		}).execute("https://api.backend.example/APIv2/get_voucher_category.php","Post",RequestData);
	}

	/**
	 * Imports voucher serials into inventory_barcode and reports "Vouchers". It returns silently
	 * on the early checks, without calling the listener.
	 */
	public static void importVouchers(SQLiteDatabase database, String key, String locuuid, OnActionCompleteListener onActionCompleteListener) {
		String RequestData = "key=" + key;
		RequestData += "&locuuid=" + locuuid;

		// The request runs on the calling thread, so this method must not be called on the main
		// thread, where Android refuses network access.
		String result = new ServerRequestDirect().sendRequest("https://api.backend.example/APIv2/get_voucher_category.php","Post",RequestData);

		byte[] data = Base64.decode(result, Base64.DEFAULT);
		String text = Arrays.toString(data);
		if (!TextUtils.isEmpty(text)) {
			if (text.contains("Your account expired") || result.contains("Your account expired")) {
				return;
			}
		} else { return; }
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		GZIPInputStream gis = null;
		StringBuilder outStr = new StringBuilder();
		try {
			gis = new GZIPInputStream(bis);
			BufferedReader bf = new BufferedReader(new InputStreamReader(gis));
			String line;
			while ((line = bf.readLine()) != null) outStr.append(line);
		} catch (IOException e) {
			e.printStackTrace();
		}

		String[] DataArr = null;
		if (!outStr.toString().equals("")) {
			DataArr = FormatHelper.splitProtocolInputString(outStr.toString());
		}

		BMODatabase.createTB(database,"inventory_barcode");
		try {
			BMODatabase.isTableStructureIntact(database, "inventory_barcode");
		} catch (Exception e) {
			e.toString();
		}

		// Insert into database
		if (DataArr != null) {
			for (String aDataArr : DataArr) {
				if (!TextUtils.isEmpty(aDataArr) && !aDataArr.contentEquals("Something went wrong")) {
					// Each row needs at least 24 fields (indices 0 to 23).
					String[] arr = FormatHelper.splitInputString(aDataArr);

					ContentValues cVal = new ContentValues();

					cVal.put("serial_id",           arr[0]);
					cVal.put("serialuuid",          arr[1]);
					cVal.put("balanceuuid",         arr[2]);
					cVal.put("companyid",           arr[3]);
					cVal.put("itemuuid",            arr[4]);
					cVal.put("serial",              arr[5]);
					cVal.put("mfgcode",             arr[6]);
					cVal.put("imei",                arr[7]);
					cVal.put("insertion_date",      arr[8]);
					cVal.put("updated_date",        arr[9]);
					cVal.put("pin",                 arr[10]);
					cVal.put("dtluuid",             arr[11]);
					cVal.put("type",                arr[12]);
					cVal.put("recvuuid",            arr[13]);
					cVal.put("customeruuid",        arr[14]);
					cVal.put("activedate",          arr[15]);
					cVal.put("expirydate",          arr[16]);
					cVal.put("mfg_expirydate",      arr[17]);
					cVal.put("parent_serialuuid",   arr[18]);
					cVal.put("remark",              arr[19]);
					cVal.put("insert_by",           arr[20]);
					cVal.put("status",              arr[21]);
					cVal.put("date_issue",          arr[22]);
					cVal.put("waranty_expirydate",  arr[23]);
					cVal.put("offline",             "0");

					database.insert("inventory_barcode", null, cVal);
				}
			}
		}

		onActionCompleteListener.onActionComplete("Vouchers");
	}

	/**
	 * Imports general ledger rows for the two petty cash accounts. There is no listener, so the
	 * caller cannot tell success from an early return.
	 */
	public static void importPettyCashGL(SQLiteDatabase database, String key, String defaultPettyCashAccuuid, String defaultPettyCashOutAccuuid) {

		String RequestData = "key=" + key;
		RequestData += "&defaultPettyCashAccuuid=" + defaultPettyCashAccuuid;
		RequestData += "&defaultPettyCashOutAccuuid=" + defaultPettyCashOutAccuuid ;

		try {


			// get() blocks the calling thread until doInBackground has finished, including its 100
			// ms sleep. An interrupt or a failure inside the task is only logged, and nothing is
			// written.
			String result = new MakeNetworkCall().execute("https://api.backend.example/APIv2/get_general_ledger.php","Post",RequestData).get();

			byte[] data = Base64.decode(result, Base64.DEFAULT);
			String text = Arrays.toString(data);
			if (!TextUtils.isEmpty(text)) {
				if (text.contains("Your account expired")) {
					return;
				}
			} else { return; }
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gis = null;
			StringBuilder outStr = new StringBuilder();
			try {
				gis = new GZIPInputStream(bis);
				BufferedReader bf = new BufferedReader(new InputStreamReader(gis));
				String line;
				while ((line = bf.readLine()) != null) outStr.append(line);
			} catch (IOException e) {
				e.printStackTrace();
			}

			String[] DataArr  = FormatHelper.splitProtocolInputString(outStr.toString());
			BMODatabase.createTB(database,"generalledger");
			try {
				BMODatabase.isTableStructureIntact(database, "generalledger");
			} catch (Exception e) {
				e.toString();
			}

			// Insert into database
			for (String aDataArr : DataArr) {
				if (!TextUtils.isEmpty(aDataArr) && !aDataArr.contentEquals("Something went wrong")) {
					// Each row needs at least 36 fields (indices 0 to 35).
					String[] arr = FormatHelper.splitInputString(aDataArr);
					ContentValues cVal = new ContentValues();

					cVal.put("glid",            arr[0]);
					cVal.put("companyid",       arr[1]);
					cVal.put("refuuid",         arr[2]);
					cVal.put("refno",           arr[3]);
					cVal.put("refno2",          arr[4]);
					cVal.put("refdate",         arr[5]);
					cVal.put("dr",              arr[6]);
					cVal.put("cr",              arr[7]);
					cVal.put("balance",         arr[8]);
					cVal.put("glaccuuid",       arr[9]);
					cVal.put("description",     arr[10]);
					cVal.put("qty",             arr[11]);
					cVal.put("uprice",          arr[12]);
					cVal.put("journaltype",     arr[13]);
					cVal.put("ispaid",          arr[14]);
					cVal.put("paidamount",      arr[15]);
					cVal.put("customeruuid",    arr[16]);
					cVal.put("vendoruuid",      arr[17]);
					cVal.put("itemuuid",        arr[18]);
					cVal.put("cashbook",        arr[19]);
					cVal.put("datedue",         arr[20]);
					cVal.put("reconuuid",       arr[21]);
					cVal.put("reconcile",       arr[22]);
					cVal.put("reconcileby",     arr[23]);
					cVal.put("reconcileon",     arr[24]);
					cVal.put("close_status",    arr[25]);
					cVal.put("closedate",       arr[26]);
					cVal.put("insertby",        arr[27]);
					cVal.put("inserton",        arr[28]);
					cVal.put("updateby",        arr[29]);
					cVal.put("updateon",        arr[30]);
					cVal.put("custom_type",     arr[31]);
					cVal.put("gluuid",          arr[32]);
					cVal.put("parent_glid",     arr[33]);
					cVal.put("parent_gluuid",   arr[34]);
					cVal.put("specialID",       arr[35]);
					cVal.put("offline",         "0");

					database.insert("generalledger", null, cVal);
				}
			}

		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Imports the petty cash note presets and reports "Petty Cash Notes Preset" when done.
	 */
	public static void importPettyCashNotesPreset(SQLiteDatabase database, String key, OnActionCompleteListener onActionCompleteListener) {
		String RequestData = "key=" + key;

		new ServerRequest(result -> {
			byte[] data = Base64.decode(result, Base64.DEFAULT);
			String text = Arrays.toString(data);
			if (!TextUtils.isEmpty(text)) {
				if (text.contentEquals("Your account expired")) {
					return;
				}
			} else { return; }
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gis = null;
			StringBuilder outStr = new StringBuilder();
			try {
				gis = new GZIPInputStream(bis);
				BufferedReader bf = new BufferedReader(new InputStreamReader(gis));
				String line;
				while ((line = bf.readLine()) != null) outStr.append(line);
			} catch (IOException e) {
				e.printStackTrace();
			}

			String[] DataArr = null;
			if (!outStr.toString().equals("")) {
				DataArr = FormatHelper.splitProtocolInputString(outStr.toString());
			}

			BMODatabase.createTB(database,"petty_cash_notes_preset");
			try {
				BMODatabase.isTableStructureIntact(database, "petty_cash_notes_preset");
			} catch (Exception e) {
				e.toString();
			}

			// Insert into database
			if (DataArr != null) {
				for (String aDataArr : DataArr) {
					if (!TextUtils.isEmpty(aDataArr) && !aDataArr.contentEquals("Something went wrong")) {
						// The limit of -1 keeps trailing empty fields. "5~~u1~~~~" gives four
						// entries, the last two empty, so arr[3] still exists. Without it the row
						// would be cut short and the indexing below would throw.
						String[] arr = aDataArr.split("~~", -1);

						ContentValues cVal = new ContentValues();

						// Needs seven "~~"-separated fields per row.
						cVal.put("petty_cash_notes_preset_id",          arr[0]);
						cVal.put("petty_cash_notes_preset_uuid",        arr[1]);
						cVal.put("petty_cash_notes_preset_name",        arr[2]);
						cVal.put("petty_cash_notes_preset_active",      arr[3]);
						cVal.put("company_id",                          arr[4]);
						cVal.put("petty_cash_notes_preset_value",       arr[5]);
						cVal.put("currencies_code",                     arr[6]);
						cVal.put("offline",                             "0");

						database.insert("petty_cash_notes_preset", null, cVal);
					}
				}
			}

			onActionCompleteListener.onActionComplete("Petty Cash Notes Preset");

		}).execute("https://api.backend.example/APIv2/get_petty_cash_notes_preset.php","Post",RequestData);
	}

	/**
	 * Imports petty cash notes and reports "Petty Cash Notes" when done.
	 */
	public static void importPettyCashNotes(SQLiteDatabase database, String key, OnActionCompleteListener onActionCompleteListener) {
		String RequestData = "key=" + key;

		new ServerRequest(result -> {
			byte[] data = Base64.decode(result, Base64.DEFAULT);
			String text = Arrays.toString(data);
			if (!TextUtils.isEmpty(text)) {
				if (text.contentEquals("Your account expired") || result.contains("Your account expired")) {
					return;
				}
			} else { return; }
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gis = null;
			StringBuilder outStr = new StringBuilder();
			try {
				gis = new GZIPInputStream(bis);
				BufferedReader bf = new BufferedReader(new InputStreamReader(gis));
				String line;
				while ((line = bf.readLine()) != null) outStr.append(line);
			} catch (IOException e) {
				e.printStackTrace();
			}

			String[] DataArr = null;
			if (!outStr.toString().equals("")) {
				DataArr = FormatHelper.splitProtocolInputString(outStr.toString());
			}

			BMODatabase.createTB(database,"petty_cash_notes");
			try {
				BMODatabase.isTableStructureIntact(database, "petty_cash_notes");
			} catch (Exception e) {
				e.toString();
			}

			// Insert into database
			if (DataArr != null) {
				for (String aDataArr : DataArr) {
					if (!TextUtils.isEmpty(aDataArr) && !aDataArr.contentEquals("Something went wrong")) {
						// The limit of -1 keeps trailing empty fields so that all seven indices
						// exist even when the last values are blank.
						String[] arr = aDataArr.split("~~", -1);

						ContentValues cVal = new ContentValues();

						cVal.put("petty_cash_notes_id",         arr[0]);
						cVal.put("petty_cash_notes_uuid",       arr[1]);
						cVal.put("petty_cash_notes_preset_uuid",arr[2]);
						cVal.put("gluuid",                      arr[3]);
						cVal.put("company_id",                  arr[4]);
						cVal.put("petty_cash_notes_count",      arr[5]);
						// Unlike the other tables, offline is taken from the row itself rather
						// than set to "0".
						cVal.put("offline",                     arr[6]);

						database.insert("petty_cash_notes", null, cVal);
					}
				}
			}

			onActionCompleteListener.onActionComplete("Petty Cash Notes");

		}).execute("https://api.backend.example/APIv2/get_petty_cash_notes.php","Post",RequestData);
	}

}
