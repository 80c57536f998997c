/*
 * Hosts the pet list fragment in the window's content view. The same literal tag is used to look
 * up a restored instance and to add a new one, and the add runs only on a first start.
 */
package com.mirotor;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;

public class PetListActivity extends BaseActivity {
    private PetListFragment mPetListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_list);

        FragmentManager fragmentManager = getSupportFragmentManager();
        mPetListFragment = (PetListFragment) fragmentManager.findFragmentByTag("com.mirotor.PetListFragment.TAG");

        if (mPetListFragment == null) {
            mPetListFragment = new PetListFragment();
        }

        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, mPetListFragment, "com.mirotor.PetListFragment.TAG")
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
