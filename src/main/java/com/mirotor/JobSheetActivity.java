/*
 * Loads, shows and fills the form for one optometrist job sheet, built from ten sections whose
 * fields each point at one slot of a flat string array indexed by JobSheetColumn ordinals.
 * onCreate takes the job id from the launching intent, or makes a fresh id with blank values, puts
 * the customer choices on the customer spinner, and then adds the master fragment. On every resume
 * the values are loaded again, either from the local SQLite tables in standalone mode or by a TCP
 * request whose reply onMessageReceived splits into the array. fillForm hands that one shared
 * array to every section, so the enum order must agree with the section fields, the standalone
 * column mapping and the position of each value in the server reply.
 */
package com.mirotor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.mirotor.database.CustomerStandalone;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.helper.BaseFormActivity;
import com.mirotor.helper.BaseFormListDetailFragment;
import com.mirotor.helper.FormField;
import com.mirotor.helper.FormFieldSpinner;
import com.mirotor.helper.FormSection;
import com.mirotor.helper.FormSectionList;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.TCPHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * mFormValues, mSharedPreferences, isStandalone, mTCPHelper, mProgressBar and mFragmentMaster are
 * not declared here and so come from BaseFormActivity; this class only decides how they are
 * filled.
 */
public class JobSheetActivity extends BaseFormActivity implements BaseFormListDetailFragment.OnSpinnerSelectedListener {

    /**
     * Key of the intent extra that carries the job sheet id; when it is missing or empty, onCreate
     * treats the sheet as a new one.
     */
    public static final String INTENT_JOB_SHEET_UUID = "com.MiroTor.JobSheetActivity.INTENT_JOB_SHEET_UUID";

    /**
     * Set once in onCreate, either from the intent or by createInitialValues, so it is never null
     * or empty afterwards; onResume uses it as the request key and the standalone query uses it as
     * the first selection argument.
     */
    private String mJobSheetUUID;

    /**
     * Each field names the JobSheetColumn ordinal it shows, so its slot depends on that ordinal
     * and not on its position in the section: Receipt No. is listed second here but reads slot 3.
     * REFERENCE_UUID and CUSTOMER_NAME have no field in any section.
     */
    final FormSectionList mSectionMain = new FormSectionList("Main",
            new FormField(FormField.Type.EDIT_TEXT_DISABLED, "Job No.", JobSheetColumn.JOB_NUMBER.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "Receipt No.", JobSheetColumn.RECEIPT_NUMBER.ordinal()),
            new FormFieldSpinner("Customer", JobSheetColumn.CUSTOMER_UUID.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "Frame", JobSheetColumn.FRAME.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "Lenses", JobSheetColumn.LENSES.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_LONG, "Remark", JobSheetColumn.REMARK.ordinal()),
            new FormField(FormField.Type.DATE, "Date", JobSheetColumn.JOB_DATE.ordinal())
    );

    /**
     * The sections list Left before Right, while the enum puts every Right column before its Left
     * column; each field still reaches the correct slot because it carries its own ordinal. The
     * three NPD fields are plain text fields, not the double-valued type used for the other
     * measurements.
     */
    final FormSectionList mSectionRecordCurrent = new FormSectionList("Current Report",
            new FormField(FormField.Type.SWITCH, "Print", JobSheetColumn.CURRENT_PRINT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "SPH~~Left", JobSheetColumn.CURRENT_SPH_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "SPH~~Right", JobSheetColumn.CURRENT_SPH_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "CYL~~Left", JobSheetColumn.CURRENT_CYL_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "CYL~~Right", JobSheetColumn.CURRENT_CYL_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "AX~~Left", JobSheetColumn.CURRENT_AX_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "AX~~Right", JobSheetColumn.CURRENT_AX_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "ADD~~Left", JobSheetColumn.CURRENT_ADD_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "ADD~~Right", JobSheetColumn.CURRENT_ADD_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "VA~~Left", JobSheetColumn.CURRENT_VA_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "VA~~Right", JobSheetColumn.CURRENT_VA_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "Seg HT~~Left", JobSheetColumn.CURRENT_SEG_HT_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "Seg HT~~Right", JobSheetColumn.CURRENT_SEG_HT_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "OC HT~~Left", JobSheetColumn.CURRENT_OC_HT_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "OC HT~~Right", JobSheetColumn.CURRENT_OC_HT_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "NPD Near", JobSheetColumn.CURRENT_PD_NEAR.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "NPD Right", JobSheetColumn.CURRENT_PD_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "NPD Left", JobSheetColumn.CURRENT_PD_LEFT.ordinal())
    );

