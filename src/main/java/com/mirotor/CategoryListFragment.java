/*
 * Shows a paged, searchable list of categories and reads rows from one of two data sources, chosen
 * by the isStandalone flag. Every reload goes through the adapter's filter, whose query provider
 * asks the open source for the current filter and page. When the cursor changes, the next-page
 * item is enabled or disabled. In server mode a refresh sends a GET_CATEGORY request, and
 * onMessageReceived follows it with a database request, then reloads the list when the
 * database-tagged reply arrives. The page and filter are kept in saved state, and the data source
 * is opened in onCreate and onResume and closed in onPause.
 */
package com.mirotor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotor.database.CategoryDataSource;
import com.mirotor.database.CategoryDataSourceStandalone;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.RecyclerViewCursorAdapter;
import com.mirotor.helper.TCPHelper;
import com.mirotor.parcelable.CategoryListFilterParcelable;

public class CategoryListFragment extends BaseFragment {

    // interface to handle when user tries to add or edit a category
    interface OnAddCategoryListener {
        /**
         * The host activity must implement this, because onAttach casts the context to it; the add
         * button calls addCategory and the popup's details action calls editCategory.
         */
        void addCategory();
        void editCategory(String uuid);
    }

    public final static String TAG = "com.MiroTor.CategoryListFragment.TAG";

    /**
     * Taken from the host context in onAttach, so it is set before any click can reach it.
     */
    private OnAddCategoryListener mOnAddCategoryListener;

    private RecyclerView mRecyclerView;

    private FloatingActionButton mButtonAddCategory;

    private CategoryAdapter mAdapter;
    private TextView mTextEmptyView;
    /**
     * Made visible when a request or page load starts, and hidden by the filter callbacks or by
     * the database-tagged reply.
     */
    ProgressBar mProgressBar;

    private SearchView mSearchView;

    private static final String SAVED_FILTER = "com.MiroTor.CategoryListFragment.SAVED_FILTER";
    /**
     * Holds the search name and other criteria read by the filter query provider; it is replaced
     * by the setter or by saved state, and it is never left null after onCreate.
     */
    private CategoryListFilterParcelable categoryListFilterParcelable;
    private static final String SAVED_PAGE = "com.MiroTor.CategoryListFragment.SAVED_PAGE";
    /**
     * Zero-based page index, sent to the data source query and to the adapter for row numbering;
     * it is reset to 0 by a new search or by a refresh.
     */
    private int mPage;

    // menu items
    private MenuItem mMenuPrevious;
    /**
     * These menu items stay null until onCreateOptionsMenu runs.
     */
    private MenuItem mMenuNext;
    private MenuItem mMenuRefresh;

    /**
     * Only one of the two sources is created, chosen by isStandalone; every later call checks the
     * same flag, so the other one is never used.
     */
    private CategoryDataSource mCategoryDataSource;
    private CategoryDataSourceStandalone mCategoryDataSourceStandalone;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that lacks the interface fails here with a clearer message, not later at a
            // click.
            mOnAddCategoryListener = (OnAddCategoryListener)context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnAddCategoryListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // get data from state
        if (savedInstanceState != null)
            categoryListFilterParcelable = savedInstanceState.getParcelable(SAVED_FILTER);

        // Covers a first creation, and saved state that has no filter; a filter set earlier
        // through the setter is kept unless saved state brings one.
        if(categoryListFilterParcelable == null)
            categoryListFilterParcelable = new CategoryListFilterParcelable();

        // Opened here so the query provider can run, and opened again in onResume to match the
        // close in onPause.
        if(isStandalone) {
            mCategoryDataSourceStandalone = new CategoryDataSourceStandalone(getContext());
            mCategoryDataSourceStandalone.open();

        } else {
            mCategoryDataSource = new CategoryDataSource(getContext());
            mCategoryDataSource.open();
        }

        mPage = 0;
        if(savedInstanceState != null)
            mPage = savedInstanceState.getInt(SAVED_PAGE);

        mAdapter = new CategoryAdapter();
        mAdapter.setPage(mPage);

        if(isStandalone) {
            // Long-press editing is wired only in standalone mode; in server mode rows ignore long
            // presses.
            mAdapter.setOnItemLongClickListener((view, cursor) -> createPopupMenu(view,cursor));

            // A full page means more rows may follow. For example, a count equal to PAGE_SIZE
            // enables next, and any smaller count disables it. The null check skips this when the
            // cursor changes before the menu exists.
            mAdapter.setOnCursorChangeListener(cursor -> {
                if(mMenuNext != null)
                    toggleMenuNext(cursor.getCount() == CategoryDataSourceStandalone.PAGE_SIZE);
            });

        } else {
            mAdapter.setOnCursorChangeListener(cursor -> toggleMenuNext(cursor.getCount() == CategoryDataSource.PAGE_SIZE));
        }

