/*
 * Edits one serial entry of an item receive, either a new one or the one at a given index, in a
 * form of text and day fields that write straight into a draft entry. The host passes the receive
 * and the index through the setters before the fragment is created. onCreate builds the draft from
 * them, and onSaveInstanceState stores all three so a recreated form resumes the same draft. On
 * save the draft must pass the duplicate check. It is then added to the receive or written back
 * into it, and the updated receive goes to the host through OnButtonClickListener.
 */
package com.mirotor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.ClsInventory3x;
import com.mirotor.helper.BaseInputFragment;
import com.mirotor.helper.TextValidator;
import com.mirotor.parcelable.ItemReceiveParcelable;
import com.mirotor.parcelable.ItemReceiveSerialParcelable;

import java.util.List;

public class ItemReceiveSerialFragment extends BaseInputFragment {

    public static final String TAG = "com.MiroTor.ItemReceiveSerialFragment.TAG";

    /**
     * Bundle keys read back in onCreate, one each for the receive, the draft entry and the index.
     */
    private static final String SAVED_VALUES = "com.MiroTor.ItemReceiveSerialFragment.SAVED_VALUES";
    private static final String SAVED_SERIAL = "com.MiroTor.ItemReceiveSerialFragment.SAVED_SERIAL";
    private static final String SAVED_POSITION = "com.MiroTor.ItemReceiveSerialFragment.SAVED_POSITION";

    private ItemReceiveParcelable itemReceiveParcelable;
    private ItemReceiveSerialParcelable itemReceiveSerialParcelable;
    /**
     * Index into the receive's serial list. -1 makes the save add a new entry, and any other value
     * makes it replace the entry at that index. An unset int field is 0, which edits the first
     * entry.
     */
    private int position;