    /**
     * Same layout as the current report, pointed at the PREVIOUS_* ordinals 52 to 69; the
     * standalone query never reads these columns, so in that mode this section always shows empty
     * values.
     */
    final FormSectionList mSectionRecordPrevious = new FormSectionList("Previous Report",
            new FormField(FormField.Type.SWITCH, "Print", JobSheetColumn.PREVIOUS_PRINT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "SPH~~Left", JobSheetColumn.PREVIOUS_SPH_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "SPH~~Right", JobSheetColumn.PREVIOUS_SPH_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "CYL~~Left", JobSheetColumn.PREVIOUS_CYL_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "CYL~~Right", JobSheetColumn.PREVIOUS_CYL_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "AX~~Left", JobSheetColumn.PREVIOUS_AX_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "AX~~Right", JobSheetColumn.PREVIOUS_AX_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "ADD~~Left", JobSheetColumn.PREVIOUS_ADD_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "ADD~~Right", JobSheetColumn.PREVIOUS_ADD_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "VA~~Left", JobSheetColumn.PREVIOUS_VA_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "VA~~Right", JobSheetColumn.PREVIOUS_VA_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "Seg HT~~Left", JobSheetColumn.PREVIOUS_SEG_HT_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "Seg HT~~Right", JobSheetColumn.PREVIOUS_SEG_HT_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "OC HT~~Left", JobSheetColumn.PREVIOUS_OC_HT_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "OC HT~~Right", JobSheetColumn.PREVIOUS_OC_HT_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "NPD Near", JobSheetColumn.PREVIOUS_PD_NEAR.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "NPD Right", JobSheetColumn.PREVIOUS_PD_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "NPD Left", JobSheetColumn.PREVIOUS_PD_LEFT.ordinal())
    );

    /**
     * Same layout again, pointed at the PRESCRIPTION_* ordinals 70 to 87; these are also left
     * empty by the standalone query and only get values from the server reply.
     */
    final FormSectionList mSectionPrescription = new FormSectionList("Prescription",
            new FormField(FormField.Type.SWITCH, "Print", JobSheetColumn.PRESCRIPTION_PRINT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "SPH~~Left", JobSheetColumn.PRESCRIPTION_SPH_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "SPH~~Right", JobSheetColumn.PRESCRIPTION_SPH_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "CYL~~Left", JobSheetColumn.PRESCRIPTION_CYL_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "CYL~~Right", JobSheetColumn.PRESCRIPTION_CYL_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "AX~~Left", JobSheetColumn.PRESCRIPTION_AX_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "AX~~Right", JobSheetColumn.PRESCRIPTION_AX_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "ADD~~Left", JobSheetColumn.PRESCRIPTION_ADD_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "ADD~~Right", JobSheetColumn.PRESCRIPTION_ADD_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "VA~~Left", JobSheetColumn.PRESCRIPTION_VA_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "VA~~Right", JobSheetColumn.PRESCRIPTION_VA_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "Seg HT~~Left", JobSheetColumn.PRESCRIPTION_SEG_HT_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "Seg HT~~Right", JobSheetColumn.PRESCRIPTION_SEG_HT_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "OC HT~~Left", JobSheetColumn.PRESCRIPTION_OC_HT_LEFT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_DOUBLE, "OC HT~~Right", JobSheetColumn.PRESCRIPTION_OC_HT_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "NPD Near", JobSheetColumn.PRESCRIPTION_PD_NEAR.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "NPD Right", JobSheetColumn.PRESCRIPTION_PD_RIGHT.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "NPD Left", JobSheetColumn.PRESCRIPTION_PD_LEFT.ordinal())
    );