        // The constraint text is ignored; the query reads the filter object and mPage, so callers
        // must update those before calling filter.
        mAdapter.setFilterQueryProvider(constraint -> {
            Cursor cursor;

            if(isStandalone)
                cursor = mCategoryDataSourceStandalone.getFilteredCategories(categoryListFilterParcelable, mPage);
            else
                cursor = mCategoryDataSource.getFilteredCategories(categoryListFilterParcelable, mPage);

            return cursor;
        });
    }

    private void createPopupMenu(View v, Cursor cursor) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.getMenuInflater().inflate(R.menu.popup_category, popup.getMenu());
        // Read now, while the shared cursor still points at the row onLongClick moved it to.
        final String categoryUUID = cursor.getString(cursor.getColumnIndex("category_uuid"));
        // Only the details action does anything; other items are consumed with no effect.
        popup.setOnMenuItemClickListener(item -> {
            if(item.getItemId() == R.id.action_details) {
                mOnAddCategoryListener.editCategory(categoryUUID);
            }
            return true;
        });
        popup.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        mProgressBar = view.findViewById(R.id.category_list_progress);
        mRecyclerView = view.findViewById(android.R.id.list);
        mTextEmptyView = view.findViewById(R.id.empty_view);
        mButtonAddCategory = view.findViewById(R.id.category_list_add_category);

        // The button is hidden in server mode but still gets a listener.
        if(!isStandalone)
            mButtonAddCategory.hide();

        mButtonAddCategory.setOnClickListener(e -> mOnAddCategoryListener.addCategory());

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_category_list, menu);

        // get search item
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // Expanding the search item puts the stored name back into the query, so an earlier search
        // shows again; collapsing is allowed and does not change the filter.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                mSearchView.onActionViewExpanded();
                mSearchView.setQuery(categoryListFilterParcelable.getName(), false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });

        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint("Search category");

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text that changes while the item is not expanded still refilters, but the stored
                // name is left unchanged.
                if (searchItem.isActionViewExpanded()) {
                    categoryListFilterParcelable.setName(newText);
                }

                // Any change in the query restarts from the first page, so previous is disabled
                // and the adapter numbers rows from 1.
                mPage = 0;
                toggleMenuPrevious(false);
                mAdapter.setPage(mPage);
                mAdapter.getFilter().filter(newText);
                return false;
            }

        });

        mMenuRefresh = menu.findItem(R.id.action_refresh);
        if(isStandalone)
            mMenuRefresh.setVisible(false);

        mMenuPrevious = menu.findItem(R.id.action_page_previous);
        // A restored page above 0 leaves previous enabled.
        if(mPage == 0)
            toggleMenuPrevious(false);

        mMenuNext = menu.findItem(R.id.action_page_next);
        // Loads the first data only once the menu items exist, so the cursor listener can toggle
        // next.
        mAdapter.getFilter().filter("");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_page_previous:
                // At page 0 the previous action does nothing.
                if(mPage > 0) {
                    mPage--;
                    if(mPage == 0)
                        toggleMenuPrevious(false);

                    // Going back always leaves a later page, so next is enabled again.
                    toggleMenuNext(true);
                    mAdapter.setPage(mPage);
                    updateFilter(count -> mProgressBar.setVisibility(View.GONE));
                }
                break;
            case R.id.action_page_next:
                mPage++;
                toggleMenuPrevious(true);
                mAdapter.setPage(mPage);
                // After moving forward, a short page ends paging; for example, 12 rows on the new
                // page are fewer than 50, so next is disabled.
                updateFilter((count -> {
                    if(mAdapter.getCursor().getCount() < 50)
                        toggleMenuNext(false);

                    mProgressBar.setVisibility(View.GONE);
                }));
                break;
            case R.id.action_refresh:
                mPage = 0;
                toggleMenuPrevious(false);
                mAdapter.setPage(mPage);
                refreshCategoryList();
                break;
        }

        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    private void toggleMenuPrevious(boolean enable) {
        mMenuPrevious.setEnabled(enable);
        if(enable)
            mMenuPrevious.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_chevron_left));
        else {
            // mutate gives this drawable its own state, so setting alpha 128 (half of 255) dims
            // only this icon and not other copies loaded from the same resource.
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_chevron_left).mutate();;
            drawable.setAlpha(128);
            mMenuPrevious.setIcon(drawable);
        }
    }

    private void toggleMenuNext(boolean enable) {
        mMenuNext.setEnabled(enable);
        if(enable)
            mMenuNext.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_chevron_right));
        else {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_chevron_right).mutate();;
            drawable.setAlpha(128);
            mMenuNext.setIcon(drawable);
        }
    }

    /**
     * Shows the progress bar, and the listener passed in is expected to hide it when filtering
     * finishes.
     */
    private void updateFilter(Filter.FilterListener filterListener) {
        mProgressBar.setVisibility(View.VISIBLE);
        mAdapter.getFilter().filter("", filterListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reopens the source that onPause closed.
        if(isStandalone)
            mCategoryDataSourceStandalone.open();
        else
            mCategoryDataSource.open();

        // The adapter is attached on each resume, not when the view is created.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        // Standalone mode reads local data at once; server mode asks the server first and hides
        // the progress bar when the reply arrives.
        if(isStandalone) {
            mAdapter.getFilter().filter("");
            mProgressBar.setVisibility(View.GONE);
        }
        else
            refreshCategoryList();
    }

    private void refreshCategoryList() {
        // get latest categories from server
        mProgressBar.setVisibility(View.VISIBLE);
        // The reply comes back through onMessageReceived, which makes the second request.
        mTCPHelper.sendRequest(TCPHelper.Protocol.GET_CATEGORY);
    }

    @Override
    public void onPause() {
        super.onPause();

        if(isStandalone)
            mCategoryDataSourceStandalone.close();
        else
            mCategoryDataSource.close();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(SAVED_PAGE, mPage);
        outState.putParcelable(SAVED_FILTER, categoryListFilterParcelable);
    }

    /**
     * A new filter takes effect on the next filter call; saved state with a filter replaces it in
     * onCreate.
     */
    public void setCategoryListFilterParcelable(CategoryListFilterParcelable categoryListFilterParcelable) {
        this.categoryListFilterParcelable = categoryListFilterParcelable;
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams requestParams) {
        // A GET_CATEGORY reply is handled in two steps: a reply without the database tag starts a
        // database request, and the database-tagged reply reloads the list.
        if(requestParams.getProtocol() == TCPHelper.Protocol.GET_CATEGORY) {
            if(!"com.MiroTor.Helper.TCPHelper.TAG_DATABASE".equals(requestParams.getTag())) {
                mTCPHelper.sendDatabaseRequest(TCPHelper.Protocol.GET_CATEGORY, "", "");

            } else {
                mProgressBar.setVisibility(View.GONE);

                // The empty view and the list are switched in the callback, after the reload
                // finishes, so the check counts the new rows.
                mAdapter.getFilter().filter("", count -> {
                    // Shows the empty view in place of the list when the reloaded adapter has no
                    // rows.
                    if(mAdapter.getItemCount() > 0) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mTextEmptyView.setVisibility(View.GONE);
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                        mTextEmptyView.setVisibility(View.VISIBLE);
                    }
                });
                // Runs right after the filter is started, so it does not wait for the new cursor.
                mAdapter.notifyDataSetChanged();
            }
        }

        // Every message, handled or not, is also passed to the superclass.
        super.onMessageReceived(requestParams);
    }

    /**
     * Cursor-backed adapter that numbers rows by page and shares its one cursor with the
     * long-press listener.
     */
    private static class CategoryAdapter extends RecyclerViewCursorAdapter<CategoryAdapter.CategoryViewHolder>
            implements View.OnLongClickListener {

        interface OnItemLongClickListener {
            void onItemLongClick(View v, Cursor cursor);
        }

        interface OnCursorChangeListener {
            void onCursorChanged(Cursor cursor);
        }

        /**
         * Used only to compute the displayed row number.
         */
        private int page = 0;

        public void setPage(int page) {
            this.page = page;
        }

        private OnItemLongClickListener onItemLongClickListener;
        void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
            this.onItemLongClickListener = onItemLongClickListener;
        }

        private OnCursorChangeListener onCursorChangeListener;
        public void setOnCursorChangeListener(OnCursorChangeListener onCursorChangeListener) {
            this.onCursorChangeListener = onCursorChangeListener;
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // The listener runs after the superclass swaps the cursor, so it sees the new row
            // count.
            super.changeCursor(cursor);

            if(onCursorChangeListener != null)
                onCursorChangeListener.onCursorChanged(cursor);
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fragment_category_list_entry, viewGroup, false);

            // One adapter instance listens for long presses on every row view.
            itemView.setOnLongClickListener(this);

            return new CategoryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder viewHolder, Cursor cursor) {
            viewHolder.bindData(cursor, page);
        }

        @Override
        public boolean onLongClick(View v) {
            if(onItemLongClickListener != null) {
                // determine position when user click the itemview
                RecyclerView recyclerView = (RecyclerView)v.getParent();
                // Rows that are being removed may have no position; for those the press is
                // consumed and nothing else happens.
                int position = recyclerView.getChildLayoutPosition(v);

                if(position != RecyclerView.NO_POSITION) {
                    final Cursor cursor = getCursor();
                    // Moves the shared cursor, so the listener must read the row at once, before
                    // any bind moves it again.
                    cursor.moveToPosition(position);
                    onItemLongClickListener.onItemLongClick(v, cursor);
                }
            }

            // Returns true in every case, so the long press is always consumed.
            return true;
        }

        static class CategoryViewHolder extends RecyclerView.ViewHolder {
            final TextView textIndex;
            final TextView textName;

            public CategoryViewHolder(View itemView) {
                super(itemView);

                textIndex = itemView.findViewById(R.id.index);
                textName = itemView.findViewById(R.id.category_name);
            }

            public void bindData(Cursor cursor, int page) {
                // Numbers run on across pages at 50 rows each; for example, page 2 at position 4
                // shows 4 + 1 + 100 = 105.
                textIndex.setText(String.valueOf(cursor.getPosition() + 1 + (page * 50)));
                textName.setText(cursor.getString(cursor.getColumnIndex("value")));
            }
        }
    }
}
