/*
 * Hosts a settings screen whose root fragment loads one preferences XML; each nested static
 * fragment loads its own XML screen and binds the summaries of named preferences through the
 * base-class helper. The Xpressmenu fragment launches LayoutActivity through the hosting activity
 * with REQUEST_LAYOUT, so the chosen table comes back to this activity's onActivityResult. That
 * method stores the table in the static layoutParcelable, which the activity and its fragments
 * share, and persists it to default shared preferences as "number~~name". onCreate clears the
 * static field each time the activity is created.
 */
package com.mirotor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.mirotor.helper.BasePreferenceFragment;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.SeekBarPreference;
import com.mirotor.parcelable.LayoutParcelable;

/**
 * Suppresses warnings for the deprecated platform calls below, such as startActivityForResult,
 * onActivityResult, getParcelableExtra and onBackPressed.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends AppCompatActivity {

    private Context context;
    private boolean mIsOffline;
    /**
     * Default shared preferences, the same store the androidx preference screens write to;
     * onActivityResult writes the chosen layout here.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Request code shared by the fragment that starts LayoutActivity and by onActivityResult; both
     * must use the same value or the result is ignored.
     */
    private static final int REQUEST_LAYOUT = 100;
    private boolean currentIsStandalone;
    private String currentApiKey = "";
    private String currentBranchId = "";
    /**
     * Static so the nested static fragment classes can reach it without an activity instance; it
     * holds the table chosen in the current activity lifetime, or null.
     */
    static LayoutParcelable layoutParcelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation, so a later change to the offline flag is not reflected in this
        // field until the activity is recreated.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mIsOffline = mSharedPreferences.getBoolean(getString(R.string.pref_key_pos_terminal_offline), false);
        context = this;

        // Cleared on every creation so a selection from an earlier visit does not carry over; the
        // persisted "number~~name" string in preferences stays as the saved value.
        layoutParcelable = null;

        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsPreferenceFragment()).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    /**
     * Determines whether the simplified settings UI should be shown. This is
     * true if the device is not a large tablet.
     */
    private static boolean isSimplePreferences(Context context) {
        return !isXLargeTablet(context);

    }

    /**
     * Determines if device's screen size is in the large range or above.
     */
    private static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = (preference, value) -> {
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            //ListPreference for single line summary
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);

        } else if (preference instanceof SeekBarPreference) {
            preference.setSummary(((SeekBarPreference) preference).getDisplayString());
        } else if (preference.getTitle().equals("Table Layout")) {
            if (layoutParcelable != null) {
                preference.setSummary(((LayoutParcelable) layoutParcelable).getTableName());
            } else {
                if (!stringValue.isEmpty()) {
                    String[] data = FormatHelper.splitInputString(stringValue);
                    preference.setSummary(data[1]);
                }
            }
        } else {
            preference.setSummary(stringValue);
        }
        return true;
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so the slide animation replaces the default transition
        // of the finishing activity.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }


    private Preference.OnPreferenceChangeListener mOfflineModeListener = (preference, newValue) -> {
        final boolean newVal = (boolean) newValue;
        if (newVal != mIsOffline) {
            // Warn the user that saved data is discarded when the mode changes
            new AlertDialog.Builder(this.context)
                    .setTitle("Saved data will be discarded when switching modes.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

        }
        return true;
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check that it is the LayoutActivity with an OK result
        if (requestCode == REQUEST_LAYOUT) {
            // Only an OK result is handled; a cancelled LayoutActivity leaves both the static
            // field and the stored preference unchanged.
            if (resultCode == Activity.RESULT_OK) {
                // The selection is read only when LayoutActivity put this extra, so an OK result
                // without a chosen table writes nothing.
                if (data.hasExtra("com.MiroTor.LayoutActivity.RESULT_SELECT_TABLE")) {
                    layoutParcelable = data.getParcelableExtra("com.MiroTor.LayoutActivity.RESULT_SELECT_TABLE");
                    SharedPreferences.Editor editor = null;
                    editor = mSharedPreferences.edit();
                    // Stores number and name joined by "~~"; for example table number 5 named
                    // "Patio" is saved as "5~~Patio" under the layout key that the Xpressmenu
                    // screen reads.
                    editor.putString(
                            getString(R.string.saved_xpressmenu_layout),
                            (layoutParcelable).getTableNumber() + "~~" + (layoutParcelable).getTableName());
                    // apply writes asynchronously, so the stored value may land on disk after this
                    // method returns.
                    editor.apply();
                }
            }
        }
        // Called for every request code after the layout case, so results that are not
        // REQUEST_LAYOUT still reach the default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static class SettingsNetworkPrinterPreferenceFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Loads the network printer screen and binds summaries of the five printer IP
            // preferences; each key string must exist in that XML.
            addPreferencesFromResource(R.xml.pref_network_printer);
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_printer_1_ip)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_printer_2_ip)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_printer_3_ip)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_printer_4_ip)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_printer_5_ip)));


        }
    }

    public static class SettingsXpressmenuPreferenceFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            // The layout preference below is dereferenced without a null check, so pref_xpressmenu
            // must define the saved_xpressmenu_layout key.
            addPreferencesFromResource(R.xml.pref_xpressmenu);

            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_xpressmenu_password)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_xpressmenu_catalog_width)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_xpressmenu_catalog_height)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_xpressmenu_catalog_font_size)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_xpressmenu_option_width)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_xpressmenu_option_height)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_xpressmenu_option_font_size)));

            Preference layoutPreference = findPreference(getString(R.string.saved_xpressmenu_layout));
            bindPreferenceSummaryToValue(layoutPreference);

            // Tapping the layout entry opens LayoutActivity instead of an editor; returning true
            // marks the click as handled.
            layoutPreference.setOnPreferenceClickListener(preference -> {
                //Setup the layout intent
                Intent layoutIntent = new Intent(getActivity().getApplicationContext(), LayoutActivity.class);
                layoutIntent.putExtra("com.MiroTor.LayoutActivity.INTENT_MODE", 2);
                // Started through the hosting activity rather than this fragment, so the result
                // arrives in SettingsActivity.onActivityResult with REQUEST_LAYOUT.
                getActivity().startActivityForResult(layoutIntent, REQUEST_LAYOUT);
                return true;
            });


        }
    }

    public static class SettingsGeneralPreferenceFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Keys here are literal strings except the currency key, which comes from resources;
            // each must match a key in pref_general.
            addPreferencesFromResource(R.xml.pref_general);
            bindPreferenceSummaryToValue(findPreference("pos_terminal_ip"));
            bindPreferenceSummaryToValue(findPreference("pos_terminal_port"));
            bindPreferenceSummaryToValue(findPreference("pos_order_station_name"));
            bindPreferenceSummaryToValue(findPreference("layout_scale"));
            bindPreferenceSummaryToValue(findPreference("mirotor_timeout"));

            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_currency)));
        }
    }

    public static class SettingsReportPrintingPreferenceFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Binds receipt header, alignment, font size and 80 mm margin summaries; the literal
            // keys must match pref_report_printing.
            addPreferencesFromResource(R.xml.pref_report_printing);

            bindPreferenceSummaryToValue(findPreference("varHeaderAlignment"));
            bindPreferenceSummaryToValue(findPreference("varHeaderFirstRowFontSize"));
            bindPreferenceSummaryToValue(findPreference("varReceiptHeader1"));
            bindPreferenceSummaryToValue(findPreference("varReceiptHeader2"));
            bindPreferenceSummaryToValue(findPreference("varReceiptHeader3"));
            bindPreferenceSummaryToValue(findPreference("varReceiptHeader4"));
            bindPreferenceSummaryToValue(findPreference("varReceiptHeader5"));
            bindPreferenceSummaryToValue(findPreference("varReceiptHeader6"));

            bindPreferenceSummaryToValue(findPreference("varPrinter80mmLeftMargin"));
            bindPreferenceSummaryToValue(findPreference("varPrinter80mmRightMargin"));

            bindPreferenceSummaryToValue(findPreference("var80HeaderFirstRowFontSize"));
            bindPreferenceSummaryToValue(findPreference("var80ReceiptHeader1"));
            bindPreferenceSummaryToValue(findPreference("var80ReceiptHeader2"));
        }
    }

    /**
     * This fragment shows petty cash preferences only.
     */
    public static class SettingsPettyCashPreferenceFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Only the petty cash limit gets a bound summary on this screen.
            addPreferencesFromResource(R.xml.pref_petty_cash);

            bindPreferenceSummaryToValue(findPreference("varPettyCashLimit"));

        }


    }

    /**
     * This fragment shows Company preferences only.
     */
    public static class SettingsCompanyPreferenceFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Binds every company field, including the admin password and API key, so their stored
            // values are shown as summaries on this screen.
            addPreferencesFromResource(R.xml.pref_company);

            bindPreferenceSummaryToValue(findPreference("companyid"));
            bindPreferenceSummaryToValue(findPreference("branchid"));
            bindPreferenceSummaryToValue(findPreference("companycode"));
            bindPreferenceSummaryToValue(findPreference("adminusername"));
            bindPreferenceSummaryToValue(findPreference("adminpassword"));
            bindPreferenceSummaryToValue(findPreference("taxamount"));
            bindPreferenceSummaryToValue(findPreference("receiptprefix"));
            bindPreferenceSummaryToValue(findPreference("receiptno"));
            bindPreferenceSummaryToValue(findPreference("varTerminalNo"));
            bindPreferenceSummaryToValue(findPreference("apikey"));
        }
    }

    /**
     * This fragment shows data and sync preferences only.
     */
    public static class DataSyncPreferenceFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Logs at error level under tag "x" each time this screen builds its preferences.
            Log.e("x", "DataSyncPrefFrag onCreate()");
            addPreferencesFromResource(R.xml.pref_data_sync);

            // Bind the summary of the preference to its value so that the
            // summary is updated when the value changes.

            bindPreferenceSummaryToValue(findPreference("sync_frequency"));
        }
    }

    public static class SettingsPreferenceFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The root screen only inflates its XML and binds no summaries.
            addPreferencesFromResource(R.xml.pref_settings);


        }
    }
}
