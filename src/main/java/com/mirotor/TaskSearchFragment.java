/*
 * Collects task-list search criteria into one TaskListFilterParcelable and hands it back to the
 * host activity. onCreate restores or creates the filter. onCreateView builds a description field,
 * a customer spinner, two date pickers and a status spinner, and their callbacks write straight
 * into that filter. onResume fills both spinners: in standalone mode from the local customer store
 * and ClsContactHist, otherwise from lists saved in shared preferences. The OK and cancel menu
 * actions report to the host through OnSearchListener, which onAttach requires the host context to
 * implement.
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

import com.mirotor.database.ClsContactHist;
import com.mirotor.database.CustomerStandalone;
import com.mirotor.helper.SearchFragment;
import com.mirotor.helper.SpinnerHelper;
import com.mirotor.helper.TextValidator;
import com.mirotor.parcelable.TaskListFilterParcelable;

import java.util.ArrayList;
import java.util.List;

public class TaskSearchFragment extends SearchFragment {

    public static final String TAG = "com.MiroTor.TaskSearchFragment.TAG";
    /**
     * Set in onAttach from the host context; receives the finished filter or the cancel.
     */
    private OnSearchListener mListener;
    private Spinner mSpinnerCustomer;
    private CustomerStandalone mCustomerStandalone;
    LinearLayout linearLayout;
    /**
     * Spinner choices as (first, second) pairs in spinner order. The selection listeners index
     * these by position and store first, so they must be replaced whenever a spinner is refilled,
     * as onResume does.
     */
    private List<Pair<String, String>> mCustomerValues;
    private List<Pair<String, String>> mStatusValues;
    /**
     * Single filter object shared by every input callback; it is what OK sends and what
     * onSaveInstanceState stores.
     */
    private TaskListFilterParcelable mTaskListFilterParcelable;
    private Spinner mSpinnerStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // A filter passed in through setTaskListFilterParcelable before creation is kept;
        // otherwise an empty one is made. After recreation the saved copy replaces it.
        if (savedInstanceState == null) {
            if (mTaskListFilterParcelable == null) {
                mTaskListFilterParcelable = new TaskListFilterParcelable();
            }
        } else {
            mTaskListFilterParcelable = savedInstanceState.getParcelable("com.MiroTor.Helper.SearchFragment.SAVED_FILTER");
        }

        // Opened here so the customer store is usable before the first onResume; onResume and
        // onPause then open and close it again.
        if (isStandalone)
        {
            mCustomerStandalone = new CustomerStandalone(getContext());
            mCustomerStandalone.open();
        }

        // Both lists start empty; onResume replaces them with the pairs actually shown in the
        // spinners.
        mCustomerValues = new ArrayList<>();
        mStatusValues = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_search, container, false);
        linearLayout = view.findViewById(R.id.list_search_layout);
        Context context = linearLayout.getContext();

        // Each row is seeded from the current filter, so a restored or preset filter reappears in
        // the form, and each callback writes the edited value back into it.
        linearLayout.addView(createEditTextView(context, "Description",
                mTaskListFilterParcelable.getDescription(), new TextValidator() {
            @Override
            public void validate(String value) {
                mTaskListFilterParcelable.setDescription(value);
            }
        }));

        linearLayout.addView(createSpinnerViewCustomer(context, mTaskListFilterParcelable.getCustomerUUID(),
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id)
                    {
                        // Position maps to the pair list filled in onResume; for example, position
                        // 2 stores the first element of mCustomerValues.get(2) as the customer
                        // UUID.
                        Pair<String, String> selected = mCustomerValues.get(position);

                        mTaskListFilterParcelable.setCustomerUUID(selected.first);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> spinner) {

                    }
                }));

        linearLayout.addView(createDateView(context, "Date From", mTaskListFilterParcelable.getDateFrom(), date -> mTaskListFilterParcelable.setDateFrom(date)));

        linearLayout.addView(createDateView(context, "Date To", mTaskListFilterParcelable.getDateTo(), date -> mTaskListFilterParcelable.setDateTo(date)));

        linearLayout.addView(createSpinnerViewStatus(context, mTaskListFilterParcelable.getStatus(),
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id)
                    {
                        Pair<String, String> selected = mStatusValues.get(position);

                        mTaskListFilterParcelable.setStatus(selected.first);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> spinner) {

                    }
                }));

        return view;
    }

    private View createSpinnerViewCustomer(Context context, String currentValue, AdapterView.OnItemSelectedListener listener)
    {
        View view = createSpinnerView(context, "Customer", currentValue, listener);
        // Keeps the spinner widget inside the created row so onResume can fill it later.
        mSpinnerCustomer = view.findViewById(R.id.form_detail_spinner_value);
        return view;
    }

    private View createSpinnerViewStatus(Context context, String currentValue, AdapterView.OnItemSelectedListener listener)
    {
        View view = createSpinnerView(context, "Status", currentValue, listener);
        mSpinnerStatus = view.findViewById(R.id.form_detail_spinner_value);
        return view;
    }

    private void clearFields() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_table_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_cancel:
                // Cancel and do nothing else
                mListener.onCancel();
                break;
            case R.id.action_ok:
                // Sends the filter as currently edited; fields never touched keep the values it
                // was created or restored with.
                mListener.onSearch(mTaskListFilterParcelable);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Rethrows with a clearer message when the host does not implement OnSearchListener.
            mListener = (OnSearchListener) context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement OnSearchListener");
        }
    }

    @Override
    public void onResume() {
        // Reopened because onPause closes the store.
        if (isStandalone) {
            mCustomerStandalone.open();
        }

        super.onResume();

        if (isStandalone) {
            // Standalone mode reads customers from the local store, and the returned list becomes
            // the positional lookup for the customer listener.
            mCustomerValues = SpinnerHelper.populateUUIDSpinner(getContext(),
                    mTaskListFilterParcelable.getCustomerUUID(),
                    mCustomerStandalone.getCustomerPairs(true), mSpinnerCustomer);

            List<Pair<String, String>> statusValues = ClsContactHist.getStatusPairs(getContext());
            // The blank pair at index 0 gives the status spinner an empty choice, which sets the
            // filter status to an empty string.
            statusValues.add(0, new Pair<>("", ""));

            mStatusValues = SpinnerHelper.populateUUIDSpinner(getContext(),
                    mTaskListFilterParcelable.getStatus(),
                    statusValues, mSpinnerStatus);
        } else {
            // Otherwise the choices come from strings kept in shared preferences, defaulting to an
            // empty string when nothing was saved.
            mCustomerValues = SpinnerHelper.populateUUIDSpinner(getContext(),
                    mTaskListFilterParcelable.getCustomerUUID(),
                    mSharedPreferences.getString(getString(R.string.saved_customer_name_list), ""), mSpinnerCustomer);

            mStatusValues = SpinnerHelper.populateUUIDSpinner(getContext(),
                    mTaskListFilterParcelable.getStatus(),
                    mSharedPreferences.getString(getString(R.string.saved_task_status_list), ""), mSpinnerStatus);
        }
    }

    @Override
    public void onPause() {
        if (isStandalone) {
            mCustomerStandalone.close();
        }

        super.onPause();
    }

    public void setTaskListFilterParcelable(TaskListFilterParcelable taskListFilterParcelable) {
        mTaskListFilterParcelable = taskListFilterParcelable;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same key that onCreate reads, so the edited filter survives recreation.
        outState.putParcelable("com.MiroTor.Helper.SearchFragment.SAVED_FILTER", mTaskListFilterParcelable);
    }

    /**
     * Contract the host activity must fulfil; onAttach enforces it.
     */
    interface OnSearchListener
    {
        void onSearch(TaskListFilterParcelable param);
        void onCancel();
    }
}
