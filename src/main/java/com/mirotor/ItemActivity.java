/*
 * Shows a three-section form for creating or editing one inventory item, whose values live in a
 * String array indexed by ItemColumn ordinals. onCreate picks new or edit mode from the intent,
 * fills the form and loads spinner choices, either from a local data source in standalone mode or
 * through three TCP requests. In the TCP case each reply counts down a shared latch, and a
 * background task waits on it before refreshing the main section. updateForm reads the fields back
 * into the array and validates them. It then either saves locally and closes, or sends the joined
 * values over TCP and leaves onMessageReceived to report the outcome.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.mirotor.database.ClsInventory3x;
import com.mirotor.database.ItemDataSourceBMO;
import com.mirotor.helper.BaseFormActivity;
import com.mirotor.helper.ColumnHelper;
import com.mirotor.helper.FormField;
import com.mirotor.helper.FormFieldSpinner;
import com.mirotor.helper.FormSection;
import com.mirotor.helper.FormSectionList;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.TCPHelper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.mirotor.helper.ColumnHelper.ColumnType.*;

public class ItemActivity extends BaseFormActivity {
    /**
     * Intent extra carrying a full String array of item values in ItemColumn order; its presence
     * switches the screen into edit mode.
     */
    public static final String INTENT_ITEM_STRING = "com.MiroTor.ItemActivity.INTENT_ITEM_STRING";
    /**
     * Set once in onCreate; updateForm reads it to choose between the update and the create paths.
     */
    private Action mAction;
    /**
     * Only created in standalone mode and stays null otherwise, which is what the null checks in
     * onResume and onPause rely on.
     */
    private ItemDataSourceBMO mItemDataSourceBMO;
    private String mItemUUID;
    /**
     * Each field is bound to an ItemColumn ordinal, and that ordinal is the slot of mFormValues it
     * is filled from and written back to.
     */
    final FormSectionList mSectionMain = new FormSectionList("Main",
            new FormField(FormField.Type.EDIT_TEXT, "Name", ItemColumn.NAME.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "Nickname", ItemColumn.NICKNAME.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT_LONG, "Description", ItemColumn.DESCRIPTION.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "MFG Code", ItemColumn.MANUFACTURING_CODE.ordinal()),

            new FormFieldSpinner("Category", ItemColumn.CATEGORY_UUID.ordinal()),
            new FormFieldSpinner("Type", ItemColumn.ITEM_TYPE_UUID.ordinal()),
            new FormFieldSpinner("Unit", ItemColumn.UNIT_UUID.ordinal()),

            new FormField(FormField.Type.EDIT_NUMBER, "Re-Order", ItemColumn.REORDER.ordinal()),
            new FormField(FormField.Type.EDIT_NUMBER, "Price", ItemColumn.PRICE.ordinal()),
            new FormField(FormField.Type.EDIT_NUMBER, "Max-Level", ItemColumn.MAX_LEVEL.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "Cost", ItemColumn.COST.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "Price Title", ItemColumn.PRICE_TITLE.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "Initial on hand", ItemColumn.INITIAL_ON_HAND.ordinal()),

            new FormFieldSpinner("Cost Type", ItemColumn.COST_TYPE.ordinal()),

            new FormField(FormField.Type.EDIT_NUMBER, "Minimum Price", ItemColumn.MINIMUM_PRICE.ordinal()),
            new FormField(FormField.Type.EDIT_NUMBER, "Option Limit", ItemColumn.OPTIONS_LIMIT.ordinal()),

            new FormField(FormField.Type.EDIT_TEXT_LONG, "Remark", ItemColumn.REMARK.ordinal())
    );

    /**
     * Every field in this section is a switch, and each one maps to a BOOLEAN column of
     * ItemColumn.
     */
    final FormSectionList mSectionOptions = new FormSectionList("Options",
            new FormField(FormField.Type.SWITCH, "Physical Check", ItemColumn.PHYSICAL_CHECK.ordinal()),
            new FormField(FormField.Type.SWITCH, "Serial Control", ItemColumn.SERIAL_CONTROL.ordinal()),
            new FormField(FormField.Type.SWITCH, "Serial Control Online", ItemColumn.SERIAL_CONTROL_ONLINE.ordinal()),
            new FormField(FormField.Type.SWITCH, "Consignment product", ItemColumn.CONSIGNMENT.ordinal()),
            new FormField(FormField.Type.SWITCH, "Redeemable using points", ItemColumn.REDEEMABLE.ordinal()),
            new FormField(FormField.Type.SWITCH, "Display at posmarket", ItemColumn.DISPLAY.ordinal()),

            new FormField(FormField.Type.SWITCH, "Price Changeable", ItemColumn.PRICE_CHANGEABLE.ordinal()),
            new FormField(FormField.Type.SWITCH, "Customer Check", ItemColumn.CUSTOMER_CHECK.ordinal()),
            new FormField(FormField.Type.SWITCH, "Manufacturing Expiry Control", ItemColumn.MANUFACTURING_EXPIRY_CONTROL.ordinal()),
            new FormField(FormField.Type.SWITCH, "Custom Expiry Control", ItemColumn.CUSTOM_EXPIRY_CONTROL.ordinal()),

            new FormField(FormField.Type.SWITCH, "Auto Add To Locker", ItemColumn.ADD_TO_LOCKER.ordinal()),
            new FormField(FormField.Type.SWITCH, "Non-Profit", ItemColumn.NON_PROFIT.ordinal()),
            new FormField(FormField.Type.SWITCH, "Provide 1st level employee commission", ItemColumn.SALES_AGENT_COMMISSION.ordinal()),

            new FormField(FormField.Type.SWITCH, "Available to all branches", ItemColumn.ALL_BRANCHES.ordinal()),
            new FormField(FormField.Type.SWITCH, "Available to all member categories", ItemColumn.ALL_CATEGORIES.ordinal()),

            new FormField(FormField.Type.SWITCH, "Must change price on the fly", ItemColumn.MUST_CHANGE_PRICE.ordinal()),
            new FormField(FormField.Type.SWITCH, "Must change quantity on the fly", ItemColumn.MUST_CHANGE_QUANTITY.ordinal()),

            new FormField(FormField.Type.SWITCH, "Calculate quantity from receipt issue time (hours)", ItemColumn.QUANTITY_BY_TIME.ordinal()),
            new FormField(FormField.Type.SWITCH, "Auto Petty Cash Out Each Transaction", ItemColumn.AUTO_PETTY_CASH_OUT.ordinal()),
            new FormField(FormField.Type.SWITCH, "Auto Hide (Enable Required)", ItemColumn.AUTO_HIDE.ordinal()),
            new FormField(FormField.Type.SWITCH, "Must insert service on the fly", ItemColumn.MUST_SERVICE.ordinal())
    );

    /**
     * Spinner fields whose choices come from string-array resources set in onCreate rather than
     * from the server or database.
     */
    final FormSectionList mSectionOther = new FormSectionList("Other",
            new FormFieldSpinner("Tax Type", ItemColumn.TAX_TYPE.ordinal()),
            new FormFieldSpinner("BatchParcelable", ItemColumn.BATCH.ordinal()),
            new FormFieldSpinner("Status", ItemColumn.STATUS.ordinal())
    );
    /**
     * Static, so the background task can reach it; onCreate creates it with a count of three, one
     * for each list request sent in remote mode.
     */
    private static CountDownLatch mCountDownLatch;
    /**
     * Kept so onDestroy can cancel it; it stays null in standalone mode because no task is started
     * there.
     */
    private CountdownTask mCountdownTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The local data source is opened here so that the category query further down in onCreate
        // can run before the first onResume.
        if (isStandalone) {
            mItemDataSourceBMO = new ItemDataSourceBMO(this);
            mItemDataSourceBMO.open();
        }

        if (getIntent().hasExtra(INTENT_ITEM_STRING)) {
            mFormValues = getIntent().getStringArrayExtra(INTENT_ITEM_STRING);
            mAction = Action.EDIT;
            // When editing, the initial on-hand quantity is locked, so only a new item can set it.
            mSectionMain.disableEditText(ItemColumn.INITIAL_ON_HAND.ordinal());
        } else {
            // New items start from typed defaults, so an empty string goes to each text column and
            // "0" to every other column.
            mFormValues = createInitialValues();
            mAction = Action.NEW;
        }

        fillForm();

        // These spinners get fixed choices from resources, set after fillForm has placed the
        // values.
        mSectionMain.setValuePairs(ItemColumn.COST_TYPE.ordinal(), getResources().getStringArray(R.array.cost_type_values));
        mSectionOther.setValuePairs(ItemColumn.TAX_TYPE.ordinal(), getResources().getStringArray(R.array.tax_type_values));
        mSectionOther.setValuePairs(ItemColumn.BATCH.ordinal(), getResources().getStringArray(R.array.batch_values));
        mSectionOther.setValuePairs(ItemColumn.STATUS.ordinal(), getResources().getStringArray(R.array.status_values));

        if (isStandalone) {
            // Only the category spinner is filled in standalone mode; the company id comes from
            // shared preferences and defaults to an empty string when it is missing.
            List<Pair<String, String>> categories = mItemDataSourceBMO.getCategories(mSharedPreferences.getString("companyid", ""));
            mSectionMain.setValuePairs(ItemColumn.CATEGORY_UUID.ordinal(), categories);
        } else {
            // The count of 3 must match the three requests below, because each GET reply in
            // onMessageReceived calls countDown exactly once.
            mCountDownLatch = new CountDownLatch(3);
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_CATEGORY);
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_ITEM_TYPE);
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_UNIT);

            // refresh the main section once the category, type and unit replies have all arrived
            mCountdownTask = new CountdownTask(() -> mFragmentMaster.updateFormSection(mSectionMain, 0));
            mCountdownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Called last, after the values and the locally available choices are in place.
        addFragmentMaster();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the local source each time the activity comes back to the front; in remote mode
        // the field is null and nothing happens.
        if (mItemDataSourceBMO != null) {
            mItemDataSourceBMO.open();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mItemDataSourceBMO != null) {
            mItemDataSourceBMO.close();
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the thread blocked on the latch, and because the task is then
        // cancelled, AsyncTask skips onPostExecute, so the refresh never reaches a destroyed
        // activity.
        if (mCountdownTask != null) {
            mCountdownTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected List<FormSection> initializeFormSections() {
        // The order of this list sets the order of the sections in the form: Main, then Options,
        // then Other.
        return Arrays.asList(mSectionMain, mSectionOptions, mSectionOther);
    }

    /**
     * Builds a value array as long as ItemColumn. For example, NAME (STRING) becomes "" while
     * PRICE (DOUBLE) and PHYSICAL_CHECK (BOOLEAN) become "0".
     */
    static String[] createInitialValues() {
        String[] initialValues = new String[ItemColumn.values().length];

        for (int i = 0; i < initialValues.length; i++) {
            if (ItemColumn.values()[i].columnType == ColumnHelper.ColumnType.STRING) {
                initialValues[i] = "";
            } else {
                initialValues[i] = "0";
            }
        }

        // These three overrides come after the loop, so they replace the typed defaults: both
        // limits become -1 instead of "0", and the status becomes "Active" instead of "".
        initialValues[ItemColumn.DISCOUNT_QUANTITY_LIMIT.ordinal()] = "-1";
        initialValues[ItemColumn.QUANTITY_LIMIT.ordinal()] = "-1";
        initialValues[ItemColumn.STATUS.ordinal()] = "Active";

        return initialValues;
    }

    /**
     * Fills only the null slots of the given array in place and returns that same array. Given
     * nulls at NAME (index 0) and PRICE (index 9), it writes "" and "0". The array must not be
     * longer than ItemColumn, and it must reach the QUANTITY_LIMIT and STATUS indexes, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    static String[] setInitialValues(String[] inputValues) {
        for (int i = 0; i < inputValues.length; i++) {
            if (inputValues[i] == null) {
                if (ItemColumn.values()[i].columnType == ColumnHelper.ColumnType.STRING) {
                    inputValues[i] = "";
                } else {
                    inputValues[i] = "0";
                }
            }
        }

        // Unlike the loop above, these writes happen whether or not the slot was null, so any
        // limit or status passed in is replaced.
        inputValues[ItemColumn.DISCOUNT_QUANTITY_LIMIT.ordinal()] = "-1";
        inputValues[ItemColumn.QUANTITY_LIMIT.ordinal()] = "-1";
        inputValues[ItemColumn.STATUS.ordinal()] = "Active";

        return inputValues;
    }

    @Override
    protected void fillForm() {
        // Each section copies only the slots its own fields are bound to, so the three calls
        // together cover every field shown on the form.
        mSectionMain.setValues(mFormValues);
        mSectionOptions.setValues(mFormValues);
        mSectionOther.setValues(mFormValues);
    }

    @Override
    protected void updateForm() {
        // Each section writes its field values into the array and returns it. Columns with no
        // field on the form keep the values they were loaded or created with.
        mFormValues = mSectionMain.fillValues(mFormValues);
        mFormValues = mSectionOptions.fillValues(mFormValues);
        mFormValues = mSectionOther.fillValues(mFormValues);

        // validate has already shown an alert on failure, so nothing is saved and the activity
        // stays open for correction.
        if (!validate()) return;

        // All values are joined in ItemColumn order with this separator into the single payload
        // sent to the server.
        String data = TextUtils.join("(^v^)", mFormValues);

        // In standalone mode the save happens locally and the activity finishes at once. In remote
        // mode the request is sent, and finishing waits for the NEW_ITEM or UPDATE_ITEM reply.
        if (mAction == Action.EDIT) {
            if (isStandalone) {
                ClsInventory3x.updateItem(this, mFormValues);
                finish();
            } else {
                mTCPHelper.sendRequest(TCPHelper.Protocol.UPDATE_ITEM, data);
            }
        } else {
            if (isStandalone) {
                ClsInventory3x.newItem(this, mFormValues);
                finish();
            } else {
                mTCPHelper.sendRequest(TCPHelper.Protocol.NEW_ITEM, data);
            }
        }
    }

    /**
     * Checks run in a fixed order: name, manufacturing code, category, then cost against price.
     * The first failure shows its own alert and returns false.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(mFormValues[ItemColumn.NAME.ordinal()])) {
            showAlert("Name field is empty");
            return false;
        }

        // The database check runs before the category check, so a duplicate code is reported even
        // when no category has been picked yet.
        if (!validateManufacturingCode()) {
            showAlert("Duplicate Manufacturing Code");
            return false;
        }

        // An empty value here means no category was chosen in the spinner. The starting value for
        // new items is "", so a new item fails until a category is picked.
        if (TextUtils.isEmpty(mFormValues[ItemColumn.CATEGORY_UUID.ordinal()])) {
            showAlert("Category not selected");
            return false;
        }

        // An empty or non-numeric cost or price counts as 0, as the save reads them. Cost equal
        // to price is accepted.
        if (FormatHelper.formatDouble(mFormValues[ItemColumn.COST.ordinal()]) > FormatHelper.formatDouble(mFormValues[ItemColumn.PRICE.ordinal()])) {
            showAlert("Cost cannot be greater than price");
            return false;
        }

        return true;
    }

    /**
     * For a new item the ITEM_UUID slot holds "" from createInitialValues, which is what the data
     * source receives as the current item.
     */
    private boolean validateManufacturingCode() {
        String currentItemUuid = mFormValues[ItemColumn.ITEM_UUID.ordinal()];
        String manufacturingCode = mFormValues[ItemColumn.MANUFACTURING_CODE.ordinal()];

        if (isStandalone) {
            // An empty code always passes; otherwise the local data source decides, given the
            // current item's UUID and the code.
            return TextUtils.isEmpty(manufacturingCode) || mItemDataSourceBMO.validateManufacturingCode(currentItemUuid, manufacturingCode);
        } else {
            // In remote mode no duplicate check is made on the device, so any code is accepted
            // here.
            return true;
        }
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams requestParams) {
        // The three GET replies each fill one spinner in the main section. The save replies open a
        // dialog that can't be dismissed without pressing OK.
        switch (requestParams.getProtocol()) {
            case GET_CATEGORY:
                mSectionMain.setValuePairs(ItemColumn.CATEGORY_UUID.ordinal(), getResultPairs(requestParams.getOutput()));
                // Each countDown brings the latch one step closer to zero; at zero the
                // CountdownTask wakes and refreshes the main section.
                mCountDownLatch.countDown();
                break;
            case GET_ITEM_TYPE:
                mSectionMain.setValuePairs(ItemColumn.ITEM_TYPE_UUID.ordinal(), getResultPairs(requestParams.getOutput()));
                mCountDownLatch.countDown();
                break;
            case GET_UNIT:
                mSectionMain.setValuePairs(ItemColumn.UNIT_UUID.ordinal(), getResultPairs(requestParams.getOutput()));
                mCountDownLatch.countDown();
                break;
            case NEW_ITEM:
                String message = requestParams.getOutput();
                // A reply containing a hyphen counts as success: the title becomes a fixed
                // message, and OK closes the activity. Any other reply is shown as it is and the
                // form stays open.
                if (message.contains("-")) message = "New Item Saved";

                new AlertDialog.Builder(this)
                        .setTitle(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            if (requestParams.getOutput().contains("-")) {
                                finish();
                            }
                        })
                        .show();
                break;
            case UPDATE_ITEM:
                // Here success is judged by the word "updated" in the reply; with any other reply,
                // OK only closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle(requestParams.getOutput())
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            if (requestParams.getOutput().contains("updated")) {
                                finish();
                            }
                        })
                        .show();
                break;
        }
        // The base class handling runs for every protocol, after this class's own handling.
        super.onMessageReceived(requestParams);
    }

    /**
     * Turns a server reply string into a list of pairs for a spinner, using the FormatHelper
     * patterns to split it.
     */
    private static List<Pair<String, String>> getResultPairs(String result) {
        return FormatHelper.stringToPairList(result, FormatHelper.PATTERN_VALUE, FormatHelper.PATTERN_INPUT);
    }

    /**
     * The ordinals are the indexes of the value array, the field bindings and the joined payload,
     * so inserting or moving a constant shifts every column after it.
     */
    public enum ItemColumn {
        NAME(STRING),
        NICKNAME(STRING),
        IMAGE_LOCATION(STRING),
        DESCRIPTION(STRING),
        DESCRIPTION_2(STRING),
        MANUFACTURING_CODE(STRING),
        CATEGORY_UUID(STRING),
        CATEGORY(STRING),
        UNIT_UUID(STRING),
        PRICE(DOUBLE),
        PRICE_UUID(STRING),
        ON_HAND(STRING),
        INITIAL_ON_HAND(STRING),
        ITEM_UUID(STRING),
        PHYSICAL_CHECK(BOOLEAN),
        UNIT_NAME(STRING),
        COST(DOUBLE),
        COST_TYPE(STRING),
        DISPLAY(BOOLEAN),
        POS_SEQUENCE(INTEGER),
        PRICE_CHANGEABLE(BOOLEAN),
        SELLING_QUANTITY(DOUBLE),
        DISCOUNT(DOUBLE),
        DISCOUNT_1(DOUBLE),
        DISCOUNT_2(DOUBLE),
        DISCOUNT_TYPE(STRING),
        PROMOTION_FROM(DATE),
        PROMOTION_TO(DATE),
        TAX_TYPE(STRING),
        TAX_ENABLED(BOOLEAN),
        TAX_AMOUNT(DECIMAL),
        REORDER(INTEGER),
        SERIAL_CONTROL(BOOLEAN),
        SERIAL_CONTROL_ONLINE(BOOLEAN),
        BATCH(STRING),
        MANUFACTURING_EXPIRY_CONTROL(BOOLEAN),
        CUSTOM_EXPIRY_CONTROL(BOOLEAN),
        MUST_CHANGE_PRICE(BOOLEAN),
        MUST_CHANGE_QUANTITY(BOOLEAN),
        REMARK(STRING),
        ITEM_TYPE(STRING),
        ITEM_TYPE_UUID(STRING),
        PRICE_TITLE(STRING),
        PAYMENT_TYPE(INTEGER),
        PAY_ALERT(INTEGER),
        RECURRING_INI_ACT(STRING),
        RECURRING_EXPIRY_ACT(STRING),
        RECURRING_MEMCATEGORY_UUID(STRING),
        CONSIGNMENT(BOOLEAN),
        BARCODE_SET(STRING),
        BARCODE_SET_NAME(STRING),
        BARCODE_IMAGE(IMAGE),
        ALL_CATEGORIES(BOOLEAN),
        ALL_BRANCHES(BOOLEAN),
        SALES_AGENT_COMMISSION(BOOLEAN),
        MAXIMUM_COMMISSION(DOUBLE),
        RELOAD_CREDIT(INTEGER),
        REDEEMABLE(BOOLEAN),
        AFFILIATE_MODEL(STRING),
        PROPERTIES_ID(INTEGER),
        WEIGHT_KG(DOUBLE),
        LENGTH_METER(DOUBLE),
        HEIGHT_METER(DOUBLE),
        WIDTH_METER(DOUBLE),
        LOCATION_UUID(STRING),
        TAX_CODE(STRING),
        MINIMUM_PRICE(DOUBLE),
        SALES_GENERAL_LEDGER(STRING),
        PURCHASE_GENERAL_LEDGER(STRING),
        COGS_GENERAL_LEDGER(STRING),
        STATUS(STRING),
        TAX_GLUUID(STRING),
        CUSTOM_EXPIRY_ON_THE_FLY(INTEGER),
        BUTTON_COLOR(STRING),
        CUSTOMER_CHECK(BOOLEAN),
        QUANTITY_BY_TIME(BOOLEAN),
        ADD_TO_LOCKER(BOOLEAN),
        MAX_LEVEL(INTEGER),
        AUTO_PETTY_CASH_OUT(BOOLEAN),
        DISCOUNT_QUANTITY_LIMIT(DOUBLE),
        QUANTITY_LIMIT(DOUBLE),
        NON_PROFIT(BOOLEAN),
        AUTO_HIDE(BOOLEAN),
        OPTIONS_LIMIT(INTEGER),
        MUST_SERVICE(BOOLEAN),
        TOURISM_TAX_EMABLED(BOOLEAN),
        TOURISM_TAX_TYPE(STRING),
        TOURISM_TAX_AMOUNT(DOUBLE),
        TOURISM_TAX_GLUUID(STRING),
        ADD_TO_LOCKER_DAYS(INTEGER),
        A(STRING),
        B(STRING),
        C(STRING),
        D(STRING),
        PRICE_TYPE(STRING),
        PRICE_TYPE_AMOUNT(STRING);

        /**
         * Read only by createInitialValues and setInitialValues, which tell STRING columns apart
         * from all other types.
         */
        final ColumnHelper.ColumnType columnType;

        ItemColumn(ColumnHelper.ColumnType columnType) {
            this.columnType = columnType;
        }
    }

    /**
     * NEW sends NEW_ITEM or calls newItem, and EDIT sends UPDATE_ITEM or calls updateItem.
     */
    private enum Action {NEW, EDIT}
    
    /**
     * Blocks a pool thread on the static latch until all three list replies have counted it down.
     * It then runs the listener through onPostExecute, which AsyncTask calls on the main thread,
     * so the listener may touch views.
     */
    private static class CountdownTask extends AsyncTask<Void, Void, Void> {
        final OnCountdownCompleteListener mListener;

        protected interface OnCountdownCompleteListener {
            void onCountdownComplete();
        }

        /**
         * The listener passed in from onCreate refreshes the main section with the spinner lists
         * that have arrived.
         */
        CountdownTask(OnCountdownCompleteListener listener) {
            this.mListener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // If the wait is interrupted without the task being cancelled, the stack trace is
                // printed and onPostExecute still runs the listener. The refresh can then happen
                // before all three replies are in.
                mCountDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs only when the task was not cancelled, so after onDestroy has cancelled the task
            // the listener is never called.
            mListener.onCountdownComplete();
        }
    }

}
