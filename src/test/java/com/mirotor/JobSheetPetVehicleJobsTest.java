package com.mirotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.helper.ImagePickerFragment;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J27 job sheets, J28 pets and pet job sheets, J29 vehicles: client mode against the terminal
 * stand-in, reached from the main menu as the login's saved_show_* preferences say.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobSheetPetVehicleJobsTest {

    private static final String ALICE = "d0000000-0000-4000-8000-000000000001";
    private static final String BEN = "d0000000-0000-4000-8000-000000000002";

    private final Context context = RuntimeEnvironment.getApplication();
    private TerminalServer terminal;

    @Before
    public void setUp() throws Exception {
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
    }

    @Test
    public void petsAndPetJobSheetsListAndKeepTheirPhotos() throws Exception {
        PetListActivity pets = Robolectric.buildActivity(PetListActivity.class, fromMenu("Pets")).setup().get();
        waitFor(() -> texts(pets).contains("Luna"));
        assertTrue(texts(pets).containsAll(List.of("Milo", "Dog", "Beagle", "Alice Tan", "Persian", "Ben Lim")));

        Intent milo = longPressRow(pets, 0);
        savePhotoAndReload(milo, PetImageListActivity.class, 3, R.id.pet_image_list_save, pets,
                PetImageListActivity.RESULT_STRING);

        PetJobSheetListActivity sheets = Robolectric.buildActivity(PetJobSheetListActivity.class,
                fromMenu("Pet Job Sheets")).setup().get();
        waitFor(() -> texts(sheets).contains("PJ0002"));
        assertTrue(texts(sheets).containsAll(List.of("PJ0001", "Milo", "Alice Tan", "Luna", "Ben Lim")));

        Intent sheet = longPressRow(sheets, 1);
        savePhotoAndReload(sheet, PetJobSheetImageListActivity.class, 5, R.id.pet_job_sheet_image_list_save, sheets,
                PetJobSheetImageListActivity.RESULT_STRING);
    }

    // Steps a user takes.

    /** Opens the main menu, taps the entry and returns the intent it starts. */
    private Intent fromMenu(String title) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return shadowOf(menu).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Long-presses a row of the list and returns the intent it starts. */
    private static Intent longPressRow(Activity activity, int row) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Long-presses a row and picks the item of the popup menu it opens; returns the intent started. */
    private static Intent popupItem(Activity activity, int row, int item) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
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
        String before = picker.getImageString();
        images.findViewById(R.id.button_image_picker_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(images).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(images).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image())));
        String picked = picker.getImageString();
        assertNotEquals(before, picked);
        images.findViewById(R.id.button_image_picker_upload).performClick();
        ShadowLooper.idleMainLooper();
        images.findViewById(save).performClick();
        waitFor(images::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
        shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, shadowOf(images).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("true", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        T again = Robolectric.buildActivity(imageList, intent).setup().get();
        String kept = openSlot(again, slot).getImageString();
        assertEquals(picked, kept);
        return kept;
    }

    /** Waits for the slots to load, long-presses one and returns the picker it opens. */
    private static ImagePickerFragment openSlot(FragmentActivity images, int slot) throws Exception {
        RecyclerView list = images.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > slot);
        list.scrollToPosition(slot);
        waitFor(() -> list.findViewHolderForAdapterPosition(slot) != null);
        list.findViewHolderForAdapterPosition(slot).itemView.performLongClick();
        ShadowLooper.idleMainLooper();
        return (ImagePickerFragment) images.getSupportFragmentManager().findFragmentByTag(ImagePickerFragment.TAG);
    }

    /** A small picture in the gallery, a new colour each time. */
    private static int sPictures;

    private static File image() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(sPictures++ % 2 == 0 ? Color.BLUE : Color.RED);
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // Looking.

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Runs the main looper until the condition holds; the terminal replies on background threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
