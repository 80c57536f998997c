/*
 * Shows a seek bar in a preference dialog for a SeekBarPreference, reading its maximum and current
 * value and updating a text label as the bar moves. The chosen progress is offered to the
 * preference's change listener only when the dialog is closed with the positive button.
 */
package com.mirotor.helper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.mirotor.R;

public class SeekBarDialog extends PreferenceDialogFragmentCompat
        implements SeekBar.OnSeekBarChangeListener {

    /**
     * Set in onCreate; the dialog view reads mMax, mValue and getDisplayString from it.
     */
    SeekBarPreference mPreference;

    private SeekBar mSeekBar;
    private TextView mTextValue;

    public static SeekBarDialog newInstance(String key) {
        final Bundle args = new Bundle();
        // ARG_KEY is the key getPreference uses to find which preference this dialog edits.
        args.putString(ARG_KEY, key);
        final SeekBarDialog dialog = new SeekBarDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // The preference behind the key must be a SeekBarPreference, or this cast throws
        // ClassCastException.
        mPreference = (SeekBarPreference) getPreference();
    }

    @Override
    protected View onCreateDialogView(Context context) {
        final View mSeekBarLayout = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_seek_bar_preference, null);

        mTextValue = mSeekBarLayout.findViewById(R.id.dialog_seek_bar_preference_value);

        mSeekBar = mSeekBarLayout.findViewById(R.id.dialog_seek_bar_preference_seek_bar);
        // The listener is attached before setProgress so the label is filled from the starting
        // value. If mValue equals the bar's current progress, no change event fires, so the label
        // is also set directly below.
        mSeekBar.setOnSeekBarChangeListener(this);
        // The maximum is set first because setProgress clamps to the current maximum.
        mSeekBar.setMax(mPreference.mMax);
        mSeekBar.setProgress(mPreference.mValue);
        mTextValue.setText(mPreference.getDisplayString(mSeekBar.getProgress()));

        return mSeekBarLayout;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // callChangeListener only asks the preference's change listener; the value is stored
            // only if that listener does so.
            getPreference().callChangeListener(mSeekBar.getProgress());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Keeps the label in step with the bar while it is dragged.
        mTextValue.setText(mPreference.getDisplayString(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
