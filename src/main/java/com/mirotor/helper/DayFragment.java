/*
 * Fragment showing a title label and a button with the selected day. Pressing the button opens a
 * DayPickerFragment seeded with the current calendar day; the picked day comes back through
 * onFinishDayPicker, which updates the calendar and the button and notifies the listener.
 * newInstance stores the title and layout type as arguments that onCreateView reads.
 */
package com.mirotor.helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirotor.R;

import java.util.Calendar;
import java.util.Date;

public class DayFragment extends DateBaseFragment implements DayPickerFragment.DayPickerFragmentListener {
    public enum Type {
        DEFAULT,
        FORM
    }

    private static final String ARG_TITLE = "com.MiroTor.Helper.DayFragment.ARG_TITLE";
    private static final String ARG_TYPE = "com.MiroTor.Helper.DayTimeFragment.ARG_TYPE";

    private TextView mTextLabelDate;
    private Button mButtonDay;
    private final View.OnClickListener mDayClickListener = view -> createDayClick();
    /**
     * Starts at the current date and hour with minutes, seconds and milliseconds cleared, as
     * createCalendar does.
     */
    private final Calendar mCalendar = createCalendar();

    public static DayFragment newInstance(String title, Type type) {
        DayFragment fragment = new DayFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_TYPE, type.ordinal());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Type type = Type.DEFAULT;

        if (getArguments() != null) {
            // The type is stored as its ordinal; a missing key falls back to DEFAULT.
            type = Type.values()[getArguments().getInt(ARG_TYPE, Type.DEFAULT.ordinal())];
        }

        int layoutId = R.layout.fragment_day_picker;

        switch (type) {
            case FORM:
                layoutId = R.layout.fragment_day_picker_form;
                break;
        }

        View view = inflater.inflate(layoutId, container, false);

        mTextLabelDate = view.findViewById(R.id.text_label_date);

        if (getArguments() != null) {
            // Falls back to "Date" when the arguments hold no title.
            mTextLabelDate.setText(getArguments().getString(ARG_TITLE,"Date"));
        }

        mButtonDay = view.findViewById(R.id.button_day);

        mButtonDay.setOnClickListener(mDayClickListener);

        // Shows the current calendar day, including a date given to setCalendarDate before the
        // view existed.
        update();

        return view;
    }

    @Override
    public void onFinishDayPicker(int year, int month, int day) {
        // Only year, month and day change; the hour and the cleared minute fields are kept. The
        // month is 0-based, as DatePickerDialog delivers it.
        mCalendar.set(year, month, day);

        mButtonDay.setText(FormatHelper.DATE_DAY.format(mCalendar.getTime()));

        if (mListener != null) {
            mListener.onTimeChanged(mCalendar.getTime());
        }
    }

    private void createDayClick() {
        DayPickerFragment frag = new DayPickerFragment();
        // The picker finds this fragment again as its target and casts it to
        // DayPickerFragmentListener to deliver the result.
        frag.setTargetFragment(this, 0);

        Bundle args = new Bundle();
        args.putInt(DayPickerFragment.ARGUMENT_YEAR, mCalendar.get(Calendar.YEAR));
        args.putInt(DayPickerFragment.ARGUMENT_MONTH, mCalendar.get(Calendar.MONTH));
        args.putInt(DayPickerFragment.ARGUMENT_DAY, mCalendar.get(Calendar.DAY_OF_MONTH));
        frag.setArguments(args);

        frag.show(getParentFragmentManager(), "dayPicker");
    }

    public void setTitle(String title) {
        // mTextLabelDate is assigned only in onCreateView, so this call must come after the view
        // is created.
        mTextLabelDate.setText(title);
    }

    @Override
    public Calendar getCalendar() {
        return mCalendar;
    }

    public void setCalendarDate(Date date) {
        mCalendar.setTime(date);

        update();
    }

    private void update() {
        // The button is null until onCreateView runs, which then calls update itself.
        if (mButtonDay != null) {
            mButtonDay.setText(FormatHelper.DATE_DAY.format(mCalendar.getTime()));
        }
    }

    private static Calendar createCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }
}
