/*
 * Shows a modal admin login prompt with username and password fields and reports the outcome
 * through a listener. When OK is pressed, the check depends on the standalone_pos preference: with
 * it set, the credentials go to AdminStandalone's validateAdmin on a store opened just for this
 * check; otherwise they are compared with the username and password saved in the default shared
 * preferences. A failed check calls onValidationFail with a message and stops, and only a full
 * pass calls onAdminValidated. Cancel dismisses the dialog and calls neither method.
 */
package com.mirotor.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mirotor.R;
import com.mirotor.database.AdminStandalone;

public class AlertDialogHelper {

  public interface OnAdminValidatedListener {
    void onAdminValidated();
    void onValidationFail(String message);
  }

  /**
   * The preferences are read when OK is pressed, not when the dialog opens, so a change to
   * standalone_pos or the saved login in between takes effect.
   */
  public static void showAdminLogin(Context context, OnAdminValidatedListener listener, String title) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

    // construct dialog
    final EditText inputUsername = new EditText(context);
    inputUsername.setHint(R.string.username);
    inputUsername.setSingleLine();
    // The keyboard's NEXT action moves focus to the password field, and the password field's DONE
    // action ends input.
    inputUsername.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    inputUsername.setInputType(InputType.TYPE_CLASS_TEXT);

    final EditText inputPassword = new EditText(context);
    inputPassword.setHint(R.string.password);
    inputPassword.setSingleLine();
    inputPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
    // The password variation masks the typed characters only when combined with TYPE_CLASS_TEXT.
    inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    LinearLayout dialogLayout = new LinearLayout(context);
    dialogLayout.setOrientation(LinearLayout.VERTICAL);
    dialogLayout.addView(inputUsername);
    dialogLayout.addView(inputPassword);

    AlertDialog dialog = new AlertDialog.Builder(context)
        .setTitle(title)
        .setView(dialogLayout)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, (d, which) -> {
          // check login
          if (sharedPreferences.getBoolean("standalone_pos", false)) {
            AdminStandalone adminStandalone = new AdminStandalone(context);
            // The store is opened before validation and closed on both the failure path and the
            // success path.
            adminStandalone.open();
            boolean authenticated = adminStandalone.validateAdmin(
                inputUsername.getText().toString(),
                inputPassword.getText().toString());
            if (!authenticated) {
              listener.onValidationFail("Invalid admin ID");
              adminStandalone.close();
              return;
            }
            adminStandalone.close();
          } else {
            // contentEquals is an exact, case-sensitive match, and the username is checked first,
            // so a wrong username reports that message even when the password is also wrong.
            if (!inputUsername.getText().toString().contentEquals(sharedPreferences.getString(context.getString(R.string.saved_username), ""))) {
              listener.onValidationFail("Invalid username");
              return;
            }
            if (!inputPassword.getText().toString().contentEquals(sharedPreferences.getString(context.getString(R.string.saved_password), ""))) {
              listener.onValidationFail("Invalid password");
              return;
            }
          }
          listener.onAdminValidated();
        })
        .create();
    // getWindow can return null, and the soft input mode is set before show so the keyboard opens
    // together with the dialog.
    if (dialog.getWindow() != null) {
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    dialog.show();
  }

  /**
   * Same dialog with an empty title.
   */
  public static void showAdminLogin(Context context, OnAdminValidatedListener listener) {
    showAdminLogin(context, listener, "");
  }

}