    /**
     * Each photo section uses the print, image and remark slots of its photo; the FILENAME slot
     * has no field. In standalone mode the image slot stays empty because the query reads only the
     * remark and print columns.
     */
    final FormSectionList mSectionPhoto1 = new FormSectionList("Photo 1",
            new FormField(FormField.Type.SWITCH, "Print", JobSheetColumn.PHOTO_01_PRINT.ordinal()),
            new FormField(FormField.Type.IMAGE, "Image", JobSheetColumn.PHOTO_01_BYTE_STRING.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_LONG, "Remark", JobSheetColumn.PHOTO_01_REMARK.ordinal())
    );

    /**
     * Same three fields as Photo 1, on the PHOTO_02 slots 32 to 35.
     */
    final FormSectionList mSectionPhoto2 = new FormSectionList("Photo 2",
            new FormField(FormField.Type.SWITCH, "Print", JobSheetColumn.PHOTO_02_PRINT.ordinal()),
            new FormField(FormField.Type.IMAGE, "Image", JobSheetColumn.PHOTO_02_BYTE_STRING.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_LONG, "Remark", JobSheetColumn.PHOTO_02_REMARK.ordinal())
    );

    /**
     * Same three fields on the PHOTO_03 slots 36 to 39.
     */
    final FormSectionList mSectionPhoto3 = new FormSectionList("Photo 3",
            new FormField(FormField.Type.SWITCH, "Print", JobSheetColumn.PHOTO_03_PRINT.ordinal()),
            new FormField(FormField.Type.IMAGE, "Image", JobSheetColumn.PHOTO_03_BYTE_STRING.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_LONG, "Remark", JobSheetColumn.PHOTO_03_REMARK.ordinal())
    );

    /**
     * Same three fields on the PHOTO_04 slots 40 to 43.
     */
    final FormSectionList mSectionPhoto4 = new FormSectionList("Photo 4",
            new FormField(FormField.Type.SWITCH, "Print", JobSheetColumn.PHOTO_04_PRINT.ordinal()),
            new FormField(FormField.Type.IMAGE, "Image", JobSheetColumn.PHOTO_04_BYTE_STRING.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_LONG, "Remark", JobSheetColumn.PHOTO_04_REMARK.ordinal())
    );

    /**
     * Same three fields on the PHOTO_05 slots 44 to 47.
     */
    final FormSectionList mSectionPhoto5 = new FormSectionList("Photo 5",
            new FormField(FormField.Type.SWITCH, "Print", JobSheetColumn.PHOTO_05_PRINT.ordinal()),
            new FormField(FormField.Type.IMAGE, "Image", JobSheetColumn.PHOTO_05_BYTE_STRING.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_LONG, "Remark", JobSheetColumn.PHOTO_05_REMARK.ordinal())
    );

    /**
     * Same three fields on the PHOTO_06 slots 48 to 51.
     */
    final FormSectionList mSectionPhoto6 = new FormSectionList("Photo 6",
            new FormField(FormField.Type.SWITCH, "Print", JobSheetColumn.PHOTO_06_PRINT.ordinal()),
            new FormField(FormField.Type.IMAGE, "Image", JobSheetColumn.PHOTO_06_BYTE_STRING.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_LONG, "Remark", JobSheetColumn.PHOTO_06_REMARK.ordinal())
    );

    /**
     * The ordinal of each constant is its index in mFormValues, and values().length, 88 here, sets
     * the array size in both createInitialValues and populateStandaloneJobSheet. Adding, removing
     * or reordering a constant shifts every later index, which changes what each section field
     * shows, what the standalone mapping writes and how the split server reply lines up; the
     * trailing numbers must then be kept in step by hand.
     */
    public enum JobSheetColumn {

