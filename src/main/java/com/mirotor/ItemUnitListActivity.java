/*
 * Shows a unit list by hosting ItemUnitListFragment over the whole content area, and slides out to
 * the right on back.
 */
package com.mirotor;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;

public class ItemUnitListActivity extends BaseActivity
{
    private ItemUnitListFragment mItemUnitListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_list);
        FragmentManager manager = getSupportFragmentManager();
        mItemUnitListFragment = (ItemUnitListFragment)manager.findFragmentByTag("com.MiroTor.ItemUnitListFragment.TAG");
        if (mItemUnitListFragment == null)
            mItemUnitListFragment = new ItemUnitListFragment();
        // Added only on first creation; after recreation the fragment manager restores it, and it
        // is found above by its tag.
        if (savedInstanceState == null)
            manager.beginTransaction().add(android.R.id.content, mItemUnitListFragment, "com.MiroTor.ItemUnitListFragment.TAG").commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
