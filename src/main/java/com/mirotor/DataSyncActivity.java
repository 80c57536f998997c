package com.mirotor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mirotor.database.Category;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.database.LoginHelper;
import com.mirotor.database.PettyCash;
import com.mirotor.helper.BaseActivity;

/**
 * Standalone data sync, opened from the menu. The device's new records go to the backend first
 * (BmoOnline's uploads; importItemTemp uploads the items, uploadReceipt the receipts). Then clearDB
 * empties the downloaded tables and the imports fill them again from the backend, in clearDB's
 * order, beginning with what LoginHelper.initializeStandaloneDatabase loads. Items come through
 * importItemBatch rather than importItem (both fill inventoryitem): it reads every field uploadItem
 * sends. Each message the uploads and imports report is listed as it comes. A backend that
 * refuses the uploads gets no downloads either, so the local tables stay as they were.
 */
public class DataSyncActivity extends BaseActivity implements BmoOnline.OnActionCompleteListener {

    private ArrayAdapter<String> mMessages;
    private SQLiteDatabase mDatabase;
    private String mKey, mCompanyId, mBranchId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_sync);

        mMessages = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.data_sync_list)).setAdapter(mMessages);

        mKey = mSharedPreferences.getString("apikey", "");
        mCompanyId = mSharedPreferences.getString("companyid", "");
        mBranchId = mSharedPreferences.getString("branchid", "");
        mDatabase = new DatabaseHelper(this).getWritableDatabase();
        upload();
    }

    private void upload() {
        BmoOnline.uploadCategory(mDatabase, mKey, this);
        BmoOnline.uploadUnit(mDatabase, mKey, this);
        BmoOnline.uploadPettyCashCustomType(mDatabase, mKey, this);
        BmoOnline.uploadInvReceive(mDatabase, mKey, this);
        BmoOnline.uploadInventoryItemBalance(mDatabase, mKey, this);
        BmoOnline.exportAdjustment(mDatabase, mKey, this);
        BmoOnline.uploadLayout(mDatabase, mKey, this);
        BmoOnline.uploadContactHistoryTask(mDatabase, mKey, this);
        BmoOnline.uploadContactHistoryTaskMember(mDatabase, mKey, this);
        BmoOnline.uploadContactHistory(mDatabase, mKey, this);
        BmoOnline.importItemTemp(mDatabase, mKey, this);
        // uploadReceipt looks up its branch by the id it is given
        new BmoOnline().uploadReceipt(this, mKey, mCompanyId, mBranchId);
        after(() -> {
            // importItemTemp reports only when the backend took the key; else the local tables stay
            if (mMessages.getPosition("Items uploaded") >= 0) {
                download();
            } else {
                onActionComplete("Data sync failed: the backend refused the request");
            }
        });
    }

    private void download() {
        new BmoOnline().clearDB(this);
        LoginHelper.initializeStandaloneDatabase(this, mKey, mBranchId);
        String branchUUID = BmoOnline.getBranchUUID(mDatabase, mBranchId);
        // the branch's location, which the standalone screens read as "locuuid"
        String location = "";
        Cursor cursor = mDatabase.query("company_branch", new String[]{"locuuid"}, "branchid = ?",
                new String[]{mBranchId}, null, null, null, "1");
        if (cursor.moveToFirst()) {
            location = cursor.getString(0);
        }
        cursor.close();
        mSharedPreferences.edit().putString("locuuid", location).apply();

        BmoOnline.importABarcodeSetting(mDatabase, mKey, this);
        BmoOnline.importCategory(mDatabase, mKey, this);
        BmoOnline.importConfSetting(mDatabase, mKey, this);
        BmoOnline.importItemBatch(mDatabase, mKey, location, this);
        BmoOnline.importItemCategoryBranch(mDatabase, mKey, this);
        BmoOnline.importItemGroupOption(mDatabase, mKey, this);
        BmoOnline.importItemGroupOption_item(mDatabase, mKey, this);
        BmoOnline.importItemType(mDatabase, mKey, this);
        BmoOnline.importTaxCode(mDatabase, mKey, this);
        BmoOnline.importPaymentType(mDatabase, mKey, this);
        BmoOnline.importPrice(mDatabase, mKey, location, this);
        BmoOnline.importUnit(mDatabase, mKey, this);
        BmoOnline.syncReceipt(mDatabase, mKey, mBranchId, mCompanyId, this);
        BmoOnline.importPosLayout(mDatabase, mKey, this);
        BmoOnline.get_contact_from_online(mDatabase, mKey, "",
                mSharedPreferences.getString("currentAdminID", ""), false, this);
        BmoOnline.importdoc_option(mDatabase, mKey, mBranchId, this);
        BmoOnline.importDocServiceBy(mDatabase, mKey, this);
        BmoOnline.importAdmin_full(mDatabase, mKey, this);
        BmoOnline.importVoucherCategory(mDatabase, mKey, location, this);
        BmoOnline.importPosHeader(mDatabase, mKey, this);
        BmoOnline.importCustTerm(mDatabase, mKey, this);
        BmoOnline.importDocGoodsExchange(mDatabase, mKey, this);
        BmoOnline.syncPermission(mDatabase, mKey, mCompanyId, this);
        BmoOnline.importCustomerVoucher(mDatabase, mKey, this);
        BmoOnline.importpos_payment_cvoucher(mDatabase, mKey, this);
        BmoOnline.importPosPayment3Voucher(mDatabase, mKey, this);
        BmoOnline.importAdjustment(mDatabase, mKey, this);
        BmoOnline.importInventoryitemBalance(mDatabase, mKey, this);
        BmoOnline.syncGLAcc(mDatabase, mKey, mCompanyId, this);
        BmoOnline.importCompositeItem(mDatabase, mKey, this);
        BmoOnline.import_item_set(mDatabase, mKey, this);
        BmoOnline.importItemSetItem(mDatabase, mKey, this);
        BmoOnline.import_member_category(mDatabase, mKey, this);
        BmoOnline.importAffiliateModel(mDatabase, mKey, this);
        BmoOnline.importInventoryProperties(mDatabase, mKey, this);
        BmoOnline.syncOnHand(mDatabase, mKey, mBranchId, "", location, this);
        BmoOnline.importPosExt(mDatabase, mKey, this);
        BmoOnline.importEvents(mDatabase, mKey, this);
        BmoOnline.importVendor(mDatabase, mKey, branchUUID, this);
        BmoOnline.ImportPaymentType_table(mDatabase, mKey, this);
        BmoOnline.importPettyCashNotesPreset(mDatabase, mKey, this);
        BmoOnline.importPettyCashCustomType(mDatabase, mKey, this);
        BmoOnline.importPettyCashNotes(mDatabase, mKey, this);
        BmoOnline.importPOSProgressStatus(mDatabase, mKey, this);
        BmoOnline.importVehicleDoc(mDatabase, mKey, this);
        BmoOnline.importVehicle(mDatabase, mKey, this);
        BmoOnline.importContactHistoryTask(mDatabase, mKey, this);
        BmoOnline.importContactHistoryTaskMember(mDatabase, mKey, this);
        BmoOnline.importContactHistoryTemp(mDatabase, mKey, this);
        BmoOnline.importContactHistoryStatus(mDatabase, mKey, this);
        BmoOnline.importContactHistoryServiceBy(mDatabase, mKey, this);
        BmoOnline.importJobSheetOpto(mDatabase, mKey, this);
        BmoOnline.importJobSheetOptoExt(mDatabase, mKey, this);
        BmoOnline.importInventoryReceiveTemp(mDatabase, mKey, this);
        after(this::downloadDependents);
    }

    /** The imports that read what the imports before them stored. */
    private void downloadDependents() {
        BmoOnline.importPettyCashGL(mDatabase, mKey, PettyCash.getDefaultPettyCashAccuuid(this, mCompanyId),
                PettyCash.getDefaultPettyCashOutAccuuid(this, mCompanyId));
        BmoOnline.importContactHistory(mDatabase, mKey, this);
        BmoOnline.importInventoryReceive(mDatabase, mKey, this);
        after(() -> {
            // the category paths the category lists read, for the categories just imported
            Category.generateTempDB(this);
            onActionComplete("Data sync complete");
        });
    }

    /**
     * Runs step on the main thread once the requests queued before it are done: AsyncTask runs
     * them one at a time, in order.
     */
    private void after(Runnable step) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                step.run();
            }
        }.execute();
    }

    @Override
    public void onActionComplete(String msg, boolean issuccess) {
        onActionComplete(msg);
    }

    @Override
    public void onActionComplete(String msg) {
        runOnUiThread(() -> mMessages.add(msg));
    }
}
