/*
 * Hosts the job sheet list fragment directly in the window's content view. It reuses a restored
 * instance found by tag and adds the fragment only on a first start, since the fragment manager
 * re-adds it after recreation.
 */
package com.mirotor;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;

public class PetJobSheetListActivity extends BaseActivity {
    private PetJobSheetListFragment mPetJobSheetListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_job_sheet);

        FragmentManager fragmentManager = getSupportFragmentManager();
        mPetJobSheetListFragment = (PetJobSheetListFragment) fragmentManager.findFragmentByTag(PetJobSheetListFragment.TAG);

        if (mPetJobSheetListFragment == null) {
            mPetJobSheetListFragment = new PetJobSheetListFragment();
        }

        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, mPetJobSheetListFragment, PetJobSheetListFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide_in_left and slide_out_right animations to the back transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
