package com.app.konabra.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.konabra.AppHost;
import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private SharedHelper rider;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        rider = AppHost.signIn(AppHost.RIDER);
    }

    @Test
    public void homeShowsLastTrips() throws Exception {
        AppHost.trip(rider, "1", "CASH", 6);
        AppHost.call("POST", "api/user/rate/provider", new org.json.JSONObject().put("request_id", "1").put("rating", 5), rider.getToken());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView trips = main.findViewById(R.id.pastDetialsRecyclerView);
        AppHost.waitFor(() -> trips.getAdapter() != null && trips.getChildCount() == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.recyclerViewParent).getVisibility());
    }
}
