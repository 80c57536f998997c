/*
 * Shows a paged, searchable list of item units, backed by a local data source in standalone mode
 * or by TCP requests to a server otherwise. The adapter's filter query provider ignores its
 * constraint and queries with the fields mUnitName and mPage, so each page change, search edit or
 * data change first updates those fields and then re-runs the filter. Cursor changes decide
 * whether the Next menu item is enabled, and Previous is disabled on page 0. In network mode a
 * list load is a two-step exchange: a GET_UNIT reply triggers a database request, and that reply
 * refreshes the list. Adding units works in both modes, while editing by long press works only in
 * standalone mode.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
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
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotor.database.ItemUnitDataSource;
import com.mirotor.database.ItemUnitDataSourceStandalone;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.RecyclerViewCursorAdapter;
import com.mirotor.helper.TCPHelper;

public class ItemUnitListFragment extends BaseFragment {

    public static final String TAG = "com.MiroTor.ItemUnitListFragment.TAG";
    /**
     * Bundle keys under which onSaveInstanceState stores the page and the search text; onCreate
     * reads both back, so the list reopens on the same page with the same filter after recreation.
     */
    private static final String SAVED_PAGE = "com.MiroTor.ItemUnitListFragment.SAVED_PAGE";
    private static final String SAVED_FILTER = "com.MiroTor.ItemUnitListFragment.SAVED_FILTER";

    private RecyclerView mRecyclerView;
    private ItemUnitDataSourceStandalone mItemUnitDataSourceStandalone;
    private ItemUnitDataSource mItemUnitDataSource;
    private UnitAdapter mAdapter;

    private SearchView mSearchView;
    private MenuItem mSearchMenuItem;
    private MenuItem mMenuRefresh;
    private MenuItem mMenuPrevious;
    private MenuItem mMenuNext;

    /**
     * Search text used by the filter query; it is only overwritten while the search view is
     * expanded, and is restored from saved state.
     */
    private String mUnitName;

    private FloatingActionButton mButtonAddUnit;

    ProgressBar mProgressBar;
    /**
     * Zero-based page index; the adapter keeps its own copy through setPage for row numbering, so
     * both must be changed together.
     */
    private int mPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Only one of the two data sources is created, so the other field stays null and code
        // touching either one must run only in the matching mode.
        if (isStandalone) {
            mItemUnitDataSourceStandalone = new ItemUnitDataSourceStandalone(getContext());
            mItemUnitDataSourceStandalone.open();
        } else {
            mItemUnitDataSource = new ItemUnitDataSource(getContext());
            mItemUnitDataSource.open();
        }

        mPage = 0;
        if (savedInstanceState != null) {
            mPage = savedInstanceState.getInt(SAVED_PAGE);
            mUnitName = savedInstanceState.getString(SAVED_FILTER);
        }

        mAdapter = new UnitAdapter();
        mAdapter.setPage(mPage);
        // In network mode the long press is swallowed and no popup appears.
        mAdapter.setOnItemLongClickListener((view, cursor) -> {
            if (isStandalone) {
                createPopupMenu(view, cursor);
            }
        });

        if (isStandalone) {
            // A full page, where the row count equals PAGE_SIZE, is taken to mean more rows may
            // follow, so Next stays enabled; a shorter page disables it. The null check covers
            // cursors delivered before onCreateOptionsMenu has found the menu item.
            mAdapter.setOnCursorChangeListener(cursor -> {
                if (mMenuNext != null) {
                    toggleMenuNext(cursor.getCount() == ItemUnitDataSourceStandalone.PAGE_SIZE);
                }
            });
        } else {
            mAdapter.setOnCursorChangeListener(cursor -> {
                if (mMenuNext != null) {
                    toggleMenuNext(cursor.getCount() == ItemUnitDataSource.PAGE_SIZE);
                }
            });
        }

        // The constraint is ignored and results depend only on mUnitName and mPage, so callers set
        // those fields first and then filter with an empty string.
        mAdapter.setFilterQueryProvider(constraint -> {
            if (isStandalone) {
                return mItemUnitDataSourceStandalone
                        .getFilteredUnits(mUnitName, mPage);
            } else {
                return mItemUnitDataSource
                        .getFilteredUnits(mUnitName, mPage);
            }
        });
    }

    private void createPopupMenu(View view, Cursor cursor) {
        // Column 0 is passed to updateUnit as the original name and column 1 prefills the edit
        // field; reading both now keeps the dialog's values fixed even if the shared cursor is
        // moved later.
        final String originalName = cursor.getString(0);
        final String unitName = cursor.getString(1);
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenuInflater().inflate(
                R.menu.popup_item_unit,
                popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_edit) {
                final EditText editText = new EditText(view.getContext());
                editText.setHint("Item Unit Name");
                editText.setText(unitName);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                new AlertDialog.Builder(view.getContext())
                        .setTitle("Edit Item Unit")
                        .setView(editText)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (dialog, which) ->
                                editItemUnit(editText.getText().toString(), originalName))
                        .show();
            }
            // Returning true marks every popup click as handled, including items other than edit.
            return true;
        });
        popupMenu.show();
    }

    /**
     * Reached only from the standalone popup, so the standalone source exists. On success any
     * active search is cleared and the list reloaded; a false result from updateUnit shows an
     * error dialog instead.
     */
    void editItemUnit(String edited, String original) {
        if (mItemUnitDataSourceStandalone.updateUnit(edited, original)) {
            // Setting the query to empty also runs onQueryTextChange when the text actually
            // changes, which empties mUnitName and resets the page to 0 before the reload below.
            if (mSearchMenuItem.isActionViewExpanded()) {
                mSearchView.setQuery("", true);
            }
            mAdapter.getFilter().filter("");
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle("Invalid unit")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_unit_list, container, false);
        mProgressBar = view.findViewById(R.id.unit_list_progress);
        mRecyclerView = view.findViewById(android.R.id.list);

        mButtonAddUnit = view.findViewById(R.id.unit_list_add_unit);
        // In standalone mode the name is stored locally; otherwise it goes out as a NEW_UNIT
        // request whose reply is handled in onMessageReceived.
        mButtonAddUnit.setOnClickListener(v -> {
            final EditText editText = new EditText(v.getContext());
            editText.setHint("Item Unit Name");
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            new AlertDialog.Builder(v.getContext())
                    .setTitle("Add new Item Unit")
                    .setView(editText)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        if (isStandalone) {
                            addItemUnit(editText.getText().toString());
                        } else {
                            mTCPHelper.sendRequest(
                                    TCPHelper.Protocol.NEW_UNIT,
                                    editText.getText().toString());
                        }
                    })
                    .show();
        });

        return view;
    }

    /**
     * Called only in standalone mode. A false result from addUnit is shown as a duplicate-name
     * dialog, and success clears any search and reloads the list as editItemUnit does.
     */
    void addItemUnit(String unitName) {
        if (mItemUnitDataSourceStandalone.addUnit(unitName)) {
            if (mSearchMenuItem.isActionViewExpanded()) {
                mSearchView.setQuery("", true);
            }
            mAdapter.getFilter().filter("");
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle(String.format("%s already exists", unitName))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_unit_list, menu);
        mSearchMenuItem = menu.findItem(R.id.action_search);
        mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding restores the last stored search text without submitting it.
                mSearchView.onActionViewExpanded();
                mSearchView.setQuery(mUnitName, false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });
        mSearchView = (SearchView) mSearchMenuItem.getActionView();
        mSearchView.setQueryHint("Search units");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes while collapsed do not overwrite the stored search, but every
                // change still returns to page 0 and reloads, so new results never start from an
                // old offset.
                if (mSearchMenuItem.isActionViewExpanded()) {
                    mUnitName = newText;
                }

                mPage = 0;
                toggleMenuPrevious(false);
                mAdapter.setPage(mPage);
                mAdapter.getFilter().filter(newText);
                return false;
            }
        });

        mMenuRefresh = menu.findItem(R.id.action_refresh);
        if (isStandalone) {
            mMenuRefresh.setVisible(false);
        }

        mMenuPrevious = menu.findItem(R.id.action_page_previous);
        // The menu is built after onCreate, so a page above 0 restored from saved state leaves
        // Previous enabled.
        if (mPage == 0) {
            toggleMenuPrevious(false);
        }
        mMenuNext = menu.findItem(R.id.action_page_next);

        // Loads the list once the menu items exist, so the cursor listener can already set Next.
        mAdapter.getFilter().filter("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_page_next:
                // Example: from page 1, Next moves to page 2; if that query returns 12 rows, the
                // count is below 50 and the listener disables Next. The 50 matches the row
                // numbering in bindData.
                mPage++;
                toggleMenuPrevious(true);
                mAdapter.setPage(mPage);
                updateFilter(count -> {
                    if (mAdapter.getCursor().getCount() < 50) {
                        toggleMenuNext(false);
                    }
                    mProgressBar.setVisibility(ProgressBar.GONE);
                });
                break;
            case R.id.action_page_previous:
                // The guard keeps the page from going below 0; stepping back always re-enables
                // Next because a later page was already reached.
                if (mPage > 0) {
                    mPage--;
                    if (mPage == 0) {
                        toggleMenuPrevious(false);
                    }
                    toggleMenuNext(true);
                    mAdapter.setPage(mPage);
                    updateFilter(count -> mProgressBar.setVisibility(ProgressBar.GONE));
                }
                break;
            // Refresh is hidden in standalone mode; here it resets to page 0 and asks the server
            // for fresh data.
            case R.id.action_refresh:
                mPage = 0;
                toggleMenuPrevious(false);
                mAdapter.setPage(mPage);
                refreshItemUnitList();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A disabled icon is drawn at alpha 128 of 255, about half opacity; mutate() gives the
     * drawable its own state so the dimming does not spread to other users of the same resource.
     */
    private void toggleMenuPrevious(boolean flag) {
        mMenuPrevious.setEnabled(flag);
        if (flag) {
            mMenuPrevious.setIcon(ContextCompat.getDrawable(
                    getContext(),
                    R.drawable.ic_chevron_left
            ));
        } else {
            Drawable icon = ContextCompat.getDrawable(
                    getContext(),
                    R.drawable.ic_chevron_left
            ).mutate();
            icon.setAlpha(128);
            mMenuPrevious.setIcon(icon);
        }
    }

    /**
     * Same scheme as toggleMenuPrevious, applied to the Next item.
     */
    private void toggleMenuNext(boolean flag) {
        mMenuNext.setEnabled(flag);
        if (flag) {
            mMenuNext.setIcon(ContextCompat.getDrawable(
                    getContext(),
                    R.drawable.ic_chevron_right
            ));
        } else {
            Drawable icon = ContextCompat.getDrawable(
                    getContext(),
                    R.drawable.ic_chevron_right
            ).mutate();
            icon.setAlpha(128);
            mMenuNext.setIcon(icon);
        }
    }

    /**
     * Shows the progress bar and re-runs the filter; the listener passed in is responsible for
     * hiding the bar once the query finishes.
     */
    private void updateFilter(Filter.FilterListener filterListener) {
        mProgressBar.setVisibility(ProgressBar.VISIBLE);
        mAdapter.getFilter().filter("", filterListener);
    }

    @Override
    public void onResume() {
        // The data source is reopened on every resume because onPause closes it.
        super.onResume();
        if (isStandalone) {
            mItemUnitDataSourceStandalone.open();
        } else {
            mItemUnitDataSource.open();
        }
        // The layout manager and adapter are attached on every resume; standalone mode then
        // requeries locally, while network mode asks the server.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        if (isStandalone) {
            mAdapter.getFilter().filter("");
        } else {
            refreshItemUnitList();
        }
    }

    /**
     * Starts the two-step server load; the progress bar stays visible until the database reply
     * arrives in onMessageReceived.
     */
    private void refreshItemUnitList() {
        mProgressBar.setVisibility(ProgressBar.VISIBLE);
        mTCPHelper.sendRequest(TCPHelper.Protocol.GET_UNIT);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isStandalone) {
            mItemUnitDataSourceStandalone.close();
        } else {
            mItemUnitDataSource.close();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_PAGE, mPage);
        outState.putString(SAVED_FILTER, mUnitName);
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams requestParams) {
        switch (requestParams.getProtocol()) {
            case NEW_UNIT:
                // Only an output of exactly "1" counts as success, and anything else is reported
                // as a duplicate name; in both cases the list is reloaded from the server.
                new AlertDialog.Builder(getContext())
                        .setTitle(requestParams.getOutput().contentEquals("1") ?
                                "New Unit created" :
                                "Error: Duplicate unit name")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                refreshItemUnitList();
                if (mSearchMenuItem.isActionViewExpanded()) {
                    mSearchView.setQuery("", true);
                }
                break;
            case GET_UNIT:
                // A plain reply is followed by a database request; the database reply refreshes the list
                if (!"com.MiroTor.Helper.TCPHelper.TAG_DATABASE".equals(requestParams.getTag())) {
                    mTCPHelper.sendDatabaseRequest(TCPHelper.Protocol.GET_UNIT, "", "");
                } else {
                    mProgressBar.setVisibility(ProgressBar.GONE);
                    mAdapter.getFilter().filter("");
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
        // The superclass receives every message after this fragment has handled it.
        super.onMessageReceived(requestParams);
    }

    /**
     * Cursor-backed adapter that numbers rows across pages and reports cursor swaps and long
     * presses to the fragment through its two listener interfaces.
     */
    private static class UnitAdapter extends RecyclerViewCursorAdapter<UnitAdapter.UnitViewHolder>
            implements View.OnLongClickListener {

        /**
         * Used only for row numbering; the fragment updates it whenever mPage changes.
         */
        private int page = 0;

        public void setPage(int page) {
            this.page = page;
        }

        public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
            this.onItemLongClickListener = onItemLongClickListener;
        }

        interface OnItemLongClickListener {
            void onItemLongClick(View v, Cursor cursor);
        }

        private OnItemLongClickListener onItemLongClickListener;

        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);
            if (onCursorChangeListener != null) {
                onCursorChangeListener.onCursorChanged(cursor);
            }
        }

        interface OnCursorChangeListener {
            void onCursorChanged(Cursor cursor);
        }

        private OnCursorChangeListener onCursorChangeListener;

        public void setOnCursorChangeListener(OnCursorChangeListener onCursorChangeListener) {
            this.onCursorChangeListener = onCursorChangeListener;
        }

        @Override
        public UnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_item_unit_list_entry, parent, false);
            v.setOnLongClickListener(this);
            return new UnitViewHolder(v);
        }

        @Override
        public void onBindViewHolder(UnitViewHolder viewHolder, Cursor cursor) {
            viewHolder.bindData(cursor, page);
        }

        @Override
        public boolean onLongClick(View view) {
            if (onItemLongClickListener != null) {
                // The cast relies on the row view being a direct child of the RecyclerView; the
                // shared cursor is moved to the row's layout position before the listener reads
                // it.
                RecyclerView recyclerView = (RecyclerView) view.getParent();
                int itemPosition = recyclerView.getChildLayoutPosition(view);
                if (itemPosition != RecyclerView.NO_POSITION) {
                    Cursor cursor = getCursor();
                    cursor.moveToPosition(itemPosition);
                    onItemLongClickListener.onItemLongClick(view, cursor);
                }
            }
            // Returning true consumes the long press even without a listener, so no ordinary click
            // follows it.
            return true;
        }

        static class UnitViewHolder extends RecyclerView.ViewHolder {

            final TextView textIndex;
            final TextView textName;

            UnitViewHolder(View v) {
                super(v);

                textIndex = v.findViewById(R.id.index);
                textName = v.findViewById(R.id.unit_name);
            }

            public void bindData(Cursor cursor, int page) {
                // Row numbers continue across pages: the fourth row (position 3) on page 2 shows 3
                // + 1 + 2 * 50 = 104.
                textIndex.setText(String.valueOf(cursor.getPosition() + 1 + (page * 50)));
                textName.setText(cursor.getString(1));
            }
        }
    }
}
