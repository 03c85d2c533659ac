/*
 * Drives the account screens in Robolectric after AppHost.start, signed in through AppHost.signIn
 * before each test. Each test builds a screen, clicks its views, and checks both what the screen
 * shows or launches and, through profile(), what the server now stores. Screens started by clicks
 * are read back from the shadow activity's queue, and asynchronous replies are awaited with
 * AppHost.waitFor rather than fixed delays.
 */
package com.app.konabra.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.konabra.AppHost;
import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.R;
import com.flutterwave.raveandroid.RavePayActivity;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The signed-in rider's stored session; its token authorises the direct server calls.
     */
    private SharedHelper rider;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // signIn runs before every test, so each test starts from a stored login.
        rider = AppHost.signIn(AppHost.RIDER);
    }


    /**
     * Clicks a row and returns the class name of the screen it started; getNextStartedActivity
     * consumes that launch, so successive calls each see their own, and a click that starts
     * nothing fails with a NullPointerException.
     */
    private String opened(Activity from, int row) {
        from.findViewById(row).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }


    /**
     * Reads the server's copy of the profile with the rider's token, so assertions check what was
     * saved, not what the screen shows.
     */
    private JSONObject profile() throws Exception {
        return AppHost.call("GET", "api/user/details", null, rider.getToken()).getJSONObject("data");
    }

    @Test
    public void drawerShowsTheRiderAndOpensEachScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.navigation_icon).performClick();
        // The drawer slides open over several frames, so the test polls until it reports open.
        AppHost.waitFor(() -> {
            drawer.computeScroll(); // the frames that draw the sliding drawer
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        assertEquals("Ama", AppHost.text(main, R.id.user_name));
        assertEquals("+233241234567", AppHost.text(main, R.id.user_mobile));
        assertEquals(ProfileActivity.class.getName(), opened(main, R.id.profileDrawer));
        assertEquals(PaymentActivity.class.getName(), opened(main, R.id.payMentDrawer));
        assertEquals(CouponActivity.class.getName(), opened(main, R.id.couponDrawer));
        assertEquals(WalletActivity.class.getName(), opened(main, R.id.walletDrawer));
        assertEquals(YourTripActivity.class.getName(), opened(main, R.id.upcomingDrawer));
        assertEquals(HistoryActivity.class.getName(), opened(main, R.id.historyDrawer));
        assertEquals(ShareActivity.class.getName(), opened(main, R.id.shareDrawer));
        // Comparing with the count before the click keeps the check true whatever earlier calls
        // left in the Intercom client.
        int shown = Intercom.client().getConversationListsShown();
        main.findViewById(R.id.helpDeskDrawer).performClick();
        assertEquals(shown + 1, Intercom.client().getConversationListsShown());
        // Opening help also registers the rider with Intercom under the first name.
        assertEquals("Ama", Intercom.client().getUserId());
        // Home only closes the drawer and starts no screen.
        main.findViewById(R.id.homeDrawer).performClick();
        AppHost.waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void logoutReturnsToSignIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logout starts sign-in, stores the logged flag as the string "false" and finishes the
        // main screen.
        assertEquals(SignInActivity.class.getName(), opened(main, R.id.logoutDrawer));
        assertEquals("false", rider.getIsLogged());
        assertTrue(main.isFinishing());
    }

    @Test
    public void profileEditsAndSavesThenShowsTheServersValues() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText firstName = profile.findViewById(R.id.firstName);
        Button button = profile.findViewById(R.id.profileButton);
        assertEquals("Ama", firstName.getText().toString());
        // Fields stay disabled until Edit is pressed, and the picture opens no chooser while the
        // screen is not in edit mode.
        assertFalse(firstName.isEnabled());
        profile.findViewById(R.id.profilePic).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // The first click switches to edit mode; the same button then saves.
        button.performClick();
        assertTrue(firstName.isEnabled());
        assertEquals("Save", button.getText().toString());
        firstName.setText("Amma");
        assertEquals("Updated successfully", AppHost.submit(profile, R.id.profileButton));
        // The save reply arrives asynchronously, so the test waits both for the fields to lock
        // again and for the stored first name to change.
        AppHost.waitFor(() -> !firstName.isEnabled() && rider.getfName().equals("Amma"));
        assertEquals("Edit", button.getText().toString());
        assertEquals("Amma", profile().getString("first_name"));
    }

    @Test
    public void pictureFromTheCameraIsUploadedOnSave() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.profileButton).performClick();
        profile.findViewById(R.id.profilePic).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the chooser is the camera; item 0, used in the next test, is the gallery.
        choice.getListView().performItemClick(null, 1, 1);
        String[] asked = shadowOf(profile).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        int granted = PackageManager.PERMISSION_GRANTED;
        // With one of the three permissions denied, the screen only shows a toast and starts no
        // camera.
        profile.onRequestPermissionsResult(100, asked, new int[]{granted, granted, PackageManager.PERMISSION_DENIED});
        assertEquals("Camera and storage permission required", ShadowToast.getTextOfLatestToast());
        profile.onRequestPermissionsResult(100, asked, new int[]{granted, granted, granted});

        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(rider.getImageUploadPath());
        // No camera app writes a photo under Robolectric, so the test writes a few bytes at the
        // path the screen stored before launching it; the upload then reads that file.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // RESULT_OK with no data: the screen takes the photo from its stored path, not from the
        // result intent.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("Updated successfully", AppHost.submit(profile, R.id.profileButton));
        // The server's picture URL points into its profile storage.
        assertTrue(profile().getString("picture").startsWith("http://localhost:8000/storage/user/profile/"));

        AppHost.waitFor(() -> !profile.findViewById(R.id.firstName).isEnabled());
        // A second round cancels the camera, and saving must still succeed.
        profile.findViewById(R.id.profileButton).performClick();
        profile.onRequestPermissionsResult(100, asked, new int[]{granted, granted, granted});
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Updated successfully", AppHost.submit(profile, R.id.profileButton));
    }

    @Test
    public void galleryAsksForStorageThenPicksAnImage() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.profileButton).performClick();
        profile.findViewById(R.id.profilePic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        String[] asked = shadowOf(profile).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        // Request code 101 with the single storage permission granted leads to the gallery pick.
        profile.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void changePasswordChecksTheFormAndTheOldPassword() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(ChangePasswordActivity.class.getName(), opened(profile, R.id.changePassword));
        // Each row holds the old password, new password, confirmation and expected message. The
        // order matters: the last row changes the password, so the wrong-old-password row must run
        // while the old password still holds.
        String[][] cases = {{"", "new1", "new1", "Please enter old password"}, {"secret123", "new1", "new2", "Passwords do not match"},
                {"wrong", "new1", "new1", "The old password is incorrect."}, {"secret123", "new1", "new1", "Password changed successfully."}};
        ChangePasswordActivity form = null;
        for (String[] c : cases) {
            // Each row gets a fresh form, so no text or state carries over.
            form = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
            ((EditText) form.findViewById(R.id.oldPassword)).setText(c[0]);
            ((EditText) form.findViewById(R.id.newPassword)).setText(c[1]);
            ((EditText) form.findViewById(R.id.confirmPassword)).setText(c[2]);
            assertEquals(c[3], AppHost.submit(form, R.id.changeButton));
        }
        // After the successful change the form closes.
        assertTrue(form.isFinishing());
        // The server now accepts the new password at the token endpoint.
        assertEquals(200, AppHost.stub("oauth/token", new JSONObject().put("username", AppHost.RIDER).put("password", "new1")).getInt("status"));
    }

    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void paymentMethodsTickOneAtATimeAndCardsOnlyWithCard() throws Exception {
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        // ticks and parents are paired by index: wallet, card, cash, PayPal.
        int[] ticks = {R.id.walletSelected, R.id.cardSelected, R.id.cashSelected, R.id.payPalSelected};
        int[] parents = {R.id.walletParent, R.id.cardParent, R.id.cashParent, R.id.payPalParent};
        View cards = payment.findViewById(R.id.cardsLayout);
        // Cash is ticked when the screen opens.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.cashSelected).getVisibility());
        for (int chosen = 0; chosen < parents.length; chosen++) {
            payment.findViewById(parents[chosen]).performClick();
            for (int i = 0; i < ticks.length; i++) {
                assertEquals(i == chosen ? View.VISIBLE : View.GONE, payment.findViewById(ticks[i]).getVisibility());
            }
            // The card list shows only while card, index 1, is chosen.
            assertEquals(chosen == 1 ? View.VISIBLE : View.GONE, cards.getVisibility());
        }
        // PayPal was the last choice, so card is chosen again before the cards are read.
        payment.findViewById(R.id.cardParent).performClick();
        RecyclerView list = payment.findViewById(R.id.cardsRecyclerView);
        AppHost.waitFor(() -> list.getChildCount() == 3);
        String[] brands = {"Visa", "American Express", "MasterCard"};
        for (int i = 0; i < 3; i++) {
            assertEquals(brands[i], ((TextView) list.getChildAt(i).findViewById(R.id.cardType)).getText().toString());
        }
        // Tapping a card ticks it and clears the others; tapping it again unticks it.
        list.getChildAt(1).performClick();
        AppHost.waitFor(() -> list.getChildAt(1).findViewById(R.id.cardSelected).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.cardSelected).getVisibility());
        list.getChildAt(1).performClick();
        AppHost.waitFor(() -> list.getChildAt(1).findViewById(R.id.cardSelected).getVisibility() == View.GONE);
        assertEquals(AddCard.class.getName(), opened(payment, R.id.addCard));
    }

    @Test
    public void walletAddsMoneyOnlyWhenRavePays() throws Exception {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The balance shows with the GH₵ prefix.
        assertEquals("GH₵50", AppHost.text(wallet, R.id.wallet_amount));
        // An empty amount stops at a toast and launches no payment.
        wallet.findViewById(R.id.addMoney).performClick();
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wallet).getNextStartedActivityForResult());
        wallet.findViewById(R.id.hundred_amount).performClick();
        assertEquals("100", AppHost.text(wallet, R.id.walletInput));
        // Cancel runs first, so the server balance can still be checked at 50 before the
        // successful payment adds 100.
        for (int answer : new int[]{RavePayActivity.RESULT_CANCELLED, RavePayActivity.RESULT_SUCCESS}) {
            AppHost.payThroughRave(wallet, R.id.addMoney, answer);
            if (answer == RavePayActivity.RESULT_CANCELLED) {
                assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
                assertEquals(50, profile().getInt("wallet_balance"));
            }
        }
        // The screen and the stored balance both reach 150; the stored value is a string.
        AppHost.waitFor(() -> AppHost.text(wallet, R.id.wallet_amount).equals("GH₵150"));
        assertEquals("150", rider.getWalletBalance());
    }

    @Test
    public void couponPostsTheCodeAndShowsTheReply() throws Exception {
        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class).setup().get();
        EditText code = coupon.findViewById(R.id.promoCode);
        // An empty code is refused before anything else.
        assertEquals("Please enter a promo code", AppHost.submit(coupon, R.id.applyButton));
        code.setText("NOPE");
        assertEquals("Promocode Invalid", AppHost.submit(coupon, R.id.applyButton));
        code.setText("KONA10");
        assertEquals("Promocode applied", AppHost.submit(coupon, R.id.applyButton));
        code.setText("KONA10");
        // Sending the same code a second time is refused, so the applied code is remembered for
        // the rider.
        assertEquals("Promocode Already in use", AppHost.submit(coupon, R.id.applyButton));
    }

    @Test
    public void shareShowsAndSendsTheReferralCode() throws Exception {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertEquals("AMA2025", AppHost.text(share, R.id.referralCode));
        share.findViewById(R.id.shareButton).performClick();
        // The share button starts a chooser that wraps the send intent in EXTRA_INTENT.
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("AMA2025"));
    }
}
