/*
 * Drives the petty cash list, its cash in/out operation screen and the custom type list, each
 * opened from the main menu. The rows these screens wrote are checked by querying the app's SQLite
 * database directly. Every test starts from the state set by setUp: tables synced from the backend
 * server, currency MYR, receipt P1, and a credit of 50 on GL_IN dated now, which is the book's
 * opening balance. apply() fills and applies the operation form, back() returns to the list, and
 * waitFor() polls with the main looper idled, because list contents appear only after a screen is
 * set up. Two tests call PettyCash directly to check the limit check and the running total it
 * caches in petty_cash_cache.
 */
package com.mirotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.database.PettyCash;
import com.mirotor.helper.FormatHelper;
import com.mirotor.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Petty cash, a standalone-mode module (J30, J31), and the limit check a receipt payment runs, on
 * a device registered, logged in as manager and synced with the backend stand-in, which serves
 * the petty cash accounts, types and note presets. setUp adds a receipt and its cash to the tables
 * the app made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1000dp")
public class PettyCashJobsTest {

    private static final String BRANCH = "5b0e7c10-0003-4000-8000-000000002001";
    /**
     * Customer id on receipt P1; the list shows this contact's name on the seeded row.
     */
    private static final String TAN = "5b0e7c10-000a-4000-8000-000000000001";
    /**
     * Ledger account of the seeded sale's credit and of the booked receipt payment; the limit
     * cache records it as the cash-in account.
     */
    private static final String GL_IN = "5b0e7c10-000f-4000-8000-000000000001";
    /**
     * The account the limit cache records as cash-out; limitCheckRule debits 15 on it.
     */
    private static final String GL_OUT = "5b0e7c10-000f-4000-8000-000000000002";

