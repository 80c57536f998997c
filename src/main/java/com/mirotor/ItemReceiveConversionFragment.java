/*
 * Edits one unit conversion (a title, a "from" amount and label, and a "to" amount and label) held
 * in a ConversionParcelable, then writes it to the unit_conversion table. The form fields start
 * from the parcelable's values, and each field's validator writes the text it receives back into
 * the parcelable, so the parcelable carries what the user typed and is what gets saved when the
 * fragment is recreated. The floating button runs submitForm. It inserts a new row when the
 * parcelable has no UUID and otherwise updates the row with that UUID, then tells the host
 * activity through OnButtonClickListener. The host must implement that interface and may pass in
 * an existing conversion through setConversionParcelable before the view is built.
 */
package com.mirotor;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.helper.BaseInputFragment;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.TextValidator;
import com.mirotor.parcelable.ConversionParcelable;

import java.util.UUID;

public class ItemReceiveConversionFragment extends BaseInputFragment {

    public static final String TAG = "com.MiroTor.ItemReceiveConversionFragment.TAG";
    private static final String SAVED_CONVERSION = "com.MiroTor.ItemReceiveConversionFragment.SAVED_CONVERSION";

    private View mBaseView;
    /**
     * Model behind the form: it fills the fields, both database writes read it, and the field
     * validators change it. A null or empty UUID marks a conversion that is not yet stored.
     */
    private ConversionParcelable conversionParcelable;
    private OnButtonClickListener onButtonClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved copy replaces whatever setConversionParcelable gave, so input typed before a
        // recreation is kept.
        if (savedInstanceState != null) {
            conversionParcelable = savedInstanceState.getParcelable(SAVED_CONVERSION);
        }

        // Falls back to an empty conversion when neither a saved state nor setConversionParcelable
        // supplied one, so the getters in onCreateView have an object to read.
        if (conversionParcelable == null) {
            conversionParcelable = new ConversionParcelable();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_base_form_single, container, false);

        LinearLayout baseViewLayout = mBaseView.findViewById(android.R.id.list);

        createEditTextView(baseViewLayout, "Title", conversionParcelable.getUnitTitle(), new TextValidator() {
            @Override
            public void validate(String text) {
                conversionParcelable.setUnitTitle(text);
            }
        });
        // Amounts are shown through String.valueOf, so 12 appears as "12"; typed text goes back to
        // an int through FormatHelper.formatInt.
        createEditTextView(baseViewLayout, "From", String.valueOf(conversionParcelable.getUnitFrom()),
                new TextValidator() {
                    @Override
                    public void validate(String text) {
                        conversionParcelable.setUnitFrom(FormatHelper.formatInt(text));
                    }
                }).setInputType(InputType.TYPE_CLASS_NUMBER);
        createEditTextView(baseViewLayout, "Label", conversionParcelable.getUnitFromLabel(), new TextValidator() {
            @Override
            public void validate(String text) {
                conversionParcelable.setUnitFromLabel(text);
            }
        });
        createEditTextView(baseViewLayout, "To", String.valueOf(conversionParcelable.getUnitTo()),
                new TextValidator() {
                    @Override
                    public void validate(String text) {
                        conversionParcelable.setUnitTo(FormatHelper.formatInt(text));
                    }
                }).setInputType(InputType.TYPE_CLASS_NUMBER);
        createEditTextView(baseViewLayout, "Label", conversionParcelable.getUnitToLabel(), new TextValidator() {
            @Override
            public void validate(String text) {
                conversionParcelable.setUnitToLabel(text);
            }
        });

        FloatingActionButton fab = mBaseView.findViewById(R.id.form_submit);
        fab.setOnClickListener(view -> submitForm());

        return mBaseView;
    }

    private void submitForm() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        try {
            // The branch rests only on the UUID. A conversion opened from the list carries its
            // row's UUID and is updated; a new one has none and is inserted.
            if (TextUtils.isEmpty(conversionParcelable.getUnitUUID())) {
                addConversion(database);
            } else {
                updateConversion(database);
            }
        } finally {
            // Closed in finally so the database is released even if the write throws; the listener
            // below runs only after a write that did not throw.
            database.close();
        }

        onButtonClickListener.onConversionSubmit();
    }

    private void addConversion(SQLiteDatabase database) {
        // A fresh random UUID becomes the row's key.
        String unitUUID = UUID.randomUUID().toString();
        // Tags the row with the company id from shared preferences, the same key the list filters
        // on, so the new row shows in that list; a missing key gives an empty id.
        String companyUUID = mSharedPreferences.getString("companyid", "");

        ContentValues values = new ContentValues();
        values.put("unituuid", unitUUID);
        values.put("companyid", companyUUID);
        values.put("unit_title", conversionParcelable.getUnitTitle());
        values.put("unit_from", conversionParcelable.getUnitFrom());
        values.put("unit_from_label", conversionParcelable.getUnitFromLabel());
        values.put("unit_to", conversionParcelable.getUnitTo());
        values.put("unit_to_label", conversionParcelable.getUnitToLabel());
        // New rows get offline "1" and updates write "2", while the list hides rows marked "3".
        values.put("offline", "1");

        database.insert("unit_conversion", "", values);
    }

    private void updateConversion(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("unit_title", conversionParcelable.getUnitTitle());
        values.put("unit_from", conversionParcelable.getUnitFrom());
        values.put("unit_from_label", conversionParcelable.getUnitFromLabel());
        values.put("unit_to", conversionParcelable.getUnitTo());
        values.put("unit_to_label", conversionParcelable.getUnitToLabel());
        values.put("offline", "2");

        // Matches on UUID alone; the row's unituuid and companyid are left as they were.
        database.update("unit_conversion", values, "unituuid = ?",
                new String[]{conversionParcelable.getUnitUUID()});
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Fails at attach time with a clearer message when the host does not implement the
            // callback, since submitForm calls it without a null check.
            onButtonClickListener = (OnButtonClickListener) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString() + " must implement OnButtonClickListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the parcelable with the typed values so onCreate can restore it.
        outState.putParcelable(SAVED_CONVERSION, conversionParcelable);
    }

    /**
     * Must be called before the view is created for the fields to show these values; a saved state
     * from a recreation takes precedence in onCreate.
     */
    public void setConversionParcelable(ConversionParcelable conversionParcelable) {
        this.conversionParcelable = conversionParcelable;
    }

    interface OnButtonClickListener {
        void onConversionSubmit();
    }
}
