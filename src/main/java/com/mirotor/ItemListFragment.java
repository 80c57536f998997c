/*
 * Shows a paged, sortable list of inventory items and opens detail, image, receive and transaction
 * screens from a long-pressed row. The inherited isStandalone flag picks the mode. Standalone mode
 * reads a local database through ItemDataSourceBMO, whose rows have one column per field.
 * Networked mode asks the server over TCPHelper for the item list and then reads ItemDataSource
 * rows, each holding a whole delimited record in a "value" column. Every reload goes through the
 * adapter's filter, whose query provider reads the shared filterParcelable and mPage, so header
 * clicks, paging actions and server replies change those and then filter. Page, filter and sort
 * directions are kept in the saved-instance bundle.
 */
package com.mirotor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotor.database.ItemDataSource;
import com.mirotor.database.ItemDataSourceBMO;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.RecyclerViewCursorAdapter;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.TableFragment;
import com.mirotor.helper.TableSearchHelperTest;
import com.mirotor.parcelable.ItemListFilterParcelable;

import java.util.Locale;

/**
 * Lifecycle order matters here. onCreate builds the adapter and opens a data source, onCreateView
 * finds the header buttons, and onResume attaches the adapter and builds the search helper from
 * those buttons. onSaveInstanceState later reads the search helper, so it relies on onResume
 * having run.
 */
public class ItemListFragment extends TableFragment {

    /**
     * Public key string, built the same way as the bundle keys below.
     */
    public static final String TAG = "com.MiroTor.ItemListFragment.TAG";

    /**
     * Request code used when opening the image screen; onActivityResult matches on it to show the
     * returned message.
     */
    public static final int REQUEST_UPLOAD_IMAGE = 100;

    /**
     * Bundle keys for the filter, the page index and the per-column sort directions. They are
     * written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVED_FILTER =
            "com.MiroTor.ItemListFragment.SAVED_FILTER";
    private static final String SAVED_PAGE =
            "com.MiroTor.ItemListFragment.SAVED_PAGE";
    private static final String SAVED_ASCENDING_VALUES =
            "com.MiroTor.ItemListFragment.SAVED_ASCENDING_VALUES";

    /**
     * Made visible whenever a load starts. Each load path hides it again, either in its filter
     * callback or straight away in standalone onResume.
     */
    ProgressBar mProgressBar;

    /**
     * Field order of one networked record after FormatHelper.splitInputString, so each constant's
     * ordinal is its position in the split array. Inserting, removing or reordering a constant
     * shifts every later ordinal and makes generateItemValues(String) read the wrong fields. The
     * trailing numbers restate ordinals; for example, the unnumbered ETO and EFR are 84 and 85.
     */
    public enum ItemColumn {
        ITEM_CODE, // 0
        ITEM_DESCRIPTION, // 1
        CATEGORY, // 2
        PRICE, // 3
        BALANCE, // 4
        MANUFACTURING_CODE, // 5
        PHYSICAL_CHECK, // 6
        SERIAL_CONTROL,
        COMPONENT,
        OPTION_COUNT,
        DISPLAY,
        IMAGE_LOCATION,
        ORDER,
        ITEM_TYPE_UUID,
        TAX,
        PRICE_TITLE, // 15
        ALL_CATEGORY, // 16
        PRICE_CHANGEABLE, // 17
        REORDER_LEVEL, // 18
        MAX_LEVEL, // 19
        SET, // 20
        STATUS, // 21
        LOCATION, // 22
        TOURISM_TAX_AMOUNT, // 23
        TOURISM_TAX_TYPE, // 24
        TOURISM_TAX_ENABLED, // 25
        MUST_SERVICE, // 26
        OPTION_LIMIT, // 27
        AUTO_HIDE, // 28
        BUTTON_COLOR, // 29
        PROPERTIES_NAME, // 30
        MODEL_NAME, // 31
        MINIMUM_PRICE, // 32
        CUSTOMER_CHECK, // 33
        QUANTITY_BY_TIME, // 34
        SERIAL_CONTROL_ONLINE, // 35
        NON_PROFIT, // 36
        QUANTITY_LIMIT, // 37
        DISCOUNT_QUANTITY_LIMIT, // 38
        AUTO_PETTY_CASH_OUT, // 39
        ADD_TO_LOCKER, // 40
        CUSTOM_EXPIRY_CONTROL, // 41
        MANUFACTURING_EXPIRY_CONTROL, // 42
        MUST_CHANGE_QUANTITY, // 43
        MUST_CHANGE_PRICE, // 44
        MAX_COMMISSION, // 45
        BATCH, // 46
        QUANTITY_CHANGE, // 47
        MINIMUM_QUANTITY, // 48
        QUANTITY_TOTAL, // 49
        QUANTITY,
        MEMBERSHIP_FIXED_PRICE,
        MEMBERSHIP_FIXED_PRICE_ENABLE,
        PROMOTION_TIME_TYPE,
        EFFECTIVE_WEEKDAYS,
        TIME_TO,
        TIME_FROM,
        DISCOUNT_TYPE,
        DISCOUNT, // 58
        CATEGORY_DESCRIPTION, // 59
        VENDOR_CODE, // 60
        VENDOR_NAME, // 61
        TAX_CODE, // 62
        TAX_TYPE, // 63
        TAX_ENABLED, // 64
        INVENTORY_TRANSACTION_DATE, // 65
        POS_TRANSACTION_DATE, // 66
        STOCK_VALUE, // 67
        ITEM_OPTION, // 68
        PROPERTIES_ID, // 69
        AFFILIATE_MDOEL,  // 70
        REDEEMABLE, // 71
        STANDARD_PRICE, // 72
        SALES_AGENT_COMMISSION, // 73
        ALL_BRANCH, // 74
        BARCODE_UUID, // 75
        BARCODE_SET_NAME, // 76
        CONSIGNMENT, // 77
        MEMBER_CATEGORY_UUID, // 78
        EXPIRED_UUID, // 79
        INITIATE_UUID, // 80
        PAYMENT_TYPE_ID, // 81
        ITEM_TYPE, // 82
        REMARK, // 83
        ETO,
        EFR,
        COST, // 86
        COST_TYPE, // 87
        CATEGORY_UUID, // 88
        UNIT_NAME, // 89
        UNIT_UUID, // 90
        PRICE_UUID, // 91
        ITEM_UUID, // 92
        NICKNAME // 93
    }

