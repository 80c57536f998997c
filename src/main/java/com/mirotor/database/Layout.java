/*
 * Loads and saves the floor-plan markers kept in pos_layout, and tags each with the status of any
 * reservation running at the current time. getMarkers reads the unscrapped markers of one floor.
 * For each marker it looks up events whose time window contains now and whose table number equals
 * the marker's pos_layout_id. updateLayout writes markers back, inserting those without a uuid and
 * updating the rest. scrapLayout flags removed ones. Both set the offline column: "1" for new rows
 * and "2" for changed or scrapped ones.
 */
package com.mirotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.mirotor.BmoOnline;
import com.mirotor.Marker;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.MarkerHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Layout
{
    public static List<Marker> getMarkers(Context context, String floor) {
        ArrayList<Marker> markers = new ArrayList<>();
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // Rotation is read as 0 when the stored value is null, so MarkerImage.parseString never
        // receives a null rotation.
        Cursor cursor = db.query("pos_layout", new String[]{"pos_layout_uuid", "pos_layout_id", "pos_layout_type", "pos_layout_flip", "pos_layout_mirror", "pos_layout_x", "pos_layout_y", "pos_layout_name", "pos_floor", "COALESCE(pos_layout_rotate,0) AS pos_layout_rotate"}, "pos_layout_scrapped = ? AND pos_floor = ?", new String[] { "0", floor }, null, null, null);
        while (cursor.moveToNext()) {
            // Columns are looked up by name, so their order in the projection above does not
            // matter.
            final String id = cursor.getString(cursor.getColumnIndex("pos_layout_uuid"));
            final String number = cursor.getString(cursor.getColumnIndex("pos_layout_id"));
            final String name = cursor.getString(cursor.getColumnIndex("pos_layout_name"));
            final boolean flip = cursor.getInt(cursor.getColumnIndex("pos_layout_flip")) == 1;
            final int x = cursor.getInt(cursor.getColumnIndex("pos_layout_x"));
            final int y = cursor.getInt(cursor.getColumnIndex("pos_layout_y"));
            final MarkerHelper.MarkerImage image = MarkerHelper.MarkerImage.parseString(cursor.getString(cursor.getColumnIndex("pos_layout_type")), cursor.getString(cursor.getColumnIndex("pos_layout_rotate")));
            MarkerHelper.MarkerStatus status = MarkerHelper.MarkerStatus.AVAILABLE;
            final String[] columns = { "e.events_uuid", "e.reserve_status", "c.comname", "e.events_body", "e.reserve_table_no" };
            // now uses the server date format, so the string comparison against events_time and
            // events_time_to orders like time. A reservation that starts or ends exactly now still
            // counts.
            final String now = FormatHelper.DATE_SERVER.format(new Date());
            final Cursor eventCursor = db.query("events e LEFT JOIN customer c ON c.customeruuid = e.customeruuid", columns, "e.events_time <= ? AND e.events_time_to >= ? AND e.reserve_table_no = ? AND (e.reserve_status != 'done' AND e.reserve_status != 'absent')", new String[] { now, now, number }, null, null, null);
            // Only the first matching event sets the status. With none, the marker stays
            // AVAILABLE; done and absent reservations are already excluded by the query.
            if (eventCursor.moveToFirst()) {
                status = MarkerHelper.MarkerStatus.parseString(eventCursor.getString(eventCursor.getColumnIndex("reserve_status")));
            }
            eventCursor.close();
            markers.add(new Marker(number, name, flip, new Pair<>(x, y), status, image, id));
        }
        cursor.close();
        return markers;
    }
    
    public static void updateLayout(final Context context, final List<Marker> markers, final String floor) {
        // Company, branch, admin and terminal come from the default shared preferences, and a
        // missing key is stored as the empty string. The branch id is turned into a branch uuid
        // once, before the loop.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String companyId = preferences.getString("companyid", "");
        final String branchStr = preferences.getString("branchid", "");
        final String adminId = preferences.getString("currentAdminID", "");
        final String terminal = preferences.getString("varTerminalNo", "");
        final DatabaseHelper db = new DatabaseHelper(context);
        final SQLiteDatabase writableDatabase = db.getWritableDatabase();
        final String branch = BmoOnline.getBranchUUID(writableDatabase, branchStr);
        for (final Marker marker : markers) {
            final String type;
            // These type codes are what MarkerImage.parseString reads back.
            switch (marker.getImage()) {
                case TABLE: {
                    type = "tbl";
                    break;
                }
                case COUNTER: {
                    type = "csh";
                    break;
                }
                case DOOR: {
                    type = "dor";
                    break;
                }
                // Markers of any other image type are skipped entirely and never written.
                default: {
                    continue;
                }
            }
            final String now = FormatHelper.DATE_SERVER.format(new Date());
            // An empty layout uuid means the marker was never stored, so it gets a fresh random
            // uuid and an insert. Otherwise the existing row is updated by its uuid.
            if (marker.getPosLayoutUUID().isEmpty()) {
                final String uuid = UUID.randomUUID().toString();
                final ContentValues values = new ContentValues();
                values.put("pos_layout_uuid", uuid);
                values.put("color", "");
                // The count is taken before this insert, so with 3 rows stored the new marker
                // gets id 4. Tables, counters and doors share one numbering, and scrapped rows
                // are included in that count.
                values.put("pos_layout_id", getLastIDTable(writableDatabase) + 1L);
                values.put("companyid", companyId);
                values.put("branchuuid", branch);
                values.put("pos_layout_type", type);
                values.put("pos_layout_flip", FormatHelper.convertToAPIBoolean(marker.isFlip()));
                values.put("pos_layout_mirror", 0);
                values.put("pos_layout_x", marker.getCoordinates().first);
                values.put("pos_layout_y", marker.getCoordinates().second);
                values.put("pos_layout_name", marker.getName());
                values.put("pos_layout_scrapped", "0");
                values.put("created_by", adminId);
                values.put("created_on", now);
                values.put("updated_on", now);
                values.put("pos_floor", floor);
                values.put("pos_terminal", terminal);
                values.put("offline", "1");
                // Each insert lands before the next marker is counted, so new markers saved in one
                // call get consecutive ids, for example 4 then 5 with 3 rows stored.
                writableDatabase.insert("pos_layout", null, values);
            }
            else {
                // The update leaves type, company, branch, creation fields and scrapped state as
                // stored. It writes the marker's own number as pos_layout_id, so renumbering a
                // marker goes through getNumber.
                final ContentValues values = new ContentValues();
                values.put("pos_layout_flip", FormatHelper.convertToAPIBoolean(marker.isFlip()));
                values.put("pos_layout_x", marker.getCoordinates().first);
                values.put("pos_layout_y", marker.getCoordinates().second);
                values.put("pos_layout_name", marker.getName());
                values.put("pos_layout_id", marker.getNumber());
                values.put("offline", "2");
                values.put("updated_by", adminId);
                values.put("updated_on", now);
                values.put("pos_floor", floor);
                values.put("pos_terminal", terminal);
                writableDatabase.update("pos_layout", values, "pos_layout_uuid = ?", new String[] { marker.getPosLayoutUUID() });
            }
        }
    }
    
    /**
     * Deleted markers stay in pos_layout, scrapped, so the sync passes the delete on.
     */
    public static void scrapLayout(final Context context, final List<Marker> markers) {
        final SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        for (final Marker marker : markers) {
            final ContentValues values = new ContentValues();
            values.put("pos_layout_scrapped", "1");
            values.put("offline", "2");
            db.update("pos_layout", values, "pos_layout_uuid = ?", new String[] { marker.getPosLayoutUUID() });
        }
    }
    
    // Number of layout markers of any type already stored; used as the last id
    private static long getLastIDTable(final SQLiteDatabase db) {
        return DatabaseUtils.queryNumEntries(db, "pos_layout");
    }
}
