/*
 * Drives the app under Robolectric through its printer setup, report and image-upload screens.
 * Each test opens its screen from the main menu and checks what lands in the shared preferences,
 * the report WebView, the Bluetooth service's written bytes or the terminal host. Tests that start
 * a terminal or backend host keep it in a field so tearDown can stop it. standalone() fills a
 * synced local database with receipts before a report is built. Because screen work is posted to
 * the main looper or runs on background threads, the helpers idle the looper or poll with waitFor
 * before they read views back.
 */
package com.mirotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ImagePickerFragment;
import com.mirotor.helper.MiroTorApplication;
import com.mirotor.helper.PrinterTCP;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** J45 printer setup, J46 reports, J47 image upload. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1000dp")
public class PrintingReportsJobsTest {

    /**
     * Address of the bonded printer that gets tapped; afterwards saved_printer_address must hold
     * exactly this value.
     */
    private static final String PRINTER = "00:11:22:33:44:55";

    private Context context;
    private SharedPreferences prefs;
    /**
     * Set only by tests that start a terminal host; it stays null otherwise, so tearDown skips it.
     */
    private TerminalServer terminal;

    @Before
    public void setUp() {
        // written() casts this to MiroTorApplication, so it must be the application instance and
        // not an activity.
        context = RuntimeEnvironment.getApplication();
        // The screens read and write these default preferences, and the tests both seed values and
        // assert through this same object.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @After
    public void tearDown() {
        // Each field stays null unless the test created it, hence the checks; the database is
        // closed before the backend it was synced from stops.
        if (terminal != null) terminal.stop();
        if (db != null) db.close();
        if (backend != null) backend.stop();
    }

    /**
     * J45: the paired printer is listed (a paired scanner is not), discovery adds a new device, a
     * tap picks the paper width and connects, the test print goes out over Bluetooth; the
     * categories a network-printer slot prints are kept per slot and read by the kitchen print.
     */
    @Test
    public void j45PrinterSetup() throws Exception {
        terminal = Hosts.terminal();
        // The two bonded devices differ only in name and class, and only Counter Printer is
        // expected in the list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Set.of(device(PRINTER, "Counter Printer", 7964), device("00:11:22:33:44:66", "Scanner", 1472)));

        ActivityController<PrinterActivity> printer = openFromMenu("Printer", PrinterActivity.class);
        RecyclerView devices = printer.get().findViewById(android.R.id.list);
        // Section headers are rows too: texts() takes the first TextView of each child, so the
        // titles appear among the entries.
        assertEquals(List.of("Paired Devices", "Counter Printer", "New Devices"), texts(devices));

        shadowOf(printer.get()).clickMenuItem(R.id.action_refresh);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice found = device("00:11:22:33:44:77", "Kitchen Printer", 7964);
        // Both broadcasts go through the activity; receivers run on the main looper, so the idle
        // below is needed before the new row and the hidden progress bar can be seen.
        printer.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        printer.get().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        assertEquals(List.of("Paired Devices", "Counter Printer", "New Devices", "Kitchen Printer"), texts(devices));
        assertEquals(View.GONE, printer.get().findViewById(R.id.progress_printer).getVisibility());

        // Child 1 is Counter Printer, because child 0 is the Paired Devices header.
        devices.getChildAt(1).performClick();
        idle();
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
        // Width item 1 is stored as saved_printer_size 1 and shown on the row as "80 mm".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals(PRINTER, prefs.getString("saved_printer_address", ""));
        assertEquals(1, prefs.getInt("saved_printer_size", 0));
        assertEquals("80 mm", ((TextView) devices.getChildAt(1).findViewById(R.id.printer_size)).getText().toString());

        // The layout-scale menu item sends the test print; its bytes reach the Bluetooth service
        // buffer that written() reads.
        shadowOf(printer.get()).clickMenuItem(R.id.action_layout_scale);
        assertTrue(written().contains("SUCCESS"));

        // categories: Noodles for printer 1, Hot Drinks for printer 2
        ActivityController<PrinterCategoryActivity> categories = openFromMenu("Printer Categories", PrinterCategoryActivity.class);
        RecyclerView rows = categories.get().findViewById(android.R.id.list);
        // Categories load asynchronously, so the test polls until all four rows are bound before
        // it reads them.
        waitFor(() -> rows.getChildCount() == 4);
        assertEquals(List.of("Food", "Drinks", "Noodles", "Hot Drinks"), texts(rows));
        // Noodles (row 2) is switched on and saved while slot 1 is current. action_select with
        // item 1 then moves to slot 2 before Hot Drinks (row 3) is switched on and saved there.
        rows.getChildAt(2).performClick();
        categories.get().findViewById(R.id.printer_category_save).performClick();
        shadowOf(categories.get()).clickMenuItem(R.id.action_select);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        rows.getChildAt(3).performClick();
        categories.get().findViewById(R.id.printer_category_save).performClick();
        idle();
        // Each slot stores its choice under its own key as a JSON array of category uuids.
        assertEquals("[\"c0000000-0000-4000-8000-000000000003\"]", prefs.getString("saved_printer_1_category_list", ""));
        assertEquals("[\"c0000000-0000-4000-8000-000000000004\"]", prefs.getString("saved_printer_2_category_list", ""));

        // back on the screen, printer 1's stored choice shows
        categories = openFromMenu("Printer Categories", PrinterCategoryActivity.class);
        RecyclerView again = categories.get().findViewById(android.R.id.list);
        waitFor(() -> again.getChildCount() == 4);
        // A fresh screen starts on slot 1, so only the Noodles switch shows as on.
        assertEquals(List.of(false, false, true, false), switches(again));

        // the kitchen print takes each slot's categories
        prefs.edit().putString("pref_printer_2_ip", "127.0.0.1").commit();
        List<PrinterTCP> printers = PrinterTCP.getPrinterList(context);
        assertEquals(1, printers.size());
        assertEquals("[\"c0000000-0000-4000-8000-000000000004\"]", printers.get(0).getCategoryString());
    }


    /**
     * J46 standalone: the Z report of today's receipts and the item sales of a picked range, from
     * the local tables, shown as HTML; printing sends the report to the Bluetooth printer.
     */
    @Test
    public void j46ReportsStandalone() throws Exception {
        standalone();
        ActivityController<ReportSearchActivity> reports = openFromMenu("Reports", ReportSearchActivity.class);
        shadowOf(reports.get()).clickMenuItem(R.id.action_search);
        List<String> z = rows(reports.get());
        assertEquals(List.of("Z-Report", "Stand-in Trading Sdn Bhd"), z.subList(0, 2));
        // Worked figures: P1 pays 20.50 (2×8.50 + 3.50) in cash (type 1) and P2 pays 8.50 by card
        // (type 2), giving 2 receipts and 29.00. P3 counts only as the voided 3.50. P0, from two
        // days back, falls outside today.
        assertEquals(List.of("Receipts|||2", "Gross Sales|||29.00", "Discount|||0.00", "Tax|||0.00",
                "Rounding Adj.|||0.00", "Net Sales|||29.00", "Payment|||", "Cash|||20.50", "Credit Card|||8.50",
                "Total Collected|||29.00", "Voided Receipts|||1", "Voided Amount|||3.50"), z.subList(4, z.size()));

        // from three days back: the older receipt joins the item sales
        pickDay(reports.get(), R.id.fragment_report_search_date_from, daysAgo(3));
        ((Spinner) reports.get().findViewById(R.id.reportNameSpinner)).setSelection(1);
        shadowOf(reports.get()).clickMenuItem(R.id.action_search);
        List<String> items = rows(reports.get());
        // The picked From day shows with its time at midnight, whatever the time of day in
        // daysAgo.
        assertEquals("Date From|||" + FormatHelper.DATE_SERVER.format(daysAgo(3)).substring(0, 10) + " 00:00:00", items.get(2));
        // Iced Lemon Tea is 4 = P1's 1 + P0's 3, and 4 × 3.50 = 14.00. Fried Rice is 2 + 1 = 3 at
        // 25.50, giving a total of 7 and 39.50. Voided P3 is left out.
        assertEquals(List.of("Code|Description|Qty|Amount", "D001|Iced Lemon Tea|4|14.00", "M001|Fried Rice|3|25.50",
                "Total||7|39.50"), items.subList(4, items.size()));

        shadowOf(reports.get()).clickMenuItem(R.id.action_print);
        assertEquals("Print request sent.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The printed bytes are decoded as ISO-8859-1, so each byte maps to one char and no
        // printer control byte makes decoding fail.
        String printed = written();
        assertTrue(printed.contains("Item Sales"));
        assertTrue(printed.contains("Fried Rice"));
        assertTrue(printed.contains("39.50"));
    }

    /** J46 client mode: the terminal builds the reports of a picked range (getReport). */
    @Test
    public void j46ReportsClient() throws Exception {
        terminal = Hosts.terminal();
        // With this flag true the client Z report is allowed; zReportGate shows that false refuses
        // it.
        prefs.edit().putBoolean("saved_enable_z_report", true).commit();
        ActivityController<ReportSearchActivity> reports = openFromMenu("Reports", ReportSearchActivity.class);
        // date() takes a 1-based month and converts it for Calendar.
        pickDay(reports.get(), R.id.fragment_report_search_date_from, date(2024, 3, 1));
        pickDay(reports.get(), R.id.fragment_report_search_date_to, date(2024, 3, 2));
        shadowOf(reports.get()).clickMenuItem(R.id.action_search);
        // The terminal builds the report off the main thread; the progress bar going away marks
        // the answer's arrival.
        waitFor(() -> reports.get().findViewById(R.id.progress_report_search).getVisibility() == View.GONE);
        assertEquals(List.of("Z-Report", "2024-03-01 00:00:00 - 2024-03-02 23:59:59", "Receipts|2", "Net Sales|29.00",
                "Voided Receipts|1", "Voided Amount|5.60"), rows(reports.get()));

        ((Spinner) reports.get().findViewById(R.id.reportNameSpinner)).setSelection(1);
        shadowOf(reports.get()).clickMenuItem(R.id.action_search);
        // The previous Z report stays loaded until the new answer arrives, so the test waits for
        // the first row to change.
        waitFor(() -> rows(reports.get()).get(0).startsWith("Item Sales"));
        assertEquals(List.of("Fried Rice|3|25.50", "Iced Lemon Tea|1|3.50", "Total|4|29.00"),
                rows(reports.get()).subList(2, 5));
    }

    /**
     * The Z report's gate: 201504071326 is the "disable Z report" function (LoginActivity,
     * BmoOnline name it so), so a standalone group holding it is refused; client mode follows the
     * flag the login stored. Item Sales is not gated.
     */
    @Test
    public void zReportGate() throws Exception {
        standalone();
        // the manager's group (the synced admin table's) holds it
        LocalTables.insert(db, "grouppermission_function", "grouppermissionid", "1", "functionid", "201504071326", "function_allow", "1");
        ActivityController<ReportSearchActivity> reports = openFromMenu("Reports", ReportSearchActivity.class);
        shadowOf(reports.get()).clickMenuItem(R.id.action_search);
        assertEquals("Permission Denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // No HTML was loaded at all, so the refusal comes before any report is built.
        assertNull(shadowOf((WebView) reports.get().findViewById(R.id.report_view)).getLastLoadDataWithBaseURL());
        ((Spinner) reports.get().findViewById(R.id.reportNameSpinner)).setSelection(1);
        shadowOf(reports.get()).clickMenuItem(R.id.action_search);
        assertEquals("Item Sales", rows(reports.get()).get(0));

        terminal = Hosts.terminal();
        // The same test continues in client mode with the stored flag now false.
        prefs.edit().putBoolean("saved_enable_z_report", false).commit();
        ActivityController<ReportSearchActivity> client = openFromMenu("Reports", ReportSearchActivity.class);
        shadowOf(client.get()).clickMenuItem(R.id.action_search);
        assertEquals("Permission Denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The progress bar stays gone, so no report request is left running after the denial.
        assertEquals(View.GONE, client.get().findViewById(R.id.progress_report_search).getVisibility());
    }

    /**
     * J47: with the server started, the terminal's photo request arrives on port 18800; the user
     * picks a photo and uploads it, and the terminal keeps it under that request's id.
     */
    @Test
    public void j47ImageUpload() throws Exception {
        terminal = Hosts.terminal();
        ActivityController<ImageUploadActivity> upload = openFromMenu("Image Upload", ImageUploadActivity.class);
        TextView status = upload.get().findViewById(R.id.image_upload_status);
        upload.get().findViewById(R.id.image_upload_toggle_server).performClick();
        assertEquals("Socket open", status.getText().toString());
        // requestPhoto is retried until the activity's server socket accepts. Any exception, such
        // as a refused connection while the server is still starting, makes waitFor try again.
        waitFor(() -> {
            try {
                terminal.requestPhoto("127.0.0.1", ImageUploadActivity.SERVER_PORT, "JS-1001");
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        // The status text reports the request together with its id, which the upload later uses as
        // its key.
        waitFor(() -> status.getText().toString().contains("XWRequestPhotoData(^|^)JS-1001"));

        upload.get().findViewById(R.id.button_image_picker_gallery).performClick();
        // The gallery button starts an ACTION_PICK for a result; the test answers it with a file
        // URI of the PNG written to the cache dir.
        Intent pick = shadowOf(upload.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(context.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), Base64.getDecoder().decode(PHOTO));
        shadowOf(upload.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        // The picker fragment keeps the chosen image as a string, which must be non-empty before
        // upload.
        String picked = ((ImagePickerFragment) upload.get().getSupportFragmentManager()
                .findFragmentById(R.id.image_upload_picker)).getImageString();
        assertFalse(picked.isEmpty());

        upload.get().findViewById(R.id.button_image_picker_upload).performClick();
        waitFor(() -> terminal.photo("JS-1001") != null);
        // The terminal must keep, under JS-1001, exactly the string the picker produced.
        assertEquals(picked, terminal.photo("JS-1001"));
        // The screen is taken through pause, stop and destroy before tearDown stops the terminal.
        upload.pause().stop().destroy();
    }

    // Helpers.

    /** A 16x16 PNG. */
    private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mM4UaFBEmIY1TCqYfhqAAADaGgQ4a3ZQQAAAABJRU5ErkJggg==";

    /**
     * Set by standalone() and closed in tearDown.
     */
    private SQLiteDatabase db;

    private BackendServer backend;

    /**
     * Standalone mode on a synced device (the stand-in's company, items and payment types) with
     * the receipts it keeps: of today (one voided) and one of two days back.
     */
    private void standalone() throws Exception {
        backend = Hosts.backend();
        // synced() returns a local database filled from the backend host.
        db = LocalTables.synced(backend);
        prefs.edit().putInt("saved_printer_size", 1).commit();
        // These two item uuids appear in the reports as M001 Fried Rice and D001 Iced Lemon Tea.
        String rice = "5b0e7c10-0008-4000-8000-000000000003", tea = "5b0e7c10-0008-4000-8000-000000000001";
        // Today's date part from DATE_SERVER with a fixed noon time, so every receipt falls inside
        // today's Z report.
        String today = FormatHelper.DATE_SERVER.format(new Date()).substring(0, 10) + " 12:00:00";
        receipt("P1", today, "0", "1", 20.50, rice, 2, 8.50, tea, 1, 3.50);
        receipt("P2", today, "0", "2", 8.50, rice, 1, 8.50);
        receipt("P3", today, "1", "1", 3.50, tea, 1, 3.50);
        // P0 is outside today but inside the three-day range picked in j46ReportsStandalone.
        receipt("P0", FormatHelper.DATE_SERVER.format(daysAgo(2)), "0", "1", 10.50, tea, 3, 3.50);
    }

    /** A paid receipt: item, qty, price per line. */
    private void receipt(String uuid, String date, String isVoid, String paymentType, double amount, Object... lines) {
        // Rows take the backend's companyid so they match the company the sync stored.
        String company = backend.setting("companyid");
        LocalTables.insert(db, "pos", "posuuid", uuid, "companyid", company, "transno", "R-" + uuid, "transdate", date, "void", isVoid);
        // One amount fills the payment, the paid amount and the tendered amount, so no change is
        // due.
        LocalTables.insert(db, "pos_payment", "posuuid", uuid, "companyid", company, "amount", String.valueOf(amount));
        LocalTables.insert(db, "pos_payment_hist", "posuuid", uuid, "companyid", company, "payment_type", paymentType,
                "paidamount", String.valueOf(amount), "tendered", String.valueOf(amount));
        // Lines come in triples of item uuid, quantity and price per unit; a count that is not a
        // multiple of 3 throws an index error.
        for (int i = 0; i < lines.length; i += 3) {
            LocalTables.insert(db, "posdetail", "posuuid", uuid, "companyid", company, "itemuuid", (String) lines[i],
                    "itemqty", String.valueOf(lines[i + 1]), "price", String.valueOf(lines[i + 2]), "discount", "0");
        }
    }

    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        // Only the day moves back; the current time of day is kept.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTime();
    }

    private static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1; the time of day is kept from now.
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    /** Picks a day on a date fragment's day button, through its date dialog. */
    private static void pickDay(ReportSearchActivity screen, int fragment, Date day) {
        screen.getSupportFragmentManager().findFragmentById(fragment).getView().findViewById(R.id.button_day).performClick();
        idle();
        // The cast relies on the latest dialog being the date picker the day button just opened.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        // The month is passed 0-based, as Calendar holds it.
        dialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The report's HTML rows, cells joined by "|". */
    private static List<String> rows(ReportSearchActivity screen) {
        // Reads the last HTML the WebView was given; if none was loaded, this throws.
        String html = shadowOf((WebView) screen.findViewById(R.id.report_view)).getLastLoadDataWithBaseURL().data;
        List<String> rows = new ArrayList<>();
        // Splitting on closing row, heading and paragraph tags turns each table row, heading or
        // paragraph into one piece.
        for (String row : html.split("</tr>|</h3>|</p>")) {
            // Cell boundaries become "|" before the remaining tags are stripped, so
            // "<td>Cash</td><td>20.50</td>" gives "Cash|20.50"; &amp; is then unescaped.
            String text = row.replaceAll("</td>\\s*<td[^>]*>", "|").replaceAll("<[^>]*>", "")
                    .replace("&amp;", "&").trim();
            if (!text.isEmpty()) rows.add(text);
        }
        return rows;
    }

    private static BluetoothDevice device(String address, String name, int deviceClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        // BluetoothClass has no public constructor, so ReflectionHelpers calls its int
        // constructor.
        shadow.setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, deviceClass)));
        return device;
    }

    private String written() {
        return new String(((MiroTorApplication) context).mBluetoothService.written(), StandardCharsets.ISO_8859_1);
    }

    /** The first text of each row. */
    private static List<String> texts(RecyclerView rows) {
        idle();
        // A RecyclerView creates no children until it is measured and laid out; 600×1000 matches
        // the test's screen qualifiers.
        rows.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 600, 1000);
        List<String> texts = new ArrayList<>();
        // firstText yields null for a row that holds no TextView.
        for (int i = 0; i < rows.getChildCount(); i++) texts.add(firstText(rows.getChildAt(i)));
        return texts;
    }

    private static List<Boolean> switches(RecyclerView rows) {
        List<Boolean> checked = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            checked.add(((SwitchCompat) rows.getChildAt(i).findViewById(R.id.printer_category_switch)).isChecked());
        }
        return checked;
    }

    private static String firstText(View view) {
        // A depth-first search returns the first TextView's text; a group without one falls
        // through to null.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = firstText(group.getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    private <T extends Activity> ActivityController<T> openFromMenu(String title, Class<T> screen) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListView entries = menu.findViewById(R.id.menu_list);
        int position = -1;
        for (int i = 0; i < entries.getCount(); i++) {
            // When several entries carry the title, the last one found is clicked.
            if (title.equals(entries.getItemAtPosition(i))) position = i;
        }
        entries.performItemClick(null, position, position);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Checks that the menu entry started the expected screen before building it from that same
        // intent, so its extras carry over.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    private static void idle() {
        // Runs whatever is queued on the main looper, such as broadcasts, posted UI updates and
        // dialog callbacks.
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier condition) {
        // A 30 s wall-clock deadline. The 20 ms sleep between polls lets background threads make
        // progress before the looper is idled again.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
