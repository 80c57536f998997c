/*
 * Edits one customer record held as a string array, each value at the slot of its CustomerColumn
 * ordinal and shown through five form sections. With a UUID extra, the record is loaded either
 * from the local CustomerStandalone store in onResume or by a CONTACT_DETAIL request answered in
 * onMessageReceived. Without one, a blank record is built. updateForm copies the section values
 * back into the array, trims and checks the name, then adds a new record after a confirmation
 * dialog or updates the existing one, either locally or through CONTACT_NEW and CONTACT_UPDATE
 * requests. Server replies hide the progress bar and then either close the screen or report
 * whether the contact already existed.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.CustomerStandalone;
import com.mirotor.helper.BaseFormActivity;
import com.mirotor.helper.FormField;
import com.mirotor.helper.FormSection;
import com.mirotor.helper.FormSectionList;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.TCPHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CustomerActivity extends BaseFormActivity
{
    /**
     * Extra carrying the customer UUID. When it is absent, the screen creates a new customer.
     */
    public static final String INTENT_UUID = "com.MiroTor.CustomerActivity.INTENT_UUID";

    /**
     * Only the presence of this extra is checked. It selects a vertical slide instead of a
     * horizontal one when the screen closes.
     */
    public static final String INTENT_MODAL = "com.MiroTor.CustomerActivity.INTENT_MODAL";

    private CustomerStandalone mCustomerStandalone;
    /**
     * Empty means a new customer. That decides between the create and update paths in updateForm.
     */
    String mCustomerUUID;

    /**
     * The declaration order is the layout of the record array and of the "~~" string sent to the
     * server. Reordering the constants shifts every field.
     */
    public enum CustomerColumn
    {
        UUID,
        ADMIN_ID,
        NAME,
        POSTCODE,
        PASSPORT,
        ADDRESS,
        CITY,
        STATE,
        EMAIL,
        PHONE_1,
        PHONE_2,
        PHONE_3,
        FAX,
        REMARK,
        MEMBER_NUMBER,
        MEMBER_STATUS,
        MEMBER_REFERENCE_NUMBER,
        MEMBER_CATEGORY_UUID,
        MEMBER_JOIN_DATE,
        MEMBER_CATEGORY,
        NATIONALITY,
        RACE,
        TIME_IN,
        DOB,
    }

    /**
     * The third FormField argument is the array slot that field reads and writes. UUID, ADMIN_ID,
     * MEMBER_CATEGORY_UUID and TIME_IN appear in no section, so the form never shows them.
     */
    final FormSectionList mSectionMain = new FormSectionList("Main",
        new FormField(FormField.Type.EDIT_TEXT, "Name", CustomerColumn.NAME.ordinal()),
        new FormField(FormField.Type.EDIT_TEXT, "IC/Passport/FIN", CustomerColumn.PASSPORT.ordinal()),
        new FormField(FormField.Type.EDIT_TEXT, "Nationality", CustomerColumn.NATIONALITY.ordinal()),
        new FormField(FormField.Type.EDIT_TEXT, "Race", CustomerColumn.RACE.ordinal()));

    final FormSectionList mSectionContact = new FormSectionList("Contact",
        new FormField(FormField.Type.EDIT_NUMBER, "Mobile Phone",   CustomerColumn.PHONE_1.ordinal()),
        new FormField(FormField.Type.EDIT_NUMBER, "Phone 2",        CustomerColumn.PHONE_2.ordinal()),
        new FormField(FormField.Type.EDIT_NUMBER, "Phone 3",        CustomerColumn.PHONE_3.ordinal()),
        new FormField(FormField.Type.EDIT_NUMBER, "Fax",            CustomerColumn.FAX.ordinal()),
        new FormField(FormField.Type.EDIT_TEXT,   "Email",     CustomerColumn.EMAIL.ordinal()),
        new FormField(FormField.Type.DATE_DAY,    "Date of Birth",     CustomerColumn.DOB.ordinal()));

    final FormSectionList mSectionAddress = new FormSectionList("Address",
        new FormField(FormField.Type.EDIT_TEXT_LONG, "Address",      CustomerColumn.ADDRESS.ordinal()),
        new FormField(FormField.Type.EDIT_TEXT,   "Post Code",       CustomerColumn.POSTCODE.ordinal()),
        new FormField(FormField.Type.EDIT_TEXT,   "City",            CustomerColumn.CITY.ordinal()),
        new FormField(FormField.Type.EDIT_TEXT,   "State",            CustomerColumn.STATE.ordinal()));

    final FormSectionList mSectionMembership = new FormSectionList("Membership",
        new FormField(FormField.Type.EDIT_TEXT, "Category", CustomerColumn.MEMBER_CATEGORY.ordinal()),
        new FormField(FormField.Type.EDIT_TEXT,   "Status", CustomerColumn.MEMBER_STATUS.ordinal()),
        new FormField(FormField.Type.DATE,        "Join Date", CustomerColumn.MEMBER_JOIN_DATE.ordinal()),
        new FormField(FormField.Type.EDIT_TEXT,   "Reference No.", CustomerColumn.MEMBER_REFERENCE_NUMBER.ordinal()));

    final FormSectionList mSectionOther = new FormSectionList("Other",
        new FormField(FormField.Type.EDIT_TEXT, "Custom Membership No.", CustomerColumn.MEMBER_NUMBER.ordinal()),
        new FormField(FormField.Type.EDIT_TEXT_LONG, "Remark", CustomerColumn.REMARK.ordinal()));

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Defaults to empty, so the isEmpty checks below never meet a null when the extra is
        // missing.
        mCustomerUUID = "";

        if(getIntent().hasExtra(INTENT_UUID))
            mCustomerUUID = getIntent().getStringExtra(INTENT_UUID);

        addFragmentMaster();

        if(isStandalone)
        {
            // Created once here, but opened in onResume and closed in onPause. All local database
            // access happens between those two calls.
            mCustomerStandalone = new CustomerStandalone(CustomerActivity.this);
        }

        // In standalone mode an existing customer is loaded in onResume. Otherwise the form stays
        // unfilled until the CONTACT_DETAIL reply arrives.
        if(!mCustomerUUID.isEmpty())
        {
            if(!isStandalone)
                mTCPHelper.sendRequest(TCPHelper.Protocol.CONTACT_DETAIL, mCustomerUUID);
        }
        else
        {
            // A new customer gets a blank record at once. In standalone mode onResume fills the
            // form again right afterwards.
            createInitialFormValues();
            fillForm();
        }
    }

    private void createInitialFormValues()
    {
        // Sized to the enum so every column has a slot, each starting empty.
        mFormValues = new String[CustomerColumn.values().length];
        Arrays.fill(mFormValues, "");
        // A new record defaults to ADMIN_ID "0" and to TIME_IN set to the current time in the
        // server date format.
        mFormValues[CustomerColumn.ADMIN_ID.ordinal()] = "0";
        mFormValues[CustomerColumn.TIME_IN.ordinal()] = FormatHelper.DATE_SERVER
                .format(Calendar.getInstance().getTime());
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(isStandalone)
        {
            mCustomerStandalone.open();
            // The record is re-read on every resume, so the form shows the stored values each time
            // the activity comes back.
            if(!mCustomerUUID.isEmpty())
                mFormValues = mCustomerStandalone.getCustomerDetails(mCustomerUUID);
            // If no record came back, the form falls back to a blank new record rather than a null
            // array.
            if(mFormValues == null)
                createInitialFormValues();

            fillForm();
            // Passes the sections, now holding values, to the master fragment for display.
            mFragmentMaster.setFormSections(mFormSections);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Closes the store that onResume opened.
        if(isStandalone)
            mCustomerStandalone.close();
    }

    @Override
    protected List<FormSection> initializeFormSections()
    {
        // The list order is the order in which the sections appear on screen.
        return Arrays.asList(
            mSectionMain,
            mSectionContact,
            mSectionAddress,
            mSectionMembership,
            mSectionOther
        );
    }

    @Override
    protected void fillForm()
    {
        mSectionMain.setValues(mFormValues);
        mSectionContact.setValues(mFormValues);
        mSectionAddress.setValues(mFormValues);
        mSectionMembership.setValues(mFormValues);
        mSectionOther.setValues(mFormValues);
    }

    @Override
    protected void updateForm()
    {
        // Each section writes its own fields into the array and returns it. The calls are chained
        // so the result collects every section's edits.
        mFormValues = mSectionMain.fillValues(mFormValues);
        mFormValues = mSectionContact.fillValues(mFormValues);
        mFormValues = mSectionAddress.fillValues(mFormValues);
        mFormValues = mSectionMembership.fillValues(mFormValues);
        mFormValues = mSectionOther.fillValues(mFormValues);

        // Trimmed before validation, so a name of only spaces counts as empty and is rejected.
        mFormValues[CustomerColumn.NAME.ordinal()] = mFormValues[CustomerColumn.NAME.ordinal()].trim();

        // New records already carry the current time, so this placeholder mainly covers loaded
        // records whose TIME_IN is blank.
        if(mFormValues[CustomerColumn.TIME_IN.ordinal()].isEmpty())
            mFormValues[CustomerColumn.TIME_IN.ordinal()] = "1900-01-01 00:00:00";

        if(!validate())
            return;

        // The joined string is built before the dialog, so a server request sends the values as
        // they were at this point. The standalone path uses the array directly.
        String string = TextUtils.join("~~", mFormValues);

        if(mCustomerUUID.isEmpty())
        {
            new AlertDialog.Builder(this)
                .setTitle("Create new contact?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, (dialog, which) ->
                {
                    if(isStandalone)
                    {
                        // A false result from addCustomer is treated as "customer already exists",
                        // and that choice is passed to the snackbar.
                        boolean customerExists = !mCustomerStandalone.addCustomer(mFormValues);
                        showSnackbar(customerExists);
                    }
                    else
                    {
                        mProgressBar.setVisibility(View.VISIBLE);
                        mTCPHelper.sendRequest(TCPHelper.Protocol.CONTACT_NEW, string);
                    }
                })
                .show();
        }
        else
        {
            if(isStandalone)
            {
                mCustomerStandalone.updateCustomer(mFormValues);

                // A local update closes the screen immediately, without waiting for any reply.
                finish();

                if(getIntent().hasExtra(INTENT_MODAL))
                    overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
                else
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            else
            {
                mProgressBar.setVisibility(View.VISIBLE);
                mTCPHelper.sendRequest(TCPHelper.Protocol.CONTACT_UPDATE, string);
            }
        }
    }

    private boolean validate()
    {
        if(mFormValues[CustomerColumn.NAME.ordinal()].isEmpty())
        {
            Snackbar.make(findViewById(android.R.id.content),
                          "Name field is empty",
                          Snackbar.LENGTH_SHORT)
                .show();
            return false;
        }

        return true;
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams params)
    {
        switch(params.getProtocol())
        {
            case CONTACT_DETAIL:
                mFormValues = FormatHelper.splitInputString(params.getOutput() + "~~");

                fillForm();
                mFragmentMaster.setFormSections(mFormSections);

                break;
            case CONTACT_UPDATE:
                mProgressBar.setVisibility(View.GONE);

                finish();

                if(getIntent().hasExtra(INTENT_MODAL))
                    overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
                else
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case CONTACT_NEW:
                mProgressBar.setVisibility(View.GONE);

                // Any reply containing "false", in any letter case, counts as an existing contact.
                // For example, "FALSE" gives true and "true" gives false.
                boolean customerExists = params.getOutput().toLowerCase().contains(Boolean.FALSE.toString()
                                                                                              .toLowerCase());
                showSnackbar(customerExists);
                break;
            default:
                break;
        }

        // The base class sees every message after this switch has handled it.
        super.onMessageReceived(params);
    }

    /**
     * The message uses the trimmed name from the array, not the text still shown in the field.
     */
    void showSnackbar(boolean contactExists)
    {
        if(contactExists)
            Snackbar.make(findViewById(android.R.id.content),
                          String.format(Locale.US,
                                        "%s already exists",
                                        mFormValues[CustomerColumn.NAME.ordinal()]),
                          Snackbar.LENGTH_LONG)
                .show();
        else
            Snackbar.make(findViewById(android.R.id.content),
                          String.format(Locale.US,
                                        "%s has been added",
                                        mFormValues[CustomerColumn.NAME.ordinal()]),
                          Snackbar.LENGTH_LONG)
                .show();
    }
}
