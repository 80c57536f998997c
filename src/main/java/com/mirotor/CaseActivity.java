/*
 * Form screen for creating or editing a case, whose values live in mFormValues, a String array
 * indexed by CaseColumn ordinals. The three FormSectionLists bind their fields to those indexes:
 * fillForm copies the array into them, and updateForm reads it back and joins it with "~~". In
 * standalone mode ClsContactHist saves, updates and deletes, and the screen closes at once.
 * Otherwise CaseDataSource keeps a local copy, the CASE_SAVE or CASE_DELETE request goes through
 * TCPHelper, and onMessageReceived closes the screen when the reply arrives.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.mirotor.database.CaseDataSource;
import com.mirotor.database.ClsContactHist;
import com.mirotor.database.CustomerStandalone;
import com.mirotor.helper.BaseFormActivity;
import com.mirotor.helper.BaseFormListDetailFragment;
import com.mirotor.helper.FormField;
import com.mirotor.helper.FormFieldSpinner;
import com.mirotor.helper.FormSection;
import com.mirotor.helper.FormSectionList;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.MemberHelper;
import com.mirotor.helper.TCPHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class CaseActivity extends BaseFormActivity implements BaseFormListDetailFragment.OnMembersSelectedListener {

    /**
     * INTENT_NEW marks a new case; INTENT_CASE_STRING carries an existing case as a delimited
     * string that is split into the CaseColumn-indexed array.
     */
    public static final String
            INTENT_NEW = BuildConfig.APPLICATION_ID + ".CaseTestActivity.INTENT_NEW",
            INTENT_CASE_STRING = BuildConfig.APPLICATION_ID + ".CaseTestActivity.INTENT_CASE_STRING";

    private CaseDataSource mCaseDataSource;
    private CustomerStandalone mCustomerStandalone;

    /**
     * Set once in onCreate from the intent; updateForm uses it to choose between creating and
     * updating the stored case.
     */
    private Action mAction;
    private String mCaseUUID;

    /** Section List */
    final FormSectionList mSectionMain = new FormSectionList(
            "Main",
            new FormField(FormField.Type.EDIT_TEXT_DISABLED, "Case Number",
                    CaseColumn.CASE_NUMBER.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "Subject",
                    CaseColumn.SUBJECT.ordinal()),
            new FormField(FormField.Type.DATE, "Case Date",
                    CaseColumn.TASK_DATE.ordinal()),
            new FormField(FormField.Type.DATE, "Case Start Date",
                    CaseColumn.START_DATE.ordinal()),
            new FormField(FormField.Type.DATE, "Case End Date",
                    CaseColumn.END_DATE.ordinal()),
            new FormField(FormField.Type.SWITCH, "Calendar Display",
                    CaseColumn.CALENDAR.ordinal()),
            new FormField(FormField.Type.DATE, "Due Date",
                    CaseColumn.DUE_DATE.ordinal()),
            new FormFieldSpinner("Customer",
                    CaseColumn.CUSTOMER_UUID.ordinal()),
            new FormFieldSpinner("Case Type",
                    CaseColumn.TASK_TYPE_UUID.ordinal()),
            new FormField(FormField.Type.EDIT_NUMBER, "Mileage",
                    CaseColumn.MILEAGE.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_LONG, "Description",
                    CaseColumn.TASK_DESC.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_LONG, "Location",
                    CaseColumn.TASK_LOCATION.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "Transport",
                    CaseColumn.TASK_TRANSPORT.ordinal()),
            new FormFieldSpinner("Status",
                    CaseColumn.STATUS.ordinal()),
            new FormFieldSpinner("Priority",
                    CaseColumn.PRIORITY.ordinal())
    );

    /**
     * Each field writes to the array slot of the CaseColumn ordinal it names, so display order
     * need not match storage order: each reminder switch is shown before its date, yet
     * REMINDER_1_DATE is index 14 and REMINDER_1_CHK is index 15.
     */
    final FormSectionList mSectionReminder = new FormSectionList(
            "Reminder",
            new FormField(FormField.Type.SWITCH, "Reminder 1",
                    CaseColumn.REMINDER_1_CHK.ordinal()),
            new FormField(FormField.Type.DATE, "Date",
                    CaseColumn.REMINDER_1_DATE.ordinal()),
            new FormField(FormField.Type.SWITCH, "Reminder 2",
                    CaseColumn.REMINDER_2_CHK.ordinal()),
            new FormField(FormField.Type.DATE, "Date",
                    CaseColumn.REMINDER_2_DATE.ordinal()),
            new FormField(FormField.Type.SWITCH, "Reminder 3",
                    CaseColumn.REMINDER_3_CHK.ordinal()),
            new FormField(FormField.Type.DATE, "Date",
                    CaseColumn.REMINDER_3_DATE.ordinal()),
            new FormField(FormField.Type.SWITCH, "SMS",
                    CaseColumn.REMINDER_SMS.ordinal()),
            new FormField(FormField.Type.SWITCH, "Email",
                    CaseColumn.REMINDER_EMAIL.ordinal()),
            new FormField(FormField.Type.SWITCH, "Customer",
                    CaseColumn.ALERT_CUST.ordinal())
    );

    /**
     * Holds the single members button; onMembersSelected replaces its value at TASK_MEMBERS.
     */
    final FormSectionList mSectionMembers = new FormSectionList(
            "Members",
            new FormField(FormField.Type.BUTTON, "Members",
                    CaseColumn.TASK_MEMBERS.ordinal())
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new case starts as empty values with a fresh UUID, but a case string in the same
        // intent still replaces them in the next block.
        if (getIntent().hasExtra(INTENT_NEW)) {
            mAction = Action.NEW;
            createInitialValues();
            mCaseUUID = mFormValues[CaseColumn.TASK_UUID.ordinal()];
        } else {
            mAction = Action.EDIT;
        }

        if (getIntent().hasExtra(INTENT_CASE_STRING)) {
            String caseString = getIntent().getStringExtra(INTENT_CASE_STRING);
            // The split array is read by CaseColumn ordinals, so the incoming string must list its
            // fields in that enum's order.
            mFormValues = FormatHelper.splitInputString(caseString);

            mCaseUUID = mFormValues[CaseColumn.TASK_UUID.ordinal()];
        }

        // The form is filled before the spinner choices below are set.
        fillForm();

        /** Populate spinners */

        String typeOfCaseString = mSharedPreferences.getString(
                getString(R.string.saved_case_type_list), "");
        // Case types come from a list saved in shared preferences and converted to value pairs;
        // status and priority use fixed resource arrays.
        mSectionMain.setValuePairs(
                CaseColumn.TASK_TYPE_UUID.ordinal(),
                FormatHelper.stringToPairList(typeOfCaseString));

        mSectionMain.setValuePairs(
                CaseColumn.STATUS.ordinal(),
                getResources().getStringArray(R.array.case_status));

        mSectionMain.setValuePairs(
                CaseColumn.PRIORITY.ordinal(),
                getResources().getStringArray(R.array.case_priority));

        // In standalone mode customers are read from the local store in onResume. Otherwise the
        // contact list is requested here and arrives in onMessageReceived, and the case data
        // source is opened for saving.
        if (isStandalone) {
            mCustomerStandalone = new CustomerStandalone(this);
        } else {
            mTCPHelper.sendRequest(TCPHelper.Protocol.CONTACT_LIST);
            mCaseDataSource = new CaseDataSource(this);
            mCaseDataSource.open();
        }

        addFragmentMaster();

        MemberHelper.setMemberMap(this, isStandalone);
    }

    @Override
    protected List<FormSection> initializeFormSections() {
        return Arrays.asList(new FormSection[]{mSectionMain, mSectionReminder, mSectionMembers});
    }

    /**
     * Produces CaseColumn.values().length (26) empty strings, with only index 0, TASK_UUID, set to
     * a random UUID.
     */
    private void createInitialValues() {
        mFormValues = new String[CaseColumn.values().length];
        Arrays.fill(mFormValues, "");

        mFormValues[CaseColumn.TASK_UUID.ordinal()] = UUID.randomUUID().toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only an existing case gets the menu that holds the delete action.
        if (!getIntent().hasExtra(INTENT_NEW)) {
            getMenuInflater().inflate(R.menu.service_case, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // Deletion asks for confirmation first, and deleteForm runs only on the positive
            // button.
            new AlertDialog.Builder(this)
                    .setTitle("Delete case?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> deleteForm())
                    .show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Opens whichever store onPause closed, before the base class resumes.
        if (isStandalone) {
            mCustomerStandalone.open();
        } else {
            mCaseDataSource.open();
        }

        super.onResume();

        // Customer choices are reloaded on every resume, once the store is open.
        if (isStandalone) {
            mSectionMain.setValuePairs(
                    CaseColumn.CUSTOMER_UUID.ordinal(),
                    mCustomerStandalone.getCustomerPairs(true));
        }
    }

    @Override
    protected void onPause() {
        // Closes the same store onResume opened, using the same mode check.
        if (isStandalone) {
            mCustomerStandalone.close();
        } else {
            mCaseDataSource.close();
        }

        super.onPause();
    }

    @Override
    protected void fillForm() {
        mSectionMain.setValues(mFormValues);
        mSectionReminder.setValues(mFormValues);
        mSectionMembers.setValues(mFormValues);
    }

    /**
     * Collects values from every section and stores them locally, closing the screen, or through
     * the data source, then sending CASE_SAVE; standalone mode has no terminal to send it to.
     */
    @Override
    protected void updateForm() {
        // Each section writes its fields into the array, and the returned array is passed on to
        // the next section.
        mFormValues = mSectionMain.fillValues(mFormValues);
        mFormValues = mSectionReminder.fillValues(mFormValues);
        mFormValues = mSectionMembers.fillValues(mFormValues);

        // The joined string holds all 26 values in CaseColumn order, separated by "~~"; it is both
        // stored locally and sent with CASE_SAVE.
        String caseString = TextUtils.join("~~", mFormValues);

        if (mAction == Action.NEW) {
            if (isStandalone) {
                ClsContactHist.saveContactHistoryTask(this, mFormValues);

                finish();
                return;
            } else {
                mCaseDataSource.createObject(mCaseUUID, caseString, true);
            }
        } else {
            if (isStandalone) {
                ClsContactHist.updateContactHistoryTask(this, mCaseUUID, mFormValues);

                finish();
                return;
            } else {
                mCaseDataSource.updateCaseTask(mCaseUUID, caseString);
            }
        }

        // Outside standalone mode the screen stays open with the progress bar shown until the
        // CASE_SAVE reply reaches onMessageReceived.
        mProgressBar.setVisibility(View.VISIBLE);

        mTCPHelper.sendRequest(TCPHelper.Protocol.CASE_SAVE, caseString);
    }

    /**
     * Standalone mode deletes locally and closes. Otherwise the deletion is requested by UUID, and
     * onMessageReceived handles the outcome.
     */
    private void deleteForm() {
        if (isStandalone) {
            ClsContactHist.deleteContactHistoryTask(this, mCaseUUID);

            finish();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);

            mTCPHelper.sendRequest(TCPHelper.Protocol.CASE_DELETE, mCaseUUID);
        }
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams params) {
        switch (params.getProtocol()) {
            case CONTACT_LIST:
                // The reply is split into customer records and each record into fields; each pair
                // takes field 1 first and field 0 second.
                String[] valueInputs = FormatHelper.splitValueInputString(params.getOutput());
                List<Pair<String, String>> customerPairs = new ArrayList<>();

                // A blank first pair lets the spinner show no customer selected.
                customerPairs.add(new Pair<>("", ""));

                for (String customerInput: valueInputs) {
                    String[] customerValues = FormatHelper.splitInputString(customerInput);

                    customerPairs.add(new Pair<>(customerValues[1], customerValues[0]));
                }

                mSectionMain.setValuePairs(CaseColumn.CUSTOMER_UUID.ordinal(), customerPairs);
                // The section is refreshed because this reply arrives after the form has already
                // been built.
                mFragmentMaster.updateFormSection(mSectionMain, 0);

                break;
            case CASE_SAVE:
                mProgressBar.setVisibility(View.GONE);

                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                break;
            case CASE_DELETE:
                // An empty reply means the case was deleted. Any other text means it is still in
                // use, so the screen stays open and the progress bar is hidden.
                if (TextUtils.isEmpty(params.getOutput())) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    mProgressBar.setVisibility(View.GONE);

                    new AlertDialog.Builder(this)
                            .setTitle("Case is in use.")
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }

                break;
            default:
                break;
        }

        // The base class receives every reply after the cases above have run, including the ones
        // this switch ignores.
        super.onMessageReceived(params);
    }

    @Override
    public void onMembersSelected(String selectedMembers) {
        ((FormSectionList) mFormSection).setValueIndex(
                selectedMembers,
                CaseColumn.TASK_MEMBERS.ordinal());
    }

    private enum Action {NEW, EDIT}

    /**
     * The ordinals are the indexes into mFormValues and the field positions in the "~~"-joined
     * string, so inserting or reordering constants shifts every stored case's fields; CASE_NUMBER,
     * last at index 25, is still shown first in the form.
     */
    public enum CaseColumn {
        TASK_UUID,
        SUBJECT,
        TASK_DATE,
        START_DATE,
        END_DATE,
        CALENDAR,
        DUE_DATE,
        MILEAGE,
        TASK_DESC,
        TASK_LOCATION,
        CUSTOMER_UUID,
        TASK_TRANSPORT,
        STATUS,
        PRIORITY,
        REMINDER_1_DATE,
        REMINDER_1_CHK,
        REMINDER_2_DATE,
        REMINDER_2_CHK,
        REMINDER_3_DATE,
        REMINDER_3_CHK,
        REMINDER_EMAIL,
        REMINDER_SMS,
        ALERT_CUST,
        TASK_TYPE_UUID,
        TASK_MEMBERS,
        CASE_NUMBER
    }
}
