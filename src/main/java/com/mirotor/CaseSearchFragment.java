/*
 * Builds a case search form whose fields write directly into a CaseListFilterParcelable as the
 * user edits them. Subject, description and number use text validators, customer uses a spinner,
 * and the two dates use date pickers. The customer spinner is filled in onResume, from the
 * standalone customer table or from a saved preference string in connected mode. OK hands the
 * filter to the host activity's OnSearchListener and Cancel calls onCancel, and the filter
 * survives recreation through the saved instance state.
 */
package com.mirotor;

import android.content.Context;
import android.os.Bundle;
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

import com.mirotor.database.CustomerStandalone;
import com.mirotor.helper.SearchFragment;
import com.mirotor.helper.SpinnerHelper;
import com.mirotor.helper.TextValidator;
import com.mirotor.parcelable.CaseListFilterParcelable;

import java.util.ArrayList;
import java.util.List;

public class CaseSearchFragment extends SearchFragment {

    public static final String TAG = "com.MiroTor.CaseSearchFragment.TAG";

    /**
     * Set in onAttach from the host context, which must implement OnSearchListener.
     */
    private OnSearchListener mListener;
    private CaseListFilterParcelable caseListFilterParcelable;

    private CustomerStandalone mCustomerStandalone;

    private Spinner mSpinnerCustomer;
    /**
     * Stays empty until onResume fills it; spinner positions index into this list.
     */
    private List<Pair<String, String>> mCustomerValues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (savedInstanceState == null) {
            // On a fresh start a filter set earlier by setCaseListFilterParcelable is kept, while
            // after recreation the saved filter replaces it.
            if (caseListFilterParcelable == null)
                caseListFilterParcelable = new CaseListFilterParcelable();
        } else {
            caseListFilterParcelable = savedInstanceState.getParcelable("com.MiroTor.Helper.SearchFragment.SAVED_FILTER");
        }

        if (isStandalone) {
            mCustomerStandalone = new CustomerStandalone(getContext());
            mCustomerStandalone.open();
        }

        mCustomerValues = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_search, container, false);

        LinearLayout layout = view.findViewById(R.id.list_search_layout);
        layout.addView(createEditTextView(requireContext(), "Subject", caseListFilterParcelable.getSubject(), new TextValidator() {
            @Override
            public void validate(String subject) {
                // Each text validator copies its field's text straight into the filter, so OK
                // sends whatever has been entered.
                caseListFilterParcelable.setSubject(subject);
            }
        }));
        layout.addView(createEditTextView(requireContext(), "Description",caseListFilterParcelable.getDescription(), new TextValidator() {
            @Override
            public void validate(String description) {
                caseListFilterParcelable.setDescription(description);
            }
        }));
        layout.addView(createSpinnerViewCustomer(requireContext(), caseListFilterParcelable.getCustomer(), new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first element of the pair at the selected spinner position is stored as the
                // customer filter.
                caseListFilterParcelable.setCustomer(mCustomerValues.get(position).first);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        }));
        layout.addView(createEditTextView(requireContext(), "Number", caseListFilterParcelable.getNumber(), new TextValidator() {
            @Override
            public void validate(String number) {
                caseListFilterParcelable.setNumber(number);
            }
        }));
        layout.addView(createDateView(requireContext(), "Date From", caseListFilterParcelable.getDateFrom(),
                date -> caseListFilterParcelable.setDateFrom(date)));
        layout.addView(createDateView(requireContext(), "Date To", caseListFilterParcelable.getDateTo(),
                date -> caseListFilterParcelable.setDateTo(date)));

        return view;
    }

    private View createSpinnerViewCustomer(Context context, String selectedItem, AdapterView.OnItemSelectedListener onItemSelectedListener) {
        View view = createSpinnerView(context, "Customer", selectedItem, onItemSelectedListener);
        // Keeps a reference to the spinner inside the generic spinner row, so onResume can
        // populate it later.
        mSpinnerCustomer = view.findViewById(R.id.form_detail_spinner_value);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_table_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cancel:
                // Both actions notify the host first and then fall through to the superclass
                // handler.
                mListener.onCancel();
                break;
            case R.id.action_ok:
                mListener.onSearch(caseListFilterParcelable);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mListener = (OnSearchListener) context;
        } catch (ClassCastException e) {
            // The cast failure is rethrown with the host's name so a host that does not implement
            // the interface is easy to identify.
            throw new ClassCastException(context.toString() + " must implement OnSearchListener");
        }
    }

    @Override
    public void onResume() {
        // The standalone customer source closed in onPause is reopened before super.onResume runs.
        if (isStandalone)
            mCustomerStandalone.open();
        super.onResume();
        // The spinner is populated after super.onResume, and the current customer filter is passed
        // in with the options.
        if (isStandalone)
            mCustomerValues = SpinnerHelper.populateUUIDSpinner(getContext(), caseListFilterParcelable.getCustomer(), mCustomerStandalone.getCustomerPairs(true), mSpinnerCustomer);
        else
            mCustomerValues = SpinnerHelper.populateUUIDSpinner(getContext(), caseListFilterParcelable.getCustomer(), mSharedPreferences.getString(getString(R.string.saved_customer_name_list), ""), mSpinnerCustomer);
    }

    @Override
    public void onPause() {
        // The source is closed before super.onPause, mirroring the order used in onResume.
        if (isStandalone)
            mCustomerStandalone.close();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key matches the one read in onCreate after recreation.
        outState.putParcelable("com.MiroTor.Helper.SearchFragment.SAVED_FILTER", caseListFilterParcelable);
    }

    public void setCaseListFilterParcelable(CaseListFilterParcelable parcelable) {
        // Set before onCreate, this keeps the default filter from being created in its place.
        caseListFilterParcelable = parcelable;
    }

    private void clearFields() {
    }

    /**
     * Implemented by the host activity; onSearch receives the same filter object this form edits.
     */
    interface OnSearchListener {

        void onSearch(CaseListFilterParcelable caseListFilterParcelable);
        void onCancel();
    }
}
