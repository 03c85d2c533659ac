/*
 * Fetches the trip history once when the screen is created and shows it in a vertical list. The
 * adapter is attached only when the reply comes, built from the reply's "data" array.
 */
package com.app.konabra.Activity;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.konabra.Adapters.HistoryAdapter;
import com.app.konabra.Helper.UrlHelper;
import com.app.konabra.R;
import com.app.konabra.Volley.ApiCall;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The rider's past trips, completed and cancelled.
 */
public class HistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        findViewById(R.id.navigation_icon).setOnClickListener(v -> finish());
        RecyclerView historyRecyclerView = findViewById(R.id.historyRecyclerView);
        // The layout manager is set up front, so the list can lay out as soon as the callback
        // attaches the adapter.
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ApiCall.getMethodHeaders(this, UrlHelper.HISTORY,
                response -> historyRecyclerView.setAdapter(new HistoryAdapter(response.optJSONArray("data"), this)));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