        JOB_UUID,                   //0
        JOB_NUMBER,                 //1
        REFERENCE_UUID,             //2
        RECEIPT_NUMBER,             //3
        CUSTOMER_UUID,              //4
        CUSTOMER_NAME,              //5

        JOB_DATE,                   //6

        CURRENT_PRINT,              //7
        CURRENT_SPH_RIGHT,          //8
        CURRENT_CYL_RIGHT,          //9
        CURRENT_AX_RIGHT,           //10
        CURRENT_ADD_RIGHT,          //11
        CURRENT_VA_RIGHT,           //12
        CURRENT_SPH_LEFT,           //13
        CURRENT_CYL_LEFT,           //14
        CURRENT_AX_LEFT,            //15
        CURRENT_ADD_LEFT,           //16
        CURRENT_VA_LEFT,            //17
        CURRENT_SEG_HT_RIGHT,       //18
        CURRENT_SEG_HT_LEFT,        //19
        CURRENT_PD_NEAR,            //20
        CURRENT_PD_RIGHT,           //21
        CURRENT_PD_LEFT,            //22
        CURRENT_OC_HT_RIGHT,        //23
        CURRENT_OC_HT_LEFT,         //24

        FRAME,                      //25
        LENSES,                     //26
        REMARK,                     //27

        PHOTO_01_REMARK,            //28
        PHOTO_01_FILENAME,          //29
        PHOTO_01_BYTE_STRING,       //30
        PHOTO_01_PRINT,             //31
        PHOTO_02_REMARK,            //32
        PHOTO_02_FILENAME,          //33
        PHOTO_02_BYTE_STRING,       //34
        PHOTO_02_PRINT,             //35
        PHOTO_03_REMARK,            //36
        PHOTO_03_FILENAME,          //37
        PHOTO_03_BYTE_STRING,       //38
        PHOTO_03_PRINT,             //39
        PHOTO_04_REMARK,            //40
        PHOTO_04_FILENAME,          //41
        PHOTO_04_BYTE_STRING,       //42
        PHOTO_04_PRINT,             //43
        PHOTO_05_REMARK,            //44
        PHOTO_05_FILENAME,          //45
        PHOTO_05_BYTE_STRING,       //46
        PHOTO_05_PRINT,             //47
        PHOTO_06_REMARK,            //48
        PHOTO_06_FILENAME,          //49
        PHOTO_06_BYTE_STRING,       //50
        PHOTO_06_PRINT,             //51

        PREVIOUS_PRINT,             //52
        PREVIOUS_SPH_RIGHT,         //53
        PREVIOUS_CYL_RIGHT,         //54
        PREVIOUS_AX_RIGHT,          //55
        PREVIOUS_ADD_RIGHT,         //56
        PREVIOUS_VA_RIGHT,          //57
        PREVIOUS_SPH_LEFT,          //58
        PREVIOUS_CYL_LEFT,          //59
        PREVIOUS_AX_LEFT,           //60
        PREVIOUS_ADD_LEFT,          //61
        PREVIOUS_VA_LEFT,           //62
        PREVIOUS_SEG_HT_RIGHT,      //63
        PREVIOUS_SEG_HT_LEFT,       //64
        PREVIOUS_PD_NEAR,           //65
        PREVIOUS_PD_RIGHT,          //66
        PREVIOUS_PD_LEFT,           //67
        PREVIOUS_OC_HT_RIGHT,       //68
        PREVIOUS_OC_HT_LEFT,        //69

