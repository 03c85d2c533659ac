/*
 * Hosts UpcomingFragment in tripContainer, below a back icon that finishes the screen.
 */
package com.app.konabra.Activity;

import android.content.Context;
import android.os.Bundle;

import com.app.konabra.Fragment.UpcomingFragment;
import com.app.konabra.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The rider's upcoming trips, shown by UpcomingFragment.
 */
public class YourTripActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_trip);
        findViewById(R.id.navigation_icon).setOnClickListener(v -> finish());
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, and replacing it again would rebuild it and fetch the
        // trips again.
        if (savedInstanceState == null) {
            // replace rather than add keeps at most one fragment in the container.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tripContainer, new UpcomingFragment()).commit();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
