/*
 * Runs a registration screen that collects an API key, company ID and branch ID, saves them and
 * registers the device with a remote server. The activity hosts a form fragment and, when the
 * layout includes a web pane, a web fragment; finding that pane is what makes the activity treat
 * itself as a tablet. Links picked in the form load into the pane on tablets and open in an
 * external browser otherwise. Saving from the menu validates the fields, writes preferences, sets
 * up the standalone database, gets a device identifier and posts it with the key. The server's
 * reply gives the stored serial and trial expiry, and the resulting message goes back to the
 * caller before the activity finishes.
 */
package com.mirotor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.LoginHelper;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.TextValidator;

import java.text.ParseException;
import java.util.Date;

public class RegisterActivity extends BaseActivity {

    /**
     * Extra key under which registerComplete stores the server message in the result intent that
     * goes back with RESULT_OK.
     */
    public static final String RESULT_MESSAGE = "com.MiroTor.RegisterActivity.RESULT_MESSAGE";

    /**
     * Registration page: the web fragment's first page and the target of both registration
     * buttons.
     */
    private static final String URL_REGISTER = "http://www.register-portal.example/register/";
    /**
     * Login page, opened by both login buttons.
     */
    private static final String URL_LOGIN = "https://login.register-portal.example/padm/";

    /**
     * True when the layout contains the register_webview pane; read by the link listener and by
     * onResume to pick pane or browser behaviour.
     */
    private boolean isTablet;

    private RegisterMainFragment mRegisterMainFragment;

    /**
     * Assigned only when isTablet is true, so it stays null on single-pane layouts and must only
     * be used under that check.
     */
    private RegisterWebFragment mRegisterWebFragment;

