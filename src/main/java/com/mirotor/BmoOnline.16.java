package com.mirotor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirotor.database.BMODatabase;

public class BmoOnline
{
    public interface OnActionCompleteListener {
        void onActionComplete(String sResult, boolean bResult);

        void onActionComplete(String sResult);
    }

    /**
     * Queues one upload per pending row and returns true once all are queued, not when they
     * finish. It returns false only when no row is pending.
     */
    public static boolean uploadLayout(SQLiteDatabase db, String token, final OnActionCompleteListener callback) {
        String tb = "pos_layout";
        BMODatabase.createTB(db, tb);
        BMODatabase.isTableStructureIntact(db, tb);
        // Rows flagged as changed offline and not yet synced
        String select = "offline = '1' OR offline = '2' OR offline = '3'";
        Cursor c = db.query(tb, null, select, null, null, null, null);
        // With nothing pending, the cursor is closed and no request or callback is made.
        if (c.getCount() == 0) {
            c.close();
            return false;
        }
        while(c.moveToNext()) {
            String pos_layout_uuid = c.getString(c.getColumnIndex("pos_layout_uuid"));
            String pos_layout_id = c.getString(c.getColumnIndex("pos_layout_id"));
            String companyid = c.getString(c.getColumnIndex("companyid"));
            String branchuuid = c.getString(c.getColumnIndex("branchuuid"));
            String pos_layout_type = c.getString(c.getColumnIndex("pos_layout_type"));
            String pos_layout_flip = c.getString(c.getColumnIndex("pos_layout_flip"));
            String pos_layout_mirror = c.getString(c.getColumnIndex("pos_layout_mirror"));
            String pos_layout_x = c.getString(c.getColumnIndex("pos_layout_x"));
            String pos_layout_y = c.getString(c.getColumnIndex("pos_layout_y"));
            String pos_layout_name = c.getString(c.getColumnIndex("pos_layout_name"));
            String pos_layout_scrapped = c.getString(c.getColumnIndex("pos_layout_scrapped"));
            String parent_layout = c.getString(c.getColumnIndex("parent_layout"));
            String pos_floor = c.getString(c.getColumnIndex("pos_floor"));
            String color = c.getString(c.getColumnIndex("color"));
            String created_by = c.getString(c.getColumnIndex("created_by"));
            String created_on = c.getString(c.getColumnIndex("created_on"));
            String updated_by = c.getString(c.getColumnIndex("updated_by"));
            String updated_on = c.getString(c.getColumnIndex("updated_on"));
            String pos_layout_rotate = c.getString(c.getColumnIndex("pos_layout_rotate"));
            String pos_terminal = c.getString(c.getColumnIndex("pos_terminal"));
            String offline = c.getString(c.getColumnIndex("offline"));
            // The placeholders must stay in the same order as the arguments passed to
            // String.format below. There are 22, and the token comes first as key. Adding a field
            // means adding it in both places.
            String paramBuildString = "key=%s&pos_layout_uuid=%s&pos_layout_id=%s&companyid=%s&branchuuid=%s&pos_layout_type=%s&pos_layout_flip=%s&pos_layout_mirror=%s&pos_layout_x=%s" +
                    "&pos_layout_y=%s&pos_layout_name=%s&pos_layout_scrapped=%s&parent_layout=%s&pos_floor=%s&color=%s&created_by=%s&created_on=%s&updated_by=%s&updated_on=%s" +
                    "&pos_layout_rotate=%s&pos_terminal=%s&offline=%s";
            String urlParamString = String.format(paramBuildString, token, pos_layout_uuid, pos_layout_id, companyid, branchuuid,
                    pos_layout_type, pos_layout_flip, pos_layout_mirror, pos_layout_x, pos_layout_y, pos_layout_name, pos_layout_scrapped, parent_layout, pos_floor,
                    color, created_by, created_on, updated_by, updated_on, pos_layout_rotate, pos_terminal, offline);
            // Each row gets its own request, so the callback fires once per row. The server result
            // is ignored, and every call passes the same label.
            new ServerRequest(result -> callback.onActionComplete("Layout upload"))
                    .execute(new String[]{"https://api.possync.example/API/set_pos_layout.php", "Post", urlParamString});
        }
        c.close();
        return true;
    }
}
