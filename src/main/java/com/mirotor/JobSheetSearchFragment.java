/*
 * Builds a job sheet search form whose fields write straight into a JobSheetFilterParcelable as
 * they change, then hands that object to the host activity when OK is chosen. Each field callback
 * sets one filter property; the customer spinner's choices come from a local CustomerStandalone in
 * standalone mode or from a saved preference string otherwise. The filter survives recreation
 * through the saved instance state, and the local customer source is opened and closed along with
 * the fragment's lifecycle.
 */
package com.mirotor;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mirotor.database.CustomerStandalone;
import com.mirotor.helper.SearchFragment;
import com.mirotor.helper.SpinnerHelper;
import com.mirotor.helper.TextValidator;
import com.mirotor.parcelable.JobSheetFilterParcelable;

import java.util.List;

public class JobSheetSearchFragment extends SearchFragment
{
    public static final String TAG = "com.MiroTor.JobSheetSearchFragment.TAG";

    /**
     * Edited in place by the field callbacks, so a filter passed in through the setter is the same
     * object returned through onSearch, unless saved state replaced it in onCreate.
     */
    private JobSheetFilterParcelable jobSheetFilterParcelable;
    private OnSearchListener         mListener;
    /**
     * Index-aligned with the customer spinner's entries; each pair's first element is what gets
     * stored as the customer filter.
     */
    private List<Pair<String, String>> mCustomerValues;
    private CustomerStandalone mCustomerStandalone;

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setHasOptionsMenu( true );

        // On a fresh start a filter set earlier through the setter is kept and an empty one is
        // made only if none exists; after recreation the saved filter is used. The key must match
        // the one written in onSaveInstanceState.
        if(savedInstanceState == null)
        {
            if(jobSheetFilterParcelable == null)
                jobSheetFilterParcelable = new JobSheetFilterParcelable();
        }
        else
            jobSheetFilterParcelable = savedInstanceState.getParcelable( "com.MiroTor.Helper.SearchFragment.SAVED_FILTER" );

        // Opened in onCreate because onCreateView needs its customer pairs to fill the spinner.
        if(isStandalone)
        {
            mCustomerStandalone = new CustomerStandalone( getContext() );
            mCustomerStandalone.open();
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.fragment_list_search, container, false );
        LinearLayout linearLayout = view.findViewById( R.id.list_search_layout );
        Context context = linearLayout.getContext();

        linearLayout.addView( createEditTextView( context, "Job No.", jobSheetFilterParcelable.getJobNumber(), new TextValidator()
        {
            @Override public void validate( String text )
            {
                jobSheetFilterParcelable.setJobNumber( text );
            }
        } ) );
        linearLayout.addView( createSpinnerViewCustomer( context, jobSheetFilterParcelable.getCustomer(), new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView< ? > parent, View view, int position, long id )
            {
                // The spinner position indexes mCustomerValues directly, so the list must be in
                // the order populateUUIDSpinner put into the spinner.
                jobSheetFilterParcelable.setCustomer( mCustomerValues.get( position ).first );
            }

            @Override public void onNothingSelected( AdapterView< ? > parent )
            {

            }
        } ) );
        // Numeric keyboard with a decimal point, matching the amount prefix match used by the list
        // query.
        linearLayout.addView( createEditTextView( context, "Amount", jobSheetFilterParcelable.getAmount(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new TextValidator()
        {
            @Override public void validate( String text )
            {
                jobSheetFilterParcelable.setAmount( text );
            }
        } ) );
        linearLayout.addView( createEditTextView( context, "Remark", jobSheetFilterParcelable.getRemark(), new TextValidator()
        {
            @Override public void validate( String text )
            {
                jobSheetFilterParcelable.setRemark( text );
            }
        } ) );
        // The date pickers store their chosen dates straight into the filter as the lower and
        // upper bounds.
        linearLayout.addView( createDateView( context, "Date From", jobSheetFilterParcelable.getDateFrom(), date -> jobSheetFilterParcelable.setDateFrom( date ) ) );
        linearLayout.addView( createDateView( context, "Date To", jobSheetFilterParcelable.getDateTo(), date -> jobSheetFilterParcelable.setDateTo( date ) ) );

        return view;
    }

    private View createSpinnerViewCustomer( Context context, String defaultValue, AdapterView.OnItemSelectedListener onItemSelectedListener )
    {
        View view = createSpinnerView( context, "Customer", defaultValue, onItemSelectedListener );

        Spinner spinner = view.findViewById( R.id.form_detail_spinner_value );
        if ( isStandalone )
        {
            // Standalone mode builds the customer choices from the local customer source, which
            // must already be open.
            mCustomerValues = SpinnerHelper.populateUUIDSpinner( context, defaultValue, mCustomerStandalone.getCustomerPairs( true ), spinner );
        }
        else
        {
            // Networked mode reads the customer list from a saved preference string, empty when
            // never saved.
            String list = mSharedPreferences.getString( getString( R.string.saved_customer_name_list ), "" );
            mCustomerValues = SpinnerHelper.populateUUIDSpinner(context, defaultValue, list, spinner );
        }

        return view;
    }

    @Override public void onCreateOptionsMenu( @NonNull Menu menu, MenuInflater inflater )
    {
        super.onCreateOptionsMenu( menu, inflater );
        inflater.inflate( R.menu.menu_table_search, menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int itemId = item.getItemId();

        if ( itemId == R.id.action_ok )
        {
            // OK hands the edited filter to the host activity and Cancel only notifies it; either
            // way the base class still sees the item.
            mListener.onSearch( jobSheetFilterParcelable );
        }
        else if ( itemId == R.id.action_cancel )
        {
            mListener.onCancel();
        }

        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );

        try
        {
            mListener = ( OnSearchListener ) context;
        }
        catch ( ClassCastException classCastException )
        {
            throw new ClassCastException( context.toString() + " must implement OnSearchListener" );
        }
    }

    @Override public void onResume()
    {
        // The customer source is reopened on resume and closed on pause so it is held only while
        // the fragment is in the foreground.
        if(isStandalone)
            mCustomerStandalone.open();
        super.onResume();
    }

    @Override public void onPause()
    {
        if(isStandalone)
            mCustomerStandalone.close();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        outState.putParcelable( "com.MiroTor.Helper.SearchFragment.SAVED_FILTER", jobSheetFilterParcelable );
    }

    public void setJobSheetFilterParcelable( JobSheetFilterParcelable jobSheetFilterParcelable )
    {
        this.jobSheetFilterParcelable = jobSheetFilterParcelable;
    }

    private void clearFields()
    {

    }

    interface OnSearchListener
    {
        void onSearch( JobSheetFilterParcelable jobSheetFilterParcelable );

        void onCancel();
    }
}
