/*
 * Hosts the job sheet list and swaps in a search screen on top of it. Both fragments are first
 * looked up by tag, so after recreation the instances held by the FragmentManager are reused. Only
 * the list is added at startup. The search fragment replaces it on the back stack, and cancelling
 * or searching pops back, with a search also handing its filter to the list. Adding a job sheet
 * starts JobSheetActivity with a slide animation.
 */
package com.mirotor;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;
import com.mirotor.parcelable.JobSheetFilterParcelable;

public class JobSheetListActivity extends BaseActivity implements
        JobSheetListFragment.OnOptionClickListener,
        JobSheetListFragment.OnAddJobSheetListener,
        JobSheetSearchFragment.OnSearchListener
{
    /**
     * Each constant carries its zero-based column index in the job sheet list, from 0 to 7.
     */
    public enum JobSheetListColumn
    {
        JOB_NUMBER(0),
        CUSTOMER_NAME(1),
        IC(2),
        JOB_DATE(3),
        TRANSACTION_NUMBER(4),
        AMOUNT(5),
        REMARK(6),
        JOB_UUID(7);

        public final int column;

        JobSheetListColumn(int column)
        {
            this.column = column;
        }
    }

    private JobSheetListFragment mJobSheetListFragment;
    private JobSheetSearchFragment mJobSheetSearchFragment;
    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_sheet_list);

        FragmentManager fragmentManager = getSupportFragmentManager();
        mJobSheetListFragment = (JobSheetListFragment) fragmentManager
                .findFragmentByTag("fragment");

        if(mJobSheetListFragment == null)
        {
            mJobSheetListFragment = new JobSheetListFragment();
        }

        mJobSheetSearchFragment = (JobSheetSearchFragment) fragmentManager.
                findFragmentByTag("com.MiroTor.JobSheetSearchFragment.TAG");

        if(mJobSheetSearchFragment == null)
        {
            mJobSheetSearchFragment = new JobSheetSearchFragment();
        }

        // After recreation the FragmentManager restores the list fragment on its own, so adding it
        // again would create a duplicate.
        if(savedInstanceState == null)
        {
            fragmentManager
                    .beginTransaction()
                    .add(android.R.id.content, mJobSheetListFragment,
                            "fragment")
                    .commit();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // Runs after the back navigation so the slide direction is the reverse of the one used by
        // onAdd.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onSearchClicked(JobSheetFilterParcelable jobSheetFilterParcelable)
    {
        mJobSheetSearchFragment.setJobSheetFilterParcelable(jobSheetFilterParcelable);

        // The search fragment is put on the back stack, so both Back and popBackStack in onCancel
        // or onSearch return to the list.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, mJobSheetSearchFragment, "com.MiroTor.JobSheetSearchFragment.TAG")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onAdd()
    {
        startActivity(new Intent(getBaseContext(), JobSheetActivity.class));

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onCancel()
    {
        hideKeyboard();

        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onSearch(JobSheetFilterParcelable jobSheetFilterParcelable)
    {
        hideKeyboard();

        // Pops the search fragment and returns to the list, which filters with it on resume.
        getSupportFragmentManager().popBackStack();

        // popBackStack is asynchronous, so the filter is stored before the list fragment actually
        // comes back.
        mJobSheetListFragment.setJobSheetFilterParcelable(jobSheetFilterParcelable);
    }
}