    /**
     * Built in onResume from the header buttons. setFilterSort asks it for sort directions, and
     * onSaveInstanceState saves them.
     */
    private TableSearchHelperTest mTableSearchHelper;

    /**
     * Callback that hands a search filter to a listener when search is chosen.
     */
    interface OnOptionClickListener {
        void onSearchClicked(ItemListFilterParcelable filterParcelable);
    }

    /**
     * Only one of these two is created in onCreate, chosen by isStandalone. Every later open,
     * query and close branches on the same flag and uses the matching one.
     */
    private ItemDataSource mItemDataSource;
    private ItemDataSourceBMO mItemDataSourceBMO;

    private RecyclerView mRecyclerView;
    private TextView mTextEmptyView;

    private ItemAdapter mAdapter;

    /**
     * Sort-direction flags per column. Saved in the bundle and passed to the search helper in
     * onResume; it stays null when there is no saved state.
     */
    private boolean[] mAscendingValues;
    /**
     * Zero-based page index. The query provider reads it, and the adapter multiplies it by 50 to
     * number rows.
     */
    private int mPage;

    private Button mButtonItem;
    private Button mButtonDescription;
    private Button mButtonCategory;
    private Button mButtonPrice;
    private Button mButtonBalance;
    private Button mButtonManufacturingCode;
    private Button mButtonSet;
    private Button mButtonStatus;
    private Button mButtonLocation;
    private Button mButtonTaxAmount;

    /**
     * Floating button that opens ItemActivity with no item extra, unlike the details action.
     */
    public FloatingActionButton mButtonAddItem;

    /**
     * Restores state and opens the data source for the current mode. It also builds the adapter
     * and wires the long-press popup and the query provider that every filter call later uses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Restore state of fragment
        if (savedInstanceState != null) {
            // A bundle without this key yields null, which the next check replaces with an empty
            // filter.
            filterParcelable = savedInstanceState.getParcelable(SAVED_FILTER);
        }
        // Also covers the first creation. Afterwards filterParcelable is never null for the casts
        // in the query provider, setFilterSort and onResume.
        if (filterParcelable == null) {
            filterParcelable = new ItemListFilterParcelable();
        }

        if (savedInstanceState != null) {
            mAscendingValues = savedInstanceState.getBooleanArray(SAVED_ASCENDING_VALUES);
        }

        // The source opened here is closed in onPause and reopened in onResume, so open and close
        // stay paired over the fragment's life.
        if (isStandalone) {
            mItemDataSourceBMO = new ItemDataSourceBMO(getContext());
            mItemDataSourceBMO.open();
        } else {
            mItemDataSource = new ItemDataSource(getContext());
            mItemDataSource.open();
        }
        // Defaults to the first page. A saved page replaces it so paging continues where it
        // stopped after recreation.
        mPage = 0;
        if (savedInstanceState != null) {
            mPage = savedInstanceState.getInt(SAVED_PAGE);
        }
        // The page and mode must be set before any view holder is created, because each
        // ItemViewHolder reads isStandalone in its constructor to hide the tax cells.
        mAdapter = new ItemAdapter();
        mAdapter.setPage(mPage);
        mAdapter.setStandalone(isStandalone);
        // A long-press on a row shows the action popup for the row the adapter has moved the
        // cursor to.
        mAdapter.setOnItemLongClickListener((view, cursor) -> {
            createPopupMenu(view, cursor);
        });
        // The filter constraint is ignored. Each query is driven only by the current
        // filterParcelable and mPage, so callers change those and then call filter(""). The
        // standalone method name is getFilteredItem and the networked one is getFilteredItems.
        mAdapter.setFilterQueryProvider((constraint) -> {
            if (isStandalone) {
                return mItemDataSourceBMO.getFilteredItem((ItemListFilterParcelable) filterParcelable, mPage);
            } else {
                return mItemDataSource.getFilteredItems((ItemListFilterParcelable) filterParcelable, mPage);
            }
        });
    }

    /**
     * Builds the per-row action menu and keeps the cursor position, so the choice made later reads
     * the same row.
     */
    private void createPopupMenu(View view, Cursor cursor) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        // Entries are addressed by position below as well as by id, so the entry order of
        // popup_item_list must stay as it is.
        menuInflater.inflate(R.menu.popup_item_list, popupMenu.getMenu());
        // The shared cursor may have moved by the time an entry is chosen.
        final int position = cursor.getPosition();

        popupMenu.setOnMenuItemClickListener((item) -> {
            cursor.moveToPosition(position);
            switch (item.getItemId()) {
                case (R.id.action_item_receive):
                    showItemReceive(getItemUUID(cursor));
                    break;
                case (R.id.action_details):
                    showItemDetails(cursor);
                    break;
                case (R.id.action_images):
                    showImage(getItemUUID(cursor));
                    break;
                case (R.id.action_transaction_list):
                    showTransactionList(getItemUUID(cursor));
                    break;
            }
            return true;
        });

        // Hides the popup entries at positions 1 and 2 of popup_item_list (Item Receive and
        // Transaction List, which read only the local tables) in networked mode. Which entries
        // these are depends on the order of that menu's entries.
        if (!isStandalone) {
            popupMenu.getMenu().getItem(1).setVisible(false);
            popupMenu.getMenu().getItem(2).setVisible(false);
        }

        // Standalone mode keeps Item Receive and Transaction List but hides the entry at position
        // 3.
        if (isStandalone) {
            popupMenu.getMenu().getItem(3).setVisible(false);
        }

