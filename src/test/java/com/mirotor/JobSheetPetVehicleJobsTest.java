/*
 * Robolectric tests that drive the job sheet, pet, pet job sheet and vehicle screens the way a
 * user would, from the main menu entry through lists, search rows, popup menus, forms and photo
 * slots. setUp starts a TerminalServer and commits the module flags and customer list the screens
 * read. Each test builds activities from the intents that earlier steps started. Screens fill in
 * from replies that arrive on background threads, so every check goes through waitFor, which keeps
 * idling the main looper. The field helpers find inputs by their label text through a recursive
 * walk of the view tree, and savePhotoAndReload runs the full pick, keep, save and reload cycle
 * for any of the image list activities.
 */
package com.mirotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.helper.ImagePickerFragment;
import com.mirotor.helper.TCPHelper;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J27 job sheets, J28 pets and pet job sheets, J29 vehicles: client mode against the terminal
 * stand-in, reached from the main menu as the login's saved_show_* preferences say; standalone job
 * sheets on a device synced with the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobSheetPetVehicleJobsTest {

    /**
     * Customer ids that setUp pairs with names in the saved customer list, as "id,name" entries
     * joined by "~~".
     */
    private static final String ALICE = "d0000000-0000-4000-8000-000000000001";
    private static final String BEN = "d0000000-0000-4000-8000-000000000002";
    /**
     * Used only as the customer of the extra job sheet that the standalone test inserts for
     * another branch.
     */
    private static final String TAN = "5b0e7c10-000a-4000-8000-000000000001";

    /**
     * The same application context serves the preferences in setUp and the package manager where
     * the camera activity is registered.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Created anew for each test in setUp and stopped in tearDown.
     */
    private TerminalServer terminal;
    /**
     * Only the standalone test assigns this, so tearDown must allow for null.
     */
    private BackendServer backend;

    /**
     * Runs before each test, so every MenuActivity built later sees these preferences; commit()
     * writes them synchronously, unlike apply().
     */
    @Before
    public void setUp() throws Exception {
        // Spinners report a selection at their next layout, as on a device, not inside setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        terminal = Hosts.terminal();
        // What a client-mode login leaves: the module flags of the user and the customer list.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.saved_show_optometrist), true)
                .putBoolean(context.getString(R.string.saved_show_pet), true)
                .putBoolean(context.getString(R.string.saved_show_vehicle), true)
                .putString(context.getString(R.string.saved_customer_name_list), ALICE + ",Alice Tan~~" + BEN + ",Ben Lim")
                .commit();
    }

    @After
    public void tearDown() {
        terminal.stop();
        // Tests that never start a backend leave this field null.
        if (backend != null) backend.stop();
        // Cleared so that tests which run later in the same JVM do not inherit real spinner
        // selection.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Client mode: lists job sheets from the terminal, filters by job number, opens details, saves
     * a photo, then checks the content URIs and restores the search from saved state.
     */
    @Test
    public void jobSheetsListSearchViewAndKeepTheirPhotos() throws Exception {
        ActivityController<JobSheetListActivity> listScreen = Robolectric.buildActivity(JobSheetListActivity.class,
                fromMenu("Job Sheets")).setup();
        JobSheetListActivity list = listScreen.get();
        // The list fills in asynchronously, so the test waits for the last expected job number
        // before asserting the rest.
        waitFor(() -> texts(list).contains("J0002"));
        // assertShows compares whole TextView texts, so each value such as "250.00" must be the
        // entire text of one view.
        assertShows(list, "J0001", "Alice Tan", "250.00", "Ben Lim", "Progressive lenses");

        shadowOf(list).clickMenuItem(R.id.action_search);
        // Idling lets the search row appear before field() looks up its "Job No." input.
        ShadowLooper.idleMainLooper();
        ((EditText) field(list, "Job No.")).setText("0002");
        shadowOf(list).clickMenuItem(R.id.action_ok);
        // Requiring J0001 to vanish proves that the filter applied, and not only that the list
        // reloaded.
        waitFor(() -> texts(list).contains("J0002") && !texts(list).contains("J0001"));

        // After the filter, row 0 is J0002, so the details screen opens that sheet.
        JobSheetActivity sheet = Robolectric.buildActivity(JobSheetActivity.class,
                popupItem(list, 0, R.id.action_details)).setup().get();
        waitFor(() -> texts(sheet).contains("Acetate black"));
        assertShows(sheet, "J0002", "R0902", "Ben Lim", "Progressive", "+0.75");

        // This intent is used twice: once for the save cycle and again for the photos screen
        // below.
        Intent images = popupItem(list, 0, R.id.action_images);
        savePhotoAndReload(images, JobSheetImageListActivity.class, 2, R.id.job_sheet_image_list_save, list,
                JobSheetImageListActivity.RESULT_STRING);

        // The photo goes to an editor, a viewer and the camera as a content URI that they are
        // granted. The public Pictures folder lies in the shared storage, as on a device.
        Path storage = Files.createTempDirectory("storage");
        // Both the external storage root and the public directory point at one temporary folder.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // A fresh image list on the same intent, opened after the save so slot 2 already holds a
        // picture.
        FragmentActivity photos = Robolectric.buildActivity(JobSheetImageListActivity.class, images).setup().get();
        openSlot(photos, 2);
        photos.findViewById(R.id.button_image_picker_edit).performClick();
        Intent edit = shadowOf(photos).getNextStartedActivityForResult().intent;
        assertEquals("content", edit.getData().getScheme());
        // A nonzero bitwise AND means the write grant flag is set on the editor intent.
        assertNotEquals(0, edit.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // A long press on the displayed image starts a viewer with a plain start, not a start for
        // result.
        photos.findViewById(R.id.image_picker_display).performLongClick();
        assertEquals("content", shadowOf(photos).getNextStartedActivity().getData().getScheme());
        // Registers an activity with a default-category filter for ACTION_IMAGE_CAPTURE, so the
        // capture intent resolves to a component.
        ComponentName camera = new ComponentName("com.example.camera", "Camera");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, capture);
        photos.findViewById(R.id.button_image_picker_photo).performClick();
        // The camera intent carries the file it should write as EXTRA_OUTPUT, which is read back
        // as a Uri.
        Uri output = shadowOf(photos).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());

        // Searching by customer alone lists only that customer's sheets, also when the app was
        // ended in the background while the search showed and then restored from its saved state
        shadowOf(list).clickMenuItem(R.id.action_search);
        ShadowLooper.idleMainLooper();
        Bundle state = new Bundle();
        // Pause, stop, save state, destroy: the sequence a screen goes through when its process is
        // ended in the background.
        listScreen.pause().stop().saveInstanceState(state).destroy();
        // Writing the Bundle to a Parcel and reading it back fails if anything in the saved state
        // cannot be parcelled; setDataPosition(0) rewinds the parcel before it is read.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without the test class loader, custom Parcelable values in the restored bundle could not
        // be unmarshalled.
        restored.setClassLoader(getClass().getClassLoader());
        // Rebuilt from the original intent and set up with the restored state, as the system does
        // after process death.
        JobSheetListActivity turned = Robolectric.buildActivity(JobSheetListActivity.class, list.getIntent())
                .setup(restored).get();
        // Idling lets the restored search row lay out; its job number field may still hold "0002",
        // so it is emptied before the customer is chosen.
        ShadowLooper.idleMainLooper();
        ((EditText) field(turned, "Job No.")).setText("");
        select(turned, "Customer", "Alice Tan");
        shadowOf(turned).clickMenuItem(R.id.action_ok);
        // Only J0001 belongs to Alice Tan, so J0002 must disappear from the list.
        waitFor(() -> texts(turned).contains("J0001") && !texts(turned).contains("J0002"));
    }

    /**
     * Standalone mode: a synced local database; the list must show only this branch's sheets and
     * hide the images action.
     */
    @Test
    public void jobSheetsStandaloneListOnlyThisBranchAndView() throws Exception {
        backend = Hosts.backend();
        // Registers, logs in and runs Data Sync against the backend, and returns the app's
        // database.
        SQLiteDatabase db = LocalTables.synced(backend);
        // The stand-in serves this branch's J0001 for Tan Mei Ling, and no second branch: a job
        // sheet of another one.
        LocalTables.insert(db, "company_branch", "branchid", "2002", "companyid", "1001", "branchuuid", "b2");
        // Every column not given is filled with an empty string; branchuuid b2 ties this sheet to
        // the second branch, so it must stay out of the list.
        LocalTables.insert(db, "jobsheet_opto", "jobuuid", "j2", "jobno", "J0002", "companyid", "1001",
                "customeruuid", TAN, "jobdate", "2024-04-12 15:00:00", "frame", "Acetate",
                "remark", "Other branch", "branchuuid", "b2", "offline", "0");
        // No standalone code writes the client-mode customer list.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.saved_customer_name_list), "").commit();

        JobSheetListActivity list = Robolectric.buildActivity(JobSheetListActivity.class, fromMenu("Job Sheets"))
                .setup().get();
        waitFor(() -> texts(list).contains("J0001"));
        assertShows(list, "Tan Mei Ling", "Reading glasses");
        // J0002 lies in the database but belongs to branch b2, so it must stay out of the list.
        assertFalse(texts(list).contains("J0002"));

        Intent details = popupItem(list, 0, R.id.action_details);
        // The popup that popupItem just used is still the latest one, so its images entry can be
        // checked after the details intent is taken.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_images).isVisible());
        JobSheetActivity sheet = Robolectric.buildActivity(JobSheetActivity.class, details).setup().get();
        waitFor(() -> texts(sheet).contains("Metal round"));
        assertShows(sheet, "J0001", "Tan Mei Ling", "Reading glasses", "-1.25");
    }

    /**
     * Saving while no slot has changed must show the long-press hint and leave the screen open.
     */
    @Test
    public void savingPhotoSlotsWithNoneChangedAsksForALongPressAndStays() throws Exception {
        JobSheetImageListActivity images = Robolectric.buildActivity(JobSheetImageListActivity.class, new Intent()
                .putExtra(JobSheetImageListActivity.INTENT_JOB_SHEET_UUID, "a1000000-0000-4000-8000-000000000001"))
                .setup().get();
        RecyclerView slots = images.findViewById(android.R.id.list);
        // The screen shows six slots once the terminal's reply has arrived.
        waitFor(() -> slots.getAdapter().getItemCount() == 6);

        images.findViewById(R.id.job_sheet_image_list_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(images.getString(R.string.please_long_press_an_image_to_make_changes),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The screen is not finishing, so the save was refused rather than carried out.
        assertFalse(images.isFinishing());
    }

    /**
     * Lists pets and pet job sheets from the terminal; a long press on a row opens its photos
     * directly, with no popup.
     */
    @Test
    public void petsAndPetJobSheetsListAndKeepTheirPhotos() throws Exception {
        PetListActivity pets = Robolectric.buildActivity(PetListActivity.class, fromMenu("Pets")).setup().get();
        waitFor(() -> texts(pets).contains("Luna"));
        assertShows(pets, "Milo", "Dog", "Beagle", "Alice Tan", "Persian", "Ben Lim");

        // Row 0 is expected to be Milo; the long press starts the pet image list.
        Intent milo = longPressRow(pets, 0);
        savePhotoAndReload(milo, PetImageListActivity.class, 3, R.id.pet_image_list_save, pets,
                PetImageListActivity.RESULT_STRING);

        PetJobSheetListActivity sheets = Robolectric.buildActivity(PetJobSheetListActivity.class,
                fromMenu("Pet Job Sheets")).setup().get();
        waitFor(() -> texts(sheets).contains("PJ0002"));
        assertShows(sheets, "PJ0001", "Milo", "Alice Tan", "Luna", "Ben Lim");

        // Row 1 of the pet job sheets; its photos are saved in slot 5.
        Intent sheet = longPressRow(sheets, 1);
        savePhotoAndReload(sheet, PetJobSheetImageListActivity.class, 5, R.id.pet_job_sheet_image_list_save, sheets,
                PetJobSheetImageListActivity.RESULT_STRING);
    }

    /**
     * Adds a vehicle, edits its mileage, checks the stored values and saves a photo for it.
     */
    @Test
    public void vehiclesCreateEditAndKeepTheirPhotos() throws Exception {
        ActivityController<VehicleListActivity> controller = Robolectric.buildActivity(VehicleListActivity.class,
                fromMenu("Vehicles")).setup();
        VehicleListActivity list = controller.get();
        waitFor(() -> texts(list).contains("BCD 5678"));
        assertShows(list, "WXY 1234", "Alice Tan", "Ben Lim");

        list.findViewById(R.id.vehicle_list_add_vehicle).performClick();
        // The add button starts the vehicle screen with no vehicle chosen, so every field is
        // filled in by hand.
        VehicleActivity vehicle = openVehicle(shadowOf(list).getNextStartedActivity());
        ((EditText) field(vehicle, "Reg/Plate No.")).setText("JKL 2468");
        ((EditText) field(vehicle, "Mileage")).setText("1200");
        select(vehicle, "Customer", "Ben Lim");
        select(vehicle, "Model", "City");
        select(vehicle, "Maker", "Honda");
        select(vehicle, "Color", "Silver");
        // The terminal's answer to a new vehicle is expected to read "Vehicle Added".
        saveVehicle(vehicle, "Vehicle Added");

        // Pausing and resuming the list is expected to make it show the new plate.
        controller.pause().resume();
        waitFor(() -> texts(list).contains("JKL 2468"));
        // Row 2, after the two vehicles listed first, is expected to be the one just added.
        vehicle = openVehicle(popupItem(list, 2, R.id.action_details));
        assertShows(vehicle, "JKL 2468", "1200", "Ben Lim", "City", "Honda", "Silver");
        ((EditText) field(vehicle, "Mileage")).setText("1500");
        saveVehicle(vehicle, "Vehicle Updated");

        // Reopening proves that the mileage of 1500 was stored, not merely shown in the form.
        vehicle = openVehicle(popupItem(list, 2, R.id.action_details));
        assertShows(vehicle, "JKL 2468", "1500", "City");

        // Slot 1 of the new vehicle's photos.
        savePhotoAndReload(popupItem(list, 2, R.id.action_images), VehicleImageListActivity.class, 1,
                R.id.vehicle_image_list_save, list, VehicleImageListActivity.RESULT_STRING);
    }

    // Steps a user takes.

    /** Opens the main menu, taps the entry and returns the intent it starts. */
    private Intent fromMenu(String title) {
        // Each call builds a new menu, which reads the preferences that setUp wrote.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                // The position serves as the id; the item view is passed as null.
                list.performItemClick(null, i, i);
                // The started intent is handed back and not launched, so the caller builds the
                // target screen itself.
                return shadowOf(menu).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /**
     * Opens the vehicle screen, waits for the vehicle and its customer, model, maker and colour
     * lists, and opens its one section for editing.
     */
    private static VehicleActivity openVehicle(Intent intent) throws Exception {
        // The vehicle record and the customer, model, maker and colour lists arrive through
        // several terminal requests.
        VehicleActivity vehicle = Robolectric.buildActivity(VehicleActivity.class, intent).setup().get();
        // allMatch is true on an empty list, so if no task has been registered yet the wait ends
        // at once.
        waitFor(() -> TCPHelper.sAsyncTasks.stream().allMatch(task -> task.getStatus() == AsyncTask.Status.FINISHED));
        RecyclerView sections = vehicle.findViewById(android.R.id.list);
        // Section 0 is the vehicle's only section; clicking it opens its fields for editing.
        sections.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        return vehicle;
    }

    /** Back to the sections, Save, and OK on the terminal's answer. */
    private static void saveVehicle(VehicleActivity vehicle, String answer) throws Exception {
        // The form must be left for the section list before the save menu item is used.
        vehicle.findViewById(R.id.form_detail_back).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(vehicle).clickMenuItem(R.id.action_update);
        // The title is matched as well, since the latest dialog from an earlier save may still be
        // on record.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && answer.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // OK on the answer closes the vehicle screen.
        assertTrue(vehicle.isFinishing());
    }

    /** The input of the form or search row labelled so. */
    private static View field(Activity activity, String label) {
        // Pre-order walk of the whole window, so labels are checked in layout order.
        List<View> views = new ArrayList<>();
        views(activity.getWindow().getDecorView(), views);
        for (View view : views) {
            // EditText is itself a TextView, so it is excluded to keep typed text from matching
            // the label; contentEquals compares the label with any CharSequence.
            if (view instanceof TextView && !(view instanceof EditText) && label.contentEquals(((TextView) view).getText())) {
                List<View> row = new ArrayList<>();
                // The input is looked for among the label's siblings, meaning the subtree of the
                // label's parent.
                views((View) view.getParent(), row);
                for (View input : row) {
                    // The first EditText or Spinner in that subtree wins; if there is none, the
                    // walk goes on to the next view bearing the label.
                    if (input instanceof EditText || input instanceof Spinner) return input;
                }
            }
        }
        throw new AssertionError("no field " + label);
    }

    /**
     * Picks the adapter entry equal to the given string, so the spinner's adapter must hold
     * Strings.
     */
    private static void select(Activity activity, String label, String entry) {
        Spinner spinner = (Spinner) field(activity, label);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (entry.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                // With real spinner selection on, the selection is reported only at the next
                // layout, which idling runs.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + entry + " in " + label);
    }

    /**
     * Collects every view, hidden ones included, unlike collect.
     */
    private static void views(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), views);
        }
    }

    /** Long-presses a row of the list and returns the intent it starts. */
    private static Intent longPressRow(Activity activity, int row) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        // The row must already be laid out; otherwise findViewHolderForAdapterPosition returns
        // null and the call throws.
        list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Long-presses a row and picks the item of the popup menu it opens; returns the intent started. */
    private static Intent popupItem(Activity activity, int row, int item) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item found by id, instead of clicking the
        // shown popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The photo slots: opens the image list the caller started, long-presses a slot, picks a new
     * image from the gallery, keeps it and saves; the caller is shown the terminal's reply. Then
     * opens the image list again and returns the image the slot now holds, asserting it is the one
     * saved.
     */
    private <T extends FragmentActivity> String savePhotoAndReload(Intent intent, Class<T> imageList, int slot,
                                                                     int save, Activity caller, String resultKey) throws Exception {
        T images = Robolectric.buildActivity(imageList, intent).setup().get();
        ImagePickerFragment picker = openSlot(images, slot);
        // The slot's image before the pick, which may be empty for an unused slot.
        String before = picker.getImageString();
        images.findViewById(R.id.button_image_picker_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(images).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers the gallery's result as a file URI of a new picture; image() alternates
        // colours, so two pictures in a row differ.
        shadowOf(images).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image())));
        String picked = picker.getImageString();
        // The picker takes on the new image as soon as the result arrives.
        assertNotEquals(before, picked);
        // Keeps the picked image in the slot before the list is saved.
        images.findViewById(R.id.button_image_picker_upload).performClick();
        ShadowLooper.idleMainLooper();
        images.findViewById(save).performClick();
        // Saving waits on the terminal, and the screen finishes only after it has replied.
        waitFor(images::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
        // Hands the image list's result to the calling screen with the same request intent, as the
        // system would.
        shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, shadowOf(images).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The caller shows the save result as a dialog title, expected to read "true".
        assertEquals("true", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A new image list on the same intent loads the slots afresh, so a match proves the image
        // was stored.
        T again = Robolectric.buildActivity(imageList, intent).setup().get();
        String kept = openSlot(again, slot).getImageString();
        assertEquals(picked, kept);
        return kept;
    }

    /** Waits for the slots to load, long-presses one and returns the picker it opens. */
    private static ImagePickerFragment openSlot(FragmentActivity images, int slot) throws Exception {
        RecyclerView list = images.findViewById(android.R.id.list);
        // The slot list loads asynchronously; it must hold more than slot items, since slot is a
        // zero-based index.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > slot);
        // A row off screen has no view holder until it is scrolled into view.
        list.scrollToPosition(slot);
        waitFor(() -> list.findViewHolderForAdapterPosition(slot) != null);
        list.findViewHolderForAdapterPosition(slot).itemView.performLongClick();
        ShadowLooper.idleMainLooper();
        // The long press shows the picker as a fragment under ImagePickerFragment.TAG.
        return (ImagePickerFragment) images.getSupportFragmentManager().findFragmentByTag(ImagePickerFragment.TAG);
    }

    /** A small picture in the gallery, a new colour each time. */
    private static int sPictures;

    /**
     * Writes an 8 by 8 PNG to a new temporary file and returns it.
     */
    private static File image() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The counter is static, so colours alternate across calls in the same run: call 0 is
        // blue, call 1 red, call 2 blue again.
        bitmap.eraseColor(sPictures++ % 2 == 0 ? Color.BLUE : Color.RED);
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // Looking.

    private static void assertShows(Activity activity, String... expected) {
        List<String> texts = texts(activity);
        // The message lists every visible text, so a failure shows what the screen held instead.
        assertTrue(texts.toString(), texts.containsAll(List.of(expected)));
    }

    /**
     * Gathers the texts of visible TextViews, EditTexts included, in layout order.
     */
    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped along with all its children, even visible ones.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Runs the main looper until the condition holds; the terminal replies on background threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows up to 30 seconds for the condition to become true.
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked first, so a wait that is already met returns without idling.
        while (!condition.getAsBoolean()) {
            // The deadline is tested only after a failed check, so a condition that turns true
            // late still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            // The short sleep gives the background threads time to deliver their replies between
            // idles.
            Thread.sleep(20);
        }
    }
}
