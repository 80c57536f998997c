package com.mirotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.mirotor.database.DatabaseHelper;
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
 * sync (J9).
 */
@RunWith(RobolectricTestRunner.class)
public class StandaloneJobsTest {

    private Application mApp;
    private SharedPreferences mPrefs;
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
        Intent registerIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
        LinearLayout fields = register.findViewById(R.id.register_main_list);
        type(fields, 0, mBackend.setting("apikey"));
        type(fields, 1, mBackend.setting("companyid"));
        type(fields, 2, mBackend.setting("branchid"));
        shadowOf(register).clickMenuItem(R.id.action_register);
        waitUntil(register::isFinishing);
        ShadowActivity registerShadow = shadowOf(register);
        shadowOf(login).receiveResult(registerIntent, registerShadow.getResultCode(), registerShadow.getResultIntent());
        ShadowLooper.idleMainLooper();

        assertTrue(mPrefs.getBoolean("standalone_pos", false));
        assertEquals(0L, mPrefs.getLong(login.getString(R.string.saved_trial_expiry_time), -1));
        SQLiteDatabase db = new DatabaseHelper(mApp).getWritableDatabase();
        assertEquals(List.of("Harbour Road"), column(db, "SELECT branch_name FROM company_branch"));
        assertEquals(List.of("Shop Floor"), column(db, "SELECT locname FROM inventorylocation"));
        assertEquals(List.of("MYR", "SGD"), column(db, "SELECT code FROM currencies ORDER BY code"));
        assertEquals(List.of("Stand-in Trading Sdn Bhd"), column(db, "SELECT companyname FROM companyinfo"));
        assertEquals(List.of("cashier", "manager"), column(db, "SELECT username FROM AdminTemp ORDER BY username"));
        assertTrue(shown(login, "Trial period has expired. Please activate to continue"));
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_activate).getVisibility());
    }

    /** The register form's rows: a label and an edit box whose id the form replaces. */
    private static void type(LinearLayout fields, int row, String text) {
        ViewGroup line = (ViewGroup) fields.getChildAt(row);
        for (int i = 0; i < line.getChildCount(); i++) {
            if (line.getChildAt(i) instanceof EditText) ((EditText) line.getChildAt(i)).setText(text);
        }
    }

    private static List<String> column(SQLiteDatabase db, String sql) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) values.add(cursor.getString(0));
        }
        return values;
    }

    private static boolean shown(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static boolean find(View view, String text) {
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
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
