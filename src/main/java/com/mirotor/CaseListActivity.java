/*
 * Hosts a case list and a case search form in the activity's content area. A search click in the
 * list replaces it with the search fragment on the back stack. Cancelling or searching pops back
 * to the list, and a search also passes its filter to the list fragment and restarts it at page 0.
 * Adding a case opens CaseActivity in new-case mode.
 */
package com.mirotor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.TableFragment;
import com.mirotor.parcelable.CaseListFilterParcelable;

public class CaseListActivity extends BaseActivity
        implements TableFragment.OnOptionClickListener, CaseSearchFragment.OnSearchListener {

    private CaseListFragment mCaseListFragment;
    private CaseSearchFragment mCaseSearchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_case_list);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Fragments are looked up by tag, so instances restored after recreation are reused rather
        // than duplicated.
        if ((mCaseListFragment = (CaseListFragment) fragmentManager
                .findFragmentByTag("com.MiroTor.CaseListFragment.TAG")) == null) {
            mCaseListFragment = new CaseListFragment();
        }

        if ((mCaseSearchFragment = (CaseSearchFragment) fragmentManager
                .findFragmentByTag("com.MiroTor.CaseSearchFragment.TAG")) == null) {
            mCaseSearchFragment = new CaseSearchFragment();
        }

        // The list is added only on first creation; after recreation the FragmentManager has
        // already restored it.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, mCaseListFragment, "com.MiroTor.CaseListFragment.TAG")
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void addCase() {
        Intent intent = new Intent(getBaseContext(), CaseActivity.class);
        intent.putExtra(CaseActivity.INTENT_NEW, true);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Takes a View so it can serve as a click handler; it forwards to addCase().
     */
    public void addCase(View view) {
        addCase();
    }

    @Override
    public void onSearchClicked(Parcelable parcelable) {

        // The search form receives the list's current filter before it is shown.
        mCaseSearchFragment.setCaseListFilterParcelable((CaseListFilterParcelable) parcelable);

        // addToBackStack lets onCancel, onSearch and the back button return to the list.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, mCaseSearchFragment, "com.MiroTor.CaseSearchFragment.TAG")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onCancel() {
        hideKeyboard();

        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onSearch(CaseListFilterParcelable parcelable) {
        hideKeyboard();

        getSupportFragmentManager().popBackStack();

        mCaseListFragment.setCaseListFilterParcelable(parcelable);
        // The list returns to page 0 once the new filter is applied.
        mCaseListFragment.setPage(0);
    }
}
