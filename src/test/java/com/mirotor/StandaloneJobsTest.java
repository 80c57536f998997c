/*
 * Drives the app's standalone screens and sync code under Robolectric against a BackendServer and
 * a TerminalServer that setUp starts from Hosts and tearDown stops. The registration test walks
 * from LoginActivity to RegisterActivity and hands the result back by hand. The login test reloads
 * the admins by returning from the settings screen. The sync tests call LocalTables and BmoOnline
 * directly and then read the tables DatabaseHelper opens. Background work is driven by waitUntil,
 * which idles the main looper until a condition holds. column yields an empty list while a table
 * is absent, so a poll can start before the table exists.
 */
package com.mirotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.mirotor.database.DatabaseHelper;
import com.mirotor.database.LoginHelper;
import com.mirotor.stubs.BackendServer;
import com.mirotor.stubs.TerminalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Standalone mode against the backend stand-in: register and activate (J5), log in (J3), data
 * sync (J9), also refused.
 */
@RunWith(RobolectricTestRunner.class)
public class StandaloneJobsTest {

    private Application mApp;
    private SharedPreferences mPrefs;
    /**
     * Both servers are set afresh for each test by setUp and stopped in tearDown, whether the test
     * passed or failed.
     */
    private TerminalServer mTerminal;
    private BackendServer mBackend;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        // the login screen asks the terminal for its version in every mode
        mTerminal = Hosts.terminal();
        mBackend = Hosts.backend();
    }

    @After
    public void tearDown() {
        mBackend.stop();
        mTerminal.stop();
    }

    /** J5: register the API key, company and branch; the backend refuses the device. */
    @Test
    public void registerFillsTheDatabaseAndARefusedDeviceFindsTheTrialExpired() throws Exception {
        // a device not registered yet, that has granted phone state
        mPrefs.edit().remove("standalone_pos").remove("apikey").remove("companyid").remove("branchid").commit();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.login_register).performClick();
        // Register is opened for a result; the started intent is kept so the same request intent
        // can be paired with the result later.
        Intent registerIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        // Robolectric records started activities but does not launch them, so RegisterActivity is
        // built here from the captured intent.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
        LinearLayout fields = register.findViewById(R.id.register_main_list);
        // Rows 0, 1 and 2 of the form take the API key, company id and branch id, typed with the
        // values the backend server reports as its own settings, so that it accepts them.
        type(fields, 0, mBackend.setting("apikey"));
        type(fields, 1, mBackend.setting("companyid"));
        type(fields, 2, mBackend.setting("branchid"));
        shadowOf(register).clickMenuItem(R.id.action_register);
        // Registration runs in the background; waitUntil idles the main looper until the activity
        // finishes itself, and fails after 60 seconds.
        waitUntil(register::isFinishing);
        ShadowActivity registerShadow = shadowOf(register);
        // The register result goes back to the login activity with the original request intent, as
        // the system would deliver it.
        shadowOf(login).receiveResult(registerIntent, registerShadow.getResultCode(), registerShadow.getResultIntent());
        // Idling lets whatever the result handler posted run before the assertions read
        // preferences and tables.
        ShadowLooper.idleMainLooper();

        assertTrue(mPrefs.getBoolean("standalone_pos", false));
        assertEquals(mBackend.setting("apikey"), mPrefs.getString("apikey", ""));
        // A saved expiry of 0, not the -1 default, shows the refused device had its trial expiry
        // written, and written as already past.
        assertEquals(0L, mPrefs.getLong(login.getString(R.string.saved_trial_expiry_time), -1));
        SQLiteDatabase db = new DatabaseHelper(mApp).getWritableDatabase();
        assertEquals(List.of("Harbour Road"), column(db, "SELECT branch_name FROM company_branch"));
        assertEquals(List.of("Shop Floor"), column(db, "SELECT locname FROM inventorylocation"));
        // ORDER BY makes each list comparison independent of the order the rows were inserted in.
        assertEquals(List.of("MYR", "SGD"), column(db, "SELECT code FROM currencies ORDER BY code"));
        assertEquals(List.of("Stand-in Trading Sdn Bhd"), column(db, "SELECT companyname FROM companyinfo"));
        assertEquals(List.of("cashier", "manager"), column(db, "SELECT username FROM AdminTemp ORDER BY username"));
        // shown searches every view in the activity's window for a TextView with exactly this
        // text.
        assertTrue(shown(login, "Trial period has expired. Please activate to continue"));
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_activate).getVisibility());

        // the backend's payment check refuses too: its answer is kept, and the device stays unpaid
        login.findViewById(R.id.login_activate).performClick();
        // Idling lets the payment check's answer be handled before its effects are read.
        ShadowLooper.idleMainLooper();
        // Only checks that an answer was stored; the device counts as unpaid because the activate
        // button stays visible and login stays disabled.
        assertFalse(mPrefs.getString("paid", "").isEmpty());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_activate).getVisibility());
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
    }

    /** J3: a registered device in its trial logs in with the admins the backend served. */
    @Test
    public void loginChecksTheAdminsTheBackendServedAndOpensTheMenu() throws Exception {
        // what a registration leaves: the trial's expiry time
        mPrefs.edit().putLong(mApp.getString(R.string.saved_trial_expiry_time),
                System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000).commit();
        // Built only after the future expiry is saved, so the screen starts inside the trial; the
        // 30 days come to 2,592,000,000 ms, computed in long because that exceeds int's range.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // back from the settings a standalone device reloads its company data and admins
        login.showSetup(null);
        // showSetup starts the settings screen for a result; returning RESULT_CANCELED with no
        // data is enough to trigger the reload.
        Intent settings = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Cleared so that the getNextStartedActivity checks below see only launches made by the
        // login button.
        shadowOf(login).clearNextStartedActivities();
        SQLiteDatabase db = new DatabaseHelper(mApp).getWritableDatabase();
        // Polls until both served admins are in AdminTemp; column returns empty while the table is
        // missing, so the poll never throws.
        waitUntil(() -> column(db, "SELECT username FROM AdminTemp").size() == 2);
        EditText username = login.findViewById(R.id.txtUsername);
        EditText password = login.findViewById(R.id.txtPassword);

        username.setText("manager");
        password.setText("1111");
        login.findViewById(R.id.btnLogin).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(login, "Invalid Login"));
        // A wrong password starts nothing: no activity is queued.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        password.setText("4321");
        login.findViewById(R.id.btnLogin).performClick();
        // Read straight after the click with no idling, so the menu is started within the click
        // itself.
        Intent menu = shadowOf(login).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("5b0e7c10-0001-4000-8000-000000000001", mPrefs.getString("currentAdminUUID", ""));
        assertEquals("1", mPrefs.getString("currentAdminID", ""));
        assertTrue(mPrefs.getBoolean(login.getString(R.string.saved_logged_in), false));
    }

    /** J9: the menu's data sync sends the device's new records and brings the backend's in. */
    @Test
    public void dataSyncSendsNewRecordsAndBringsInTheBackendsRecords() throws Exception {
        // a registered device, logged in: its registration loaded the company data
        LoginHelper.initializeStandaloneDatabase(mApp, mBackend.setting("apikey"), mBackend.setting("branchid"));
        mPrefs.edit().putString("currentAdminID", "1").commit();
        // a category, an item and its price made on the device, not sent yet
        SQLiteDatabase db = new DatabaseHelper(mApp).getWritableDatabase();
        // offline = 1 marks each of these three rows as made on the device and not sent; after the
        // sync the category reads offline 0.
        db.insert("itemcategory", null, values("categoryuuid", "5b0e7c10-00f0-4000-8000-000000000001",
                "category", "Desserts", "description", "Cold sweets", "instruction", "", "companyid", "1001",
                "pos_display", "1", "disable", "0", "offline", "1"));
        db.insert("inventoryitem", null, values("itemuuid", "5b0e7c10-00f1-4000-8000-000000000001",
                "itemcode", "S001", "itemdesc", "Cendol & Ice", "categoryuuid", "5b0e7c10-00f0-4000-8000-000000000001",
                "companyid", "1001", "status", "1", "offline", "1"));
        db.insert("itemprice", null, values("priceuuid", "5b0e7c10-00f2-4000-8000-000000000001",
                "itemuuid", "5b0e7c10-00f1-4000-8000-000000000001", "locuuid", "5b0e7c10-0004-4000-8000-000000003001",
                "price", "5.50", "companyid", "1001", "offline", "1"));

        // sync returns its messages in order; only the last one, the outcome, is checked.
        assertEquals("Data sync complete", last(LocalTables.sync()));

        // Desserts now has offline 0 beside the backend's two categories, so it was sent and
        // marked as sent.
        assertEquals(List.of("Desserts|0", "Drinks|0", "Meals|0"),
                column(db, "SELECT category || '|' || offline FROM itemcategory ORDER BY category"));
        assertEquals(List.of("Cendol & Ice", "Fried Rice", "Hot Coffee", "Iced Lemon Tea", "Lunch Set"),
                column(db, "SELECT itemdesc FROM inventoryitem ORDER BY itemdesc"));
        // The order 3.8 to 12 is numeric, whereas text order would put 12 first, so prices are
        // held as numbers; the inserted 5.50 reads back as 5.5.
        assertEquals(List.of("3.8", "4.5", "5.5", "9.9", "12"), column(db, "SELECT price FROM itemprice ORDER BY price"));
        assertEquals(List.of("Ahmad Faizal", "Tan Mei Ling"), column(db, "SELECT comname FROM customer ORDER BY comname"));
        assertEquals(List.of("Cash", "Credit Card", "Debit Card", "E-Wallet"),
                column(db, "SELECT payment_type FROM pos_payment_type ORDER BY payment_type"));
        assertEquals(List.of("Entrance", "T1", "T2", "T3"), column(db, "SELECT pos_layout_name FROM pos_layout ORDER BY pos_layout_name"));
        assertEquals(List.of("Cup", "Plate"), column(db, "SELECT unitname FROM unit ORDER BY unitname"));
        assertEquals(List.of("cashier", "manager"), column(db, "SELECT username FROM admin ORDER BY username"));
        assertEquals("5b0e7c10-0004-4000-8000-000000003001", mPrefs.getString("locuuid", ""));
        assertFalse(column(db, "SELECT category_desc FROM category_display").isEmpty());
    }

    /** J9: a sync the backend refuses (a mistyped API key) says so and keeps the local tables. */
    @Test
    public void refusedDataSyncKeepsTheLocalTables() throws Exception {
        // synced returns a database already filled by one successful sync against this backend.
        SQLiteDatabase db = LocalTables.synced(mBackend);
        // Only the API key changes, so the next sync's request is the one the backend refuses.
        mPrefs.edit().putString("apikey", "bk-mistyped").commit();

        assertEquals("Data sync failed: the backend refused the request", last(LocalTables.sync()));
        // These lists equal what the first sync left, so the refusal emptied no table.
        assertEquals(List.of("Fried Rice", "Hot Coffee", "Iced Lemon Tea", "Lunch Set"),
                column(db, "SELECT itemdesc FROM inventoryitem ORDER BY itemdesc"));
        assertEquals(List.of("Drinks", "Meals"), column(db, "SELECT category FROM itemcategory ORDER BY category"));
        assertEquals(List.of("Ahmad Faizal", "Tan Mei Ling"), column(db, "SELECT comname FROM customer ORDER BY comname"));
    }

    /** J9: the receives the device lacks are asked for 20 at a time; 45 take three requests. */
    @Test
    public void dataSyncAsksForMissingReceivesTwentyAtATime() throws Exception {
        SQLiteDatabase db = LocalTables.synced(mBackend);
        // temp_table is emptied and refilled with 45 receive UUIDs, R1 to R45, as the receives the
        // device lacks.
        db.delete("temp_table", null, null);
        for (int i = 1; i <= 45; i++) db.insert("temp_table", null, values("tempuuid", "R" + i, "dateupdate", "2026-12-01"));
        // importInventoryReceive returns how many requests it made: 45 in batches of 20 is 20, 20
        // and 5, so 3; both listener callbacks are ignored.
        assertEquals(3, BmoOnline.importInventoryReceive(db, mBackend.setting("apikey"), new BmoOnline.OnActionCompleteListener() {
            @Override
            public void onActionComplete(String msg, boolean issuccess) {
            }

            @Override
            public void onActionComplete(String msg) {
            }
        }));
    }

    private static String last(List<String> messages) {
        // Throws IndexOutOfBoundsException on an empty list.
        return messages.get(messages.size() - 1);
    }

    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        // Pairs are read as column then value, all as strings; an odd count makes pairs[i + 1]
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        return values;
    }

    /** The register form's rows: a label and an edit box whose id the form replaces. */
    private static void type(LinearLayout fields, int row, String text) {
        // Each row is a ViewGroup; every EditText in it gets the text, so the ids the form assigns
        // never need to be known.
        ViewGroup line = (ViewGroup) fields.getChildAt(row);
        for (int i = 0; i < line.getChildCount(); i++) {
            if (line.getChildAt(i) instanceof EditText) ((EditText) line.getChildAt(i)).setText(text);
        }
    }

    /** The first column of the query's rows; none while the table is not there yet. */
    private static List<String> column(SQLiteDatabase db, String sql) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) values.add(cursor.getString(0));
        } catch (SQLiteException e) {
            // Drops rows read before the error, so the result is all-or-nothing.
            values.clear();
        }
        return values;
    }

    private static boolean shown(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static boolean find(View view, String text) {
        // contentEquals compares against any CharSequence, including styled text, not only String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Lets the background requests and what they post back to the main thread run. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 60 seconds from the first check.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" before another round once the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            // The pause gives background threads time to progress and post their results.
            Thread.sleep(50);
        }
    }
}
