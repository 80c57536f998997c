/*
 * Shows a list of pets fetched over the TCP helper and opens an image screen for a pet on
 * long-press. Each onResume requests GET_PET_LIST, and onMessageReceived passes the matching reply
 * to populatePetList, which parses it into Pet objects and hands them to the adapter.
 * Long-pressing a row starts PetImageListActivity with the pet's uuid. When that activity returns
 * RESULT_OK, its result string is shown in a dialog.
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

public class PetListFragment extends BaseFragment {

    public static final String TAG = "com.mirotor.PetListFragment.TAG";

    ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private PetAdapter mAdapter;

    public static final int REQUEST_UPLOAD_IMAGE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter and its listener are built once per fragment instance, so they outlive view
        // recreation and are reattached in onResume.
        mAdapter = new PetAdapter();
        mAdapter.setOnPetSelectedListener(pet -> {
            final Intent intent = new Intent(getContext(), PetImageListActivity.class);
            intent.putExtra("com.mirotor.PetImageListActivity.INTENT_PET_UUID", pet.getUuid());
            // Starting from the fragment rather than the activity routes the result back to this
            // fragment's onActivityResult under REQUEST_UPLOAD_IMAGE.
            startActivityForResult(intent, REQUEST_UPLOAD_IMAGE);
            requireActivity().overridePendingTransition(
                    R.anim.slide_in_bottom, R.anim.slide_out_top
            );
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_pet_list, container, false);
        mProgressBar = view.findViewById(R.id.pet_list_progress);
        // The RecyclerView must use the framework list id in fragment_pet_list, and it gets its
        // layout manager here before any adapter is set.
        mRecyclerView = view.findViewById(android.R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is reattached on each resume, and a fresh pet list is requested each time,
        // so the list is reloaded after returning from the image screen.
        mRecyclerView.setAdapter(mAdapter);
        mTCPHelper.sendRequest(TCPHelper.Protocol.GET_PET_LIST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The dialog appears only for this request code with RESULT_OK and a non-null data intent;
        // the result string becomes the dialog title.
        if (requestCode == REQUEST_UPLOAD_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String message = data.getStringExtra("com.mirotor.PetImageListActivity.RESULT_STRING");
                new AlertDialog.Builder(getContext())
                        .setTitle(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams params) {
        // Replies for other protocols are ignored here and only forwarded to the base class.
        if (params.getProtocol() == TCPHelper.Protocol.GET_PET_LIST) {
            populatePetList(params.getOutput());
        }
        super.onMessageReceived(params);
    }

    /**
     * The response is first split into one string per pet, then each pet string into its fields.
     */
    private void populatePetList(final String response) {
        final String[] petEntries = FormatHelper.splitValueInputString(response);

        final List<Pet> pets = new ArrayList<>();
        for (String entry : petEntries) {
            final String[] values = FormatHelper.splitInputString(entry);
            // The field order differs from the constructor order: 0 is uuid, 1 is customer, 2
            // name, 3 type, 4 breed, 5 gender. Each entry must split into at least six values.
            pets.add(new Pet(values[0], values[2], values[3], values[4], values[5], values[1]));
        }

        // The whole list is replaced rather than merged, so a full data-set refresh is signalled.
        mAdapter.setPets(pets);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Immutable holder for one parsed pet row. Every field is a raw string from the server reply.
     */
    static class Pet {
        private final String uuid;
        private final String name;
        private final String type;
        private final String breed;
        private final String gender;
        private final String customer;

        public Pet(String uuid, String name, String type, String breed, String gender, String customer) {
            this.uuid = uuid;
            this.name = name;
            this.type = type;
            this.breed = breed;
            this.gender = gender;
            this.customer = customer;
        }

        public String getUuid() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getBreed() {
            return breed;
        }

        public String getGender() {
            return gender;
        }

        public String getCustomer() {
            return customer;
        }
    }

    /**
     * Binds Pet rows to item views and turns a long-press on a row into an OnPetSelectedListener
     * callback. The adapter registers itself as the long-click listener on each item view.
     */
    private static class PetAdapter extends RecyclerView.Adapter<PetAdapter.PetViewHolder>
            implements View.OnLongClickListener {

        public interface OnPetSelectedListener {
            void onPetSelected(Pet pet);
        }

        /**
         * Stays null until the first reply arrives, and getItemCount reports 0 in that case.
         */
        private List<Pet> pets;

        private OnPetSelectedListener onPetSelectedListener;

        public void setPets(List<Pet> pets) {
            this.pets = pets;
        }

        public void setOnPetSelectedListener(OnPetSelectedListener onPetSelectedListener) {
            this.onPetSelectedListener = onPetSelectedListener;
        }

        @NonNull
        @Override
        public PetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view;

            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.fragment_pet_list_entry, parent, false);

            // One adapter instance serves as the long-click listener for every row, so the pressed
            // row is found from the view's position rather than being stored in the holder.
            view.setOnLongClickListener(this);

            return new PetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PetViewHolder holder, int position) {
            holder.bindData(pets.get(position));
        }

        @Override
        public int getItemCount() {
            return pets == null ? 0 : pets.size();
        }

        @Override
        public boolean onLongClick(View v) {
            if (onPetSelectedListener != null) {
                // This assumes the item view is a direct child of the RecyclerView. NO_POSITION is
                // skipped, for example while the row is being removed or laid out.
                int position = ((RecyclerView) v.getParent()).getChildLayoutPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    onPetSelectedListener.onPetSelected(pets.get(position));
                }
            }
            // Returning true consumes the long-press even when no listener is set.
            return true;
        }

        /**
         * Caches the five TextViews of one row so that binding does no view lookups.
         */
        static class PetViewHolder extends RecyclerView.ViewHolder {
            final TextView textName;
            final TextView textType;
            final TextView textBreed;
            final TextView textGender;
            final TextView textCustomer;

            public PetViewHolder(@NonNull View itemView) {
                super(itemView);
                textName = itemView.findViewById(R.id.pet_list_name);
                textType = itemView.findViewById(R.id.pet_list_type);
                textBreed = itemView.findViewById(R.id.pet_list_breed);
                textGender = itemView.findViewById(R.id.pet_list_gender);
                textCustomer = itemView.findViewById(R.id.pet_list_customer);
            }

            public void bindData(Pet pet) {
                this.textName.setText(pet.getName());
                this.textType.setText(pet.getType());
                this.textBreed.setText(pet.getBreed());
                this.textGender.setText(pet.getGender());
                this.textCustomer.setText(pet.getCustomer());
            }
        }
    }
}
