/*
 * Shows the Bluetooth devices the phone knows about in a grid with two header rows, lets the user
 * pick one as the printer and set its paper width, then connects to it through the application's
 * shared BluetoothService. onCreate reuses or adds the fragment, registers the discovery receiver
 * and fills the adapter with paired devices. Found, unbonded devices are appended as they arrive,
 * and onResume wires row clicks to connecting and long presses to the size dialog. The fragment's
 * DeviceAdapter list is the shared state read and written by the activity, the receiver and the
 * fragment. onPause saves every listed device's size so insertPairedDevices can restore it later.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.CustomGridLayoutManager;
import com.mirotor.helper.PrinterHelper;
import com.mirotor.helper.MiroTorApplication;
import com.zj.btsdk.BluetoothService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PrinterActivity extends BaseActivity {
	/**
	 * Only the presence of this extra matters, not its value; when present, going back uses
	 * vertical slide animations instead of horizontal ones.
	 */
	private static final String INTENT_IS_MODAL = "com.MiroTor.PrinterActivity.INTENT_IS_MODAL";
	private BluetoothService mBluetoothService;
	/**
	 * Per-device size store: keys are the saved_printer_size string, a space and the device
	 * address, and values are PrinterSize ordinals.
	 */
	private SharedPreferences mSharedPreferencesPrinter;
	private PrinterFragment mPrinterFragment;
	private boolean mIsModal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printer);

		// The file name is the same string resource that prefixes each per-device key in this
		// file.
		mSharedPreferencesPrinter = getSharedPreferences(getString(R.string.saved_printer_size), Context.MODE_PRIVATE);

		if (getIntent().hasExtra(INTENT_IS_MODAL)) {
			mIsModal = true;
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		// Looking the fragment up by tag first reuses the one the fragment manager restores after
		// a configuration change, so a second fragment is not added to the container.
		mPrinterFragment = (PrinterFragment) fragmentManager.findFragmentByTag(PrinterFragment.TAG);
		if (mPrinterFragment == null) {
			mPrinterFragment = new PrinterFragment();
			fragmentManager.beginTransaction().add(R.id.container, mPrinterFragment, PrinterFragment.TAG).commit();
		}

		// The same receiver instance is registered twice with separate filters; the single
		// unregisterReceiver call in onDestroy removes both registrations.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(mBroadcastReceiver, filter);

		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mBroadcastReceiver, filter);

		MiroTorApplication app = (MiroTorApplication) getApplicationContext();
		mBluetoothService = app.mBluetoothService;
		if (!mBluetoothService.isAvailable()) {
			new AlertDialog.Builder(this)
				.setTitle("Bluetooth is not available")
				.setPositiveButton(android.R.string.ok, null)
				.show();

			finish();
		}

		// The adapter exists from fragment construction, so it can be filled before the fragment's
		// view is created; the rows appear once the fragment attaches the adapter in its onResume.
		insertPairedDevices(mPrinterFragment.mDeviceAdapter);
	}

	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device;
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				System.out.println("Device Name : "+device.getName());
				System.out.println("Device class : "+device.getBluetoothClass().getDeviceClass());
				// Bonded devices are already listed by insertPairedDevices, so only unbonded ones
				// are appended, after the "New Devices" header, each with the default 58 mm size.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					mPrinterFragment.mDeviceAdapter.addDevice(
						new Device(
							device.getName(), device.getAddress(), Type.NEW,
							DeviceType.getDeviceTypeFromDeviceClass(device.getBluetoothClass().getDeviceClass())
						)
					);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// Hides the spinner that refreshDeviceList shows when a scan starts.
				mPrinterFragment.mProgressBar.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * The dialog preselects the device's size by ordinal, so the labels must stay in PrinterSize
	 * declaration order (index 0 is 58 mm, 1 is 80 mm).
	 */
	private void showPrinterSizeList(Device device, int position) {
		new AlertDialog.Builder(this).setTitle("Printer Size").setSingleChoiceItems(new String[] {
			"58 mm", "80 mm"
		}, device.getPrinterSize().ordinal(), (dialogInterface, selectedItem) -> {
			switch (selectedItem) {
				case 0:
					device.setPrinterSize(PrinterSize.MM_58); break;
				case 1:
					device.setPrinterSize(PrinterSize.MM_80); break;
			}

			// The default is the device's own address, so when nothing is saved yet the comparison
			// matches and the chosen size is stored for it.
			String savedPrinterAddress = mSharedPreferences.getString(getString(R.string.saved_printer_address), device.getAddress());
			if (savedPrinterAddress.contentEquals(device.getAddress())) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putInt(getString(R.string.saved_printer_size), device.getPrinterSize().ordinal());
				editor.apply();
			}

			// Rebinds only this row so its size text shows the new choice.
			mPrinterFragment.mDeviceAdapter.notifyItemChanged(position);
		})
		.setNegativeButton(android.R.string.ok, null)
		.show();
	}

	/**
	 * Builds the full list as title, paired devices, then the "New Devices" title, and replaces
	 * the adapter's contents with it. With no paired devices nothing is set, and the adapter keeps
	 * its current rows.
	 */
	private void insertPairedDevices(DeviceAdapter adapter) {
		Set<BluetoothDevice> pairedDevices = mBluetoothService.getPairedDev();
		if (pairedDevices.size() > 0) {
			List<Device> devices = new ArrayList<>();
			devices.add(new Device("Paired Devices", "", Type.TITLE, DeviceType.OTHER));
			for (BluetoothDevice device : pairedDevices) {
				// Devices with class 1472, which getDeviceTypeFromDeviceClass maps to SCANNER, are
				// left out of the list.
				if (device.getBluetoothClass().getDeviceClass() == 1472) continue;
				// A missing key yields 0, so a device with no saved entry starts at MM_58.
				int sizeIndex = mSharedPreferencesPrinter.getInt(
					String.format(Locale.US, "%s %s", getString(R.string.saved_printer_size), device.getAddress()), 0
				);
				devices.add(
					new Device(
						device.getName(), device.getAddress(), Type.PAIRED,
						DeviceType.getDeviceTypeFromDeviceClass(device.getBluetoothClass().getDeviceClass()),
						PrinterSize.values()[sizeIndex]
					)
				);
			}

			devices.add(new Device("New Devices", "", Type.TITLE, DeviceType.OTHER));
			adapter.setDevices(devices);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mPrinterFragment.mDeviceAdapter.setOnItemClickListener((device, position) -> {
			mBluetoothService.cancelDiscovery();
			mBluetoothService.start();

			// With the empty default, the first device ever chosen always differs from the saved
			// address, so the size dialog opens.
			String savedPrinterAddress = mSharedPreferences.getString(getString(R.string.saved_printer_address), "");
			if (!savedPrinterAddress.contentEquals(device.getAddress())) {
				showPrinterSizeList(device, position);
			}

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(getString(R.string.saved_printer_address), device.getAddress());
			editor.putInt(getString(R.string.saved_printer_size), device.getPrinterSize().ordinal());
			editor.apply();
			BluetoothDevice btDev = mBluetoothService.getDevByMac(device.getAddress());
			mBluetoothService.connect(btDev);
		});

		// A long press opens the size dialog for any device row, whether or not it is the saved
		// printer.
		mPrinterFragment.mDeviceAdapter.setOnItemLongClickListener(this::showPrinterSizeList);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Clearing first drops entries for devices no longer listed. Title rows are written too,
		// with an empty address in the key.
		SharedPreferences.Editor editor = mSharedPreferencesPrinter.edit();
		editor.clear();
		for (Device device : mPrinterFragment.mDeviceAdapter.getDevices()) {
			editor.putInt(String.format(Locale.US, "%s %s", getString(R.string.saved_printer_size), device.getAddress()), device.getPrinterSize().ordinal());
		}
		editor.apply();
	}

	protected void onDestroy() {
		super.onDestroy();

		// Stops any scan still running so it does not outlive the activity.
		if (mBluetoothService != null) {
			mBluetoothService.cancelDiscovery();
		}

		unregisterReceiver(mBroadcastReceiver);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_printer, menu);
		return true;
	}

	/*
	  Event Handling for Individual menu item selected
	  Identify single menu item by it's id
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch falls through to the superclass call, and its result is what this method
		// returns.
		switch (item.getItemId())
		{
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;

			case R.id.action_layout_scale:
				// Sends a test print through the shared service.
				new PrinterHelper(mBluetoothService).printTest();
				break;

			case R.id.action_refresh:
				refreshDeviceList();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void onBackPressed() {
		super.onBackPressed();
		if (mIsModal) overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
		else overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Shows the spinner, stops any running scan, rebuilds the paired section and starts a new
	 * scan. The receiver then appends found devices and hides the spinner when discovery finishes.
	 */
	private void refreshDeviceList() {
		mPrinterFragment.mProgressBar.setVisibility(View.VISIBLE);
		if (mBluetoothService.isDiscovering()) {
			mBluetoothService.cancelDiscovery();
		}

		mPrinterFragment.mDeviceAdapter.clearDevices();
		insertPairedDevices(mPrinterFragment.mDeviceAdapter);
		mBluetoothService.startDiscovery();
	}

	/**
	 * getItemViewType maps TITLE rows to headers and NEW or PAIRED rows to device cells.
	 */
	enum Type {
		TITLE, NEW, PAIRED
	}

	/**
	 * Ordinals are stored in preferences and used as dialog indices, so reordering these constants
	 * changes the meaning of saved values.
	 */
	private enum PrinterSize {
		MM_58,
		MM_80
	}

	private enum DeviceType {
		PRINTER,
		SCANNER,
		OTHER;

		/**
		 * Only the raw class values 7964 and 1472 are told apart; every other value becomes OTHER.
		 */
		public static DeviceType getDeviceTypeFromDeviceClass(int deviceClass) {
			switch (deviceClass) {
				case 7964:
					return PRINTER;
				case 1472:
					return SCANNER;
				default:
					return OTHER;
			}
		}
	}

	/**
	 * Owns the list views and the adapter; the adapter is created with the fragment, so the
	 * activity can fill it before onCreateView runs.
	 */
	public static class PrinterFragment extends Fragment {
		public static final String TAG = "fragment";
		public ProgressBar mProgressBar;
		public RecyclerView mRecyclerView;
		private final DeviceAdapter mDeviceAdapter = new DeviceAdapter();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_printer, container, false);
			mProgressBar = view.findViewById(R.id.progress_printer);
			mRecyclerView = view.findViewById(android.R.id.list);
			CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getContext(), 200);
			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// The literal 0 is DeviceAdapter.TYPE_HEADER. Header rows span the full grid
					// width, and device rows take one column each, so devices tile under each
					// header.
					if (mDeviceAdapter.getItemViewType(position) == 0) { // TYPE_HEADER
						return layoutManager.getSpanCount();
					} else {
						return 1;
					}
				}
			});
			mRecyclerView.setLayoutManager(layoutManager);

			return view;
		}

		@Override
		public void onResume() {
			super.onResume();
			// The adapter is attached here, after the view exists, rather than in onCreateView.
			mRecyclerView.setAdapter(mDeviceAdapter);
		}
	}

	/**
	 * The adapter acts as the click and long-click listener for every device row view, mapping the
	 * clicked view back to its position to find the Device.
	 */
	private static class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
		private final List<Device> devices = new ArrayList<>();
		private OnItemClickListener onItemClickListener;
		private OnItemLongClickListener onItemLongClickListener;
		private static final int TYPE_HEADER = 0;
		private static final int TYPE_DEVICE = 1;

		interface OnItemClickListener {
			void onItemClicked(Device device, int position);
		}

		interface OnItemLongClickListener {
			void onItemLongClicked(Device device, int position);
		}

		public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
		}

		void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
			this.onItemLongClickListener = onItemLongClickListener;
		}

		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				// The cast relies on the row view's parent being the RecyclerView. NO_POSITION is
				// returned for a view not currently laid out, and such clicks are ignored.
				int position = ((RecyclerView) v.getParent()).getChildLayoutPosition(v);
				if (position != RecyclerView.NO_POSITION)
					onItemClickListener.onItemClicked(devices.get(position), position);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (onItemLongClickListener != null) {
				int position = ((RecyclerView) v.getParent()).getChildLayoutPosition(v);
				if (position != RecyclerView.NO_POSITION)
					onItemLongClickListener.onItemLongClicked(devices.get(position), position);
			}

			// Returning true consumes the long press even with no listener set, so a normal click
			// does not also fire.
			return true;
		}

		void addDevice(Device device) {
			devices.add(device);
			// Notifies only the appended position, so existing rows are not rebound.
			notifyItemInserted(devices.size() - 1);
		}

		void setDevices(List<Device> newDevices) {
			devices.clear();
			devices.addAll(newDevices);
			notifyDataSetChanged();
		}

		/**
		 * Returns the live list rather than a copy; onPause iterates it directly.
		 */
		List<Device> getDevices() {
			return devices;
		}

		void clearDevices() {
			devices.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			Device device = devices.get(position);
			switch (device.getType()) {
				case NEW: case PAIRED:
					return TYPE_DEVICE;
				case TITLE:
					return TYPE_HEADER;
			}

			// Reached only for a Type value not handled by the cases above.
			return RecyclerView.INVALID_TYPE;
		}

		class DeviceViewHolder extends RecyclerView.ViewHolder {
			final TextView textName;
			final TextView textAddress;
			final TextView textSize;

			DeviceViewHolder(View view) {
				super(view);
				textName = view.findViewById(R.id.printer_name);
				textAddress = view.findViewById(R.id.printer_address);
				textSize = view.findViewById(R.id.printer_size);
			}

			public void bindData(int position) {
				Device device = devices.get(position);
				textName.setText(device.getName());
				textAddress.setText(device.getAddress());
				textSize.setText(device.getPrinterSize() == PrinterSize.MM_80 ? "80 mm" : "58 mm");
			}
		}

		static class HeaderViewHolder extends RecyclerView.ViewHolder {
			final TextView textTitle;

			HeaderViewHolder(View view) {
				super(view);
				textTitle = view.findViewById(R.id.printer_header);
			}

			public void bindData(String text) {
				textTitle.setText(text);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Only device rows get click listeners, so header rows do not respond to taps; an
			// unknown view type returns null.
			switch (viewType) {
				case TYPE_DEVICE:
					View viewEntry = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_printer_entry, parent, false);
					viewEntry.setOnClickListener(this);
					viewEntry.setOnLongClickListener(this);
					return new DeviceViewHolder(viewEntry);
				case TYPE_HEADER:
					View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_printer_header, parent, false);
					return new HeaderViewHolder(viewHeader);
			}

			return null;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof DeviceViewHolder) {
				((DeviceViewHolder) holder).bindData(position);
			} else if (holder instanceof HeaderViewHolder) {
				// The header text depends on position, not on the Device's stored name: position 0
				// shows "Paired Devices" and any other header shows "New Devices", matching the
				// order insertPairedDevices builds.
				if (position == 0) {
					((HeaderViewHolder) holder).bindData("Paired Devices");
				} else {
					((HeaderViewHolder) holder).bindData("New Devices");
				}
			}
		}

		@Override
		public int getItemCount() {
			return devices.size();
		}
	}

	/**
	 * A helper class that encapsulates printer device information
	 */
	private static class Device {
		/**
		 * The address is both the key for per-device size preferences and the MAC passed to
		 * getDevByMac when connecting.
		 */
		private String name;
		private final String address;
		private final Type type;
		private final DeviceType deviceType;
		private PrinterSize printerSize;

		Device(String name, String address, Type type, DeviceType deviceType, PrinterSize printerSize) {
			this.name = name;
			this.address = address;
			this.type = type;
			this.deviceType = deviceType;
			this.printerSize = printerSize;
		}

		Device(String name, String address, Type type, DeviceType deviceType) {
			// Devices built without a size, such as headers and newly found devices, default to 58
			// mm.
			this(name, address, type, deviceType, PrinterSize.MM_58);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAddress() {
			return address;
		}

		public Type getType() {
			return type;
		}

		public DeviceType getDeviceType() {
			return deviceType;
		}

		PrinterSize getPrinterSize() {
			return printerSize;
		}

		void setPrinterSize(PrinterSize printerSize) {
			this.printerSize = printerSize;
		}
	}
}