    private Context context;
    private BackendServer backend;
    /**
     * Opened by the sync in setUp and closed in tearDown; query() and insert() run on it.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        backend = Hosts.backend();
        // The sync has to run first, because the inserts below go into tables the app created.
        db = LocalTables.synced(backend);
        // the currency of the general settings, which the note presets are listed for
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("saved_currency", "MYR").commit();
        // Receipt P1 for R0001 with the TAN contact; the ledger row below refers to it through
        // refuuid P1.
        insert("pos", "posuuid", "P1", "companyid", "1001", "customeruuid", TAN, "transno", "R0001");
        // cash a sale brought in earlier today
        String now = FormatHelper.DATE_SERVER.format(new Date());
        // Credits 50 on GL_IN, so every test starts with 50 in the book.
        insert("generalledger", "gluuid", "G0", "companyid", "1001", "refuuid", "P1", "refno", "R0001",
                "refdate", now, "dr", "0", "cr", "50", "glaccuuid", GL_IN,
                "description", "Receive from P.O.S", "insertby", "1", "inserton", now);
    }

    @After
    public void tearDown() {
        backend.stop();
        db.close();
    }

    /** J30: today's entries; a cash in and a cash out with a type and notes; closing the account. */
    @Test
    public void j30PettyCashInOutAndClose() {
        // The list shows only the seeded row at first.
        ActivityController<PettyCashListActivity> list = openFromMenu("Petty Cash", PettyCashListActivity.class);
        RecyclerView rows = list.get().findViewById(android.R.id.list);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("R0001", text(rows.getChildAt(0), R.id.petty_cash_reference_number));
        assertEquals("Tan Mei Ling", text(rows.getChildAt(0), R.id.petty_cash_contact));
        assertEquals("manager", text(rows.getChildAt(0), R.id.petty_cash_pic));

        // Cash in of 30 as Float with a count of 2 in the first note row, so the book goes from 50
        // to 80.
        back(list, apply(list, R.id.action_petty_cash_in, "Change float", "30", "Float", 2));
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Cash out of 5 as Supplies, which takes the book to 75.
        back(list, apply(list, R.id.action_petty_cash_out, "Stamps", "5", "Supplies", 0));

        // the book holds 75; 70 is counted
        ActivityController<PettyCashOperationActivity> close =
                apply(list, R.id.action_petty_cash_out, "End of day", "70", "Close Account", 0);
        // The close is still open here, waiting on its warning; confirming it lets the booking
        // run.
        assertFalse(close.get().isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        back(list, close);

        // Rows come in insertion order; cash in fills cr and cash out fills dr. The disparity of
        // 75 - 70 = 5 is booked before the close of 70.
        assertEquals(List.of("Float 0 30", "Supplies 5 0", "Disparity 5 0", "Close Account 70 0"),
                query("SELECT custom_type, dr, cr FROM generalledger WHERE gluuid != 'G0' ORDER BY rowid"));
        // Only the Float row has notes; the cash outs given a count of 0 leave no note row to
        // join.
        assertEquals(List.of("Float 2"), query("SELECT g.custom_type, n.petty_cash_notes_count"
                + " FROM petty_cash_notes n JOIN generalledger g ON g.gluuid = n.gluuid"));
        // The seeded row plus the four booked rows gives 5.
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        TextView total = list.get().findViewById(R.id.petty_cash_total_amount);
        // 50 + 30 - 5 - 5 - 70 = 0, shown in the app's currency format.
        assertEquals(FormatHelper.formatCurrencyDisplay(0f), total.getText().toString());
    }

    /** With the close-account warning turned off, a Close Account cash out still books the disparity and zeroes the book. */
    @Test
    public void closeAccountWithoutTheWarningStillZeroesTheBook() {
        // With this preference on, no warning dialog shows, so the close applies without a
        // confirmation step.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("varNeverShowMsgZeroOutPettyCashCloseAccount", true).commit();
        ActivityController<PettyCashListActivity> list = openFromMenu("Petty Cash", PettyCashListActivity.class);
        RecyclerView rows = list.get().findViewById(android.R.id.list);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // the book holds 50; 45 is counted
        back(list, apply(list, R.id.action_petty_cash_out, "End of day", "45", "Close Account", 0));
        // The disparity of 50 - 45 = 5 is booked first, then the close of 45, which leaves 0.
        assertEquals(List.of("Disparity 5 0", "Close Account 45 0"),
                query("SELECT custom_type, dr, cr FROM generalledger WHERE gluuid != 'G0' ORDER BY rowid"));
        // The seeded row plus disparity and close gives 3.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        TextView total = list.get().findViewById(R.id.petty_cash_total_amount);
        assertEquals(FormatHelper.formatCurrencyDisplay(0f), total.getText().toString());
    }

    /** J31: the custom types are listed, searched, added, edited and deleted. */
    @Test
    public void j31CustomTypes() {
        ActivityController<PettyCashCustomTypeListActivity> screen =
                openFromMenu("Petty Cash Types", PettyCashCustomTypeListActivity.class);
        RecyclerView rows = screen.get().findViewById(android.R.id.list);
        // default types such as Close Account are not listed
        waitFor(() -> names(rows).equals(List.of("Float", "Supplies")));

        // The add dialog takes a name and a type; type position 2 is read back as "Cash Out" after
        // the edit below.
        screen.get().findViewById(R.id.petty_cash_custom_type_list_add_custom_type).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.petty_cash_custom_type_add_name)).setText("Taxi");
        ((Spinner) add.findViewById(R.id.petty_cash_custom_type_add_type)).setSelection(2);
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new type is listed after the two synced ones.
        waitFor(() -> names(rows).equals(List.of("Float", "Supplies", "Taxi")));

        shadowOf(screen.get()).clickMenuItem(R.id.action_search);
        idle();
        LinearLayout form = screen.get().findViewById(R.id.list_search_layout);
        // "ax" matches only Taxi among the three names.
        editText(form.getChildAt(0)).setText("ax");
        shadowOf(screen.get()).clickMenuItem(R.id.action_ok);
        idle();
        // Looked up again after the search, and used for the rest of the test.
        RecyclerView found = screen.get().findViewById(android.R.id.list);
        waitFor(() -> names(found).equals(List.of("Taxi")));

