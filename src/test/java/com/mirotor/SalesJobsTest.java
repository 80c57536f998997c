package com.mirotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.database.DatabaseHelper;
import com.mirotor.helper.DayFragment;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.MiroTorApplication;
import com.mirotor.helper.PrinterHelper;
import com.mirotor.helper.TCPHelper;
import com.mirotor.parcelable.ReceiptHeaderParcelable;
import com.mirotor.stubs.BackendServer;
import com.mirotor.stubs.PrinterServer;
import com.mirotor.stubs.TerminalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Sales jobs J32-J42 (without J35): the receipt screen and the screens it opens, in client mode
 * against the terminal stand-in and standalone on the local schema, with the printer stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesJobsTest {

    private static final String ADMIN_UUID = "6f1d2a40-0001-4000-8000-000000000001";
    private static final String WAITER_UUID = "6f1d2a40-0001-4000-8000-000000000002";
    private static final String COMPANY = "1001";
    private static final String FRIED_RICE = "5b0e7c10-0008-4000-8000-000000000003";
    private static final String TAN_MEI_LING = "5b0e7c10-000a-4000-8000-000000000001";

    private TerminalServer terminal;
    private PrinterServer printer;
    private BackendServer backend;
    private final Map<Activity, Intent> started = new HashMap<>();
    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();
    private ReceiptItemCatalogActivity items;

    @After
    public void stopHosts() {
        // The app's requests still under way finish before the hosts go (the tasks share one
        // serial executor with the next test).
        until(() -> TCPHelper.sAsyncTasks.stream().allMatch(task -> task.getStatus() == AsyncTask.Status.FINISHED));
        if (terminal != null) terminal.stop();
        if (printer != null) printer.stop();
        if (backend != null) backend.stop();
    }

    // J32 client on a phone-size screen: items and a set from the catalogue screens, item with
    // options, quantity, discount, remark, service-by, price, delete; the total follows.
    @Test
    public void j32BuildReceiptClient() throws Exception {
        client();
        ReceiptActivity receipt = newReceipt();

        pick(receipt, "Food");
        pick(receipt, "Fried Rice");
        until(() -> rows(receipt) == 1);
        assertEquals("8.50", total(receipt));

        addWingsWithFirstOption(receipt);
        until(() -> rows(receipt) == 2);
        assertEquals("Extra Spicy", text(receipt, 1, R.id.receipt_option));
        assertEquals("12.50", text(receipt, 1, R.id.receipt_price));

        // Quantity 2 on Fried Rice: the row is asked for again and comes back last.
        cell(receipt, 0, R.id.receipt_quantity).performClick();
        answer("2");
        until(() -> rows(receipt) == 2 && text(receipt, 1, R.id.receipt_item).equals("Fried Rice"));
        assertEquals("2.0", text(receipt, 1, R.id.receipt_quantity));
        assertEquals("29.50", total(receipt));

        // 10 % off the second row (Fried Rice), a remark and a server on the first.
        cell(receipt, 1, R.id.receipt_discount).performClick();
        answer("10");
        assertEquals("15.30", text(receipt, 1, R.id.receipt_amount));
        assertEquals("12.50", text(receipt, 0, R.id.receipt_amount));
        cell(receipt, 0, R.id.receipt_remark).performClick();
        answer("No onion");
        assertEquals("No onion", text(receipt, 0, R.id.receipt_remark));
        cell(receipt, 0, R.id.receipt_service_by).performClick();
        MemberListActivity members = open(receipt, MemberListActivity.class);
        cell(list(members), 1, View.NO_ID).performClick();
        members.updateMembers(null);
        back(receipt, members);
        assertEquals("waiter", text(receipt, 0, R.id.receipt_service_by));

        // A new price for the first row through Edit and the item details screen.
        select(receipt, 0);
        receipt.findViewById(R.id.btnEdit).performClick();
        ReceiptItemDetailsActivity details = open(receipt, ReceiptItemDetailsActivity.class);
        EditText price = details.findViewById(R.id.edit_item_price);
        until(() -> !price.getText().toString().isEmpty() && !details.findViewById(R.id.progress_item).isShown());
        price.setText("11.00");
        // A cleared quantity keeps the row's quantity.
        ((EditText) details.findViewById(R.id.edit_quantity)).setText("");
        details.saveItem(null);
        back(receipt, details);
        assertEquals("11.00", text(receipt, 0, R.id.receipt_price));
        assertEquals("1.0", text(receipt, 0, R.id.receipt_quantity));
        assertEquals("2.0", text(receipt, 1, R.id.receipt_quantity));
        assertEquals("26.30", total(receipt));

        // Select the second row and delete it.
        select(receipt, 1);
        receipt.findViewById(R.id.btnDelete).performClick();
        assertEquals(1, rows(receipt));
        assertEquals("Chicken Wings", text(receipt, 0, R.id.receipt_item));
        assertEquals("11.00", total(receipt));

        // A set from the set catalogue screen: its header carries the price, its items follow.
        assertTrue(button(receipt, "Sets").isShown());
        addTheOnlySet(receipt);
        until(() -> rows(receipt) == 4);
        assertEquals("Lunch Set", text(receipt, 1, R.id.receipt_item));
        assertEquals("Fried Rice", text(receipt, 2, R.id.receipt_item));
        assertEquals("Iced Lemon Tea", text(receipt, 3, R.id.receipt_item));
        assertEquals("21.00", total(receipt));

        // Fried Rice by its manufacturing code, typed in the catalogue's search.
        button(receipt, "Items").performClick();
        ReceiptItemCatalogActivity search = open(receipt, ReceiptItemCatalogActivity.class);
        ((Spinner) search.findViewById(R.id.receipt_item_catalog_search_type)).setSelection(1);
        ShadowLooper.idleMainLooper();
        ((EditText) search.findViewById(R.id.receipt_item_catalog_search_string)).setText("8880001");
        until(search::isFinishing);
        back(receipt, search);
        until(() -> rows(receipt) == 5);
        assertEquals("Fried Rice", text(receipt, 4, R.id.receipt_item));
        assertEquals("29.50", total(receipt));
    }

    // J32 standalone: catalogue items from the local tables, the service-charge line, quantity
    // and options.
    @Test
    public void j32BuildReceiptStandalone() throws Exception {
        standalone();
        // At most two Fried Rice: the quantity edit below reaches the limit and stays within it.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("UPDATE inventoryitem SET qty_limit = 2 WHERE itemuuid = ?", new Object[]{FRIED_RICE});
        db.close();
        ReceiptActivity receipt = newReceipt();
        // The service-charge line is switched on in the receipt settings.
        shadowOf(receipt).clickMenuItem(R.id.action_settings);
        ReceiptSettingsActivity settings = open(receipt, ReceiptSettingsActivity.class);
        preference((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content),
                "Service Charge Line").performClick();
        settings.onBackPressed();
        back(receipt, settings);
        pick(receipt, "Meals");
        pick(receipt, "M001");
        until(() -> rows(receipt) == 2);
        assertEquals("Service Charges", text(receipt, 1, R.id.receipt_item));
        assertEquals("0.99", text(receipt, 1, R.id.receipt_amount));
        assertEquals("10.89", total(receipt));

        // Quantity through Edit and the item details screen (standalone runs as the oldest
        // terminal version, whose quantity cell takes no taps). The settings screen stored its
        // default price-change authorisation, so Edit asks for an admin.
        select(receipt, 0);
        receipt.findViewById(R.id.btnEdit).performClick();
        login("admin", "1234");
        ReceiptItemDetailsActivity details = open(receipt, ReceiptItemDetailsActivity.class);
        // A part quantity stays as typed when the screen pauses and comes back.
        ((EditText) details.findViewById(R.id.edit_quantity)).setText("2.5");
        screens.get(details).pause().resume();
        assertEquals("2.5", ((EditText) details.findViewById(R.id.edit_quantity)).getText().toString());
        ((EditText) details.findViewById(R.id.edit_quantity)).setText("2");
        details.saveItem(null);
        back(receipt, details);
        assertEquals("2.0", text(receipt, 0, R.id.receipt_quantity));
        assertEquals("21.78", total(receipt));

        // The catalogue starts again at the top after the details screen.
        pick(receipt, "Drinks");
        pick(receipt, "D001");
        until(() -> rows(receipt) == 3);
        cell(receipt, 1, R.id.receipt_option).performClick();
        ItemOptionActivity options = open(receipt, ItemOptionActivity.class);
        until(() -> list(options).getAdapter().getItemCount() == 2);
        cell(list(options), 0, View.NO_ID).performClick();
        cell(list(options), 1, View.NO_ID).performClick();
        options.findViewById(R.id.xpressmenu_action_confirm).performClick();
        back(receipt, options);
        assertEquals("Less Ice, Extra Lemon", text(receipt, 1, R.id.receipt_option));
        assertEquals("6.00", text(receipt, 1, R.id.receipt_amount));
        assertEquals("28.38", total(receipt));

        // The next item, with a row with options on the receipt, keeps that row's options as
        // they read.
        pick(receipt, "Drinks");
        pick(receipt, "D002");
        until(() -> rows(receipt) == 4);
        assertEquals("Less Ice, Extra Lemon", text(receipt, 1, R.id.receipt_option));

        // The synced Lunch Set from the set catalogue screen: its own item carries the price, its
        // two items follow; the service-charge line stays last.
        addTheOnlySet(receipt);
        until(() -> rows(receipt) == 7);
        assertEquals("S001", text(receipt, 3, R.id.receipt_item));
        assertEquals("12.00", text(receipt, 3, R.id.receipt_amount));
        assertEquals("D001|0.00|M001|0.00", text(receipt, 4, R.id.receipt_item) + "|" + text(receipt, 4, R.id.receipt_amount)
                + "|" + text(receipt, 5, R.id.receipt_item) + "|" + text(receipt, 5, R.id.receipt_amount));
        assertEquals("45.76", total(receipt));
    }

    // J33 client: a new order, then an update and Order All; the kitchen slip goes to the
    // Bluetooth printer and the network printer.
    @Test
    public void j33SendAndUpdateOrderClient() throws Exception {
        client();
        ReceiptActivity receipt = newReceipt();
        pick(receipt, "Food");
        pick(receipt, "Fried Rice");
        until(() -> rows(receipt) == 1);

        until(() -> receipt.findViewById(R.id.btnOrder).isEnabled());
        receipt.findViewById(R.id.btnOrder).performClick();
        until(() -> "Order sent. Receipt R1001 created.".equals(message()));
        until(() -> rows(receipt) == 1 && text(receipt, 0, R.id.index).equals("1*"));
        assertTrue(((TextView) receipt.findViewById(R.id.receipt_receipt_number)).getText().toString().contains("R1001"));
        until(() -> bluetooth().contains("Fried Rice"));
        until(() -> printer.jobs().size() == 1 && printer.jobs().get(0).length > 0);

        pick(receipt, "Food");
        pick(receipt, "Chicken Wings");
        ItemOptionActivity options = open(receipt, ItemOptionActivity.class);
        options.findViewById(R.id.xpressmenu_action_confirm).performClick();
        back(receipt, options);
        until(() -> rows(receipt) == 2);
        receipt.findViewById(R.id.btnOrder).performClick();
        until(() -> "Order sent. Receipt R1001 updated.".equals(message()));
        until(() -> rows(receipt) == 2 && text(receipt, 1, R.id.index).equals("2*"));

        // Order All shows once the order is sent.
        assertTrue(receipt.findViewById(R.id.btnOrderAll).isShown());
        until(() -> receipt.findViewById(R.id.btnOrderAll).isEnabled());
        receipt.findViewById(R.id.btnOrderAll).performClick();
        until(() -> printer.jobs().size() == 3);
        assertEquals("20.50", total(receipt));
    }

    // J33 standalone: the order saved in the local tables, the screen reopened on it, an update
    // and Order All; the kitchen slip goes to the printer of the item's category.
    @Test
    public void j33SendAndUpdateOrderStandalone() throws Exception {
        standalone();
        // The company's overall service charge, a fixed 5 for the whole receipt, as the sync stores it.
        SQLiteDatabase conf = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        LocalTables.insert(conf, "configuration", "configuration_key", "enable_srvc_charge", "configuration_value", "true", "companyid", COMPANY);
        LocalTables.insert(conf, "configuration", "configuration_key", "overall_srvc_charge", "configuration_value", "5", "companyid", COMPANY);
        ReceiptActivity first = newReceipt();
        pick(first, "Meals");
        pick(first, "M001");
        until(() -> rows(first) == 1);
        until(() -> first.findViewById(R.id.btnOrder).isEnabled());
        first.findViewById(R.id.btnOrder).performClick();
        until(() -> "Order sent. Receipt S1001 created.".equals(message()));
        until(() -> printer.jobs().size() == 1 && kitchen(0).contains("Fried Rice"));
        assertTrue(bluetooth().contains("M001"));

        ReceiptActivity receipt = reopened(first);
        until(() -> rows(receipt) == 1);
        assertEquals("1*", text(receipt, 0, R.id.index));
        assertTrue(receipt.findViewById(R.id.btnOrderAll).isShown());

        pick(receipt, "Drinks");
        pick(receipt, "D001");
        until(() -> rows(receipt) == 2);
        until(() -> receipt.findViewById(R.id.btnOrder).isEnabled());
        receipt.findViewById(R.id.btnOrder).performClick();
        // A slip for each category of the order.
        until(() -> printer.jobs().size() == 3 && (kitchen(1) + kitchen(2)).contains("Iced Lemon Tea"));
        until(() -> "Receipt has been updated".equals(snackbar(receipt)));

        until(() -> receipt.findViewById(R.id.btnOrderAll).isEnabled());
        receipt.findViewById(R.id.btnOrderAll).performClick();
        until(() -> printer.jobs().size() == 5 && (kitchen(3) + kitchen(4)).contains("Fried Rice")
                && (kitchen(3) + kitchen(4)).contains("Iced Lemon Tea"));
        SQLiteDatabase db = new DatabaseHelper(receipt).getReadableDatabase();
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "posdetail"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "pos", "transno = ?", new String[]{"S1001"}));
        // The charge is added once, as an amount: 9.90 + 4.50 + 5.
        assertEquals("19.4", DatabaseUtils.stringForQuery(db, "SELECT amount FROM pos_payment WHERE transno = 'S1001'", null));
    }

    // J34 client: customer, pax, status, table and service-charge switch from the extras screen
    // reach the receipt and come back when the extras are opened again; the new customer's
    // prices are loaded, the rows keep their options.
    @Test
    public void j34ReceiptExtrasClient() throws Exception {
        client();
        ReceiptActivity receipt = newReceipt();
        pick(receipt, "Food");
        pick(receipt, "Fried Rice");
        until(() -> rows(receipt) == 1);
        cell(receipt, 0, R.id.receipt_quantity).performClick();
        answer("2");
        until(() -> rows(receipt) == 1 && text(receipt, 0, R.id.receipt_quantity).equals("2.0"));
        addWingsWithFirstOption(receipt);
        until(() -> rows(receipt) == 2);

        receipt.findViewById(R.id.receipt_show_extras).performClick();
        ReceiptExtraActivity extras = open(receipt, ReceiptExtraActivity.class);
        Spinner customer = extras.findViewById(R.id.spinner_customer);
        until(() -> customer.getAdapter() != null && customer.getAdapter().getCount() == 3);
        customer.setSelection(2);
        ((EditText) extras.findViewById(R.id.edit_pax)).setText("4");
        ((Spinner) extras.findViewById(R.id.spinner_status)).setSelection(1);
        ((CompoundButton) extras.findViewById(R.id.switch_service_charge_enable)).setChecked(false);
        extras.findViewById(R.id.receipt_extra_table).performClick();
        LayoutActivity tables = open(extras, LayoutActivity.class);
        table(tables, "2").performClick();
        back(extras, tables);
        until(() -> "T2".contentEquals(((TextView) extras.findViewById(R.id.receipt_extra_table)).getText()));
        extras.updateExtras(null);
        back(receipt, extras);

        // A new customer: the terminal keeps its own price of Chicken Wings for Ben Lim.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Customer updated", String.valueOf(shadowOf(question).getTitle()));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> rows(receipt) == 2 && "11.50".equals(text(receipt, 1, R.id.receipt_price)));
        assertEquals("Extra Spicy", text(receipt, 1, R.id.receipt_option));
        assertEquals("Fried Rice", text(receipt, 0, R.id.receipt_item));
        assertEquals("2.0", text(receipt, 0, R.id.receipt_quantity));
        assertEquals("28.50", total(receipt));
        assertEquals("Table Name : T2", ((TextView) receipt.findViewById(R.id.receipt_layout_number)).getText().toString());

        receipt.findViewById(R.id.receipt_show_extras).performClick();
        ReceiptExtraActivity again = open(receipt, ReceiptExtraActivity.class);
        Spinner customerAgain = again.findViewById(R.id.spinner_customer);
        until(() -> customerAgain.getAdapter() != null && customerAgain.getAdapter().getCount() == 3);
        assertEquals("Ben Lim", customerAgain.getSelectedItem());
        assertEquals("4", ((EditText) again.findViewById(R.id.edit_pax)).getText().toString());
        assertEquals("Dine In", ((Spinner) again.findViewById(R.id.spinner_status)).getSelectedItem());
        assertEquals("T2", ((TextView) again.findViewById(R.id.receipt_extra_table)).getText().toString());
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_service_charge_enable)).isChecked());
    }

    // J37 client: the terminal's payment information, the amount tendered, the receipt paid and
    // printed.
    @Test
    public void j37PaymentClient() throws Exception {
        client();
        ReceiptActivity receipt = orderedClient();

        assertTrue(receipt.findViewById(R.id.btnPayment).isShown());
        receipt.findViewById(R.id.btnPayment).performClick();
        PaymentActivity payment = open(receipt, PaymentActivity.class);
        assertEquals("8.50", ((TextView) payment.findViewById(R.id.payment_balance)).getText().toString());
        ((EditText) payment.findViewById(R.id.payment_tendered)).setText("10");
        assertEquals("1.50", ((TextView) payment.findViewById(R.id.payment_change)).getText().toString());
        payment.findViewById(R.id.payment_done).performClick();
        back(receipt, payment);

        until(() -> dialog("Payment Complete") != null);
        assertEquals(0, rows(receipt));
        until(() -> dialog("Print Preview") != null);
        AlertDialog preview = dialog("Print Preview");
        assertTrue(previewed(preview).contains("Paid 8.50"));
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> bluetooth().contains("Change") && printer.jobs().size() == 2);
        assertEquals("Print request sent.", message());

        // the terminal's receipt list has the payment
        RecyclerView receipts = menu(ReceiptListActivity.class, "Receipts").findViewById(R.id.receipt_list_list);
        until(() -> receipts.getAdapter().getItemCount() == 1);
        assertEquals("8.50", text(receipts, 0, R.id.receipt_paid_amount));
    }

    // J38 client: print and reprint an ordered receipt; the terminal's receipt text reaches the
    // Bluetooth and the network printer, and the receipt stays on the screen.
    @Test
    public void j38PrintReceiptClient() throws Exception {
        client();
        ReceiptActivity receipt = orderedClient();

        for (int copy = 1; copy <= 2; copy++) {
            int jobs = printer.jobs().size();
            assertTrue(receipt.findViewById(R.id.btnPrintReceipt).isShown());
            until(() -> receipt.findViewById(R.id.btnPrintReceipt).isEnabled());
            receipt.findViewById(R.id.btnPrintReceipt).performClick();
            until(() -> dialog("Print Preview") != null);
            AlertDialog preview = dialog("Print Preview");
            assertTrue(previewed(preview).contains("Fried Rice x1.0 8.50"));
            preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            until(() -> printer.jobs().size() == jobs + 1);
        }
        assertEquals(2, bluetooth().split("Receipt No", -1).length - 1);
        assertEquals(1, rows(receipt));
    }

    // J37 standalone, the way through as a user: login and Data Sync, a new receipt with two items
    // ordered, payment by card; the receipt is marked paid in the local tables with its type and
    // printed, and the menu's Tables shows the synced floor plan.
    @Test
    public void j37PaymentStandalone() throws Exception {
        standalone();
        ReceiptActivity receipt = orderedStandalone("Drinks", "D001");

        assertTrue(receipt.findViewById(R.id.btnPayment).isShown());
        receipt.findViewById(R.id.btnPayment).performClick();
        PaymentActivity payment = open(receipt, PaymentActivity.class);
        assertEquals("14.40", ((TextView) payment.findViewById(R.id.payment_balance)).getText().toString());
        ((EditText) payment.findViewById(R.id.payment_tendered)).setText("20");
        payment.findViewById(R.id.payment_payment_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Credit Card", ((TextView) payment.findViewById(R.id.payment_type)).getText().toString());
        payment.findViewById(R.id.payment_done).performClick();
        back(receipt, payment);

        until(() -> dialog("Payment Complete") != null);
        assertEquals(0, rows(receipt));
        SQLiteDatabase db = new DatabaseHelper(receipt).getReadableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "pos_payment", "transno = ? AND paidamount >= amount", new String[]{"S1001"}));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "pos_payment_hist", "payment_type = 2 AND payment_type_name = 'Credit Card'", null));
        // The receipt to the network printer, and its cash drawer opens (ESC p): two connections,
        // whose bytes may land in either order.
        until(() -> printer.jobs().size() == 4 && (kitchen(2) + kitchen(3)).contains("14.40")
                && (kitchen(2).startsWith("\u001bp") || kitchen(3).startsWith("\u001bp")));
        assertTrue((kitchen(2) + kitchen(3)).contains("Receipt No."));
        assertTrue(bluetooth().contains("Receipt No."));
        LayoutActivity tables = menu(LayoutActivity.class, "Tables");
        for (String number : new String[]{"1", "2", "3"}) assertTrue(table(tables, number).isShown());
    }

    // J38 standalone: print and reprint a saved receipt from the local tables.
    @Test
    public void j38PrintReceiptStandalone() throws Exception {
        standalone();
        ReceiptActivity receipt = orderedStandalone();

        for (int copy = 1; copy <= 2; copy++) {
            int jobs = printer.jobs().size();
            assertTrue(receipt.findViewById(R.id.btnPrintReceipt).isShown());
            receipt.findViewById(R.id.btnPrintReceipt).performClick();
            // The receipt and the cash drawer, each on its own connection.
            until(() -> printer.jobs().size() == jobs + 2
                    && (kitchen(jobs) + kitchen(jobs + 1)).contains("Fried Rice") && (kitchen(jobs) + kitchen(jobs + 1)).contains("9.90"));
        }
        assertEquals(2, bluetooth().split("Receipt No", -1).length - 1);
        assertEquals(1, rows(receipt));
    }

    // J39: void a paid receipt opened from the receipt list: admin login, goods returned, refund
    // from petty cash, reason; the receipt is void in the local tables and the screen cleared.
    @Test
    public void j39VoidReceipt() throws Exception {
        standalone();
        ReceiptActivity ordered = orderedStandalone();
        ordered.findViewById(R.id.btnPayment).performClick();
        PaymentActivity payment = open(ordered, PaymentActivity.class);
        payment.findViewById(R.id.payment_exact_amount).performClick();
        payment.findViewById(R.id.payment_done).performClick();
        back(ordered, payment);
        until(() -> dialog("Payment Complete") != null);

        ReceiptListActivity list = menu(ReceiptListActivity.class, "Receipts");
        RecyclerView receipts = list.findViewById(R.id.receipt_list_list);
        until(() -> receipts.getAdapter().getItemCount() == 1);
        cell(receipts, 0, View.NO_ID).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_details));
        ReceiptActivity receipt = show(ReceiptActivity.class, shadowOf(list).getNextStartedActivity());
        until(() -> rows(receipt) == 1);

        assertTrue(receipt.findViewById(R.id.receipt_void).isShown());
        receipt.findViewById(R.id.receipt_void).performClick();
        confirm("Are you sure?");
        login("admin", "1234");
        confirm("Has the customer returned all the goods?");
        confirm("Please confirm that all goods have been returned");
        confirm("Are you sure?");
        AlertDialog refund = dialog("Do you want to refund the customer (S1001)");
        ((CompoundButton) shadowOf(refund).getView()).setChecked(true);
        confirm("Do you want to refund the customer (S1001)");
        answer("Customer changed mind");

        until(() -> "Receipt successfully voided".equals(snackbar(receipt)));
        assertEquals(0, rows(receipt));
        SQLiteDatabase db = new DatabaseHelper(receipt).getReadableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "pos",
                "transno = ? AND status = 'Void' AND void_reason = ? AND refund = '1'", new String[]{"S1001", "Customer changed mind"}));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "pos_ext", "adminuuid = ?", new String[]{"1"}));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "inventoryitem_transaction",
                "itemuuid = ? AND itemqty = 1 AND description LIKE 'Item returned from voided receipt%'", new String[]{FRIED_RICE}));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "generalledger",
                "dr = 9.9 AND description = ?", new String[]{"Cash Out from P.O.S - Void-S1001"}));
    }

    // J41 standalone: the receipt list pages by 40, opens a receipt, and searches.
    @Test
    public void j41ReceiptListStandalone() throws Exception {
        standalone();
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        String today = FormatHelper.DATE_SERVER.format(new Date()).substring(0, 10);
        for (int i = 1; i <= 40; i++) {
            String number = String.format(Locale.US, "S%04d", i);
            LocalTables.insert(db, "pos", "posuuid", "r" + i, "companyid", COMPANY, "transno", number, "transdate", today + " 08:00:00",
                    "status", "None", "customeruuid", i == 7 ? TAN_MEI_LING : "");
            LocalTables.insert(db, "pos_payment", "posuuid", "r" + i, "transno", number, "companyid", COMPANY, "payment_type", "1",
                    "amount", "10", "paidamount", "10");
        }
        ReceiptActivity ordered = orderedStandalone();
        ordered.finish();

        ReceiptListActivity list = menu(ReceiptListActivity.class, "Receipts");
        RecyclerView receipts = list.findViewById(R.id.receipt_list_list);
        until(() -> receipts.getAdapter().getItemCount() == 40);
        Menu options = shadowOf(list).getOptionsMenu();
        assertTrue(options.findItem(R.id.action_page_next).isEnabled());
        select(list, options, R.id.action_page_next);
        until(() -> receipts.getAdapter().getItemCount() == 1);
        assertEquals("S1001", text(receipts, 0, R.id.receipt_transaction_number));
        select(list, options, R.id.action_page_previous);
        until(() -> receipts.getAdapter().getItemCount() == 40);
        assertTrue(options.findItem(R.id.action_page_next).isEnabled());

        // Open S1001 from the second page.
        select(list, options, R.id.action_page_next);
        until(() -> receipts.getAdapter().getItemCount() == 1);
        cell(receipts, 0, View.NO_ID).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_details));
        Intent details = shadowOf(list).getNextStartedActivity();
        ReceiptActivity receipt = show(ReceiptActivity.class, details);
        until(() -> rows(receipt) == 1);
        assertEquals("M001", text(receipt, 0, R.id.receipt_item));
        assertTrue(((TextView) receipt.findViewById(R.id.receipt_receipt_number)).getText().toString().contains("S1001"));

        // Search by customer name, from the first page.
        screens.get(receipt).pause().stop();
        select(list, options, R.id.action_page_previous);
        select(list, options, R.id.action_search);
        ShadowLooper.idleMainLooper();
        ReceiptListSearchFragment search = (ReceiptListSearchFragment) list.getSupportFragmentManager()
                .findFragmentByTag(ReceiptListSearchFragment.TAG);
        EditText customer = field(search.getView(), "Customer Name");
        customer.setText("Tan Mei Ling");
        search.getView().findViewById(R.id.receipt_list_search_button).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView found = list.findViewById(R.id.receipt_list_list);
        until(() -> found.getAdapter().getItemCount() == 1);
        assertEquals("S0007", text(found, 0, R.id.receipt_transaction_number));
        assertEquals("Tan Mei Ling", text(found, 0, R.id.receipt_customer));

        // S0007 is paid: it opens to show its payment, without the order buttons.
        cell(found, 0, View.NO_ID).performLongClick();
        PopupMenu paidPopup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(paidPopup).getOnMenuItemClickListener().onMenuItemClick(paidPopup.getMenu().findItem(R.id.action_details));
        ReceiptActivity paid = show(ReceiptActivity.class, shadowOf(list).getNextStartedActivity());
        assertFalse(paid.findViewById(R.id.btnOrder).isShown());
        assertEquals("Show Payment", ((TextView) paid.findViewById(R.id.btnPayment)).getText().toString());

        // The same search by payment type: S0007 was paid in cash, not by credit card.
        screens.get(paid).pause().stop();
        for (int type : new int[]{2, 1}) { // Credit Card, then Cash
            select(list, options, R.id.action_search);
            ShadowLooper.idleMainLooper();
            ((Spinner) search.getView().findViewById(R.id.form_detail_spinner_value)).setSelection(type);
            search.getView().findViewById(R.id.receipt_list_search_button).performClick();
            ShadowLooper.idleMainLooper();
            RecyclerView byType = list.findViewById(R.id.receipt_list_list);
            until(() -> byType.getAdapter().getItemCount() == (type == 1 ? 1 : 0));
        }
        assertEquals("S0007", text(list.findViewById(R.id.receipt_list_list), 0, R.id.receipt_transaction_number));
        assertEquals("Cash", text(list.findViewById(R.id.receipt_list_list), 0, R.id.receipt_payment_type));
    }

    // J40: scan a manufacturing-code barcode and a serial through the scanner app; both items land
    // on the receipt, the serial item with its serial.
    @Test
    public void j40ScanBarcodeAndSerial() throws Exception {
        client();
        ReceiptActivity receipt = newReceipt();
        assertTrue(receipt.findViewById(R.id.btnScan).isShown());
        receipt.findViewById(R.id.btnScan).performClick();
        BarcodeActivity barcode = open(receipt, BarcodeActivity.class);
        ListView scanned = barcode.findViewById(android.R.id.list);

        scan(barcode, "8880002");
        until(() -> scanned.getAdapter().getCount() == 1);
        scan(barcode, "SN-0001");
        until(() -> scanned.getAdapter().getCount() == 2);
        shadowOf(barcode).clickMenuItem(R.id.action_ok);
        back(receipt, barcode);

        until(() -> rows(receipt) == 2);
        Map<String, String> serials = new HashMap<>();
        for (int row = 0; row < 2; row++) serials.put(text(receipt, row, R.id.receipt_item), text(receipt, row, R.id.receipt_serial));
        assertEquals("", serials.get("Chicken Wings"));
        assertEquals("SN-0001", serials.get("Gift Voucher"));
        assertEquals("62.00", total(receipt));
    }

    // J34 standalone: customers and tables from the local tables; the order keeps customer, pax,
    // status and table.
    @Test
    public void j34ReceiptExtrasStandalone() throws Exception {
        standalone();
        ReceiptActivity receipt = newReceipt();
        pick(receipt, "Meals");
        pick(receipt, "M001");
        until(() -> rows(receipt) == 1);

        receipt.findViewById(R.id.receipt_show_extras).performClick();
        ReceiptExtraActivity extras = open(receipt, ReceiptExtraActivity.class);
        Spinner customer = extras.findViewById(R.id.spinner_customer);
        assertEquals(3, customer.getAdapter().getCount());
        customer.setSelection(1);
        ((EditText) extras.findViewById(R.id.edit_pax)).setText("4");
        ((Spinner) extras.findViewById(R.id.spinner_status)).setSelection(1);
        extras.findViewById(R.id.receipt_extra_table).performClick();
        LayoutActivity tables = open(extras, LayoutActivity.class);
        table(tables, "2").performClick();
        back(extras, tables);
        extras.updateExtras(null);
        back(receipt, extras);
        // The local tables keep no customer prices: the row comes back as it was.
        dialog("Customer updated").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("M001", text(receipt, 0, R.id.receipt_item));
        assertEquals(1, rows(receipt));
        assertEquals("Table Name : T2", ((TextView) receipt.findViewById(R.id.receipt_layout_number)).getText().toString());

        until(() -> receipt.findViewById(R.id.btnOrder).isEnabled());
        receipt.findViewById(R.id.btnOrder).performClick();
        until(() -> "Order sent. Receipt S1001 created.".equals(message()));
        SQLiteDatabase saved = new DatabaseHelper(receipt).getReadableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(saved, "pos",
                "transno = 'S1001' AND customeruuid = ? AND tableno = 2 AND customerid = 4 AND status = 'Dine In'", new String[]{TAN_MEI_LING}));
    }

    // J36: a vehicle, mileage, next service and remark on a receipt go to the terminal with the
    // order and come back when the receipt is opened again.
    @Test
    public void j36VehicleOnReceiptClient() throws Exception {
        client();
        ReceiptActivity receipt = newReceipt();
        pick(receipt, "Food");
        pick(receipt, "Fried Rice");
        until(() -> rows(receipt) == 1);

        assertTrue(receipt.findViewById(R.id.receipt_set_vehicle).isShown());
        receipt.findViewById(R.id.receipt_set_vehicle).performClick();
        ReceiptVehicleActivity vehicle = open(receipt, ReceiptVehicleActivity.class);
        Spinner plate = vehicle.findViewById(R.id.form_detail_spinner_value);
        until(() -> plate.getAdapter() != null && plate.getAdapter().getCount() == 3);
        plate.setSelection(1);
        field(vehicle.getWindow().getDecorView(), "Mileage").setText("12000");
        field(vehicle.getWindow().getDecorView(), "Next Service Mileage").setText("17000");
        field(vehicle.getWindow().getDecorView(), "Remark").setText("Oil change");
        for (Fragment fragment : vehicle.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DayFragment) ((DayFragment) fragment).onFinishDayPicker(2030, 0, 15);
        }
        vehicle.findViewById(R.id.receipt_vehicle_save).performClick();
        back(receipt, vehicle);

        until(() -> receipt.findViewById(R.id.btnOrder).isEnabled());
        receipt.findViewById(R.id.btnOrder).performClick();
        until(() -> "Order sent. Receipt R1001 created.".equals(message()));
        until(() -> rows(receipt) == 1 && text(receipt, 0, R.id.index).equals("1*"));

        ReceiptActivity again = reopenedClient(receipt, "R1001");
        until(() -> rows(again) == 1);
        again.findViewById(R.id.receipt_set_vehicle).performClick();
        ReceiptVehicleActivity saved = open(again, ReceiptVehicleActivity.class);
        Spinner savedPlate = saved.findViewById(R.id.form_detail_spinner_value);
        until(() -> savedPlate.getAdapter() != null && savedPlate.getAdapter().getCount() == 3);
        assertEquals(1, savedPlate.getSelectedItemPosition());
        assertEquals("12000", field(saved.getWindow().getDecorView(), "Mileage").getText().toString());
        assertEquals("17000", field(saved.getWindow().getDecorView(), "Next Service Mileage").getText().toString());
        assertEquals("Oil change", field(saved.getWindow().getDecorView(), "Remark").getText().toString());
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : saved.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DayFragment) {
                assertEquals("2030-01-15", FormatHelper.DATE_SERVER.format(((DayFragment) fragment).getCalendar().getTime()).substring(0, 10));
            }
        }

        // Turned, the screen is built again with one date field.
        Activity turned = screens.get(saved).recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ReceiptVehicleActivity) turned).getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof DayFragment).count());
    }

    // J41 client: the terminal's receipt list, one page of it, searched by table.
    @Test
    public void j41ReceiptListClient() throws Exception {
        client();
        orderedClient();
        ReceiptActivity second = newReceipt();
        pick(second, "Food");
        pick(second, "Chicken Wings");
        ItemOptionActivity options = open(second, ItemOptionActivity.class);
        options.findViewById(R.id.xpressmenu_action_confirm).performClick();
        back(second, options);
        until(() -> rows(second) == 1);
        second.findViewById(R.id.receipt_layout_number).performClick();
        LayoutActivity tables = open(second, LayoutActivity.class);
        table(tables, "2").performClick();
        back(second, tables);
        until(() -> second.findViewById(R.id.btnOrder).isEnabled());
        second.findViewById(R.id.btnOrder).performClick();
        until(() -> "Order sent. Receipt R1002 created.".equals(message()));

        ReceiptListActivity list = menu(ReceiptListActivity.class, "Receipts");
        RecyclerView receipts = list.findViewById(R.id.receipt_list_list);
        until(() -> receipts.getAdapter().getItemCount() == 2);
        assertEquals("R1001", text(receipts, 0, R.id.receipt_transaction_number));
        assertEquals("R1002", text(receipts, 1, R.id.receipt_transaction_number));
        assertEquals("12.00", text(receipts, 1, R.id.receipt_amount));
        Menu options2 = shadowOf(list).getOptionsMenu();
        assertFalse(options2.findItem(R.id.action_page_next).isEnabled());

        select(list, options2, R.id.action_search);
        ReceiptListSearchFragment search = (ReceiptListSearchFragment) list.getSupportFragmentManager()
                .findFragmentByTag(ReceiptListSearchFragment.TAG);
        field(search.getView(), "Table Number").setText("T2");
        search.getView().findViewById(R.id.receipt_list_search_button).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView found = list.findViewById(R.id.receipt_list_list);
        until(() -> found.getAdapter().getItemCount() == 1);
        assertEquals("R1002", text(found, 0, R.id.receipt_transaction_number));
        assertEquals("2", text(found, 0, R.id.receipt_table_number));
    }

    // J42: the receipt settings from the receipt's menu: column weights and width (the header and
    // rows follow), and switching off price-change authorisation asks for an admin.
    @Test
    public void j42ReceiptDisplaySettings() throws Exception {
        client();
        ReceiptActivity receipt = newReceipt();
        pick(receipt, "Food");
        pick(receipt, "Fried Rice");
        until(() -> rows(receipt) == 1);

        shadowOf(receipt).clickMenuItem(R.id.action_settings);
        ReceiptSettingsActivity settings = open(receipt, ReceiptSettingsActivity.class);
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        preference(general, "Authorize Price Change").performClick();
        preference(general, "Receipt Layout").performClick();
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat layout = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        seekBar(layout, "Remark Column Weight", 4);
        seekBar(layout, "Receipt Width", 90); // 300 px and 10 px a step

        assertEquals("1200 px", preference(layout, "Receipt Width").getSummary().toString());

        // Back asks for the admin once, then leaves the layout page and the settings.
        settings.onBackPressed();
        assertEquals("Admin authorisation required to make changes", String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        login("admin", "1234");
        settings.onBackPressed();
        back(receipt, settings);

        View header = receipt.findViewById(R.id.fragment_receipt_item_list_header);
        assertEquals(1200, header.getLayoutParams().width);
        assertEquals(4f, ((LinearLayout.LayoutParams) header.findViewById(R.id.list_header_remark).getLayoutParams()).weight, 0);
        assertEquals(4f, ((LinearLayout.LayoutParams) cell(receipt, 0, R.id.receipt_remark).getLayoutParams()).weight, 0);
        assertEquals(1200, cell(receipt, 0, R.id.entry_row_01).getLayoutParams().width);
    }

    // Rules and error paths the jobs rest on.

    // A void needs a valid admin: a wrong password leaves the receipt as it is.
    @Test
    public void voidRefusedWithoutAdmin() throws Exception {
        standalone();
        ReceiptActivity receipt = orderedStandalone();
        receipt.findViewById(R.id.receipt_void).performClick();
        confirm("Are you sure?");
        login("admin", "0000");
        assertEquals("Invalid admin ID", snackbar(receipt));
        assertEquals(1, rows(receipt));
        SQLiteDatabase db = new DatabaseHelper(receipt).getReadableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "pos", "status = 'Void'", null));
    }

    // With a compulsory table the order waits for one; nothing is sent before.
    @Test
    public void orderNeedsTableWhenCompulsory() throws Exception {
        client();
        prefs().edit().putBoolean("saved_compulsory_table", true).commit();
        ReceiptActivity receipt = newReceipt();
        pick(receipt, "Food");
        pick(receipt, "Fried Rice");
        until(() -> rows(receipt) == 1);
        until(() -> receipt.findViewById(R.id.btnOrder).isEnabled());
        receipt.findViewById(R.id.btnOrder).performClick();
        confirm("Table not selected");
        LayoutActivity tables = open(receipt, LayoutActivity.class);
        table(tables, "1").performClick();
        back(receipt, tables);
        assertEquals("Table Name : T1", ((TextView) receipt.findViewById(R.id.receipt_layout_number)).getText().toString());
        receipt.findViewById(R.id.btnOrder).performClick();
        until(() -> "Order sent. Receipt R1001 created.".equals(message()));
    }

    // A code no item has is refused on the scan screen and nothing reaches the receipt; so is a
    // known code while the terminal can't be reached.
    @Test
    public void unknownBarcodeIsRefused() throws Exception {
        client();
        ReceiptActivity receipt = newReceipt();
        receipt.findViewById(R.id.btnScan).performClick();
        BarcodeActivity barcode = open(receipt, BarcodeActivity.class);
        scan(barcode, "0000000");
        until(() -> "Barcode not recognized".equals(message()));
        assertEquals(0, ((ListView) barcode.findViewById(android.R.id.list)).getAdapter().getCount());

        ShadowAlertDialog.reset();
        terminal.stop();
        scan(barcode, "8880002");
        until(() -> "Barcode not recognized".equals(message()));
        assertEquals(0, ((ListView) barcode.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    // Less than the balance tendered: the payment is booked, the receipt stays open.
    @Test
    public void partPaymentKeepsReceipt() throws Exception {
        client();
        ReceiptActivity receipt = orderedClient();
        receipt.findViewById(R.id.btnPayment).performClick();
        PaymentActivity payment = open(receipt, PaymentActivity.class);
        ((EditText) payment.findViewById(R.id.payment_tendered)).setText("5");
        payment.findViewById(R.id.payment_done).performClick();
        back(receipt, payment);
        until(() -> dialog("Print Preview") != null);
        assertTrue(previewed(dialog("Print Preview")).contains("Paid 5.00"));
        assertEquals(null, dialog("Payment Complete"));
        assertEquals(1, rows(receipt));
    }

    // Setup as the login and the settings would leave it.

    private void client() throws Exception {
        terminal = Hosts.terminal();
        printer = Hosts.printer();
        prefs().edit()
                .putString("saved_admin_list", ADMIN_UUID + ",admin~~" + WAITER_UUID + ",waiter")
                .putString("saved_admin_uuid", ADMIN_UUID)
                .putString("saved_admin_id", "1")
                .putString("saved_username", "admin")
                .putString("saved_password", "1234")
                .putInt("saved_version", 6)
                .putString("saved_marker_list", "Ground~~1~~T1~~tbl~~0~~0~~60~~60~~~~~~(^v^)Ground~~2~~T2~~tbl~~0~~0~~220~~60~~~~~~")
                .commit();
    }

    /**
     * Standalone mode on a device registered, logged in and synced against the backend stand-in,
     * with the rows the rule tests need beyond the synced ones (an admin for the authorisations,
     * the service-charge item) and the receipt numbering and
     * kitchen printer (Drinks and Meals) settings.
     */
    private void standalone() throws Exception {
        printer = Hosts.printer();
        backend = Hosts.backend();
        SQLiteDatabase db = LocalTables.synced(backend);
        prefs().edit()
                .putString("receiptprefix", "S")
                .putString("receiptno", "1001")
                .putString("saved_printer_1_category_list", "[\"5b0e7c10-0007-4000-8000-000000000001\",\"5b0e7c10-0007-4000-8000-000000000002\"]")
                .commit();
        LocalTables.insert(db, "admin", "admin_id", "3", "adminuuid", ADMIN_UUID, "username", "admin", "password", "1234", "company_id", COMPANY);
        LocalTables.insert(db, "inventoryitem", "itemuuid", "i9", "itemcode", "Service Charges", "itemdesc", "Service Charges",
                "companyid", COMPANY, "price_type_amount", "10");
        LocalTables.insert(db, "itemprice", "priceuuid", "p9", "itemuuid", "i9", "price", "0", "allbranch", "1", "qty", "1", "min_qty", "0");
    }

    private static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Screens.

    /** The main menu's "New Receipt" entry. */
    private ReceiptActivity newReceipt() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("New Receipt".equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
        ReceiptActivity receipt = show(ReceiptActivity.class, intent);
        until(() -> ((Spinner) receipt.findViewById(R.id.spinCat)).getCount() > 0);
        return receipt;
    }

    /** A client receipt with Fried Rice, ordered. */
    private ReceiptActivity orderedClient() {
        ReceiptActivity receipt = newReceipt();
        pick(receipt, "Food");
        pick(receipt, "Fried Rice");
        until(() -> rows(receipt) == 1);
        until(() -> receipt.findViewById(R.id.btnOrder).isEnabled());
        receipt.findViewById(R.id.btnOrder).performClick();
        until(() -> rows(receipt) == 1 && text(receipt, 0, R.id.index).equals("1*"));
        until(() -> printer.jobs().size() == 1);
        return receipt;
    }

    /**
     * A standalone receipt with Fried Rice (its catalogue button shows its code, M001) and the
     * more buttons tapped after it, ordered and open again.
     */
    private ReceiptActivity orderedStandalone(String... more) {
        ReceiptActivity first = newReceipt();
        pick(first, "Meals");
        pick(first, "M001");
        for (String name : more) pick(first, name);
        until(() -> rows(first) == 1 + more.length / 2);
        until(() -> first.findViewById(R.id.btnOrder).isEnabled());
        first.findViewById(R.id.btnOrder).performClick();
        until(() -> printer.jobs().size() == 1 + more.length / 2);
        ReceiptActivity receipt = reopened(first);
        until(() -> rows(receipt) == 1 + more.length / 2);
        return receipt;
    }

    /** The table with this number on the floor plan. */
    private static View table(LayoutActivity tables, String number) {
        until(() -> tables.getWindow().getDecorView().findViewWithTag(number + " null image") != null
                || findTagged(tables.getWindow().getDecorView(), number + " ") != null);
        return findTagged(tables.getWindow().getDecorView(), number + " ");
    }

    private static View findTagged(View view, String prefix) {
        if (view.getTag() instanceof String && ((String) view.getTag()).startsWith(prefix)
                && ((String) view.getTag()).endsWith(" image")) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTagged(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses Scan; the scanner app (a host) answers the SCAN intent with this code. */
    private static void scan(BarcodeActivity barcode, String code) {
        button(barcode, "Scan").performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(barcode).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.getAction());
        shadowOf(barcode).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    /**
     * A client receipt opened again as the floor plan opens it, with its number and its uuid from
     * the receipt list.
     */
    private ReceiptActivity reopenedClient(ReceiptActivity receipt, String number) {
        screens.get(receipt).pause().stop();
        ReceiptListActivity list = menu(ReceiptListActivity.class, "Receipts");
        RecyclerView receipts = list.findViewById(R.id.receipt_list_list);
        until(() -> receipts.getAdapter().getItemCount() > 0);
        ReceiptHeaderParcelable header = new ReceiptHeaderParcelable();
        header.setReceiptUUID(storedReceiptUUID(number));
        header.setReceiptNumber(number);
        return show(ReceiptActivity.class, new Intent(list, ReceiptActivity.class).putExtra(ReceiptActivity.INTENT_LAYOUT, header));
    }

    /** The uuid the receipt list keeps for a receipt it got from the terminal. */
    private static String storedReceiptUUID(String number) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (android.database.Cursor cursor = db.rawQuery("SELECT uuid, value FROM receipt", null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(1).startsWith(number + "~~")) return cursor.getString(0);
            }
        }
        throw new AssertionError("no receipt " + number);
    }

    /** The preference with this title on a settings screen. */
    private static Preference preference(PreferenceFragmentCompat screen, String title) {
        PreferenceScreen preferences = screen.getPreferenceScreen();
        for (int i = 0; i < preferences.getPreferenceCount(); i++) {
            if (title.contentEquals(preferences.getPreference(i).getTitle())) return preferences.getPreference(i);
        }
        throw new AssertionError("no preference " + title);
    }

    /** Opens a seek-bar setting, moves it to this step and confirms. */
    private static void seekBar(PreferenceFragmentCompat screen, String title, int step) {
        preference(screen, title).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) screen.getParentFragmentManager()
                .findFragmentByTag("com.mirotor.helper.BasePreferenceFragment.SEEK_BAR_PREFERENCE_TAG");
        SeekBar bar = dialog.getDialog().findViewById(R.id.dialog_seek_bar_preference_seek_bar);
        bar.setProgress(step);
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The button with this text. */
    private static View button(Activity activity, String text) {
        ArrayList<View> buttons = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(buttons, text, View.FIND_VIEWS_WITH_TEXT);
        return buttons.get(0);
    }

    /** A screen from the main menu. */
    private <T extends Activity> T menu(Class<T> type, String entry) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(type, intent);
    }

    /** Chooses an options-menu entry. */
    private static void select(Activity activity, Menu menu, int id) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        ShadowLooper.idleMainLooper();
    }

    /** The text field of a form row with this label. */
    private static EditText field(View form, String label) {
        ArrayList<View> labels = new ArrayList<>();
        form.findViewsWithText(labels, label, View.FIND_VIEWS_WITH_TEXT);
        ViewGroup row = (ViewGroup) labels.get(0).getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof EditText) return (EditText) row.getChildAt(i);
        }
        return null;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) cell(list, row, id)).getText().toString();
    }

    /** The receipt screen the finished one started again on its saved receipt. */
    private ReceiptActivity reopened(ReceiptActivity finished) {
        until(finished::isFinishing);
        Intent intent = shadowOf(finished).getNextStartedActivity();
        assertTrue(intent.hasExtra(ReceiptActivity.INTENT_HEADER));
        ReceiptActivity receipt = show(ReceiptActivity.class, intent);
        until(() -> ((Spinner) receipt.findViewById(R.id.spinCat)).getCount() > 0);
        return receipt;
    }

    /** The screen the caller has just started for a result. */
    private <T extends Activity> T open(Activity caller, Class<T> type) {
        until(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        screens.get(caller).pause();
        T activity = show(type, next.intent);
        started.put(activity, next.intent);
        return activity;
    }

    private <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** Hands the finished screen's result to its caller. */
    private void back(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started.get(finished), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        screens.get(caller).resume();
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView catalog(androidx.fragment.app.FragmentActivity screen) {
        androidx.fragment.app.Fragment fragment = screen.getSupportFragmentManager()
                .findFragmentByTag("com.MiroTor.ReceiptItemCatalogFragment.TAG");
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(android.R.id.list);
    }

    /**
     * Taps the catalogue button with this name on the item catalogue screen (opened with Items when
     * none is open) once it is there and the list takes taps (its progress bar is gone); the item
     * chosen goes back to the receipt.
     */
    private void pick(ReceiptActivity receipt, String name) {
        if (items == null || items.isFinishing()) {
            assertTrue(button(receipt, "Items").isShown());
            button(receipt, "Items").performClick();
            items = open(receipt, ReceiptItemCatalogActivity.class);
        }
        ReceiptItemCatalogActivity screen = items;
        until(() -> find(catalog(screen), name) != null && !screen.findViewById(R.id.progress_receipt_item_catalog).isShown());
        find(catalog(screen), name).performClick();
        if (screen.isFinishing()) back(receipt, screen);
    }

    /** Chicken Wings from the terminal's catalogue, with the first of its two options picked. */
    private void addWingsWithFirstOption(ReceiptActivity receipt) {
        pick(receipt, "Food");
        pick(receipt, "Chicken Wings");
        ItemOptionActivity options = open(receipt, ItemOptionActivity.class);
        until(() -> list(options).getAdapter() != null && list(options).getAdapter().getItemCount() == 2);
        cell(list(options), 0, View.NO_ID).performClick();
        options.findViewById(R.id.xpressmenu_action_confirm).performClick();
        back(receipt, options);
    }

    /** Sets → the set catalogue screen, which lists one set → that set onto the receipt. */
    private void addTheOnlySet(ReceiptActivity receipt) {
        button(receipt, "Sets").performClick();
        ReceiptSetCatalogActivity sets = open(receipt, ReceiptSetCatalogActivity.class);
        until(() -> list(sets).getAdapter().getItemCount() == 1);
        cell(list(sets), 0, View.NO_ID).performClick();
        back(receipt, sets);
    }

    private static View find(RecyclerView list, String name) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.xpressmenu_item_catalog_text);
            if (text != null && name.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    private static RecyclerView lines(ReceiptActivity receipt) {
        return receipt.findViewById(android.R.id.list);
    }

    private static int rows(ReceiptActivity receipt) {
        return lines(receipt).getAdapter().getItemCount();
    }

    /** A view of a list row (the row itself for View.NO_ID). */
    private static View cell(RecyclerView list, int row, int id) {
        layout(list);
        View view = list.findViewHolderForAdapterPosition(row).itemView;
        return id == View.NO_ID ? view : view.findViewById(id);
    }

    private static View cell(ReceiptActivity receipt, int row, int id) {
        return cell(lines(receipt), row, id);
    }

    /** Taps a receipt row unless it is the highlighted (selected) one already. */
    private static void select(ReceiptActivity receipt, int row) {
        if (!cell(receipt, row, View.NO_ID).isActivated()) cell(receipt, row, View.NO_ID).performClick();
    }

    private static String text(ReceiptActivity receipt, int row, int id) {
        return ((TextView) cell(receipt, row, id)).getText().toString();
    }

    private static String total(ReceiptActivity receipt) {
        return ((TextView) receipt.findViewById(R.id.receipt_total_amount)).getText().toString();
    }

    private static void layout(View view) {
        ShadowLooper.idleMainLooper();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The text of the snackbar showing on the screen. */
    private static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** A job the network printer has received, as text. */
    private String kitchen(int job) {
        return new String(printer.jobs().get(job), StandardCharsets.ISO_8859_1);
    }

    /** What the app has sent to the Bluetooth printer. */
    private static String bluetooth() {
        MiroTorApplication application = (MiroTorApplication) RuntimeEnvironment.getApplication();
        return new String(application.mBluetoothService.written(), StandardCharsets.ISO_8859_1);
    }

    /** Presses the positive button of the dialog with this title. */
    private static void confirm(String title) {
        until(() -> dialog(title) != null);
        dialog(title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Fills in the admin login dialog and confirms it. */
    private static void login(String username, String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText(username);
        ((EditText) fields.getChildAt(1)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types into the latest dialog's text field and confirms it. */
    private static void answer(String value) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = (EditText) shadowOf(dialog).getView();
        edit.setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The dialog with this title that is showing. */
    private static AlertDialog dialog(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) return (AlertDialog) dialog;
        }
        return null;
    }

    /** The lines of a print preview, their columns joined by spaces. */
    private static String previewed(AlertDialog preview) {
        StringBuilder lines = new StringBuilder();
        ListAdapter adapter = preview.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            PrinterHelper.Preview line = (PrinterHelper.Preview) adapter.getItem(i);
            lines.append(line.getLine1()).append(' ').append(line.getLine2()).append('\n');
        }
        return lines.toString();
    }

    /**
     * Runs the main looper, its clock 100 ms a turn, letting the TCP and print tasks work, until
     * the condition holds.
     */
    private static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                if (condition.getAsBoolean()) return;
            } catch (RuntimeException e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
