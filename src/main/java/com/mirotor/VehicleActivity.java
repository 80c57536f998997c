/*
 * Shows a form for adding or editing one vehicle and sends the result to the server through the
 * inherited TCPHelper. With a UUID in the intent the activity is in edit mode and requests that
 * vehicle; without one it fills the form with blank defaults and is in new mode. Outside
 * standalone mode it also requests customer, model, maker and colour lists. Each reply fills one
 * spinner and counts down a shared latch, and a background CountdownTask waits for all four before
 * redrawing the section. Server replies arrive in onMessageReceived, where add and update results
 * are shown in a dialog.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.mirotor.helper.BaseFormActivity;
import com.mirotor.helper.FormField;
import com.mirotor.helper.FormFieldSpinner;
import com.mirotor.helper.FormSection;
import com.mirotor.helper.FormSectionList;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.TCPHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class VehicleActivity extends BaseFormActivity {

    public final static String INTENT_UUID = "com.mirotor.VehicleActivity.INTENT_UUID";
    /**
     * Static latch created with a count of four in onCreate, one per lookup request; the message
     * handler and CountdownTask both reach it through this field.
     */
    private static CountDownLatch sCountDownLatch;
    private String uuid;
    /**
     * Each field is bound to a VehicleColumn ordinal, which is its index in mFormValues;
     * VEHICLE_UUID has no field in this section.
     */
    final FormSectionList mSectionGeneralInfo = new FormSectionList("General Info",
            new FormField(FormField.Type.EDIT_TEXT, "Reg/Plate No.", VehicleColumn.REGISTRATION_NUMBER.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "Vehicle VIN", VehicleColumn.VIN.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "Engine No.", VehicleColumn.ENGINE_NUMBER.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "Chassis No.", VehicleColumn.CHASSIS_NUMBER.ordinal()),
            new FormFieldSpinner("Customer", VehicleColumn.CUSTOMER_UUID.ordinal()),
            new FormFieldSpinner("Model", VehicleColumn.MODEL.ordinal()),
            new FormFieldSpinner("Maker", VehicleColumn.MAKER.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "Mileage", VehicleColumn.MILEAGE.ordinal()),
            new FormFieldSpinner("Color", VehicleColumn.COLOR.ordinal()),
            new FormField(FormField.Type.EDIT_NUMBER, "Buying Price", VehicleColumn.BUYING_PRICE.ordinal()),
            new FormField(FormField.Type.EDIT_NUMBER, "Selling Price", VehicleColumn.SELLING_PRICE.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "Remark", VehicleColumn.REMARK.ordinal()),
            new FormField(FormField.Type.DATE, "Road Tax Expiry", VehicleColumn.ROAD_TAX_EXPIRY.ordinal()));
    private Action mAction;
    private CountdownTask mCountdownTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addFragmentMaster();

        // Get existing data or create initial values
        if (getIntent().hasExtra(INTENT_UUID))
        {
            uuid = getIntent().getStringExtra(INTENT_UUID);

            mAction = Action.EDIT;

            // The form is filled when the GET_VEHICLE reply arrives, not here.
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_VEHICLE, uuid);
        } else {
            mFormValues = createInitialValues();
            fillForm();

            mAction = Action.NEW;
        }

        if (!isStandalone) {
            // The count must equal the four lookup requests below; with fewer replies the
            // CountdownTask keeps waiting and the section is never refreshed.
            sCountDownLatch = new CountDownLatch(4);

            mTCPHelper.sendRequest(TCPHelper.Protocol.CONTACT_LIST);

            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_VEHICLE_MODEL);

            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_VEHICLE_MAKER);

            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_VEHICLE_COLOR);

            // Once the latch reaches zero, the section is redrawn so the spinners show the newly
            // loaded choices.
            mCountdownTask = new CountdownTask(() -> mFragmentMaster.updateFormSection(mSectionGeneralInfo, 0));
            // Runs on the thread pool executor, so the blocking await does not hold up other
            // AsyncTasks on the default serial executor.
            mCountdownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private static String[] createInitialValues()
    {
        // One slot per VehicleColumn, 14 in all, each starting as an empty string.
        String[] values = new String[VehicleColumn.values().length];

        Arrays.fill(values, "");

        // Road tax expiry defaults to today at 00:00:00.000 local time, formatted for the server.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        values[VehicleColumn.ROAD_TAX_EXPIRY.ordinal()] = FormatHelper.formatDateServer(calendar.getTime());

        return values;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Interrupts the pending await, so no section update runs after the activity is gone.
        if (mCountdownTask != null) {
            mCountdownTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected List<FormSection> initializeFormSections() {
        return Arrays.asList(mSectionGeneralInfo);
    }

    @Override
    protected void fillForm() {
        mSectionGeneralInfo.setValues(mFormValues);
    }

    @Override
    protected void updateForm() {
        // Reads the edited fields back into the value array before sending.
        mFormValues = mSectionGeneralInfo.fillValues(mFormValues);

        // Values are sent as one string joined with "~~" in VehicleColumn order; for example,
        // values a, b and c become "a~~b~~c".
        String inputString = TextUtils.join("~~", mFormValues);

        // In standalone mode neither branch sends anything.
        if (mAction == Action.EDIT)
        {
            if (!isStandalone) {
                // Update item through TCPHelper here
                mTCPHelper.sendRequest(TCPHelper.Protocol.UPDATE_VEHICLE, inputString);
            }
        }
        else {
            if (!isStandalone) {
                // Add new item through TCPHelper here
                mTCPHelper.sendRequest(TCPHelper.Protocol.ADD_VEHICLE, inputString);
            }
        }
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams params) {
        switch (params.getProtocol())
        {
            case GET_VEHICLE:
                // Edit mode fills the form only now, then hands the section list to the master
                // fragment to display it.
                mFormValues = FormatHelper.splitInputString(params.getOutput());

                fillForm();
                mFragmentMaster.setFormSections(mFormSections);
                break;
            case CONTACT_LIST:
            {
                // Each returned entry is itself split into fields, and the pair stores field 1
                // first and field 0 second. A blank pair at index 0 leaves the customer spinner an
                // empty choice.
                String[] values = FormatHelper.splitValueInputString(params.getOutput());

                List<Pair<String, String>> clientValues = new ArrayList<>();

                clientValues.add(new Pair<>("", ""));

                for (String value : values)
                {
                    String[] pairs = FormatHelper.splitInputString(value);
                    clientValues.add(new Pair<>(pairs[1], pairs[0]));
                }

                mSectionGeneralInfo.setValuePairs(VehicleColumn.CUSTOMER_UUID.ordinal(), clientValues);

                // Counted down only after the spinner choices are set, so the redraw sees them.
                sCountDownLatch.countDown();
            }
            break;
            case GET_VEHICLE_MODEL:
            {
                // Models, makers and colours are plain strings with a leading blank entry; for
                // example, replies X and Y become the choices "", X and Y.
                String[] values = FormatHelper.splitValueInputString(params.getOutput());

                List<String> list = new ArrayList<>();
                list.add("");
                list.addAll(Arrays.asList(values));

                mSectionGeneralInfo.setValuePairs(VehicleColumn.MODEL.ordinal(), list.toArray(new String[0]));

                sCountDownLatch.countDown();
            }
            break;
            case GET_VEHICLE_MAKER:
            {
                String[] values = FormatHelper.splitValueInputString(params.getOutput());

                List<String> list = new ArrayList<>();
                list.add("");
                list.addAll(Arrays.asList(values));

                mSectionGeneralInfo.setValuePairs(VehicleColumn.MAKER.ordinal(), list.toArray(new String[0]));

                sCountDownLatch.countDown();
            }
            break;
            case GET_VEHICLE_COLOR:
            {
                String[] values = FormatHelper.splitValueInputString(params.getOutput());

                List<String> list = new ArrayList<>();
                list.add("");
                list.addAll(Arrays.asList(values));

                mSectionGeneralInfo.setValuePairs(VehicleColumn.COLOR.ordinal(), list.toArray(new String[0]));

                sCountDownLatch.countDown();
            }
            break;
            case ADD_VEHICLE:
            {
                // An empty reply counts as failure: the dialog says the vehicle was not added and
                // OK leaves the user on the form. Otherwise OK closes the activity.
                new AlertDialog.Builder(this)
                        .setTitle(params.getOutput().isEmpty() ? "Vehicle Not Added" : "Vehicle Added")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            if (!params.getOutput().isEmpty()) finish();
                        })
                        .show();
            }
            break;
            case UPDATE_VEHICLE:
            {
                // Same rule as ADD_VEHICLE, applied to updates.
                new AlertDialog.Builder(this)
                        .setTitle(params.getOutput().isEmpty() ? "Vehicle Not Updated" : "Vehicle Updated")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            if (!params.getOutput().isEmpty()) finish();
                        })
                        .show();
            }
            break;
        }

        // Runs after the cases above for every protocol.
        super.onMessageReceived(params); // Make sure superclass handles all relevant messages
    }

    /**
     * Waits off the main thread for sCountDownLatch, then calls its listener from onPostExecute on
     * the main thread.
     */
    private static class CountdownTask extends AsyncTask<Void, Void, Void>
    {
        private final OnCountdownCompleteListener mListener;

        interface OnCountdownCompleteListener
        {
            void onCountdownComplete();
        }

        CountdownTask(OnCountdownCompleteListener listener) {
            mListener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try
            {
                // This blocks until all four lookups have counted down. An interrupt is only
                // logged; a cancelled task does not call the listener.
                sCountDownLatch.await();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            mListener.onCountdownComplete();
        }
    }

    /**
     * Chosen in onCreate by whether an INTENT_UUID extra is present; updateForm uses it to pick
     * the update or add request.
     */
    private enum Action
    {
        NEW, EDIT
    }

    /**
     * The order defines each value's index in mFormValues and in the joined string sent to the
     * server, so reordering it changes what is sent.
     */
    public enum VehicleColumn
    {
        VEHICLE_UUID, CUSTOMER_UUID, REGISTRATION_NUMBER, MODEL, MAKER, MILEAGE,
        COLOR, VIN, ENGINE_NUMBER, ROAD_TAX_EXPIRY, REMARK, BUYING_PRICE,
        SELLING_PRICE, CHASSIS_NUMBER
    }
}
