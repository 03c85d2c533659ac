package com.app.konabra.Activity;

import android.os.Bundle;

import com.app.konabra.R;

/**
 * Only shows the add card layout, as PriceEstimationActivity does; nothing reads a saved card.
 */
public class AddCard extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
    }
}
