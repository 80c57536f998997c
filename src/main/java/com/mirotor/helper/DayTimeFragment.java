/*
 * Shows a label and two buttons, one for the day and one for the time, both reading from a single
 * Calendar that starts at the current time rounded down to five minutes. Tapping a button opens a
 * day or time picker dialog seeded from that calendar. The picker's result comes back through
 * onFinishDayPicker or onFinishTimePicker, which write the calendar, relabel the button and notify
 * the listener when one is set. Callers can also push a date with setCalendarDate, which refreshes
 * the buttons through update once the view exists.
 */
package com.mirotor.helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mirotor.R;

import java.util.Calendar;
import java.util.Date;

public class DayTimeFragment extends DateBaseFragment implements DayPickerFragment.DayPickerFragmentListener, TimePickerFragment.TimePickerFragmentListener
{
    /**
     * Chooses the layout and button style: DEFAULT uses the plain picker layout, FORM and
     * FORM_SHORT use the form layout, and FORM_SHORT also removes the buttons' compound drawables.
     */
    public enum Type {DEFAULT, FORM, FORM_SHORT}

    private static final String ARG_TITLE = "com.MiroTor.Helper.DayTimeFragment.ARG_TITLE";
    private static final String ARG_DATE  = "com.MiroTor.Helper.DayTimeFragment.ARG_DATE";
    private static final String ARG_TYPE  = "com.MiroTor.Helper.DayTimeFragment.ARG_TYPE";

    private Button mButtonDay;
    private Button mButtonTime;

    /**
     * Shared by both buttons and both pickers; built at construction, so a fresh fragment shows
     * the current time rounded down to five minutes until a date is set.
     */
    private final Calendar mCalendar = createIntervalCalendar();

    private TextView mTextLabelDate;

