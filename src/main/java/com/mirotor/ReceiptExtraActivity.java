/*
 * Lets the user edit a receipt's extra details (customer, status, table, number of guests and
 * service charge) and hands them back to the calling activity as a ReceiptExtraParcelable result.
 * onCreate finds or adds a visible form fragment and a view-less retained data fragment, then
 * takes the working parcelable from the data fragment unless the launching intent carries one.
 * onResume opens the customer store, locks the controls once the receipt is paid, fills the form
 * once per activity instance and loads the customer list from the local database, the standalone
 * store or a TCP request. onPause copies the form back into the parcelable, parks it in the data
 * fragment and closes the store, and updateExtras does the same copy before returning RESULT_OK.
 */
package com.mirotor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mirotor.database.Customer;
import com.mirotor.database.CustomerDataSource;
import com.mirotor.database.CustomerStandalone;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.TCPHelper;
import com.mirotor.parcelable.LayoutParcelable;
import com.mirotor.parcelable.ReceiptExtraParcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReceiptExtraActivity extends BaseActivity {

    /**
     * Request code for the table picker; onActivityResult only accepts a result carrying this
     * code.
     */
    private static final int REQUEST_TABLE = 100;

    /**
     * Working copy of the receipt extras; controls write into it, and it is what updateExtras
     * returns.
     */
    private ReceiptExtraParcelable mReceiptExtraParcelable;
    private ReceiptExtraFragment mReceiptExtraFragment;
    private DataFragment mDataFragment;
    private CustomerDataSource mCustomerDataSource;
    /**
     * Customer UUIDs kept parallel to the customer spinner entries, with "" at index 0 for "no
     * customer", so a spinner position indexes this list directly.
     */
    private final List<String> mCustomers = new ArrayList<>();
    private CustomerStandalone mCustomerStandalone;
    /**
     * Makes the form fill in onResume happen only once per activity instance, so coming back from
     * the table picker or customer screen doesn't overwrite edits.
     */
    private boolean mIsResumed;
    private final List<String> mVehicles = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_extra);

        final FragmentManager fragmentManager = getSupportFragmentManager();

        // Reuses the fragment the FragmentManager restored after recreation instead of adding a
        // second copy under the same tag.
        mReceiptExtraFragment = (ReceiptExtraFragment) fragmentManager.findFragmentByTag(
                ReceiptExtraFragment.TAG);

        if (mReceiptExtraFragment == null) {
            mReceiptExtraFragment = new ReceiptExtraFragment();
            fragmentManager.beginTransaction().add(
                    android.R.id.content, mReceiptExtraFragment, ReceiptExtraFragment.TAG
            ).commit();
        }

        // The data fragment has no view and is retained, so the parcelable it holds survives a
        // configuration change.
        mDataFragment = (DataFragment) fragmentManager.findFragmentByTag(DataFragment.TAG);

        if (mDataFragment == null) {
            mDataFragment = new DataFragment();
            fragmentManager.beginTransaction().add(mDataFragment, DataFragment.TAG).commit();
            // A newly created data fragment starts with an empty parcelable.
            mDataFragment.setReceiptExtraParcelable(new ReceiptExtraParcelable());
        }

        mReceiptExtraParcelable = mDataFragment.getReceiptExtraParcelable();

        if (isStandalone) {
            mCustomerStandalone = new CustomerStandalone(this);
        } else {
            mCustomerDataSource = new CustomerDataSource(this);
        }

        // An extra from the caller overrides the retained copy; it is removed afterwards so it is
        // read only once, and it reaches the data fragment only when onPause stores it.
        if (getIntent().hasExtra("posmarket.ReceiptActivity.INTENT_EXTRA")) {
            mReceiptExtraParcelable = getIntent().getParcelableExtra("posmarket.ReceiptActivity.INTENT_EXTRA");
            getIntent().removeExtra("posmarket.ReceiptActivity.INTENT_EXTRA");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.receipt_extra, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Cancel and home both finish without setResult, so the caller gets RESULT_CANCELED
            // and the edits are dropped.
            case R.id.action_cancel:
                finish();
                overridePendingTransition(
                        R.anim.slide_in_top, R.anim.slide_out_bottom
                );
                break;
            case android.R.id.home:
                finish();
                overridePendingTransition(
                        R.anim.slide_in_top, R.anim.slide_out_bottom
                );
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        // The store is opened before super.onResume and closed in onPause, so every customer query
        // below runs while it is open.
        if (isStandalone) {
            mCustomerStandalone.open();
        } else {
            mCustomerDataSource.open();
        }

        super.onResume();

        // The index of the saved status in this array is used as the status spinner position, so
        // the spinner must list the same entries in the same order.
        final List<String> statuses = Arrays.asList(
                getResources().getStringArray(R.array.status_arrays)
        );

        // Position 0 stores "", clearing the customer; other positions store the matching UUID
        // from mCustomers.
        mReceiptExtraFragment.mSpinnerCustomer.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                        mReceiptExtraParcelable.setCustomerUUID(mCustomers.get(position));
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {

                    }
                }
        );

        // Once the receipt is paid, customer, status, table, guests and service charge are all
        // locked.
        mReceiptExtraFragment.mSpinnerCustomer.setEnabled(
                !mReceiptExtraParcelable.isPaid()
        );

        mReceiptExtraFragment.mSpinnerStatus.setEnabled(
                !mReceiptExtraParcelable.isPaid()
        );

        // Set on every resume because onActivityResult runs before onResume, so a table picked in
        // LayoutActivity shows up here.
        mReceiptExtraFragment.mButtonTable.setText(
                mReceiptExtraParcelable.getLayoutParcelable().getTableName()
        );

        mReceiptExtraFragment.mButtonTable.setEnabled(
                !mReceiptExtraParcelable.isPaid()
        );

        mReceiptExtraFragment.mEditPax.setEnabled(
                !mReceiptExtraParcelable.isPaid()
        );

        // The preference defaults to true, so the service-charge row is shown unless it has been
        // turned off.
        mReceiptExtraFragment.mViewServiceChargeEnable.setVisibility(
                mSharedPreferences.getBoolean(
                        getString(R.string.saved_enable_service_charge),
                        true
                ) ? View.VISIBLE : View.GONE
        );

        mReceiptExtraFragment.mSwitchServiceChargeEnable.setEnabled(
                !mReceiptExtraParcelable.isPaid()
        );

        if (!mIsResumed) {
            mReceiptExtraFragment.mEditPax.setText(
                    mReceiptExtraParcelable.getPax()
            );

            final int statusIndex = statuses.indexOf(
                    mReceiptExtraParcelable.getStatus()
            );

            // An unknown status leaves the spinner at its current selection.
            if (statusIndex != -1) {
                mReceiptExtraFragment.mSpinnerStatus.setSelection(statusIndex);
            }

            mReceiptExtraFragment.mSwitchServiceChargeEnable.setChecked(
                    mReceiptExtraParcelable.isServiceChargeEnabled()
            );

            mIsResumed = true;
        }

        // The TCP path is asynchronous: the customer spinner is filled later in onMessageReceived,
        // and this class handles only the contact list reply.
        if (mIsOffline) {
            populateCustomerSpinner();
        } else if (isStandalone) {
            final Pair<List<String>, List<String>> info = mCustomerStandalone.getCustomerLists();
            populateCustomerSpinner(info.first, info.second);
        } else {
            getCustomerList();
            getSetList();
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_VEHICLE_LIST);
        }
    }

    @Override
    protected void onPause() {
        // Copies the form into the parcelable and stores it in the data fragment, so a recreated
        // activity gets these edits back in onCreate.
        final ReceiptExtraParcelable receiptExtraParcelable = mReceiptExtraParcelable;

        receiptExtraParcelable.setPax(mReceiptExtraFragment.mEditPax.getText().toString());
        receiptExtraParcelable.setStatus((String) mReceiptExtraFragment.mSpinnerStatus.getSelectedItem());
        receiptExtraParcelable.setIsServiceChargeEnabled(mReceiptExtraFragment.mSwitchServiceChargeEnable.isChecked());

        mDataFragment.setReceiptExtraParcelable(receiptExtraParcelable);

        if (isStandalone) {
            mCustomerStandalone.close();
        } else {
            mCustomerDataSource.close();
        }

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(
                R.anim.slide_in_top, R.anim.slide_out_bottom
        );
    }

    // TCP
    private void getCustomerList() {
        mTCPHelper.sendRequest(TCPHelper.Protocol.CONTACT_LIST);
    }

    private void getSetList() {
        mTCPHelper.sendRequest(TCPHelper.Protocol.SET_LIST);
    }

    /**
     * Position 0 holds an empty name, so with no customer chosen this does nothing; otherwise it
     * opens the customer screen as a modal for the stored UUID.
     */
    public void showCustomer(final View v) {
        if (
                TextUtils.isEmpty(
                        (CharSequence) mReceiptExtraFragment.mSpinnerCustomer.getSelectedItem()
                )
        ) {
            return;
        }

        final Intent intent = new Intent(this, CustomerActivity.class);
        intent.putExtra(
                "com.MiroTor.CustomerActivity.INTENT_UUID",
                mReceiptExtraParcelable.getCustomerUUID()
        );
        intent.putExtra("com.MiroTor.CustomerActivity.INTENT_MODAL", true);

        startActivity(intent);

        overridePendingTransition(
                R.anim.slide_in_bottom, R.anim.slide_out_top
        );
    }

    @Override
    public void onMessageReceived(final TCPHelper.RequestParams requestParams) {
        // Replies for other protocols, such as the set and vehicle lists, fall through and are
        // ignored.
        switch (requestParams.getProtocol()) {
            case CONTACT_LIST:
                populateCustomerSpinner(requestParams.getOutput());
                break;
        }
    }

    /**
     * Inserts "" into the caller's names list, which must therefore be mutable and the same length
     * as uuids. For example, names [A, B] and uuids [u1, u2] give spinner entries ["", A, B] and
     * mCustomers ["", u1, u2], so picking position 2 stores u2.
     */
    private void populateCustomerSpinner(final List<String> customers, final List<String> uuids) {
        customers.add(0, "");
        mCustomers.clear();
        mCustomers.add("");
        mCustomers.addAll(uuids);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getBaseContext(),
                android.R.layout.simple_spinner_item,
                customers
        );
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);

        mReceiptExtraFragment.mSpinnerCustomer.setAdapter(adapter);

        // Reselects the stored customer; a null or unknown UUID leaves the placeholder selected.
        final String mCustomerUUID = mReceiptExtraParcelable.getCustomerUUID();

        if (mCustomerUUID != null) {
            final int index = mCustomers.indexOf(mCustomerUUID);

            if (index != -1) {
                mReceiptExtraFragment.mSpinnerCustomer.setSelection(index);
            }
        }

        mReceiptExtraFragment.mSpinnerCustomer.setVisibility(View.VISIBLE);
    }

    private void populateCustomerSpinner(final String customers) {
        // The TCP output is split into records, and each record into fields: field 0 is the name
        // and field 1 the UUID. A record with fewer than two fields throws
        // ArrayIndexOutOfBoundsException.
        final String[] splitCustomers = FormatHelper.splitValueInputString(customers);
        final List<String> names = new ArrayList<>();
        final List<String> uuids = new ArrayList<>();

        for (String customer : splitCustomers) {
            final String[] splitCustomer = FormatHelper.splitInputString(customer);
            names.add(splitCustomer[0]);
            uuids.add(splitCustomer[1]);
        }

        populateCustomerSpinner(names, uuids);
    }

    private void populateCustomerSpinner() {
        // Offline path: customers come from the local database through mCustomerDataSource.
        final List<Customer> customers = mCustomerDataSource.getAllCustomers();
        final List<String> names = new ArrayList<>();
        final List<String> uuids = new ArrayList<>();

        for (Customer customer : customers) {
            names.add(customer.getName());
            uuids.add(customer.getUuid());
        }

        populateCustomerSpinner(names, uuids);
    }

    public void showTables(final View v) {
        final Intent intent = new Intent(this, LayoutActivity.class);
        // The mode value is passed as is; the picked table returns through onActivityResult under
        // REQUEST_TABLE.
        intent.putExtra("com.MiroTor.LayoutActivity.INTENT_MODE", 2);
        startActivityForResult(intent, REQUEST_TABLE);

        overridePendingTransition(
                R.anim.slide_in_bottom, R.anim.slide_out_top
        );
    }

    public void updateExtras(final View v) {
        final Intent intent = new Intent();
        final ReceiptExtraParcelable receiptExtraParcelable = mReceiptExtraParcelable;

        // Same form-to-parcelable copy as onPause, then the parcelable is returned under the
        // result key with RESULT_OK.
        receiptExtraParcelable.setPax(mReceiptExtraFragment.mEditPax.getText().toString());
        receiptExtraParcelable.setStatus((String) mReceiptExtraFragment.mSpinnerStatus.getSelectedItem());
        receiptExtraParcelable.setIsServiceChargeEnabled(mReceiptExtraFragment.mSwitchServiceChargeEnable.isChecked());

        intent.putExtra("posmarket.ReceiptActivity.INTENT_EXTRA_RESULT", receiptExtraParcelable);
        setResult(RESULT_OK, intent);
        finish();

        overridePendingTransition(
                R.anim.slide_in_top, R.anim.slide_out_bottom
        );
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled pick or another request code leaves the current table unchanged.
        if (requestCode == REQUEST_TABLE && resultCode == RESULT_OK) {
            final LayoutParcelable layoutParcelable = data.getParcelableExtra("com.MiroTor.LayoutActivity.RESULT_SELECT_TABLE");
            mReceiptExtraParcelable.setLayoutParcelable(layoutParcelable);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Form fragment whose view references are public so the activity can read and set them; they
     * stay null until onCreateView has run.
     */
    public static class ReceiptExtraFragment extends Fragment {

        public static final String TAG = "fragment";

        public Spinner mSpinnerCustomer;
        public Spinner mSpinnerStatus;
        public Button mButtonTable;
        public EditText mEditPax;
        public View mViewServiceChargeEnable;
        public SwitchCompat mSwitchServiceChargeEnable;

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.fragment_receipt_extra, container, false);

            mSpinnerCustomer = v.findViewById(R.id.spinner_customer);
            mSpinnerStatus = v.findViewById(R.id.spinner_status);
            mButtonTable = v.findViewById(R.id.receipt_extra_table);
            mEditPax = v.findViewById(R.id.edit_pax);
            mViewServiceChargeEnable = v.findViewById(R.id.layout_service_charge_enable);
            mSwitchServiceChargeEnable = v.findViewById(
                    R.id.switch_service_charge_enable
            );

            return v;
        }
    }

    /**
     * View-less fragment that only holds the working parcelable across activity recreation.
     */
    public static class DataFragment extends Fragment {

        public static final String TAG = "data";

        private ReceiptExtraParcelable receiptExtraParcelable;

        @Override
        public void onCreate(@Nullable final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps the same fragment object, and its parcelable, through
            // configuration changes.
            setRetainInstance(true);
        }

        public ReceiptExtraParcelable getReceiptExtraParcelable() {
            return receiptExtraParcelable;
        }

        public void setReceiptExtraParcelable(final ReceiptExtraParcelable receiptExtraParcelable) {
            this.receiptExtraParcelable = receiptExtraParcelable;
        }
    }
}
