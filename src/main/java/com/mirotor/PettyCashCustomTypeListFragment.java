/*
 * Shows the stored petty cash custom types as a paged RecyclerView list, with dialogs to add, edit
 * and delete entries. Each reload goes through the adapter's filter, whose query provider asks the
 * data source for the page in mPage under the criteria held in pettyCashCustomTypeParcelable, and
 * every change of cursor re-checks whether the next-page menu item stays enabled. The page number
 * and the criteria survive recreation through the saved-instance Bundle. The data source is opened
 * in onCreate and onResume and closed in onPause. Search requests are passed to the host activity,
 * which must implement OnOptionClickListener.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.PettyCashCustomTypeDataSourceStandalone;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.RecyclerViewCursorAdapter;
import com.mirotor.parcelable.PettyCashCustomTypeParcelable;

import java.util.Arrays;
import java.util.List;

/**
 * Requires a host activity that implements OnOptionClickListener; onAttach throws otherwise.
 */
public class PettyCashCustomTypeListFragment extends BaseFragment {

    public static final String TAG = "com.MiroTor.PettyCashCustomTypeListFragment.TAG";
    /**
     * Bundle keys under which onSaveInstanceState stores the page and the filter criteria, read
     * back in onCreate.
     */
    private static final String SAVED_PAGE = "com.MiroTor.PettyCashCustomTypeListFragment.SAVED_PAGE";
    private static final String SAVED_FILTER = "com.MiroTor.PettyCashCustomTypeListFragment.SAVED_FILTER";

    /**
     * Zero-based index of the page being shown; the adapter keeps its own copy, so each change is
     * pushed to it with setPage.
     */
    private int mPage;
    View mRootView;
    ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private FloatingActionButton mButtonAddCustomType;

    /**
     * Held from onAttach to onDetach and used only for the search action.
     */
    private OnOptionClickListener mOnOptionClickListener;
    /**
     * Created and opened in onCreate only when the inherited isStandalone flag is set.
     */
    private PettyCashCustomTypeDataSourceStandalone mPettyCashCustomTypeDataSourceStandalone;

    private CustomTypeAdapter mAdapter;
    /**
     * Null until onCreateOptionsMenu runs, so code that runs earlier must check before touching
     * them.
     */
    private MenuItem mMenuPrevious;
    private MenuItem mMenuNext;

