/*
 * Hosts a list of petty cash custom types and a search form as two fragments, swapping them in the
 * content area. When the list fragment reports a search click, the current filter goes to the
 * search fragment, which replaces the list on the back stack. Cancel or search pops back to the
 * list, and a search also passes the new filter to the list and resets its paging. Both fragments
 * are looked up by tag first, so instances restored by the fragment manager are reused.
 */
package com.mirotor;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;
import com.mirotor.parcelable.PettyCashCustomTypeParcelable;

public class PettyCashCustomTypeListActivity extends BaseActivity
        implements PettyCashCustomTypeListFragment.OnOptionClickListener,
        PettyCashCustomTypeSearchFragment.OnSearchListener {

    private PettyCashCustomTypeListFragment mPettyCashCustomTypeListFragment;
    private PettyCashCustomTypeSearchFragment mPettyCashCustomTypeSearchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_petty_cash_custom_type_list);

        final FragmentManager fragmentManager = getSupportFragmentManager();

        mPettyCashCustomTypeListFragment = (PettyCashCustomTypeListFragment) fragmentManager
                .findFragmentByTag("com.MiroTor.PettyCashCustomTypeListFragment.TAG");

        mPettyCashCustomTypeSearchFragment = (PettyCashCustomTypeSearchFragment) fragmentManager
                .findFragmentByTag("com.MiroTor.PettyCashCustomTypeSearchFragment.TAG");

        // A new instance is created only when none was restored under its tag.
        if (mPettyCashCustomTypeListFragment == null) {
            mPettyCashCustomTypeListFragment = new PettyCashCustomTypeListFragment();
        }

        if (mPettyCashCustomTypeSearchFragment == null) {
            mPettyCashCustomTypeSearchFragment = new PettyCashCustomTypeSearchFragment();
        }

        // After recreation the fragment manager restores the list fragment itself, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, mPettyCashCustomTypeListFragment, "com.MiroTor.PettyCashCustomTypeListFragment.TAG")
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onSearchClicked(PettyCashCustomTypeParcelable pettyCashCustomTypeParcelable) {
        // The current filter is handed over before the transaction so the search form opens filled
        // with it.
        mPettyCashCustomTypeSearchFragment.setPettyCashCustomTypeParcelable(pettyCashCustomTypeParcelable);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, mPettyCashCustomTypeSearchFragment, "com.MiroTor.PettyCashCustomTypeSearchFragment.TAG")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onCancel() {
        hideKeyboard();
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onSearch(PettyCashCustomTypeParcelable pettyCashCustomTypeParcelable) {
        hideKeyboard();
        // Popping first brings back the list, then its filter is replaced and paging starts over
        // from the first page.
        getSupportFragmentManager().popBackStack();

        mPettyCashCustomTypeListFragment.setPettyCashCustomTypeParcelable(pettyCashCustomTypeParcelable);
        mPettyCashCustomTypeListFragment.resetPage();
    }
}
