/*
 * Builds, saves, pays, prints and voids a single point-of-sale receipt. Lines come from the
 * category spinners, the catalog fragments or catalog screens, barcode scans and set lookups. When
 * isStandalone is set, local SQLite code answers each lookup; otherwise a TCP request is sent and
 * its reply returns through onMessageReceived. Both paths end in the same parsers that create
 * ReceiptItem rows. The lines live in mList, and ItemAdapter mirrors them only after swap, so
 * edits change mList and then call swap and calculateTotalAmount. Sub-screens started with request
 * codes report back in onActivityResult, and the retained DataFragment carries the header, lines,
 * selection and crumbs across pause and recreation.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.CategoryDataSource;
import com.mirotor.database.ClsReportPrinter;
import com.mirotor.database.ClsVehicle;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.database.InventoryItem;
import com.mirotor.database.ItemDataSource;
import com.mirotor.database.ItemImageDataSource;
import com.mirotor.database.ItemStandalone;
import com.mirotor.database.ItemTag;
import com.mirotor.database.PettyCash;
import com.mirotor.database.ReceiptContent;
import com.mirotor.database.ReceiptPayment;
import com.mirotor.database.SetStandalone;
import com.mirotor.database.StringFunction;
import com.mirotor.database.clsAdmin3x;
import com.mirotor.database.clsReceipt3x;
import com.mirotor.database.clsReportPrinter3x;
import com.mirotor.helper.AlertDialogHelper;
import com.mirotor.helper.ArrayHelper;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.CrumbHelper;
import com.mirotor.helper.CrumbItem;
import com.mirotor.helper.CustomImageView;
import com.mirotor.helper.CustomTextView;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ImageHelper;
import com.mirotor.helper.MemberHelper;
import com.mirotor.helper.PrinterHelper;
import com.mirotor.helper.ReceiptItem;
import com.mirotor.helper.RemarkHelper;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.MiroTorApplication;
import com.mirotor.helper.PrinterTCPHelper;
import com.mirotor.helper.VersionHelper;
import com.mirotor.parcelable.BatchReturnParcelable;
import com.mirotor.parcelable.ItemOptionParcelable;
import com.mirotor.parcelable.LayoutParcelable;
import com.mirotor.parcelable.ReceiptExtraParcelable;
import com.mirotor.parcelable.ReceiptHeaderParcelable;
import com.mirotor.parcelable.ReceiptItemParcelable;
import com.zj.btsdk.BluetoothService;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Receipt editing screen. On a large layout the item or set catalog sits in the receipt_fragment
 * container; without that container, category and item spinners take its place. Its state survives
 * pause and resume through mDataFragment.
 *
 * Screen for building and sending a receipt. Orders are either saved locally when isStandalone is
 * set, or sent over TCP as "~~" and "(^h^)" delimited strings.
 *
 * This screen builds and edits a receipt. It browses categories, sets, barcodes and crumbs, and
 * works offline, standalone or through a server over TCP.
 *
 * Screen for building a receipt and for voiding it. It receives item-catalog, set-catalog and
 * crumb callbacks from its fragments.
 *
 * Screen for building and paying a receipt. Sub-screens report back through request codes 100 to
 * 111, which are handled in onActivityResult.
 *
 * Screen that builds receipt lines from rows received over TCP. It links set items to their child
 * items and tracks when a loaded receipt has finished being checked.
 *
 * Screen for building and changing one receipt. It receives catalog, crumb, search and set
 * callbacks, builds ReceiptItem rows from delimited server strings, and passes rows to option,
 * serial, payment and printing screens.
 *
 * Receipt screen. It receives crumb, item search, item selection and set selection callbacks from
 * the catalog fragments, and shows the receipt lines through ItemAdapter.
 */
