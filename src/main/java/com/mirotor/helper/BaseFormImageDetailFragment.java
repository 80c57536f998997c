/*
 * Detail screen for an image form section: it shows the section's image or a no-image placeholder
 * and lets the user set the image from the camera or the gallery, edit it in another app, view it
 * with a long press, ask the host to upload it, and hand it back with the back button. The image
 * is held in the FormSectionImage as a string that ImageHelper converts to and from bitmaps and
 * files. Camera results are read from a file whose path is kept across recreation, while gallery
 * and edit results arrive as a content URI that is decoded and re-encoded. Each change goes
 * through setImageString, which updates the section, the bitmap and the placeholder's visibility.
 */
package com.mirotor.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BaseFormImageDetailFragment extends BaseFormDetailFragment {

  /**
   * Request codes matched in onActivityResult; the pick and edit requests share one result path.
   */
  private static final int REQUEST_IMAGE_CAPTURE = 100;
  private static final int REQUEST_IMAGE_PICK = 101;
  private static final int REQUEST_IMAGE_EDIT = 102;
  private static final String SAVED_CURRENT_PHOTO_PATH = "saved_current_photo_path";

  /**
   * Path of the file the camera writes to; it is saved with the state because the fragment may be
   * recreated before the camera returns.
   */
  private String mCurrentPhotoPath;
  /**
   * The fragment's working copy of the section; it is saved on each state save so edits survive
   * recreation, and it is passed back whole through the back button.
   */
  private FormSectionImage mFormSectionImage;
  private View mViewSpacer1;
  private TextView mTextNoImage;
  private View mViewSpacer2;
  private CustomImageView mImageView;
  private ImageButton mButtonCamera;
  private ImageButton mButtonLibrary;
  private ImageButton mButtonEdit;
  private ImageButton mButtonUpload;
  private OnUploadImageListener mListener;

  private FloatingActionButton mButtonBack;

  public interface OnUploadImageListener {
    void onUploadImage();
  }

  public static final String TAG = "com.MiroTor.Helper.BaseFormImageDetailFragment.TAG";

  public static BaseFormImageDetailFragment newInstance(FormSectionImage formSectionImage, int formSectionIndex) {
    BaseFormImageDetailFragment fragment = new BaseFormImageDetailFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARG_FORM_SECTION, formSectionImage);
    args.putInt(ARG_FORM_SECTION_INDEX, formSectionIndex);
    fragment.setArguments(args);
    return fragment;
  }

  public BaseFormImageDetailFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // A saved copy holds edits made since creation, so it takes precedence over the original
      // argument.
      if (savedInstanceState != null) {
        mFormSectionImage = savedInstanceState.getParcelable(SAVED_FORM_SECTION);
      } else {
        mFormSectionImage = getArguments().getParcelable(ARG_FORM_SECTION);
      }
    }
    if (savedInstanceState != null) {
      mCurrentPhotoPath = savedInstanceState.getString(SAVED_CURRENT_PHOTO_PATH);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.fragment_base_form_detail_image_picker, container, false);

    mViewSpacer1 = fragmentView.findViewById(R.id.form_detail_spacer_1);
    mTextNoImage = fragmentView.findViewById(R.id.form_detail_image_none);
    mViewSpacer2 = fragmentView.findViewById(R.id.form_detail_spacer_2);
    mImageView = fragmentView.findViewById(R.id.form_detail_image);
    // Once the view is measured its real width and height are known, so the image is decoded again
    // at that size; the setImageString call in onCreateView runs before layout, when both sizes
    // are still zero.
    mImageView.setOnImageViewSizeChanged((view, width, height) -> {
      String imageString = mFormSectionImage.getImageString();
      if (!TextUtils.isEmpty(imageString)) {
        mImageView.setImageBitmap(ImageHelper.stringToBitmap(imageString, mImageView.getHeight(), mImageView.getWidth()));
      }
      showImage();
    });
    mImageView.setOnLongClickListener(v -> {
      viewImage();
      // Returning false leaves the long press unconsumed.
      return false;
    });
    mButtonCamera = fragmentView.findViewById(R.id.form_detail_image_camera);
    mButtonCamera.setOnClickListener(v -> openCamera());
    mButtonLibrary = fragmentView.findViewById(R.id.form_detail_image_library);
    mButtonLibrary.setOnClickListener(v -> openLibrary());
    mButtonEdit = fragmentView.findViewById(R.id.form_detail_image_edit);
    mButtonEdit.setOnClickListener(v -> editImage());
    mButtonUpload = fragmentView.findViewById(R.id.form_detail_image_upload);
    // The upload itself is up to the host; this fragment only signals it.
    mButtonUpload.setOnClickListener(v -> mListener.onUploadImage());

    mButtonBack = fragmentView.findViewById(R.id.form_detail_back);
    mButtonBack.setOnClickListener(v -> mButtonBackListener.onButtonBack(mFormSectionImage, mFormSectionIndex));

    setImageString(mFormSectionImage.getImageString());

    return fragmentView;
  }

  private void openCamera() {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    // Ensure that there's a camera activity to handle the intent
    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) == null) {
      return;
    }

    File photoFile = null;
    try {
      photoFile = ImageHelper.createImageFile();
      mCurrentPhotoPath = photoFile.getAbsolutePath();
    } catch (IOException e) {
      // A failed file creation is shown with the exception message as the dialog title, and
      // photoFile stays null so the method returns below.
      new AlertDialog.Builder(getActivity())
          .setTitle(e.getMessage())
          .setPositiveButton(android.R.string.ok, null)
          .show();
    }

    if (photoFile == null)
      return;

    // Continue only if the File was successfully created
    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, ImageHelper.getUri(getActivity(), photoFile));
    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
  }

  private void openLibrary() {
    Intent pickPhoto = new Intent(Intent.ACTION_PICK);
    pickPhoto.setType("image/*");
    startActivityForResult(pickPhoto, REQUEST_IMAGE_PICK);
  }

  private void editImage() {
    String imageString = mFormSectionImage.getImageString();
    if (TextUtils.isEmpty(imageString)) {
      return;
    }
    // A null file means the string could not be written out, so there is nothing to hand to an
    // editor.
    File imageFile = ImageHelper.stringToFile(imageString);
    if (imageFile == null) {
      return;
    }
    Intent editIntent = new Intent(Intent.ACTION_EDIT);
    editIntent.setDataAndType(ImageHelper.getUri(getActivity(), imageFile), "image/*");
    // The editor needs both read and write grants on the URI to open the file and save over it.
    editIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    startActivityForResult(editIntent, REQUEST_IMAGE_EDIT);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnUploadImageListener) {
      mListener = (OnUploadImageListener) context;
    } else {
      // A host without this listener fails at attach time instead of on the first upload tap.
      throw new RuntimeException(context.toString() + " must implement OnUploadImageListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(SAVED_FORM_SECTION, mFormSectionImage);
    outState.putString(SAVED_CURRENT_PHOTO_PATH, mCurrentPhotoPath);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_IMAGE_CAPTURE:
        if (resultCode == Activity.RESULT_OK) {
          // Because EXTRA_OUTPUT was set, the captured picture is read from mCurrentPhotoPath and
          // not from data.
          setImageString(ImageHelper.fileToString(mCurrentPhotoPath));
        }
        break;
      case REQUEST_IMAGE_PICK:
      case REQUEST_IMAGE_EDIT:
        if (resultCode == Activity.RESULT_OK) {
          try {
            // Picked and edited images come back as a URI in the result data; a null URI leaves
            // the image unchanged.
            final Uri imageUri = data.getData();
            if (imageUri == null) {
              break;
            }
            // try-with-resources closes the stream even when decoding fails, and errors from
            // opening or closing reach the IOException handler below.
            try (final InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri)) {
              final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
              setImageString(ImageHelper.bitmapToString(selectedImage));
            }
          } catch (IOException e) {
            e.printStackTrace();
            new AlertDialog.Builder(getActivity())
                .setTitle(e.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
          }
        }
        break;
    }
    // Called for every request code, including ones this switch does not handle.
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void setImageString(String imageString) {
    // The section is updated first so that showImage tests the new string.
    mFormSectionImage.setImageString(imageString);
    mImageView.setImageBitmap(ImageHelper.stringToBitmap(imageString, mImageView.getHeight(), mImageView.getWidth()));
    showImage();
  }

  private void showImage() {
    // A null or empty string shows the placeholder text and spacers and hides the image and the
    // edit button; any other string does the reverse.
    if (TextUtils.isEmpty(mFormSectionImage.getImageString())) {
      mViewSpacer1.setVisibility(View.VISIBLE);
      mTextNoImage.setVisibility(View.VISIBLE);
      mViewSpacer2.setVisibility(View.VISIBLE);
      mImageView.setVisibility(View.GONE);
      mButtonEdit.setVisibility(View.GONE);
    } else {
      mViewSpacer1.setVisibility(View.GONE);
      mTextNoImage.setVisibility(View.GONE);
      mViewSpacer2.setVisibility(View.GONE);
      mImageView.setVisibility(View.VISIBLE);
      mButtonEdit.setVisibility(View.VISIBLE);
    }
  }

  private void viewImage() {
    String imageString = mFormSectionImage.getImageString();
    if (TextUtils.isEmpty(imageString)) {
      return;
    }
    File imageFile = ImageHelper.stringToFile(imageString);
    if (imageFile == null) {
      return;
    }
    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
    viewIntent.setDataAndType(ImageHelper.getUri(getActivity(), imageFile), "image/*");
    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // Started from the activity without expecting a result, so onActivityResult is not involved.
    getActivity().startActivity(viewIntent);
  }
}
