/*
 * Shows one image held as an encoded string, lets the user replace it from the camera or gallery,
 * edit or view it in another app, and hands it to the host activity for upload. The host must
 * implement OnImageSaveListener, because onAttach casts the context to it. The camera, gallery and
 * edit actions start activities for a result, and onActivityResult turns each result into a string
 * through ImageHelper. That string goes to setImageString, which decodes it to the view's size and
 * calls showImage to switch between the image and the "none" text. The image string and the
 * capture path survive recreation through the saved-state bundle and the retained instance.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A helper fragment for displaying, adding and editing an image
 */
public class ImagePickerFragment extends Fragment {

    public static final String TAG = "com.mirotor.helper.ImagePickerFragment.TAG";

    /**
     * Bundle key for imageString, written in onSaveInstanceState and read back in onViewCreated.
     */
    private static final String SAVED_PHOTO =
            "com.MiroTor.Helper.ImageDisplayFragment.SAVED_PHOTO";
    /**
     * Bundle key for the capture file path, so a camera result that arrives after recreation can
     * still find its file.
     */
    private static final String SAVED_PHOTO_PATH =
            "com.MiroTor.Helper.ImageDisplayFragment.SAVED_PHOTO_PATH";

    /**
     * Request codes let onActivityResult tell the results apart; pick and edit share one branch
     * there.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 100;
    private static final int REQUEST_IMAGE_PICK = 101;
    private static final int REQUEST_IMAGE_EDIT = 102;

    /**
     * The current image as a string; null or empty means no image, which showImage uses to hide
     * the image view and the edit button.
     */
    private String imageString;
    /**
     * Absolute path of the file the camera app writes into; set in openCamera before the launch
     * and read in onActivityResult.
     */
    private String mCurrentPhotoPath;

    private CustomImageView mImageView;
    private TextView mImageNone;
    private ProgressBar mProgressBar;

    private ImageButton mButtonEdit;

    private OnImageSaveListener mOnImageSaveListener;

    public interface OnImageSaveListener {
        void onSaveImage(String imageString);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, and so its fields, across configuration changes instead of creating
        // a new fragment.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_image_picker, container,
                false);

        mImageNone = rootView.findViewById(R.id.text_image_picker_none);
        mImageView = rootView.findViewById(R.id.image_picker_display);

        // At the first layout the view's height and width are zero, so the image is decoded again
        // here once the view has its real size.
        mImageView.setOnImageViewSizeChanged((view, width, height) -> {
            if (!TextUtils.isEmpty(imageString)) {
                Bitmap bitmap = ImageHelper.stringToBitmap(imageString,
                        mImageView.getHeight(), mImageView.getWidth());
                mImageView.setImageBitmap(bitmap);
                showImage();
            }
        });
        // A long press opens the image in an external viewer; returning true consumes the event.
        mImageView.setOnLongClickListener(v -> {
            viewImage();
            return true;
        });
        mProgressBar = rootView.findViewById(R.id.progress_image_picker);

        /*-------------------------------------------------------------------------------------
                IMAGE ACTIONS
         ------------------------------------------------------------------------------------*/
        final ImageButton mButtonCamera = rootView.findViewById(R.id.button_image_picker_photo);
        mButtonCamera.setOnClickListener(v -> openCamera());

        final ImageButton mButtonGallery = rootView.findViewById(R.id.button_image_picker_gallery);
        mButtonGallery.setOnClickListener(v -> openGallery());

        mButtonEdit = rootView.findViewById(R.id.button_image_picker_edit);
        mButtonEdit.setOnClickListener(v -> editImage());