    public static DayTimeFragment newInstance(String labelText, Type type)
    {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, labelText);
        // Stored as its ordinal and read back through Type.values(), so reordering the enum
        // changes what saved arguments mean.
        args.putInt(ARG_TYPE, type.ordinal());
        DayTimeFragment fragment = new DayTimeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static DayTimeFragment newInstance(String labelText)
    {
        return newInstance(labelText, Type.DEFAULT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no arguments the type falls back to DEFAULT and the label keeps the layout's own
        // text.
        Type type = getArguments() != null ? Type.values()[getArguments().getInt(ARG_TYPE, Type.DEFAULT.ordinal())] : Type.DEFAULT;

        int resourceId = R.layout.fragment_day_time_picker;

        switch (type)
        {
            case FORM:
            case FORM_SHORT:
                resourceId = R.layout.fragment_day_time_picker_form;
        }

        View v = inflater.inflate(resourceId, container, false);

        mTextLabelDate = v.findViewById(R.id.text_label_date);
        if (getArguments() != null)
        {
            // getString returns "Date" when the stored title is null, as when newInstance was
            // given a null label.
            mTextLabelDate.setText(getArguments().getString(ARG_TITLE, "Date"));
        }

        mButtonDay = v.findViewById(R.id.button_day);
        mButtonDay.setOnClickListener(mDayClickListener);
        if (type == Type.FORM_SHORT)
        {
            mButtonDay.setCompoundDrawables(null, null, null, null);
        }
        mButtonTime = v.findViewById(R.id.button_time);
        mButtonTime.setOnClickListener(mTimeClickListener);
        if (type == Type.FORM_SHORT)
        {
            mButtonTime.setCompoundDrawables(null, null, null, null);
        }
        // Fills both buttons from the calendar, including any date set with setCalendarDate before
        // the view existed.
        update();
        return v;
    }

    public void onFinishDayPicker(int year, int month, int day)
    {
        // Only year, month and day change, and the hour and minute already on the calendar stay.
        // The month is zero-based, as Calendar uses it.
        mCalendar.set(year, month, day);
        mButtonDay.setText(FormatHelper.DATE_DAY.format(mCalendar.getTime()));
        if (mListener != null)
            mListener.onTimeChanged(mCalendar.getTime());
    }

    private final View.OnClickListener mDayClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            createDayClick();
        }
    };

    private void createDayClick()
    {
        DialogFragment dayFrag = new DayPickerFragment();
        // Registers this fragment as the dialog's target fragment, with request code 0.
        dayFrag.setTargetFragment(this, 0);
        Bundle bundle = new Bundle();
        bundle.putInt("com.MiroTor.Helper.DayPickerFragment.ARGUMENT_YEAR", mCalendar.get(Calendar.YEAR));
        // The month goes out zero-based, as Calendar.MONTH gives it.
        bundle.putInt("com.MiroTor.Helper.DayPickerFragment.ARGUMENT_MONTH", mCalendar.get(Calendar.MONTH));
        bundle.putInt("com.MiroTor.Helper.DayPickerFragment.ARGUMENT_DAY", mCalendar.get(Calendar.DAY_OF_MONTH));
        dayFrag.setArguments(bundle);
        dayFrag.show(getParentFragmentManager(), "dayPicker");
    }

    private final View.OnClickListener mTimeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            createTimePicker();
        }
    };

    private void createTimePicker()
    {
        DialogFragment dayFrag = new TimePickerFragment();
        dayFrag.setTargetFragment(this, 0);
        Bundle bundle = new Bundle();
        bundle.putInt("com.MiroTor.Helper.TimePickerFragment.ARGUMENT_HOUR", mCalendar.get(Calendar.HOUR_OF_DAY));
        bundle.putInt("com.MiroTor.Helper.TimePickerFragment.ARGUMENT_MINUTE", mCalendar.get(Calendar.MINUTE));
        dayFrag.setArguments(bundle);
        dayFrag.show(getParentFragmentManager(), "timePicker");
    }

    public void onFinishTimePicker(int hour, int minute)
    {
        // Seconds and milliseconds keep whatever the calendar already held.
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        mButtonTime.setText(FormatHelper.DATE_TIME.format(mCalendar.getTime()));
        if (mListener != null)
            mListener.onTimeChanged(mCalendar.getTime());
    }

    public void setTitle(String labelText)
    {
        // Before the view is created this does nothing, and the title in the arguments is not
        // changed, so a recreated view shows the original title again.
        if (mTextLabelDate != null)
        {
            mTextLabelDate.setText(labelText);
        }
    }

    /**
     * Returns the live calendar, not a copy; changing it does not relabel the buttons until update
     * is called.
     */
    public Calendar getCalendar()
    {
        return mCalendar;
    }

    /**
     * Needs the view to exist, because both buttons are used without a null check.
     */
    public void setEnabled(boolean enabled)
    {
        if (enabled)
        {
            mButtonDay.setEnabled(true);
            mButtonTime.setEnabled(true);
        } else
        {
            mButtonDay.setEnabled(false);
            mButtonTime.setEnabled(false);
        }
    }

    public void setCalendarDate(Date date)
    {
        mCalendar.setTime(date);
        update();
    }

    /**
     * The null checks let this run before the view is created; the calendar keeps the value and
     * onCreateView shows it later.
     */
    public void update()
    {
        if (mButtonDay != null)
            mButtonDay.setText(FormatHelper.DATE_DAY.format(mCalendar.getTime()));
        if (mButtonTime != null)
            mButtonTime.setText(FormatHelper.DATE_TIME.format(mCalendar.getTime()));
    }

    // Current time rounded down to a five minute interval
    private static Calendar createIntervalCalendar()
    {
        Calendar calendar = Calendar.getInstance();
        // Example: at 10:37:45.120 the integer division gives 37 / 5 * 5 = 35, and once seconds
        // and milliseconds are cleared the calendar holds 10:35:00.000.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) / 5 * 5);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
