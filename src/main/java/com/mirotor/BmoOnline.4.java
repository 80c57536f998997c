package com.mirotor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mirotor.database.BMODatabase;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.helper.FormatHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

public class BmoOnline 
{
	
	public final HashMap<String, String> dicAdminAll;


	/**
	 * Rebuilds dicAdminAll from the private file "oldbad.inf". Records are split on "~~", fields
	 * on ';', and the key is field 0 lowercased.
	 */
	public void loadAdmin(Context mContext) throws IOException {

		FileInputStream fis = null;
		try {
			fis = mContext.openFileInput("oldbad.inf");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader bufferedReader = new BufferedReader(isr);
		StringBuilder sb = new StringBuilder();
		String line;
		// readLine strips line breaks and the lines are appended directly, so records must be
		// separated by "~~", not by newlines.
		while ((line = bufferedReader.readLine()) != null) {
			sb.append(line);
		}

		if(!sb.toString().equals("")){
			String str = sb.toString();
			String[] arrAll = str.split("~~");
			String[] arr2;
			String bsmreturn;
			String newary;
			// The map is cleared only when the file has content. With an empty file the previous
			// entries stay and only an error is logged.
			dicAdminAll.clear();

			for (String s : arrAll) {
				// Each record needs at least 23 ';'-separated fields or the indexing below throws.
				// String.split drops trailing empty fields, so a record ending in empty fields
				// comes out shorter.
				arr2 = s.split(";");
				if(arr2[22] != null)
					newary = ";" + arr2[22];
				else
					newary = "";
				// The value is fields 1 to 21 joined by ';', then ';' plus newary, which itself
				// starts with ';'. For fields a..u plus v this gives "a;...;u;;v".
				bsmreturn = arr2[1]+";"+arr2[2]+";"+arr2[3]+";"+arr2[4]+";"+arr2[5]+";"+arr2[6]+";"+arr2[7]+";"+arr2[8]+";"+
						arr2[9]+";"+arr2[10]+";"+arr2[11]+";"+arr2[12]+";"+arr2[13]+";"+arr2[14]+";"+
						arr2[15]+";"+arr2[16]+";"+arr2[17]+";"+arr2[18]+";"+arr2[19]
						+";"+arr2[20]+";"+arr2[21] + ";" + newary;
				// Keys are compared lowercased and the first record wins, so "Bob" and "bob" keep
				// only the earlier one.
				if(!dicAdminAll.containsKey(arr2[0].toLowerCase())){
					dicAdminAll.put(arr2[0].toLowerCase(), bsmreturn);
				}
			}
		}
		else{
			Log.e("BmoOnline", "Error in load admin");
		}
	}

	/**
	 * Stores each admin record of the response in AdminTemp and writes the last record's etc
	 * string to "oldbad.inf". An empty or exact "Your account expired." response changes nothing.
	 */
	public void writeAdmin(Context mContext, String result) {
		if(!TextUtils.isEmpty(result) && !result.contentEquals("Your account expired.")) {
			final String[] arrAll = FormatHelper.splitValueInputString(result);
			String[] arr2;
			String username, password, adminid;
			String lastestdata="";
			final DatabaseHelper db = new DatabaseHelper(mContext);
			final SQLiteDatabase databse = db.getWritableDatabase();
			// AdminTemp is dropped and recreated on every call, so it holds only the records from
			// this response.
			databse.execSQL("Drop table IF EXISTS AdminTemp");
			databse.execSQL("CREATE TABLE IF NOT EXISTS AdminTemp (username  VARCHAR(50), password  VARCHAR(50), adminid integer , adminuuid VARCHAR(50), etc TEXT)");
			databse.execSQL("Delete from AdminTemp");
			for (String s : arrAll) {
				// This is a break, not a skip: records after the first empty or "Something went
				// wrong" entry are never inserted.
				if (s.equals("") || s.contentEquals("Something went wrong"))
					break;
				// The -1 limit keeps trailing empty fields so index 25 stays reachable. Each
				// record needs at least 26 "~~"-separated fields.
				arr2 = s.split("~~", -1);
				username = arr2[0];
				password = arr2[1];
				adminid = arr2[7];
				String adminuuid = arr2[25];
				lastestdata = arr2[2]+";"+arr2[3]+";"+arr2[4]+";"+arr2[5]+";"+arr2[6]+";"+arr2[7]+";"+arr2[8]+";"+arr2[9]+";"+
						arr2[10]+";"+arr2[11]+";"+arr2[12]+";"+arr2[13]+";"+arr2[14]+";"+arr2[15]+";"+
						arr2[16]+";"+arr2[17]+";"+arr2[18]+";"+arr2[19]+";"+arr2[20]
						+";"+arr2[21] + ";" + arr2[22];
				// etc holds fields 2 to 22 joined by ';', with the username (field 0) appended
				// last.
				lastestdata += ";" + arr2[0];
				ContentValues values = new ContentValues();
				values.put("username", username);
				values.put("password", password);
				values.put("adminid", adminid);
				values.put("adminuuid", adminuuid);
				values.put("etc", lastestdata);
				databse.insert("AdminTemp",null,values);
			}
			// Only the last record's etc string is written. If no record was inserted, an empty
			// string is written, and the next loadAdmin then logs an error.
			try{
				FileOutputStream fos = mContext.openFileOutput("oldbad.inf", Context.MODE_PRIVATE);
				fos.write(lastestdata.getBytes());
				fos.close();
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Downloads barcode settings and appends them to a_barcode_setting without clearing existing
	 * rows first.
	 */
	public static void importABarcodeSetting(SQLiteDatabase db, String localkey,OnActionCompleteListener OnActionCompleteListener) {

		String body;
		body = "key=" + localkey;
		new BmoOnline.ServerRequest(result -> {
			// The table is created and checked before the response is examined, so it exists even
			// when the response is rejected.
			BMODatabase.createTB(db, "a_barcode_setting");
			BMODatabase.isTableStructureIntact(db, "a_barcode_setting");
			// The contains check already covers the exact-match check before it.
			if (!TextUtils.isEmpty(result) && !result.contentEquals("Your account expired") && !result.contains("Your account expired")) {
				String[] arrValOutlet = FormatHelper.PATTERN_VALUE.split(result);
				int i = 0;
				for (String strValOutlet : arrValOutlet) {
					if (!TextUtils.isEmpty(strValOutlet) && !strValOutlet.contentEquals("Something went wrong")) {
						System.out.println(strValOutlet + " : " + i++);
						String[] arr = FormatHelper.splitInputString(strValOutlet);
						ContentValues values = new ContentValues();
						values.put("companyid", arr[0]);
						values.put("barcodeid", arr[1]);
						values.put("barcodeuuid", arr[2]);
						values.put("barcode_set_name", arr[3]);
						values.put("days_expiry", arr[4]);
						values.put("mfgcode_start", arr[5]);
						values.put("mfgcode_end", arr[6]);
						values.put("price_start", arr[7]);
						values.put("price_end", arr[8]);
						values.put("decimal", arr[9]);
						values.put("qty_start", arr[10]);
						values.put("qty_end", arr[11]);
						values.put("dateinsert", arr[12]);
						values.put("qty_decimal", arr[13]);
						db.insert("a_barcode_setting", null, values);
					}
				}
				// The listener is called only for an accepted response, never for an empty or
				// expired one.
				OnActionCompleteListener.onActionComplete("Barcode Setting");
			}
		}).execute("https://api.vendor.example/API/get_a_barcode_setting.php", "Post", body);
	}

	/**
	 * Downloads affiliate models and appends them to affiliate_model with offline "0". Each record
	 * needs at least 21 fields.
	 */
	public static void importAffiliateModel(SQLiteDatabase db, String localkey,OnActionCompleteListener OnActionCompleteListener) {

		String body;
		body = "key=" + localkey;
		new BmoOnline.ServerRequest(result -> {
			BMODatabase.createTB(db, "affiliate_model");
			BMODatabase.isTableStructureIntact(db, "affiliate_model");
			if (!result.contentEquals("") && !result.contentEquals("Your account expired") && !result.contains("Your account expired")) {
				String[] arrValOutlet = FormatHelper.PATTERN_VALUE.split(result);
				for (String strValOutlet : arrValOutlet) {
					if (!TextUtils.isEmpty(strValOutlet) && !strValOutlet.contentEquals("Something went wrong")) {
						String[] arr = FormatHelper.splitInputString(strValOutlet);
						ContentValues values = new ContentValues();
						values.put("model_id", arr[0]);
						values.put("model_uuid", arr[1]);
						values.put("companyid", arr[2]);
						values.put("model_name", arr[3]);
						values.put("description", arr[4]);
						values.put("commission_type", arr[5]);
						values.put("condition_id", arr[6]);
						values.put("conditional", arr[7]);
						values.put("payable_limit", arr[8]);
						values.put("rebounce", arr[9]);
						values.put("recursive", arr[10]);
						values.put("created_on", arr[11]);
						values.put("created_by", arr[12]);
						values.put("updated_on", arr[13]);
						values.put("updated_by", arr[14]);
						values.put("minWidth", arr[15]);
						values.put("matching_bonus_depth", arr[16]);
						values.put("matching_bonus", arr[17]);
						values.put("max_comm_by_cat", arr[18]);
						values.put("startpoint", arr[19]);
						values.put("insert_pool", arr[20]);
						// offline "0" marks a row as matching the server. uploadCategory skips
						// such rows in itemcategory.
						values.put("offline", "0");
						db.insert("affiliate_model", null, values);
					}
				}
				OnActionCompleteListener.onActionComplete("get affiliate model");
			}
		}).execute("https://api.vendor.example/API/get_affiliate_model.php", "Post", body);
	}

	public static void importAdjustment(SQLiteDatabase db, String localkey,OnActionCompleteListener OnActionCompleteListener) {
		// Imported adjustments are tagged offline = 4, so while any such row exists no download
		// starts. In that case the listener is never called.
		if(DatabaseUtils.queryNumEntries(db, "inventoryitem_transaction", "offline = 4") != 0){
			return ;
		}
		String body;
		body = "key=" + localkey;
		new BmoOnline.ServerRequest(result -> {
			// The response is Base64 text wrapping gzip data. The expiry check on the raw result
			// catches a plain-text reply.
			byte[] data = Base64.decode(result, Base64.DEFAULT);
			String text = Arrays.toString(data);
			if (!TextUtils.isEmpty(text) && !text.contains("Your account expired") && !result.contains("Your account expired")) {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				StringBuilder sb = new StringBuilder();
				try {
					GZIPInputStream gis = new GZIPInputStream(bais);
					InputStreamReader is = new InputStreamReader(gis);
					BufferedReader br = new BufferedReader(is);
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// sb holds whatever was read before any IOException, so a partly decompressed
				// payload is still parsed.
				String[] arrInputData = FormatHelper.splitProtocolInputString(sb.toString());
				BMODatabase.createTB(db, "inventoryitem_transaction");
				BMODatabase.isTableStructureIntact(db, "inventoryitem_transaction");
				// Old offline = 4 rows are removed only after a response passes the expiry check,
				// so a rejected response leaves them in place. A gzip failure still deletes them
				// and may insert nothing, and the listener still fires.
				db.delete("inventoryitem_transaction", "offline = ?", new String[]{"4"});
				for (String arrayInputDatum : arrInputData) {
					if (!TextUtils.isEmpty(arrayInputDatum) && !arrayInputDatum.contentEquals("Something went wrong")) {
						String[] arr = FormatHelper.splitInputString(arrayInputDatum);
						ContentValues values = new ContentValues();
						values.put("transactionid", arr[0]);
						values.put("locid", arr[1]);
						values.put("locuuid", arr[2]);
						values.put("itemid", arr[3]);
						values.put("itemuuid", arr[4]);
						values.put("itemqty", arr[5]);
						values.put("transactiondate", arr[6]);
						values.put("companyid", arr[7]);
						values.put("itemprice", arr[8]);
						values.put("description", arr[9]);
						values.put("refuuid", arr[10]);
						values.put("datecreation", arr[11]);
						values.put("transactionuuid", arr[12]);
						values.put("customeruuid", arr[13]);
						values.put("balanceuuid", arr[14]);
						values.put("priceuuid", arr[15]);
						values.put("currentqty", arr[16]);
						values.put("currency", arr[17]);
						values.put("refuuid1", arr[18]);
						values.put("refuuid2", arr[19]);
						values.put("refuuid3", arr[20]);
						values.put("offline", "4");
						db.insert("inventoryitem_transaction", null, values);
					}
				}
				OnActionCompleteListener.onActionComplete("Adjustment");
			}
		}).execute("https://api.vendor.example/APIv2/get_inventoryitem_transaction.php", "Post", body);
	}

	/**
	 * Downloads Base64+gzip categories and appends them to itemcategory. Each record needs at
	 * least 49 fields.
	 */
	public static void importCategory(SQLiteDatabase db, String localkey, OnActionCompleteListener onActionCompleteListener) {
		String body = "key=" + localkey;
		new BmoOnline.ServerRequest(result -> {
			byte[] data = Base64.decode(result, Base64.DEFAULT);
			String text = Arrays.toString(data);
			if (!TextUtils.isEmpty(text) && !text.contains("Your account expired")) {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				StringBuilder sb = new StringBuilder();
				try {
					GZIPInputStream gis = new GZIPInputStream(bais);
					InputStreamReader is = new InputStreamReader(gis);
					BufferedReader br = new BufferedReader(is);
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				String[] arrInputData = FormatHelper.splitProtocolInputString(sb.toString());
				BMODatabase.createTB(db, "itemcategory");
				BMODatabase.isTableStructureIntact(db, "itemcategory");
				for (String arrayInputDatum : arrInputData) {
					if (!TextUtils.isEmpty(arrayInputDatum) && !arrayInputDatum.contentEquals("Something went wrong")) {
						String[] arr = FormatHelper.splitInputString(arrayInputDatum);

						ContentValues values = new ContentValues();
						values.put("categoryid", arr[0]);
						values.put("categoryuuid", arr[1]);
						values.put("parent_id", arr[2]);
						values.put("category", arr[3]);
						values.put("pin", arr[4]);
						values.put("voucher", arr[5]);
						values.put("utility_bill", arr[6]);
						values.put("description", arr[7]);
						values.put("instruction", arr[8]);
						values.put("pos_display", arr[9]);
						values.put("content", arr[10]);
						values.put("ecommerce", arr[11]);
						values.put("online_only", arr[12]);
						values.put("branch_prepaid_only", arr[13]);
						values.put("locuuid", arr[14]);
						values.put("companyid", arr[15]);
						values.put("datedelete", arr[16]);
						values.put("datecreation", arr[17]);
						values.put("dateupdate", arr[18]);
						// TextUtils.isEmpty is true for null, so a null field is stored as "".
						values.put("insertby", TextUtils.isEmpty(arr[19]) ? "" : arr[19]);
						values.put("updateby", TextUtils.isEmpty(arr[20]) ? "" : arr[20]);
						values.put("pickupdt_enable", arr[21]);
						values.put("pickupdt_day", arr[22]);
						values.put("pickupdt_time", arr[23]);
						values.put("warranty_enable", arr[24]);
						values.put("warranty_day", arr[25]);
						values.put("warranty_time", arr[26]);
						values.put("service_enable", arr[27]);
						values.put("service_day", arr[28]);
						values.put("service_time", arr[29]);
						values.put("parent_catuuid", arr[30]);
						values.put("disable", arr[31]);
						values.put("voucher_minimum_usage", arr[32]);
						values.put("cust_prepaid", arr[33]);
						// Downloaded categories get offline "0" so uploadCategory does not send
						// them back.
						values.put("offline", "0");
						values.put("discount", arr[34]);
						values.put("discount_type", arr[35]);
						values.put("discount_enabled", arr[36]);
						values.put("ticket", arr[37]);
						values.put("print_ticket", arr[38]);
						values.put("tax_enable", TextUtils.isEmpty(arr[39]) ? "" : arr[39]);
						values.put("tax_value", TextUtils.isEmpty(arr[40]) ? "" : arr[40]);
						values.put("tax_type", arr[41]);
						values.put("batch", arr[42]);
						values.put("sequence", arr[43]);
						values.put("colour", arr[44]);
						values.put("category_all_branch", arr[45]);
						values.put("category_image", arr[46]);
						values.put("level", arr[47]);
						values.put("purchase_limit", arr[48]);
						db.insert("itemcategory", null, values);
					}
				}
				onActionCompleteListener.onActionComplete("Category");
			}
		}).execute("https://api.vendor.example/APIv2/get_item_category.php", "Post", body);
	}

	/**
	 * Sends one request per itemcategory row whose offline is not '0' and returns the row count at
	 * once. The uploads are still running when this returns, so the result is how many were
	 * started, not how many succeeded.
	 */
	public static int uploadCategory(SQLiteDatabase db, String localkey, OnActionCompleteListener OnActionCompleteListener) {
		BMODatabase.createTB(db, "itemcategory");
		BMODatabase.isTableStructureIntact(db, "itemcategory");
		Cursor c = db.query("itemcategory", null, "offline != '0'", null, null, null, null);
		int totalCategoryRow = c.getCount();
		int counting=0;
		while (c.moveToNext()) {
			String category = c.getString(c.getColumnIndex("category"));
			String descriptionC = c.getString(c.getColumnIndex("description"));
			String instructionC = c.getString(c.getColumnIndex("instruction"));
			// category, description and instruction must be non-null here or getBytes throws.
			// These three are sent as Base64 of their UTF-8 bytes, while the other columns are
			// sent as stored.
			byte[] data3 = category.getBytes(StandardCharsets.UTF_8);
			category = Base64.encodeToString(data3, Base64.DEFAULT);
			data3 = descriptionC.getBytes(StandardCharsets.UTF_8);
			descriptionC = Base64.encodeToString(data3, Base64.DEFAULT);
			data3 = instructionC.getBytes(StandardCharsets.UTF_8);
			instructionC = Base64.encodeToString(data3, Base64.DEFAULT);


			// Arguments must follow the placeholder order, where the three *_time fields come
			// after purchase_limit. A null column is formatted as the text null, and datedelete,
			// datecreation and dateupdate are always sent empty.
			String body = String.format("key=%s&categoryid=%s&categoryuuid=%s&parent_id=%s&parent_catuuid=%s&category=%s&pin=%s&" +
							"voucher=%s&description=%s&instruction=%s&pos_display=%s&content=%s&ecommerce=%s&online_only=%s&branch_prepaid_only=%s&" +
							"locuuid=%s&pickupdt_enable=%s&pickupdt_day=%s&" +
							"warranty_enable=%s&warranty_day=%s&service_enable=%s&service_day=%s&insertby=%s&updateby=%s&disable=%s&voucher_minimum_usage=%s&" +
							"cust_prepaid=%s&ticket=%s&print_ticket=%s&tax_enable=%s&tax_value=%s&tax_type=%s&" +
							"batch=%s&sequence=%s&colour=%s&category_all_branch=%s&category_image=%s&level=%s&purchase_limit=%s&" +
							"pickupdt_time=%s&warranty_time=%s&service_time=%s&" +
							"discount=%s&discount_type=%s&discount_enabled=%s&" +
							"offline=%s&datedelete=&datecreation=&dateupdate=",
					localkey, c.getString(c.getColumnIndex("categoryid")), c.getString(c.getColumnIndex("categoryuuid")),
					c.getString(c.getColumnIndex("parent_id")), c.getString(c.getColumnIndex("parent_catuuid")), category, c.getString(c.getColumnIndex("pin")), c.getString(c.getColumnIndex("voucher")),
					descriptionC, instructionC, c.getString(c.getColumnIndex("pos_display")), c.getString(c.getColumnIndex("content")),
					c.getString(c.getColumnIndex("ecommerce")),
					c.getString(c.getColumnIndex("online_only")),
					c.getString(c.getColumnIndex("branch_prepaid_only")),
					c.getString(c.getColumnIndex("locuuid")),
					c.getString(c.getColumnIndex("pickupdt_enable")), c.getString(c.getColumnIndex("pickupdt_day")), //pickup
					c.getString(c.getColumnIndex("warranty_enable")), c.getString(c.getColumnIndex("warranty_day")), //warranty
					c.getString(c.getColumnIndex("service_enable")), c.getString(c.getColumnIndex("service_day")), //servicing
					c.getString(c.getColumnIndex("insertby")),
					c.getString(c.getColumnIndex("updateby")),
					c.getString(c.getColumnIndex("disable")),
					c.getString(c.getColumnIndex("voucher_minimum_usage")),
					c.getString(c.getColumnIndex("cust_prepaid")),
					c.getString(c.getColumnIndex("ticket")),
					c.getString(c.getColumnIndex("print_ticket")),
					c.getString(c.getColumnIndex("tax_enable")),
					c.getString(c.getColumnIndex("tax_value")),
					c.getString(c.getColumnIndex("tax_type")),
					c.getString(c.getColumnIndex("batch")),
					c.getString(c.getColumnIndex("sequence")),
					c.getString(c.getColumnIndex("colour")),
					c.getString(c.getColumnIndex("category_all_branch")),
					c.getString(c.getColumnIndex("category_image")),
					c.getString(c.getColumnIndex("level")),
					c.getString(c.getColumnIndex("purchase_limit")),
					c.getString(c.getColumnIndex("pickupdt_time")), c.getString(c.getColumnIndex("warranty_time")), c.getString(c.getColumnIndex("service_time")),
					c.getString(c.getColumnIndex("discount")), c.getString(c.getColumnIndex("discount_type")), c.getString(c.getColumnIndex("discount_enabled")),
					c.getString(c.getColumnIndex("offline"))
			);
			counting++;
			// copy for use inside the callback
			int uploadedCount = counting;
			// uploadedCount is fixed when the request is sent, so the message gives the row's
			// position in send order, not how many have finished. The third row sent reports
			// "Category 3 uploaded" even if its response arrives first.
			new BmoOnline.ServerRequest(result -> OnActionCompleteListener.onActionComplete(String.format("Category %s uploaded", uploadedCount))).execute("https://api.vendor.example/API/set_item_category_unicode.php", "Post", body);
		}
		c.close();
		return totalCategoryRow;
	}

	/**
	 * Downloads Base64+gzip composite item components into inventoryitem_component. Each record
	 * needs at least 11 fields.
	 */
	public static void importCompositeItem(SQLiteDatabase db, String localkey, OnActionCompleteListener OnActionCompleteListener) {
		String body = "key=" + localkey;
		new BmoOnline.ServerRequest(result -> {
			byte[] data = Base64.decode(result, Base64.DEFAULT);
			String text = Arrays.toString(data);
			if (!TextUtils.isEmpty(text) && !text.contains("Your account expired") && !result.contains("Your account expired")) {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				StringBuilder sb = new StringBuilder();
				try {
					GZIPInputStream gis = new GZIPInputStream(bais);
					InputStreamReader is = new InputStreamReader(gis);
					BufferedReader br = new BufferedReader(is);
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				String[] arrInputData = FormatHelper.splitProtocolInputString(sb.toString());
				BMODatabase.createTB(db, "inventoryitem_component");
				BMODatabase.isTableStructureIntact(db, "inventoryitem_component");
				for (String arrayInputDatum : arrInputData) {
					if (!TextUtils.isEmpty(arrayInputDatum) && !arrayInputDatum.contentEquals("Something went wrong")) {
						String[] arr = FormatHelper.splitInputString(arrayInputDatum);
						ContentValues values = new ContentValues();
						values.put("componentid", arr[0]);
						values.put("companyid", arr[1]);
						values.put("componentuuid", arr[2]);
						values.put("itemid", arr[3]);
						values.put("itemuuid", arr[4]);
						values.put("elementid", arr[5]);
						values.put("elementuuid", arr[6]);
						values.put("elementqty", arr[7]);
						values.put("element_unituuid", arr[8]);
						values.put("element_group", arr[9]);
						values.put("priceid", arr[10]);
						db.insert("inventoryitem_component", null, values);
					}
				}
				OnActionCompleteListener.onActionComplete("InventoryItem Component");
			}
		}).execute("https://api.vendor.example/APIv2/get_composite_item.php", "Post", body);
	}

	/**
	 * Only the single-argument form is called in this class.
	 */
	public interface OnActionCompleteListener{
		void onActionComplete(String type);
		void onActionComplete(String type, boolean status);
	}

}
