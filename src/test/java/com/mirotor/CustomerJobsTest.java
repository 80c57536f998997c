/*
 * Exercises the customer list and the customer form in two modes. In client mode they run against
 * the TerminalServer from Hosts.terminal(). In standalone mode, synced() also starts a
 * BackendServer and fills the local database through LocalTables.synced. Tests open screens and
 * enter text through the Screens helpers. They then check the shown columns, snackbars and started
 * intents, and in standalone mode the customer table rows through value. setUp always starts the
 * terminal server and stores version 6; tearDown stops whichever servers were started.
 */
package com.mirotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.mirotor.stubs.BackendServer;
import com.mirotor.stubs.TerminalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/** Customers: the list (J20) and the customer form (J21), standalone and against the terminal. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {
    /**
     * Uuids of the two customers the servers hold, Alice Tan and Ben Lim, for checking the uuid a
     * screen passes on in its intent extras.
     */
    private static final String ALICE = "d0000000-0000-4000-8000-000000000001";
    private static final String BEN = "d0000000-0000-4000-8000-000000000002";

    private TerminalServer mTerminal;
    /**
     * Null unless the test calls synced(), so tearDown checks it before stopping.
     */
    private BackendServer mBackend;

    @Before
    public void setUp() throws Exception {
        // Started for every test, including the standalone ones. Hosts.backend() later sets
        // standalone_pos to true, which switches the app to standalone mode.
        mTerminal = Hosts.terminal();
        // The version the client-mode login stores (6 shows the list's add button)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("saved_version", 6).commit();
    }

    @After
    public void tearDown() {
        mTerminal.stop();
        if (mBackend != null) mBackend.stop();
    }

    /** Standalone: registered, logged in and synced against the backend stand-in. */
    private SQLiteDatabase synced() throws Exception {
        // The backend settings and the backend_url property have to be in place before
        // LocalTables.synced works against the server, so Hosts.backend() comes first.
        mBackend = Hosts.backend();
        return LocalTables.synced(mBackend);
    }

    @Test
    public void j20StandaloneListPagesSortsAndSearches() throws Exception {
        // the two synced customers and 49 more
        SQLiteDatabase db = synced();
        // Adds Customer 01 to Customer 49, with phones 01001 to 010049 and emails c1 to c49. With
        // the two synced customers that makes 51, one more than the 50 the first page shows.
        for (int i = 1; i <= 49; i++) {
            LocalTables.insert(db, "customer", "customeruuid", "c" + i, "comname", String.format("Customer %02d", i),
                    "office_no", "0100" + i, "email", "c" + i + "@mail.example");
        }
        CustomerListActivityTest list = Screens.open(CustomerListActivityTest.class, Screens.menuEntry("Customers")).get();
        Screens.settle();
        // 50 rows on the first page leave the 51st alone on the next page, numbered 51.
        assertEquals(50, Screens.column(list, R.id.customer_name).size());

        shadowOf(list).clickMenuItem(R.id.action_page_next);
        Screens.settle();
        assertEquals(Collections.singletonList("51"), Screens.column(list, R.id.index));

        shadowOf(list).clickMenuItem(R.id.action_page_previous);
        // Two clicks on the name header: as the check below shows, the second gives descending
        // names, which puts Tan Mei Ling before every Customer NN row.
        list.findViewById(R.id.customer_list_header_name).performClick();
        list.findViewById(R.id.customer_list_header_name).performClick();
        Screens.settle();
        assertEquals("Tan Mei Ling", Screens.column(list, R.id.customer_name).get(0));

        shadowOf(list).clickMenuItem(R.id.action_search);
        Screens.settle();
        // Among the added rows, only Customer 17's phone, 010017, contains this text.
        Screens.type(list.findViewById(R.id.list_search_layout), "Phone", "010017");
        shadowOf(list).clickMenuItem(R.id.action_ok);
        Screens.settle();
        assertEquals(Collections.singletonList("Customer 17"), Screens.column(list, R.id.customer_name));
    }

    @Test
    public void j20ClientListSearchAndLongPressMenu() throws Exception {
        CustomerListActivityTest list = Screens.open(CustomerListActivityTest.class, Screens.menuEntry("Customers")).get();
        // In client mode the rows arrive from the server asynchronously, so the test waits for
        // both customers rather than settling for a fixed time.
        Screens.await(() -> Screens.column(list, R.id.customer_name).size() == 2);
        assertEquals(Arrays.asList("Alice Tan", "Ben Lim"), Screens.column(list, R.id.customer_name));

        shadowOf(list).clickMenuItem(R.id.action_search);
        Screens.settle();
        // ben@ matches only Ben Lim's email of the two customers.
        Screens.type(list.findViewById(R.id.list_search_layout), "E-Mail", "ben@");
        shadowOf(list).clickMenuItem(R.id.action_ok);
        Screens.settle();
        assertEquals(Collections.singletonList("Ben Lim"), Screens.column(list, R.id.customer_name));

        // Each long press opens the row's menu again. Every entry picked starts an activity, whose
        // intent the next assertion takes off the queue.
        View row = Screens.list(list).getChildAt(0);
        row.performLongClick();
        Screens.pick(R.id.action_phone);
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial Uri carries Ben Lim's phone from the server.
        assertEquals("tel:0129876543", dial.getDataString());
        row.performLongClick();
        Screens.pick(R.id.action_email);
        assertEquals("mailto:ben@mail.example", shadowOf(list).getNextStartedActivity().getDataString());
        row.performLongClick();
        Screens.pick(R.id.action_details);
        assertEquals(BEN, shadowOf(list).getNextStartedActivity().getStringExtra(CustomerActivity.INTENT_UUID));
        row.performLongClick();
        Screens.pick(R.id.action_service_history);
        Intent history = shadowOf(list).getNextStartedActivity();
        assertEquals(TaskListActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(BEN, history.getStringExtra(TaskListActivity.INTENT_UUID));
    }

    @Test
    public void j21StandaloneCreateRefusesDuplicateAndEdits() throws Exception {
        SQLiteDatabase db = synced();
        ActivityController<CustomerListActivityTest> lists = Screens.open(CustomerListActivityTest.class, Screens.menuEntry("Customers"));
        CustomerListActivityTest list = lists.get();
        Screens.settle();
        // The add button's intent is taken from the list and used to build the form.
        list.findViewById(R.id.customer_list_add_customer).performClick();
        CustomerActivity form = Screens.open(CustomerActivity.class, shadowOf(list).getNextStartedActivity()).get();
        Screens.settle();
        // As the labels typed into show, section 0 holds the name and section 1 the phone. Each
        // section is closed before the next one is opened.
        Screens.openSection(form, 0);
        Screens.type(form.findViewById(R.id.form_detail_layout), "Name", "Bob Ong");
        Screens.closeSection(form);
        Screens.openSection(form, 1);
        Screens.type(form.findViewById(R.id.form_detail_layout), "Mobile Phone", "0199");
        Screens.closeSection(form);
        shadowOf(form).clickMenuItem(R.id.action_update);
        // Saving a new customer asks for confirmation first, and Screens.confirm accepts it.
        Screens.confirm();
        assertEquals("Bob Ong has been added", Screens.snackbar(form));
        // The Mobile Phone field ends up in the office_no column.
        assertEquals("0199", value(db, "SELECT office_no FROM customer WHERE comname = 'Bob Ong'"));

        // Saving the same form again is refused because the name already exists, and the count
        // shows no second row was written.
        shadowOf(form).clickMenuItem(R.id.action_update);
        Screens.confirm();
        assertEquals("Bob Ong already exists", Screens.snackbar(form));
        assertEquals("1", value(db, "SELECT COUNT(*) FROM customer WHERE comname = 'Bob Ong'"));

        // One click on the name header gives ascending names here, with the two synced customers,
        // Ahmad Faizal and Tan Mei Ling, around Bob Ong.
        list.findViewById(R.id.customer_list_header_name).performClick();
        Screens.settle();
        assertEquals(Arrays.asList("Ahmad Faizal", "Bob Ong", "Tan Mei Ling"), Screens.column(list, R.id.customer_name));
        Screens.list(list).getChildAt(0).performLongClick();
        Screens.pick(R.id.action_details);
        CustomerActivity edit = Screens.open(CustomerActivity.class, shadowOf(list).getNextStartedActivity()).get();
        Screens.settle();
        Screens.openSection(edit, 1);
        Screens.type(edit.findViewById(R.id.form_detail_layout), "Email", "ahmad@mail.example");
        Screens.closeSection(edit);
        shadowOf(edit).clickMenuItem(R.id.action_update);
        // The edit saves without a confirmation dialog and finishes the form at once, unlike the
        // add above.
        assertTrue(edit.isFinishing());
        assertEquals("ahmad@mail.example", value(db, "SELECT email FROM customer WHERE comname = 'Ahmad Faizal'"));
    }

    @Test
    public void j21ClientCreateRefusesDuplicateAndEdits() throws Exception {
        // A form started without INTENT_UUID creates a new customer; with it, as for Ben below, it
        // edits that customer.
        CustomerActivity form = Screens.open(CustomerActivity.class, new Intent(RuntimeEnvironment.getApplication(), CustomerActivity.class)).get();
        Screens.settle();
        Screens.openSection(form, 0);
        Screens.type(form.findViewById(R.id.form_detail_layout), "Name", "Alice Tan");
        Screens.closeSection(form);
        shadowOf(form).clickMenuItem(R.id.action_update);
        Screens.confirm();
        // The duplicate check goes through the server, so the test waits for the snackbar before
        // reading it.
        Screens.await(() -> Screens.snackbar(form) != null);
        assertEquals("Alice Tan already exists", Screens.snackbar(form));

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CustomerActivity.class).putExtra(CustomerActivity.INTENT_UUID, BEN);
        CustomerActivity ben = Screens.open(CustomerActivity.class, edit).get();
        Screens.settle();
        Screens.openSection(ben, 0);
        Screens.type(ben.findViewById(R.id.form_detail_layout), "Name", "Ben Lim Jr");
        Screens.closeSection(ben);
        shadowOf(ben).clickMenuItem(R.id.action_update);
        // The form finishes only after the server replies, so the test waits for that.
        Screens.await(ben::isFinishing);

        // A new list fetched from the server shows the new name, which shows the edit reached the
        // server.
        CustomerListActivityTest list = Screens.open(CustomerListActivityTest.class, Screens.menuEntry("Customers")).get();
        Screens.await(() -> Screens.column(list, R.id.customer_name).size() == 2);
        assertEquals(Arrays.asList("Alice Tan", "Ben Lim Jr"), Screens.column(list, R.id.customer_name));
    }

    @Test
    public void customerWithoutNameIsNotSaved() throws Exception {
        SQLiteDatabase db = synced();
        CustomerActivity form = Screens.open(CustomerActivity.class, new Intent(RuntimeEnvironment.getApplication(), CustomerActivity.class)).get();
        Screens.settle();
        Screens.openSection(form, 0);
        // A name of only spaces counts as empty: the form shows the error, stays open, and the
        // table still has its two synced rows.
        Screens.type(form.findViewById(R.id.form_detail_layout), "Name", "   ");
        Screens.closeSection(form);
        shadowOf(form).clickMenuItem(R.id.action_update);
        Screens.settle();
        assertEquals("Name field is empty", Screens.snackbar(form));
        assertFalse(form.isFinishing());
        assertEquals("2", value(db, "SELECT COUNT(*) FROM customer"));
    }

    /**
     * Returns the first column of the first row as a string. The query must return a row, because
     * moveToFirst's result is not checked before getString.
     */
    static String value(SQLiteDatabase db, String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
