/*
 * Edits the vehicle details of a receipt, held in a ReceiptVehicleParcelable that arrives in the
 * launching intent and is sent back as the result on save. populateLayout builds one form row each
 * for the vehicle, mileage, next service mileage, next service date and remark. Each row writes
 * its value straight into the parcelable as it changes, so no separate collection step is needed.
 * On every resume the vehicle list is loaded, either from the local database in standalone mode or
 * through a GET_VEHICLE_LIST request. populateVehicleList then fills the spinner with an empty
 * first entry. Choosing a vehicle stores both its vehicle UUID and its customer UUID.
 */
package com.mirotor;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotor.database.ClsVehicle;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.DateBaseFragment;
import com.mirotor.helper.DayFragment;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.SpinnerHelper;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.TextValidator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceiptVehicleActivity extends BaseActivity {
    public static final String INTENT_RECEIPT_VEHICLE = "com.mirotor.ReceiptVehicleActivity.INTENT_RECEIPT_VEHICLE";

    private LinearLayout mLayoutList;
    private FloatingActionButton mButtonSave;
    private Spinner mSpinnerVehicle;
    private List<VehicleListFragment.Vehicle> mVehicles;
    /**
     * The one object that every form row reads its start value from and writes into, and the one
     * that is returned on save.
     */
    private ReceiptVehicleParcelable mReceiptVehicleParcelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra(INTENT_RECEIPT_VEHICLE)) {
            // Read before populateLayout, because every row's initial value and listener depend on
            // this object.
            mReceiptVehicleParcelable = getIntent().getParcelableExtra(INTENT_RECEIPT_VEHICLE);
        }

        // Inflate the base layout
        setContentView(R.layout.activity_receipt_vehicle);
        mLayoutList = findViewById(R.id.receipt_vehicle_layout);
        populateLayout();

        // Setup the save action button
        mButtonSave = findViewById(R.id.receipt_vehicle_save);
        // Returns the same instance the row listeners have been updating, so the result holds
        // whatever was last typed or picked.
        mButtonSave.setOnClickListener(view -> {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(INTENT_RECEIPT_VEHICLE, mReceiptVehicleParcelable);
                setResult(RESULT_OK, resultIntent);
                finish();
                // Override the standard exit transition
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        });
    }

    private void populateLayout() {
        // Vehicle
        View viewVehicle = createSpinnerView("Vehicle No.", "");
        mSpinnerVehicle = viewVehicle.findViewById(R.id.form_detail_spinner_value);
        mLayoutList.addView(viewVehicle);
        // Mileage
        mLayoutList.addView(createEditTextView(getString(R.string.mileage), mReceiptVehicleParcelable.getMileage(), InputType.TYPE_CLASS_NUMBER,
                                                true, new TextValidator() {
                        @Override
                        public void validate(String text) {
                            // Each text change writes the raw text into the parcelable, with no
                            // conversion to a number.
                            mReceiptVehicleParcelable.setMileage(text);
                        }
        }));
        // Next Service Mileage
        mLayoutList.addView(createEditTextView(getString(R.string.next_service_mileage), mReceiptVehicleParcelable.getNextServiceMileage(), InputType.TYPE_CLASS_NUMBER,
                                                true, new TextValidator() {
                        @Override
                        public void validate(String text) {
                            mReceiptVehicleParcelable.setNextServiceMileage(text);
                        }
        }));
        // Next Service Date
        mLayoutList.addView(createDateDayView(getString(R.string.next_service_date), mReceiptVehicleParcelable.getNextServiceDate()));
        // Remark
        mLayoutList.addView(createEditTextView(getString(R.string.remark), mReceiptVehicleParcelable.getRemark(), new TextValidator() {
            @Override
            public void validate(String text) {
                mReceiptVehicleParcelable.setRemark(text);
            }
        }));
    }

    private View createEditTextView(String text, String value, int inputType, boolean enabled, TextValidator textValidator) {
        View view = getLayoutInflater().inflate(R.layout.fragment_base_form_detail_edit, mLayoutList, false);
        TextView textView = view.findViewById(R.id.form_detail_text_parameter);
        textView.setText(text);
        // Attach the text watcher that stores the entered value
        EditText editText = view.findViewById(R.id.form_detail_text_value);
        // The text is set before the watcher is attached, so loading the initial value does not
        // call validate.
        editText.setText(value);
        editText.addTextChangedListener(textValidator);
        // Every row inflates the same layout and would share one EditText id. A unique id keeps
        // the saved text state of each row separate across recreation.
        editText.setId(View.generateViewId());
        editText.setInputType(inputType);
        editText.setEnabled(enabled);
        return view;
    }

    private View createEditTextView(String text, String value, TextValidator textValidator) {
        return createEditTextView(text, value, InputType.TYPE_CLASS_TEXT, true, textValidator);
    }

    private View createDateDayView(String title, String date) {
        View view = getLayoutInflater().inflate(R.layout.fragment_base_form_detail_date, mLayoutList, false);

        // Give the fragment container a unique ID
        int id = View.generateViewId();
        view.findViewById(R.id.fragment_day_time).setId(id);
        DayFragment dayFragment = DayFragment.newInstance(title, DayFragment.Type.FORM);
        // Each picked day is converted to the server date string and stored as the next service
        // date.
        dayFragment.setOnTimeChangeListener(day -> mReceiptVehicleParcelable.setNextServiceDate(FormatHelper.formatDateServer(day)));
        Date startDate = FormatHelper.parseDateServer(date);

        // When the stored date cannot be parsed, the day fragment keeps whatever date it starts
        // with.
        if (startDate != null) {
            dayFragment.setCalendarDate(startDate);
        }

        // A date fragment restored after a recreation, and a picker opened from it, target a
        // container id that no longer exists. They are removed before the new one is added.
        FragmentTransaction removeDates = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DateBaseFragment || fragment.getTargetFragment() instanceof DateBaseFragment) {
                removeDates.remove(fragment);
            }
        }
        // commitNow finishes the removals synchronously, so the stale fragments are gone before
        // the new one is added.
        removeDates.commitNow();

        // Plain commit is asynchronous, so the day fragment attaches to its container after this
        // method returns.
        getSupportFragmentManager().beginTransaction().add(id, dayFragment).commit();

        return view;
    }

    private View createSpinnerView(String spinnerText, String spinnerValue) {
        View view = getLayoutInflater().inflate(R.layout.fragment_base_form_detail_spinner, mLayoutList, false);
        TextView textView = view.findViewById(R.id.form_detail_spinner_parameter);
        textView.setText(spinnerText);
        Spinner spinner = view.findViewById(R.id.form_detail_spinner_value);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mVehicles. That list stays in step with the spinner entries
                // because populateVehicleList puts the same empty first item at index 0 of both.
                VehicleListFragment.Vehicle vehicle = mVehicles.get(position);
                mReceiptVehicleParcelable.setVehicleUUID(vehicle.getVehicleUUID());
                mReceiptVehicleParcelable.setCustomerUUID(vehicle.getCustomer());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isStandalone) {
            // A database connection is opened on each resume and closed once the list has been
            // read.
            SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();
            String vehicles = ClsVehicle.getVehicleList(db);
            populateVehicleList(vehicles);
            db.close();
        } else {
            // Get the vehicle list and then populate the spinner
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_VEHICLE_LIST);
        }
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams params) {
        if (params.getProtocol() == TCPHelper.Protocol.GET_VEHICLE_LIST) {
            // Populate vehicle spinner
            populateVehicleList(params.getOutput());
        }

        // The base class still gets every message, including the vehicle list.
        super.onMessageReceived(params);
    }

    /**
     * Builds two parallel lists from the same records: spinner pairs from fields 0 and 1, and full
     * Vehicle objects from fields 0 to 3. Every record therefore needs four fields, with an
     * integer in the fourth; otherwise parseInt throws NumberFormatException. For example, a
     * record with fields a, b, c and 7 yields the pair (a, b) and Vehicle(a, b, c, 7), both at the
     * same index.
     */
    private void populateVehicleList(String vehicles) {
        String[] outVehicles = FormatHelper.splitValueInputString(vehicles);
        mVehicles = new ArrayList<>();

        // The first vehicle will be empty
        mVehicles.add(new VehicleListFragment.Vehicle("", "", "", 0));

        List<Pair<String, String>> vehicleList = new ArrayList<>();
        vehicleList.add(new Pair<>("", ""));
        for (final String vehicle : outVehicles) {
            String[] vehicleDetails = FormatHelper.splitInputString(vehicle);
            vehicleList.add(new Pair<>(vehicleDetails[0], vehicleDetails[1]));
            mVehicles.add(new VehicleListFragment.Vehicle(vehicleDetails[0], vehicleDetails[1], vehicleDetails[2], Integer.parseInt(vehicleDetails[3])));
        }

        // The current vehicle UUID is passed along with the entries so the spinner can start on
        // the vehicle already chosen for the receipt.
        SpinnerHelper.populateUUIDSpinner(this, mReceiptVehicleParcelable.getVehicleUUID(), vehicleList, mSpinnerVehicle);
    }

    public static class ReceiptVehicleParcelable implements Parcelable {
        private String vehicleUUID, customerUUID, remark, mileage, nextServiceMileage, nextServiceDate;

        /**
         * Arguments run vehicle, customer, mileage, next service mileage, next service date,
         * remark, which is the same order the parcel uses.
         */
        public ReceiptVehicleParcelable(String vehicleUUID, String customerUUID, String mileage, String nextServiceMileage, String nextServiceDate, String remark) {
            this.vehicleUUID = vehicleUUID;
            this.customerUUID = customerUUID;
            this.mileage = mileage;
            this.nextServiceMileage = nextServiceMileage;
            this.nextServiceDate = nextServiceDate;
            this.remark = remark;
        }

        public ReceiptVehicleParcelable() {
            // Every field starts empty except the next service date, which is set to today in
            // server date format.
            this("","", "", "", FormatHelper.formatDateServer(new Date()), "");
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one order
         * without the other would put values into the wrong fields.
         */
        public ReceiptVehicleParcelable(Parcel parcel) {
            this.vehicleUUID = parcel.readString();
            this.customerUUID = parcel.readString();
            this.mileage = parcel.readString();
            this.nextServiceMileage = parcel.readString();
            this.nextServiceDate = parcel.readString();
            this.remark = parcel.readString();
        }

        public String getVehicleUUID() {
            return vehicleUUID;
        }

        public void setVehicleUUID(String vehicleUUID) {
            this.vehicleUUID = vehicleUUID;
        }

        public String getCustomerUUID() {
            return customerUUID;
        }

        public void setCustomerUUID(String customerUUID) {
            this.customerUUID = customerUUID;
        }

        public String getMileage() {
            return mileage;
        }

        public void setMileage(String mileage) {
            this.mileage = mileage;
        }

        public String getNextServiceMileage() {
            return nextServiceMileage;
        }

        public void setNextServiceMileage(String nextServiceMileage) {
            this.nextServiceMileage = nextServiceMileage;
        }

        public String getNextServiceDate() {
            return nextServiceDate;
        }

        public void setNextServiceDate(String nextServiceDate) {
            this.nextServiceDate = nextServiceDate;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.vehicleUUID);
            parcel.writeString(this.customerUUID);
            parcel.writeString(this.mileage);
            parcel.writeString(this.nextServiceMileage);
            parcel.writeString(this.nextServiceDate);
            parcel.writeString(this.remark);
        }

        /**
         * getParcelableExtra uses this creator to rebuild the object from the intent.
         */
        public static final Parcelable.Creator<ReceiptVehicleParcelable> CREATOR =
                new Parcelable.Creator<ReceiptVehicleParcelable>() {
            @Override
            public ReceiptVehicleActivity.ReceiptVehicleParcelable createFromParcel(Parcel in) {
                return new ReceiptVehicleActivity.ReceiptVehicleParcelable(in);
            }

            @Override
            public ReceiptVehicleParcelable[] newArray(int size) {
                return new ReceiptVehicleParcelable[size];
            }
        };
    }
}
