/*
 * Hosts a pet's image list and swaps in an image picker to edit one image. The pet UUID from the
 * intent goes to the list fragment. A long-pressed image is passed to the picker, and the picker's
 * saved image returns to the same slot in the list when the back stack is popped. The server reply
 * to a save is returned to the caller as the activity result, and then the activity finishes.
 */
package com.mirotor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.ImagePickerFragment;
import com.mirotor.parcelable.ImageUpload;

public class PetImageListActivity extends BaseActivity implements PetImageListFragment.OnSelectedListener,
        ImagePickerFragment.OnImageSaveListener {
    public static final String RESULT_STRING = "com.mirotor.PetImageListActivity.RESULT_STRING";
    public static final String INTENT_PET_UUID = "com.mirotor.PetImageListActivity.INTENT_PET_UUID";
    private PetImageListFragment mPetImageListFragment;
    private ImagePickerFragment mImagePickerFragment;
    private String mPetUUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_image_list);

        mPetUUID = getIntent().getStringExtra(INTENT_PET_UUID);

        FragmentManager fm = getSupportFragmentManager();

        // Reuses fragments the manager restored after recreation, matched by tag, so no duplicates
        // are created.
        mPetImageListFragment = (PetImageListFragment) fm.findFragmentByTag(PetImageListFragment.TAG);
        if (mPetImageListFragment == null) {
            mPetImageListFragment = PetImageListFragment.newInstance(mPetUUID);
        }

        mImagePickerFragment = (ImagePickerFragment) fm.findFragmentByTag("com.mirotor.helper.ImagePickerFragment.TAG");
        if (mImagePickerFragment == null) {
            mImagePickerFragment = new ImagePickerFragment();
        }

        // The list is added only on first creation; after recreation the manager restores it into
        // the container.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.container, mPetImageListFragment, PetImageListFragment.TAG).commit();
        }
    }

    @Override
    public void onPetImageSelected(ImageUpload imageUpload) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, mImagePickerFragment, "com.mirotor.helper.ImagePickerFragment.TAG")
                .addToBackStack(null).commit();
        // Forces the replace to complete before the image string is handed to the picker.
        getSupportFragmentManager().executePendingTransactions();
        mImagePickerFragment.setImageString(imageUpload.getImageString());
    }

    @Override
    public void onPetImagesSaved(String output) {
        Intent data = new Intent();
        data.putExtra(RESULT_STRING, output);
        setResult(Activity.RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    @Override
    public void onSaveImage(String imageString) {
        // Popping the back stack returns to the list; updateImage then writes into the slot that
        // was last long-pressed.
        getSupportFragmentManager().popBackStack();
        mPetImageListFragment.updateImage(imageString);
    }
}