    /**
     * Filter criteria passed both to the data source query and to the host's search callback.
     */
    private PettyCashCustomTypeParcelable pettyCashCustomTypeParcelable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The cast fails at once if the host does not implement the interface, and it is
            // rethrown with a message naming the host.
            mOnOptionClickListener = (OnOptionClickListener) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString() + " must implement OnOptionClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the paging buttons exist.
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            pettyCashCustomTypeParcelable = savedInstanceState.getParcelable(SAVED_FILTER);
        }

        // Covers both a first start and a Bundle that held no criteria, so the filter object is
        // never null later.
        if (pettyCashCustomTypeParcelable == null) {
            pettyCashCustomTypeParcelable = new PettyCashCustomTypeParcelable();
        }

        // Rows per page, used only for the running index shown in each row; for example, with a
        // size of 2, row 1 on page 3 shows 1 + 1 + 6 = 8.
        int pageSize = 2;
        if (isStandalone) {
            pageSize = PettyCashCustomTypeDataSourceStandalone.PAGE_SIZE;
            mPettyCashCustomTypeDataSourceStandalone = new PettyCashCustomTypeDataSourceStandalone(getContext());
            mPettyCashCustomTypeDataSourceStandalone.open();
        }

        // Starts at the first page unless a saved page number is restored.
        mPage = 0;
        if (savedInstanceState != null) {
            mPage = savedInstanceState.getInt(SAVED_PAGE);
        }

        mAdapter = new CustomTypeAdapter(pageSize);
        mAdapter.setPage(mPage);
        // Next stays enabled only when the new cursor holds exactly 50 rows; a shorter result
        // means there is no further page. The null check covers cursors that arrive before the
        // menu exists.
        mAdapter.setOnCursorChangeListener(mCursor -> {
            if (mMenuNext != null) {
                toggleMenuNext(mCursor.getCount() == 50);
            }
        });
        // A long press on a row opens the edit/delete popup for the row the cursor was moved to.
        mAdapter.setOnItemLongClickListener((view, cursor) -> showPopupMenu(view, cursor));
        mAdapter.setFilterQueryProvider(constraint -> {
            // The constraint string is not used; the result depends only on the current criteria
            // and mPage.
            return mPettyCashCustomTypeDataSourceStandalone.getFilteredCustomTypes(pettyCashCustomTypeParcelable, mPage);
        });
    }

    private void showPopupMenu(View view, Cursor mCursor) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        // Pins the row at the moment the popup opens and moves the cursor back to it before
        // reading, so the chosen action hits that row.
        popupMenu.getMenuInflater().inflate(R.menu.popup_petty_cash_custom_type, popupMenu.getMenu());
        // The shared cursor may have moved by the time an entry is chosen.
        final int position = mCursor.getPosition();
        popupMenu.setOnMenuItemClickListener(item -> {
            mCursor.moveToPosition(position);
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // Columns are looked up by name here, unlike the view holder, which reads by
                    // column index.
                    deletePettyCashCustomType(mCursor.getString(mCursor.getColumnIndex("pc_custom_type_uuid")));
                    break;
                case R.id.action_edit:
                    updatePettyCashCustomType(mCursor.getString(mCursor.getColumnIndex("pc_custom_type_uuid")),
                            mCursor.getString(mCursor.getColumnIndex("pc_custom_type_name")),
                            mCursor.getString(mCursor.getColumnIndex("type")));
                    break;
            }
            // Returns true for any menu item, including ids that neither case handles.
            return true;
        });
        popupMenu.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The add button opens the add dialog; the list itself is attached to its adapter in
        // onResume.
        mRootView = inflater.inflate(R.layout.fragment_petty_cash_custom_type_list, container, false);
        mProgressBar = mRootView.findViewById(R.id.petty_cash_custom_type_list_progress);
        mRecyclerView = mRootView.findViewById(android.R.id.list);
        mButtonAddCustomType = mRootView.findViewById(R.id.petty_cash_custom_type_list_add_custom_type);
        mButtonAddCustomType.setOnClickListener(mView -> addPettyCashCustomType());
        return mRootView;
    }

    /**
     * Builds an add dialog from the shared add/edit layout; on OK the input is checked, inserted
     * and the list reloaded.
     */
    private void addPettyCashCustomType() {
        View mView = getLayoutInflater().inflate(R.layout.view_petty_cash_custom_type_add, null);
        EditText mEditTextCustomType = mView.findViewById(R.id.petty_cash_custom_type_add_name);
        Spinner mSpinnerType = mView.findViewById(R.id.petty_cash_custom_type_add_type);

        new AlertDialog.Builder(getContext())
                .setTitle("Add new Custom Type")
                .setView(mView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String name = mEditTextCustomType.getText().toString();
                    String type = (String) mSpinnerType.getSelectedItem();

                    // The spinner's position is checked, not its text, so position 0 is always
                    // rejected. When validation fails, the dialog still closes and a Snackbar
                    // gives the reason.
                    if(validate(name, mSpinnerType.getSelectedItemPosition())) {
                        PettyCashCustomTypeParcelable mPettyCashCustomTypeParcelable = new PettyCashCustomTypeParcelable(mEditTextCustomType.getText().toString(),
                                (String) mSpinnerType.getSelectedItem());
                        // The new row is built from the field and spinner values read again at
                        // this point, then written.
                        mPettyCashCustomTypeDataSourceStandalone.insertPettyCashCustomType(mPettyCashCustomTypeParcelable);
                        // Re-runs the filter so the list shows the change on the current page.
                        mAdapter.getFilter().filter("");
                    }
                })
                .show();

    }

    /**
     * Reuses the add layout, pre-filled with the row's values; on OK the row with this UUID is
     * overwritten.
     */
    private void updatePettyCashCustomType(String pcCustomTypeUUID, String name, String type) {
        View mView = getLayoutInflater().inflate(R.layout.view_petty_cash_custom_type_add, null);
        EditText mEditTextCustomType = mView.findViewById(R.id.petty_cash_custom_type_add_name);
        Spinner mSpinnerType = mView.findViewById(R.id.petty_cash_custom_type_add_type);
        mEditTextCustomType.setText(name);
        // "Cash In" selects position 1 and any other stored type selects position 2, so position 0
        // is never preselected.
        mSpinnerType.setSelection(type.contentEquals("Cash In") ? 1 : 2);
        new AlertDialog.Builder(getContext())
                .setTitle("Update Custom Type")
                .setView(mView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String pcName = mEditTextCustomType.getText().toString();
                    String pcType = (String) mSpinnerType.getSelectedItem();

                    if(validate(pcName, mSpinnerType.getSelectedItemPosition())) {
                        PettyCashCustomTypeParcelable mPettyCashCustomTypeParcelable = new PettyCashCustomTypeParcelable(pcName, pcType);
                        mPettyCashCustomTypeDataSourceStandalone.updatePettyCashCustomType(pcCustomTypeUUID, mPettyCashCustomTypeParcelable);
                        mAdapter.getFilter().filter("");
                    }
                })
                .show();
    }

    /**
     * Asks for confirmation; only the Yes button deletes the row and reloads the page.
     */
    private void deletePettyCashCustomType(String pcCustomTypeUUID) {
        new AlertDialog.Builder(getContext())
                .setTitle("Delete Custom Type?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    mPettyCashCustomTypeDataSourceStandalone.deletePettyCashCustomType(pcCustomTypeUUID);
                    mAdapter.getFilter().filter("");
                })
                .show();

    }

    /**
     * Returns false and shows a Snackbar at the first failed check: empty name, reserved name,
     * then spinner position 0.
     */
    private boolean validate(String name, int type) {
        if (TextUtils.isEmpty(name)) {
            Snackbar.make(mRootView, "Invalid Petty Cash Type Name", Snackbar.LENGTH_SHORT).show();
            return false;
        }

        // List.contains compares with equals, so the match is exact and case-sensitive; "open
        // account" passes.
        List<String> reservedWords = Arrays.asList("Open Account", "Close Account", "Inventory Stock Receive");
        if (reservedWords.contains(name)) {
            Snackbar.make(mRootView, "Invalid Petty Cash Type Name Reserved", Snackbar.LENGTH_SHORT).show();
            return false;
        }

        if (type == 0) {
            Snackbar.make(mRootView, "Invalid Petty Cash Type", Snackbar.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_petty_cash_custom_type_list, menu);


        // The previous item is greyed out at once on page 0, since there is no earlier page.
        mMenuPrevious = menu.findItem(R.id.action_page_previous);
        if (mPage == 0) {
            toggleMenuPrevious(false);
        }

        mMenuNext = menu.findItem(R.id.action_page_next);
        // The next item is assigned before this load so that the cursor listener can update it
        // when the result arrives.
        if (isStandalone) {
            mAdapter.getFilter().filter("");
        }
    }

    /**
     * Only resets the page state and does not reload; it needs the options menu to exist, because
     * toggleMenuPrevious uses mMenuPrevious.
     */
    public void resetPage() {
        mPage = 0;
        mAdapter.setPage(mPage);
        toggleMenuPrevious(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Hands the current criteria to the host, which can later supply new ones through
                // setPettyCashCustomTypeParcelable.
                mOnOptionClickListener.onSearchClicked(pettyCashCustomTypeParcelable);
                break;
            case R.id.action_page_next:
                // Moving forward always makes a previous page available. After the load, fewer
                // than 50 rows turns next off; either way the progress bar is hidden.
                mPage++;
                toggleMenuPrevious(true);
                mAdapter.setPage(mPage);
                updateFilter(mCount -> {
                    if (mAdapter.getCursor().getCount() < 50) {
                        toggleMenuNext(false);
                    }

                    mProgressBar.setVisibility(View.GONE);
                });
                break;
            case R.id.action_page_previous:
                // Ignored on page 0. Going back means a later page exists, so next is turned on
                // again and previous is turned off on reaching page 0.
                if (mPage > 0) {
                    mPage--;
                    if (mPage == 0) {
                        toggleMenuPrevious(false);
                    }
                    toggleMenuNext(true);
                    mAdapter.setPage(mPage);
                    updateFilter(mCount -> mProgressBar.setVisibility(View.GONE));
                }
                break;
        }
        // The result of the base class is returned even when an item was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A disabled item shows its icon at alpha 128 of 255; mutate() keeps that change from reaching
     * other users of the same drawable resource.
     */
    private void toggleMenuPrevious(boolean enable) {
        mMenuPrevious.setEnabled(enable);
        if (enable) {
            mMenuPrevious.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_chevron_left));
        } else {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_chevron_left).mutate();
            drawable.setAlpha(128);
            mMenuPrevious.setIcon(drawable);
        }
    }

    /**
     * Mirrors toggleMenuPrevious for the next item, with the same half-alpha icon when disabled.
     */
    private void toggleMenuNext(boolean enable) {
        mMenuNext.setEnabled(enable);
        if (enable) {
            mMenuNext.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_chevron_right));
        } else {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_chevron_right).mutate();
            drawable.setAlpha(128);
            mMenuNext.setIcon(drawable);
        }
    }


    /**
     * Shows the progress bar before the filter starts; the listener passed in is responsible for
     * hiding it again.
     */
    private void updateFilter(Filter.FilterListener filterListener) {
        mProgressBar.setVisibility(View.VISIBLE);
        mAdapter.getFilter().filter("", filterListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isStandalone) {
            // Reopens the data source that onPause closed.
            mPettyCashCustomTypeDataSourceStandalone.open();
        }

        // The layout manager and the adapter are attached again on every resume.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        if (isStandalone) {
            mAdapter.getFilter().filter("");
            mAdapter.notifyDataSetChanged();
            // The progress bar is hidden right after the filter starts, without waiting for the
            // load to finish.
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isStandalone) {
            mPettyCashCustomTypeDataSourceStandalone.close();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreate, restoring the same page under the same criteria.
        outState.putInt(SAVED_PAGE, mPage);
        outState.putParcelable(SAVED_FILTER, pettyCashCustomTypeParcelable);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment keeps no hold on a detached activity.
        mOnOptionClickListener = null;
    }

    /**
     * Only swaps the criteria; they take effect at the next filter run, and nothing is reloaded
     * here.
     */
    public void setPettyCashCustomTypeParcelable(PettyCashCustomTypeParcelable pettyCashCustomTypeParcelable) {
        this.pettyCashCustomTypeParcelable = pettyCashCustomTypeParcelable;
    }

    /**
     * Cursor-backed adapter that numbers rows across pages and reports cursor changes and row long
     * presses to the fragment.
     */
    private static class CustomTypeAdapter extends RecyclerViewCursorAdapter<CustomTypeAdapter.TypeViewHolder> implements View.OnLongClickListener {

        private OnCursorChangeListener onCursorChangeListener;
        private OnItemLongClickListener onItemLongClickListener;
        /**
         * pageSize times page gives the number of rows on earlier pages, which bindData adds to
         * each row's index.
         */
        private final int pageSize;
        private int page = 0;

        public CustomTypeAdapter(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setOnCursorChangeListener(OnCursorChangeListener onCursorChangeListener) {
            this.onCursorChangeListener = onCursorChangeListener;
        }

        public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
            this.onItemLongClickListener = onItemLongClickListener;
        }

        /**
         * Calls the listener after the base class has switched cursors, so the listener sees the
         * new cursor.
         */
        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);

            if (onCursorChangeListener != null) {
                onCursorChangeListener.onCursorChanged(cursor);
            }
        }

        @Override
        public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_petty_cash_custom_type_list_entry, parent, false);
            // The adapter itself handles long presses for every row it creates.
            itemView.setOnLongClickListener(this);
            return new TypeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(TypeViewHolder viewHolder, Cursor cursor) {
            // Passes the count of rows on earlier pages, not the page number, even though the
            // parameter is named page.
            viewHolder.bindData(cursor, page * pageSize);
        }


        @Override
        public boolean onLongClick(View view) {
            if (onItemLongClickListener != null) {
                // Assumes the row's direct parent is the RecyclerView and takes the row's layout
                // position from it.
                RecyclerView mRecyclerView = (RecyclerView) view.getParent();
                int position = mRecyclerView.getChildLayoutPosition(view);

                if (position != RecyclerView.NO_POSITION) {
                    Cursor mCursor = getCursor();
                    // The cursor shared with the adapter is moved to the pressed row, so the
                    // listener reads that row's values.
                    mCursor.moveToPosition(position);
                    onItemLongClickListener.onItemLongClick(view, mCursor);
                }
            }
            // Always consumes the long press, even when no listener is set or no position is
            // found.
            return true;
        }

        /**
         * Holds the index, name and type text views of one row.
         */
        static class TypeViewHolder extends RecyclerView.ViewHolder {

            final TextView textIndex;
            final TextView textName;
            final TextView textType;

            TypeViewHolder(View mRootView) {
                super(mRootView);

                textIndex = mRootView.findViewById(R.id.index);
                textName = mRootView.findViewById(R.id.petty_cash_custom_type_name);
                textType = mRootView.findViewById(R.id.petty_cash_custom_type_type);
            }

            public void bindData(Cursor cursor, int page) {
                // The shown index is cursor position + 1 + the rows of the pages before; for
                // example, position 0 on page 2 shows "101".
                textIndex.setText(String.valueOf(cursor.getPosition() + 1 + page));
                // Reads by index, so the query must return the name in column 1 and the type in
                // column 2.
                textName.setText(cursor.getString(1));
                textType.setText(cursor.getString(2));
            }
        }

        /**
         * Called with the new cursor each time changeCursor runs.
         */
        interface OnCursorChangeListener {
            void onCursorChanged(Cursor mCursor);
        }

        /**
         * Receives the pressed row view and the shared cursor, already moved to that row.
         */
        interface OnItemLongClickListener {
            void onItemLongClick(View mView, Cursor mCursor);
        }

    }

    /**
     * Implemented by the host activity to open the search UI with the current criteria.
     */
    interface OnOptionClickListener {
        void onSearchClicked(PettyCashCustomTypeParcelable pettyCashCustomTypeParcelable);
    }

}
