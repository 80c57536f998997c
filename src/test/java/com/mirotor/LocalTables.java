package com.mirotor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import com.mirotor.database.BMODatabase;
import com.mirotor.database.DatabaseHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Standalone mode for a test: the local tables the app's standalone sync creates
 * (BMODatabase.createTB on the DatabaseHelper database) and the settings its login stores, with
 * the rows a sync would have brought inserted by the test.
 */
final class LocalTables {

    private LocalTables() {
    }

    static SQLiteDatabase standalone(String... tables) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("standalone_pos", true)
                .putString("companyid", "1001")
                .putString("currentAdminID", "1")
                .putString("currentAdminUUID", "ad000000-0000-4000-8000-000000000001")
                .commit();
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        for (String table : tables) BMODatabase.createTB(db, table);
        return db;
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