        PRESCRIPTION_PRINT,         //70
        PRESCRIPTION_SPH_RIGHT,     //71
        PRESCRIPTION_CYL_RIGHT,     //72
        PRESCRIPTION_AX_RIGHT,      //73
        PRESCRIPTION_ADD_RIGHT,     //74
        PRESCRIPTION_VA_RIGHT,      //75
        PRESCRIPTION_SPH_LEFT,      //76
        PRESCRIPTION_CYL_LEFT,      //77
        PRESCRIPTION_AX_LEFT,       //78
        PRESCRIPTION_ADD_LEFT,      //79
        PRESCRIPTION_VA_LEFT,       //80
        PRESCRIPTION_SEG_HT_RIGHT,  //81
        PRESCRIPTION_SEG_HT_LEFT,   //82
        PRESCRIPTION_PD_NEAR,       //83
        PRESCRIPTION_PD_RIGHT,      //84
        PRESCRIPTION_PD_LEFT,       //85
        PRESCRIPTION_OC_HT_RIGHT,   //86
        PRESCRIPTION_OC_HT_LEFT     //87
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is read only when present; without it the id stays null and the empty check
        // below treats the sheet as new.
        if (getIntent().hasExtra(INTENT_JOB_SHEET_UUID)) {
            mJobSheetUUID = getIntent().getStringExtra(INTENT_JOB_SHEET_UUID);
        }
        // TextUtils.isEmpty is true for both null and "", so a missing extra and an empty extra
        // both lead to a fresh id and a blank value array.
        if (TextUtils.isEmpty(mJobSheetUUID)) {
            createInitialValues();
        }
        // The customer choices are set before the master fragment is created, which places them on
        // the spinner field the fragment receives.
        // In standalone mode they are the local customers, as on the job sheet search.
        if (isStandalone) {
            // The local customer table is opened only for the time needed to read the pairs and is
            // closed right after, before the fragment exists.
            CustomerStandalone customerStandalone = new CustomerStandalone(this);
            customerStandalone.open();
            mSectionMain.setValuePairs(JobSheetColumn.CUSTOMER_UUID.ordinal(), customerStandalone.getCustomerPairs(true));
            customerStandalone.close();
        } else {
            // The customer list was saved earlier in preferences as one string and is parsed here
            // into pairs; when nothing was saved, the default "" is what gets parsed.
            mSectionMain.setValuePairs(JobSheetColumn.CUSTOMER_UUID.ordinal(), FormatHelper.stringToPairList(mSharedPreferences.getString(getString(R.string.saved_customer_name_list), "")));
        }

        addFragmentMaster();
    }

    /**
     * Builds the values for a new sheet: a random UUID becomes the id, and all 88 slots are set to
     * "" so no field reads null; only slot 0, JOB_UUID, holds the new id.
     */
    private void createInitialValues() {
        mJobSheetUUID = UUID.randomUUID().toString();
        mFormValues = new String[JobSheetColumn.values().length];
        Arrays.fill(mFormValues, "");
        mFormValues[JobSheetColumn.JOB_UUID.ordinal()] = mJobSheetUUID;
    }

    /**
     * The section objects returned are the same instances that fillForm later writes to, so values
     * set after this call reach whatever the base class built from the list.
     */
    @Override
    protected List<FormSection> initializeFormSections() {
        return Arrays.asList(
                mSectionMain,
                mSectionRecordCurrent,
                mSectionRecordPrevious,
                mSectionPrescription,
                mSectionPhoto1,
                mSectionPhoto2,
                mSectionPhoto3,
                mSectionPhoto4,
                mSectionPhoto5,
                mSectionPhoto6
        );
    }

    @Override
    protected void updateForm() {

    }

