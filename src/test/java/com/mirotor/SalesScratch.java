package com.mirotor;

import android.content.Intent;
import android.view.View;
import androidx.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SalesScratch {
    static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        ShadowLooper.idleMainLooper();
    }
    static void click(ReceiptActivity a, String text) {
        androidx.recyclerview.widget.RecyclerView rv = a.getSupportFragmentManager().findFragmentByTag("com.MiroTor.ReceiptItemCatalogFragment.TAG").getView().findViewById(android.R.id.list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)); rv.layout(0,0,1000,2000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            android.widget.TextView t = v.findViewById(R.id.xpressmenu_item_catalog_text);
            System.out.println("SCRATCH child " + t.getText());
            if (t.getText().toString().equals(text)) { v.performClick(); return; }
        }
        throw new AssertionError("no " + text);
    }
    @Test public void client() throws Exception {
        ShadowLog.stream = System.out;
        com.mirotor.stubs.TerminalServer t = Hosts.terminal();
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
            .putString("saved_admin_list", "6f1d2a40-0001-4000-8000-000000000001,admin~~6f1d2a40-0001-4000-8000-000000000002,waiter")
            .putInt("saved_version", 6).putString("saved_admin_id", "1").putString("saved_username", "admin").commit();
        ActivityController<ReceiptActivity> c = Robolectric.buildActivity(ReceiptActivity.class, new Intent()).setup();
        ReceiptActivity a = c.get();
        idle(2000);
        click(a, "Food"); idle(1500);
        click(a, "Fried Rice"); idle(3000);
        System.out.println("SCRATCH total=" + ((android.widget.TextView)a.findViewById(R.id.receipt_total_amount)).getText());
        System.out.println("SCRATCH dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        System.out.println("SCRATCH catalog=" + a.getSupportFragmentManager().getFragments());
        t.stop();
    }
}
