/*
 * Fragment callbacks such as onItemSelected, onSetSelected and the option and serial confirmations
 * become requests to XpressMenuModel. The model answers later through listener callbacks such as
 * showItemOptions, showItemSerials, showPriceDialog, showSetPrices, onSetLoaded and onItemAdded,
 * and these swap the screen in the main container. mMainFragment records which screen is up and
 * decides what the action bar's Home, Back and Confirm do. A set is worked through as a queue of
 * rows that still need options, one option screen at a time. The order and its header travel
 * through saved state and out to XpressReceiptActivity, and its result either replaces the order
 * or starts a fresh one after payment.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ReceiptItem;
import com.mirotor.parcelable.ItemOptionParcelable;
import com.mirotor.parcelable.LayoutParcelable;
import com.mirotor.parcelable.ReceiptHeaderParcelable;
import com.mirotor.parcelable.XpressMenuParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Quick-order menu for one table. The catalog, set, option and serial screens take turns in the
 * main container above the action bar. XpressMenuModel keeps the order, and XpressReceiptActivity
 * shows, sends and checks it.
 */
public class XpressMenuActivity extends BaseActivity implements XpressMenuModel.XpressMenuModelListener,
        XpressMenuActionFragment.OnActionSelectedListener,
        XpressMenuItemCatalogFragment.OnItemSelectedListener,
        XpressMenuItemCatalogFragment.OnCrumbChangeListener,
        XpressMenuSetCatalogFragment.OnSetSelectedListener,
        XpressMenuItemOptionFragment.OnItemOptionSelectedListener,
        XpressMenuSerialFragment.OnSerialSelectedListener {

    /**
     * Extra holding the table's LayoutParcelable; onCreate reads it without a null check, so every
     * start of this activity must supply it.
     */
    public static final String INTENT_LOGIN = "com.MiroTor.XpressMenuActivity.INTENT_LOGIN";
    /**
     * The current screen is saved as its enum ordinal, so reordering MainFragment changes which
     * screen a saved state restores to.
     */
    private static final String SAVED_MAIN_FRAGMENT = "com.MiroTor.XpressMenuActivity.SAVED_MAIN_FRAGMENT";
    private static final String SAVED_ORDER = "com.MiroTor.XpressMenuActivity.SAVED_ORDER";
    private static final String SAVED_HEADER = "com.MiroTor.XpressMenuActivity.SAVED_HEADER";
    /**
     * Request code that onActivityResult matches to tell the receipt screen's result apart.
     */
    private static final int REQUEST_RECEIPT = 100;

    /**
     * The screen in the main container; ITEM_CATALOG is the first one. ORDER_LIST is the receipt
     * screen's action bar before the order is sent.
     */
    public enum MainFragment {
        ITEM_CATALOG,
        SET,
        ITEM_OPTION,
        SET_ITEM_OPTION,
        SERIAL,
        ORDER_LIST
    }

    /**
     * Created anew with each activity instance, so onCreate must refill it from saved state and
     * the retained catalog after recreation.
     */
    private XpressMenuModel mXpressMenuModel;
    private XpressMenuActionFragment mActionFragment;
    /**
     * Set only in onCreate and swapMainFragment, and read by the Back, Confirm and button logic,
     * so it must always match the fragment in the main container.
     */
    private MainFragment mMainFragment;
    /**
     * The table from INTENT_LOGIN, used for the title and given back to the model when a paid
     * order is reset.
     */
    private LayoutParcelable mLayoutParcelable;
    // Button image and option limit of the item last picked from the catalog.
    private Drawable mItemDrawable;
    /**
     * Handed to the serial screen in showItemSerials, which runs after the model answers the
     * catalog pick.
     */
    private int mOptionLimit;
    // Set rows still waiting for their options, each [row position, options reply].
    private List<List<Object>> mSetOptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xpress_menu);

        mLayoutParcelable = getIntent().getParcelableExtra(INTENT_LOGIN);
        // The model starts with an empty header and is then given the table, the same two steps
        // that onActivityResult repeats for a paid order.
        mXpressMenuModel = new XpressMenuModel(this, new ReceiptHeaderParcelable());
        mXpressMenuModel.setTableInfo(mLayoutParcelable);
        setTitle(mLayoutParcelable.getTableName());

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On a first start the action bar and the catalog are added in one transaction, and the
        // catalog is seeded with the model's crumbs.
        if (savedInstanceState == null) {
            mMainFragment = MainFragment.ITEM_CATALOG;
            mActionFragment = new XpressMenuActionFragment();
            XpressMenuItemCatalogFragment catalogFragment = new XpressMenuItemCatalogFragment();
            catalogFragment.getCrumbHelper().setCrumbItems(mXpressMenuModel.getCrumbs());
            catalogFragment.setOnCrumbChangeListener(this);
            fragmentManager.beginTransaction()
                    .add(R.id.xpressmenu_action, mActionFragment)
                    .add(R.id.xpressmenu_main, catalogFragment, XpressMenuItemCatalogFragment.TAG)
                    .commit();
        } else {
            mMainFragment = MainFragment.values()[savedInstanceState.getInt(SAVED_MAIN_FRAGMENT)];
            XpressMenuParcelable order = savedInstanceState.getParcelable(SAVED_ORDER);
            // rearrange rebuilds the model's rows from the saved list, the same call used when the
            // receipt screen returns an unpaid order.
            mXpressMenuModel.rearrange(order.getItems());
            mXpressMenuModel.setReceiptHeaderParcelable(savedInstanceState.getParcelable(SAVED_HEADER));
            // The fragment manager restores its fragments itself, so the existing action bar is
            // looked up rather than created again.
            mActionFragment = (XpressMenuActionFragment) fragmentManager.findFragmentById(R.id.xpressmenu_action);
            // The catalog is retained, so it still holds its crumbs and the old activity as listener.
            Fragment fragment = fragmentManager.findFragmentById(R.id.xpressmenu_main);
            if (fragment instanceof XpressMenuItemCatalogFragment) {
                XpressMenuItemCatalogFragment catalogFragment = (XpressMenuItemCatalogFragment) fragment;
                // The new model takes the crumbs back from the catalog so later catalogs made by
                // swapMainFragment open at the same category.
                mXpressMenuModel.setCrumbs(catalogFragment.getCrumbHelper().getCrumbItems());
                catalogFragment.setOnCrumbChangeListener(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action bar's view exists from onStart on, also after the screen was recreated.
        configureButtons();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate through MainFragment.values() at this ordinal.
        outState.putInt(SAVED_MAIN_FRAGMENT, mMainFragment.ordinal());
        outState.putParcelable(SAVED_ORDER, new XpressMenuParcelable(mXpressMenuModel.getReceiptItems()));
        outState.putParcelable(SAVED_HEADER, mXpressMenuModel.getReceiptHeaderParcelable());
    }

    /**
     * The option, set option and serial screens step back. Leaving the menu asks for the Xpress
     * menu password when one is set.
     */
    @Override
    public void onBackPressed() {
        if (mMainFragment == MainFragment.ITEM_OPTION || mMainFragment == MainFragment.SET_ITEM_OPTION
                || mMainFragment == MainFragment.SERIAL) {
            onActionSelected(XpressMenuActionFragment.Action.BACK);
            return;
        }

        // An unset preference yields the empty default, which skips the password prompt.
        final String password = mSharedPreferences.getString(getString(R.string.saved_xpressmenu_password), "");
        if (password.isEmpty()) {
            leaveMenu();
            return;
        }

        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setSingleLine();
        new AlertDialog.Builder(this)
                .setTitle("Password")
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The entry must match exactly. A wrong one only shows an alert, and Cancel
                    // just closes the dialog, so in both cases the menu stays open.
                    if (password.equals(editText.getText().toString())) {
                        leaveMenu();
                    } else {
                        showAlert("Wrong password");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void leaveMenu() {
        // The transition is set right after finish so it applies to this exit.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the receipt screen is handled; any other result leaves the model
        // as it was.
        if (requestCode == REQUEST_RECEIPT && resultCode == RESULT_OK) {
            ReceiptHeaderParcelable receiptHeaderParcelable = data.getParcelableExtra(XpressReceiptActivity.INTENT_HEADER);
            if (receiptHeaderParcelable.isPaid()) {
                // A paid order is closed, and the table starts a new one.
                mXpressMenuModel.setmReceiptItems(new ArrayList<>());
                mXpressMenuModel.setReceiptHeaderParcelable(new ReceiptHeaderParcelable());
                mXpressMenuModel.setTableInfo(mLayoutParcelable);
            } else {
                // Unpaid: the receipt screen's rows and header, which may now carry a receipt
                // UUID, replace the model's, so the next visit updates that order.
                XpressMenuParcelable order = data.getParcelableExtra(XpressReceiptActivity.INTENT_ORDER);
                mXpressMenuModel.rearrange(order.getItems());
                mXpressMenuModel.setReceiptHeaderParcelable(receiptHeaderParcelable);
            }
        }
    }

    /**
     * Puts a new instance of the screen's fragment in the main container. A new catalog reloads the
     * category the model's crumbs point at.
     */
    private void swapMainFragment(MainFragment mainFragment, Bundle arguments) {
        // ITEM_OPTION and SET_ITEM_OPTION share one fragment class and differ only in their
        // arguments. ITEM_CATALOG and ORDER_LIST both fall to the default and get a catalog.
        Fragment fragment;
        String tag;
        switch (mainFragment) {
            case SET:
                fragment = new XpressMenuSetCatalogFragment();
                tag = XpressMenuSetCatalogFragment.TAG;
                break;
            case ITEM_OPTION:
            case SET_ITEM_OPTION:
                fragment = new XpressMenuItemOptionFragment();
                tag = XpressMenuItemOptionFragment.TAG;
                break;
            case SERIAL:
                fragment = new XpressMenuSerialFragment();
                tag = XpressMenuSerialFragment.TAG;
                break;
            default:
                XpressMenuItemCatalogFragment catalogFragment = new XpressMenuItemCatalogFragment();
                catalogFragment.getCrumbHelper().setCrumbItems(mXpressMenuModel.getCrumbs());
                catalogFragment.setOnCrumbChangeListener(this);
                fragment = catalogFragment;
                tag = XpressMenuItemCatalogFragment.TAG;
                break;
        }
        // Arguments may be null, as for the catalog and set screens.
        fragment.setArguments(arguments);
        // No back stack entry is added; stepping back is done by onActionSelected swapping
        // screens.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.xpressmenu_main, fragment, tag)
                .commit();

        // Updated before configureButtons so the buttons match the new screen.
        mMainFragment = mainFragment;
        setTitle(mLayoutParcelable.getTableName());
        // The catalog disables Home and Back at its top level; the other screens need Back.
        mActionFragment.toggleAction(XpressMenuActionFragment.Action.HOME, true);
        mActionFragment.toggleAction(XpressMenuActionFragment.Action.BACK, true);
        configureButtons();
    }

    private void configureButtons() {
        // The serial screen has the option screen's buttons.
        mActionFragment.configureButtons(mMainFragment == MainFragment.SERIAL ? MainFragment.ITEM_OPTION : mMainFragment);
    }

    private Fragment getMainFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.xpressmenu_main);
    }

    /**
     * Uses ItemOptionActivity's keys, the same ones XpressReceiptActivity passes to that activity,
     * so the option fragment reads both alike.
     */
    private static Bundle getOptionArguments(ItemOptionParcelable itemOptionParcelable, String options) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ItemOptionActivity.INTENT_EXTRA, itemOptionParcelable);
        bundle.putString(ItemOptionActivity.INTENT_OPTIONS, options);
        return bundle;
    }

    private void showOrderList() {
        // The receipt screen gets the current rows and header, and its result comes back in
        // onActivityResult under REQUEST_RECEIPT.
        Intent intent = new Intent(this, XpressReceiptActivity.class);
        intent.putExtra(XpressReceiptActivity.INTENT_ORDER, new XpressMenuParcelable(mXpressMenuModel.getReceiptItems()));
        intent.putExtra(XpressReceiptActivity.INTENT_HEADER, mXpressMenuModel.getReceiptHeaderParcelable());
        startActivityForResult(intent, REQUEST_RECEIPT);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Shows the next set row that has options; when none is left the set screen comes back.
     */
    private void showNextSetOption() {
        if (mSetOptions.isEmpty()) {
            swapMainFragment(MainFragment.SET, null);
            return;
        }
        // Rows are taken from the front in the order the model gave them. Each entry holds an
        // Integer position and a String reply. For example, [[2, a], [4, b]] shows row 2's
        // options, then row 4's, then the set screen.
        List<Object> setOption = mSetOptions.remove(0);
        int position = (Integer) setOption.get(0);
        // The position indexes the model's row list, so that list must keep its order until the
        // queue is emptied.
        ReceiptItem receiptItem = mXpressMenuModel.getReceiptItems().get(position);
        // The row's current options, service, serial and option price go into the parcel so the
        // screen opens showing them.
        ItemOptionParcelable itemOptionParcelable = new ItemOptionParcelable(receiptItem.getItemUUID(),
                receiptItem.getItem(), receiptItem.getOptions(), receiptItem.getOptionUUIDs(),
                receiptItem.getServiceBy(), receiptItem.getServiceByUUID(), receiptItem.getSerial(),
                receiptItem.getSerialUUID(), receiptItem.getOptionPrice(), false, position,
                receiptItem.getOptionsLimit());
        // A set ID above 0 makes the option screen confirm through onSetOptionSelected.
        itemOptionParcelable.setSetID(FormatHelper.formatInt(receiptItem.getSetID()));
        swapMainFragment(MainFragment.SET_ITEM_OPTION, getOptionArguments(itemOptionParcelable, (String) setOption.get(1)));
    }

    @Override
    public void onActionSelected(XpressMenuActionFragment.Action action) {
        // Looked up anew on each action; the casts below rely on mMainFragment matching this
        // fragment.
        Fragment fragment = getMainFragment();
        switch (action) {
            case HOME:
                // Home acts only on the catalog; other screens ignore it.
                if (mMainFragment == MainFragment.ITEM_CATALOG)
                    ((XpressMenuItemCatalogFragment) fragment).actionHome();
                break;
            case BACK:
                switch (mMainFragment) {
                    case ITEM_CATALOG:
                        ((XpressMenuItemCatalogFragment) fragment).actionBack();
                        break;
                    case SET_ITEM_OPTION:
                        // The set is on the order already; its remaining rows keep no options.
                        mSetOptions.clear();
                        swapMainFragment(MainFragment.SET, null);
                        break;
                    default:
                        // Covers ITEM_OPTION, SERIAL, SET and ORDER_LIST: the pending item is
                        // dropped and the catalog comes back.
                        mXpressMenuModel.cancelItem();
                        swapMainFragment(MainFragment.ITEM_CATALOG, null);
                        break;
                }
                break;
            case CONFIRM:
                switch (mMainFragment) {
                    case ITEM_OPTION:
                    case SET_ITEM_OPTION:
                        ((XpressMenuItemOptionFragment) fragment).actionConfirm();
                        break;
                    case SERIAL:
                        ((XpressMenuSerialFragment) fragment).actionConfirm();
                        break;
                    // On the catalog or set screen, Confirm opens the receipt.
                    default:
                        showOrderList();
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(String itemId, Drawable buttonDrawable, int optionLimit) {
        // Both are kept for callbacks that come after the model answers: the image for the added
        // alert and the limit for the serial screen.
        mItemDrawable = buttonDrawable;
        mOptionLimit = optionLimit;
        mXpressMenuModel.setOptionLimit(optionLimit);
        // Each pick from the catalog starts at a count of 1.
        mXpressMenuModel.setOrderCount(1);
        // The answer comes later through one of the model listener callbacks below.
        mXpressMenuModel.requestNewItem(itemId);
    }

    @Override
    public void onSwap() {
        swapMainFragment(MainFragment.SET, null);
    }

    @Override
    public void onCrumbChanged(int size) {
        // A crumb count of 0 is the top level, where Home and Back are both disabled.
        mActionFragment.toggleAction(XpressMenuActionFragment.Action.HOME, size > 0);
        mActionFragment.toggleAction(XpressMenuActionFragment.Action.BACK, size > 0);
    }

    /**
     * The "View Items" entry has an empty UUID and returns to the catalog.
     */
    @Override
    public void onSetSelected(XpressMenuSetCatalogFragment.MenuSet set) {
        if (set.getUuid().isEmpty()) {
            swapMainFragment(MainFragment.ITEM_CATALOG, null);
        } else {
            // The set's rows come back through the model listener.
            mXpressMenuModel.getSetItems(set.getUuid());
        }
    }

    @Override
    public void onItemOptionSelected(ItemOptionParcelable itemOptionParcelable) {
        // The option and serial screens both confirm through getItemDetails, with the edited
        // parcel.
        mXpressMenuModel.getItemDetails(itemOptionParcelable.getItemUUID(), itemOptionParcelable);
    }

    @Override
    public void onSetOptionSelected(ItemOptionParcelable itemOptionParcelable) {
        // The options are stored on that set row before the queue moves to the next one.
        mXpressMenuModel.setItemOptions(itemOptionParcelable);
        showNextSetOption();
    }

    @Override
    public void onFragmentLoaded() {
        Fragment fragment = getMainFragment();
        // The option screen's progress bar stays up until the model reports its data loaded.
        if (fragment instanceof XpressMenuItemOptionFragment)
            ((XpressMenuItemOptionFragment) fragment).mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onItemOptionLimitExceeded(int optionLimit) {
        // Locale.US fixes how the number is formatted, whatever the device locale.
        showAlert(String.format(Locale.US, "Maximum %d options", optionLimit));
    }

    @Override
    public void onSerialSelected(ItemOptionParcelable itemOptionParcelable) {
        mXpressMenuModel.getItemDetails(itemOptionParcelable.getItemUUID(), itemOptionParcelable);
    }

    /**
     * A new catalog also clears the progress shown since the item was tapped.
     */
    @Override
    public void onItemAdded(ReceiptItem receiptItem) {
        swapMainFragment(MainFragment.ITEM_CATALOG, null);
        // Shows the image of the last catalog pick, kept in onItemSelected.
        showAlert(String.format("%s added", receiptItem.getItem()), mItemDrawable);
    }

    @Override
    public void onSetLoaded(List<List<Object>> setOptions) {
        // A copy, so removals in showNextSetOption leave the list the model passed unchanged.
        mSetOptions = new ArrayList<>(setOptions);
        showNextSetOption();
    }

    @Override
    public void showItemOptions(ItemOptionParcelable itemOptionParcelable, String output) {
        // ITEM_OPTION rather than SET_ITEM_OPTION, so confirming goes through
        // onItemOptionSelected.
        swapMainFragment(MainFragment.ITEM_OPTION, getOptionArguments(itemOptionParcelable, output));
    }

    @Override
    public void showItemSerials(String itemUUID, String prevSerial, String output) {
        ItemOptionParcelable itemOptionParcelable = new ItemOptionParcelable(itemUUID);
        // The serial screen gets the option limit of the last catalog pick.
        itemOptionParcelable.setOptionsLimit(mOptionLimit);
        Bundle bundle = new Bundle();
        // Keys are ItemSerialActivity's, which the serial fragment reads.
        bundle.putParcelable(ItemSerialActivity.INTENT_EXTRA, itemOptionParcelable);
        bundle.putString(ItemSerialActivity.INTENT_EXTRA_MESSAGE, output);
        bundle.putString(ItemSerialActivity.INTENT_EXTRA_SERIALS, prevSerial);
        swapMainFragment(MainFragment.SERIAL, bundle);
    }

    /**
     * A custom-price item is added only once its price is entered.
     */
    @Override
    public void showPriceDialog(ReceiptItem data) {
        final EditText editText = new EditText(this);
        // Decimal number input, prefilled with the item's current price.
        editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        editText.setText(data.getPriceDisplayString());
        editText.setSingleLine();
        new AlertDialog.Builder(this)
                .setTitle("Price")
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The entered text is parsed, the item inserted, and onItemAdded brings back
                    // the catalog; Cancel returns to the catalog without inserting.
                    data.setPrice(FormatHelper.parseCurrency(editText.getText().toString()));
                    mXpressMenuModel.insertItem(data);
                    onItemAdded(data);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) ->
                        swapMainFragment(MainFragment.ITEM_CATALOG, null))
                .show();
    }

    @Override
    public void showSetPrices(List<ReceiptItem> receiptItems, String[] setDetail) {
        // One line per price; picking one adds the set header with setDetail, while Cancel returns
        // to the set screen.
        new AlertDialog.Builder(this)
                .setTitle("Select Price")
                .setAdapter(new ItemPriceAdapter(this, receiptItems), (dialog, which) ->
                        mXpressMenuModel.addHeaderItem(receiptItems.get(which), setDetail))
                .setNegativeButton(android.R.string.cancel, (dialog, which) ->
                        swapMainFragment(MainFragment.SET, null))
                .show();
    }
}
