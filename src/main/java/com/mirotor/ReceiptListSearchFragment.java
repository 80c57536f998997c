/*
 * Builds a receipt-list search form. Every field writes directly into one shared
 * ReceiptListFilterParcelable, and the floating button hands that filter to the host activity.
 * onCreate restores the filter from saved state or starts a new one, then loads the payment types.
 * This must happen before onCreateView, because the spinner override reads that list. onAttach
 * requires the host context to implement OnSearchListener, and onSaveInstanceState stores the
 * filter under the same key that onCreate reads.
 */
package com.mirotor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.helper.SearchFragment;
import com.mirotor.helper.SpinnerHelper;
import com.mirotor.helper.TextValidator;
import com.mirotor.parcelable.ReceiptListFilterParcelable;

import java.util.ArrayList;
import java.util.List;

public class ReceiptListSearchFragment extends SearchFragment {
    private static final int REQUEST_TABLE = 100;
    /**
     * Implemented by the host activity, which receives the same filter object that the form edits
     * rather than a copy of it.
     */
    interface OnSearchListener {
        void onSearch(ReceiptListFilterParcelable parcelable);
    }

    public static final String TAG = "com.MiroTor.ReceiptListSearchFragment.TAG";

    private OnSearchListener mListener;

    private ReceiptListFilterParcelable mReceiptListFilterParcelable;

    private List<String> mPaymentTypes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh filter is made first so there is always one to edit. It is then replaced below
        // if a saved filter exists from an earlier instance.
        if (mReceiptListFilterParcelable == null)
            mReceiptListFilterParcelable = new ReceiptListFilterParcelable();

        if (savedInstanceState != null) {
            mReceiptListFilterParcelable = savedInstanceState.getParcelable("com.MiroTor.Helper.SearchFragment.SAVED_FILTER");
        }

        // The list is filled here, before onCreateView, because createSpinnerView turns it into
        // the spinner's entries.
        mPaymentTypes = new ArrayList<>();

        getPaymentTypes();
    }

    /**
     * Reads the payment_type column of every row in pos_payment_type. The empty first entry keeps
     * spinner positions equal to list indexes.
     */
    private void getPaymentTypes() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();

        Cursor cursor = sqLiteDatabase.query("pos_payment_type",
                new String[]{"payment_type"},
                null,
                null,
                null,
                null,
                null
        );

        // First entry is empty so that no payment type filter can be chosen
        mPaymentTypes.clear();
        mPaymentTypes.add("");

        // With rows "Cash" and "Card", the list becomes "", "Cash", "Card". Spinner position 2
        // then selects "Card", and position 0 means no payment type filter.
        while (cursor.moveToNext()) {
            mPaymentTypes.add(cursor.getString(cursor.getColumnIndex("payment_type")));
        }

        cursor.close();
        // The cursor is closed before the database it reads from.
        sqLiteDatabase.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_receipt_list_search, container, false);

        LinearLayout formLayout = view.findViewById(R.id.receipt_list_search_layout);
        // Each text field's validator writes the current text back into the filter, so the filter
        // matches the form without a separate read step when searching.
        formLayout.addView(createEditTextView(formLayout.getContext(), "Item Code", mReceiptListFilterParcelable.getItemCode(), new TextValidator() {
            @Override
            public void validate(String text) {
                mReceiptListFilterParcelable.setItemCode(text);
            }
        }));

        formLayout.addView(createEditTextView(formLayout.getContext(), "Description", mReceiptListFilterParcelable.getDescription(), new TextValidator() {
            @Override
            public void validate(String text) {
                mReceiptListFilterParcelable.setDescription(text);
            }
        }));

        formLayout.addView(createDateView(formLayout.getContext(), "Date From", mReceiptListFilterParcelable.getDateFrom(),
                date -> mReceiptListFilterParcelable.setDateFrom(date)));

        formLayout.addView(createDateView(formLayout.getContext(), "Date To", mReceiptListFilterParcelable.getDateTo(),
                date -> mReceiptListFilterParcelable.setDateTo(date)));

        // A null paid-full value is shown as an unchecked switch. The filter only holds a Boolean
        // once the user toggles it.
        formLayout.addView(createSwitchView(formLayout.getContext(), "Paid in Full", mReceiptListFilterParcelable.getPaidFull() != null ? mReceiptListFilterParcelable.getPaidFull() : false, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mReceiptListFilterParcelable.setPaidFull(isChecked);
            }
        }));

        // The selected position indexes mPaymentTypes directly, so choosing the first entry stores
        // the empty string.
        formLayout.addView(createSpinnerView(formLayout.getContext(), "Payment Type", mReceiptListFilterParcelable.getPaymentType(), new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mReceiptListFilterParcelable.setPaymentType(mPaymentTypes.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        }));

        formLayout.addView(createEditTextView(formLayout.getContext(), "Table Number", mReceiptListFilterParcelable.getTable(), new TextValidator() {
            @Override
            public void validate(String text) {
                mReceiptListFilterParcelable.setTable(text);
            }
        }));

        formLayout.addView(createEditTextView(formLayout.getContext(), "Customer Name", mReceiptListFilterParcelable.getCustomerName(), new TextValidator() {
            @Override
            public void validate(String text) {
                mReceiptListFilterParcelable.setCustomerName(text);
            }
        }));


        FloatingActionButton fab = view.findViewById(R.id.receipt_list_search_button);
        // mListener is set in onAttach, which runs before onCreateView, so the click sends the
        // live filter with whatever the fields currently hold.
        fab.setOnClickListener(v -> mListener.onSearch(mReceiptListFilterParcelable));

        return view;
    }

    /**
     * Builds the spinner view through the base class, then fills its spinner with the loaded
     * payment types, passing the current filter value along.
     */
    @Override
    protected View createSpinnerView(Context context, String label, String value, AdapterView.OnItemSelectedListener itemSelectedListener) {
        View v = super.createSpinnerView(context, label, value, itemSelectedListener);

        Spinner spinner = v.findViewById(R.id.form_detail_spinner_value);

        SpinnerHelper.populateNameSpinner(context, value, mPaymentTypes.toArray(new String[0]), spinner);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast fails at attach time, not at the first search click, and the rethrow names the
        // host that lacks the interface.
        try {
            mListener = (OnSearchListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSearchListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or a restored fragment would lose the
        // user's filter.
        outState.putParcelable("com.MiroTor.Helper.SearchFragment.SAVED_FILTER", mReceiptListFilterParcelable);
    }
}
