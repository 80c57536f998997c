/*
 * Stores and queries item records in the app's SQLite database. createObject(String, String) and
 * getObject keep uuid/value rows in the item table. createObject(String[]) and updateObject write
 * paired rows to inventoryitem and itemprice that share one itemuuid. getFilteredItem turns a
 * filter parcel into extra AND conditions, positional arguments and an ORDER BY, then passes them
 * to populateStocksStr. populateStocksStr builds one paged, grouped SELECT over inventoryitem and
 * its joined tables, using the location and company read from default shared preferences on every
 * call.
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import com.mirotor.ItemActivity;
import com.mirotor.ItemListFragment;
import com.mirotor.helper.FormatHelper;
import com.mirotor.parcelable.ItemListFilterParcelable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

public class ItemDataSourceBMO extends BaseDataSource {
	public enum ParameterTypeBMO {
		ITEM,
		DESCRIPTION,
		CATEGORY,
		PRICE,
		BALANCE,
		MANUFACTURING_CODE,
		PHYSICAL_CHECK,
		SERIAL_CONTROL,
		COMPONENT,
		DISPLAY,
		IMAGE_LOCATION,
		ORDER,
		TAX,
		PRICE_TITLE,
		ALL_CATEGORY,
		CHANGE,
		REORDER_LEVEL,
		MAX_LEVEL,
		SET,
		STATUS,
		LOCATION
	}
	/**
	 * Rows per page: populateStocksStr skips pages * PAGE_SIZE rows and returns at most PAGE_SIZE,
	 * so page 0 is rows 1 to 50 and page 2 is rows 101 to 150.
	 */
	public static final int PAGE_SIZE = 50;
	/**
	 * populateStocksStr reads locuuid and companyid from this on every call and falls back to
	 * empty strings when either key is absent.
	 */
	protected final SharedPreferences mSharedPreferences;
	public enum FilterColumn {
		ID,
		ITEM,
		DESCRIPTION,
		CATEGORY,
		PRICE,
		BALANCE,
		SET,
		STATUS,
		LOCATION,
		VALUE
	}
	/**
	 * Sets the inherited mTable to the item table, which createObject(String, String) and
	 * getObject both query.
	 */
	public ItemDataSourceBMO (Context context) {
		super(context);
		mTable = "item";
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Returns the existing row when the uuid is already stored, leaving its value unchanged.
	 * Otherwise it inserts a new unverified row and then reads it back, so the returned Item
	 * reflects what the database actually holds.
	 */
	@Override
	public Item createObject(final String uuid, final String value) {
		Item object = getObject(uuid);

		if (object == null) {
			// Each field is picked by the ordinal of ItemListFragment.ItemColumn. The split array
			// must therefore reach at least the highest ordinal used here, or an
			// ArrayIndexOutOfBoundsException is thrown before anything is inserted.
			final String[] array = FormatHelper.splitInputString(value);

			final ContentValues values = new ContentValues();
			values.put("uuid", uuid);
			values.put("value", value);
			values.put("verified", 0);
			final int code = ItemListFragment.ItemColumn.ITEM_CODE.ordinal();
			values.put("name", array[code]);
			final int name = ItemListFragment.ItemColumn.ITEM_DESCRIPTION.ordinal();
			values.put("description", array[name]);
			final int category = ItemListFragment.ItemColumn.CATEGORY.ordinal();
			values.put("category", array[category]);
			final int purchase = ItemListFragment.ItemColumn.PRICE.ordinal();
			values.put("price", array[purchase]);
			final int column5 = ItemListFragment.ItemColumn.BALANCE.ordinal();
			values.put("balance", array[column5]);
			final int column6 = ItemListFragment.ItemColumn.MANUFACTURING_CODE.ordinal();
			values.put("manufacturing_code", array[column6]);
			final int column7 = ItemListFragment.ItemColumn.PHYSICAL_CHECK.ordinal();
			values.put("physical_check", array[column7]);
			final int column8 = ItemListFragment.ItemColumn.SERIAL_CONTROL.ordinal();
			values.put("serial_control", array[column8]);
			final int column9 = ItemListFragment.ItemColumn.COMPONENT.ordinal();
			values.put("component", array[column9]);
			final int column10 = ItemListFragment.ItemColumn.DISPLAY.ordinal();
			values.put("display", array[column10]);
			final int column11 = ItemListFragment.ItemColumn.IMAGE_LOCATION.ordinal();
			values.put("image_location", array[column11]);
			final int column12 = ItemListFragment.ItemColumn.ORDER.ordinal();
			values.put("column_order", array[column12]);
			final int column13 = ItemListFragment.ItemColumn.TAX.ordinal();
			values.put("tax", array[column13]);
			final int column14 = ItemListFragment.ItemColumn.PRICE_TITLE.ordinal();
			values.put("price_title", array[column14]);
			final int column15 = ItemListFragment.ItemColumn.ALL_CATEGORY.ordinal();
			values.put("all_category", array[column15]);
			final int column16 = ItemListFragment.ItemColumn.PRICE_CHANGEABLE.ordinal();
			values.put("change", array[column16]);
			final int column17 = ItemListFragment.ItemColumn.REORDER_LEVEL.ordinal();
			values.put("reorder_level", array[column17]);
			final int column18 = ItemListFragment.ItemColumn.MAX_LEVEL.ordinal();
			values.put("max_level", array[column18]);
			final int column19 = ItemListFragment.ItemColumn.SET.ordinal();
			values.put("column_set", array[column19]);
			final int column20 = ItemListFragment.ItemColumn.STATUS.ordinal();
			values.put("status", array[column20]);
			final int column21 = ItemListFragment.ItemColumn.LOCATION.ordinal();
			values.put("location", array[column21]);

			mDatabase.insert(mTable, null, values);

			// The row is looked up again by uuid instead of being built from the values, so
			// cursorToObject sees the columns in mAllColumns order.
			final String[] param = { uuid };

			final Cursor cursor = mDatabase.query(mTable, mAllColumns,
					String.format("%s = ?", "uuid"), param, null,
					null, null);
			cursor.moveToFirst();

			object = cursorToObject(cursor);

			cursor.close();
		}
		return object;
	}


	/**
	 * Creates a new item under a freshly generated random itemuuid. The attribute array is indexed
	 * by ItemActivity.ItemColumn ordinals; only name, description, category uuid and price are
	 * used here.
	 */
	public void createObject(String[] attribute) {

		String itemuuid = UUID.randomUUID().toString();

		ContentValues contentinventoryitem = new ContentValues();
		contentinventoryitem.put("itemcode", attribute[ItemActivity.ItemColumn.NAME.ordinal()]);
		contentinventoryitem.put("itemdesc", attribute[ItemActivity.ItemColumn.DESCRIPTION.ordinal()]);
		contentinventoryitem.put("categoryuuid", attribute[ItemActivity.ItemColumn.CATEGORY_UUID.ordinal()]);
		contentinventoryitem.put("itemuuid", itemuuid);

		ContentValues contentitemprice = new ContentValues();
		contentitemprice.put("price", attribute[ItemActivity.ItemColumn.PRICE.ordinal()]);
		contentitemprice.put("itemuuid", itemuuid);

		// Both inserts carry the same itemuuid, which is what the i.itemuuid = p.itemuuid join in
		// populateStocksStr relies on to pair an item with its price.
		mDatabase.insert("inventoryitem", null, contentinventoryitem);
		mDatabase.insert("itemprice", null, contentitemprice);
	}

	/**
	 * Updates the inventoryitem and itemprice rows whose itemuuid equals the ITEM_UUID entry of
	 * the array. The uuid itself is not rewritten. If no row matches, neither table changes.
	 */
	public void updateObject(String[] attribute) {


		ContentValues contentinventoryitem = new ContentValues();
		contentinventoryitem.put("itemcode", attribute[ItemActivity.ItemColumn.NAME.ordinal()]);
		contentinventoryitem.put("itemdesc", attribute[ItemActivity.ItemColumn.DESCRIPTION.ordinal()]);
		contentinventoryitem.put("categoryuuid", attribute[ItemActivity.ItemColumn.CATEGORY_UUID.ordinal()]);

		ContentValues contentitemprice = new ContentValues();
		contentitemprice.put("price", attribute[ItemActivity.ItemColumn.PRICE.ordinal()]);

		String[] param = new String[1];
		param[0] = attribute[ItemActivity.ItemColumn.ITEM_UUID.ordinal()];

		mDatabase.update("inventoryitem", contentinventoryitem, "itemuuid = ?", param);
		mDatabase.update("itemprice", contentitemprice, "itemuuid = ?", param);
	}

	/**
	 * Returns (uuid, description) pairs of the company's categories, sorted by description and led
	 * by one empty pair, so index 0 is always a blank choice.
	 */
	public List<Pair<String, String>> getCategories(String companyID) {
		String[] categoryColumn = { "category_uuid", "category_desc" };
		// Rows flagged offline = 3 are excluded. The IS NULL branch keeps rows with no flag,
		// because comparing NULL with != is not true in SQL.
		String where = "companyid = ? AND (offline != ? OR offline IS NULL)";
		String[] param = { companyID, "3" };
		String orderBy = "category_desc";

		Cursor cursor = mDatabase.query("category_display", categoryColumn, where, param, null, null, orderBy);

		List<Pair<String, String>> categories = new ArrayList<>();

		categories.add(new Pair<>("",""));

		while (cursor.moveToNext()) {
			String uuid = cursor.getString(cursor.getColumnIndex("category_uuid"));
			// Rows with an empty uuid are skipped so that the blank entry added above appears only
			// once.
			if (uuid.isEmpty()) continue;

			String description = cursor.getString(cursor.getColumnIndex("category_desc"));
			categories.add(new Pair<>(uuid, description));
		}

		cursor.close();

		return categories;
	}

	/**
	 * Returns null when no row has this uuid. The cursor is closed on both the found and the
	 * not-found path.
	 */
	@Override
	public Item getObject(final String uuid) {
		final String[] param = { uuid };

		final Cursor cursor = mDatabase.query(mTable, mAllColumns,
				String.format("%s = ?", "uuid"), param, null, null,
				null);

		if (cursor.moveToFirst()) {
			final Item object = cursorToObject(cursor);

			cursor.close();

			return object;
		}
		cursor.close();
		return null;
	}

	/**
	 * Each non-empty filter field adds one condition and, in the same order, one bound argument.
	 * The ? placeholders are matched to the arguments by position, so the two lists must stay in
	 * step.
	 */
	public Cursor getFilteredItem(ItemListFilterParcelable filterParcelable,int pages){
		ArrayList<String> filters = new ArrayList<>();
		ArrayList<String> arg = new ArrayList<>();

		if(!TextUtils.isEmpty(filterParcelable.getItem())){
			filters.add("itemcode LIKE ?");
			arg.add("%"+filterParcelable.getItem()+"%");
		}

		if(!TextUtils.isEmpty(filterParcelable.getDescription())){
			filters.add("itemdesc LIKE ?");
			arg.add("%"+filterParcelable.getDescription()+"%");
		}

		if(!TextUtils.isEmpty(filterParcelable.getCategory())){
			// Category is matched exactly on the uuid. Item, description, set, location and
			// manufacturing code use contains-matching with % on both sides.
			filters.add("i.categoryuuid = ?");
			arg.add(filterParcelable.getCategory());
		}

		if(!TextUtils.isEmpty(filterParcelable.getPrice())){
			// Price and balance use prefix matching: a filter of 12 becomes 12%, which matches 12,
			// 120 and 12.5.
			filters.add("price LIKE ?");
			arg.add(filterParcelable.getPrice()+"%");
		}

		if(!TextUtils.isEmpty(filterParcelable.getBalance())){
			filters.add("onhand LIKE ?");
			arg.add(filterParcelable.getBalance()+"%");
		}

		if(!TextUtils.isEmpty(filterParcelable.getSet())){
			filters.add("set_count LIKE ?");
			arg.add("%"+filterParcelable.getSet()+"%");
		}

		if(!TextUtils.isEmpty(filterParcelable.getStatus())){
			filters.add("item_status = ?");
			arg.add(filterParcelable.getStatus());
		}

		if(!TextUtils.isEmpty(filterParcelable.getLocation())){
			filters.add("locname LIKE ?");
			arg.add("%"+filterParcelable.getLocation()+"%");
		}

		if(!TextUtils.isEmpty(filterParcelable.getManufacturingCode())){
			filters.add("mfgcode LIKE ?");
			arg.add("%"+filterParcelable.getManufacturingCode()+"%");
		}

		String filterString = TextUtils.join(" AND ", filters);

		// The leading AND is needed because populateStocksStr appends this text after its fixed
		// status and company conditions. For example, item AB plus status Active gives " AND
		// itemcode LIKE ? AND item_status = ?" with the arguments %AB% and Active. When no filters
		// are set, the result is empty.
		String where = (filters.size() > 0) ? " AND " + filterString : filterString;
		String[] arguments = arg.toArray(new String[0]);

		String orderColumn = "";
		// A sort value that matches none of the cases leaves orderColumn empty, and the query then
		// gets no ORDER BY clause.
		switch (filterParcelable.getSortColumn()) {
			case ItemListFilterParcelable.SORT_ITEM:
				orderColumn = "itemcode";
				break;
			case ItemListFilterParcelable.SORT_DESCRIPTION:
				orderColumn = "itemdesc";
				break;
			case ItemListFilterParcelable.SORT_CATEGORY:
				orderColumn = "cat";
				break;
			case ItemListFilterParcelable.SORT_PRICE:
				orderColumn = "price";
				break;
			case ItemListFilterParcelable.SORT_BALANCE:
				orderColumn = "onhand";
				break;
			case ItemListFilterParcelable.SORT_MANUFACTURING_CODE:
				orderColumn = "mfgcode";
				break;
			case ItemListFilterParcelable.SORT_SET:
				orderColumn = "set_count";
				break;
			case ItemListFilterParcelable.SORT_STATUS:
				orderColumn = "item_status";
				break;
			case ItemListFilterParcelable.SORT_LOCATION:
				orderColumn = "locname";
				break;
		}

		// The column names are the aliases from populateStocksStr's SELECT, such as cat and
		// onhand, not the raw table columns.
		String orderBy = !TextUtils.isEmpty(orderColumn) ? String.format(" ORDER BY %s %s ", orderColumn, filterParcelable.isAscending() ? "ASC" : "DESC") : "";

		// The first four arguments are passed empty, so the name, manufacturing code, join
		// fragment and group filters inside populateStocksStr add nothing here.
		String str = populateStocksStr("",
				"", "", "", "", where, orderBy, pages);

		return mDatabase.rawQuery(str, arguments);
	}

	/**
	 * Builds the paged item query as one string. The where argument and the itemgroup argument are
	 * appended verbatim after the fixed conditions, so each must start with its own AND. freestate
	 * is placed after the joins and before WHERE. Orderby goes after GROUP BY and before LIMIT.
	 */
	public String populateStocksStr(String itemname, String mfgcode, String freestate, String itemgroup, String inuuid,String where,String Orderby, int pages) {
		String locuuid = mSharedPreferences.getString("locuuid", "");
		String companyID = mSharedPreferences.getString("companyid", "");


		Hashtable<String, String> mToHash = new Hashtable<>();
		Hashtable<String, Object> mFromHash = new Hashtable<>();

		String nameCul = "";
		// Single quotes in the value are doubled so the value stays inside its quoted SQL literal.
		// The name is contains-matched, while the manufacturing code below is matched exactly.
		if (!itemname.equals("")) {
			nameCul = " and i.itemcode like N'%" + itemname.replace("'", "''")
					+ "%'";
		}

		String mfgCul = "";
		if (!mfgcode.equals("")) {
			mfgCul = " and i.mfgcode='" + mfgcode.replace("'", "''") + "'";
		}

		String itemgroupCul = "";
		if (!itemgroup.equals("")) {
			itemgroupCul = itemgroup;
		}

		// freestate is a raw SQL fragment inserted before the WHERE clause
		String freestateCul = "";
		if (!freestate.equals("")) {
			freestateCul = " " + freestate;
		}

		mToHash.put("itemuuid", "max(i.itemuuid) as itemuuid");
		mToHash.put("priceuuid", "p.priceuuid");
		mToHash.put("postransdate", "'' as postransdate");
		mFromHash.put("postransdate", -1);
		mToHash.put("invtransdate", "'' as invtransdate");
		mFromHash.put("invtransdate", -1);
		mToHash.put("VendorName", "'' AS VendorName");
		mToHash.put("VendorCode", "'' As VendorCode");

		// Grouping by item code and price uuid gives one row per price row of an item, and max()
		// picks a value for every other column. Price uses max(up_net) unless it is 0 or NULL:
		// with up_net 0 and a price of 9.90 the row shows 9.90. The on-hand value comes from the
		// cache for the current locuuid and is 0 when no cache row exists. The option and set
		// counts ignore rows flagged offline 3. LIMIT offset,count applies the paging described at
		// PAGE_SIZE.
		return "Select i.itemcode,"
				+ "max(i.itemdesc) as itemdesc,"
				+ "COALESCE(c.category,'') as cat, "
				+ "(case" //price
				+ " when max(up_net) = 0"
				+ " Or max(up_net) Is null"
				+ " then max(p.price)"
				+ " else max(up_net)"
				+ " end"
				+ ") as price, "
				+ "coalesce(max(ioc.onhand),0) as onhand,"
				+"max(i.mfgcode) as mfgcode,"
				+ "max(i.physicalcheck) as physicalcheck, "
				+ "max(i.serial_ctrl) as serial_ctrl,"
				+ "max(comp_q.comp) as comp,"
				+ "max(opt_q.option_count) as option_count, "
				+ "max(i.display) as display,"
				+ "max(i.inv_imagepath) as inv_imagepath,"
				+ "max(i.pos_sequence) as pos_sequence,"
				+ "max(i.inventory) as inventory,"
				+ "max(i.tax_amount) as tax_amount,"
				+ "max(p.price_title) as price_title,"
				+ "max(p.allcategory) as allcategory,"
				+ "max(p.pricechangeable) as pricechangeable,"
				+ "max(coalesce(reorder_level,0)) as reorderlevel,"
				+ "max(coalesce(max_level,0)) as maxlevel,"
				+ "max(set_q.set_count) as set_count,"
				+ "i.status AS item_status, "
				+ "max(L.locname) as locname,"
				+ "coalesce(max(i.tourism_tax_amount), '') as tourism_tax_amount,"
				+ "coalesce(max(i.tourism_tax_type), '') as tourism_tax_type,"
				+ "coalesce(max(i.tourism_tax_enabled), '') as tourism_tax_enabled,"
				+ "coalesce(max(i.must_service_by), '') as must_service_by,"
				+ "coalesce(max(i.options_limit), '') as options_limit,"
				+ "coalesce(max(i.auto_hide), '') as auto_hide,"
				+ "coalesce(max(i.item_btn_colour), '') as item_btn_colour,"
				+ "coalesce(max(ip.typename), '') as properties_name,"
				+ "coalesce(max(model_name), '') as model_name,"
				+ "coalesce(max(p.min_price), '') as min_price,"
				+ "coalesce(max(i.customer_check), '') as customer_check,"
				+ "coalesce(max(i.qty_by_time), '') as qty_by_time,"
				+ "coalesce(max(i.serial_ctrl_online), '') as serial_ctrl_online,"
				+ "coalesce(max(i.non_profit), '') as non_profit,"
				+ "coalesce(max(i.qty_limit), '') as qty_limit,"
				+"coalesce(max(i.disc_qty_limit), '') as disc_qty_limit,"
				+"coalesce(max(i.auto_pettycash_out), '') as auto_pettycash_out,"
				+"coalesce(max(i.add_to_locker), '') as add_to_locker,"
				+"coalesce(max(i.custom_expiry_ctrl), '') as custom_expiry_ctrl,"
				+ "coalesce(max(i.mfg_expiry_ctrl), '') as mfg_expiry_ctrl,"
				+ "coalesce(max(i.must_change_qty), '') as must_change_qty,"
				+ "coalesce(max(i.must_change_price), '') as must_change_price,"
				+ "coalesce(max(i.max_commission), '') as max_commission,"
				+ "coalesce(max(i.batch), '') as batch,"
				+ "coalesce(max(qty_change), 0) as qty_change,"
				+ "coalesce(max(min_qty), 0) as min_qty,"
				+ "coalesce(max(qtyto), -1) as qtyto,"
				+ "coalesce(max(qty), 1) as qty,"
				+ "coalesce(max(membership_fixprice), 0) as membership_fixprice,"
				+ "coalesce(max(membership_fixprice_enable), 0) as membership_fixprice_enable,"
				+ "coalesce(max(promo_time_type), '') as promo_time_type,"
				+ "coalesce(max(effective_weekdays), '') as effective_weekdays,"
				+ "P.time_to, P.time_from,"
				+ " discounttype,"
				+ "coalesce(max(P.discount), 0) as discount,"
				+ "coalesce(max(category_desc), '') as category_desc,"
				+ "'' As VendorCode,"
				+ "'' AS VendorName,"
				+ "coalesce(max(tc.taxcode), '') as tax_code,"
				+ "max(i.tax_type) as tax_type,"
				+ "max(i.tax_enabled) as tax_enabled,"
				+ "'' as invtransdate,"
				+ "'' as postransdate,"
				+ "'0' AS StockValue,"
				+ "max(itmg.groupname) AS ItemOption,"
				+ "max(i.propertiesid) as propertiesid,"
				+ "max(i.affiliate_model) as affiliate_model,"
				+ "max(i.redeemable) as redeemable,"
				+ "max(i.standard_price) as standard_price,"
				+ "max(p.sales_agent_comm_entitle) as sales_agent_comm_entitle,"
				+ "max(p.allbranch) as allbranch,"
				+ "max(abs.barcodeuuid) as barcodeuuid,"
				+ "max(abs.barcode_set_name) as barcode_set_name,"
				+ "max(i.consignment) as consignment,"
				+ "'' as membercat_uuid,"
				+ "'' as expired_actuuid,"
				+ "'' as initiate_actuuid,"
				+ "max(COALESCE(p.payment_type_id, 0)) as payment_type_id,"
				+ "max(t.typename) as typename,"
				+ "max(i.typenote) as typenote ,"
				+ "max(P.effective_to) as eto, "
				+ "max(P.effective_fr) as efr, "
				+ "max(p.cost) as cost,"
				+ "max(p.costtype) as costtype, "
				+ "coalesce(max(c.categoryuuid),'') as categoryuuid,"
				+ "max(unit.unitname) as unitname,"
				+ "coalesce(max(i.usageunituuid),'') as usageunituuid,"
				+ "p.priceuuid,"
				+ "max(i.itemuuid) as itemuuid,"
				+ "max(i.nickname) as nickname"
				+ " "
				+ " From inventoryitem i "
				+ " Left Join itemcategory c On i.categoryuuid = c.categoryuuid "
				+ "Left Join  itemprice p On i.itemuuid = p.itemuuid "
				+ "Left Join inventorylocation L On p.locuuid = L.locuuid "
				+ "Left Join  unit On i.usageunituuid = unit.unituuid "
				+ "Left Join itemtype t On i.inventory = t.typeuuid "
				+ " left join (SELECT ic.itemuuid, count(ic.itemuuid) as comp"
				+ " from inventoryitem_component ic"
				+ " group by ic.itemuuid) as comp_q on comp_q.itemuuid= i.itemuuid "
				+ " left join (select gi.itemuuid, count(gi.itemuuid) as option_count"
				+ " from item_group_item gi where (gi.offline!=3 or gi.offline is null)"
				+ " group by gi.itemuuid) as opt_q on opt_q.itemuuid= i.itemuuid "
				+ " left join (SELECT s.itemuuid, COALESCE(count(s.itemuuid),0) as set_count"
				+ " from item_set s where (s.offline != '3' or s.offline is null)"
				+ " group by s.itemuuid) as set_q on set_q.itemuuid= i.itemuuid "
				+ " Left Join (select igi.itemuuid, ig.groupname from item_group_item igi "
				+ "Left Join item_group ig on ig.itemgroupuuid = igi.item_groupuuid "
				+ "Group by igi.itemuuid, ig.groupname) As itmg on itmg.itemuuid = i.itemuuid "
				+ " Left Join a_barcode_setting abs On abs.barcodeuuid = i.usage5unituuid "
				+ " left join taxcode tc on tc.taxcodeuuid = i.tax_code "
				+ " left join inventoryitem_onhand_cache ioc on ioc.itemuuid = i.itemuuid and ioc.locuuid = '"
				+ locuuid
				+ "' "
				+ " left join membership_category mc on mc.membership_category_uuid = p.membership_category_uuid "
				+ " left join affiliate_model m on m.model_uuid = i.affiliate_model "
				+ " left join inventoryProperties ip on ip.typeid = i.propertiesid "
				+ " left join glacc sgl on sgl.glaccuuid = i.salesgl "
				+ freestateCul
				+ " where i.status = 'Active'"
				+ " and i.companyid="
				+ companyID
				+ " "
				+ nameCul
				+ mfgCul
				+ itemgroupCul
				+ where
				+ " group by i.itemcode, p.priceuuid"
				+ Orderby
				+ " LIMIT "
				+(pages* PAGE_SIZE)
				+","+PAGE_SIZE;
	}

	/**
	 * Returns true when no other item, meaning one with a different itemuuid, already has this
	 * manufacturing code. Excluding the item's own uuid lets an edited item keep its current code.
	 */
	public boolean validateManufacturingCode(String itemuuid,String manufacturing_code){
		String where = "itemuuid != ? AND mfgcode = ?";
		String[] args = {itemuuid, manufacturing_code};

		long count = DatabaseUtils.queryNumEntries(mDatabase, "inventoryitem", where, args);

		if (count == 0) return true;
		return false;
	}

	/**
	 * Reads the first three columns by position, as string, string and int. The column order of
	 * the query therefore decides which value lands in each Item field.
	 */
	@Override
	protected Item cursorToObject(Cursor cursor) {
		final Item object = new Item(cursor.getString(0), cursor.getString(1), cursor.getInt(2));

		return object;
	}
}
