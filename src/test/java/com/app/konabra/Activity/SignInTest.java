package com.app.konabra.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.app.konabra.AppHost;
import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.R;
import com.facebook.accountkit.ui.AccountKitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private SharedHelper helper;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        helper = new SharedHelper(RuntimeEnvironment.getApplication());
    }

    private Intent signIn(Class<? extends Activity> screen, String email, String password) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ((EditText) activity.findViewById(R.id.emailId)).setText(email);
        ((EditText) activity.findViewById(R.id.passWord)).setText(password);
        activity.findViewById(R.id.sign_in).performClick();
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                || (ShadowToast.getLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals("Please wait...")));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void emailSignInStoresProfileAndOpensHome() throws Exception {
        Intent next = signIn(SignInActivity.class, AppHost.RIDER, AppHost.PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ama", helper.getfName());
        assertEquals("AMA2025", helper.getReferralCode());
        assertEquals("true", helper.getIsLogged());
    }

    @Test
    public void invalidInputsShowTheirMessageAndSendNothing() throws Exception {
        String[][] cases = {{"", "x", "Please enter email"}, {"a@b.co", "", "Please enter password"},
                {"not-an-email", "x", "Please enter a valid email address"}};
        for (String[] c : cases) {
            assertNull(signIn(SignInActivity.class, c[0], c[1]));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertEquals("", helper.getToken());
    }
}
