/*
 * Base activity for screens with tabs over a ViewPager. The subclass supplies the page count, each
 * page fragment and each title, and the inner adapter passes these calls through to it. onCreate
 * sets the layout, attaches the adapter and links the tab strip to the pager.
 */
package com.mirotor.helper;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mirotor.R;

/**
 * A base class for Pager Activities. This class encapsulates a layout with tabs.
 */
public abstract class PagerActivity extends BaseActivity {
    protected ProgressBar mProgressBar;
    protected ViewPager mViewPager;
    private TabLayout mTabLayout;
    protected TabsPagerAdapter mAdapter;

    public abstract int getPageCount();
    public abstract PagerFragment getFragment(int position);
    public abstract String getFragmentTitle(int position);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pager);

        mProgressBar = findViewById(R.id.progress_pager);

        mViewPager = findViewById(R.id.pager);
        // A subclass may set mAdapter before calling super.onCreate, and only then is that adapter
        // kept.
        if (mAdapter == null) {
            mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        }
        mViewPager.setAdapter(mAdapter);

        mTabLayout = findViewById(R.id.tabs);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    public void buttonAction(View view) {
        // Override in subclass
    }

    /**
     * Helper class provide the pages of the View Pager
     *
     */
    public class TabsPagerAdapter extends FragmentStatePagerAdapter {

        public TabsPagerAdapter(FragmentManager fragmentManager) {
            // Only the visible page's fragment is moved to the resumed state; the others stay
            // started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getFragmentTitle(position);
        }

        @Override
        public Fragment getItem(int position) {
            return PagerActivity.this.getFragment(position);
        }

        @Override
        public int getCount() {
            // number of pages
            return PagerActivity.this.getPageCount();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged drop every page and build it
            // again through getFragment.
            return POSITION_NONE;
        }
    }
}
