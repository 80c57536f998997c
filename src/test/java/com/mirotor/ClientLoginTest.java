/*
 * Drives LoginActivity under Robolectric against a TerminalServer that Hosts.terminal() starts on
 * loopback. It covers login and load settings, each with accepted and rejected credentials. Each
 * test opens the screen through openLogin and clicks a button. It then polls with waitFor until
 * the server's reply has been handled on the main looper. Finally it checks the started activity,
 * the latest alert dialog's title and the default SharedPreferences, which are read through
 * mPrefs.
 */
package com.mirotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.mirotor.stubs.TerminalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Client-mode login and load settings through the login screen, against the terminal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClientLoginTest {

    /**
     * A new server is started for each test in setUp and stopped in tearDown.
     */
    private TerminalServer mTerminal;
    private SharedPreferences mPrefs;
    /**
     * Set by openLogin, so each test calls that before touching the screen.
     */
    private LoginActivity mLogin;

    @Before
    public void setUp() throws Exception {
        // Hosts.terminal() also turns standalone mode off and stores the server's address and
        // port, so it runs before any activity is built.
        mTerminal = Hosts.terminal();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Runs even after a failed assertion, so the server is always stopped.
        mTerminal.stop();
    }

    /** J2: LOGIN stores the user's data, opens the menu and fetches the lookup lists. */
    @Test
    public void j2LoginOpensMenuAndStoresLookupLists() throws Exception {
        // admin with 1234 is accepted by the server in these tests; the failure tests use 9999 to
        // get a rejection.
        openLogin("admin", "1234");
        mLogin.findViewById(R.id.btnLogin).performClick();

        // Blocks until the login reply has started the next activity. The assertions then check
        // that it is MenuActivity and that the reply's user data was saved.
        Intent menu = waitForStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("6f1d2a40-0001-4000-8000-000000000001", mPrefs.getString("saved_admin_uuid", ""));
        assertEquals("1", mPrefs.getString("saved_admin_id", ""));
        assertEquals(6, mPrefs.getInt("saved_version", -1));
        assertTrue(mPrefs.getBoolean("saved_logged_in", false));
        assertTrue(mPrefs.getBoolean("saved_show_vehicle", false));

        // The lookup lists are fetched after the menu is started, so the test waits until the
        // customer name list is saved before checking the lists.
        waitFor(() -> mPrefs.contains("saved_customer_name_list"));
        // Entries are joined by ~~, and each entry here is a uuid and a name joined by a comma.
        // The remark and table lists use (^v^) inside an entry, as their checks show.
        assertEquals("6f1d2a40-0001-4000-8000-000000000001,admin~~6f1d2a40-0001-4000-8000-000000000002,waiter",
                mPrefs.getString("saved_admin_list", ""));
        assertEquals("e0000000-0000-4000-8000-000000000001,MYR~~e0000000-0000-4000-8000-000000000002,SGD",
                mPrefs.getString("saved_currency_list", ""));
        // Only the first entry of these lists is pinned, so more entries in the server's data do
        // not break the test.
        assertTrue(mPrefs.getString("saved_task_status_list", "").startsWith("f0000000-0000-4000-8000-000000000001,Open~~"));
        assertTrue(mPrefs.getString("saved_case_type_list", "").startsWith("b0000000-0000-4000-8000-000000000001,Repair~~"));
        assertTrue(mPrefs.getString("saved_remark_templates", "").startsWith("r0000000-0000-4000-8000-000000000001~~LS~~Less spicy(^v^)"));
        assertTrue(mPrefs.getString("saved_table_list", "").startsWith("1(^v^)T1~~2(^v^)T2~~"));
        assertEquals("d0000000-0000-4000-8000-000000000001,Alice Tan~~d0000000-0000-4000-8000-000000000002,Ben Lim",
                mPrefs.getString("saved_customer_name_list", ""));
    }

    /** J2: a wrong password shows "Login failed.", keeps the login screen and no saved login. */
    @Test
    public void j2WrongPasswordShowsLoginFailed() throws Exception {
        openLogin("admin", "9999");
        mLogin.findViewById(R.id.btnLogin).performClick();

        // The rejection shows up as an alert dialog once the reply has been handled.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Login failed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(mLogin).getNextStartedActivity());
        // No saved_username means no login was stored. The login button is still enabled, so
        // another attempt can be made.
        assertFalse(mPrefs.contains("saved_username"));
        assertTrue(mLogin.findViewById(R.id.btnLogin).isEnabled());
    }

    /** J4: load settings asks for the terminal address, stores GET_SETTING's values, then logs in. */
    @Test
    public void j4LoadSettingsStoresSettingsThenLogsIn() throws Exception {
        openLogin("admin", "1234");
        mLogin.findViewById(R.id.login_load_settings).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Set IP Address", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText("127.0.0.1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After GET_SETTING's values are stored, the screen logs in by itself, so the menu is the
        // next started activity.
        Intent menu = waitForStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("127.0.0.1", mPrefs.getString("pos_terminal_ip", ""));
        assertEquals("1001", mPrefs.getString("companyid", ""));
        assertEquals("2001", mPrefs.getString("branchid", ""));
        assertEquals("DEMO", mPrefs.getString("companycode", ""));
        assertEquals("demo-api-key", mPrefs.getString("apikey", ""));
        assertEquals("1", mPrefs.getString("saved_admin_id", ""));
        // The default passed is true, so this fails if the key is missing as well as when it is
        // true.
        assertFalse(mPrefs.getBoolean("saved_sms_server", true));
        assertTrue(mPrefs.getBoolean("saved_logged_in", false));
    }

    /** J4: GET_SETTING for an unknown user shows the terminal's answer, stores nothing, no login. */
    @Test
    public void j4UnknownUserShowsCannotVerify() throws Exception {
        openLogin("admin", "9999");
        mLogin.findViewById(R.id.login_load_settings).performClick();
        // OK is pressed without typing anything into the address dialog, unlike the previous test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Waits until the latest dialog is no longer the address dialog; the new one is the
        // screen's answer to GET_SETTING.
        waitFor(() -> !"Set IP Address".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals("Cannot verify user.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // companyid is one of the values a successful GET_SETTING stores, so its absence shows
        // that nothing was saved.
        assertFalse(mPrefs.contains("companyid"));
        assertNull(shadowOf(mLogin).getNextStartedActivity());
    }

    private void openLogin(String username, String password) throws Exception {
        // setup() runs create, start and resume, so the resume request goes out before the fields
        // are filled.
        mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the version check onResume sends (no version saved yet)
        waitFor(() -> mPrefs.getInt("saved_version", -1) == 6);
        ((EditText) mLogin.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) mLogin.findViewById(R.id.txtPassword)).setText(password);
    }

    private Intent waitForStartedActivity() throws InterruptedException {
        // Peeking leaves the intent queued while polling; getNextStartedActivity then takes it off
        // the queue.
        waitFor(() -> shadowOf(mLogin).peekNextStartedActivity() != null);
        return shadowOf(mLogin).getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1200 times with a 25 ms sleep, about 30 seconds, running posted main-thread
        // work between checks. It does not fail on timeout; the assertions that follow report the
        // problem instead.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // One more idle after the condition holds, so work posted by the handler that made it true
        // runs before the assertions.
        ShadowLooper.idleMainLooper();
    }
}
