/*
 * Lets the user scan 1D barcodes with an external scanner app, looks each scan up on the POS
 * server over TCP and collects the matching items in a list that is returned to the caller. A scan
 * result arrives in onActivityResult, which sends ITEM_INFO_SERIAL_CODE. onMessageReceived falls
 * back to ITEM_INFO_MFG_CODE when that lookup fails, then sends ITEM_INFO, whose reply is posted
 * to the main thread and handled by updateList. Serial-controlled items found by manufacturer code
 * go through ItemSerialActivity before they are added. The list lives in a retained DataFragment,
 * and the OK action flattens it into "~~"-joined strings.
 */
package com.mirotor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.VersionHelper;
import com.mirotor.parcelable.ItemOptionParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BarcodeActivity extends BaseActivity {
    /**
     * Request code that routes the scanner app's result to the REQUEST_BARCODE branch of
     * onActivityResult.
     */
    private static final int REQUEST_BARCODE = 100;

    /**
     * Request code for the serial picker started from updateList; its result adds a
     * serial-controlled row.
     */
    private static final int REQUEST_ITEM_SERIALS = 108;

    /**
     * Extra holding the serials already on the receipt, read in onResume; its format is described
     * at the duplicate check in updateList.
     */
    public static final String INTENT_FLOATING_SERIALS = "posmarket.ReceiptActivity.INTENT_FLOATING_SERIALS";

    /**
     * Empty by default, so the receipt duplicate check and the serials_all string still work when
     * the caller passes no serials.
     */
    private String serials_onhold = "";

    private ItemOptionParcelable itemBarcodeParcelable;

    private BarcodeFragment mBarcodeFragment;
    private DataFragment mDataFragment;

    /**
     * Same List object that DataFragment holds, so rows added here are also kept in the retained
     * fragment; the adapter wraps this list, so notifyDataSetChanged shows changes.
     */
    private List<Barcode> mBarcodes;
    private BarcodeArrayAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);

        FragmentManager fm = getSupportFragmentManager();
        // Looking fragments up by tag first reuses the ones the FragmentManager restores after
        // recreation, instead of adding a second copy.
        if ((mBarcodeFragment = (BarcodeFragment) fm.findFragmentByTag(BarcodeFragment.TAG)) == null) {
            mBarcodeFragment = new BarcodeFragment();
            fm.beginTransaction().add(R.id.container, mBarcodeFragment, BarcodeFragment.TAG).commit();
        }

        if ((mDataFragment = (DataFragment) fm.findFragmentByTag(DataFragment.TAG)) == null) {
            mDataFragment = new DataFragment();
            // Added without a container because it has no view; it only holds state.
            fm.beginTransaction().add(mDataFragment, DataFragment.TAG).commit();
        }
        // The list is null only on the first creation; a retained DataFragment keeps its list
        // across configuration changes.
        if (mDataFragment.getBarcodes() == null) {
            mDataFragment.setBarcodes(new ArrayList<>());
        }

        mBarcodes = mDataFragment.getBarcodes();
        // The adapter is attached to the list view in onResume, once BarcodeFragment has created
        // mListView.
        mAdapter = new BarcodeArrayAdapter(this, mBarcodes);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.barcode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // Home and cancel close without calling setResult, so the caller receives
            // RESULT_CANCELED.
            case android.R.id.home:
            case R.id.action_cancel:
                finish();
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
                break;
            case R.id.action_ok:
                Intent intent = new Intent();


                // Each entry has the form itemCode~~itemUUID~~serial~~serialUUID~~barcodeData.
                ArrayList<String> barcode_arraylist = new ArrayList<String>();
                for(Barcode barcode : mBarcodes) {

                    // Rows from the serial picker may hold several comma-joined serials; each
                    // becomes its own entry, paired by index with the serial UUIDs from
                    // splitItemOptionString. Example: data "S1,S2" with UUIDs [U1,U2] gives
                    // "C~~I~~1~~U1~~S1" and "C~~I~~1~~U2~~S2".
                    if(barcode.getBarcodeData().contains(",")){
                        String[] barcode_data_multiple = FormatHelper.splitCommaString(barcode.getBarcodeData());
                        String[] serial_uuid_multiple =  FormatHelper.splitItemOptionString(barcode.getSerialUUID());

                        for(int i=0; i<barcode_data_multiple.length; i++){
                            barcode_arraylist.add(barcode.getItemCode() +
                                    "~~" + barcode.getItemUUID() +
                                    "~~" + barcode.getSerial() +
                                    "~~" + serial_uuid_multiple[i] +
                                    "~~" + barcode_data_multiple[i]);
                        }


                    }
                    else{
                        barcode_arraylist.add(barcode.getItemCode() +
                                "~~" + barcode.getItemUUID() +
                                "~~" + barcode.getSerial() +
                                "~~" + barcode.getSerialUUID() +
                                "~~" + barcode.getBarcodeData());
                    }

                }

                intent.putStringArrayListExtra("posmarket.ReceiptActivity.INTENT_BARCODE", barcode_arraylist);

                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
                break;
        }

        // Reached for every menu item, including after finish() in the branches above.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Kept for the receipt duplicate check in updateList and for the serials_all string sent
        // to ItemSerialActivity.
        if(getIntent().hasExtra(INTENT_FLOATING_SERIALS)){
            serials_onhold = getIntent().getStringExtra(INTENT_FLOATING_SERIALS);
        }
        // Set on each resume, which also redraws rows added in onActivityResult before this call.
        mBarcodeFragment.mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onPause() {
        // Stores the same list reference obtained in onCreate back in the retained fragment.
        mDataFragment.setBarcodes(mBarcodes);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Onclick method for barcode scan button
     *
     * @param view
     */
    public void scanBarcode(View view) {
        // mVersion is the server version from BaseActivity; scanning is only offered from
        // APRIL2017 on, and onActivityResult checks the same condition again.
        if (mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0) {
            // Standard Intent action that can be sent to have the barcode
            // scanner application capture a barcode and return it.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");

            // Sets the flag on the scanner intent
            setFlag(intent);

            // Search for only 1D barcodes.
            intent.putExtra("SCAN_MODE", "ONE_D_MODE");

            try {
                // Launches the scanner app
                startActivityForResult(intent, REQUEST_BARCODE);
            } catch (ActivityNotFoundException anfe) {
                // Prompts download dialog, in case barcode app is not installed
                showDownloadDialog(this).show();
            }
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("Barcode scanning is not supported in pos version < 5, please update")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }


    /**
     * Call a private method to check for the Android OS version.
     *
     * @param intent object representing the scanning app to trigger
     */
    private void setFlag(Intent intent) {
        // API 21 is LOLLIPOP, so setFlagNew only runs where its @TargetApi annotation holds.
        if (Build.VERSION.SDK_INT >= 21) {
            setFlagNew(intent);
        } else {
            setFlagLegacy(intent);
        }
    }

    private void setFlagLegacy(Intent intent) {
        // Android API versions below API 21: this does the same as shown below
        intent.addFlags(32 * 16384);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setFlagNew(Intent intent) {
        // The flag shown below is introduced in API 21
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    }

    /**
     * Alert dialog for downloading the barcode scanning app
     *
     * @param context control
     * @return dialog prompt
     */
    private static AlertDialog showDownloadDialog(final Activity context) {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(context);
        downloadDialog.setTitle("No Barcode Scanner");
        downloadDialog.setMessage("No compatible barcode reader detected. Please download one " +
                "to use this feature.");
        downloadDialog.setPositiveButton("Download", (dialogInterface, i) -> {
            Uri uri = Uri.parse("market://search?q=pname:com.google.zxing.client.android");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        });

        downloadDialog.setNegativeButton("Cancel", (dialogInterface, i) -> {
        });
        return downloadDialog.show();
    }

    /**
     * str is an ITEM_INFO reply. ItemParcelable is that request's tag: non-null when the item was
     * found by serial code, null when it was found by manufacturer code. The method adds a row,
     * rejects a duplicate serial, or opens the serial picker for controlled items.
     */
    private void updateList(String str, ItemOptionParcelable ItemParcelable) {
        if (TextUtils.isEmpty(str)) {

            new AlertDialog.Builder(this)
                    .setTitle("Invalid barcode")
                    .setPositiveButton(android.R.string.ok, null).show();

            return;
        }

        // Only fields 0, 1 and 30 of the split reply are read below.
        String[] res = FormatHelper.splitInputString(str);

        // itemUUIDlist holds the barcode data of every row joined by commas. Example: rows "S1"
        // and "S2,S3" give "S1,S2,S3", and the comma-wrapped search then needs a whole-serial
        // match: "S2" matches, "S" does not.
        List<String> l = new ArrayList<>();
        for (Barcode b : mBarcodes) {
            l.add(b.getBarcodeData());
        }
        String itemUUIDlist = TextUtils.join(",", l);

        if (ItemParcelable != null) {

            ItemParcelable.setItemName(res[0]);

            // Reached only on the serial-code path, which passes the parcelable as the request
            // tag. The serial must equal one of the serials held on the receipt, which are joined
            // with "~~" between rows and "," within a row.
            if (("," + serials_onhold.replace("~~", ",") + ",").contains("," + ItemParcelable.getSerials() + ",")) {
                new AlertDialog.Builder(this)
                        .setTitle("Error")
                        .setMessage("Serial already added in receipt")
                        .setPositiveButton(android.R.string.ok, null).show();

            } else {
                // With an empty list there is nothing to compare, so the row is added directly.
                if (mBarcodes.size() <= 0) {
                    // res is read up to index 30, so the ITEM_INFO reply must split into at least
                    // 31 fields; res[0] is the item code, res[1] the item UUID and res[30] the
                    // serial flag (ReceiptItem.ItemColumn.SERIAL_CONTROL).
                    mBarcodes.add(new Barcode(res[0], res[1], res[30], ItemParcelable.getSerialUUIDs(), ItemParcelable.getSerials()));
                } else if (!("," + itemUUIDlist + ",").contains("," + ItemParcelable.getSerials() + ",")) {
                    mBarcodes.add(new Barcode(res[0], res[1], res[30], ItemParcelable.getSerialUUIDs(), ItemParcelable.getSerials()));
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("Error")
                            .setMessage("Barcode already scanned")
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            }
        } else {
            // A serial-controlled item found by manufacturer code needs the user to choose
            // serials, so it is not added here; ItemSerialActivity returns the chosen serials to
            // onActivityResult.
            if (res[30].equals("1")) {
                // Builds every row's data with a trailing comma, e.g. "S1,S2,", so the picker
                // knows the serials already scanned.
                StringBuilder serial_information = new StringBuilder();
                for (Barcode b : mBarcodes) {
                    serial_information.append(b.getBarcodeData()).append(",");
                }
                // Receipt serials and scanned serials are sent as one string, split by the literal
                // "(^h^)" marker.
                String serials_all = serials_onhold + "(^h^)" + serial_information;

                Intent itemSerialIntent = new Intent(this, ItemSerialActivity.class);

                itemSerialIntent.putExtra("com.MiroTor.ItemSerialActivity.INTENT_EXTRA", new ItemOptionParcelable(res[1], res[0], new ArrayList<>(), new ArrayList<>(), "", "", serial_information.toString(), "", 0.0f, true, -1, 0));
                itemSerialIntent.putExtra("com.MiroTor.ItemSerialActivity.INTENT_EXTRA_SERIALS", serials_all);
                startActivityForResult(itemSerialIntent, REQUEST_ITEM_SERIALS);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
            } else {
                // Non-controlled items get empty serial fields and skip the duplicate check, so
                // the same item can be added more than once.
                mBarcodes.add(new Barcode(res[0], res[1], res[30], "", ""));
            }

        }
        // Runs after every branch, including the ones that only showed a dialog.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_BARCODE:
                if (resultCode == RESULT_OK) {
                    // Extract the scanned content stored in SCAN_RESULT
                    String str = intent.getStringExtra("SCAN_RESULT");
                    mBarcodeFragment.mTextBarcode.setText(str);

                    if (mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0) {
                        // Look up the item by serial code, passing the scanned string
                        mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_INFO_SERIAL_CODE, str, str);
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle("Error")
                                .setMessage("Barcode scanning is not supported in pos version < 5, please update")
                                .setPositiveButton(android.R.string.ok, null).show();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // Display problem message
                    mBarcodeFragment.mTextBarcode.setText(R.string.scan_cancelled);
                }
                break;
            case REQUEST_ITEM_SERIALS:
                if (resultCode == RESULT_OK) {
                    // Serial flag "1" is fixed because only serial-controlled items are sent to
                    // the picker. No notify is needed here, since onResume sets the adapter again
                    // afterwards.
                    if (intent.hasExtra("com.MiroTor.ItemSerialActivity.INTENT_RESULT")) {
                        ItemOptionParcelable parcel = intent.getParcelableExtra("com.MiroTor.ItemSerialActivity.INTENT_RESULT");
                        mBarcodes.add(new Barcode(parcel.getItemName(), parcel.getItemUUID(), "1", parcel.getSerialUUIDs(), parcel.getSerials()));

                    }
                }
                break;
            default:
                break;

        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams params) {
        switch (params.getProtocol()) {
            case ITEM_INFO_SERIAL_CODE: {
                // An empty reply means no serial match, so the original scan (the tag) is retried
                // as a manufacturer code.
                if (TextUtils.isEmpty(params.getOutput())) {
                    mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_INFO_MFG_CODE, params.getTag().toString(), params.getTag());
                    break;
                }

                String[] res = FormatHelper.splitInputString(params.getOutput());
                // An empty first field means the lookup failed and field 3 holds the message. Only
                // "Invalid serial." leads to the manufacturer-code retry; any other message is
                // shown to the user.
                if (res[0].isEmpty()) {
                    if (res[3].equals("Invalid serial.")) {
                        mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_INFO_MFG_CODE, params.getTag().toString(), params.getTag());
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle("Error")
                                .setMessage(res[3])
                                .setPositiveButton(android.R.string.ok, null).show();
                    }
                } else {
                    // This parcelable becomes the ITEM_INFO tag, so updateList takes the serial
                    // path and reads its serials and serial UUIDs.
                    ItemOptionParcelable pItemOptionParcelable = new ItemOptionParcelable(res[0], "", new ArrayList<>(), "", "", res[1], res[2], 0.0f, false, -1);
                    mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_INFO, pItemOptionParcelable.getItemUUID(), pItemOptionParcelable);
                }
                break;
            }
            case ITEM_INFO_MFG_CODE: {
                if (TextUtils.isEmpty(params.getOutput())) {
                    new AlertDialog.Builder(this)
                            .setTitle("Error")
                            .setMessage("Barcode not recognized")
                            .setPositiveButton(android.R.string.ok, null).show();
                    break;
                }

                // look up the item info for the code returned
                mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_INFO, params.getOutput(), null);
                break;
            }
            case ITEM_INFO: {
                // An empty item reply is dropped without a message.
                if (TextUtils.isEmpty(params.getOutput())) {
                    break;
                }
                // Posted to the main looper because updateList changes the list and shows dialogs
                // or starts activities.
                new Handler(Looper.getMainLooper()).post(() -> {
                    updateList(params.getOutput(), (ItemOptionParcelable) params.getTag());
                });
                break;
            }
            default:
                break;
        }
    }

    /**
     * One row of the list. serial is "1" for a serial-controlled item; barcode_data is one serial,
     * several comma-joined serials, or empty for an item that is not serial-controlled.
     */
    private static class Barcode {
        private final String itemCode;
        private final String itemUUID;
        private final String serial;
        private final String serialUUID;
        private final String barcode_data;

        public Barcode(String itemCode, String itemUUID, String serial, String serialUUID, String barcode_data) {
            this.itemCode = itemCode;
            this.itemUUID = itemUUID;
            this.serial = serial;
            this.serialUUID = serialUUID;
            this.barcode_data = barcode_data;
        }

        public String getItemCode() {
            return itemCode;
        }

        public String getItemUUID() {
            return itemUUID;
        }

        public String getSerial() {
            return serial;
        }

        public String getSerialUUID() {
            return serialUUID;
        }

        public String getBarcodeData() {
            return barcode_data;
        }
    }

    /**
     * Fragment without a view, kept across configuration changes by setRetainInstance, so scanned
     * rows survive rotation. It saves nothing into a Bundle, so the list does not survive the
     * process being killed.
     */
    public static class DataFragment extends Fragment {
        public static final String TAG = "data";

        private List<Barcode> barcodes;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        public List<Barcode> getBarcodes() {
            return barcodes;
        }

        public void setBarcodes(List<Barcode> barcodes) {
            this.barcodes = barcodes;
        }
    }

    /**
     * Exposes its views as public fields that the activity reads; they stay null until
     * onCreateView has run.
     */
    public static class BarcodeFragment extends Fragment {
        public static final String TAG = "fragment";

        public ListView mListView;

        public TextView mTextBarcode;
        public Spinner mSpinnerBarcodeType;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_barcode, container, false);

            mListView = rootView.findViewById(android.R.id.list);

            mTextBarcode = rootView.findViewById(R.id.text_barcode);

            mSpinnerBarcodeType = rootView.findViewById(R.id.spinner_barcode_type);

            return rootView;
        }
    }

    /**
     * Inner (not static) class so the delete handler can reach mBarcodes and mAdapter of the
     * activity.
     */
    private class BarcodeArrayAdapter extends ArrayAdapter<Barcode> implements View.OnClickListener {
        public BarcodeArrayAdapter(@NonNull Context context, @NonNull List<Barcode> objects) {
            super(context, R.layout.activity_barcode_entry, objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // View holder pattern: lookups run only when a row view is first inflated; recycled
            // views carry their holder in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_barcode_entry, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.textIndex = convertView.findViewById(R.id.index);
                viewHolder.textItemCode = convertView.findViewById(R.id.barcode_item_code);
                viewHolder.textSerial = convertView.findViewById(R.id.barcode_serial_controlled_item);
                viewHolder.buttonDelete = convertView.findViewById(R.id.barcode_delete);
                viewHolder.textBarcode = convertView.findViewById(R.id.barcode_content);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Barcode barcode = getItem(position);

            // Shown index is 1-based: position 0 displays "1".
            viewHolder.textIndex.setText(String.format(Locale.US, "%d", position + 1));
            viewHolder.textItemCode.setText(barcode.getItemCode());
            viewHolder.textBarcode.setText(barcode.getBarcodeData());


            if (barcode.getSerial().equals("1")) {
                viewHolder.textSerial.setText(R.string.controlled);
            } else {
                viewHolder.textSerial.setText(R.string.not_controlled);
            }

            // The row position is stored on the button, so one listener (the adapter itself)
            // serves every delete button.
            viewHolder.buttonDelete.setTag(position);
            viewHolder.buttonDelete.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Casting the tag to the primitive int makes List.remove delete by index instead of
            // searching for an equal object.
            int index = (int) v.getTag();
            mBarcodes.remove(index);
            mAdapter.notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView textIndex;
            TextView textItemCode;
            TextView textSerial;
            Button buttonDelete;
            TextView textBarcode;
        }
    }
}