    private OnButtonClickListener mOnButtonClickListener;
    private View mBaseView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            itemReceiveParcelable = savedInstanceState.getParcelable(SAVED_VALUES);
            itemReceiveSerialParcelable = savedInstanceState.getParcelable(SAVED_SERIAL);
            // The current value is the fallback, so a bundle without the key leaves the index as
            // setPosition left it.
            position = savedInstanceState.getInt(SAVED_POSITION, position);
        }

        // Gives the later getSerials calls a receive object to work on when none was set or saved.
        if (itemReceiveParcelable == null) {
            itemReceiveParcelable = new ItemReceiveParcelable();
        }

        // The host reuses this instance, so a fresh start always takes a copy of the entry at
        // position, or a blank entry for an add. After recreation the saved entry is kept.
        if (savedInstanceState == null || itemReceiveSerialParcelable == null) {
            itemReceiveSerialParcelable = new ItemReceiveSerialParcelable();
            // Copying field by field means typing changes only the draft. The entry inside the
            // receive changes only when the save button writes the draft back.
            if (position >= 0) {
                ItemReceiveSerialParcelable serial = itemReceiveParcelable.getSerials().get(position);
                itemReceiveSerialParcelable = new ItemReceiveSerialParcelable(serial.getSerial(),
                        serial.getRemark(), serial.getManufacturingDate(), serial.getExpiry(), serial.getImei());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mBaseView = inflater.inflate(R.layout.fragment_item_receive_serial, container, false);

        LinearLayout listLayout = mBaseView.findViewById(R.id.list_layout);

        // Each field's callback receives the field's text and stores it in the draft, so the draft
        // holds what the form shows and is what onSaveInstanceState saves.
        createEditTextView(listLayout, "Serial", itemReceiveSerialParcelable.getSerial(), new TextValidator() {
            @Override
            public void validate(String text) {
                itemReceiveSerialParcelable.setSerial(text);
            }
        });

        createEditTextView(listLayout, "Remark", itemReceiveSerialParcelable.getRemark(), new TextValidator() {
            @Override
            public void validate(String text) {
                itemReceiveSerialParcelable.setRemark(text);
            }
        });

        // Day fields report the picked date through the lambda, which stores it on the draft the
        // same way the text fields do.
        createDayView(listLayout, "Manufacturing Date", itemReceiveSerialParcelable.getManufacturingDate(),
                date -> itemReceiveSerialParcelable.setManufacturingDate(date));

        createDayView(listLayout, "Expiry", itemReceiveSerialParcelable.getExpiry(),
                date -> itemReceiveSerialParcelable.setExpiry(date));

        createEditTextView(listLayout, "IMEI", itemReceiveSerialParcelable.getImei(), new TextValidator() {
            @Override
            public void validate(String text) {
                itemReceiveSerialParcelable.setImei(text);
            }
        });

        FloatingActionButton mButtonAdd = mBaseView.findViewById(R.id.item_receive_serial_save);
        mButtonAdd.setOnClickListener(view -> {
            // The check passes only for a non-empty serial that no other entry and no database
            // record uses. An empty serial is stopped here too and shows the same message.
            if (!checkSerialDuplicate(itemReceiveSerialParcelable.getSerial())) {
                Snackbar.make(mBaseView, "Serial number duplicated", Snackbar.LENGTH_SHORT).show();
                return;
            }

            if (position == -1) {
                // add
                itemReceiveParcelable.addSerial(itemReceiveSerialParcelable);
            } else {
                // update
                itemReceiveParcelable.updateSerial(position, itemReceiveSerialParcelable);
            }
            // Once handed to the receive, the entry is no longer this form's draft. A later save
            // of state stores a blank entry, and onCreate then starts from it.
            itemReceiveSerialParcelable = new ItemReceiveSerialParcelable();
            // The host receives the whole receive, not the single entry, and it already holds the
            // added or updated serial.
            mOnButtonClickListener.onSerialAdd(itemReceiveParcelable);
        });

        return mBaseView;
    }

    /**
     * Returns true only when newSerial may be saved: it is non-empty, no other entry in the list
     * uses it, and the database lookup finds no UUID for it.
     */
    private boolean checkSerialDuplicate(String newSerial) {
        if (TextUtils.isEmpty(newSerial)) {
            // cannot be empty
            return false;
        }

        List<ItemReceiveSerialParcelable> itemReceiveSerialParcelables = itemReceiveParcelable.getSerials();

        if (itemReceiveSerialParcelables.size() > 0) {
            // if serial has entries
            for (int i = 0; i < itemReceiveSerialParcelables.size(); i++) {
                ItemReceiveSerialParcelable param = itemReceiveSerialParcelables.get(i);
                // Skipping i == position lets an edited entry keep its own serial. For serials [A,
                // B] and position 1, saving B again compares only with A. With position -1 every
                // entry is compared.
                if (i != position && param.getSerial().contentEquals(newSerial)) {
                    // same, return false
                    return false;
                }
            }
        }

        // if cannot find in serial list, search the db
        return TextUtils.isEmpty(ClsInventory3x.getSerialUUIDViaSerialNumber(getContext(), newSerial));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnButtonClickListener, because the save button
            // calls it without a null check.
            mOnButtonClickListener = (OnButtonClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnButtonClickListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the receive, the draft and the index under the keys that onCreate reads.
        outState.putParcelable(SAVED_VALUES, itemReceiveParcelable);
        outState.putParcelable(SAVED_SERIAL, itemReceiveSerialParcelable);
        outState.putInt(SAVED_POSITION, position);
    }

    /**
     * Must be called before onCreate on a fresh start, since onCreate reads the receive to build
     * the draft.
     */
    public void setItemReceiveParcelable(ItemReceiveParcelable itemReceiveParcelable) {
        this.itemReceiveParcelable = itemReceiveParcelable;
    }

    /**
     * Same timing as the receive setter. Pass -1 for an add, or an index into getSerials() for an
     * edit.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Implemented by the host activity, which onAttach enforces.
     */
    interface OnButtonClickListener {
        void onSerialAdd(ItemReceiveParcelable itemReceiveParcelable);
    }
}