        popupMenu.show();
    }

    /**
     * Gets the item's UUID from the full value array. Standalone reads it from named columns;
     * networked splits the "value" record. Either way the UUID sits at
     * ItemActivity.ItemColumn.ITEM_UUID.
     */
    private String getItemUUID(Cursor cursor) {
        if (isStandalone) {
            return generateItemValues(cursor)[ItemActivity.ItemColumn.ITEM_UUID.ordinal()];
        }
        return generateItemValues(cursor.getString(cursor.getColumnIndex(
                "value")))[ItemActivity.ItemColumn.ITEM_UUID.ordinal()];
    }

    /**
     * Opens ItemActivity with the row converted to ItemActivity's value array, so the item opens
     * prefilled instead of blank as from the add button.
     */
    private void showItemDetails(Cursor cursor) {
        Intent intent = new Intent(getContext(), ItemActivity.class);

        if (isStandalone) {
            intent.putExtra("com.MiroTor.ItemActivity.INTENT_ITEM_STRING", generateItemValues(cursor));
        } else {
            intent.putExtra("com.MiroTor.ItemActivity.INTENT_ITEM_STRING",
                    generateItemValues(cursor.getString(cursor.getColumnIndex(
                            "value"))));
        }
        startActivity(intent);
        // Slides the new screen in from the right; the other show methods use the same transition.
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Passes only the UUID; the transaction screen works from that key alone.
     */
    private void showTransactionList(String uuid) {
        Intent intent = new Intent(getContext(), ItemTransactionActivity.class);

        intent.putExtra("com.MiroTor.ItemTransactionActivity.INTENT_ITEM_UUID", uuid);
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Same pattern as showTransactionList, for the receive screen.
     */
    private void showItemReceive(String itemUuid) {
        Intent intent = new Intent(getContext(), ItemReceiveActivity.class);
        intent.putExtra("com.MiroTor.ItemReceiveActivity.INTENT_ITEM_UUID", itemUuid);
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void showImage(String itemUUID) {
        Intent intent = new Intent(getContext(), ItemListImageActivity.class);
        intent.putExtra("com.mirotor.ItemListImageActivity.INTENT_ITEM_UUID", itemUUID);
        // Started for a result so onActivityResult can show the message returned under
        // REQUEST_UPLOAD_IMAGE.
        startActivityForResult(intent, REQUEST_UPLOAD_IMAGE);
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Standalone conversion: copies named local columns into slots indexed by
     * ItemActivity.ItemColumn ordinals. Only listed fields are filled; the rest stay null until
     * ItemActivity.setInitialValues processes the array. Column names here must match what
     * ItemDataSourceBMO returns.
     */
    private String[] generateItemValues(Cursor cursor) {
        // Sized from ItemActivity's enum, not this fragment's, because the array is handed to
        // ItemActivity.
        String[] values = new String[ItemActivity.ItemColumn.values().length];

        values[ItemActivity.ItemColumn.NAME.ordinal()] =
                cursor.getString(cursor.getColumnIndex("itemcode"));
        values[ItemActivity.ItemColumn.NICKNAME.ordinal()] =
                cursor.getString(cursor.getColumnIndex("nickname"));
        values[ItemActivity.ItemColumn.DESCRIPTION.ordinal()] =
                cursor.getString(cursor.getColumnIndex("itemdesc"));
        values[ItemActivity.ItemColumn.MANUFACTURING_CODE.ordinal()] =
                cursor.getString(cursor.getColumnIndex("mfgcode"));
        values[ItemActivity.ItemColumn.CATEGORY.ordinal()] =
                cursor.getString(cursor.getColumnIndex("cat"));
        values[ItemActivity.ItemColumn.CATEGORY_UUID.ordinal()] =
                cursor.getString(cursor.getColumnIndex("categoryuuid"));
        values[ItemActivity.ItemColumn.UNIT_UUID.ordinal()] =
                cursor.getString(cursor.getColumnIndex("usageunituuid"));
        values[ItemActivity.ItemColumn.PRICE.ordinal()] =
                cursor.getString(cursor.getColumnIndex("price"));
        values[ItemActivity.ItemColumn.PRICE_UUID.ordinal()] =
                cursor.getString(cursor.getColumnIndex("priceuuid"));
        values[ItemActivity.ItemColumn.ITEM_UUID.ordinal()] =
                cursor.getString(cursor.getColumnIndex("itemuuid"));
        values[ItemActivity.ItemColumn.PHYSICAL_CHECK.ordinal()] =
                cursor.getString(cursor.getColumnIndex("physicalcheck"));
        values[ItemActivity.ItemColumn.UNIT_NAME.ordinal()] =
                cursor.getString(cursor.getColumnIndex("unitname"));
        values[ItemActivity.ItemColumn.COST.ordinal()] =
                cursor.getString(cursor.getColumnIndex("cost"));
        values[ItemActivity.ItemColumn.COST_TYPE.ordinal()] =
                cursor.getString(cursor.getColumnIndex("costtype"));
        values[ItemActivity.ItemColumn.DISPLAY.ordinal()] =
                cursor.getString(cursor.getColumnIndex("display"));
        values[ItemActivity.ItemColumn.PRICE_CHANGEABLE.ordinal()] =
                cursor.getString(cursor.getColumnIndex("pricechangeable"));
        values[ItemActivity.ItemColumn.TAX_TYPE.ordinal()] =
                cursor.getString(cursor.getColumnIndex("tax_type"));
        values[ItemActivity.ItemColumn.TAX_ENABLED.ordinal()] =
                cursor.getString(cursor.getColumnIndex("tax_enabled"));
        values[ItemActivity.ItemColumn.TAX_AMOUNT.ordinal()] =
                cursor.getString(cursor.getColumnIndex("tax_amount"));
        values[ItemActivity.ItemColumn.REORDER.ordinal()] =
                cursor.getString(cursor.getColumnIndex("reorderlevel"));
        values[ItemActivity.ItemColumn.SERIAL_CONTROL.ordinal()] =
                cursor.getString(cursor.getColumnIndex("serial_ctrl"));
        values[ItemActivity.ItemColumn.PRICE_TITLE.ordinal()] =
                cursor.getString(cursor.getColumnIndex("price_title"));
        values[ItemActivity.ItemColumn.PAYMENT_TYPE.ordinal()] =
                cursor.getString(cursor.getColumnIndex("payment_type_id"));
        values[ItemActivity.ItemColumn.CONSIGNMENT.ordinal()] =
                cursor.getString(cursor.getColumnIndex("consignment"));
        values[ItemActivity.ItemColumn.BARCODE_SET.ordinal()] =
                cursor.getString(cursor.getColumnIndex("barcodeuuid"));
        values[ItemActivity.ItemColumn.BARCODE_SET_NAME.ordinal()] =
                cursor.getString(cursor.getColumnIndex("barcode_set_name"));
        values[ItemActivity.ItemColumn.ALL_CATEGORIES.ordinal()] =
                cursor.getString(cursor.getColumnIndex("allcategory"));
        values[ItemActivity.ItemColumn.ALL_BRANCHES.ordinal()] =
                cursor.getString(cursor.getColumnIndex("allbranch"));
        values[ItemActivity.ItemColumn.SALES_AGENT_COMMISSION.ordinal()] =
                cursor.getString(cursor.getColumnIndex("sales_agent_comm_entitle"));
        values[ItemActivity.ItemColumn.REDEEMABLE.ordinal()] =
                cursor.getString(cursor.getColumnIndex("redeemable"));
        values[ItemActivity.ItemColumn.AFFILIATE_MODEL.ordinal()] =
                cursor.getString(cursor.getColumnIndex("affiliate_model"));
        values[ItemActivity.ItemColumn.PROPERTIES_ID.ordinal()] =
                cursor.getString(cursor.getColumnIndex("propertiesid"));
        values[ItemActivity.ItemColumn.TAX_CODE.ordinal()] =
                cursor.getString(cursor.getColumnIndex("tax_code"));
        values[ItemActivity.ItemColumn.MINIMUM_PRICE.ordinal()] =
                cursor.getString(cursor.getColumnIndex("min_price"));
        // The status column name depends on the mode: item_status in standalone mode, status
        // otherwise.
        if (isStandalone) {
            values[ItemActivity.ItemColumn.STATUS.ordinal()] =
                    cursor.getString(cursor.getColumnIndex("item_status"));
        } else {
            values[ItemActivity.ItemColumn.STATUS.ordinal()] =
                    cursor.getString(cursor.getColumnIndex("status"));
        }
        values[ItemActivity.ItemColumn.OPTIONS_LIMIT.ordinal()] =
                cursor.getString(cursor.getColumnIndex("options_limit"));
        // The returned array is whatever setInitialValues produces from the partly filled array.
        return ItemActivity.setInitialValues(values);
    }

    /**
     * Networked conversion: splits one delimited record, whose positions follow this fragment's
     * ItemColumn, and copies fields into ItemActivity's layout. The split must give at least 94
     * entries, because NICKNAME at ordinal 93 is read; a shorter record throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] generateItemValues(String string) {
        String[] previousValues = FormatHelper.splitInputString(string);
//        Set default values
        String[] values = ItemActivity.createInitialValues();

        // Each line maps a source position to a target slot. For example, ItemColumn.PRICE is
        // ordinal 3, so previousValues[3] goes to ItemActivity's PRICE slot. Fields not copied
        // keep createInitialValues' defaults.
        values[ItemActivity.ItemColumn.NAME.ordinal()] =
                previousValues[ItemColumn.ITEM_CODE.ordinal()];
        values[ItemActivity.ItemColumn.NICKNAME.ordinal()] =
                previousValues[ItemColumn.NICKNAME.ordinal()];
        values[ItemActivity.ItemColumn.DESCRIPTION.ordinal()] =
                previousValues[ItemColumn.ITEM_DESCRIPTION.ordinal()];
        values[ItemActivity.ItemColumn.MANUFACTURING_CODE.ordinal()] =
                previousValues[ItemColumn.MANUFACTURING_CODE.ordinal()];
        values[ItemActivity.ItemColumn.CATEGORY.ordinal()] =
                previousValues[ItemColumn.CATEGORY.ordinal()];
        values[ItemActivity.ItemColumn.CATEGORY_UUID.ordinal()] =
                previousValues[ItemColumn.CATEGORY_UUID.ordinal()];
        values[ItemActivity.ItemColumn.UNIT_UUID.ordinal()] =
                previousValues[ItemColumn.UNIT_UUID.ordinal()];
        values[ItemActivity.ItemColumn.PRICE.ordinal()] =
                previousValues[ItemColumn.PRICE.ordinal()];
        values[ItemActivity.ItemColumn.PRICE_UUID.ordinal()] =
                previousValues[ItemColumn.PRICE_UUID.ordinal()];
        values[ItemActivity.ItemColumn.ITEM_UUID.ordinal()] =
                previousValues[ItemColumn.ITEM_UUID.ordinal()];
        values[ItemActivity.ItemColumn.PHYSICAL_CHECK.ordinal()] =
                previousValues[ItemColumn.PHYSICAL_CHECK.ordinal()];
        values[ItemActivity.ItemColumn.UNIT_NAME.ordinal()] =
                previousValues[ItemColumn.UNIT_NAME.ordinal()];
        values[ItemActivity.ItemColumn.COST.ordinal()] =
                previousValues[ItemColumn.COST.ordinal()];
        values[ItemActivity.ItemColumn.COST_TYPE.ordinal()] =
                previousValues[ItemColumn.COST_TYPE.ordinal()];
        values[ItemActivity.ItemColumn.DISPLAY.ordinal()] =
                previousValues[ItemColumn.DISPLAY.ordinal()];
        values[ItemActivity.ItemColumn.PRICE_CHANGEABLE.ordinal()] =
                previousValues[ItemColumn.PRICE_CHANGEABLE.ordinal()];
        values[ItemActivity.ItemColumn.DISCOUNT.ordinal()] =
                previousValues[ItemColumn.DISCOUNT.ordinal()];
        values[ItemActivity.ItemColumn.DISCOUNT_TYPE.ordinal()] =
                previousValues[ItemColumn.DISCOUNT_TYPE.ordinal()];
        values[ItemActivity.ItemColumn.TAX_TYPE.ordinal()] =
                previousValues[ItemColumn.TAX_TYPE.ordinal()];
        values[ItemActivity.ItemColumn.TAX_ENABLED.ordinal()] =
                previousValues[ItemColumn.TAX_ENABLED.ordinal()];
        // Some names differ between the two enums. Source TAX (ordinal 14) fills TAX_AMOUNT, and
        // REORDER_LEVEL (18) fills REORDER.
        values[ItemActivity.ItemColumn.TAX_AMOUNT.ordinal()] =
                previousValues[ItemColumn.TAX.ordinal()];
        values[ItemActivity.ItemColumn.REORDER.ordinal()] =
                previousValues[ItemColumn.REORDER_LEVEL.ordinal()];
        values[ItemActivity.ItemColumn.SERIAL_CONTROL.ordinal()] =
                previousValues[ItemColumn.SERIAL_CONTROL.ordinal()];
        values[ItemActivity.ItemColumn.SERIAL_CONTROL_ONLINE.ordinal()] =
                previousValues[ItemColumn.SERIAL_CONTROL_ONLINE.ordinal()];
        values[ItemActivity.ItemColumn.BATCH.ordinal()] =
                previousValues[ItemColumn.BATCH.ordinal()];
        values[ItemActivity.ItemColumn.MANUFACTURING_EXPIRY_CONTROL.ordinal()] =
                previousValues[ItemColumn.MANUFACTURING_EXPIRY_CONTROL.ordinal()];
        values[ItemActivity.ItemColumn.CUSTOM_EXPIRY_CONTROL.ordinal()] =
                previousValues[ItemColumn.CUSTOM_EXPIRY_CONTROL.ordinal()];
        values[ItemActivity.ItemColumn.MUST_CHANGE_PRICE.ordinal()] =
                previousValues[ItemColumn.MUST_CHANGE_PRICE.ordinal()];
        values[ItemActivity.ItemColumn.MUST_CHANGE_QUANTITY.ordinal()] =
                previousValues[ItemColumn.MUST_CHANGE_QUANTITY.ordinal()];
        values[ItemActivity.ItemColumn.REMARK.ordinal()] =
                previousValues[ItemColumn.REMARK.ordinal()];
        values[ItemActivity.ItemColumn.PRICE_TITLE.ordinal()] =
                previousValues[ItemColumn.PRICE_TITLE.ordinal()];
        values[ItemActivity.ItemColumn.PAYMENT_TYPE.ordinal()] =
                previousValues[ItemColumn.PAYMENT_TYPE_ID.ordinal()];
        values[ItemActivity.ItemColumn.ITEM_TYPE.ordinal()] =
                previousValues[ItemColumn.ITEM_TYPE.ordinal()];
        values[ItemActivity.ItemColumn.ITEM_TYPE_UUID.ordinal()] =
                previousValues[ItemColumn.ITEM_TYPE_UUID.ordinal()];
        values[ItemActivity.ItemColumn.CONSIGNMENT.ordinal()] =
                previousValues[ItemColumn.CONSIGNMENT.ordinal()];
        // Source BARCODE_UUID (75) fills ItemActivity's BARCODE_SET slot, and AFFILIATE_MDOEL (70)
        // fills AFFILIATE_MODEL.
        values[ItemActivity.ItemColumn.BARCODE_SET.ordinal()] =
                previousValues[ItemColumn.BARCODE_UUID.ordinal()];
        values[ItemActivity.ItemColumn.BARCODE_SET_NAME.ordinal()] =
                previousValues[ItemColumn.BARCODE_SET_NAME.ordinal()];
        values[ItemActivity.ItemColumn.ALL_CATEGORIES.ordinal()] =
                previousValues[ItemColumn.ALL_CATEGORY.ordinal()];
        values[ItemActivity.ItemColumn.ALL_BRANCHES.ordinal()] =
                previousValues[ItemColumn.ALL_BRANCH.ordinal()];
        values[ItemActivity.ItemColumn.SALES_AGENT_COMMISSION.ordinal()] =
                previousValues[ItemColumn.SALES_AGENT_COMMISSION.ordinal()];
        values[ItemActivity.ItemColumn.MAXIMUM_COMMISSION.ordinal()] =
                previousValues[ItemColumn.MAX_COMMISSION.ordinal()];
        values[ItemActivity.ItemColumn.REDEEMABLE.ordinal()] =
                previousValues[ItemColumn.REDEEMABLE.ordinal()];
        values[ItemActivity.ItemColumn.AFFILIATE_MODEL.ordinal()] =
                previousValues[ItemColumn.AFFILIATE_MDOEL.ordinal()];
        values[ItemActivity.ItemColumn.PROPERTIES_ID.ordinal()] =
                previousValues[ItemColumn.PROPERTIES_ID.ordinal()];
        // Source LOCATION (22) fills ItemActivity's LOCATION_UUID slot.
        values[ItemActivity.ItemColumn.LOCATION_UUID.ordinal()] =
                previousValues[ItemColumn.LOCATION.ordinal()];
        values[ItemActivity.ItemColumn.TAX_CODE.ordinal()] =
                previousValues[ItemColumn.TAX_CODE.ordinal()];
        values[ItemActivity.ItemColumn.MINIMUM_PRICE.ordinal()] =
                previousValues[ItemColumn.MINIMUM_PRICE.ordinal()];
        values[ItemActivity.ItemColumn.STATUS.ordinal()] =
                previousValues[ItemColumn.STATUS.ordinal()];
        values[ItemActivity.ItemColumn.BUTTON_COLOR.ordinal()] =
                previousValues[ItemColumn.BUTTON_COLOR.ordinal()];
        values[ItemActivity.ItemColumn.CUSTOMER_CHECK.ordinal()] =
                previousValues[ItemColumn.CUSTOMER_CHECK.ordinal()];
        values[ItemActivity.ItemColumn.QUANTITY_BY_TIME.ordinal()] =
                previousValues[ItemColumn.QUANTITY_BY_TIME.ordinal()];
        values[ItemActivity.ItemColumn.ADD_TO_LOCKER.ordinal()] =
                previousValues[ItemColumn.ADD_TO_LOCKER.ordinal()];
        values[ItemActivity.ItemColumn.MAX_LEVEL.ordinal()] =
                previousValues[ItemColumn.MAX_LEVEL.ordinal()];
        values[ItemActivity.ItemColumn.AUTO_PETTY_CASH_OUT.ordinal()] =
                previousValues[ItemColumn.AUTO_PETTY_CASH_OUT.ordinal()];
        values[ItemActivity.ItemColumn.DISCOUNT_QUANTITY_LIMIT.ordinal()] =
                previousValues[ItemColumn.DISCOUNT_QUANTITY_LIMIT.ordinal()];
        values[ItemActivity.ItemColumn.QUANTITY_LIMIT.ordinal()] =
                previousValues[ItemColumn.QUANTITY_LIMIT.ordinal()];
        values[ItemActivity.ItemColumn.NON_PROFIT.ordinal()] =
                previousValues[ItemColumn.NON_PROFIT.ordinal()];
        values[ItemActivity.ItemColumn.AUTO_HIDE.ordinal()] =
                previousValues[ItemColumn.AUTO_HIDE.ordinal()];
        values[ItemActivity.ItemColumn.OPTIONS_LIMIT.ordinal()] =
                previousValues[ItemColumn.OPTION_LIMIT.ordinal()];
        values[ItemActivity.ItemColumn.MUST_SERVICE.ordinal()] =
                previousValues[ItemColumn.MUST_SERVICE.ordinal()];
        // The target constant is spelled TOURISM_TAX_EMABLED in ItemActivity's enum.
        values[ItemActivity.ItemColumn.TOURISM_TAX_EMABLED.ordinal()] =
                previousValues[ItemColumn.TOURISM_TAX_ENABLED.ordinal()];
        values[ItemActivity.ItemColumn.TOURISM_TAX_TYPE.ordinal()] =
                previousValues[ItemColumn.TOURISM_TAX_TYPE.ordinal()];
        values[ItemActivity.ItemColumn.TOURISM_TAX_AMOUNT.ordinal()] =
                previousValues[ItemColumn.TOURISM_TAX_AMOUNT.ordinal()];
        return values;
    }

    /**
     * Cursor-backed adapter for both modes. It is static, so it sees the fragment only through its
     * setters. It registers itself as the long-click listener of every row view and turns the
     * click back into a cursor position.
     */
    private static class ItemAdapter extends RecyclerViewCursorAdapter<ItemAdapter.ItemViewHolder> implements View.OnLongClickListener {
        private int page;
        private boolean isStandalone;

        private OnItemClickListener onItemClickListener;
        private OnItemLongClickListener onItemLongClickListener;
        /**
         * The fragment sets only the long-click listener. The click and cursor-change callbacks
         * fire only if a caller sets them.
         */
        private OnCursorChangeListener onCursorChangeListener;

        public ItemAdapter() {
            page = 0;
            isStandalone = false;
        }

        /**
         * Affects only the row numbers drawn by later binds. It does not refetch; the fragment
         * filters afterwards.
         */
        public void setPage(int page) {
            this.page = page;
        }

        /**
         * The Boolean is unboxed into the primitive field, so a null argument throws
         * NullPointerException.
         */
        public void setStandalone(Boolean isStandalone) {
            this.isStandalone = isStandalone;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void setOnItemLongClickListener(ItemAdapter.OnItemLongClickListener onItemLongClickListener) {
            this.onItemLongClickListener = onItemLongClickListener;
        }

        public void setOnCursorChangeListener(OnCursorChangeListener onCursorChangeListener) {
            this.onCursorChangeListener = onCursorChangeListener;
        }

        /**
         * Lets a listener react to each new result set after the parent adapter has swapped it in.
         */
        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);

            if (onCursorChangeListener != null) {
                onCursorChangeListener.onCursorChanged(cursor);
            }
        }

        /**
         * Inflates one row without attaching it; RecyclerView adds it itself. The adapter itself
         * is set as the long-click handler.
         */
        @NonNull
        @Override
        public ItemAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_item_list_entry, parent, false);
            view.setOnLongClickListener(this);
            return new ItemAdapter.ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemAdapter.ItemViewHolder holder, Cursor cursor) {
            // Passes the current page so the holder can number rows across pages.
            holder.bindData(cursor, page);
        }

        /**
         * Finds the pressed row from the view's layout position and moves the shared cursor there
         * before calling back. This is why createPopupMenu saves the position: the cursor may move
         * again before a menu entry is chosen.
         */
        @Override
        public boolean onLongClick(View view) {
            if (onItemLongClickListener != null) {
                // Assumes row views are direct children of the RecyclerView. NO_POSITION, for a
                // row being laid out or removed, is skipped with no callback.
                int position = ((RecyclerView) view.getParent()).getChildLayoutPosition(view);

                if (position != RecyclerView.NO_POSITION) {
                    Cursor cursor = getCursor();
                    cursor.moveToPosition(position);

                    onItemLongClickListener.onItemLongClicked(view, cursor);
                }
            }
            // Returning false leaves the long-click unconsumed.
            return false;
        }

        interface OnItemClickListener {
            void onItemClicked(View view, Cursor cursor);
        }

        interface OnItemLongClickListener {
            void onItemLongClicked(View view, Cursor cursor);
        }

        interface OnCursorChangeListener {
            void onCursorChanged(Cursor cursor);
        }

        /**
         * Inner, not static, so it reads the adapter's isStandalone when it is built; flipping the
         * flag later does not re-show cells in existing holders.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            final TextView textIndex;
            final TextView textItem;
            final TextView textDescription;
            final TextView textCategory;
            final TextView textPrice;
            final TextView textTaxAmount;
            final View viewTaxAmountLine;
            final TextView textBalance;
            final TextView textManufacturingCode;
            final TextView textSet;
            final TextView textStatus;
            final TextView textLocation;

            ItemViewHolder(View view) {
                super(view);
                textIndex = view.findViewById(R.id.index);
                textItem = view.findViewById(R.id.item_name);
                textDescription = view.findViewById(R.id.item_description);
                textCategory = view.findViewById(R.id.item_category);
                textPrice = view.findViewById(R.id.item_price);
                textTaxAmount = view.findViewById(R.id.item_tax_amount);
                viewTaxAmountLine = view.findViewById(R.id.item_tax_amount_line);
                // Networked rows have no tax amount cell, matching the header hidden in
                // onCreateView.
                if (!isStandalone) {
                    textTaxAmount.setVisibility(View.GONE);
                    viewTaxAmountLine.setVisibility(View.GONE);
                }
                textBalance = view.findViewById(R.id.item_balance);
                textManufacturingCode = view.findViewById(R.id.item_manufacturing_code);
                textSet = view.findViewById(R.id.item_set);
                textStatus = view.findViewById(R.id.item_status);
                textLocation = view.findViewById(R.id.item_location);
            }

            /**
             * Reads different column names per mode, because the two data sources expose different
             * schemas. Standalone rows also fill the tax amount.
             */
            public void bindData(Cursor cursor, int page) {
                // Rows are numbered across pages of 50 entries
                if (isStandalone) {
                    // Example: page 2, cursor position 0 gives 0 + 1 + 2 × 50 = 101.
                    textIndex.setText(String.format(Locale.US, "%d", cursor.getPosition() +
                            1 + (page * 50)));
                    textItem.setText(cursor.getString(cursor.getColumnIndex("itemcode")));
                    textDescription.setText(cursor.getString(cursor.getColumnIndex("itemdesc")));
                    textCategory.setText(cursor.getString(cursor.getColumnIndex("cat")));
                    textPrice.setText(cursor.getString(cursor.getColumnIndex("price")));
                    textTaxAmount.setText(cursor.getString(cursor.getColumnIndex("tax_amount")));
                    textBalance.setText(cursor.getString(cursor.getColumnIndex("onhand")));
                    textManufacturingCode.setText(cursor.getString(cursor.getColumnIndex("mfgcode")));
                    textSet.setText(cursor.getString(cursor.getColumnIndex("set_count")));
                    textStatus.setText(cursor.getString(cursor.getColumnIndex("item_status")));
                    textLocation.setText(cursor.getString(cursor.getColumnIndex("locname")));
                } else {
                    textIndex.setText(String.format(Locale.US, "%d", cursor.getPosition() +
                            1 + (page * 50)));
                    textItem.setText(cursor.getString(cursor.getColumnIndex("name")));
                    textDescription.setText(cursor.getString(cursor.getColumnIndex("description")));
                    textCategory.setText(cursor.getString(cursor.getColumnIndex("category")));
                    textPrice.setText(cursor.getString(cursor.getColumnIndex("price")));
                    textBalance.setText(cursor.getString(cursor.getColumnIndex("balance")));
                    textManufacturingCode.setText(cursor.getString(cursor.getColumnIndex("manufacturing_code")));
                    textSet.setText(cursor.getString(cursor.getColumnIndex("column_set")));
                    textStatus.setText(cursor.getString(cursor.getColumnIndex("status")));
                    textLocation.setText(cursor.getString(cursor.getColumnIndex("location")));
                }
            }
        }
    }

    /**
     * Runs when a column header is clicked. It records the clicked column in both the search
     * helper and the filter, then reloads page data through updateFilter.
     */
    private void setFilterSort(int columnIndex) {
        ItemListFilterParcelable itemListFilterParcelable = (ItemListFilterParcelable) filterParcelable;
        // Called before isColumnAscending, so the direction read next reflects whatever state this
        // call leaves.
        mTableSearchHelper.setSearchColumn(columnIndex);

        itemListFilterParcelable.setSortColumn(columnIndex);
        itemListFilterParcelable.setAscending(mTableSearchHelper.isColumnAscending(columnIndex));

        updateFilter();
    }

    /**
     * Inflates the list layout and wires each header button to sort by its column. It also sets up
     * the add-item button.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_item_list, viewGroup, false);

        mProgressBar = view.findViewById(R.id.item_list_progress);

        // The tax amount header and its divider show only in standalone mode, matching the row
        // cells.
        if (!isStandalone) {
            view.findViewById(R.id.item_list_header_tax_amount).setVisibility(View.GONE);
            view.findViewById(R.id.item_list_tax_amount_line).setVisibility(View.GONE);
        }

        // Each header passes its own SORT constant; onResume gives these same buttons to the
        // search helper.
        mButtonItem = view.findViewById(R.id.item_list_header_item);
        mButtonItem.setOnClickListener((v) -> {
            setFilterSort(ItemListFilterParcelable.SORT_ITEM);
        });
        mButtonDescription = view.findViewById(R.id.item_list_header_description);
        mButtonDescription.setOnClickListener((v) -> {
            setFilterSort(ItemListFilterParcelable.SORT_DESCRIPTION);
        });
        mButtonCategory = view.findViewById(R.id.item_list_header_category);
        mButtonCategory.setOnClickListener((v) -> {
            setFilterSort(ItemListFilterParcelable.SORT_CATEGORY);
        });
        mButtonPrice = view.findViewById(R.id.item_list_header_price);
        mButtonPrice.setOnClickListener((v) -> {
            setFilterSort(ItemListFilterParcelable.SORT_PRICE);
        });
        mButtonBalance = view.findViewById(R.id.item_list_header_balance);
        mButtonBalance.setOnClickListener((v) -> {
            setFilterSort(ItemListFilterParcelable.SORT_BALANCE);
        });
        mButtonManufacturingCode = view.findViewById(R.id.item_list_header_manufacturing_code);
        mButtonManufacturingCode.setOnClickListener((v) -> {
            setFilterSort(ItemListFilterParcelable.SORT_MANUFACTURING_CODE);
        });
        mButtonSet = view.findViewById(R.id.item_list_header_set);
        mButtonSet.setOnClickListener((v) -> {
            setFilterSort(ItemListFilterParcelable.SORT_SET);
        });
        mButtonStatus = view.findViewById(R.id.item_list_header_status);
        mButtonStatus.setOnClickListener((v) -> {
            setFilterSort(ItemListFilterParcelable.SORT_STATUS);
        });
        mButtonLocation = view.findViewById(R.id.item_list_header_location);
        mButtonLocation.setOnClickListener((v) -> {
            setFilterSort(ItemListFilterParcelable.SORT_LOCATION);
        });

        mRecyclerView = view.findViewById(android.R.id.list);
        mTextEmptyView = view.findViewById(R.id.empty_view);

        mButtonAddItem = view.findViewById(R.id.item_list_add_item);

        mButtonAddItem.setOnClickListener((v) -> {
            Intent intent = new Intent(getContext(), ItemActivity.class);
            startActivity(intent);
        });
        return view;
    }

    /**
     * Runs a first load once the options menu exists.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mAdapter.getFilter().filter("");
    }

    /**
     * Inherited refresh hook. It asks the server for the item list; the reply arrives in
     * onMessageReceived.
     */
    @Override
    protected void refreshTable() {
        mProgressBar.setVisibility(View.VISIBLE);
        mTCPHelper.sendRequest(TCPHelper.Protocol.GET_ITEM_LIST);
    }

    /**
     * Inherited hook used after a sort change. It reloads the current page and disables the
     * next-page action when the page is short.
     */
    @Override
    protected void updateFilter() {
        mProgressBar.setVisibility(View.VISIBLE);
        mAdapter.setPage(mPage);
        mAdapter.getFilter().filter("", (count) -> {
            // A full page has 50 rows, so fewer means this is the last page. For example, 37 rows
            // disables next. Exactly 50 leaves next enabled even if no rows follow.
            if (mAdapter.getCursor().getCount() < 50) {
                toggleMenuNext(false);
            }
            mProgressBar.setVisibility(View.GONE);
        });
    }

    /**
     * Only resets the page state and the previous action; it does not reload or touch the next
     * action, so a filter must run afterwards.
     */
    public void resetPage() {
        mPage = 0;
        mAdapter.setPage(0);
        toggleMenuPrevious(false);
    }

    /**
     * Handles the paging and refresh actions. mPage and the adapter's page are changed together so
     * the query and the row numbers agree.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Refresh starts at page 0 with next re-enabled and fetches from the server again.
                mPage = 0;
                toggleMenuPrevious(false);
                toggleMenuNext(true);
                mAdapter.setPage(mPage);
                refreshItemList();
                break;
            case R.id.action_page_next:
                // The next page is queried with the new mPage. If it comes back short, next is
                // disabled, so the user cannot page past the end.
                mPage++;
                toggleMenuPrevious(true);
                mAdapter.setPage(mPage);
                updateFilter((count) -> {
                    if (mAdapter.getCursor().getCount() < 50) {
                        toggleMenuNext(false);
                    }
                    mProgressBar.setVisibility(View.GONE);
                });
                break;
            case R.id.action_page_previous:
                // Guarded so the page never goes below 0. Going from page 1 to 0 disables
                // previous, and any backward step re-enables next.
                if (mPage > 0) {
                    mPage--;
                    if (mPage == 0) {
                        toggleMenuPrevious(false);
                    }
                    toggleMenuNext(true);
                    mAdapter.setPage(mPage);
                    updateFilter((count) -> {
                        mProgressBar.setVisibility(View.GONE);
                    });
                }
                break;
        }
        // The result comes from the parent class for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reload with a caller-supplied callback. Each caller's callback hides the progress bar.
     */
    private void updateFilter(Filter.FilterListener filterListener) {
        mProgressBar.setVisibility(View.VISIBLE);
        mAdapter.getFilter().filter("", filterListener);
    }

    /**
     * Reopens the source closed in onPause, reattaches the adapter and rebuilds the search helper
     * from the restored sort column and directions. It then loads local data directly in
     * standalone mode, or asks the server when auto refresh is on.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isStandalone) {
            mItemDataSourceBMO.open();
        } else {
            mItemDataSource.open();
        }

        // A new layout manager and adapter attachment on every resume, after the view was created.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        ItemListFilterParcelable itemListFilterParcelable = (ItemListFilterParcelable) filterParcelable;
        mTableSearchHelper = new TableSearchHelperTest(
                itemListFilterParcelable.getSortColumn(),
                mButtonItem,
                mButtonDescription,
                mButtonCategory,
                mButtonPrice,
                mButtonBalance,
                mButtonManufacturingCode,
                mButtonSet,
                mButtonStatus,
                mButtonLocation
        );

        // Restores the directions kept in onCreate, which are null when there was no saved state.
        mTableSearchHelper.setAscendingValues(mAscendingValues);

        // Standalone data is local, so the progress bar is hidden straight away without waiting
        // for the filter callback.
        if (isStandalone) {
            mAdapter.getFilter().filter("");
            mAdapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.GONE);
        } else {
            // The auto-refresh preference defaults to true when unset. With it off, networked mode
            // shows nothing new until a refresh.
            if (mSharedPreferences.getBoolean(getString(R.string.pref_auto_refresh), true)) {
                refreshItemList();
            }
        }
    }

    /**
     * Same request as refreshTable; used by the refresh action and onResume.
     */
    private void refreshItemList() {
        mProgressBar.setVisibility(View.VISIBLE);
        mTCPHelper.sendRequest(TCPHelper.Protocol.GET_ITEM_LIST);
    }

    /**
     * Shows the image screen's returned text as a dialog title. This happens only for a successful
     * result that carries an Intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_UPLOAD_IMAGE:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(intent.getStringExtra("com.mirotor.ItemListImageActivity.RESULT_sTRING"))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Closes whichever source this mode opened, pairing with onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isStandalone) {
            mItemDataSourceBMO.close();
        } else {
            mItemDataSource.close();
        }
    }

    /**
     * Saves the page, the filter and the current sort directions for onCreate to restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_PAGE, mPage);
        outState.putParcelable(SAVED_FILTER, filterParcelable);

        // Takes the directions from the helper at save time, so header changes since onResume are
        // included.
        mAscendingValues = mTableSearchHelper.getAscendingValues();
        outState.putBooleanArray(SAVED_ASCENDING_VALUES, mAscendingValues);
    }

    /**
     * Replaces the filter without reloading; the next filter call uses it.
     */
    public void setItemListFilterParcelable(ItemListFilterParcelable itemListFilterParcelable) {
        filterParcelable = itemListFilterParcelable;
    }

    /**
     * Two-step server flow for GET_ITEM_LIST. A plain reply clears ItemDataSource's objects and
     * sends a database request. The reply tagged TAG_DATABASE then re-filters and shows either the
     * list or the empty view.
     */
    @Override
    public void onMessageReceived(TCPHelper.RequestParams params) {
        super.onMessageReceived(params);
        switch (params.getProtocol()) {
            case GET_ITEM_LIST:
                // The break inside this branch leaves the switch, so a tagged reply never reaches
                // populateItemList.
                if ("com.MiroTor.Helper.TCPHelper.TAG_DATABASE".equals(params.getTag())) {
                    mAdapter.getFilter().filter("", (count) -> {
                        if (mAdapter.getItemCount() > 0) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mTextEmptyView.setVisibility(View.GONE);
                        } else {
                            mRecyclerView.setVisibility(View.GONE);
                            mTextEmptyView.setVisibility(View.VISIBLE);
                        }
                        mProgressBar.setVisibility(View.GONE);
                    });
                    // Runs right away, before the asynchronous filter has delivered its rows.
                    mAdapter.notifyDataSetChanged();
                    break;
                }
                populateItemList();
                break;
        }
    }

    /**
     * The second step of the networked load: it clears ItemDataSource's objects and sends the
     * database request whose tagged reply onMessageReceived handles.
     */
    private void populateItemList() {
        mItemDataSource.clearObjects();
        mTCPHelper.sendDatabaseRequest(TCPHelper.Protocol.GET_ITEM_LIST, "", "");
    }
}
