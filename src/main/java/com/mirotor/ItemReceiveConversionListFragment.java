/*
 * Lists the current company's unit conversions from the unit_conversion table in a RecyclerView
 * and lets the user add, edit or delete them. A cursor adapter shows the rows. Its filter query
 * provider ignores the constraint and always runs getConversions, so filtering with an empty
 * string is how the list is reloaded, both on resume and after a delete. A long press moves the
 * adapter's cursor to the pressed row and opens a popup menu on a one-row copy of that row. Edit
 * turns the copy into a ConversionParcelable for the host activity; delete asks for confirmation
 * and then removes the row. Adding and editing are handed to the host through
 * OnButtonClickListener, which the host must implement.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.RecyclerViewCursorAdapter;
import com.mirotor.parcelable.ConversionParcelable;

import java.util.Locale;

public class ItemReceiveConversionListFragment extends BaseFragment {

    public static final String TAG = "com.MiroTor.ItemReceiveConversionListFragment.TAG";

    private OnButtonClickListener onButtonClickListener;
    private ConversionAdapter mAdapter;
    /**
     * One helper for the fragment's life, created in onCreate and closed in onDestroy;
     * getConversions and deleteConversion both take their database from it.
     */
    private DatabaseHelper mDatabaseHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mDatabaseHelper = new DatabaseHelper(getContext());
        mAdapter = new ConversionAdapter();
        mAdapter.setOnConversionLongClickListener((view, cursor) -> createPopupMenu(view, cursor));
        // The constraint is ignored, so every filter call, whatever its text, reruns the full
        // company query.
        mAdapter.setFilterQueryProvider(constraint -> getConversions());
    }

    /**
     * The cursor is the adapter's own cursor, positioned at the pressed row in onLongClick. The
     * row is copied at once and the copy is read later, when a menu item or the dialog button fires.
     */
    private void createPopupMenu(View view, final Cursor cursor) {
        final Cursor row = copyRow(cursor);
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();

        menuInflater.inflate(R.menu.popup_serial_list, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.action_delete:
                    // The row is deleted only from the dialog's yes button; the no button has no
                    // listener and leaves the row alone.
                    new AlertDialog.Builder(getContext())
                            .setTitle("Confirm delete")
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> deleteConversion(row))
                            .show();
                    break;
                case R.id.action_edit:
                    editConversion(row);
                    break;
            }

            // Returning true marks every menu click as handled, including ids not matched above.
            return true;
        });

        popupMenu.show();
    }

    /**
     * Copies the cursor's current row column by column, keeping each value's SQLite type, into a
     * one-row MatrixCursor. For example, a unit_from of 12 is stored as a Long 12, so getInt and
     * getString on the copy still give 12 and "12". Nulls stay null, and a string column falls
     * through to getString.
     */
    private static Cursor copyRow(Cursor cursor) {
        String[] columns = cursor.getColumnNames();
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER: values[i] = cursor.getLong(i); break;
                case Cursor.FIELD_TYPE_FLOAT: values[i] = cursor.getDouble(i); break;
                case Cursor.FIELD_TYPE_BLOB: values[i] = cursor.getBlob(i); break;
                case Cursor.FIELD_TYPE_NULL: values[i] = null; break;
                default: values[i] = cursor.getString(i); break;
            }
        }
        MatrixCursor copy = new MatrixCursor(columns, 1);
        copy.addRow(values);
        // Positioned on its only row so callers can read it without moving it first.
        copy.moveToFirst();
        return copy;
    }

    /**
     * Column names must match the projection in getConversions, which the row comes from;
     * getColumnIndex gives -1 for a missing column and the read then fails.
     */
    private void editConversion(Cursor cursor) {
        ConversionParcelable conversionParcelable = new ConversionParcelable(
                cursor.getString(cursor.getColumnIndex("unituuid")),
                cursor.getString(cursor.getColumnIndex("unit_title")),
                cursor.getInt(cursor.getColumnIndex("unit_from")),
                cursor.getString(cursor.getColumnIndex("unit_from_label")),
                cursor.getInt(cursor.getColumnIndex("unit_to")),
                cursor.getString(cursor.getColumnIndex("unit_to_label"))
        );

        // The conversion carries its row's UUID, so the form fragment updates that row instead of
        // inserting a new one.
        onButtonClickListener.onUpdateConversion(conversionParcelable);
    }

    private void deleteConversion(Cursor cursor) {
        String unitUUID = cursor.getString(cursor.getColumnIndex("unituuid"));
        String companyUUID = mSharedPreferences.getString("companyid", "");

        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        // Matches the UUID and the current company id together, so a row of another company with
        // the same UUID is never removed.
        database.delete("unit_conversion", "unituuid = ? AND companyid = ?",
                new String[]{unitUUID, companyUUID});

        // Reloads the list through the filter so the deleted row disappears.
        mAdapter.getFilter().filter("");
    }

    /**
     * Returns the current company's rows with the columns that editConversion and bindData read.
     * The OR IS NULL part is needed because in SQL a NULL offline compared with != '3' is unknown,
     * not true, so rows with no mark would otherwise drop out.
     */
    private Cursor getConversions() {
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
        String companyUUID = mSharedPreferences.getString("companyid", "");

        // Rows marked offline = '3' are pending deletion and are hidden
        return database.query("unit_conversion",
                new String[]{"unituuid", "unit_title", "unit_from", "unit_from_label",
                        "unit_to", "unit_to_label"}, "companyid = ? AND " +
                        "(offline != '3' OR offline IS NULL)", new String[]{companyUUID}, null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_item_receive_conversion_list, container, false);
        RecyclerView recyclerView = v.findViewById(android.R.id.list);

        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        FloatingActionButton addFAB = v.findViewById(R.id.item_receive_conversion_list_add);
        // Adding is left to the host; this fragment writes nothing for a new conversion.
        addFAB.setOnClickListener(view -> onButtonClickListener.onAddConversion());

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            onButtonClickListener = (OnButtonClickListener) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString() + " must implement OnButtonClickListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reruns the query each time the fragment resumes, so rows changed in the edit form while
        // this list was hidden are shown.
        mAdapter.getFilter().filter("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closed here to match its creation in onCreate.
        mDatabaseHelper.close();
    }

    interface OnButtonClickListener {
        void onAddConversion();

        void onUpdateConversion(ConversionParcelable conversionParcelable);
    }

    private static class ConversionAdapter extends RecyclerViewCursorAdapter<ConversionAdapter.ConversionViewHolder>
            implements View.OnLongClickListener {

        /**
         * Null until set, and onLongClick then does nothing.
         */
        private OnConversionLongClickListener onConversionLongClickListener;

        public void setOnConversionLongClickListener(OnConversionLongClickListener onConversionLongClickListener) {
            this.onConversionLongClickListener = onConversionLongClickListener;
        }

        @Override
        public ConversionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.fragment_item_receive_conversion_entry, parent, false);

            // The adapter itself is the long-click listener for every row, so onLongClick must
            // work out the row from the view.
            view.setOnLongClickListener(this);

            return new ConversionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ConversionViewHolder holder, Cursor cursor) {
            holder.bindData(cursor);
        }

        @Override
        public boolean onLongClick(View view) {
            if (onConversionLongClickListener != null) {
                // The row view is a direct child of the RecyclerView, and its layout position is
                // used as the row's index in the cursor.
                RecyclerView recyclerView = (RecyclerView) view.getParent();
                int itemPosition = recyclerView.getChildLayoutPosition(view);

                // A view without a valid layout position gives NO_POSITION and skips the callback.
                if (itemPosition != RecyclerView.NO_POSITION) {
                    Cursor cursor = getCursor();
                    // Moves the adapter's shared cursor; the listener copies the row at once
                    // because this position may change later.
                    cursor.moveToPosition(itemPosition);
                    onConversionLongClickListener.onConversionLongClicked(view, cursor);
                }
            }

            // Returning false leaves the long click unconsumed.
            return false;
        }

        interface OnConversionLongClickListener {
            void onConversionLongClicked(View view, Cursor cursor);
        }

        static class ConversionViewHolder extends RecyclerView.ViewHolder {
            final TextView textIndex;
            final TextView textTitle;
            final TextView textFromUnit;
            final TextView textFromUnitLabel;
            final TextView textToUnit;
            final TextView textToUnitLabel;

            ConversionViewHolder(View itemView) {
                super(itemView);

                textIndex = itemView.findViewById(R.id.index);
                textTitle = itemView.findViewById(R.id.item_receive_conversion_title);
                textFromUnit = itemView.findViewById(R.id.item_receive_conversion_from_unit);
                textFromUnitLabel = itemView.findViewById(R.id.item_receive_conversion_from_unit_label);
                textToUnit = itemView.findViewById(R.id.item_receive_conversion_to_unit);
                textToUnitLabel = itemView.findViewById(R.id.item_receive_conversion_to_unit_label);
            }

            public void bindData(Cursor cursor) {
                // Cursor positions count from 0, so the first row shows "1"; Locale.US keeps the
                // digits ASCII.
                textIndex.setText(String.format(Locale.US, "%d", cursor.getPosition() + 1));
                textTitle.setText(cursor.getString(cursor.getColumnIndex("unit_title")));
                // unit_from is read with getString, so an integer 12 is shown as "12"; unit_to
                // below works the same way.
                textFromUnit.setText(cursor.getString(cursor.getColumnIndex("unit_from")));
                textFromUnitLabel.setText(cursor.getString(cursor.getColumnIndex("unit_from_label")));
                textToUnit.setText(cursor.getString(cursor.getColumnIndex("unit_to")));
                textToUnitLabel.setText(cursor.getString(cursor.getColumnIndex("unit_to_label")));
            }
        }
    }
}
