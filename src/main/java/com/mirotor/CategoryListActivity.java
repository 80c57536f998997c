/*
 * Shows the category list fragment and opens CategoryActivity from its callbacks. A new category
 * is opened with no extra, and an edit passes the category UUID extra, each with its own slide.
 */
package com.mirotor;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;

public class CategoryListActivity extends BaseActivity implements CategoryListFragment.OnAddCategoryListener {

    private CategoryListFragment mCategoryListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation, the fragment manager restores the fragment under this tag, so it is
        // looked up before a new one is built.
        mCategoryListFragment = (CategoryListFragment) fragmentManager.findFragmentByTag("com.MiroTor.CategoryListFragment.TAG");
        if (mCategoryListFragment == null) {
            mCategoryListFragment = new CategoryListFragment();
        }

        // The fragment is added only on a fresh start; adding it again after restore would stack a
        // second copy.
        if (savedInstanceState == null) {
            fragmentManager
                    .beginTransaction()
                    .add(android.R.id.content, mCategoryListFragment, "com.MiroTor.CategoryListFragment.TAG")
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit slide reverses the right-to-left entry used for edits.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void addCategory() {
        Intent intent = new Intent(this, CategoryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    @Override
    public void editCategory(String categoryUUID) {
        Intent intent = new Intent(this, CategoryActivity.class);
        intent.putExtra(CategoryActivity.INTENT_CATEGORY_UUID, categoryUUID);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
