/*
 * Drives the login, main menu and settings screens under Robolectric and checks which menu entries
 * appear, what each one starts, what the settings screens store, and the logout after inactivity.
 * A TerminalServer is started before each test and stopped after it. login() clicks through the
 * login screen and polls for the menu intent. setup(), open() and headerRows() walk from the
 * login's Setup button through the settings' root to a sub-screen, and field() and country() pick
 * company header rows by position. The tests share the default SharedPreferences: they write to
 * them to set up a case and read them to check what a screen saved.
 */
package com.mirotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.mirotor.stubs.TerminalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J6 settings, J7 inactivity logout, J8 main menu (client mode against the terminal stand-in). */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /**
     * A fresh server for each test, from Hosts.terminal() in setUp, stopped again in tearDown.
     */
    private TerminalServer mTerminal;
    /**
     * The application's default preferences; the assertions read values that the screens
     * themselves wrote here, such as saved_logged_in and layout_scale.
     */
    private SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        mTerminal = Hosts.terminal();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Stops the server after every test, so the next setUp starts its own.
     */
    @After
    public void tearDown() {
        mTerminal.stop();
    }

    /** Logs in on the login screen; returns the intent it starts the menu with. */
    private Intent login(String username, String password) throws Exception {
        // setup() creates, starts and resumes the activity, so its views exist before the fields
        // are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        // The login's answer comes back after the click rather than during it, so the loop below
        // polls for the started activity instead of reading it once.
        login.findViewById(R.id.btnLogin).performClick();
        // The 30 second limit is wall-clock time, because the loop waits with Thread.sleep rather
        // than advancing Robolectric's clock.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Runs the work posted to the main thread, so a finished login can start its next
            // activity before getNextStartedActivity is checked.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) {
                // The first activity the login starts must be the menu; any other class fails here
                // instead of being skipped.
                assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
                return next;
            }
            Thread.sleep(50);
        }
        // Reached only when 30 seconds pass with no activity started.
        throw new AssertionError("the login opened no menu");
    }

    /**
     * Casts every item to String, so the menu's adapter must hold plain strings; index order is
     * the order shown.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add((String) list.getItemAtPosition(i));
        }
        return titles;
    }

    /** Taps Setup on the login screen; returns the settings it opens. */
    private static SettingsActivity setup(LoginActivity login) {
        // Searches the whole decor view by visible text; if nothing matches, get(0) throws rather
        // than failing with a message.
        ArrayList<View> found = new ArrayList<>();
        login.getWindow().getDecorView().findViewsWithText(found, "Setup", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Robolectric only records a started intent, so the settings activity is built from that
        // intent here.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private static Fragment shown(SettingsActivity settings) {
        // The fragment now in the content container, which is the settings screen currently
        // displayed; it changes as entries open and the back stack pops.
        return settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks the root settings entry with this title; returns the screen it opens. */
    private static Fragment open(SettingsActivity settings, String title) {
        // Only the root screen is searched, so this expects the root fragment to be showing;
        // callers pop back to it between entries.
        PreferenceScreen root = ((PreferenceFragmentCompat) shown(settings)).getPreferenceScreen();
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            // contentEquals compares the String with the CharSequence title by content.
            if (title.contentEquals(root.getPreference(i).getTitle())) {
                root.getPreference(i).performClick();
                // The click posts the fragment transaction; idling runs it so shown() returns the
                // new screen and not the root.
                ShadowLooper.idleMainLooper();
                return shown(settings);
            }
        }
        throw new AssertionError("no settings entry " + title);
    }

    /** Opens the Company Header from the settings' root; returns its rows. */
    private static LinearLayout headerRows(SettingsActivity settings) {
        // Expects the Company Header screen's view to contain company_info_layout, whose children
        // are the header rows.
        return open(settings, "Company Header").getView().findViewById(R.id.company_info_layout);
    }

    /** Saves the company header shown, which closes the settings; returns its rows opened again. */
    private static LinearLayout savedHeaderOpenedAgain(SettingsActivity settings) {
        // Save is expected to finish the activity, so the reopened header is built in a new
        // SettingsActivity.
        settings.findViewById(R.id.company_info_save).performClick();
        assertTrue(settings.isFinishing());
        // Built with no intent, so whatever the new screen shows can only come from what the save
        // stored.
        return headerRows(Robolectric.buildActivity(SettingsActivity.class).setup().get());
    }

    /** The text field of a company header row (its id is generated per row). */
    private static EditText field(LinearLayout rows, int row) {
        // Each row is a LinearLayout whose second child is the text field, so rows are reached by
        // index rather than by id.
        return (EditText) ((LinearLayout) rows.getChildAt(row)).getChildAt(1);
    }

    /** The Country spinner, the company header's last row. */
    private static Spinner country(LinearLayout rows) {
        // Depends on the country row staying last; a row added after it would change which spinner
        // is found.
        return rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.form_detail_spinner_value);
    }

    /**
     * android.R.id.button1 is the dialog's positive button; idling afterwards lets work its
     * listener posts finish before the caller asserts.
     */
    private static void clickOk(Dialog dialog) {
        dialog.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void j8_eachMenuEntryOpensItsActivity() throws Exception {
        // Logs in as admin against the terminal server and keeps the intent that opens the menu.
        Intent menuIntent = login("admin", "1234");
        // The staff list the client-mode login fetches with its look-ups; the receipt reads it.
        mPrefs.edit().putString(RuntimeEnvironment.getApplication().getString(R.string.saved_admin_list),
                "6f1d2a40-0001-4000-8000-000000000001,Admin~~6f1d2a40-0001-4000-8000-000000000002,Waiter").commit();
        // The menu is built after the staff list is stored, so it can be read when the receipt
        // screen opens below.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
        ListView list = menu.findViewById(R.id.menu_list);

        // admin has job sheets, pets and vehicles on; petty cash and the floor plan are standalone only
        Class<?>[] expected = {ReceiptActivity.class, ReceiptListActivity.class, LayoutActivity.class,
                ItemListActivity.class, CategoryListActivity.class, ItemUnitListActivity.class,
                CustomerListActivityTest.class, CaseListActivity.class, JobSheetListActivity.class,
                PetListActivity.class, PetJobSheetListActivity.class, VehicleListActivity.class,
                PrinterActivity.class, PrinterCategoryActivity.class, ReportSearchActivity.class,
                ImageUploadActivity.class, LoginActivity.class};
        // The entry count must match exactly, so an extra or missing entry fails before any entry
        // is clicked.
        assertEquals(expected.length, list.getCount());
        // each screen's terminal requests run once it is up, as its replies would come after it is drawn
        List<Runnable> requests = new ArrayList<>();
        // From here on, AsyncTask work is queued in requests instead of running, so it runs only
        // after the screen has been set up.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        // Stops before the last entry, which logs out and is checked separately at the end.
        for (int i = 0; i < expected.length - 1; i++) {
            // A null view is passed, and the position doubles as the row id.
            list.performItemClick(null, i, i);
            Intent next = shadowOf(menu).getNextStartedActivity();
            // The entry's title is the failure message, so a mismatch names the entry that started
            // the wrong class.
            assertEquals(list.getItemAtPosition(i).toString(), expected[i].getName(), next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) expected[i], next).setup().get();
            ShadowLooper.idleMainLooper();
            // A request that runs can queue more, so the queue is drained until empty, idling
            // after each so its results reach the screen.
            while (!requests.isEmpty()) {
                requests.remove(0).run();
                ShadowLooper.idleMainLooper();
            }
            // A screen that finished itself, for example on an error from its requests, fails here
            // under its own class name.
            assertFalse(expected[i].getSimpleName(), screen.isFinishing());
        }
        // Entry 1, the receipt list, is started with no extras at all.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(menu).getNextStartedActivity().getExtras());
        // Entry 2 starts the floor plan in SHOW_RECEIPT mode; the default of -1 makes a missing
        // extra fail.
        list.performItemClick(null, 2, 2);
        assertEquals(LayoutActivity.Mode.SHOW_RECEIPT.ordinal(),
                shadowOf(menu).getNextStartedActivity().getIntExtra(LayoutActivity.INTENT_MODE, -1));

        // The last entry logs out: it starts the login, clears saved_logged_in (a default of true
        // makes an absent key fail) and finishes the menu.
        list.performItemClick(null, expected.length - 1, expected.length - 1);
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertFalse(mPrefs.getBoolean("saved_logged_in", true));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void j8_entriesFollowTheSavedPreferences() throws Exception {
        // waiter has job sheets, pets and vehicles off, and lacks the payment permission
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, login("waiter", "1111")).setup().get();
        // The login stored the payment permission as false; with a default of true, only a written
        // false passes.
        assertFalse(mPrefs.getBoolean("saved_enable_payment", true));
        List<String> shown = titles(menu.findViewById(R.id.menu_list));
        assertTrue(shown.contains("New Receipt"));
        for (String hidden : new String[]{"Job Sheets", "Pets", "Pet Job Sheets", "Vehicles", "Petty Cash", "Petty Cash Types"}) {
            assertFalse(hidden, shown.contains(hidden));
        }

        // Standalone mode comes from this preference, and a menu built afterwards reads it afresh.
        mPrefs.edit().putBoolean("standalone_pos", true).commit();
        // Built with no intent, so its entries follow the stored preferences alone.
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.menu_list);
        // The index is found by title, because the entry's position shifts with whichever entries
        // are on.
        int pettyCash = titles(list).indexOf("Petty Cash");
        assertTrue(titles(list).containsAll(List.of("Petty Cash Types", "Floor Plan", "Job Sheets")));
        list.performItemClick(null, pettyCash, pettyCash);
        assertEquals(PettyCashListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j6_eachSettingsScreenOpensAndAChangedValueIsRead() {
        // Settings are reached through the login's Setup button, as a user would reach them before
        // logging in.
        SettingsActivity settings = setup(Robolectric.buildActivity(LoginActivity.class).setup().get());
        PreferenceScreen root = ((PreferenceFragmentCompat) shown(settings)).getPreferenceScreen();
        // The root holds eight entries, and each one is opened in turn below.
        assertEquals(8, root.getPreferenceCount());
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            Preference entry = root.getPreference(i);
            // Each entry must open exactly the fragment class it declares; popping the back stack
            // afterwards returns to the root, so open() finds the next entry.
            assertEquals(entry.getFragment(), open(settings, entry.getTitle().toString()).getClass().getName());
            settings.getSupportFragmentManager().popBackStackImmediate();
        }

        // a list shows the label of its stored value
        PreferenceFragmentCompat sync = (PreferenceFragmentCompat) open(settings, "Data & Sync");
        assertEquals("3 hours", sync.findPreference("sync_frequency").getSummary().toString());
        settings.getSupportFragmentManager().popBackStackImmediate();

        // the layout scale's seek bar stores the int the floor plan reads
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) open(settings, "General");
        Preference scale = general.findPreference("layout_scale");
        // Clicking the entry opens its seek bar dialog as a DialogFragment under the tag looked up
        // below; idling lets the fragment transaction run first.
        scale.performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(
                "com.mirotor.helper.BasePreferenceFragment.SEEK_BAR_PREFERENCE_TAG")).getDialog();
        ((SeekBar) dialog.findViewById(R.id.dialog_seek_bar_preference_seek_bar)).setProgress(10);
        clickOk(dialog);
        assertEquals(150, mPrefs.getInt("layout_scale", 100));
        assertEquals("150 %", scale.getSummary().toString());
        // Back to the root so headerRows can open the Company Header from there.
        settings.getSupportFragmentManager().popBackStackImmediate();

        // the company header is saved and read back when it opens again
        LinearLayout rows = headerRows(settings);
        // Rows 0 and 7 are edited, and the same rows are read back after the save and reopen.
        field(rows, 0).setText("Acme Trading");
        field(rows, 7).setText("Springfield");
        rows = savedHeaderOpenedAgain(settings);
        assertEquals("Acme Trading", field(rows, 0).getText().toString());
        assertEquals("Springfield", field(rows, 7).getText().toString());
    }

    @Test
    public void j7_inactivityLogsOutAfterTheTimeout() throws Exception {
        // the timeout is set on the settings' General screen
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((PreferenceFragmentCompat) open(settings, "General")).findPreference("mirotor_timeout").performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("2000");
        clickOk(dialog);

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, login("admin", "1234")).setup().get();
        // idleFor advances the main looper's clock and runs what falls due, so 1500 ms pass
        // without the 2000 ms timeout firing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The interaction restarts the count, so the timeout now falls 2000 ms after this point,
        // not 500 ms later.
        menu.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        // At 1900 ms after the interaction, no dialog has appeared and the session is still logged
        // in.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(mPrefs.getBoolean("saved_logged_in", false));

        // 1900 + 100 reaches the 2000 ms timeout, so the logout dialog shows now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("User inactivity detected, you will be logged out", shadowOf(logout).getMessage().toString());
        // The logged-in flag is already cleared when the dialog shows, before OK is pressed.
        assertFalse(mPrefs.getBoolean("saved_logged_in", true));
        clickOk(logout);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(menu.isFinishing());
        // the login replaces the whole session: Back leaves no menu behind it
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Only the two flags are masked, so other flags on the intent do not affect the check.
        assertEquals(clear, next.getFlags() & clear);
    }

    /** An expired standalone device set offline in Setup logs in offline; its menu offers no Settings to set standalone back. */
    @Test
    public void j8_offlineMenuOfAnExpiredDeviceHasNoSettings() throws Exception {
        // A standalone device with a saved username, and no login session.
        mPrefs.edit().putBoolean("standalone_pos", true).putString("saved_username", "admin").commit();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // The login button starts disabled on this device, so the login is only possible after the
        // Setup step below.
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        SettingsActivity settings = setup(login);
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) open(settings, "General");
        // Clicks the standalone_pos entry and then the pos_terminal_offline entry on the General
        // screen.
        general.findPreference("standalone_pos").performClick();
        general.findPreference("pos_terminal_offline").performClick();
        // The login is paused, given a cancelled result for the settings intent, and resumed, as
        // it would be on coming back from settings.
        controller.pause();
        shadowOf(login).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);
        controller.resume();
        // The menu intent is read straight after the click with no polling, so the offline login
        // starts the menu without waiting on any server.
        login.findViewById(R.id.btnLogin).performClick();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertFalse(titles(menu.findViewById(R.id.menu_list)).contains("Settings"));
    }

    /**
     * The login's Setup → Company Header on a fresh standalone device and after a Data Sync lists
     * the bundled countries; an edit and a picked country save.
     */
    @Test
    public void j6_companyHeaderOpensAndSavesAfterADataSync() throws Exception {
        // The number of countries bundled as resources; the spinner must list all of them, both
        // before and after the sync.
        int countries = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.countries).length;
        mPrefs.edit().putBoolean("standalone_pos", true).commit();
        // Checked first on a fresh standalone device, before any data sync has run.
        assertEquals(countries, country(headerRows(setup(Robolectric.buildActivity(LoginActivity.class).setup().get()))).getCount());
        // Started in this test only, and stopped in finally, so a failed assertion still stops it.
        com.mirotor.stubs.BackendServer backend = Hosts.backend();
        try {
            // Runs the data sync against this backend before the header is opened a second time.
            LocalTables.synced(backend);
            SettingsActivity settings = setup(Robolectric.buildActivity(LoginActivity.class).setup().get());
            LinearLayout rows = headerRows(settings);
            field(rows, 0).setText("Harbour Trading");
            assertEquals(countries, country(rows).getCount());
            // Position 3 is expected to be read back as Brazil after the save.
            country(rows).setSelection(3);
            // Idling lets the selection reach the spinner's listener before Save is pressed.
            ShadowLooper.idleMainLooper();
            rows = savedHeaderOpenedAgain(settings);
            assertEquals("Harbour Trading", field(rows, 0).getText().toString());
            assertEquals("Brazil", country(rows).getSelectedItem());
        } finally {
            backend.stop();
        }
    }
}
