/*
 * Reads and writes the local SQLite inventory tables (inventoryitem, itemprice, schedule_pay_date,
 * inventory_barcode, unit), and makes one remote lookup of a serial UUID. newItem and updateItem
 * take a positional String array holding one cloud item record and turn it into an item row plus
 * price rows; updateItem rewrites price fields only where they differ from the local copy. Both
 * read the company, branch and user from the default SharedPreferences. Many of the getters filter
 * by the companyid and locuuid preferences and return "", 0 or false when nothing matches. Rows
 * written here get an offline marker of 1 on insert and 2 on update, and several readers skip rows
 * whose marker is 3.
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
import android.util.Base64;

import com.mirotor.BmoOnline;
import com.mirotor.helper.FormatHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;

/**
 * Holds no state. Static methods either open their own database through a new DatabaseHelper from
 * the Context or work on a SQLiteDatabase the caller passes in; the two instance methods need an
 * object only to be called.
 */
public class ClsInventory3x {

	// Goods exchange items of a POS detail line
	public String getGoodsExchangeInPOSDtlFromDT(SQLiteDatabase shopDB,
												 String POSUUID, String POSDtlUUID) {
		// The posdetail join adds nothing to the selected columns; it only supplies columns the
		// WHERE clause may resolve against.
		String GOODS_EXCHANGE_TABLE = "doc_goods_exchange dge LEFT JOIN posdetail pd ON pd.posdetailuuid = dge.refposdetailuuid";

		String[] columns = new String[] { "dge.posdetailuuid", "refposdetailuuid", "itemcode",
				"COALESCE(dge.amount, '0') AS amount",
				"COALESCE(dge.itemqty, '0') AS itemqty",
				"COALESCE(dge.return_onhand, '0') AS return_onhand",
				"COALESCE(dge.balanceuuid, '') AS balanceuuid",
				"COALESCE(dge.serialuuid,'') AS serialuuid"};
		// Rows whose offline marker is '3' are dropped, and a NULL marker is kept explicitly,
		// because NULL <> '3' is not true in SQL.
		Cursor c = shopDB.query(GOODS_EXCHANGE_TABLE, columns,
				"dge.posuuid = ? AND dge.posdetailuuid = ? AND (offline <> '3' OR offline IS NULL)"
				, new String[] {POSUUID, POSDtlUUID}, null, null, null);
		List<String> vNote = new ArrayList<String>();
		// Builds one "itemcode -amount" entry per exchange row; amount falls back to '0' through
		// the COALESCE in the column list.
		while (c.moveToNext()) {
			String add = String.format("%s -%s", c.getString(c.getColumnIndex("itemcode")),
					c.getString(c.getColumnIndex("amount")));
			vNote.add(add);
		}
		c.close();
		// Two rows, A with amount 5 and B with amount 2, give "A -5,B -2". No rows give an empty
		// string.
		String result = TextUtils.join(",", vNote);
		return result;
	}

	// Options of a POS detail line
	public static String getItemOptionsInPOSDtlFromDT(Context context, String POSUUID, String POSDetail
			,Boolean isFromSummaryPrepare) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase shopDB = dbHelper.getWritableDatabase();
		// When the varItemOptionPrice preference is on, each option is followed by its item_group
		// price.
		boolean varItemOptionPrice = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("varItemOptionPrice", false);

		String POS_DTL_TABLE = "posdetail pdt LEFT JOIN doc_option do ON do.docuuid = pdt.posdetailuuid" +
				" LEFT JOIN item_group ig ON do.itemgroupuuid = ig.itemgroupuuid";

		String[] columns = new String[] { "ig.groupname AS options", "do.docuuid",
				"ig.itemgroupuuid AS options_uuid", "ig.price"};
		// Filtering on do.docuuid and doc_op_uuid in the WHERE clause removes the NULL rows the
		// LEFT JOINs would add, so only detail lines that really have options produce entries.
		Cursor c = shopDB.query(POS_DTL_TABLE, columns, "posuuid = ? AND do.docuuid = ? AND doc_op_uuid IS NOT NULL"
				, new String[] { POSUUID, POSDetail }, null, null, null);

