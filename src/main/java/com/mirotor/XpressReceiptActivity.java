/*
 * Rows and header come from the intent or saved state into XpressReceiptModel, the list reads its
 * rows straight from the model, and updateReceipt refreshes title, total and list after each
 * change. Confirm joins a header string and the model's detail string and either sends a new order
 * or updates one, depending on whether the header has a receipt UUID. The terminal's reply comes
 * through showOrderResult, then getReceiptDetail rebuilds the rows. Payment and option edits go
 * out through the model or ItemOptionActivity and come back through paymentStatus and
 * onActivityResult. Back always returns the current rows and header as RESULT_OK.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.helper.ArrayHelper;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ReceiptItem;
import com.mirotor.helper.VersionHelper;
import com.mirotor.parcelable.ItemOptionParcelable;
import com.mirotor.parcelable.ReceiptHeaderParcelable;
import com.mirotor.parcelable.XpressMenuParcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The Xpress order of one table: its rows and total, sending or updating the order, and the
 * payment status the terminal reports. Leaving hands the order back to XpressMenuActivity.
 */
public class XpressReceiptActivity extends BaseActivity implements XpressReceiptModel.XpressReceiptModelListener,
        XpressMenuActionFragment.OnActionSelectedListener {

    /**
     * INTENT_ORDER carries the rows (XpressMenuParcelable) and INTENT_HEADER the receipt header,
     * both ways. INTENT_ORDERED is the action bar's argument, true once the order has a receipt.
     */
    public static final String INTENT_ORDER = "com.MiroTor.XpressReceiptActivity.INTENT_ORDER";
    public static final String INTENT_HEADER = "com.MiroTor.XpressReceiptActivity.INTENT_HEADER";
    public static final String INTENT_ORDERED = "com.MiroTor.XpressReceiptActivity.INTENT_ORDERED";
    /**
     * Request code for the option editor, matched in onActivityResult.
     */
    private static final int REQUEST_ITEM_OPTION = 103;

    /**
     * Holds the rows and header; the adapter and every method read rows from it directly.
     */
    private XpressReceiptModel mXpressReceiptModel;
    /**
     * Has no list of its own, so any change to the model's rows needs updateReceipt to redraw.
     */
    private ReceiptAdapter mAdapter;
    private TextView mTextTotal;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xpress_receipt);

        // Saved state uses the same keys as the intent extras, so one path reads both.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        mXpressReceiptModel = new XpressReceiptModel(this, bundle.getParcelable(INTENT_HEADER));
        XpressMenuParcelable order = bundle.getParcelable(INTENT_ORDER);
        mXpressReceiptModel.rearrange(order.getItems());

        mTextTotal = findViewById(R.id.xpressreceipt_total);
        mProgressBar = findViewById(R.id.progress_xpressreceipt);
        RecyclerView recyclerView = findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ReceiptAdapter();
        recyclerView.setAdapter(mAdapter);

        // After recreation the fragment manager restores the action bar with its arguments, so one
        // is added only on the first start.
        if (savedInstanceState == null) {
            swapActionFragment();
        }
        // Runs after the views and adapter exist, since it writes the total and notifies the
        // adapter.
        updateReceipt();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the order is sent, Confirm sends it. Afterwards the ORDERED argument has made it
        // update the order.
        if (!isOrdered()) {
            getActionFragment().configureButtons(XpressMenuActivity.MainFragment.ORDER_LIST);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the intent keys that onCreate reads back.
        outState.putParcelable(INTENT_ORDER, new XpressMenuParcelable(mXpressReceiptModel.getmReceiptItems()));
        outState.putParcelable(INTENT_HEADER, mXpressReceiptModel.getReceiptHeaderParcelable());
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK with the current rows and header, also when leaving from
        // the payment dialog, so XpressMenuActivity always takes them.
        Intent intent = new Intent();
        intent.putExtra(INTENT_ORDER, new XpressMenuParcelable(mXpressReceiptModel.getmReceiptItems()));
        intent.putExtra(INTENT_HEADER, mXpressReceiptModel.getReceiptHeaderParcelable());
        setResult(RESULT_OK, intent);
        // setResult comes before super.onBackPressed, which finishes the activity, so the result
        // reaches the menu.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result without INTENT_RESULT is ignored.
        if (requestCode == REQUEST_ITEM_OPTION && resultCode == RESULT_OK
                && data.hasExtra(ItemOptionActivity.INTENT_RESULT)) {
            ItemOptionParcelable itemOptionParcelable = data.getParcelableExtra(ItemOptionActivity.INTENT_RESULT);
            // The model applies the options to the row the parcel points at.
            mXpressReceiptModel.setItemOptions(itemOptionParcelable);
            updateReceipt();
        }
    }

    private boolean isOrdered() {
        // An empty or null receipt UUID means the order has not been sent yet.
        return !TextUtils.isEmpty(mXpressReceiptModel.getReceiptHeaderParcelable().getReceiptUUID());
    }

    private XpressMenuActionFragment getActionFragment() {
        return (XpressMenuActionFragment) getSupportFragmentManager().findFragmentById(R.id.xpressreceipt_action);
    }

    /**
     * The action bar reads ORDERED only when its view is made, so a new one replaces it once the
     * order has a receipt.
     */
    private void swapActionFragment() {
        Bundle bundle = new Bundle();
        // ORDERED is taken at swap time, so calling this after storing the receipt UUID gives an
        // action bar for updates.
        bundle.putBoolean(INTENT_ORDERED, isOrdered());
        XpressMenuActionFragment actionFragment = new XpressMenuActionFragment();
        actionFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.xpressreceipt_action, actionFragment)
                .commit();
    }

    private void updateReceipt() {
        ReceiptHeaderParcelable receiptHeaderParcelable = mXpressReceiptModel.getReceiptHeaderParcelable();
        // A table named T1 with receipt number 42 gives the title "T1 - 42"; before sending, only
        // the table name shows.
        setTitle(isOrdered() ? String.format("%s - %s", receiptHeaderParcelable.getTableName(),
                receiptHeaderParcelable.getReceiptNumber()) : receiptHeaderParcelable.getTableName());
        // The total sums each row's amount, so changes to rows show only after this runs again.
        float total = 0;
        for (ReceiptItem receiptItem : mXpressReceiptModel.getmReceiptItems()) {
            total += receiptItem.getAmount();
        }
        mTextTotal.setText(FormatHelper.formatCurrencyDisplay(total));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The 12 header fields in the order the terminal reads them. Rows already on the receipt are
     * listed as "posDetailUUID(^v^)quantity", joined by "(^u^)".
     */
    private String getHeaderString() {
        ReceiptHeaderParcelable receiptHeaderParcelable = mXpressReceiptModel.getReceiptHeaderParcelable();
        List<String> details = new ArrayList<>();
        for (ReceiptItem receiptItem : mXpressReceiptModel.getmReceiptItems()) {
            // Rows without a POS detail UUID are left out of this list. Example: rows a with
            // quantity 2 and b with quantity 1 give a(^v^)2(^u^)b(^v^)1.
            if (!TextUtils.isEmpty(receiptItem.getPosDetailUUID())) {
                details.add(TextUtils.join("(^v^)", new String[]{receiptItem.getPosDetailUUID(), receiptItem.getQuantity()}));
            }
        }
        // 1 only when both the preference (default true) and the header allow the service charge.
        String serviceChargeEnabled = mSharedPreferences.getBoolean(getString(R.string.saved_enable_service_charge), true)
                && receiptHeaderParcelable.isServiceChargeEnabled() ? "1" : "0";
        // Fields: customer UUID, table number, stored admin ID, pax, receipt UUID, receipt number,
        // status, a fixed 0, the detail list, two empty fields, and the service charge flag.
        return TextUtils.join("~~", new String[]{
                receiptHeaderParcelable.getCustomerUUID(), receiptHeaderParcelable.getTableNumber(),
                mSharedPreferences.getString(getString(R.string.saved_admin_id), ""),
                String.valueOf(receiptHeaderParcelable.getPax()), receiptHeaderParcelable.getReceiptUUID(),
                receiptHeaderParcelable.getReceiptNumber(), receiptHeaderParcelable.getStatus(), "0",
                TextUtils.join("(^u^)", details), "", "", serviceChargeEnabled});
    }

    private void sendOrder() {
        // An empty order sends nothing and leaves Confirm enabled.
        if (mXpressReceiptModel.getmReceiptItems().isEmpty()) {
            return;
        }
        // Header and row details are joined by "(^h^)".
        String orderInfo = String.format("%s%s%s", getHeaderString(), "(^h^)", mXpressReceiptModel.getPOSDetailString());
        mProgressBar.setVisibility(View.VISIBLE);
        // Enabled again when the receipt comes back, so one tap sends one order.
        getActionFragment().toggleAction(XpressMenuActionFragment.Action.CONFIRM, false);
        // An order that already has a receipt UUID is updated rather than sent again.
        if (isOrdered()) {
            mXpressReceiptModel.updateOrder(orderInfo);
        } else {
            mXpressReceiptModel.sendOrder(orderInfo);
        }
    }

    @Override
    public void onActionSelected(XpressMenuActionFragment.Action action) {
        switch (action) {
            case BACK:
                // The action bar's Back takes the same path as the system Back, so the result is
                // set either way.
                onBackPressed();
                break;
            case CONFIRM:
                sendOrder();
                break;
            case PAYMENT:
                // Hidden again in paymentStatus.
                mProgressBar.setVisibility(View.VISIBLE);
                mXpressReceiptModel.checkPaymentStatus();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemAdded(ReceiptItem item) {
        // Model callback; only redraws.
        updateReceipt();
    }

    @Override
    public void showItemOptions(ItemOptionParcelable itemOptionParcelable, String output) {
        // Options are edited in a separate activity, and its result returns under
        // REQUEST_ITEM_OPTION.
        Intent intent = new Intent(this, ItemOptionActivity.class);
        intent.putExtra(ItemOptionActivity.INTENT_EXTRA, itemOptionParcelable);
        intent.putExtra(ItemOptionActivity.INTENT_OPTIONS, output);
        startActivityForResult(intent, REQUEST_ITEM_OPTION);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Field 0 of the reply is the receipt UUID and field 1 its number. They are stored before the
     * model asks for the receipt's rows with that UUID. A failed request gives no fields.
     */
    @Override
    public void showOrderResult(String message) {
        String[] fields = FormatHelper.splitInputString(message);
        if (fields.length < 2) {
            mProgressBar.setVisibility(View.GONE);
            getActionFragment().toggleAction(XpressMenuActionFragment.Action.CONFIRM, true);
            showAlert("Request failed. Please try again");
            return;
        }
        // Read before the UUID is stored, so it tells a first send from an update.
        boolean ordered = isOrdered();
        ReceiptHeaderParcelable receiptHeaderParcelable = mXpressReceiptModel.getReceiptHeaderParcelable();
        receiptHeaderParcelable.setReceiptUUID(fields[0]);
        receiptHeaderParcelable.setReceiptNumber(fields[1]);
        // The create or update message is formatted with the receipt number.
        showAlert(String.format(getString(ordered ? R.string.dialog_receipt_update : R.string.dialog_receipt_create), fields[1]));
        if (!ordered) {
            // Only the first send replaces the action bar, so the new one is made with ORDERED
            // true.
            swapActionFragment();
        }
    }

    /**
     * The rows come in ReceiptItemColumn order. A set header ("3") comes before its rows ("1").
     */
    @Override
    public void getReceiptDetail(String message) {
        // Progress and Confirm are reset first, so an empty reply still ends the wait.
        mProgressBar.setVisibility(View.GONE);
        getActionFragment().toggleAction(XpressMenuActionFragment.Action.CONFIRM, true);
        if (TextUtils.isEmpty(message)) return;

        ArrayList<ReceiptItem> receiptItems = new ArrayList<>();
        ReceiptItem setItem = null;
        // splitValueInputString splits the reply into rows and splitInputString splits each row
        // into columns.
        for (String row : FormatHelper.splitValueInputString(message)) {
            String[] entry = FormatHelper.splitInputString(row);
            ReceiptItem receiptItem = new ReceiptItem(
                    entry[ReceiptItem.ReceiptItemColumn.DETAIL_ITEM_CODE.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.ITEM_UUID.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.PRICE.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.ITEM_QUANTITY.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.DISCOUNT.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.PARENT_ITEM_UUID.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.UNIT_UUID.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.DISCOUNT.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.REMARK.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.OPTION_NAMES.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.OPTION_UUIDS.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.SERIAL_NUMBER.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.SERIAL_ID.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.TAX_AMOUNT.ordinal()],
                    ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.SERVICE_BY.ordinal()),
                    ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.SERVICE_BY_UUID.ordinal()),
                    entry[ReceiptItem.ReceiptItemColumn.UNIT_NAME.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.SET_ID.ordinal()],
                    "",
                    entry[ReceiptItem.ReceiptItemColumn.PRICE_UUID.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.DATE_CREATION.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.TAX_TYPE.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.TAX_AMOUNT.ordinal()],
                    entry[ReceiptItem.ReceiptItemColumn.POS_DETAIL_UUID.ordinal()],
                    ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.TAX_CODE.ordinal()),
                    "1900-01-01 00:00:00",
                    ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.PHYSICAL_CHECK.ordinal()),
                    ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.SERIAL_CONTROL.ordinal()),
                    entry[ReceiptItem.ReceiptItemColumn.ITEM_COST.ordinal()],
                    ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
                    entry[ReceiptItem.ReceiptItemColumn.PRICE_UUID.ordinal()],
                    ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.GROUP_OPTION.ordinal()),
                    ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.REORDER_LEVEL.ordinal()),
                    ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.CUSTOM_PRICE.ordinal()),
                    "1",
                    ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.MINIMUM_PRICE.ordinal()),
                    ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.QUANTITY_LIMIT.ordinal()),
                    ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.PRICE_TYPE.ordinal()),
                    ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.PRICE_TYPE_AMOUNT.ordinal()),
                    entry[ReceiptItem.ReceiptItemColumn.SET_ID.ordinal()].contentEquals("1") ? setItem : null);
            // The options limit column is read only for this version.
            if (mVersion == VersionHelper.Version.AUGUST2017) {
                receiptItem.setOptionsLimit(FormatHelper.formatInt(
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.OPTIONS_LIMIT.ordinal())));
            }
            // Set rows with options carry the option price as their own price.
            if ((receiptItem.isSetItem() || receiptItem.isSetHeader()) && receiptItem.getOptionUUIDs().size() > 0) {
                receiptItem.setOptionPrice(receiptItem.getPrice());
            }
            // A header is recorded after it is built, so the "1" rows after it link to it.
            // Example: SET_ID 3, 1, 1, 3, 1 links the first two "1" rows to the first header and
            // the last to the second.
            if (receiptItem.isSetHeader()) setItem = receiptItem;
            receiptItems.add(receiptItem);
        }
        // The rebuilt rows replace the model's, and the next line redraws them.
        mXpressReceiptModel.rearrange(receiptItems);
        updateReceipt();
    }

    /**
     * A paid order is closed, so the menu starts a new one for the table.
     */
    @Override
    public void paymentStatus(Boolean isPaid, String receiptUUID) {
        mProgressBar.setVisibility(View.GONE);
        if (isPaid) {
            // The paid flag goes back in the header through onBackPressed, and XpressMenuActivity
            // then starts a new order.
            mXpressReceiptModel.getReceiptHeaderParcelable().setPaid(true);
            new AlertDialog.Builder(this)
                    .setTitle("Payment Complete")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onBackPressed())
                    .setCancelable(false)
                    .show();
        } else {
            showAlert("Not paid yet");
        }
    }

    /**
     * Tapping a row with options edits them; a long press removes the row, with a set header
     * taking its rows along.
     */
    private class ReceiptAdapter extends RecyclerView.Adapter<ReceiptAdapter.ReceiptViewHolder> {

        @Override
        public ReceiptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_xpress_receipt_entry, parent, false);
            return new ReceiptViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ReceiptViewHolder holder, int position) {
            // Binds straight from the model's list at this position.
            holder.bindData(mXpressReceiptModel.getmReceiptItems().get(position));
        }

        @Override
        public int getItemCount() {
            return mXpressReceiptModel.getmReceiptItems().size();
        }

        class ReceiptViewHolder extends RecyclerView.ViewHolder {
            final TextView textName;
            final TextView textQuantity;
            final TextView textOption;
            final TextView textPrice;

            ReceiptViewHolder(View view) {
                super(view);
                textName = view.findViewById(R.id.xpressreceipt_name);
                textQuantity = view.findViewById(R.id.xpressreceipt_quantity);
                textOption = view.findViewById(R.id.xpressreceipt_option);
                textPrice = view.findViewById(R.id.xpressreceipt_price);
                view.setOnClickListener(v -> {
                    // NO_POSITION occurs while the list is being laid out; the tap is dropped
                    // then.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    ReceiptItem receiptItem = mXpressReceiptModel.getmReceiptItems().get(position);
                    if (receiptItem.getOptionCount() != 0) {
                        // The model fetches the options; the answer opens the editor through
                        // showItemOptions.
                        mXpressReceiptModel.requestItemOptions(receiptItem.getItemUUID(), position, receiptItem.getOptionsLimit());
                    } else {
                        showAlert("No item options");
                    }
                });
                view.setOnLongClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return false;
                    // The position is taken at the long press and used when the removal is
                    // confirmed, followed by a redraw.
                    showAlertConfirmation("Remove item", mXpressReceiptModel.getmReceiptItems().get(position).getItem(), () -> {
                        mXpressReceiptModel.deleteItem(position);
                        updateReceipt();
                    });
                    return true;
                });
            }

            void bindData(ReceiptItem receiptItem) {
                textName.setText(receiptItem.getItem());
                textQuantity.setText(receiptItem.getQuantity());
                textOption.setText(receiptItem.getOptionString());
                // Shows the row's amount, the same value that updateReceipt adds into the total.
                textPrice.setText(FormatHelper.formatCurrencyDisplay(receiptItem.getAmount()));
            }
        }
    }
}
