// Stand-in for the Google-Directions-Android routing library: a routing failure.
package com.directions.route;

public class RouteException extends Exception {
    public RouteException(String message) {
        super(message);
    }
}
