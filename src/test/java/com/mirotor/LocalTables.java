package com.mirotor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.mirotor.database.DatabaseHelper;
import com.mirotor.database.LoginHelper;
import com.mirotor.stubs.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Standalone mode for a test as a user gets there: a device registered with the backend
 * stand-in, in its trial, logged in through the login screen, after the menu's Data Sync. The
 * tables are the ones the app makes; a rule test may add rows to them.
 */
final class LocalTables {

    private LocalTables() {
    }

    /** Registered, logged in as manager and synced; the database the app keeps. */
    static SQLiteDatabase synced(BackendServer backend) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // what a registration leaves: the backend's company data and admins, and the trial's expiry
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(context.getString(R.string.saved_trial_expiry_time), System.currentTimeMillis() + 86400000L)
                .commit();
        LoginHelper.initializeStandaloneDatabase(context, backend.setting("apikey"), backend.setting("branchid"));
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        Screens.await(() -> count(db, "AdminTemp") > 0);
        LoginActivity login = Screens.open(LoginActivity.class, new Intent(context, LoginActivity.class)).get();
        ((EditText) login.findViewById(R.id.txtUsername)).setText("manager");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("4321");
        login.findViewById(R.id.btnLogin).performClick();
        shadowOf(login).getNextStartedActivity();
        sync();
        return db;
    }

    /** The menu's Data Sync, until it reports its end; returns what it reported. */
    static List<String> sync() throws InterruptedException {
        Intent intent = Screens.menuEntry("Data Sync");
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // BmoOnline's requests wait a second (ServerRequest) or a tenth (MakeNetworkCall) before
        // they go out, and an interrupt cuts that wait short; the tasks still run one at a time
        ShadowPausedAsyncTask.overrideExecutor(task -> worker.execute(() -> {
            Thread.currentThread().interrupt();
            task.run();
            Thread.interrupted();
        }));
        List<String> reported = new ArrayList<>();
        try {
            DataSyncActivity dataSync = Robolectric.buildActivity(DataSyncActivity.class, intent).setup().get();
            ListAdapter messages = ((ListView) dataSync.findViewById(R.id.data_sync_list)).getAdapter();
            Screens.await(() -> {
                int n = messages.getCount();
                return n > 0 && String.valueOf(messages.getItem(n - 1)).startsWith("Data sync");
            });
            for (int i = 0; i < messages.getCount(); i++) reported.add(String.valueOf(messages.getItem(i)));
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
            worker.shutdown();
        }
        return reported;
    }

    private static int count(SQLiteDatabase db, String table) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM [" + table + "]", null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Inserts a row as the sync writes one: a value (empty unless given) for every column, the
     * given ones as column, value pairs.
     */
    static void insert(SQLiteDatabase db, String table, String... pairs) {
        Map<String, String> values = new LinkedHashMap<>();
        Cursor columns = db.rawQuery("PRAGMA table_info([" + table + "])", null);
        while (columns.moveToNext()) values.put(columns.getString(columns.getColumnIndex("name")), "");
        columns.close();
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        List<String> names = new ArrayList<>();
        for (String name : values.keySet()) names.add("[" + name + "]");
        db.execSQL("INSERT INTO [" + table + "] (" + String.join(",", names) + ") VALUES ("
                + String.join(",", Collections.nCopies(names.size(), "?")) + ")", values.values().toArray());
    }
}
