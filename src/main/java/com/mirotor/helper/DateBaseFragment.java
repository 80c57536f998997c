/*
 * Base for date-picking fragments: each subclass exposes its Calendar and reports changes through
 * the single listener set here, which it reads through the protected field.
 */
package com.mirotor.helper;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("unused")
abstract public class DateBaseFragment extends Fragment {
    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        mListener = listener;
    }

    protected OnTimeChangeListener mListener;
    abstract public Calendar getCalendar();

    public interface OnTimeChangeListener {
        void onTimeChanged(Date date);
    }
}