    public RegisterActivity() {
        // Required empty public constructor
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Keep the soft keyboard hidden when the activity starts
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mRegisterMainFragment = (RegisterMainFragment) getSupportFragmentManager().findFragmentById(R.id.register_main);
        // The lambda reads isTablet when a link is clicked, not when it is registered, so
        // assigning isTablet further down in onCreate is still early enough.
        mRegisterMainFragment.setOnLinkSelectedListener(url -> {
            if (isTablet){
                // The outer class may read the nested fragment's private mWebView directly; the
                // page replaces whatever the pane was showing.
                mRegisterWebFragment.mWebView.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
        mRegisterMainFragment.setOnRegisterCompleteListener(this::registerComplete);

        // Tablet mode depends only on whether the current layout declares the web pane fragment.
        isTablet = getSupportFragmentManager().findFragmentById(R.id.register_webview) != null;

        if (isTablet){
            mRegisterWebFragment = (RegisterWebFragment) getSupportFragmentManager().findFragmentById(R.id.register_webview);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Only the exit animation is set here; the item still goes to the superclass, which
            // decides what Up does.
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On phones the main buttons are centred and the extra browser-link buttons hidden; on
        // tablets the buttons align to the end and the link buttons appear, so the user can open a
        // page in the pane or in a browser.
        mRegisterMainFragment.setLinkMode(!isTablet);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation is set after super.onBackPressed starts the exit, so it applies to that
        // transition.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Receives the message from register; it is empty when the expiry date in the reply could not
     * be parsed.
     */
    private void registerComplete(String message){
        Intent intent = new Intent();
        intent.putExtra(RESULT_MESSAGE, message);
        setResult(RESULT_OK, intent);
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        finish();
    }

    /**
     * Shows web pages inside the app and keeps the page being viewed across recreation.
     */
    public static class RegisterWebFragment extends Fragment {

        private WebView mWebView;

        private String mURL;

        private static final String SAVED_URL = "com.MiroTor.RegisterActivity.SAVED_URL";

        // Mandatory empty constructor for fragment manager to recreate fragment
        // i.e. after device orientation change
        public RegisterWebFragment() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // A recreated fragment resumes at the last saved page; a fresh one starts at the
            // registration page.
            if (savedInstanceState != null){
                mURL = savedInstanceState.getString(SAVED_URL);
            } else {
                mURL = URL_REGISTER;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_webview, container, false);

            mWebView = rootView.findViewById(R.id.webview);
            // Both overrides keep link navigation inside this WebView instead of handing links to
            // another app.
            mWebView.setWebViewClient(new WebViewClient(){

                /**
                 * Disables intent filter so URL opens directly in WebView
                 */
                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Request-based overload, used on API 24 and later.
                    view.loadUrl(request.getUrl().toString());
                    return false;
                }

                // String-based overload, used on devices older than API 24.
                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }
            });
            mWebView.loadUrl(mURL);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);
            return rootView;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Saves the page currently shown, which can differ from mURL after the user navigates;
            // onCreate reads it back.
            outState.putString(SAVED_URL, mWebView.getUrl());
            super.onSaveInstanceState(outState);
        }
    }

    /**
     * Form fragment whose three text fields feed String fields that are updated on every edit; the
     * menu's register action saves them and starts device registration.
     */
    @SuppressLint("ValidFragment")
    public static class RegisterMainFragment extends BaseFragment {

        private View mLayoutBase;

        /**
         * Seeded from preferences in onCreate, then overwritten by each field's text-change
         * callback, so they hold the on-screen text rather than the saved values.
         */
        private String mAPIKey;
        private String mCompanyID;
        private String mBranchID;

        private LinearLayout mLayoutList;

        private Button mButtonRegistration;
        private Button mButtonLogin;
        private ImageButton mButtonRegistrationLink;
        private ImageButton mButtonLoginLink;

        /**
         * Set by the host activity in onCreate and called without null checks, so both must be set
         * before the user can click or register.
         */
        private OnLinkSelectedListener onLinkSelectedListener;
        private OnRegisterCompleteListener onRegisterCompleteListener;

        private View mViewInstructionsScroll;
        private TextView mTextInstructions;
        private View mViewButtons;

        // Mandatory empty constructor for fragment manager to recreate fragment
        // i.e. after device orientation change
        public RegisterMainFragment() {
            // Required empty public constructor
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);

            // Empty defaults make a first run show blank fields, which validation then rejects.
            mAPIKey = mSharedPreferences.getString("apikey", "");
            mCompanyID = mSharedPreferences.getString("companyid", "");
            mBranchID = mSharedPreferences.getString("branchid", "");
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate(R.menu.menu_register, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == R.id.action_register){
                // The argument order is apiKey, branchID, companyID, matching
                // saveRegistrationInformation's parameters rather than the order the fields are
                // declared in.
                saveRegistrationInformation(mAPIKey, mBranchID, mCompanyID);
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            mLayoutBase = inflater.inflate(R.layout.fragment_register_main, container, false);

            // Keyboard layout visibility listener
            mLayoutBase.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                Rect r = new Rect();
                mLayoutBase.getWindowVisibleDisplayFrame(r);
                // The root view's height is compared with the bottom of the visible window frame
                // to estimate how much the soft keyboard covers.
                int screenHeight = mLayoutBase.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // Example: a root height of 1920 and r.bottom of 1100 give 820, which is more than
                // 288 (15%), so the instructions and buttons are hidden to leave room for the
                // form; a 126-pixel navigation bar stays under the threshold and keeps them
                // visible.
                if (keypadHeight > screenHeight * 0.15) {
                    mViewInstructionsScroll.setVisibility(View.GONE);
                    mViewButtons.setVisibility(View.GONE);
                } else {
                    mViewInstructionsScroll.setVisibility(View.VISIBLE);
                    mViewButtons.setVisibility(View.VISIBLE);
                }
            });

            mLayoutList = mLayoutBase.findViewById(R.id.register_main_list);

            mViewInstructionsScroll = mLayoutBase.findViewById(R.id.register_main_instructions_scroll);
            mTextInstructions = mLayoutBase.findViewById(R.id.register_main_instructions);
            mViewButtons = mLayoutBase.findViewById(R.id.register_main_buttons);
            mButtonRegistration = mLayoutBase.findViewById(R.id.register_main_registration);
            // Goes through the host listener, so the page opens in the pane on tablets and in a
            // browser on phones.
            mButtonRegistration.setOnClickListener((view) -> onLinkSelectedListener.onLinkSelected(URL_REGISTER));

            mButtonRegistrationLink = mLayoutBase.findViewById(R.id.register_main_registration_link);
            mButtonRegistrationLink.setOnClickListener(view -> {
                // The small link button always opens an external browser, whatever the layout.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_REGISTER));
                startActivity(intent);
            });

            mButtonLogin = mLayoutBase.findViewById(R.id.register_main_login);
            mButtonLogin.setOnClickListener((view) -> onLinkSelectedListener.onLinkSelected(URL_LOGIN));

            mButtonLoginLink = mLayoutBase.findViewById(R.id.register_main_login_link);
            mButtonLoginLink.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_LOGIN));
                startActivity(intent);
            });

            // Each row's validator is attached as a text-change listener, and its validate
            // override copies the new text into the matching field.
            mLayoutList.addView(createEditTextView("API Key", mAPIKey, new TextValidator() {
                @Override
                public void validate(String text) {
                    mAPIKey = text;
                }
            }));
            mLayoutList.addView(createEditTextView("Company ID", mCompanyID, new TextValidator() {
                @Override
                public void validate(String text) {
                    mCompanyID = text;
                }
            }));
            mLayoutList.addView(createEditTextView("Branch ID", mBranchID, new TextValidator() {
                @Override
                public void validate(String text) {
                    mBranchID = text;
                }
            }));

            return mLayoutBase;
        }

        private View createEditTextView(String parameter, String value, TextValidator textValidator){
            // Inflated without attaching to mLayoutList, because the caller adds the row itself.
            View rootView = getLayoutInflater().inflate(R.layout.fragment_base_form_detail_edit, mLayoutList, false);
            TextView textParameter = rootView.findViewById(R.id.form_detail_text_parameter);
            textParameter.setText(parameter);

            EditText editTextValue = rootView.findViewById(R.id.form_detail_text_value);
            editTextValue.setText(value);
            editTextValue.addTextChangedListener(textValidator);
            // The three rows come from the same layout and would share one EditText id; a unique
            // id keeps their saved text from overwriting each other when the view state is
            // restored.
            editTextValue.setId(View.generateViewId());
            // Only the API key accepts free text; company and branch IDs bring up a numeric
            // keyboard.
            if ("API Key".equals(parameter)){
                editTextValue.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                editTextValue.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            return rootView;
        }

        public void setOnLinkSelectedListener(OnLinkSelectedListener onLinkSelectedListener) {
            this.onLinkSelectedListener = onLinkSelectedListener;
        }

        public void setOnRegisterCompleteListener(OnRegisterCompleteListener onRegisterCompleteListener) {
            this.onRegisterCompleteListener = onRegisterCompleteListener;
        }

        /**
         * When true, the main buttons are centred and the browser-link image buttons are hidden;
         * when false, the buttons align to the end and the link buttons are shown.
         */
        void setLinkMode(boolean mainMode){
            if (mainMode){
                mButtonRegistration.setGravity(Gravity.CENTER_HORIZONTAL);
                mButtonLogin.setGravity(Gravity.CENTER_HORIZONTAL);
                mButtonRegistrationLink.setVisibility(View.GONE);
                mButtonLoginLink.setVisibility(View.GONE);
            } else {
                mButtonRegistration.setGravity(Gravity.END);
                mButtonLogin.setGravity(Gravity.END);
                mButtonRegistrationLink.setVisibility(View.VISIBLE);
                mButtonLoginLink.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Checks the fields, not the saved preferences, in the order API key, branch ID, company
         * ID; only the first empty one is reported.
         */
        private boolean validateRegistrationInformation(){
            if (TextUtils.isEmpty(mAPIKey)){
                showSnackbar("API Key is empty");
                return false;
            }
            if (TextUtils.isEmpty(mBranchID)){
                showSnackbar("Branch ID is empty");
                return false;
            }
            if (TextUtils.isEmpty(mCompanyID)){
                showSnackbar("Company ID is empty");
                return false;

            }
            return true;
        }

        private void showSnackbar(String message){
            Snackbar snackbar = Snackbar.make(mLayoutBase, message, Snackbar.LENGTH_LONG);
            snackbar.show();
        }

        /**
         * Does nothing past the snackbar if validation fails; otherwise it saves the values,
         * switches to standalone mode, sets up the database with the key and branch, and then
         * registers.
         */
        private void saveRegistrationInformation(String apiKey, String branchID, String companyID){
            if (!validateRegistrationInformation()){
                return;
            }

            SharedPreferences.Editor editor = mSharedPreferences.edit();

            editor.putString("apikey", apiKey);
            editor.putString("branchid", branchID);
            editor.putString("companyid", companyID);
            // Standalone mode is stored in preferences and also set on the inherited isStandalone
            // flag, so the current screen sees it without reloading.
            editor.putBoolean("standalone_pos", true);
            editor.apply();
            isStandalone = true;

            LoginHelper.initializeStandaloneDatabase(getContext(), apiKey, branchID);
            accountRegister();
        }

        //<editor-fold desc="Account Registration">
        public void accountRegister() {
            // Without phone-state permission, this call only requests it with request code 1 and
            // returns without registering.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1);
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                // If the telephony service is unavailable, nothing further happens.
                if (telephonyManager != null) {
                    String imei = telephonyManager.getDeviceId();
                    if (TextUtils.isEmpty(imei)){
                        // When the device ID is empty, the Wi-Fi MAC address is used instead, with
                        // colons turned into underscores: "ab:cd" becomes "ab_cd".
                        final String macAddr = ((WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress().replace(":", "_");
                        imei = macAddr;
                    }
                    register(imei);
                }
            }
        }

        public void register(String imei) {
            // An empty identifier ends registration silently.
            if (TextUtils.isEmpty(imei)) {
                return;
            }
            // Reads the key from preferences rather than the field; apply() updates the in-memory
            // preferences at once, so the value saved just before is visible here.
            final String apikey = mSharedPreferences.getString("apikey", "");
            if (TextUtils.isEmpty(apikey)) {
                showSnackbar("Please enter an API key in settings to register");
                return;
            }
            // The identifier gets an "imei" prefix: "12345" becomes "imei12345", which is stored
            // locally and sent as the serial.
            final String serial = "imei" + imei;

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("imei", serial);
            editor.apply();

            // The request body joins the key and the serial as key=...&serial=....
            String parameters = "key=" + apikey + "&serial=" + serial;

            // The callback receives the server reply as a string.
            BmoOnline.ServerRequest getRegister = new BmoOnline.ServerRequest(result -> {
                String registerResult = "";
                if (result.startsWith("SN")) {
                    result = result.replace("SN", "");
                }

                SharedPreferences.Editor editor1 = mSharedPreferences.edit();
                // The stored serial is the whole reply after the SN prefix is stripped, including
                // the part after the bar.
                editor1.putString("serial", result);
                // Example: the reply "SNX1|d" becomes "X1|d" and splits into "X1" and "d", so "d"
                // is parsed as the expiry date in DATE_SERVER format.
                String[] serialSplit = result.split("\\|");

                String expiryDate = serialSplit[1];
                Date expiryDateDate;
                try {
                    expiryDateDate = FormatHelper.DATE_SERVER.parse(expiryDate);
                    registerResult = String.format("Trial period active until %s", expiryDate);
                    showSnackbar(registerResult);
                    // The expiry is stored in epoch milliseconds; if parsing fails, 0 is stored
                    // and the message stays empty.
                    editor1.putLong(getString(R.string.saved_trial_expiry_time), expiryDateDate.getTime());
                } catch (ParseException e) {
                    editor1.putLong(getString(R.string.saved_trial_expiry_time), 0L);
                }
                editor1.apply();
                // Runs after the preferences are applied, so the activity returns its result only
                // once the serial and expiry are saved.
                onRegisterCompleteListener.onRegisterComplete(registerResult);
            });
            getRegister.execute("https://api.pos-cloud.example/offlinepos_register.php", "Post", parameters);
        }
        //</editor-fold desc="Account Registration">

        interface OnLinkSelectedListener {
            /**
             * Receives the URL of the page the user chose to open.
             */
            void onLinkSelected(String linkName);
        }

        interface OnRegisterCompleteListener {
            /**
             * Receives the message shown after registration, which is empty if the expiry date did
             * not parse.
             */
            void onRegisterComplete(String registerMessage);
        }

    }

}
