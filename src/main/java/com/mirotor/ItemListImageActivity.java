/*
 * Edits the images of one item, identified by a UUID passed in the launching intent. The list
 * fragment shows the item's images. A long press reaches onItemImageSelected, which shows the
 * image picker fragment on the back stack with the chosen image. When the picker calls
 * onSaveImage, the back stack is popped and the new image string goes to the list fragment. When
 * the list fragment reports that the server saved the images, the server's output is returned to
 * the caller under RESULT_STRING with RESULT_OK, and the activity closes with a vertical slide.
 */
package com.mirotor;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.ImagePickerFragment;
import com.mirotor.parcelable.ImageUpload;

public class ItemListImageActivity
    extends BaseActivity
    implements ItemListImageFragment.ItemListImageFragmentListener, ImagePickerFragment.OnImageSaveListener {

  public static final String INTENT_ITEM_UUID = "com.mirotor.ItemListImageActivity.INTENT_ITEM_UUID";
  public static final String RESULT_STRING = "com.mirotor.ItemListImageActivity.RESULT_sTRING";

  private ImagePickerFragment mImagePickerFragment;
  private ItemListImageFragment mItemListImageFragment;

  private String mItemUUID;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_item_image_list);

    // If the intent has no such extra, mItemUUID is null, and that null is passed on to the
    // fragment's arguments.
    mItemUUID = getIntent().getStringExtra(INTENT_ITEM_UUID);

    final FragmentManager fragmentManager = getSupportFragmentManager();
    mItemListImageFragment =
        (ItemListImageFragment) fragmentManager.findFragmentByTag(ItemListImageFragment.TAG);
    if (mItemListImageFragment == null) {
      mItemListImageFragment = ItemListImageFragment.newInstance(mItemUUID);
    }

    mImagePickerFragment = (ImagePickerFragment) fragmentManager.findFragmentByTag("com.mirotor.helper.ImagePickerFragment.TAG");
    if (mImagePickerFragment == null) {
      mImagePickerFragment = new ImagePickerFragment();
    }

    // The fragment manager restores attached fragments after recreation, so the list fragment is
    // added only on a first launch to avoid a duplicate in the container.
    if (savedInstanceState == null) {
      fragmentManager.beginTransaction()
          .add(R.id.container, mItemListImageFragment, ItemListImageFragment.TAG)
          .commit();
    }
  }

  @Override
  public void onItemImageSelected(ImageUpload imageUpload) {

    getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, mImagePickerFragment, "com.mirotor.helper.ImagePickerFragment.TAG")
        .addToBackStack(null)
        .commit();

    // commit only schedules the transaction; executing it here attaches the picker before
    // setImageString is called on it.
    getSupportFragmentManager().executePendingTransactions();

    mImagePickerFragment.setImageString(imageUpload.getImageString());
  }

  @Override
  public void onItemImageSaved(String result) {
    final Intent intent = new Intent();
    intent.putExtra(RESULT_STRING, result);
    // The result must be set before finish so the caller receives the server output.
    setResult(RESULT_OK, intent);

    finish();
    // Called right after finish so this exit animation replaces the default one.
    overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
  }

  @Override
  public void onSaveImage(String imageString) {
    // Popping first returns the list fragment to the container; updateImage then writes into the
    // slot that was long-pressed.
    getSupportFragmentManager().popBackStack();
    mItemListImageFragment.updateImage(imageString);
  }
}
