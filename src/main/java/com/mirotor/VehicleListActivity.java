/*
 * Hosts the vehicle list full-screen in the content view, reusing a fragment found by its tag. The
 * fragment is added only on a fresh start, because after recreation the fragment manager restores
 * it itself.
 */
package com.mirotor;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;

public class VehicleListActivity extends BaseActivity {

    private VehicleListFragment mVehicleListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list);

        FragmentManager fragmentManager = getSupportFragmentManager();

        mVehicleListFragment = (VehicleListFragment)
                fragmentManager.findFragmentByTag(VehicleListFragment.TAG);

        if (mVehicleListFragment == null) {
            mVehicleListFragment = new VehicleListFragment();
        }

        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, mVehicleListFragment, VehicleListFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Called after super.onBackPressed so the slide replaces the default animation of the
        // finishing screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
