package com.mirotor.helper;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.widget.TimePicker;

/**
 * A time picker dialog that snaps the minute to steps of TIME_INTERVAL.
 */
class IntervalTimePickerDialog extends TimePickerDialog {

    /**
     * Setting the minute fires onTimeChanged again, so this flag stops the snapped value from
     * being snapped a second time.
     */
    private boolean mIgnoreEvent = false;
    private static final int TIME_INTERVAL = 5;

    IntervalTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                             boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        if (!mIgnoreEvent) {
            int roundedMinute = getRoundedMinute(minute);
            mIgnoreEvent = true;
            // setMinute exists only from API 23, so setCurrentMinute is used before that.
            if (Build.VERSION.SDK_INT < 23) {
                view.setCurrentMinute(roundedMinute);
            } else {
                view.setMinute(roundedMinute);
            }
            mIgnoreEvent = false;
        }
    }

    // A step of one up jumps to the next interval, anything else falls back to the lower one
    private static int getRoundedMinute(int minute) {
        // With an interval of 5: 1 becomes 5, 4 becomes 0, 58 becomes 55, and 56 becomes 60, which
        // wraps to 0 without changing the hour.
        if (minute % TIME_INTERVAL != 0) {
            int minuteFloor = minute - (minute % TIME_INTERVAL);
            minute = minuteFloor + (minute == (minuteFloor + 1) ? TIME_INTERVAL : 0);
            if (minute == 60) minute = 0;
        }
        return minute;
    }
}
