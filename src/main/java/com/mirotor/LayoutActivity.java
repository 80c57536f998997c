/*
 * Builds a list of floor names and, for each floor, a list of markers, taken either from the
 * standalone tables or from the terminal's marker-list string, and gives the pager one fragment
 * per floor. Both sources also store the open receipt's UUID for each occupied table. A tapped
 * table passes through the three onTableSelected overloads: a result string is matched to a
 * marker, and a marker becomes either an open receipt or a LayoutParcelable. That parcelable is
 * returned as the result or starts a new receipt. Every selection that opens or returns something
 * also finishes this activity.
 */
package com.mirotor;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;

import com.mirotor.database.DatabaseHelper;
import com.mirotor.database.Layout;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.MarkerHelper;
import com.mirotor.helper.PagerActivity;
import com.mirotor.helper.PagerFragment;
import com.mirotor.helper.TCPHelper;
import com.mirotor.parcelable.LayoutParcelable;
import com.mirotor.parcelable.ReceiptHeaderParcelable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The floor's tables, one page a floor. In the pick modes the chosen table is returned; showing
 * receipts, a table opens its open receipt, or a new receipt on that table.
 */
public class LayoutActivity extends PagerActivity implements LayoutFragment.OnTableSelectedListener {

    /**
     * Holds a Mode ordinal as an int extra. MenuActivity writes this key as a literal string, so
     * if this value changes, that caller's extra is no longer found and the mode falls back to
     * SHOW_RECEIPT.
     */
    public static final String INTENT_MODE = "com.MiroTor.LayoutActivity.INTENT_MODE";
    /**
     * Carries the chosen table as a LayoutParcelable in the RESULT_OK intent.
     */
    public static final String RESULT_SELECT_TABLE = "com.MiroTor.LayoutActivity.RESULT_SELECT_TABLE";

    /**
     * Sent as an ordinal: callers pass 2 to pick any table.
     */
    public enum Mode {
        /**
         * The order of these constants fixes the ordinals that callers send (0, 1, 2), so
         * reordering them or inserting one changes the mode every caller gets. SHOW_RECEIPT,
         * ordinal 0, is also the default when no mode is sent.
         */
        SHOW_RECEIPT,
        SELECT_TABLE,
        SEARCH_TABLE
    }

    private Mode mMode;
    private final List<String> mFloors = new ArrayList<>();
    /**
     * Maps each floor name to that floor's markers. A HashMap keeps no order, so only mFloors
     * decides page order, and the two must always be filled together.
     */
    private final Map<String, ArrayList<Marker>> mMarkers = new HashMap<>();
    // Open receipt UUID by table name.
    private final Map<String, String> mReceiptUUIDs = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the mode is already set while the base class's creation
        // runs. An ordinal outside 0 to 2 throws ArrayIndexOutOfBoundsException here; 2 gives
        // SEARCH_TABLE.
        mMode = Mode.values()[getIntent().getIntExtra(INTENT_MODE, Mode.SHOW_RECEIPT.ordinal())];
        super.onCreate(savedInstanceState);

