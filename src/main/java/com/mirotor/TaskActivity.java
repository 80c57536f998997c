/*
 * Edits one task record as a form of six field sections and three image sections, where every
 * field reads and writes a slot of the shared mFormValues array chosen by a TaskColumn ordinal.
 * onCreate picks new or edit mode, builds default values or splits a task string from the intent,
 * and fills the sections; spinner choices come from lists cached in shared preferences or, in
 * standalone mode, from local database helpers that onResume opens and onPause closes. Saving
 * copies section values back into the array, requires a customer, then either writes locally
 * through ClsContactHist or sends a "~~"-joined string through TCPHelper. Server replies arrive in
 * onMessageReceived, which fills the case spinner, loads image strings, and after a save uploads
 * the three images and closes.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.CaseDataSource;
import com.mirotor.database.ClsContactHist;
import com.mirotor.database.CustomerStandalone;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.database.TaskDataSource;
import com.mirotor.helper.BaseFormActivity;
import com.mirotor.helper.BaseFormImageDetailFragment;
import com.mirotor.helper.BaseFormListDetailFragment;
import com.mirotor.helper.FormField;
import com.mirotor.helper.FormFieldSpinner;
import com.mirotor.helper.FormSection;
import com.mirotor.helper.FormSectionImage;
import com.mirotor.helper.FormSectionList;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.MemberHelper;
import com.mirotor.helper.TCPHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class TaskActivity extends BaseFormActivity implements BaseFormListDetailFragment.OnSpinnerSelectedListener, BaseFormListDetailFragment.OnMembersSelectedListener, BaseFormImageDetailFragment.OnUploadImageListener {

    /**
     * Set once in onCreate and read only by the standalone branch of updateForm, to choose between
     * inserting and updating the local record.
     */
    private enum Action {
        NEW, EDIT
    }

    public static final String INTENT_NEW = "com.MiroTor.TaskActivity.INTENT_NEW";
    public static final String INTENT_TASK_STRING = "com.MiroTor.TaskActivity.INTENT_TASK_STRING";

    private TaskDataSource mTaskDataSource;
    private CaseDataSource mCaseDataSource;
    private CustomerStandalone mCustomerStandalone;
    private SQLiteDatabase mDatabase;

    private Action mAction;
    private String mCustomerUUID;
    private String mHistoryUUID;

    private static final String SECTION_IMAGE_TITLE_1 = "Image 1";
    private static final String SECTION_IMAGE_TITLE_2 = "Image 2";
    private static final String SECTION_IMAGE_TITLE_3 = "Image 3";

    /**
     * The second argument of each field is the TaskColumn ordinal, which is the mFormValues slot
     * the field shows and writes back; the Case spinner stores into TASK_UUID.
     */
    final FormSectionList mSectionMain = new FormSectionList("Main",
            new FormFieldSpinner("Case", TaskColumn.TASK_UUID.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_LONG, "Description", TaskColumn.DESCRIPTION.ordinal()),
            new FormFieldSpinner("Customer", TaskColumn.CUSTOMER_UUID.ordinal()));

    final FormSectionList mSectionDate = new FormSectionList("Date",
            new FormField(FormField.Type.SWITCH, "Appointment", TaskColumn.APPOINTMENT.ordinal()),
            new FormField(FormField.Type.SWITCH, "Transit", TaskColumn.TRANSIT.ordinal()),
            new FormField(FormField.Type.SWITCH, "Calendar Display", TaskColumn.CALENDAR_DISPLAY.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "Location", TaskColumn.LOCATION.ordinal()),
            new FormField(FormField.Type.DATE, "Date", TaskColumn.REMINDER_DATE.ordinal()),
            new FormField(FormField.Type.DATE, "Time In", TaskColumn.TIME_IN.ordinal()),
            new FormField(FormField.Type.DATE, "Time Out", TaskColumn.TIME_OUT.ordinal()));

    /**
     * The Date field here is bound to REMINDER_DATE, the same slot as the Date field of
     * mSectionDate, and updateForm runs this section after that one.
     */
    final FormSectionList mSectionReminder = new FormSectionList("Reminder",
            new FormField(FormField.Type.SWITCH, "Email", TaskColumn.REMIND_BY_EMAIL.ordinal()),
            new FormField(FormField.Type.SWITCH, "SMS", TaskColumn.REMIND_BY_SMS.ordinal()),
            new FormField(FormField.Type.SWITCH, "Customer", TaskColumn.REMIND_CUSTOMER.ordinal()),
            new FormField(FormField.Type.SWITCH, "Admin", TaskColumn.REMIND_ADMIN.ordinal()),
            new FormField(FormField.Type.SWITCH, "Calendar Display", TaskColumn.REMIND_CALENDAR_DISPLAY.ordinal()),
            new FormField(FormField.Type.DATE, "Date", TaskColumn.REMINDER_DATE.ordinal()));

    final FormSectionList mSectionCollection = new FormSectionList("Collection",
            new FormFieldSpinner("Currency", TaskColumn.CHEQUE_CURRENCY_UUID.ordinal()),
            new FormField(FormField.Type.EDIT_NUMBER, "Amount", TaskColumn.CHEQUE_AMOUNT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_LONG, "Detail", TaskColumn.CHEQUE_DETAIL.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_LONG, "Remark", TaskColumn.CHEQUE_OTHER.ordinal()));

    final FormSectionList mSectionEntryBy = new FormSectionList("Entry By",
            new FormField(FormField.Type.BUTTON, "Service By", TaskColumn.SERVICE_BY.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "Inserted By", TaskColumn.CREATED_BY.ordinal()));

    final FormSectionList mSectionStatus = new FormSectionList("Status",
            new FormFieldSpinner("Status", TaskColumn.STATUS_UUID.ordinal()));

    /**
     * Image sections hold no mFormValues slot; they are filled from TASK_IMAGE_GET replies and
     * sent separately by onUploadImage.
     */
    final FormSectionImage mSectionImage1 = new FormSectionImage(SECTION_IMAGE_TITLE_1);
    final FormSectionImage mSectionImage2 = new FormSectionImage(SECTION_IMAGE_TITLE_2);
    final FormSectionImage mSectionImage3 = new FormSectionImage(SECTION_IMAGE_TITLE_3);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // New mode starts from a default array, which a task string in the intent still replaces
        // below.
        if (getIntent().hasExtra(INTENT_NEW)) {
            mAction = Action.NEW;
            createInitialValues();
        } else {
            mAction = Action.EDIT;
        }

        // Stays empty when no task string is given, so the first populateTaskSpinner call looks up
        // tasks for an empty customer UUID.
        mCustomerUUID = "";
        if (getIntent().hasExtra(INTENT_TASK_STRING)) {
            mFormValues = FormatHelper.splitInputString(getIntent().getStringExtra(INTENT_TASK_STRING));
            mCustomerUUID = mFormValues[TaskActivity.TaskColumn.CUSTOMER_UUID.ordinal()];
        }
        // Besides filling the sections, fillForm requests this record's images from the server.
        fillForm();

        // Standalone mode only constructs the helper here; it is opened in onResume before first
        // use.
        if (isStandalone) {
            mCustomerStandalone = new CustomerStandalone(this);

        } else {
            mTaskDataSource = new TaskDataSource(this);
            mTaskDataSource.open();
            mCaseDataSource = new CaseDataSource(this);
            mCaseDataSource.open();

            // Connected mode parses the customer and status choices from strings cached in shared
            // preferences; standalone mode loads them from the local database in onResume instead.
            mSectionMain.setValuePairs(TaskColumn.CUSTOMER_UUID.ordinal(), FormatHelper.stringToPairList(mSharedPreferences.getString(getString(R.string.saved_customer_name_list), "")));

            mSectionStatus.setValuePairs(TaskColumn.STATUS_UUID.ordinal(), FormatHelper.stringToPairList(mSharedPreferences.getString(getString(R.string.saved_task_status_list), "")));
        }

        // The currency list comes from shared preferences in both modes.
        mSectionCollection.setValuePairs(TaskColumn.CHEQUE_CURRENCY_UUID.ordinal(), FormatHelper.stringToPairList(mSharedPreferences.getString(getString(R.string.saved_currency_list), "")));

        addFragmentMaster();

        MemberHelper.setMemberMap(this, isStandalone);
    }

    @Override
    protected List<FormSection> initializeFormSections() {
        return Arrays.asList(mSectionMain, mSectionDate, mSectionReminder, mSectionCollection, mSectionEntryBy,
                mSectionStatus, mSectionImage1, mSectionImage2, mSectionImage3);
    }

    /**
     * Gives all 27 TaskColumn slots an empty string so no slot is null, then a random HISTORY_UUID
     * that identifies the record and its images, the current time formatted with DATE_SERVER in
     * every date slot, and "0" as the amount.
     */
    private void createInitialValues() {
        mFormValues = new String[TaskColumn.values().length];
        Arrays.fill(mFormValues, "");

        String datetaime = FormatHelper.DATE_SERVER.format(Calendar.getInstance().getTime());

        mFormValues[TaskColumn.HISTORY_UUID.ordinal()] = UUID.randomUUID().toString();
        mFormValues[TaskColumn.HISTORY_DATE.ordinal()] = datetaime;
        mFormValues[TaskColumn.REMINDER_DATE.ordinal()] = datetaime;
        mFormValues[TaskColumn.CHEQUE_AMOUNT.ordinal()] = "0";
        mFormValues[TaskColumn.TIME_IN.ordinal()] = datetaime;
        mFormValues[TaskColumn.TIME_OUT.ordinal()] = datetaime;
    }

    @Override
    protected void onResume() {
        // The data sources are opened before super.onResume, and populateTaskSpinner below reads
        // mDatabase in standalone mode, so it must already be open.
        if (isStandalone) {
            mCustomerStandalone.open();

            mDatabase = new DatabaseHelper(this).getWritableDatabase();

        } else {
            mTaskDataSource.open();
            mCaseDataSource.open();
        }

        super.onResume();

        if (isStandalone) {
            // Customer and status lists are reloaded on every resume, so changes made elsewhere
            // show up when returning to this screen.
            mSectionMain.setValuePairs(TaskColumn.CUSTOMER_UUID.ordinal(), mCustomerStandalone.getCustomerPairs(true));
            populateStatusSpinner();
        }

        // Refreshes the case list for the customer known at creation; in connected mode this sends
        // CASE_GET and the list arrives in onMessageReceived.
        populateTaskSpinner(mCustomerUUID);
    }

    @Override
    protected void onPause() {
        // Closes exactly what onResume opened, in the same mode split.
        if (isStandalone) {
            mCustomerStandalone.close();

            mDatabase.close();

        } else {
            mTaskDataSource.close();
            mCaseDataSource.close();
        }

        super.onPause();
    }

    @Override
    protected void fillForm() {
        mSectionMain.setValues(mFormValues);
        mSectionDate.setValues(mFormValues);
        mSectionReminder.setValues(mFormValues);
        mSectionCollection.setValues(mFormValues);
        mSectionEntryBy.setValues(mFormValues);
        mSectionStatus.setValues(mFormValues);

        // Kept in a field because onUploadImage tags every image record with this UUID.
        mHistoryUUID = mFormValues[TaskColumn.HISTORY_UUID.ordinal()];
        mTCPHelper.sendRequest(TCPHelper.Protocol.TASK_IMAGE_GET, mHistoryUUID);
    }

    @Override
    protected void updateForm() {
        // Each fillValues returns the updated array, so the result is reassigned and each section
        // writes on top of the previous ones.
        mFormValues = mSectionMain.fillValues(mFormValues);
        mFormValues = mSectionDate.fillValues(mFormValues);
        mFormValues = mSectionReminder.fillValues(mFormValues);
        mFormValues = mSectionCollection.fillValues(mFormValues);
        mFormValues = mSectionEntryBy.fillValues(mFormValues);
        mFormValues = mSectionStatus.fillValues(mFormValues);

        // On failure the activity stays open, with the edited values already copied into the
        // array.
        if (!validate()) {
            return;
        }

        // Standalone saves finish at once; connected saves show the progress bar and finish only
        // when the TASK_SAVE reply arrives.
        if (isStandalone) {
            switch (mAction) {
                case NEW:
                    ClsContactHist.saveContactHistory(this, mFormValues);
                    finish();
                    break;

                case EDIT:
                    ClsContactHist.updateContactHistory(this, mFormValues);
                    finish();
                    break;
            }
        } else {
            // Fields are joined in TaskColumn order, so 27 values give 26 "~~" separators and the
            // receiver parses by position.
            String inputString = TextUtils.join("~~", mFormValues);
            mProgressBar.setVisibility(View.VISIBLE);
            mTCPHelper.sendRequest(TCPHelper.Protocol.TASK_SAVE, inputString);
        }
    }

    /**
     * The customer is the only required field; an empty value shows a short snackbar and blocks
     * the save.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(mFormValues[TaskColumn.CUSTOMER_UUID.ordinal()])) {
            Snackbar.make(findViewById(android.R.id.content), "Customer required", Snackbar.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void populateTaskSpinner(String customerUUID) {
        // The standalone lookup is synchronous, and the open detail fragment is refreshed only
        // when it is showing the main section.
        if (isStandalone) {
            mSectionMain.setValuePairs(TaskColumn.TASK_UUID.ordinal(), getTaskPairs(customerUUID));

            if (mFormSection == mSectionMain) {
                BaseFormListDetailFragment fragmentDetail = (BaseFormListDetailFragment) mFragmentDetail;

                if (fragmentDetail != null) {
                    fragmentDetail.updateSpinnerView(TaskColumn.TASK_UUID.ordinal());
                }
            }

        } else {
            // Connected mode fetches all cases; getTasks filters them by the customer currently
            // selected in the main section, not by the customerUUID argument.
            mProgressBar.setVisibility(View.VISIBLE);
            mTCPHelper.sendRequest(TCPHelper.Protocol.CASE_GET);
        }
    }

    /**
     * Returns (task_uuid, subject) pairs for the customer's rows, skipping rows whose offline flag
     * is '3'; the IS NULL test keeps rows with no flag, because NULL <> '3' is not true in SQL.
     * Unlike getTasks, no blank first entry is added.
     */
    private List<Pair<String, String>> getTaskPairs(String customerUUID) {
        String[] columns = {"task_uuid", "subject"};

        String where = "customeruuid = ?" + " AND (ch.offline <> '3' OR ch.offline IS NULL)";
        String[] whereArgs = {customerUUID};

        Cursor c = mDatabase.query("contacthistory_task ch", columns, where, whereArgs, null, null, null);

        List<Pair<String, String>> tasks = new ArrayList<>();
        while (c.moveToNext()) {
            tasks.add(new Pair<>(c.getString(c.getColumnIndex("task_uuid")), c.getString(c.getColumnIndex("subject"))));
        }
        c.close();

        return tasks;
    }

    private void populateStatusSpinner() {
        // Only acts in standalone mode; connected mode sets the status list in onCreate.
        if (isStandalone) {
            mSectionStatus.setValuePairs(TaskColumn.STATUS_UUID.ordinal(), ClsContactHist.getStatusPairs(this));
        }
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams requestParams) {
        switch (requestParams.getProtocol()) {
            case CASE_GET:
                getTasks(requestParams.getOutput());
                mProgressBar.setVisibility(View.GONE);
                break;

            case TASK_SAVE:
                // The record is saved first and only then are its three images uploaded, before
                // this screen finishes with a slide-out animation.
                onUploadImage();
                mProgressBar.setVisibility(View.GONE);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;

            case TASK_IMAGE_GET:
                // The reply is split into image records: the i-th record's eighth field (index 7)
                // becomes image i+1, records with fewer than 8 fields are skipped, and records
                // after the third are ignored.
                String[] values = FormatHelper.splitValueInputString(requestParams.getOutput());

                for (int i = 0; i < values.length; i++) {
                    String[] valueInput = FormatHelper.splitInputString(values[i], -1);

                    if (valueInput.length >= 8) {
                        switch (i) {
                            case 0:
                                mSectionImage1.setImageString(valueInput[7]);
                                break;

                            case 1:
                                mSectionImage2.setImageString(valueInput[7]);
                                break;

                            case 2:
                                mSectionImage3.setImageString(valueInput[7]);
                                break;
                        }
                    }
                }

                // Positions 6 to 8 match the image sections' places in initializeFormSections.
                mFragmentMaster.updateFormSection(mSectionImage1, 6);
                mFragmentMaster.updateFormSection(mSectionImage2, 7);
                mFragmentMaster.updateFormSection(mSectionImage3, 8);
                break;

            case TASK_IMAGE_SAVE:
                new AlertDialog.Builder(this)
                        .setMessage("Images Uploaded")
                        .setPositiveButton(getString(android.R.string.ok), null).show();
                break;
        }

        super.onMessageReceived(requestParams);
    }

    /**
     * Builds the case spinner from CASE_GET output, where field 0 of each case is its UUID, field
     * 1 its label and field 10 its customer UUID. An empty first pair leaves room for choosing no
     * case. Cases with no customer are kept for every customer; for selected customer "A", cases
     * with "A" or "" are kept and cases with "B" are dropped.
     */
    private void getTasks(String output) {
        String customer = mSectionMain.getValueIndex(TaskColumn.CUSTOMER_UUID.ordinal());
        String[] values = FormatHelper.splitValueInputString(output);

        List<Pair<String, String>> tasks = new ArrayList<>();
        tasks.add(new Pair<>("", ""));

        for (String caseString : values) {
            String[] caseValues = FormatHelper.splitInputString(caseString);

            String customerUUID = caseValues[10]; //customeruuid

            if (TextUtils.isEmpty(customerUUID) || customerUUID.contentEquals(customer)) {
                tasks.add(new Pair<>(caseValues[0], caseValues[1]));
            }
        }

        mSectionMain.setValuePairs(TaskColumn.TASK_UUID.ordinal(), tasks);
        mFragmentMaster.updateFormSection(mSectionMain, 0);
    }

    @Override
    public void onSpinnerSelected(FormFieldSpinner fieldSpinner) {
        // Only a change of the customer spinner reloads the case list, using the newly chosen
        // customer.
        if (fieldSpinner.getIndexValue() == TaskColumn.CUSTOMER_UUID.ordinal()) {
            populateTaskSpinner(fieldSpinner.getValue());
        }
    }

    @Override
    public void onMembersSelected(String uuid) {
        // Casts the section currently shown, which is where the Service By button lives, and
        // stores the chosen member UUID in its SERVICE_BY slot.
        FormSectionList formSectionList = (FormSectionList) mFormSection;

        formSectionList.setValueIndex(uuid, TaskColumn.SERVICE_BY.ordinal());
    }

    @Override
    public void onUploadImage() {
        List<String> imagesString = new ArrayList<>();

        for (int i = 1; i <= 3; i++) {
            String [] imageString = new String[5];
            Arrays.fill(imageString, "");

            imageString[1] = mHistoryUUID;
            imageString[3] = String.valueOf(i);

            switch (i) {
                case 1:
                    imageString[4] = mSectionImage1.getImageString();
                    break;

                case 2:
                    imageString[4] = mSectionImage2.getImageString();
                    break;

                case 3:
                    imageString[4] = mSectionImage3.getImageString();
                    break;
            }

            String inputString = TextUtils.join("~~", imageString);
            imagesString.add(inputString);
        }

        String sendString = TextUtils.join("(^v^)", imagesString);
        mTCPHelper.sendRequest(TCPHelper.Protocol.TASK_IMAGE_SAVE, sendString);
    }

    /**
     * The ordinal order is both the index into mFormValues and the field order of the "~~" strings
     * sent to and received from the server, so inserting or reordering constants shifts every
     * field.
     */
    public enum TaskColumn {
        HISTORY_UUID,
        TASK_UUID,
        CUSTOMER_UUID,
        DESCRIPTION,
        REMINDER_DATE,
        REMIND_BY_EMAIL,
        REMIND_BY_SMS,
        CALENDAR_DISPLAY,
        CREATE_DATE,
        HISTORY_DATE,
        CREATED_BY,
        REMIND_CUSTOMER,
        REMIND_ADMIN,
        STATUS_UUID,
        ITEM_UUID,
        UPLOAD_PATH,
        REMIND_CALENDAR_DISPLAY,
        APPOINTMENT,
        CHEQUE_CURRENCY_UUID,
        CHEQUE_AMOUNT,
        CHEQUE_DETAIL,
        CHEQUE_OTHER,
        TRANSIT,
        LOCATION,
        SERVICE_BY,
        TIME_IN,
        TIME_OUT
    }
}
