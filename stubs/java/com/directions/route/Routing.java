// Stand-in for the Google-Directions-Android routing library. It asks no directions service: the
// route it returns runs straight through the given waypoints.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;

public class Routing extends AbstractRouting {
    private final RoutingListener listener;
    private final LatLng[] waypoints;

    private Routing(Builder builder) {
        this.listener = builder.listener;
        this.waypoints = builder.waypoints;
    }

    /**
     * This stub reports to the listener at once on the calling thread and ignores the key, travel
     * mode and alternatives. The real library runs a Directions request in the background and
     * reports later.
     */
    @Override
    public void execute() {
        if (listener == null) {
            return;
        }
        listener.onRoutingStart();
        if (waypoints == null || waypoints.length < 2) {
            listener.onRoutingFailure(new RouteException("At least two waypoints are needed"));
            return;
        }
        ArrayList<Route> routes = new ArrayList<>();
        routes.add(new Route(new ArrayList<>(Arrays.asList(waypoints))));
        listener.onRoutingSuccess(routes, 0);
    }

    public static class Builder {
        private RoutingListener listener;
        private LatLng[] waypoints;

        public Builder key(String key) {
            return this;
        }

        public Builder travelMode(TravelMode travelMode) {
            return this;
        }

        public Builder alternativeRoutes(boolean alternativeRoutes) {
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder waypoints(LatLng... waypoints) {
            this.waypoints = waypoints;
            return this;
        }

        public Routing build() {
            return new Routing(this);
        }
    }
}
