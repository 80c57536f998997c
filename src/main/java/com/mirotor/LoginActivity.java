/*
 * Runs the POS login screen: it restores remembered credentials and checks registration and trial
 * state. It signs users in either against the local SQLite database, when the terminal is
 * standalone with an API key and branch id, or by sending a LOGIN request through the shared TCP
 * helper. Server replies come back through onMessageReceived, which dispatches on the protocol.
 * login() stores the user's profile fields in shared preferences, then the waiter path requests
 * lookup lists and opens the menu screen, while the menu path requests a marker list and continues
 * in onImagesLoaded. Registration and activation replies are kept in shared preferences, and
 * validateRegistration reads them to decide which register buttons show and whether login buttons
 * are enabled.
 */
package com.mirotor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.CustomerDataSource;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.database.LoginHelper;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ItemImageHelper;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.VersionHelper;
import com.mirotor.parcelable.LayoutParcelable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

/**
 * Login activity that also acts as the image-loading listener, so the XPRESS_MENU login path can
 * resume in onImagesLoaded once item images are ready.
 */
public class LoginActivity extends BaseActivity
        implements ItemImageHelper.OnImagesLoadedListener {

    /**
     * login() checks the permission field of the server's user data with contains(); when it
     * contains this value or the next one, the matching feature is stored as disabled.
     */
    private static final String PERMISSION_DISABLE_Z_REPORT = "201504071326";
    private static final String PERMISSION_DISABLE_PAYMENT = "201603211315";
    /**
     * Bundle key carrying the remember-password flag across recreation; onCreate reads it back.
     */
    private static final String REMEMBER_PASSOWRD = "com.MiroTor.LoginActivity.REMEMBER_PASSWORD";
    /**
     * Request codes passed to startActivityForResult and routed by the switch in onActivityResult.
     */
    private static final int REQUEST_LAYOUT = 100;
    private static final int REQUEST_SETTINGS = 101;
    private static final int REQUEST_REGISTER = 102;

    private View mLayoutBase;
    private EditText mEditUsername, mEditPassword;
    private CheckBox mCheckboxRememberPwd;
    private ProgressBar mProgressLogin, mProgressRegister;
    private Button mButtonClear, mButtonLoadSettings, mButtonLogin, mButtonRegister, mButtonActivate,
            mButtonSerialNumber, mButtonXpressMenu, mButtonContactUs, mButtonBuyHardware, mButtonEmail;
    private View mTextLocation;
    private Spinner mSpinnerLocation;
    /**
     * Chooses how login() continues after a successful server reply: open the menu screen
     * directly, or fetch markers and images first.
     */
    private enum LoginType {
        XPRESS_WAITER,
        XPRESS_MENU
    }
    /**
     * Set by showLogin or loginXpressMenu just before connect(), and read by the switch at the end
     * of login().
     */
    private LoginType mLoginType;
    ItemImageHelper mItemImageHelper;
    /**
     * Boxed flag that is re-read from preferences in onResume, onBackPressed, onDestroy and
     * login() rather than trusted from an earlier read.
     */
    private Boolean remember_pwd;
    /**
     * True when a username is saved; computed in onResume and, together with offline mode, lets
     * showLogin open the menu without credentials.
     */
    private boolean mHasSavedLogin;

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Read before the text fields are looked up so the saved username and password can be
        // filled in only when remembering is on.
        remember_pwd = mSharedPreferences.getBoolean(getString(R.string.remember_password), false);

        // hide SoftInput on startup
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mLayoutBase = findViewById(R.id.login_layout);
        mEditUsername = findViewById(R.id.txtUsername);
        mEditPassword = findViewById(R.id.txtPassword);
        if (remember_pwd) {
            mEditUsername.setText(mSharedPreferences.getString(getString(R.string.saved_username), ""));
            mEditPassword.setText(mSharedPreferences.getString(getString(R.string.saved_password), ""));
        }
        mCheckboxRememberPwd = findViewById(R.id.chkRememberPassword);
        mProgressLogin = findViewById(R.id.progressLogin);
        mButtonClear = findViewById(R.id.btnClear);
        mButtonLoadSettings = findViewById(R.id.login_load_settings);
        mButtonLogin = findViewById(R.id.btnLogin);
        mProgressRegister = findViewById(R.id.login_progress_register);
        mButtonRegister = findViewById(R.id.login_register);
        mButtonActivate = findViewById(R.id.login_activate);
        mButtonSerialNumber = findViewById(R.id.login_serial_number);
        mButtonXpressMenu = findViewById(R.id.login_xpressmenu);
        mTextLocation = findViewById(R.id.text_location);
        mSpinnerLocation = findViewById(R.id.spinner_location);
        mButtonContactUs = findViewById(R.id.button_contact_us);
        mButtonBuyHardware = findViewById(R.id.button_buy_hardware);
        mButtonEmail = findViewById(R.id.button_email);

        // The value is read only to test its stored type; if it was saved as a non-int, getInt
        // throws ClassCastException and the key is removed through the default preferences, so
        // later int reads fall back to their default.
        try {
            mSharedPreferences.getInt(getString(R.string.pref_key_layout_scale), 0);
        } catch (ClassCastException e) {
            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(this).edit();
            editor.remove(getString(R.string.pref_key_layout_scale));
            editor.apply();
        }

        // For a standalone terminal, the register, activate and serial buttons and the enabled
        // state of the login buttons are set at once from the stored registration data.
        if (isStandalone) {
            validateRegistration();
        }

        // After recreation the flag saved in onSaveInstanceState overrides the preference value
        // read at the top of onCreate.
        if (savedInstanceState != null)
            remember_pwd = savedInstanceState.getBoolean(REMEMBER_PASSOWRD);
        // Each creation marks the user as logged out; the login paths set this back to true just
        // before starting the menu screen.
        mSharedPreferences.edit().putBoolean(getString(R.string.saved_logged_in), false).apply();
    }

    /**
     * Builds a random six-byte address as colon-separated lowercase hex, giving a 17-character
     * string, so a builder capacity of 18 is enough.
     */
    private String randomMACAddress(){
        Random rand = new Random();
        byte[] macAddr = new byte[6];
        rand.nextBytes(macAddr);
        macAddr[0] = (byte)(macAddr[0] & (byte)254);  // clear the multicast bit so the address is unicast

        StringBuilder sb = new StringBuilder(18);
        for (byte b : macAddr) {

            if (sb.length() > 0)
                sb.append(":");

            // %02x on a Byte prints negative values as unsigned, so every byte yields exactly two
            // digits; for example -1 becomes "ff" and 10 becomes "0a".
            sb.append(String.format("%02x", b));
        }


        return sb.toString();
    }

    /**
     * Opens registration for a result; onActivityResult re-runs validateRegistration for
     * REQUEST_REGISTER whatever the result code.
     */
    public void getRegistration(View v) {
        startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Stores the API key, branch and company ids and marks the terminal standalone before anything
     * else, because register() reads "apikey" back from preferences. It then prepares the
     * standalone database and starts device registration.
     */
    private void saveRegistrationInformation(String key, String branch, String company) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("apikey", key);
        editor.putString("branchid", branch);
        editor.putString("companyid", company);
        editor.putBoolean("standalone_pos", true);
        editor.apply();
        isStandalone = true;

        LoginHelper.initializeStandaloneDatabase(this, key, branch);

        accountRegister();

    }

    /**
     * Registers with the phone's device id. If the READ_PHONE_STATE permission is missing, it
     * requests it under code 1, and onRequestPermissionsResult continues from there.
     */
    public void accountRegister() {

        // Check if the READ_PHONE_STATE permission is already available.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // READ_PHONE_STATE permission has not been granted.
            // requesting permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    1);
        } else {
            // READ_PHONE_STATE permission has been granted.
            // register with the IMEI number, or the MAC address if there is none
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // With no TelephonyManager nothing is registered.
            if (telephonyManager != null) {
                String imei = telephonyManager.getDeviceId();
                if (TextUtils.isEmpty(imei)) {
                    WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // An empty IMEI falls back to the Wi-Fi MAC address with colons replaced, for
                    // example "aa:bb:cc:dd:ee:ff" becomes "aa_bb_cc_dd_ee_ff".
                    String macAddress = wm.getConnectionInfo().getMacAddress().replace(":", "_");
                    register(macAddress);
                } else register(imei);
            }
        }
    }

    /**
     * Sends the device id to the registration service and handles its reply. An empty id, or no
     * stored API key, stops it before any request is made.
     */
    public void register(String imei) {
        if (TextUtils.isEmpty(imei)) return;



        String key = mSharedPreferences.getString("apikey", "");
        if (TextUtils.isEmpty(key)) {
            Snackbar.make(mLayoutBase, "Please enter an API key in settings to register", Snackbar.LENGTH_LONG).show();
            return;
        }

        // The id is stored with an "imei" prefix, for example "12345" becomes "imei12345".
        // validateRegistration and activation pass this stored value to BmoOnline.isPaid, so the
        // prefix must stay consistent.
        imei = "imei" + imei;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("imei", imei);
        editor.apply();

        // Form-encoded POST body, for example "key=K&serial=imei12345".
        String data = "key=" + key + "&serial=" + imei;

        // The reply is expected as "code|date". String.replace removes every "SN" in it, not only
        // a leading one, and the whole remaining string is stored as "serial".
        BmoOnline.ServerRequest server = new BmoOnline.ServerRequest((output) -> {
            if (output.startsWith("SN")) {
                output = output.replace("SN", "");
            }

            SharedPreferences.Editor editor1 = mSharedPreferences.edit();
            editor1.putString("serial", output);

            // The second '|' field is parsed with the server date format; the expiry is stored in
            // milliseconds, or 0 when the date does not parse.
            String maxDate = output.split("\\|")[1];

            try {
                Date date = FormatHelper.DATE_SERVER.parse(maxDate);
                Snackbar.make(mLayoutBase, String.format("Trial period active until %s", maxDate),
                        Snackbar.LENGTH_LONG).show();
                editor1.putLong(getString(R.string.saved_trial_expiry_time), date.getTime());
            } catch (ParseException e) {
                editor1.putLong(getString(R.string.saved_trial_expiry_time), 0);
            }

            editor1.apply();


            // Re-evaluates buttons with the new trial expiry so login is enabled or blocked
            // straight away.
            validateRegistration();
        });
        server.execute("https://api.vendor-pos.example/offlinepos_register.php", "Post", data);

    }

    public void accountActivate(View v) {
        activation();
    }

    /**
     * Asks the payment service whether this serial is paid. With no stored serial it returns
     * without a request; otherwise only the code before the first '|' is sent.
     */
    public void activation() {


        String key = mSharedPreferences.getString("apikey", "");
        String serial = mSharedPreferences.getString("serial", "");

        if(serial.isEmpty()) return;

        String data = "key=" + key + "&code=" + serial.split("\\|")[0] + "&client_version=251440";

        // The raw reply is saved as "paid" first, because BmoOnline.isPaid reads it back from
        // preferences together with the stored "imei" value to choose the message.
        BmoOnline.ServerRequest server = new BmoOnline.ServerRequest((output) -> {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("paid", output);
            editor.apply();

            String message;
            if (BmoOnline.isPaid(mSharedPreferences.getString("imei", ""),
                    mSharedPreferences.getString("paid", "")))
                message = "This Vendor POS is paid.";
            else
                message = "The Vendor POS is pending payment.";
            Snackbar.make(mLayoutBase, message, Snackbar.LENGTH_SHORT).show();
            runOnUiThread(() -> {
            });
            validateRegistration();
        });
        // get() makes this call wait for the request task to finish; interruption or execution
        // errors are only printed.
        try {
            server.execute("https://api.vendor-pos.example/offlinepos_chkpayment.php", "Post", data).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Continues accountRegister after the permission dialog; request code 1 is the code
     * accountRegister uses.
     */
    @SuppressLint("HardwareIds")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Request for phone state permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    try {
                        // Only the telephony id is tried here, with no Wi-Fi fallback; an empty id
                        // makes register() return at once, and any exception from getDeviceId is
                        // swallowed.
                        register(telephonyManager.getDeviceId());
                    } catch (Exception e){}
                }
            } else {
                // Permission request was denied.
                Toast.makeText(this, "Permission denied to read your phone state", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * When remembering is off, the fields are blanked before saving so recreated views come back
     * empty; the flag itself is saved for onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!mSharedPreferences.getBoolean(getString(R.string.remember_password), false)) {
            mEditPassword.setText("");
            mEditUsername.setText("");
        }
        outState.putBoolean(REMEMBER_PASSOWRD, mSharedPreferences.getBoolean(getString(R.string.remember_password), false));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pos_market, menu);
        return true;
    }

    /**
     * Persists the typed credentials when remembering is on and removes the saved ones otherwise;
     * onDestroy repeats the same step.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        remember_pwd = mSharedPreferences.getBoolean(getString(R.string.remember_password), false);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if(!remember_pwd)
        {
            editor.remove(getString(R.string.saved_username));
            editor.remove(getString(R.string.saved_password));
        }
        else {
            editor.putString(getString(R.string.saved_username), mEditUsername.getText().toString());
            editor.putString(getString(R.string.saved_password), mEditPassword.getText().toString());
        }
        editor.apply();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        remember_pwd = mSharedPreferences.getBoolean(getString(R.string.remember_password), false);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if(!remember_pwd)
        {
            editor.remove(getString(R.string.saved_username));
            editor.remove(getString(R.string.saved_password));
        }
        else {
            editor.putString(getString(R.string.saved_username), mEditUsername.getText().toString());
            editor.putString(getString(R.string.saved_password), mEditPassword.getText().toString());
        }
        editor.apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                // When the hide flag stored by login() is set, the about dialog is not shown at
                // all.
                if (mSharedPreferences.getBoolean(getString(R.string.saved_hide_posmarket), false)) return false;

                String version;
                try {
                    // Falls back to an empty version string if the package lookup fails.
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    version = "";
                }
                Element versionElement = new Element();
                versionElement.setTitle(String.format("Version %s", version));


                View aboutPage = new AboutPage(this)
                        .setDescription("This is a POS terminal. Server software which can be found at www.terminal-server.example is required to operate this app.")
                        .addPlayStore("com.MiroTor", String.format("Version %s", version))
                        .addWebsite("vendor-pos.example", "Website: vendor-pos.example")
                        .addWebsite("www.terminal-server.example", "Server Software: www.terminal-server.example")
                        .create();

                new AlertDialog.Builder(this)
                        .setTitle("About")
                        .setView(aboutPage)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();


                return false;
            default:
                return false;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on each resume because the settings and registration screens can change the
        // standalone flag while this screen is paused.
        isStandalone = mSharedPreferences.getBoolean("standalone_pos", false);


        // reset database version
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("varDatabaseVersion", "1");
        editor.apply();

        // Refreshes the TCP helper's terminal values from preferences before any request below is
        // sent.
        mTCPHelper.updatePOSTerminalValues();

        // A legacy version triggers a version query; the VERSION_CHECK reply stores the number and
        // recomputes mVersion.
        if (mVersion.equals(VersionHelper.Version.LEGACY))
            mTCPHelper.sendRequest(TCPHelper.Protocol.VERSION_CHECK);

        remember_pwd = mSharedPreferences.getBoolean(getString(R.string.remember_password), false);
        mCheckboxRememberPwd.setChecked(remember_pwd);


        // Offline mode with a saved username hides the credential fields; showLogin then opens the
        // menu without asking for them.
        mIsOffline = mSharedPreferences.getBoolean(getString(R.string.pref_key_pos_terminal_offline), false);

        mHasSavedLogin = !TextUtils.isEmpty(mSharedPreferences.getString(getString(R.string.saved_username), ""));
        if (mIsOffline && mHasSavedLogin) {
            mEditUsername.setVisibility(View.GONE);
            mEditPassword.setVisibility(View.GONE);
            mButtonClear.setVisibility(View.GONE);
        } else {
            mEditUsername.setVisibility(View.VISIBLE);
            mEditPassword.setVisibility(View.VISIBLE);
            mButtonClear.setVisibility(View.VISIBLE);
        }

        // When online, the local customer records are cleared on every resume.
        if (!mIsOffline) {
            CustomerDataSource customerDataSource = new CustomerDataSource(this);
            customerDataSource.open();
            customerDataSource.clearObjects();
            customerDataSource.close();
        }

        // The hide flag comes from userData[4] in login() and hides the location picker and the
        // contact, buy and email buttons together.
        if (mSharedPreferences.getBoolean(getString(R.string.saved_hide_posmarket), false)) {
            mTextLocation.setVisibility(View.GONE);
            mSpinnerLocation.setVisibility(View.GONE);
            mButtonContactUs.setVisibility(View.GONE);
            mButtonBuyHardware.setVisibility(View.GONE);
            mButtonEmail.setVisibility(View.GONE);
        } else {
            mTextLocation.setVisibility(View.VISIBLE);
            mSpinnerLocation.setVisibility(View.VISIBLE);
            mButtonContactUs.setVisibility(View.VISIBLE);
            mButtonBuyHardware.setVisibility(View.VISIBLE);
            mButtonEmail.setVisibility(View.VISIBLE);
        }

        // Loading settings from a server is offered only for non-standalone terminals.
        if (isStandalone) {
            mButtonLoadSettings.setVisibility(View.GONE);
        } else {
            mButtonLoadSettings.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Mirrors the clicked state onto the checkbox field and saves it; onBackPressed, onDestroy and
     * login() read the saved flag to decide whether credentials are kept.
     */
    public void onCheckboxClicked(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        if (checked)
            mCheckboxRememberPwd.setChecked(true);
        else
            mCheckboxRememberPwd.setChecked(false);

        mSharedPreferences.edit().putBoolean(getString(R.string.remember_password), checked)
                .apply();
    }

    /**
     * Each location, including the default case, opens the same contact page.
     */
    public void showContactUs(View view) {
        String location = (String) mSpinnerLocation.getSelectedItem();
        switch (location) {
            case "Malaysia":
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.hardware-shop.example/get-in-touch")));
                break;
            case "Singapore":
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.hardware-shop.example/get-in-touch")));
                break;
            default:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.hardware-shop.example/get-in-touch")));
        }
    }

    /**
     * Each location, including the default case, opens the same hardware page.
     */
    public void showBuyHardware(View view) {
        String location = (String) mSpinnerLocation.getSelectedItem();
        switch (location) {
            case "Malaysia":
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.hardware-shop.example/point-of-sales-and-accessories")));
                break;
            case "Singapore":
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.hardware-shop.example/point-of-sales-and-accessories")));
                break;
            default:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.hardware-shop.example/point-of-sales-and-accessories")));
        }
    }

    /**
     * ACTION_SENDTO with a mailto: URI lets only mail apps handle the intent.
     */
    public void showEmail(View view) {
        String uriText = String.format("mailto:%s", "sales@support-desk.example");

        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(uriText)));
    }

    /**
     * The REQUEST_SETTINGS result re-prepares the standalone database and button state in
     * onActivityResult.
     */
    public void showSetup(View v) {
        startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Returns true and shows a dialog for the first empty field, checking the username before the
     * password, so at most one dialog appears per attempt.
     */
    private boolean invalidLogin() {
        if (TextUtils.isEmpty(mEditUsername.getText())) {
            new AlertDialog.Builder(this)
                    .setTitle("Username field is empty.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

            return true;
        }

        if (TextUtils.isEmpty(mEditPassword.getText())) {
            new AlertDialog.Builder(this)
                    .setTitle("Password field is empty.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

            return true;
        }

        return false;
    }

    public void clearText(View v) {
        mEditUsername.setText("");
        mEditPassword.setText("");
    }

    public void showSerialNumber(View v) {
        // Shows the first piece that FormatHelper.splitPrinterLineString yields from the stored
        // serial, which register() saved as "code|date"; the default "|" is used when nothing is
        // stored.
        final String imei = FormatHelper.splitPrinterLineString(
                mSharedPreferences.getString("serial", "|"))[0];
        new AlertDialog.Builder(this)
                .setTitle(String.format("Serial No. : %s", imei))
                .setMessage("Copy serial number to clipboard?")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Serial Number", imei);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    public void loadSettings(View v) {
        setIPAddress();
    }

    /**
     * Prompts for the server address, prefilled with the stored one. On OK it saves the address,
     * refreshes the TCP helper so the request uses it, and asks that server for settings.
     */
    private void setIPAddress() {
        final EditText editIP = new EditText(this);
        editIP.setHint("IP Address");
        editIP.setText(mSharedPreferences.getString("pos_terminal_ip", ""));
        new AlertDialog.Builder(this)
                .setTitle("Set IP Address")
                .setView(editIP)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("pos_terminal_ip", editIP.getText().toString());
                    editor.apply();

                    mTCPHelper.updatePOSTerminalValues();

                    requestSettings();
                })
                .show();

    }

    private void requestSettings() {
        String input = String.format("username=%s%spassword=%s%sip=%s", mEditUsername.getText(), "~~",
                mEditPassword.getText(), "~~",
                TCPHelper.getIPAddress(this));
        mTCPHelper.sendRequest(TCPHelper.Protocol.GET_SETTING, input);
    }

    /**
     * Normal login entry point. The offline bypass needs both offline mode and a saved username;
     * otherwise the fields are validated and connect() runs with the waiter login type.
     */
    public void showLogin(View view) {
        if (mIsOffline && mHasSavedLogin) {
            startActivity(new Intent(this, MenuActivity.class));
            mSharedPreferences.edit().putBoolean(getString(R.string.saved_logged_in), true).apply();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            if (invalidLogin()) return;

            mLoginType = LoginType.XPRESS_WAITER;
            mProgressLogin.setVisibility(View.VISIBLE);
            // Buttons stay disabled until connect's standalone branch or the LOGIN reply handling
            // enables them again.
            toggleLogin(false);

            connect();
        }
    }

    /**
     * Menu login needs at least the AUGUST2017 version. A legacy install first queries the server
     * version, any other older one gets an upgrade message, and both return without logging in.
     */
    public void loginXpressMenu(View view) {
        if (mVersion.compareTo(VersionHelper.Version.AUGUST2017) < 0) {
            if (mVersion.equals(VersionHelper.Version.LEGACY)) {
                mTCPHelper.sendRequest(TCPHelper.Protocol.VERSION_CHECK, null, mVersion);
            } else {
                showAlert("Please upgrade your POS System to version 439 for this feature");
            }
            return;
        }

        // Enabled here but disabled again by toggleLogin(false) below once the fields pass
        // validation.
        mButtonXpressMenu.setEnabled(true);

        if (invalidLogin()) return;

        mLoginType = LoginType.XPRESS_MENU;
        mProgressLogin.setVisibility(View.VISIBLE);
        toggleLogin(false);

        connect();
    }

    /**
     * Both username and password are lowercased with Locale.US before use, in the local check and
     * in the server request alike.
     */
    private void connect() {
        String username = mEditUsername.getText().toString().toLowerCase(Locale.US), password =
                mEditPassword.getText().toString().toLowerCase(Locale.US);

        String company_key = mSharedPreferences.getString("apikey", "");
        String branch_key = mSharedPreferences.getString("branchid", "");

        // The local path needs the standalone flag plus a non-empty API key and branch id;
        // otherwise the credentials go to the server.
        if (isStandalone && !TextUtils.isEmpty(company_key) && !TextUtils.isEmpty(branch_key)) {

            SQLiteDatabase sqLiteDatabase = new DatabaseHelper(getApplicationContext()).getWritableDatabase();
            // On success, the user's id, UUID and credentials are stored for later screens, and
            // the menu screen opens whatever mLoginType is set.
            if (BmoOnline.validateUser(sqLiteDatabase, username, password, "")) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                String adminId = BmoOnline.getCurrentAdminID(sqLiteDatabase, username);
                String adminUUID = BmoOnline.getCurrentAdminUUID(sqLiteDatabase, username);

                editor.putString("currentUsername", username);
                editor.putString("currentAdminUUID", adminUUID);
                editor.putString("currentAdminID", adminId);
                editor.putString(getString(R.string.saved_admin_id), adminId);
                editor.putString(getString(R.string.saved_username), username);
                editor.putString(getString(R.string.saved_password), password);
                // In standalone mode grouping follows the standalone preference rather than server
                // user data.
                editor.putBoolean(getString(R.string.saved_group_item), mSharedPreferences.getBoolean(getString(R.string.pref_standalone_group_items), false));
                editor.apply();

                Intent intent = new Intent(LoginActivity.this, MenuActivity.class);
                intent.putExtra("posmarket.ReceiptActivity.INTENT_LOGGED_IN", true);

                toggleLogin(true);

                mProgressLogin.setVisibility(View.GONE);
                mSharedPreferences.edit().putBoolean(getString(R.string.saved_logged_in), true).apply();
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                mProgressLogin.setVisibility(View.GONE);
                toggleLogin(true);
                Snackbar.make(mLayoutBase, "Invalid Login", Snackbar.LENGTH_SHORT).show();
            }
            // The database is closed after either outcome.
            sqLiteDatabase.close();


        } else {
            // Body joined by "~~", with station name defaulting to "Order Station 1"; the reply
            // arrives in onMessageReceived under LOGIN.
            String inputString = String.format("username=%s%spassword=%s%sstationname=%s", username, "~~",
                    password, "~~",
                    mSharedPreferences.getString("pos_order_station_name", "Order Station 1"));

            mTCPHelper.sendRequest(TCPHelper.Protocol.LOGIN, inputString);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // The chosen table is saved as "number~~name" so onImagesLoaded can skip the layout
            // picker next time; for example number 5 and name "Patio" is saved as "5~~Patio".
            case REQUEST_LAYOUT:
                if (resultCode == RESULT_OK)
                    if (data.hasExtra("com.MiroTor.LayoutActivity.RESULT_SELECT_TABLE")) {
                        LayoutParcelable layoutParcelable = data
                                .getParcelableExtra("com.MiroTor.LayoutActivity.RESULT_SELECT_TABLE");
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString(getString(R.string.saved_xpressmenu_layout),
                                layoutParcelable.getTableNumber() + "~~"
                                        + layoutParcelable.getTableName());
                        editor.apply();
                        Intent xpressMenuIntent = new Intent(LoginActivity.this, XpressMenuActivity.class);
                        xpressMenuIntent.putExtra("com.MiroTor.XpressMenuActivity.INTENT_LOGIN", layoutParcelable);
                        startActivity(xpressMenuIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    }
                break;
            // Runs whatever the result code. Keys and the standalone flag together re-prepare the
            // database, then the standalone state decides between a full registration check and
            // simply enabling login.
            case REQUEST_SETTINGS:
                String company_key = mSharedPreferences.getString("apikey", "");
                String branch_key = mSharedPreferences.getString("branchid", "");
                boolean isAuth = mSharedPreferences.getBoolean("standalone_pos", false);
                if (!TextUtils.isEmpty(company_key) && !TextUtils.isEmpty(branch_key) && isAuth) {
                    LoginHelper.initializeStandaloneDatabase(this, company_key, branch_key);
                }
                if (mSharedPreferences.getBoolean("standalone_pos", false)) {
                    validateRegistration();
                } else {
                    toggleLogin(true);
                }
                break;
            // The message is shown only on RESULT_OK, but registration state is re-checked in
            // every case.
            case REQUEST_REGISTER:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("com.MiroTor.RegisterActivity.RESULT_MESSAGE")) {
                        Snackbar.make(mLayoutBase,
                                data.getStringExtra("com.MiroTor.RegisterActivity.RESULT_MESSAGE"),
                                Snackbar.LENGTH_LONG).show();
                    }
                }
                validateRegistration();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When paid, the register, activate and serial buttons are hidden and login is enabled.
     * Otherwise they are shown, and login is enabled only while the stored trial is valid.
     */
    private void validateRegistration() {
        BmoOnline bmoOnline = new BmoOnline();
        if (BmoOnline.isPaid(mSharedPreferences.getString("imei", ""),
                mSharedPreferences.getString("paid", ""))) {
            // runOnUiThread runs the view changes at once on the main thread and posts them from
            // any other, so this method can be called from request callbacks too.
            runOnUiThread(() -> {
                mButtonRegister.setVisibility(View.GONE);
                mButtonActivate.setVisibility(View.GONE);
                mButtonSerialNumber.setVisibility(View.GONE);
                toggleLogin(true);
            });
        } else {
            runOnUiThread(() -> {
                mButtonRegister.setVisibility(View.VISIBLE);
                mButtonActivate.setVisibility(View.VISIBLE);
                mButtonSerialNumber.setVisibility(View.VISIBLE);
            });
            if (bmoOnline.isTrialValid(this)) {
                runOnUiThread(() -> {
                    toggleLogin(true);
                });
            } else {
                Snackbar.make(mLayoutBase, "Trial period has expired. Please activate to continue",
                        Snackbar.LENGTH_LONG).show();
                runOnUiThread(() -> {
                    toggleLogin(false);
                });
            }
        }
    }

    /**
     * Enables or disables the three login-related buttons together; the register and activate
     * buttons are not affected.
     */
    private void toggleLogin(boolean toggle) {
        mButtonLoadSettings.setEnabled(toggle);
        mButtonLogin.setEnabled(toggle);
        mButtonXpressMenu.setEnabled(toggle);
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams param) {
        // The base class handles the message first; this switch adds this screen's handling per
        // protocol.
        super.onMessageReceived(param);

        switch (param.getProtocol()) {
            case LOGIN:
                // An empty LOGIN reply just resets the progress and buttons without any message.
                if (param.getOutput().isEmpty()) {
                    mProgressLogin.setVisibility(View.GONE);
                    toggleLogin(true);

                } else {
                    login(param);
                }
                break;
            case VERSION_CHECK:
                if (!param.getOutput().isEmpty()) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    // The reply text is parsed as an integer version and stored, then mVersion is
                    // rebuilt from that stored value.
                    editor.putInt(getString(R.string.saved_version),
                            Integer.parseInt(param.getOutput()));
                    editor.apply();

                    mVersion = new VersionHelper(this).getVersion();
                }
                break;
            case GET_SETTING:
                String output = param.getOutput();
                // An empty reply or the exact text "Cannot verify user." is shown as a dialog
                // title and stops here.
                if (TextUtils.isEmpty(output) ||
                        output.contentEquals("Cannot verify user.")) {
                    new AlertDialog.Builder(this)
                            .setTitle(output)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();

                    return;
                }
                populateSettings(param.getOutput());
                // showLogin reads the text fields, not the credentials populateSettings just
                // stored, unless the offline bypass applies.
                showLogin(null);
                break;
            case MARKER_LIST:
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(getString(R.string.saved_marker_list), param.getOutput());
                editor.apply();
                // The helper is created with this activity, which implements the image-loaded
                // listener; the XPRESS_MENU path continues in onImagesLoaded.
                mItemImageHelper = new ItemImageHelper(this);
                break;
            // Each lookup list reply is stored as-is under its own preference key for other
            // screens to read.
            case ADMIN_LIST:
                mSharedPreferences.edit().putString(getString(R.string.saved_admin_list), param.getOutput()).apply();
                break;
            case CURRENCY_LIST:
                mSharedPreferences.edit().putString(getString(R.string.saved_currency_list), param.getOutput()).apply();
                break;
            case SERVICE_STATUS_LIST:
                mSharedPreferences.edit().putString(getString(R.string.saved_task_status_list), param.getOutput()).apply();
                break;
            case TASK_TYPE_LIST:
                mSharedPreferences.edit().putString(getString(R.string.saved_case_type_list), param.getOutput()).apply();
                break;
            case GET_REMARK_TEMPLATES:
                mSharedPreferences.edit().putString(getString(R.string.saved_remark_templates), param.getOutput()).apply();
                break;
            case TABLE_LIST:
                mSharedPreferences.edit().putString(getString(R.string.saved_table_list), param.getOutput()).apply();
                break;
            case CONTACT_LIST:
                // name~~uuid records, saved as the uuid,name pairs the readers split
                List<String> customers = new ArrayList<>();
                for (String customer : FormatHelper.splitValueInputString(param.getOutput())) {
                    String[] values = FormatHelper.splitInputString(customer);
                    // Each record's second field comes first, joined to the first field by
                    // DELIMITER_COMMA.
                    customers.add(values[1] + FormatHelper.DELIMITER_COMMA + values[0]);
                }
                // The converted records are joined with DELIMITER_INPUT into one preference value.
                mSharedPreferences.edit().putString(getString(R.string.saved_customer_name_list),
                        TextUtils.join(FormatHelper.DELIMITER_INPUT, customers)).apply();
                break;
            default:
                break;
        }
    }

    /**
     * Stores server settings by position: company id, branch id, company code, username, password,
     * API key, then the SMS server flag. A reply with fewer than 7 fields stores nothing.
     */
    private void populateSettings(String input) {
        String[] settings = FormatHelper.splitInputString(input);
        if (settings.length < 7) {
            return;
        }


        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("companyid", FormatHelper.getEqualValue(settings[0]));
        editor.putString("branchid", FormatHelper.getEqualValue(settings[1]));
        editor.putString("companycode", FormatHelper.getEqualValue(settings[2]));
        editor.putString(getString(R.string.saved_username), FormatHelper.getEqualValue(settings[3]));
        editor.putString(getString(R.string.saved_password), FormatHelper.getEqualValue(settings[4]));
        editor.putString("apikey", FormatHelper.getEqualValue(settings[5]));
        editor.putBoolean(getString(R.string.saved_sms_server), FormatHelper.convertFromAPIBoolean(settings[6]));
        editor.apply();
    }

    /**
     * Handles a LOGIN reply: element 0 must be exactly "true", and element 1 carries the user's
     * fields, read by index below.
     */
    private void login(TCPHelper.RequestParams param) {
        String output = param.getOutput();

        String[] params = FormatHelper.splitValueInputString(output);

        // Error checking
        if(!params[0].contentEquals("true")) {
            // On failure the saved credentials are removed and the progress and buttons are reset
            // so the user can retry.
            new AlertDialog.Builder(this)
                    .setTitle("Login failed.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove(getString(R.string.saved_username));
            editor.remove(getString(R.string.saved_password));
            editor.apply();

            mProgressLogin.setVisibility(View.GONE);
            toggleLogin(true);

            return;
        }

        String username;
        // The previously saved username, compared below with the typed one to decide whether to
        // store new credentials.
        username = mSharedPreferences.getString(getString(R.string.saved_username), "");

        String inputString = params[1];

        String[] userData = FormatHelper.splitInputString(inputString);

        SharedPreferences.Editor editor = mSharedPreferences.edit();

        remember_pwd = mSharedPreferences
                .getBoolean(getString(R.string.remember_password), false);
        // When not remembering, the removals are queued first; a put on the same key later in this
        // same editor replaces its removal, so a changed username is still stored.
        if(!remember_pwd)
        {
            editor.remove(getString(R.string.saved_username));
            editor.remove(getString(R.string.saved_password));
        }

        // Check if the new login data has different username from the saved one
        if (TextUtils.isEmpty(username) || !username.contentEquals(mEditUsername.getText().toString())) {
            // Save the login data
            editor.putString(getString(R.string.saved_username),
                    mEditUsername.getText().toString());
            // Written only when no username was saved or it differs from the typed one, together
            // with the can-login flag.
            editor.putString(getString(R.string.saved_password),
                    mEditPassword.getText().toString());
            editor.putBoolean(getString(R.string.saved_can_login), true);
            editor.apply();
        }

        // The user's ids, also when the username was saved before (load settings saves it).
        editor.putString(getString(R.string.saved_admin_uuid), userData[0]);
        editor.putString(getString(R.string.saved_admin_id), userData[1]);

        editor.putBoolean(getString(R.string.saved_is_printer_sync), false);
        // userData[4] holds the hide flag; grouping is then stored as true only when userData[2]
        // is "0", so "0" gives true and "1" gives false.
        editor.putBoolean(getString(R.string.saved_hide_posmarket),
                FormatHelper.convertFromStringBoolean(userData[4]));

        // Group Items
        editor.putBoolean(getString(R.string.saved_group_item),
                userData[2].contentEquals("0"));

        // Optometrist
        if (userData.length > 5) {
            // Fields after index 4 are optional, and each is read only if the reply is long
            // enough. For example, 9 fields means the version at index 8 is parsed, while the
            // table, image, vehicle and pet keys are removed.
            editor.putBoolean(getString(R.string.saved_show_optometrist),
                    FormatHelper.convertFromStringBoolean(userData[5]));
        } else {
            editor.putBoolean(getString(R.string.saved_show_optometrist), false);
        }

        // service charge
        if (userData.length > 6) {
            // Without an else branch, a short reply leaves any earlier stored service charge value
            // unchanged.
            editor.putBoolean(getString(R.string.saved_enable_service_charge),
                    FormatHelper.convertFromAPIBoolean(userData[6]));
        }

        // permissions
        if (userData.length > 7) {
            // Without an else branch, a short reply leaves the earlier payment and Z report flags
            // unchanged.
            editor.putBoolean(getString(R.string.saved_enable_payment), !userData[7].contains(
                    PERMISSION_DISABLE_PAYMENT));
            editor.putBoolean(getString(R.string.saved_enable_z_report), !userData[7].contains(
                    PERMISSION_DISABLE_Z_REPORT));
        }

        // Version
        if (userData.length > 8) {
            editor.putInt(getString(R.string.saved_version),
                    Integer.parseInt(userData[8]));
        } else {
            // -1 is stored when the reply carries no version field.
            editor.putInt(getString(R.string.saved_version), -1);
        }

        // Compulsory Table Number
        if (userData.length > 9) {
            editor.putBoolean(getString(R.string.saved_compulsory_table),
                    FormatHelper.convertFromStringBoolean(userData[9]));
        } else {
            editor.remove(getString(R.string.saved_compulsory_table));
        }

        // Show Button Image
        if (userData.length > 10) {
            editor.putBoolean(getString(R.string.saved_show_button_image),
                    FormatHelper.convertFromStringBoolean(userData[10]));
        } else {
            editor.remove(getString(R.string.saved_show_button_image));
        }

        // Show POS Display Image
        if (userData.length > 11) {
            editor.putBoolean(getString(R.string.saved_show_pos_display_image),
                    FormatHelper.convertFromStringBoolean(userData[11]));
        } else {
            editor.remove(getString(R.string.saved_show_pos_display_image));
        }

        // Show Vehicle
        if (userData.length > 12) {
            editor.putBoolean(getString(R.string.saved_show_vehicle),
                    FormatHelper.convertFromStringBoolean(userData[12]));
        } else {
            editor.remove(getString(R.string.saved_show_vehicle));
        }

        // Show Pet
        if (userData.length > 13) {
            editor.putBoolean(getString(R.string.saved_show_pet),
                    FormatHelper.convertFromStringBoolean(userData[13]));
        } else {
            editor.remove(getString(R.string.saved_show_pet));
        }

        // Applies every user field queued since the earlier apply in one write.
        editor.apply();

        Intent intent;
        switch (mLoginType) {
            case XPRESS_WAITER:
                toggleLogin(true);
                mProgressLogin.setVisibility(View.GONE);

                // lookup lists the screens read from preferences; stored in onMessageReceived
                mTCPHelper.sendRequest(TCPHelper.Protocol.ADMIN_LIST);
                mTCPHelper.sendRequest(TCPHelper.Protocol.CURRENCY_LIST);
                mTCPHelper.sendRequest(TCPHelper.Protocol.SERVICE_STATUS_LIST);
                mTCPHelper.sendRequest(TCPHelper.Protocol.TASK_TYPE_LIST);
                mTCPHelper.sendRequest(TCPHelper.Protocol.GET_REMARK_TEMPLATES);
                mTCPHelper.sendRequest(TCPHelper.Protocol.TABLE_LIST);
                mTCPHelper.sendRequest(TCPHelper.Protocol.CONTACT_LIST);

                // Opens the menu screen marked as logged in, and records the logged-in state
                // first.
                intent = new Intent(LoginActivity.this, MenuActivity.class);
                intent.putExtra("posmarket.ReceiptActivity.INTENT_LOGGED_IN", true);

                mSharedPreferences.edit().putBoolean(getString(R.string.saved_logged_in), true).apply();
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case XPRESS_MENU:
                // Only the marker list is requested here; progress stays visible and buttons stay
                // disabled until onImagesLoaded.
                mTCPHelper.sendRequest(TCPHelper.Protocol.MARKER_LIST);
                break;
            default:

                break;
        }
    }

    /**
     * Finishes menu login once images are loaded. It re-enables the buttons, then either opens the
     * layout picker in mode 2 for a result, or uses the saved table directly.
     */
    @Override
    public void onImagesLoaded() {
        toggleLogin(true);
        mProgressLogin.setVisibility(View.GONE);
        if (mSharedPreferences.getString(getString(R.string.saved_xpressmenu_layout), "").isEmpty()) {
            Intent layout = new Intent(LoginActivity.this, LayoutActivity.class);
            layout.putExtra("com.MiroTor.LayoutActivity.INTENT_MODE", 2);
            startActivityForResult(layout, REQUEST_LAYOUT);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        } else {
            Intent xpressMenuIntent = new Intent(LoginActivity.this, XpressMenuActivity.class);
            // Splits the saved "number~~name" value; for "5~~Patio", layout[0] is "5" and
            // layout[1] is "Patio", passed to the parcelable as ("Patio", "5").
            String[] layout = FormatHelper.splitInputString(
                    mSharedPreferences.getString(getString(R.string.saved_xpressmenu_layout), ""));
            xpressMenuIntent.putExtra(
                    "com.MiroTor.XpressMenuActivity.INTENT_LOGIN", new LayoutParcelable(layout[1], layout[0]));
            startActivity(xpressMenuIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
