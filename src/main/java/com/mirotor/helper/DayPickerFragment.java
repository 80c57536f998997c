/*
 * Dialog fragment that shows a system date picker opening on the year, month and day passed in its
 * arguments, then hands the chosen date to its target fragment. onAttach turns the arguments into
 * a Calendar before onCreateDialog reads its fields back to build the dialog.
 */
package com.mirotor.helper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DayPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final String ARGUMENT_YEAR  = "com.MiroTor.Helper.DayPickerFragment.ARGUMENT_YEAR";
    public static final String ARGUMENT_MONTH = "com.MiroTor.Helper.DayPickerFragment.ARGUMENT_MONTH";
    public static final String ARGUMENT_DAY   = "com.MiroTor.Helper.DayPickerFragment.ARGUMENT_DAY";

    private Calendar mCalendar;

    public interface DayPickerFragmentListener {
        void onFinishDayPicker(int year, int month, int day);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle args = getArguments();

        mCalendar = Calendar.getInstance();
        // A missing key reads as 0; the month is 0-based, as Calendar uses it.
        mCalendar.set(args.getInt(ARGUMENT_YEAR), args.getInt(ARGUMENT_MONTH), args.getInt(ARGUMENT_DAY));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int day) {
        // The target must implement DayPickerFragmentListener, as DayFragment does when it opens
        // this picker.
        DayPickerFragmentListener listener = (DayPickerFragmentListener) (getTargetFragment());
        listener.onFinishDayPicker(year, month, day);
        this.dismiss();
    }
}
