/*
 * Creates or edits one category record, held as a string array in mFormValues with one slot per
 * CategoryColumn constant. onCreate opens either a local standalone data source or relies on TCP
 * requests, depending on isStandalone. It then fills the array with fresh defaults or a stored row
 * and pushes it into the form sections. updateForm reads the sections back into the array and
 * either saves locally or sends the joined values to the server. onMessageReceived handles the
 * server's parent-category list and its reply to a create request.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.mirotor.database.Category;
import com.mirotor.database.CategoryDataSource;
import com.mirotor.database.CategoryDataSourceStandalone;
import com.mirotor.helper.BaseFormActivity;
import com.mirotor.helper.FormField;
import com.mirotor.helper.FormFieldSpinner;
import com.mirotor.helper.FormSection;
import com.mirotor.helper.FormSectionList;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.TCPHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class CategoryActivity extends BaseFormActivity implements CategoryNewFragment.OnCategorySavedListener {

    public static final String INTENT_NEW = "com.MiroTor.CategoryActivity.INTENT_NEW";
    /**
     * If this extra is present, onCreate switches to EDIT mode and loads that category; if it is
     * absent, a new record is built.
     */
    public static final String INTENT_CATEGORY_UUID = "com.MiroTor.CategoryActivity.INTENT_CATEGORY_UUID";

    /**
     * Only one of the two data sources is ever created, chosen by isStandalone, and every later
     * use checks the same flag.
     */
    private CategoryDataSource mCategoryDataSource;

    private CategoryDataSourceStandalone mCategoryDataSourceBMO;

    /**
     * Stays null in NEW mode, and is passed to getSpinnerPairs as null in that case.
     */
    private String mCategoryUUID;

    private enum Action {
        NEW, EDIT
    }

    ;
    private Action mAction;

    /**
     * Each field is bound by a CategoryColumn ordinal, which is also its index in mFormValues, so
     * reordering the enum moves every binding.
     */
    final FormSectionList mSectionCategory = new FormSectionList("Category",
            new FormField(FormField.Type.EDIT_TEXT, "Category Name", CategoryColumn.CATEGORY.ordinal()),
            new FormField(FormField.Type.EDIT_TEXT, "Description", CategoryColumn.DESCRIPTION.ordinal()),
            new FormFieldSpinner("Parent Category", CategoryColumn.PARENT_CATEGORY_UUID.ordinal()),
            new FormField(FormField.Type.EDIT_NUMBER, "Sequence", CategoryColumn.SEQUENCE.ordinal()),
            new FormField(FormField.Type.SWITCH, "Customer Prepaid", CategoryColumn.CUSTOMER_PREPAID.ordinal()),
            new FormField(FormField.Type.SWITCH, "Disable Category", CategoryColumn.DISABLE.ordinal()),
            new FormField(FormField.Type.SWITCH, "All Branches", CategoryColumn.CATEGORY_ALL_BRANCH.ordinal()),
            new FormField(FormField.Type.EDIT_NUMBER, "Purchase Limit(1 level)", CategoryColumn.PURCHASE_LIMIT.ordinal())
    );

    final FormSectionList mSectionDate = new FormSectionList("Date",
            new FormField(FormField.Type.SWITCH, "Pickup Enable", CategoryColumn.PICKUP_DATE_ENABLE.ordinal()),
            new FormField(FormField.Type.EDIT_NUMBER, "Pickup Days", CategoryColumn.PICKUP_DATE_DAY.ordinal()),
            new FormField(FormField.Type.SWITCH, "Warranty Enable", CategoryColumn.WARRANTY_ENABLE.ordinal()),
            new FormField(FormField.Type.EDIT_NUMBER, "Warranty Days", CategoryColumn.WARRANTY_DAY.ordinal()),
            new FormField(FormField.Type.SWITCH, "Service Enable", CategoryColumn.SERVICE_ENABLE.ordinal()),
            new FormField(FormField.Type.EDIT_NUMBER, "Service Days", CategoryColumn.SERVICE_DAY.ordinal())
    );

    final FormSectionList mSectionDiscount = new FormSectionList("Discount",
            new FormField(FormField.Type.EDIT_NUMBER, "Discount", CategoryColumn.DISCOUNT.ordinal()),
            new FormFieldSpinner("Type", CategoryColumn.DISCOUNT_TYPE.ordinal()),
            new FormField(FormField.Type.SWITCH, "Enable", CategoryColumn.DISCOUNT_ENABLED.ordinal()),
            new FormField(FormField.Type.LABEL, "Note: Settings will be overwritten if an item contains its own discount", 0)
    );

    final FormSectionList mSectionVoucher = new FormSectionList("Voucher",
            new FormField(FormField.Type.SWITCH, "Voucher", CategoryColumn.VOUCHER.ordinal()),
            new FormField(FormField.Type.EDIT_NUMBER, "Voucher Minimum USage", CategoryColumn.VOUCHER_MINIMUM_USAGE.ordinal())
    );

    final FormSectionList mSectionTax = new FormSectionList("Tax",
            new FormField(FormField.Type.EDIT_NUMBER, "Tax", CategoryColumn.TAX_VALUE.ordinal()),
            new FormFieldSpinner("Type", CategoryColumn.TAX_TYPE.ordinal()),
            new FormField(FormField.Type.SWITCH, "Enable", CategoryColumn.TAX_ENABLE.ordinal()),
            new FormField(FormField.Type.LABEL, "Note: Settings will be overwritten if an item contains its own tax", 0)
    );

    final FormSectionList mSectionBranch = new FormSectionList("Branch");

    final FormSectionList mSectionMisc = new FormSectionList("Misc",
            new FormField(FormField.Type.EDIT_TEXT, "Instruction", CategoryColumn.INSTRUCTION.ordinal())
    );

    /**
     * There are 50 constants, so indexes run from 0 to 49; for example CATEGORY is ordinal 3, so
     * the category name lives in mFormValues[3]. In NEW mode on the server path, this order is
     * also the order of the "~~"-joined values sent over TCP.
     */
    public enum CategoryColumn {

        CATEGORY_ID, CATEGORY_UUID, PARENT_ID, CATEGORY, PIN, UTILITY_BILL, DESCRIPTION, INSTRUCTION, POS_DISPLAY,
        ONLINE_ONLY, BRANCH_PREPAID_ONLY, LOCATION_UUID, COMPANY_ID, DATE_DELETE, DATE_CREATION, DATE_UPDATE,
        INSERT_BY, UPDATE_BY, VOUCHER, DISABLE, CONTENT, ECOMMERCE, OFFLINE, VOUCHER_MINIMUM_USAGE,
        CUSTOMER_PREPAID, PICKUP_DATE_ENABLE, PICKUP_DATE_DAY, PICKUP_DATE_TIME, WARRANTY_ENABLE, WARRANTY_DAY, WARRANTY_TIME,
        SERVICE_ENABLE, SERVICE_DAY, SERVICE_TIME, PARENT_CATEGORY_UUID, DISCOUNT, DISCOUNT_TYPE, DISCOUNT_ENABLED,
        TICKET, PRINT_TICKET, TAX_ENABLE, TAX_VALUE, TAX_TYPE, BATCH, SEQUENCE, COLOR, CATEGORY_ALL_BRANCH, CATEGORY_IMAGE,
        LEVEL, PURCHASE_LIMIT
    }

    ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The source must be opened before loadValues, because loadValues reads from it straight
        // away.
        if (isStandalone) {
            mCategoryDataSourceBMO = new CategoryDataSourceStandalone(this);
            mCategoryDataSourceBMO.open();

        } else {
            mCategoryDataSource = new CategoryDataSource(this);
            mCategoryDataSource.open();

        }

        Intent intent = getIntent();

        if (intent.hasExtra(INTENT_CATEGORY_UUID)) {
            mAction = Action.EDIT;
            mCategoryUUID = getIntent().getStringExtra(INTENT_CATEGORY_UUID);
            // The array must exist before fillForm runs below, so each branch sets mFormValues
            // first.
            loadValues();

        } else {
            mAction = Action.NEW;
            createInitialValues();

        }

        // Update form from data
        fillForm();

        if (isStandalone) {
            List<Pair<String, String>> categoryList = mCategoryDataSourceBMO.getSpinnerPairs(mCategoryUUID);
            // The empty pair at index 0 gives a blank "no parent" choice, which matches the ""
            // that createInitialValues leaves in PARENT_CATEGORY_UUID.
            categoryList.add(0, new Pair<>("", ""));
            mSectionCategory.setValuePairs(CategoryColumn.PARENT_CATEGORY_UUID.ordinal(), categoryList);

        } else {
            // Without a local database, the parent list arrives later and is set in
            // onMessageReceived under GET_CATEGORY.
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_CATEGORY);

        }
        mSectionDiscount.setValuePairs(CategoryColumn.DISCOUNT_TYPE.ordinal(),
                getResources().getStringArray(R.array.discount_type));
        mSectionTax.setValuePairs(CategoryColumn.TAX_TYPE.ordinal(),
                getResources().getStringArray(R.array.tax_type_values));

        // Fragments
        addFragmentMaster();
    }

    @Override
    protected List<FormSection> initializeFormSections() {
        return Arrays.asList(mSectionCategory, mSectionDate, mSectionDiscount, mSectionVoucher, mSectionTax, mSectionMisc);
    }

    /**
     * Every slot starts as "" so that TextUtils.join never sees a null. The UUID is generated on
     * the device, and the company id falls back to "" when the preference is missing.
     */
    private void createInitialValues() {
        mFormValues = new String[CategoryColumn.values().length];
        Arrays.fill(mFormValues, "");
        mFormValues[CategoryColumn.CATEGORY_UUID.ordinal()] = UUID.randomUUID().toString();
        // New categories start with DISABLE, CATEGORY_ALL_BRANCH and OFFLINE set to "1".
        mFormValues[CategoryColumn.DISABLE.ordinal()] = "1";
        mFormValues[CategoryColumn.CATEGORY_ALL_BRANCH.ordinal()] = "1";
        mFormValues[CategoryColumn.OFFLINE.ordinal()] = "1";
        mFormValues[CategoryColumn.COMPANY_ID.ordinal()] = mSharedPreferences.getString("companyid", "");
    }

    private void loadValues() {
        if (isStandalone) {
            // The stored row replaces the array as a whole, so the source must return it indexed
            // by CategoryColumn ordinals.
            mFormValues = mCategoryDataSourceBMO.getCategory(mCategoryUUID);

        } else {
            mFormValues = mCategoryDataSource.getCategory(mCategoryUUID);

        }
    }

    @Override
    protected void onResume() {

        if (isStandalone) {
            mCategoryDataSourceBMO.open();

        } else {
            mCategoryDataSource.open();

        }
        super.onResume();
    }

    @Override
    protected void onPause() {

        if (isStandalone) {
            mCategoryDataSourceBMO.close();

        } else {
            mCategoryDataSource.close();

        }
        super.onPause();
    }

    @Override
    protected void fillForm() {
        mSectionCategory.setValues(mFormValues);
        mSectionDate.setValues(mFormValues);
        mSectionDiscount.setValues(mFormValues);
        mSectionVoucher.setValues(mFormValues);
        mSectionTax.setValues(mFormValues);
        mSectionMisc.setValues(mFormValues);
    }

    @Override
    protected void updateForm() {
        mFormValues = mSectionCategory.fillValues(mFormValues);
        mFormValues = mSectionDate.fillValues(mFormValues);
        mFormValues = mSectionDiscount.fillValues(mFormValues);
        mFormValues = mSectionVoucher.fillValues(mFormValues);
        mFormValues = mSectionTax.fillValues(mFormValues);
        mFormValues = mSectionMisc.fillValues(mFormValues);

        // With values "a", "b" and "", the join gives "a~~b~~". The string is used only on the
        // server create path.
        String input = TextUtils.join("~~", mFormValues);
        if (mAction == Action.NEW) {
            if (isStandalone) {
                createNewCategory();

            } else {
                mTCPHelper.sendRequest(TCPHelper.Protocol.NEW_CATEGORY, input);

            }
        } else {
            // In EDIT mode, only the standalone branch writes anything.
            if (isStandalone) {
                updateCategory();

            }
        }
    }

    private void createNewCategory() {
        // Looks for an existing category with the same name under the same parent. If one is
        // found, the message goes only to standard output and the activity stays open.
        boolean duplicate = Category.selectCategoryName(this,
                mFormValues[CategoryColumn.CATEGORY.ordinal()], mFormValues[CategoryColumn.PARENT_CATEGORY_UUID.ordinal()]);
        if (duplicate) {
            System.out.println("Category name exists");
        } else {
            mCategoryDataSourceBMO.addCategory(mFormValues);

            // The close uses a vertical slide, matching the bottom-to-top entry that
            // CategoryListActivity.addCategory uses.
            finish();
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        }
    }

    private void updateCategory() {
        mCategoryDataSourceBMO.updateCategory(mFormValues);
        finish();
        // A horizontal slide mirrors the entry animation used by
        // CategoryListActivity.editCategory.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams result) {
        // Split category name
        switch (result.getProtocol()) {
            case GET_CATEGORY:
                // The output is split into records, and each record is split into fields. Only the
                // first two fields of each record are used for the spinner pair, so a record with
                // fewer than two fields would make the index read throw.
                String[] categories = FormatHelper.splitValueInputString(result.getOutput());
                List<Pair<String, String>> categoryList = new ArrayList<>();
                // A blank first entry is kept, as on the standalone path, so the parent can be
                // left unset.
                categoryList.add(new Pair<>("", ""));
                for (String category : categories) {
                    String[] categoryValues = FormatHelper.splitInputString(category);
                    categoryList.add(new Pair<>(categoryValues[0], categoryValues[1]));
                }
                mSectionCategory.setValuePairs(
                        CategoryColumn.PARENT_CATEGORY_UUID.ordinal(), categoryList);
                break;
            case NEW_CATEGORY:
                // Shows the server's reply as the dialog title, and the activity stays open after
                // this.
                new AlertDialog.Builder(this)
                        .setTitle(result.getOutput())
                        .show();
                break;
        }
        // The base class handles every protocol after the cases above.
        super.onMessageReceived(result);
    }

    @Override
    public void onCategorySaved() {
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }
}