		List<String> vNote = new ArrayList<String>();
		while (c.moveToNext()) {
			// With the price preference on, an option "Large" priced 2.00 becomes "Large - 2.00";
			// with it off, it is just "Large". Entries are joined with commas.
			String add = String.format("%s%s", c.getString(c.getColumnIndex("options")),
					varItemOptionPrice ? " - " + c.getString(c.getColumnIndex("price")) : "");
			vNote.add(add);
		}
		c.close();
		String result = TextUtils.join(",", vNote);
		return result;
	}

	/**
	 * Convenience overload that passes false for isFromSummaryPrepare.
	 */
	public static String getItemOptionsInPOSDtlFromDT(Context context, String POSUUID, String POSDetail) {
		return getItemOptionsInPOSDtlFromDT(context, POSUUID, POSDetail, false);

	}
	
	/**
	 * Returns the manufacturer code of one item in one company, or "" when the item is missing or
	 * its mfgcode is NULL.
	 */
	public String getMfgCode(SQLiteDatabase shopDB, String companyid, String itemuuid) {
		Cursor cursor = shopDB.query("inventoryitem",
				new String[] {"COALESCE(mfgcode, '') AS mfgcode" },
				"companyid = ? AND itemuuid = ?", new String[]{companyid,itemuuid}, null, null, null);
		String mfgCode = "";
		if (cursor.moveToFirst()) {
			mfgCode = cursor.getString(cursor.getColumnIndex("mfgcode"));
		}
		cursor.close();
		return mfgCode;
	}
	
	/**
	 * Asks the remote API for the serial UUID of a document detail line. The reply is expected as
	 * Base64 text wrapping gzip data that holds protocol records. Returns "" when the network task
	 * fails and the parsed value otherwise.
	 */
	public String getSerialOnline(Context context, String dtl_uuid, String serial) {
		final String SERIAL_URL="https://api.vendor.example/API/get_item_serialuuid_via_dtluuid.php";
		String apiKey = PreferenceManager.getDefaultSharedPreferences(context).getString("apikey", "");
		// Form-encoded POST body built from the stored apikey preference and the detail UUID; the
		// values are concatenated without URL encoding.
		String mPostData = "key=" + apiKey +"&dtluuid=" + dtl_uuid;
		try {
			// get() blocks the calling thread until the network task finishes. Base64 flag 0 is
			// the default decoding mode.
			byte[] bytes = Base64.decode(new BmoOnline.MakeNetworkCall().execute(SERIAL_URL, "Post", mPostData).get(), 0);
			String result = Arrays.toString(bytes);
			if (result.equals("") || result.equals("Your account exipred")) {
				return "";
			} else {
				// response is gzip compressed
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				GZIPInputStream gis = null;
				StringBuilder sData = new StringBuilder();
				try {
					// Decompresses the decoded bytes and appends each line without its line break,
					// so records separated only by newlines end up back to back.
					gis = new GZIPInputStream(bais);
					InputStreamReader isr=new InputStreamReader(gis);
					BufferedReader br = new BufferedReader(isr);
					String line;
					while ((line=br.readLine()) != null) {
						sData.append(line);
					}
				} catch (IOException e) {
					// On a gzip or read error, parsing continues with whatever text was gathered
					// before the failure.
					e.printStackTrace();
				}
				String sResult = "";
				// Every non-empty record overwrites sResult, so the value from the last non-empty
				// record wins. For records "abc~~x" and "def~~y", the result is "def".
				for (String sResponse: FormatHelper.splitProtocolInputString(sData.toString())) {
					if (!sResponse.equals("")) {
						// The -1 limit keeps trailing empty fields; only field 0 is used.
						sResult = sResponse.split("~~", -1)[0];
					}
				}
				return sResult;
			}
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Creates an item from a cloud record array. Index 0 is the code, 3 the description, 8 the
	 * unit, 9 the price, 12 the opening quantity and 16 the cost; the highest index read is 88, so
	 * the array needs at least 89 entries. Inserts one inventoryitem row, one itemprice row and
	 * one schedule_pay_date row, then optionally receives opening stock.
	 */
	public static void newItem(Context context, String[] newItem) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase shopDB = dbHelper.getWritableDatabase();
		
		//if duplicate code, cancel all this
		String mItemCode = newItem[0];
		// An empty code stops everything before any row is written.
		if (TextUtils.isEmpty(mItemCode)) return;
		// getItemExists matches on item code alone, not on company, so a code present under any
		// company also blocks the insert.
		if (getItemExists(shopDB, mItemCode)) return;

		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);  
		String CompanyID = pref.getString("companyid", "");
		String insertBy = pref.getString("currentAdminID", "");
		String LocUUID = pref.getString("locuuid", "");
		// The item UUID is generated locally; the price row and the schedule row below reference
		// it.
		String ItemUUID = UUID.randomUUID().toString();
		int imageID = 0;
		String mStockControl = newItem[41];
		
		// One timestamp serves both the item and the price datecreation.
		String POSDateCreation = FormatHelper.DATE_SERVER.format(new Date());
		
		ContentValues cv = new ContentValues();
		cv.put("itemuuid", ItemUUID);
		cv.put("companyid", CompanyID);
		cv.put("itemcode", newItem[0]); //item code cannot be null
		cv.put("itemdesc", newItem[3]);
		cv.put("salesgl", newItem[67]);
		cv.put("purchasegl", newItem[68]); 
		cv.put("salesdiscountgl", ""); 
		cv.put("purchasediscountgl", ""); 
		cv.put("cogsgl", newItem[69]); 
		cv.put("usageunituuid", newItem[8]); 
		cv.put("usageqty", "1"); 
		cv.put("categoryuuid", newItem[6]);
		cv.put("insertby", insertBy); 
		cv.put("reorderlevel", "0"); 
		cv.put("physicalcheck", newItem[14]); 
		cv.put("sellable", "1");
		cv.put("asset", "0");
		cv.put("serial_ctrl", newItem[32]);
		cv.put("on_demand", imageID);
		cv.put("force_serial_inv", "0"); //inactive
		cv.put("force_serial_cs", "0");  //inactive
		cv.put("mfgcode", newItem[5]); 
		cv.put("inv_imagepath", newItem[2]); 
		cv.put("inv_imagepath2", ""); 
		cv.put("inv_imagepath3", ""); 
		cv.put("inv_imagepath4", "");
		cv.put("usageqty3", "");
		cv.put("usageqty4", "");
		cv.put("usageqty5", "");
		cv.put("propertiesid", newItem[59]); 
		cv.put("affiliate_model", newItem[58]); 
		cv.put("force_remark", "0"); 
		cv.put("API", "");
		cv.put("service_charge", "0");
		cv.put("service_charge_by", "0");
		cv.put("service_charge_enable", "0");
		cv.put("partial_delivery", "");
		cv.put("realtimepack", "");
		cv.put("unpack", "");

		 //For sync with cloud
		cv.put("offline", 1);
		cv.put("display", newItem[18]);
		cv.put("pos_sequence", newItem[19]); 
		cv.put("typenote", newItem[39]); 
		cv.put("inventory", mStockControl); 
		cv.put("consignment", newItem[48]); 
		
		cv.put("tax_type",newItem[28]);
		cv.put("tax_enabled",newItem[29]);
		cv.put("tax_amount", newItem[30]); 
		cv.put("usage5unituuid", newItem[49]); 
		cv.put("standard_price", newItem[56]); 
		cv.put("redeemable", newItem[57]); 

		cv.put( "mfg_expiry_ctrl", newItem[35]); 
		cv.put( "must_change_price", newItem[37]); 
		cv.put("serial_ctrl_online", newItem[33]); 
		cv.put("batch", newItem[34]); 
		cv.put("tax_code", newItem[65]); 
		cv.put("datecreation", POSDateCreation);
		cv.put("status", newItem[70]); 
		cv.put("tax_gluuid", newItem[71]); 

		cv.put("item_btn_colour", newItem[73]); 
		cv.put("custom_expiry_ctrl", newItem[36]); 
		cv.put("nickname", newItem[1]); 
		cv.put("customer_check", newItem[74]); 
	
		cv.put("qty_by_time", newItem[75]); 
		cv.put("add_to_locker", newItem[76]); 
		cv.put("max_commission", newItem[55]); 
		cv.put("must_change_qty", newItem[38]);

		//Auto Pettycash Out, Disc Qty Limit, Qty Limit, Non Profit toggle
		cv.put("auto_pettycash_out", newItem[78]); 
		cv.put("disc_qty_limit", newItem[79]); 
		cv.put("qty_limit", newItem[80]); 
		cv.put("non_profit", newItem[81]); 

		/* auto_hide & options_limit */
		cv.put("auto_hide", newItem[82]); 
		cv.put("options_limit", newItem[83]); 
		cv.put("must_service_by", newItem[84]);

		//tax for tourism
		cv.put("tourism_tax_enabled", newItem[85]);
		cv.put("tourism_tax_type", newItem[86]);
		cv.put("tourism_tax_amount", newItem[87]);
		cv.put("tourism_tax_gluuid", newItem[88]);
		// New items always start with zero locker days; updateItem later takes the value from
		// index 89.
		cv.put("add_to_locker_days", 0);
		shopDB.insert("inventoryitem", null, cv);
		
		String itemPriceUUID = UUID.randomUUID().toString();
		// Double.parseDouble throws on blank or non-numeric text, and at this point the item row
		// is already inserted. Quantities of 0 or below become "1": "0" or "-2" is stored as 1,
		// while "3" is kept. This also changes the caller's array.
		if (Double.parseDouble(newItem[21]) <= 0) newItem[21] = "1";
		ContentValues cvPrice = new ContentValues();
		cvPrice.put("priceuuid", itemPriceUUID);
		cvPrice.put("itemid", "");
		cvPrice.put("itemuuid", ItemUUID);
		// The price is tied to the branch held in the locuuid preference; the allbranch flag from
		// index 53 decides whether other branches see it.
		cvPrice.put("locuuid", LocUUID); //put default branch
		cvPrice.put("price", newItem[9]);
		cvPrice.put("companyid", CompanyID);
		cvPrice.put("qty", newItem[21]);
		cvPrice.put("selling_unit", newItem[8]);
		cvPrice.put("pricechangeable",newItem[20]);
		cvPrice.put("currency", "");
		cvPrice.put("price_agent", "");
		cvPrice.put("payment_type_id",newItem[43]);
		cvPrice.put("pay_alert","");
		cvPrice.put("membership_category_uuid", "");
		cvPrice.put("allbranch", newItem[53]); 
		cvPrice.put("allcategory", newItem[52]); 
		cvPrice.put("cost", newItem[16]); 
		cvPrice.put("costtype", newItem[17]);
		cvPrice.put("reorder_level", newItem[31]);
		cvPrice.put("price_title", newItem[42]);

		cvPrice.put("sales_agent_comm_entitle", newItem[54]);

		cvPrice.put("discounttype", newItem[25]);
		cvPrice.put("discount", newItem[22]);
		cvPrice.put("discount1", newItem[23]);
		cvPrice.put("discount2", newItem[24]);
		cvPrice.put("min_price", newItem[66]);
		
		cvPrice.put("datecreation", POSDateCreation);
		// A min_qty of -1 is what isOldPriceFormatExist treats as the new price layout. Any price
		// row inserted here therefore counts as new format.
		cvPrice.put("qtyto", "-1");
		cvPrice.put("min_qty", "-1");
		cvPrice.put("max_level", newItem[77]);

		shopDB.insert("itemprice", null, cvPrice);
		// The schedule row points at both the item and the price just inserted, and carries the
		// same payment_type_id as the price row (index 43).
		ContentValues cvSchedule = new ContentValues();
		cvSchedule.put("payment_type_id",newItem[43]);
		cvSchedule.put("itemuuid", ItemUUID);
		cvSchedule.put("companyid", CompanyID);
		cvSchedule.put("priceuuid", itemPriceUUID);
		cvSchedule.put("pay_alert_type_id", "1");
		cvSchedule.put("initiate_actuuid", newItem[45]);
		cvSchedule.put("expired_actuuid", newItem[46]);
		cvSchedule.put("membercat_uuid", newItem[47]);
		shopDB.insert("schedule_pay_date", null, cvSchedule);
		
		// receive the initial on hand quantity
		Double qty = FormatHelper.formatDouble(newItem[12]);
		Double cost = FormatHelper.formatDouble(newItem[16]);
		if (qty > 0) {
			String remark = "Initial on hand quantity";
			InventoryItem.receiveItem(context, ItemUUID, LocUUID, qty, cost * qty, remark);
		}
	}

	/**
	 * Applies a cloud record to an existing local item. Index 13 holds the item UUID and index 10
	 * the price UUID; the highest index read is 89. With a price UUID, the price row is patched
	 * field by field; without one, a new price row is inserted. The item master is then rewritten,
	 * and selling units are aligned unless old-format prices remain.
	 */
	public static void updateItem(Context context, String[] updateItem) {
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);  
		String companyID=pref.getString("companyid", "");
		String locuuid=pref.getString("locuuid", "");
		
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase shopDB = dbHelper.getWritableDatabase();
		
		// Skip if item code is empty
		String mItemCode = updateItem[0];
		if (TextUtils.isEmpty(mItemCode)) return;
		String mItemUUID = updateItem[13];
		
		// Items not already present locally are ignored; this method never creates an
		// inventoryitem row.
		if (DatabaseUtils.queryNumEntries(shopDB, "inventoryitem", "itemuuid = ?",
				new String[] {mItemUUID}) <= 0) return;
		
		String itemPriceUUID = updateItem[10];
		if (!TextUtils.isEmpty(itemPriceUUID)){
			ContentValues cvPrice = new ContentValues();	
			// cvPrice collects fields applied to every price row of the item (or of one branch).
			// cvItemPrice collects fields applied only to the price row named by itemPriceUUID.
			ContentValues cvItemPrice = new ContentValues();
			boolean avrCost = false;
			
			//Compare local values with cloud values, update only what differs
			//check price
			String flcPrice = "";
			// Each local value is read separately through getItemPriceCursor. If the price row is
			// missing, the local value stays "" or 0, so any non-empty cloud value counts as a
			// change.
			Cursor c = getItemPriceCursor(shopDB, new String[] {"COALESCE(price,'')"}, itemPriceUUID);
			if (c.moveToFirst()) flcPrice = c.getString(0);
			c.close();
			String cldPrice = updateItem[9];
			if (!flcPrice.contentEquals(cldPrice)) {
				// A cloud price of "N/A" never overwrites the local price, even when it differs.
				// Cost follows the same rule below.
				if (!cldPrice.contentEquals("N/A")) {
					cvItemPrice.put("price", cldPrice);	
				} 
			}
			
			//check reorder level
			int flcReorder = 0;
			c = getItemPriceCursor(shopDB, new String[] {"COALESCE(reorder_level,'')"}, itemPriceUUID);
			if (c.moveToFirst()) flcReorder = c.getInt(0);
			c.close();
			// Compared as ints after FormatHelper.formatInt. For example, a local 5 against a
			// cloud "7" puts reorder_level 7 into cvPrice for all matching price rows.
			int cldReorder =	FormatHelper.formatInt(updateItem[31]);
			if (flcReorder != cldReorder) {
				cvPrice.put("reorder_level", cldReorder);	
			}
			
			//check max level
			int flcMaxLevel = 0;
			c = getItemPriceCursor(shopDB, new String[] {"COALESCE(max_level,'')"}, itemPriceUUID);
			if (c.moveToFirst()) flcMaxLevel = c.getInt(0);
			c.close();
			int cldMaxLevel = FormatHelper.formatInt(updateItem[77]);
			if (flcMaxLevel != cldMaxLevel) {
				cvPrice.put("max_level", cldMaxLevel);	
			}
			
			//check cost
			String flcCost = "";
			c = getItemPriceCursor(shopDB, new String[] {"COALESCE(cost,'')"}, itemPriceUUID);
			if (c.moveToFirst()) flcCost = c.getString(0);
			c.close();
			String cldCost = updateItem[16];
			if (!flcCost.contentEquals(cldCost)) {
				if (!cldCost.contentEquals("N/A")) {
					cvItemPrice.put("cost", cldCost);	
				} 
			}
			
			//check price title
			String flcPriceTitle = "";
			c = getItemPriceCursor(shopDB, new String[] {"COALESCE(price_title,'')"}, itemPriceUUID);
			if (c.moveToFirst()) flcPriceTitle = c.getString(0);
			c.close();
			String cldPriceTitle = updateItem[42];
			if (!flcPriceTitle.contentEquals(cldPriceTitle)) {
				cvItemPrice.put("price_title", cldPriceTitle);
			}
			
			//check price changable
			String flcPChg = "";
			c = getItemPriceCursor(shopDB, new String[] {"COALESCE(pricechangeable,0)"}, itemPriceUUID);
			if (c.moveToFirst()) flcPChg = c.getString(0);
			c.close();
			String cldPChg = updateItem[20];
			if (!flcPChg.contentEquals(cldPChg)) {
				cvItemPrice.put("pricechangeable", cldPChg);
			}
			
			//check discount type
			String flcDiscType = "";
			c = getItemPriceCursor(shopDB, new String[] {"COALESCE(discounttype,'')"}, itemPriceUUID);
			if (c.moveToFirst()) flcDiscType = c.getString(0);
			c.close();
			String cldDiscType = updateItem[25];
			if (!flcDiscType.contentEquals(cldDiscType)) {
				cvItemPrice.put("discounttype", cldDiscType);
			}
			
			double flcDiscount = 0;
			c = getItemPriceCursor(shopDB, new String[] {"COALESCE(discount,0)"}, itemPriceUUID);
			if (c.moveToFirst()) flcDiscount = c.getDouble(0);
			c.close();
			double cldDiscount = FormatHelper.formatDouble(updateItem[22]);
			// A changed discount is written to the target row at once, with offline 2, and is also
			// queued in cvItemPrice, so it ends up written twice.
			if (flcDiscount != cldDiscount) {
				ContentValues cvPriceDiscount = new ContentValues();
				cvPriceDiscount.put("discount", cldDiscount);
				cvPriceDiscount.put("offline", "2");
				shopDB.update("itemprice", cvPriceDiscount, "priceuuid = ?", new String[] {itemPriceUUID});
				cvItemPrice.put("discount", cldDiscount);
			}
			
			double flcDiscount1 = 0;
			c = getItemPriceCursor(shopDB, new String[] {"COALESCE(discount1,0)"}, itemPriceUUID);
			if (c.moveToFirst()) flcDiscount1 = c.getDouble(0);
			c.close();
			double cldDiscount1 = FormatHelper.formatDouble(updateItem[23]);
			if ( flcDiscount1 != cldDiscount1) {
				cvItemPrice.put("discount1", cldDiscount1);
			}
			
			double flcDiscount2 = 0;
			c = getItemPriceCursor(shopDB, new String[] {"COALESCE(discount2,0)"}, itemPriceUUID);
			if (c.moveToFirst()) flcDiscount2 = c.getDouble(0);
			c.close();
			double cldDiscount2 = FormatHelper.formatDouble(updateItem[24]);
			if ( flcDiscount2 != cldDiscount2) {
				cvItemPrice.put("discount2", cldDiscount2);
			}
			
			//check cost type, average cost must be recalculated locally
			String flcCostType = "";
			c = getItemPriceCursor(shopDB, new String[] {"COALESCE(costtype,'')"}, itemPriceUUID);
			if (c.moveToFirst()) flcCostType = c.getString(0);
			c.close();
			String cldCostType = updateItem[17];
			// Switching cost type to "Average Cost" sets avrCost. The recalculation is deferred
			// until the price writes below have been made.
			if (!flcCostType.contentEquals(cldCostType)) {
				cvItemPrice.put("costtype", cldCostType);
				if (cldCostType.contentEquals("Average Cost")) avrCost = true;
			}
			
			String DateUpdate = FormatHelper.DATE_SERVER.format(new Date());
			String branch = updateItem[64];
			//Update the prices of the given branch, or all prices of the item
			cvPrice.put("sales_agent_comm_entitle", updateItem[54]);
			cvPrice.put("dateupdate", DateUpdate);
			String[] whereArgs = new String[]{mItemUUID};
			String where = "itemuuid = ?";
			// A non-empty branch UUID at index 64 limits the broad update to that branch's price
			// rows; an empty one updates every price row of the item.
			if (!TextUtils.isEmpty(branch)) {
				where += " AND locuuid = ?";
				whereArgs = new String[]{mItemUUID, branch};
			}
			// Because sales_agent_comm_entitle and dateupdate are always present, this update runs
			// even when no compared field changed.
			shopDB.update("itemprice", cvPrice, where, whereArgs);
			
			ContentValues itemPriceGroup = new ContentValues();
			itemPriceGroup.put("allcategory", updateItem[52]);
			itemPriceGroup.put("allbranch", updateItem[53]);
			itemPriceGroup.put("min_price", updateItem[66]);
			itemPriceGroup.put("offline", "2");	
			itemPriceGroup.put("dateupdate", DateUpdate);
			// The queued per-row differences are merged into the fixed group fields; the two sets
			// share no keys, so nothing overrides anything.
			itemPriceGroup.putAll(cvItemPrice);
			shopDB.update("itemprice", itemPriceGroup, "priceuuid = ?", new String[] {itemPriceUUID});
			// Runs only after both itemprice updates, so the recalculation sees the new cost type.
			if (avrCost) InventoryItem.recalculateAverageCost(shopDB
					, companyID, locuuid, mItemUUID);
		} else {
			// No price record given, insert a new one
			String priceuuid = UUID.randomUUID().toString();
			double os_qty = FormatHelper.formatDouble(updateItem[21]);
			// formatDouble is used here rather than parseDouble. A quantity of 0 or below is
			// stored as "1".
			if (os_qty <= 0) updateItem[21] = "1";
			ContentValues cvPrice = new ContentValues();
			cvPrice.put("priceuuid", priceuuid);
			cvPrice.put("itemid", "");
			cvPrice.put("itemuuid", mItemUUID);
			cvPrice.put("locuuid", locuuid);
			cvPrice.put("price", updateItem[9]);
			cvPrice.put("companyid", companyID);
			cvPrice.put("qty", updateItem[21]);
			cvPrice.put("selling_unit", updateItem[8]);
			cvPrice.put("pricechangeable",updateItem[20]);
			cvPrice.put("currency", "");
			cvPrice.put("price_agent", "");
			cvPrice.put("payment_type_id",updateItem[43]);
			cvPrice.put("pay_alert","");
			cvPrice.put("membership_category_uuid", "");
			cvPrice.put("allbranch", updateItem[53]); 
			cvPrice.put("allcategory", updateItem[52]); 
			cvPrice.put("cost", updateItem[16]); 
			cvPrice.put("costtype", updateItem[17]);
			cvPrice.put("reorder_level", updateItem[31]);
			cvPrice.put("price_title", updateItem[42]);
		
			cvPrice.put("sales_agent_comm_entitle", updateItem[54]);
			
			//sync discounttype, discount, discount1, discount2
			cvPrice.put("discounttype", updateItem[25]);
			cvPrice.put("discount", updateItem[22]);
			cvPrice.put("discount1", updateItem[23]);
			cvPrice.put("discount2", updateItem[24]);
			cvPrice.put("min_price", updateItem[66]);
			cvPrice.put("datecreation", FormatHelper.DATE_SERVER.format(new Date()));
			cvPrice.put("qtyto", "-1");
			cvPrice.put("min_qty", "-1");
			cvPrice.put("max_level", updateItem[77]);
			shopDB.insert("itemprice", null, cvPrice);
		}
		
		String propertiesID = "";
		// A properties id is kept only when it parses to a positive int. For example, "0" or text
		// that is not a number is stored as "".
		if (FormatHelper.formatInt(updateItem[59]) > 0) {
			propertiesID = updateItem[59];
		}
		
		ContentValues cvItem = new ContentValues();
		
		//if got image path then update, otherwise avoid update the image into default value
		if (!TextUtils.isEmpty(updateItem[2])) { 
			cvItem.put("inv_imagepath", updateItem[2]);
		}
		
		//update item master gl account without blank value update
		if (!TextUtils.isEmpty(updateItem[67])) cvItem.put("salesgl", updateItem[67]);	
		if (!TextUtils.isEmpty(updateItem[68])) cvItem.put("purchasegl", updateItem[68]);
		if (!TextUtils.isEmpty(updateItem[69])) cvItem.put("cogsgl", updateItem[69]);
		if (!TextUtils.isEmpty(updateItem[71])) cvItem.put("tax_gluuid", updateItem[71]);
		cvItem.put("itemcode", updateItem[0]);
		cvItem.put("nickname", updateItem[1]);
		cvItem.put("physicalcheck", updateItem[14]);
		cvItem.put("itemdesc", updateItem[3]);
		cvItem.put("usageunituuid", updateItem[8]);
		cvItem.put("categoryuuid", updateItem[6]);
		cvItem.put("mfgcode", updateItem[5]);
		cvItem.put("pos_sequence", updateItem[19]);
		cvItem.put("display", updateItem[18]);
		cvItem.put("typenote", updateItem[39]);
		cvItem.put("inventory", updateItem[41]);
		cvItem.put("offline", "2");
		cvItem.put("consignment", updateItem[48]);
		cvItem.put("tax_type", updateItem[28]);
		cvItem.put("tax_enabled", updateItem[29]);
		cvItem.put("tax_amount", updateItem[30]);
		cvItem.put("usage5unituuid", updateItem[49]);
		
		cvItem.put("standard_price", updateItem[56]);
		cvItem.put("redeemable", updateItem[57]);
		cvItem.put( "propertiesid", propertiesID); 
		cvItem.put( "affiliate_model", updateItem[58]); 
		cvItem.put( "mfg_expiry_ctrl", updateItem[35]); 
		cvItem.put( "serial_ctrl", updateItem[32]); 

		cvItem.put("serial_ctrl_online", updateItem[33]); 
		cvItem.put("batch", updateItem[34]); 
		cvItem.put("tax_code", updateItem[65]); 
		cvItem.put("must_change_price", updateItem[37]);
		cvItem.put("must_change_qty", updateItem[38]);
		cvItem.put("dateupdate", FormatHelper.DATE_SERVER.format(new Date()));
		cvItem.put("status", updateItem[70]); 
		cvItem.put("item_btn_colour", updateItem[73]); 
		cvItem.put("custom_expiry_ctrl", updateItem[36]); 
		cvItem.put("customer_check", updateItem[74]); 
		cvItem.put("qty_by_time", updateItem[75]); 
		cvItem.put("add_to_locker", updateItem[76]); 
		cvItem.put("max_commission", updateItem[55]); 
		//item master controls
		cvItem.put("auto_pettycash_out", updateItem[78]); 
		cvItem.put("disc_qty_limit", updateItem[79]); 
		cvItem.put("qty_limit", updateItem[80]); 
		cvItem.put("non_profit", updateItem[81]); 
		//auto hide and options limit
		cvItem.put("auto_hide", updateItem[82]); 
		cvItem.put("options_limit", updateItem[83]); 
		cvItem.put("must_service_by", updateItem[84]);

		//tax for tourism
		cvItem.put("tourism_tax_enabled", updateItem[85]);
		cvItem.put("tourism_tax_type", updateItem[86]);
		cvItem.put("tourism_tax_amount", updateItem[87]);
		cvItem.put("tourism_tax_gluuid", updateItem[88]);
		cvItem.put("add_to_locker_days", updateItem[89]);
		// The offline marker 2 flags the rewritten master row as changed locally.
		shopDB.update("inventoryitem", cvItem, "itemuuid = ?", new String[] {mItemUUID});
		
		//Go through all the price and update the selling unit to item master selling unit
		//Exclusively for cloud changes item selling unit will not reflect to local set
		//cuz local use "Not Update" for each record
		if (!isOldPriceFormatExist(shopDB, companyID, mItemUUID)) {
			ContentValues cvItemPrice = new ContentValues();
			cvItemPrice.put("selling_unit", updateItem[8]);
			shopDB.update("itemprice", cvItemPrice, "itemuuid = ?", new String[] {mItemUUID});
		}
	}

	/**
	 * Decides whether an item still has price rows in the old layout, meaning rows whose min_qty
	 * is not -1. Rows marked offline 3 are skipped.
	 */
	private static boolean isOldPriceFormatExist(SQLiteDatabase shopDB, String companyID, String itemUUID) {
		boolean isOldFormat = false;
		// Grouping by itemuuid yields no row at all when nothing matches, which is what the else
		// branch relies on.
		Cursor cursor = shopDB.query("itemprice", new String[]{"itemuuid"
				, "COALESCE(MIN(min_qty), 0) AS min_qty", "MIN(qty) AS qty"},
				"companyid = ? AND itemuuid = ? AND (offline IS NULL OR offline <> 3)", 
				new String[]{companyID, itemUUID}, "itemuuid", null, null);
		if (cursor.moveToFirst()) {
			// Rows with min_qty -1 and 0 give a minimum of -1, so the item is not old format. Rows
			// with only 0, or only NULL (coalesced to 0), make it old format.
			double minMinQty = cursor.getDouble(cursor.getColumnIndex("min_qty"));
			//We cant use qty for reference, as minimum qty to price is started from -1
			//if min_qty not exists or min min qty is 0, means old price exists
			if (minMinQty >= 0) isOldFormat = true; 
			cursor.close();
		} else {
			cursor.close();
			String whereCnt = "itemuuid = ? AND min_qty != -1 AND (offline != 3 OR offline = '' OR offline IS NULL)";
			if (DatabaseUtils.queryNumEntries(shopDB, "itemprice",
					whereCnt, new String[] {itemUUID }) > 0)
				isOldFormat = true;
		}
		return isOldFormat;
	}
	
	/**
	 * Returns an open cursor over the price row with this priceuuid; the caller must close it.
	 */
	private static Cursor getItemPriceCursor(SQLiteDatabase shopDB, String[] columns, String itemPriceUUID) {
		Cursor c = shopDB.query("itemprice", columns, "priceuuid = ?", new String[] {itemPriceUUID
				}, null, null, null);
		return c;
	}
	
	//check if item exists
	public static boolean getItemExists(SQLiteDatabase shopDB, String itemCode) {
		String where = "itemcode = ?";
		if (DatabaseUtils.queryNumEntries(shopDB, "inventoryitem",
				where, new String[] {itemCode}) > 0)
			return true;
		else 
			return false;
	}
	
	// Method for get on hand
	public static double getOnHand(SQLiteDatabase shopDB, SharedPreferences pref, String itemUUID) {
		String locuuid=pref.getString("locuuid", "");
		String companyID=pref.getString("companyid", "");

		// The subquery sums every cache row for the branch and item and tags the total with the
		// item UUID so it can join. The price join can repeat that total once per matching price
		// row, so MAX is used to read it once instead of adding it up again.
		String where = "SELECT COALESCE(MAX(on_q.onhand),0) AS onhand" +
				" FROM inventoryitem i" +
				" LEFT JOIN (SELECT ? AS itemuuid," +
				" COALESCE(SUM(oh.onhand), 0) AS onhand" +
				" FROM inventoryitem_onhand_cache oh" +
				" WHERE oh.locuuid = ? AND oh.itemuuid = ?) AS on_q" +
				" ON on_q.itemuuid = i.itemuuid" +
				" LEFT JOIN itemprice p" +
				" ON i.itemuuid = p.itemuuid" +
				" WHERE i.companyid = ? AND (p.locuuid = ? OR p.allbranch = 1)" +
				" AND (p.offline <> '3' OR p.offline IS NULL)" +
				" AND i.itemuuid = ?" +
				" GROUP BY i.itemuuid";
		// The arguments follow the placeholder order: item UUID for the subquery tag, branch and
		// item for the cache filter, then company, branch and item for the outer filter. Without a
		// matching price row, GROUP BY returns no row and the result is 0.
		Cursor c = shopDB.rawQuery(where, 
				new String[] {itemUUID, locuuid, itemUUID, companyID, locuuid, itemUUID});
		double result = 0;
		if (c.moveToFirst()) {
			result = c.getDouble(c.getColumnIndex("onhand"));
		} 
		c.close();
		return result;
	}
	
	/**
	 * Returns "" when the item is not found in the current company.
	 */
	public static String getItemCode(SQLiteDatabase shopDB, SharedPreferences pref, String itemUUID) {
		String companyID=pref.getString("companyid", "");
		Cursor c = shopDB.query("inventoryitem", new String[] {"COALESCE(itemcode,'')" },
				"companyid = ? AND itemuuid = ?", new String[]{companyID, itemUUID}, null, null,
				null, "1");
		String result = "";
		if (c.moveToFirst()){
			result = c.getString(0);
		}
		c.close();
		return result;
	}
	
	/**
	 * Reads the cost type from the first price row of the current company that belongs to this
	 * branch or is shared with all branches. There is no ORDER BY, so with several such rows the
	 * choice is left to SQLite.
	 */
	public static String getItemCostType(SQLiteDatabase shopDB, SharedPreferences pref, String itemUUID) {
		String locuuid=pref.getString("locuuid", "");
		String companyID=pref.getString("companyid", "");
		Cursor c = shopDB.query("itemprice", new String[] {"COALESCE(costtype, '')" },
				"companyid = ? AND itemuuid = ? AND (locuuid = ? OR allbranch = '1')", 
				new String[]{companyID, itemUUID, locuuid}, null, null,
				null, "1");
		String result = "";
		if (c.moveToFirst()){
			result = c.getString(0);
		}
		c.close();
		return result;
	}
	
	//selling price, the net unit price when set
	public static double getSellingPrice(SQLiteDatabase shopDB, SharedPreferences pref, String itemUUID) {
		String locuuid=pref.getString("locuuid", "");
		String companyID=pref.getString("companyid", "");
		Cursor c = shopDB.query("inventoryitem i LEFT JOIN itemprice p ON i.itemuuid = p.itemuuid",
				new String[] {"(CASE WHEN MAX(up_net) = 0 OR MAX(up_net) IS NULL THEN MAX(p.price)"
				+ " ELSE MAX(up_net) END) AS price" },
				"i.companyid = ? AND i.itemuuid = ? AND (p.locuuid = ? OR p.allbranch = 1) AND (p.offline <> '3' OR p.offline IS NULL)", 
				new String[]{companyID, itemUUID, locuuid}, null, null, null, "1");
		double result = 0;
		if (c.moveToFirst()){
			result = c.getDouble(0);
		}
		c.close();
		return result;
	}
	
	// fixed cost of the item
	public static double getItemFixCost(SQLiteDatabase shopDB, SharedPreferences pref, String itemUUID) {
		String locuuid=pref.getString("locuuid", "");
		String companyID=pref.getString("companyid", "");
		Cursor c = shopDB.query("itemprice", new String[] {"COALESCE(cost,0)" },
				"companyid = ? AND itemuuid = ? AND (locuuid = ? OR allbranch = '1')", 
				new String[]{companyID, itemUUID, locuuid}, null, null, null, "1");
		double result = 0;
		if (c.moveToFirst()) {
			result = c.getDouble(0);
		}
		c.close();
		return result;
	}	
	
	/**
	 * Unlike the other price readers, this one ignores companyid and the offline marker, and takes
	 * the first matching row.
	 */
	public static double getAverageCost(SQLiteDatabase shopDB, SharedPreferences pref, String itemUUID) {
		String locuuid = pref.getString("locuuid", "");
		Cursor c = shopDB.query("itemprice p", 
				new String[]{"COALESCE(p.average_cost,0)", "p.itemuuid", "p.priceuuid", "p.locuuid"}, 
				"(locuuid = ? OR allbranch = '1') AND itemuuid = ?", 
				new String[]{locuuid, itemUUID}, null, null, null, "1");
		double result = 0;
		if (c.moveToFirst()) {
			result = c.getDouble(0);
		}
		c.close();
		return result;
	}
	
	// Method to get the Max Level check
	public static boolean checkItemMaxLevel(SQLiteDatabase shopDB, SharedPreferences pref, String ItemUUID, double Qty) {
		boolean maxLeveled = false;
		//get the max level set from price
		int max_level = getItemMaxLevelViaItemUUID(shopDB, pref, ItemUUID);
		double onHand = getOnHand(shopDB, pref, ItemUUID) + Qty;
		if (onHand > max_level && max_level != 0) maxLeveled = true;
		return maxLeveled;
	}
	
	/**
	 * Only price rows of the current branch join; allbranch rows are not considered. The highest
	 * max_level among them is returned, or 0 when there are none.
	 */
	public static int getItemMaxLevelViaItemUUID(SQLiteDatabase shopDB, SharedPreferences pref, String itemUUID) {
		String locuuid=pref.getString("locuuid", "");
		String companyID=pref.getString("companyid", "");

		String tb = "inventoryitem i"
				+ " LEFT JOIN itemprice ip"
				+ " ON ip.itemuuid = i.itemuuid"
				+ " AND ip.locuuid = ?";
		// the join placeholder comes before the where placeholders
		Cursor c = shopDB.query(tb, new String[]{
				"COALESCE(MAX(ip.max_level), 0) AS max_level"},
				"i.companyid = ? AND i.itemuuid = ?",
				new String[]{locuuid, companyID, itemUUID}, "i.itemuuid", null,
				null, "1");
		int maxLevel = 0;
		if (c.moveToFirst()) {
			maxLevel = c.getInt(0);
		}
		c.close();
		return maxLevel;
	}
	
	public static boolean getManufacturingExpiryControl(SQLiteDatabase shopDB, SharedPreferences pref, 
			String itemUUID) {
		boolean mfgExpCrl = false;
		String companyID=pref.getString("companyid", "");
		Cursor c = shopDB.query("inventoryitem", new String[] {"COALESCE(mfg_expiry_ctrl,0) AS mfg_expiry_ctrl" },
				"companyid = ? AND itemuuid = ?", new String[]{companyID, itemUUID}, null, null, 
				null, "1");
		if (c.moveToFirst()) {
			// Only a stored value of exactly 1 enables the control; NULL is coalesced to 0 and
			// reads as off.
			if (c.getInt(0) == 1) {
				mfgExpCrl = true;
			}
		} 
		
		c.close();
		return mfgExpCrl;
	}
	
	/**
	 * Same rule as the manufacturing expiry check: only a custom_expiry_ctrl of 1 counts as on.
	 */
	public static boolean getCustomExpiryControl(SQLiteDatabase shopDB, SharedPreferences pref, String itemUUID) {
		boolean mCstExpCrl = false;
		String companyID=pref.getString("companyid", "");
		Cursor c = shopDB.query("inventoryitem", new String[] {"COALESCE(custom_expiry_ctrl,0) AS custom_expiry_ctrl" },
				"companyid = ? AND itemuuid = ?", new String[]{companyID, itemUUID}, null, null, 
				null, "1");

		if (c.moveToFirst()) {
			if (c.getInt(0) == 1) {
				mCstExpCrl = true;
			}
		} 
		c.close();
		return mCstExpCrl;
	}
	
	/**
	 * True only when serial_ctrl is 1; a missing item gives false.
	 */
	public static boolean getSerialControl(SQLiteDatabase shopDB, SharedPreferences pref, String itemUUID) {
		String companyID=pref.getString("companyid", "");
		Cursor c = shopDB.query("inventoryitem", 
				new String[] {"serial_ctrl" }, 
				"companyid = ? AND itemuuid = ?", 
				new String[]{companyID, itemUUID}, 
				null, null, 
				null, "1");
		boolean mSerialControl = false;
		if (c.moveToFirst()) {
			mSerialControl = c.getInt(0) == 1;
		} 
		c.close();
		return mSerialControl;
	}
	
	/**
	 * Inserts one inventory_barcode row for a received serial, with a new serial UUID, status
	 * "active" and offline marker 1. The date arguments are stored through
	 * FormatHelper.formatDateServer. The result is true whatever the insert outcome.
	 */
	public static boolean receiveItemSerial(Context context, 
			String itemUUID, 
			String recvuuid, 
			String serial, 
			String pin, 
			String imei,
			java.util.Date mfg_expirydate, 
			java.util.Date custom_expirydate, 
			String mfgcode,
			java.util.Date activedate, 
			java.util.Date expirydate,
			String balance_uuid, 
			java.util.Date insertion_date ){
		
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase shopDB = dbHelper.getWritableDatabase();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);  
		String companyID=pref.getString("companyid", "");
		Calendar cal = Calendar.getInstance();
		// insertion_date is passed straight to Calendar.setTime, so it must not be null.
		cal.setTime(insertion_date);
		java.util.Date insertiondate = new Date();
		//for case the user don't have pc to set the proper date, set it with current date
		if (cal.get(Calendar.YEAR) > 2000) insertiondate = insertion_date;
		String serialUUID = UUID.randomUUID().toString();
		ContentValues cvRecv = new ContentValues();
		cvRecv.put("itemuuid", itemUUID);	
		cvRecv.put("serial", serial);
		cvRecv.put("pin", pin);
		cvRecv.put("imei", imei);
		cvRecv.put("mfg_expirydate", FormatHelper.formatDateServer(mfg_expirydate));
		cvRecv.put("mfgcode", mfgcode);
		cvRecv.put("status", "active");
		cvRecv.put("insertion_date", FormatHelper.DATE_SERVER.format(insertiondate));
		cvRecv.put("companyid", companyID);
		cvRecv.put("recvuuid", recvuuid);
		cvRecv.put("serialuuid", serialUUID);
		cvRecv.put("expirydate", FormatHelper.formatDateServer(custom_expirydate));
		cvRecv.put("activedate", FormatHelper.formatDateServer(activedate));
		cvRecv.put("waranty_expirydate", FormatHelper.formatDateServer(expirydate));
		cvRecv.put("offline", 1);
		cvRecv.put("balanceuuid", balance_uuid);
		shopDB.insert("inventory_barcode", "", cvRecv); 
		return true;
	}
	
	/**
	 * Returns the UUID of the first barcode row with this serial in the current company, or ""
	 * when none exists.
	 */
	public static String getSerialUUIDViaSerialNumber(Context context, String serialno) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase shopDB = dbHelper.getWritableDatabase();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);  
		String companyID=pref.getString("companyid", "");
		
		Cursor c = shopDB.query("inventory_barcode", new String[] {"COALESCE(serialuuid,'')" }, 
				"companyid = ? AND serial = ?", new String[]{companyID, serialno}, null, null, null);
		String serialuuid = "";
		if (c.moveToFirst()) {
			serialuuid = c.getString(0);
		}
		c.close();
		
		return serialuuid;
	}
	
	/**
	 * Returns the UUID of a newly created unit. When a unit with this name already exists in the
	 * company, nothing is inserted and "" is returned, not the existing UUID.
	 */
	public static String insertItemUnit(Context context, String mName) {
		String returnUUID = "";
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase shopDB = dbHelper.getWritableDatabase();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);  
		String companyID=pref.getString("companyid", "");

		String unitUUID = getItemUnitUUID(context, mName);
		// The name lookup is exact and case-sensitive, as it is a plain equality match in
		// getItemUnitUUID.
		if (TextUtils.isEmpty(unitUUID)) {//Insert if no this uuid
			unitUUID = UUID.randomUUID().toString();
			returnUUID = unitUUID;
			ContentValues cvUnitName = new ContentValues();
			cvUnitName.put("unitid", "0");
			cvUnitName.put("unituuid", unitUUID);
			cvUnitName.put("unitname", mName);
			cvUnitName.put("companyid", companyID);
			cvUnitName.put("offline", 1);
			shopDB.insert("unit", null, cvUnitName);
		}
		return returnUUID;
	}
	
	/**
	 * Renames a unit and marks it offline 2; an empty UUID does nothing.
	 */
	static void updateItemUnit(Context context, String mName, String unitUUID) {
		if (TextUtils.isEmpty(unitUUID)) return;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase shopDB = dbHelper.getWritableDatabase();
		ContentValues cvUnitName = new ContentValues();
		cvUnitName.put("unitname", mName);
		cvUnitName.put("offline", 2);
		shopDB.update("unit", cvUnitName, "unituuid = ?", new String[] {unitUUID});
	}
	
	/**
	 * Finds a unit UUID by exact name within the current company, returning "" when none exists.
	 * It opens its own DatabaseHelper.
	 */
	private static String getItemUnitUUID(Context context, String mName) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase shopDB = dbHelper.getWritableDatabase();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);  
		String companyID=pref.getString("companyid", "");
		Cursor c = shopDB.query("unit", new String[] {"COALESCE(unituuid,'')" }, 
				"unitname = ? AND companyid = ?", new String[] {mName, companyID}, null, null, null);
		String unitUUID = "";
		if (c.moveToFirst()) {
			unitUUID = c.getString(0);
		}
		
		c.close();
		return unitUUID;
	}
}
