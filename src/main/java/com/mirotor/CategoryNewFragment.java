/*
 * A form that builds one new category and saves it either to the local data source (standalone
 * mode) or by sending it to a server over TCP. The values are kept in a string array indexed by
 * the ordinals of CategoryColumn: they are seeded with defaults at creation, overwritten from the
 * widgets when Save is tapped, then stamped with the creation date and the user id. In server mode
 * the parent-category spinner is filled from the GET_CATEGORY reply and the result of NEW_CATEGORY
 * is shown in a dialog. In standalone mode a successful insert is reported to the host through
 * OnCategorySavedListener.
 */
package com.mirotor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotor.database.Category;
import com.mirotor.database.CategoryDataSourceStandalone;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.ColumnHelper;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.SpinnerHelper;
import com.mirotor.helper.TCPHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CategoryNewFragment extends BaseFragment {

    /**
     * The declaration order is part of the data format. Each constant's ordinal is its slot in
     * mCategoryValues, and the same order sets the field order of the "~~"-joined save string.
     * Inserting or reordering constants shifts every field after that point.
     */
    public enum CategoryColumn {
        CATEGORY_ID(ColumnHelper.ColumnType.INTEGER), CATEGORY_UUID(ColumnHelper.ColumnType.STRING), PARENT_ID(ColumnHelper.ColumnType.INTEGER),
        CATEGORY(ColumnHelper.ColumnType.STRING), PIN(ColumnHelper.ColumnType.INTEGER), UTILITY_BILL(ColumnHelper.ColumnType.INTEGER),
        DESCRIPTION(ColumnHelper.ColumnType.STRING), INSTRUCTION(ColumnHelper.ColumnType.STRING), POS_DISPLAY(ColumnHelper.ColumnType.INTEGER),
        ONLINE_ONLY(ColumnHelper.ColumnType.BYTE), BRANCH_PREPAID_ONLY(ColumnHelper.ColumnType.INTEGER), LOCATION_UUID(ColumnHelper.ColumnType.STRING),
        COMPANY_ID(ColumnHelper.ColumnType.INTEGER), DATE_DELETE(ColumnHelper.ColumnType.DATE), DATE_CREATION(ColumnHelper.ColumnType.DATE),
        DATE_UPDATE(ColumnHelper.ColumnType.DATE), INSERT_BY(ColumnHelper.ColumnType.INTEGER), UPDATE_BY(ColumnHelper.ColumnType.INTEGER),
        VOUCHER(ColumnHelper.ColumnType.BOOLEAN), DISABLE(ColumnHelper.ColumnType.BOOLEAN), CONTENT(ColumnHelper.ColumnType.INTEGER),
        ECOMMERCE(ColumnHelper.ColumnType.INTEGER), OFFLINE(ColumnHelper.ColumnType.INTEGER),
        VOUCHER_MINIMUM_USAGE(ColumnHelper.ColumnType.DOUBLE), CUSTOMER_PREPAID(ColumnHelper.ColumnType.BOOLEAN),
        PICKUP_DATE_ENABLE(ColumnHelper.ColumnType.BOOLEAN), PICKUP_DATE_DAY(ColumnHelper.ColumnType.INTEGER), PICKUP_DATE_TIME(ColumnHelper.ColumnType.DATE),
        WARRANTY_ENABLE(ColumnHelper.ColumnType.BOOLEAN), WARRANTY_DAY(ColumnHelper.ColumnType.INTEGER), WARRANTY_TIME(ColumnHelper.ColumnType.DATE),
        SERVICE_ENABLE(ColumnHelper.ColumnType.BOOLEAN), SERVICE_DAY(ColumnHelper.ColumnType.INTEGER), SERVICE_TIME(ColumnHelper.ColumnType.DATE),
        PARENT_CATEGORY_UUID(ColumnHelper.ColumnType.STRING), DISCOUNT(ColumnHelper.ColumnType.DOUBLE), DISCOUNT_TYPE(ColumnHelper.ColumnType.STRING),
        DISCOUNT_ENABLED(ColumnHelper.ColumnType.BOOLEAN), TICKET(ColumnHelper.ColumnType.INTEGER), PRINT_TICKET(ColumnHelper.ColumnType.INTEGER),
        TAX_ENABLE(ColumnHelper.ColumnType.BOOLEAN), TAX_VALUE(ColumnHelper.ColumnType.DOUBLE), TAX_TYPE(ColumnHelper.ColumnType.STRING),
        BATCH(ColumnHelper.ColumnType.STRING), SEQUENCE(ColumnHelper.ColumnType.INTEGER), COLOR(ColumnHelper.ColumnType.STRING),
        CATEGORY_ALL_BRANCH(ColumnHelper.ColumnType.BOOLEAN), CATEGORY_IMAGE(ColumnHelper.ColumnType.IMAGE), LEVEL(ColumnHelper.ColumnType.INTEGER),
        PURCHASE_LIMIT(ColumnHelper.ColumnType.DOUBLE);

        /**
         * This decides the default written by createInitialValues: an empty string for STRING and
         * DATE, and "0" for every other type.
         */
        final ColumnHelper.ColumnType columnType;
        CategoryColumn(ColumnHelper.ColumnType columnType) {
            this.columnType = columnType;
        }
    }

    /**
     * There is one slot per CategoryColumn constant, so the length always equals the constant
     * count and any ordinal is a valid index.
     */
    private final String[] mCategoryValues = new String[CategoryColumn.values().length];

    /**
     * The host activity must implement this (onAttach enforces it). It is called only after a
     * standalone insert goes through.
     */
    interface OnCategorySavedListener {
        void onCategorySaved();
    }

    private CategoryDataSourceStandalone mCategoryDataSourceBMO;

    FloatingActionButton mButtonSave;
    EditText mEditCategoryName;
    EditText mEditDescription;
    EditText mEditInstruction;
    Spinner mSpinnerParentCategory;
    CheckBox mCheckVoucher;
    EditText mEditVoucherMinUsage;
    CheckBox mCheckCustomerPrepaid;
    CheckBox mCheckDisableCategory;
    CheckBox mCheckAllBranches;
    EditText mEditSequence;
    Spinner mSpinnerBackgroundColor;
    CheckBox mCheckPickupEnable;
    EditText mEditPickupDays;
    CheckBox mCheckWarrantyEnable;
    EditText mEditWarrantyDays;
    CheckBox mCheckServiceEnable;
    EditText mEditServiceDays;
    EditText mEditPurchaseLimit;
    EditText mEditDiscount;
    Spinner mSpinnerDiscountType;
    CheckBox mCheckDiscountEnable;
    EditText mEditTax;
    Spinner mSpinnerTaxType;
    CheckBox mCheckTaxEnable;

    /**
     * Holds the parent choices from the last GET_CATEGORY reply, with a blank entry at index 0. It
     * stays null until that reply arrives, and nothing in this class fills it in standalone mode.
     */
    List<Pair<String, String>> mCategories;

    private OnCategorySavedListener mOnCategorySavedListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails fast at attach time, so createNewCategory can later call the listener
        // without a null check. The rethrown exception names the interface the host is missing.
        try {
            mOnCategorySavedListener = (OnCategorySavedListener) context;
        } catch (ClassCastException classCastException) {
            throw new ClassCastException(context.toString() + " must implement "
                    + OnCategorySavedListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults are filled on every creation, including when the system recreates the fragment
        // from saved state.
        createInitialValues();

        // Only one backend is set up. The local data source exists only when isStandalone is true,
        // and the category list is requested only otherwise. That reply comes back later through
        // onMessageReceived.
        if (isStandalone) {
            mCategoryDataSourceBMO = new CategoryDataSourceStandalone(getContext());
        } else {
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_CATEGORY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_new, container, false);

        mEditCategoryName = view.findViewById(R.id.category_new_category_name);
        mEditDescription = view.findViewById(R.id.category_new_description);
        mEditInstruction = view.findViewById(R.id.category_new_instruction);
        mSpinnerParentCategory = view.findViewById(R.id.category_new_parent_category);
        mCheckVoucher = view.findViewById(R.id.category_new_voucher);
        mEditVoucherMinUsage = view.findViewById(R.id.category_new_voucher_minimum_usage);
        mCheckCustomerPrepaid = view.findViewById(R.id.category_new_customer_prepaid);
        mCheckDisableCategory = view.findViewById(R.id.category_new_disable_category);
        mCheckAllBranches = view.findViewById(R.id.category_new_all_branches);
        mEditSequence = view.findViewById(R.id.category_new_sequence);
        mSpinnerBackgroundColor = view.findViewById(R.id.category_new_background_color);
        mCheckPickupEnable = view.findViewById(R.id.category_new_pickup_enable);
        mEditPickupDays = view.findViewById(R.id.category_new_pickup_days);
        mCheckWarrantyEnable = view.findViewById(R.id.category_new_warranty_enable);
        mEditWarrantyDays = view.findViewById(R.id.category_new_warranty_days);
        mCheckServiceEnable = view.findViewById(R.id.category_new_service_enable);
        mEditServiceDays = view.findViewById(R.id.category_new_service_days);
        mEditPurchaseLimit = view.findViewById(R.id.category_new_purchase_limit);
        mEditDiscount = view.findViewById(R.id.category_new_discount);
        mSpinnerDiscountType = view.findViewById(R.id.category_new_discount_type);
        mCheckDiscountEnable = view.findViewById(R.id.category_new_discount_enable);
        mEditTax = view.findViewById(R.id.category_new_tax);
        mSpinnerTaxType = view.findViewById(R.id.category_new_tax_type);
        mCheckTaxEnable = view.findViewById(R.id.category_new_tax_enable);

        mButtonSave = view.findViewById(R.id.category_new_save);
        // Saving goes through updateItem, which reads every widget. For that reason the listener
        // is attached only after all the findViewById lookups above have run.
        mButtonSave.setOnClickListener((v) -> updateItem());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The data source is created only in standalone mode, so this guard (and the matching one
        // in onPause) keeps server mode from touching a null field. open and close pair with the
        // resume and pause of the fragment.
        if (isStandalone) {
            mCategoryDataSourceBMO.open();
        }
    }

    /**
     * Fills every slot by column type. For example, CATEGORY_ID (INTEGER) and TAX_ENABLE (BOOLEAN)
     * get "0", and DATE_DELETE (DATE) and COLOR (STRING) get "". Columns the form never sets, such
     * as IMAGE or BYTE ones, keep these values in the saved record.
     */
    private void createInitialValues() {
        for (int i = 0; i < mCategoryValues.length; i++) {
            CategoryColumn categoryColumn = CategoryColumn.values()[i];
            switch (categoryColumn.columnType) {
                case STRING:
                case DATE:
                    mCategoryValues[i] = "";
                    break;
                default:
                    mCategoryValues[i] = "0";
                    break;
            }
        }

        // These two override the type default. A new category therefore starts as "1" for DISABLE
        // and CATEGORY_ALL_BRANCH until updateItemValues replaces them with the checkbox states.
        mCategoryValues[CategoryColumn.DISABLE.ordinal()] = "1";
        mCategoryValues[CategoryColumn.CATEGORY_ALL_BRANCH.ordinal()] = "1";
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isStandalone) {
            mCategoryDataSourceBMO.close();
        }
    }

    /**
     * Copies each widget into its column slot. Text fields are stored exactly as typed with no
     * number parsing, so an empty sequence field replaces the default "0" with "". Checkboxes go
     * through FormatHelper.convertToAPIBoolean.
     */
    private void updateItemValues() {
        mCategoryValues[CategoryColumn.CATEGORY.ordinal()] = mEditCategoryName.getText().toString();
        mCategoryValues[CategoryColumn.DESCRIPTION.ordinal()] = mEditDescription.getText().toString();
        mCategoryValues[CategoryColumn.INSTRUCTION.ordinal()] = mEditInstruction.getText().toString();
        // The bounds check covers a spinner with no selection (a negative position) and a list
        // that was never loaded. Both cases, and also picking the blank entry at index 0, give an
        // empty parent UUID.
        int parentPosition = mSpinnerParentCategory.getSelectedItemPosition();
        mCategoryValues[CategoryColumn.PARENT_CATEGORY_UUID.ordinal()] = (mCategories != null && parentPosition >= 0
                && parentPosition < mCategories.size()) ? mCategories.get(parentPosition).first : "";
        mCategoryValues[CategoryColumn.VOUCHER.ordinal()] = FormatHelper.convertToAPIBoolean(mCheckVoucher.isChecked());
        mCategoryValues[CategoryColumn.VOUCHER_MINIMUM_USAGE.ordinal()] = mEditVoucherMinUsage.getText().toString();
        mCategoryValues[CategoryColumn.CUSTOMER_PREPAID.ordinal()] = FormatHelper.convertToAPIBoolean(mCheckCustomerPrepaid.isChecked());
        mCategoryValues[CategoryColumn.DISABLE.ordinal()] = FormatHelper.convertToAPIBoolean(mCheckDisableCategory.isChecked());
        mCategoryValues[CategoryColumn.CATEGORY_ALL_BRANCH.ordinal()] = FormatHelper.convertToAPIBoolean(mCheckAllBranches.isChecked());
        mCategoryValues[CategoryColumn.SEQUENCE.ordinal()] = mEditSequence.getText().toString();
        // The background colour spinner is read nowhere here. COLOR is always sent as an empty
        // string.
        mCategoryValues[CategoryColumn.COLOR.ordinal()] = "";
        mCategoryValues[CategoryColumn.PICKUP_DATE_ENABLE.ordinal()] = FormatHelper.convertToAPIBoolean(mCheckPickupEnable.isChecked());
        mCategoryValues[CategoryColumn.PICKUP_DATE_DAY.ordinal()] = mEditPickupDays.getText().toString();
        mCategoryValues[CategoryColumn.WARRANTY_ENABLE.ordinal()] = FormatHelper.convertToAPIBoolean(mCheckWarrantyEnable.isChecked());
        mCategoryValues[CategoryColumn.WARRANTY_DAY.ordinal()] = mEditWarrantyDays.getText().toString();
        mCategoryValues[CategoryColumn.SERVICE_ENABLE.ordinal()] = FormatHelper.convertToAPIBoolean(mCheckServiceEnable.isChecked());
        mCategoryValues[CategoryColumn.SERVICE_DAY.ordinal()] = mEditServiceDays.getText().toString();
        mCategoryValues[CategoryColumn.PURCHASE_LIMIT.ordinal()] = mEditPurchaseLimit.getText().toString();
        mCategoryValues[CategoryColumn.DISCOUNT.ordinal()] = mEditDiscount.getText().toString();
        mCategoryValues[CategoryColumn.DISCOUNT_TYPE.ordinal()] = (String) mSpinnerDiscountType.getSelectedItem();
        mCategoryValues[CategoryColumn.DISCOUNT_ENABLED.ordinal()] = FormatHelper.convertToAPIBoolean(mCheckDiscountEnable.isChecked());
        mCategoryValues[CategoryColumn.TAX_VALUE.ordinal()] = mEditTax.getText().toString();
        mCategoryValues[CategoryColumn.TAX_TYPE.ordinal()] = (String) mSpinnerTaxType.getSelectedItem();
        mCategoryValues[CategoryColumn.TAX_ENABLE.ordinal()] = FormatHelper.convertToAPIBoolean(mCheckTaxEnable.isChecked());
    }

    /**
     * updateItemValues must run first. It overwrites many slots, and the creation stamp and
     * insert-by user are added after it so nothing clears them. An unset admin id preference gives
     * an empty INSERT_BY.
     */
    private void updateItem() {
        updateItemValues();
        mCategoryValues[CategoryColumn.DATE_CREATION.ordinal()] = FormatHelper.DATE_SERVER.format(new Date());
        mCategoryValues[CategoryColumn.INSERT_BY.ordinal()] = mSharedPreferences.getString(getString(R.string.saved_admin_id),
                "");

        // Fields are joined in enum order. For example, the values "5", "" and "0" become
        // "5~~~~0", so an empty field still takes its place between separators.
        String saveString = TextUtils.join("~~", mCategoryValues);
        if (isStandalone) {
            createNewCategory();
        } else {
            mTCPHelper.sendRequest(TCPHelper.Protocol.NEW_CATEGORY, saveString);
        }
    }

    /**
     * A category is rejected as a duplicate when the same name already exists under the same
     * parent UUID. In that case it logs to stdout and returns without inserting or notifying the
     * host.
     */
    private void createNewCategory() {
        String categoryName = mCategoryValues[CategoryColumn.CATEGORY.ordinal()];
        String parentCategoryUUID = mCategoryValues[CategoryColumn.PARENT_CATEGORY_UUID.ordinal()];

        if (Category.selectCategoryName(getContext(), categoryName, parentCategoryUUID)) {
            System.out.println("Category name exists");
            return;
        }

        // A fresh random UUID is assigned just before the insert, because the CATEGORY_UUID slot
        // still holds its empty default.
        String UUID = java.util.UUID.randomUUID().toString();
        mCategoryValues[CategoryColumn.CATEGORY_UUID.ordinal()] = UUID;
        mCategoryDataSourceBMO.addCategory(mCategoryValues);

        // Runs only after addCategory returns, so the host learns of the new category only when
        // the insert call did not throw.
        mOnCategorySavedListener.onCategorySaved();
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams input) {
        switch (input.getProtocol()) {
            case GET_CATEGORY:
                // The reply is split into records and each record into fields. Field 0 becomes the
                // pair's first value, which updateItemValues later stores as the parent UUID.
                String[] listCategories = FormatHelper.splitValueInputString(input.getOutput());
                List<Pair<String, String>> categories = new ArrayList<>();
                // The blank pair at index 0 gives the spinner a "no parent" choice, which resolves
                // to an empty parent UUID.
                categories.add(new Pair<>("", ""));
                for (String listCategory : listCategories) {
                    String[] categoryParams = FormatHelper.splitInputString(listCategory);
                    categories.add(new Pair<>(categoryParams[0], categoryParams[1]));
                }
                // The list returned here is the one updateItemValues indexes by spinner position.
                mCategories = SpinnerHelper.populateUUIDSpinner(getContext(), "", categories,
                        mSpinnerParentCategory);
                break;
            case NEW_CATEGORY:
                // The server's reply text becomes the dialog title. The host listener is not
                // called on this path.
                new AlertDialog.Builder(getContext())
                        .setTitle(input.getOutput())
                        .show();
                break;
            default:
                break;
        }
        // The base class gets every message after the local handling, including protocols this
        // switch ignores.
        super.onMessageReceived(input);
    }
}
