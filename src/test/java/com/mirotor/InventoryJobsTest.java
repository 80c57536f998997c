/*
 * Runs the inventory screens end to end under Robolectric on an 800 by 2400 dp configuration.
 * Standalone tests call standalone(), which starts a BackendServer and syncs the local SQLite
 * database, and then add rows through item and sale; client tests start a TerminalServer. Screens
 * are reached by clicks, long-press popups, and next(), which builds the activity another activity
 * started. The results are read back from the shown views through row and texts, and from the
 * database through query. Every wait goes through idle, settle or waitFor, which run the main
 * looper while the servers' replies arrive.
 */
package com.mirotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.database.DatabaseHelper;
import com.mirotor.stubs.BackendServer;
import com.mirotor.stubs.TerminalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Inventory jobs J10-J19, started the way the app starts them: from the menu's list screens, or
 * with the extras the receipt and the void flow send. Standalone tests begin on a device synced with
 * the backend stand-in (see standalone()); client tests run against the terminal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h2400dp")
public class InventoryJobsTest {

    /**
     * The company id written into every row that item and sale add; it is also the company
     * expected on the general ledger row in the receive test.
     */
    private static final String COMPANY = "1001";
    // the backend stand-in's location, its Fried Rice, Hot Coffee (in batches) and Iced Lemon Tea (with options)
    private static final String LOCATION = "5b0e7c10-0004-4000-8000-000000003001";
    private static final String RICE = "5b0e7c10-0008-4000-8000-000000000003";
    private static final String COFFEE = "5b0e7c10-0008-4000-8000-000000000002";
    private static final String LEMON_TEA = "5b0e7c10-0008-4000-8000-000000000001";
    // its batches, with the last digit 1 and 2
    private static final String BATCH = "5b0e7c10-0012-4000-8000-00000000000";

    /**
     * Each server stays null unless the test starts it, and stopHosts stops only those that were
     * started.
     */
    private TerminalServer mTerminal;
    private BackendServer mBackend;

