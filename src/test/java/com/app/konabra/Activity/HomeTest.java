/*
 * Exercises the home flow in Robolectric: choosing pickup and drop, loading and pricing services,
 * booking, scheduling, package delivery and cancelling, plus the last-trips list and the location
 * permission. The helpers chain in order: withDrop sets coordinates and a drop address so services
 * load, chooseService selects one and prices it, and confirmBooking confirms on the map screen.
 * check() and AppHost.call read the server's state directly to confirm what each step sent.
 */
package com.app.konabra.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.konabra.AppHost;
import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private SharedHelper rider;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        rider = AppHost.signIn(AppHost.RIDER);
    }

    /**
     * The rider's pending requests as the server sees them; the list is empty once a request is
     * cancelled.
     */
    private JSONArray check() throws Exception {
        return AppHost.call("GET", "api/user/request/check", null, rider.getToken()).getJSONArray("data");
    }

    private String toastAfter(View view) {
        // Resetting first keeps an older toast from being read when the click shows none.
        ShadowToast.reset();
        view.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Home with pickup and drop chosen (Legon to Accra Mall), the services loaded, on the given tab. */
    private MainActivity withDrop(int tab) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Coordinates go straight into the stored session; the search screen is not run here.
        rider.setS_lat("5.6508");
        rider.setS_lng("-0.1870");
        rider.setD_lat("5.6216");
        rider.setD_lng("-0.1735");
        main.findViewById(R.id.destinationText).performClick();
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        // The destination field opens search in drop mode, "1".
        assertEquals("1", search.intent.getStringExtra("from"));
        // After the address comes back, the default tab lists two services.
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("address", "Accra Mall, Spintex Road, Accra"));
        RecyclerView services = main.findViewById(R.id.serviceType);
        AppHost.waitFor(() -> services.getChildCount() == 2);
        main.findViewById(tab).performClick();
        // serviceTypeTwo lists one service; any other tab passed in is expected to list two.
        AppHost.waitFor(() -> services.getChildCount() == (tab == R.id.serviceTypeTwo ? 1 : 2));
        return main;
    }

    private void chooseService(MainActivity main, String id) throws Exception {
        RecyclerView services = main.findViewById(R.id.serviceType);
        AppHost.waitFor(() -> services.getChildCount() > 0);
        services.getChildAt(0).performClick();
        // serviceTypeValue is a static field on MainActivity, set by the click; the test waits for
        // it to hold the expected id.
        AppHost.waitFor(() -> MainActivity.serviceTypeValue.equals(id));
        main.findViewById(R.id.updateButton).performClick();
        TextView price = main.findViewById(R.id.estimatedPrice);
        // The estimate arrives asynchronously; non-empty price text means it has arrived.
        AppHost.waitFor(() -> price.getText().length() > 0);
    }

    private Intent confirmBooking(MainActivity main) throws Exception {
        // Booking must launch MapActivity for a result; the test builds that screen from the same
        // intent and confirms there.
        ShadowActivity.IntentForResult confirm = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MapActivity.class.getName(), confirm.intent.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, confirm.intent).setup().get();
        map.findViewById(R.id.confirmButton).performClick();
        AppHost.waitFor(map::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // The intent is returned so the caller can hand the OK result back to the main screen.
        return confirm.intent;
    }

    @Test
    public void homeListsLastTripsTogglesThemAndOpensOne() throws Exception {
        // One trip is rated and a second, whose id trip returns, is cancelled, so the list holds
        // both kinds.
        AppHost.trip(rider, "1", "CASH", 6);
        AppHost.call("POST", "api/user/rate/provider", new JSONObject().put("request_id", "1").put("rating", 5), rider.getToken());
        String cancelled = AppHost.trip(rider, "1", "CASH", 0);
        AppHost.call("POST", "api/user/cancel/request", new JSONObject().put("request_id", cancelled), rider.getToken());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView trips = main.findViewById(R.id.pastDetialsRecyclerView);
        AppHost.waitFor(() -> trips.getChildCount() == 2);
        // The cancelled trip comes first, headed "Cancelled"; the rated one follows as "Recent".
        assertEquals("Cancelled", ((TextView) trips.getChildAt(0).findViewById(R.id.headingTextView)).getText().toString());
        assertEquals("Recent", ((TextView) trips.getChildAt(1).findViewById(R.id.headingTextView)).getText().toString());

        Button hide = main.findViewById(R.id.hideButton);
        View list = main.findViewById(R.id.recyclerViewParent);
        hide.performClick();
        // The button's text flips between Show and Hide, and the list's visibility follows it.
        AppHost.waitFor(() -> hide.getText().toString().equals("Show Last Trips"));
        assertEquals(View.GONE, list.getVisibility());
        hide.performClick();
        AppHost.waitFor(() -> hide.getText().toString().equals("Hide Last Trips"));
        assertEquals(View.VISIBLE, list.getVisibility());

        trips.getChildAt(1).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(PastDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Opening row 1 passes fragmentNo "2" and its position to the details screen.
        assertEquals("2", details.getStringExtra("fragmentNo"));
        assertEquals(1, details.getIntExtra("position", -1));
    }

    @Test
    public void homeWithoutTripsShowsWelcome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no trips, the welcome view replaces the list.
        AppHost.waitFor(() -> main.findViewById(R.id.welcome).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.recyclerViewParent).getVisibility());
    }

    @Test
    public void locationIsAskedForAgainOnlyWhileAndroidStillAsks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        // In the first round the system would still show a rationale, in the second it would not;
        // a new request must appear only in the first case.
        for (boolean mayAsk : new boolean[]{true, false}) {
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
            shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, mayAsk);
            ReflectionHelpers.setField(main, "mHasCurrentPermissionsRequest", false); // the system's answer ends the request
            main.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            // A new request object means the screen asked again.
            assertEquals(mayAsk, asked != shadowOf(main).getLastRequestedPermission());
        }
    }

    @Test
    public void searchPicksSuggestedAndSavedPlacesAndDeletesOne() throws Exception {
        SourceAndDestinationActivity drop = Robolectric.buildActivity(SourceAndDestinationActivity.class,
                new Intent().putExtra("from", "1")).setup().get();
        RecyclerView saved = drop.findViewById(R.id.savedRecyclerView);
        // Two saved places to start; deleting the first removes it from the list and from the
        // server, which is polled because the delete is asynchronous.
        AppHost.waitFor(() -> saved.getChildCount() == 2);
        saved.getChildAt(0).findViewById(R.id.closeIcon).performClick();
        AppHost.waitFor(() -> saved.getChildCount() == 1);
        AppHost.waitFor(() -> AppHost.call("GET", "api/user/location", null, rider.getToken()).getJSONArray("data").length() == 1);

        ((EditText) drop.findViewById(R.id.searchText)).setText("mall");
        ListView places = drop.findViewById(R.id.placesList);
        // Typing "mall" yields one suggestion.
        AppHost.waitFor(() -> places.getAdapter().getCount() == 1);
        shadowOf(places).performItemClick(0);
        AppHost.waitFor(drop::isFinishing);
        // Picking it returns the address and stores the drop latitude.
        assertEquals("Accra Mall, Spintex Road, Accra", shadowOf(drop).getResultIntent().getStringExtra("address"));
        assertEquals("5.6216", rider.getD_lat());

        SourceAndDestinationActivity pickup = Robolectric.buildActivity(SourceAndDestinationActivity.class,
                new Intent().putExtra("from", "0")).setup().get();
        RecyclerView pickupSaved = pickup.findViewById(R.id.savedRecyclerView);
        AppHost.waitFor(() -> pickupSaved.getChildCount() == 1);
        pickupSaved.getChildAt(0).findViewById(R.id.rootView).performClick();
        // Choosing a saved place answers at once with its coordinates in the result intent, under
        // the s_ keys for pickup.
        assertEquals("5.6216", shadowOf(pickup).getResultIntent().getStringExtra("s_lat"));
    }

    @Test
    public void servicesOfEachTabSelectOneAndPriceIt() throws Exception {
        MainActivity main = withDrop(R.id.serviceTypeTwo);
        // Pricing with no service selected only shows a toast.
        assertEquals("Kindly select a service", toastAfter(main.findViewById(R.id.updateButton)));
        main.findViewById(R.id.serviceTypeOne).performClick();
        chooseService(main, "1");
        assertEquals("Economy", MainActivity.serviceTypeName);
        // The expected price is fetched from the server with the same points and service, then
        // shown with the GH₵ prefix.
        JSONObject estimate = AppHost.call("POST", "api/user/estimated/fare", new JSONObject().put("s_latitude", "5.6508")
                .put("s_longitude", "-0.1870").put("d_latitude", "5.6216").put("d_longitude", "-0.1735").put("service_type", "1"), rider.getToken());
        assertEquals("GH₵" + estimate.getString("estimated_fare"), ((TextView) main.findViewById(R.id.estimatedPrice)).getText().toString());
        // Once priced, the button offers booking.
        assertEquals("Book Now", ((Button) main.findViewById(R.id.updateButton)).getText().toString());

        RecyclerView payments = main.findViewById(R.id.paymentTypeRecyclerView);
        // Three payment modes; CASH is the default and row 2 selects MOBILE.
        AppHost.waitFor(() -> payments.getChildCount() == 3);
        assertEquals("CASH", rider.getPaymentMode());
        payments.getChildAt(2).performClick();
        AppHost.waitFor(() -> rider.getPaymentMode().equals("MOBILE"));
    }

    @Test
    public void bookNowSearchesForADriverAndCancelStopsIt() throws Exception {
        MainActivity main = withDrop(R.id.serviceTypeOne);
        chooseService(main, "1");
        // After pricing, the same button books and opens the map.
        main.findViewById(R.id.updateButton).performClick();
        Intent map = confirmBooking(main);
        // Confirming on the map leaves the request SEARCHING on the server before the main screen
        // gets the result.
        assertEquals("SEARCHING", check().getJSONObject(0).getString("status"));
        shadowOf(main).receiveResult(map, Activity.RESULT_OK, null);
        // Receiving OK shows the waiting panel.
        AppHost.waitFor(() -> main.findViewById(R.id.waitingForProvider).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.cancelButtonRipple).performClick();
        AppHost.waitFor(() -> main.findViewById(R.id.waitingForProvider).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.hideButton).getVisibility());
        // Cancel hides the panel, brings back the trips toggle and removes the request from the
        // server.
        assertEquals(0, check().length());
    }

    @Test
    public void packageDialogChecksEachFieldThenSendsTheDelivery() throws Exception {
        MainActivity main = withDrop(R.id.serviceTypeTwo);
        // Service 3, on the second tab, makes the book button open the package dialog.
        chooseService(main, "3");
        main.findViewById(R.id.updateButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.receiverName, R.id.receiverMobile, R.id.pickUpInstruction, R.id.delieveryInstruction, R.id.packageDetails};
        String[] messages = {"Please enter receiver name", "Please enter receiver mobile", "Please enter pick-up instruction",
                "Please enter delivery instruction", "Please enter package details"};
        String[] values = {"Efua", "209998888", "Gate 2", "Front desk", "Two books"};
        // Each finish click is refused with the message for the first empty field, which is then
        // filled, so the messages follow the dialog's check order.
        for (int i = 0; i < fields.length; i++) {
            assertEquals(messages[i], toastAfter(dialog.findViewById(R.id.finishButton)));
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        ((Spinner) dialog.findViewById(R.id.package_spinner)).setSelection(1);
        String riderCode = rider.getCountryCode();
        dialog.findViewById(R.id.finishButton).performClick();
        assertEquals("Documents", rider.getPackageType());
        // Finishing sets a receiver country code and leaves the rider's own unchanged.
        assertEquals(riderCode, rider.getCountryCode());
        assertTrue(rider.getrCountryCode().length() > 0);

        // peek leaves the launch queued; cancelling it reopens the dialog with the fields still
        // filled.
        ShadowActivity.IntentForResult back = shadowOf(main).peekNextStartedActivityForResult();
        shadowOf(main).receiveResult(back.intent, Activity.RESULT_CANCELED, null);
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertEquals("Efua", ((EditText) reopened.findViewById(R.id.receiverName)).getText().toString());
        reopened.findViewById(R.id.finishButton).performClick();
        // Removes the first queued launch, so confirmBooking reads the one the second finish
        // started.
        shadowOf(main).getNextStartedActivityForResult();
        confirmBooking(main);
        JSONObject request = check().getJSONObject(0);
        // The package details and type reach the server with the request.
        assertEquals("Two books", request.getString("package_details"));
        assertEquals("Documents", request.getString("package_type"));
    }

    @Test
    public void scheduleChecksServiceAndTimeThenBooksForLater() throws Exception {
        MainActivity main = withDrop(R.id.serviceTypeOne);
        main.findViewById(R.id.scheduleButton).performClick();
        // Schedule reveals the date and time panel; save checks the service first, then the date
        // and time.
        assertEquals(View.VISIBLE, main.findViewById(R.id.scheduleLayout).getVisibility());
        View save = main.findViewById(R.id.saveScheduledDateTimeButton);
        assertEquals("Kindly select a service", toastAfter(save));
        chooseService(main, "1");
        assertEquals("Kindly select date and time", toastAfter(save));

        main.findViewById(R.id.scheduleDateButton).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 0 is shown as 01.
        date.updateDate(2027, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.findViewById(R.id.scheduleTimeButton).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView dateText = main.findViewById(R.id.scheduledDateText);
        TextView timeText = main.findViewById(R.id.scheduledTimeText);
        AppHost.waitFor(() -> timeText.getText().length() > 0);
        assertEquals("2027-01-15", dateText.getText().toString());
        // The hour has no leading zero; the minutes have two digits.
        assertEquals("9:05", timeText.getText().toString());

        save.performClick();
        confirmBooking(main);
        JSONObject upcoming = AppHost.call("GET", "api/user/trips/upcoming", null, rider.getToken()).getJSONArray("data").getJSONObject(0);
        // The scheduled trip reaches the upcoming list with the date, the time and :00 seconds
        // joined.
        assertEquals("2027-01-15 9:05:00", upcoming.getString("schedule_at"));
    }
}
