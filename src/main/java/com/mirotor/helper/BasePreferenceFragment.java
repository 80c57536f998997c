package com.mirotor.helper;

import androidx.fragment.app.DialogFragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * The layout base fragment for preference layouts.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
    /**
     * Tag of the single seek bar dialog; it is also used to detect whether one is already showing.
     */
    private static final String SEEK_BAR_PREFERENCE_TAG = "com.mirotor.helper.BasePreferenceFragment.SEEK_BAR_PREFERENCE_TAG";

    /**
     * Handle dialog creation to allow custom dialog draws.
     * @param preference The preference object.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // While a seek bar dialog is showing, every further dialog request is ignored, so repeated
        // taps cannot stack dialogs.
        if (getParentFragmentManager().findFragmentByTag(SEEK_BAR_PREFERENCE_TAG) != null) {
            return;
        }

        if (preference instanceof SeekBarPreference) {
            DialogFragment seekBarFragment = SeekBarDialog.newInstance(preference.getKey());
            // Lets the dialog reach this fragment to find the preference by its key.
            seekBarFragment.setTargetFragment(this, 0);
            seekBarFragment.show(getParentFragmentManager(),
                    SEEK_BAR_PREFERENCE_TAG);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Static and stateless, so it holds no fragment and is shared by every bound preference.
     */
    private static final Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = (preference, value) -> {
        String stringValue;
        // A null value shows as an empty summary.
        if (value == null) {
            stringValue = "";
        } else {
            stringValue = value.toString();
        }

        if (preference instanceof ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            ListPreference listPreference = (ListPreference) preference;
            // An unknown value gives -1, which leaves the summary null.
            int index = listPreference.findIndexOfValue(stringValue);
            // Set the summary to reflect the new value.
            preference.setSummary(
                    index >= 0
                            ? listPreference.getEntries()[index]
                            : null);
        } else if (preference instanceof SeekBarPreference) {
            // Ignores the passed value and uses the preference's own display string.
            preference.setSummary(((SeekBarPreference) preference).getDisplayString());
        } else {
            // For all other preferences, set the summary to the value's
            // simple string representation.
            preference.setSummary(stringValue);
        }

        // Returning true lets the new value be stored.
        return true;
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @param preference Preference object to bind.
     */
    protected static void bindPreferenceSummaryToValue(Preference preference) {
        // Replaces any change listener the preference already had.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // These checks are separate ifs, not else-ifs, so each matching type triggers its own
        // initial summary update.
        if (preference instanceof  SeekBarPreference) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, ((SeekBarPreference)preference).getDisplayString());
        }

        if (preference instanceof ListPreference) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, ((ListPreference) preference).getValue());
        }

        if (preference instanceof EditTextPreference) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, ((EditTextPreference) preference).getText());
        }
    }
}
