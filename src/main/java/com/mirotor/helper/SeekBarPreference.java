/*
 * Holds an integer setting as a step index on a slider dialog. The constructor reads the minimum,
 * default, increment and maximum from styled attributes and turns the maximum and the current
 * value into step counts. getDisplayString turns a step back into the real value, adding the
 * suffix when one is set. onSetInitialValue loads the stored real value as a step, and
 * callChangeListener stores the real value of a chosen step.
 */
package com.mirotor.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.mirotor.R;

import java.util.Locale;

public class SeekBarPreference extends DialogPreference {


    int mValue;
    int mDefault;
    int mMin;
    int mMax;
    int mIncrement = 1;

    final String mSuffix;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);

        mSuffix = a.getString(5);

        mMin = a.getInt(9, mMin);
        mDefault = a.getInt(6, mDefault);
        mIncrement = a.getInt(7, mIncrement);
        mMax = a.getInt(8, mMax);
        // Max and value are stored as step counts, not raw values
        mMax = (mMax - mMin)/mIncrement;
        mValue = (mDefault - mMin)/mIncrement;
        a.recycle();
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    String getDisplayString(int val) {
        val = (val*mIncrement) + mMin;
        return TextUtils.isEmpty(mSuffix) ? String.valueOf(val) : String.format(Locale.US, "%d %s", val, mSuffix);
    }

    public String getDisplayString() {
        return getDisplayString(mValue);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        super.onSetInitialValue(defaultValue);
        if(isPersistent()) {
            // When persistence is enabled but cannot happen right now, the step is 0, which
            // displays as the minimum.
            mValue = shouldPersist() ? (getPersistedInt(mDefault)-mMin)/mIncrement : 0;
        }else{
            mValue = (mDefault - mMin)/mIncrement;
        }
    }

    @Override
    public boolean callChangeListener(Object newValue) {
        if(shouldPersist()) {
            // newValue must be an Integer step index. The real value min + step*increment is what
            // gets persisted and passed to the listener.
            mValue = ((int) newValue);
            int val = (mValue*mIncrement) + mMin;
            persistInt(val);
            getOnPreferenceChangeListener().onPreferenceChange(this, val);
        }
        return true;
    }
}
