/*
 * Shows a payment screen with a receipt-style list of label/value rows, the outstanding balance, a
 * tendered-amount field and the change it produces. The host passes a delimited string through
 * setInputString after the view exists, because parsing writes the balance and change straight
 * into views created in onCreateView. Typing in the tendered field updates the shared mTendered
 * and mChange fields. The done button either hands balance, tendered amount and payment type to
 * the host activity, which must implement OnMakePaymentListener, or reports completion when no
 * balance remains. In standalone mode the payment types are read from a local database table and
 * can be picked from a dialog; otherwise the picker is hidden and the type stays empty.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.PrinterTCPHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentFragment extends BaseFragment {
    private static final String ARG_PAYMENT_STRING = "com.MiroTor.PaymentFragment.ARG_PAYMENT_STRING";

    private Button mButtonOpenDrawer;
    private EditText mEditTendered;
    private Button mButtonExactAmount;
    private TextView mTextType;
    private Button mButtonPaymentType;
    private OnMakePaymentListener mListener;
    /**
     * Outstanding amount taken from the Balance entry. A value of 0 hides the tendered field and
     * makes the done button report completion.
     */
    private float mBalance;
    private TextView mTextBalance;
    private TextView mTextChange;
    /**
     * Tendered minus balance, clamped at 0 so an underpayment shows no change.
     */
    private float mChange;
    private FloatingActionButton mButtonDone;
    /**
     * Last parsed value of the tendered field; 0 while the field is empty or unparseable.
     */
    private float mTendered = 0;
    private PaymentAdapter mAdapter;
    private RecyclerView mList;
    private List<String> mPaymentTypes;
    /**
     * Defaults to the first loaded type, or to the empty string when no types were loaded.
     */
    private String mPaymentType;

    public static PaymentFragment newInstance(String paymentString) {
        Bundle args = new Bundle();
        args.putString(ARG_PAYMENT_STRING, paymentString);
        PaymentFragment paymentFragment = new PaymentFragment();
        paymentFragment.setArguments(args);
        return paymentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new PaymentAdapter();
        // The adapter uses this to decide whether to reorder rows for the two-column landscape
        // grid that onCreateView sets up.
        mAdapter.setOrientation(getResources().getConfiguration().orientation);
        mPaymentTypes = new ArrayList<>();
        // Types are loaded only in standalone mode; otherwise the list stays empty and the default
        // type below becomes the empty string.
        if (isStandalone) {
            getPaymentTypes();
        }
        mPaymentType = mPaymentTypes.isEmpty() ? "" : mPaymentTypes.get(0);
    }

    /**
     * Replaces the list with every payment_type value from pos_payment_type, in cursor order, and
     * closes the cursor before the database.
     */
    private void getPaymentTypes() {
        SQLiteDatabase db = new DatabaseHelper(getContext()).getWritableDatabase();
        Cursor cursor = db.query("pos_payment_type", new String[]{"payment_type"}, null, null, null, null, null);
        mPaymentTypes.clear();
        while (cursor.moveToNext()) {
            mPaymentTypes.add(cursor.getString(cursor.getColumnIndex("payment_type")));
        }
        cursor.close();
        db.close();
    }

    /**
     * Splits the string into entries with splitValueInputString, then each entry into fields with
     * splitInputString. Balance and Change entries update the header views instead of becoming
     * list rows, and every other entry becomes a row with Total in bold. Because it writes to
     * mTextBalance, mTextChange and mEditTendered, it needs the views from onCreateView.
     */
    private List<PaymentRow> getPairs(String paymentString) {
        List<PaymentRow> paymentRows = new ArrayList<>();
        String[] pairsString = FormatHelper.splitValueInputString(paymentString);
        for (String pairString : pairsString) {
            String[] pair = FormatHelper.splitInputString(pairString);
            // Skips entries that have fewer than two fields or a blank label, so stray separators
            // produce no empty rows.
            if (pair.length < 2 || pair[0].trim().isEmpty()) {
                continue;
            }
            switch (pair[0].trim()) {
                case "Balance":
                    // A Balance entry with three or more fields uses its third field, otherwise
                    // its second; for example, fields Balance, x, 12.50 give 12.50. A non-numeric
                    // value makes parseFloat throw out of this method.
                    String temp = pair.length > 2 ? pair[2] : pair[1];
                    mTextBalance.setText(FormatHelper.formatCurrencyDisplay(temp));
                    mBalance = Float.parseFloat(temp);
                    // With nothing owed there is nothing to tender, so the input is hidden.
                    if (mBalance == 0) {
                        mEditTendered.setVisibility(View.GONE);
                    }
                    break;
                case "Change":
                    // Shown as received, without currency formatting; the next edit of the
                    // tendered field overwrites it.
                    mTextChange.setText(pair[1]);
                    break;
                // These identifying rows keep their value exactly as received.
                case "(Receipt No.":
                case "Date":
                case "Currency":
                case "GST ID":
                    paymentRows.add(new PaymentRow(pair[0], pair[1], false));
                    break;
                case "Rounding Adj.":
                    double adj = Double.parseDouble(pair[1]);
                    // Reformatted to two decimals in the US locale so the separator is always a
                    // dot; for example, 0.0499 shows as 0.05.
                    paymentRows.add(new PaymentRow(pair[0], String.format(Locale.US, "%.2f", adj), false));
                    break;
                case "Total":
                    paymentRows.add(new PaymentRow(pair[0], FormatHelper.formatCurrencyDisplay(pair[1]), true));
                    break;
                default:
                    // Any other label is treated as an amount and passed through
                    // formatCurrencyDisplay.
                    paymentRows.add(new PaymentRow(pair[0], FormatHelper.formatCurrencyDisplay(pair[1]), false));
            }
        }
        return paymentRows;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_payment, container, false);

        mButtonOpenDrawer = rootView.findViewById(R.id.payment_open_drawer);
        mButtonOpenDrawer.setOnClickListener(v -> PrinterTCPHelper.requestCashDrawer(getContext()));

        mButtonExactAmount = rootView.findViewById(R.id.payment_exact_amount);
        // Writing the field fires the text watcher below, which recomputes tendered and change
        // from the new text.
        mButtonExactAmount.setOnClickListener(v -> mEditTendered.setText(FormatHelper.formatCurrencyDisplay(Float.valueOf(mBalance))));

        mButtonPaymentType = rootView.findViewById(R.id.payment_payment_type);
        if (isStandalone) {
            mButtonPaymentType.setOnClickListener(v -> showPaymentTypes());
        } else {
            mButtonPaymentType.setVisibility(View.GONE);
        }

        mList = rootView.findViewById(android.R.id.list);
        // Portrait uses a single column. Landscape uses a two-column grid whose cell order the
        // adapter remaps.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        } else {
            mList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }
        // Puts an 8-pixel gap on the left, right and bottom of each cell, and on the top only at
        // position 0, so vertically stacked cells are separated by one gap instead of two.
        mList.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final int space = 8;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = space;
                outRect.right = space;
                outRect.bottom = space;
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = space;
                } else {
                    outRect.top = 0;
                }
            }
        });
        mList.setAdapter(mAdapter);

        mTextBalance = rootView.findViewById(R.id.payment_balance);
        mTextType = rootView.findViewById(R.id.payment_type);
        // Shows the type chosen in onCreate, which may be empty.
        mTextType.setText(mPaymentType);
        mEditTendered = rootView.findViewById(R.id.payment_tendered);
        mEditTendered.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text and unparseable text both leave tendered at 0; unparseable text also
                // shows a snackbar.
                float temp = 0;
                try {
                    if (!s.toString().isEmpty()) {
                        temp = Float.parseFloat(s.toString());
                    }
                } catch (NumberFormatException nfe) {
                    Snackbar.make(rootView, "Invalid number", Snackbar.LENGTH_SHORT).show();
                }
                mTendered = temp;
                // For example, with a balance of 12.50, tendering 20 gives change of 7.50, while
                // tendering 10 gives -2.50, which is clamped to 0.
                mChange = mTendered - mBalance;
                if (mChange < 0) {
                    mChange = 0;
                }
                mTextChange.setText(FormatHelper.formatCurrencyDisplay(Float.valueOf(mChange)));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The watcher above uses this view, so it must be found before any text is set in the
        // tendered field.
        mTextChange = rootView.findViewById(R.id.payment_change);

        mButtonDone = rootView.findViewById(R.id.payment_done);
        // While a balance remains, the host gets the balance, the tendered amount, which may be
        // less than the balance or 0, and the payment type. Otherwise the payment is reported as
        // finished.
        mButtonDone.setOnClickListener(v -> {
            if (mBalance > 0) {
                mListener.onMakePayment(mBalance, mTendered, mPaymentType);
            } else {
                mListener.onDone();
            }
        });

        return rootView;
    }

    /**
     * Lists mPaymentTypes in a dialog. The tapped index is looked up in that same list, so the
     * adapter and the list must share their order. Cancel keeps the current type.
     */
    private void showPaymentTypes() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_item);
        adapter.addAll(mPaymentTypes);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Select Payment Type");
        builder.setAdapter(adapter, (dialog, which) -> {
            String type = mPaymentTypes.get(which);
            mPaymentType = type;
            mTextType.setText(mPaymentType);
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the callback; otherwise attaching fails with a
            // ClassCastException that names the context.
            mListener = (OnMakePaymentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnMakePaymentListener");
        }
    }

    /**
     * Parses the string and replaces the adapter's rows. It must be called after onCreateView,
     * because parsing also writes to the header views.
     */
    void setInputString(String inputString) {
        mAdapter.setPaymentRows(getPairs(inputString));
    }

    /**
     * Host callbacks: onMakePayment while a balance remains, onDone once nothing is owed.
     */
    interface OnMakePaymentListener {
        void onDone();

        void onMakePayment(float balance, float tendered, String paymentType);
    }

    /**
     * One label/value line in the list; bold marks the Total row for larger bold text.
     */
    private static class PaymentRow {

        private final String parameter;
        private final String value;
        private final boolean bold;

        public PaymentRow(String param, String value, boolean bold) {
            this.parameter = param;
            this.value = value;
            this.bold = bold;
        }

        public String getParameter() {
            return parameter;
        }

        public String getValue() {
            return value;
        }

        public boolean isBold() {
            return bold;
        }
    }

    private static class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder> {
        private List<PaymentRow> paymentRows;
        private int orientation;

        public PaymentAdapter() {
        }

        public void setPaymentRows(List<PaymentRow> paymentRows) {
            // Replaces the list reference and redraws every cell.
            this.paymentRows = paymentRows;
            notifyDataSetChanged();
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        @NonNull
        @Override
        public PaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View cellView = layoutInflater.inflate(R.layout.activity_receipt_payment_entry, parent, false);
            return new PaymentViewHolder(cellView);
        }

        @Override
        public void onBindViewHolder(@NonNull PaymentViewHolder holder, int position) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                holder.bindData(position);
            } else {
                // Landscape grid: even cells show the first half, odd cells the second half
                int half = paymentRows.size() / 2;
                // Rounding half up for an odd count puts the extra row in the left column. With 5
                // rows, half is 3, so positions 0 to 4 show rows 0, 3, 1, 4, 2: the left column
                // reads 0 to 2 and the right column reads 3 and 4.
                if (paymentRows.size() % 2 == 1) {
                    ++half;
                }
                if (position % 2 == 0) {
                    holder.bindData(position / 2);
                } else {
                    holder.bindData(position / 2 + half);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Zero until setPaymentRows is first called.
            return paymentRows != null ? paymentRows.size() : 0;
        }

        class PaymentViewHolder extends RecyclerView.ViewHolder {
            final TextView textParameter;
            final TextView textColon;
            final TextView textValue;

            PaymentViewHolder(View view) {
                super(view);
                textParameter = view.findViewById(R.id.payment_parameter);
                textColon = view.findViewById(R.id.payment_colon);
                textValue = view.findViewById(R.id.payment_value);
            }

            public void bindData(int position) {
                PaymentRow paymentRow = paymentRows.get(position);
                textParameter.setText(paymentRow.getParameter());
                textValue.setText(paymentRow.getValue());
                // Total is drawn bold at 22 sp in all three text views.
                if (paymentRow.isBold()) {
                    textParameter.setTypeface(null, Typeface.BOLD);
                    textParameter.setTextSize(22);
                    textColon.setTypeface(null, Typeface.BOLD);
                    textColon.setTextSize(22);
                    textValue.setTypeface(null, Typeface.BOLD);
                    textValue.setTextSize(22);
                }
            }
        }
    }
}
