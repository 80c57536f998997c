package com.mirotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.stubs.PrinterServer;
import com.mirotor.stubs.TerminalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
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

    private TerminalServer terminal;
    private PrinterServer printer;
    private final Map<Activity, Intent> started = new HashMap<>();

    @After
    public void stopHosts() {
        if (terminal != null) terminal.stop();
        if (printer != null) printer.stop();
    }

    // J32 client: catalogue item, item with options, quantity, discount, remark, service-by,
    // price, delete; the total follows.
    @Test
    public void j32BuildReceiptClient() throws Exception {
        client();
        ReceiptActivity receipt = newReceipt();

        pick(receipt, "Food");
        pick(receipt, "Fried Rice");
        until(() -> rows(receipt) == 1);
        assertEquals("8.50", total(receipt));

        pick(receipt, "Chicken Wings");
        ItemOptionActivity options = open(receipt, ItemOptionActivity.class);
        until(() -> list(options).getAdapter() != null && list(options).getAdapter().getItemCount() == 2);
        cell(list(options), 0, View.NO_ID).performClick();
        options.findViewById(R.id.xpressmenu_action_confirm).performClick();
        back(receipt, options);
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
        cell(receipt, 0, View.NO_ID).performClick();
        receipt.findViewById(R.id.btnEdit).performClick();
        ReceiptItemDetailsActivity details = open(receipt, ReceiptItemDetailsActivity.class);
        EditText price = details.findViewById(R.id.edit_item_price);
        until(() -> !price.getText().toString().isEmpty() && !details.findViewById(R.id.progress_item).isShown());
        price.setText("11.00");
        details.saveItem(null);
        back(receipt, details);
        assertEquals("11.00", text(receipt, 0, R.id.receipt_price));
        assertEquals("2.0", text(receipt, 1, R.id.receipt_quantity));
        assertEquals("26.30", total(receipt));

        // Select the second row and delete it.
        cell(receipt, 1, View.NO_ID).performClick();
        receipt.findViewById(R.id.btnDelete).performClick();
        assertEquals(1, rows(receipt));
        assertEquals("Chicken Wings", text(receipt, 0, R.id.receipt_item));
        assertEquals("11.00", total(receipt));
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
                .putInt("saved_version", 6)
                .commit();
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
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, intent).setup().get();
        until(() -> catalog(receipt) != null && catalog(receipt).getAdapter().getItemCount() > 0);
        return receipt;
    }

    /** The screen the caller has just started for a result. */
    private <T extends Activity> T open(Activity caller, Class<T> type) {
        until(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next.intent).setup().get();
        started.put(activity, next.intent);
        return activity;
    }

    /** Hands the finished screen's result to its caller. */
    private void back(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started.get(finished), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView catalog(ReceiptActivity receipt) {
        androidx.fragment.app.Fragment fragment = receipt.getSupportFragmentManager()
                .findFragmentByTag("com.MiroTor.ReceiptItemCatalogFragment.TAG");
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(android.R.id.list);
    }

    /** Taps the catalogue button with this name once it is there. */
    private static void pick(ReceiptActivity receipt, String name) {
        until(() -> find(catalog(receipt), name) != null);
        find(catalog(receipt), name).performClick();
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

    /** Types into the latest dialog's text field and confirms it. */
    private static void answer(String value) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = (EditText) shadowOf(dialog).getView();
        edit.setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper, letting the TCP and print tasks work, until the condition holds. */
    private static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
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
