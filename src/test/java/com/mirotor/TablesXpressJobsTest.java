package com.mirotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.database.BMODatabase;
import com.mirotor.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Tables, the floor-plan editor and the Xpress quick-order menu, each from where the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class TablesXpressJobsTest {

    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** J44: the Floor Plan adds, renames, moves and deletes tables; Tables shows the saved floor. */
    @Test
    public void j44FloorPlanEditorSavesTablesShownAgain() throws Exception {
        standalone();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

        LayoutEditActivity editor = start(LayoutEditActivity.class, clickMenu(menu, "Floor Plan"));
        RecyclerView palette = editor.findViewById(R.id.layout_edit_add_list);
        for (int i = 0; i < 3; i++) {
            palette.getChildAt(0).performClick();
        }
        List<View> tables = markerImages(editor);
        assertEquals(3, tables.size());
        tables.get(0).performClick();
        rename(editor, "Window");
        for (int i = 0; i < 5; i++) {
            editor.findViewById(R.id.layout_edit_toolbox_step_right).performClick();
        }
        tables.get(1).performClick();
        rename(editor, "Bar");
        tables.get(2).performClick();
        editor.findViewById(R.id.layout_edit_toolbox_delete).performClick();
        assertEquals(2, markerImages(editor).size());

        shadowOf(editor).clickMenuItem(R.id.action_save);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Ground");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());

        LayoutActivity layout = start(LayoutActivity.class, clickMenu(menu, "Tables"));
        assertEquals(List.of("Bar", "Window"), tableLabels(layout));
        // moved 5 to the right of where it was added, 10 left of the next one added
        assertEquals(-5, label(layout, "Window").leftMargin - label(layout, "Bar").leftMargin);

        shadowOf(layout).clickMenuItem(R.id.action_edit);
        editor = start(LayoutEditActivity.class, shadowOf(layout).getNextStartedActivity());
        assertEquals(2, markerImages(editor).size());
        View canvas = editor.findViewById(R.id.layout_edit_canvas_layout);
        canvas.findViewWithTag(label(canvas, "Bar").getTag().toString().replace(" text", " image")).performClick();
        editor.findViewById(R.id.layout_edit_toolbox_delete).performClick();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertTrue(editor.isFinishing());

        layout = start(LayoutActivity.class, clickMenu(menu, "Tables"));
        assertEquals(List.of("Window"), tableLabels(layout));
    }

    // Standalone set-up: the tables the sync creates, as BMODatabase.createTB makes them.

    private void standalone() {
        mPrefs.edit().putBoolean("standalone_pos", true).commit();
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String table : new String[]{"pos_layout", "events", "customer", "company_branch", "pos", "pos_payment"}) {
            BMODatabase.createTB(db, table);
        }
    }

    // Screens.

    private static Intent clickMenu(MenuActivity menu, String title) {
        ListView list = menu.findViewById(R.id.menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return shadowOf(menu).getNextStartedActivity();
            }
        }
        throw new AssertionError(title + " not in the menu");
    }

    private static <T extends Activity> T start(Class<T> activity, Intent intent) {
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
            if (String.valueOf(canvas.getChildAt(i).getTag()).endsWith(" image")) images.add(canvas.getChildAt(i));
        }
        return images;
    }

    /** The labels of the tables on the floor page showing, sorted. */
    private static List<String> tableLabels(LayoutActivity layout) {
        List<String> labels = new ArrayList<>();
        RelativeLayout map = layout.findViewById(R.id.table_map);
        for (int i = 0; i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                labels.add(((TextView) child).getText().toString());
            }
        }
        labels.sort(null);
        return labels;
    }

    private static RelativeLayout.LayoutParams label(Activity activity, String name) {
        return (RelativeLayout.LayoutParams) label(activity.findViewById(R.id.table_map), name).getLayoutParams();
    }

    private static View label(View parent, String name) {
        ArrayList<View> found = new ArrayList<>();
        parent.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }
}
