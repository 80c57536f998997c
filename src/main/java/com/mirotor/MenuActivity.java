/*
 * Builds two parallel lists, titles and intents, through addEntry, shows the titles in a ListView
 * and, on a click, starts the intent at the same position. Which entries appear depends on
 * isStandalone and on the saved show flags for the optometrist, pet and vehicle modules. Log Out
 * does not just start the login screen; it first clears the logged-in flag.
 */
package com.mirotor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mirotor.helper.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The main menu the login opens. Each entry starts one module; what is listed follows the
 * preferences the login saved.
 */
public class MenuActivity extends BaseActivity {

    /**
     * Always the same length and order as mIntents; a click position indexes both lists.
     */
    private final List<String> mTitles = new ArrayList<>();
    private final List<Intent> mIntents = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        addEntry("New Receipt", ReceiptActivity.class);
        addEntry("Receipts", ReceiptListActivity.class);
        // The key is written as a literal equal to LayoutActivity.INTENT_MODE, so the two must
        // change together. Ordinal 0 opens the tables in the mode that shows receipts.
        addEntry("Tables", LayoutActivity.class).putExtra(
                "com.MiroTor.LayoutActivity.INTENT_MODE", LayoutActivity.Mode.SHOW_RECEIPT.ordinal());
        addEntry("Items", ItemListActivity.class);
        addEntry("Categories", CategoryListActivity.class);
        addEntry("Units", ItemUnitListActivity.class);
        addEntry("Customers", CustomerListActivityTest.class);
        addEntry("Cases", CaseListActivity.class);
        // Job sheets are always listed in standalone mode; otherwise they appear only when the
        // optometrist flag was saved as true, and it defaults to false.
        if (isStandalone || mSharedPreferences.getBoolean(getString(R.string.saved_show_optometrist), false)) {
            addEntry("Job Sheets", JobSheetListActivity.class);
        }
        if (mSharedPreferences.getBoolean(getString(R.string.saved_show_pet), false)) {
            addEntry("Pets", PetListActivity.class);
            addEntry("Pet Job Sheets", PetJobSheetListActivity.class);
        }
        if (mSharedPreferences.getBoolean(getString(R.string.saved_show_vehicle), false)) {
            addEntry("Vehicles", VehicleListActivity.class);
        }
        // Petty cash keeps its book only in the standalone tables.
        if (isStandalone) {
            addEntry("Petty Cash", PettyCashListActivity.class);
            addEntry("Petty Cash Types", PettyCashCustomTypeListActivity.class);
        }
        addEntry("Printer", PrinterActivity.class);
        addEntry("Printer Categories", PrinterCategoryActivity.class);
        addEntry("Reports", ReportSearchActivity.class);
        addEntry("Image Upload", ImageUploadActivity.class);
        // The floor plan saves its floors only in the standalone tables.
        if (isStandalone) {
            addEntry("Floor Plan", LayoutEditActivity.class);
            addEntry("Data Sync", DataSyncActivity.class);
        }
        addEntry("Log Out", LoginActivity.class);

        ListView listView = findViewById(R.id.menu_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mTitles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = mIntents.get(position);
                // Log Out is recognised by its target class rather than its position, because the
                // number of entries above it varies.
                if (LoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    logOut();
                    return;
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Appends to both lists at once so their positions stay aligned, and returns the intent so a
     * caller can add extras. The call order is the display order.
     */
    private Intent addEntry(String title, Class<?> activity) {
        Intent intent = new Intent(this, activity);
        mTitles.add(title);
        mIntents.add(intent);
        return intent;
    }

    private void logOut() {
        // Clears the saved logged-in flag before the login screen starts, and finishes the menu so
        // that back does not return to it.
        mSharedPreferences.edit().putBoolean(getString(R.string.saved_logged_in), false).apply();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
