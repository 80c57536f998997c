/*
 * Shows up to ten image slots for one pet, loaded from and saved to a server through mTCPHelper
 * requests. onResume sends GET_PET_PHOTOS once per fragment instance, and the reply fills the
 * grid, with a placeholder image in each slot the server left out. A long press records the slot's
 * position and passes its image to the host; the host later calls updateImage, which replaces that
 * slot and marks it modified. The save button sends only the modified slots as one SET_PET_PHOTOS
 * string, and the reply is passed to the host through onPetImagesSaved.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.CustomGridLayoutManager;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ImageHelper;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.TextValidator;
import com.mirotor.parcelable.ImageUpload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PetImageListFragment extends BaseFragment {
    public static final String TAG = "com.mirotor.PetImageListFragment.TAG";
    private static final String ARG_PET_UUID = "com.mirotor.PetImageListFragment.ARG_PET_UUID";
    private static final int IMAGE_COUNT = 10;
    private OnSelectedListener mListener;
    private String mPetUUID;
    private PetImageAdapter mAdapter;
    private boolean isNew;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private FloatingActionButton mButtonSave;

    public PetImageListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSelectedListener");
        }
    }

    public static PetImageListFragment newInstance(String petUUID) {
        Bundle args = new Bundle();
        args.putString(ARG_PET_UUID, petUUID);
        PetImageListFragment petImageListFragment = new PetImageListFragment();
        petImageListFragment.setArguments(args);
        return petImageListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its adapter, loaded images and isNew across configuration
        // changes, so the fetch is not repeated when the activity is recreated.
        setRetainInstance(true);
        if (getArguments() != null) {
            mPetUUID = getArguments().getString(ARG_PET_UUID);
        }
        mAdapter = new PetImageAdapter();
        // Reads mListener at the moment of the press rather than capturing it here, so it always
        // reaches the currently attached host.
        mAdapter.setOnPetImageSelectedListener(imageUpload -> mListener.onPetImageSelected(imageUpload));
        // Every new adapter is empty, so each run of onCreate triggers the first fetch in onResume.
        isNew = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pet_image_list, container, false);
        mRecyclerView = rootView.findViewById(android.R.id.list);
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getContext(), 200);
        mRecyclerView.setLayoutManager(layoutManager);

        mProgressBar = rootView.findViewById(R.id.pet_image_list_progress);

        mButtonSave = rootView.findViewById(R.id.pet_image_list_save);
        mButtonSave.setOnClickListener(view -> savePetImages());

        return rootView;
    }

    /**
     * Each modified slot becomes fileName~~position~~imageString, the slots are joined with (^v^),
     * and the pet UUID is placed in front with (^h^). For example, slot 3 with no file name yields
     * pet_image_3~~3~~ followed by its image string.
     */
    private void savePetImages() {
        List<ImageUpload> imageUploads = mAdapter.getImageUploads();
        if (imageUploads == null) {
            imageUploads = new ArrayList<>();
        }

        List<ImageUpload> modifiedImageUploads = new ArrayList<>();
        for (int i = 0; i < imageUploads.size(); i++) {
            ImageUpload imageUpload = imageUploads.get(i);
            if (imageUpload.isModified()) {
                modifiedImageUploads.add(imageUpload);
            }
        }

        // With no modified slots nothing is sent, and the dialog tells the user to long-press an
        // image first.
        if (modifiedImageUploads.size() == 0) {
            new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.please_long_press_an_image_to_make_changes))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }

        List<String> imageUploadsString = new ArrayList<>();
        for (ImageUpload imageUpload : modifiedImageUploads) {
            String fileName = imageUpload.getFileName();
            // A blank file name defaults to pet_image_ followed by the slot's position.
            if (TextUtils.isEmpty(fileName)) {
                fileName = String.format("pet_image_%s", imageUpload.getPosition());
            }
            imageUploadsString.add(String.format("%s%s%s%s%s", fileName, "~~",
                    imageUpload.getPosition(), "~~", imageUpload.getImageString()));
        }

        String imageUploadString = TextUtils.join("(^v^)", imageUploadsString);

        String input = String.format("%s%s%s", mPetUUID, "(^h^)", imageUploadString);

        mTCPHelper.sendRequest(TCPHelper.Protocol.SET_PET_PHOTOS, input);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the retained adapter on every resume, so a rebuilt view shows the images
        // already loaded.
        mRecyclerView.setAdapter(mAdapter);
        if (isNew) {
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_PET_PHOTOS, mPetUUID);
            mProgressBar.setVisibility(View.VISIBLE);
            isNew = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void updateImage(String imageString) {
        mAdapter.updateImage(imageString);
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams requestParams) {
        // Replies that arrive after the fragment has left its activity are dropped without
        // reaching the base handler.
        if (getActivity() == null) {
            return;
        }

        switch (requestParams.getProtocol()) {
            case GET_PET_PHOTOS:
                populatePetImages(requestParams.getOutput());
                mProgressBar.setVisibility(View.GONE);
                break;
            case SET_PET_PHOTOS:
                mListener.onPetImagesSaved(requestParams.getOutput());
                break;
            default:
                break;
        }
        // The base handler runs only after the protocol-specific handling above.
        super.onMessageReceived(requestParams);
    }

    /**
     * Fills a fixed array of IMAGE_COUNT slots, then places each server entry by its 1-based
     * position; for example, an entry whose first field is 3 fills index 2 and keeps position 3.
     * Entries with fewer than two fields, a non-numeric position, or a position outside 1 to 10
     * are skipped, and a later entry for the same position overwrites an earlier one.
     */
    private void populatePetImages(String input) {
        String[] imagesString = FormatHelper.splitValueInputString(input);

        // Fill every slot with a placeholder, then overwrite the slots returned by the server
        ImageUpload[] imageUploads = new ImageUpload[IMAGE_COUNT];
        for (int i = 0; i < imageUploads.length; i++) {
            // Each slot gets its own placeholder built from the drawable, with a blank file name
            // and a position running from 1 upward.
            imageUploads[i] = new ImageUpload(ImageHelper.bitmapToString(BitmapFactory.decodeResource(requireContext().getResources(), R.drawable.no_image_available)),
                    "", i + 1);
        }

        for (String imageString : imagesString) {
            String[] imageArray = FormatHelper.splitInputString(imageString);
            if (imageArray.length < 2) {
                continue;
            }
            int positionIndex;
            try {
                positionIndex = Integer.parseInt(imageArray[0].trim()) - 1;
            } catch (NumberFormatException e) {
                continue;
            }
            if (positionIndex < 0 || positionIndex >= imageUploads.length) {
                continue;
            }
            imageUploads[positionIndex] = new ImageUpload(imageArray[1], "", positionIndex + 1);
        }

        // Copied because Arrays.asList returns a plain List, while the adapter stores an
        // ArrayList.
        mAdapter.setImageUploads(new ArrayList<>(Arrays.asList(imageUploads)));
        mAdapter.notifyDataSetChanged();
    }

    interface OnSelectedListener {
        void onPetImageSelected(ImageUpload imageUpload);

        void onPetImagesSaved(String output);
    }

    private static class PetImageAdapter extends RecyclerView.Adapter<PetImageAdapter.PetImageViewHolder>
            implements View.OnLongClickListener {
        private ArrayList<ImageUpload> imageUploads;
        /**
         * Index that updateImage writes to; it is set on each long press and is 0 before any
         * press.
         */
        private int selectedPosition;
        private OnPetImageSelectedListener onPetImageSelectedListener;

        public void setImageUploads(ArrayList<ImageUpload> imageUploads) {
            this.imageUploads = imageUploads;
        }

        public ArrayList<ImageUpload> getImageUploads() {
            return imageUploads;
        }

        public void setOnPetImageSelectedListener(OnPetImageSelectedListener onPetImageSelectedListener) {
            this.onPetImageSelectedListener = onPetImageSelectedListener;
        }

        /**
         * Puts the new image in the selected slot and flags it modified so savePetImages includes
         * it, then redraws only that cell.
         */
        void updateImage(String imageString) {
            ImageUpload imageUpload = imageUploads.get(selectedPosition);
            imageUpload.setImageString(imageString);
            imageUpload.setModified(true);
            imageUploads.set(selectedPosition, imageUpload);
            notifyItemChanged(selectedPosition);
        }

        @NonNull
        @Override
        public PetImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View cellView = layoutInflater.inflate(R.layout.fragment_image_upload_entry, parent, false);
            // The adapter itself handles long presses for every cell, resolving which cell was
            // pressed at the time of the press.
            cellView.setOnLongClickListener(this);
            return new PetImageViewHolder(cellView);
        }

        @Override
        public void onBindViewHolder(@NonNull PetImageViewHolder holder, int position) {
            holder.bindData(imageUploads.get(position));
        }

        @Override
        public int getItemCount() {
            return imageUploads == null ? 0 : imageUploads.size();
        }

        @Override
        public boolean onLongClick(View v) {
            if (onPetImageSelectedListener != null) {
                // Position comes from the cell's place in its parent RecyclerView; a cell that is
                // not laid out yields NO_POSITION and is ignored.
                int position = ((RecyclerView) v.getParent()).getChildLayoutPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    selectedPosition = position;
                    onPetImageSelectedListener.onPetImageSelected(imageUploads.get(position));
                }
            }
            // Returning true consumes the long press whether or not a listener was set.
            return true;
        }

        interface OnPetImageSelectedListener {
            void onPetImageSelected(ImageUpload imageUpload);
        }

        static class PetImageViewHolder extends RecyclerView.ViewHolder {
            final ImageView imagePet;
            final EditText editFilename;
            private TextValidator fileNameWatcher;

            public PetImageViewHolder(View itemView) {
                super(itemView);
                imagePet = itemView.findViewById(R.id.image_upload_entry_image);
                editFilename = itemView.findViewById(R.id.image_upload_entry_filename);
            }

            /**
             * Removes the watcher from the previous binding before setText, so loading this slot's
             * name is not written into the slot the holder showed before. Only then is a watcher
             * attached that copies edits into this slot's file name.
             */
            public void bindData(ImageUpload imageUpload) {
                imagePet.setImageBitmap(imageUpload.getImage());
                if (fileNameWatcher != null) {
                    editFilename.removeTextChangedListener(fileNameWatcher);
                }
                editFilename.setText(imageUpload.getFileName());
                fileNameWatcher = new TextValidator() {
                    @Override
                    public void validate(String text) {
                        imageUpload.setFileName(text);
                    }
                };
                editFilename.addTextChangedListener(fileNameWatcher);
            }
        }
    }
}
