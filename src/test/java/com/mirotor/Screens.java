package com.mirotor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the job tests do on a screen as a user would: wait for it, read its list, fill its form. */
final class Screens {

    private Screens() {
    }

    /**
     * Starts a screen as the app does, holding the background work it starts until the screen is
     * up (as on a device, where its first frame and menu come before any reply).
     */
    static <T extends Activity> ActivityController<T> open(Class<T> activity, Intent intent) {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<T> controller;
        try {
            controller = Robolectric.buildActivity(activity, intent).setup();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        for (Runnable work : held) AsyncTask.SERIAL_EXECUTOR.execute(work);
        return controller;
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets queued work (list filters, fragment transactions) finish. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The list of the screen, laid out so its rows exist. */
    static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 6000);
        return list;
    }

    /** The text of one view in every row of the screen's list. */
    static List<String> column(Activity activity, int id) {
        RecyclerView list = list(activity);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The row of a form or search screen whose label reads label. */
    static View row(View root, String label) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView && label.contentEquals(((TextView) child).getText())) return group;
                View found = row(child, label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types text into the edit field of a labelled row. */
    static void type(View root, String label, String text) {
        edit(row(root, label)).setText(text);
    }

    private static EditText edit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText edit = edit(((ViewGroup) view).getChildAt(i));
                if (edit != null) return edit;
            }
        }
        return null;
    }

    /** Opens a section of a form screen from its section list. */
    static void openSection(Activity activity, int index) throws InterruptedException {
        list(activity).getChildAt(index).performClick();
        settle();
    }

    /** Leaves an open form section back to the section list. */
    static void closeSection(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.form_detail_back).performClick();
        settle();
    }

    /** Picks an entry of the long-press menu a list row just showed (android.widget.PopupMenu). */
    static void pick(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Picks an entry of the long-press menu a list row just showed (androidx PopupMenu). */
    static void choose(String title) {
        ListView items = listView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    private static ListView listView(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listView(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** Taps a main-menu entry and returns the intent it starts. */
    static Intent menuEntry(String title) throws InterruptedException {
        MenuActivity menu = open(MenuActivity.class, new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)).get();
        ListView entries = menu.findViewById(R.id.menu_list);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (title.equals(entries.getAdapter().getItem(i))) {
                entries.performItemClick(null, i, i);
                return shadowOf(menu).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Answers yes in the dialog the screen just showed. */
    static void confirm() throws InterruptedException {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The text of the snackbar the screen shows, or null. */
    static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Taps the screen's floating add button. */
    static void add(Activity activity) {
        fab(activity.getWindow().getDecorView()).performClick();
    }

    private static View fab(View view) {
        if (view instanceof FloatingActionButton) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View fab = fab(((ViewGroup) view).getChildAt(i));
                if (fab != null) return fab;
            }
        }
        return null;
    }
}