        // Long-pressing the first row opens its popup, and the edit action opens the same dialog
        // prefilled.
        popup(found, R.id.action_edit);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.petty_cash_custom_type_add_name)).setText("Taxi fare");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> names(found).equals(List.of("Taxi fare")));
        // Only the name was changed, so the type stays as it was chosen at creation.
        assertEquals("Cash Out", text(found.getChildAt(0), R.id.petty_cash_custom_type_type));

        popup(found, R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> names(found).isEmpty());
        // deleted softly
        assertEquals(List.of("3"), query("SELECT offline FROM petty_cash_custom_type WHERE pc_custom_type_name = 'Taxi fare'"));
    }

    /** Custom types come 50 a page; the row numbers go on from the pages before. */
    @Test
    public void customTypeRowsNumberedAcrossPages() {
        // Inserts 51 types, "Type 00" to "Type 50"; two-digit numbers keep name order the same as
        // number order.
        for (int i = 0; i <= 50; i++) {
            insert("petty_cash_custom_type", "pc_custom_type_uuid", "X" + i, "company_id", "1001",
                    "pc_custom_type_name", String.format("Type %02d", i), "type", "Cash Out", "default_type", "0");
        }
        ActivityController<PettyCashCustomTypeListActivity> screen =
                openFromMenu("Petty Cash Types", PettyCashCustomTypeListActivity.class);
        RecyclerView rows = screen.get().findViewById(android.R.id.list);
        // 53 types with the two synced ones, so the first page is full at 50.
        waitFor(() -> rows.getAdapter().getItemCount() == 50);

        shadowOf(screen.get()).clickMenuItem(R.id.action_page_next);
        // The second page holds the last 53 - 50 = 3 types.
        waitFor(() -> names(rows).equals(List.of("Type 48", "Type 49", "Type 50")));
        // Numbering goes on from the first page, so the first row on page two is 51.
        assertEquals("51", text(rows.getChildAt(0), R.id.index));
    }

    /** A standalone cash payment books its cash on the petty cash account, then checks the limit. */
    @Test
    public void receiptPaymentChecksThePettyCashLimit() {
        // Limit alert on, with a limit of 100.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("varPettyCashLimitEnable", true)
                .putString("varPettyCashLimit", "100")
                .commit();

        // as ReceiptActivity.pos_btnCashClick does
        PettyCash pettyCash = new PettyCash();
        // Books 80 in cash for receipt R0002 under P2.
        pettyCash.insertPettyCashGLedger(context, "P2", "R0002", "80.0", "", "", "1001");
        pettyCash.checkPettyCashLimit(context, "1001");

        // The payment is a credit of 80 on the cash-in account.
        assertEquals(List.of("R0002 " + GL_IN + " 80"), query("SELECT refno, glaccuuid, cr FROM generalledger WHERE refuuid = 'P2'"));
        // the balance it checked is kept as the running total of both accounts
        assertEquals(List.of(GL_IN + " " + GL_OUT + " 130"),
                query("SELECT petty_cash_cache_cash_in_gl, petty_cash_cache_cash_out_gl, petty_cash_cache_total FROM petty_cash_cache"));
    }

    /**
     * The limit rule: the balance is only worked out when an alert is on and the limit is above 0;
     * it is the cached total plus the rows entered after the cache was taken.
     */
    @Test
    public void limitCheckRule() {
        PettyCash pettyCash = new PettyCash();
        // An alert is on, but the limit is 0, so no balance is worked out.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("varPettyCashLimitEnableEmail", true)
                .putString("varPettyCashLimit", "0")
                .commit();
        // No cache row is written with the limit at 0.
        pettyCash.checkPettyCashLimit(context, "1001");
        assertTrue(query("SELECT petty_cash_cache_total FROM petty_cash_cache").isEmpty());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("varPettyCashLimit", "20").commit();
        // With a limit of 20, the balance is worked out: only the seeded 50.
        pettyCash.checkPettyCashLimit(context, "1001");
        assertEquals(List.of("50"), query("SELECT petty_cash_cache_total FROM petty_cash_cache"));

        // A debit of 15 dated later than the cache, so the next check adds it: 50 - 15 = 35.
        insert("generalledger", "gluuid", "G1", "companyid", "1001", "dr", "15", "cr", "0", "glaccuuid", GL_OUT,
                "inserton", "2099-01-01 00:00:00");
        pettyCash.checkPettyCashLimit(context, "1001");
        // A second check must not count G1 again, because the cache date has moved to G1's
        // inserton; the total stays 35.
        pettyCash.checkPettyCashLimit(context, "1001");
        assertEquals(List.of("35 2099-01-01 00:00:00"),
                query("SELECT petty_cash_cache_total, petty_cash_cache_date FROM petty_cash_cache"));
    }

    /** Petty cash keeps its book in the tables the standalone sync brings; client mode has no entry for it. */
    @Test
    public void clientModeMenuOffersNoPettyCash() {
        // Client mode, with the menu built directly and no login.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("standalone_pos", false).commit();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListView entries = menu.findViewById(R.id.menu_list);
        for (int i = 0; i < entries.getCount(); i++) {
            // startsWith covers both Petty Cash and Petty Cash Types.
            assertFalse(String.valueOf(entries.getItemAtPosition(i)).startsWith("Petty Cash"));
        }
    }

    /**
     * Starts the operation screen from a list action and applies the form. The list is paused
     * before the new screen is set up and stopped after, as when one activity covers another;
     * back() undoes this.
     */
    private ActivityController<PettyCashOperationActivity> apply(ActivityController<PettyCashListActivity> list, int action,
                                                                 String description, String amount, String type, int notes) {
        shadowOf(list.get()).clickMenuItem(action);
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        list.pause();
        ActivityController<PettyCashOperationActivity> op = Robolectric.buildActivity(PettyCashOperationActivity.class, intent).setup();
        list.stop();
        // Lets the form rows be built before they are read by position.
        idle();
        LinearLayout form = op.get().findViewById(R.id.petty_cash_operation_list);
        // Rows by position: 2 is the description, 3 the amount, 4 the type spinner.
        editText(form.getChildAt(2)).setText(description);
        editText(form.getChildAt(3)).setText(amount);
        Spinner types = form.getChildAt(4).findViewById(R.id.form_detail_spinner_value);
        // The last label that matches is selected; with no match, the spinner keeps its current
        // selection.
        for (int i = 0; i < types.getCount(); i++) {
            if (type.equals(types.getItemAtPosition(i))) types.setSelection(i);
        }
        RecyclerView noteRows = op.get().findViewById(R.id.petty_cash_operation_note_list).findViewById(android.R.id.list);
        // Lets the note rows be laid out before the first one is read.
        idle();
        ((EditText) noteRows.getChildAt(0).findViewById(R.id.petty_cash_notes_count)).setText(String.valueOf(notes));
        shadowOf(op.get()).clickMenuItem(R.id.action_apply);
        idle();
        // Returned so the caller can confirm a warning or check that it finished.
        return op;
    }

    /** The operation screen has finished; the list comes back to the front. */
    private static void back(ActivityController<PettyCashListActivity> list, ActivityController<PettyCashOperationActivity> op) {
        // Expects the applied operation screen to have finished; this fails if it is still open,
        // for example on an unconfirmed warning.
        idle();
        assertTrue(op.get().isFinishing());
        // The screen on top pauses, the list comes back, and only then is the finished screen
        // stopped and destroyed, in the order Android uses on return.
        op.pause();
        list.restart().start().resume();
        op.stop().destroy();
        idle();
    }

    /**
     * Acts on the first row only.
     */
    private static void popup(RecyclerView rows, int action) {
        rows.getChildAt(0).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with the chosen item, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(action));
        idle();
    }

    private <T extends Activity> ActivityController<T> openFromMenu(String title, Class<T> screen) {
        // Built with no intent, so the entries follow the stored preferences and the synced login.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListView entries = menu.findViewById(R.id.menu_list);
        // Stays -1 if no entry has the title; when titles repeat, the last match wins.
        int position = -1;
        for (int i = 0; i < entries.getCount(); i++) {
            if (title.equals(entries.getItemAtPosition(i))) position = i;
        }
        entries.performItemClick(null, position, position);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /**
     * Returns an empty list while there is no adapter. When fewer rows are laid out than the
     * adapter holds, it returns "?", so a waitFor on an exact list keeps waiting instead of
     * matching a partial one.
     */
    private static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        if (rows.getAdapter() == null) return names;
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(text(rows.getChildAt(i), R.id.petty_cash_custom_type_name));
        }
        return rows.getAdapter().getItemCount() == names.size() ? names : List.of("?");
    }

    /**
     * Returns the row's first EditText child and searches no deeper.
     */
    private static EditText editText(View row) {
        ViewGroup group = (ViewGroup) row;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText) return (EditText) group.getChildAt(i);
        }
        throw new AssertionError("no field");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each result row becomes its columns read with getString and joined by spaces, so numbers
     * compare as their text, such as "50".
     */
    private List<String> query(String sql) {
        List<String> rows = new ArrayList<>();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            List<String> fields = new ArrayList<>();
            for (int i = 0; i < c.getColumnCount(); i++) fields.add(c.getString(i));
            rows.add(String.join(" ", fields));
        }
        c.close();
        return rows;
    }

    private void insert(String table, String... pairs) {
        LocalTables.insert(db, table, pairs);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles and checks the condition before checking the 30 second limit, so a condition that
     * turns true on the last round still passes.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // Sleeps for 20 ms in wall-clock time, letting background work move on between
                // checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
