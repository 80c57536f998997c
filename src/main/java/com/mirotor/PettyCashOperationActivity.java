/*
 * Records one petty cash in or out operation and writes it, along with a count for each note,
 * through the PettyCashStandalone database helper. The activity reads the operation type from its
 * launching intent and loads note presets, account lists and custom types from the database. It
 * passes the lists to PettyCashOperationFragment, which holds the description, amount and custom
 * type in fields as the user edits them. Note counts live in PettyCashNote objects held by
 * PettyCashNotesAdapter, whose rows write typed counts straight back into that list. Apply
 * validates the form, inserts the cash row or runs the close-account path, links note counts to
 * the new row id and finishes.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.PettyCashStandalone;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.SpinnerHelper;
import com.mirotor.helper.TextValidator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PettyCashOperationActivity extends BaseActivity {

    /**
     * Intent extra whose value must be an OperationType; onCreate casts it and switches on it, and
     * a switch on a null enum throws NullPointerException, so every launcher has to supply it.
     */
    public static final String INTENT_OPERATION_TYPE = "com.MiroTor.PettyCashOperationActivity.INTENT_OPERATION_TYPE";

    /**
     * Bundle key for the note list that onSaveInstanceState writes and onCreate reads back in
     * place of reloading presets from the database.
     */
    private static final String SAVED_PETTY_CASH_NOTE = "com.MiroTor.PettyCashOperationActivity.SAVED_PETTY_CASH_NOTE";
    private static final String SAVED_COUNTS = "com.MiroTor.PettyCashOperationActivity.SAVED_COUNTS";
    private static final String SAVED_UUIDS = "com.MiroTor.PettyCashOperationActivity.SAVED_UUIDS";

    /**
     * Form fragment that builds its rows from argument arrays and keeps the entered values in
     * fields that survive recreation; the activity reads them through the getters and
     * invalidFields.
     */
    public static class PettyCashOperationFragment extends Fragment {

        /**
         * Picks the keyboard type that createEditTextView sets on an edit row.
         */
        enum EditTextType {
            TEXT, CURRENCY
        }

        /**
         * Tag used both when adding this fragment and when looking it up again, so a recreated
         * activity reuses the restored fragment instead of adding a second one.
         */
        public static final String TAG = "com.MiroTor.PettyCashOperationActivity.PettyCashOperationFragment.TAG";
        private static final String ARG_OPERATION_TYPE = "com.MiroTor.PettyCashOperationActivity.PettyCashOperationFragment.ARG_OPERATION_TYPE";
        private static final String ARG_PETTY_CASH_ACCOUNTS = "com.MiroTor.PettyCashOperationActivity.PettyCashOperationFragment.ARG_PETTY_CASH_ACCOUNTS";
        private static final String ARG_CASH_OUT_ACCOUNTS = "com.MiroTor.PettyCashOperationActivity.PettyCashOperationFragment.ARG_CASH_OUT_ACCOUNTS";
        private static final String ARG_CUSTOM_TYPES = "com.MiroTor.PettyCashOperationActivity.PettyCashOperationFragment.ARG_CUSTOM_TYPES";

        private static final String SAVED_DESCRIPTION = "com.MiroTor.PettyCashOperationActivity.PettyCashOperationFragment.SAVED_DESCRIPTION";
        private static final String SAVED_AMOUNT = "com.MiroTor.PettyCashOperationActivity.PettyCashOperationFragment.SAVED_AMOUNT";
        private static final String SAVED_CUSTOM_TYPE = "com.MiroTor.PettyCashOperationActivity.PettyCashOperationFragment.SAVED_CUSTOM_TYPE";

        /**
         * Container that receives the five form rows; it also anchors the validation snackbars.
         */
        private LinearLayout mLayoutList;
        /**
         * Live form values, set by the row listeners; invalidFields treats an empty string as
         * missing.
         */
        private String mDescription;
        private String mAmount;
        private String mCustomType;
        private String[] mPettyCashAccounts;
        private String[] mCashOutAccounts;
        private String[] mCustomTypes;
        private OperationType mOperationType;

        /**
         * Puts the three choice arrays and the type into the argument bundle, which the framework
         * keeps across recreation, so onCreate can read them every time without a new query.
         */
        public static PettyCashOperationFragment newInstance(String[] pettyCashAccounts,
                                                             String[] pettyCashCashOutAccounts,
                                                             String[] customTypes,
                                                             OperationType operationType) {
            Bundle args = new Bundle();
            PettyCashOperationFragment fragment = new PettyCashOperationFragment();
            args.putStringArray(ARG_PETTY_CASH_ACCOUNTS, pettyCashAccounts);
            args.putStringArray(ARG_CASH_OUT_ACCOUNTS, pettyCashCashOutAccounts);
            args.putStringArray(ARG_CUSTOM_TYPES, customTypes);
            args.putSerializable(ARG_OPERATION_TYPE, operationType);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A first creation starts from empty strings; after recreation the values written by
            // onSaveInstanceState come back.
            if (savedInstanceState == null) {
                mDescription = "";
                mAmount = "";
                mCustomType = "";
            } else {
                mDescription = savedInstanceState.getString(SAVED_DESCRIPTION);
                mAmount = savedInstanceState.getString(SAVED_AMOUNT);
                mCustomType = savedInstanceState.getString(SAVED_CUSTOM_TYPE);
            }

            mPettyCashAccounts = getArguments().getStringArray(ARG_PETTY_CASH_ACCOUNTS);
            mCashOutAccounts = getArguments().getStringArray(ARG_CASH_OUT_ACCOUNTS);
            mCustomTypes = getArguments().getStringArray(ARG_CUSTOM_TYPES);
            mOperationType = (OperationType) getArguments().getSerializable(ARG_OPERATION_TYPE);
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {

            // Rows go in a fixed order: petty cash account, cash out account, description, amount
            // labelled with the operation type, custom type. The two account spinners get no
            // listener, so createSpinnerView disables them and no field stores their selection.
            View view = inflater.inflate(R.layout.fragment_petty_cash_operation, container, false);
            mLayoutList = view.findViewById(R.id.petty_cash_operation_list);
            mLayoutList.addView(createSpinnerView("Petty Cash Account", "", mPettyCashAccounts, null));
            mLayoutList.addView(createSpinnerView("Cash Out Account", "", mCashOutAccounts, null));
            // Each row's TextValidator copies the latest text into its field, so the getters
            // return what is on screen without reading any view.
            mLayoutList.addView(createEditTextView("Description", mDescription, EditTextType.TEXT, new TextValidator() {
                @Override
                public void validate(String text) {
                    mDescription = text;
                }
            }));
            mLayoutList.addView(createEditTextView(getOperationTypeString(), mAmount, EditTextType.CURRENCY, new TextValidator() {
                @Override
                public void validate(String amount) {
                    mAmount = amount;
                }
            }));
            // The spinner starts on mCustomType, and a selection stores mCustomTypes[position],
            // which relies on the spinner positions matching indexes in that array.
            mLayoutList.addView(createSpinnerView("Custom Type", mCustomType, mCustomTypes, new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mCustomType = mCustomTypes[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            }));

            return view;
        }

        /**
         * Inflates a label/edit row without attaching it, for the caller to add. The starting text
         * is set before the listener is added, so restoring a saved value does not run the
         * validator.
         */
        private View createEditTextView(String label, String text, EditTextType inputType, TextValidator textValidator) {
            View view = getLayoutInflater().inflate(R.layout.fragment_base_form_detail_edit, mLayoutList, false);
            TextView textViewParameter = view.findViewById(R.id.form_detail_text_parameter);
            textViewParameter.setText(label);
            EditText editTextValue = view.findViewById(R.id.form_detail_text_value);
            editTextValue.setText(text);

            switch (inputType) {
                case TEXT:
                    editTextValue.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case CURRENCY:
                    // Number class with the decimal flag accepts digits and a decimal point, for
                    // amounts such as 12.50.
                    editTextValue.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                    break;
            }

            editTextValue.addTextChangedListener(textValidator);
            // Each EditText gets a freshly generated id, so rows inflated from the same layout do
            // not share one id when the framework saves and restores view state.
            editTextValue.setId(View.generateViewId());
            return view;
        }

        /**
         * Inflates a label/spinner row and preselects text among choices via SpinnerHelper. A null
         * listener leaves the spinner disabled, making the row display-only.
         */
        private View createSpinnerView(String label, String text, String[] choices, AdapterView.OnItemSelectedListener listener) {

            View view = View.inflate(mLayoutList.getContext(), R.layout.fragment_base_form_detail_spinner, null);
            TextView textViewParameter = view.findViewById(R.id.form_detail_spinner_parameter);
            textViewParameter.setText(label);
            Spinner spinnerValue = view.findViewById(R.id.form_detail_spinner_value);
            SpinnerHelper.populateNameSpinner(mLayoutList.getContext(), text, choices, spinnerValue);
            spinnerValue.setOnItemSelectedListener(listener);
            spinnerValue.setEnabled(listener != null);

            return view;
        }

        /**
         * Label for the amount row, worded like the activity title for the same type.
         */
        private String getOperationTypeString() {
            switch (mOperationType) {
                case CASH_IN:
                    return "Cash In";
                case CASH_OUT:
                    return "Cash Out";
            }

            return "";
        }

        /**
         * Only the three edited values need saving; the choice arrays and type are already kept in
         * the arguments.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString(SAVED_DESCRIPTION, mDescription);
            outState.putString(SAVED_AMOUNT, mAmount);
            outState.putString(SAVED_CUSTOM_TYPE, mCustomType);
        }

        /**
         * Returns the value kept by the description row's listener, not text read from the view.
         */
        public String getDescription() {
            return mDescription;
        }

        public String getAmount() {
            return mAmount;
        }

        public String getCustomType() {
            return mCustomType;
        }

        /**
         * Checks description, amount and custom type in that order and stops at the first empty
         * one, showing a snackbar for it and returning true. False means all three are non-empty;
         * the content itself is not checked.
         */
        boolean invalidFields() {
            if (mDescription.isEmpty()) {
                Snackbar.make(mLayoutList, "Description is empty", Snackbar.LENGTH_SHORT).show();
                return true;
            }

            if (mAmount.isEmpty()) {
                Snackbar.make(mLayoutList, "Amount is empty", Snackbar.LENGTH_SHORT).show();
                return true;
            }

            if (mCustomType.isEmpty()) {
                Snackbar.make(mLayoutList, "No Type selected", Snackbar.LENGTH_SHORT).show();
                return true;
            }

            return false;
        }

    }

    /**
     * Holds the RecyclerView for note counts. The activity finds this fragment by container id and
     * in onResume sets its adapter directly through mRecyclerView.
     */
    public static class PettyCashNotesFragment extends Fragment {

        private RecyclerView mRecyclerView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_petty_cash_notes, container, false);
            mRecyclerView = view.findViewById(android.R.id.list);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            return view;
        }

    }

    /**
     * Adapter over a list supplied by the caller. It keeps that list reference, and row edits
     * write into the same objects the activity later reads for insertion and saved state.
     */
    static class PettyCashNotesAdapter extends RecyclerView.Adapter<PettyCashNotesAdapter.PettyCashNotesViewHolder> {

        /**
         * One note preset: its name, currency code and the count the user entered. It is
         * Parcelable so the whole list can go into the activity's saved state.
         */
        static class PettyCashNote implements Parcelable {
            final String name;
            final String currency;
            /**
             * The only mutable field; view holders assign it directly from typed text.
             */
            int count;

            public static final Creator<PettyCashNote> CREATOR = new Creator<PettyCashNote>() {
                @Override
                public PettyCashNote createFromParcel(Parcel in) {
                    return new PettyCashNote(in);
                }

                @Override
                public PettyCashNote[] newArray(int size) {
                    return new PettyCashNote[size];
                }
            };

            public PettyCashNote(String name, String currency, int count) {
                this.name = name;
                this.currency = currency;
                this.count = count;
            }

            /**
             * Reads name, currency and count in the same order writeToParcel writes them; changing
             * either order alone would misread the parcel.
             */
            PettyCashNote(Parcel in) {
                name = in.readString();
                currency = in.readString();
                count = in.readInt();
            }

            public String getName() {
                return name;
            }

            public String getCurrency() {
                return currency;
            }

            public int getCount() {
                return count;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                dest.writeString(currency);
                dest.writeInt(count);
            }
        }

        class PettyCashNotesViewHolder extends RecyclerView.ViewHolder {

            final TextView textNote;
            final TextView textCurrency;
            final EditText editCount;

            public PettyCashNotesViewHolder(View itemView) {
                super(itemView);

                textNote = itemView.findViewById(R.id.petty_cash_notes_note);
                textCurrency = itemView.findViewById(R.id.petty_cash_notes_currency);
                editCount = itemView.findViewById(R.id.petty_cash_notes_count);

                // The watcher is added once per holder and writes to whichever entry the holder
                // shows at the moment of typing. Empty or non-integer text counts as 0: "12"
                // stores 12, "" or "1.5" stores 0.
                editCount.addTextChangedListener(new TextValidator() {
                    @Override
                    public void validate(String text) {
                        int count = 0;
                        try {
                            count = Integer.parseInt(text);
                        } catch (NumberFormatException e) {
                            // Nothing to do
                        }

                        // getAdapterPosition is read on each change, so a recycled holder updates
                        // the note it currently shows, not the one it was created for.
                        pettyCashNotes.get(getAdapterPosition()).count = count;
                    }
                });
            }

            /**
             * Setting the count text also fires the watcher added in the constructor, which parses
             * the same text and writes it back to the note.
             */
            public void bindData(PettyCashNote pettyCashNote) {
                textNote.setText(pettyCashNote.getName());
                textCurrency.setText(pettyCashNote.getCurrency());
                editCount.setText(String.valueOf(pettyCashNote.getCount()));
            }
        }

        List<PettyCashNote> pettyCashNotes;

        /**
         * Replaces the list reference and redraws every row.
         */
        public void setPettyCashNotes(List<PettyCashNote> pettyCashNotes) {
            this.pettyCashNotes = pettyCashNotes;
            notifyDataSetChanged();
        }

        public List<PettyCashNote> getPettyCashNotes() {
            return pettyCashNotes;
        }

        @Override
        public PettyCashNotesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_petty_cash_notes_entry, parent, false);
            return new PettyCashNotesViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PettyCashNotesViewHolder holder, int position) {
            PettyCashNote pettyCashNote = pettyCashNotes.get(position);
           holder.bindData(pettyCashNote);
        }

        @Override
        public int getItemCount() {
            // Returns 0 for an empty list and the size otherwise; setPettyCashNotes has to run
            // before the RecyclerView asks for a count.
            return pettyCashNotes.isEmpty() ? 0 : pettyCashNotes.size();
        }
    }

    /**
     * Kind of operation. It travels as a serializable intent extra and fragment argument and
     * chooses the title, amount label, custom type query and insert method.
     */
    enum OperationType {
        CASH_IN, CASH_OUT
    }

    /**
     * Database helper, opened in onCreate and again in onResume and closed in onPause.
     */
    private PettyCashStandalone mPettyCashStandalone;
    private PettyCashNotesFragment mPettyCashNotesFragment;
    private PettyCashOperationFragment mPettyCashOperationFragment;
    /**
     * Built in onCreate and attached in onResume; its list is the one source for saved state and
     * for the note rows inserted on apply.
     */
    private PettyCashNotesAdapter mAdapter;
    private OperationType mOperationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_petty_cash_operation);

        List<PettyCashNotesAdapter.PettyCashNote> pettyCashNotes;

        Intent intent = getIntent();
        mOperationType = (OperationType) intent.getSerializableExtra(INTENT_OPERATION_TYPE);

        switch (mOperationType) {
            case CASH_IN:
                setTitle("Petty Cash In");
                break;
            case CASH_OUT:
                setTitle("Petty Cash Out");
                break;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        mPettyCashStandalone = new PettyCashStandalone(this);
        mPettyCashStandalone.open();

        // On a first creation every note preset from the database starts at count 0. After
        // recreation the saved list is used instead, so counts the user typed survive, for
        // example, a rotation.
        if (savedInstanceState == null) {
            pettyCashNotes = new ArrayList<>();
            Cursor cursor = mPettyCashStandalone.selectPettyCashNotes();

            while (cursor.moveToNext()) {
                pettyCashNotes.add(new PettyCashNotesAdapter.PettyCashNote(
                        cursor.getString(cursor.getColumnIndex("petty_cash_notes_preset_name")),
                        cursor.getString(cursor.getColumnIndex("currencies_code")),
                        0
                ));
            }

            // Closing the cursor after the loop releases it once all presets have been copied into
            // PettyCashNote objects.
            cursor.close();
        } else {
            pettyCashNotes = savedInstanceState.getParcelableArrayList(SAVED_PETTY_CASH_NOTE);
        }

        // After recreation the FragmentManager has already restored the form fragment with its
        // arguments and fields, so it is found by tag and no query or transaction runs.
        mPettyCashOperationFragment = (PettyCashOperationFragment) fragmentManager.findFragmentByTag(PettyCashOperationFragment.TAG);
        if (mPettyCashOperationFragment == null) {

            // The custom types are queried with the same "Cash In" or "Cash Out" wording used for
            // the amount label.
            String customTypeString = "";
            switch (mOperationType) {
                case CASH_IN:
                    customTypeString = "Cash In";
                    break;
                case CASH_OUT:
                    customTypeString = "Cash Out";
                    break;
            }

            // The boolean passed to selectPettyCashAccounts picks the list: false fills the petty
            // cash account spinner, true the cash out account spinner.
            mPettyCashOperationFragment = PettyCashOperationFragment.newInstance(
                    mPettyCashStandalone.selectPettyCashAccounts(false),
                    mPettyCashStandalone.selectPettyCashAccounts(true),
                    mPettyCashStandalone.selectPettyCashCustomTypes(customTypeString),
                    mOperationType);

            fragmentManager.beginTransaction()
                    .add(R.id.petty_cash_operation_layout, mPettyCashOperationFragment, PettyCashOperationFragment.TAG)
                    .commit();
        }

        // The notes fragment is looked up by id from the activity layout rather than added in a
        // transaction here.
        mPettyCashNotesFragment = (PettyCashNotesFragment) getSupportFragmentManager().findFragmentById(R.id.petty_cash_operation_note_list);
        // A new adapter is made on every creation; after recreation it wraps the restored list, so
        // counts carry over.
        mAdapter = new PettyCashNotesAdapter();
        mAdapter.setPettyCashNotes(pettyCashNotes);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_petty_cash_operation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Apply runs the operation, then super still handles the item and its result is returned.
        if (item.getItemId() == R.id.action_apply) {
            applyOperation();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates, then either diverts to closing the account or inserts one row with the form
     * values and the current time. It then stores note counts against the new row and leaves with
     * a slide animation.
     */
    private void applyOperation() {
        if (mPettyCashOperationFragment.invalidFields()) {
            return;
        }

        // Stays null if the operation type matches neither case of the switch below.
        String rowId = null;
        Date date = new Date();
        // Choosing "Close Account" on a cash out goes through a confirmation dialog, and the early
        // return stops the plain insert below from also running. If the never-show preference is
        // set, there is no dialog and the account is closed straight away.
        if (mOperationType == OperationType.CASH_OUT && mPettyCashOperationFragment.mCustomType.contentEquals("Close Account")) {
            // Stored preference that, when true, skips the confirmation dialog.
            if (!mSharedPreferences.getBoolean("varNeverShowMsgZeroOutPettyCashCloseAccount", false)) {
                new AlertDialog.Builder(this)
                        .setTitle("Close Account")
                        .setMessage("Warning, this will zero out petty cash for the day. Continue?")
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> closeAccount(date)).show();
            } else {
                closeAccount(date);
            }
            return;
        }

        switch (mOperationType) {
            case CASH_IN:
                rowId = mPettyCashStandalone.insertPettyCash(mPettyCashOperationFragment.getAmount(),
                        mPettyCashOperationFragment.getDescription(),
                        date,
                        mPettyCashOperationFragment.getCustomType());
                break;
            case CASH_OUT:
                rowId = mPettyCashStandalone.insertPettyCashOut(mPettyCashOperationFragment.getAmount(),
                        mPettyCashOperationFragment.getDescription(),
                        date,
                        mPettyCashOperationFragment.getCustomType());
                break;
        }

        insertPettyCashNotes(rowId);
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Aligns the recorded total with the entered amount, then inserts the closing cash out. With a
     * total of 150.00 and 120.00 entered, the disparity is 30.00, stored as an extra cash out
     * typed "Disparity". With a total of 100.00, it is -20.00, stored as a cash in of 20.00. Equal
     * values add no row. Note counts link only to the closing row.
     */
    private void closeAccount(Date date) {
        String rowId;
        double total = mPettyCashStandalone.getTotalPettyCash();
        // Double.parseDouble throws NumberFormatException for text that is not a number.
        double countTotal = Double.parseDouble(mPettyCashOperationFragment.getAmount());
        double disparity = total - countTotal;

        if (disparity > 0) {
            mPettyCashStandalone.insertPettyCashOut(String.valueOf(disparity),
                    "Remaining amount after close shift cash out",
                    date,
                    "Disparity");
        } else if (disparity < 0) {
            mPettyCashStandalone.insertPettyCash(String.valueOf(-disparity),
                    "Extra amount cashed out when close shift",
                    date,
                    "Disparity");
        }

        rowId = mPettyCashStandalone.insertPettyCashOut(mPettyCashOperationFragment.getAmount(),
                mPettyCashOperationFragment.getDescription(),
                date,
                mPettyCashOperationFragment.getCustomType());

        insertPettyCashNotes(rowId);
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    @SuppressWarnings("unchecked")
    private void insertPettyCashNotes(String pettyCashInOutRowId) {
        ArrayList pettyCashNoteCounts = new ArrayList<Pair<String, Integer>>();
        for (PettyCashNotesAdapter.PettyCashNote pettyCashNote : mAdapter.getPettyCashNotes()) {
            pettyCashNoteCounts.add(new Pair<>(pettyCashNote.getName(), pettyCashNote.getCount()));
        }
        mPettyCashStandalone.insertPettyCashNotes(pettyCashInOutRowId, pettyCashNoteCounts);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the database that onPause closed, so queries and inserts after a pause reach an
        // open helper.
        mPettyCashStandalone.open();
        // The adapter is set on every resume, and notifyDataSetChanged redraws the rows from the
        // note list.
        mPettyCashNotesFragment.mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPettyCashStandalone.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Leaving with Back plays the same slide animation as finishing after apply.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's own list. The cast holds because onCreate either builds it as an
        // ArrayList or restores one from the bundle.
        outState.putParcelableArrayList(SAVED_PETTY_CASH_NOTE, (ArrayList<? extends Parcelable>) mAdapter.getPettyCashNotes());
    }
}
