/*
 * Base activity that loads shared settings from the default preferences in onCreate and runs an
 * inactivity logout timer. onCreate reads the offline flag, the order station name, the version,
 * the standalone flag, the logged-in flag and the mirotor_timeout value in milliseconds, so
 * subclasses can use these protected fields after calling super.onCreate. While logged in with a
 * positive timeout, onResume and each user interaction remove any pending disconnectCallback and
 * post it again, and onStop removes it. Logout therefore fires only after a full timeout with no
 * interaction while the activity is started. It also offers plain alert, yes/no confirmation and
 * keyboard-hiding helpers.
 */
package com.mirotor.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.mirotor.LoginActivity;
import com.mirotor.R;

public abstract class BaseActivity extends AppCompatActivity implements TCPHelper.OnTCPCompleteListener {

  public interface OnAlertClickListener {
    void onAlertClicked();
  }

  protected boolean isStandalone;
  protected SharedPreferences mSharedPreferences;
  protected TCPHelper mTCPHelper;

  protected VersionHelper.Version mVersion;
  /**
   * Inactivity delay in milliseconds parsed from mirotor_timeout; zero or less turns the timer
   * off.
   */
  private long DISCONNECT_TIMEOUT;

  private final Handler disconnectHandler = new DisconnectHandler();

  /**
   * Runs after DISCONNECT_TIMEOUT ms without interaction. The logged-in flag is cleared before the
   * dialog appears, so the user counts as logged out whatever the dialog's outcome. OK and cancel
   * both open LoginActivity in a cleared task, so no screen of the session stays behind it.
   */
  private final Runnable disconnectCallback = new Runnable() {
    @Override
    public void run() {
      // Perform any required operation on disconnect
      Intent loginIntent = new Intent(BaseActivity.this, LoginActivity.class);
      loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      // save state
      mSharedPreferences.edit().putBoolean(getString(R.string.saved_logged_in), false).apply();

      new AlertDialog.Builder(BaseActivity.this)
        .setTitle("Inactivity Detected")
        .setMessage("User inactivity detected, you will be logged out")
        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
          BaseActivity.this.startActivity(loginIntent);
          BaseActivity.this.finish();
          BaseActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        })
        .setOnCancelListener(dialog -> {
          BaseActivity.this.startActivity(loginIntent);
          BaseActivity.this.finish();
          BaseActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        })
        .show();
    }
  };

  // shared state
  protected Boolean mIsOffline;
  protected String mOrderStationName;
  // save state
  private Boolean isLoggedIn;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    mTCPHelper = new TCPHelper(this);
    mIsOffline = mSharedPreferences.getBoolean(getString(R.string.pref_key_pos_terminal_offline), false);
    mOrderStationName = mSharedPreferences.getString("pos_order_station_name", "Order Station 1");
    if (isOrderStation()) {
      setTitle(mOrderStationName);
    }
    VersionHelper versionHelper = new VersionHelper(this);
    mVersion = versionHelper.getVersion();

    String timeout = mSharedPreferences.getString("mirotor_timeout", "0");
    // An empty stored value would make parseLong throw, so it becomes "0", which turns the timer
    // off; any other value must be a whole number or parseLong throws NumberFormatException.
    timeout = !timeout.isEmpty() ? timeout : "0" ;
    // Read once here, so the timer checks use this snapshot, and later preference changes,
    // including the one disconnectCallback makes, do not affect this instance.
    isLoggedIn = mSharedPreferences.getBoolean(getString(R.string.saved_logged_in), false);

    DISCONNECT_TIMEOUT = Long.parseLong(timeout);
    isStandalone = mSharedPreferences.getBoolean("standalone_pos", false);
  }

  @Override
  public void onMessageReceived(TCPHelper.RequestParams requestParams) {

  }

  /**
   * The terminal counts as an order station when the port string contains "19" anywhere and a
   * station name is set; for example "19000" and "18190" match, and the default "18000" does not.
   */
  protected boolean isOrderStation() {
    String port = mSharedPreferences.getString("pos_terminal_port", "18000");
    return port.contains("19") && !TextUtils.isEmpty(mOrderStationName);
  }

  private void resetDisconnectTimer(){
    // Removing first keeps at most one logout pending, so each call restarts the countdown instead
    // of adding a second one.
    disconnectHandler.removeCallbacks(disconnectCallback);
    disconnectHandler.postDelayed(disconnectCallback, DISCONNECT_TIMEOUT);
  }

  private void stopDisconnectTimer(){
    disconnectHandler.removeCallbacks(disconnectCallback);
  }

  @Override
  public void onUserInteraction(){
    // The framework calls this for touch, key and trackball events on this activity, which is what
    // restarts the countdown.
    if (isLoggedIn && DISCONNECT_TIMEOUT > 0) {
      resetDisconnectTimer();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (isLoggedIn && DISCONNECT_TIMEOUT > 0) {
      resetDisconnectTimer();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Removing the callback here keeps time spent in the background from counting, and onResume
    // starts a full countdown again.
    if (isLoggedIn && DISCONNECT_TIMEOUT > 0) {
      stopDisconnectTimer();
    }
  }

  private static class DisconnectHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      Log.e("msg", msg.toString());
    };
  }

  /**
   * With an image, the drawable becomes the dialog's only content view, the text is shown as the
   * title, and OK just dismisses.
   */
  public void showAlert(String text, Drawable image) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    alertDialog.setTitle(text);
    if (image != null) {
      ImageView imageView = new ImageView(alertDialog.getContext());
      imageView.setImageDrawable(image);
      alertDialog.setView(imageView);
    }
    alertDialog.setPositiveButton(android.R.string.ok, null);
    alertDialog.show();
  }

  public void showAlert(String text) {
    showAlert(text, null);
  }

  /**
   * text becomes the title and message the body; only Yes calls the listener, and No just
   * dismisses.
   */
  public void showAlertConfirmation(String text, String message, final OnAlertClickListener onAlertClickListener) {
    new AlertDialog.Builder(this)
      .setTitle(text)
      .setMessage(message)
      .setNegativeButton(android.R.string.no, null)
      .setPositiveButton(android.R.string.yes, (dialog, which) -> onAlertClickListener.onAlertClicked())
      .show();
  }

  protected void hideKeyboard() {
    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // Without a focused view there is no window token to pass, so nothing is hidden.
    if (inputManager != null && getCurrentFocus() != null) {
      inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
  }

}
