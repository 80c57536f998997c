/*
 * Shows the six photo slots of one job sheet in a grid, loads them from the server and sends back
 * only the slots whose images were replaced. onResume requests the photos once per fragment
 * instance, and the reply fills every slot with a placeholder and then overlays the returned
 * images. A long-press records the slot and asks the host activity to open a picker, whose result
 * comes back through updateImage into that same slot. The save button encodes the modified slots
 * into one request, and the server's answer is forwarded to the host.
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
import androidx.annotation.Nullable;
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

public class PetJobSheetImageListFragment extends BaseFragment {
    private static final String ARG_PET_JOB_SHEET_UUID = "com.mirotor.PetJobSheetImageListFragment.ARG_PET_JOB_SHEET_UUID";
    public static final String TAG = "com.mirotor.PetJobSheetImageListFragment.TAG";
    /**
     * Fixed slot count: the protocol numbers slots from 1 to IMAGE_COUNT, while the array and
     * adapter use 0 to IMAGE_COUNT - 1.
     */
    private static final int IMAGE_COUNT = 6;

    private RecyclerView mRecyclerView;
    private PetJobSheetImageAdapter mAdapter;
    private FloatingActionButton mButtonSave;
    private OnImageSelectedListener mListener;
    private ProgressBar mProgressBar;

    private String mPetJobSheetUUID;
    private boolean isNew;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement OnImageSelectedListener; the cast fails at attach
            // time rather than at the first long-press.
            mListener = (OnImageSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnImageSelectedListener");
        }
    }

    public static PetJobSheetImageListFragment newInstance(String petJobSheetUUID) {
        Bundle args = new Bundle();
        args.putString(ARG_PET_JOB_SHEET_UUID, petJobSheetUUID);

        PetJobSheetImageListFragment fragment = new PetJobSheetImageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so onCreate does not run again on rotation,
        // and the adapter, its loaded images and isNew keep their values.
        setRetainInstance(true);

        if (getArguments() != null) {
            mPetJobSheetUUID = getArguments().getString(ARG_PET_JOB_SHEET_UUID);
        }

        mAdapter = new PetJobSheetImageAdapter();
        mAdapter.setOnPetJobSheetImageSelectedListener(imageUpload -> {
            mListener.onPetJobSheetImageSelected(imageUpload);
        });

        // Every onCreate starts with an empty adapter, so it triggers the initial fetch in onResume.
        isNew = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pet_job_sheet_image_list, container, false);

        mRecyclerView = view.findViewById(android.R.id.list);
        mRecyclerView.setLayoutManager(new CustomGridLayoutManager(getContext(), 200));

        mProgressBar = view.findViewById(R.id.pet_job_sheet_image_list_progress);

        mButtonSave = view.findViewById(R.id.pet_job_sheet_image_list_save);
        mButtonSave.setOnClickListener(v -> savePetJobSheetImages());

        return view;
    }

    private void savePetJobSheetImages() {
        List<ImageUpload> imageUploads = mAdapter.getImageUploads();

        // The adapter has no list until the first fetch reply arrives; an empty list falls through
        // to the dialog below.
        if (imageUploads == null) {
            imageUploads = new ArrayList<>();
        }

        List<ImageUpload> uploadsToSend = new ArrayList<>();

        for (int i = 0; i < imageUploads.size(); i++) {
            ImageUpload imageUpload = imageUploads.get(i);

            if (imageUpload.isModified()) {
                uploadsToSend.add(imageUpload);
            }
        }

        // Nothing has been replaced yet, so the user is told how to change an image and no request
        // is sent.
        if (uploadsToSend.size() == 0) {
            new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.please_long_press_an_image_to_make_changes))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }

        List<String> outputParts = new ArrayList<>();

        for (ImageUpload imageUpload : uploadsToSend) {
            String filename = imageUpload.getFileName();

            if (TextUtils.isEmpty(filename)) {
                // A slot with no typed file name gets a default; for example, slot 5 becomes
                // pet_job_sheet_image_5.
                filename = String.format("pet_job_sheet_image_%s", imageUpload.getPosition());
            }

            // Each entry is the name, position and image string separated by ~~, for example
            // pet_job_sheet_image_5~~5~~ followed by the image string.
            outputParts.add(String.format("%s%s%s%s%s",
                    filename,
                    "~~",
                    imageUpload.getPosition(),
                    "~~",
                    imageUpload.getImageString()));
        }

        // Entries are joined by (^v^) and prefixed with the job sheet UUID and (^h^), so two
        // changed slots give uuid(^h^)entryA(^v^)entryB.
        String output = TextUtils.join("(^v^)", outputParts);

        mTCPHelper.sendRequest(TCPHelper.Protocol.SET_PET_JOB_SHEET_PHOTOS,
                String.format("%s%s%s",
                        mPetJobSheetUUID,
                        "(^h^)",
                        output));
        // The bar stays visible until the save reply makes the host finish the activity.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Attached on every resume because onCreateView builds a new RecyclerView each time the
        // view is recreated, while the retained adapter keeps its data.
        mRecyclerView.setAdapter(mAdapter);

        if (isNew) {
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_PET_JOB_SHEET_PHOTOS,
                    mPetJobSheetUUID);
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
        // Replies can arrive while the fragment is detached; with no activity there is no context
        // for decoding resources and no listener to call.
        if (getActivity() == null) {
            return;
        }

        switch (requestParams.getProtocol()) {
            case GET_PET_JOB_SHEET_PHOTOS:
                populatePetJobSheetImages(requestParams.getOutput());
                mProgressBar.setVisibility(View.GONE);
                break;
            case SET_PET_JOB_SHEET_PHOTOS:
                // The server's reply text is passed up unchanged; the host returns it to its
                // caller and finishes.
                mListener.onPetJobSheetsSaved(requestParams.getOutput());
                break;
            default:
                break;
        }

        super.onMessageReceived(requestParams);
    }

    /**
     * Holds the slot list and remembers which slot was last long-pressed; the adapter itself is
     * the long-click listener for every row.
     */
    private static class PetJobSheetImageAdapter extends RecyclerView.Adapter<PetJobSheetImageAdapter.PetJobSheetViewHolder> implements View.OnLongClickListener {
        interface OnPetJobSheetImageSelectedListener {
            void onPetJobSheetImageSelected(ImageUpload imageUpload);
        }

        private List<ImageUpload> imageUploads;
        private OnPetJobSheetImageSelectedListener onPetJobSheetImageSelectedListener;
        /**
         * Index of the last long-pressed slot, which stays 0 until a slot is pressed; updateImage
         * writes to this index.
         */
        private int selectedPosition;

        public void setImageUploads(List<ImageUpload> imageUploads) {
            this.imageUploads = imageUploads;
        }

        public List<ImageUpload> getImageUploads() {
            return imageUploads;
        }

        public void setOnPetJobSheetImageSelectedListener(OnPetJobSheetImageSelectedListener onPetJobSheetImageSelectedListener) {
            this.onPetJobSheetImageSelectedListener = onPetJobSheetImageSelectedListener;
        }

        /**
         * Marks the slot modified so savePetJobSheetImages includes it, and redraws only that row.
         * Expects setImageUploads to have run already.
         */
        public void updateImage(String imageString) {
            ImageUpload imageUpload = imageUploads.get(selectedPosition);
            imageUpload.setImageString(imageString);
            imageUpload.setModified(true);
            imageUploads.set(selectedPosition, imageUpload);

            notifyItemChanged(selectedPosition);
        }

        static class PetJobSheetViewHolder extends RecyclerView.ViewHolder {
            final ImageView imagePetJobSheet;
            final EditText editFilename;
            /**
             * Kept so the previous item's watcher can be removed when this holder is rebound to
             * another slot.
             */
            private TextValidator filenameWatcher;

            public PetJobSheetViewHolder(@NonNull View itemView) {
                super(itemView);
                imagePetJobSheet = itemView.findViewById(R.id.image_upload_entry_image);
                editFilename = itemView.findViewById(R.id.image_upload_entry_filename);
            }

            public void bindData(ImageUpload imageUpload) {
                imagePetJobSheet.setImageBitmap(imageUpload.getImage());
                // Removed before setText; otherwise loading the new item's name would fire the old
                // watcher and write that name into the previously bound slot.
                if (filenameWatcher != null) {
                    editFilename.removeTextChangedListener(filenameWatcher);
                }
                editFilename.setText(imageUpload.getFileName());
                // A fresh watcher tied to this item routes later edits in the field to this item's
                // file name, which savePetJobSheetImages sends.
                filenameWatcher = new TextValidator() {
                    @Override
                    public void validate(String newText) {
                        imageUpload.setFileName(newText);
                    }
                };
                editFilename.addTextChangedListener(filenameWatcher);
            }
        }

        @NonNull
        @Override
        public PetJobSheetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_image_upload_entry, parent, false);

            // Every row shares this adapter as its long-click listener; onLongClick recovers the
            // row's position from the view.
            view.setOnLongClickListener(this);

            return new PetJobSheetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PetJobSheetViewHolder holder, int position) {
            ImageUpload imageUpload = imageUploads.get(position);
            holder.bindData(imageUpload);
        }

        @Override
        public int getItemCount() {
            return imageUploads == null ? 0 : imageUploads.size();
        }

        @Override
        public boolean onLongClick(View view) {
            if (onPetJobSheetImageSelectedListener != null) {
                // The row's parent RecyclerView gives its layout position, which is the slot
                // index; NO_POSITION is ignored.
                RecyclerView recyclerView = (RecyclerView) view.getParent();
                int position = recyclerView.getChildLayoutPosition(view);
                if (position != RecyclerView.NO_POSITION) {
                    selectedPosition = position;
                    onPetJobSheetImageSelectedListener.onPetJobSheetImageSelected(imageUploads.get(position));
                }
            }

            // The long-press is always consumed, even when no listener is set.
            return true;
        }
    }

    private void populatePetJobSheetImages(String output) {
        String[] imageUploadStrings = FormatHelper.splitValueInputString(output);

        ImageUpload[] imageUploads = new ImageUpload[IMAGE_COUNT];

        // Every slot starts as the no-image drawable encoded as a string, with an empty file name
        // and its 1-based position.
        for (int i = 0; i < IMAGE_COUNT; i++) {
            imageUploads[i] = new ImageUpload(ImageHelper.bitmapToString(BitmapFactory.decodeResource(
                    requireContext().getResources(), R.drawable.no_image_available)), "", i + 1);
        }

        for (String imageUploadString : imageUploadStrings) {
            String[] parts = FormatHelper.splitInputString(imageUploadString);

            // The server numbers slots from 1: an entry whose first field is 3 replaces index 2
            // and keeps position 3, and its second field is the image string.
            int position = Integer.parseInt(parts[0]) - 1;

            imageUploads[position] = new ImageUpload(parts[1], "", position + 1);
        }

        // Replaces the whole list and redraws all rows; the array is copied into an ArrayList that
        // the adapter then holds.
        mAdapter.setImageUploads(new ArrayList<>(Arrays.asList(imageUploads)));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The host activity must implement this contract: one call for each long-pressed slot, and one
     * with the server reply after a save.
     */
    interface OnImageSelectedListener {
        void onPetJobSheetImageSelected(ImageUpload imageUpload);
        void onPetJobSheetsSaved(String output);
    }
}
