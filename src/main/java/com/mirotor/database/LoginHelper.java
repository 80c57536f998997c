/*
 * Prepares the local database for a standalone login. It creates and checks four tables and
 * empties currencies. It then pulls company info, branches, locations and currencies for the
 * company, in that order. Finally it posts the company key and branch id to the server and hands
 * the admin reply to writeAdmin.
 */
package com.mirotor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirotor.BmoOnline;

public class LoginHelper {
    public static void initializeStandaloneDatabase(Context context, String companyId, String branchId) {
        String param = "key=" + companyId + "&branchid=" + branchId;
        BmoOnline bmo = new BmoOnline();
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase mDatabase = databaseHelper.getWritableDatabase();
        BMODatabase.createTB(mDatabase, "companyinfo");
        BMODatabase.createTB(mDatabase, "company_branch");
        BMODatabase.createTB(mDatabase, "inventorylocation");
        BMODatabase.createTB(mDatabase, "currencies");

        BMODatabase.isTableStructureIntact(mDatabase, "companyinfo");
        BMODatabase.isTableStructureIntact(mDatabase, "company_branch");
        BMODatabase.isTableStructureIntact(mDatabase, "inventorylocation");
        BMODatabase.isTableStructureIntact(mDatabase, "currencies");
        try {
            // Currencies are cleared before importCurrencies, so a repeat login does not keep
            // earlier rows alongside the new ones.
            mDatabase.execSQL("DELETE FROM currencies");
        } catch (Exception e) {
            e.toString();
        }

        BmoOnline.syncCompanyInfo(mDatabase, companyId);
        BmoOnline.getCompanyBranch(mDatabase, companyId);
        BmoOnline.importLocation(mDatabase, companyId);
        BmoOnline.importCurrencies(mDatabase, companyId);
        BmoOnline.ServerRequest r = new BmoOnline.ServerRequest(result -> bmo.writeAdmin(context, result));
        r.execute("https://api.posvendor.example/API/get_admin_android.php", "Post", param);

    }
}
