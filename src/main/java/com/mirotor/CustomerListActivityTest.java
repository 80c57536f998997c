/*
 * Hosts a customer list fragment and, on demand, a search fragment in the same content area. Both
 * are looked up by tag after recreation, or created fresh if not found. A search request replaces
 * the list with the search fragment and puts it on the back stack. Cancelling or running a search
 * pops back, and a search also hands its filter to the list and resets it to page 0.
 */
package com.mirotor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.TableFragment;
import com.mirotor.helper.VersionHelper;
import com.mirotor.parcelable.CustomerFilterParcelable;

public class CustomerListActivityTest extends BaseActivity implements TableFragment.OnOptionClickListener,
                                                                      CustomerSearchFragment.OnSearchListener
{
    private CustomerListFragment    mCustomerListFragment;
    private CustomerSearchFragment  mCustomerSearchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list_test);

        FragmentManager fragmentManager = getSupportFragmentManager();
        mCustomerListFragment = (CustomerListFragment) fragmentManager.findFragmentByTag("com.MiroTor.CustomerListFragment.TAG");
        if(mCustomerListFragment == null)
            mCustomerListFragment = new CustomerListFragment();

        mCustomerSearchFragment = (CustomerSearchFragment) fragmentManager.findFragmentByTag(
                "com.MiroTor.CustomerSearchFragment.TAG");
        if(mCustomerSearchFragment == null)
            mCustomerSearchFragment = new CustomerSearchFragment();

        // Added only on first creation. After recreation the fragment manager restores the list
        // fragment itself, and adding it again would duplicate it.
        if(savedInstanceState == null)
            fragmentManager.beginTransaction().add(android.R.id.content, mCustomerListFragment, "com.MiroTor.CustomerListFragment.TAG").commit();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The add button is shown only when mVersion is at or after SEPTEMBER2016.
        if(mVersion.compareTo(VersionHelper.Version.SEPTEMBER2016) >= 0)
            mCustomerListFragment.mButtonAddCustomer.show();

        // Refreshed on every resume when online and not standalone, including after returning from
        // CustomerActivity.
        if(!mIsOffline && !isStandalone)
        {
            mCustomerListFragment.clearTable();
            mCustomerListFragment.refreshTable();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void addCustomer()
    {
        startActivity(new Intent(getBaseContext(), CustomerActivity.class));
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Its public (View) signature matches what an XML android:onClick handler requires.
     */
    public void addCustomer(View v)
    {
        addCustomer();
    }

    @Override
    public void onSearchClicked(Parcelable parcelable)
    {
        // The current filter is handed over before the swap, so the search fragment starts from
        // it.
        mCustomerSearchFragment.setCustomerFilterParcelable((CustomerFilterParcelable) parcelable);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content,
                            mCustomerSearchFragment,
                            "com.MiroTor.CustomerSearchFragment.TAG")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onCancel()
    {
        hideKeyboard();

        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onSearch(CustomerFilterParcelable customerFilterParcelable)
    {
        hideKeyboard();

        // popBackStack is asynchronous, so the list fragment receives its filter and page before
        // it is back on screen.
        getSupportFragmentManager().popBackStack();


        mCustomerListFragment.setCustomerFilterParcelable(customerFilterParcelable);
        mCustomerListFragment.setPage(0);
    }
}
