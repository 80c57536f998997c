/*
 * Exercises the table screens, the floor-plan editor and the Xpress ordering flow under
 * Robolectric. Client-mode tests run against a TerminalServer they start and stop in a finally
 * block; standalone tests use a BackendServer kept in mBackend for tearDown. Screens are reached
 * as the app reaches them: clickMenu clicks a row of the menu list and returns the intent it
 * started, and start checks that intent's target and builds the activity, since Robolectric does
 * not follow launches. Each table marker is a pair of views whose tags end in " text" and "
 * image"; tableLabels reads the visible texts and tableImage swaps the tag ending to reach the
 * clickable image. waitFor polls but never fails by itself, so the assertions after it report any
 * timeout.
 */
package com.mirotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.parcelable.ReceiptHeaderParcelable;
import com.mirotor.stubs.BackendServer;
import com.mirotor.stubs.TerminalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Tables, the floor-plan editor and the Xpress quick-order menu, each from where the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class TablesXpressJobsTest {

    /**
     * JUnit makes a new instance per test, so this field is read from the test application's
     * default preferences afresh each time.
     */
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private BackendServer mBackend;

    @After
    public void tearDown() {
        // Only standalone() sets mBackend, so client-mode tests leave it null and nothing is
        // stopped.
        if (mBackend != null) mBackend.stop();
    }

    /**
     * J35, client mode: a new receipt's table button picks its table; once the order is sent, Tables
     * shows that table occupied and opens its receipt.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void j35ReceiptPicksTableAndTablesOpenIt() throws Exception {
        TerminalServer terminal = Hosts.terminal();
        try {
            // clientLogin waits for the terminal's version and customer list before it opens the
            // menu.
            MenuActivity menu = clientLogin("admin", "1234");
            ActivityController<ReceiptActivity> receiptController = Robolectric.buildActivity(ReceiptActivity.class,
                    clickMenu(menu, "New Receipt")).setup();
            ReceiptActivity receipt = receiptController.get();
            TextView table = receipt.findViewById(R.id.receipt_layout_number);
            table.performClick();
            // The table button starts the picker; the receipt is paused as if the picker covered
            // it.
            Intent pick = shadowOf(receipt).getNextStartedActivity();
            receiptController.pause();
            ActivityController<LayoutActivity> layoutController = Robolectric.buildActivity(LayoutActivity.class, pick);
            // The receipt is set as caller before setup, so the picker runs as if opened for a
            // result; clicking a table then finishes it.
            shadowOf(layoutController.get()).setCallingActivity(receipt.getComponentName());
            LayoutActivity layout = layoutController.setup().get();
            // the waiter's login saved no markers: they come from the terminal
            waitFor(() -> !tableLabels(layout).isEmpty());
            assertEquals(List.of("T1", "T2", "T3", "T4", "T5"), tableLabels(layout));
            clickTable(layout, "T2");
            assertTrue(layout.isFinishing());
            // The picker's result goes back to the receipt with the original pick intent, then the
            // receipt resumes to handle it.
            shadowOf(receipt).receiveResult(pick, shadowOf(layout).getResultCode(), shadowOf(layout).getResultIntent());
            receiptController.resume();
            assertEquals("Table Name : T2", table.getText().toString());

            // Each click first waits until the catalogue's progress bar is hidden; 8.50 showing
            // means Fried Rice reached the order.
            waitFor(() -> ready(receipt, "Food"));
            clickRow(receipt, "Food");
            waitFor(() -> ready(receipt, "Fried Rice"));
            clickRow(receipt, "Fried Rice");
            waitFor(() -> has(receipt, "8.50"));
            receipt.findViewById(R.id.btnOrder).performClick();
            // Advances the main looper's clock by one second, running the work posted to run
            // within that second after the order is sent.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

            LayoutActivity tables = start(LayoutActivity.class, clickMenu(menu, "Tables"));
            // Labels are sorted, so index 1 is T2, whose label gains the receipt number R1001 on a
            // new line once the order is known.
            waitFor(() -> tableLabels(tables).size() > 1 && tableLabels(tables).get(1).startsWith("T2\nR1001\n"));
            assertTrue(tableLabels(tables).get(1).startsWith("T2\nR1001\n"));
            View map = tables.findViewById(R.id.table_map);
            // getCreatedFromResId tells which drawable the marker image was made from: the
            // occupied one here.
            assertEquals(R.drawable.layout_table_occupied, shadowOf(((ImageView) tableImage(map, "T2")).getDrawable()).getCreatedFromResId());
            clickTable(tables, "T2");
            // Clicking an occupied table starts ReceiptActivity, built here from that intent.
            ReceiptActivity opened = start(ReceiptActivity.class, shadowOf(tables).getNextStartedActivity());
            waitFor(() -> has(opened, "Fried Rice"));
            assertEquals("R1001", ((TextView) opened.findViewById(R.id.receipt_receipt_number)).getText().toString());
            assertEquals("Table Name : T2", ((TextView) opened.findViewById(R.id.receipt_layout_number)).getText().toString());
            assertTrue(has(opened, "Fried Rice"));
            // its loading ends before the terminal stops: the task that waits for it would hold the
            // app's background tasks (the next test's sync) for good
            waitFor(() -> !(boolean) ReflectionHelpers.getField(opened, "mIsLoadingReceipt"));
        } finally {
            terminal.stop();
        }
    }

    /** J35: standalone; Tables shows the table with an open receipt occupied, and opens that receipt or a new one. */
    @Test
    public void j35TablesShowReceiptsByTable() throws Exception {
        SQLiteDatabase db = standalone();
        // open receipts on the synced T1 (unpaid) and T2 (paid)
        LocalTables.insert(db, "pos", "posuuid", "p-1", "transno", "R5001", "tableno", "1", "transdate", "2024-05-01 12:00:00", "status", "Open");
        // T1's receipt has 0 paid of 21.0 and T2's is paid in full, 8.5 of 8.5; only T1 then shows
        // occupied.
        LocalTables.insert(db, "pos_payment", "posuuid", "p-1", "amount", "21.0", "paidamount", "0");
        LocalTables.insert(db, "pos", "posuuid", "p-2", "transno", "R5002", "tableno", "2", "transdate", "2024-05-01 12:30:00", "status", "Open");
        LocalTables.insert(db, "pos_payment", "posuuid", "p-2", "amount", "8.5", "paidamount", "8.5");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

        LayoutActivity layout = start(LayoutActivity.class, clickMenu(menu, "Tables"));
        // Three synced tables; only T1's label carries a receipt number, while T2 and T3 show
        // their bare names.
        assertEquals(3, tableLabels(layout).size());
        assertTrue(tableLabels(layout).get(0).startsWith("T1\nR5001\n"));
        assertEquals(List.of("T2", "T3"), tableLabels(layout).subList(1, 3));
        View map = layout.findViewById(R.id.table_map);
        assertEquals(R.drawable.layout_table_occupied, shadowOf(((ImageView) tableImage(map, "T1")).getDrawable()).getCreatedFromResId());
        // T2's receipt is fully paid, so its marker uses the empty drawable.
        assertEquals(R.drawable.layout_table_empty, shadowOf(((ImageView) tableImage(map, "T2")).getDrawable()).getCreatedFromResId());

        // restored from its saved state, parcelled as the system keeps it, T1 still opens its receipt
        ActivityController<LayoutActivity> stopped = Robolectric.buildActivity(LayoutActivity.class, clickMenu(menu, "Tables")).setup();
        // The saved state is written to a Parcel and read back from position 0, so only what
        // survives parcelling reaches the new activity.
        Bundle saved = new Bundle();
        stopped.pause().saveInstanceState(saved).stop();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The new activity is built from the stopped one's intent and restored from the
        // unparcelled bundle.
        layout = Robolectric.buildActivity(LayoutActivity.class, stopped.getIntent()).setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        clickTable(layout, "T1");
        Intent open = shadowOf(layout).getNextStartedActivity();
        // An occupied table is opened with INTENT_LAYOUT, carrying that receipt's header.
        ReceiptHeaderParcelable header = open.getParcelableExtra(ReceiptActivity.INTENT_LAYOUT);
        assertEquals("p-1", header.getReceiptUUID());
        assertEquals("R5001", header.getReceiptNumber());
        assertEquals("T1", header.getTableName());
        assertEquals("1", header.getTableNumber());

        layout = start(LayoutActivity.class, clickMenu(menu, "Tables"));
        clickTable(layout, "T2");
        // A table with no unpaid receipt is opened with INTENT_LAYOUT_EMPTY, its header holding an
        // empty receipt UUID.
        header = shadowOf(layout).getNextStartedActivity().getParcelableExtra(ReceiptActivity.INTENT_LAYOUT_EMPTY);
        assertEquals("", header.getReceiptUUID());
        assertEquals("T2", header.getTableName());
        assertEquals("2", header.getTableNumber());
    }

    /** J43: the Xpress login picks a table; an item with an option, one with a serial and a set are sent; payment status shown. */
    @Test
    @Config(qualifiers = "w1280dp-h2400dp")
    public void j43XpressOrdersAndShowsPaymentStatus() throws Exception {
        TerminalServer terminal = Hosts.terminal();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Waits until the login has stored saved_version as 6 before typing the waiter's
            // credentials.
            waitFor(() -> mPrefs.getInt("saved_version", -1) == 6);
            ((EditText) login.findViewById(R.id.txtUsername)).setText("waiter");
            ((EditText) login.findViewById(R.id.txtPassword)).setText("1111");
            login.findViewById(R.id.login_xpressmenu).performClick();
            // The picker is started after background work, so the test waits until some started
            // activity is queued.
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            Intent pick = shadowOf(login).getNextStartedActivity();
            ActivityController<LayoutActivity> layoutController = Robolectric.buildActivity(LayoutActivity.class, pick);
            shadowOf(layoutController.get()).setCallingActivity(login.getComponentName());
            LayoutActivity layout = layoutController.setup().get();
            // the markers the login saved
            waitFor(() -> !tableLabels(layout).isEmpty());
            clickTable(layout, "T3");
            // Handing back the picker's result makes the login start XpressMenuActivity, titled
            // with the chosen table.
            shadowOf(login).receiveResult(pick, shadowOf(layout).getResultCode(), shadowOf(layout).getResultIntent());
            XpressMenuActivity menu = start(XpressMenuActivity.class, shadowOf(login).getNextStartedActivity());
            assertEquals("T3", menu.getTitle().toString());

            waitFor(() -> ready(menu, "Food"));
            clickRow(menu, "Food");
            waitFor(() -> ready(menu, "Noodles"));
            clickRow(menu, "Noodles");
            waitFor(() -> ready(menu, "Laksa"));
            clickRow(menu, "Laksa");
            waitFor(() -> has(menu, "Extra Egg"));
            clickRow(menu, "Extra Egg");
            menu.findViewById(R.id.xpressmenu_action_confirm).performClick();
            // Confirming closes the option list: Laksa stays in view while Extra Egg is gone.
            waitFor(() -> has(menu, "Laksa") && !has(menu, "Extra Egg"));
            assertEquals("Laksa added", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            orderCoffee(menu, "CF-00010");
            assertEquals("Coffee added", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // a second Coffee takes CF-0001, which is not held for being part of CF-00010
            orderCoffee(menu, "CF-0001");
            menu.findViewById(R.id.xpressmenu_action_home).performClick();
            waitFor(() -> ready(menu, "View Sets"));
            clickRow(menu, "View Sets");
            waitFor(() -> has(menu, "Lunch Set"));
            // Kept to compare by identity: the wait below needs a different fragment to have
            // replaced this one.
            Object sets = menu.getSupportFragmentManager().findFragmentById(R.id.xpressmenu_main);
            clickRow(menu, "Lunch Set");
            // the set's rows have no options: the set list comes back once their replies are in
            waitFor(() -> menu.getSupportFragmentManager().findFragmentById(R.id.xpressmenu_main) != sets && has(menu, "Lunch Set"));
            menu.findViewById(R.id.xpressmenu_action_confirm).performClick();

            XpressReceiptActivity receipt = start(XpressReceiptActivity.class, shadowOf(menu).getNextStartedActivity());
            // Set items are priced 0.00; the total is 10.90 + 2.80 + 2.80 + 10.00 = 26.50, which
            // is checked once the order is sent.
            List<String> ordered = List.of("Laksa x1.0 [Extra Egg] 10.90", "Coffee x1.0 [] 2.80", "Coffee x1.0 [] 2.80",
                    "Lunch Set x1.0 [] 10.00", "Fried Rice x1.0 [] 0.00", "Iced Lemon Tea x1.0 [] 0.00");
            assertEquals(ordered, rows(receipt));
            receipt.findViewById(R.id.xpressmenu_action_confirm).performClick();
            // sent, then the terminal's receipt lines are shown
            waitFor(() -> receipt.findViewById(R.id.progress_xpressreceipt).getVisibility() == View.GONE
                    && receipt.getTitle().toString().equals("T3 - R1001"));
            // The terminal's receipt lines that replace the local ones read the same.
            assertEquals(ordered, rows(receipt));
            assertEquals("26.50", ((TextView) receipt.findViewById(R.id.xpressreceipt_total)).getText().toString());

            receipt.findViewById(R.id.xpressmenu_action_payment).performClick();
            // String.valueOf turns a missing title into "null", so the poll never throws before
            // the dialog appears.
            waitFor(() -> "Not paid yet".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            assertEquals("Not paid yet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            terminal.stop();
        }
    }

    /** J44: the Floor Plan adds, renames, moves and deletes tables; Tables shows the saved floor. */
    @Test
    public void j44FloorPlanEditorSavesTablesShownAgain() throws Exception {
        SQLiteDatabase db = standalone();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

        LayoutEditActivity editor = start(LayoutEditActivity.class, clickMenu(menu, "Floor Plan"));
        RecyclerView palette = editor.findViewById(R.id.layout_edit_add_list);
        // Each click on the palette's first entry adds one table, so three clicks make three
        // markers.
        for (int i = 0; i < 3; i++) {
            palette.getChildAt(0).performClick();
        }
        // Indexes follow the canvas's child order and are used below to select each table.
        List<View> tables = markerImages(editor);
        assertEquals(3, tables.size());
        tables.get(0).performClick();
        rename(editor, "Window");
        // Five steps right move Window; it was added 10 left of Bar, so it ends -10 + 5 = -5 from
        // Bar, as checked further down.
        for (int i = 0; i < 5; i++) {
            editor.findViewById(R.id.layout_edit_toolbox_step_right).performClick();
        }
        tables.get(1).performClick();
        rename(editor, "Bar");
        tables.get(2).performClick();
        editor.findViewById(R.id.layout_edit_toolbox_delete).performClick();
        // Deleting the selected third table leaves two markers.
        assertEquals(2, markerImages(editor).size());

        shadowOf(editor).clickMenuItem(R.id.action_save);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Ground");
        // The new floor is named Ground in the save dialog; idling lets the save finish the
        // editor.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        // the new tables get ids of their own, not the synced door's
        assertEquals("0", CustomerJobsTest.value(db, "SELECT COUNT(*) - COUNT(DISTINCT pos_layout_id) FROM pos_layout"));

        // saved onto the synced floor, beside its tables
        LayoutActivity layout = start(LayoutActivity.class, clickMenu(menu, "Tables"));
        // Window and Bar join the synced tables, and the deleted third table is absent.
        assertEquals(List.of("Bar", "T1", "T2", "T3", "Window"), tableLabels(layout));
        // moved 5 to the right of where it was added, 10 left of the next one added
        assertEquals(-5, label(layout, "Window").leftMargin - label(layout, "Bar").leftMargin);

        shadowOf(layout).clickMenuItem(R.id.action_edit);
        editor = start(LayoutEditActivity.class, shadowOf(layout).getNextStartedActivity());
        // The editor counts six markers where Tables listed five labels.
        assertEquals(6, markerImages(editor).size());
        tableImage(editor.findViewById(R.id.layout_edit_canvas_layout), "Bar").performClick();
        editor.findViewById(R.id.layout_edit_toolbox_delete).performClick();
        // Unlike the first save, no dialog is answered here before the editor is checked as
        // finishing.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertTrue(editor.isFinishing());

        layout = start(LayoutActivity.class, clickMenu(menu, "Tables"));
        assertEquals(List.of("T1", "T2", "T3", "Window"), tableLabels(layout));

        // the table picker that the login's Setup and the receipt open offers no editing
        RoboMenu options = new RoboMenu(layout);
        // A RoboMenu is filled directly to read the options menu without showing it.
        layout.onCreateOptionsMenu(options);
        assertEquals("Edit Floor", options.findItem(R.id.action_edit).getTitle().toString());
        LayoutActivity picker = start(LayoutActivity.class, new Intent(layout, LayoutActivity.class)
                .putExtra("com.MiroTor.LayoutActivity.INTENT_MODE", 2));
        options = new RoboMenu(picker);
        picker.onCreateOptionsMenu(options);
        assertEquals(null, options.findItem(R.id.action_edit));
    }

    // Standalone set-up: a device registered, logged in and synced against the backend stand-in.

    private SQLiteDatabase standalone() throws Exception {
        // Stored so that tearDown stops this backend after the test.
        mBackend = Hosts.backend();
        return LocalTables.synced(mBackend);
    }

    // Screens.

    /** Client login through the login screen, as ClientLoginTest does; the menu it opens. */
    private MenuActivity clientLogin(String username, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> mPrefs.getInt("saved_version", -1) == 6);
        ((EditText) login.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // Waits for both the started menu and the customer name list the login saves.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null && mPrefs.contains("saved_customer_name_list"));
        return start(MenuActivity.class, shadowOf(login).getNextStartedActivity());
    }

    private static Intent clickMenu(MenuActivity menu, String title) {
        ListView list = menu.findViewById(R.id.menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The list adapter's items are compared with the title as plain strings.
            if (title.equals(list.getAdapter().getItem(i))) {
                // Position and id are both the row index; no row view is passed.
                list.performItemClick(null, i, i);
                return shadowOf(menu).getNextStartedActivity();
            }
        }
        // Fails the test when no row carries the title.
        throw new AssertionError(title + " not in the menu");
    }

    private static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // Asserts that the intent targets the expected class before building it.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return started;
    }

    private static void rename(LayoutEditActivity editor, String name) {
        editor.findViewById(R.id.layout_edit_toolbox_rename).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<View> markerImages(LayoutEditActivity editor) {
        List<View> images = new ArrayList<>();
        ViewGroup canvas = editor.findViewById(R.id.layout_edit_canvas_layout);
        for (int i = 0; i < canvas.getChildCount(); i++) {
            // String.valueOf makes a null tag read "null", so untagged views are skipped without
            // error.
            if (String.valueOf(canvas.getChildAt(i).getTag()).endsWith(" image")) images.add(canvas.getChildAt(i));
        }
        return images;
    }

    /** The labels of the tables on the floor page showing, sorted. */
    private static List<String> tableLabels(LayoutActivity layout) {
        List<String> labels = new ArrayList<>();
        RelativeLayout map = layout.findViewById(R.id.table_map);
        // An empty list results while the map is not yet laid out.
        for (int i = 0; map != null && i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            // Only visible TextViews count, so hidden labels are left out.
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                labels.add(((TextView) child).getText().toString());
            }
        }
        // Sorting with null uses natural String order.
        labels.sort(null);
        return labels;
    }

    private static void clickTable(LayoutActivity layout, String name) {
        tableImage(layout.findViewById(R.id.table_map), name).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The image of a marker, found by its label (same tag but for the ending). */
    private static View tableImage(View parent, String name) {
        // A marker's label and image share a tag that differs only in its " text" or " image"
        // ending.
        return parent.findViewWithTag(label(parent, name).getTag().toString().replace(" text", " image"));
    }

    /** Clicks the list row (the RecyclerView's child) that shows the text. */
    private static void clickRow(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match is used; with none, get(0) throws IndexOutOfBoundsException.
        View row = found.get(0);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The Xpress receipt's rows as name x quantity [options] amount. */
    private static List<String> rows(XpressReceiptActivity receipt) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = receipt.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row joins name, quantity, option text and price, as in "Coffee x1.0 [] 2.80".
            rows.add(((TextView) row.findViewById(R.id.xpressreceipt_name)).getText() + " x" + ((TextView) row.findViewById(R.id.xpressreceipt_quantity)).getText()
                    + " [" + ((TextView) row.findViewById(R.id.xpressreceipt_option)).getText() + "] " + ((TextView) row.findViewById(R.id.xpressreceipt_price)).getText());
        }
        return rows;
    }

    /** From the catalogue's top: Drinks, Hot Drinks, Coffee with this serial, confirmed. */
    private static void orderCoffee(XpressMenuActivity menu, String serial) throws InterruptedException {
        menu.findViewById(R.id.xpressmenu_action_home).performClick();
        waitFor(() -> ready(menu, "Drinks"));
        clickRow(menu, "Drinks");
        waitFor(() -> ready(menu, "Hot Drinks"));
        clickRow(menu, "Hot Drinks");
        waitFor(() -> ready(menu, "Coffee"));
        clickRow(menu, "Coffee");
        waitFor(() -> has(menu, serial));
        clickRow(menu, serial);
        menu.findViewById(R.id.xpressmenu_action_confirm).performClick();
        // FIND_VIEWS_WITH_TEXT matches substrings, so CF-0001 also catches CF-00010; its absence
        // means the whole serial list has closed.
        waitFor(() -> has(menu, "Coffee") && !has(menu, "CF-0001"));
    }

    /** The text shows and the catalogue takes clicks: its progress bar is gone once its replies are in. */
    private static boolean ready(Activity activity, String text) {
        // The progress bar's id depends on which catalogue screen is given.
        View progress = activity.findViewById(activity instanceof ReceiptActivity
                ? R.id.progress_receipt_item_catalog : R.id.progress_xpressmenu_item_catalog);
        // isShown is false when the bar or any ancestor is hidden; a missing bar counts as ready.
        return has(activity, text) && (progress == null || !progress.isShown());
    }

    private static boolean has(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text containing the string, ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static RelativeLayout.LayoutParams label(Activity activity, String name) {
        // The map's label view, whose layout margins carry the marker's position.
        return (RelativeLayout.LayoutParams) label(activity.findViewById(R.id.table_map), name).getLayoutParams();
    }

    private static View label(View parent, String name) {
        ArrayList<View> found = new ArrayList<>();
        parent.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1200 rounds 25 ms apart: about 30 seconds before giving up silently.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // A last idle runs work posted during the final sleep.
        ShadowLooper.idleMainLooper();
    }
}