        final ImageButton mButtonUpload = rootView.findViewById(R.id.button_image_picker_upload);
        // Passes the current string to the host as it is, which may be null or empty if no image
        // was set.
        mButtonUpload.setOnClickListener(v -> mOnImageSaveListener.onSaveImage(imageString));

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The restore is done here rather than in onCreate because setImageString needs the views
        // that onCreateView found.
        if (savedInstanceState != null) {
            if (!TextUtils.isEmpty(savedInstanceState.getString(SAVED_PHOTO))) {
                setImageString(savedInstanceState.getString(SAVED_PHOTO));
            }
            if (savedInstanceState.containsKey(SAVED_PHOTO_PATH)) {
                mCurrentPhotoPath = savedInstanceState.getString(SAVED_PHOTO_PATH);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement OnImageSaveListener.
        mOnImageSaveListener = (OnImageSaveListener) context;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(SAVED_PHOTO, imageString);
        outState.putString(SAVED_PHOTO_PATH, mCurrentPhotoPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Hides the "none" text so that only the progress bar shows while work is running.
     */
    public void showProgress() {
        mImageNone.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * showImage puts back whichever of the image or the "none" text matches imageString.
     */
    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
        showImage();
    }

    public String getImageString() {
        return imageString;
    }

    /**
     * The string is stored even when empty. Decoding then happens only for a non-empty string, and
     * the old bitmap stays in the view but is hidden by showImage.
     */
    public void setImageString(String imageString) {
        this.imageString = imageString;
        if (!TextUtils.isEmpty(imageString)) {
            Bitmap bitmap = ImageHelper.stringToBitmap(imageString,
                    mImageView.getHeight(), mImageView.getWidth());
            mImageView.setImageBitmap(bitmap);
        }
        showImage();
    }

    private void showImage() {
        if (TextUtils.isEmpty(imageString)) {
            mImageNone.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            mButtonEdit.setVisibility(View.GONE);
        } else {
            mImageNone.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
            mButtonEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing happens when no app can handle image capture. The target file is created first, and
     * its path is kept for the result.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = ImageHelper.createImageFile();
                mCurrentPhotoPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                // If the file cannot be created, the exception message is shown as the dialog
                // title and the camera is not launched.
                new AlertDialog.Builder(getActivity())
                        .setTitle(ex.getMessage())
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }

            if (photoFile != null) {
                // The camera writes its full image into this URI, and the write grant lets the
                // other app write there.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageHelper.getUri(getActivity(), photoFile));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private void openGallery() {
        Intent galleryintent = new Intent(Intent.ACTION_PICK);
        galleryintent.setType("image/*");
        startActivityForResult(galleryintent,REQUEST_IMAGE_PICK);
    }

    /**
     * The image is first written to a file by ImageHelper.stringToFile; if that gives no file, the
     * edit silently does not start.
     */
    private void editImage() {
        if (TextUtils.isEmpty(imageString)) return;

        File photoFile;
        photoFile = ImageHelper.stringToFile(imageString);
        if (photoFile == null) return;

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(ImageHelper.getUri(getActivity(), photoFile), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_IMAGE_EDIT);
    }

    /**
     * Works like editImage, but grants read access only and starts the viewer without waiting for
     * a result.
     */
    private void viewImage() {
        if (TextUtils.isEmpty(imageString)) return;

        File photoFile;
        photoFile = ImageHelper.stringToFile(imageString);
        if (photoFile == null) return;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ImageHelper.getUri(getActivity(), photoFile), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * A cancelled request leaves the current image as it is. A capture is read from
     * mCurrentPhotoPath. Pick and edit both return a URI that is decoded at full size. A null URI
     * is ignored, and a file that cannot be read is reported in a dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera result is read from the saved path, because the output went to
                    // the EXTRA_OUTPUT file and the returned intent is not used.
                    setImageString(ImageHelper.fileToString(mCurrentPhotoPath));
                }
                break;
            case REQUEST_IMAGE_PICK:
            case REQUEST_IMAGE_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        final Uri imageUri = data.getData();
                        // A break here leaves the switch and keeps the current image.
                        if (imageUri == null) break;

                        final Bitmap bitmap;
                        // Try-with-resources closes the stream. FileNotFoundException from
                        // openInputStream is an IOException, so it reaches the dialog below.
                        try (InputStream imageStream =
                                getActivity().getContentResolver().openInputStream(imageUri)) {
                            bitmap = BitmapFactory.decodeStream(imageStream);
                        }

                        setImageString(ImageHelper.bitmapToString(bitmap));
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
    }

}
