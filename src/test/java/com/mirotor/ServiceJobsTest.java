/*
 * Robolectric tests that drive the service screens (a customer's task history, the task form, the
 * case list, the case form and the staff picker) in two set-ups. In the standalone set-up,
 * standalone() seeds a local SQLite database from a BackendServer. In the client set-up, lookups()
 * writes the lookup lists into shared preferences and the rows come from the TerminalServer. Each
 * test opens screens through the Screens helpers, taps and types as a user would, and then checks
 * the visible list columns or the rows written to the database. setUp and tearDown bracket every
 * test with the spinner property and the servers. The private helpers wrap steps that several
 * tests repeat: opening a history, picking staff, picking a day, finding a spinner and counting
 * its choices.
 */
package com.mirotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.mirotor.helper.FormFieldSpinner;
import com.mirotor.helper.FormSectionList;
import com.mirotor.stubs.BackendServer;
import com.mirotor.stubs.TerminalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Service work: tasks (J22, J23), cases (J24, J25) and the staff picker (J26), standalone and
 * against the terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    /**
     * Id of the first customer in the client-mode customer lookup, so it is the customer behind
     * list row 0 in the client tests.
     */
    private static final String ALICE = "d0000000-0000-4000-8000-000000000001";
    // the backend stand-in's customers and staff
    private static final String TAN = "5b0e7c10-000a-4000-8000-000000000001";
    /**
     * Second customer's id; the standalone case form stores it when its Customer spinner is set to
     * position 2.
     */
    private static final String AHMAD = "5b0e7c10-000a-4000-8000-000000000002";
    /**
     * Status ids referenced by the seeded history rows; the standalone task form stores DONE when
     * its Status spinner is set to position 1.
     */
    private static final String OPEN = "5b0e7c10-000c-4000-8000-000000000001";
    private static final String DONE = "5b0e7c10-000c-4000-8000-000000000002";
    /**
     * Staff ids in the order the standalone picker lists them: row 0 is MANAGER and row 1 is
     * CASHIER, so pickStaff(form, label, 1) saves CASHIER.
     */
    private static final String MANAGER = "5b0e7c10-0001-4000-8000-000000000001";
    private static final String CASHIER = "5b0e7c10-0001-4000-8000-000000000002";

    /**
     * Created for every test in setUp and stopped in tearDown.
     */
    private TerminalServer mTerminal;
    /**
     * Set only by standalone(), so it stays null in client-mode tests, which is why tearDown
     * checks it before stopping it.
     */
    private BackendServer mBackend;

    /**
     * Runs before each test, so the property and the preference are in place before any activity
     * is built.
     */
    @Before
    public void setUp() throws Exception {
        // Spinners report a selection when laid out, as on a device, not when it is set
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Every test gets its own terminal server, including standalone tests that never talk to
        // it.
        mTerminal = Hosts.terminal();
        // Puts 6 under "saved_version"; commit() writes synchronously, so the value is stored
        // before the first screen reads preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("saved_version", 6).commit();
    }

    /**
     * Undoes setUp; System properties are JVM-wide, so clearing the spinner flag keeps it from
     * carrying into later test classes.
     */
    @After
    public void tearDown() {
        mTerminal.stop();
        // Guarded because mBackend is only assigned in standalone tests.
        if (mBackend != null) mBackend.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The lookup lists the client-mode login stores, in the form their readers split. */
    private static void lookups() {
        // Each list is "id,name" entries joined by "~~"; the customer list has two entries with
        // ALICE first, and the status list has three (Open, In Progress, Done), which the client
        // tests reach as spinner positions 0 to 2.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("saved_customer_name_list", ALICE + ",Alice Tan~~d0000000-0000-4000-8000-000000000002,Ben Lim")
                .putString("saved_task_status_list", "f0000000-0000-4000-8000-000000000001,Open~~"
                        + "f0000000-0000-4000-8000-000000000002,In Progress~~f0000000-0000-4000-8000-000000000003,Done")
                .putString("saved_admin_list", "6f1d2a40-0001-4000-8000-000000000001,Admin~~6f1d2a40-0001-4000-8000-000000000002,Waiter")
                .putString("saved_case_type_list", "b0000000-0000-4000-8000-000000000001,Repair~~b0000000-0000-4000-8000-000000000002,Follow-up")
                .putString("saved_currency_list", "e0000000-0000-4000-8000-000000000001,MYR~~e0000000-0000-4000-8000-000000000002,SGD")
                .commit();
    }

    /**
     * Standalone, synced: the backend's customers Tan Mei Ling and Ahmad Faizal and its staff
     * manager and cashier and its statuses, with cases and tasks the stand-in doesn't serve.
     */
    private SQLiteDatabase standalone() throws Exception {
        // Assigned to the field, not a local, so tearDown can stop this backend.
        mBackend = Hosts.backend();
        // The returned handle is the database that the assertions later query with
        // CustomerJobsTest.value.
        SQLiteDatabase db = LocalTables.synced(mBackend);
        // Two cases, k1 for TAN numbered C0001 and k2 for AHMAD numbered C0002; the case-list
        // tests sort and search on these subjects and numbers.
        LocalTables.insert(db, "contacthistory_task", "task_uuid", "k1", "subject", "Laptop repair", "customeruuid", TAN,
                "task_desc", "Screen flickers", "task_date", "2024-03-01 09:00:00", "task_no", "C0001");
        LocalTables.insert(db, "contacthistory_task", "task_uuid", "k2", "subject", "Warranty claim", "customeruuid", AHMAD,
                "task_desc", "Battery swelling", "task_date", "2024-03-05 14:00:00", "task_no", "C0002");
        // Makes CASHIER a member of case k1, so the j26 standalone form shows "cashier" and the
        // picker opens with CASHIER ticked.
        LocalTables.insert(db, "contacthistory_task_member", "memuuid", "m1", "taskuuid", "k1", "adminuuid", CASHIER);
        // Three history rows: h1 and h2 belong to k1 and TAN, and h3 belongs to k2 and AHMAD.
        // TAN's history therefore lists two rows, and the table holds 3 rows, the count
        // taskWithoutCustomerIsNotSaved expects to stay unchanged.
        LocalTables.insert(db, "contacthistory", "histuuid", "h1", "taskuuid", "k1", "customeruuid", TAN,
                "description", "Picked up laptop", "createdate", "2024-03-01 09:30:00", "statusuuid", DONE);
        // h2 is dated after h1, so sorting by date puts "Picked up laptop" (DONE) before "Returned
        // laptop" (OPEN).
        LocalTables.insert(db, "contacthistory", "histuuid", "h2", "taskuuid", "k1", "customeruuid", TAN,
                "description", "Returned laptop", "createdate", "2024-03-04 16:00:00", "statusuuid", OPEN);
        LocalTables.insert(db, "contacthistory", "histuuid", "h3", "taskuuid", "k2", "customeruuid", AHMAD,
                "description", "Sent battery to supplier", "createdate", "2024-03-06 10:00:00", "statusuuid", OPEN);
        return db;
    }

    /** A customer's service history, opened from the customer list's long-press menu. */
    private static TaskListActivity serviceHistory(int customerRow) throws Exception {
        // Opens the customer list from the main menu entry; the history screen is reached only
        // through this list.
        CustomerListActivityTest customers = Screens.open(CustomerListActivityTest.class, Screens.menuEntry("Customers")).get();
        // Waits for the row to exist, because getChildAt returns null for a position that is not
        // yet laid out and the long-press would then throw.
        Screens.await(() -> Screens.list(customers).getChildCount() > customerRow);
        // The long-press opens the row's context menu, and Screens.pick chooses the
        // service-history item from it.
        Screens.list(customers).getChildAt(customerRow).performLongClick();
        Screens.pick(R.id.action_service_history);
        // The history screen is built from the intent the customer list started, so it belongs to
        // the long-pressed customer.
        TaskListActivity list = Screens.open(TaskListActivity.class, shadowOf(customers).getNextStartedActivity()).get();
        Screens.settle();
        return list;
    }

    /**
     * Finds the form row whose label matches and returns its spinner; callers open the section
     * that holds the row first.
     */
    private static Spinner spinner(Activity form, String label) {
        return Screens.row(form.findViewById(R.id.form_detail_layout), label).findViewById(R.id.form_detail_spinner_value);
    }

    /** Taps a form's staff button, ticks the given staff rows in the picker and returns. */
    private static void pickStaff(Activity form, String label, int... rows) throws Exception {
        // The staff button starts the picker for a result rather than as a plain activity.
        Screens.row(form.findViewById(R.id.form_detail_layout), label).findViewById(R.id.form_detail_button_value).performClick();
        // Taking the intent here consumes it, and the same intent is passed back at receiveResult
        // so the form matches the result to its request.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        MemberListActivity picker = Screens.open(MemberListActivity.class, pick).get();
        Screens.settle();
        // Each click toggles a row's tick; the j26 standalone test shows an unticked row becoming
        // ticked after one click.
        for (int row : rows) Screens.list(picker).getChildAt(row).performClick();
        // Sets the picker's result; j26 checks that after this call the code is RESULT_OK and the
        // extra holds the ticked ids joined by commas.
        picker.updateMembers(null);
        // Robolectric does not route a finished activity's result back on its own, so the picker's
        // code and intent are handed to the form here.
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Screens.settle();
    }

    /** Taps a form's date button and sets the day in the picker it opens. */
    private static void pickDay(Activity form, String label, int year, int month, int day) throws Exception {
        Screens.row(form.findViewById(R.id.form_detail_layout), label).findViewById(R.id.button_day).performClick();
        Screens.settle();
        // Assumes the date button opened a DatePickerDialog; if the latest dialog is another kind,
        // the cast throws.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so the 5 that j25 passes is the sixth month, and the
        // stored date shows month 06.
        picker.updateDate(year, month, day);
        // The date only reaches the form when the positive button is pressed.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    /** The number of choices a form's spinner field offers. */
    private static int choices(FormSectionList section, int field) {
        // The field index is a position in the section's field list, not the on-screen label; j23
        // reads field 0 and j25 reads field 7, each expecting 3 pairs.
        return ((FormFieldSpinner) section.getFormFields().get(field)).getValuePairs().size();
    }

    /**
     * Standalone: the first customer's history lists only that customer's task rows, h1 and h2 but
     * not h3, and a description search narrows them.
     */
    @Test
    public void j22StandaloneServiceHistoryShowsThatCustomersTasks() throws Exception {
        standalone();
        TaskListActivity list = serviceHistory(0);
        // Sorts by date so that the row order is fixed before the columns are compared.
        list.findViewById(R.id.task_list_header_date).performClick();
        Screens.settle();
        assertEquals(Arrays.asList("Picked up laptop", "Returned laptop"), Screens.column(list, R.id.task_description));
        assertEquals(Arrays.asList("Tan Mei Ling", "Tan Mei Ling"), Screens.column(list, R.id.task_customer));
        assertEquals(Arrays.asList("Done", "Open"), Screens.column(list, R.id.task_status));

        // Opens the search form, types into its Description field and confirms; only the row whose
        // description contains "Returned" remains.
        shadowOf(list).clickMenuItem(R.id.action_search);
        Screens.settle();
        Screens.type(list.findViewById(R.id.list_search_layout), "Description", "Returned");
        shadowOf(list).clickMenuItem(R.id.action_ok);
        Screens.settle();
        assertEquals(Collections.singletonList("Returned laptop"), Screens.column(list, R.id.task_description));
    }

    /**
     * Client mode: there is no backend, and the history comes from the terminal server after a
     * refresh.
     */
    @Test
    public void j22ClientServiceHistoryShowsThatCustomersTasks() throws Exception {
        lookups();
        TaskListActivity list = serviceHistory(0);
        // The rows are fetched asynchronously, so the assertions wait for the list to fill first.
        shadowOf(list).clickMenuItem(R.id.action_refresh);
        Screens.await(() -> Screens.list(list).getChildCount() > 0);
        assertEquals(Collections.singletonList("Picked up laptop"), Screens.column(list, R.id.task_description));
        assertEquals(Collections.singletonList("Alice Tan"), Screens.column(list, R.id.task_customer));
        // "In Progress" is the second entry of the status lookup written by lookups(), so the
        // status id from the terminal is resolved against that list.
        assertEquals(Collections.singletonList("In Progress"), Screens.column(list, R.id.task_status));
    }

    /**
     * Standalone create and edit: a new task is saved straight to the local table, then edited and
     * given a photo.
     */
    @Test
    public void j23StandaloneTaskCreateAndEdit() throws Exception {
        SQLiteDatabase db = standalone();
        TaskListActivity list = serviceHistory(0);
        Screens.add(list);
        TaskActivity form = Screens.open(TaskActivity.class, shadowOf(list).getNextStartedActivity()).get();
        Screens.settle();
        Screens.openSection(form, 0);
        // Position 1 is TAN, as the stored customeruuid shows; choosing the customer fills the
        // Case spinner with that customer's case k1, "Laptop repair".
        spinner(form, "Customer").setSelection(1);
        Screens.settle();
        assertEquals("Laptop repair", spinner(form, "Case").getSelectedItem());
        Screens.type(form.findViewById(R.id.form_detail_layout), "Description", "Replaced screen");
        Screens.closeSection(form);
        // Section indexes used here: 0 is the main fields, 4 holds Service By, 5 holds Status and
        // 6 holds the image.
        Screens.openSection(form, 5);
        spinner(form, "Status").setSelection(1);
        Screens.settle();
        Screens.closeSection(form);
        Screens.openSection(form, 4);
        pickStaff(form, "Service By", 1);
        Screens.closeSection(form);
        // The save is local, so the form is already finishing when the call returns and no await
        // is needed.
        shadowOf(form).clickMenuItem(R.id.action_update);
        assertTrue(form.isFinishing());
        // One concatenated string checks every column at once: case k1, customer TAN, status DONE,
        // service_by CASHIER and offline 1. After the edit, offline reads 2.
        assertEquals("k1|" + TAN + "|" + DONE + "|" + CASHIER + "|1", CustomerJobsTest.value(db, "SELECT taskuuid || '|' || customeruuid || '|' || statusuuid"
                + " || '|' || service_by || '|' || offline FROM contacthistory WHERE description = 'Replaced screen'"));
        // The chosen staff is also written to the contacthistory_serviceby table, linked by the
        // history row's id.
        assertEquals(CASHIER, CustomerJobsTest.value(db, "SELECT s.servicebyuuid FROM contacthistory_serviceby s"
                + " JOIN contacthistory h ON h.histuuid = s.histuuid WHERE h.description = 'Replaced screen'"));

        list.findViewById(R.id.task_list_header_date).performClick();
        Screens.settle();
        List<String> tasks = Screens.column(list, R.id.task_description);
        // The new task sorts after the two seeded rows, so it is row 2, the row long-pressed for
        // Details.
        assertEquals(Arrays.asList("Picked up laptop", "Returned laptop", "Replaced screen"), tasks);
        Screens.list(list).getChildAt(2).performLongClick();
        Screens.pick(R.id.action_details);
        TaskActivity edit = Screens.open(TaskActivity.class, shadowOf(list).getNextStartedActivity()).get();
        Screens.settle();
        Screens.openSection(edit, 0);
        Screens.type(edit.findViewById(R.id.form_detail_layout), "Description", "Replaced screen and battery");
        Screens.closeSection(edit);

        // A photo of the task goes to an editor and a viewer as a content URI that they are
        // granted. The public Pictures folder lies in the shared storage, as on a device.
        Path storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 8x8 PNG, so the picked file holds actual image data.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Screens.openSection(edit, 6);
        // The library button starts a pick for a result; the test answers with a file URI to the
        // PNG.
        edit.findViewById(R.id.form_detail_image_library).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        Screens.settle();
        edit.findViewById(R.id.form_detail_image_edit).performClick();
        // Although a file URI was picked, the editor receives a content URI.
        assertEquals("content", shadowOf(edit).getNextStartedActivityForResult().intent.getData().getScheme());
        edit.findViewById(R.id.form_detail_image).performLongClick();
        // A long-press on the image starts the viewer, also with a content URI.
        assertEquals("content", shadowOf(edit).getNextStartedActivity().getData().getScheme());
        Screens.closeSection(edit);

        shadowOf(edit).clickMenuItem(R.id.action_update);
        assertTrue(edit.isFinishing());
        // The edit keeps status DONE and CASHIER and moves offline from 1 to 2.
        assertEquals(DONE + "|" + CASHIER + "|2", CustomerJobsTest.value(db, "SELECT statusuuid || '|' || service_by || '|' || offline"
                + " FROM contacthistory WHERE description = 'Replaced screen and battery'"));
    }

    /**
     * Client create and edit: the save goes to the terminal server, so each finish and refresh is
     * awaited.
     */
    @Test
    public void j23ClientTaskCreateAndEdit() throws Exception {
        lookups();
        TaskListActivity list = serviceHistory(0);
        Screens.add(list);
        TaskActivity form = Screens.open(TaskActivity.class, shadowOf(list).getNextStartedActivity()).get();
        Screens.settle();
        Screens.openSection(form, 0);
        // The form was opened from customer row 0, so the first lookup customer is preselected.
        assertEquals("Alice Tan", spinner(form, "Customer").getSelectedItem());
        Screens.closeSection(form);
        // The case choices for the customer arrive with the terminal's case list
        Screens.await(() -> choices(form.mSectionMain, 0) == 3);
        Screens.openSection(form, 0);
        // Position 1 selects "Laptop repair", the case the edit form later shows as selected.
        spinner(form, "Case").setSelection(1);
        Screens.type(form.findViewById(R.id.form_detail_layout), "Description", "Replaced screen");
        Screens.settle();
        Screens.closeSection(form);
        Screens.openSection(form, 5);
        // Position 2 is "Done", the third status in the lookup, which the refreshed list shows for
        // the new task.
        spinner(form, "Status").setSelection(2);
        Screens.settle();
        Screens.closeSection(form);
        Screens.openSection(form, 4);
        pickStaff(form, "Service By", 1);
        Screens.closeSection(form);
        shadowOf(form).clickMenuItem(R.id.action_update);
        Screens.await(form::isFinishing);

        shadowOf(list).clickMenuItem(R.id.action_refresh);
        // Two rows: the task already on the terminal plus the new one.
        Screens.await(() -> Screens.list(list).getChildCount() == 2);
        assertEquals(Arrays.asList("Picked up laptop", "Replaced screen"), Screens.column(list, R.id.task_description));
        assertEquals(Arrays.asList("In Progress", "Done"), Screens.column(list, R.id.task_status));

        Screens.list(list).getChildAt(1).performLongClick();
        Screens.pick(R.id.action_details);
        TaskActivity edit = Screens.open(TaskActivity.class, shadowOf(list).getNextStartedActivity()).get();
        Screens.settle();
        Screens.openSection(edit, 0);
        assertEquals("Laptop repair", spinner(edit, "Case").getSelectedItem());
        Screens.type(edit.findViewById(R.id.form_detail_layout), "Description", "Replaced screen and battery");
        Screens.closeSection(edit);
        shadowOf(edit).clickMenuItem(R.id.action_update);
        Screens.await(edit::isFinishing);
        shadowOf(list).clickMenuItem(R.id.action_refresh);
        Screens.await(() -> Screens.column(list, R.id.task_description).contains("Replaced screen and battery"));
        // Editing only the description leaves both statuses unchanged.
        assertEquals(Arrays.asList("In Progress", "Done"), Screens.column(list, R.id.task_status));
    }

    /**
     * Opened with INTENT_NEW instead of from a customer, so no customer is preset and the save is
     * refused.
     */
    @Test
    public void taskWithoutCustomerIsNotSaved() throws Exception {
        SQLiteDatabase db = standalone();
        Intent add = new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class).putExtra(TaskActivity.INTENT_NEW, true);
        TaskActivity form = Screens.open(TaskActivity.class, add).get();
        Screens.settle();
        Screens.openSection(form, 0);
        Screens.type(form.findViewById(R.id.form_detail_layout), "Description", "No customer");
        Screens.closeSection(form);
        shadowOf(form).clickMenuItem(R.id.action_update);
        Screens.settle();
        assertEquals("Customer required", Screens.snackbar(form));
        assertFalse(form.isFinishing());
        // Still the three seeded history rows, so nothing was inserted.
        assertEquals("3", CustomerJobsTest.value(db, "SELECT COUNT(*) FROM contacthistory"));
    }

    /**
     * Standalone case list: clicking the number header twice gives descending numbers, C0002
     * before C0001.
     */
    @Test
    public void j24StandaloneCaseListSortsAndSearches() throws Exception {
        standalone();
        CaseListActivity list = Screens.open(CaseListActivity.class, Screens.menuEntry("Cases")).get();
        Screens.settle();
        list.findViewById(R.id.case_list_header_number).performClick();
        list.findViewById(R.id.case_list_header_number).performClick();
        Screens.settle();
        assertEquals(Arrays.asList("Warranty claim", "Laptop repair"), Screens.column(list, R.id.case_subject));
        assertEquals(Arrays.asList("Ahmad Faizal", "Tan Mei Ling"), Screens.column(list, R.id.case_customer));
        assertEquals(Arrays.asList("Battery swelling", "Screen flickers"), Screens.column(list, R.id.case_description));

        shadowOf(list).clickMenuItem(R.id.action_search);
        Screens.settle();
        // The lowercase "laptop" still matches "Laptop repair", so this search ignores letter
        // case.
        Screens.type(list.findViewById(R.id.list_search_layout), "Subject", "laptop");
        shadowOf(list).clickMenuItem(R.id.action_ok);
        Screens.settle();
        assertEquals(Collections.singletonList("Laptop repair"), Screens.column(list, R.id.case_subject));
    }

    /**
     * Client case list: three cases come from the terminal server; one click on the subject header
     * sorts them alphabetically.
     */
    @Test
    public void j24ClientCaseListLoadsAndSorts() throws Exception {
        lookups();
        CaseListActivity list = Screens.open(CaseListActivity.class, Screens.menuEntry("Cases")).get();
        Screens.await(() -> Screens.list(list).getChildCount() == 3);
        list.findViewById(R.id.case_list_header_subject).performClick();
        Screens.settle();
        assertEquals(Arrays.asList("Follow-up call", "Laptop repair", "Warranty claim"), Screens.column(list, R.id.case_subject));
        assertEquals(Arrays.asList("Alice Tan", "Alice Tan", "Ben Lim"), Screens.column(list, R.id.case_customer));
        // Numbers follow the subject order, so C0003 comes first.
        assertEquals(Arrays.asList("C0003", "C0001", "C0002"), Screens.column(list, R.id.case_number));
    }

    /**
     * Standalone case create, edit and delete; each subject-header click flips the order:
     * ascending at the first click, descending at the second and ascending again at the third.
     */
    @Test
    public void j25StandaloneCaseCreateEditDelete() throws Exception {
        SQLiteDatabase db = standalone();
        CaseListActivity list = Screens.open(CaseListActivity.class, Screens.menuEntry("Cases")).get();
        Screens.settle();
        Screens.add(list);
        CaseActivity form = Screens.open(CaseActivity.class, shadowOf(list).getNextStartedActivity()).get();
        Screens.settle();
        Screens.openSection(form, 0);
        Screens.type(form.findViewById(R.id.form_detail_layout), "Subject", "New laptop");
        // Position 2 stores AHMAD, as the customeruuid check shows.
        spinner(form, "Customer").setSelection(2);
        Screens.settle();
        Screens.closeSection(form);
        // Opened again, the case date is changed through its date button
        Screens.openSection(form, 0);
        pickDay(form, "Case Date", 2030, 5, 15);
        Screens.closeSection(form);
        Screens.openSection(form, 2);
        // Picker row 0 is MANAGER, the member id found in contacthistory_task_member.
        pickStaff(form, "Members", 0);
        Screens.closeSection(form);
        shadowOf(form).clickMenuItem(R.id.action_update);
        assertTrue(form.isFinishing());
        assertEquals("2030-06-15", CustomerJobsTest.value(db, "SELECT substr(task_date, 1, 10) FROM contacthistory_task WHERE subject = 'New laptop'"));
        // The new case carries the status text "Open" and offline 1.
        assertEquals(AHMAD + "|Open|1", CustomerJobsTest.value(db, "SELECT customeruuid || '|' || status || '|' || offline"
                + " FROM contacthistory_task WHERE subject = 'New laptop'"));
        assertEquals(MANAGER, CustomerJobsTest.value(db, "SELECT m.adminuuid FROM contacthistory_task_member m"
                + " JOIN contacthistory_task t ON t.task_uuid = m.taskuuid WHERE t.subject = 'New laptop'"));

        list.findViewById(R.id.case_list_header_subject).performClick();
        Screens.settle();
        // Ascending, so "New laptop" is row 1, the row opened for Details.
        assertEquals(Arrays.asList("Laptop repair", "New laptop", "Warranty claim"), Screens.column(list, R.id.case_subject));
        Screens.list(list).getChildAt(1).performLongClick();
        Screens.choose("Details");
        CaseActivity edit = Screens.open(CaseActivity.class, shadowOf(list).getNextStartedActivity()).get();
        Screens.settle();
        Screens.openSection(edit, 0);
        Screens.type(edit.findViewById(R.id.form_detail_layout), "Subject", "New laptop setup");
        Screens.closeSection(edit);
        shadowOf(edit).clickMenuItem(R.id.action_update);
        assertTrue(edit.isFinishing());

        list.findViewById(R.id.case_list_header_subject).performClick();
        Screens.settle();
        // The second click made the order descending, yet the edited case is still row 1.
        assertEquals(Arrays.asList("Warranty claim", "New laptop setup", "Laptop repair"), Screens.column(list, R.id.case_subject));
        Screens.list(list).getChildAt(1).performLongClick();
        Screens.choose("Details");
        CaseActivity delete = Screens.open(CaseActivity.class, shadowOf(list).getNextStartedActivity()).get();
        Screens.settle();
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        // The delete asks first, and the case is removed only after Screens.confirm.
        Screens.confirm();
        assertTrue(delete.isFinishing());
        list.findViewById(R.id.case_list_header_subject).performClick();
        Screens.settle();
        // The third click returns to ascending, with only the two seeded cases left.
        assertEquals(Arrays.asList("Laptop repair", "Warranty claim"), Screens.column(list, R.id.case_subject));
    }

    /**
     * Client case create, edit and delete; the list starts with the terminal's three cases.
     */
    @Test
    public void j25ClientCaseCreateEditDelete() throws Exception {
        lookups();
        CaseListActivity list = Screens.open(CaseListActivity.class, Screens.menuEntry("Cases")).get();
        Screens.await(() -> Screens.list(list).getChildCount() == 3);
        Screens.add(list);
        CaseActivity form = Screens.open(CaseActivity.class, shadowOf(list).getNextStartedActivity()).get();
        // The customer choices arrive with the terminal's contact list
        Screens.await(() -> choices(form.mSectionMain, 7) == 3);
        Screens.openSection(form, 0);
        Screens.type(form.findViewById(R.id.form_detail_layout), "Subject", "New laptop");
        // Position 2 is the second lookup customer, the name the list later shows for the new
        // case.
        spinner(form, "Customer").setSelection(2);
        spinner(form, "Case Type").setSelection(1);
        Screens.settle();
        Screens.closeSection(form);
        shadowOf(form).clickMenuItem(R.id.action_update);
        Screens.await(form::isFinishing);

        shadowOf(list).clickMenuItem(R.id.action_refresh);
        Screens.await(() -> Screens.list(list).getChildCount() == 4);
        list.findViewById(R.id.case_list_header_subject).performClick();
        Screens.settle();
        assertEquals(Arrays.asList("Follow-up call", "Laptop repair", "New laptop", "Warranty claim"),
                Screens.column(list, R.id.case_subject));
        assertEquals("Ben Lim", Screens.column(list, R.id.case_customer).get(2));
        // The new case is listed with number C0004, following the terminal's C0003.
        assertEquals("C0004", Screens.column(list, R.id.case_number).get(2));

        Screens.list(list).getChildAt(2).performLongClick();
        Screens.choose("Details");
        CaseActivity edit = Screens.open(CaseActivity.class, shadowOf(list).getNextStartedActivity()).get();
        Screens.settle();
        Screens.openSection(edit, 0);
        Screens.type(edit.findViewById(R.id.form_detail_layout), "Subject", "New laptop setup");
        Screens.closeSection(edit);
        shadowOf(edit).clickMenuItem(R.id.action_update);
        Screens.await(edit::isFinishing);
        shadowOf(list).clickMenuItem(R.id.action_refresh);
        Screens.await(() -> Screens.column(list, R.id.case_subject).contains("New laptop setup"));

        // The row is found by its subject because the refreshed list's order is not sorted again.
        int row = Screens.column(list, R.id.case_subject).indexOf("New laptop setup");
        Screens.list(list).getChildAt(row).performLongClick();
        Screens.choose("Details");
        CaseActivity delete = Screens.open(CaseActivity.class, shadowOf(list).getNextStartedActivity()).get();
        Screens.settle();
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        Screens.confirm();
        Screens.await(delete::isFinishing);
        shadowOf(list).clickMenuItem(R.id.action_refresh);
        // Back to the three cases the list started with.
        Screens.await(() -> Screens.list(list).getChildCount() == 3);
        assertFalse(Screens.column(list, R.id.case_subject).contains("New laptop setup"));
    }

    /**
     * "Laptop repair" has a task on the terminal, so deleting it is refused with an alert titled
     * "Case is in use." and the form stays open.
     */
    @Test
    public void caseInUseIsNotDeleted() throws Exception {
        lookups();
        CaseListActivity list = Screens.open(CaseListActivity.class, Screens.menuEntry("Cases")).get();
        Screens.await(() -> Screens.list(list).getChildCount() == 3);
        int row = Screens.column(list, R.id.case_subject).indexOf("Laptop repair");
        Screens.list(list).getChildAt(row).performLongClick();
        Screens.choose("Details");
        CaseActivity delete = Screens.open(CaseActivity.class, shadowOf(list).getNextStartedActivity()).get();
        Screens.settle();
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        Screens.confirm();
        Screens.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestDialog() != null
                && "Case is in use.".equals(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getTitle()));
        assertFalse(delete.isFinishing());
        shadowOf(list).clickMenuItem(R.id.action_refresh);
        Screens.settle();
        // After a refresh the case is still listed.
        Screens.await(() -> Screens.column(list, R.id.case_subject).contains("Laptop repair"));
    }

    /**
     * Standalone picker: the form passes its current members in, the picker pre-ticks them and
     * returns ticked ids in list order.
     */
    @Test
    public void j26StandaloneStaffPickerReturnsTheChosenStaff() throws Exception {
        standalone();
        CaseListActivity list = Screens.open(CaseListActivity.class, Screens.menuEntry("Cases")).get();
        Screens.settle();
        // One click sorts by ascending number, so row 0 is case k1, whose member is CASHIER.
        list.findViewById(R.id.case_list_header_number).performClick();
        Screens.settle();
        Screens.list(list).getChildAt(0).performLongClick();
        Screens.choose("Details");
        CaseActivity form = Screens.open(CaseActivity.class, shadowOf(list).getNextStartedActivity()).get();
        Screens.settle();
        Screens.openSection(form, 2);
        View members = Screens.row(form.findViewById(R.id.form_detail_layout), "Members");
        assertEquals("cashier", ((TextView) members.findViewById(R.id.form_detail_button_value)).getText().toString());
        members.findViewById(R.id.form_detail_button_value).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // The current member ids travel to the picker in INTENT_MEMBER_UUIDS.
        assertEquals(CASHIER, pick.getStringExtra(MemberListActivity.INTENT_MEMBER_UUIDS));
        ActivityController<MemberListActivity> pickerScreen = Screens.open(MemberListActivity.class, pick);
        MemberListActivity picker = pickerScreen.get();
        Screens.settle();
        assertEquals(Arrays.asList("manager", "cashier"), Screens.column(picker, R.id.member_button));
        assertFalse(((CheckBox) Screens.list(picker).getChildAt(0).findViewById(R.id.member_checkbox)).isChecked());
        assertTrue(((CheckBox) Screens.list(picker).getChildAt(1).findViewById(R.id.member_checkbox)).isChecked());
        // Ticks manager in addition to the pre-ticked cashier.
        Screens.list(picker).getChildAt(0).performClick();
        // Turned, the screen keeps the tick.
        picker = pickerScreen.recreate().get();
        Screens.settle();
        assertTrue(((CheckBox) Screens.list(picker).getChildAt(0).findViewById(R.id.member_checkbox)).isChecked());
        picker.updateMembers(null);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The ids come back comma-joined in list order, MANAGER before CASHIER.
        assertEquals(MANAGER + "," + CASHIER, shadowOf(picker).getResultIntent().getStringExtra(MemberListActivity.INTENT_RESULT_MEMBER_UUID));
    }

    /**
     * Client picker: staff come from the admin lookup, and ticking both rows shows their names
     * comma-joined on the button.
     */
    @Test
    public void j26ClientStaffPickerReturnsTheChosenStaff() throws Exception {
        lookups();
        Intent add = new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class).putExtra(TaskActivity.INTENT_NEW, true);
        TaskActivity form = Screens.open(TaskActivity.class, add).get();
        Screens.settle();
        Screens.openSection(form, 4);
        pickStaff(form, "Service By", 0, 1);
        Screens.closeSection(form);
        // The section is reopened to read the button text after the result has been applied.
        Screens.openSection(form, 4);
        View serviceBy = Screens.row(form.findViewById(R.id.form_detail_layout), "Service By");
        assertEquals("Admin,Waiter", ((TextView) serviceBy.findViewById(R.id.form_detail_button_value)).getText().toString());
    }
}
