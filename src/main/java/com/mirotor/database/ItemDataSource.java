/*
 * Stores and queries rows of the "item" table, using mDatabase, mTable and mAllColumns from
 * BaseDataSource. createObject splits a delimited input string into named columns, inserts one row
 * per uuid, and reads that row back through cursorToObject. The two getFilteredItems overloads
 * return paged cursors rather than objects: one joins several optional filters with AND, the other
 * searches and sorts on a single chosen column. Both overloads page the same way, returning
 * PAGE_SIZE rows that start at pageNumber times PAGE_SIZE.
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mirotor.ItemListFragment;
import com.mirotor.helper.FormatHelper;
import com.mirotor.parcelable.ItemListFilterParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ItemDataSource extends BaseDataSource {
	public enum FilterColumn {
        ID, ITEM, DESCRIPTION, CATEGORY, PRICE, BALANCE, SET, STATUS, LOCATION, VALUE
    }
	
    /**
     * Chooses the column for the single-column search. Constants without their own case fall
     * through to their lowercased name, so MANUFACTURING_CODE searches "manufacturing_code" and
     * CHANGE searches "change", matching the columns createObject fills.
     */
    public enum ParameterType {
    	ITEM, DESCRIPTION, CATEGORY, PRICE, BALANCE, MANUFACTURING_CODE, PHYSICAL_CHECK, SERIAL_CONTROL, COMPONENT,
        DISPLAY, IMAGE_LOCATION, ORDER, TAX, PRICE_TITLE, ALL_CATEGORY, CHANGE, REORDER_LEVEL, MAX_LEVEL, SET, STATUS, LOCATION
    }

    /**
     * Rows per page for both queries, so page 0 covers offsets 0 to 49 and page 2 starts at offset
     * 100.
     */
    public static final int PAGE_SIZE = 50;

    public ItemDataSource(Context context) {
    	super(context);
    	mTable = "item";
    }

    @Override
    public Item createObject(String uuid, String string) {
		// Do not create a new item if same uuid already exists
		Item existingItem = getObject(uuid);
		if (existingItem != null) {
			return existingItem;
		}

		// The split result must have an element at every ItemColumn ordinal read below, or
		// indexing throws before anything is inserted.
		String[] splitString = FormatHelper.splitInputString(string);

		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		// The whole unsplit input is stored alongside its parsed fields.
		values.put("value", string);
		values.put("verified", 0); // By default items imported are not verified
		values.put("name", splitString[ItemListFragment.ItemColumn.ITEM_CODE.ordinal()]);
		values.put("description", splitString[ItemListFragment.ItemColumn.ITEM_DESCRIPTION.ordinal()]);
		values.put("category", splitString[ItemListFragment.ItemColumn.CATEGORY.ordinal()]);
		values.put("category_uuid", splitString[ItemListFragment.ItemColumn.CATEGORY_UUID.ordinal()]);
		values.put("price", splitString[ItemListFragment.ItemColumn.PRICE.ordinal()]);
		values.put("balance", splitString[ItemListFragment.ItemColumn.BALANCE.ordinal()]);
		values.put("manufacturing_code", splitString[ItemListFragment.ItemColumn.MANUFACTURING_CODE.ordinal()]);
		values.put("physical_check", splitString[ItemListFragment.ItemColumn.PHYSICAL_CHECK.ordinal()]);
		values.put("serial_control", splitString[ItemListFragment.ItemColumn.SERIAL_CONTROL.ordinal()]);
		values.put("component", splitString[ItemListFragment.ItemColumn.COMPONENT.ordinal()]);
		values.put("display", splitString[ItemListFragment.ItemColumn.DISPLAY.ordinal()]);
		values.put("image_location", splitString[ItemListFragment.ItemColumn.IMAGE_LOCATION.ordinal()]);
		values.put("column_order", splitString[ItemListFragment.ItemColumn.ORDER.ordinal()]);
		values.put("tax", splitString[ItemListFragment.ItemColumn.TAX.ordinal()]);
		values.put("price_title", splitString[ItemListFragment.ItemColumn.PRICE_TITLE.ordinal()]);
		values.put("all_category", splitString[ItemListFragment.ItemColumn.ALL_CATEGORY.ordinal()]);
		values.put("change", splitString[ItemListFragment.ItemColumn.PRICE_CHANGEABLE.ordinal()]);
		values.put("reorder_level", splitString[ItemListFragment.ItemColumn.REORDER_LEVEL.ordinal()]);
		values.put("max_level", splitString[ItemListFragment.ItemColumn.MAX_LEVEL.ordinal()]);
		values.put("column_set", splitString[ItemListFragment.ItemColumn.SET.ordinal()]);
		values.put("status", splitString[ItemListFragment.ItemColumn.STATUS.ordinal()]);
		values.put("location", splitString[ItemListFragment.ItemColumn.LOCATION.ordinal()]);

		mDatabase.insert(mTable, null, values);

		// Read back the inserted row as an object
		String[] where = new String[] { uuid };
		// The row is read back by uuid instead of being built from values, so the returned Item
		// reflects what the table actually stored.
		Cursor cursor = mDatabase.query(mTable, mAllColumns,
				String.format("%s = ?", "uuid"), where,
				null, null, null);
		cursor.moveToFirst();
		Item item = cursorToObject(cursor);
		cursor.close();

		return item;
    }

    @Override
    public Item getObject(String uuid) {
        String[] where = new String[] { uuid };
        Cursor cursor = mDatabase.query(mTable, mAllColumns,
                String.format("%s = ?", "uuid"), where,
                null, null, null);
        // Returns null when no row has this uuid. The cursor is closed on both paths.
        if (cursor.moveToFirst()) {
            Item object = cursorToObject(cursor);
            cursor.close();
            return object;
        }
        cursor.close();
        return null;
    }

    /**
     * Each non-empty filter adds one clause and one argument in the same order, which keeps every
     * ? aligned with its value. Name, description, set and location match substrings, price,
     * balance and manufacturing code match prefixes, and category uuid and status must match
     * exactly. For example, item "AB" plus price "1" gives "name LIKE ? AND price LIKE ?" with
     * arguments "%AB%" and "1%".
     */
    public Cursor getFilteredItems(ItemListFilterParcelable filters, int pageNumber) {
    	List<String> where = new ArrayList<String>();
    	List<String> args = new ArrayList<String>();
    	
    	if (!TextUtils.isEmpty(filters.getItem())) {
    		where.add("name LIKE ?");
    		args.add("%" + filters.getItem() + "%");
    	}
    	if (!TextUtils.isEmpty(filters.getDescription())) {
    		where.add("description LIKE ?");
    		args.add("%" + filters.getDescription() + "%");
    	}
    	if (!TextUtils.isEmpty(filters.getCategory())) {
    		where.add("category_uuid = ?");
    		args.add(filters.getCategory());
    	}
    	if (!TextUtils.isEmpty(filters.getPrice())) {
    		where.add("price LIKE ?");
    		args.add(filters.getPrice() + "%");
    	}
    	if (!TextUtils.isEmpty(filters.getBalance())) {
    		where.add("balance LIKE ?");
    		args.add(filters.getBalance() + "%");
    	}
    	if (!TextUtils.isEmpty(filters.getManufacturingCode())) {
    		where.add("manufacturing_code LIKE ?");
    		args.add(filters.getManufacturingCode() + "%");
    	}
		if (!TextUtils.isEmpty(filters.getSet())) {
			where.add("column_set LIKE ?");
			args.add("%" + filters.getSet() + "%");
		}
    	if (!TextUtils.isEmpty(filters.getStatus())) {
    		where.add("status = ?");
    		args.add(filters.getStatus());
    	}
		if (!TextUtils.isEmpty(filters.getLocation())) {
			where.add("location LIKE ?");
			args.add("%" + filters.getLocation() + "%");
		}

        // Unlike the other overload, this projection has no "_id" column.
        String[] projection = {
            "name", "description", "category", "price", "balance", "manufacturing_code", "column_set", "status", "location", "value"
        };

    	// Compose the selection
		String selection = TextUtils.join(" AND ", where);

		String[] selectionArgs = args.toArray(new String[] {});

        String columnToSort;
        switch (filters.getSortColumn()) {
            case ItemListFilterParcelable.SORT_ITEM:
                columnToSort = "name";
                break;
            case ItemListFilterParcelable.SORT_DESCRIPTION:
                columnToSort = "description";
                break;
            case ItemListFilterParcelable.SORT_CATEGORY:
                columnToSort = "category";
                break;
            case ItemListFilterParcelable.SORT_PRICE:
                columnToSort = "price";
                break;
            case ItemListFilterParcelable.SORT_BALANCE:
                columnToSort = "balance";
                break;
            case ItemListFilterParcelable.SORT_MANUFACTURING_CODE:
                columnToSort = "manufacturing_code";
                break;
            case ItemListFilterParcelable.SORT_SET:
                columnToSort = "column_set";
                break;
            case ItemListFilterParcelable.SORT_STATUS:
                columnToSort = "status";
                break;
            case ItemListFilterParcelable.SORT_LOCATION:
                columnToSort = "location";
                break;
            // An unrecognised sort column leaves orderBy empty, so rows come back in whatever
            // order the database returns them.
            default:
                columnToSort = "";
        }

        // Form the order by
        String orderBy = "";
        if (!TextUtils.isEmpty(columnToSort)) {
            orderBy = String.format("%s %s", columnToSort, filters.isAscending() ? "ASC" : "DESC");
        }

        // form the limit clause
		String limit = String.format("%s,%s", pageNumber * PAGE_SIZE, PAGE_SIZE);

		return mDatabase.query(mTable, projection, selection, selectionArgs, null, null, orderBy, limit);
    }

    public Cursor getFilteredItems(String parameterValue, ParameterType parameterType, boolean ascending, int pageNumber) {
        // The rowid is exposed under the alias "_id" alongside the displayed columns.
        String[] projection = new String[] { "rowid as _id", "name", "description", "category", "price", "balance", "column_set", "status", "location", "value" };
    	// The value is wrapped in wildcards, so it matches anywhere inside the chosen column.
    	String[] selectionArgs = new String[] { "%" + parameterValue + "%"};

    	String columnToSearchAndSort = "";
        switch(parameterType) {
        	case ITEM:
        		columnToSearchAndSort = "name";
        		break;
        	case DESCRIPTION:
        		columnToSearchAndSort = "description";
        		break;
        	case CATEGORY:
        		columnToSearchAndSort = "category";
        		break;
        	case PRICE:
        		columnToSearchAndSort = "price";
        		break;
        	case BALANCE:
        		columnToSearchAndSort = "balance";
        		break;
            case SET:
                columnToSearchAndSort = "column_set";
                break;
        	case STATUS:
        		columnToSearchAndSort = "status";
        		break;
			case LOCATION:
				columnToSearchAndSort = "location";
				break;
			case ORDER:
				columnToSearchAndSort = "column_order";
				break;
			default:
        		// Here the constant's name is lowercased with Locale.US, which keeps the result
        		// independent of the device locale; for example, TAX becomes "tax".
        		columnToSearchAndSort = parameterType.name().toLowerCase(Locale.US);
                break;
		}

		// Compose the search selection
		String searchSelection = String.format("%s LIKE ?", columnToSearchAndSort);

        // form the order by clause
        String orderBy = ascending ? columnToSearchAndSort + " ASC" : columnToSearchAndSort + " DESC";

        // form the limit clause
        String limit = String.format("%s,%s", pageNumber * PAGE_SIZE, PAGE_SIZE);

        // The literal table name is the same value the constructor assigns to mTable.
        return mDatabase.query("item", projection, searchSelection, selectionArgs, null, null, orderBy, limit);
    }

	@Override
	protected Item cursorToObject(Cursor cursor) {
		// Reads the first three cursor columns by position, so the result depends on the order of
		// mAllColumns. The third column is read as an int.
		Item object = new Item(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
		return object;
	}
}
