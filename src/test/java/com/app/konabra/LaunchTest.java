/*
 * Checks that SignInActivity, built through its full lifecycle after AppHost.start, shows the
 * email and password fields and a button labelled "Sign in".
 */
package com.app.konabra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.EditText;

import com.app.konabra.Activity.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSignInForm() throws Exception {
        // Runs before the screen is built, so the server is up and reset and Account Kit is
        // initialised when its lifecycle starts.
        AppHost.start();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertNotNull((EditText) activity.findViewById(R.id.emailId));
        assertNotNull((EditText) activity.findViewById(R.id.passWord));
        assertEquals("Sign in", ((Button) activity.findViewById(R.id.sign_in)).getText().toString());
    }
}
