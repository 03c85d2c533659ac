/*
 * Keeps the current list view in a static field so the static getData can refresh it from any
 * activity. onCreateView sets the field and loads the trips. onDestroyView clears the field, and a
 * reply that arrives while it is null is dropped.
 */
package com.app.konabra.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.konabra.Adapters.LastTripsAdapter;
import com.app.konabra.Helper.UrlHelper;
import com.app.konabra.R;
import com.app.konabra.Volley.ApiCall;

/**
 * The rider's scheduled trips. getData reloads them into the list that is shown, from any screen.
 */
public class UpcomingFragment extends Fragment {
    /**
     * Only one list is tracked; a second fragment's view would overwrite it.
     */
    private static RecyclerView upcomingRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upcoming, container, false);
        upcomingRecyclerView = view.findViewById(R.id.upcomingRecyclerView);
        upcomingRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        getData(getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        upcomingRecyclerView = null;
    }

    public static void getData(Activity activity) {
        ApiCall.getMethodHeaders(activity, UrlHelper.UPCOMING, response -> {
            if (upcomingRecyclerView != null) {
                // The adapter gets the activity that owns the list, not the activity that asked
                // for the refresh.
                Activity host = (Activity) upcomingRecyclerView.getContext();
                upcomingRecyclerView.setAdapter(new LastTripsAdapter(response.optJSONArray("data"), host));
            }
        });
    }
}
