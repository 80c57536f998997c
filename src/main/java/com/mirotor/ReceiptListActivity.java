/*
 * Hosts the receipt list and its search form in one container. ReceiptListFragment is shown first.
 * onSearchClicked swaps in ReceiptListSearchFragment on the back stack, and onSearch pops back to
 * the list and hands it the chosen filter. After recreation, both fragments are found again by
 * tag.
 */
package com.mirotor;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.TableFragment;
import com.mirotor.parcelable.ReceiptListFilterParcelable;

public class ReceiptListActivity extends BaseActivity implements TableFragment.OnOptionClickListener, ReceiptListSearchFragment.OnSearchListener
{
    private ReceiptListFragment mReceiptListFragment;
    private ReceiptListSearchFragment mReceiptListSearchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_list);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looks up restored fragments by tag so the same instances are reused after recreation;
        // new ones are created otherwise.
        mReceiptListFragment = (ReceiptListFragment) fragmentManager.findFragmentByTag("com.MiroTor.ReceiptListFragment.TAG");
        if (mReceiptListFragment == null)
            mReceiptListFragment = new ReceiptListFragment();
        mReceiptListSearchFragment = (ReceiptListSearchFragment) fragmentManager.findFragmentByTag("com.MiroTor.ReceiptListSearchFragment.TAG");
        if (mReceiptListSearchFragment == null)
            mReceiptListSearchFragment = new ReceiptListSearchFragment();
        // Only on first creation; after recreation the FragmentManager restores whatever fragment
        // the container held.
        if (savedInstanceState == null)
            fragmentManager.beginTransaction().replace(R.id.container, mReceiptListFragment, "com.MiroTor.ReceiptListFragment.TAG").commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onSearchClicked(Parcelable filterParcelable)
    {
        // Adding to the back stack lets Back, or the pop in onSearch, return to the list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, mReceiptListSearchFragment, "com.MiroTor.ReceiptListSearchFragment.TAG")
                .addToBackStack(null).commit();
    }

    @Override
    public void onSearch(ReceiptListFilterParcelable filterParcelable)
    {
        // Pops the search form so the list shows again, then passes it the filter to apply.
        getSupportFragmentManager().popBackStack();
        mReceiptListFragment.setReceiptListFilterParcelable(filterParcelable);
    }

    public interface OnReceiptLongClickListener
    {
        /**
         * Callback for a long press on a receipt row, given the pressed view and the data cursor.
         */
        void onItemLongClick(View view, Cursor data);
    }

    public interface OnCursorChangedListener
    {
        /**
         * Callback given the cursor each time it changes.
         */
        void onCursorChanged(Cursor data);
    }
}
