/*
 * Edits one PettyCashCustomTypeParcelable in place: the Name field and the Type spinner write
 * straight into it, and the OK menu item hands that same object to the host's onSearch. The filter
 * can be supplied before creation through setPettyCashCustomTypeParcelable, and it is saved in the
 * instance state. A restored filter replaces whatever was supplied. onAttach binds the host as the
 * listener, so the host must implement OnSearchListener before any menu action can reach it.
 */
package com.mirotor;

import android.content.Context;
import android.os.Bundle;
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

import com.mirotor.helper.SearchFragment;
import com.mirotor.helper.SpinnerHelper;
import com.mirotor.helper.TextValidator;
import com.mirotor.parcelable.PettyCashCustomTypeParcelable;

/**
 * Search form for the petty cash custom type filter: name and type (blank for any type).
 * Activities containing this fragment must implement
 * the {OnSearchListener} interface.
 */
public class PettyCashCustomTypeSearchFragment extends SearchFragment {
    // Identifies individual fragment
    public static final String TAG = "com.MiroTor.PettyCashCustomTypeSearchFragment.TAG";

    // Type values as stored in petty_cash_custom_type; the blank entry means no type filter
    private static final String[] TYPES = {"", "Cash In", "Cash Out"};

    // Filter kept in the saved instance state
    private PettyCashCustomTypeParcelable pettyCashCustomTypeParcelable;

    // Controller of search fragment events
    private OnSearchListener mListener;

    // Interface to manage search parameters
    interface OnSearchListener {
        void onSearch(PettyCashCustomTypeParcelable pettyCashCustomTypeParcelable);
        void onCancel();
    }

    // Restores the saved filter or creates a new one
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A filter given through the setter before onCreate is kept; otherwise the form starts
        // with a blank one.
        if (savedInstanceState == null) {
            if (pettyCashCustomTypeParcelable == null) {
                pettyCashCustomTypeParcelable = new PettyCashCustomTypeParcelable();
            }
        } else {
            // After recreation the saved filter wins, including edits that were never searched.
            pettyCashCustomTypeParcelable = savedInstanceState.getParcelable(SAVED_FILTER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_search, container, false);
        LinearLayout linearLayout = view.findViewById(R.id.list_search_layout);
        // Each validated input is written to the filter at once, so OK sends what was typed
        // without reading the field again.
        linearLayout.addView(createEditTextView(requireContext(),
                "Name",
                pettyCashCustomTypeParcelable.getCustomType(),
                new TextValidator() {
                    @Override
                    public void validate(String input) {
                        pettyCashCustomTypeParcelable.setCustomType(input);
                    }
                }
        ));
        View typeView = createSpinnerView(requireContext(),
                "Type",
                pettyCashCustomTypeParcelable.getType(),
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
                        // The position indexes TYPES, so the spinner must list TYPES in this same
                        // order; position 0 stores the blank any-type value.
                        pettyCashCustomTypeParcelable.setType(TYPES[position]);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> spinner) {
                    }
                });
        Spinner spinnerType = typeView.findViewById(R.id.form_detail_spinner_value);
        // Fills the spinner from TYPES and passes it the filter's current type.
        SpinnerHelper.populateNameSpinner(requireContext(), pettyCashCustomTypeParcelable.getType(), TYPES, spinnerType);
        linearLayout.addView(typeView);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_table_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Other items fall through to the superclass, and handled items also return the
        // superclass's result.
        switch (menuItem.getItemId()) {
            case R.id.action_cancel:
                mListener.onCancel();
                break;
            case R.id.action_ok:
                mListener.onSearch(pettyCashCustomTypeParcelable);
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            mListener = (OnSearchListener) context;
        } catch (ClassCastException e) {
            // Rethrown with the host named, so a host that lacks the interface fails at attach
            // time rather than on its first menu action.
            throw new ClassCastException(context.toString()
                    + " must implement OnSearchListener");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live filter so unsearched edits survive recreation.
        outState.putParcelable(SAVED_FILTER, pettyCashCustomTypeParcelable);
    }

    /**
     * Stores the object itself, so later edits in the form change the caller's instance. It takes
     * effect only when called before onCreate and there is no saved state.
     */
    public void setPettyCashCustomTypeParcelable(PettyCashCustomTypeParcelable pettyCashCustomTypeParcelable) {
        this.pettyCashCustomTypeParcelable = pettyCashCustomTypeParcelable;
    }
}