    @Before
    public void realSpinnerSelection() {
        // Robolectric's spinner calls the selection listener inside setSelection; Android calls it
        // after the next layout, by when the screens have stored the list the listener reads.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void stopHosts() {
        if (mTerminal != null) mTerminal.stop();
        if (mBackend != null) mBackend.stop();
        // Cleared so the property set before each test does not carry over to other test classes
        // in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // J10

    @Test
    public void j10_standaloneItemListSortsPagesAndSearches() throws Exception {
        SQLiteDatabase db = standalone();
        // Adds Stock01 to Stock52, priced 101 to 152, with MFG codes M1 to M52. With the synced
        // items this makes 56 rows, so the first page shows 50 and the second page 6.
        for (int i = 1; i <= 52; i++) {
            item(db, "S" + i, String.format("Stock%02d", i), 100 + i, "M" + i);
        }
        ItemListActivity list = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        idle();
        RecyclerView rows = list.findViewById(android.R.id.list);
        // The first page stops at 50 rows even though 56 exist.
        assertEquals(50, rows.getAdapter().getItemCount());

        // Two clicks on the price header give descending prices, as Stock52 at 152 coming first
        // shows.
        list.findViewById(R.id.item_list_header_price).performClick();
        list.findViewById(R.id.item_list_header_price).performClick();
        idle();
        // "1|Stock52|" is exactly ten characters, so only the index and the code are compared.
        assertEquals("1|Stock52|", row(rows, 0).substring(0, 10));

        shadowOf(list).clickMenuItem(R.id.action_page_next);
        idle();
        // Stock52 down to Stock03 fill the first 50 rows, so Stock02 opens the second page as row
        // 51, followed by Stock01 and the 4 cheaper synced items.
        assertEquals(6, rows.getAdapter().getItemCount());
        assertTrue(row(rows, 0), row(rows, 0).startsWith("51|Stock02|"));

        shadowOf(list).clickMenuItem(R.id.action_search);
        idle();
        ViewGroup form = list.findViewById(R.id.list_search_layout);
        // Every item added by item() is in Meals, so item text Stock1 with category Drinks matches
        // nothing.
        type(form, "Item", "Stock1");
        choose(form, "Category", "Drinks");
        shadowOf(list).clickMenuItem(R.id.action_ok);
        idle();
        rows = list.findViewById(android.R.id.list);
        assertEquals(0, rows.getAdapter().getItemCount());
        shadowOf(list).clickMenuItem(R.id.action_search);
        idle();
        // Only the category changes; the Stock1 text from the last search still applies. Stock01
        // is written with a leading zero and does not contain Stock1, so the matches are Stock10
        // to Stock19, which is 10 rows.
        choose(list.findViewById(R.id.list_search_layout), "Category", "Meals");
        shadowOf(list).clickMenuItem(R.id.action_ok);
        idle();
        rows = list.findViewById(android.R.id.list);
        assertEquals(10, rows.getAdapter().getItemCount());
        // Still sorted by descending price, so Stock19 at 119 leads.
        assertTrue(row(rows, 0), row(rows, 0).startsWith("1|Stock19|"));
        // The search went back to the first page, so a new sort numbers the rows from 1.
        list.findViewById(R.id.item_list_header_item).performClick();
        idle();
        // One click on the item header sorts by code ascending, putting Stock10 first.
        assertTrue(row(rows, 0), row(rows, 0).startsWith("1|Stock10|"));
    }

    @Test
    public void j10_clientItemListShowsTheTerminalsItems() throws Exception {
        mTerminal = Hosts.terminal();
        ItemListActivity list = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(android.R.id.list);
        // The server holds 9 items, and waiting on that count avoids reading a list that is only
        // partly filled.
        waitFor(() -> rows.getAdapter().getItemCount() == 9);
        list.findViewById(R.id.item_list_header_balance).performClick();
        list.findViewById(R.id.item_list_header_balance).performClick();
        idle();
        // After two clicks on the balance header, Coffee is at the top. Every column is shown, and
        // empty ones appear as nothing between the bars.
        assertEquals("1|Coffee|Hot coffee|Hot Drinks|2.8|80|8880005|0|Active|Bar|", row(rows, 0));
        rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // In client mode the row's popup keeps the receive entry hidden.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_item_receive).isVisible());

        shadowOf(list).clickMenuItem(R.id.action_search);
        idle();
        // Only one of the server's 9 items matches "cake" by description, and it is Birthday Cake.
        type(list.findViewById(R.id.list_search_layout), "Description", "cake");
        shadowOf(list).clickMenuItem(R.id.action_ok);
        idle();
        RecyclerView found = list.findViewById(android.R.id.list);
        assertEquals(1, found.getAdapter().getItemCount());
        assertTrue(row(found, 0), row(found, 0).startsWith("1|Birthday Cake|"));
    }

    // J11

    @Test
    public void j11_standaloneItemCreateAndEdit() throws Exception {
        standalone();
        ActivityController<ItemListActivity> controller = Robolectric.buildActivity(ItemListActivity.class).setup();
        ItemListActivity list = controller.get();
        idle();
        list.findViewById(R.id.item_list_add_item).performClick();
        ItemActivity form = next(list);
        // An empty MFG code (as the synced items have) and an empty cost.
        fill(form, 0, "Name", "Bread", "Category", "Meals", "Price", "4.50", "Cost", "", "Initial on hand", "5");
        shadowOf(form).clickMenuItem(R.id.action_update);
        idle();
        assertTrue(form.isFinishing());
        // Pausing and resuming the list makes it show the item just saved.
        controller.pause().resume();
        idle();
        RecyclerView rows = list.findViewById(android.R.id.list);
        // The new item is row 1. The price typed as 4.50 shows as 4.5, and the empty fields show
        // as nothing between bars.
        assertEquals("1|Bread||Meals|4.5|0|5|||Active|Shop Floor|", row(rows, 0));

        popup(rows, 0, R.id.action_details);
        form = next(list);
        // Only Price and Description are entered; the other fields in section 0 keep the values
        // loaded from the item.
        fill(form, 0, "Price", "5.25", "Description", "Fresh bread");
        shadowOf(form).clickMenuItem(R.id.action_update);
        idle();
        assertTrue(form.isFinishing());
        controller.pause().resume();
        idle();
        assertEquals("1|Bread|Fresh bread|Meals|5.25|0|5|||Active|Shop Floor|", row(rows, 0));
    }

    @Test
    public void j11_standaloneEditShowsTheItemsOptionLimitNotItsOptionCount() throws Exception {
        SQLiteDatabase db = standalone();
        // The item's own option limit is set to 2 while three optional groups are linked to it, so
        // the form has to show 2, not 3.
        db.execSQL("UPDATE inventoryitem SET options_limit = 2 WHERE itemuuid = '" + RICE + "'");
        for (String group : new String[]{"G1", "G2", "G3"}) {
            LocalTables.insert(db, "item_group_item", "itemuuid", RICE, "item_groupuuid", group, "companyid", COMPANY,
                    "optional", "1");
        }
        ItemListActivity list = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        idle();
        // Row index 2 is Fried Rice, the item changed above; the Name field reading M001 confirms
        // that item was opened.
        popup(list.findViewById(android.R.id.list), 2, R.id.action_details);
        ItemActivity form = next(list);
        RecyclerView sections = form.findViewById(android.R.id.list);
        // Section 0 is opened directly rather than through fill, because the test only reads its
        // fields.
        sections.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("M001", find(field(form.findViewById(R.id.form_detail_layout), "Name"), EditText.class).getText().toString());
        assertEquals("2", find(field(form.findViewById(R.id.form_detail_layout), "Option Limit"), EditText.class).getText().toString());
    }

    @Test
    public void j11_clientItemCreateAndEdit() throws Exception {
        mTerminal = Hosts.terminal();
        ActivityController<ItemListActivity> controller = Robolectric.buildActivity(ItemListActivity.class).setup();
        ItemListActivity list = controller.get();
        RecyclerView rows = list.findViewById(android.R.id.list);
        waitFor(() -> rows.getAdapter().getItemCount() == 9);
        list.findViewById(R.id.item_list_add_item).performClick();
        ItemActivity form = next(list);
        // Lets the form's start-up requests to the server finish, so the Category and Unit
        // spinners have entries when fill chooses from them.
        settle();
        // Cost is given as abc; the save still succeeds, as the New Item Saved dialog shows.
        fill(form, 0, "Name", "Muffin", "Description", "Blueberry muffin", "Category", "Food", "Unit", "Piece",
                "Price", "4.00", "Cost", "abc", "Initial on hand", "12");
        shadowOf(form).clickMenuItem(R.id.action_update);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("New Item Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ok();
        assertTrue(form.isFinishing());
        // Clears the recorded dialogs so the later wait on getLatestAlertDialog sees the update's
        // dialog and not this one.
        ShadowAlertDialog.reset();

        controller.pause().resume();
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        // The new item is the last of ten rows, index 9.
        int muffin = 9;
        assertEquals("10|Muffin|Blueberry muffin|Food|4|12||0|Active||", row(rows, muffin));

        popup(rows, muffin, R.id.action_details);
        ItemActivity edit = next(list);
        settle();
        fill(edit, 0, "Price", "4.50");
        shadowOf(edit).clickMenuItem(R.id.action_update);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Item updated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ok();
        assertTrue(edit.isFinishing());
        controller.pause().resume();
        // The reloaded row arrives asynchronously, so the test waits until it shows the new price
        // 4.5.
        waitFor(() -> row(rows, muffin).startsWith("10|Muffin|Blueberry muffin|Food|4.5|"));
    }

    // J12

    @Test
    public void j12_standaloneReceiveConvertsTheQuantityAndBooksThePettyCashOut() throws Exception {
        SQLiteDatabase db = standalone();
        ActivityController<ItemListActivity> controller = Robolectric.buildActivity(ItemListActivity.class).setup();
        ItemListActivity list = controller.get();
        idle();
        RecyclerView rows = list.findViewById(android.R.id.list);
        popup(rows, 2, R.id.action_item_receive);
        ItemReceiveActivity receive = next(list);
        View content = receive.findViewById(android.R.id.content);
        // The field row reads as its label and its value, each followed by a bar.
        assertEquals("Item Code|M001|", texts(field(content, "Item Code")));

        // Opens the conversion list and adds a row; its five edit boxes are then filled in order
        // with Box, 1, Box, 12 and Piece.
        button(content, "Configure conversions").performClick();
        idle();
        receive.findViewById(R.id.item_receive_conversion_list_add).performClick();
        idle();
        List<EditText> conversion = edits(content);
        conversion.get(0).setText("Box");
        conversion.get(1).setText("1");
        conversion.get(2).setText("Box");
        conversion.get(3).setText("12");
        conversion.get(4).setText("Piece");
        receive.findViewById(R.id.form_submit).performClick();
        idle();
        // Back returns from the conversion list to the receive form.
        receive.onBackPressed();
        idle();

        // With the conversion picked below, 2 becomes 24. At Fried Rice's 3.50 per unit this gives
        // the 84.00 total (24 × 3.5).
        type(content, "Receive Qty", "2");
        button(content, "Convert quantity").performClick();
        idle();
        // Picks the first conversion the dialog lists.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("24.0", find(field(content, "Receive Qty"), EditText.class).getText().toString());
        assertEquals("84.00", find(field(content, "Total Receive Cost"), EditText.class).getText().toString());
        // A total typed in is kept when the form comes back from the conversions, and is what is booked.
        type(content, "Total Receive Cost", "80");
        button(content, "Configure conversions").performClick();
        idle();
        receive.onBackPressed();
        idle();
        assertEquals("80.00", find(field(content, "Total Receive Cost"), EditText.class).getText().toString());
        // With Cash out from POS on, the receive books its 80 total as the ledger debit checked
        // below.
        find(field(content, "Cash out from POS"), android.widget.Switch.class).setChecked(true);
        receive.findViewById(R.id.form_submit).performClick();
        idle();
        assertTrue(receive.isFinishing());

        // On-hand for Fried Rice adds up to the 24 received.
        assertEquals("24", query("SELECT SUM(onhand) FROM inventoryitem_onhand_cache WHERE itemuuid = '" + RICE + "'"));
        // the synced petty cash out account
        assertEquals("80|0|5b0e7c10-000f-4000-8000-000000000002|" + COMPANY, query("SELECT dr, cr, glaccuuid, companyid FROM generalledger"));
        controller.pause().resume();
        idle();
        // The list row now shows 24 on hand for Fried Rice.
        assertTrue(row(rows, 2), row(rows, 2).startsWith("3|M001|Fried Rice|Meals|9.9|0|24|"));
    }

    @Test
    public void j12_standaloneReceiveOfASerialItemTakesASerialPerUnit() throws Exception {
        // Makes Hot Coffee serial-controlled before the list is opened.
        standalone().execSQL("UPDATE inventoryitem SET serial_ctrl = '1' WHERE itemuuid = '" + COFFEE + "'");
        ItemListActivity list = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        idle();
        // Row 1 is Hot Coffee, as the inventory_barcode check below confirms.
        popup(list.findViewById(android.R.id.list), 1, R.id.action_item_receive);
        ItemReceiveActivity receive = next(list);
        View content = receive.findViewById(android.R.id.content);
        // Each serial added counts one more unit received.
        for (String serial : new String[]{"SN-1", "SN-2"}) {
            shadowOf(receive).clickMenuItem(R.id.action_show_serial_numbers);
            idle();
            receive.findViewById(R.id.item_receive_serial_list_add).performClick();
            idle();
            type(content, "Serial", serial);
            receive.findViewById(R.id.item_receive_serial_save).performClick();
            idle();
            shadowOf(receive).clickMenuItem(R.id.action_show_item_receive);
            idle();
        }
        // Two serials were added, so Receive Qty reads 2.0 without any typing.
        assertEquals("2.0", find(field(content, "Receive Qty"), EditText.class).getText().toString());
        receive.findViewById(R.id.form_submit).performClick();
        idle();
        assertTrue(receive.isFinishing());
        // Each serial becomes an active inventory_barcode row for the item.
        assertEquals(COFFEE + "|SN-1|active\n" + COFFEE + "|SN-2|active",
                query("SELECT itemuuid, serial, status FROM inventory_barcode ORDER BY serial"));
        assertEquals("2", query("SELECT SUM(onhand) FROM inventoryitem_onhand_cache WHERE itemuuid = '" + COFFEE + "'"));
    }

    // J13

    @Test
    public void j13_standaloneHistoryListsTheMonthsMovementsOfTheItem() throws Exception {
        SQLiteDatabase db = standalone();
        // 62 days is more than any month's length, so the second sale always falls before the
        // start of the current month.
        sale(db, RICE, "POS1", "R100", new java.util.Date(System.currentTimeMillis() - 60000), "3");
        sale(db, RICE, "POS0", "R090", new java.util.Date(System.currentTimeMillis() - 62L * 24 * 3600 * 1000), "5");
        ItemListActivity list = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        idle();
        RecyclerView rows = list.findViewById(android.R.id.list);
        popup(rows, 2, R.id.action_item_receive);
        ItemReceiveActivity receive = next(list);
        // Receives 10 Fried Rice, which the history should list as a RECEIVE movement.
        type(receive.findViewById(android.R.id.content), "Receive Qty", "10");
        receive.findViewById(R.id.form_submit).performClick();
        idle();
        assertTrue(receive.isFinishing());

        popup(rows, 2, R.id.action_transaction_list);
        ItemTransactionActivity history = next(list);
        RecyclerView movements = history.findViewById(android.R.id.list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < movements.getAdapter().getItemCount(); i++) {
            // Timestamps are replaced with DATE so the rows can be compared whatever the clock
            // reads.
            shown.add(row(movements, i).replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "DATE"));
        }
        // The receive just made (its transaction line) and this month's sale; the sale of two
        // months ago is outside the range.
        assertTrue(shown.toString(), shown.toString().contains("|M001|Date|DATE|Description|RECEIVE|Balance Quantity|10|Cost|35|"));
        // The sale of 3 is the last row, its index equal to the row count; it shows -3 and the
        // sale's cost of 2.
        assertTrue(shown.toString(), shown.get(shown.size() - 1).equals(shown.size() + "|M001|Date|DATE|Description|R100|Balance Quantity|-3|Cost|2|"));
        assertTrue(shown.toString(), !shown.toString().contains("R090"));
        // the receive once: its stock row, not its receive record beside it
        assertEquals(shown.toString(), 1, shown.toString().split("Balance Quantity\\|10\\|", -1).length - 1);
    }

    // J14

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j14_clientItemPhotoIsReplacedFromTheGallery() throws Exception {
        mTerminal = Hosts.terminal();
        ItemListActivity list = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(android.R.id.list);
        waitFor(() -> rows.getAdapter().getItemCount() == 9);
        popup(rows, 0, R.id.action_images);
        // The images screen is started for a result. Its intent is used to build the screen here,
        // and again later to hand the result back to the list.
        Intent imagesIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        ItemListImageActivity images = Robolectric.buildActivity(ItemListImageActivity.class, imagesIntent).setup().get();
        RecyclerView slots = images.findViewById(android.R.id.list);
        waitFor(() -> slots.getAdapter().getItemCount() == 1);
        // Centre pixel before the change; it is checked below not to be blue already, so the later
        // blue check means something.
        int before = pixel(slots);

        slots.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        images.findViewById(R.id.button_image_picker_gallery).performClick();
        Intent pick = shadowOf(images).getNextStartedActivityForResult().intent;
        // A 16 by 16 solid blue PNG in the cache directory serves as the image the gallery
        // returns.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap blue = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the gallery result with the file's Uri, as a picker would.
        shadowOf(images).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        idle();
        images.findViewById(R.id.button_image_picker_upload).performClick();
        idle();
        images.findViewById(R.id.item_image_list_save).performClick();
        waitFor(images::isFinishing);
        // Hands the images screen's result code and intent to the list, as the framework would
        // when that screen finishes.
        shadowOf(list).receiveResult(imagesIntent, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        idle();
        assertEquals("1 photo saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A second images screen loads the photo from the server again, so the check covers what
        // was stored, not just what was shown.
        ItemListImageActivity again = Robolectric.buildActivity(ItemListImageActivity.class, imagesIntent).setup().get();
        RecyclerView saved = again.findViewById(android.R.id.list);
        waitFor(() -> saved.getAdapter().getItemCount() == 1);
        // The app sends its photos as JPEG, so the blue comes back nearly exact.
        assertTrue(Integer.toHexString(before), Color.blue(before) < 200 || Color.red(before) > 50);
        int after = pixel(saved);
        // The limits (blue above 240, red and green below 16) allow for lossy compression of the
        // solid blue.
        assertTrue(Integer.toHexString(after), Color.blue(after) > 240 && Color.red(after) < 16 && Color.green(after) < 16);
    }

    /**
     * Reads the centre pixel of the first ImageView in slot 0; the drawable has to be a
     * BitmapDrawable or the cast throws.
     */
    static int pixel(RecyclerView slots) {
        android.widget.ImageView image = find(slots.findViewHolderForAdapterPosition(0).itemView, android.widget.ImageView.class);
        Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    // J15

    @Test
    public void j15_standaloneCategoriesListCreateAndEdit() throws Exception {
        standalone();
        ActivityController<CategoryListActivity> controller = Robolectric.buildActivity(CategoryListActivity.class).setup();
        CategoryListActivity list = controller.get();
        idle();
        RecyclerView rows = list.findViewById(android.R.id.list);
        // Each row shows its index and the category path.
        assertEquals("1|Drinks|", row(rows, 0));
        assertEquals("2|Meals|", row(rows, 1));

        list.findViewById(R.id.category_list_add_category).performClick();
        CategoryActivity form = next(list);
        // Parent Meals makes the new category show as Meals > Snacks.
        fill(form, 0, "Category Name", "Snacks", "Parent Category", "Meals");
        shadowOf(form).clickMenuItem(R.id.action_update);
        idle();
        assertTrue(form.isFinishing());
        controller.pause().resume();
        idle();
        // The new category is row 3, after Drinks and Meals.
        assertEquals("3|Meals > Snacks|", row(rows, 2));

        popup(rows, 2, R.id.action_details);
        CategoryActivity edit = next(list);
        fill(edit, 0, "Category Name", "Chips");
        shadowOf(edit).clickMenuItem(R.id.action_update);
        idle();
        assertTrue(edit.isFinishing());
        controller.pause().resume();
        idle();
        assertEquals("3|Meals > Chips|", row(rows, 2));
        // The rename changes the existing row rather than adding one, so there are still three.
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void j15_clientCategoriesListTheTerminalsCategories() throws Exception {
        mTerminal = Hosts.terminal();
        // The window (and with it the options menu) comes up before the resume sends the request,
        // as on a device, where the menu is drawn long before two round trips to the terminal end.
        CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class)
                .create().start().postCreate(null).visible().resume().postResume().get();
        RecyclerView rows = list.findViewById(android.R.id.list);
        // The server has 4 categories, and the list is visible once they are filled in.
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals("1|Drinks|", row(rows, 0));
        // In client mode a child's path is joined by ">" with no spaces, unlike the " > " of
        // standalone mode.
        assertEquals("2|Drinks>Hot Drinks|", row(rows, 1));
        assertEquals("3|Food|", row(rows, 2));
        assertEquals("4|Food>Noodles|", row(rows, 3));
    }

    // J16

    @Test
    public void j16_standaloneUnitsListAddAndRename() throws Exception {
        standalone();
        ItemUnitListActivity list = Robolectric.buildActivity(ItemUnitListActivity.class).setup().get();
        idle();
        RecyclerView rows = list.findViewById(android.R.id.list);
        assertEquals("1|Cup|", row(rows, 0));

        list.findViewById(R.id.unit_list_add_unit).performClick();
        idle();
        // Box sorts before Cup, so the list now holds Box, Cup and the other synced unit.
        dialogText("Box");
        ok();
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("1|Box|", row(rows, 0));

        list.findViewById(R.id.unit_list_add_unit).performClick();
        idle();
        // Adding Cup again is refused with a dialog, and the row count stays at 3.
        dialogText("Cup");
        ok();
        assertEquals("Cup already exists", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(3, rows.getAdapter().getItemCount());

        popup(rows, 1, R.id.action_edit);
        // The edit dialog opens holding the unit's current name.
        assertEquals("Cup", find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).getText().toString());
        dialogText("Pack");
        ok();
        assertEquals("1|Box|", row(rows, 0));
        assertEquals("2|Pack|", row(rows, 1));
        // The rename changed the Cup row itself, identified here by its uuid in the unit table.
        assertEquals("Pack", query("SELECT unitname FROM unit WHERE unituuid = '5b0e7c10-0006-4000-8000-000000000001'"));
    }

    @Test
    public void j16_clientUnitsListAndAdd() throws Exception {
        mTerminal = Hosts.terminal();
        ItemUnitListActivity list = Robolectric.buildActivity(ItemUnitListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(android.R.id.list);
        // The server holds 6 units.
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        assertEquals("1|Bowl|", row(rows, 0));

        list.findViewById(R.id.unit_list_add_unit).performClick();
        idle();
        dialogText("Tray");
        ok();
        waitFor(() -> rows.getAdapter().getItemCount() == 7);
        assertEquals("New Unit created", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The created unit appears as the seventh row, and the New Unit created dialog is the
        // latest one.
        assertEquals("7|Tray|", row(rows, 6));
    }

    // J17: the receipt opens the picker for one of its rows (ReceiptActivity.showItemOptions).

    @Test
    public void j17_standaloneOptionsPickerKeepsToTheLimitAndReturnsTheChoice() throws Exception {
        standalone();
        // Iced Lemon Tea with its two synced options, one of them allowed
        com.mirotor.parcelable.ItemOptionParcelable row = new com.mirotor.parcelable.ItemOptionParcelable(LEMON_TEA,
                "Iced Lemon Tea", new ArrayList<>(), "", "", "", "", 0f, false, 0);
        // A limit of 1, so picking both options has to be refused.
        row.setOptionsLimit(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemOptionActivity.class)
                .putExtra("com.MiroTor.ItemOptionActivity.INTENT_EXTRA", row);
        ItemOptionActivity picker = Robolectric.buildActivity(ItemOptionActivity.class, intent).setup().get();
        idle();
        assertEquals("Iced Lemon Tea", picker.getTitle().toString());
        RecyclerView grid = picker.findViewById(android.R.id.list);
        // Iced Lemon Tea has two synced options.
        assertEquals(2, grid.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            idle();
        }
        // The second click goes over the limit of 1 and raises Options Error; the first pick is
        // kept, as the result shows.
        assertEquals("Options Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        picker.findViewById(R.id.xpressmenu_action_confirm).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        com.mirotor.parcelable.ItemOptionParcelable result =
                shadowOf(picker).getResultIntent().getParcelableExtra("com.MiroTor.ItemOptionActivity.INTENT_RESULT");
        assertEquals("[Less Ice]", result.getNames().toString());
        assertEquals("[5b0e7c10-0014-4000-8000-000000000001]", result.getUuids().toString());
        // The returned price is the chosen option's 0.5.
        assertEquals(0.5f, result.getPrice(), 0.001f);
    }

    @Test
    public void j17_clientOptionsPickerAsksTheTerminalForTheOptions() throws Exception {
        mTerminal = Hosts.terminal();
        com.mirotor.parcelable.ItemOptionParcelable row = new com.mirotor.parcelable.ItemOptionParcelable(
                "10000000-0000-4000-8000-000000000102", "Birthday Cake", new ArrayList<>(), "", "", "", "", 0f, false, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemOptionActivity.class)
                .putExtra("com.MiroTor.ItemOptionActivity.INTENT_EXTRA", row);
        ItemOptionActivity picker = Robolectric.buildActivity(ItemOptionActivity.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(android.R.id.list);
        // The server offers 3 options for Birthday Cake.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // The third option shows its name, an empty text, and its price of 4.00.
        assertEquals("Gift box||4.00|", texts(grid.findViewHolderForAdapterPosition(2).itemView));
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        picker.findViewById(R.id.xpressmenu_action_confirm).performClick();
        idle();
        com.mirotor.parcelable.ItemOptionParcelable result =
                shadowOf(picker).getResultIntent().getParcelableExtra("com.MiroTor.ItemOptionActivity.INTENT_RESULT");
        assertEquals("[Message on cake, Gift box]", result.getNames().toString());
        // The two picks add up: 4.00 for the gift box, so the message on the cake accounts for the
        // other 2.50, giving 6.5.
        assertEquals(6.5f, result.getPrice(), 0.001f);
    }

    // J18: the receipt opens the picker for a serial-controlled row (ReceiptActivity.showItemSerials).

    @Test
    public void j18_clientSerialPickerOffersTheFreeSerials() throws Exception {
        mTerminal = Hosts.terminal();
        com.mirotor.parcelable.ItemOptionParcelable row = new com.mirotor.parcelable.ItemOptionParcelable(
                "10000000-0000-4000-8000-000000000101", "Gift Card", new ArrayList<>(), new ArrayList<>(), "", "", "", "",
                50f, true, 0, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemSerialActivity.class)
                .putExtra("com.MiroTor.ItemSerialActivity.INTENT_EXTRA", row)
                // GC-0002 is on another row of the receipt.
                .putExtra("com.MiroTor.ItemSerialActivity.INTENT_EXTRA_SERIALS", "GC-0002");
        ItemSerialActivity picker = Robolectric.buildActivity(ItemSerialActivity.class, intent).setup().get();
        RecyclerView serials = picker.findViewById(android.R.id.list);
        // The adapter can still be null before the reply arrives, hence the null check.
        waitFor(() -> serials.getAdapter() != null && serials.getAdapter().getItemCount() == 3);
        assertEquals("Gift Card", picker.getTitle().toString());
        // Three serials are listed, and GC-0003 is shown as sold.
        assertEquals("1|GC-0001|active||", row(serials, 0));
        assertEquals("3|GC-0003|sold||", row(serials, 2));

        // Confirming with nothing selected raises the dialog checked below.
        button(picker.getWindow().getDecorView(), "Confirm").performClick();
        idle();
        assertEquals("At least one serial must be selected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // All three rows are clicked, yet the result holds only GC-0001.
        for (int i = 0; i < 3; i++) {
            serials.findViewHolderForAdapterPosition(i).itemView.performClick();
            idle();
        }
        button(picker.getWindow().getDecorView(), "Confirm").performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        com.mirotor.parcelable.ItemOptionParcelable result =
                shadowOf(picker).getResultIntent().getParcelableExtra("com.MiroTor.ItemSerialActivity.INTENT_RESULT");
        // The result carries the chosen serial and its uuid as plain strings.
        assertEquals("GC-0001", result.getSerials());
        assertEquals("s1000000-0000-4000-8000-000000000001", result.getSerialUUIDs());
    }

    // J19: voiding a receipt with "return" puts a batch item's quantity back into a batch.

    @Test
    public void j19_standaloneVoidReturnsTheQuantityIntoTheChosenBatch() throws Exception {
        SQLiteDatabase db = standalone();
        // Hot Coffee's synced batches: the older one 4 of 10 left, the newer one nearly full
        sale(db, COFFEE, "POS1", "R100", new java.util.Date(System.currentTimeMillis() - 60000), "3");

        // ReceiptActivity.voidReceipt: returnAllItems hands each batch line to this callback.
        Context context = RuntimeEnvironment.getApplication();
        java.util.Date voided = new java.util.Date();
        List<Intent> started = new ArrayList<>();
        // Calls the void step directly, with a callback that records one BatchReturnActivity
        // intent per batch line instead of starting the activity.
        com.mirotor.database.clsReceipt3x.returnAllItems(context, db, "POS1", voided, "",
                (batchuuid, batchdate, batchcode, custuuid, custname, note) -> {
                    Intent returnBatchIntent = new Intent(context, BatchReturnActivity.class);
                    returnBatchIntent.putExtra("com.MiroTor.BatchReturnActivity.INTENT_BATCH_RETURN",
                            new com.mirotor.parcelable.BatchReturnParcelable(batchuuid, batchdate, voided, custname, "POS1", note));
                    started.add(returnBatchIntent);
                });
        // The receipt has one Hot Coffee line, so the callback runs once.
        assertEquals(1, started.size());

        BatchReturnActivity batches = Robolectric.buildActivity(BatchReturnActivity.class, started.get(0)).setup().get();
        idle();
        assertEquals("D002", batches.getTitle().toString());
        RecyclerView rows = batches.findViewById(android.R.id.list);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 0 is the newer batch: 10 received and 9 left.
        assertEquals("Date Received|2024-04-01 10:00:00|Quantity|10.0|Balance|9.0|Total Cost|0.9|"
                + "Manufacturing Expiry|1900-01-01 00:00:00|Expiry Date|1900-01-01 00:00:00|", row(rows, 0));

        // Returning the 3 sold to row 0 would make 9 + 3 = 12, more than the 10 received, so it is
        // refused.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("Quantity cannot be returned more than initial quantity",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Row 1, the batch with 4 left, takes the 3 back: 4 + 3 = 7. Its offline column becomes 2,
        // while the untouched batch keeps 0.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertTrue(batches.isFinishing());
        assertEquals(BATCH + "1|7|2\n" + BATCH + "2|9|0", query("SELECT balanceuuid, balance, offline FROM inventoryitem_balance ORDER BY balanceuuid"));
        // The transaction row points at the batch and the receipt, with refuuid1 being the detail
        // uuid DPOS1 that sale() built.
        assertEquals(BATCH + "1|3|Item returned from voided receipt R100 |POS1|DPOS1", query(
                "SELECT balanceuuid, itemqty, description, refuuid, refuuid1 FROM inventoryitem_transaction"));
    }

    // Standalone set-up: a device registered with the backend stand-in, logged in and synced.

    SQLiteDatabase standalone() throws Exception {
        mBackend = Hosts.backend();
        return LocalTables.synced(mBackend);
    }

    /**
     * Inserts an item and one price row at the synced location, with a fixed cost of 2 and the
     * given price.
     */
    static void item(SQLiteDatabase db, String uuid, String code, double price, String mfgcode) {
        // in the synced Meals, in Cups
        LocalTables.insert(db, "inventoryitem", "itemuuid", uuid, "companyid", COMPANY, "itemcode", code,
                "itemdesc", code + " desc", "categoryuuid", "5b0e7c10-0007-4000-8000-000000000002",
                "usageunituuid", "5b0e7c10-0006-4000-8000-000000000001", "mfgcode", mfgcode, "status", "Active",
                "serial_ctrl", "0", "offline", "0");
        LocalTables.insert(db, "itemprice", "priceuuid", "P" + uuid, "itemuuid", uuid, "companyid", COMPANY,
                "locuuid", LOCATION, "price", String.valueOf(price), "cost", "2", "costtype", "Fix Cost", "qty", "1",
                "min_qty", "0", "up_net", "0", "offline", "0");
    }

    /** A receipt of this device (not yet uploaded) selling qty of the item. */
    static void sale(SQLiteDatabase db, String item, String posuuid, String number, java.util.Date date, String qty) {
        // The date is stored in the server date format.
        String day = com.mirotor.helper.FormatHelper.DATE_SERVER.format(date);
        LocalTables.insert(db, "pos", "posuuid", posuuid, "transno", number, "transdate", day, "companyid", COMPANY,
                "offline", "1");
        // The detail uuid is "D" plus the receipt uuid, so each receipt uuid holds one sale line.
        LocalTables.insert(db, "posdetail", "posdetailuuid", "D" + posuuid, "posuuid", posuuid, "itemuuid", item, "itemqty", qty,
                "companyid", COMPANY, "locuuid", LOCATION, "itemcost", "2", "transno", number);
    }

    /**
     * Opens the app's database through DatabaseHelper, so it sees what the screens wrote. Rows are
     * joined by newlines and columns by "|", and a NULL column prints as "null".
     */
    static String query(String sql, String... args) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            List<String> rows = new ArrayList<>();
            while (cursor.moveToNext()) {
                List<String> fields = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) fields.add(cursor.getString(i));
                rows.add(String.join("|", fields));
            }
            return String.join("\n", rows);
        }
    }

    // Screen helpers.

    /** Runs the main looper, letting frames (16 ms each) pass as they would on a device. */
    static void idle() throws InterruptedException {
        // Ten 16 ms frames, each with a 10 ms real sleep, let background replies reach the looper;
        // a final idle runs whatever was posted by then.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets the stand-in's replies to a screen's start-up requests arrive. */
    static void settle() throws InterruptedException {
        // Fifty frames with 20 ms sleeps, about a second of wall time, with no condition to stop
        // early.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Lets the stand-in's replies arrive until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails with "timed out" after 30 seconds of wall time. It ends with idle, so work posted
        // when the condition became true has run.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        idle();
    }

    /** The shown texts of a list row, each followed by "|". */
    static String row(RecyclerView list, int index) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        // A position that is not bound gives an empty string instead of an exception, so the
        // assertion reports the mismatch.
        return holder == null ? "" : texts(holder.itemView);
    }

    static String texts(View view) {
        // Goes through the views depth-first in child order. Hidden views and their children are
        // skipped, and EditTexts add nothing. Each other TextView adds its text and a bar, so an
        // index view "1" and a name "Drinks" give "1|Drinks|".
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && !(view instanceof EditText)) return ((TextView) view).getText() + "|";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** The form row whose label reads label. */
    static ViewGroup field(View root, String label) {
        // Returns the parent of the first TextView, depth-first, whose text equals label, or null
        // if there is none. The label and its input have to share a parent. An EditText is a
        // TextView too, so one holding the label text would also match.
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) return (ViewGroup) root.getParent();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ViewGroup found = field(((ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the first view of the type in depth-first order, the root included, or null if there
     * is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<EditText> edits(View root) {
        List<EditText> edits = new ArrayList<>();
        // An EditText is collected but not searched inside.
        if (root instanceof EditText) edits.add((EditText) root);
        else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) edits.addAll(edits(((ViewGroup) root).getChildAt(i)));
        }
        return edits;
    }

    static View button(View root, String text) {
        // Matches on the exact text. A Switch is also a Button, so a Switch with that text would
        // match too.
        if (root instanceof android.widget.Button && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void type(View root, String label, String text) {
        // If no row has the label, find gets null, returns null, and setText throws
        // NullPointerException.
        find(field(root, label), EditText.class).setText(text);
    }

    static void choose(View root, String label, String entry) throws InterruptedException {
        // Entries are compared through String.valueOf, so adapter items need a toString equal to
        // the shown entry. setSelection is followed by idle so the selection listener has run
        // before the next step.
        Spinner spinner = find(field(root, label), Spinner.class);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        // Fails the test when the entry is not offered.
        throw new AssertionError(entry + " not in " + label);
    }

    /**
     * Opens the form section at index, enters label/value pairs (a spinner takes the entry shown)
     * and goes back to the sections.
     */
    static void fill(Activity form, int section, String... labelValues) throws InterruptedException {
        RecyclerView sections = form.findViewById(android.R.id.list);
        sections.findViewHolderForAdapterPosition(section).itemView.performClick();
        idle();
        View detail = form.findViewById(R.id.form_detail_layout);
        for (int i = 0; i < labelValues.length; i += 2) {
            // A label whose row holds a Spinner gets a choice, and any other label gets typed
            // text. Labels and values must come in pairs, or labelValues[i + 1] is out of bounds.
            if (find(field(detail, labelValues[i]), Spinner.class) != null) choose(detail, labelValues[i], labelValues[i + 1]);
            else type(detail, labelValues[i], labelValues[i + 1]);
        }
        // Back returns to the section list, so the next fill or menu action starts from there.
        form.findViewById(R.id.form_detail_back).performClick();
        idle();
    }

    /** Types into the text field of the dialog last shown. */
    static void dialogText(String text) {
        find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).setText(text);
    }

    /** Presses OK on the dialog last shown. */
    static void ok() throws InterruptedException {
        // Clicks the positive button and lets its handlers run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Long-presses a list row and picks an entry of the popup menu it opens. */
    static void popup(RecyclerView list, int index, int entry) throws InterruptedException {
        list.findViewHolderForAdapterPosition(index).itemView.performLongClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the item, so the item only has to exist
        // in the menu, whether it is visible or not.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(entry));
        idle();
    }

    /** Starts the activity the given one started, with the intent it used. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        // Takes the next started intent off the queue, builds that class with setup() (create
        // through resume), and idles once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}
