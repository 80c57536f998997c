/*
 * Hosts a job sheet image list and an image picker in one container and passes results between
 * them. Selecting an image swaps the picker in on the back stack, saving in the picker pops back
 * and hands the string to the list, and saving the list returns the combined string to the caller
 * as the activity result and finishes.
 */
package com.mirotor;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.ImagePickerFragment;
import com.mirotor.parcelable.ImageUpload;

public class JobSheetImageListActivity extends
        BaseActivity implements
        JobSheetImageListFragment.OnImageSelectedListener,
        ImagePickerFragment.OnImageSaveListener
{

    public static final String INTENT_JOB_SHEET_UUID = "com.mirotor.JobSheetImageListActivity.INTENT_JOB_SHEET_UUID";
    public static final String RESULT_STRING = "com.mirotor.JobSheetImageListActivity.RESULT_STRING";

    private JobSheetImageListFragment mJobSheetImageListFragment;
    private ImagePickerFragment mImagePickerFragment;

    private String mJobSheetUUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_sheet_image_list);

        mJobSheetUUID = getIntent().getStringExtra(INTENT_JOB_SHEET_UUID);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Fragments are looked up by tag so that a recreated activity reuses the instances the
        // fragment manager restored instead of making duplicates.
        mJobSheetImageListFragment = (JobSheetImageListFragment) fragmentManager.findFragmentByTag("com.mirotor.JobSheetImageListFragment.TAG");
        if (mJobSheetImageListFragment == null) {
            mJobSheetImageListFragment = JobSheetImageListFragment.newInstance(mJobSheetUUID);
        }

        mImagePickerFragment = (ImagePickerFragment) fragmentManager.findFragmentByTag("com.mirotor.helper.ImagePickerFragment.TAG");
        if (mImagePickerFragment == null) {
            mImagePickerFragment = new ImagePickerFragment();
        }

        // The list fragment is added only on first creation, because after recreation the manager
        // has already restored it.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.container, mJobSheetImageListFragment, "com.mirotor.JobSheetImageListFragment.TAG")
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    @Override
    public void onImageSelected(ImageUpload imageUpload) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, mImagePickerFragment, "com.mirotor.helper.ImagePickerFragment.TAG")
                .addToBackStack(null)
                .commit();

        // Runs the replace immediately so the picker is attached before setImageString is called
        // on it.
        getSupportFragmentManager().executePendingTransactions();

        mImagePickerFragment.setImageString(imageUpload.getImageString());
    }

    @Override
    public void onImagesSaved(String imageStrings) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(RESULT_STRING, imageStrings);
        // RESULT_STRING carries the saved image strings back to the calling activity.
        setResult(RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    @Override
    public void onSaveImage(String imageString) {
        // Popping first returns the container to the list fragment, which then receives the edited
        // image.
        getSupportFragmentManager().popBackStack();
        mJobSheetImageListFragment.updateImage(imageString);
    }
}
