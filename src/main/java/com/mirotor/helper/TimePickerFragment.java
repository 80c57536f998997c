/*
 * Shows a 24-hour time picker dialog preset from the hour and minute in its arguments, and reports
 * the chosen time to its target fragment. The arguments are read in onAttach, before
 * onCreateDialog needs them, and the target fragment must implement TimePickerFragmentListener.
 */
package com.mirotor.helper;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Keys for the arguments bundle; Bundle.getInt reads a missing key as 0.
     */
    public static final String ARGUMENT_HOUR = "com.MiroTor.Helper.TimePickerFragment.ARGUMENT_HOUR";
    public static final String ARGUMENT_MINUTE = "com.MiroTor.Helper.TimePickerFragment.ARGUMENT_MINUTE";

    private Calendar mCalendar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        // Today's date with the given hour and minute; only those two fields are read back later.
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, arguments.getInt(ARGUMENT_HOUR));
        mCalendar.set(Calendar.MINUTE, arguments.getInt(ARGUMENT_MINUTE));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);

        // The final true selects 24-hour mode.
        return new IntervalTimePickerDialog(getActivity(), this, hour, minute, true);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // The result goes to the target fragment first, and only then is the dialog dismissed.
        TimePickerFragmentListener listener = (TimePickerFragmentListener) getTargetFragment();
        listener.onFinishTimePicker(hour, minute);
        dismiss();
    }

    interface TimePickerFragmentListener {
        void onFinishTimePicker(int hour, int minute);
    }
}
