/*
 * Drives the rider's trip screens under Robolectric against the local server that AppHost starts.
 * Each test first books trips over HTTP, then builds YourTripActivity, HistoryActivity or
 * PastDetailsActivity and checks the rows, details, dialogs and started intents. The helpers put
 * the server in a known state: scheduled books one ride for later, and history leaves one
 * finished, rated ride and one cancelled ride. The details helper opens PastDetailsActivity with
 * the fragmentNo, response, position and isDelivery extras. setUp runs before every test, so each
 * one starts from a reset server with the rider signed in.
 */
package com.app.konabra.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.konabra.AppHost;
import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.R;
import com.whinc.widget.ratingbar.RatingBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripsTest {
    /**
     * Holds the signed-in rider's stored token and profile; every server call in these tests sends
     * this token.
     */
    private SharedHelper rider;

    @Before
    public void setUp() throws Exception {
        // start resets the server's data, so trips booked by one test never show up in another
        // test's lists.
        AppHost.start();
        rider = AppHost.signIn(AppHost.RIDER);
    }


    /**
     * Books a cash ride with a schedule date and time and returns its request id. No driver steps
     * are played, and the tests expect it in the upcoming list, shown as "1, Feb 2027 at 02:30
     * PM".
     */
    private String scheduled() throws Exception {
        return AppHost.call("POST", "api/user/send/request", new JSONObject().put("s_latitude", "5.6508").put("s_longitude", "-0.1870")
                .put("d_latitude", "5.6052").put("d_longitude", "-0.1668").put("service_type", "1").put("payment_mode", "CASH")
                .put("schedule_date", "2027-02-01").put("schedule_time", "14:30"), rider.getToken()).getString("request_id");
    }

    /** A finished ride (rated) and a cancelled one, newest first, as HISTORY lists them. */
    private JSONArray history() throws Exception {
        // Six driver steps take this ride to the state the tests treat as finished. It is booked
        // first, so in the newest-first list it is index 1.
        String done = AppHost.trip(rider, "1", "CASH", 6);
        AppHost.call("POST", "api/user/rate/provider", new JSONObject().put("request_id", done).put("rating", 5), rider.getToken());
        // It is booked second with no driver steps and then cancelled, so it is index 0. Later
        // tests treat it as a delivery whose receiver is Efua, the name AppHost.trip sends with
        // every booking.
        String cancelled = AppHost.trip(rider, "3", "CASH", 0);
        AppHost.call("POST", "api/user/cancel/request", new JSONObject().put("request_id", cancelled), rider.getToken());
        // Only the data array is returned, without the status field that call adds to the
        // top-level object.
        return AppHost.call("GET", "api/user/trips/history", null, rider.getToken()).getJSONArray("data");
    }

    /**
     * Hands the screen the whole list as a JSON string plus an index, and the screen picks its
     * trip by position. fragmentNo is "1" for upcoming and "2" for past in these tests. isDelivery
     * comes from the trip's service_type object.
     */
    private PastDetailsActivity details(JSONArray trips, int position, String fragmentNo) {
        JSONObject trip = trips.optJSONObject(position);
        Intent intent = new Intent().putExtra("fragmentNo", fragmentNo).putExtra("response", trips.toString()).putExtra("position", position)
                .putExtra("isDelivery", trip.optJSONObject("service_type").optString("is_delivery"));
        // setup() runs create, start and resume, so the screen has read its extras before any
        // assertion runs.
        return Robolectric.buildActivity(PastDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void upcomingTripsListScheduledRidesAndOpenThemAsUpcoming() throws Exception {
        // The booking is made before the activity is built, so the upcoming trips the screen
        // fetches already include it.
        scheduled();
        YourTripActivity trips = Robolectric.buildActivity(YourTripActivity.class).setup().get();
        RecyclerView list = trips.findViewById(R.id.upcomingRecyclerView);
        // Rows appear only after the server replies; waitFor idles the main looper until the one
        // row is bound, or fails after 15 seconds.
        AppHost.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Scheduled", ((TextView) list.getChildAt(0).findViewById(R.id.headingTextView)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals("1", shadowOf(trips).getNextStartedActivity().getStringExtra("fragmentNo"));
    }

    @Test
    public void pastTripsShowPriceOrCancelledAndOpenAsPast() throws Exception {
        JSONArray trips = history();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.historyRecyclerView);
        // Two rows are expected, the cancelled trip at row 0 and the finished one at row 1, the
        // same order as the API array.
        AppHost.waitFor(() -> list.getChildCount() == 2);
        View cancelled = list.getChildAt(0), done = list.getChildAt(1);
        assertEquals("N/A", ((TextView) cancelled.findViewById(R.id.price)).getText().toString());
        assertEquals("Cancelled", ((Button) cancelled.findViewById(R.id.receiptBtn)).getText().toString());
        // The price is the payment total taken as a string with the GH₵ prefix.
        assertEquals("GH₵" + trips.getJSONObject(1).getJSONObject("payment").getString("total"),
                ((TextView) done.findViewById(R.id.price)).getText().toString());
        done.findViewById(R.id.receiptBtn).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals("2", open.getStringExtra("fragmentNo"));
        // position carries the row index, 1, which details uses the same way.
        assertEquals(1, open.getIntExtra("position", -1));
    }

    @Test
    public void pastDetailsShowTheTripAndItsReceipt() throws Exception {
        JSONArray trips = history();
        PastDetailsActivity past = details(trips, 1, "2");
        assertEquals("Past Trip Details", AppHost.text(past, R.id.titleTxt));
        assertEquals("Yaw", AppHost.text(past, R.id.driverName));
        // The bar shows 4 even though history() rated this ride 5, so the count comes from the
        // server's data rather than from that rating.
        assertEquals(4, ((RatingBar) past.findViewById(R.id.ratingBar)).getCount());
        assertEquals("Toyota", AppHost.text(past, R.id.carName));
        assertEquals("CASH", AppHost.text(past, R.id.paymentType));
        // A ride that is not a delivery hides the delivery details button.
        assertEquals(View.GONE, past.findViewById(R.id.deliveryDetailsButton).getVisibility());
        past.findViewById(R.id.viewReceiptButton).performClick();
        Dialog receipt = ShadowDialog.getLatestDialog();
        JSONObject payment = trips.getJSONObject(1).getJSONObject("payment");
        assertEquals("GH₵" + payment.getInt("fixed"), ((TextView) receipt.findViewById(R.id.basePrice)).getText().toString());
        assertEquals("GH₵" + payment.getInt("total"), ((TextView) receipt.findViewById(R.id.totalAmount)).getText().toString());
    }

    @Test
    public void detailsBranchOnPastUpcomingCancelledAndDelivery() throws Exception {
        JSONArray trips = history();
        // The cancelled delivery opened in past mode has no receipt button but keeps its delivery
        // details button.
        PastDetailsActivity cancelledDelivery = details(trips, 0, "2");
        assertEquals(View.GONE, cancelledDelivery.findViewById(R.id.viewReceiptButton).getVisibility());
        assertEquals(View.VISIBLE, cancelledDelivery.findViewById(R.id.deliveryDetailsButton).getVisibility());
        cancelledDelivery.findViewById(R.id.deliveryDetailsButton).performClick();
        assertEquals("Efua", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.receiverName)).getText().toString());

        // The ride is scheduled after history(), so the upcoming array holds only this trip, at
        // index 0.
        scheduled();
        JSONArray upcoming = AppHost.call("GET", "api/user/trips/upcoming", null, rider.getToken()).getJSONArray("data");
        PastDetailsActivity later = details(upcoming, 0, "1");
        assertEquals("Upcoming Trip Details", AppHost.text(later, R.id.titleTxt));
        assertEquals("Cancel", AppHost.text(later, R.id.viewReceiptButton));
        // The schedule date 2027-02-01 and time 14:30 come back as day, short month and year, with
        // a 12-hour time.
        assertEquals("1, Feb 2027 at 02:30 PM", AppHost.text(later, R.id.dateTime));
    }

    @Test
    public void cancellingAnUpcomingTripSendsTheReasonAndReloadsTheList() throws Exception {
        String id = scheduled();
        YourTripActivity trips = Robolectric.buildActivity(YourTripActivity.class).setup().get();
        RecyclerView list = trips.findViewById(R.id.upcomingRecyclerView);
        // The list must show the trip first, so the later wait for zero rows proves a reload
        // rather than an empty first load.
        AppHost.waitFor(() -> list.getChildCount() == 1);
        JSONArray upcoming = AppHost.call("GET", "api/user/trips/upcoming", null, rider.getToken()).getJSONArray("data");
        PastDetailsActivity later = details(upcoming, 0, "1");
        // In upcoming mode this button reads Cancel and opens a dialog of cancel reasons.
        later.findViewById(R.id.viewReceiptButton).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.plan).performClick();
        reasons.findViewById(R.id.submitButton).performClick();
        // The cancel is sent from a separate details activity, yet YourTripActivity's list must
        // empty, so that screen has to fetch its trips again.
        AppHost.waitFor(() -> list.getChildCount() == 0);
        // The cancelled trip is the only trip in history for this test, so it is at index 0.
        JSONObject cancelled = AppHost.call("GET", "api/user/trips/history", null, rider.getToken()).getJSONArray("data").getJSONObject(0);
        assertEquals(id, cancelled.getString("id"));
        assertEquals("My plans changed", cancelled.getString("cancel_reason"));
    }

    @Test
    public void callFromDetailsAsksThenCallsOrSaysDenied() throws Exception {
        PastDetailsActivity past = details(history(), 1, "2");
        past.findViewById(R.id.callImage).performClick();
        // The click asks for CALL_PHONE rather than calling, because the permission is not granted
        // yet.
        String[] asked = shadowOf(past).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CALL_PHONE, asked[0]);
        // The result is delivered by hand with request code 10; a denial must end in a toast and
        // no call.
        past.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        // The permission is granted to the app as well as reported in the result, so a check the
        // screen makes itself also passes.
        shadowOf(past.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        past.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // startedCall skips the permission-request intents and returns the last ACTION_CALL
        // intent.
        assertEquals("tel:201112222", AppHost.startedCall(past).getDataString());
    }
}
