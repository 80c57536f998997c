package com.mirotor.helper;

import android.database.Cursor;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter backed by a single Cursor that it owns: replacing the cursor closes the old
 * one.
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable, CursorFilter.CursorFilterClient {

    private FilterQueryProvider filterQueryProvider;

    private CursorFilter mCursorFilter;
    private Cursor mCursor;

    public RecyclerViewCursorAdapter() {}

    @Override
    public void changeCursor(Cursor cursor) {
        // swapCursor returns null when the same cursor is passed again, so the current cursor is
        // never closed by re-setting it.
        Cursor old = swapCursor(cursor);
        if (old != null) old.close();
    }

    private Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) return null;
        Cursor oldCursor = mCursor;
        mCursor = newCursor;
        notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * The number of items in the list
     */
    @Override
    public int getItemCount() {
        // With no cursor the list is empty rather than failing.
        return mCursor != null ? mCursor.getCount() : 0;
    }
    /**
     * Return the data item at the specified position.
     */
    public Cursor getItem(int position) {
        // Returns the one shared cursor, moved in place. Read its columns before the next getItem
        // call, which moves it again. A closed cursor is returned without being moved.
        if (mCursor != null && !mCursor.isClosed()) mCursor.moveToPosition(position);
        return mCursor;
    }
    @Override
    public Cursor getCursor() {
        return mCursor;
    }
    /**
     * Binds the holder to the cursor moved to the given position.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, getItem(position));
    }
    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public Filter getFilter() {
        if (mCursorFilter == null) mCursorFilter = new CursorFilter(this);
        return mCursorFilter;
    }
    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Uses the cursor object's own toString, not a column value.
        return cursor == null ? "" : cursor.toString();
    }
    /**
     * Called by the filter, this method returns the cursor
     * for the constraint. This method calls the filterQueryProvider
     * to obtain the new cursor if it is available.
     * Else it just returns the original cursor of the adapter.
     * @see FilterQueryProvider
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Without a provider the current cursor is returned unchanged, so filtering does not
        // narrow the rows.
        if (filterQueryProvider != null) return filterQueryProvider.runQuery(constraint);
        else return mCursor;
    }
    /**
     * Returns whatever {@link FilterQueryProvider} is being used.
     *
     * @see #runQueryOnBackgroundThread(CharSequence)
     * @return The FilterQueryProvider or null if one has not been set.
     */
    @SuppressWarnings("unused")
    public FilterQueryProvider getFilterQueryProvider() {
        return filterQueryProvider;
    }
    /**
     * Sets a filter provider. This is useful in the case when
     * you are modifying the data source behind the scenes and you
     * want to ensure that the constraint filters the intended data.
     * <p>
     * See the documentation of {@link #runQueryOnBackgroundThread(CharSequence)}
     * for more information about how filters get applied.
     *
     * @param filterQueryProvider Sets a filter provider,
     *                            which can be later removed by passing null.
     */
    public void setFilterQueryProvider(FilterQueryProvider filterQueryProvider) {
        this.filterQueryProvider = filterQueryProvider;
    }
}