        if (isStandalone) {
            loadStandalone();
        } else {
            // Shows the marker list saved at login right away, or nothing when none was saved. The
            // reply to the request below replaces it in onMessageReceived.
            loadMarkerList(mSharedPreferences.getString(getString(R.string.saved_marker_list), ""));
            // The saved list is the login's; the terminal's current one shows the open receipts.
            mTCPHelper.sendRequest(TCPHelper.Protocol.MARKER_LIST);
        }
        // Tells the pager that its page count and fragments changed after either load.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams requestParams) {
        // An empty reply leaves the saved list on screen, and a reply that arrives while the
        // activity is finishing is dropped.
        if (requestParams.getProtocol() == TCPHelper.Protocol.MARKER_LIST && !requestParams.getOutput().isEmpty() && !isFinishing()) {
            // Cleared first because loadMarkerList only appends; without this, every floor and
            // marker would appear twice.
            mFloors.clear();
            mMarkers.clear();
            mReceiptUUIDs.clear();
            loadMarkerList(requestParams.getOutput());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Standalone floors are edited from here, once logged in (the menu's Tables; the pick modes
     * also open from the login's Setup): the menu's Floor Plan starts a new floor.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isStandalone && mMode == Mode.SHOW_RECEIPT) {
            menu.add(Menu.NONE, R.id.action_edit, Menu.NONE, "Edit Floor");
        }
        // Returns true even when no item was added, so the options menu is still shown in the
        // other modes.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Needs at least one floor, because the current page indexes mFloors. The editor opens on
        // that page's floor and this screen closes, so the markers are loaded again from the
        // tables the next time it opens.
        if (item.getItemId() == R.id.action_edit && !mFloors.isEmpty()) {
            Intent intent = new Intent(this, LayoutEditActivity.class);
            intent.putExtra(LayoutEditActivity.INTENT_POS_FLOOR, mFloors.get(mViewPager.getCurrentItem()));
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadStandalone() {
        SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();
        // Takes only floors whose scrapped flag is the string "0", sorted by name; that order
        // becomes the page order.
        Cursor cursor = db.rawQuery("SELECT DISTINCT pos_floor FROM pos_layout WHERE pos_layout_scrapped = ? ORDER BY pos_floor", new String[]{"0"});
        while (cursor.moveToNext()) {
            mFloors.add(cursor.getString(0));
        }
        cursor.close();

        for (String floor : mFloors) {
            // Kept as an ArrayList because mMarkers stores that type for each floor.
            ArrayList<Marker> markers = new ArrayList<>(Layout.getMarkers(this, floor));
            for (Marker marker : markers) {
                // Only table markers are checked for an open receipt; markers with other images
                // never get one.
                if (marker.getImage() != MarkerHelper.MarkerImage.TABLE) continue;
                // Finds receipts on the table's number that are not voided (a null status counts
                // as not voided) and that have either no payment row or a payment still below its
                // amount. Rows come newest transdate first, so the first row is the latest open
                // receipt.
                Cursor receipt = db.rawQuery("SELECT p.posuuid, COALESCE(p.transno, ''), p.transdate FROM pos p " +
                        "LEFT JOIN pos_payment pp ON pp.posuuid = p.posuuid " +
                        "WHERE p.tableno = ? AND COALESCE(p.status, '') != ? AND (pp.posuuid IS NULL OR pp.amount > pp.paidamount) " +
                        "ORDER BY p.transdate DESC", new String[]{marker.getNumber(), "Void"});
                if (receipt.moveToFirst()) {
                    marker.setReceipt(receipt.getString(1), parseDate(receipt.getString(2)));
                    // Keyed by table name even though the query used the number, so if two tables
                    // share a name, only the later one's UUID is kept.
                    mReceiptUUIDs.put(marker.getName(), receipt.getString(0));
                }
                receipt.close();
            }
            mMarkers.put(floor, markers);
        }
    }

    /**
     * The terminal's marker list: records split by (^v^), each
     * floor~~number~~name~~type~~rotation~~flip~~x~~y~~receiptUUID~~receiptName~~transdate.
     */
    private void loadMarkerList(String markerList) {
        for (String record : FormatHelper.splitValueInputString(markerList)) {
            String[] fields = FormatHelper.splitInputString(record);
            // Records with fewer than the eight layout fields are skipped; the receipt fields
            // after them are optional.
            if (fields.length < 8) continue;
            String floor = fields[0];
            // A floor's page position is set by the order in which its first record appears in the
            // string.
            if (!mMarkers.containsKey(floor)) {
                mFloors.add(floor);
                mMarkers.put(floor, new ArrayList<>());
            }
            // Builds the marker from number, name, flip, (x, y), a starting AVAILABLE status, and
            // the image made from type and rotation. A non-numeric x or y throws
            // NumberFormatException and stops the whole load.
            Marker marker = new Marker(fields[1], fields[2], FormatHelper.convertFromAPIBoolean(fields[5]),
                    new Pair<>(Integer.parseInt(fields[6]), Integer.parseInt(fields[7])),
                    MarkerHelper.MarkerStatus.AVAILABLE, MarkerHelper.MarkerImage.parseString(fields[3], fields[4]), "");
            // A receipt is attached only when the receipt name field exists and the UUID is not
            // blank. For example, a record of 10 fields ending in uuid~~R12 gives receipt R12 with
            // a null date, since the transdate field is absent.
            if (fields.length > 9 && !TextUtils.isEmpty(fields[8])) {
                marker.setReceipt(fields[9], fields.length > 10 ? parseDate(fields[10]) : null);
                mReceiptUUIDs.put(marker.getName(), fields[8]);
            }
            mMarkers.get(floor).add(marker);
        }
    }

    /**
     * Returns null for a null or unparseable date instead of throwing, so a bad transdate only
     * leaves the marker without a time.
     */
    private static Date parseDate(String date) {
        try {
            return date == null ? null : FormatHelper.DATE_SERVER.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public int getPageCount() {
        return mFloors.size();
    }

    @Override
    public PagerFragment getFragment(int position) {
        String floor = mFloors.get(position);
        // Each page receives its own floor's marker list and the current mode.
        return LayoutFragment.newInstance(floor, mMarkers.get(floor), mMode);
    }

    @Override
    public String getFragmentTitle(int position) {
        return mFloors.get(position);
    }

    @Override
    public void onTableSelected(String result) {
        // receiptName(^v^)(^v^)(^v^)tableName, from an occupied table; its marker has the number
        String[] fields = FormatHelper.splitValueInputString(result);
        // Searches every floor and takes the first marker whose name equals the last field. If
        // nothing matches, nothing happens and the activity stays open.
        for (ArrayList<Marker> markers : mMarkers.values()) {
            for (Marker marker : markers) {
                if (marker.getName().equals(fields[fields.length - 1])) {
                    onTableSelected(marker);
                    return;
                }
            }
        }
    }

    @Override
    public void onTableSelected(Marker marker) {
        // An occupied table opens its receipt only in SHOW_RECEIPT mode. In the pick modes, or for
        // a free table, the table itself is chosen.
        if (mMode == Mode.SHOW_RECEIPT && !TextUtils.isEmpty(marker.getReceiptName())) {
            openReceipt(mReceiptUUIDs.get(marker.getName()), marker.getReceiptName(), marker.getName(), marker.getNumber());
        } else {
            onTableSelected(new LayoutParcelable(marker.getName(), marker.getNumber()));
        }
    }

    @Override
    public void onTableSelected(LayoutParcelable layoutParcelable) {
        // Any pick mode, or SHOW_RECEIPT started for a result (getCallingActivity is null
        // otherwise), returns the table instead of opening a receipt.
        if (mMode != Mode.SHOW_RECEIPT || getCallingActivity() != null) {
            Intent result = new Intent();
            result.putExtra(RESULT_SELECT_TABLE, layoutParcelable);
            setResult(RESULT_OK, result);
        } else {
            // Starts a new receipt on this table: the header carries only the layout and is sent
            // under INTENT_LAYOUT_EMPTY rather than INTENT_LAYOUT.
            ReceiptHeaderParcelable header = new ReceiptHeaderParcelable();
            header.setLayoutParcelable(layoutParcelable);
            Intent intent = new Intent(this, ReceiptActivity.class);
            intent.putExtra(ReceiptActivity.INTENT_LAYOUT_EMPTY, header);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    private void openReceipt(String receiptUUID, String receiptNumber, String tableName, String tableNumber) {
        ReceiptHeaderParcelable header = new ReceiptHeaderParcelable();
        // A table name with no stored UUID sends an empty UUID rather than null.
        header.setReceiptUUID(receiptUUID == null ? "" : receiptUUID);
        header.setReceiptNumber(receiptNumber);
        header.setLayoutParcelable(new LayoutParcelable(tableName, tableNumber));
        Intent intent = new Intent(this, ReceiptActivity.class);
        intent.putExtra(ReceiptActivity.INTENT_LAYOUT, header);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so that leaving with back slides the same way as leaving with a
        // selection.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }
}
