/*
 * Abstract base for paged table screens that keeps a current page and a filter Parcelable and
 * saves both in instance state. onAttach requires the host to implement OnOptionClickListener and
 * prepares normal and half-transparent chevron icons. onCreateOptionsMenu inflates the menu, hides
 * refresh in standalone mode and disables "previous" on page 0. Item clicks forward search to the
 * host, or change the page and let the subclass rebuild its filter through updateFilter. The
 * toggle methods use the icons from onAttach and the menu items from onCreateOptionsMenu, so they
 * only work after both have run.
 */
package com.mirotor.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.mirotor.R;

public abstract class TableFragment extends BaseFragment {

    private static final String SAVED_FILTER = "com.MiroTor.Helper.TableFragment.SAVED_FILTER";
    private static final String SAVED_PAGE = "com.MiroTor.Helper.TableFragment.SAVED_PAGE";

    protected Parcelable filterParcelable;
    protected int pageMax;
    protected int page;
    private MenuItem mMenuPrevious;
    private MenuItem mMenuNext;

    protected Drawable mIconChevronLeft;
    protected Drawable mIconChevronLeftDisabled;
    protected Drawable mIconChevronRight;
    protected Drawable mIconChevronRightDisabled;

    public interface OnOptionClickListener {
        void onSearchClicked(Parcelable params);
    }

    protected OnOptionClickListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        page = 0;
        if (savedInstanceState != null) {
            // The filter may be null if none was saved. A missing page key falls back to 0.
            filterParcelable = savedInstanceState.getParcelable(SAVED_FILTER);
            page = savedInstanceState.getInt(SAVED_PAGE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement OnOptionClickListener. Otherwise attaching fails
            // with a ClassCastException that names the context.
            mListener = (OnOptionClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnOptionClickListener");
        }

        mIconChevronLeft = ContextCompat.getDrawable(context, R.drawable.ic_chevron_left);
        // mutate() gives this copy its own state, so setting alpha 128 (about half of 255) dims
        // only the disabled icon and not the normal one loaded from the same resource.
        mIconChevronLeftDisabled = ContextCompat.getDrawable(context, R.drawable.ic_chevron_left).mutate();
        mIconChevronLeftDisabled.setAlpha(128);

        mIconChevronRight = ContextCompat.getDrawable(context, R.drawable.ic_chevron_right);
        mIconChevronRightDisabled = ContextCompat.getDrawable(context, R.drawable.ic_chevron_right).mutate();
        mIconChevronRightDisabled.setAlpha(128);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.table_search, menu);

        // isStandalone comes from BaseFragment. Hiding the item here matches the check made again
        // when the item is clicked.
        if (isStandalone) {
            menu.findItem(R.id.action_refresh).setVisible(false);
        }

        mMenuPrevious = menu.findItem(R.id.action_page_previous);
        // mMenuPrevious is assigned just above, so the toggle can use it here. mMenuNext is only
        // set afterwards, so toggleMenuNext must not be called before this method completes.
        if (page == 0) {
            toggleMenuPrevious(false);
        }
        mMenuNext = menu.findItem(R.id.action_page_next);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_search:
                mListener.onSearchClicked(filterParcelable);
                break;

            case R.id.action_page_next:
                // The page is now at least 1, so "previous" becomes usable.
                this.page += 1;
                toggleMenuPrevious(true);
                //Update the filter adding the new page number
                updateFilter();
                break;

            case R.id.action_page_previous:
                // The guard keeps the page from going below 0. Going from page 1 to 0 disables
                // "previous" again, and "next" is always re-enabled.
                if (page > 0) {
                    this.page -= 1;
                    if (page == 0) {
                        toggleMenuPrevious(false);
                    }
                    toggleMenuNext(true);
                    updateFilter();
                }
                break;

            case R.id.action_refresh:
                //Refreshing is not available in standalone mode
                if(!isStandalone)
                    refreshTable();
                break;

        }
        // Handled items still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggle previous page navigation on/off.
     * @param enabled toggle state
     */
    protected void toggleMenuPrevious(boolean enabled) {
        mMenuPrevious.setEnabled(enabled);
        if (enabled)
            mMenuPrevious.setIcon(mIconChevronLeft);
        else
            mMenuPrevious.setIcon(mIconChevronLeftDisabled);
    }

    protected void toggleMenuNext(boolean enabled) {
        mMenuNext.setEnabled(enabled);
        if (enabled)
            mMenuNext.setIcon(mIconChevronRight);
        else
            mMenuNext.setIcon(mIconChevronRightDisabled);
    }

    protected abstract void updateFilter();
    protected abstract void refreshTable();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVED_FILTER, filterParcelable);
        outState.putInt(SAVED_PAGE, page);
    }

    /**
     * Only the field changes; the menu icons are not refreshed to match the new page.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void setPageMax(int pageMax) {
        this.pageMax = pageMax;
    }
}
