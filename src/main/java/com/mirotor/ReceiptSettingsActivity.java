package com.mirotor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.mirotor.helper.AlertDialogHelper;
import com.mirotor.helper.BasePreferenceFragment;

/**
 * Hosts the receipt preferences. When price-change authorisation is switched off during this
 * visit, leaving requires an admin login.
 */
public class ReceiptSettingsActivity extends AppCompatActivity {
    private static final String SAVED_VALIDATED = "com.MiroTor.ReceiptSettingsActivity.SAVED_VALIDATED";
    private boolean mValidated = false;
    SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ReceiptPreferenceFragment()).commit();

        // On a fresh start the activity counts as validated if the preference is already off.
        // Example: pref on at entry, user turns it off, mValidated is false, and Back prompts.
        // Pref off at entry means no prompt.
        if (savedInstanceState == null) {
            if (!mSharedPreferences.getBoolean(getString(R.string.pref_authorize_price_change), true)) {
                mValidated = true;
            }
        } else {
            // The restored flag keeps the decision across recreation instead of re-reading the
            // changed preference.
            mValidated = savedInstanceState.getBoolean(SAVED_VALIDATED);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SAVED_VALIDATED, mValidated);
    }

    /**
     * Helper method to determine if the device has an extra-large screen.
     */
    private static boolean isXLargeTablet(Context context) {
        // XLARGE is the largest size bucket, so >= matches extra-large screens only.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Determines whether the simplified settings UI should be shown, which is
     * the case when the device does not have an extra-large screen.
     */
    private static boolean isSimplePreferences(Context context) {
        return !isXLargeTablet(context);
    }

    @Override
    public void onBackPressed() {
        // Check if the user should authorize price changes
        if (!mSharedPreferences.getBoolean(getString(R.string.pref_authorize_price_change), true) && !mValidated) {
            AlertDialogHelper.showAdminLogin(this, new AlertDialogHelper.OnAdminValidatedListener() {
                @Override
                public void onValidationFail(String errorMessage) {
                    // Stays unvalidated, so the next Back prompts again.
                    mValidated = false;

                    Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG)
                                .setAction("Revert", view -> {
                                        SharedPreferences.Editor sharedPreferencesEditor = mSharedPreferences.edit();
                                        // Restore the authorize price change preference
                                        sharedPreferencesEditor.putBoolean(getString(R.string.pref_authorize_price_change), true);
                                        sharedPreferencesEditor.apply();

                                        // Refresh the fragment
                                        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ReceiptPreferenceFragment()).commit();
                                    }).show();
                }

                @Override
                public void onAdminValidated() {
                    mValidated = true;
                    // Runs again with mValidated true, so the else branch finishes the activity.
                    onBackPressed();
                }
            }, "Admin authorisation required to make changes");
        } else {
            super.onBackPressed();
            // Override the standard exit transition
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        }
    }

    /**
     * This fragment shows the receipt preferences.
     */
    public static class ReceiptPreferenceFragment extends BasePreferenceFragment {

        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            addPreferencesFromResource(R.xml.pref_receipt);

            // Bind the summaries of EditText/List/Dialog/Ringtone preferences
            // to their values. When their values change, their summaries are
            // updated to reflect the new value, per the Android Design
            // guidelines.

            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_load_customer_prices)));
            // Bound by a literal key, which must match the key in pref_receipt.
            bindPreferenceSummaryToValue(findPreference("varTextNett"));
        }
    }

    /**
     * This fragment shows the receipt layout width preferences.
     */
    public static class ReceiptSettingsPreferenceFragment extends BasePreferenceFragment {

        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            addPreferencesFromResource(R.xml.pref_receipt_receipt);

            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_receipt_width)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_receipt_item_width)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_receipt_quantity_width)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_receipt_option_width)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_receipt_serial_width)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_receipt_remark_width)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_receipt_price_width)));
        }
    }

    /**
     * This fragment shows the item button preferences.
     */
    public static class ItemButtonSettingsPreferenceFragment extends BasePreferenceFragment {

        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            addPreferencesFromResource(R.xml.pref_receipt_item_button);

            // Bind the summaries of EditText/List/Dialog/Ringtone preferences
            // to their values. When their values change, their summaries are
            // updated to reflect the new value, per the Android Design
            // guidelines.
            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_item_catalog_width)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_item_catalog_height)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.saved_item_catalog_font_size)));
        }
    }
}
