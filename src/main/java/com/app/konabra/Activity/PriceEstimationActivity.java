/*
 * Shows the activity_price_estimation layout and does no further binding, setup or event handling
 * of its own.
 */
package com.app.konabra.Activity;

import android.os.Bundle;

import com.app.konabra.R;

public class PriceEstimationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_estimation);
    }
}
