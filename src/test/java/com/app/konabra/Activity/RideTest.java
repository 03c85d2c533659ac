/*
 * Drives the rider's home screen through a booked ride under Robolectric. Each test has AppHost
 * create a trip for the signed-in rider, builds MainActivity, and waits until the layout for that
 * trip's stage is visible. It then clicks views and checks both what the screen shows and what the
 * server's trip record holds afterwards. The tests pair the last argument of AppHost.trip with the
 * layout they wait for: 1 with serviceAcceptedLayout, 5 with invoiceLayout and 6 with
 * ratingLayout. Server state is read back through trip(), so assertions still work after a ride
 * has been cancelled, paid or rated.
 */
package com.app.konabra.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.konabra.AppHost;
import com.app.konabra.FireBase.MyFirebaseMessagingService;
import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.R;
import com.flutterwave.raveandroid.RavePayActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.whinc.widget.ratingbar.RatingBar;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RideTest {
    /**
     * Session of the rider signed in before each test; its token authenticates every direct API
     * call, and its stored values are compared after actions in the app.
     */
    private SharedHelper rider;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // Runs after start() in every test, so each test begins with a fresh rider session.
        rider = AppHost.signIn(AppHost.RIDER);
    }

    /**
     * Shorthand for tests that never need the controller again to pause, resume or destroy the
     * activity.
     */
    private MainActivity home(int shownLayout) throws Exception {
        return home(Robolectric.buildActivity(MainActivity.class), shownLayout);
    }

    /**
     * setup() creates, starts and resumes the activity, but the screen fills in the trip
     * asynchronously. The helper therefore polls for the expected stage layout instead of
     * asserting at once. The controller is passed in so callers can keep using it to pause and
     * resume this same activity.
     */
    private MainActivity home(ActivityController<MainActivity> controller, int shownLayout) throws Exception {
        MainActivity main = controller.setup().get();
        AppHost.waitFor(() -> main.findViewById(shownLayout).getVisibility() == View.VISIBLE);
        return main;
    }

    private JSONObject trip(String id) throws Exception {
        // optJSONObject(0) gives null when the check endpoint's data array is empty, that is when
        // no ride is in progress.
        JSONObject found = AppHost.call("GET", "api/user/request/check", null, rider.getToken()).getJSONArray("data").optJSONObject(0);
        // When there is no current request, or it is a different trip, the first entry of
        // api/user/trips is used instead. For example, after a cancel the check returns nothing,
        // and the cancelled trip is read from the trip list.
        if (found == null || !found.getString("id").equals(id)) {
            found = AppHost.call("GET", "api/user/trips", null, rider.getToken()).getJSONArray("data").getJSONObject(0);
        }
        return found;
    }

    /**
     * Polls the server rather than the screen, since payments and cancellations are verified by
     * the status they leave on the trip.
     */
    private void waitForStatus(String id, String status) throws Exception {
        AppHost.waitFor(() -> trip(id).getString("status").equals(status));
    }

    @Test
    public void driverStatesShowTheDriverAndOfferCancelUntilPickup() throws Exception {
        String id = AppHost.trip(rider, "1", "CASH", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The controller is kept so the loop below can pause and resume the same activity after
        // each driver move.
        MainActivity main = home(controller, R.id.serviceAcceptedLayout);
        assertEquals("Driver accepted your request", AppHost.text(main, R.id.statusText));
        assertEquals("Yaw", AppHost.text(main, R.id.userNameOnGoing));
        assertEquals("+233201112222", AppHost.text(main, R.id.userMobileOnGoing));
        assertEquals("Corolla", AppHost.text(main, R.id.carName));
        assertEquals("GR 1234-20", AppHost.text(main, R.id.carRegnumberOngoing));
        // relConfirm holds a confirmation code that service type "1" does not show;
        // deliveryShowsItsConfirmationCode checks type "3", where it is visible.
        assertEquals(View.GONE, main.findViewById(R.id.relConfirm).getVisibility());
        String[] texts = {"Driver on the way", "Driver arrived to your place", "Ride has started"};
        for (String expected : texts) {
            AppHost.driverMoves(id, 1);
            // Each driverMoves step advances the trip once; pause then resume lets the activity
            // pick up the new status before the label is polled.
            controller.pause().resume();
            AppHost.waitFor(() -> AppHost.text(main, R.id.statusText).equals(expected));
            // Cancel stays offered while the driver is on the way and has arrived, and disappears
            // once the ride has started.
            assertEquals(expected.equals("Ride has started") ? View.GONE : View.VISIBLE, main.findViewById(R.id.cancelButton).getVisibility());
        }
    }

    @Test
    public void deliveryShowsItsConfirmationCode() throws Exception {
        String id = AppHost.trip(rider, "3", "CASH", 1);
        MainActivity main = home(R.id.serviceAcceptedLayout);
        assertEquals(View.VISIBLE, main.findViewById(R.id.relConfirm).getVisibility());
        // The code on screen must equal the one the server stored for this trip.
        assertEquals(trip(id).getString("confirmation_code"), AppHost.text(main, R.id.lblConfirmCode));
    }

    @Test
    public void callAsksForThePermissionThenCallsTheDriver() throws Exception {
        AppHost.trip(rider, "1", "CASH", 1);
        MainActivity main = home(R.id.serviceAcceptedLayout);
        main.findViewById(R.id.providerCall).performClick();
        // The first click, without CALL_PHONE granted, must only request the permission and start
        // no call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, AppHost.startedCall(main));
        // Granting through the application shadow lets the second click pass the permission check.
        // The dial intent then uses the driver number shown on the ongoing layout.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.providerCall).performClick();
        Intent call = AppHost.startedCall(main);
        assertEquals("tel:+233201112222", call.getDataString());
    }

    @Test
    public void chatOpensWithTheDriverLoadsAndSendsMessages() throws Exception {
        String id = AppHost.trip(rider, "1", "CASH", 1);
        // Set to unread beforehand, so the test can see that opening the chat flips it to read.
        rider.setSetMessageStatus("unread");
        MainActivity main = home(R.id.serviceAcceptedLayout);
        main.findViewById(R.id.providerMessage).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The chat screen is keyed by the request id, passed as the reqID extra.
        assertEquals(id, open.getStringExtra("reqID"));

        // Built from the captured intent, so it receives the same reqID a real launch would.
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, open).setup().get();
        assertEquals("Yaw", AppHost.text(chat, R.id.providerName));
        assertEquals("read", rider.getSetMessageStatus());
        ((EditText) chat.findViewById(R.id.messageText)).setText("I am at the gate");
        chat.findViewById(R.id.sendButton).performClick();
        ListView messages = chat.findViewById(R.id.chatList);
        // Sending completes asynchronously. Once it does, the list shows the text with a "You: "
        // prefix, and the server's chat history for the request holds exactly one message.
        AppHost.waitFor(() -> messages.getAdapter().getCount() == 1);
        assertEquals("You: I am at the gate", messages.getAdapter().getItem(0));
        assertEquals(1, AppHost.call("GET", "api/user/chat?request_id=" + id, null, rider.getToken()).getJSONArray("data").length());
    }

    /**
     * Repeatedly posts a driver position to the stub endpoint until three things hold: the stub
     * reports a listener, the activity is generating a route, and its dest_lat equals the posted
     * latitude. Polling covers the delay before the socket subscribes. Only the latitude is
     * compared, so the longitude is fixed.
     */
    private void driverAt(MainActivity main, String id, String latitude) throws Exception {
        JSONObject position = new JSONObject().put("request_id", id).put("latitude", latitude).put("longitude", "-0.1800");
        // The stub call sits inside the condition, so the position is re-sent on every poll until
        // a subscriber receives it.
        AppHost.waitFor(() -> AppHost.stub("stub/provider/location", position).getInt("listeners") > 0 && main.isRouteGenerating
                && latitude.equals(ReflectionHelpers.getField(main, "dest_lat")));
    }

    @Test
    public void socketTakesTheDriversPositionBeforePickupOnEachRide() throws Exception {
        String id = AppHost.trip(rider, "1", "CASH", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = home(controller, R.id.serviceAcceptedLayout);
        driverAt(main, id, "5.6400");

        // Advances the first trip by 5 steps and rates it through the API before the second trip
        // is booked.
        AppHost.driverMoves(id, 5);
        AppHost.call("POST", "api/user/rate/provider", new JSONObject().put("request_id", id).put("rating", 5), rider.getToken());
        String second = AppHost.trip(rider, "1", "CASH", 1);
        // The new trip id reaches the session's current request only after resume, which the next
        // wait checks.
        controller.pause().resume(); // back from booking it
        AppHost.waitFor(() -> second.equals(rider.getCurrentRequestId()));
        // A different latitude from the first ride's 5.6400, so the dest_lat check can only pass
        // for the second trip's update.
        driverAt(main, second, "5.6300");
        Socket socket = ReflectionHelpers.getField(main, "mSocket");
        assertEquals(1, socket.listeners("connect").size());
        assertEquals(1, socket.listeners("location update " + second).size());
        // The first trip's listener must be gone, or positions for a finished ride would keep
        // moving the map.
        assertEquals(0, socket.listeners("location update " + id).size());
        // Destroying the activity must close the socket; waitFor allows for the disconnect
        // completing asynchronously.
        controller.pause().stop().destroy();
        AppHost.waitFor(() -> !socket.connected());
    }

    @Test
    public void cancelSendsTheChosenReason() throws Exception {
        String id = AppHost.trip(rider, "1", "CASH", 1);
        MainActivity main = home(R.id.serviceAcceptedLayout);
        main.findViewById(R.id.cancelButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing the driver reason fills the editable box with its text, and that text is what
        // the server later records as cancel_reason.
        dialog.findViewById(R.id.driver).performClick();
        assertEquals("Driver asked me to cancel", ((EditText) dialog.findViewById(R.id.editText)).getText().toString());
        dialog.findViewById(R.id.submitButton).performClick();
        waitForStatus(id, "CANCELLED");
        assertEquals("Driver asked me to cancel", trip(id).getString("cancel_reason"));
    }

    @Test
    public void invoiceShowsTheFareAndCashPaysAtOnce() throws Exception {
        // A CARD trip at stage 5 opens the invoice.
        String id = AppHost.trip(rider, "1", "CARD", 5);
        MainActivity main = home(R.id.invoiceLayout);
        JSONObject payment = trip(id).getJSONObject("payment");
        // Labels are built from the server's payment object: the base price from the fixed string,
        // the total from its double form. A total of 12.5 must therefore show as GH₵12.5, and 12
        // as GH₵12.0.
        assertEquals("GH₵" + payment.getString("fixed"), AppHost.text(main, R.id.basePrice));
        assertEquals("GH₵" + payment.getDouble("total"), AppHost.text(main, R.id.totalAmountInvoice));
        assertEquals(View.VISIBLE, main.findViewById(R.id.payNow).getVisibility());

        // The payment-change dialog opens with cash preselected, so submitting it unchanged
        // switches the ride to cash. That hides Pay Now and completes the trip with payment_mode
        // CASH, with no payment screen involved.
        main.findViewById(R.id.changePaymentLayout).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) choice.findViewById(R.id.cash)).isChecked());
        choice.findViewById(R.id.submitButton).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.payNow).getVisibility());
        waitForStatus(id, "COMPLETED");
        assertEquals("CASH", trip(id).getString("payment_mode"));
    }

    @Test
    public void cardPaymentIsPostedOnlyWhenRavePays() throws Exception {
        String id = AppHost.trip(rider, "1", "CARD", 5);
        MainActivity main = home(R.id.invoiceLayout);
        // Cancelled first, then success, on the same invoice. A cancelled Rave result must show a
        // toast and leave paid at "0"; only the following success completes the trip as a card
        // payment.
        for (int answer : new int[]{RavePayActivity.RESULT_CANCELLED, RavePayActivity.RESULT_SUCCESS}) {
            AppHost.payThroughRave(main, R.id.payNow, answer);
            if (answer == RavePayActivity.RESULT_CANCELLED) {
                assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
                assertEquals("0", trip(id).getString("paid"));
            }
        }
        waitForStatus(id, "COMPLETED");
        assertEquals("CARD", trip(id).getString("payment_mode"));
    }

    @Test
    public void mobileMoneyNeedsAProviderAndANumber() throws Exception {
        String id = AppHost.trip(rider, "1", "MOBILE", 5);
        MainActivity main = home(R.id.invoiceLayout);
        // For a MOBILE trip, Pay Now opens the network and number dialog instead of Rave.
        main.findViewById(R.id.payNow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Validation order: a network must be picked before the number is checked; each failed
        // proceed shows its toast and the dialog stays.
        dialog.findViewById(R.id.proceedButton).performClick();
        assertEquals("Please select a network provider", ShadowToast.getTextOfLatestToast());
        // Picking MTN marks it by showing its background view.
        dialog.findViewById(R.id.mtnLayout).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.mtnBackground).getVisibility());
        dialog.findViewById(R.id.proceedButton).performClick();
        assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.mobileNumber)).setText("245550000");
        // With a network and a nine-digit number, proceeding completes the trip; the server keeps
        // MTN as the network and the number as typed.
        dialog.findViewById(R.id.proceedButton).performClick();
        waitForStatus(id, "COMPLETED");
        JSONObject payment = trip(id).getJSONObject("payment");
        assertEquals("MTN", payment.getString("network"));
        assertEquals("245550000", payment.getString("mobile_number"));
    }

    @Test
    public void ratingPostsTheStarsAndThanksLeadToShare() throws Exception {
        // Stage 6 puts the trip on the rating layout, which names the driver.
        String id = AppHost.trip(rider, "1", "CASH", 6);
        MainActivity main = home(R.id.ratingLayout);
        assertEquals("Yaw", AppHost.text(main, R.id.providerNameRating));
        ((RatingBar) main.findViewById(R.id.smileyRating)).setCount(4);
        ((EditText) main.findViewById(R.id.txtComments)).setText("Smooth ride");
        main.findViewById(R.id.submitRating).performClick();
        // Rating is posted asynchronously; the wait ends only once the latest dialog is the
        // thank-you one holding shareThanks.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.shareThanks) != null);
        JSONObject rated = trip(id);
        assertEquals("1", rated.getString("user_rated"));
        // The stored rating equals the count set on the bar, 4, and user_rated becomes "1".
        assertEquals(4, rated.getInt("rating"));
        ShadowDialog.getLatestDialog().findViewById(R.id.shareThanks).performClick();
        // Share from the thank-you dialog opens ShareActivity.
        assertEquals(ShareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushesStoreTheTokenShowStatusAndOpenTheChat() throws Exception {
        String id = AppHost.trip(rider, "1", "CASH", 1);
        MainActivity main = home(R.id.serviceAcceptedLayout);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A refreshed push token is saved in the rider session.
        service.onNewToken("push-token");
        assertEquals("push-token", rider.getFireBaseToken());

        Bundle cancel = new Bundle();
        cancel.putString("type", "Driver Cancel");
        cancel.putString("message", "Your driver cancelled");
        // A "Driver Cancel" push must make the open home screen show a dialog titled Driver
        // Cancelled.
        service.onMessageReceived(new RemoteMessage(cancel));
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.titleText) != null);
        assertEquals("Driver Cancelled", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleText)).getText().toString());

        Bundle chat = new Bundle();
        chat.putString("type", "chat");
        chat.putString("message", "I am outside");
        service.onMessageReceived(new RemoteMessage(chat));
        // A chat push marks messages unread, shows the unread icon on the ride layout, and posts a
        // notification. Its content intent carries shouldMove "yes".
        assertEquals("unread", rider.getSetMessageStatus());
        assertEquals(View.VISIBLE, main.findViewById(R.id.unreadIcon).getVisibility());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent fromNotification = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("yes", fromNotification.getStringExtra("shouldMove"));
        // with MainActivity on top, only CLEAR_TOP (no SINGLE_TOP) brings it up afresh with this intent
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, fromNotification.getFlags()
                & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));

        // Launching MainActivity with the notification's intent must bring up the ride layout and
        // then forward to the chat for the same request id.
        MainActivity opened = home(Robolectric.buildActivity(MainActivity.class, fromNotification), R.id.serviceAcceptedLayout);
        AppHost.waitFor(() -> shadowOf(opened).peekNextStartedActivity() != null);
        Intent chatScreen = shadowOf(opened).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chatScreen.getComponent().getClassName());
        assertEquals(id, chatScreen.getStringExtra("reqID"));
    }
}
