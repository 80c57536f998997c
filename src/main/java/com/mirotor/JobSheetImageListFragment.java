/*
 * Shows a fixed grid of six job-sheet images and syncs them with the server through the shared TCP
 * helper. On the first resume it requests the stored photos for the job sheet's UUID. The reply
 * fills six slots, placing each returned image by its 1-based position, and every other slot gets
 * a placeholder bitmap. A long press on a slot records its position and hands its ImageUpload to
 * the host activity, which later calls updateImage to replace that slot and mark it modified.
 * Saving serialises only the modified slots into one request, and the host receives the server's
 * reply through onImagesSaved.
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

public class JobSheetImageListFragment extends BaseFragment
{
    public static final String TAG = "com.mirotor.JobSheetImageListFragment.TAG";
    private static final String ARG_JOB_SHEET_UUID = "com.mirotor.JobSheetImageListFragment.ARG_JOB_SHEET_UUID";
    /**
     * Number of slots built in populateJobSheetImages. Server positions must fall in
     * 1..IMAGE_COUNT, because each one is used directly as an array index after subtracting one.
     */
    private static final int IMAGE_COUNT = 6;

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private FloatingActionButton mButtonSave;
    private JobSheetImageAdapter mAdapter;
    private OnImageSelectedListener mListener;

    private String mJobSheetUUID;
    /**
     * True from onCreate until the first onResume sends the GET request. The instance is retained,
     * so onCreate does not run again on a configuration change and the photos are fetched once per
     * fragment instance.
     */
    private boolean isNew;

    public JobSheetImageListFragment()
    {

    }

    /**
     * The UUID travels in the arguments bundle so onCreate can read it back, including when the
     * framework recreates the fragment.
     */
    public static JobSheetImageListFragment newInstance(String jobSheetUUID)
    {
        JobSheetImageListFragment fragment = new JobSheetImageListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_JOB_SHEET_UUID, jobSheetUUID);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host context must implement OnImageSelectedListener. A failed cast is rethrown with
        // a message that names the offending context.
        try
        {
            mListener = (OnImageSelectedListener) context;
        }
        catch(ClassCastException e)
        {
            throw new ClassCastException(context.toString() +
                    " must implement OnImageSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps mAdapter, its image list and isNew across configuration
        // changes. Only the views are rebuilt in onCreateView.
        setRetainInstance(true);

        if(getArguments() != null)
        {
            mJobSheetUUID = getArguments().getString(ARG_JOB_SHEET_UUID);
        }

        mAdapter = new JobSheetImageAdapter();

        // Forwards to the host through mListener, which onDetach clears to null.
        mAdapter.setOnImageSelectedListener(imageUpload -> mListener.onImageSelected(imageUpload));

        isNew = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_job_sheet_image_list, container, false);

        mRecyclerView = view.findViewById(android.R.id.list);
        mRecyclerView.setLayoutManager(new CustomGridLayoutManager(getContext(), 200));

        mProgressBar = view.findViewById(R.id.job_sheet_image_list_progress);
        mButtonSave = view.findViewById(R.id.job_sheet_image_list_save);
        mButtonSave.setOnClickListener(v -> saveJobSheetImages());

        return view;
    }

    /**
     * Builds one entry per modified slot as filename~~position~~image. An empty filename becomes
     * job_sheet_image_<position>. For example, slot 3 with no name gives
     * "job_sheet_image_3~~3~~<image>". Entries are joined with "(^v^)" and prefixed with the UUID
     * and "(^h^)".
     */
    private void saveJobSheetImages()
    {
        List<ImageUpload> imageUploads = mAdapter.getImageUploads();

        // The list is still null if the GET reply has not arrived yet. Treating it as empty leads
        // to the prompt below instead of a crash.
        if(imageUploads == null)
        {
            imageUploads = new ArrayList<>();
        }

        List<ImageUpload> modifiedImageUploads = new ArrayList<>();

        for(int i = 0; i < imageUploads.size(); i++)
        {
            ImageUpload image = imageUploads.get(i);

            if(image.isModified())
            {
                modifiedImageUploads.add(image);
            }
        }

        // When nothing is modified, no request is sent and the user is told to long-press an image
        // first.
        if(modifiedImageUploads.size() == 0)
        {
            new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.please_long_press_an_image_to_make_changes))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

            return;
        }

        List<String> strings = new ArrayList<>();

        for(ImageUpload imageUpload : modifiedImageUploads)
        {
            String filename = imageUpload.getFileName();

            if(TextUtils.isEmpty(filename))
            {
                filename = String.format("job_sheet_image_%s", imageUpload.getPosition());
            }

            strings.add(String.format("%s%s%s%s%s", filename, "~~", imageUpload.getPosition(), "~~", imageUpload.getImageString()));
        }

        String value = TextUtils.join("(^v^)", strings);

        String requestString = String.format("%s%s%s", mJobSheetUUID, "(^h^)", value);

        mTCPHelper.sendRequest(TCPHelper.Protocol.SET_JOB_SHEET_OPTOMETRIST_PHOTOS, requestString);

        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The adapter is attached again on every resume because a recreated view has a new
        // RecyclerView with no adapter.
        mRecyclerView.setAdapter(mAdapter);

        if(isNew)
        {
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_JOB_SHEET_OPTOMETRIST_PHOTOS, mJobSheetUUID);

            mProgressBar.setVisibility(View.VISIBLE);

            isNew = false;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        mListener = null;
    }

    /**
     * Only the two photo protocols are handled here. Every message, including these two, is still
     * passed to the base class afterwards.
     */
    @Override
    public void onMessageReceived(TCPHelper.RequestParams params)
    {
        switch(params.getProtocol())
        {
            case GET_JOB_SHEET_OPTOMETRIST_PHOTOS:

                populateJobSheetImages(params.getOutput());

                mProgressBar.setVisibility(View.GONE);

                break;
            case SET_JOB_SHEET_OPTOMETRIST_PHOTOS:

                mListener.onImagesSaved(params.getOutput());

                break;
        }

        super.onMessageReceived(params);
    }

    /**
     * Each value from the reply is split into arguments. args[0] is the 1-based position and
     * args[1] is the image string. For example, position "4" lands at index 3 with position field
     * 4. A returned image replaces the placeholder at that index and gets an empty filename.
     */
    private void populateJobSheetImages(String output)
    {
        String[] values = FormatHelper.splitValueInputString(output);

        ImageUpload[] imageUploads = new ImageUpload[IMAGE_COUNT];

        // fill imageUploads with default no image available bitmaps
        for(int i = 0; i < imageUploads.length; i++)
        {
            // The placeholder is decoded and encoded separately for each slot, so every slot holds
            // its own ImageUpload.
            Bitmap bitmap = BitmapFactory.decodeResource(requireContext().getResources(), R.drawable.no_image_available);

            imageUploads[i] = new ImageUpload(ImageHelper.bitmapToString(bitmap), "", i + 1);
        }

        // replaces no image available bitmaps with ones available
        for(String value : values)
        {
            String[] imageArgs = FormatHelper.splitInputString(value);

            int position = Integer.parseInt(imageArgs[0]) - 1;

            imageUploads[position] = new ImageUpload(imageArgs[1], "", position + 1);
        }

        // Wrapping the array in a new ArrayList gives the adapter a list it can modify with set.
        ArrayList<ImageUpload> arrayList = new ArrayList<>(Arrays.asList(imageUploads));

        mAdapter.setImageUploads(arrayList);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Intended to be called by the host after a long press has chosen a slot. The change lands on
     * whichever position the adapter last recorded.
     */
    public void updateImage(String imageString)
    {
        mAdapter.updateImage(imageString);
    }

    interface OnImageSelectedListener
    {
        void onImagesSaved(String output);
        void onImageSelected(ImageUpload imageUpload);
    }

    private static class JobSheetImageAdapter
            extends RecyclerView.Adapter<JobSheetImageAdapter.JobSheetViewHolder>
            implements View.OnLongClickListener
    {
        private ArrayList<ImageUpload> imageUploads;
        private OnImageSelectedListener onImageSelectedListener;

        /**
         * Written by onLongClick and read by updateImage. It starts at 0, so an update that comes
         * before any long press changes the first slot.
         */
        private int selectedPosition;

        public void setImageUploads(ArrayList<ImageUpload> imageUploads)
        {
            this.imageUploads = imageUploads;
        }

        public ArrayList<ImageUpload> getImageUploads()
        {
            return imageUploads;
        }

        public void setOnImageSelectedListener(OnImageSelectedListener listener)
        {
            onImageSelectedListener = listener;
        }

        /**
         * Changes the selected ImageUpload in place and flags it as modified so the next save
         * includes it. notifyItemChanged rebinds only that row so the new bitmap appears.
         */
        void updateImage(String imageString)
        {
            ImageUpload imageUpload = imageUploads.get(selectedPosition);

            imageUpload.setImageString(imageString);

            imageUpload.setModified(true);

            imageUploads.set(selectedPosition, imageUpload);

            notifyItemChanged(selectedPosition);
        }

        @Override
        public JobSheetViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_image_upload_entry, parent, false);

            // One adapter instance handles long clicks for every row. The position is resolved
            // from the clicked view at click time, so recycled views always map to their current
            // row.
            rootView.setOnLongClickListener(this);

            return new JobSheetViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(JobSheetViewHolder holder, int position)
        {
            holder.bindData(imageUploads.get(position));
        }

        @Override
        public int getItemCount()
        {
            return imageUploads == null ? 0 : imageUploads.size();
        }

        @Override
        public boolean onLongClick(View view)
        {
            if(onImageSelectedListener != null)
            {
                // getChildLayoutPosition returns NO_POSITION for a view that is not currently laid
                // out, and such clicks are ignored.
                int itemPosition = ((RecyclerView) view.getParent()).getChildLayoutPosition(view);

                if(itemPosition != RecyclerView.NO_POSITION)
                {
                    selectedPosition = itemPosition;

                    onImageSelectedListener.onImageSelected(imageUploads.get(itemPosition));
                }
            }

            // Returning true consumes the long press even when no listener is set.
            return true;
        }

        interface OnImageSelectedListener
        {
            void onImageSelected(ImageUpload imageUpload);
        }

        static class JobSheetViewHolder extends RecyclerView.ViewHolder
        {
            final ImageView image;
            final EditText editFilename;
            /**
             * Kept so the next bind can detach it before setText. Otherwise setText on a recycled
             * view would write the new row's text into the previous row's ImageUpload, and
             * watchers would pile up.
             */
            private TextValidator filenameWatcher;

            public JobSheetViewHolder(View itemView) 
            {
                super(itemView);

                image = itemView.findViewById(R.id.image_upload_entry_image);
                editFilename = itemView.findViewById(R.id.image_upload_entry_filename);
            }

            public void bindData(ImageUpload imageUpload)
            {
                image.setImageBitmap(imageUpload.getImage());

                if(filenameWatcher != null)
                {
                    editFilename.removeTextChangedListener(filenameWatcher);
                }

                editFilename.setText(imageUpload.getFileName());
                filenameWatcher = new TextValidator()
                {
                    @Override
                    public void validate(String text)
                    {
                        // Typing writes the filename straight into the bound ImageUpload, which
                        // saveJobSheetImages reads. The slot is not marked modified, so a rename
                        // alone is not sent.
                        imageUpload.setFileName(text);
                    }
                };
                editFilename.addTextChangedListener(filenameWatcher);
            }
        }
    }
}