public class ReceiptActivity extends BaseActivity implements
        ReceiptItemCatalogFragment.OnCrumbChangeListener,
        ReceiptItemCatalogFragment.OnItemSearchListener,
        ReceiptItemCatalogFragment.OnItemSelectedListener,
        ReceiptSetCatalogFragment.OnSetSelectListener,
        CrumbHelper.CrumbListener{

    /**
     * Intent extra keys. onResume looks for HEADER, LAYOUT and LAYOUT_EMPTY, reads each one it
     * finds and then removes it from the intent, so a later resume, such as after a sub-screen
     * returns, does not load the same receipt again. Other methods repeat these keys as string
     * literals rather than using the constants, so a key must be changed in both places together.
     */
    public static final String INTENT_BARCODE =
            "posmarket.ReceiptActivity.INTENT_BARCODE";
    public static final String INTENT_EXTRA =
            "posmarket.ReceiptActivity.INTENT_EXTRA";
    public static final String INTENT_EXTRA_RESULT =
            "posmarket.ReceiptActivity.INTENT_EXTRA_RESULT";
    public static final String INTENT_HEADER =
            "posmarket.ReceiptActivity.INTENT_HEADER";
    public static final String INTENT_LAYOUT =
            "posmarket.ReceiptActivity.INTENT_LAYOUT";
    public static final String INTENT_LAYOUT_EMPTY =
            "posmarket.ReceiptActivity.INTENT_LAYOUT_EMPTY";
    /**
     * Request codes passed to startActivityForResult. Each value selects one case in
     * onActivityResult, so two screens must not share a code. After any case that reaches the end
     * of onActivityResult, the view_disable overlay is also hidden.
     */
    private static final int REQUEST_BARCODE = 101;
    private static final int REQUEST_EXTRA = 100;
    private static final int REQUEST_ITEM = 102;
    private static final int REQUEST_ITEM_CATALOG = 104;
    private static final int REQUEST_ITEM_OPTIONS = 103;
    private static final int REQUEST_ITEM_SERIALS = 108;
    private static final int REQUEST_LAYOUT = 105;
    private static final int REQUEST_PAYMENT = 110;
    private static final int REQUEST_SERVICE_BY = 107;
    private static final int REQUEST_SETTINGS = 109;
    private static final int REQUEST_SET_CATALOG = 106;
    private static final int REQUEST_VEHICLE = 111;
    /**
     * Counts down once for every received receipt row that has been checked
     */
    private static CountDownLatch mCountDownLatch;
    /**
     * Static flag that starts false and is set true when onCreate has to create a new
     * DataFragment. ReceiptFragment.onCreateView hides the view_disable overlay only while it is
     * true.
     */
    private static Boolean firstRun = false;
    private Button buttonName;
    /**
     * Number of set rows still waiting for an answer about their options. getSetDetail sets it to
     * one for the set row plus one per child. Option replies, option-screen results and cancels
     * for set rows each take one off, and at zero the adapter runs groupSimilarSet. For example, a
     * set with three children starts at 4.
     */
    private int count;
    private boolean isLayoutLandscapeLarge;
    private ItemAdapter mAdapter;
    private CategoryDataSource mCategoryDataSource;
    private CrumbHelper mCrumbHelper;
    /**
     * UUID lists that run parallel to the category, subcategory and item spinners. populateSpinner
     * puts an empty entry at index 0 beside the blank display entry, so a spinner position indexes
     * straight into its list.
     */
    private List<String> mCurrentCategoryValues;
    private List<String> mCurrentItemValues;
    private List<String> mCurrentSubcategoryValues;
    /**
     * Retained fragment that carries the header, lines, selection, crumbs, catalog view, search
     * text and waiter across recreation. onPause writes to it, and onCreate and onResume read from
     * it.
     */
    private DataFragment mDataFragment;
    private View mDisableView;
    /**
     * True while a stored receipt is being reloaded. Item results then go through checkModified.
     *
     * True while a receipt is being loaded
     */
    private boolean mIsLoadingReceipt;
    private ItemDataSource mItemDataSource;
    private ItemImageDataSource mItemImageDataSource;
    private ItemStandalone mItemStandalone;
    /**
     * List instance that holds receipt items names and prices
     */
    private List<ReceiptItem> mList;
    /**
     * Full-screen panel dialog shown while an order is being sent. sendOrder shows it and the
     * order result paths hide it again.
     */
    private Dialog mOverlayDialog;
    private PrinterHelper mPrinterHelper;
    /**
     * Quantity to request with the next item lookup. getItemDetails sends it only when it is above
     * 1 and sends an empty field otherwise; getItemList resets it to 0 once a line has been added.
     * showQuantityDialog and reloadNextItem set it before they ask.
     */
    private int mQuantity;
    // The payment type picked on the payment screen (standalone).
    private String mPaymentType;
    /**
     * The receipt fragment holding the select button
     */
    private ReceiptFragment mReceiptFragment;
    /**
     * Header of the receipt being edited. clearReceipt replaces it with a fresh instance. An empty
     * receipt UUID marks a receipt that has not been saved yet, which sendOrder, onResume and the
     * options menu check.
     */
    private ReceiptHeaderParcelable mReceiptHeaderParcelable;
    private ReceiptItemCatalogFragment mReceiptItemCatalogFragment;
    private ReceiptSetCatalogFragment mReceiptSetCatalogFragment;
    /**
     * Vehicle details for the receipt. It stays null until setVehicle, a vehicle reply or the
     * vehicle screen fills it, and after a server order it is saved only when it is not null.
     */
    private ReceiptVehicleActivity.ReceiptVehicleParcelable mReceiptVehicleParcelable;
    /**
     * Whether item pictures are drawn in the rows; read once in onCreate from preferences.
     */
    private boolean mShowDisplayImage;
    /**
     * When true, the next item list loaded into the item spinner opens by itself; when false, that
     * load only sets the flag back to true. onResume, clearReceipt and goBack (when crumbs remain)
     * set it false, so the lists they cause to reload stay closed.
     */
    private boolean mShowItemSpinner = true;
    /**
     * Name printed as the waiter on item slips. It starts from the saved username and can be
     * changed through selectOpenedBy.
     */
    private String mWaiter;
    /**
     * Position handed to the created {@link ItemOptionParcelable} instances
     */
    private int position;
    /**
     * Receipt width preference, read in onResume with 620 as the default.
     */
    private int receiptWidth;
    private int weightItem;
    private int weightOption;
    private int weightRemark;
    private int weightSerial;
    /**
     * Set when printReceipt asks the server for receipt text. printReceipt(String) then keeps the
     * receipt and re-enables the buttons instead of clearing it, and resets the flag.
     */
    private boolean isPrintReceipt = false;
    /**
     * Copy of the lines taken by reloadItems. reloadNextItem and createReceiptItem index it by
     * mList.size(), so the copied line at that index is the one being reloaded next.
     */
    private List<ReceiptItem> mReloadList = new ArrayList<>();
    int barcodes_size = 0;
    private String selectedItemuuid = "";
    /**
     * Answers gathered by the void dialogs. validateVoidReceipt makes a new one before the chain
     * of dialogs starts.
     */
    private VoidReceiptDetails mVoidReceiptDetails;

    /**
     * Sets up state once per instance. It restores or creates the retained fragments, points mList
     * at the retained line list, and opens the data sources that onResume reopens after onPause
     * has closed them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);
        // Loads the member map that MemberHelper later uses to turn service-by UUIDs into names.
        MemberHelper.setMemberMap(this, isStandalone);
        mList = new ArrayList<>();
        try {
            // The grouping preference is fixed into the adapter here, and swap and groupSimilarSet
            // read that copy. A changed preference therefore takes effect only for a new activity
            // instance.
            boolean grouped = mSharedPreferences.getBoolean(getString(R.string.saved_group_item), false);
            mAdapter = new ItemAdapter(grouped);
        } catch (Exception e) {
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reuses the ReceiptFragment that the FragmentManager keeps after recreation; creating
        // another under the same tag would add a second receipt view to container.
        mReceiptFragment = (ReceiptFragment) fragmentManager.findFragmentByTag("fragment");
        if (mReceiptFragment == null) {
            mReceiptFragment = new ReceiptFragment();
            fragmentManager.beginTransaction().add(R.id.container, mReceiptFragment, "fragment").commit();
        }

        // The catalog fragments are new on every create and are only attached in onResume, and
        // only when the layout has a receipt_fragment container; onPause takes the attached one
        // out again.
        mReceiptItemCatalogFragment = new ReceiptItemCatalogFragment();
        mReceiptItemCatalogFragment.setOnCrumbChangeListener(this);
        mReceiptItemCatalogFragment.setOnItemSearchListener(this);
        mReceiptItemCatalogFragment.setOnItemSelectedListener(this);
        mReceiptItemCatalogFragment.setVersion(mVersion);

        mReceiptSetCatalogFragment = new ReceiptSetCatalogFragment();
        mReceiptSetCatalogFragment.setOnSetSelectListener(this);

        // Retained data fragment keeps the receipt state; initialise it on first creation only
        mDataFragment = (DataFragment) fragmentManager.findFragmentByTag("data");
        if (mDataFragment == null) {
            mDataFragment = new DataFragment();
            fragmentManager.beginTransaction().add(mDataFragment, "data").commit();
            // Defaults for a brand new screen: an empty header and line list, no selected row
            // (-1), the item catalog, the saved username as waiter and a product-code search with
            // no text.
            mDataFragment.setReceiptHeaderParcelable(new ReceiptHeaderParcelable());
            mDataFragment.setReceiptItems(new ArrayList<>());
            mDataFragment.setSelectedItemPosition(-1);
            mDataFragment.setCrumbs(new ArrayList<>());
            mDataFragment.setCatalogView(CatalogView.ITEM);
            mDataFragment.setWaiter(mSharedPreferences.getString(getString(R.string.saved_username), ""));
            mDataFragment.setSearchString("");
            mDataFragment.setSearchType(ReceiptItemCatalogFragment.ItemSearchType.PRODUCT_CODE);
            // firstRun is static, so once any instance has created the retained state it stays
            // true for later instances too.
            firstRun = true;
        }

        // From here on, mList and the retained fragment hold the same list object, while swap
        // copies its entries into the adapter's separate list. Edits made to mList must be
        // followed by swap for the rows on screen to change.
        mReceiptHeaderParcelable = mDataFragment.getReceiptHeaderParcelable();
        mAdapter.swap(mDataFragment.getReceiptItems());
        mList = mDataFragment.getReceiptItems();
        mWaiter = mDataFragment.getWaiter();
        // 0 means no explicit quantity for the next lookup.
        mQuantity = 0;
        mCrumbHelper = new CrumbHelper(this);

        // Each data source opened here is closed in onPause and reopened in onResume, except
        // mItemImageDataSource, which stays open for the row pictures.
        mCategoryDataSource = new CategoryDataSource(this);
        mCategoryDataSource.open();
        mItemDataSource = new ItemDataSource(this);
        mItemDataSource.open();
        if (isStandalone) {
            mItemStandalone = new ItemStandalone(this);
            mItemStandalone.open();
        }
        mItemImageDataSource = new ItemImageDataSource(this);
        mItemImageDataSource.open();

        mShowDisplayImage = mSharedPreferences.getBoolean(getString(R.string.saved_show_pos_display_image), true);
        // Theme_Panel dialog used as a blocking overlay while orders are sent.
        mOverlayDialog = new Dialog(this, android.R.style.Theme_Panel);
        // The printer helper is built on the application's Bluetooth service.
        BluetoothService bluetoothService = ((MiroTorApplication) getApplicationContext()).mBluetoothService;
        mPrinterHelper = new PrinterHelper(bluetoothService);
    }

    /**
     * Long-press menu for a row: edit opens the item details screen, and delete removes the row
     * together with its set children. position is the adapter position of the pressed row.
     */
    private void createPopupMenu(View v, final int position) {
        PopupMenu menu = new PopupMenu(this, v);
        menu.getMenuInflater().inflate(R.menu.popup_receipt, menu.getMenu());
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_edit: {
                    showItem(position);
                    break;
                }
                case R.id.action_delete: {
                    deleteItem(position);
                    break;
                }
            }
            return true;
        });

        Menu popupMenuItems = menu.getMenu();
        // Delete is hidden for rows inside a set, which deleteItem would refuse anyway, and for
        // paid receipts.
        if (mList.get(position).isSetItem() || mReceiptHeaderParcelable.isPaid()) {
            popupMenuItems.findItem(R.id.action_delete).setVisible(false);
        }
        menu.show();
    }

    /**
     * Opens the item details screen for one row. The row's options and its position travel in an
     * ItemOptionParcelable, so the REQUEST_ITEM result can find the row again by getItemPosition.
     * The quantity text is parsed as a float.
     */
    private void showItem(int position) {
        ReceiptItem item = mAdapter.getItems().get(position);
        ItemOptionParcelable itemOptionParcelable = new ItemOptionParcelable(
                item.getItemUUID(),
                item.getItem(),
                item.getOptions(),
                item.getOptionUUIDs(),
                item.getServiceBy(),
                item.getServiceByUUID(),
                item.getSerial(),
                item.getSerialUUID(),
                item.getOptionPrice(),
                false,
                position,
                0);

        Intent intent = new Intent(this, ReceiptItemDetailsActivity.class);
        intent.putExtra("com.MiroTor.ReceiptItemDetailsActivity.INTENT_EXTRA", new ReceiptItemParcelable(
                mReceiptHeaderParcelable.getCustomerUUID(),
                item.getItemUUID(),
                Float.parseFloat(item.getQuantity()),
                item.getPrice(),
                item.getRemark(),
                item.isSetItem(),
                mReceiptHeaderParcelable.isPaid(),
                item.isModified(),
                itemOptionParcelable));
        // The result is handled in the REQUEST_ITEM case of onActivityResult.
        startActivityForResult(intent, REQUEST_ITEM);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Shown by getHeaderString when a table is compulsory but none is set; OK opens the table
     * layout screen.
     */
    private void showSelectTableDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Table not selected")
                .setPositiveButton(getString(android.R.string.ok),
                        (dialogInterface, i) -> setTableName())
                .setNegativeButton(getString(android.R.string.cancel), null)
                .show();
    }

    /**
     * Shows a long snackbar on the receipt layout in the app's snackbar colour.
     */
    final void makeSnackBar(String sMsg) {
        final Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(
                mReceiptFragment.mLayoutBase, sMsg, com.google.android.material.snackbar.Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(
                ContextCompat.getColor(this, R.color.snackbar));
        snackbar.show();
    }

    /**
     * Lets the user overwrite one row's unit price. The text is parsed with
     * FormatHelper.parseCurrency, then swap refreshes the rows and calculateTotalAmount refreshes
     * the total. It is reached from price taps on price-changeable rows, after an admin login when
     * that preference asks for one.
     */
    private void showPriceDialog(final int position) {
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setText(mList.get(position).getPriceDisplayString());
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Price")
                .setView(editText)
                .setPositiveButton(getString(android.R.string.yes), (dialogInterface, i) -> {
                    mList.get(position).setPrice(FormatHelper.parseCurrency(editText.getText().toString()));
                    mAdapter.swap(mList);
                    calculateTotalAmount();
                    mAdapter.notifyDataSetChanged();
                })
                .setNegativeButton(getString(android.R.string.no), null)
                .create();

        Window window = dialog.getWindow();
        // Keeps the keyboard up as soon as the dialog opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /**
     * Changes one row's quantity. A set row is updated in place together with its children. Any
     * other row is removed and looked up again with the new quantity, so its price, tax and limits
     * come back from the item lookup.
     */
    private void showQuantityDialog(int position) {
        ReceiptItem item = mAdapter.getItem(position);
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(mList.get(position).getQuantity());
        editText.setSelection(editText.getText().length());
        editText.setSelectAllOnFocus(true);
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Quantity")
                .setView(editText)
                .setPositiveButton(getString(android.R.string.yes), (dialogInterface, i) -> {
                    String quantity = editText.getText().toString();
                    // Empty text and a literal 0 are refused; any other input goes to
                    // Float.parseFloat below.
                    if (!quantity.equals("") && !quantity.equals("0")) {
                        if (item.isSetHeader()) {
                            mList.get(position).setQuantity(Float.parseFloat(editText.getText().toString()));
                            // Children are found among the rows after this one by identity with
                            // this set row, and each gets the same quantity; for example, setting
                            // the set row to 3 sets every child to 3 as well.
                            for (int setItemPosition = position + 1; setItemPosition < mList.size(); setItemPosition++) {
                                if (mList.get(setItemPosition).getParentItem() == mList.get(position)) {
                                    mList.get(setItemPosition).setQuantity(Float.parseFloat(editText.getText().toString()));
                                }
                            }
                            mAdapter.swap(mList);
                            calculateTotalAmount();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Carries the row's current options, service-by and serials, so the
                            // re-requested line keeps them.
                            ItemOptionParcelable itemOptionParcelable = new ItemOptionParcelable(
                                    item.getItemUUID(),
                                    item.getItem(),
                                    item.getOptions(),
                                    item.getOptionUUIDs(),
                                    item.getServiceBy(),
                                    item.getServiceByUUID(),
                                    item.getSerial(),
                                    item.getSerialUUID(),
                                    item.getOptionPrice(),
                                    false,
                                    position,
                                    0);
                            // Math.round turns the parsed value into a whole number. For example,
                            // entering 1 sets mQuantity to 1, which getItemDetails sends as an
                            // empty field because only values above 1 are sent.
                            mQuantity = Math.round(Float.parseFloat(editText.getText().toString()));
                            deleteItem(position);
                            // The row's price UUID is passed as the second argument, which
                            // getItemDetails places in the field after the customer UUID.
                            getItemDetails(item.getItemUUID(), item.getPriceUUID(), itemOptionParcelable);
                        }
                    } else {
                        makeSnackBar("Invalid quantity");
                    }
                })
                .setNegativeButton(getString(android.R.string.no), null)
                .create();

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /**
     * Edits one row's discount percentage. The row index is stored in position because
     * setItemDiscountPercentage may only run later, after an admin login.
     */
    private void showDiscountDialog(int position) {
        ReceiptItem receiptItem = mAdapter.getItem(position);
        this.position = position;

        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setText(mList.get(position).getDiscountString());
        editText.setSelection(editText.getText().length());
        editText.setSelectAllOnFocus(true);
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Discount")
                .setView(editText)
                .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                    String value = editText.getText().toString();
                    if (TextUtils.isEmpty(value)) {
                        makeSnackBar("Invalid discount");
                        return;
                    }

                    // parseCurrencyServer turns the text into a float percentage.
                    float discount = FormatHelper.parseCurrencyServer(value);

                    // Discounts above the item's maximum need admin approval
                    if (discount > receiptItem.getMaximumPercentage()) {
                        // For example, with a maximum of 10, entering 15 asks for an admin login
                        // and applies 15 only after validation, while entering 5 applies at once.
                        // A failed login leaves the discount unchanged.
                        showAdminLogin(new AlertDialogHelper.OnAdminValidatedListener() {
                            @Override
                            public void onValidationFail(String message) {
                            }

                            @Override
                            public void onAdminValidated() {
                                setItemDiscountPercentage(discount);
                            }
                        });
                    } else {
                        setItemDiscountPercentage(discount);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create();


        Window window = dialog.getWindow();
        // getWindow can return null, so the keyboard mode is set only when a window exists.
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();

    }

    /**
     * Writes the discount to the row at position and refreshes the total and the rows; the row
     * count doesn't change, so no swap is needed.
     */
    final void setItemDiscountPercentage(float discount) {
        mList.get(position).setPercentage(discount);
        calculateTotalAmount();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Opens RemarkHelper's dialog with the saved remark templates and the row's current remark;
     * the chosen text replaces the remark.
     */
    private void showRemarkDialog(int position) {
        String templates = mSharedPreferences.getString(getString(R.string.saved_remark_templates),
                "");
        RemarkHelper.getBuilder(this,
                templates,
                mList.get(position).getRemark(),
                text -> {
                    mList.get(position).setRemark(text);
                    mAdapter.notifyDataSetChanged();
                }).show();
    }

    /**
     * Opens the member list for choosing who served this row. The row's current service-by UUIDs
     * go along as INTENT_MEMBER_UUIDS. The choice comes back in the REQUEST_SERVICE_BY case, which
     * writes to the row held in the position field, so callers set that field first.
     */
    private void serviceBy(int position) {
        ReceiptItem receiptItem = mList.get(position);
        Intent intent = new Intent(this, MemberListActivity.class);
        if (!receiptItem.getServiceByUUID().isEmpty() || receiptItem.getServiceByUUID() != null) {
            intent.putExtra("com.MiroTor.MemberActivity.INTENT_MEMBER_UUIDS", receiptItem.getServiceByUUID());
        }
        startActivityForResult(intent, REQUEST_SERVICE_BY);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Removes a row. Rows inside a set are left alone. Removing any other row also removes the set
     * rows that directly follow it, so deleting a set row takes its children with it.
     */
    private void deleteItem(int position) {
        if (mList.get(position).isSetItem())
            return;
        // Remove the item together with the set items that follow it
        mList.remove(position);
        // Later rows shift down into position, so the loop keeps removing at the same index. For
        // example, with rows A, Set, s1, s2, B, deleting index 1 removes Set, then s1 and s2, and
        // stops at B.
        while (mList.size() > position && mList.get(position).isSetItem()) {
            mList.remove(position);
        }

        // The selection is cleared because positions after the removed rows no longer point at the
        // same lines.
        mAdapter.swap(mList);
        mAdapter.clearSelection();
        calculateTotalAmount();
    }

    /**
     * Takes the receipt header from the given intent extra and, when there is one, loads its lines
     * and its vehicle; with no header in the extra it returns without loading.
     */
    private void loadHeader(String extra) {
        mReceiptHeaderParcelable = getIntent().getParcelableExtra(extra);
        if (mReceiptHeaderParcelable == null) {
            return;
        }
        // Lines are requested before the vehicle. In server mode both answers come back later
        // through onMessageReceived.
        getPOSdtlForUpdate(mReceiptHeaderParcelable.getReceiptUUID());
        getVehicle(mReceiptHeaderParcelable.getReceiptUUID());

    }

    /**
     * Asks the server for the vehicle document of a receipt; the reply is handled as
     * GET_VEHICLE_DOC by populateVehicle. In standalone mode nothing is sent.
     */
    private void getVehicle(String receiptUUID) {
        if (!isStandalone) {
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_VEHICLE_DOC, receiptUUID);
        }
    }

    /**
     * Reads the vehicle document for a receipt from the local database and fills
     * mReceiptVehicleParcelable from it through populateVehicle.
     */
    private void getVehicleStandalone(String docRef) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String vehicleParcelable = ClsVehicle.getVehicleDoc(db, docRef);
        populateVehicle(vehicleParcelable);
        db.close();
    }

    /**
     * Shows the buttons that apply to a saved receipt. Void appears only in standalone mode.
     * Payment appears when payments are enabled or the receipt is already paid. For a paid receipt
     * the editing buttons are hidden and the payment button is relabelled to show the payment.
     */
    private void showExistingReceiptButtons() {
        mReceiptFragment.mButtonOrderAll.setVisibility(View.VISIBLE);
        mReceiptFragment.mButtonPrintReceipt.setVisibility(View.VISIBLE);
        if (isStandalone) {
            mReceiptFragment.mButtonVoid.setVisibility(View.VISIBLE);
        }
        if (mSharedPreferences.getBoolean(getString(R.string.saved_enable_payment), true) ||
                mReceiptHeaderParcelable.isPaid()) {
            mReceiptFragment.mButtonPayment.setVisibility(View.VISIBLE);
        }
        if (mReceiptHeaderParcelable.isPaid()) {
            mReceiptFragment.mButtonDelete.setVisibility(View.GONE);
            mReceiptFragment.mButtonSelect.setVisibility(View.GONE);
            mReceiptFragment.mButtonOrder.setVisibility(View.GONE);
            mReceiptFragment.mButtonOrderAll.setVisibility(View.GONE);
            mReceiptFragment.mButtonPayment.setText(R.string.show_payment);
            mReceiptFragment.mButtonScan.setVisibility(View.GONE);
        }
    }

    /**
     * Records which catalog fragment was showing in the container, so that onResume puts the same
     * one back.
     *
     * Records which catalog the DataFragment restores: items or sets.
     */
    private enum CatalogView {
        ITEM,
        SET
    }

    /**
     * Holds the reason and flags for voiding a receipt. A new instance has an empty reason and
     * every flag set to false.
     *
     * Collects the answers from the chain of void dialogs. A fresh instance is made for each void
     * attempt, so answers from an earlier attempt never carry over.
     *
     * Holds the choices for voiding a receipt. It starts with an empty reason and every flag
     * false.
     */
    private static class VoidReceiptDetails {
        String reason;
        boolean isReturn;
        boolean isRefund;
        boolean isRefundFromPettyCash;

        VoidReceiptDetails() {
            this.reason = "";
            this.isReturn = false;
            this.isRefund = false;
            this.isRefundFromPettyCash = false;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public boolean isReturn() {
            return isReturn;
        }

        public void setReturn(boolean aReturn) {
            isReturn = aReturn;
        }

        public boolean isRefund() {
            return isRefund;
        }

        public void setRefund(boolean refund) {
            isRefund = refund;
        }

        public boolean isRefundFromPettyCash() {
            return isRefundFromPettyCash;
        }

        public void setRefundFromPettyCash(boolean refundFromPettyCash) {
            isRefundFromPettyCash = refundFromPettyCash;
        }
    }

    /**
     * Reconnects the views and listeners that depend on the fragment, restores the catalog, lines,
     * selection and crumbs from DataFragment, and then loads any receipt handed over in the
     * intent. It runs after onActivityResult, so sub-screen results are already applied when the
     * table name and buttons are refreshed here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // onPause closed these sources, so they are opened again on each resume.
        if(isStandalone) {
            mItemStandalone.open();
        }
        mCategoryDataSource.open();
        mItemDataSource.open();
        receiptWidth = mSharedPreferences.getInt(getString(R.string.saved_receipt_width), 620);
        // The base layout's tag tells which layout variant was inflated. onOptionsItemSelected
        // uses this to keep the category view visible on the large landscape layout.
        isLayoutLandscapeLarge = mReceiptFragment.mLayoutBase.getTag().equals(getString(R.string.layout_landscape_large));
        // Layouts with a separate table-name view take the tap there; the others use the receipt
        // number view, which then shows both lines. Either tap opens the table layout screen.
        if(mReceiptFragment.mTextLayoutNumber != null) {
            mReceiptFragment.mTextLayoutNumber.setOnClickListener((view) -> {
                setTableName();
            });
        } else {
            mReceiptFragment.mTextReceiptNumber.setOnClickListener((view) -> {
                setTableName();
            });
        }

        // Choosing an entry in the item spinner adds that item straight away through selectItem;
        // the empty entry at index 0 is ignored there.
        mReceiptFragment.mSpinnerItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectItem(view);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing here
            }
        });

        // Clears any selection before the adapter is reattached, then restores the row that was
        // selected when the screen paused.
        mAdapter.clearSelection();

        // The layout manager and adapter are set on every resume, so a recreated fragment view
        // gets them too; the item animator is turned off.
        mReceiptFragment.mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mReceiptFragment.mRecyclerView.setAdapter(mAdapter);
        mReceiptFragment.mRecyclerView.setItemAnimator(null);

        mAdapter.toggleSelection(mDataFragment.getSelectedItemPosition());

        // without a catalog container, the category spinners are used instead
        if (findViewById(R.id.receipt_fragment) == null) {
            setCategoryListener();
            getCategoryInitial();
        } else {
            // Attaches the catalog that was showing at pause time. onPause removed whatever was in
            // receipt_fragment, so adding here doesn't stack two catalogs.
            switch (mDataFragment.getCatalogView()) {
                case ITEM:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.receipt_fragment, mReceiptItemCatalogFragment, "com.MiroTor.ReceiptItemCatalogFragment.TAG")
                            .commit();
                    break;
                case SET:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.receipt_fragment, mReceiptSetCatalogFragment, "com.MiroTor.ReceiptItemCatalogFragment.TAG")
                            .commit();
                    break;
            }
        }

        // Redraws the lines and the total from mList after any changes made while the screen was
        // away.
        mAdapter.swap(mList);
        calculateTotalAmount();

        // The same crumb list goes to both crumb helpers, so spinner navigation and the catalog
        // fragment start from the same path.
        mCrumbHelper.setCrumbItems(mDataFragment.getCrumbs());

        mReceiptItemCatalogFragment.setSearchString(mDataFragment.getSearchString());
        mReceiptItemCatalogFragment.getCrumbHelper().setCrumbItems(mDataFragment.getCrumbs());

        if (!mCrumbHelper.getCrumbItems().isEmpty()) {
            mCrumbHelper.generateCrumb();
        }

        // Each handover extra is read once and then removed. They are checked in this order, so
        // when more than one is present, the last one read decides mReceiptHeaderParcelable.
        if (getIntent().hasExtra("posmarket.ReceiptActivity.INTENT_HEADER")) {
            loadHeader("posmarket.ReceiptActivity.INTENT_HEADER");
            getIntent().removeExtra("posmarket.ReceiptActivity.INTENT_HEADER");
        }
        if (getIntent().hasExtra("posmarket.ReceiptActivity.INTENT_LAYOUT")) {
            loadHeader("posmarket.ReceiptActivity.INTENT_LAYOUT");
            getIntent().removeExtra("posmarket.ReceiptActivity.INTENT_LAYOUT");
        }
        if (getIntent().hasExtra("posmarket.ReceiptActivity.INTENT_LAYOUT_EMPTY")) {
            mReceiptHeaderParcelable = getIntent().getParcelableExtra("posmarket.ReceiptActivity.INTENT_LAYOUT_EMPTY");
            getIntent().removeExtra("posmarket.ReceiptActivity.INTENT_LAYOUT_EMPTY");
        }

        // A non-empty receipt UUID means the receipt already exists.
        if (!mReceiptHeaderParcelable.getReceiptUUID().isEmpty()) {
            showExistingReceiptButtons();
        }

        if (isOrderStation()) {
            mReceiptFragment.mButtonOpenedBy.setVisibility(View.VISIBLE);
        }
        if (isStandalone) {
            mReceiptFragment.mButtonVehicle.setVisibility(View.GONE);
        }
        updateTableName(mReceiptHeaderParcelable.getTableName());
        // Keeps the item spinner from popping open when the lists reload after resume.
        mShowItemSpinner = false;
        // The receipt counts as paid only when the total is above zero and the paid amount equals
        // it exactly. For example, a total of 20 with 20 paid shows the note, while 19.5 paid does
        // not.
        if (mReceiptHeaderParcelable.getAmountTotal() > 0
                && mReceiptHeaderParcelable.getAmountPaid() == mReceiptHeaderParcelable.getAmountTotal()) {
            Snackbar.make(findViewById(android.R.id.content), "This receipt has been paid", Snackbar.LENGTH_LONG).show();
        }
    }
    /**
     * Opens the table layout screen. A new, empty receipt opens it in SHOW_RECEIPT mode and
     * anything else in SELECT_TABLE mode; a chosen table comes back in the REQUEST_LAYOUT case.
     */
    private void setTableName() {
        Intent intent = new Intent(this, LayoutActivity.class);
        intent.putExtra("com.MiroTor.LayoutActivity.INTENT_MODE", (TextUtils.isEmpty(mReceiptHeaderParcelable.getReceiptUUID())
                && mList.isEmpty()) ? LayoutActivity.Mode.SHOW_RECEIPT.ordinal() : LayoutActivity.Mode.SELECT_TABLE.ordinal());
        startActivityForResult(intent, REQUEST_LAYOUT);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Shows the receipt number and table name: on two views when the layout has a table-name view,
     * or otherwise on two lines of the receipt number view, where %n gives the platform line
     * separator.
     */
    private void updateTableName(String tableName) {
        String receiptNumber = mReceiptHeaderParcelable.getReceiptNumber();
        if(mReceiptFragment.mTextLayoutNumber != null) {
            mReceiptFragment.mTextReceiptNumber.setText(receiptNumber);
            mReceiptFragment.mTextLayoutNumber.setText(String.format("Table Name : %s", tableName));
        } else {
            mReceiptFragment.mTextReceiptNumber.setText(String.format("%s%nTable Name : %s", receiptNumber, tableName));
        }
    }

    /**
     * Saves the screen state into DataFragment and releases what onResume acquires: the data
     * sources are closed and the attached catalog fragment is removed.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mDataFragment.setReceiptHeaderParcelable(mReceiptHeaderParcelable);
        // The adapter's list is stored, not mList. The adapter's list can hold a service-charge
        // row that mList doesn't, and calculateTotalAmount removes that row again after the next
        // create.
        mDataFragment.setReceiptItems(mAdapter.getItems());

        // Stores the selected row so onResume can select it again.
        mDataFragment.setSelectedItemPosition(mAdapter.getSelectedItemPosition());
        if (findViewById(R.id.receipt_fragment) == null) {
            mDataFragment.setCrumbs(mCrumbHelper.getCrumbItems());
        } else {
            mDataFragment.setCrumbs(mReceiptItemCatalogFragment.getCrumbHelper().getCrumbItems());
            // If the item catalog is attached, it was the one showing; otherwise the set catalog
            // was.
            if (mReceiptItemCatalogFragment.isAdded()) {
                mDataFragment.setCatalogView(CatalogView.ITEM);
            } else {
                mDataFragment.setCatalogView(CatalogView.SET);
            }
        }

        mDataFragment.setWaiter(mWaiter);

        mCategoryDataSource.close();
        mItemDataSource.close();
        if(isStandalone)
            mItemStandalone.close();
        // Removes whatever catalog is in receipt_fragment, so onResume can add one again without
        // stacking.
        if (findViewById(R.id.receipt_fragment) != null) {
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.receipt_fragment)).commit();
        }
    }

    /**
     * Lets the base class handle back, then sets the slide-out animation; both branches use the
     * same animation pair.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (getIntent().hasExtra("posmarket.ReceiptActivity.INTENT_LAYOUT") || getIntent().hasExtra("posmarket.ReceiptActivity.INTENT_LAYOUT_EMPTY")) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Empties the subcategory spinner by giving it an adapter over an empty array.
     */
    private void clearCategorySub() {
        String[] arr = {};
        ArrayAdapter<String> adapter;
        // feed data to spinner
        Arrays.fill(arr, null);
        adapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, arr);
        mReceiptFragment.mSpinnerSubCategory.setAdapter(adapter);
    }

    /**
     * Empties the item spinner in the same way.
     */
    private void clearCategoryItem() {
        String[] arr = {};
        ArrayAdapter<String> adapter;
        // feed data to spinner
        Arrays.fill(arr, null);
        adapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, arr);
        mReceiptFragment.mSpinnerItem.setAdapter(adapter);
    }

    /**
     * Header without the payment fields: the remark and money fields are passed as empty text.
     */
    private String getHeaderString(boolean sendTax) {
        // call overloaded function
        return getHeaderString(sendTax, "", "");
    }

    /**
     * Builds the receipt header that goes to the server or to the local save code. It holds twelve
     * fields joined by '~~': customer, table, admin, pax, receipt UUID, receipt number, status,
     * the sendTax flag as 1 or 0, saved-line quantities, remark, money and service-charge flag.
     * When a table is compulsory and none is set, it shows the table dialog and returns an empty
     * string.
     */
    private String getHeaderString(boolean sendTax, String remark, String money) {
        String customerUUID = mReceiptHeaderParcelable.getCustomerUUID();

        String tableSetting = "";
        boolean tableRequired;
        tableRequired = mSharedPreferences.getBoolean(getString(R.string.saved_compulsory_table), false);

        tableSetting = mReceiptHeaderParcelable.getTableNumber();
        // Callers treat an empty result as 'don't send'; sendOrder checks for it before building
        // its message.
        if (tableRequired) {
            if (tableSetting.equals("")) {
                showSelectTableDialog();
                return "";
            }
        } else {
            tableSetting = mReceiptHeaderParcelable.getTableNumber();
        }

        String adminID = mSharedPreferences.getString(getString(R.string.saved_admin_id), "");
        String pax = String.valueOf(mReceiptHeaderParcelable.getPax());
        String posUUID = mReceiptHeaderParcelable.getReceiptUUID();
        String posNumber = mReceiptHeaderParcelable.getReceiptNumber();
        String status = mReceiptHeaderParcelable.getStatus();
        // orderAll passes true here and sendOrder passes false.
        String serviceCharge = sendTax ? "1" : "0";

        List<String> array = new ArrayList<>();
        // Only saved lines, those with a pos detail UUID, are listed, as UUID (^v^) quantity pairs
        // joined by (^u^). For example, lines U1 with quantity 2 and U2 with quantity 1 give
        // U1(^v^)2(^u^)U2(^v^)1.
        for (int i = 0; i < mAdapter.items.size(); i++) {
            ReceiptItem item = mAdapter.items.get(i);
            String posDetailUUID = item.getPosDetailUUID();
            if (!TextUtils.isEmpty(posDetailUUID)) {
                array.add(TextUtils.join("(^v^)", new String[]{posDetailUUID, item.getQuantity()}));
            }
        }

        String arraySet = TextUtils.join("(^u^)", array);
        // 1 only when the service-charge preference and the receipt's own flag are both on.
        String serviceChargeEnabled = mSharedPreferences.getBoolean(getString(R.string.saved_enable_service_charge), true)
                && mReceiptHeaderParcelable.isServiceChargeEnabled() ? "1" : "0";
        return TextUtils.join("~~", new String[] {
                customerUUID, tableSetting, adminID, pax, posUUID, posNumber, status, serviceCharge, arraySet, remark, money, serviceChargeEnabled });
    }

    /**
     * Loads an existing receipt's lines. Standalone mode builds the rows from the local tables and
     * inserts them directly. Server mode asks for them and marks the screen as loading, so the
     * item replies that follow go through checkModified.
     */
    private void getPOSdtlForUpdate(String posUUID) {
        if (isStandalone) {
            getReceiptDetail(getReceiptDetailviaPosUUID(posUUID), true);
        } else {
            mTCPHelper.sendRequest(TCPHelper.Protocol.RECEIPT_DETAIL, posUUID);
            mIsLoadingReceipt = true;
        }
    }

    /**
     * Turns every adapter row, including any service-charge row, into a '~~' delimited record and
     * joins the records with (^v^). The empty strings and fixed 0 values fill columns this screen
     * doesn't use. sendOrder and pos_btnCashClick read the item UUID from the first field, and
     * fields are read by position, so the column order must stay fixed. An empty tax code is sent
     * as the literal text taxcodeuuid.
     */
    private String getPOSDetailString() {
        List<String> array = new ArrayList<>();

        for (int i = 0; i < mAdapter.items.size(); i++) {
            ReceiptItem item = mAdapter.items.get(i);
            array.add(TextUtils.join("~~", new String[] {
                    item.getItemUUID(), item.getPriceDisplayString(), item.getQuantity(),
                    FormatHelper.convertToUTF8(item.getItem()), item.getDiscountString(),
                    item.getParentUUID(), item.getUnitUUID(), "", "", "", "", "",
                    FormatHelper.convertToUTF8(item.getRemark()),
                    FormatHelper.convertToUTF8(item.getOptionString()),
                    item.getOptionUUIDString(),
                    item.getSerial(), item.getSerialUUID(), item.getTax(), item.getServiceBy(),
                    item.getServiceByUUID(), item.getSetID(), item.getPriceUUID(),
                    item.getUnit(), item.getDateCreation(),
                    item.getTaxType(), item.getTaxAmount(), item.getTaxCodeUUID().isEmpty() ? "taxcodeuuid" : item.getTaxCodeUUID(),
                    item.getCompleteDate(),
                    String.valueOf(FormatHelper.convertToDatabaseBoolean(item.isPhysicalCheck())),
                    String.valueOf(FormatHelper.convertToDatabaseBoolean(item.isSerialControl())),
                    item.getItemCost(),
                    FormatHelper.convertToStringBoolean(item.isRecurringItemForThisPriceUUID()),
                    item.getPriceUUIDTag(),
                    String.valueOf(item.getOptionCount()),
                    item.getReorderLevel(),
                    "0", "0", "",
                    item.getPosDetailUUID(),
                    FormatHelper.convertToAPIBoolean(item.isCustomPrice()),
                    item.getTax(),
                    String.valueOf(item.getOptionsLimit()),
                    String.valueOf(item.getMinimumPrice())
            }));
        }

        return TextUtils.join("(^v^)", array);
    }

    /**
     * Same record layout as getPOSDetailString(), except that a row without a creation date gets
     * the given date in DATE_SERVER format.
     */
    private String getPOSDetailString(Date date) {
        List<String> array = new ArrayList<>();

        for (int i = 0; i < mAdapter.items.size(); i++) {
            ReceiptItem item = mAdapter.items.get(i);
            array.add(TextUtils.join("~~", new String[] {
                    item.getItemUUID(), item.getPriceDisplayString(), item.getQuantity(),
                    FormatHelper.convertToUTF8(item.getItem()), item.getDiscountString(),
                    item.getParentUUID(), item.getUnitUUID(), "", "", "", "", "",
                    FormatHelper.convertToUTF8(item.getRemark()),
                    FormatHelper.convertToUTF8(item.getOptionString()),
                    item.getOptionUUIDString(),
                    item.getSerial(), item.getSerialUUID(), item.getTax(), item.getServiceBy(),
                    item.getServiceByUUID(), item.getSetID(), item.getPriceUUID(),
                    item.getUnit(), TextUtils.isEmpty(item.getDateCreation()) ?
                    FormatHelper.DATE_SERVER.format(date)
                    : item.getDateCreation(),
                    item.getTaxType(), item.getTaxAmount(), item.getTaxCodeUUID().isEmpty() ? "taxcodeuuid" : item.getTaxCodeUUID(),
                    item.getCompleteDate(),
                    String.valueOf(FormatHelper.convertToDatabaseBoolean(item.isPhysicalCheck())),
                    String.valueOf(FormatHelper.convertToDatabaseBoolean(item.isSerialControl())),
                    item.getItemCost(),
                    FormatHelper.convertToStringBoolean(item.isRecurringItemForThisPriceUUID()),
                    item.getPriceUUIDTag(),
                    String.valueOf(item.getOptionCount()),
                    item.getReorderLevel(),
                    "0", "0", "",
                    item.getPosDetailUUID(),
                    FormatHelper.convertToAPIBoolean(item.isCustomPrice()),
                    item.getTax(),
                    String.valueOf(item.getOptionsLimit()),
                    String.valueOf(item.getMinimumPrice())
            }));
        }

        return TextUtils.join("(^v^)", array);
    }

    /**
     * Builds the receipt detail rows for one receipt from the local database, in the '~~' and
     * (^v^) format that getReceiptDetail parses. An empty UUID, or a receipt with no lines, gives
     * an empty string.
     */
    public String getReceiptDetailviaPosUUID(String posuuid){
        String p_strLineDetail;
        if (posuuid.equals("")) {
            return "";
        }

        String companyid = mSharedPreferences.getString("companyid", "");
        String locuuid = mSharedPreferences.getString("locuuid", "");
        String bname = mSharedPreferences.getString("branchid", "");
        // The branch name saved in preferences is turned into a branch UUID for the item tag
        // lookup.
        String buuid = BmoOnline.getBranchUUID(this, bname);


        InventoryItem BMDL_MD = new InventoryItem();
        // Item tags for every item on this receipt; each line below takes the first tag that has
        // its item UUID.
        ItemTag[] BSDL_MD = BMDL_MD.getItemTagPOSUUID(this, posuuid, companyid, locuuid, buuid);
        DatabaseHelper mOpenHelper = new DatabaseHelper(this);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // The inner join with inventoryitem leaves out lines whose item is not in that table. Rows
        // come back ordered by itemid_drink.
        String GET_RECEIPTDETAIL_SQL = "Select dtl.posuuid, dtl.companyid, dtl.itemid, dtl.itemuuid, dtl.remark, dtl.itemid2, dtl.itemid_drink, dtl.setid, " +
                    "dtl.elementlist, dtl.transno, dtl.price, dtl.itemqty, dtl.discount, dtl.service_charge_enable, dtl.service_charge_by, " +
                    "dtl.service_charge, dtl.locid, dtl.locuuid, dtl.balanceuuid, dtl.serial_id, dtl.datecreation, dtl.insertby, dtl.propheaderid, " +
                    "dtl.propdetailid, dtl.serialno, dtl.itemcost, dtl.parent_itemuuid, dtl.posdetailuuid, dtl.unituuid," +
                    " i.itemcode, dtlext.priceuuid, unit.unitname, coalesce(dtlext.tax_type, '') as tax_type, coalesce(dtlext.tax_amount, 0) as tax_amount, coalesce(i.tax_enabled, '') as tax_enabled," +
                " dtl.itemcode as dtlitemcode, dtlext.tax_code, coalesce(dtl.distri_srvc_charge, 0) as distri_srvc_charge, i.must_change_price, i.options_limit" +
                    " From posdetail dtl " +
                    "Inner Join inventoryitem i On dtl.itemuuid = i.itemuuid " +
                " Left Join pos_detail_ext dtlext On dtl.posdetailuuid = dtlext.posdtluuid" +
                " Left Join unit On dtl.unituuid = unit.unituuid" +
                " where dtl.posuuid=?" +
                " order by dtl.itemid_drink";

        Cursor mLineDetailCursor = db.rawQuery(
                GET_RECEIPTDETAIL_SQL, new String[]{posuuid});

        if (mLineDetailCursor.getCount() > 0) {
            List<String> p_scsl = new ArrayList<>();

            while (mLineDetailCursor.moveToNext()) {
                String itemuuid = mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("itemuuid"));
                String itemposuuid = mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("posdetailuuid"));

                // Option groups chosen for this line, with UUIDs joined by '|~|' and names by
                // commas.
                String input_option_list = "Select item_group.itemgroupuuid as options_uuid, item_group.groupname as options" +
                        " From doc_option Inner Join item_group On doc_option.itemgroupuuid = item_group.itemgroupuuid" +
                        " where doc_option.companyid=? and doc_option.docuuid=?;";

                Cursor cursor = db.rawQuery(input_option_list, new String[]{companyid, String.valueOf(itemposuuid)});
                List<String> optionGroupUuid = new ArrayList<>();
                List<String> optionGroupName = new ArrayList<>();
                while (cursor.moveToNext()) {
                    optionGroupUuid.add(cursor.getString(cursor.getColumnIndex("options_uuid")));
                    optionGroupName.add(cursor.getString(cursor.getColumnIndex("options")));
                }
                String options_uuid = TextUtils.join("|~|",optionGroupUuid);
                String options_list = TextUtils.join(",",optionGroupName);
                cursor.close();


                // Members who served this line, skipping rows whose offline value is 3.
                String service_by = "Select a.adminuuid,a.username from doc_service_by dob" +
                        " left join admin a on a.adminuuid = dob.adminuuid" +
                        " where posdtluuid = ? and (dob.offline is null or dob.offline <> 3)";
                cursor = db.rawQuery(service_by, new String[]{String.valueOf(itemposuuid)});
                List<String> serviceByAdminNameList = new ArrayList<>();
                List<String> serviceByAdminUUIDList = new ArrayList<>();
                while(cursor.moveToNext()){
                    serviceByAdminNameList.add(cursor.getString(cursor.getColumnIndex("username")));
                    serviceByAdminUUIDList.add(cursor.getString(cursor.getColumnIndex("adminuuid")));
                }
                String serviceByAdminName = TextUtils.join(",", serviceByAdminNameList);
                String serviceByAdminUUID = TextUtils.join(",",serviceByAdminUUIDList);
                cursor.close();

                // Serial numbers and serial UUIDs recorded against this line, each list joined
                // with commas.
                String get_barcode_icc = "SELECT b.serial," +
                        " b.serialuuid, coalesce(c.voucher,0) as voucher," +
                        " rtrim(b.dtluuid) as dtluuid, i.itemuuid" +
                        " FROM inventory_barcode b" +
                        " INNER JOIN inventoryitem i ON b.itemuuid = i.itemuuid" +
                        " INNER JOIN itemcategory c ON i.categoryuuid = c.categoryuuid" +
                        " where b.itemuuid=? and b.dtluuid=? ";

                cursor = db.rawQuery(get_barcode_icc, new String[]{String.valueOf(itemuuid), String.valueOf(itemposuuid)});
                List<String> barcodedc = new ArrayList<>();
                List<String> barcodeuuid = new ArrayList<>();
                while(cursor.moveToNext()){
                    barcodedc.add(cursor.getString(cursor.getColumnIndex("serial")));
                    barcodeuuid.add(cursor.getString(cursor.getColumnIndex("serialuuid")));
                }
                cursor.close();

                String barCodeFree = TextUtils.join(",", barcodedc);
                String serialproperuuid = TextUtils.join(",",barcodeuuid);






                // The record is assembled column by column. getReceiptDetail reads these columns
                // through ReceiptItemColumn ordinals, so a column added or moved here must be
                // matched there.
                p_strLineDetail = mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("posdetailuuid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor

                        .getColumnIndex("unituuid"));
                p_strLineDetail = p_strLineDetail + "~~"

                        + mLineDetailCursor.getString(mLineDetailCursor

                        .getColumnIndex("dtlitemcode"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("posuuid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("companyid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("itemid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + itemuuid;
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("remark"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("itemid2"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("itemid_drink"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("setid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("elementlist"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("transno"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("price"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("itemqty"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("discount"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("service_charge_enable"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("service_charge_by"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("distri_srvc_charge"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("locid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("locuuid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("balanceuuid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + serialproperuuid;
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("datecreation"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("insertby"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("propheaderid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("propdetailid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + barCodeFree;
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("itemcost"));

                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("priceuuid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("unitname"));

                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("parent_itemuuid"));

                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("tax_type"));

                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("tax_amount"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + options_list;
                p_strLineDetail = p_strLineDetail + "~~"
                        + options_uuid;
                // When no tag matches, the check, serial, recurring, group option and reorder
                // fields come from a new ItemTag and hold its initial values.
                ItemTag headercheck = new ItemTag();
                for (ItemTag tag : BSDL_MD) {
                    if (tag.itemuuid.contentEquals(itemuuid)) {
                        headercheck = tag;
                        break;
                    }
                }

                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("tax_code"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + headercheck.physicalcheck;
                p_strLineDetail = p_strLineDetail + "~~"
                        + headercheck.serial_ctrl;
                p_strLineDetail = p_strLineDetail + "~~"
                        + headercheck.isRecurrItem_for_this_priceuuid;
                p_strLineDetail = p_strLineDetail + "~~"
                        + headercheck.isGroupOption;
                p_strLineDetail = p_strLineDetail + "~~"
                        + headercheck.reorderlevel;
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("must_change_price"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + serviceByAdminName;
                p_strLineDetail = p_strLineDetail + "~~"
                        + serviceByAdminUUID;
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("tax_enabled"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("options_limit"));
                p_scsl.add(p_strLineDetail);
            }
            // Lines are joined with (^v^), and the database is closed on both branches before
            // returning.
            String GET_RECEIPTDETAILLIST = TextUtils.join("(^v^)", p_scsl);
            mLineDetailCursor.close();
            db.close();
            return GET_RECEIPTDETAILLIST;
        }else {
            mLineDetailCursor.close();
            db.close();
            return "";
        }
    }

    /**
     * Saves the receipt: a new order when it has no UUID yet, otherwise an update, written either
     * into the local tables or sent over TCP. The work runs 500 ms later on the main thread, after
     * the overlay and progress bar below have been shown and the order buttons disabled.
     */
    public void sendOrder(View view) {
        if (mList.isEmpty()) {
            return;
        }

        String header = getHeaderString(false);
        // An empty header means the table dialog was shown, so nothing is sent.
        if (!header.isEmpty()) {
            // Message layout: the header, then (^h^), then the line records.
            final String message = String.format("%s%s%s", header, "(^h^)", getPOSDetailString());

            new Handler().postDelayed(() -> {
                if (TextUtils.isEmpty(mReceiptHeaderParcelable.getReceiptUUID())) {
                    if (isStandalone) {
                        BmoOnline bo = new BmoOnline();

                        // The split uses limit -1 so that empty trailing parts are kept.
                        String[] rh = message.split("\\(\\^h\\^\\)", -1);
                        if (rh.length <= 0) {
                            return;
                        }

                        // The order number is the saved receipt prefix followed by the saved
                        // receipt number.
                        String orderNo = mSharedPreferences.getString("receiptprefix", "") + mSharedPreferences.getString("receiptno", "");

                        String[] rd_list = bo.splitToItemArr(rh[1]);
                        String[] rh_split = rh[0].split("~~");
                        // Header fields are taken by position as getHeaderString writes them: 0
                        // customer, 1 table, 2 admin, 3 pax, 4 receipt UUID, 5 receipt number, 6
                        // status and 11 service-charge flag. Empty values at 1 and 2 become 0
                        // before the Integer.valueOf calls below; the value at 3 is parsed without
                        // that default, so it must be numeric.
                        String adminid = rh_split[0];
                        String paxString = rh_split[1].length() == 0 ? "0" : rh_split[1];
                        String tablenoId = rh_split[2].length() == 0 ? "0" : rh_split[2];
                        String pax = rh_split[3];
                        String loc_id = rh_split[4];
                        String remark = rh_split[5];
                        String order_flag = rh_split[6];
                        String svcEnabledString = rh_split[11];
                        List<String> itemUuidList = new ArrayList<>();
                        for (String detail : rd_list) {
                            itemUuidList.add(detail.split("~~")[0]);
                        }
                        String companyId = mSharedPreferences.getString("companyid","");
                        String locuuid = mSharedPreferences.getString("locuuid","");
                        // Tags are fetched once for all items and then matched to each record by
                        // item UUID; a record with no match leaves null at its index.
                        ItemTag[] itemTagList = InventoryItem.getItemTagAll(
                                mItemStandalone.getDatabase(),
                                companyId,
                                locuuid,
                                itemUuidList
                        );

                        ItemTag[] itemTagFiltered = new ItemTag[rd_list.length];
                        int i = 0;
                        for (String detail : rd_list) {
                            String itemUuid= detail.split("~~")[0];
                            for (ItemTag tag : itemTagList) {
                                if (tag.itemuuid.equals(itemUuid)) {
                                    itemTagFiltered[i] = tag;
                                    break;
                                }
                            }
                            i++;
                        }
                        // New orders are saved with cash as the payment type.
                        ReceiptPayment payment = new ReceiptPayment();
                        payment.payment_type = "1";
                        payment.payment_type_name = "Cash";
                        final clsReceipt3x receipt = new clsReceipt3x();
                        payment.payment_type = "1";
                        payment.payment_type_name = "Cash";
                        String service = "0";
                        // The service charge text is computed only when the header's flag is 1;
                        // otherwise 0 is saved. The type is Percentage when the overall charge
                        // text contains a percent sign, and Amount otherwise.
                        if(svcEnabledString.contentEquals("1")){
                            boolean enable_svc_charge = BmoOnline.getConfString(getBaseContext(),companyId,"enable_srvc_charge").contentEquals("true");
                            String overAllCharge = BmoOnline.getConfString(getBaseContext(),companyId,"overall_srvc_charge");
                            String type = "Amount";
                            if(overAllCharge.contains("%")){
                                type = "Percentage";
                            }
                            service = bo.srvc_string(mSharedPreferences.getBoolean("overallsrvc_enable",false),
                                    BmoOnline.getConfString(getBaseContext(),companyId,"overall_srvc_charge"),
                                    enable_svc_charge,false,overAllCharge,type);
                        }
                        // saveReceipt returns the new receipt UUID, which becomes the header's
                        // UUID.
                        String receiptUUID = receipt.saveReceipt(
                                getBaseContext(),
                                orderNo,
                                rd_list,
                                itemTagFiltered,
                                0D,
                                "",
                                "",
                                "",
                                adminid,
                                payment,
                                0D,
                                Integer.valueOf(tablenoId),
                                Integer.valueOf(paxString),
                                "",
                                null,
                                null,
                                null,
                                service,
                                Integer.valueOf(pax),
                                order_flag,
                                false,
                                null,
                                null,
                                null,
                                "",
                                "",
                                0D,
                                0D,
                                0D,
                                "",
                                false,
                                "", 0D, 0D, 0D);

                        mReceiptHeaderParcelable.setReceiptUUID(receiptUUID);
                        // Builds a reply in the server's order format, so showOrderResult can read
                        // the receipt number from the second '~~' field.
                        String returnMessage = "makeNewOrder(^|^)" +
                                receiptUUID+ "~~" +
                                receipt.findReceiptNo(getBaseContext(), receiptUUID)+ "~~"
                                ;
                        showOrderResult(returnMessage);
                        printItemList();
                        // With reload enabled, the screen is restarted with the saved header in
                        // its intent, so onResume loads the saved lines back from the local
                        // tables.
                        if (!TextUtils.isEmpty(mReceiptHeaderParcelable.getReceiptUUID()) &&
                                mSharedPreferences.getBoolean(getString(R.string.reload_receipt), true)) {
                            mList.clear();
                            mAdapter.swap(mList);

                            mIsLoadingReceipt = true;

                            if (isStandalone) {
                                finish();
                                getIntent().putExtra(
                                        "posmarket.ReceiptActivity.INTENT_HEADER",
                                        mReceiptHeaderParcelable);
                                startActivity(getIntent());
                            } else {
                                mTCPHelper.sendRequest(TCPHelper.Protocol.RECEIPT_DETAIL, mReceiptHeaderParcelable.getReceiptUUID());
                            }

                            // Order-all, payment and print become available for the now saved
                            // receipt.
                            mReceiptFragment.mButtonOrderAll.setEnabled(true);

                            // Add Payment Button.
                            if (mSharedPreferences.getBoolean(getString(R.string.saved_enable_payment), true)) {
                                mReceiptFragment.mButtonPayment.setVisibility(View.VISIBLE);
                                mReceiptFragment.mButtonPayment.setEnabled(true);
                            }

                            mReceiptFragment.mButtonPrintReceipt.setVisibility(View.VISIBLE);
                            mReceiptFragment.mButtonPrintReceipt.setEnabled(true);
                        } else {
                            // Without reload, the screen starts a new receipt.
                            clearReceipt();
                            mReceiptFragment.mButtonOrderAll.setVisibility(View.GONE);
                        }

                        // Hides the overlay and restores the order buttons that were disabled
                        // before the delayed work.
                        mOverlayDialog.hide();
                        mReceiptFragment.mButtonOrder.setEnabled(true);
                        mReceiptFragment.mProgressOrder.setVisibility(View.GONE);
                        mReceiptFragment.mProgressOrderAll.setVisibility(View.GONE);
                    } else {
                        mTCPHelper.sendRequest(TCPHelper.Protocol.ORDER_MAKE, message);
                    }
                } else {

                    if (isStandalone) {
                        // Lines that have no creation date get one timestamp before being saved.
                        updateItemDates();
                        final BmoOnline bo = new BmoOnline();

                        // Tags are matched to records by item UUID, as for a new order.
                        String[] pd_list = bo.splitToItemArr(getPOSDetailString());
                        List<String> itemUuidList = new ArrayList<>();
                        for (String detail : pd_list) {
                            itemUuidList.add(FormatHelper.splitInputString(detail)[0]);
                        }
                        TextUtils.join("~~", itemUuidList);
                        String companyId = mSharedPreferences.getString("companyid","");
                        String locuuid = mSharedPreferences.getString("locuuid","");
                        ItemTag[] itemTagList = InventoryItem.getItemTagAll(
                                mItemStandalone.getDatabase(),
                                companyId,
                                locuuid,
                                itemUuidList
                        );

                        ItemTag[] itemTagFiltered = new ItemTag[pd_list.length];
                        for (int i = 0; i < pd_list.length; i++) {
                            String itemUuid = FormatHelper.splitInputString(pd_list[i])[0];
                            for (ItemTag tag : itemTagList) {
                                if (tag.itemuuid.contentEquals(itemUuid)) {
                                    itemTagFiltered[i] = tag;
                                    break;
                                }
                            }
                        }
                        ReceiptPayment payment = new ReceiptPayment();
                        payment.payment_type = "1";
                        payment.payment_type_name = "Cash";

                        String service;
                        // The service text follows the receipt's own service-charge flag, not the
                        // header string.
                        if (mReceiptHeaderParcelable.isServiceChargeEnabled()) {
                            service = getServiceString(bo, companyId);
                        } else {
                            service = "0";
                        }

                        final Integer adminid = Integer.valueOf(mSharedPreferences.getString(getString(R.string.saved_admin_id), "0"));
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(2000, Calendar.FEBRUARY, 1, 0, 0, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        calendar.getTime();

                        clsReceipt3x receipt = new clsReceipt3x();
                        // Updates the saved receipt in place with the current lines and header
                        // values.
                        receipt.updateReceipt(
                                getBaseContext(),
                                mReceiptHeaderParcelable.getReceiptNumber(),
                                mReceiptHeaderParcelable.getReceiptUUID(),
                                pd_list,
                                itemTagFiltered,
                                0D,
                                "",
                                "",
                                "0",
                                mReceiptHeaderParcelable.getCustomerUUID(),
                                payment,
                                0D,
                                adminid,
                                mReceiptHeaderParcelable.getTableNumberInteger(),
                                "",
                                null,
                                null,
                                null,
                                service,
                                mReceiptHeaderParcelable.getPax(),
                                mReceiptHeaderParcelable.getStatus(),
                                true,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                "",
                                "",
                                0D,
                                0D,
                                0D,
                                null,
                                false,
                                "",
                                0D,
                                0D,
                                0D);
                        // Prints the item slips for the updated receipt and restores the buttons.
                        printItemList();
                        mOverlayDialog.hide();
                        mReceiptFragment.mButtonOrder.setEnabled(true);
                        mReceiptFragment.mButtonOrderAll.setEnabled(true);
                        mReceiptFragment.mProgressOrder.setVisibility(View.GONE);
                        mReceiptFragment.mProgressOrderAll.setVisibility(View.GONE);
                        Snackbar.make(
                                findViewById(android.R.id.content),
                                "Receipt has been updated",
                                Snackbar.LENGTH_SHORT).
                                show();
                    } else {
                        // Server mode: the reply arrives as ORDER_UPDATE in onMessageReceived.
                        mTCPHelper.sendRequest(TCPHelper.Protocol.ORDER_UPDATE, message);
                    }
                }
            }, 500);

            // These lines run at once, before the delayed block, so the buttons stay disabled
            // until a save path re-enables them.
            mOverlayDialog.show();
            mReceiptFragment.mButtonOrder.setEnabled(false);
            mReceiptFragment.mButtonOrderAll.setEnabled(false);
            mReceiptFragment.mProgressOrder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives every line without a creation date the same current timestamp in DATE_SERVER format,
     * so all lines added in one update share one time.
     */
    private void updateItemDates() {
        String dateString = FormatHelper.DATE_SERVER.format(new Date());
        for (int i = 0; i < mAdapter.getItems().size(); i++) {
            ReceiptItem item = mAdapter.getItems().get(i);
            if (TextUtils.isEmpty(item.getDateCreation())) {
                item.setDateCreation(dateString);
            }
            mAdapter.getItems().set(i, item);
        }
    }

    /**
     * Builds the service charge text for the local save code from the company configuration and
     * the overall-service preference. For example, an overall charge of 10% is passed as
     * Percentage and a plain 5 as Amount.
     */
    private String getServiceString(BmoOnline bo, String companyId) {
        String service;
        boolean enable_svc_charge = BmoOnline.getConfString(
                this,
                companyId,
                "enable_srvc_charge").contentEquals("true");
        String overAllCharge = BmoOnline.getConfString(
                this,
                companyId,
                "overall_srvc_charge");
        String type = "Amount";
        if(overAllCharge.contains("%")){

            type = "Percentage";
        }
        service = bo.srvc_string(
                mSharedPreferences.getBoolean("overallsrvc_enable",false),
                BmoOnline.getConfString(
                        this,
                        companyId,
                        "overall_srvc_charge"),
                enable_svc_charge,
                false,
                overAllCharge,
                type);
        return service;
    }

    /**
     * Unlike sendOrder, this sends ORDER_UPDATE over TCP at once, with no delay. It builds the
     * header with true rather than false and sends even when that header is empty. Standalone mode
     * has no terminal: there the receipt is saved and its slips printed as sendOrder does.
     */
    public void orderAll(View view) {
        if (mList.isEmpty()) {
            return;
        }
        if (isStandalone) {
            sendOrder(view);
            return;
        }

        // Passing true sends 1 in the header's sendTax field, where sendOrder sends 0.
        final String message = String.format("%s%s%s", getHeaderString(true), "(^h^)", getPOSDetailString());
        mTCPHelper.sendRequest(TCPHelper.Protocol.ORDER_UPDATE, message);
        mOverlayDialog.show();
        mReceiptFragment.mButtonOrder.setEnabled(false);
        mReceiptFragment.mButtonOrderAll.setEnabled(false);
        mReceiptFragment.mProgressOrderAll.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a payment. Standalone mode builds the payment summary from locally rendered receipt
     * text and opens PaymentActivity at once. Server mode asks for the summary with MAKE_PAYMENT
     * and opens PaymentActivity when the reply arrives. Either way the print button stays disabled
     * until the payment result returns.
     */
    public void makePayment(View view)
    {
        mReceiptFragment.mProgressPayment.setVisibility(View.VISIBLE);
        mReceiptFragment.mButtonPayment.setEnabled(false);

        boolean isWrap = false;
        String companyUUID = mSharedPreferences.getString("companyid", "");
        String taxLabel = mSharedPreferences.getString("varTaxLabel","");
        String textBeforeRounding = mSharedPreferences.getString("varTextBeforeRounding","");

        if (isStandalone) {
            String receiptUUID = mReceiptHeaderParcelable.getReceiptUUID();
            ReceiptContent rc = new ReceiptContent();
            // Only the payment section of the receipt is rendered.
            rc.Logo = false;
            rc.Header = false;
            rc.TransInfo = false;
            rc.ItemDetails = false;
            rc.PaymentInfo = true;
            rc.Footer = false;

            /* format the content and layout the receipt*/
            clsReportPrinter3x crp = new clsReportPrinter3x(ReceiptActivity.this);

            StringBuilder barData = new StringBuilder(
                    crp.prepareReceipt80Layout2(
                            clsReportPrinter3x.rptType_selection.receipt80Layout2,
                            receiptUUID,
                            rc, 										/* This is an object which contains what needs to be printed*/
                            false,
                            isWrap,
                            companyUUID
                    )
            );

            // The rendered text uses ' & vbCrLf & ' between lines.
            String[] receipt_split = barData.toString().split(" & vbCrLf & ");

            barData.setLength(0);
            String replace;
            for (String receipt_item : receipt_split) {

                // Blank lines and lines that already contain '~~' are skipped.
                if (receipt_item.trim().equals("") || receipt_item.contains("~~") || receipt_item.equals("") || receipt_item.equals(" "))
                    continue;

                // '|||' separates label and value; it becomes ':' and the remaining '|' marks are
                // dropped.
                replace = receipt_item.replace("|||", ":");
                replace = replace.replace("|", "");

                if (!replace.isEmpty()) {

                    // Each recognised summary line becomes one record: its parts, split on ':',
                    // are joined with '~~', the trailing '~~' is cut, and (^v^) ends the record.
                    // For example, 'Total : 12.50' becomes 'Total ~~ 12.50(^v^)'.
                    if(replace.contains("Total :")) {

                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Discount")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Extra Discount")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Srvc")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains(taxLabel+"(")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains(textBeforeRounding)) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Rounding Adj")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Total Including GST")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Total Paid")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Balance")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Tendered")) {
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        barData = new StringBuilder(barData.substring(0, barData.length() - 2) + "(^v^)");
                    }
                    else if(replace.contains("Change")) {
                        // The Change line ends the summary: no record separator is added and the
                        // loop stops, so any later lines are ignored.
                        for (String ss : replace.split(":")) {
                            if (ss.equals(""))
                                continue;

                            barData.append(ss);
                            barData.append("~~");
                        }

                        // last line of the payment information: no line separator, stop here
                        barData = new StringBuilder(barData.substring(0, barData.length() - 2));

                        break;
                    }
                }
            }

            // The records go to PaymentActivity, whose result comes back in the REQUEST_PAYMENT
            // case.
            showPaymentInformation(barData.toString());
        } else {
            mTCPHelper.sendRequest(TCPHelper.Protocol.MAKE_PAYMENT,
                    mReceiptHeaderParcelable.getReceiptUUID());
        }

        mReceiptFragment.mButtonPrintReceipt.setEnabled(false);

    }

    /**
     * Prints the full receipt. Standalone mode renders every section from the local tables and
     * prints it. Server mode submits a zero payment, whose SUBMIT_PAYMENT reply carries the
     * receipt text, and sets isPrintReceipt so that printing that reply keeps the receipt open.
     */
    private void printReceipt() {
        mReceiptFragment.mProgressPrintReceipt.setVisibility(View.VISIBLE);

        boolean isEcRcptSetting = false;

        if (isStandalone) {
            /* get receipt info */
            String receiptUUID = mReceiptHeaderParcelable.getReceiptUUID();

            String companyUUID = mSharedPreferences.getString("companyid", "");

            ReceiptContent rc = new ReceiptContent();
            rc.Logo = true;
            rc.Header = true;
            rc.TransInfo = true;
            rc.ItemDetails = true;
            rc.PaymentInfo = true;
            rc.Footer = true;

            clsReportPrinter3x crp = new clsReportPrinter3x(ReceiptActivity.this);

            String barData =
                    crp.prepareReceipt80Layout2(
                            clsReportPrinter3x.rptType_selection.receipt80Layout2,
                            receiptUUID,
                            rc, 										/* This is an object which contains what needs to be printed*/
                            false,
                            isEcRcptSetting,
                            companyUUID
                    );

            printReceipt(barData);

        } else {
            // submitPayment returns without sending anything when there are no lines.
            submitPayment(0, 0);
            mReceiptFragment.mButtonPayment.setEnabled(false);
            mReceiptFragment.mButtonPrintReceipt.setEnabled(false);
            isPrintReceipt = true;
        }
    }

    public void printReceipt(View view) {
        printReceipt();
    }

    /**
     * Opens the barcode scanner unless the app is offline. The serials already on the receipt go
     * along, and the scanned codes come back in the REQUEST_BARCODE case.
     */
    public void scanBarcode(View view) {
        if (mIsOffline) {
            new AlertDialog.Builder(ReceiptActivity.this)
                    .setTitle("Barcode scanner not available in offline mode")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            Intent intent = new Intent(ReceiptActivity.this, BarcodeActivity.class);
            intent.putExtra("posmarket.ReceiptActivity.INTENT_FLOATING_SERIALS", mAdapter.getSerials());
            startActivityForResult(intent, REQUEST_BARCODE);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    }

    /**
     * Opens the extras screen with the header's customer, pax, status, table layout, paid flag and
     * service-charge flag; changes come back in the REQUEST_EXTRA case.
     */
    public void editExtra(View view) {
        Intent intent = new Intent(this, ReceiptExtraActivity.class);
        intent.putExtra("posmarket.ReceiptActivity.INTENT_EXTRA", new ReceiptExtraParcelable(
                mReceiptHeaderParcelable.getCustomerUUID(),
                String.valueOf(mReceiptHeaderParcelable.getPax()),
                mReceiptHeaderParcelable.getStatus(),
                mReceiptHeaderParcelable.getLayoutParcelable(),
                mReceiptHeaderParcelable.isPaid(),
                mReceiptHeaderParcelable.isServiceChargeEnabled()));
        startActivityForResult(intent, REQUEST_EXTRA);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Opens the vehicle screen, creating empty vehicle details on first use; the edited details
     * come back in the REQUEST_VEHICLE case.
     */
    public void setVehicle(View view) {
        if (mReceiptVehicleParcelable == null) {
            mReceiptVehicleParcelable = new ReceiptVehicleActivity.ReceiptVehicleParcelable();
        }
        Intent intent = new Intent(this, ReceiptVehicleActivity.class);
        intent.putExtra("com.mirotor.ReceiptVehicleActivity.INTENT_RECEIPT_VEHICLE", mReceiptVehicleParcelable);
        startActivityForResult(intent, REQUEST_VEHICLE);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Returns spinner navigation to the top: the first category entry, no crumbs and no
     * subcategory spinner.
     */
    public void goHome(View view) {
        mReceiptFragment.mSpinnerCategory.setSelection(0);
        mCrumbHelper.clearCrumbs();
        mReceiptFragment.mSpinnerSubCategory.setVisibility(View.GONE);
    }

    /**
     * Removes the last crumb; with none left, navigation returns to the top as in goHome.
     */
    public void goBack(View view) {
        if (mCrumbHelper.isEmpty()) {
            return;
        }
        mCrumbHelper.deleteLastCrumb();

        /*
         * If there are no crumbs, then don't show subcategory spinner
         */
        if (mCrumbHelper.isEmpty()) {
            mReceiptFragment.mSpinnerCategory.setSelection(0);
            mReceiptFragment.mSpinnerSubCategory.setVisibility(View.GONE);
        }
        else {
            mShowItemSpinner = false;
        }

    }

    /**
     * Fills the category spinner from one of three sources: the offline cache entry 'initial', the
     * standalone tables, or the server, whose CATEGORY_INITIAL reply reaches
     * populateCategorySpinner.
     */
    public void getCategoryInitial() {
        if (mIsOffline) {
            mCurrentCategoryValues = populateSpinner(mCategoryDataSource.getObject("initial").getValue(), mReceiptFragment.mSpinnerCategory);
        } else if (isStandalone) {
            mCurrentCategoryValues = populateSpinner(mItemStandalone.getCategoryString(), mReceiptFragment.mSpinnerCategory);
        } else {
            mReceiptFragment.mProgressCategory.setVisibility(View.VISIBLE);
            mTCPHelper.sendRequest(TCPHelper.Protocol.CATEGORY_INITIAL);
        }
    }

    /**
     * Loads the subcategories of a category. Offline, an empty UUID loads the spinner from empty
     * text. Standalone mode keeps the previous list when the category has no subcategories. Server
     * mode answers through CATEGORY_SUB.
     */
    public void getCategorySub(String uuid) {
        if (mIsOffline) {
            if (TextUtils.isEmpty(uuid)) {
                populateSpinner("", mReceiptFragment.mSpinnerSubCategory);
                return;
            }
            String detail = mCategoryDataSource.getObject(uuid).getValue();
            // The spinner is disabled while its adapter is replaced and enabled again afterwards.
            mReceiptFragment.mSpinnerSubCategory.setEnabled(false);
            mCurrentSubcategoryValues = populateSpinner(detail, mReceiptFragment.mSpinnerSubCategory);
            mReceiptFragment.mSpinnerSubCategory.setEnabled(true);
        } else if (isStandalone) {
            String detail = mItemStandalone.getSubcategoryString(uuid);
            if (!TextUtils.isEmpty(detail)) {
                mReceiptFragment.mSpinnerSubCategory.setEnabled(false);
                mCurrentSubcategoryValues = populateSpinner(detail, mReceiptFragment.mSpinnerSubCategory);

                mReceiptFragment.mSpinnerSubCategory.setEnabled(true);
            }
        } else {
            mTCPHelper.sendRequest(TCPHelper.Protocol.CATEGORY_SUB, uuid);
        }
    }

    /**
     * Loads the items under a category into the item spinner, from the offline cache, the
     * standalone tables or the server's CATEGORY_ITEM reply. A category missing from the offline
     * cache is loaded from empty text.
     */
    public void getCategoryItem(String uuid) {
        if (mIsOffline) {
            if (TextUtils.isEmpty(uuid)) {
                mCurrentItemValues = populateSpinner("", mReceiptFragment.mSpinnerItem);
                return;
            }
            mCurrentItemValues = populateSpinner(mItemDataSource.getObject(uuid) == null ? "" : mItemDataSource.getObject(uuid).getValue(), mReceiptFragment.mSpinnerItem);
            if (!mReceiptHeaderParcelable.isPaid()) {
                // For unpaid receipts, the list opens by itself when mShowItemSpinner allows it
                // and the category view is visible; otherwise the flag is set so that the next
                // load opens it.
                if (mShowItemSpinner && mReceiptFragment.mViewCategory.getVisibility() == View.VISIBLE) {
                    mReceiptFragment.mSpinnerItem.performClick();
                } else {
                    mShowItemSpinner = true;
                }
            }
        } else if (isStandalone) {
            populateItemSpinner(mItemStandalone.getItemString(uuid));
            mReceiptFragment.mProgressItem.setVisibility(View.GONE);
        } else {
            mReceiptFragment.mProgressItem.setVisibility(View.VISIBLE);
            mTCPHelper.sendRequest(TCPHelper.Protocol.CATEGORY_ITEM, uuid);
        }
    }

    /**
     * Loads the content of a set and adds it to the receipt through getSetDetail, either from the
     * local tables or from the server's SET_DETAIL reply.
     */
    private void getSetItems(String uuid) {
        if (isStandalone) {
            SetStandalone setStandalone = new SetStandalone(ReceiptActivity.this);
            setStandalone.open();
            getSetDetail(setStandalone.getSetDetailString(uuid));
            setStandalone.close();
        } else {
            mReceiptFragment.mProgressCatalog.setVisibility(View.VISIBLE);
            mTCPHelper.sendRequest(TCPHelper.Protocol.SET_DETAIL, uuid);
        }
    }

    /**
     * Looks up one item so it can be added as a line. The request carries the item UUID, the
     * customer UUID, the second argument, the quantity when above 1 and, after (^h^), the current
     * lines; a LEGACY server gets only the item and customer UUIDs. Standalone mode computes the
     * answer locally and handles it here the way an ITEM_INFO reply would be handled. Server mode
     * sends ITEM_INFO with the parcel as tag.
     */
    private void getItemDetails(String uuid, String serial, ItemOptionParcelable itemOptionParcelable) {
        String parameqdle;
        if (isStandalone) {
            parameqdle = String.format("%s%s%s%s%s%s%s%s%s",
                    uuid,
                    "~~",
                    mReceiptHeaderParcelable.getCustomerUUID(),
                    "~~",
                    serial,
                    "~~",
                    mQuantity > 1 ? mQuantity : "",
                    "(^h^)",
                    getPOSDetailString());
        } else {
            if (mVersion == VersionHelper.Version.LEGACY) {
                parameqdle = String.format("%s%s%s",
                        uuid,
                        "~~",
                        mReceiptHeaderParcelable.getCustomerUUID());
            } else {
                parameqdle = String.format("%s%s%s%s%s%s%s%s%s",
                        uuid,
                        "~~",
                        mReceiptHeaderParcelable.getCustomerUUID(),
                        "~~",
                        serial,
                        "~~",
                        mQuantity > 1 ? mQuantity : "",
                        "(^h^)",
                        getPOSDetailString());
            }
        }
        if (isStandalone) {
            String receipt_CompanyUUID = mSharedPreferences.getString("companyid", "");
            String receipt_PosLocationUUID = mSharedPreferences.getString("locuuid", "");
            // Tax percentage preference, with 6 as the default when it is unset.
            String receipt_TaxPercentage = mSharedPreferences.getString("taxamount", "6");
            String receipt_DetailString = getPOSDetailString();
            String receipt_Quantity = String.format("%s%s%s%s%s",
                    uuid,
                    "~~",
                    mReceiptHeaderParcelable.getCustomerUUID(),
                    "~~",
                    serial + "~~" +
                            (mQuantity > 1 ? mQuantity : "").toString());

            DatabaseHelper dbHelper = new DatabaseHelper(ReceiptActivity.this);
            // The result is read by getItemList as price rows, then (^h^), then receipt rows; it
            // is built from the current lines and mQuantity.
            String receipt_Content = BmoOnline.populateItemInfo(dbHelper.getWritableDatabase(),
                    uuid, "", serial, receipt_CompanyUUID, receipt_PosLocationUUID,
                    receipt_TaxPercentage, receipt_DetailString, mQuantity);
            dbHelper.close();

            if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
                mReceiptFragment.mViewDisable.setVisibility(View.GONE);

            // While a receipt is being loaded, the answer only updates the modified flags of lines
            // already inserted.
            if (mIsLoadingReceipt) {
                if (isStandalone) {
                    checkModified(receipt_Content);
                } else {
                    if (mVersion == VersionHelper.Version.LEGACY) {
                        checkModified(receipt_Content);
                    } else {
                        checkModified(FormatHelper.splitHeaderInputString(receipt_Content)[0]);
                    }
                }
            } else {
                // Otherwise the catalogs accept taps again and the answer becomes a line; an empty
                // answer shows a retry message.
                mReceiptItemCatalogFragment.enableView();
                mReceiptSetCatalogFragment.enableView();

                if (!receipt_Content.isEmpty()) {
                    if (isStandalone) {
                        getItemList(receipt_Content, itemOptionParcelable);
                    } else {
                        if (mVersion == VersionHelper.Version.LEGACY) {
                            getItemInfo(receipt_Content);

                        } else {
                            getItemList(receipt_Content, null);
                        }
                    }
                } else {
                    makeSnackBar("Request failed. Please try again");
                }
            }
        } else {
            mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_INFO, parameqdle, itemOptionParcelable);
        }
    }

    /**
     * Asks the server for several items at once. The serial map travels as the request tag and
     * comes back with the ITEM_INFOS reply.
     */
    private void getItemInfos(String items, HashMap<String, List<String>> serials) {
        mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_INFOS, items, serials);
    }

    private void getItemDetails(String uuid, ItemOptionParcelable itemOptionParcelable) {
        getItemDetails(uuid, "", itemOptionParcelable);
    }

    /**
     * Drives spinner navigation from the top-level category. The spinner's tag holds the last
     * handled position, so selecting the same position again, or setting it from
     * populateCategorySpinner, does nothing.
     */
    private void setCategoryListener() {
        mReceiptFragment.mSpinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                if (mReceiptFragment.mSpinnerCategory.getTag() != null && (int) mReceiptFragment.mSpinnerCategory.getTag() == position) {
                    return;
                }

                mReceiptFragment.mSpinnerCategory.setTag(position);
                mShowItemSpinner = true;
                mReceiptFragment.mSpinnerSubCategory.setVisibility(View.GONE);

                int positionSpinner = parent.getSelectedItemPosition();
                String uuid = mCurrentCategoryValues.get(positionSpinner);

                // A real category resets the crumbs to it and loads its subcategories. Items are
                // loaded for any entry, including the blank one.
                if (!TextUtils.isEmpty(uuid)) {
                    String value = parent.getSelectedItem().toString();
                    mCrumbHelper.clearCrumbs();
                    mCrumbHelper.addCrumb(new CrumbItem(value, uuid, CrumbItem.ItemType.CATEGORY));
                    getCategorySub(uuid);
                    setSubCategoryListener();

                }
                getCategoryItem(uuid);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    private void getItemDetails(String uuid) {
        getItemDetails(uuid, "", null);
    }

    /**
     * Each subcategory choice adds a crumb and goes one level deeper: that subcategory's own
     * subcategories refill this spinner and its items fill the item spinner. The blank entry is
     * ignored.
     */
    private void setSubCategoryListener() {
        mReceiptFragment.mSpinnerSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int positionSpinner = parent.getSelectedItemPosition();
                String uuid = mCurrentSubcategoryValues.get(positionSpinner);
                if (TextUtils.isEmpty(uuid)) {
                    return;
                }
                String value = parent.getSelectedItem().toString();
                mCrumbHelper.addCrumb(new CrumbItem(value, uuid, CrumbItem.ItemType.SUBCATEGORY));
                getCategorySub(uuid);
                getCategoryItem(uuid);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    /**
     * Delete button: removes the selected row under the same rules as deleteItem(int). With no
     * selection, or with a set child selected, nothing happens.
     */
    public void deleteItem(View view) {
        if (mAdapter.getSelectedItemPosition() < 0) {
            return;
        }
        else {

            if (mAdapter.getSelectedItem().isSetItem()) {

                return;
            }
        }

        mList.remove(mAdapter.getSelectedItemPosition());

        // also remove the set items that follow the deleted item
        while (mList.size() > mAdapter.getSelectedItemPosition() && mList.get(mAdapter.getSelectedItemPosition()).isSetItem()) {

            mList.remove(mAdapter.getSelectedItemPosition());
        }
        mAdapter.swap(mList);
        mAdapter.clearSelection();

        calculateTotalAmount();
    }

    /**
     * Adds the item chosen in the item spinner. Its stored value is 'UUID~~limit' as built by
     * populateSpinner, and the limit becomes the options limit of the request. Select stays
     * disabled until a server ITEM_OPTIONS or ITEM_SERIALS reply enables it again for an unpaid
     * receipt.
     */
    public void selectItem(View view)
    {
        if (TextUtils.isEmpty((CharSequence) mReceiptFragment.mSpinnerItem.getSelectedItem())) {
            return;
        }

        mReceiptFragment.mButtonPayment.setVisibility(View.GONE);

        String vals = mCurrentItemValues.get(mReceiptFragment.mSpinnerItem.getSelectedItemPosition());
        String uuid = FormatHelper.splitInputString(vals)[0];
        int options = Integer.parseInt(FormatHelper.splitInputString(vals)[1]);

        mReceiptFragment.mButtonSelect.setEnabled(false);

        // Standalone mode and older servers go straight to options; servers from APRIL2017 on
        // check serials first.
        if (isStandalone) {
            requestItemOptions(uuid, options);
        } else if ( mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0 ){
            checkSerial(uuid, options);
        } else {
            requestItemOptions(uuid, options);
        }
    }

    /**
     * Asks the server for the item's serials. The quantity argument is stored as the parcel's
     * options limit, and the reply is handled as ITEM_SERIALS.
     */
    private void checkSerial(String itemuuid, int quantity) {
        selectedItemuuid = itemuuid;
        ItemOptionParcelable itemOptionParcelable = new ItemOptionParcelable(itemuuid);
        itemOptionParcelable.setOptionsLimit(quantity);
        mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_SERIALS, itemuuid, itemOptionParcelable);
        mReceiptFragment.mProgressCatalog.setVisibility(View.GONE);
    }

    /**
     * A limit of 0 leaves the parcel's default options limit.
     */
    private void requestItemOptions(String itemuuid, int quantity) {
        ItemOptionParcelable itemOptionParcelable = new ItemOptionParcelable(itemuuid);
        if (quantity != 0) itemOptionParcelable.setOptionsLimit(quantity);
        requestItemOptions(itemuuid, itemOptionParcelable);
    }

    /**
     * Standalone mode goes straight to the item lookup. A LEGACY server first tries adding one to
     * a matching line. Newer servers are asked for the item's options, and their answer arrives as
     * ITEM_OPTIONS.
     */
    private void requestItemOptions(String itemuuid, ItemOptionParcelable itemOptionParcelable) {
        if (isStandalone) {
            getItemDetails(itemuuid, itemOptionParcelable);

        } else if (mVersion == VersionHelper.Version.LEGACY) {
            if (!incrementItem(itemuuid))
                getItemDetails(itemuuid);

        } else {
            mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS, itemuuid, itemOptionParcelable);
        }
        mReceiptFragment.mProgressCatalog.setVisibility(View.GONE);
    }

    /**
     * Appends a line and refreshes the rows and the total. A line outside a set becomes the
     * selected and updated row, while set children don't take the selection from their set row.
     * The scroll to the updated row is posted, so it runs after the RecyclerView has laid out the
     * new row.
     */
    private void insertItem(ReceiptItem receiptItem) {
        mList.add(receiptItem);

        if (mList.size() == 0) {
            mAdapter.clearSelection();

        } else if (!receiptItem.isSetItem()) {
            mAdapter.setUpdatedItemPosition(mList.size() - 1);
            mAdapter.toggleSelection(mList.size() - 1);
        }
        mAdapter.swap(mList);
        calculateTotalAmount();

        mReceiptFragment.mRecyclerView.post(() ->
                mReceiptFragment.mRecyclerView.smoothScrollToPosition(mAdapter.getUpdatedItemPosition()));
    }

    /**
     * Edit button: opens item details for the selected row, behind an admin login when the
     * authorize-price-change preference is on. With no selection nothing happens.
     */
    public void editItem(View v) {
        if (mAdapter.getSelectedItemPosition() >= 0) {
            if (mSharedPreferences.getBoolean(getString(R.string.pref_authorize_price_change), false)) {
                showAdminLogin(new AlertDialogHelper.OnAdminValidatedListener() {
                    @Override
                    public void onValidationFail(String message) {
                        makeSnackBar(message);
                    }

                    @Override
                    public void onAdminValidated() {
                        showItem(mAdapter.getSelectedItemPosition());
                    }
                });
            } else {
                showItem(mAdapter.getSelectedItemPosition());
            }
        }
    }

    /**
     * Lets the user pick the waiter from the saved admin list. Each entry's name is its second
     * comma field. The current waiter is preselected, or the first entry when none matches.
     * Tapping a name sets mWaiter at once, so OK only closes the dialog.
     */
    public void selectOpenedBy(View v) {
        String data = mSharedPreferences.getString(getString(R.string.saved_admin_list), "");
        String[] listRaw = TextUtils.isEmpty(data) ? new String[0] : FormatHelper.splitInputString(data);
        List<String> list = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < listRaw.length; i++) {
            String[] row = FormatHelper.splitCommaString(listRaw[i]);
            list.add(row[1]);
            if (row[1].contentEquals(mWaiter))
                index = i;
        }
        new AlertDialog.Builder(this)
                .setTitle("Opened by")
                .setSingleChoiceItems(list.toArray(new CharSequence[0]), index,
                        (dialog, which) -> mWaiter = list.get(which))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Asks for a yes before starting the void checks.
     */
    public void requestVoidReceipt(View v) {
        new AlertDialog.Builder(this)
                .setTitle("Are you sure?")
                .setMessage("This receipt will be voided.")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> validateVoidReceipt())
                .show();
    }

    /**
     * First step of voiding: receipts with serial items are refused. Otherwise a new
     * VoidReceiptDetails is made and an admin must log in. After that, the goods-return question
     * is asked only when getPermission returns false for its code.
     */
    private void validateVoidReceipt() {
        SQLiteDatabase database = new DatabaseHelper(this).getWritableDatabase();
        String companyuuid = mSharedPreferences.getString("companyid", "");
        if (InventoryItem.isUsingSerial(database, mReceiptHeaderParcelable.getReceiptUUID(), companyuuid)) {
            database.close();
            makeSnackBar("Receipt with serial or voucher is not void-able");

        } else {
            database.close();
            mVoidReceiptDetails = new VoidReceiptDetails();

            showAdminLogin(new AlertDialogHelper.OnAdminValidatedListener() {
                @Override
                public void onValidationFail(String message) {
                    makeSnackBar(message);
                }

                @Override
                public void onAdminValidated() {
                    BmoOnline bmo = new BmoOnline();
                    if (bmo.getPermission(getBaseContext(), "201709221641")) {
                        mVoidReceiptDetails.setReturn(false);
                        confirmVoidReceipt();
                    } else {
                        confirmGoodsReturn();
                    }
                }
            });
        }
    }

    /**
     * Yes records a return and asks for one more confirmation; No records no return. Both continue
     * to confirmVoidReceipt.
     */
    private void confirmGoodsReturn() {
        new AlertDialog.Builder(this)
                .setTitle("Has the customer returned all the goods?")
                .setNegativeButton("No", (dialog, which) -> {
                    mVoidReceiptDetails.setReturn(false);
                    confirmVoidReceipt();
                })
                .setPositiveButton("Yes", (dialog, which) -> {
                    mVoidReceiptDetails.setReturn(true);
                    showAlertConfirmation("Please confirm that all goods have been returned",
                            "", () -> confirmVoidReceipt());
                })
                .show();
    }

    /**
     * Final yes or no before the refund step. When getPermission returns true for its code, refund
     * and petty cash are set false and the refund question is skipped.
     */
    private void confirmVoidReceipt() {
        showAlertConfirmation("Are you sure?",
                String.format("Confirm voiding this receipt (%s)", mReceiptHeaderParcelable.getReceiptNumber()),
                () -> {
                    BmoOnline bmo = new BmoOnline();
                    if (bmo.getPermission(getBaseContext(), "201710131258")) {
                        mVoidReceiptDetails.setRefund(false);
                        mVoidReceiptDetails.setRefundFromPettyCash(false);
                        getVoidReason();
                    } else {
                        confirmRefundReceipt();
                    }
                });
    }

    /**
     * The petty cash checkbox counts only when Yes is chosen; No clears both refund flags.
     */
    private void confirmRefundReceipt() {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(R.string.deduct_from_petty_cash);
        new AlertDialog.Builder(this)
                .setTitle(String.format("Do you want to refund the customer (%s)", mReceiptHeaderParcelable.getReceiptNumber()))
                .setView(checkBox)
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    mVoidReceiptDetails.setRefund(false);
                    mVoidReceiptDetails.setRefundFromPettyCash(false);
                    getVoidReason();
                })
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    mVoidReceiptDetails.setRefund(true);
                    mVoidReceiptDetails.setRefundFromPettyCash(checkBox.isChecked());
                    getVoidReason();
                })
                .show();
    }

    /**
     * Asks for a free-text reason. There is no cancel button, and closing the dialog any other way
     * leaves the receipt as it is.
     */
    private void getVoidReason() {
        EditText editText = new EditText(this);
        editText.setHint("Reason");
        new AlertDialog.Builder(this)
                .setTitle("Void Reason")
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    mVoidReceiptDetails.setReason(editText.getText().toString());
                    voidReceipt();
                })
                .show();
    }

    /**
     * Marks the saved receipt as void in the local database and applies the side effects chosen in
     * the dialogs: a goods return, the prepaid credit deduction and an optional petty cash refund.
     * A receipt without a UUID is left alone.
     */
    private void voidReceipt() {
        String receiptuuid;
        if (!TextUtils.isEmpty(receiptuuid = mReceiptHeaderParcelable.getReceiptUUID())) {
            SQLiteDatabase database = new DatabaseHelper(this).getWritableDatabase();
            // The amounts are read before clearReceipt replaces the header.
            float preGrandTotal = mReceiptHeaderParcelable.getAmountTotal();
            float preAmountPaid = mReceiptHeaderParcelable.getAmountPaid();

            Date pDate = new Date();
            String strDate = FormatHelper.DATE_SERVER.format(pDate);
            ContentValues values = new ContentValues();
            values.put("void", "1");
            values.put("voiddate", strDate);
            values.put("status", "Void");
            values.put("void_reason", mVoidReceiptDetails.getReason());
            // offline is set to 2 on the updated pos row. A new pos_ext row gets 1, and an
            // existing one is updated to 2.
            values.put("offline", 2);
            values.put("refund", mVoidReceiptDetails.isRefund() ? "1" : "0");
            database.update("pos", values, "posuuid = ?", new String[]{receiptuuid});

            String TABLE_NAME = "pos_ext";
            String COLUMN_NAME = "posuuid";
            int recordCount = (int) DatabaseUtils.queryNumEntries(database, TABLE_NAME, COLUMN_NAME + " = ?", new String[]{receiptuuid});
            String adminuuid = mSharedPreferences.getString(getString(R.string.saved_admin_id), "");
            String companyuuid = mSharedPreferences.getString("companyid", "");
            if (recordCount > 0) {
                values = new ContentValues();
                values.put("adminuuid", adminuuid);
                values.put("offline", "2");
                database.update("pos_ext", values, "posuuid = ?", new String[]{receiptuuid});
            } else {
                values = new ContentValues();
                values.put("companyid", companyuuid);
                values.put("posuuid", receiptuuid);
                values.put("adminuuid", adminuuid);
                values.put("offline", "1");
                database.insert("pos_ext", null, values);
            }

            if (mVoidReceiptDetails.isReturn()) {
                // When all goods were returned, returnAllItems is called with a callback that
                // opens BatchReturnActivity for the batch it reports.
                clsReceipt3x.returnAllItems(this, database, receiptuuid, pDate, "", (batchuuid, batchdate, batchcode, custuuid, custname, note) -> {
                    Intent returnBatchIntent = new Intent(getBaseContext(), BatchReturnActivity.class);
                    returnBatchIntent.putExtra("com.MiroTor.BatchReturnActivity.INTENT_BATCH_RETURN",
                            new BatchReturnParcelable(batchuuid, batchdate, pDate, custname, receiptuuid, note));
                    startActivity(returnBatchIntent);
                });
            }

            clsReceipt3x.deductVoidedReceiptPrepaidCredit(database, receiptuuid, companyuuid);

            // The petty cash refund is the grand total when the receipt was fully paid, or the
            // amount paid when it was partly paid. For example, a total of 50 with 30 paid records
            // 30, and a receipt with nothing paid records nothing.
            if (mVoidReceiptDetails.isRefund() &&
                    mVoidReceiptDetails.isRefundFromPettyCash()) {
                String accuuid = PettyCash.getDefaultPettyCashOutAccuuid(this, companyuuid);
                String memo = String.format("Void-%s", clsReceipt3x.getReceiptNo(database, receiptuuid));
                if (preAmountPaid >= preGrandTotal) {
                    PettyCash.insertPettyCashOutGLedger(database, companyuuid, preGrandTotal + "", accuuid, adminuuid, memo, pDate, receiptuuid);
                } else if (preAmountPaid < preGrandTotal && preAmountPaid > 0) {
                    PettyCash.insertPettyCashOutGLedger(database, companyuuid, preAmountPaid + "", accuuid, adminuuid, memo, pDate, receiptuuid);
                }
            }

            database.close();
            clearReceipt("Receipt successfully voided");

            // clsAdmin3x flags decide whether kitchen slips and the voided receipt are printed
            // after clearing.
            if (clsAdmin3x.varPrintKitchenAfterVoid) {
                printItemList();
            }
            if (clsAdmin3x.varPrintVoidedReceipt) {
                printReceipt();
            }
        }
    }

    /**
     * Shows the blocking overlay and opens the full-screen item catalog; onActivityResult hides
     * the overlay on return.
     */
    public void showItemCatalog(View v) {
        findViewById(R.id.view_disable).setVisibility(View.VISIBLE);
        Intent catalogIntent = new Intent(this, ReceiptItemCatalogActivity.class);
        startActivityForResult(catalogIntent, REQUEST_ITEM_CATALOG);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    public void showSetCatalog(View view) {
        Intent catalogIntent = new Intent(this, ReceiptSetCatalogActivity.class);
        startActivityForResult(catalogIntent, REQUEST_SET_CATALOG);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Switches the catalog container between the item and set catalogs.
     */
    public void swapCatalogs(View view) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentPage = fm.findFragmentById(R.id.receipt_fragment);
        if (currentPage instanceof ReceiptItemCatalogFragment)
            fm.beginTransaction()
                    .replace(R.id.receipt_fragment, mReceiptSetCatalogFragment, "com.MiroTor.ReceiptSetCatalogFragment.TAG")
                    .commit();
        else
            fm.beginTransaction()
                    .replace(R.id.receipt_fragment, mReceiptItemCatalogFragment, "com.MiroTor.ReceiptItemCatalogFragment.TAG")
                    .commit();
    }

    private void showAdminLogin(AlertDialogHelper.OnAdminValidatedListener onAdminValidatedListener) {
        AlertDialogHelper.showAdminLogin(this, onAdminValidatedListener);
    }

    /**
     * Recomputes the displayed total from mList. When the newer service-charge preference is on, a
     * service-charge row is priced at its percentage of the line total and appended to the
     * adapter's list only. For example, lines worth 100 with a rate of 10 give a charge of 10 and
     * a total of 110; a zero charge adds no row.
     */
    private void calculateTotalAmount() {
        int index = -1;

        for (int i = 0; i < mList.size(); i++) {
            // Finds the last row named 'Service Charges', and only that one is removed. Such a row
            // reaches mList when the adapter's list, which holds it, is saved in onPause and read
            // back on create.
            if (mList.get(i).getItem().contentEquals("Service Charges")) index = i;
        }

        if (index >= 0) mList.remove(index);

        float totalAmount = 0;
        for (ReceiptItem pReceiptItem : mList)
            totalAmount += pReceiptItem.getAmount();

        if (mSharedPreferences.getBoolean(getString(R.string.saved_enable_service_charge_new), false)) {
            // swap first copies mList without any service-charge row, so at most one such row is
            // appended below.
            mAdapter.swap(mList);
            ReceiptItem serviceChargeItem;
            if ((serviceChargeItem = getServiceChargeItem()) == null) {
                // Without a service-charge item, the total is shown with no charge.
                Toast.makeText(this, "Service Charges not found", Toast.LENGTH_SHORT).show();
            } else {
                // Calculate Service Charge
                float taxPercent = serviceChargeItem.getPriceTypeAmount();
                float serviceCharge = totalAmount * taxPercent / 100;

                serviceChargeItem.setPrice(serviceCharge);
                totalAmount += serviceCharge;

                if (serviceCharge > 0) mAdapter.items.add(serviceChargeItem);
            }
        }

        mReceiptFragment.mTotalAmount.setText(FormatHelper.formatCurrencyDisplay(totalAmount));
    }

    /**
     * Builds the service-charge row from the local tables in standalone mode, or from the saved
     * preference otherwise, and returns null when there is none. The two sources use different
     * column layouts, so each branch reads its own column enum.
     */
    private ReceiptItem getServiceChargeItem() {
        String serviceChargeItem;
        if (isStandalone) {
            String companyuuid = mSharedPreferences.getString("companyid", "");
            String locuuid = mSharedPreferences.getString("locuuid", "");
            SQLiteDatabase serviceDb = new DatabaseHelper(this).getWritableDatabase();
            serviceChargeItem = BmoOnline.getServiceCharge(serviceDb, companyuuid, locuuid);
            serviceDb.close();
        } else {
            serviceChargeItem = mSharedPreferences.getString(getString(R.string.saved_service_charge_item), "");
        }
        if (TextUtils.isEmpty(serviceChargeItem)) {
            return null;
        } else {
            String[] serviceCharge = FormatHelper.splitInputString(serviceChargeItem);
            if (isStandalone) {
                String discountAmount = serviceCharge[ReceiptItem.ItemColumn.DISCOUNT_PERCENT.ordinal()];
                return new ReceiptItem(
                        serviceCharge[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()],
                        serviceCharge[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()],
                        "",
                        serviceCharge[ReceiptItem.ItemColumn.ITEM_QUANTITY.ordinal()],
                        serviceCharge[ReceiptItem.ItemColumn.DISCOUNT_PERCENT.ordinal()],
                        "",
                        serviceCharge[ReceiptItem.ItemColumn.UNIT_UUID.ordinal()],
                        discountAmount,
                        serviceCharge[ReceiptItem.ItemColumn.REMARK.ordinal()] + serviceCharge[ReceiptItem.ItemColumn.REMARK.ordinal()],
                        "",
                        "",
                        "",
                        "",
                        serviceCharge[ReceiptItem.ItemColumn.TAX_ENABLED.ordinal()],
                        "",
                        "",
                        serviceCharge[ReceiptItem.ItemColumn.UNIT_NAME.ordinal()],
                        "3",
                        serviceCharge[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
                        serviceCharge[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
                        "",
                        serviceCharge[ReceiptItem.ItemColumn.TAX_TYPE.ordinal()],
                        serviceCharge[ReceiptItem.ItemColumn.TAX_AMOUNT.ordinal()],
                        "",
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.TAX_CODE_UUID.ordinal()),
                        "1900-01-01 00:00:00",
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.PHYSICAL_CHECK.ordinal()),
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.SERIAL_CONTROL.ordinal()),
                        serviceCharge[ReceiptItem.ItemColumn.COST.ordinal()],
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.IS_RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
                        serviceCharge[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.IS_GROUP_OPTION.ordinal()),
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.REORDER_LEVEL.ordinal()),
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()),
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.PRICE_CHANGEABLE.ordinal()),
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.MINIMUM_PRICE.ordinal()),
                        formatQuantityLimit(ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.QUANTITY_LIMIT.ordinal())),
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.PRICE_TYPE.ordinal()),
                        ArrayHelper.toString(serviceCharge, ReceiptItem.ItemColumn.PRICE_TYPE_AMOUNT.ordinal()));

            } else {
                return new ReceiptItem(
                        serviceCharge[ItemActivity.ItemColumn.NAME.ordinal()],
                        serviceCharge[ItemActivity.ItemColumn.C.ordinal()],
                        serviceCharge[ItemActivity.ItemColumn.PRICE.ordinal()],
                        "0",
                        serviceCharge[ItemActivity.ItemColumn.DISCOUNT.ordinal()],
                        "",
                        serviceCharge[ItemActivity.ItemColumn.UNIT_UUID.ordinal()],
                        serviceCharge[ItemActivity.ItemColumn.DISCOUNT.ordinal()],
                        serviceCharge[ItemActivity.ItemColumn.REMARK.ordinal()],
                        "",
                        "",
                        "",
                        "",
                        serviceCharge[ItemActivity.ItemColumn.TAX_ENABLED.ordinal()],
                        "",
                        "",
                        serviceCharge[ItemActivity.ItemColumn.UNIT_NAME.ordinal()],
                        "3",
                        serviceCharge[ItemActivity.ItemColumn.PRICE_TITLE.ordinal()],
                        serviceCharge[ItemActivity.ItemColumn.PRICE_UUID.ordinal()],
                        "",
                        serviceCharge[ItemActivity.ItemColumn.TAX_TYPE.ordinal()],
                        serviceCharge[ItemActivity.ItemColumn.TAX_AMOUNT.ordinal()],
                        "",
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.TAX_CODE.ordinal()),
                        "1900-01-01 00:00:00",
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.PHYSICAL_CHECK.ordinal()),
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.SERIAL_CONTROL.ordinal()),
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.COST.ordinal()),
                        "",
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.PRICE_UUID.ordinal()),
                        "",
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.REORDER.ordinal()),
                        "",
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.PRICE_CHANGEABLE.ordinal()),
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.MINIMUM_PRICE.ordinal()),
                        formatQuantityLimit(ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.QUANTITY_LIMIT.ordinal())),
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.PRICE_TYPE.ordinal()),
                        ArrayHelper.toString(serviceCharge, ItemActivity.ItemColumn.PRICE_TYPE_AMOUNT.ordinal()));
            }
        }
    }

    /**
     * Clear is hidden for paid receipts, and New is hidden for receipts not yet saved.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.receipt, menu);

        if (mReceiptHeaderParcelable.isPaid())
            menu.findItem(R.id.action_clear).setVisible(false);
        if (mReceiptHeaderParcelable.getReceiptUUID().isEmpty())
            menu.findItem(R.id.action_new).setVisible(false);

        return true;
    }

    /**
     * Home finishes the screen and New restarts it. Settings come back in the REQUEST_SETTINGS
     * case. The toggle hides or shows the crumb, category, item and button areas together, except
     * that the large landscape layout keeps its category view.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(
                        R.anim.slide_in_left,
                        R.anim.slide_out_right
                );
                break;

            case R.id.action_clear:
                clearReceipt();
                break;

            case R.id.action_new:
                newReceipt();
                break;

            case R.id.action_settings:
                startActivityForResult(new Intent(this, ReceiptSettingsActivity.class), REQUEST_SETTINGS);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                break;

            case R.id.action_toggle_visibility:
                if (mReceiptFragment.mTextCrumb.getVisibility() == View.VISIBLE) {
                    mReceiptFragment.mTextCrumb.setVisibility(View.GONE);
                    if (!isLayoutLandscapeLarge) {
                        mReceiptFragment.mViewCategory.setVisibility(View.GONE);
                    }
                    if (null != mReceiptFragment.mViewItem) {
                        mReceiptFragment.mViewItem.setVisibility(View.GONE);
                    }
                    mReceiptFragment.mViewButton.setVisibility(View.GONE);
                } else {
                    mReceiptFragment.mTextCrumb.setVisibility(View.VISIBLE);
                    if (!isLayoutLandscapeLarge) {
                        mReceiptFragment.mViewCategory.setVisibility(View.VISIBLE);
                    }
                    if (null != mReceiptFragment.mViewItem) {
                        mReceiptFragment.mViewItem.setVisibility(View.VISIBLE);
                    }
                    mReceiptFragment.mViewButton.setVisibility(View.VISIBLE);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the screen to an empty, unsaved receipt: spinners back at the top, no lines, a new
     * header, no table name and the saved-receipt buttons hidden. It then shows the given message.
     */
    private void clearReceipt(String snackBar) {
        mShowItemSpinner = false;
        mReceiptFragment.mSpinnerCategory.setSelection(0);
        clearCategorySub();
        mReceiptFragment.mSpinnerSubCategory.setVisibility(View.GONE);
        clearCategoryItem();
        mList.clear();
        mAdapter.swap(mList);
        calculateTotalAmount();
        mReceiptFragment.mButtonPayment.setVisibility(View.GONE);
        mReceiptFragment.mButtonPrintReceipt.setVisibility(View.GONE);
        mReceiptFragment.mButtonVoid.setVisibility(View.GONE);
        mReceiptHeaderParcelable = new ReceiptHeaderParcelable();
        mAdapter.clearSelection();
        updateTableName("");
        makeSnackBar(snackBar);
    }

    private void clearReceipt() {
        clearReceipt("Receipt Cleared");
    }

    /**
     * Restarts the screen with its current intent. onResume already removed the handover extras,
     * so the new screen starts empty unless another path put one back, as sendOrder does in
     * standalone mode.
     */
    private void newReceipt() {
        finish();
        startActivity(getIntent());
    }

    private void reloadItems() {
        // The copy keeps each line's quantity, options, service-by and serials while mList is
        // emptied and rebuilt one lookup at a time.
        mReloadList = new ArrayList<>(mList);
        mList.clear();
        // The local tables and newer terminals rebuild the receipt from the rows sent with each
        // request, so there the items are asked for one at a time.
        if (isStandalone || mVersion != VersionHelper.Version.LEGACY) {
            mAdapter.swap(mList);
            reloadNextItem();
            return;
        }
        // Older servers get one ITEM_INFO request per line, all sent at once, each carrying the
        // new customer UUID.
        for (ReceiptItem item : mReloadList) {
            String request = String.format("%s%s%s", item.getItemUUID(),
                    "~~",
                    mReceiptHeaderParcelable.getCustomerUUID());
            mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_INFO, request);
        }
    }

    /**
     * Asks for the next item of a reload, keeping its quantity, options, service-by and serials,
     * until every item is back on the receipt.
     */
    private void reloadNextItem() {
        // The reload is finished once mList is as long as the copy. For example, with three copied
        // lines and one already back, the second copied line is asked for next.
        if (mReloadList.size() <= mList.size()) return;
        ReceiptItem item = mReloadList.get(mList.size());
        // The quantity is rounded to a whole number for the request.
        mQuantity = Math.round(item.getQuantityFloat());
        getItemDetails(item.getItemUUID(), new ItemOptionParcelable(item.getItemUUID(), item.getItem(),
                item.getOptions(), item.getOptionUUIDs(), item.getServiceBy(), item.getServiceByUUID(),
                item.getSerial(), item.getSerialUUID(), item.getOptionPrice(), false, mList.size(),
                item.getOptionsLimit()));
    }

    /**
     * Applies the result of each sub-screen by request code, then hides the blocking overlay and
     * passes the result on. The options and serials cases return early when they start a new item
     * lookup, so for them the overlay is left as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            // Receipt extras
            case REQUEST_EXTRA:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("posmarket.ReceiptActivity.INTENT_EXTRA_RESULT")) {
                        ReceiptExtraParcelable parcelable = data.getParcelableExtra("posmarket.ReceiptActivity.INTENT_EXTRA_RESULT");
                        String prevCustomerUUID = mReceiptHeaderParcelable.getCustomerUUID();
                        mReceiptHeaderParcelable.setCustomerUUID(parcelable.getCustomerUUID());
                        // A changed customer may change prices. The load-customer-prices
                        // preference either reloads the lines, skips the reload, or asks first,
                        // which is the default.
                        if (!prevCustomerUUID.contentEquals(mReceiptHeaderParcelable.getCustomerUUID())) {
                            String loadCustomerPrice = mSharedPreferences.getString(getString(R.string.pref_load_customer_prices), "Prompt");
                            switch (loadCustomerPrice) {
                                case "Yes":
                                    reloadItems();
                                    break;

                                case "No":
                                    break;

                                case "Prompt":
                                default:
                                    new AlertDialog.Builder(this)
                                            .setTitle("Customer updated")
                                            .setMessage("Do you wish to load the prices for this customer?")
                                            .setPositiveButton(android.R.string.yes, (dialog, which) -> reloadItems())
                                            .setNegativeButton(android.R.string.no, null)
                                            .show();
                                    break;
                            }
                        }
                        // Pax arrives as text and is parsed as an int.
                        mReceiptHeaderParcelable.setPax(Integer.parseInt(parcelable.getPax()));
                        mReceiptHeaderParcelable.setStatus(parcelable.getStatus());
                        mReceiptHeaderParcelable.setLayoutParcelable(parcelable.getLayoutParcelable());
                        mReceiptHeaderParcelable.setServiceChargeEnabled(parcelable.isServiceChargeEnabled());
                        // Sets chosen on the extras screen are added to the receipt one by one.
                        for (String setUUID : parcelable.getSets()) {
                            getSetItems(setUUID);
                        }
                        updateTableName(mReceiptHeaderParcelable.getTableName());
                    }
                }
                break;

            // Barcode scan
            case REQUEST_BARCODE:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("posmarket.ReceiptActivity.INTENT_BARCODE")) {
                        List<String> barcodeList = data.getStringArrayListExtra("posmarket.ReceiptActivity.INTENT_BARCODE");
                        // Scans are grouped by item UUID, field 1. When field 2 is 1, 'field
                        // 3~~field 4' is stored, which populateItemInfos reads as serial UUID and
                        // serial number; otherwise field 2 itself is stored. Each stored entry
                        // counts as one unit, so three scans of one item give a line with quantity
                        // 3.
                        if (barcodeList.size() > 0) {
                            String[] resultValue;
                            HashMap<String, List<String>> itemMap = new HashMap<>();
                            for (String barcode : barcodeList) {
                                resultValue = FormatHelper.splitInputString(barcode);
                                List<String> savedList = new ArrayList<>();
                                if (!itemMap.containsKey(resultValue[1])) {
                                    if (resultValue[2].equals("1")) {
                                        savedList.add(resultValue[3] + "~~" + resultValue[4]);
                                    } else {
                                        savedList.add(resultValue[2]);
                                    }
                                    itemMap.put(resultValue[1], savedList);
                                } else {
                                    if (resultValue[2].equals("1")) {
                                        itemMap.get(resultValue[1]).add(resultValue[3] + "~~" + resultValue[4]);
                                    } else {
                                        itemMap.get(resultValue[1]).add(resultValue[2]);
                                    }
                                }
                            }
                            // Item UUIDs are joined with (^v^), and the map goes with the request
                            // so the ITEM_INFOS reply can rebuild serials and quantities.
                            String itemUUIDs = TextUtils.join("(^v^)", new ArrayList<>(itemMap.keySet()));
                            getItemInfos(itemUUIDs, itemMap);
                        }
                    }
                }
                break;

            // Receipt item details
            case REQUEST_ITEM:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("com.MiroTor.ReceiptItemDetailsActivity.INTENT_RESULT")) {
                        ReceiptItemParcelable parcelable = data.getParcelableExtra("com.MiroTor.ReceiptItemDetailsActivity.INTENT_RESULT");
                        // The row is found by the position that showItem placed in the parcel.
                        ReceiptItem item = (ReceiptItem) mAdapter.getItems().get(parcelable.getItemOptionParcelable().getItemPosition());

                        // The new quantity replaces the row's own. If it and the item's other
                        // rows exceed the limit, the old quantity is kept, but remark, price and
                        // options below are still applied. For example, a sum of 7 against a
                        // limit of 6 is refused. A limit of -1 means no limit.
                        if (item.getQuantityLimit() != -1 && getItemQuantity(item) - item.getQuantityFloat() + parcelable.getQuantity() > item.getQuantityLimit())
                            showQuantityLimitDialog(item.getItem(), item.getQuantityLimit());
                        else
                            item.setQuantity(parcelable.getQuantity());

                        item.setRemark(parcelable.getRemark());

                        // For a set child, the returned price is added to its set row's price
                        // instead of being set on the child. For example, a set row at 20 and a
                        // child returning 3 leave the set row at 23.
                        if (parcelable.isSetItem()) {
                            ReceiptItem header = item.getParentItem();
                            header.setPrice(header.getPrice() + parcelable.getPrice());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            item.setPrice(parcelable.getPrice());
                        }

                        item.setModified(parcelable.isModified());
                        ItemOptionParcelable itemOptionParcelable = parcelable.getItemOptionParcelable();
                        item.setOptions(itemOptionParcelable.getNames());
                        item.setOptionUUIDs(itemOptionParcelable.getUuids());
                        item.setOptionPrice(itemOptionParcelable.getPrice());
                        mAdapter.notifyItemChanged(parcelable.getItemOptionParcelable().getItemPosition());
                        calculateTotalAmount();
                    }
                }
                break;

            // Item options
            case REQUEST_ITEM_OPTIONS:
                if (resultCode == RESULT_OK && data.hasExtra("com.MiroTor.ItemOptionActivity.INTENT_RESULT")) {
                    ItemOptionParcelable itemOptions = data.getParcelableExtra("com.MiroTor.ItemOptionActivity.INTENT_RESULT");
                    // Position -1 marks an item not yet on the receipt, as made by
                    // getEmptyItemOptionParcelable; its lookup starts now with the chosen options.
                    if (itemOptions.getItemPosition() == -1) {
                        getItemDetails(itemOptions.getItemUUID(), itemOptions);
                        return;
                    } else {
                        setItemOptions(itemOptions);
                    }
                } else {
                    // A cancelled option screen still counts as answered for the set bookkeeping.
                    count--;
                }

                // Once every set row is answered, an identical earlier set can take in the new
                // one.
                if (count == 0) {
                    mAdapter.groupSimilarSet();
                }
                break;

            // Item catalog
            case REQUEST_ITEM_CATALOG:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("com.MiroTor.ReceiptItemCatalogActivity.INTENT_RESULT")) {
                        String itemUUIDString = data.getStringExtra("com.MiroTor.ReceiptItemCatalogActivity.INTENT_RESULT");
                        // The catalog result is 'UUID~~quantity limit'.
                        String itemUUID = FormatHelper.splitInputString(itemUUIDString)[0];
                        int itemQuantityLimit = Integer.parseInt(FormatHelper.splitInputString(itemUUIDString)[1]);
                        selectedItemuuid = itemUUID;
                        if (isStandalone) {
                            requestItemOptions(itemUUID, itemQuantityLimit);
                        } else {
                            if (mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0)
                                checkSerial(itemUUID, itemQuantityLimit);
                            else
                                requestItemOptions(itemUUID, itemQuantityLimit);
                        }

                    }
                }
                break;

            // Item serials
            case REQUEST_ITEM_SERIALS:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("com.MiroTor.ItemSerialActivity.INTENT_RESULT")) {
                        ItemOptionParcelable serialParcelable = data.getParcelableExtra("com.MiroTor.ItemSerialActivity.INTENT_RESULT");
                        // Serials for a new item lead to its lookup. For an existing row, they
                        // replace the row's serials and may change its quantity.
                        if (serialParcelable.getItemPosition() == -1) {
                            getItemDetails(serialParcelable.getItemUUID(), serialParcelable);
                            return;
                        } else {
                            setItemOptions(serialParcelable);
                        }
                    }
                }
                break;

            // Table layout
            case REQUEST_LAYOUT:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("com.MiroTor.LayoutActivity.RESULT_SELECT_TABLE")) {
                        // Only the layout is stored here; onResume, which runs after this, shows
                        // the new table name.
                        LayoutParcelable layoutParcelable = data.getParcelableExtra("com.MiroTor.LayoutActivity.RESULT_SELECT_TABLE");
                        mReceiptHeaderParcelable.setLayoutParcelable(layoutParcelable);
                    }
                }
                break;

            // Set catalog
            case REQUEST_SET_CATALOG:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("com.MiroTor.ReceiptSetCatalogActivity.INTENT_RESULT")) {
                        String setUUID = data.getStringExtra("com.MiroTor.ReceiptSetCatalogActivity.INTENT_RESULT");
                        getSetItems(setUUID);
                    }
                }
                break;

            // Member list
            case REQUEST_SERVICE_BY:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("com.MiroTor.MemberListActivity.INTENT_RESULT_MEMBER_UUID")) {
                        String serviceByUUID = data.getStringExtra("com.MiroTor.MemberListActivity.INTENT_RESULT_MEMBER_UUID");
                        // Writes to the row held in the position field, which the tap that opened
                        // the member list set.
                        mList.get(position).setServiceByUUID(serviceByUUID);
                        mAdapter.notifyDataSetChanged();
                        if (mList.get(position).getServiceByUUID() != null || !mList.get(position).getServiceByUUID().isEmpty()) {
                            // Names are looked up from the member map loaded in onCreate.
                            String serviceBy = MemberHelper.convertUUIDStringToNameString(mList.get(position).getServiceByUUID());
                            mList.get(position).setServiceBy(serviceBy);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Receipt settings
            case REQUEST_SETTINGS:
                // Settings can switch the compact layout or the column widths, so the header row
                // is rebuilt and resized.
                mReceiptFragment.generateItemListHeader(mReceiptFragment.getView());
                mReceiptFragment.updateHeaderWidth();
                break;

            // Payment
            case REQUEST_PAYMENT:
                if (resultCode == RESULT_OK
                        && data.hasExtra("com.MiroTor.PaymentActivity.INTENT_RESULT_BALANCE")
                        && data.hasExtra("com.MiroTor.PaymentActivity.INTENT_RESULT_TENDERED")) {

                    // onPause closed the standalone database and onResume has not run yet, so it
                    // is opened here for pos_btnCashClick, which submitPayment calls in standalone
                    // mode.
                    if (isStandalone)
                        mItemStandalone.open();

                    // Call submitPayment
                    float balance = data.getFloatExtra("com.MiroTor.PaymentActivity.INTENT_RESULT_BALANCE", 0.00f);
                    float tendered = data.getFloatExtra("com.MiroTor.PaymentActivity.INTENT_RESULT_TENDERED", 0.00f);
                    mPaymentType = data.getStringExtra(PaymentActivity.INTENT_RESULT_TYPE);
                    submitPayment(balance, tendered);

                    // Both comparisons always run, because & is used rather than &&. A payment
                    // counts as complete when the tendered amount covers the balance and is above
                    // zero. For example, a balance of 40 with 50 tendered clears the receipt,
                    // while 30 tendered leaves it open.
                    if (tendered - balance >= 0 & tendered > 0) {
                        if (mSharedPreferences.getBoolean(getString(R.string.pref_show_payment_status), true))
                            new AlertDialog.Builder(this)
                                    .setTitle("Payment Complete")
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();

                        // Clear receipt action
                        clearReceipt();
                    }
                }
                // Whatever the result, the payment and print buttons become usable again.
                mReceiptFragment.mProgressPayment.setVisibility(View.GONE);
                mReceiptFragment.mButtonPayment.setEnabled(true);
                mReceiptFragment.mButtonPrintReceipt.setEnabled(true);
                break;

            // Receipt vehicle
            case REQUEST_VEHICLE:
                if (resultCode == RESULT_OK
                        && data.hasExtra("com.mirotor.ReceiptVehicleActivity.INTENT_RECEIPT_VEHICLE")) {
                    mReceiptVehicleParcelable = data.getParcelableExtra("com.mirotor.ReceiptVehicleActivity.INTENT_RECEIPT_VEHICLE");
                }
                break;
        }

        // Enable screen interaction
        mDisableView = findViewById(R.id.view_disable);
        mDisableView.setVisibility(View.GONE);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies an option or serial result to the row at the parcel's position. Set rows also count
     * as answered in count.
     */
    private void setItemOptions(ItemOptionParcelable itemOptions) {
        ReceiptItem item = (ReceiptItem) mAdapter.getItems().get(itemOptions.getItemPosition());
        if (item.isSetHeader() || item.isSetItem()) {
            count--;
        }
        setItemOptions(item, itemOptions);
        mAdapter.notifyItemChanged(itemOptions.getItemPosition());
        mAdapter.notifyDataSetChanged();
        mAdapter.clearSelection();
        calculateTotalAmount();
    }

    /**
     * Copies options, service-by, serials and the options limit from the parcel to the row, and
     * moves any change in option price into the right price.
     */
    private void setItemOptions(ReceiptItem item, ItemOptionParcelable itemOptions) {
        item.setOptions(itemOptions.getNames());
        item.setOptionUUIDs(itemOptions.getUuids());
        item.setServiceBy(itemOptions.getServiceBy());
        item.setServiceByUUID(itemOptions.getServiceByUUID());
        item.setSerialUUID(itemOptions.getSerialUUIDs());
        item.setSerial(itemOptions.getSerials());
        item.setOptionsLimit(itemOptions.getOptionLimit());

        if (mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0)
            if (item.isSerialControl()) {
                // From APRIL2017 on, a serial-controlled line's quantity is the number of
                // comma-separated serials; for example, 'A1,A2,A3' gives 3.
                item.setQuantity(FormatHelper.splitCommaString(item.getSerial()).length);
            }
        // The option price difference goes where that line's price is held: a set child adds it to
        // its set row, while a set row or a plain line adds it to itself. For example, an old
        // option price of 2 and a new one of 5 add 3.
        if (item.getOptionPrice() != itemOptions.getPrice()) {
            float totalItemPrice = itemOptions.getPrice() - item.getOptionPrice();
            if (item.isSetItem()) {
                item.setOptionPrice(item.getOptionPrice() + totalItemPrice);
                item.getParentItem().setPrice(item.getParentItem().getPrice() + totalItemPrice);
            } else if (item.isSetHeader()) {
                item.setOptionPrice(item.getOptionPrice() + totalItemPrice);
                item.setPrice(item.getPrice() + totalItemPrice);
            } else {
                item.setPrice(item.getPrice() + totalItemPrice);
            }
        }

        // The option price always ends as the parcel's price.
        item.setOptionPrice(itemOptions.getPrice());
    }

    /**
     * With grouping on and a LEGACY server, adds one to the first line of the same item that is
     * neither modified nor inside a set, and returns whether it did. When it returns false, the
     * caller looks the item up instead.
     */
    private boolean incrementItem(String itemUUID){
        if (mSharedPreferences.getBoolean(getString(R.string.saved_group_item), false) && mVersion == VersionHelper.Version.LEGACY) {
            for (ReceiptItem item : mList) {
                if (item.getItemUUID().contentEquals(itemUUID)
                        && !item.isModified()
                        && !item.isSetItem()) {
                    item.incrementQuantity();
                    mAdapter.notifyDataSetChanged();
                    calculateTotalAmount();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Fills the vehicle details from a '~~' reply, taking fields 1, 3, 6, 4 and 5 in that order
     * with an empty second argument. Empty text leaves the current details as they are.
     */
    private void populateVehicle(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        String[] parameters = FormatHelper.splitInputString(result);

        mReceiptVehicleParcelable = new ReceiptVehicleActivity.ReceiptVehicleParcelable(
                parameters[1], "", parameters[3], parameters[6], parameters[4], parameters[5]
        );
    }

    /**
     * Handles each server reply by protocol after the base class has seen it. Several cases send
     * the next request from here, so item lookups, option requests and order reloads chain through
     * this switch.
     */
    @Override
    public void onMessageReceived(TCPHelper.RequestParams requestParams) {
        super.onMessageReceived(requestParams);
        switch (requestParams.getProtocol()) {
            case CATEGORY_INITIAL:
                populateCategorySpinner(requestParams.getOutput());
                mReceiptFragment.mProgressCategory.setVisibility(View.GONE);
                break;
            case CATEGORY_SUB:
                populateSubcategorySpinner(requestParams.getOutput());
                break;
            case CATEGORY_ITEM:
                populateItemSpinner(requestParams.getOutput());
                mReceiptFragment.mProgressItem.setVisibility(View.GONE);
                break;
            case SET_DETAIL:
                getSetDetail(requestParams.getOutput());
                mReceiptFragment.mProgressCatalog.setVisibility(View.GONE);
                mReceiptFragment.mViewDisable.setVisibility(View.GONE);
                break;
            case RECEIPT_DETAIL:
                getReceiptDetail(requestParams.getOutput());
                break;
            case ITEM_INFO:
                // The overlay is hidden only when the screen is not in portrait.
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    mReceiptFragment.mViewDisable.setVisibility(View.GONE);
                }
                // While a receipt loads, the reply only updates modified flags. Newer servers send
                // price rows before (^h^), and only that part is checked.
                if (mIsLoadingReceipt) {
                    if (mVersion == VersionHelper.Version.LEGACY) {
                        checkModified(requestParams.getOutput());
                    } else {
                        String output = FormatHelper.splitHeaderInputString(requestParams.getOutput())[0];
                        checkModified(output);
                    }
                    break;
                } else {
                    mReceiptItemCatalogFragment.enableView();
                    mReceiptSetCatalogFragment.enableView();
                }
                // An empty reply re-enables the catalogs but adds nothing.
                if (requestParams.getOutput().isEmpty()) {
                    makeSnackBar("Request failed. Please try again");
                    break;
                }
                if (isStandalone) {
                    getItemInfo(requestParams.getOutput());
                    break;
                }
                // LEGACY replies hold only price rows. Newer ones also carry the receipt rows, and
                // the request's parcel comes back as the tag.
                if (mVersion == VersionHelper.Version.LEGACY) {
                    getItemInfo(requestParams.getOutput());
                } else {
                    ItemOptionParcelable itemOptionParcelable = (ItemOptionParcelable) requestParams.getTag();
                    getItemList(requestParams.getOutput(), itemOptionParcelable);
                }
                break;
            case ITEM_INFOS:
                populateItemInfosFromObject(requestParams.getOutput(), requestParams.getTag());
                break;
            case GET_VEHICLE_DOC:
                populateVehicle(requestParams.getOutput());
                break;
            case ITEM_OPTIONS:
                if (!mReceiptHeaderParcelable.isPaid()) {
                    mReceiptFragment.mButtonSelect.setEnabled(true);
                }
                // The tag tells the two callers apart: an ItemOptionParcelable means a new item
                // from requestItemOptions, and an Integer row position means a line already on the
                // receipt, as sent by getSetDetail, addSetItems and getItemInfo.
                if (requestParams.getTag() instanceof ItemOptionParcelable) {
                    ItemOptionParcelable itemOptionParcelable = (ItemOptionParcelable) requestParams.getTag();
                    // Field 1 of the sent request is the item UUID.
                    String[] parameters = FormatHelper.splitProtocolInputString(requestParams.getInputString());
                    String itemUUID = parameters[1];
                    String output = requestParams.getOutput();
                    // An item with options opens the options screen, unless the show-options
                    // preference is off, in which case it is looked up with no options. An item
                    // without options is looked up straight away.
                    if (!TextUtils.isEmpty(output)) {
                        boolean showItemOptions = mSharedPreferences.getBoolean(getString(R.string.show_item_options), true);
                        if (showItemOptions) {
                            showItemOptions(itemOptionParcelable, output);
                        } else {
                            itemOptionParcelable = getEmptyItemOptionParcelable(itemUUID);
                            getItemDetails(itemUUID, itemOptionParcelable);
                        }
                    } else {
                        getItemDetails(itemUUID, itemOptionParcelable);
                    }
                } else {
                    int position = (int) requestParams.getTag();
                    String output = requestParams.getOutput();
                    ReceiptItem receiptItem = mAdapter.getItems().get(position);
                    if (!TextUtils.isEmpty(output)) {
                        // A row without chosen options opens the options screen, or, with the
                        // preference off, just counts as answered. A row that already has options,
                        // as after a reload, gets their prices added.
                        if (TextUtils.isEmpty(receiptItem.getOptionUUIDString())) {
                            boolean showItemOptions = mSharedPreferences.getBoolean(getString(R.string.show_item_options), true);
                            if (showItemOptions) {
                                showItemOptions(position, true, output);
                            } else {
                                if (receiptItem.isSetHeader() || receiptItem.isSetItem()) {
                                    count--;
                                }
                                mAdapter.notifyItemChanged(position);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            addItemOptionPrice(receiptItem, output);
                            mAdapter.notifyItemChanged(position);
                        }
                    } else {
                        // No options in the reply: set rows count as answered.
                        if (receiptItem.isSetHeader() || receiptItem.isSetItem()) {
                            count--;
                        }
                    }
                    if (count == 0) {
                        mAdapter.groupSimilarSet();
                    }
                }
                break;
            case ITEM_SERIALS:
                if (!mReceiptHeaderParcelable.isPaid()) {
                    mReceiptFragment.mButtonSelect.setEnabled(true);
                }
                ItemOptionParcelable itemOptionParcelable = (ItemOptionParcelable) requestParams.getTag();
                String itemUUID = itemOptionParcelable.getItemUUID();
                int quantityLimit = itemOptionParcelable.getOptionLimit();
                String output = requestParams.getOutput();
                // When serials are available, the serial screen opens with the serials already on
                // the receipt; when none are, the request moves on to options.
                if (!TextUtils.isEmpty(output)) {
                    showItemSerials(itemUUID, mAdapter.getSerials(), output);
                } else {
                    requestItemOptions(itemUUID, quantityLimit);
                }
                break;
            case ORDER_MAKE:
            case ORDER_UPDATE:
                // The reply holds the receipt UUID and number in fields 0 and 1; they go into the
                // header before the slips are printed.
                showOrderResult(requestParams.getOutput());
                String[] parameters = FormatHelper.splitInputString(requestParams.getOutput());
                mReceiptHeaderParcelable.setReceiptUUID(parameters[0]);
                mReceiptHeaderParcelable.setReceiptNumber(parameters[1]);
                printItemList();

                // Vehicle details are saved against the receipt, with fields joined by (^v^), only
                // when some have been set.
                if(mReceiptVehicleParcelable != null) {
                    String[] parameters3 = new String[]{
                            mReceiptHeaderParcelable.getReceiptUUID(), mReceiptVehicleParcelable.getVehicleUUID(), mReceiptVehicleParcelable.getCustomerUUID(),
                            mReceiptVehicleParcelable.getMileage(), mReceiptVehicleParcelable.getNextServiceDate(), mReceiptVehicleParcelable.getRemark(),
                            mReceiptVehicleParcelable.getNextServiceMileage()
                    };
                    String output2D = TextUtils.join("(^v^)", parameters3);
                    mTCPHelper.sendRequest(TCPHelper.Protocol.SAVE_VEHICLE_DOC, output2D);
                }
                // Without a UUID, or with reload off, the receipt is cleared. Otherwise it is
                // reloaded from the server as a loading receipt, so its lines come back with their
                // saved UUIDs.
                if (TextUtils.isEmpty(mReceiptHeaderParcelable.getReceiptUUID()) ||
                        !mSharedPreferences.getBoolean(getString(R.string.reload_receipt), true)){
                    clearReceipt();
                    mReceiptFragment.mButtonOrderAll.setVisibility(View.GONE);
                } else {
                    updateTableName(mReceiptHeaderParcelable.getTableName());
                    mList.clear();
                    mAdapter.swap(mList);
                    mIsLoadingReceipt = true;
                    mTCPHelper.sendRequest(TCPHelper.Protocol.RECEIPT_DETAIL, mReceiptHeaderParcelable.getReceiptUUID());
                    mReceiptFragment.mButtonOrderAll.setVisibility(View.VISIBLE);
                    mReceiptFragment.mButtonOrderAll.setEnabled(true);
                    if (mSharedPreferences.getBoolean(getString(R.string.saved_enable_payment), true)) {
                        mReceiptFragment.mButtonPayment.setVisibility(View.VISIBLE);
                        mReceiptFragment.mButtonPayment.setEnabled(true);
                    }
                    mReceiptFragment.mButtonPrintReceipt.setVisibility(View.VISIBLE);
                    mReceiptFragment.mButtonPrintReceipt.setEnabled(true);
                }

                mOverlayDialog.hide();
                mReceiptFragment.mButtonOrder.setEnabled(true);

                mReceiptFragment.mProgressOrder.setVisibility(View.GONE);
                mReceiptFragment.mProgressOrderAll.setVisibility(View.GONE);
                break;
            case MAKE_PAYMENT:
                showPaymentInformation(requestParams.getOutput());
                break;
            case SUBMIT_PAYMENT:
                // The receipt text is either previewed first or printed at once, depending on the
                // preference.
                if (mSharedPreferences.getBoolean(getString(R.string.show_print_preview), true)) {
                    showPrintPreview(requestParams.getOutput());
                } else {
                    printReceipt(requestParams.getOutput());
                }
                mReceiptFragment.mButtonOrderAll.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Turns a reply into spinner entries and returns the matching value list. Records are split on
     * (^v^) and fields on '~~'. Field 0 is shown and field 1 is the value, with field 13 added
     * after '~~' when a record has more than 13 fields. Records with fewer than two fields, or a
     * blank name or UUID, are skipped. For example, 'Tea~~U1' and '~~U2' give entries '' and 'Tea'
     * with values '' and 'U1'.
     */
    private List<String> populateSpinner(String output, Spinner spinner) {
        String[] parameters = FormatHelper.splitValueInputString(output);
        List<String> spinnerDisplayValues = new ArrayList<>(parameters.length);
        spinnerDisplayValues.add("");
        List<String> spinnerUUIDValues = new ArrayList<>(parameters.length);
        spinnerUUIDValues.add("");

        for(String parameter : parameters) {
            String[] categoryItemParameters = FormatHelper.splitInputString(parameter);
            if (categoryItemParameters.length <= 1 || TextUtils.isEmpty(categoryItemParameters[0]) ||
                    TextUtils.isEmpty(categoryItemParameters[1])) {
                continue;
            }
            spinnerDisplayValues.add(categoryItemParameters[0]);
            if (categoryItemParameters.length > 13) {
                spinnerUUIDValues.add(categoryItemParameters[1] + "~~" + categoryItemParameters[13]);
            } else {
                spinnerUUIDValues.add(categoryItemParameters[1]);
            }
        }
        // The adapter is replaced only when at least one record was kept, so a reply with no valid
        // records leaves the old entries.
        if (spinnerUUIDValues.size() > 1) {
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getBaseContext(),
                    android.R.layout.simple_spinner_item, spinnerDisplayValues);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
            spinner.setAdapter(spinnerAdapter);
        }
        // The spinner is hidden only when the reply split into no records at all.
        if (parameters.length == 0) {
            spinner.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.VISIBLE);
        }
        return spinnerUUIDValues;
    }

    /**
     * After filling, the category of the first crumb is selected again. The tag is set first, so
     * the selection listener treats it as already handled.
     */
    private void populateCategorySpinner(String output) {
        mCurrentCategoryValues = populateSpinner(output, mReceiptFragment.mSpinnerCategory);
        for (int i = 0; i < mCurrentCategoryValues.size(); i++) {
            if (mCurrentCategoryValues.get(i).contentEquals(mCrumbHelper.getFirstCrumbUUID())) {
                mReceiptFragment.mSpinnerCategory.setTag(i);
                mReceiptFragment.mSpinnerCategory.setSelection(i);
                break;
            }
        }
    }

    private void populateSubcategorySpinner(String output) {
        mReceiptFragment.mSpinnerSubCategory.setEnabled(false);
        mCurrentSubcategoryValues = populateSpinner(output, mReceiptFragment.mSpinnerSubCategory);
        mReceiptFragment.mSpinnerSubCategory.setEnabled(true);
    }

    /**
     * The list opens by itself only when mShowItemSpinner allows it and the spinner is visible and
     * not empty, and never for a paid receipt.
     */
    private void populateItemSpinner(String output) {
        mCurrentItemValues = populateSpinner(output, mReceiptFragment.mSpinnerItem);
        if (!mReceiptHeaderParcelable.isPaid()) {
            if (mShowItemSpinner && mReceiptFragment.mViewCategory.getVisibility() == View.VISIBLE &&
                    mReceiptFragment.mSpinnerItem.getVisibility() == View.VISIBLE && mReceiptFragment.mSpinnerItem.getCount() != 0) {
                mReceiptFragment.mSpinnerItem.performClick();
            } else {
                mShowItemSpinner = true;
            }
        }
    }

    /**
     * Standalone payment. It takes the header and lines built by submitPayment, updates the saved
     * receipt with the paid amounts and payment type, records cash in petty cash, and returns the
     * rendered receipt text for printing. Header fields are read by position: 0 customer, 1 table,
     * 2 admin, 3 pax, 4 receipt UUID, 5 receipt number, 6 status, 9 amount received, 10 change and
     * 11 service-charge flag.
     */
    private String pos_btnCashClick(String orderInfoString2D) {
        String[] InitOrderNumber_arrstring;
        InitOrderNumber_arrstring = orderInfoString2D.split("\\(\\^h\\^\\)", -1);
        // [0]: order info, [1]: items

        InitOrderNumber_arrstring[1].split("\\(\\^v\\^\\)", -1);

        StringFunction sf = new StringFunction();
        String[] split2D;
        Double PaymentTemp_total = 0.0;
        Double PaymentTemp_invoicedis = 0.0;
        split2D = sf.splitToItemArr(InitOrderNumber_arrstring[1]);

        Boolean strInitOrderNumber = false;
        // Get order number string
        String[] temparr_orderinfo;
        temparr_orderinfo = InitOrderNumber_arrstring[0].split("~~", -1);
        String strOrderNo = temparr_orderinfo[0];
        String strRefNo = temparr_orderinfo[1];
        String tedder_value = temparr_orderinfo[2];
        // An empty field 2 becomes 0 before it is parsed with Integer.valueOf in the updateReceipt
        // call.
        String _ServiceChargePct_tedder_value = tedder_value.equals("") ? "0" : tedder_value;
        String itemDiscountTotal = temparr_orderinfo[3];
        String orderno_from_info = temparr_orderinfo[4];
        String strRemarkOrderTax = temparr_orderinfo[5];
        String strGuest = temparr_orderinfo[6];
        // the table id field must still be numeric
        Integer.valueOf(temparr_orderinfo[7]);
        // The received amount and the change must parse as doubles.
        Double txtTotal_fromActivity = Double.valueOf(temparr_orderinfo[9]);
        Double srvc_fromActivity = Double.valueOf(temparr_orderinfo[10]);
        String srvc_useInput = temparr_orderinfo[11];

        ReceiptPayment pm_op = new ReceiptPayment();
        pm_op.payment_type = "1";
        pm_op.payment_type_name = "Cash";
        // The type picked on the payment screen, with its id from pos_payment_type.
        Cursor paymentType = mItemStandalone.getDatabase().rawQuery(
                "SELECT payment_type_id FROM pos_payment_type WHERE payment_type = ?",
                new String[]{mPaymentType == null ? "" : mPaymentType});
        // Without a matching payment type row, the payment stays cash with id 1.
        if (paymentType.moveToFirst()) {
            pm_op.payment_type = paymentType.getString(0);
            pm_op.payment_type_name = mPaymentType;
        }
        paymentType.close();

        ItemTag[] arritemtag3x = new ItemTag[split2D.length];
        List<String> arritemtag_itemlist = new ArrayList<>();

        for (String each_item : split2D) {
            String[] itemsplit = each_item.split("~~", -1);
            arritemtag_itemlist.add(itemsplit[0]);
        }
        String companyuuid = mSharedPreferences.getString("companyid", "");
        String branchuuid = mSharedPreferences.getString("branchid", "");
        String locationuuid = mSharedPreferences.getString("locuuid", "");

        ItemTag[] arr_tag = InventoryItem.getItemTagAll(
                mItemStandalone.getDatabase(), companyuuid, locationuuid, arritemtag_itemlist);

        // Tags are matched to records by item UUID; records with no match keep null.
        for (int i = 0; i < split2D.length; i++) {
            String[] itemuuidsplit = split2D[i].split("~~", -1);
            String itemuuid = itemuuidsplit[0];

            for (ItemTag tag : arr_tag) {
                if (tag.itemuuid.equals(itemuuid)) {
                    arritemtag3x[i] = new ItemTag();
                    arritemtag3x[i] = tag;
                    break;
                }
            }

        }

        int srvc = 0;
        String srvc_txt = "0";
        StringFunction srvc_stringfunction = new StringFunction();
        // The receipt is updated only when field 4, the receipt UUID, is not empty.
        if (!orderno_from_info.equals("")) {
            // The service charge text is computed only when field 11 is 1, and any failure there
            // falls back to 0.
            if (srvc_useInput.equals("1")) {
                try {
                    Boolean overallsrvc_enabled = BmoOnline.getOverallsrvc_enabled(this, companyuuid);
                    String overallsrvc_txt = BmoOnline.getOverallsrvc_txt(this, companyuuid);
                    srvc_txt = srvc_stringfunction.srvc_string(this, overallsrvc_enabled, overallsrvc_txt, true,
                            strInitOrderNumber, "0", "Percentage");
                } catch (Exception e) {
                    srvc_txt = "0";
                }
            }

            clsReceipt3x _clsReceipt3x = new clsReceipt3x();
            Date nonrefundDate = new Date();

            String lastmodifiedstring = "2000-1-1 00:00:01";
            try {
                nonrefundDate = FormatHelper.DATE_SERVER.parse(lastmodifiedstring);
            } catch (ParseException e) {
                e.printStackTrace();
                nonrefundDate = null;
            }

            String converted_orderDate = "";
            Boolean RunningNumberResetDaily = true;
            Date delivery_date = nonrefundDate;
            Date accuratedatetime = nonrefundDate;
            Date OrderTime_datetime = nonrefundDate;

            _clsReceipt3x.updateReceipt(this, strRemarkOrderTax, orderno_from_info, split2D, arritemtag3x, txtTotal_fromActivity,
                    "", "","0",strOrderNo, pm_op, PaymentTemp_total,
                    Integer.valueOf(_ServiceChargePct_tedder_value), !strRefNo.equals("") ? Integer.parseInt(strRefNo) : srvc,
                    converted_orderDate, accuratedatetime, OrderTime_datetime,
                    delivery_date , srvc_txt, Integer.valueOf(itemDiscountTotal),
                    strGuest, RunningNumberResetDaily,
                    null, null, null, null, null, null, null, "", "", 0.0, 0.0, 0.0, null, strInitOrderNumber, "",
                    PaymentTemp_invoicedis, 0.0, 0.0);
        }

        // petty cash entry for cash payments
        PettyCash _PettyCash = new PettyCash();

        // Cash payments with a received amount above zero post the received amount minus the
        // change to petty cash, and then the petty cash limit is checked. For example, 50 received
        // with 7.5 change posts 42.5.
        if (pm_op.payment_type.equals("1")) {//cash
            if (txtTotal_fromActivity > 0) {
                Double changeAmount = txtTotal_fromActivity.doubleValue() - srvc_fromActivity.doubleValue();
                _PettyCash.insertPettyCashGLedger(
                        this, orderno_from_info, strRemarkOrderTax, String.valueOf(changeAmount), strOrderNo, "", companyuuid
                );

                _PettyCash.checkPettyCashLimit(this, companyuuid);
            }
        }

        ReceiptContent rContent = new ReceiptContent();
        rContent.Logo = true;
        rContent.Header = true;
        rContent.TransInfo = true;
        rContent.ItemDetails = true;
        rContent.PaymentInfo = true;
        rContent.Footer = true;

        // All sections are rendered for the receipt UUID from field 4.
        return new clsReportPrinter3x(this).prepareReceipt80Layout2(
                clsReportPrinter3x.rptType_selection.receipt80Layout2,
                orderno_from_info, rContent, strInitOrderNumber, strInitOrderNumber, companyuuid);
    }

    /**
     * Adds a set from its detail text: set rows come before (^h^) and child records after it.
     * count starts at one for the set plus one per child, so a set with two children starts at 3.
     * Several set rows mean several prices, and a price dialog picks one before the set and its
     * children are inserted. A single row is inserted at once and its options are requested by row
     * position.
     */
    private void getSetDetail(String setDetail) {
        count = 0;
        String[] detailParameters = FormatHelper.splitHeaderInputString(setDetail);
        String[] setParameters = FormatHelper.splitInputString(detailParameters[0]);
        count++;

        String[] split;
        String[] setOptions = FormatHelper.splitValueInputString(detailParameters[1], 0);
        count += setOptions.length;

        if ((detailParameters[0].contains("(^v^)")) && ((split = FormatHelper.splitValueInputString(detailParameters[0])).length > 1)) {
            List<ReceiptItem> values = new ArrayList<>();
            for (String i : split) {
                ReceiptItem value = createReceiptItem(i);
                // currently set price cannot be recalculated using set price formula
                value.setModified(true);
                values.add(value);
            }
            final ItemPriceAdapter priceAdapter = new ItemPriceAdapter(this, values);
            AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Select Price")
                .setAdapter(priceAdapter, (dialogInterface, which) -> {
                    ReceiptItem item = values.get(which);
                    insertItem(item);
                    addSetItems(setOptions, item);
                }).setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> mReceiptFragment.mButtonSelect.setEnabled(true)).create();
            dialog.setOnDismissListener(dialogInterface -> mReceiptFragment.mButtonSelect.setEnabled(true));
            dialog.show();
        } else if (setParameters.length > 0) {
            // The set row's remark gets the price title appended, and set ID 3 marks it as the row
            // that heads the set.
            ReceiptItem item = new ReceiptItem(
                setParameters[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()],
                setParameters[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()],
                setParameters[ReceiptItem.ItemColumn.PRICE.ordinal()],
                setParameters[ReceiptItem.ItemColumn.ITEM_QUANTITY.ordinal()],
                setParameters[ReceiptItem.ItemColumn.DISCOUNT_PERCENT.ordinal()],
                "",
                setParameters[ReceiptItem.ItemColumn.UNIT_UUID.ordinal()],
                "",
                setParameters[ReceiptItem.ItemColumn.REMARK.ordinal()]
                + setParameters[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
                "",
                "",
                "",
                "",
                setParameters[ReceiptItem.ItemColumn.TAX_ENABLED.ordinal()],
                "",
                "",
                setParameters[ReceiptItem.ItemColumn.UNIT_NAME.ordinal()],
                "3",
                setParameters[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
                setParameters[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
                "",
                setParameters[ReceiptItem.ItemColumn.TAX_TYPE.ordinal()],
                setParameters[ReceiptItem.ItemColumn.TAX_AMOUNT.ordinal()],
                "",
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.TAX_CODE_UUID.ordinal()),
                "1900-01-01 00:00:00",
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.PHYSICAL_CHECK.ordinal()),
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.SERIAL_CONTROL.ordinal()),
                setParameters[ReceiptItem.ItemColumn.COST.ordinal()], // cost
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.IS_RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()), //is_recurring_price_uuid
                setParameters[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()], // price_uuid
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.IS_GROUP_OPTION.ordinal()), // is_group_option
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.REORDER_LEVEL.ordinal()), // reorder_level
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()),
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.PRICE_CHANGEABLE.ordinal()), // price change able
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.MINIMUM_PRICE.ordinal()), // minimum price
                formatQuantityLimit(ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.QUANTITY_LIMIT.ordinal())), // quantity limit
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.PRICE_TYPE.ordinal()),
                ArrayHelper.toString(setParameters, ReceiptItem.ItemColumn.PRICE_TYPE_AMOUNT.ordinal())
            );
            insertItem(item);
            // Options for the set row are requested before the children are added, with the row
            // position as the tag.
            mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS, setParameters[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()], mAdapter.getItems().size() - 1);
            addSetItems(setOptions, item);
        }
    }

    /**
     * Waits in the background until {@link #mCountDownLatch} reaches zero and then notifies its listener
     *
     * Waits on the shared latch off the main thread, then calls the listener on the main thread.
     * mCountDownLatch must be assigned before execute.
     */
    private static class CountdownTask extends AsyncTask<Void, Void, Void> {
        private final OnCountdownCompleteListener mListener;

        CountdownTask(OnCountdownCompleteListener listener) {
            mListener = listener;
        }

        /**
         * Blocks until the latch has counted down to zero
         *
         * @return A null value
         */
        @Override
        protected Void doInBackground(Void... oVoid) {
            try {
                // This runs off the main thread, so waiting here doesn't block the screen. An
                // interruption still lets the listener run.
                mCountDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Notifies the listener that the countdown is complete
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mListener.onCountdownComplete();
        }

        interface OnCountdownCompleteListener {
            void onCountdownComplete();
        }
    }

    /**
     * This method creates the child items of a set item from their string representations
     *
     * @param items   The strings representing the child {@link ReceiptItem}s
     * @param setItem The parent set item
     */
    private void addSetItems(String[] items, ReceiptItem setItem) {

        // Each child gets price 0, set ID 1 and the given set as parent, is appended after the
        // previous row, and asks for its options with its own row position.
        if (items.length > 0) {
            ReceiptItem item;
            for (String s : items) {
                String[] entry = FormatHelper.splitInputString(s);

                /**
                 * Create an {@link ReceiptItem} instance based on the individual entry element
                 * with the following columns contained in an array of strings
                 */
                item = new ReceiptItem(entry[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()],
                        entry[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()], "0",
                        entry[ReceiptItem.ItemColumn.ITEM_QUANTITY.ordinal()],
                        entry[ReceiptItem.ItemColumn.DISCOUNT_PERCENT.ordinal()],
                        "", entry[ReceiptItem.ItemColumn.UNIT_UUID.ordinal()], "",
                        entry[ReceiptItem.ItemColumn.REMARK.ordinal()]
                                + entry[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
                        "", "",
                        "", "", entry[ReceiptItem.ItemColumn.TAX_ENABLED.ordinal()],
                        "", "", entry[ReceiptItem.ItemColumn.UNIT_NAME.ordinal()],
                        "1", entry[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
                        entry[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
                        "", entry[ReceiptItem.ItemColumn.TAX_TYPE.ordinal()],
                        entry[ReceiptItem.ItemColumn.TAX_AMOUNT.ordinal()], "",
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.TAX_CODE_UUID.ordinal()),
                        "1900-01-01 00:00:00",
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.PHYSICAL_CHECK.ordinal()),
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.SERIAL_CONTROL.ordinal()),
                        entry[ReceiptItem.ItemColumn.COST.ordinal()],
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.IS_RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
                        entry[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.IS_GROUP_OPTION.ordinal()),
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.REORDER_LEVEL.ordinal()),
                        entry[ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()],
                        entry[ReceiptItem.ItemColumn.PRICE_CHANGEABLE.ordinal()],
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.MINIMUM_PRICE.ordinal()),
                        formatQuantityLimit(ArrayHelper.toString(entry, ReceiptItem.ItemColumn.QUANTITY_LIMIT.ordinal())),
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.PRICE_TYPE.ordinal()),
                        ArrayHelper.toString(entry, ReceiptItem.ItemColumn.PRICE_TYPE_AMOUNT.ordinal()));

                item.setParentItem(setItem);
                /**
                 * Set the item's options limit when the version is AUGUST2017, insert the item
                 * and request its options
                 *
                 * @see #insertItem(ReceiptItem)
                 */
                if (mVersion == VersionHelper.Version.AUGUST2017)
                    item.setOptionsLimit(Integer.parseInt(TextUtils.isEmpty(entry[36]) ? "0" : entry[36]));

                insertItem(item);
                mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS,
                        entry[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()],
                        mAdapter.getItems()
                                .size() - 1);
            }
        }
    }

    /**
     * This method checks if the received item is modified and sets its flag attribute
     *
     * @param row The string representing an {@link ReceiptItem}
     */
    private void checkModified(String row) {

        /**
         * With more than one value every item with a matching name is marked as modified,
         * otherwise an item counts as modified when its displayed price differs
         *
         * @see FormatHelper#splitInputString( String )
         * @see FormatHelper#splitValueInputString( String )
         */
        if (FormatHelper.splitValueInputString(row).length > 1) {
            String[] entry = FormatHelper.splitInputString(row);
            for (ReceiptItem item : mAdapter.getItems()) {
                if (item.getItem()
                        .contentEquals(entry[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()]))
                    item.setModified(true);
            }
        } else {
            String[] entry = FormatHelper.splitInputString(row);
            for (ReceiptItem item : mList) {
                if (item.getItem().contentEquals(entry[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()])) {
                    // Matching is by item name, so every line with that name gets the same flag.
                    // For example, a line showing 12.00 against a reply price formatted as 12.00
                    // is marked unmodified, while a reply of 11.50 marks it modified.
                    String price = FormatHelper.formatCurrencyDisplay(entry[ReceiptItem.ItemColumn.PRICE.ordinal()]);
                    boolean tag = item.getPriceDisplayString().contentEquals(price);

                    if (!tag) item.setModified(true);
                    else item.setModified(false);
                }
            }
        }
        /**
         * Signal that one more received row has been checked
         */
        if (!isStandalone) mCountDownLatch.countDown();
    }

    /**
     * This method parses the received receipt detail rows into {@link ReceiptItem} instances.
     *
     * @param info                The received receipt detail rows
     * @param singleSetNewScanned Whether the items are inserted directly instead of requesting their details
     */
    private void getReceiptDetail(String info, boolean singleSetNewScanned) {

        // Empty text adds nothing and leaves the selection as it is.
        if (TextUtils.isEmpty(info)) return;

        String rows[] = FormatHelper.splitValueInputString(info);

        if (rows != null) {

            // Holds the most recent row with set ID 3. Each following row with set ID 1 takes it
            // as parent, so a set's rows must come before their children in the text.
            ReceiptItem setItem = null;
            /**
             * Every row is split into its columns and parsed into an {@link ReceiptItem} instance
             *
             * @see ReceiptItem.ReceiptItemColumn
             */
            for (String row : rows) {
                String entry[] = FormatHelper.splitInputString(row);

                // Rows with more than 43 columns carry the served-by fields
                String ServedByName;
                String ServedByID;
                if (entry.length > 43) {
                    ServedByName = entry[ReceiptItem.ReceiptItemColumn.SERVICE_BY.ordinal()];
                    ServedByID = entry[ReceiptItem.ReceiptItemColumn.SERVICE_BY_UUID.ordinal()];
                } else {
                    ServedByName = "";
                    ServedByID = "";
                }
                /**
                 * Create an {@link ReceiptItem} instance based on the specified entry element with the
                 * following columns contained in an array of strings
                 */
                String price;

                String disc;
                String qty;
                ReceiptItem entryItem;

                price = entry[ReceiptItem.ReceiptItemColumn.PRICE.ordinal()];
                disc = entry[ReceiptItem.ReceiptItemColumn.DISCOUNT.ordinal()];
                qty = entry[ReceiptItem.ReceiptItemColumn.ITEM_QUANTITY.ordinal()];
                // The line name comes from the detail item code column, and the discount
                // percentage is derived from the discount amount by getDiscPercentage.
                entryItem = new ReceiptItem(entry[ReceiptItem.ReceiptItemColumn.DETAIL_ITEM_CODE.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.ITEM_UUID.ordinal()],
                        price,
                        qty,
                        disc,
                        entry[ReceiptItem.ReceiptItemColumn.PARENT_ITEM_UUID.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.UNIT_UUID.ordinal()],
                        getDiscPercentage(disc, price, qty),
                        entry[ReceiptItem.ReceiptItemColumn.REMARK.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.OPTION_NAMES.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.OPTION_UUIDS.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.SERIAL_NUMBER.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.SERIAL_ID.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.TAX_AMOUNT.ordinal()],
                        ServedByName,
                        ServedByID,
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
                        formatQuantityLimit(ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.QUANTITY_LIMIT.ordinal())),
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.PRICE_TYPE.ordinal()),
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.PRICE_TYPE_AMOUNT.ordinal()),
                        entry[ReceiptItem.ReceiptItemColumn.SET_ID.ordinal()].contentEquals("1") ? setItem : null);

                if (mVersion == VersionHelper.Version.AUGUST2017)
                    entryItem.setOptionsLimit(Integer.parseInt(TextUtils.isEmpty(entry[ReceiptItem.ReceiptItemColumn.OPTIONS_LIMIT.ordinal()
                    ]) ? "0" : entry[ReceiptItem.ReceiptItemColumn.OPTIONS_LIMIT.ordinal()]));

                // A set row or set child with options keeps its own price as its option price.
                if ((entryItem.getSetID().contentEquals("1") || entryItem.getSetID().contentEquals("3")) && entryItem.getOptionUUIDs().size() > 0) {
                    entryItem.setOptionPrice(entryItem.getPrice());
                }

                if (entryItem.getSetID().contentEquals("3")) setItem = entryItem;

                /**
                 * Create a new instance of the {@link ItemOptionParcelable} class holding the
                 * parsed item details
                 *
                 * @see #getItemDetails(String, String, ItemOptionParcelable)
                 */
                ItemOptionParcelable parcelable = new ItemOptionParcelable(entryItem.getItemUUID(), entryItem.getItem(),
                        entryItem.getOptions(), entryItem.getOptionUUIDs(),
                        entryItem.getServiceBy(), entryItem.getServiceByUUID(),
                        entryItem.getSerial(), entryItem.getSerialUUID(),
                        entryItem.getOptionPrice(), false, position, 0);

                String itemUUID = entryItem.getItemUUID();
                /**
                 * Either insert the item directly or retrieve its details first
                 *
                 * @see #insertItem(ReceiptItem)
                 */
                if (singleSetNewScanned) insertItem(entryItem);
                else getItemDetails(itemUUID, "", parcelable);
            }
        }
        /**
         * Clear the current selection
         */
        mAdapter.clearSelection();
    }

    /**
     * This method parses the received receipt detail rows into {@link ReceiptItem} instances,
     * inserts them and retrieves their details.
     *
     * @param info The received receipt detail rows
     */
    private void getReceiptDetail(String info) {

        if (TextUtils.isEmpty(info)) return;

        String rows[] = FormatHelper.splitValueInputString(info);

        if (rows != null) {

            ReceiptItem setItem = null;
            // One count per row. Each row's lookup reply passes through checkModified while
            // mIsLoadingReceipt is set, and the count goes down there.
            mCountDownLatch = new CountDownLatch(rows.length);
            /**
             * Every row is split into its columns and parsed into an {@link ReceiptItem} instance
             *
             * @see ReceiptItem.ReceiptItemColumn
             */
            for (String row : rows) {
                String entry[] = FormatHelper.splitInputString(row);

                // Rows with more than 43 columns carry the served-by fields
                String ServedByName;
                String ServedByID;
                if (entry.length > 43) {
                    ServedByName = entry[ReceiptItem.ReceiptItemColumn.SERVICE_BY.ordinal()];
                    ServedByID = entry[ReceiptItem.ReceiptItemColumn.SERVICE_BY_UUID.ordinal()];
                } else {
                    ServedByName = "";
                    ServedByID = "";
                }
                /**
                 * Create an {@link ReceiptItem} instance based on the specified entry element with the
                 * following columns contained in an array of strings
                 */
                String price;

                String disc;
                String qty;
                ReceiptItem entryItem;

                price = entry[ReceiptItem.ReceiptItemColumn.PRICE.ordinal()];
                disc = entry[ReceiptItem.ReceiptItemColumn.DISCOUNT.ordinal()];
                qty = entry[ReceiptItem.ReceiptItemColumn.ITEM_QUANTITY.ordinal()];
                entryItem = new ReceiptItem(entry[ReceiptItem.ReceiptItemColumn.DETAIL_ITEM_CODE.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.ITEM_UUID.ordinal()],
                        price,
                        qty,
                        disc,
                        entry[ReceiptItem.ReceiptItemColumn.PARENT_ITEM_UUID.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.UNIT_UUID.ordinal()],
                        getDiscPercentage(disc, price, qty),
                        entry[ReceiptItem.ReceiptItemColumn.REMARK.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.OPTION_NAMES.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.OPTION_UUIDS.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.SERIAL_NUMBER.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.SERIAL_ID.ordinal()],
                        entry[ReceiptItem.ReceiptItemColumn.TAX_AMOUNT.ordinal()],
                        ServedByName,
                        ServedByID,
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
                        formatQuantityLimit(ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.QUANTITY_LIMIT.ordinal())),
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.PRICE_TYPE.ordinal()),
                        ArrayHelper.toString(entry, ReceiptItem.ReceiptItemColumn.PRICE_TYPE_AMOUNT.ordinal()),
                        entry[ReceiptItem.ReceiptItemColumn.SET_ID.ordinal()].contentEquals("1") ? setItem : null);

                if (mVersion == VersionHelper.Version.AUGUST2017)
                    entryItem.setOptionsLimit(Integer.parseInt(TextUtils.isEmpty(entry[ReceiptItem.ReceiptItemColumn.OPTIONS_LIMIT.ordinal()
                    ]) ? "0" : entry[ReceiptItem.ReceiptItemColumn.OPTIONS_LIMIT.ordinal()]));

                if ((entryItem.getSetID().contentEquals("1") || entryItem.getSetID().contentEquals("3")) && entryItem.getOptionUUIDs().size() > 0) {
                    entryItem.setOptionPrice(entryItem.getPrice());
                }

                if (entryItem.getSetID().contentEquals("3")) setItem = entryItem;

                /**
                 * Create a new instance of the {@link ItemOptionParcelable} class holding the
                 * parsed item details
                 *
                 * @see #getItemDetails(String, String, ItemOptionParcelable)
                 */
                ItemOptionParcelable parcelable = new ItemOptionParcelable(entryItem.getItemUUID(), entryItem.getItem(),
                        entryItem.getOptions(), entryItem.getOptionUUIDs(),
                        entryItem.getServiceBy(), entryItem.getServiceByUUID(),
                        entryItem.getSerial(), entryItem.getSerialUUID(),
                        entryItem.getOptionPrice(), false, position, 0);

                String itemUUID = entryItem.getItemUUID();

                /**
                 * Insert the item and retrieve its details
                 *
                 * @see #insertItem(ReceiptItem)
                 */
                insertItem(entryItem);
                // The lookup follows the insert, so its reply checks a line that is already shown.
                getItemDetails(itemUUID, "", parcelable);
            }
        }

        /**
         * Once every received row has been counted down, the receipt is done loading and the
         * select button is enabled again
         */
        new CountdownTask(() -> {
            mIsLoadingReceipt = false;
            mReceiptFragment.mButtonSelect.setEnabled(true);
        }).execute();
        /**
         * Clear the current selection
         */
        mAdapter.clearSelection();
    }

    /**
     * Returns the discount as a percentage of the line total (quantity times price)
     */
    private String getDiscPercentage(String disc, String price, String qty) {
        // A price of exactly '0' gives 0 without dividing.
        if (price.contentEquals("0"))
            return new DecimalFormat("##.##").format(0);

        float q = FormatHelper.formatFloat(qty);
        float d = FormatHelper.formatFloat(disc);
        float p = FormatHelper.formatFloat(price);

        // For example, a discount of 2 on 2 units at 10 gives (2 / 2) / 10 * 100 = 10, formatted
        // with up to two decimals and a US decimal point.
        float val = (d / q) / p * 100;
        return new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(val);
    }

    /**
     * This method creates items from the received price rows and shows a dialog box selection
     * tool for the user to select a price
     *
     * @param info The received item price rows
     */
    private void getItemInfo(String info) {

        if (TextUtils.isEmpty(info)) return;

        String message[] = FormatHelper.splitValueInputString(info);

        if (message.length >= 1) {

            ReceiptItem itemOption;
            List<ReceiptItem> itemList = new ArrayList<>();
            // Each price row becomes a candidate line marked modified. The chosen one is inserted
            // and asks for its options with its row position, and closing the dialog re-enables
            // Select.
            for (String msg : message) {
                itemOption = createReceiptItem(msg);
                itemOption.setModified(true);
                itemList.add(itemOption);
            }

            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Select Price")
                    .setAdapter(new ItemPriceAdapter(this, itemList), (dialogInterface, which) -> {
                        insertItem(itemList.get(which));
                        mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS,
                                itemList.get(which).getItemUUID(),
                                mAdapter.getItems()
                                        .size() - 1);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            dialog.setOnDismissListener(dialogInterface -> mReceiptFragment.mButtonSelect.setEnabled(true));
            dialog.show();
        } else {

            ReceiptItem item = createReceiptItem(message[0]);
            insertItem(item);
            mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS,
                    item.getItemUUID(),
                    mAdapter.getItems()
                            .size() - 1);
        }
    }

    /**
     * The request tag is cast back to the serial map built in the REQUEST_BARCODE case.
     */
    private void populateItemInfosFromObject(String packet, Object obj) {

        populateItemInfos(packet, (HashMap<String, List<String>>) obj);
    }

    /**
     * Adds one line per item in the reply. Serial-controlled items take serial UUIDs and numbers
     * from their 'UUID~~number' entries, joined with '|~|' and commas. Every item gets as its
     * quantity the number of scans stored for it.
     */
    private void populateItemInfos(String packet, HashMap<String, List<String>> hashMap) {
        String rows[] = FormatHelper.splitHeaderInputString(packet);
        String remarks[] = FormatHelper.splitValueInputString(rows[0]);
        String serials[];
        List<String> serialProperties;
        List<String> serialUUIDs;
        List<String> serialNumbers;

        for (String remark : remarks) {
            ReceiptItem item = createReceiptItem(remark);
            serialProperties = hashMap.get(item.getItemUUID());

            if (item.isSerialControl()) {
                serialNumbers = new ArrayList<>();
                serialUUIDs = new ArrayList<>();

                for (String property : serialProperties) {
                    serials = FormatHelper.splitInputString(property);
                    serialUUIDs.add(serials[0]);
                    serialNumbers.add(serials[1]);
                }

                item.setSerial(TextUtils.join(",", serialNumbers));
                item.setSerialUUID(TextUtils.join("|~|", serialUUIDs));
            }

            item.setQuantity(serialProperties.size());
            item.setModified(true);

            insertItem(item);
        }
    }

    /**
     * Handles a newer-style item reply: price rows, then (^h^), then the receipt's lines. Several
     * price rows open a picker that looks the item up again with the chosen price UUID. A single
     * price row means the lines after (^h^) replace mList and the item itself is added after them.
     */
    private void getItemList(final String itemString, final ItemOptionParcelable itemOptionParcelable) {
        final String[] itemsArray = FormatHelper.splitHeaderInputString(itemString);
        final String[] priceList = FormatHelper.splitValueInputString(itemsArray[0]);

        if (priceList.length > 1) {
            final List<ReceiptItem> receiptItemList = new ArrayList<>();
            for (String anItemsArray : priceList) {
                ReceiptItem receiptItem = createReceiptItem(anItemsArray);
                receiptItem.setModified(true);

                receiptItemList.add(receiptItem);
            }

            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Select Price")
                    .setAdapter(new ItemPriceAdapter(this, receiptItemList), (dialogInterface, which) -> {
                        ReceiptItem receiptItem = receiptItemList.get(which);

                        getItemDetails(receiptItem.getItemUUID(), receiptItem.getPriceUUID(), itemOptionParcelable);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> mReceiptFragment.mButtonSelect.setEnabled(true))
                    .create();
            dialog.setOnDismissListener(dialogInterface ->
                    mReceiptFragment.mButtonSelect.setEnabled(true));
            dialog.show();
        } else {
            // The returned lines replace the current ones, so the displayed receipt follows the
            // answer that came back with the lookup.
            mList.clear();
            mAdapter.swap(mList);

            final String[] inputItems = FormatHelper.splitValueInputString(itemsArray[1]);

            if (inputItems != null && inputItems.length != 0) {
                ReceiptItem setHeader = null;
                for (String inputItem : inputItems) {
                    String[] newItems = FormatHelper.splitInputString(inputItem);
                    ReceiptItem receiptItem = new ReceiptItem(newItems[ReceiptItem.ReceiptItemColumn.DETAIL_ITEM_CODE.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.ITEM_UUID.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.PRICE.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.ITEM_QUANTITY.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.DISCOUNT.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.PARENT_ITEM_UUID.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.UNIT_UUID.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.DISCOUNT.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.REMARK.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.OPTION_NAMES.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.OPTION_UUIDS.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.SERIAL_NUMBER.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.SERIAL_ID.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.TAX_AMOUNT.ordinal()],
                            newItems[24],
                            newItems[25],
                            newItems[ReceiptItem.ReceiptItemColumn.UNIT_NAME.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.SET_ID.ordinal()],
                            "",
                            newItems[ReceiptItem.ReceiptItemColumn.PRICE_UUID.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.DATE_CREATION.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.TAX_TYPE.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.TAX_AMOUNT.ordinal()],
                            newItems[ReceiptItem.ReceiptItemColumn.POS_DETAIL_UUID.ordinal()],
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.TAX_CODE.ordinal()),
                            "1900-01-01 00:00:00",
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.PHYSICAL_CHECK.ordinal()),
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.SERIAL_CONTROL.ordinal()),
                            newItems[ReceiptItem.ReceiptItemColumn.ITEM_COST.ordinal()],
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
                            newItems[ReceiptItem.ReceiptItemColumn.PRICE_UUID.ordinal()],
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.GROUP_OPTION.ordinal()),
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.REORDER_LEVEL.ordinal()),
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.CUSTOM_PRICE.ordinal()),
                            "1",
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.MINIMUM_PRICE.ordinal()),
                            formatQuantityLimit(ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.QUANTITY_LIMIT.ordinal())),
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.PRICE_TYPE.ordinal()),
                            ArrayHelper.toString(newItems, ReceiptItem.ReceiptItemColumn.PRICE_TYPE_AMOUNT.ordinal()),
                            newItems[ReceiptItem.ReceiptItemColumn.SET_ID.ordinal()].contentEquals("1") ? setHeader : null);
                    receiptItem.setModified(true);

                    if (mVersion == VersionHelper.Version.AUGUST2017) {
                        receiptItem.setOptionsLimit(Integer.parseInt(TextUtils.isEmpty(newItems[ReceiptItem.ReceiptItemColumn.OPTIONS_LIMIT.ordinal()]) ?
                                "0" : newItems[ReceiptItem.ReceiptItemColumn.OPTIONS_LIMIT.ordinal()]));
                    }

                    // A line whose option UUIDs include one of the parcel's takes the parcel's
                    // option price.
                    for (String string : receiptItem.getOptionUUIDs()) {
                        for (String s1 : itemOptionParcelable.getOptionUUIDs()) {
                            if (string.equals(s1)) {
                                receiptItem.setOptionPrice(itemOptionParcelable.getPrice());
                            }
                        }
                    }

                    // Rows heading a set are remembered, so the set children that follow link to
                    // them.
                    if (receiptItem.isSetHeader()) {
                        setHeader = receiptItem;
                    }

                    insertItem(receiptItem);
                }
            }

            final ReceiptItem receiptItem = createReceiptItem(itemsArray[0]);
            // The new quantity plus the item's quantity already on the receipt may not exceed its
            // limit, and -1 means no limit. For example, with a limit of 5, 4 already on the
            // receipt and 2 more requested, the line is refused.
            if (receiptItem.getQuantityLimit() != -1 &&
                    getItemQuantity(receiptItem) + receiptItem.getQuantityFloat() > receiptItem.getQuantityLimit()) {
                showQuantityLimitDialog(receiptItem.getItem(), receiptItem.getQuantityLimit());
                return;
            }

            if (itemOptionParcelable != null) {
                setItemOptions(receiptItem, itemOptionParcelable);
            }

            // Custom-price items ask for a price before they are inserted; other items are
            // inserted at once and the next reload line, if any, is requested.
            if (FormatHelper.convertFromAPIBoolean(ArrayHelper.toString(FormatHelper.splitInputString(itemsArray[0]), ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()))) {
                showPriceDialog(receiptItem);
            } else {
                insertItem(receiptItem);
                reloadNextItem();
            }

            mQuantity = 0;
            mReceiptFragment.mProgressCatalog.setVisibility(View.GONE);
        }
    }

    /**
     * A missing limit becomes -1, which the limit checks treat as no limit.
     */
    private String formatQuantityLimit(String string) {
        return TextUtils.isEmpty(string) ? "-1" : string;
    }

    /**
     * Sums the quantities of every line with the same item UUID, so a line already on the receipt
     * counts its own quantity too.
     */
    private float getItemQuantity(ReceiptItem receiptItem) {
        float result = 0;
        for (ReceiptItem item : mList) {
            if (item.getItemUUID().equals(receiptItem.getItemUUID())) {
                result += item.getQuantityFloat();
            }
        }

        return result;
    }

    private void showQuantityLimitDialog(String item, int quantityLimit) {
        new AlertDialog.Builder(this)
                .setTitle(String.format(Locale.US, "Maximum quantity for %s is %s", item, quantityLimit))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
    /**
     * Price prompt for a custom-price item; the line is inserted only on Yes.
     */
    private void showPriceDialog(final ReceiptItem receiptItem) {
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        editText.setText(receiptItem.getPriceDisplayString());
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        new AlertDialog.Builder(this)
                .setTitle("Price")
                .setView(editText)
                .setPositiveButton(getString(android.R.string.yes), (dialog, which) -> {
                    receiptItem.setPrice(FormatHelper.parseCurrency(editText.getText().toString()));
                    insertItem(receiptItem);
                })
                .setNegativeButton(getString(android.R.string.no), null)
                .show();
    }

    /**
     * Builds a line from one price row read by ItemColumn ordinals. During a reload it carries the
     * options of the copied line at index mList.size(). The remark gets the price title appended,
     * and from AUGUST2017 on the options limit is read from the column after ITEM_IMAGE, with an
     * empty value taken as 0.
     */
    private ReceiptItem createReceiptItem(String item) {
        final String[] newItems = FormatHelper.splitInputString(item);

        String discount = newItems[ReceiptItem.ItemColumn.DISCOUNT_PERCENT.ordinal()];
        String options;
        String optionsUUIDs;

        if (mReloadList.size() > mList.size()) {
            options = mReloadList.get(mList.size()).getOptionString();
            optionsUUIDs = mReloadList.get(mList.size()).getOptionUUIDString();
        } else {
            options = "";
            optionsUUIDs = "";
        }
        ReceiptItem receiptItem = new ReceiptItem(newItems[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()],
                newItems[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()],
                newItems[ReceiptItem.ItemColumn.PRICE.ordinal()],
                newItems[ReceiptItem.ItemColumn.ITEM_QUANTITY.ordinal()], discount, "",
                newItems[ReceiptItem.ItemColumn.UNIT_UUID.ordinal()],
                discount,
                newItems[ReceiptItem.ItemColumn.REMARK.ordinal()] + newItems[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
                options, optionsUUIDs, "", "",
                newItems[ReceiptItem.ItemColumn.TAX_ENABLED.ordinal()],
                "", "",
                newItems[ReceiptItem.ItemColumn.UNIT_NAME.ordinal()],
                "0",
                newItems[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
                newItems[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
                "", newItems[ReceiptItem.ItemColumn.TAX_TYPE.ordinal()],
                newItems[ReceiptItem.ItemColumn.TAX_AMOUNT.ordinal()], "", ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.TAX_CODE_UUID.ordinal()),
                "1900-01-01 00:00:00",
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.PHYSICAL_CHECK.ordinal()),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.SERIAL_CONTROL.ordinal()),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.COST.ordinal()),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.IS_RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
                newItems[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.IS_GROUP_OPTION.ordinal()),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.REORDER_LEVEL.ordinal()),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.PRICE_CHANGEABLE.ordinal()),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.MINIMUM_PRICE.ordinal()),
                formatQuantityLimit(ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.QUANTITY_LIMIT.ordinal())),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.PRICE_TYPE.ordinal()),
                ArrayHelper.toString(newItems, ReceiptItem.ItemColumn.PRICE_TYPE_AMOUNT.ordinal()));

        if (mVersion.compareTo(VersionHelper.Version.AUGUST2017) >= 0) {
            receiptItem.setOptionsLimit(Integer.parseInt(TextUtils.isEmpty(newItems[ReceiptItem.ItemColumn.ITEM_IMAGE.ordinal() + 1]) ?
                    "0" : newItems[ReceiptItem.ItemColumn.ITEM_IMAGE.ordinal() + 1]));
        }

        return receiptItem;
    }

    /**
     * Options screen for a new item; the result comes back in the REQUEST_ITEM_OPTIONS case.
     */
    private void showItemOptions(ItemOptionParcelable itemOptionParcelable, String itemString) {
        Intent intent = new Intent(this, ItemOptionActivity.class);
        intent.putExtra("com.MiroTor.ItemOptionActivity.INTENT_EXTRA", itemOptionParcelable);
        intent.putExtra("com.MiroTor.ItemOptionActivity.INTENT_OPTIONS", itemString);
        startActivityForResult(intent, REQUEST_ITEM_OPTIONS);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Options screen for a row already on the receipt, with the row's position in the parcel so
     * the result updates that row. An empty option string is not passed on.
     */
    private void showItemOptions(int position, boolean isModification, String optionString) {
        ReceiptItem item = (ReceiptItem) mAdapter.getItems().get(position);

        Intent intent = new Intent(this, ItemOptionActivity.class);
        ItemOptionParcelable itemOptionParcelable = new ItemOptionParcelable(item.getItemUUID(),
                item.getItem(),
                item.getOptionUUIDs(),
                item.getServiceBy(),
                item.getServiceByUUID(),
                item.getSerial(),
                item.getSerialUUID(),
                item.getOptionPrice(),
                isModification,
                position);

        itemOptionParcelable.setOptionsLimit(item.getOptionsLimit());
        intent.putExtra("com.MiroTor.ItemOptionActivity.INTENT_EXTRA", itemOptionParcelable);
        if (!optionString.isEmpty()) {
            intent.putExtra("com.MiroTor.ItemOptionActivity.INTENT_OPTIONS", optionString);
        }
        startActivityForResult(intent, REQUEST_ITEM_OPTIONS);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Serial screen for a new item. The empty parcel's position of -1 makes the result start a
     * lookup.
     */
    private void showItemSerials(String itemsUUID, String serials, String message) {
        Intent intent = new Intent(this, ItemSerialActivity.class);
        intent.putExtra("com.MiroTor.ItemSerialActivity.INTENT_EXTRA",
                getEmptyItemOptionParcelable(itemsUUID));
        intent.putExtra("com.MiroTor.ItemSerialActivity.INTENT_EXTRA_SERIALS", serials);
        intent.putExtra("com.MiroTor.ItemSerialActivity.INTENT_EXTRA_MESSAGE", message);
        startActivityForResult(intent, REQUEST_ITEM_SERIALS);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Serial screen for an existing row. The serials of all rows are collected and those contained
     * in this row's serial text are removed, so only other rows' serials are sent. For example,
     * rows 'A1,A2' and 'B1' send 'B1' when the first row is edited.
     */
    private void showItemSerials(int position) {
        Intent intent = new Intent(this,
                ItemSerialActivity.class);
        ReceiptItem item = mList.get(position);

        String[] serials = FormatHelper.splitInputString(mAdapter.getSerials());
        List<String> currentSerialList = new ArrayList<>();
        for (String string : serials) {
            Collections.addAll(currentSerialList, FormatHelper.splitCommaString(string));
        }

        for (Iterator<String> iterator = currentSerialList.iterator(); iterator.hasNext();) {
            String serial = iterator.next();
            if (item.getSerial().contains(serial)) {
                iterator.remove();
            }
        }

        String listString = TextUtils.join(",", currentSerialList);

        intent.putExtra("com.MiroTor.ItemSerialActivity.INTENT_EXTRA",
                new ItemOptionParcelable(item.getItemUUID(),
                        item.getItem(),
                        item.getOptions(),
                        item.getOptionUUIDs(),
                        item.getServiceBy(),
                        item.getServiceByUUID(),
                        item.getSerial(),
                        item.getSerialUUID(),
                        item.getOptionPrice(),
                        true,
                        position,
                        0));

        intent.putExtra("com.MiroTor.ItemSerialActivity.INTENT_EXTRA_SERIALS", listString);
        startActivityForResult(intent, REQUEST_ITEM_SERIALS);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Parcel for an item not yet on the receipt: no options, a zero option price and position -1,
     * which onActivityResult reads as 'start a lookup'.
     */
    private ItemOptionParcelable getEmptyItemOptionParcelable(String itemUUID) {
        return new ItemOptionParcelable(itemUUID,
                "",
                new ArrayList<>(),
                new ArrayList<>(),
                "",
                "",
                "",
                "",
                0,
                true,
                -1,
                0);
    }

    /**
     * Adds the prices of the row's chosen options to its price, taking from the reply each option
     * matched by UUID in field 0, with its price in field 2. For example, chosen options U1 and U3
     * against reply rows U1 at 1.50, U2 at 2.00 and U3 at 0.50 add 2.00.
     */
    private void addItemOptionPrice(ReceiptItem item, String optionChoices) {
        float price = 0;
        String[] selectedOptionsArray = FormatHelper.splitValueInputString(optionChoices);
        for (String selectedString : selectedOptionsArray) {
            String[] inputArray = FormatHelper.splitInputString(selectedString);
            for (String optionUUID : item.getOptionUUIDs()) {
                if (optionUUID.equals(inputArray[0])) {
                    price += FormatHelper.parseCurrency(inputArray[2]);
                    break;
                }
            }
        }

        item.setPrice(item.getPrice() + price);
    }

    /**
     * Reports an order result. If the number in field 1 matches the header's number, the order was
     * an update; otherwise it created a new receipt. The header takes the number either way.
     */
    private void showOrderResult(String response) {
        String receiptNumber =
                FormatHelper.splitInputString(response)[1];
        String message;

        if (receiptNumber.contentEquals(mReceiptHeaderParcelable.getReceiptNumber())) {
            message = String.format(getString(R.string.dialog_receipt_update), receiptNumber);
        } else {
            message = String.format(getString(R.string.dialog_receipt_create), receiptNumber);
        }

        mReceiptHeaderParcelable.setReceiptNumber(receiptNumber);
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void showPaymentInformation(String paymentInformation) {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("com.MiroTor.PaymentActivity.INTENT_PAYMENT_STRING", paymentInformation);
        startActivityForResult(intent, REQUEST_PAYMENT);
    }

    /**
     * Sends a payment, with the received amount and the change in the header's remark and money
     * fields. For example, a balance of 40 with 50 received sends 50 and a change of 10, while 30
     * received sends a change of 0. Standalone mode processes and prints it at once; server mode
     * waits for the SUBMIT_PAYMENT reply.
     */
    private void submitPayment(float initialPayment, float receivedPayment) {
        if (mList.isEmpty()) {
            return;
        }

        float change = receivedPayment - initialPayment;
        String paymentInformation = String.format("%s%s%s",
                getHeaderString(false, Float.toString(receivedPayment) , change > 0 ? Float.toString(change) : "0"),
                "(^h^)",
                getPOSDetailString());

        if (isStandalone) {
            printReceipt(pos_btnCashClick(paymentInformation));
            mReceiptFragment.mButtonOrderAll.setVisibility(View.GONE);
        } else {
            mTCPHelper.sendRequest(TCPHelper.Protocol.SUBMIT_PAYMENT, paymentInformation);
        }
    }

    /**
     * Lists the receipt as preview lines. Yes prints it, while No or cancelling restores the
     * payment and print buttons.
     */
    private void showPrintPreview(final String receipt) {
        final List<PrinterHelper.Preview> previewList = mPrinterHelper.previewReceipt(receipt);
        final PrinterHelper.PreviewArrayAdapter adapter = new PrinterHelper.PreviewArrayAdapter(this, previewList);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Print Preview")
                .setAdapter(adapter, null)
                .setPositiveButton(getString(android.R.string.yes), (dialog, which) -> printReceipt(receipt))
                .setNegativeButton(getString(android.R.string.no), (dialog, which) -> {
                    mReceiptFragment.mProgressPayment.setVisibility(View.GONE);
                    mReceiptFragment.mProgressPrintReceipt.setVisibility(View.GONE);
                    mReceiptFragment.mButtonPayment.setEnabled(true);
                    mReceiptFragment.mButtonPrintReceipt.setEnabled(true);
                })
                .setOnCancelListener(dialog -> {
                    mReceiptFragment.mProgressPayment.setVisibility(View.GONE);
                    mReceiptFragment.mButtonPayment.setEnabled(true);
                    mReceiptFragment.mProgressPrintReceipt.setVisibility(View.GONE);
                    mReceiptFragment.mButtonPrintReceipt.setEnabled(true);
                })
                .create();

        alertDialog.getListView().setDivider(null);
        alertDialog.getListView().setDividerHeight(0);
        alertDialog.show();
    }

    /**
     * Prints the item slips for the current lines: first over Bluetooth through mPrinterHelper,
     * then by category from the local tables in standalone mode, or through a TCP print request
     * otherwise. An empty status prints as 'None', and when the company info is switched off, a
     * run of '~~' separators is sent in its place.
     */
    private void printItemList() {
        String status;
        if (TextUtils.isEmpty(mReceiptHeaderParcelable.getStatus())) {
            status = "None";
        } else {
            status = mReceiptHeaderParcelable.getStatus();
        }
        String company;
        if (mSharedPreferences.getBoolean(getString(R.string.pref_item_list_show_company), true)) {
            company = mSharedPreferences.getString("saved company info", "~~~~~~~~~~~~~~~~~~");
        } else {
            company = "~~~~~~~~~~~~~~~~~~";
        }
        boolean isHeaderVisible = mSharedPreferences.getBoolean(getString(R.string.pref_item_list_show_header), true);
        boolean isSignatureVisible = mSharedPreferences.getBoolean(getString(R.string.pref_item_list_show_signature), false);
        int size = mSharedPreferences.getInt(getString(R.string.saved_printer_size), 0);

        mPrinterHelper.printItemList(mWaiter,
                mReceiptHeaderParcelable.getReceiptNumber(),
                mReceiptHeaderParcelable.getDate(),
                status,
                mList,
                company,
                isHeaderVisible,
                isSignatureVisible,
                size);

        if (isStandalone) {
            buttonPrintItemClick();
        } else {
            PrinterTCPHelper.requestItemList(this,
                    mWaiter,
                    mReceiptHeaderParcelable.getReceiptNumber(),
                    mReceiptHeaderParcelable.getDate(),
                    status,
                    mAdapter.getItems(),
                    company,
                    isHeaderVisible,
                    isSignatureVisible);
        }
    }

    /**
     * A container for multiple related objects
     *
     * @param <Header> The {@code Object} that represents the header
     * @param <Item> The {@code Object} that represents the item
     *
     * Mutable two-value holder. groupSimilarSet stores a set header's list index in h and the
     * number of rows that follow it in i.
     *
     * A mutable two-value holder. Header access is package-private and item access is public.
     */
    public static class Pair<Header, Item> {
        private Header h;
        private Item i;

        public Pair(Header h, Item i) {
            this.h = h;
            this.i = i;
        }

        Header getH() {
            return h;
        }

        void setH(Header h) {
            this.h = h;
        }

        public Item getI() {
            return i;
        }

        public void setI(Item i) {
            this.i = i;
        }
    }

    /**
     * Prints kitchen slips per category from the local tables. It needs a receipt number and runs
     * only when clsAdmin3x.varCutItemCategory is set.
     */
    private void buttonPrintItemClick() {
        if (TextUtils.isEmpty(mReceiptHeaderParcelable.getReceiptNumber())) return;
        final SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();
        final String uuid = mReceiptHeaderParcelable.getReceiptUUID();
        if (clsAdmin3x.varCutItemCategory) {
            // One row per category among the receipt's lines and its progress entries with
            // cancelnotice 1.
            Cursor cursor = db.rawQuery("select max(category) as category, categoryuuid from ("
                            + "Select max(c.category) as category, c.categoryuuid "
                            + "From posdetail Left Join inventoryitem On posdetail.itemuuid = inventoryitem.itemuuid "
                            + "Left Join itemcategory c On inventoryitem.categoryuuid = c.categoryuuid "
                            + "Where posdetail.posuuid = ? "
                            + "group by c.categoryuuid "
                            + "union "
                            + "select max(c.category) as category, c.categoryuuid "
                            + "from pos_progress_status pps "
                            + "left join inventoryitem i on i.itemuuid = pps.itemuuid "
                            + "left join itemcategory c on c.categoryuuid = i.categoryuuid "
                            + "where pps.posuuid = ? and cancelnotice = '1' "
                            + "group by c.categoryuuid) a "
                            + "group by categoryuuid",
                    new String[] {uuid, uuid});
            while (cursor.moveToNext()) {
                String category = cursor.getString(cursor.getColumnIndex("category"));
                String categoryID = cursor.getString(cursor.getColumnIndex("categoryuuid"));

                String data = clsReportPrinter3x.prepareKitchenItemStringKitchenLayout(this, uuid, category, categoryID,
                        "", true);
                if (TextUtils.isEmpty(data)) continue;

                // varItemCopy gives the copies per slip, with at least one printed when it is 0 or
                // less. With varSeparateEachItem, each item in the slip text prints on its own, so
                // 2 copies of two items print four slips.
                int copy = clsAdmin3x.varItemCopy;
                if (clsAdmin3x.varSeparateEachItem) {
                    for (String d : FormatHelper.splitString(data, FormatHelper.PATTERN_KITCHEN_ITEM_STRING)) {
                        int itemCopy = copy;
                        if (itemCopy > 0) {
                            while (itemCopy > 0) {
                                ClsReportPrinter.printItemList(this, d, categoryID);
                                --itemCopy;
                            }
                        } else {
                            ClsReportPrinter.printItemList(this, d, categoryID);
                        }
                    }
                } else {
                    if (copy > 0) {
                        while (copy > 0) {
                            ClsReportPrinter.printItemList(this, data, categoryID);
                            --copy;
                        }
                    } else {
                        ClsReportPrinter.printItemList(this, data, categoryID);
                    }
                }
            }
            cursor.close();
        }
        db.close();
    }

    /**
     * Sends rendered receipt text to the printers. Standalone mode prints locally and, when
     * enabled, also over Bluetooth after turning ' & vbCrLf & ' and the literal text \r\n into
     * '~~' behind a 'Layout 2' prefix; it then opens the cash drawer. Server mode sends the text
     * over TCP and Bluetooth, then keeps the receipt when printing was asked for directly, or
     * clears it after a payment.
     */
    private void printReceipt(String data) {
        if (isStandalone) {
            ClsReportPrinter.printReceipt(this, data);

            mReceiptFragment.mProgressPrintReceipt.setVisibility(View.GONE);
            if (mSharedPreferences.getBoolean(getString(R.string.pref_print_receipt_bluetooth), true)) {
                data = "Layout 2~~" + data.replace(" & vbCrLf & ", "~~").replace("\\r\\n", "~~");
                mPrinterHelper.printReceipt(data, mSharedPreferences.getInt(getString(R.string.saved_printer_size), 0));
            }

            PrinterTCPHelper.requestCashDrawer(this);
        } else {
            PrinterTCPHelper.requestReceipt(this, data);

            mPrinterHelper.printReceipt(data, mSharedPreferences.getInt(getString(R.string.saved_printer_size), 0));

            if (mSharedPreferences.getBoolean(getString(R.string.pref_show_print_request_status), true)) {
                new AlertDialog.Builder(this)
                        .setMessage("Print request sent.")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }

            if (isPrintReceipt) {
                mReceiptFragment.mButtonPayment.setEnabled(true);
                mReceiptFragment.mProgressPrintReceipt.setVisibility(View.GONE);
                mReceiptFragment.mButtonPrintReceipt.setEnabled(true);
                isPrintReceipt = false;
            } else {
                mReceiptFragment.mProgressPayment.setVisibility(View.GONE);
                mReceiptFragment.mProgressPrintReceipt.setVisibility(View.GONE);
                clearReceipt();
            }
        }
    }

    /**
     * Shows the crumb text reported by the catalog fragment.
     */
    @Override
    public void onCrumbChanged(String crumbs) {
        mReceiptFragment.mTextCrumb.setText(crumbs);
    }

    /**
     * Keeps the search text so it can be restored after pause.
     */
    @Override
    public void onItemSearch(String term) {
        mDataFragment.setSearchString(term);
    }

    /**
     * Item picked in the catalog fragment; it is routed the same way as selectItem.
     */
    @Override
    public void onItemSelected(String selectedItemUUID, int selectedItemQuantity) {
        if (isStandalone) {
            requestItemOptions(selectedItemUUID, selectedItemQuantity);
        } else {
            if (mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0) {
                checkSerial(selectedItemUUID, selectedItemQuantity);
            } else {
                requestItemOptions(selectedItemUUID, selectedItemQuantity);
            }
        }
    }

    @Override
    public void onSetSelected(final String setItemUUID) {
        getSetItems(setItemUUID);
    }

    /**
     * A non-empty crumb empties both spinners, then reloads the subcategories and items of its
     * parent UUID.
     */
    @Override
    public void onGenerateCrumb(String crumb, String parentUUID) {
        if (!TextUtils.isEmpty(crumb)) {
            clearCategorySub();
            clearCategoryItem();
            getCategorySub(parentUUID);
            getCategoryItem(parentUUID);
        }
    }

    /**
     * Compact item adapter
     */
    public class ItemCompactAdapter extends RecyclerView.Adapter<ItemCompactAdapter.ItemViewHolder> implements View.OnClickListener, View.OnLongClickListener
    {
        /**
         * Adapter for compact rows, with set rows told apart by view type. Unlike ItemAdapter, its
         * selected and updated positions start at the int default 0 rather than NO_POSITION, and
         * items stays null until setItems or swap.
         */
        private static final int VIEW_ITEM = 0;
        private static final int VIEW_SET = 1;

        private final boolean groupItems;

        private final SparseBooleanArray selectedItem;
        private ArrayList<ReceiptItem> items;

        private int selectedItemPosition;
        private int updatedItemPosition;

        public ItemCompactAdapter(boolean groupItems) {
            this.groupItems = groupItems;

            selectedItem = new SparseBooleanArray();
        }

        void clearSelection() {
            if (selectedItemPosition != RecyclerView.NO_POSITION) {
                selectedItem.delete(selectedItemPosition);
                notifyItemChanged(selectedItemPosition);
                selectedItemPosition = RecyclerView.NO_POSITION;
            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            protected final CustomTextView txtIndex;
            protected final CustomTextView txtItem;
            protected final CustomTextView txtQty;
            protected final CustomTextView txtRemark;
            protected final CustomTextView txtPrice;
            protected final CustomTextView txtOption;
            protected final CustomImageView image;
            protected final int viewType;

            public ItemViewHolder(View itemView, int viewType) {
                super(itemView);
                // An empty click listener makes the row clickable without doing anything.
                itemView.setOnClickListener(v -> {});

                this.viewType = viewType;

                txtIndex = itemView.findViewById(R.id.index);
                image = itemView.findViewById(R.id.image);
                txtItem = itemView.findViewById(R.id.xpressreceipt_name);
                txtQty = itemView.findViewById(R.id.xpressreceipt_quantity);
                txtOption = itemView.findViewById(R.id.xpressreceipt_option);
                txtRemark = itemView.findViewById(R.id.xpressreceipt_remark);
                // Tapping the remark opens the remark dialog for this row's adapter position.
                txtRemark.setOnClickListener(v -> showRemarkDialog(getAdapterPosition()));
                txtPrice = itemView.findViewById(R.id.xpressreceipt_price);
            }

            /**
             * Draws one row. It shows a rounded picture from the image source when pictures are on
             * and one exists, and the upload placeholder otherwise; with pictures off, the picture
             * is hidden and the name takes its space.
             */
            public void bindData(int positon) {
                final ReceiptItem data = items.get(positon);
                Bitmap bitmap = null;

                if (mItemImageDataSource.isOpen() &&
                        mShowDisplayImage &&
                        mItemImageDataSource.getObject(data.getItemUUID()) != null) {
                    bitmap = ImageHelper.stringToBitmap(
                            mItemImageDataSource.getObject(data.getItemUUID()).getValue(),
                            100,
                            100);
                }

                if (bitmap != null) {
                    final RoundedBitmapDrawable roundedBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                    roundedBitmapDrawable.setCornerRadius(5f);
                    image.setImageDrawable(roundedBitmapDrawable);
                    image.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    image.setImageDrawable(getResources().getDrawable(R.drawable.btn_upload_image));
                    if (!mShowDisplayImage) {
                        final LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
                        image.setVisibility(View.GONE);
                        txtItem.setLayoutParams(params);
                    }
                }

                txtIndex.setText(data.getIndex());
                txtItem.setText(data.getItem());
                txtQty.setText(data.getQuantity());

                if (!TextUtils.isEmpty(data.getOptionString())) {
                    txtOption.setText(String.format("%s\nAdd: %s", data.getOptionString(), data.getOptionPrice()));
                }

                txtRemark.setText(data.getRemark());
                txtPrice.setText(String.valueOf(data.getPrice()));

                // Tapping the options opens the options screen only when the item has options.
                txtOption.setOnClickListener(v -> {
                    if (mList.get(getAdapterPosition()).getOptionCount() != 0) {
                        showItemOptions(getAdapterPosition(), false, "");
                    } else {
                        makeSnackBar("No item options");
                    }
                });
            }
        }

        /**
         * Serial texts of all rows, joined with '~~', one field per row.
         */
        String getSerials() {
            final List<String> serials = new ArrayList<>();
            for (final ReceiptItem item : items) {
                serials.add(item.getSerial());
            }
            return TextUtils.join("~~", serials);
        }

        public ArrayList<ReceiptItem> getItems() {
            return items;
        }

        public void setItems(ArrayList<ReceiptItem> items) {
            this.items = items;
        }

        public int getSelectedItemPosition() {
            return selectedItemPosition;
        }

        public void setSelectedItemPosition(int selectedItemPosition) {
            this.selectedItemPosition = selectedItemPosition;
        }

        ReceiptItem getSelectedItem() {
            if (selectedItemPosition < 0) return null;

            return items.get(selectedItemPosition);
        }

        /**
         * Removes a row and the set rows directly after it; any exception is reported as false.
         */
        public Boolean delete(int position) {
            try {
                items.remove(position);

                // Also remove the set items that follow the removed entry
                while (items.size() > position && items.get(position).isSetItem()) {
                    items.remove(position);
                }

                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Sum of unit prices, not of line amounts.
         */
        public Double getTotal() {
            double total = 0;
            for (ReceiptItem item : items) {
                total += item.getPrice();
            }

            return total;
        }

        /**
         * Copies the given lines into the adapter's list and numbers them: set children get index
         * 0, and other rows get 1, 2, 3 in order. For example, Tea, Set, s1, Cake are numbered 1,
         * 2, 0, 3.
         */
        void swap(List<ReceiptItem> list) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.clear();
            items.addAll(list);

            int i = 1;
            for (ReceiptItem item : list) {
                if (item.isSetItem()) {
                    item.setIndex(0);
                } else {
                    item.setIndex(i);
                    i++;
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Toggles the selection of the item at the given position.
         *
         * @param position Position of the item to toggle
         */
        void toggleSelection(int position) {
            if (selectedItem.get(position, false)) {
                selectedItemPosition = RecyclerView.NO_POSITION;
                selectedItem.delete(position);
            } else {
                if (selectedItemPosition != RecyclerView.NO_POSITION) {
                    selectedItem.put(selectedItemPosition, false);
                }
                selectedItem.put(position, true);
                notifyItemChanged(selectedItemPosition);
                selectedItemPosition = position;
            }

            notifyItemChanged(position);
            notifyDataSetChanged();
        }

        int getUpdatedItemPosition() {
            return updatedItemPosition;
        }

        void setUpdatedItemPosition(int updatedItemPosition) {
            this.updatedItemPosition = updatedItemPosition;
        }

        /**
         * With grouping on, merges the last set on the receipt into an earlier identical set by
         * raising that set's quantities, then deletes the last set. Sets are found from the end:
         * each row with set ID 3 is paired with the number of rows counted after it, up to the
         * previous such row found. For example, H1, a, b, H2, c, d pairs H2 with 2 and H1 with 2.
         */
        @SuppressWarnings("unchecked")
        void groupSimilarSet() {
            if (!groupItems) return;

            // Position and line count of the last set on the receipt
            Pair<Integer, Integer> currentPair = new Pair<>(null, null);

            // Positions and line counts of the earlier sets
            List<Pair<Integer, Integer>> groupedItemList = new ArrayList<>();

            boolean isSimilarMatchFound;
            int setDeletePosition = 0;
            int lastLineQty = 0;
            int groupPairCount = 0;

            for (int i = mList.size() - 1; i >= 0; i--) {
                if (mList.get(i).getSetID().contentEquals("3")) {
                    ++groupPairCount;
                    if (groupPairCount == 1) {
                        currentPair.setH(i);
                        currentPair.setI(lastLineQty);
                        setDeletePosition = i;
                    } else if (groupPairCount > 1) {
                        groupedItemList.add(new Pair<>(i, lastLineQty));
                    }
                    lastLineQty = 0;
                } else {
                    lastLineQty++;
                }
            }

            if (groupedItemList.isEmpty() || !(groupedItemList.size() > 0))
                return;

            for (int i = 0; i < groupedItemList.size(); i++) {
                isSimilarMatchFound = false;

                final int index = (int) groupedItemList.get(i).getH();
                int lastQty = (int) groupedItemList.get(i).getI();

                final ReceiptItem list = mList.get(index);
                final ReceiptItem current = mList.get((int) currentPair.getH());

                if (list.getItemUUID().contentEquals(current.getItemUUID())
                        && list.getDiscount() == current.getDiscount()
                        && list.getSetID().contentEquals(current.getSetID())
                        && list.getOptionString().contentEquals(current.getOptionString())
                        && list.getOptionUUIDString().contentEquals(current.getOptionUUIDString())) {

                    // Sets merge only when they have the same number of following rows and equal
                    // first child rows.
                    if ((lastQty = (int) groupedItemList.get(i).getI()) == (int) currentPair.getI()) {
                        while (lastQty != 0) {
                            lastQty--;
                            if (mList.get(index + 1)
                                    .compareTo(mList.get((int) currentPair.getH() + 1)) == 0) {
                                isSimilarMatchFound = true;
                            }
                        }
                    }

                    if (!isSimilarMatchFound) continue;

                    double quantity = 0;
                    double subGroupQty = 0;
                    double groupQty = 0;
                    int position = index;
                    ReceiptItem l;
                    String uuid;
                    String setid;
                    double price;
                    boolean isGroupingPackage;

                    // Walks the earlier set from its first row, at most 99 rows. That row goes up
                    // by one and each child scales with it; for example, a set row at 1 with a
                    // child of 2 becomes 2 with a child of 4.
                    for (int x = 1; x <= 99; x++) {
                        l = mList.get(position);
                        uuid = l.getItemUUID();
                        setid = l.getSetID();
                        price = l.getPrice();
                        isGroupingPackage = false;

                        if (setid.contentEquals("1")) {
                            isGroupingPackage = true;
                        }

                        if (setid.contentEquals("3")) {
                            isGroupingPackage = true;
                            subGroupQty = l.getQuantityFloat();
                            groupQty = subGroupQty + 1;
                            quantity = groupQty;
                        }

                        if (isGroupingPackage) {
                            if (setid.contentEquals("1")) {
                                // Scale the set item to the new quantity of its set
                                quantity = l.getQuantityFloat() / subGroupQty * groupQty;
                            }

                            l.setQuantity((float) quantity);

                            if (position < mList.size() - 1) {
                                if (setid.contentEquals("1") || setid.contentEquals("3")) {
                                    if (mList.get(position + 1).getSetID().contentEquals("1")) {
                                        position++;
                                        mAdapter.notifyItemChanged(position);
                                    } else if (mList.get(position + 1).getSetID().contentEquals("3")) {
                                        break;
                                    } else {
                                        break;
                                    }
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                    // Removes the last set, including its children, then selects and scrolls to
                    // the merged set. Only one merge happens per call.
                    deleteItem(setDeletePosition);
                    mAdapter.setUpdatedItemPosition(index);
                    mAdapter.toggleSelection(index);
                    mDataFragment.setSelectedItemPosition(mAdapter.getSelectedItemPosition());
                    mReceiptFragment.mRecyclerView.smoothScrollToPosition(mAdapter.getUpdatedItemPosition());
                    mAdapter.notifyDataSetChanged();
                    notifyItemChanged(index);
                    return;
                }
            } // end for loop
        } // end groupSimilarSet method

        ReceiptItem getItem(int position) {
            return items.get(position);
        }

        /**
         * Set children use the set layout.
         */
        @Override
        public int getItemViewType(int position) {
            if (!items.get(position).isSetItem()) {
                return VIEW_ITEM;
            } else {
                return VIEW_SET;
            }
        }

        @Override
        public ItemCompactAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            switch (viewType) {
                case VIEW_ITEM:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_receipt_compact_entry, parent, false);
                    break;
                case VIEW_SET:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_receipt_compact_entry_set, parent, false);
                    break;
            }

            return new ItemViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(ItemCompactAdapter.ItemViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return (items != null) ? items.size() : 0;
        }

        @Override
        public void onClick(View v) {
            int position = ((RecyclerView) v.getParent()).getChildLayoutPosition(v);
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Keeps the set and item view types plus compact variants of both.
     *
     * Shows receipt lines. It tracks one selected row and one updated row, and both start at
     * RecyclerView.NO_POSITION. When groupItems is true, swap merges equal plain lines and
     * groupSimilarSet merges equal sets.
     *
     * Rows are bound from items, but the click handlers look up mList by adapter position. Both
     * lists are expected to hold the same entries in the same order, or a tap acts on a different
     * line than the one shown.
     */
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener
    {
        private static final int VIEW_ITEM = 0;
        private static final int VIEW_SET = 1;
        private static final int VIEW_COMPACT_ITEM = 2;
        private static final int VIEW_COMPACT_SET = 3;

        private final boolean groupItems;

        private final SparseBooleanArray selectedItem;
        private List<ReceiptItem> items;

        private int selectedItemPosition;
        private int updatedItemPosition;

        /**
         * Both positions start at NO_POSITION, so nothing is selected or scrolled to until a row
         * is inserted or tapped.
         */
        ItemAdapter(boolean group) {
            this.groupItems = group;
            this.selectedItem = new SparseBooleanArray();
            this.selectedItemPosition = RecyclerView.NO_POSITION;
            this.updatedItemPosition = RecyclerView.NO_POSITION;
        }

        void clearSelection() {
            if (selectedItemPosition != RecyclerView.NO_POSITION) {
                selectedItem.delete(selectedItemPosition);
                notifyItemChanged(selectedItemPosition);
                selectedItemPosition = RecyclerView.NO_POSITION;
            }
        }

        String getSerials() {
            final List<String> serials = new ArrayList<>();
            for (final ReceiptItem item : items) {
                serials.add(item.getSerial());
            }
            return TextUtils.join("~~", serials);
        }

        /**
         * Tapping the selected row clears the selection, and tapping another row moves the
         * selection there. Both the old and the new row are redrawn.
         */
        void toggleSelection(int position) {
            if (selectedItem.get(position, false)) {
                selectedItemPosition = RecyclerView.NO_POSITION;
                selectedItem.delete(position);
            } else {
                // indicates old position
                if (selectedItemPosition != RecyclerView.NO_POSITION) {
                    selectedItem.put(selectedItemPosition, false);
                }
                selectedItem.put(position, true);
                notifyItemChanged(selectedItemPosition);
                // reset selected sel pos
                selectedItemPosition = position;
            }
            notifyItemChanged(position);
            notifyDataSetChanged();
        }

        int getUpdatedItemPosition() {
            return updatedItemPosition;
        }

        void setUpdatedItemPosition(int position) {
            updatedItemPosition = position;
        }

        public ReceiptItem getUpdatedItem() {
            if (updatedItemPosition < 0) return null;
            return items.get(updatedItemPosition);
        }

        int getSelectedItemPosition() {
            return selectedItemPosition;
        }

        ReceiptItem getSelectedItem() {
            if (selectedItemPosition < 0) return null;
            return items.get(selectedItemPosition);
        }

        @Override
        public void onClick(View view) {
            RecyclerView parent = (RecyclerView) view.getParent();
            int pos = parent.getChildLayoutPosition(view);
            if (pos != RecyclerView.NO_POSITION) {
                toggleSelection(pos);
            }
        }

        @Override
        public boolean onLongClick(View v) { return false; }


        /**
         * Holder for the compact row layout, used for both plain rows and set children.
         */
        public class ItemCompactViewHolder extends RecyclerView.ViewHolder {
            protected final View entryRow;
            protected final CustomTextView textIndex;
            protected final CustomImageView image;
            protected final CustomTextView textItem;
            protected final CustomTextView textQuantity;
            protected final CustomTextView textOption;
            protected final CustomTextView textRemark;
            protected final CustomTextView textPrice;

            public ItemCompactViewHolder(View view) {
                super(view);
                view.setOnClickListener(v -> {});
                entryRow = view.findViewById(R.id.entry_row_01);
                textIndex = view.findViewById(R.id.index);
                image = view.findViewById(R.id.image);
                textItem = view.findViewById(R.id.xpressreceipt_name);
                textQuantity = view.findViewById(R.id.xpressreceipt_quantity);
                textOption = view.findViewById(R.id.xpressreceipt_option);
                textRemark = view.findViewById(R.id.xpressreceipt_remark);
                textRemark.setOnClickListener(v -> showRemarkDialog(getAdapterPosition()));
                textPrice = view.findViewById(R.id.xpressreceipt_price);
            }

            /**
             * Applies the saved row width and column weights from preferences on every bind, with
             * defaults of 1000 for the width, 1 for most columns and 2 for the remark. Set
             * children get the set background on their index.
             */
            public void bindData(int position) {
                ReceiptItem item = items.get(position);
                int entryWidth = mSharedPreferences.getInt(
                        getString(R.string.saved_receipt_width), 1000);
                entryRow.getLayoutParams().width = entryWidth;
                LinearLayout.LayoutParams params;
                if (item.isSetItem()) {
                    textIndex.setBackground(ContextCompat.getDrawable(textIndex.getContext(), R.drawable.list_item_set));
                } else {
                    textIndex.setBackground(ContextCompat.getDrawable(textIndex.getContext(), R.drawable.list_item_column_0));
                }

                Bitmap imageBitmap = null;
                if (mItemImageDataSource.isOpen() && mShowDisplayImage) {
                    if (mItemImageDataSource.getObject(item.getItemUUID()) != null) {
                        imageBitmap = ImageHelper.stringToBitmap(
                                mItemImageDataSource.getObject(item.getItemUUID()).getValue(), 100, 100);
                    }
                }

                if (imageBitmap != null) {
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                    roundedDrawable.setCornerRadius(5.0f);
                    image.setImageDrawable(roundedDrawable);
                    image.setBackgroundColor(0);
                } else {
                    image.setImageDrawable(getResources().getDrawable(R.drawable.btn_upload_image));
                    if (!mShowDisplayImage) {
                        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);
                        image.setVisibility(View.GONE);
                        textItem.setLayoutParams(params);
                    }
                }

                textIndex.setText(item.getIndex());
                textItem.setText(item.getItem());
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                        mSharedPreferences.getInt(getString(R.string.saved_receipt_item_width), 1));
                textItem.setLayoutParams(params);

                // Quantity
                textQuantity.setText(item.getQuantity());
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                        mSharedPreferences.getInt(getString(R.string.saved_receipt_quantity_width), 1));
                textQuantity.setLayoutParams(params);

                // Options
                if (!TextUtils.isEmpty(item.getOptionString()))
                    textOption.setText(String.format(
                        "%s\nAdd: %s", item.getOptionString(), item.getOptionPrice()));
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                        mSharedPreferences.getInt(getString(R.string.saved_receipt_option_width), 1));
                textOption.setLayoutParams(params);

                // Remark
                textRemark.setText(item.getRemark());
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                        mSharedPreferences.getInt(getString(R.string.saved_receipt_remark_width), 2));
                textRemark.setLayoutParams(params);

                // Price
                textPrice.setText(FormatHelper.formatCurrencyDisplay(item.getPrice()));
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                        mSharedPreferences.getInt(getString(R.string.saved_receipt_price_width), 1));
                textPrice.setLayoutParams(params);

                // Show options on click textView
                textOption.setOnClickListener(v -> {
                    if (mList.get(getAdapterPosition()).getOptionCount() != 0)
                        showItemOptions(getAdapterPosition(), false, "");
                    else makeSnackBar("No item options");
                });
            }
        }

        public boolean isIdentical(ReceiptItem item, ReceiptItem item1) {
            return true;
        }

        /**
         * Copies the lines into the adapter's list, merging duplicates when grouping is on. A
         * later line equal to an earlier one by compareTo is added into it and removed from the
         * passed list itself, so when that list is mList, mList loses the merged line too. Only
         * plain lines merge: not set rows, not custom-price or serial-controlled lines, not yet
         * saved, and with equal discount and set ID. For example, Tea x1 and Tea x1 become one Tea
         * x2.
         */
        void swap(List<ReceiptItem> data) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.clear();

            if (groupItems) {
                for (int i = 0; i < data.size(); i++) {
                    ReceiptItem item = data.get(i);
                    if (i + 1 != data.size()) {
                        Iterator<ReceiptItem> iterator = data.subList(i + 1, data.size()).iterator();
                        while (iterator.hasNext()) {
                            ReceiptItem otherItem = iterator.next();
                            if (item.compareTo(otherItem) == 0) {
                                if (!item.isSetHeader() && !item.isSetItem()
                                        && !item.isCustomPrice() && !item.isSerialControl()
                                        && TextUtils.isEmpty(item.getPosDetailUUID()) &&
                                        item.getDiscount() == otherItem.getDiscount() &&
                                        item.getSetID().contentEquals(otherItem.getSetID())) {
                                    item.addQuantity(otherItem.getQuantityFloat());
                                    // The merged line becomes the selected and updated row.
                                    toggleSelection(i);
                                    mAdapter.setUpdatedItemPosition(i);
                                    iterator.remove();
                                }
                            }
                        }
                    }
                }
            }
            items.addAll(data);

            // Numbering as in ItemCompactAdapter.swap: set children get 0 and the other rows are
            // counted from 1.
            int itemCount = 1;
            for (ReceiptItem item: data) {
                if (!item.isSetItem()) {
                    item.setIndex(itemCount);
                    itemCount += 1;
                } else {
                    item.setIndex(0);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * When grouping is on, merges the last set on the receipt into an earlier identical set.
         * The sets must match in item, discount, set ID and options, and must have the same number
         * of following rows and equal first child rows. The earlier set's first row goes up by one
         * and each child scales with it, then the last set is deleted. At most one merge happens
         * per call, and getSetDetail's count reaching zero triggers it.
         */
        void groupSimilarSet() {
            if (groupItems) {
                // Set headers are collected from the end: the first one found is kept as the original
                Pair<Integer, Integer> original = new Pair<>(null, null);
                List<Pair<Integer, Integer>> duplicates = new ArrayList<>();
                int currentItemIndexSize = 0;
                int setHeader = 0;
                int originalHeaderIndex = 0;
                // From the end, each row with set ID 3 is paired with the number of rows counted
                // since the previous such row found. For example, H1, a, b, H2, c, d gives H2 with
                // 2 and H1 with 2.
                for (int i = mList.size() - 1; i >= 0; i--) {
                    if (mList.get(i).getSetID().contentEquals("3")) {
                        setHeader += 1;
                        if (setHeader == 1) {
                            original.setH(i);
                            original.setI(currentItemIndexSize);
                            originalHeaderIndex = i;
                        } else if (setHeader > 1) {
                            duplicates.add(new Pair<>(i, currentItemIndexSize));
                        } else continue;
                        currentItemIndexSize = 0;
                    } else currentItemIndexSize += 1;
                }

                if (!duplicates.isEmpty()) {
                    for (int i = 0; i < duplicates.size(); i++) {
                        int duplicateIndex = duplicates.get(i).getH();
                        ReceiptItem duplicate = mList.get(duplicateIndex);
                        ReceiptItem originalHeader = mList.get(original.getH());
                        boolean unionSet = false;
                        if (duplicate.getItemUUID().contentEquals(originalHeader.getItemUUID()) &&
                                duplicate.getDiscount() == originalHeader.getDiscount() &&
                                duplicate.getSetID().contentEquals(originalHeader.getSetID()) &&
                                duplicate.getOptionString().contentEquals(originalHeader.getOptionString()) &&
                                duplicate.getOptionUUIDString().contentEquals(originalHeader.getOptionUUIDString())) {
                            int size = duplicates.get(i).getI();
                            if (size == original.getI()) {
                                while (size != 0) {
                                    size -= 1;
                                    if (mList.get(duplicates.get(i).getH() + 1).compareTo(
                                            mList.get(original.getH() + 1)) == 0) {
                                        unionSet = true;
                                    }
                                }
                            }
                        }

                        if (unionSet) {
                            int duplicateHeaderIndex = duplicates.get(i).getH();
                            int counter = 1;
                            String setID;
                            float itemPrice;
                            double headerQuantity = 0;
                            double newHeaderQuantity = 0;
                            boolean isSetItem;
                            boolean isSetHeader;
                            // Walks at most 99 rows from the earlier set's first row. That row
                            // goes from q to q + 1, and a child goes from c to c / q * (q + 1);
                            // for example, 1 with a child of 2 becomes 2 with a child of 4.
                            while (counter <= 99) {
                                isSetItem = false;
                                isSetHeader = false;
                                ReceiptItem item = mList.get(duplicateHeaderIndex);
                                String itemUUID = item.getItemUUID();
                                setID = item.getSetID();
                                itemPrice = item.getPrice();
                                if (setID.contentEquals("1")) {
                                    isSetItem = true;
                                } else if (setID.contentEquals("3")) {
                                    isSetHeader = true;
                                }
                                double itemQ = item.getQuantityFloat();
                                double newQ = itemQ + 1;
                                if (isSetHeader) {
                                    headerQuantity = itemQ;
                                    newHeaderQuantity = newQ;
                                } else if (isSetItem) {
                                    // scale set item quantity to the new header quantity
                                    double itemQuantity = item.getQuantityFloat();
                                    itemQuantity /= headerQuantity;
                                    itemQuantity *= newHeaderQuantity;
                                    newQ = itemQuantity;
                                }
                                item.setQuantity((float) newQ);
                                if (duplicateHeaderIndex >= mList.size() - 1) {
                                    break;
                                }
                                if (isSetItem || isSetHeader) {
                                    duplicateHeaderIndex += 1;
                                    if (mList.get(duplicateHeaderIndex).getSetID().contentEquals("1")) {
                                        float qty = mList.get(duplicateHeaderIndex).getQuantityFloat();
                                        mAdapter.notifyItemChanged(duplicateHeaderIndex);
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                                counter += 1;
                            }
                            // deleteItem removes the last set's rows, which sit after the merged
                            // set, so duplicateIndex still points at the merged set's first row.
                            deleteItem(originalHeaderIndex);
                            mAdapter.setUpdatedItemPosition(duplicateIndex);
                            mAdapter.toggleSelection(duplicateIndex);
                            mDataFragment.setSelectedItemPosition(mAdapter.getSelectedItemPosition());
                            mReceiptFragment.mRecyclerView.smoothScrollToPosition(mAdapter.getUpdatedItemPosition());
                            mAdapter.notifyDataSetChanged();
                            notifyItemChanged(duplicateIndex);
                            return;
                        }
                    }
                }
            }
        }

        public List<ReceiptItem> getItems() {
            return items;
        }

        ReceiptItem getItem(int position) {
            return items.get(position);
        }

        /**
         * The compact preference is read on every call, so a change made in settings shows on the
         * next bind.
         */
        @Override
        public int getItemViewType(int position) {
            int itemViewType = 0;
            boolean compactList = mSharedPreferences.getBoolean(
                    getString(R.string.pref_receipt_compact_layout), false);

            ReceiptItem item = items.get(position);
            if (compactList) {
                if (!item.isSetItem())
                    itemViewType = 2;
                else itemViewType = 3;
            } else {
                if (!item.isSetItem())
                    itemViewType = 0;
                else itemViewType = 1;
            }
            return itemViewType;
        }

        /**
         * Types 0 and 1 use the full layouts for plain rows and set children, while types 2 and 3
         * share the compact layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = new View(parent.getContext());
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(
                                    R.layout.activity_receipt_entry, parent, false);
                    return new ItemViewHolder(view);
                case 1:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(
                                    R.layout.activity_receipt_entry_set, parent, false);
                    return new ItemViewHolder(view);
                case 2:
                case 3:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_receipt_compact_entry, parent, false);
                    return new ItemCompactViewHolder(view);
                default:
                    return new ItemViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                case 1:
                    ((ItemViewHolder) holder).bindData(position, getItemViewType(position)); break;
                case 2:
                case 3:
                    ((ItemCompactViewHolder) holder).bindData(position); break;
                default: break;
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size(): 0;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            final View entryRow;
            final TextView textIndex;
            final TextView textItem;
            final TextView textOption;
            final TextView textSerial;
            final TextView textRemark;
            final View entryRow2;
            final TextView textPrice;
            final TextView textQuantity;
            final TextView textDiscount;
            final TextView textAmount;
            final TextView textServiceBy;
            final TextView textTax;

            /**
             * A tap selects the row and a long press opens the row menu. The editing listeners
             * below are attached only when the receipt is unpaid at the time the holder is
             * created.
             */
            ItemViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(view -> {
                    toggleSelection(getAdapterPosition());
                });
                itemView.setOnLongClickListener(view -> {
                    // Show popup menu on long click
                    createPopupMenu(view, getAdapterPosition());
                    return false;
                });

                entryRow = itemView.findViewById(R.id.entry_row_01);

                textIndex = itemView.findViewById(R.id.index);

                textItem = itemView.findViewById(R.id.receipt_item);

                textOption = itemView.findViewById(R.id.receipt_option);
                if (!mReceiptHeaderParcelable.isPaid()) {
                    textOption.setOnClickListener(view -> {
                        // Positions past the end of mList are ignored; the adapter's list can hold
                        // a service-charge row after the last line of mList.
                        if (getAdapterPosition() >= mList.size() ) {
                            return;
                        }
                        if (mList.get(getAdapterPosition()).getOptionCount() != 0) {
                            showItemOptions(getAdapterPosition(), false, "");
                        } else {
                            makeSnackBar("No item options");
                        }
                    });
                }

                textSerial = itemView.findViewById(R.id.receipt_serial);
                if (!mReceiptHeaderParcelable.isPaid()) {
                    textSerial.setOnClickListener(view -> {
                        // Serial editing needs APRIL2017 or later and a serial-controlled row.
                        if (mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0) {
                            if (getAdapterPosition() >= mList.size() ) {
                                return;
                            }
                            if (mList.get(getAdapterPosition()).isSerialControl()) {
                                position = getAdapterPosition();
                                showItemSerials(position);
                            } else {
                                makeSnackBar("Item not serial-controlled");
                            }
                        } else {
                            makeSnackBar("This feature not available on POS version < 5, please update.");
                        }
                    });
                }

                textRemark = itemView.findViewById(R.id.receipt_remark);
                if (!mReceiptHeaderParcelable.isPaid()) {
                    textRemark.setOnClickListener(view -> {
                        if (getAdapterPosition() >= mList.size() ) {
                            return;
                        }
                        showRemarkDialog(getAdapterPosition());
                    });
                }

                entryRow2 = itemView.findViewById(R.id.entry_row_02);

                textPrice = itemView.findViewById(R.id.receipt_price);
                if (!mReceiptHeaderParcelable.isPaid()) {
                    // Set children can't change price. Other rows need isPriceChangeable, plus an
                    // admin login when the authorize-price preference is on.
                    textPrice.setOnClickListener(view -> {
                        if (getAdapterPosition() >= mList.size() ) {
                            return;
                        }
                        ReceiptItem item = mList.get(getAdapterPosition());
                        if (item.isSetItem()) {
                            makeSnackBar("Price of set item is not changeable.");
                        } else if (item.isPriceChangeable()) {
                            if (mSharedPreferences.getBoolean(getString(R.string.pref_authorize_price_change), false)) {
                                // Ask for login to show price dialog
                                showAdminLogin(new AlertDialogHelper.OnAdminValidatedListener() {
                                    @Override
                                    public void onValidationFail(String msg) {
                                        makeSnackBar(msg);
                                    }

                                    @Override
                                    public void onAdminValidated() {
                                        showPriceDialog(getAdapterPosition());
                                    }
                                });
                            } else {
                                showPriceDialog(getAdapterPosition());
                            }
                        } else {
                            makeSnackBar("Item price not changeable");
                        }
                    });
                }

                textQuantity = itemView.findViewById(R.id.receipt_quantity);
                // Quantity taps are wired only for JULY2016 and later. From APRIL2017 on,
                // serial-controlled rows, rows with a discount percentage and set children are
                // refused.
                if (!mReceiptHeaderParcelable.isPaid() && mVersion.ordinal() >= VersionHelper.Version.JULY2016.ordinal()) {
                    textQuantity.setOnClickListener(view -> {
                        if (getAdapterPosition() >= mList.size() ) {
                            return;
                        }
                        ReceiptItem item = mList.get(getAdapterPosition());
                        if (mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0) {
                            if (item.isSerialControl() || item.getPercentage() > 0 || item.isSetItem()) {
                                if (item.isSetItem()) {
                                    makeSnackBar("Quantity of item under a set is not changeable.");
                                } else if (item.isSerialControl()) {
                                    makeSnackBar("Quantity of serial-controlled item is not changeable");
                                } else {
                                    makeSnackBar("Quantity not changeable for this entry");
                                }
                            } else {
                                showQuantityDialog(getAdapterPosition());
                            }
                        } else {
                            showQuantityDialog(getAdapterPosition());
                        }
                    });
                }

                textDiscount = itemView.findViewById(R.id.receipt_discount);
                if (!mReceiptHeaderParcelable.isPaid()) {
                    textDiscount.setOnClickListener(view -> {
                        if (getAdapterPosition() >= mList.size() ) {
                            return;
                        }
                        showDiscountDialog(getAdapterPosition());
                    });
                }

                textAmount = itemView.findViewById(R.id.receipt_amount);

                textServiceBy = itemView.findViewById(R.id.receipt_service_by);
                if (!mReceiptHeaderParcelable.isPaid()) {
                    textServiceBy.setOnClickListener(view -> {
                        if (getAdapterPosition() >= mList.size() ) {
                            return;
                        }
                        // The shared position field is updated for every row, and serviceBy
                        // receives the tapped row's position.
                        position = getAdapterPosition();
                        serviceBy(getAdapterPosition());
                    });
                }

                textTax = itemView.findViewById(R.id.receipt_tax);
            }

            /**
             * Draws one full row: the saved width for both row parts and column weights from
             * preferences. Plain rows show an index, with '*' added when the line is saved (has a
             * pos detail UUID). The selected row is shown through the activated state.
             */
            public void bindData(int pos, int drawable_pos) {
                final ReceiptItem item = items.get(pos);

                // Get preferred width
                int width = mSharedPreferences.getInt(getString(R.string.saved_receipt_width), 1000);

                // Set widths for rows
                entryRow.getLayoutParams().width = width;
                entryRow2.getLayoutParams().width = width;

                // Set 1st entry
                if (drawable_pos == 0) {
                    if (TextUtils.isEmpty(item.getPosDetailUUID())) {
                        textIndex.setText(item.getIndex());
                    } else {
                        textIndex.setText(String.format(Locale.US, "%s*", item.getIndex()));
                    }
                }
                textItem.setText(item.getItem());
                textItem.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                        mSharedPreferences.getInt(getString(R.string.saved_receipt_item_width), 1)));
                textOption.setText(item.getOptionString());
                textOption.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                        mSharedPreferences.getInt(getString(R.string.saved_receipt_option_width), 1)));
                textSerial.setText(item.getSerial());
                textSerial.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                        mSharedPreferences.getInt(getString(R.string.saved_receipt_serial_width), 1)));
                textRemark.setText(item.getRemark());
                textRemark.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                    mSharedPreferences.getInt(getString(R.string.saved_receipt_remark_width), 2)));

                // Set 2nd entry
                textPrice.setText(item.getPriceDisplayString());
                textQuantity.setText(item.getQuantity());
                textDiscount.setText(String.format(Locale.US, "%s %%", item.getDiscountString()));
                textAmount.setText(FormatHelper.formatCurrencyDisplay(item.getAmount()));
                textServiceBy.setText(item.getServiceBy());
                textTax.setText(item.getTaxAmount());

                if (selectedItem.get(pos)) {
                    itemView.setActivated(true);
                } else {
                    itemView.setActivated(false);
                }
            };
        }

    }

    /**
     * Retained holder of screen state. It stores references, not copies, so after onCreate mList
     * and this fragment's line list are the same object.
     */
    public static class DataFragment extends Fragment {
        public static final String TAG = "data";
        private ReceiptHeaderParcelable receiptHeaderParcelable;
        private List<ReceiptItem> receiptItems;
        private CatalogView catalogView;
        private List<CrumbItem> crumbs;
        private String searchString;
        private ReceiptItemCatalogFragment.ItemSearchType searchType;
        private int selectedItemPosition;
        private int updatedItemPosition;
        private String waiter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retain this fragment across configuration changes
            setRetainInstance(true);
        }

        public ReceiptHeaderParcelable getReceiptHeaderParcelable() {
            return receiptHeaderParcelable;
        }

        public void setReceiptHeaderParcelable(ReceiptHeaderParcelable receiptHeaderParcelable) {
            this.receiptHeaderParcelable = receiptHeaderParcelable;
        }

        public List<ReceiptItem> getReceiptItems() {
            return receiptItems;
        }

        public void setReceiptItems(List<ReceiptItem> receiptItems) {
            this.receiptItems = receiptItems;
        }

        public int getSelectedItemPosition() {
            return selectedItemPosition;
        }

        public void setSelectedItemPosition(int position) {
            this.selectedItemPosition = position;
        }

        public List<CrumbItem> getCrumbs() {
            return crumbs;
        }

        public void setCrumbs(List<CrumbItem> crumbs) {
            this.crumbs = crumbs;
        }

        public CatalogView getCatalogView() {
            return catalogView;
        }

        public void setCatalogView(CatalogView catalogView) {
            this.catalogView = catalogView;
        }

        public String getWaiter() {
            return waiter;
        }

        public void setWaiter(String waiter) {
            this.waiter = waiter;
        }

        public String getSearchString() {
            return searchString;
        }

        public void setSearchString(String searchString) {
            this.searchString = searchString;
        }

        public ReceiptItemCatalogFragment.ItemSearchType getSearchType() {
            return searchType;
        }

        public void setSearchType(ReceiptItemCatalogFragment.ItemSearchType searchType) {
            this.searchType = searchType;
        }
    }

    /**
     * Inflates the receipt layout and exposes its views as public fields that the activity reads
     * and changes directly. The order buttons start disabled and turn on 1000 ms after the view is
     * created, and the payment button is hidden when payments are off.
     */
    public static class ReceiptFragment extends Fragment {
        public static final String TAG = "fragment";

        public View mLayoutBase;
        public TextView mTextReceiptNumber;
        public TextView mTextLayoutNumber;
        public TextView mTextCrumb;
        public View mViewCategory;
        public ProgressBar mProgressCategory;
        public Spinner mSpinnerCategory;
        public Spinner mSpinnerSubCategory;
        public View mViewItem;
        public ProgressBar mProgressItem;
        public Spinner mSpinnerItem;
        public View mViewButton;
        public Button mButtonDelete;
        public Button mButtonSelect;
        public Button mButtonEdit;
        public Button mButtonExtras;
        public Button mButtonVehicle;
        public Button mButtonOpenedBy;
        public ProgressBar mProgressOrder;
        public Button mButtonOrder;
        public ProgressBar mProgressOrderAll;
        public Button mButtonOrderAll;
        public ProgressBar mProgressPayment;
        public Button mButtonPayment;
        public ProgressBar mProgressPrintReceipt;
        public Button mButtonPrintReceipt;
        public Button mButtonScan;
        public Button mButtonVoid;
        public View mHeader;
        public TextView mHeaderItem;
        public TextView mHeaderOption;
        public TextView mHeaderRemark;
        public TextView mHeaderQuantity;
        public TextView mHeaderPrice;
        public TextView mHeaderSerial;
        public View mViewDisable;

        public RecyclerView mRecyclerView;
        public TextView mTotalAmount;
        public ProgressBar mProgressCatalog;

        public ReceiptFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragment_receipt, container, false);

            mLayoutBase = rootView.findViewById(R.id.receipt_base_layout);
            mTextReceiptNumber = rootView.findViewById(R.id.receipt_receipt_number);
            mTextLayoutNumber = rootView.findViewById(R.id.receipt_layout_number);
            mTextCrumb = rootView.findViewById(R.id.textCrumb);
            mViewCategory = rootView.findViewById(R.id.receipt_layout_category);
            mProgressCategory = rootView.findViewById(R.id.progressCategory);
            mSpinnerCategory = rootView.findViewById(R.id.spinCat);
            mSpinnerSubCategory = rootView.findViewById(R.id.spinSubCat);
            mViewItem = rootView.findViewById(R.id.receipt_layout_item);
            mProgressItem = rootView.findViewById(R.id.progressItem);
            mSpinnerItem = rootView.findViewById(R.id.spinItem);
            mViewButton = rootView.findViewById(R.id.receipt_layout_button);
            mButtonDelete = rootView.findViewById(R.id.btnDelete);
            mButtonSelect = rootView.findViewById(R.id.btnSelect);
            mButtonEdit = rootView.findViewById(R.id.btnEdit);
            mButtonExtras = rootView.findViewById(R.id.receipt_show_extras);
            mButtonVehicle = rootView.findViewById(R.id.receipt_set_vehicle);
            mButtonOpenedBy = rootView.findViewById(R.id.button_opened_by);
            mProgressOrder = rootView.findViewById(R.id.progress_order);
            mButtonOrder = rootView.findViewById(R.id.btnOrder);
            mButtonOrder.setEnabled(false);
            mProgressOrderAll = rootView.findViewById(R.id.progress_order_all);
            mButtonOrderAll = rootView.findViewById(R.id.btnOrderAll);
            mButtonOrderAll.setEnabled(false);
            mProgressPayment = rootView.findViewById(R.id.progress_payment);
            mButtonPayment = rootView.findViewById(R.id.btnPayment);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            if (!prefs.getBoolean(getString(R.string.saved_enable_payment), true)) {
                mButtonPayment.setVisibility(View.GONE);
            }
            mProgressPrintReceipt = rootView.findViewById(R.id.progress_print_receipt);
            mButtonPrintReceipt = rootView.findViewById(R.id.btnPrintReceipt);
            mButtonScan = rootView.findViewById(R.id.btnScan);
            mButtonVoid = rootView.findViewById(R.id.receipt_void);
            generateItemListHeader(rootView);
            mRecyclerView = rootView.findViewById(android.R.id.list);
            mTotalAmount = rootView.findViewById(R.id.receipt_total_amount);
            mProgressCatalog = rootView.findViewById(R.id.progress_item_catalog);

            // Click-blocking overlay: hidden when firstRun is set, shown otherwise
            mViewDisable = rootView.findViewById(R.id.view_disable);
            if (firstRun) {
                mViewDisable.setOnClickListener((view) -> {});
                mViewDisable.setVisibility(View.GONE);
            } else {
                mViewDisable.setVisibility(View.VISIBLE);
            }

            // Re-enables both order buttons one second after creation.
            new Handler().postDelayed(() -> {
                mButtonOrder.setEnabled(true);
                mButtonOrderAll.setEnabled(true);
            }, 1000);

            return rootView;
        }

        /**
         * Rebuilds the column header for the compact or full layout: compact has quantity and
         * price columns, and full has a serial column. It then sizes the columns.
         */
        public void generateItemListHeader(View rootView) {
            ViewGroup headerView = rootView.findViewById(R.id.fragment_receipt_item_list_header);
            headerView.removeAllViews();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            boolean isCompact = prefs.getBoolean(getString(R.string.pref_receipt_compact_layout), false);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(isCompact ?
                            R.layout.fragment_receipt_item_list_header_compact :
                            R.layout.fragment_receipt_item_list_header,
                    headerView, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            headerView.addView(view);
            mHeader = headerView;
            mHeaderItem = rootView.findViewById(R.id.list_header_item);
            mHeaderOption = rootView.findViewById(R.id.list_header_option);
            mHeaderRemark = rootView.findViewById(R.id.list_header_remark);
            if (isCompact) {
                mHeaderQuantity = rootView.findViewById(R.id.list_header_quantity);
                mHeaderPrice = rootView.findViewById(R.id.list_header_price);
            } else {
                mHeaderSerial = rootView.findViewById(R.id.list_header_serial);
            }
            updateHeaderWidth();
        }

        /**
         * Applies the same width and weight preferences as the row holders, with the same
         * defaults, so the header lines up with the rows.
         */
        public void updateHeaderWidth() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            boolean isCompact = prefs.getBoolean(getString(R.string.pref_receipt_compact_layout), false);
            int width = prefs.getInt(getString(R.string.saved_receipt_width), 1000);
            mHeader.getLayoutParams().width = width;
            int weight = prefs.getInt(getString(R.string.saved_receipt_item_width), 1);
            mHeaderItem.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
            weight = prefs.getInt(getString(R.string.saved_receipt_option_width), 1);
            mHeaderOption.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
            weight = prefs.getInt(getString(R.string.saved_receipt_remark_width), 2);
            mHeaderRemark.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
            if (isCompact) {
                weight = prefs.getInt(getString(R.string.saved_receipt_quantity_width), 1);
                mHeaderQuantity.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
                weight = prefs.getInt(getString(R.string.saved_receipt_price_width), 1);
                mHeaderPrice.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
            } else {
                weight = prefs.getInt(getString(R.string.saved_receipt_serial_width), 1);
                mHeaderSerial.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));

            }
        }
    }
}
