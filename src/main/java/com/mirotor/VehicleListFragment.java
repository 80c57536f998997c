/*
 * Lists the vehicles reported by the server and opens screens to edit a vehicle or its images.
 * Each resume sends a GET_VEHICLE_LIST request, and the reply is parsed into Vehicle records that
 * replace the adapter's list. Long-pressing a row opens a popup whose two actions start the
 * details or images activity with the vehicle's UUID. The images activity is started for a result,
 * and the string it returns is shown in a dialog. The floating button starts the details activity
 * without a UUID.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.TCPHelper;

import java.util.ArrayList;
import java.util.List;

public class VehicleListFragment extends BaseFragment {

    public static final String TAG = "com.mirotor.VehicleListFragment.TAG";
    /**
     * Request code checked in onActivityResult to recognise the return from the images screen.
     */
    private static final int REQUEST_UPLOAD_IMAGE = 100;

    private VehicleAdapter mAdapter;

    private RecyclerView mRecyclerView;
    private FloatingActionButton mButtonAddVehicle;
    ProgressBar mProgressBar;

    public VehicleListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new VehicleAdapter();
        // A long-pressed row passes its view, which becomes the popup anchor, together with its
        // vehicle.
        mAdapter.setOnVehicleSelectedListener(this::createPopupMenu);
    }

    private void createPopupMenu(View view, Vehicle vehicle) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_vehicle_list, popupMenu.getMenu());
        // Both menu items consume the click; any other item id does nothing.
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.action_details:
                    showVehicleDetails(vehicle);
                    break;
                case R.id.action_images:
                    showVehicleImages(vehicle);
                    break;
            }
            return true;
        });
        popupMenu.show();
    }

    private void showVehicleDetails(Vehicle vehicle) {
        Intent intent = new Intent(getContext(), VehicleActivity.class);
        intent.putExtra("com.mirotor.VehicleActivity.INTENT_UUID", vehicle.getVehicleUUID());
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void showVehicleImages(Vehicle vehicle) {
        Intent intent = new Intent(getContext(), VehicleImageListActivity.class);
        intent.putExtra("com.mirotor.VehicleImageListActivity.INTENT_VEHICLE_UUID", vehicle.getVehicleUUID());
        // Started for a result so that onActivityResult can show the message the images screen
        // sends back.
        startActivityForResult(intent, REQUEST_UPLOAD_IMAGE);
        requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView =
                inflater.inflate(R.layout.fragment_vehicle_list, container, false);

        mProgressBar = fragmentView.findViewById(R.id.vehicle_list_progress);

        mRecyclerView = fragmentView.findViewById(android.R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mButtonAddVehicle = fragmentView.findViewById(R.id.vehicle_list_add_vehicle);
        mButtonAddVehicle.setOnClickListener(view -> addVehicle());

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        mRecyclerView.setAdapter(mAdapter);

        // Sent on every resume, not only the first, so the list is refreshed after returning from
        // the details or images screen.
        mTCPHelper.sendRequest(TCPHelper.Protocol.GET_VEHICLE_LIST);
    }

    private void addVehicle() {
        // No UUID extra is added here, unlike in showVehicleDetails.
        Intent intent = new Intent(getContext(), VehicleActivity.class);
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // -1 is Activity.RESULT_OK, so cancelled returns or missing data show no dialog.
        if (requestCode == REQUEST_UPLOAD_IMAGE && resultCode == -1 && data != null) {

            String result = data.getStringExtra("com.mirotor.VehicleImageListActivity.RESULT_STRING");

            new AlertDialog.Builder(getContext())
                    .setTitle(result)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams requestParams) {
        if (requestParams.getProtocol() == TCPHelper.Protocol.GET_VEHICLE_LIST) {
            populateVehicleList(requestParams.getOutput());
        }
        super.onMessageReceived(requestParams);
    }

    /**
     * Each element of the reply is split into four fields: UUID, plate number, customer and image
     * count. Example: fields "u1", "P1", "C1", "2" become a Vehicle with image count 2. The new
     * list replaces the old one entirely, and the whole list is then redrawn.
     */
    private void populateVehicleList(String output) {
        String[] output0 = FormatHelper.splitValueInputString(output);

        List<Vehicle> vehicleList = new ArrayList<>();

        for (String s : output0) {
            String[] input0 = FormatHelper.splitInputString(s);
            vehicleList.add(new Vehicle(input0[0], input0[1], input0[2], Integer.parseInt(input0[3])));
        }

        mAdapter.setVehicles(vehicleList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the parsed vehicles and reports each long press to the fragment with the pressed view
     * and its vehicle.
     */
    private static class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.VehicleViewHolder> implements View.OnLongClickListener {

        private List<Vehicle> vehicles;
        private OnVehicleSelectedListener onVehicleSelectedListener;

        public void setVehicles(List<Vehicle> vehicles) {
            this.vehicles = vehicles;
        }

        public void setOnVehicleSelectedListener(OnVehicleSelectedListener onVehicleSelectedListener) {
            this.onVehicleSelectedListener = onVehicleSelectedListener;
        }

        interface OnVehicleSelectedListener {
            void onVehicleSelected(View view, Vehicle vehicle);
        }

        /**
         * An inner, non-static class so that bindData can read the adapter's vehicles list.
         */
        class VehicleViewHolder extends RecyclerView.ViewHolder {

            final TextView textIndex;
            final TextView textPlateNumber;
            final TextView textCustomer;

            public VehicleViewHolder(View itemView) {
                super(itemView);
                textIndex = itemView.findViewById(R.id.index);
                textPlateNumber = itemView.findViewById(R.id.vehicle_list_plate_number);
                textCustomer = itemView.findViewById(R.id.vehicle_list_customer);
            }

            public void bindData(int position) {
                Vehicle vehicle = vehicles.get(position);
                // Shows a 1-based row number, so position 0 is displayed as "1".
                textIndex.setText(String.valueOf(position + 1));
                textPlateNumber.setText(vehicle.getPlateNumber());
                textCustomer.setText(vehicle.getCustomer());
            }
        }

        @NonNull
        @Override
        public VehicleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_vehicle_list_entry, parent, false);
            view.setOnLongClickListener(this);
            return new VehicleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VehicleAdapter.VehicleViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            // Null until the first list reply arrives, so the list is empty until then.
            return vehicles == null ? 0 : vehicles.size();
        }

        @Override
        public boolean onLongClick(View v) {
            if (onVehicleSelectedListener != null) {
                // Item views are direct children of the RecyclerView, so their layout position is
                // the vehicle index. Views without a position are ignored, and the press is
                // consumed either way.
                RecyclerView recyclerView = (RecyclerView) v.getParent();
                int position = recyclerView.getChildLayoutPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    onVehicleSelectedListener.onVehicleSelected(v, vehicles.get(position));
                }
            }
            return true;
        }
    }

    /**
     * Immutable record of one row of the server's vehicle list.
     */
    static class Vehicle {

        private final String vehicleUUID;
        private final String plateNumber;
        private final String customer;
        private final int imageCount;

        public Vehicle(String vehicleUUID, String plateNumber, String customer, int imageCount) {
            this.vehicleUUID = vehicleUUID;
            this.plateNumber = plateNumber;
            this.customer = customer;
            this.imageCount = imageCount;
        }

        public String getVehicleUUID() {
            return vehicleUUID;
        }

        public String getPlateNumber() {
            return plateNumber;
        }

        public String getCustomer() {
            return customer;
        }

        public int getImageCount() {
            return imageCount;
        }
    }
}