    /**
     * Runs each time the activity returns to the foreground, so the values are loaded again on
     * every resume, not only after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isStandalone) {
            // The standalone path reads the database synchronously, on the calling thread, and
            // fills the form before this method returns.
            populateStandaloneJobSheet();
        } else {
            if (!mJobSheetUUID.isEmpty()) {
                // The request runs asynchronously; the progress bar shown here stays visible until
                // onMessageReceived handles the matching reply and hides it.
                mTCPHelper.sendRequest(TCPHelper.Protocol.GET_JOB_SHEET_OPTOMETRIST, mJobSheetUUID);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads one job sheet from the local tables into a freshly blanked mFormValues and fills the
     * form only when a row is found for the current branch.
     */
    private void populateStandaloneJobSheet() {
        DatabaseHelper dh = new DatabaseHelper(this);
        // The helper is closed on both exit paths below, after the cursor has been closed.
        SQLiteDatabase db = dh.getWritableDatabase();

        // The branch label stored under the preference key "branchid" defaults to "" when unset;
        // BmoOnline.getBranchUUID turns it into the value bound to the second placeholder of the
        // selection.
        String labelUUID = mSharedPreferences.getString("branchid", "");
        String branchUUID = BmoOnline.getBranchUUID(db, labelUUID);

        // Every slot except the job id is reset to an empty string before the query. Columns this
        // query never reads keep that empty value: customer name, the previous report, the
        // prescription, and the photo filename and image columns.
        mFormValues = new String[JobSheetColumn.values().length];
        for (int i = 0; i < mFormValues.length; i++) {
            mFormValues[i] = "";
        }
        mFormValues[JobSheetColumn.JOB_UUID.ordinal()] = mJobSheetUUID;

        // The LEFT JOIN keeps the job sheet row even when no pos row has a posuuid equal to its
        // refuuid; p.transno is then NULL, which the COALESCE in the projection turns into "", so
        // the receipt number slot becomes "" rather than null.
        String table = "jobsheet_opto jo LEFT JOIN pos p ON p.posuuid = jo.refuuid";

        // Every value below is looked up by column name, so the order of this list does not
        // matter, but each name read with getColumnIndex must appear here; the receipt number is
        // read through the alias transno.
        String[] projection = new String[]{
                "jobuuid",
                "jobno",
                "refuuid",
                "jo.customeruuid",
                "jobdate",
                "opto_print",
                "R_SPH",
                "R_CYL",
                "R_AX",
                "R_ADD",
                "R_VA",
                "L_SPH",
                "L_CYL",
                "L_AX",
                "L_ADD",
                "L_VA",
                "SEG_HT",
                "L_SEG_HT",
                "PD",
                "R_PD",
                "L_PD",
                "OC_HT",
                "L_OC_HT",
                "frame",
                "lenses",
                "remark",
                "photo_remark1",
                "photo1_print",
                "photo_remark2",
                "photo2_print",
                "photo_remark3",
                "photo3_print",
                "photo_remark4",
                "photo4_print",
                "photo_remark5",
                "photo5_print",
                "photo_remark6",
                "photo6_print",
                "COALESCE(p.transno, '') AS transno"
        };

        // The two placeholders bind in order to the job id and the branch id. A row matches when
        // its id is equal and its branch is NULL, empty or the current branch: with current branch
        // B, a row stored for branch B or with no branch passes, while a row stored for branch C
        // does not.
        String selection = "jobuuid = ? AND (jo.branchuuid IS NULL OR jo.branchuuid = '' OR jo.branchuuid = ?)";

        String[] selectionArgs = new String[]{
                mJobSheetUUID,
                branchUUID
        };

        Cursor cursor = db.query(
                table,
                projection,
                selection,
                selectionArgs,
                null, //groupby
                null, //having
                null //orderby
        );

        // When no row matches, because the id is unknown or belongs to another branch, every value
        // except the job id stays empty and fillForm is not called. Only the first matching row is
        // ever read.
        if (!cursor.moveToFirst()) {
            cursor.close();
            dh.close();
            return;
        }
        // Cursor.getString returns null for a NULL column, so any slot set in this block can
        // become null even though the array was blanked to "" before the query.
        mFormValues[JobSheetColumn.JOB_UUID.ordinal()] = cursor.getString(cursor.getColumnIndex("jobuuid"));
        mFormValues[JobSheetColumn.JOB_NUMBER.ordinal()] = cursor.getString(cursor.getColumnIndex("jobno"));
        mFormValues[JobSheetColumn.REFERENCE_UUID.ordinal()] = cursor.getString(cursor.getColumnIndex("refuuid"));
        mFormValues[JobSheetColumn.RECEIPT_NUMBER.ordinal()] = cursor.getString(cursor.getColumnIndex("transno"));
        mFormValues[JobSheetColumn.CUSTOMER_UUID.ordinal()] = cursor.getString(cursor.getColumnIndex("customeruuid"));
        mFormValues[JobSheetColumn.JOB_DATE.ordinal()] = cursor.getString(cursor.getColumnIndex("jobdate"));
        mFormValues[JobSheetColumn.CURRENT_PRINT.ordinal()] = cursor.getString(cursor.getColumnIndex("opto_print"));
        mFormValues[JobSheetColumn.CURRENT_SPH_RIGHT.ordinal()] = cursor.getString(cursor.getColumnIndex("R_SPH"));
        mFormValues[JobSheetColumn.CURRENT_CYL_RIGHT.ordinal()] = cursor.getString(cursor.getColumnIndex("R_CYL"));
        mFormValues[JobSheetColumn.CURRENT_AX_RIGHT.ordinal()] = cursor.getString(cursor.getColumnIndex("R_AX"));
        mFormValues[JobSheetColumn.CURRENT_ADD_RIGHT.ordinal()] = cursor.getString(cursor.getColumnIndex("R_ADD"));
        mFormValues[JobSheetColumn.CURRENT_VA_RIGHT.ordinal()] = cursor.getString(cursor.getColumnIndex("R_VA"));
        mFormValues[JobSheetColumn.CURRENT_SPH_LEFT.ordinal()] = cursor.getString(cursor.getColumnIndex("L_SPH"));
        mFormValues[JobSheetColumn.CURRENT_CYL_LEFT.ordinal()] = cursor.getString(cursor.getColumnIndex("L_CYL"));
        mFormValues[JobSheetColumn.CURRENT_AX_LEFT.ordinal()] = cursor.getString(cursor.getColumnIndex("L_AX"));
        mFormValues[JobSheetColumn.CURRENT_ADD_LEFT.ordinal()] = cursor.getString(cursor.getColumnIndex("L_ADD"));
        mFormValues[JobSheetColumn.CURRENT_VA_LEFT.ordinal()] = cursor.getString(cursor.getColumnIndex("L_VA"));
        // The unprefixed columns SEG_HT, PD and OC_HT go to the right or near slots, while their
        // L_ counterparts go to the left slots.
        mFormValues[JobSheetColumn.CURRENT_SEG_HT_RIGHT.ordinal()] = cursor.getString(cursor.getColumnIndex("SEG_HT"));
        mFormValues[JobSheetColumn.CURRENT_SEG_HT_LEFT.ordinal()] = cursor.getString(cursor.getColumnIndex("L_SEG_HT"));
        // PD fills the near slot, and R_PD and L_PD fill the right and left slots.
        mFormValues[JobSheetColumn.CURRENT_PD_NEAR.ordinal()] = cursor.getString(cursor.getColumnIndex("PD"));
        mFormValues[JobSheetColumn.CURRENT_PD_RIGHT.ordinal()] = cursor.getString(cursor.getColumnIndex("R_PD"));
        mFormValues[JobSheetColumn.CURRENT_PD_LEFT.ordinal()] = cursor.getString(cursor.getColumnIndex("L_PD"));
        mFormValues[JobSheetColumn.CURRENT_OC_HT_RIGHT.ordinal()] = cursor.getString(cursor.getColumnIndex("OC_HT"));
        mFormValues[JobSheetColumn.CURRENT_OC_HT_LEFT.ordinal()] = cursor.getString(cursor.getColumnIndex("L_OC_HT"));
        mFormValues[JobSheetColumn.FRAME.ordinal()] = cursor.getString(cursor.getColumnIndex("frame"));
        mFormValues[JobSheetColumn.LENSES.ordinal()] = cursor.getString(cursor.getColumnIndex("lenses"));
        mFormValues[JobSheetColumn.REMARK.ordinal()] = cursor.getString(cursor.getColumnIndex("remark"));
        mFormValues[JobSheetColumn.PHOTO_01_REMARK.ordinal()] = cursor.getString(cursor.getColumnIndex("photo_remark1"));
        mFormValues[JobSheetColumn.PHOTO_01_PRINT.ordinal()] = cursor.getString(cursor.getColumnIndex("photo1_print"));
        mFormValues[JobSheetColumn.PHOTO_02_REMARK.ordinal()] = cursor.getString(cursor.getColumnIndex("photo_remark2"));
        mFormValues[JobSheetColumn.PHOTO_02_PRINT.ordinal()] = cursor.getString(cursor.getColumnIndex("photo2_print"));
        mFormValues[JobSheetColumn.PHOTO_03_REMARK.ordinal()] = cursor.getString(cursor.getColumnIndex("photo_remark3"));
        mFormValues[JobSheetColumn.PHOTO_03_PRINT.ordinal()] = cursor.getString(cursor.getColumnIndex("photo3_print"));
        mFormValues[JobSheetColumn.PHOTO_04_REMARK.ordinal()] = cursor.getString(cursor.getColumnIndex("photo_remark4"));
        mFormValues[JobSheetColumn.PHOTO_04_PRINT.ordinal()] = cursor.getString(cursor.getColumnIndex("photo4_print"));
        mFormValues[JobSheetColumn.PHOTO_05_REMARK.ordinal()] = cursor.getString(cursor.getColumnIndex("photo_remark5"));
        mFormValues[JobSheetColumn.PHOTO_05_PRINT.ordinal()] = cursor.getString(cursor.getColumnIndex("photo5_print"));
        mFormValues[JobSheetColumn.PHOTO_06_REMARK.ordinal()] = cursor.getString(cursor.getColumnIndex("photo_remark6"));
        mFormValues[JobSheetColumn.PHOTO_06_PRINT.ordinal()] = cursor.getString(cursor.getColumnIndex("photo6_print"));
        // Cursor and helper are closed before fillForm, which only reads mFormValues and does not
        // touch the database.
        cursor.close();
        dh.close();
        fillForm();
    }

