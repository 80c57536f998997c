/*
 * Shows the image slots of one vehicle in a grid and lets the user replace and rename them before
 * uploading. On the first resume it asks the server for the vehicle's images. The reply fills ten
 * slots, each starting as a placeholder and overwritten by any image the server returned.
 * Long-pressing a slot makes the adapter remember its position and hands the slot to the host
 * activity, which later calls updateImage with the new image string and so marks the slot
 * modified. Save sends only the modified slots in one delimited request, and the server's reply
 * goes back to the host through onVehicleImagesSaved.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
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

public class VehicleImageListFragment extends BaseFragment {

    private static final String ARG_VEHICLE_UUID = "com.mirotor.VehicleImageListFragment.ARG_VEHICLE_UUID";
    public static final String TAG = "com.mirotor.VehicleImageListFragment.TAG";
    /**
     * Fixed number of slots built by populateVehicleImages; server slot numbers run from 1 up to
     * this value.
     */
    private static final int IMAGE_COUNT = 10;

    private VehicleImageAdapter mAdapter;
    private String mVehicleUUID;
    /**
     * True until the first image request is sent, so that request goes out once per fragment
     * instance rather than on every resume.
     */
    private boolean isNew;

    private RecyclerView mRecyclerView;
    private FloatingActionButton mButtonSave;
    private ProgressBar mProgressBar;

    /**
     * The host activity must implement this; onAttach casts the context to it and throws when it
     * does not.
     */
    interface OnImageSelectedListener {

        void onVehicleImageSelected(ImageUpload imageUpload);
        void onVehicleImagesSaved(String result);
    }

    private OnImageSelectedListener mListener;

    public VehicleImageListFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            mListener = (OnImageSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnImageSelectedListener");
        }
    }

    public static VehicleImageListFragment newInstance(String vehicleUUID) {
        Bundle args = new Bundle();
        args.putString(ARG_VEHICLE_UUID, vehicleUUID);

        VehicleImageListFragment fragment = new VehicleImageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, its adapter and isNew across configuration changes, so images
        // already loaded or edited are not fetched again after rotation.
        setRetainInstance(true);

        if (getArguments() != null) {
            mVehicleUUID = getArguments().getString(ARG_VEHICLE_UUID);
        }

        mAdapter = new VehicleImageAdapter();
        // Forwards the long-pressed slot to the host; the adapter has already stored that slot's
        // position for a later updateImage call.
        mAdapter.setOnVehicleImageSelectedListener(localImageUpload -> mListener.onVehicleImageSelected(localImageUpload));

        isNew = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView =
                inflater.inflate(R.layout.fragment_vehicle_image_list, container, false);

        mRecyclerView = fragmentView.findViewById(android.R.id.list);
        mRecyclerView.setLayoutManager(new CustomGridLayoutManager(getContext(), 200));

        mProgressBar = fragmentView.findViewById(R.id.vehicle_image_list_progress);

        mButtonSave = fragmentView.findViewById(R.id.vehicle_image_list_save);
        mButtonSave.setOnClickListener(view -> saveVehicleImages());

        return fragmentView;
    }

    /**
     * Builds the upload request from slots marked modified. Example: vehicle UUID "u1" and one
     * modified slot at position 3 with an empty file name and image string "X" give
     * "u1(^h^)vehicle_image_3~~3~~X". With more slots, the "name~~position~~image" entries are
     * joined by "(^v^)".
     */
    private void saveVehicleImages() {

        List<ImageUpload> imageUploads = mAdapter.getImageUploads();
        // The adapter list stays null until the image reply has arrived, so saving before then
        // finds no modified slots.
        if (imageUploads == null) {
            imageUploads = new ArrayList<>();
        }

        List<ImageUpload> modifiedImageUploads = new ArrayList<>();
        for (int i = 0; i < imageUploads.size(); i++) {
            ImageUpload iu = imageUploads.get(i);
            if (iu.isModified()) {
                modifiedImageUploads.add(iu);
            }
        }

        // Nothing was edited, so a hint about long-pressing is shown and no request is sent.
        if (modifiedImageUploads.size() == 0) {

            new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.please_long_press_an_image_to_make_changes))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

            return;
        }

        List<String> outerString = new ArrayList<>();
        for (ImageUpload iu: modifiedImageUploads) {

            String fileName = iu.getFileName();
            String position = String.valueOf(iu.getPosition());
            String imageString = iu.getImageString();

            // Slots that were never named get a default built from their 1-based position.
            if (TextUtils.isEmpty(fileName)) {
                fileName = String.format("vehicle_image_%s", position);
            }

            outerString.add(String.format("%s%s%s%s%s",
                    fileName, "~~", position, "~~", imageString));
        }

        String outerSend = TextUtils.join("(^v^)", outerString);
        String send = String.format("%s%s%s", mVehicleUUID, "(^h^)", outerSend);

        mTCPHelper.sendRequest(TCPHelper.Protocol.SET_VEHICLE_PHOTOS, send);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a configuration change the view is rebuilt but the retained adapter survives, so
        // it is attached to the new RecyclerView here.
        mRecyclerView.setAdapter(mAdapter);

        if (isNew) {
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_VEHICLE_IMAGE, mVehicleUUID);
            mProgressBar.setVisibility(View.VISIBLE);
            isNew = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Called by the host with the new image string, which lands in whichever slot was long-pressed
     * last.
     */
    public void updateImage(String s) {
        mAdapter.updateImage(s);
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams requestParams) {
        switch (requestParams.getProtocol()) {
            case GET_VEHICLE_IMAGE:
                populateVehicleImages(requestParams.getOutput());
                mProgressBar.setVisibility(View.GONE);
                break;
            case SET_VEHICLE_PHOTOS:
                mListener.onVehicleImagesSaved(requestParams.getOutput());
                break;
        }
        super.onMessageReceived(requestParams);
    }

    /**
     * Builds the full ten-slot list. Each element of the reply is split into fields: the first is
     * a 1-based slot number and the second an image string. Example: a record with fields "4" and
     * "X" gives index 3, and the placeholder there is replaced by an ImageUpload with position 4
     * and image "X". Slots without a record keep the placeholder and an empty file name.
     */
    private void populateVehicleImages(String output) {

        String[] output0 = FormatHelper.splitValueInputString(output);

        ImageUpload[] tempImageUploads = new ImageUpload[IMAGE_COUNT];
        for (int i = 0; i < IMAGE_COUNT; i++) {
            Bitmap b = BitmapFactory.decodeResource(requireContext().getResources(),
                    R.drawable.no_image_available);

            ImageUpload iu = new ImageUpload(ImageHelper.bitmapToString(b),
                    "",
                    i + 1);
            tempImageUploads[i] = iu;
        }

        for (String s: output0) {
            String[] input0 = FormatHelper.splitInputString(s);
            int position = Integer.parseInt(input0[0]) - 1;
            ImageUpload iu = new ImageUpload(input0[1],
                    "",
                    position + 1);
            tempImageUploads[position] = iu;
        }

        ArrayList<ImageUpload> imageUploads = new ArrayList<>(Arrays.asList(tempImageUploads));

        mAdapter.setImageUploads(imageUploads);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Backs the grid with the slot list and tracks the last long-pressed slot, so a replacement
     * image can be written back to it.
     */
    private static class VehicleImageAdapter extends RecyclerView.Adapter<VehicleImageAdapter.VehicleImageViewHolder> implements View.OnLongClickListener {

        /**
         * Index of the last long-pressed slot; it stays 0 until a long press sets it.
         */
        private int selectedPosition;
        private ArrayList<ImageUpload> imageUploads;

        private OnVehicleImageSelectedListener onVehicleImageSelectedListener;

        public void setImageUploads(ArrayList<ImageUpload> imageUploads) {
            this.imageUploads = imageUploads;
        }

        public List<ImageUpload> getImageUploads() {
            return imageUploads;
        }

        public void setOnVehicleImageSelectedListener(OnVehicleImageSelectedListener onVehicleImageSelectedListener) {
            this.onVehicleImageSelectedListener = onVehicleImageSelectedListener;
        }

        interface OnVehicleImageSelectedListener {
            void onVehicleImageSelected(ImageUpload entry);
        }

        /**
         * Replaces the image of the selected slot and flags the slot as modified so
         * saveVehicleImages includes it. Only that item is then redrawn.
         */
        public void updateImage(String s) {

            ImageUpload iu = imageUploads.get(selectedPosition);
            iu.setImageString(s);
            iu.setModified(true);

            imageUploads.set(selectedPosition, iu);

            notifyItemChanged(selectedPosition);
        }

        static class VehicleImageViewHolder extends RecyclerView.ViewHolder {

            final ImageView imageVehicle;
            final EditText editFilename;
            private TextValidator fileNameWatcher;

            public VehicleImageViewHolder(View itemView) {
                super(itemView);
                imageVehicle = itemView.findViewById(R.id.image_upload_entry_image);
                editFilename = itemView.findViewById(R.id.image_upload_entry_filename);
            }

            /**
             * Holders are recycled, so the watcher from the previous binding is removed before
             * setText; otherwise the new text would be written into the earlier item's file name.
             * The fresh watcher is added after setText, so loading the text does not pass through
             * it, and later edits are copied into this item's file name.
             */
            public void bindData(ImageUpload imageUpload) {
                imageVehicle.setImageBitmap(imageUpload.getImage());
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

        @NonNull
        @Override
        public VehicleImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_image_upload_entry, parent, false);
            view.setOnLongClickListener(this);
            return new VehicleImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VehicleImageViewHolder holder, int position) {
            holder.bindData(imageUploads.get(position));
        }

        @Override
        public int getItemCount() {
            // Null until populateVehicleImages runs, so the grid is empty until then.
            return imageUploads == null ? 0 : imageUploads.size();
        }

        @Override
        public boolean onLongClick(View v) {
            if (onVehicleImageSelectedListener != null) {
                // Item views are direct children of the RecyclerView, so the parent gives the
                // layout position of the pressed view.
                RecyclerView recyclerView = (RecyclerView) v.getParent();
                int position = recyclerView.getChildLayoutPosition(v);
                // A view without a layout position is ignored and selectedPosition stays
                // unchanged.
                if (position != RecyclerView.NO_POSITION) {
                    selectedPosition = position;
                    onVehicleImageSelectedListener.onVehicleImageSelected(imageUploads.get(position));
                }
            }
            // Returning true consumes the long press, even when no listener is set.
            return true;
        }
    }
}
