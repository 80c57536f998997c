/*
 * Hosts the job sheet image list, swaps in an image picker when an image is long-pressed, and
 * returns the server's save reply to the caller. The list fragment reports a selection, and the
 * activity replaces it with the picker on the back stack and hands over that slot's image string.
 * When the picker saves, the back stack is popped and the new string goes to the list fragment's
 * selected slot. The save reply is passed back with RESULT_OK and the activity finishes.
 */
package com.mirotor;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.ImagePickerFragment;
import com.mirotor.parcelable.ImageUpload;

public class PetJobSheetImageListActivity extends BaseActivity
        implements PetJobSheetImageListFragment.OnImageSelectedListener, ImagePickerFragment.OnImageSaveListener {
    public static final String INTENT_PET_JOB_SHEET_UUID = "com.mirotor.PetJobSheetImageListActivity.INTENT_PET_JOB_SHEET_UUID";
    public static final String RESULT_STRING = "com.mirotor.PetJobSheetImageListActivity.RESULT_STRING";

    private PetJobSheetImageListFragment mPetJobSheetImageListFragment;
    private ImagePickerFragment mImagePickerFragment;
    private String mPetJobSheetUUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_job_sheet_image_list);

        Intent intent = getIntent();
        mPetJobSheetUUID = intent.getStringExtra(INTENT_PET_JOB_SHEET_UUID);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Fragments are looked up by tag first, so after recreation the instances the fragment
        // manager restored are reused instead of fresh copies.
        mPetJobSheetImageListFragment = (PetJobSheetImageListFragment) fragmentManager
                .findFragmentByTag(PetJobSheetImageListFragment.TAG);

        if (mPetJobSheetImageListFragment == null) {
            mPetJobSheetImageListFragment = PetJobSheetImageListFragment.newInstance(mPetJobSheetUUID);
        }

        mImagePickerFragment = (ImagePickerFragment) fragmentManager
                .findFragmentByTag("com.mirotor.helper.ImagePickerFragment.TAG");

        if (mImagePickerFragment == null) {
            mImagePickerFragment = new ImagePickerFragment();
        }

        // Only on a first start; on recreation the manager re-adds the list fragment itself, so
        // adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.container, mPetJobSheetImageListFragment, PetJobSheetImageListFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onPetJobSheetImageSelected(ImageUpload imageUpload) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, mImagePickerFragment, "com.mirotor.helper.ImagePickerFragment.TAG")
                .addToBackStack(null)
                .commit();

        // Runs the replace now, so the picker is already in the container before it is handed the
        // image string.
        getSupportFragmentManager().executePendingTransactions();

        mImagePickerFragment.setImageString(imageUpload.getImageString());
    }

    @Override
    public void onPetJobSheetsSaved(String output) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_STRING, output);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    @Override
    public void onSaveImage(String imageString) {
        // Popping returns to the list fragment; its adapter writes the string into the slot that
        // was last long-pressed.
        getSupportFragmentManager().popBackStack();
        mPetJobSheetImageListFragment.updateImage(imageString);
    }
}
