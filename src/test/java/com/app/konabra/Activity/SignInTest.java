/*
 * Exercises the rider's sign-in, sign-up and forgot-password screens under Robolectric against
 * AppHost. Forms are filled through their EditTexts and submitted by clicking. Each test then
 * checks the next started activity or the latest toast, and for sign-in what SharedHelper
 * persisted. signIn returns null when no activity was started, which the failure cases rely on.
 */
package com.app.konabra.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
    /**
     * A separate helper on the same application context, used to read back what the screens saved.
     */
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
        // Stops on the first real outcome: either an activity was started, or a toast other than
        // the "Please wait..." progress text appeared. Without excluding that text, the wait would
        // end before the server replied.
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
        // Each row holds an email, a password and the expected toast: empty email, then empty
        // password, then a malformed address.
        String[][] cases = {{"", "x", "Please enter email"}, {"a@b.co", "", "Please enter password"},
                {"not-an-email", "x", "Please enter a valid email address"}};
        for (String[] c : cases) {
            assertNull(signIn(SignInActivity.class, c[0], c[1]));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The token stays empty because no case reached a successful sign-in.
        assertEquals("", helper.getToken());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        assertNull(signIn(SignInActivity.class, AppHost.RIDER, "wrong"));
        // The server's rejection text is shown as is, and no screen is opened.
        assertEquals("The user credentials were incorrect.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unverifiedPhoneOpensAccountKit() throws Exception {
        // This account's phone is not yet verified, so sign-in routes to AccountKit instead of
        // home. Building that activity from the intent confirms it stays open on its phone-number
        // prompt.
        Intent next = signIn(SignInActivity.class, "kofi@konabra.test", AppHost.PASSWORD);
        assertEquals(AccountKitActivity.class.getName(), next.getComponent().getClassName());
        AccountKitActivity verify = Robolectric.buildActivity(AccountKitActivity.class, next).setup().get();
        assertFalse(verify.isFinishing());
        assertEquals("Enter your mobile number", AppHost.text(verify, R.id.com_accountkit_title));
    }

    @Test
    public void secondSignInScreenSignsIn() throws Exception {
        // The alternate screen, with the same credentials, must also lead home.
        Intent next = signIn(SignInActivityNew.class, AppHost.RIDER, AppHost.PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * ids and values are paired by index, so values needs at least as many entries as ids.
     */
    private Activity fill(Class<? extends Activity> screen, int[] ids, String... values) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
        return activity;
    }


    @Test
    public void signUpRegistersOnceAndFinishes() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.sign_up).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());

        int[] ids = {R.id.firstName, R.id.lastName, R.id.emailId, R.id.mobileNumber, R.id.passWord, R.id.confirmPassword};
        Activity mismatch = fill(RegisterActivity.class, ids, "Esi", "Owusu", "esi@konabra.test", "245556666", "pass1", "pass2");
        // submit returns the message shown after clicking the button; mismatched passwords fail
        // with this text.
        assertEquals("Passwords do not match", AppHost.submit(mismatch, R.id.registerButton));

        Activity form = fill(RegisterActivity.class, ids, "Esi", "Owusu", "esi@konabra.test", "245556666", "pass1", "pass1");
        // A valid form registers, and the screen finishes back to sign-in.
        assertEquals("Registered successfully. Please sign in.", AppHost.submit(form, R.id.registerButton));
        assertTrue(form.isFinishing());
        // Repeating the same email gets the server's duplicate message, and the form stays open
        // for correction.
        Activity again = fill(RegisterActivity.class, ids, "Esi", "Owusu", "esi@konabra.test", "245556666", "pass1", "pass1");
        assertEquals("The email has already been taken.", AppHost.submit(again, R.id.registerButton));
        assertFalse(again.isFinishing());
    }

    @Test
    public void forgotPasswordPostsTheEmail() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.forgot_password).performClick();
        assertEquals(ForgotPassword.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());

        int[] ids = {R.id.emailId};
        // Three cases: "ama" fails the address format check, an unknown address gets the server's
        // not-found text, and only a known address succeeds and closes the screen.
        assertEquals("Please enter a valid email address", AppHost.submit(fill(ForgotPassword.class, ids, "ama"), R.id.submitButton));
        assertEquals("We can't find a user with that e-mail address.",
                AppHost.submit(fill(ForgotPassword.class, ids, "nobody@konabra.test"), R.id.submitButton));
        Activity known = fill(ForgotPassword.class, ids, AppHost.RIDER);
        assertEquals("We have e-mailed your password reset link!", AppHost.submit(known, R.id.submitButton));
        assertTrue(known.isFinishing());
    }
}
