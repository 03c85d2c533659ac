/*
 * Each change to the search text asks the server for place predictions. They fill the same list
 * the autocomplete adapter shows. Tapping a row looks up that place's details by id and passes its
 * address and coordinates to handleSearchClick, which sets the result and closes. Saved places are
 * fetched once at start and shown in a second list. The caller's "from" extra decides whether the
 * choice comes back as pickup extras or is stored as the drop.
 */
package com.app.konabra.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.konabra.Adapters.AutoCompleteAdapter;
import com.app.konabra.Adapters.SavedAdapter;
import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.Helper.UrlHelper;
import com.app.konabra.Models.PlaceAutoComplete;
import com.app.konabra.R;
import com.app.konabra.Volley.ApiCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Picks the pickup ("from" "0") or the drop ("from" "1"): from the places suggested for what the
 * rider types, or from the saved places.
 */
public class SourceAndDestinationActivity extends BaseActivity {
    EditText searchText;
    ListView placesList;
    RecyclerView savedRecyclerView;
    ImageView navigation_icon;
    /**
     * Backs the AutoCompleteAdapter. showSuggestions changes this list in place, so a tapped row's
     * position is its index here.
     */
    List<PlaceAutoComplete> places = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_and_destination);
        searchText = findViewById(R.id.searchText);
        placesList = findViewById(R.id.placesList);
        savedRecyclerView = findViewById(R.id.savedRecyclerView);
        navigation_icon = findViewById(R.id.navigation_icon);
        navigation_icon.setOnClickListener(v -> finish());
        placesList.setAdapter(new AutoCompleteAdapter(this, places, this));
        placesList.setOnItemClickListener((parent, view, position, id) -> getPlaceDetails(places.get(position)));
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke can send one request. Because the text
                // is trimmed, "a " and "a" send the same query.
                getSuggestions(s.toString().trim());
            }
        });
        getSavedLocations();
    }

    private void getSavedLocations() {
        ApiCall.getMethodHeaders(this, UrlHelper.SAVED_LOCATIONS, response -> {
            savedRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            savedRecyclerView.setAdapter(new SavedAdapter(response.optJSONArray("data"), this));
        });
    }

    private void getSuggestions(String input) {
        // Empty input clears the rows locally without a request; for example, deleting the last
        // letter empties the list.
        if (input.length() == 0) {
            showSuggestions(new JSONArray());
            return;
        }
        // The input is URL-encoded, so "a b" is sent as "a%20b".
        ApiCall.getMethodHeadersNoProgress(this, UrlHelper.PLACES + "?input=" + Uri.encode(input),
                response -> showSuggestions(response.optJSONArray("predictions")));
    }

    private void showSuggestions(JSONArray predictions) {
        places.clear();
        for (int i = 0; i < predictions.length(); i++) {
            JSONObject prediction = predictions.optJSONObject(i);
            places.add(new PlaceAutoComplete(prediction.optString("place_id"), prediction.optString("description")));
        }
        ((AutoCompleteAdapter) placesList.getAdapter()).notifyDataSetChanged();
    }

    private void getPlaceDetails(PlaceAutoComplete place) {
        // Details are fetched by place_id. The address and coordinates come from this reply, not
        // from the prediction row.
        ApiCall.getMethodHeaders(this, UrlHelper.PLACE_DETAILS + "?placeid=" + Uri.encode(place.getPlaceID()), response -> {
            JSONObject result = response.optJSONObject("result");
            JSONObject location = result.optJSONObject("geometry").optJSONObject("location");
            // optString turns numeric lat and lng into strings, for example 5.6 becomes "5.6",
            // which fits SharedHelper's string storage.
            handleSearchClick(result.optString("formatted_address"), location.optString("lat"), location.optString("lng"), this);
        });
    }

    /**
     * Ends the search with the chosen place: the pickup goes back in the result, the drop is stored
     * (D_lat, D_lng) and its address goes back.
     */
    public static void handleSearchClick(String address, String latitude, String longitude, Activity context) {
        Intent intent = new Intent().putExtra("address", address);
        // Only the exact string "0" selects the pickup path. "1", any other value, or a missing
        // extra all take the drop path.
        if ("0".equals(context.getIntent().getStringExtra("from"))) {
            intent.putExtra("s_lat", latitude).putExtra("s_lng", longitude);
        } else {
            SharedHelper sharedHelper = new SharedHelper(context);
            sharedHelper.setD_lat(latitude);
            sharedHelper.setD_lng(longitude);
        }
        // The result is set before finish so the caller receives it. The intent carries "address"
        // in both cases.
        context.setResult(RESULT_OK, intent);
        context.finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
