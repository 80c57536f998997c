/*
 * Adapts android.widget.Filter to a cursor-backed client. performFiltering runs the client's query
 * on Filter's worker thread and packs the cursor and its row count into FilterResults.
 * publishResults, on the main thread, hands that cursor to changeCursor. convertResultToString
 * lets the client turn a chosen cursor into display text.
 */
package com.mirotor.helper;

import android.database.Cursor;
import android.widget.Filter;

/**
 * Filter that asks its client for the filtered cursor on the worker thread and hands a new cursor
 * back to the client on the main thread.
 */
public class CursorFilter extends Filter {

    private final CursorFilterClient mClient;

    public interface CursorFilterClient {
        CharSequence convertToString(Cursor cursor);
        Cursor runQueryOnBackgroundThread(CharSequence constraint);
        Cursor getCursor();
        void changeCursor(Cursor cursor);
    }

    public CursorFilter(CursorFilterClient client) {
        mClient = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return mClient.convertToString((Cursor) resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = mClient.runQueryOnBackgroundThread(constraint);

        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = mClient.getCursor();

        // A null result, or the cursor the client already holds, leaves the client unchanged; what
        // becomes of the old cursor is up to changeCursor.
        if (results.values != null && results.values != oldCursor) {
            mClient.changeCursor((Cursor) results.values);
        }
    }
}
