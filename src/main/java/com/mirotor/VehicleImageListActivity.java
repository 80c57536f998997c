/*
 * Hosts a list of a vehicle's images and an image picker in one container and returns the saved
 * result to the caller. Selecting an image swaps the list for the picker on the back stack. Saving
 * in the picker pops back to the list and hands it the new image, and the list's final save
 * finishes the activity with the result string.
 */
package com.mirotor;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.ImagePickerFragment;
import com.mirotor.parcelable.ImageUpload;

public class VehicleImageListActivity extends BaseActivity implements VehicleImageListFragment.OnImageSelectedListener, ImagePickerFragment.OnImageSaveListener {

    public static final String INTENT_VEHICLE_UUID = "com.mirotor.VehicleImageListActivity.INTENT_VEHICLE_UUID";

    public static final String RESULT_STRING = "com.mirotor.VehicleImageListActivity.RESULT_STRING";

    private VehicleImageListFragment mVehicleImageListFragment;
    private ImagePickerFragment mImagePickerFragment;
    private String mVehicleUUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vehicle_image_list);

        mVehicleUUID = getIntent().getStringExtra(INTENT_VEHICLE_UUID);

        FragmentManager manager = getSupportFragmentManager();

        // Fragments are looked up by tag first so existing instances are reused after recreation.
        // Only the list is added, and only on first creation, since the fragment manager restores
        // it otherwise.
        mVehicleImageListFragment = (VehicleImageListFragment)manager.findFragmentByTag("com.mirotor.VehicleImageListFragment.TAG");
        if (mVehicleImageListFragment == null) mVehicleImageListFragment = VehicleImageListFragment.newInstance(mVehicleUUID);

        mImagePickerFragment = (ImagePickerFragment)manager.findFragmentByTag("com.mirotor.helper.ImagePickerFragment.TAG");
        if (mImagePickerFragment == null) mImagePickerFragment = new ImagePickerFragment();

        if (savedInstanceState == null)
        {
            manager.beginTransaction()
                    .add(R.id.container, mVehicleImageListFragment, "com.mirotor.VehicleImageListFragment.TAG").commit();
        }
    }

    @Override
    public void onVehicleImageSelected(ImageUpload imageUpload)
    {
        // Added to the back stack so that back, or popBackStack in onSaveImage, returns to the
        // list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, mImagePickerFragment, "com.mirotor.helper.ImagePickerFragment.TAG")
                .addToBackStack(null)
                .commit();

        // Runs the replace at once so the picker is attached before it receives the image string.
        getSupportFragmentManager().executePendingTransactions();
        mImagePickerFragment.setImageString(imageUpload.getImageString());
    }

    @Override
    public void onVehicleImagesSaved(String resultString) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_STRING, resultString);

        setResult(RESULT_OK, intent);

        finish();

        // Called after finish to replace the closing animation with a slide.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    @Override
    public void onSaveImage(String newImageString)
    {
        getSupportFragmentManager().popBackStack();
        mVehicleImageListFragment.updateImage(newImageString);
    }
}
