/*
 * Builds a search form with name, phone and e-mail fields whose edits go straight into one
 * CustomerFilterParcelable, and hands that filter to the host activity when OK is chosen. onAttach
 * checks that the host implements OnSearchListener, and the cancel and OK menu items forward to
 * it. The filter survives recreation through the saved instance state, under the same key that
 * onCreate reads back.
 */
package com.mirotor;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.mirotor.helper.SearchFragment;
import com.mirotor.helper.TextValidator;
import com.mirotor.parcelable.CustomerFilterParcelable;

/**
 * Search form for the customer filter.
 * Activities containing this fragment must implement
 * the {OnSearchListener} interface.
 */
public class CustomerSearchFragment extends SearchFragment {
    // Identifies individual fragment
    public static final String TAG = "com.MiroTor.CustomerSearchFragment.TAG";

    // Filter kept in the saved instance state
    private CustomerFilterParcelable customerFilterParcelable;

    // Controller of search fragment events
    private OnSearchListener mListener;

    // Interface to manage search parameters
    interface OnSearchListener {
        /**
         * Receives the very filter object the form edits, not a copy.
         */
        void onSearch(CustomerFilterParcelable customerFilterParcelable);
        void onCancel();
    }

    // Restores the saved filter or creates a new one
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // On a fresh start, a filter set through setCustomerFilterParcelable is kept and only a
        // missing one is created; after recreation the saved filter replaces it.
        if (savedInstanceState == null) {
            if (customerFilterParcelable == null) {
                customerFilterParcelable = new CustomerFilterParcelable();
            }
        } else {
            // Same key that onSaveInstanceState writes.
            customerFilterParcelable = savedInstanceState.getParcelable("com.MiroTor.Helper.SearchFragment.SAVED_FILTER");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_list_search, container, false);
        LinearLayout linearLayout = view.findViewById(R.id.list_search_layout);
        // Each field starts from the filter's current value, and its validator passes the input to
        // the matching setter, so the form edits the filter in place.
        linearLayout.addView(createEditTextView(requireContext(),
                "Name",
                customerFilterParcelable.getName(),
                new TextValidator() {
                    @Override
                    public void validate(String input) {
                        customerFilterParcelable.setName(input);
                    }
                }
        ));
        // TYPE_CLASS_PHONE brings up a phone keypad for this field.
        linearLayout.addView(createEditTextView(requireContext(),
                "Phone",
                customerFilterParcelable.getPhone(),
                InputType.TYPE_CLASS_PHONE,
                new TextValidator() {
                    @Override
                    public void validate(String input) {
                        customerFilterParcelable.setPhone(input);
                    }
                }
        ));
        linearLayout.addView(createEditTextView(requireContext(),
                "E-Mail",
                customerFilterParcelable.getEmail(),
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                new TextValidator() {
                    @Override
                    public void validate(String input) {
                        customerFilterParcelable.setEmail(input);
                    }
                }
        ));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_table_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case R.id.action_cancel:
                mListener.onCancel();
                break;
            case R.id.action_ok:
                // Hands over the filter as edited so far; the host decides what to do with it.
                mListener.onSearch(customerFilterParcelable);
                break;
        }
        // The superclass sees every item, including the two handled above.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host activity is the listener; a host without the interface fails here, with a
            // message naming it, instead of on the first menu tap.
            mListener = (OnSearchListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSearchListener");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outstate){
        super.onSaveInstanceState(outstate);
        // Saved under the key that onCreate reads back.
        outstate.putParcelable("com.MiroTor.Helper.SearchFragment.SAVED_FILTER", customerFilterParcelable);
    }

    public void setCustomerFilterParcelable(CustomerFilterParcelable customerFilterParcelable) {
        this.customerFilterParcelable = customerFilterParcelable;
    }
}
