/*
 * Lists job sheets fetched from the server and opens the image screen for the one that is
 * long-pressed. A list request goes out on every resume, so the rows are refreshed after returning
 * from the image screen. The reply is split into entries and fields and replaces the adapter's
 * list. The image screen is started for a result, and the text it returns after a save is shown in
 * a dialog.
 */
package com.mirotor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.TCPHelper;

import java.util.ArrayList;
import java.util.List;

public class PetJobSheetListFragment extends BaseFragment {
    public static final String TAG = "com.mirotor.PetJobSheetListFragment.TAG";

    private JobSheetAdapter mAdapter;
    private RecyclerView mRecyclerView;
    ProgressBar mProgressBar;

    /**
     * Request code that ties onActivityResult back to the image screen started by a long-press.
     */
    private static final int REQUEST_UPLOAD_IMAGE = 100;

    /**
     * Immutable row data for one job sheet; the UUID is not displayed, but the image screen needs
     * it.
     */
    static class JobSheet {
        private final String jobSheetUUID;
        private final String jobNumber;
        private final String petName;
        private final String customer;
        private final String date;

        public JobSheet(String jobSheetUUID, String jobNumber, String petName, String customer, String date) {
            this.jobSheetUUID = jobSheetUUID;
            this.jobNumber = jobNumber;
            this.petName = petName;
            this.customer = customer;
            this.date = date;
        }

        public String getJobSheetUUID() {
            return jobSheetUUID;
        }

        public String getJobNumber() {
            return jobNumber;
        }

        public String getPetName() {
            return petName;
        }

        public String getCustomer() {
            return customer;
        }

        public String getDate() {
            return date;
        }
    }

    /**
     * The adapter also serves as the long-click listener for each row and reports the pressed
     * row's JobSheet.
     */
    private static class JobSheetAdapter extends RecyclerView.Adapter<JobSheetAdapter.JobSheetViewHolder> implements View.OnLongClickListener {
        interface OnJobSheetSelectedListener {
            void onJobSheetSelected(JobSheet jobSheet);
        }

        private List<JobSheet> jobSheets;
        private OnJobSheetSelectedListener onJobSheetSelectedListener;

        /**
         * Replaces the list reference; callers must call notifyDataSetChanged afterwards, as
         * populatePetJobSheetList does.
         */
        public void setJobSheets(List<JobSheet> jobSheets) {
            this.jobSheets = jobSheets;
        }

        public void setOnJobSheetSelectedListener(OnJobSheetSelectedListener onJobSheetSelectedListener) {
            this.onJobSheetSelectedListener = onJobSheetSelectedListener;
        }

        static class JobSheetViewHolder extends RecyclerView.ViewHolder {
            final TextView textJobNumber;
            final TextView textPetName;
            final TextView textCustomer;
            final TextView textDate;

            public JobSheetViewHolder(@NonNull View itemView) {
                super(itemView);
                textJobNumber = itemView.findViewById(R.id.pet_job_sheet_job_number);
                textPetName = itemView.findViewById(R.id.pet_job_sheet_pet_name);
                textCustomer = itemView.findViewById(R.id.pet_job_sheet_customer);
                textDate = itemView.findViewById(R.id.pet_job_sheet_date);
            }

            public void bindData(JobSheet item) {
                textJobNumber.setText(item.getJobNumber());
                textPetName.setText(item.getPetName());
                textCustomer.setText(item.getCustomer());
                textDate.setText(item.getDate());
            }
        }

        @NonNull
        @Override
        public JobSheetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_pet_job_sheet_list_entry, parent, false);

            view.setOnLongClickListener(this);

            return new JobSheetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull JobSheetViewHolder holder, int position) {
            JobSheet item = jobSheets.get(position);
            holder.bindData(item);
        }

        @Override
        public int getItemCount() {
            // There are zero rows until the first list reply has been received.
            return jobSheets == null ? 0 : jobSheets.size();
        }

        @Override
        public boolean onLongClick(View view) {
            if (onJobSheetSelectedListener != null) {
                // The row's parent RecyclerView gives its layout position; NO_POSITION is ignored,
                // and the press is consumed either way.
                RecyclerView recyclerView = (RecyclerView) view.getParent();
                int position = recyclerView.getChildLayoutPosition(view);
                if (position != RecyclerView.NO_POSITION) {
                    onJobSheetSelectedListener.onJobSheetSelected(jobSheets.get(position));
                }
            }

            return true;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new JobSheetAdapter();
        // A long-press opens the image screen for that sheet with its UUID and replaces the
        // transition with a slide from the bottom.
        mAdapter.setOnJobSheetSelectedListener(jobSheet -> {
            Intent intent = new Intent(getContext(), PetJobSheetImageListActivity.class);
            intent.putExtra(PetJobSheetImageListActivity.INTENT_PET_JOB_SHEET_UUID, jobSheet.getJobSheetUUID());
            startActivityForResult(intent, REQUEST_UPLOAD_IMAGE);
            requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pet_job_sheet_list, container, false);

        mProgressBar = view.findViewById(R.id.pet_job_sheet_list_progress);

        mRecyclerView = view.findViewById(android.R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume because the adapter is created once in onCreate, while the
        // RecyclerView belongs to the current view.
        mRecyclerView.setAdapter(mAdapter);

        // Sent on every resume, not only the first, so the list reflects changes after coming back
        // from the image screen.
        mTCPHelper.sendRequest(TCPHelper.Protocol.GET_PET_JOB_SHEET_LIST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful return from the image screen that carries data is handled; the
        // returned server text becomes the dialog title.
        if (requestCode == REQUEST_UPLOAD_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            String outputString = data.getStringExtra(PetJobSheetImageListActivity.RESULT_STRING);

            new AlertDialog.Builder(getContext())
                    .setTitle(outputString)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams requestParams) {
        // Replies for other protocols go straight to the base class.
        if (requestParams.getProtocol() == TCPHelper.Protocol.GET_PET_JOB_SHEET_LIST) {
            populatePetJobSheetList(requestParams.getOutput());
        }

        super.onMessageReceived(requestParams);
    }

    private void populatePetJobSheetList(String output) {
        // Each entry is split into fields that are read by fixed index, so every entry needs at
        // least six fields.
        String[] jobSheetStrings = FormatHelper.splitValueInputString(output);

        List<JobSheet> jobSheets = new ArrayList<>();

        for (String jobSheetString : jobSheetStrings) {
            String[] parts = FormatHelper.splitInputString(jobSheetString);

            // Field order in an entry is 0 UUID, 2 job number, 3 date, 4 customer and 5 pet name;
            // field 1 is not used here.
            JobSheet jobSheet = new JobSheet(parts[0], parts[2], parts[5], parts[4], parts[3]);
            jobSheets.add(jobSheet);
        }

        // Each reply builds a new list that replaces the old one, so rows missing from a reply
        // disappear.
        mAdapter.setJobSheets(jobSheets);
        mAdapter.notifyDataSetChanged();
    }
}
