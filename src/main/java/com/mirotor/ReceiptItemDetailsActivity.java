/*
 * Shows one receipt line item for editing and returns the edited copy to the caller. The item
 * arrives as a parcelable in the launching intent and is parked in a retained DataFragment, so
 * edits survive a configuration change. onResume writes its editable values into
 * ReceiptItemFragment's views. Unless standalone, it then sends an item info request and an item
 * options request over TCP. Replies reach onMessageReceived, which fills the read-only views,
 * records the default price and shifts the price by any change in option prices. Back, cancel and
 * save do nothing until item info has loaded, and onPause and saveItem copy the views back into
 * the parcelable.
 */
package com.mirotor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.RemarkHelper;
import com.mirotor.helper.TCPHelper;
import com.mirotor.parcelable.ItemOptionParcelable;
import com.mirotor.parcelable.ReceiptItemParcelable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ReceiptItemDetailsActivity extends BaseActivity
{
    /**
     * Key of the item extra passed in by the caller; the edited item goes back under
     * INTENT_RESULT.
     */
    public static final String INTENT_EXTRA = "com.MiroTor.ReceiptItemDetailsActivity.INTENT_EXTRA";
    public static final String INTENT_RESULT = "com.MiroTor.ReceiptItemDetailsActivity.INTENT_RESULT";
    private static final int REQUEST_ITEM_OPTIONS = 100;
    private DataFragment mDataFragment;
    private ItemOptionParcelable mItemOptionParcelable;
    private ReceiptItemParcelable mReceiptItemParcelable;
    private ReceiptItemFragment mReceiptItemFragment;
    /**
     * Blocks back, cancel, save and updateItem while false; it becomes true after item info is
     * populated or at once in standalone mode, and each non-standalone onResume resets it to
     * false.
     */
    private boolean mIsItemInfoLoaded = false;
    /**
     * Option price total from the last ITEM_OPTIONS reply, kept as the baseline for the next
     * reply's price difference.
     */
    private float mItemOptionPrice = 0;
    /**
     * Stays true until the first ITEM_OPTIONS reply; that first reply only records the baseline
     * and leaves the price alone.
     */
    private boolean mIsNew = true;
    /**
     * Price from the item info reply, compared in updateItem to set the modified flag; it stays 0
     * unless item info is populated.
     */
    private float mDefaultPrice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_item_details);
        // The intent is read on every start. After a configuration change, the retained
        // DataFragment holds the edited copy instead.
        if (getIntent().hasExtra(INTENT_EXTRA))
        {
            mReceiptItemParcelable = getIntent().getParcelableExtra(INTENT_EXTRA);
            mItemOptionParcelable = mReceiptItemParcelable.getItemOptionParcelable();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment restored after recreation is found by its tag, so a second one is not added
        // to the container.
        mReceiptItemFragment = (ReceiptItemFragment) fragmentManager.findFragmentByTag(ReceiptItemFragment.TAG);
        if (mReceiptItemFragment == null) {
            mReceiptItemFragment = new ReceiptItemFragment();
            fragmentManager.beginTransaction().add(R.id.container, mReceiptItemFragment, ReceiptItemFragment.TAG).commit();
        }
        mDataFragment = (DataFragment) fragmentManager.findFragmentByTag(DataFragment.TAG);
        if (mDataFragment == null) {
            mDataFragment = new DataFragment();
            fragmentManager.beginTransaction().add(mDataFragment, DataFragment.TAG).commit();
        }
        // The intent's parcelable is handed over only when the DataFragment holds none.
        if (mDataFragment.getReceiptItemParcelable() == null)
            mDataFragment.setReceiptItemParcelable(mReceiptItemParcelable);
        // Both references then point to the DataFragment's object, so edits made here are the ones
        // kept across recreation.
        mReceiptItemParcelable = mDataFragment.getReceiptItemParcelable();
        mItemOptionParcelable = mReceiptItemParcelable.getItemOptionParcelable();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.receipt_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_cancel:
                // Cancel is ignored until item info loads; when it finishes, no result is set, so
                // the caller gets RESULT_CANCELED.
                if (!mIsItemInfoLoaded)
                    break;
                finish();
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mReceiptItemFragment.mEditPrice.setText(FormatHelper.formatCurrencyDisplay(Float.valueOf(mReceiptItemParcelable.getPrice())));
        // Price is read-only once the item is paid or when it is a set item.
        mReceiptItemFragment.mEditPrice.setEnabled(!mReceiptItemParcelable.isPaid() && !mReceiptItemParcelable.isSetItem());
        mReceiptItemFragment.mEditRemark.setText(mReceiptItemParcelable.getRemark());
        mReceiptItemFragment.mEditRemark.setOnLongClickListener(view -> {
            RemarkHelper.getBuilder(mReceiptItemFragment.getContext(),
                    mSharedPreferences.getString(getString(R.string.saved_remark_templates), ""),
                    mReceiptItemFragment.mEditRemark.getText().toString(),
                    remark -> mReceiptItemFragment.mEditRemark.setText(remark)).show();
            // Returning false leaves the long click unconsumed after the remark dialog is shown.
            return false;
        });
        mReceiptItemFragment.mEditRemark.setEnabled(!mReceiptItemParcelable.isPaid());
        mReceiptItemFragment.mButtonItemOptions.setText(mItemOptionParcelable.getNameString());
        // Locale.US gives plain digits that parseFloat reads back. For example, 2.0 shows "2" and
        // 2.5 shows "2.5".
        mReceiptItemFragment.mEditQuantity.setText(new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(mReceiptItemParcelable.getQuantity()));
        // Quantity is editable only for unpaid items and only when the group item preference is on
        // (default off).
        mReceiptItemFragment.mEditQuantity.setEnabled(!mReceiptItemParcelable.isPaid() &&
                mSharedPreferences.getBoolean(getString(R.string.saved_group_item), false));

        // Without a server there is nothing to wait for, so the item counts as loaded and no
        // requests go out.
        if (isStandalone) {
            mIsItemInfoLoaded = true;
            return;
        }
        // Item info request payload: the item UUID and customer UUID joined by "~~", followed by a
        // fixed trailer.
        String input = String.format("%s%s%s%s", mReceiptItemParcelable.getItemUUID(),
                "~~", mReceiptItemParcelable.getCustomerUUID(), "(^h^)");
        mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_INFO, input);
        // Cleared before the spinner shows, so save and back stay blocked until
        // populateReceiptItem sets it again.
        mIsItemInfoLoaded = false;
        mReceiptItemFragment.mProgressItem.setVisibility(View.VISIBLE);
        // This also runs after returning from ItemOptionActivity, so the option reply recomputes
        // the price for the new selection.
        mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS, mReceiptItemParcelable.getItemUUID());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // updateItem returns early before item info loads, so edits made while loading are not
        // copied back.
        updateItem();
        mDataFragment.setReceiptItemParcelable(mReceiptItemParcelable);
    }

    @Override
    public void onBackPressed()
    {
        if (!mIsItemInfoLoaded)
            return;
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    public void showItemOptions(View view)
    {
        // The fields are saved before leaving because onResume rewrites them from the parcelable
        // on return. An empty quantity field keeps the stored quantity.
        mReceiptItemParcelable.setPrice(FormatHelper.parseCurrency(mReceiptItemFragment.mEditPrice.getText().toString()));
        mReceiptItemParcelable.setRemark(mReceiptItemFragment.mEditRemark.getText().toString());
        String quantity = mReceiptItemFragment.mEditQuantity.getText().toString();
        if (!TextUtils.isEmpty(quantity))
            mReceiptItemParcelable.setQuantity(Float.parseFloat(quantity));
        // The chosen options come back in onActivityResult, and onResume then runs again and
        // re-requests options.
        Intent intent = new Intent(this, ItemOptionActivity.class);
        intent.putExtra("com.MiroTor.ItemOptionActivity.INTENT_EXTRA", mItemOptionParcelable);
        startActivityForResult(intent, REQUEST_ITEM_OPTIONS);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    private void updateItem()
    {
        if (!mIsItemInfoLoaded)
            return;
        String quantity = mReceiptItemFragment.mEditQuantity.getText().toString();
        // An empty field keeps the stored quantity; non-numeric text would make parseFloat throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(quantity))
            mReceiptItemParcelable.setQuantity(Float.parseFloat(quantity));
        mReceiptItemParcelable.setRemark(mReceiptItemFragment.mEditRemark.getText().toString());
        // A set item's price field is disabled, so its price is left as the parcelable holds it.
        if (!mReceiptItemParcelable.isSetItem())
        {
            String text = mReceiptItemFragment.mEditPrice.getText().toString().trim();
            mReceiptItemParcelable.setPrice(FormatHelper.parseCurrency(text));
        }
        // Exact float comparison with the item info price. For example, default 5.00 plus a 1.00
        // option gives 6.00, so the item is marked modified.
        mReceiptItemParcelable.setModified(mReceiptItemParcelable.getPrice() != mDefaultPrice);
        // Stores the current option selection so the returned parcelable carries it.
        mReceiptItemParcelable.setItemOptionParcelable(mItemOptionParcelable);
    }

    /**
     * Returns the item with RESULT_OK only after item info has loaded; otherwise the tap is
     * ignored.
     */
    public void saveItem(View view)
    {
        if (!mIsItemInfoLoaded)
            return;
        updateItem();
        Intent intent = new Intent();
        intent.putExtra(INTENT_RESULT, mReceiptItemParcelable);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_ITEM_OPTIONS:
                // Options are replaced only on RESULT_OK with the result extra present; otherwise
                // the previous selection stays.
                if (resultCode == RESULT_OK && data.hasExtra("com.MiroTor.ItemOptionActivity.INTENT_RESULT"))
                    mItemOptionParcelable = data.getParcelableExtra("com.MiroTor.ItemOptionActivity.INTENT_RESULT");
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams params)
    {
        switch (params.getProtocol())
        {
            case ITEM_INFO:
                populateReceiptItem(params.getOutput());
                break;
            case ITEM_OPTIONS:
                // An empty options reply means the item has none, so the options section is
                // hidden.
                if (TextUtils.isEmpty(params.getOutput()))
                {
                    mReceiptItemFragment.mViewItemOptions.setVisibility(View.GONE);
                    break;
                }
                float totalOptionPrice = 0;
                // Each row is split into columns. A row counts when the selected UUID string
                // contains column 0, and column 2 is parsed as that option's price.
                for (String row : FormatHelper.splitValueInputString(params.getOutput()))
                {
                    String[] column = FormatHelper.splitInputString(row);
                    if (mItemOptionParcelable.getUUIDString().contains(column[0]))
                        totalOptionPrice += FormatHelper.parseCurrency(column[2]);
                }
                // Only the change since the last reply is applied. For example, a price of 10.00
                // with options moving from 1.50 to 2.00 becomes 10.50. The first reply only
                // records the baseline, since the incoming price is taken to include it.
                if (!mIsNew && totalOptionPrice != mItemOptionPrice)
                {
                    mReceiptItemParcelable.setPrice(mReceiptItemParcelable.getPrice() +
                            (totalOptionPrice - mItemOptionPrice));
                    // A set item's price changes in the parcelable but its disabled field text is
                    // not rewritten.
                    if (!mReceiptItemParcelable.isSetItem())
                        mReceiptItemFragment.mEditPrice.setText(FormatHelper.formatCurrencyDisplay(Float.valueOf(mReceiptItemParcelable.getPrice())));
                }
                mItemOptionPrice = totalOptionPrice;
                mIsNew = false;
                break;
            default:
                break;
        }
    }

    private void populateReceiptItem(String itemInfo)
    {
        // On an empty reply the spinner stays visible and the item stays unloaded, so save, back
        // and cancel remain blocked.
        if (itemInfo.equals(""))
            return;
        // Only the first section of the reply is used, and it is split into the column array read
        // below.
        String itemInfoBody = FormatHelper.splitHeaderInputString(itemInfo)[0];
        String[] row = FormatHelper.splitInputString(itemInfoBody);
        // Column 35 holds the Base64-encoded item image
        String itemImage = row[35];
        if (!TextUtils.isEmpty(itemImage)) {
            byte[] imageBytes = Base64.decode(itemImage, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            mReceiptItemFragment.mImageItem.setImageBitmap(bitmap);
        } else {
            // With no image data the image view is hidden instead of left empty.
            mReceiptItemFragment.mImageItem.setVisibility(View.GONE);
        }
        mReceiptItemFragment.mTextName.setText(row[ItemColumn.ITEM_CODE.column]);
        mReceiptItemFragment.mTextDescription.setText(row[ItemColumn.DESCRIPTION.column]);
        mReceiptItemFragment.mTextManufacturingCode.setText(row[ItemColumn.MANUFACTURING_CODE.column]);
        mReceiptItemFragment.mTextUnit.setText(row[ItemColumn.UNIT.column]);
        mReceiptItemFragment.mTextType.setText(row[ItemColumn.TYPE.column]);
        mReceiptItemFragment.mTextOrder.setText(row[ItemColumn.ORDER.column]);
        mReceiptItemFragment.mTextCategory.setText(row[ItemColumn.CATEGORY.column]);
        // The price column is not displayed; it only becomes the baseline for the modified flag.
        mDefaultPrice = FormatHelper.parseCurrency(row[ItemColumn.PRICE.column]);
        mReceiptItemFragment.mTextCost.setText(row[ItemColumn.COST.column]);
        mReceiptItemFragment.mTextCostType.setText(row[ItemColumn.COST_TYPE.column]);
        mReceiptItemFragment.mTextOnHand.setText(row[ItemColumn.ON_HAND.column]);
        mReceiptItemFragment.mTextReOrder.setText(row[ItemColumn.REORDER.column]);
        mReceiptItemFragment.mTextReloadCredit.setText(row[ItemColumn.RELOAD_CREDIT.column]);
        mReceiptItemFragment.mTextProperties.setText("");
        // Marking the item loaded here unlocks save, back and cancel, and the spinner is hidden.
        mIsItemInfoLoaded = true;
        mReceiptItemFragment.mProgressItem.setVisibility(View.GONE);
    }

    /**
     * Column index of each field within the item info row, used by populateReceiptItem to pick
     * values for the views.
     */
    private enum ItemColumn
    {
        ITEM_CODE(0),
        LOCAL_PRICE(2),
        ITEM_QUANTITY(4),
        PRICE(2),
        ITEM_UUID(1),
        LOCATION_UUID(3),
        UNIT_UUID(5),
        PRICE_UUID(10),
        UNIT(6),
        DESCRIPTION(11),
        MANUFACTURING_CODE(12),
        TYPE(13),
        ORDER(14),
        CATEGORY(15),
        PRICE_TITLE(16),
        COST(17),
        COST_TYPE(18),
        BARCODE_SET(19),
        ON_HAND(20),
        REORDER(21),
        REMARK(22),
        RELOAD_CREDIT(23),
        MEMBER_DISCOUNT(24),
        MEMBER_REMARK(25);

        public final int column;

        ItemColumn(int column)
        {
            this.column = column;
        }
    }

    /**
     * Holds the details views as public fields that the activity reads and writes directly; they
     * stay null until onCreateView has run.
     */
    public static class ReceiptItemFragment extends Fragment
    {
        /**
         * Tag under which onCreate adds this fragment and later finds it again.
         */
        public static final String TAG = "fragment";
        public TextView mTextManufacturingCode;
        public EditText mEditQuantity;
        public TextView mTextDescription;
        public TextView mTextOrder;
        public Button mButtonItemOptions;
        public EditText mEditRemark;
        public View mViewItemOptions;
        public TextView mTextOnHand;
        public TextView mTextProperties;
        public EditText mEditPrice;
        public TextView mTextUnit;
        public TextView mTextType;
        public TextView mTextName;
        public TextView mTextCategory;
        public ProgressBar mProgressItem;
        public TextView mTextReloadCredit;
        public TextView mTextCostType;
        public ImageView mImageItem;
        public TextView mTextReOrder;
        public TextView mTextCost;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View view = inflater.inflate(R.layout.fragment_receipt_item_details, container, false);
            mProgressItem = view.findViewById(R.id.progress_item);
            mImageItem = view.findViewById(R.id.image_item);
            mTextName = view.findViewById(R.id.text_item_name);
            mTextDescription = view.findViewById(R.id.text_item_description);
            mTextManufacturingCode = view.findViewById(R.id.text_item_manufacturing_code);
            mTextUnit = view.findViewById(R.id.text_item_unit);
            mTextType = view.findViewById(R.id.text_item_type);
            mTextOrder = view.findViewById(R.id.text_item_order);
            mTextCategory = view.findViewById(R.id.text_item_category);
            mEditPrice = view.findViewById(R.id.edit_item_price);
            mTextCost = view.findViewById(R.id.text_item_cost);
            mTextCostType = view.findViewById(R.id.text_item_cost_type);
            mTextOnHand = view.findViewById(R.id.text_item_on_hand);
            mTextReOrder = view.findViewById(R.id.text_item_reorder);
            mEditRemark = view.findViewById(R.id.edit_item_remark);
            mViewItemOptions = view.findViewById(R.id.view_item_options);
            mButtonItemOptions = view.findViewById(R.id.button_item_options);
            mTextReloadCredit = view.findViewById(R.id.text_item_reload_credit);
            mTextProperties = view.findViewById(R.id.text_item_properties);
            mEditQuantity = view.findViewById(R.id.edit_quantity);
            return view;
        }
    }

    /**
     * Keeps the edited item across configuration changes because setRetainInstance keeps this
     * instance alive while the activity is recreated.
     */
    public static class DataFragment extends Fragment
    {
        public static final String TAG = "data";
        private ReceiptItemParcelable receiptItemParcelable;

        /**
         * The fragment framework needs a public no-argument constructor to recreate this fragment.
         */
        public DataFragment() {}

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        public ReceiptItemParcelable getReceiptItemParcelable()
        {
            return receiptItemParcelable;
        }

        public void setReceiptItemParcelable(ReceiptItemParcelable receiptItemParcelable)
        {
            this.receiptItemParcelable = receiptItemParcelable;
        }
    }

}
