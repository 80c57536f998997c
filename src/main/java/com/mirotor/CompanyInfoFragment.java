/*
 * Presents an editable company-details form whose values live in one string array, each field at
 * the slot of its HeaderParameter ordinal. onCreate loads that array from the instance-state
 * bundle when one exists, otherwise from a "~~"-joined string kept in shared preferences.
 * onCreateView builds one edit row per text field, each with a listener that writes typed text
 * straight back into its slot, plus a country spinner whose list comes from a string resource or,
 * when standalone, from the local country table. The save button joins the array with "~~", stores
 * it in preferences and closes the activity.
 */
package com.mirotor;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.SpinnerHelper;
import com.mirotor.helper.TextValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompanyInfoFragment extends BaseFragment
{
    /**
     * Bundle key for the values array, so unsaved edits survive recreation of the fragment.
     */
    private static final String SAVED_VALUES = "com.MiroTor.CompanyInfoFragment.SAVED_VALUES";

    private LinearLayout        mLayoutList;
    /**
     * Shared by the text listeners, the spinner listener, the save button and onSaveInstanceState.
     * Whatever array onCreate loads replaces the blank one, so its length is that of the loaded
     * data.
     */
    private String[]            mHeaderValues;

    /**
     * Bound in onCreateView to the company_info_save button, which stores the form.
     */
    private FloatingActionButton mButtonSearch;

    /**
     * The declaration order fixes the array slot of each field and its position in the stored "~~"
     * string. Reordering or inserting constants would map previously saved strings onto the wrong
     * fields.
     */
    enum HeaderParameter
    {
        COMPANY_NAME,
        PHONE,
        FAX,
        EMAIL,
        WEBSITE_URL,
        MAIN_ADDRESS_1,
        MAIN_ADDRESS_2,
        CITY,
        STATE,
        POSTCODE,
        COUNTRY
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Every slot starts as an empty string, so with no saved data each field shows blank
        // instead of null.
        mHeaderValues = new String[HeaderParameter.values().length];
        Arrays.fill(mHeaderValues, "");

        if(savedInstanceState != null)
        {
            // Restored state takes precedence over shared preferences, because it holds edits that
            // were never saved.
            mHeaderValues = savedInstanceState.getStringArray(SAVED_VALUES);
        }
        else
        {
            // Reached only on a fresh start. The preference exists only after the save button has
            // been pressed at least once.
            if(mSharedPreferences.contains(getString(R.string.saved_company_info)))
            {
                String companyInfo = mSharedPreferences.getString(getString(R.string.saved_company_info),
                                                                  "");
                // The pieces map to slots by position, matching the HeaderParameter order used
                // when the save handler joined them.
                mHeaderValues = FormatHelper.splitInputString(companyInfo);
            }
        }
    }

    /**
     * Outside standalone mode the list comes from the countries string resource. In standalone
     * mode it reads country_name from every row of the country table, in query order, and closes
     * the cursor, database and helper before returning. An empty table gives an empty array.
     */
    private String[] getCountries()
    {
        if(!isStandalone)
            return getResources().getStringArray(R.array.countries);

        DatabaseHelper      mDatabaseHelper     = new DatabaseHelper(getContext());
        SQLiteDatabase      db                  = mDatabaseHelper.getWritableDatabase();
        Cursor              cursor              = db.query("country",
                                                      new String[]{"country_name"},
                                                      null,
                                                      null,
                                                      null,
                                                      null,
                                                      null);

        List<String> tempCountriesList = new ArrayList<>();
        while(cursor.moveToNext())
        {
            // The column index is looked up again for each row. Only the single requested column
            // is read.
            tempCountriesList.add(cursor.getString(cursor.getColumnIndex("country_name")));
        }

        // The cursor is closed before its database, and the database before the helper that opened
        // it.
        cursor.close();
        db.close();
        mDatabaseHelper.close();

        return tempCountriesList.toArray(new String[0]);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup parent,
                             Bundle savedInstanceState)
    {
        // Not attached here, because the fragment manager attaches the returned view to the parent
        // itself.
        View rootView = layoutInflater.inflate(R.layout.fragment_company_info, parent, false);

        mLayoutList = rootView.findViewById(R.id.company_info_layout);

        // Each row's listener copies the current text into its slot on every change. mHeaderValues
        // therefore always matches the screen, and saving needs no read-back from the views.
        mLayoutList.addView(createEditTextView("Company Name",
                                               mHeaderValues[HeaderParameter.COMPANY_NAME.ordinal()],
                                               new TextValidator()
                {
                    public void validate(String value)
                    {
                        mHeaderValues[HeaderParameter.COMPANY_NAME.ordinal()] = value;
                    }
                }));
        mLayoutList.addView(createEditTextView("Main Office Phone",
                                               mHeaderValues[HeaderParameter.PHONE.ordinal()],
                                               new TextValidator()
                {
                    public void validate(String value)
                    {
                        mHeaderValues[HeaderParameter.PHONE.ordinal()] = value;
                    }
                }));
        mLayoutList.addView(createEditTextView("Fax",
                                               mHeaderValues[HeaderParameter.FAX.ordinal()],
                                               new TextValidator()
                {
                    public void validate(String value)
                    {
                        mHeaderValues[HeaderParameter.FAX.ordinal()] = value;
                    }
                }));
        mLayoutList.addView(createEditTextView("E-mail",
                                               mHeaderValues[HeaderParameter.EMAIL.ordinal()],
                                               new TextValidator()
                {
                    public void validate(String value)
                    {
                        mHeaderValues[HeaderParameter.EMAIL.ordinal()] = value;
                    }
                }));
        mLayoutList.addView(createEditTextView("Website / URL",
                                               mHeaderValues[HeaderParameter.WEBSITE_URL.ordinal()],
                                               new TextValidator()
                {
                    public void validate(String value)
                    {
                        mHeaderValues[HeaderParameter.WEBSITE_URL.ordinal()] = value;
                    }
                }));
        mLayoutList.addView(createEditTextView("Main Address",
                                               mHeaderValues[HeaderParameter.MAIN_ADDRESS_1.ordinal()],
                                               new TextValidator()
                {
                    public void validate(String value)
                    {
                        mHeaderValues[HeaderParameter.MAIN_ADDRESS_1.ordinal()] = value;
                    }
                }));
        // This row has no label, so the second address line sits directly under Main Address.
        mLayoutList.addView(createEditTextView("",
                                               mHeaderValues[HeaderParameter.MAIN_ADDRESS_2.ordinal()],
                                               new TextValidator()
                {
                    public void validate(String value)
                    {
                        mHeaderValues[HeaderParameter.MAIN_ADDRESS_2.ordinal()] = value;
                    }
                }));
        mLayoutList.addView(createEditTextView("City",
                                               mHeaderValues[HeaderParameter.CITY.ordinal()],
                                               new TextValidator()
                {
                    public void validate(String value)
                    {
                        mHeaderValues[HeaderParameter.CITY.ordinal()] = value;
                    }
                }));
        mLayoutList.addView(createEditTextView("State",
                                               mHeaderValues[HeaderParameter.STATE.ordinal()],
                                               new TextValidator()
                {
                    public void validate(String value)
                    {
                        mHeaderValues[HeaderParameter.STATE.ordinal()] = value;
                    }
                }));
        mLayoutList.addView(createEditTextView("Postcode",
                                               mHeaderValues[HeaderParameter.POSTCODE.ordinal()],
                                               new TextValidator()
                {
                    public void validate(String value)
                    {
                        mHeaderValues[HeaderParameter.POSTCODE.ordinal()] = value;
                    }
                }));

        // Country is picked from a fixed list rather than typed. Its slot is written by the
        // spinner listener.
        mLayoutList.addView(createSpinnerView("Country", mHeaderValues[HeaderParameter.COUNTRY.ordinal()]));

        mButtonSearch = rootView.findViewById(R.id.company_info_save);
        mButtonSearch.setOnClickListener(button ->
        {
            SharedPreferences.Editor spEditor = mSharedPreferences.edit();
            // The values are joined in ordinal order with "~~", the same format onCreate reads
            // back. apply writes asynchronously, so the activity can finish at once.
            spEditor.putString(getString(R.string.saved_company_info), TextUtils.join("~~", mHeaderValues));
            spEditor.apply();
            // The transition override comes after finish so that it applies to this closing
            // animation.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        });

        return rootView;
    }

    private View createEditTextView(String parameter,
                                    String value,
                                    TextValidator textValidator)
    {
        // Passing mLayoutList as the parent gives the row the correct layout params. It is not
        // attached here; the caller adds it.
        View rootView = getLayoutInflater().inflate(R.layout.fragment_base_form_detail_edit, mLayoutList, false);

        TextView paramView = rootView.findViewById(R.id.form_detail_text_parameter);
        paramView.setText(parameter);

        EditText valueView = rootView.findViewById(R.id.form_detail_text_value);
        valueView.setText(value);
        valueView.addTextChangedListener(textValidator);
        // Every row inflates the same layout and so starts with the same EditText id. Android
        // saves and restores view state by id, so with a shared id the restored text of one row
        // could land in all of them.
        valueView.setId(View.generateViewId());

        return rootView;
    }

    private View createSpinnerView(String parameterString,
                                   String valueString)
    {
        View rootView = getLayoutInflater().inflate(R.layout.fragment_base_form_detail_spinner, mLayoutList, false);

        TextView paramView = rootView.findViewById(R.id.form_detail_spinner_parameter);
        paramView.setText(parameterString);

        Spinner valueView = rootView.findViewById(R.id.form_detail_spinner_value);
        // Kept final so the listener can index it. The listener relies on spinner position i
        // corresponding to countries[i].
        final String[] countries = getCountries();
        SpinnerHelper.populateNameSpinner(getContext(), valueString, countries, valueView);
        valueView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view,
                                       int position,
                                       long id)
            {
                // Android also fires this for the spinner's initial selection, so the slot is set
                // as soon as the spinner is populated, not only when the user picks an item.
                mHeaderValues[HeaderParameter.COUNTRY.ordinal()] = countries[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        return rootView;
    }

    /**
     * The current array goes into the bundle, where onCreate picks it up in preference to shared
     * preferences.
     */
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putStringArray(SAVED_VALUES, mHeaderValues);
    }
}