    /**
     * Each section gets the whole array; its fields were built with the ordinals that pick their
     * own slots, so the ten calls can run in any order.
     */
    @Override
    protected void fillForm() {
        mSectionMain.setValues(mFormValues);
        mSectionRecordCurrent.setValues(mFormValues);
        mSectionRecordPrevious.setValues(mFormValues);
        mSectionPrescription.setValues(mFormValues);
        mSectionPhoto1.setValues(mFormValues);
        mSectionPhoto2.setValues(mFormValues);
        mSectionPhoto3.setValues(mFormValues);
        mSectionPhoto4.setValues(mFormValues);
        mSectionPhoto5.setValues(mFormValues);
        mSectionPhoto6.setValues(mFormValues);
    }

    @Override
    public void onSpinnerSelected(FormFieldSpinner field) {

    }

    /**
     * Only the job sheet reply is handled here; mFormValues is replaced by the split output, so
     * the array length now comes from the reply rather than from the enum.
     */
    @Override
    public void onMessageReceived(TCPHelper.RequestParams params) {
        if (params.getProtocol() == TCPHelper.Protocol.GET_JOB_SHEET_OPTOMETRIST) {
            mFormValues = FormatHelper.splitInputString(params.getOutput());
            fillForm();
            // The sections are handed to the master fragment after fillForm, so the fragment
            // receives sections that already hold the new values.
            mFragmentMaster.setFormSections(mFormSections);
            mProgressBar.setVisibility(View.GONE);
        }
        // The base class still sees every message, including the job sheet reply handled above.
        super.onMessageReceived(params);
    }

    /**
     * Returning false means Android shows no options menu for this activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

}
