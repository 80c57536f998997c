/*
 * Opens the login screen under Robolectric and checks that the username and password fields are
 * visible and that the login button is shown and enabled.
 */
package com.mirotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void startOpensTheLoginScreen() {
        // setup() takes the activity through create, start and resume, so the layout is inflated
        // and attached before the views are looked up.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        EditText username = activity.findViewById(R.id.txtUsername);
        EditText password = activity.findViewById(R.id.txtPassword);
        Button login = activity.findViewById(R.id.btnLogin);
        assertEquals(View.VISIBLE, username.getVisibility());
        assertEquals(View.VISIBLE, password.getVisibility());
        assertTrue(login.isShown());
        assertTrue(login.isEnabled());
    }
}
